package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Filtering iterator.
 */

class HSegmentFilterIterator implements HSegmentIterator {
  HSegmentIterator iterator;
  HSegment ref;

  /**
   * Takes in parameter an existing iterator.
   */
  public HSegmentFilterIterator(HSegmentIterator hsi) {

    // The constructor looks ahead to the first accepted segment. Because it runs before subclass
    // fields are initialized, an overriding accept must not depend on those fields.
    iterator = hsi;

    advance();
  }

  /**
   * To be implemented in an extended class.
   * 
   * @return <code>true</code> to accept the next object, <code>false</code>
   *         otherwise. Default behavior is to accept everything.
   */
  protected boolean accept(HSegment ho) {

    return true;
  }

  private void advance() {

    while (iterator.hasNext()) {
      ref = iterator.next();
      if (accept(ref)) {
        return;
      }
    }

    // A null ref marks the end, so a null element from the source iterator ends iteration early.
    ref = null;
  }

  public boolean hasNext() {

    return (ref != null);
  }

  /**
   * Past the end this returns null rather than throwing.
   */
  public HSegment next() {

    HSegment result;

    result = ref;
    advance();

    return result;
  }

}
