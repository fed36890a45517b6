// Stand-in for the graphics framework's layer of a manager: an indexed, ordered set of the
// manager's graphic objects, with properties.
package ilog.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IlvManagerLayer {
  private final IlvManager manager;
  int index;
  final ArrayList<IlvGraphic> objects = new ArrayList<IlvGraphic>();
  private Map<String, Object> properties;

  IlvManagerLayer(IlvManager manager, int index) {
    this.manager = manager;
    this.index = index;
  }

  public IlvManager getManager() {
    return manager;
  }

  public int getIndex() {
    return index;
  }

  public IlvGraphicEnumeration getElements() {
    return IlvGraphicBag.enumerate(new ArrayList<IlvGraphic>(objects));
  }

  public Object getProperty(String key) {
    return (properties == null) ? null : properties.get(key);
  }

  /** A null value removes the property. */
  public void setProperty(String key, Object value) {
    if (value == null) {
      if (properties != null) {
        properties.remove(key);
      }
      return;
    }
    if (properties == null) {
      properties = new HashMap<String, Object>();
    }
    properties.put(key, value);
  }

  @Override
  public String toString() {
    return "IlvManagerLayer " + index;
  }
}
