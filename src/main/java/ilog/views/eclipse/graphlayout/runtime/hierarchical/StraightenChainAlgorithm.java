package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Nodes alignement algorithm. This class implements an algorithms which tries
 * to align chains of nodes (chain of nodes linked only by one segment between
 * consecutive levels).
 */
final class StraightenChainAlgorithm
        extends HGraphAlgorithm {

    private boolean reversed;

    // Private cache for HGraph coordinate axis (see HGraph.getAxis()).

    private int axis;

    // These fields contain the range of authorized moves for the head of the
    // current sub-chain, relative to its own position.

    private float lowerBound;

    private float upperBound;

    // These coordinates denote the range that the current chain can take.

    private float chainLowerLimit;

    private float chainUpperLimit;

    // This field represents the shift which has been applied to all the
    // computed coordinates.

    private float shift;

    // These fields show which coordinates are prefered for a node, deduced
    // from its lower and upper neighbours in the chain.

    private float lowPreference;

    private float highPreference;

    // This flag is set to true if the graph has weighted links.

    private boolean weighted;

    /** Creates a new algorithm which will perform chain nodes alignement. */
    StraightenChainAlgorithm(HGraph graph,
                             boolean reversed) {
        super.init(graph);

        this.reversed = reversed;

        this.axis = graph.getOppositeMarginMode();

        this.weighted = false;
    }

    /**
     * This method clears all the fields of this instance.
     */
    @Override
    void clearGraph() {
        super.clearGraph();
    }

    /** This method actually performs the alignment of the nodes. */
    @Override
    public void run() {
        HGraph graph = getGraph();

        // Read on every run, so the weighted mode always follows the current graph.
        weighted = graph.isWeighted();

        // Number of progress steps.

        int steps = 3;

        if (reversed) {
            // The progress step count depends on the direction: 3, or twice the number of levels
            // when reversed.
            steps = 2 * graph.getLevelCount();
        }

        getProgressController().startStep(getPercentages().stepPercentages[13],
          steps, false);

        // Levels are straightened before the chains, so chain limits are computed from the
        // straightened level positions.
        straightenEachLevel();

        straightenChains();
    }

    /**
     * Straightens each level independently.
     */
    private void straightenEachLevel() {
        HLevelIterator iterator = getGraph().levelIterator();

        while (iterator.hasNext()) {
            HLevel level = iterator.next();

            level.straighten();
        }
    }

    /** This method straighten all the chains of the graph. */
    private void straightenChains() {
        HGraph graph = getGraph();

        // First we have to build a list which will contain the head
        // of all the chains which will be straighten.

        Vector vector = new Vector();

        HLevelIterator iterator = graph.levelIterator();

        while (iterator.hasNext()) {
            HLevel level = iterator.next();

            HNodeIterator iterator0 = level.nodeIterator();

            while (iterator0.hasNext()) {
                HNode node = iterator0.next();

                if (isChainHead(node)) {
                    vector.addElement(node);
                }
            }
        }

        // Now let's straighten the chains !

        // Passes are repeated while something changes, but at most twice
        // as many times as there are chains.

        int remaining = 2 * vector.size();

        boolean changed = true;

        int count = 0;

        // Stops once a whole pass moves nothing, or after 2 * number of chains passes. With no
        // chain head found, no pass runs at all.
        while (changed && (remaining > 0)) {
            remaining--;

            changed = false;

            Enumeration enumeration = vector.elements();

            while (enumeration.hasMoreElements()) {
                HNode head = (HNode) enumeration.nextElement();

                changed |= straightenNode(head);
            }
        }
    }

    /**
     * This method computes the longest chain the input node belongs to
     * and tries to align all its elements.
     * @return true if at least a node has been moved.
     */
    private boolean straightenNode(HNode head) {
        getProgressController().addPoints(1);

        refreshGraph();

        boolean changed = false;
        int count = 0;

        HNode last = head, current = head;

        initRange(current);

        HSegment link = getUpperSegment(current);

        // A head with no upper segment forms a one-node chain and can only snap to a preferred
        // position.
        if (link == null) {
            return adjustChain(current, null);
        }

        // This loop splits the chain into sub-chains; each sub-chain is
        // considered as a single node during the straightening.

        last = link.getTargetNode();

        // Every node accepted here has exactly one counted upper segment, so getUpperSegment
        // cannot return null below and link.getTargetNode() is safe.
        while (isSingleLink(last)) {
            if (extendRange(last)) {
                current = last;

                link = getUpperSegment(current);

                last = link.getTargetNode();
            }
            else {
                // (head, last) is a sub-chain for which the range is too
                // narrow. We will try to adjust this sub-chain (bend elbow/don't
                // preserve the current alignment)

                changed |= adjustChain(head, last);

                // last is also the head of the next sub-chain

                current = last;
                // The node that broke the range becomes the head of the next sub-chain. initRange
                // resets the bounds and the shift for it.
                head = last;

                initRange(current);

                link = getUpperSegment(current);
                last = link.getTargetNode();
            }
        }

        // A tail that still fits the range joins the sub-chain: a null end makes adjustChain move
        // it too. Otherwise the walk stops just below last.
        if (isChainTail(last) && extendRange(last)) {
            changed |= adjustChain(head, null);
        }
        else {
            changed |= adjustChain(head, last);
        }

        return changed;
    }

    /**
     * This method tries to shift a sub-chain of nodes. Current implementation
     * can bend elbow.
     */
    private boolean adjustChain(HNode start,
                                HNode end) {
        boolean changed = false;

        HSegment segment = getUpperSegment(start);

        // The sub-chain is a single node when it has no upper segment or its upper neighbour is
        // the end. Such a node is never bent, only snapped to a neighbour.
        if ((segment == null) || (segment.getTargetNode() == end)) {
            // The sub-chain is a single node: only move it to a preferred
            // position if that position is allowed.

            HSegment lowerSegment = getLowerSegment(start);

            // The lower neighbour wins when there is no upper segment or the lower link is a
            // priority link.
            if ((lowerSegment != null) && ((segment == null) ||
              lowerSegment.getLink().isPriority())) {
                // Strict comparisons: a preference lying exactly on a bound is rejected, and the
                // node stays where it is.
                if ((lowerBound < lowPreference) &&
                  (lowPreference < upperBound)) {
                    return moveNode(start, lowPreference);
                }
            }

            if ((segment != null) && ((lowerSegment == null) ||
              segment.getLink().isPriority())) {
                if ((lowerBound < highPreference) &&
                  (highPreference < upperBound)) {
                    return moveNode(start, highPreference);
                }
            }

            // The chain has no predefined alignment
            return false;
        }

        // The chain can be bent !

        float x = highPreference;

        // Uses the upper neighbour's preference when it fits the bounds, else the lower one, then
        // clamps. With bounds [10, 50], high 60 and low 5, the result is 10.
        if ((x < lowerBound) || (x > upperBound)) {
            x = lowPreference;
        }

        if (x < lowerBound) {
            x = lowerBound;
        }

        if (x > upperBound) {
            x = upperBound;
        }

        HNode current = start;

        int count = 0;

        while (current != end) {
            changed |= moveNode(current, x);

            if (changed && reversed) {
                HSegment lowerSegment = getLowerSegment(current);

                if ((lowerSegment != null) && !current.hasLink()) {
                    float deltaSource = lowerSegment.getTargetEndCoordinate(axis) -
                            lowerSegment.getSourceEndCoordinate(axis);

                    if (-0.00001F < deltaSource && deltaSource < 0.00001F) {
                        moveNode(current, current.getCoordinate(axis) + deltaSource);
                    }

                    float deltaTarget = lowerSegment.getTargetEndCoordinate(axis) -
                            lowerSegment.getSourceEndCoordinate(axis);

                    if (-0.00001F < deltaTarget && deltaTarget < 0.00001F) {
                        lowerSegment.getTargetEndPoints()[axis] += deltaTarget;
                    }
                }
            }

            HSegment segment0 = getUpperSegment(current);

            if (segment0 == null) {
                // We have reach the last node of the chain
                break;
            }
            else {
                current = segment0.getTargetNode();

                // When a shift occur between two levels, we have to update
                // the position of the chain to apply the same shift.

                float o1 = segmentOffset(segment0, false);
                float o2 = segmentOffset(segment0, true);

                // Keeps the attachment points aligned rather than the node origins. In the
                // non-reversed case the offsets are half sizes: with a 40-wide lower node and a
                // 10-wide upper node, x grows by 20 - 5 = 15, so both centres line up.
                x = x + o2 - o1;
            }
        }

        return changed;
    }

    /** This method actually performs the move of a node, if the new
        position has been allowed by extendRange(). */
    boolean moveNode(HNode node,
                     float x) {
        float a = node.getCoordinate(axis);

        if (a != x) {
            // The reversed flag selects moveCoord; otherwise the coordinate is set directly.
            if (reversed) {
                node.moveCoordinate(axis, x);
            }
            else {
                node.setCoordinate(axis, x);
            }

            // Moves of 0.1 or less are not counted as changes.

            float delta = a - node.getCoordinate(axis);

            // Moves of 0.1 or less do not report a change, so the pass loop in straightenChains
            // can stop on float rounding noise. The check uses the coordinate actually reached,
            // not the requested one.
            if (-0.1F > delta || delta > 0.1F) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method inits the parameters relative to the range of positions
     * which can be taken by the specified node. Its position should then be
     * within this range.
     */
    void initRange(HNode node) {
        float lowerLimit = computeLowerLimit(node);
        float upperLimit = computeUpperLimit(node);

        this.chainLowerLimit = lowerLimit;
        this.chainUpperLimit = upperLimit;

        // Bounds start at the absolute limits because the shift is 0. extendRange later narrows
        // them relative to this node.
        this.lowerBound = lowerLimit;
        this.upperBound = upperLimit;

        this.shift = 0.0F;

        this.lowPreference = computeLowPreference(node);
        this.highPreference = computeHighPreference(node);
    }

    /**
     * This method extends the range of possible coordinates a node can
     * take while keeping the "straightness" of the chain this node belongs to.
     * If the node, combined with the others of the chain, can't be "aligned",
     * this method returns false, meaning that the pattern has to be bended.
     */
    boolean extendRange(HNode parent) {
        HSegment parentSegment = getLowerSegment(parent);

        float parentLowerLimit = computeLowerLimit(parent);
        float parentUpperLimit = computeUpperLimit(parent);

        float offset1 = segmentOffset(parentSegment, true);
        float offset2 = segmentOffset(parentSegment, false);

        float delta = offset1 - offset2;

        // The shift accumulates the offset differences from the head up to this node. The bounds
        // below are stored relative to the head, so a parent lower limit of 100 with a shift of 15
        // lets the head go no lower than 85.
        this.shift += delta;

        // An unbounded side stays exactly -Float.MAX_VALUE or Float.MAX_VALUE, so it keeps
        // matching the sentinel returned by computeLowerLimit and computeUpperLimit.
        if (chainLowerLimit != -Float.MAX_VALUE) {
            chainLowerLimit += delta;
        }

        if (chainUpperLimit != Float.MAX_VALUE) {
            chainUpperLimit += delta;
        }

        // Disjoint ranges mean no single position keeps this node aligned with the rest of the
        // sub-chain. The caller then ends the sub-chain here and starts a new one at this node.
        if ((parentUpperLimit < chainLowerLimit) ||
          (parentLowerLimit > chainUpperLimit)) {
            return false;
        }

        // highPreference follows the newest node, shifted back into the head's frame.
        // lowPreference keeps the value computed for the head.
        this.highPreference = computeHighPreference(parent) - shift;

        if (chainLowerLimit < parentLowerLimit) {
            lowerBound = parentLowerLimit - shift;
            chainLowerLimit = parentLowerLimit;
        }

        if (chainUpperLimit > parentUpperLimit) {
            upperBound = parentUpperLimit - shift;
            chainUpperLimit = parentUpperLimit;
        }

        return true;
    }

    private float computeLowPreference(HNode child) {
        HSegment parentSegment = getLowerSegment(child);

        if (parentSegment == null) {
            return child.getCoordinate(axis);
        }

        HNode parent = parentSegment.getSourceNode();

        // The coordinate that would align this node's lower attachment point with its lower
        // neighbour's attachment point.
        return parent.getCoordinate(axis) + segmentOffset(parentSegment, true) -
                segmentOffset(parentSegment, false);
    }

    private float computeHighPreference(HNode parent) {
        HSegment childSegment = getUpperSegment(parent);

        if (childSegment == null) {
            return parent.getCoordinate(axis);
        }

        HNode child = childSegment.getTargetNode();

        // The coordinate that would align this node's upper attachment point with its upper
        // neighbour's attachment point.
        return child.getCoordinate(axis) + segmentOffset(childSegment, false) -
                segmentOffset(childSegment, true);
    }

    /**
     * This method computes the offset of the segment extremity on the source
     * or the target node.
     *
     * @param source_side If set to true, the offset is computed on the source
     *      node, otherwise it is computed on the target node.
     */
    private float segmentOffset(HSegment segment,
                                boolean source_side) {
        HNode node = (source_side) ? segment.getSourceNode() : segment.getTargetNode();
        boolean connectionDown = (source_side) ?
                segment.isSourceAligned() : segment.isTargetAligned();

        boolean lowerGeneration = getGraph().getSegmentStyle() == 100;

        // In the non-reversed case every offset is half the node size, so centres are aligned.
        // Otherwise the real segment end relative to the node origin is used, except in the listed
        // cases.
        if (!reversed ||
          ((node.hasLink() && (node.getSize(axis) == 0.0)) ||
          (lowerGeneration && !connectionDown && !node.hasPortNodes()))) {
            return node.getSize(axis) * 0.5F;
        }

        float x;

        if (source_side) {
            x = segment.getSourceEndCoordinate(axis);
        }
        else {
            x = segment.getTargetEndCoordinate(axis);
        }

        return x - node.getCoordinate(axis);
    }

    /** This method computes the lowest position that the specified node
        can take. */
    private float computeLowerLimit(HNode node) {
        HNode other = node.getPreviousNode();

        if (other != null) {
            int axis = this.axis;

            // The lowest coordinate is the previous node's far edge plus the spacing. A previous
            // node at 0 with size 30 and spacing 10 gives 40.
            return other.getCoordinate(axis) + other.getSize(axis) +
                    getMinSpacing(other, node);
        }

        return -Float.MAX_VALUE;
    }

    /** computes the highest position that the specified node can take. */
    private float computeUpperLimit(HNode node) {
        HNode other = node.getNextNode();

        if (other != null) {
            int axis = this.axis;

            // The highest coordinate keeps this node's far edge one spacing before the next node.
            // A next node at 100 with spacing 10 and own size 20 gives 70.
            return other.getCoordinate(axis) - (getMinSpacing(other, node) +
              node.getSize(axis));
        }

        return Float.MAX_VALUE;
    }

    /** returns the minimum spacing between two successive nodes of the
        same level */
    private float getMinSpacing(HNode n1,
                                HNode n2) {
        return getGraph().computeSeparation(axis, n1, n2);
    }

    // ========================================================================
    // All what follows is for methods used to compute the "weighted" properties
    // ========================================================================

    /**
     * Returns the number of the non-null weighted segments
     * starting at the specified node.
     */
    private int countUpperSegments(HNode node) {
        if (weighted) {
            int n = 0;

            HSegmentIterator iterator = node.getOutSegments();

            while (iterator.hasNext()) {
                HSegment seg = iterator.next();

                // In weighted mode, zero-weight segments are ignored everywhere in this class, so
                // they never join or break a chain.
                if (seg.getWeight() != 0) {
                    n++;
                }
            }

            return n;
        }
        else {
            return node.getOutSegmentCount();
        }
    }

    /**
     * Returns the number of the non-null weighted segments
     * ending at the specified node.
     */
    private int countLowerSegments(HNode node) {
        if (weighted) {
            int n = 0;

            HSegmentIterator iterator = node.getInSegments();

            while (iterator.hasNext()) {
                HSegment seg = iterator.next();

                if (seg.getWeight() != 0) {
                    n++;
                }
            }

            return n;
        }
        else {
            return node.getInSegmentCount();
        }
    }

    /** checks if the specified node is the first node of a chain. */
    private boolean isChainHead(HNode node) {
        // Nodes with a fixed coordinate on the layout axis never start, continue or end a chain.
        if (node.isFixed(axis)) {
            return false; // Do not straighten chains of non-straightenable nodes
        }

        int n1 = countUpperSegments(node);

        HNode child = null;

        int n2;

        if (weighted) {
            n2 = 0;

            HSegmentIterator iterator = node.getInSegments();

            while (iterator.hasNext()) {
                HSegment seg = iterator.next();

                if (seg.getWeight() != 0) {
                    ++n2;
                    // In weighted mode this keeps the last non-zero segment. That only matters
                    // when exactly one exists.
                    child = seg.getSourceNode();
                }
            }
        }
        else {
            n2 = node.getInSegmentCount();

            if (n2 > 0) {
                HSegment seg = node.getFirstInSegment();

                child = seg.getSourceNode();
            }
        }

        // A node with no counted lower segment heads a chain only with exactly one upper segment.
        // With one lower segment it heads a chain only when the node below neither continues a
        // chain nor starts one.
        switch (n2) {
            case 0:
                return (n1 == 1);

            case 1:
                if (n1 > 1) {
                    return false;
                }

                if (isSingleLink(child)) {
                    return false;
                }
                else if (isChainHead(child)) {
                    return false;
                }

                return true;

            default:
                return false;
        }
    }

    /** checks if the specified node is the last node of a chain. */
    private boolean isChainTail(HNode node) {
        if (node.isFixed(axis)) {
            return false; // Do not straighten chains of non-straightenable nodes
        }

        int n1 = countLowerSegments(node);

        HNode parent = null;

        int n2;

        if (weighted) {
            n2 = 0;

            HSegmentIterator iterator = node.getOutSegments();

            while (iterator.hasNext()) {
                HSegment seg = iterator.next();

                if (seg.getWeight() != 0) {
                    ++n2;
                    parent = seg.getTargetNode();
                }
            }
        }
        else {
            n2 = node.getOutSegmentCount();

            if (n2 > 0) {
                HSegment seg = node.getFirstOutSegment();

                parent = seg.getTargetNode();
            }
        }

        switch (n2) {
            case 0:
                return (n1 == 1);

            case 1:
                if (n1 > 1) {
                    return false;
                }

                if (isSingleLink(parent)) {
                    return false;
                }
                else if (isChainTail(parent)) {
                    return false;
                }

                return true;

            default:
                return false;
        }
    }

    /** checks if the specified node has exactly one upper and one lower segment. */
    private boolean isSingleLink(HNode node) {
        if (node.isFixed(axis)) {
            return false; // Do not straighten chains of non-straightenable nodes
        }

        int n = countUpperSegments(node);

        if (n == 1) {
            n = countLowerSegments(node);

            return (n == 1);
        }

        return false;
    }

    /** returns the weighted segment which starts at the specified node. */
    private HSegment getUpperSegment(HNode node) {
        if (weighted) {
            HSegmentIterator iterator = node.getOutSegments();

            while (iterator.hasNext()) {
                HSegment seg = iterator.next();

                if (seg.getWeight() != 0) {
                    return seg;
                }
            }

            return null;
        }
        else {
            if (node.getOutSegmentCount() == 0) {
                return null;
            }

            return node.getFirstOutSegment();
        }
    }

    /** returns the weighted segment which ends at the specified node. */
    private HSegment getLowerSegment(HNode node) {
        if (weighted) {
            HSegmentIterator iterator = node.getInSegments();

            while (iterator.hasNext()) {
                HSegment seg = iterator.next();

                if (seg.getWeight() != 0) {
                    return seg;
                }
            }

            return null;
        }
        else {
            if (node.getInSegmentCount() == 0) {
                return null;
            }

            return node.getFirstInSegment();
        }
    }
}
