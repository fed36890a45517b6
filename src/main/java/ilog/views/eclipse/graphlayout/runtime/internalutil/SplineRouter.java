package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericApplyObject;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericIndexedSet;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericQuadtreeObjectInterface;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A link router which shapes links into Bezier splines.
 * A point in a link is replaced by two points which become Bezier handles.
 * The handles are collinear with the neighbors of the point.
 *
 */
public class SplineRouter {

    private IlvGraphModel          graphModel;
    private IlvGraphLayout         layout;
    private PercCompleteController percCompleteController;
    private float                  percStep;
    
    // points used during spline calculation
    private transient IlvPoint currentPoint = new IlvPoint();
    /**
     * Scratch state for the bend being processed, shared by buildSpline, queryObstacles and
     * ApplyObject. A router therefore handles one bend at a time.
     */
    private transient IlvPoint previousMidpoint = new IlvPoint();
    private transient IlvPoint nextMidpoint = new IlvPoint();
    private transient IlvPoint cornerPoint = new IlvPoint();
    private transient IlvRect  searchRect = new IlvRect();
    
    // various parameters
    private float  minLength;
    private float  maxHandleLength;
    private float  minHandleLength;
    private transient boolean inSubgraph;
    private transient boolean linkModified;

    private boolean processLinks;
    private boolean processInterGraphLinks;
    
    // the quadtree data structure storing all obstacles
    private IlvGenericIndexedSet obstacleSet;

    // class to store an obstacle object in leaf nodes
    private static class QuadtreeObject {
        Object	obstacle;
        IlvRect	bounds;
        IlvPoint corners[];
    };

    
    /**
     * A non-static class, so apply reads and moves the router's scratch points directly.
     */
    private class ApplyObject implements IlvGenericApplyObject {
        Object link;

        /**
         * Called by the quadtree for each obstacle whose bounds intersect searchRect.
         */
        public void apply(Object object, Object value) {
            QuadtreeObject obj = (QuadtreeObject)object;

            // should obstacle be ignored for this link?
            if (isInvisibleToLink(obj.obstacle, link))
                return;
            
            IlvPoint corners[] = obj.corners;

            for (int i=0; i < corners.length; i++) {
                // Corners are processed in array order. Each clip works on handles already
                // shortened by earlier corners and obstacles. clipSegment receives the same
                // scratch objects that buildSpline passed to queryObstacles, so every move is
                // visible to the caller.
                cornerPoint.move(corners[i].x, corners[i].y);
                // try to move one or both handles to avoid the obstacle
                clipSegment(currentPoint, previousMidpoint, nextMidpoint, cornerPoint);
            }
        }
    }

    private ApplyObject applyObject = new ApplyObject();

    /**
     * Constructor which defines the parameters necessary for the spline
     * routing process.
     * @param layout                 the layout
     * @param percCompleteController the percent complete controller
     * @param percStep               the percent step allocated for this phase
     * @param minHandleLength        the minimum handle length
     * @param maxHandleLength        the maximum handle length
     * @param minLength              the minimum length of a link segment
     * @param processLinks           <code>true</code> if normal links need to be routed
     * @param processInterGraphLinks <code>true</code> if inter-graph links need to be routed
     */
    public SplineRouter(IlvGraphLayout         layout,
                        PercCompleteController percCompleteController,
                        float                  percStep,
                        float                  minHandleLength,
                        float                  maxHandleLength,
                        float                  minLength,
                        boolean		       processLinks,
                        boolean		       processInterGraphLinks) {

        this.graphModel                 = layout.getGraphModel();
        this.layout                     = layout;
        this.percCompleteController     = percCompleteController;
        this.percStep                   = percStep;
        // Clamped to maxHandleLength below, so the minimum never exceeds the cap.
        this.minHandleLength            = minHandleLength;
        this.maxHandleLength            = maxHandleLength;
        this.minLength                  = minLength;
        this.processLinks               = processLinks;
        this.processInterGraphLinks     = processInterGraphLinks;

        // minHandleLength cannot be greater than maxHandleLength
        if (this.minHandleLength > this.maxHandleLength)
            this.minHandleLength = this.maxHandleLength;
    }

    public void run(boolean sendUndoable, boolean checkPercBefore) throws IlvInappropriateLinkException {

        if (percCompleteController != null) {
            int linksCount = 0;
            if (processLinks) linksCount += graphModel.getLinksCount();
            if (processInterGraphLinks) linksCount += graphModel.getInterGraphLinksCount();
            // The total counts only the enabled link kinds, matching one addPoints(1) per routed
            // link.
            percCompleteController.startStep(percStep, linksCount, checkPercBefore);
        }

        // The index is built once from the node bounds at the start of the run, before any link is
        // reshaped.
        buildObstacleIndex();
        routeAllLinks(sendUndoable);
    }

    protected boolean isObstacle(Object node){
        return true;
    }

    /**
     * Shapes all links into Bezier splines.
     */
    private void routeAllLinks(boolean sendUndoable) throws IlvInappropriateLinkException {
        // Must be set before routing, because isInvisibleToLink reads it for every obstacle.
        inSubgraph = (graphModel instanceof SubgraphData);

        if (processLinks) {
            // first handle regular links
            Enumeration links = graphModel.getLinks(); 
            routeLinks(links, sendUndoable);
        }

        if (processInterGraphLinks) {
            // then handle inter-graph links
            Enumeration igLinks = graphModel.getInterGraphLinks();
            routeLinks(igLinks, sendUndoable);
        }
    }

    private void routeLinks(Enumeration links, boolean sendUndoable)
        throws IlvInappropriateLinkException
    {
        while (links.hasMoreElements()) {
            Object link = links.nextElement();

            // is link eligible to reshaping?
            if (!isReshapeAllowed(link)) continue;
                        
            // Must be set before buildSpline, because the obstacle callbacks read it through
            // isInvisibleToLink.
            applyObject.link = link;
            // buildSpline sets this for any link with an inner point, even if the output equals
            // the input. Links with only two points are never reshaped.
            linkModified = false;

            IlvPoint[] points = buildSpline(graphModel.getLinkPoints(link));

            // build the spline, if the link was modified, then
            // remove old points and set new ones
            if (linkModified) {
                int pointsCount = points.length;
                // The first and last points are the original end points. The inner points run from
                // index 1, pointsCount-2 of them.
                graphModel.reshapeLink(link, points[0], points, 1, pointsCount-2, points[pointsCount-1], sendUndoable);
            }

            if (percCompleteController != null) percCompleteController.addPoints(1);
            layout.callLayoutStepPerformedIfNeeded();
        }
    }

    /**
     * @return <code>true</code> if the specified link can be reshaped 
     */
    protected boolean isReshapeAllowed(Object link) {
        return true;
    }

    /**
     * @return <code>true</code> if the specified obstacle must be ignored when shaping the specified link 
     */
    protected boolean isInvisibleToLink(Object obstacle, Object link) {
        // links connected to a subgraph are allowed to overlap the subgraph
        if (inSubgraph) {
            // The cast holds because inSubgraph is true only when the model is a SubgraphData.
            SubgraphData subgraph = (SubgraphData)graphModel;
            if (subgraph.fromEndsInside(link, obstacle)) return true;
            if (subgraph.toEndsInside(link, obstacle)) return true;
        }

        return false;
    }

    /**
     * Converts a polyline into a spline, by adding intermediate points
     * in each segment and moving the handles when they intersect obstacles.
     */
    private IlvPoint[] buildSpline(IlvPoint points[]) {

        // Example: (0,0),(10,0),(10,10) yields (0,0),(5,0),(10,0),(10,5),(10,10). The bend gets
        // handles at both segment midpoints.
        int pointsCount = points.length;

        ArrayList splinePoints = new ArrayList();
        // A copy, because lastPoint is moved on every bend.
        IlvPoint lastPoint = new IlvPoint(points[0]);
        // The original first point object is added, not a copy.
        splinePoints.add(points[0]);

        // if only two points or less then no inner segment
        if (pointsCount > 2)
        {
            int lastObs = pointsCount - 1;
            Point2D.Float previousPoint;
            Point2D.Float nextPoint;

            // for each inner segment
            for (int i=1; i<lastObs; i++)
            {
                // Set as soon as there is any inner point, whether or not the shape changes.
                linkModified = true;

                // look at poly point and its neighbors
                currentPoint.move(points[i].x, points[i].y);
                previousPoint = points[i-1];
                nextPoint = points[i+1];

                // initialize the handle points at the midpoint of the two adjacent
                previousMidpoint.move(0.5f * (currentPoint.x + previousPoint.x),
                                      0.5f * (currentPoint.y + previousPoint.y));
                nextMidpoint.move(0.5f * (currentPoint.x + nextPoint.x),
                                  0.5f * (currentPoint.y + nextPoint.y));

                // move the handles to avoid intersecting an obstacle
                queryObstacles(currentPoint, previousMidpoint, nextMidpoint);

                // add point only if not collinear
                if (isNotCollinear(currentPoint, previousMidpoint, nextMidpoint))
                {
                    // add points only if different from last point
                    if (!lastPoint.equals(previousMidpoint))
                        splinePoints.add(new IlvPoint(previousMidpoint));

                    // Copies are required: the scratch points are overwritten on the next bend.
                    splinePoints.add(new IlvPoint(currentPoint));
                    splinePoints.add(new IlvPoint(nextMidpoint));

                }
                else
                {
                    // add points only if different from last point
                    if (!lastPoint.equals(nextMidpoint))
                        splinePoints.add(new IlvPoint(nextMidpoint));
                }

                // Adjacent bends share the midpoint of their common segment as starting handle.
                // Tracking it here keeps it from being added twice when the next bend leaves that
                // handle in place.
                lastPoint.move(nextMidpoint.x, nextMidpoint.y);
            }
        }

        // add points only if different from last point
        if (!lastPoint.equals(points[pointsCount-1]))
            splinePoints.add(points[pointsCount-1]);

        return (IlvPoint[])splinePoints.toArray(new IlvPoint[splinePoints.size()]);
    }

    /**
     * Queries obstacles at the given point in order to
     * move the Bezier handles and to avoid intersections with
     * the obstacles.
     */
    private void queryObstacles(IlvPoint currentPoint,
                                IlvPoint previousMidpoint,
                                IlvPoint nextMidpoint) {

        // A straight bend needs no curve. The handles stay at the segment midpoints and no
        // obstacles are queried.
        if (!isNotCollinear(currentPoint, previousMidpoint, nextMidpoint)) return;

        boolean modified = false;

        // ensure that the handles do not exceed maximum distance
        double vPrevX = currentPoint.x - previousMidpoint.x;
        double vPrevY = currentPoint.y - previousMidpoint.y;
        double preLength = Math.sqrt(vPrevX * vPrevX + vPrevY * vPrevY);
        double vNextX = currentPoint.x - nextMidpoint.x;
        double vNextY = currentPoint.y - nextMidpoint.y;
        double nxtLength = Math.sqrt(vNextX * vNextX + vNextY * vNextY);

        // A maxHandleLength of zero or less disables the cap. For example, a handle 50 long with a
        // cap of 20 is moved to 20 along the same direction.
        if (maxHandleLength > 0) {
            if (preLength > maxHandleLength) {
                previousMidpoint.x = (float)(currentPoint.x - (maxHandleLength*vPrevX)/preLength);
                previousMidpoint.y = (float)(currentPoint.y - (maxHandleLength*vPrevY)/preLength);
                vPrevX = currentPoint.x - previousMidpoint.x;
                vPrevY = currentPoint.y - previousMidpoint.y;
                preLength = Math.sqrt(vPrevX * vPrevX + vPrevY * vPrevY);
                modified = true;
            }
            if (nxtLength > maxHandleLength) {
                nextMidpoint.x = (float)(currentPoint.x - (maxHandleLength*vNextX)/nxtLength);
                nextMidpoint.y = (float)(currentPoint.y - (maxHandleLength*vNextY)/nxtLength);
                vNextX = currentPoint.x - nextMidpoint.x;
                vNextY = currentPoint.y - nextMidpoint.y;
                nxtLength = Math.sqrt(vNextX * vNextX + vNextY * vNextY);
                modified = true;
            }
        }

        // if both handles are at least minLength long, make them equally long
        if ((preLength >= minLength) && (nxtLength >= minLength)) {
            // shorten the longer handle to the length of the other one
            if (preLength > nxtLength) {
                // move the handle in this segment, insure egal length
                previousMidpoint.x = (float)(currentPoint.x - (vPrevX * nxtLength)/preLength);
                previousMidpoint.y = (float)(currentPoint.y - (vPrevY * nxtLength)/preLength);
            }
            else {
                // move the handle in the next segment, insure egal length
                nextMidpoint.x = (float)(currentPoint.x - (vNextX * preLength)/nxtLength);
                nextMidpoint.y = (float)(currentPoint.y - (vNextY * preLength)/nxtLength);
            }
            // Both handles now have the shorter length, e.g. 30 and 10 become 10 and 10. If either
            // was below minLength, the lengths stay unequal.
            modified = true;
        }

        // skip the query if the handles became collinear after a change
        if (!modified || isNotCollinear(currentPoint, previousMidpoint, nextMidpoint)) {
            // find all objects intersecting the bounding box
            // of the three points (current point and both handles)
            searchRect.x = currentPoint.x;
            searchRect.y = currentPoint.y;
            // The rectangle starts at currentPoint with a small nonzero size and then grows to
            // cover both handles.
            searchRect.width = 0.01f;
            searchRect.height = 0.01f;
            searchRect.add(previousMidpoint.x, previousMidpoint.y);
            searchRect.add(nextMidpoint.x, nextMidpoint.y);

            // apply reads the link set by routeLinks to decide which obstacles to ignore.
            obstacleSet.mapIntersects(searchRect, applyObject, null);
        }
    }

    /**
     * Moves a Bezier handle to prevent it from intersecting a corner. 
     * @return <code>true</code> if the handle has been moved
     */
    private boolean clipSegment(IlvPoint currentPoint,
                                IlvPoint previousMidpoint,
                                IlvPoint nextMidpoint,
                                IlvPoint cornerPoint){

        // check if the obstacle corner is within the query rectangle
        if (cornerPoint.x <= currentPoint.x &&
          cornerPoint.x <= previousMidpoint.x &&
          cornerPoint.x <= nextMidpoint.x)
            return false;
        else if (cornerPoint.x >= currentPoint.x &&
                 cornerPoint.x >= previousMidpoint.x &&
                 cornerPoint.x >= nextMidpoint.x)
            return false;
        else if (cornerPoint.y <= currentPoint.y &&
                 cornerPoint.y <= previousMidpoint.y &&
                 cornerPoint.y <= nextMidpoint.y)
            return false;
        else if (cornerPoint.y >= currentPoint.y &&
                 cornerPoint.y >= previousMidpoint.y &&
                 cornerPoint.y >= nextMidpoint.y)
            return false;
        else if (cornerPoint.x == currentPoint.x &&
                 cornerPoint.y == currentPoint.y)
            return false;
        else if (cornerPoint.x == previousMidpoint.x &&
                 cornerPoint.y == previousMidpoint.y)
            return false;
        else if (cornerPoint.x == nextMidpoint.x &&
                 cornerPoint.y == nextMidpoint.y)
            return false;

        // Intersect the chord from previousMidpoint to nextMidpoint with the ray from currentPoint
        // through the corner. t1 is the ray parameter, equal to 1 at the corner. t2 is the chord
        // parameter, 0 at previousMidpoint and 1 at nextMidpoint. The checks above already dropped
        // corners outside the bounding box of the three points and corners equal to one of them.
        double dx1 = nextMidpoint.x - previousMidpoint.x;
        double dy1 = nextMidpoint.y - previousMidpoint.y;
        double dx2 = cornerPoint.x  - currentPoint.x;
        double dy2 = cornerPoint.y  - currentPoint.y;

        double denominator = (dx1*dy2 - dy1*dx2);
        // The chord and the ray are parallel, so there is no crossing to clip against.
        if (denominator == 0) return false;

        double dxCurrentPrevious = currentPoint.x - previousMidpoint.x;
        double dyCurrentPrevious = currentPoint.y - previousMidpoint.y;
        double t1 = (dxCurrentPrevious*dy1 - dyCurrentPrevious*dx1)/denominator;
        // t1 <= 1 means the chord meets the ray at or before the corner, so the corner lies
        // outside the triangle and the handles stay as they are.
        if (t1<=1.0) return false;
        double t2 = (dxCurrentPrevious*dy2 - dyCurrentPrevious*dx2)/denominator;
        // The crossing must lie strictly between the two handles, otherwise the chord does not
        // cover the corner.
        if (t2<=0 || t2>=1.0) return false;

        // intersection found, adjust previousMidpoint and nextMidpoint

        float previousX = (float)(currentPoint.x + ((previousMidpoint.x - currentPoint.x) / t1));
        // Dividing both handle offsets by t1 pulls them toward currentPoint so that the new chord
        // passes through the corner. For example, with current (0,0), handles (-10,0) and (0,10)
        // and corner (-2,2), t1 = 2.5 and the handles become (-4,0) and (0,4).
        float previousY = (float)(currentPoint.y + ((previousMidpoint.y - currentPoint.y) / t1));
        float nextX = (float)(currentPoint.x + ((nextMidpoint.x - currentPoint.x) / t1));
        float nextY = (float)(currentPoint.y + ((nextMidpoint.y - currentPoint.y) / t1));

        // ensure that the handle does not become smaller than the
        // minimum allowed value
        dxCurrentPrevious = currentPoint.x - previousX;
        dyCurrentPrevious = currentPoint.y - previousY;
        double length = Math.sqrt(dxCurrentPrevious*dxCurrentPrevious+dyCurrentPrevious*dyCurrentPrevious);
        // Each handle moves independently. A handle that would drop below minHandleLength keeps
        // its place, so the chord may still cover the corner, and true is returned anyway.
        if (length >= minHandleLength) {
        	previousMidpoint.x = previousX;
            previousMidpoint.y = previousY;
        }

        // ensure that the handle does not become smaller than the
        // minimum allowed value
        double dxCurrentNext = currentPoint.x - nextX;
        double dyCurrentNext = currentPoint.y - nextY;
        double length2 = Math.sqrt(dxCurrentNext*dxCurrentNext+dyCurrentNext*dyCurrentNext);
        if (length2 >= minHandleLength) {
            nextMidpoint.x = nextX;
            nextMidpoint.y = nextY;
        }

        return true;
    }

    /**
     * @return true if the three points are not collinear. 
     */
    private boolean isNotCollinear(IlvPoint P1, IlvPoint P2, IlvPoint P3){
        // Exact comparison of cross products. Any nonzero difference counts as a bend, and
        // coincident points count as collinear.
        if ((P2.x - P1.x) * (P3.y - P1.y) !=
            (P3.x - P1.x) * (P2.y - P1.y))
            return true;
        return false;
    }

    /**
     * Build an index for the obstacle rectangles.
     */
    private void buildObstacleIndex() {
        // create the quadtree's objects
        obstacleSet = new IlvGenericIndexedSet(20, 20,
                                               new IlvGenericQuadtreeObjectInterface() {
                    public IlvRect boundingBox(Object obj) {
                        return ((QuadtreeObject)obj).bounds;
                    }
                });

        // enumerate all nodes of the graph
        Enumeration nodes = graphModel.getNodes();

        // for each node, create an object and add it
        while (nodes.hasMoreElements()) {
            Object node = nodes.nextElement();
            // Nodes rejected here are never indexed, so handles may cross them.
            if (!isObstacle(node)) continue;

            // determine the node's bounding box
            IlvRect bounds = graphModel.boundingBox(node);
            IlvPoint corners[] = getCorners(node, bounds);

            // create the quadtree object for the node
            QuadtreeObject obj = new QuadtreeObject();
            obj.obstacle = node;
            obj.bounds = bounds;
            obj.corners = corners;
            obstacleSet.addObject(obj); // add object
        }
    }

    /**
     * Override this method to place corner points at arbitrary locations on the obstacle.
     * @param obstacle the obstacle to compute corner points for
     * @param rect the bounding rectangle of this obstacle
     * @return the array of corner points 
     */
    protected IlvPoint[] getCorners(Object obstacle, IlvRect rect) {
        // Order: (x,y), (x+w,y), (x,y+h), (x+w,y+h). Clipping visits them in this order.
        IlvPoint[] corners = new IlvPoint[4];
        // place corners at the four corners of the rectangle
        corners[0] = new IlvPoint(rect.x, rect.y);
        corners[1] = new IlvPoint(rect.x + rect.width, rect.y);
        corners[2] = new IlvPoint(rect.x, rect.y + rect.height);
        corners[3] = new IlvPoint(rect.x + rect.width, rect.y + rect.height);
        return corners;
    }
}
