/*
 * Holds the nodes and links of a graph in two lists and answers graph queries, most of them by
 * delegating to the nodes and links themselves. Adding a link both records it and registers it on
 * its two end nodes, so the per-node enumerations and counts only see links added through addLink.
 * The graph model field is transient: it is lost on serialization, while the nodes and links are
 * kept.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A graph of {@link IlvAbstractNode}s and {@link IlvAbstractLink}s, built by
 * the layouts as a light copy of (a part of) a graph model.
 */
public class IlvAbstractGraph implements Serializable {

    /**
     * Transient, so after deserialization getGraphModel returns null.
     */
    private transient IlvGraphModel graphModel;
    private ArrayList nodes = new ArrayList();
    private ArrayList links = new ArrayList();


    /**
     * Creates an empty graph.
     * 
     * @param graphModel
     *            The graph model this graph is built from.
     */
    public IlvAbstractGraph(IlvGraphModel graphModel) {
        this.graphModel = graphModel;
    }


    /**
     * Returns the graph model this graph is built from.
     */
    public final IlvGraphModel getGraphModel() {
        return this.graphModel;
    }


    /**
     * Adds a node.
     */
    public void addNode(IlvAbstractNode node) {
        this.nodes.add(node);
    }


    /**
     * Adds a link. Its ends must be nodes of this graph.
     */
    public void addLink(IlvAbstractLink link) {
        this.links.add(link);
        // The ends are not checked against the node list, so a link whose ends were never added is
        // still registered on them. For a link from a node to itself, the node gets the link both
        // as an out link and as an in link.
        link.getFrom().addOutLink(link);
        link.getTo().addInLink(link);
    }


    public final Enumeration getNodes() {
        return LayoutUtil.GetEnumeration(this.nodes);
    }


    public final int getNodesCount() {
        return this.nodes.size();
    }


    public final boolean isNode(Object node) {
        // contains is a linear search, so the cost grows with the node count. The instanceof test
        // lets any object be passed without a cast error.
        return (node instanceof IlvAbstractNode) && this.nodes.contains(node);
    }


    public final Enumeration getLinks() {
        return LayoutUtil.GetEnumeration(this.links);
    }


    public final int getLinksCount() {
        return this.links.size();
    }


    public final boolean isLink(Object link) {
        // Same linear search as isNode, over the links.
        return (link instanceof IlvAbstractLink) && this.links.contains(link);
    }


    /**
     * Returns the links starting at the node.
     */
    public final Enumeration getLinksFrom(IlvAbstractNode node) {
        return node.enumerateOutLinks();
    }


    public final int getLinksFromCount(IlvAbstractNode node) {
        return node.outLinkCount();
    }


    /**
     * Returns the links ending at the node.
     */
    public final Enumeration getLinksTo(IlvAbstractNode node) {
        return node.enumerateInLinks();
    }


    public final int getLinksToCount(IlvAbstractNode node) {
        return node.inLinkCount();
    }


    /**
     * Returns all links of the node, outgoing first.
     */
    public final Enumeration getLinks(IlvAbstractNode node) {
        return node.enumerateAllLinks();
    }


    public final int getLinksCount(IlvAbstractNode node) {
        return node.linkCount();
    }


    public final IlvAbstractNode getFrom(IlvAbstractLink link) {
        return link.getFrom();
    }


    public final IlvAbstractNode getTo(IlvAbstractLink link) {
        return link.getTo();
    }


    public final IlvAbstractNode getOpposite(IlvAbstractLink link, IlvAbstractNode node) {
        return link.getOpposite(node);
    }


    /**
     * Returns the nodes at the other end of the links of the node, one entry
     * per link.
     */
    public final Enumeration getNeighbors(final IlvAbstractNode node) {
        final Enumeration nodeLinks = node.enumerateAllLinks();
        return new Enumeration() {
            public boolean hasMoreElements() {
                return nodeLinks.hasMoreElements();
            }

            public Object nextElement() {
                // Checks first so that an exhausted enumeration throws NoSuchElementException
                // here, whatever the underlying enumeration does.
                if (!nodeLinks.hasMoreElements()) {
                    throw new NoSuchElementException();
                }
                // For a link from the node to itself, the opposite is the node, so the node
                // appears among its own neighbors.
                return ((IlvAbstractLink) nodeLinks.nextElement()).getOpposite(node);
            }
        };
    }


    /**
     * Returns whether a link joins the two nodes, in either direction.
     */
    public final boolean isLinkBetween(IlvAbstractNode node1, IlvAbstractNode node2) {
        // Looks for node2 as the destination of node1's out links, then as the origin of its in
        // links, comparing by identity. The cost depends only on node1's number of links.
        for (Enumeration e = node1.enumerateOutLinks(); e.hasMoreElements();) {
            if (((IlvAbstractLink) e.nextElement()).getTo() == node2) {
                return true;
            }
        }
        for (Enumeration e = node1.enumerateInLinks(); e.hasMoreElements();) {
            if (((IlvAbstractLink) e.nextElement()).getFrom() == node2) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns a copy of the bounding box of the node.
     */
    public final IlvRect boundingBox(IlvAbstractNode node) {
        return node.boundingBox();
    }


    /**
     * Moves the top left corner of the node to the given point.
     */
    public final void move(IlvAbstractNode node, float x, float y) {
        IlvRect box = node.boundingBox();
        // moveBy is relative, so the offset to the target is computed. Example: a box at (10, 20)
        // moved to (15, 5) is moved by (5, -15).
        node.moveBy(x - box.x, y - box.y);
    }
}
