/*
 * Gathers link ends that meet their nodes at the same coordinate into fork groups and spreads
 * their attachment points along the fork axis. For each level pair handled by the forward sweep,
 * groups are built on both sides and given a range that stays clear of neighboring groups. Their
 * ends are spaced evenly, relaxed toward straight segments, and finally flagged as from-fork or
 * to-fork. restoreDummyNodes toggles recorded nodes and fork link offsets on each call, and
 * alignAllLevels splits moved orthogonal segments into steps. Nothing happens unless fromFork or
 * toFork is on.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

final class ForkPointAlgorithm
    extends HLevelSweepAlgorithm
{
    
    /**
     * Axis index along which fork ends are spread; alignLevel uses 1 minus it as the other axis.
     */
    private int axis;
    
    private boolean fromFork;
    
    private boolean toFork;
    
    /**
     * Preferred distance between neighboring ends in a group.
     */
    private float preferredForkLength;

    
    /**
     * Link spacing on the fork axis; it caps how far bounds are pulled in and the gap kept between
     * neighboring groups.
     */
    private float unitShift;
    
    /**
     * Groups built with sourceToDest true on the to level; backwardForks holds those built with it
     * false on the from level. Both are rebuilt for each level pair.
     */
    private Vector forwardForks;
    
    private Vector backwardForks;
    private IlvArrayStableSort segmentSorter;
    
    private boolean recursiveLayout;

    
    /**
     * Links with at least one end in a group; restoreDummyNodes swaps their offsets.
     */
    private HashSet forkLinks;
    
    /**
     * Maps a group-side node owned by another graph than its segment to the data needed to move
     * that node and move it back.
     */
    private HashMap dummyDataByNode;

    /**
     * Reads the fork options, the preferred fork length and the fork-axis link spacing from the
     * graph once.
     */
    ForkPointAlgorithm(HGraph graph)
    {
        forwardForks = new Vector();
        backwardForks = new Vector();
        segmentSorter = new HSegmentSort();
        super.init(graph);
        axis = graph.getOppositeMarginMode();
        fromFork = graph.getLayout().isFromFork();
        toFork = graph.getLayout().isToFork();
        preferredForkLength = graph.getLayout().getPreferredForkAxisLength();
        unitShift = graph.getLinkSpacing(axis);
        recursiveLayout = graph.getLayout().isRecursiveLayoutMode();
        forkLinks = new HashSet();
        dummyDataByNode = new HashMap();
    }

    
    @Override
    void clearGraph()
    {
        super.clearGraph();
    }

    
    /**
     * The work is done in the forward sweep; treatBackwardLevel is empty.
     */
    @Override
    public void run()
    {
        if (!fromFork && !toFork) {
            return;
        }
        this.sweepForward();
    }

    
    @Override
    protected final void treatForwardLevel(HLevel to, HLevel from)
    {
        placeForks(to, from);
        boolean moved = true;
        // At most 20 relaxation rounds, stopping early once a round moves nothing.
        for (int i = 0; moved && i < 20; i++) {
            moved = relaxForkPositions();
        }
        // Flags are set only after relaxation, so they reflect the final positions.
        alignSegments(to, true);
        alignSegments(from, false);
    }

    
    @Override
    protected final void treatBackwardLevel(HLevel to, HLevel from)
    {
    }

    
    private void placeForks(HLevel to, HLevel from)
    {
        placeForkGroups(to, forwardForks, true);
        placeForkGroups(from, backwardForks, false);
    }

    
    /**
     * Builds and orders the groups of one level side, then fixes each group's end positions in
     * three passes: pull the bounds inward, trim ranges that would meet the next group, and space
     * the ends evenly inside the range.
     */
    private void placeForkGroups(HLevel level, Vector forkGroups,
                                 boolean sourceToDest)
    {
        collectForkGroups(level, forkGroups, sourceToDest);
        orderForkSegments(forkGroups, sourceToDest);
        Enumeration forks = forkGroups.elements();
        ForkData fork;
        while (forks.hasMoreElements()) {
            fork = (ForkData)forks.nextElement();
            float push = 0;
            // The lower bound moves up by a push that starts at unitShift and halves until 1.5
            // pushes fit below the fork. With bound 10, fork 30 and unitShift 20, 10 + 30 >= 30,
            // so the push becomes 10 and the bound 20. A bound equal to the fork stays put.
            if (fork.minBound < fork.forkPosition) {
                push = unitShift;
                while (fork.minBound + 1.5f * push >= fork.forkPosition) {
                    push = push * 0.5f;
                }
            }
            fork.minBound += push;

            push = 0;
            if (fork.maxBound > fork.forkPosition) {
                push = unitShift;
                while (fork.maxBound - 1.5f * push <= fork.forkPosition) {
                    push = push * 0.5f;
                }
            }
            fork.maxBound -= push;
            // The wanted range is (n - 1) preferred lengths centered on the fork, clipped to the
            // bounds; three ends with length 10 at 100 give 90 to 110.
            float totalLength = (fork.segments.size() - 1) * preferredForkLength;
            fork.rangeStart = fork.forkPosition - (totalLength * .5f);
            fork.rangeEnd = fork.forkPosition + (totalLength * .5f);
            if (fork.rangeStart < fork.minBound) {
                fork.rangeStart = fork.minBound;
            }
            if (fork.rangeEnd > fork.maxBound) {
                fork.rangeEnd = fork.maxBound;
            }
        }

        forks = forkGroups.elements();
        ForkData last = null;
        while (forks.hasMoreElements()) {
            fork = (ForkData)forks.nextElement();
            if (last != null) {
                // Groups come in ascending fork order. The gap kept between neighbors is a fifth
                // of their distance, capped at unitShift.
                float linkSeparation = (float)(fork.forkPosition -
                    last.forkPosition) / 5.f;
                if (linkSeparation > unitShift) {
                    linkSeparation = unitShift;
                }
                if (last.rangeEnd + linkSeparation >= fork.rangeStart) {
                    float lastSpread = last.rangeEnd - last.forkPosition;
                    float fSpread = fork.forkPosition - fork.rangeStart;
                    // On overlap, the free distance between the two forks is shared in proportion
                    // to how far each reached toward the other. Forks at 0 and 50, each reaching
                    // 30, with unitShift at least 10, keep a gap of 10 and end at 20 and 30.
                    if (lastSpread + fSpread > 0) {
                        float gap = (fork.forkPosition - last.forkPosition) -
                            linkSeparation;
                        last.rangeEnd = last.forkPosition + gap * lastSpread /
                            (lastSpread + fSpread);
                        fork.rangeStart = fork.forkPosition -
                            gap * fSpread / (lastSpread + fSpread);
                    }
                }
            }
            last = fork;
        }

        forks = forkGroups.elements();
        while (forks.hasMoreElements()) {
            fork = (ForkData)forks.nextElement();
            // The ends are spread over n preferred lengths centered on the fork, then shifted and
            // shortened to fit the range. With three ends, length 10, fork 100 and range 90 to
            // 110, the start 85 is clamped to 90 and the length shrinks from 30 to 20, so the ends
            // sit at 90, 100 and 110.
            float totalLength = preferredForkLength * fork.segments.size();
            float forkStart = 0.5f * totalLength;
            if (fork.forkPosition - forkStart < fork.rangeStart) {
                forkStart = fork.forkPosition - fork.rangeStart;
            }
            if (fork.forkPosition - forkStart + totalLength >
                fork.rangeEnd) {
                totalLength = fork.rangeEnd - fork.forkPosition + forkStart;
            }
            int i = 0;
            int numSegments = fork.segments.size() - 1;
            // relaxForkGroups also keeps this spacing as the minimum gap between ends.
            fork.segmentSpacing = totalLength / numSegments;
            Enumeration segments = fork.segments.elements();
            while (segments.hasMoreElements()) {
                HSegment segment = (HSegment)segments.nextElement();
                setSegmentPosition(segment, sourceToDest,
                                   (fork.forkPosition - forkStart) +
                                   i * fork.segmentSpacing);
                ++i;
            }
        }
    }

    
    /**
     * Splits one level side's segments into groups of ends that share a node coordinate. Each
     * segment's link end is first reset to its node coordinate, which is also its sort offset.
     */
    private void collectForkGroups(HLevel level, Vector forkGroups,
                                   boolean sourceToDest)
    {
        ForkData forkData = null;
        HSegment lastSegment = null;
        float lastOffset = -Float.MAX_VALUE;
        float lastLowOffset = -Float.MAX_VALUE;
        forkGroups.removeAllElements();
        ArrayList segmentList = new ArrayList();
        HSegmentIterator segments = getLevelSegments(level, sourceToDest);
        while (segments.hasNext()) {
            HSegment segment = segments.next();
            segmentList.add(segment);
            float sourceOffset;
            if (sourceToDest) {
                sourceOffset = segment.getSourceCoordinate(axis);
                segment.setLinkSourceCoordinate(sourceOffset);
                segment.setOffset(sourceOffset);
            }
            else {
                sourceOffset = segment.getTargetCoordinate(axis);
                segment.setLinkTargetCoordinate(sourceOffset);
                segment.setOffset(sourceOffset);
            }
        }
        // The walk below relies on the sort placing equal offsets next to each other.
        Object[] segmentArray = segmentList.toArray();
        segmentSorter.sort(segmentArray);
        for (int i = 0; i < segmentArray.length; i++) {
            HSegment segment = (HSegment)segmentArray[i];
            float segmentOffset = segment.getOffset();
            // A new coordinate or a pinned segment closes any open group, setting its upper bound,
            // and becomes the anchor from which a later group can start.
            if ((segmentOffset != lastOffset) ||
                !canMoveSegment(segment, sourceToDest)) {
                lastLowOffset = lastOffset;
                lastOffset = segmentOffset;
                lastSegment = segment;
                if (forkData != null) {
                    forkData.maxBound = segmentOffset;
                }
                forkData = null;
            }
            else {
                // A movable segment at the anchor's coordinate opens a group with the anchor. The
                // group's fork position is that coordinate and its lower bound is the previous
                // distinct coordinate; offsets 10, 30, 30, 30 and 50 give one group at 30 with
                // three ends and bounds 10 and 50.
                if (forkData == null) {
                    forkData = new ForkData();
                    forkData.forkPosition = lastOffset;
                    forkData.minBound = lastLowOffset;
                    // Stays at the float maximum when no later coordinate closes the group.
                    forkData.maxBound = Float.MAX_VALUE;
                    forkData.segments = new Vector();
                    if (lastSegment != null) {
                        forkData.segments.addElement(lastSegment);
                        recordForkSegment(lastSegment, sourceToDest);
                    }
                    // Cleared so that the anchor is added only once.
                    lastSegment = null;
                    forkGroups.addElement(forkData);
                }
                forkData.segments.addElement(segment);
                recordForkSegment(segment, sourceToDest);
            }
        }
    }

    
    /**
     * Returns whether a segment end may leave its node coordinate. The segment is pinned when the
     * node at its other end belongs to this graph and has an opposite segment that is an
     * intergraph edge owned by another graph.
     */
    private boolean canMoveSegment(HSegment segment, boolean sourceToDest)
    {
        HGraph graph = getGraph();
        segment.isIntergraphEdge();
        if (sourceToDest) {
            HNode node = segment.getTargetNode();
            if (node.hasLink() && node.getOwnerGraph() == graph) {
                HSegment oppositeSegment = node.getIntergraphOppositeSegment(segment);
                if (oppositeSegment != null) {
                    if (oppositeSegment.isIntergraphEdge() &&
                        node.getOwnerGraph() !=
                        oppositeSegment.getOwnerGraph()) {
                        return false;
                    }
                }
            }
        }
        else {
            HNode node = segment.getSourceNode();
            if (node.hasLink() && node.getOwnerGraph() == graph) {
                HSegment oppositeSegment = node.getIntergraphOppositeSegment(segment);
                if (oppositeSegment != null) {
                    if (oppositeSegment.isIntergraphEdge() &&
                        node.getOwnerGraph() !=
                        oppositeSegment.getOwnerGraph()) {
                        return false;
                    }
                }
            }
        }

        // Only ends on an external side can move, and only when the matching option is on; a
        // reversed segment swaps fromFork and toFork.
        if (sourceToDest) {
            if (segment.isSourceExternal()) {
                if (segment.isReversed()) {
                    return toFork;
                }
                else {
                    return fromFork;
                }
            }
            return false;
        }
        else {
            if (segment.isTargetExternal()) {
                if (segment.isReversed()) {
                    return fromFork;
                }
                else {
                    return toFork;
                }
            }
            return false;
        }
    }

    
    private void orderForkSegments(Vector forks, boolean assignBySourcePos)
    {
        Enumeration e = forks.elements();
        while (e.hasMoreElements()) {
            orderSegmentsInFork((ForkData)e.nextElement(),
                                assignBySourcePos);
        }
    }

    
    /**
     * Re-sorts a group by the coordinate at each segment's other end, so the order of ends along
     * the fork follows the order of those other ends.
     */
    private void orderSegmentsInFork(ForkData fork, boolean assignBySourcePos)
    {
        int i;
        Object[] array = ((Vector)fork.segments).toArray();
        for (i = 0; i < array.length; i++) {
            HSegment segment = (HSegment)array[i];
            if (assignBySourcePos) {
                segment.setOffset(segment.getTargetCoordinate(axis));
            }
            else {
                segment.setOffset(segment.getSourceCoordinate(axis));
            }
        }
        segmentSorter.sort(array);
        fork.segments.removeAllElements();
        for (i = 0; i < array.length; i++) {
            fork.segments.addElement(array[i]);
        }
    }

    
    private boolean relaxForkPositions()
    {
        // Non-short-circuit OR, so both directions are relaxed in every round.
        return relaxForkGroups(forwardForks, true) |
            relaxForkGroups(backwardForks, false);
    }

    
    /**
     * Moves each group end to the coordinate of its segment's other end when that straightens the
     * segment without crowding its neighbors. The first pass only moves ends toward smaller
     * coordinates and keeps each at least segmentSpacing past the previous one. The second pass
     * only moves ends toward larger coordinates and keeps each that far before the next one. The
     * last end cannot drop below the fork and the first cannot rise above it, so the group still
     * spans the fork position.
     */
    private boolean relaxForkGroups(Vector forks, boolean sourceToDest)
    {
        boolean relaxed = false;
        Enumeration e = forks.elements();
        while (e.hasMoreElements()) {
            ForkData fork = (ForkData)e.nextElement();
            float minPosition = fork.minBound;
            for (int i = 0; i < fork.segments.size(); i++) {
                if (i == fork.segments.size() - 1) {
                    minPosition = Math.max(minPosition, fork.forkPosition);
                }
                HSegment segment = (HSegment)fork.segments.elementAt(i);
                float currentPosition = getSegmentPosition(segment,
                    sourceToDest);
                float newPosition = currentPosition;
                float oppPosition = getOppositeSegmentPosition(segment,
                    !sourceToDest);
                if (currentPosition >= oppPosition && oppPosition >= minPosition) {
                    setSegmentPosition(segment, sourceToDest, oppPosition);
                    newPosition = getSegmentPosition(segment, sourceToDest);
                    if (currentPosition != newPosition) {
                        relaxed = true;
                    }
                }
                minPosition = newPosition + fork.segmentSpacing;
            }
            float maxPosition = fork.maxBound;
            for (int i = fork.segments.size() - 1; i >= 0; i--) {
                if (i == 0) {
                    maxPosition = Math.min(maxPosition, fork.forkPosition);
                }
                HSegment segment = (HSegment)fork.segments.elementAt(i);
                float currentPosition = getSegmentPosition(segment,
                    sourceToDest);
                float newPosition = currentPosition;
                float oppPosition = getOppositeSegmentPosition(segment,
                    !sourceToDest);
                if (currentPosition <= oppPosition && oppPosition <= maxPosition) {
                    setSegmentPosition(segment, sourceToDest, oppPosition);
                    newPosition = getSegmentPosition(segment, sourceToDest);
                    if (currentPosition != newPosition) {
                        relaxed = true;
                    }
                }
                maxPosition = newPosition - fork.segmentSpacing;
            }
        }
        return relaxed;
    }

    
    private float getSegmentPosition(HSegment segment, boolean sourceToDest)
    {
        if (sourceToDest)
            return segment.getLinkSourceCoordinate(axis);
        else
            return segment.getLinkTargetCoordinate(axis);
    }

    
    /**
     * Callers pass the negated flag, so this reads the link coordinate at the segment's other end.
     */
    private float getOppositeSegmentPosition(HSegment segment,
                                             boolean sourceToDest)
    {
        return getSegmentPosition(segment, sourceToDest);
    }

    
    private void setSegmentPosition(HSegment segment, boolean sourceToDest,
                                    float position)
    {
        if (sourceToDest)
            segment.setLinkSourceCoordinate(position);
        else
            segment.setLinkTargetCoordinate(position);
    }

    
    /**
     * Marks a segment as leaving from a fork or entering to a fork when the link end no longer
     * matches the node's own coordinate.
     */
    private void alignSegments(HLevel level, boolean sourceToDest)
    {
        HSegmentIterator segments = getLevelSegments(level, sourceToDest);
        int axis1 = axis;
        while (segments.hasNext()) {
            HSegment segment = segments.next();
            // Exact float comparison, so any shift away from the node coordinate sets the flag.
            if (sourceToDest) {
                segment.setFromFork(segment.getSourceCoordinate(axis1) !=
                                       segment.getLinkSourceCoordinate(axis1));
            }
            else {
                segment.setToFork(segment.getTargetCoordinate(axis1) !=
                                       segment.getLinkTargetCoordinate(axis1));
            }
        }
    }

    
    /**
     * Notes the link for restoreDummyNodes. When the group-side node has a link and is owned by
     * another graph than the segment, it also keeps the data to move that node; a later record for
     * the same node replaces the earlier one.
     */
    private void recordForkSegment(HSegment segment, boolean sourceToDest)
    {
        forkLinks.add(segment.getLink());
        if (sourceToDest) {
            HNode node = segment.getSourceNode();
            if (node.hasLink() && node.getOwnerGraph() != segment.getOwnerGraph()) {
                dummyDataByNode.put(node, new ForkDummyData(segment, true));
            }
        }
        else {
            HNode node = segment.getTargetNode();
            if (node.hasLink() && node.getOwnerGraph() != segment.getOwnerGraph()) {
                dummyDataByNode.put(node, new ForkDummyData(segment, false));
            }
        }
    }

    
    /**
     * Each call toggles state: one call moves every recorded node to its fork end position and the
     * next puts it back. Every recorded link's offsets on the fork axis are swapped on each call.
     */
    void restoreDummyNodes()
    {
        if (!fromFork && !toFork) {
            return;
        }
        HGraph graph = getGraph();
        Iterator nodeSet = dummyDataByNode.entrySet().iterator();
        while (nodeSet.hasNext()) {
            Map.Entry entry = (Map.Entry)nodeSet.next();
            HNode node = (HNode)entry.getKey();
            ForkDummyData data = (ForkDummyData)entry.getValue();
            updateDummyNode(graph, node, data);
        }
        for (Iterator linkSet = forkLinks.iterator(); linkSet.hasNext();) {
            HLink link = (HLink)linkSet.next();
            link.swapOffsets(axis);
        }
    }

    
    private void updateDummyNode(HGraph graph, HNode node, ForkDummyData data)
    {
        // A flipped node goes back to its saved coordinate. Otherwise its coordinate is saved and
        // it is placed through subtractOffset from the link's start or end axis offset, as chosen
        // by data.forward.
        if (data.flipped) {
            node.setCoordinate(axis, data.savedPosition);
            data.flipped = false;
        }
        else {
            data.savedPosition = node.getCoordinate(axis);
            data.flipped = true;
            if (data.forward) {
                float pos = graph.subtractOffset(node, data.link.getStartAxisOffset(), axis);
                node.setCoordinate(axis, pos);
            }
            else {
                float pos = graph.subtractOffset(node, data.link.getEndAxisOffset(), axis);
                node.setCoordinate(axis, pos);
            }
        }
    }

    
    /**
     * Does nothing unless a fork option is on; otherwise it splits moved orthogonal segments on
     * every level.
     */
    void alignAllLevels()
    {
        if (!fromFork && !toFork) {
            return;
        }
        for (HLevelIterator iter = getGraph().levelIterator();
             iter.hasNext(); ) {
            alignLevel(iter.next());
        }
    }

    
    /**
     * For orthogonal links whose end on this level was moved, the segment is split twice. Both
     * new nodes go on the level's start or end line, one at the node coordinate and one at the
     * link coordinate, ordered by whether the segment is reversed, which gives a step.
     */
    private void alignLevel(HLevel level)
    {
        HGraph graph = getGraph();
        // The new nodes sit on the level's start line for source ends and on its end line for
        // target ends.
        float mid = level.getStartOffset();
        HSegmentIterator segments = getLevelSegments(level, true);
        int mainAxis = axis;
        int secondAxis = 1 - mainAxis;
        while (segments.hasNext()) {
            HSegment segment = segments.next();
            HLink link = segment.getLink();
            if (!link.isOrthogonal()) {
                continue;
            }

            boolean reversed = segment.isReversed();
            float nodePos = segment.getSourceCoordinate(mainAxis);
            float linkPos = segment.getLinkSourceCoordinate(mainAxis);
            if (nodePos != linkPos) {
                HNode node = link.splitSegmentInGraph(segment, graph);

                node.setCoordinate(mainAxis, reversed ? nodePos : linkPos);
                node.setCoordinate(secondAxis, mid);

                node = link.splitSegmentInGraph(segment, graph);
                node.setCoordinate(mainAxis, reversed ? linkPos : nodePos);
                node.setCoordinate(secondAxis, mid);
            }
        }
        mid = level.getEndOffset();
        segments = getLevelSegments(level, false);
        while (segments.hasNext()) {
            HSegment segment = segments.next();
            HLink link = segment.getLink();
            if (!link.isOrthogonal()) {
                continue;
            }

            boolean reversed = segment.isReversed();
            float nodePos = segment.getTargetCoordinate(mainAxis);
            float linkPos = segment.getLinkTargetCoordinate(mainAxis);
            if (nodePos != linkPos) {
                HNode node = link.splitSegmentInGraph(segment, graph);
                // On the target side, the coordinate order for reversed and non-reversed segments
                // is the opposite of the source side's.
                node.setCoordinate(mainAxis, reversed ? linkPos : nodePos);
                node.setCoordinate(secondAxis, mid);

                node = link.splitSegmentInGraph(segment, graph);
                node.setCoordinate(mainAxis, reversed ? nodePos : linkPos);
                node.setCoordinate(secondAxis, mid);
            }
        }
    }

    
    /**
     * Recursive layout uses the up and down iterators, with true passed in; otherwise the left and
     * right iterators serve the source and target sides.
     */
    private HSegmentIterator getLevelSegments(HLevel level, boolean sourceToDest)
    {
        if (recursiveLayout) {
            if (sourceToDest) {
                return level.upSegmentIterator(true);
            }
            else {
                return level.downSegmentIterator(true);
            }
        }
        else {
            if (sourceToDest) {
                return level.leftSegmentIterator();
            }
            else {
                return level.rightSegmentIterator();
            }
        }
    }

    /**
     * One group of ends that share a coordinate: the ordered segments, the shared fork position,
     * the bounds from neighboring coordinates pulled inward, the range the ends may use, and the
     * spacing between ends.
     */
    static final class ForkData
    {
        Vector segments;
        float forkPosition;
        float minBound;
        float maxBound;
        float rangeStart;
        float rangeEnd;
        float segmentSpacing;
    }

    static final class ForkDummyData
    {
        boolean flipped;
        boolean forward;
        float savedPosition;
        HLink link;

        ForkDummyData(HSegment segment, boolean sourceToDest)
        {
            flipped = false;
            // forward is true when exactly one of sourceToDest and reversed is true, and it
            // selects the link's start offset in updateDummyNode.
            forward = segment.isReversed() ? !sourceToDest : sourceToDest;
            savedPosition = 0;
            link = segment.getLink();
        }
    }
}
