/*
 * Represents a directed link from one node to another that may carry the object of another graph
 * it stands for. clearLinks drops both ends, so the link then refers to no node.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher;

/**
 * Link between two nodes of an {@link IlvAbstractGraph}. It may stand for an
 * object of another graph, its original object.
 */
public class IlvAbstractLink extends IlvAbstractGraphElement {

    private IlvAbstractNode from;
    private IlvAbstractNode to;
    private Object originalObject;


    /**
     * Creates a link.
     * 
     * @param from
     *            The origin of the link.
     * @param to
     *            The destination of the link.
     */
    public IlvAbstractLink(IlvAbstractNode from, IlvAbstractNode to) {
        // The ends are neither checked for null nor told about this link. IlvAbstractGraph.addLink
        // registers the link on them.
        this.from = from;
        this.to = to;
    }


    /**
     * Returns the origin of the link.
     */
    public final IlvAbstractNode getFrom() {
        return this.from;
    }


    /**
     * Returns the destination of the link.
     */
    public final IlvAbstractNode getTo() {
        return this.to;
    }


    /**
     * Returns the end of the link that is not the given node. For a link from
     * a node to itself, the node is returned.
     */
    public final IlvAbstractNode getOpposite(IlvAbstractNode node) {
        // from is tested first, so for a link from a node to itself the node is returned. A node
        // that is neither end gives null.
        if (node == this.from) {
            return this.to;
        }
        if (node == this.to) {
            return this.from;
        }
        return null;
    }


    /**
     * Sets the object this link stands for.
     */
    public final void setOriginalObject(Object originalObject) {
        this.originalObject = originalObject;
    }


    /**
     * Returns the object this link stands for, or <code>null</code>.
     */
    public final Object getOriginalObject() {
        return this.originalObject;
    }


    @Override
    final void clearLinks() {
        // Afterward getFrom and getTo return null, and getOpposite returns null for any node that
        // is not null.
        this.from = null;
        this.to = null;
    }
}
