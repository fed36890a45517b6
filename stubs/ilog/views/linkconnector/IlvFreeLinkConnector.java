// Stand-in for the graphics framework's free link connector: each link end may be connected
// anywhere on the node. The place is kept relative to the node's bounding box, so it follows the
// node when the node moves or is resized; an end that was never connected meets the node's centre.
package ilog.views.linkconnector;

import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.util.IdentityHashMap;
import java.util.Map;

public class IlvFreeLinkConnector extends IlvLinkConnector {
  // relative places (fraction of width, fraction of height) of the connected ends
  private final Map<IlvLinkImage, float[]> fromEnds = new IdentityHashMap<IlvLinkImage, float[]>();
  private final Map<IlvLinkImage, float[]> toEnds = new IdentityHashMap<IlvLinkImage, float[]>();

  public IlvFreeLinkConnector() {
  }

  private Map<IlvLinkImage, float[]> ends(boolean origin) {
    return origin ? fromEnds : toEnds;
  }

  /** The place held for the end, in the coordinates of the link, or the centre of the node. */
  protected IlvPoint heldPoint(IlvLinkImage link, boolean origin) {
    IlvRect box = nodeBox(link, origin);
    float[] f = ends(origin).get(link);
    if (f == null) {
      return new IlvPoint(box.centerX(), box.centerY());
    }
    return new IlvPoint(box.x + f[0] * box.width, box.y + f[1] * box.height);
  }

  @Override
  public IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t) {
    IlvPoint p = heldPoint(link, origin);
    return (t == null) ? p : t.apply(p);
  }

  @Override
  public void connectLink(IlvLinkImage link, IlvPoint p, boolean origin, IlvTransformer t) {
    IlvPoint q = new IlvPoint(p);
    if (t != null) {
      t.inverse(q);
    }
    IlvRect box = nodeBox(link, origin);
    float fx = (box.width == 0) ? 0.5f : (q.x - box.x) / box.width;
    float fy = (box.height == 0) ? 0.5f : (q.y - box.y) / box.height;
    ends(origin).put(link, new float[] {fx, fy});
  }

  @Override
  public void disconnectLink(IlvLinkImage link, boolean origin) {
    ends(origin).remove(link);
  }

  /** Forgets the places of every link end. */
  public void disconnectAllLinks() {
    fromEnds.clear();
    toEnds.clear();
  }
}
