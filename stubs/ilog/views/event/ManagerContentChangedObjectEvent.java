// Stand-in for the graphics framework's content event about one graphic object (base of the
// inserted, removed, bounding-box and layer events).
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ManagerContentChangedObjectEvent extends ManagerContentChangedEvent {
  private final IlvGraphic graphic;

  public ManagerContentChangedObjectEvent(IlvManager manager, IlvGraphic graphic, int type, boolean adjusting) {
    super(manager, type, adjusting);
    this.graphic = graphic;
  }

  public IlvGraphic getGraphicObject() {
    return graphic;
  }
}
