/*
 * Adapts the base in-edge iteration of a node to HLVEdgeIterator by casting each returned base
 * edge to HLVEdge.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseInEdgeIterator;

final class HLVInEdgeIterator extends HTBaseInEdgeIterator implements HLVEdgeIterator {

    /**
     * @param hmanode the node for which the iterator is created
     */
    HLVInEdgeIterator(HLVNode hmanode) {
        super(hmanode);
    }

    /**
     * The cast throws ClassCastException if the node's in-edges include a non-HLVEdge.
     */
    public HLVEdge next() {
        return (HLVEdge) nextBaseEdge();
    }

    public HLVEdge prev() {
        return (HLVEdge) prevBaseEdge();
    }
}
