package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Internal algorithm which is used by the
 * {@link ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout}
 * to build a simple orthogonal route for a link. The route depends on the
 * sides and the location of the termination points at both ends.
 */
final class LLFallbackRouteAlgorithm {

    /**
     * Pointer to the layout algorithm
     */
    private IlvLongLinkLayout layout;

    /**
     * The temporary array where to store the result.
     */
    private Vector points;

    /**
     * Pointer to the grid.
     */
    private LLGrid grid;

    /**
     * Constructor.
     */
    LLFallbackRouteAlgorithm(IlvLongLinkLayout alg, LLGrid grid) {
        layout = alg;
        this.grid = grid;
        // The point vector is reused by every route call and emptied at the start of each one.
        points = new Vector(3, 5);
    }

    /**
     * Deallocate pointers.
     */
    void release() {
        points = null;
        layout = null;
        grid = null;
    }

    private IlvLongLinkLayout getLayout() {
        return layout;
    }

    private Vector getPoints() {
        return points;
    }

    private LLGrid getGrid() {
        return grid;
    }

    /**
     * Create the fallback routes for the link.
     */
    boolean route(LLLink link) {
        IlvLongLinkLayout lo = getLayout();
        // Clear the route
        link.clearRoute();
        // Clear the points.
        points.removeAllElements();
        // m and n count the candidate points at each end. Either count may be 0, and then a point
        // is created below.
        LLTerminationPoint fpt[] = link.getFromTerminations();
        LLTerminationPoint tpt[] = link.getToTerminations();
        int m = fpt.length;
        int n = tpt.length;
        Rectangle2D.Float from = link.getFromBounds();
        Rectangle2D.Float to = link.getToBounds();

        int[] fsides = new int[4];
        int[] tsides = new int[4];

        // Get the basic parameters
        float ds = lo.getMinStartSegmentLength();
        float de = lo.getMinEndSegmentLength();

        // Get the grid
        LLGrid grid = getGrid();

        // When a termination point is missing, rank the sides of both
        // nodes first.
        if (m <= 0 || n <= 0) {
            // Sides are ranked only when an end has no point. Bounds are widened by ds and de
            // first.
            fsides[3] = 0;
            fsides[2] = 0;
            fsides[1] = 0;
            fsides[0] = 0;
            // Compute the best matching sides for termination points
            // of this link and its end points.
            tsides[3] = 0;
            tsides[2] = 0;
            tsides[1] = 0;
            tsides[0] = 0;
            LLTerminationCandAlgorithm.assignSides(from.x - ds, from.x
                    + from.width + ds, to.x - de,
                    to.x + to.width + de, 2,
                    1, fsides, tsides);
            LLTerminationCandAlgorithm.assignSides(from.y - ds, from.y
                    + from.height + ds, to.y - de, to.y
                    + to.height + de, 3,
                    0, fsides, tsides);
        }

        // No source termination point, create one
        if (m <= 0) {
            // Starting from -1 means ties go to the lowest index, and all-zero ranks pick index 0.
            // Indices map to sides: 0 above = 4, 1 left = 1, 2 right = 2, 3 below = 8.
            int highest = -1;
            int bestside = 0;
            // Search the side with the highest rank.
            for (int sd = 0; sd < 4; sd++)
                if (fsides[sd] > highest) {
                    highest = fsides[sd];
                    bestside = sd;
                }
            // Which side is to pick in first place?
            LLTerminationPoint nfpt[] = new LLTerminationPoint[1];
            switch (bestside) {

                // The new point sits ds outside the middle of the chosen side. Example: bounds
                // (10, 20, 40, 30) with ds 5 give (30, 15) above the node before conversion to
                // cells.
                case 0:
                    // Above the node
                    nfpt[0] = new LLTerminationPoint(grid.cellIndex(0,
                            from.x + 0.5f * from.width, true), grid.cellIndex(
                            1, from.y - ds, false), 0, 0, 0, 0, 0,
                            4, null);
                    break;

                case 1:
                    // Left of the node
                    nfpt[0] = new LLTerminationPoint(grid.cellIndex(0,
                            from.x - ds, false), grid.cellIndex(
                            1, from.y + 0.5f * from.height, true), 0, 0,
                            0, 0, 0, 1, null);
                    break;

                case 2:
                    // Right of the node
                    nfpt[0] = new LLTerminationPoint(grid.cellIndex(0,
                            from.x + from.width + ds, true), grid.cellIndex(
                            1, from.y + 0.5f * from.height, true), 0, 0,
                            0, 0, 0, 2, null);
                    break;

                default:
                    // Below the node
                    nfpt[0] = new LLTerminationPoint(grid.cellIndex(0,
                            from.x + 0.5f * from.width, true), grid.cellIndex(
                            1, from.y + from.height + ds, true), 0, 0, 0,
                            0, 0, 8, null);
                    break;
            }
            link.setFromTerminations(nfpt, 1);
            // Re-read from the link, so later code uses what the link stores.
            fpt = link.getFromTerminations();
            m = fpt.length;
        }

        // No target termination point, create one
        if (n <= 0) {
            LLTerminationPoint npt[] = new LLTerminationPoint[1];
            int highest = -1;
            int bestside = 0;
            // Search the side with the highest rank.
            for (int sd = 0; sd < 4; sd++)
                if (tsides[sd] > highest) {
                    highest = tsides[sd];
                    bestside = sd;
                }
            // Which side is to pick in first place?
            switch (bestside) {

                case 0:
                    // Above the node
                    npt[0] = new LLTerminationPoint(grid.cellIndex(0,
                            to.x + 0.5f * to.width, true), grid.cellIndex(
                            1, to.y - de, false), 0, 0, 0, 0, 0,
                            4, null);
                    break;

                case 1:
                    // Left of the node
                    npt[0] = new LLTerminationPoint(grid.cellIndex(0,
                            to.x - de, false), grid.cellIndex(
                            1, to.y + 0.5f * to.height, true), 0, 0,
                            0, 0, 0, 1, null);
                    break;

                case 2:
                    // Right of the node
                    npt[0] = new LLTerminationPoint(grid.cellIndex(0,
                            to.x + to.width + de, true), grid.cellIndex(
                            1, to.y + 0.5f * to.height, true), 0, 0,
                            0, 0, 0, 2, null);
                    break;

                default:
                    // Below the node
                    npt[0] = new LLTerminationPoint(grid.cellIndex(0,
                            to.x + 0.5f * to.width, true), grid.cellIndex(
                            1, to.y + to.height + de, true), 0, 0, 0,
                            0, 0, 8, null);
                    break;
            }
            link.setToTerminations(npt, 1);
            tpt = link.getToTerminations();
            n = tpt.length;
        }

        // Start with the first termination points at both ends.
        LLTerminationPoint fpoint = link.getFromTerminations()[0];
        LLTerminationPoint tpoint = link.getToTerminations()[0];
        
        // By default both ends use their first point.
        link.setIndices(0, 0);
        // A self loop needs two distinct termination points.
        if(link.isSelfLoop() && fpoint.getCoord(0)==tpoint.getCoord(0)&&fpoint.getCoord(1)==tpoint.getCoord(1)){
          // A second target point is preferred, then a second source point. If both ends have a
          // single point, the shared cell is kept.
          if(n>=2){
            tpoint=link.getToTerminations()[1];
            link.setIndices(0, 1);
          }
          else if(m>=2){
            fpoint=link.getFromTerminations()[1];
            link.setIndices(1, 0);
          }
        }

        // Now build a compact route with simple algorithms depending on
        // the side where the link is attached on both sides.  
        switch (fpoint.getSide()) {
            // Same sides go to routeParallel, opposite sides to routeDetour, and perpendicular
            // sides to routeBend. primary is 0 for sides 1 and 2 and 1 for sides 4 and 8. backward
            // is true for sides 2 and 8. A side code not listed adds no points.
            case 1:
                switch (tpoint.getSide()) {
                    case 1:
                        routeParallel(link, fpoint, tpoint, 0, false);
                        break;

                    case 2:
                        routeDetour(link, fpoint, tpoint, 0, false);
                        break;

                    case 4:
                        routeBend(link, fpoint, tpoint, 0, false, false);
                        break;

                    case 8:
                        routeBend(link, fpoint, tpoint, 0, false, true);
                        break;
                }
                break;
            case 2:
                switch (tpoint.getSide()) {
                    case 1:
                        routeDetour(link, fpoint, tpoint, 0, true);
                        break;

                    case 2:
                        routeParallel(link, fpoint, tpoint, 0, true);
                        break;

                    case 4:
                        routeBend(link, fpoint, tpoint, 0, true, false);
                        break;

                    case 8:
                        routeBend(link, fpoint, tpoint, 0, true, true);
                        break;
                }
                break;
            case 4:
                switch (tpoint.getSide()) {
                    case 1:
                        routeBend(link, fpoint, tpoint, 1, false, false);
                        break;

                    case 2:
                        routeBend(link, fpoint, tpoint, 1, false, true);
                        break;

                    case 4:
                        routeParallel(link, fpoint, tpoint, 1, false);
                        break;

                    case 8:
                        routeDetour(link, fpoint, tpoint, 1, false);
                        break;
                }
                break;
            case 8:
                switch (tpoint.getSide()) {
                    case 1:
                        routeBend(link, fpoint, tpoint, 1, true, false);
                        break;

                    case 2:
                        routeBend(link, fpoint, tpoint, 1, true, true);
                        break;

                    case 4:
                        routeDetour(link, fpoint, tpoint, 1, true);
                        break;

                    case 8:
                        routeParallel(link, fpoint, tpoint, 1, true);
                        break;
                }
                break;
        }
        // Build the final route
        link.buildRoute(getPoints());
        return true;
    }

    /**
     * Route a line whose both ends leave their nodes in the same direction.
     */
    private void routeParallel(LLLink link, LLTerminationPoint fpt,
            LLTerminationPoint tpt, int primary, boolean backward) {
        // Get the grid
        LLGrid grid = getGrid();

        // Compute a location where the line can be drawn
        int secondary = 1 - primary;

        // Simple values
        int sm = fpt.getCoord(secondary);
        int pm = fpt.getCoord(primary);
        int sn = tpt.getCoord(secondary);
        int pn = tpt.getCoord(primary);

        // We are in grid coordinates, add an offset to avoid competing
        // with the nodes.
        IlvRect rm = link.getFromBounds();
        IlvRect rn = link.getToBounds();
        // Clearance cells of both nodes on the secondary axis, used to test whether one end lies
        // in line with the other node.
        int cm0 = grid.findCellWithClearance(secondary, LLGrid.getMinCoord(rm,
                secondary), false);
        int cm1 = grid.findCellWithClearance(secondary, LLGrid.getMaxCoord(rm,
                secondary), true);
        int cn0 = grid.findCellWithClearance(secondary, LLGrid.getMinCoord(rn,
                secondary), false);
        int cn1 = grid.findCellWithClearance(secondary, LLGrid.getMaxCoord(rn,
                secondary), true);

        // Compute the intermediate location of the route
        int pf = 0;
        // pf is the outermost clearance cell beyond both nodes in the exit direction.
        if (backward)
            pf = Math.max(grid.findCellWithClearance(primary, LLGrid
                    .getMaxCoord(rm, primary), true), grid
                    .findCellWithClearance(primary, LLGrid.getMaxCoord(rn,
                            primary), true));
        else
            pf = Math.min(grid.findCellWithClearance(primary, LLGrid
                    .getMinCoord(rm, primary), false), grid
                    .findCellWithClearance(primary,
                            LLGrid.getMinCoord(rn, primary), false));

        // Does the line need a detour around one of the nodes?
        if (!link.isSelfLoop() && pm != pn
                && (!backward || pm < pf || pn < pf)
                && (backward || pm > pf || pn > pf)
                && ((sm > cn0 && sm < cn1) || (sn > cm0 && sn < cm1))) {
            // Compute a secondary x value when we place the points above
            // or below/right or left of the node.
            int nearest = 0;
            // A detour is needed when the ends differ in primary, one end lies short of pf, and
            // one end's secondary lies strictly inside the other node's span. The detour runs
            // along the span edge nearest to the other end, around the node whose end lies farther
            // out.
            if ((backward && pm > pn) || (!backward && pm < pn)) {
                if (sn > (cm0 + cm1) / 2)
                    nearest = cm1;
                else
                    nearest = cm0;
            } else if (sm > (cn0 + cn1) / 2)
                nearest = cn1;
            else
                nearest = cn0;
            // Add the points
            addPoint(secondary, sn, pn);
            addPoint(secondary, nearest, pn);
            addPoint(secondary, nearest, pm);
            addPoint(secondary, sm, pm);
            return;
        }

        // Easy solve
        int pp = 0;
        if (backward)
            pp = Math.max(pm, pn);
        else
            pp = Math.min(pm, pn);
        // Both legs meet on the outermost of the two primary values. Like every router here,
        // points are added from the target end toward the source end.
        addPoint(secondary, sn, pp);
        addPoint(secondary, sm, pp);
    }

    /**
     * Route a line whose ends leave their nodes in opposite directions.
     */
    private void routeDetour(LLLink link, LLTerminationPoint fpt,
            LLTerminationPoint tpt, int primary, boolean backward) {
        // Get the grid
        LLGrid grid = getGrid();

        // Compute a location where the line can be drawn
        int secondary = 1 - primary;

        // Simple values
        int sm = fpt.getCoord(secondary);
        int pm = fpt.getCoord(primary);
        int sn = tpt.getCoord(secondary);
        int pn = tpt.getCoord(primary);

        // We are in grid coordinates, add an offset to avoid competing
        // with the nodes.
        IlvRect rm = link.getFromBounds();
        IlvRect rn = link.getToBounds();
        int pm0 = grid.findCellWithClearance(primary, LLGrid.getMinCoord(rm,
                primary), false);
        int pm1 = grid.findCellWithClearance(primary, LLGrid.getMaxCoord(rm,
                primary), true);
        int pn0 = grid.findCellWithClearance(primary, LLGrid.getMinCoord(rn,
                primary), false);
        int pn1 = grid.findCellWithClearance(primary, LLGrid.getMaxCoord(rn,
                primary), true);

        // Aligned ends of nodes facing each other need no bend points.
        if (sm == sn)
            if (backward) {
                // With equal secondary values, a source clearance edge at most one cell past the
                // target's clearance edge allows a straight line with no bend points.
                if (pm1 <= pn0 + 1)
                    return;
            } else {
                if (pm0 >= pn1 - 1)
                    return;
            }

        // Find solution outside the nodes when possible or a middle
        // way around the nodes if needed.
        if ((backward && pm <= pn) || (!backward && pm >= pn)) {
            // Easy solve
            if (sm == sn)
                return;
            // Example: pm 4 and pn 10 give a middle leg at 7.
            int pf = (pm + pn) / 2;
            addPoint(secondary, sn, pf);
            addPoint(secondary, sm, pf);
        } else {
            int sm0 = grid.findCellWithClearance(secondary, LLGrid
                    .getMinCoord(rm, secondary), false);
            int sm1 = grid.findCellWithClearance(secondary, LLGrid
                    .getMaxCoord(rm, secondary), true);
            int sn0 = grid.findCellWithClearance(secondary, LLGrid
                    .getMinCoord(rn, secondary), false);
            int sn1 = grid.findCellWithClearance(secondary, LLGrid
                    .getMaxCoord(rn, secondary), true);
            int pf;
            // Example: spans 0–5 and 8–12 give (5 + 8) / 2 = 6, which is at least 5, so the route
            // passes between the nodes. When the spans overlap, pf falls below the smaller high
            // edge.
            pf = (Math.min(sm1, sn1) + Math.max(sm0, sn0)) / 2;

            // Which side can we take
            if (pf >= Math.min(sm1, sn1)) {
                // The nodes do not overlap, pass between them
                addPoint(secondary, sn, pn);
                addPoint(secondary, pf, pn);
                addPoint(secondary, pf, pm);
                addPoint(secondary, sm, pm);
            } else {
                // We have a long route around both objects
                int spm = pm;
                int spn = pn;
                // Which side can we take
                int slow = Math.max(sm1, sn1);
                int shig = Math.min(sm0, sn0);
                // The cheaper detour is the one whose two legs are shorter in total: (slow − sm) +
                // (slow − sn) against (sm − shig) + (sn − shig).
                if (2 * slow - sm - sn < sm + sn - 2 * shig) {
                    // Take the high line around
                    pf = slow;
                    // The leg from the node whose span ends short of pf is extended in primary to
                    // the other node's outer clearance cell, so the run along pf clears that node.
                    if (sm1 < sn1) {
                        // Use the longer edge of the target
                        if (backward && pn1 > spm)
                            spm = pn1;
                        else if (!backward && pn0 < spm)
                            spm = pn0;
                    } else {
                        // Use the longer edge of the source
                        if (!backward && pm1 > spn)
                            spn = pm1;
                        else if (backward && pm0 < spn)
                            spn = pm0;
                    }
                } else {
                    // Take the low line around
                    pf = shig;
                    if (sm1 > sn1) {
                        // Use the longer edge of the target
                        if (backward && pn1 > spm)
                            spm = pn1;
                        else if (!backward && pn0 < spm)
                            spm = pn0;
                    } else {
                        // Use the longer edge of the source
                        if (!backward && pm1 > spn)
                            spn = pm1;
                        else if (backward && pm0 < spn)
                            spn = pm0;
                    }
                }
                addPoint(secondary, sn, spn);
                addPoint(secondary, pf, spn);
                addPoint(secondary, pf, spm);
                addPoint(secondary, sm, spm);
            }
        }
    }

    /**
     * Route a line whose ends leave their nodes in perpendicular directions.
     */
    private void routeBend(LLLink link, LLTerminationPoint fpt,
            LLTerminationPoint tpt, int primary, boolean backward,
            boolean reverse) {
        // Get the grid
        LLGrid grid = getGrid();

        // Compute a location where the line can be drawn
        int secondary = 1 - primary;

        // Simple values
        int sm = fpt.getCoord(secondary);
        int pm = fpt.getCoord(primary);
        int sn = tpt.getCoord(secondary);
        int pn = tpt.getCoord(primary);

        // We are in grid coordinates, add an offset to avoid competing
        // with the nodes.
        IlvRect rm = link.getFromBounds();
        IlvRect rn = link.getToBounds();

        // Good solution?
        if (((backward && pn >= pm) || (!backward && pn <= pm))
                && ((reverse && sm >= sn) || (!reverse && sm <= sn))) {
            // When the target lies ahead of the source in its exit direction and on the side the
            // target faces, one bend at (sm, pn) is enough.
            addPoint(secondary, sm, pn);
            return;
        }

        // Otherwise try with the two inner lines.
        int sf = sn;
        // Otherwise three bend points are used. sf and pf start at the other end's coordinates and
        // are moved only when a leg would cross a node's clearance span.
        int pf = pm;

        // Intersection with source rectangle in secondary coordinates
        int sm0 = grid.findCellWithClearance(secondary, LLGrid.getMinCoord(rm,
                secondary), false);
        int sm1 = grid.findCellWithClearance(secondary, LLGrid.getMaxCoord(rm,
                secondary), true);
        // If the bend column crosses the source span and the target is not past the source, the
        // bend moves to a source span edge (sm1 when reverse, else sm0).
        if (sn > sm0 && sn < sm1)
            if (backward) {
                if (pn <= grid.findCellWithClearance(primary, LLGrid
                        .getMaxCoord(rm, primary), true)) {
                    // Move the bend out of the source node
                    if (reverse)
                        sf = sm1;
                    else
                        sf = sm0;
                }
            } else if (pn >= grid.findCellWithClearance(primary, LLGrid
                    .getMinCoord(rm, primary), false)) {
                // Move the bend out of the source node
                if (reverse)
                    sf = sm1;
                else
                    sf = sm0;
            }

        // Intersection with target rectangle on primary coordinates
        int pm0 = grid.findCellWithClearance(primary, LLGrid.getMinCoord(rn,
                primary), false);
        int pm1 = grid.findCellWithClearance(primary, LLGrid.getMaxCoord(rn,
                primary), true);
        // In the same way, a leg crossing the target's primary span moves to pm1 when backward,
        // else to pm0.
        if (pm > pm0 && pm < pm1)
            if (reverse) {
                if (sm <= grid.findCellWithClearance(secondary, LLGrid
                        .getMaxCoord(rn, secondary), true))
                    if (backward)
                        pf = pm1;
                    else
                        pf = pm0;
            } else if (sm >= grid.findCellWithClearance(secondary, LLGrid
                    .getMinCoord(rn, secondary), false))
                if (backward)
                    pf = pm1;
                else
                    pf = pm0;

        // Build the compact route
        addPoint(secondary, sf, pn);
        addPoint(secondary, sf, pf);
        addPoint(secondary, sm, pf);
    }

    /**
     * Add a point to the point list.
     */
    private void addPoint(int primary, int sec, int prim) {
        // Order of primary/secondary depends on the orientation.
        if (primary == 0)
            points.addElement(new IlvPoint(sec, prim));
        else
            points.addElement(new IlvPoint(prim, sec));
    }
}
