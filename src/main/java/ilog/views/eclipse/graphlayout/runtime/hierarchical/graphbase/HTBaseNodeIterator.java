/*
 * Gives a typed node view over the generic graph member list iterator. It starts on the graph's
 * node list from either end, or at a given member, and casts each member it steps to into an
 * HTBaseNode.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * Iterator for the set of nodes of a graph. Only nodes are returned.
 */
public class HTBaseNodeIterator extends HTBaseGraphMemberListIterator {
    /**
     * Construct a node iterator for the given graph
     * 
     * @param graph the graph to iterate nodes for
     * @param toLast if <code>true</code>, the iteration starts backwards
     *            from the last node. If <code>false</code>, the iteration
     *            starts forwards from the first node
     */
    public HTBaseNodeIterator(HTBaseGraph graph, boolean toLast) {
        // Only the graph's node list is handed to the base iterator, which is why edges never
        // appear in the iteration.
        super(graph.nodeList, toLast);
    }

    /**
     * Construct a node iterator starting from the passed graph member.
     * 
     * @param graphMember the start element of the node iteration.
     */
    public HTBaseNodeIterator(HTBaseGraphMember graphMember) {
        // Iteration continues from this member along whatever list it is linked in.
        super(graphMember);
    }

    /**
     * Return the next node from the graph (see hasNext).
     * 
     * @return the next node
     */
    public final HTBaseNode nextBaseNode() {
        // The cast requires every member reached to be an HTBaseNode, so the member given to the
        // second constructor must be a node.
        return (HTBaseNode) nextObject();
    }

    /**
     * Return the previous node from the graph (see hasPrev).
     * 
     * @return the previous node
     */
    public final HTBaseNode prevBaseNode() {
        return (HTBaseNode) prevObject();
    }
}
