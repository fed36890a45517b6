/*
 * Runs the random label layout on LabelScene and checks every label's final box against a region.
 * The first test uses an explicit region and also checks that a node keeps its rectangle. The
 * second turns default parameters on after setting a region and expects the labels in
 * (0,0,100,100) instead.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;
import ilog.views.graphic.IlvLabel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelScene;

import org.junit.Test;

public class IlvRandomLabelLayoutTest {

  @Test
  public void everyLabelLandsInsideTheLayoutRegion() {
    LabelScene s = new LabelScene();
    IlvRandomLabelLayout layout = new IlvRandomLabelLayout();
    layout.attach(s.grapher);
    IlvRect region = new IlvRect(500, 500, 100, 100);
    layout.setLayoutRegion(region);

    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(true, true).getCode());

    for (IlvLabel label : s.labels()) {
      // contains is applied to the whole box, so each label must fit entirely inside the region.
      assertTrue(label + " outside " + region, region.contains(label.boundingBox()));
    }
    // obstacles stay where they are
    assertEquals(new IlvRect(200, 200, 40, 40), s.nodeC.boundingBox());
  }

  @Test
  public void defaultParametersPlaceLabelsInTheDefaultRegion() {
    LabelScene s = new LabelScene();
    IlvRandomLabelLayout layout = new IlvRandomLabelLayout();
    layout.attach(s.grapher);
    layout.setLayoutRegion(new IlvRect(500, 500, 100, 100));
    // Enabled after the region was set, yet it wins: the labels end in (0,0,100,100), not in
    // (500,500,100,100).
    layout.setUseDefaultParameters(true);

    // The report code is not checked here, only where the labels land.
    layout.performLayout(true, true);

    IlvRect defaultRegion = new IlvRect(0, 0, 100, 100);
    for (IlvLabel label : s.labels()) {
      assertTrue(label + " outside " + defaultRegion, defaultRegion.contains(label.boundingBox()));
    }
  }
}
