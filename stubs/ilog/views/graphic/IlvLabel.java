// Stand-in for the graphics framework's label: a one-line text object.
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvLabel extends TextShape {
  public IlvLabel(IlvPoint center, String label) {
    super(center, label);
  }
}
