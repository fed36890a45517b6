/*
 * Orders nodes by ascending offset for the stable array sort; compare returns true when left may
 * come first, including equal offsets.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

final class HNodeSort
        extends IlvArrayStableSort {
    @Override
    protected boolean compare(Object left,
                              Object right) {
        return ((HNode) left).getOffset() <= ((HNode) right).getOffset();
    }
}
