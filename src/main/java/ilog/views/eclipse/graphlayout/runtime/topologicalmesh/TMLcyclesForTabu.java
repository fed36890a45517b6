package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvGraphLayoutData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;
import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

/**
 * Specialized TML cycles for the Tabu algorithm.
 */
final class TMLcyclesForTabu extends TMLcycles {
  private TMLcostData costData = null;
  private TopologicalData topologicalData = null;
  private int candidateCost = Integer.MAX_VALUE;            // the best cost in a neighborhood
  private int bestCost = Integer.MAX_VALUE;            // the best cost over history
  private int lastAppliedCost = Integer.MAX_VALUE;            // the last cost
  private int candidateIndex;
  private ListOfIntegers candidateCycle;
  private int contourIndex = 0;

  /**
   * Constructor.
   */
  TMLcyclesForTabu(IlvGraphLayoutData graphInfo, TMLcycles bfsCycles, TopologicalData topologicalData) {
    // Shares bfsCycles' list, so the cost data built from bfsCycles reads the same cycles that
    // setCycle changes here.
    super(graphInfo,bfsCycles);
    this.topologicalData =  topologicalData;
    this.costData = new TMLcostData(bfsCycles, this.topologicalData);
  }

  @Override
  final TMLcycles copy() {
    // super.copy() gives separate node lists, so the copy gets its own cost data. Only the three
    // cost fields are carried over.
    TMLcyclesForTabu result = new TMLcyclesForTabu(this._layoutData, super.copy(),
                                                   this.topologicalData);
    result.candidateCost = candidateCost;
    result.lastAppliedCost = lastAppliedCost;
    result.bestCost = bestCost;
    return result;
  }

  /**
   * Gets the current cost of the cycles.
   */
  final int getCycles() {return this.costData.getCost();}

  /**
   * Gets the cost data of the current cycles.
   */
  final TMLcostData getCostData() {return this.costData;}

  // methods used for tabu search

  /**
   * Gets the current cost of Tabu Search.
   */
  final int getCandidateCost() {return this.candidateCost;}

  /**
   * Gets the best found cost for Tabu Search.
   */
  final int getBestCost() {return this.bestCost;}

  /**
   * Sets the best found cost for Tabu Search.
   */
  final void setBestCost(int n) {this.bestCost = n;}

  /**
   * Memorizes the given cycle and updates the candidate cost.
   */
  final void considerCandidate(ListOfIntegers replacement, int contourIndex, int newCost) {
    // Strict comparison: among candidates of equal cost, the first one evaluated is kept.
    if (newCost < candidateCost) {
      candidateCost = newCost;
      this.candidateIndex = contourIndex;
      this.candidateCycle = replacement.duplicate();
    }
  }

  // sets as current cycle the best found in the last run

  final void applyCandidate() {
    // Must run before setCycle, since applyReplacement removes the links of the cycle still stored
    // at candidateIndex. Requires a considerCandidate call beforehand.
    costData.applyReplacement(this.candidateIndex, this.candidateCycle);
    this.setCycle(this.candidateCycle, this.candidateIndex);
    this.lastAppliedCost = this.candidateCost;
  }

  /**
   * MAX_VALUE makes the next evaluated cost accepted as the candidate.
   */
  final void resetCandidateCost() {this.candidateCost = Integer.MAX_VALUE;}

  final void commitBestCost() {this.bestCost = this.candidateCost;}

  final void setContourIndex(int n) {
    if (n >= 0 && n < this.getCycleCount()) {
      this.contourIndex = n;
    } else {
      throw new RuntimeException("You cannot specify a contour index greater than the number of possible contours minus one");
    }
  }

  final int getContourIndex() {return this.contourIndex;}

  final ListOfIntegers getCurrentCycle() {return this.getCycle(this.contourIndex);}

  /**
   * Reorders the list shared with the cost data; link counts are unchanged, but stored indices
   * such as contourIndex then point at other cycles.
   */
  final void sortCyclesByLength() {new SortCyclesByLength(this).sort(this.getCycleCount());}

  /**
   * Cycle sort in order of decreasing length.
   */
  private class SortCyclesByLength extends QuickSort {

    private TMLcyclesForTabu owner;

    SortCyclesByLength(TMLcyclesForTabu a) {super(); owner = a;}

    /**
     * Longer cycles sort first. With lengths 3 at i and 5 at j, compare returns 2.
     */
    @Override
    protected int compare(int i, int j) {return owner.getCycleLength(j) - owner.getCycleLength(i);}

    @Override
    protected void swap(int i, int j) {
      ListOfIntegers dummy = owner.getCycle(i);
      owner.setCycle(owner.getCycle(j),i);
      owner.setCycle(dummy, j);
    }
  } // end of class SortCyclesByLength
}
