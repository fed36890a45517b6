/*
 * Finds orthogonal routes for one link on a grid of free line segments, choosing among several
 * source and target termination points. routeStraight tries only a straight run between facing
 * terminations of order 0. route runs a Dijkstra-style search over states made of a grid cell and
 * an arrival direction: each step costs 1, each bend BEND_COST, and each unit of termination order
 * ORDER_WEIGHT. Both methods consult canMove, which reads the free segments of the grid, and both
 * finish by giving the link the chosen termination indices and the list of bends. The layout
 * supplies the search limits and the stop requests.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvPoint;

import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.Vector;

/**
 * Internal algorithm which is used by the
 * {@link ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout}
 * to route a link on the grid. The route runs along free grid lines from one of the termination
 * points of the source to one of the termination points of the target, with the fewest grid
 * steps and bends.
 */
final class LLLinkRouteAlgorithm {

    /**
     * Cost of a bend, counted in grid steps.
     */
    private static final int BEND_COST = 4;

    /**
     * Weight of the order of a termination point, which counts the grid cells its end segment
     * has to cross before reaching a free grid line.
     */
    private static final int ORDER_WEIGHT = 10;

    // Directions of travel: +x, -x, +y, -y.
    private static final int[] DX = { 1, -1, 0, 0 };
    private static final int[] DY = { 0, 0, 1, -1 };

    private IlvLongLinkLayout layout;
    private LLGrid grid;

    LLLinkRouteAlgorithm(IlvLongLinkLayout layout, LLGrid grid) {
        this.layout = layout;
        this.grid = grid;
    }

    /**
     * Drops both references; every routing method reads grid or layout, so none may be called
     * afterwards.
     */
    void release() {
        layout = null;
        grid = null;
    }

    /**
     * Direction in which a link leaves a node through the given side: 1 left, 2 right, 4 top,
     * 8 bottom.
     */
    private static int outwardDirection(int side) {
        // Maps a side code to an index into DX and DY: left gives 1 (-x), right 0 (+x), top 3
        // (-y), and any other code, bottom included, gives 2 (+y).
        switch (side) {
            case 1:
                return 1;
            case 2:
                return 0;
            case 4:
                return 3;
            default:
                return 2;
        }
    }

    private static int opposite(int dir) {
        // Directions come in pairs 0/1 and 2/3, so flipping the lowest bit reverses a direction: 0
        // becomes 1 and 3 becomes 2.
        return dir ^ 1;
    }

    /**
     * Tells whether the grid lets a link move one step from (x, y) in the given direction.
     */
    private boolean canMove(int x, int y, int dir) {
        int nx = x + DX[dir];
        int ny = y + DY[dir];
        // The next cell must lie inside the grid, which is getCount(0) columns wide and
        // getCount(1) rows high.
        if (nx < 0 || ny < 0 || nx >= grid.getCount(0) || ny >= grid.getCount(1)) {
            return false;
        }
        LLGridSegment segment;
        if (dir < 2) {
            // along the horizontal line at row y
            segment = grid.getLine(1, y).findSegment(x);
            // The step is allowed only when the segment found for the current position also covers
            // the next cell; a null segment means there is no free run here.
            return segment != null && segment.getStart() <= nx && nx <= segment.getEnd();
        }
        // Directions 2 and 3 use the same test on the vertical line of column x, with y as the
        // position along it.
        segment = grid.getLine(0, x).findSegment(y);
        return segment != null && segment.getStart() <= ny && ny <= segment.getEnd();
    }

    /**
     * Routes the link along a straight grid line when a source and a target termination face
     * each other with no obstacle between them, and neither end segment has to cross blocked
     * cells to reach its termination (order 0). Returns false when there is no such pair.
     */
    boolean routeStraight(LLLink link) {
        LLTerminationPoint[] from = link.getFromTerminations();
        LLTerminationPoint[] to = link.getToTerminations();
        if (from == null || to == null) {
            return false;
        }
        for (int i = 0; i < from.length; i++) {
            // Only sources of order 0 are tried, since an ordered end segment would first have to
            // cross blocked cells.
            if (from[i].getOrder() != 0) {
                continue;
            }
            int dir = outwardDirection(from[i].getSide());
            for (int j = 0; j < to.length; j++) {
                // the target is entered against its own outward direction
                if (to[j].getOrder() != 0 || opposite(outwardDirection(to[j].getSide())) != dir) {
                    continue;
                }
                int x = from[i].getCoord(0);
                int y = from[i].getCoord(1);
                int tx = to[j].getCoord(0);
                int ty = to[j].getCoord(1);
                // A horizontal direction needs both ends on the same row, a vertical one on the
                // same column. Example: a source at (2,5) on the right side gives dir 0; a target
                // at (7,5) on the left side has outward 1, whose opposite is 0, so the pair is
                // kept.
                if (dir < 2 ? y != ty : x != tx) {
                    continue;
                }
                // Signed distance in the travel direction; in the example (7 - 2) * 1 = 5. A
                // negative value means the target lies behind the source. Zero means both share a
                // cell, so the walk is skipped and the link is routed at once.
                int steps = dir < 2 ? (tx - x) * DX[dir] : (ty - y) * DY[dir];
                if (steps < 0) {
                    continue;
                }
                boolean free = true;
                // Walks cell by cell and stops at the first step canMove refuses.
                for (int k = 0; k < steps && free; k++) {
                    free = canMove(x, y, dir);
                    x += DX[dir];
                    y += DY[dir];
                }
                if (free) {
                    link.setIndices(i, j);
                    // An empty bend list, since a straight route has no bends.
                    link.buildRoute(new Vector());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Routes the link on the grid. The search starts from every source termination, leaving its
     * node, and stops at the first target termination reached while entering its node. Returns
     * false and leaves the link unrouted when no route exists or the search gives up.
     */
    boolean route(LLLink link) {
        LLTerminationPoint[] from = link.getFromTerminations();
        LLTerminationPoint[] to = link.getToTerminations();
        if (from == null || to == null || from.length == 0 || to.length == 0) {
            return false;
        }
        int w = grid.getCount(0);
        int h = grid.getCount(1);
        // Each state is a cell plus the direction of travel on arrival, encoded as (y * w + x) * 4
        // + dir. Example with w = 10: cell (3,2) heading +y (dir 2) gives (2 * 10 + 3) * 4 + 2 =
        // 94. cost holds the best known cost, parent the previous state (-1 for a start state),
        // and origin the source termination index carried along the path.
        int stateCount = w * h * 4;
        int[] cost = new int[stateCount];
        int[] parent = new int[stateCount];
        int[] origin = new int[stateCount];
        Arrays.fill(cost, Integer.MAX_VALUE);
        Arrays.fill(parent, -1);

        // target cell index -> termination index, entry direction
        int[] targetIndex = new int[w * h];
        // Only the first termination listed for a cell is recorded, so later ones on the same cell
        // are never reached; terminations outside the grid are skipped.
        Arrays.fill(targetIndex, -1);
        int[] targetEntry = new int[to.length];
        for (int j = 0; j < to.length; j++) {
            int x = to[j].getCoord(0);
            int y = to[j].getCoord(1);
            // targetEntry is the direction of travel into the target node, the reverse of its
            // outward direction.
            targetEntry[j] = opposite(outwardDirection(to[j].getSide()));
            if (x >= 0 && y >= 0 && x < w && y < h && targetIndex[y * w + x] < 0) {
                targetIndex[y * w + x] = j;
            }
        }

        // queue entries: cost, state
        PriorityQueue queue = new PriorityQueue(64, (a, b) -> {
            // Entries are {cost, state} pairs ordered by cost alone, so equal costs come out in no
            // set order.
            long[] la = (long[]) a;
            long[] lb = (long[]) b;
            return la[0] < lb[0] ? -1 : (la[0] > lb[0] ? 1 : 0);
        });
        for (int i = 0; i < from.length; i++) {
            int x = from[i].getCoord(0);
            int y = from[i].getCoord(1);
            if (x < 0 || y < 0 || x >= w || y >= h) {
                continue;
            }
            int out = outwardDirection(from[i].getSide());
            for (int dir = 0; dir < 4; dir++) {
                // A start may not head straight back into its node, so the three other directions
                // are seeded.
                if (dir == opposite(out)) {
                    continue;
                }
                // leaving along the side counts as a bend at the termination
                int c = from[i].getOrder() * ORDER_WEIGHT + (dir == out ? 0 : BEND_COST);
                // Example: order 1 leaving sideways costs 1 * 10 + 4 = 14; order 0 leaving outward
                // costs 0. When two sources share a cell, the cheaper start state wins and origin
                // records which source it is.
                int state = (y * w + x) * 4 + dir;
                if (c < cost[state]) {
                    cost[state] = c;
                    origin[state] = i;
                    queue.add(new long[] { c, state });
                }
            }
        }

        int bestState = -1;
        int bestCost = Integer.MAX_VALUE;
        int bestTarget = -1;
        // In exhaustive mode neither the backtrack limit nor the time limit applies; only
        // shouldContinueLayout can stop the search.
        boolean exhaustive = layout.isExhaustiveSearching();
        int maxBacktrack = layout.getMaxBacktrack();
        long allowedTime = layout.getAllowedTimePerLink();
        long start = System.currentTimeMillis();
        int backtracks = 0;
        int steps = 0;
        while (!queue.isEmpty()) {
            long[] entry = (long[]) queue.poll();
            int state = (int) entry[1];
            int c = (int) entry[0];
            // An entry whose state got a lower cost after it was queued is stale and is dropped.
            // So is any state that cannot beat the best target found so far, which is what empties
            // the queue once a target is known.
            if (c > cost[state] || c >= bestCost) {
                continue;
            }
            // Decoding reverses the encoding: 94 / 4 = 23 and 94 % 4 = 2, then x = 23 % 10 = 3 and
            // y = 23 / 10 = 2.
            int cell = state / 4;
            int dir = state % 4;
            int x = cell % w;
            int y = cell / w;
            int j = targetIndex[cell];
            // The target is reached when the route enters it towards its node; arriving across
            // the entry direction adds a bend at the termination.
            if (j >= 0 && dir != opposite(targetEntry[j])
                    && !(link.isSelfLoop() && parent[state] < 0 && origin[state] == j)) {
                // The check above rejects a state travelling in the target's outward direction.
                // For a self-loop it also rejects an unmoved start state whose source index equals
                // j. Example: reaching an order-0 target across its entry direction at cost 12
                // gives 12 + 0 + 4 = 16.
                int total = c + to[j].getOrder() * ORDER_WEIGHT
                        + (dir == targetEntry[j] ? 0 : BEND_COST);
                // Reaching a target does not stop the search: this state is still expanded, and a
                // cheaper arrival found later replaces it.
                if (total < bestCost) {
                    bestCost = total;
                    bestState = state;
                    bestTarget = j;
                }
            }
            // The search never makes a U-turn. Each step costs 1 and a change of direction adds
            // BEND_COST, so one bend weighs as much as four straight steps.
            for (int next = 0; next < 4; next++) {
                if (next == opposite(dir)) {
                    continue;
                }
                if (!canMove(x, y, next)) {
                    // Every refused move counts, whether it meets an obstacle or the grid's edge,
                    // so one state can add up to three backtracks.
                    backtracks++;
                    continue;
                }
                int nc = c + 1 + (next == dir ? 0 : BEND_COST);
                // The new state is the neighbouring cell combined with the direction used to reach
                // it; origin is copied along so the winning state knows its source termination.
                int nstate = ((y + DY[next]) * w + (x + DX[next])) * 4 + next;
                if (nc < cost[nstate]) {
                    cost[nstate] = nc;
                    parent[nstate] = state;
                    origin[nstate] = origin[state];
                    queue.add(new long[] { nc, nstate });
                }
            }
            // A step blocked by an obstacle or the grid's edge turns the search back: one
            // backtrack. Past the limits, or on a stop request (checked every 64 states), the
            // link is left unrouted.
            if (!exhaustive && backtracks > maxBacktrack || (++steps & 63) == 0
                    && (!exhaustive && System.currentTimeMillis() - start > allowedTime
                    || !layout.shouldContinueLayout())) {
                // steps grows only when the backtrack test fails, so the time and stop checks run
                // on every 64th counted state. The time budget runs from the start of this call.
                // Returning here leaves the link unrouted even when a target was already found.
                return false;
            }
        }
        if (bestState < 0) {
            return false;
        }

        // Collect the bends from the target back to the source.
        Vector bends = new Vector();
        // Follows the parent links from the chosen target state back to a start state; bends are
        // collected target first.
        int state = bestState;
        int dir = state % 4;
        // Arriving across the entry direction means the route turns on the target cell itself.
        if (dir != targetEntry[bestTarget]) {
            addBend(bends, state / 4, w);
        }
        while (parent[state] >= 0) {
            int previous = parent[state];
            // A change of direction between two states means the route turned at the earlier cell,
            // where the new direction began.
            if (previous % 4 != state % 4) {
                addBend(bends, previous / 4, w);
            }
            state = previous;
        }
        int first = origin[bestState];
        // Back at the start state: leaving the source sideways puts a bend on the source cell.
        if (state % 4 != outwardDirection(from[first].getSide())) {
            addBend(bends, state / 4, w);
        }
        link.setIndices(first, bestTarget);
        link.buildRoute(bends);
        return true;
    }

    private static void addBend(Vector bends, int cell, int w) {
        // Bends are stored as a grid column and row decoded from the cell index.
        bends.addElement(new IlvPoint(cell % w, cell / w));
    }
}
