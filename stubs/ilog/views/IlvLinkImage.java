// Stand-in for the graphics framework's link: a straight line between two nodes. Its end points
// come from the link connectors of its ends (attached to the link end or to the node), or are the
// centres of the end nodes. Subclasses (IlvPolylineLinkImage) add intermediate points.
package ilog.views;

import java.awt.Color;

public class IlvLinkImage extends IlvGraphic implements IlvPolyPointsInterface {
  private IlvGraphic from;
  private IlvGraphic to;
  private boolean oriented;
  private float lineWidth = 1;
  private float maximumLineWidth;
  private Color foreground = Color.black;
  private int lineJoin;
  private int endCap;
  private float[] lineStyle;
  // connectors attached to the ends of this link
  IlvLinkConnector fromConnector;
  IlvLinkConnector toConnector;

  public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) {
    this.from = from;
    this.to = to;
    this.oriented = oriented;
  }

  public IlvGraphic getFrom() {
    return from;
  }

  public IlvGraphic getTo() {
    return to;
  }

  public boolean isOriented() {
    return oriented;
  }

  public IlvGraphic getOpposite(IlvGraphic node) {
    if (node == from) {
      return to;
    }
    if (node == to) {
      return from;
    }
    return null;
  }

  /** The end node, or the outermost collapsed grapher that hides it. */
  public IlvGraphic getVisibleFrom() {
    return visible(from);
  }

  public IlvGraphic getVisibleTo() {
    return visible(to);
  }

  private static IlvGraphic visible(IlvGraphic node) {
    IlvGraphic result = node;
    for (IlvGraphicBag b = node.getGraphicBag(); b instanceof IlvManager; b = ((IlvManager) b).getGraphicBag()) {
      if (((IlvManager) b).isCollapsed()) {
        result = (IlvManager) b;
      }
    }
    return result;
  }

  /** A link image is drawn with straight segments, never as a spline. */
  public boolean isSpline() {
    return false;
  }

  // ---- points ----

  /** The intermediate points, in the coordinates of the link, or null. */
  public IlvPoint[] getIntermediateLinkPoints() {
    return null;
  }

  /** Replaces the intermediate points; a straight link has none and ignores this. */
  public void setIntermediateLinkPoints(IlvPoint[] points, int index, int length) {
  }

  public int getPointsCardinal() {
    IlvPoint[] inter = getIntermediateLinkPoints();
    return 2 + ((inter == null) ? 0 : inter.length);
  }

  /** End point of the from side (origin true) or the to side, through t. */
  public IlvPoint getConnectionPoint(boolean origin, IlvTransformer t) {
    IlvLinkConnector c = IlvLinkConnector.Get(this, origin);
    if (c != null) {
      return c.getConnectionPoint(this, origin, t);
    }
    IlvRect box = IlvLinkConnector.nodeBox(this, origin);
    IlvPoint p = new IlvPoint(box.centerX(), box.centerY());
    return (t == null) ? p : t.apply(p);
  }

  public IlvPoint[] getLinkPoints(IlvTransformer t) {
    IlvPoint[] inter = getIntermediateLinkPoints();
    int n = (inter == null) ? 0 : inter.length;
    IlvPoint[] result = new IlvPoint[n + 2];
    result[0] = getConnectionPoint(true, t);
    for (int i = 0; i < n; i++) {
      result[i + 1] = (t == null) ? new IlvPoint(inter[i]) : t.apply(new IlvPoint(inter[i]));
    }
    result[n + 1] = getConnectionPoint(false, t);
    return result;
  }

  public IlvPoint getPointAt(int index, IlvTransformer t) {
    int last = getPointsCardinal() - 1;
    if (index == 0) {
      return getConnectionPoint(true, t);
    }
    if (index == last) {
      return getConnectionPoint(false, t);
    }
    if (index < 0 || index > last) {
      throw new IndexOutOfBoundsException("point index " + index + " of " + (last + 1));
    }
    IlvPoint p = new IlvPoint(getIntermediateLinkPoints()[index - 1]);
    return (t == null) ? p : t.apply(p);
  }

  public boolean allowsPointInsertion() {
    return false;
  }

  public boolean allowsPointRemoval() {
    return false;
  }

  public void insertPoint(int index, float x, float y, IlvTransformer t) {
  }

  public void removePoint(int index, IlvTransformer t) {
  }

  /**
   * Moves the point of index to (x, y), given through t. An end point moves only when its
   * connector is a free link connector, which then holds the new place.
   */
  public void movePoint(int index, float x, float y, IlvTransformer t) {
    int last = getPointsCardinal() - 1;
    if (index == 0 || index == last) {
      boolean origin = (index == 0);
      IlvLinkConnector c = IlvLinkConnector.Get(this, origin);
      if (c != null) {
        c.connectLink(this, new IlvPoint(x, y), origin, t);
      }
      return;
    }
    IlvPoint[] inter = getIntermediateLinkPoints();
    IlvPoint p = new IlvPoint(x, y);
    if (t != null) {
      t.inverse(p);
    }
    inter[index - 1] = p;
    setIntermediateLinkPoints(inter, 0, inter.length);
  }

  // ---- shape ----

  @Override
  public IlvRect boundingBox(IlvTransformer t) {
    IlvPoint[] pts = getLinkPoints(t);
    IlvRect r = new IlvRect(pts[0].x, pts[0].y, 0, 0);
    for (IlvPoint p : pts) {
      r.add(p);
    }
    float w = getLineWidth(t) / 2;
    r.expand(w);
    return r;
  }

  /** Moves the intermediate points; the end points follow the nodes. */
  @Override
  public void applyTransform(IlvTransformer t) {
    IlvPoint[] inter = getIntermediateLinkPoints();
    if (inter != null) {
      for (IlvPoint p : inter) {
        t.apply(p);
      }
      setIntermediateLinkPoints(inter, 0, inter.length);
    }
  }

  public float getLineWidth() {
    return lineWidth;
  }

  /** The width drawn through t: scaled by its zoom, at most the maximum line width if one is set. */
  public float getLineWidth(IlvTransformer t) {
    float w = (t == null) ? lineWidth : (float) (lineWidth * t.zoomFactor());
    if (maximumLineWidth > 0 && w > maximumLineWidth) {
      w = maximumLineWidth;
    }
    return w;
  }

  public void setLineWidth(float w) {
    lineWidth = w;
  }

  public float getMaximumLineWidth() {
    return maximumLineWidth;
  }

  public void setMaximumLineWidth(float w) {
    maximumLineWidth = w;
  }

  public Color getForeground() {
    return foreground;
  }

  public void setForeground(Color c) {
    foreground = c;
  }

  public int getLineJoin() {
    return lineJoin;
  }

  public void setLineJoin(int j) {
    lineJoin = j;
  }

  public int getEndCap() {
    return endCap;
  }

  public void setEndCap(int c) {
    endCap = c;
  }

  public float[] getLineStyle() {
    return lineStyle;
  }

  public void setLineStyle(float[] style) {
    lineStyle = style;
  }
}
