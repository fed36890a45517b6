/*
 * Routes each deferred link between the facing sides of its two end nodes. run adds each link's
 * start segment to the graph and numbers the links per upper node (the end with the smaller
 * position in level) through the nodes' scratch counter. It then sets the link end offsets from
 * those numbers. When the graph has spline links, orthogonal links are bent at a line across the
 * gap between the nodes, and links sharing an upper node get staggered lanes so close links do not
 * lie on top of each other. assignLevels must fill the counters before routeLinks and
 * spreadGroupedLinks read them.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class EastWestLinkRoutingAlgorithm
    extends HGraphAlgorithm
{
    
    /**
     * Axis index along which a link's end offsets are spread across each node's extent.
     */
    private int spanAxis;
    /**
     * Axis index that separates the two end nodes; link ends go on their facing sides along it.
     */
    private int positionAxis;
    private boolean neighborLinksAligned;
    /**
     * Maps an upper node to the Vector of its orthogonal deferred links; spreadGroupedLinks fills
     * it.
     */
    private Hashtable linksByNode = new Hashtable();

    
    EastWestLinkRoutingAlgorithm(HGraph graph)
    {
        super.init(graph);
        spanAxis = graph.getMarginAxis();
        positionAxis = graph.getOppositeMarginMode();
        neighborLinksAligned = graph.getLayout().isNeighborLinksAligned();
    }

    
    @Override
    public void run()
    {
        HGraph graph = getGraph();
        int numLinks = graph.getDeferredLinkCount();
        boolean routeSplines = graph.hasSplineLinks();
        PercCompleteController progress = getProgressController();
        // Reserves four progress points, one per phase; a run with no deferred links returns
        // before adding any of them.
        progress.startStep(getPercentages().stepPercentages[20], 4,
                           false);
        if (numLinks == 0) {
            return;
        }
        HLinkIterator links = graph.deferredLinkIterator();
        links = graph.deferredLinkIterator();
        while (links.hasNext()) {
            graph.addEdge(links.next().getStartSegment());
        }

        // Each end node's scratch counter starts at 1, so assignLevels hands out slot numbers from
        // 1.
        links = graph.deferredLinkIterator();
        while (links.hasNext()) {
            HLink link = links.next();
            link.getSourceNode().setScratchC(1);
            link.getTargetNode().setScratchC(1);
        }
        progress.addPoints(1);
        refreshGraph();

        // Must come before routeLinks, which divides each link's slot by the counter this leaves
        // behind.
        assignLevels();
        progress.addPoints(1);
        refreshGraph();
        routeLinks();
        progress.addPoints(1);
        refreshGraph();
        // Bending and spreading happen only for graphs with spline links; the fourth progress
        // point is added either way.
        if (routeSplines) {
            spreadGroupedLinks();
        }
        progress.addPoints(1);
        refreshGraph();
    }

    
    /**
     * Gives each deferred link the next slot of its upper node as its segment weight and bumps the
     * counter. After the loop, a node's counter is one more than its number of deferred links:
     * three links get weights 1, 2 and 3 and leave the counter at 4.
     */
    private void assignLevels()
    {
        HLinkIterator links = getGraph().deferredLinkIterator();
        while (links.hasNext()) {
            HLink link = links.next();
            HNode node = getUpperNode(link);
            int seg = node.getScratchC();
            link.setSegmentWeight(seg);
            node.setScratchC(seg + 1);
        }
    }

    
    private void routeLinks()
    {
        HLinkIterator links = getGraph().deferredLinkIterator();
        while (links.hasNext()) {
            routeLink(links.next());
        }
    }

    
    /**
     * Places labels at fixed ends first and leaves a link with both ends fixed untouched;
     * otherwise it sets the unfixed end offsets on both axes.
     */
    private void routeLink(HLink link)
    {
        if (link.isStartFixed()) {
            link.placeStartLabel();
        }
        if (link.isEndFixed()) {
            link.placeEndLabel();
        }
        if (link.isStartFixed() && link.isEndFixed()) {
            return;
        }
        int pAxis = positionAxis;
        int sAxis = spanAxis;

        int linkSegment = link.getSegmentWeight();
        HNode northNode = link.getSourceNode();
        HNode southNode = link.getTargetNode();
        int numSegments;
        // Uses the same test as getUpperNode, so numSegments is the counter of the node whose slot
        // this link holds. If the source comes first, the link leaves the far side of the source
        // and enters the near side of the target along the position axis; otherwise it is the
        // other way round.
        if (northNode.getPositionInLevel() < southNode.getPositionInLevel()) {
            numSegments = northNode.getScratchC();
            link.setStartOffsetIfNotFixed(pAxis,
                                          northNode.getCoordinate(pAxis) +
                                          northNode.getSize(pAxis));
            link.setEndOffsetIfNotFixed(pAxis, southNode.getCoordinate(pAxis));
        } else {
            numSegments = southNode.getScratchC();
            link.setStartOffsetIfNotFixed(pAxis, northNode.getCoordinate(pAxis));
            link.setEndOffsetIfNotFixed(pAxis,
                                        southNode.getCoordinate(pAxis) +
                                        southNode.getSize(pAxis));
        }

        float northSource = northNode.getCoordinate(sAxis);
        float northTarget = northNode.getCoordinate(sAxis) +
            northNode.getSize(sAxis);
        float southSource2 = southNode.getCoordinate(sAxis);
        float southTarget = southNode.getCoordinate(sAxis) +
            southNode.getSize(sAxis);
        // Slots 1 to n over a counter of n + 1 keep the fraction strictly between 0 and 1; three
        // links get 0.25, 0.5 and 0.75, so no end sits on a node corner.
        float frac = (float)linkSegment / (float)numSegments;
        // When one node's span interval contains the other's, the larger interval is narrowed to
        // the smaller one, so both ends get the same span offset and the link runs straight;
        // setLinkPosition later skips such links.
        if (neighborLinksAligned) {
            if (northSource <= southSource2 && northTarget >= southTarget) {
                northSource = southSource2;
                northTarget = southTarget;
            }
            else if (southSource2 <= northSource && southTarget >= northTarget) {
                southSource2 = northSource;
                southTarget = northTarget;
            }
        }

        // For example, a node spanning 0 to 40 with a fraction of 0.25 gives an offset of 10.
        link.setStartOffsetIfNotFixed(sAxis,
                                      northSource +
                                      frac * (northTarget - northSource));
        link.setEndOffsetIfNotFixed(sAxis,
                                    southSource2 +
                                    frac * (southTarget - southSource2));
    }

    
    /**
     * Only orthogonal links are bent here. Links whose upper node has several deferred links are
     * grouped per node and spread together after the loop.
     */
    private void spreadGroupedLinks()
    {
        HLinkIterator links = getGraph().deferredLinkIterator();
        while (links.hasNext()) {
            HLink link = links.next();
            if (!link.isOrthogonal()) {
                continue;
            }
            HNode node = getUpperNode(link);
            // This counts every deferred link given a slot for this node, including links that are
            // not orthogonal.
            int linkCount = node.getScratchC() - 1;
            // A node with a single slot needs no staggering, so its link is bent halfway across
            // the gap.
            if (linkCount == 1) {
                placeSingleLink(link);
            }
            else {
                Vector group = (Vector)linksByNode.get(node);
                if (group == null) {
                    group = new Vector();
                    linksByNode.put(node, group);
                }
                group.addElement(link);
            }
        }
        // Each group is spread on its own, in the table's enumeration order.
        Enumeration groups = linksByNode.elements();
        while (groups.hasMoreElements()) {
            Vector group = (Vector)groups.nextElement();
            spreadLinks(group);
        }
    }

    
    /**
     * Bends the link at the midpoint of its two position-axis offsets; offsets 100 and 160 give a
     * bend line at 130.
     */
    private void placeSingleLink(HLink link)
    {
        int pAxis = positionAxis;
        int sAxis = spanAxis;

        float mid = (link.getStartOffset(pAxis) +
                     link.getEndOffset(pAxis)) * 0.5f;
        setLinkPosition(link, mid);
    }

    
    /**
     * Gives a group of links that share an upper node staggered bend lines. Weights are reset and
     * reused as lane numbers. Links are sorted by their lower span offset, lanes are raised until
     * no two nearby links share one, and lanes are then mapped onto the gap.
     */
    private void spreadLinks(Vector group)
    {
        int pAxis = positionAxis;
        int sAxis = spanAxis;

        // Resets every weight to 0. After the loop, link is the group's last element, and its
        // offsets and end nodes stand for the whole group below.
        Enumeration elements = group.elements();
        HLink link = null;
        while (elements.hasMoreElements()) {
            link = (HLink)elements.nextElement();
            link.setSegmentWeight(0);
        }
        float minPos = link.getStartOffset(pAxis);
        float maxPos = link.getEndOffset(pAxis);
        // Orders the gap so that minPos is not above maxPos, whichever way the link points.
        if (minPos > maxPos) {
            maxPos = minPos;
            minPos = link.getEndOffset(pAxis);
        }

        float nodeSpan = Math.min(link.getSourceNode().getSize(sAxis),
                                  link.getTargetNode().getSize(sAxis));
        // Links closer than this along the span axis count as overlapping; a node span of 100 with
        // four links gives 0.9 * 100 / 5 = 18.
        float maxSpacing = (.9f * nodeSpan) / (group.size() + 1);
        HLink[] linkArray = new HLink[group.size()];
        group.copyInto(linkArray);

        // Selection sort, ascending by each link's smaller span offset.
        for (int i = 0; i < linkArray.length; i++) {
            float sourceSort = Math.min(linkArray[i].getStartOffset(sAxis),
                                        linkArray[i].getEndOffset(sAxis));
            float targetSort = Math.min(linkArray[i].getStartOffset(sAxis),
                                        linkArray[i].getEndOffset(sAxis));
            for (int j = i + 1; j < linkArray.length; j++) {
                float sourceSort2 = Math.min(linkArray[j].getStartOffset(sAxis),
                                             linkArray[j].getEndOffset(sAxis));
                float targetSort2 = Math.min(linkArray[j].getStartOffset(sAxis),
                                             linkArray[j].getEndOffset(sAxis));
                if (sourceSort2 < sourceSort ||
                    (sourceSort == sourceSort2 && targetSort2 < targetSort)) {
                    HLink tmp = linkArray[j];
                    linkArray[j] = linkArray[i];
                    linkArray[i] = tmp;
                    sourceSort = sourceSort2;
                    targetSort = targetSort2;
                }
            }
        }

        // Alternates a forward and a backward pass until neither raises any lane.
        boolean changed = true;
        while (changed) {
            changed = shiftOverlappingLinks(linkArray, maxSpacing, true);
            changed = changed | shiftOverlappingLinks(linkArray, maxSpacing,
                    false);
        }
        int maxSegment = 0;
        for (int i = 0; i < linkArray.length; i++) {
            maxSegment = maxSegment < linkArray[i].getSegmentWeight() ?
                linkArray[i].getSegmentWeight() : maxSegment;
        }
        // maxSegment becomes the lane count; lanes 0 to 2 give 3.
        ++maxSegment;
        for (int i = 0; i < linkArray.length; i++) {
            int segment = linkArray[i].getSegmentWeight();
            // Lane k lands at fraction (k + 2) / (maxSegment + 3) of the gap, which stays strictly
            // inside it; three lanes give 2/6, 3/6 and 4/6.
            float pos = minPos + ((maxPos - minPos) *
                                  (segment + 2)) / (maxSegment + 3);
            setLinkPosition(linkArray[i], pos);
        }
    }

    
    /**
     * Walks the sorted links forward or backward. For each later pair in the same lane whose span
     * intervals overlap or lie within maxSpacing of each other, it raises one link by a lane, and
     * it reports whether any lane changed. Links with no span extent are skipped.
     */
    private boolean shiftOverlappingLinks(HLink[] linkArray, float maxSpacing,
                                          boolean fwd)
    {
        boolean didShift = false;
        int pAxis = positionAxis;
        int sAxis = spanAxis;
        int linkCount = linkArray.length;

        int start = -1;
        int limit = 0, limit2 = 0, incr = 0;
        int orientFilter = 0;
        if (fwd) {
            start = 0;
            limit = linkCount;
            limit2 = linkCount;
            incr = 1;
            orientFilter = 1;
        }
        else {
            start = linkCount - 1;
            limit = -1;
            limit2 = -1;
            incr = -1;
            orientFilter = 2;
        }
        for (int i = start; i != limit; i += incr) {
            HLink link = linkArray[i];
            float linkAxis1Source = Math.min(link.getStartOffset(sAxis),
                                             link.getEndOffset(sAxis));
            float linkAxis1Target = Math.max(link.getStartOffset(sAxis),
                                             link.getEndOffset(sAxis));
            if (linkAxis1Source == linkAxis1Target) {
                continue;
            }
            int orientation = getLinkOrientation(link, pAxis, sAxis);
            for (int j = i + incr; j != limit2; j += incr) {
                HLink nextLink = linkArray[j];
                float nextAxis1Source = Math.min(nextLink.getStartOffset(sAxis),
                    nextLink.getEndOffset(sAxis));
                float nextAxis1Target = Math.max(nextLink.getStartOffset(sAxis),
                    nextLink.getEndOffset(sAxis));
                if (nextAxis1Source == nextAxis1Target) {
                    continue;
                }
                int nextOrientation = getLinkOrientation(nextLink, pAxis,
                    sAxis);

                // In the forward pass, the link that starts first along the span axis is raised if
                // its orientation is 1, and otherwise the other link is raised if its orientation
                // is 1. In the backward pass, only the link that starts second can be raised, and
                // only when its orientation is 2.
                if (link.getSegmentWeight() == nextLink.getSegmentWeight()) {
                    if (linkAxis1Source <= nextAxis1Source &&
                        nextAxis1Source <= linkAxis1Target + maxSpacing) {
                        if (orientation == 1 &&
                            orientation == orientFilter) {
                            link.setSegmentWeight(link.getSegmentWeight() + 1);
                            didShift = true;
                        }
                        else if (nextOrientation == orientFilter) {
                            nextLink.setSegmentWeight(nextLink.getSegmentWeight() + 1);
                            didShift = true;
                        }
                    }
                    else if (nextAxis1Source <= linkAxis1Source &&
                             linkAxis1Source <= nextAxis1Target + maxSpacing) {
                        if (nextOrientation == 1 &&
                            nextOrientation == orientFilter) {
                            nextLink.setSegmentWeight(nextLink.getSegmentWeight() + 1);
                            didShift = true;
                        }
                        else if (orientation == orientFilter) {
                            link.setSegmentWeight(link.getSegmentWeight() + 1);
                            didShift = true;
                        }
                    }
                }
            }
        }
        return didShift;
    }

    
    /**
     * Links whose span offsets match stay straight. Otherwise, after splitSegments, the node
     * ending the start segment and the node starting the end segment are moved to the start and
     * end span offsets, and both are put at pos on the position axis.
     */
    private void setLinkPosition(HLink link, float pos)
    {
        int pAxis = positionAxis;
        int sAxis = spanAxis;

        if (link.getStartOffset(sAxis) == link.getEndOffset(sAxis)) {
            return;
        }
        link.splitSegments();
        HNode sourceDummy = link.getStartSegment().getTargetNode();
        HNode targetDummy = link.getEndSegment().getSourceNode();
        sourceDummy.setCoordinate(sAxis, link.getStartOffset(sAxis));
        targetDummy.setCoordinate(sAxis, link.getEndOffset(sAxis));
        sourceDummy.setCoordinate(pAxis, pos);
        targetDummy.setCoordinate(pAxis, pos);
    }

    
    /**
     * @return 1 if the end offsets grow in the same direction on both axes,
     *         2 otherwise.
     */
    private int getLinkOrientation(final HLink link,
                                   final int axis, final int sAxis)
    {
        // Equal offsets count as not growing, so a link with equal offsets on both axes gets 1.
        if (link.getStartOffset(axis) < link.getEndOffset(axis)) {
            if (link.getStartOffset(sAxis) < link.getEndOffset(sAxis)) {
                return 1;
            }
            else {
                return 2;
            }
        }
        else {
            if (link.getStartOffset(sAxis) < link.getEndOffset(sAxis)) {
                return 2;
            }
            else {
                return 1;
            }
        }
    }

    
    /**
     * Ties go to the target node; assignLevels, spreadGroupedLinks and routeLink all rely on this
     * same choice.
     */
    private HNode getUpperNode(HLink link)
    {
        HNode node = null;
        if (link.getSourceNode().getPositionInLevel() <
            link.getTargetNode().getPositionInLevel()) {
            node = link.getSourceNode();
        }
        else {
            node = link.getTargetNode();
        }
        return node;
    }

}
