package ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMember;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMemberList;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;

/**
 * Base class for graphs with support for nested subgraphs. Each node of the
 * graph may represent another graph, called the child graph of this graph.
 * <br>
 * Edges connecting nodes in the same graph are handled by the base class.
 * This class supports the concept of intergraph edges. An intergraph edge is
 * an edge whose source node and target node have different owners. Such edges
 * are kept in the intergraph edge list of the common parent graph and in the
 * intergraph incidence lists of their end nodes.<br>
 */
public class HTCBaseGraph extends HTBaseGraph {
	/**
	 * The node representing this graph, or null
	 */
	HTCBaseNode nodeRepresentation;

	/**
	 * Intergraph edges owned by this graph
	 */
	HTBaseGraphMemberList intergraphEdges = createGraphMemberList();

	/**
	 * the list of child graphs
	 */
	HTBaseGraphMemberList childGraphs = createGraphMemberList();

	/**
	 * Constructor
	 */
	public HTCBaseGraph() {
		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param representingNode
	 *            the node representing this graph (or null)
	 */
	public HTCBaseGraph(HTCBaseNode representingNode) {
		nodeRepresentation = representingNode;
	}

	/**
	 * Returns the HTCBaseNode that represents this graph or null if this graph
	 * is not represented
	 * 
	 * @return the HTCBaseNode that represents this graph or null
	 * 
	 * 
	 * 
	 */
	public HTCBaseNode getHTCNodeRepresentation() {
		return nodeRepresentation;
	}

	/**
	 * Returns this graph's parent
	 * 
	 * @return this graph's parent
	 * 
	 * 
	 * 
	 */
	public HTCBaseGraph getHTCParent() {
		return (HTCBaseGraph) getOwner();
	}

	/**
	 * Adds a new node to the graph. If the node has a graph representation,
	 * that graph is added as a child graph of the current graph.
	 * 
	 * @param object
	 *            the node to add
	 */
	@Override
	public void addNode(HTBaseNode object) {
		super.addNode(object);
		HTCBaseGraph ig = ((HTCBaseNode) object).getHTCGraphRepresentation(false);
		if (ig != null) {
			addChildGraph(ig);
		}
	}

	/**
	 * Adds a new edge to the graph. If the edge is not an intergraph edge (i.e.
	 * it connects two nodes in the same graph), the base class is called.
	 * Otherwise the endpoints of this intergraph edge are updated to keep
	 * pointers to this intergraph edge.
	 * 
	 * @param baseEdge
	 *            the base edge
	 * @param source
	 *            the source node
	 * @param target
	 *            the target node
	 */
	@Override
	public void addEdge(HTBaseEdge baseEdge, HTBaseNode source, HTBaseNode target) {
		// An edge counts as intergraph as soon as either end belongs to another graph. It is then
		// kept in this graph's intergraph list and the end nodes' intergraph chains, never in the
		// regular edge lists. Call this on the common parent, as addIntergraphEdge does.
		if (source.getOwner() != this || target.getOwner() != this) {
			// we add the intergraph edge as a outdegree of source and
			// an indegree of target
			intergraphEdges.add(this, baseEdge);
			((HTCBaseNode) source).addIntergraphOutEdge(baseEdge);
			((HTCBaseNode) target).addIntergraphInEdge(baseEdge);
		} else {
			super.addEdge(baseEdge, source, target);
		}
	}

	/**
	 * Adds the specified intergraph edge to the common parent graph of its
	 * end nodes.
	 * 
	 * @param baseEdge
	 *            the base edge
	 * @param source
	 *            the source node
	 * @param target
	 *            the target node
	 */
	public static void addIntergraphEdge(HTBaseEdge baseEdge, HTBaseNode source, HTBaseNode target) {
		// we add the edge to the correct group
		HTCBaseGraph parent = getCommonHTCParent(source, target);
		// Both nodes must have an owner, since getCommonHTCParent returns null otherwise.
		parent.addEdge(baseEdge, source, target);
	}

	/**
	 * Returns the base graph's common ancestor
	 * 
	 * @param object1
	 *            a node
	 * @param object2
	 *            another node
	 * @return the common ancestor or null
	 */
	public static HTCBaseGraph getCommonHTCParent(HTBaseNode object1, HTBaseNode object2) {
		HTCBaseGraph parent1 = (HTCBaseGraph) object1.getOwner();
		HTCBaseGraph parent2 = (HTCBaseGraph) object2.getOwner();
		if (parent1 == null || parent2 == null) {
			return null;
		}
		if (parent1 == parent2) {
			return parent1;
		}

		// Compute parent depth
		int depth1 = 0;
		// Depth counts the graphs from the owner up to the root, including the owner itself.
		for (HTCBaseGraph parent = parent1; parent != null; parent = parent.getHTCParent()) {
			depth1++;
		}
		int depth2 = 0;
		for (HTCBaseGraph parent = parent2; parent != null; parent = parent.getHTCParent()) {
			depth2++;
		}

		// Compute the parent at the same ancestry level
		if (depth1 > depth2) {
			for (int counter = depth1; counter > depth2; counter--) {
				parent1 = parent1.getHTCParent();
			}
		} else if (depth1 < depth2) {
			for (int counter = depth1; counter < depth2; counter++) {
				parent2 = parent2.getHTCParent();
			}
		}

		// If the owners belong to separate hierarchies, both reach null on the same step and null
		// is returned.
		while (parent1 != parent2) {
			parent1 = parent1.getHTCParent();
			parent2 = parent2.getHTCParent();
		}

		return parent1;
	}

	/**
	 * Removes the node from the graph. If this node is a representation node, we
	 * remove the corresponding graph from the graph.
	 * 
	 * @param node
	 *            the nested node to remove
	 */
	@Override
	public void removeNode(HTBaseNode node) {
		HTCBaseNode htcNode = (HTCBaseNode) node;

		// The child graph is unlinked before the node itself goes away.
		HTCBaseGraph ig = htcNode.getHTCGraphRepresentation(false);
		if (ig != null) {
			removeChildGraph(ig);
		}

		// While the flag is set, this node's removeIntergraph*Edge calls return at once. The
		// chains are dropped as a whole instead of one edge at a time.
		htcNode.setInsideRemoveNode(true);
		clearIntergraphInEdges(htcNode);
		clearIntergraphOutEdges(htcNode);
		// The flag must be reset before super.removeNode, otherwise later single-edge removals on
		// this node would be skipped.
		htcNode.setInsideRemoveNode(false);
		super.removeNode(htcNode);
	}

	/**
	 * Removes the edge from the graph. If this is an intergraph edge, the edge
	 * is properly removed from both the edge list and the source and target
	 * incidence edge pointers
	 * 
	 * @param baseEdge
	 *            the base edge
	 */
	@Override
	public void removeEdge(HTBaseEdge baseEdge) {
		// The edge is unlinked from both end nodes, then from this graph's list. Call this on the
		// graph that owns the edge, because only this graph's intergraphEdges list is touched.
		if (baseEdge.isIntergraphEdge()) {
			// we remove the intergraph edge as an outdegree of
			// source and an indegree of target
			((HTCBaseNode) baseEdge.getHTSource()).removeIntergraphOutEdge(baseEdge);
			((HTCBaseNode) baseEdge.getHTTarget()).removeIntergraphInEdge(baseEdge);
			intergraphEdges.remove(baseEdge);
		} else {
			super.removeEdge(baseEdge);
		}
	}

	/**
	 * Clears the list of intergraph edges incoming to a node
	 * 
	 * @param node
	 *            the node
	 */
	private void clearIntergraphInEdges(HTCBaseNode node) {
		HTBaseEdge edge = node._firstIntergraphInEdge;
		// The head and the count are reset before removeInEdges walks the old chain.
		node._firstIntergraphInEdge = null;
		node._intergraphIndegree = 0;
		removeInEdges(edge);
	}

	/**
	 * Clears the list of intergraph edges outgoing from a node
	 * 
	 * @param node
	 *            the node
	 */
	private void clearIntergraphOutEdges(HTCBaseNode node) {
		HTBaseEdge edge = node._firstIntergraphOutEdge;
		node._firstIntergraphOutEdge = null;
		node._intergraphOutdegree = 0;
		removeOutEdges(edge);
	}

	/**
	 * Returns the number of intergraph edges.
	 * 
	 * @return the number of intergraph edges.
	 */
	public final int getNumberOfIntergraphEdges() {
		// Only edges owned by this graph are counted, not those held by child graphs.
		return intergraphEdges.getSize();
	}

	/**
	 * Returns true if the edge is in the list
	 * 
	 * @param baseEdge
	 *            the base edge
	 * @return true if the edge is in the list
	 */
	public final boolean containsIntergraphEdge(HTBaseEdge baseEdge) {
		return intergraphEdges.contains(baseEdge);
	}

	/**
	 * Returns the list of intergraph base edges. This property is declared
	 * protected to allow subclassing and thus definition of new graph member
	 * iterator subclasses using this list.
	 * 
	 * @return the list of intergraph base edges.
	 */
	protected final HTBaseGraphMemberList getIntergraphEdgeList() {
		return intergraphEdges;
	}

	/**
	 * Returns true if the specified GraphMember is a descendent in the graph,
	 * i.e. if its owner is either the graph itself, or a descendent of one of
	 * this graph children
	 * 
	 * @param graphMember
	 *            the graph member
	 * @return true if the specified GraphMember is a descendent in the graph
	 */
	public final boolean containsDescendent(HTBaseGraphMember graphMember) {
		// Climbs from the member's owner to the root. A member owned by this graph directly also
		// returns true, and a member with no owner returns false.
		for (HTCBaseGraph ownerBaseGraph = (HTCBaseGraph) graphMember
				.getOwnerBaseGraph(); ownerBaseGraph != null; ownerBaseGraph = ownerBaseGraph.getHTCParent()) {
			if (ownerBaseGraph == this) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the edge between source and target basenodes if it exists. If
	 * directed is true, it searches for edges going from source to target.
	 * 
	 * @param source
	 *            the source node
	 * @param target
	 *            the target node
	 * @param directed
	 *            true if the edge must be directed from the source to the
	 *            target
	 * @param searchSameGroup
	 *            true if the search must be done in the same group
	 * @param searchIntergroup
	 *            true if the search must be done in the intergroup edge list
	 * @return the edge between source and target if it exists or null
	 */
	public final HTBaseEdge getEdgeBetween(HTCBaseNode source, HTCBaseNode target, boolean directed, boolean searchSameGroup, boolean searchIntergroup) {
		HTBaseEdge edge;
		// Nodes with the same owner are looked up only in the regular lists. When searchSameGroup
		// is false, null is returned without trying the intergraph lists.
		if (source.getOwner() == target.getOwner()) {
			if (searchSameGroup) {
				return getEdgeBetween(source, target, directed);
			}
		} else if (searchIntergroup) {
			// search the shorter list between the out-edges of the source
			// and the in-edges of the target
			if (source.getIntergraphOutdegree() <= target.getIntergraphIndegree()) {
				edge = searchTarget(source._firstIntergraphOutEdge, target);
				if (edge != null) {
					return edge;
				}
			} else {
				edge = searchSource(target._firstIntergraphInEdge, source);
				if (edge != null) {
					return edge;
				}
			}

			// undirected search: also look for an edge in the reverse direction
			if (!directed) {
				// The reverse call passes directed=true, so it recurses only once.
				return getEdgeBetween(target, source, true, false, true);
			}
		}
		return null;
	}

	/**
	 * Reverses the specified edge. It works for intergraph edges and auto-edges
	 * 
	 * @param baseEdge
	 *            the base edge
	 */
	public final void reverseEdge(HTBaseEdge baseEdge) {
		if (baseEdge.isIntergraphEdge()) {
			// we have to switch source and target
			HTCBaseNode source = (HTCBaseNode) baseEdge.getHTSource();
			HTCBaseNode target = (HTCBaseNode) baseEdge.getHTTarget();

			// self edge: nothing to do
			if (source == target) {
				// A self edge reads the same in both directions.
				return;
			}

			// move the edge between the intergraph incidence lists
			source.removeIntergraphOutEdge(baseEdge);
			target.removeIntergraphInEdge(baseEdge);
			source.addIntergraphInEdge(baseEdge);
			target.addIntergraphOutEdge(baseEdge);
		} else {
			// Regular edges reverse themselves within the base lists.
			baseEdge.reverse();
		}
	}

	/**
	 * Adds the child graph to the list
	 * 
	 * @param child
	 *            the child graph
	 */
	final void addChildGraph(HTCBaseGraph child) {
		childGraphs.add(this, child);
	}

	/**
	 * Removes the child graph from the list
	 * 
	 * @param child
	 *            the child graph representation
	 */
	final void removeChildGraph(HTCBaseGraph child) {
		childGraphs.remove(child);
	}

	/**
	 * Returns true if this graph contains the specified child
	 * 
	 * @param child
	 *            the child graph
	 * @return true if this graph contains the specified child
	 * 
	 * 
	 * 
	 */
	public final boolean containsChild(HTCBaseGraph child) {
		return childGraphs.contains(child);
	}

	/**
	 * Returns the list of child graphs
	 * 
	 * @return the list of child graphs
	 * 
	 * 
	 * 
	 */
	protected HTBaseGraphMemberList getChildGraphList() {
		return childGraphs;
	}
}
