/*
 * Places the ends of link segments on nodes once node coordinates are known, in one of three
 * styles picked by the graph's segment style: ends centred on a node side (99), ends clipped where
 * the line to the far end crosses the node box (100), or ends spread evenly along the node (101).
 * run starts a progress step and dispatches; every style first puts slotted ends at shared slot
 * positions through calcNorthSouthPortConnectors, then treats each node in its own way.
 * fixEastWestPorts is a separate pass that attaches the segment ends at a node's in and out port
 * nodes to an edge of that node, splitting the segments and using AnchorPointOptimization to
 * choose their alt offsets. Results go into link start and end offsets and into the segment
 * end-point arrays. Two pieces of instance state tie calls together: spacingFactor, set by
 * computeSegmentSpacing for the loops that follow it, and the pivot node and segment left by
 * findPivotNode for pivotCoordinate.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

final class CalcConnectors extends HGraphAlgorithm {
    /**
     * Created once in the constructor and set to null by clearGraph; only the port-node placement
     * reached from fixEastWestPorts uses it, so that pass must run before clearGraph.
     */
    private AnchorPointOptimization optimizer;
    /**
     * Axis index, 0 or 1, as the 1 - axis arithmetic and the x/y pairing in the clipping code
     * show; ends of plain nodes are spread along the node's extent on this axis, while port-node
     * ends sit at an edge of node1 on it.
     */
    private int primaryAxis;
    /**
     * The other axis index; out-segment ends of plain nodes go on the node's far border on this
     * axis (coordinate plus size) and in-segment ends on its near border.
     */
    private int secondaryAxis;
    /**
     * Style code read from the graph; run and calcConnectorsBetween accept only 99, 100 and 101
     * and log and throw a runtime exception for anything else.
     */
    private int connectorType;
    /**
     * Scale applied to every link spacing when widths are laid out; computeSegmentSpacing resets
     * it to 1 on each call and lowers it only when the widths overflow, so it must be read after
     * that call and before the next one.
     */
    private float spacingFactor;
    /**
     * Together with pivotSegment, the last result of findPivotNode; pivotCoordinate reads both, so
     * it is only meaningful directly after a findPivotNode call.
     */
    private HNode pivotNode;
    private HSegment pivotSegment;

    CalcConnectors(HGraph graph) {
        // The base class is initialised with the graph first; the axis and style values are copied
        // once here, so later changes on the graph are not seen by this instance.
        super.init(graph);
        this.optimizer = new AnchorPointOptimization(graph);
        this.primaryAxis = graph.getOppositeMarginMode();
        this.secondaryAxis = graph.getMarginAxis();
        this.connectorType = graph.getSegmentStyle();
    }
    @Override
    void clearGraph() {
        super.clearGraph();
        // The optimizer is cleared after the base class and then dropped; the null check keeps a
        // second clearGraph call from failing.
        if (this.optimizer != null)
            this.optimizer.clearGraph();
        this.optimizer = null;
    }
    @Override
    public void run() {
        HTBaseGraph graph = this.getGraph();
        float percentage = this.getPercentages().stepPercentages[12];
        // Two points per node: each style adds one per node in calcNorthSouthPortConnectors and
        // one more in its own per-node loop, so a graph of 5 nodes reports 10 points.
        int points = 2 * graph.getNumberOfNodes();
        this.getProgressController().startStep(percentage, points, false);
        // 99 centres ends on a node side, 100 clips the line toward the far end at the node box,
        // 101 spaces ends evenly along the node.
        switch(this.connectorType) {
            case 99: {
                this.calcCenteredConnectors();
                break;
            }

            case 100: {
                this.calcClippedConnectors();
                break;
            }

            case 101: {
                this.calcEvenSpacedConnectors();
                break;
            }

            default:
                LogResUtil.logAndThrowRuntimeExc(IlvHierarchicalLayout.class, "graphlayout.expert.message.6451E");
        }

    }
    /**
     * Visits every node and places the ends at its out and in port nodes, passing the node as
     * node1 and the port node as node2; one progress point per node.
     */
    public void fixEastWestPorts() {
        HGraph graph = this.getGraph();
        int nodeCount = graph.getNumberOfNodes();
        // This pass has its own progress step, slot 19 of the step percentages, separate from
        // run's.
        float percentage = this.getPercentages().stepPercentages[19];
        this.getProgressController().startStep(percentage, 2 * nodeCount, false);
        HNodeIterator iterator = graph.nodeIterator();

        while(iterator.hasNext()) {
            HNode node = iterator.next();
            // Out and in port nodes are handled the same way; either may be null and is then
            // skipped.
            HNode portNode = node.getOutNode();
            if (portNode != null) {
                this.calcConnectorsBetween(node, portNode);
            }

            portNode = node.getInNode();
            if (portNode != null) {
                this.calcConnectorsBetween(node, portNode);
            }

            this.getProgressController().addPoints(1);
            this.refreshGraph();
        }

    }
    private void calcConnectorsBetween(HNode node1, HNode node2) {
        switch(this.connectorType) {
            case 99:
                this.calcCenteredPorts(node1, node2);
                break;
            // Styles 100 and 101 share the spaced placement; only 99 centres the port-node ends.
            case 100:
                this.calcSpacedPorts(node1, node2);
                break;
            case 101:
                this.calcSpacedPorts(node1, node2);
                break;
            default:
                LogResUtil.logAndThrowRuntimeExc(IlvHierarchicalLayout.class, "graphlayout.expert.message.6451E");
        }

    }
    /**
     * Slotted ends are placed first, then nodes with port nodes when the graph has left-port
     * links, then every remaining link end goes on the node side chosen by its start or end order.
     */
    public final void calcCenteredConnectors() {
        this.calcNorthSouthPortConnectors();
        this.calcEastWestAuxPortNodeConnectors();
        HNodeIterator iterator = this.getGraph().nodeIterator();

        while(iterator.hasNext()) {
            this.calcCenteredConnectorsForNode(iterator.next());
            this.getProgressController().addPoints(1);
            this.refreshGraph();
        }

    }
    private final void calcCenteredConnectorsForNode(HNode node1) {
        // A link whose source and target are both node1 is handled twice, once per end.
        HSegmentIterator iterator = node1.getAdjSegmentsCombined(true, true, false, false);

        while(iterator.hasNext()) {
            HLink link = iterator.next().getLink();
            if (link.getSourceNode() == node1) {
                this.calcCenteredConnectorsFromSide(link);
            }

            if (link.getTargetNode() == node1) {
                this.calcCenteredConnectorsToSide(link);
            }
        }

    }
    public final void calcCenteredConnectorsFromSide(HLink link1) {
        // Ends at a source with port nodes are left alone here; a fixed start only has its label
        // placed, and a start that already has a side keeps it.
        if (!link1.getSourceNode().hasPortNodes()) {
            if (link1.isStartFixed()) {
                link1.placeStartLabel();
            } else if (!link1.hasStartSide()) {
                this.calcFromSideCoords(link1, link1.getStartOrder());
            }
        }

    }
    public final void calcCenteredConnectorsToSide(HLink link1) {
        if (!link1.getTargetNode().hasPortNodes()) {
            if (link1.isEndFixed()) {
                link1.placeEndLabel();
            } else if (!link1.hasEndSide()) {
                this.calcToSideCoords(link1, link1.getEndOrder());
            }
        }

    }
    /**
     * findAxis is the link's start order; it picks the axis through axisFor and which edge of the
     * node on that axis receives the end.
     */
    private final void calcFromSideCoords(HLink link1, int findAxis) {
        HSegment segment = link1.getStartSegment();
        HNode source = segment.getSourceNode();
        HNode target = segment.getTargetNode();
        int axis = this.axisFor(segment, findAxis);
        int otherAxis = 1 - axis;
        float coord;
        float oppositeCoord;
        HNode endNode;
        // For a reversed segment the link's source is the segment's target, so the coordinates are
        // read from the opposite ends.
        if (segment.isReversed()) {
            coord = target.getCoordinate(axis);
            oppositeCoord = source.getCoordinate(axis);
            endNode = target;
        } else {
            coord = source.getCoordinate(axis);
            oppositeCoord = target.getCoordinate(axis);
            endNode = source;
        }

        // Orders 0 and 1 put the end on the node's low edge, 2 and 3 on its high edge (coordinate
        // plus size); any other order picks the edge facing the other end: a node at 100 of size
        // 40 with the other end at 20 gives 100, with the other end at 300 gives 140.
        if (findAxis != 1 && findAxis != 0) {
            if (findAxis != 3 && findAxis != 2) {
                if (coord > oppositeCoord) {
                    link1.setStartOffset(axis, coord);
                } else {
                    link1.setStartOffset(axis, coord + endNode.getSize(axis));
                }
            } else {
                link1.setStartOffset(axis, coord + endNode.getSize(axis));
            }
        } else {
            link1.setStartOffset(axis, coord);
        }

        // The offset on the other axis is always the node centre, which centres the end on the
        // chosen side.
        link1.setStartOffset(otherAxis, endNode.getCenter(otherAxis));
    }
    /**
     * Mirror of calcFromSideCoords for the link's end segment and end order, writing end offsets
     * instead of start offsets.
     */
    private final void calcToSideCoords(HLink link1, int findAxis) {
        HSegment segment = link1.getEndSegment();
        HNode target = segment.getTargetNode();
        HNode source = segment.getSourceNode();
        int axis = this.axisFor(segment, findAxis);
        int otherAxis = 1 - axis;
        float coord;
        float oppositeCoord;
        HNode endNode;
        if (segment.isReversed()) {
            coord = source.getCoordinate(axis);
            oppositeCoord = target.getCoordinate(axis);
            endNode = source;
        } else {
            coord = target.getCoordinate(axis);
            oppositeCoord = source.getCoordinate(axis);
            endNode = target;
        }

        if (findAxis != 1 && findAxis != 0) {
            if (findAxis != 3 && findAxis != 2) {
                if (coord > oppositeCoord) {
                    link1.setEndOffset(axis, coord);
                } else {
                    link1.setEndOffset(axis, coord + endNode.getSize(axis));
                }
            } else {
                link1.setEndOffset(axis, coord + endNode.getSize(axis));
            }
        } else {
            link1.setEndOffset(axis, coord);
        }

        link1.setEndOffset(otherAxis, endNode.getCenter(otherAxis));
    }
    private final void calcCenteredPorts(HNode node1, HNode node2) {
        // node1 is a node and node2 one of its port nodes, as fixEastWestPorts passes them;
        // nothing is done when node1 has a link.
        if (!node1.hasLink()) {
            node2.updatePortCounts();
            // The port node's side decides which edge of node1 on the primary axis the ends attach
            // to and which of node1's port indices, 1 or 3, joins the slot count.
            boolean leftOfPort = node1.getPositionInLevel() < node2.getPositionInLevel();
            float primaryCoord = node1.getCoordinate(this.primaryAxis);
            float secondaryCenter = node1.getCenter(this.secondaryAxis);
            float secondaryCoord = node1.getCoordinate(this.secondaryAxis);
            float secondarySize = node1.getSize(this.secondaryAxis);
            // The slot array must cover the largest of the three port counts involved; counts 2, 4
            // and 3 give 4 entries.
            int slotCount = node2.getPortIndex(2);
            if (node2.getPortIndex(0) > slotCount) {
                slotCount = node2.getPortIndex(0);
            }

            if (leftOfPort) {
                if (node1.getPortIndex(1) > slotCount) {
                    slotCount = node1.getPortIndex(1);
                }
            } else if (node1.getPortIndex(3) > slotCount) {
                slotCount = node1.getPortIndex(3);
            }

            float[] slotCoords = null;
            // With no slots the array stays null and only slotless or aligned ends can be placed.
            if (slotCount > 0) {
                slotCoords = new float[slotCount];
                // Slots are spread over node1's extent on the secondary axis, using node2's in and
                // out segments to size them.
                this.distributeSegmentCoords(node2, slotCoords, secondaryCoord, secondarySize, true, true);
            }

            if (leftOfPort) {
                // The far edge of node1 is used when the port node lies further along the level,
                // the near edge otherwise.
                primaryCoord += node1.getSize(this.primaryAxis);
            }

            // Must run before the loops below, because setToEnd and setFromEnd read the alt
            // offsets it stores on each segment.
            this.optimizeAnchorPoints(node2);
            HSegmentIterator iterator = node2.getInSegmentsCombined(true, true, false, false);

            while(iterator.hasNext()) {
                // Every slotless end gets the same position, node1's centre, so unlike
                // calcSpacedPorts no running position is kept and the return value is ignored.
                this.setToEnd(iterator.next(), primaryCoord, secondaryCenter, slotCoords);
            }

            iterator = node2.getOutSegmentsCombined(true, true, false, false);

            while(iterator.hasNext()) {
                this.setFromEnd(iterator.next(), primaryCoord, secondaryCenter, slotCoords);
            }

        }
    }
    /**
     * Orders 1, 3 and -3 map to the primary axis, 0, 2 and -2 to the secondary; any other order
     * uses the primary axis for a segment spanning no levels and the secondary axis otherwise.
     */
    private final int axisFor(HSegment segment, int contrAxis) {
        if (contrAxis != 1 && contrAxis != 3 && contrAxis != -3) {
            if (contrAxis != 0 && contrAxis != 2 && contrAxis != -2) {
                return segment.getLevelSpan() == 0 ? this.primaryAxis : this.secondaryAxis;
            } else {
                return this.secondaryAxis;
            }
        } else {
            return this.primaryAxis;
        }
    }
    public final void calcClippedConnectors() {
        // Same order of passes as calcCenteredConnectors, with clipping instead of centring for
        // the per-node step.
        this.calcNorthSouthPortConnectors();
        this.calcEastWestAuxPortNodeConnectors();
        HNodeIterator iterator = this.getGraph().nodeIterator();

        while(iterator.hasNext()) {
            this.calcClippedConnectors(iterator.next());
            this.getProgressController().addPoints(1);
            this.refreshGraph();
        }

    }
    public final void calcClippedConnectors(HNode node1) {
        // Only nodes without a link and without port nodes are clipped here.
        if (!node1.hasLink()) {
            if (!node1.hasPortNodes()) {
                // Out and in segments are both scanned, and each segment's link is tested against
                // both of its ends, so a link end is clipped whichever scan reaches it.
                HSegmentIterator iterator = node1.getOutSegmentsCombined(true, true, false, false);

                while(iterator.hasNext()) {
                    HLink link = iterator.next().getLink();
                    if (link.getSourceNode() == node1) {
                        this.calcFromClippedConnector(link);
                    }

                    if (link.getTargetNode() == node1) {
                        this.calcToClippedConnector(link);
                    }
                }

                iterator = node1.getInSegmentsCombined(true, true, false, false);

                while(iterator.hasNext()) {
                    HLink link = iterator.next().getLink();
                    if (link.getSourceNode() == node1) {
                        this.calcFromClippedConnector(link);
                    }

                    if (link.getTargetNode() == node1) {
                        this.calcToClippedConnector(link);
                    }
                }

            }
        }
    }
    /**
     * Clips both ends of one link, each under the same guards as in calcFromClippedConnector and
     * calcToClippedConnector.
     */
    public final void calcClippedConnectors(HLink link) {
        this.calcFromClippedConnector(link);
        this.calcToClippedConnector(link);
    }
    /**
     * Clips only the ends of link that lie on node; both ends when the link starts and ends at
     * node.
     */
    public final void calcClippedConnectorAtNode(HLink link, HNode node) {
        if (link.getSourceNode() == node) {
            this.calcFromClippedConnector(link);
        }

        if (link.getTargetNode() == node) {
            this.calcToClippedConnector(link);
        }

    }
    public final void calcFromClippedConnector(HLink link1) {
        // Same guards as the centred style: port-node sources are skipped, fixed starts only place
        // their label, and starts that already have a side are kept.
        if (!link1.getSourceNode().hasPortNodes()) {
            if (link1.isStartFixed()) {
                link1.placeStartLabel();
            } else if (!link1.hasStartSide()) {
                this.clipSourceConnector(link1);
            }
        }

    }
    public final void calcToClippedConnector(HLink link1) {
        if (!link1.getTargetNode().hasPortNodes()) {
            if (link1.isEndFixed()) {
                link1.placeEndLabel();
            } else if (!link1.hasEndSide()) {
                this.clipTargetConnector(link1);
            }
        }

    }
    /**
     * Aims a line from the centre of the link's source node at the far end of its start segment
     * and takes the point Clip leaves on that node's box as the start offset.
     */
    private final void clipSourceConnector(HLink link1) {
        HGraph graph = this.getGraph();
        double[] start = new double[2];
        double[] end = new double[2];
        double[] box = new double[4];
        HSegment segment = link1.getStartSegment();
        HNode node;
        HNode otherNode;
        // For a reversed segment the link's source is the segment's target.
        if (segment.isReversed()) {
            node = segment.getTargetNode();
            otherNode = segment.getSourceNode();
        } else {
            node = segment.getSourceNode();
            otherNode = segment.getTargetNode();
        }

        // Nothing is set when the link's own end node is unplaced.
        if (!node.isPositionInvalid()) {
            // Unplaced far nodes are passed by following their inter-graph opposite segment until
            // a placed node is reached; segment follows along, so the slot lookup below uses the
            // segment that touches that node.
            while(otherNode.isPositionInvalid()) {
                segment = otherNode.getIntergraphOppositeSegment(segment);
                otherNode = segment.getOppositeNode(otherNode);
            }

            float[] endPoints;
            int slot;
            if (segment.getSourceNode() == otherNode) {
                slot = segment.getSourceSlotIndex();
                endPoints = segment.getSourceEndPoints();
            } else {
                slot = segment.getTargetSlotIndex();
                endPoints = segment.getTargetEndPoints();
            }

            // A slotless far end is aimed at the far node's centre, a slotted one at its stored
            // end point.
            if (slot == -1) {
                end[0] = otherNode.getCenter(0);
                end[1] = otherNode.getCenter(1);
            } else {
                end[0] = endPoints[0];
                end[1] = endPoints[1];
            }

            // A far node from another owner graph has its point passed through accumulateOffset on
            // each axis before clipping.
            if (otherNode.getOwnerGraph() != graph) {
                end[0] = graph.accumulateOffset(otherNode, (float)end[0], 0);
                end[1] = graph.accumulateOffset(otherNode, (float)end[1], 1);
            }

            start[0] = node.getCenter(0);
            start[1] = node.getCenter(1);
            // Box order is x-min, x-max, y-min, y-max: a node at (10, 20) sized 40 by 30 gives 10,
            // 50, 20, 50, with start at its centre (30, 35).
            box[0] = node.getX();
            box[1] = node.getX() + node.getWidth();
            box[2] = node.getY();
            box[3] = node.getY() + node.getHeight();
            // The start offset is read back from start after Clip, which receives the centre, the
            // far point and the box.
            LayoutUtil.Clip(start, end, box);
            link1.setStartOffset(0, (float)start[0]);
            link1.setStartOffset(1, (float)start[1]);
        }
    }
    /**
     * Mirror of clipSourceConnector for the link's end segment, starting from the link's target
     * node and writing end offsets.
     */
    private final void clipTargetConnector(HLink link1) {
        HGraph graph = this.getGraph();
        double[] start = new double[2];
        double[] end = new double[2];
        double[] box = new double[4];
        HSegment segment = link1.getEndSegment();
        HNode node;
        HNode otherNode;
        if (segment.isReversed()) {
            node = segment.getSourceNode();
            otherNode = segment.getTargetNode();
        } else {
            node = segment.getTargetNode();
            otherNode = segment.getSourceNode();
        }

        if (!node.isPositionInvalid()) {
            while(otherNode.isPositionInvalid()) {
                segment = otherNode.getIntergraphOppositeSegment(segment);
                otherNode = segment.getOppositeNode(otherNode);
            }

            float[] endPoints;
            int slot;
            if (segment.getSourceNode() == otherNode) {
                slot = segment.getSourceSlotIndex();
                endPoints = segment.getSourceEndPoints();
            } else {
                slot = segment.getTargetSlotIndex();
                endPoints = segment.getTargetEndPoints();
            }

            if (slot == -1) {
                end[0] = otherNode.getCenter(0);
                end[1] = otherNode.getCenter(1);
            } else {
                end[0] = endPoints[0];
                end[1] = endPoints[1];
            }

            if (otherNode.getOwnerGraph() != graph) {
                end[0] = graph.accumulateOffset(otherNode, (float)end[0], 0);
                end[1] = graph.accumulateOffset(otherNode, (float)end[1], 1);
            }

            start[0] = node.getCenter(0);
            start[1] = node.getCenter(1);
            box[0] = node.getX();
            box[1] = node.getX() + node.getWidth();
            box[2] = node.getY();
            box[3] = node.getY() + node.getHeight();
            LayoutUtil.Clip(start, end, box);
            link1.setEndOffset(0, (float)start[0]);
            link1.setEndOffset(1, (float)start[1]);
        }
    }
    public final void calcEvenSpacedConnectors() {
        // Slotted ends are placed first; then nodes with port nodes alternate in and out ends
        // along the node, and the rest space their slotless out and in ends separately.
        this.calcNorthSouthPortConnectors();
        HNodeIterator iterator = this.getGraph().nodeIterator();

        while(iterator.hasNext()) {
            HNode node = iterator.next();
            if (node.hasPortNodes()) {
                this.spaceNodeSegments(node);
            } else {
                this.spaceSegmentsOnNode(node, false);
            }

            this.getProgressController().addPoints(1);
            this.refreshGraph();
        }

    }
    public final void calcEastWestAuxPortNodeConnectors() {
        // Does nothing unless the graph reports left-port links; no progress points are added
        // here, so run's step total stays at two per node.
        if (this.getGraph().hasLeftPortLinks()) {
            HNodeIterator iterator = this.getGraph().nodeIterator();

            while(iterator.hasNext()) {
                HNode node = iterator.next();
                if (node.hasPortNodes()) {
                    this.spaceNodeSegments(node);
                }
            }

        }
    }
    /**
     * With setAll false, ends that already have a slot keep their slot point and are neither
     * placed nor counted; with setAll true every non-aligned end is respaced.
     */
    private final void spaceSegmentsOnNode(HNode node1, boolean setAll) {
        if (!node1.hasLink()) {
            boolean noPortNodes = !node1.hasPortNodes();
            float size = node1.getSize(this.primaryAxis);
            float start = node1.getCoordinate(this.primaryAxis);
            // Out ends are spaced first with their own gap and spacingFactor; the in ends
            // recompute both, so each border fits on its own.
            float gap = this.computeSegmentSpacing(node1, size, true, false, setAll);
            HSegmentIterator iterator = node1.getSortedOutSegments();
            // Gaps and widths fill the node exactly: size 100 with two spacings of 20 gives gap 20
            // and centres at start + 30 and start + 70.
            float position = start + gap;
            float border = node1.getCoordinate(this.secondaryAxis) + node1.getSize(this.secondaryAxis);

            HSegment segment;
            while(iterator.hasNext()) {
                segment = iterator.next();
                // Source-aligned segments on a node without port nodes are flipped instead of
                // placed and take no room, matching computeSegmentSpacing, which does not count
                // them.
                if (segment.isSourceAligned() && noPortNodes) {
                    segment.flipLinkForward();
                } else if (segment.getSourceSlotIndex() == -1 || setAll) {
                    float width = this.spacingFactor * segment.getLink().getSpacing();
                    float[] points = segment.getSourceEndPoints();
                    // Each end sits at the middle of its width, then the position moves past that
                    // width and one gap.
                    points[this.primaryAxis] = position + 0.5F * width;
                    points[this.secondaryAxis] = border;
                    position += gap + width;
                }
            }

            gap = this.computeSegmentSpacing(node1, size, false, true, setAll);
            iterator = node1.getSortedInSegments();
            position = start + gap;
            // In ends use the node's near border on the secondary axis.
            border = node1.getCoordinate(this.secondaryAxis);

            while(iterator.hasNext()) {
                segment = iterator.next();
                if (segment.isTargetAligned() && noPortNodes) {
                    segment.flipLinkBackward();
                } else if (segment.getTargetSlotIndex() == -1 || setAll) {
                    float width = this.spacingFactor * segment.getLink().getSpacing();
                    float[] points = segment.getTargetEndPoints();
                    points[this.primaryAxis] = position + 0.5F * width;
                    points[this.secondaryAxis] = border;
                    position += gap + width;
                }
            }

        }
    }
    private final void calcSpacedPorts(HNode node1, HNode node2) {
        if (!node1.hasLink()) {
            node2.updatePortCounts();
            boolean leftOfPort = node1.getPositionInLevel() < node2.getPositionInLevel();
            float secondaryCoord = node1.getCoordinate(this.secondaryAxis);
            float secondarySize = node1.getSize(this.secondaryAxis);
            // The gap is taken over all of node2's slotless segments against node1's secondary
            // extent, and must come first because it also sets spacingFactor for both loops.
            float gap = this.computeSegmentSpacing(node2, secondarySize, true, true, false);
            int slotCount = node2.getPortIndex(2);
            if (node2.getPortIndex(0) > slotCount) {
                slotCount = node2.getPortIndex(0);
            }

            if (leftOfPort) {
                if (node1.getPortIndex(1) > slotCount) {
                    slotCount = node1.getPortIndex(1);
                }
            } else if (node1.getPortIndex(3) > slotCount) {
                slotCount = node1.getPortIndex(3);
            }

            float[] slotCoords = null;
            if (slotCount > 0) {
                slotCoords = new float[slotCount];
                this.distributeSegmentCoords(node2, slotCoords, secondaryCoord, secondarySize, true, true);
            }

            this.optimizeAnchorPoints(node2);
            HSegmentIterator iterator;
            // When the port node lies further along, in segments run sorted and out segments
            // reversed, otherwise the other way round; the ends are laid along node1 in one
            // continuous run.
            if (leftOfPort) {
                iterator = node2.getSortedInSegments();
            } else {
                iterator = node2.getReverseInSegments();
            }

            // One running position is shared by in and out ends; it advances only when setToEnd or
            // setFromEnd reports that the slotless position was used, since slotted and aligned
            // ends sit elsewhere.
            float position = secondaryCoord + gap;
            float primaryCoord = node1.getCoordinate(this.primaryAxis);
            if (leftOfPort) {
                primaryCoord += node1.getSize(this.primaryAxis);
            }

            HSegment segment;
            while(iterator.hasNext()) {
                segment = iterator.next();
                float width = this.spacingFactor * segment.getLink().getSpacing();
                // With gap 5, width 10 and secondaryCoord 0, the first slotless end is centred at
                // 10 and the next begins at 20.
                boolean spaced = this.setToEnd(segment, primaryCoord, position + 0.5F * width, slotCoords);
                if (spaced) {
                    position += gap + width;
                }
            }

            if (leftOfPort) {
                iterator = node2.getReverseOutSegments();
            } else {
                iterator = node2.getSortedOutSegments();
            }

            while(iterator.hasNext()) {
                segment = iterator.next();
                float width = this.spacingFactor * segment.getLink().getSpacing();
                boolean spaced = this.setFromEnd(segment, primaryCoord, position + 0.5F * width, slotCoords);
                if (spaced) {
                    position += gap + width;
                }
            }

        }
    }
    // Returns the gap left between the counted segments on one node side;
    // if they do not fit, the gap is 0 and spacingFactor shrinks their widths.
    float computeSegmentSpacing(HNode node1, float size, boolean includeOut, boolean includeIn, boolean includeSlotted) {
        boolean skip = false;
        int count = 0;
        this.spacingFactor = 1.0F;
        HSegmentIterator iterator;
        // includeIn matters only together with includeOut; with includeOut false the sorted in
        // segments are used whatever includeIn is.
        if (includeOut) {
            if (includeIn) {
                iterator = node1.getAllSegments();
            } else {
                iterator = node1.getSortedOutSegments();
            }
        } else {
            iterator = node1.getSortedInSegments();
        }

        float totalSpacing;
        for(totalSpacing = 0.0F; iterator.hasNext(); skip = false) {
            HSegment segment = iterator.next();
            int slot;
            if (segment.getSourceNode() == node1) {
                slot = segment.getSourceSlotIndex();
                // Aligned segments are skipped only on nodes without port nodes; on a node with
                // port nodes every segment can count.
                skip = !node1.hasPortNodes();
                if (skip) {
                    skip = segment.isSourceAligned();
                }
            } else {
                slot = segment.getTargetSlotIndex();
                skip = !node1.hasPortNodes();
                if (skip) {
                    skip = segment.isTargetAligned();
                }
            }

            // Slotted segments count only when includeSlotted is set.
            if (!skip && (slot == -1 || includeSlotted)) {
                ++count;
                HLink link = segment.getLink();
                totalSpacing += link.getSpacing();
            }
        }

        // count widths plus count + 1 equal gaps fill size exactly: size 100 with spacings 20 and
        // 20 gives (100 - 40) / 3 = 20.
        float gap = (size - totalSpacing) / (count + 1);
        // With size 30 and the same spacings the gap turns negative, so it becomes 0 and
        // spacingFactor 30 / 40 = 0.75, shrinking each width to 15; with nothing counted the gap
        // is the whole size.
        if (gap < 0.0) {
            gap = 0.0F;
            this.spacingFactor = size / totalSpacing;
        }

        return gap;
    }
    // Returns true when the free position was used, i.e. the segment had no slot.
    private boolean setFromEnd(HSegment segment, float basePosition, float fallbackPosition, float[] slotCoords) {
        int slot = segment.getSourceSlotIndex();
        boolean aligned = false;
        boolean usedFallback = false;
        float endCoordinate = segment.getSourceEndCoordinate(this.secondaryAxis);
        float altOffset = segment.getAltOffset();
        float position;
        // Alignment takes priority over slots; an aligned end keeps its end-point array untouched,
        // as assignSegmentPoint skips it.
        if (segment.isSourceAligned()) {
            segment.flipLinkForward();
            position = segment.getSourceEndCoordinate(this.secondaryAxis);
            aligned = true;
        } else if (slot == -1) {
            position = fallbackPosition;
            usedFallback = true;
        } else {
            // A slotted end uses the precomputed slot centre; the slot index must lie within
            // slotCoords.
            position = slotCoords[slot];
        }

        this.assignSegmentPoint(segment, true, basePosition, position, altOffset, endCoordinate, aligned);
        return usedFallback;
    }
    /**
     * Mirror of setFromEnd for the target end, using the target slot, target alignment and
     * flipLinkBackward.
     */
    private boolean setToEnd(HSegment segment, float basePosition, float fallbackPosition, float[] slotCoords) {
        int slot = segment.getTargetSlotIndex();
        boolean aligned = false;
        boolean usedFallback = false;
        float endCoordinate = segment.getTargetEndCoordinate(this.secondaryAxis);
        float altOffset = segment.getAltOffset();
        float position;
        if (segment.isTargetAligned()) {
            segment.flipLinkBackward();
            position = segment.getTargetEndCoordinate(this.secondaryAxis);
            aligned = true;
        } else if (slot == -1) {
            position = fallbackPosition;
            usedFallback = true;
        } else {
            position = slotCoords[slot];
        }

        this.assignSegmentPoint(segment, false, basePosition, position, altOffset, endCoordinate, aligned);
        return usedFallback;
    }
    /**
     * flag picks the source end when true and the target end when false; callers pass the
     * segment's alt offset as the fifth argument, which becomes the primary-axis coordinate of the
     * split nodes and of a qualifying pivot.
     */
    private void assignSegmentPoint(HSegment segment, boolean flag, float basePosition, float fallbackPosition, float nodeCoordinate, float endCoordinate, boolean aligned) {
        HGraph graph = this.getGraph();
        HLink link = segment.getLink();
        float[] points;
        HNode endNode;
        if (flag) {
            points = segment.getSourceEndPoints();
            endNode = segment.getSourceNode();
        } else {
            points = segment.getTargetEndPoints();
            endNode = segment.getTargetNode();
        }

        HNode splitNode;
        if (link.isOrthogonal()) {
            // findPivotNode also overwrites pivotNode and pivotSegment here; only a placed pivot
            // that has a link and no level index is moved onto the alt offset.
            HNode pivot = this.findPivotNode(endNode, segment);
            if (!pivot.isPositionInvalid() && pivot.hasLink() && pivot.getLevelIndex() == -1) {
                pivot.setCoordinate(this.primaryAxis, nodeCoordinate);
            }

            // Orthogonal links are split twice at this segment. After the swap, otherSplitNode
            // takes the chosen secondary position and splitNode the old end coordinate, both at
            // the alt offset on the primary axis.
            splitNode = link.splitSegmentInGraph(segment, graph);
            HNode otherSplitNode = link.splitSegmentInGraph(segment, graph);
            if (segment.isReversed() == flag) {
                HNode swap = splitNode;
                splitNode = otherSplitNode;
                otherSplitNode = swap;
            }

            otherSplitNode.setCoordinate(this.primaryAxis, nodeCoordinate);
            otherSplitNode.setCoordinate(this.secondaryAxis, fallbackPosition);
        } else {
            splitNode = link.splitSegmentInGraph(segment, graph);
        }

        // Both branches leave splitNode at the alt offset on the primary axis and at the end
        // coordinate from before any flip on the secondary axis.
        splitNode.setCoordinate(this.primaryAxis, nodeCoordinate);
        splitNode.setCoordinate(this.secondaryAxis, endCoordinate);
        // Unless the end was aligned, its point becomes basePosition on the primary axis and the
        // chosen position on the secondary: base 200 and position 45 give (200, 45) in
        // primary/secondary order.
        if (!aligned) {
            points[this.primaryAxis] = basePosition;
            points[this.secondaryAxis] = fallbackPosition;
        }

    }
    public final void calcNorthSouthPortConnectors() {
        // One progress point per node, part of run's two-per-node total.
        HNodeIterator iterator = this.getGraph().nodeIterator();

        while(iterator.hasNext()) {
            this.calcNorthSouthPorts(iterator.next());
            this.getProgressController().addPoints(1);
            this.refreshGraph();
        }

    }
    private final void calcNorthSouthPorts(HNode node1) {
        // Only slotted ends of nodes without a link and without port nodes are placed; slotless
        // ends are left to the style-specific code.
        if (!node1.hasLink()) {
            if (!node1.hasPortNodes()) {
                node1.updatePortCounts();
                float size = node1.getSize(this.primaryAxis);
                float start = node1.getCoordinate(this.primaryAxis);
                // Port index 2 sizes the slot array for out-segment source slots and index 0 for
                // in-segment target slots; both sets of slots are spread over the node's primary
                // extent.
                int slotCount = node1.getPortIndex(2);
                float[] slotCoords;
                HSegmentIterator iterator;
                HSegment segment;
                int slot;
                float[] points;
                float coord;
                if (slotCount >= 0) {
                    slotCoords = new float[slotCount];
                    this.distributeSegmentCoords(node1, slotCoords, start, size, true, false);
                    // Slotted out ends go on the node's far border on the secondary axis.
                    float border = node1.getCoordinate(this.secondaryAxis) + node1.getSize(this.secondaryAxis);
                    iterator = node1.getOutSegmentsCombined(true, true, false, false);

                    while(iterator.hasNext()) {
                        segment = iterator.next();
                        slot = segment.getSourceSlotIndex();
                        if (slot != -1) {
                            points = segment.getSourceEndPoints();
                            coord = slotCoords[slot];
                            points[this.primaryAxis] = coord;
                            points[this.secondaryAxis] = border;
                        }
                    }

                    slotCoords = null;
                }

                slotCount = node1.getPortIndex(0);
                if (slotCount >= 0) {
                    slotCoords = new float[slotCount];
                    this.distributeSegmentCoords(node1, slotCoords, start, size, false, true);
                    // Slotted in ends go on the node's near border on the secondary axis.
                    float border = node1.getCoordinate(this.secondaryAxis);
                    iterator = node1.getInSegmentsCombined(true, true, false, false);

                    while(iterator.hasNext()) {
                        segment = iterator.next();
                        slot = segment.getTargetSlotIndex();
                        if (slot != -1) {
                            points = segment.getTargetEndPoints();
                            coord = slotCoords[slot];
                            points[this.primaryAxis] = coord;
                            points[this.secondaryAxis] = border;
                        }
                    }

                    slotCoords = null;
                }

            }
        }
    }
    /**
     * A node with no slotted out or in ends falls back to spaceSegmentsOnNode; otherwise all its
     * ends, slotted or not, are respaced together.
     */
    private final void spaceNodeSegments(HNode node1) {
        node1.updatePortCounts();
        if (node1.getPortIndex(2) == 0 && node1.getPortIndex(0) == 0) {
            this.spaceSegmentsOnNode(node1, false);
        } else {
            float size = node1.getSize(this.primaryAxis);
            float start = node1.getCoordinate(this.primaryAxis);
            // Slotted segments are counted to match the loop below, which places every segment; on
            // a node with port nodes computeSegmentSpacing skips none.
            float gap = this.computeSegmentSpacing(node1, size, true, true, true);
            HSegmentIterator outIterator = node1.getSortedOutSegments();
            HSegmentIterator inIterator = node1.getSortedInSegments();
            float position = start + gap;
            float top = node1.getCoordinate(this.secondaryAxis);
            float bottom = top + node1.getSize(this.secondaryAxis);

            // out and in segments are placed alternately along the node
            while(outIterator.hasNext() || inIterator.hasNext()) {
                // One out and two in ends of spacing 10 on size 60 give gap 7.5 and centres at
                // start + 12.5 (out), 30 and 47.5 (in), in that alternating order.
                if (outIterator.hasNext()) {
                    HSegment segment = outIterator.next();
                    float width = this.spacingFactor * segment.getLink().getSpacing();
                    float[] points = segment.getSourceEndPoints();
                    points[this.primaryAxis] = position + 0.5F * width;
                    points[this.secondaryAxis] = bottom;
                    position += gap + width;
                }

                if (inIterator.hasNext()) {
                    HSegment segment = inIterator.next();
                    float width = this.spacingFactor * segment.getLink().getSpacing();
                    float[] points = segment.getTargetEndPoints();
                    points[this.primaryAxis] = position + 0.5F * width;
                    points[this.secondaryAxis] = top;
                    position += gap + width;
                }
            }

        }
    }
    // Replaces each slot width in allocCoord by the centre coordinate of that slot.
    private final void distributeSegmentCoords(HNode node1, float[] allocCoord, float start, float baseCoord, boolean includeOut, boolean includeIn) {
        int slotCount = allocCoord.length;

        int i;
        for(i = 0; i < slotCount; ++i) {
            // The array arrives holding only a length; it is zeroed because slot widths are
            // collected into it as maxima.
            allocCoord[i] = 0.0F;
        }

        HSegmentIterator iterator;
        // Both flags select all adjacent segments, includeOut alone the out segments, and
        // otherwise the in segments.
        if (includeOut) {
            if (includeIn) {
                iterator = node1.getAdjSegmentsCombined(true, true, false, false);
            } else {
                iterator = node1.getOutSegmentsCombined(true, true, false, false);
            }
        } else {
            iterator = node1.getInSegmentsCombined(true, true, false, false);
        }

        while(iterator.hasNext()) {
            HSegment segment = iterator.next();
            int slot;
            if (segment.getSourceNode() == node1) {
                slot = segment.getSourceSlotIndex();
            } else {
                slot = segment.getTargetSlotIndex();
            }

            if (slot != -1) {
                HLink link = segment.getLink();
                // A slot shared by several segments gets the widest link spacing among them.
                float width = Math.max(link.getSpacing(), allocCoord[slot]);
                allocCoord[slot] = width;
            }
        }

        float total = 0.0F;
        for(i = 0; i < allocCoord.length; ++i) {
            total += allocCoord[i];
        }

        // maxWidth caps widths only in the overflow case, where it is 0.
        float maxWidth = Float.MAX_VALUE;
        slotCount += 1;
        // Slot widths 10 and 20 on size 60 give gap (60 - 30) / 3 = 10 and centres at start + 15
        // and start + 40.
        float gap = (baseCoord - total) / slotCount;
        // On size 20 the same widths overflow: gap becomes 20 / 3 and widths 0, giving centres
        // near start + 6.67 and start + 13.33; an empty array writes nothing.
        if (gap < 0.0) {
            gap = baseCoord / slotCount;
            maxWidth = 0.0F;
        }

        start += gap;

        // slotCount was raised by one for the gap count, so the loop still covers exactly the
        // original slots.
        for(i = 0; i < slotCount - 1; ++i) {
            float width = allocCoord[i];
            if (width > maxWidth) {
                width = maxWidth;
            }

            allocCoord[i] = start + 0.5F * width;
            start += gap + width;
        }

    }
    /**
     * Gives each of node1's segments a preferred anchor in its alt offset, then lets the optimizer
     * adjust those values before the ends are placed.
     */
    private void optimizeAnchorPoints(HNode node1) {
        float[] bounds = new float[2];
        this.computeNeighbourBounds(node1, bounds);
        HSegmentIterator iterator = node1.getOutSegmentsCombined(true, true, false, false);
        int outCount = 0;
        int inCount = 0;
        boolean hasSlots = false;

        HSegment segment;
        while(iterator.hasNext()) {
            segment = iterator.next();
            if (segment.getSourceSlotIndex() != -1) {
                hasSlots = true;
            }

            // The preferred anchor is the pivot's coordinate when it lies within the neighbour
            // bounds, else the segment's own end coordinate.
            segment.setAltOffset(this.computeAnchorCoordinate(segment, bounds, true));
            ++outCount;
        }

        iterator = node1.getInSegmentsCombined(true, true, false, false);

        while(iterator.hasNext()) {
            segment = iterator.next();
            if (segment.getTargetSlotIndex() != -1) {
                hasSlots = true;
            }

            segment.setAltOffset(this.computeAnchorCoordinate(segment, bounds, false));
            ++inCount;
        }

        // When any end is slotted, out and in segments go to the optimizer together and it runs
        // twice, with the flag true then false; otherwise out and in are optimized separately.
        // Fresh iterators are taken because the counting loops consumed the earlier ones.
        if (hasSlots) {
            this.optimizer.mergeSegments(node1.getOutSegmentsCombined(true, true, false, false), node1.getInSegmentsCombined(true, true, false, false), outCount + inCount, true);
            this.optimizer.run();
            this.optimizer.mergeSegments(node1.getOutSegmentsCombined(true, true, false, false), node1.getInSegmentsCombined(true, true, false, false), outCount + inCount, false);
            this.optimizer.run();
        } else {
            iterator = node1.getOutSegmentsCombined(true, true, false, false);
            this.optimizer.initSegments(iterator, outCount, true);
            this.optimizer.run();
            iterator = node1.getInSegmentsCombined(true, true, false, false);
            this.optimizer.initSegments(iterator, inCount, false);
            this.optimizer.run();
        }

    }
    private float computeAnchorCoordinate(HSegment segment, float[] bounds, boolean isSource) {
        int axis = this.primaryAxis;
        float endCoord;
        HNode node;
        if (isSource) {
            endCoord = segment.getSourceEndCoordinate(axis);
            node = segment.getSourceNode();
        } else {
            endCoord = segment.getTargetEndCoordinate(axis);
            node = segment.getTargetNode();
        }

        HLink link = segment.getLink();
        // A link whose two ends share owner graph and level index keeps its own end coordinate.
        if (link.getSourceNode().getOwnerGraph() == link.getTargetNode().getOwnerGraph() && link.getSourceNode().getLevelIndex() == link.getTargetNode().getLevelIndex()) {
            return endCoord;
        } else {
            HNode pivot = this.findPivotNode(node, segment);
            // An unplaced pivot gives no target, so the end keeps its own coordinate.
            if (pivot.isPositionInvalid()) {
                return endCoord;
            } else {
                float coord = this.pivotCoordinate();
                if (link.isOrthogonal() && pivot.hasLink() && pivot.getLevelIndex() == -1) {
                    // For an orthogonal link whose pivot has a link and no level, the walk goes
                    // on through the pivot's other inter-graph segment, and the coordinate comes
                    // from the node reached there. If that node is unplaced, the end keeps its own
                    // coordinate.
                    pivot = this.findPivotNode(pivot, pivot.getIntergraphOppositeSegment(this.pivotSegment));
                    if (pivot.isPositionInvalid()) {
                        return endCoord;
                    }

                    coord = this.pivotCoordinate();
                }

                // The pivot coordinate is used only inside the neighbour bounds, both inclusive:
                // with bounds 100 to 180 a pivot at 150 is returned, one at 200 falls back to the
                // end's own coordinate.
                return coord >= bounds[0] && coord <= bounds[1] ? coord : endCoord;
            }
        }
    }
    // Computes the free range along the primary axis between the node's level neighbours.
    private final void computeNeighbourBounds(HNode node1, float[] bounds) {
        int axis = this.primaryAxis;
        HGraph graph = this.getGraph();
        // Without a neighbour on a side the bound stays at the float extreme, so the first and
        // last nodes in a level are unbounded on their outer side.
        bounds[0] = -3.4028235E38F;
        bounds[1] = Float.MAX_VALUE;
        int position = node1.getPositionInLevel();
        HLevel level = node1.getLevel();
        if (position > 0) {
            HNode neighbour = level.getNode(position - 1);
            if (neighbour.hasPortNodes()) {
                // Next to a node with port nodes the bound is the midpoint of the free space,
                // shifted by half a link spacing: neighbour at 0 sized 50, this node at 100, link
                // spacing 10 gives 0.5 * (50 + 100 + 10) = 80.
                bounds[0] = 0.5F * (neighbour.getCoordinate(axis) + neighbour.getSize(axis) + node1.getCoordinate(axis) + graph.getLinkSpacing(axis));
            } else if (neighbour.hasLink()) {
                // An unplaced neighbour with a link uses its computeOptimalCoordinate instead of
                // its current coordinate.
                if (neighbour.isPositionInvalid()) {
                    bounds[0] = neighbour.computeOptimalCoordinate(axis) + graph.getLinkSpacing(axis);
                } else {
                    bounds[0] = neighbour.getCoordinate(axis) + neighbour.getSize(axis) + graph.getLinkSpacing(axis);
                }
            } else {
                // Otherwise the node spacing is kept from the neighbour's far edge.
                bounds[0] = neighbour.getCoordinate(axis) + neighbour.getSize(axis) + graph.getNodeSpacing(axis);
            }
        }

        // The upper bound mirrors the lower one, subtracting the spacing from the right
        // neighbour's near edge.
        if (position < level.getNodeCount() - 1) {
            HNode neighbour = level.getNode(position + 1);
            if (neighbour.hasPortNodes()) {
                bounds[1] = 0.5F * (node1.getCoordinate(axis) + node1.getSize(axis) + neighbour.getCoordinate(axis) - graph.getLinkSpacing(axis));
            } else if (neighbour.hasLink()) {
                if (neighbour.isPositionInvalid()) {
                    bounds[1] = neighbour.computeOptimalCoordinate(axis) - graph.getLinkSpacing(axis);
                } else {
                    bounds[1] = neighbour.getCoordinate(axis) - graph.getLinkSpacing(axis);
                }
            } else {
                bounds[1] = neighbour.getCoordinate(axis) - graph.getNodeSpacing(axis);
            }
        }

    }
    // Walks along the link past unplaced nodes without a level and remembers the node and segment reached.
    HNode findPivotNode(HNode node1, HSegment segment) {
        HNode pivot;
        // The walk starts at the end of segment opposite node1 and stops at the first node that is
        // placed or has a level index; each step first swaps to that node's inter-graph opposite
        // segment, so the stored segment is the one touching the pivot.
        for(pivot = segment.getOppositeNode(node1); pivot.isPositionInvalid() && pivot.getLevelIndex() == -1; pivot = segment.getOppositeNode(pivot)) {
            segment = pivot.getIntergraphOppositeSegment(segment);
        }

        // Stored for pivotCoordinate; any later findPivotNode call replaces them.
        this.pivotNode = pivot;
        this.pivotSegment = segment;
        return this.pivotNode;
    }
    /**
     * Takes pivotSegment's end coordinate on the primary axis at whichever end is the pivot, then
     * passes it through accumulateOffset for the pivot node, as the clipping code does for end
     * points whose node lies in another owner graph.
     */
    float pivotCoordinate() {
        float coord = this.pivotSegment.getSourceNode() == this.pivotNode ? this.pivotSegment.getSourceEndCoordinate(this.primaryAxis) : this.pivotSegment.getTargetEndCoordinate(this.primaryAxis);
        return this.getGraph().accumulateOffset(this.pivotNode, coord, this.primaryAxis);
    }
}
