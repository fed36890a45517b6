package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

/**
 * Hook used by the layout utilities.
 */

public interface LayoutUtilGL4EHook {

    /**
     * Fixes the margins of a subgraph.
     * 
     * @param model The graph model.
     * @param overlappingNodeFixer An additional object used to fix the margins.
     */
    void fixSubgraphMargins(IlvGraphModel model, Object overlappingNodeFixer);
}
