// Stand-in for the graphics framework's event telling that a graphic object moved to another layer
// of its manager.
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ObjectLayerChangedEvent extends ManagerContentChangedObjectEvent {
  private final IlvManagerLayer oldLayer;
  private final IlvManagerLayer newLayer;

  public ObjectLayerChangedEvent(IlvManager manager, IlvGraphic graphic, IlvManagerLayer oldLayer,
      IlvManagerLayer newLayer, boolean adjusting) {
    super(manager, graphic, OBJECT_LAYER_CHANGED, adjusting);
    this.oldLayer = oldLayer;
    this.newLayer = newLayer;
  }

  public IlvManagerLayer getOldLayer() {
    return oldLayer;
  }

  public IlvManagerLayer getNewLayer() {
    return newLayer;
  }
}
