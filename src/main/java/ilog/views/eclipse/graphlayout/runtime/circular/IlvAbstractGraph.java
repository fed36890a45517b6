/*
 * Keeps a graph of abstract nodes and links that is itself an abstract node. Membership is tracked
 * both ways: the graph holds lists of its nodes and links, and each member records this graph as a
 * parent, which addLink and the per-node queries check. Adding a link also files it with both
 * endpoints, and the per-node link queries read those endpoint lists back.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

class IlvAbstractGraph extends IlvAbstractNode {

    private ArrayList nodes;
    private ArrayList links;
    private Iterator voidIterator;

    /**
     * Assigns the other graph's list objects, so both graphs share and change the same lists; the
     * members' parent records are not touched.
     */
    final void copyFrom(IlvAbstractGraph graph) {
        nodes = graph.getNodeList();
        links = graph.getLinksVector();
    }

    /**
     * Throws if this graph is already a parent of the node; the list is created on the first add.
     */
    public final void addNode(IlvAbstractNode node) {
        if (node.hasParent(this))
            throw new IllegalArgumentException("node is already in the abstract graph");
        if (nodes == null)
            nodes = new ArrayList(25);
        nodes.add(node);
        node.addParent(this);
    }

    /**
     * Both ends must already be members. The origin receives the link through addIncomingLink and
     * the destination through addOutgoingLink; getLinksFrom reads the origin's incoming list back,
     * so it yields the links that start at a node.
     */
    public final void addLink(IlvAbstractLink link) {
        if (link.hasParent(this))
            throw new IllegalArgumentException("link is already in the abstract graph");
        if (nodes == null)
            throw new IllegalArgumentException("origin and destination must be in the abstract graph");
        if (!link.getFrom().hasParent(this))
            throw new IllegalArgumentException("origin of link must be in the abstract graph");
        if (!link.getTo().hasParent(this))
            throw new IllegalArgumentException("destination of link must be in the abstract graph");
        if (links == null)
            links = new ArrayList(50);
        links.add(link);
        link.addParent(this);
        link.getFrom().addIncomingLink(link);
        link.getTo().addOutgoingLink(link);
    }

    private void checkNode(IlvAbstractNode node) {
        if (node == null)
            throw new IllegalArgumentException("node is null");
        // A node is rejected while the graph has no nodes at all, as well as when this graph is
        // not among its parents.
        if (nodes == null || !node.hasParent(this))
            throw new IllegalArgumentException("node is not a node of this abstract graph");
        else
            return;
    }

    /**
     * With no nodes, returns the iterator from LayoutUtil, fetched once and reused on later calls.
     */
    public final Iterator getNodes() {
        if (nodes == null) {
            if (voidIterator == null)
                voidIterator = LayoutUtil.GetVoidIterator();
            return voidIterator;
        } else {
            return nodes.iterator();
        }
    }

    final ArrayList getNodeList() {
        return nodes;
    }

    public final ArrayList getLinksVector() {
        return links;
    }

    public final Enumeration getLinksFrom(IlvAbstractNode node) {
        checkNode(node);
        return node.getIncomingLinks();
    }

    public final Enumeration getLinks(IlvAbstractNode node) {
        checkNode(node);
        return node.getAllLinks();
    }

    public final int getLinksCount(IlvAbstractNode node) {
        checkNode(node);
        return node.getLinkCount();
    }

    /**
     * Unlike the per-node queries, these three do not check that the link or node belongs to this
     * graph.
     */
    public final IlvAbstractNode getOpposite(IlvAbstractLink link, IlvAbstractNode node) {
        return link.getOpposite(node);
    }

    public final IlvAbstractNode getFrom(IlvAbstractLink link) {
        return link.getFrom();
    }

    public final IlvAbstractNode getTo(IlvAbstractLink link) {
        return link.getTo();
    }

    /**
     * Checks both directions, because getLinksFrom yields only links that start at the given node;
     * both nodes must be members or checkNode throws.
     */
    public final boolean isLinkBetween(IlvAbstractNode node, IlvAbstractNode node1) {
        checkNode(node);
        checkNode(node1);
        Enumeration enumeration = getLinksFrom(node);
        do {
            if (!enumeration.hasMoreElements())
                break;
            IlvAbstractLink link = (IlvAbstractLink)enumeration.nextElement();
            if (link.getTo() != node1)
                continue;
            return true;
        } while (true);
        enumeration = getLinksFrom(node1);
        do {
            if (!enumeration.hasMoreElements())
                break;
            IlvAbstractLink link = (IlvAbstractLink)enumeration.nextElement();
            if (link.getTo() != node)
                continue;
            return true;
        } while (true);
        return false;
    }
}
