// Stand-in for the graphics framework's polyline link: a link with intermediate points, which may
// be inserted, removed and moved.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.util.ArrayList;

public class IlvPolylineLinkImage extends IlvLinkImage {
  private final ArrayList<IlvPoint> inter = new ArrayList<IlvPoint>();

  /** points are the intermediate points (may be null). */
  public IlvPolylineLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] points) {
    super(from, to, oriented);
    if (points != null) {
      setIntermediateLinkPoints(points, 0, points.length);
    }
  }

  @Override
  public IlvPoint[] getIntermediateLinkPoints() {
    if (inter.isEmpty()) {
      return null;
    }
    IlvPoint[] result = new IlvPoint[inter.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new IlvPoint(inter.get(i));
    }
    return result;
  }

  /** Replaces the intermediate points by points[index .. index + length - 1]. */
  @Override
  public void setIntermediateLinkPoints(IlvPoint[] points, int index, int length) {
    inter.clear();
    for (int i = index; points != null && i < index + length; i++) {
      inter.add(new IlvPoint(points[i]));
    }
  }

  @Override
  public boolean allowsPointInsertion() {
    return true;
  }

  @Override
  public boolean allowsPointRemoval() {
    return true;
  }

  /** Inserts a point before index (1 .. cardinal - 1). */
  @Override
  public void insertPoint(int index, float x, float y, IlvTransformer t) {
    IlvPoint p = new IlvPoint(x, y);
    if (t != null) {
      t.inverse(p);
    }
    inter.add(Math.max(0, Math.min(inter.size(), index - 1)), p);
  }

  /** Removes an intermediate point; the end points stay. */
  @Override
  public void removePoint(int index, IlvTransformer t) {
    if (index >= 1 && index <= inter.size()) {
      inter.remove(index - 1);
    }
  }
}
