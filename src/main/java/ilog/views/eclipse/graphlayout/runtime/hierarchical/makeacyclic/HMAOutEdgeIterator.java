/*
 * Walks a node's outgoing edges forward or backward, casting each base edge to HMAEdge, so every
 * edge reached must be an HMAEdge.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseOutEdgeIterator;

final class HMAOutEdgeIterator extends HTBaseOutEdgeIterator implements HMAEdgeIterator
{
    HMAOutEdgeIterator(HMANode node)
    {
        super(node);
    }

    public HMAEdge next()
    {
        return (HMAEdge) nextBaseEdge();
    }

    public HMAEdge prev()
    {
        return (HMAEdge) prevBaseEdge();
    }
}
