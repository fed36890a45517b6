/*
 * Caches, per node, the largest port slot index used on each side. One group comes from the node's
 * out-segments (left, right and the rest) and another from its in-segments (top, bottom and the
 * rest). A value of -1 marks a group as stale; any getter of a stale group recounts all three
 * members from the segments of the node passed in, and the reset methods mark a group stale again.
 * HSegment reads these counts to place ports. The cache also stores four extents, a lead and a
 * trail node, and a completion flag that only markComplete sets.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

// -----------------------------------------------------------------------------
// Class HPortCache
// -----------------------------------------------------------------------------

final class HPortCache {

  // Caches of the four extents
  private int[] extents = new int[4];

  /**
   * -1 means not yet computed; 0 or more is the largest slot index found on that side, and it is
   * also 0 when no segment uses the side.
   */
  private int horizontalSlots;
  private int leftSlots;
  private int rightSlots;
  private int verticalSlots;
  private int topSlots;
  private int bottomSlots;

  private HNode leadNode;
  private HNode trailNode;

  // Set by markComplete()
  private boolean complete;

  HPortCache() {
    // Initialization
    extents[0] = 0;
    extents[1] = 0;
    extents[2] = 0;
    extents[3] = 0;
    horizontalSlots = -1;
    leftSlots = -1;
    rightSlots = -1;
    verticalSlots = -1;
    topSlots = -1;
    bottomSlots = -1;
    leadNode = null;
    trailNode = null;
    complete = false;
  }

  /**
   * Marks the out-side group stale so the next getter recounts it; call it after slot indices on
   * the node's out-segments change, since a getter never recounts a group that is already
   * computed.
   */
  void resetHorizontalSlots() {
    horizontalSlots = -1;
    leftSlots = -1;
    rightSlots = -1;
  }

  void resetVerticalSlots() {
    verticalSlots = -1;
    topSlots = -1;
    bottomSlots = -1;
  }

  /**
   * Overwrites all three counts, starting from 0. Example: out-segments with (side 1, index 2),
   * (side 3, index 0) and (any other side, index 4) give leftSlots 2, rightSlots 0 and
   * horizontalSlots 4. The index -1, reported for linked nodes, never raises a count.
   */
  void computeHorizontalSlots(HNode node) {
    horizontalSlots = 0;
    leftSlots = 0;
    rightSlots = 0;

    HSegmentIterator iterator = node.getOutSegments();
    while (iterator.hasNext()) {
      HSegment segment = iterator.next();
      int targetSide = segment.getSourceSide();
      int targetSlotIndex = segment.getSourceSlotIndex();
      if (targetSide == 1) {
        if (targetSlotIndex > leftSlots) {
          leftSlots = targetSlotIndex;
        }
      } else if (targetSide == 3) {
        if (targetSlotIndex > rightSlots) {
          rightSlots = targetSlotIndex;
        }
      } else {
        if (targetSlotIndex > horizontalSlots) {
          horizontalSlots = targetSlotIndex;
        }
      }
    }
  }

  /**
   * Same count over the in-segments, using the target side and index: side 1 feeds topSlots, side
   * 3 feeds bottomSlots, and all other sides feed verticalSlots.
   */
  void computeVerticalSlots(HNode node) {
    verticalSlots = 0;
    topSlots = 0;
    bottomSlots = 0;

    HSegmentIterator iterator = node.getInSegments();
    while (iterator.hasNext()) {
      HSegment segment = iterator.next();
      int proxSide = segment.getTargetSide();
      int proxSlotIndex = segment.getTargetSlotIndex();
      if (proxSide == 1) {
        if (proxSlotIndex > topSlots) {
          topSlots = proxSlotIndex;
        }
      } else if (proxSide == 3) {
        if (proxSlotIndex > bottomSlots) {
          bottomSlots = proxSlotIndex;
        }
      } else {
        if (proxSlotIndex > verticalSlots) {
          verticalSlots = proxSlotIndex;
        }
      }
    }
  }

  /**
   * The node argument is only used when recomputing; a computed cache returns the stored value
   * whatever node is passed.
   */
  int getHorizontalSlots(HNode node) {
    if (horizontalSlots < 0) {
      computeHorizontalSlots(node);
    }
    return horizontalSlots;
  }

  int getLeftSlots(HNode node) {
    if (leftSlots < 0) {
      computeHorizontalSlots(node);
    }
    return leftSlots;
  }

  int getRightSlots(HNode node) {
    if (rightSlots < 0) {
      computeHorizontalSlots(node);
    }
    return rightSlots;
  }

  int getVerticalSlots(HNode node) {
    if (verticalSlots < 0) {
      computeVerticalSlots(node);
    }
    return verticalSlots;
  }

  int getTopSlots(HNode node) {
    if (topSlots < 0) {
      computeVerticalSlots(node);
    }
    return topSlots;
  }

  int getBottomSlots(HNode node) {
    if (bottomSlots < 0) {
      computeVerticalSlots(node);
    }
    return bottomSlots;
  }

  /**
   * Copies the first four entries; null leaves the extents unchanged.
   */
  void setExtents(int[] extents) {
    if (extents == null) {
      return;
    }
    this.extents[0] = extents[0];
    this.extents[1] = extents[1];
    this.extents[2] = extents[2];
    this.extents[3] = extents[3];
  }

  /**
   * direction indexes the four-entry array, so it must be 0 to 3.
   */
  void setExtent(int direction, int extent) {
    extents[direction] = extent;
  }

  int getExtent(int direction) {
    return extents[direction];
  }

  HNode getLeadNode() {
    return leadNode;
  }

  HNode getTrailNode() {
    return trailNode;
  }

  void setLeadNode(HNode node) {
    leadNode = node;
  }

  void setTrailNode(HNode node) {
    trailNode = node;
  }

  boolean isComplete() {
    return complete;
  }

  void markComplete() {
    complete = true;
  }

}
