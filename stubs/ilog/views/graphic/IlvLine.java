// Stand-in for the graphics framework's line: a segment between two points.
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvLine extends PolyPoints {
  public IlvLine(float x1, float y1, float x2, float y2) {
    super(new IlvPoint[] {new IlvPoint(x1, y1), new IlvPoint(x2, y2)});
  }

  public boolean allowsPointInsertion() {
    return false;
  }

  public boolean allowsPointRemoval() {
    return false;
  }
}
