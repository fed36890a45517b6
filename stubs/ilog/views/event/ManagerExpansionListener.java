// Stand-in for the graphics framework's listener of the collapsing and expanding of a manager.
package ilog.views.event;

import java.util.EventListener;

public interface ManagerExpansionListener extends EventListener {
  void managerCollapsed(ManagerExpansionEvent event);

  void managerExpanded(ManagerExpansionEvent event);
}
