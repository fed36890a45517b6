package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseOutEdgeIterator;

final class HLVOutEdgeIterator extends HTBaseOutEdgeIterator implements HLVEdgeIterator {

    HLVOutEdgeIterator(HLVNode n) {
        super(n);
    }

    /**
     * Returns the next element in the iteration.
     * 
     * @return the next element in the iteration.
     */
    public HLVEdge next() {
        // The cast requires every out-edge of the node to be an HLVEdge.
        return (HLVEdge) nextBaseEdge();
    }

    /**
     * Returns the element preceding the current element in the list.
     * 
     * @return the element preceding the current element in the list.
     */
    public HLVEdge prev() {
        return (HLVEdge) prevBaseEdge();
    }

}
