/*
 * Routes the routable links of a graph model through a rectangular grid and drives each routing
 * phase. The order of calls is fixed: init sets the minimum cells per segment, then createLinks or
 * createLinksFrom wraps each routable link in an LLLink, then rebuildGrid (optionally via
 * updateIncremental) sizes the grid and marks obstacles, and finally routeAll routes and applies
 * the routes. The model, the grid, the link array and the bounds fields are shared state that each
 * step reads from the one before. Node properties under linkStyleKey exist only while terminations
 * are being routed.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SubgraphData;

import java.util.Enumeration;
import java.util.Vector;

/** 
 *	Container class for the facade of the graph layout algorithm.
 *	<p>An instance plays the following roles:
 *	<ul>
 *	<li>Identify the set of links to be routed.
 *	<li>Manage the grid coordinates: potentially rebuild the grid.
 *	<li>Drive the algorithmic phases.
 *  </ul>
 */ 
final class LLGraph {

    private IlvLongLinkLayout layout;
    private IlvGraphModel model;
    private LLGrid grid;
    private LLLink[] links;
    private int linkCount;
    /**
     * Working bounding box, filled by computeBounds and read right afterwards by buildObstacles to
     * size the lattice.
     */
    private float minX, maxX, minY, maxY;
    /**
     * Minimum number of grid cells for a start or end segment, never below 2; prepareLink grows
     * the grid by one more than this.
     */
    int segmentCells;
    boolean animate = false; 
    boolean subgraphMode = false;
    boolean preserveFixed = true;
    /**
     * Node property key under which routeTerminations stores each node's Vector of LLLinks.
     */
    private String linkStyleKey;
    

    LLGraph(IlvLongLinkLayout algo, boolean pf) {
	layout = algo;
	model = null;
	grid = null;
	// Appending the instance id keeps the key distinct for each layout instance id.
	linkStyleKey = "__ilvLongLinkLayoutLinkStyle" + algo.getInstanceId();
	preserveFixed = pf;
    }

    void clear() {
	model = null;
	if (grid != null)
	    grid.release();
	grid = null;
    }

    /**
     * Sets segmentCells to the largest of 2 and the four ceilings of the start and end segment
     * lengths over the two grid offsets. For example, a start length of 15 and an end length of 25
     * with both offsets at 10 give ceil(1.5)=2 and ceil(2.5)=3, so segmentCells becomes 3.
     */
    void init(IlvGraphModel model, IlvGraphLayout algo) {
	this.grid = null;
	this.model = model;
	notifyStep();
	IlvLongLinkLayout llla = getLayout();
	float xgrid = llla.getHorizontalGridOffset();
	float ygrid = llla.getVerticalGridOffset();

	// Minimum number of grid cells per segment
	segmentCells = 2;
	int cellCount;
	cellCount = (int) Math.ceil(llla.getMinStartSegmentLength() / xgrid);
	if (cellCount > segmentCells)
	    segmentCells = cellCount;
	
	cellCount = (int) Math.ceil(llla.getMinStartSegmentLength() / ygrid);
	if (cellCount > segmentCells)
	    segmentCells = cellCount;
	
	cellCount = (int) Math.ceil(llla.getMinEndSegmentLength() / xgrid);
	if (cellCount > segmentCells)
	    segmentCells = cellCount;
	
	cellCount = (int) Math.ceil(llla.getMinEndSegmentLength() / ygrid);
	if (cellCount > segmentCells)
	    segmentCells = cellCount;
    }
    
    /**
     * Resets and drops every wrapped link.
     */
    void clearLinks() {
	if (linkCount > 0) {
	    for (int i = 0; i < linkCount; i++) {
		links[i].reset();
		links[i] = null;
	    }
	}
	links = null;
	// A count of -1 marks "no links built", and getLinkCount reports it as 0.
	linkCount = -1;
    }

    /**
     * Does nothing without links; otherwise starts a fresh grid and marks every node in full,
     * since no incremental link is given.
     */
    void rebuildGrid() {
	if (links == null || links.length == 0)
	    return;
	grid = new LLGrid();
	buildObstacles(null);
    }
    
    void buildObstacles(Object incrementalLink) {
	IlvGraphModel model = getGraphModel();
	IlvLongLinkLayout layout = getLayout();
	Enumeration nodes = model.getNodes();

	// Get the content bounding box.
	computeBounds();

	// Determine the grid area to include in the rectangular lattice.
	float x,y;
	int width;
	float xgrid = layout.getHorizontalGridOffset();
	float ygrid = layout.getVerticalGridOffset();
	float xbase = layout.getHorizontalGridBase();
	float ybase = layout.getVerticalGridBase();
	float twiceX = layout.getHorizontalMinOffset();
	float twiceY = layout.getVerticalMinOffset();

	// Each border index lands strictly outside the content and then moves one more cell out. With
	// xbase 0, xgrid 10 and minX 23: floor(2.3)=2, 20 is below 23 so it stays, and the extra
	// clearing gives 1, so x=10. With maxX 57: ceil(5.7)=6, 60 is above 57 so it stays, the extra
	// clearing gives 7, and width is 7.
	int minXIndex, maxXIndex, minYIndex, maxYIndex;

	// Left border first.
	minXIndex = (int) Math.floor((minX - xbase) / xgrid); 
	// Go to the left (rule of next multiple).
	if (xbase + minXIndex * xgrid >= minX)
	    minXIndex--; 		
	// Extra clearing.
	minXIndex--;
	x = xbase + minXIndex * xgrid;

	// Right border.
	maxXIndex = (int) Math.ceil((maxX - xbase) / xgrid);
	// Go to the right (rule of next multiple).
	if (xbase + maxXIndex * xgrid <= maxX)
	    maxXIndex++; 		
	// Extra clearing.
	maxXIndex++;

	width = maxXIndex - minXIndex + 1;

	// Upper border.
	minYIndex = (int) Math.floor((minY - ybase) / ygrid); 
	// Go up (rule of next multiple).
	if (ybase + minYIndex * ygrid >= minY)
	    minYIndex--; 		
	// Extra clearing.
	minYIndex--;
	y = ybase + minYIndex * ygrid;

	// Bottom border.
	maxYIndex = (int) Math.ceil((maxY - ybase) / ygrid);
	// Go down (rule of next multiple).
	if (ybase + maxYIndex * ygrid <= maxY)
	    maxYIndex++; 		
	// Extra clearing.
	maxYIndex++;

	int height = maxYIndex - minYIndex + 1;

	// Keeps the lattice at least one cell wide and high even for degenerate bounds.
	if (width < 1)
	    width = 1;
	if (height < 1)
	    height = 1;
	LLGrid grid = getGrid();
	grid.initialize(x, y,
			xgrid, ygrid, 
			twiceX, twiceY,
			width, height);
	grid.setModified(false);

	// Mark nodes.
	IlvPoint from = new IlvPoint();
	IlvPoint to = new IlvPoint();
	// subData is only read when an incremental link is given.
	SubgraphData subData = layout.getSubgraphData();

 	if (layout.isNodeObstacleEnabled()) {
	    nodes = model.getNodes();
	    while (nodes.hasMoreElements()) {
		Object nd = nodes.nextElement();
		IlvRect box = layout.getNodeBoxFromInterface(nd);

		// In a full build each node box is blocked entirely. For an incremental link, the nodes it
		// ends inside get only their four edges marked (top, right, bottom, then left), so the
		// link can still reach into them; every other node stays fully blocked.
		if (incrementalLink == null) { 
		    grid.markRect(box);
		} else {
		    if (subData.fromEndsInside(incrementalLink, nd) ||
			subData.toEndsInside(incrementalLink, nd)) { 
			from.x = box.x;
			from.y = box.y;
			to.x = box.x + box.width;
			to.y = box.y;
			grid.markLine(from, to);
			from.x = to.x;
			from.y = box.y + box.height;
			grid.markLine(from, to);
			to.x = box.x;
			to.y = from.y;
			grid.markLine(from, to);
			from.x = box.x;
			from.y = box.y;
			grid.markLine(from, to);
		    } else {
			grid.markRect(box);
		    }
		}
		notifyStep();
	    }
	}
	// Rectangle obstacles are blocked in full.
	Enumeration elts = layout.getRectObstacles().elements();
	IlvRect box;

	while (elts.hasMoreElements()) {
	    box = (IlvRect) elts.nextElement();
	    grid.markRect(box);
	    notifyStep();
	}
	// Links that will not be routed are kept as line obstacles along their current points.
	if (layout.isLinkObstacleEnabled()) {
	    for (Enumeration e = model.getLinks(); e.hasMoreElements(); ) {
		Object lk = e.nextElement();
		if (!isRoutable(lk))
		    addLinkObstacle(lk);
		notifyStep();
	    }
	}
	// Each line-obstacle rectangle stands for one line, from its top-left corner to its
	// bottom-right corner.
	elts = layout.getLineObstacleRects().elements();

	while (elts.hasMoreElements()) {
	    box = (IlvRect) elts.nextElement();
	    from.x = box.x;
	    from.y = box.y;
	    to.x = box.x + box.width;
	    to.y = box.y + box.height;
	    grid.markLine(from, to);
	    notifyStep();
	}
	Enumeration eltsLLrtn;
	Enumeration eltsDef;

	// From and to points are paired by position; surplus elements in the longer vector are
	// ignored.
	eltsLLrtn = layout.getLineObstacleFromPoints().elements();
	eltsDef = layout.getLineObstacleToPoints().elements();
	while (eltsLLrtn.hasMoreElements() && eltsDef.hasMoreElements()) {
	    from = (IlvPoint) eltsLLrtn.nextElement();
	    to = (IlvPoint) eltsDef.nextElement();
	    grid.markLine(from, to);
	    notifyStep();
	}
	LLLink cur;
	int numLinks = getLinkCount();

	// Frozen and straight links block their current model points. The other routed links register
	// their grid route again through updateRoute, and unrouted links mark nothing.
	for (int j = 0; j < numLinks; j++) {
	    cur = getLink(j);
	    if (cur.isFrozen()) {
		addLinkObstacle(cur.getLinkObject());
	    } else if (!cur.isUnrouted()) {
		if (cur.isStraight())
		    addLinkObstacle(cur.getLinkObject());
		else
		    cur.updateRoute();
	    }
	    notifyStep();
	}
	grid.resetLines();
	grid.setModified(true);
    }

    // Add pure line obstacles
    private void addLinkObstacle(Object link) {
	// A null or empty point array marks nothing, a single point marks one cell, and otherwise each
	// consecutive pair marks one segment.
	IlvPoint[] lnk = getGraphModel().getLinkPoints(link);
	LLGrid grid = getGrid();
	if (lnk != null && lnk.length > 0) {
	    if (lnk.length == 1)
		grid.markPoint(lnk[0]);
	    else
		for (int j = 1; j < lnk.length; j++)
		    grid.markLine(lnk[j - 1], lnk[j]);
	}
    }
    
    /**
     * Starts from inverted extremes so the first value extends both the minimum and the maximum.
     * It takes in node boxes, every kind of obstacle, fixed link points, pinned ends and existing
     * routes, then pads all sides by the longer minimum segment length.
     */
    private void computeBounds() {
	IlvGraphModel model = getGraphModel();
	IlvLongLinkLayout layout = getLayout();
	Enumeration nodes;
	
	nodes = model.getNodes();
	minX = Float.MAX_VALUE;
	minY = Float.MAX_VALUE;
	maxX = - Float.MAX_VALUE;
	maxY = - Float.MAX_VALUE;

	while (nodes.hasMoreElements()) {
	    Object nd = nodes.nextElement();
	    extendBoundsRect(layout.getNodeBoxFromInterface(nd));
	    // Both boxes each node reports are included.
	    extendBoundsRect(layout.getNodeBox2(nd));
	    notifyStep();
	}
	Enumeration elts = layout.getRectObstacles().elements();

	while (elts.hasMoreElements()) {
	    IlvRect box = (IlvRect) elts.nextElement();
	    extendBoundsRect(box);
	    notifyStep();
	}
	elts = layout.getLineObstacleRects().elements();

	while (elts.hasMoreElements()) {
	    IlvRect box = (IlvRect) elts.nextElement();
	    extendBoundsRect(box);
	    notifyStep();
	}
	Enumeration eltsLLrtn;
	Enumeration eltsDef;

	eltsLLrtn = layout.getLineObstacleFromPoints().elements();
	eltsDef = layout.getLineObstacleToPoints().elements();
	while (eltsLLrtn.hasMoreElements() && eltsDef.hasMoreElements()) {
	    extendBoundsPoint((IlvPoint) eltsLLrtn.nextElement());
	    extendBoundsPoint((IlvPoint) eltsDef.nextElement());
	    notifyStep();
	}
	Enumeration links = model.getLinks();
	while (links.hasMoreElements()) {
	    Object link = links.nextElement();
	    if (!isRoutable(link)) {
		addLinkPoints(link);
	    } else {
		// For routable links, only the pinned ends count, and only when the link has at least two
		// points.
		boolean stO = layout.isOriginPinned(link);
		boolean stD = layout.isDestinationPinned(link);
		if (stO || stD) {
		    IlvPoint[] lp = model.getLinkPoints(link);
		    int numLp = (lp != null)? lp.length : 0;
		    if (numLp >= 2) {
			if (stO)
			    extendBoundsPoint(lp[0]);
			if (stD)
			    extendBoundsPoint(lp[numLp-1]);
		    }
		}
	    }
	    notifyStep();
	}

	LLLink cur;
	int numLinks = getLinkCount();
	
	// Mirrors the obstacle pass in buildObstacles, so every existing route lies inside the bounds.
	for (int j = 0; j < numLinks; j++) {
	    cur = getLink(j);
	    if (cur.isFrozen()) {
		addLinkPoints(cur.getLinkObject());
	    } else if (!cur.isUnrouted()) {
		if (cur.isStraight()) {
		    addLinkPoints(cur.getLinkObject());
		} else {
		    addRouteObstacle(cur);
		}
	    }
	    notifyStep();
	}
	// Padding gives room for a start or end segment beyond the outermost element; for example,
	// lengths 5 and 8 widen each side by 8.
	float smin = Math.max(layout.getMinStartSegmentLength(), 
			      layout.getMinEndSegmentLength());
	minX -= smin;
	maxX += smin;
	minY -= smin;
	maxY += smin;
    }
    
    private void addLinkPoints(Object link) {
	int i;
	IlvPoint[] lnk = getGraphModel().getLinkPoints(link);

	for (i = 0; i < lnk.length; i++)
	    extendBoundsPoint(lnk[i]);
    }

    /**
     * Extends the bounds, not the grid, with each cell of the link's current route.
     */
    private void addRouteObstacle(LLLink link) {
	int i;
	LLGrid grid = getGrid();
	// Without a grid, cell indices cannot be turned into coordinates, so the route is not counted.
	if (grid == null)
	    return;

	int[] gridPos = new int[2];
	IlvPoint pos = new IlvPoint();

	i = 0;
	// Walks the route one step per index until walkPathForward returns false.
	while (link.walkPathForward(gridPos, i++)) {
	    pos.x = grid.getCoordinate(0, gridPos[0]);
	    pos.y = grid.getCoordinate(1, gridPos[1]);
	    extendBoundsPoint(pos);
	}
    }
    
    /**
     * Tests both corners against both extremes, so the result is right whichever corner is larger.
     */
    private void extendBoundsRect(IlvRect bounds) {
	float bCoord;

	bCoord = bounds.x;
	if (bCoord < minX) 
	    minX = bCoord; 
	if (bCoord > maxX) 
	    maxX = bCoord;
	bCoord = bounds.y;
	if (bCoord < minY) 
	    minY = bCoord; 
	if (bCoord > maxY) 
	    maxY = bCoord;
	bCoord = bounds.x + bounds.width;
	if (bCoord < minX) 
	    minX = bCoord; 
	if (bCoord > maxX) 
	    maxX = bCoord;
	bCoord = bounds.y + bounds.height;
	if (bCoord < minY) 
	    minY = bCoord; 
	if (bCoord > maxY) 
	    maxY = bCoord;
    }

    private void extendBoundsPoint(IlvPoint coord) {
	float bCoord;

	bCoord = coord.x;
	if (bCoord < minX) 
	    minX = bCoord; 
	if (bCoord > maxX) 
	    maxX = bCoord;
	bCoord = coord.y;
	if (bCoord < minY) 
	    minY = bCoord; 
	if (bCoord > maxY) 
	    maxY = bCoord;
    }

    /**
     * Counts the routable links first so the array has exactly one slot for each, then fills it in
     * model order.
     */
    void createLinks() {
	int i = 0;
	IlvGraphModel model = getGraphModel();
	IlvLongLinkLayout layout = getLayout();

	for (Enumeration e = model.getLinks(); e.hasMoreElements(); ) {
	    if (!isRoutable(e.nextElement()))
		continue;
	    i++;
	}
	
	links = new LLLink[i];
	linkCount = 0;
	
	for (Enumeration e = model.getLinks(); e.hasMoreElements(); ) {
	    Object link = e.nextElement();

	    // Progress advances for every model link, routable or not.
	    layout.addCompletedSteps(1);
	    if (!isRoutable(link))
		continue;
	    links[linkCount++] = new LLLink(this, link);
	    notifyStep();
	}
    }

    /**
     * Same as createLinks, but over the given vector instead of all model links.
     */
    void createLinksFrom(Vector allLinks) {
	int i = 0;
	IlvLongLinkLayout layout = getLayout();
	
	for (Enumeration e = allLinks.elements(); e.hasMoreElements(); ) {
	    if (!isRoutable(e.nextElement()))
		continue;
	    i++;
	}
	
	links = new LLLink[i];
	linkCount = 0;
	
	for (Enumeration e = allLinks.elements(); e.hasMoreElements(); ) {
	    Object link = e.nextElement();

	    layout.addCompletedSteps(1);
	    if (!isRoutable(link))
		continue;
	    links[linkCount++] = new LLLink(this, link);
	    notifyStep();
	}
    }

    /**
     * Skipped when there are no links, in subgraph mode, or without incremental data.
     */
    void updateIncremental()
    {
	LLIncrementalLink link;
	LLIncrementalData data;

	if (links == null || links.length == 0)
	    return;
	LLLink cur;
	IlvLongLinkLayout layout = getLayout();
	if (layout.getSubgraphData() != null) // No incremental in subgraph mode
	    return;
	data = layout.getIncrementalData();
	
	// The current grid is read before rebuildGrid replaces it, so the node update and the change
	// checks use it.
	LLGrid grid = getGrid();
	if (data == null)
	    return;
	data.updateNodes(layout, grid);
	IlvGraphModel model = getGraphModel();

	int numLinks = getLinkCount();
	for (int j = 0; j < numLinks; j++) {
	    cur = getLink(j);
	    // An unrouted link with saved data is either routed again, getting back any missing end
	    // points from its saved first and last points, or frozen when it has not changed and is
	    // not straight. A frozen link keeps its shape and becomes an obstacle.
	    if (cur.isUnrouted()) {
		link = data.getLink(cur.getLinkObject());
		if (link != null) {
		    if (link.hasChanged(model, grid) || cur.isStraight()) {
			if (cur.getFromPoint() == null)
			    cur.setFromPoint(link.getSavedFirstPoint());
			if (cur.getToPoint() == null)
			    cur.setToPoint(link.getSavedLastPoint());
		    } else
			cur.setFrozen(true);
		}
	    }
	}
	// Rebuilding afterwards makes the new grid mark the links just frozen as obstacles.
	rebuildGrid();
    }
    
    /**
     * Phases: terminations for straight links, optional straight routes, full routes with crossing
     * reduction per link, repeated crossing reduction, fallback routes, and finally applying every
     * route.
     */
    void routeAll()
	throws IlvInappropriateLinkException {
        if (links == null || links.length == 0)
            return;
	LLGrid grid = getGrid();
	IlvLongLinkLayout layout = getLayout();
	LLLinkRouteAlgorithm linkAlgo = new LLLinkRouteAlgorithm(layout, grid);
	LLTerminationCandAlgorithm tcAlgo = new LLTerminationCandAlgorithm(layout, grid);
	LLCrossRedAlgorithm redAlgo = null;
	LLLink cur;
	int i;
	int numLinks = getLinkCount();
	boolean reduceCR = layout.isCrossingReductionEnabled();

	// Subgraph mode turns off animation and crossing reduction.
	animate = layout.isAnimate();
	subgraphMode = false;
	if (layout.getSubgraphData() != null) {
	    animate = false;
	    reduceCR = false;
	    subgraphMode = true;
	}
	if (reduceCR)
	    redAlgo = new LLCrossRedAlgorithm(layout, grid);
	boolean crossedLinks = false;

	routeTerminations(tcAlgo);
	// Straight routing is only tried for unrouted, unfrozen links whose bounds intersect.
	if (layout.isStraightRouteEnabled()) {
	    grid.setModified(false);
	    for (i = 0; i < numLinks; i++) {
		// A stop request is only checked on every 20th link (indices 0, 20, 40 and so on), so up
		// to 19 more links may be handled after it.
		if ((i%20) == 0 && !layout.shouldContinueLayout())
		    break;
		cur = getLink(i);
		layout.addCompletedSteps(2);
		if (cur.isUnrouted() &&
		    cur.boundsIntersect() &&
		    !cur.isFrozen()) {
		    prepareLink(cur);
		    tcAlgo.computeTerminations(cur);
		    linkAlgo.routeStraight(cur);
		    finishLink(cur);
		}
		notifyStep();
	    }
	}
	grid.setModified(true);
	for (i = 0; i < numLinks; i++) {
	    if ((i%20) == 0 && !layout.shouldContinueLayout())
		break;
	    cur = getLink(i);
	    layout.addCompletedSteps(10);
	    if (cur.isUnrouted() && !cur.isFrozen()) {
		prepareLink(cur);
		tcAlgo.computeTerminations(cur);
		linkAlgo.route(cur);
		finishLink(cur);
		// Each link is untangled against the others as soon as it is routed; the flag records
		// whether any crossing changed.
		if (reduceCR)
		    crossedLinks |= tryReduceCrossing(cur, i, redAlgo);
		notifyStep();
	    }
	}
	// The iterative passes run only when crossing reduction is on and a per-link attempt changed
	// something.
	if (reduceCR && crossedLinks) {
	    reduceCrossings(layout.getNumberCrossingReductionIterations(), 
			    redAlgo);
	    notifyStep();
	}
	if (redAlgo != null) {
	    redAlgo.release();
	    redAlgo = null;
	}
	grid.setModified(false);
	boolean fallback = layout.isFallbackRouteEnabled(); 
	LLFallbackRouteAlgorithm flRouteAlgo = new LLFallbackRouteAlgorithm(layout, grid);
	for (i = 0; i < numLinks; i++) {
	    if ((i%20) == 0 && !layout.shouldContinueLayout())
		break;
	    cur = getLink(i);
	    layout.addCompletedSteps(1);
	    if (cur.isUnrouted() && !cur.isFrozen()) {
		// Any link still unrouted here is reported as a fallback link, and is routed by the
		// fallback algorithm only when fallback routing is enabled.
		layout.addFallbackLink(cur.getLinkObject());
		if (fallback) {
		    prepareLink(cur);
		    tcAlgo.computeTerminations(cur);
		    flRouteAlgo.route(cur);
		    finishLink(cur);
		    notifyStep();
		}
	    }
	}
	grid.setModified(true);
	tcAlgo.clear();
	linkAlgo.release();
	flRouteAlgo.release();

	// Routes are applied only if the layout was not stopped; clearing stoppable keeps this pass
	// from being interrupted halfway.
	if (layout.shouldContinueLayout()) {
	    layout.stoppable = false;
	    for (i = 0; i < numLinks; i++) {
		cur = getLink(i);
		cur.applyRoute(true, preserveFixed);
		notifyStep();
	    }
	}
    }

    /**
     * In subgraph mode the link's current points become an obstacle. Otherwise the grid grows by
     * segmentCells + 1 and its pending marks are cleared before routing.
     */
    private void prepareLink(LLLink link) {
	if (subgraphMode)
	    addLinkObstacle(link.getLinkObject());
	else {
	    LLGrid grid = getGrid();
	    grid.grow(segmentCells + 1); 
	    grid.clearPending();
	}
    }

    /**
     * Nothing is written back in subgraph mode.
     */
    private void finishLink(LLLink link)
	throws IlvInappropriateLinkException {
	if (!subgraphMode) {
	    link.updateRoute();
	    if (animate)
		link.animateStep();
	}
    }
    
    private void reduceCrossings(int maxIter, LLCrossRedAlgorithm algo) {
	int i, j, numLinks;
	boolean crossed;
	LLLink link;
	IlvLongLinkLayout layout = getLayout();

	crossed = true;
	numLinks = getLinkCount();
	i = 0;
	// Stops after a pass with no change, after maxIter passes, or on a stop request; with maxIter
	// 3, at most three passes run.
	while (crossed && i < maxIter &&
	       layout.shouldContinueLayout()) {
	    i++;
	    crossed = false;
	    for (j = 1; j < numLinks; j++) {
		layout.addCompletedSteps(2);
		link = getLink(j);
		crossed |= 
		    tryReduceCrossing(link, j, algo);
		notifyStep();
	    }
	}
    }

    /**
     * Untangles the link against every other routed, unfrozen, non-straight link. Once anything
     * changes, it collects the union of the touched bounds and lets every link update its route
     * inside that area. Indices 0 and 2 hold minimums and indices 1 and 3 hold maximums.
     */
    private boolean tryReduceCrossing(LLLink link, int index, 
				      LLCrossRedAlgorithm algo) {
	int j;
	int[] newBounds = new int[4];
	int[] sbounds, ssbounds;
	boolean crossed;
	LLLink competitor;

	// Straight, frozen and unrouted links are never untangled.
	if (link.isStraight()) 
	    return false;
	if (link.isFrozen()) 
	    return false;
	if (link.isUnrouted()) 
	    return false;
	IlvLongLinkLayout layout = getLayout();
	int numLinks;

	crossed = false;
	numLinks = getLinkCount();
	ssbounds = link.getBounds();
	for (j = 0; j < 4; j++)
	    newBounds[j] = ssbounds[j];
	for (j = 0; j < numLinks; j++) {
	    if (j == index)
		continue;
	    if ((j%20) == 0 && !layout.shouldContinueLayout())
		break;
	    competitor = getLink(j);
	    if (competitor.isFrozen()) 
		continue;
	    if (competitor.isUnrouted()) 
		continue;
	    if (competitor.isStraight()) 
		continue;
	    sbounds = competitor.getBounds();
	    // Otherwise crossing reduction algorithm.
	    crossed |= algo.untangle(link, competitor);
	    // The flag stays true once set, so after the first change the bounds of each later
	    // competitor are merged as well. The union covers the competitor before untangling and
	    // both links after it.
	    if (crossed) {
		if (sbounds[0] < newBounds[0]) newBounds[0] = sbounds[0];
		if (sbounds[1] > newBounds[1]) newBounds[1] = sbounds[1];
		if (sbounds[2] < newBounds[2]) newBounds[2] = sbounds[2];
		if (sbounds[3] > newBounds[3]) newBounds[3] = sbounds[3];
		
		ssbounds = link.getBounds();
		if (ssbounds[0] < newBounds[0]) newBounds[0] = ssbounds[0];
		if (ssbounds[1] > newBounds[1]) newBounds[1] = ssbounds[1];
		if (ssbounds[2] < newBounds[2]) newBounds[2] = ssbounds[2];
		if (ssbounds[3] > newBounds[3]) newBounds[3] = ssbounds[3];
		
		ssbounds = competitor.getBounds();
		if (ssbounds[0] < newBounds[0]) newBounds[0] = ssbounds[0];
		if (ssbounds[1] > newBounds[1]) newBounds[1] = ssbounds[1];
		if (ssbounds[2] < newBounds[2]) newBounds[2] = ssbounds[2];
		if (ssbounds[3] > newBounds[3]) newBounds[3] = ssbounds[3];
		notifyStep();
	    }
	}
	// Every link, frozen ones included, gets the merged area.
	if (crossed) {
	    for (j = 0; j < numLinks; j++) {
		competitor = getLink(j);
		competitor.updateRouteAt(newBounds);
	    }
	}
	return crossed;
    }

    // Notify the layout that a step was performed.
    void notifyStep() {
	IlvGraphLayout layout = getLayout();
	if (layout != null)
	    layout.callLayoutStepPerformedIfNeeded();
    }

    /**
     * Only straight links are handled. Those with termination candidates at both ends are grouped
     * at their end nodes and routed directly, node by node. The others are frozen and reported as
     * fallback links.
     */
    private void routeTerminations(LLTerminationCandAlgorithm algo) 
	throws IlvInappropriateLinkException {
	int i;
	LLLink cur;
	boolean lowDegree = false;
	IlvLongLinkLayout layout = getLayout();
	LLGrid grid = getGrid();
	int numLinks = getLinkCount();

	for (i = 0; i < numLinks; i++) {
	    cur = getLink(i);
	    layout.addCompletedSteps(1);
	    if (cur.isStraight()) {
		if (subgraphMode)
		    prepareLink(cur);
		algo.computeTerminations(cur);
		// A link is kept only when both ends have at least one candidate; it is then registered at
		// each end node for the direct router.
		if (cur.getFromTerminations() != null &&
		    cur.getToTerminations() != null &&
		    cur.getFromTerminations().length > 0 && 
		    cur.getToTerminations().length > 0) {
		    // Has potential termination slots.
		    cur.setFrozen(false);
		    lowDegree = true;
		    addNodeLink(cur.getFrom(), cur);
		    addNodeLink(cur.getTo(), cur);
		} else {
		    // Render it with the default algorithm.
		    cur.setFrozen(true);
		    layout.addFallbackLink(cur.getLinkObject());
		}
	    }   
	}
	// Returns early when no straight link got candidates at both ends.
	if (!lowDegree)
	    return;

	LLDirectRouteAlgorithm algo2 = 
	    new LLDirectRouteAlgorithm(layout, grid);
	Enumeration nodes = getGraphModel().getNodes();

	while (nodes.hasMoreElements()) {
	    Object node = nodes.nextElement();
	    Vector linkSet = getNodeLinks(node);
	    
	    if (linkSet != null)
		algo2.route(node, linkSet);
	}
	algo2.release();
	// Removes the per-node vectors before links are applied, so none stay in the model.
	clearNodeProperties();
	for (i = 0; i < numLinks; i++) {
	    cur = getLink(i);
	    // A straight link with both terminations chosen is applied at once with no inner segments;
	    // otherwise it is reported as a fallback link.
	    if (cur.isStraight() && !cur.isFrozen()) {
		if (cur.getFromTermination() != null && 
		    cur.getToTermination() != null) {
		    cur.setSegments(new int[0], null, null);
		    cur.applyRoute(true, preserveFixed);
		} else { 
		    // Not correctly terminated.
		    layout.addFallbackLink(cur.getLinkObject());
		}
		// Freezing keeps the straight link out of every later routing phase.
		cur.setFrozen(true);
	    }
	    notifyStep();
	}
    }
    
    /**
     * Returns the vector addNodeLink stored for the node, or null.
     */
    private Vector getNodeLinks(Object node) {
	Object obj = getGraphModel().getProperty(node, linkStyleKey); 
	if (obj != null)
	    return (Vector) obj;
	return null;
    }
    
    /**
     * Creates the node's vector the first time a link is added to it.
     */
    private void addNodeLink(Object node, LLLink link) {
	Vector v = getNodeLinks(node);
	
	if (v == null) {
	    v = new Vector(3, 3);
	    getGraphModel().setProperty(node, linkStyleKey, v);
	}
	v.addElement(link);
    }
    
    private void clearNodeProperties() {
	IlvGraphModel m = getGraphModel();
	Enumeration e = m.getNodes();

	while (e.hasMoreElements())
	    m.setProperty(e.nextElement(), linkStyleKey, null);
    }
    
    IlvGraphModel getGraphModel() {
	return model;
    }
    
    IlvLongLinkLayout getLayout() {
	return layout;
    }

    LLGrid getGrid() {
	return grid;
    }

    void setGrid(LLGrid grid) {
	this.grid = grid;
    }

    LLLink getLink(int index) {
	return links[index];
    }

    /**
     * Maps the -1 set by clearLinks to 0.
     */
    int getLinkCount() {
	return linkCount > 0 ? linkCount : 0;
    }

    /**
     * A link is excluded if it is a fixed link of the subgraph, if fixed links are preserved and
     * it is fixed, or if the applicable link style is 0.
     */
    private boolean isRoutable(Object link) {
	IlvLongLinkLayout layout = getLayout();
	SubgraphData subData = layout.getSubgraphData();
	if (subData != null && subData.isFixedLink(link)) 
	    return false;
	if (layout.isPreserveFixedLinks() && layout.isFixed(link))
	    return false;
	int glStyle = layout.getGlobalLinkStyle();
	// Links with style 0 are not routed.
	if (glStyle == 0)
	    return false;
	// When the global style is 99, the link's own style decides.
	if (glStyle == 99 &&
	    layout.getLinkStyle(link) == 0)
	    return false;
	return true;
    }

}
