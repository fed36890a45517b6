/*
 * Lays out a graph for an IlvUniformLengthEdgesLayout over several levels.
 * IlvMultilevelGraphPartitioningAlgo splits the model into lists of ever coarser abstract graphs
 * and models, with index 0 as the finest. doLayout walks from the coarsest level down, runs one
 * IlvMultipoleULELayout on each level, then seeds each finer graph from the positions of its solar
 * system nodes and smooths it with IlvRegularizationAlgo. A last pass on the finest model writes
 * positions back to the original model through TopLevelAbstractGraphAdapter. The multipole layout
 * is shared by all steps of one doLayout call and rebuilt at its start, and detach forwards to it.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.FixedNodeInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractGraph;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractGraphAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractNode;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

final class IlvFMMAlgorithm implements Serializable {
	/**
	 * Owner layout and the source of every setting, the time budget and the report.
	 */
	private IlvUniformLengthEdgesLayout layout;	
	/**
	 * Created lazily by runLayoutStep and reused for every level of one doLayout call, so its
	 * graph model and settings carry over from step to step.
	 */
	private IlvMultipoleULELayout multipoleLayout;
	/**
	 * Set when doLayout starts; the final stage measures elapsed time from here to size its time
	 * budget.
	 */
	private long startTime;
	private final static float ELAPSED_TIME_FACTOR = 10.0F;
	private final static float MIN_TIME_FRACTION = 0.1F;
	private final static int MAX_PASSES = 3;

	public IlvFMMAlgorithm(IlvUniformLengthEdgesLayout layout) {
		this.layout = layout;
	}

	/**
	 * Does nothing before the first layout step, because the multipole layout does not exist yet.
	 */
	public void detach() {
		if (multipoleLayout != null) {
			multipoleLayout.detach();
		}
	}

	public void doLayout(IlvGraphModel gm, boolean incremental) throws IlvGraphLayoutException {
		// With link style 1, the intermediate points of links are removed before any node moves.
		if(layout.getLinkStyle() == 1) {
			ReshapeLinkUtil.deleteIntermediatePointsOnLinks(gm, layout, false);	   
		}
		startTime = System.currentTimeMillis();
		long allowedTime = layout.getAllowedTime();
		// Reset so that the first runLayoutStep builds a new multipole layout with this run's
		// settings.
		multipoleLayout = null;
		ArrayList arrGraph = new ArrayList();
		ArrayList arrGraphModel = new ArrayList();
		IlvMultilevelGraphPartitioningAlgo gca = new IlvMultilevelGraphPartitioningAlgo();

		gca.run(gm, arrGraph, arrGraphModel);
      	
		int nbMultiLevels = arrGraph.size();
				
		// With a single level this loop is skipped, and only the final stage below runs on the
		// finest model.
		if(nbMultiLevels > 1) { 
			IlvAbstractGraph coarserGraph = null;
			final int lastLev = nbMultiLevels - 1;

			IlvRegularizationAlgo r = new IlvRegularizationAlgo();
			for(int i = lastLev; i >= 0; i--) {
				// run the layout algorithm on the current level
				IlvAbstractGraph g = (IlvAbstractGraph)arrGraph.get(i);
				final IlvGraphModel fgm = (IlvGraphModel)arrGraphModel.get(i);

				// The coarsest level has no coarser graph, so null is passed for it.
				if(i < lastLev) {
					coarserGraph = (IlvAbstractGraph)arrGraph.get(i + 1);
				}
				
				// Every level, the finest included, gets a non-final step here; coarsestStage is
				// true only at the top level.
				runLayoutStep(fgm, coarserGraph, nbMultiLevels, i, allowedTime, false, 
					      (i == lastLev), incremental);
				if(i >= 1) { // not on the finest level: initialize the positions of the nodes of the finer graph
					IlvAbstractGraph finerGraph = (IlvAbstractGraph)arrGraph.get(i - 1);
					final IlvGraphModel finerGraphModel = (IlvGraphModel)arrGraphModel.get(i - 1);
					
					// initialize
					Enumeration enumNodes = finerGraph.getNodes();
					while(enumNodes.hasMoreElements()) {
						IlvSolarSystemNode node = (IlvSolarSystemNode)enumNodes.nextElement();					
						// Each finer node is placed at the top-left corner of the bounding box of
						// the coarse node it was merged into, so all members of one solar system
						// start from the same point.
						Rectangle2D.Float rect = g.boundingBox(IlvGraphCoarseningAlgo.getSolarSystemNode(node));
						finerGraph.move(node, rect.x, rect.y);
					}
					
					// regularize
					final IlvGraphModel regularizedModel = finerGraphModel;
					// Moves made during regularization must stay in the abstract graph and must
					// not reach the original model.
					if(regularizedModel instanceof IlvFMMAlgorithm.TopLevelAbstractGraphAdapter) {
						IlvFMMAlgorithm.TopLevelAbstractGraphAdapter topLevelAbstractGraphAdapter = (IlvFMMAlgorithm.TopLevelAbstractGraphAdapter)regularizedModel;
						topLevelAbstractGraphAdapter.setMoveInOriginalModel(false);
					}
					// Suns and nodes with fewer than two neighbours keep their seeded position;
					// only the other nodes are regularized.
					r.regularize(regularizedModel, new FixedNodeInterface() {
							public boolean isFixed(Object o) {
								// suns (type 0) stay fixed
								if((o instanceof IlvSolarSystemNode) && 
								   (((IlvSolarSystemNode)o).getType() == 0)) {
									return true;
								}
								return (regularizedModel.getNodeDegree(o) < 2);
							}
						});
				}
			}
		}
		
		// The finest model is laid out once more as the final stage, with currentLevel -1 so that
		// the finest-level settings apply.
		final IlvGraphModel finestGraphModel = (IlvGraphModel)arrGraphModel.get(0);
		runLayoutStep(finestGraphModel, null, nbMultiLevels, -1, allowedTime, true, 
			      false, incremental);
		IlvUniformLengthEdgesLayoutReport report 
			= (IlvUniformLengthEdgesLayoutReport)layout.getLayoutReport();
		// The report gets code 5 and the allowed number of iterations, not a counted value.
		report.setCode(5);
		report.setNumberOfIterations(layout.getAllowedNumberOfIterations());
	}
 
	/**
	 * Configures the shared multipole layout for one level and runs it once or in several passes.
	 * finalStage selects the time budget and whether positions reach the original model.
	 * coarsestStage selects layout mode 11 and preprocessing mode 12 instead of 10.
	 */
	private void runLayoutStep(IlvGraphModel graphModel,
				   IlvAbstractGraph coarserGraph,
				   int nbMultiLevels,
				   int currentLevel,
				   long allowedTime, 
				   boolean finalStage,
				   boolean coarsestStage, 
				   boolean incremental) throws IlvGraphLayoutException {
		// On the first call the coarse-level settings differ from the layout's own: preferred link
		// length doubled, repulsion weight 0.2, link style 0 and link length weight 0.1. The
		// connected-components layout, if any, is passed as a copy.
		if(multipoleLayout == null) {	   
			multipoleLayout = new IlvMultipoleULELayout(layout);
			multipoleLayout.setRespectNodeSizes(true);
			multipoleLayout.setPreserveFixedNodes(layout.isPreserveFixedNodes());
			multipoleLayout.setAdditionalNodeRepulsionWeight(0.2F);
			multipoleLayout.setPreferredLinksLength(2.0F * layout.getPreferredLinksLength());
			multipoleLayout.setMaxAllowedMovePerIteration(layout.getMaxAllowedMovePerIteration());
			multipoleLayout.setLinkStyle(0);
			multipoleLayout.setLinkLengthWeight(0.1F);
			multipoleLayout.setForceFitToLayoutRegion(layout.isForceFitToLayoutRegion());
			multipoleLayout.setLayoutOfConnectedComponentsEnabled(layout.isLayoutOfConnectedComponentsEnabled());
			IlvGraphLayout clusterLayout = layout.getLayoutOfConnectedComponents();
			if (clusterLayout != null) {
				multipoleLayout.setLayoutOfConnectedComponents(clusterLayout.copy());
			}
		}
		// The graph model changes on every level; internal model checking is switched off only for
		// the swap and then restored to its previous value.
		if (multipoleLayout.getGraphModel() != graphModel) {
			final boolean prev = graphModel.isInternalGraphModelChecking();
			graphModel.setInternalGraphModelChecking(false);
			multipoleLayout.setGraphModel(graphModel);
			graphModel.setInternalGraphModelChecking(prev);
		}
		final int currentLayoutMode;
		// From the finest level on (level 0 and the final stage's -1), the layout's own link
		// length, node-size and repulsion settings replace the coarse ones.
		if(currentLevel <= 0) { // finest graph
			multipoleLayout.setPreferredLinksLength(layout.getPreferredLinksLength());
			multipoleLayout.setRespectNodeSizes(layout.isRespectNodeSizes()); 
			multipoleLayout.setAdditionalNodeRepulsionWeight(layout.getAdditionalNodeRepulsionWeight());
		}
		multipoleLayout.setMultipoleDisabled(finalStage);
		
		if(coarsestStage && !finalStage) {
			currentLayoutMode = 11;
		}
		else {
			currentLayoutMode = 10;
		}
		multipoleLayout.setLayoutMode(currentLayoutMode);
		
		if(finalStage) {
			// The layout's convergence threshold, link length weight and link style are applied
			// only when the final model is a TopLevelAbstractGraphAdapter, which from here on
			// sends node moves to the original model.
			if (graphModel instanceof IlvFMMAlgorithm.TopLevelAbstractGraphAdapter) {
				IlvFMMAlgorithm.TopLevelAbstractGraphAdapter topLevelAbstractGraphAdapter = (IlvFMMAlgorithm.TopLevelAbstractGraphAdapter)graphModel;
				topLevelAbstractGraphAdapter.setMoveInOriginalModel(true);
				multipoleLayout.setConvergenceThreshold(layout.getConvergenceThreshold());
				multipoleLayout.setLinkLengthWeight(layout.getLinkLengthWeight());
				multipoleLayout.setLinkStyle(layout.getLinkStyle());
			}
		}
		multipoleLayout.getAlgorithm().setPreprocessingMode(coarsestStage ? 12 : 10);
		if(multipoleLayout.getLayoutMode() == 10) {
			for(int itMax = 0; itMax < MAX_PASSES; itMax++) {
				// Pass 0 always runs. Up to MAX_PASSES = 3 passes run only while
				// isTimeElapsed() returns false, and the final stage stops after one
				// pass.
				if(itMax == 0 || !layout.isTimeElapsed()) {
					if(finalStage) {
						long nowTime = System.currentTimeMillis();
						long elapsedTime = nowTime - startTime;
						long globalAllowedTime;
						// Example: an elapsed time of 200 ms and allowedTime of 32000 ms give
						// min(10*200, 0.1*32000) = min(2000, 3200) = 2000 ms for the final stage;
						// with one level the whole allowedTime is given.
						if(nbMultiLevels > 1) {
							long tmpAllowedTime = (long)(ELAPSED_TIME_FACTOR * elapsedTime);
							globalAllowedTime = Math.min(tmpAllowedTime, (long)(MIN_TIME_FRACTION * allowedTime));								
						}
						else 
							globalAllowedTime = allowedTime;
						
						multipoleLayout.setAllowedTime(globalAllowedTime);
					}
					else {
						// Each non-final pass gets whatever time the layout has left, so later
						// passes get less.
						multipoleLayout.setAllowedTime(layout.getRemainingAllowedTime());
					}
					multipoleLayout.performLayout(coarserGraph, coarsestStage, incremental);
					if(finalStage)
						break;
				}
				else
					break;
			}
		}
		else {
			multipoleLayout.setAllowedTime(layout.getRemainingAllowedTime());
			multipoleLayout.performLayout(coarserGraph, coarsestStage, incremental);
		}
		// Called once per step, after all passes of that step.
		layout.callLayoutStepPerformedIfNeeded();
	}

	/**
	 * Graph model over an abstract graph that, while its flag is set, applies node moves to the
	 * matching object of the original model instead of to the abstract node.
	 */
	static class TopLevelAbstractGraphAdapter extends IlvAbstractGraphAdapter {
		private IlvGraphModel originalModel;
		/**
		 * False by default, so moves go to the abstract graph until the final stage sets the flag.
		 */
		private boolean moveInOriginalModel = false;
 
		public TopLevelAbstractGraphAdapter(IlvAbstractGraph g, IlvGraphModel gm) {
			super(g);
			if (gm == null)
				LogResUtil.logAndThrowIllegalArgExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6012E");
			this.originalModel = gm;
		}

		@Override
		public void moveNode(Object node, float x, float y, boolean rootLocation) {
			if(moveInOriginalModel) {
				final IlvAbstractNode  n = (IlvAbstractNode)node;
				// Each abstract node carries its original object, and the original model moves
				// that object.
				final Object originalNode = n.getOriginalObject();
				originalModel.moveNode(originalNode, x, y, rootLocation);
			}
			else {
				super.moveNode(node, x, y, rootLocation);
			}
		}

		public void setMoveInOriginalModel(boolean b) {
			moveInOriginalModel = b;
		}

		public boolean isMoveInOriginalModel() {
			return moveInOriginalModel;
		}
	}
}
