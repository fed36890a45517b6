/*
 * Finds a set of edges of an HMAGraph whose reversal breaks every cycle, and can also number the
 * nodes in topological order. run first takes out self loops and records them, then checks each
 * 2-cycle and reverses the edge on the side with fewer unbreakable edges or less priority. It then
 * repeatedly strips sources and sinks; when only nodes with both in- and out-edges remain, it
 * reverses all in-edges of the node with the cheapest in-cut and stripping resumes. Nodes and
 * edges taken out through removeNode and removeEdge are put back by the restore calls at the end
 * of each phase. The two stacks are shared by stripping and numbering and are left empty after
 * each.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

//----------------------------------------------------------------
// CLASS Algorithm
//
//Purposes:
//this class finds the set of edges to reverse to break all cycles
//in a hierarchical graph.
//
//Description:
//this pass strips off types of edges from the nodes:
//1) self loops
//2) 2-cycles
//3) sources and sinks
//then it restores the temporarily removed nodes and edges.
//    
//
//Performances:
//let N be the number of nodes, M the number of edges
//O(NxM)

public final class Algorithm extends
        ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.Algorithm {

    /**
     * Self loops removed in step one; read back by getSelfLoops and removed again before
     * topological numbering.
     */
    private Vector selfLoopEdges;

    /**
     * Edges chosen in step two, each already marked as part of a 2-cycle; all of them are reversed
     * at the end of reverseTwoCycles.
     */
    private Vector twoCycleEdges;

    /**
     * Nodes whose in-degree has reached zero, waiting to be stripped; also reused by
     * assignTopologicalOrder, where the pop order sets the numbers.
     */
    private Stack sourceStack;

    /**
     * Nodes whose out-degree has reached zero, waiting to be stripped; filled by the initial scan,
     * releaseSources and reverseInEdges.
     */
    private Stack sinkStack;

    /**
     * When true, run also calls assignTopologicalOrder after stripping; false unless
     * setTopologicalOrdering changes it.
     */
    private boolean topologicalOrdering;

    /**
     * Construct a makeacyclic algorithm with a given graph.
     */
    public Algorithm(HMAGraph graph, IlvGraphLayout layout,
            PercCompleteController pcc) {
        // init comes first so the base class holds the graph, layout and progress controller
        // before any step runs; the vectors start at five entries and grow by five.
        init(graph, layout, pcc);
        selfLoopEdges = new Vector(5, 5);
        twoCycleEdges = new Vector(5, 5);
        sourceStack = new Stack();
        sinkStack = new Stack();
        topologicalOrdering = false;
    }

    /**
     * @see ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.Algorithm#clean
     */
    @Override
    public void clean() {
        // Afterwards both lists are null, so getSelfLoops and getTwoCycles fall back to
        // LayoutUtil.GetVoidEnumeration.
        super.clean();
        selfLoopEdges = null;
        twoCycleEdges = null;
        sourceStack = null;
        sinkStack = null;
    }

    /**
     * @see ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.Algorithm#run
     */
    @Override
    public void run() {
        HMAGraph graph = getHMAGraph();
        // Clears leftovers from any earlier pass, so the restore calls at the end of stripping and
        // numbering deal only with what this run removed.
        graph.emptyTemporaryRemovedNodes();
        graph.emptyTemporaryRemovedEdges();

        // Self loops must go first: a node with a loop keeps an in-edge and an out-edge forever,
        // so it could never become a source or sink during stripping.
        removeSelfLoops();

        reverseTwoCycles();

        stripNodes();

        if (isTopologicalOrdering()) {
            assignTopologicalOrder();
        }

    }

    //-----------------------------------------------------------
    // removeSelfLoops -> step 1
    // 
    // Performances:
    // O(M)

    private void removeSelfLoops() {
        HMAGraph graph = getHMAGraph();

        HMAEdgeIterator eit = graph.getEdges(false);
        while (eit.hasNext()) {
            HTBaseEdge e = eit.next();
            if (e.isSelfLoop()) {
                graph.removeEdge(e);
                selfLoopEdges.addElement(e);
            }
        }

        // addPercPoints and layoutStepPerformed report progress after each phase and between
        // stripping rounds.
        addPercPoints(1);
        layoutStepPerformed();
    }

    //-----------------------------------------------------------
    // reverseTwoCycles -> step 2
    // 
    // Performances:
    // O(NxM)

    private void reverseTwoCycles() {
        HMAGraph graph = getHMAGraph();

        graph.prepareTwoCycleSearch();

        addPercPoints(1);
        layoutStepPerformed();

        HMANodeIterator nodeIter = graph.getNodes(false);
        while (nodeIter.hasNext()) {
            HMANode currentNode = (HMANode) nodeIter.next();

            HMAEdgeIterator edgeIter = null;

            //-- update priorities of neighbors on out edges...
            edgeIter = currentNode.outEdgeIterator();
            while (edgeIter.hasNext()) {
                HMAEdge outEdge = (HMAEdge) edgeIter.next();
                HMANode targetNode = outEdge.getHMATarget();
                targetNode.addInEdgePriority(outEdge);
            }

            //-- update priorities on in edges..
            edgeIter = currentNode.inEdgeIterator();
            while (edgeIter.hasNext()) {
                HMAEdge inEdge = (HMAEdge) edgeIter.next();
                HMANode sourceNode = inEdge.getHMASource();
                sourceNode.addOutEdgePriority(inEdge);
            }

            // With both loops above done, a target's out-totals hold only its edges back into
            // currentNode and its in-totals only the edges from currentNode, so a nonzero
            // out-total or unbreakable count means the pair forms a 2-cycle.
            edgeIter = currentNode.outEdgeIterator();
            while (edgeIter.hasNext()) {
                HMAEdge outEdge = (HMAEdge) edgeIter.next();
                HMANode targetNode = (HMANode) outEdge.getHMATarget();
                float targetOutPriority = targetNode.getOutPriorityTotal();
                float targetInPriority = targetNode.getInPriorityTotal();

                int targetOutUnbreakable = targetNode.getOutUnbreakableCount();
                int targetInUnbreakable = targetNode.getInUnbreakableCount();
                // No edge goes back from this target, so it is reset here; targets in a 2-cycle
                // are also sources of in-edges and are reset by the loop below.
                if (targetOutPriority == 0 && targetOutUnbreakable == 0) {
                    targetNode.resetPriorities();
                } else {
                    //it's a 2-cycle!
                    outEdge.markTwoCycle();
                    // Example: A->B with priority 1 and B->A with priority 3, no unbreakable
                    // edges: at A, B's out-total 3 >= in-total 1, so A->B is chosen; at B, A's
                    // out-total 1 < 3, so B->A is kept. More unbreakable edges on the back side
                    // decide before priorities do.
                    if (targetOutUnbreakable > targetInUnbreakable
                            || (targetOutUnbreakable == targetInUnbreakable && targetOutPriority >= targetInPriority)) {
                        twoCycleEdges.addElement(outEdge);
                    }

                }
            }
            // Every node touched by the two add loops is reset here or above, so the totals are
            // clear again for the next currentNode.
            edgeIter = currentNode.inEdgeIterator();
            while (edgeIter.hasNext()) {
                HMANode sourceNode = ((HMAEdge) edgeIter.next()).getHMASource();
                sourceNode.resetPriorities();
            }

        }

        addPercPoints(1);
        layoutStepPerformed();

        // revert 2cycle edges
        Enumeration enu = twoCycleEdges.elements();
        // Reversal waits until the scan is over, so every edge was judged against the original
        // directions.
        while (enu.hasMoreElements()) {
            HMAEdge edge = (HMAEdge) enu.nextElement();
            edge.toggleReversed();
            edge.reverse();
        }
    }

    //-----------------------------------------------------------
    // stripNodes -> step 3
    // 
    // Performances:
    // O(NxM)

    private void stripNodes() {
        HMAGraph graph = getHMAGraph();
        graph.prepareNodeStripping();

        addPercPoints(1);
        layoutStepPerformed();

        HMANodeIterator nodeIter = graph.getNodes(false);
        while (nodeIter.hasNext()) {
            HTBaseNode node = nodeIter.next();

            // A node with no in-edges counts as a source; one with no out-edges is pushed as a
            // sink only if it also has in-edges.
            if (node.getIndegree() == 0) {
                sourceStack.push(node);
            } else if (node.getOutdegree() == 0) {
                sinkStack.push(node);
            }
        }

        // One more than the node count, so the progress check cannot fail in the first round.
        int prevNodeCount = graph.getNumberOfNodes() + 1;
        while (graph.getNumberOfNodes() > 0) {

            // Releasing out-edges can create new sources, which land on the same stack and are
            // drained by this loop.
            while (!sourceStack.empty()) {
                HMANode node = (HMANode) sourceStack.pop();

                releaseTargets(node);

                // remove the node unless it was already removed
                if (node.getOwnerBaseGraph() != null) {
                    graph.removeNode(node);
                }
            }

            // Likewise, releasing in-edges can leave the sources of those edges with no out-edges,
            // making them new sinks.
            while (!sinkStack.empty()) {
                HMANode node = (HMANode) sinkStack.pop();

                releaseSources(node);

                if (node.getOwnerBaseGraph() != null) {
                    graph.removeNode(node);
                }
            }

            //here some nodes are strongly connected
            if (graph.getNumberOfNodes() >= prevNodeCount) {
                // A round that removed no node means stripping cannot progress, so the pass stops
                // with a logged runtime exception.
                LogResUtil
                        .logAndThrowRuntimeExc(IlvHierarchicalLayout.class, "graphlayout.expert.message.6450E"); //$NON-NLS-1$
            }
            prevNodeCount = graph.getNumberOfNodes();
            // Every node left has both in- and out-edges; the chosen node's in-edges are reversed
            // and it is pushed as a source, so the next round removes at least that node.
            if (prevNodeCount > 0) {
                addPercPoints(1);
                layoutStepPerformed();

                HMANode node = selectNextNode();
                reverseInEdges(node);
                sourceStack.push(node);
            }

        }

        // Every node and edge taken out above, including the edges reversed by reverseInEdges,
        // went through removeNode or removeEdge; these calls restore them.
        graph.restoreTemporaryRemovedNodes();
        graph.restoreTemporaryRemovedEdges(false);
        layoutStepPerformed();

    }

    /**
     * Picks the node whose in-edges are cheapest to reverse: fewest unbreakable in-edges, then the
     * smallest in-priority total, then the largest out-priority total, with ties keeping the
     * earlier node. Example: X (0 unbreakable, in 2.0, out 1.0) and Y (0, 2.0, 3.0) give Y.
     * Returns null only on an empty graph, which stripNodes never passes.
     */
    private HMANode selectNextNode() {
        //just select a node that has a minimum input in-cut.
        float minPriority = 0;
        float minOutPriority = 0;
        int minUnbreakable = 0;
        HMANode minNode = null;

        float priority = 0;
        float outPriority = 0;
        int unpriority = 0;

        HMANodeIterator nodeIter = getHMAGraph().getNodes(false);
        while (nodeIter.hasNext()) {
            HMANode node = (HMANode) nodeIter.next();
            priority = node.getInPriorityTotal();
            outPriority = node.getOutPriorityTotal();

            int inUnbreakable = node.getInUnbreakableCount();
            if (minNode == null
                    || (inUnbreakable < minUnbreakable
                            || (inUnbreakable == minUnbreakable && (priority < minPriority || (priority == minPriority && outPriority > minOutPriority))))) {
                minPriority = priority;
                minOutPriority = outPriority;
                minNode = node;
                minUnbreakable = inUnbreakable;
            }
        }
        return minNode;
    }

    /**
     * Removes each out-edge of node and pushes any target left with no in-edges as a new source;
     * the caller removes node itself.
     */
    private void releaseTargets(HMANode node) {
        HMAGraph graph = getHMAGraph();

        HMAEdgeIterator edgeIter = node.outEdgeIterator();
        while (edgeIter.hasNext()) {
            HMAEdge edge = (HMAEdge) edgeIter.next();

            HTBaseNode targetNode = edge.getHMATarget();
            graph.removeEdge(edge);
            if (targetNode.getIndegree() == 0) {
                sourceStack.push(targetNode);
            }
        }
    }

    /**
     * Mirror of releaseTargets for in-edges, pushing sources left with no out-edges onto
     * sinkStack.
     */
    private void releaseSources(HMANode node) {
        HMAGraph graph = getHMAGraph();

        HMAEdgeIterator edgeIter = node.inEdgeIterator();
        while (edgeIter.hasNext()) {
            HMAEdge edge = (HMAEdge) edgeIter.next();

            HTBaseNode sourceNode = edge.getHMASource();
            graph.removeEdge(edge);
            if (sourceNode.getOutdegree() == 0) {
                sinkStack.push(sourceNode);
            }
        }
    }

    //-----------------------------------------------------------
    // reverseInEdges
    // 
    // Performances:
    // O(NxM)

    private void reverseInEdges(HMANode node) {
        // Each in-edge is removed while it still enters node, then flagged and reversed, so node
        // ends with in-degree zero and can be pushed as a source; a source left without out-edges
        // becomes a sink.
        HMAGraph graph = getHMAGraph();

        HMAEdgeIterator edgeIter = node.inEdgeIterator();
        while (edgeIter.hasNext()) {
            HMAEdge edge = (HMAEdge) edgeIter.next();

            HTBaseNode sourceNode = edge.getHMASource();
            graph.removeEdge(edge);
            edge.toggleReversed();
            edge.reverse();

            if (sourceNode.getOutdegree() == 0) {
                sinkStack.push(sourceNode);
            }
        }
    }

    //-----------------------------------------------------------
    // assignTopologicalOrder
    // 

    private void assignTopologicalOrder() {
        // numbers the nodes in topological order, starting with 0
        // at the nodes without incoming edges (sources)

        HMAGraph graph = getHMAGraph();
        // Self loops are taken out again so that their nodes can reach in-degree zero.
        Enumeration loops = selfLoopEdges.elements();
        while (loops.hasMoreElements()) {
            graph.removeEdge((HTBaseEdge) loops.nextElement());
        }
        HMANodeIterator nodeIter = graph.getNodes(false);
        int topoNumber = 0;
        // Stack order decides the numbers: with A->B and A->C, if B's edge is visited first, A
        // gets 0, then C, popped first, gets 1 and B gets 2.
        while (nodeIter.hasNext()) {
            HTBaseNode node = nodeIter.next();
            if (node.getIndegree() == 0) {
                sourceStack.push(node);
            }
        }

        // No ownership check is needed here, since a node is pushed only at the moment its
        // in-degree reaches zero.
        while (!sourceStack.empty()) {
            HMANode node = (HMANode) sourceStack.pop();
            node.setOrderingNumber(topoNumber++);
            releaseTargets(node);
            graph.removeNode(node);

        }

        graph.restoreTemporaryRemovedNodes();
        graph.restoreTemporaryRemovedEdges(false);

    }

    //-----------------------------------------------------------
    // getHMAGraph

    private HMAGraph getHMAGraph() {
        // _graph is set by init, and the constructor only accepts an HMAGraph, so the cast holds.
        return (HMAGraph) _graph;
    }

    /**
     * @return the list of removed self loop edges
     */
    public Enumeration getSelfLoops() {
        // The list is null only after clean().
        if (selfLoopEdges != null) {
            return selfLoopEdges.elements();
        } else {
            return LayoutUtil.GetVoidEnumeration();
        }
    }

    /**
     * @return the list of removed 2 cycle edges
     */
    public Enumeration getTwoCycles() {
        if (twoCycleEdges != null) {
            return twoCycleEdges.elements();
        } else {
            return LayoutUtil.GetVoidEnumeration();
        }
    }

    /**
     * @param topologicalOrdering the TopologicalOrdering to set
     */
    public void setTopologicalOrdering(boolean topologicalOrdering) {
        this.topologicalOrdering = topologicalOrdering;
    }

    /**
     * @return the topologicalOrdering
     */
    public boolean isTopologicalOrdering() {
        return topologicalOrdering;
    }

}
