// Stand-in for the graphics framework's event telling that a graphic object left a manager.
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ObjectRemovedEvent extends ManagerContentChangedObjectEvent {
  public ObjectRemovedEvent(IlvManager manager, IlvGraphic graphic, boolean adjusting) {
    super(manager, graphic, OBJECT_REMOVED, adjusting);
  }
}
