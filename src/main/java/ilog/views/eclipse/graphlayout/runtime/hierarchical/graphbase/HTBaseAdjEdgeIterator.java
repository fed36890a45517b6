package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * Edge iterator for iterating the incoming and outgoing edges of a node of the
 * graph, regardless of direction of edges. See the member functions of the
 * <code>HTBaseNode</code> iterator if you need to iterate only in one
 * direction.
 */
public class HTBaseAdjEdgeIterator {
    /**
     * first incoming edge to iterate over
     */
    HTBaseEdge inEdge;
    /**
     * first outgoing edge to iterate over
     */
    HTBaseEdge outEdge;

    /**
     * Construct an edge graph list iterator for the given node
     * 
     * @param node the node to iterate edges for
     */
    public HTBaseAdjEdgeIterator(HTBaseNode node) {
        // A null node leaves both heads null, so hasNext is false straight away and nothing is
        // returned.
        if (node != null) {
            init(node._firstInEdge, node._firstOutEdge);
        }
    }

    /**
     * Protected constructor for subclasses
     */
    protected HTBaseAdjEdgeIterator() {
    }

    /**
     * Initialize the iterator.
     * 
     * @param inEdge the first edge that will be returned when an incoming edge
     *            is asked for.
     * @param outEdge the first edge that will be returned when an outgoing edge
     *            is asked for.
     */
    protected final void init(HTBaseEdge inEdge, HTBaseEdge outEdge) {
        this.inEdge = inEdge;
        this.outEdge = outEdge;
    }

    /**
     * Does nothing for this iterator.
     * 
     * @param edge ignored
     */
    public final void init(HTBaseEdge edge) {
    }

    /**
     * Return the boolean flag about the existence of a next edge.
     * 
     * @return <code>true</code> if the next edge exists, or <code>false</code>
     *         otherwise
     */
    public final boolean hasNext() {
        // Iteration ends only when both chains are used up.
        return inEdge != null || outEdge != null;
    }

    /**
     * Return the boolean flag about the existence of a previous edge.
     * 
     * @return always <code>false</code>, since this iterator does not support
     *         iterating backwards
     */
    public final boolean hasPrev() {
        // This iterator only moves forward, so hasPrev is always false.
        return false;
    }

    /**
     * Return the next edge in the node, which will be the first incoming edge,
     * or the first outgoing if no more incoming exist. If no more edges exist
     * (see hasNext), calling this method will throw an exception.
     * 
     * @return the next edge
     */
    public final HTBaseEdge nextBaseEdge() {
        HTBaseEdge edge;
        // All incoming edges come before any outgoing edge. A self-loop sits in both lists of its
        // node, because addEdge adds it as outgoing and incoming, so it is returned twice.
        if (this.inEdge != null) {
            edge = this.inEdge;
            this.inEdge = this.inEdge._nextInEdge;
        } else {
            // This branch runs when the incoming chain is used up. If the outgoing chain is also
            // empty, outEdge is null and this line throws NullPointerException.
            edge = this.outEdge;
            this.outEdge = this.outEdge._nextOutEdge;
        }
        return edge;
    }

    /**
     * <strong>It is not allowed to call this method for this iterator, as it
     * does not support returning in both directions, it will always return
     * <code>null</code></strong>.
     */
    public final HTBaseEdge prevBaseEdge() {
        // Returns null and leaves the position unchanged.
        return null;
    }

}
