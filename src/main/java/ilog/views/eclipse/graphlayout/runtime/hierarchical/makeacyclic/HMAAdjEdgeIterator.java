/*
 * Walks a node's adjacent edges through HTBaseAdjEdgeIterator and casts each base edge to HMAEdge,
 * so makeacyclic code gets typed edges without casting.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseAdjEdgeIterator;

/**
 * A class which enumerates adjacent edges of a node.
 */
final class HMAAdjEdgeIterator extends HTBaseAdjEdgeIterator implements
        HMAEdgeIterator {

    HMAAdjEdgeIterator(HMANode n) {
        super(n);
    }

    public HMAEdge next() {
        return (HMAEdge) nextBaseEdge();
    }

    public HMAEdge prev() {
        return (HMAEdge) prevBaseEdge();
    }
}
