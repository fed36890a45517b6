// Stand-in for the framework's class loader helper: keeps, per class loader, the listeners to be
// told when that loader is no longer used.
package ilog.views.util;

import ilog.views.util.event.ClassLoaderLifetimeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class IlvClassLoaderUtil {
  private static final Map listeners = new WeakHashMap();

  private IlvClassLoaderUtil() {
  }

  /**
   * Registers a listener for the lifetime of a class loader. A listener registered twice for the
   * same loader is kept once.
   */
  public static synchronized void registerClassLoaderLifetimeListener(ClassLoader cl,
      ClassLoaderLifetimeListener listener) {
    List list = (List) listeners.get(cl);
    if (list == null) {
      list = new ArrayList();
      listeners.put(cl, list);
    }
    if (!list.contains(listener)) {
      list.add(listener);
    }
  }
}
