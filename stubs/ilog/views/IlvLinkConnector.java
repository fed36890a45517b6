// Stand-in for the graphics framework's link connector: it decides where links meet a node. A
// connector is attached either to a node (it then serves every link end at that node) or to one
// end of one link (it then serves that end only, before the node's connector).
package ilog.views;

public abstract class IlvLinkConnector {
  private IlvGraphic node;
  private IlvLinkImage link;
  private boolean origin;

  protected IlvLinkConnector() {
  }

  /** The connector serving the given end: the one attached to it, else the one of its node. */
  public static IlvLinkConnector Get(IlvLinkImage link, boolean origin) {
    IlvLinkConnector c = GetAttached(link, origin);
    if (c != null) {
      return c;
    }
    return GetAttached(origin ? link.getFrom() : link.getTo());
  }

  /** The connector attached to node, or null. */
  public static IlvLinkConnector GetAttached(IlvGraphic node) {
    return node.nodeConnector;
  }

  /** The connector attached to the given end of link, or null. */
  public static IlvLinkConnector GetAttached(IlvLinkImage link, boolean origin) {
    return origin ? link.fromConnector : link.toConnector;
  }

  /** Attaches this connector to node, replacing the one it had. */
  public void attach(IlvGraphic node, boolean redraw) {
    detach(redraw);
    if (node.nodeConnector != null) {
      node.nodeConnector.detach(redraw);
    }
    node.nodeConnector = this;
    this.node = node;
  }

  /** Attaches this connector to one end of link, replacing the one it had. */
  public void attach(IlvLinkImage link, boolean origin, boolean redraw) {
    detach(redraw);
    IlvLinkConnector old = GetAttached(link, origin);
    if (old != null) {
      old.detach(link, origin, redraw);
    }
    if (origin) {
      link.fromConnector = this;
    } else {
      link.toConnector = this;
    }
    this.link = link;
    this.origin = origin;
  }

  /** Detaches this connector from its node or link end. */
  public void detach(boolean redraw) {
    if (node != null && node.nodeConnector == this) {
      node.nodeConnector = null;
    }
    node = null;
    if (link != null) {
      detach(link, origin, redraw);
    }
  }

  /** Detaches this connector from the given end of link, if it is attached there. */
  public void detach(IlvLinkImage link, boolean origin, boolean redraw) {
    if (GetAttached(link, origin) != this) {
      return;
    }
    if (origin) {
      link.fromConnector = null;
    } else {
      link.toConnector = null;
    }
    if (this.link == link && this.origin == origin) {
      this.link = null;
    }
  }

  /** Where the given end of link meets its node, through t. */
  public abstract IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t);

  /** Connects the given end of link at p (given through t), as near as this connector allows. */
  public abstract void connectLink(IlvLinkImage link, IlvPoint p, boolean origin, IlvTransformer t);

  /** Forgets the place of the given end of link. */
  public abstract void disconnectLink(IlvLinkImage link, boolean origin);

  /**
   * The bounding box of the node at the given end (or of the collapsed grapher hiding it), in the
   * coordinates of the link.
   */
  protected static IlvRect nodeBox(IlvLinkImage link, boolean origin) {
    IlvGraphic node = origin ? link.getVisibleFrom() : link.getVisibleTo();
    IlvGraphicBag nodeBag = node.getGraphicBag();
    IlvGraphicBag linkBag = link.getGraphicBag();
    IlvTransformer t = null;
    if (nodeBag != linkBag && nodeBag instanceof IlvManager && linkBag instanceof IlvManager) {
      t = ((IlvManager) nodeBag).getTopLevelTransformer();
      IlvTransformer inv = new IlvTransformer();
      ((IlvManager) linkBag).getTopLevelTransformer().computeInverse(inv);
      t.compose(inv);
    }
    return node.boundingBox(t);
  }
}
