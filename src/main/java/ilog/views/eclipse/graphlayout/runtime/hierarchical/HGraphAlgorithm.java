/*
 * Base for layout steps on an HGraph: init stores the graph together with its progress controller
 * and percentages, which run and the accessors then use.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;

abstract class HGraphAlgorithm
{
    
    private HGraph graph;

    
    private PercCompleteController progressController;

    
    private HPercentages percentages;

    protected void init(HGraph runGraph)
    {
        graph = runGraph;
        progressController = graph.getProgress();
        percentages = graph.getPercentages();
    }

    /**
     * After this, refreshGraph throws NullPointerException, while the progress controller and
     * percentages stay set.
     */
    void clearGraph()
    {
        graph = null;
    }

    public abstract void run();

    protected final HGraph getGraph()
    {
        return graph;
    }

    final PercCompleteController getProgressController()
    {
        return progressController;
    }

    final HPercentages getPercentages()
    {
        return percentages;
    }

    final void refreshGraph()
    {
        graph.notifyStepPerformed();
    }
}
