// Part of the stand-ins for the graphics framework's line objects (IlvLine, IlvPolyline): a list
// of points drawn with a line width.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.util.ArrayList;

abstract class PolyPoints extends IlvGraphic implements IlvPolyPointsInterface {
  final ArrayList<IlvPoint> points = new ArrayList<IlvPoint>();
  private float lineWidth = 1;

  PolyPoints(IlvPoint[] pts) {
    for (IlvPoint p : pts) {
      points.add(new IlvPoint(p));
    }
  }

  public int getPointsCardinal() {
    return points.size();
  }

  public IlvPoint getPointAt(int index, IlvTransformer t) {
    IlvPoint p = new IlvPoint(points.get(index));
    return (t == null) ? p : t.apply(p);
  }

  public void movePoint(int index, float x, float y, IlvTransformer t) {
    IlvPoint p = new IlvPoint(x, y);
    if (t != null) {
      t.inverse(p);
    }
    points.set(index, p);
  }

  public void insertPoint(int index, float x, float y, IlvTransformer t) {
    if (!allowsPointInsertion()) {
      return;
    }
    IlvPoint p = new IlvPoint(x, y);
    if (t != null) {
      t.inverse(p);
    }
    points.add(index, p);
  }

  public void removePoint(int index, IlvTransformer t) {
    if (allowsPointRemoval() && points.size() > 2) {
      points.remove(index);
    }
  }

  public float getLineWidth() {
    return lineWidth;
  }

  public void setLineWidth(float w) {
    lineWidth = w;
  }

  /** The width drawn through t: scaled by its zoom. */
  public float getLineWidth(IlvTransformer t) {
    return (t == null) ? lineWidth : (float) (lineWidth * t.zoomFactor());
  }

  @Override
  public IlvRect boundingBox(IlvTransformer t) {
    IlvPoint first = getPointAt(0, t);
    IlvRect r = new IlvRect(first.x, first.y, 0, 0);
    for (int i = 1; i < points.size(); i++) {
      r.add(getPointAt(i, t));
    }
    r.expand(getLineWidth(t) / 2);
    return r;
  }

  @Override
  public void applyTransform(IlvTransformer t) {
    for (IlvPoint p : points) {
      t.apply(p);
    }
  }
}
