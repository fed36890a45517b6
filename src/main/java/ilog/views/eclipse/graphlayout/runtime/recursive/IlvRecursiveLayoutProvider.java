package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.eclipse.graphlayout.runtime.IlvDefaultLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

/**
 * Layout provider for the recursive layout.
 * <p>
 * It returns the preferred layout of each graph model.
 */
public class IlvRecursiveLayoutProvider extends IlvDefaultLayoutProvider
{
    /**
     * {@inheritDoc}
     */
    @Override
    public IlvGraphLayout getGraphLayout(IlvGraphModel graph)
    {
        // Uses whatever layout was set as the preferred layout of the given graph model.
        return getPreferredLayout(graph);
    }
}
