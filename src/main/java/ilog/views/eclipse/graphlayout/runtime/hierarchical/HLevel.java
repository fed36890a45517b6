/*
 * Represents one layer of a hierarchical layout: an ordered array of nodes, the layer's position
 * and size per axis, first and last node markers and a relative-position graph built on demand.
 * Adding, removing or replacing nodes clears flagsValid and calls the owner graph's clearDirty.
 * refresh then recomputes the per-axis fixed flags and the cross-link flag, and stores each node's
 * array index as its position in level, which iterator init and renumbering depend on. The
 * placement methods set node coordinates along one axis and then record the level's span. The
 * segment iterators chain the per-node segment iterators across the level. For swim lanes a second
 * array with lane nodes interleaved is built and swapped in.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMember;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPGraph;

final class HLevel extends HTBaseGraphMember implements HGraphMember
{
    // The position of this level in the owner graph's list of levels.
    private int numID;

    // The nodes associated with this level.
    private HNode[] nodes;

    // The nodes interleaved with the swim lane nodes.
    private HNode[] laneNodes;

    /**
     * Number of used slots in nodes; it is -1 until ensureCapacity allocates the array, and
     * getNodeCount reports that as 0.
     */
    private int nodeCount;

    /**
     * Start coordinate and extent of the level for each axis, 0 or 1, written by the placement and
     * bounds methods.
     */
    private float[] positions;
    private float[] sizes;
    /**
     * Only stored and returned here; no method of this class reads them.
     */
    private float startOffset;
    private float endOffset;

    /**
     * Ends handed to the relative-position graph by buildRpGraph; the setters never let one node
     * be both.
     */
    private HNode firstNode;
    private HNode lastNode;

    // The relative position graph corresponding to this level.
    private HRPGraph rpGraph;

    private int rank;

    private int extent;

    // True if the side flags, the cross flag and the node positions are up to
    // date.
    private boolean flagsValid;

    // True if the graphs of the nodes have been refreshed.
    private boolean sidesValid;

    // True if any of the nodes in the level has a cross-link.
    private boolean flagged;

    // For each axis: true if any node of the level is fixed along that axis.
    private boolean[] sideFlags;

    HLevel()
    {
        reset();
    }

    /**
     * Leaves the level with no node array and zeroed geometry; sidesValid and rank are not
     * touched, so a new level starts with sidesValid false.
     */
    private void reset()
    {
        nodes = null;
        nodeCount = -1;
        positions = new float[2];
        positions[0] = 0f;
        positions[1] = 0f;
        sizes = new float[2];
        sizes[0] = 0f;
        sizes[1] = 0f;
        startOffset = 0f;
        endOffset = 0f;
        firstNode = null;
        lastNode = null;
        rpGraph = null;
        flagsValid = true;
        flagged = false;
        sideFlags = new boolean[2];
        sideFlags[0] = false;
        sideFlags[1] = false;
    }

    public int getNumID()
    {
        return numID;
    }

    public void setNumID(int numID)
    {
        this.numID = numID;
    }

    public HGraph getOwnerGraph()
    {
        return (HGraph) getOwner();
    }

    /**
     * Allocates lazily: with a null array, a capacity of 0 or less leaves it null and nodeCount at
     * -1. Growing copies only the used slots, and a capacity no larger than the current length
     * does nothing.
     */
    void ensureCapacity(int capacity)
    {
        if (nodes == null) {
            if (capacity > 0) {
                nodes = new HNode[capacity];
                nodeCount = 0;
            }
        }
        else {
            if (capacity > nodes.length) {
                HNode[] tmp = nodes;
                nodes = new HNode[capacity];
                for (int i = 0; i < nodeCount; i++) {
                    nodes[i] = tmp[i];
                }
            }
        }
    }

    /**
     * Needs room made by ensureCapacity first, since there is no growth here; writing past the
     * array length throws.
     */
    void addNode(HNode node)
    {
        nodes[nodeCount++] = node;
        invalidate();
    }

    /**
     * Removes only the first occurrence and shifts the tail left by one; removing index 1 of 4
     * copies two entries. The level is invalidated even when the node was not found.
     */
    void removeNode(HNode node)
    {
        for (int i = 0; i < nodeCount; i++) {
            if (nodes[i] == node) {
                if (nodeCount > (i + 1)) {
                    // Kind of a memmove...
                    System.arraycopy(nodes,    // src
                                     i + 1,    // start pos src
                                     nodes, // tgt array
                                     i,    // start pos tgt
                                     nodeCount - i - 1); // size
                }
                nodeCount--;
                break;
            }
        }
        invalidate();
    }

    /**
     * Every structural change passes through here, so the next refresh redoes the flags and the
     * in-level positions.
     */
    void invalidate()
    {
        flagsValid = false;
        getOwnerGraph().clearDirty();
    }

    void invalidateSides()
    {
        sidesValid = false;
        getOwnerGraph().clearDirty();
    }

    /**
     * One pass over the used slots: a side flag turns on if any node is fixed on that axis,
     * flagged turns on if any node has a cross index of 0 or more, and each node gets its array
     * index as its position in level.
     */
    void refresh()
    {
        if (!flagsValid) {
            this.flagged = false;
            this.sideFlags[0] = false;
            this.sideFlags[1] = false;
            for (int i = 0; i < nodeCount; i++) {
                if (nodes[i].isFixed(0)) {
                    sideFlags[0] = true;
                }
                if (nodes[i].isFixed(1)) {
                    sideFlags[1] = true;
                }
                if (nodes[i].getCrossIndex() >= 0) {
                    flagged = true;
                }
                nodes[i].setPositionInLevel(i);
            }
            flagsValid = true;
        }
    }

    /**
     * Always refreshes the flags. Only when forceAllSides is set and the sides are stale does it
     * refresh the levels of each node's representation graph. It then marks the sides valid, so
     * later calls skip that work until invalidateSides.
     */
    void syncLinks(boolean forceAllSides)
    {
        refresh();
        if (forceAllSides && !sidesValid) {
            HNodeIterator it = nodeIterator();
            while (it.hasNext()) {
                HNode node = it.next();
                if (node.getRepresentationGraph() != null) {
                    node.getRepresentationGraph().refreshLevels();
                }
            }
            sidesValid = true;
        }
    }

    /**
     * Returns the backing array itself, which may be longer than getNodeCount; slots past the
     * count are unused.
     */
    HNode[] getNodes()
    {
        return nodes;
    }

    /**
     * Counts every entry of the given array as a node.
     */
    void setNodes(HNode[] nodes)
    {
        this.nodes = nodes;
        this.nodeCount = nodes.length;
        invalidate();
    }

    /**
     * Shrinks the array to exactly nodeCount entries, so nodes.length equals the node count
     * afterwards, as insertLanes relies on.
     */
    void trimNodes()
    {
        if (nodes.length == nodeCount) {
            return;
        }
        HNode[] tmp = new HNode[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            tmp[i] = nodes[i];
        }
        nodes = tmp;
    }

    /**
     * Walks indices 0 to nodeCount - 1 of the live array. init jumps to a node's stored position
     * in level, which matches the array only after refresh. A level without an array yields an
     * empty iterator.
     */
    HNodeIterator nodeIterator()
    {
        if (nodes != null) {
            return new HNodeIterator()
            {
                int index = 0;

                public void init(HNode startNode)
                {
                    if (startNode != null) {
                        index = startNode.getPositionInLevel();
                    }
                }

                public boolean hasNext()
                {
                    return index < nodeCount;
                }

                public HNode next()
                {
                    return nodes[index++];
                }
            };
        }
        else {
            return new HNodeIterator()
            {
                public void init(HNode startNode)
                {
                }

                public boolean hasNext()
                {
                    return false;
                }

                public HNode next()
                {
                    return null;
                }
            };
        }
    }

    /**
     * Walks from nodeCount - 1 down to 0; init starts at the given node's position and then moves
     * toward the front.
     */
    HNodeIterator reverseNodeIterator()
    {
        if (nodes != null) {
            return new HNodeIterator()
            {
                int index = nodeCount - 1;

                public void init(HNode startNode)
                {
                    if (startNode != null) {
                        index = startNode.getPositionInLevel();
                    }
                }

                public boolean hasNext()
                {
                    return index >= 0;
                }

                public HNode next()
                {
                    return nodes[index--];
                }
            };
        }
        else {
            return new HNodeIterator()
            {
                public void init(HNode startNode)
                {
                }

                public boolean hasNext()
                {
                    return false;
                }

                public HNode next()
                {
                    return null;
                }
            };
        }
    }

    /**
     * Turns the -1 of a level that has no array into 0.
     */
    int getNodeCount()
    {
        return nodeCount > 0 ? nodeCount : 0;
    }

    HNode getNode(int index)
    {
        return nodes[index];
    }

    /**
     * Walks the nodes in order and, before a node, inserts the lane node of each lane passed while
     * advancing to that node's lane; lane nodes of the lanes left after the last node are
     * appended, except for the final lane. Nodes must therefore be grouped in lane order. Example:
     * lanes A, B, C, D and nodes in A, A, C give A-node, A-node, lane A, lane B, C-node, lane C,
     * which is 3 + 4 - 1 = 6 entries.
     */
    void insertLanes(HSwimLane[] lanes)
    {
        trimNodes();
        laneNodes = new HNode[nodes.length + lanes.length - 1];
        int nlane = 0;
        int j = 0;
        HSwimLane lane = lanes[j];
        for (int i = 0; i < nodes.length; i++) {
            while (nodes[i].getSwimLane() != lane) {
                laneNodes[nlane++] = lane.getNode(getNumID());
                lane = lanes[++j];
            }
            laneNodes[nlane++] = nodes[i];
        }
        while (j < lanes.length - 1) {
            laneNodes[nlane++] = lane.getNode(getNumID());
            lane = lanes[++j];
        }
    }

    /**
     * Puts the array built by insertLanes in place, keeps the previous one in laneNodes, and
     * refreshes at once so positions in level follow the new order.
     */
    void swapNodeArrays()
    {
        HNode[] tmp = laneNodes;
        laneNodes = nodes;
        nodes = tmp;
        nodeCount = nodes.length;
        flagsValid = false;
        refresh();
    }

    /**
     * Chains each node's outgoing segment iterator in array order, skipping nodes without outgoing
     * segments. findNext runs in the field initializer, so hasNext is right before the first next,
     * and next must only be called while hasNext is true.
     */
    HSegmentIterator leftSegmentIterator()
    {
        if (nodes != null) {
            return new HSegmentIterator()
            {
                int index = 0;

                HSegmentIterator current = findNext();

                private HSegmentIterator findNext()
                {
                    while (index < nodeCount) {
                        // index is post-incremented, so index - 1 is the node just tested.
                        if (nodes[index++].getOutSegmentCount() > 0) {
                            return nodes[index - 1].getOutSegments();
                        }
                    }
                    return null;
                }

                public boolean hasNext()
                {
                    return current != null;
                }

                public HSegment next()
                {
                    HSegment result = current.next();
                    if (!current.hasNext()) {
                        current = findNext();
                    }
                    return result;
                }
            };
        }
        else {
            return new HSegmentIterator()
            {
                public boolean hasNext()
                {
                    return false;
                }

                public HSegment next()
                {
                    return null;
                }
            };
        }
    }

    /**
     * Same chaining over the combined outgoing segments, passing includeFixed through; a node is
     * skipped when its iterator is empty rather than by a count.
     */
    HSegmentIterator upSegmentIterator(final boolean includeFixed)
    {
        if (nodes != null) {
            return new HSegmentIterator()
            {
                int index = 0;

                HSegmentIterator current = findNext();

                private HSegmentIterator findNext()
                {
                    while (index < nodeCount) {
                        HSegmentIterator segIt = nodes[index++]
                                                 .getOutSegmentsCombined(true,
                                                                         true,
                                                                         true,
                                                                         includeFixed);
                        if (segIt.hasNext()) {
                            return segIt;
                        }
                    }
                    return null;
                }

                public boolean hasNext()
                {
                    return current != null;
                }

                public HSegment next()
                {
                    HSegment result = current.next();
                    if (!current.hasNext()) {
                        current = findNext();
                    }
                    return result;
                }
            };
        }
        else {
            return new HSegmentIterator()
            {
                public boolean hasNext()
                {
                    return false;
                }

                public HSegment next()
                {
                    return null;
                }
            };
        }
    }

    /**
     * Same chaining as leftSegmentIterator, over incoming segments.
     */
    HSegmentIterator rightSegmentIterator()
    {
        if (nodes != null) {
            return new HSegmentIterator()
            {
                int index = 0;

                HSegmentIterator current = findNext();

                private HSegmentIterator findNext()
                {
                    while (index < nodeCount) {
                        if (nodes[index++].getInSegmentCount() > 0) {
                            return nodes[index - 1].getInSegments();
                        }
                    }
                    return null;
                }

                public boolean hasNext()
                {
                    return current != null;
                }

                public HSegment next()
                {
                    HSegment result = current.next();
                    if (!current.hasNext()) {
                        current = findNext();
                    }
                    return result;
                }
            };
        }
        else {
            return new HSegmentIterator()
            {
                public boolean hasNext()
                {
                    return false;
                }

                public HSegment next()
                {
                    return null;
                }
            };
        }
    }

    /**
     * Same chaining as upSegmentIterator, over combined incoming segments.
     */
    HSegmentIterator downSegmentIterator(final boolean includeFixed)
    {
        if (nodes != null) {
            return new HSegmentIterator()
            {
                int index = 0;

                HSegmentIterator current = findNext();

                private HSegmentIterator findNext()
                {
                    while (index < nodeCount) {
                        HSegmentIterator segIt = nodes[index++]
                                                 .getInSegmentsCombined(true,
                                                                        true,
                                                                        true,
                                                                        includeFixed);
                        if (segIt.hasNext()) {
                            return segIt;
                        }
                    }
                    return null;
                }

                public boolean hasNext()
                {
                    return current != null;
                }

                public HSegment next()
                {
                    HSegment result = current.next();
                    if (!current.hasNext()) {
                        current = findNext();
                    }
                    return result;
                }
            };
        }
        else {
            return new HSegmentIterator()
            {
                public boolean hasNext()
                {
                    return false;
                }

                public HSegment next()
                {
                    return null;
                }
            };
        }
    }

    void setPosition(int caxis, float value)
    {
        positions[caxis] = value;
    }

    float getPosition(int caxis)
    {
        return positions[caxis];
    }

    void setSize(int caxis, float value)
    {
        sizes[caxis] = value;
    }

    float getSize(int caxis)
    {
        return sizes[caxis];
    }

    /**
     * Starts from 0, so an empty level or one with only non-positive sizes returns 0.
     */
    float getMaxNodeSize(int caxis)
    {
        float maxSize = 0f;
        HNodeIterator it = nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            float size = node.getSize(caxis);
            if (size > maxSize) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    /**
     * Places each node not fixed on caxis within from to to. Link nodes go to the end when they
     * have two outgoing only, to the start when they have two incoming only, and are centered
     * otherwise. Other nodes follow adjustment: -1 start, 0 center, 1 end; any other value leaves
     * them. The span starts as from to to and widens to cover every node. Example: from 0, to 10,
     * a centered node of size 4 lands at 3.
     */
    void placeNodes(int caxis, float from, float to, int adjustment)
    {
        HNodeIterator it = nodeIterator();
        float lmin = from;
        float lmax = to;
        while (it.hasNext()) {
            HNode node = it.next();
            if (!node.isFixed(caxis)) {
                if (node.hasLink()) {
                    if (node.hasTwoOutOnly()) {
                        node.setCoordinate(caxis, to - node.getSize(caxis));
                    }
                    else if (node.hasTwoInOnly()) {
                        node.setCoordinate(caxis, from);
                    }
                    else {
                        node.setCoordinate(caxis,
                                           0.5f
                                           * (from + to - node
                                               .getSize(caxis)));
                    }
                }
                else {
                    switch (adjustment) {
                    case -1:
                        node.setCoordinate(caxis, from);
                        break;
                    case 0:
                        node.setCoordinate(caxis,
                                           0.5f
                                           * (from + to - node
                                               .getSize(caxis)));
                        break;
                    case 1:
                        node.setCoordinate(caxis, to - node.getSize(caxis));
                        break;
                    }
                }
            }
            // Adjust level size; fixed nodes count as well.
            float lowest = node.getCoordinate(caxis);
            if (lowest < lmin) {
                lmin = lowest;
            }
            float highest = node.getCoordinate(caxis) + node.getSize(caxis);
            if (highest > lmax) {
                lmax = highest;
            }
        }
        setPosition(caxis, lmin);
        setSize(caxis, lmax - lmin);
    }

    /**
     * Unlike placeNodes this ignores fixed flags: link nodes are always centered with
     * setCoordinate, while other nodes go to the chosen spot with moveCoordinate. The span is
     * widened in the same way.
     */
    void placeNodesOffset(int caxis, float from, float to, int adjustment)
    {
        HNodeIterator it = nodeIterator();
        float lmin = from;
        float lmax = to;
        while (it.hasNext()) {
            HNode node = it.next();
            if (node.hasLink()) {
                node
                    .setCoordinate(caxis,
                                   0.5f
                                   * (from + to - node.getSize(caxis)));
            }
            else {
                switch (adjustment) {
                case -1:
                    node.moveCoordinate(caxis, from);
                    break;
                case 0:
                    node.moveCoordinate(caxis,
                                        0.5f
                                        * (from + to - node
                                            .getSize(caxis)));
                    break;
                case 1:
                    node.moveCoordinate(caxis, to - node.getSize(caxis));
                    break;
                }
            }
            // Adjust level size.
            float lowest = node.getCoordinate(caxis);
            if (lowest < lmin) {
                lmin = lowest;
            }
            float highest = node.getCoordinate(caxis) + node.getSize(caxis);
            if (highest > lmax) {
                lmax = highest;
            }
        }
        setPosition(caxis, lmin);
        setSize(caxis, lmax - lmin);
    }

    /**
     * With doFixed only nodes fixed on secaxis count; if none are, the position stays
     * Float.MAX_VALUE and the size becomes -Float.MAX_VALUE - Float.MAX_VALUE, which is negative
     * infinity in float.
     */
    void computeBounds(int secaxis, boolean doFixed)
    {
        if (getNodeCount() == 0) {
            setPosition(secaxis, 0f);
            setSize(secaxis, 0f);
        }
        else {
            HNodeIterator it = nodeIterator();
            float lmin = Float.MAX_VALUE;
            float lmax = -Float.MAX_VALUE;
            while (it.hasNext()) {
                HNode node = it.next();
                if (doFixed && !node.isFixed(secaxis)) {
                    continue;
                }
                float lowest = node.getCoordinate(secaxis);
                if (lowest < lmin) {
                    lmin = lowest;
                }
                float highest = node.getCoordinate(secaxis)
                                + node.getSize(secaxis);
                if (highest > lmax) {
                    lmax = highest;
                }
            }
            setPosition(secaxis, lmin);
            setSize(secaxis, lmax - lmin);
        }
    }

    /**
     * Averages the margin-axis centers of nodes that have no link and are not dirty.
     * Float.MAX_VALUE means no such node exists, and alignNodes tests for exactly that value.
     */
    float averageNodePosition()
    {
        double sum = 0.0d;
        int cnt = 0;
        HNodeIterator it = nodeIterator();
        int margin = getOwnerGraph().getMarginAxis();
        while (it.hasNext()) {
            HNode node = it.next();
            if (!node.hasLink() && !node.isDirty()) {
                sum += node.getCenter(margin);
                cnt++;
            }
        }
        if (cnt > 0) {
            return (float) (sum / cnt);
        }
        else {
            return Float.MAX_VALUE;
        }
    }

    /**
     * Without free nodes every link node is marked dirty. Otherwise each link node has its weight
     * reset. It is marked dirty if either end of its link is dirty or the link does not cross the
     * average. Otherwise it is put on the average along the margin axis and at the link's value
     * interpolated there on the other axis.
     */
    void alignNodes()
    {
        float tot = averageNodePosition();
        HNodeIterator it = nodeIterator();
        if (tot == Float.MAX_VALUE) { // No free nodes
            while (it.hasNext()) {
                HNode node = it.next();
                if (node.hasLink()) {
                    node.markDirty();
                }
            }
        }
        else {
            HGraph graph = getOwnerGraph();
            int secaxis = graph.getOppositeMarginMode();
            int margin = graph.getMarginAxis();
            while (it.hasNext()) {
                HNode node = it.next();
                if (node.hasLink()) {
                    node.resetWeight();
                    HLink tmp = node.getLink();
                    HNode source = tmp.getSourceNode();
                    if (source.isDirty() || tmp.getTargetNode().isDirty()) {
                        node.markDirty();
                    }
                    else {
                        boolean cross = tmp.crossesCoordinate(tot);
                        if (!cross) {
                            node.markDirty();
                        }
                        else {
                            node.setCoordinate(secaxis,
                                               tmp.interpolateAt(tot));
                            node.setCoordinate(margin, tot);
                        }
                    }
                }
            }
        }
    }

    float getStartOffset()
    {
        return startOffset;
    }

    void setStartOffset(float value)
    {
        startOffset = value;
    }

    float getEndOffset()
    {
        return endOffset;
    }

    void setEndOffset(float value)
    {
        endOffset = value;
    }

    /**
     * Moves the nodes of the level along the level so that each node keeps at
     * least the minimal separation from the node before it. Fixed nodes are
     * not moved.
     */
    void straighten()
    {
        HGraph graph = getOwnerGraph();
        int axis = graph.getOppositeMarginMode();
        HNode previous = null;
        HNodeIterator it = nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            if (previous != null && !node.isFixed(axis)) {
                // Example: a previous node at 5 with size 10 and a separation of 2 gives a minimum
                // of 17. previous is updated even for fixed nodes, so a fixed node still pushes
                // the nodes after it.
                float min = previous.getCoordinate(axis)
                            + previous.getSize(axis)
                            + graph.computeSeparation(axis, previous, node);
                if (node.getCoordinate(axis) < min) {
                    node.setCoordinate(axis, min);
                }
            }
            previous = node;
        }
    }

    /**
     * Only current after refresh.
     */
    boolean getFlagged()
    {
        return flagged;
    }

    /**
     * Assigns consecutive positions from startIndex. With ignorePorts, a node that has port nodes
     * takes the current index without using it up, so the next node shares it: starting at 0 with
     * port nodes on the second node gives 0, 1, 1.
     */
    void renumberNodes(int startIndex, boolean ignorePorts)
    {
        HNodeIterator it = nodeIterator();
        int index = startIndex;
        while (it.hasNext()) {
            HNode node = it.next();
            node.setPositionInLevel(index);
            if (ignorePorts && node.hasPortNodes()) {
                continue;
            }
            index++;
        }
    }

    /**
     * index is an axis, 0 or 1; the flag is only current after refresh.
     */
    boolean getSideFlag(int index)
    {
        return sideFlags[index];
    }

    HRPGraph getRpGraph()
    {
        return rpGraph;
    }

    /**
     * Built once and cached until resetLinks. It calls the owner graph's clearNodes, registers
     * every node in a new relative-position graph, and then passes the relative-position nodes of
     * the first and last markers, or null, to its init.
     */
    HRPGraph buildRpGraph()
    {
        if (rpGraph == null) {
            HGraph ownerGraph = getOwnerGraph();
            ownerGraph.clearNodes();
            rpGraph = new HRPGraph();
            HNodeIterator it = nodeIterator();
            while (it.hasNext()) {
                HNode node = it.next();
                ownerGraph.addRelPosNode(node, rpGraph);
            }

            HNode first = getFirstNode();
            HNode last = getLastNode();
            rpGraph.init(first == null ? null
                                       : ownerGraph.getRelPosNode(first),
                         last == null ? null
                                      : ownerGraph.getRelPosNode(last));
        }
        return rpGraph;
    }

    int getExtent()
    {
        return extent;
    }

    void setExtent(int extent)
    {
        this.extent = extent;
    }

    HNode getFirstNode()
    {
        return firstNode;
    }

    /**
     * Null is always accepted and clears the marker; a node equal to lastNode is ignored without
     * notice.
     */
    void setFirstNode(HNode first)
    {
        // The first node must not be the last node.
        if (first != lastNode || first == null) {
            firstNode = first;
        }
    }

    HNode getLastNode()
    {
        return lastNode;
    }

    void setLastNode(HNode last)
    {
        // The last node must not be the first node.
        if (last != firstNode || last == null) {
            this.lastNode = last;
        }
    }

    /**
     * Dropping the cached graph makes the next buildRpGraph rebuild it from the current nodes and
     * markers.
     */
    void resetLinks()
    {
        firstNode = null;
        lastNode = null;
        rpGraph = null;
    }

    void setRank(int rank)
    {
        this.rank = rank;
    }

    int getRank()
    {
        return rank;
    }

    boolean isBoundaryLevel()
    {
        // True if the level of a nested graph holds only link nodes whose
        // links belong to another graph.

        HGraph ownerGraph = getOwnerGraph();
        HGraph parentGraph = ownerGraph.getOwnerGraph();

        // A top-level graph has no parent, so its levels are never boundary levels.
        if (parentGraph == null) {
            return false;
        }

        HNodeIterator it = nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            if (!node.hasLink()) {
                return false;
            }
            else {
                HLink link = node.getLink();
                if (link == null) {
                    return false;
                }
                else {
                    HGraph linkOwnerGraph = link.getOwnerGraph();
                    if (linkOwnerGraph == ownerGraph) {
                        return false;
                    }
                }
            }
        }
        // Reached also by an empty level of a nested graph, which therefore counts as a boundary
        // level.
        return true;
    }

    /**
     * On the first level of a nested graph, moves the link nodes whose link
     * belongs to another graph to the target coordinate of their first
     * outgoing segment.
     */
    void adjustLeftBoundary()
    {
        if (getPrevGraphMember() != null) {
            return;
        }

        HGraph nodelessGraph = getOwnerGraph();
        if (nodelessGraph.getOwnerGraph() == null) {
            return;
        }

        int otherAxis = nodelessGraph.getOppositeMarginMode();
        HNodeIterator it = nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            if (node.hasLink()) {
                HLink link = node.getLink();
                if (link.getOwnerGraph() != nodelessGraph) {
                    // The link belongs to another graph.
                    HSegmentIterator segIt = node.getOutSegmentsCombined(true,
                                                                         true,
                                                                         false,
                                                                         false);
                    // Uses only the first segment and expects one to exist.
                    HSegment outseg = segIt.next();
                    node.moveCoordinate(otherAxis,
                                        outseg.getTargetCoordinate(otherAxis));
                }
            }
        }
    }

    /**
     * On the last level of a nested graph, moves the link nodes whose link
     * belongs to another graph to the source coordinate of their first
     * incoming segment.
     */
    void adjustRightBoundary()
    {
        // Mirrors adjustLeftBoundary: only the last level of a nested graph is changed.
        if (getNextGraphMember() != null) {
            return;
        }

        HGraph nodelessGraph = getOwnerGraph();
        if (nodelessGraph.getOwnerGraph() == null) {
            return;
        }

        int otherAxis = nodelessGraph.getOppositeMarginMode();
        HNodeIterator it = nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            if (node.hasLink()) {
                HLink link = node.getLink();
                if (link.getOwnerGraph() != nodelessGraph) {
                    // The link belongs to another graph.
                    HSegmentIterator segIt = node.getInSegmentsCombined(true,
                                                                        true,
                                                                        false,
                                                                        false);
                    HSegment inseg = segIt.next();
                    node.moveCoordinate(otherAxis,
                                        inseg
                                            .getSourceCoordinate(otherAxis));
                }
            }
        }
    }
}
