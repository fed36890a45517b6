/*
 * Routes links orthogonally: an HLevelAlgApplicator runs OrthRoutingLevelAlgorithm over the
 * consecutive levels of the graph, and applySegmentPositions then turns each segment's final
 * offset into two bend nodes. The level algorithm is cleared and released as soon as the
 * applicator is done, so run uses it once.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Performs link routing.
 */
final class OrthRoutingAlgorithm extends HGraphAlgorithm {
  
  private OrthRoutingLevelAlgorithm levelAlgorithm;
  
  OrthRoutingAlgorithm(HGraph g) {
    super.init(g);
    levelAlgorithm = new OrthRoutingLevelAlgorithm(g);
  }
  
  @Override
  void clearGraph() {
    super.clearGraph();
    if (levelAlgorithm != null)
      levelAlgorithm.clear();
    levelAlgorithm = null;
  }
    
  public void run() {
    HGraph g = getGraph();
    
    // initialize the progress controller
    getProgressController().startStep(getPercentages().stepPercentages[16],
                                     g.getLevelCount() - 1,
                                     false);
    
    // nothing to route if the graph has no links
    if (g.getEdgeCount() == 0 && g.getIntergraphEdgeCount() == 0)
      return;
    

    // Apply the algorithm
    HLevelAlgApplicator applicator = new HLevelAlgApplicator(g, levelAlgorithm, false);
    applicator.run();
    levelAlgorithm.clear();
    levelAlgorithm = null;

    // apply the results: create all bendpoints in the HGraph 
    applySegmentPositions();
  }

  /**
   * Applies the accumulated offsets to the graph.
   */
  private final void applySegmentPositions() {
    HGraph g = getGraph();

    HSegmentIterator i = new HSegmentBufferedIterator(g.combinedSegmentIterator());
    
    int marginAxis     = g.getMarginAxis();
    int oppositeMode = g.getOppositeMarginMode();
    
    while (i.hasNext()) {
      HSegment segment = (HSegment) i.next();
      
      float offset = segment.getLastOffset();
      // Float.MAX_VALUE marks a segment that received no offset; such segments are left unsplit.
      if (offset == Float.MAX_VALUE)
        continue;
      // Each end coordinate along the opposite axis has the node's accumulated offset added
      // through accumulateOffset.
      float sLeft = g.accumulateOffset(
      segment.getSourceNode(),
      segment.getSourceEndPoints()[oppositeMode],
      oppositeMode
      );
      float tRight = g.accumulateOffset(
      segment.getTargetNode(),
      segment.getTargetEndPoints()[oppositeMode],
      oppositeMode
      );
      
      HLink link = segment.getLink();
      // Each routed segment is split twice. Both new bends sit at the offset on the margin axis,
      // one aligned with each end on the opposite axis; which end each bend takes depends on
      // whether the segment is reversed.
      HNode first = link.splitSegmentInGraph(segment, g);
      first.setCoordinate(marginAxis, offset);
      if (segment.isReversed())
        first.setCoordinate(oppositeMode, sLeft);
      else
        first.setCoordinate(oppositeMode, tRight);
      
      HNode second = link.splitSegmentInGraph(segment, g);
      second.setCoordinate(marginAxis, offset);
      if (segment.isReversed())
        second.setCoordinate(oppositeMode, tRight);
      else
        second.setCoordinate(oppositeMode, sLeft);
    }
    
    // The graph is refreshed only once, after every segment has been split.
    refreshGraph();
  }

}
