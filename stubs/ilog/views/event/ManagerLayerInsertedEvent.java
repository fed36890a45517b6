// Stand-in for the graphics framework's event telling that a layer was added to a manager.
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerInsertedEvent extends ManagerLayerEvent {
  public ManagerLayerInsertedEvent(IlvManager manager, IlvManagerLayer layer) {
    super(manager, layer);
  }
}
