// Stand-in for the graphics framework's growable vector of graphic objects.
package ilog.views;

import java.util.ArrayList;

public class IlvGraphicVector {
  private final ArrayList<IlvGraphic> list = new ArrayList<IlvGraphic>();

  public IlvGraphicVector(int capacity) {
    list.ensureCapacity(capacity);
  }

  public void addElement(IlvGraphic g) {
    list.add(g);
  }

  public IlvGraphic elementAt(int i) {
    return list.get(i);
  }

  public int size() {
    return list.size();
  }
}
