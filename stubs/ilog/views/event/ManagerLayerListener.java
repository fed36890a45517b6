// Stand-in for the graphics framework's listener of the layers of a manager.
package ilog.views.event;

import java.util.EventListener;

public interface ManagerLayerListener extends EventListener {
  void layerInserted(ManagerLayerInsertedEvent event);

  void layerRemoved(ManagerLayerRemovedEvent event);

  void layerMoved(ManagerLayerMovedEvent event);

  void layerChanged(ManagerLayerEvent event);
}
