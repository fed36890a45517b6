// Stand-in for the graphics framework's container of graphic objects (a manager is one).
package ilog.views;

import java.util.Iterator;
import java.util.List;

public interface IlvGraphicBag {
  void addObject(IlvGraphic obj, boolean redraw);

  void removeObject(IlvGraphic obj, boolean redraw);

  IlvGraphicEnumeration getObjects();

  void moveObject(IlvGraphic obj, float x, float y, boolean redraw);

  void reshapeObject(IlvGraphic obj, IlvRect size, boolean redraw);

  void applyToObject(IlvGraphic obj, IlvApplyObject f, Object arg, boolean redraw);

  IlvGraphicBag getGraphicBag();

  /** Enumerates a list of graphics (helper of the stand-ins). */
  static IlvGraphicEnumeration enumerate(final List<? extends IlvGraphic> list) {
    final Iterator<? extends IlvGraphic> it = list.iterator();
    return new IlvGraphicEnumeration() {
      public boolean hasMoreElements() {
        return it.hasNext();
      }

      public IlvGraphic nextElement() {
        return it.next();
      }
    };
  }
}
