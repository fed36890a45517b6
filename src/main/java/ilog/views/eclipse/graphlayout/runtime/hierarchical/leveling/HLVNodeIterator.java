package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

/**
 * Defines an iterator on nodes of type {@link HLVNode}.
 */
public interface HLVNodeIterator {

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
	HLVNode next();

	/**
	 * Returns the element preceding the current element in the list.
	 * 
	 * @return the element preceding the current element in the list.
	 */
	HLVNode prev();

}
