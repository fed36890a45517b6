// Stand-in for the graphics framework's listener of changes in the contents of a manager.
package ilog.views.event;

import java.util.EventListener;

public interface ManagerContentChangedListener extends EventListener {
  void contentsChanged(ManagerContentChangedEvent event);
}
