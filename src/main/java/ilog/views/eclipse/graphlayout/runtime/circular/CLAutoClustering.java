/*
 * Turns the nodes and links of a graph model into a ClusteringGraph, then applies the clustering
 * steps chosen in an IlvCircularLayout. Overridable hooks give a node a predefined cluster id, a
 * star-center preference and an index within its cluster. With the defaults here, no node has a
 * cluster id, so nothing is collapsed in advance. createConnexions maps the finished clustering
 * onto the IlvGraphOfClusters: it makes one numbered IlvGrapherCluster per top-level clustering
 * node and one IlvClustersConnexion per clustering link.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.galg.ClusteringGraph;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class CLAutoClustering {
  static final int NO_STAR_CENTER = 0;
  static final int STAR_CENTER = 1;
  static final int NO_INDEX = -1;

  IlvGraphModel graphModel;
  IlvGraphOfClusters clusters;
  int clusterCounter;

  CLAutoClustering(IlvGraphOfClusters clusters, IlvGraphModel graphModel) {
    this.clusters = clusters;
    this.graphModel = graphModel;
  }

  // Builds the clustering graph of the graph model and applies the
  // clustering steps configured in the layout.
  public ClusteringGraph run(IlvCircularLayout circularLayout) {
    // The steps run in a fixed order: optional biconnected clustering, splitting of large
    // clusters, high-degree star clusters, then merging of small clusters, each with limits read
    // from the layout.
    ClusteringGraph graph = buildClusteringGraph();

    if (circularLayout.isClusterByBiconnectivity())
      graph.clusterBiconnectedComponents();

    graph.splitLargeClusters(circularLayout.getMaximumClusterSize(),
                             circularLayout.
                             getMaximumNumberOfIterationsToReachMaxClusterSize());
    graph.clusterHighDegreeNodes(circularLayout.getHighDegreeStarClusterSize());
    graph.combineSmallClusters(circularLayout.getMinimumClusterSize());

    return graph;
  }

  // Returns the cluster id of the specified original node, or null if none
  protected IlvClusterId getClusterId(Object originalNode) {
    return null;
  }

  // Returns an indication whether an original node shall be favorized as a
  // star center of its cluster
  protected int getStarCenter(Object originalNode) {
    return NO_STAR_CENTER;
  }

  // Returns an indication of the relative position of a node within its cluster
  protected int getIndex(Object originalNode) {
    return NO_INDEX;
  }

  /**
   * Nodes are added before links so that the endpoints of each link already exist in the graph.
   */
  private ClusteringGraph buildClusteringGraph() {
    ClusteringGraph graph = new ClusteringGraph();
    HashMap clusteredNodes = new HashMap();

    for (Enumeration e = graphModel.getNodes(); e.hasMoreElements(); ) {
      Object origNode = e.nextElement();
      graph.addNode(origNode);
      IlvClusterId clusterId = getClusterId(origNode);
      // Nodes are grouped by cluster id in a HashMap, so ids that are equal by equals and hashCode
      // share one group.
      if (clusterId != null) {
        ArrayList nodes = (ArrayList)clusteredNodes.get(clusterId);
        if (nodes == null) {
          nodes = new ArrayList();
          clusteredNodes.put(clusterId, nodes);
        }
        nodes.add(origNode);
      }
    }

    for (Enumeration e = graphModel.getLinks(); e.hasMoreElements(); ) {
      Object origLink = e.nextElement();
      graph.addLink(origLink,
                    graphModel.getFrom(origLink),
                    graphModel.getTo(origLink));
    }

    // HashMap iteration order is unspecified, so the groups are collapsed in no particular order.
    for (Iterator iter = clusteredNodes.entrySet().iterator();
         iter.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iter.next();
      ArrayList cluster = (ArrayList)entry.getValue();
      int clusterSize = cluster.size();
      // A group with a single node is not collapsed and stays an ordinary node.
      if (clusterSize > 1) {
        ClusteringGraph.Node internalClusterNode =
          graph.collapse(
            new InternalNodeIterator(graph, cluster.iterator()),
            false);

        for (int i = 0; i < clusterSize; i++) {
          Object origNode = cluster.get(i);
          // Every node of the group that asks to be a star center is passed to setStarCenter for
          // the collapsed node.
          if (getStarCenter(origNode) == STAR_CENTER)
            graph.setStarCenter(internalClusterNode,
                                graph.getInternalNode(origNode));
        }
      }
    }

    // refresh is called only after all nodes, links and collapses are in place.
    graph.refresh();
    return graph;
  }

  /**
   * Adapts an iterator of original nodes into their internal ClusteringGraph counterparts for
   * collapse.
   */
  static class InternalNodeIterator
    implements Iterator
  {

    ClusteringGraph graph;
    Iterator nodes;

    InternalNodeIterator(ClusteringGraph graph,
                         Iterator nodes)
    {
      this.graph = graph;
      this.nodes = nodes;
    }

    public boolean hasNext() {
      return nodes.hasNext();
    }

    public Object next() {
      Object nxt = nodes.next();
      return graph.getInternal(nxt);
    }

    public void remove() {
    }
  }

  private void createConnexions(ClusteringGraph graph) {
    // The counter restarts at 0, so the cluster numbers of each call start at 0.
    clusterCounter = 0;
    HashMap subClusterToCluster = new HashMap();
    HashMap clusterToStarCenter = new HashMap();

    for (Enumeration e = graphModel.getNodes(); e.hasMoreElements(); ) {
      Object node = e.nextElement();
      ClusteringGraph.Node internalNode = graph.getInternalNode(node);
      IlvGrapherCluster cluster =
        getOrCreateCluster(internalNode,
                           graph,
                           subClusterToCluster,
                           clusterToStarCenter);
      // clusterToStarCenter maps a cluster to its top-level clustering node, so a node is flagged
      // as star center only when it is the internal node that the graph reports as star center of
      // that top node.
      addNodeToCluster(node,
                       cluster,
                       graph.getStarCenter((ClusteringGraph.Node)
                                           clusterToStarCenter.get(cluster))
                       == internalNode);
    }

    for (Iterator i = graph.getLinks(); i.hasNext(); ) {
      ClusteringGraph.Link link = (ClusteringGraph.Link)i.next();
      IlvGrapherCluster source =
        getOrCreateCluster((ClusteringGraph.Node)graph.getSource(link),
                           graph,
                           subClusterToCluster,
                           clusterToStarCenter);
      IlvGrapherCluster target =
        getOrCreateCluster((ClusteringGraph.Node)graph.getTarget(link),
                           graph,
                           subClusterToCluster,
                           clusterToStarCenter);
      // A clustering link may stand for several model links; one sample supplies the endpoints
      // used to find the sub-nodes inside the source and target clusters.
      Object origLink = graph.getOriginal(graph.getSampleLink(link));
      IlvAbstractGraphicNode sourceSubNode =
        source.findNode(graphModel.getFrom(origLink));
      IlvAbstractGraphicNode targetSubNode =
        target.findNode(graphModel.getTo(origLink));
      IlvClustersConnexion conn =
        new IlvClustersConnexion(source,
                                 target,
                                 sourceSubNode,
                                 targetSubNode,
                                 origLink);
      clusters.addLink(conn);
    }
  }

  /**
   * Resolves a clustering node to the cluster of its top-level ancestor by recursion, caching each
   * node it passes. For example, if n has parent p and p has no parent, the first call for n
   * creates cluster 0 for p and maps both p and n to it; a later call for n's sibling m then
   * reuses cluster 0.
   */
  private IlvGrapherCluster getOrCreateCluster(ClusteringGraph.Node lowNode,
                                               ClusteringGraph graph,
                                               HashMap subClusterToCluster,
                                               HashMap clusterToStarCenter)
  {
    IlvGrapherCluster c = (IlvGrapherCluster)subClusterToCluster.get(lowNode);
    if (c == null) {
      ClusteringGraph.Node highCluster = graph.getParent(lowNode);
      // Only a node without a parent creates a cluster; it is attached to the model, added to the
      // clusters, and recorded as the top node of that cluster.
      if (highCluster == null) {
        IlvClusterNumber id = new IlvClusterNumber(clusterCounter++);
        c = new IlvGrapherCluster(id);
        c.attach(graphModel);
        clusters.addNode(c);
        subClusterToCluster.put(lowNode, c);
        clusterToStarCenter.put(c, lowNode);
      } else {
        IlvGrapherCluster highClusterCorrespondingCluster =
          getOrCreateCluster(highCluster, graph, subClusterToCluster,
                             clusterToStarCenter);
        c = highClusterCorrespondingCluster;
        subClusterToCluster.put(lowNode, highClusterCorrespondingCluster);
      }
    }
    return c;
  }

  private void addNodeToCluster(Object node,
                                IlvGrapherCluster cluster,
                                boolean starCenter)
  {
    // A negative index from getIndex means none was given, so the node takes the next 1-based
    // position: 1 in an empty cluster, or 3 when the cluster already holds two nodes.
    int idx = getIndex(node);
    if (idx < 0) {
      ArrayList aggregates = cluster.getNodeList();
      if (aggregates == null) {
        idx = 1;
      } else {
        idx = aggregates.size() + 1;
      }
    }
    cluster.addNode(new IlvAbstractGraphicNode(node, idx), starCenter);
  }
}
