/*
 * Minimal iteration contract over segments, without removal, implemented by the buffered,
 * combining, filtering and set-marker iterators.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

//-----------------------------------------------------------------------------
//Interface HSegmentIterator
//-----------------------------------------------------------------------------

/**
 * Segment iterator interface.
 */

interface HSegmentIterator {

  public abstract boolean hasNext();

  public abstract HSegment next();

}
