package ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;

/**
 * Base class for nodes allowing nested subgraphs
 */
public class HTCBaseNode extends HTBaseNode {
	/**
	 * the graph representation
	 */
	protected HTCBaseGraph _graph;

	/**
	 * First intergraph incoming edge
	 */
	protected HTBaseEdge _firstIntergraphInEdge;

	/**
	 * First intergraph outgoing edge
	 */
	protected HTBaseEdge _firstIntergraphOutEdge;

	/**
	 * Intergraph indegree
	 */
	protected int _intergraphIndegree;

	/**
	 * Intergraph outdegree
	 */
	protected int _intergraphOutdegree;

	/**
	 * Returns the graph representation of this node. If the node doesn't have a
	 * graph representation, it creates one if "create" is true or simply
	 * returns null.
	 * 
	 * @param create
	 *            true if the graph should be created
	 * @return the graph representation of this node or null
	 */
	public HTCBaseGraph getHTCGraphRepresentation(boolean create) {
		// The graph is created lazily. If the node has no owner yet, HTCBaseGraph.addNode
		// registers the graph as a child later.
		if (_graph == null && create) {
			_graph = createHTCGraph();
			HTCBaseGraph g = (HTCBaseGraph) getOwner();
			if (g != null) {
				g.addChildGraph(_graph);
			}
		}
		return _graph;
	}

	/**
	 * Creates the graph representation for this node. This method allows
	 * subclassing and creation of a specific graph representation for this
	 * node.
	 * 
	 * @return the new graph
	 * 
	 */
	protected HTCBaseGraph createHTCGraph() {
		// The new graph keeps this node as its representing node.
		return new HTCBaseGraph(this);
	}

	// ////////////////////////////////////////
	// intergraph edges
	// ////////////////////////////////////////
	/**
	 * Adds an intergraph out edge besides this node (before the first out
	 * edge).
	 */
	public void addIntergraphOutEdge(HTBaseEdge edge) {
		// New edges go at the head, so the chain lists the newest edge first. The degree must stay
		// in step with the chain, since getEdgeBetween uses it to pick the shorter list.
		edge.insertBeforeOutEdge(this, _firstIntergraphOutEdge);
		_firstIntergraphOutEdge = edge;
		_intergraphOutdegree++;
	}

	/**
	 * Adds an intergraph in edge besides this node (before the first in-edge).
	 */
	public void addIntergraphInEdge(HTBaseEdge edge) {
		edge.insertBeforeInEdge(this, _firstIntergraphInEdge);
		_firstIntergraphInEdge = edge;
		_intergraphIndegree++;
	}

	/**
	 * Removes an out edge besides this node
	 */
	public void removeIntergraphOutEdge(HTBaseEdge edge) {
		// Set only while HTCBaseGraph.removeNode clears both chains at once. The degree has
		// already been zeroed there, so it is not lowered.
		if (_insideRemoveNode) {
			return;
		}
		if (_firstIntergraphOutEdge == edge) {
			// When the head is removed, the value returned by removeOutEdge becomes the new head.
			_firstIntergraphOutEdge = edge.removeOutEdge();
		} else {
			edge.removeOutEdge();
		}
		// The edge must be in this node's intergraph out chain, because the count drops without
		// any check.
		_intergraphOutdegree--;
	}

	/**
	 * Removes an in edge besides this node
	 */
	public void removeIntergraphInEdge(HTBaseEdge edge) {
		if (_insideRemoveNode) {
			return;
		}
		if (_firstIntergraphInEdge == edge) {
			_firstIntergraphInEdge = edge.removeInEdge();
		} else {
			edge.removeInEdge();
		}
		// The edge must be in this node's intergraph in chain, because the count drops without any
		// check.
		_intergraphIndegree--;
	}

	/**
	 * HTCBaseGraph.removeNode sets this to true around clearing the chains and then back to false.
	 */
	void setInsideRemoveNode(boolean remove) {
		_insideRemoveNode = remove;
	}

	/**
	 * Moves the intergraph in edge into the list of in edges. The new
	 * "front edge" must be already in edge of the node
	 * 
	 * @param edge
	 *            the edge to move
	 * @param frontEdge
	 *            the front edge
	 */
	public final void setIntergraphInEdgePosition(HTBaseEdge edge, HTBaseEdge frontEdge) {
		// Moving an edge can change the head, so the result replaces the stored first edge.
		// frontEdge must already be in this chain.
		_firstIntergraphInEdge = setInEdgePositionCore(edge, frontEdge, _firstIntergraphInEdge);
	}

	/**
	 * Moves the out edge into the list of out edges of the node. The new "front
	 * edge" must be already in edge of the node
	 * 
	 * @param edge
	 *            the edge to move
	 * @param frontEdge
	 *            the front edge
	 */
	public final void setIntergraphOutEdgePosition(HTBaseEdge edge, HTBaseEdge frontEdge) {
		_firstIntergraphOutEdge = setOutEdgePositionCore(edge, frontEdge, _firstIntergraphOutEdge);
	}

	/**
	 * Returns true if the edge is in the intergraph incoming edges
	 * 
	 * @param edge
	 *            the edge to test
	 * @return true if the edge is in the intergraph incoming edge list.
	 */
	public final boolean containsIntergraphInEdge(HTBaseEdge edge) {
		// A null edge always gives false.
		return (edge == null ? false : edge.isContainedInIncoming(_firstIntergraphInEdge));
	}

	/**
	 * Returns true if the edge is in the intergraph outgoing edges
	 * 
	 * @param edge
	 *            the edge to test
	 * @return true if the edge is in the intergraph outgoing edge list.
	 */
	public final boolean containsIntergraphOutEdge(HTBaseEdge edge) {
		return (edge == null ? false : edge.isContainedInOutgoing(_firstIntergraphOutEdge));
	}

	/**
	 * Returns the out degree of the node restricted to edges going outside of
	 * the graph.
	 * 
	 * @return the out degree of the node restricted to edges going outside of
	 *         the graph
	 */
	public final int getIntergraphOutdegree() {
		return _intergraphOutdegree;
	}

	/**
	 * Returns the in degree of the node restricted to edges going outside of
	 * the graph.
	 * 
	 * @return the in degree of the node restricted to edges going outside of the
	 *         graph
	 */
	public final int getIntergraphIndegree() {
		return _intergraphIndegree;
	}

	/**
	 * Returns the total number of intergraph edges.
	 * 
	 * @return the total number of intergraph edges (in+out).
	 */
	public final int getIntergraphDegree() {
		return _intergraphIndegree + _intergraphOutdegree;
	}

	/**
	 * Returns the opposite base edge for this node of the specified edge,
	 * looking first among the regular edges, then among the intergraph edges.
	 * 
	 * @param edge
	 *            the base edge
	 * @return the opposite edge for this node of the specified edge
	 */
	public HTBaseEdge getIntergraphOppositeBaseEdge(HTBaseEdge edge) {
		// First we look among the regular incident edges, then in
		// the intergraph incidence edge lists
		HTBaseEdge oppositeEdge = getOppositeBaseEdge(edge);
		// Regular incident edges are searched first. The intergraph chains are searched only when
		// no regular match exists.
		if (oppositeEdge != null) {
			return oppositeEdge;
		}
		return getOppositeBaseEdge(edge, _firstIntergraphInEdge, _firstIntergraphOutEdge);
	}
}
