/*
 * Per-node solve state: barycenter sums, accumulated child count and a linked node queue.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

/**
 * solve extension
 */
final class HRPSolveExtension {
	int count = 0;
	float sumX = 0;
	float sumY = 0;
	HRPNode nextInQueue = null;
	HRPNode queueHead = null;
	HRPNode queueTail = null;
}
