// Stand-in for the framework's Swing helper.
package ilog.views.util.swing;

import javax.swing.SwingUtilities;

public final class IlvSwingUtil {
  private IlvSwingUtil() {
  }

  /** Whether the current thread is the AWT event dispatch thread. */
  public static boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }
}
