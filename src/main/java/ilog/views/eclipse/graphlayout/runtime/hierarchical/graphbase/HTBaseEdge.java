/*
 * Edges of an intrusive doubly linked adjacency structure. Each edge carries its own previous and
 * next links for its source's outgoing list and for its target's incoming list, so linking and
 * unlinking are constant-time pointer updates with no separate list cells. The insert and remove
 * methods here change only these neighbor links and the end field. No node's list head is touched,
 * so a caller that inserts at the front or removes the first edge must adjust the head itself.
 * reverse relinks through the node methods, while reverseTemporarily swaps only the end fields.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * Default edge base class to be used with the Hierarchical Algorithm
 * Framework. Besides being a member of the edge list of its graph, an edge is
 * linked into the outgoing list of its source node and the incoming list of
 * its target node. It is not supposed to be used by clients of the framework
 * directly.
 */
public class HTBaseEdge extends HTBaseGraphMember {
    /**
     * The source node of the edge
     */
    protected HTBaseNode _source = null;

    /**
     * The target node of the edge
     */
    protected HTBaseNode _target = null;

    /**
     * The previous edge in the incoming list of the target node
     */
    protected HTBaseEdge _prevInEdge = null;

    /**
     * The next edge in the incoming list of the target node
     */
    protected HTBaseEdge _nextInEdge = null;

    /**
     * The previous edge in the outgoing list of the source node
     */
    protected HTBaseEdge _prevOutEdge = null;

    /**
     * The next edge in the outgoing list of the source node
     */
    protected HTBaseEdge _nextOutEdge = null;

    /**
     * Default constructor
     */
    public HTBaseEdge() {
    }

    /**
     * Get the source node of the edge.
     * 
     * @return the source node
     */
    public final HTBaseNode getHTSource() {
        return _source;
    }

    /**
     * Get the target node of the edge.
     * 
     * @return the target node
     */
    public final HTBaseNode getHTTarget() {
        return _target;
    }

    /**
     * Return the end node of the edge that is opposite to the given node.
     * 
     * @param node one end node of the edge
     * @return the other end node
     */
    public final HTBaseNode getOppositeBaseNode(HTBaseNode node) {
        // The comparison is by identity. Any argument other than the source, including null or an
        // unrelated node, yields the source. For a self loop the target is returned, which is the
        // same node.
        if (node == _source) {
            return _target;
        }
        return _source;
    }

    /**
     * Return whether source and target of the edge are the same node.
     * 
     * @return <code>true</code> for a self loop
     */
    public final boolean isSelfLoop() {
        return _source == _target;
    }

    /**
     * Return whether the end nodes of this edge belong to different graphs.
     * 
     * @return <code>true</code> for an intergraph edge
     */
    public final boolean isIntergraphEdge() {
        // An edge with a missing end never counts as intergraph; the owners are compared by
        // reference.
        return (_source != null) && (_target != null)
                && (_source.getOwner() != _target.getOwner());
    }

    /**
     * Get the previous edge in the outgoing list of the source node.
     * 
     * @return the previous outgoing edge, or <code>null</code>
     */
    public final HTBaseEdge getPrevOutEdge() {
        return _prevOutEdge;
    }

    /**
     * Get the previous edge in the incoming list of the target node.
     * 
     * @return the previous incoming edge, or <code>null</code>
     */
    public final HTBaseEdge getPrevInEdge() {
        return _prevInEdge;
    }

    /**
     * Reverse the direction of the edge. If the edge is currently linked
     * into its end nodes (it belongs to a graph), it is unlinked from the
     * outgoing list of its source and the incoming list of its target, and
     * linked again with source and target exchanged.
     */
    public void reverse() {
        HTBaseNode oldSource = _source;
        HTBaseNode oldTarget = _target;
        // An edge without an owner or with a null end is taken as unlinked, so only its end fields
        // are swapped.
        boolean linked = (getOwner() != null) && (oldSource != null)
                && (oldTarget != null);
        if (linked) {
            // Unlinking happens while _source and _target still name the old ends, before the
            // swap.
            oldSource.removeOutEdge(this);
            oldTarget.removeInEdge(this);
        }
        _source = oldTarget;
        _target = oldSource;
        if (linked) {
            // After the swap, the edge is linked into the new source's outgoing list and the new
            // target's incoming list.
            _source.addOutEdge(this);
            _target.addInEdge(this);
        }
    }

    /**
     * Exchange source and target of the edge without changing the lists the
     * edge is linked in (the edge stays in the outgoing list of its former
     * source and the incoming list of its former target).
     */
    public final void reverseTemporarily() {
        // The list links stay unchanged. Afterwards the edge sits in the outgoing list of what is
        // now its target, until a second call swaps the ends back.
        HTBaseNode node = _source;
        _source = _target;
        _target = node;
    }

    /**
     * Link this edge as outgoing edge of the given node, before the given
     * edge of the outgoing list. The edge must be unlinked from any outgoing
     * list before this call.
     * 
     * @param source the new source node
     * @param before the edge before which this edge is inserted (can be
     *            <code>null</code>)
     */
    public final void insertBeforeOutEdge(HTBaseNode source,
            HTBaseEdge before) {
        this._source = source;
        // With a null before edge, both links end up null and the edge forms a one-element chain.
        this._nextOutEdge = before;
        this._prevOutEdge = null;
        if (before != null) {
            // Example: with outgoing chain A B, inserting E before B sets prev to A, B's previous
            // to E, A's next to E and E's previous to A, giving A E B. If B has no previous edge,
            // E becomes the front, while the node's head is left as it was.
            HTBaseEdge prev = before._prevOutEdge;
            before._prevOutEdge = this;
            if (prev != null) {
                prev._nextOutEdge = this;
                this._prevOutEdge = prev;
            }
        }
    }

    /**
     * Link this edge as incoming edge of the given node, before the given
     * edge of the incoming list. The edge must be unlinked from any incoming
     * list before this call.
     * 
     * @param target the new target node
     * @param before the edge before which this edge is inserted (can be
     *            <code>null</code>)
     */
    public final void insertBeforeInEdge(HTBaseNode target,
            HTBaseEdge before) {
        this._target = target;
        // The incoming links are spliced exactly like the outgoing case in insertBeforeOutEdge.
        this._nextInEdge = before;
        this._prevInEdge = null;
        if (before != null) {
            HTBaseEdge prev = before._prevInEdge;
            before._prevInEdge = this;
            if (prev != null) {
                prev._nextInEdge = this;
                this._prevInEdge = prev;
            }
        }
    }

    /**
     * Link this edge as outgoing edge of the given node, after the given edge
     * of the outgoing list. The edge must be unlinked from any outgoing list
     * before this call.
     * 
     * @param source the new source node
     * @param after the edge after which this edge is inserted (can be
     *            <code>null</code>)
     */
    public final void insertAfterOutEdge(HTBaseNode source, HTBaseEdge after) {
        this._source = source;
        this._prevOutEdge = after;
        this._nextOutEdge = null;
        if (after != null) {
            // Example: with chain A B, inserting E after A sets next to B, A's next to E, B's
            // previous to E and E's next to B, giving A E B. If A was last, E becomes the new last
            // edge.
            HTBaseEdge next = after._nextOutEdge;
            after._nextOutEdge = this;
            if (next != null) {
                next._prevOutEdge = this;
                this._nextOutEdge = next;
            }
        }
    }

    /**
     * Link this edge as incoming edge of the given node, after the given edge
     * of the incoming list. The edge must be unlinked from any incoming list
     * before this call.
     * 
     * @param target the new target node
     * @param after the edge after which this edge is inserted (can be
     *            <code>null</code>)
     */
    public final void insertAfterInEdge(HTBaseNode target, HTBaseEdge after) {
        this._target = target;
        this._prevInEdge = after;
        // When after is null, the edge is left as a one-element incoming chain.
        this._nextInEdge = null;
        if (after != null) {
            HTBaseEdge next = after._nextInEdge;
            after._nextInEdge = this;
            if (next != null) {
                next._prevInEdge = this;
                this._nextInEdge = next;
            }
        }
    }

    /**
     * Unlink this edge from the outgoing list it is in. The source node is
     * kept.
     * 
     * @return the edge that followed this edge in the outgoing list
     */
    public final HTBaseEdge removeOutEdge() {
        // The follower is captured before the links are cleared, so a caller can keep walking the
        // list after removing the current edge.
        HTBaseEdge next = this._nextOutEdge;
        if (this._prevOutEdge != null) {
            this._prevOutEdge._nextOutEdge = next;
        }
        if (next != null) {
            next._prevOutEdge = this._prevOutEdge;
        }
        // Both links are cleared, which meets the insert methods' precondition of an unlinked
        // edge. The source field is kept.
        this._prevOutEdge = null;
        this._nextOutEdge = null;
        return next;
    }

    /**
     * Unlink this edge from the incoming list it is in. The target node is
     * kept.
     * 
     * @return the edge that followed this edge in the incoming list
     */
    public final HTBaseEdge removeInEdge() {
        // Unlinks from the incoming chain the same way as removeOutEdge; the target field is kept.
        HTBaseEdge next = this._nextInEdge;
        if (this._prevInEdge != null) {
            this._prevInEdge._nextInEdge = next;
        }
        if (next != null) {
            next._prevInEdge = this._prevInEdge;
        }
        this._prevInEdge = null;
        this._nextInEdge = null;
        return next;
    }

    /**
     * Return whether this edge is contained in the outgoing list starting at
     * the given edge.
     * 
     * @param first the first edge of the outgoing list
     * @return <code>true</code> if contained
     */
    public final boolean isContainedInOutgoing(HTBaseEdge first) {
        // This is a linear walk along the outgoing links. A null start means an empty list and
        // gives false.
        while (first != null) {
            if (first == this) {
                return true;
            }
            first = first._nextOutEdge;
        }
        return false;
    }

    /**
     * Return whether this edge is contained in the incoming list starting at
     * the given edge.
     * 
     * @param first the first edge of the incoming list
     * @return <code>true</code> if contained
     */
    public final boolean isContainedInIncoming(HTBaseEdge first) {
        // Walks the incoming links in the same way; a null start gives false.
        while (first != null) {
            if (first == this) {
                return true;
            }
            first = first._nextInEdge;
        }
        return false;
    }
}
