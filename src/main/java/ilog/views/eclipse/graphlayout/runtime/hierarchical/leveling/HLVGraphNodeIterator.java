package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNodeIterator;

/**
 * An HLVGraphNodeIterator is used to iterate over all nodes of an HLVGraph.
 */
final class HLVGraphNodeIterator extends HTBaseNodeIterator implements HLVNodeIterator {

    /**
     * Creates an iterator for nodes of a graph.
     * 
     * @param graph the graph for which the iterator is created
     * @param direction the direction of the iteration
     */
    HLVGraphNodeIterator(HLVGraph graph, boolean direction) {
        // The casts in next and prev require every node of the graph to be an HLVNode.
        super(graph, direction);
    }

    public HLVNode next() {
        return (HLVNode) nextBaseNode();
    }

    public HLVNode prev() {
        return (HLVNode) prevBaseNode();
    }
}
