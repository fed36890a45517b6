package ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdgeIterator;

/**
 * Iterator used to enumerate the intergraph edges of a graph.
 */
public class HTCBaseIGEdgeIterator extends HTBaseEdgeIterator {

	/**
	 * 
	 * @param baseGraph
	 *            the owner of the iterator
	 * @param lastElement
	 *            if true the iterator starts by the last edge
	 */
	public HTCBaseIGEdgeIterator(HTCBaseGraph baseGraph, boolean lastElement) {
		// Starts at the head or the tail of this graph's own intergraph list. Edges held by child
		// graphs are not visited.
		super(lastElement ? baseGraph.intergraphEdges.getLast() : baseGraph.intergraphEdges.getFirst());
	}
}
