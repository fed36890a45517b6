package ilog.views.eclipse.graphlayout.runtime.tree;

import java.util.ArrayList;

/**
 * Process spanning tree and other ordering chores on a graph.
 */
final class TSpanTree
    extends TGraphAlgorithm
{
    /** Marks how many nodes have been visited so far in the graph. */
    private int visitedCount = 0;
    /** If true, edges between visited nodes and other nodes are searched to continue the traversal. */
    private boolean handleCycles;

    /**
     * Constructor.
     */
    TSpanTree(TGraph graph, boolean handleCycles)
    {
        super(graph);
        this.handleCycles = handleCycles;
    }

    /**
     * Frees the memory associated with this object.
     */
    @Override
    void release()
    {
        super.release();
    }

    /**
     * Process chores on current graph only (without subgraphs)
     */
    void layoutSpanTree()
    {
        // The node array doubles as traversal state: indices below visitedCount hold visited
        // nodes, and swapNode keeps them packed at the front.
        TGraph graph = getGraph();
        int nodeCount = graph.getNodeCount();

        // The budget is 7 * nodeCount, one nodeCount for each of seven progress phases: first
        // sort, traversal (one per visited node), root update, pruning, final sort, resetRoots and
        // computeMaxDepth.
        startStep(graph.getPercentD(), 7*nodeCount);
        int i = 0;
        // compute weights, set indexes, and reorder children.
        for (i = 0; i < nodeCount; i++)
        {
            // Each node's index starts as its slot in the graph. Children are sorted before the
            // traversal so that visitFrom meets them in this order.
            final TNode node = graph.getNode(i);
            node.computeWeight();
            node.setIndex(i);
            node.sortChildren(graph, true);
            addPercPoints(1);
            layoutStepPerformed();
        }

        // With an invisible root, starting at 1 keeps index 0, where that root is expected, out of
        // findNextRoot and the traversal.
        visitedCount = 0;
        TNode root = graph.getInvisibleRoot();
        int rootCount = 0;
        if (root != null) {
            visitedCount = 1;
        }

        // Process all nodes.
        TNode component;
        // Each pass starts a new tree at the heaviest unvisited node and ends when findNextRoot
        // returns null, once every node is visited. Without handleCycles, findClosingEdge returns
        // null, so each tree comes from one visitFrom call.
        for (component = findNextRoot();
             component != null;
             component = findNextRoot())
        {
            rootCount++;

            // Process all nodes in one graph component.
            for (;component != null; component = findClosingEdge())
            {
                // Perform spanning tree on graph component.
                visitFrom(component);

            } // for (;component != null; component = findClosingEdge())
        } // for (component = findNextRoot(); component != null; component = findNextRoot())

        // Must run before the scans below, which walk from index 0 only while nodes have no
        // parent.
        orderNodes();

        // update invisible root
        if (root != null)
        {
            if (rootCount > 1)
            {
                root.allocateChildren(rootCount);
                // With several trees, the parentless nodes from index 1 on become children of the
                // invisible root. With one tree it gets no children and is swapped to index 1.
                i = 1;
                // Assign current roots as new root's children
                while (i < nodeCount &&
                       graph.getNode(i).getParent() == null)
                {
                    TNode childNode = graph.getNode(i);
                    root.addChild(childNode);
                    childNode.setSibling(root);
                    i++;
                }
            }
            else if (nodeCount > 1) {
                // Move invisible root to position 1.
                graph.swapNode(root, 1);
            }
        }
        addPercPoints(nodeCount);
        layoutStepPerformed();

        // Fix neighbors and prune virtual children of the roots.
        boolean isRadial = graph.isRadial();
        i = 0;
        // Relies on orderNodes having put every parentless node first.
        while (i < nodeCount && graph.getNode(i).getParent() == null)
        {
            TNode node = graph.getNode(i);
            if (isRadial)
            {
                // Radial layouts empty both neighbor slots before fixNeighbors runs.
                node.setNeighbor(0, null);
                node.setNeighbor(1, null);
            }
            node.fixNeighbors(isRadial);
            node.pruneVirtualChildren(isRadial);
            i++;
        }

        addPercPoints(nodeCount);
        layoutStepPerformed();

        // Arrange children in columns.
        computeNodeSpacing();
        layoutStepPerformed();

        // reorder children of all nodes.
        nodeCount = graph.getNodeCount();
        // nodeCount was read again because computeNodeSpacing adds row nodes, so those are sorted
        // too.
        for (i = 0; i < nodeCount; i++)
        {
            TNode node = graph.getNode(i);
            node.sortChildren(graph, false);
            addPercPoints(1);
            layoutStepPerformed();
        }
        graph.resetRoots();
        addPercPoints(nodeCount);
        layoutStepPerformed();
        graph.computeMaxDepth();
        addPercPoints(nodeCount);
        layoutStepPerformed();
    }

    /**
     * Process chores for whole graph including subgraphs.
     */
    void layoutSubGraphs()
    {
        // Subgraphs are laid out after this graph, depth first. Each gets its own TSpanTree with
        // handleCycles true, whatever this object's setting, and is released before the next one.
        // Subgraph nodes without a graph are skipped.
        layoutSpanTree();

        // process subgraphs
        TNodeIterator iterator = getGraph().subgraphIterator();

        while (iterator.hasNext())
        {
            TGraph subGraph = iterator.next().getSubgraph();

            if (subGraph == null)
            {
                continue;
            }
            TSpanTree subTree = new TSpanTree(subGraph, true);
            subTree.layoutSubGraphs();
            subTree.release();
        }
    }

    /**
     * Returns first (heaviest) node that has not been processed yet.
     */
    private TNode findNextRoot()
    {
        // Scans unvisited indices only. Ties keep the earliest node because the test is strictly
        // greater, and the first candidate is taken whatever its weight.
        TGraph graph = getGraph();
        TNode node = null;
        int weight = 0;
        int i;
        int nodeCount = graph.getNodeCount();

        for (i = visitedCount; i < nodeCount; i++)
        {
            TNode testnode = graph.getNode(i);
            if (node == null || testnode.getWeight() > weight)
            {
                node = testnode;
                weight = testnode.getWeight();
            }
        }
        return node;
    }


    /**
     * Returns the heaviest non-visited node reachable from a visited node,
     * after linking it to that visited node.
     */
    private TNode findClosingEdge()
    {
        if (handleCycles == false) {
            return null;
        }

        TGraph graph = getGraph();
        TNode source;
        TNode closingSource = null;
        TNode node = null;
        int weight = 0;
        int nodeCount = graph.getNodeCount();
        int sourceCount;

        // Search for an edge between visited nodes and non-visited ones.
        for (int i = 0; i < visitedCount; i++)
        {
            // Ordered children are consumed here. An edge with both ends visited is deleted from
            // both nodes so later scans skip it.
            source = graph.getNode(i);

            sourceCount = source.getOrderedCount(); // it may have more once we delete edges
            for (int j = 0; j < sourceCount; j++)
            {
                TNode target = source.getOrderedChild(j);

                // Diff between visited and non-visited.
                if (target.isIndexBelow(visitedCount))
                {
                    // Both ends are visited: remove the edge from the structure.
                    source.removeOrderedChild(target);
                    target.removeOrderedChild(source);
                    // j-- and the refreshed count re-examine the child that shifted into slot j.
                    j--;
                    sourceCount = source.getOrderedCount();
                }
                // Select 'heaviest' edge as closing one.
                else if (node == null || target.getWeight() > weight)
                {
                    // The heaviest unvisited neighbor of any visited node wins; on ties the first
                    // one found is kept.
                    node = target;
                    closingSource = source;
                    weight = target.getWeight();
                }
            }
        }

        if (node != null)
        {
            // The chosen edge becomes a tree edge and leaves both ordered lists. The caller then
            // runs visitFrom from the returned node.
            closingSource.addChild(node);
            node.setSibling(closingSource);
            // Remove this edge for next time we parse the spanning tree.
            closingSource.removeOrderedChild(node);
            node.removeOrderedChild(closingSource);
        }

        return node;
    }

    /**
     * Visits non-visited nodes from given root and all ordered children.
     */
    private void visitFrom(TNode root)
    {
        // Breadth-first traversal using the node array as the queue: slots id to visitedCount - 1
        // are visited but not yet expanded. Example: with visitedCount 3 the root moves to slot 3,
        // and its two unvisited children go to slots 4 and 5, which the loop expands next.
        TGraph graph = getGraph();
        int    id = visitedCount;

        graph.swapNode(root, visitedCount++);

        for (; id < visitedCount; id++)
        {
            TNode node = graph.getNode(id);
            addPercPoints(1);
            layoutStepPerformed();

            // Visit all children that have not been visited yet.
            for (int i = 0; i < node.getChildCount(); i++)
            {
                TNode child = node.getChild(i);

                // A child already visited is dropped from the child list, which cuts cycles so
                // each node keeps one parent. i-- revisits the child that shifted into slot i.
                if (child.isIndexBelow(visitedCount))
                {
                    node.removeChild(child);
                    i--;
                }
                else
                {
                    child.setSibling(node);
                    graph.swapNode(child, visitedCount++);
                }
            }
        }
    }

    /**
     * Moves root nodes in front of the node set.
     */
    private void orderNodes()
    {
        // Clears the ordered children, which the traversal no longer needs, and packs parentless
        // nodes at the front in their existing order. A node swapped back to slot i always has a
        // parent, because every parentless node seen so far is already below j.
        TGraph graph = getGraph();
        TNode node;
        int i, j;
        int nodeCount = graph.getNodeCount();

        j = 0;
        for (i = 0; i < nodeCount; i++)
        {
            node = graph.getNode(i);
            node.clearOrderedChildren();
            if (node.getParent() == null)
            {
                graph.swapNode(node, j);
                j++;
            }
        }
    }

    /**
     * Rearranges the children of all nodes of a non-radial graph into columns.
     */
    private void computeNodeSpacing()
    {
        TGraph graph = getGraph();

        if (graph.isRadial())
        {
            return;
        }

        // First, count the nodes that have to be allocated for the columns.
        int count = graph.getNodeCount();
        // count is fixed first, so row nodes added by arrangeChildren are never arranged
        // themselves. The total span is allocated once, up front, and only when positive.
        int i = 0;
        int j = 0;
        for (i = 0; i < count; i++)
        {
            j += computeSpan(graph.getNode(i));
        }
        if (j > 0) {
            graph.allocateNodes(j);
        }

        for (i = 0; i < count; i++)
        {
            arrangeChildren(graph.getNode(i));
        }
    }

    /**
     * Returns the number of nodes to allocate for arranging the children
     * of this node.
     */
    private int computeSpan(TNode node)
    {
        // Example: 10 children, none neighbors, vCount 5, cCount 2, dCount 1. Then max is 2 and
        // min is 5 - 2 + 1 = 4, so a non-D node needs 2 + (4 + 1) / 2 = 4 nodes. A type D node
        // adds (10 - 8 + 1) / 2 = 1, giving 5.
        int count = node.getChildCount();
        int vCount = node.getVirtualChildCount();
        int cCount = node.getDefaultCount();
        int dCount = node.getDefaultIndex();

        int acc = vCount + cCount + dCount; 

        if (node.getNeighbor(0) != null)
        {
            count--;
        }
        if (node.getNeighbor(1) != null)
        {
            count--;
        }

        // Neighbor children do not count, matching the early return in arrangeChildren.
        if (count <= 1)
        {
            return 0;
        }

        int max = Math.max(cCount, dCount);
        int min = vCount - max + Math.min(cCount, dCount);

        if (node.isTypeD() == false)
        {
            return max + (min + 1)/2;
        }
        else
        {
            return max + (min + 1)/2 + (count - acc + 1)/2;
        }
    }

    /**
     * Attempts different ways of arranging a node's subtree.
     */
    private void arrangeChildren(TNode node)
    {
        int count = node.getChildCount();
        int eCount = count;

        // The early returns here match computeSpan, which sized the allocation made in
        // computeNodeSpacing.
        if (node.getNeighbor(0) != null)
        {
            eCount--;
        }
        if (node.getNeighbor(1) != null)
        {
            eCount--;
        }

        // If node has at most one child besides its neighbors, return
        if (eCount <= 1)
        {
            if (node.isTypeD())
            {
                // if node has one child but is type D assign right
                // position value to node.
                node.setState(0);
            }
            return;
        }

        // If node still has no children, return
        int rsrv = node.getVirtualChildCount() + node.getDefaultCount() + node.getDefaultIndex();
        if (node.isTypeD() == false && rsrv == 0)
        {
            return;
        }

        ArrayList virtualChild = new ArrayList();
        ArrayList aChild       = new ArrayList();
        ArrayList dChild       = new ArrayList();
        ArrayList neighborChild = new ArrayList();

        // split children into neighbor, virtual, type D and other children
        for (int i = 0; i < count; i++)
        {
            // A type D node sends every child that is neither neighbor nor virtual to dChild, so
            // dChild and aChild are never both non-empty.
            TNode child = node.getChild(i);
            if (node.isNeighbor(child))
            {
                neighborChild.add(child);
            }
            else if (node.isVirtualChild(child))
            {
                virtualChild.add(child);
            }
            else if (node.isTypeD())
            {
                dChild.add(child);
            }
            else
            {
                aChild.add(child);
            }
        }

        // check total number of children just obtained
        if (virtualChild.size() + dChild.size() == 0)
        {
            return;
        }

        node.reorderByPairs(getGraph(), virtualChild);
        node.reorderByPairs(getGraph(), dChild);

        // cspace gives the last virtual row its two column children plus either every aChild child
        // or the single row node the type D column hangs below it. Example: 4 aChild children and
        // no dChild give 6. locount covers the neighbors plus the first row node.
        int locount = 1 + neighborChild.size();
        int cspace  = 2 + (dChild.size() == 0 ? aChild.size() : 1);
        node.allocateChildren(locount);

        // add neighbors back 1st
        for (int i = 0, n = neighborChild.size(); i < n; i++)
        {
            TNode currentChild = (TNode) neighborChild.get(i);
            node.addChild(currentChild);
            currentChild.setParent(node);
        }

        // lay out the virtual children, then the type D children, in columns
        TNode lastNewNode = layoutChildColumn(node, virtualChild, cspace, 0, true);
        // The type D column hangs from the last virtual row, or from node when there are no
        // virtual children. Its last row gets 2 slots.
        lastNewNode = layoutChildColumn(lastNewNode, dChild, 2, 0, false);

        if (lastNewNode != null)
        {
            lastNewNode.setState(node.getState());
            node.setState(0);
        }

        // spread out aChild children
        for (int i = 0, n = aChild.size(); i < n; i++)
        {
            // The return at 448 guarantees that a row node exists to take these children.
            TNode currentChild = (TNode) aChild.get(i);
            lastNewNode.addChild(currentChild);
            currentChild.setParent(lastNewNode);
        }
        // make this node counterpart of new child
        if (node != lastNewNode)
        {
            node.setCounterpart(lastNewNode);
        }
    }

    /**
     * Lays out a column of children.
     * Returns the last node added for the column rows.
     * Our columns are only two wide.
     */
    private TNode
    layoutChildColumn(TNode node,
                      ArrayList nodeFirst,
                      int moirs,
                      int st,
                      boolean sp)
    {
        // First gather relevant children
        int count = nodeFirst.size();
        // Don't do anything for an empty list
        if (count == 0)
        {
            // Returning node lets the caller chain the next column from it.
            return node;
        }

        // st = 0 puts a node in column A when both columns are equal,
        // otherwise it goes to column B.
        ArrayList seenNodesA = new ArrayList(); // places child in column A
        ArrayList seenNodesB = new ArrayList(); // places child in column B

        // First insert nodes of types 18 and 17 in their columns
        TNode child;
        // With sp set, type 18 children go to column A and type 17 to column B before any others,
        // whatever their list position.
        if (sp)
        {
            for (int i = 0; i < count; i++)
            {
                child = (TNode) nodeFirst.get(i);

                if (child.getType() == 18)
                {
                    seenNodesA.add(child);
                }
                else if (child.getType() == 17)
                {
                    seenNodesB.add(child);
                }
            }
        }

        // Then insert remaining nodes column by column
        for (int i = 0; i < count; i++)
        {
            // Example: five plain children with st 0 land in A, B, A, B, A, so A holds three, B
            // two, and rows is 3.
            child = (TNode) nodeFirst.get(i);

            // Skip already seen nodes: they have been inserted
            // in column already.
            if (!sp ||
                ((child.getType() != 18) &&
                 (child.getType() != 17))
               )
            {
                // Then insert remaining nodes in shortest column.
                if (seenNodesA.size() < seenNodesB.size())
                {
                    seenNodesA.add(child);
                }
                else if (seenNodesA.size() > seenNodesB.size())
                {
                    seenNodesB.add(child);
                }
                // Columns of equal size: st selects the column
                else if (st == 0)
                {
                    seenNodesA.add(child);
                }
                else
                {
                    seenNodesB.add(child);
                }
            }
        } // for i

        // children at this point are stored in columns 0 & 1
        TNode        currentNode = node;
        TNode        lNode = node;
        float    maxKidSpan = 0;
        boolean lastPass    = false;
        TGraph        graph        = getGraph();
        int            rows        = Math.max(seenNodesB.size(), seenNodesA.size());
        int            axis        = graph.getAxis();

        // Builds a chain: the first row node hangs from node, and each further row node hangs from
        // the row before it. Rows other than the last get 3 slots: column A child (neighbor 0),
        // column B child (neighbor 1), next row node.
        currentNode = graph.addNode();
        node.addChild(currentNode);
        currentNode.setParent(node);
        currentNode.setState(0);

        for (int i = 0; i < rows; i++)
        {
            // Get column 0 and 1 children on the same row.
            if (i == (rows - 1))
            {
                lastPass = true;
            }

            lNode = currentNode;

            // the last row node gets moirs children, the others 3
            currentNode.allocateChildren(lastPass ? moirs : 3);

            if (i < seenNodesA.size())
            {
                // Enlarges the row node to the size of the child.
                child       = (TNode) seenNodesA.get(i);
                // After both columns, the row's extent along axis is the larger child's, and 0
                // along 1 - axis.
                maxKidSpan = child.getSize(axis);
                if (maxKidSpan > currentNode.getSize(axis))
                {
                    currentNode.setSize(axis, maxKidSpan);
                }
                currentNode.setSize(1 - axis, 0);

                child.setParent(currentNode);
                currentNode.addChild(child);
                currentNode.setNeighbor(0, child);
            }

            if (i < seenNodesB.size())
            {
                // Enlarges the row node to the size of the child.
                child       = (TNode) seenNodesB.get(i);
                maxKidSpan = child.getSize(axis);
                if (maxKidSpan > currentNode.getSize(axis))
                {
                    currentNode.setSize(axis, maxKidSpan);
                }
                currentNode.setSize(1 - axis, 0);

                child.setParent(currentNode);
                currentNode.addChild(child);
                currentNode.setNeighbor(1, child);
            }

            if (lastPass == false)
            {
                currentNode = graph.addNode();
                lNode.addChild(currentNode);
                currentNode.setParent(lNode);
                lNode.setState(0);
            }
        }
        // Callers use the last row node as parent for the next column or the remaining children.
        return lNode;
    }

}
