package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;

/**
 * Abstract class for algorithms that use the Hierarchical Algorithm Framework.
 * Each class extending this class should be able to apply itself to the
 * graph it has been initialized for.
 */
public abstract class Algorithm {
    /**
     * the graph which the algorithm is applied to
     */
    protected HTBaseGraph _graph;
    
    private IlvGraphLayout graphLayout;
    
    private PercCompleteController percController;
    
    /**
     * Initializes the algorithm
     * @param graph
     * @param graphLayout
     * @param percController
     */
    protected void init(HTBaseGraph graph, IlvGraphLayout graphLayout,
            PercCompleteController percController) {
        // The layout and the progress controller may both be null. The helpers below check for
        // null before each use, so an algorithm can run without either.
        this._graph = graph;
        this.graphLayout = graphLayout;
        this.percController = percController;
    }

    /**
     * Cleans the current algorithm so it can be garbage collected
     */
    public void clean() {
        // After this call, addPercPoints and layoutStepPerformed do nothing, and any use of _graph
        // by a subclass fails until init is called again.
        _graph = null;
        graphLayout = null;
        percController = null;
    }
    
    /**
     * Runs the current algorithm
     */
    public abstract void run();
    
    /**
     * Returns the PercCompleteController instance.
     * @return the PercCompleteController instance
     */
    protected final PercCompleteController getPercController() {
        return percController;
    }
    
    /**
     * Adds the given points to the percentage complete controller, if any.
     * @param points
     */
    protected final void addPercPoints(int points) {
        // With no controller, progress points are dropped without notice.
        if (percController != null) {
            percController.addPoints(points);
        }
    }
    
    /**
     * Delegates to <code>callLayoutStepPerformedIfNeeded()</code> of the
     * layout instance.
     */
    protected final void layoutStepPerformed() {
        // With no layout instance, no layout step notification is sent.
        if (graphLayout != null) {
            graphLayout.callLayoutStepPerformedIfNeeded();
        }
    }
}
