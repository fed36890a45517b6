/*
 * Moves the nodes of the lower of two consecutive levels along the level axis so that orthogonal
 * segments entering them do not come within minSpacing of crossing segments that run the other
 * way. run first numbers the upper level's segments, storing each index in the segment's offset,
 * and marks single-chain nodes on the lower level with scratch value 4711. It then walks the
 * lower-level nodes in iterator order. Each node is moved left while it stays clear of the
 * previous node; otherwise it and the following nodes are pushed right. leftClearance and
 * rightClearance are shared state: nodeHasOverlap resets them, findOverlaps raises them, and
 * repositionNode reads them to choose each move.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * This algorithm handles the positioning of the nodes on a level
 * in order to get the routed links between any two consecutive levels
 * a meaningful configuration.
 */
final class OrthLinkRepositionAlgorithm extends HLevelAlgorithm {
  
  /**
   * The minimum spacing between links.
   */
  private float minSpacing;
  /**
   * The indexed segments, needed for easy lookup.
   */
  private HSegment segments[];
  
  /**
   * Largest distances the current node has to move left or right to clear the overlaps found; they
   * are valid only after nodeHasOverlap has run for that node.
   */
  private float leftClearance;
  private float rightClearance;
  
  /**
   * The spacing is measured along the axis given by the opposite margin mode.
   */
  OrthLinkRepositionAlgorithm(HGraph g) {
    minSpacing = g.getLinkSpacing(g.getOppositeMarginMode());
  }
  
  protected void init(HLevel upperLevel, HLevel lowerLevel) {
    super.init(upperLevel, lowerLevel);
  }
  
  @Override
  void clear() {
    super.clear();
    segments = null;
  }
  
  public void run() {
    
    assignSegmentIndices();
    
    markNodesForRepositioning();
    
    repositionAll();
    
    segments = null;
    
  }
  
  /**
   * Assigns a unique index of every segment between two consecutive levels.
   */
  final void assignSegmentIndices() {
    // The segments are counted in a first pass so the array can be sized, then filled in a second
    // pass in the same order; findOverlaps depends on this index order.
    HSegmentIterator i = getUpperLevel().leftSegmentIterator();
    int count = 0;
    while(i.hasNext()) {
      i.next();
      count++;
    }
    segments = new HSegment[count];
    i = getUpperLevel().leftSegmentIterator();
    int index = 0;
    while(i.hasNext()) {
      HSegment seg = (HSegment) i.next();
      segments[index] = seg;
      // The offset is set to the array index so findOverlaps can start its scan just after a
      // segment; this overwrites whatever offset the segment held.
      seg.setOffset((float) index++);
    }
  }
  
  final void markNodesForRepositioning() {
    // mark all single chain nodes
    HNodeIterator i = getLowerLevel().nodeIterator();
    while (i.hasNext()) {
      HNode node = i.next();
      // placeNode reads the 4711 marker to move a chain's lower node together with it; every other
      // lower-level node is reset to 0, so only nodes that pass the test now carry the marker.
      if (isSingleChainNode(node))
        node.setScratchC(4711);
      else
        node.setScratchC(0);
    }
  }
  
  final boolean hasOverlap(HSegment segment) {
    if (!segment.getLink().isOrthogonal())
      return false;
    int levelFlowDir = getLevelFlowDir();
    
    // A segment counts as running backward only when its source lies more than 0.0002 beyond its
    // target; the tolerance keeps rounding noise in segments that are nearly straight from
    // counting.
    if (segment.getSourceCoordinate(levelFlowDir) > 
      segment.getTargetCoordinate(levelFlowDir) + 0.0002f
    )
      return true;
    return false;
    
  }
  
  final boolean findOverlaps(HSegment segment) {
    
    if (!segment.getLink().isOrthogonal())
      return false;

    int levelFlowDir = getLevelFlowDir();
    // Only forward-running orthogonal segments are checked; each is tested against the
    // later-indexed segments whose source lies strictly inside (target - minSpacing, target +
    // minSpacing).
    float theTargetLeft  = segment.getTargetCoordinate(levelFlowDir);
    boolean result = false;
    
    if (segment.getSourceCoordinate(levelFlowDir) < theTargetLeft) {
    
      final float minLeft  = theTargetLeft - minSpacing;
      final float minRight = theTargetLeft + minSpacing;

      int index = ((int) segment.getOffset()) + 1;

      while (index < segments.length) {
        HSegment currentSegment = segments[index ++];

        float currentSourceLeft = currentSegment.getSourceCoordinate(levelFlowDir);

        // Example: with target 100 and minSpacing 10, a later segment with source 95 gives
        // overlapLeft 15 and overlapRight 5. If that segment runs backward, leftClearance grows to
        // at least 5 and rightClearance to at least 15.
        float overlapLeft = currentSourceLeft - minLeft;
        if (overlapLeft <= 0.0f)
          continue;
            
        // The loop ends at the first segment at or beyond target + minSpacing, so later indices
        // are treated as lying no further back.
        float overlapRight = minRight - currentSourceLeft;
        if (overlapRight <= 0.0f)
          break;
        
        if (hasOverlap(currentSegment)) {
          if (overlapRight > leftClearance)
            leftClearance = overlapRight;
          if (overlapLeft > rightClearance)
            rightClearance = overlapLeft;
          result = true;
        }
      }
    }
    return result;
  }
  
  final boolean nodeHasOverlap(HNode node) {
    
    HSegmentIterator i = node.getInSegments();
    // The clearances are reset for every node, so they only reflect the in-segments of the node
    // being tested.
    leftClearance  = 0.0f;
    rightClearance = 0.0f;
    
    boolean result = false;
    while (i.hasNext()) {
      HSegment segment = (HSegment) i.next();
      if (findOverlaps(segment))
        result = true;
    }
    
    return result;
    
  }
  
  final void repositionNode(HNode node, float lowerBound) {
        
    int levelFlowDir = getLevelFlowDir();
    
    if (node.isFixed(levelFlowDir))
      return;
    
    float nodeCoord    = node.getCoordinate(levelFlowDir);
    // lets start with left
    boolean lastPlacementWasLeft = true;
    
    // limit the number of tries
    int tryCount = 0;
    boolean gotResult = true;
    
    // The loop continues while overlaps remain; it stops when a right shift is blocked by a fixed
    // node or after 1000 tries.
    while (nodeHasOverlap(node) && gotResult) {
      
      tryCount++;
      
      float left  = nodeCoord - leftClearance;
      float right = nodeCoord + rightClearance;
      
      float factorLeft = 1.0f;
      float factorRight = 1.0f;
      
      // If the clearance is too small to change a large float coordinate, it is doubled until the
      // result differs or the factor reaches 1e16. Example: at 1e8, where neighbouring floats are
      // 8 apart, a clearance of 1 still rounds back to 1e8 at factor 4, and first gives 99999992
      // at factor 8.
      while (left == nodeCoord && factorLeft < 1e16f) {
        factorLeft  *= 2.0f;
        left = nodeCoord - leftClearance * factorLeft;
      }
      while (right == nodeCoord && factorRight < 1e16f) {
        factorRight *= 2.0f;
        right = nodeCoord + rightClearance * factorRight;
      }
      
      // Once a move has gone right, every later try for this node also goes right; a left move has
      // to keep the node at or beyond lowerBound.
      if (lastPlacementWasLeft && (left >= lowerBound)) {
        lastPlacementWasLeft = true;
        placeNode(node, left);
      } else {
        lastPlacementWasLeft = false;
        gotResult = shiftNodesAround(node, right);
      }
      
      nodeCoord = node.getCoordinate(levelFlowDir);
      
      gotResult &= tryCount < 1000;
    }
  }
  
  final void repositionAll() {
    
    int levelFlowDir = getLevelFlowDir();
    
    HNodeIterator i = getLowerLevel().nodeIterator();
    HNode lastNode = null;
    // The first node has no lower bound; each later node's bound is the previous node's end plus
    // the separation between the two nodes.
    float lastCoord = - Float.MAX_VALUE;
    
    while (i.hasNext()) {
      HNode currentNode = (HNode) i.next();
      if (lastNode != null)
        lastCoord += getSpacing(lastNode, currentNode);
      repositionNode(currentNode, lastCoord);
      lastCoord = currentNode.getCoordinate(levelFlowDir) + currentNode.getSize(levelFlowDir);
      lastNode = currentNode;
    }
  }
  
  
  /**
   * Two passes over the nodes from the given node onward: the first returns false, moving nothing,
   * if any node that would have to be pushed is fixed; the second packs the pushed nodes at
   * rightBound plus their sizes and separations, stopping at the first node already clear.
   */
  final boolean shiftNodesAround(HNode node, float rightBound) {
    
    int levelFlowDir = getLevelFlowDir();
    
    HNodeIterator ii = getLowerLevel().nodeIterator();

    HNode lastNode = null;
    float lastCoord = rightBound;
    // we have now to shift the nodes aside in the case we cant place
    // our culled point without interfering with 'stronger' points
    ii.init(node);
    while (ii.hasNext()) {
      HNode currentNode = (HNode) ii.next();
      if (lastNode != null)
        lastCoord += getSpacing(lastNode, currentNode);
      if (!(currentNode.getCoordinate(levelFlowDir) < lastCoord))
        break;
      if (currentNode.isFixed(levelFlowDir))
        return false;
      lastCoord += currentNode.getSize(levelFlowDir);
      lastNode = currentNode;
    }
    
    // shift them now
    ii = getLowerLevel().nodeIterator();
    ii.init(node);
    lastNode = null;
    lastCoord = rightBound;
    
    while (ii.hasNext()) {
      HNode currentNode = (HNode) ii.next();
      if (lastNode != null)
        lastCoord += getSpacing(lastNode, currentNode);
      if (!(currentNode.getCoordinate(levelFlowDir) < lastCoord))
        break;
      placeNode(currentNode, lastCoord);
      lastCoord += currentNode.getSize(levelFlowDir);
      lastNode = currentNode;
    }
    
    return true;
    
  }
  
  
  private final void placeNode(HNode node, float coord) {
    int levelFlowDir = getLevelFlowDir();
    
    boolean isSCNode = false;
    // A node counts as the upper end of a chain if it passes the chain test now, or if it is on
    // the lower level and was marked 4711 before moves may have broken the test.
    if (isSingleChainNode(node) || 
        ((node.getLevel() == getLowerLevel()) &&
         (node.getScratchC() == 4711))
    )
      isSCNode = true;
    
    node.moveCoordinate(levelFlowDir, coord);
    
    // The chain's lower node follows only if it fits between its neighbours; placeIfFits calls
    // back into placeNode, so longer chains are moved step by step.
    if (isSCNode) {
      node = node.getFirstOutSegment().getTargetNode();
      placeIfFits(node, coord);
    }
  }
  
  private boolean isSingleChainNode(HNode node) {
    int levelFlowDir = getLevelFlowDir();
    
    if (!node.hasLink()) return false;
    if (node.getOutSegmentCount() != 1) return false;
    HNode otherNode = node.getFirstOutSegment().getTargetNode();
    if (!otherNode.hasLink())             return false;
    if (otherNode.getInSegmentCount() != 1) return false;
    // The chain test also requires both nodes to have exactly the same coordinate along the level
    // axis.
    if (otherNode.getCoordinate(levelFlowDir) != node.getCoordinate(levelFlowDir)) return false;
    return true;
  }
  
  /**
   * Moves a node to a new location if it fits in with
   * respect to its previous and next node.
   */
  private void placeIfFits(HNode node, float location) {
    int levelFlowDir = getLevelFlowDir();
    
    // The node is left where it is if the new location would come closer than the separation to
    // either neighbour; a missing neighbour imposes no limit.
    HNode previous = node.getPreviousNode();
    HNode next = node.getNextNode();
    if (previous != null) {
      if (location < previous.getCoordinate(levelFlowDir) +
          previous.getSize(levelFlowDir) + getSpacing(previous, node)) {
        // does not fit
        return;
      }
    }
    if (next != null) {
      if (location > next.getCoordinate(levelFlowDir) -
          node.getSize(levelFlowDir) - getSpacing(node, next)) {
        // does not fit
        return;
      }
    }
    placeNode(node, location);
  }
  
  /**
   * Internal utility method that computes the space between two nodes.
   */
  private final float getSpacing(HNode left, HNode right) {
    // The separation depends on the graph's rules for this particular pair of nodes along the
    // level axis.
    return getGraph().computeSeparation(getLevelFlowDir(), left, right);
  }
  
}
