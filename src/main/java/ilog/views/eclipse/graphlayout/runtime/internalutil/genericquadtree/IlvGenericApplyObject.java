package ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree;

/**
 * Interface associated to IlvGenericIndexedSet map and mapInside functions.
 * 
 * Defines one function to be called (apply) for each element contained in the
 * indexed set used as parameter of IlvGenericIndexedSet map or mapInside
 * function.
 * 
 * @see ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericIndexedSet
 *      IlvGenericIndexedSet map and mapInside functions.
 */
public interface IlvGenericApplyObject {

    /**
     * This function is used by map and mapInside functions. It is called during
     * the iteration by the map or mapInside function for each object contained
     * in the indexed set.
     * 
     * @param obj
     *            The actual object used for the loop.
     * @param param
     *            The extra parameter used by map or mapInside.
     */
    public void apply(Object obj, Object param);
}
