package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.internalutil.KeyDataListOfIntegers;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

import java.io.Serializable;

/**
 * Holds one intersection list per pair of cycles and one counter per cycle. Both are sized from
 * the cycle count given at construction, and that count never changes afterwards.
 */
final class TMLintersectionTable implements Serializable {

	// the intersections between cycles, kept in a keyData sized as a
	// triangular matrix: (cycleCount + 1) * cycleCount / 2
	private KeyDataListOfIntegers intersections;

	private int[] counters = null;

	// the number of cycles
	private int cycleCount;

	// the number of nodes
	private int nodeCount;

	private IlvTopologicalMeshLayout layout;

	private TopologicalData topologicalData;

	// counter must not be 0
	TMLintersectionTable(int counter, IlvTopologicalMeshLayout layout) {
		if (counter == 0)
			throw new RuntimeException(
					"intersection table cannot be constructed if no cycle");
		this.layout = layout;
		this.topologicalData = layout.getGraphLayoutData().getTopologicalData();
		cycleCount = counter;
		nodeCount = this.topologicalData.getNumberOfNodes();
		// Triangular size example: 4 cycles give (4 + 1) * 4 / 2 = 10 slots, one per unordered
		// pair, including a cycle with itself.
		intersections = new KeyDataListOfIntegers((cycleCount + 1)
				* cycleCount / 2, true);
		counters = new int[cycleCount];
	}

	// rebuild the intersections from the current topological data, reset the counters
	final void reset() {
		if (cycleCount == 0)
			throw new RuntimeException(
					"intersection table cannot be reconstructed if no cycle");
		// Keys are built from nodeCount, so the node count is read again and the list is rebuilt
		// rather than kept with stale keys.
		topologicalData = this.layout.getTopologicalData();
		nodeCount = topologicalData.getNumberOfNodes();
		intersections = new KeyDataListOfIntegers((cycleCount + 1)
				* cycleCount / 2, true);
		// Counters are cleared in place; the array keeps its length because cycleCount is never
		// changed.
		for (int i = 0; i < cycleCount; i++)
			counters[i] = 0;
	}

	// intersection between cycle i and cycle k
	final void setIntersection(int i, int k, ListOfIntegers intersection) {
		// The key depends on nodeCount, so set and get only agree while nodeCount stays the same
		// between calls.
		int index = TopologicalData.computeUniqueIndex(i, k, nodeCount);
		intersections.put(index, intersection);
	}

	final ListOfIntegers getIntersection(int i, int k) {
		int index = TopologicalData.computeUniqueIndex(i, k, nodeCount);
		return intersections.get(index);
	}

	// boundaries of the intersection between cycle i and cycle k
	final void setBeginEndIntersections(int i, int k, int begin, int end) {
		intersections.setBeginEndInters(i, k, begin, end, nodeCount);
	}

	final int getBeginIntersections(int i, int k) {
		return intersections.getBeginInters(i, k, nodeCount);
	}

	final int getEndIntersections(int i, int k) {
		return intersections.getEndInters(i, k, nodeCount);
	}

	final int getCounter(int i) {
		return counters[i];
	}

	final void setCounter(int i, int counter) {
		counters[i] = counter;
	}

}
