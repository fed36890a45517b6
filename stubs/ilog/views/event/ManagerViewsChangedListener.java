// Stand-in for the graphics framework's listener of the views attached to a manager.
package ilog.views.event;

import java.util.EventListener;

public interface ManagerViewsChangedListener extends EventListener {
  void viewChanged(ManagerViewsChangedEvent event);
}
