// Stand-in for the framework's listener to the lifetime of a class loader.
package ilog.views.util.event;

import java.util.EventListener;

public interface ClassLoaderLifetimeListener extends EventListener {
  void stopUse(ClassLoaderLifetimeEvent e);
}
