package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.ArrayList;

/** Combinatorial optimization problem */

abstract class IlvCombinatorialOptimization {
  // We desire to put in correspondence with each variable a variant of the combinatorial object.
  // A cost function will be optimized.
  //
  // The list of variables
  protected ArrayList _variables;

  // variants[n] is the current variant specialized for the variable _variables.get[n]
  protected int[] _variants;

  public IlvCombinatorialOptimization (ArrayList variables) {
    // A null list is rejected through a logged IllegalArgumentException.
    if (variables == null)
      LogResUtil.logAndThrowIllegalArgExc (IlvShortLinkLayout.class,
                                           "graphlayout.expert.message.6600E");
    _variables = variables;
    // The array is sized once, here. Variables added to the list later have no slot, and
    // setVariant or getVariant with their index would throw.
    _variants = new int [_variables.size()];
  }
  // perform optimization
  public abstract void optimize() throws IlvInappropriateLinkException;
  // Specialize the combinatorial object with a given variant of the cost function
  protected final void setVariant (int index, int variantIdentifier) {
    _variants[index] = variantIdentifier;
  }
  // Perform the actual specialization
  protected abstract boolean applyVariant (Object variable, int index, int variant);
  // Get actual variant of the cost function
  protected final int getVariant (int index) {
    return _variants[index];
  }
  // Return number of variants which should be considered for this variable
  protected abstract int getVariantsCount (Object variable);
  // return cost of recently applied specialized mapping of this variable
  protected abstract float getCost (Object variable) throws IlvInappropriateLinkException;
  // return true if variant identified by id is better than the best variant identified by bestVariantID.
  // The relative cost of prospective and best variants are passed as well for the implementations
  // which consider combination of generic and own criteria. Default comparator compares just costs
  protected boolean isBetterVariant (Object variable, int variant, float cost, int bestVariant, float bestCost) {
    // The comparison is strict, so a tie keeps the variant found earlier.
    return cost < bestCost;
  }
  // Return true iff the cost value is considered as the global optimum. If so,
  // iteration through the variants is interrupted to accelerate optimization
  protected final boolean isOptimalCost (float cost) {
    // With the non-negative costs passed by IlvBestNeighborOptimization, only a cost of exactly 0
    // stops the search early.
    return cost <= 0;
  }
}
