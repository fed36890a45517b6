// Stand-in for the graphics framework's clipping link connector: a free link connector whose ends
// are clipped onto the border of the node's bounding box, along the line from the neighbouring
// point of the link to the held place.
package ilog.views.linkconnector;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvClippingLinkConnector extends IlvFreeLinkConnector {
  public IlvClippingLinkConnector() {
  }

  @Override
  public IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t) {
    IlvPoint held = heldPoint(link, origin);
    IlvPoint[] inter = link.getIntermediateLinkPoints();
    IlvPoint neighbour;
    if (inter != null && inter.length > 0) {
      neighbour = new IlvPoint(inter[origin ? 0 : inter.length - 1]);
    } else {
      IlvRect other = nodeBox(link, !origin);
      neighbour = new IlvPoint(other.centerX(), other.centerY());
    }
    IlvRect box = nodeBox(link, origin);
    IlvPoint p = held;
    if (!box.contains(neighbour)) {
      IlvPoint[] corners = {
          new IlvPoint(box.x, box.y), new IlvPoint(box.x + box.width, box.y),
          new IlvPoint(box.x + box.width, box.y + box.height), new IlvPoint(box.x, box.y + box.height)};
      p = IlvClippingUtil.BestClipPointOnRay(neighbour, held, corners, 0);
    }
    return (t == null) ? p : t.apply(p);
  }
}
