/*
 * Uses the same save, overwrite, sort and restore scheme on segment offsets as a coordinate sort.
 * Here the temporary key comes from the segment's stored source or target sort key, passed through
 * sortKey. Outgoing segments are keyed by their target end, and incoming segments by their source
 * end. The offsets are restored after each sort, so a node's two lists only change order.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Sorts the incoming and outgoing segments of every node by the position of
 * the node at their other end, so that the connection points can be
 * assigned without crossings.
 */
final class SortAdjacenciesAlgorithm extends HGraphAlgorithm {

    private HSegmentSort sorter = new HSegmentSort();

    SortAdjacenciesAlgorithm(HGraph graph) {
        init(graph);
    }

    @Override
    public void run() {
        HNodeIterator it = getGraph().nodeIterator();
        while (it.hasNext()) {
            sortNode(it.next());
        }
    }

    private void sortNode(HNode node) {
        // The offsets of the segments serve as sort keys; they are kept and
        // put back after the sort.
        HSegmentIterator segments = node.getOutSegmentsCombined(true, true, false, false);
        // The map is created once per node and cleared between the outgoing and the incoming pass.
        // Identity keys give each segment object its own saved offset.
        java.util.IdentityHashMap saved = new java.util.IdentityHashMap();
        while (segments.hasNext()) {
            HSegment segment = segments.next();
            saved.put(segment, Float.valueOf(segment.getOffset()));
            // The key is narrowed to float to fit the offset field. Two double keys that differ
            // only beyond float precision therefore become equal keys.
            segment.setOffset(sortKey(segment.getTargetNode(), segment.getTargetSortKey()));
        }
        node.sortOutSegments(sorter);
        // Puts the original offsets back before the incoming pass overwrites them with source-side
        // keys.
        restore(saved);

        saved.clear();
        segments = node.getInSegmentsCombined(true, true, false, false);
        while (segments.hasNext()) {
            HSegment segment = segments.next();
            saved.put(segment, Float.valueOf(segment.getOffset()));
            segment.setOffset(sortKey(segment.getSourceNode(), segment.getSourceSortKey()));
        }
        node.sortInSegments(sorter);
        restore(saved);
    }

    /**
     * Returns the sort key of a segment end.
     */
    float sortKey(HNode opposite, double positionKey) {
        // The opposite node is not used in this method; the result is just the position key cast
        // to float.
        return (float) positionKey;
    }

    private static void restore(java.util.IdentityHashMap saved) {
        java.util.Iterator it = saved.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
            ((HSegment)entry.getKey()).setOffset(((Float)entry.getValue()).floatValue());
        }
    }
}
