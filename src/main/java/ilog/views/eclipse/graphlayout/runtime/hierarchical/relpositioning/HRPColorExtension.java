/*
 * Holds five integer values and two HRPNode references, initially zero and null.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

final class HRPColorExtension {
	int color = 0;
	int weight = 0;
	int count = 0;
	int index = 0;
	int state = 0;
	HRPNode firstNode = null;
	HRPNode secondNode = null;
}
