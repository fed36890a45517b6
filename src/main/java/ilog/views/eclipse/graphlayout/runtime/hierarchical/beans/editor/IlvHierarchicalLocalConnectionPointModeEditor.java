package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for when an
 * {@link IlvHierarchicalLayout#FIXED_MODE},
 * {@link IlvHierarchicalLayout#FREE_MODE},
 * {@link IlvHierarchicalLayout#MIXED_MODE} constant must be specified.
 */
public class IlvHierarchicalLocalConnectionPointModeEditor extends
        IlvFilteredTaggedIntValueEditor {
    
    public IlvHierarchicalLocalConnectionPointModeEditor() {
        super(new IlvHierarchicalConnectionPointModeEditor());
    }

    /**
     * 99 is the int IlvHierarchicalConnectionPointModeEditor pairs with MIXED_MODE. Returning true
     * drops it and leaves Free and Fixed.
     */
    protected boolean isFilteredIntValue(int value) {
        // Hide the "Mixed" value.
        return value == 99;
    }
}
