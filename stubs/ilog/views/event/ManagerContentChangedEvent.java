// Stand-in for the graphics framework's event telling that the contents of a manager changed. The
// type says what happened: OBJECT_ADDED 1, OBJECT_REMOVED 2, OBJECT_BBOX_CHANGED 4,
// OBJECT_LAYER_CHANGED 16, ADJUSTMENT_END 32.
package ilog.views.event;

import ilog.views.IlvManager;

import java.util.EventObject;

public class ManagerContentChangedEvent extends EventObject {
  public static final int OBJECT_ADDED = 1;
  public static final int OBJECT_REMOVED = 2;
  public static final int OBJECT_BBOX_CHANGED = 4;
  public static final int OBJECT_LAYER_CHANGED = 16;
  public static final int ADJUSTMENT_END = 32;

  private final int type;
  private final boolean adjusting;

  public ManagerContentChangedEvent(IlvManager manager, int type, boolean adjusting) {
    super(manager);
    this.type = type;
    this.adjusting = adjusting;
  }

  public IlvManager getManager() {
    return (IlvManager) getSource();
  }

  public int getType() {
    return type;
  }

  public boolean isAdjusting() {
    return adjusting;
  }
}
