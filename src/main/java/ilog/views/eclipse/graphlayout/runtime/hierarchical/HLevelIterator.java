/*
 * Iterator over levels that can move both ways from the start given to init.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

interface HLevelIterator
{
    void init(HLevel first);

    boolean hasNext();

    boolean hasPrev();

    HLevel next();

    HLevel prev();
}
