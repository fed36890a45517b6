/*
 * Exposes an IlvAbstractGraph through the IlvGraphModel API so that layouts can run on it. Node
 * and link queries are forwarded to the graph after casting the Object arguments to
 * IlvAbstractNode or IlvAbstractLink, so objects of other types fail with ClassCastException.
 * Subgraphs, inter-graph links, grapher and parent are answered as empty or null, and both
 * checking switches are fixed off. Link points are computed on every call from the current node
 * boxes, so moving a node changes the reported link shape without any update step.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher;

import ilog.views.IlvGrapher;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.Enumeration;

/**
 * Graph model over an {@link IlvAbstractGraph}: its nodes are the
 * {@link IlvAbstractNode}s and its links the {@link IlvAbstractLink}s of the
 * graph. It has no subgraphs. A link is drawn straight from the center of its
 * origin to the center of its destination and cannot be reshaped. Properties
 * are stored on the elements themselves.
 */
public class IlvAbstractGraphAdapter extends IlvGraphModel {

    /**
     * Set once in the constructor. Every query reads the current state of this graph, so nodes or
     * links added to it later are seen at once.
     */
    private IlvAbstractGraph graph;


    /**
     * Creates a graph model over the given graph.
     */
    public IlvAbstractGraphAdapter(IlvAbstractGraph graph) {
        this.graph = graph;
    }


    /**
     * Returns the graph this model stands for.
     */
    public final IlvAbstractGraph getAbstractGraph() {
        return this.graph;
    }


    /**
     * Returns <code>null</code>: the graph is not displayed in a grapher.
     */
    public IlvGrapher getGrapher() {
        return null;
    }


    /**
     * Returns <code>null</code>: the model has no parent.
     */
    public IlvGraphModel getParentModel() {
        return null;
    }


    /**
     * Returns <code>null</code>: the model has no subgraphs.
     */
    protected IlvGraphModel createGraphModel(Object node) {
        return null;
    }


    public Enumeration getSubgraphs() {
        return LayoutUtil.GetVoidEnumeration();
    }


    public int getSubgraphsCount() {
        return 0;
    }


    public boolean isSubgraph(Object subgraph) {
        return false;
    }


    public Enumeration getInterGraphLinks() {
        return LayoutUtil.GetVoidEnumeration();
    }


    public int getInterGraphLinksCount() {
        return 0;
    }


    public boolean isInterGraphLink(Object link) {
        return false;
    }


    /**
     * Does nothing: the links are never checked.
     */
    public void setLinkCheckEnabled(boolean checkEnabled) {
    }


    public boolean isLinkCheckEnabled() {
        return false;
    }


    /**
     * Does nothing: the connection points are never checked.
     */
    public void setConnectionPointCheckEnabled(boolean checkEnabled) {
    }


    public boolean isConnectionPointCheckEnabled() {
        return false;
    }


    public Enumeration getNodes() {
        return this.graph.getNodes();
    }


    public int getNodesCount() {
        return this.graph.getNodesCount();
    }


    public boolean isNode(Object node) {
        return this.graph.isNode(node);
    }


    public Enumeration getLinks() {
        return this.graph.getLinks();
    }


    public int getLinksCount() {
        return this.graph.getLinksCount();
    }


    public boolean isLink(Object link) {
        return this.graph.isLink(link);
    }


    public Enumeration getLinksFrom(Object node) {
        // The cast is needed because the graph methods take IlvAbstractNode. The adjacency comes
        // from the links registered on the node by addLink.
        return this.graph.getLinksFrom((IlvAbstractNode) node);
    }


    public int getLinksFromCount(Object node) {
        return this.graph.getLinksFromCount((IlvAbstractNode) node);
    }


    public Enumeration getLinksTo(Object node) {
        return this.graph.getLinksTo((IlvAbstractNode) node);
    }


    public int getLinksToCount(Object node) {
        return this.graph.getLinksToCount((IlvAbstractNode) node);
    }


    public Enumeration getLinks(Object node) {
        return this.graph.getLinks((IlvAbstractNode) node);
    }


    public int getLinksCount(Object node) {
        return this.graph.getLinksCount((IlvAbstractNode) node);
    }


    public Enumeration getNeighbors(Object node) {
        return this.graph.getNeighbors((IlvAbstractNode) node);
    }


    public Object getOpposite(Object link, Object node) {
        // A node that is neither end of the link gives null, as IlvAbstractLink.getOpposite does.
        return ((IlvAbstractLink) link).getOpposite((IlvAbstractNode) node);
    }


    public Object getFrom(Object link) {
        return ((IlvAbstractLink) link).getFrom();
    }


    public Object getTo(Object link) {
        return ((IlvAbstractLink) link).getTo();
    }


    public boolean isLinkBetween(Object fromNode, Object toNode) {
        return this.graph.isLinkBetween((IlvAbstractNode) fromNode, (IlvAbstractNode) toNode);
    }


    /**
     * Moves the top left corner of the node to the given point.
     */
    public void moveNode(Object node, float x, float y, boolean redraw) {
        // The redraw flag is ignored, as nothing is displayed. The point is the new top left
        // corner of the node's bounding box.
        this.graph.move((IlvAbstractNode) node, x, y);
    }


    public IlvRect boundingBox(Object node) {
        // Answered by the node directly, which is the same box that IlvAbstractGraph.boundingBox
        // returns.
        return ((IlvAbstractNode) node).boundingBox();
    }


    /**
     * Returns 2: a link has only its end points.
     */
    public int getLinkPointsCount(Object link) {
        return 2;
    }


    public IlvPoint getLinkPointAt(Object link, int index) {
        IlvAbstractLink l = (IlvAbstractLink) link;
        // Index 0 gives the center of the origin, and any other index, not only 1, gives the
        // center of the destination.
        IlvRect box = ((index == 0) ? l.getFrom() : l.getTo()).boundingBox();
        // Example: a box at (10, 20) of size 40 by 30 gives the point (30, 35).
        return new IlvPoint(box.x + box.width * 0.5f, box.y + box.height * 0.5f);
    }


    public IlvPoint[] getLinkPoints(Object link) {
        // New point objects are made on each call, so changing them does not change any node.
        return new IlvPoint[] { getLinkPointAt(link, 0), getLinkPointAt(link, 1) };
    }


    /**
     * Does nothing: a link always joins the centers of its ends.
     */
    public void reshapeLink(Object link, IlvPoint fromPoint, IlvPoint[] points,
                            int startIndex, int length, IlvPoint toPoint, boolean redraw) {
    }


    /**
     * Returns 0: the links have no width.
     */
    public float getLinkWidth(Object link) {
        return 0f;
    }


    /**
     * The property is stored on the element itself. A null value removes the key, and an object
     * that is not an element of the graph fails the cast.
     */
    public void setProperty(Object nodeOrLink, String key, Object value) {
        ((IlvAbstractGraphElement) nodeOrLink).setProperty(key, value);
    }


    public Object getProperty(Object nodeOrLink, String key) {
        // Gives null both for an unset key and for an element that never had a property.
        return ((IlvAbstractGraphElement) nodeOrLink).getProperty(key);
    }
}
