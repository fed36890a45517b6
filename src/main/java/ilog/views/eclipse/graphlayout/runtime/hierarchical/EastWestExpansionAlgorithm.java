/*
 * Gives each node that has segments attached on side PORT_1 or PORT_3 a port node, taken from
 * getOrCreateOutNode or getOrCreateInNode. The port is inserted next to the node in its level, and
 * those segments are reattached to the port. run first records every matching node, segment and
 * side in three parallel lists that share one index, then processes the entries in order.
 * insertPortNode splices the port into the level array, and moveSegment rewires one segment end.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import java.util.ArrayList;

/**
 * Expands the nodes that have links attached on their east or west side:
 * such a node gets an auxiliary port node on that side (the out-node on the
 * east, the in-node on the west), placed next to it in its level, and the
 * segments attached on that side are moved from the node to the port node.
 * The connection points on the side are computed later from the port node
 * (see <code>CalcConnectors.fixEastWestPorts</code>), and the link ends are
 * clipped at the box of the owner node.
 */
final class EastWestExpansionAlgorithm extends HGraphAlgorithm {

    EastWestExpansionAlgorithm(HGraph graph) {
        init(graph);
    }

    @Override
    public void run() {
        HGraph graph = getGraph();
        // collect first: creating port nodes adds nodes to the graph
        ArrayList nodes = new ArrayList();
        ArrayList segments = new ArrayList();
        ArrayList east = new ArrayList();
        HNodeIterator it = graph.nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            // Skipped: nodes for which hasLink is true, nodes that already have port nodes, and
            // nodes not yet on a level.
            if (node.hasLink() || node.hasPortNodes() || node.getLevel() == null) {
                continue;
            }
            HSegmentIterator adjacent = node.getAdjSegments();
            while (adjacent.hasNext()) {
                HSegment segment = adjacent.next();
                // Self-loops stay attached to the node.
                if (segment.getSourceNode() == segment.getTargetNode()) {
                    continue;
                }
                int side = (segment.getSourceNode() == node) ? segment.getSourceSide()
                                                            : segment.getTargetSide();
                // PORT_1 entries are recorded as east and PORT_3 entries as west; a node with
                // several such segments appears once per segment.
                if (side == HLink.PORT_1 || side == HLink.PORT_3) {
                    nodes.add(node);
                    segments.add(segment);
                    east.add(Boolean.valueOf(side == HLink.PORT_1));
                }
            }
        }
        for (int i = 0; i < nodes.size(); i++) {
            HNode node = (HNode)nodes.get(i);
            boolean isEast = ((Boolean)east.get(i)).booleanValue();
            HNode port = isEast ? node.getOrCreateOutNode() : node.getOrCreateInNode();
            // When no port node is available, the segment stays on the node.
            if (port == null) {
                continue;
            }
            insertPortNode(node, port, isEast);
            moveSegment((HSegment)segments.get(i), node, port);
        }
    }

    /**
     * Moves the end of the segment at the given node to the port node.
     */
    private void moveSegment(HSegment segment, HNode node, HNode port) {
        HGraph graph = segment.getOwnerGraph();
        if (graph == null) {
            return;
        }
        // The segment is taken out of the graph before its end node changes and added back
        // afterwards, so the graph re-registers it under the port node.
        graph.removeSegment(segment);
        if (segment.getSourceNode() == node) {
            segment.setSourceNode(port);
        } else {
            segment.setTargetNode(port);
        }
        graph.addSegment(segment);
    }

    /**
     * Puts the port node into the level of its owner, after the owner for the
     * east side and before it for the west side.
     */
    private void insertPortNode(HNode node, HNode port, boolean isEast) {
        HLevel level = node.getLevel();
        HNode[] nodes = level.getNodes();
        int count = level.getNodeCount();
        int index = -1;
        for (int i = 0; i < count; i++) {
            // If the port is already in the level, nothing is inserted, so a node listed for
            // several segments gets its port only once.
            if (nodes[i] == port) {
                return;
            }
            if (nodes[i] == node) {
                // Example: level [A, B, C] with B at 1 gives index 2 for east, [A, B, P, C], and
                // index 1 for west, [A, P, B, C].
                index = isEast ? i + 1 : i;
            }
        }
        if (index < 0) {
            return;
        }
        HNode[] result = new HNode[count + 1];
        int j = 0;
        for (int i = 0; i < count; i++) {
            if (i == index) {
                result[j++] = port;
            }
            result[j++] = nodes[i];
        }
        // An east port of the last node has index equal to count, which the loop never reaches, so
        // it is appended here.
        if (index == count) {
            result[j] = port;
        }
        level.setNodes(result);
        level.refresh();
    }
}
