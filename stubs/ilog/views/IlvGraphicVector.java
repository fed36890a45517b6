// Stand-in for the graphics framework's growable vector of graphic objects.
package ilog.views;

import java.util.ArrayList;

public class IlvGraphicVector {
  private final ArrayList<IlvGraphic> list = new ArrayList<IlvGraphic>();

  public IlvGraphicVector() {
  }

  public IlvGraphicVector(int capacity) {
    list.ensureCapacity(capacity);
  }

  public void addElement(IlvGraphic g) {
    list.add(g);
  }

  public boolean removeElement(IlvGraphic g) {
    return list.remove(g);
  }

  public IlvGraphic elementAt(int i) {
    return list.get(i);
  }

  public int size() {
    return list.size();
  }

  public boolean contains(IlvGraphic g) {
    return list.contains(g);
  }

  public IlvGraphicEnumeration elements() {
    return IlvGraphicBag.enumerate(new ArrayList<IlvGraphic>(list));
  }
}
