package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for when an
 * {@link IlvHierarchicalLayout#FREE_MODE},
 * {@link IlvHierarchicalLayout#FIXED_MODE},
 * {@link IlvHierarchicalLayout#FIXED_IN_X_MODE},
 * {@link IlvHierarchicalLayout#FIXED_IN_Y_MODE} constant must be specified.
 */
public class IlvHierarchicalLocalNodeMovementMode extends
        IlvFilteredTaggedIntValueEditor {
    
    public IlvHierarchicalLocalNodeMovementMode() {
        super(new IlvHierarchicalNodeMovementMode());
    }

    /**
     * 99 is the int IlvHierarchicalNodeMovementMode pairs with MIXED_MODE. The four other modes
     * stay listed.
     */
    protected boolean isFilteredIntValue(int value) {
        // Hide the "Mixed" value.
        return value == 99;
    }
}
