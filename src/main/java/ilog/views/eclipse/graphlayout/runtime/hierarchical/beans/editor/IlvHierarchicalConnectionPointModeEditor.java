/*
 * Defines the three connection point mode choices for a tagged int property editor as tags,
 * qualified constant names, int values and localized labels. Each create method lists them in the
 * same order (Free, Fixed, Mixed), so index 1 ties "Fixed" to FIXED_MODE and 3.
 * IlvHierarchicalLocalConnectionPointModeEditor wraps this editor and hides 99, the Mixed entry.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the {@link IlvHierarchicalLayout#FIXED_MODE},
 * {@link IlvHierarchicalLayout#FREE_MODE}, and
 * {@link IlvHierarchicalLayout#MIXED_MODE} constants.
 */
public class IlvHierarchicalConnectionPointModeEditor extends
        IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "Free",
                            "Fixed",
                            "Mixed",
        };
    }

    protected String[] createStringValues() {
        String prefix = IlvHierarchicalLayout.class.getName();
        return new String[] { 
                            prefix + ".FREE_MODE",
                            prefix + ".FIXED_MODE",
                            prefix + ".MIXED_MODE",
            };
    }

    protected int[] createIntValues() {
        // The values are not ascending; they follow the tag order, so Free is 0, Fixed 3 and Mixed
        // 99.
        return new int[] { 0, 
                           3,
                           99 };
    }

    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] text = new String[] {
                "IlvHierarchicalConnectionPointModeEditor.Free",
                "IlvHierarchicalConnectionPointModeEditor.Fixed",
                "IlvHierarchicalConnectionPointModeEditor.Mixed",
             };
        for (int i = 0; i < text.length; i++) {
            text[i] = IlvResourceUtil.getString(text[i], "enum", c, getLocale());
        }
        return text;
    }
}
