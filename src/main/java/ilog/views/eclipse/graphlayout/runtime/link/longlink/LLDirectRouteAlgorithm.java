package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Internal algorithm which is used by the
 * {@link ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout}
 * This algorithm assigns the termination points of the links at one node. It
 * selects for each link a side of the node and then picks on each side the
 * termination points so that the links of the same side get distinct slots.
 */
final class LLDirectRouteAlgorithm {

    /**
     * Pointer to the layout algorithm
     */
    private IlvLongLinkLayout layout;

    /**
     * The node to which we build the assignment.
     */
    private Object owner;

    /**
     * List of slots used on one side of a node.
     */
    int[] usedSlots;

    /**
     * Number of slots used on one side of a node.
     */
    int usedCount;

    /**
     * Constructor.
     */
    LLDirectRouteAlgorithm(IlvLongLinkLayout alg, LLGrid grid) {
        layout = alg;
        owner = null;
        usedSlots = null;
        // usedCount stays -1 until allocate runs, so allocate must come before any addUsed or
        // isUsed call.
        usedCount = -1;
    }

    /**
     * Deallocate pointers.
     */
    void release() {
        usedSlots = null;
        layout = null;
        owner = null;
    }

    private IlvLongLinkLayout getLayout() {
        return layout;
    }

    /**
     * @return The owner node.
     */
    private Object getOwner() {
        return owner;
    }

    /**
     * Get the list of termination points for the link and node pair.
     */
    private LLTerminationPoint[] getTerminationPoints(LLLink link) {
        if (link.getFrom() == getOwner())
            return link.getFromTerminations();
        else
            return link.getToTerminations();
    }

    /**
     * Set the index of the termination point for the link and node pair.
     */
    private void setPointIndex(LLLink link, int index) {
        if (link.getFrom() == getOwner())
            link.setFromIndex(index);
        else
            link.setToIndex(index);
    }

    /**
     * Assign slots for all links.
     * 
     * @param owner
     *            The node to route
     * @param links
     *            The links which are connected to the node
     */
    boolean route(Object owner, Vector links) {
        // Set before anything else: chooseTerminal, setPointIndex and LinkSort all compare link
        // ends with the owner by identity.
        this.owner = owner;

        // Choose the preferred side of each link.
        for (Enumeration enumeration = links.elements(); enumeration
                .hasMoreElements();) {
            // Get the next link.
            LLLink link = (LLLink) enumeration.nextElement();
            // Get the preferred side for the link.
            link.setPivot(chooseTerminal(link));
        }

        // Now generate the slots for each side of the node.
        routeSide(4, links);
        // Each routeSide call reallocates the used-slot table, so the four sides never share slots
        // and their order does not change which slots are free. A link whose pivot is not 1, 2, 4
        // or 8 gets no index here.
        routeSide(8, links);
        routeSide(1, links);
        routeSide(2, links);
        return true;
    }

    /**
     * Gives every link whose pivot equals the given side a point on that side. The middle link in
     * angle order takes its first point, and the others alternate outward from it, each taking the
     * free point next to the slots already used.
     */
    private void routeSide(int pivot, Vector links) {
        // Build a vector with all links in this side.
        Vector sideLinks = new Vector(3, 3);
        for (Enumeration enumeration = links.elements(); enumeration
                .hasMoreElements();) {
            LLLink link = (LLLink) enumeration.nextElement();
            if (link.getPivot() == pivot)
                sideLinks.addElement(link);
        }

        // No links for this side - thats easy
        if (sideLinks.size() == 0)
            return;

        // Angle offset and scan parameters depend on the side; side 1
        // keeps the initial values.
        double angle = 0.0;
        int direction = -1;
        int coord = 1;
        int start = 0;
        int dirlow = -1;
        int dirhigh = 0;
        // coord is the axis along the side: 1 for sides 1 and 2, 0 for sides 4 and 8. direction
        // negates positions on sides 1 and 8. start and dirlow/dirhigh fix which half of the
        // sorted list is visited first.
        switch (pivot) {
            case 2:
                angle = -Math.PI;
                direction = 1;
                coord = 1;
                start = 1;
                dirlow = 0;
                dirhigh = 1;
                break;

            case 4:
                angle = -0.5 * Math.PI;
                direction = 1;
                coord = 0;
                start = 1;
                dirlow = 0;
                dirhigh = 1;
                break;

            case 8:
                angle = -1.5 * Math.PI;
                direction = -1;
                coord = 0;
                start = 0;
                dirlow = -1;
                dirhigh = 0;
                break;
        }

        // Precondition each link's preferred angle
        for (Enumeration en = sideLinks.elements(); en.hasMoreElements();)
            setLinkAngle((LLLink) en.nextElement(), angle);

        // Sort all links in this side by their angle
        LinkSort sorter = new LinkSort(sideLinks);
        sorter.sortLinks();
        // Drops the sorter's reference to sideLinks once the order is fixed.
        sorter.clear();

        // Allocate the index array for tracking used slots.
        allocate(sideLinks.size());

        // Establish the first slot in the middle of the side
        int index = (sideLinks.size() - start) / 2;
        // Example with 4 links: start 1 gives index 1, start 0 gives index 2. Either way the odd
        // link falls into the half that the alternation reaches first.
        LLLink link = (LLLink) sideLinks.elementAt(index);
        // pt[0] lies on the pivot side, because chooseTerminal sorted the points and took the
        // pivot from pt[0].
        setPointIndex(link, 0);

        // Initialize the tracking arrays
        addUsed(direction * this.getTerminationPoints(link)[0].getCoord(coord));

        // Initialize the incremental/decremental position pointers
        int horiz = dirhigh + dirlow;
        // Now compute the position of the remainder of all links.
        int mx1 = direction * this.getTerminationPoints(link)[0].getCoord(
                coord);
        // From here on, mx1 holds the largest and mx2 the smallest position used on this side.
        int mx2 = direction * this.getTerminationPoints(link)[0].getCoord(
                coord);
        // horiz is the offset from the middle: +1, -1, +2, -2, … on sides 2 and 4, and -1, +1, -2,
        // … on sides 1 and 8. With 4 links the order is 1, 2, 0, 3 (start 1) or 2, 1, 3, 0 (start
        // 0), so each link is visited exactly once.
        for (int i = 1; i < sideLinks.size(); i++) {
            // Get the next link
            link = (LLLink) sideLinks.elementAt(index + horiz);

            // The candidate points of the link at the owner node
            LLTerminationPoint pt[] = this.getTerminationPoints(link);

            // Find the point on the side which is closest to the
            // previous slots.
            int closest = 0;
            // If no better candidate is found, closest stays 0, which is still a point on the
            // pivot side.
            int dist = 0;
            boolean first = true;
            if (horiz > 0) {
                // Links after the middle one: measure from the highest
                // position used so far.
                for (int j = 0; j < pt.length; j++) {
                    // Only points on the requested side are candidates.
                    if (pt[j].getSide() == pivot) {
                        // Get the position of the connection point
                        int p = direction * pt[j].getCoord(coord);
                        // The distance from the previous position
                        int d = p - mx1;
                        // A used point is kept only while every candidate seen so far is also
                        // used. If all points are used, a used one can be picked, and its position
                        // is recorded twice.
                        if (isUsed(p)) {
                            // Used points only count while no unused one
                            // was found
                            if (first == false)
                                continue;
                        } else if (first) {
                            // The first unused point replaces any used one
                            first = false;
                            dist = d;
                            closest = j;
                        }

                        // Remember the best fitting link in the proper
                        // direction.
                        if (d >= 0) {
                            // The smallest non-negative distance wins. Only while none has been
                            // found does the negative distance nearest zero win.
                            if (dist <= 0 || d < dist) {
                                dist = d;
                                closest = j;
                            }
                        } else if (dist <= 0 && d > dist) {
                            dist = d;
                            closest = j;
                        }
                    }
                }
                // Alternate to the other side of the middle
                horiz = dirlow - horiz;
            } else {
                // Links before the middle one: measure from the lowest
                // position used so far.
                for (int j = 0; j < pt.length; j++) {
                    // Only points on the requested side are candidates.
                    if (pt[j].getSide() == pivot) {
                        // Get the position of the connection point
                        int p = direction * pt[j].getCoord(coord);
                        // The distance from the previous position
                        int d = mx2 - p;
                        if (isUsed(p)) {
                            // Used points only count while no unused one
                            // was found
                            if (first == false)
                                continue;
                        } else if (first) {
                            // The first unused point replaces any used one
                            first = false;
                            dist = d;
                            closest = j;
                        }

                        // Remember the best fitting link in the proper
                        // direction.
                        if (d >= 0) {
                            // Same rule as the high branch, but distances are measured below mx2.
                            if (dist <= 0 || d < dist) {
                                dist = d;
                                closest = j;
                            }
                        } else if (dist <= 0 && d > dist) {
                            dist = d;
                            closest = j;
                        }
                    }
                }

                // Alternate to the other side of the middle
                horiz = dirhigh - horiz;
            }

            // The position of the connection point
            int p = direction * pt[closest].getCoord(coord);

            // Set the slot for the edge
            setPointIndex(link, closest);

            // Account it
            addUsed(p);

            // Remember it
            if (p > mx1)
                mx1 = p;
            if (p < mx2)
                mx2 = p;
        }
    }

    /**
     * This method assigns the preference for each link.
     * 
     * @return The side where we like to route.
     */
    private int chooseTerminal(LLLink link) {
        // Ranks the owner's sides in fsides, then sorts the owner's points by these ranks. The
        // owner end must have at least one termination point, since fpt[0] is read. Node bounds
        // are widened by the minimum segment lengths before ranking.
        Object owner = getOwner();
        Rectangle2D.Float from = link.getFromBounds();
        Rectangle2D.Float to = link.getToBounds();
        IlvLongLinkLayout lo = getLayout();
        float ds = lo.getMinStartSegmentLength();
        float de = lo.getMinEndSegmentLength();

        int[] fsides = new int[4];
        int[] tsides = new int[4];

        // Assign the chosen sides of the target objects for the link.
        fsides[3] = 0;
        fsides[2] = 0;
        fsides[1] = 0;
        fsides[0] = 0;

        LLTerminationPoint[] fpt;
        if (link.getFrom() == owner) {
            fpt = link.getFromTerminations();
            // Sides are ranked only when the owner end has a point. Otherwise all four ranks stay
            // 0.
            if (link.getFromPoint() != null) {
                LLTerminationCandAlgorithm.assignSides(from.x - ds, from.x
                        + from.width + ds, to.x - de,
                        to.x + to.width + de, 1,
                        3, fsides, tsides);
                LLTerminationCandAlgorithm.assignSides(from.y - ds, from.y
                        + from.height + ds, to.y - de, to.y
                        + to.height + de, 0,
                        2, fsides, tsides);

            }
        } else {
            fpt = link.getToTerminations();
            if (link.getToPoint() != null) {
                // The rank arrays are passed swapped, so fsides always receives the owner's ranks,
                // even when the owner is the target.
                LLTerminationCandAlgorithm.assignSides(from.x - ds, from.x
                        + from.width + ds, to.x - de,
                        to.x + to.width + de, 1,
                        3, tsides, fsides);
                LLTerminationCandAlgorithm.assignSides(from.y - ds, from.y
                        + from.height + ds, to.y - de, to.y
                        + to.height + de, 0,
                        2, tsides, fsides);
            }
        }

        // Take the first element in the sorted set as the pivot side.
        if (fpt.length > 1)
            fpt[0].sortPointsBySide(fpt, fsides);

        // We are done, return the best side.
        return fpt[0].getSide();
    }

    /**
     * This method assigns the preference for each link.
     */
    private void setLinkAngle(LLLink link, double pivotangle) {
        // The cost is the computed angle of the link between the
        // center of the owner object and the center of the other end point
        // adjusted by the given angle.
        float xs;
        float ys;
        float xe;
        float ye;
        // Example: bounds (10, 20, 40, 30) give the center (30, 35). An explicit end point
        // replaces the center.
        if (link.getFrom() == getOwner()) {
            // Use the real (center if unspecified) end points
            Rectangle2D.Float rs = link.getFromBounds();
            xs = rs.x + 0.5f * rs.width;
            ys = rs.y + 0.5f * rs.height;
            Rectangle2D.Float re = link.getToBounds();
            xe = re.x + 0.5f * re.width;
            ye = re.y + 0.5f * re.height;
            if (link.getFromPoint() != null) {
                xs = link.getFromPoint().x;
                ys = link.getFromPoint().y;
            }
            if (link.getToPoint() != null) {
                xe = link.getToPoint().x;
                ye = link.getToPoint().y;
            }
        } else {
            // Use the real (center if unspecified) end points
            Rectangle2D.Float re = link.getToBounds();
            xs = re.x + 0.5f * re.width;
            ys = re.y + 0.5f * re.height;
            Rectangle2D.Float rs = link.getFromBounds();
            xe = rs.x + 0.5f * rs.width;
            ye = rs.y + 0.5f * rs.height;
            if (link.getToPoint() != null) {
                xs = link.getToPoint().x;
                ys = link.getToPoint().y;
            }
            if (link.getFromPoint() != null) {
                xe = link.getFromPoint().x;
                ye = link.getFromPoint().y;
            }
        }

        // Compute the angle for the display coordinate system
        double cost = LayoutUtil.Angle(xs, ys, xe, ye) + pivotangle;
        // The cost is what LinkSort orders by.
        link.setCost(LayoutUtil.CorrectAngle(cost));
    }

    /**
     * Prepare the table to keep track of allocated slots
     */
    void allocate(int contr) {
        // Capacity equals the number of links on the side. routeSide calls addUsed exactly once
        // per link.
        usedSlots = new int[contr];
        usedCount = 0;
    }

    /**
     * A new slot is used
     */
    void addUsed(int loc) {
        usedSlots[usedCount++] = loc;
    }

    /**
     * Is the slot already allocated?
     */
    boolean isUsed(int loc) {
        // Linear scan over the slots of the current side only.
        for (int i = 0; i < usedCount; i++)
            if (usedSlots[i] == loc)
                return true;
        return false;
    }

    /**
     * Sort links by their cost, which is the angle of the line between the
     * owner node and the other end of the link.
     */
    class LinkSort extends QuickSort {

        Vector links;

        LinkSort(Vector links) {
            this.links = links;
        }

        final void clear() {
            links = null;
        }

        final void sortLinks() {
            super.sort(links.size());
        }

        @Override
        protected final int compare(int index1, int index2) {
            LLLink l1 = (LLLink) links.elementAt(index1);
            LLLink l2 = (LLLink) links.elementAt(index2);
            // Equal costs are broken by the other end's termination coordinate, with axis and sign
            // chosen by that termination's side. A missing termination or an unknown side makes
            // the two links equal.
            if (l1.getCost() == l2.getCost()) {
                LLTerminationPoint a1, a2;
                if (l1.getFrom() == getOwner())
                    a1 = l1.getToTermination();
                else
                    a1 = l1.getFromTermination();
                if (l2.getFrom() == getOwner())
                    a2 = l2.getToTermination();
                else
                    a2 = l2.getFromTermination();
                if (a1 == null || a2 == null)
                    return 0;
                switch (a1.getSide()) {
                    case 1:
                        return a1.getCoord(1) - a2.getCoord(1);
                    case 2:
                        return a2.getCoord(1) - a1.getCoord(1);
                    case 4:
                        return a2.getCoord(0) - a1.getCoord(0);
                    case 8:
                        return a1.getCoord(0) - a2.getCoord(0);
                    default:
                        return 0;
                }
            } else if (l1.getCost() < l2.getCost())
                return -1;
            else
                return 1;
        }

        @Override
        protected final void swap(int index1, int index2) {
            // Swaps by exchanging the two elements in place in the vector.
            LLLink l1 = (LLLink) links.elementAt(index1);
            LLLink l2 = (LLLink) links.elementAt(index2);
            links.setElementAt(l1, index2);
            links.setElementAt(l2, index1);
        }
    }
}
