/*
 * Represents one link of the hierarchical layout graph as a chain of segments, running from a
 * first segment to a last segment, which splitting lengthens by inserting link nodes. For each
 * endpoint the link keeps offsets, axis offsets, sides, orders, indexes, fixed flags and label
 * offsets, and it builds its route by walking the inserted nodes with a node iterator.
 * normalizeEndpoints invalidates bend nodes that lie too close to an endpoint, duplicate their
 * predecessor or sit in the middle of a straight run, and getPoints calls it before collecting
 * node positions. computeEndpoints matches each fixed end to the closest side of its node, and
 * placeStartLabel and placeEndLabel later put the end back on that side.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMember;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * This class represents a link in an hierarchical layout graph.
 */
final class HLink
        extends HTBaseGraphMember
        implements HGraphMember {
    private int numID;

    /**
     * First segment of the chain, the same object as lastSegment until a split happens; isSplit
     * compares the two by identity.
     */
    private HSegment firstSegment;

    private HSegment lastSegment;

    /**
     * Start point coordinates indexed by axis, 0 for x and 1 for y, as getStartOffsetPoint reads
     * them; the constructor always allocates exactly two entries.
     */
    private float[] startOffsets;

    private float[] endOffsets;

    /**
     * Starts at Float.MAX_VALUE, which marks it as not yet set; swapOffsets exchanges it with one
     * entry of startOffsets.
     */
    private float startAxisOffset;

    private float endAxisOffset;

    private int kind;

    private float spacing;

    /**
     * When set, computeEndpoints derives the start index and label offset from the existing route,
     * and setStartOffsetIfNotFixed leaves the start point unchanged.
     */
    boolean startFixed;

    boolean endFixed;

    /**
     * Distance along the chosen side of the node from its corner to the fixed start point;
     * computeEndpoints sets it and placeStartLabel consumes it.
     */
    float startLabelOffset;

    float endLabelOffset;

    /**
     * Holds UNSET until a side is assigned; hasStartSide tests against UNSET.
     */
    private int startSide;

    private int endSide;

    private int startOrder;

    private int endOrder;

    /**
     * setStartIndex also copies its value into startOrder.
     */
    private int startIndex;

    private int endIndex;

    private int depth;

    /**
     * Created lazily by addLabel, so null means the link has no labels.
     */
    private ArrayList labels;

    /**
     * Set by addEdgeToGraph, cleared by addPathToGraph and reported by isAdded.
     */
    private boolean added;

    /**
     * Route points supplied through setPathPoints; they take precedence over the graph model's
     * points in computeEndpoints.
     */
    private IlvPoint[] pathPoints;

    /**
     * Mirrored copy of pathPoints for the margin mode, built on demand by getTransformedPoints.
     */
    private IlvPoint[] transformedPoints;

    /**
     * Model object for this link, passed to the graph model by getLinkWidth.
     */
    private Object userObject;

    // These constants represent values of start and end sides.
    static final int UNSET = -1,

            UNDEFINED = -2,

            UNRESOLVED = -3,

            SIDE_0 = 0,

            SIDE_1 = 1,

            SIDE_2 = 2,

            SIDE_3 = 3,

            PORT_1 = 1,

            PORT_2 = 2,

            PORT_3 = 3;

    /**
     * Creates an unsplit link whose single segment from node1 to node2 is both the first and the
     * last segment; sides, orders and indexes start at UNSET, and both axis offsets start at
     * Float.MAX_VALUE.
     */
    HLink(HNode node1, HNode node2) {
        this.firstSegment =
                this.lastSegment = new HSegment(this, node1, node2);
        this.spacing = 0;
        this.startOffsets = new float[2];
        this.endOffsets = new float[2];
        this.startSide = UNSET;
        this.endSide = UNSET;
        this.startOrder = UNSET;
        this.endOrder = UNSET;
        this.startIndex = UNSET;
        this.endIndex = UNSET;
        this.startAxisOffset = Float.MAX_VALUE;
        this.endAxisOffset = Float.MAX_VALUE;
    }

    Object getUserObject() {
        return this.userObject;
    }

    void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    /**
     * Returns the identifier (numerical ID) of the link.
     */
    public int getNumID() {
        return this.numID;
    }

    /**
     * Sets the identifier (numerical ID) of the link.
     */
    public void setNumID(int id) {
        this.numID = id;
    }

    /**
     * Returns the graph that contains the link.
     */
    public HGraph getOwnerGraph() {
        return (HGraph) getOwner();
    }

    /**
     * Adds the first segment as a path between the link's source and target only when the segment
     * has no owner yet, so calling it again does not add the segment twice.
     */
    void addPathToGraph() {
        if (this.firstSegment.getOwner() == null) {
            HTBaseGraph graph = getOwnerGraph();
            HNode source = getSourceNode();
            HNode target = getTargetNode();
            graph.addPath(this.firstSegment, source, target);
        }
        this.added = false;
    }

    /**
     * Counterpart of addPathToGraph that removes the path starting at the first segment between
     * the link's current source and target.
     */
    void removePathFromGraph() {
        HTBaseGraph graph = getOwnerGraph();
        HNode source = getSourceNode();
        HNode target = getTargetNode();
        graph.removePath(this.firstSegment, source, target);
    }

    /**
     * Adds the first segment as a plain edge between the segment's own endpoints, not the link's
     * source and target, and marks the link as added even when the segment already had an owner.
     */
    void addEdgeToGraph() {
        if (this.firstSegment.getOwner() == null) {
            getOwnerGraph().addEdge(this.firstSegment,
                    this.firstSegment.getSourceNode(),
                    this.firstSegment.getTargetNode());
        }
        this.added = true;
    }

    /**
     * Replaces the whole chain with one fresh segment, undoing any split; source and target must
     * be read before the fields are overwritten, because both are computed from the old first and
     * last segments.
     */
    void recreateSegment() {
        HNode source = getSourceNode();
        HNode target = getTargetNode();
        this.firstSegment =
                this.lastSegment = new HSegment(this, source, target);
    }

    boolean isAdded() {
        return this.added;
    }

    /**
     * Resets both the given route and its mirrored cache; computeEndpoints then falls back to the
     * graph model's link points.
     */
    final void clearPathPoints() {
        this.pathPoints = null;
        this.transformedPoints = null;
    }

    /**
     * Discards the mirrored cache so the next getTransformedPoints rebuilds it from the new array.
     */
    void setPathPoints(IlvPoint[] points) {
        this.pathPoints = points;
        this.transformedPoints = null;
    }

    private IlvPoint[] getPathPoints() {
        return this.pathPoints;
    }

    /**
     * Builds and caches the path points mirrored for the owner graph's margin mode. Mode 0 negates
     * y, mode 1 uses the points as they are, mode 2 negates x, and any other mode negates both.
     * For example, (3, 4) becomes (3, -4) in mode 0. Once built, the cache is kept until
     * setPathPoints or clearPathPoints resets it, and clearPathPoints makes this return null.
     */
    private IlvPoint[] getTransformedPoints() {
        if (this.pathPoints == null) {
            return null;
        }
        // The margin mode is read only when the cache is empty, so the cached mirror reflects the
        // mode in force when it was built.
        if (this.transformedPoints == null) {
            switch (getOwnerGraph().getMarginMode()) {
                case 0:
                    int nbPoints = this.pathPoints.length;
                    this.transformedPoints = new IlvPoint[nbPoints];
                    for (int index = 0; index < nbPoints; index++) {
                        this.transformedPoints[index] =
                                new IlvPoint(this.pathPoints[index].x,
                                        -this.pathPoints[index].y);
                    }
                    break;
                case 1:
                    // Mode 1 shares the array itself, so the cache and pathPoints hold the same
                    // point objects.
                    this.transformedPoints = this.pathPoints;
                    break;
                case 2:
                    nbPoints = this.pathPoints.length;
                    this.transformedPoints = new IlvPoint[nbPoints];
                    for (int index = 0; index < nbPoints; index++) {
                        this.transformedPoints[index] =
                                new IlvPoint(-this.pathPoints[index].x,
                                        this.pathPoints[index].y);
                    }
                    break;
                default:
                    nbPoints = this.pathPoints.length;
                    this.transformedPoints = new IlvPoint[nbPoints];
                    for (int index = 0; index < nbPoints; index++) {
                        this.transformedPoints[index] =
                                new IlvPoint(-this.pathPoints[index].x,
                                        -this.pathPoints[index].y);
                    }
                    break;
            }
        }

        return this.transformedPoints;
    }

    /**
     * Tests whether any straight piece of the mirrored route spans the coordinate on the margin
     * axis, comparing y when that axis is 1 and x otherwise, with the ends counted as inside. For
     * example, the points (0,0),(0,10) with axis 1 cross coordinate 10 but not 11. Returns false
     * when there is no route or fewer than two points.
     */
    boolean crossesCoordinate(float coordinate) {
        HGraph graph = getOwnerGraph();
        int marginAxis = graph.getMarginAxis();
        IlvPoint[] points = getTransformedPoints();

        if (points == null || points.length == 0) {
            return false;
        }

        float oldX = points[0].x;
        float oldY = points[0].y;
        for (int i = 1; i < points.length; i++) {
            float x = points[i].x;
            float y = points[i].y;
            if (marginAxis == 1) {
                if ((oldY <= coordinate && coordinate <= y)
                        || (y <= coordinate && coordinate <= oldY)) {
                    return true;
                }
            } else {
                if ((oldX <= coordinate && coordinate <= x)
                        || (x <= coordinate && coordinate <= oldX)) {
                    return true;
                }
            }

            oldX = x;
            oldY = y;
        }
        return false;
    }

    /**
     * Returns the other coordinate of the route at the first piece spanning the given coordinate
     * on the margin axis, using linear interpolation. For example, with axis 1 and a piece from
     * (0,0) to (10,20), coordinate 5 gives 10/20*5+0 = 2.5. A result of 0 is also returned when
     * nothing spans the coordinate or there is no route, so crossesCoordinate is what tells these
     * cases apart.
     */
    float interpolateAt(float coordinate) {
        HGraph graph = getOwnerGraph();
        int marginAxis = graph.getMarginAxis();
        IlvPoint[] points = getTransformedPoints();

        if (points == null || points.length == 0) {
            return 0;
        }

        double oldX = points[0].x;
        double oldY = points[0].y;
        double x, y;
        for (int i = 1; i < points.length; i++) {
            x = points[i].x;
            y = points[i].y;
            if (marginAxis == 1) {
                if ((oldY <= coordinate && coordinate <= y)
                        || (y <= coordinate && coordinate <= oldY)) {
                    // A piece lying flat along the queried axis has no slope, so its starting
                    // value is returned to avoid dividing by zero.
                    if (oldY == y) {
                        return (float) oldX;
                    }
                    return (float) ((x - oldX) / (y - oldY)
                            * (coordinate - oldY) + oldX);
                }
            } else {
                if ((oldX <= coordinate && coordinate <= x)
                        || (x <= coordinate && coordinate <= oldX)) {
                    if (oldX == x) {
                        return (float) oldY;
                    }
                    return (float) ((y - oldY) / (x - oldX)
                            * (coordinate - oldX) + oldY);
                }
            }

            oldX = x;
            oldY = y;
        }
        return 0;
    }

    boolean isSplit() {
        return this.firstSegment != this.lastSegment;
    }

    /**
     * True if any node inserted along the link still has a valid position; an unsplit link has no
     * inserted nodes, so it returns false.
     */
    boolean hasNonDummyNode() {
        HNodeIterator it = getNodeIterator();
        while (it.hasNext()) {
            if (!it.next().isPositionInvalid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits within the link's own owner graph.
     */
    HNode splitSegment(HSegment segment) {
        return splitSegmentInGraph(segment, getOwnerGraph());
    }

    /**
     * Cuts a segment in two by inserting a new link node into the given graph. The original
     * segment is reattached from its source to the new node, and a new segment carrying the same
     * flags runs from the new node to the target. A reversed segment is turned forward first so
     * that source and target are read in link direction, then reversed back. The neighbour edges
     * recorded beforehand restore each segment's place in its end node's edge lists. Returns the
     * new node.
     */
    HNode splitSegmentInGraph(HSegment segment,
                              HGraph graph) {
        Object linkObject = null;
        boolean wasReversed = segment.isReversed();

        boolean wasIntergraphEdge = segment.isIntergraphEdge();

        // The neighbours are captured before removeEdge so that each segment can later be put back
        // at the same position in its end node's lists.
        HTBaseEdge prevOutEdge = segment.getPrevOutEdge();
        HTBaseEdge prevInEdge = segment.getPrevInEdge();

        segment.getOwnerGraph().removeEdge(segment);

        // Turns a reversed segment forward so that the source and target read below follow link
        // direction.
        if (wasReversed) {
            segment.reverse();
        }

        HNode source = segment.getSourceNode();
        HNode target = segment.getTargetNode();
        HNode linkNode = graph.addLinkNode(this, true);
        HSegment nextSegment = new HSegment(this);
        nextSegment.copyFlagsFrom(segment);
        HTCBaseGraph.addIntergraphEdge(segment, source, linkNode);
        HTCBaseGraph.addIntergraphEdge(nextSegment, linkNode, target);

        // Only the tail of the chain changes, so the last segment moves to the new piece while the
        // first segment stays the same object.
        if (this.lastSegment == segment) {
            this.lastSegment = nextSegment;
        }

        // After reversing back, the original segment points from the new node into source and the
        // new segment from target into the new node, so source keeps an in edge and target keeps
        // an out edge.
        if (wasReversed) {
            segment.reverse();
            nextSegment.reverse();
            // A position is restored only when the segment's intergraph state matches what it was,
            // because intergraph and plain edge lists have separate setters.
            if (wasIntergraphEdge == segment.isIntergraphEdge()) {
                if (wasIntergraphEdge) {
                    source.setIntergraphInEdgePosition(segment, prevInEdge);
                } else {
                    source.setInEdgePosition(segment, prevInEdge);
                }
            }
            if (wasIntergraphEdge == nextSegment.isIntergraphEdge()) {
                if (wasIntergraphEdge) {
                    target.setIntergraphOutEdgePosition(nextSegment,
                            prevOutEdge);
                } else {
                    target.setOutEdgePosition(nextSegment, prevOutEdge);
                }
            }

            // The target now meets the new segment instead of the old one, so its sorted list
            // swaps the two in place.
            target.replaceSortedOutSegment(segment, nextSegment);
        } else {
            if (wasIntergraphEdge == segment.isIntergraphEdge()) {
                if (wasIntergraphEdge) {
                    source.setIntergraphOutEdgePosition(segment, prevOutEdge);
                } else {
                    source.setOutEdgePosition(segment, prevOutEdge);
                }
            }
            if (wasIntergraphEdge == nextSegment.isIntergraphEdge()) {
                if (wasIntergraphEdge) {
                    target.setIntergraphInEdgePosition(nextSegment, prevInEdge);
                } else {
                    target.setInEdgePosition(nextSegment, prevInEdge);
                }
            }

            target.replaceSortedInSegment(segment, nextSegment);
        }
        // Update the representation nodes of the enclosing graphs up to
        // the owner graph of the new segment.
        HGraph targetGraph = nextSegment.getOwnerGraph();
        // Walks up from each end node's graph through representation nodes until it reaches the
        // new segment's owner graph, which must enclose both end graphs, so that every nesting
        // level refers to the new segment.
        HGraph parentGraph = nextSegment.getSourceNode().getOwnerGraph();
        while (parentGraph != targetGraph) {
            HNode rep = parentGraph.getRepresentationNode();
            rep.replaceOutSegment(segment, nextSegment);
            parentGraph = rep.getOwnerGraph();
        }
        parentGraph = nextSegment.getTargetNode().getOwnerGraph();
        while (parentGraph != targetGraph) {
            HNode rep = parentGraph.getRepresentationNode();
            rep.replaceInSegment(segment, nextSegment);
            parentGraph = rep.getOwnerGraph();
        }
        return linkNode;
    }

    /**
     * Splits the first segment, then the current last segment. On an unsplit link the first split
     * makes the new piece the last segment, so the second call splits that piece, and the link
     * ends with three segments and two new nodes.
     */
    void splitSegments() {
        splitSegment(this.firstSegment);
        splitSegment(this.lastSegment);
    }

    /**
     * Walks the inserted nodes from the start segment toward the end. Each step moves to the
     * current node's other segment and then to that segment's other node, stopping when the
     * current node reports no link. An unsplit link gives an empty iterator.
     */
    HNodeIterator getNodeIterator() {
        if (isSplit()) {
            return new HNodeIterator() {
                HSegment segment = getStartSegment();

                // Starts at whichever end of the start segment is a link node, since a reversed
                // segment may put it at either end.
                HNode node =
                        (this.segment.getSourceNode().hasLink()) ? this.segment
                                .getSourceNode() : this.segment
                                .getTargetNode();

                public boolean hasNext() {
                    return this.node.hasLink();
                }

                public HNode next() {
                    HNode retNode = this.node;
                    this.segment =
                            this.node.getIntergraphOppositeSegment(this.segment);
                    this.node =
                            this.segment.getOppositeNode(this.node);
                    return retNode;
                }

                // This iterator cannot be repositioned, so init raises a runtime exception.
                public void init(HNode node)
                {
                    LogResUtil
                            .logAndThrowRuntimeExc(IlvHierarchicalLayout.class,
                                    "graphlayout.expert.message.6452E");
                }
            };
        } else {
            return new HNodeIterator() {
                public boolean hasNext() {
                    return false;
                }

                public HNode next() {
                    return null;
                }

                public void init(HNode node) {
                }
            };
        }
    }

    /**
     * Normalizes the endpoints first, then makes two passes over the inserted nodes, one to count
     * and one to fill. Each valid node gives its position, plus a second point at position plus
     * size when its width or height is nonzero. For example, a node at (5,5) of size (10,0) yields
     * (5,5) and (15,5). Nodes in nested graphs are shifted by accumulated offsets, and the start
     * and end points are not included.
     */
    IlvPoint[] getPoints() {
        HGraph graph = getOwnerGraph();
        normalizeEndpoints();
        int nbPoints = 0;
        HNodeIterator it = getNodeIterator();

        while (it.hasNext()) {
            HNode node = it.next();
            // The counting and filling conditions must stay identical, or the array size will not
            // match the points written.
            if (!node.isPositionInvalid()) {
                nbPoints++;
                if (node.getWidth() != 0 || node.getHeight() != 0) {
                    nbPoints++;
                }
            }
        }
        IlvPoint[] retPoints = new IlvPoint[nbPoints];
        it = getNodeIterator();
        int currentPoint = 0;
        while (it.hasNext()) {
            HNode node = it.next();
            if (!node.isPositionInvalid()) {
                float x = node.getX();
                float y = node.getY();
                if (node.getOwnerGraph() != graph) {
                    x = graph.accumulateOffset(node, x, 0);
                    y = graph.accumulateOffset(node, y, 1);
                }
                retPoints[currentPoint++] = new IlvPoint(x, y);
                if (node.getWidth() != 0 || node.getHeight() != 0) {
                    retPoints[currentPoint++] =
                            new IlvPoint(x + node.getWidth(), y
                                    + node.getHeight());
                }
            }
        }
        return retPoints;
    }

    /**
     * Returns a new point on every call, so changing it does not move the link.
     */
    IlvPoint getStartOffsetPoint() {
        return new IlvPoint(this.startOffsets[0], this.startOffsets[1]);
    }

    IlvPoint getEndOffsetPoint() {
        return new IlvPoint(this.endOffsets[0], this.endOffsets[1]);
    }

    IlvPoint getAbsoluteStartPoint() {
        return new IlvPoint(getAbsoluteStartCoordinate(0),
                getAbsoluteStartCoordinate(1));
    }

    IlvPoint getAbsoluteEndPoint() {
        return new IlvPoint(getAbsoluteEndCoordinate(0),
                getAbsoluteEndCoordinate(1));
    }

    /**
     * Moves both endpoints by (x, y); when deep is set, it also moves every inserted node, valid
     * or not.
     */
    void translate(float x,
                   float y,
                   boolean deep) {
        addStartOffset(x, y);
        addEndOffset(x, y);

        if (deep) {
            HNodeIterator it = getNodeIterator();

            while (it.hasNext()) {
                HNode node = it.next();
                node.moveBy(x, y, false);
            }
        }
    }

    void addStartOffset(float x,
                        float y) {
        this.startOffsets[0] += x;
        this.startOffsets[1] += y;
    }

    void addEndOffset(float x,
                      float y) {
        this.endOffsets[0] += x;
        this.endOffsets[1] += y;
    }

    /**
     * Mirrors both endpoints across zero on one axis, 0 for x or 1 for y, and optionally mirrors
     * the inserted nodes.
     */
    void flipCoordinate(int coordinate,
                        boolean deep) {
        this.startOffsets[coordinate] = -this.startOffsets[coordinate];
        this.endOffsets[coordinate] = -this.endOffsets[coordinate];

        if (deep) {
            HNodeIterator it = getNodeIterator();
            while (it.hasNext()) {
                HNode node = it.next();
                node.mirror(coordinate, false);
            }
        }

        // Label sides are updated even when deep is false.
        LabelingUtil.setLabelSide(getLabelIterator(), coordinate);
    }

    void negateStartOffset(int coordinate) {
        this.startOffsets[coordinate] = -this.startOffsets[coordinate];
    }

    void negateEndOffset(int coordinate) {
        this.endOffsets[coordinate] = -this.endOffsets[coordinate];
    }

    /**
     * Invalidates bend nodes that do not shape the route. In the first pass, the first valid node
     * is dropped if it lies within the minimum start segment length of the start point on both
     * axes; the threshold then falls to 0, so later nodes are dropped only when they coincide with
     * their predecessor. Next, the last remaining zero-size node is dropped if it lies near the
     * end point. A final pass removes duplicate points and the middle nodes of straight runs.
     */
    void normalizeEndpoints() {
        HNodeIterator it = getNodeIterator();
        HNode orthoNode = null;
        HNode lastNode = null;
        float curX = getStartOffset(0);
        float curY = getStartOffset(1);
        boolean yAligned = false;
        boolean xAligned = false;
        float minSegment = 0;

        // First remove the nodes of this link that are too close to the
        // start point.

        minSegment = getOwnerGraph().getLayout()
                .getMinStartSegmentLength();

        while (it.hasNext()) {
            HNode node = it.next();
            if (!node.isPositionInvalid()) {
                float nextX;
                float nextY;
                nextX = node.getX();
                nextY = node.getY();
                boolean deleteNode = true;
                // A node is kept if it lies farther than minSegment on either axis. For example,
                // with start (0,0) and minSegment 5, a node at (3,4) is removed and a node at
                // (6,0) is kept.
                float thresholdX =
                        (nextX > curX) ? nextX - curX : curX
                                - nextX;
                if (thresholdX > minSegment) {
                    deleteNode = false;
                }
                float thresholdY =
                        (nextY > curY) ? nextY - curY : curY
                                - nextY;
                if (thresholdY > minSegment) {
                    deleteNode = false;
                }
                if (node.getWidth() != 0 || node.getHeight() != 0) {
                    deleteNode = false;
                }
                if (deleteNode) {
                    node.invalidatePosition();
                }
                // A sized node contributes its far corner as the reference point, matching the
                // second point that getPoints emits for it.
                if (node.getWidth() != 0 || node.getHeight() != 0) {
                    nextX = node.getX() + node.getWidth();
                    nextY = node.getY() + node.getHeight();
                }
                // The reference point advances even when the node was removed, so the next node is
                // compared with the removed node's position.
                curX = nextX;
                curY = nextY;
                minSegment = 0;
            }
            if (!node.isPositionInvalid()) {
                lastNode = node;
            }
        }
        // Now examine the last segment. If the last remaining node is
        // too close to the end point, remove it.
        if (lastNode != null && lastNode.getWidth() == 0
                && lastNode.getHeight() == 0) {

            minSegment = getOwnerGraph().getLayout()
                    .getMinEndSegmentLength();

            // Uses the reference point left by the first pass; sized last nodes are never removed
            // here.
            float x = getEndOffset(0);
            float y = getEndOffset(1);
            boolean deleteNode = true;
            float thresholdX =
                    (x > curX) ? x - curX : curX
                            - x;
            if (thresholdX > minSegment) {
                deleteNode = false;
            }
            float thresholdY =
                    (y > curY) ? y - curY : curY
                            - y;
            if (thresholdY > minSegment) {
                deleteNode = false;
            }
            if (deleteNode) {
                lastNode.invalidatePosition();
            }
        }

        // Now merge consecutive segments with the same orientation.
        it = getNodeIterator();
        // Restarts from the start point; xAligned and yAligned record whether the step into the
        // pending node kept x or kept y unchanged.
        curX = getStartOffset(0);
        curY = getStartOffset(1);
        yAligned = false;
        xAligned = false;
        while (it.hasNext()) {
            HNode node = it.next();
            if (!node.isPositionInvalid()) {
                // Sized nodes are never merged away: they clear the pending node, and their far
                // corner becomes the reference point.
                if (node.getWidth() != 0) {
                    yAligned = node.getHeight() == 0;
                    xAligned = false;
                    orthoNode = null;
                    curX = node.getX() + node.getWidth();
                    curY = node.getY() + node.getHeight();
                } else if (node.getHeight() != 0) {
                    yAligned = false;
                    xAligned = true;
                    orthoNode = null;
                    curX = node.getX();
                    curY = node.getY() + node.getHeight();
                } else {
                    float x = node.getX();
                    float y = node.getY();
                    if (x == curX && y == curY) {
                        // remove any node at the same coordinate as its
                        // predecessor
                        node.invalidatePosition();
                    } else {
                        // The pending node is invalidated when the steps into and out of it keep
                        // the same coordinate. For example, from (0,0) through (0,5) to (0,9) x
                        // stays 0 both times, so (0,5) is removed.
                        if (orthoNode != null) {
                            if (xAligned && curX == x) {
                                orthoNode.invalidatePosition();
                            }
                            if (yAligned && curY == y) {
                                orthoNode.invalidatePosition();
                            }
                        }
                        orthoNode = node;
                        xAligned = x == curX;
                        yAligned = y == curY;
                        curX = x;
                        curY = y;
                    }
                }
            }
        }

        // Applies the same test to the last pending node, using the end point as the next point.
        if (orthoNode != null) {
            float x = getEndOffset(0);
            float y = getEndOffset(1);
            if (xAligned && curX == x) {
                orthoNode.invalidatePosition();
            }
            if (yAligned && curY == y) {
                orthoNode.invalidatePosition();
            }
        }

    }

    float getStartAxisOffset() {
        return this.startAxisOffset;
    }

    void setStartAxisOffset(float offset) {
        this.startAxisOffset = offset;
    }

    float getEndAxisOffset() {
        return this.endAxisOffset;
    }

    void setEndAxisOffset(float offset) {
        this.endAxisOffset = offset;
    }

    /**
     * Exchanges startOffsets[index] with startAxisOffset and endOffsets[index] with endAxisOffset;
     * a second call restores the original values.
     */
    void swapOffsets(int index) {
        float offset = this.startOffsets[index];
        this.startOffsets[index] = this.startAxisOffset;
        this.startAxisOffset = offset;

        offset = this.endOffsets[index];
        this.endOffsets[index] = this.endAxisOffset;
        this.endAxisOffset = offset;
    }

    HSegment getStartSegment() {
        return this.firstSegment;
    }

    HSegment getEndSegment() {
        return this.lastSegment;
    }

    /**
     * Stores the value as the first segment's weight, which getStartSegmentLength and isPriority
     * read back.
     */
    void setStartSegmentOffset(float offset) {
        this.firstSegment.setWeight(offset);
    }

    float getStartSegmentLength() {
        return this.firstSegment.getWeight();
    }

    void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    float getSpacing() {
        return this.spacing;
    }

    /**
     * Returns 0 when the owner graph has no graph model.
     */
    float getLinkWidth() {
        IlvGraphModel model = getOwnerGraph().getGraphModel();
        if (model == null) {
            return 0;
        }
        return model.getLinkWidth(getUserObject());
    }

    void setDepth(int value) {
        this.depth = value;
    }

    int getDepth() {
        return this.depth;
    }

    void setStartOffset(int index,
                        float offset) {
        this.startOffsets[index] = offset;
    }

    float getStartOffset(int index) {
        return this.startOffsets[index];
    }

    /**
     * Returns the live array, so writes through it change the link's start point.
     */
    float[] getStartOffsets() {
        return this.startOffsets;
    }

    void setEndOffset(int index,
                      float offset) {
        this.endOffsets[index] = offset;
    }

    float getEndOffset(int index) {
        return this.endOffsets[index];
    }

    float[] getEndOffsets() {
        return this.endOffsets;
    }

    /**
     * Converts the start offset on one axis into the coordinates of the link's graph, using the
     * source node's nesting offsets.
     */
    float getAbsoluteStartCoordinate(int index) {
        return getOwnerGraph().accumulateOffset(getSourceNode(),
                getStartOffset(index), index);
    }

    float getAbsoluteEndCoordinate(int index) {
        return getOwnerGraph().accumulateOffset(getTargetNode(),
                getEndOffset(index), index);
    }

    /**
     * The source is the first segment's start in link direction, so a reversed segment yields its
     * graph target node.
     */
    HNode getSourceNode() {
        HSegment segment = getStartSegment();
        return segment.isReversed() ? segment.getTargetNode() : segment
                .getSourceNode();
    }

    /**
     * The target is the last segment's end in link direction, so a reversed segment yields its
     * graph source node.
     */
    HNode getTargetNode() {
        HSegment segment = getEndSegment();
        return segment.isReversed() ? segment.getSourceNode() : segment
                .getTargetNode();
    }

    void setKind(int kind) {
        this.kind = kind;
    }

    int getKind() {
        return this.kind;
    }

    boolean isOrthogonal() {
        return this.kind == 100;
    }

    /**
     * Returns true if the link has a priority higher than the default.
     */
    boolean isPriority() {
        // Any first segment weight above 1 counts as priority.
        return getStartSegmentLength() > 1f;
    }

    /**
     * Returns true if the link is drawn as a straight line.
     */
    boolean isStraight() {
        return this.kind == 101;
    }

    boolean hasStartSide() {
        return this.startSide != HLink.UNSET;
    }

    boolean hasEndSide() {
        return this.endSide != HLink.UNSET;
    }

    int getStartSide() {
        return this.startSide;
    }

    void setStartSide(int value) {
        this.startSide = value;
    }

    int getEndSide() {
        return this.endSide;
    }

    void setEndSide(int value) {
        this.endSide = value;
    }

    boolean hasStartIndex() {
        return this.startIndex != HLink.UNSET;
    }

    boolean hasEndIndex() {
        return this.endIndex != HLink.UNSET;
    }

    int getStartOrder() {
        return this.startOrder;
    }

    void setStartOrder(int value) {
        this.startOrder = value;
    }

    int getEndOrder() {
        return this.endOrder;
    }

    void setEndOrder(int value) {
        this.endOrder = value;
    }

    int getStartIndex() {
        return this.startIndex;
    }

    /**
     * Also overwrites startOrder with the same value, so an order set earlier is lost.
     */
    void setStartIndex(int index) {
        this.startIndex = index;
        setStartOrder(index);
    }

    int getEndIndex() {
        return this.endIndex;
    }

    /**
     * Also overwrites endOrder with the same value.
     */
    void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
        setEndOrder(endIndex);
    }

    /**
     * Maps four port numbers onto side constants and any other number onto UNSET; the PORT
     * constants share their values with SIDE_1 to SIDE_3.
     */
    int toSide(int portNumber) {
        switch (portNumber) {
            case 8:
                return HLink.SIDE_0;
            case 6:
                return HLink.PORT_1;
            case 9:
                return HLink.PORT_2;
            case 7:
                return HLink.PORT_3;
            default:
                return HLink.UNSET;
        }
    }

    /**
     * Writes the value as the offset of both the first and the last segment, while
     * getSegmentWeight reads back only the first, truncated to an int.
     */
    void setSegmentWeight(int weight) {
        getStartSegment().setOffset(weight);
        getEndSegment().setOffset(weight);
    }

    int getSegmentWeight() {
        return (int) getStartSegment().getOffset();
    }

    boolean isStartFixed() {
        return this.startFixed;
    }

    boolean isEndFixed() {
        return this.endFixed;
    }

    void setStartFixed(boolean fixed) {
        this.startFixed = fixed;
    }

    void setEndFixed(boolean fixed) {
        this.endFixed = fixed;
    }

    float getStartLabelOffset() {
        return this.startLabelOffset;
    }

    float getEndLabelOffset() {
        return this.endLabelOffset;
    }

    /**
     * For each fixed end, takes the first or last route point, from setPathPoints or else from the
     * graph model, and picks the nearest side of the end node with getClosestSide. It stores that
     * side as the index with the side left UNSET, and records the point's distance along the side
     * as the label offset. Modes 0 and 3 measure from the far corner on SIDE_0 and SIDE_2, and
     * modes 2 and 3 do so on the other sides. The route must hold at least one point.
     */
    void computeEndpoints(Object linkObject) {
        HGraph graph = getOwnerGraph();
        IlvGraphModel model = graph.getGraphModel();
        int markMode = graph.getMarginMode();
        int markAxis = graph.getOppositeMarginMode();
        int orthoAxis = 1 - markAxis;
        float[] offsets = new float[2];

        IlvPoint[] points = getPathPoints();

        if (points == null) {
            points = model.getLinkPoints(linkObject);
        }
        Point2D.Float point = points[0];

        if (isStartFixed() && offsets != null) {
            offsets[0] = point.x;
            offsets[1] = point.y;

            HNode node = getSourceNode();
            int port = getClosestSide(node, offsets);

            setStartIndex(port);
            setStartSide(HLink.UNSET);

            // Compute startLabelOffset according to side.
            if (port == HLink.SIDE_0 || port == HLink.SIDE_2) {
                // For example, in mode 1 with a node at y=10 and a point at y=14 on the mark axis,
                // the offset is 4; in mode 0, with a node height of 20, it is 10+20-14 = 16.
                if (markMode == 0 || markMode == 3) {
                    startLabelOffset =
                            node.getCoordinate(markAxis) + node.getSize(markAxis)
                                    - offsets[markAxis];
                } else {
                    startLabelOffset =
                            offsets[markAxis] - node.getCoordinate(markAxis);
                }
            } else {
                if (markMode == 2 || markMode == 3) {
                    startLabelOffset =
                            node.getCoordinate(orthoAxis) + node.getSize(orthoAxis)
                                    - offsets[orthoAxis];
                } else {
                    startLabelOffset =
                            offsets[orthoAxis] - node.getCoordinate(orthoAxis);
                }
            }
        }

        // The end uses the last route point, so a one-point route gives both ends the same point.
        point = points[points.length - 1];

        if (isEndFixed() && offsets != null) {
            offsets[0] = point.x;
            offsets[1] = point.y;

            HNode node = getTargetNode();
            int port = getClosestSide(node, offsets);

            setEndIndex(port);
            setEndSide(HLink.UNSET);

            // Compute endLabelOffset according to side.
            if (port == HLink.SIDE_0 || port == HLink.SIDE_2) {
                if (markMode == 0 || markMode == 3) {
                    endLabelOffset = node.getCoordinate(markAxis)
                            + node.getSize(markAxis) - offsets[markAxis];
                } else {
                    endLabelOffset =
                            offsets[markAxis] - node.getCoordinate(markAxis);
                }
            } else {
                if (markMode == 2 || markMode == 3) {
                    endLabelOffset = node.getCoordinate(orthoAxis)
                            + node.getSize(orthoAxis) - offsets[orthoAxis];
                } else {
                    endLabelOffset =
                            offsets[orthoAxis] - node.getCoordinate(orthoAxis);
                }
            }
        }

    }

    /**
     * Measures the point's distance to the node's near and far edges on each axis and returns the
     * port of the nearest edge, using a port layout chosen by margin mode. Ties favour the far
     * edge over the near one and the orthogonal-axis ports over the top and bottom ones. For
     * example, with node (0,0) of size (10,10), fixed axis 1 and point (2,9), the distances are
     * top 9, bottom 1, left 2 and right 8, so bottomPort is returned.
     */
    private int getClosestSide(HNode node,
                               float[] point) {
        HGraph graph = node.getOwnerGraph();
        int fixedAxis = graph.getOppositeMarginMode();
        int orthoAxis = 1 - fixedAxis;

        int topPort;
        int bottomPort;
        int leftPort;
        int rightPort;
        switch (graph.getMarginMode()) {
            case 0:
                topPort = HLink.PORT_1;
                bottomPort = HLink.PORT_3;
                leftPort = HLink.SIDE_0;
                rightPort = HLink.PORT_2;
                break;
            case 1:
                topPort = HLink.PORT_3;
                bottomPort = HLink.PORT_1;
                leftPort = HLink.SIDE_0;
                rightPort = HLink.PORT_2;
                break;
            case 2:
                topPort = HLink.PORT_3;
                bottomPort = HLink.PORT_1;
                leftPort = HLink.PORT_2;
                rightPort = HLink.SIDE_0;
                break;
            default:
                topPort = HLink.PORT_1;
                bottomPort = HLink.PORT_3;
                leftPort = HLink.PORT_2;
                rightPort = HLink.SIDE_0;
                break;
        }

        // Each distance is positive while the point lies inside the node.
        float topval = point[fixedAxis] - node.getCoordinate(fixedAxis);

        float bottomval = node.getCoordinate(fixedAxis) + node.getSize(fixedAxis)
                - point[fixedAxis];

        float leftval =
                point[orthoAxis] - node.getCoordinate(orthoAxis);

        float rightval = node.getCoordinate(orthoAxis)
                + node.getSize(orthoAxis) - point[orthoAxis];
        if (topval < bottomval) {
            if (leftval < rightval) {
                if (topval < leftval) {
                    return topPort;
                } else {
                    return leftPort;
                }
            } else {
                if (topval < rightval) {
                    return topPort;
                } else {
                    return rightPort;
                }
            }
        } else {
            if (leftval < rightval) {
                if (bottomval < leftval) {
                    return bottomPort;
                } else {
                    return leftPort;
                }
            } else {
                if (bottomval < rightval) {
                    return bottomPort;
                } else {
                    return rightPort;
                }
            }
        }
    }

    /**
     * Puts the start point on the edge of the source node, or of its port owner when it has port
     * nodes, chosen by startIndex, and shifts it along that edge by startLabelOffset from the near
     * corner. Any index outside SIDE_0 to SIDE_3 leaves the start point unchanged.
     */
    void placeStartLabel() {
        int fixedAxis = getOwnerGraph().getOppositeMarginMode();
        int orthoAxis = 1 - fixedAxis;
        HNode node = getSourceNode();
        if (node.hasPortNodes()) {
            node = node.findPortOwner();
        }
        switch (getStartIndex()) {
            case HLink.SIDE_0:
                setStartOffset(fixedAxis, node.getCoordinate(fixedAxis)
                        + startLabelOffset);
                setStartOffset(orthoAxis, node.getCoordinate(orthoAxis));
                break;
            case HLink.SIDE_1:
                setStartOffset(fixedAxis, node.getCoordinate(fixedAxis)
                        + node.getSize(fixedAxis));
                setStartOffset(orthoAxis, node.getCoordinate(orthoAxis)
                        + startLabelOffset);
                break;
            case HLink.SIDE_2:
                setStartOffset(fixedAxis, node.getCoordinate(fixedAxis)
                        + startLabelOffset);
                setStartOffset(orthoAxis, node.getCoordinate(orthoAxis)
                        + node.getSize(orthoAxis));
                break;
            case HLink.SIDE_3:
                setStartOffset(fixedAxis, node.getCoordinate(fixedAxis));
                setStartOffset(orthoAxis, node.getCoordinate(orthoAxis)
                        + startLabelOffset);
                break;
        }
    }

    /**
     * Does the same as placeStartLabel for the target node, using endIndex and endLabelOffset.
     */
    void placeEndLabel() {
        int fixedAxis = getOwnerGraph().getOppositeMarginMode();
        int orthoAxis = 1 - fixedAxis;
        HNode node = getTargetNode();
        if (node.hasPortNodes()) {
            node = node.findPortOwner();
        }
        switch (getEndIndex()) {
            case HLink.SIDE_0:
                setEndOffset(fixedAxis, node.getCoordinate(fixedAxis)
                        + endLabelOffset);
                setEndOffset(orthoAxis, node.getCoordinate(orthoAxis));
                break;
            case HLink.SIDE_1:
                setEndOffset(fixedAxis, node.getCoordinate(fixedAxis)
                        + node.getSize(fixedAxis));
                setEndOffset(orthoAxis, node.getCoordinate(orthoAxis)
                        + endLabelOffset);
                break;
            case HLink.SIDE_2:
                setEndOffset(fixedAxis, node.getCoordinate(fixedAxis)
                        + endLabelOffset);
                setEndOffset(orthoAxis, node.getCoordinate(orthoAxis)
                        + node.getSize(orthoAxis));
                break;
            case HLink.SIDE_3:
                setEndOffset(fixedAxis, node.getCoordinate(fixedAxis));
                setEndOffset(orthoAxis, node.getCoordinate(orthoAxis)
                        + endLabelOffset);
                break;
        }
    }

    /**
     * Keeps a fixed start point from being overwritten by callers that reposition the endpoints.
     */
    void setStartOffsetIfNotFixed(int index,
                                  float offset) {
        if (!isStartFixed()) {
            setStartOffset(index, offset);
        }
    }

    void setEndOffsetIfNotFixed(int index,
                                float offset) {
        if (!isEndFixed()) {
            setEndOffset(index, offset);
        }
    }

    /**
     * Appends the label and sets this link as its member; duplicates are not filtered out.
     */
    void addLabel(HLabel label) {
        if (this.labels == null) {
            this.labels = new ArrayList();
        }
        this.labels.add(label);
        label.setMember(this);
    }

    /**
     * Takes the label count when the iterator is created, so labels added during iteration are not
     * visited; with no labels the iterator is empty.
     */
    HLabelIterator getLabelIterator() {
        return new HLabelIterator() {
            int index = 0;

            int size =
                    (HLink.this.labels != null) ? HLink.this.labels.size() : 0;

            public boolean hasNext() {
                return this.index < this.size;
            }

            public HLabel next() {
                return (HLabel) HLink.this.labels.get(this.index++);
            }
        };
    }

}
