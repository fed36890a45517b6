// Stand-in for the graphics framework's text object.
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvText extends TextShape {
  public IlvText(IlvPoint center, String label) {
    super(center, label);
  }
}
