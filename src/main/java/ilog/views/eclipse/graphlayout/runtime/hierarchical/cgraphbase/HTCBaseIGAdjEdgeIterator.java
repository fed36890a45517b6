package ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseAdjEdgeIterator;

/**
 * Iterator used to enumerate the intergraph edges adjacent to a node.
 */
public class HTCBaseIGAdjEdgeIterator extends HTBaseAdjEdgeIterator {

	/**
	 * Constructor
	 * 
	 * @param node
	 *            an HTCBaseNode
	 */
	public HTCBaseIGAdjEdgeIterator(HTCBaseNode node) {
		// Covers only the node's intergraph in and out chains. Regular incident edges are
		// excluded.
		init(node._firstIntergraphInEdge, node._firstIntergraphOutEdge);
	}
}
