package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Level algorithm that assigns tracks to the segments between two levels.
 */

final class OrthRoutingLevelAlgorithm extends HLevelAlgorithm {

  /*
   * Counter incremented for each positioned segment.
   */
  private int counter = 0;

  /*
   * Spacing
   */
  private float longestPath = 0;
  private float halfSpacing;

  /*
   * Markers
   */
  private HSegmentSetMarker marker;

  /*
   * Intervals
   */
  private SegmentInterval[] intervalsBySegment;
  private SegmentInterval[] intervals;
  private SegmentInterval[] intervalsByHigh;

  /*
   * True if a segment of the upper (lower) level has a fork.
   */
  private boolean upperFork, lowerFork;

  /*
   * Offset of intergraph segments in intervalsBySegment array.
   */
  private int intergraphOffset;

  /*
   * Types
   */
  final static int TYPE_FORWARD = 0;
  final static int TYPE_BACKWARD = 1;
  final static int TYPE_UPPER_NODE = 2;
  final static int TYPE_LOWER_NODE = 3;

  /**
   * Creates an orth routing level algorithm.
   */
  OrthRoutingLevelAlgorithm(HGraph graph) {
    // This algorithm assumes that segment numbers are all >= 0.
    marker = new HSegmentSetMarker(graph, false);
    // Intergraph segments are numbered separately, so their slots follow all ordinary segments:
    // index = number of segments + numeric ID.
    intergraphOffset = graph.getEdgeCount();
    intervalsBySegment = new SegmentInterval[graph.getEdgeCount()
        + graph.getIntergraphEdgeCount()];
    // During the sweep intervals are widened by this much on each side, so segments closer than
    // the minimum node spacing along the level still compete for tracks.
    halfSpacing = 0.5f * graph.getNodeSpacing(graph.getOppositeMarginMode());
  }

  /**
   * Initialize
   */
  protected void init(HLevel upperLevel, HLevel lowerLevel) {
    super.init(upperLevel, lowerLevel);
    longestPath = 0;
  }

  /**
   * Clear algorithm internal data.
   */
  void clear() {
    // After this the marker and the arrays are gone, so run cannot be used again on this instance.
    super.clear();
    if (marker != null) {
      marker.clear();
    }
    marker = null;
    intervalsBySegment = null;
    intervals = null;
    intervalsByHigh = null;
  }

  /**
   * Execute the algorithm.
   */
  public void run() {
    // Check orientations.
    getGraph().checkOrientations();

    // Check forks.
    detectForks();

    // Find a segment ordering.
    sweepIntervals();

    // Compute longest paths.
    computeLongestPaths();

    // Release intervals.
    releaseIntervals();

    // Layout the level.
    layoutLevel();
    
    // Update node positions.
    updateNodePositions();
  }

  /**
   * Returns the counter of positioned segments.
   */
  final int getCounter() {
    return counter;
  }

  /**
   * Checks if at least one fork has segments in either upper or lower level.
   */
  private final void detectForks() {
    int dir = getLevelFlowDir();

    upperFork = false;
    lowerFork = false;

    // When the layout has neither from- nor to-forks, both flags stay false without scanning any
    // segments.
    if (!getGraph().getLayout().isFromFork()
        && !getGraph().getLayout().isToFork()) {
      return;
    }

    HSegmentIterator iterator = getUpperLevel().upSegmentIterator(true);
    while (iterator.hasNext()) {
      HSegment segmentJ = iterator.next();
      if (segmentJ.hasFromFork()) {
        upperFork = true;
        break;
      }
    }

    iterator = getLowerLevel().downSegmentIterator(true);
    while (iterator.hasNext()) {
      HSegment segmentJ = iterator.next();
      if (segmentJ.hasToFork()) {
        lowerFork = true;
        break;
      }
    }
  }

  /**
   * Creates the segment intervals.
   */
  private final void createIntervals() {
    int dir = getLevelFlowDir();

    int numEdges = 0;
    HSegmentIterator iterator = getUpperLevel().upSegmentIterator(true);
    while (iterator.hasNext()) {
      // Adds an interval for forward or turned-back edges.
      HSegment segmentJ = iterator.next();

      // A turn node contributes one interval covering both of its segments. Only its main segment
      // creates it, so the pair is not counted twice.
      if (segmentJ.getSourceNode().isBendNode()) {
        if (segmentJ.isMainSegment()) {
          numEdges++;
        }
        continue;
      }

      if (segmentJ.getTargetNode().isBendNode()) {
        if (segmentJ.isMainSegment()) {
          numEdges++;
        }
        continue;
      }

      if (getStart(segmentJ, dir) != getEnd(
          segmentJ, dir)) {
        if (segmentJ.getLink().isOrthogonal()) {
          numEdges++;
        }
      }
    }

    // The filling pass below must accept exactly the segments counted here. Otherwise the arrays
    // are overrun, or left with null entries that the sorts and the sweep would dereference.
    intervals = new SegmentInterval[numEdges];
    intervalsByHigh = new SegmentInterval[numEdges];

    iterator = getUpperLevel().upSegmentIterator(true);
    int index = 0;
    while (iterator.hasNext()) {
      // Adds an interval for forward or turned-back edges.
      HSegment segmentJ = iterator.next();

      if (segmentJ.getSourceNode().isBendNode()) {
        if (segmentJ.isMainSegment()) {
          SegmentInterval intervalJ = new SegmentInterval(segmentJ.getSourceNode());
          intervals[index] = intervalJ;
          intervalsByHigh[index++] = intervalJ;
        }
        continue;
      }

      if (segmentJ.getTargetNode().isBendNode()) {
        if (segmentJ.isMainSegment()) {
          SegmentInterval intervalJ = new SegmentInterval(segmentJ.getTargetNode());
          intervals[index] = intervalJ;
          intervalsByHigh[index++] = intervalJ;
        }
        continue;
      }

      if (getStart(segmentJ, dir) != getEnd(segmentJ, dir)
          && segmentJ.getLink().isOrthogonal()) {
        SegmentInterval intervalJ = new SegmentInterval(segmentJ);
        intervals[index] = intervalJ;
        intervalsByHigh[index++] = intervalJ;
      } else

      // No interval needed for this segment.
      {
        // Position 0 means no track. layoutLevel turns it into Float.MAX_VALUE, and
        // updateNodePositions then leaves the attached nodes in place.
        segmentJ.setLastOffset(0);
      }
    }
  }

  /**
   * Returns the ID of a segment.
   */
  private int getIntervalIndex(HSegment segment) {
    if (segment.isIntergraphEdge()) {
      return intergraphOffset + segment.getNumID();
    } else {
      return segment.getNumID();
    }
  }

  /**
   * Releases the segment intervals.
   */
  private final void releaseIntervals() {
    int numIntervals = intervals.length;
    for (int i = 0; i < numIntervals; i++) {
      // intervalsBySegment is allocated once and reused for every level pair. Its entries are
      // cleared so that lookups never hit intervals of a previous level.
      intervalsBySegment[getIntervalIndex(intervals[i].segment)] = null;
      intervals[i].clear();
      intervals[i] = null;
      intervalsByHigh[i] = null;
    }
  }

  /**
   * Computes the longest paths from the first nodes to the last ones in the
   * level.
   */
  private final void computeLongestPaths() {
    Stack workingStack = new Stack();
    // Starts at 1 even with no intervals, so layoutLevel always reserves room for at least one
    // track.
    longestPath = 1;

    // Find the longest paths (using a simple algorithm, but with
    // complexity O(|V| + |E|)). The algorithm works as follows:

    // The algorithm:
    // (1) Initialize the crt longest path length to 1.
    // (2) Get edges of no incoming paths (the simplest case: the first ones).
    // (3) For each of them: mark position as 1 and push it on a stack and
    // continue.
    // (4) Pop an edge from the stack or terminate if the stack is empty.
    // (5) For each of its successors:
    // (a) Save current longest path as the max(current LP, path for this
    // successor).
    // (b) Mark the position of the edge as max(old pos, path for this
    // successor).
    // Push successor edge onto the stack if it has no more incoming
    // edges.
    // (6) Go to (4)

    // We use a very simple data structure to process a path, containing a
    // counter (to count the number of incoming paths to be processed), a
    // Vector of successors and a position (to compute the longest path
    // passing through this edge).

    // Step (1) -> (3)
    for (int i = 0; i < intervals.length; i++) {
      SegmentInterval interval = intervals[i];
      // Track indexes reach layoutLevel only through the segment positions, including the other
      // segment of a turn node.
      interval.setPosition(1);
      if (interval.pendingCount == 0) {
        workingStack.push(interval);
      }
    }

    // Steps (4) -> (6)
    while (!workingStack.empty()) {
      // Step (4)
      SegmentInterval interval = (SegmentInterval) workingStack.pop();
      // An interval's track is one more than the highest track among its predecessors. Example: A
      // before B, A before C and B before C give A=1, B=2, C=3, and longestPath 3. An interval
      // whose pendingCount never drops to zero is never popped and keeps its current position.
      float newPos = interval.getPosition() + 1;

      // Step (5)
      for (Enumeration e = interval.successors.elements(); e
          .hasMoreElements();) {
        SegmentInterval crt = (SegmentInterval) e.nextElement();

        // Step (5.a.)
        crt.extendTo(newPos);
        crt.pendingCount--;

        // Add a new sub level for this segment.
        if (newPos > longestPath) {
          longestPath = newPos;
        }

        // Process it later if has no more predecessors.
        if (crt.pendingCount == 0) {
          workingStack.push(crt);
        }

      }
    }

    workingStack = null;
  }

  /**
   * Inner class to sort segments along interval lower bounds.
   */
  final class SegmentIntervalLowerBoundSort extends IlvArrayStableSort {
    protected boolean compare(Object a, Object b) {
      return ((SegmentInterval) a).getExpandedLow() <= ((SegmentInterval) b)
          .getExpandedLow();
    }
  }

  /**
   * Inner class to sort segments along interval higher bounds.
   */
  final class SegmentIntervalHigherBoundSort extends IlvArrayStableSort {
    protected boolean compare(Object a, Object b) {
      return ((SegmentInterval) a).getExpandedHigh() <= ((SegmentInterval) b)
          .getExpandedHigh();
    }
  }

  /**
   * Returns true if the two bounds overlap each other.
   */
  private final static boolean overlaps(SegmentInterval intervalA,
      SegmentInterval intervalB) {
    return (intervalA.lowBound <= intervalB.highBound && intervalA.highBound >= intervalB.lowBound);
  }

  /**
   * Sweeps the segment intervals and add edges to the graph to represent track
   * constraints.
   */
  private final void sweepIntervals() {
    createIntervals();

    new SegmentIntervalLowerBoundSort().sort(intervals);
    new SegmentIntervalHigherBoundSort().sort(intervalsByHigh);

    int crtLo = 0, crtHi = 0;
    int n = intervals.length;

    // Sweep line over the expanded bounds. On a tie the next interval is inserted before any
    // interval ending at that same coordinate is removed, so intervals whose expanded ranges only
    // touch still meet in the marker and get ordered against each other.
    while (crtLo < n || crtHi < n) {
      if (crtLo < n && crtHi < n) {
        // Insert the next segment if it starts before the next one ends.
        if (intervals[crtLo].getExpandedLow() <= intervalsByHigh[crtHi]
            .getExpandedHigh()) {
          SegmentInterval intervalI = intervals[crtLo++];
          // Track constraints are added before the interval enters the marker; otherwise it would
          // be compared with itself.
          assignTrack(intervalI);
          insertSegment(intervalI);
        } // Otherwise remove the segment that ends first.
        else {
          SegmentInterval intervalI = intervalsByHigh[crtHi++];
          removeSegment(intervalI);
        }
      } // Insert all new segments.
      else if (crtLo < n) {
        SegmentInterval intervalI = intervals[crtLo++];
        assignTrack(intervalI);
        insertSegment(intervalI);
      } // Remove all old segments
      else {
        SegmentInterval intervalI = intervalsByHigh[crtHi++];
        removeSegment(intervalI);
      }
    }
  }

  /**
   * Assigns a track to a new segment interval by adding ordering constraints
   * between it and the conflicting intervals currently in the marker.
   */
  private final void assignTrack(SegmentInterval intervalI) {
    for (IntervalIterator intervalJ = intervalIterator(); intervalJ
        .hasNext();) {
      SegmentInterval interval = intervalJ.next();

      // The marker holds only intervals whose expanded range overlaps the new one. So the type
      // pairs tested first conflict whenever they come within half a node spacing, while the other
      // pairs also need their unexpanded bounds to overlap. The existing interval is passed first
      // and the new one second, and the test is not symmetric.
      if (conflicts(interval, intervalI)) {
        if (isBefore(interval, intervalI)) {
          interval.successors.addElement(intervalI);
          intervalI.pendingCount++;
        } else {
          intervalI.successors.addElement(interval);
          interval.pendingCount++;
        }
      }
    }
  }

  /**
   * Returns true if interval i and interval j conflict in terms of segment
   * assignment.
   */
  private final boolean conflicts(SegmentInterval intervalI,
      SegmentInterval intervalJ) {
    // These combinations of types always conflict.
    if ((intervalI.type == TYPE_FORWARD || intervalI.type == TYPE_UPPER_NODE)
        && (intervalJ.type == TYPE_LOWER_NODE || intervalJ.type == TYPE_FORWARD)) {
      return true;
    }

    if ((intervalI.type == TYPE_LOWER_NODE || intervalI.type == TYPE_BACKWARD)
        && (intervalJ.type == TYPE_BACKWARD || intervalJ.type == TYPE_UPPER_NODE)) {

      return true;
    }

    // Other intervals conflict only if they overlap.
    if (overlaps(intervalI, intervalJ)) {
      return true;
    }
    return false;
  }

  /**
   * Orders two segments interval. Returns true if i comes before j.
   */
  private final boolean isBefore(SegmentInterval intervalI,
      SegmentInterval intervalJ) {

    // "Before" means a smaller track index, and layoutLevel places track 1 nearest the upper
    // level.
    if (intervalI.type != intervalJ.type) {
      // Lower nodes come before everything else.
      if (intervalI.type == TYPE_LOWER_NODE) {
        return true;
      } else if (intervalJ.type == TYPE_LOWER_NODE) {
        return false;
      }

      // Upper nodes come after everything else.
      if (intervalI.type == TYPE_UPPER_NODE) {
        return false;
      } else if (intervalJ.type == TYPE_UPPER_NODE) {
        return true;
      }

      // Forward segments come before backward segments.
      if (intervalI.type == TYPE_FORWARD) {
        return true;
      }

      return false;
    }

    // OK, solve case by case.
    if (intervalI.type == TYPE_LOWER_NODE) {
      if (intervalI.highBound < intervalJ.highBound) {
        return true;
      } else if (intervalI.highBound > intervalJ.highBound) {
        return false;
      } else if (intervalI.lowBound > intervalJ.lowBound) {
        return true;
      } else if (intervalI.lowBound < intervalJ.lowBound) {
        return false;
      } else {
        // Use segment IDs.
        int segmentIId = getIntervalIndex(intervalI.segment);
        int segmentJId = getIntervalIndex(intervalJ.segment);
        return segmentIId < segmentJId;
      }
    } else if (intervalI.type == TYPE_UPPER_NODE) {
      if (intervalI.lowBound < intervalJ.lowBound) {
        return true;
      } else if (intervalI.lowBound > intervalJ.lowBound) {
        return false;
      } else if (intervalI.highBound > intervalJ.highBound) {
        return true;
      } else if (intervalI.highBound < intervalJ.highBound) {
        return false;
      } else {
        // Use segment ID.
        int segmentIId = getIntervalIndex(intervalI.segment);
        int segmentJId = getIntervalIndex(intervalJ.segment);
        return segmentIId < segmentJId;
      }
    } else if (intervalI.type == TYPE_BACKWARD) {
      // Backward: i comes first when j reaches further toward high coordinates. For example,
      // i=[10,30] precedes j=[5,40].
      if (intervalJ.highBound > intervalI.highBound
          || (intervalJ.highBound == intervalI.highBound && intervalJ.lowBound > intervalI.lowBound)) {
        return true;
      } else {
        return false;
      }
    } else {
      // Forward: i comes first when j starts lower. For example, i=[20,50] precedes j=[10,50].
      // Identical bounds return false both ways, so assignTrack then places the new interval
      // first.
      if (intervalJ.lowBound < intervalI.lowBound
          || (intervalJ.lowBound == intervalI.lowBound && intervalJ.highBound < intervalI.highBound)) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Inserts a segment into the segment marker.
   */
  private void insertSegment(SegmentInterval interval) {
    marker.addSegment(interval.segment);
  }

  /**
   * Removes a segment from the segment marker.
   */
  private void removeSegment(SegmentInterval interval) {
    marker.removeSegment(interval.segment);
  }

  /**
   * Internal class representing segment intervals.
   */
  private final class SegmentInterval {

    /**
     * The type of interval which can be one of the following: TYPE_FORWARD,
     * TYPE_BACKWARD, TYPE_UPPER_NODE, TYPE_LOWER_NODE
     */
    int type;

    /**
     * lower bound of the interval
     */
    float lowBound;

    /**
     * higher bound of the interval
     */
    float highBound;

    /**
     * The segment whose interval is represented.
     */
    HSegment segment;

    /**
     * The other segment connected to this one (if any)
     */
    HSegment otherSegment;

    /**
     * Number of edges pointing to this interval.
     */
    int pendingCount;

    /**
     * The successor vector.
     */
    Vector successors;

    /**
     * Creates an interval for a segment or for a turn node.
     */
    SegmentInterval(Object obj) {
      // Initialize.
      if (obj instanceof HSegment) {
        initFromSegment((HSegment) obj);
      } else if (obj instanceof HNode) {
        initFromNode((HNode) obj);
      }
    }

    /**
     * Initializes the interval from a forward or backward segment.
     */
    void initFromSegment(HSegment savedSegment) {
      int dir = getLevelFlowDir();

      segment = savedSegment;
      otherSegment = null;

      // Can only process forward or backward edges now.
      savedSegment.getOwnerGraph();

      float startStartX = getStart(savedSegment, dir);
      float startEndX = getEnd(savedSegment, dir);
      float startWidth = savedSegment.getLink().getLinkWidth();
      // Start and end are never equal here, because createIntervals skips such segments. Bounds
      // are widened by half the link width: start 10, end 40 and width 2 give a forward interval
      // [9, 41].
      if (startStartX < startEndX) {
        lowBound = startStartX - 0.5f * startWidth;
        highBound = startEndX + 0.5f * startWidth;
        type = TYPE_FORWARD;
      } else {
        lowBound = startEndX - 0.5f * startWidth;
        highBound = startStartX + 0.5f * startWidth;
        type = TYPE_BACKWARD;
      }

      // Set in marker.
      intervalsBySegment[getIntervalIndex(savedSegment)] = this;

      // Init Vector for successors.
      pendingCount = 0;
      successors = new Vector(2, 3);
    }

    /**
     * Initializes the interval from a node and its two segments.
     */
    void initFromNode(HNode savedNode) {
      int dir = getLevelFlowDir();

      if (savedNode.hasTwoOutOnly()) {
        type = TYPE_UPPER_NODE;
        segment = savedNode.getFirstOutSegment();
      } else {
        type = TYPE_LOWER_NODE;
        segment = savedNode.getFirstInSegment();
      }
      otherSegment = savedNode.getOppositeSegment(segment);

      float startPos, endPos;

      // Lower node intervals span the start coordinates of the node's two segments, and upper node
      // intervals span their end coordinates. These bounds are not widened by the link width.
      if (type == TYPE_LOWER_NODE) {
        startPos = getStart(segment, dir);
        endPos = getStart(otherSegment, dir);
      } else {
        startPos = getEnd(segment, dir);
        endPos = getEnd(otherSegment, dir);
      }

      if (startPos <= endPos) {
        lowBound = startPos;
        highBound = endPos;
      } else {
        lowBound = endPos;
        highBound = startPos;
      }

      // Set in marker.
      intervalsBySegment[getIntervalIndex(segment)] = this;

      // Init Vector for successors.
      pendingCount = 0;
      successors = new Vector(2, 3);
    }

    /**
     * Method to clear the content of this interval object.
     */
    void clear() {
      segment = null;
      otherSegment = null;
      successors = null;
    }

    /**
     * Returns low bound taking expanded segment into account.
     */
    float getExpandedLow() {
      return lowBound - halfSpacing;
    }

    /**
     * Returns high bound taking expanded segment into account.
     */
    float getExpandedHigh() {
      return highBound + halfSpacing;
    }

    /**
     * Sets the position of this interval.
     */
    void setPosition(float position) {
      segment.setLastOffset(position);
      if (otherSegment != null) {
        otherSegment.setLastOffset(position);
      }
    }

    /**
     * Extends current position to a new value if past value is smaller than
     * new.
     */
    void extendTo(float newPosition) {
      // Positions only grow, so a successor keeps the longest path that reaches it.
      if (newPosition > segment.getLastOffset()) {
        setPosition(newPosition);
      }
    }

    /**
     * Returns segment position.
     */
    float getPosition() {
      return segment.getLastOffset();
    }
  }

  /**
   * Iterator on interval signature.
   */
  private interface IntervalIterator {

    boolean hasNext();

    SegmentInterval next();
  }

  /**
   * Returns an iterator over the intervals of the segments in the marker.
   */
  private IntervalIterator intervalIterator() {
    return new IntervalIterator() {
      HSegmentIterator iterator = marker
          .iterator();

      public boolean hasNext() {
        return iterator.hasNext();
      }

      public SegmentInterval next() {
        HSegment segmentI = iterator.next();
        // Every segment in the marker registered its interval here when the interval was created.
        return intervalsBySegment[getIntervalIndex(segmentI)];
      }
    };
  }

  /**
   * Layout the level.
   */
  private final void layoutLevel() {
    HGraph graph = getGraph();
    HLevel upperLevel = getUpperLevel();
    HLevel lowerLevel = getLowerLevel();
    int dir = getEdgeFlowDir();

    float upperLevelMax = upperLevel.getPosition(dir)
        + upperLevel.getSize(dir);
    float lowerLevelMin = lowerLevel.getPosition(dir);

    float minLevelSpacing = graph.getLevelSpacing(dir);
    float levelSpacing = 0;

    float minLinkSpacing = graph.getLinkSpacing(dir);
    float minNodeSpacing = graph.getNodeSpacing(dir);

    int alignment = graph.getSecondaryMode();

    boolean stretch = graph.anyLevelHas(dir);

    // Get the maximum link widths of all segments and of the segments on the
    // first or last track.
    float upperLevelMaxHeight = 0;
    float lowerLevelMaxHeight = 0;
    HSegmentIterator iterator = upperLevel.upSegmentIterator(true);
    while (iterator.hasNext()) {
      HSegment segmentJ = iterator.next();
      float segmentJHeight = segmentJ.getLink().getLinkWidth();
      if (upperLevelMaxHeight < segmentJHeight) {
        upperLevelMaxHeight = segmentJHeight;
      }
      float segmentJPosition = segmentJ.getLastOffset();
      // Segments on the first or last track run next to a level, so only their widths enter the
      // clearance to the levels.
      if ((segmentJPosition == 1f || segmentJPosition == longestPath)
          && lowerLevelMaxHeight < segmentJHeight) {
        lowerLevelMaxHeight = segmentJHeight;
      }
    }

    float upperMin = minLinkSpacing + 0.5f
        * lowerLevelMaxHeight;
    float lowerMin = upperMin;
    float levelStep = minNodeSpacing + upperLevelMaxHeight;

    float upperClearance = upperMin;
    float lowerClearance = lowerMin;

    float forkTreeSegmentLength = graph.getLayout()
        .getMinForkSegmentLength();

    if (upperFork) {
      upperClearance = Math.max(upperClearance, forkTreeSegmentLength + levelStep);
    }
    if (lowerFork) {
      lowerClearance = Math.max(lowerClearance, forkTreeSegmentLength + levelStep);
    }

    if (longestPath > 0) {
      // Example: clearances 5 and 5, levelStep 12 and longestPath 3 give 5 + 5 + 2 * 12 = 34.
      levelSpacing = upperClearance + lowerClearance
          + (longestPath - 1) * levelStep;
    }

    float offset = 0;

    if (stretch) {
      // Spread intermediate levels throughout the level gap.
      float availableSpace = lowerLevelMin - upperLevelMax;
      if (availableSpace >= levelSpacing) {
        // Centers the tracks in the gap: availableSpace 100 and levelSpacing 34 give offset 5 + 33
        // = 38.
        offset = upperClearance + 0.5f * (availableSpace - levelSpacing);
      } else {
        // If the levels overlap, the two coordinates are swapped so the space computed below is
        // not negative.
        if (lowerLevelMin < upperLevelMax) {
          lowerLevelMin = upperLevelMax;
          upperLevelMax = lowerLevel.getPosition(dir);
        }
        float totalHeight = longestPath + 1;

        // Add one more step for each fork.
        if (upperFork) {
          totalHeight++;
        }
        if (lowerFork) {
          totalHeight++;
        }

        availableSpace = lowerLevelMin - upperLevelMax;
        // The gap is split into equal steps, with one free step at each end plus one per fork.
        // Example: gap 60, longestPath 3 and no forks give step 15, with tracks at 15, 30 and 45
        // past the upper level.
        levelStep = availableSpace / totalHeight;

        if (upperFork) {
          offset = 2 * levelStep;
        } else {
          offset = levelStep;
        }
      }
    } else {
      float segmentHeight = lowerLevel.getSize(dir);

      levelSpacing = Math.max(levelSpacing, minLevelSpacing);

      // Without stretching, the lower level is moved to make room for the tracks, and never closer
      // than minLevelSpacing.
      lowerLevelMin = upperLevelMax + levelSpacing;
      float lowerLevelMax = lowerLevelMin + segmentHeight;

      lowerLevel.placeNodesOffset(dir, lowerLevelMin, lowerLevelMax,
          alignment);
      offset = upperClearance;
    }

    // Routing bounds lie one step outside the first and last tracks.
    upperLevel.setStartOffset(upperLevelMax + offset - levelStep);
    lowerLevel.setEndOffset(upperLevelMax + offset
        + longestPath * levelStep);

    float segmentPosition = 0;
    iterator = upperLevel.upSegmentIterator(true);
    while (iterator.hasNext()) {
      HSegment segmentJ = iterator.next();
      segmentPosition = segmentJ.getLastOffset();
      if (segmentPosition > 0) {
        // Converts a track index to a coordinate: upperLevelMax 100, offset 20, levelStep 10 and
        // track 3 give 140.
        segmentJ.setLastOffset(upperLevelMax + offset
            + (segmentPosition - 1) * levelStep);
        // counter is never reset, so it accumulates over all level pairs processed by this
        // instance.
        counter += 2;
      } else {
        // Float.MAX_VALUE marks segments without a track; updateNodePositions skips them.
        segmentJ.setLastOffset(Float.MAX_VALUE);
      }
    }
  }
  
  /*
   * Moves nodes having a single segment to the position of that segment.
   */
  private final void updateNodePositions() {
    // Process upper level nodes.
    HNodeIterator iterator = getUpperLevel().nodeIterator();

    int dir = getEdgeFlowDir();
    while (iterator.hasNext()) {
      HNode iNode = iterator.next();

      if (iNode.hasTwoOutOnly()) {
        HSegment segmentJ = iNode.getFirstOutSegment();
        float segmentJPosition = segmentJ.getLastOffset();
        if (segmentJPosition != Float.MAX_VALUE) {
          iNode.setCoordinate(dir, segmentJPosition);
        }
      }
    }

    // Process lower level nodes.
    iterator = getLowerLevel().nodeIterator();
    while (iterator.hasNext()) {
      HNode iNode = iterator.next();

      if (iNode.hasTwoInOnly()) {
        HSegment segmentJ = iNode.getFirstInSegment();
        float segmentJPosition = segmentJ.getLastOffset();
        if (segmentJPosition != Float.MAX_VALUE) {
          iNode.setCoordinate(dir, segmentJPosition);
        }
      }
    }    
  }

  /**
   * Returns segment start.
   */
  private float getStart(HSegment segment, int dir) {
    return segment.getSourceCoordinate(dir);
  }

  /**
   * Returns segment end.
   */
  private float getEnd(HSegment segment, int dir) {
    return segment.getTargetCoordinate(dir);
  }
}
