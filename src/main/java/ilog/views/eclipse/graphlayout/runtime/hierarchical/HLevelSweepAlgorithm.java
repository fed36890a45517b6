/*
 * Sweeps a layered graph level by level, passing each pair of neighbouring levels to subclass
 * hooks, either forward from the first level or backward from the last. After each pair it adds
 * one progress point and refreshes the graph. A node that has a representation graph can be swept
 * on its own: the algorithm is pointed at that subgraph for the sweep and then pointed back at the
 * enclosing graph.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

abstract class HLevelSweepAlgorithm extends HGraphAlgorithm {

	/**
	 * Initialize the algorithm for laying out the given graph
	 * 
	 * @param g the graph to be laid out
	 */
	@Override
	protected final void init(HGraph g) {
		super.init(g);
	}
	
	@Override
	void clearGraph() {
		super.clearGraph();
	}

	protected void initForwardFirstLevel(HLevel firstLevel) {
		// nothing 
	}

	protected void initBackwardFirstLevel(HLevel lastLevel) {
		// nothing 
	}
	
	protected abstract void treatForwardLevel(HLevel currentLevel,
			HLevel nextLevel);

	protected abstract void treatBackwardLevel(HLevel currentLevel,
			HLevel nextLevel);

	protected void sweepForward(HLevel level) {
		if (level == null) {
			return;
		}
		// Only nodes with a representation graph are swept; other nodes are skipped.
		for (HNodeIterator node = level.nodeIterator(); node.hasNext();) {
			HNode n = node.next();
			if (n.getRepresentationGraph() != null) {
				sweepGraphForward(n.getRepresentationGraph());
			}
		}
	}

	protected void sweepBackward(HLevel level) {
		if (level == null) {
			return;
		}
		for (HNodeIterator node = level.nodeIterator(); node.hasNext();) {
			HNode n = node.next();
			if (n.getRepresentationGraph() != null) {
				sweepGraphBackward(n.getRepresentationGraph());
			}
		}
	}

	private void sweepGraphForward(HGraph super_node_rep) {
		// The current graph is saved because init replaces the graph that getGraph returns;
		// restoring it lets the outer sweep carry on.
		HGraph current_graph = getGraph();
		init(super_node_rep);
		sweepForward();
		init(current_graph);
	}

	private void sweepGraphBackward(HGraph super_node_rep) {
		HGraph current_graph = getGraph();
		init(super_node_rep);
		sweepBackward();
		init(current_graph);
	}

	protected void sweepForward() {
		HGraph g = getGraph();
		// With fewer than two levels there is no pair to treat, so the first-level hook is not
		// called either.
		if (g.getLevelCount() > 1) {
			HLevelIterator lit = g.levelIterator();
			HLevel cur_level = lit.next();
			initForwardFirstLevel(cur_level);
			while (lit.hasNext()) {
				HLevel next_level = lit.next();
				// With four levels L0 to L3 this runs three times, for (L0,L1), (L1,L2) and
				// (L2,L3), adding three progress points.
				treatForwardLevel(cur_level, next_level);

				getProgressController().addPoints(1);
				refreshGraph();

				cur_level = next_level;
			}
		}
	}

	protected void sweepBackward() {
		HGraph g = getGraph();
		if (g.getLevelCount() > 1) {
			HLevelIterator lit = g.levelIteratorFromLast();
			HLevel cur_level = lit.prev();
			initBackwardFirstLevel(cur_level);
			while (lit.hasPrev()) {
				HLevel next_level = lit.prev();
				// Here nextLevel comes before currentLevel in level order, so four levels give the
				// pairs (L3,L2), (L2,L1) and (L1,L0).
				treatBackwardLevel(cur_level, next_level);

				getProgressController().addPoints(1);
				refreshGraph();
				cur_level = next_level;
			}
		}
	}
}
