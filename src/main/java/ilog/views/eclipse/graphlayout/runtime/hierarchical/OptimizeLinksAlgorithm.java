package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Performs different ways of optimizing links.
 */
final class OptimizeLinksAlgorithm extends HGraphAlgorithm {
  
  OptimizeLinksAlgorithm(HGraph g) {
    super.init(g);
  }
  
  @Override
  void clearGraph() {
    super.clearGraph();
  }
  
  /**
   * The progress step is started before the early returns, so it is registered even when nothing
   * is optimized. Link styles 0 and 1 skip all work.
   */
  public void run() {
    
    HGraph g = getGraph();
    
    
    // initialize the progress controller
    getProgressController().startStep(getPercentages().stepPercentages[18],
                                     g.getLinkCount(),
                                     false);
    
    int globalLinkStyle = g.getLayout().getGlobalLinkStyle();
    if (globalLinkStyle == 0 ||
        globalLinkStyle == 1)
      return;
    
    // check if node adjustment is applicable
    boolean nodesAreEmpty = hasMovableNodes();
    
    // Continues only if hasMovableNodes found a node that has links and a nonzero size.
    if (!nodesAreEmpty) {
      return;
    }

    adjustNodePositions();
    
    // Runs after the nodes were collapsed and split, so it sees the new bend nodes and positions.
    straightenLinks();
   
    
  }
  
  /**
   * Checks if the graph has a node with connected links whose width or
   * height is not zero.
   */
  private final boolean hasMovableNodes() {
    HNodeIterator i = getGraph().nodeIterator();
    while (i.hasNext()) {
      HNode node = i.next();
      if (node.hasLink() && (node.getWidth() != 0 || node.getHeight() != 0)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * For each node with links and a nonzero size, splits its first segment,
   * places the new bend node at one side of the node and reduces the node's
   * size to zero in that dimension.
   */
  private final void adjustNodePositions() {
    HGraph g = getGraph();
    
    HNodeIterator i = g.nodeIterator();
    // Captured before the loop. The walk stops at this node even if splitting has added nodes to
    // the graph meanwhile.
    HNode lastNode = g.lastNode();
    while (i.hasNext()) {
      HNode node = i.next();
      // first of all
      // look if the node could move 
      if (node.hasLink() && (node.getWidth() != 0 || node.getHeight() != 0)) {
        // If only the height is nonzero, axis 1 is collapsed. Otherwise axis 0 is collapsed, even
        // when both sizes are nonzero.
        int coord;
        if (node.getWidth()==0)
          coord = 1;
        else
          coord = 0;
        // coord will always be either 0 or 1
        
        HSegment firstSegment;
        float firstTargetCoord;
        if (node.getOutSegmentCount() > 0) {
          firstSegment = node.getFirstOutSegment();
          firstTargetCoord = firstSegment.getTargetCoordinate(coord);
        } else if (node.getInSegmentCount() > 0) {
          firstSegment = node.getFirstInSegment();
          firstTargetCoord = firstSegment.getSourceCoordinate(coord);
        } else {
          firstSegment = null;
          firstTargetCoord = 0.0f;
        }
        
        if (firstSegment != null) {
          HSegment opp = node.getOppositeSegment(firstSegment);
          
          float oppTargetCoord;
          if (opp.getSourceNode() == node)
            oppTargetCoord = opp.getTargetCoordinate(coord);
          else
            oppTargetCoord = opp.getSourceCoordinate(coord);
          
          // The new bend node takes one end of the node along coord, and the node moves to the
          // other end and gets size 0. Example: node x = 10, width 6, first segment far end 0,
          // opposite far end 30 give the bend x = 10 and the node x = 16 with width 0. A tie is
          // decided by isReversed.
          HNode interm = firstSegment.getLink().splitSegment(firstSegment);
          interm.setCoordinate(0, node.getX());
          interm.setCoordinate(1, node.getY());
          
          if (firstTargetCoord < oppTargetCoord) {
            interm.setCoordinate(coord, node.getCoordinate(coord));
            node.setCoordinate(coord, node.getCoordinate(coord)+node.getSize(coord));
          } else if (firstTargetCoord > oppTargetCoord) {
            interm.setCoordinate(coord, node.getCoordinate(coord)+node.getSize(coord));
          } else { // firstTargetCoord == oppTargetCoord
            if (firstSegment.isReversed())
              interm.setCoordinate(coord, node.getCoordinate(coord)+node.getSize(coord));
            else {
              interm.setCoordinate(coord, node.getCoordinate(coord));
              node.setCoordinate(coord, node.getCoordinate(coord)+node.getSize(coord));
            }
          }
          
          // now we have to reset one coordinate of length
          node.setSize(coord, 0.0f);
        }
      }
      if (node == lastNode)
        return;
    }
  }
  
  /**
   * Straightens the links of a graph.
   */
  private final void straightenLinks() {
    // Walks each link along its nodes and removes bends lying between two segments that are both
    // constant in the same coordinate. leftCoords stays at the start of a straight run so the
    // whole run is compared.
    HLinkIterator i = getGraph().linkIterator();
    while (i.hasNext()) {
      HLink hlink = i.next();
      
      HNodeIterator j = hlink.getNodeIterator();
      HSegment lastSegment = hlink.getStartSegment();
      float leftCoords[] = null;
      float rightCoords[] = null;
      
      // Chooses the direction of travel: from source to target if the start segment's target node
      // has links, otherwise the other way round.
      if (lastSegment.getTargetNode().hasLink()) {
        leftCoords = lastSegment.getSourceEndPoints();
        rightCoords = lastSegment.getTargetEndPoints();
      } else {
        leftCoords = lastSegment.getTargetEndPoints();
        rightCoords = lastSegment.getSourceEndPoints();
      }
      while (j.hasNext()) {
        HNode node = j.next();
        
        float leftC[], rightC[];
        
        lastSegment = node.getOppositeSegment(lastSegment);
        if (lastSegment.getSourceNode() == node) {
          leftC = lastSegment.getSourceEndPoints();
          rightC = lastSegment.getTargetEndPoints();
        } else {
          leftC = lastSegment.getTargetEndPoints();
          rightC = lastSegment.getSourceEndPoints();
        }
        
        // a bend between two segments on the same line is not needed
        if (rightCoords == leftC) {
          if (
              (leftCoords[0] == rightCoords[0] && leftC[0] == rightC[0]) ||
              (leftCoords[1] == rightCoords[1] && leftC[1] == rightC[1])
          ) {
            node.invalidatePosition();
          } else
            leftCoords = leftC;
        } else {
          leftCoords = leftC;
        }
        rightCoords = rightC;
        
      } // end while IN PATH
      
      // One progress point and one graph refresh per link.
      getProgressController().addPoints(1);
      refreshGraph();
      
    }
    
  }
  
}
