package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for when an
 * {@link IlvHierarchicalLayout#EAST},
 * {@link IlvHierarchicalLayout#WEST},
 * {@link IlvHierarchicalLayout#NORTH},
 * {@link IlvHierarchicalLayout#SOUTH} constant must be specified.
 */
public class IlvHierarchicalFourCompassDirectionEditor extends
        IlvFilteredTaggedIntValueEditor {
    
    public IlvHierarchicalFourCompassDirectionEditor() {
        // This wraps a new full compass editor, and isFilteredIntValue decides which of its values
        // to drop.
        super(new IlvHierarchicalCompassDirectionEditor());
    }

    /**
     * Returns true for a value to drop. -1 is the int the wrapped editor pairs with "Unspecified".
     */
    protected boolean isFilteredIntValue(int value) {
        // Hide the "Unspecified" value.
        return value == -1;
    }
}
