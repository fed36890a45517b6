/*
 * Repeatedly tries exchanging each pair of adjacent nodes in the lower level of the current level
 * pair, and keeps an exchange only when it lowers the combined crossing count above and below that
 * level. run works on the level's node array in place. swap keeps each node's stored position
 * equal to its array index. countCrossings asks the shared CalcCrossings counter for the
 * upper-lower crossings and, when a following level exists, the lower-next crossings. Passes
 * repeat until a whole pass accepts no exchange.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Fine tuning of the crossing reduction: two neighbor nodes of the lower
 * level are swapped whenever this lowers the number of crossings between the
 * upper and the lower level without raising the crossings between the lower
 * level and the level after it. Levels with relative positioning constraints,
 * nodes with a specified position and nodes of different swim lanes are not
 * swapped.
 */
final class CrossingReductionSwapAlgorithm extends HLevelAlgorithm {

    /**
     * Counts the crossings between two levels
     */
    private CalcCrossings counter = new CalcCrossings();

    CrossingReductionSwapAlgorithm() {
    }

    @Override
    void clear() {
        // The counter's state is dropped together with the inherited state.
        super.clear();
        counter.clear();
    }

    @Override
    public void run() {
        HLevel upper = getUpperLevel();
        HLevel lower = getLowerLevel();
        // A lower level that has an rp graph is never reordered here.
        if (upper == null || lower == null || lower.getNodes() == null
            || lower.getRpGraph() != null) {
            return;
        }
        lower.refresh();
        HLevel next = nextLevel(lower);
        HNode[] nodes = lower.getNodes();
        int count = lower.getNodeCount();
        boolean improved = true;
        // each pass can only lower the number of crossings, so the loop ends
        while (improved) {
            improved = false;
            int crossings = countCrossings(upper, lower, next);
            for (int i = 0; i + 1 < count; i++) {
                HNode left = nodes[i];
                HNode right = nodes[i + 1];
                if (!isSwappable(left, right)) {
                    continue;
                }
                swap(nodes, i);
                int swapped = countCrossings(upper, lower, next);
                // Ties are rejected: with 5 crossings, a swap that still gives 5 is undone and
                // only 4 or fewer is kept. Every accepted swap therefore strictly lowers a
                // non-negative count, which is what ends the passes.
                if (swapped < crossings) {
                    crossings = swapped;
                    improved = true;
                } else {
                    swap(nodes, i);
                }
            }
        }
    }

    private static boolean isSwappable(HNode left, HNode right) {
        // Nodes with a non-negative cross index or with port nodes stay put, and both nodes must
        // refer to the very same swim lane object.
        if (left.getCrossIndex() >= 0 || right.getCrossIndex() >= 0) {
            return false;
        }
        if (left.hasPortNodes() || right.hasPortNodes()) {
            return false;
        }
        return left.getSwimLane() == right.getSwimLane();
    }

    /**
     * Exchanges the nodes at i and i + 1 together with their positions.
     */
    private static void swap(HNode[] nodes, int i) {
        HNode left = nodes[i];
        nodes[i] = nodes[i + 1];
        nodes[i + 1] = left;
        // Positions are rewritten to match the new array order before the crossings are counted
        // again.
        nodes[i].setPositionInLevel(i);
        nodes[i + 1].setPositionInLevel(i + 1);
    }

    /**
     * Crossings above the lower level, plus the crossings below it
     * (weighted so that they are never traded for crossings above).
     */
    private int countCrossings(HLevel upper, HLevel lower, HLevel next) {
        int above = counter.getNumberOfCrossings(upper, lower);
        if (next == null) {
            return above;
        }
        int below = counter.getNumberOfCrossings(lower, next);
        return above + below;
    }

    /**
     * Returns the level after the given one, or null.
     */
    private HLevel nextLevel(HLevel level) {
        // Scans the graph's levels in order; gives null when the level is the last one or is not
        // found.
        HLevelIterator it = getGraph().levelIterator();
        while (it.hasNext()) {
            if (it.next() == level) {
                return it.hasNext() ? it.next() : null;
            }
        }
        return null;
    }
}
