package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Iterator over labels.
 */
interface HLabelIterator
{
    /**
     * Returns <code>true</code> if there is another label.
     * @return <code>true</code> if there is another label.
     */
    boolean hasNext();

    /**
     * Returns the next label.
     * @return The next label.
     */
    HLabel next();
}
