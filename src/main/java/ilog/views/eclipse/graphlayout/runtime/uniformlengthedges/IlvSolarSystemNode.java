/*
 * Wraps a node of the multilevel graphs and adds a mutable coarsening type to the object and
 * bounds that IlvAbstractNode keeps. The partitioning code reads and sets that type through the
 * package-private accessors below.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractNode;

/**
 * Node of the graphs built by the multilevel partitioning. When a graph is
 * coarsened, each node becomes a sun (type 0), a planet (type 1), a planet
 * with moons (type 2) or a moon (type 3, the type of a node not yet
 * coarsened), and each sun with its planets and moons becomes one node of
 * the coarser graph, which stands for the sun.
 */
final class IlvSolarSystemNode extends IlvAbstractNode {

    /**
     * Starts at 3, so a new node counts as not yet coarsened until setType gives it 0, 1 or 2.
     * setType makes no range check.
     */
    private int type = 3;


    /**
     * Creates a node standing for the given object.
     * 
     * @param targetObject
     *            The node of the finer graph or of the graph model.
     * @param bounds
     *            The bounding box of the node.
     */
    IlvSolarSystemNode(Object targetObject, IlvRect bounds) {
        super(targetObject, bounds);
    }


    int getType() {
        return this.type;
    }


    void setType(int type) {
        this.type = type;
    }
}
