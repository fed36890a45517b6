/*
 * Checks that the annealing label layout places labels next to the nodes, links or points they
 * label without overlapping anything. Each test builds a grapher, either the shared LabelScene or
 * one made inline, attaches the layout, gives every label a descriptor, and runs
 * performLayout(true, true). It then measures bounding boxes with LabelScene's gap and
 * distanceToLink helpers. Point labels use the above helper to ask for a spot above a node at a
 * preferred distance, while link labels ask for the centre of their polyline.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import static ilog.views.eclipse.graphlayout.runtime.labellayout.LabelScene.distanceToLink;
import static ilog.views.eclipse.graphlayout.runtime.labellayout.LabelScene.gap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvGrapher;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvLine;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelScene;

import org.junit.Test;

public class IlvAnnealingLabelLayoutTest {
  // preferred direction: above the node
  private static final int TOP = 4;

  /**
   * Builds a rectangular point descriptor around the node with no explicit point; the numbers 0, 0
   * and 20 are passed as written, followed by the preferred distance and the TOP direction.
   */
  private static IlvAnnealingPointLabelDescriptor above(IlvLabel label, Object node, float preferredDist) {
    return new IlvAnnealingPointLabelDescriptor(label, node, null, IlvAnnealingPointLabelDescriptor.RECTANGULAR,
        0, 0, 20, preferredDist, TOP);
  }

  @Test
  public void labelsLieNextToWhatTheyLabelWithoutOverlaps() {
    LabelScene s = new LabelScene();
    IlvAnnealingLabelLayout layout = new IlvAnnealingLabelLayout();
    layout.attach(s.grapher);
    layout.setLabelDescriptor(s.labelA, above(s.labelA, s.nodeA, 5));
    layout.setLabelDescriptor(s.labelB, above(s.labelB, s.nodeB, 5));
    layout.setLabelDescriptor(s.labelAB,
        new IlvAnnealingPolylineLabelDescriptor(s.labelAB, s.linkAB, IlvAnnealingPolylineLabelDescriptor.CENTER));
    layout.setLabelDescriptor(s.labelBC,
        new IlvAnnealingPolylineLabelDescriptor(s.labelBC, s.linkBC, IlvAnnealingPolylineLabelDescriptor.CENTER));

    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(true, true).getCode());

    // node labels: centred above their node, at the preferred distance 5
    assertCentredAbove(s.labelA, s.nodeA.boundingBox(), 5);
    assertCentredAbove(s.labelB, s.nodeB.boundingBox(), 5);
    // link labels: against the line (preferred distance 0 plus half the line width), at its middle
    assertEquals(0.5, distanceToLink(s.labelAB.boundingBox(), s.linkAB), 0.5);
    // Only the coordinate along each link is compared with 120, within 2; the distance to the line
    // is checked just before.
    assertEquals(120, s.labelAB.boundingBox().centerX(), 2);
    assertEquals(0.5, distanceToLink(s.labelBC.boundingBox(), s.linkBC), 0.5);
    assertEquals(120, s.labelBC.boundingBox().centerY(), 2);

    assertNoOverlaps(s);
  }

  /**
   * The gap is the node's top minus the label's bottom, so a label above the node gives a positive
   * value; it must equal distance within 0.5, and the label's centre x must match the node's
   * within 1.
   */
  private static void assertCentredAbove(IlvLabel label, IlvRect node, float distance) {
    IlvRect box = label.boundingBox();
    assertEquals(label + " vs " + node, distance, node.y - (box.y + box.height), 0.5);
    assertEquals(node.centerX(), box.centerX(), 1);
  }

  /**
   * Each label is tested against every node, every link and every later label; gaps may dip to
   * -0.01 for rounding, and a link is cleared once the label is at least half the line width from
   * its centre line.
   */
  private static void assertNoOverlaps(LabelScene s) {
    IlvLabel[] labels = s.labels();
    for (int i = 0; i < labels.length; i++) {
      IlvRect box = labels[i].boundingBox();
      for (LabelScene.Box node : s.nodes()) {
        assertTrue(labels[i] + " overlaps " + node, gap(box, node.boundingBox()) >= -0.01);
      }
      for (IlvLinkImage link : s.links()) {
        assertTrue(labels[i] + " overlaps " + link, distanceToLink(box, link) >= link.getLineWidth() / 2 - 0.01);
      }
      for (int j = i + 1; j < labels.length; j++) {
        assertTrue(labels[i] + " overlaps " + labels[j], gap(box, labels[j].boundingBox()) >= -0.01);
      }
    }
  }

  @Test
  public void twoLabelsWantingTheSameSpotAreSeparated() {
    IlvGrapher grapher = new IlvGrapher();
    LabelScene.Box node = new LabelScene.Box(0, 0, 40, 40);
    grapher.addNode(node, false);
    // Both labels start at the same point and ask for the same spot, so one of them must move, yet
    // each must still end 5 from the node.
    IlvLabel first = new IlvLabel(new IlvPoint(20, 20), "first");
    IlvLabel second = new IlvLabel(new IlvPoint(20, 20), "second");
    grapher.addObject(first, 1, false);
    grapher.addObject(second, 1, false);
    IlvAnnealingLabelLayout layout = new IlvAnnealingLabelLayout();
    layout.attach(grapher);
    layout.setLabelDescriptor(first, above(first, node, 5));
    layout.setLabelDescriptor(second, above(second, node, 5));

    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(true, true).getCode());

    assertTrue(first + " overlaps " + second, gap(first.boundingBox(), second.boundingBox()) >= -0.01);
    assertEquals(5, gap(first.boundingBox(), node.boundingBox()), 0.5);
    assertEquals(5, gap(second.boundingBox(), node.boundingBox()), 0.5);
  }

  @Test
  public void labelAvoidsAHairlineBeyondTheOtherObstacles() {
    // a vertical line of width 0 far to the right, and enough other obstacles for a spatial index
    IlvGrapher grapher = new IlvGrapher();
    IlvLine line = new IlvLine(20000, 0, 20000, 100);
    line.setLineWidth(0);
    grapher.addObject(line, 0, false);
    // The twenty boxes sit at y 500, far from the line, so only the zero-width line can block the
    // label.
    for (int i = 0; i < 20; i++) {
      grapher.addNode(new LabelScene.Box(50 * i, 500, 20, 20), false);
    }
    IlvLabel label = new IlvLabel(new IlvPoint(0, 0), "label");
    grapher.addObject(label, 1, false);
    IlvAnnealingLabelLayout layout = new IlvAnnealingLabelLayout();
    layout.attach(grapher);
    // placed around a point on the line; the preferred spot above it would cross the line
    layout.setLabelDescriptor(label, new IlvAnnealingPointLabelDescriptor(label, null, new IlvPoint(20000, 50),
        IlvAnnealingPointLabelDescriptor.RECTANGULAR, 0, 0, 20, 0, TOP));

    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(true, true).getCode());

    IlvRect box = label.boundingBox();
    // The box must lie wholly on one side of x 20000, though touching that x at its edge is
    // allowed.
    assertTrue(box + " crosses the line", box.x >= 20000 || box.x + box.width <= 20000);
  }

  @Test
  public void maximumDistanceOfTheRadiusConstructorCountsFromTheCircle() {
    IlvGrapher grapher = new IlvGrapher();
    LabelScene.Box node = new LabelScene.Box(0, 0, 40, 40);
    grapher.addNode(node, false);
    IlvLabel label = new IlvLabel(new IlvPoint(20, 20), "label");
    grapher.addObject(label, 1, false);
    IlvAnnealingLabelLayout layout = new IlvAnnealingLabelLayout();
    layout.attach(grapher);
    // circle of radius 30 around the node centre; the label may go up to 5 beyond it
    layout.setLabelDescriptor(label, new IlvAnnealingPointLabelDescriptor(label, node, new IlvPoint(20, 20), 30, 5, TOP));

    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(true, true).getCode());

    // on the circle, above the node: 30 - 20 = 10 from the node's top
    assertCentredAbove(label, node.boundingBox(), 10);
  }
}
