package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;
import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;

import java.util.Stack;

/**
 * Assigns a level number to every node of the graph.
 * Different leveling strategies are supported in order to generate different
 * levelings for the same graph.
 * <p>
 * <em>Note:</em> Some graph elements are temporarily removed.
 */
public final class Algorithm extends ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.Algorithm {

    /* stack of nodes used while computing the initial level numbers */
    private Stack stack;

    /* maximum level number */
    private int maxLevel;

    /* leveling strategy code */
    private int strategy;

    /**
     * Definition of supported leveling modes.
     */
    public final static int OPTIMAL = 0;
    public final static int SEMI_OPTIMAL = 1;
    public final static int HIGHER_LEVELS = 2;
    public final static int LOWER_LEVELS = 3;
    public final static int SPREAD_OUT = 4;
    
    /**
     * Creates the leveling algorithm.
     *
     * @param graph the graph whose nodes are leveled
     * @param layout the layout
     * @param pcController the percentage complete controller
     */
    public Algorithm(HLVGraph graph, IlvGraphLayout layout, PercCompleteController pcController) {
        init(graph, layout, pcController);
        stack = new Stack();
        maxLevel = 0;
    }
    
    @Override
    public void clean() {
        super.clean();
        stack = null;
    }

    /**
     * Define the desired leveling strategy.
     * The following modes are supported:
     * <dl>
     * <dt>OPTIMAL    <dd>shift blocks of nodes, then relax the levels
     * <dt>SEMI_OPTIMAL    <dd>assign levels from above and below, then relax the levels
     * <dt>HIGHER_LEVELS    <dd>assign levels from above
     * <dt>LOWER_LEVELS     <dd>assign levels from below
     * <dt>SPREAD_OUT       <dd>assign levels from above and below, then relax
     *                          the levels of nodes that are not extreme
     * </dl>
     *
     * @param mode the leveling strategy
     */
    public void setLevelingStrategy(int mode) {
        strategy = mode;
    }

    /**
     * Performs the leveling calculation.
     */
    @Override
    public void run() {
        calcInitialLevelNumbers();
        // A code that matches no case leaves the levels from calcInitialLevelNumbers unchanged.
        switch (strategy) {
        case OPTIMAL:
            assignBlockLevels();
            // Relaxation runs at most 5 passes. It adds 0.5 before truncating and may move every
            // node.
            relaxLevels(5, true, true);
            break;
        case SEMI_OPTIMAL:
            // The reverse pass takes levels from above without jumping to maxLevel. The forward
            // pass takes levels from below without falling back to level 0.
            assignLevelsReverse(true, false);
            assignLevelsForward(false, true);
            relaxLevels(5, true, true);
            break;
        case HIGHER_LEVELS:
            assignLevelsReverse(true, true);
            break;
        case LOWER_LEVELS:
            assignLevelsForward(true, true);
            break;
        case SPREAD_OUT:
            // Relaxation skips nodes whose neighbours all lie on one side, so extreme nodes keep
            // the levels found by the two passes.
            assignLevelsReverse(false, true);
            assignLevelsForward(true, false);
            relaxLevels(5, true, false);
            break;
        }
    }

    /**
     * Computes the initial level numbers in topological order. Processed
     * nodes and their out-edges are temporarily removed and restored at the end.
     * @see #run
     */
    public void calcInitialLevelNumbers() {
        HLVNode p;
        HLVEdge adjE;
        HLVNode adjNd;
        HLVEdgeIterator eiter;
        HLVGraph graph = getHLVGraph();

        // Topological traversal. Removing a popped node's out-edges can turn its targets into
        // sources, and a node is pushed only when its last in-edge goes. So each node is processed
        // once, and nodes on a directed cycle are never popped.
        // Self loops are taken out so that their nodes can reach in-degree zero.
        eiter = graph.getEdges(false);
        while (eiter.hasNext()) {
            adjE = eiter.next();
            if (adjE.isSelfLoop())
                graph.removeEdge(adjE);
        }
        pushSourceNodes();
        while (!stack.empty()) {
            p = (HLVNode) stack.pop();

            // set the level number to the minimum level number
            int mlnr = p.getMinLevelNumber();
            if (mlnr < 0) { // negative level numbers are not allowed
                mlnr = 0;
            }

            if (mlnr > maxLevel) {
                maxLevel = mlnr;
            }
            p.setLevelNumber(mlnr);
            // remove all out-edges and push the targets that have no in-edges left
            eiter = p.outEdgeIterator();
            while (eiter.hasNext()) {
                adjE = eiter.next();
                adjNd = adjE.getHLVTarget();
                graph.removeEdge(adjE);
                if (adjNd.getIndegree() == 0)
                    stack.push(adjNd);
            }
            graph.removeNode(p);
        }
        // limit the level numbers of the remaining nodes
        HLVNodeIterator niter = graph.getNodes(false);
        int minRange = 0;
        while (niter.hasNext()) {
            HLVNode nd = niter.next();
            nd.setLevelNumber(nd.limitLevelNumber(minRange));
        }

        // Both nodes and edges are restored so that every later strategy step sees the full graph.
        graph.restoreTemporaryRemovedNodes();
        graph.restoreTemporaryRemovedEdges(false);
        addPercPoints(10);
        layoutStepPerformed();
    }

    /*
     * Pushes all nodes with zero in-degree to the stack.
     */
    private void pushSourceNodes() {
        HTBaseNode p;
        HLVNodeIterator iter = getHLVGraph().getNodes(false);
        while (iter.hasNext()) {
            p = iter.next();
            if (p.getIndegree() == 0) {
                stack.push(p);
            }
        }
        layoutStepPerformed();
    }

    /*
     * Assigns levels from above, processing nodes from the highest level down.
     */
    private void assignLevelsReverse(boolean allowEqualLevels, boolean upAllowed) {
        HLVNode[] sortedNodes = (new HLVNodeSort(getHLVGraph())).getSortedNodes();

        HLVNode p;
        // The nodes are sorted by ascending level, so walking backward handles the highest levels
        // first.
        for (int i = sortedNodes.length - 1; i >= 0; i--) {
            p = sortedNodes[i];

            int minLvNr = p.limitLevelNumber(computeLevelFromAbove(p, allowEqualLevels, upAllowed));
            if (minLvNr > maxLevel) {
                maxLevel = minLvNr;
            }
            p.setLevelNumber(minLvNr);
        }
        addPercPoints(10);
        layoutStepPerformed();
    }

    /*
     * Assigns levels from below, processing nodes from the lowest level up.
     */
    private void assignLevelsForward(boolean downAllowed, boolean allowEqualLevels) {
        HLVNode[] sortedNodes = (new HLVNodeSort(getHLVGraph())).getSortedNodes();
        HLVNode p;
        for (int i = 0; i < sortedNodes.length; i++) {
            p = sortedNodes[i];
            int minLvNr = p.limitLevelNumber(computeLevelFromBelow(p, downAllowed, allowEqualLevels));
            if (minLvNr > maxLevel) {
                maxLevel = minLvNr;
            }
            p.setLevelNumber(minLvNr);
        }
        addPercPoints(10);
        layoutStepPerformed();
    }

    /**
     * Moves nodes toward the priority-weighted average level of their neighbours. It stops after
     * maxCount passes or after a pass without change. With optim5 the added 0.5 rounds a
     * non-negative average to the nearest level. With upDown false, extreme nodes are not moved.
     */
    private void relaxLevels(int maxCount, boolean optim5, boolean upDown) {
        HLVNodeIterator niter;
        HLVNode p;
        HLVGraph graph = getHLVGraph();


        int levelNr;
        boolean improved = true;

        // loop until no improvement or maxCount is reached
        int cnt = 0;
        float fuzz = 0.0f;
        if (optim5) {
            fuzz = 0.5f;
        }
        while (improved && cnt < maxCount) {
            improved = false;
            cnt++;
            niter = graph.getNodes(false);
            while (niter.hasNext()) {
                p = niter.next();

                if (upDown || !isLevelExtreme(p)) {
                    levelNr = p.limitLevelNumber(computeAverageLevel(p, fuzz));
                    if (levelNr != p.getLevelNumber()) {
                        if (levelNr > maxLevel) {
                            maxLevel = levelNr;
                        }
                        p.setLevelNumber(levelNr);
                        improved = true;
                    }
                }
            }
            addPercPoints(1);
            layoutStepPerformed();
        }
    }

    /**
     * Computes a level for the start node from its adjacent nodes on higher
     * levels.
     *
     * @param start the node to be leveled
     * @param allowEqualLevels whether the computed level is taken even if all
     *   adjacent nodes are above
     * @param aboveAllowed whether the maximum level is taken if no feasible
     *   level exists
     * @return the computed level number
     */
    private int computeLevelFromAbove(HLVNode start, boolean allowEqualLevels, boolean aboveAllowed) {
        HLVEdgeIterator eiter;
        HLVNode p;

        int levelNr;
        // The sentinel lies above every level taken so far, so no real bound can equal it.
        int lowestLevelNumber = maxLevel + 1; // special value: level is not defined
        boolean allAbove = true;

        levelNr = start.getLevelNumber();
 
  
        eiter = start.getAdjEdgeIterator();
        while (eiter.hasNext()) {
            HLVEdge edge = eiter.next();
            p = edge.getOpposite(start);
            int lv = p.getLevelNumber();
		
            // Neighbours with an upper group link give no constraint here.
            if (! p.hasUpperGroupLink()) {
                // always at same level
                if (lv ==  levelNr)
                	return levelNr;
			
                // above: span must be less lv
                if (lv > levelNr) {
	                // Example: a neighbour at level 7 with minimum span 2 allows at most level 5.
	                // The smallest such bound wins, and negative bounds are dropped.
	                int maxSpan = lv - edge.getMinSpan();
	                if ((maxSpan < lowestLevelNumber) && (maxSpan >= 0))
	                    lowestLevelNumber = maxSpan;
                } else
                	allAbove = false;
            }
            
        }

        // if no levelNumber was set, no feasible level could be found.
        if (lowestLevelNumber == maxLevel + 1) {
	        if (aboveAllowed) {
                return maxLevel; // highest level
            } else {
                // no alternative position found
                return levelNr;
            }
        }
        // a level above should be taken
        else if (!allAbove || allowEqualLevels) {
		    // levelNumber is found
		    return lowestLevelNumber;
		} else {
		    return levelNr;
		}
    }

    /**
     * Computes a level for the start node from its adjacent nodes on lower
     * levels.
     *
     * @param start the node to be leveled
     * @param belowAllowed whether level 0 is taken if no feasible level exists
     * @param allowEqualLevels whether the computed level is taken even if all
     *   adjacent nodes are below
     * @return the computed level number
     */
    private int computeLevelFromBelow(HLVNode start, boolean belowAllowed, boolean allowEqualLevels) {
        HLVEdgeIterator eiter;
        HLVNode p;

        int levelNr;
        // -1 can never be a valid level, so it marks "no bound found".
        int highestLevelNumber = -1; // special value: level is not defined
        boolean allBelow = true;

        levelNr = start.getLevelNumber();
 
        eiter = start.getAdjEdgeIterator();
        while (eiter.hasNext()) {
        	HLVEdge edge = eiter.next();
            p = edge.getOpposite(start);
            int lv = p.getLevelNumber();
            	
            if (! p.hasLowerGroupLink()) {
                // always at same level
                if (lv == levelNr)
                	return levelNr;
			
                // below
                if  (lv <  levelNr) {
	                // Example: a neighbour at level 2 with minimum span 3 forces at least level 5.
	                // The largest such bound wins.
	                int minSpan = lv + edge.getMinSpan();
	                if (minSpan > highestLevelNumber)   
	                    highestLevelNumber = minSpan;
                } else
	                allBelow = false;
            }
        }

        // if highestLevelNumber is < 0 no feasible level was found
        if (highestLevelNumber < 0) {
	        if (belowAllowed)
	            return 0; // lowest level
	        else
	            return levelNr; // no alternative position found
        }
        // a level below should be taken
        else if (!allBelow || allowEqualLevels)
		    return highestLevelNumber;
        else
		    return levelNr;
    }

    /**
     * Computes the priority-weighted average level of the adjacent nodes,
     * limited by the minimum spans of the edges to adjacent nodes without
     * group links.
     *
     * @param start the node to be leveled
     * @param fuzz the value added to the average before rounding down
     * @return the computed level number
     */
    private int computeAverageLevel(HLVNode start, float fuzz) {
        // Every neighbour adds weight to the average. Only neighbours without any group link bound
        // the result.
        HLVNode p;
        HLVEdgeIterator eiter;

        float weight;
        float average;
        float totalWeight = 0;
        int lowerNumber = 0;
        int upperNumber = maxLevel;

        int oldLevel = start.getLevelNumber();
        average = 0f;

        eiter = start.getAdjEdgeIterator();
        while (eiter.hasNext()) {
        	HLVEdge edge = eiter.next();
            p = edge.getOpposite(start);
            int levelNr = p.getLevelNumber();

            weight = edge.getPriority();
            totalWeight += weight;
            average += weight * levelNr;

            if (!p.hasLowerGroupLink() && !p.hasUpperGroupLink()) {
                // A same-level neighbour without group links pins the node.
                if (levelNr == oldLevel)
                    return oldLevel;
                if (levelNr < oldLevel) {
                    int minSpan = levelNr + edge.getMinSpan();
                    if (minSpan > lowerNumber)
                    	lowerNumber = minSpan;
                } else {
                    int maxSpan = levelNr - edge.getMinSpan();
                    if ((maxSpan < upperNumber) && (maxSpan >= 0))
                    	upperNumber = maxSpan;
                }
            }
        }

        // This branch is taken when there are no edges or all priorities are zero, and it avoids
        // dividing by zero.
        if (totalWeight == 0.0f)
            // no weighted adjacent edges: keep the current level number
            return oldLevel;

        average = average / totalWeight;
        // Example: neighbours at levels 2 and 5 with priority 1 each average 3.5. Fuzz 0.5 gives 4
        // and fuzz 0 gives 3.
        int newLevelNumber = (int) (average + fuzz);

        // The lower bound is tested first, so it wins when the bounds cross.
        if (newLevelNumber < lowerNumber)
            return lowerNumber;
        else if ((newLevelNumber > upperNumber))
            return upperNumber;
        else
            return newLevelNumber;
    }

    /**
     * The method returns if all adjacent nodes of the input node have lower level
     * numbers or higher level numbers respectively.
     *
     * @param node the node examined by this function
     * @return <b>true</b> if no adjacent node has a lower level number or no
     *         adjacent node has a higher level number, <b>false</b> otherwise.
     */
    private boolean isLevelExtreme(HLVNode node) {
        HLVNode p;
        // variables lower and higher are set to false as soon as an adjacent
        // node with a lower or higher node has been found respectively
        // lower = true means: all adjacent node have a higher level number
        boolean lower = true;
        // higher = true means: all adjacent node have a lower level number
        boolean higher = true;

        int levelNr = node.getLevelNumber();

        HLVEdgeIterator eit = node.getAdjEdgeIterator();
        // The scan stops as soon as neighbours are found both below and above.
        while (eit.hasNext() && (lower || higher)) {
        	HLVEdge  e = eit.next();
        	p = e.getOpposite(node);
            int adjLevelNr = p.getLevelNumber();

            if (adjLevelNr < levelNr) {
                lower = false;
            }
            if (adjLevelNr > levelNr) {
                higher = false;
            }
        }

        // A node without neighbours counts as extreme.
        return lower || higher;
    }

    /*
     * Creates one block per node, merges blocks connected by tight edges,
     * and then shifts the blocks to better levels.
     */
    private void assignBlockLevels() {

        // construct the first object in the blockList
        HLVBlock blockList = new HLVBlock();
        // The first block is an empty sentinel with no previous block. Its checkBlock and
        // shiftBlock return false.
        HLVBlock lastBlock = blockList;

        HLVNodeIterator niter = getHLVGraph().getNodes(false);
        while (niter.hasNext()) {
            HLVNode p = niter.next();
            lastBlock = new HLVBlock(p, lastBlock);
        }

        boolean mergingDone = true;
        // Each merge lowers the number of blocks, so the loop ends after a pass that merges
        // nothing.
        while (mergingDone) {
            mergingDone = false;
            HLVBlock block = blockList;
            while (block != null) {
                mergingDone |= block.checkBlock();
                block = block.getNextBlock();
            }
        }
        addPercPoints(1);
        layoutStepPerformed();

        // shift blocks until no block moves
        boolean shiftingDone = true;
        int cnt = 0;
        // The cap of 100 passes ends shifting even if blocks keep moving.
        while (shiftingDone && cnt < 100) {
            shiftingDone = false;
            HLVBlock block = blockList;
            while (block != null) {
                if (block.shiftBlock()) {
                    shiftingDone = true;
                    // A shift can make edges tight, so the moved block absorbs those neighbours at
                    // once.
                    block.checkBlock();
                }
                block = block.getNextBlock();
            }
            addPercPoints(1);
            layoutStepPerformed();
        }
    }

    private HLVGraph getHLVGraph() {
        return (HLVGraph) _graph;
    }

    /**
     * Orders a snapshot of the graph's nodes by ascending level. The array size is taken from the
     * node count, which must match the iteration.
     */
    class HLVNodeSort extends QuickSort {
        HLVNode nodes[];

        HLVNodeSort(HLVGraph graph) {
            nodes = new HLVNode[graph.getNumberOfNodes()];
            HLVNodeIterator niter = graph.getNodes(false);
            int i = 0;
            while (niter.hasNext()){
            	nodes[i++] = niter.next();
            }
        }

        final HLVNode[] getSortedNodes() {
            sortNodes();
            return nodes;
        }

        final void sortNodes() {
            super.sort(nodes.length);
        }

        @Override
        protected final int compare(int i, int j) {
            // The result is negative when node i has the lower level.
            return nodes[i].getLevelNumber() - nodes[j].getLevelNumber();
        }

        @Override
        protected final void swap(int i, int j) {
            HLVNode h = nodes[i];
            nodes[i] = nodes[j];
            nodes[j] = h;
        }
    }

}
