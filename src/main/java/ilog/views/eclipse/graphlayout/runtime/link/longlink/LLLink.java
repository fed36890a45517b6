/*
 * Holds the layout's working state for one link routed on an orthogonal grid: its end nodes and
 * their boxes, optional pinned end points, candidate termination points at each end, and the route
 * as signed segment lengths in grid cells whose axis alternates from a starting orientation.
 * Callers set terminations and pick indices, then either store segments directly or build them
 * from bend cells with buildRoute. walkPathForward and walkPathBackward replay the route cell by
 * cell, and that replay feeds the cached bounding box, overlap tests and grid marking. applyRoute
 * turns the route back into world points, places free end points on the node boxes and reshapes
 * the model link. Terminations and indices must be set before any position or route method runs,
 * since all of them read the selected termination points.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvFixedPoint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;

import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

final class LLLink {
    private LLGraph graph;
    private Object linkObject;
    private Object from;
    private Object to;
    private IlvRect fromBounds;
    private IlvRect toBounds;
    /**
     * Pinned source point taken from the model's link points, or null when this end is free.
     */
    private IlvPoint fromPoint;
    private IlvPoint toPoint;
    /**
     * Candidate termination points at the source end, with fromIndex selecting the one in use;
     * buildRoute collapses the array to that single point.
     */
    private LLTerminationPoint[] fromTerminations;
    private LLTerminationPoint[] toTerminations;
    private int fromIndex;
    private int toIndex;
    /**
     * True when the link uses the straight style (4) instead of an orthogonal route.
     */
    private boolean straight;
    private boolean frozen;
    /**
     * Grid origin on each axis as it was when terminations were last set; getOffsetSteps turns its
     * difference from the current origin into whole cells that are added to the end cells.
     */
    private float[] gridOffset;
    /**
     * Axis of the first segment, 0 for x and 1 for y; segment i runs along (orientation + i) % 2,
     * so the axes alternate.
     */
    private int orientation;
    private int pivot;
    private double cost;
    /**
     * Signed length of each segment in grid cells, or null when the link has no route; a zero
     * length flips the axis without moving.
     */
    private int[] segmentLengths;
    /**
     * Per-segment flags; buildRoute clears a forward flag when the grid segment holding the start
     * cell of a link segment reaches back behind that start.
     */
    private boolean[] forwardFlags;
    /**
     * Per-segment flags; buildRoute clears a backward flag when the grid segment holding the end
     * cell reaches past that end in the direction of travel.
     */
    private boolean[] backwardFlags;
    /**
     * Cached box of the route's corner cells as {minX, maxX, minY, maxY}; null until computed and
     * again after clearBounds.
     */
    private int[] bounds;

    /**
     * Reads the end nodes and their layout boxes; terminations and route stay empty until set by
     * callers.
     */
    LLLink(LLGraph graph, Object link) {
        this.graph = graph;
        this.linkObject = link;

        IlvGraphModel model = graph.getGraphModel();
        IlvLongLinkLayout layout = graph.getLayout();

        this.from = model.getFrom(link);
        this.to = model.getTo(link);
        this.fromBounds = layout.getNodeBox2(this.from);
        this.toBounds = layout.getNodeBox2(this.to);

        // If from or to point is defined, get from model
        boolean originPinned = layout.isOriginPinned(link);
        boolean destinationPinned = layout.isDestinationPinned(link);
        // Pinned ends use the first and last of the model's current link points; when neither end
        // is pinned both points keep their default null.
        if(originPinned || destinationPinned) {
            IlvPoint[] linkPoints = model.getLinkPoints(link);
            if(originPinned) {
                this.fromPoint = linkPoints[0];
            } else {
                this.fromPoint = null;
            }

            if(destinationPinned) {
                this.toPoint = linkPoints[linkPoints.length - 1];
            } else {
                this.toPoint = null;
            }
        }

        this.fromTerminations = null;
        this.toTerminations = null;

        // The link is straight when style 4 is set globally, or when the global style is 99 and
        // the link's own style is 4; a self-loop is never straight, whatever the style.
        int globalLinkStyle = layout.getGlobalLinkStyle();
        this.straight = globalLinkStyle == 4?
            true: globalLinkStyle == 99 && layout.getLinkStyle(link) == 4;
        if(this.isSelfLoop()) {
            this.straight = false;
        }

        this.segmentLengths = null;
        this.forwardFlags = null;
        this.backwardFlags = null;
        this.gridOffset = new float[2];
        this.gridOffset[0] = 0.0F;
        this.gridOffset[1] = 0.0F;
        this.bounds = null;

        this.frozen = false;
        this.pivot = 0;
        this.cost = 0.0D;
    }

    /**
     * Drops references so the link can be discarded; methods that then reach the graph,
     * terminations, route or offsets throw NullPointerException. The node boxes are kept.
     */
    void reset() {
        // free allocated resources and references
        this.fromPoint = null;
        this.toPoint = null;
        this.fromTerminations = null;
        this.toTerminations = null;
        this.segmentLengths = null;
        this.forwardFlags = null;
        this.backwardFlags = null;
        this.bounds = null;
        this.graph = null;
        this.linkObject = null;
        this.from = null;
        this.to = null;
        this.gridOffset = null;
    }

    private LLGraph getGraph() {
        return this.graph;
    }

    Object getLinkObject() {
        return this.linkObject;
    }

    Object getFrom() {
        return this.from;
    }

    Object getTo() {
        return this.to;
    }

    IlvRect getFromBounds() {
        return this.fromBounds;
    }

    IlvRect getToBounds() {
        return this.toBounds;
    }

    /**
     * True when the two node boxes overlap in x or overlap in y, edges included; boxes spanning x
     * 0..10 and x 5..20 count as intersecting even when their y ranges are far apart.
     */
    boolean boundsIntersect() {
        return this.fromBounds.x <= this.toBounds.x + this.toBounds.width && this.toBounds.x <= this.fromBounds.x + this.fromBounds.width || this.fromBounds.y <= this.toBounds.y + this.toBounds.height && this.toBounds.y <= this.fromBounds.y + this.fromBounds.height;
    }

    /**
     * Compares the node objects by identity.
     */
    boolean isSelfLoop() {
        return this.from == this.to;
    }

    IlvPoint getFromPoint() { return this.fromPoint; }

    void setFromPoint(IlvPoint p) { this.fromPoint = p; }

    IlvPoint getToPoint() { return this.toPoint; }

    void setToPoint(IlvPoint p) { this.toPoint = p; }

    boolean hasFromPoint() { return this.fromPoint != null; }

    boolean hasToPoint() { return this.toPoint != null; }

    LLTerminationPoint[] getFromTerminations() { return this.fromTerminations; }

    /**
     * Throws if terminations are unset or fromIndex is out of range.
     */
    LLTerminationPoint getFromTermination() { return this.fromTerminations[this.fromIndex]; }

    /**
     * Copies only the first count entries, so points may be longer than count. Also snapshots the
     * current grid origin that getOffsetSteps later measures against.
     */
    void setFromTerminations(LLTerminationPoint[] points, int count) {
        this.fromTerminations = new LLTerminationPoint[count];

        for(int i = 0; i < count; ++i) {
            this.fromTerminations[i] = points[i];
        }

        LLGrid grid = this.getGraph().getGrid();

        this.gridOffset[0] = grid.getOrigin(0);
        this.gridOffset[1] = grid.getOrigin(1);
    }

    LLTerminationPoint[] getToTerminations() { return this.toTerminations; }

    LLTerminationPoint getToTermination() { return this.toTerminations[this.toIndex]; }

    /**
     * Same as setFromTerminations for the target end; both overwrite the single gridOffset
     * snapshot.
     */
    void setToTerminations(LLTerminationPoint[] points, int count) {
        this.toTerminations = new LLTerminationPoint[count];

        for(int i = 0; i < count; ++i) {
            this.toTerminations[i] = points[i];
        }

        LLGrid grid = this.getGraph().getGrid();

        this.gridOffset[0] = grid.getOrigin(0);
        this.gridOffset[1] = grid.getOrigin(1);
    }

    // select the termination points used at both ends
    void setIndices(int fromIndex, int toIndex) {
        // Indices are not checked here; getFromTermination and getToTermination fail later when
        // they are out of range.
        this.fromIndex = fromIndex;
    	this.toIndex = toIndex;
    }

    void setFromIndex(int fromIndex) {
    	this.fromIndex = fromIndex;
    }

    void setToIndex(int toIndex) {
    	this.toIndex = toIndex;
    }

    /**
     * Keeps only the selected termination at each end and resets both indices to 0, so
     * getFromTermination and getToTermination return the same points afterwards. Valid indices are
     * needed before the call.
     */
    private void resetTerminations() {
        LLTerminationPoint[] fromPoints = new LLTerminationPoint[1];
        fromPoints[0] = this.getFromTermination();
        this.fromIndex = 0;
        this.fromTerminations = fromPoints;
        LLTerminationPoint[] toPoints = new LLTerminationPoint[1];
        toPoints[0] = this.getToTermination();
        this.toIndex = 0;
        this.toTerminations = toPoints;
    }

    boolean isStraight() { return this.straight; }

    /**
     * With orientation 1, segment 0 runs along y, segment 1 along x and segment 2 along y again.
     */
    int getParity(int segment) { return (this.orientation + segment) % 2; }

    void setOrientation(int orientation) { this.orientation = orientation; }

    int getOrientation() { return this.orientation; }

    /**
     * Axis of the last segment; needs segmentLengths set. Orientation 0 with 3 segments gives (0 +
     * 2) % 2 = 0, the x axis.
     */
    int getEndParity() { return (this.orientation + this.segmentLengths.length - 1) % 2; }

    /**
     * Converts the grid origin shift since terminations were set into whole cells, adding 0.4 of a
     * cell before truncating. With spacing 10, saved origin 27 and current origin 20, the offset
     * is 7 and (7 + 4) / 10 = 1.1 gives 1 step; an offset of 5 gives 0.9 and so 0 steps.
     */
    int getOffsetSteps(int axis) {
        LLGrid grid = this.getGraph().getGrid();
        float offset = this.gridOffset[axis] - grid.getOrigin(axis);
        float spacing = grid.getSpacing(axis);
        int steps = (int)((offset + 0.4 * spacing) / spacing);
        return steps;
    }

    /**
     * Moves position to the corner reached after step segments: step 0 writes the start cell, and
     * each later step adds one segment length along its axis, so calls must run 0, 1, 2 and so on
     * over the same array. Returns false once step passes the last segment, leaving position
     * unchanged; step 0 works without a route, later steps need one.
     */
    boolean walkPathForward(int[] position, int step) {
        if(step == 0) {
            this.computeFromPosition(position);

            position[0] += this.getOffsetSteps(0);
            position[1] += this.getOffsetSteps(1);
            return true;
        } else if(step <= this.segmentLengths.length) {
            position[this.getParity(step - 1)] += this.segmentLengths[step - 1];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of walkPathForward: call first with step equal to the segment count to get the end
     * cell, then with decreasing steps; step k undoes segment k, so after step 0 position holds
     * the start of the route. Returns false for negative steps.
     */
    boolean walkPathBackward(int[] position, int step) {
        if(step == this.segmentLengths.length) {
            this.computeToPosition(position);

            position[0] += this.getOffsetSteps(0);
            position[1] += this.getOffsetSteps(1);
            return true;
        } else if(step >= 0) {
            position[this.getParity(step)] -= this.segmentLengths[step];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the live array, not a copy.
     */
    int[] getSegmentLengths() { return this.segmentLengths; }

    boolean[] getForwardFlags() { return this.forwardFlags; }

    boolean[] getBackwardFlags() { return this.backwardFlags; }

    /**
     * Stores the arrays as given and leaves any cached box untouched; call clearBounds after
     * changing segments this way if a box was computed.
     */
    void setSegments(int[] lengths, boolean[] forward, boolean[] backward) {
        this.segmentLengths = lengths;
        this.forwardFlags = forward;
        this.backwardFlags = backward;
    }

    /**
     * Indices outside the flag array count as free.
     */
    boolean isForwardFree(int segment) {
        return segment >= 0 && segment < this.forwardFlags.length?
            this.forwardFlags[segment]: true;
    }

    boolean isBackwardFree(int segment) {
        return segment >= 0 && segment < this.backwardFlags.length?
            this.backwardFlags[segment]: true;
    }

    boolean isUnrouted() { return this.segmentLengths == null; }

    boolean isFrozen() { return this.frozen; }

    void setFrozen(boolean frozen) { this.frozen = frozen; }

    double getCost() { return this.cost; }

    void setCost(double cost) { this.cost = cost; }

    int getPivot() { return this.pivot; }

    void setPivot(int pivot) { this.pivot = pivot; }

    void clearBounds() {
        this.bounds = null;
    }

    /**
     * Computes the box on first use and reuses it until clearBounds, clearRoute or buildRoute
     * drops it. Needs a route.
     */
    int[] getBounds() {
        if(this.bounds == null) {
            this.computeBounds();
        }

        return this.bounds;
    }

    /**
     * Closed-interval test on both axes, so routes touching at one cell overlap; computes and
     * caches a missing box on either link.
     */
    boolean overlapsLink(LLLink other) {
        if(this.bounds == null) {
            this.computeBounds();
        }

        if(other.bounds == null) {
            other.computeBounds();
        }

        return this.bounds[0] <= other.bounds[1] && other.bounds[0] <= this.bounds[1] && this.bounds[2] <= other.bounds[3] && other.bounds[2] <= this.bounds[3];
    }

    /**
     * box uses the same {minX, maxX, minY, maxY} layout in grid cells as getBounds.
     */
    boolean overlapsBounds(int[] box) {
        if(this.bounds == null) {
            this.computeBounds();
        }

        return this.bounds[0] <= box[1] && box[0] <= this.bounds[1] && this.bounds[2] <= box[3] && box[2] <= this.bounds[3];
    }

    /**
     * Walks every corner of the route and keeps the minimum and maximum on each axis; because
     * segments are axis-aligned, the corners bound the whole path. Minimums start at
     * Integer.MAX_VALUE and maximums at -1.
     */
    void computeBounds() {
        this.bounds = new int[4];
        this.bounds[0] = Integer.MAX_VALUE;
        this.bounds[1] = -1;
        this.bounds[2] = Integer.MAX_VALUE;
        this.bounds[3] = -1;

        int[] position = new int[2];
        int step = 0;

        while(this.walkPathForward(position, step++)) {
            if(position[0] < this.bounds[0]) {
                this.bounds[0] = position[0];
            }

            if(position[0] > this.bounds[1]) {
                this.bounds[1] = position[0];
            }

            if(position[1] < this.bounds[2]) {
                this.bounds[2] = position[1];
            }

            if(position[1] > this.bounds[3]) {
                this.bounds[3] = position[1];
            }
        }
    }

    void clearRoute() {
        this.segmentLengths = null;
        this.forwardFlags = null;
        this.backwardFlags = null;
        this.clearBounds();
    }

    /**
     * Rebuilds the segments from bends given in grid cells and ordered from the target end toward
     * the source, so the first bend is the corner nearest the destination. A first pass fixes the
     * axis of the last segment, a second fills lengths and flags from the last segment back to the
     * first, and the end updates orientation, terminations and bounds. A null vector gives one
     * segment.
     */
    void buildRoute(Vector bends) {
        // segments count
        int segmentCount = 1;
        if(bends != null) {
            segmentCount = bends.size() + 1;
        }

        // set segments lengths
        this.segmentLengths = new int[segmentCount];
        // set flags
        this.forwardFlags = new boolean[segmentCount];
        this.backwardFlags = new boolean[segmentCount];

        // Counts down because bends are consumed from the target end.
        int segIndex = segmentCount - 1;
        // set direction as unknown
        int direction = -1;
        int[] cur = new int[2];
        int[] next = new int[2];

        LLGrid grid = this.getGraph().getGrid();

        // Toggled once for each leading bend that sits on the end cell, so it is 0 after an odd
        // count.
        int orientation = 1;
        // initialize next
        this.computeToPosition(next);// end position
        // Each bend equal to the end cell becomes a zero-length segment that shifts the axis by
        // one, and the toggle tracks that. Example: end (5,3), bends (5,3) then (5,8): the first
        // toggles orientation to 0, the second shares x so direction is 1, and the inversion makes
        // it 0, the axis of the zero-length last segment; the next segment then runs along y from
        // 8 to 3, length -5.
        if(bends != null) {
            Enumeration bendEnum = bends.elements();// bends enumeration

            while(bendEnum.hasMoreElements()) {
                Point2D.Float bend = (IlvPoint)bendEnum.nextElement();
                // current x and y
                cur[0] = (int) bend.x;
            	cur[1] = (int) bend.y;

                // compute the first direction
                if(cur[0] == next[0] && cur[1] == next[1]) {
                    next[0] = cur[0];
                    next[1] = cur[1];
                    // invert orientation
                    orientation = ((orientation)==0?1:0);
                } else {
                    if(cur[0] == next[0]) {
                        direction = 1;
                    } else {
                        direction = 0;
                    }
                    break;
                }
            }
        }

        // get start position
        this.computeFromPosition(cur);
        // if direction is unknown, compute it
        if(direction == -1) {
            // With no bend off the end cell, the start and end cells decide the axis: a shared
            // column means travel along y.
            if(cur[0] == next[0]) {
                direction = 1;
            } else {
                direction = 0;
            }
        }

        // invert direction
        if(orientation== 0) {
            direction = 1 - direction;
        }

        // reinitialize next as end point
        this.computeToPosition(next);

        LLGridSegment segment;
        // Each bend closes one segment, measured from the bend (cur) to the previous corner (next)
        // along the current axis; the sign of the length gives the direction of travel.
        if(bends != null) {
            Enumeration bendEnum = bends.elements();

            while(bendEnum.hasMoreElements()) {
                Point2D.Float bend = (IlvPoint)bendEnum.nextElement();
                cur[0] = (int)bend.x;
            	cur[1] = (int)bend.y;

            	// set segment length
            	this.segmentLengths[segIndex] = next[direction] - cur[direction];

                // By default, flags are free until a better estimate can be made
                // Backward search
                this.backwardFlags[segIndex] = true;
                // The grid line carrying the segment is indexed by its fixed coordinate on the
                // other axis; an index outside the grid finds no grid segment and the flag stays
                // true.
                if(0 <= cur[1 - direction] && cur[1 - direction] < grid.getCount(1 - direction)) {
                    segment = grid.getLine(1 - direction, cur[1 - direction]).findSegment(next[direction]);
                } else {
                    segment = null;
                }
                if(segment != null) {
                    if(cur[direction] < next[direction]) {
                        if(segment.getEnd() > next[direction]) {
                            this.backwardFlags[segIndex] = false;
                        }
                    } else if(cur[direction] > next[direction]) {
                        if(segment.getStart() < next[direction]) {
                            this.backwardFlags[segIndex] = false;
                        }
                    }
                }

                // forward search
                this.forwardFlags[segIndex] = true;
                // A zero-length segment matches neither branch and keeps both flags true.
                if(0 <= cur[1 - direction] && cur[1 - direction] < grid.getCount(1 - direction)) {
                    segment = grid.getLine(1 - direction, cur[1 - direction]).findSegment(cur[direction]);
                } else {
                    segment = null;
                }
                if(segment != null) {
                    if(cur[direction] < next[direction]) {
                        if(segment.getStart() < cur[direction]) {
                            this.forwardFlags[segIndex] = false;
                        }
                    } else if(cur[direction] > next[direction]) {
                        if(segment.getEnd() > cur[direction]) {
                            this.forwardFlags[segIndex] = false;
                        }
                    }
                }

                // swap direction
                direction = 1 - direction;
                // The bend becomes the end of the next segment, one step nearer the source, on the
                // other axis.
                next[0] = cur[0];
                next[1] = cur[1];

                //next segment
                --segIndex;
            }
        }

        // cur now holds the source cell and next the corner nearest the source, or the end cell
        // when there are no bends.
        this.computeFromPosition(cur);

        // first or only segment
        segIndex = 0;

        this.segmentLengths[segIndex] = next[direction] - cur[direction];
        // orientation becomes the axis of segment 0, from which getParity derives every other
        // axis.
        this.orientation = direction;
        this.backwardFlags[segIndex] = true;
        LLGridSegment firstSegment;
        // Same flag rules as in the loop, applied to the first segment.
        if(0 <= cur[1 - direction] && cur[1 - direction] < grid.getCount(1 - direction)) {
            firstSegment = grid.getLine(1 - direction, cur[1 - direction]).findSegment(next[direction]);
        } else {
            firstSegment = null;
        }
        if(firstSegment != null) {
            if(cur[direction] < next[direction]) {
                if(firstSegment.getEnd() > next[direction]) {
                    this.backwardFlags[segIndex] = false;
                }
            } else if(cur[direction] > next[direction]) {
                if(firstSegment.getStart() < next[direction]) {
                    this.backwardFlags[segIndex] = false;
                }
            }
        }

        this.forwardFlags[segIndex] = true;
        if(0 <= cur[1 - direction] && cur[1 - direction] < grid.getCount(1 - direction)) {
            firstSegment = grid.getLine(1 - direction, cur[1 - direction]).findSegment(cur[direction]);
        } else {
            firstSegment = null;
        }
        if(firstSegment != null) {
            if(cur[direction] < next[direction]) {
                if(firstSegment.getStart() < cur[direction]) {
                    this.forwardFlags[segIndex] = false;
                }
            } else if(cur[direction] > next[direction]) {
                if(firstSegment.getEnd() > cur[direction]) {
                    this.forwardFlags[segIndex] = false;
                }
            }
        }

        // Collapses the candidates to the selected ones and drops the cached box, since the
        // segments changed.
        this.resetTerminations();
        this.clearBounds();
    }

    // Compute the starting position of the link.
    void computeFromPosition(int[] position) {
        // The coordinate across the first segment comes from the selected termination; the one
        // along it comes from the node center or pinned point, mapped to a cell.
        LLGrid grid = this.getGraph().getGrid();
        LLTerminationPoint termination = this.getFromTermination();
        LLGridSegment segment = termination.getSegment();
        Point2D.Float pinned = this.getFromPoint();
        boolean horizontal;// true if the link moves horizontally
        // The axis of travel defaults to orientation, but the termination's grid segment overrides
        // it when that segment lies on a line.
        if (getOrientation() == 0) {
            horizontal = true;
        } else {
            horizontal = false;
        }

        if(segment != null) {
            if(segment.getLine() != null) {
                horizontal = segment.isHorizontal();
            }
        }

        float coord;
        int axis;
        // For travel along x the y cell is the termination's own and the x cell comes from the
        // world x of the pinned point or box center; travel along y swaps the roles.
        if(horizontal) {
            if(pinned == null) {
                coord = this.fromBounds.x + 0.5F * this.fromBounds.width;
            } else {
                coord = pinned.x;
            }

            position[1] = termination.getCoord(1);
            axis = 0;
        } else {
            if(pinned == null) {
                coord = this.fromBounds.y + 0.5F * this.fromBounds.height;
            } else {
                coord = pinned.y;
            }

            position[0] = termination.getCoord(0);
            axis = 1;
        }

        // offset is the grid origin shift in world units since terminations were set, and coord is
        // moved back by it before lookup. The last argument tells cellIndex whether the
        // termination's grid coordinate plus offset is at or beyond coord.
        float offset = this.gridOffset[axis] - grid.getOrigin(axis);
        position[axis] = grid.cellIndex(axis, coord - offset, grid.getCoordinate(axis, termination.getCoord(axis)) + offset >= coord);
    }

    // Compute the target position for the link.
    void computeToPosition(int[] position) {
        // Same as computeFromPosition for the target end, except the default axis is that of the
        // last segment via getEndParity, which needs segmentLengths set.
        LLGrid grid = this.getGraph().getGrid();
        LLTerminationPoint termination = this.getToTermination();
        LLGridSegment segment = termination.getSegment();
        Point2D.Float pinned = this.getToPoint();
        boolean horizontal = this.getEndParity() == 0;
        if(segment != null) {
            if(segment.getLine() != null) {
                horizontal = segment.isHorizontal();
            }
        }

        float coord;
        int axis;
        if(horizontal) {
            if(pinned == null) {
            	coord = this.toBounds.x + 0.5F * this.toBounds.width;
            } else {
                coord = pinned.x;
            }

            position[1] = termination.getCoord(1);
            axis = 0;
        } else {
            if(pinned == null) {
            	coord = this.toBounds.y + 0.5F * this.toBounds.height;
            } else {
                coord = pinned.y;
            }

            position[0] = termination.getCoord(0);
            axis = 1;
        }

        float offset = this.gridOffset[axis] - grid.getOrigin(axis);
        position[axis] = grid.cellIndex(axis, coord - offset, grid.getCoordinate(axis, termination.getCoord(axis)) + offset >= coord);
    }

    // Mark the route of the link on the grid,
    // unless it is unrouted, frozen or straight.
    void updateRoute() {
        if(!this.isUnrouted() && !this.isFrozen() && !this.isStraight()) {
            this.straightenRoute();
        }
    }

    // Mark the route of the link on the grid,
    // but only if it overlaps the given bounds.
    void updateRouteAt(int[] box) {
        if(!this.isUnrouted() && !this.isFrozen() && !this.isStraight()) {
            // overlapsBounds may compute and cache the box as a side effect.
            if(!this.overlapsBounds(box)) {
                return;
            }
            this.straightenRoute();
        }
    }

    // Mark each segment of the route on the grid.
    private void straightenRoute() {
        // Converts each corner cell to world coordinates and marks the piece between consecutive
        // corners, so a route of n segments gives n markLine calls.
        LLGrid grid = this.getGraph().getGrid();
        int[] position = new int[2];
        IlvPoint start = new IlvPoint();
        IlvPoint end = new IlvPoint();
        int step = 0;
        this.walkPathForward(position, step++);
        start.x = grid.getCoordinate(0, position[0]);
        start.y = grid.getCoordinate(1, position[1]);

        while(this.walkPathForward(position, step++)) {
            end.x = grid.getCoordinate(0, position[0]);
            end.y = grid.getCoordinate(1, position[1]);
            grid.markLine(start, end);
            start.x = end.x;
            start.y = end.y;
        }

    }

    // apply route
    void applyRoute(boolean markGrid, boolean redraw) throws IlvInappropriateLinkException {
        // Frozen or unrouted links are left alone. Otherwise this builds bends in world
        // coordinates, places any free end point on its node box, aligns the outer bends with the
        // end points, reshapes the model link and, when markGrid is set, marks every piece on the
        // grid.
        if(!this.isFrozen()) {
            if(!this.isUnrouted()) {
                LLGraph graph = this.getGraph();
                IlvLongLinkLayout layout = graph.getLayout();
                IlvGraphModel model = layout.getGraphModel();
                Object link = this.getLinkObject();
                IlvPoint startPoint = this.getFromPoint();
                IlvPoint endPoint = this.getToPoint();
                LLGrid grid = graph.getGrid();
                // set when both end points are pinned and need two bends in the middle
                byte splitMiddle = 0;
                // from and to are 1 when that end leaves along x, so its end point sits on the
                // left or right edge of the box, and 0 when it leaves along y.
                int from;
                int to;
                int startX;
                int startY;
                int endX;
                int endY;
                int bendCount;
                IlvPoint[] bends;
                // Straight links ignore segments and work only from the two selected terminations;
                // sides 1 and 2 make that end leave along x.
                if(this.isStraight()) {
                    LLTerminationPoint fromTermination = this.getFromTermination();
                    LLTerminationPoint toTermination = this.getToTermination();
                    int fromSide = fromTermination.getSide();
                    int toSide = toTermination.getSide();
                    from = fromSide != 1 && fromSide != 2? 0: 1;
                    to = toSide != 1 && toSide != 2? 0: 1;
                    int fromX = fromTermination.getCoord(0);
                    int fromY = fromTermination.getCoord(1);
                    int toX = toTermination.getCoord(0);
                    int toY = toTermination.getCoord(1);
                    // Cells are shifted by the grid origin change, as in walkPathForward.
                    startX = fromX + this.getOffsetSteps(0);
                    startY = fromY + this.getOffsetSteps(1);
                    endX = toX + this.getOffsetSteps(0);
                    endY = toY + this.getOffsetSteps(1);
                    bendCount = 0;
                    // In a shared column each end leaving along x adds a corner, in a shared row
                    // each end leaving along y does, and otherwise two corners are used. A shared
                    // column with from along x and to along y gives one bend.
                    if(startX == endX) {
                        if(from != 0) {
                            bendCount++;
                        }

                        if(to != 0) {
                            bendCount++;
                        }
                    } else if(startY == endY) {
                        if(from == 0) {
                            bendCount++;
                        }

                        if(to == 0) {
                            bendCount++;
                        }
                    } else {
                        bendCount = 2;
                    }

                    // With no bends, two pinned ends differing on both axes would be joined by a
                    // diagonal, so two bends are forced.
                    if(bendCount == 0 && startPoint != null && endPoint != null && startPoint.x != endPoint.x && startPoint.y != endPoint.y) {
                        splitMiddle = 1;
                        bendCount = 2;
                    }

                    bends = new IlvPoint[bendCount];
                    float x;
                    float y;
                    float x2;
                    float y2;
                    // Two bends, forced or not, sit on the start and end cells.
                    if(!(splitMiddle == 0 && bendCount != 2)) {
                        x = grid.getCoordinate(0, startX);
                        y = grid.getCoordinate(1, startY);
                        bends[0] = new IlvPoint(x, y);
                        x2 = grid.getCoordinate(0, endX);
                        y2 = grid.getCoordinate(1, endY);
                        bends[1] = new IlvPoint(x2, y2);
                    } else {
                        // A single bend sits on the start cell when, in a shared column, the
                        // source leaves along x, or, in a shared row, it leaves along y; otherwise
                        // it sits on the end cell.
                        if(startX == endX) {
                            if(from != 0) {
                                x = grid.getCoordinate(0, startX);
                                y = grid.getCoordinate(1, startY);
                            } else {
                                x = grid.getCoordinate(0, endX);
                                y = grid.getCoordinate(1, endY);
                            }

                            if(bendCount == 1) {
                                bends[0] = new IlvPoint(x, y);
                            }
                        } else if(startY == endY) {
                            if(from == 0) {
                                x = grid.getCoordinate(0, startX);
                                y = grid.getCoordinate(1, startY);
                            } else {
                                x = grid.getCoordinate(0, endX);
                                y = grid.getCoordinate(1, endY);
                            }

                            if(bendCount == 1) {
                                bends[0] = new IlvPoint(x, y);
                            }
                        }
                    }
                } else {
                    // One bend per junction between consecutive segments.
                    bendCount = this.segmentLengths.length - 1;
                    if(bendCount == 0 && startPoint != null && endPoint != null && startPoint.x != endPoint.x && startPoint.y != endPoint.y) {
                        splitMiddle = 1;
                        bendCount = 2;
                    }

                    bends = new IlvPoint[bendCount];
                    from = this.getOrientation() == 0?1:0;
                    to = this.getEndParity() == 0?1:0;
                    // Split bends share the midpoint of the ends on the first segment's axis.
                    // Start (0,0) and end (10,6) with a first segment along x give bends (5,0) and
                    // (5,6).
                    if(splitMiddle != 0) {
                        if(from != 0) {
                            float middle = (startPoint.x + endPoint.x) / 2.0F;
                            bends[0] = new IlvPoint(middle, startPoint.y);
                            bends[1] = new IlvPoint(middle, endPoint.y);
                        } else {
                            float middle = (startPoint.y + endPoint.y) / 2.0F;
                            bends[0] = new IlvPoint(startPoint.x, middle);
                            bends[1] = new IlvPoint(endPoint.x, middle);
                        }
                    }

                    // Corners come from replaying the route: step i + 1 yields bend i, and the
                    // loop stops early if the walk ends.
                    int[] position = new int[2];
                    this.walkPathForward(position, 0);
                    startX = position[0];
                    startY = position[1];
                    if(splitMiddle == 0) {
                        for(int i = 0; i < bendCount && this.walkPathForward(position, i + 1); ++i) {
                            float x = grid.getCoordinate(0, position[0]);
                            float y = grid.getCoordinate(1, position[1]);
                            bends[i] = new IlvPoint(x, y);
                        }
                    }

                    // Step bendCount + 1 is one past the last bend, the end cell of the route.
                    this.walkPathForward(position, bendCount + 1);
                    endX = position[0];
                    endY = position[1];
                }

                // A free start point goes on the source box edge facing the next point, which is
                // the first bend or, with no bends, the end cell. Along x with box x 100, width 40
                // and next x 120, 120 > 100 puts x at 140 and y is copied.
                if(startPoint == null) {
                    startPoint = new IlvPoint();
                    float x;
                    float y;
                    if(bendCount > 0) {
                        x = bends[0].x;
                        y = bends[0].y;
                    } else {
                        x = grid.getCoordinate(0, endX);
                        y = grid.getCoordinate(1, endY);
                    }

                    if(from != 0) {
                        startPoint.y = y;
                        if(x > this.fromBounds.x) {
                            startPoint.x = this.fromBounds.x + this.fromBounds.width;
                        } else {
                            startPoint.x = this.fromBounds.x;
                        }
                    } else {
                        startPoint.x = x;
                        if(y > this.fromBounds.y) {
                            startPoint.y = this.fromBounds.y + this.fromBounds.height;
                        } else {
                            startPoint.y = this.fromBounds.y;
                        }
                    }
                }

                // Same rule at the target end, facing the last bend or, with no bends, the start
                // cell.
                if(endPoint == null) {
                    endPoint = new IlvPoint();
                    float x;
                    float y;
                    if(bendCount > 0) {
                        x = bends[bendCount - 1].x;
                        y = bends[bendCount - 1].y;
                    } else {
                        x = grid.getCoordinate(0, startX);
                        y = grid.getCoordinate(1, startY);
                    }

                    if(to != 0) {
                        endPoint.y = y;
                        if(x > this.toBounds.x) {
                            endPoint.x = this.toBounds.x + this.toBounds.width;
                        } else {
                            endPoint.x = this.toBounds.x;
                        }
                    } else {
                        endPoint.x = x;
                        if(y > this.toBounds.y) {
                            endPoint.y = this.toBounds.y + this.toBounds.height;
                        } else {
                            endPoint.y = this.toBounds.y;
                        }
                    }
                }

                // The outer bends are moved onto the end points' lines so the first and last
                // pieces stay axis-aligned, including when an end is pinned off the grid.
                if(bendCount > 0) {
                    if(from != 0) {
                        bends[0].y = startPoint.y;
                    } else {
                        bends[0].x = startPoint.x;
                    }

                    if(to != 0) {
                        bends[bendCount - 1].y = endPoint.y;
                    } else {
                        bends[bendCount - 1].x = endPoint.x;
                    }
                }

                // Pinned ends are passed as IlvFixedPoint and free ends as plain points.
                boolean originPinned = layout.isOriginPinned(link);
                boolean destinationPinned = layout.isDestinationPinned(link);
                IlvPoint origin = originPinned?(startPoint != null?new IlvFixedPoint(startPoint):null):startPoint;
                IlvPoint destination = destinationPinned?(endPoint != null?new IlvFixedPoint(endPoint):null):endPoint;
                int style = this.isStraight()?4:2;
                ReshapeLinkUtil.reshapeLink(model, layout, link, style, origin, bends, 0, bendCount, destination, redraw);
                // Grid marks use world points and cover start to first bend, last bend to end, and
                // each piece between bends.
                if(markGrid) {
                    if(bendCount > 0) {
                        grid.markLine(startPoint, bends[0]);
                        grid.markLine(bends[bendCount - 1], endPoint);

                        for(int i = 1; i < bendCount; ++i) {
                            grid.markLine(bends[i - 1], bends[i]);
                        }
                    } else {
                        grid.markLine(startPoint, endPoint);
                    }
                }

            }
        }
    }

    /**
     * Redraws the current route as one animation frame without marking the grid;
     * afterAnimationStep runs even if applyRoute throws, and the calling thread then pauses for
     * 100 ms.
     */
    void animateStep() throws IlvInappropriateLinkException {
        if(!this.isFrozen() && !this.isUnrouted()) {
            IlvLongLinkLayout layout = this.getGraph().getLayout();
            IlvGraphModel model = layout.getGraphModel();
            model.beforeAnimationStep();

            try {
                this.applyRoute(false, true);
            } finally {
                model.afterAnimationStep();

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // the pause between animation steps may be cut short
                }
            }

        }
    }

    /**
     * axis selects which extent of the box is tested against the grid index.
     */
    boolean isFromSideFree(int axis, int index, float margin) { return this.isSegmentFree(this.fromBounds, axis, index, margin); }

    boolean isToSideFree(int axis, int index, float margin) { return this.isSegmentFree(this.toBounds, axis, index, margin); }

    /**
     * Tells whether index lies within the box's extent on axis, shrunk by margin at both ends,
     * after normalizing a negative width or height. With x 10, width 50 and margin 5, the cells
     * tested run from cellIndex(0, 15, true) to cellIndex(0, 55, false), both included.
     */
    boolean isSegmentFree(IlvRect rect, int axis, int index, float margin) {
        LLGrid grid = this.getGraph().getGrid();
        float low;
        float high;
        if(axis == 0) {
            if(rect.width >= 0.0F) {
                low = rect.x + margin;
                high = rect.x + rect.width - margin;
            } else {
                low = rect.x + rect.width + margin;
                high = rect.x - margin;
            }
        } else if(rect.height >= 0.0F) {
            low = rect.y + margin;
            high = rect.y + rect.height - margin;
        } else {
            low = rect.y + rect.height + margin;
            high = rect.y - margin;
        }

        int first = grid.cellIndex(axis, low, true);
        int last = grid.cellIndex(axis, high, false);

        return index >= first ? index <= last : false;
    }

}
