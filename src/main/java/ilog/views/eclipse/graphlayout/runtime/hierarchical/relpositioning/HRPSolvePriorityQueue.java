/*
 * Orders nodes by barycenter, sumX divided by sumY, so sums 6 and 3 give 2, and a zero sumY gives
 * 0.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvPriorityQueue;

/**
 * Priority queue based on barycenter value
 */
class HRPSolvePriorityQueue extends IlvPriorityQueue {
	@Override
	public float getValue(Object entity) {
		return ((HRPNode) entity).getBarycenterValue();
	}
}
