/*
 * Walks the edges of an HMAGraph through HTBaseEdgeIterator, casting each to HMAEdge; the
 * tempRemoved flag goes unchanged to the base iterator, which decides what it covers.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdgeIterator;

/**
 * A class which enumerates all edges of a graph.
 */
final class HMAGraphEdgeIterator extends HTBaseEdgeIterator implements
        HMAEdgeIterator {

    HMAGraphEdgeIterator(HMAGraph g, boolean tempRemoved) {
        super(g, tempRemoved);
    }

    public HMAEdge next() {
        return (HMAEdge) nextBaseEdge();
    }

    public HMAEdge prev() {
        return (HMAEdge) prevBaseEdge();
    }

}
