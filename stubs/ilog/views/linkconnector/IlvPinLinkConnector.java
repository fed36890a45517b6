// Stand-in for the graphics framework's pin link connector: the node has a set of pins (places
// given relative to its bounding box) and each connected link end sits on one of them.
package ilog.views.linkconnector;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.util.IdentityHashMap;
import java.util.Map;

public class IlvPinLinkConnector extends ilog.views.IlvLinkConnector {
  private final IlvPoint[] pins;
  private final Map<IlvLinkImage, IlvPoint> fromPins = new IdentityHashMap<IlvLinkImage, IlvPoint>();
  private final Map<IlvLinkImage, IlvPoint> toPins = new IdentityHashMap<IlvLinkImage, IlvPoint>();

  /** pins are given as fractions of the width and height of the node's bounding box. */
  public IlvPinLinkConnector(IlvPoint[] pins) {
    this.pins = pins.clone();
  }

  /** The pin holding the given end of link, or null. */
  public IlvPoint getPin(IlvLinkImage link, boolean origin) {
    return (origin ? fromPins : toPins).get(link);
  }

  @Override
  public IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t) {
    IlvRect box = nodeBox(link, origin);
    IlvPoint pin = getPin(link, origin);
    IlvPoint p = (pin == null) ? new IlvPoint(box.centerX(), box.centerY())
        : new IlvPoint(box.x + pin.x * box.width, box.y + pin.y * box.height);
    return (t == null) ? p : t.apply(p);
  }

  /** Connects the end to the pin nearest to p. */
  @Override
  public void connectLink(IlvLinkImage link, IlvPoint p, boolean origin, IlvTransformer t) {
    if (pins.length == 0) {
      return;
    }
    IlvPoint q = new IlvPoint(p);
    if (t != null) {
      t.inverse(q);
    }
    IlvRect box = nodeBox(link, origin);
    IlvPoint best = null;
    double bestDist = Double.MAX_VALUE;
    for (IlvPoint pin : pins) {
      double d = q.distance(box.x + pin.x * box.width, box.y + pin.y * box.height);
      if (d < bestDist) {
        bestDist = d;
        best = pin;
      }
    }
    (origin ? fromPins : toPins).put(link, best);
  }

  @Override
  public void disconnectLink(IlvLinkImage link, boolean origin) {
    (origin ? fromPins : toPins).remove(link);
  }
}
