// Stand-in for the graphics framework's event telling that a graphic object was added to a manager.
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ObjectInsertedEvent extends ManagerContentChangedObjectEvent {
  public ObjectInsertedEvent(IlvManager manager, IlvGraphic graphic, boolean adjusting) {
    super(manager, graphic, OBJECT_ADDED, adjusting);
  }
}
