/*
 * Reorders the nodes inside each level of a hierarchical graph to cut link crossings, driving the
 * forward and backward level sweeps of HLevelSweepAlgorithm. The offset of each node carries its
 * sort key. initSweep seeds it from the current position, the treat methods replace it with
 * neighbor barycenters, and orderLevel turns offsets into an order, first through the shared
 * HRPTransform for levels with a relative positioning graph, then by sorting. calcCrossings sums
 * crossings over adjacent level pairs, and with backtracking saves the best order in each node's
 * scratch position for restoreBestPositions. run calls these in a fixed order and ends by making
 * the node positions match the final arrays.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPNode;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPTransform;

/**
 * Orders the nodes inside the levels so that few links cross. The levels are
 * swept forward and backward; on each sweep the nodes of a level are sorted
 * by the barycenter (optionally mixed with the median) of the positions of
 * their neighbors in the level treated before. Levels with relative
 * positioning constraints are ordered through their relative positioning
 * graph, so that the constraints hold. With backtracking, the order with the
 * fewest crossings seen during the sweeps is kept.
 */
class CrossingReductionAlgorithm extends HLevelSweepAlgorithm {

    /**
     * Whether the best order found during the sweeps is restored at the end
     */
    boolean _checkBestPositions;

    /**
     * Number of forward and backward sweep pairs
     */
    int _numberOfSweeps;

    /**
     * Whether the sides of the ports are taken into account for the
     * barycenters
     */
    boolean _usePortBaryCenter;

    /**
     * Whether the median of the neighbor positions is mixed into the
     * barycenter
     */
    boolean _useMedian;

    /**
     * Sorts the nodes of a level by their offset
     */
    HNodeSort _nodeSortAlg;

    /**
     * Counts the crossings between two levels
     */
    private CalcCrossings crossingCounter;

    /**
     * Orders a level through its relative positioning graph
     */
    private HRPTransform transform;

    /**
     * Fewest crossings seen so far
     */
    private int bestCrossings;

    CrossingReductionAlgorithm(HGraph graph) {
        init(graph);
        IlvHierarchicalLayout layout = graph.getLayout();
        _numberOfSweeps = layout.getNumberOfLinkCrossingSweeps();
        // At least one sweep pair always runs, even when the layout asks for zero or a negative
        // count.
        if (_numberOfSweeps < 1) {
            _numberOfSweeps = 1;
        }
        _checkBestPositions = layout.isBacktrackCrossingReductionEnabled();
        _useMedian = layout.isMedianCrossingValueEnabled();
        // Port sides are always considered here; the choice in the treat methods then depends only
        // on whether the graph has port links.
        _usePortBaryCenter = true;
        _nodeSortAlg = new HNodeSort();
        crossingCounter = new CalcCrossings();
        transform = new HRPTransform(null);
        bestCrossings = Integer.MAX_VALUE;
    }

    @Override
    void clearGraph() {
        super.clearGraph();
        crossingCounter.clear();
        transform.init(null);
    }

    @Override
    public void run() {
        HGraph graph = getGraph();
        int levelCount = graph.getLevelCount();
        // One step per treated level on each forward and backward pass, plus two. For example, 2
        // sweeps over 5 levels give 2 * 2 * 4 + 2 = 18. With no levels the max keeps the estimate
        // at 2.
        int estimateSteps = 2 * _numberOfSweeps * Math.max(levelCount - 1, 0)
                            + 2;
        getProgressController().startStep(getPercentages().stepPercentages[6],
                                           estimateSteps, false);
        updateInfoInLevels();
        initSweep();
        if (levelCount == 1) {
            initForwardFirstLevel(graph.firstLevel());
        } else if (levelCount > 1) {
            // The initial order is counted and, with backtracking, saved, so a sweep that makes
            // things worse can still fall back to the starting order. calcCrossings lowers
            // bestCrossings even without backtracking, so the loop stops early once an order
            // without crossings has been seen.
            bestCrossings = calcCrossings(_checkBestPositions);
            for (int i = 0; i < _numberOfSweeps && bestCrossings > 0; i++) {
                sweepForward();
                calcCrossings(_checkBestPositions);
                sweepBackward();
                calcCrossings(_checkBestPositions);
            }
            if (_checkBestPositions) {
                restoreBestPositions();
            }
        }
        storeLevelPositionsInNodes();
    }

    /**
     * Prepares the sweeps: the nodes of each level are ordered by their
     * current position (specified position indexes first).
     */
    void initSweep() {
        HLevelIterator it = getGraph().levelIterator();
        while (it.hasNext()) {
            HLevel level = it.next();
            HNodeIterator nodes = level.nodeIterator();
            while (nodes.hasNext()) {
                HNode node = nodes.next();
                // Using the current position as the offset makes orderLevel keep the existing
                // order, except where relative positioning constraints or specified position
                // indexes force a change.
                node.setOffset(node.getPositionInLevel());
            }
            orderLevel(level);
        }
    }

    /**
     * Makes the node arrays of the levels exact and the positions of the
     * nodes equal to their index in the level. A level without nodes gets an
     * empty array, since the swim lanes insert their border nodes into the
     * array of every level.
     */
    void updateInfoInLevels() {
        HLevelIterator it = getGraph().levelIterator();
        while (it.hasNext()) {
            HLevel level = it.next();
            if (level.getNodes() == null) {
                level.setNodes(new HNode[0]);
            }
            // Trimming removes unused trailing slots, and invalidate followed by refresh renumbers
            // the nodes by their index in the array.
            level.trimNodes();
            level.invalidate();
            level.refresh();
        }
    }

    /**
     * Stores the final order of each level in the positions of its nodes.
     */
    void storeLevelPositionsInNodes() {
        HLevelIterator it = getGraph().levelIterator();
        while (it.hasNext()) {
            HLevel level = it.next();
            // Levels without a node array are skipped; after updateInfoInLevels every level has at
            // least an empty one.
            if (level.getNodes() == null) {
                continue;
            }
            level.invalidate();
            level.refresh();
        }
    }

    /**
     * Counts the crossings of all levels. If <code>remember</code> is set
     * and the count is lower than the best one seen, the current order is
     * remembered as the best one.
     * 
     * @return the number of crossings
     */
    int calcCrossings(boolean remember) {
        HGraph graph = getGraph();
        int crossings = 0;
        HLevelIterator it = graph.levelIterator();
        // Crossings are counted only between neighboring levels. Three levels give the pairs
        // (first, second) and (second, third); a single level gives zero.
        HLevel upper = it.hasNext() ? it.next() : null;
        while (it.hasNext()) {
            HLevel lower = it.next();
            crossings += crossingCounter.getNumberOfCrossings(upper, lower);
            upper = lower;
        }
        if (remember && crossings < bestCrossings) {
            bestCrossings = crossings;
            HNodeIterator nodes = graph.nodeIterator();
            while (nodes.hasNext()) {
                // Saves each node's current position so that restoreBestPositions can rebuild this
                // order later.
                nodes.next().copyPositionToScratch();
            }
        } else if (crossings < bestCrossings) {
            bestCrossings = crossings;
        }
        return crossings;
    }

    /**
     * Puts the nodes back into the best order remembered.
     */
    private void restoreBestPositions() {
        HGraph graph = getGraph();
        HNodeIterator nodes = graph.nodeIterator();
        while (nodes.hasNext()) {
            // The saved positions become offsets, and sorting every level by them restores the
            // remembered order. orderLevel is not used here, since the saved order was already
            // produced by it.
            nodes.next().setOffsetFromScratch();
        }
        HLevelIterator it = graph.levelIterator();
        while (it.hasNext()) {
            sortLevel(it.next());
        }
    }

    @Override
    protected void initForwardFirstLevel(HLevel level) {
        orderLevel(level);
    }

    @Override
    protected void initBackwardFirstLevel(HLevel level) {
        orderLevel(level);
    }

    /**
     * Orders the lower level by the positions of the neighbors in the upper
     * level.
     */
    @Override
    protected void treatForwardLevel(HLevel upper, HLevel lower) {
        if (lower.getNodes() == null) {
            return;
        }
        // The level width is passed to the weighted alignment together with the node.
        int width = lower.getNodeCount();
        HNodeIterator it = lower.nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            if (!node.getInSegmentsCombined(true, true, true, false).hasNext()) {
                // no neighbor in the upper level: the node keeps its place
                node.setOffset(node.getPositionInLevel());
                continue;
            }
            // When the graph has port links, the sides of the ports decide the barycenter;
            // otherwise the weighted start positions are used.
            if (_usePortBaryCenter && getGraph().hasPortLinks()) {
                node.alignByTypeStart(true);
            } else {
                node.alignToWeightedStart(true, width);
            }
            if (_useMedian) {
                // The barycenter is halved before the median step, which is given a weight of 0.5,
                // so the two values are mixed as the class comment describes.
                node.setOffset(0.5f * node.getOffset());
                node.alignToMedianStart(0.5);
            }
        }
        orderLevel(lower);
    }

    /**
     * Orders the upper level by the positions of the neighbors in the lower
     * level (the levels are given in backward order).
     */
    @Override
    protected void treatBackwardLevel(HLevel lower, HLevel upper) {
        if (upper.getNodes() == null) {
            return;
        }
        int width = upper.getNodeCount();
        HNodeIterator it = upper.nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            // Mirror of the forward case: a node without outgoing segments into the lower level
            // has nothing to align to and keeps its current position.
            if (!node.getOutSegmentsCombined(true, true, true, false).hasNext()) {
                node.setOffset(node.getPositionInLevel());
                continue;
            }
            if (_usePortBaryCenter && getGraph().hasPortLinks()) {
                node.alignByTypeEnd(true);
            } else {
                node.alignToWeightedEnd(true, width);
            }
            if (_useMedian) {
                node.setOffset(0.5f * node.getOffset());
                node.alignToMedianEnd(0.5);
            }
        }
        orderLevel(upper);
    }

    /**
     * Orders a level by the offsets of its nodes. If the level has a relative
     * positioning graph, the order is computed through it so that the
     * constraints hold; the offsets serve as barycenters.
     */
    void orderLevel(HLevel level) {
        if (level == null || level.getNodes() == null) {
            return;
        }
        HRPGraph rpGraph = level.getRpGraph();
        if (rpGraph != null) {
            HGraph graph = getGraph();
            // One transform object serves all levels, so it is reinitialized with this level's
            // graph and its barycenters are cleared before new ones are set.
            transform.init(rpGraph);
            transform.resetBarycenters();
            HNodeIterator it = level.nodeIterator();
            while (it.hasNext()) {
                HNode node = it.next();
                HRPNode rpNode = graph.getRelPosNode(node);
                if (rpNode != null) {
                    // Every node of the level gets the same weight 1, so its offset alone decides
                    // where it goes within what the constraints allow.
                    rpNode.setBarycenter(node.getOffset(), 1f);
                }
            }
            transform.solve();
            it = level.nodeIterator();
            while (it.hasNext()) {
                HNode node = it.next();
                HRPNode rpNode = graph.getRelPosNode(node);
                if (rpNode != null) {
                    // The position chosen by the solver replaces the barycenter offset. Nodes
                    // without a relative positioning node keep their barycenter and are sorted
                    // among these numbers.
                    node.setOffset(rpNode.getPositionNumber());
                }
            }
        }
        sortLevel(level);
    }

    /**
     * Sorts the nodes of a level by their offsets and renumbers them.
     */
    private void sortLevel(HLevel level) {
        if (level.getNodes() == null) {
            return;
        }
        // Trimming before getNodes ensures the sort sees only real nodes, with no trailing empty
        // slots.
        level.trimNodes();
        HNode[] nodes = level.getNodes();
        // Specified indexes are applied last, so they override both the barycenters and the
        // solver's positions.
        fixSpecifiedPositions(nodes);
        _nodeSortAlg.sort(nodes);
        level.setNodes(nodes);
        level.refresh();
    }

    /**
     * Nodes with a specified position index keep that index: their offset is
     * set below the offsets of the nodes that should follow them.
     */
    private void fixSpecifiedPositions(HNode[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            int index = nodes[i].getCrossIndex();
            if (index >= 0) {
                // A node with index 2 gets offset 1.5, so it sorts ahead of nodes whose offset is
                // 2 or more and behind those at 1 or less. A negative index means no index is
                // specified, and the offset is left alone.
                nodes[i].setOffset(index - 0.5f);
            }
        }
    }
}
