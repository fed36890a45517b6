// Stand-in for the graphics framework's base class of every graphic object: a shape with a
// bounding box that lives in a graphic bag (a manager) and carries properties and named properties.
package ilog.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class IlvGraphic {
  private IlvGraphicBag graphicBag;
  private Map<String, Object> properties;
  private ArrayList<IlvNamedProperty> namedProperties;
  // connector attached to this graphic when it is a node
  IlvLinkConnector nodeConnector;

  protected IlvGraphic() {
  }

  /** Bounding box of the object, through t when t is not null. */
  public abstract IlvRect boundingBox(IlvTransformer t);

  /** Changes the geometry of the object by t. */
  public abstract void applyTransform(IlvTransformer t);

  public IlvRect boundingBox() {
    return boundingBox(null);
  }

  public void move(float x, float y) {
    IlvRect b = boundingBox(null);
    translate(x - b.x, y - b.y);
  }

  public void translate(float dx, float dy) {
    applyTransform(new IlvTransformer(1, 0, 0, 1, dx, dy));
  }

  /** Scales and moves the object so that its bounding box becomes r. */
  public void moveResize(IlvRect r) {
    IlvRect b = boundingBox(null);
    double sx = (b.width == 0) ? 1 : r.width / b.width;
    double sy = (b.height == 0) ? 1 : r.height / b.height;
    applyTransform(new IlvTransformer(sx, 0, 0, sy, r.x - b.x * sx, r.y - b.y * sy));
  }

  public IlvGraphicBag getGraphicBag() {
    return graphicBag;
  }

  /** Called by the bag that takes or releases the object. */
  public void setGraphicBag(IlvGraphicBag bag) {
    graphicBag = bag;
  }

  public Object getProperty(String key) {
    return (properties == null) ? null : properties.get(key);
  }

  /** Stores value under key; a null value removes the property. */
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

  public IlvNamedProperty getNamedProperty(String name) {
    if (namedProperties != null) {
      for (IlvNamedProperty p : namedProperties) {
        if (p.getName().equals(name)) {
          return p;
        }
      }
    }
    return null;
  }

  /** Sets the property under its own name, replacing and returning the one of that name. */
  public IlvNamedProperty setNamedProperty(IlvNamedProperty property) {
    IlvNamedProperty old = removeNamedProperty(property.getName());
    if (namedProperties == null) {
      namedProperties = new ArrayList<IlvNamedProperty>();
    }
    namedProperties.add(property);
    return old;
  }

  public IlvNamedProperty removeNamedProperty(String name) {
    IlvNamedProperty p = getNamedProperty(name);
    if (p != null) {
      namedProperties.remove(p);
    }
    return p;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + boundingBox(null);
  }
}
