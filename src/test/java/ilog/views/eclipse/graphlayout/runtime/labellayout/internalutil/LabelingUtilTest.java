/*
 * Checks two LabelingUtil helpers. AllocateLayoutClass turns a label layout class name into a new
 * instance of that class. GetIntersectionArea measures how much two rectangles overlap when each
 * is turned by an angle given in degrees.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;

import org.junit.Test;

public class LabelingUtilTest {

  @Test
  public void layoutNamesReachTheLayoutClasses() {
    // Short names resolve as well as fully qualified ones, as the third call shows.
    assertEquals(IlvAnnealingLabelLayout.class, LabelingUtil.AllocateLayoutClass("IlvAnnealingLabelLayout").getClass());
    assertEquals(IlvRandomLabelLayout.class, LabelingUtil.AllocateLayoutClass("IlvRandomLabelLayout").getClass());
    assertEquals(IlvRandomLabelLayout.class,
        LabelingUtil.AllocateLayoutClass(IlvRandomLabelLayout.class.getName()).getClass());
    // A null name gives null, not an exception.
    assertNull(LabelingUtil.AllocateLayoutClass(null));
  }

  @Test
  public void badLayoutNamesAreRejected() {
    try {
      LabelingUtil.AllocateLayoutClass("NoSuchLabelLayout");
      fail();
    } catch (RuntimeException e) {
      // An unknown name surfaces as a RuntimeException whose message names the class.
      assertTrue(e.getMessage(), e.getMessage().contains("couldn't load class NoSuchLabelLayout"));
    }
    try {
      LabelingUtil.AllocateLayoutClass("java.lang.String");
      fail();
    } catch (ClassCastException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("is not a subclass of"));
    }
  }

  @Test
  public void intersectionAreaOfRotatedRectangles() {
    IlvRect a = new IlvRect(0, 0, 10, 10);
    // (0,0)-(10,10) against (5,5)-(15,15) overlap in a 5 by 5 square.
    assertEquals(25, LabelingUtil.GetIntersectionArea(a, 0, new IlvRect(5, 5, 10, 10), 0), 1e-6);
    // a 20x2 bar turned by 90 degrees about its centre crosses an unturned copy in a 2x2 square
    IlvRect bar = new IlvRect(0, 0, 20, 2);
    // Turned about its centre (10,1), the bar spans x 9..11 and y -9..11; against the unturned x
    // 0..20, y 0..2 that leaves x 9..11, y 0..2.
    assertEquals(4, LabelingUtil.GetIntersectionArea(bar, 90, new IlvRect(bar), 0), 1e-3);
    // Boxes this far apart give 0 whatever the angle.
    assertEquals(0, LabelingUtil.GetIntersectionArea(a, 45, new IlvRect(100, 100, 10, 10), 0), 1e-6);
  }
}
