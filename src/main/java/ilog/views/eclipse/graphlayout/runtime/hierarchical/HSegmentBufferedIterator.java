/*
 * Copies every segment from the given iterator into a list at construction, consuming that
 * iterator, and then replays this snapshot; the count is fixed there, so later changes to the
 * source do not affect traversal.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import java.util.ArrayList;

/**
 * Buffered iterator.
 */

class HSegmentBufferedIterator implements HSegmentIterator {
  ArrayList composition = new ArrayList();
  int cursor;
  int count;

  public HSegmentBufferedIterator(HSegmentIterator iterator) {

    while (iterator.hasNext()) {
      composition.add(iterator.next());
    }

    cursor = 0;

    count = composition.size();
  }

  public boolean hasNext() {

    return (cursor < count);
  }

  public HSegment next() {

    return (HSegment) composition.get(cursor++);
  }

}
