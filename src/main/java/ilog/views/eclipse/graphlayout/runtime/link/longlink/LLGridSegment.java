package ilog.views.eclipse.graphlayout.runtime.link.longlink;

/**
 * A segment of a grid line.
 */
final class LLGridSegment {
    private LLGridLine line;
    private int start, end;
    private LLGridSegment prev;
    private LLGridSegment next;
    private LLGridSegment partner;
    private int cost;
    /**
     * The plateau is the range where costAt returns the plain cost. Integer.MAX_VALUE and -1 mean
     * no plateau is set; a cost of Integer.MAX_VALUE means no cost is set yet.
     */
    private int plateauStart, plateauEnd;
    private int minCost;

    /**
     * 'next' is passed in so a split in removeRange can splice the new right part before the old
     * successor.
     */
    LLGridSegment(LLGridLine line, int start, int end, LLGridSegment next) {
        this.line = line;
        this.start = start;
        this.end = end;
        this.cost = Integer.MAX_VALUE;
        this.plateauStart = Integer.MAX_VALUE;
        this.plateauEnd = -1;
        this.minCost = Integer.MAX_VALUE;
        this.prev = null;
        this.next = next;
        this.partner = null;
    }

    // Detach the segment to help Garbage Collector to do its job.
    void detach() {
        prev = null;
        next = null;
        partner = null;
        line = null;
    }

    LLGridLine getLine() {
        return line;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    void setStart(int start) {
        this.start = start;
    }

    void setEnd(int end) {
        this.end = end;
    }

    LLGridSegment getNext() {
        return next;
    }

    LLGridSegment getPrev() {
        return prev;
    }

    void setLinks(LLGridSegment prev, LLGridSegment next) {
        this.prev = prev;
        this.next = next;
    }

    boolean isHorizontal() {
        return getLine().isHorizontal();
    }

    // Test if the segment is free along its line from 'start' to 'end'.
    boolean isFree(LLGrid grid, int start, int end) {
        // The range is inclusive and clamped to this segment. A removed segment counts as free.
        // Each cell is checked through getCrossingSegment, so the cost grows with the range
        // length.
        if (isRemoved()) {
            return true;
        }
        LLGridLine line = getLine();
        if (start < this.start) {
            start = this.start;
        }
        if (end > this.end) {
            end = this.end;
        }
        for (int position = start; position <= end; position++) {
            if (line.getCrossingSegment(grid, position) != null) {
                return false;
            }
        }
        return true;
    }

    // Indicates if the segment has been removed or not. If true, the segment has been logically removed and
    // will be physically removed when doing the compaction.
    boolean isRemoved() {
        // The pair -1, -1 is the removal marker, so a live segment must never span exactly -1 to
        // -1.
        return start == -1 && end == -1;
    }

    // Process the compaction
    void compact() {
        // Drops only removed segments directly following this one, along next links (chain form).
        LLGridSegment next = this.next;
        // Remove all removed segments
        while (next != null && next.isRemoved()) {
            LLGridSegment nextSegment = next.getNext();
            next.detach();
            next = nextSegment;
        }
        this.next = next;
    }

    // Remove the range from the current segment.
    void removeRange(int removeStart, int removeEnd) {
        // Already removed
        if (isRemoved()) {
            return;
        }
        // Range starts after the segment ends
        if (removeStart > end) {
            return;
        }
        // Range ends before the segment starts
        if (removeEnd < start) {
            return;
        }
        // Example for segment 0..10: removing 0..4 leaves 5..10, removing 8..20 leaves 0..7, and
        // removing 3..5 leaves 0..2 plus a new segment 6..10 placed as next.
        if (removeStart <= start) {
            // Remove all segment
            if (end <= removeEnd) {
                start = -1;
                end = -1;
            } else {
                // Remove first part of segment
                start = removeEnd + 1;
            }
        } else {
            // Remove end part of segment
            if (end <= removeEnd) {
                end = removeStart - 1;
            } else {
                // Segment is cross along all the range
                // Create a new segment on the right
                LLGridSegment nextSegment = new LLGridSegment(line, removeEnd + 1, end, next);
                next = nextSegment;
                end = removeStart - 1;
            }
        }
    }

    boolean needsCostShift() {
        // True whenever the plateau does not span the whole segment, which includes a plateau that
        // was never set.
        return (plateauStart > start || plateauEnd < end);
    }

    int getPlateauStart() {
        return plateauStart;
    }

    int getPlateauEnd() {
        return plateauEnd;
    }

    void setPlateauStart(int plateauStart) {
        this.plateauStart = plateauStart;
    }

    void setPlateauEnd(int plateauEnd) {
        this.plateauEnd = plateauEnd;
    }

    boolean hasPartner() {
        return (partner != null);
    }

    LLGridSegment getPartner() {
        return partner;
    }

    void setPartner(LLGridSegment partner) {
        this.partner = partner;
    }

    int getCost() {
        return cost;
    }

    void setCost(int cost) {
        this.cost = cost;
    }

    /**
     * Get the cost at "position".
     * Inside the flat plateau the cost is the segment cost; outside it, the cost grows by one per cell
     * of distance to the plateau. Positions outside the segment have the cost Integer.MAX_VALUE.
     */
    int costAt(int position) {
        // Does it crosses the segment?
        int sc = getCost();
        // An unset cost returns before any arithmetic, so no sum overflows. Example: segment
        // 0..10, plateau 3..5, cost 7 gives 9 at position 1, 7 at 4, 10 at 8 and Integer.MAX_VALUE
        // at 12.
        if (sc == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (position >= start && position <= end) {
            if (position < plateauStart) {
                return sc + (plateauStart - position);
            } else if (position > plateauEnd) {
                return sc + (position - plateauEnd);
            }
            return sc;
        }
        return Integer.MAX_VALUE;
    }

    int getMinCost() {
        return minCost;
    }

    void setMinCost(int minCost) {
        this.minCost = minCost;
    }

    void updateMinCost(int minCost) {
        // Keeps the smallest value ever offered.
        if (minCost < this.minCost) {
            this.minCost = minCost;
        }
    }

    void resetCost() {
        partner = null;
        cost = Integer.MAX_VALUE;
        plateauStart = Integer.MAX_VALUE;
        plateauEnd = -1;
        minCost = Integer.MAX_VALUE;
    }

    void resetTree() {
        // Follows both links, so it covers a tree as well as a chain.
        resetCost();
        if (prev != null) {
            prev.resetTree();
        }
        if (next != null) {
            next.resetTree();
        }
    }

    void shift(int deltaX) {
        // Removed segments keep their -1 marker unshifted so they stay removed, and unset plateau
        // bounds keep their sentinels. Children are shifted either way.
        if (!isRemoved()) {
            start += deltaX;
            end += deltaX;
            if (plateauStart != Integer.MAX_VALUE) {
                plateauStart += deltaX;
            }
            if (plateauEnd != -1) {
                plateauEnd += deltaX;
            }
        }
        if (prev != null) {
            prev.shift(deltaX);
        }
        if (next != null) {
            next.shift(deltaX);
        }
    }

    /**
     * Indicates the segment in this grid line that is crossing the grid line at 'position'. This can be either a segment with a different direction than the current or null (means that point is free).
     */
    LLGridSegment getCrossingSegment(LLGrid grid, int position) {
        return getLine().getCrossingSegment(grid, position);
    }
}
