/*
 * Runs a force-directed placement that pulls each link toward a preferred length and pushes nodes
 * apart, and hands the whole job to IlvFMMAlgorithm when the layout mode is FMM_MODE. layout calls
 * init to fetch the model and report and to size the buffers. doLayout then may pre-place the
 * nodes with a tree or hierarchical layout, and runs up to three phases of runIterations, each
 * given a fixed fraction of the iteration and time budgets. Each iteration adds link and node
 * forces into the shared _vectNodesDx/_vectNodesDy buffers, then moveNodes applies them under a
 * per-iteration cap and halves them. The result goes to the layout report as an iteration count
 * and a code that depends on convergence.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvGraphLayoutData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PositionData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Random;

/**
 * This class is the algorithm of the uniform link length layout. The algorithm applies
 * repulsive forces between nodes as well as forces along links.
 * 
 */


class IlvULEAlgorithm implements Serializable {

	/**
	 * The algorithm stops if the maximum move over all nodes is
	 * smaller than the convergence threshold more than N times.
	 * This parameter determines the number of these steps (iterations).
	 */
	private static final int maxConvergedIterations = 20;

	/**
	 * The algorithm stops if the maximum move over all nodes is
	 * smaller than twice the convergence threshold more than N times.
	 * This parameter determines the number of these steps (iterations).
	 */
	private static final int maxNearThresholdIterations = 60;

	/**
	 * The interval in iterations between two animations in the animation loop.
	 */
	private static final int animationInterval = 8;

	/**
	 * Message for a layout that did not converge.
	 */
	private static final String convergenceFailureMessage = "Cannot reach convergence";

	/**
	 * Fraction of the allowed iterations and time used by the main phase
	 * in incremental mode when an additional node repulsion is set.
	 */
	private static final float highRepulsionFactor = 0.9f;          

	/**
	 * Fraction of the allowed iterations and time used by the final phase
	 * in incremental mode.
	 */
	private static final float lowRepulsionFactor = 0.1f;

	/**
	 * Fraction of the allowed iterations and time used by the first phase
	 * of the normal mode. This phase uses no node repulsion and ignores
	 * the node sizes.
	 */
	private static final float initialPhaseFactor = 0.2f;          // normal mode, 1st phase

	/**
	 * Fraction of the allowed iterations and time used by the second phase
	 * of the normal mode when an additional node repulsion is set.
	 */
	private static final float mainPhaseFactor = 0.7f;         		 // normal mode, 2nd phase

	/**
	 * Fraction of the allowed iterations and time used by the third phase
	 * of the normal mode. This phase is only run when an additional node
	 * repulsion is set, and applies this repulsion.
	 */
	private static final float finalPhaseFactor = 0.1f;           // normal mode, 3rd phase
	

	/**
	 * Mode values compared with the layout's getLayoutMode() and with preprocessingMode.
	 * INCREMENTAL_MODE skips the preprocessing and the first phase. FMM_MODE sends layout to
	 * IlvFMMAlgorithm, and as a preprocessing mode it selects the hierarchical pre-layout.
	 */
	static final int INCREMENTAL_MODE = 10; 
	/**
	 * Default preprocessing mode, which makes doLayout run the tree pre-layout.
	 */
	private static final int TREE_MODE = 11;
	static final int FMM_MODE = 12;

	private transient IlvGraphModel graphModel;
	/**
	 * Receives the result code, the iteration count and the current maximum movement; fetched from
	 * the layout again in init on every run.
	 */
	private IlvUniformLengthEdgesLayoutReport layoutReport;
	
	// Buffers 
	protected IlvGraphLayoutData _layoutData; 		// layout common data
	protected TopologicalData _topologicalData;   // encapsulates the topological data
	protected PositionData _positionData;      		// interface to handle positions
	/**
	 * Accumulated force per node index. moveNodes halves each entry after every iteration, so
	 * forces carry into the next iteration at half strength.
	 */
	protected float[] _vectNodesDx;					// node displacement in x 
	protected float[] _vectNodesDy;					// node displacement in y 
	/**
	 * Filled by initLinkIndices with the integer identifiers from _layoutData, so link i's
	 * endpoints index the node arrays directly.
	 */
	private int[] linkFromIndices;			        	// index of "from" node for each link 
	private int[] linkToIndices;			        	// index of "to" node for each link 
	private float[] linkPreferredLengths;				// each link preferred length 
	/**
	 * Allocated only when node sizes are respected; added to preferred lengths and to the
	 * repulsion threshold.
	 */
	protected float[] _vectHalfNodeDiag;	        // half diagonal of each node 
	
	
	/**
	 * Set by runIterations when a convergence rule fires. Only resetState clears it, and that runs
	 * once before the phases, so once set it stays true through the later phases of the same run.
	 */
	private boolean converged = false;						// whether the iterations converged
	/**
	 * True only if the latest iteration pushed positions to the nodes through animation; doLayout
	 * then skips the final placement.
	 */
	private boolean nodesPlaced = false;				// do the nodes already have their final position
	private float maxMovement = 0.0F;					// current max absolute displacement
	/**
	 * Two-entry buffer reused for every node; limitVectorLength rewrites it in place.
	 */
	private float[] moveVector = new float[ 2 ];	// current move for a node
	
	/**
	 * Reset at the start of every runIterations call, so each phase's time budget is measured on
	 * its own.
	 */
	private long startTime;									// current algorithm start time
	
	// flag which indicates if a layout is in progress 
	private boolean layoutInProgress = false;

	// preprocessing mode 
	private int preprocessingMode = TREE_MODE;
	

	/**
	 * Supplies every parameter, the graph model and the report, and receives the step callbacks.
	 */
	protected IlvUniformLengthEdgesLayout _ule;


	public IlvULEAlgorithm(IlvUniformLengthEdgesLayout ule) {
		_ule = ule;
	}

	protected IlvUniformLengthEdgesLayout getOriginalUle() {
		return _ule;
	}

	/**
	 * Detaches internally used data structure, unless a layout is in progress.
	 */
	public void detach() {
		// While a layout runs the buffers are in use, so detach does nothing and keeps them.
		if (layoutInProgress) {
			return;
		}
		_vectNodesDx = null;
		_vectNodesDy = null;
		linkFromIndices = null;
		linkToIndices = null;
		linkPreferredLengths = null;
		_vectHalfNodeDiag = null;
		_layoutData = null;
		_topologicalData = null;
		_positionData = null;
		// Sub-layouts are created lazily for preprocessing and FMM mode, so any that were never
		// created are still null here.
		if (treeLayout != null)
			treeLayout.detach();
		if (hierarchicalLayout != null)
			hierarchicalLayout.detach();
		if (fmmAlgorithm != null) 
			fmmAlgorithm.detach();
	}

	/*
	 * This is the layout workhorse. 
	 *
	 * @param xyNodesCal passed on to the placement of the nodes
	 */
	public void layout(boolean xyNodesCal) throws IlvGraphLayoutException {

		// Set before init so that a detach call during the layout leaves the buffers alone.
		layoutInProgress = true;

		init(); 
	
		try {
			// FMM mode bypasses doLayout entirely; the FMM algorithm is created on the first such
			// run and reused after that.
			if (_ule.getLayoutMode() == FMM_MODE) {
				if (fmmAlgorithm == null) {
					fmmAlgorithm = new IlvFMMAlgorithm(_ule);
				} 
				fmmAlgorithm.doLayout(graphModel, xyNodesCal);
			} else {
				doLayout(xyNodesCal);
			}
		} finally {
			// Runs even when the layout throws, so the data references are dropped and detach
			// works again afterwards.
			_layoutData = null;
			_topologicalData = null;
			_positionData = null;
			layoutInProgress = false;
			clean();
		}

	}
	
	/**
	 * Initialization. 
	 */
	protected void init() throws IlvGraphLayoutException {
		graphModel = _ule.getGraphModel();
		layoutReport = (IlvUniformLengthEdgesLayoutReport) _ule.getLayoutReport();
		_ule.checkAppropriateLinks();
		_layoutData = new IlvGraphLayoutData(_ule);
		_layoutData.beforeLayout(false, false, false, false);
		_topologicalData = _layoutData.getTopologicalData();
		_positionData = _layoutData.getPositionData();
		// Must come after _topologicalData and _positionData are set, because it marks fixed and
		// moveable nodes and sizes its arrays from their counts.
		initializeDataStructures();

		if (_topologicalData == null || _positionData == null) {
			LogResUtil.logAndThrowGraphLayoutExc(IlvUniformLengthEdgesLayout.class,
													"graphlayout.expert.message.6766E");
		}
	
		// With nothing to move, or no link to apply forces along, the report gets code 5 and init
		// returns. The non-FMM path still goes on to doLayout, whose own check covers the no-link
		// case.
		if (_topologicalData.isNoMoveableNode()) {
			layoutReport.setCode(5);
			return;
		}
	
		if (_topologicalData.getNumberOfLinks() < 1) {
			layoutReport.setCode(5);
			return;
		}
	
		if (_topologicalData == null || _positionData == null) {
			LogResUtil.logAndThrowGraphLayoutExc(IlvUniformLengthEdgesLayout.class,
													"graphlayout.expert.message.6766E");
		}

	}

	/**
	 * Release things that have been memorized only for the layout algorithm.
	 */
	protected void clean() {
	}

	
	/*
	 * This is the layout execution. 
	 *
	 * @param xyNodesCal passed on to the placement of the nodes
	 */
	protected void doLayout(boolean xyNodesCal) throws IlvGraphLayoutException {
		
		
		// Fewer than two nodes or no link: reported as converged after one iteration, with no node
		// moved.
		if ((_topologicalData.getNumberOfNodes() < 2) || (_topologicalData.getNumberOfLinks() < 1)) {
			reportLayoutResult(1, true, xyNodesCal);
			return;
		}
		
		// keep on free part of the layout region ?
		IlvRect lr = null;
		// When fitting is forced, lr is the free part of the computed layout region and every move
		// is clamped into it. Otherwise lr stays null, and moveNodes reads it only when fit is
		// true.
		boolean fit = _ule.isForceFitToLayoutRegion();
		if (fit) {
			lr = _topologicalData
				.getModifiedLayoutRegion(_ule.getCalcLayoutRegion());
		}
		
		
		if (_ule.getLinkStyle() == 1) {
			// remove the intermediate points of the links
			ReshapeLinkUtil.deleteIntermediatePointsOnLinks(graphModel, _ule, false);
		}
		
		// Must run before any force computation, because the force loops index the node arrays
		// through these link indices.
		initLinkIndices();
		
		// center of the layout region, or barycenter of the nodes, if no node is fixed
		IlvPoint center = computeCenterPoint(lr);

		boolean incrementalMode = (_ule.getLayoutMode() == INCREMENTAL_MODE);

		// The fixed seed 0 makes the sequence of random nudges the same on every run.
		Random random = new Random(0);
		
		// Layout parameters
		float additionalNodeRepulsionWeight = _ule.getAdditionalNodeRepulsionWeight();
		int allowedNumberOfIterations = _ule.getAllowedNumberOfIterations();
		long allowedTime = _ule.getAllowedTime();
		float nodeDistanceThreshold = _ule.getNodeDistanceThreshold();
		float maxAllowedMovePerIteration = _ule.getMaxAllowedMovePerIteration();
		boolean respectNodeSizes = _ule.isRespectNodeSizes();
		float preferredLinksLength = _ule.getPreferredLinksLength();

		// limits of the current phase
		int phaseIterations;
		long phaseTime;
		float phaseFactor;

		int iterations = 0;
		int localIterations = 0;
		
		// Clears convergence state once for all phases of this run.
		resetState(); 
			
		// performs fast preprocessings if necessary
		if (!incrementalMode) {
		
			// TREE_MODE runs the tree pre-layout and FMM_MODE the hierarchical one; any other
			// value runs none. Each pre-layout gets the layout's remaining allowed time.
			int mode = getPreprocessingMode();
			switch (mode) {
	
				case TREE_MODE :
					performTreeLayout(graphModel, _ule.getRemainingAllowedTime());
					break;
	
				case FMM_MODE:
					performHierarchicalLayout(graphModel, _ule.getRemainingAllowedTime());
					break;

				default:
					break;
	    	}
	
			// the preprocessing moved the nodes
			if (mode != INCREMENTAL_MODE) {
				_positionData.updateNodePositions();
			}		

		}

		// Pre simple stage: no node repulsion, node sizes ignored
		if (! incrementalMode) {

			// First phase gets 20% of both budgets, with no extra repulsion and node sizes
			// ignored. For example, 1000 iterations and 10000 ms give 200 iterations and 2000 ms.
			phaseIterations = (int) (allowedNumberOfIterations * initialPhaseFactor);
			phaseTime = (long) (allowedTime * initialPhaseFactor);
		
			// Only this phase uses the widened cap from computeMaxMoveLimit; the later phases use
			// the user's limit unchanged.
			float maxMoveLimit = computeMaxMoveLimit(graphModel, maxAllowedMovePerIteration);
		
			computePreferredLengths(preferredLinksLength, false);
	
			localIterations = runIterations(phaseIterations, 
		                phaseTime, maxMoveLimit, lr, center,
		                fit, nodeDistanceThreshold,
		                0.0f, preferredLinksLength,
		                false, random, xyNodesCal);
		    iterations += localIterations;
		
		}

		// MAIN STAGE 
		if (incrementalMode) {
			// Main phase share: in incremental mode 90% with extra repulsion, otherwise 100%; in
			// normal mode 70% with extra repulsion, otherwise 80%. With the first 20% and the last
			// 10%, normal mode with repulsion splits 1000 iterations as 200, 700 and 100.
			phaseFactor = additionalNodeRepulsionWeight > 0 ? highRepulsionFactor : 1.0f;
		} else {
			phaseFactor = additionalNodeRepulsionWeight > 0 ? mainPhaseFactor : 0.8f;
		}
		phaseIterations = (int) (allowedNumberOfIterations * phaseFactor);
		phaseTime = (long) (allowedTime * phaseFactor);
	
		// Recomputed because node sizes may now count: when respectNodeSizes is set, each
		// preferred length grows by the half diagonals of both end nodes.
		computePreferredLengths(preferredLinksLength, respectNodeSizes);
		
		// The main phase still passes a repulsion weight of 0, so computeNodeForces adds only its
		// fixed-length push away from the other nodes, not the threshold repulsion.
		localIterations = runIterations(phaseIterations, 
				                phaseTime, maxAllowedMovePerIteration, 
				                lr, center,
				                fit, nodeDistanceThreshold,
				                0.0f,
				                preferredLinksLength,
				                respectNodeSizes, random, xyNodesCal);
		iterations += localIterations;
		
		// FINAL STAGE, with the additional node repulsion 
		if (additionalNodeRepulsionWeight > 0.0f) {
			
			phaseFactor = incrementalMode ? lowRepulsionFactor : finalPhaseFactor;
			phaseIterations = (int) (allowedNumberOfIterations * phaseFactor);
            phaseTime = (long) (allowedTime * phaseFactor);

			computePreferredLengths(preferredLinksLength, respectNodeSizes);

			localIterations = runIterations(phaseIterations, 
					                phaseTime, maxAllowedMovePerIteration, 
					                lr, center,
					                fit, nodeDistanceThreshold,
					                additionalNodeRepulsionWeight, preferredLinksLength,
					                respectNodeSizes, random, xyNodesCal);
		    iterations += localIterations;
		}

		
		// the nodes are not yet placed by the animation
		if (! nodesPlaced) {
			if (! _positionData.placeNodesAtPosition(xyNodesCal, center)) {
			LogResUtil.logAndThrowGraphLayoutExc(IlvUniformLengthEdgesLayout.class,
													"graphlayout.expert.message.6767E");
			}
		}
		
		// The count is the sum of the iterations run by all phases.
		reportLayoutResult(iterations, converged, xyNodesCal);

	}
	
	/**
	 * Set the preprocessing mode.
	 * @param mode the preprocessing mode 
	 */
	final void setPreprocessingMode(int mode) {
		preprocessingMode = mode;
	}


	/**
	 * Get the preprocessing mode.
	 * @return the preprocessing mode
	 */
	protected int getPreprocessingMode() { return preprocessingMode; }

	
	/**
	 * Returns null when any node is fixed. Otherwise it returns the center of the region when one
	 * is given, else the nodes' barycenter. The result is passed to every node placement.
	 */
	private IlvPoint computeCenterPoint(IlvRect regio) {
		
		IlvPoint center = null;
		
		if (_positionData.getNumberOfFixedNodes() == 0) {
			if (regio != null) {
				center = new IlvPoint(regio.x + regio.width * 0.5f,
						regio.y + regio.height * 0.5f);
			} else {
				center = _positionData.getNodesBarycenter();
			}
		}
		
		return center;
		
	}

	/**
	 * Code 5 when converged, 6 otherwise; the iteration count overwrites the per-phase count that
	 * runIterations reported.
	 */
	private void reportLayoutResult(int iterations, boolean converged, boolean calculationXY) throws IlvGraphLayoutException {
		
		if (converged) {
			layoutReport.setCode(5);
		} else { 
			layoutReport.setCode(6);
		}
		layoutReport.setNumberOfIterations(iterations);
		return;
	}
	
	/**
	 * Compute the maximum movement per iteration.<br>
	 * @param model		graph model
	 * @param userLimit	currently set limit
	 */
	private float computeMaxMoveLimit(IlvGraphModel model, float userLimit) {
		
	  // For example, a node box of 300 x 400 has diagonal 500 and an estimated region of 600 x 800
	  // has 1000, so with a user limit of 10 the cap is 0.5 * 1000 = 500. The user limit wins only
	  // when it exceeds both half diagonals.
	  Rectangle2D.Float box = _positionData.getNodesBoundingBox();
		float diagonal = (float) Math.sqrt(box.width * box.width + box.height * box.height);
		
	  Rectangle2D.Float optimalBox = LayoutUtil.GetEstimatedLayoutRegion(model);
		float diagonal2 = (float) Math.sqrt(optimalBox.width * optimalBox.width + optimalBox.height * optimalBox.height);

		return Math.max(0.5f * Math.max(diagonal, diagonal2), userLimit);
		
	}
	
	/**
	 * Initialize algorithm execution.
	 */
	private void resetState() {

		maxMovement = 0;
		nodesPlaced = false;
		converged = false;
	
	}

	private int runIterations(int allowedNumberOfIterations,
	                          long allowedTime, float maxAllowedMovePerIteration, IlvRect lr, IlvPoint center,
	                          boolean keepOnLayoutArea,
	                          float nodeDistanceThreshold,
	                          float additionalNodeRepulsionWeight,
	                          float preferredLinksLength,
	                          boolean respectNodeSizes,
	                          Random random, boolean calculationXY) throws IlvGraphLayoutException {

	    // The clock restarts for each phase, so allowedTime is this phase's share.
	    startTime = System.currentTimeMillis();
		
	    boolean mustAnimate = _ule.isAnimate();
       float convergenceThreshold = _ule.getConvergenceThreshold();	
       float convergence2Threshold = 2f * convergenceThreshold;
		
       float linkLengthWeight = _ule.getLinkLengthWeight();	
	
       // Counters of consecutive iterations; any iteration above a counter's threshold resets that
       // counter to zero.
       int convergedIterations = 0;
       int nearThresholdIterations = 0;
       int iterationIndex = 0;
		
       // Stops on the iteration budget, the phase's time budget or a request to stop immediately,
       // whichever comes first.
       while (shouldContinueIterating(iterationIndex, allowedNumberOfIterations, allowedTime)) {
          	
        // Clears the maximum so that getMaxMovement below reflects only this iteration's moves.
        _positionData.resetMaxMovementCounter();
        performIteration(lr, nodeDistanceThreshold, keepOnLayoutArea,
                maxAllowedMovePerIteration, linkLengthWeight,
                additionalNodeRepulsionWeight, convergenceThreshold,
                respectNodeSizes, random);
            // Cleared on each iteration, so it stays true only if this very iteration placed the
            // nodes.
            nodesPlaced = false;
		
			maxMovement = _positionData.getMaxMovement();
			
      	if (mustAnimate) {
        	   // Animation updates happen only while nodes still move more than the threshold, and
        	   // only on iterations 0, 8, 16 and so on, because the index is tested before it is
        	   // incremented.
        	   if (maxMovement > convergenceThreshold) {
        	    	if (iterationIndex % IlvULEAlgorithm.animationInterval == 0) {
        	    		if (!_positionData.placeNodesAtPositionInAnimation(calculationXY, center)) {
        	    			LogResUtil.logAndThrowGraphLayoutExc(IlvUniformLengthEdgesLayout.class, 
    			                                "graphlayout.expert.message.6767E");
        	    		}
				nodesPlaced = true;
        	    	}
        	   }
        }
      	
         // The report and the step callback see progress within this phase only; the index
         // restarts at 0 in each phase.
         layoutReport.setNumberOfIterations( iterationIndex + 1 );
         layoutReport.setMaxMovement( maxMovement );
      	_ule.callLayoutStepPerformedIfNeeded();
	
		++iterationIndex;
			
		// The test reads the counter before incrementing it, so convergence needs 22 consecutive
		// iterations at or below the threshold: the 22nd finds 21 > 20 and breaks.
		if (maxMovement <= convergenceThreshold) {
			if (convergedIterations > maxConvergedIterations ) {
				converged = true;
				break;
			} else {
				++convergedIterations;
			}
		} else {
			convergedIterations = 0;
		}
	
		// Second rule: 62 consecutive iterations at or below twice the threshold also count as
		// converged. The two counters run independently, and an iteration within the threshold
		// advances both.
		if (maxMovement <= convergence2Threshold) {
			if (nearThresholdIterations > maxNearThresholdIterations) {
				converged = true;
				break;
			} else {
				++nearThresholdIterations;
			}
		} else {
			nearThresholdIterations = 0;
		}
	
	}
		
     // Includes the iteration that triggered a break, since the index is incremented before the
     // convergence tests.
     return iterationIndex;
	
	}
	
	/*
	 * Single iteration. 
	 */
	private void performIteration(IlvRect lr,
	                              float nodeDistanceThreshold, 
	                              boolean keepOnLayoutArea, 
	                              float maxAllowedMovePerIteration, 
	                              float linkLengthWeight, 
	                              float additionalNodeRepulsionWeight, 
	                              float convergenceThreshold,
	                              boolean respectNodeSizes,
	                              Random random) {
		
		// Both force passes only add into the displacement buffers. moveNodes then applies the
		// sums and halves them, so it must come last.
		applyLinkForces(linkLengthWeight, convergenceThreshold, random);
	    computeNodeForces(nodeDistanceThreshold, additionalNodeRepulsionWeight, 
		                      convergenceThreshold, respectNodeSizes, random);
      moveNodes(lr, keepOnLayoutArea, maxAllowedMovePerIteration, convergenceThreshold, random);

	}
	
	
	 protected void initializeDataStructures() throws IlvGraphLayoutException {
			
		if (_positionData == null) {
			LogResUtil.logAndThrowGraphLayoutExc(IlvUniformLengthEdgesLayout.class,
													"graphlayout.expert.message.6768E");
		}
	    if (!_positionData.identifyFixedAndMoveableNodes(false, true)) {
	    	LogResUtil.logAndThrowGraphLayoutExc(IlvUniformLengthEdgesLayout.class,
	    			                              "graphlayout.expert.message.6768E");
	    }
	
	    int numberOfNodes = _topologicalData.getNumberOfNodes();
	    int numberOfLinks = _topologicalData.getNumberOfLinks();
	
	    // init displacement (try to avoid new by reusing)
		if (_vectNodesDx != null && numberOfNodes == _vectNodesDx.length) {
	    	for (int i = 0; i < numberOfNodes; ++i) {
	    		_vectNodesDx[i] = 0;
	    		_vectNodesDy[i] = 0;
	    	}   
	    } else {
	    	_vectNodesDx = new float[numberOfNodes];
	    	_vectNodesDy = new float[numberOfNodes];
	    }
	    
	    // link node indices (try to avoid "new" by reusing)
	    if (linkFromIndices == null || numberOfLinks != linkFromIndices.length) {
			linkFromIndices = new int[ numberOfLinks ];
			linkToIndices = new int[ numberOfLinks ];
	    }
	
		if (linkPreferredLengths == null || numberOfLinks != linkPreferredLengths.length) {
			linkPreferredLengths = new float[ numberOfLinks ];		
		}
		
		// Half diagonals are allocated only when node sizes are respected; computePreferredLengths
		// throws if it needs them and they are missing or the wrong size.
		if (_ule.isRespectNodeSizes()) {
			if (_vectHalfNodeDiag == null || numberOfNodes != _vectHalfNodeDiag.length) {
				_vectHalfNodeDiag = new float[ numberOfNodes ];
			}
		}
		
	 }


	 private final void applyLinkForces(float linkLengthWeight,
	            float convergenceThreshold, Random r) {

		// A zero weight makes every link force zero, so the loop is skipped.
		if (linkLengthWeight == 0) {
			return;
		}

		// For example, weight 3 gives k = 1. A link of length 50 along x with preferred length 100
		// gets lxx2 = 1 * (100 - 50) / 50 = 1, so forceX = 50: the to-node is pushed 50 forward
		// and the from-node 50 back. A link longer than its preferred length gets a negative
		// factor and is shortened.
		float k = linkLengthWeight / 3;

		int numberOfLinks = _topologicalData.getNumberOfLinks();
		int mySx, mySy;
		float lx, ly;
		double lxx2, length;

		float velocity = 0f;	
		double modulusSquare = 0;

		float convergenceTimes2 = convergenceThreshold * 2;
		float forceX, forceY;

		float[] nodePositionsX = _positionData.getVectNodesPositionX();
		float[] nodePositionsY = _positionData.getVectNodesPositionY();

		for (int i = 0; i < numberOfLinks; ++i) {
			mySx = linkFromIndices[i];
			mySy = linkToIndices[i];
		
			// Self-loops have no length to adjust and are skipped.
			if ( mySy == mySx) {				
				continue;
			}

			lx = (float) (nodePositionsX[ mySy ] - nodePositionsX[ mySx ]);
			ly = (float) (nodePositionsY[ mySy ] - nodePositionsY[ mySx ]);
		
			// largest absolute component
			velocity = lx;
			if (velocity < 0) {
				velocity = -velocity;
			}
			modulusSquare = velocity;
		
			velocity = ly;
			if (velocity < 0) {
				velocity = -velocity;
			}
					
			if (velocity > modulusSquare) {
				modulusSquare = velocity;
			}
			
			// both end nodes at the same place: random direction
			if (modulusSquare < 1.0e-20f) {
				lx = getRandomValue(convergenceTimes2, r);
				ly = getRandomValue(convergenceTimes2, r);				
			} 
	
			//classical norm
    		length = Math.sqrt( lx*lx + ly*ly );
    		// Guards the division below. A vector from the random branch above is never zero,
    		// because getRandomValue redraws values near zero.
    		if (length == 0) {
        		length = 0.0001;
    		} 
                  
    		lxx2 = k * (linkPreferredLengths[ i ] - length) / length;
	
			forceX = (float) lxx2 * lx;
			forceY = (float) lxx2 * ly;
		
			// Equal and opposite forces on the two ends.
			_vectNodesDx[mySy] += forceX;
			_vectNodesDy[mySy] += forceY;
	
			_vectNodesDx[mySx] -= forceX;
			_vectNodesDy[mySx] -= forceY;
	
		}
	
	    }
	 
	    private final float computePreferredLengths( float linkPrefLength,
	                                                    boolean respectNodeSize) {
	
		 if (respectNodeSize) {
			 int numberOfNodes = _topologicalData.getNumberOfNodes();
			 if (_vectHalfNodeDiag == null || _vectHalfNodeDiag.length != numberOfNodes) {
					LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6769E");
			 }
			 computeHalfNodeDiagonals(_vectHalfNodeDiag, numberOfNodes);
		  
		 } 
		 
	    int cptLinks = _topologicalData.getNumberOfLinks();
	    Object aLink;
	    int src, dest;
	    float pl;
	    float maxPrefLength = 0;
	
	    for (int i = 0; i < cptLinks; ++i) {
	
			aLink = _topologicalData.getLink(i);
	
			src = linkFromIndices[i];
			dest = linkToIndices[i];
			  
			if (src == dest) {
		    continue;
			}
	
			// A per-link value below 0 falls back to the global preferred length. For example, a
			// global length of 50 with end nodes of diagonals 40 and 60 gives 50 + 20 + 30 = 100
			// when sizes are respected.
			pl = _ule.getPreferredLength(aLink);
			linkPreferredLengths[i] = (pl >= 0) ? pl : linkPrefLength;
			if (respectNodeSize) {
		    linkPreferredLengths[i] += _vectHalfNodeDiag[src]
			  	+ _vectHalfNodeDiag[dest];
			}
			if (linkPreferredLengths[i] > maxPrefLength) {
		    maxPrefLength = linkPreferredLengths[i];
			}
	     
		}
		_ule.callLayoutStepPerformedIfNeeded();	
	       
	        // Largest preferred length over links that are not self-loops; 0 when there are none.
	        return maxPrefLength;
	    }

	    private void initLinkIndices() {
		int cptLinks = _topologicalData.getNumberOfLinks();
		
		Object aLink;
		Object aNode;
		for (int i = 0; i < cptLinks; ++i) {
		    aLink = _topologicalData.getLink(i);
		    // Endpoints are mapped to the integer identifiers that _layoutData assigns, and these
		    // identifiers index the position and displacement arrays.
		    aNode = graphModel.getFrom(aLink);
		    linkFromIndices[i] = _layoutData.getIntIdentifier(aNode);
		    aNode = graphModel.getTo(aLink);
		    linkToIndices[i] = _layoutData.getIntIdentifier(aNode);
		}
		_ule.callLayoutStepPerformedIfNeeded();
	    }

	 
	    /*
	     * Stores half the diagonal of each node. 
	     */
	    private void computeHalfNodeDiagonals(float[] diagonal, int nodeCount) {
		float max = -1;
		
		Object aNode;
		float size;
		
		for (int i = 0; i < nodeCount; ++i) {
			aNode = _topologicalData.getNode(i);
		    // Half the diagonal bounds the distance from a node's center to any point of its box.
		    size = 0.5f * LayoutUtil.getDiagonal( aNode, graphModel );
		    if (size > max) {
		    	max = size;
		    }
		    diagonal[ i ] = size;
		}
	    }

	    // can be overridden
	    protected void computeNodeForces( float maxDistance, float weight, float convergenceThreshold, 
	                                      boolean nodeSize, Random r) {
	    	// Visits every ordered pair, so each iteration costs O(n²). Each unordered pair is
	    	// handled from both sides, and both visits add the repulsion with the same sign on
	    	// each node, so the repulsion each node receives is doubled.
	    	int i, j;
	    	float dx, dy;
	
	    	float maxD2 = maxDistance;
	    	float weightThird = weight / 3;
		
	    	float factor, forceX, forceY;
	    	float xForwardDisplacement, yForwardDisplacement;
	
	    	double dyyDxx2, dyy2, norm;
	    	float maxDxx2Dyy2 = convergenceThreshold * 2;
	
	    	int cptNodes = _topologicalData.getNumberOfNodes();
		        
	    	float[] nodePositionsX = _positionData.getVectNodesPositionX();
	    	float[] nodePositionsY = _positionData.getVectNodesPositionY();
	
		for (i = 0; i < cptNodes; ++i) {
			xForwardDisplacement = 0;
			yForwardDisplacement = 0;
		
			for (j = 0; j < cptNodes; ++j) {
			
			    if ( i == j ) {
			    	continue;
			    }
			    dx = (float) (nodePositionsX[ i ] - nodePositionsX[ j ]);
			    dy = (float) (nodePositionsY[ i ] - nodePositionsY[ j ]);
			
			    dyyDxx2 = dx * dx + dy * dy;
			    
			    // Threshold repulsion applies only for a positive weight, and doLayout passes one
			    // only in the final phase.
			    if (weightThird > 0) {
	
					dyy2 = Math.sqrt(dyyDxx2);
					if (dyy2 == 0) {
				    	dyy2 = 0.0001;
					}
		    
					// With node sizes, the threshold for each pair widens by both half diagonals.
					if (nodeSize) {
				    	maxD2 = maxDistance + _vectHalfNodeDiag[ i ] + _vectHalfNodeDiag[ j ]; 
				    	
					}
		    
					// repulsion of nodes closer than the distance threshold
					if (dyy2 < maxD2) {
			
				    // For example, weight 3, threshold 50 and nodes 25 apart along x give factor =
				    // 1 * (50 - 25) / 25 = 1, so forceX is 25 on i and -25 on j. The push fades to
				    // 0 at the threshold.
				    factor = (float) (weightThird * ((maxD2 - dyy2) / dyy2));
				    forceX = factor * dx;
				    forceY = factor * dy;
			
				    _vectNodesDx[i] += forceX;
				    _vectNodesDy[i] += forceY;
			    
				    _vectNodesDx[j] -= forceX;
				    _vectNodesDy[j] -= forceY;
			    
				}
			    
			    }
			    	
			    // Coincident nodes: random jitter in [-threshold, threshold) per component, plus a
			    // third of the tiny offset.
			    if (dyyDxx2 <= 1.0e-20f) {
					// both nodes at (nearly) the same place: random move
					xForwardDisplacement += getRandomValue(maxDxx2Dyy2, r);
					yForwardDisplacement += getRandomValue(maxDxx2Dyy2, r);
	
					xForwardDisplacement += (dx / 3);
					yForwardDisplacement += (dy / 3);
	
			    } else {
	
					// classical norm
					 xForwardDisplacement += dx / dyyDxx2;
					 yForwardDisplacement += dy / dyyDxx2;
			    }
			    
			}
	
			// In the non-random branch the push added to node i has length 2 whatever the
			// distances, because norm is half the sum's length. For example, a sum of (3, 4) gives
			// norm 2.5 and adds (1.2, 1.6).
			norm = xForwardDisplacement * xForwardDisplacement + yForwardDisplacement * yForwardDisplacement;
			// A vanishing sum, such as a node at the center of symmetric neighbors, gets a random
			// nudge instead of a direction.
			if (norm <= 1.0e-20f) {
				if (_vectNodesDx == null) {
					LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6770E");
				}
	
				_vectNodesDx[i] += getRandomValue(maxDxx2Dyy2, r); 
				_vectNodesDy[i] += getRandomValue(maxDxx2Dyy2, r);
			} else {   
				norm = Math.sqrt(norm);
				norm /= 2;
				if (norm > 1.0e-20f) {
					_vectNodesDx[i] += (xForwardDisplacement / norm);
					_vectNodesDy[i] += (yForwardDisplacement / norm);
				}
			}
	
		}
	
		_ule.callLayoutStepPerformedIfNeeded();
	
	    }
	    
	    
	    /**
	     * Caps the larger absolute component at maxLength and scales the other by the same ratio,
	     * keeping the direction; for example, (30, -10) with maxLength 15 becomes (15, -5). The
	     * Euclidean length can still reach maxLength times the square root of 2. Vectors with both
	     * components below 1.0e-20 are left as they are.
	     */
	    private static void limitVectorLength(float[] vect, float maxLength) {
	
			
			float dx = vect[0];
			float dy = vect[1];
		
			float tmp;
	
			if (dx < 0) {
			    tmp = -dx;
			}
			else {
		    	tmp = dx;
			}
		
			float absDx, absDy;
			if (dy < 0) {
		    	absDy = -dy;
			}
			else {
		      	absDy = dy; 
			}
		
			if (tmp > absDy) {
		    	absDx = tmp;
			}
			else {
		       	absDx = absDy; 
			}
		
			if (absDx < 1.0e-20f) {
		    	return;
			}
		
			if (absDx > maxLength) {
		
		    	if (tmp >= absDy) {
		
		   			dy = dy * maxLength / tmp;
		   			if (dx >= 0) {
		       			dx = maxLength;
		   			}
		    		else {
		       			dx = -1.0f * maxLength;
		       		}
		 		}
		    		else {
		    	  		dx = dx * maxLength / absDy;
		       		if (dy >= 0) {
		       		   	dy = maxLength;
		       		}
		       		else {
		       		   	dy= -1.0f * maxLength;
		       		}
		       }
		   
			}
			
			vect[0] = dx;
			vect[1] = dy;
		
	    }

	    /**
	     * Nodes identified as fixed keep their position while preserveFixedNodes is set. Even so,
	     * every node's displacement is halved at the end of the loop, so leftover force decays: 8
	     * becomes 4, 2, 1 over the following iterations if nothing is added.
	     */
	    private void moveNodes( IlvRect lr, boolean keepOnLayoutArea,
	                               float maxAllowedMovePerIteration,
	                               float convergeThreshold, Random r ) {
	
			int cptNodes = _topologicalData.getNumberOfNodes(); 
		
			float newX, newY, xDsx, yDsy;
			xDsx = 0;
			yDsy = 0;
		
			boolean preserveFixedNodes = _ule.isPreserveFixedNodes();
		    boolean collinearForces = isCollinearForces();
		
				
			float convergeTimes2 = 2 * convergeThreshold;
	
			for (int i = 0; i < cptNodes; ++i) {		
		
				if (!(preserveFixedNodes && _positionData.hasBeenIdentifiedAsFixed(i))){
	
				moveVector[ 0 ] = _vectNodesDx[ i ];
				moveVector[ 1 ] = _vectNodesDy[ i ];
				
				// When all displacements lie on one line, random jitter in [-threshold, threshold)
				// per component lets nodes leave that line.
				if (collinearForces) {
					moveVector[ 0 ] += getRandomValue(convergeTimes2, r);
					moveVector[ 1 ] += getRandomValue(convergeTimes2, r);
				}
			    limitVectorLength(moveVector, maxAllowedMovePerIteration);
			    xDsx = moveVector[0];
			    yDsy = moveVector[1];
			
	
		    newX = _positionData.getXofNode(i) + xDsx;
		    newY = _positionData.getYofNode(i) + yDsy;
			    
			    // Clamping reads lr, which doLayout sets only when fitting is forced, the same
			    // flag passed in here. The move recorded is the distance actually moved after
			    // clamping.
			    if (keepOnLayoutArea) {
				
			    	if (newX < lr.x)
					    newX = lr.x;
			    	else if (newX > (lr.x + lr.width)) 
						newX = lr.x + lr.width;

			    	if (newY < lr.y)
					    newY = lr.y;
			    	else if (newY > (lr.y + lr.height))
						newY = lr.y + lr.height;

			    	_positionData.recordMove(newX - _positionData.getXofNode(i), newY - _positionData.getYofNode(i));
			    }
			    
			    else {
			    	_positionData.recordMove(xDsx, yDsy);
			    	
			    }
				
				_positionData.setNodePosition(i, newX, newY);
				}
			    
			    _vectNodesDx[i] /= 2.0f;
			    _vectNodesDy[i] /= 2.0f;
		    
		         }
			
			_ule.callLayoutStepPerformedIfNeeded();

	    }
	
	    /**
	     * True when every node's displacement has the same absolute x/y ratio as node 0, or when
	     * all x components, or all y components, are zero. For example, (2, 1), (-4, -2) and (6,
	     * 3) all have ratio 2. Two or fewer nodes never count, and the 1.0e-20 tolerance makes the
	     * ratio test effectively exact.
	     */
	    private boolean isCollinearForces() {
	    	int nodeCount = _topologicalData.getNumberOfNodes();
			double coefficient = 0;
		
	    	if (nodeCount <= 2) {
	    		return false;
	    	}
		
			boolean proportionnal1 = false;
			boolean proportionnal2 = false;
			
			float dx, dy;
			double coefficient_x_y;
			for (int i = 0; i < nodeCount; ++i) {
	    			
					dx = _vectNodesDx[ i ];
					dy = _vectNodesDy[ i ];
					
					if (i == 0) {
					
						if (Math.abs(dx) < 1.0e-20f) {
							proportionnal1 = true;
						}
						else if (Math.abs(dy) < 1.0e-20f) {
							proportionnal2 = true;
						}
						else {
							coefficient = Math.abs(dx / dy);
						}
					}
					else {
						
						if (proportionnal1) {
						if (Math.abs(dx) < 1.0e-20f) {
							continue;
						}
						else {
							return false;
						}		
					    }
					    else if (proportionnal2) {
						if (Math.abs(dy) < 1.0e-20f) {
							continue;
						}
						else {
							return false;
						}		
					    }
					    else {
						coefficient_x_y = Math.abs(dx / dy);
						if (Math.abs(coefficient - coefficient_x_y) < 1.0e-20f) {
							continue;
						}
						else {
							return false;
						}
						
					    }
					}
				}
			
		    return true;
	
	    }

	
	 /**
	  * Uniform in [-m/2, m/2) for m = maxDxx2Dyy2. Callers pass twice the convergence threshold,
	  * which gives [-threshold, threshold). Draws near zero are retried, so the result is never 0.
	  */
	 protected float getRandomValue(float maxDxx2Dyy2, Random r) {

	    float value = r.nextFloat() * maxDxx2Dyy2 - maxDxx2Dyy2 / 2;
		// a (nearly) zero value is not allowed: draw again
		if (Math.abs(value) < 1.0e-20F) { 
		    return getRandomValue(maxDxx2Dyy2, r);
		  }
	    
	    return value;
	}
	    
	private boolean shouldContinueIterating(int iterationIndex, int allowedNumberOfIterations, long allowedTime) { 	
		return iterationIndex < allowedNumberOfIterations && !isTimeExpired(allowedTime) && !_ule.isStoppedImmediately();
	}
	
	private boolean isTimeExpired(long allowedTime) {
	   // Measured from startTime, which is set at the start of the current runIterations call.
	   return System.currentTimeMillis() - startTime > allowedTime;
	}


	private IlvTreeLayout treeLayout;
	/**
	 * Creates the tree layout on first use and reattaches it only when the model changed. It then
	 * pre-places the nodes as a tree rooted at the highest-degree node, under the time left to the
	 * whole layout.
	 */
	final void performTreeLayout(IlvGraphModel model, long allowedTime) throws IlvGraphLayoutException {

		
		if (treeLayout == null) {
			createTreeLayout();
		} 
		if (treeLayout.getGraphModel() != model) {
			// Internal graph model checking is switched off only for the attach call, and the
			// previous setting is restored afterwards.
			boolean old = model.isInternalGraphModelChecking();
    		model.setInternalGraphModelChecking(false);
			treeLayout.attach(model);
    		model.setInternalGraphModelChecking(old);
  		}
		treeLayout.setAllowedTime(allowedTime);
	   
	   float pl = _ule.getPreferredLinksLength();
    	  // The parent-child offset equals the preferred link length, so the pre-placed tree links
    	  // start close to the length the forces aim for.
    	  treeLayout.setParentChildOffset(pl);

    	  // choose root
		Object root = findRootNode(model);
    	  
    	  // use this root for our tree layout
		treeLayout.setRoot(root);
		treeLayout.setPreserveFixedNodes(_ule.isPreserveFixedNodes());
		try {
			treeLayout.performLayout(true, false);
		} finally {
			// In finally, so this call runs even if performLayout throws.
			treeLayout.setRootPreference(root, -1);
		}
    	 
   	 
	}

	private void createTreeLayout() {
		final IlvUniformLengthEdgesLayout ule = _ule;
		// isFixed delegates to the uniform layout, so the pre-layout treats the same nodes as
		// fixed.
		treeLayout = new IlvTreeLayout(){
			@Override
			public boolean isFixed(Object node) {
				return ule.isFixed(node);
			}
	    };
		treeLayout.setGlobalLinkStyle(0);

		treeLayout.setLayoutMode(3);
    	        treeLayout.setIncrementalMode(false);

    	        treeLayout.setFirstCircleEvenlySpacing(false);
	}

	// the node with the highest degree
	Object findRootNode(IlvGraphModel model) {
		Object node, rootCandidate = null;
		int maxNodeDeg = -1;
		// Strict > keeps the first node met among equal degrees; an empty model yields null.
		for (Enumeration nodes = model.getNodes(); nodes.hasMoreElements(); ) {
			node = nodes.nextElement();
			int deg = model.getNodeDegree( node );
			if (deg > maxNodeDeg) {
				rootCandidate = node;
				maxNodeDeg = deg;
			}
		}
		return rootCandidate;
	}

	private IlvHierarchicalLayout hierarchicalLayout;
	/**
	 * Same lazy creation and attach steps as performTreeLayout, without choosing a root.
	 */
	final void performHierarchicalLayout(IlvGraphModel model, long allowedTime) throws IlvGraphLayoutException {
		
		if (hierarchicalLayout == null) {
			createHierarchicalLayout();
		} 
		if (hierarchicalLayout.getGraphModel() != model) {
			boolean old = model.isInternalGraphModelChecking();
    		model.setInternalGraphModelChecking(false);
			 hierarchicalLayout.attach(model);
    		model.setInternalGraphModelChecking(old);

  		}
		
		hierarchicalLayout.setAllowedTime(allowedTime);
         hierarchicalLayout.setPreserveFixedNodes(_ule.isPreserveFixedNodes());

   		hierarchicalLayout.performLayout(true, false);
    	 
	}

	private void createHierarchicalLayout() {
		final IlvUniformLengthEdgesLayout ule = _ule;
		// isFixed delegates to the uniform layout, so the hierarchical pre-layout treats the same
		// nodes as fixed.
		hierarchicalLayout = new IlvHierarchicalLayout(){
			@Override
			public boolean isFixed(Object node) {
				return ule.isFixed(node);
			}
	    };
    	        
		hierarchicalLayout.setGlobalLinkStyle(0);

		// Fixed spacing of 30 between links, 40 between nodes and links and 80 between nodes, the
		// same horizontally and vertically.
		hierarchicalLayout.setHorizontalLinkOffset(30f);
		hierarchicalLayout.setHorizontalNodeLinkOffset(40f);
		hierarchicalLayout.setHorizontalNodeOffset(80f);
		hierarchicalLayout.setVerticalLinkOffset(30f);
		hierarchicalLayout.setVerticalNodeLinkOffset(40f);
		hierarchicalLayout.setVerticalNodeOffset(80f);

	}

	/**
	 * Created on the first FMM-mode run and reused after that; detach releases it as well.
	 */
	private IlvFMMAlgorithm fmmAlgorithm;
 
}
