/*
 * Yields all segments of the first iterator, then all of the second; either one may be null. Each
 * is set to null once exhausted, so it is never queried again, and next past the end goes to the
 * no-such-element report of LogResUtil.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

/**
 * Combining iterator.
 */

class HSegmentCombineIterator implements HSegmentIterator {
  HSegmentIterator at;
  HSegmentIterator state;

  public HSegmentCombineIterator(HSegmentIterator hi1, HSegmentIterator hi2) {

    at = hi1;
    state = hi2;
  }

  public boolean hasNext() {

    if ((at != null) && at.hasNext()) {
      return true;
    }

    at = null;

    if ((state != null) && state.hasNext()) {
      return true;
    }

    state = null;

    return false;
  }

  public HSegment next() {

    if ((at != null) && at.hasNext()) {
      return at.next();
    }

    at = null;

    if ((state != null) && state.hasNext()) {
      return state.next();
    }

    state = null;

    LogResUtil.logAndThrowNoSuchElementExc(IlvHierarchicalLayout.class,
        "graphlayout.expert.message.6453E");
    return null;
  }

}
