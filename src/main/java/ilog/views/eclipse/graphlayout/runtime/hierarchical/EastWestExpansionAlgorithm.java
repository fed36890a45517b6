package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Expands the nodes that have links attached on their east or west side:
 * such a node gets an auxiliary port node on that side (the out-node on the
 * east, the in-node on the west), placed next to it in its level, so that
 * space is reserved there for the links.
 */
final class EastWestExpansionAlgorithm extends HGraphAlgorithm {

    EastWestExpansionAlgorithm(HGraph graph) {
        init(graph);
    }

    @Override
    public void run() {
        HGraph graph = getGraph();
        // collect first: creating port nodes adds nodes to the graph
        java.util.ArrayList east = new java.util.ArrayList();
        java.util.ArrayList west = new java.util.ArrayList();
        HNodeIterator it = graph.nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            if (node.hasLink() || node.hasPortNodes()) {
                continue;
            }
            HSegmentIterator segments = node.getAdjSegments();
            while (segments.hasNext()) {
                HSegment segment = segments.next();
                int side = (segment.getSourceNode() == node) ? segment.getSourceSide()
                                                            : segment.getTargetSide();
                if (side == HLink.PORT_1 && !east.contains(node)) {
                    east.add(node);
                } else if (side == HLink.PORT_3 && !west.contains(node)) {
                    west.add(node);
                }
            }
        }
        for (int i = 0; i < east.size(); i++) {
            insertPortNode((HNode)east.get(i), true);
        }
        for (int i = 0; i < west.size(); i++) {
            insertPortNode((HNode)west.get(i), false);
        }
    }

    private void insertPortNode(HNode node, boolean east) {
        HLevel level = node.getLevel();
        if (level == null) {
            return;
        }
        HNode port = east ? node.getOrCreateOutNode() : node.getOrCreateInNode();
        if (port == null || port.getLevel() == null) {
            return;
        }
        HNode[] nodes = level.getNodes();
        int count = level.getNodeCount();
        for (int i = 0; i < count; i++) {
            if (nodes[i] == port) {
                return;
            }
        }
        int index = node.getPositionInLevel() + (east ? 1 : 0);
        HNode[] result = new HNode[count + 1];
        int j = 0;
        for (int i = 0; i < count; i++) {
            if (i == index) {
                result[j++] = port;
            }
            result[j++] = nodes[i];
        }
        if (j == count) {
            result[j] = port;
        }
        level.setNodes(result);
        level.refresh();
    }
}
