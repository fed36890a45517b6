package ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseInEdgeIterator;

/**
 * Iterator used to enumerate intergraph in edges
 */
public class HTCBaseIGInEdgeIterator extends HTBaseInEdgeIterator {

	/**
	 * 
	 * @param node
	 *            a node
	 */
	public HTCBaseIGInEdgeIterator(HTCBaseNode node) {
		// Walks only the intergraph incoming chain, starting from its current head.
		init(node._firstIntergraphInEdge);
	}
}
