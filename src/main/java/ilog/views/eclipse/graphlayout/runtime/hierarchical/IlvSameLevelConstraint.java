/*
 * Ties two nodes to the same level with a fixed priority of Float.MAX_VALUE, so callers cannot
 * choose a priority. The first and second node act as the primary and secondary targets of the
 * base class. Unlike the relative constraints, it uses checkNode and attachNode rather than the
 * element variants, and it registers nothing with the constraint manager.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Hierarchical layout constraint that forces two subject nodes to be placed on
 * the same level.
 */
public class IlvSameLevelConstraint extends IlvHierarchicalConstraint {
    static final long serialVersionUID = 6689456825437964877L;

    private Object firstNode;

    private Object secondNode;

    /**
     * Constructor.
     * @param firstNode
     *            first node of this constraint.
     * @param secondNode
     *            second node of this constraint.
     */
    public IlvSameLevelConstraint(Object firstNode, Object secondNode) {
        super(Float.MAX_VALUE);
        this.firstNode = firstNode;
        this.secondNode = secondNode;
    }

    /**
     * Copy Constructor.
     */
    public IlvSameLevelConstraint(IlvSameLevelConstraint c) {
        super(c);
        this.firstNode = c.firstNode;
        this.secondNode = c.secondNode;
    }

    /**
     * The two nodes are not read from the stream and start as null; write likewise stores only the
     * base class fields, so a write and read round trip keeps neither node.
     */
    public IlvSameLevelConstraint(IlvInputStream istream) throws IOException, IlvReadFileException {
        super(istream);
        this.firstNode = null;
        this.secondNode = null;
    }

    @Override
    public IlvHierarchicalConstraint copy() {
        return new IlvSameLevelConstraint(this);
    }

    @Override
    public void write(IlvOutputStream ostream) throws IOException {
        super.write(ostream);
    }

    /**
     * Returns the first node of this constraint.
     */
    public final Object getFirstNode() {
        return this.firstNode;
    }

    /**
     * Returns the second node of this constraint.
     */
    public final Object getSecondNode() {
        return this.secondNode;
    }

    @Override
    final Object getTarget() {
        return this.firstNode;
    }

    @Override
    final void setTarget(Object target) {
        this.firstNode = target;
    }

    @Override
    final Object getSecondaryTarget() {
        return this.secondNode;
    }

    @Override
    final void setSecondaryTarget(Object target) {
        this.secondNode = target;
    }

    /**
     * Each node must pass checkNode; a failure on the first returns false before the second is
     * checked.
     */
    @Override
    final boolean validate(IlvGraphModel model) {
        if (!this.checkNode(model, this.getFirstNode())) {
            return false;
        }
        if (!this.checkNode(model, this.getSecondNode())) {
            return false;
        }
        return true;
    }

    /**
     * Marks the constraint active before attaching both nodes to the HGraph.
     */
    @Override
    final void attach(HGraph graph) {
        this.setActive(true);
        this.attachNode(graph, this.getFirstNode());
        this.attachNode(graph, this.getSecondNode());
    }

    // nothing to register
    @Override
    final void register(ConstraintManager constraintManager) {
    }
}
