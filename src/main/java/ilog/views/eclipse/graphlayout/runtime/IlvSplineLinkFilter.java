package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvLinkImage;

import java.io.Serializable;

/**
 * Tells whether objects are spline links.
 */
public class IlvSplineLinkFilter implements Serializable {

  /**
   * Constructor.
   */
  public IlvSplineLinkFilter() {
    super();
  }

  /**
   * Tests whether an object is a spline.
   * @param obj The object to test.
   */
  public boolean isSpline(Object obj) {
    // Only IlvLinkImage instances can be splines; any other object, null included, gives false.
    if (obj instanceof IlvLinkImage) {
      final IlvLinkImage link = (IlvLinkImage) obj;
      return link.isSpline();
    }

    return false;
  }
}
