/*
 * Base for algorithms that work on a pair of adjacent levels. init takes the graph from the upper
 * level, or from the lower one when upper is null as for a first level. It also caches two axes,
 * the graph's opposite margin mode as the level flow and its margin axis as the edge flow, which
 * subclasses read in run.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

abstract class HLevelAlgorithm
{
    private HLevel upperLevel;
    private HLevel lowerLevel;
    private HGraph graph;
    private int levelFlowDir;
    private int edgeFlowDir;

    protected void init(HLevel upper, HLevel lower)
    {
        graph = upper != null ? upper.getOwnerGraph() : lower.getOwnerGraph();
        upperLevel = upper;
        lowerLevel = lower;
        levelFlowDir = graph.getOppositeMarginMode();
        edgeFlowDir = graph.getMarginAxis();
    }

    void clear()
    {
        upperLevel = null;
        lowerLevel = null;
        graph = null;        
    }
    
    public abstract void run();

    protected final HGraph getGraph()
    {
        return graph;
    }

    protected final HLevel getUpperLevel()
    {
        return upperLevel;
    }

    protected final HLevel getLowerLevel()
    {
        return lowerLevel;
    }

    protected final int getLevelFlowDir()
    {
        return levelFlowDir;
    }

    protected final int getEdgeFlowDir()
    {
        return edgeFlowDir;
    }
}
