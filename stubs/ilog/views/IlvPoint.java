// Stand-in for the graphics framework's point class: a float point (x, y).
package ilog.views;

import java.awt.geom.Point2D;

public class IlvPoint extends Point2D.Float {
  public IlvPoint() {
  }

  public IlvPoint(float x, float y) {
    super(x, y);
  }

  public IlvPoint(Point2D p) {
    super((float) p.getX(), (float) p.getY());
  }

  public void move(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void translate(float dx, float dy) {
    x += dx;
    y += dy;
  }

  public boolean equals(IlvPoint p) {
    return p != null && p.x == x && p.y == y;
  }

  @Override
  public String toString() {
    return "IlvPoint[" + x + ", " + y + "]";
  }
}
