/*
 * Lists the four pin connector styles that a tagged int property editor offers, as tags, qualified
 * constant names, int values and localized labels. The arrays share one order (centered, clipped,
 * evenly spaced, automatic), so a choice is read at the same index in each.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the {@link IlvHierarchicalLayout#CENTERED_PINS},
 * {@link IlvHierarchicalLayout#CLIPPED_PINS},
 * {@link IlvHierarchicalLayout#EVENLY_SPACED_PINS},
 * and {@link IlvHierarchicalLayout#AUTOMATIC_PINS} constants.
 */
public class IlvHierarchicalConnectorStyleEditor extends
        IlvCompatTaggedIntValueEditor {
    
    protected String[] createTags() {
        // The trailing comma adds no element, so this array still holds four tags to match the
        // other three arrays.
        return new String[] { "Centered pins",
                            "Clipped pins",
                            "Evenly spaced pins",
                            "Automatic pins",
        };
    }

    protected String[] createStringValues() {
        String prefix = IlvHierarchicalLayout.class.getName();
        return new String[] { 
                            prefix + ".CENTERED_PINS",
                            prefix + ".CLIPPED_PINS",
                            prefix + ".EVENLY_SPACED_PINS",
                            prefix + ".AUTOMATIC_PINS"
            };
    }

    protected int[] createIntValues() {
        // Automatic sits last in the list yet takes 0, while the others take 1, 2 and 3 in list
        // order, so index 3 pairs "Automatic pins" with AUTOMATIC_PINS and 0.
        return new int[] { 1,
                           2,
                           3,
                           0,
        };
    }

    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        // These keys end in the upper-case constant names, unlike the capitalized keys of the
        // compass direction editor, and each is replaced in place by its looked-up label.
        String[] text = new String[] {
                "IlvHierarchicalConnectorStyleEditor.CENTERED_PINS",
                "IlvHierarchicalConnectorStyleEditor.CLIPPED_PINS",
                "IlvHierarchicalConnectorStyleEditor.EVENLY_SPACED_PINS",
                "IlvHierarchicalConnectorStyleEditor.AUTOMATIC_PINS",
             };
        for (int i = 0; i < text.length; i++) {
            text[i] = IlvResourceUtil.getString(text[i], "enum", c, getLocale());
        }
        return text;
    }
}
