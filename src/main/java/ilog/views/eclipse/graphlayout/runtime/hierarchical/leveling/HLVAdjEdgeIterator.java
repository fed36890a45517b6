package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseAdjEdgeIterator;

/**
 * Typed view of the base adjacency iterator. The casts require every edge at the node to be an
 * HLVEdge.
 */
final class HLVAdjEdgeIterator extends HTBaseAdjEdgeIterator implements HLVEdgeIterator {

    /**
     * @param hmanode the node for which the iterator is created
     */
    HLVAdjEdgeIterator(HLVNode hmanode) {
        super(hmanode);
    }

    // from HLVEdgeIterator
    public HLVEdge next() {
        return (HLVEdge) nextBaseEdge();
    }

    // from HLVEdgeIterator
    public HLVEdge prev() {
        return (HLVEdge) prevBaseEdge();
    }

}
