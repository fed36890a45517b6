package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

/**
 * Default node base class to be used with the Hierarchical Algorithm Framework.
 * It is not supposed to be used by clients of the framework directly.
 */
public class HTBaseNode extends HTBaseGraphMember {
    /**
     * First incoming arc to this node
     */
    protected HTBaseEdge _firstInEdge = null;

    /**
     * First outgoing arc from this node
     */
    protected HTBaseEdge _firstOutEdge = null;

    /**
     * Indegree of this node
     */
    protected int _indegree = 0;

    /**
     * Outdegree of this node
     */
    protected int _outdegree = 0;

    /**
     * Flag set if we are inside the removeNode function, used to control
     * correctly the removal of edges, working only from the edges incidence to
     * the node to remove, and not from the node that the edge leads to.
     */
    protected boolean _insideRemoveNode;

    /**
     * Default constructor
     */
    public HTBaseNode() {
    }

    /**
     * Add a new outgoing edge to this node
     * 
     * @param newOutEdge the edge to be added
     */
    public void addOutEdge(HTBaseEdge newOutEdge) {
        // New edges are added at the head, so the list is in reverse order of insertion. Example:
        // adding e1 then e2 gives e2, e1.
        newOutEdge.insertBeforeOutEdge(this, this._firstOutEdge);
        this._firstOutEdge = newOutEdge;
        this._outdegree++;
    }

    /**
     * Add a new incoming edge to this node
     * 
     * @param newInEdge the edge to be added
     */
    public void addInEdge(HTBaseEdge newInEdge) {
        // New edges are added at the head, so the list is in reverse order of insertion.
        newInEdge.insertBeforeInEdge(this, this._firstInEdge);
        this._firstInEdge = newInEdge;
        this._indegree++;
    }

    /**
     * Remove an outgoing edge from this node
     * 
     * @param rem the edge to be removed
     */
    public void removeOutEdge(HTBaseEdge rem) {
        // During removeNode the list and degree are already cleared. Without this early return, a
        // node with 3 outgoing edges would end at outdegree -3.
        if (this._insideRemoveNode) {
            return;
        }

        if (this._firstOutEdge == rem) {
            // When rem is the head, the value returned by the edge's unlink call becomes the new
            // head.
            this._firstOutEdge = rem.removeOutEdge();
        } else {
            rem.removeOutEdge();
        }

        // The degree is decremented without checking that rem belonged to this node.
        this._outdegree--;
    }

    /**
     * Remove an incoming edge from this node
     * 
     * @param rem the edge to be removed
     */
    public void removeInEdge(HTBaseEdge rem) {
        // During removeNode the list and degree are already cleared. Without this early return,
        // each removal would make the indegree go below zero.
        if (this._insideRemoveNode) {
            return;
        }

        if (this._firstInEdge == rem) {
            this._firstInEdge = rem.removeInEdge();
        } else {
            rem.removeInEdge();
        }

        this._indegree--;
    }

    /**
     * Test if the given edge exists in the outgoing edge
     * 
     * @param outEdge
     * @return <code>true</code> if it is contained or <code>false</code>
     *         otherwise
     */
    public final boolean containsOutEdge(HTBaseEdge outEdge) {
        // This walks the outgoing chain from its head. A null edge is never contained.
        return ((outEdge == null) ? false : outEdge
                .isContainedInOutgoing(_firstOutEdge));
    }

    /**
     * Test if the given edge exists in the incoming edge
     * 
     * @param inEdge
     * @return <code>true</code> if it is contained or <code>false</code>
     *         otherwise
     */
    public final boolean containsInEdge( HTBaseEdge inEdge) {
        return ((inEdge == null) ? false : inEdge
                .isContainedInIncoming(_firstInEdge));
    }

    /**
     * Sort the outgoing arcs from the node. This is an expensive operation.
     * 
     * @param sorter
     */
    protected void sortOutEdges(IlvArrayStableSort sorter) {
        if (_firstOutEdge != null) {
            // The sort runs on a copy of the list in an array, then the links are rebuilt from the
            // sorted order. An empty list is skipped.
            HTBaseEdge[] edges = this.getOutEdgesArray();
            sorter.sort(edges);
            this.restoreOutEdges(edges);
        }
    }

    /**
     * Sort the incoming arcs to the node, setting also the head of the incoming
     * arcs. This is an expensive operation.
     * 
     * @param sorter
     */
    protected void sortInEdges(IlvArrayStableSort sorter) {
        if (_firstInEdge != null) {
            // The sort runs on a copy of the list in an array, then the links are rebuilt from the
            // sorted order. An empty list is skipped.
            HTBaseEdge[] edges = this.getInEdgesArray();
            sorter.sort(edges);
            this.restoreInEdges(edges);
        }
    }

    /**
     * Set the position of the incoming edge, after the given arc (given edge
     * can be <code>null</code>).
     * 
     * @param edge the incoming edge to change the position of
     * @param after the edge after which the incoming edge should be moved to
     *            (can be <code>null</code> to put it at the beginning)
     */
    public final void setInEdgePosition(HTBaseEdge edge, HTBaseEdge after) {
        this._firstInEdge = this.setInEdgePositionCore(edge, after,
                this._firstInEdge);
    }

    /**
     * Move an incoming edge after another incoming edge.
     * 
     * @param edge the edge to be moved
     * @param after the edge after which the edge is moved (can be
     *            <code>null</code> to put it at the beginning)
     * @param firstInOrOut the first edge where the first parameter edge is a
     *            part of.
     * @return the new first in or out edge after execution (we return it since
     *         the first parameter (the reference) can't be passed by reference
     *         in java).
     */
    protected final HTBaseEdge setInEdgePositionCore(HTBaseEdge edge,
            HTBaseEdge after, HTBaseEdge firstInOrOut) {
        // Nothing happens if the edge already follows "after". With "after" null, this means the
        // edge is already the head.
        if (edge._prevInEdge == after) {
            return firstInOrOut;
        }

        // If the moved edge is the head, the head must be replaced before the edge is unlinked.
        if (firstInOrOut == edge) {
            firstInOrOut = edge.removeInEdge();
        } else {
            edge.removeInEdge();
        }

        edge.insertAfterInEdge(this, after);
        if (after == null) {
            // Moving the edge to the front makes the old head its successor.
            edge._nextInEdge = firstInOrOut;
            firstInOrOut = edge;
        }

        return firstInOrOut;
    }

    /**
     * Set the position of the outgoing edge, after the given arc (given edge
     * can be <code>null</code>).
     * 
     * @param edge the outgoing edge to change the position of
     * @param after the edge after which the outgoing edge should be moved to
     *            (can be <code>null</code> to put it at the beginning)
     */
    public final void setOutEdgePosition(HTBaseEdge edge, HTBaseEdge after) {
        this._firstOutEdge = this.setOutEdgePositionCore(edge, after,
                this._firstOutEdge);
    }

    /**
     * Move an outgoing edge after another outgoing edge.
     * 
     * @param edge the edge to be moved
     * @param after the edge after which the edge is moved (can be
     *            <code>null</code> to put it at the beginning)
     * @param firstInOrOut the first edge where the first parameter edge is a
     *            part of.
     * @return the new first in or out edge after execution
     */
    protected final HTBaseEdge setOutEdgePositionCore(HTBaseEdge edge,
            HTBaseEdge after, HTBaseEdge firstInOrOut) {
        // Nothing happens if the edge already follows "after". With "after" null, this means the
        // edge is already the head.
        if (edge._prevOutEdge == after) {
            return firstInOrOut;
        }

        if (firstInOrOut == edge) {
            firstInOrOut = edge.removeOutEdge();
        } else {
            edge.removeOutEdge();
        }

        edge.insertAfterOutEdge(this, after);
        if (after == null) {
            // Moving the edge to the front makes the old head its successor.
            edge._nextOutEdge = firstInOrOut;
            firstInOrOut = edge;
        }

        return firstInOrOut;
    }

    /**
     * Copy the outgoing edges into a new array.
     * 
     * @return an array of outgoing edges.
     */
    protected HTBaseEdge[] getOutEdgesArray() {
        // The array is sized by _outdegree. The chain length must equal it, or filling the array
        // overruns it or leaves null entries.
        HTBaseEdge[] outEdges = new HTBaseEdge[this._outdegree];

        HTBaseEdge current = this._firstOutEdge;
        int i = 0;
        while (current != null) {
            outEdges[i++] = current;
            current = current._nextOutEdge;
        }

        return outEdges;
    }

    /**
     * Copy the incoming edges into a new array.
     * 
     * @return an array of incoming edges.
     */
    protected HTBaseEdge[] getInEdgesArray() {
        // The array is sized by _indegree. The chain length must equal it, or filling the array
        // overruns it or leaves null entries.
        HTBaseEdge[] inEdges = new HTBaseEdge[this._indegree];

        HTBaseEdge current = this._firstInEdge;
        int j = 0;
        while (current != null) {
            inEdges[j++] = current;
            current = current._nextInEdge;
        }

        return inEdges;
    }

    /**
     * Restore the extracted outgoing edges, by replacing the old references of
     * the outgoing pointers with the stored ones in the given array.
     */
    private void restoreOutEdges(HTBaseEdge[] arcs) {
        // The degree is taken from the array. The head's prev and the tail's next are cleared, and
        // each neighbouring pair is linked. Example: [a,b,c] gives head a, a<->b<->c, with c's
        // next set to null.
        this._outdegree = arcs.length;
        if (this._outdegree > 0) {
            this._firstOutEdge = (arcs[0]);
            this._firstOutEdge._prevOutEdge = null;
            (arcs[this._outdegree - 1])._nextOutEdge = null;
        } else {
            this._firstOutEdge = (null);
        }

        for (int i = 1; i < this._outdegree; i++) {
            (arcs[i])._prevOutEdge = (arcs[i - 1]);
            (arcs[i - 1])._nextOutEdge = (arcs[i]);
        }
    }

    /**
     * Restore the extracted incoming edges, by replacing the old references of
     * the incoming pointers with the stored ones in the given array.
     */
    private void restoreInEdges(HTBaseEdge[] arcs) {
        // This works the same way as restoreOutEdges, for the incoming links.
        this._indegree = arcs.length;
        if (this._indegree > 0) {
            this._firstInEdge = (arcs[0]);
            this._firstInEdge._prevInEdge = null;
            (arcs[this._indegree - 1])._nextInEdge = null;
        } else {
            this._firstInEdge = (null);
        }

        for (int i = 1; i < this._indegree; i++) {
            (arcs[i])._prevInEdge = (arcs[i - 1]);
            (arcs[i - 1])._nextInEdge = (arcs[i]);
        }
    }

    /**
     * Get the number of outgoing edges of this node
     * 
     * @return number of outgoing edges
     */
    public final int getOutdegree() {
        return (this._outdegree);
    }

    /**
     * Get the number of incoming edges of this node
     * 
     * @return number of incoming edges
     */
    public final int getIndegree() {
        return (this._indegree);
    }

    /**
     * Get the degree of this node
     * 
     * @return number of incoming and outgoing edges
     */
    public final int getDegree() {
        return (this._indegree + this._outdegree);
    }

    /**
     * Return the first opposite edge from the given edge. For example, this
     * allows to traverse a path from an incoming or outgoing edge, moving in
     * the opposite direction.
     * 
     * @param edge the fixed edge from which we want to get the opposite one
     * @return the opposite edge from the given edge from which we call
     *         component method.
     */
    public HTBaseEdge getOppositeBaseEdge(HTBaseEdge edge) {
        // This returns the first incident edge other than the given one, checking incoming edges
        // first. On a path node with exactly two edges, that is the other path edge. If the given
        // edge is the only one, it returns null.
        return (this.getOppositeBaseEdge(edge, this._firstInEdge,
                this._firstOutEdge));
    }

    /**
     * Return the first opposite edge from the given edge. For example this
     * allows to traverse a path from an incoming or outgoing edge, moving in
     * the opposite direction.
     * 
     * @param edge the fixed edge from which we want to get the opposite one
     * @param firstInEdge the first incoming edge to search from
     * @param firstOutEdge the first outgoing edge to search from
     * @return the opposite edge from the given edge from which we call
     *         component method.
     */
    protected final HTBaseEdge getOppositeBaseEdge(HTBaseEdge edge,
            HTBaseEdge firstInEdge, HTBaseEdge firstOutEdge) {
        HTBaseEdge inEdge = firstInEdge;
        while (inEdge != null) {
            if (inEdge != edge) {
                return (inEdge);
            }
            inEdge = inEdge._nextInEdge;
        }
        HTBaseEdge outEdge = firstOutEdge;
        while (outEdge != null) {
            if (outEdge != edge) {
                return (outEdge);
            }
            outEdge = outEdge._nextOutEdge;
        }
        return (null);
    }

    /**
     * Hook called on an intermediate node of a path before it is removed from
     * the graph by <code>removePath</code>. Does nothing by default.
     */
    protected void actBeforeRemovePath() {
    }

}
