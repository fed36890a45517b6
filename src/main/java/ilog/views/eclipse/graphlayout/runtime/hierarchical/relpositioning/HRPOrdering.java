package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Node ordering
 * Can only be used in conjunction with HRPNode and HRPGraph
 */
public final class HRPOrdering {
	/**
	 * The graph attached to the optimization
	 */
	HRPGraph g;

	/**
	 * None
	 */
	private static final int MODE_NONE = 0;

	/**
	 * First
	 */
	private static final int MODE_FIRST = 1;

	/**
	 * Third
	 */
	private static final int MODE_THIRD = 3;

	/**
	 * Second
	 */
	private static final int MODE_SECOND = 2;

	/**
	 * Constructor
	 */
	public HRPOrdering(HRPGraph graph) {
		init(graph);
	}

	/**
	 * Initialize the solve
	 * @param graph the graph
	 */
	public void init(HRPGraph graph) {
		g = graph;
	}

	/**
	 * The run method
	 */
	public void run(float dist,
			Vector firstLevel,
			Vector secondLevel)
	{
		// Quit if nothing to do
		if (firstLevel.size() == 0 || secondLevel.size() == 0) {
			return;
		}

		// Set the kind of the nodes along the way
		setKinds(firstLevel.elements(), MODE_FIRST);
		// Second-level nodes carry kind 3. Ancestors that already hold kind 1 turn to kind 2.
		setKinds(secondLevel.elements(), MODE_THIRD);

		// Register all the nodes on the respective parent node
		registerInParentOrder(firstLevel.elements());
		// Registration runs only after both levels have their kinds, because children are filed by
		// kind and compared with the expectedCount built by setKinds.
		registerInParentOrder(secondLevel.elements());

		// Solve all the nodes
		solveNodes(firstLevel.elements(), dist);
		solveNodes(secondLevel.elements(), dist);
	}

	/**
	 * Set the kind of all these nodes
	 */
	private void setKinds(Enumeration e, int kind) {
		while (e.hasMoreElements()) {
			((HRPNode) e.nextElement()).setKindAndPropagate(kind, false);
		}
	}

	/**
	 * Register each node on its parent
	 */
	private void registerInParentOrder(Enumeration e) {
		while (e.hasMoreElements()) {
			HRPNode node = (HRPNode) e.nextElement();
			// Every level node must have a parent.
			node.getParent().addOrderedNode(node);
		}
	}

	/**
	 * Solve all the nodes upwards if necessary
	 */
	private void solveNodes(Enumeration e, float dist) {
		while (e.hasMoreElements()) {
			solveChain(dist, (HRPNode) e.nextElement());
		}
	}

	/**
	 * Private method for solving a node chain
	 */
	private void solveChain(float dist, HRPNode node) {
		Vector kindOneNodes;
		Vector kindThreeNodes;
		Vector kindTwoNodes;

		while (node != null) {
			// Quit if nothing to do
			if (node.getKind() == 0) {
				// A node already cleared to kind 0 ends the walk, so ancestors shared by several
				// level nodes are solved once.
				return;
			}

			//
			// Preparation
			int count = node.getOrderCount();

			// Nothing is to be done for that node
			if (count == 0) {
				node.clearOrderExtension();
				node = node.getParent();
				continue;
			}

			// Get the registered nodes
			kindOneNodes = node.getKindOneNodes();
			kindThreeNodes = node.getKindThreeNodes();
			kindTwoNodes = node.getKindTwoNodes();

			//
			// Pick the first registered node
			HRPNode first = null;
			// Preference is kind one, then kind three, then kind two. count > 0 guarantees that at
			// least one list is non-empty.
			if (kindOneNodes.size() > 0) {
				first = (HRPNode) kindOneNodes.firstElement();
			}
			else if (kindThreeNodes.size() > 0) {
				first = (HRPNode) kindThreeNodes.firstElement();
			}
			else {
				first = (HRPNode) kindTwoNodes.firstElement();
			}

			if (first.hasNeighbors()) {
				resolveConflict(dist, first);
			}
			else if (kindTwoNodes.size() > 0) {
				// Groups are paired one with two, then two with three. One and three are paired
				// directly only when no kind-two group exists.
				g.addEdge(dist, kindOneNodes, kindTwoNodes);
				g.addEdge(dist, kindTwoNodes, kindThreeNodes);
			}
			else {
				g.addEdge(dist, kindOneNodes, kindThreeNodes);
			}
			// Clearing sets kind 0, which stops later chains at this node.
			node.clearOrderExtension();
			node = node.getParent();
		}
	}

	/**
	 * Resolve a conflict
	 */
	private void resolveConflict(float dist, HRPNode first) {
		// Quit if this node is already attached
		if (first.isAttached()) {
			return;
		}

		int pos;
		int lastRank0, firstRank0;
		int lastRank1, firstRank1;
		int lastRank2, firstRank2;
		HRPNodeIterator i;

		// Find the terminal
		HRPNode last = first.findEnd();

		// Read the first and last positions of each kind
		pos = 0;
		lastRank0 = -1;
		firstRank0 = Integer.MAX_VALUE;
		lastRank1 = -1;
		firstRank1 = Integer.MAX_VALUE;
		lastRank2 = -1;
		firstRank2 = Integer.MAX_VALUE;

		// last is a chain end, so positions run from 0 to n-1 over the whole chain. Rank index 0
		// tracks kind 1, index 1 tracks kind 3, and index 2 tracks kind 2.
		i = last.getNodeIterator();
		while (i.hasNext()) {
			switch (i.next().getKind()) {
			case MODE_FIRST:
				lastRank0 = pos;
				break;

			case MODE_SECOND:
				lastRank2 = pos;
				break;

			case MODE_THIRD:
				lastRank1 = pos;
				break;
			}
			pos++;
		}

		// After the forward pass, pos is one past the end. The backward pass keeps overwriting
		// firstRank, so it ends with the smallest position.
		pos--;
		while (i.hasPrev()) {
			switch (i.prev().getKind()) {
			case MODE_FIRST:
				firstRank0 = pos;
				break;

			case MODE_SECOND:
				firstRank2 = pos;
				break;

			case MODE_THIRD:
				firstRank1 = pos;
				break;
			}
			pos--;
		}

		// Test if there is a conflict
		int conflictCount = (lastRank0 > -1 ? 1 : 0) + (lastRank1 > -1 ? 1 : 0) + (lastRank2 > -1 ? 1 : 0);

		// Counts how many kinds are present. An absent kind keeps -1 and MAX_VALUE, so it never
		// blocks the order tests. Example: kinds 1,1,2,3 give lastRank0 1, firstRank2 2, lastRank2
		// 2 and firstRank1 3, so the end is attached on the right.
		if (conflictCount >= 2) {
			// Attach the end node on the right
			if (lastRank0 < firstRank2 && lastRank0 < firstRank1 && lastRank2 < firstRank1) {
				// The end's only neighbor is the one opposite its null slot.
				last.attachRight(last.getOtherNeighbor(null));
			}
			// Attach the end node on the left
			else {
				// This is the mirror order: all kind 3, then kind 2, then kind 1. Any mixed order
				// leaves the chain unattached.
				if (lastRank1 < firstRank2 && lastRank1 < firstRank0 && lastRank2 < firstRank0) {
					last.attachLeft(last.getOtherNeighbor(null));
				}
			}
		}
	}
}
