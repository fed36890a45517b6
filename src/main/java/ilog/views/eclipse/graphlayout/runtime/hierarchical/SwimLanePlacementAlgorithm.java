/*
 * Places swim lanes along one coordinate of a layered graph and moves the nodes so each lane's
 * content stays inside its own band. If the graph has lanes, construction zeroes the weight of
 * segments that join different lanes. It then inserts each lane's own nodes into the levels and
 * sets start and end flags from where fixed nodes are. calcSwimLaneBorders places those lane nodes
 * next to each lane's span and builds a per-lane offset ("total"), which applyLaneOffsets adds to
 * the lane's nodes. calcSwimLaneBounds reads the lane boxes back from the lane nodes, and
 * calcFinalSwimLaneBounds rescales them by relative size. shiftTogether packs nodes together in
 * forward and backward sweeps, and these sweeps can be held to one lane at a time.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import java.util.Stack;

final class SwimLanePlacementAlgorithm extends HGraphAlgorithm {
    /**
     * Sorted by lane index. Null when the graph has no lanes, and the border and bounds methods
     * then return at once.
     */
    private HSwimLane[] swimLanes = null;

    /**
     * sweepLevel is the lane index the current sweep is on, or -1 when the sweeps ignore lanes.
     * minLevel and maxLevel are the lane indices of the first and last sorted lane.
     */
    int sweepLevel, maxLevel, minLevel;
    /**
     * Holds 0 for a node not yet visited in the current sweep, 1 once propagation has reached it,
     * and 2 once it has been shifted. markAndPush only raises a node's value, so the shift phase
     * can revisit nodes at 1 but never nodes at 2.
     */
    private HIntNodeMarker nodeMarker;
    /**
     * Indexed by graph level and holding positions within that level. In the forward sweep they
     * hold the highest position collected or shifted so far, starting at -1. In the backward sweep
     * they hold the lowest position, starting at the node count.
     */
    private int[] forwardLimits, backwardLimits;
    /**
     * The range of level indices reached by the last propagateForward or propagateBackward. It is
     * reset to the empty range (length, -1) before each run.
     */
    int lowestReached, highestReached;
    /**
     * Set when propagation reaches a node that is fixed in coordinateIndex. This cancels the shift
     * for the whole group.
     */
    boolean hasFixedNode;

    /**
     * The one coordinate that every position, size, margin and separation here is read in.
     */
    private int coordinateIndex;

    /**
     * The gap kept on each side of a lane node. It is 0, or three times the level spacing, as set
     * in calcSwimLaneBorders.
     */
    private float borderSpacing;

    boolean useConnectionPoints = false;

    SwimLanePlacementAlgorithm(final HGraph hGraph) {
        // Lane setup runs before the marker and limit arrays are built. The arrays are sized by
        // level count, which insertLanes may have changed by adding lane nodes to each level.
        super.init(hGraph);
        coordinateIndex = hGraph.getOppositeMarginMode();
        swimLanes = null;
        if (hGraph.hasSwimLanes()) {
            initSwimLanes();
        }

        nodeMarker = new HIntNodeMarker(hGraph);
        forwardLimits = new int[hGraph.getLevelCount()];
        backwardLimits = new int[hGraph.getLevelCount()];
    }

    @Override
	void clearGraph() {
        // Drops the marker, limits and lanes. After this the border and bounds methods return
        // early because swimLanes is null.
        super.clearGraph();
        if (nodeMarker != null) {
            nodeMarker.clear();
        }
        nodeMarker = null;
        forwardLimits = null;
        backwardLimits = null;
        swimLanes = null;
    }

    @Override
	public void run() {
        // calcSwimLaneBounds reads the lane node coordinates that calcSwimLaneBorders sets, so the
        // two must run in this order.
        calcSwimLaneBorders(true);
        calcSwimLaneBounds();
    }

    private void initSwimLanes() {
        // Segments are zeroed before lane nodes exist, and lanes are sorted before insertLanes
        // receives them.
        zeroInterLaneSegments();
        initLaneBounds();

        for (HLevelIterator hLevelIterator = this.getGraph()
                .levelIterator(); hLevelIterator.hasNext();) {
            hLevelIterator.next().insertLanes(swimLanes);
        }
    }

    /*
     * Sets the weight of all segments that represent inter-swim lane connections to zero.
     */
    private void zeroInterLaneSegments() {
        HSegment hSegment;
        for (HSegmentIterator hSegmentIterator = this.getGraph()
                .segmentIterator(); hSegmentIterator.hasNext();) {
            hSegment = (HSegment) hSegmentIterator.next();
            if (hSegment.getSourceNode()
                    .getSwimLane() != hSegment.getTargetNode()
                            .getSwimLane()) {
                // pushAdjacent ignores segments of zero weight, so the groups moved by
                // shiftTogether never follow a link into another lane.
                hSegment.setWeight(0.0F);
            }
        }
    }

    /*
     * Initializes the lane bounds.
     */
    private void initLaneBounds() {
        HGraph hGraph = this.getGraph();
        // Needs at least one lane, since entries 0 and n-1 are read.
        swimLanes = hGraph.sortedSwimLanes();
        int n = swimLanes.length;
        minLevel = swimLanes[0].getLaneIndex();
        maxLevel = swimLanes[n - 1].getLaneIndex();
        for (int i = 0; i < n; i++) {
            // The width handed to createNodes is this lane's east margin plus the next lane's west
            // margin. For example, east 5 and next west 3 give 8. The last lane gets only its own
            // east margin.
            float f = swimLanes[i].getEastMargin();
            if (i + 1 < swimLanes.length) {
                f += swimLanes[i + 1].getWestMargin();
            }
            swimLanes[i].setPosition(i);
            swimLanes[i].setStartFlag(true);
            swimLanes[i].setEndFlag(true);
            // Float.MAX_VALUE sentinels mark a bound or extent that has not been touched. The flag
            // loops below compare against them to learn whether a fixed node reached the lane.
            swimLanes[i].setMinBound(3.4028235E38F);
            swimLanes[i].setMaxBound(-3.4028235E38F);
            swimLanes[i].setMinExtent(3.4028235E38F);
            swimLanes[i].setMaxExtent(-3.4028235E38F);
            swimLanes[i].createNodes(hGraph, f);
        }

        HLevelIterator hLevelIterator = hGraph.levelIterator();
        while (hLevelIterator.hasNext()) {
            placeNodesOnLevel(hLevelIterator.next());
        }

        // Only fixed nodes update max bounds in placeNodesOnLevel. So lane i keeps the start flag
        // only when no earlier lane holds a fixed node, and the flag is set before the lane's own
        // test. With three lanes and fixed nodes only in lane 1, the start flags are true, true,
        // false and the end flags below are false, true, true. With no fixed nodes, every flag is
        // true. Lane 0 always starts and the last lane always ends.
        boolean flag = true;
        for (int i = 0; i < n; i++) {
            swimLanes[i].setStartFlag(flag);
            flag &= swimLanes[i].getMaxBound() == -3.4028235E38F;
        }

        flag = true;
        for (int i = n - 1; i >= 0; i--) {
            swimLanes[i].setEndFlag(flag);
            flag &= swimLanes[i].getMinBound() == 3.4028235E38F;
        }
    }

    /**
     * For each lane, records how fixed nodes pin it: min and max bounds from fixed nodes plus
     * margins. Extents come from packing non-fixed nodes tightly after a fixed node in the forward
     * scan, and before one in the backward scan. Nodes met before any fixed node in scan order are
     * skipped while f or f2 is still its sentinel.
     */
    private void placeNodesOnLevel(final HLevel hLevel) {
        final int i = coordinateIndex;
        HNode hNode = null;
        float f = -3.4028235E38F;
        HNodeIterator hNodeIterator = hLevel.nodeIterator();
        while (hNodeIterator.hasNext()) {
            HNode hNode1 = (HNode) hNodeIterator.next();
            HSwimLane hSwimLane1 = hNode1.getSwimLane();
            if (hNode1.isFixed(i)) {
                hSwimLane1.updateMinBound(
                        hNode1.getCoordinate(i) - hSwimLane1.getWestMargin());
                float f1 = hNode1.getCoordinate(i)
                        + hNode1.getSize(i)
                        + hSwimLane1.getEastMargin();
                hSwimLane1.updateMaxBound(f1);
                hSwimLane1.updateMaxExtent(f1);
                // f becomes the fixed node's far edge, and the non-fixed nodes after it are packed
                // from there. For example, a fixed node at 100 with size 20, then a node of size
                // 10 with separation 5, gives f = 135 and a max extent of 135 plus the east
                // margin.
                f = hNode1.getCoordinate(i) + hNode1.getSize(i);
            } else if (f != -3.4028235E38F) {
                if (hNode != null) {
                    f += computeSpacing(hNode, hNode1);
                }
                f += hNode1.getSize(i);
                hSwimLane1.updateMaxExtent(
                        f + hSwimLane1.getEastMargin());
            }
            // The previous node is tracked for every node, fixed or skipped, so the separation is
            // always taken to the actual neighbour.
            hNode = hNode1;
        }

        hNode = null;
        float f2 = 3.4028235E38F;
        HNode hNode2;
        // The update hNode = hNode2 sits in the for header so it also runs after each continue.
        for (HNodeIterator reverseHNodeIterator = hLevel.reverseNodeIterator(); reverseHNodeIterator
                .hasNext(); hNode = hNode2) {
            hNode2 = (HNode) reverseHNodeIterator.next();
            HSwimLane hSwimLane2 = hNode2.getSwimLane();
            if (hNode2.isFixed(i)) {
                hSwimLane2.updateMinExtent(
                        hNode2.getCoordinate(i) - hSwimLane2.getWestMargin());
                // f2 is the fixed node's near edge, and the nodes to its left are packed leftward
                // from it.
                f2 = hNode2.getCoordinate(i);
                continue;
            }
            if (f2 == 3.4028235E38F) {
                continue;
            }
            if (hNode != null) {
                f2 -= computeSpacing(hNode2, hNode);
            }
            f2 -= hNode2.getSize(i);
            hSwimLane2.updateMinExtent(f2 - hSwimLane2.getWestMargin());
        }
    }

    /**
     * Computes the borders between the swim lanes and moves the nodes accordingly.
     * @param zeroBorder whether no extra spacing is kept at the borders
     */
    public void calcSwimLaneBorders(final boolean zeroBorder) {
        if (swimLanes == null) {
            return;
        }
        if (zeroBorder) {
            borderSpacing = 0.0F;
        } else {
            borderSpacing = 3.0F
                    * this.getGraph()
                            .getLevelSpacing(coordinateIndex);
        }
        // Resets spans and totals, so it must come before any placement.
        computeLaneExtents();
        for (int i = 0; i < swimLanes.length; i++) {
            if (swimLanes[i].isStartFlag()) {
                placeLaneAbove(i);
            } else if (swimLanes[i].isEndFlag()) {
                placeLaneBelow(i);
            } else {
                skipLane(i);
            }
        }
        applyLaneOffsets();
    }

    /**
     * Adds each node's lane total to its coordinate, and moveNode skips a total of zero.
     */
    private void applyLaneOffsets() {
        int coordIdx = coordinateIndex;
        HLevelIterator iter = this.getGraph().levelIterator();
        while (iter.hasNext()) {
            HNodeIterator nodeIter = iter.next().nodeIterator();
            while (nodeIter.hasNext()) {
                HNode node = nodeIter.next();
                moveNode(node, node.getSwimLane().getTotal());
            }
        }
    }

    /**
     * For each swimlane, computes the start and end of the span overlapped by the nodes of the lane.
     * Also initializes the accumulated lane offset to 0.
     */
    private void computeLaneExtents() {
        for (int i = 0; i < swimLanes.length; i++) {
            swimLanes[i].setSpanStart(Float.MAX_VALUE);
            swimLanes[i].setSpanEnd(-Float.MAX_VALUE);
            swimLanes[i].setTotal(0.0F);
        }
        final int index = coordinateIndex;
        for (HLevelIterator hLevelIterator = this.getGraph()
                .levelIterator(); hLevelIterator.hasNext();) {
            HNodeIterator hNodeIterator = hLevelIterator.next()
                    .nodeIterator();
            while (hNodeIterator.hasNext()) {
                HNode hNode = (HNode) hNodeIterator.next();
                HSwimLane hSwimLane = hNode.getSwimLane();
                // Spans are raw coordinates. The placement methods add the lane's current total
                // when they read them.
                float f = hNode.getCoordinate(index);
                if (f < hSwimLane.getSpanStart()) {
                    hSwimLane.setSpanStart(f);
                }
                f += hNode.getSize(index);
                if (f > hSwimLane.getSpanEnd()) {
                    hSwimLane.setSpanEnd(f);
                }
            }
        }
    }

    /**
     * Example with total 0 and border 0: spanEnd 50 and a lane node of size 10 give f = 50 and f1
     * = 60. If the next lane starts at 40, f2 = 20 and every later lane moves by +20.
     */
    private void placeLaneAbove(final int index) {
        int i = coordinateIndex;
        HSwimLane hSwimLane = swimLanes[index];
        float f = hSwimLane.getSpanEnd() + hSwimLane.getTotal()
                + borderSpacing;
        hSwimLane.setNodesCoord(i, f);
        float f1 = f
                + hSwimLane.getNode(0)
                        .getSize(i);
        // The last lane has no follower to push, so only its lane node is placed.
        if (index < swimLanes.length - 1) {
            HSwimLane hSwimLane1 = swimLanes[index + 1];
            float f2 = f1
                    - (hSwimLane1.getSpanStart() + hSwimLane1.getTotal()
                            - borderSpacing);
            for (int j = index + 1; j < swimLanes.length; j++) {
                // When f2 is not positive there is room, and only end-flag lanes are pulled back
                // by it. Lanes without the end flag, which have a later lane holding fixed nodes,
                // keep their offset.
                if (f2 > 0.0F) {
                    swimLanes[j].addToTotal(f2);
                } else {
                    if (swimLanes[j].isEndFlag()) {
                        swimLanes[j].addToTotal(f2);
                    }
                }
            }
        }
    }

    private void placeLaneBelow(final int index) {
        // Lane 0 has no previous lane node to place.
        if (index == 0) {
            return;
        }
        int i = coordinateIndex;
        HSwimLane hSwimLane = swimLanes[index];
        HSwimLane hSwimLane1 = swimLanes[index - 1];
        // No later lane places the last lane's border, so it is placed after its own span here.
        if (index == swimLanes.length - 1) {
            hSwimLane.setNodesCoord(i, hSwimLane.getSpanEnd() + hSwimLane.getTotal() + borderSpacing);
        }
        // Example with total 0 and border 0: a span starting at 100 and a previous lane node of
        // size 10 put that node at 90. If the previous lane's span ends at 95, f1 = 5 and every
        // earlier lane moves by -5.
        float f = hSwimLane.getSpanStart() + hSwimLane.getTotal()
                - borderSpacing;
        f -= hSwimLane1.getNode(0)
                .getSize(i);
        hSwimLane1.setNodesCoord(i, f);
        float f1 = hSwimLane1.getSpanEnd() + hSwimLane1.getTotal()
                + borderSpacing;
        f1 -= f;
        for (int j = index - 1; j >= 0; j--) {
            // A positive f1 means the previous content overlaps the lane node, so every earlier
            // lane moves back. Otherwise only start-flag lanes move forward by -f1 to close the
            // gap.
            if (f1 > 0.0F) {
                swimLanes[j].addToTotal(-f1);
            } else {
                if (swimLanes[j].isStartFlag()) {
                    swimLanes[j].addToTotal(-f1);
                }
            }
        }
    }

    /**
     * Lanes with neither the start nor the end flag set are left in place.
     * @param index the lane index
     */
    private void skipLane(final int index) {
    }

    /**
     * Computes the lower coordinate and the size of each swim lane.
     */
    public void calcSwimLaneBounds() {
        if (swimLanes == null) {
            return;
        }
        final int index = coordinateIndex;
        float f = Float.MAX_VALUE;
        float f1 = -Float.MAX_VALUE;
        for (HLevelIterator hLevelIterator = this.getGraph()
                .levelIterator(); hLevelIterator.hasNext();) {
            HLevel hLevel = hLevelIterator.next();
            if (hLevel.getNodeCount() <= 0) {
                continue;
            }
            float f2 = hLevel.getNode(0)
                    .getCoordinate(index);
            if (f2 < f) {
                f = f2;
            }
        }

        for (int i = 0; i < swimLanes.length - 1; i++) {
            HNode hNode = swimLanes[i].getNode(0);
            float f3 = f
                    - swimLanes[i].getWestMargin();
            float f5 = hNode.getCoordinate(index)
                    + swimLanes[i].getEastMargin();
            swimLanes[i].setLowerCoord(index, f3);
            swimLanes[i].setSizeCoord(index, f5 - f3);
            // The next lane starts where this lane node ends.
            f = hNode.getCoordinate(index)
                    + hNode.getSize(index);
        }

        int j = swimLanes.length - 1;
        HNode hNode1 = swimLanes[j].getNode(0);
        float f4 = f
                - swimLanes[j].getWestMargin();
        float f6 = hNode1.getCoordinate(index)
                + swimLanes[j].getEastMargin();
        swimLanes[j].setLowerCoord(index, f4);
        swimLanes[j].setSizeCoord(index, f6 - f4);
    }

    /**
     * Computes the final swim lane bounds, scaling the lanes by their size factors.
     */
    public void calcFinalSwimLaneBounds() {
        if (swimLanes == null) {
            return;
        }
        calcSwimLaneBorders(true);
        calcSwimLaneBounds();
        int index = coordinateIndex;
        float f = 0.0F;
        float f1 = 0.0F;
        for (int i = 0; i < swimLanes.length; i++) {
            // Totals are reset here, so the final applyLaneOffsets adds only the scaling shifts.
            // The border shifts were already applied inside calcSwimLaneBorders.
            swimLanes[i].setTotal(0.0F);
            float f2 = swimLanes[i].getRelativeSize();
            // A relative size of zero or less keeps the lane's measured size. f1 ends up as the
            // largest size per unit of relative size.
            if (f2 > 0.0F) {
                f2 = swimLanes[i].getSizeCoord(index) / f2;
                if (f2 > f1) {
                    f1 = f2;
                }
            }
        }

        // When no lane has a positive relative size, no scaling is done and nodes keep the
        // positions set by calcSwimLaneBorders.
        if (f1 == 0.0F) {
            return;
        }
        float f3 = swimLanes[0].getLowerCoord(index);
        float f5 = 0.0F;
        for (int j = 0; j < swimLanes.length; j++) {
            float f4 = swimLanes[j].getRelativeSize();
            float f2;
            if (f4 > 0.0F) {
                f2 = f1 * f4;
            } else {
                f2 = swimLanes[j].getSizeCoord(index);
            }
            // The shift that moves the lane's box to start at f3 and centres its old content in
            // the new size.
            float f6 = f3
                    - swimLanes[j].getLowerCoord(index)
                    + 0.5F
                            * (f2
                                    - swimLanes[j].getSizeCoord(index));
            if (swimLanes[j].isStartFlag()) {
                swimLanes[j].addToTotal(f6);
                swimLanes[j].setLowerCoord(index, f3);
                swimLanes[j].setSizeCoord(index, f2);
                swimLanes[j].setNodesCoord(index, f3 + f2
                        - swimLanes[j].getEastMargin());
            }
            // The next lane starts at this lane's end, whether or not this lane was changed.
            f3 = swimLanes[j].getLowerCoord(index)
                    + swimLanes[j].getSizeCoord(index);
        }

        // Mirror pass from the last lane's end downward, for end-flag lanes. A lane with both
        // flags gets a shift of 0 here, since the forward pass already gave it lower f8 and size
        // f.
        int k = swimLanes.length - 1;
        float f7 = swimLanes[k].getLowerCoord(index)
                + swimLanes[k].getSizeCoord(index);
        for (int l = swimLanes.length - 1; l >= 0; l--) {
            f5 = swimLanes[l].getRelativeSize();
            if (f5 > 0.0F) {
                f = f1 * f5;
            } else {
                f = swimLanes[l].getSizeCoord(index);
            }
            float f8 = f7 - f;
            float f9 = f8
                    - swimLanes[l].getLowerCoord(index)
                    + 0.5F
                            * (f
                                    - swimLanes[l].getSizeCoord(index));
            if (swimLanes[l].isEndFlag()) {
                swimLanes[l].addToTotal(f9);
                swimLanes[l].setLowerCoord(index, f8);
                swimLanes[l].setSizeCoord(index, f);
                swimLanes[l].setNodesCoord(index, f8 + f
                        - swimLanes[l].getEastMargin());
            }
            f7 = swimLanes[l].getLowerCoord(index);
        }

        applyLaneOffsets();
    }

    /**
     * Runs forward and backward sweep pairs until a pair shifts nothing. Forward shifts move
     * groups toward lower coordinates and backward shifts toward higher ones. When limitToLevels
     * is set, candidates are taken lane by lane.
     */
    public final void shiftTogether(final boolean limitToLevels) {
        boolean flag = true;
        int i = 0;
        while (flag) {
            flag = false;
            // Stops after at most five rounds even if shifts continue.
            if (++i > 5) {
                break;
            }
            for (int j = 0; j < forwardLimits.length; j++) {
                forwardLimits[j] = -1;
                backwardLimits[j] = -1;
            }

            // The marker is cleared before each sweep, so each node is shifted at most once per
            // sweep.
            nodeMarker.fill(0);
            if (limitToLevels) {
                sweepLevel = minLevel;
            } else {
                sweepLevel = -1;
            }
            HNode hNode;
            for (hNode = nextForwardNode(); hNode != null; hNode = nextForwardNode()) {
                float f = computeForwardShift(hNode);
                if (f > 0.0D) {
                    flag = true;
                }
                // Called even for a zero shift, because it marks the group and advances
                // backwardLimits. Without it the same candidate would be returned again.
                propagateShiftDown(hNode, f);
            }

            // Backward limits start past the last position of each level.
            for (int k = 0; k < forwardLimits.length; k++) {
                forwardLimits[k] = getGraph().getLevel(k)
                        .getNodeCount();
                backwardLimits[k] = getGraph().getLevel(k)
                        .getNodeCount();
            }

            nodeMarker.fill(0);
            if (limitToLevels) {
                sweepLevel = maxLevel;
            } else {
                sweepLevel = -1;
            }
            for (hNode = nextBackwardNode(); hNode != null; hNode = nextBackwardNode()) {
                float f1 = computeBackwardShift(hNode);
                if (f1 > 0.0D) {
                    flag = true;
                }
                propagateShiftUp(hNode, f1);
            }
        }
    }

    /**
     * Returns the node with the least free room in the current lane. When that lane has no
     * candidate left, its lane nodes are turned into limits and the sweep moves to the next lane
     * index up to maxLevel. With sweepLevel -1, one unfiltered search decides.
     */
    private final HNode nextForwardNode() {
        HNode hNode = findForwardCandidate(0, forwardLimits.length - 1, true, sweepLevel);
        if (hNode == null && sweepLevel >= 0) {
            while (sweepLevel < maxLevel) {
                updateLaneLimits(sweepLevel, true);
                sweepLevel++;
                HNode hNode1 = findForwardCandidate(0, forwardLimits.length - 1, true, sweepLevel);
                if (hNode1 != null) {
                    return hNode1;
                }
            }
            return null;
        } else {
            return hNode;
        }
    }

    /**
     * Moving back from lane s to s-1 uses the lane nodes of lane s-1, which lie between the two
     * lanes.
     */
    private final HNode nextBackwardNode() {
        HNode hNode = findBackwardCandidate(0, forwardLimits.length - 1, true, sweepLevel);
        if (hNode == null && sweepLevel >= 0) {
            while (sweepLevel > minLevel) {
                updateLaneLimits(sweepLevel - 1, false);
                sweepLevel--;
                HNode hNode1 = findBackwardCandidate(0, forwardLimits.length - 1, true, sweepLevel);
                if (hNode1 != null) {
                    return hNode1;
                }
            }
            return null;
        } else {
            return hNode;
        }
    }

    /**
     * Each lane has a lane node on every level. Moving forward raises both limits to the lane
     * node's position, and moving backward lowers them, so later candidates lie past the lane
     * node. A lane index with no lane changes nothing.
     */
    private final void updateLaneLimits(final int level, final boolean bForward) {
        HSwimLane laneAtLevel = null;
        for (int j = 0; j < swimLanes.length; j++) {
            if (swimLanes[j].getLaneIndex() == level) {
                laneAtLevel = swimLanes[j];
                break;
            }
        }

        if (laneAtLevel == null) {
            return;
        }

        for (int j = 0; j < forwardLimits.length; j++) {
            int i = laneAtLevel.getNode(j)
                    .getPositionInLevel();
            if (bForward) {
                if (forwardLimits[j] < i) {
                    forwardLimits[j] = i;
                }
                if (backwardLimits[j] < i) {
                    backwardLimits[j] = i;
                }
            } else {
                if (forwardLimits[j] > i) {
                    forwardLimits[j] = i;
                }
                if (backwardLimits[j] > i) {
                    backwardLimits[j] = i;
                }
            }
        }
    }

    /**
     * Collects the group that must move with firstNode, then returns the smallest room to a
     * predecessor among the next unshifted nodes on the levels reached. For example, gaps of 12
     * and 4 give 4. Any fixed node in the group gives 0.
     */
    private final float computeForwardShift(final HNode firstNode) {
        lowestReached = forwardLimits.length;
        highestReached = -1;
        hasFixedNode = false;
        propagateForward(firstNode);
        if (hasFixedNode) {
            return 0.0F;
        }
        HNode hNode = findForwardCandidate(lowestReached, highestReached, false, -1);
        if (hNode == null) {
            return 0.0F;
        }
        float f = gapToPrevious(hNode);
        if (f < 0.0F) {
            return 0.0F;
        } else {
            return f;
        }
    }

    /**
     * Mirror of computeForwardShift, measuring room toward the next node.
     */
    private final float computeBackwardShift(final HNode firstNode) {
        lowestReached = forwardLimits.length;
        highestReached = -1;
        hasFixedNode = false;
        propagateBackward(firstNode);
        if (hasFixedNode) {
            return 0.0F;
        }
        HNode hNode = findBackwardCandidate(lowestReached, highestReached, false, -1);
        if (hNode == null) {
            return 0.0F;
        }
        float f = gapToNext(hNode);
        if (f < 0.0F) {
            return 0.0F;
        } else {
            return f;
        }
    }

    /**
     * On each level, the candidate is the first node after backwardLimits. With a lane filter,
     * candidates in other lanes are skipped, and the one with the smallest gap wins. A level-start
     * candidate scores -1 when bAnySwimLane is true, so it is chosen ahead of any node with room.
     * When bAnySwimLane is false it scores MAX_VALUE and is never chosen.
     */
    private final HNode findForwardCandidate(final int lowLevel, final int highLevel, final boolean bAnySwimLane,
            final int swimLaneLevel) {
        HNode bestNode = null;
        float f = Float.MAX_VALUE;
        HNode candidate;
        HLevel hLevel;
        for (int j = lowLevel; j <= highLevel; j++) {
            hLevel = getGraph().getLevel(j);
            int l = backwardLimits[j] + 1;
            if (l < hLevel.getNodeCount()) {
                candidate = hLevel.getNode(l);
                if (swimLaneLevel >= 0) {
                    if (candidate.getSwimLane() == null || candidate.getSwimLane()
                            .getLaneIndex() != swimLaneLevel) {
                        continue;
                    }
                }
                float f1;
                if (l == 0 && !bAnySwimLane) {
                    f1 = Float.MAX_VALUE;
                } else {
                    f1 = gapToPrevious(candidate);
                }
                if (f1 < f) {
                    bestNode = candidate;
                    f = f1;
                }
            }
        }

        return bestNode;
    }

    /**
     * Mirror of findForwardCandidate, taking the node just before backwardLimits and measuring
     * room toward the next node.
     */
    private final HNode findBackwardCandidate(final int lowLevel, final int highLevel, final boolean bAnySwimLane,
            final int swimLaneLevel) {
        HNode bestNode = null;
        float f = Float.MAX_VALUE;
        HNode candidate;
        HLevel hLevel;
        for (int j = lowLevel; j <= highLevel; j++) {
            hLevel = getGraph().getLevel(j);
            int l = backwardLimits[j] - 1;
            if (l >= 0) {
                candidate = hLevel.getNode(l);
                if (swimLaneLevel >= 0) {
                    if (candidate.getSwimLane() == null || candidate.getSwimLane()
                            .getLaneIndex() != swimLaneLevel) {
                        continue;
                    }
                }
                float f1;
                if (l == hLevel.getNodeCount() - 1 && !bAnySwimLane) {
                    f1 = Float.MAX_VALUE;
                } else {
                    f1 = gapToNext(candidate);
                }
                if (f1 < f) {
                    bestNode = candidate;
                    f = f1;
                }
            }
        }

        return bestNode;
    }

    /*
     * Returns the space between the node and the previous node on the same level.
     */
    private final float gapToPrevious(final HNode hNode) {
        HLevel hLevel = hNode.getLevel();
        int j = hNode.getPositionInLevel();
        if (j <= 0) {
            return -1.0F;
        }
        HNode hNode1 = hLevel.getNode(j - 1);
        float f = hNode.getCoordinate(coordinateIndex)
                - hNode1.getCoordinate(coordinateIndex)
                - hNode1.getSize(coordinateIndex)
                - computeSpacing(hNode1, hNode);
        if (f < 0.0F) {
            f = 0.0F;
        }
        return f;
    }

    /*
     * Returns the space between the node and the next node on the same level.
     */
    private final float gapToNext(final HNode hNode) {
        HLevel hLevel = hNode.getLevel();
        int j = hNode.getPositionInLevel();
        if (j >= hLevel.getNodeCount() - 1) {
            return -1.0F;
        }
        HNode hNode1 = hLevel.getNode(j + 1);
        float f = hNode1.getCoordinate(coordinateIndex)
                - hNode.getCoordinate(coordinateIndex)
                - hNode.getSize(coordinateIndex)
                - computeSpacing(hNode, hNode1);
        if (f < 0.0F) {
            f = 0.0F;
        }
        return f;
    }

    /**
     * Depth-first collection of the group that must move together: nodes linked by weighted
     * segments, and every node between the previous limit and each collected node on its level.
     * This raises forwardLimits and widens the reached level range.
     */
    private final void propagateForward(final HNode node) {
        // Doing nothing if the node was already visited by the forward propagation.
        if (nodeMarker.getValue(node) >= 1) {
            return;
        }
        Stack<HNode> stack = new Stack<HNode>();
        stack.push(node);
        nodeMarker.setValue(node, 1);
        while (!stack.empty()) {
            HNode current = (HNode) stack.pop();
            if (current.isFixed(coordinateIndex)) {
                hasFixedNode = true;
            }
            HLevel hLevel = current.getLevel();
            int i = current.getLevelIndex();
            int j = current.getPositionInLevel();
            int l = forwardLimits[i];
            if (i < lowestReached) {
                lowestReached = i;
            }
            if (i > highestReached) {
                highestReached = i;
            }
            if (l < j) {
                forwardLimits[i] = j;
            }
            // Pushing the nodes in between keeps the group contiguous, so shifting it cannot
            // change the order within a level.
            for (int m = l + 1; m < j; m++) {
                markAndPush(hLevel.getNode(m), stack, 1);
            }
            pushAdjacent(current, stack, 1);
        }
    }

    /**
     * Mirror of propagateForward for the backward sweep. It lowers forwardLimits and pulls in the
     * nodes between each collected node and the old limit.
     */
    private final void propagateBackward(final HNode node) {
        if (nodeMarker.getValue(node) >= 1) {
            return;
        }
        Stack<HNode> stack = new Stack<HNode>();
        stack.push(node);
        nodeMarker.setValue(node, 1);
        while (!stack.empty()) {
            HNode current = (HNode) stack.pop();
            if (current.isFixed(coordinateIndex)) {
                hasFixedNode = true;
            }
            HLevel hLevel = current.getLevel();
            int i = current.getLevelIndex();
            int j = current.getPositionInLevel();
            int l = forwardLimits[i];
            if (i < lowestReached) {
                lowestReached = i;
            }
            if (i > highestReached) {
                highestReached = i;
            }
            if (l > j) {
                forwardLimits[i] = j;
            }
            for (int m = j + 1; m < l; m++) {
                markAndPush(hLevel.getNode(m), stack, 1);
            }
            pushAdjacent(current, stack, 1);
        }
    }

    /**
     * Moves the same kind of group by -f and marks it 2. It raises backwardLimits so later
     * candidates come from beyond the shifted nodes.
     */
    private final void propagateShiftDown(final HNode node, final float f) {
        if (nodeMarker.getValue(node) >= 2) {
            return;
        }
        Stack<HNode> stack = new Stack<HNode>();
        stack.push(node);
        nodeMarker.setValue(node, 2);
        while (!stack.empty()) {
            HNode current = (HNode) stack.pop();
            if (f != 0.0F) {
                current.translateCoordinate(coordinateIndex, -f);
            }
            HLevel hLevel = current.getLevel();
            int i = current.getLevelIndex();
            int j = current.getPositionInLevel();
            int l = backwardLimits[i];
            if (l < j) {
                backwardLimits[i] = j;
            }
            for (int m = l + 1; m < j; m++) {
                markAndPush(hLevel.getNode(m), stack, 2);
            }
            pushAdjacent(current, stack, 2);
        }
    }

    /**
     * Mirror of propagateShiftDown, moving by +f and lowering backwardLimits.
     */
    private final void propagateShiftUp(final HNode node, final float f) {
        if (nodeMarker.getValue(node) >= 2) {
            return;
        }
        Stack<HNode> stack = new Stack<HNode>();
        stack.push(node);
        nodeMarker.setValue(node, 2);
        while (!stack.empty()) {
            HNode current = (HNode) stack.pop();
            if (f != 0.0F) {
                current.translateCoordinate(coordinateIndex, f);
            }
            HLevel hLevel = current.getLevel();
            int i = current.getLevelIndex();
            int j = current.getPositionInLevel();
            int l = backwardLimits[i];
            if (l > j) {
                backwardLimits[i] = j;
            }
            for (int m = j + 1; m < l; m++) {
                markAndPush(hLevel.getNode(m), stack, 2);
            }
            pushAdjacent(current, stack, 2);
        }
    }

    private final float computeSpacing(final HNode hNode, final HNode hNode1) {
        return this.getGraph().computeSeparation(coordinateIndex, hNode, hNode1);
    }

    public void setUseConnectionPoints(final boolean b) {
        useConnectionPoints = b;
    }

    /**
     * Moves a node considering the ports.
     * @param node the node
     * @param delta the delta
     */
    private void moveNode(final HNode node, final float delta) {
        if (delta != 0.0F) {
            float newPos = node.getCoordinate(coordinateIndex) + delta;
            if (useConnectionPoints) {
                node.moveCoordinate(coordinateIndex, newPos);
            } else {
                node.setCoordinate(coordinateIndex, newPos);
            }
        }
    }

    /**
     * Links to a node only through segments with nonzero weight. The marker value i passes through
     * to markAndPush.
     */
    private void pushAdjacent(final HNode hNode, final Stack stack, final int i) {
        HSegment hSegment;
        for (HSegmentIterator hSegmentIterator = hNode.getAdjSegments(); hSegmentIterator.hasNext();) {
            hSegment = (HSegment) hSegmentIterator.next();
            if (hSegment.getWeight() != 0.0F) {
                markAndPush(hSegment.getOppositeNode(hNode), stack, i);
            }
        }

    }

    private void markAndPush(final HNode hNode, final Stack stack, final int i) {
        // Pushes a node only when its marker is below i. So each node enters a given phase once,
        // and a node at 1 can still join a shift phase at 2.
        if (nodeMarker.getValue(hNode) < i) {
            nodeMarker.setValue(hNode, i);
            stack.push(hNode);
        }
    }

}
