package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;

/**
 * This interface is responsible of correcting the subgraph node bounds after a
 * subgraph recursion in the order to scale a subgraph from reference layout
 * mode.
 */
public interface IlvSubgraphCorrectionInterface
{
    /**
     * Corrects the subgraph. Typically, this method should center the
     * subgraph in the node, if not already done internally by the layout
     * algorithm.
     * This can be done using a translation (default) or a scale.
     * @param master is the master node
     * @param gl is the standalone layout, before grid
     * @param theActualNodeRect is the actual node to reshape after correction.
     * The dimension does not change, but the position may be modified.
     * @param doGrid true if has to grid the result after layout
     */
    public void correct(Object master, IlvGraphLayout gl,
                        IlvRect theActualNodeRect, boolean doGrid);
}
