package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.Algorithm;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMANode;

import java.util.Enumeration;

/**
 * Handles the cross reduction for a hierarchical layout
 * where swim lanes have been considered.<br>
 * The positions of the nodes are computed considering the
 * assignment of nodes to swim lanes.
 */

final class CrossRedSwimLaneAlgorithm extends CrossingReductionAlgorithm {

    HSwimLane[] swimLanes;

    CrossRedSwimLaneAlgorithm(HGraph aGraph) {
        super(aGraph);
        _checkBestPositions = false;
        _numberOfSweeps = 1;
    }

    @Override
    void initSweep() {
        super.initSweep();
    }


    @Override
    public void run() {
        // need at least one computation step per level
        HGraph graph = getGraph();
        // Three sweeps over levelCount - 1 level pairs, plus two steps. Example: 4 levels give 11
        // steps.
        int estimateSteps = 3 * (graph.getLevelCount() - 1) + 2;
        getProgressController().startStep(getPercentages().stepPercentages[6], estimateSteps, false);
        // The order of these steps matters. Node numbers read the final lane indexes, and the lane
        // array must exist before assignNodeNumbers creates lanes through getOrCreateLane.
        orderLanes();
        allocateLaneArray();
        assignNodeNumbers();
        updateInfoInLevels();

        _usePortBaryCenter = false;

            // update the ordering inside the levels:
            if (graph.getLevelCount() == 1)
                treatForwardLevel(null, graph.firstLevel());
            else {
                sweepForward();
                sweepBackward();
                sweepForward();
            }

            calcCrossings(true);

            storeLevelPositionsInNodes();
    }

    /**
     * Figures out the assignment of lanes-indexes to lanes.
     */
    private void orderLanes() {
        if (allLanesAssigned())
            applyLaneIndexes();
        else
            if (allNodesHaveLane()) {
                orderLanesByPriority();
                resolveLaneCollisions();
            } else {
                orderLanesTopologically();
                resolveLaneCollisions();
            }
        initLanePositions();
    }

    // orders the lanes by priority (current approximation of the optimal order);
    private void orderLanesByPriority() {
        HGraph graph = getGraph();
        HTBaseGraph grph = new HMAGraph();
        HMANode[] nodes = new HMANode[graph.getSwimLaneCount()];
        Enumeration enumeration;
        HSwimLane lane;
        HLinkIterator linkIterator;
        HLink link;
        int i = 0;

        // initialize the ma-nodes:
        for (enumeration = graph.swimLaneEnumeration();
             enumeration.hasMoreElements();) {
            lane = (HSwimLane)enumeration.nextElement();
            nodes[i] = new HMANode();
            lane.setMaNode(nodes[i]);
            grph.addNode(nodes[i]);
            i++;
        }

        // compute the priorities by traversing all the links
        for (linkIterator = graph.linkIterator(); linkIterator.hasNext();) {
            link = linkIterator.next();
            // Each link between two different lanes adds 1 to the priority of the edge found
            // between their MA nodes. Links inside one lane are ignored.
            HMANode source = link.getSourceNode().getSwimLane().getMaNode();
            HMANode target = link.getTargetNode().getSwimLane().getMaNode();
            if (source != target) {
                HMAEdge edge = (HMAEdge)grph.getEdgeBetween(source, target, false);
                if (edge != null)
                    edge.setPriority(edge.getPriority() + 1);
                else
                    grph.addEdge(new HMAEdge(1), source, target);
            }
        }

        // order lanes (initial order of lanes given by the enumeration order)
        for (i = 0; i < nodes.length; i++)
            nodes[i].setOrderingNumber(i);

        boolean changed = true;
        // Changes are made only on strict improvement, and the pass count is also capped at the
        // lane count plus two, so the search always ends.
        int maxNumberOfIterations = nodes.length + 2;
        while (changed && maxNumberOfIterations > 0) {
            maxNumberOfIterations--;
            changed = false;
            for (i = 0; i < nodes.length - 1; i++)
                if (shouldSwapNodes(nodes[i], nodes[i + 1])) {
                    HMANode node = nodes[i];
                    nodes[i] = nodes[i + 1];
                    nodes[i + 1] = node;
                    nodes[i].setOrderingNumber(i);
                    nodes[i + 1].setOrderingNumber(i+1);
                    changed = true;
                }

            // try interchanging the order of 3 nodes
            if (!changed) {
                for (i = 0; i < nodes.length - 2; i++)
                    switch (getTripleOrientation(nodes[i], nodes[i + 1], nodes[i + 2])) {
                    case -1:
                        HMANode node = nodes[i];
                        nodes[i] = nodes[i + 1];
                        nodes[i + 1] = nodes[i+2];
                        nodes[i + 2] = node;
                        nodes[i].setOrderingNumber(i);
                        nodes[i + 1].setOrderingNumber(i+1);
                        nodes[i + 2].setOrderingNumber(i+2);
                        changed = true;
                        break;
                    case 1:
                        node = nodes[i];
                        nodes[i] = nodes[i + 2];
                        nodes[i + 2] = nodes[i + 1];
                        nodes[i + 1] = node;
                        nodes[i].setOrderingNumber(i);
                        nodes[i + 1].setOrderingNumber(i+1);
                        nodes[i + 2].setOrderingNumber(i+2);
                        changed = true;
                    // Case 1 falls through into the empty default, which does nothing.
                    default:
                    }
            }
        }

        // store the final ordering number into the lanes
        applyLaneOrdering();
    }

    // checks whether swapping the lanes of theNode and otherNode is
    // beneficial, i.e. decreases the weighted number of wrong ordered
    // links (where a link is weighted by its priority)
    private boolean shouldSwapNodes(HMANode theNode, HMANode otherNode) {
        // diff is the change in the summed, priority-weighted distance between lanes when the two
        // lanes trade places: theNode moves one place right and otherNode one place left. The link
        // between the two keeps its length, so it is skipped. Example: theNode at 0 has a weight-3
        // link to the lane at 2, and otherNode at 1 has no other links. Then diff = -3, so they
        // swap.
        float diff = 0;
        // number of wrong ordered links in the non-swapped case:
        int orderingNumber = theNode.getOrderingNumber();
        HMAEdgeIterator edges = theNode.getHMAEdges();
        while (edges.hasNext()) {
            HMAEdge edge = edges.next();
            HMANode opposite = edge.getHMAOpposite(theNode);
            if (opposite == otherNode)
                continue;
            if (opposite.getOrderingNumber() < orderingNumber)
                diff += edge.getPriority();
            else
                diff -= edge.getPriority();
        }
        orderingNumber = otherNode.getOrderingNumber();
        edges = otherNode.getHMAEdges();
        while (edges.hasNext()) {
            HMAEdge edge = edges.next();
            HMANode opposite = edge.getHMAOpposite(otherNode);
            if (opposite == theNode)
                continue;
            if (opposite.getOrderingNumber() < orderingNumber)
                diff -= edge.getPriority();
            else
                diff += edge.getPriority();
        }
        // A zero difference does not swap, so two equally good orders cannot flip back and forth.
        return (diff < 0);
    }


    // checks whether the ordering node3, node1, node2 (+1) or the ordering
    // node2, node3, node1 (-1) is weighted better.
    // if neither is better, 0 is returned
    private int getTripleOrientation(HMANode theNode1, HMANode theNode2, HMANode theNode3) {
        // diff1 is the change in summed, priority-weighted lane distance if the triple becomes
        // node3, node1, node2. diff2 is the same for node2, node3, node1. In the first order node3
        // moves two places left and the others one right. In the second, node1 moves two places
        // right and the others one left. That is where the factors 1 and 2 come from.
        float diff1, diff2;
        diff1 = diff2 = 0;
        int orderingNumber;
        HMAEdgeIterator edges;

        orderingNumber = theNode1.getOrderingNumber();
        edges = theNode1.getHMAEdges();
        while (edges.hasNext()) {
            HMAEdge edge = edges.next();
            HMANode opposite = edge.getHMAOpposite(theNode1);
            // Links inside the triple change length by a fixed amount. Link 1-2 gets one longer
            // only in the second order, 1-3 gets one shorter in both, and 2-3 gets one longer only
            // in the first.
            if (opposite == theNode2) {
                diff2 += edge.getPriority();
            } else
                if (opposite == theNode3) {
                    diff1 -= edge.getPriority();
                    diff2 -= edge.getPriority();
                }
                else
                    if (opposite.getOrderingNumber() < orderingNumber) {
                        diff1 += edge.getPriority();
                        diff2 += 2 * edge.getPriority();
                    } else {
                        diff1 -= edge.getPriority();
                        diff2 -= 2 * edge.getPriority();
                    }
        }
        orderingNumber = theNode2.getOrderingNumber();
        edges = theNode2.getHMAEdges();
        while (edges.hasNext()) {
            HMAEdge edge = edges.next();
            HMANode opposite = edge.getHMAOpposite(theNode2);
            if (opposite == theNode3)
                diff1 += edge.getPriority();
            else
                if (opposite == theNode1)
                    continue;
                else
                    if (opposite.getOrderingNumber() < orderingNumber) {
                        diff1 += edge.getPriority();
                        diff2 -= edge.getPriority();
                    } else {
                        diff1 -= edge.getPriority();
                        diff2 += edge.getPriority();
                    }
        }

        orderingNumber = theNode3.getOrderingNumber();
        edges = theNode3.getHMAEdges();
        while (edges.hasNext()) {
            HMAEdge edge = edges.next();
            HMANode opposite = edge.getHMAOpposite(theNode3);
            if ((opposite == theNode1) || (opposite == theNode2))
                continue;
            if (opposite.getOrderingNumber() < orderingNumber) {
                diff1 -= 2 * edge.getPriority();
                diff2 -= edge.getPriority();
            } else {
                diff1 += 2 * edge.getPriority();
                diff2 += edge.getPriority();
            }
        }

        // now check the results
        if (diff1 < diff2) {
            if (diff1 < 0)
                return +1;// order = 3,1,2
        } else if (diff2 < 0)// order = 2,3,1
            return -1;
        return 0; // ambiguous order (or already optimal)
    }


    /**
     * Figures out the ordering of the swim lanes (topological)
     * such that no edge is violated
     */
    private void orderLanesTopologically() {
        HGraph graph = getGraph();
        HMAGraph grph= new HMAGraph();
        Enumeration enumeration;
        HLevelIterator levelIterator;
        HSwimLane currentSwimLane;
        HSwimLane savedSwimLane;
        HNodeIterator iterator;


        // initialize the ma-nodes
        for (enumeration = graph.swimLaneEnumeration(); enumeration.hasMoreElements();) {
            currentSwimLane = (HSwimLane)enumeration.nextElement();
            currentSwimLane.setMaNode(new HMANode());
            grph.addNode(currentSwimLane.getMaNode());
        }

        // create edges where a lane switch is between
        // lane ordering is applied by traversing each level
        for (levelIterator = graph.levelIterator(); levelIterator.hasNext();) {
            iterator = levelIterator.next().nodeIterator();
            savedSwimLane = null;
            while (iterator.hasNext()) {
                currentSwimLane = iterator.next().getSwimLane();
                if (currentSwimLane != null) {
                    // An edge is added at each change of lane between consecutive nodes of a level
                    // that have a lane. Nodes without a lane are skipped, so lanes separated only
                    // by such nodes still get an edge.
                    if ((currentSwimLane != savedSwimLane) && (savedSwimLane != null))
                        grph.addEdge(new HMAEdge(1), savedSwimLane.getMaNode(),
                                    currentSwimLane.getMaNode());
                    savedSwimLane = currentSwimLane;
                }
            }
        }

        // apply the make acyclic algorithm on the graph
        Algorithm makeAcyclicAlg = new Algorithm(grph, getGraph().getLayout(), null);
        makeAcyclicAlg.setTopologicalOrdering(true);
        makeAcyclicAlg.run();

        // transfer the lane-ordering from the graph to the lanes
        applyLaneOrdering();
    }

    /**
     * Store the orderingNumber of each MA-Node into the swim lane.
     * The MA-Node is removed from the SwimLane.
     */
    private void applyLaneOrdering() {
        for (Enumeration enumeration = getGraph().swimLaneEnumeration();
             enumeration.hasMoreElements();) {
            HSwimLane lane = (HSwimLane)enumeration.nextElement();
            // The MA node is dropped once its ordering number is copied, so this runs once per
            // ordering.
            lane.setLaneIndex(lane.getMaNode().getOrderingNumber());
            lane.setMaNode(null);
        }

    }

    /**
     * Lane indexes have been specified by the user.
     */
    private void applyLaneIndexes() {
        for (Enumeration enumeration = getGraph().swimLaneEnumeration();
             enumeration.hasMoreElements();) {
            HSwimLane lane = (HSwimLane)enumeration.nextElement();
            lane.setLaneIndex(lane.getSpecPositionIndex());
        }
    }

    /**
     * Moves every lane that has a specified position (index value)
     * to that position, swapping it with the lane that currently
     * occupies it.
     */
    private void resolveLaneCollisions() {
        HSwimLane lane;
        HGraph graph = getGraph();
        for (Enumeration enumeration = graph.swimLaneEnumeration();
             enumeration.hasMoreElements();) {
            lane = (HSwimLane)enumeration.nextElement();
            int wishPosition = lane.getSpecPositionIndex();
            int assignedPosition = lane.getLaneIndex();
            // Lanes are handled in enumeration order, so if two lanes ask for the same position,
            // the later one keeps it. A lane with a negative position keeps the index it got.
            // Otherwise the lane trades indexes with the lane currently holding its wished
            // position.
            if (assignedPosition == wishPosition)
                continue;
            if (wishPosition < 0)
                continue;
            // swap the two lanes (in the one that has wishPosition as index)
            for (Enumeration enumeration2 = graph.swimLaneEnumeration();
                 enumeration2.hasMoreElements();) {
                HSwimLane otherLane = (HSwimLane)enumeration2.nextElement();
                if (otherLane.getLaneIndex() == wishPosition) {
                    otherLane.setLaneIndex(assignedPosition);
                    break;
                }
            }
            // now set lane to wishPosition
            lane.setLaneIndex(wishPosition);
        }
    }

    /**
     * Inits the lanes after their order has been determined.
     */
    private void initLanePositions() {
        HGraph graph = getGraph();
        HSwimLane[] sorted = graph.sortedSwimLanes();
        int laneCount = graph.getSwimLaneCount();

        for (int i = 0; i < laneCount; i++) {
            // Placed lanes get the even indexes 2, 4, 6 and so on. The odd indexes between them
            // are left for lanes created for nodes without a lane. Example: three lanes get 2, 4
            // and 6, leaving 1, 3, 5 and 7. The specified position is overwritten with the final
            // rank.
            sorted[i].setLaneIndex(2 + 2 * i);
            sorted[i].setSpecPositionIndex(i);
        }
    }

    /**
     * Returns true if all lanes have been assigned a position.
     * @return boolean
     */
    private boolean allLanesAssigned() {
        for (Enumeration lanes = getGraph().swimLaneEnumeration();
             lanes.hasMoreElements();) {
            HSwimLane lane = (HSwimLane)lanes.nextElement();
            if (lane.getSpecPositionIndex() < 0)
                return false;
        }
        return true;
    }

    /**
     * Returns true if all nodes in the graph are assigned to a lane.
     * @return boolean
     */
    private boolean allNodesHaveLane() {
        HLevelIterator levelIterator;
        HNodeIterator nodeIterator;
        HNode currentNode;

        for (levelIterator = getGraph().levelIterator();
             levelIterator.hasNext();) {
            nodeIterator = levelIterator.next().nodeIterator();
            while (nodeIterator.hasNext()) {
                currentNode = nodeIterator.next();
                if (currentNode.getSwimLane() == null)
                    return false;
            }
        }
        return true;
    }

    /**
     * Assign node-numbers that describe lanes to the nodes.
     * Nodes already assigned to lanes get the index of their lane,
     * the other nodes get a number derived from their neighbors.
     */
    private void assignNodeNumbers() {
        HGraph graph = getGraph();
        HNodeIterator nodeIterator = graph.nodeIterator();
        while (nodeIterator.hasNext()) {
            HNode node = nodeIterator.next();
            if (node.getSwimLane() != null)
                node.setScratchC(node.getSwimLane().getLaneIndex());
            else
                node.setScratchC(-1);
        }

        // second run: recompute all nodes with -1
        // and propagate information
        nodeIterator = graph.nodeIterator();
        while (nodeIterator.hasNext()) {
            HNode node = nodeIterator.next();
            // Nodes reached by an earlier walk are no longer -1, so each laneless group is
            // computed only once.
            if (node.getScratchC() == -1)
                propagateNodeNumber(node, computeNodeNumber(node));
        }

        // now try to smooth the information by using
        // the lane-neighbors
        smoothNodeNumbers();

        // nodes without lane and without a number go to the leftmost lane (= 1);
        // nodes on a link prefer the odd number of the link's end nodes
        nodeIterator = graph.nodeIterator();
        while (nodeIterator.hasNext()) {
            HNode node = nodeIterator.next();
            if (node.getSwimLane() == null) {
                if (node.getScratchC() == -1)
                    node.setScratchC(1);
                else {
                    if (node.hasLink()) {
                        int otherNumber = node.getLink().getTargetNode().getScratchC();
                        // Only odd numbers are adopted. Lane nodes carry even indexes, and -1 % 2
                        // is -1 in Java, so an end node without a number never passes this test.
                        if (otherNumber % 2 == 1) {
                            node.setScratchC(otherNumber);
                            continue;
                        }
                        otherNumber = node.getLink().getSourceNode().getScratchC();
                        if (otherNumber % 2 == 1) {
                            node.setScratchC(otherNumber);
                            continue;
                        }
                    }
                }
            }
        }

        // create missing lanes (as required by the node-numbers):
        nodeIterator = graph.nodeIterator();
        while (nodeIterator.hasNext()) {
            HNode node = nodeIterator.next();
            if (node.getSwimLane() == null) {
                HSwimLane lane = getOrCreateLane(node.getScratchC());
                node.setSwimLane(lane);
            }
        }
    }

    /**
     * Recomputes the numbers of the nodes without lane from the numbers
     * of their neighbors until nothing changes.
     */
    private void smoothNodeNumbers() {
        HGraph graph = getGraph();
        boolean changed = true;
        // Averaging can keep shifting numbers, so at most 10 passes are made. Numbers updated in a
        // pass are already used by later nodes in the same pass.
        int maxNumberOfIterations = 10;

        while (changed && maxNumberOfIterations > 0) {
            changed = false;
            maxNumberOfIterations--;
            HNodeIterator nodeIterator = graph.nodeIterator();
            while (nodeIterator.hasNext()) {
                HNode node = nodeIterator.next();
                if (node.getSwimLane() == null) {
                    int oldNumber = node.getScratchC();
                    int newNumber = computeAverageNumber(node);
                    if (oldNumber != newNumber) {
                        node.setScratchC(newNumber);
                        changed = true;
                    }
                }
            }
        }
    }

    /**
     * These are accumulators for collectNeighborNumbers. computeNodeNumber resets them before each
     * walk, so they hold meaningful values only during that call.
     */
    private int neighborCount;
    private double neighborSum;


    /**
     * Computes a lane-number suggestion for a node based on all
     * lane-numbers assigned to its neighbors.<br>
     * Returns -1 if no hint applies (no neighbors that are attached
     * to lanes).
     */
    private int computeNodeNumber(HNode node) {
        neighborCount = 0;
        neighborSum = 0.0;
        collectNeighborNumbers(node);
        if (neighborCount == 0)
            return -1;
        // The small offset keeps an exact average such as 3 from truncating to 2 through float
        // error. An even result is raised to the next odd number so the node lands in a gap lane.
        // Example: neighbors in lanes 2 and 4 give 3, and neighbors only in lane 4 give 5.
        int result = (int)((neighborSum + 0.0001) / neighborCount);
        if (result % 2 == 0)
            result++;
        return result;
    }

    // adds numbers of the neighbors to neighborSum, sets the counter:
    private void collectNeighborNumbers(HNode node) {
        // -1 means not yet seen and without a number, and 0 marks a node already visited in this
        // walk. The walk passes through connected laneless nodes and sums every positive number it
        // reaches, so a whole laneless group gets one shared average. Recursion depth grows with
        // the length of such a chain.
        if (node.getScratchC() != -1)
            return; // already seen
        node.setScratchC(0); // mark as seen
        HSegmentIterator segs = node.getAdjSegments();
        while (segs.hasNext()) {
            HNode oppositeNode = segs.next().getOppositeNode(node);
            if (oppositeNode.getScratchC() == -1)
                collectNeighborNumbers(oppositeNode);
            else
                if (oppositeNode.getScratchC() > 0) {
                    neighborSum += oppositeNode.getScratchC();
                    neighborCount++;
                }
        }
    }


    // propagate number to all neighbors that do not have a number yet:
    private void propagateNodeNumber(HNode node, int number) {
        // For -1 (no hint), the group keeps the 0 marks left by the walk. Positive numbers, which
        // include every lane node's index, stop the spread, so it covers exactly one laneless
        // group.
        if (number <= 0)
            return;
        if (node.getScratchC() > 0)
            return; // already done
        node.setScratchC(number); // mark as seen
        HSegmentIterator segs = node.getAdjSegments();
        while (segs.hasNext())
            propagateNodeNumber(segs.next().getOppositeNode(node), number);
    }

    /**
     * As computeNodeNumber, but only uses the direct neighbors that
     * have a number.
     */
    private int computeAverageNumber(HNode node) {
        float sum = 0;
        int count = 0;
        HSegmentIterator segs = node.getAdjSegments();
        while (segs.hasNext()) {
            HNode other = segs.next().getOppositeNode(node);
            // Every neighbor not at -1 counts, including laneless neighbors and those still
            // holding the 0 mark.
            if (other.getScratchC() != -1) {
                sum += other.getScratchC();
                count++;
            }
        }
        if (count == 0)
            return -1;
        int result = (int)((sum + 0.0001f) / count);
        if (result % 2 == 0)
            result++;
        return result;
    }


    // reset lane array
    private void allocateLaneArray() {
        // There is one slot per odd gap index: n placed lanes leave the n + 1 indexes 1 to 2n + 1.
        swimLanes = new HSwimLane[getGraph().getSwimLaneCount() + 1];
    }



    /**
     * Finds (if any) or creates a lane with a given lane number.
     */
    private HSwimLane getOrCreateLane(int number) {
        // A number maps to the odd lane at or just left of it. Numbers below 2 and the number 1
        // map to slot 0 (lane 1), 3 and 4 to slot 1 (lane 3), and 5 and 6 to slot 2 (lane 5).
        // Numbers past the array share the last slot. Each slot creates its lane only once.
        if (number < 2)
            number = 0;
        int index;
        if ((number - 1) / 2 >= swimLanes.length)
            index = swimLanes.length - 1;
        else
            index = (number - 1) / 2;
        if (swimLanes[index] == null) {
            swimLanes[index] = getGraph().pushSwimLane();
            swimLanes[index].setLaneIndex(2 * index + 1);
        }
        return swimLanes[index];
    }


    @Override
    protected final void initForwardFirstLevel(HLevel level1) {
        prepareLevel(level1);
        // Renumbering after the sort makes the positions follow the lane-grouped order.
        level1.renumberNodes(1, false);
    }

    @Override
    protected final void initBackwardFirstLevel(HLevel level1) {
        prepareLevel(level1);
        level1.renumberNodes(1, false);
    }


    @Override
    protected final void treatForwardLevel(HLevel level1, HLevel level2) {
        super.treatForwardLevel(level1, level2);
        prepareLevel(level2);
        level2.renumberNodes(1, false);
    }

    @Override
    protected final void treatBackwardLevel(HLevel level1, HLevel level2) {
        super.treatBackwardLevel(level1, level2);
        prepareLevel(level2);
        level2.renumberNodes(1, false);
    }


    private void prepareLevel(HLevel level) {
        if (level.getNodes() == null)
            return;
        computeLaneAverages(level);
        assignLevelPositions(level);
        _nodeSortAlg.sort(level.getNodes());

        // The saved averages are read on the next level through getSavedPosition when a lane has
        // no node there.
        Enumeration lanes = getGraph().swimLaneEnumeration();
        while (lanes.hasMoreElements()) {
            ((HSwimLane)lanes.nextElement()).saveCurrentPosition();
        }
    }

    // computes, for each lane, the average position of all its nodes:
    private void computeLaneAverages(HLevel level) {
        HGraph graph = getGraph();
        Enumeration lanes;

        // reset the lane info:
        for (lanes = graph.swimLaneEnumeration(); lanes.hasMoreElements();) {
            HSwimLane currentLane = (HSwimLane)lanes.nextElement();
            currentLane.setCurrentPosition(0);
            currentLane.setPosition(0);
        }



        // compute information;
        HNodeIterator iterator = level.nodeIterator();
        while (iterator.hasNext()) {
            HNode node = iterator.next();
            HSwimLane lane = node.getSwimLane();
            if (lane != null) {
                // Until the averages are taken, the position field counts the lane's nodes and the
                // current position holds the sum of their positions.
                lane.shiftPosition(1);
                lane.shiftCurrentPosition(node.getPositionInLevel());
            }
        }

        // compute averages:
        for (lanes = graph.swimLaneEnumeration(); lanes.hasMoreElements();) {
            HSwimLane currentLane = (HSwimLane)lanes.nextElement();
            // Example: nodes at positions 2 and 6 give 4. Lanes with no node on this level get -1,
            // which suggestLaneIndex reads as no position on this level.
            if (currentLane.getPosition() > 0)
                currentLane.setCurrentPosition(currentLane.getCurrentPosition() / currentLane.getPosition());
            else
                currentLane.setCurrentPosition(-1);
        }
    }

    // creates positions for all nodes in the level (and lanes for nodes
    // without lane)
    private void assignLevelPositions(HLevel level) {
        int laneOrdering;
        int laneNr;
        // The shift is meant to exceed any position in the level, so sorting by offset groups
        // nodes by lane first and by position second. Example: with 10 nodes the shift is 15. A
        // node in lane 2 at position 9 gets 39 and sorts before a node in lane 4 at position 3,
        // which gets 63.
        int positionShift = level.getNodeCount() + 5; // maximum distance occuring in that level
        HNodeIterator iterator = level.nodeIterator();

        while (iterator.hasNext()) {
            HNode node = iterator.next();
            HSwimLane lane = node.getSwimLane();
            if (lane != null)
                laneNr = lane.getLaneIndex();
            else {
                // try to find the correct lane
                laneNr = suggestLaneIndex(node);
                node.setSwimLane(getOrCreateLane(laneNr));
            }
            laneOrdering = laneNr;
            node.setOffset((float)(positionShift * laneOrdering + node.getPositionInLevel()));
        }
    }

    // Tries to find the best suiting lane-index that fits into the
    // lane-ordering for a node without lane: if neighbors are in lanes,
    // their average lane-index is used, or a position beside the single
    // neighbor lane; otherwise the node is placed to the right of the
    // nearest lane on its left.
    private int suggestLaneIndex(HNode node) {
        int laneIndex = 0;
        int sum = 0;
        int neighborCount = 0;
        float currentPosition = node.getPositionInLevel();
        HSwimLane neighbor = null;
        HNode oppositeNode;

        // check for neighbors:
        HSegmentIterator segIterator = node.getAdjSegments();
        while (segIterator.hasNext()) {
            // check the neighbor lane-sizes
            // (average value):
            oppositeNode = segIterator.next().getOppositeNode(node);
            if (oppositeNode.getSwimLane() != null) {
                neighbor = oppositeNode.getSwimLane();
                sum += neighbor.getLaneIndex();
                neighborCount++;
            }
        }
        if (neighborCount > 0) {
            laneIndex = (int)((sum + 0.000001f) / neighborCount);
            // check whether we should use the neighbor-lane
            // instead:
            if ((laneIndex % 2 != 0) || (laneIndex * neighborCount != sum) ||
                (neighbor == null) || (neighbor.getLaneIndex() != laneIndex)) {
                if (laneIndex % 2 == 0) // use an "inbetween" lane
                    laneIndex++;
            }
            // use neighbor lane
            else {
                // insert this node left or right to the neighbor node:
                if (neighbor.getCurrentPosition() != -1) {
                    if (neighbor.getCurrentPosition() < currentPosition)
                        laneIndex = neighbor.getLaneIndex() + 1; // right
                    else
                        laneIndex = neighbor.getLaneIndex() - 1; // left
                } else {
                    // previous position as fallback
                    if (node.getInSegmentCount() > 0) {
                        if (neighbor.getSavedPosition() < node.getOffset())
                            laneIndex = neighbor.getLaneIndex() + 1; // right
                        else
                            laneIndex = neighbor.getLaneIndex() - 1; // left
                    }
                }
            }
        } else {
            laneIndex = 1; // just position off the leftmost lane (= 1)
            float leftPosition = -1;
            // find current neighbor on the left and position
            // this node to the right of it
            Enumeration lanes = getGraph().swimLaneEnumeration();
            while (lanes.hasMoreElements()) {
                HSwimLane lane = (HSwimLane)lanes.nextElement();
                // Lanes at -1 never pass, because leftPosition starts at -1, so only lanes with
                // nodes on this level count. If none lies to the left, the node stays in lane 1.
                if ((lane.getCurrentPosition() < currentPosition) &&
                    (lane.getCurrentPosition() > leftPosition)) {
                    laneIndex = lane.getLaneIndex() + 1; // right to current lane
                    leftPosition = lane.getCurrentPosition();
                }
            }
        }
        return laneIndex;
    }
}
