/*
 * Static helpers for label layouts. They count an enumeration, estimate how much a line segment
 * overlaps a box, check that an object is a label of the layout's model, load a layout class by
 * name, and measure the area shared by two rotated rectangles. GetOverlapWithLine depends on
 * getSegmentRectEdgeHit to find where the segment crosses the box edges. GetIntersectionArea
 * rotates both rectangles, rejects disjoint bounds cheaply, intersects the shapes with
 * java.awt.geom.Area and then sums the polygon area. No state is kept between calls.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.GenericLayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class gathering many useful methods.
 * 
 * This class is for internal use.
 */
public final class LabelingUtil {

	/**
	 * Counting consumes the enumeration, so the caller cannot read its elements afterwards. A null
	 * enumeration counts as 0.
	 */
	public static final int GetEnumerationCount(Enumeration enumeration) {
		if (enumeration == null)
			return 0;
		int n = 0;
		while (enumeration.hasMoreElements()) {
			enumeration.nextElement();
			n++;
		}
		return n;
	}

	/**
	 * Returns an area-like penalty for the part of the segment inside the box, padded by the
	 * margin. With both ends inside, it pads the segment's bounding box. For example, (10,10) to
	 * (20,14) with margin 2 gives (10+2)*(4+2)=72. With one end inside, it uses that end's
	 * distance to the crossed edge and the midpoint's distance to the nearer perpendicular side.
	 * With both ends outside, it measures between the two crossing points.
	 */
	public static double GetOverlapWithLine(IlvRect box, IlvPoint from,
			IlvPoint to, float margin) {

		// The lower bound keeps the result positive even for a zero-length segment inside the box:
		// (0+1)*(0+1)=1.
		if (margin < 1f)
			margin = 1f;

		if (box.inside(from.x, from.y)) {
			if (box.inside(to.x, to.y)) {
				double l1 = (from.x > to.x) ? (from.x - to.x) : (to.x - from.x);
				double h = (from.y > to.y) ? (from.y - to.y) : (to.y - from.y);
				return (l1 + margin) * (h + margin);
			} else {
				IlvPoint hit1 = new IlvPoint();
				// Only the outside end leaves the box, so one crossing is expected. The returned
				// code (1 left, 2 right, 4 top, 8 bottom) chooses the formula, and 0 falls through
				// to a result of 0.
				switch (getSegmentRectEdgeHit(box, from, to, hit1, 0)) {
				case 1:
					double midy1 = (hit1.y + from.y) * 0.5;
					double h1 = Math.min(midy1 - box.y, box.y + box.height
							- midy1);
					double l2 = from.x - box.x;
					return (h1 + 0.5 * margin) * (l2 + 0.5 * margin);
				case 2:
					double midy2 = (hit1.y + from.y) * 0.5;
					double h2 = Math.min(midy2 - box.y, box.y + box.height
							- midy2);
					double l3 = box.x + box.width - from.x;
					return (h2 + 0.5 * margin) * (l3 + 0.5 * margin);
				case 4:
					double midx3 = (hit1.x + from.x) * 0.5;
					double l4 = Math
							.min(midx3 - box.x, box.x + box.width - midx3);
					double h3 = from.y - box.y;
					return (l4 + 0.5 * margin) * (h3 + 0.5 * margin);
				case 8:
					double midx4 = (hit1.x + from.x) * 0.5;
					double l5 = Math
							.min(midx4 - box.x, box.x + box.width - midx4);
					double h4 = box.y + box.height - from.y;
					return (l5 + 0.5 * margin) * (h4 + 0.5 * margin);
				}
				return 0;
			}
		}
		if (box.inside(to.x, to.y)) {
			IlvPoint hit2 = new IlvPoint();

			switch (getSegmentRectEdgeHit(box, from, to, hit2, 0)) {
			case 1:
				double midy1 = (hit2.y + to.y) * 0.5;
				double h1 = Math.min(midy1 - box.y, box.y + box.height - midy1);
				double l2 = to.x - box.x;
				return (h1 + 0.5 * margin) * (l2 + 0.5 * margin);
			case 2:
				double midy2 = (hit2.y + to.y) * 0.5;
				double h2 = Math.min(midy2 - box.y, box.y + box.height - midy2);
				double l3 = box.x + box.width - to.x;
				return (h2 + 0.5 * margin) * (l3 + 0.5 * margin);
			case 4:
				double midx3 = (hit2.x + to.x) * 0.5;
				double l4 = Math.min(midx3 - box.x, box.x + box.width - midx3);
				double h3 = to.y - box.y;
				return (l4 + 0.5 * margin) * (h3 + 0.5 * margin);
			case 8:
				double midx4 = (hit2.x + to.x) * 0.5;
				double l5 = Math.min(midx4 - box.x, box.x + box.width - midx4);
				double h4 = box.y + box.height - to.y;
				return (l5 + 0.5 * margin) * (h4 + 0.5 * margin);
			}
			return 0;
		}

		// Neither end is inside, so the segment either misses the box or crosses it twice. The
		// first call finds one crossing, and the second excludes that edge to find the other.
		IlvPoint hitA = new IlvPoint();
		int edgeA = getSegmentRectEdgeHit(box, from, to, hitA, 0);
		if (edgeA == 0)
			return 0;

		IlvPoint hitB = new IlvPoint();
		int h5 = getSegmentRectEdgeHit(box, from, to, hitB, edgeA);
		// When only one crossing is found, the segment just grazes the box, and a small fixed
		// penalty of a quarter margin squared is returned.
		if ((h5 == 0) && (h5 == 0)) {

			return 0.25 * margin * margin;
		}

		switch (edgeA) {
		default:
			break;
		case 1:
		case 2:
			switch (h5) {
			case 1:
			case 2:
				// Both hits are on the left and right sides, so the segment spans the full width.
				// The width is multiplied by the padded distance from the middle height to the
				// nearer horizontal side.
				double midy = (hitA.y + hitB.y) * 0.5;
				double h1 = Math.min(midy - box.y, box.y + box.height - midy);
				double l1 = box.width;
				return (h1 + 0.5 * margin) * (l1 + 0);
			case 4:
			case 8:
				// Hits on adjacent sides cut off a corner. The result is half of the padded
				// rectangle spanned by the two hits. For hits (0,5) and (5,0) with margin 2:
				// (5+1)*(5+1)/2=18.
				double l2 = (hitA.x > hitB.x) ? (hitA.x - hitB.x)
						: (hitB.x - hitA.x);
				double h = (hitA.y > hitB.y) ? (hitA.y - hitB.y)
						: (hitB.y - hitA.y);
				return (l2 + 0.5 * margin) * (h + 0.5 * margin) / 2;
			}
			return 0;
		case 4:
		case 8:
			switch (h5) {
			case 1:
			case 2:
				double l1 = (hitA.x > hitB.x) ? (hitA.x - hitB.x)
						: (hitB.x - hitA.x);
				double h = (hitA.y > hitB.y) ? (hitA.y - hitB.y)
						: (hitB.y - hitA.y);
				return (l1 + 0.5 * margin) * (h + 0.5 * margin) / 2;

			case 4:
			case 8:
				// Both hits are on the top and bottom sides, so the full height is multiplied by
				// the padded distance from the middle x to the nearer vertical side.
				double midx = (hitA.x + hitB.x) * 0.5;
				double l2 = Math.min(midx - box.x, box.x + box.width - midx);
				double h2 = box.height;
				return (l2 + 0.5 * margin) * (h2 + 0);
			}
			return 0;
		}

		return 0;
	}

	// Returns the edge of the box crossed by the segment (1 left, 2 right,
	// 4 top, 8 bottom) and stores the crossing point in hit, or 0 if none.
	private static int getSegmentRectEdgeHit(IlvRect box, IlvPoint from,
			IlvPoint to, IlvPoint hit, int excludeEdge) {
		// The direction deltas give the slope used to intersect the segment's line with each edge.
		double h = to.x - from.x;
		double h0 = to.y - from.y;

		float xbegin, xend;
		if (from.x < to.x) {
			xbegin = from.x;
			xend = to.x;
		} else {
			xbegin = to.x;
			xend = from.x;
		}
		float ybegin, yend;
		if (from.y < to.y) {
			ybegin = from.y;
			yend = to.y;
		} else {
			ybegin = to.y;
			yend = from.y;
		}

		// If the segment's bounding box misses the box, no edge can be crossed.
		if ((xend < box.x) || (box.x + box.width < xbegin))
			return 0;
		if ((yend < box.y) || (box.y + box.height < ybegin))
			return 0;

		float x = box.x;
		// Edges are tested left, right, top, bottom, and the first match wins. excludeEdge lets a
		// second call skip an edge already found. A zero delta skips the division, since a segment
		// parallel to an edge cannot cross it at a single point.
		if ((excludeEdge != 1) && (h != 0) && (xbegin <= x) && (x <= xend)) {
			// Solves the line equation at x=box.x. For a segment from (0,0) to (10,10) and
			// box.x=5, y=5, which counts only if it lies within the box's vertical extent.
			float y = (float) ((x - from.x) * h0 / h + from.y);
			if ((box.y <= y) && (y <= box.y + box.height)) {
				hit.x = x;
				hit.y = y;

				return 1;
			}
		}

		x = box.x + box.width;
		if ((excludeEdge != 2) && (h != 0) && (xbegin <= x) && (x <= xend)) {
			float y = (float) ((x - from.x) * h0 / h + from.y);
			if ((box.y <= y) && (y <= box.y + box.height)) {
				hit.x = x;
				hit.y = y;

				return 2;
			}
		}

		float y = box.y;
		if ((excludeEdge != 4) && (h0 != 0) && (ybegin <= y) && (y <= yend)) {
			x = (float) ((y - from.y) * h / h0 + from.x);
			if ((box.x <= x) && (x <= box.x + box.width)) {
				hit.x = x;
				hit.y = y;

				return 4;
			}
		}

		y = box.y + box.height;
		if ((excludeEdge != 8) && (h0 != 0) && (ybegin <= y) && (y <= yend)) {
			x = (float) ((y - from.y) * h / h0 + from.x);
			if ((box.x <= x) && (x <= box.x + box.width)) {
				hit.x = x;
				hit.y = y;

				return 8;
			}
		}

		return 0;
	}

	/**
	 * Accepts only objects that the model reports as labels; obstacles do not qualify here.
	 */
	public static void CheckInputLabel(IlvLabelLayout aLayout, Object aLabel,
			String aDefaultName) {
		checkLabelOrObstacle(aLayout, aLabel, aDefaultName, "The input label",
				"a label", true, false);
	}

	/**
	 * Checks run in a fixed order. A missing model is a RuntimeException. A null label is rejected
	 * even when input checking is disabled. Membership is tested only when checking is enabled,
	 * and passes if either requested kind matches. Messages use aDefaultName when given, or else
	 * the capitalized default.
	 */
	private static void checkLabelOrObstacle(final IlvLabelLayout aLayout,
			final Object aLabel, final String aDefaultName,
			final String aDefaultNameCap, final String aNature,
			final boolean aCheckLabel, final boolean aCheckObstacle) {
		final IlvLabelingModel model = aLayout.getLabelingModel();
		if (model == null)
			throw new RuntimeException("no attached labeling model");
		if (aLabel == null)
			throw new IllegalArgumentException((aDefaultName != null ? aDefaultName : aDefaultNameCap)
					+ " cannot not be null");
		if (!aLayout.isInputCheckEnabled()) {
			return;
		}
		if ((aCheckLabel && model.isLabel(aLabel))
				|| (aCheckObstacle && model.isObstacle(aLabel))) {
			return;
		}
		throw new IllegalArgumentException((aDefaultName != null ? aDefaultName : aDefaultNameCap)
				+ " " + aLabel
				+ " must be " + aNature + " in the attached labeling model "
				+ model);
	}

	/**
	 * Two short names are mapped into subpackages of the base package. Any other name is loaded as
	 * given, so it must be fully qualified. A null name returns null. Load and instantiation
	 * failures are wrapped with their cause. A class that is not a label layout gives a
	 * ClassCastException. newInstance needs an accessible no-argument constructor.
	 */
	public static final IlvLabelLayout AllocateLayoutClass(
			String aLayoutClassName) {
		String rootLayouts = GenericLayoutUtil.LABEL_LAYOUT_BASE_PACKAGE_NAME;
		if (aLayoutClassName == null)
			return null;
		String subPackage;
		if (aLayoutClassName.equals("IlvRandomLabelLayout"))
			subPackage = rootLayouts + ".random.";
		else if (aLayoutClassName.equals("IlvAnnealingLabelLayout"))
			subPackage = rootLayouts + ".annealing.";
		else {
			subPackage = "";
		}
		Class className = null;
		try {
			className = Class.forName(subPackage + aLayoutClassName);
		} catch (Exception exception) {
			throw new RuntimeException(exception.getMessage()
					+ " [couldn't load class " + subPackage + aLayoutClassName
					+ "]", exception);
		}
		if (!IlvLabelLayout.class.isAssignableFrom(className)) {
			throw new ClassCastException("Wrong layout class: the class "
					+ subPackage + aLayoutClassName + " is not a subclass of "
					+ IlvLabelLayout.class);
		}
		IlvLabelLayout layout = null;
		try {
			layout = (IlvLabelLayout) className.newInstance();
		} catch (Exception exception) {
			throw new RuntimeException(exception.getMessage()
					+ " [couldn't instanciate class " + subPackage
					+ aLayoutClassName + "]", exception);
		}
		return layout;
	}

	/**
	 * Angles are in degrees, and each rectangle turns about its own center.
	 */
	public static double GetIntersectionArea(IlvRect l1, double l1rotationAngle,
			IlvRect l2, double l2rotationAngle) {

		IlvPoint[] l1rotatedpoly = getRotatedCorners(l1, l1rotationAngle);
		IlvPoint[] l2rotatedpoly = getRotatedCorners(l2, l2rotationAngle);
		if (areBoundsSeparated(l1rotatedpoly, l2rotatedpoly))
			return 0;
		IlvPoint[] interpoly = getIntersectionPolygon(l1rotatedpoly,
				l2rotatedpoly);

		if (interpoly == null)
			return 0;
		// Fewer than three vertices enclose no area.
		if (interpoly.length <= 2)
			return 0;
		// Shoelace sum over consecutive vertices. For the unit square (0,0),(1,0),(1,1),(0,1) the
		// terms are 0,0,1,1, so the area is 0.5*2=1. The sign depends on vertex order, hence the
		// absolute value.
		double d = 0;
		for (int i = 0; i < interpoly.length; i++) {
			int j = (i > 0) ? i - 1 : interpoly.length - 1;
			d += interpoly[i].y * interpoly[j].x - interpoly[i].x
					* interpoly[j].y;
		}
		if (d < 0)
			d = -d;
		return 0.5 * d;
	}

	private static IlvPoint[] getRotatedCorners(IlvRect l1, double l1rotationAngle) {
		IlvPoint[] result = new IlvPoint[4];
		result[0] = new IlvPoint(l1.x, l1.y);
		result[1] = new IlvPoint(l1.x + l1.width, l1.y);
		result[2] = new IlvPoint(l1.x + l1.width, l1.y + l1.height);
		result[3] = new IlvPoint(l1.x, l1.y + l1.height);
		double d = IlvUtil.degreesToRadians(l1rotationAngle);
		double dcos = Math.cos(d);
		double dsin = Math.sin(d);
		double cx = l1.x + 0.5 * l1.width;
		double cy = l1.y + 0.5 * l1.height;
		// The translation terms keep the center fixed: applying the rotation to (cx,cy) returns
		// (cx,cy). The corners are modified in place.
		IlvTransformer t = new IlvTransformer(dcos, -dsin, dsin, dcos, cx
				* (1 - dcos) + dsin * cy, -cx * dsin + cy * (1 - dcos));
		for (int i = 0; i < 4; i++)
			t.apply(result[i]);
		return result;
	}

	/**
	 * Compares the axis-aligned bounds of the two quadrilaterals, avoiding the more costly Area
	 * intersection when they cannot meet. Bounds that only touch are not treated as separated.
	 */
	private static boolean areBoundsSeparated(IlvPoint[] l1, IlvPoint[] l2) {
		float minx1 = l1[0].x;
		float maxx1 = minx1;
		float miny1 = l1[0].y;
		float maxy1 = miny1;

		float minx2 = l2[0].x;
		float maxx2 = minx2;
		float miny2 = l2[0].y;
		float maxy2 = miny2;

		for (int i = 1; i < 4; i++) {
			minx1 = Math.min(minx1, l1[i].x);
			maxx1 = Math.max(maxx1, l1[i].x);

			miny1 = Math.min(miny1, l1[i].y);
			maxy1 = Math.max(maxy1, l1[i].y);

			minx2 = Math.min(minx2, l2[i].x);
			maxx2 = Math.max(maxx2, l2[i].x);

			miny2 = Math.min(miny2, l2[i].y);
			maxy2 = Math.max(maxy2, l2[i].y);
		}
		if (maxx1 < minx2)
			return true;
		if (maxx2 < minx1)
			return true;
		if (maxy1 < miny2)
			return true;
		if (maxy2 < miny1)
			return true;
		return false;
	}

	private static IlvPoint[] getIntersectionPolygon(IlvPoint[] l1,
			IlvPoint[] l2) {

		GeneralPath p1 = new GeneralPath();
		GeneralPath p2 = new GeneralPath();
		p1.moveTo(l1[0].x, l1[0].y);
		p1.lineTo(l1[1].x, l1[1].y);
		p1.lineTo(l1[2].x, l1[2].y);
		p1.lineTo(l1[3].x, l1[3].y);
		p1.closePath();
		p2.moveTo(l2[0].x, l2[0].y);
		p2.lineTo(l2[1].x, l2[1].y);
		p2.lineTo(l2[2].x, l2[2].y);
		p2.lineTo(l2[3].x, l2[3].y);
		p2.closePath();

		Area p1area = new Area(p1);
		Area p2area = new Area(p2);
		// The intersection is stored into p2area, and an empty result means no overlap.
		p2area.intersect(p1area);
		if (p2area.isEmpty())
			return null;

		Vector points = new Vector();
		float[] coords = new float[6];
		// Only the end points of move and line segments become vertices, and close segments add
		// none. These points form the polygon that GetIntersectionArea sums.
		for (PathIterator pi = p2area.getPathIterator(null); !pi.isDone(); pi
				.next()) {
			switch (pi.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				points.add(new IlvPoint(coords[0], coords[1]));
				break;
			}
		}
		if (points.size() == 0) {
			return null;
		}
		IlvPoint[] ptarray = new IlvPoint[points.size()];
		points.copyInto(ptarray);

		return ptarray;
	}
}
