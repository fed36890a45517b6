package ilog.views.eclipse.graphlayout.runtime.hierarchical;

// -----------------------------------------------------------------------------
/**
 * BuildLevelsAlgorithm.java
 * Build levels algorithm.
 */
final class BuildLevelsAlgorithm extends HGraphAlgorithm 
{

//  --------------------------------------------------------------------------
/**
 * Creates the algorithm without a graph.
 */
    BuildLevelsAlgorithm() 
{
}

//  --------------------------------------------------------------------------
/**
 * Creates the algorithm for the given graph.
 */
    BuildLevelsAlgorithm(HGraph g) 
{
    this.init(g);
    levelMarker = null;
}

//  --------------------------------------------------------------------------
/**
 * Clear the HGraph from any contents created by the algorithm and set to
 * null any local fields.
 */
    @Override
    void clearGraph() 
{
    super.clearGraph();
    if (levelMarker != null) {
        levelMarker.clear();
    }
    levelMarker = null;
}

//  --------------------------------------------------------------------------
// fields
//  --------------------------------------------------------------------------

private HIntLevelMarker levelMarker;

//  --------------------------------------------------------------------------
/**
 * Run the algorithm
 */
    @Override
    public void run() 
{
    HGraph graph = getGraph();

    int nodeCount = graph.getNumberOfNodes();
    int linkCount = graph.getLinkCount();
    // Example: 5 nodes and 7 links give 10 + 15 + 7 = 32 points. Left port links add linkCount
    // again.
    int iterations = 10 + nodeCount*3 + linkCount;

    if (graph.hasLeftPortLinks()) {
        iterations += linkCount;
    }

    // Plan the progress monitor
    getProgressController().startStep(this.getPercentages().stepPercentages[3], iterations, false);

    // && binds tighter than ||, so this reads (left port links and bypass) or reverse bypass. The
    // shift leaves no original node at level 0, so a split node placed at startLevel - 1 next to a
    // level-1 node stays at index 0 or above.
    if (graph.hasLeftPortLinks() && graph.isBypassNeeded() 
	    						 || graph.isReverseBypassNeeded()) {
        // Shift all nodes down by one level.
        shiftNodeLevels();
    }

    // 1. Compute the levels of the segments.
    adjustSegments();

    // Compute the levels of the end segments of the links.
    assignLinkSegments();

    // 2. Create all the HLevel instances.
    getGraph().createLevels(getMaxLevel());

    // 3. Insert the nodes into their levels.
    orderNodesInLevels();

    // 4. Normalize link segments.
    // Make sure that each segment is going down from its source node 
	// to its target node.
    normalizeSegments();

    if (graph.isUseLinkPoints()) {
        finishLevels();
    }
    // Only one trailing empty level is dropped, such as the extra level added when
    // isCrossBypassNeeded.
    if (getGraph().lastLevel().getNodeCount() == 0) {
        getGraph().removeLastLevel();
    }

    // Assign the port sides of each node.
    HNodeIterator nodeIterator = getGraph().nodeIterator();
    while (nodeIterator.hasNext()) {
        HNode n = nodeIterator.next();
        n.assignPortSides();
        getProgressController().addPoints(1);
        refreshGraph();
    }
}

//  --------------------------------------------------------------------------
/**
 * Shift every node down by one level.
 */
    private final void shiftNodeLevels() 
{
    HNodeIterator it = getGraph().nodeIterator();
    while (it.hasNext()) {
        HNode n = it.next();
        int level = n.getLevelIndex();
        n.setLevelIndex(level + 1);
    }
}

//  --------------------------------------------------------------------------
/**
 * Set the levels of the segments of the graph, up to the last segment.
 */
    private final void adjustSegments() 
{
    // Segments after g.lastSegment() are not processed here. The last segment adds no progress
    // point.
    HGraph g = getGraph();

    if (g.getEdgeCount() <= 0) {
        return;
    }
    HSegmentIterator segmentIterator = g.segmentIterator();
    HSegment currentSegment;
    HSegment lastSegment = g.lastSegment();
    while (segmentIterator.hasNext()) {
        currentSegment = segmentIterator.next();
        setSegmentLevels(currentSegment);
        if (currentSegment == lastSegment) {
            break;
        }
        getProgressController().addPoints(1);
        refreshGraph();
    }
}

//  --------------------------------------------------------------------------
/**
 * Set the levels of the start and end segments of the intergraph and
 * buffered links.
 */
    private final void assignLinkSegments() 
{
    HGraph graph = getGraph();
    HLinkIterator linkIterator = graph.intergraphLinkIterator();
    while (linkIterator.hasNext()) {
        HLink link = linkIterator.next();
        HSegment startSegment = link.getStartSegment();
        HSegment endSegment = link.getEndSegment();
        computeEndLevels(startSegment, true, true, 0);
        // A link with a single segment has the same start and end segment, and it must be split
        // only once.
        if (endSegment != startSegment) {
            computeEndLevels(endSegment, true, true, 0);
        }
    }

    // The fallback is computed once, so every buffered link uses the same one even after earlier
    // splits add deeper nodes.
    int maxLevel = getMaxLevel();
    linkIterator = graph.bufferedLinkIterator();
    while (linkIterator.hasNext()) {
        HLink link = linkIterator.next();
        // Only one end is scanned. The source end wins when both are visible, and links with
        // neither end visible are skipped.
        if (graph.getVisibleNode(link.getSourceNode()) != null) {
            computeEndLevels(link.getStartSegment(), true, false, maxLevel);
        }
        else if (graph.getVisibleNode(link.getTargetNode()) != null) {
            computeEndLevels(link.getEndSegment(), false, true, maxLevel);
        }
    }
}

//  --------------------------------------------------------------------------
/**
 * Place the given segment between the levels of its end nodes, taking
 * into account whether the segment is reversed.
 */
    private final void setSegmentLevels(HSegment s) 
{
    int newSrcLevel;
    int newTgtLevel;
	int srcSide;
	int tgtSide;
    
    // For a reversed segment the ends are swapped, so the start level and side come from the
    // target node.
    if (s.isReversed()) {
        newSrcLevel = s.getTargetNode().getLevelIndex();
        newTgtLevel = s.getSourceNode().getLevelIndex();
        srcSide = s.getTargetSide();
        tgtSide = s.getSourceSide();
    }
    else {
        newSrcLevel = s.getSourceNode().getLevelIndex();
        newTgtLevel = s.getTargetNode().getLevelIndex();
        srcSide = s.getSourceSide();
        tgtSide = s.getTargetSide();
    }
    
    placeSegmentNodes(s, newSrcLevel, newTgtLevel, srcSide, tgtSide);
}

//  --------------------------------------------------------------------------
/**
 * Compute the start and end levels and sides of a segment, using the
 * visible end nodes where they are scanned and the fall back level
 * otherwise, and place the segment accordingly.
 */
private final void computeEndLevels(HSegment s, 
									boolean downScan,
									boolean upScan, 
									int fallBack) 
{
    int newSrcLevel;
    int newTgtLevel;
    int srcSide;
    int tgtSide;
    
    HGraph g = getGraph();
    
    // A scanned end must have a visible node, since the result of getVisibleNode is dereferenced.
    // A hidden end takes side 0 or 2 from the link depth. An unscanned end goes to level -1 with
    // side 2, or to fallBack + 1 with side 0. For example, a fallback of 5 gives level 6.
    if (s.isReversed()) {
    	// Segment direction is from target to source.
        if (downScan) {
            HNode node = g.getVisibleNode(s.getTargetNode());
            newSrcLevel = node.getLevelIndex();
            srcSide = s.getTargetSide();
            if (node != s.getTargetNode()) { 
                // Is the target node hidden?
                switch (s.getLink().getDepth()) {
                case 1:
                case 3:
                    srcSide = 2;
                	break;
                case 2:
                    srcSide = 0;
                    break;
                default:
                    break;
                }

            }
        }
        else {
            switch (s.getLink().getDepth()) {
            case 1:
            case 3:
                newSrcLevel = -1;
                srcSide = 2;
            	break;	
            default:
                newSrcLevel = fallBack + 1;
                srcSide = 0;
            	break;	
            }
        }
        if (upScan) {
            HNode node = g.getVisibleNode(s.getSourceNode());
            newTgtLevel = node.getLevelIndex();
            tgtSide = s.getSourceSide();
            
            if (node != s.getSourceNode()) { 
                // Is the source node hidden?
                switch (s.getLink().getDepth()) {
                case 1:
                    tgtSide = 0;
                    break;
                case 2:
                case 3:
                    tgtSide = 2;
                    break;
                default:
                    break;
                }

            }
        }
        else {
            switch (s.getLink().getDepth()) {
            case 2:
            case 3:
                newTgtLevel = -1;
                tgtSide = 2;
                break;	
            default:
                newTgtLevel = fallBack + 1;
                tgtSide = 0;
                break;	
            }
        }
    }
    else { // Not reversed
        if (downScan) {
            HNode node = g.getVisibleNode(s.getSourceNode());
            newSrcLevel = node.getLevelIndex();
            srcSide = s.getSourceSide();
            if (node != s.getSourceNode()) {
                switch (s.getLink().getDepth()) {
                case 1:
                case 3:
                    srcSide = 2;
                	break;	
                case 2:
                    srcSide = 0;
                    break;
                default:
                    break;
                }                        
            }
        }
        else {
            switch (s.getLink().getDepth()) {
            case 1:
            case 3:
                newSrcLevel = -1;
                srcSide = 2;
            	break;	
            default:
                newSrcLevel = fallBack + 1;
                srcSide = 0;
            	break;	
            }
        }
        if (upScan) {
            HNode node2 = g.getVisibleNode(s.getTargetNode());
            newTgtLevel = node2.getLevelIndex();
            tgtSide = s.getTargetSide();
            if (node2 != s.getTargetNode()) {
                switch (s.getLink().getDepth()) {
                case 1:
                	tgtSide = 0;
                    break;
                case 2:
                case 3:
                    tgtSide = 2;
                    break;
                default:
                    break;
                }
            }
        }
        else {
            switch (s.getLink().getDepth()) {
            case 2:
            case 3:
                newTgtLevel = -1;
                tgtSide = 2;
                break;	
            default:
                newTgtLevel = fallBack + 1;
                tgtSide = 0;
                break;	
            }
        }
    }
    
    placeSegmentNodes(s, newSrcLevel, newTgtLevel, srcSide, tgtSide);
}

//  --------------------------------------------------------------------------
/**
 * Split the given segment and place the created nodes at the levels
 * between the start and end level, depending on the start and end sides.
 */
    private final void placeSegmentNodes(HSegment seg,
                                         int startLevel, int endLevel, 
                                         int startSide, int endSide) 
{
    // Side 0 adds nodes one level below the end's index and side 2 one level above. Example: start
    // 2 with side 0 and end 5 with side 2 give nodes at 6, 5, 4, 3, 2 and 1. Only the outermost
    // extra nodes are sized, through setNodeLevel.
    HLink link = seg.getLink();
    float spacing = (float)link.getSpacing();
    HGraph g = getGraph();

    // When both ends share a level, mixed sides 0 and 2 produce three nodes spanning level - 1 to
    // level + 1. Otherwise one node goes to level - 1 if either side is 0, else to level + 1.
    if (startLevel == endLevel) {
        int targetLevel = startLevel + 1;
        if (startSide == 0 || endSide == 0) {
            targetLevel = startLevel - 1;
        }

        if (startSide == 0 && endSide == 2) {
            setNodeLevel(link.splitSegmentInGraph(seg,g),startLevel+1,spacing);
            link.splitSegmentInGraph(seg,g).setLevelIndex(startLevel);
            setNodeLevel(link.splitSegmentInGraph(seg,g),startLevel-1,spacing);
        }
        else if (startSide == 2 && endSide == 0) {
            setNodeLevel(link.splitSegmentInGraph(seg,g),startLevel-1,spacing);
            link.splitSegmentInGraph(seg,g).setLevelIndex(startLevel);
            setNodeLevel(link.splitSegmentInGraph(seg,g),startLevel+1,spacing);
        }
        else {
            setNodeLevel(link.splitSegmentInGraph(seg,g),targetLevel,spacing);
        }
    }
    else if (startLevel < endLevel) {
        if (endSide == 2) {
            setNodeLevel(link.splitSegmentInGraph(seg,g),endLevel+1,spacing);
            link.splitSegmentInGraph(seg,g).setLevelIndex(endLevel);
        }
        for (int i = endLevel - 1; i > startLevel; i--) {
            link.splitSegmentInGraph(seg,g).setLevelIndex(i);
        }
        if (startSide == 0) {
            link.splitSegmentInGraph(seg,g).setLevelIndex(startLevel);
            setNodeLevel(link.splitSegmentInGraph(seg,g),startLevel-1,spacing);
        }
    }
    else { // startLevel > endLevel
        if (endSide == 0) {
            setNodeLevel(link.splitSegmentInGraph(seg,g),endLevel-1,spacing);
            link.splitSegmentInGraph(seg,g).setLevelIndex(endLevel);
        }
        for (int i = endLevel + 1; i < startLevel; i++) {
            link.splitSegmentInGraph(seg,g).setLevelIndex(i);
        }
        if (startSide == 2) {
            link.splitSegmentInGraph(seg,g).setLevelIndex(startLevel);
            setNodeLevel(link.splitSegmentInGraph(seg,g),startLevel+1,spacing);
        }
    }
}

//  --------------------------------------------------------------------------
/**
 * Place the given node at the given level index and set its size along
 * the opposite margin.
 */
private void setNodeLevel(HNode node, int index, float spacing)
{
    HGraph g = getGraph();
    
    int oppositeMargin = g.getOppositeMarginMode();
    float oppositeSpace = g.getLinkSpacing(oppositeMargin);

    // Example: an oppositeSpace of 8 and a spacing of 2 give a size of 10. With spline links the
    // size is 8 / 4 = 2, and the link spacing is ignored.
    float tentativeSize;
    if (g.hasSplineLinks()) {
        tentativeSize = oppositeSpace / 4;
    }
    else {
        tentativeSize = oppositeSpace + spacing;
    }
    node.setLevelIndex(index);
    node.setSize(oppositeMargin, tentativeSize);
}

//  --------------------------------------------------------------------------
/**
 * Compute the maximum level index of the nodes in this graph
 */
private int getMaxLevel()
{
    HNodeIterator nodeIterator = getGraph().nodeIterator();
    // The result is never below 0, even if every node has a negative level. Cross bypass reserves
    // one more level.
    int maxLevel = 0;
    while (nodeIterator.hasNext()) {
        HNode currentNode = nodeIterator.next();
        int level = currentNode.getLevelIndex();
        if (level > maxLevel) {
            maxLevel = level;
        }
    }
    if (getGraph().isCrossBypassNeeded()) {
        maxLevel += 1;
    }
    return maxLevel;
}

//  --------------------------------------------------------------------------
/**
 * Reserve some space in each Level for the nodes that will be placed in 
 * that Level. Then, insert each node into its Level.
 */
private final void orderNodesInLevels() 
{
    // Nodes are counted per level first, so that each level is sized once before the nodes are
    // added. getLevel requires the levels to have been created already.
    levelMarker = new HIntLevelMarker(getGraph());
    HNodeIterator currentNode = getGraph().nodeIterator();
    while (currentNode.hasNext()) {
        markLevel(currentNode.next().getLevel());
    }

    HLevelIterator currentLevel = getGraph().levelIterator();
    while (currentLevel.hasNext()) {
        HLevel l = currentLevel.next();
        l.ensureCapacity(getLevelMark(l));
    }
    levelMarker.clear();
    levelMarker = null;
    currentNode = getGraph().nodeIterator();
    while (currentNode.hasNext()) {
        HNode n = currentNode.next();
        n.getLevel().addNode(n);
        getProgressController().addPoints(1);
        refreshGraph();
    }
}

//  --------------------------------------------------------------------------
/**
 * Align the nodes of each level.
 */
private void finishLevels() 
{
    HLevelIterator currentLevel = getGraph().levelIterator();
    while (currentLevel.hasNext()) {
        HLevel l = currentLevel.next();
        l.alignNodes();
    }
}

//  --------------------------------------------------------------------------
/**
 * 4. Normalize link segments.
 * Make sure that each segment is going down from its source node to 
 * its target node.
 * In particular, if the segment is going the wrong way, then it reverses it.
 */
private final void normalizeSegments() 
{
    HSegmentIterator currentSegment = getGraph().combinedSegmentIterator();
    while (currentSegment.hasNext()) {
        HSegment currentSegmentAux = currentSegment.next();
        // Segments spanning zero levels are left as they are.
        if (currentSegmentAux.getLevelSpan() < 0) {
            currentSegmentAux.reverse();
        }
    }
}

//  --------------------------------------------------------------------------
/**
 * Add one to the mark of the given level.
 */
private void markLevel(HLevel l)
{
    levelMarker.addValue(l, 1);
}

//  --------------------------------------------------------------------------
private final int getLevelMark(HLevel l)
{
    return levelMarker.getValue(l);
}

}
