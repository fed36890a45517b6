package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.awt.geom.Point2D;

// --------------------------------------------------------------------------

/**
 * Shape of a link in <code>IlvShortLinkLayout</code>.
 */
final class IlvLinkShape {

	/**
	 * Holds only the intermediate bends. Bend k is the shape point k+1. Capacity is at least 4, so
	 * the array length can exceed pointCount - 2.
	 */
	private IlvPoint[] points;
	private IlvPoint startPoint;
	private IlvPoint endPoint;
	/**
	 * Counts start and end too, so 2 means a straight link with no bends.
	 */
	private int pointCount = 2;
	private IlvRect bounds = new IlvRect(0, 0, 0, 0);
	private boolean boundsDirty = true;

	// --------------------------------------------------------------------------

	/**
	 * Creates an empty shape with <code>count</code> points. Start and end
	 * points are not created.
	 */
	IlvLinkShape(int count) {
		// pointCount is not touched here; it stays 2 until setPointCount is called.
		allocatePoints(count);
	}

	private void allocatePoints(int count) {
		if (count < 0) {
			LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6617E", count);
    }
		else if (count > 0) {
			points = createPoints(count);
			for (int i = 0; i < count; i++) {
				points[i] = new IlvPoint();
			}
		}
	}

	/**
	 * Creates a new shape from the gived link using <code>startPoint</code>
	 * and <code>endPoint</code> as connection points.
	 * @param layout The layout that does the layout
	 * @param ld The data of the link.
	 * @param startPoint Start point of new shape
	 * @param endPoint End point of new shape
	 */
	IlvLinkShape(IlvShortLinkAlgorithm layout, IlvLinkData ld,
			IlvPoint startPoint, IlvPoint endPoint) {
		initFromLink(layout, ld, startPoint, endPoint);
	}

	private void initFromLink(IlvShortLinkAlgorithm layout, IlvLinkData ld,
			IlvPoint startPoint, IlvPoint endPoint) {
		// Only fixed, unswapped link data may seed a shape. IlvMultiLinkData always reports
		// swapped, so it is rejected here.
		if (!ld.isFixedMode()) {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6618E");    
		}
		if (ld.isSwapped()) {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6619E");      
		}
		Object linkObj = ld.nodeOrLink;
		IlvPoint[] trgPoints = layout.getGraphModel().getLinkPoints(linkObj);
		// The model's points include both ends. For example, 5 model points give 3 bends and a
		// pointCount of 5. Fewer than 2 model points fails.
		int trgPointCount = trgPoints.length - 2;
		if (trgPointCount < 0) {
			Object[] args = new Object[3];
			args[0] = layout.getGraphModel();
			args[1] = linkObj;
			args[2] = trgPointCount + 2;
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6620E", args);     
		}
		else if (trgPointCount > 0) {
			points = createPoints(trgPointCount);
			// Model point i becomes bend i-1, skipping the model's own first and last points.
			for (int i = 1; i <= trgPointCount; i++) {
				points[i - 1] = new IlvPoint(trgPoints[i]);
			}
			pointCount = trgPointCount + 2;
		}
		// The ends are taken from the arguments, not from the model. The given objects are stored
		// by reference.
		setStartPoint(startPoint);
		setEndPoint(endPoint);
		boundsDirty = true;
		// Records which node sides the chosen start and end points fall on.
		ld.setSidesChecked(ld.getSideAt(startPoint, true), ld.getSideAt(endPoint, false), true);
	}

	/**
	 * Creates a new shape as copy of <code>source</code> shape.
	 * @param source Source shape
	 * @param reversed whether target shape has points in reversed order
	 * @param setPoints whether to set points from source shape
	 */
	IlvLinkShape(IlvLinkShape source, boolean reversed,
			boolean setPoints) {
		copyFrom(source, reversed, setPoints);
	}

	/**
	 * Copies data from another shape.
	 * @param source Shape to copy from
	 * @param reversed whether target shape has points in reversed order
	 * @param setPoints whether to set points from source shape
	 */
	void copyFrom(IlvLinkShape source, boolean reversed,
			boolean setPoints) {
		pointCount = source.getPointCount();
		IlvPoint[] sourcePoints = source.getPoints();
		if (reversed) {
			if (sourcePoints != null && pointCount > 2) {
				if (points == null || points.length < pointCount - 2) {
					points = createPoints(pointCount - 2);
				}
				if (setPoints) {
					// Reversed copy maps source bend i to bend pointCount-3-i. For example, with
					// pointCount 5, bends b0 b1 b2 become b2 b1 b0.
					for (int i = pointCount - 3, j = 0; i >= 0; i--) {
						points[j++] = new IlvPoint(sourcePoints[i]);
					}
				}
			}
			// In reverse, the source end becomes this start, and the source start becomes this
			// end.
			IlvPoint sourcePoint = source.getEndPoint();
			if (sourcePoint != null) {
				Point2D point = getStartPoint();
				// With setPoints false, an existing end keeps its location. A missing end is still
				// created from the source, so ends are never left null when the source has them.
				if (point != null) {
					if (setPoints) {
						point.setLocation(sourcePoint);
					}
				}
				else {
					setStartPoint(new IlvPoint(sourcePoint));
				}
			}
			sourcePoint = source.getStartPoint();
			if (sourcePoint != null) {
				Point2D point = getEndPoint();
				if (point != null) {
					if (setPoints) {
						point.setLocation(sourcePoint);
					}
				}
				else {
					setEndPoint(new IlvPoint(sourcePoint));
				}
			}
		}
		else {
			if (sourcePoints != null && pointCount > 2) {
				if (points == null || points.length < pointCount - 2) {
					points = createPoints(pointCount - 2);
				}
				if (setPoints) {
					for (int i = pointCount - 3; i >= 0; i--) {
						points[i] = new IlvPoint(sourcePoints[i]);
					}
				}
			}
			IlvPoint sourcePoint = source.getStartPoint();
			if (sourcePoint != null) {
				Point2D point = getStartPoint();
				if (point != null) {
					if (setPoints) {
						point.setLocation(sourcePoint);
					}
				}
				else {
					setStartPoint(new IlvPoint(sourcePoint));
				}
			}
			sourcePoint = source.getEndPoint();
			if (sourcePoint != null) {
				Point2D point = getEndPoint();
				if (point != null) {
					if (setPoints) {
						point.setLocation(sourcePoint);
					}
				}
				else {
					setEndPoint(new IlvPoint(sourcePoint));
				}
			}
		}
		// Points may have changed in place, so the cached bounds must be recomputed on the next
		// getBounds.
		invalidate();
	}

	private IlvPoint[] createPoints(int pointCount) {
		return new IlvPoint[Math.max(pointCount, 4)];
	}

	/**
	 * Sets total number of points in this shape, including start and end
	 * points.
	 */
	void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}

	/**
	 * Returns total number of points in this shape, including start and end
	 * points.
	 */
	int getPointCount() {
		return pointCount;
	}

	/**
	 * Returns internal array of points in this shape, not including start and
	 * end points.
	 */
	IlvPoint[] getPoints() {
		return points;
	}

	/**
	 * Returns point at a given index, possibly start or end point.
	 */
	IlvPoint getPointAt(int index) {
		// Index 0 and pointCount-1 are the ends. Anything from 1 to pointCount-2 reads
		// points[index-1], and any other index fails.
		if (index == 0) {
			return startPoint;
		}
		else if (index == pointCount - 1) {
			return endPoint;
		}
		else if (index > 0 && index < pointCount) {
			return points[index - 1];
		}
		else {
			LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6621E");      
		}
		return null;
	}

	/**
	 * Returns point at a given index, possibly start or end point. The index
	 * is counted from the end when <code>forward</code> is false.
	 */
	IlvPoint getPointFrom(boolean forward, int index) {
		// Counting backward, index 0 is the end point. For example, with pointCount 4, backward
		// index 1 reads shape point 2.
		return forward ? getPointAt(index)
				: getPointAt(getPointCount() - index - 1);
	}

	/**
	 * Sets start point for this shape.
	 */
	void setStartPoint(IlvPoint startPoint) {
		this.startPoint = startPoint;
		boundsDirty = true;
	}

	/**
	 * Returns start point for this shape.
	 */
	IlvPoint getStartPoint() {
		return startPoint;
	}

	/**
	 * Sets end point for this shape.
	 */
	void setEndPoint(IlvPoint endPoint) {
		this.endPoint = endPoint;
		boundsDirty = true;
	}

	/**
	 * Returns end point for this shape.
	 */
	IlvPoint getEndPoint() {
		return endPoint;
	}

	/**
	 * Returns bounds for this shape, recomputed if necessary.
	 */
	IlvRect getBounds() {
		// The returned rectangle is the cached instance itself. After moving points in place, call
		// invalidate, or stale bounds are returned.
		if (boundsDirty) {
			computeBounds(bounds);
		}
		return bounds;
	}

	/**
	 * Invalidates the shape, eg. when any of the points of the shape are
	 * changed externally.
	 */
	void invalidate() {
		boundsDirty = true;
	}

	private void computeBounds(IlvRect rect) {
		// Starts as a zero-size rectangle at the start point and grows to cover the end point and
		// each bend.
		rect.x = startPoint.x;
		rect.y = startPoint.y;
		rect.width = 0;
		rect.height = 0;
		rect.add(endPoint.x, endPoint.y);
		if (points != null) {
			// Iterates pointCount - 2, not points.length, because the array may have spare
			// capacity. Null entries are skipped.
			int c = pointCount - 2;
			for (int i = 0; i < c; i++) {
				Point2D.Float p = points[i];
				if (p != null) {
					rect.add(p.x, p.y);
				}
			}
		}
		boundsDirty = false;
	}

} // end of IlvLinkShape

// --------------------------------------------------------------------------
