package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * An iterator over links.
 */
interface HLinkIterator {
    /**
     * Returns true if the iteration has more links.
     *
     * @return True if the iteration has more links.
     */
    boolean hasNext();

    /**
     * Returns the next link in the iteration.
     *
     * @return The next link in the iteration.
     */
    HLink next();
}
