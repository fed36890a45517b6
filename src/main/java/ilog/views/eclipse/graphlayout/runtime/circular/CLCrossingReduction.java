/*
 * Orders the nodes of each cluster around its circle so that few links cross, and can then shift
 * nodes to lower a combined crossing, spacing and bend cost. If every node has a preset order,
 * that order is used. Otherwise, for a cluster with no order yet, the code builds a chain order
 * from its biconnected blocks or, failing that, a greedy two-ended placement driven by a priority
 * queue, then improves it by sifting nodes around the circle. Every step uses each node's DFS
 * index as its current position, so each swap updates both the array slots and the indices read by
 * crossingDelta. The cost fields hold the best order's state between the refinement steps of
 * optimizeNodes.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvPriorityQueue;
import ilog.views.eclipse.graphlayout.runtime.internalutil.galg.BiconnAlgorithm;
import ilog.views.eclipse.graphlayout.runtime.internalutil.galg.BiconnBlock;
import ilog.views.eclipse.graphlayout.runtime.internalutil.galg.BiconnModel;
import ilog.views.util.collections.IlvEnumerationIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;

class CLCrossingReduction {
    private CLCluster[] clusters;
    private boolean sortOnly = true;
    private int maxImprovePasses = 10;
    private int maxRefinePasses = 10;
    /**
     * Set by tryTrivialOrder when at least two nodes carry a preset order (getLowLink() >= 0);
     * tryBiconnectedOrder then returns false so orderByPriority can keep those presets in place.
     */
    private transient boolean hasBiconnectedParts = false;
    private transient boolean barycentric;
    private transient boolean optimizeLayout;
    /**
     * crossingWeight scales crossing counts in optimizeNodes and tryMoveNode; the other two are
     * passed to cluster.countCrossings as spacing and bend weights.
     */
    private float crossingWeight = 1.0F;
    private float spacingWeight = 1.0F;
    private float bendWeight = 1.0F;
    
    // Cache for optimizeNodes
    transient double clusterValue;
    /**
     * Together with clusterValue (the best start angle), these hold the current best order's
     * computeCost result, weighted crossing count and spacing/bend cost; tryMoveNode compares
     * against them and overwrites them on each improvement.
     */
    transient double clusterCost;
    transient double crossingCost;
    transient double distanceCost;
    
    /**
     * Ascending DFS index; nodes without a preset carry -1 and therefore sort first.
     */
    static Comparator nodeIndexComparator = new Comparator() {
	public int compare(Object obj1, Object obj2) {
	    CLANode node1 = (CLANode)obj1;
	    CLANode node2 = (CLANode)obj2;
	    return node1.getDfsIndex() - node2.getDfsIndex();
	}

	@Override
	public boolean equals(Object otherComparator) {
	    return otherComparator == this;
	}
    };

    CLCrossingReduction(CLCluster[] clusters) {
	this.clusters = clusters;
    }

    void setWeights(float crossingWeight, float spacing, float bendWeight) {
	this.crossingWeight = crossingWeight;
	this.spacingWeight = spacing;
	this.bendWeight = bendWeight;
    }

    /**
     * Stores the mode flags read by applyNodeOrder and reduceCrossings, then handles the clusters
     * one at a time; each cluster overwrites the cached costs.
     */
    public void run(boolean barycentric, boolean optimizeLayout) {
	this.barycentric = barycentric;
	this.optimizeLayout = optimizeLayout;
	for (int i = 0; i < clusters.length; i++)
	    reduceCrossings(clusters[i]);
    }

    /**
     * The array is sized by getNodeCount, so the enumeration must yield exactly that many nodes.
     */
    static CLANode[] toNodeArray(CLCluster cluster) {
	CLANode[] array = new CLANode[cluster.getNodeCount()];
	Enumeration e = cluster.getNodes();
	for (int i = 0; e.hasMoreElements(); i++)
	    array[i] = (CLANode)e.nextElement();
	return array;
    }

    /**
     * In barycentric mode the order is also placed on the circle at its best start angle and the
     * cluster is marked; in both modes the cluster evaluates its cost for the order.
     */
    private void applyNodeOrder(CLCluster cluster, CLANode[] orderedNodes) {
	cluster.setOrderedNodes(orderedNodes);
	if (barycentric) {
	    double angle = cluster.findBestAngle(orderedNodes);
	    cluster.placeNodesOnCircle(orderedNodes, angle);

	    // Evaluate cluster cost function and mark the cluster
	    cluster.evaluateOrder(orderedNodes);
	    cluster.setMarked(true);
	} else // Only evaluate cluster cost function
	    cluster.evaluateOrder(orderedNodes);
    }

    /**
     * A cluster that already has an ordered node array but lacks a full preset order keeps that
     * array and only gets the optional optimization.
     */
    private void reduceCrossings(CLCluster cluster) {
	// Try order given by the nodes themselves
	if (tryTrivialOrder(cluster))
	    return;

	// If the cluster has no node order yet, try pure biconnected
	// order, else order by priority
	if (cluster.getOrderedNodes() == null)
	    if (tryBiconnectedOrder(cluster))
		;
	    else
		orderByPriority(cluster);

	// If circular layout should be optimized, optimize layout by
	// shifting nodes along the circle
	if (barycentric && optimizeLayout)
	    optimizeNodes(cluster, cluster.getOrderedNodes());
    }

    /**
     * Copies each preset order number into the DFS index and applies the order only when every
     * node has one, e.g. presets 2,0,1 on A,B,C give B,A,C. Partial presets still leave their
     * indices set and still update hasBiconnectedParts.
     */
    private boolean tryTrivialOrder(CLCluster cluster) {
	int nodeCount = cluster.getNodeCount();
	CLANode[] nodes = toNodeArray(cluster);
	int count = 0;
	for (int i = 0; i < nodeCount; i++) {
	    CLANode node = nodes[i];
	    int orderNum = node.getLowLink();
	    if (orderNum >= 0) {
		node.setDfsIndex(orderNum);
		count++;
	    }
	}
	hasBiconnectedParts = count >= 2;
	if (count == nodeCount) {
	    Arrays.sort(nodes, nodeIndexComparator);
	    applyNodeOrder(cluster, nodes);
	    return true;
	}
	return false;
    }

    /**
     * The free slots form a circular gap between node1Index and lastIndex. Each node popped from
     * the queue goes to whichever end of the gap promises fewer crossings with links still pending
     * to unplaced nodes. A node's weight counts its links to unplaced nodes and its counter counts
     * its links to placed ones.
     */
    private void orderByPriority(CLCluster cluster) {
	int nodeCount = cluster.getNodeCount();
	CLANode[] nodes = toNodeArray(cluster);
	int lastIndex = 0;
	int node1Index = 0;
	int[] inDegree = new int[nodeCount];
	PrioQueue queue = new PrioQueue(nodeCount);

	// Prepare sort
	int presortedNodes = 0;
	for (int i = 0; i < nodeCount; i++) {
	    CLANode n = nodes[i];
	    // The number field is the queue slot, with -1 meaning not queued; weight starts at the
	    // full link count and drops as neighbours are placed.
	    n.setNumber(-1);
	    n.setCounter(0);
	    n.setWeight(n.getInLinkCount());
	    int orderNum = n.getLowLink();
	    if (orderNum >= 0) {
		n.setDfsIndex(orderNum);
		presortedNodes++;
	    } else
		n.setDfsIndex(-1);
	}

	// If some nodes have a fixed order, they are sorted to the end
	// of the array; account for their links
	if (presortedNodes > 0) {
	    // Presets sort to the tail, so the gap is slots 0 to lastIndex; their neighbours count the
	    // links to them as already placed.
	    Arrays.sort(nodes, nodeIndexComparator);
	    node1Index = 0;
	    lastIndex = nodeCount - presortedNodes - 1;
	    int savedLastIndex = lastIndex;
	    for (int i = savedLastIndex+1; i < nodeCount; i++) {
		CLNode n = nodes[i];
		for (Enumeration e = n.getInLinks(); e.hasMoreElements(); ) {
		    CLLink edge = (CLLink)e.nextElement();
		    CLANode node = edge.getOtherAsA(n);
		    node.incrementCounter();
		    node.decrementWeight();
		}
	    }
	}

	// Only nodes without a preset enter the queue.
	for (int i = 0; i < nodeCount; i++) {
	    CLANode n = nodes[i];
	    if (n.getDfsIndex() < 0)
		queue.add(n);
	}

	while (!queue.isEmpty()) {
	    CLANode n = (CLANode)queue.popMin();
	    n.setNumber(-1);

	    // When one free slot is left, or on the first pop with no presets (both ends at 0), the
	    // node takes that slot and both ends move. The wrap below then closes the circle, e.g.
	    // with 5 nodes lastIndex goes from -1 to 4.
	    if (lastIndex == node1Index) {
		nodes[lastIndex] = n;
		n.setDfsIndex(lastIndex);
		lastIndex--;
		node1Index++;
	    } else {
		// Find sequences 
		for (Enumeration e = n.getInLinks(); e.hasMoreElements(); ) {
		    CLANode node = ((CLLink)e.nextElement()).getOtherAsA(n);
		    int pos = node.getDfsIndex();
		    if (pos >= 0)
			inDegree[pos]++;
		}
		// Walks the placed nodes from the lastIndex end toward node1Index; min2 counts n's links
		// to nodes already passed, and each node's pending weight times min2 estimates the
		// crossings if n goes to node1Index. Example: with n linked only to A at lastIndex+1 and B
		// of weight 2 at node1Index-1, earlySum is 2 and lateSum 0, so n goes beside A at
		// lastIndex.
		int min2 = 0;
		int earlySum = 0;
		for (int i2 = (lastIndex+1)%nodeCount; i2 != node1Index; ) {
		    earlySum += min2*nodes[i2].getWeight();
		    min2 += inDegree[i2];
		    if (++i2 >= nodeCount)
			i2 = 0;
		}
		// Mirror walk for placing n at lastIndex; it also clears inDegree so the next pop starts
		// from zero.
		min2 = 0;
		int lateSum = 0;
		int i2 = node1Index - 1;
		if (i2 < 0)
		    i2 = nodeCount-1;
		while (i2 != lastIndex) {
		    lateSum += min2*nodes[i2].getWeight();
		    min2 += inDegree[i2];
		    inDegree[i2] = 0;
		    if (--i2 < 0)
			i2 = nodeCount-1;
		}

		if (lateSum < earlySum) {
		    nodes[lastIndex] = n;
		    n.setDfsIndex(lastIndex);
		    --lastIndex;
		} else {
		    nodes[node1Index] = n;
		    n.setDfsIndex(node1Index);
		    ++node1Index;
		}
	    }

	    // Each neighbour now has one more placed link and one fewer pending link; update reorders
	    // only nodes still in the queue.
	    for (Enumeration e = n.getInLinks(); e.hasMoreElements();) {
		CLANode node = ((CLLink)e.nextElement()).getOtherAsA(n);
		node.incrementCounter();
		node.decrementWeight();
		queue.update(node);
	    }

	    if (lastIndex < 0)
		lastIndex = nodeCount -1;
	    if (node1Index >= nodeCount)
		node1Index = 0;
	}

	if (maxImprovePasses > 0)
	    improveOrder(nodes);
	applyNodeOrder(cluster, nodes);
    }

    /**
     * Repeats improvePass while the crossing count strictly drops, up to maxImprovePasses times,
     * and stops at zero; crossingCountPlusOne starts one above the count so the first pass always
     * runs. optimizedOrder keeps the starting order as the sequence of nodes to sift, because the
     * passes permute nodes.
     */
    void improveOrder(CLANode[] nodes) {
	if (maxImprovePasses == 0)
	    return;

	// Try to reduce the number of crossings
	int currentCrossingCount = countCrossings(nodes);
	if (currentCrossingCount == 0)
	    return;
	CLANode[] optimizedOrder = new CLANode[nodes.length];
	System.arraycopy(nodes, 0, optimizedOrder, 0, nodes.length);

	// Sift nodes repeatedly up the list to find a good order
	int passes = maxImprovePasses;
	int crossingCountPlusOne = currentCrossingCount+1;
	while (currentCrossingCount < crossingCountPlusOne && passes > 0) {
	    --passes;
	    crossingCountPlusOne = currentCrossingCount;
	    currentCrossingCount
		= improvePass(nodes, optimizedOrder, currentCrossingCount);
	    if (currentCrossingCount == 0)
		return;
	}
    }

    private int improvePass(CLANode[] nodes, CLANode[] optimized,
			    int currentCost) {
	for (int i = 0; i < optimized.length; i++)
	    currentCost = siftNode(optimized[i], nodes, currentCost);
	return currentCost;
    }

    /**
     * Moves a node without a preset all the way around the circle by n-1 adjacent swaps. Only the
     * swapped pair's crossings change, so the count is updated from crossingDelta before and after
     * each swap. The node ends beside its start in the same cyclic order, then moves to the
     * cheapest position seen; the method returns that lowest count.
     */
    private int siftNode(CLANode siftedNode, CLANode[] nodes, int currentCost) {
	if (siftedNode.getLowLink() >= 0)
	    return currentCost;
	int n = nodes.length;
	int startPos = siftedNode.getDfsIndex();
	int endPos = startPos - 1;
	if (endPos < 0)
	    endPos = nodes.length-1;
	int pos = startPos;
	int smallestCostPos = startPos;
	int lowestCost = currentCost;

	while (pos != endPos) {
	    int nextPos = (pos+1)%nodes.length;
	    int currentLocalCost 
		= crossingDelta(nodes[pos], nodes[nextPos], n);

	    CLANode swapNode = nodes[pos];
	    nodes[pos] = nodes[nextPos];
	    nodes[nextPos] = swapNode;
	    // Indices must follow every swap because crossingDelta reads positions from them.
	    nodes[pos].setDfsIndex(pos);
	    nodes[nextPos].setDfsIndex(nextPos);

	    int newCost = currentCost + crossingDelta(nodes[pos], nodes[nextPos],
					      n) - currentLocalCost;
	    currentCost = newCost;
	    if (currentCost < lowestCost) {
		smallestCostPos = nextPos;
		lowestCost = newCost;
	    }
	    pos = nextPos;
	}
	// The best slot lies above the final one. Removing the node from the lower slot shifts the
	// nodes between left by one, so the target is one less, which keeps the node between the same
	// neighbours as in the best arrangement.
	if (pos < smallestCostPos) {
	    if (pos != --smallestCostPos) {
		for (int i = pos; i < smallestCostPos; i++) {
		    nodes[i] = nodes[i+1];
		    nodes[i].setDfsIndex(i);
		}
		nodes[smallestCostPos] = siftedNode;
		siftedNode.setDfsIndex(smallestCostPos);
	    }
	} else if (pos > smallestCostPos) {
	    // The best slot lies below: shift the nodes between one step right and drop the node in.
	    for (int i = pos; i > smallestCostPos; i--) {
		nodes[i] = nodes[i-1];
		nodes[i].setDfsIndex(i);
	    }
	    nodes[smallestCostPos] = siftedNode;
	    siftedNode.setDfsIndex(smallestCostPos);
	}
	return lowestCost;
    }

    /* Optimization method to make best use of available angles on circle
     */
    void optimizeNodes(CLCluster cluster, CLANode[] nodes) {
	// Relies on the link arrays from buildLinkArrays; a cluster without links keeps its placement.
	// The initial costs seed the cache, and a zero total ends the work because no move can lower
	// it.
	if (maxRefinePasses == 0)
	    return;
	cluster.setMarked(true);
	cluster.buildLinkArrays();
	if (!cluster.hasLinks())
	    return;

	clusterValue = cluster.findBestAngle(nodes);
	cluster.placeNodesOnCircle(nodes, clusterValue); 
	clusterCost = cluster.computeCost(true);
	crossingCost = crossingWeight*countCrossings(nodes);
	distanceCost = cluster.countCrossings(0.0, spacingWeight, bendWeight);
	if (crossingCost == 0 && distanceCost == 0 && clusterCost == 0)
	    return;

	// Try reverse cluster order
	reverseOrder((CLNode[])nodes);
	// reverseOrder leaves indices alone and countCrossings below reassigns them to the reversed
	// positions. The reversal is kept when crossing plus distance cost falls, or ties with a lower
	// cluster cost.
	double newClusterValue = cluster.findBestAngle(nodes);
	cluster.placeNodesOnCircle(nodes, newClusterValue); 
	double newClusterCost = cluster.computeCost(true);
	double newCrossingCost = crossingWeight*countCrossings(nodes);
	double newDistanceCost
	    = cluster.countCrossings(0.0, spacingWeight, bendWeight);
	if (newCrossingCost + newDistanceCost < crossingCost + distanceCost
	    || (newCrossingCost + newDistanceCost == crossingCost + distanceCost
		&& newClusterCost < clusterCost)) {
	    // Reversed order was better
	    clusterValue = newClusterValue;
	    clusterCost = newClusterCost;
	    crossingCost = newCrossingCost;
	    distanceCost = newDistanceCost;
	    if (crossingCost == 0 && distanceCost == 0 && clusterCost == 0)
		return;
	} else {
	    // Previous order was better, restore it
	    reverseOrder((CLNode[])nodes);
	    // Indices were reassigned for the reversed order, so they are reset after reversing back
	    // and the earlier angle is reused.
	    assignIndices(nodes);
	    cluster.placeNodesOnCircle(nodes, clusterValue); 
	}

	// Passes visit nodes in this frozen order until a pass improves nothing, all costs reach zero
	// or maxRefinePasses is used up.
	CLANode[] optimizedOrder = new CLANode[nodes.length];
	System.arraycopy(nodes, 0, optimizedOrder, 0, nodes.length);
	int passes = maxRefinePasses;
	boolean improved = true;
	while (improved && passes > 0) {
	    passes--;
	    improved = refinePass(cluster, nodes, optimizedOrder);
	    if (crossingCost == 0 && distanceCost == 0 && clusterCost == 0)
		return;
	}
	cluster.clearLinkArrays();
    }

    /**
     * Nodes with outgoing links go first; the others are tried only if that first stage improved
     * something.
     */
    private boolean refinePass(CLCluster cluster, CLANode[] nodes,
			       CLANode[] optimized) {
	boolean improved = false;
	for (int i = 0; i < optimized.length; i++) {
	    if (optimized[i].hasOutLinks())
		improved |= tryMoveNode(cluster, optimized[i], nodes);
	}
	if (improved) {
	    for (int i = 0; i < optimized.length; i++) {
		if (!optimized[i].hasOutLinks())
		    improved |= tryMoveNode(cluster, optimized[i], nodes);
	    }
	}
	return improved;
    }

    /**
     * Works like siftNode, but each step also reruns the angle search, placement, computeCost and
     * cluster.countCrossings, and compares weighted crossings plus distance cost, with a lower
     * circle cost breaking ties. Each improvement updates the shared cost fields at once, so later
     * positions must beat it.
     */
    private boolean tryMoveNode(CLCluster cluster, CLANode siftedNode,
				CLANode[] nodes) {
	if (siftedNode.getLowLink() >= 0)
	    return false;
	int n = nodes.length;
	int startPos = siftedNode.getDfsIndex();
	int endPos = startPos - 1;
	if (endPos < 0)
	    endPos = nodes.length-1;
	int pos = startPos;
	int bestPos = startPos;
	double lowestAngle = clusterValue;
	double lowestCircleCost = clusterCost;
	double currentCrossingCost = crossingCost;
	double lowestCost = currentCrossingCost + distanceCost;
	boolean improved = false;

	while (pos != endPos) {
	    int nextPos = (pos+1)%nodes.length;

	    int localCrossingDelta 
		= crossingDelta(nodes[pos], nodes[nextPos], n);

	    CLANode swapNode = nodes[pos];
	    nodes[pos] = nodes[nextPos];
	    nodes[nextPos] = swapNode;
	    nodes[pos].setDfsIndex(pos);
	    nodes[nextPos].setDfsIndex(nextPos);

	    localCrossingDelta = crossingDelta(nodes[pos], nodes[nextPos], n)
		- localCrossingDelta;
	    // The weighted change of the swapped pair keeps the running crossing cost current without
	    // a full recount.
	    currentCrossingCost += crossingWeight*localCrossingDelta;
	    double newAngle = cluster.findBestAngle(nodes);
	    cluster.placeNodesOnCircle(nodes, newAngle); 
		    
	    double newCircleCost = cluster.computeCost(true);
	    double newDistanceCost
		= cluster.countCrossings(0.0, spacingWeight, bendWeight);
	    double newCost = currentCrossingCost + newDistanceCost;
	    if (newCost < lowestCost
		|| (newCost == lowestCost && newCircleCost < clusterCost)) {
		lowestAngle = clusterValue = newAngle;
		lowestCircleCost = clusterCost = newCircleCost;
		lowestCost = newCost;
		distanceCost = newDistanceCost;
		crossingCost = currentCrossingCost;
		bestPos = nextPos;
		improved = true;
	    }
	    pos = nextPos;
	}

	// The node now sits just before its start. Walking back around the circle shifts the nodes
	// between one step forward and puts the node at bestPos; with no improvement bestPos is
	// startPos and this restores the original order. The circle is then placed again at the best
	// angle.
	if (pos != bestPos) {
	    while (pos != bestPos) {
		int nextPos = pos-1;
		if (nextPos < 0)
		    nextPos = nodes.length-1;
		nodes[pos] = nodes[nextPos];
		nodes[pos].setDfsIndex(pos);
		pos = nextPos;
	    }
	    nodes[bestPos] = siftedNode;
	    siftedNode.setDfsIndex(bestPos);
	    cluster.placeNodesOnCircle(nodes, lowestAngle); 
	}
	return improved;
    }

    /**
     * Reverses in place without touching DFS indices, which callers reassign.
     */
    private void reverseOrder(CLNode[] orderedNodes) {
	int n = orderedNodes.length;
	int middle = n/2;
	for (int i = 0; i < middle; i++) {
	    CLNode tmp = orderedNodes[i];
	    orderedNodes[i] = orderedNodes[n - 1 - i];
	    orderedNodes[n - 1 - i] = tmp;
	}
    }

    /**
     * With link one given as its min and max positions, this is true when exactly one end of the
     * other link lies strictly inside that range, so the chords cross on the circle and shared
     * ends never count. Example: (0,2) against ends 1 and 3 crosses, but against 2 and 3 it does
     * not.
     */
    private static boolean isInterleaved(int node1Index, int node2Index,
					 int link1Index, int link2Index) {
	int l1, l2;
	if (link1Index < link2Index) {
	    l1 = link1Index;
	    l2 = link2Index;
	} else {
	    l1 = link2Index;
	    l2 = link1Index;
	}
	return node1Index < l1 && l1 < node2Index && node2Index < l2
	    || l1 < node1Index && node1Index < l2 && l2 < node2Index;
    }

    /**
     * Sweeps positions in order after setting indices to array slots. A link opens at its lower
     * end (inDegree) and closes at its higher end (inDegreeLt). At position i, each link closing
     * from i2 crosses every still-open link that opened strictly between them, which the backward
     * walk sums in inDegreeSum. Example: links 0-2 and 1-3 add one crossing at i=2; self-loops are
     * skipped.
     */
    private static int countCrossings(CLANode[] nodes) {
	assignIndices(nodes);
	int n = nodes.length;
	int count = 0;
	int[] inDegree = new int[n];
	int[] inDegreeLt = new int[n];
	boolean visitedFound = false;
	
	for (int i = 0; i < n; i++) {
	    CLANode node = nodes[i];
	    if (node.isVisited())
		visitedFound = true;
	    // Lowest position reached by a link of this node
	    int min = i;
	    for (Enumeration e = node.getInLinks(); e.hasMoreElements(); ) {
		CLLink link = (CLLink)e.nextElement();
		int src = link.getFromAsA().getDfsIndex();
		int dst = link.getToAsA().getDfsIndex();
		if (src < i) {
		    inDegree[src]--;
		    inDegreeLt[src]++;
		    if (src < min)
			min = src;
		} else if (dst < i) {
		    inDegree[dst]--;
		    inDegreeLt[dst]++;
		    if (dst < min)
			min = dst;
		} else if (src != dst)
		    inDegree[i]++;
	    }
	    int inDegreeSum = 0;
	    for (int i2 = i-1; i2 >= min; i2--) {
		count += inDegreeSum * inDegreeLt[i2];
		inDegreeLt[i2] = 0;
		inDegreeSum += inDegree[i2];
	    }
	}

	// If any node is visited, each visited node also adds a running count of links spanning its
	// position. Links shorter than half the circle count between their ends, longer ones count
	// from their higher end across the wrap, and the second sweep continues across the wrap until
	// the count returns to zero.
	if (visitedFound) {
	    int diff;
	    float distThreshold = 0.5F*n;
	    int sum = 0;
	    for (int i = 0; i < n; i++) {
		CLANode node = nodes[i];
		for (Enumeration e = node.getInLinks(); e.hasMoreElements(); ) {
		    CLLink link = (CLLink)e.nextElement();
		    int src = link.getFromAsA().getDfsIndex();
		    int dst = link.getToAsA().getDfsIndex();
		    if ((diff = Math.abs(src - dst)) < distThreshold) {
			if (src < i)
			    sum--;
			else if (dst < i) 
			    sum--;
			else if (src != dst) 
			    sum++;
		    } else if (diff > distThreshold) {
			if (src < i)
			    sum++;
			else if (dst < i) 
			    sum++;
		    }
		}
		if (node.isVisited())
		    count += sum;
	    }
	    for (int i = 0; i < n && sum != 0; i++) {
		CLANode node = nodes[i];
		for (Enumeration e = node.getInLinks(); e.hasMoreElements(); ) {
		    CLLink link = (CLLink)e.nextElement();
		    int src = link.getFromAsA().getDfsIndex();
		    int dst = link.getToAsA().getDfsIndex();
		    if (Math.abs(src - dst) > distThreshold
			&& (i < src || i < dst))
			sum--;
		}
		if (node.isVisited())
		    count += sum;
	    }
	}

	return count;
    }

    /**
     * Counts crossings between the two nodes' links at their current indices, skipping a link
     * shared by both. A visited node adds one for each link of the other node that passes it: for
     * a span under n/2, when the node lies strictly between the ends; for a longer span, when it
     * is not strictly between them; a span of exactly n/2 adds nothing.
     */
    private static int crossingDelta(CLANode node1, CLANode node2, int n) {
	if (node1 == node2)
	    return 0;

	int count = 0;
	int inDegree1 = node1.getInLinkCount();
	int inDegree2 = node2.getInLinkCount();
	for (int i1 = 0; i1 < inDegree1; i1++) {
	    CLLink link1 = node1.getInLink(i1);
	    int src = link1.getFromAsA().getDfsIndex();
	    int dst = link1.getToAsA().getDfsIndex();
	    int min;
	    int max;
	    if (src < dst) {
		min = src;
		max = dst;
	    } else {
		min = dst;
		max = src;
	    }
	    for (int i2 = 0; i2 < inDegree2; i2++) {
		CLLink link2 = node2.getInLink(i2);
		if (link1 != link2 
		    && isInterleaved(min, max,
			link2.getFromAsA().getDfsIndex(),
			link2.getToAsA().getDfsIndex()))
		    count++;
	    }
	}

	int diff;
	float distThreshold = 0.5F*n;
	if (node1.isVisited()) {
	    int pos = node1.getDfsIndex();
	    for (int i2 = 0; i2 < inDegree2; i2++) {
		CLLink link2 = node2.getInLink(i2);
		int src = link2.getFromAsA().getDfsIndex();
		int dst = link2.getToAsA().getDfsIndex();
		if ((diff = Math.abs(src - dst)) < distThreshold) {
		    if (src < pos && pos < dst
			|| (dst < pos) && (pos < src))
			count++;
		} else if (diff > distThreshold)
		    if ((src > pos || pos > dst)
			&& (dst > pos || pos > src))
			count++;
	    }
	}

	if (node2.isVisited()) {
	    int pos = node2.getDfsIndex();
	    for (int i1 = 0; i1 < inDegree1; i1++) {
		CLLink link1 = node1.getInLink(i1);
		int src = link1.getFromAsA().getDfsIndex();
		int dst = link1.getToAsA().getDfsIndex();
		if ((diff = Math.abs(src - dst)) < distThreshold) {
		    if (src < pos && pos < dst
			|| (dst < pos) && (pos < src))
			count++;
		} else if (diff > distThreshold)
		    if ((src > pos || pos > dst)
			&& (dst > pos || pos > src))
			count++;
	    }
	}

	return count;
    }

    private static void assignIndices(CLANode[] nodes) {
	for (int i = 0; i < nodes.length; i++)
	    nodes[i].setDfsIndex(i);
    }

    /**
     * True when every index equals its array slot; an empty array counts as indexed.
     */
    private static boolean isIndexed(CLANode[] nodes) {
	for (int i = 0; i < nodes.length; i++)
	    if (nodes[i].getDfsIndex() != i)
		return false;
	return true;
    }

    /**
     * Gives each block a chain order, and nodes of blocks hanging off a node get the indices right
     * after it. A non-chain block returns false and leaves partial indices, which orderByPriority
     * then overwrites for every node. improveOrder runs only when the cluster has a root.
     */
    private boolean tryBiconnectedOrder(CLCluster cluster) {
	if (hasBiconnectedParts)
	    return false;
	CLANode[] nodes = CLCrossingReduction.toNodeArray(cluster);
	for (int i = 0; i < nodes.length; i++)
	    nodes[i].setDfsIndex(0);

	BiconnAlgorithm biconnAlgorithm = new BiconnAlgorithm();
	BiconnModel model = new ClusterBiconnModel(cluster);
	Collection blocks = biconnAlgorithm.getBlockTrees(model);
	int result = orderBlocks(blocks, 0, biconnAlgorithm);
	if (result < 0)
	    return false;
	Arrays.sort(nodes, nodeIndexComparator);
	if (cluster.getRoot() != null)
	    improveOrder(nodes);
	applyNodeOrder(cluster, nodes);
	return true;
    }

    /**
     * Hands out consecutive indices from index across the blocks and returns the next free one, or
     * -1 as soon as a block fails; null means there are no blocks.
     */
    private int orderBlocks(Collection blocks, int index,
			    BiconnAlgorithm alg) {
	if (blocks == null)
	    return index;
	for (Iterator itr = blocks.iterator(); itr.hasNext();) {
	    BiconnBlock bl = (BiconnBlock)itr.next();
	    index = orderBlock(bl, index, alg);
	    if (index < 0)
		break;
	}
	return index;
    }

    private int orderBlock(BiconnBlock block, int index,
			   BiconnAlgorithm alg) {
	// Check if block nodes can be arranged in a chain
	CLANode[] nodes = getBlockNodes(block);
	if (!arrangeNodes(nodes))
	    return -1;

	for (int i = 0; i < nodes.length; i++)
	    nodes[i].setDfsIndex(i);

	// Sorting must happen before the recursion, because sub-blocks rewrite the indices of their
	// own nodes, including the shared node.
	CLANode[] sortedNodes = getSortedBlockNodes(block);
	int nodeCount = sortedNodes.length;
	// Slot 0 is the block root; it takes an index here only when isRootPure holds, and otherwise
	// its index is left to the caller.
	if (block.isRootPure()) { // Order recursively for root
	    int nodeIdx = index++;
	    Collection c = alg.getReachableBiconnectivityBlocks(sortedNodes[0]);
	    index = orderBlocks(c, index, alg);
	    // The node's own index is written after the recursion, which may have overwritten it.
	    // Example: with index 5 the node takes 5, and the blocks hanging from it take 6, 7 and so
	    // on before the next chain node.
	    sortedNodes[0].setDfsIndex(nodeIdx);
	    if (index < 0)
		return index;
	}
	for (int i = 1; i < nodeCount; i++) {
	    int nodeIdx = index++;
	    Collection c = alg.getReachableBiconnectivityBlocks(sortedNodes[i]);
	    index = orderBlocks(c, index, alg);
	    sortedNodes[i].setDfsIndex(nodeIdx);
	    if (index < 0)
		return index;
	}
	return index;
    }

    /**
     * Chains a copy so that a failed attempt leaves the caller's array order unchanged; the
     * temporary neighbour links are cleared either way.
     */
    boolean arrangeNodes(CLANode[] nodes) {
	CLANode[] copy = new CLANode[nodes.length];
	System.arraycopy(nodes, 0, copy, 0, nodes.length);
	boolean result = buildChain(copy);
	if (result)
	    System.arraycopy(copy, 0, nodes, 0, nodes.length);

	for (int i = 0; i < nodes.length; i++)
	    nodes[i].clearNeighbors();
	return result;
    }

    /**
     * Contracts the block: a node with exactly two links is removed and recorded as linked to its
     * neighbours, and those neighbours are joined by an inter link in its place. It fails when no
     * such node exists or CLANode.link refuses. It then walks the neighbour links from an end into
     * the array and fails if the walk breaks off early.
     */
    private boolean buildChain(CLANode[] nodes) {
	// Build adjacency relation for block
	ArrayList nodeList = new ArrayList();
	// The marker index tags the members of this block, so only links from a node to another member
	// become intra links, each added once from its source.
	for (int i = 0; i < nodes.length; i++)
	    nodes[i].setDfsIndex(-27);
	for (int i = 0; i < nodes.length; i++) {
	    nodeList.add(nodes[i]);
	    for (Enumeration e = nodes[i].getInLinks(); e.hasMoreElements();) {
		CLLink link = (CLLink)e.nextElement();
		if (link.getFromAsA() == nodes[i]
		    && link.getToAsA().getDfsIndex() == -27)
		    CLANode.connectIntra(link.getFromAsA(), link.getToAsA());
	    }
	}

	// Contract nodes with two links until only two nodes remain
	while (nodeList.size() > 2) {
	    CLANode endNode = findEndNode(nodeList);
	    if (endNode == null)
		return false;
	    nodeList.remove(endNode);
	    CLANode sibling1 = null;
	    CLANode sibling2 = null;
	    int intraCount = endNode.intraLinkCount();
	    if (intraCount > 0) {
		// Intra neighbours fill the sibling slots first and inter links fill what remains; a
		// second inter link always sets sibling2.
		sibling1 = endNode.getIntraLink(0);
		if (!CLANode.link(endNode, sibling1))
		    return false;
		if (intraCount > 1) {
		    sibling2 = endNode.getIntraLink(1);
		    if (!CLANode.link(endNode, sibling2))
			return false;
		}
	    }
	    int interCount = endNode.interLinkCount();
	    if (interCount > 0) {
		if (sibling1 == null)
		    sibling1 = endNode.getInterLink(0);
		else
		    sibling2 = endNode.getInterLink(0);
		if (interCount > 1)
		    sibling2 = endNode.getInterLink(1);
	    }
	    CLANode.disconnect(sibling1, sibling2);
	    CLANode.connectInter(sibling1, sibling2);
	    CLANode.disconnect(sibling1, endNode);
	    CLANode.disconnect(sibling2, endNode);
	}

	// Find first node
	CLANode node = null;
	// A node with a single neighbour is a chain end; if there is none, the chain is closed and any
	// node can start it.
	for (int i = 0; i < nodes.length; i++)
	    if (nodes[i].countNeighbors() == 1) {
		node = nodes[i];
		break;
	    }
	if (node == null)
	    node = nodes[0];

	// Traverse chain to build array
	CLANode prev = null;
	for (int index = 0; index < nodes.length; index++) {
	    nodes[index] = node;
	    if (node == null)
		return false;
	    node.setDfsIndex(index);
	    CLANode tmp = node.otherNeighbor(prev);
	    prev = nodes[index];
	    node = tmp;
	}
	return true;
    }

    private CLANode findEndNode(ArrayList nodeList) {
	for (int i = 0, len = nodeList.size(); i < len; i++) {
	    CLANode node = (CLANode)nodeList.get(i);
	    if (node.totalLinkCount() == 2)
		return node;
	}
	return null;
    }

    CLANode[] getBlockNodes(BiconnBlock block) {
	Collection result = block.getAllNodes();
	CLANode[] blockNodes
	    = (CLANode[])result.toArray(new CLANode[result.size()]);
	return blockNodes;
    }

    /**
     * Sorts by chain position, then rotates the cyclic order so the root comes first: the root
     * gets 0, later nodes get 1, 2 and so on, and earlier ones get numbers from the length upward.
     * Example: X,Y,R,Z gives X=5, Y=6, R=0, Z=1 and the order R,Z,X,Y.
     */
    CLANode[] getSortedBlockNodes(BiconnBlock block) {
	CLANode root = (CLANode)block.getRoot();
	CLANode[] sortedNodes = getBlockNodes(block);
	Arrays.sort(sortedNodes, nodeIndexComparator);
	if (root != null) {
	    int count = sortedNodes.length;
	    for (int i = 0; i < sortedNodes.length; i++) {
		if (sortedNodes[i] == root)
		    count = 0;
		else
		    count += 1;
		sortedNodes[i].setDfsIndex(count);
	    }
	    Arrays.sort(sortedNodes, nodeIndexComparator);
	}
	return sortedNodes;
    }

    /**
     * Feeds the cluster to the biconnected-components algorithm: links come from
     * getInterClusterLinks, DFS numbers go to node levels, cut-vertex flags to node marks and
     * visited flags to link flags, so running the algorithm overwrites those fields.
     */
    static class ClusterBiconnModel implements BiconnModel {
	private CLCluster cluster;
    
	ClusterBiconnModel(CLCluster cluster) {
	    this.cluster = cluster;
	}

	public Iterator getNodes() {
	    return new IlvEnumerationIterator(cluster.getNodes());
	}

	public Iterator getLinks() {
	    return new IlvEnumerationIterator(cluster.getInterClusterLinks());
	}

	public Object getSource(Object linkObj) {
	    CLLink link = (CLLink)linkObj;
	    return link.getFrom();
	}

	public Object getTarget(Object linkObj) {
	    CLLink link = (CLLink)linkObj;
	    return link.getTo();
	}

	public Iterator getLinksFrom(Object nodeObj) {
	    return ((CLANode)nodeObj).sourceLinks();
	}

	public Iterator getLinksTo(Object nodeObj) {
	    return ((CLANode)nodeObj).targetLinks();
	}

	public void setDFSNumber(Object nodeObj, int number) {
	    ((CLANode)nodeObj).setLevel(number);
	}

	public int getDFSNumber(Object nodeObj) {
	    return ((CLANode)nodeObj).getLevel();
	}

	public void setCutVertex(Object nodeObj, boolean set) {
	    ((CLANode)nodeObj).setMarked(set);
	}

	public boolean isCutVertex(Object nodeObj) {
	    return ((CLANode)nodeObj).isMarked();
	}

	public void setVisited(Object nodeObj, boolean set) {
	    ((CLLink)nodeObj).setFlagged(set);
	}

	public boolean isVisited(Object nodeObj) {
	    return ((CLLink)nodeObj).isFlagged();
	}
    }

    /**
     * A min-queue over nodes, with each node's heap slot kept in its number field.
     */
    static class PrioQueue extends IlvPriorityQueue {
	int queueSize;

	PrioQueue(int size) {
	    queueSize = size;
	    init(size);
	}

	@Override
	public float getValue(Object obj) {
	    // popMin takes the lowest value, so a higher counter wins first and weight breaks ties
	    // while it stays below queueSize. With queueSize 5, counter 2 and weight 1 give -13, which
	    // beats counter 1 and weight 4 at -5.
	    CLANode node = (CLANode)obj;
	    // Give preference to nodes with more links to already sorted
	    // nodes, then to nodes with a higher weight
	    return -queueSize*node.getCounter()
		     -(queueSize-1 - node.getWeight());
	}
    
	public int getIndex(Object obj) {
	    CLANode node = (CLANode)obj;
	    return node.getNumber();
	}
    
	@Override
	public void setIndex(Object obj, int index) {
	    CLANode node = (CLANode)obj;
	    node.setNumber(index);
	}
    
	/**
	 * Skips nodes with a negative slot, which orderByPriority sets for nodes not yet queued or
	 * already popped.
	 */
	public final void update(Object obj) {
	    int index = getIndex(obj);
	    if (index < 0)
		return;
	    update(index);
	}
    }
}
