// Stand-in for the graphics framework's zoomable label: a text object that is scaled with the view.
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvZoomableLabel extends TextShape {
  public IlvZoomableLabel(IlvPoint center, String label) {
    super(center, label);
  }
}
