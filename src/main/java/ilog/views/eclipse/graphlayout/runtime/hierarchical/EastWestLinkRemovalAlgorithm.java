/*
 * Moves every single-segment link between two different nodes of one level to the graph's deferred
 * links, for both the upper and the lower level of the current pair.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import java.util.ArrayList;

/**
 * Removes from the levels the links whose source and target lie on the same
 * level (east-west links). They are moved to the deferred links of the graph
 * and routed later, once the nodes are placed.
 */
final class EastWestLinkRemovalAlgorithm extends HLevelAlgorithm {

    EastWestLinkRemovalAlgorithm() {
    }

    @Override
    public void run() {
        if (getUpperLevel() != null) {
            removeLinks(getUpperLevel());
        }
        if (getLowerLevel() != null) {
            removeLinks(getLowerLevel());
        }
    }

    private void removeLinks(HLevel level) {
        // Links are gathered first and moved afterwards, so the graph is not changed while the
        // out-segments are being iterated.
        ArrayList links = new ArrayList();
        HNodeIterator nodes = level.nodeIterator();
        while (nodes.hasNext()) {
            HNode node = nodes.next();
            HSegmentIterator segments = node.getOutSegments();
            while (segments.hasNext()) {
                HSegment segment = segments.next();
                HLink link = segment.getLink();
                // only links made of this single segment, between two
                // different nodes of the level
                if (link != null
                    && segment.getLevelSpan() == 0
                    && segment.getSourceNode() != segment.getTargetNode()
                    && link.getStartSegment() == segment
                    && link.getEndSegment() == segment
                    && !links.contains(link)) {
                    // The contains check keeps a link from being listed and moved twice.
                    links.add(link);
                }
            }
        }
        HGraph graph = getGraph();
        for (int i = 0; i < links.size(); i++) {
            graph.moveToDeferred((HLink)links.get(i));
        }
    }
}
