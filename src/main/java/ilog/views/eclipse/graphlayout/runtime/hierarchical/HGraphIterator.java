/*
 * Iterates over HGraph objects, starting from the graph passed to init.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

interface HGraphIterator
{
    void init(HGraph graph);

    boolean hasNext();

    HGraph next();
}
