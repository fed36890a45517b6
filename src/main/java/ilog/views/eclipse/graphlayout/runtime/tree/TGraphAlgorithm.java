package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;

/**
 * Base for the tree layout algorithms that run on a TGraph. Progress calls go to the
 * PercCompleteController taken from that graph.
 */
class TGraphAlgorithm {
	
	private TGraph graph;
	
	private PercCompleteController percController;
	
	TGraphAlgorithm(TGraph graph) {
		this.graph = graph;
		// The controller is captured once here, so the progress methods keep working after
		// release() clears the graph.
		percController = graph.getProgress();
	}
	
	/**
	 * After this, getGraph, layoutStepPerformed and mayContinue must not be called, since they go
	 * through the cleared graph.
	 */
	void release() {
		graph = null;
	}

	protected final TGraph getGraph() {
		return graph;
	}
	
	protected final PercCompleteController getPercController() {
		return percController;
	}
	
	protected final void layoutStepPerformed() {
		getGraph().notifyStep();
	}
	
	/**
	 * Sets the estimated number of steps that the layout will perform in total.
	 */
	protected final void setStepEstimation(int estimation) {
		percController.setStepEstimation(estimation);
	}
	
	/**
	 * Called at the beginning of a layout step.
	 * @param weight weight of the step
	 * @param estimation estimation of the number of points
	 */
	protected final void startStep(float weight, int estimation) {
		percController.startStep(weight, estimation);
	}
	
	/**
	 * Adds processed points to indicate the progress.
	 */
	protected final void addPercPoints(int n) {
		percController.addPoints(n);
	}
	
	/**
	 * Increments the point estimation.
	 */
	protected final void incrPercPointEstimation(int delta) {
		percController.incrementPointEstimation(delta);
	}
	
	/**
	 * Returns true if the graph layout is allowed to continue.
	 */
	protected final boolean mayContinue() {
		return graph.getLayout().canContinue();
	}

}
