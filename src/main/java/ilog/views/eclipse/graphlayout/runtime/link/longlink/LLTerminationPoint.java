/*
 * Holds one candidate place where a link's route meets its end node: grid cell coordinates, a side
 * code, a cost (order), a tie-break rank (slot), the grid segment it lies on and an inclusive cell
 * range. Two inner QuickSort subclasses reorder arrays of these in place, moving null entries to
 * the end. computeOffset reports how far the point sits from the middle of a node's side.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;

/**
 * A candidate termination point of a link on the routing grid.
 */
final class LLTerminationPoint {

    /**
     * coords[0] is the x cell and coords[1] the y cell.
     */
    private int[] coords;
    private int order;
    private int slot;
    private LLGridSegment segment;
    private int rangeStart;
    private int rangeEnd;
    private int side;

    /**
     * Creates a LLTerminationPoint instance.
     */
    LLTerminationPoint() {
        coords = new int[2];
    }

    /**
     * Constructs a new LLTerminationPoint instance.
     */
    LLTerminationPoint(int coord1, int coord2, int rStart, int rEnd,
            int tCoord, int o, int s, int pside, LLGridSegment seg) {
        // tCoord chooses which axis receives coord1, so callers can pass coordinates along and
        // across a side.
        coords = new int[2];
        coords[tCoord] = coord1;
        coords[1 - tCoord] = coord2;
        order = o;
        slot = s;
        side = pside;
        segment = seg;
        // Stored so that rangeStart is never above rangeEnd.
        if (rStart <= rEnd) {
            rangeStart = rStart;
            rangeEnd = rEnd;
        }
        else {
            rangeStart = rEnd;
            rangeEnd = rStart;
        }
    }

    /**
     * After release, coordinate access and copyOffset fail.
     */
    void release() {
        coords = null;
        segment = null;
    }

    /**
     * Writes into this point's own coords array, so this point must not have been released.
     */
    void copyOffset(LLTerminationPoint that, int dx, int dy) {
        coords[0] = that.coords[0] + dx;
        coords[1] = that.coords[1] + dy;
        order = that.order;
        slot = that.slot;
        side = that.side;
        segment = that.segment;
        rangeStart = that.rangeStart;
        rangeEnd = that.rangeEnd;
    }

    int getCoord(int c) {
        return coords[c];
    }

    void setCoord(int c, int val) {
        coords[c] = val;
    }

    int getOrder() {
        return order;
    }

    int getSlot() {
        return slot;
    }

    int getSide() {
        return side;
    }

    float computeOffset(LLGrid grid, IlvRect nb) {
        // A horizontal segment means the offset is measured along y using coords[1]; otherwise it
        // is measured along x using coords[0].
        if (segment.isHorizontal()) {
            return LLTerminationPoint.computeOffsetRatio(grid, nb, getCoord(1),
                    0);
        }
        return LLTerminationPoint.computeOffsetRatio(grid, nb, getCoord(0), 1);
    }

    /**
     * Returns the distance from the middle of nb along one axis, as a percentage of half its size:
     * 0 at the centre, 100 at an edge. Example: nb.y 0, height 40, cell at y 30 gives 200*10/40 =
     * 50.
     */
    static float computeOffsetRatio(LLGrid grid, IlvRect nb, int term, int xy) {
        float offset;
        float size;
        float rslt;
        if (xy == 0) {
            // Zero size returns 0 instead of dividing by zero.
            if (nb.height == 0f) {
                return 0f;
            }
            offset = grid.getCoordinate(1, term) - nb.y;
            size = nb.height;
        }
        else {
            if (nb.width == 0f) {
                return 0f;
            }
            offset = grid.getCoordinate(0, term) - nb.x;
            size = nb.width;
        }
        offset = offset - 0.5f * size;
        if (offset < 0) {
            offset = -offset;
        }
        rslt = 200f * offset / size;
        return rslt;
    }

    LLGridSegment getSegment() {
        // A segment no longer attached to a line is dropped, so this and later calls return null.
        if (segment != null && segment.getLine() == null) {
            segment = null;
        }
        return segment;
    }

    int getRangeStart() {
        return rangeStart;
    }

    int getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Does not use this point. Sorts the whole array by order, then slot, both ascending, with
     * nulls last.
     */
    void sortPoints(LLTerminationPoint[] tpoints) {
        if (tpoints.length > 1) {
            TerminationPointSortAlg talg = new TerminationPointSortAlg(tpoints);
            talg.sort(tpoints.length);
            talg.clear();
        }
    }

    /**
     * Sorts by the side value from tsides, higher first, then by order and slot. tsides uses the
     * same top, left, bottom, right indexing as the side arrays.
     */
    void sortPointsBySide(LLTerminationPoint[] tpoints, int[] tsides) {
        if (tpoints.length > 1) {
            TerminationPointSideSortAlg talg = new TerminationPointSideSortAlg(
                    tpoints, tsides);
            talg.sort(tpoints.length);
            talg.clear();
        }
    }

    class TerminationPointSideSortAlg extends QuickSort {

        int[] sideCoords;
        LLTerminationPoint[] points;

        TerminationPointSideSortAlg(LLTerminationPoint[] tpoints, int[] tcoords) {
            points = tpoints;
            sideCoords = tcoords;
        }

        final void clear() {
            sideCoords = null;
        }

        @Override
        protected final int compare(int start, int end) {
            if (points[start] == points[end]) {
                return 0;
            }
            if (points[start] == null) {
                return 1;
            }
            if (points[end] == null) {
                return -1;
            }
            int v1 = 0, v2 = 0;
            // Side codes 1, 2, 4, 8 map to indices 1, 3, 0, 2; any other code scores 0.
            switch (points[start].getSide()) {
            case 1:
                v1 = sideCoords[1];
                break;
            case 2:
                v1 = sideCoords[3];
                break;
            case 4:
                v1 = sideCoords[0];
                break;
            case 8:
                v1 = sideCoords[2];
                break;
            default:
                break;
            }
            switch (points[end].getSide()) {
            case 1:
                v2 = sideCoords[1];
                break;
            case 2:
                v2 = sideCoords[3];
                break;
            case 4:
                v2 = sideCoords[0];
                break;
            case 8:
                v2 = sideCoords[2];
                break;
            default:
                break;
            }
            if (v1 != v2) {
                return v2 - v1;
            }
            if (points[start].getOrder() != points[end].getOrder()) {
                return points[start].getOrder() - points[end].getOrder();
            }
            return points[start].getSlot() - points[end].getSlot();
        }

        @Override
        protected final void swap(int p1, int p2) {
            LLTerminationPoint tmp = points[p1];
            points[p1] = points[p2];
            points[p2] = tmp;
        }
    }

    class TerminationPointSortAlg extends QuickSort {

        LLTerminationPoint[] points;

        TerminationPointSortAlg(LLTerminationPoint[] tpoints) {
            points = tpoints;
        }

        final void clear() {
        }

        @Override
        protected final int compare(int start, int end) {
            // Same reference, including both null, compares equal.
            if (points[start] == points[end]) {
                return 0;
            }
            if (points[start] == null) {
                return 1;
            }
            if (points[end] == null) {
                return -1;
            }
            if (points[start].getOrder() == points[end].getOrder()) {
                return points[start].getSlot() - points[end].getSlot();
            }
            return points[start].getOrder() - points[end].getOrder();
        }

        @Override
        protected final void swap(int p1, int p2) {
            LLTerminationPoint tmp = points[p1];
            points[p1] = points[p2];
            points[p2] = tmp;
        }
    }
}
