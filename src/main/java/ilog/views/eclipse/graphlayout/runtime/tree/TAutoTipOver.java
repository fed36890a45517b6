package ilog.views.eclipse.graphlayout.runtime.tree;

import java.awt.geom.Rectangle2D;

/**
 * Automatically chooses subtree alignments.
 */
final class TAutoTipOver extends TGraphAlgorithm {

    /**
     * Initializes the algorithm.
     */
    TAutoTipOver(TGraph graph) {
        super(graph);
        // m_scale is the target width/height ratio compared in improveBest. For even orientations
        // the spline ratio is inverted, so a ratio of 2 becomes 0.5.
        double scale = graph.getSplineRatio();
        if ((graph.getOrientation() % 2) == 0)
            scale = 1 / scale;
        m_scale = scale;
        // Starting at MAX_VALUE lets the first finite score become the best.
        m_best_val = Double.MAX_VALUE;
    }

    /**
     * Clears up the state of the algorithm.
     */
    @Override
    void release() {
        super.release();
    }

    /**
     * Returns a scale for dimension.
     */
    private double getScale() {
        return (double)m_scale;
    }

    /**
     * Returns the maximum level of the tree.
     */
    private int getNodeCount() {
        return m_node_count;
    }

    /**
     * Retains the current settings if they are better than the best one
     * recorded. Returns whether this was indeed the case.
     */
    private boolean improveBest(double w, double h) {
        // A zero width or height is never recorded. The score is the area of the smallest box of
        // ratio s that contains the layout: h*h*s when w/h < s, else w*w/s. With s = 1, both
        // w=3,h=4 and w=4,h=3 score 16. Lower is better.
        if ((w != 0) && (h != 0)) {
            double value;
            if ((w / h) < getScale())
                value = h * h * getScale();
            else
                value = w * w / (double)getScale();

            // Strictly less, so a tie keeps the earlier best.
            if (value < m_best_val) {
                m_best_val = value;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a new series of evaluation.
     */
    private void resetNodes() {
        // Saves the baseline that updateNodes restores after every trial.
        TNodeIterator p = getGraph().allNodes();
        while (p.hasNext()) {
            TNode node = p.next();
            node.saveState();
        }
    }

    /**
     * Restores the state of all the nodes at the end of one evaluation.
     */
    private void updateNodes() {
        TNodeIterator p = getGraph().allNodes();
        while (p.hasNext()) {
            TNode node = p.next();
            node.restoreState();
        }
    }

    /**
     * Records the current settings of all the nodes as the ``best'' ones.
     */
    private void applyNodePositions() {
        // The alternate slot holds the best settings, separate from the per-trial baseline.
        TNodeIterator p = getGraph().allNodes();
        while (p.hasNext()) {
            TNode node = p.next();
            node.saveStateAlt();
        }
    }

    /**
     * Resets all the nodes to the recorded ``best'' settings.
     */
    private void finishNodes() {
        TNodeIterator p = getGraph().allNodes();
        while (p.hasNext()) {
            TNode node = p.next();
            node.restoreStateAlt();
        }
    }

    /**
     * Called to see what the current settings generate.
     */
    private void evaluateLayout() {
        TGraph graph = getGraph();
        // Spacing must be recomputed before the bounds are measured, or the score reflects the
        // previous trial.
        graph.positionRoots();
        graph.computeNodesRect();
        Rectangle2D.Float bounds = graph.computeNodesRect();
        if (improveBest(bounds.width, bounds.height))
            applyNodePositions();
        // Each trial ends by restoring the baseline, so marks from one pass do not carry into the
        // next.
        updateNodes();
    }

    /**
     * Core of the algorithm.
     */
    void runAlgorithm(int alignment) {
        TGraph graph = getGraph();
        // m_node_count holds the maximum level, which bounds the depth loops in every pass.
        m_node_count = graph.getMaxLevel();
        resetNodes();

        // Example: with maximum level 4, the sibling and single-node modes give an estimate of 7,
        // and the pair mode gives 3 + 4*3/2 = 9.
        int progress_estimation = 3;
        switch (alignment) {
        case 4:
        case 5:
            progress_estimation = 3 + getNodeCount();
            break;
        case 6:
            progress_estimation = 3 + (getNodeCount()*(getNodeCount()-1)/2);
            break;
        case 10:
            progress_estimation = 8;
            break;
        }

        startStep(0, 1);
        setStepEstimation(3 + 3 + progress_estimation*2);

        graph.scaleForCount(progress_estimation);

        evaluateLayout();

        // Returning here skips finishNodes, so the nodes stay in the restored baseline rather than
        // the best recorded state.
        if (!mayContinue()) {
            return;
        }

        // The first real trial marks every node whose children are all leaves. Later passes mark
        // only subsets chosen by depth.
        boolean did_some_work = markConflictingNodes();

        if (did_some_work)
            evaluateLayout();
        else
            graph.startProgress();

        if (!mayContinue()) {
            return;
        }

        switch(alignment) {
        case 4:
            runSingleNodePasses();
            break;
        case 5:
            runSiblingPasses();
            break;
        case 6:
            runPairPasses();
            break;
        case 10:
            runFinalPasses();
            break;
        }

        // Reinstates the best recorded settings, then recomputes spacing for them.
        finishNodes();
        graph.positionRoots();
    }

    /**
     * Marks all the nodes whose children are only leaves.
     * @return <code>true</code> if some nodes were marked.
     */
    private boolean markConflictingNodes() {
        boolean produced_effect = false;
        TNodeIterator p = getGraph().allNodes();
        while (p.hasNext()) {
            TNode node = p.next();
            if (node.hasOnlyLeafChildren()) {
                produced_effect = true;
                node.setState(10);
            }
        }
        return produced_effect;
    }

    /**
     * Runs one pass per level, bounding the marked depths from below.
     */
    private void runSingleNodePasses() {
        TGraph graph = getGraph();
        // Pass i marks leaf-parents at depth >= i, since the lower bound -1 matches no depth. Pass
        // 0 marks every candidate.
        for (int i = 0; i < getNodeCount(); i++) {
            if (adjustLeftBound(i))
                evaluateLayout();
            else
                graph.startProgress();
            if (!mayContinue()) {
                return;
            }
        }
    }

    /**
     * Forbids all the alternatives that have any node at level "level" or
     * further.
     * @return <code>true</code> if some nodes are marked.
     */
    private boolean adjustLeftBound(int level) {
        boolean done = false;
        TNodeIterator p = getGraph().rootNodes();
        while (p.hasNext()) {
            done |= markOutOfRange(p.next(), 0, -1, level);
        }
        return done;
    }

    /**
     * Runs one pass per level, bounding the marked depths from above.
     */
    private void runSiblingPasses() {
        TGraph graph = getGraph();
        for (int i = 0; i < getNodeCount(); i++) {
            if (adjustRightBound(i))
                evaluateLayout();
            else
                graph.startProgress();
            if (!mayContinue()) {
                return;
            }
        }
    }

    /**
     * Forbids all the alternatives that have any node at level "level" or
     * nearer.
     * @return <code>true</code> if some nodes are marked.
     */
    private boolean adjustRightBound(int level) {
        boolean done = false;
        TNodeIterator p = getGraph().rootNodes();
        while (p.hasNext()) {
            TNode node = p.next();
            // Marks depth <= level. The upper bound maxLevel+1 lies past every depth, so that side
            // matches nothing.
            done |= markOutOfRange(node, 0, level, getNodeCount()+1);
        }
        return done;
    }

    /**
     * Runs one pass per pair of levels.
     */
    private void runPairPasses() {
        TGraph graph = getGraph();
        // j starts at i+2, so at least depth i+1 is left unmarked. Example: i=-1, j=1 marks depth
        // >= 1 and leaves only depth 0 alone.
        for (int i = -1; i < getNodeCount()-1; i++) {
            for (int j = i+2; j <= getNodeCount(); j++) {
                if (adjustBounds(i,j))
                    evaluateLayout();
                else
                    graph.startProgress();
                if (!mayContinue()) {
                    return;
                }
            }
        }
    }

    /**
     * Forbids all the alternatives that have any node at level_1 or nearer, or
     * at level_2 or further.
     * @return <code>true</code> if some nodes are marked.
     */
    private boolean adjustBounds(int level_1, int level_2) {
        boolean done = false;
        TNodeIterator p = getGraph().rootNodes();
        while (p.hasNext()) {
            TNode node = p.next();
            done |= markOutOfRange(node, 0, level_1, level_2);
        }
        return done;
    }

    /**
     * Runs a fixed set of passes on the outermost levels.
     */
    private void runFinalPasses() {
        TGraph graph = getGraph();

        // With a maximum level below 2, these bounds go to 0 or below, and the passes mark
        // candidates at every depth.
        if (adjustLeftBound(getNodeCount()-1))
            evaluateLayout();
        else
            graph.startProgress();

        if (!mayContinue()) {
            return;
        }

        if (adjustLeftBound(getNodeCount()-2))
            evaluateLayout();
        else
            graph.startProgress();

        if (!mayContinue()) {
            return;
        }

        if (adjustRightBound(0))
            evaluateLayout();
        else
            graph.startProgress();

        if (!mayContinue()) {
            return;
        }

        if (adjustRightBound(1))
            evaluateLayout();
        else
            graph.startProgress();

        if (!mayContinue()) {
            return;
        }

        if (adjustBounds(0, getNodeCount()-1))
            evaluateLayout();
        else
            graph.startProgress();

        if (!mayContinue()) {
            return;
        }

    }

    /**
     * Marks the nodes whose children are only leaves and whose depth is at
     * most "left" or at least "right", recursively.
     * @return  <code>true</code> if some nodes are marked.
     */
    private boolean markOutOfRange(TNode node, int depth, int left, int right) {
        boolean done = false;

        // Depth counts from 0 at each root, and both bounds are inclusive.
        if (node.hasOnlyLeafChildren() && (depth >= right || depth <= left)) {
            node.setState(10);
            done = true;
        }

        // Recursion continues into all children whether or not this node was marked.
        for (int i = 0; i < node.getChildCount(); i++) {
            TNode child = node.getChild(i);
            done |= markOutOfRange(child, depth+1, left, right);
        }

        return done;
    }

    // fields.
    private double m_best_val;
    private int m_node_count;
    private double m_scale;
}
