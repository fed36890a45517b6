// Stand-in for the graphics framework's event telling that a manager was collapsed or expanded.
package ilog.views.event;

import ilog.views.IlvManager;

import java.util.EventObject;

public class ManagerExpansionEvent extends EventObject {
  public ManagerExpansionEvent(IlvManager manager) {
    super(manager);
  }

  public IlvManager getManager() {
    return (IlvManager) getSource();
  }
}
