/*
 * Remembers a node's box before and after layout, collects the end points of the links attached to
 * it, and spreads those end points along the sides of the new box once the node has moved or
 * resized. Callers build it, which records the original box, then add each link end with
 * addLinkPoint and call arrangeLinkPoints after layout. Arranging sorts each side's ends by their
 * original coordinate, spaces them on the layout grid or evenly along the side, and writes them
 * back as the links' saved first or last points. resetBounds records the box again and allows the
 * next arrangement.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

final class LLIncrementalNode implements Serializable {

    /**
     * The node object handed to the layout for box queries.
     */
    private Object item;
    // The bounds of the node's box, before the layout algorithm moved it
    private IlvRect originalBounds;
    // The bounds of the node's box, after the layout algorithm moved it
    private IlvRect layoutBounds;
    /**
     * Each side list holds LinkPointData whose position starts as the original coordinate along
     * that side (x for top and bottom, y for left and right) and is overwritten by
     * distributePoints.
     */
    private Vector topPoints;
    private Vector bottomPoints;
    private Vector leftPoints;
    private Vector rightPoints;

    /**
     * resetBounds must run after item is set because it reads item; the side vectors start with
     * room for 2 and grow by 2.
     */
    LLIncrementalNode(IlvLongLinkLayout layout, Object item) {
        this.item = item;
        topPoints = new Vector(2, 2);
        bottomPoints = new Vector(2, 2);
        leftPoints = new Vector(2, 2);
        rightPoints = new Vector(2, 2);
        resetBounds(layout);
    }

    /**
     * Clearing layoutBounds lets the next arrangeLinkPoints call fetch the box again and redo the
     * arrangement; without it arrangeLinkPoints would do nothing.
     */
    void resetBounds(IlvLongLinkLayout layout) {
        originalBounds = layout.getNodeBox2(item);
        layoutBounds = null;
    }

    /**
     * Assigns a link end to the side whose half of the original box holds it, so originalBounds
     * must already be set. A point exactly on the centre line goes right or bottom, for example x
     * 50 in a box at x 0 with width 100. isSourceNode is kept as atStart and selects the link's
     * first point rather than its last.
     */
    void addLinkPoint(LLIncrementalLink anItem, IlvPoint p,
                      boolean isSourceNode, boolean isLeftAndRight)
    {
        if (isLeftAndRight) {
            if (p.x >= originalBounds.x + 0.5F * originalBounds.width) {
                rightPoints.addElement(new LinkPointData(anItem, p.y,
                                                         isSourceNode));
            } else {
                leftPoints.addElement(new LinkPointData(anItem, p.y,
                                                        isSourceNode));
            }
        } else {
            if (p.y >= originalBounds.y + 0.5F * originalBounds.height) {
                bottomPoints.addElement(new LinkPointData(anItem, p.x,
                                                          isSourceNode));
            } else {
                topPoints.addElement(new LinkPointData(anItem, p.x,
                                                       isSourceNode));
            }
        }
    }

    /**
     * Sorts in place by ascending position, so the new order along a side matches the old one;
     * lists of zero or one element are left as they are.
     */
    private void sortPoints(Vector sorted) {
        if (sorted.size() > 1) {
            LinkPointDataSortAlg alg = new LinkPointDataSortAlg(sorted);
            alg.sort(sorted.size());
            alg.finish();
        }
    }

    private void distributePoints(Vector points,
                                  float fromPosition, float toPosition,
                                  float gapFrom, float gapTo,
                                  float minGapWidth)
    {
        float pos;
        int nbPoints = points.size();
        int i;
        // An empty side has nothing to place, and returning here also avoids dividing by zero
        // below.
        if (nbPoints == 0) {
            return;
        }
        float stepWidth;
        // If all gaps of minGapWidth fit between gapFrom and gapTo, points sit exactly minGapWidth
        // apart, centred in that grid range; otherwise they are stretched evenly from fromPosition
        // to toPosition, with the first and last points at those two ends.
        if ((nbPoints - 1) * minGapWidth <= gapTo - gapFrom) {
            i = (int) Math.floor((gapTo - gapFrom) / minGapWidth + 0.5F);
            // (i - (nbPoints - 1)) / 2 is integer division, so the start stays a whole number of
            // steps from gapFrom. Example: gapFrom 10, gapTo 50, spacing 10, three points gives i
            // 4 and a start of 10 + 1 * 10 = 20, so positions 20, 30, 40.
            pos = gapFrom + ((i - (nbPoints - 1)) / 2) * minGapWidth;
            stepWidth = minGapWidth;
        } else {
            pos = fromPosition;
            // Example: three points from 5 to 45 give step 20 and positions 5, 25, 45.
            stepWidth = (toPosition - fromPosition) / (nbPoints - 1);
        }
        Enumeration enumer = points.elements();
        while (enumer.hasMoreElements()) {
            LinkPointData ldata = (LinkPointData) enumer.nextElement();
            ldata.position = pos;
            pos += stepWidth;
        }
    }

    /**
     * Builds the new end point: one coordinate is the distributed position, and the other keeps
     * the point's offset from the box centre, scaled from the original box to the layout box.
     */
    private void relocateLinkPoint(LinkPointData ldata,
                                   boolean isLeftAndRight)
    {
        LLIncrementalLink link = ldata.link;
        float x;
        float y;
        if (ldata.atStart) {
            x = link.getFirstPoint().x;
            y = link.getFirstPoint().y;
        } else {
            x = link.getLastPoint().x;
            y = link.getLastPoint().y;
        }
        float ny;
        float nx;
        // Example for the false branch: original x 0 and width 100 with the point at x 100 gives
        // ratio 0.5; a layout box at x 200 with width 50 then gives nx 200 + 25 + 25 = 250.
        if (isLeftAndRight) {
            float ratio =
                (y - originalBounds.y - 0.5F * originalBounds.height) /
                originalBounds.height;
            ny = layoutBounds.y + 0.5F * layoutBounds.height +
                ratio * layoutBounds.height;
            nx = ldata.position;
        } else {
            float ratio =
                (x - originalBounds.x - 0.5F * originalBounds.width) /
                originalBounds.width;
            nx = layoutBounds.x + 0.5F * layoutBounds.width +
                ratio * layoutBounds.width;
            ny = ldata.position;
        }
        if (ldata.atStart) {
            link.setSavedFirstPoint(new IlvPoint(nx, ny));
        } else {
            link.setSavedLastPoint(new IlvPoint(nx, ny));
        }
    }

    private void relocatePoints(Vector lpoints, boolean isLeftAndRight) {
        Enumeration enumer = lpoints.elements();
        while (enumer.hasMoreElements()) {
            LinkPointData ldata = (LinkPointData) enumer.nextElement();
            relocateLinkPoint(ldata, isLeftAndRight);
        }
    }

    /**
     * The real work happens once per resetBounds, because layoutBounds is set on entry; it is
     * skipped when connection preserving is off or the box did not change.
     */
    void arrangeLinkPoints(IlvLongLinkLayout layout1, LLGrid layoutGrid) {
        if (layoutBounds == null) {
            layoutBounds = layout1.getNodeBox2(item);
            if (layout1.isIncrementalConnectionPreserving() && isChanged()) {
                // sort the points so they comply with the original edges
                sortPoints(rightPoints);
                sortPoints(leftPoints);
                sortPoints(topPoints);
                sortPoints(bottomPoints);

                // redistribute the points along the left and right edges
                float minNodeCornerOffset = layout1.getMinNodeCornerOffset();
                float oldEdgeMinPos =
                    layoutBounds.y + minNodeCornerOffset;
                float oldEdgeMaxPos =
                    layoutBounds.y + layoutBounds.height -
                    minNodeCornerOffset;
                // Grid dimension 1 is used here together with the box's y extent; the coordinates
                // of the centre and far cells bound the range where ends snap to grid spacing, and
                // the inset edge range is the fallback.
                int c1 = layoutGrid.centerCellInRect
                    (layoutBounds, 1,
                     minNodeCornerOffset);
                int c2 = layoutGrid.farCellInRect
                    (layoutBounds, 1,
                     minNodeCornerOffset);
                float maxGapPos = layoutGrid.getCoordinate(1,
                                                           c1);
                float minGapPos = layoutGrid.getCoordinate(1,
                                                           c2);
                float minGapWidth =
                    layoutGrid.getSpacing(1);
                distributePoints(rightPoints,
                                 oldEdgeMinPos, oldEdgeMaxPos,
                                 maxGapPos, minGapPos, minGapWidth);
                distributePoints(leftPoints,
                                 oldEdgeMinPos, oldEdgeMaxPos,
                                 maxGapPos, minGapPos, minGapWidth);

                // redistribute the points along the top and bottom edges
                oldEdgeMinPos =
                    layoutBounds.x + minNodeCornerOffset;
                oldEdgeMaxPos =
                    layoutBounds.x + layoutBounds.width -
                    minNodeCornerOffset;
                // The same steps along grid dimension 0 and the box's x extent, for the top and
                // bottom ends.
                c1 = layoutGrid.centerCellInRect
                    (layoutBounds, 0,
                     minNodeCornerOffset);
                c2 = layoutGrid.farCellInRect
                    (layoutBounds, 0,
                     minNodeCornerOffset);
                maxGapPos = layoutGrid.getCoordinate(0, c1);
                minGapPos = layoutGrid.getCoordinate(0, c2);
                minGapWidth = layoutGrid.getSpacing(0);
                distributePoints(topPoints,
                                 oldEdgeMinPos, oldEdgeMaxPos,
                                 maxGapPos, minGapPos, minGapWidth);
                distributePoints(bottomPoints,
                                 oldEdgeMinPos, oldEdgeMaxPos,
                                 maxGapPos, minGapPos, minGapWidth);

                // reset the link end points to their new location.
                relocatePoints(rightPoints, false);
                // Right and left lists hold y positions and pass false, which makes
                // relocateLinkPoint use the position as y and scale x; top and bottom hold x
                // positions and pass true for the reverse.
                relocatePoints(leftPoints, false);
                relocatePoints(topPoints, true);
                relocatePoints(bottomPoints, true);
            }
        }
    }

    /**
     * Compares the layout box with the original one field by field; a missing original box counts
     * as changed. layoutBounds must be set first, as arrangeLinkPoints ensures.
     */
    boolean isChanged() {
        if (originalBounds == null) {
            return true;
        }
        if (layoutBounds.x - originalBounds.x != 0.0F) {
            return true;
        }
        if (layoutBounds.y - originalBounds.y != 0.0F) {
            return true;
        }
        if (layoutBounds.width - originalBounds.width != 0.0F) {
            return true;
        }
        if (layoutBounds.height - originalBounds.height != 0.0F) {
            return true;
        }
        return false;
    }

    Object getItem() {
        return item;
    }

    IlvRect getOriginalBounds() {
        return originalBounds;
    }

    /**
     * Lets QuickSort order the vector by index: compare ranks elements by ascending position, and
     * swap exchanges two elements in place.
     */
    class LinkPointDataSortAlg extends QuickSort {

        // The vector to sort
        Vector vector;

        LinkPointDataSortAlg(Vector vector) {
            super();
            this.vector = vector;
        }

        /**
         * Nothing to copy back, because swap writes straight into the vector.
         */
        final void finish() {
            // nothing to do
        }

        @Override
        protected final int compare(int i, int j) {
            LinkPointData elt1 = (LinkPointData) vector.elementAt(i);
            LinkPointData elt2 = (LinkPointData) vector.elementAt(j);
            if (elt1.position == elt2.position) {
                return 0;
            } else if (elt1.position < elt2.position) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        protected final void swap(int i, int j) {
            Object o1 = vector.elementAt(i);
            Object o2 = vector.elementAt(j);
            vector.setElementAt(o1, j);
            vector.setElementAt(o2, i);
        }
    }

    /**
     * One link end on one side: the link, its coordinate along the side (first the original, then
     * the distributed one), and whether it is the link's first point.
     */
    final class LinkPointData {
        LLIncrementalLink link;
        float position;
        boolean atStart;

        LinkPointData(LLIncrementalLink link, float position,
                      boolean atStart) {
            this.link = link;
            this.position = position;
            this.atStart = atStart;
        }
    }
}
