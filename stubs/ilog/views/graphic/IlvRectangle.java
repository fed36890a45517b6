// Stand-in for the graphics framework's rectangle: a graphic object whose shape is its box.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvRectangle extends IlvGraphic {
  // box of the rectangle in the coordinates of its bag
  private final IlvRect box;

  public IlvRectangle(IlvRect rect) {
    box = new IlvRect(rect);
  }

  @Override
  public IlvRect boundingBox(IlvTransformer t) {
    IlvRect r = new IlvRect(box);
    return (t == null) ? r : t.apply(r);
  }

  @Override
  public void applyTransform(IlvTransformer t) {
    t.apply(box);
  }
}
