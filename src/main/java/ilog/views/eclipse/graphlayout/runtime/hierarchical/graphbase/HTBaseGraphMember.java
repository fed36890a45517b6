package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * Graph element class to be used by the Hierarchical Tree Algorithms.
 */
public class HTBaseGraphMember {
    /**
     * The object (Graph in our case) having this element as a member of the
     * graph
     */
    protected Object _owner = null;

    /**
     * The previous graph member in the list of elements of the owner graph
     */
    protected HTBaseGraphMember _prev = null;

    /**
     * The next graph member in the list of elements of the owner graph
     */
    protected HTBaseGraphMember _next = null;

    /**
     * Get the owner object of the graph member.
     * 
     * @return the object (e.g., Graph) which contains this element as a member.
     */
    public final Object getOwner() {
        return _owner;
    }

    /**
     * Get the owner base graph of this graph member. If the element is not
     * within a base graph, <code>null</code> will be returned.
     * 
     * @return owner base graph or <code>null</code> if the element is not
     *         within a base graph yet
     */
    public final HTBaseGraph getOwnerBaseGraph() {
        Object owner = _owner;
        // An owner can itself be a graph member, for example a nested element. The loop climbs the
        // owner chain until it reaches a graph or an owner that is not a member.
        while ((owner != null) && !(owner instanceof HTBaseGraph)
                && (owner instanceof HTBaseGraphMember)) {
            owner = ((HTBaseGraphMember) owner).getOwner();
        }
        if (owner instanceof HTBaseGraph)
            return ((HTBaseGraph) owner);
        else
            return (null);
    }

    /**
     * Add a graph member before the given graph member, in the list of the
     * owner object.
     * 
     * @param owner the element where this element is added
     * @param after the element before which this element is to be inserted
     */
    public final void insertBefore(Object owner, HTBaseGraphMember after) {
        // The member must be unlinked before this call. _prev is set only when "after" has a
        // predecessor; otherwise the old value stays. With "after" null, only the owner and _next
        // (set to null) change.
        this._owner = owner;
        this._next = after;
        if (after != null) {
            HTBaseGraphMember before = after._prev;
            after._prev = this;
            if (before != null) {
                before._next = this;
                this._prev = before;
            }
        }
    }

    /**
     * Add a graph member after the given graph member, in the list of the owner
     * object.
     * 
     * @param owner the element where this element is added
     * @param before the element after which this element is to be inserted
     */
    public final void insertAfter(Object owner, HTBaseGraphMember before) {
        // The member must be unlinked before this call. _next is set only when "before" has a
        // successor; otherwise the old value stays.
        this._owner = owner;
        this._prev = before;
        if (before != null) {
            HTBaseGraphMember after = before._next;
            before._next = this;
            if (after != null) {
                after._prev = this;
                this._next = after;
            }
        }
    }

    /**
     * Remove the current graph member from the list of the owner graph.
     */
    public final void remove() {
        // The neighbours are joined around this member. The list's first and last fields are not
        // touched here, so HTBaseGraphMemberList.remove updates them before calling this.
        if (this._prev != null) {
            this._prev._next = this._next;
        }

        if (this._next != null) {
            this._next._prev = this._prev;
        }

        this._prev = null;
        this._next = null;
        this._owner = null;
    }

    /**
     * Get the previous graph member in the list containing the current graph
     * member.
     * 
     * @return the previous graph member in the list containing the current
     *         graph member.
     */
    public final HTBaseGraphMember getPrevGraphMember() {
        return this._prev;
    }

    /**
     * Get the next graph member in the list containing the current graph
     * member.
     * 
     * @return the next graph member in the list containing the current graph
     *         member.
     */
    public final HTBaseGraphMember getNextGraphMember() {
        return this._next;
    }

    /**
     * Return whether this graph member is contained in the passed graph member
     * list.
     * 
     * @param list the first graph member of the list to search for this graph
     *            member
     * @return <code>true</code>, if this graph member is contained in the
     *         passed graph member list.
     */
    public final boolean isContainedIn(HTBaseGraphMember list) {
        // The search follows _next only, so a member that lies before the given start is not
        // found.
        while (list != null) {
            if (list == this) {
                return (true);
            }
            list = list._next;
        }
        return (false);
    }

}
