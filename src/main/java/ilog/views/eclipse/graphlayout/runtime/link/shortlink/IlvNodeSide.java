/*
 * Models one side of a node for the short-link layout. It maps points between x/y and a side frame
 * of tangential and radial coordinates, keeps the links whose ends attach to the side, and
 * prepares those ends for placement. The outward sign fixed at construction drives every radial
 * comparison, so one piece of code serves all four sides and their inside variants. layoutLinks
 * resets the free ends, splits them around the fixed ends into stored sections and hands them to
 * an IlvNodeSideLayouter; the refining variant reuses those sections.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One side of a node, the place where the end of a link is attached.
 * <p>
 * Coordinates are read in the frame of the side: the tangential coordinate runs along the side
 * (x for the top and bottom sides, y for the left and right sides), the radial coordinate runs
 * across it. The outward direction points away from the node; for the inside variant of a side,
 * used when the other end of the link lies inside this node, it points into the node.
 * <p>
 * The side keeps the links attached to it and places their end points (pins) along the side.
 * Side codes are 1 = left, 2 = right, 4 = top, 8 = bottom.
 */
abstract class IlvNodeSide implements Serializable {

	static final int LEFT = 1;
	static final int RIGHT = 2;
	static final int TOP = 4;
	static final int BOTTOM = 8;

	private final int side;
	// -1 when the outward direction decreases the radial coordinate, 1 otherwise.
	private final int outward;
	private final boolean horizontalSide;

	/**
	 * Each link is held once, even when both of its ends lie on this side.
	 */
	private ArrayList links = new ArrayList();
	/**
	 * Set from the most recently added link; null until then, so getRect returns null.
	 */
	private IlvNodeData node;
	private boolean selected;

	// Sections of the last layout: free links before and after the fixed ones, fixed links.
	private ArrayList sectionA;
	private ArrayList sectionB;
	private ArrayList sectionC;

	IlvNodeSide(int side, boolean inside) {
		this.side = side;
		this.horizontalSide = (side == TOP || side == BOTTOM);
		// Example: the outside top side gives outward -1, so a point at y = 5 lies further out
		// than one at y = 10; the inside top side gives +1 and reverses that.
		int dir = (side == TOP || side == LEFT) ? -1 : 1;
		this.outward = inside ? -dir : dir;
	}

	/**
	 * The concrete sides only fix the side code; their no-argument constructors build the outside
	 * variant.
	 */
	static final class TopSide extends IlvNodeSide {
		TopSide() {
			this(false);
		}

		TopSide(boolean inside) {
			super(TOP, inside);
		}
	}

	static final class BottomSide extends IlvNodeSide {
		BottomSide() {
			this(false);
		}

		BottomSide(boolean inside) {
			super(BOTTOM, inside);
		}
	}

	static final class LeftSide extends IlvNodeSide {
		LeftSide() {
			this(false);
		}

		LeftSide(boolean inside) {
			super(LEFT, inside);
		}
	}

	static final class RightSide extends IlvNodeSide {
		RightSide() {
			this(false);
		}

		RightSide(boolean inside) {
			super(RIGHT, inside);
		}
	}

	// --------------------------------------------------------------------------
	// Identity

	/**
	 * Returns the side code: 1 left, 2 right, 4 top, 8 bottom.
	 */
	final int getSide() {
		return side;
	}

	final int getDirection() {
		// getDirection and getStatus return the same code as getSide.
		return side;
	}

	final int getStatus() {
		return side;
	}

	final void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns the box of the node this side belongs to, known once a link was attached.
	 */
	final IlvRect getRect() {
		return node != null ? node.getInnerBox() : null;
	}

	/**
	 * Tells where the side with the given code lies along this side: 1 at its low tangential end,
	 * 2 at its high tangential end, 0 for this side and the opposite one.
	 */
	final int getAdjacentEnd(int otherSide) {
		// Example: on the top side, LEFT lies at the low x end and gives 1; on the left side, TOP
		// gives 1.
		if (horizontalSide) {
			if (otherSide == LEFT) {
				return 1;
			}
			if (otherSide == RIGHT) {
				return 2;
			}
		} else {
			if (otherSide == TOP) {
				return 1;
			}
			if (otherSide == BOTTOM) {
				return 2;
			}
		}
		return 0;
	}

	// --------------------------------------------------------------------------
	// Coordinates

	final float getTangentialCoord(IlvPoint p) {
		return horizontalSide ? p.x : p.y;
	}

	final void setTangentialCoord(IlvPoint p, float value) {
		if (horizontalSide) {
			p.x = value;
		} else {
			p.y = value;
		}
	}

	final float getRadialCoord(IlvPoint p) {
		// The radial axis is the other one: y for the top and bottom sides, x for the left and
		// right sides.
		return horizontalSide ? p.y : p.x;
	}

	final void setRadialCoord(IlvPoint p, float value) {
		if (horizontalSide) {
			p.y = value;
		} else {
			p.x = value;
		}
	}

	final void copyRadialCoord(IlvPoint from, IlvPoint to) {
		setRadialCoord(to, getRadialCoord(from));
	}

	// Distance of p in the outward direction.
	private float outwardCoord(IlvPoint p) {
		return outward * getRadialCoord(p);
	}

	final void translateOutside(IlvPoint p, float distance) {
		// A positive distance moves p away from the node, or into it for the inside variant; on
		// the outside top side this decreases y.
		setRadialCoord(p, getRadialCoord(p) + outward * distance);
	}

	/**
	 * Positive when p2 lies before p1 along the side, that is towards the low tangential end.
	 */
	final float getTangentDelta(IlvPoint p1, IlvPoint p2) {
		return getTangentialCoord(p1) - getTangentialCoord(p2);
	}

	/**
	 * Positive when p2 lies further outside than p1.
	 */
	final float getRadialDelta(IlvPoint p1, IlvPoint p2) {
		return outwardCoord(p2) - outwardCoord(p1);
	}

	final float radialDifference(IlvPoint p1, IlvPoint p2) {
		// Gives the same value as getRadialDelta.
		return outwardCoord(p2) - outwardCoord(p1);
	}

	/**
	 * Negative when the segment from p1 to p2 goes back into the side.
	 */
	final float orientation(IlvPoint p1, IlvPoint p2) {
		return getRadialDelta(p1, p2);
	}

	final float getMinTangentialCoord(IlvRect rect) {
		return horizontalSide ? rect.x : rect.y;
	}

	final float getMaxTangentialCoord(IlvRect rect) {
		return horizontalSide ? rect.x + rect.width : rect.y + rect.height;
	}

	final float getTangentialStart(IlvRect rect) {
		return getMinTangentialCoord(rect);
	}

	final float getTangentialEnd(IlvRect rect) {
		return getMaxTangentialCoord(rect);
	}

	// Radial coordinate of the edge of rect on this side.
	private float getEdgeRadialCoord(IlvRect rect) {
		// The default branch covers RIGHT and any other code.
		switch (side) {
		case TOP:
			return rect.y;
		case BOTTOM:
			return rect.y + rect.height;
		case LEFT:
			return rect.x;
		default:
			return rect.x + rect.width;
		}
	}

	/**
	 * Radial coordinate of the edge of rect that lies furthest in the outward direction.
	 */
	final float getOuterRadialCoord(IlvRect rect) {
		float min = horizontalSide ? rect.y : rect.x;
		float max = horizontalSide ? rect.y + rect.height : rect.x + rect.width;
		// Example: for a rect with y = 0 and height = 20, the bottom side gives 20 and the top
		// side gives 0.
		return outward > 0 ? max : min;
	}

	/**
	 * How far rect reaches beyond p in the outward direction.
	 */
	final float radialOverlap(IlvPoint p, IlvRect rect) {
		// Example: on the bottom side, a rect with y = 0, height = 20 and p.y = 30 gives 20 - 30 =
		// -10, so the box falls short of p by 10.
		return outward * getOuterRadialCoord(rect) - outwardCoord(p);
	}

	/**
	 * Grows rect in the outward direction so that it reaches the end point p.
	 */
	final void adjustBox(IlvPoint p, IlvRect rect) {
		// A box that already reaches p is left unchanged.
		if (radialOverlap(p, rect) >= 0) {
			return;
		}
		float r = getRadialCoord(p);
		if (horizontalSide) {
			// Growing on the low side moves the origin and adds the same amount to the size.
			// Example: on the top side, a rect with y = 0, height = 20 and p.y = -5 has overlap
			// -5, so y becomes -5 and height becomes 25. The bottom example above gets height 30.
			if (r < rect.y) {
				rect.height += rect.y - r;
				rect.y = r;
			} else {
				rect.height = r - rect.y;
			}
		} else {
			if (r < rect.x) {
				rect.width += rect.x - r;
				rect.x = r;
			} else {
				rect.width = r - rect.x;
			}
		}
	}

	/**
	 * Sets p to the middle of this side of rect.
	 */
	final void computeSidePoint(IlvPoint p, IlvRect rect) {
		// Example: the top side of a rect with x = 100, width = 40 and y = 10 gives (120, 10).
		setTangentialCoord(p, 0.5f * (getMinTangentialCoord(rect) + getMaxTangentialCoord(rect)));
		setRadialCoord(p, getEdgeRadialCoord(rect));
	}

	final boolean comparePoints(IlvRect rect, IlvPoint p1, IlvPoint p2) {
		// True when p1 lies at or before p2 along the side; rect plays no part.
		return getTangentDelta(p1, p2) <= 0;
	}

	// --------------------------------------------------------------------------
	// Links attached to the side

	final void reset() {
		links.clear();
		sectionA = null;
		sectionB = null;
		sectionC = null;
		selected = false;
	}

	/**
	 * Registers the end of a link on this side. A free end is put in the middle of the side until
	 * the side layout places it.
	 */
	final void addLink(IlvLinkData link, boolean isFrom) {
		// Adding a link twice, for example for both ends of a loop on this side, keeps a single
		// entry.
		if (!links.contains(link)) {
			links.add(link);
		}
		// Every call overwrites node with the node at this end of the link.
		node = link.getNode(isFrom);
		// Only free ends whose link already has a shape are moved; ends that still need a route or
		// belong to a fixed shape keep their point.
		if (!link.needsRoute(isFrom) && !link.isShapeFixed() && link.getShape() != null) {
			IlvPoint p = link.getEndPoint(isFrom);
			if (p != null) {
				computeSidePoint(p, node.getInnerBox());
				link.invalidateShape();
			}
		}
	}

	final void removeLink(IlvLinkData link, boolean isFrom) {
		// isFrom plays no part; the single entry of the link is removed.
		links.remove(link);
	}

	/**
	 * Places the end point of the link at the given distance from the start of the side.
	 */
	final void setPinLocation(IlvRect rect, IlvLinkData link, boolean isFrom, float coord) {
		IlvPoint p = link.getEndPoint(isFrom);
		// The tangential position is taken from rect, while the radial one comes from the node's
		// inner box. Example: on the top side, a rect with x = 100 and coord = 15 gives x = 115 on
		// the top edge of the inner box.
		setTangentialCoord(p, getTangentialStart(rect) + coord);
		setRadialCoord(p, getEdgeRadialCoord(link.getNode(isFrom).getInnerBox()));
		link.invalidateShape();
	}

	// --------------------------------------------------------------------------
	// Layout of the side

	final void layout(IlvShortLinkAlgorithm algo, IlvNodeSideLayouter layouter,
			IlvIncidentLinksSorter sorter, IlvIncidentLinksRefiner refiner,
			IlvLinkConnectionBoxInterface connectionBox, IlvNodeData nodeData,
			float linkOffset, float minFinalSegmentLength, int mode) {
		layoutLinks(algo, layouter, sorter, refiner, connectionBox, nodeData,
				linkOffset, minFinalSegmentLength, mode);
	}

	final void layoutWithoutSorter(IlvShortLinkAlgorithm algo, IlvNodeSideLayouter layouter,
			IlvIncidentLinksRefiner refiner, IlvNodeData nodeData,
			float linkOffset, float minFinalSegmentLength, int mode) {
		layoutLinks(algo, layouter, refiner, nodeData, linkOffset, minFinalSegmentLength, mode);
	}

	/**
	 * Distributes the ends of the attached links along the side. Links whose end is fixed keep
	 * their point and bound the others, which are placed before and after them.
	 */
	final void layoutLinks(IlvShortLinkAlgorithm algo, IlvNodeSideLayouter layouter,
			IlvIncidentLinksSorter sorter, IlvIncidentLinksRefiner refiner,
			IlvLinkConnectionBoxInterface connectionBox, IlvNodeData nodeData,
			float linkOffset, float minFinalSegmentLength, int mode) {
		int count = links.size();
		// Sections from an earlier layout are dropped first, so an empty side leaves all three
		// null.
		sectionA = null;
		sectionB = null;
		sectionC = null;
		if (count == 0) {
			return;
		}
		ArrayList free = new ArrayList(count);
		ArrayList fixed = null;
		for (int i = 0; i < count; i++) {
			IlvLinkData link = (IlvLinkData) links.get(i);
			boolean isFrom = link.isAttachedTo(nodeData, this);
			// Ends that still need routing or belong to fixed shapes are treated as fixed and keep
			// their points.
			if (link.needsRoute(isFrom) || link.isShapeFixed()) {
				if (fixed == null) {
					fixed = new ArrayList();
				}
				fixed.add(link);
			} else {
				free.add(link);
				// start again from the middle of the side
				computeSidePoint(link.getEndPoint(isFrom), nodeData.getInnerBox());
				// A loop with both ends on this side also resets its other end, so both ends start
				// from the middle.
				if (link.isLoopOnSameSide()) {
					computeSidePoint(link.getEndPoint(!isFrom), nodeData.getInnerBox());
				}
				link.invalidateShape();
				link.synchronize();
			}
		}
		if (fixed == null) {
			// With no fixed ends, all free links form sectionA, and sectionB and sectionC stay
			// null.
			sectionA = free;
		} else {
			// Free links whose other end lies before the fixed pins go first, the others after.
			float mean = 0;
			// mean is the average tangential position of the fixed ends.
			for (int i = 0; i < fixed.size(); i++) {
				IlvLinkData link = (IlvLinkData) fixed.get(i);
				mean += getTangentialCoord(link.getEndPoint(link.isAttachedTo(nodeData, this)));
			}
			mean /= fixed.size();
			sectionA = new ArrayList();
			sectionB = new ArrayList();
			for (int i = 0; i < free.size(); i++) {
				IlvLinkData link = (IlvLinkData) free.get(i);
				boolean isFrom = link.isAttachedTo(nodeData, this);
				// Example: fixed pins at x = 10 and x = 30 give a mean of 20. A free link whose
				// other end is at x = 18 goes to sectionA, one at x = 25 goes to sectionB, and one
				// at exactly 20 goes to sectionA.
				if (getTangentialCoord(link.getEndPoint(!isFrom)) <= mean) {
					sectionA.add(link);
				} else {
					sectionB.add(link);
				}
			}
			sectionC = fixed;
		}
		layouter.layoutNodeSide(algo, sorter, refiner, connectionBox, nodeData, this,
				sectionA, sectionB, sectionC, linkOffset, minFinalSegmentLength, mode);
	}

	/**
	 * Refines the links placed by the last layout of the side.
	 */
	final void layoutLinks(IlvShortLinkAlgorithm algo, IlvNodeSideLayouter layouter,
			IlvIncidentLinksRefiner refiner, IlvNodeData nodeData,
			float linkOffset, float minFinalSegmentLength, int mode) {
		// Uses the sections stored by the last layoutLinks call and passes the fixed sectionC
		// between sectionA and sectionB; after reset, or with no earlier layout, they are null.
		layouter.refineSide(refiner, sectionA, sectionC, sectionB, nodeData, this,
				linkOffset, minFinalSegmentLength, mode);
	}

	// --------------------------------------------------------------------------
	// Ordering and refining of orthogonal links

	final boolean compareLinks(IlvShortLinkAlgorithm algo, IlvLinkData link1,
			IlvLinkData link2, boolean fromIsHere1, boolean fromIsHere2) {
		return compareOrthogonalLinks(algo, link1, link2, fromIsHere1, fromIsHere2);
	}

	// 0 when the link turns towards the low tangential end, 2 towards the high end, 1 otherwise.
	private int turnRank(float delta) {
		return delta > 0 ? 0 : (delta < 0 ? 2 : 1);
	}

	/**
	 * Returns true when link1 goes before link2 along the side. Links turning towards the low end
	 * come first; among them the one turning closer to the side comes first, and the reverse holds
	 * for links turning towards the high end. Remaining ties go by the position of the other end.
	 */
	final boolean compareOrthogonalLinks(IlvShortLinkAlgorithm algo, IlvLinkData link1,
			IlvLinkData link2, boolean fromIsHere1, boolean fromIsHere2) {
		// Points 1 and 2, counted from this end, give the first segment after the end segment.
		// With only two points a2 equals a1, which ranks as no turn.
		IlvPoint a1 = link1.getPointAt(fromIsHere1, 1);
		IlvPoint a2 = link1.getShape().getPointCount() > 2 ? link1.getPointAt(fromIsHere1, 2) : a1;
		IlvPoint b1 = link2.getPointAt(fromIsHere2, 1);
		IlvPoint b2 = link2.getShape().getPointCount() > 2 ? link2.getPointAt(fromIsHere2, 2) : b1;
		// Example on the top side: a1.x = 50 and a2.x = 40 give a delta of 10, which is rank 0, a
		// turn towards the low end.
		int rank1 = turnRank(getTangentDelta(a1, a2));
		int rank2 = turnRank(getTangentDelta(b1, b2));
		if (rank1 != rank2) {
			return rank1 < rank2;
		}
		if (rank1 != 1) {
			// d > 0 means b1 lies further out than a1, so link1 turns closer to the side.
			float d = getRadialDelta(a1, b1);
			if (d != 0) {
				return rank1 == 0 ? d > 0 : d < 0;
			}
		}
		IlvPoint far1 = link1.getEndPoint(!fromIsHere1);
		IlvPoint far2 = link2.getEndPoint(!fromIsHere2);
		// Final tie-break: link1 goes first when its far end lies at or before link2's, so two
		// equal links compare true in both orders.
		return getTangentDelta(far1, far2) <= 0;
	}

	/**
	 * Moves the segment of the second link that runs along the side (its points 1 and 2) outward,
	 * so that it passes at the given spacing outside the same segment of the first link.
	 */
	final void refineLinksOrthogonalWithPoints(IlvShortLinkAlgorithm algo,
			IlvPoint p1A, IlvPoint p2A, IlvPoint p3A, IlvPoint p4A,
			IlvPoint p1B, IlvPoint p2B, IlvPoint p3B, IlvPoint p4B, IlvPoint p5B,
			float widthA, float widthB, boolean leftDirA, boolean leftDirB,
			boolean keepSameSideA, int segmentsA, int segmentsB, IlvRect boxB,
			IlvNodeSide otherSideB, float spacing, boolean extremitiesSame, boolean checkEnd) {
		// The target is A's outward position plus the spacing plus half of each width. Example on
		// the bottom side: p1A.y = 40, spacing 5 and widths 2 and 4 give 48; with p1B.y = 45 the
		// delta is 3, and p1B and p2B move to y = 48.
		float target = outwardCoord(p1A) + spacing + 0.5f * (widthA + widthB);
		float delta = target - outwardCoord(p1B);
		// A second link that already lies far enough out is left where it is.
		if (delta <= 0) {
			return;
		}
		// The next segment of the second link runs across the side towards its last point; the
		// move must not pass that point.
		if (checkEnd && segmentsB == 2 && p3B != null
				&& getTangentialCoord(p2B) == getTangentialCoord(p3B)
				&& outwardCoord(p3B) < target) {
			return;
		}
		// Both points move by the same amount, so the segment stays parallel to the side.
		translateOutside(p1B, delta);
		translateOutside(p2B, delta);
	}
}
