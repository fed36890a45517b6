// Stand-in for the graphics framework's clipping helpers: intersections of a line with segments,
// polygons, ellipses, arcs and splines, and reconnection of link ends at a given point.
package ilog.views.linkconnector;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGrapher;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.util.ArrayList;
import java.util.List;

public final class IlvClippingUtil {
  private IlvClippingUtil() {
  }

  /**
   * Connects every link end at graph to point (given through transformer), for the ends whose
   * connector is a free link connector. With recursive, the links of the nodes of graph (when it is
   * a grapher) are connected too.
   */
  public static void ConnectLinksToPoint(IlvGrapher grapher, IlvGraphic graph, final IlvPoint point,
      final IlvTransformer transformer, boolean recursive) {
    IlvGraphicEnumeration e = grapher.getLinks(graph);
    while (e.hasMoreElements()) {
      IlvLinkImage link = (IlvLinkImage) e.nextElement();
      for (int side = 0; side < 2; side++) {
        final boolean origin = (side == 0);
        if ((origin ? link.getFrom() : link.getTo()) != graph) {
          continue;
        }
        final IlvLinkConnector c = IlvLinkConnector.Get(link, origin);
        if (c instanceof IlvFreeLinkConnector && link.getGraphicBag() instanceof ilog.views.IlvManager) {
          ((ilog.views.IlvManager) link.getGraphicBag()).applyToObject(link, new IlvApplyObject() {
            public void apply(IlvGraphic obj, Object arg) {
              c.connectLink((IlvLinkImage) obj, point, origin, transformer);
            }
          }, null, false);
        }
      }
    }
    if (recursive && graph instanceof IlvGrapher) {
      IlvGrapher sub = (IlvGrapher) graph;
      IlvGraphicEnumeration nodes = sub.getObjects();
      while (nodes.hasMoreElements()) {
        IlvGraphic n = nodes.nextElement();
        if (sub.isNode(n)) {
          ConnectLinksToPoint(sub, n, point, transformer, true);
        }
      }
    }
  }

  // parameter s along start->end of the crossing of that line with segment [a, b], or NaN
  private static double crossing(IlvPoint start, IlvPoint end, IlvPoint a, IlvPoint b, IlvPoint inter) {
    double dx = end.x - start.x, dy = end.y - start.y;
    double ex = b.x - a.x, ey = b.y - a.y;
    double den = dx * ey - dy * ex;
    if (den == 0) {
      return Double.NaN;
    }
    double s = ((a.x - start.x) * ey - (a.y - start.y) * ex) / den;
    double u = ((a.x - start.x) * dy - (a.y - start.y) * dx) / den;
    if (u < 0 || u > 1) {
      return Double.NaN;
    }
    if (inter != null) {
      inter.move((float) (start.x + s * dx), (float) (start.y + s * dy));
    }
    return s;
  }

  /** Whether the line through start and end crosses segment [a, b]; the crossing goes to inter. */
  public static boolean LineIntersectsSegment(IlvPoint start, IlvPoint end, IlvPoint a, IlvPoint b,
      IlvPoint inter) {
    return !Double.isNaN(crossing(start, end, a, b, inter));
  }

  /**
   * Crossings of the line through start and end with the polyline of points (closed when
   * isClosed). Returns their number and puts as many as fit in inter.
   */
  public static int LineIntersectsPolyPoints(IlvPoint start, IlvPoint end, IlvPoint[] points, boolean isClosed,
      IlvPoint[] inter) {
    List<IlvPoint> found = polyCrossings(start, end, points, isClosed);
    return report(found, inter);
  }

  private static List<IlvPoint> polyCrossings(IlvPoint start, IlvPoint end, IlvPoint[] points, boolean isClosed) {
    List<IlvPoint> found = new ArrayList<IlvPoint>();
    int n = points.length;
    int segments = isClosed ? n : n - 1;
    for (int i = 0; i < segments; i++) {
      IlvPoint p = new IlvPoint();
      if (LineIntersectsSegment(start, end, points[i], points[(i + 1) % n], p)) {
        boolean dup = false;
        for (IlvPoint q : found) {
          dup |= q.equals(p);
        }
        if (!dup) {
          found.add(p);
        }
      }
    }
    return found;
  }

  private static int report(List<IlvPoint> found, IlvPoint[] inter) {
    for (int i = 0; inter != null && i < found.size() && i < inter.length; i++) {
      if (inter[i] == null) {
        inter[i] = new IlvPoint();
      }
      inter[i].move(found.get(i).x, found.get(i).y);
    }
    return found.size();
  }

  // parameters along start->end of the crossings with the ellipse inscribed in rect
  private static double[] ellipseCrossings(IlvPoint start, IlvPoint end, IlvRect rect) {
    double rx = rect.width / 2.0, ry = rect.height / 2.0;
    if (rx <= 0 || ry <= 0) {
      return new double[0];
    }
    double cx = rect.x + rx, cy = rect.y + ry;
    double x0 = (start.x - cx) / rx, y0 = (start.y - cy) / ry;
    double dx = (end.x - start.x) / rx, dy = (end.y - start.y) / ry;
    double a = dx * dx + dy * dy, b = 2 * (x0 * dx + y0 * dy), c = x0 * x0 + y0 * y0 - 1;
    double disc = b * b - 4 * a * c;
    if (a == 0 || disc < 0) {
      return new double[0];
    }
    if (disc == 0) {
      return new double[] {-b / (2 * a)};
    }
    double r = Math.sqrt(disc);
    return new double[] {(-b - r) / (2 * a), (-b + r) / (2 * a)};
  }

  private static IlvPoint at(IlvPoint start, IlvPoint end, double s) {
    return new IlvPoint((float) (start.x + s * (end.x - start.x)), (float) (start.y + s * (end.y - start.y)));
  }

  /** Crossings of the line through start and end with the ellipse inscribed in rect. */
  public static int LineIntersectsEllipse(IlvPoint start, IlvPoint end, IlvRect rect, IlvPoint[] inter) {
    List<IlvPoint> found = new ArrayList<IlvPoint>();
    for (double s : ellipseCrossings(start, end, rect)) {
      found.add(at(start, end, s));
    }
    return report(found, inter);
  }

  /** Point of the ellipse inscribed in mbr at angle degrees (counter-clockwise, y downwards). */
  public static IlvPoint ArcStartPoint(IlvRect mbr, double startAngle) {
    double a = Math.toRadians(startAngle);
    return new IlvPoint((float) (mbr.x + mbr.width / 2.0 * (1 + Math.cos(a))),
        (float) (mbr.y + mbr.height / 2.0 * (1 - Math.sin(a))));
  }

  public static IlvPoint ArcEndPoint(IlvRect mbr, double startAngle, double spanAngle) {
    return ArcStartPoint(mbr, startAngle + spanAngle);
  }

  /** Crossings of the line with the arc of the ellipse of mbr from startAngle over sweepAngle. */
  public static int LineIntersectsArc(IlvPoint start, IlvPoint end, IlvRect mbr, double startAngle,
      double sweepAngle, IlvPoint[] inter) {
    List<IlvPoint> found = new ArrayList<IlvPoint>();
    double rx = mbr.width / 2.0, ry = mbr.height / 2.0;
    for (double s : ellipseCrossings(start, end, mbr)) {
      IlvPoint p = at(start, end, s);
      double angle = Math.toDegrees(Math.atan2(-(p.y - (mbr.y + ry)) / ry, (p.x - (mbr.x + rx)) / rx));
      double from = Math.min(startAngle, startAngle + sweepAngle);
      double rel = ((angle - from) % 360 + 360) % 360;
      if (rel <= Math.abs(sweepAngle) || Math.abs(sweepAngle) >= 360) {
        found.add(p);
      }
    }
    return report(found, inter);
  }

  // the points of a quadratic (degree 2) or cubic (degree 3) spline through control points
  private static IlvPoint[] spline(IlvPoint[] c, int nSpline, int degree) {
    int steps = Math.max(nSpline, 2);
    List<IlvPoint> result = new ArrayList<IlvPoint>();
    for (int i = 0; i + degree < c.length; i += degree) {
      for (int k = 0; k <= steps; k++) {
        if (k == 0 && i > 0) {
          continue;
        }
        double u = (double) k / steps, v = 1 - u;
        double x, y;
        if (degree == 2) {
          x = v * v * c[i].x + 2 * u * v * c[i + 1].x + u * u * c[i + 2].x;
          y = v * v * c[i].y + 2 * u * v * c[i + 1].y + u * u * c[i + 2].y;
        } else {
          x = v * v * v * c[i].x + 3 * u * v * v * c[i + 1].x + 3 * u * u * v * c[i + 2].x + u * u * u * c[i + 3].x;
          y = v * v * v * c[i].y + 3 * u * v * v * c[i + 1].y + 3 * u * u * v * c[i + 2].y + u * u * u * c[i + 3].y;
        }
        result.add(new IlvPoint((float) x, (float) y));
      }
    }
    return result.toArray(new IlvPoint[0]);
  }

  public static int LineIntersectsQuadSpline(IlvPoint start, IlvPoint end, IlvPoint[] pPoints, int nSpline,
      IlvPoint[] inter) {
    return LineIntersectsPolyPoints(start, end, spline(pPoints, nSpline, 2), false, inter);
  }

  public static int LineIntersectsCubicSpline(IlvPoint start, IlvPoint end, IlvPoint[] pPoints, int nSpline,
      IlvPoint[] inter) {
    return LineIntersectsPolyPoints(start, end, spline(pPoints, nSpline, 3), false, inter);
  }

  /**
   * The crossing of the ray from "from" towards "to" with the closed shape of points (a quadratic
   * spline of nSpline points per piece when nSpline is positive) that is nearest to "from"; "to"
   * when the ray does not meet the shape.
   */
  public static IlvPoint BestClipPointOnRay(IlvPoint from, IlvPoint to, IlvPoint[] points, int nSpline) {
    IlvPoint[] shape = (nSpline > 0) ? spline(points, nSpline, 2) : points;
    IlvPoint best = null;
    double bestS = Double.MAX_VALUE;
    int n = shape.length;
    for (int i = 0; i < n; i++) {
      IlvPoint p = new IlvPoint();
      double s = crossing(from, to, shape[i], shape[(i + 1) % n], p);
      if (!Double.isNaN(s) && s >= 0 && s < bestS) {
        bestS = s;
        best = p;
      }
    }
    return (best == null) ? new IlvPoint(to) : best;
  }
}
