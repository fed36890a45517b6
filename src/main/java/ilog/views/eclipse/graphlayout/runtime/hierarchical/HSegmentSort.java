/*
 * Stable sort of segments by ascending offset, in which equal offsets keep their input order;
 * compare treats a null left as out of order and a null right as in order, so a null ranks as
 * larger than any segment.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

//-----------------------------------------------------------------------------
//Class HSegmentSort
//-----------------------------------------------------------------------------

final class HSegmentSort extends IlvArrayStableSort {

  HSegmentSort() {

  }

  @Override
  protected boolean compare(Object left, Object right) {

    if (left == null)
      return false;
    if (right == null)
      return true;

    HSegment s = (HSegment) left;
    HSegment t = (HSegment) right;
    return (s.getOffset() <= t.getOffset());
  }

}
