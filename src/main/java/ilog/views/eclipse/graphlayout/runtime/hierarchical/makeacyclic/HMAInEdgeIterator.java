/*
 * Walks a node's incoming edges through HTBaseInEdgeIterator and casts each base edge to HMAEdge,
 * so callers get typed edges in either direction of iteration.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseInEdgeIterator;

/**
 * A class which enumerates incoming edges of a node.
 */
final class HMAInEdgeIterator extends HTBaseInEdgeIterator implements
        HMAEdgeIterator {

    HMAInEdgeIterator(HMANode n) {
        super(n);
    }

    public HMAEdge next() {
        return (HMAEdge) nextBaseEdge();
    }

    public HMAEdge prev() {
        return (HMAEdge) prevBaseEdge();
    }

}
