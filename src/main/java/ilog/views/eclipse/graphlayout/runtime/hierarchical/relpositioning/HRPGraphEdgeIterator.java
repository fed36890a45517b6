/*
 * Walks the edges of an HRPGraph forward, or backward when reverse is set at construction,
 * returning each one as an HMAEdge; the cast requires that every edge reached is an HMAEdge.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdgeIterator;

/*
 * An iterator to the list of edges of a graph.
 */
final class HRPGraphEdgeIterator extends HTBaseEdgeIterator implements HMAEdgeIterator
{
 
	HRPGraphEdgeIterator(HRPGraph graph, boolean reverse)	
	{
		super(graph, reverse);
	}

	public HMAEdge next() {
		return (HMAEdge) nextBaseEdge();
	}
	
	public HMAEdge prev() {
		return (HMAEdge) prevBaseEdge();
	}

	
}
