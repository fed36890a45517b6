package ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase;

/**
 * List of graph member elements, to be used in the HT graph model. Elements are
 * <code>HTBaseNode</code> instances if the list contains the nodes of a
 * graph, and it is of type <code>HTBaseEdge</code> if the list contains the
 * edges of a graph.
 */
public class HTBaseGraphMemberList {
    /**
     * First element of this list
     */
    private HTBaseGraphMember first = null;
    /**
     * Last element of this list
     */
    private HTBaseGraphMember last = null;
    /**
     * Size of the list
     */
    private int size = 0;

    /**
     * Get the first list element.
     * 
     * @return the first list element
     */
    public final HTBaseGraphMember getFirst() {
        return this.first;
    }

    /**
     * Get the last list element.
     * 
     * @return the last list element
     */
    public final HTBaseGraphMember getLast() {
        return this.last;
    }

    /**
     * Return the size of the list.
     * 
     * @return the size of the list
     */
    public final int getSize() {
        return this.size;
    }

    /**
     * Checks if the list contains the specific graph member
     * 
     * @param graphMember
     * @return <code>true</code> if the graph member is contained in the list
     */
    public final boolean contains(HTBaseGraphMember graphMember) {
        // Cost grows with list size. A null member is never contained.
        return ((graphMember != null) && graphMember.isContainedIn(this.first));
    }

    /**
     * Add a member at the end of the list.
     * 
     * @param graph the graph the member belongs to
     * @param graphMember the member to be added
     */
    public void add(HTBaseGraph graph, HTBaseGraphMember graphMember) {
        // The member is always appended at the end, and its owner becomes the graph. Nothing
        // checks whether the member is already in a list.
        if (this.last != null) {
            graphMember.insertAfter(graph, this.last);
            this.last = graphMember;
        } else {
            graphMember.insertBefore(graph, null);
            this.last = graphMember;
            this.first = graphMember;
        }

        this.size++;
    }

    /**
     * Remove a member from the list.
     * 
     * @param graphMember the member to be removed
     */
    public void remove(HTBaseGraphMember graphMember) {
        // first and last must be updated before graphMember.remove(), because that call clears the
        // links read here. Example: for a single element, first and last both become null.
        if (this.first == graphMember) {
            this.first = graphMember.getNextGraphMember();
        }

        if (this.last == graphMember) {
            this.last = graphMember.getPrevGraphMember();
        }

        graphMember.remove();
        // The size is decremented even if the member was not in this list.
        this.size--;
    }

}
