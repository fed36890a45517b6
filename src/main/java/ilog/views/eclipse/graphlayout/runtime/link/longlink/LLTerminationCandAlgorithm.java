/*
 * Builds, for each end of a link, the grid cells where its route may leave or enter the end node,
 * and hands each list to the link. computeTerminations drives the work. When an end has no fixed
 * point, collectSideCandidates scans all four sides through addSideCandidates and ranks what it
 * finds by cost. When an end has a fixed point, findNearestCandidate picks one cell on the
 * best-scoring side. The fields points and count are working state that each pass replaces, so
 * each end's result is passed to the link before the next pass starts. computeSides supplies
 * per-side preference values that only break ties between equal costs.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvRect;

import java.awt.geom.Point2D;

/**
 * Creates candidate termination points (of type LLTerminationPoint) at the
 * start and end of a link.
 */
final class LLTerminationCandAlgorithm {

    /**
     * Supplies the minimum start and end segment lengths, the corner offset and the
     * per-termination cost hook; clear sets it to null.
     */
    private IlvLongLinkLayout layout;
    private LLGrid grid;
    /**
     * Result of the last pass; only the first count entries are filled, and any entries after them
     * are null.
     */
    private LLTerminationPoint[] points;
    private int count;

    /**
     * Value returned by getTerminationPenalty to mark a position where termination is not allowed.
     */
    private static int unsetValue = Integer.MAX_VALUE;

    /**
     * Starting best score in findNearestCandidate, and also the score of a side that the fixed
     * point lies beyond.
     */
    private static float maxCost = Float.MAX_VALUE;

    /**
     * First disallowed candidate seen in the current pass; it is used only when the pass finds no
     * allowed candidate.
     */
    private LLTerminationPoint fallback;

    LLTerminationCandAlgorithm(IlvLongLinkLayout l, LLGrid g) {
        layout = l;
        grid = g;
        points = null;
    }

    /**
     * After this, getLayout and getGrid return null, so computeTerminations must not be called
     * again.
     */
    void clear() {
        layout = null;
        grid = null;
        points = null;
    }

    private IlvLongLinkLayout getLayout() {
        return layout;
    }

    private LLGrid getGrid() {
        return grid;
    }

    /**
     * Computes the candidate endpoints for both ends of the given link.
     */
    void computeTerminations(LLLink link) {
        IlvLongLinkLayout l = getLayout();
        // Indexed 0 top, 1 left, 2 bottom, 3 right, matching the calls in collectSideCandidates; 0
        // means no preference.
        int[] fromSides = new int[4];
        int[] toSides = new int[4];
        int i;
        for (i = 0; i < 4; i++) {
            toSides[i] = 0;
            fromSides[i] = 0;
        }
        IlvRect from = link.getFromBounds();
        IlvRect to = link.getToBounds();
        Point2D.Float fromPoint = link.getFromPoint();
        Point2D.Float toPoint = link.getToPoint();
        // Preferences are assigned only when at least one end is free and the link is not a self
        // loop. Otherwise every side keeps 0, so sides compete on cost alone and their slot ranges
        // overlap.
        if ((fromPoint == null || toPoint == null) &&
            !link.isSelfLoop()) {
            computeSides(from, to, fromSides, toSides);
        }
        float fromStartLen = l.getMinStartSegmentLength();
        // Cleared here because findNearestCandidate does not reset it itself.
        fallback = null;
        if (fromPoint == null) {
            collectSideCandidates(from, fromSides, link,
                                  link.getFrom(), fromStartLen,
                                  true);
        }
        else {
            findNearestCandidate(fromPoint.x, fromPoint.y, from, fromStartLen);
        }
        // Must come before the to-end pass, which reassigns points and count. When
        // findNearestCandidate finds nothing, count is 0 and points still holds the previous
        // array, so only count bounds the valid entries.
        link.setFromTerminations(points, count);
        float toStartLen = l.getMinEndSegmentLength();
        if (toPoint == null) {
            collectSideCandidates(to, toSides, link,
                                  link.getTo(), toStartLen,
                                  false);
        }
        else {
            findNearestCandidate(toPoint.x, toPoint.y, to, toStartLen);
        }
        link.setToTerminations(points, count);
    }

    /**
     * Collects candidates on all four sides of rect into a fresh array, sorted best first. Cells
     * within margin of a corner are excluded by the grid range calls. Example: first x cell 3 and
     * far x cell 7 give cntX 5, so top and bottom can each yield up to 5 points.
     */
    private void collectSideCandidates(IlvRect rect, int[] sides,
                                       LLLink link, Object node,
                                       float termLen, boolean from) {
        fallback = null;
        float margin = getLayout().getMinNodeCornerOffset();
        LLGrid grid = getGrid();
        int dirX = grid.centerCellInRect(rect, 0, margin);
        int tmpFarX = grid.farCellInRect(rect, 0, margin);
        // A margin that leaves no cell makes far smaller than first; the clamp to 0 then makes the
        // affected sides return at once.
        int cntX = Math.max(tmpFarX - dirX + 1, 0);
        int dirY = grid.centerCellInRect(rect, 1, margin);
        int tmpFarY = grid.farCellInRect(rect, 1, margin);
        int cntY = Math.max(tmpFarY - dirY + 1, 0);
        // Worst case: every cell on every side yields a candidate.
        points = new LLTerminationPoint[2 * cntX + 2 * cntY];
        count = 0;
        // Each call passes the side's coordinate, the signed outward offset, the side code, the
        // first cell and cell count along the side, and that side's preference.
        addSideCandidates(rect.y, -termLen, 4, // Y_COORD
                          dirX, cntX, sides[0], link, node, from);
        addSideCandidates(rect.y + rect.height, termLen, 8, // Y_COORD
                          dirX, cntX, sides[2], link, node, from);
        addSideCandidates(rect.x, -termLen, 1, // X_COORD
                          dirY, cntY, sides[1], link, node, from);
        addSideCandidates(rect.x + rect.width, termLen, 2, // X_COORD
                          dirY, cntY, sides[3], link, node, from);
        // Nulls sort last, so the filled prefix stays intact. Points are ordered by cost, then by
        // slot, which encodes side preference first and centre-outward position second.
        if (count > 1) {
            points[0].sortPoints(points);
        }

        // The fallback enters with cost 0. The array cannot be empty here, because a fallback
        // exists only if some side had cells.
        if (count == 0 && fallback != null) {  // accept
            points[count++] = fallback;
        }
    }

    /**
     * Scans cntY positions along one side, starting at dirY, and appends an LLTerminationPoint for
     * each allowed position. Each point ends where the outward stretch of length termLen meets a
     * grid segment. A disallowed position may instead become the fallback. Each point's cost adds
     * the layout's penalty to the cells the stretch adds.
     */
    private void addSideCandidates(float tdir, float termLen,
                                   int dir, int dirY, int cntY,
                                   int penalty, LLLink link, Object node,
                                   boolean from) {
        if (cntY <= 0) {
            return;
        }
        int tmpdir = -1;
        int dirX = -1;
        int termCellCoord ;
        int farCCoord;
        int nearCCoord;
        // tmpdir is the axis perpendicular to the side (0 for x, 1 for y). dirX is 1 when outward
        // means increasing coordinates. Codes are 1 left, 2 right, 4 top, 8 bottom; any other code
        // is handled as top.
        switch (dir) {
        case 1 : tmpdir = 0;
            dirX = 0;
            break;
        case 2 : tmpdir = 0;
            dirX = 1;
            break;
        case 8 : tmpdir = 1;
            dirX = 1;
            break;
        default : tmpdir = 1;
            dirX = 0;
            break;
        }
        LLGrid grid = getGrid();
        // near is the boundary cell with clearance; far is the cell reached after moving termLen
        // outward from the side.
        nearCCoord = grid.findCellWithClearance(tmpdir, tdir, dirX == 1);
        farCCoord = grid.cellIndex(tmpdir, tdir + termLen, dirX == 1);
        int tmpRealCount = grid.getCount(tmpdir);
        int dirYRealCount = grid.getCount(1 - tmpdir);

        // Keeps far from lying inward of near, so the stretch length below is never taken across
        // the node.
        if (dirX == 1) {
            if (farCCoord < nearCCoord) {
                farCCoord = nearCCoord;
            }
        }
        else {
            if (farCCoord > nearCCoord) {
                farCCoord = nearCCoord;
            }
        }

        // If far is off the grid, this side adds nothing, not even a fallback.
        if (farCCoord < 0 || farCCoord >= tmpRealCount) {
            return;
        }
        // terminations are created from the center to the extremities.
        // positive and negative deltas to the center are alternated.

        int currDirYDelta = 0;

        int termYPos;

        // Slots begin at penalty times the array length. Because cntY never exceeds that length,
        // each nonzero preference gets its own band of slots.
        int idx = penalty * this.points.length;

        int currSliceLength = 0;
        int currTermCandCost = 0;
        int len = farCCoord - nearCCoord;
        currSliceLength = (len < 0) ? -len : len;

        // Starts at the middle cell and alternates outward with deltas 0, 1, -1, 2, -2 and so on.
        // Example: cntY 4, dirY 10 visits 11, 12, 10, 13.
        termCellCoord = (cntY - 1) / 2;
        termYPos = dirY + termCellCoord;
        LLGridSegment slice;
        int sharedSliceLength;
        int currSharedTermPenalty;

        for (int i = 0; i < cntY; i++) {
            int currTermYPos = termYPos + currDirYDelta;
            // Off-grid positions still advance the delta, so the alternation stays in step, but
            // they do not consume a slot.
            if (currTermYPos < 0 || currTermYPos >= dirYRealCount) {
                if (currDirYDelta <= 0) {
                    currDirYDelta = -currDirYDelta + 1;
                }
                else {
                    currDirYDelta = -currDirYDelta;
                }
                continue;
            }
            // calculates freeSliceLength.
            slice = grid.getLine(1 - tmpdir, currTermYPos).findSegment(nearCCoord);
            // No segment at near: every cell of the stretch counts.
            if (slice == null) {
                sharedSliceLength = currSliceLength;
            }
            else {
                // One segment spans near to far: the stretch adds nothing.
                if (slice.getStart() <= farCCoord && slice.getEnd() >= farCCoord) {
                    sharedSliceLength = 0;
                }
                else {
                    if (dirX == 1) {
                        sharedSliceLength = currSliceLength - (slice.getEnd() - nearCCoord);
                    }
                    else {
                        sharedSliceLength = currSliceLength - (nearCCoord - slice.getStart());
                    }
                    // A partly covered stretch counts at least 1, so it never ties with a fully
                    // covered one.
                    if (sharedSliceLength <= 0) {
                        sharedSliceLength = 1;
                    }
                }
            }
            // calculates currSharedTermPenalty.
            slice = grid.getLine(1 - tmpdir, currTermYPos).findNeighbor(farCCoord, dirX == 1);
            currSharedTermPenalty = sharedSliceLength;
            if (slice != null) {
                int segCoord = -1;
                int intervalStart = -1;
                int intervalEnd = -1;
                // Example: far 8, neighbour starting at 11 adds 3 to the cost and ends the
                // termination at cell 11.
                if (slice.getStart() > farCCoord) {
                    currSharedTermPenalty += slice.getStart() - farCCoord;
                    segCoord = slice.getStart();
                }
                else if (slice.getEnd() < farCCoord) {
                    currSharedTermPenalty += farCCoord - slice.getEnd();
                    segCoord = slice.getEnd();
                }
                else {
                    // When the neighbour covers far, the range holds the cells between near and
                    // far, excluding far. Example: increasing, near 5, far 8 gives 5..7; near
                    // equal to far at 8 gives 7..7.
                    segCoord = farCCoord;
                    if (dirX == 1) {
                        intervalStart = nearCCoord;
                        intervalEnd = farCCoord - 1;
                        if (intervalEnd < intervalStart) {
                            intervalStart = intervalEnd;
                        }
                    }
                    else {
                        intervalStart = farCCoord + 1;
                        intervalEnd = nearCCoord;
                        if (intervalEnd < intervalStart) {
                            intervalEnd = intervalStart;
                        }
                    }
                }
                // Cells are converted to world coordinates: the outward axis uses segCoord and the
                // other axis uses the position along the side. The hook returns the final cost.
                currSharedTermPenalty =
                        getLayout().
                        getTerminationPenalty(link.getLinkObject(),
                                              node,
                                              from,
                                              grid.getCoordinate(0, (tmpdir == 0) ? segCoord : currTermYPos),
                                              grid.getCoordinate(1, (tmpdir == 1) ? segCoord : currTermYPos),
                                              dir,
                                              currSharedTermPenalty);
                if (currSharedTermPenalty == LLTerminationCandAlgorithm.unsetValue) { // termination not allowed

                    if (fallback == null) {
                        fallback = new LLTerminationPoint(segCoord,
                                                          currTermYPos,
                                                          intervalStart,
                                                          intervalEnd,
                                                          tmpdir,
                                                          0,
                                                          idx,
                                                          dir,
                                                          slice);
                    }
                }
                else {
                    // coords[tmpdir] receives segCoord, so the point's coordinates come out as x,y
                    // whichever side it is on.
                    this.points[count++] = new LLTerminationPoint(segCoord,
                                                                  currTermYPos,
                                                                  intervalStart,
                                                                  intervalEnd,
                                                                  tmpdir,
                                                                  currSharedTermPenalty,
                                                                  idx,
                                                                  dir,
                                                                  slice);
                }
            }
            if (currDirYDelta <= 0) {
                currDirYDelta = -currDirYDelta + 1;
            }
            else {
                currDirYDelta = -currDirYDelta;
            }
            // Only positions that reached the grid checks advance the slot.
            idx = idx + 1;
        }
    }

    /**
     * Chooses one termination for a fixed point (csx, csy). Sides are tried left, right, top,
     * bottom. Each side is scored by tval, its distance from the point, with tdist as tie-break.
     * Comparisons are strict, so on a full tie the earlier side wins. The result is a one-element
     * points array, or count 0 if no side finds a segment.
     */
    private void findNearestCandidate(float csx, float csy,
                                      IlvRect rect, float minSegLen) {
        LLGrid grid = getGrid();
        float minX = rect.x;
        float MAXX = rect.x + rect.width;
        float minY = rect.y;
        float MAXY = rect.y + rect.height;

        int termX = 0;
        int termY = 0;
        int termRangeStart = -1;
        int termRangeEnd = -1;
        int dir = 1; // X_COORD;
        float minTval = LLTerminationCandAlgorithm.maxCost;
        float minTdist = LLTerminationCandAlgorithm.maxCost;
        LLGridSegment segment = null;
        boolean split = false;
        // Sides whose span misses the point score defaultVal minus the distance. Example: rect x
        // 0..100, y 0..50, point (100, 70): left 99900, right 100000, top maxCost, bottom 20, so
        // bottom wins.
        float defaultVal = 100000.0f;

        float tval;
        float tdist;
        int nearestIntervalCoord;

        // candidate on the left side (minX) of the node.
        int terminationX = grid.cellIndex(0, csx - minSegLen, false);
        int currTermPointY = grid.nearestCell(1, csy);
        // The left side is eligible only if the point is not right of the rect.
        if (csx <= MAXX) {
            tval = minX - csx;
            if (tval < 0) {
                tval = -tval;
            }
            if (csy < minY || MAXY < csy) {
                tval = defaultVal - tval;
            }
        }
        else {
            tval = LLTerminationCandAlgorithm.maxCost;
        }

        LLGridSegment minXSegment = grid.findSegment(terminationX,
                                                     currTermPointY,
                                                     0,
                                                     false);
        if (minXSegment != null) {
            int intervalStart = -1;
            int intervalEnd = -1;
            // A vertical segment crosses the escape row. The termination goes on its line and is
            // marked for splitting.
            if (!minXSegment.isHorizontal()) {
                nearestIntervalCoord = minXSegment.getLine().getCoordinate();
            }
            else if (minXSegment.getStart() > terminationX) {
                nearestIntervalCoord = minXSegment.getStart();
            }
            else if (minXSegment.getEnd() < terminationX) {
                nearestIntervalCoord = minXSegment.getEnd();
            }
            else {
                // The segment holds the escape cell, so the range covers the cells between it and
                // the point's cell, and is widened to one cell if empty.
                nearestIntervalCoord = terminationX;
                intervalStart = terminationX + 1;
                intervalEnd = grid.cellIndex(0, csx, false);
                if (intervalEnd < intervalStart) {
                    intervalEnd = intervalStart;
                }
            }
            // Tie-break: the distance between the chosen cell and the ideal escape position.
            tdist = grid.getCoordinate(0, nearestIntervalCoord) - (csx - minSegLen);
            if (tdist < 0) {
                tdist = -tdist;
            }
            if (tval < minTval || (tval == minTval && tdist < minTdist)) {
                dir = 1; // X_COORD;
                minTval = tval;
                minTdist = tdist;
                termX = nearestIntervalCoord;
                termY = currTermPointY;
                segment = minXSegment;
                termRangeStart = intervalStart;
                termRangeEnd = intervalEnd;
                split = !minXSegment.isHorizontal();
            }
        }

        // candidate on the right side (MAXX) of the node.
        terminationX = grid.cellIndex(0, csx + minSegLen, true);
        if (csx >= minX) {
            tval = MAXX - csx;
            if (tval < 0) {
                tval = -tval;
            }
            if (csy < minY || MAXY < csy) {
                tval = defaultVal - tval;
            }
        }
        else {
            tval = LLTerminationCandAlgorithm.maxCost;
        }

        LLGridSegment maxXSegment = grid.findSegment(terminationX,
                                                     currTermPointY,
                                                     0,
                                                     true);
        if (maxXSegment != null) {
            int intervalStart = -1;
            int intervalEnd = -1;
            if (!maxXSegment.isHorizontal()) {
                nearestIntervalCoord = maxXSegment.getLine().getCoordinate();
            }
            else if (maxXSegment.getStart() > terminationX) {
                nearestIntervalCoord = maxXSegment.getStart();
            }
            else if (maxXSegment.getEnd() < terminationX) {
                nearestIntervalCoord = maxXSegment.getEnd();
            }
            else {
                nearestIntervalCoord = terminationX;
                intervalStart = grid.cellIndex(0, csx, true);
                intervalEnd = terminationX - 1;
                if (intervalEnd < intervalStart) {
                    intervalStart = intervalEnd;
                }
            }
            tdist = grid.getCoordinate(0, nearestIntervalCoord) - (csx + minSegLen);
            if (tdist < 0) {
                tdist = -tdist;
            }
            if (tval < minTval || (tval == minTval && tdist < minTdist)) {
                dir = 2; // X_COORD;
                minTval = tval;
                minTdist = tdist;
                termX = nearestIntervalCoord;
                termY = currTermPointY;
                segment = maxXSegment;
                termRangeStart = intervalStart;
                termRangeEnd = intervalEnd;
                split = !maxXSegment.isHorizontal();
            }
        }

        // candidate on the top side (minY) of the node.
        int currTermPointX = grid.nearestCell(0, csx);
        int terminationY = grid.cellIndex(1, csy - minSegLen, false);
        if (csy <= MAXY) {
            tval = minY - csy;
            if (tval < 0) {
                tval = -tval;
            }
            if (csx < minX || MAXX < csx) {
                tval = defaultVal - tval;
            }
        }
        else {
            tval = LLTerminationCandAlgorithm.maxCost;
        }

        LLGridSegment minYSegment = grid.findSegment(terminationY,
                                                     currTermPointX,
                                                     1,
                                                     false);
        if (minYSegment != null) {
            int intervalStart = -1;
            int intervalEnd = -1;
            if (minYSegment.isHorizontal()) {
                nearestIntervalCoord = minYSegment.getLine().getCoordinate();
            }
            else if (minYSegment.getStart() > terminationY) {
                nearestIntervalCoord = minYSegment.getStart();
            }
            else if (minYSegment.getEnd() < terminationY) {
                nearestIntervalCoord = minYSegment.getEnd();
            }
            else {
                nearestIntervalCoord = terminationY;
                intervalStart = terminationY + 1;
                intervalEnd = grid.cellIndex(1, csy, false);
                if (intervalEnd < intervalStart) {
                    intervalEnd = intervalStart;
                }
            }
            tdist = grid.getCoordinate(1, nearestIntervalCoord) - (csy - minSegLen);
            if (tdist < 0) {
                tdist = -tdist;
            }
            if (tval < minTval || (tval == minTval && tdist < minTdist)) {
                dir = 4; // Y_COORD;
                minTval = tval;
                minTdist = tdist;
                termX = currTermPointX;
                termY = nearestIntervalCoord;
                segment = minYSegment;
                termRangeStart = intervalStart;
                termRangeEnd = intervalEnd;
                split = minYSegment.isHorizontal();
            }
        }

        // candidate on the bottom side (MAXY) of the node.
        terminationY = grid.cellIndex(1, csy + minSegLen, true);
        if (csy >= minY) {
            tval = MAXY - csy;
            if (tval < 0) {
                tval = -tval;
            }
            if (csx < minX || MAXX < csx) {
                tval = defaultVal - tval;
            }
        }
        else {
            tval = LLTerminationCandAlgorithm.maxCost;
        }

        LLGridSegment maxYSegment = grid.findSegment(terminationY,
                                                     currTermPointX,
                                                     1,
                                                     true);
        if (maxYSegment != null) {
            int intervalStart = -1;
            int intervalEnd = -1;
            if (maxYSegment.isHorizontal()) {
                nearestIntervalCoord = maxYSegment.getLine().getCoordinate();
            }
            else if (maxYSegment.getStart() > terminationY) {
                nearestIntervalCoord = maxYSegment.getStart();
            }
            else if (maxYSegment.getEnd() < terminationY) {
                nearestIntervalCoord = maxYSegment.getEnd();
            }
            else {
                nearestIntervalCoord = terminationY;
                intervalStart = grid.cellIndex(1, csy, true);
                intervalEnd = terminationY - 1;
                if (intervalEnd < intervalStart) {
                    intervalStart = intervalEnd;
                }
            }
            tdist = grid.getCoordinate(1, nearestIntervalCoord) - (csy + minSegLen);
            if (tdist < 0) {
                tdist = -tdist;
            }
            if (tval < minTval || (tval == minTval && tdist < minTdist)) {
                dir = 8; // Y_COORD;
                minTval = tval;
                minTdist = tdist;
                termX = currTermPointX;
                termY = nearestIntervalCoord;
                segment = maxYSegment;
                termRangeStart = intervalStart;
                termRangeEnd = intervalEnd;
                split = maxYSegment.isHorizontal();
            }
        }

        // creates candidate termination
        if (segment != null) {
            // replaces a crossing segment by a single-cell segment
            // at the termination.
            if (split) {
                // Adds a one-cell segment at the termination on the line along the escape
                // direction. That new segment then replaces the crossing one.
                if (segment.isHorizontal()) {
                    LLGridLine tmpLine = grid.getLine(0, termX);
                    tmpLine.addSegment(termY, termY);
                    segment = tmpLine.findSegment(termY);
                }
                else {
                    LLGridLine tmpLine = grid.getLine(1, termY);
                    tmpLine.addSegment(termX, termX);
                    segment = tmpLine.findSegment(termX);
                }
            }
            // Order and slot are 0. tCoord 0 stores (termX, termY) directly.
            this.points = new LLTerminationPoint[1];
            this.points[0] = new LLTerminationPoint(termX,
                                                    termY,
                                                    termRangeStart,
                                                    termRangeEnd,
                                                    0, // X_COORD,
                                                    0,
                                                    0,
                                                    dir,
                                                    segment);
            this.count = 1;
        }
        else {
            // points is left unchanged; count 0 marks the result empty.
            this.count = 0;
        }

    }

    /**
     * Widens each rect by its end's minimum segment length, so nodes closer than that count as
     * overlapping. Then it rates the x axis into indices 1 and 3 (left, right) and the y axis into
     * 0 and 2 (top, bottom).
     */
    private void computeSides(IlvRect from, IlvRect to,
                              int[] fromSides, int[] toSides) {
        IlvLongLinkLayout l = getLayout();
        float fminx = from.x;
        float fmaxx = from.x + from.width;
        float fminy = from.y;
        float fmaxy = from.y + from.height;
        float tminx = to.x;
        float tmaxx = to.x + to.width;
        float tminy = to.y;
        float tmaxy = to.y + to.height;
        float floffset = l.getMinStartSegmentLength();
        float tloffset = l.getMinEndSegmentLength();
        assignSides(fminx - floffset, fmaxx + floffset,
                    tminx - tloffset, tmaxx + tloffset,
                    1, 3, fromSides, toSides);
        assignSides(fminy - floffset, fmaxy + floffset,
                    tminy - tloffset, tmaxy + tloffset,
                    0, 2, fromSides, toSides);
    }

    /**
     * Lower values are preferred. Example: from [0,10], to [50,60]: centre 5 is at most 55, and
     * neither nesting nor overlap holds. So from's high side gets 1 and its low side 4, while to's
     * low side gets 1 and its high side 4.
     */
    static void assignSides(float fmin, float fmax, float tmin, float tmax,
                            int xc, int yc,
                            int[] fromSides, int[] toSides) {
        // Compares interval centres; the two branches mirror each other for nesting, overlap and
        // disjoint intervals.
        if (0.5f * (fmin + fmax) <= 0.5f * (tmin + tmax)) {
            if (fmin >= tmin) {
                fromSides[xc] = 3;
                fromSides[yc] = 2;
                toSides[xc] = 3;
                toSides[yc] = 2;
            }
            else if (fmax >= tmax) {
                fromSides[xc] = 2;
                fromSides[yc] = 3;
                toSides[xc] = 2;
                toSides[yc] = 3;
            }
            else if (fmax >= tmin) {
                fromSides[xc] = 3;
                fromSides[yc] = 2;
                toSides[xc] = 2;
                toSides[yc] = 3;
            }
            else {
                fromSides[xc] = 4;
                fromSides[yc] = 1;
                toSides[xc] = 1;
                toSides[yc] = 4;
            }
        }
        else {
            if (tmin >= fmin) {
                fromSides[xc] = 3;
                fromSides[yc] = 2;
                toSides[xc] = 3;
                toSides[yc] = 2;
            }
            else if (tmax >= fmax) {
                fromSides[xc] = 2;
                fromSides[yc] = 3;
                toSides[xc] = 2;
                toSides[yc] = 3;
            }
            else if (tmax >= fmin) {
                fromSides[xc] = 2;
                fromSides[yc] = 3;
                toSides[xc] = 3;
                toSides[yc] = 2;
            }
            else {
                fromSides[xc] = 1;
                fromSides[yc] = 4;
                toSides[xc] = 4;
                toSides[yc] = 1;
            }
        }
    }
}
