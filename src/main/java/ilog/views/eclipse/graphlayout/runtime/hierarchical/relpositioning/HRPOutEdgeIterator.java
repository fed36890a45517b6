/*
 * Adapts the base out-edge iterator so that a node's outgoing edges come back typed as HMAEdge,
 * walking either forward or backward.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseOutEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMANode;

/**
 * Out edge iterator
 */
final class HRPOutEdgeIterator extends HTBaseOutEdgeIterator implements HMAEdgeIterator {

	HRPOutEdgeIterator(HMANode node) {
		super(node);
	}

	public HMAEdge next() {
		// The cast throws ClassCastException if a base edge is not an HMAEdge.
		return (HMAEdge) nextBaseEdge();
	}

	/**
	 * Steps backward over the same edges that next walks.
	 */
	public HMAEdge prev() {
		return (HMAEdge) prevBaseEdge();
	}
}
