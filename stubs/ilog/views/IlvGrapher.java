// Stand-in for the graphics framework's grapher: a manager whose objects are nodes and links. A
// grapher can be a node of another grapher (a subgraph); a link whose end nodes lie in different
// graphers is an inter-graph link, held by the grapher that contains both ends.
package ilog.views;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public class IlvGrapher extends IlvManager {
  private final Map<IlvGraphic, Boolean> nodes = new IdentityHashMap<IlvGraphic, Boolean>();
  private final Map<IlvGraphic, Boolean> links = new IdentityHashMap<IlvGraphic, Boolean>();
  private final ArrayList<IlvLinkImage> interGraphLinks = new ArrayList<IlvLinkImage>();
  // links from and to the nodes of this grapher, wherever the links are held
  private final Map<IlvGraphic, ArrayList<IlvLinkImage>> linksFrom =
      new IdentityHashMap<IlvGraphic, ArrayList<IlvLinkImage>>();
  private final Map<IlvGraphic, ArrayList<IlvLinkImage>> linksTo =
      new IdentityHashMap<IlvGraphic, ArrayList<IlvLinkImage>>();
  private int externalInterGraphLinks;

  public IlvGrapher() {
  }

  public void addNode(IlvGraphic node, boolean redraw) {
    addNode(node, 0, redraw);
  }

  public void addNode(IlvGraphic node, int layer, boolean redraw) {
    nodes.put(node, Boolean.TRUE);
    linksFrom.put(node, new ArrayList<IlvLinkImage>());
    linksTo.put(node, new ArrayList<IlvLinkImage>());
    addObject(node, layer, redraw);
  }

  public void addLink(IlvLinkImage link, boolean redraw) {
    addLink(link, 0, redraw);
  }

  /**
   * Adds link. Its end nodes must be nodes of this grapher, or of graphers nested in it; in the
   * latter case the link is an inter-graph link.
   */
  public void addLink(IlvLinkImage link, int layer, boolean redraw) {
    IlvGrapher fromOwner = ownerOf(link.getFrom());
    IlvGrapher toOwner = ownerOf(link.getTo());
    if (fromOwner == null || toOwner == null || !contains(fromOwner) || !contains(toOwner)) {
      throw new IllegalArgumentException("the end nodes of the link are not in this grapher: " + link);
    }
    links.put(link, Boolean.TRUE);
    fromOwner.linksFrom.get(link.getFrom()).add(link);
    toOwner.linksTo.get(link.getTo()).add(link);
    if (fromOwner != this || toOwner != this) {
      interGraphLinks.add(link);
      if (fromOwner != this) {
        fromOwner.externalInterGraphLinks++;
      }
      if (toOwner != this && toOwner != fromOwner) {
        toOwner.externalInterGraphLinks++;
      }
    }
    addObject(link, layer, redraw);
  }

  private static IlvGrapher ownerOf(IlvGraphic node) {
    IlvGraphicBag bag = node.getGraphicBag();
    if (bag instanceof IlvGrapher && ((IlvGrapher) bag).nodes.containsKey(node)) {
      return (IlvGrapher) bag;
    }
    return null;
  }

  // this grapher, or a grapher nested in it
  private boolean contains(IlvGrapher g) {
    for (IlvManager m = g; m != null; m = m.getParent()) {
      if (m == this) {
        return true;
      }
    }
    return false;
  }

  /** Removing a node removes its links first. */
  @Override
  public void removeObject(IlvGraphic obj, boolean redraw) {
    if (nodes.containsKey(obj)) {
      ArrayList<IlvLinkImage> all = new ArrayList<IlvLinkImage>(linksFrom.get(obj));
      all.addAll(linksTo.get(obj));
      for (IlvLinkImage l : all) {
        IlvGraphicBag bag = l.getGraphicBag();
        if (bag != null) {
          bag.removeObject(l, redraw);
        }
      }
      super.removeObject(obj, redraw);
      nodes.remove(obj);
      linksFrom.remove(obj);
      linksTo.remove(obj);
    } else if (links.containsKey(obj)) {
      IlvLinkImage link = (IlvLinkImage) obj;
      IlvGrapher fromOwner = ownerOf(link.getFrom());
      IlvGrapher toOwner = ownerOf(link.getTo());
      super.removeObject(obj, redraw);
      links.remove(obj);
      if (fromOwner != null) {
        fromOwner.linksFrom.get(link.getFrom()).remove(link);
      }
      if (toOwner != null) {
        toOwner.linksTo.get(link.getTo()).remove(link);
      }
      if (interGraphLinks.remove(link)) {
        if (fromOwner != null && fromOwner != this) {
          fromOwner.externalInterGraphLinks--;
        }
        if (toOwner != null && toOwner != this && toOwner != fromOwner) {
          toOwner.externalInterGraphLinks--;
        }
      }
    } else {
      super.removeObject(obj, redraw);
    }
  }

  /** Puts newObject in the place (layer, node or link role) of oldObject. */
  public void replaceObject(IlvGraphic oldObject, IlvGraphic newObject, boolean redraw) {
    int layer = getLayer(oldObject);
    if (layer < 0) {
      throw new IllegalArgumentException("object not in this grapher: " + oldObject);
    }
    boolean isNode = nodes.containsKey(oldObject);
    removeObject(oldObject, redraw);
    if (isNode) {
      addNode(newObject, layer, redraw);
    } else if (newObject instanceof IlvLinkImage) {
      addLink((IlvLinkImage) newObject, layer, redraw);
    } else {
      addObject(newObject, layer, redraw);
    }
  }

  public boolean isNode(IlvGraphic obj) {
    return nodes.containsKey(obj);
  }

  public boolean isNodeOrLink(IlvGraphic obj) {
    return isNode(obj) || isLink(obj);
  }

  /** While true, links that draw their crossings keep their current shape; nothing here freezes them. */
  public boolean isCrossingAwareLinksFrozen() {
    return false;
  }

  public boolean isLink(IlvGraphic obj) {
    return links.containsKey(obj);
  }

  private static ArrayList<IlvLinkImage> from(IlvGraphic node) {
    IlvGrapher g = ownerOf(node);
    return (g == null) ? new ArrayList<IlvLinkImage>() : g.linksFrom.get(node);
  }

  private static ArrayList<IlvLinkImage> to(IlvGraphic node) {
    IlvGrapher g = ownerOf(node);
    return (g == null) ? new ArrayList<IlvLinkImage>() : g.linksTo.get(node);
  }

  public IlvGraphicEnumeration getLinksFrom(IlvGraphic node) {
    return IlvGraphicBag.enumerate(new ArrayList<IlvLinkImage>(from(node)));
  }

  public IlvGraphicEnumeration getLinksTo(IlvGraphic node) {
    return IlvGraphicBag.enumerate(new ArrayList<IlvLinkImage>(to(node)));
  }

  /** Links from and to node; a self-loop is listed once. */
  public IlvGraphicEnumeration getLinks(IlvGraphic node) {
    ArrayList<IlvLinkImage> all = new ArrayList<IlvLinkImage>(from(node));
    for (IlvLinkImage l : to(node)) {
      if (!all.contains(l)) {
        all.add(l);
      }
    }
    return IlvGraphicBag.enumerate(all);
  }

  public int getLinksFromCount(IlvGraphic node) {
    return from(node).size();
  }

  public int getLinksToCount(IlvGraphic node) {
    return to(node).size();
  }

  public int getLinksCount(IlvGraphic node) {
    int n = from(node).size();
    for (IlvLinkImage l : to(node)) {
      if (l.getFrom() != node) {
        n++;
      }
    }
    return n;
  }

  /** Tells whether a link joins the two nodes, in either direction. */
  public boolean isLinkBetween(IlvGraphic node1, IlvGraphic node2) {
    for (IlvLinkImage l : from(node1)) {
      if (l.getTo() == node2) {
        return true;
      }
    }
    for (IlvLinkImage l : from(node2)) {
      if (l.getTo() == node1) {
        return true;
      }
    }
    return false;
  }

  /** The inter-graph links held by this grapher. */
  public IlvGraphicEnumeration getInterGraphLinks() {
    return IlvGraphicBag.enumerate(new ArrayList<IlvLinkImage>(interGraphLinks));
  }

  public int getInterGraphLinksCount() {
    return interGraphLinks.size();
  }

  /** The number of inter-graph links held elsewhere that end at nodes of this grapher. */
  public int getExternalInterGraphLinksCount() {
    return externalInterGraphLinks;
  }
}
