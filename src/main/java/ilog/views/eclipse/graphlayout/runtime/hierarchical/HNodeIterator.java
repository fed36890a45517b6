package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * An iterator over the nodes along a link.
 */
interface HNodeIterator {
    /**
     * Initializes the iterator with its argument node.
     *
     * @param node the node with which the iterator is initialized.
     */
    void init(HNode node);

    /**
     * Returns true if the iteration has more nodes.
     *
     * @return True if the iteration has more nodes.
     */
    boolean hasNext();

    /**
     * Returns the next node in the iteration.
     *
     * @return The next node in the iteration.
     */
    HNode next();
}
