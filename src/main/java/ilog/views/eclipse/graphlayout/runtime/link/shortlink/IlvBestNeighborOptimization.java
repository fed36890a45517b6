package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;

import java.util.ArrayList;

/** Combinatorial optimization of a separate value of each variable. */

abstract class IlvBestNeighborOptimization
extends IlvCombinatorialOptimization {

  private int maxIterations;
  private long startTime;
  private long timeLimit;
  private boolean stopped;

  public IlvBestNeighborOptimization (ArrayList variables,
                                      int maxIterations,
                                      long timeLimit) {
    super (variables);
    this.maxIterations = maxIterations;
    this.timeLimit = timeLimit;
  }
  // interrupt the optimization process immediately
  public final void stopImmediately() {
    stopped = true;
  }
  // return true if the optimization process was stopped
  public final boolean isStoppedBeforeCompletion() {
    return stopped;
  }
  public final void optimize() throws IlvInappropriateLinkException {
    int n = _variables.size();
    // An empty list returns before the clock starts, so stopped keeps its previous value.
    if (n < 1)
      return;
    int iterationCount = 0;
    int[] previousVariants = new int[n];
    startTime = System.currentTimeMillis();
    stopped = false;
    // A pass ends the loop on any of these: stopImmediately was called, the time limit ran out,
    // maxIterations was reached, no variable changed, or there is only one variable.
    while (mayContinue (iterationCount)) {
      ++iterationCount;
      boolean atLeastOneVariableOptimized = false;
      for (int i = 0; i < n; i++) {
        Object variable = _variables.get (i);
        int count = getVariantsCount (variable);
        if (count < 1)
          continue;
        // Variants 0..count-1 are each tried once, in order. An optimal cost (<= 0) ends the
        // search early.
        int bestVariant = 0;
        int initialVariant = previousVariants[i];
        float bestCost = Float.MAX_VALUE;
        int lastVariant = -1;
        int k = bestVariant; // offset
        int j = 0;
        // Search a variant with minimum cost
        while (true) {
          applyVariant (variable, i, k);
          float cost = getCost (variable);
          lastVariant = k;
          j++;
          // Negative costs are never candidates. Because bestCost starts at Float.MAX_VALUE, the
          // first non-negative cost always wins with the default comparator.
          if (cost >= 0 &&
              isBetterVariant (variable, k, cost, bestVariant, bestCost)) {
            bestVariant = k;
            bestCost = cost;
            if (isOptimalCost (bestCost)) {
              break;
            }
          }
          if (j >= count)
            break;
          k++;
          if (k >= count)
            k = 0;
        }
        // Restore the best variant, unless it is the last tried one
        if (bestVariant != lastVariant)
          applyVariant (variable, i, bestVariant);
        // Was an improvement made ?
        if (bestVariant != initialVariant) {
          // "Improved" means the best variant differs from the one chosen in the previous pass
          // (variant 0 before the first pass).
          atLeastOneVariableOptimized = true;
        }
        previousVariants[i] = bestVariant;
        variantStepPerformed();
      }
      if (!atLeastOneVariableOptimized)
        break;
      // A single variable is optimized in exactly one pass.
      if (n == 1)
        break;
    }
  }

  // return true if new iteration may be started
  protected final boolean mayContinue (int iterationCount) {
    if (stopped)
      return false;
    // Running past the time limit sets stopped, so isStoppedBeforeCompletion reports true.
    // Reaching maxIterations does not set it.
    boolean inTime = (System.currentTimeMillis() - startTime) <= timeLimit;
    if (!inTime)
      stopped = true;
    return inTime && iterationCount < maxIterations;
  }

  // callback which is invoked after the variant of a single variable has been optimized
  protected void variantStepPerformed() {}
}
