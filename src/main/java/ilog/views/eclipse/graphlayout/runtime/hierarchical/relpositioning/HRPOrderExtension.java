/*
 * Holds a node's ordering state: registered children grouped by kind, and how many registrations
 * complete the node.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import java.util.Vector;

/**
 * Ordering extension
 */
final class HRPOrderExtension {
	Vector kindOneNodes;
	Vector kindThreeNodes;
	Vector kindTwoNodes;
	/**
	 * Once this many children are registered, the node registers itself on its parent.
	 */
	int expectedCount;

	/**
	 * Constructor
	 */
	HRPOrderExtension() {
		kindOneNodes = new Vector(2, 2);
		kindThreeNodes = new Vector(2, 2);
		kindTwoNodes = new Vector(2, 2);

		expectedCount = 0;
	}
}
