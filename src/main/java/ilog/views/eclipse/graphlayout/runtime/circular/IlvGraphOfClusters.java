/*
 * Holds clusters as nodes and cluster connexions as links, with an id-keyed lookup for clusters
 * and a root cluster. createClusterLinks reads the layout's graph model and adds connexions
 * through the layout where a node sits in several clusters or a link joins nodes that share no
 * cluster. splitIntoComponents then walks connexions breadth first from each unarranged cluster.
 * It copies clusters and connexions into one new graph per connected component, root's component
 * first, and wires each copy to its contact nodes. computeBoundingBox must run before translate,
 * which shifts every cluster so the box's top-left corner lands on a given point.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Intermediate structure to manage a graph containing clusters and cluster connexions
 */
final class IlvGraphOfClusters extends IlvAbstractGraph {

    /**
     * Created on the first addNode; until then getCluster returns null.
     */
    private IlvGrapherClusterCollection clusterCollection;

    //
    // Arrangement attributes
    //
    private IlvRect boundingBox;
    private IlvGrapherCluster root;

    /**
     * Scratch list for one node's cluster ids in createClusterLinks, cleared for each node so ids
     * from a previous node never carry over.
     */
    private ArrayList clusterIdBuffer;

    final void setRoot(IlvGrapherCluster c) {
        if (c == null) {
            throw new IllegalArgumentException("root must not be null");
        }

        this.root = c;
    }

    final IlvGrapherCluster getRoot() {
        return root;
    }


    /**
     * add a grapher cluster as a node of this graph
     */
    public final void addNode(IlvGrapherCluster cluster) {
        cluster.clearLinks();
        super.addNode(cluster);

        if (clusterCollection == null) {
            clusterCollection = new IlvGrapherClusterCollection();
        }
        // Registering under the cluster id is what lets getCluster resolve ids later.
        clusterCollection.add(cluster.getId(), cluster);
    }

    /**
     * Add a connexion to this graph
     */
    public final void addLink(IlvClustersConnexion link) {
        super.addLink(link);
    }

    /**
     * Returns the IlvGrapherCluster corresponding to the specified
     * identifier. If none is found, returns null.
     */
    public final IlvGrapherCluster getCluster(IlvClusterId id) {
        if (clusterCollection == null) {
            return null;
        }
        return clusterCollection.getCluster(id);
    }

    /**
     * Split an IlvGraphOfClusters into a vector of connected subgraph
     * Return an array of split graph of cluster
     */
    final ArrayList splitIntoComponents() {
        ArrayList result = new ArrayList(25);

        ArrayList nodes = getNodeList();

//
// start with the root cluster, so that its component comes first
//
        int rootIndex = -1;
        // rootIndex stays -1 when no root is set or the root is not a node of this graph.
        for (int i = 0; i < nodes.size(); i++) {
            IlvGrapherCluster cluster = (IlvGrapherCluster) nodes.get(i);
            if (cluster == this.root) {
                rootIndex = i;
                break;
            }
        }

        // Visits every node once, starting at the root and wrapping around; Math.max turns a
        // missing root into index 0. Example: with 5 nodes and the root at index 3, the order is
        // 3, 4, 0, 1, 2.
        for (int i = 0, index = Math.max(rootIndex, 0);
             i < nodes.size();
             i++, index++) {
            if (index >= nodes.size()) {
                index = 0;
            }

            IlvGrapherCluster cluster = (IlvGrapherCluster) nodes.get(index);
            // A cluster already reached from an earlier seed belongs to that component and must
            // not start a new one.
            if (cluster.isArranged()) {
                continue;
            }

            IlvGraphOfClusters subgraph = new IlvGraphOfClusters();

            // Components are built from copies; the originals stay in this graph and are only
            // marked arranged.
            IlvGrapherCluster rootCopy = cluster.copy();
            subgraph.addNode(rootCopy);
            // Marked before expanding so the walk cannot come back to the seed through its own
            // connexions.
            cluster.markArranged();

            ArrayList orig = new ArrayList(1);
            ArrayList copy = new ArrayList(1);
            orig.add(cluster);
            copy.add(rootCopy);

            // The two lists are index-aligned: entry i of orig is an original cluster and entry i
            // of copy is its copy, which tells expandConnexions where each new copy attaches.
            expandConnexions(orig, copy, subgraph);

            // When the root was not yet arranged, the first subgraph returned is rooted at a copy
            // of this graph's root.
            subgraph.setRoot(rootCopy);

            result.add(subgraph);
        }

        return result;
    }

    //
    // Recursively (breadth first) expands the connexions of an
    // IlvGrapherCluster
    //
    // For all clusters in origList, copy it in destList, and expand its
    // connexions
    //
    private final void expandConnexions(ArrayList origList,
                                        ArrayList destList,
                                        IlvGraphOfClusters dest) {
        // An empty frontier ends the recursion; each level recurses once with the clusters it
        // discovered.
        if (origList.size() < 1) {
            return;
        }

        ArrayList newOrigList = new ArrayList(15);
        ArrayList newDestList = new ArrayList(15);

        for (int i = 0; i < origList.size(); i++) {
            IlvGrapherCluster c      = (IlvGrapherCluster) origList.get(i);
            IlvGrapherCluster cCopy  = (IlvGrapherCluster) destList.get(i);

            // Connexions are read from this graph, the original, not from dest.
            Enumeration connexions = getLinks(c);

            while (connexions.hasMoreElements()) {
                IlvClustersConnexion connexion =
                    (IlvClustersConnexion) connexions.nextElement();

                IlvGrapherCluster attachedCluster =
                    (IlvGrapherCluster) getOpposite(connexion, c);

                // Skipping arranged clusters stops cycles and keeps a cluster from being copied
                // twice when two frontier clusters reach it.
                if (attachedCluster.isArranged()) {
                    continue;
                }

                IlvGrapherCluster attachedClusterCopy = attachedCluster.copy();
                IlvClustersConnexion connCopy = new IlvClustersConnexion(
                    cCopy, attachedClusterCopy);
                // copyFrom orients the contact nodes from c's side, swapping them when c is the
                // connexion's to end, so the copy always runs from cCopy to the new copy.
                connCopy.copyFrom(connexion, c, this);

                dest.addNode(attachedClusterCopy);
                dest.addLink(connCopy);

                newOrigList.add(attachedCluster);
                newDestList.add(attachedClusterCopy);

//
// attach the copied cluster to the contact nodes of the connexion
//
                IlvAbstractGraphicNode contactNode = connCopy.getContactNode(cCopy);
                IlvAbstractGraphicNode farContactNode = connCopy.getContactNode(attachedClusterCopy);

                // The near contact node gains the new cluster as a child, and the far contact node
                // records cCopy, the near node and the connexion as its parent, so each copy hangs
                // off exactly one parent connexion.
                contactNode.addCluster(attachedClusterCopy);
                farContactNode.setParentNode(cCopy, contactNode, connCopy);

//
// set the contact nodes and the connexion of the copied cluster
//
                attachedClusterCopy.setFirstContactNode(farContactNode);
                // The first contact node is the far one on the new cluster's side; the last is the
                // near one on the parent's side.
                attachedClusterCopy.setLastContactNode(contactNode);
                attachedClusterCopy.setConnexion(connCopy);

                // Marking inside the same level means a later frontier cluster of that level sees
                // this cluster as taken.
                attachedCluster.markArranged();
            }
        }

        expandConnexions(newOrigList, newDestList, dest);
    }

    //
    // Add all the necessary cluster connexions to make the given graph of clusters connected
    //
    final void createClusterLinks(IlvCircularLayout renderer) {
        IlvGraphModel model = renderer.getGraphModel();

        if (clusterIdBuffer == null) {
            clusterIdBuffer = new ArrayList(6);
        }

        Enumeration i = model.getNodesAndLinks();
        while (i.hasMoreElements()) {
            Object nodeOrLink = i.nextElement();
            int cnt;

            // cnt is assigned only for nodes, since the && stops the count call for links. A node
            // in several clusters ties them together: each pair of its clusters gets a connexion
            // through that node unless the cluster graph already links them. Example: a node in A,
            // B and C yields A-B, A-C and B-C.
            if (model.isNode(nodeOrLink) &&
                (cnt = renderer.getClusterIdsCount(nodeOrLink)) > 1) {

                Object node = nodeOrLink;

                Enumeration clusterIdsEnum = renderer.getClusterIds(node);

                if (clusterIdsEnum != null &&
                    clusterIdsEnum.hasMoreElements()) {

                    clusterIdBuffer.clear();
                    clusterIdBuffer.ensureCapacity(cnt);

                    while (clusterIdsEnum.hasMoreElements()) {
                        IlvClusterId clId =
                            (IlvClusterId) clusterIdsEnum.nextElement();
                        clusterIdBuffer.add(clId);
                    }

                    for (int j = 0; j < clusterIdBuffer.size(); j++) {

                        IlvClusterId clId1 =
                            (IlvClusterId) clusterIdBuffer.get(j);

                        // k starts at j + 1 so each unordered pair is checked once and no cluster
                        // is paired with itself.
                        for (int k = j + 1; k < clusterIdBuffer.size(); k++) {
                            IlvClusterId clId2 =
                                (IlvClusterId) clusterIdBuffer.get(k);

                            if (!renderer.getClusterGraph().isLinkBetween(
                                renderer.getCluster(clId1),
                                renderer.getCluster(clId2)) ) {
                                // Both contact nodes are the shared node as found in each cluster,
                                // and no model link is passed, so the connexion gets TYPE_NONE.
                                IlvClustersConnexion clLink =
                                    new IlvClustersConnexion(
                                        renderer.getCluster(clId1),
                                        renderer.getCluster(clId2),
                                        renderer.getCluster(clId1).findNode(
                                            node),
                                        renderer.getCluster(clId2).findNode(
                                            node));

                                renderer.addClusterLink(clLink);
                            }
                        }
                    }
                }

            } else if (model.isLink(nodeOrLink)) {
                Object link = nodeOrLink;

                Object from     = model.getFrom(link);
                Object to       = model.getTo(link);

                Enumeration enum1 = renderer.getClusterIds(from);
                boolean mustBreak = true;

                while (enum1.hasMoreElements() && mustBreak) {
                    IlvClusterId clId1 = (IlvClusterId) enum1.nextElement();

                    Enumeration enum2 = renderer.getClusterIds(to);
                    while (enum2.hasMoreElements() && mustBreak) {
                        IlvClusterId clId2 = (IlvClusterId) enum2.nextElement();
                        if (canConnect(renderer.getCluster(clId1),
                                       renderer.getCluster(clId2),
                                       from,
                                       to,
                                       renderer)) {
                            IlvClustersConnexion clLink =
                                new IlvClustersConnexion(
                                    renderer.getCluster(clId1),
                                    renderer.getCluster(clId2),
                                    renderer.getCluster(clId1).findNode(
                                        from),
                                    renderer.getCluster(clId2).findNode(to),
                                    link);
                            renderer.addClusterLink(clLink);
                            // Clearing mustBreak ends both loops, so one model link yields at most
                            // one connexion.
                            mustBreak = false;
                        }
                    }
                }
            }
        }
    }

    //
    // Return true if (a) the 2 nodes share no cluster, (b) the 2 clusters
    // are not already connected with a cluster connection
    //
    private final boolean canConnect(IlvGrapherCluster cluster1,
                                     IlvGrapherCluster cluster2,
                                     Object node1,
                                     Object node2,
                                     IlvCircularLayout renderer) {
        // Clusters already linked in the layout's cluster graph are refused, so no second
        // connexion joins the pair.
        if (renderer.getClusterGraph().isLinkBetween(cluster1, cluster2)) {
            return false;
        }

        // If the two nodes share any cluster id the link lies inside a cluster and needs no
        // connexion; ids compare with equals, so two IlvClusterName ids with equal strings count
        // as the same.
        for (Enumeration clien = renderer.getClusterIds(node1); clien.hasMoreElements();) {
            IlvClusterId c1 = (IlvClusterId) clien.nextElement();
            for (Enumeration clien2 = renderer.getClusterIds(node2); clien2.hasMoreElements();) {
                IlvClusterId c2 = (IlvClusterId) clien2.nextElement();
                if (c2.equals(c1)) {
                    return false;
                }
            }

        }

        return true;
    }

    //
    // Returns the current bounding box of this graph of cluster
    //
    final IlvRect getBoundingBox() {
        return boundingBox;
    }

    //
    // Computes the bounding box of all the clusters of this graph
    //
    final void computeBoundingBox() {
        // The box is reused across calls and reset to zero size.
        if (boundingBox == null) {
            boundingBox = new IlvRect();
        } else {
            boundingBox.reshape(0, 0, 0, 0);
        }

        for (Iterator i = getNodes(); i.hasNext();) {
            IlvGrapherCluster c = (IlvGrapherCluster) i.next();

            // Each cluster's bounds are recomputed first so the box reflects current positions.
            c.computeBounds();
            IlvRect clusterBB = c.getBounds();

            // An empty box is replaced rather than unioned, so the reset box's origin at (0, 0) is
            // not pulled into the result.
            if (boundingBox.isEmpty()) {
                boundingBox.reshape(clusterBB.x,
                                    clusterBB.y,
                                    clusterBB.width,
                                    clusterBB.height);

            } else {
                boundingBox.add(clusterBB);
            }
        }
    }

    /**
     * Translates all the clusters so that the top-left corner of the
     * bounding box moves to the given location.
     */
    final void translate(float locX, float locY,
                         IlvCircularLayout layouter, boolean excludeGlyphSize)
        throws IlvGraphLayoutException {
        // check bbox is correct
        if (boundingBox == null) {
            // computeBoundingBox must have run, since the shift is measured from the box's corner.
            throw new RuntimeException(
                "a subtree should not be moved before computing its bbox");
        }

        // Example: a box at (10, 20) and a target of (0, 0) give a shift of (-10, -20), applied to
        // every cluster.
        float translationX = locX - boundingBox.x;
        float translationY = locY - boundingBox.y;

        for (Iterator it = getNodes(); it.hasNext();) {
            IlvGrapherCluster nextCluster = (IlvGrapherCluster) it.next();
            nextCluster.translate(translationX, translationY, layouter,
                                  excludeGlyphSize);
        }
    }
}
