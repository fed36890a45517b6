package ilog.views.eclipse.graphlayout.runtime.link.longlink;

/**
 * An horizontal or vertical straight line of the grid. A grid line is composed by a list of neighbor segments.
 */
final class LLGridLine {
  /**
   * Segments have two shapes. While 'balanced' is false they form a chain ordered by start, linked
   * through next, with prev left null. While it is true, firstSegment is the root of a binary
   * search tree, with prev as the lower child and next as the higher child.
   */
  private boolean horizontal;
  private int coordinate;
  private LLGridSegment firstSegment;
  private LLGridLine nextLine;
  private boolean balanced;

  LLGridLine(int position, int coordinate, boolean horizontal) {
    this.coordinate = coordinate;
    this.horizontal = horizontal;
    this.balanced = false;
    // A new line is one segment from 0 to 'position'. Segments are the stretches still available;
    // removeRange cuts occupied ranges out of them.
    this.firstSegment = new LLGridSegment(this, 0, position, null);
    this.nextLine = null;
  }

  // Clear the grid line data structures.
  void clear() {
    // Flattening first lets the loop reach every segment through next links alone. On a tree, next
    // links would only follow the right spine.
    flattenSegments();
    for (LLGridSegment segment = firstSegment; segment != null;) {
      LLGridSegment nextSegment = segment.getNext();
      segment.detach();
      segment = nextSegment;
    }
    firstSegment = null;
    nextLine = null;
  }

  boolean isHorizontal() {
    return horizontal;
  }

  int getCoordinate() {
    return coordinate;
  }

  // Indicates if there is a neighbor grid line.
  boolean hasNextLine() {
    return (nextLine != null);
  }

  LLGridLine getNextLine() {
    return nextLine;
  }

  void setNextLine(LLGridLine nextLine) {
    this.nextLine = nextLine;
  }

  // Reset in order to reuse the grid line data structures.
  void reset() {
    if (firstSegment != null) {
      firstSegment.resetTree();
    }
    nextLine = null;
  }

  // Compact the grid line data structures.
  void compact(boolean reset) {
    // Flattened first because compaction walks next links only.
    flattenSegments();
    LLGridSegment segment = firstSegment;
    // Remove all first removed segments
    while (segment != null && segment.isRemoved()) {
      LLGridSegment nextSegment = segment.getNext();
      segment.detach();
      segment = nextSegment;
    }
    firstSegment = segment;
    // Reset all costs and remove all removed segments
    int count = 0;
    while (segment != null) {
      segment.resetCost();
      segment.compact();
      count++;
      segment = segment.getNext();
    }
    // Only lines with at least 8 live segments become a tree. Shorter lines stay a chain and are
    // searched linearly.
    if (count >= 8) {
      balance(count);
    }
    // With 'reset' true the link to the neighbor line is kept, as removeRange needs.
    if (!reset) {
      nextLine = null;
    }
  }

  /**
   * Turn the balanced tree of segments back into a chain list.
   */
  private void flattenSegments() {
    if (balanced) {
      LLGridSegment first = firstSegment;
      firstSegment = null;
      flattenTree(first);
      balanced = false;
    }
  }

  private void balance(int count) {
    if (count > 0 && !balanced) {
      LLGridSegment[] array = new LLGridSegment[count];
      LLGridSegment segment = firstSegment;
      int i = 0;
      while (segment != null) {
        array[i++] = segment;
        segment = segment.getNext();
      }
      firstSegment = buildBalanced(array, 0, count - 1);
      balanced = true;
    }
  }

  // Flatten the tree to a chain list.
  private void flattenTree(LLGridSegment node) {
    // The right subtree is pushed onto the front of the chain first, then the node, then the left
    // subtree, which gives ascending order. setLinks runs last because both child links must be
    // read before it clears prev.
    if (node == null) {
      return;
    }
    flattenTree(node.getNext());
    LLGridSegment next = firstSegment;
    firstSegment = node;
    flattenTree(node.getPrev());
    node.setLinks(null, next);
  }

  // Balance the tree
  private LLGridSegment buildBalanced(LLGridSegment[] array, int startindex,
      int endIndex) {
    if (endIndex < startindex) {
      return null;
    }
    // The middle element becomes the root, so the two halves differ in size by at most one. For
    // example, 8 segments at indices 0..7 give root 3, with 0..2 below it and 4..7 above.
    int middle = (startindex + endIndex) / 2;
    LLGridSegment root = array[middle];
    root.setLinks(buildBalanced(array, startindex, middle - 1),
                  buildBalanced(array, middle + 1, endIndex));
    return root;
  }

  // Move the grid line by 'coordinateDelta' and all its segments along the line by 'offsetDelta'.
  void moveLine(int coordinateDelta, int offsetDelta) {
    coordinate += coordinateDelta;
    if (offsetDelta != 0 && firstSegment != null) {
      firstSegment.shift(offsetDelta);
    }
  }

  // Test that the first segment of the grid line covers the range from 0 to 'end'.
  boolean isFreeUpTo(int end) {
    if (firstSegment == null) {
      return false;
    }
    if (firstSegment.getStart() > 0) {
      return false;
    }
    if (firstSegment.getEnd() < end) {
      return false;
    }
    return true;
  }

  /**
   * Add the segment from 'start' to 'end'. We assume that the fact the grid line is occupied by the segment is check before, this will not test if the segment is added in an occupied place.
   */
  void addSegment(int start, int end) {
    LLGridSegment segment = new LLGridSegment(this, start, end, null);
    if (firstSegment == null) {
      firstSegment = segment;
    } else if (balanced) {
      // In a tree the new segment becomes the right child of the nearest lower segment and adopts
      // that segment's old right subtree, which keeps search order.
      LLGridSegment neighbor = findNeighbor(start, false);
      if (neighbor != null) {
        segment.setLinks(null, neighbor.getNext());
        neighbor.setLinks(neighbor.getPrev(), segment);
      } else {
        // With no lower segment, the neighbor found above is the lowest segment. If segments do
        // not overlap, its left link is empty, so overwriting it drops nothing.
        neighbor = findNeighbor(end, true);
        neighbor.setLinks(segment, neighbor.getNext());
      }
    } else {
      LLGridSegment neighbor = findNeighbor(start, false);
      if (neighbor != null) {
        segment.setLinks(null, neighbor.getNext());
        // In chain form prev stays null.
        neighbor.setLinks(null, segment);
      } else {
        // No segment lies below, so the new one becomes the head.
        segment.setLinks(null, firstSegment);
        firstSegment = segment;
      }
    }
  }

  // Find the segment containing 'position' (horizontal => vertical coordinate)
  LLGridSegment findSegment(int position) {
    // Returns null when 'position' lies in no segment.
    LLGridSegment segment = firstSegment;
    if (balanced) {
      while (segment != null) {
        if (segment.getStart() <= position && position <= segment.getEnd()) {
          return segment;
        }
        if (position < segment.getStart()) {
          segment = segment.getPrev();
        } else {
          segment = segment.getNext();
        }
      }
    } else {
      while (segment != null) {
        if (segment.getStart() <= position && position <= segment.getEnd()) {
          return segment;
        }
        segment = segment.getNext();
      }
    }
    return null;
  }

  // Find the neighbor to store a new segment containing 'position' (horizontal => vertical coordinate)
  LLGridSegment findNeighbor(int position, boolean up) {
    // Returns the segment containing 'position'. Otherwise returns the nearest segment above it
    // when 'up', or below it when not, or null if that side has none.
    LLGridSegment segment = firstSegment;
    if (balanced) {
      LLGridSegment bestSegment = null;
      while (segment != null) {
        if (segment.getStart() <= position && position <= segment.getEnd()) {
          return segment;
        }
        if (up && position < segment.getStart()) {
          bestSegment = segment;
        }
        if (!up && segment.getEnd() < position) {
          bestSegment = segment;
        }
        // Along a search path each later candidate is closer to 'position', so the last one
        // recorded is the nearest.
        if (position < segment.getStart()) {
          segment = segment.getPrev();
        } else {
          segment = segment.getNext();
        }
      }
      return bestSegment;
    }
    LLGridSegment prevSegment = null;
    while (segment != null) {
      if (segment.getStart() <= position && position <= segment.getEnd()) {
        return segment;
      }
      if ((position < segment.getStart())) {
        if (up) {
          return segment;
        }
        return prevSegment;
      }
      prevSegment = segment;
      segment = segment.getNext();
    }
    if (!up) {
      return prevSegment;
    }
    return null;
  }

  // Find the gap to store previous or next segment containing 'position' from the given segment toward up (next) direction
  LLGridSegment findGap(LLGrid grid, int position, boolean up) {
    // Like findNeighbor, but skips segments that isFree reports free over the searched half-line.
    // That half-line is 'position' to Integer.MAX_VALUE when 'up', and 0 to 'position' otherwise.
    LLGridSegment segment = firstSegment;
    int start, end;
    if (up) {
      start = (int) position;
      end = Integer.MAX_VALUE;
    } else {
      start = 0;
      end = (int) position;
    }
    if (balanced) {
      if (up) {
        while ((segment != null) && (segment.getEnd() < position)) {
          segment = segment.getNext();
        }
      } else {
        while ((segment != null) && (segment.getStart() > position)) {
          segment = segment.getPrev();
        }
      }
      // searchGap visits the whole subtree under the start node, not one path, since free segments
      // can sit anywhere in it.
      return searchGap(grid, position, up, start, end, segment, null);
    }
    LLGridSegment prevSegment = null;
    while ((segment != null) && segment.isFree(grid, start, end)) {
      segment = segment.getNext();
    }
    while (segment != null) {
      if (segment.getStart() <= position && position <= segment.getEnd()) {
        return segment;
      }
      if ((position < segment.getStart())) {
        if (up) {
          return segment;
        }
        return prevSegment;
      }
      prevSegment = segment;
      segment = segment.getNext();
      while ((segment != null) && segment.isFree(grid, start, end)) {
        segment = segment.getNext();
      }
    }
    if (!up) {
      return prevSegment;
    }
    return null;
  }

  // Search the gap recursively
  LLGridSegment searchGap(LLGrid grid, int position, boolean up, int start,
      int end, LLGridSegment segment, LLGridSegment bestSegment) {
    // Every node and both of its children are visited. A non-free segment containing 'position' is
    // returned from its own node; otherwise the closest non-free candidate on the requested side
    // is kept.
    if (segment == null) {
      return bestSegment;
    }
    if (!segment.isFree(grid, start, end)) {
      if ((segment.getStart() <= position) && (position <= segment.getEnd())) {
        return segment;
      }
      if (up) {
        if (position < segment.getStart()) {
          if ((bestSegment == null)
              || (segment.getStart() < bestSegment.getStart())) {
            bestSegment = segment;
          }
        }
      } else {
        if (segment.getEnd() < position) {
          if ((bestSegment == null)
              || (bestSegment.getEnd() < segment.getEnd())) {
            bestSegment = segment;
          }
        }
      }
    }
    bestSegment = searchGap(grid, position, up, start, end,
                            segment.getPrev(), bestSegment);
    bestSegment = searchGap(grid, position, up, start, end,
                            segment.getNext(), bestSegment);
    return bestSegment;
  }

  // Indicates the segment in this grid line that is crossing the grid line at 'position'.
  LLGridSegment getCrossingSegment(LLGrid grid, int position) {
    // Looks in the line that grid.getLine returns for 'position' (family 0 for a horizontal line,
    // 1 for a vertical one) for a segment covering this line's coordinate.
    int layout = horizontal ? 0 : 1;
    return grid.getLine(layout, position).findSegment(coordinate);
  }

  // Count the number of free cells (without link stored) in the grid line from the smaller to the larger of start and end (the larger excluded).
  int countFreeCells(LLGrid grid, int start, int end) {
    int position, count = 0;
    // The order of the bounds does not matter. Start 5 and end 2 test positions 2, 3 and 4; equal
    // bounds give 0.
    int minValue = start < end ? start : end;
    int maxValue = start > end ? start : end;
    for (position = minValue; position < maxValue; position++) {
      if (getCrossingSegment(grid, position) == null) {
        count++;
      }
    }
    return count;
  }

  /**
   * Remove the range from 'start' to 'end' from all segments of the grid line. The grid line is added to the pending grid lines of the grid.
   */
  void removeRange(LLGrid grid, int start, int end) {
    LLGridSegment segment = firstSegment;
    // The line is registered as pending even if nothing gets cut.
    grid.addToPending(this);
    boolean removed = false;
    if (balanced) {
      removed = removeRangeInTree(firstSegment, start, end);
    } else {
      // The chain is ordered by start, so the scan stops at the first segment starting past 'end'.
      // A split inserts its right part directly after the current segment; that part starts past
      // 'end' and ends the loop.
      while (segment != null && segment.getStart() <= end) {
        segment.removeRange(start, end);
        removed |= segment.isRemoved();
        segment = segment.getNext();
      }
    }
    // Compaction runs only when some segment was fully removed and the grid reports a
    // modification. Passing true keeps nextLine.
    if (removed && grid.isModified()) {
      compact(true);
    }
  }

  /**
   * Removed segments carry -1 for start and end, so they give no ordering hint and both subtrees
   * are searched. Otherwise the search goes lower only if the segment starts after 'start', and
   * higher only if it ends before 'end'.
   */
  private boolean removeRangeInTree(LLGridSegment segment, int start, int end) {
    if (segment == null) {
      return false;
    }
    segment.removeRange(start, end);
    boolean removed = segment.isRemoved();
    if (segment.isRemoved() || segment.getStart() > start) {
      removed |= removeRangeInTree(segment.getPrev(), start, end);
    }
    if (segment.isRemoved() || segment.getEnd() < end) {
      removed |= removeRangeInTree(segment.getNext(), start, end);
    }
    return removed;
  }
}
