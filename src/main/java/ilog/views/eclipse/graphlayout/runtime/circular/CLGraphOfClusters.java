/*
 * Builds a graph model in which each cluster of a clustered graph is one node and the links
 * between clusters are merged into at most one link per ordered pair of clusters, giving a graph a
 * tree layout can run on. Construction reads the source model's nodes, walks each node's internal
 * clustering node up to its top-level parent to find or create its cluster, then creates CLANode
 * and CLLink objects and records links between clusters. Nodes and links are kept in singly linked
 * lists that grow at the head, so every enumeration yields the newest entry first. After a tree
 * layout has run on this model, initFromTreeLayout writes the tree-link directions back into the
 * clusters. The other methods then set cluster radii, rotation angles, orientation and centers.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.galg.ClusteringGraph;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class CLGraphOfClusters extends IlvGraphModel {
    /**
     * Kept in step with the lists by addNodeData and addLink, so the count getters never walk a
     * list.
     */
    private int nodeCount = 0;
    private int linkCount = 0;
    /**
     * Heads of the global node list and link list; new entries are always put in front.
     */
    private NodeData firstNode = null;
    private LinkData firstLink = null;
    /**
     * Maps each CLCluster to its NodeData; filled by addNodeData and used to turn a CLANode's
     * cluster into a node of this graph.
     */
    private HashMap nodeDataByCluster = new HashMap();
    /**
     * Filled by initFromTreeLayout with the tree layout's computed roots, in the order the layout
     * yields them.
     */
    private ArrayList roots;
    static final int NO_INDEX = -1;

    CLGraphOfClusters(ClusteringGraph clusteringGraph, IlvGraphModel model) {
        buildFrom(clusteringGraph, model);
    }

    /**
     * Returns -1 for every object, so createNode never calls setLowLink in this class.
     */
    protected int getIndex(Object obj) {
        return -1;
    }

    /**
     * The array is sized from nodeCount and filled in list order, newest cluster first; the sizes
     * agree because addNodeData is the only place that both prepends a node and increments the
     * count.
     */
    CLCluster[] getClusters() {
        int i = 0;
        CLCluster clusters[] = new CLCluster[getNodesCount()];
        Enumeration enumeration = getNodes();
        while (enumeration.hasMoreElements()) {
            NodeData nodeData = (NodeData)enumeration.nextElement();
            clusters[i++] = nodeData.cluster;
        }
        return clusters;
    }

    /**
     * Passes the same delta to updateRadius of every cluster.
     */
    void applyOffset(float delta) {
        for (Enumeration enumeration = getNodes(); enumeration.hasMoreElements();) {
            NodeData nodeData = (NodeData)enumeration.nextElement();
            nodeData.cluster.updateRadius(delta);
        }

    }

    /**
     * Runs up to three passes; in each pass every cluster picks the best starting angle for its
     * ordered nodes and places those nodes on its circle at that angle.
     */
    void optimize() {
        for (int i = 0; i < 3; i++) {
            boolean flag = false;
            for (Enumeration enumeration = getNodes(); enumeration.hasMoreElements();) {
                NodeData nodeData = (NodeData)enumeration.nextElement();
                CLCluster cluster = nodeData.cluster;
                double angle = cluster.findBestAngle(cluster.getOrderedNodes());
                cluster.placeNodesOnCircle(cluster.getOrderedNodes(), angle);
                flag = true;
            }

            // The flag turns true as soon as one cluster is visited, so this early return is taken
            // only when the graph has no clusters.
            if (!flag)
                return;
        }

    }

    /**
     * Passes the orientation flag to setAllFlags of every cluster.
     */
    void setClockwise(boolean flag) {
        for (Enumeration enumeration = getNodes(); enumeration.hasMoreElements();) {
            NodeData nodeData = (NodeData)enumeration.nextElement();
            nodeData.cluster.setAllFlags(flag);
        }

    }

    /**
     * Returns at once when either argument is null, leaving the empty graph that createGraphModel
     * relies on. The node pass must finish before the link pass, because links find their
     * endpoints in nodeByElement.
     */
    private void buildFrom(ClusteringGraph clusteringGraph, IlvGraphModel model) {
        if (clusteringGraph == null || model == null) {
            return;
        }
        // clusterByInternalNode memoizes the cluster of each internal node, rootByCluster keeps
        // each cluster's top-level internal node, and nodeByElement maps source elements to their
        // CLANode.
        HashMap clusterByInternalNode = new HashMap();
        HashMap rootByCluster = new HashMap();
        HashMap nodeByElement = new HashMap();
        Enumeration enumeration = model.getNodes();
        do {
            if (!enumeration.hasMoreElements()) {
                break;
            }
            Object element = enumeration.nextElement();
            ClusteringGraph.Node node = clusteringGraph.getInternalNode(element);
            CLCluster cluster = findCluster(node, clusteringGraph, model, clusterByInternalNode, rootByCluster);
            // A node is a root candidate when it is the star center of its cluster's top-level
            // internal node; createNode keeps only the first candidate per cluster.
            boolean flag = clusteringGraph.getStarCenter((ClusteringGraph.Node)rootByCluster.get(cluster)) == node;
            nodeByElement.put(element, createNode(model, element, cluster, flag));
        } while (true);
        for (enumeration = model.getLinks(); enumeration.hasMoreElements();) {
            Object link = enumeration.nextElement();
            Object fromElement = model.getFrom(link);
            Object toElement = model.getTo(link);
            // An endpoint not enumerated by model.getNodes has no entry, so its link is skipped;
            // self-loops are skipped next.
            CLANode fromNode = (CLANode)nodeByElement.get(fromElement);
            CLANode toNode = (CLANode)nodeByElement.get(toElement);
            if (fromNode == null || toNode == null) {
                continue;
            }
            if (fromNode == toNode) {
                continue;
            }
            // The CLLink constructor files itself with its endpoints, so the new object does not
            // need to be kept here.
            new CLLink(fromNode, toNode);
            CLCluster fromCluster = fromNode.getCluster();
            CLCluster toCluster = toNode.getCluster();
            NodeData fromData = getNodeData(fromCluster);
            NodeData toData = getNodeData(toCluster);
            // A link inside one cluster exists only at node level and adds no cluster link.
            if (fromData == toData) {
                continue;
            }
            addLink(fromData, toData);
        }

    }

    /**
     * Wraps the element in a CLANode and puts it in the cluster as its root when flagged and the
     * cluster has no root yet; otherwise, including a second flagged node, it joins as an ordinary
     * member.
     */
    private CLANode createNode(IlvGraphModel model, Object element, CLCluster cluster, boolean flag) {
        CLANode node = new CLANode(element, model);
        int i = getIndex(element);
        if (i >= 0) {
            node.setLowLink(i);
        }
        if (flag && cluster.getRoot() == null) {
            cluster.setRoot(node);
        } else {
            cluster.addNode(node);
        }
        return node;
    }

    // Clusters are shared by all internal nodes below the same top-level parent.
    private CLCluster findCluster(ClusteringGraph.Node node, ClusteringGraph clusteringGraph, IlvGraphModel model, HashMap clusterByInternalNode, HashMap rootByCluster) {
        // Each internal node visited on the way up is memoized, so a later node on the same branch
        // finds its cluster without recursing.
        CLCluster cluster = (CLCluster)clusterByInternalNode.get(node);
        if (cluster == null) {
            ClusteringGraph.Node parent = clusteringGraph.getParent(node);
            // Only a top-level internal node creates a cluster, adds its node to this graph and is
            // recorded as that cluster's root entry.
            if (parent == null) {
                cluster = new CLCluster(model, false);
                addNodeData(cluster);
                clusterByInternalNode.put(node, cluster);
                rootByCluster.put(cluster, node);
            } else {
                cluster = findCluster(parent, clusteringGraph, model, clusterByInternalNode, rootByCluster);
                clusterByInternalNode.put(node, cluster);
            }
        }
        return cluster;
    }

    private NodeData getNodeData(CLCluster cluster) {
        return (NodeData)nodeDataByCluster.get(cluster);
    }

    /**
     * The argument must be a NodeData of this graph; any other object makes the cast throw
     * ClassCastException.
     */
    CLCluster getCluster(Object obj) {
        NodeData nodeData = (NodeData)obj;
        return nodeData.cluster;
    }

    /**
     * Prepends a NodeData with empty link lists for the cluster and registers it in
     * nodeDataByCluster; findCluster calls it once for each new cluster.
     */
    private void addNodeData(CLCluster cluster) {
        NodeData nodeData = new NodeData();
        nodeData.nextNode = firstNode;
        nodeData.cluster = cluster;
        nodeData.firstFromLink = null;
        nodeData.firstToLink = null;
        nodeData.fromLinkCount = 0;
        nodeData.toLinkCount = 0;
        firstNode = nodeData;
        nodeCount++;
        nodeDataByCluster.put(cluster, nodeData);
    }

    /**
     * Threads the new link into three lists at once (the global list, the origin's outgoing list
     * and the destination's incoming list) and bumps the three matching counts. Same-node pairs
     * and repeated ordered pairs are ignored, so A→B is stored once while B→A is still added as
     * its own link.
     */
    private void addLink(NodeData fromData, NodeData toData) {
        if (fromData == toData) {
            return;
        }
        if (linkExists(fromData, toData)) {
            return;
        }
        LinkData linkData = new LinkData();
        linkData.nextLink = firstLink;
        linkData.from = fromData;
        linkData.to = toData;
        linkData.nextFromLink = fromData.firstFromLink;
        linkData.nextToLink = toData.firstToLink;
        linkData.direction = 0;
        fromData.firstFromLink = linkData;
        fromData.fromLinkCount++;
        toData.firstToLink = linkData;
        toData.toLinkCount++;
        firstLink = linkData;
        linkCount++;
    }

    /**
     * Scans whichever list is shorter: if the origin has 2 outgoing links and the destination 5
     * incoming, only the origin's 2 are checked; on a tie the destination's incoming list is
     * scanned.
     */
    private boolean linkExists(NodeData fromData, NodeData toData) {
        boolean flag = false;
        if (getLinksFromCount(fromData) < getLinksToCount(toData)) {
            Enumeration enumeration = getLinksFrom(fromData);
            while (enumeration.hasMoreElements()) {
                Object link = enumeration.nextElement();
                Object to = getTo(link);
                if (to == toData) {
                    flag = true;
                    break;
                }
            }
        } else {
            Enumeration enumeration = getLinksTo(toData);
            while (enumeration.hasMoreElements()) {
                Object link = enumeration.nextElement();
                Object from = getFrom(link);
                if (from == fromData) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Each call returns a new cursor starting at the current head; calling nextElement after the
     * end throws NullPointerException because next is null, and the same holds for the other
     * enumerations below.
     */
    public Enumeration getNodes() {
        return new Enumeration() {

            NodeData next = firstNode;

            public boolean hasMoreElements() {
                return next != null;
            }

            public Object nextElement() {
                NodeData nodeData = next;
                next = next.nextNode;
                return nodeData;
            }
        };
    }

    public int getNodesCount() {
        return nodeCount;
    }

    public Enumeration getLinks() {
        return new Enumeration() {

            LinkData next = firstLink;

            public boolean hasMoreElements() {
                return next != null;
            }

            public Object nextElement() {
                LinkData linkData = next;
                next = next.nextLink;
                return linkData;
            }
        };
    }

    public int getLinksCount() {
        return linkCount;
    }

    /**
     * Follows the nextFromLink chain, which holds only links whose origin is this node.
     */
    public Enumeration getLinksFrom(Object node) {
        final NodeData nodeData = (NodeData)node;
        return new Enumeration() {

            LinkData next = nodeData.firstFromLink;

            public boolean hasMoreElements() {
                return next != null;
            }

            public Object nextElement() {
                LinkData linkData = next;
                next = next.nextFromLink;
                return linkData;
            }
        };
    }

    public int getLinksFromCount(Object obj) {
        NodeData nodeData = (NodeData)obj;
        return nodeData.fromLinkCount;
    }

    /**
     * Follows the nextToLink chain, which holds only links whose destination is this node.
     */
    public Enumeration getLinksTo(Object node) {
        final NodeData nodeData = (NodeData)node;
        return new Enumeration() {

            LinkData next = nodeData.firstToLink;

            public boolean hasMoreElements() {
                return next != null;
            }

            public Object nextElement() {
                LinkData linkData = next;
                next = next.nextToLink;
                return linkData;
            }
        };
    }

    public int getLinksToCount(Object obj) {
        NodeData nodeData = (NodeData)obj;
        return nodeData.toLinkCount;
    }

    /**
     * Returns the origin NodeData, not a source-model element.
     */
    public Object getFrom(Object obj) {
        LinkData linkData = (LinkData)obj;
        return linkData.from;
    }

    public Object getTo(Object obj) {
        LinkData linkData = (LinkData)obj;
        return linkData.to;
    }

    public boolean isNode(Object obj) {
        return obj instanceof NodeData;
    }

    public boolean isLink(Object obj) {
        return obj instanceof LinkData;
    }

    /**
     * The graph is flat: it has no subgraphs and no inter-graph links.
     */
    public boolean isInterGraphLink(Object obj) {
        return false;
    }

    public boolean isSubgraph(Object obj) {
        return false;
    }

    /**
     * Treats x and y as the top-left corner and re-centers the cluster; the last argument is
     * ignored. A cluster of 100 by 60 moved to (10, 20) gets center (60, 50).
     */
    public void moveNode(Object obj, float x, float y, boolean flag) {
        NodeData nodeData = (NodeData)obj;
        CLCluster cluster = nodeData.cluster;
        Rectangle2D.Float bounds = cluster.getBounds();
        cluster.setCenter(x + 0.5F * bounds.width, y + 0.5F * bounds.height);
    }

    /**
     * Any object that is not a NodeData is treated as a LinkData; for a link the box spans the two
     * cluster centers, so centers (0, 0) and (30, -10) give the box at (0, -10) sized 30 by 10.
     */
    public IlvRect boundingBox(Object obj) {
        if (obj instanceof NodeData) {
            NodeData nodeData = (NodeData)obj;
            return nodeData.cluster.getBounds();
        }
        LinkData linkData = (LinkData)obj;
        CLCluster fromCluster = linkData.from.cluster;
        CLCluster toCluster = linkData.to.cluster;
        float minX = Math.min(fromCluster.getCenterX(), toCluster.getCenterX());
        float maxX = Math.max(fromCluster.getCenterX(), toCluster.getCenterX());
        float minY = Math.min(fromCluster.getCenterY(), toCluster.getCenterY());
        float maxY = Math.max(fromCluster.getCenterY(), toCluster.getCenterY());
        return new IlvRect(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Every link is a straight segment between cluster centers, so it always has two points.
     */
    public int getLinkPointsCount(Object obj) {
        return 2;
    }

    public IlvPoint[] getLinkPoints(Object obj) {
        LinkData linkData = (LinkData)obj;
        CLCluster fromCluster = linkData.from.cluster;
        CLCluster toCluster = linkData.to.cluster;
        IlvPoint points[] = new IlvPoint[2];
        points[0] = new IlvPoint(fromCluster.getCenterX(), fromCluster.getCenterY());
        points[1] = new IlvPoint(toCluster.getCenterX(), toCluster.getCenterY());
        return points;
    }

    /**
     * Does nothing: link shapes are derived from cluster centers, so a reshape request changes
     * nothing.
     */
    public void reshapeLink(Object obj, IlvPoint fromPoint, IlvPoint points[], int i, int j, IlvPoint toPoint, boolean flag) throws IlvInappropriateLinkException {
    }

    /**
     * The layout's computed roots and tree links must come from a run on this graph, because each
     * link is cast to LinkData.
     */
    void initFromTreeLayout(IlvTreeLayout layout) {
        roots = new ArrayList();
        Enumeration enumeration = layout.getCalcRoots();
        do {
            if (!enumeration.hasMoreElements()) {
                break;
            }
            Object root = enumeration.nextElement();
            roots.add(root);
        } while (true);
        // Forward tree links get direction 1, and markLinksBetween is told false on the origin
        // side and true on the destination side.
        enumeration = layout.getCalcForwardTreeLinks();
        do {
            if (!enumeration.hasMoreElements()) {
                break;
            }
            Object link = enumeration.nextElement();
            LinkData linkData = (LinkData)link;
            linkData.direction = 1;
            CLCluster fromCluster = linkData.from.cluster;
            CLCluster toCluster = linkData.to.cluster;
            fromCluster.markLinksBetween(toCluster, false);
            toCluster.markLinksBetween(fromCluster, true);
        } while (true);
        // Backward tree links get direction 2, with the marking flags swapped relative to forward
        // links.
        enumeration = layout.getCalcBackwardTreeLinks();
        do {
            if (!enumeration.hasMoreElements()) {
                break;
            }
            Object link = enumeration.nextElement();
            LinkData linkData = (LinkData)link;
            linkData.direction = 2;
            CLCluster fromCluster = linkData.from.cluster;
            CLCluster toCluster = linkData.to.cluster;
            fromCluster.markLinksBetween(toCluster, true);
            toCluster.markLinksBetween(fromCluster, false);
        } while (true);
    }

    public IlvGraphModel getParentModel() {
        return null;
    }

    /**
     * Returns an empty graph, since buildFrom returns at once on null arguments.
     */
    protected IlvGraphModel createGraphModel(Object obj) {
        return new CLGraphOfClusters(null, null);
    }

    public Enumeration getSubgraphs() {
        Vector vector = new Vector();
        return vector.elements();
    }

    public int getSubgraphsCount() {
        return 0;
    }

    public Enumeration getInterGraphLinks() {
        Vector vector = new Vector();
        return vector.elements();
    }

    public int getInterGraphLinksCount() {
        return 0;
    }

    /**
     * One cluster-level link threaded through the global list, its origin's outgoing list and its
     * destination's incoming list.
     */
    private static final class LinkData {
        LinkData nextLink;
        LinkData nextFromLink;
        LinkData nextToLink;
        NodeData from;
        NodeData to;
        // 0: no tree link, 1: forward tree link, 2: backward tree link
        int direction;
    }

    /**
     * One cluster-level node: its cluster, its place in the global list and the heads and lengths
     * of its outgoing and incoming link lists.
     */
    private static final class NodeData {
        CLCluster cluster;
        NodeData nextNode;
        LinkData firstFromLink;
        LinkData firstToLink;
        int fromLinkCount;
        int toLinkCount;
    }

}
