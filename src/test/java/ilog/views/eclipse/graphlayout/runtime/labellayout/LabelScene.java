/*
 * Builds a small fixed scene for the label layout tests, plus the geometry checks those tests
 * assert with. The constructor puts the three Box nodes, the two links and the four labels into
 * one grapher. labels(), nodes() and links() hand the same objects back as fresh arrays so tests
 * can loop over them. After a layout, gap measures label boxes against nodes and other labels, and
 * distanceToLink measures them against each link's point list, sampled segment by segment.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvPolylineLinkImage;

/**
 * A grapher with three nodes, two links and four labels (one per node A and B, one per link),
 * every label first placed on what it labels.
 */
public class LabelScene {
  /** A rectangular node. */
  public static class Box extends IlvGraphic {
    private final IlvRect rect;

    public Box(float x, float y, float w, float h) {
      rect = new IlvRect(x, y, w, h);
    }

    public IlvRect boundingBox(IlvTransformer t) {
      IlvRect b = new IlvRect(rect);
      // A null transformer returns the stored rectangle's values untransformed.
      return (t == null) ? b : t.apply(b);
    }

    public void applyTransform(IlvTransformer t) {
      t.apply(rect);
    }
  }

  public final IlvGrapher grapher = new IlvGrapher();
  public final Box nodeA = new Box(0, 0, 40, 40);
  public final Box nodeB = new Box(200, 0, 40, 40);
  public final Box nodeC = new Box(200, 200, 40, 40);
  public final IlvLinkImage linkAB = new IlvLinkImage(nodeA, nodeB, true);
  public final IlvLinkImage linkBC = new IlvPolylineLinkImage(nodeB, nodeC, true, null);
  /**
   * Each label starts at the centre of what it labels: (20,20) is the middle of nodeA's 0..40
   * square, (120,20) lies halfway between the centres of nodeA and nodeB, and (220,120) halfway
   * between those of nodeB and nodeC.
   */
  public final IlvLabel labelA = new IlvLabel(new IlvPoint(20, 20), "node A");
  public final IlvLabel labelB = new IlvLabel(new IlvPoint(220, 20), "node B");
  public final IlvLabel labelAB = new IlvLabel(new IlvPoint(120, 20), "link AB");
  public final IlvLabel labelBC = new IlvLabel(new IlvPoint(220, 120), "link BC");

  public LabelScene() {
    grapher.addNode(nodeA, false);
    grapher.addNode(nodeB, false);
    grapher.addNode(nodeC, false);
    grapher.addLink(linkAB, false);
    grapher.addLink(linkBC, false);
    for (IlvLabel l : labels()) {
      // Labels go in through addObject on layer 1, not through addNode or addLink.
      grapher.addObject(l, 1, false);
    }
  }

  public IlvLabel[] labels() {
    // A new array on every call, always in the order labelA, labelB, labelAB, labelBC.
    return new IlvLabel[] {labelA, labelB, labelAB, labelBC};
  }

  public Box[] nodes() {
    return new Box[] {nodeA, nodeB, nodeC};
  }

  public IlvLinkImage[] links() {
    return new IlvLinkImage[] {linkAB, linkBC};
  }

  /** Gap between two boxes: 0 when they touch, negative when they overlap. */
  public static double gap(IlvRect a, IlvRect b) {
    // Example: a=(0,0,40,40), b=(200,0,40,40) give dx=max(160,-240)=160 and dy=-40, so the gap is
    // 160; a=(0,0,10,10), b=(5,5,10,10) give -5 on both axes. For boxes apart on both axes the
    // larger axis gap is returned, not the diagonal distance.
    double dx = Math.max(b.x - (a.x + a.width), a.x - (b.x + b.width));
    double dy = Math.max(b.y - (a.y + a.height), a.y - (b.y + b.height));
    return Math.max(dx, dy);
  }

  /** Distance from a box to the centre line of a link (0 when the line enters the box). */
  public static double distanceToLink(IlvRect box, IlvLinkImage link) {
    IlvPoint[] p = link.getLinkPoints(null);
    // A link with fewer than two points leaves this at Double.MAX_VALUE.
    double best = Double.MAX_VALUE;
    for (int i = 1; i < p.length; i++) {
      best = Math.min(best, distanceToSegment(box, p[i - 1], p[i]));
    }
    return best;
  }

  private static double distanceToSegment(IlvRect box, IlvPoint a, IlvPoint b) {
    // sampled: fine enough for boxes and segments of a few hundred units
    double best = Double.MAX_VALUE;
    // 1001 samples including both ends; on a 200-unit segment they lie 0.2 apart, so the result
    // can exceed the true distance by about 0.1 at most.
    for (int k = 0; k <= 1000; k++) {
      double x = a.x + (b.x - a.x) * k / 1000.0, y = a.y + (b.y - a.y) * k / 1000.0;
      // Per axis, this is the distance from the sample to the box's range, 0 inside it; hypot of
      // the two gives the sample's distance to the box.
      double dx = Math.max(0, Math.max(box.x - x, x - (box.x + box.width)));
      double dy = Math.max(0, Math.max(box.y - y, y - (box.y + box.height)));
      best = Math.min(best, Math.hypot(dx, dy));
    }
    return best;
  }
}
