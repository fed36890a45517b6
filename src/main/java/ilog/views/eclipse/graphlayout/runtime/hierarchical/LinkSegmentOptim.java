/*
 * Removes bends from the routed links of a hierarchical layout graph. Each link's chain of
 * HSegments is regrouped into LinkSegment objects whose shared endpoints are written back to the
 * HSegments, and real nodes and segments go into a quadtree-backed spatial index for neighborhood
 * queries. run builds the index over the graph and its subgraphs, fixes segment ends on the
 * drawing boundary or next to labels, and merges collinear neighbors. It then optionally shifts an
 * outer segment of a constant-x triple onto the other's x, and optionally joins adjacent segments.
 * Every tentative move takes the affected segments out of the index, compares crossings and
 * end-node overlap before and after, and either keeps the change or restores coordinates and index
 * entries.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericApplyObject;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericIndexedSet;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericQuadtreeObjectInterface;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Coordinates are handled in a rotated frame: a point's x is the graph coordinate with index
 * dimension and its y the one with index 1 - dimension, so "vertical" in this class means constant
 * in dimension. spatialIndex and segmentMap stay null until run creates them.
 */
final class LinkSegmentOptim extends HGraphAlgorithm {
// ------------------------------------------------------------------------- 
	int dimension;
	
	float segmentSpacing = 10.0F;
	
	/**
	 * The data structure containing the nodes and the link segments.
	 */
	IlvGenericIndexedSet spatialIndex;
	
	/**
	 * Maps each HLink to the head LinkSegment of its chain. Merges only ever absorb a segment's
	 * successor, so the stored head stays valid for the whole run.
	 */
	HashMap segmentMap;
	
	/**
	 * True if transformation phase #1 should be executed.
	 */
	boolean alignSegments;
	
	/**
	 * True if transformation phase #2 should be executed.
	 */
	boolean compactSegments;
	
	// Used by IlvGenericIndexedSet 
	private IlvGenericQuadtreeObjectInterface boundingBoxProvider = null;
	
	/**
	 * Both phases start enabled; run may still disable alignment or skip all work, depending on
	 * the global link style.
	 */
	LinkSegmentOptim(HGraph graph) {
		super.init(graph);
		// This index selects which coordinate acts as x for every segment point and for the writes
		// done by setStartX and setEndX.
		dimension        = graph.getOppositeMarginMode();
		alignSegments    = true;
		compactSegments  = true;
	}
	
	@Override
	void clearGraph() {
		super.clearGraph();	
	}
	
		
	/**
	 * Takes effect for the next run only. run can still force alignSegments to false for link
	 * style 3, and that change stays in the field.
	 */
	void		setPhases(boolean alignSegments,
					      boolean compactSegments) {
		this.alignSegments    = alignSegments;
		this.compactSegments  = compactSegments;
	}
		
	@Override
	public void run() {
		HGraph	graph = getGraph();
		
		// Styles 0 and 1 return before any index is built. Style 3 leaves the switch with
		// alignment disabled, so only compaction can run for it.
		switch (graph.getLayout().getGlobalLinkStyle()) {
		case 0:
		case 1:
			return;
		case 3:
			this.alignSegments = false;
		}

		// With both phases disabled the index would be built for nothing, so the method returns
		// early.
		if (!alignSegments && !compactSegments)
			return;

		graph.setOffset(dimension,
				0.0F);
	
		// Initialize the spatial search data structure.
		spatialIndex = new IlvGenericIndexedSet(20,
										    	20,
										    	getBoundingBoxProvider());
		// Index and map are recreated on every call, so segments from an earlier run are never
		// reused.
		segmentMap   = new HashMap();
							  
		// Build the quadtree 
		buildIndex(graph);
									 			
		// Merge collinear neighbor segments.
		mergeAllSegments();
		
		// Select which segments will be moved.
		ArrayList movableSegments = findMovableSegments();

		// Move some segments to reduce the number of bends in the links.
		if (alignSegments) {
			// Up to four passes over the movable links. A pass that changes nothing ends the loop,
			// because a later pass would see the same geometry. The movable list is computed once,
			// after collinear merging, and is not refreshed between passes.
			for (int i=0; i<4; i++) {
				if (!shiftSegmentList(movableSegments)) {
					break;
				}
			}
		}
		
		if (compactSegments) {	
			// Compaction also runs up to four passes and stops at the first pass that joins
			// nothing. It runs after alignment, so it works on the already simplified chains.
			for (int i=0; i<4; i++) {
				if (!joinAllSegments()) {
					break;
				}
			}
		}
	}

////////////////////////////// Building the quadtree /////////////////////////////////

	/**
	 * Build the quadtree containing nodes and link segments.
	 */
	private void buildIndex(HGraph graph) {
	 	// Add all nodes.
	 	HNodeIterator	nodes = graph.nodeIterator();
	 	// Only nodes with neither a link nor port nodes are indexed as obstacles; nodes carrying a
	 	// link are represented by the segments that pass through them.
	 	while(nodes.hasNext()) {
	 		HNode node = nodes.next();
	 		if (!node.hasLink() && !node.hasPortNodes()) {
				spatialIndex.addObject(node);
	 		}
	 	}
		// Add the segments of all links.
		HLinkIterator	eeLinks = graph.linkIterator();
		while(eeLinks.hasNext()) {
			HLink link = eeLinks.next();
			// Rebuilds the LinkSegment chain for the link and registers its head in segmentMap.
			updateLinkSegments(link);
		}
		// Intergraph links get chains too, so their segments act as obstacles and can be optimized
		// like ordinary links.
		HLinkIterator	aaLinks = graph.intergraphLinkIterator();
		while(aaLinks.hasNext()) {
			HLink link = aaLinks.next();
			updateLinkSegments(link);
		}
		// Mark the segments on the boundary.
		markBoundarySegments(graph);
		// Mark the segments that carry labels.
		placeAllLabels(graph);
		// Process all sub-graphs
        HGraphIterator subGraphs = graph.graphIterator();
        // Recursion runs after this graph's boundary and label fixing, so each subgraph computes
        // its boundary from its own nodes and links only.
        while(subGraphs.hasNext()) {
            HGraph subGraph = subGraphs.next();
            buildIndex(subGraph);
        }
	}


	/**
	 * Computes one box over the real nodes and over all segment endpoints widened by half the link
	 * width. It then fixes every segment end whose widened coordinate lies exactly on that box.
	 * Fixed ends are never moved by setStartX or setEndX and keep a segment out of the shift and
	 * join phases.
	 */
	private void markBoundarySegments(HGraph graph) {
		/* Mark the segment ends on the boundary of the graph as fixed. */
		float xmin =  Float.MAX_VALUE;
		float ymin =  Float.MAX_VALUE;
		float xmax = -Float.MAX_VALUE;
		float ymax = -Float.MAX_VALUE;
		// Get the boundary of all nodes.
		HNodeIterator	nodes = graph.nodeIterator();
	 	while(nodes.hasNext()) {
	 		HNode node = nodes.next();
	 		if (node.hasLink() || node.hasPortNodes()) 
	 			continue;
	 		float minValue;
	 		float maxValue;
	 		float minValue2;
	 		float maxValue2;
			minValue  = node.getCoordinate(dimension);
			minValue2 = node.getCoordinate(1 - dimension);
			if (minValue < xmin)
				xmin = minValue;
			if (minValue > xmax)
				xmax = minValue;
			if (minValue2 < ymin)
				ymin = minValue2;
			if (minValue2 > ymax)
				ymax = minValue2;
			// Far node edges are the coordinate plus the size in each direction, so each node
			// contributes both its near and far sides to the box.
			maxValue  = minValue + 
						node.getSize(dimension);
			maxValue2 = minValue2 + 
						node.getSize(1 - dimension);
			if (maxValue < xmin)
				xmin = maxValue;
			if (maxValue > xmax)
				xmax = maxValue;
			if (maxValue2 < ymin)
				ymin = maxValue2;
			if (maxValue2 > ymax)
				ymax = maxValue2;
	 	}
		/* Get the boundary of all segments. */
		HLinkIterator links = graph.linkIterator();
		while(links.hasNext()) {
			HLink link = links.next();
			LinkSegment segment = getFirstSegment(link);
			while (segment != null) {
				// Each endpoint is widened by half the link width in every direction; for example,
				// width 4 and start x 100 contribute 98 and 102 to the x range.
				float _width = 0.5F * segment.getWidth();
				float value;
				float value2;
				value  = segment.getStart().x;
				value2 = segment.getStart().y;
				if (value - _width < xmin) 
					xmin = value - _width;
				if (value + _width > xmax) 
					xmax = value + _width;
				if (value2 - _width < ymin) 
					ymin = value2 - _width;
				if (value2 + _width > ymax) 
					ymax = value2 + _width;
				value  = segment.getEnd().x; 
				value2 = segment.getEnd().y;
				if (value - _width < xmin) 
					xmin = value - _width;
				if (value + _width > xmax) 
					xmax = value + _width;
				if (value2 - _width < ymin) 
					ymin = value2 - _width;
				if (value2 + _width > ymax) 
					ymax = value2 + _width;
				segment = segment.getNext();
			}
		}
		links = graph.intergraphLinkIterator();
		while(links.hasNext()) {
			HLink link = links.next();
			LinkSegment segment = getFirstSegment(link);
			while (segment != null) {
				float _width = 0.5F * segment.getWidth();
				float value;
				float value2;
				value  = segment.getStart().x;
				value2 = segment.getStart().y;
				if (value - _width < xmin) 
					xmin = value - _width;
				if (value + _width > xmax) 
					xmax = value + _width;
				if (value2 - _width < ymin) 
					ymin = value2 - _width;
				if (value2 + _width > ymax) 
					ymax = value2 + _width;
				value  = segment.getEnd().x; 
				value2 = segment.getEnd().y;
				if (value - _width < xmin) 
					xmin = value - _width;
				if (value + _width > xmax) 
					xmax = value + _width;
				if (value2 - _width < ymin) 
					ymin = value2 - _width;
				if (value2 + _width > ymax) 
					ymax = value2 + _width;
				segment = segment.getNext();
			}
		}
		/* Then mark them. */
		links = graph.linkIterator();
		while(links.hasNext()) {
			HLink link = links.next();
			LinkSegment segment = getFirstSegment(link);
			while (segment != null) {
				float _width = 0.5F * segment.getWidth();
				float value;
				float value2;
				value  = segment.getStart().x; 
				value2 = segment.getStart().y;
				// Exact float equality is used here: an endpoint that set an extreme in the
				// bounding pass reproduces the same value through the same expression.
				if (value - _width == xmin ||
					value + _width == xmax || 
					value2 - _width == ymin || 
					value2 + _width == ymax)
					segment.fixStart();
				value  = segment.getEnd().x; 
				value2 = segment.getEnd().y;
				if (value - _width == xmin ||
					value + _width == xmax || 
					value2 - _width == ymin || 
					value2 + _width == ymax)
					segment.fixEnd();
				segment = segment.getNext();
			}
		}
		links = graph.intergraphLinkIterator();
		while(links.hasNext()) {
			HLink link = links.next();
			LinkSegment segment = getFirstSegment(link);
			while (segment != null) {
				float _width = 0.5F * segment.getWidth();
				float value;
				float value2;
				value  = segment.getStart().x; 
				value2 = segment.getStart().y;
				if (value - _width == xmin ||
					value + _width == xmax || 
					value2 - _width == ymin || 
					value2 + _width == ymax)
					segment.fixStart();
				value  = segment.getEnd().x; 
				value2 = segment.getEnd().y;
				if (value - _width == xmin ||
					value + _width == xmax || 
					value2 - _width == ymin || 
					value2 + _width == ymax)
					segment.fixEnd();
				segment = segment.getNext();
			}
		}
	}
	
	/**
	 * Fix the link segments closest to the labels of every link.
	 */
	private void placeAllLabels(HGraph graph) {
		placeLinkLabels(graph.linkIterator());
		placeLinkLabels(graph.intergraphLinkIterator());
	}
		
	private void placeLinkLabels(HLinkIterator links) {
		while(links.hasNext()) {
			HLink link = links.next();
			placeLabels(link, link.getLabelIterator());
		}
	}
		
	private void placeLabels(HLink link, HLabelIterator labels) {
		while(labels.hasNext()) {
			HLabel label = labels.next();
			placeLabel(link, label);
		}
	}

	/**
	 * Samples nine points of the label box (corners, edge midpoints, center) against every segment
	 * of the link. It fixes both ends of the segment with the smallest squared distance, so later
	 * phases do not move the segment the label sits on. Ties keep the earlier segment, because
	 * only a strictly smaller distance replaces the best one.
	 */
	private void placeLabel(HLink link, HLabel label) {
		float labelX  = label.getPosition(0);
		float labelY  = label.getPosition(1);
		float labelW  = label.getSize(0);
		float labelH  = label.getSize(1);
		
		LinkSegment bestSegment = null;
		double      bestDistance = Double.MAX_VALUE;
		double      distance;
		
		LinkSegment segment = getFirstSegment(link);
		while (segment != null) {
			float xs = segment.getStart().x;
			float ys = segment.getStart().y;
			float xe = segment.getEnd().x;
			float ye = segment.getEnd().y;
			
			// Check top left corner.
			distance = pointToSegmentDistance(labelX, labelY, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			// Check bottom left corner.
			distance = pointToSegmentDistance(labelX, labelY + labelH, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			// Check top right corner.
			distance = pointToSegmentDistance(labelX + labelW, labelY, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			// Check bottom right corner.
			distance = pointToSegmentDistance(labelX + labelW, labelY + labelH, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			// Check top.
			distance = pointToSegmentDistance(labelX + 0.5F * labelW, labelY, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			// Check bottom.
			distance = pointToSegmentDistance(labelX + 0.5F * labelW, labelY + labelH, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			// Check left.
			distance = pointToSegmentDistance(labelX, labelY + 0.5F * labelH, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			// Check right.
			distance = pointToSegmentDistance(labelX + labelW, labelY + 0.5F * labelH, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			// Check center.
			distance = pointToSegmentDistance(labelX + 0.5F * labelW, labelY + 0.5F * labelH, xs, ys, xe, ye);
			if (distance < bestDistance) {
				bestSegment  = segment;
				bestDistance = distance;
			}
			
			segment = segment.getNext();
		}
		
		if (bestSegment != null) {
			bestSegment.fixStart();
			bestSegment.fixEnd();
		}
	}
	
	/**
	 * Returns a squared distance, which is enough for the minimum search in placeLabel. It takes
	 * the smaller of the squared distances to both endpoints. When the point's x lies in the
	 * segment's x range, it also considers the squared vertical gap to the line at that x, and
	 * likewise horizontally. Example: segment (0,0)-(10,0) and point (5,3) give 34 for each
	 * endpoint and 9 for the vertical gap, so 9 is returned.
	 */
	private double pointToSegmentDistance(float px, 
										float py, 
										float xs, 
										float ys, 
										float xe, 
										float ye) {
		double minDistance = Double.MAX_VALUE;
		double a;
		double b;
		double c;
		double d;
		
		// Distance to source.
		a = (px - xs);
		b = (py - ys);
		d = a * a + b * b;
		if (d < minDistance) 
			minDistance = d;
		
		// Distance to target.
		a = (px - xe);
		b = (py - ye);
		d = a * a + b * b;
		if (d < minDistance) 
			minDistance = d;
		
		a = xe - xs;
		b = ye - ys;

		// Distance to an horizontal line.
		if (a != 0 && 
			Math.min(xs, xe) <= px && 
			px <= Math.max(xs, xe)) {
			// The a != 0 guard avoids dividing by zero for constant-x segments, which the second
			// test handles instead.
			c = (px - xs) * b / a + ys;
			d = ((c - py) * (c - py));
			if (d < minDistance) 
				minDistance = d;
		}
		
		// Distance to a vertical line.
		if (b != 0 && 
			Math.min(ys, ye) <= py && 
			py <= Math.max(ys, ye)) {
			// For a constant-x segment c equals xs, so d is the squared horizontal gap to the
			// segment.
			c = (py - ys) * a / b + xs;
			d = ((c - px) * (c - px));
			if (d < minDistance) 
				minDistance = d;
		}
		return minDistance;
	}

////////////////////////////// Segment merging /////////////////////////////////
	

	private boolean mergeAllSegments() {
		boolean		done = false;
		int count = 0;
		
		// Each map value is a link's head segment, so mergeCollinear walks every link once; the
		// result reports whether any link changed.
		for (LinkSegment segment : (Collection<LinkSegment>) segmentMap.values()) {
			done |= mergeCollinear(segment);
		}
		return done;
	}
	
	/**
	 * Merge collinear segments.
	 */
	private boolean mergeCollinear(LinkSegment segment) {
		/* Remove unnecessary bends in the link. */
		boolean		done         = false;
		// Walks consecutive pairs. After a merge, the merged segment stays as lastSegment and is
		// compared with its new successor, so a run of three or more collinear pieces collapses
		// into one.
		LinkSegment	lastSegment  = segment;
		LinkSegment	currSegment  = lastSegment.getNext();
		while (currSegment != null) {
			// Use a 0.001 threshold to allow for rounding errors. 
			if (Math.abs(lastSegment.getStart().x - lastSegment.getEnd().x) < 0.001F && 
				Math.abs(currSegment.getStart().x - currSegment.getEnd().x)  < 0.001F) {
				// Both pieces leave the index before the merge, because the merged segment's
				// bounds change; only the surviving segment is added back.
				spatialIndex.removeObject(lastSegment);
				spatialIndex.removeObject(currSegment);
				lastSegment.mergeWithNext();
				spatialIndex.addObject(lastSegment);
				currSegment = lastSegment.getNext();
				done        = true;
			} else if (Math.abs(lastSegment.getStart().y - lastSegment.getEnd().y) < 0.001F && 
				Math.abs(currSegment.getStart().y - currSegment.getEnd().y) < 0.001F) {
				spatialIndex.removeObject(lastSegment);
				spatialIndex.removeObject(currSegment);
				lastSegment.mergeWithNext();
				spatialIndex.addObject(lastSegment);
				currSegment = lastSegment.getNext();
				done        = true;
			} else {
				lastSegment = currSegment;
				currSegment = lastSegment.getNext();
			}
		}
		return done;
	}
					
////////////////////////////// Segment shifting ///////////////////////////////

	/**
	 * Move the segments of all links in a list.
	 */ 
	private boolean shiftSegmentList(ArrayList movableSegments) {
		boolean						done      = false;
	 	int							count;

		// Each movable entry is a link head. shiftSegments is repeated on the same link while it
		// keeps changing, capped at 10 calls per link and pass.
		for (LinkSegment segment : (ArrayList<LinkSegment>) movableSegments) {
			count   = 0;
			while (shiftSegments(segment)) {
				done = true;
				if (++count == 10) {
					break;
				}
			}
		}
		return done;
	}

	/**
	 * Get all the segments that can be moved.
	 */
	private ArrayList findMovableSegments() {
		ArrayList	list = new ArrayList();
	 	
	 	// Links are kept whole: the head of any link with at least one alignable triple is listed.
	 	for (Object obj : segmentMap.values()) {
	 		if (hasAlignableTriple((LinkSegment) obj)) {
	 			list.add(obj);
	 		}
	 	}
	 	return list;
	}
	
	/**
	 * Determine if the link has a segment with two vertical neighbor segments
	 * of which one can be moved.
	 */
	private boolean hasAlignableTriple(LinkSegment segment) {
		// Slides a window of three consecutive segments along the chain. A triple qualifies when
		// its outer segments have constant x and at least one of them has neither end fixed, the
		// same test shiftSegments applies before trying a move. Chains of fewer than three
		// segments return false.
		boolean		done         = false;
		LinkSegment	firstSegment = segment;
		LinkSegment	lastSegment  = firstSegment.getNext();
		if (lastSegment == null) {
			return false;
		}
		LinkSegment	currSegment  = lastSegment.getNext();
		int			count        = 0;

		while (currSegment != null) {
			if (firstSegment.isVertical() && currSegment.isVertical()) {
				if (!firstSegment.isStartFixed() && !firstSegment.isEndFixed()) {
					return true;
				} else if (count == 0) {
					if (!currSegment.isStartFixed() && !currSegment.isEndFixed()) {
						return true;
					}
				}
			}
			firstSegment = lastSegment;
			lastSegment  = currSegment;
			currSegment  = lastSegment.getNext();
		}
		return done;
	}
	
	/**
	 * Move a segment to simplify the links.
	 */
	private boolean shiftSegments(LinkSegment segment) {
		/* For each triple of consecutive segments whose outer segments are vertical,
		 * try to align the first or the last segment with the other one and
		 * merge the three segments. */
		boolean		done         = false;
		// lastSegment is the middle of the triple and currSegment its far end. Aligning the first
		// outer segment is tried before the last one. On success the three have become one segment
		// held in firstSegment, so the window is rebuilt from its new successors instead of
		// advancing, and the merged segment can pair with the next two.
		LinkSegment	firstSegment = segment;
		LinkSegment	lastSegment  = firstSegment.getNext();
		if (lastSegment == null) {
			return false;
		}
		LinkSegment	currSegment  = lastSegment.getNext();

		while (currSegment != null) {
			boolean islocalDone = false;
			if (firstSegment.isVertical() && currSegment.isVertical()) {
				if (!firstSegment.isStartFixed() && !firstSegment.isEndFixed()) {
					islocalDone = tryAlignFirst(firstSegment, lastSegment, currSegment);
				}
				if (!islocalDone) {
					if (!currSegment.isStartFixed() && !currSegment.isEndFixed()) {
						islocalDone = tryAlignLast(firstSegment, lastSegment, currSegment);
					} 
				}
			}
			// Get the next interesting segment.
			if (islocalDone) {
				done         = true;
				lastSegment  = firstSegment.getNext();
				currSegment  = (lastSegment == null) ? null : lastSegment.getNext();
			} else {
				firstSegment = lastSegment;
				lastSegment  = currSegment;
				currSegment  = lastSegment.getNext();
			}
		}
		
		return done;
	}
	/**
	 * Move the first segment to the position of the last one and merge
	 * the three segments to reduce the number of bends.
	 */
	boolean		tryAlignFirst(LinkSegment	firstSegment,
							  	   LinkSegment	lastSegment,
							  	   LinkSegment	currSegment)  {
		// Compute the best position.
		float xValue  = currSegment.getStart().x;
		
		// Consecutive segments share one IlvPoint, so moving firstSegment also moves the middle
		// segment's start; the middle segment then begins at the same x it ends at. On success
		// tryMoveSegment leaves the moved segment and its neighbors out of the index, so they must
		// be handled here.
		if (tryMoveSegment(firstSegment, xValue)) {
			// Join the segments.
			spatialIndex.removeObject(currSegment);
			firstSegment.setStartX(xValue);
			firstSegment.setEndX(xValue);

			// Two merges absorb the middle segment and then the last one, so firstSegment ends at
			// the triple's old end and takes over its endFixed flag.
			firstSegment.mergeWithNext();
					
			// Update the quadtree.
			firstSegment.mergeWithNext();
			spatialIndex.addObject(firstSegment);
			// The absorbed segments stay out of the index; the previous neighbor, removed by
			// tryMoveSegment, is put back here.
			if (firstSegment.getPrevious() != null) {
				spatialIndex.addObject(firstSegment.getPrevious());
			}
			
			return true;
		}
		return false;
	}
		
	/**
	 * Move the last segment to the position of the first one and merge
	 * the three segments to reduce the number of bends.
	 */
	boolean		tryAlignLast(LinkSegment	firstSegment,
								 LinkSegment	lastSegment,
								 LinkSegment	currSegment)  {
		// Compute the best position.
		float xValue  = firstSegment.getEnd().x;
		
		// The last segment moves to the first segment's end x. tryMoveSegment already removed the
		// last segment and the middle one from the index; firstSegment is removed now because its
		// bounds grow with the merge.
		if (tryMoveSegment(currSegment, xValue)) {
			// Join the segments.
			spatialIndex.removeObject(firstSegment);
			currSegment.setStartX(xValue);
			currSegment.setEndX(xValue);

			// firstSegment absorbs the middle and the last segment as in tryAlignFirst, so the
			// head of a link is never dropped from segmentMap.
			firstSegment.mergeWithNext();
			
			// Update the quadtree.
			firstSegment.mergeWithNext();
			spatialIndex.addObject(firstSegment);
			// The successor of the moved segment was removed by tryMoveSegment and is re-added
			// here.
			if (firstSegment.getNext() != null) {
				spatialIndex.addObject(firstSegment.getNext());
			}
			
			return true;
		}
		return false;
	}
		
	/**
	 * Try to move a segment to a new position. The segment stays at the new 
	 * position only if it does not intersect obstacles and neither the crossings
	 * nor the distances to the end nodes increase.
	 */
	private boolean tryMoveSegment(LinkSegment segment,
			  						float xValue) {
		/* Update the spatial index. */
		spatialIndex.removeObject(segment);

		// The neighbors leave the index with the segment. They share its endpoints and change
		// shape when it moves, and keeping them out stops the three from counting as crossings or
		// obstacles of one another.
		LinkSegment	previousSegment = segment.getPrevious();
		LinkSegment	nextSegment     = segment.getNext();
		if (previousSegment != null) {
			spatialIndex.removeObject(previousSegment);
		}
		if (nextSegment != null) {
			spatialIndex.removeObject(nextSegment);
		}
		
		/* Compute the effect of the segment move. */
		float		xs = segment.getStart().x;
		float		xe = segment.getEnd().x;
		HLink 		link = segment.getLink();
		int			q1 = 0;
		int			q2 = 0;
		double		d1 = 0.0;
		double		d2 = 0.0;
		
		// Prior state. 
		q1 += countCrossings(segment);
		// d1 sums, for the two neighbors only, the length of each that lies inside the source and
		// target node boxes; the moved segment itself is not measured.
		if (previousSegment != null) {
			q1 += countCrossings(previousSegment);
			
			d1 += distanceToNode(previousSegment, link.getSourceNode());
			d1 += distanceToNode(previousSegment, link.getTargetNode());

		}
		if (nextSegment != null) {
			q1 += countCrossings(nextSegment);
			
			d1 += distanceToNode(nextSegment, link.getSourceNode());
			d1 += distanceToNode(nextSegment, link.getTargetNode());
		}
		// Move the segment and test again.
		boolean	valid = true;
		
		// Because points are shared, these writes also move the previous segment's end and the
		// next segment's start; each write is skipped for a fixed end.
		segment.setStartX(xValue);
		segment.setEndX(xValue);

		// Quality check the segment.
		if (intersectsObstacles(segment))
			valid = false;
		// The moved segment must avoid every obstacle, while the neighbors may touch the link's
		// own end nodes and the nodes related to them.
		if (valid && previousSegment != null) {
			if (intersectsAnything(previousSegment, 
					           link.getSourceNode(),
					           link.getTargetNode()))
				valid = false;
		}
		if (valid && nextSegment != null) {
			valid &= !intersectsAnything(nextSegment,
					                 link.getSourceNode(),
					                 link.getTargetNode());				
		}
		if (valid) {
			q2 += countCrossings(segment);
			if (previousSegment != null) {
				q2 += countCrossings(previousSegment);
				
				d2 += distanceToNode(previousSegment, link.getSourceNode());
				d2 += distanceToNode(previousSegment, link.getTargetNode());
			}
			if (nextSegment != null) {
				q2 += countCrossings(nextSegment);
				
				d2 += distanceToNode(nextSegment, link.getSourceNode());
				d2 += distanceToNode(nextSegment, link.getTargetNode());
			}
			
			// Acceptance needs no more crossings and no more end-node overlap than before.
			// Example: q1 = 2, q2 = 2, d1 = 30, d2 = 25 is kept, while q2 = 3 is rejected even if
			// d2 drops.
			valid = (q2 <= q1 && d2 <= d1);
		}
		
		if (!valid) {
			// The update is not valid.
			/* Update the spatial index. */
			segment.setStartX(xs);
			// Writing back the old x values also restores the neighbors' shared endpoints. All
			// three segments then re-enter the index, leaving it as it was before the call.
			segment.setEndX(xe);
			spatialIndex.addObject(segment);
			if (segment.getPrevious() != null) {
				spatialIndex.addObject(segment.getPrevious());
			}
			if (segment.getNext() != null) {
				spatialIndex.addObject(segment.getNext());
			}
			return false;
		}
		
		// On success the segment and its neighbors stay out of the index; callers re-add whatever
		// survives their merges.
		return true;
	}

////////////////////////////// Segment joining ///////////////////////////////


	private boolean joinAllSegments() {
		boolean		done = false;
		int			count;
		
		// Straight links are skipped. For the rest, joinSegmentChain is repeated on the same link
		// while it succeeds, capped at 10 calls per link and pass.
		for (LinkSegment segment : (Collection<LinkSegment>) segmentMap.values()) {
			if (segment.getLink().isStraight()) {
				// Skip straight links.
				continue;
			}
			count = 0;
			while (joinSegmentChain(segment)) {
				done = true;
				if (++count == 10) {
					break;
				}
			}
		}
		return done;
	}
	
	/**
	 * Join two neighbor segments of a link.
	 */
	private boolean joinSegmentChain(LinkSegment segment) {
		// Compress the segment chain: merge two neighbor segments if:
		// - The merge is possible (the joined ends are not fixed).
		// - The number of crossings with other segments does not increase.
		// - The distance between the link and its end nodes grows by at most 10%.
		// - The merged segment does not intersect an obstacle.
		boolean		done         = false;
		boolean		localDone    = false;
		LinkSegment	firstSegment = segment;
		LinkSegment	nextSegment  = firstSegment.getNext();

		while (nextSegment != null) {
			localDone = false;
			// A join moves the shared point, so that point must be free on both sides. After a
			// success the window stays on firstSegment so it can absorb its new successor too.
			if (!firstSegment.isEndFixed() && !nextSegment.isStartFixed()) {
				// Try to join the two segments.
				localDone = mergeSegmentPair(firstSegment, nextSegment);
			}
			
			if (localDone) {
				done	    = true;
				nextSegment = firstSegment.getNext();
			} else {
				firstSegment = nextSegment;
				nextSegment  = firstSegment.getNext();
			}
		}
		
		return done;
	}
	
	/**
	 * Update the route for a link by joining two segments and updating the spatial search data structure.
	 * The end of the first segment is moved to the end of the next segment.
	 */
	private boolean mergeSegmentPair(LinkSegment firstSegment,
								   LinkSegment nextSegment) {
        // Both segments leave the index so the before and after counts exclude each other and
        // their bounds can change.
        spatialIndex.removeObject(firstSegment);
        spatialIndex.removeObject(nextSegment);

        HLink link = firstSegment.getLink();

		int    	prevCrossings = 0;
		double	prevDistances = 0;

		// The before counts cover both segments; the after counts cover only the joined one, which
		// replaces both.
		prevCrossings += countCrossings(firstSegment);
		prevCrossings += countCrossings(nextSegment);
			
		prevDistances += distanceToNode(firstSegment, link.getSourceNode());
		prevDistances += distanceToNode(firstSegment, link.getTargetNode());

		prevDistances += distanceToNode(nextSegment, link.getSourceNode());
		prevDistances += distanceToNode(nextSegment, link.getTargetNode());
				
		// Join the segments.
		float xSave	 = firstSegment.getEnd().x;
		float ySave	 = firstSegment.getEnd().y;
		
		// firstSegment's end is the same IlvPoint as nextSegment's start, so this also shrinks
		// nextSegment to a point; the saved coordinates allow the undo.
		firstSegment.getEnd().setLocation(nextSegment.getEnd().x,
							   nextSegment.getEnd().y);
		
		// Check conditions.
		int   afterCrossings = 0;
		double afterDistances = 0;

		// The segment after nextSegment starts at the moved point and would always touch the
		// joined segment, so it is left out of the count.
		afterCrossings += countCrossingsExcept(firstSegment, nextSegment.getNext());
			
		afterDistances += distanceToNode(firstSegment, link.getSourceNode());
		afterDistances += distanceToNode(firstSegment, link.getTargetNode());

		// The end-node overlap may grow by up to 10 percent: a previous total of 20 allows up to
		// 22, and a previous total of 0 allows none.
		if (afterCrossings <= prevCrossings && 
			afterDistances <= 1.1 * prevDistances && 
			!intersectsAnything(firstSegment, link.getSourceNode(), link.getTargetNode())) {
			firstSegment.mergeWithNext();
	        spatialIndex.addObject(firstSegment);

			return true;
		} else {
			// Undo.
			firstSegment.getEnd().setLocation(xSave,
							   ySave);
	        // Restoring the shared point also restores nextSegment's start, and both segments
	        // return to the index.
	        spatialIndex.addObject(firstSegment);
	        spatialIndex.addObject(nextSegment);
	        
			return false;
		}
	}
	
		
////////////////////////////// Intersection detection ///////////////////////////////

	/**
	 * Test if a segment intersects a node or another segment in the search structure.
	 */
	private boolean	intersectsObstacles(LinkSegment segment) {
		// With no end nodes passed, the only nodes still exempt are those intersectsNode skips:
		// nodes the segment is attached to and ancestors of the link's ends.
		return intersectsAnything(segment,
				                  null,
				                  null);
	}		 

	/**
	 * Queries the index around the segment and returns true at the first node or segment hit.
	 * Nodes equal to srcNode or dstNode, whose port owner is one of them, or whose owner graph is
	 * represented by one of them are ignored. Segment pairs that both attach to the link's source,
	 * or both to its target, are ignored too.
	 */
	private boolean	intersectsAnything(LinkSegment segment,
										   HNode	   srcNode,
										   HNode	   dstNode) {
		boolean		result;
		
		IlvRect	bounds = segment.getBounds();
		if (segment.isVertical()) {
			// Constant-x segments get a clearance corridor on each side. Example: this link's
			// spacing 4, graph node spacing 10 and graph link spacing 8 widen the query by 2 + 10
			// = 12 on each side.
			float value = 0.5F * segment.getLink().getSpacing() + 
			Math.max(getGraph().getNodeSpacing(dimension),
		   			 getGraph().getLinkSpacing(dimension));
			bounds.x 		-= value;
			bounds.width  += 2.0F * value;
		}
		ArrayList	objects = queryObjects(bounds);
		
		for (Object obj : objects) {
			// result marks the object as exempt for this segment, not as a hit.
			result = false;
			if (obj instanceof HNode) {
				// Ignore obstacles that are the extremities of the link itself.
				HNode node = (HNode) obj;

				if (node == srcNode) {
					result = true;
				}			
				if (node == dstNode) {
					result = true;
				}			
	
				// Ignore the nodes related to the extremities of the link.
				if (srcNode != null) {
					if (node.findPortOwner() == srcNode) {
						result = true;
					}			
					if (node.getOwnerGraph().getRepresentationNode() == srcNode) {
						result = true;
					}			
				}
				if (dstNode != null) {
					if (node.findPortOwner() == dstNode) {
						result = true;
					}			
					if (node.getOwnerGraph().getRepresentationNode() == dstNode) {
						result = true;
					}			
				}
				
				if (!result) {							
					if (intersectsNode(segment, node)) {
						return true;
					}
				}
			} else {
				// Process LinkSegment.
				LinkSegment	other = (LinkSegment) obj;
				// Ignore segments that are attached to the same end node of the link.
				HLink link = segment.getLink();
				
				if (segment.isAttachedTo(link.getSourceNode()) && other.isAttachedTo(link.getSourceNode())) {
					result = true;
				}
				if (segment.isAttachedTo(link.getTargetNode()) && other.isAttachedTo(link.getTargetNode())) {
					result = true;
				}
				if (!result) {
					if (intersectsSegment(segment, other)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Test if a segment intersects an obstacle.
	 */
	private boolean intersectsNode(LinkSegment segment, HNode node) {
		if (segment.isAttachedTo(node)) {
			// Ignore if the segment is directly connected to the node.
			return false;
		}
		HLink link = segment.getLink();
		if (isAncestor(node, link.getSourceNode())) {
			// Ignore if the node is an ancestor of the source of the link.
			return false;
		}
		if (isAncestor(node, link.getTargetNode())) {
			// Ignore if the node is an ancestor of the target of the link.
			return false;
		}
		IlvPoint	p1 = segment.getStart();
		IlvPoint	p2 = segment.getEnd();
		IlvPoint	p3 = new IlvPoint();
		IlvPoint	p4 = new IlvPoint();
		// The node box comes from the same provider as the index, so nodes with a user object use
		// their full size and others their inner size.
		Rectangle2D.Float r = getBoundingBoxProvider().boundingBox(node);
		float xm;
		if (segment.isVertical()) {
			// For constant-x segments the box is widened on both sides by half the link spacing
			// plus the node spacing, less 0.5; link spacing 6 and node spacing 20 give 22.5 per
			// side.
			xm = 0.5F * segment.getLink().getSpacing() + 
				   getGraph().getNodeSpacing(dimension);
			xm = (xm > 0) ? (xm - 0.5F) : xm;
			r.x		-= xm;
			r.width += 2.0F * xm;
		}
		// p3 and p4 are reused to test the top, right, bottom and left edges in turn; touching an
		// edge endpoint counts as a hit.
		p3.setLocation(r.x, r.y);
		p4.setLocation(r.x + r.width, r.y);
		if (segmentsIntersect(p1, p2, p3, p4, false)) {
			return true;
		}
		p3.setLocation(r.x + r.width, r.y + r.height);
		if (segmentsIntersect(p1, p2, p3, p4, false)) {
			return true;
		}
		p4.setLocation(r.x, r.y + r.height);
		if (segmentsIntersect(p1, p2, p3, p4, false)) {
			return true;
		}
		p3.setLocation(r.x, r.y);
		if (segmentsIntersect(p1, p2, p3, p4, false)) {
			return true;
		}
		return false;
	}
	 
	/**
	 * Test if two segments intersect.
	 */
	private boolean intersectsSegment(LinkSegment segment1, LinkSegment segment2) {
 		// Both segments must be vertical.
		if (!(segment1.isVertical() && segment2.isVertical())) {
			return false;
		}
		// Ignore if the segments are connected.
		if (segment1.getPrevious() == segment2) {
			return false;
		}
		if (segment1.getNext() == segment2) {
			return false;
		}
		if (segment1.getMiddleSegment(segment2) != null) {
			return false;
		} 
		// Test against the rectangle around the other segment.
		IlvPoint	p1 = segment1.getStart();
		IlvPoint	p2 = segment1.getEnd();
		IlvPoint	p3 = new IlvPoint();
		IlvPoint	p4 = new IlvPoint();
		float xm;
		// Half of each link's spacing plus the graph's link spacing, less 0.5; spacings 4 and 6
		// with a graph link spacing of 10 give 14.5.
		xm = 0.5F * segment1.getLink().getSpacing() +
			 0.5F * segment2.getLink().getSpacing() +
			 getGraph().getLinkSpacing(dimension);
		xm = (xm > 0) ? (xm - 0.5F) : xm;
		// A rectangle of half width xm is built around segment2's x over its y range. Since
		// segment1 has constant x, the parallel left and right edges never report a crossing, so
		// segment1 hits only by crossing the edge at either y end. Example: xm 9.5 around x 100
		// for y 0 to 50 is hit by a segment at x 105 from y -20 to 20, but not by one at x 110.
		p3.setLocation(segment2.getStart().x - xm, 
					   segment2.getStart().y);
		p4.setLocation(segment2.getStart().x - xm, 
					   segment2.getEnd().y);
		if (segmentsIntersect(p1, p2, p3, p4, true)) {
			return true;
		}
		p3.setLocation(segment2.getStart().x + xm, 
 					   segment2.getEnd().y);
 		if (segmentsIntersect(p1, p2, p3, p4, true)) {
			return true;
		}
		p4.setLocation(segment2.getStart().x + xm, 
					   segment2.getStart().y);
		if (segmentsIntersect(p1, p2, p3, p4, true)) {
 			return true;
 		}
 		p3.setLocation(segment2.getStart().x - xm, 
					   segment2.getStart().y);
		if (segmentsIntersect(p1, p2, p3, p4, true)) {
			return true;
		}
		return false;
	}

	/**
	 * Return the length of the part of a segment that lies inside the 
	 * bounding box of a node.
	 */
	private double distanceToNode(LinkSegment	segment, HNode node) {
		if (node.hasPortNodes()) {
			node = node.findPortOwner();
		}

		IlvPoint	p1 = segment.getStart();
		IlvPoint	p2 = segment.getEnd();
		IlvPoint	p3 = new IlvPoint();
		IlvPoint	p4 = new IlvPoint();
		IlvRect		r  = getBoundingBoxProvider().boundingBox(node);
		IlvPoint[]	intersection = new IlvPoint[4];
		int			i            = 0;

		// Collects crossings with the four box edges, ignoring hits at a segment's end or an
		// edge's far end. With none the result is 0; with one, the endpoint inside the box closes
		// the piece; with more, the first two found are used. Example: box (0,0,10,10) and segment
		// (5,5)-(5,20) cross only the bottom edge at (5,10), the start is inside, so 5 is
		// returned.
		p3.setLocation(r.x, r.y);
		p4.setLocation(r.x + r.width, r.y);
		intersection[i] = intersectionPoint(p1, p2, p3, p4, true);
		if (intersection[i] != null) {
			i++;
		}
		p3.setLocation(r.x + r.width, r.y + r.height);
		intersection[i] = intersectionPoint(p1, p2, p3, p4, true);
		if (intersection[i] != null) {
			i++;
		}
		p4.setLocation(r.x, r.y + r.height);
		intersection[i] = intersectionPoint(p1, p2, p3, p4, true);
		if (intersection[i] != null) {
			i++;
		}
		p3.setLocation(r.x, r.y);
		intersection[i] = intersectionPoint(p1, p2, p3, p4, true);
		if (intersection[i] != null) {
			i++;
		}
		if (i == 0) {
			return 0.0;
		} else if (i == 1) {
			if (r.inside(p1.x, p1.y)) {
				intersection[1] = p1;
			} else {
				intersection[1] = p2;
			}
		}
		double	diffX = intersection[0].x - intersection[1].x;
		double	diffY = intersection[0].y - intersection[1].y;
		return Math.sqrt(diffX * diffX + diffY * diffY);
	}

	

	/**
	 * Climbs from childNode through the representation nodes of the enclosing graphs. A node is
	 * not its own ancestor, and reaching null ends the climb with false.
	 */
	private boolean isAncestor(HNode parentNode, HNode childNode) {
		if (parentNode == childNode) {
			return false;
		}
		HNode currNode = childNode;
		while (currNode != parentNode && currNode != null) {
			currNode = currNode.getOwnerGraph().getRepresentationNode();
			if (currNode == parentNode) {
				return true;
			}
		}
		return false;			
	}

	/**
	 * Determine how many other segments intersect a segment.
	 */
	private int		countCrossings(LinkSegment segment) {
		return countCrossingsExcept(segment, null);
	}
	
	private int		countCrossingsExcept(LinkSegment segment, LinkSegment exception) {
		// Only objects whose index boxes overlap the segment's bounds are candidates; nodes among
		// them are ignored, and each crossing segment counts once.
		Object[]	objects = queryObjects(segment.getBounds()).toArray();
		Object		obj;
		int			crossings = 0;
		
		for (int i = 0; i < objects.length; i++) {
			obj = objects[i];
			if (obj instanceof LinkSegment && obj != exception) {
				crossings += countCrossing(segment, (LinkSegment) obj);
			}
		}
		return crossings;
	}

	/**
	 * Chain neighbors share an endpoint and would always intersect, so they are skipped; any other
	 * touch at an endpoint counts, because extremities are not excluded here.
	 */
	private int			countCrossing(LinkSegment segment1, LinkSegment segment2) {
		if (segment1 == segment2) {
			// Ignore the segment itself.
			return 0;
		}
		if (segment1.getPrevious() == segment2) {
			// Ignore the previous segment of the link.
			return 0;
		}
		if (segment1.getNext() == segment2) {
			// Ignore the next segment of the link.
			return 0;
		}
		if (segmentsIntersect(segment1.getStart(), 
							  segment1.getEnd(),
							  segment2.getStart(), 
				              segment2.getEnd(), 
				              false)) {
			return 1;
		}
		return 0;
	}

	ArrayList queryObjects(IlvRect r) {
		return queryObjectsInto(r, new ArrayList());
	}

	ArrayList queryObjectsInto(IlvRect r,
											ArrayList collection) {
		// The visitor receives the list as its second argument and adds every indexed object whose
		// box intersects r.
		spatialIndex.mapIntersects(r,
								   new IlvGenericApplyObject() {
									public void apply(Object object, Object object2) {
										((ArrayList)object2).add(object);
									}
								   },
								   collection);
		return collection;
	}

	/**
	 * Check if the straight line segments from p1 to p2 and from p3 to p4 intersect.
	 */ 
	private static boolean segmentsIntersect(IlvPoint p1, IlvPoint p2,
									  IlvPoint p3, IlvPoint p4, 
									  boolean isExtremityExcluded) {
		return (computeIntersection(p1, p2, p3, p4, isExtremityExcluded, false) != null);
	}

	/**
	 * Returns the intersection point of two straight line segments where: 
	 * - Segment #1 is from p1 to p2.
	 * - Segment #2 is from p3 to p4.
	 * Returns null if the segments are parallel or do not intersect.
	 * If "isExtremityExcluded" is true, returns null if the intersection point 
	 * is p2 or p4.
	 */
	private static IlvPoint intersectionPoint(IlvPoint p1, IlvPoint p2,
										   IlvPoint p3, IlvPoint p4, 
										   boolean isExtremityExcluded) {
		return (computeIntersection(p1, p2, p3, p4, isExtremityExcluded, true));
	}

	/**
	 * Solves the two line equations using the cross products a and b; equal products mean parallel
	 * lines, and zero-length inputs also give null. Example: (0,0)-(10,0) against (5,-5)-(5,5)
	 * gives a = 100, b = 0 and the point (5,0).
	 */
	private static IlvPoint computeIntersection(IlvPoint p1, IlvPoint p2, 
										   IlvPoint p3, IlvPoint p4,  
										   boolean isExtremityExcluded,
										   boolean needIntersectionPoint) {
		// Compute and verify the intersection point.
		double	p1p2x = p2.x - p1.x;
		double	p1p2y = p2.y - p1.y;
		double	p3p4x = p4.x - p3.x;
		double	p3p4y = p4.y - p3.y;
		float	ipx;				// Intersection point.
		float	ipy;
		if (p1p2x == 0 && p1p2y == 0) { // Segment #1 is a single point.
			return null;
		}
		if (p3p4x == 0 && p3p4y == 0) { // Segment #2 is a single point.
			return null;
		}
		double	a           = p1p2x * p3p4y;
		double	b           = p3p4x * p1p2y;
		if (a == b) {   	 
			return null; 	// Parallel segments.
		}
		ipx =  (float)((p1.x * b       - p3.x * a + 
				  	    (p3.y - p1.y) * p1p2x * p3p4x) /
				  	   (b - a));
		
		ipy =  (float)((p1.y * a       - p3.y * b + 
						(p3.x - p1.x) * p1p2y * p3p4y) /
						(a - b));
		
		// Each range test uses that segment's dominant axis, so a constant-x segment is checked on
		// y, where its range is not a single value that rounding could miss.
		if (Math.abs(p1p2x) > Math.abs(p1p2y)) {
			if (ipx < Math.min(p1.x, p2.x) || 
				ipx > Math.max(p1.x, p2.x)) {
				return null;
			}
		} else {
			if (ipy < Math.min(p1.y, p2.y) || 
				ipy > Math.max(p1.y, p2.y)) {
				return null;
			}
		}
		if (Math.abs(p3p4x) > Math.abs(p3p4y)) {
			if (ipx < Math.min(p3.x, p4.x) || 
				ipx > Math.max(p3.x, p4.x)) {
				return null;
			}
		} else {
			if (ipy < Math.min(p3.y, p4.y) || 
				ipy > Math.max(p3.y, p4.y)) {
				return null;
			}
		} 
		
		if (isExtremityExcluded) {
			if (ipx == p2.x && ipy == p2.y) {
				return null;
			}
			if (ipx == p4.x && ipy == p4.y) {
				return null;
			}
		}
		if (needIntersectionPoint) {
			return new IlvPoint(ipx, ipy);
		} else {
			return p1; // Just return a non-null object.
		}
	}

//////////////////////////////////////////////////////
// Link management
//////////////////////////////////////////////////////
	private void updateLinkSegments(HLink link) {
		link.normalizeEndpoints();

		// Any chain already mapped for the link leaves the index first, so a repeated call for the
		// same link leaves no stale segments behind.
		LinkSegment segment = getFirstSegment(link);
		while (segment != null) {
			spatialIndex.removeObject(segment);
			segment = segment.getNext();
		}

		segment = createSegments(link);
		segmentMap.put(link, segment);
	    while (segment != null) {
			spatialIndex.addObject(segment);
			segment = segment.getNext();
	    }
	}

////////////////////////////// Reverse-mapping of link segments /////////////////////////////////

	private LinkSegment getFirstSegment(HLink link) {
		return (LinkSegment) segmentMap.get(link);
	}

	private LinkSegment createSegments(HLink link) {
		LinkSegment firstSegment  = null;
		LinkSegment lastSegment   = null;
		HSegment	firstHSegment = null;
		HSegment	currHSegment  = null;
		boolean		wasReversed   = false;
		 
		// Build the list of segments.
		currHSegment  = link.getStartSegment();
		HNode node;
		if (currHSegment.getSourceNode().hasLink()) {
			node = currHSegment.getSourceNode();
			wasReversed = true;
		} else if (currHSegment.getTargetNode().hasLink()) {
			node = currHSegment.getTargetNode();
		} else {
			node = currHSegment.getTargetNode();
		}
		firstHSegment = currHSegment;
	
		// Walk the path along the dummy nodes.
		while (node.hasLink()) {
			// A LinkSegment is closed at each linked node that is not a bend node, and a new one
			// starts there; bend nodes are passed through, so several HSegments can form one
			// LinkSegment.
			if (!node.isBendNode()) {
				lastSegment = new LinkSegment(firstHSegment,
											  currHSegment,
											  wasReversed,
											  lastSegment);
				if (firstSegment == null) {
					firstSegment = lastSegment;
				}
				firstHSegment = node.getIntergraphOppositeSegment(currHSegment);
				currHSegment  = firstHSegment;
			} else {
				currHSegment  = node.getIntergraphOppositeSegment(currHSegment);
	 		}
			node = currHSegment.getOppositeNode(node);
		} 
		// The last LinkSegment ends at the first node without a link; a link whose start HSegment
		// touches no linked node yields a single LinkSegment.
		lastSegment = new LinkSegment(firstHSegment,
									  currHSegment,
									  wasReversed,
									  lastSegment);
		if (firstSegment == null) {
			firstSegment = lastSegment;
		}
		return firstSegment;
	}



	/////////////////////////////// LinkSegment ////////////////////////////////////	
		
	class LinkSegment {
		// -----------------------------------------------------------------------
		// Fields
		// -----------------------------------------------------------------------

		HLink			link;
		/**
		 * A segment's start is the same IlvPoint object as its predecessor's end, so moving one
		 * moves the other.
		 */
		IlvPoint    	start;
		IlvPoint    	end;
		LinkSegment		prev;
		LinkSegment		next;
		/**
		 * The first and last HSegments covered; their end point arrays receive the coordinate
		 * writes from setStartX and setEndX.
		 */
		HSegment		startSegment;
		HSegment		endSegment;
		float			width;
		/**
		 * Fixed ends are never moved by setStartX or setEndX, and they block shifting and joining.
		 */
		boolean			startFixed;
		boolean			endFixed;

	
		// -----------------------------------------------------------------------
	 	// Constructor
		// -----------------------------------------------------------------------
	    LinkSegment(HSegment	startSegment,
					HSegment	endSegment,
					boolean		reverseOrientation,
					LinkSegment prev) {
			link           = startSegment.getLink();
			this.startSegment = startSegment;
			this.endSegment   = endSegment;
			width             = link.getLinkWidth();	
			next              = null; 
			if (true) {		
				IlvPoint p1;
				IlvPoint p2;
				boolean	p1Fixed;
				boolean	p2Fixed;
				
				// The start point comes from the start HSegment's end that is not at a bend node,
				// and is fixed when the node there has no link; a bend node at the source also
				// cancels the reversal.
				if (!startSegment.getSourceNode().isBendNode()) {
					p1 = new IlvPoint(startSegment.getSourceEndCoordinate(dimension), 
									 startSegment.getSourceEndCoordinate(1-dimension));
					p1Fixed = !startSegment.getSourceNode().hasLink();
				} else {
					p1 = new IlvPoint(startSegment.getTargetEndCoordinate(dimension), 
									 startSegment.getTargetEndCoordinate(1-dimension));
					p1Fixed = !startSegment.getTargetNode().hasLink();
					reverseOrientation = false;
				}
				if (!endSegment.getTargetNode().isBendNode()) {
					p2 = new IlvPoint(endSegment.getTargetEndCoordinate(dimension), 
									 endSegment.getTargetEndCoordinate(1-dimension));
					p2Fixed = !endSegment.getTargetNode().hasLink();
				} else {
					p2 = new IlvPoint(endSegment.getSourceEndCoordinate(dimension), 
									 endSegment.getSourceEndCoordinate(1-dimension));
					p2Fixed = !endSegment.getSourceNode().hasLink();
				}
				// A chained segment reuses its predecessor's end as start and takes whichever of
				// p1 and p2 differs as end, so the chain runs one way whatever the HSegment
				// directions.
				if (prev != null) {
					this.prev      = prev;
					prev.next      = this;
					
					start          = prev.end;
					startFixed     = false;
					if (start.equals(p1)) {
						end        = p2;
						endFixed   = p2Fixed;
					} else {
						end        = p1;
						endFixed   = p1Fixed;
					}
				} else 	if (reverseOrientation) {
					start      = p2;
					end        = p1;

					startFixed = p2Fixed;
					endFixed   = p1Fixed;
				} else {
					start      = p1;
					end        = p2;

					startFixed = p1Fixed;
					endFixed   = p2Fixed;
				}
			}
				
			// Align almost vertical segments of straight links.
			if (link.isStraight() && 
				Math.abs(start.x - end.x) <  0.001 &&
				Math.abs(start.y - end.y) >  1.0F) { 
					// Snapping to an identical x makes isVertical true for nearly constant-x
					// pieces of straight links; when start is shared, the predecessor's end moves
					// with it.
					start.x = end.x;
				}
		}

	
		// -----------------------------------------------------------------------
	 	// Basic properties
		// -----------------------------------------------------------------------
	    IlvRect getBounds() {
			Object temp = null;
			
			// Widened by half the link width on every side and kept at least 1 by 1, so thin
			// segments still have an area in the index; (10,0)-(10,50) with width 0 gives width 1
			// and height 50.
			float xs = Math.min(start.x, end.x) - (0.5f * width);
			float xe = Math.max(start.x, end.x) + (0.5f * width);
			float ys = Math.min(start.y, end.y) - (0.5f * width);
			float ye = Math.max(start.y, end.y) + (0.5f * width);
	
			IlvRect r = new IlvRect(xs, ys, xe - xs, ye - ys);
			if (r.width < 1.0f) 
				r.width = 1.0f;
			if (r.height < 1.0f)
				r.height = 1.0f;
			return r;
		}
	
		HLink getLink() {
			return link;
		}
		
		boolean	isVertical() {
			// Exact equality, unlike the 0.001 tolerance in mergeCollinear.
			return (start.x == end.x) ;
		}
		
		boolean	isStartFixed() {
			return startFixed;
		}
		
		boolean	isEndFixed() {
			return endFixed;
		}
	
		void	fixStart() {
			startFixed = true;
		}
		
		void	fixEnd() {
			endFixed = true;
		}
	
		LinkSegment getPrevious() {
			return prev;
		}
	
		LinkSegment getNext() {
			return next;
		}
	
		void mergeWithNext() {
			// Remove the neighbor segment.

			LinkSegment lSegment = getNext();

			if (lSegment == null)  
				return;
			// The node between the two segments has its position invalidated. This segment then
			// takes over the successor's end point, link to the following segment, last HSegment
			// and fixed flag. The following segment's start is set to that same point so endpoint
			// sharing is kept.
			getSharedNode(lSegment).invalidatePosition();
			this.end = lSegment.end;
			this.next = lSegment.getNext();
			if (lSegment.getNext() != null) {
				lSegment.getNext().prev = this;
				lSegment.getNext().start = this.end;
			}
			this.endSegment = lSegment.endSegment;
			this.endFixed |= lSegment.endFixed;
		}

		/**
		 * Returns the segment between this segment and the given one, 
		 * or null if they are not two apart.
		 */
		LinkSegment getMiddleSegment(LinkSegment segment) {
			if (this.getNext() != null && this.getNext().getNext() == segment) {
				return this.getNext();
			} else if (this.getPrevious() != null&& this.getPrevious().getPrevious() == segment) {
				return this.getPrevious();
			} else {
				return null;
			}
		}

		/**
		 * Returns the dummy node shared with a neighbor segment, or null.
		 */
		HNode getSharedNode(LinkSegment lSegment) {
			// Looks for a linked node common to the adjoining HSegments: for a successor, this
			// segment's last HSegment against the successor's first; for a predecessor, the
			// reverse.
			if (this.getNext() == lSegment) {
				if (this.endSegment.getTargetNode().hasLink()) {
					if (this.endSegment.getTargetNode() == lSegment.startSegment.getSourceNode()) {
						return this.endSegment.getTargetNode();
					} else if (this.endSegment.getTargetNode() == lSegment.startSegment.getTargetNode()) {
						return this.endSegment.getTargetNode();
					}
				} 
				if (this.endSegment.getSourceNode().hasLink()) {
					if (this.endSegment.getSourceNode() == lSegment.startSegment.getSourceNode()) {
						return this.endSegment.getSourceNode();
					} else if (this.endSegment.getSourceNode() == lSegment.startSegment.getTargetNode()) {
						return this.endSegment.getSourceNode();
					}
				}
			}
			if (this.getPrevious() == lSegment) {
				if (this.startSegment.getTargetNode().hasLink()) {
					if (this.startSegment.getTargetNode() == lSegment.endSegment.getSourceNode()) {
						return this.startSegment.getTargetNode();
					} else if (this.startSegment.getTargetNode() == lSegment.endSegment.getTargetNode()) {
						return this.startSegment.getTargetNode();
					}
				} 
				if (this.startSegment.getSourceNode().hasLink()) {
					if (this.startSegment.getSourceNode() == lSegment.endSegment.getSourceNode()) {
						return this.startSegment.getSourceNode();
					} else if (this.startSegment.getSourceNode() == lSegment.endSegment.getTargetNode()) {
						return this.startSegment.getSourceNode();
					}
				}
			}
			return null;
		}
	
		boolean	isAttachedTo(HNode obj2) {
			if (startSegment.getSourceNode() == obj2) { 
				return true;
			} else if (startSegment.getTargetNode() == obj2) { 
				return true;
			} else if (endSegment.getSourceNode() == obj2) { 
				return true;
			} else if (endSegment.getTargetNode() == obj2) { 
				return true;
			}
			return false;
		}
		
		float getWidth() {	
			return width;
		}
		
		/**
		 * Updates the shared start point and the matching end point entry of the start HSegment,
		 * chosen by the same bend-node test as the constructor, so the HSegment stays in step with
		 * the segment.
		 */
		void setStartX(float xValue) {
			if (startFixed) {
				return;
			}
			start.x = xValue;
			if (!startSegment.getSourceNode().isBendNode()) {
				startSegment.getSourceEndPoints()[dimension] = xValue; 
			} else {
				startSegment.getTargetEndPoints()[dimension] = xValue; 
			}
		}
		
		/**
		 * Mirrors setStartX for the end point and the end HSegment.
		 */
		void setEndX(float xValue) {
			if (endFixed) {
				return;
			}
			end.x = xValue;
			if (!endSegment.getTargetNode().isBendNode()) {
				endSegment.getTargetEndPoints()[dimension] = xValue; 
			} else {
				endSegment.getSourceEndPoints()[dimension] = xValue; 
			}
		}
		
		IlvPoint getStart() {
			return start;
		}
	
		IlvPoint getEnd() {
			return end;
		}
	}	


	
	/**
	 * Created once on first use and shared by the index, intersectsNode and distanceToNode, so all
	 * of them see the same boxes.
	 */
	private IlvGenericQuadtreeObjectInterface getBoundingBoxProvider() {
		if (boundingBoxProvider == null) {
			boundingBoxProvider = new IlvGenericQuadtreeObjectInterface() {
										public IlvRect boundingBox(Object object) {
											if (object instanceof HNode) {
												HNode	node = (HNode)object;
												float x;
												float y;
												float w;
												float h;
												// Nodes with a user object use their full box; other
												// nodes use the box inside their inner margins; both
												// are in the rotated frame.
												if (node.getUserObject() != null) {
													x  = node.getCoordinate(dimension);
													y  = node.getCoordinate(1 - dimension);
													w  = node.getSize(dimension);
													h = node.getSize(1 - dimension);
												} else {
													x  = node.getCoordinate(dimension) +
														 node.getInnerMargin(dimension);
													y  = node.getCoordinate(1 - dimension) +
														 node.getInnerMargin(1 - dimension);
													w = node.getInnerSize(dimension);
													h= node.getInnerSize(1 - dimension);
												} 
												// Keep a minimum size of 1.
												if (w < 1.0F) {
													w = 1.0F;
												}
												if (h < 1.0F) {
													h = 1.0F;
												}
												return new IlvRect(x, y, w, h);
											}
											if (object instanceof LinkSegment) {
												return ((LinkSegment) object).getBounds();
											}
											// Only nodes and link segments are expected in the
											// index; any other object is reported through
											// LogResUtil.
											LogResUtil.logAndThrowRuntimeExc(IlvHierarchicalLayout.class,
													"graphlayout.expert.message.6454E"); //$NON-NLS-1$
											return null;
										}
									};
		}
		return boundingBoxProvider;
	}

}
