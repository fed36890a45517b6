/*
 * Orders each node's outgoing and then incoming segment list by the center of the node at the
 * other end. The segment offset field is borrowed as the sort key. Each offset is saved in an
 * identity map, overwritten with the opposite node's center, the list is sorted with the shared
 * HSegmentSort, and the saved offsets are written back. As a result, only the list order changes.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sorts the incoming and outgoing segments of every node by the coordinate
 * (across the flow) of the node at their other end. This runs once the nodes
 * have their coordinates.
 */
final class SortAdjByCoordAlgorithm extends HGraphAlgorithm {

    private HSegmentSort sorter = new HSegmentSort();

    SortAdjByCoordAlgorithm(HGraph graph) {
        init(graph);
    }

    @Override
    public void run() {
        HGraph graph = getGraph();
        // Selects the coordinate of the node centers that serves as the sort key for every
        // segment.
        int axis = graph.getOppositeMarginMode();
        // The map is keyed on object identity, so every segment keeps its own saved offset. One
        // map is reused and cleared before each list.
        IdentityHashMap saved = new IdentityHashMap();
        HNodeIterator it = graph.nodeIterator();
        while (it.hasNext()) {
            HNode node = it.next();
            saved.clear();
            HSegmentIterator segments = node.getOutSegmentsCombined(true, true, false, false);
            while (segments.hasNext()) {
                HSegment segment = segments.next();
                saved.put(segment, Float.valueOf(segment.getOffset()));
                segment.setOffset(segment.getTargetNode().getCenter(axis));
            }
            node.sortOutSegments(sorter);
            // Restoring right after each sort matters because the incoming pass reads and
            // overwrites offsets again.
            restore(saved);

            saved.clear();
            segments = node.getInSegmentsCombined(true, true, false, false);
            while (segments.hasNext()) {
                HSegment segment = segments.next();
                saved.put(segment, Float.valueOf(segment.getOffset()));
                segment.setOffset(segment.getSourceNode().getCenter(axis));
            }
            node.sortInSegments(sorter);
            restore(saved);
        }
    }

    private static void restore(IdentityHashMap saved) {
        Iterator it = saved.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            ((HSegment)entry.getKey()).setOffset(((Float)entry.getValue()).floatValue());
        }
    }
}
