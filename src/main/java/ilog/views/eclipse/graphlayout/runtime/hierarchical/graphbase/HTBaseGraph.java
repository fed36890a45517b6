package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * Default graph base class to be used with the Hierarchical Algorithm
 * Framework. It is not supposed to be used by clients of the framework
 * directly.
 */
public class HTBaseGraph extends HTBaseGraphMember {
    /**
     * The set of nodes of this graph
     */
    HTBaseGraphMemberList nodeList;

    /**
     * The set of edges of this graph
     */
    HTBaseGraphMemberList edgeList;

    /**
     * Construct a new graph base. The graph base contains the minimum data
     * structures necessary to build a graph along with the functionality to
     * generally manage the graph structure. The subclasses can customize the
     * behavior of nodes and edges.
     */
    public HTBaseGraph() {
        // Nodes and edges are kept in separate lists so each can be counted and iterated on its
        // own. The factory is called from this constructor, so an override runs before the
        // subclass's own fields are initialized.
        this.nodeList = createGraphMemberList();
        this.edgeList = createGraphMemberList();
    }

    /**
     * Create the graph member list which will contain all the edges and nodes
     * of the graph.
     * 
     * @return the list used to hold the edges and nodes of the graph.
     */
    protected HTBaseGraphMemberList createGraphMemberList() {
        return new HTBaseGraphMemberList();
    }

    /**
     * Add a new node to the graph.
     * 
     * @param graphNode the node to be added
     */
    public void addNode(HTBaseNode graphNode) {
        this.nodeList.add(this, graphNode);
    }

    /**
     * Add a new edge and the nodes it connects from/to, at the end of the edge
     * list.
     * 
     * @param edge the edge to be added
     * @param source the first node of edge
     * @param target the second node of edge
     */
    public void addEdge(HTBaseEdge edge, HTBaseNode source, HTBaseNode target) {
        // The edge is appended to the graph's edge list, then made the head of the source's
        // outgoing list and the target's incoming list. The end nodes are not added to the node
        // list here; they need their own addNode call.
        this.edgeList.add(this, edge);
        source.addOutEdge(edge);
        target.addInEdge(edge);
    }

    /**
     * Add a new edge and the nodes it connects from/to, at the end of the edge
     * list.
     * 
     * @param edge the edge to be added, containing references to the source and
     *            target nodes.
     */
    public final void addEdge(HTBaseEdge edge) {
        // The edge's _source and _target must already be set; a null endpoint throws
        // NullPointerException.
        this.addEdge(edge, edge._source, edge._target);
    }

    /**
     * Add a whole path between two nodes, including all nodes and edges in
     * between.
     * 
     * @param startEdge the first edge
     * @param source the first node
     * @param target the last node
     */
    public void addPath(HTBaseEdge startEdge, HTBaseNode source,
            HTBaseNode target) {
        // The first edge is attached to source in the direction it actually points, so the edges
        // of a path may be oriented either way.
        this.edgeList.add(this, startEdge);
        if (startEdge.getHTSource() == source) {
            source.addOutEdge(startEdge);
        } else {
            source.addInEdge(startEdge);
        }
        HTBaseNode n = startEdge.getOppositeBaseNode(source);
        // Intermediate nodes join the node list, but their edge lists are not changed. They must
        // already hold both of their path edges, which is the state removePath leaves them in.
        // Example: for source-e1-a-e2-target this adds e1, a and e2. If a node has no other edge,
        // the next step throws NullPointerException.
        while (n != target) {
            this.nodeList.add(this, n);
            startEdge = n.getOppositeBaseEdge(startEdge);
            this.edgeList.add(this, startEdge);
            n = startEdge.getOppositeBaseNode(n);
        }
        // A self-loop is attached as incoming, matching addEdge. When it is also the first edge at
        // the same node, that node holds it in both lists.
        if (startEdge.getHTSource() == startEdge.getHTTarget()) {
            target.addInEdge(startEdge);
        } else if (startEdge.getHTSource() == target) {
            target.addOutEdge(startEdge);
        } else {
            target.addInEdge(startEdge);
        }
    }

    /**
     * Remove a node from the graph, and all its incident edges. Warning: the
     * user should store the in/out edges of the node in his/her own structures
     * before calling this method, since this operation will corrupt the data
     * stored to access them in the nodes.
     * 
     * @param graphNode
     */
    public void removeNode(HTBaseNode graphNode) {
        // The flag makes this node's own removeInEdge and removeOutEdge return early while its
        // incident edges are removed. Its lists and degrees have already been cleared. The other
        // endpoint of each edge is still unlinked normally.
        graphNode._insideRemoveNode = true;
        clearInEdges(graphNode);
        clearOutEdges(graphNode);
        graphNode._insideRemoveNode = false;
        // The node leaves the node list only after all its edges are gone.
        this.nodeList.remove(graphNode);
    }

    /**
     * Remove an edge from the graph, updating properly source and target nodes
     * it reaches.
     * 
     * @param edge
     */
    public void removeEdge(HTBaseEdge edge) {
        // Both endpoints must be non-null and must hold the edge in their lists. The edge list
        // size is decremented whether or not the edge was in it.
        edge._source.removeOutEdge(edge);
        edge._target.removeInEdge(edge);
        this.edgeList.remove(edge);
    }

    /**
     * Clear all the incoming edges of a node from the graph, by calling the
     * removeEdge function for them.
     * 
     * @param graphNode
     */
    private void clearInEdges(HTBaseNode graphNode) {
        HTBaseEdge firstIn = graphNode._firstInEdge;
        // The head and degree are reset before the edges go, so the node ends with an empty
        // incoming list and degree 0.
        graphNode._firstInEdge = null;
        graphNode._indegree = 0;
        this.removeInEdges(firstIn);
    }

    /**
     * Remove a set of edges from the graph, calling repeatedly the removeEdge
     * function. The edges to be removed should have already been removed (i.e.,
     * set to 0-degree) from the back pointers from the nodes, to avoid
     * corrupting the connection pointers.
     * 
     * @param edges
     */
    public final void removeInEdges(HTBaseEdge edges) {
        HTBaseEdge currentEdge = edges;
        HTBaseEdge next;
        while (currentEdge != null) {
            // The successor is read before removeEdge runs, because removing the edge can relink
            // its pointers.
            next = currentEdge._nextInEdge;
            this.removeEdge(currentEdge);
            currentEdge = next;
        }
    }

    /**
     * Clear all the outgoing edges of a node from the graph, by calling the
     * removeEdge function for them.
     * 
     * @param graphNode
     */
    private void clearOutEdges(HTBaseNode graphNode) {
        HTBaseEdge firstOut = graphNode._firstOutEdge;
        // Same as clearInEdges, for the outgoing side.
        graphNode._firstOutEdge = null;
        graphNode._outdegree = 0;
        this.removeOutEdges(firstOut);
    }

    /**
     * Remove a set of edges from the graph, calling repeatedly the removeEdge
     * function. The edges to be removed should have already been removed (i.e.,
     * set to 0-degree) from the back pointers from the nodes, to avoid
     * corrupting the connection pointers.
     * 
     * @param edges
     */
    public final void removeOutEdges(HTBaseEdge edges) {
        HTBaseEdge currentEdge = edges;
        HTBaseEdge next;
        while (currentEdge != null) {
            next = currentEdge._nextOutEdge;
            this.removeEdge(currentEdge);
            currentEdge = next;
        }
    }

    /**
     * Remove a whole path between two nodes, including all intermediate nodes
     * and edges.
     * 
     * @param startEdge the first edge
     * @param source the first node
     * @param target the last node
     */
    public void removePath(HTBaseEdge startEdge, HTBaseNode source,
            HTBaseNode target) {
        // This mirrors addPath. Only the two end nodes lose their links to the path.
        this.edgeList.remove(startEdge);
        if (startEdge.getHTSource() == source) {
            source.removeOutEdge(startEdge);
        } else {
            source.removeInEdge(startEdge);
        }
        HTBaseNode n = startEdge.getOppositeBaseNode(source);
        while (n != target) {
            // Intermediate nodes keep their edge lists, so the path stays linked internally and
            // addPath can put it back.
            n.actBeforeRemovePath();
            this.nodeList.remove(n);
            startEdge = n.getOppositeBaseEdge(startEdge);
            this.edgeList.remove(startEdge);
            n = startEdge.getOppositeBaseNode(n);
        }
        if (startEdge.getHTSource() == startEdge.getHTTarget()) {
            target.removeInEdge(startEdge);
        } else if (startEdge.getHTSource() == target) {
            target.removeOutEdge(startEdge);
        } else {
            target.removeInEdge(startEdge);
        }
    }

    /**
     * Return the number of nodes of the graph.
     * 
     * @return number of nodes
     */
    public final int getNumberOfNodes() {
        return (this.nodeList.getSize());
    }

    /**
     * Return the number of edges of the graph.
     * 
     * @return number of edges
     */
    public final int getNumberOfEdges() {
        return (this.edgeList.getSize());
    }

    /**
     * Test if graph contains the given node.
     * 
     * @param graphNode node to be tested
     * @return <code>true</code> if node is contained or <code>false</code>
     *         otherwise
     */
    public final boolean containsNode(HTBaseNode graphNode) {
        // This walks the node list from its head, so the cost grows with the number of nodes.
        return (this.nodeList.contains(graphNode));
    }

    /**
     * Test if graph contains the given edge.
     * 
     * @param edge edge to be tested
     * @return <code>true</code> if edge is contained or <code>false</code>
     *         otherwise
     */
    public final boolean containsEdge(HTBaseEdge edge) {
        return (this.edgeList.contains(edge));
    }

    /**
     * Return the set of nodes of the graph.
     * 
     * @return the nodes
     */
    protected final HTBaseGraphMemberList getNodeList() {
        return (this.nodeList);
    }

    /**
     * Return the set of edges of the graph.
     * 
     * @return the edges
     */
    protected final HTBaseGraphMemberList getEdgeList() {
        return (this.edgeList);
    }

    /**
     * Get the edge between the given nodes.
     * 
     * @param n1 the end of the returned edge
     * @param n2 the other end of the returned edge
     * @param once if <code>false</code>, the opposite direction is searched
     *            too
     * @return the edge between nodes
     */
    public final HTBaseEdge getEdgeBetween(HTBaseNode n1, HTBaseNode n2,
            boolean once) {
        HTBaseEdge result;
        // Both lists contain every n1->n2 edge, so only the shorter one is scanned. Example: if n1
        // has outdegree 10 and n2 has indegree 2, only 2 edges are checked.
        if (n1.getOutdegree() <= n2.getIndegree()) {
            result = searchTarget(n1._firstOutEdge, n2);
            if (result != null) {
                return (result);
            }

        } else {
            result = searchSource(n2._firstInEdge, n1);
            if (result != null) {
                return (result);
            }
        }
        if (!once) {
            // The reversed search passes true, so the recursion is at most two levels deep. An
            // n1->n2 edge is always preferred over an n2->n1 edge.
            return (getEdgeBetween(n2, n1, true));
        }
        return (null);
    }

    /**
     * Get the edge in which the given node is source from the given edge
     * (inclusive) onwards in the linked list.
     * 
     * @param edge the first edge to be searched
     * @param target the node to be searched as source of edge
     * @return the edge having the given node as source
     */
    protected final HTBaseEdge searchSource(HTBaseEdge edge, HTBaseNode target) {
        // This walks the incoming chain, so only edges into the node that heads the chain are
        // seen.
        while (edge != null) {
            if (edge._source == target) {
                return (edge);
            }

            edge = (edge)._nextInEdge;
        }
        return (null);
    }

    /**
     * Get the edge in which the given node is target from the given edge
     * (inclusive) onwards in the linked list.
     * 
     * @param edge the first edge to be searched
     * @param source the node to be searched as target of edge
     * @return the edge having the given node as target
     */
    protected final HTBaseEdge searchTarget(HTBaseEdge edge, HTBaseNode source) {
        // This walks the outgoing chain, so only edges out of the node that heads the chain are
        // seen.
        while (edge != null) {
            if (edge._target == source) {
                return (edge);
            }

            edge = edge._nextOutEdge;
        }
        return (null);
    }

}
