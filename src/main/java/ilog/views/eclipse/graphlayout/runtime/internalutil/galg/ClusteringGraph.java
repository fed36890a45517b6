/*
 * Groups the nodes of a graph into weighted cluster nodes and keeps the node and link lists
 * matched to the current outermost clusters. The clustering passes call collapse and expand. Those
 * two calls only set parent pointers and queue nodes, and refresh then rebuilds the lists: it
 * lifts links that cross cluster borders and restores the child links of expanded clusters. A
 * cluster node keeps its member list as its original, and a lifted or merged link keeps the links
 * it stands for, so nesting can be undone. Weights count the original nodes or links inside an
 * element.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

public class ClusteringGraph extends DefaultSimpleTraversableGraphModel {
   /**
    * The weight counts the links this link stands for: 1 for a link created by createLink, and the
    * sum of the merged links after mergeLinks.
    */
   public static class Link extends DefaultSimpleGraphModel.Link {
      int weight;

      public Link() {
      }
   }

   public static class Node extends DefaultSimpleTraversableGraphModel.Node {
      /**
       * Null for a top-level node, the enclosing cluster once the node is collapsed, and the node
       * itself once it is expanded; getTop and refresh rely on these three cases.
       */
      ClusteringGraph.Node parent;
      int weight;
      /**
       * Sum of the members' own collapsedLinkWeight plus the weight of links among the members,
       * computed in collapse.
       */
      int collapsedLinkWeight;
      /**
       * Set only on clusters built by collapseStar; a non-null value keeps the cluster out of
       * combineSmallClusters and splitLargeClusters.
       */
      ClusteringGraph.Node starCenter;
      /**
       * Only expandable clusters are opened by splitLargeClusters and flatten.
       */
      boolean expandable;
      /**
       * Leaf-neighbor count used only to order star candidates in clusterHighDegreeNodes.
       */
      int sortKey;
      int scratchInt1;
      int scratchInt2;

      public Node() {
      }
   }

   /**
    * Marker type for member and child lists, so getChildren can tell them apart from any other
    * original object.
    */
   public class CArrayList extends ArrayList {
      public CArrayList() {
         super();
      }
   }

   /**
    * Nodes collapsed or expanded since the last refresh; refresh processes both lists and then
    * clears them.
    */
   private ArrayList collapsedNodes = new ArrayList();
   private ArrayList expandedNodes = new ArrayList();
   /**
    * Orders links for combineSmallClusters. Lower lighter-endpoint weight comes first, then a
    * smaller endpoint sum, then the heavier link, then more leaf endpoints. Example: endpoint
    * weights (1,3) sort before (2,2) because 1 < 2, although both sums are 4.
    */
   final Comparator linkComparator = new Comparator() {
      public int compare(Object o1, Object o2) {
         ClusteringGraph.Link link1 = (ClusteringGraph.Link)o1;
         ClusteringGraph.Link link2 = (ClusteringGraph.Link)o2;
         ClusteringGraph.Node from1 = (ClusteringGraph.Node)ClusteringGraph.this.getSource(link1);
         ClusteringGraph.Node to1 = (ClusteringGraph.Node)ClusteringGraph.this.getTarget(link1);
         ClusteringGraph.Node from2 = (ClusteringGraph.Node)ClusteringGraph.this.getSource(link2);
         ClusteringGraph.Node to2 = (ClusteringGraph.Node)ClusteringGraph.this.getTarget(link2);
         int weight1 = Math.min(ClusteringGraph.this.getWeight(from1), ClusteringGraph.this.getWeight(to1));
         int weight2 = Math.min(ClusteringGraph.this.getWeight(from2), ClusteringGraph.this.getWeight(to2));
         if (weight1 < weight2) {
            return -1;
         } else if (weight1 > weight2) {
            return 1;
         }

         weight1 = ClusteringGraph.this.getWeight(from1) + ClusteringGraph.this.getWeight(to1);
         weight2 = ClusteringGraph.this.getWeight(from2) + ClusteringGraph.this.getWeight(to2);
         if (weight1 < weight2) {
            return -1;
         } else if (weight1 > weight2) {
            return 1;
         }

         weight1 = ClusteringGraph.this.getWeight(link1);
         weight2 = ClusteringGraph.this.getWeight(link2);
         if (weight1 > weight2) {
            return -1;
         } else if (weight1 < weight2) {
            return 1;
         }

         // Among links that tie on every weight, links with more undirected-leaf endpoints sort
         // first.
         int leaf1 = 0;
         if (SimpleGraphUtil.isUndirectedLeaf(ClusteringGraph.this, from1)) {
            leaf1++;
         }
         if (SimpleGraphUtil.isUndirectedLeaf(ClusteringGraph.this, to1)) {
            leaf1++;
         }
         int leaf2 = 0;
         if (SimpleGraphUtil.isUndirectedLeaf(ClusteringGraph.this, from2)) {
            leaf2++;
         }
         if (SimpleGraphUtil.isUndirectedLeaf(ClusteringGraph.this, to2)) {
            leaf2++;
         }
         if (leaf1 > leaf2) {
            return -1;
         } else if (leaf1 < leaf2) {
            return 1;
         }
         return 0;
      }
   };

   /**
    * With multi-link merging on, parallel links between the same pair of nodes combine through
    * mergeLinks, which sums their weights. Self-loops are ignored, and addLiftedLink checks the
    * same flag.
    */
   public ClusteringGraph() {
      this.setMergeMultiLinks(true);
      this.setIgnoreSelfLoops(true);
   }

   /**
    * Copies the current nodes and links into a DefaultBiconnModel and runs BiconnAlgorithm on it.
    * Each block with more than one node is mapped back through getOriginal and collapsed into an
    * expandable cluster.
    */
   public void clusterBiconnectedComponents() {
      BiconnAlgorithm biconn = new BiconnAlgorithm();
      DefaultBiconnModel model = new DefaultBiconnModel();
      Iterator i = this.getNodes();
      while (i.hasNext()) {
         Object node = i.next();
         model.addNode(node);
      }
      i = this.getLinks();
      while (i.hasNext()) {
         Object link = i.next();
         Object n1 = this.getSource(link);
         Object n2 = this.getTarget(link);
         model.addLink(link, n1, n2);
      }
      biconn.attach(model);
      biconn.run();
      Collection blocks = biconn.getBiconnectedComponents();
      Iterator i2 = blocks.iterator();
      while (i2.hasNext()) {
         BiconnBlock block = (BiconnBlock)i2.next();
         Collection cnodes = block.getPureNodes();
         if (cnodes.size() > 1) {
            ArrayList clusterNodes = new ArrayList();
            i = cnodes.iterator();
            while (i.hasNext()) {
               Object node = i.next();
               Object original = model.getOriginal(node);
               clusterNodes.add(original);
            }
            this.collapse(clusterNodes.iterator(), true);
         }
      }
      this.refresh();
   }

   /**
    * Phase one picks star centers in passes that trade required leaf neighbors for other
    * neighbors. With threshold 3, the passes ask for 3 leaves, then 2 leaves plus 1 other, then 1
    * leaf plus 2 others. Phase two then repeatedly collapses the node with the most unclustered
    * weight-1 neighbors until no node has at least threshold of them.
    */
   public void clusterHighDegreeNodes(int threshold) {
      // Clamping guarantees at least one pass; with threshold 0, minLeaves would start at 0 and
      // the loop would not run.
      threshold = Math.max(threshold, 1);
      HashSet visitedNodes = new HashSet();
      ArrayList candidateList = new ArrayList();
      int minLeaves = threshold;
      while (minLeaves >= 1) {
         int minOthers = threshold - minLeaves;
         Iterator i = this.getNodes();
         while (i.hasNext()) {
            ClusteringGraph.Node n = (ClusteringGraph.Node)i.next();
            if (this.getWeight(n) <= 1 && this.getParent(n) == null && !visitedNodes.contains(n)
                  && this.hasEnoughLeafNeighbors(n, minLeaves, minOthers, visitedNodes)) {
               // Marking candidates visited stops later passes from picking them again and stops
               // them from counting as other neighbors.
               visitedNodes.add(n);
               candidateList.add(n);
            }
         }
         minLeaves--;
      }
      int size = candidateList.size();
      ClusteringGraph.Node[] candidates = (ClusteringGraph.Node[])candidateList
            .toArray(new ClusteringGraph.Node[size]);
      for (int k = 0; k < size; k++) {
         ClusteringGraph.Node n = candidates[k];
         // Keys are computed before any collapse, so the order does not depend on the stars built
         // below.
         n.sortKey = this.countLeafNeighbors(n);
      }
      // Ascending order, so centers with the fewest leaf neighbors build their stars first.
      Arrays.sort(candidates, new Comparator() {
         public int compare(Object o1, Object o2) {
            ClusteringGraph.Node n1 = (ClusteringGraph.Node)o1;
            ClusteringGraph.Node n2 = (ClusteringGraph.Node)o2;
            return (n1.sortKey - n2.sortKey);
         }
      });
      for (int i = 0; i < size; i++) {
         ClusteringGraph.Node n = candidates[i];
         // Passing visitedNodes keeps the other candidates out of this star, so each candidate
         // heads its own star.
         collapseStar(n, visitedNodes);
      }
      // The loop ends because a chosen center has at least one unclustered weight-1 neighbor.
      // Collapsing gives the center and those neighbors a parent, and the new cluster weighs at
      // least 2, so the number of eligible nodes drops every round.
      while (true) {
         ClusteringGraph.Node candidate = null;
         int optim = 0;
         Iterator i = this.getNodes();
         while (i.hasNext()) {
            ClusteringGraph.Node n = (ClusteringGraph.Node)i.next();
            int degree = countSingletonNeighbors(n);
            if (degree >= threshold && degree > optim) {
               candidate = n;
               optim = degree;
            }
         }
         if (candidate == null) {
            break;
         }
         collapseStar(candidate, null);
      }
      this.refresh();
   }

   /**
    * Counts unclustered weight-1 neighbors, splitting them into undirected leaves and unvisited
    * non-leaves; visited non-leaves count toward neither total.
    */
   private boolean hasEnoughLeafNeighbors(ClusteringGraph.Node center, int minLeaves, int minOthers, HashSet visitedNodes) {
      int leafCount = 0;
      int nodeCount = 0;
      Iterator i = SimpleGraphUtil.getIncidentLinks(this, center);
      while (i.hasNext()) {
         Object link = i.next();
         ClusteringGraph.Node n = (ClusteringGraph.Node)SimpleGraphUtil.getOppositeNode(this, center, link);
         if (this.getParent(n) == null && this.getWeight(n) == 1) {
            if (SimpleGraphUtil.isUndirectedLeaf(this, n)) {
               leafCount++;
            } else if (!visitedNodes.contains(n)) {
               nodeCount++;
            }
         }
      }
      return leafCount >= minLeaves && nodeCount >= minOthers;
   }

   /**
    * Returns 0 for a center that is already clustered or heavier than one node, so phase two never
    * picks such a center.
    */
   private int countSingletonNeighbors(ClusteringGraph.Node center) {
      if (this.getWeight(center) > 1) {
         return 0;
      }
      if (this.getParent(center) != null) {
         return 0;
      }
      int neighborCount = 0;
      Iterator i = SimpleGraphUtil.getIncidentLinks(this, center);
      while (i.hasNext()) {
         Object link = i.next();
         ClusteringGraph.Node n = (ClusteringGraph.Node)SimpleGraphUtil.getOppositeNode(this, center, link);
         if (this.getWeight(n) == 1 && this.getParent(n) == null) {
            neighborCount++;
         }
      }
      return neighborCount;
   }

   /**
    * Same filter as countSingletonNeighbors, but it counts only neighbors that are undirected
    * leaves.
    */
   private int countLeafNeighbors(ClusteringGraph.Node center) {
      if (this.getWeight(center) > 1) {
         return 0;
      }
      if (this.getParent(center) != null) {
         return 0;
      }
      int neighborCount = 0;
      Iterator i = SimpleGraphUtil.getIncidentLinks(this, center);
      while (i.hasNext()) {
         Object link = i.next();
         ClusteringGraph.Node n = (ClusteringGraph.Node)SimpleGraphUtil.getOppositeNode(this, center, link);
         if (this.getWeight(n) == 1 && this.getParent(n) == null && SimpleGraphUtil.isUndirectedLeaf(this, n)) {
            neighborCount++;
         }
      }
      return neighborCount;
   }

   /**
    * Collapses the center and its eligible neighbors into a non-expandable cluster, then records
    * the center, which marks the cluster as a star.
    */
   private void collapseStar(ClusteringGraph.Node center, HashSet visitedNodes) {
      ArrayList nodes = new ArrayList();
      nodes.add(center);
      Iterator j = SimpleGraphUtil.getIncidentLinks(this, center);
      while (j.hasNext()) {
         Object link = j.next();
         ClusteringGraph.Node n = (ClusteringGraph.Node)SimpleGraphUtil.getOppositeNode(this, center, link);
         if (this.getWeight(n) == 1 && this.getParent(n) == null && (visitedNodes == null || !visitedNodes.contains(n))) {
            nodes.add(n);
         }
      }
      ClusteringGraph.Node newNode = this.collapse(nodes.iterator(), false);
      this.setStarCenter(newNode, center);
   }

   /**
    * Each pass sorts a snapshot of the links and merges the endpoints of each eligible link until
    * the lighter endpoint reaches tolerance; passes repeat after refresh until one merges nothing.
    * Example: tolerance 3 and chain a-b-c. Pass one merges one pair, such as a and b, into weight
    * 2. Pass two merges that cluster with c into weight 3, and pass three merges nothing.
    */
   public void combineSmallClusters(int tolerance) {
      boolean hasCombined = true;
      while (hasCombined) {
         hasCombined = false;
         int linkCount = SimpleGraphUtil.getNumberOfLinks(this);
         ClusteringGraph.Link[] links = new ClusteringGraph.Link[linkCount];
         int _idx = 0;
         Iterator i = this.getLinks();
         while (i.hasNext()) {
            links[_idx++] = (ClusteringGraph.Link)i.next();
         }
         Arrays.sort(links, linkComparator);
         for (int k = 0; k < linkCount; k++) {
            ClusteringGraph.Link link = links[k];
            ClusteringGraph.Node from = (ClusteringGraph.Node)this.getSource(link);
            ClusteringGraph.Node to = (ClusteringGraph.Node)this.getTarget(link);
            // Endpoints merged earlier in this pass now have a parent and are skipped, so a node
            // joins at most one merge per pass.
            if (this.getParent(from) == null && this.getParent(to) == null && this.getStarCenter(from) == null
                  && this.getStarCenter(to) == null) {
               int minWeight = Math.min(this.getWeight(from), this.getWeight(to));
               // Links are sorted mainly by the lighter endpoint, so once it reaches tolerance, no
               // later eligible link falls below it.
               if (minWeight >= tolerance) {
                  break;
               }
               hasCombined = true;
               ArrayList toCollapse = new ArrayList();
               toCollapse.add(from);
               toCollapse.add(to);
               this.collapse(toCollapse.iterator(), true);
            }
         }
         this.refresh();
      }
   }

   /**
    * Opens each expandable, non-star cluster heavier than tolerance and bisects its members with
    * KLAlgorithm. A half that is still too heavy is bisected again; any other half is collapsed
    * into an expandable cluster.
    */
   public void splitLargeClusters(int tolerance, int maxIterations) {
      if (tolerance < 2) {
         // Clamped so that any part pushed back for another split weighs at least 3.
         tolerance = 2;
      }
      KLAlgorithm kl = new KLAlgorithm();
      kl.attach(this);
      Stack stack = new Stack();
      ArrayList toExpand = new ArrayList();
      Iterator i = this.getNodes();
      while (i.hasNext()) {
         ClusteringGraph.Node n = (ClusteringGraph.Node)i.next();
         if (!n.expandable || this.getStarCenter(n) != null) {
            continue;
         }
         int weight = this.getWeight(n);
         if (weight > tolerance) {
            Collection children = this.getChildren(n);
            // Children are captured before expand and refresh, because refresh clears the expanded
            // node's original and getChildren would then return the empty list.
            stack.push(children);
            toExpand.add(n);
         }
      }
      Iterator it = toExpand.iterator();
      while (it.hasNext()) {
         ClusteringGraph.Node n = (ClusteringGraph.Node)it.next();
         expand(n);
      }
      // After refresh, the children are top-level nodes with their own links, which KLAlgorithm
      // partitions.
      refresh();
      while (!stack.empty()) {
         Collection coll = (Collection)stack.pop();
         splitPartition(coll, tolerance, maxIterations, kl, stack);
      }
      this.refresh();
   }

   private void splitPartition(Collection coll, int tolerance, int maxIterations, KLAlgorithm kl, Stack stack) {
      kl.createInitialPartition(coll);
      kl.run(maxIterations);

      int weight1 = sumWeights(kl.getPartition1().iterator());
      if (weight1 > tolerance) {
         stack.push(kl.getPartition1());
      } else {
         this.collapse(kl.getPartition1().iterator(), true);
      }

      int weight2 = sumWeights(kl.getPartition2().iterator());
      if (weight2 > tolerance) {
         stack.push(kl.getPartition2());
      } else {
         this.collapse(kl.getPartition2().iterator(), true);
      }
   }

   private int sumWeights(Iterator i) {
      int sum = 0;
      while (i.hasNext()) {
         Object n = i.next();
         int weight = this.getWeight((ClusteringGraph.Node)n);
         sum += weight;
      }
      return sum;
   }

   public ClusteringGraph.Node getInternalNode(Object node) {
      return (ClusteringGraph.Node)this.getInternal(node);
   }

   public ClusteringGraph.Link getInternalLink(Object link) {
      return (ClusteringGraph.Link)this.getInternal(link);
   }

   public ClusteringGraph.Node getParent(ClusteringGraph.Node node) {
      return node.parent;
   }

   /**
    * Follows parent pointers up to the outermost cluster. It stops at an expanded node, whose
    * parent is itself, so such a node is its own top.
    */
   public ClusteringGraph.Node getTop(ClusteringGraph.Node node) {
      while (node.parent != null && node.parent != node) {
         node = node.parent;
      }
      return node;
   }

   /**
    * Returns the member nodes of a cluster node or the lower links of a lifted or merged link, and
    * otherwise the shared empty list, which mergeLinks checks for before adding.
    */
   public ArrayList getChildren(DefaultSimpleGraphModel.Node node) {
      Object original = this.getOriginal(node);
      if (original instanceof CArrayList) {
         return (ArrayList)original;
      }
      return DefaultSimpleGraphModel.emptyList;
   }

   /**
    * Descends through first children until it reaches a link with no children.
    */
   public ClusteringGraph.Link getSampleLink(ClusteringGraph.Link link) {
      ArrayList originals = this.getChildren(link);
      if (originals.size() == 0) {
         return link;
      }
      return this.getSampleLink((ClusteringGraph.Link)originals.get(0));
   }

   public int getCollapsedLinkWeight(ClusteringGraph.Node n) {
      return n.collapsedLinkWeight;
   }

   public int getWeight(ClusteringGraph.Node n) {
      return n.weight;
   }

   public int getWeight(ClusteringGraph.Link link) {
      return link.weight;
   }

   public void setStarCenter(ClusteringGraph.Node n, ClusteringGraph.Node center) {
      n.starCenter = center;
   }

   public ClusteringGraph.Node getStarCenter(ClusteringGraph.Node n) {
      return n.starCenter;
   }

   /**
    * Sets the new cluster as each member's parent and queues the member for refresh; links are not
    * rewired until refresh runs. Example: members a and b of weight 1, joined by one link of
    * weight 1, give weight 2 and collapsedLinkWeight 2. getLinkWeightToSet counts that link once
    * from a's outgoing side and once from b's incoming side.
    */
   public ClusteringGraph.Node collapse(Iterator members, boolean expandable) {
      CArrayList list = new CArrayList();
      HashSet set = new HashSet();
      while (members.hasNext()) {
         Object node = members.next();
         list.add(node);
         set.add(node);
      }
      ClusteringGraph.Node cnode = this.createClusterNode(list);
      int weight = 0;
      int collapsedLinkWeight = 0;
      int size = list.size();
      for (int i = 0; i < size; ++i) {
         Object n = list.get(i);
         ClusteringGraph.Node internalNode = (ClusteringGraph.Node)n;
         internalNode.parent = cnode;
         weight += internalNode.weight;
         collapsedLinkWeight += internalNode.collapsedLinkWeight + getLinkWeightToSet(internalNode, set);
         collapsedNodes.add(internalNode);
      }
      cnode.weight = weight;
      cnode.collapsedLinkWeight = collapsedLinkWeight;
      cnode.expandable = expandable;
      return cnode;
   }

   /**
    * Sums the weights of n's outgoing links whose target is in the set and its incoming links
    * whose source is in the set.
    */
   int getLinkWeightToSet(ClusteringGraph.Node n, HashSet set) {
      int weight = 0;
      Iterator j = this.getLinksFrom(n);
      while (j.hasNext()) {
         ClusteringGraph.Link link = (ClusteringGraph.Link)j.next();
         ClusteringGraph.Node target = (ClusteringGraph.Node)this.getTarget(link);
         if (set.contains(target)) {
            weight += link.weight;
         }
      }
      j = this.getLinksTo(n);
      while (j.hasNext()) {
         ClusteringGraph.Link link = (ClusteringGraph.Link)j.next();
         ClusteringGraph.Node source = (ClusteringGraph.Node)this.getSource(link);
         if (set.contains(source)) {
            weight += link.weight;
         }
      }
      return weight;
   }

   /**
    * Moves the children to the top level. Setting n's parent to itself marks n as expanded, so
    * refresh drops n from the node list and restores its children's links.
    */
   public void expand(ClusteringGraph.Node n) {
      ArrayList children = this.getChildren(n);
      int size = children.size();
      for (int i = 0; i < size; ++i) {
         ClusteringGraph.Node internalChild = (ClusteringGraph.Node)children.get(i);
         internalChild.parent = null;
         super.nodes.add(internalChild);
      }
      n.parent = n;

      expandedNodes.add(n);
   }

   /**
    * Replaces a cluster that nests other expandable clusters with one cluster of their innermost
    * members. Example: n = {c1, x} with c1 = {a, b} expandable gives expandList [n, c1] and
    * members [a, b, x]. Those three members become one new cluster, while weight-1 nodes and
    * non-expandable clusters such as stars stay whole.
    */
   public ClusteringGraph.Node flatten(ClusteringGraph.Node n) {
      if (getWeight(n) == 1) {
         return n;
      }
      if (!n.expandable) {
         return n;
      }
      ArrayList expandList = new ArrayList();
      ArrayList members = new ArrayList();
      collectClusterMembers(n, expandList, members);
      int size = expandList.size();
      // Only n itself is expandable here, so nothing is nested.
      if (size <= 1) {
         return n;
      }
      for (int i = 0; i < size; i++) {
         ClusteringGraph.Node cnode = (ClusteringGraph.Node)expandList.get(i);
         this.expand(cnode);
      }
      refresh();
      return collapse(members.iterator(), n.expandable);
   }

   private void collectClusterMembers(ClusteringGraph.Node n, ArrayList expandList, ArrayList members) {
      if (this.getWeight(n) == 1 || !n.expandable) {
         members.add(n);
      } else {
         expandList.add(n);
         ArrayList children = this.getChildren(n);
         Iterator l = children.iterator();
         while (l.hasNext()) {
            Object element = l.next();
            ClusteringGraph.Node child = (ClusteringGraph.Node)element;
            collectClusterMembers(child, expandList, members);
         }
      }
   }

   /**
    * addNode records the list as the node's original, which getChildren reads. The list-to-node
    * entry is then removed from internalMap, so the cluster can no longer be looked up by its
    * member list.
    */
   private ClusteringGraph.Node createClusterNode(CArrayList list) {
      this.addNode(list);
      ClusteringGraph.Node cluster = this.getInternalNode(list);
      this.internalMap.remove(list);
      return cluster;
   }

   /**
    * Creates a link between two top-level nodes that carries the weight of link and keeps link as
    * its only child.
    */
   private void addLiftedLink(ClusteringGraph.Node n1, ClusteringGraph.Node n2, ClusteringGraph.Link link) {
      if (isIgnoreSelfLoops() && n1 == n2) {
         return;
      }
      CArrayList orig = new CArrayList();
      orig.add(link);
      ClusteringGraph.Link nuevo = createLink();
      nuevo.weight = link.weight;
      nuevo.original = orig;
      addLinkImpl(nuevo, n1, n2);
   }

   /**
    * Rebuilds the node and link lists after collapse and expand. For an expanded cluster, its
    * children's outgoing links rejoin the link list, and its own links are detached from their far
    * ends and replaced by relinking their children. For a collapsed node, each link that leaves
    * its top is detached from the far end and replaced by a lifted link between the two tops. Only
    * links between top-level nodes are kept at the end.
    */
   public void refresh() {
      if (collapsedNodes.size() == 0 && expandedNodes.size() == 0) {
         return;
      }
      ArrayList nuevos = new ArrayList();
      Iterator nodeIter = ClusteringGraph.this.getNodes();
      while (nodeIter.hasNext()) {
         ClusteringGraph.Node cnode = (ClusteringGraph.Node)nodeIter.next();
         if (getParent(cnode) == null) {
            nuevos.add(cnode);
         }
      }
      // Keeps only top-level nodes; cluster members and expanded nodes both have a parent.
      super.nodes = nuevos;

      // collect children links
      int size = expandedNodes.size();
      for (int i = 0; i < size; i++) {
         ClusteringGraph.Node n = (ClusteringGraph.Node)expandedNodes.get(i);
         Iterator j = getChildren(n).iterator();
         while (j.hasNext()) {
            ClusteringGraph.Node child = (ClusteringGraph.Node)j.next();
            Iterator k = getLinksFrom(child);
            while (k.hasNext()) {
               ClusteringGraph.Link link = (ClusteringGraph.Link)k.next();
               super.links.add(link);
            }
         }
         // Clearing the original makes getChildren on n return the empty list from now on.
         n.original = null;
         Iterator k = getLinksFrom(n);
         while (k.hasNext()) {
            ClusteringGraph.Link link = (ClusteringGraph.Link)k.next();
            ClusteringGraph.Node target = (ClusteringGraph.Node)getTarget(link);
            target.linksTo.remove(link);
            relinkChildLinks(link);
         }
         k = getLinksTo(n);
         while (k.hasNext()) {
            ClusteringGraph.Link link = (ClusteringGraph.Link)k.next();
            ClusteringGraph.Node source = (ClusteringGraph.Node)getSource(link);
            source.linksFrom.remove(link);
            relinkChildLinks(link);
         }
      }
      size = collapsedNodes.size();
      for (int i = 0; i < size; i++) {
         ClusteringGraph.Node n = (ClusteringGraph.Node)collapsedNodes.get(i);
         // The outermost cluster containing n separates links that stay inside it from links that
         // leave it.
         ClusteringGraph.Node top = getTop(n);
         ArrayList l = new ArrayList();
         {
            Iterator k = getLinksFrom(n);
            while (k.hasNext()) {
               ClusteringGraph.Link link = (ClusteringGraph.Link)k.next();
               ClusteringGraph.Node target = (ClusteringGraph.Node)getTarget(link);
               ClusteringGraph.Node otherTop = getTop(target);
               if (otherTop != top) {
                  target.linksTo.remove(link);
                  addLiftedLink(top, otherTop, link);
               } else {
                  l.add(link);
               }
            }
         }
         // Only links whose far end shares the same top stay attached to this member.
         n.linksFrom = l;
         l = new ArrayList();
         {
            Iterator k = getLinksTo(n);
            while (k.hasNext()) {
               ClusteringGraph.Link link = (ClusteringGraph.Link)k.next();
               ClusteringGraph.Node source = (ClusteringGraph.Node)getSource(link);
               ClusteringGraph.Node otherTop = getTop(source);
               if (otherTop != top) {
                  source.linksFrom.remove(link);
                  addLiftedLink(otherTop, top, link);
               } else {
                  l.add(link);
               }
            }
         }
         n.linksTo = l;
      }
      ArrayList nuevosLinks = new ArrayList();
      // seenLinks keeps each link at most once in the new list.
      HashSet seenLinks = new HashSet();
      {
         Iterator k = getLinks();
         while (k.hasNext()) {
            ClusteringGraph.Link link = (ClusteringGraph.Link)k.next();
            if (getParent((ClusteringGraph.Node)getSource(link)) == null
                  && getParent((ClusteringGraph.Node)getTarget(link)) == null && seenLinks.add(link)) {
               nuevosLinks.add(link);
            }
         }
      }
      super.links = nuevosLinks;
      collapsedNodes.clear();
      expandedNodes.clear();
   }

   /**
    * Reattaches the lower links that a lifted link stood for. A child touching an expanded node is
    * opened one level further. A child between two top-level nodes is attached directly, and any
    * other child is lifted to the tops of its ends.
    */
   private void relinkChildLinks(ClusteringGraph.Link link) {
      ArrayList children = getChildren(link);
      int size = children.size();
      for (int i = 0; i < size; i++) {
         ClusteringGraph.Link child = (ClusteringGraph.Link)children.get(i);
         ClusteringGraph.Node source = (ClusteringGraph.Node)getSource(child);
         ClusteringGraph.Node target = (ClusteringGraph.Node)getTarget(child);
         if (getParent(source) == source || getParent(target) == target) {
            relinkChildLinks(child);
            continue;
         }
         ClusteringGraph.Node ntop = getTop(source);
         ClusteringGraph.Node mtop = getTop(target);
         if (ntop == source && mtop == target) {
            source.linksFrom.add(child);
            target.linksTo.add(child);
            super.links.add(child);
         } else {
            addLiftedLink(ntop, mtop, child);
         }
      }
   }

   @Override
   protected ClusteringGraph.Node createNode() {
      ClusteringGraph.Node node = new ClusteringGraph.Node();
      node.weight = 1;
      return node;
   }

   @Override
   protected ClusteringGraph.Link createLink() {
      ClusteringGraph.Link link = new ClusteringGraph.Link();
      link.weight = 1;
      return link;
   }

   @Override
   protected void mergeLinks(DefaultSimpleGraphModel.Link link1, DefaultSimpleGraphModel.Link link2) {
      ClusteringGraph.Link src1 = (ClusteringGraph.Link)link2;
      ClusteringGraph.Link dest1 = (ClusteringGraph.Link)link1;
      src1.weight += dest1.weight;
      ArrayList orig1 = this.getChildren(src1);
      ArrayList orig2 = this.getChildren(dest1);
      if (orig1 != DefaultSimpleGraphModel.emptyList) {
         orig1.addAll(orig2);
      } else {
         ArrayList orig = new CArrayList();
         orig.addAll(orig2);
         src1.original = orig;
      }
   }
}
