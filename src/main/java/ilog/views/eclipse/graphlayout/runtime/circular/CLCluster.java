package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * A cluster of CLNode objects that are placed on a circle, with an optional
 * root node placed at the center of the circle.
 */
final class CLCluster {

    private transient Vector nodes; // vector of nodes
    private transient CLNode root; // root node
    private transient float centerX; // center of the cluster
    private transient float centerY; // coordinate
    private transient float cachedWidth = -1.0f; // cached width
    private transient float cachedHeight = -1.0f; // cached height
    private transient float radius; // radius of the
    // big circle
    private transient boolean marked = false; // is this marked?
    private transient boolean manageViewCoordinates = false;

    // used when cluster arrangement is in progress, the following are
    // member variables, rather than local ones in the method, so that
    // no parameter passing is necessary from method to method
    private transient IlvGraphModel model; // the graph model
    private transient CLLink[] links; // array of links
    private transient CLLink[] clusterLinks; // array of cluster links
    private transient double bestAngle; // best angle so far
    private transient double bestCost; // best cost so far
    private transient double bestSecondary; // second best cost
    private transient CLNode[] orderedNodes; // pool of all nodes ordered
    private transient int weightSum;
    private transient int weightCount;

    /**
     * Creates a cluster.
     */
    CLCluster(IlvGraphModel model) {
        // View coordinates are managed by default.
        this(model, true);
    }

    /**
     * Creates a cluster.
     */
    CLCluster(IlvGraphModel model, boolean manage) {
        nodes = new Vector();
        this.model = model;
        manageViewCoordinates = manage;
        // View coordinates are enabled only when managing a grapher adapter;
        // restoreViewCoordinates checks the same condition to undo this.
        if (manageViewCoordinates && (model instanceof IlvGrapherAdapter)) {
            IlvGrapherAdapter grapher = (IlvGrapherAdapter) model;
            // Get the root model (the last grapher adapter).
            IlvGraphModel rootModel = grapher.getRootModel();
            if (rootModel == null || !(rootModel instanceof IlvGrapherAdapter)) {
                // Falls back to the grapher itself when the root model is missing or is not a
                // grapher adapter.
                rootModel = grapher;
            }
            // Enable the view coordinates for the cluster nodes.
            grapher.saveAndEnableViewCoordinates((IlvGrapherAdapter) rootModel);
        }
    }

    /**
     * Restore the view coordinates for the cluster.
     */
    void restoreViewCoordinates() {
        if (manageViewCoordinates && (model instanceof IlvGrapherAdapter)) {
            // Restore the view states for the cluster nodes.
            ((IlvGrapherAdapter) model).restoreAndDisableViewCoordinates();
        }
    }

    // Cluster specific
    /**
     * Sets the root node of this cluster.
     */
    void setRoot(CLNode root) {
        // root must not be null. It is kept out of nodes, so getNodes and getNodeCount exclude it,
        // and it is placed at the center.
        this.root = root;
        root.setCluster(this);
        invalidate();
    }

    /**
     * Retrieves the root node for this cluster.
     */
    CLNode getRoot() {
        return root;
    }

    /**
     * Adds a node to this cluster.
     */
    void addNode(CLNode node) {
        // There is no duplicate check, so a node added twice is placed twice on the circle.
        nodes.addElement(node);
        node.setCluster(this);
        invalidate();
    }

    /**
     * Retrieves an enumeration over all CLNodes in this cluster.
     */
    Enumeration getNodes() {
        return nodes.elements();
    }

    /**
     * Return the number of nodes in this cluster.
     */
    int getNodeCount() {
        return nodes.size();
    }

    /**
     * Sets the center point of the cluster, should not be called by clients.
     * 
     * @param center an IlvPoint which is the new center for the cluster
     */
    void setCenter(IlvPoint center) {
        centerX = center.x;
        centerY = center.y;
    }

    /**
     * Sets the center point of the cluster, should not be called by clients.
     * 
     * @param x x coordinate of the center
     * @param y y coordinate of the center
     */
    void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Retrieves the center X coordinate, shouldn't be used by clients.
     */
    float getCenterX() {
        return centerX;
    }

    /**
     * Retrieves the center Y coordinate, shouldn't be used by clients.
     */
    float getCenterY() {
        return centerY;
    }

    /**
     * Calculates a good radius for this cluster.
     * 
     * @param padding padding amount
     */
    void updateRadius(float padding) {
        // a measure of how large the cluster is
        float circumfrence = padding;
        // Example: padding 10, three members of radius 5 and a root of radius 20. The
        // circumference is 10 + 3 × 20 = 70, giving about 11.1; root spacing gives 30 + 5 = 35, so
        // the radius is 35. This local shadows the field until the end.
        float rootRadius = 0.0f;
        float radius = 0.0f;

        // Consider the root node
        if (getRoot() != null) {
            rootRadius = getRoot().getRadius() + padding;
            radius = rootRadius;
        }

        // first calculate the perimeter; radius = perimeter / 2*PI
        // Also factor in the radius of each node. Use padding
        Enumeration ns = getNodes();
        while (ns.hasMoreElements()) {
            CLNode node = (CLNode) ns.nextElement();
            float nodeRadius = node.getRadius();
            float diameter = 2.0f * nodeRadius;

            // how much space does this node take?
            circumfrence += diameter + padding;

            // leave room between the root node and the nodes on the circle
            radius = Math.max(radius, rootRadius + nodeRadius);
        }

        // make sure radius is as big as the perimeter.
        this.radius = Math.max(radius, (float) (circumfrence / (2.0f * Math.PI)));
        // Bounds depend on the radius.
        invalidate();
    }

    /**
     * Retrieves the radius of this cluster.
     */
    float getRadius() {
        return radius;
    }

    /**
     * compute cluster's bounds.
     */
    IlvRect getBounds() {
        // invalidate resets only cachedWidth, and this test catches either. The center is not
        // cached, so setCenter needs no invalidation.
        if ((cachedWidth == -1.0f) || (cachedHeight == -1.0f)) {
            // find the maximum width and height
            float nodeMaxWidth = 0.0f;
            float nodeMaxHeight = 0.0f;

            Enumeration ns = getNodes();
            while (ns.hasMoreElements()) {
                CLNode node = (CLNode) ns.nextElement();
                if (node.getWidth() > nodeMaxWidth) {
                    nodeMaxWidth = node.getWidth();
                }
                if (node.getHeight() > nodeMaxHeight) {
                    nodeMaxHeight = node.getHeight();
                }
            }
            // Example: radius 50, widest node 20 and tallest 10 give a 120 × 110 box around the
            // center.
            cachedWidth = (2.0f * radius) + nodeMaxWidth;
            cachedHeight = (2.0f * radius) + nodeMaxHeight;
        }

        // compute the bounds
        return new IlvRect(centerX - (0.5f * cachedWidth),
                centerY - (0.5f * cachedHeight), cachedWidth, cachedHeight);
    }

    /**
     * Invalidate the cached bounds.
     */
    private void invalidate() {
        cachedWidth = -1.0f;
    }

    // ********* Convenience Functions Used by Various Algorithms **********
    /**
     * Check if this cluster is marked.
     * 
     * @return true if this is marked, false otherwise.
     */
    boolean isMarked() {
        return marked;
    }

    /**
     * Mark or clear this cluster.
     * 
     * @param isMarked true if this is marked.
     */
    void setMarked(boolean isMarked) {
        marked = isMarked;
    }

    /**
     * Enumerates the in-links of the nodes of this cluster whose source is
     * the node they were found on.
     */
    Enumeration getInterClusterLinks() {
        return new Enumeration() {
            CLNode currentNode = null;

            Enumeration clusterNodes = getNodes();

            // Field initializers run in textual order: clusterNodes must exist before
            // nextNodeLinks uses it, and nodeLinks before findNextLink.
            Enumeration nodeLinks = nextNodeLinks();

            CLLink nextLink = findNextLink();

            public boolean hasMoreElements() {
                return nextLink != null;
            }

            public Object nextElement() {
                CLLink retval = nextLink;
                nextLink = findNextLink();
                return retval;
            }

            CLLink findNextLink() {
                CLLink returnLink = (CLLink) nextCandidate();
                while ((returnLink != null)
                        && !(returnLink.getFrom() == currentNode)) {
                    returnLink = (CLLink) nextCandidate();
                }
                return returnLink;
            }

            Object nextCandidate() {
                if ((nodeLinks != null) && (nodeLinks.hasMoreElements())) {
                    return nodeLinks.nextElement();
                } else {
                    nodeLinks = nextNodeLinks();
                    return (nodeLinks != null) ? nodeLinks.nextElement() : null;
                }
            }

            Enumeration nextNodeLinks() {
                if ((clusterNodes != null) && clusterNodes.hasMoreElements()) {
                    currentNode = (CLNode) clusterNodes.nextElement();
                    // Nodes without in-links are skipped, and the root is never visited.
                    while (!currentNode.hasInLinks() && (clusterNodes != null)
                            && clusterNodes.hasMoreElements()) {
                        currentNode = (CLNode) clusterNodes.nextElement();
                    }
                    if (currentNode.hasInLinks()) {
                        return currentNode.getInLinks();
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * Create an enumeration of all links out of nodes of this cluster,
     * including the root node.
     */
    Enumeration getAllLinks() {
        return new Enumeration() {
            CLNode currentNode = null;

            Enumeration clusterEnum = getNodes();

            // Field initializers run in textual order: currentNode must not be reset after
            // nextLinkEnum has set it, or the root's out-links would be enumerated twice.
            Enumeration linkEnum = nextLinkEnum();

            public boolean hasMoreElements() {
                return (linkEnum != null) && linkEnum.hasMoreElements();
            }

            public Object nextElement() {
                if (linkEnum == null) {
                    return null;
                } else {
                    Object retval = linkEnum.nextElement();
                    // Advancing eagerly keeps hasMoreElements accurate: linkEnum is either null or
                    // has elements left.
                    if (!linkEnum.hasMoreElements()) {
                        linkEnum = nextLinkEnum();
                    }
                    return retval;
                }
            }

            CLNode nextNode() {
                if ((clusterEnum != null) && clusterEnum.hasMoreElements()) {
                    return (CLNode) clusterEnum.nextElement();
                } else if (getRoot() != null) {
                    // After the member nodes, the root's out-links come last; the comparison stops
                    // nextNode from returning the root again.
                    return (currentNode != getRoot()) ? getRoot() : null;
                } else {
                    return null;
                }
            }

            Enumeration nextLinkEnum() {
                currentNode = nextNode();
                while ((currentNode != null) && !currentNode.hasOutLinks()) {
                    currentNode = nextNode();
                }
                return (currentNode == null) ? null
                        : (currentNode.hasOutLinks()) ? currentNode
                                .getOutLinks()
                                : null;
            }
        };
    }

    /**
     * Set both states of links between this and another cluster.
     */
    void markLinksBetween(CLCluster other, boolean direction) {
        // Links inside this cluster are never touched.
        if (other == this) {
            return;
        }
        Enumeration links = getAllLinks();
        while (links.hasMoreElements()) {
            CLLink link = (CLLink) links.nextElement();
            // For a given direction, links going to other get the opposite state from links coming
            // from other. The second branch covers links whose source lies outside this cluster.
            if (link.getFrom().getCluster() == this) {
                if (link.getTo().getCluster() == other) {
                    link.getFromAsA().markFlag(direction);
                    if (direction) {
                        link.setStateTwo();
                    } else {
                        link.setStateOne();
                    }
                }
            } else if ((link.getTo().getCluster() == this)
                    && (link.getFrom().getCluster() == other)) {
                link.getToAsA().markFlag(direction);
                if (direction) {
                    link.setStateOne();
                } else {
                    link.setStateTwo();
                }
            }
        }
    }

    /**
     * Find the first node of the longest run of false-flagged nodes that
     * follows a true-flagged node in the ordered nodes.
     */
    private CLANode findPivotNode() {
        if (orderedNodes == null) {
            return null;
        }

        // now determine which subregion is the biggest.
        int size = orderedNodes.length;
        int currentsize = 0;
        int bestsize = 0;
        CLANode max = null;
        CLANode current = null;
        CLANode best = null;
        // Two passes make the search circular. A run of false flags that reaches the end of the
        // array continues from index 0 in the second pass, which stops at the first true-flagged
        // node. With flags T F F T F F F the runs are {1,2} and {4,5,6}, and the node at index 4
        // is returned. With F F T F the run {3,0,1} wins and the node at index 3 is returned.
        for (int document = 0; document < 2; document++) {
            for (int index = 0; index < size; index++) {
                CLANode node = (CLANode) orderedNodes[index];
                if (node.hasTrueFlag()) {
                    // In the first pass a run before the first true flag is not scored yet,
                    // because max is still null. The second pass counts it as the tail of the
                    // wrapping run.
                    if ((max != null) && (currentsize > bestsize)) {
                        bestsize = currentsize;
                        best = current;
                    }
                    if (document == 1) {
                        break;
                    }
                    max = node;
                    current = null;
                    currentsize = 0;
                }
                if (node.hasFalseFlag()) {
                    currentsize++;
                    if (current == null) {
                        current = node;
                    }
                    // With no true flag at all, no run is ever scored, so the first false-flagged
                    // node is returned. With no false flag, the result is null.
                    if (best == null) {
                        best = node;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Return the average weight for this Cluster.
     */
    float getAverageWeight() {
        // Returns zero until some weight has been recorded.
        return (weightCount == 0) ? 0.0f : ((float) weightSum / weightCount);
    }

    /**
     * Update the weights of the clusters linked to this cluster.
     */
    void updateWeights() {
        // The casts below need orderedNodes to hold CLANode instances given through
        // setOrderedNodes, since arrangeNodes sets it to null when done.
        if (orderedNodes == null) {
            return;
        }

        CLANode max = findPivotNode();
        if (max == null) {
            return;
        }

        // find the position of the pivot node in the ordered nodes
        int size = orderedNodes.length;
        int cc = 0;

        int documentindex = 0;
        for (int document = 0; document < size; document++) {
            if ((CLANode) orderedNodes[document] == max) {
                cc = documentindex;
            }
            documentindex++;
        }

        // Positions count around the circle, starting at 1 on the pivot. With size 5 and the pivot
        // at index 2, indexes 0..4 get 4, 5, 1, 2, 3, so index 0 continues from where the last
        // index leaves off.
        int current = (size + 1) - cc;
        // add the position of each node to the clusters at the other end
        // of its links
        for (int index = 0; index < size; index++) {
            CLANode node = (CLANode) orderedNodes[index];
            if (node == max) {
                current = 1;
            }

            // Only false-flagged nodes add weight, and only through links in the state that
            // markLinksBetween sets with direction false: state one for links leaving this
            // cluster, state two for links entering it.
            if (node.hasFalseFlag()) {
                Enumeration links = node.getOutLinks();
                CLCluster foundCluster;
                while (links.hasMoreElements()) {
                    CLLink link = (CLLink) links.nextElement();
                    if (link.getFrom().getCluster() == this) {
                        if (link.isStateOne()) {
                            foundCluster = link.getTo().getCluster();
                            foundCluster.weightSum += current;
                            foundCluster.weightCount++;
                        }
                    }
                    if (link.getTo().getCluster() == this) {
                        if (link.isStateTwo()) {
                            foundCluster = link.getFrom().getCluster();
                            foundCluster.weightSum += current;
                            foundCluster.weightCount++;
                        }
                    }
                }
            }
            current++;
        }

    }

    // *****Cluster arrangement
    /**
     * Arrange all nodes in this cluster around the circle of this cluster.
     * 
     * @param nbShuffles number of random shuffles used when the cluster has
     *        more than 7 nodes
     * @param direction flag value set on the nodes
     */
    void arrangeNodes(int nbShuffles, boolean direction) {
        arrangeNodes(nbShuffles, direction, true);
    }

    /**
     * Arrange all nodes in this cluster around the circle of this cluster.
     * 
     * @param nbShuffles number of random shuffles used when the cluster has
     *        more than 7 nodes
     * @param direction flag value set on the nodes
     * @param withFlagsSet - if true, the flags are set
     */
    void arrangeNodes(int nbShuffles, boolean direction, boolean withFlagsSet) {
        setMarked(true);
        // countCrossings reads these arrays during the search; clearLinkArrays releases them at
        // the end.
        buildLinkArrays();

        int nbNodes = nodes.size();

        // orderedNodes is set to null at the end of every arrangement, so prevNodes is non-null
        // only if setOrderedNodes supplied an order beforehand. shuffleNodes then starts from that
        // order.
        CLNode[] prevNodes = orderedNodes;

        // initialize the best data structure
        bestAngle = 0.0;
        // Because both start at MAX_VALUE, the first order with a finite cost is always accepted
        // and fills orderedNodes.
        bestCost = Double.MAX_VALUE;
        bestSecondary = Double.MAX_VALUE;

        // This must be allocated before the search, which copies each new best order into it.
        orderedNodes = new CLNode[nbNodes];
        // The exhaustive search stops at 7 nodes, since each of the 7! orders gets a full angle
        // search; larger clusters use shuffles.
        if (nbNodes <= 7) // exhaustively search the permutations.
        {
            searchPermutations();
        } else {
            shuffleNodes(prevNodes, nbShuffles);
        }
        // place the nodes in a circle with the best path and set the flags.
        placeNodesOnCircle(orderedNodes, bestAngle);
        // Flags are set only after final placement; false leaves them untouched.
        if (withFlagsSet) {
            setAllFlags(direction);
        }
        orderedNodes = null;
        clearLinkArrays();
    }

    /**
     * Search through all possible permutations of a cluster
     */
    void searchPermutations() {
        int nbNodes = nodes.size();
        int nodeIndex = 0;
        CLNode[] arr = new CLNode[nbNodes];
        int[] p = new int[nbNodes];

        Enumeration ns = getNodes();
        while (ns.hasMoreElements()) {
            arr[nodeIndex++] = (CLNode) ns.nextElement();
        }

        for (int i = 0; i < nbNodes; i++) {
            p[i] = 0;
        }

        evaluateOrder(arr);
        int i = 0;
        // This is Heap's algorithm. p[i] counts the swaps made at level i; an even level swaps
        // with slot 0 and an odd level with slot p[i]. Each step changes the order by one swap,
        // and all n! orders are evaluated once (5040 for 7 nodes).
        while (i < (nbNodes - 1)) {
            if (p[i] < i) {
                int j = (i % 2 == 0) ? 0 : p[i];
                swap(arr, j, i);
                p[i]++;
                i = 0;
                evaluateOrder(arr);
            } else {
                p[i] = 0;
                i++;
            }
        }
    }

    /**
     * Shuffle nodes to find the best placement for this cluster.
     * 
     * @param arr pool to arrange
     * @param nbShuffles number of shuffles
     */
    void shuffleNodes(CLNode[] arr, int nbShuffles) {
        // For random shuffle.
        Random random = new Random(0);

        int nbNodes = nodes.size();
        int nodeIndex = 0;
        CLNode[] nodeArr = new CLNode[nbNodes];

        // arr must hold at least nbNodes entries. Its order is copied, and arr itself is not
        // reordered.
        if (arr != null) {
            for (int i = 0; i < nbNodes; i++) {
                nodeArr[i] = arr[i];
            }
        } else {
            Enumeration ns = getNodes();
            while (ns.hasMoreElements()) {
                nodeArr[nodeIndex++] = (CLNode) ns.nextElement();
            }
        }
        // evaluate the order
        evaluateOrder(nodeArr);

        // now shuffle the nodes and evaluate it again a number of times
        for (int i = 0; i < nbShuffles; i++) {
            // Only slots 0..nbNodes-3 are permuted. swapIndex is below nbNodes-2-j, so j+swapIndex
            // never exceeds nbNodes-3, and the last two slots keep their nodes (with 8 nodes,
            // slots 6 and 7 stay). Inside the loop the bound is at least 1, as nextInt requires.
            // Each shuffle starts from the previous shuffled order, not from the best.
            for (int j = 0; j < (nbNodes - 2); j++) {
                // swap a random node with j => their order is shuffled.
                int swapIndex = random.nextInt(nbNodes - 2 - j);
                swap(nodeArr, j, j + swapIndex);
            }
            evaluateOrder(nodeArr);
        }
    }

    /**
     * Swap two node in array.
     */
    void swap(CLNode[] arr, int i, int j) {
        CLNode tempNode = arr[i];
        arr[i] = arr[j];
        arr[j] = tempNode;
    }

    /**
     * Evaluate an order to decide if this order is the new best.
     * 
     * @param arr order of node.
     */
    void evaluateOrder(CLNode[] arr) {
        double angle = findBestAngle(arr);
        // Costs are read from node positions, so the nodes are placed first; findBestAngle leaves
        // them at its last tried angle. Crossings weigh 1 within links, 2 between cluster links,
        // and 0 between the two sets.
        placeNodesOnCircle(arr, angle);
        double cost = computeCost(false);
        double secondary = countCrossings(1.0, 2.0, 0.0);
        double delta = cost - bestCost;
        if (delta < 0.0) {
            delta = -delta;
        }

        // An order wins if its cost is at least 0.5 lower, or if its cost is within 0.5 and it has
        // fewer weighted crossings. The stored best cost can therefore rise by up to 0.5 in
        // exchange for fewer crossings.
        if ((cost < (bestCost - 0.5))
                || ((delta < 0.5) && (secondary < bestSecondary))) {
            bestCost = cost;
            bestSecondary = secondary;
            bestAngle = angle;
            // orderedNodes must be at least as long as arr.
            System.arraycopy(arr, 0, orderedNodes, 0, arr.length);
        }
    }

    /**
     * Set the sorted array of nodes.
     */
    void setOrderedNodes(CLANode[] nodes) {
        orderedNodes = nodes;
    }

    /**
     * Get the sorted array of nodes.
     */
    CLANode[] getOrderedNodes() {
        // The array cast checks the runtime type, so it succeeds only for null or an array created
        // as CLANode[].
        return (CLANode[]) orderedNodes;
    }

    /**
     * Place the sorted array of nodes on the circle at the best angle.
     */
    void applyBestAngle() {
        // orderedNodes must have been set through setOrderedNodes.
        double angle = findBestAngle(orderedNodes);
        placeNodesOnCircle(orderedNodes, angle);
    }

    /**
     * Place array of node in a circle in the cluster. Use the angle and all
     * other information to position this array of nodes.
     * 
     * @param arr array of nodes in this cluster to place in a circle
     */
    void placeNodesOnCircle(CLNode[] arr, double angle) {
        double currAngle = angle;
        // Example: 4 nodes from angle 0 go to 0, PI/2, PI and 3PI/2. With an empty array only the
        // root is placed.
        double angleIncrement = (2.0f * Math.PI) / arr.length;
        // place nodes in the calculated order
        for (int index = 0; index < arr.length; index++) {
            arr[index].setCenter(
                    (float) (centerX + radius * Math.cos(currAngle)),
                    (float) (centerY + radius * Math.sin(currAngle)));
            currAngle += angleIncrement;
        }
        if (getRoot() != null) {
            getRoot().setCenter(centerX, centerY);
        }
    }

    /**
     * Set the flag for all nodes in this cluster to <code>direction</code>
     */
    void setAllFlags(boolean direction) {
        Enumeration enume = getNodes();
        while (enume.hasMoreElements()) {
            ((CLNode) enume.nextElement()).moveTo(direction);
        }

        // set the root flag as well
        if (getRoot() != null) {
            getRoot().moveTo(direction);
        }
    }

    /**
     * Find the best orientation for the current selected cluster.
     */
    double findBestAngle(CLNode[] arr) {
        // These locals shadow the bestCost and bestAngle fields, which keep the best order's
        // values for evaluateOrder.
        double bestCost = Double.MAX_VALUE;
        double bestAngle = 0.0;

        double angle = 0.0;
        // do a coarse positioning in steps of 45 degrees
        for (int i = 0; i < 8; i++) {
            placeNodesOnCircle(arr, angle);
            double cost = computeCost(true);
            if (cost < bestCost) {
                bestCost = cost;
                bestAngle = angle;
            }
            angle += Math.PI / 4.0;
        }
        double startAngle;
        // look in the neighborhood of the best with finer steps
        for (int i = 16; i <= 256; i *= 4) {
            startAngle = bestAngle - (3.0f * Math.PI) / (double) i;
            for (int j = 0; j < 7; j++) {
                placeNodesOnCircle(arr, startAngle);
                double cost = computeCost(true);
                if (cost < bestCost) {
                    bestCost = cost;
                    bestAngle = startAngle;
                }
                startAngle += Math.PI / i;
            }
        }

        if (getRoot() != null) {
            double[] time = new double[1];
            // computeOverlapPenalty reads current positions, so the nodes are put back at the best
            // angle first.
            placeNodesOnCircle(arr, bestAngle);
            // search up to 90 steps of half a degree on each side
            bestAngle = refineAngle(arr, bestAngle, computeOverlapPenalty(),
                    90, 0.008726646259971648, time);
        }

        return bestAngle;
    }

    /**
     * Given an initial angle and its overlap penalty, refine the angle.
     * 
     * @param arr array of cluster nodes
     * @param angle best known angle
     * @param criteria overlap penalty at the given angle
     * @param count number of steps to try on each side
     * @param step angle step
     * @param time receives the penalty of the returned angle
     */
    double refineAngle(CLNode[] arr, double angle, double criteria, int count,
            double step, double[] time) {
        // give up once the step is below PI / 4000
        if (step < (Math.PI / 4000.0) || (criteria == 0)) {
            time[0] = criteria;
            return angle;
        }

        // Starting from the step PI/360 used by findBestAngle, one recursive level runs with
        // PI/3600 and 10 steps. The next level would use PI/36000, which is below PI/4000, so it
        // returns at once.
        double a1, othercriteria, a0 = angle, c0 = criteria;
        double a2 = angle, c2 = criteria;
        // Scans count-1 steps upward. Ties move the angle further out. The scan stops at zero
        // penalty, or at the first worse angle once the best penalty is below 1, meaning no root
        // link passes through a node.
        for (int i = 1; i < count; i++) {
            a1 = angle + (i * step);
            placeNodesOnCircle(arr, a1);
            othercriteria = computeOverlapPenalty();
            if (othercriteria <= c2) {
                a2 = a1;
                c2 = othercriteria;
                if (c2 == 0) {
                    break;
                }
            } else if (c2 < 1) {
                break;
            }
        }
        double[] ot2 = new double[1];
        a2 = refineAngle(arr, a2, c2, 10, step / 10.0, ot2);
        double ot = ot2[0];
        for (int i = 1; i < count; i++) {
            a1 = angle - (i * step);
            placeNodesOnCircle(arr, a1);
            othercriteria = computeOverlapPenalty();
            if (othercriteria <= c0) {
                a0 = a1;
                c0 = othercriteria;
                if (c0 == 0) {
                    break;
                }
            } else if (c0 < 1) {
                break;
            }
        }
        double[] ot1 = new double[1];
        a0 = refineAngle(arr, a0, c0, 10, step / 10.0, ot1);
        double ot3 = ot1[0];
        // If the start angle had a real overlap and both sides reach a clear angle, the side
        // closer to the start wins. Otherwise the lower penalty wins, and a tie goes to the lower
        // side. Nodes are left at the last angle tried, not at the returned one.
        if ((criteria > 1) && (ot < 1) && (ot3 < 1)) {
            if (Math.abs(angle - a2) < Math.abs(angle - a0)) {
                time[0] = ot;
                return a2;
            }
            time[0] = ot3;
            return a0;
        } else {
            if (ot < ot3) {
                time[0] = ot;
                return a2;
            }
            time[0] = ot3;
            return a0;
        }
    }

    /**
     * Given the current positioning of a cluster, compute the angular cost of
     * the out links of its nodes.
     */
    double computeCost(boolean forward) {
        double totalangle = 0.0;
        double triangle, value, upcost, componentvalue;

        // for each node and then for each out link find the angle
        for (Enumeration ns = getNodes(); ns.hasMoreElements();) {
            CLNode node = (CLNode) ns.nextElement();

            if (node.hasOutLinks()) {
                for (Enumeration olinks = node.getOutLinks(); olinks
                        .hasMoreElements();) {
                    CLLink link = (CLLink) olinks.nextElement();

                    // Creates a triangle using the node point, cluster center,
                    // and the cluster point the link is aimed at.
                    float linkX = link.getFromX(this);
                    float linkY = link.getFromY(this);
                    double centerX2LinkX = centerX - linkX;
                    double centerY2LinkY = centerY - linkY;
                    double link2ClusterX = linkX - link.getClusterX(this);
                    double link2ClusterY = linkY - link.getClusterY(this);
                    double centerX2LinkX2 = Math.sqrt(centerX2LinkX
                            * centerX2LinkX + centerY2LinkY * centerY2LinkY);
                    double link2ClusterX2 = Math.sqrt(link2ClusterX
                            * link2ClusterX + link2ClusterY * link2ClusterY);

                    // Zero-length vectors would divide by zero, so such links add nothing.
                    if ((centerX2LinkX2 == 0.0) || (link2ClusterX2 == 0)) {
                        continue;
                    }

                    // The angle lies between the vector from the link point to the center and the
                    // vector from the cluster point to the link point. It is 0 when the link
                    // points straight away from the center.
                    triangle = (centerX2LinkX * link2ClusterX)
                            + (centerY2LinkY * link2ClusterY);

                    // Gets the angle between two vectors using the dot product
                    // of the two vectors.
                    componentvalue = triangle
                            / (centerX2LinkX2 * link2ClusterX2);

                    // Find the angle acos = radian
                    value = Math.acos(componentvalue);

                    // *****Compute cost
                    // all angles when forward, otherwise only angles above PI/16
                    if (forward || (value > (Math.PI / 16.0))) {
                        // This normalizes the angle so that PI/2 costs 1, PI costs 4 and PI/4
                        // costs 0.25. With forward false, angles up to PI/16 (11.25 degrees) cost
                        // nothing.
                        value = (2.0f * value) / Math.PI;
                        upcost = value * value;
                        totalangle += upcost;
                    }
                }
            }
        }
        return totalangle;
    }

    /**
     * Compute the penalty for the out links of the root node passing near or
     * through the nodes of this cluster.
     */
    private double computeOverlapPenalty() {
        if (getRoot() == null) {
            return 0;
        }

        boolean validangle = false;
        double overlap = 0;
        double minratio = 0;

        CLNode proot = getRoot();
        // the overlap is computed using only the out links of the root
        if (proot.hasOutLinks()) {
            for (Enumeration olinks = proot.getOutLinks(); olinks
                    .hasMoreElements();) {
                CLLink link = (CLLink) olinks.nextElement();

                // create a triangle using the node point, cluster center, and
                // the cluster point the link is aimed at.
                float fromX = link.getFromX(this);
                float fromY = link.getFromY(this);
                float toX = link.getClusterX(this);
                float toY = link.getClusterY(this);
                // find the distance between this node and the point that the
                // link is aiming at in the current cluster
                for (Enumeration nsmiddle = getNodes(); nsmiddle
                        .hasMoreElements();) {
                    CLNode node = (CLNode) nsmiddle.nextElement();
                    double distance = distanceToSegment(fromX, fromY, toX, toY,
                            node.getCenterX(), node.getCenterY());
                    if (distance < node.getRadius()) {
                        // the link passes through a node
                        validangle = true;
                    }

                    if (distance == 0) {
                        // the link passes through the node center,
                        // count huge penalty of overlap.
                        overlap += 10000;
                    } else if (distance < node.getRadius()) {
                        // The penalty is ratio**2, constrained so that the
                        // ratio is at most 100
                        double ratio = Math.min(node.getRadius() / distance,
                                100.0);
                        overlap += (ratio * ratio);
                    } else if (distance != Double.MAX_VALUE) {
                        double ratio = node.getRadius() / distance;
                        minratio = Math.max(minratio, ratio * ratio);
                    }
                }
            }
        }
        // Every link passing within a node's radius adds a ratio squared above 1, while a clear
        // placement returns at most 0.999. Any overlapping angle therefore ranks above any clear
        // one, and refineAngle uses 1 as the threshold. Example: radius 10 at distance 5 adds 4;
        // at distance 20 it gives 0.25.
        if (validangle) {
            return overlap;
        } else {
            return Math.min(0.999, minratio);
        }
    }

    /**
     * Distance from a point to a segment, or Double.MAX_VALUE when the segment
     * is too short or the point does not project onto it.
     */
    private double distanceToSegment(float fromX, float fromY, float toX,
            float toY, float centerX, float centerY) {
        double dx = toX - fromX;
        double dy = toY - fromY;
        double length = dx * dx + dy * dy;

        // return a very big distance
        if (length < 0.000010) {
            return Double.MAX_VALUE;
        }

        // find the projection of node to the link segment
        double projectionRatio = ((centerX - fromX) * dx + (centerY - fromY)
                * dy)
                / length;

        // A point beyond either end of the segment gives MAX_VALUE, not its distance to the
        // endpoint. For the segment (0,0) to (10,0), point (5,3) gives 3 and point (12,1) gives
        // MAX_VALUE.
        if (projectionRatio < 0) {
            return Double.MAX_VALUE;
        } else if (projectionRatio > 1) {
            return Double.MAX_VALUE;
        } else {
            double ptoProjectionX = fromX + projectionRatio * dx
                    - centerX;
            double ptoProjectionY = fromY + projectionRatio * dy
                    - centerY;
            return Math.sqrt(ptoProjectionX * ptoProjectionX + ptoProjectionY
                    * ptoProjectionY);
        }
    }

    /**
     * Given a current positioning of a cluster, compute the weighted number of
     * crossings between its links.
     * 
     * @param onWeight weight of a crossing between two links of the first array
     * @param clusterWeight weight of a crossing between two cluster links
     * @param enclosedClusterWeight weight of a crossing between a cluster link
     *        and a link of the first array
     */
    double countCrossings(double onWeight, double clusterWeight,
            double enclosedClusterWeight) {
        double count = 0;
        float x1, y1, x2, y2, x3, y3, x4, y4;

        // The arrays are built on demand and then stay until clearLinkArrays.
        if ((links == null) || (clusterLinks == null)) {
            buildLinkArrays();
        }

        // 1. compute intra cluster crossing info
        if (onWeight > 0.0) {
            // Part 1 needs a positive weight. Parts 2 and 3 are skipped only for a negative
            // weight, and a zero weight runs them without adding anything. Parts 1 and 2 count
            // each pair once.
            for (int i = 0; i < links.length; i++) {
                // find the two point of line1
                x1 = links[i].getFrom().getCenterX();
                y1 = links[i].getFrom().getCenterY();
                x2 = links[i].getTo().getCenterX();
                y2 = links[i].getTo().getCenterY();

                // for each of the following links
                for (int j = i + 1; j < links.length; j++) {
                    // find the two point of line2
                    x3 = links[j].getFrom().getCenterX();
                    y3 = links[j].getFrom().getCenterY();
                    x4 = links[j].getTo().getCenterX();
                    y4 = links[j].getTo().getCenterY();

                    // count crossings
                    if (segmentsIntersect(x1, y1, x2, y2, x3, y3, x4, y4)) {
                        count += onWeight;
                    }

                }
            }
        }

        // 2. compute cluster oriented crossing
        if (clusterWeight >= 0.0) {
            // for every link r1
            for (int i = 0; i < clusterLinks.length; i++) {
                x1 = clusterLinks[i].getFromX(this);
                y1 = clusterLinks[i].getFromY(this);
                x2 = clusterLinks[i].getClusterX(this);
                y2 = clusterLinks[i].getClusterY(this);

                // consider all other link
                for (int j = i + 1; j < clusterLinks.length; j++) {
                    // find the other line points
                    x3 = clusterLinks[j].getFromX(this);
                    y3 = clusterLinks[j].getFromY(this);
                    x4 = clusterLinks[j].getClusterX(this);
                    y4 = clusterLinks[j].getClusterY(this);

                    if (segmentsIntersect(x1, y1, x2, y2, x3, y3, x4, y4)) {
                        count += clusterWeight;
                    }
                }
            }
        }

        // 3. crossings between cluster links and the other links
        if (enclosedClusterWeight >= 0.0) {
            for (int i = 0; i < clusterLinks.length; i++) {
                x1 = clusterLinks[i].getFromX(this);
                y1 = clusterLinks[i].getFromY(this);
                x2 = clusterLinks[i].getClusterX(this);
                y2 = clusterLinks[i].getClusterY(this);

                for (int j = 0; j < links.length; j++) {
                    x3 = links[j].getFrom().getCenterX();
                    y3 = links[j].getFrom().getCenterY();
                    x4 = links[j].getTo().getCenterX();
                    y4 = links[j].getTo().getCenterY();

                    if (segmentsIntersect(x1, y1, x2, y2, x3, y3, x4, y4)) {
                        count += enclosedClusterWeight;
                    }
                }
            }
        }

        // return the final result
        return count;
    }

    /**
     * Return true iff the two line segments intersects
     */
    static boolean segmentsIntersect(float x1, float y1, float x2, float y2,
            float x3, float y3, float x4, float y4) {
        float xi;
        float yi;
        double sub;
        double dx12 = x2 - x1;
        double dy12 = y2 - y1;
        double dx34 = x4 - x3;
        double dy34 = y4 - y3;

        // check for zero length line segment
        if ((dx12 == 0) && (dy12 == 0)) {
            return false;
        } else if ((dx34 == 0) && (dy34 == 0)) {
            return false;
        }

        // now check for parallel line segment
        sub = (dx12 * dy34) - (dx34 * dy12);
        if (sub == 0) {
            return false;
        }

        // ok now we gotta find the intersection point
        xi = (float) ((x1 * (dx34 * dy12) - x3 * (dx12 * dy34) + (y3 - y1)
                * dx12 * dx34) / -sub);

        yi = (float) ((y1 * (dx12 * dy34) - y3 * (dx34 * dy12) + (x3 - x1)
                * dy12 * dy34) / sub);

        // finally we must see if we are dealing with vertical line segments
        if (Math.abs(dx12) > Math.abs(dy12)) {
            // Each segment is tested on its dominant axis, so a vertical or horizontal segment is
            // never tested on an axis where its span is a single value. The first segment excludes
            // its endpoints and the second includes them, so a crossing at an endpoint of the
            // first does not count. Example: (0,0)-(10,0) and (5,-5)-(5,5) meet at (5,0), inside
            // both, so the result is true.
            if ((xi <= Math.min(x1, x2)) || (Math.max(x1, x2) <= xi)) {
                return false;
            }
        } else {
            if ((yi <= Math.min(y1, y2)) || (Math.max(y1, y2) <= yi)) {
                return false;
            }
        }

        if (Math.abs(dx34) > Math.abs(dy34)) {
            if ((xi < Math.min(x3, x4)) || (Math.max(x3, x4) < xi)) {
                return false;
            }
        } else {
            if ((yi < Math.min(y3, y4)) || (Math.max(y3, y4) < yi)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Construct the array of intra cluster links and inter cluster links. The
     * arrays are stored in fields for use in computing crossings.
     * 
     */
    void buildLinkArrays() {
        // Enumerations have no size, so each one is walked once to count and once to fill. Nodes
        // and links must not change between the passes, or the fill overruns or leaves nulls.
        // links gets the in-links whose source is their own node; clusterLinks gets all out-links,
        // the root's included.
        Enumeration ecls = getInterClusterLinks();
        int linkindex = 0;
        while (ecls.hasMoreElements()) {
            ecls.nextElement();
            linkindex++;
        }
        links = new CLLink[linkindex];

        ecls = getAllLinks();
        linkindex = 0;
        while (ecls.hasMoreElements()) {
            ecls.nextElement();
            linkindex++;
        }
        clusterLinks = new CLLink[linkindex];

        // fill this new array of links from the in and out links of all nodes
        ecls = getInterClusterLinks();
        linkindex = 0;
        while (ecls.hasMoreElements()) {
            links[linkindex++] = (CLLink) ecls.nextElement();
        }

        ecls = getAllLinks();
        linkindex = 0;
        while (ecls.hasMoreElements()) {
            clusterLinks[linkindex++] = (CLLink) ecls.nextElement();
        }
    }

    /**
     * Return true iff the cluster has links out of any node.
     */
    boolean hasLinks() {
        if (clusterLinks == null) {
            buildLinkArrays();
        }

        return (clusterLinks.length != 0);
    }

    /**
     * Release link arrays for gc.
     */
    void clearLinkArrays() {
        links = null;
        clusterLinks = null;
    }
} // end of the CLCluster class definition
