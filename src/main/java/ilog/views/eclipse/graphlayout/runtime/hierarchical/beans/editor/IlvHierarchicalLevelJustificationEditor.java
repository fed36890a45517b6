/*
 * Offers five level justification choices to a tagged int property editor: left, right, top,
 * bottom and center. Each choice appears as a tag, a qualified direction constant name, an int
 * value and a localized label, and all four arrays keep that order. The tags note that left and
 * right apply to vertical layers and top and bottom to horizontal ones.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the {@link ilog.views.IlvDirection#Left},
 * {@link ilog.views.IlvDirection#Right},
 * {@link ilog.views.IlvDirection#Top},
 * or {@link ilog.views.IlvDirection#Bottom} constants.
 */
public class IlvHierarchicalLevelJustificationEditor extends
        IlvCompatTaggedIntValueEditor {
    
    protected String[] createTags() {
        return new String[] { "Left justified (for vertical layers)",
                            "Right justified (for vertical layers)",
                            "Top justified (for horizontal layers)",
                            "Bottom justified (for horizontal layers)",   
                            "Center justified", 
        };
    }

    protected String[] createStringValues() {
        // These names are written as literal text rather than built from a class name, so renaming
        // the direction class would not change them.
        return new String[] { 
                            "ilog.views.IlvDirection.Left",
                            "ilog.views.IlvDirection.Right",
                            "ilog.views.IlvDirection.Top",
                            "ilog.views.IlvDirection.Bottom", 
                            "ilog.views.IlvDirection.Center"
         };
    }

    protected int[] createIntValues() {
        // Each value is a distinct power of two, running from 1 for Left to 16 for Center.
        return new int[] { 1,
                           2,
                           4,
                           8,
                           16,
        };
    }

    protected String[] createLocalizedTextValues() {
        // Because getClass() is used, a subclass resolves these keys against itself rather than
        // against this class.
        Class c = getClass();
        String[] text = new String[] {
                "IlvHierarchicalLevelJustificationEditor.Left",
                "IlvHierarchicalLevelJustificationEditor.Right",
                "IlvHierarchicalLevelJustificationEditor.Top",
                "IlvHierarchicalLevelJustificationEditor.Bottom",
                "IlvHierarchicalLevelJustificationEditor.Center",
             };
        for (int i = 0; i < text.length; i++) {
            text[i] = IlvResourceUtil.getString(text[i], "enum", c, getLocale());
        }
        return text;
    }
}
