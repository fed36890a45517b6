package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

/**
 * Defines an iterator on edges which are instances of class {@link HMAEdge}.
 */
public interface HMAEdgeIterator {

    /**
     * Returns <code>true</code> if the iteration has more elements.
     * 
     * @return <code>true</code> if the iteration has more elements.
     */
    boolean hasNext();

    /**
     * Returns <code>true</code> if the iteration has previous elements.
     * 
     * @return <code>true</code> if the iteration has previous elements.
     */
    boolean hasPrev();

    /**
     * Returns the next element in the iteration.
     * 
     * @return the next element in the iteration.
     */
    HMAEdge next();

    /**
     * Returns the element preceding the current element in the list.
     * 
     * @return the element preceding the current element in the list.
     */
    HMAEdge prev();

}
