// Stand-in for the graphics framework's event telling that the bounding box of a graphic object
// of a manager changed.
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ObjectBBoxChangedEvent extends ManagerContentChangedObjectEvent {
  public ObjectBBoxChangedEvent(IlvManager manager, IlvGraphic graphic, boolean adjusting) {
    super(manager, graphic, OBJECT_BBOX_CHANGED, adjusting);
  }
}
