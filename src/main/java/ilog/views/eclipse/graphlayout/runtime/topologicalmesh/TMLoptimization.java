package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

import java.io.Serializable;

/* Optimizing : 
 * For each couple of cycles (ci, ck) given by TMLcouples, ci and ck are merged
 * and the merged cycle is evaluated in place of ci and of ck. A move that lowers
 * the cost is taken as a candidate, and the best result found is memorized.
 * The optimization stops when a cost of 0 is reached, or when the allowed
 * number of iterations or the allowed time is exceeded.
 */

final class TMLoptimization implements Serializable {

	private IlvTopologicalMeshLayout layout = null;


	// evaluation computations flags
	private final static int RESULT_IMPROVED = 1; // for each couple
	private final static int RESULT_UNCHANGED = 2; // (cycle1 , cycle2)
	private final static int RESULT_STOP = 3;

	private TMLcyclesForTabu currentCycles = null;
	private TMLcouples		 couples = null; 
	private TMLcyclesForTabu bestCycles;
	private TMLcyclesForTabu resultCycles;
	
	private TMLcostData costData;

	// number of iterations
	private int iterations;

	private IlvTopologicalMeshLayoutReport report;

	TMLoptimization(IlvTopologicalMeshLayout layout) {
		this.layout = layout;
	}

	/**
	 * Always leaves the layout with cycles sorted shortest first, whether or not the search ran,
	 * and reports the final costs.
	 */
	final void optimize() {
		this.report = layout.getMeshLayoutReport();
		this.iterations = 0;
		bestCycles = null;

		// get only the region of computing
		TopologicalData topologicalData = layout.getTopologicalData();
		int nodeCount = topologicalData.getNumberOfNodes();
		int cost = layout.getCyclesData().getCycleCount();

		currentCycles = 
			new TMLcyclesForTabu(
					layout.getGraphLayoutData(), 
					layout.getCyclesData().getCycles(), // cycles
					layout.getTopologicalData());

		// The search runs only with a cost above 2, more than 4 nodes and a nonzero getCycles().
		// Otherwise the current cycles are used unchanged.
		if ((cost > 2) && (nodeCount > 4) && (currentCycles.getCycles() != 0)) {
			// ok now do optimize cycles with tabuSearch
			bestCycles = runTabuSearch();
			resultCycles = (TMLcyclesForTabu) bestCycles.copy();
		} else
			// do not optimize
			resultCycles = (TMLcyclesForTabu) currentCycles.copy();

		// sort the cycles : shortest cycle first for the merge
		resultCycles.sortCyclesByLength();

		layout.setCyclesForTabu(resultCycles);
		reportInitial(resultCycles, iterations);
	}

	// at least 600, otherwise 1.2 times the initial cost
	private final int computeMaxAllowedCost(int initialCost) {
		// Examples: 400 gives 600, 1000 gives 1200.
		if (initialCost < 500)
			return 600;
		return (int) (initialCost * 1.2);
	}

	// returns the best cycles found, or the current cycles if none was better
	private final TMLcyclesForTabu runTabuSearch() {
		iterations = 1;
		int maxAllowedCost = computeMaxAllowedCost(currentCycles.getCycles());
		couples = new TMLcouples(currentCycles, layout);
		report.setInitialCost(currentCycles.getCycles());		
		// while there is things to do
		while (shouldContinue(iterations, currentCycles.getBestCost())) {
			
			try {
				// the couples with best intersection, only computed for new cycles
				couples.computeForNewCycles(currentCycles);

				// A zero-cost move has already been written into currentCycles by evaluateCycle,
				// so those cycles are returned at once.
				if (hasFinalCouple() == RESULT_STOP)
					 return currentCycles; 

				// Throwing here ends the search through the catch below, which returns the best
				// cycles found so far.
				if (currentCycles.getCycles() > maxAllowedCost)
					throw new RuntimeException("Topological Mesh Layout: "
									+ "cost bigger than maxAllowedCost");

				// commit also not optimal improving moves
				currentCycles.applyCandidate();

				if (currentCycles.getCandidateCost() < currentCycles
						.getBestCost()) {
					currentCycles.commitBestCost();
					bestCycles = (TMLcyclesForTabu) currentCycles.copy();
				}

				reportIteration(currentCycles, iterations);
				iterations++;

				// Clears the candidate cost so that the next round of evaluations compares moves
				// against a fresh value.
				currentCycles.resetCandidateCost();
			}
			catch (Exception e){
				 if ( bestCycles != null )
					 return bestCycles;
				 return currentCycles;
			}
		}

		// if we stopped, return the best result
		if (bestCycles != null)
			return bestCycles;
		return currentCycles;
	}

	private final void reportIteration(TMLcyclesForTabu cycles,
			int iterations) {
		report.setNumberOfOptimizationIterations(iterations);
		report.setCurrentCost(cycles.getCycles());
		report.setCurrentBestCost(cycles.getBestCost());
		layout.callLayoutStepPerformedIfNeeded();
	}

	private final void reportInitial(TMLcyclesForTabu cycles, int iterations) {
		report.setNumberOfOptimizationIterations(iterations);
		report.setFinalCost(cycles.getBestCost());
		report.setCurrentCost(cycles.getCycles());
		report.setCurrentBestCost(cycles.getBestCost());
		layout.callLayoutStepPerformedIfNeeded();
	}

	// compute evaluation of all the couples
	private final int hasFinalCouple() {
		// Returns RESULT_STOP as soon as one couple reaches cost 0, otherwise 0. The caller only
		// tests for RESULT_STOP.
		int couplesWithoutBestPartners = 0;
		costData = currentCycles.getCostData();
		for (int i = 0; i < couples.getPartnersLength(); i++) {
			int result = evaluateCouple(i, couples.getPartner(i));
			if (result == RESULT_STOP)
				return RESULT_STOP;
		}
		return 0;
	}

	// evaluate the i-cycle and k-cycle
	private final int evaluateCouple(int i, int k) {
		// A partner of -3 is skipped and counts as unchanged.
		if (k == -3)
			return RESULT_UNCHANGED;

		// flag to memorize uniquely the result of each evaluation
		int evaluation1 = RESULT_UNCHANGED;
		int evaluation2 = RESULT_UNCHANGED;

		// merge cycleI and cycleK
		ListOfIntegers memorizedCycle = TMLcycles.mergeCycles(i, k, 
				couples.getIntersections(), currentCycles);

		if (memorizedCycle == null)
			return RESULT_UNCHANGED;
		// Merged results with 2 or fewer entries are not evaluated.
		if (memorizedCycle.length() <= 2) // the memorized cycle can
			return RESULT_UNCHANGED; // only be a ring

		// compute the evaluation of the two cycles together
		try {
			evaluation1 = evaluateCycle(i, memorizedCycle);
			if (evaluation1 == RESULT_STOP)
				return RESULT_STOP;
			// The same merged cycle is tried again in place of cycle k.
			evaluation2 = evaluateCycle(k, memorizedCycle);
			if (evaluation2 == RESULT_STOP)
				return RESULT_STOP;
		} catch (Exception e) {
			return RESULT_UNCHANGED;
		}

		if ((evaluation1 == RESULT_IMPROVED)
				|| (evaluation2 == RESULT_IMPROVED))
			return RESULT_IMPROVED;
		
		return RESULT_UNCHANGED;
	}

	// evaluate the new cycle instead of cyclei
	// if the value is 0 then we cannot optimize anything
	private final int evaluateCycle(int i, ListOfIntegers c) {
		try {
			int newCost = costData.evaluateMove(i, c);
			// A negative cost is treated as no move.
			if (newCost < 0)
				return RESULT_UNCHANGED;
			if (newCost == 0) { // we cannot optimize anything
				currentCycles.setCycle(c, i);
				currentCycles.setBestCost(newCost);
				return RESULT_STOP;
			}
			// Only a cost strictly below the current candidate is kept, so on a tie the earlier
			// move stays.
			if (newCost >= currentCycles.getCandidateCost())
				return RESULT_UNCHANGED;
			currentCycles.considerCandidate(c, i, newCost);
			return RESULT_IMPROVED;
		} catch (Exception e) {
			return RESULT_UNCHANGED;
		}

	}

	// criteria to stop, weight by priority
	private final boolean shouldContinue(int iterations, int minNumberOfCouples) {
		// number of iterations
		if (iterations >= layout.getAllowedNumberOfOptimizationIterations()) {
			return false;
		}
		// Receives the best cost, so a best cost of 0 or less stops the search.
		if (minNumberOfCouples <= 0)
			return false;

		// time
		if (timeExceeded()) {
			return false;
		}
		if (layout.mustStop())
			return false;

		return true;
	}

	private final boolean timeExceeded() {
		// Elapsed milliseconds since the optimization start time recorded in the report.
		return ((System.currentTimeMillis() - report
				.getOptimizationStartTime()) > layout.getAllowedOptimizationTime());
	}

}
