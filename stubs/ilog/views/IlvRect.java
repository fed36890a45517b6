// Stand-in for the graphics framework's rectangle class: a float rectangle (x, y, width, height)
// with the operations the layouts use.
package ilog.views;

import java.awt.geom.Rectangle2D;

public class IlvRect extends Rectangle2D.Float {
  public IlvRect() {
  }

  public IlvRect(float x, float y, float width, float height) {
    super(x, y, width, height);
  }

  public IlvRect(Rectangle2D r) {
    super((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
  }

  public void reshape(float x, float y, float width, float height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public void reshape(IlvRect r) {
    reshape(r.x, r.y, r.width, r.height);
  }

  public void move(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void resize(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public void translate(float dx, float dy) {
    x += dx;
    y += dy;
  }

  public void expand(float d) {
    x -= d;
    y -= d;
    width += 2 * d;
    height += 2 * d;
  }

  public void expand(float dx, float dy) {
    x -= dx;
    y -= dy;
    width += 2 * dx;
    height += 2 * dy;
  }

  /** Grows this rectangle so that it also covers the point (px, py). */
  public void add(float px, float py) {
    float x2 = Math.max(x + width, px);
    float y2 = Math.max(y + height, py);
    x = Math.min(x, px);
    y = Math.min(y, py);
    width = x2 - x;
    height = y2 - y;
  }

  public void add(IlvPoint p) {
    add(p.x, p.y);
  }

  /** Grows this rectangle so that it also covers r. */
  public void add(IlvRect r) {
    float x2 = Math.max(x + width, r.x + r.width);
    float y2 = Math.max(y + height, r.y + r.height);
    x = Math.min(x, r.x);
    y = Math.min(y, r.y);
    width = x2 - x;
    height = y2 - y;
  }

  /** Inclusive containment: the border belongs to the rectangle. */
  public boolean contains(IlvPoint p) {
    return p.x >= x && p.x <= x + width && p.y >= y && p.y <= y + height;
  }

  /** Inclusive containment of the point (px, py). */
  public boolean inside(float px, float py) {
    return px >= x && px <= x + width && py >= y && py <= y + height;
  }

  public boolean contains(IlvRect r) {
    return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
  }

  /** Inclusive intersection: rectangles touching at their border intersect. */
  public boolean intersects(IlvRect r) {
    return r.x <= x + width && x <= r.x + r.width && r.y <= y + height && y <= r.y + r.height;
  }

  public float centerX() {
    return x + width / 2;
  }

  public float centerY() {
    return y + height / 2;
  }

  public boolean equals(IlvRect r) {
    return r != null && r.x == x && r.y == y && r.width == width && r.height == height;
  }

  @Override
  public String toString() {
    return "IlvRect[" + x + ", " + y + ", " + width + ", " + height + "]";
  }
}
