// Stand-in for the graphics framework's polyline: an open line through a list of points.
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvPolyline extends PolyPoints {
  public IlvPolyline(IlvPoint[] points) {
    super(points);
  }

  public boolean allowsPointInsertion() {
    return true;
  }

  public boolean allowsPointRemoval() {
    return true;
  }
}
