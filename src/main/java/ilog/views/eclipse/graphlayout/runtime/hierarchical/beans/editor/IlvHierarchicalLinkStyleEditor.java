/*
 * Gives a tagged int property editor the five hierarchical link styles, from mixed to no reshape,
 * as tags, qualified constant names, int values and localized labels listed in one shared order.
 * IlvHierarchicalLocalLinkStyleEditor wraps this editor and filters out 99, so only the four
 * single styles remain there.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the {@link IlvHierarchicalLayout#MIXED_STYLE},
 * {@link IlvHierarchicalLayout#POLYLINE_STYLE},
 * {@link IlvHierarchicalLayout#ORTHOGONAL_STYLE},
 * {@link IlvHierarchicalLayout#STRAIGHT_LINE_STYLE},
 * and {@link IlvHierarchicalLayout#NO_RESHAPE_STYLE} constants.
 */
public class IlvHierarchicalLinkStyleEditor extends
        IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "Mixed links",
                            "Polyline links",
                            "Orthogonal links",
                            "Straight-line links",
                            "No link reshape",
        };
    }

    protected String[] createStringValues() {
        String prefix = IlvHierarchicalLayout.class.getName();
        return new String[] { 
                            prefix + ".MIXED_STYLE",
                            prefix + ".POLYLINE_STYLE",
                            prefix + ".ORTHOGONAL_STYLE",
                            prefix + ".STRAIGHT_LINE_STYLE",
                            prefix + ".NO_RESHAPE_STYLE",
            };
    }

    protected int[] createIntValues() {
        // The values fall as the list goes on: Mixed is 99, then 3, 2 and 1, and No link reshape
        // is 0. Moving an entry here without moving its tag, name and key to the same index would
        // pair a label with the wrong value.
        return new int[] { 99,
                           3,
                           2,
                           1,
                           0,
        };
    }

    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        // Each key ends in its constant name, for example ".ORTHOGONAL_STYLE" at index 2, and is
        // replaced in place by its localized label below.
        String[] text = new String[] {
                "IlvHierarchicalLinkStyleEditor.MIXED_STYLE",
                "IlvHierarchicalLinkStyleEditor.POLYLINE_STYLE",
                "IlvHierarchicalLinkStyleEditor.ORTHOGONAL_STYLE",
                "IlvHierarchicalLinkStyleEditor.STRAIGHT_LINE_STYLE",
                "IlvHierarchicalLinkStyleEditor.NO_RESHAPE_STYLE",
             };
        for (int i = 0; i < text.length; i++) {
            text[i] = IlvResourceUtil.getString(text[i], "enum", c, getLocale());
        }
        return text;
    }
}
