package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * Iterator over a HT-based graph member list. To be used for elements of a
 * graph. (not for the edges and nodes of a graph in the same time, since no
 * element type safety is provided).
 */
public class HTBaseGraphMemberListIterator {
    /**
     * the current iteration element
     */
    HTBaseGraphMember current;

    /**
     * Construct a graph member list iterator for the given list
     * 
     * @param list the list to iterate over
     * @param toLast if <code>true</code>, the iteration starts backwards
     *            starting from the last element. If <code>false</code>, the
     *            iteration starts forwards from the first element
     */
    public HTBaseGraphMemberListIterator(HTBaseGraphMemberList list,
            boolean toLast) {
        // toLast only picks the start. The direction comes from calling nextObject or prevObject,
        // and the two may be mixed.
        if (toLast)
            this.current = list.getLast();
        else {
            this.current = list.getFirst();
        }

    }

    /**
     * Constructor of a graph member list initializer to iterate from the given
     * graph member onwards.
     * 
     * @param start the member to start the iteration from
     */
    public HTBaseGraphMemberListIterator(HTBaseGraphMember start) {
        init(start);
    }

    /**
     * Initialize the iterator.
     * 
     * @param start the member to start iterating from.
     */
    public final void init(HTBaseGraphMember start) {
        this.current = start;
    }

    /**
     * Return the boolean flag about the existence of a next graph member.
     * 
     * @return <code>true</code> if the next graph member exists, or
     *         <code>false</code> otherwise
     */
    public final boolean hasNext() {
        return this.current != null;
    }

    /**
     * Return the boolean flag about the existence of a previous graph member.
     * 
     * @return <code>true</code> if the previous graph member exists, or
     *         <code>false</code> otherwise
     */
    public final boolean hasPrev() {
        // This is the same test as hasNext. Example: for A,B,C, nextObject returns A and moves to
        // B; prevObject then returns B, not A.
        return this.current != null;
    }

    /**
     * Return the next graph member in the list. If no more graph members exist
     * (see hasNext), calling this method will throw an exception.
     * 
     * @return the next graph member
     */
    public final HTBaseGraphMember nextObject() {
        HTBaseGraphMember next = this.current;
        // When the list is used up, current is null and this line throws NullPointerException.
        this.current = this.current._next;
        return next;
    }

    /**
     * Return the previous graph member from the list. If there is no previous
     * graph member available (see hasPrev), calling this method will throw an
     * exception.
     * 
     * @return the previous graph member
     */
    public final HTBaseGraphMember prevObject() {
        HTBaseGraphMember prev = this.current;
        // When current is null, this line throws NullPointerException.
        this.current = this.current._prev;
        return prev;
    }

}
