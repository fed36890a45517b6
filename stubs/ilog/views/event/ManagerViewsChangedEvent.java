// Stand-in for the graphics framework's event telling that a view was added to (type 1) or removed
// from (type 2) a manager.
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;

import java.util.EventObject;

public class ManagerViewsChangedEvent extends EventObject {
  public static final int VIEW_ADDED = 1;
  public static final int VIEW_REMOVED = 2;

  private final IlvManagerView view;
  private final int type;

  public ManagerViewsChangedEvent(IlvManager manager, IlvManagerView view, int type) {
    super(manager);
    this.view = view;
    this.type = type;
  }

  public IlvManagerView getManagerView() {
    return view;
  }

  public int getType() {
    return type;
  }
}
