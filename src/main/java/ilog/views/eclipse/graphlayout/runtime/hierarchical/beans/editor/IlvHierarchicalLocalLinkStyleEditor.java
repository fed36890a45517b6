package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for when a hierarchical layout link style, except
 * {@link IlvHierarchicalLayout#MIXED_STYLE}, must be specified.
 */
public class IlvHierarchicalLocalLinkStyleEditor extends
        IlvFilteredTaggedIntValueEditor {
    
    public IlvHierarchicalLocalLinkStyleEditor() {
        super(new IlvHierarchicalLinkStyleEditor());
    }

    /**
     * 99 is the int IlvHierarchicalLinkStyleEditor pairs with MIXED_STYLE. Every other style
     * stays.
     */
    protected boolean isFilteredIntValue(int value) {
        // Hide the "Mixed" value.
        return value == 99;
    }
}
