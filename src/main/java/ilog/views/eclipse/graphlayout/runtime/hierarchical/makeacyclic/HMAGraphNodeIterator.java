/*
 * Walks the nodes of an HMAGraph through HTBaseNodeIterator, casting each to HMANode; the
 * tempRemoved flag goes unchanged to the base iterator, which decides what it covers.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNodeIterator;

/**
 * A class which enumerates all nodes of a graph.
 */
final class HMAGraphNodeIterator extends HTBaseNodeIterator implements
        HMANodeIterator {

    HMAGraphNodeIterator(HMAGraph g, boolean tempRemoved) {
        super(g, tempRemoved);
    }

    public HMANode next() {
        return (HMANode) nextBaseNode();
    }

    public HMANode prev() {
        return (HMANode) prevBaseNode();
    }

}
