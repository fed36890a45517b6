package ilog.views.eclipse.graphlayout.runtime.tree;

/**
 * Layout algorithm organized as concentric circles.
 */
final class TRadial extends TGraphAlgorithm {

  private TNode root; // root node
  private double[] arcLengthTable; // arc length table (optional)

  private int primaryAxis; // primary axis for arrangement
  private int secondaryAxis; // secondary axis for arrangement
  private int orientation; // orientation mode for arrangement
  private double sweepFactor; // ratio of arg to angle when spreading arcs
  private float[] minOffsets; // minimum offsets
  private float[] maxOffsets; // maximum offsets
  private boolean isCentered = true; // true to center radiating nodes
  private float baseRadius; // base radius
  private boolean isFirstCircleEvenlySpaced; // true to spread first parent
  // evenly
  private boolean allLevelsAlternating; // true to place all levels as
  // alternating
  private int alternatingCircleCount; // 0 for unrestricted, > 0 for restricted
  // alternating circles
  private int levelCount; // levels
  private float extent; // length of arranged subtree
  private boolean needsRepositioning; // true to reposition wide levels
  private TNode[] firstNodes; // first node for each level
  private TNode[] lastNodes; // last node for each level
  private float[] levelWidths; // width of each level
  private float[] minGaps; // minimum observed gap between each level
  private float[] clearanceLimits; // limits for standard nonalternating
  // layout
  private float[] maxSeparations; // max separations for maximum circle counts
  private float[] lowerSeparations; // separations for alternate lower circles
  private float[] upperSeparations; // separations for alternate upper circles
  private float[][] angularBounds; // angular bounds for circles of each level
  private boolean[] isAlternatingLevel;// true for levels placed as alternating
  private float[] extraSpacing; // extra spacing added when large parent
  // encountered
  private int[] alternatingCounts; // counts of circles for alternating layout

  // mathematical constants
  private static double PI = Math.PI;
  private static double TWO_PI = 2 * Math.PI;

  /**
   * Creates the algorithm from the graph.
   * 
   * @param graph
   *            the graph
   * @param baseRadius
   *            the base radius of the first circle
   */
  TRadial(TGraph graph, float baseRadius) {
    super(graph);

    this.baseRadius = baseRadius;
    this.arcLengthTable = null;
    this.root = null;

    primaryAxis = graph.getOppositeOrientation();
    secondaryAxis = graph.getAxis();
    orientation = graph.getAlignmentMode();
    sweepFactor = graph.getSplineRatio();
    isFirstCircleEvenlySpaced = graph.getLayout()
        .isFirstCircleEvenlySpacing();
    allLevelsAlternating = graph.getLayout().isAllLevelsAlternating();
    alternatingCircleCount = graph.getLayout()
        .getNumberOfAlternatingCircles();
    // A circle count of 0 turns off all-levels alternating, which lets layoutFromRoot choose
    // counts per level.
    if (alternatingCircleCount == 0) {
      allLevelsAlternating = false;
    }

    minOffsets = new float[2];
    minOffsets[0] = graph.getSpacing(0);
    minOffsets[1] = graph.getSpacing(1);
    maxOffsets = new float[2];
    maxOffsets[0] = graph.getSubgraphSpacing(0);
    maxOffsets[1] = graph.getSubgraphSpacing(1);

    isCentered = graph.isReversed();

    levelCount = graph.getMaxLevel();
    extent = 0;
    needsRepositioning = false;
    firstNodes = null;
    lastNodes = null;
    levelWidths = null;
    minGaps = null;
    clearanceLimits = null;
    maxSeparations = null;
    lowerSeparations = null;
    upperSeparations = null;
    angularBounds = null;
    isAlternatingLevel = null;
    extraSpacing = null;
  }

  /**
   * Prepares for destruction.
   */
  @Override
  void release() {
    super.release();
    root = null;
    arcLengthTable = null;
    minOffsets = null;
    maxOffsets = null;
    firstNodes = null;
    lastNodes = null;
    levelWidths = null;
    minGaps = null;
    clearanceLimits = null;
    maxSeparations = null;
    lowerSeparations = null;
    upperSeparations = null;
    isAlternatingLevel = null;
    extraSpacing = null;
  }

  /**
   * Returns the root.
   * 
   * @return the root
   */
  private TNode getRoot() {
    return root;
  }

  /**
   * Returns the primary axis.
   * 
   * @return the primary axis
   */
  private int getPrimaryAxis() {
    return primaryAxis;
  }

  /**
   * Returns the secondary axis.
   * 
   * @return the secondary axis
   */
  private int getSecondaryAxis() {
    return secondaryAxis;
  }

  /**
   * Returns the orientation.
   * 
   * @return the orientation
   */
  private int getOrientation() {
    return orientation;
  }

  /**
   * Returns the arrangement offset for a given axis index.
   * 
   * @param axis
   *            the axis index
   * @return the offset
   */
  private float getMinOffset(int axis) {
    // axis % 2 keeps nonnegative axis values within the two-entry arrays.
    return minOffsets[axis % 2];
  }

  /**
   * Returns the drawing offset for a given axis index.
   * 
   * @param axis
   *            the axis index
   * @return the offset
   */
  private float getMaxOffset(int axis) {
    return maxOffsets[axis % 2];
  }

  /**
   * Returns the spline ratio.
   * 
   * @return the spline ratio
   */
  private double getSweepFactor() {
    return sweepFactor;
  }

  /**
   * Determines if nodes should be centered.
   * 
   * @return true if centered
   */
  private boolean isCentered() {
    return isCentered;
  }

  /**
   * Determines if all circles depict alternating levels.
   * 
   * @return true if all alternating
   */
  private boolean isAllLevelsAlternating2() {
    return allLevelsAlternating;
  }

  /**
   * Returns the base radius.
   * 
   * @return the base radius
   */
  private float getBaseRadius() {
    return baseRadius;
  }

  /**
   * Determines if the first circle is to be spaced more than others.
   * 
   * @return true if pre-spaced
   */
  private boolean isFirstCircleEvenlySpaced() {
    return isFirstCircleEvenlySpaced;
  }

  /**
   * Lays out children of a given root, and returns the maximum coordinate
   * along the primary axis.
   * 
   * @param root
   *            the root of the subtree
   * @param center
   *            the start position of the layout along the primary axis
   * @param width
   *            the offset of the layout along the secondary axis
   * @return the extent
   */
  float layoutFromRoot(TNode root, float center, float width) {

    TGraph graph = getGraph();
    this.root = root;
    levelCount = graph.getMaxLevel() + 1;
    needsRepositioning = false;
    clearanceLimits = null;

    // determine how much space is needed by nodes positioned on each level
    measureExtent();
    computeSeparations();

    // Repositioning runs at most once per call, and the second measurement is final.
    if (needsRepositioning) // adjust spacing
    {
      // The progress estimate grows by one point per node to cover the extra pass.
      incrPercPointEstimation(getPercController().getPoints() + graph
          .getNodeCount());

      getGraph().setStepSizes(clearanceLimits);

      int axis = getSecondaryAxis();
      // Each level gets its own band on the secondary axis. With spacing 5 the gap is 20, so
      // widths 30 and 40 put right edges at 50 and 110.
      float gap = 10 + (2 * getMinOffset(axis));
      float offset = 0;

      for (int i = 0; i < levelCount; i++) {
        TNode first;
        TNode node = first = lastNodes[i];
        offset += levelWidths[i] + gap;

        while (node != null) {
          node.setRightEdge(axis, offset);
          node = node.getThreadLink();
          if (node == first) {
            break;
          }
        }
      }
      getRoot().updateThreads();
      getGraph().layoutTree(getRoot());
      // The relayout can change the level count, so all per-level arrays are rebuilt.
      levelCount = getGraph().getMaxLevel() + 1;
      measureExtent();
      computeSeparations();
    }

    // spread levels
    if (isCentered()) {
      if ((alternatingCircleCount == 0) && (!isAllLevelsAlternating2())) {
        // need circle counts for minimized alternating layout
        computeAlternatingCounts();
      }
      // Exactly two circles use the upper and lower bounds. Any other count, including per-level
      // counts, uses angularBounds.
      if (alternatingCircleCount == 2) // simple two-lobe alternating
      {
        spreadLevels(false);
        computeAlternatingSeparations();
      } else // one or more than two alternating circles
      {
        spreadLevels(true);
        computeAngleSamples();
      }
    }

    // lay out each subtree around the root node
    return layoutTree(root, center, width);
  }

  /**
   * Determines the extent of the tree as it naturally lays out.
   */
  private void measureExtent() {

    int primary = getPrimaryAxis();
    float[] extremes = new float[2];
    extremes[0] = Float.MAX_VALUE;
    extremes[1] = -Float.MAX_VALUE;

    TNode root = getRoot();
    // The extremes start at ±Float.MAX_VALUE so the first node always replaces them. The subtree
    // is then shifted so its smallest primary coordinate becomes 0.
    getGraph().arrangeSubtree(root, 0, 0, extremes);

    if (isFirstCircleEvenlySpaced()) {
      getGraph().compactSiblings(root, extremes);
    }

    float dx = ((primary == 0) ? -extremes[0] : 0);
    float dy = ((primary == 1) ? -extremes[0] : 0);
    getGraph().translateSubtree(getRoot(), dx, dy);

    extent = extremes[1] - extremes[0];
    // The added subgraph spacing becomes the room at the seam where a level wraps from its last
    // node back to its first. Compacted siblings get no such margin.
    if (!isFirstCircleEvenlySpaced()) {
      extent += getMaxOffset(primary);
    }
  }

  /**
   * Spreads the circles composing each level so that as few as sufficient
   * circles are drawn while covering the entire extent.
   * 
   * @param useAlternatingCounts
   *            true if alternating circle counts established earlier should be
   *            used
   */
  private void spreadLevels(boolean useAlternatingCounts) {

    for (int i = 0; i < levelCount; i++) {

      spreadLevel(i, useAlternatingCounts ? getCircleCount(i) : 2);
      addPercPoints(1);
      layoutStepPerformed();
    }
  }

  /**
   * Assigns an angle to each node in the level to cover a circle.
   * 
   * @param level
   *            the level, starting at zero for the root level
   * @param circleCount
   *            the desired number of circles
   */
  private void spreadLevel(int level, int circleCount) {

    int primary = getPrimaryAxis();
    TNode start = lastNodes[level];
    TNode bestStart = start;
    TNode node = start;
    TNode next = (node != null) ? (node.getThreadLink()) : null;
    float maxGap = 0;

    // maxGap starts at 0, so only positive gaps count. The seam pair is negative here and never
    // chosen. Without any positive gap, numbering starts at the head.
    while ((node != null) && (next != null)) {
      float gap = node.getMinCoordinate(primary) - next.getRightEdge(primary);

      if (gap > maxGap) {
        bestStart = next;
        maxGap = gap;
      }

      node = next;
      next = node.getThreadLink();
      if (node == start) {
        break;
      }
    }

    double count = circleCount;
    node = start = bestStart;
    double angle = 0;

    while (node != null) {
      // The value stored with setAngle is a circle index from 0 to count − 1, assigned cyclically
      // from the node just past the widest gap. With count 3 and five nodes the indices run 0, 1,
      // 2, 0, 1.
      node.setAngle(angle);
      angle++;

      if (angle == count) {
        angle = 0;
      }

      node = node.getThreadLink();
      if (node == start) {
        break;
      }
    }
  }

  /**
   * Determines the minimum separations required for nodes to remain underneath
   * the minimum spacings of the ancestors. Uses that information to determine
   * maximum separations between nodes.
   */
  private void computeSeparations() {

    int primary = getPrimaryAxis();
    int perpendicular = getSecondaryAxis();
    float primaryOffset = getMinOffset(primary);
    float perpendicularOffset = getMinOffset(perpendicular);

    firstNodes = new TNode[levelCount];
    lastNodes = new TNode[levelCount];
    levelWidths = new float[levelCount];
    minGaps = new float[levelCount];

    // extraSpacing exists only for a nonzero base radius, and its null state disables the circle
    // offset everywhere.
    if (getBaseRadius() != 0) {
      extraSpacing = new float[levelCount];
    }

    for (int i = 0; i < levelCount; i++) {
      minGaps[i] = Float.MAX_VALUE;
    }

    // make sure parents leave sufficient room for children in each level

    collectLevel(root, 0);

    for (int i = 0; i < levelCount; i++) {
      // Closing the first node onto the head turns each level with two or more nodes into a ring,
      // so walks that stop on returning to their start terminate. A single-node level keeps a null
      // link, and walks stop after that node.
      if ((firstNodes[i] != null) && (firstNodes[i] != lastNodes[i])) {
        // this step makes the arrangement finite
        firstNodes[i].setThreadLink(lastNodes[i]);

        // determine how the spread of this level cuts through previous levels
        float gap = extent + firstNodes[i].getMinCoordinate(primary)
            - lastNodes[i].getRightEdge(primary);

        // This is the gap across the seam, since positions repeat every extent. With the first
        // node at 0 and the last ending at the measured span, it equals the margin measureExtent
        // added.
        if (gap < minGaps[i]) {
          // clearanceLimits is null on the first pass of layoutFromRoot. A seam narrower than its
          // limit therefore widens extent only on the pass after repositioning.
          if ((clearanceLimits != null) && (gap < clearanceLimits[i])) {
            extent += clearanceLimits[i] - gap;
            minGaps[i] = clearanceLimits[i];
          } else {
            minGaps[i] = gap;
          }
        }
      }
    }

    computeMaxSeparations();
    computeExtraSpacing();

    if (clearanceLimits == null) {
      clearanceLimits = new float[levelCount];
    }

    // set minimum width thresholds
    for (int i = 0; i < levelCount; i++) {
      // Every pass resets the limits to the sibling spacing before collisions scale them.
      clearanceLimits[i] = primaryOffset;
    }

    // sample all angles
    float angularExtent = 0;
    for (int i = 1; i < levelCount; i++) {
      float maxSeparation = maxSeparations[i];
      float separation = (0.5f * (levelWidths[i - 1] + levelWidths[i]))
          + perpendicularOffset;
      if (extraSpacing != null) {
        float extra = computeCircleOffset(angularExtent, extraSpacing[i]);
        if (extra > separation) {
          separation = extra;
        }
      }

      // Radii accumulate level by level in arc units. Below sweep 1 the primary-axis semi-axis is
      // sweep times the radius, so the step is divided by sweep to keep the same clearance there.
      angularExtent += (getSweepFactor() < 1) ? (separation / (float) getSweepFactor())
          : separation;

      float angle = (float) arcToAngle(angularExtent, getSweepFactor());

      // detect collisions
      if (angle < maxSeparation) {
        float expansion = (float) angleToArc(maxSeparation, getSweepFactor());

        if ((expansion - angularExtent) > (1.3f * separation)) {
          // much to be redistributed between levels
          clearanceLimits[i] *= extent / angle;
          needsRepositioning = true;
        } else {
          angularExtent = expansion;
        }
      }
    }
  }

  /**
   * Measures the degree of separation between all nodes on a level.
   * 
   * @param ancestor
   *            the node to collect together with its descendants
   * @param level
   *            the level, starting at zero for the root level
   */
  private void collectLevel(TNode ancestor, int level) {

    addPercPoints(1);
    layoutStepPerformed();

    // determine dimensions of node
    float diameter = ancestor.getSize(getSecondaryAxis());

    if (diameter > levelWidths[level]) {
      levelWidths[level] = diameter;
    }

    if (firstNodes[level] == null) {
      firstNodes[level] = ancestor;
    }

    if (lastNodes[level] != null) {
      // determine how closely placed this node is to previous node in level
      int primary = getPrimaryAxis();
      float gap = ancestor.getMinCoordinate(primary)
          - lastNodes[level].getRightEdge(primary);

      if (gap < minGaps[level]) {
        minGaps[level] = gap;
      }
    }

    ancestor.clearPaths();
    // Each node links to the node collected before it on its level. The level's head is therefore
    // the last node collected, and links run backward in collection order.
    ancestor.setThreadLink(lastNodes[level]);
    lastNodes[level] = ancestor;

    TNodeIterator i = ancestor.virtualChildrenIterator();
    while (i.hasNext()) {
      TNode n = i.next();
      collectLevel(n, level + 1);
    }
  }

  /**
   * Determines the maximum separation between nodes on each level. In this
   * layout style, it is determined by the size of each node, and the distance
   * between adjacent nodes that fall underneath different siblings.
   */
  private void computeMaxSeparations() {

    maxSeparations = new float[levelCount];
    maxSeparations[0] = 0;
    int primary = getPrimaryAxis();
    float siblingOffset = getMinOffset(primary);
    float defaultGap = getMaxOffset(primary);

    for (int i = 1; i < levelCount; i++) {
      // The floor keeps maxSeparations positive for levels with fewer than two nodes, which skip
      // the loop.
      float spacing = 0.0001f; // some nonzero minimum value

      TNode node;
      TNode start = node = lastNodes[i];
      TNode next = (node != null) ? (node.getThreadLink()) : null;
      if ((next != null) && (next != node)) {
        do {
          float size1 = 0.5f * node.getSize(primary);
          float size2 = 0.5f * next.getSize(primary);
          float separation = node.getMinCoordinate(primary)
              - next.getRightEdge(primary);

          // A negative gap belongs to the pair across the seam, and adding extent measures it
          // around the wrap.
          if (separation < 0) {
            separation += extent;
          }

          // Neighbours under different parents need the subgraph spacing instead of the sibling
          // spacing.
          float offset = (node.getParent() == next.getParent()) ? siblingOffset
              : defaultGap;
          // Compression is the ratio of required to actual center distance for a neighbour pair,
          // and the tightest pair decides. With extent 1000, two nodes of size 20, a gap of 30 and
          // spacing 10, it is (10 + 20)/(30 + 20) = 0.6, so the level needs a circumference of
          // 600.
          float compression = (offset + size1 + size2)
              / (separation + size1 + size2);

          if (compression > spacing) {
            spacing = compression;
          }

          // Compression is capped at 1 below, so no later pair can change the result.
          if (spacing >= 1.0) {
            break;
          }

          node = next;
          next = node.getThreadLink();
        } while (node != start);
      }

      if (spacing > 1.0) {
        spacing = 1f;
      }

      maxSeparations[i] = extent * spacing;
      addPercPoints(1);
      layoutStepPerformed();
    }
  }

  /**
   * Computes minimum and maximum separations for levels containing alternating
   * circles.
   */
  private void computeAlternatingSeparations() {

    lowerSeparations = new float[levelCount];
    upperSeparations = new float[levelCount];
    isAlternatingLevel = new boolean[levelCount];

    lowerSeparations[0] = 0;
    upperSeparations[0] = 0;
    int primary = getPrimaryAxis();
    float siblingOffset = getMinOffset(primary);

    for (int i = 1; i < levelCount; i++) {
      float lowerSeparation = 0.0001f; // some nonzero minimum values
      float upperSeparation = 0.0001f;

      TNode node;
      TNode start = node = lastNodes[i];
      TNode next = (node != null) ? (node.getThreadLink()) : null;
      TNode prev = (next != null) ? (next.getThreadLink()) : null;

      isAlternatingLevel[i] = false;

      // The loop needs at least three distinct nodes in the ring.
      if ((prev != null) && (prev != node)) {
        int nodeCount = 0;
        do {
          float size1;
          float size2;
          float gap;

          // When the next node sits on the other circle, the nearest node on the same circle is
          // two links away. The gap is then measured to that node, across the one between.
          if (node.getAngle() != next.getAngle()) {
            size1 = 0.5f * node.getSize(primary);
            size2 = 0.5f * prev.getSize(primary);
            gap = node.getMinCoordinate(primary) - prev.getRightEdge(primary);
            if (gap < 0) {
              gap += extent;
            }
          } else {
            size1 = 0.5f * node.getSize(primary);
            size2 = 0.5f * next.getSize(primary);
            gap = node.getMinCoordinate(primary) - next.getRightEdge(primary);
            if (gap < 0) {
              gap += extent;
            }
          }

          nodeCount++;

          float compression = (siblingOffset + size1 + size2)
              / (gap + size1 + size2);

          // Circle 0 pairs feed the upper bound and circle 1 pairs the lower one. Compressions
          // above 1 are skipped rather than capped.
          if (node.getAngle() == 0) {
            if ((compression <= 1f) && (compression > upperSeparation)) {
              upperSeparation = compression;
            }
          } else {
            if ((compression <= 1f) && (compression > lowerSeparation)) {
              lowerSeparation = compression;
            }
          }

          node = next;
          next = prev;
          prev = next.getThreadLink();
        } while (node != start);

        // Only levels with more than four nodes qualify, and only while both circles need less
        // than the single-circle bound.
        if (nodeCount > 4) {
          isAlternatingLevel[i] = true;
        }
      }

      lowerSeparations[i] = extent * lowerSeparation;
      upperSeparations[i] = extent * upperSeparation;
      if ((lowerSeparations[i] >= maxSeparations[i])
          || (upperSeparations[i] >= maxSeparations[i])) {
        isAlternatingLevel[i] = false;
      }
      addPercPoints(1);
      layoutStepPerformed();
    }

    // The all-alternating setting overrides these checks for every level except the root.
    if (isAllLevelsAlternating2()) {
      for (int i = 1; i < levelCount; i++) {
        isAlternatingLevel[i] = true;
      }
    }
    isAlternatingLevel[0] = false;
  }

  /**
   * Compute maximum required angles for discrete circles.
   */
  private void computeAngleSamples() {

    angularBounds = new float[levelCount][];
    isAlternatingLevel = new boolean[levelCount];

    for (int i = 1; i < levelCount; i++) {
      computeLevelAngles(i, getCircleCount(i));
      addPercPoints(1);
      layoutStepPerformed();
    }

    isAlternatingLevel[0] = false;
  }

  /**
   * Determines the maximum separations between nodes along each independent
   * circle.
   * 
   * @param level
   *            the index of the level, starting at zero for the root level
   * @param circleCount
   *            the count of desired circles centered on this level
   */
  // bounds for angular distances given discrete circles
  private void computeLevelAngles(int level, int circleCount) {
    if (level == 0) {
      angularBounds[0] = new float[1];
      angularBounds[0][0] = 0;
      isAlternatingLevel[0] = false;
      return;
    }

    int circlesDrawn = circleCount;
    angularBounds[level] = new float[circlesDrawn];
    int primary = getPrimaryAxis();
    float siblingOffset = getMinOffset(primary);
    TNode[] lastNodes = new TNode[circlesDrawn];
    float[] spacings = new float[circlesDrawn];

    for (int i = 0; i < circlesDrawn; i++) {
      spacings[i] = 0.0001f; // some nonzero minimum value
      lastNodes[i] = null;
    }

    TNode node;
    TNode start = node = this.lastNodes[level];
    if (node == null) {
      isAlternatingLevel[level] = false;
      return;
    }
    isAlternatingLevel[level] = true;

    do {
      // Circle indices must come from spreadLevel run with the same count on this level, or the
      // array lookups go out of range.
      int angle = (int) (node.getAngle());

      if ((lastNodes[angle] != null) && (lastNodes[angle] != node)) {
        float size1 = 0.5f * node.getSize(primary);
        float size2 = 0.5f * lastNodes[angle].getSize(primary);
        // The walk goes backward, so the earlier-visited node on the same circle lies further
        // along the primary axis. Its left edge minus this node's right edge is the gap.
        float gap = lastNodes[angle].getMinCoordinate(primary)
            - node.getRightEdge(primary);

        if (gap < 0) {
          gap += extent;
        }

        float compression = (siblingOffset + size1 + size2)
            / (gap + size1 + size2);

        if ((compression <= 1) && (compression > spacings[angle])) {
          spacings[angle] = compression;
        }
      } else if (lastNodes[angle] == null) {
        // A node that is the first seen on its circle becomes the new stopping point. The walk
        // thus continues a full turn after the last circle is first reached.
        start = node;
      }
      lastNodes[angle] = node;
      node = node.getThreadLink();
    } while ((node != null) && (node != start));

    for (int i = 0; i < circlesDrawn; i++) {
      angularBounds[level][i] = extent * spacings[i];
    }

    // A single circle is never alternating. Otherwise, unless all levels alternate, any circle
    // whose bound reaches the single-circle bound rules the level out.
    if (circlesDrawn < 2) {
      isAlternatingLevel[level] = false;
    } else if (isAllLevelsAlternating2()) {
      isAlternatingLevel[level] = true;
    } else {
      for (int i = 0; i < circlesDrawn; i++) {
        if (angularBounds[level][i] >= maxSeparations[level]) {
          isAlternatingLevel[level] = false;
        }
      }
    }
  }

  /**
   * Returns the count of how many circles to draw for a specific level.
   * 
   * @param level
   *            the index of the level, starting at zero for the root level
   * @return the circle count
   */
  private int getCircleCount(int level) {

    if (level == 0) // no siblings
    {
      return 1;
    }

    TNode node = lastNodes[level];
    if (node == null) {
      return 0;
    }

    TNode start = node;
    int nodeCount = 0;

    do {
      nodeCount++;
      node = node.getThreadLink();
    } while ((node != null) && (node != start));

    int alternatingCount = alternatingCircleCount;
    // Once computeAlternatingCounts has run, its per-level counts replace the configured count.
    if (alternatingCounts != null) {
      alternatingCount = alternatingCounts[level];
    }

    // The count drops until there are more than two nodes per circle: five nodes and a count of 3
    // give 2.
    if (!isAllLevelsAlternating2()) // eliminate isolated nodes
    {
      while (nodeCount <= (2 * alternatingCount)) {
        alternatingCount--;
      }
    }

    // The result is at least 1 and at most the node count.
    if (alternatingCount <= 0) {
      alternatingCount = 1;
    }

    return Math.min(alternatingCount, nodeCount);
  }

  /**
   * Determines the extra spacing required for each level depending on the size
   * of the parent of the subgroup being arranged.
   */
  private void computeExtraSpacing() {
    if (getBaseRadius() != 0) // additional offset sometimes needed
    {
      int primary = getPrimaryAxis();

      for (int i = 2; i < levelCount; i++) {
        TNode start = lastNodes[i];
        TNode node = (start != null) ? start.getParent() : null;
        TNode min = start;
        TNode max = start;
        TNode next = (start != null) ? start.getThreadLink() : null;

        // Consecutive nodes with the same parent form a run. min is the run's first node in walk
        // order and has the largest center, so the difference is the run's spread. The final run
        // is checked after the loop.
        while ((next != start) && (next != null)) {
          if (next.getParent() == node) {
            max = next;
          } else {
            if (min != max) {
              float separation = min.getCenter(primary) - max.getCenter(primary);
              if (separation > extraSpacing[i]) {
                extraSpacing[i] = separation;
              }
            }
            node = next.getParent();
            min = max = next;
          }

          next = next.getThreadLink();
        }

        if (min != max) {
          float separation = min.getCenter(primary) - max.getCenter(primary);
          if (separation > extraSpacing[i]) {
            extraSpacing[i] = separation;
          }
        }
      }
    }
  }

  /**
   * Determines circle counts needed to place each level most compactly without
   * overlapping any other element in the layout.
   */
  private void computeAlternatingCounts() {

    alternatingCounts = new int[levelCount];
    angularBounds = new float[levelCount][];
    isAlternatingLevel = new boolean[levelCount];

    double totalAngle = 0;

    for (int i = 1; i < levelCount; i++) {
      double preferredAngle = Double.MAX_VALUE;
      int preferredCount = 1;

      // One to four circles are tried, and the count with the smallest estimated radius wins; ties
      // keep the smaller count. The chosen radius becomes the starting radius for the next level.
      for (int centerCount = 1; centerCount < 5; centerCount++) {
        // Each trial overwrites this level's circle indices and angularBounds. layoutFromRoot
        // reassigns them afterward through spreadLevels.
        spreadLevel(i, centerCount);
        computeLevelAngles(i, centerCount);
        double angle = estimateLevelAngle(i - 1, totalAngle);
        if (angle < preferredAngle) {
          preferredAngle = angle;
          preferredCount = centerCount;
        }
      }

      alternatingCounts[i] = preferredCount;
      totalAngle = preferredAngle;
    }
  }

  /**
   * Returns a rough estimate of the outermost level angle needed.
   * 
   * @param level
   *            the level whose angle we want
   * @param angularExtent
   *            the rough angular extent of the prior level
   * @return the angular scope of the circles of the level
   */
  private double estimateLevelAngle(int level, double angularExtent) {
    // This follows placeSubtree's radius rule for one level, without the arcLimited case, and
    // returns a radius in arc units. It needs isAlternatingLevel and angularBounds for level + 1
    // from the computeLevelAngles call just before.
    int perpendicular = getSecondaryAxis();
    double angularInterval = 0;
    float angle = 0;
    float maxAngle = extent;
    float separation = extent;
    float perpendicularOffset = getMinOffset(perpendicular);
    double sweep = getSweepFactor();
    float outermostAngle = extent;
    float maxSeparation = maxSeparations[level + 1];

    separation = (0.5f * (levelWidths[level] + levelWidths[level + 1]))
        + perpendicularOffset;
    if (extraSpacing != null) {
      float extra = computeCircleOffset((float) angularExtent,
          extraSpacing[level + 1]);
      if (extra > separation) {
        separation = extra;
      }
    }

    angularInterval = ((sweep < 1) ? (angularExtent + (separation / (float) sweep))
        : (angularExtent + separation));
    // determine equivalent angle at those radii
    angle = (float) arcToAngle(angularInterval, sweep);

    // detect collisions
    if (!(angle > outermostAngle) && (angle < maxSeparation)) {
      double maxInterval = angleToArc(maxSeparation, sweep);

      if (isCentered() && isAlternatingLevel[level + 1]) // place in available
      // space between two
      // pieces
      {
        float squareInterval = levelWidths[level + 1] + perpendicularOffset;
        if (sweep < 1) {
          squareInterval /= (float) sweep;
        }

        double targetInterval = angularInterval;
        int geometricCount = angularBounds[level + 1].length;
        for (int i = 0; i < geometricCount; i++) {
          float maxValidAngle = angularBounds[level + 1][i];
          if (angle < maxValidAngle) {
            double maxValidInterval = angleToArc(maxValidAngle, sweep);
            if (maxValidInterval - (i * squareInterval) > targetInterval) {
              targetInterval = maxValidInterval - (i * squareInterval);
            }
          }
        }

        if (targetInterval + ((geometricCount - 1) * squareInterval) < maxInterval) {
          angularInterval = targetInterval + ((geometricCount - 1) * squareInterval);
        } else {
          angularInterval = maxInterval;
        }
      } else {
        angularInterval = maxInterval;
      }
    }
    return angularInterval;
  }

  /**
   * Lays out the tree around a given root.
   * 
   * @param root
   *            the root of the tree
   * @param center
   *            the start position of the layout along the primary axis
   * @param width
   *            the offset of the layout along the secondary axis
   * @return the maximum coordinate along the primary axis
   */
  private float layoutTree(TNode root, float center, float width) {
    int primary = getPrimaryAxis();
    int secondary = getSecondaryAxis();
    float rootCenter = root.getCenter(primary);
    float[] extremes = new float[2];

    // The root sits at the origin while the fan is built, and the final shift moves the smallest
    // primary edge to center. Extremes of −150..150 with center 20 give a shift of 170 and a
    // result of 320.
    root.setCenter(primary, 0);
    root.setCenter(secondary, 0);
    extremes[0] = root.getMinCoordinate(primary);
    extremes[1] = root.getRightEdge(primary);

    placeSubtree(0, root, rootCenter, 0.0, 0.0, extremes);

    float dx;
    float dy;
    if (primary == 0) {
      dx = center - extremes[0];
      dy = width;
      extremes[0] += dx;
      extremes[1] += dx;
    } else {
      dx = width;
      dy = center - extremes[0];
      extremes[0] += dy;
      extremes[1] += dy;
    }

    getGraph().translateSubtree(root, dx, dy);
    layoutStepPerformed();
    return extremes[1];
  }

  /**
   * Lays out children of a given root.
   * 
   * @param level
   *            the level of the root of the subtree
   * @param ancestor
   *            the root of the subtree
   * @param center
   *            the primary coordinate of the center of the root
   * @param theta
   *            the angular coordinate at which to start development of the
   *            fan-out
   * @param radius
   *            the radial coordinate at which to start development of the
   *            fan-out
   * @param extremes
   *            a container of extremes along the primary axis
   */
  private void placeSubtree(int level, TNode ancestor, float center,
      double theta, double radius, float[] extremes) {

    int primary = getPrimaryAxis();
    int perpendicular = getSecondaryAxis();
    float offset = 0;
    double circles = 0;
    float separation = 0;
    double angles = 1;
    float maxAngle = extent;
    float extent = this.extent;
    float perpendicularOffset = getMinOffset(perpendicular);
    boolean isAlternating = false;
    double sweep = getSweepFactor();
    float outermostAngle = extent;

    addPercPoints(1);
    layoutStepPerformed();

    TNode node = ancestor.getFirstRealChild();

    if (node != null) {
      float maxSeparation = maxSeparations[level + 1];

      separation = (0.5f * (levelWidths[level] + levelWidths[level + 1]))
          + perpendicularOffset;
      if (extraSpacing != null) {
        float extra = computeCircleOffset((float) radius,
            extraSpacing[level + 1]);
        if (extra > separation) {
          separation = extra;
        }
      }

      circles = ((sweep < 1) ? (radius + (separation / (float) sweep))
          : (radius + separation));

      // determine equivalent angle at those radii
      float angle = (float) arcToAngle(circles, sweep);

      // Ensure that circles alternate between clockwise and counterclockwise
      // when the
      // outside arc is not wide enough to prevent rubbing.

      boolean arcLimited = (isCentered() && isAlternatingLevel[level + 1] && isAllLevelsAlternating2());
      // When the circumference exceeds extent, angles = extent / circumference keeps primary
      // distances equal to arc lengths, so the fan covers less than a full turn. Extent 600 on a
      // circumference of 900 spreads the children over two thirds of a turn.
      if ((angle > outermostAngle) && !arcLimited) {
        if (isFirstCircleEvenlySpaced && (level == 0)) {
          angles = 1; // 360 degrees
        } else {
          angles = outermostAngle / angle; // overlap, so squash entire tree
        }
      } else if ((angle < maxSeparation) || arcLimited) {
        double maxCircles = angleToArc(maxSeparation, sweep);
        if (isCentered() && isAlternatingLevel[level + 1]) // place in available
        // space between two
        // pieces
        {
          double trialCircles;

          // In alternating mode, separation becomes the step between circles instead of the radial
          // step to the next level.
          separation = perpendicularOffset + levelWidths[level + 1];
          if (sweep < 1) {
            separation /= (float) sweep;
          }
          if (angularBounds != null) {
            trialCircles = circles;
            int geometricCount = angularBounds[level + 1].length;
            for (int i = 0; i < geometricCount; i++) {
              float maxValidAngle = angularBounds[level + 1][i];
              if (angle < maxValidAngle) {
                double maxValidCircles = angleToArc(maxValidAngle, sweep);
                if (maxValidCircles - (i * separation) > trialCircles) {
                  trialCircles = maxValidCircles - (i * separation);
                }
              }
            }
            // Alternating circles are kept only while their outer radius stays below the
            // single-circle radius, unless all levels alternate.
            if ((trialCircles + ((geometricCount - 1) * separation) < maxCircles)
                || isAllLevelsAlternating2()) {
              circles = trialCircles + ((geometricCount - 1) * separation);
              isAlternating = true;
            } else {
              circles = maxCircles;
            }
          } else if (lowerSeparations != null) {
            trialCircles = circles;

            float maxValidAngle = lowerSeparations[level + 1];
            if (angle < maxValidAngle) {
              double validCircles = angleToArc(maxValidAngle, sweep);
              if (validCircles > trialCircles) {
                trialCircles = validCircles;
              }
            }

            maxValidAngle = upperSeparations[level + 1];
            if (angle < maxValidAngle) {
              double validCircles = angleToArc(maxValidAngle, sweep);
              if (validCircles - separation > trialCircles) {
                trialCircles = validCircles - separation;
              }
            }

            if (trialCircles + separation < maxCircles || isAllLevelsAlternating2()) {
              circles = trialCircles + separation;
              isAlternating = true;
            } else {
              circles = maxCircles;
            }
          } else {
            circles = maxCircles;
          }
        } else {
          circles = maxCircles;
        }
      }

      // At the root this offset puts the first real child at theta 0, which is (0, radius) on the
      // positive secondary axis.
      if (ancestor.getParent() == null) // root
      {
        offset = center - node.getCenter(primary);
      }
    }

    TNodeIterator i = ancestor.virtualChildrenIterator();

    while (i.hasNext()) {
      TNode n = i.next();

      float pos = n.getCenter(primary);
      // Theta accumulates: each child's angle is the base for its own children, measured from its
      // own primary center pos.
      double theta1 = theta + (TWO_PI * angles * (pos - center + offset) / outermostAngle);
      double revisedTheta = lookupArcAngle(theta1);
      float x;
      float y;

      if (isAlternating) {
        if (angularBounds != null) {
          // Circle index k pulls the node inward by k steps. With an outer radius of 200 and a
          // step of 30, index 2 sits at 140.
          double revisedRadius = circles - ((int) n.getAngle() * separation);

          // sweep stretches the primary coordinate, so points follow an ellipse with semi-axes
          // sweep·r and r.
          x = (float) (sweep * revisedRadius * Math.sin(revisedTheta));
          y = (float) (revisedRadius * Math.cos(revisedTheta));
        } else {
          if (n.getAngle() == 1) {
            x = (float) (sweep * (circles - separation) * Math.sin(revisedTheta));
            y = (float) ((circles - separation) * Math.cos(revisedTheta));
          } else {
            x = (float) (sweep * circles * Math.sin(revisedTheta));
            y = (float) (circles * Math.cos(revisedTheta));
          }
        }
      } else {

        x = (float) (sweep * circles * Math.sin(revisedTheta));
        y = (float) (circles * Math.cos(revisedTheta));
      }

      setNodePosition(n, x, y); // position at exact location

      if (n.getMinCoordinate(primary) < extremes[0]) {
        extremes[0] = n.getMinCoordinate(primary);
      }
      if (n.getRightEdge(primary) > extremes[1]) {
        extremes[1] = n.getRightEdge(primary);
      }

      // place children
      placeSubtree(level + 1, n, pos, theta1, circles, extremes);
    }
  }

  /**
   * Sets the position of a node in rectilinear coordinates and adjusts for
   * orientation mode.
   * 
   * @param node
   *            the node to place
   * @param x
   *            the x coordinate
   * @param y
   *            the y coordinate
   */
  void setNodePosition(TNode node, float x, float y) {
    int primary = getPrimaryAxis();
    int secondary = getSecondaryAxis();

    switch (getOrientation()) {
    case 1: // left-right

      // Orientation 1 handles a point beyond half the node's size by pulling the node toward the
      // origin by half its size, so its outer edge meets the point. Size 20 at x = 50 gets center
      // 40. Within half its size the node stays centered.
      if (x > (0.5f * node.getRawSize(primary))) {
        node.setCenter(primary, x - (0.5f * node.getRawSize(primary)));
      } else if (x < (-0.5f * node
          .getRawSize(primary))) {
        node.setCenter(primary, x + (0.5f * node.getRawSize(primary)));
      } else {
        node.setCenter(primary, x);
      }

      if (y > (0.5f * node.getRawSize(secondary))) {
        node.setCenter(secondary, y - (0.5f * node
            .getRawSize(secondary)));
      } else if (y < (-0.5f * node
          .getRawSize(secondary))) {
        node.setCenter(secondary, y + (0.5f * node
            .getRawSize(secondary)));
      } else {
        node.setCenter(secondary, y);
      }

      break;

    case -1: // right-left

      // Orientation −1 pushes such nodes outward instead, so the inner edge meets the point. Size
      // 20 at x = 50 gets center 60.
      if (x > (0.5f * node.getRawSize(primary))) {
        node.setCenter(primary, x + (0.5f * node.getRawSize(primary)));
      } else if (x < (-0.5f * node
          .getRawSize(primary))) {
        node.setCenter(primary, x - (0.5f * node.getRawSize(primary)));
      } else {
        node.setCenter(primary, x);
      }

      if (y > (0.5f * node.getRawSize(secondary))) {
        node.setCenter(secondary, y + (0.5f * node
            .getRawSize(secondary)));
      } else if (y < (-0.5f * node
          .getRawSize(secondary))) {
        node.setCenter(secondary, y - (0.5f * node
            .getRawSize(secondary)));
      } else {
        node.setCenter(secondary, y);
      }

      break;

    default:
      node.setCenter(primary, x);
      node.setCenter(secondary, y);

      break;
    }
  }

  /**
   * Returns the offset of additional room to allocate for counter-movement in
   * concentric circles.
   * 
   * @param nodeSeparation
   *            the present angular separation between siblings
   * @param separation
   *            the desired linear separation between siblings
   * @return the offset
   */
  float computeCircleOffset(float nodeSeparation, float separation) {
    float offset = 0;
    float radius = getBaseRadius();

    // The base radius is used as an angle here. If either input is below 0.01, no offset is added.
    if (radius < 0.01f) {
      return 0;
    }
    if (separation < 0.01f) {
      return 0;
    }
    float linearOffset = separation / radius;

    // The tangent term is taken only below about π, where tan(radius/2) is positive. At or above
    // that, the full offset stays 0.
    if (radius < 3.14) {
      offset = separation / (float) (2.0 * Math.tan(radius / 2.0f));
    }

    // Up to twice the separation, the result blends linearly from separation/radius at zero to the
    // full offset. With radius 1 and separation 2, the full offset is 2/(2·tan 0.5) ≈ 1.83 and the
    // linear offset is 2. A node separation of 2 then gives about 1.91.
    if (nodeSeparation > (2.0f * separation)) {
      return offset;
    } else {
      return (nodeSeparation / (2.0f * separation)
          * (offset - linearOffset)) + linearOffset;
    }
  }

  /**
   * Converts an arc length at a certain ratio to an angle.
   * 
   * @param arc
   *            the arc length
   * @param ratio
   *            the ratio of arc length to angle that is maintained between
   *            consecutive points in the arc
   * @return the angle in radians
   */
  private static double arcToAngle(double arc, double ratio) {
    if (ratio == 1) {
      return TWO_PI * arc;
    }

    // The ratio-1 case above gives 2π·arc. Otherwise arc is scaled by the well-known perimeter
    // approximation for an ellipse with semi-axes ratio and 1, where a2 is ((ratio − 1)/(ratio +
    // 1))². For ratio 3, a2 = 0.25, which gives 4π·63.8125/60 ≈ 13.36 per unit arc. For ratio 1,
    // a2 = 0 and the result is exactly 2π.
    double a = (ratio - 1) / (ratio + 1);
    double a2 = a * a;
    double numerator = 64 - (3 * a2 * a2);
    double denominator = 64 - (16 * a2);
    return (PI * arc * (1 + ratio) * numerator) / denominator;
  }

  /**
   * Converts an angle to an arc length given that beyond that angle, equal arc
   * lengths at that ratio will become closer and closer in angle.
   * 
   * @param angle
   *            an angle in radians
   * @param ratio
   *            the curving ratio where ratio of arg to angle is maintained
   *            between consecutive points in the arc
   * @return the equivalent arc
   */
  private static double angleToArc(double angle, double ratio) {
    if (ratio == 1) {
      return angle / TWO_PI;
    }

    // This is the exact inverse of arcToAngle for the same ratio, with numerator and denominator
    // swapped, so angleToArc(arcToAngle(r, k), k) returns r. With ratio 1, a length of 2π maps
    // back to 1.
    double a = (ratio - 1) / (ratio + 1);
    double a2 = a * a;
    double numerator = 64 - (16 * a2);
    double denominator = 64 - (3 * a2 * a2);
    return ((angle * numerator) / denominator) / (1 + ratio) / PI;
  }

  /**
   * Produces a lookup table holding how many radians around the circumference
   * of a circle are needed to travel a certain distance from the 12 o'clock
   * position for a certain radius ratio.
   * 
   * @param ratio
   *            the ratio of eccentricity
   * @return the lookup table
   */
  // number of samples, the arc length table
  static double[] buildArcTable(double ratio) {
    if (ratio == 1f) {
      return null; // no need for one
    }

    // Entry i holds the parametric angle at which the ellipse x = ratio·sin, y = cos, walked from
    // the 12 o'clock point, has covered i/500 of its approximate perimeter. Index 500 is pinned to
    // a full turn.
    double[] arcTable = new double[501];
    double arcIncr = arcToAngle(1, ratio) / 500; // measure of each angle offset
    double currentAngle = 0; // initialize angle
    double currentArcLength = 0; // initialize arc length measured

    for (int i = 0; i < 500; i++) {
      double oldAngle = currentAngle; // save for loop
      double oldArcLength = currentArcLength;
      double oldX = ratio * Math.sin(oldAngle);
      double oldY = Math.cos(oldAngle);
      double newX, newY;

      // The angle advances in fixed steps of 0.0001 rad while chord lengths are summed. Each entry
      // therefore overshoots its target arc by at most one step.
      while (oldArcLength < (i * arcIncr)) {
        // iterate through smaller angles, until the sought arc is gained
        currentAngle += 0.0001;
        newX = ratio * Math.sin(currentAngle); // locate the new node
        newY = Math.cos(currentAngle);

        oldArcLength += Math.sqrt(((newX - oldX) * (newX - oldX))
            + ((newY - oldY) * (newY - oldY)));
        oldX = newX;
        oldY = newY;
      }

      arcTable[i] = currentAngle; // store destination angle
      currentArcLength = oldArcLength;
    }

    arcTable[500] = TWO_PI;
    return arcTable;
  }

  /**
   * Prepares to use a table of angles for different arc lengths.
   * 
   * @param arcTable
   *            the table previously built by calling buildArcTable
   */
  void setArcTable(double[] arcTable) {
    this.arcLengthTable = arcTable;
  }

  /**
   * Looks up the angle associated with an arc where the ratio of arc length to
   * angle is ratio. This method uses the ratio and the lookup table.
   * 
   * @param dAngle
   *            the angle to look up
   * @return the closest value to the next average angle on the path
   */

  private double lookupArcAngle(double dAngle) {
    double d = dAngle;

    // A null table (ratio 1, a plain circle) leaves the angle unchanged, since equal angles
    // already give equal arcs.
    if (arcLengthTable == null) {
      return d;
    }

    if (d < 0) {
      d += TWO_PI;
    }
    if (d > TWO_PI) {
      d -= TWO_PI;
    }

    // At most one turn is added or removed before this mapping. [0, 2π] maps onto indices 0..500
    // with linear interpolation. An input of π lands exactly on entry 250. An input still at or
    // past a full turn returns 2π, and one still negative returns 0.
    d = (500 * d) / TWO_PI;
    int i = (int) d;

    if (i >= 500) {
      return TWO_PI;
    } else if (i < 0) {
      return 0;
    }

    return arcLengthTable[i]
        + ((arcLengthTable[i + 1] - arcLengthTable[i]) * (d - i));
  }
}
