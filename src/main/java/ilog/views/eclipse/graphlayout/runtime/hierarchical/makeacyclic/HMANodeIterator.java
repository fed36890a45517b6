/*
 * Two-way cursor over HMANode objects, moving with next and prev.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

public interface HMANodeIterator
{
    boolean hasNext();

    boolean hasPrev();

    HMANode next();

    HMANode prev();
}
