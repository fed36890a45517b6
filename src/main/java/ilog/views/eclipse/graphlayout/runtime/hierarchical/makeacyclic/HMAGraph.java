/*
 * A cycle-breaking graph whose removals can be undone. The overridden removeNode and removeEdge
 * call the base removal and then append the element to a log. The restore methods swap the log out
 * and replay it through addNode and addEdge. A single flag decides whether nodes keep
 * edge-priority totals. prepareTwoCycleSearch turns the flag off and zeroes every node's totals.
 * prepareNodeStripping rebuilds the totals from the current edges and turns the flag back on.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;

import java.util.Vector;

/**
 * Graph used to break the cycles of a hierarchical graph. Nodes and edges
 * removed from this graph are only removed temporarily: they are remembered
 * and can be put back by <code>restoreTemporaryRemovedNodes</code> and
 * <code>restoreTemporaryRemovedEdges</code>. The nodes keep running totals of
 * the priorities of their edges while priorities are enabled.
 */
public class HMAGraph extends HTBaseGraph {

    /**
     * Nodes removed since the last restore, in removal order
     */
    private Vector tempRemovedNodes = new Vector();

    /**
     * Edges removed since the last restore, in removal order
     */
    private Vector tempRemovedEdges = new Vector();

    /**
     * Whether the nodes update their priority totals when edges are added,
     * removed or change their priority
     */
    private boolean priorityEnabled = true;

    /**
     * Creates an empty graph.
     */
    public HMAGraph() {
        super();
    }

    /**
     * Returns whether the nodes keep the totals of the priorities of their
     * edges up to date when edges are added or removed.
     * 
     * @return <code>true</code> if priorities are tracked
     */
    public final boolean isPriorityEnabled() {
        // This returns the same flag as isPriorityUpdateEnabled; the class has no separate switch
        // for updates.
        return priorityEnabled;
    }

    /**
     * Returns whether a change of the priority of an edge updates the
     * priority totals of its end nodes.
     * 
     * @return <code>true</code> if priorities are tracked
     */
    public final boolean isPriorityUpdateEnabled() {
        return priorityEnabled;
    }

    /**
     * Removes a node and its incident edges. The node and the edges are
     * remembered as temporarily removed.
     * 
     * @param node the node to remove
     */
    @Override
    public void removeNode(HTBaseNode node) {
        // The base removal runs first, and only then is the node appended to the log.
        super.removeNode(node);
        tempRemovedNodes.addElement(node);
    }

    /**
     * Removes an edge. The edge is remembered as temporarily removed.
     * 
     * @param edge the edge to remove
     */
    @Override
    public void removeEdge(HTBaseEdge edge) {
        // Edges are logged in removal order, which restoreTemporaryRemovedEdges can replay forward
        // or backward.
        super.removeEdge(edge);
        tempRemovedEdges.addElement(edge);
    }

    /**
     * Forgets the temporarily removed nodes.
     */
    public final void emptyTemporaryRemovedNodes() {
        // Clearing the log makes the removals permanent as far as later restore calls are
        // concerned.
        tempRemovedNodes.removeAllElements();
    }

    /**
     * Forgets the temporarily removed edges.
     */
    public final void emptyTemporaryRemovedEdges() {
        tempRemovedEdges.removeAllElements();
    }

    /**
     * Adds the temporarily removed nodes back to the graph, in the order in
     * which they were removed.
     */
    public final void restoreTemporaryRemovedNodes() {
        Vector nodes = tempRemovedNodes;
        // The field is replaced before replaying. The old vector is read while the field starts
        // empty, so any removal made during the replay is logged in the new vector.
        tempRemovedNodes = new Vector();
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            addNode((HTBaseNode) nodes.elementAt(i));
        }
    }

    /**
     * Adds the temporarily removed edges back to the graph between their
     * current source and target nodes (so an edge reversed while it was
     * removed comes back reversed).
     * 
     * @param reverseOrder if <code>true</code>, the edges are added back in
     *            the reverse order of their removal, otherwise in the order
     *            of their removal
     */
    public final void restoreTemporaryRemovedEdges(boolean reverseOrder) {
        Vector edges = tempRemovedEdges;
        tempRemovedEdges = new Vector();
        int n = edges.size();
        for (int i = 0; i < n; i++) {
            // Example with three logged edges: reverseOrder reads indices 2, 1, 0, undoing the
            // removals last-first; otherwise the indices are 0, 1, 2.
            HTBaseEdge edge = (HTBaseEdge) edges.elementAt(reverseOrder ? n
                    - 1 - i : i);
            // The same edge object is passed back with its own current ends, so no new edge is
            // created.
            addEdge(edge, edge.getHTSource(), edge.getHTTarget());
        }
    }

    /**
     * Prepares the search for 2-cycles: the priority totals are no longer
     * tracked automatically and are reset on all nodes, so that the search
     * can accumulate them itself.
     */
    final void prepareTwoCycleSearch() {
        // The flag goes off before the reset, so edge changes during the search no longer feed the
        // totals that the search sums up itself.
        priorityEnabled = false;
        HMANodeIterator iter = getNodes(false);
        while (iter.hasNext()) {
            iter.next().resetPriorities();
        }
    }

    /**
     * Prepares the stripping of sources and sinks: the priority totals of
     * all nodes are computed from their current edges, and are tracked
     * automatically from now on.
     */
    final void prepareNodeStripping() {
        // Totals are zeroed first, so that counts left from an earlier phase are not added a
        // second time.
        HMANodeIterator iter = getNodes(false);
        while (iter.hasNext()) {
            iter.next().resetPriorities();
        }
        HMAEdgeIterator eiter = getEdges(false);
        while (eiter.hasNext()) {
            HMAEdge edge = eiter.next();
            // Each edge adds to its source's outgoing total and its target's incoming total
            // exactly once.
            edge.getHMASource().addOutEdgePriority(edge);
            edge.getHMATarget().addInEdgePriority(edge);
        }
        // Tracking is switched on only after the totals match the current edges. From here on,
        // later additions and removals keep the totals in step.
        priorityEnabled = true;
    }

    /**
     * Returns an iterator over the nodes of the graph.
     * 
     * @param toLast whether to start from the last node
     * @return the node iterator
     */
    HMANodeIterator getNodes(boolean toLast) {
        return new HMAGraphNodeIterator(this, toLast);
    }

    /**
     * Returns an iterator over the edges of the graph.
     * 
     * @param toLast whether to start from the last edge
     * @return the edge iterator
     */
    HMAEdgeIterator getEdges(boolean toLast) {
        return new HMAGraphEdgeIterator(this, toLast);
    }
}
