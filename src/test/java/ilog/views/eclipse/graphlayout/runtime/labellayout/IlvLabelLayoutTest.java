/*
 * Tests a random label layout on a LabelScene. The tests cover the order of listener events, the
 * report codes, refusal without a labeling model, skipping a run when nothing changed, and a
 * manager with no labels. They also check how IlvDefaultLabelingModel sorts labels from obstacles
 * and reads a link's points.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvLabel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IlvLabelLayoutTest {

  @Test
  public void listenerHearsTheStepsAndTheReportSaysDone() {
    LabelScene scene = new LabelScene();
    IlvRandomLabelLayout layout = new IlvRandomLabelLayout();
    layout.attach(scene.grapher);
    final List<String> steps = new ArrayList<String>();
    layout.addLabelLayoutEventListener(new LabelLayoutEventListener() {
      public void layoutStepPerformed(LabelLayoutEvent event) {
        // Events are recorded as "started", "finished", or "step" followed by the report's
        // percentage complete.
        steps.add(event.isLayoutStarted() ? "started"
            : event.isLayoutFinished() ? "finished" : "step " + event.getLayoutReport().getPercentageComplete());
      }
    });

    IlvLabelLayoutReport report = layout.performLayout(true, true);

    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, report.getCode());
    assertEquals("layout done", report.codeToString(report.getCode()));
    assertEquals("started", steps.get(0));
    assertEquals("finished", steps.get(steps.size() - 1));
    // One of the step events must report 100 percent.
    assertTrue(steps.toString(), steps.contains("step 100"));
  }

  @Test
  public void layoutWithoutLabelingModelIsRefused() {
    IlvRandomLabelLayout layout = new IlvRandomLabelLayout();
    try {
      // The cast picks the attach overload that takes a labeling model, which refuses null.
      layout.attach((IlvLabelingModel) null);
      fail("attached to a null model");
    } catch (IllegalArgumentException e) {
      assertEquals("labeling model cannot be null", e.getMessage());
    }
    try {
      // The refused attach leaves no model attached, so the run fails.
      layout.performLayout(true, true);
      fail("ran without a model");
    } catch (RuntimeException e) {
      assertEquals("No attached labeling model", e.getMessage());
    }
    // the refused run leaves the layout usable
    layout.attach(new LabelScene().grapher);
    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(true, true).getCode());
  }

  @Test
  public void layoutIsRunAgainOnlyAfterTheManagerChanged() {
    LabelScene scene = new LabelScene();
    IlvRandomLabelLayout layout = new IlvRandomLabelLayout();
    layout.attach(scene.grapher);
    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(false, false).getCode());
    // With the false, false arguments, a second run with nothing changed is skipped and reports
    // NOT_NEEDED.
    assertEquals(IlvLabelLayoutReport.NOT_NEEDED, layout.performLayout(false, false).getCode());

    // Moving an obstacle makes a layout needed again.
    scene.grapher.moveObject(scene.nodeC, 500, 500, false);
    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(false, false).getCode());

    scene.grapher.addObject(new IlvLabel(new IlvPoint(0, 0), "new"), 1, false);
    // The scene holds four labels, so the added label makes five.
    assertEquals(5, layout.getLabelingModel().getLabelsCount());
    assertEquals(IlvLabelLayoutReport.LAYOUT_DONE, layout.performLayout(false, false).getCode());
  }

  @Test
  public void managerWithoutLabelsNeedsNoLayout() {
    IlvRandomLabelLayout layout = new IlvRandomLabelLayout();
    layout.attach(new IlvManager());
    assertEquals(IlvLabelLayoutReport.NO_LABELS, layout.performLayout(true, true).getCode());
  }

  @Test
  public void defaultModelSortsLabelsAndObstacles() {
    LabelScene scene = new LabelScene();
    IlvDefaultLabelingModel model = new IlvDefaultLabelingModel(scene.grapher);
    assertEquals(4, model.getLabelsCount());
    // The scene's obstacles include its nodes and links. Only the link is a polyline obstacle, and
    // its two points are returned in order.
    assertEquals(5, model.getObstaclesCount());
    assertTrue(model.isLabel(scene.labelA));
    assertFalse(model.isObstacle(scene.labelA));
    assertTrue(model.isObstacle(scene.nodeA));
    assertFalse(model.isPolylineObstacle(scene.nodeA));
    assertTrue(model.isPolylineObstacle(scene.linkAB));
    IlvPoint[] points = model.getPolylinePoints(scene.linkAB);
    assertEquals(2, points.length);
    assertEquals(new IlvPoint(20, 20), points[0]);
    assertEquals(new IlvPoint(220, 20), points[1]);
    model.dispose();
  }
}
