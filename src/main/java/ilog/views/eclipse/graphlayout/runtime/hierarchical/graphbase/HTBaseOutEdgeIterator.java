package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * An HTBaseOutEdgeIterator is used to iterate over all out-edges of a base
 * node.
 */
public class HTBaseOutEdgeIterator {
    
    // the current edge of the iterator
    HTBaseEdge currentEdge;

    /**
     * Creates an iterator for the specified node.
     * 
     * @param node the node for which the iterator is created
     */
    public HTBaseOutEdgeIterator(HTBaseNode node) {
        this(node, false);
    }
    
    /**
     * Creates an iterator for the specified node.
     * 
     * @param node the node for which the iterator is created
     * @param direction true to start at the last out-edge, false to start
     *   at the first out-edge
     */
    public HTBaseOutEdgeIterator(HTBaseNode node, boolean direction) {
        // With direction true, the list is walked once from the first out-edge to its last, so
        // construction costs time linear in the number of out-edges. A node without out-edges
        // gives an iterator that is empty at once.
        if (direction) {
            HTBaseEdge e = node._firstOutEdge;
            if (e != null) {
                while (e._nextOutEdge != null) {
                    e = e._nextOutEdge;
                }
            }
            init(e);
        } else {
            init(node._firstOutEdge);
        }
    }

    /**
     * Empty constructor.
     */
    protected HTBaseOutEdgeIterator() {
    }

    /**
     * Initializes this iterator so that it can be reused.
     * 
     * @param edge the edge at which the iterator starts
     */
    public final void init(HTBaseEdge edge) {
        currentEdge = edge;
    }

    /**
     * Determines if more edges can be retrieved.
     * 
     * @return true if more edges exist, false if not
     */
    public final boolean hasNext() {
        return currentEdge != null;
    }

    /**
     * Determines if more edges can be retrieved, going backward.
     * 
     * @return true if more edges exist, false if not
     */
    public final boolean hasPrev() {
        // Both directions end the same way, when the current edge has become null.
        return currentEdge != null;
    }

    /**
     * Gets the next edge.
     * 
     * @return the next edge
     */
    public final HTBaseEdge nextBaseEdge() {
        // Call only after hasNext or hasPrev returned true, because a null current edge is
        // dereferenced below. The successor is fetched before returning, so the caller may remove
        // the returned edge without losing its place.
        HTBaseEdge p = currentEdge;
        currentEdge = currentEdge._nextOutEdge;
        return p;
    }

    /**
     * Gets the next edge, going backward.
     * 
     * @return the next edge in backward direction
     */
    public final HTBaseEdge prevBaseEdge() {
        HTBaseEdge p = currentEdge;
        currentEdge = currentEdge._prevOutEdge;
        return p;
    }
}
