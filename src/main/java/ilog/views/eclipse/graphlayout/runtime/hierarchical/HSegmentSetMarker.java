/*
 * Lets callers mark and enumerate a subset of a graph's segments by giving each one a dense index:
 * regular segments use their numID, and intergraph segments use their numID offset by the regular
 * edge count. The constructor snapshots all segments into an array and starts with every index
 * marked or with none marked. addSegment and removeSegment toggle marks, and iterator maps the
 * marked indices back to segments. After clear releases the index set, the marker can no longer be
 * used.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

// -----------------------------------------------------------------------------
// Class HSegmentSetMarker
// -----------------------------------------------------------------------------

/**
 * This class offers marking functionality to segments.
 */

final class HSegmentSetMarker {
  private IndexSet indexSet;
  private HSegment[] segments;
  private int intergraphBase;

  HSegmentSetMarker(HGraph graph, boolean markAll) {

    int total = graph.getEdgeCount() + graph.getIntergraphEdgeCount();

    intergraphBase = graph.getEdgeCount();

    indexSet = new IndexSet(total);

    graph.clearIntergraphLinks();

    if (markAll) {
      indexSet.initAll();
    } else {
      indexSet.clear();
    }

    segments = new HSegment[total];

    // The lookup in iterator returns the right segment only if each segment's numID, plus the base
    // for intergraph ones, equals its slot in this fill order.
    int cursor = 0;
    HSegmentIterator segmentIterator = graph.segmentIterator();
    while (segmentIterator.hasNext()) {
      HSegment current = segmentIterator.next();
      segments[cursor++] = current;
    }

    HSegmentIterator interIterator = graph.interSegmentIterator();
    while (interIterator.hasNext()) {
      HSegment current = interIterator.next();
      segments[cursor++] = current;
    }
  }

  void clear() {

    if (indexSet != null) {
      indexSet.release();
    }
    indexSet = null;
    segments = null;
  }

  void addSegment(HSegment segment) {

    indexSet.insert(getSegmentIndex(segment));
  }

  void removeSegment(HSegment segment) {

    indexSet.remove(getSegmentIndex(segment));
  }

  int getSegmentIndex(HSegment segment) {

    if (segment.isIntergraphEdge()) {
      return (intergraphBase + segment.getNumID());
    }
    return segment.getNumID();
  }

  HSegmentIterator iterator() {

    return new HSegmentIterator() {
      IntEnumeration enum1 = indexSet.indices();

      public boolean hasNext() {

        return enum1.hasMoreElements();
      }

      public HSegment next() {

        int index = enum1.nextElement();
        return segments[index];
      }

      public void remove() {

        LogResUtil.logAndThrowRuntimeExc(IlvHierarchicalLayout.class,
            "graphlayout.expert.message.6058E");
      }
    };
  }

}
