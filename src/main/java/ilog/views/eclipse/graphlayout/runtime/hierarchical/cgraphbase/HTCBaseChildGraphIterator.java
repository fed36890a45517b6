package ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMemberListIterator;

/**
 * Iterator used to enumerate the child graphs of a graph.
 */

public class HTCBaseChildGraphIterator extends HTBaseGraphMemberListIterator {

	/**
	 * Constructor
	 * 
	 * @param graph
	 *            the graph whose child graphs are enumerated
	 * @param lastElement
	 *            set to true if the iterator starts by the last element of the
	 *            list
	 */
	public HTCBaseChildGraphIterator(HTCBaseGraph graph, boolean lastElement) {
		// Only the direct children of the graph are enumerated. Deeper graphs sit in the
		// childGraphs list of their own parent graph.
		super(graph.childGraphs, lastElement);
	}

	/**
	 * Returns the next HTCBaseGraph
	 * 
	 * @return the next HTCBaseGraph
	 */
	public final HTCBaseGraph nextBaseGraph() {
		// The cast assumes every member of childGraphs is an HTCBaseGraph, which addChildGraph
		// ensures.
		return (HTCBaseGraph) nextObject();
	}

	/**
	 * Returns the previous HTCBaseGraph
	 * 
	 * @return the previous HTCBaseGraph
	 */
	public final HTCBaseGraph prevBaseGraph() {
		return (HTCBaseGraph) prevObject();
	}
}
