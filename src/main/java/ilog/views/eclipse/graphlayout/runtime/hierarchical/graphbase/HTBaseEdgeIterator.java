package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * Iterator for the set of edges of a graph. Only edges are returned. If you
 * need to have an iterator over the edges and nodes of a graph, use a
 * <code>HTBaseGraphMemberListIterator</code> for that.
 */
public class HTBaseEdgeIterator extends HTBaseGraphMemberListIterator {
    /**
     * Construct an edge graph list iterator for the given graph
     * 
     * @param graph the graph to iterate edges for
     * @param toLast if <code>true</code>, the iteration starts backwards
     *            starting from the last edge. If <code>false</code>, the
     *            iteration starts forwards from the first edge
     */
    public HTBaseEdgeIterator(HTBaseGraph graph, boolean toLast) {
        // The iteration covers only the graph's edge list, never its nodes, so each element can be
        // cast to an edge. The graph must not be null.
        super(graph.edgeList, toLast);
    }

    /**
     * Construct an edge iterator starting from the passed graph member.
     * 
     * @param graphMember the start element of the edge iteration.
     */
    public HTBaseEdgeIterator(HTBaseGraphMember graphMember) {
        // The iteration follows _next links from this member to the end of the list it is linked
        // in. Nothing checks that the member is an edge.
        super(graphMember);
    }

    /**
     * Return the next edge from the graph. If no more edges exist (see hasNext),
     * calling this method will throw an exception.
     * 
     * @return the next edge
     */
    public final HTBaseEdge nextBaseEdge() {
        // The cast fails if the starting member belongs to a list of non-edges.
        return (HTBaseEdge) nextObject();
    }

    /**
     * Return the previous edge from the graph. If there is no previous edge
     * available (see hasPrev), calling this method will throw an exception.
     * 
     * @return the previous edge
     */
    public final HTBaseEdge prevBaseEdge() {
        return (HTBaseEdge) prevObject();
    }

}
