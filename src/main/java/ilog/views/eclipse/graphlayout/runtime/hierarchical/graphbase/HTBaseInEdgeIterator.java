package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * Iterator over a HT-based graph set of edges of a node. Only the incoming
 * edges are returned.
 */
public class HTBaseInEdgeIterator {
    /**
     * the current incoming edge to iterate over
     */
    HTBaseEdge current;

    /**
     * Construct an edge graph list iterator for the given node
     * 
     * @param node the node to iterate edges for
     */
    public HTBaseInEdgeIterator(HTBaseNode node) {
        // By default the iteration starts at the head of the incoming list.
        this(node, false);
    }

    /**
     * Construct an edge graph list iterator for the given node
     * 
     * @param node the node to iterate edges for
     * @param toLast if <code>true</code>, the iteration starts backwards
     *            starting from the last edge. If <code>false</code>, the
     *            iteration starts forwards from the first edge
     */
    public HTBaseInEdgeIterator(HTBaseNode node, boolean toLast) {
        if (toLast) {
            // No tail pointer is kept, so finding the last incoming edge walks the whole chain.
            // The cost grows with the indegree.
            HTBaseEdge edge = node._firstInEdge;
            if (edge != null) {
                while (edge._nextInEdge != null) {
                    edge = edge._nextInEdge;
                }
            }
            init(edge);
        } else {
            init(node._firstInEdge);
        }
    }

    /**
     * Protected constructor for subclass
     */
    protected HTBaseInEdgeIterator() {
    }

    /**
     * Initialize the iterator.
     * 
     * @param edge the edge to start iterating from.
     */
    public final void init(HTBaseEdge edge) {
        this.current = edge;
    }

    /**
     * Return the boolean flag about the existence of a next incoming edge.
     * 
     * @return <code>true</code> if the next incoming edge exists, or
     *         <code>false</code> otherwise
     */
    public final boolean hasNext() {
        return this.current != null;
    }

    /**
     * Return the boolean flag about the existence of a previous incoming edge.
     * 
     * @return <code>true</code> if the previous incoming edge exists, or
     *         <code>false</code> otherwise
     */
    public final boolean hasPrev() {
        // This is the same test as hasNext: true whenever an edge remains in either direction.
        return this.current != null;
    }

    /**
     * Return the next incoming edge from the node. If no more edges exist (see
     * hasNext), calling this method will throw an exception.
     * 
     * @return the next edge
     */
    public final HTBaseEdge nextBaseEdge() {
        HTBaseEdge next = this.current;
        // When the chain is used up, current is null and this line throws NullPointerException.
        this.current = this.current._nextInEdge;
        return next;
    }

    /**
     * Return the previous incoming edge from the node. If there is no previous
     * edge available (see hasPrev), calling this method will throw an
     * exception.
     * 
     * @return the previous edge
     */
    public final HTBaseEdge prevBaseEdge() {
        HTBaseEdge prev = this.current;
        // When current is null, this line throws NullPointerException.
        this.current = this.current._prevInEdge;
        return prev;
    }

}
