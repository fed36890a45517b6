// Stand-in for the graphics framework's event telling that a layer was removed from a manager.
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerRemovedEvent extends ManagerLayerEvent {
  public ManagerLayerRemovedEvent(IlvManager manager, IlvManagerLayer layer) {
    super(manager, layer);
  }
}
