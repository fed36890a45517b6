// Stand-in for the framework's event telling that a class loader is no longer used.
package ilog.views.util.event;

import java.util.EventObject;

public class ClassLoaderLifetimeEvent extends EventObject {
  public ClassLoaderLifetimeEvent(ClassLoader classLoader) {
    super(classLoader);
  }

  public ClassLoader getClassLoader() {
    return (ClassLoader) getSource();
  }
}
