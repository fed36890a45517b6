/*
 * Supplies parallel tag, constant-name, int and localized-text arrays for the side association of
 * a polyline label. Index 0 joins Local, LOCAL and 0, and index 1 joins Global, GLOBAL and 1, so
 * the bean info's default of 0 matches Local.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * The <code>java.beans.PropertyEditor</code> class used by the BeanBox to edit
 * the side association of a label along a polyline.
 **/
public class IlvSideAssociationEditor
    extends IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "Local", "Global" };
    }

    protected String[] createStringValues() {
        return new String[] { IlvAnnealingPolylineLabelDescriptor.class.getName() + ".LOCAL", IlvAnnealingPolylineLabelDescriptor.class.getName() + ".GLOBAL" };
    }

    protected int[] createIntValues() {
        return new int[] { 0, 1 };
    }

    protected String[] createLocalizedTextValues() {
        Class cl = getClass();
        String[] keys =
            new String[] { "IlvSideAssociationEditor." + "LOCAL",
                           "IlvSideAssociationEditor." + "GLOBAL" };
        // Keys are resolved in place for this class and locale; reordering them would misalign the
        // texts with the tags and values.
        for (int i = 0; i < keys.length; i++) {
            keys[i] = IlvResourceUtil.getString(keys[i], "enum", cl, getLocale());
        }
        return keys;
    }
}
