/*
 * Supplies the compass direction choices that a tagged int property editor offers for the
 * hierarchical layout: display tags, qualified constant names, int values and localized labels.
 * The four create methods return arrays in the same order, so index i in each describes one
 * choice, for example "East", the EAST name and 6. IlvHierarchicalFourCompassDirectionEditor wraps
 * this editor and hides -1, the Unspecified entry.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the
 * {@link IlvHierarchicalLayout#EAST},
 * {@link IlvHierarchicalLayout#WEST},
 * {@link IlvHierarchicalLayout#NORTH},
 * {@link IlvHierarchicalLayout#SOUTH}, and
 * {@link IlvHierarchicalLayout#UNSPECIFIED} constants.
 */
public class IlvHierarchicalCompassDirectionEditor extends
        IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "East", "West", "North", "South", "Unspecified" };
    }

    protected String[] createStringValues() {
        // The prefix is the layout class's fully qualified name taken at run time, so index 0
        // becomes that name plus ".EAST".
        String prefix = IlvHierarchicalLayout.class.getName();
        return new String[] { prefix + ".EAST", prefix + ".WEST",
                prefix + ".NORTH", prefix + ".SOUTH", prefix + ".UNSPECIFIED" };
    }

    protected int[] createIntValues() {
        return new int[] { 6, 7, 8, 9, -1 };
    }

    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] text = new String[] {
                "IlvHierarchicalCompassDirectionEditor.East",
                "IlvHierarchicalCompassDirectionEditor.West",
                "IlvHierarchicalCompassDirectionEditor.North",
                "IlvHierarchicalCompassDirectionEditor.South",
                "IlvHierarchicalCompassDirectionEditor.Unspecified" };
        for (int i = 0; i < text.length; i++) {
            // Each key is overwritten in place by the text found for it under "enum", resolved
            // against getClass() and the editor's locale, so a subclass looks its keys up against
            // its own class.
            text[i] = IlvResourceUtil.getString(text[i], "enum", c, getLocale());
        }
        return text;
    }
}
