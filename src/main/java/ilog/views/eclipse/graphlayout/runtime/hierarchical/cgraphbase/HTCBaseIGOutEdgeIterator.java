package ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseOutEdgeIterator;

/**
 * Iterator used to enumerate intergraph out edges.
 */
public class HTCBaseIGOutEdgeIterator extends HTBaseOutEdgeIterator {

	/**
	 * 
	 * @param node
	 *            a node
	 */
	public HTCBaseIGOutEdgeIterator(HTCBaseNode node) {
		// Walks only the intergraph outgoing chain, starting from its current head.
		init(node._firstIntergraphOutEdge);
	}
}
