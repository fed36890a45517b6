/*
 * Orders hierarchical constraints by priority for the stable array sort.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

/**
 * The specialization of IlvArrayStableSort to sort the constraints per priority.
 */
final class HConstraintSort
    extends IlvArrayStableSort
{

    HConstraintSort()
    {
    }

    
    /**
     * Null compares false when it comes first and true when it comes second; otherwise the result
     * is true when the first priority is at least the second's.
     */
    @Override
    protected boolean compare(final Object o1, final Object o2)
    {
        if (o1 == null) {
            return false;
        }
        if (o2 == null) {
            return true;
        }
        return ((IlvHierarchicalConstraint)o1).getPriority() >=
            ((IlvHierarchicalConstraint)o2).getPriority();
    }
}
