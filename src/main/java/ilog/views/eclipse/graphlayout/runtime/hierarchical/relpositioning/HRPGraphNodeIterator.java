package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNodeIterator;

/*
 * An iterator to the list of nodes in the graph.
 */
final class HRPGraphNodeIterator extends HTBaseNodeIterator implements HRPNodeIterator
{
 
	/**
	 * Iterates all graph nodes, backward when reverse is true; every node must be an HRPNode.
	 */
	HRPGraphNodeIterator(HRPGraph graph, boolean reverse)	
	{
		super(graph, reverse);
	}
	
	public HRPNode next() {
		return (HRPNode) nextBaseNode();
	}
	
	public HRPNode prev() {
		return (HRPNode) prevBaseNode();
	}
	
}
