// Stand-in for the graphics framework's affine transformer:
//   x' = x11 * x + x12 * y + x0,  y' = x21 * x + x22 * y + y0.
package ilog.views;

public class IlvTransformer {
  private double x11 = 1, x12, x21, x22 = 1, x0, y0;

  public IlvTransformer() {
  }

  public IlvTransformer(double x11, double x12, double x21, double x22, double x0, double y0) {
    setValues(x11, x12, x21, x22, x0, y0);
  }

  public IlvTransformer(IlvTransformer t) {
    setValues(t.x11, t.x12, t.x21, t.x22, t.x0, t.y0);
  }

  public void setValues(double x11, double x12, double x21, double x22, double x0, double y0) {
    this.x11 = x11;
    this.x12 = x12;
    this.x21 = x21;
    this.x22 = x22;
    this.x0 = x0;
    this.y0 = y0;
  }

  public double getx11() { return x11; }
  public double getx12() { return x12; }
  public double getx21() { return x21; }
  public double getx22() { return x22; }

  public boolean isIdentity() {
    return x11 == 1 && x12 == 0 && x21 == 0 && x22 == 1 && x0 == 0 && y0 == 0;
  }

  /** True when the transformer only scales and translates (no rotation or shear). */
  public boolean isScale() {
    return x12 == 0 && x21 == 0;
  }

  public double getDeterminant() {
    return x11 * x22 - x12 * x21;
  }

  public double zoomFactor() {
    return Math.sqrt(Math.abs(getDeterminant()));
  }

  public double zoomXFactor() {
    return Math.sqrt(x11 * x11 + x21 * x21);
  }

  public double zoomYFactor() {
    return Math.sqrt(x12 * x12 + x22 * x22);
  }

  /** Makes this transformer apply itself first, then t. */
  public void compose(IlvTransformer t) {
    if (t == null) {
      return;
    }
    double a = t.x11 * x11 + t.x12 * x21;
    double b = t.x11 * x12 + t.x12 * x22;
    double c = t.x21 * x11 + t.x22 * x21;
    double d = t.x21 * x12 + t.x22 * x22;
    double e = t.x11 * x0 + t.x12 * y0 + t.x0;
    double f = t.x21 * x0 + t.x22 * y0 + t.y0;
    setValues(a, b, c, d, e, f);
  }

  /** Stores the inverse of this transformer in result; returns false when it has none. */
  public boolean computeInverse(IlvTransformer result) {
    double det = getDeterminant();
    if (det == 0) {
      return false;
    }
    double a = x22 / det, b = -x12 / det, c = -x21 / det, d = x11 / det;
    result.setValues(a, b, c, d, -(a * x0 + b * y0), -(c * x0 + d * y0));
    return true;
  }

  public IlvPoint apply(IlvPoint p) {
    double x = p.x, y = p.y;
    p.x = (float) (x11 * x + x12 * y + x0);
    p.y = (float) (x21 * x + x22 * y + y0);
    return p;
  }

  /** Replaces r by the bounding box of its transformed corners. */
  public IlvRect apply(IlvRect r) {
    boundsOfCorners(r, this);
    return r;
  }

  public IlvPoint inverse(IlvPoint p) {
    IlvTransformer inv = new IlvTransformer();
    if (computeInverse(inv)) {
      inv.apply(p);
    }
    return p;
  }

  public IlvRect inverse(IlvRect r) {
    IlvTransformer inv = new IlvTransformer();
    if (computeInverse(inv)) {
      boundsOfCorners(r, inv);
    }
    return r;
  }

  // in double, so that moving a box does not change its size by float rounding
  private static void boundsOfCorners(IlvRect r, IlvTransformer t) {
    double[] xs = {r.x, (double) r.x + r.width, r.x, (double) r.x + r.width};
    double[] ys = {r.y, r.y, (double) r.y + r.height, (double) r.y + r.height};
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (int i = 0; i < 4; i++) {
      double x = t.x11 * xs[i] + t.x12 * ys[i] + t.x0;
      double y = t.x21 * xs[i] + t.x22 * ys[i] + t.y0;
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x);
      maxY = Math.max(maxY, y);
    }
    r.reshape((float) minX, (float) minY, (float) (maxX - minX), (float) (maxY - minY));
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof IlvTransformer)) {
      return false;
    }
    IlvTransformer t = (IlvTransformer) o;
    return t.x11 == x11 && t.x12 == x12 && t.x21 == x21 && t.x22 == x22 && t.x0 == x0 && t.y0 == y0;
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(x11, x12, x21, x22, x0, y0);
  }

  @Override
  public String toString() {
    return "IlvTransformer[" + x11 + ", " + x12 + ", " + x21 + ", " + x22 + ", " + x0 + ", " + y0 + "]";
  }
}
