// Stand-in for the graphics framework's event telling that a layer of a manager changed index.
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerMovedEvent extends ManagerLayerEvent {
  public ManagerLayerMovedEvent(IlvManager manager, IlvManagerLayer layer) {
    super(manager, layer);
  }
}
