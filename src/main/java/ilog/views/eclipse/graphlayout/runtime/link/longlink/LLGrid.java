package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

/**
 * The grid on which the long link layout is done.
 */
final class LLGrid {

    // Coordinates for x and y axis
    private float[] origins;
    private float[] spacings;
    private float[] clearances;

    // Number of lines for x (vertical lines) and y (horizontal lines) axis
    private int[] counts;

    // The lines for x and y axis
    private LLGridLine[] xLines;
    private LLGridLine[] yLines;

    // Head of the list of pending lines
    // The lines are linked by their next pointer
    private LLGridLine pendingHead;
    private LLGridLine sentinel; // Special sentinel value for end of list

    private boolean modified; // Tells if the grid was modified

    /**
     * Initializes the grid.
     * 
     * @param x
     *            The origin for the x axis.
     * @param y
     *            The origin for the y axis.
     * @param xSpace
     *            The spacing of the lines for the x axis.
     * @param ySpace
     *            The spacing of the lines for the y axis.
     * @param xClearance
     *            The clearance of the lines from objects for the x axis.
     * @param yclearance
     *            The clearance of the lines from objects for the y axis.
     * @param xCount
     *            The number of lines for the x axis.
     * @param yCount
     *            The number of lines for the y axis.
     */
    void initialize(float x, float y, float xSpace, float ySpace, float xClearance, float yclearance, int xCount,
            int yCount) {

        origins = new float[2];
        origins[0] = x;
        origins[1] = y;

        spacings = new float[2];
        // Spacing is kept at least 1. This keeps the divisions in cellIndex and the clearance
        // searches finite, and each while loop that steps by one line moves by a positive amount,
        // so it ends.
        spacings[0] = xSpace > 1 ? xSpace : 1;
        spacings[1] = ySpace > 1 ? ySpace : 1;

        clearances = new float[2];
        // A clearance of at least 1 means a line passing exactly through a coordinate is never
        // counted as clear of it.
        clearances[0] = xClearance > 1 ? xClearance : 1;
        clearances[1] = yclearance > 1 ? yclearance : 1;

        counts = new int[2];
        counts[0] = xCount;
        counts[1] = yCount;
        xLines = new LLGridLine[xCount];
        yLines = new LLGridLine[yCount];
        for (int i = 0; i < xCount; i++) {
            // Each x line gets the last y index and each y line gets the last x index. grow passes
            // newy - 1 and newx - 1 the same way.
            xLines[i] = new LLGridLine(yCount - 1, i, false);
        }
        for (int i = 0; i < yCount; i++) {
            yLines[i] = new LLGridLine(xCount - 1, i, true);
        }
        // The pending list ends at this sentinel rather than at null, so even the last queued line
        // has a next line. addToPending tests exactly that, so a line is never queued twice.
        sentinel = new LLGridLine(1, -1, false);
        pendingHead = sentinel;
        modified = false;
    }

    /**
     * Flushes the grid.
     */
    void release() {
        // After this, every method except initialize fails on the null arrays.
        origins = null;
        spacings = null;
        clearances = null;
        for (int i = 0; i < counts[0]; i++) {
            xLines[i].clear();
        }
        for (int i = 0; i < counts[1]; i++) {
            yLines[i].clear();
        }
        counts = null;
        sentinel.clear();
        sentinel = null;
        pendingHead = null;
    }

    /**
     * Tells if the grid was modified.
     */
    boolean isModified() {
        return modified;
    }

    /**
     * Mark the grid as modified.
     */
    void setModified(boolean value) {
        modified = value;
    }

    /**
     * Gets the origin of a grid axis.
     * 
     * @param index
     *            0->x axis, 1->y axis.
     */
    float getOrigin(int index) {
        return origins[index];
    }

    /**
     * Gets the end of a grid axis.
     * 
     * @param index
     *            0->x axis, 1->y axis.
     */
    float getEnd(int index) {
        // This is one spacing past the last line. Origin 10, spacing 5 and count 4 give lines at
        // 10, 15, 20 and 25, and an end of 30.
        return origins[index] + counts[index] * spacings[index];
    }

    /**
     * Gets the coordinate of a grid line on an axis.
     * 
     * @param axis
     *            0->x axis, 1->y axis.
     * @param line
     *            The index of the line on the axis.
     */
    float getCoordinate(int axis, int line) {
        return origins[axis] + line * spacings[axis];
    }

    /**
     * Returns the index for a coordinate on an axis.
     * 
     * @param axis
     *            0->x axis, 1->y axis.
     * @param coordinate
     *            The coordinate on the axis.
     * @param roundUp
     *            If true, the index is rounded up, otherwise it is
     *            rounded down.
     */
    int cellIndex(int axis, float coordinate, boolean roundUp) {
        // The result is not clamped to the grid. Origin 0, spacing 10 and coordinate 25 give 2.5,
        // so 3 rounded up or 2 rounded down. A coordinate on a line gives the same index both
        // ways.
        float position = (coordinate - getOrigin(axis)) / spacings[axis];
        if (roundUp) {
            return (int) Math.ceil(position);
        }
        return (int) Math.floor(position);
    }

    /**
     * Gets the grid line that is nearest to a given
     * coordinate on an axis.
     * 
     * @param axis
     *            0->x axis, 1->y axis.
     * @param coordinate
     *            The coordinate on the axis.
     */
    int nearestCell(int axis, float coordinate) {
        int i1 = cellIndex(axis, coordinate, false);
        int i2 = cellIndex(axis, coordinate, true);
        float d1 = coordinate - getCoordinate(axis, i1);
        float d2 = getCoordinate(axis, i2) - coordinate;
        // A tie goes to the higher line. On a line, both candidates are the same index.
        return d1 < d2 ? i1 : i2;
    }

    /**
     * Returns the index of a grid line on an axis matching
     * a given coordinate.
     * 
     * @param axis
     *            0->x axis, 1->y axis.
     * @param coordinate
     *            The coordinate on the axis.
     * @param high
     *            If true, the line will be on the high end
     *            the coordinate.
     */
    int findCellWithClearance(int axis, float coordinate, boolean high) {
        float position = (coordinate - getOrigin(axis)) / spacings[axis];
        if (high) {
            int index = (int) Math.floor(position);
            // The high side gives the first line at least the clearance above the coordinate, and
            // the low side the last line at least the clearance below. The result may fall outside
            // the grid. Origin 0, spacing 10, clearance 3 and coordinate 28 give 4 on the high
            // side and 2 on the low side.
            while (getCoordinate(axis, index) - coordinate < clearances[axis]) {
                index++;
            }
            return index;
        }
        int index = (int) Math.ceil(position);
        while (coordinate - getCoordinate(axis, index) < clearances[axis]) {
            index--;
        }
        return index;
    }

    /**
     * Gets the number of lines on an axis of the
     * grid.
     * 
     * @param axis
     *            0 -> x axis, 1 -> y axis.
     */
    int getCount(int axis) {
        return counts[axis];
    }

    /**
     * Gets the space between the lines on an axis of the
     * grid.
     * 
     * @param axis
     *            0 -> x axis, 1 -> y axis.
     */
    float getSpacing(int axis) {
        return spacings[axis];
    }

    /**
     * Gets a line on the grid.
     * 
     * @param axis
     *            The axis of the line to get: 0 -> x axis, 1 -> y axis.
     * @param index
     *            The index of the line on the axis.
     */
    LLGridLine getLine(int axis, int index) {
        if (axis == 0) {
            return xLines[index];
        }
        return yLines[index];
    }

    /**
     * Finds the first free segment on a given axis.
     * 
     * @param index
     *            The index on the other axis.
     * @param line
     *            The line index on the grid.
     * @param axis
     *            The axis on which to do the search: 0->x, 1->y.
     * @param forward
     *            If true, the search goes towards higher indexes,
     *            if false towards lower indexes.
     */
    LLGridSegment findSegment(int index, int line, int axis, boolean forward) {
        if (index < 0 || index >= counts[axis]) {
            return null;
        }
        if (line < 0 || line >= counts[1 - axis]) {
            return null;
        }
        // The gap lies on the line that runs along the axis. If it covers index, it is the answer.
        // Otherwise the scan over crossing lines stops at the gap's near end, and the gap is
        // returned when no crossing line qualifies first.
        LLGridSegment result = getLine(1 - axis, line).findGap(this, index, forward);
        int count = counts[axis];
        int start, stop;
        if (forward) {
            start = index > 0 ? index : 0;
            stop = count;
        } else {
            start = index < count ? index : count - 1;
            stop = -1;
        }
        if (result != null) {
            if (index < result.getStart()) {
                stop = result.getStart();
            } else if (index > result.getEnd()) {
                stop = result.getEnd();
            } else {
                return result;
            }
        }
        if (forward) {
            for (int j = start; j < stop; j++) {
                LLGridSegment segment = getLine(axis, j).findSegment(line);
                if (segment != null && !segment.isFree(this, 0, Integer.MAX_VALUE)) {
                    return segment;
                }
            }
        } else {
            for (int j = start; j > stop; j--) {
                LLGridSegment segment = getLine(axis, j).findSegment(line);
                if (segment != null && !segment.isFree(this, 0, Integer.MAX_VALUE)) {
                    return segment;
                }
            }
        }
        return result;
    }

    /**
     * Gets the center cell of an object on a given axis.
     * 
     * @param bounds
     *            The bounds of the object.
     * @param axis
     *            0->x axis, 1->y axis.
     * @param clearance
     *            The clearance of the object.
     */
    int centerCellInRect(IlvRect bounds, int axis, float clearance) {
        float min = getMinCoord(bounds, axis) + clearance;
        float extent = getExtent(bounds, axis);
        // An object narrower than twice the clearance takes the middle of the lines inside its
        // bounds, or the first line after its low edge when none falls inside. Origin 0, spacing
        // 10, x 12, width 4 and clearance 3 give c1 = 2 and c2 = 1, so the result is 2.
        if (extent < 2 * clearance) {
            int c1 = cellIndex(axis, min - clearance, true);
            int c2 = cellIndex(axis, min - clearance + extent, false);
            if (c1 < c2) {
                return (c1 + c2) / 2;
            }
            return c1;
        }
        // Otherwise the result is the first line at or past the low edge plus the clearance.
        return cellIndex(axis, min, true);
    }

    /**
     * Gets the index of the grid line on an axis that
     * comes after the end of an object.
     * 
     * @param bounds
     *            The bounds of the object.
     * @param axis
     *            0->x axis, 1->y axis.
     * @param clearance
     *            The clearance of the object.
     */
    int farCellInRect(IlvRect bounds, int axis, float clearance) {
        float max = getMaxCoord(bounds, axis) - clearance;
        float extent = getExtent(bounds, axis);
        // This mirrors centerCellInRect, but with no line inside the bounds it falls back to the
        // last line before the high edge.
        if (extent < 2 * clearance) {
            int c1 = cellIndex(axis, max + clearance - extent, true);
            int c2 = cellIndex(axis, max + clearance, false);
            if (c1 < c2) {
                return (c1 + c2) / 2;
            }
            return c2;
        }
        return cellIndex(axis, max, false);
    }

    /**
     * Puts a line in the pending list.
     * The pending list is the list of lines
     * that have been modified when laying out
     * a list of links.
     */
    void addToPending(LLGridLine line) {
        // Only a line with no next line is linked in. A line already in the list keeps its place,
        // and the list stays a simple chain ending at the sentinel.
        if (!line.hasNextLine()) {
            line.setNextLine(pendingHead);
            pendingHead = line;
        }
    }

    /**
     * "Resets" the grid for a new web of
     * links.
     */
    void resetLines() {
        int xCount = counts[0];
        int yCount = counts[1];
        for (int i = 0; i < xCount; i++) {
            xLines[i].compact(false);
        }
        for (int i = 0; i < yCount; i++) {
            yLines[i].compact(false);
        }
        // Every line has just been compacted, so the pending list is dropped as a whole instead of
        // being walked.
        pendingHead = sentinel;
    }

    /**
     * Clears the pending list without
     * reseting the grid.
     */
    void clearPending() {
        LLGridLine line = pendingHead;
        while (line != sentinel) {
            // The next line is read before compact runs, so the walk does not depend on what
            // compact leaves in the line's link.
            LLGridLine next = line.getNextLine();
            line.compact(false);
            line = next;
        }
        pendingHead = sentinel;
    }

    /**
     * Flushes the pending lines.
     * This is like reseting the grid,
     * but only the lines that have
     * been modified are touched.
     */
    void flushPending() {
        LLGridLine line = pendingHead;
        while (line != sentinel) {
            // The next line is read before reset, for the same reason as in clearPending.
            LLGridLine next = line.getNextLine();
            line.reset();
            line = next;
        }
        pendingHead = sentinel;
    }

    /**
     * Tells if a range on an axis is covered by
     * a segment in the grid.
     * 
     * @param axis
     *            The axis on which the range to test
     *            is located: 0->x, 1->y.
     * @param lineIndex
     *            The index of the line on the other
     *            axis to test.
     * @param range
     *            The range to test on the line.
     */
    boolean isCovered(int axis, int lineIndex, int[] range) {
        LLGridLine line = getLine(1 - axis, lineIndex);
        if (line == null) {
            return false;
        }
        // range[0] must lie in a segment, and range[1] must not pass that segment's end. The range
        // is expected low to high.
        LLGridSegment segment = line.findSegment(range[0]);
        if (segment == null) {
            return false;
        }
        if (segment.getStart() > range[1]) {
            return false;
        }
        if (segment.getEnd() < range[1]) {
            return false;
        }
        return true;
    }

    /**
     * Tells if a cell lies inside the bounds of an object,
     * keeping the clearance from its border.
     * 
     * @param x
     *            The x grid line of the cell.
     * @param y
     *            The y grid line of the cell.
     * @param bounds
     *            The bounds of the object.
     */
    boolean containsCell(int x, int y, IlvRect bounds) {
        // A line counts when it is closer than the clearance to the bounds, or inside them. Origin
        // 0, spacing 10, clearance 3 and x 12 to 16 give min = max = 1, so the line at 10 is
        // included.
        int min = findCellWithClearance(0, bounds.x, false) + 1;
        int max = findCellWithClearance(0, bounds.x + bounds.width, true) - 1;
        if (min > x || x > max) {
            return false;
        }
        min = findCellWithClearance(1, bounds.y, false) + 1;
        max = findCellWithClearance(1, bounds.y + bounds.height, true) - 1;
        if (min > y || y > max) {
            return false;
        }
        return true;
    }

    /**
     * Updates or adds a line segment to the grid. It is
     * only done if the link makes use of the segment. The
     * function also takes care of merging segments.
     * 
     * @param axis
     *            The axis of the segment: 0 -> x, 1 -> y.
     * @param index
     *            The index of the segment.
     * @param range
     *            The range to test on the segment.
     * @param link
     *            The link that might use the segment.
     * @param d
     *            The index of the segment of the link.
     */
    void updateLinkSegments(int axis, int index, int[] range, LLLink link, int d) {
        // Only a link segment running along this axis is recorded.
        if (link.getParity(d) != axis) {
            return;
        }
        LLGridLine line = getLine(1 - axis, index);
        if (line == null) {
            return;
        }
        // The range may arrive in either order.
        int r0 = Math.min(range[0], range[1]);
        int r1 = Math.max(range[0], range[1]);

        // The sign of the length gives the link's direction, which decides which neighbour is
        // tried first. A segment ending just before r0 is stretched to r1, or a segment starting
        // just after r1 is stretched back to r0. At most one merge is done.
        if (link.getSegmentLengths()[d] >= 0) {
            boolean added = true;
            // The link is forward from here, it might be able to
            // merge segments in the forward direction.
            if (!link.isForwardFree(d)) {
                LLGridSegment segment = line.findSegment(r0 - 1);
                if (segment != null) {
                    segment.setEnd(r1);
                    added = false;
                }
            }
            if (added && !link.isBackwardFree(d)) {
                LLGridSegment segment = line.findSegment(r1 + 1);
                if (segment != null) {
                    segment.setStart(r0);
                    added = false;
                }
            }
            if (added) {
                // No segment to merge, add it.
                line.addSegment(r0, r1);
            }
        } else {
            boolean added = true;
            if (!link.isBackwardFree(d)) {
                LLGridSegment segment = line.findSegment(r0 - 1);
                if (segment != null) {
                    segment.setEnd(r1);
                    added = false;
                }
            }
            if (added && !link.isForwardFree(d)) {
                LLGridSegment segment = line.findSegment(r1 + 1);
                if (segment != null) {
                    segment.setStart(r0);
                    added = false;
                }
            }
            if (added) {
                line.addSegment(r0, r1);
            }
        }
        // The line is queued so clearPending or flushPending reaches it later.
        addToPending(line);
    }

    /**
     * Marks an object on the grid.
     */
    void markRect(IlvRect bounds) {
        int minx = findCellWithClearance(0, bounds.x, false);
        int maxx = findCellWithClearance(0, bounds.x + bounds.width, true);
        // With non-negative extents, the low and high searches never cross. This only rejects
        // inverted bounds.
        if (minx >= maxx) {
            return;
        }
        int miny = findCellWithClearance(1, bounds.y, false);
        int maxy = findCellWithClearance(1, bounds.y + bounds.height, true);
        if (miny >= maxy) {
            return;
        }

        // Stepping inward keeps only the lines closer than the clearance to the object. The range
        // can end up empty when no line falls in that band.
        minx++;
        maxx--;
        miny++;
        maxy--;

        // The range is clamped to the grid, since the clearance searches may leave it.
        if (minx < 0) {
            minx = 0;
        }
        if (miny < 0) {
            miny = 0;
        }
        if (maxx >= counts[0]) {
            maxx = counts[0] - 1;
        }
        if (maxy >= counts[1]) {
            maxy = counts[1] - 1;
        }
        markRange(minx, maxx, miny, maxy);
    }

    /**
     * Marks an object on the grid.
     */
    void markPoint(IlvPoint point) {
        float value = point.x;
        int min = (int) Math.ceil((value - getOrigin(0)) / spacings[0]);
        while (value - getCoordinate(0, min) < clearances[0]) {
            min--;
        }
        int max = min;
        while (getCoordinate(0, max) - value < clearances[0]) {
            max++;
        }

        value = point.y;
        int miny = (int) Math.ceil((value - getOrigin(1)) / spacings[1]);
        while (value - getCoordinate(1, miny) < clearances[1]) {
            miny--;
        }
        int maxy = miny;
        while (getCoordinate(1, maxy) - value < clearances[1]) {
            maxy++;
        }

        min++;
        max--;
        miny++;
        maxy--;

        if (min < 0) {
            min = 0;
        }
        if (miny < 0) {
            miny = 0;
        }
        if (max >= counts[0]) {
            max = counts[0] - 1;
        }
        if (maxy >= counts[1]) {
            maxy = counts[1] - 1;
        }
        markRange(min, max, miny, maxy);
    }

    private void markRange(int mincol, int maxcol, int minrow, int maxrow) {
        // Vertical lines lose the row range and horizontal lines lose the column range, so no
        // route passes through the marked area in either direction.
        if (maxrow >= minrow - 1) {
            // Mark x lines
            for (int i = mincol; i <= maxcol; i++) {
                xLines[i].removeRange(this, minrow, maxrow);
            }
        }
        if (maxcol >= mincol - 1) {
            // Mark y lines
            for (int i = minrow; i <= maxrow; i++) {
                yLines[i].removeRange(this, mincol, maxcol);
            }
        }
    }

    /**
     * Marks an object on the grid
     */
    void markLine(IlvPoint p, IlvPoint q) {
        markPoint(p);
        // A zero-length line is a single point, and its one end is already marked.
        if (p.x == q.x && p.y == q.y) {
            return;
        }
        markPoint(q);
        boolean useHorizontal = false;
        boolean useVertical = false;
        float dx = q.x - p.x;
        float dy = q.y - p.y;
        float adx = dx > 0 ? dx : -dx;
        float ady = dy > 0 ? dy : -dy;
        if (ady == 0) {
            useHorizontal = true;
        } else if (adx == 0) {
            useVertical = true;
        } else if (adx > ady) {
            float a = dy / dx;
            // A slope under 0.2, about 11.3 degrees, counts as axis-parallel.
            if (-0.2f < a && a < 0.2f) {
                useHorizontal = true;
            }
        } else {
            float a = dx / dy;
            if (-0.2f < a && a < 0.2f) {
                useVertical = true;
            }
        }
        // A diagonal line marks only its two ends.
        if (!useHorizontal && !useVertical) {
            return;
        }

        float value = dx > 0 ? p.x : q.x;
        int minx = (int) Math.floor((value - getOrigin(0)) / spacings[0]);
        // The band runs from the first line closer than the clearance past the low end to the last
        // line closer than it past the high end. When dx is 0, p.x and q.x are equal, so either
        // choice works.
        while (value - getCoordinate(0, minx) >= clearances[0]) {
            minx++;
        }
        value = dx > 0 ? q.x : p.x;
        int maxx = (int) Math.ceil((value - getOrigin(0)) / spacings[0]);
        while (getCoordinate(0, maxx) - value >= clearances[0]) {
            maxx--;
        }
        value = dy > 0 ? p.y : q.y;
        int miny = (int) Math.floor((value - getOrigin(1)) / spacings[1]);
        while (value - getCoordinate(1, miny) >= clearances[1]) {
            miny++;
        }
        value = dy > 0 ? q.y : p.y;
        int maxy = (int) Math.ceil((value - getOrigin(1)) / spacings[1]);
        while (getCoordinate(1, maxy) - value >= clearances[1]) {
            maxy--;
        }

        if (minx < 0) {
            minx = 0;
        }
        if (miny < 0) {
            miny = 0;
        }
        if (maxx >= counts[0]) {
            maxx = counts[0] - 1;
        }
        if (maxy >= counts[1]) {
            maxy = counts[1] - 1;
        }

        for (int i = minx; i <= maxx; i++) {
            for (int j = miny; j <= maxy; j++) {
                // Only the single crossing index is removed. A nearly horizontal line blocks the
                // horizontal line at this column, and a nearly vertical one blocks the vertical
                // line at this row.
                if (crossesSegment(i, j, p, q)) {
                    if (useHorizontal) {
                        yLines[j].removeRange(this, i, i);
                    } else {
                        xLines[i].removeRange(this, j, j);
                    }
                }
            }
        }
    }

    /**
     * Marks a segment on the grid
     */
    void markSpan(boolean horizontal, int index, int[] range) {
        if (horizontal) {
            yLines[index].removeRange(this, range[0], range[1]);
        } else {
            xLines[index].removeRange(this, range[0], range[1]);
        }
    }

    private boolean crossesSegment(int i, int j, IlvPoint p, IlvPoint q) {
        float x = getCoordinate(0, i);
        float y = getCoordinate(1, j);
        float minx, maxx, miny, maxy;
        if (p.x < q.x) {
            minx = p.x;
            maxx = q.x;
        } else {
            minx = q.x;
            maxx = p.x;
        }
        if (p.y < q.y) {
            miny = p.y;
            maxy = q.y;
        } else {
            miny = q.y;
            maxy = p.y;
        }

        // crossY: y of the segment at the x line, crossX: x of the segment at the y line
        float crossY = 0, crossX = 0;

        float dx = q.x - p.x;
        float dy = q.y - p.y;
        if (dx == 0) {
            // Float.MAX_VALUE is never inside the bounding box, so the direction parallel to the
            // segment is not tested.
            crossY = Float.MAX_VALUE;
            crossX = p.x;
        } else if (dy == 0) {
            crossY = p.y;
            crossX = Float.MAX_VALUE;
        } else {
            crossY = p.y + (x - p.x) * dy / dx;
            crossX = p.x + (y - p.y) * dx / dy;
        }
        // A hit needs the crossing to lie within the segment's bounding box and within the
        // clearance of the grid point. For p (0,0), q (20,2), spacing 10 and clearance 3, the
        // point (10,0) gives crossY 1, so it is hit.
        if (minx <= crossX && crossX <= maxx) {
            crossX -= x;
            if (crossX < 0) {
                crossX = -crossX;
            }
            if (crossX < clearances[0]) {
                return true;
            }
        }
        if (miny <= crossY && crossY <= maxy) {
            crossY -= y;
            if (crossY < 0) {
                crossY = -crossY;
            }
            if (crossY < clearances[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grows the grid by a given number of lines in
     * each direction.
     * 
     * @param n
     *            Number of lines to add in each
     *            direction.
     */
    boolean grow(int n) {
        int sx = counts[0];
        int sy = counts[1];
        // An axis with no lines is never grown, and false means the grid is unchanged.
        if (sx == 0) {
            return false;
        }
        if (sy == 0) {
            return false;
        }

        // Get the number of lines to add in each direction
        // This may be different if there are free lines
        // at the borders of the grid.
        int left = 0;
        int right = 0;
        int bottom = 0;
        int top = 0;
        // A border line counts as free when isFreeUpTo reports it free up to the last cross index.
        // Each leading free line lowers the number added on that side. With n = 3, a free first
        // line and a used second one give left = 2. When all n are free, that side gets none.
        for (int i = 0; i < n; i++) {
            if (i >= sx || !xLines[i].isFreeUpTo(sy - 1)) {
                left = n - i;
                break;
            }
        }
        for (int i = 0; i < n; i++) {
            if (i >= sx || !xLines[sx - 1 - i].isFreeUpTo(sy - 1)) {
                right = n - i;
                break;
            }
        }
        for (int i = 0; i < n; i++) {
            if (i >= sy || !yLines[i].isFreeUpTo(sx - 1)) {
                bottom = n - i;
                break;
            }
        }
        for (int i = 0; i < n; i++) {
            if (i >= sy || !yLines[sy - 1 - i].isFreeUpTo(sx - 1)) {
                top = n - i;
                break;
            }
        }
        int newx = sx + left + right;
        int newy = sy + bottom + top;
        // This is also false when every border already has n free lines, and nothing has been
        // moved yet.
        if (newx == sx && newy == sy) {
            return false;
        }

        // There is something to do
        // First, move the existing lines
        for (int i = 0; i < sx; i++) {
            // Existing lines are shifted before the arrays are rebuilt. x lines take left then
            // bottom, and y lines take the same two in reverse, because each line's own axis is
            // swapped.
            xLines[i].moveLine(left, bottom);
        }
        for (int i = 0; i < sy; i++) {
            yLines[i].moveLine(bottom, left);
        }

        if (left + right != 0) {
            // Add lines to the left
            LLGridLine[] lines = new LLGridLine[newx];
            for (int i = 0; i < left; i++) {
                lines[i] = new LLGridLine(newy - 1, i, false);
                addToPending(lines[i]);
            }
            for (int i = 0; i < sx; i++) {
                lines[i + left] = xLines[i];
            }
            for (int i = sx + left; i < newx; i++) {
                lines[i] = new LLGridLine(newy - 1, i, false);
                addToPending(lines[i]);
            }
            xLines = lines;
            counts[0] = newx;
            // Move origin to the left
            origins[0] -= left * spacings[0];
        }
        if (bottom + top != 0) {
            // Add lines to the bottom
            LLGridLine[] lines = new LLGridLine[newy];
            for (int i = 0; i < bottom; i++) {
                lines[i] = new LLGridLine(newx - 1, i, true);
                addToPending(lines[i]);
            }
            for (int i = 0; i < sy; i++) {
                lines[i + bottom] = yLines[i];
            }
            for (int i = sy + bottom; i < newy; i++) {
                lines[i] = new LLGridLine(newx - 1, i, true);
                addToPending(lines[i]);
            }
            yLines = lines;
            counts[1] = newy;
            // Move origin to the bottom
            origins[1] -= bottom * spacings[1];
        }

        if (left != 0) {
            // Add segments to the white part of the grid on the left
            for (int i = 0; i < newy; i++) {
                // A segment covering the first old column is stretched to 0, so the new strip
                // joins it. Otherwise the strip becomes its own segment.
                LLGridSegment segment = yLines[i].findSegment(left);
                if (segment == null) {
                    yLines[i].addSegment(0, left - 1);
                } else {
                    segment.setStart(0);
                }
            }
        }
        if (right != 0) {
            // Add segments to the white part of the grid on the right
            for (int i = 0; i < newy; i++) {
                // Likewise, a segment reaching the last old column is stretched to the new end.
                LLGridSegment segment = yLines[i].findSegment(newx - right - 1);
                if (segment == null) {
                    yLines[i].addSegment(newx - right, newx - 1);
                } else {
                    segment.setEnd(newx - 1);
                }
            }
        }
        if (bottom != 0) {
            // Add segments to the white part of the grid on the bottom
            for (int i = 0; i < newx; i++) {
                LLGridLine line = xLines[i];
                LLGridSegment segment = line.findSegment(bottom);
                if (segment == null) {
                    line.addSegment(0, bottom - 1);
                } else {
                    segment.setStart(0);
                }
            }
        }
        if (top != 0) {
            // Add segments to the white part of the grid on the top
            for (int i = 0; i < newx; i++) {
                LLGridLine line = xLines[i];
                LLGridSegment segment = line.findSegment(newy - top - 1);
                if (segment == null) {
                    line.addSegment(newy - top, newy - 1);
                } else {
                    segment.setEnd(newy - 1);
                }
            }
        }
        return true;
    }

    static float getMinCoord(IlvRect bounds, int axis) {
        return axis == 0 ? bounds.x : bounds.y;
    }

    static float getMaxCoord(IlvRect bounds, int axis) {
        return axis == 0 ? bounds.x + bounds.width : bounds.y + bounds.height;
    }

    static float getExtent(IlvRect bounds, int axis) {
        return axis == 0 ? bounds.width : bounds.height;
    }

}
