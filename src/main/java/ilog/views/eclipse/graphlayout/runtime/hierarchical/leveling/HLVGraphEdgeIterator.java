package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdgeIterator;

/**
 * An HLVGraphEdgeIterator is used to iterate over all edges of an HLVGraph.
 */
final class HLVGraphEdgeIterator extends HTBaseEdgeIterator implements HLVEdgeIterator {

    /**
     * Creates an iterator for edges of a graph.
     * 
     * @param graph the graph for which the iterator is created
     * @param direction the direction of the iteration
     */
    HLVGraphEdgeIterator(HLVGraph graph, boolean direction) {
        // The casts in next and prev require every edge of the graph to be an HLVEdge.
        super(graph, direction);
    }

    public HLVEdge next() {
        return (HLVEdge) nextBaseEdge();
    }

    public HLVEdge prev() {
        return (HLVEdge) prevBaseEdge();
    }
}
