/*
 * Lists the node movement mode choices for a tagged int property editor, with mixed first, then
 * free, fixed, fixed in x and fixed in y. The tags, qualified constant names, int values and
 * localized labels follow that order, so one index reads one choice across all four arrays.
 * IlvHierarchicalLocalNodeMovementMode wraps this editor and hides 99, leaving the four single
 * modes.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the {@link IlvHierarchicalLayout#FREE_MODE},
 * {@link IlvHierarchicalLayout#FIXED_MODE},
 * {@link IlvHierarchicalLayout#FIXED_IN_X_MODE},
 * {@link IlvHierarchicalLayout#FIXED_IN_Y_MODE},
 * and {@link IlvHierarchicalLayout#MIXED_MODE} constants.
 */
public class IlvHierarchicalNodeMovementMode extends
        IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "Mixed",
                            "Free",
                            "Fixed",
                            "Fixed in x direction",
                            "Fixed in y direction",
        };
    }

    protected String[] createStringValues() {
        String prefix = IlvHierarchicalLayout.class.getName();
        return new String[] { 
                            prefix + ".MIXED_MODE",
                            prefix + ".FREE_MODE",
                            prefix + ".FIXED_MODE",
                            prefix + ".FIXED_IN_X_MODE",
                            prefix + ".FIXED_IN_Y_MODE",
            };
    }

    protected int[] createIntValues() {
        // Mixed is 99 and comes first, and the rest are Free 0, Fixed 3, Fixed in x 1 and Fixed in
        // y 2, so the values are not in list order.
        return new int[] { 99, 
                           0,
                           3,
                           1,
                           2,
        };
    }

    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] text = new String[] {
                "IlvHierarchicalNodeMovementMode.MIXED_MODE",
                "IlvHierarchicalNodeMovementMode.FREE_MODE",
                "IlvHierarchicalNodeMovementMode.FIXED_MODE",
                "IlvHierarchicalNodeMovementMode.FIXED_IN_X_MODE",
                "IlvHierarchicalNodeMovementMode.FIXED_IN_Y_MODE",
             };
        for (int i = 0; i < text.length; i++) {
            // Each key is replaced in place by the label found for it under "enum" for this class
            // and the editor's locale.
            text[i] = IlvResourceUtil.getString(text[i], "enum", c, getLocale());
        }
        return text;
    }
}
