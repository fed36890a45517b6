/*
 * Supplies the tag, constant-name, int and localized-text arrays for a two-choice label shape
 * property. The arrays are parallel: index 0 ties Elliptic to ELLIPTIC and 0, and index 1 ties
 * Rectangular to RECTANGULAR and 1.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * The <code>java.beans.PropertyEditor</code> class used by the BeanBox to edit
 * the shape of a label.
 **/
public class IlvShapeEditor
    extends IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "Elliptic", "Rectangular" };
    }

    protected String[] createStringValues() {
        return new String[] { IlvAnnealingPointLabelDescriptor.class.getName() + ".ELLIPTIC", IlvAnnealingPointLabelDescriptor.class.getName() + ".RECTANGULAR" };
    }

    protected int[] createIntValues() {
        return new int[] { 0, 1 };
    }

    protected String[] createLocalizedTextValues() {
        Class cl = getClass();
        String[] keys =
            new String[] { "IlvShapeEditor." + "ELLIPTIC",
                           "IlvShapeEditor." + "RECTANGULAR" };
        // Each key is replaced in place by its text for this class and the editor's locale, so the
        // texts keep the tag order.
        for (int i = 0; i < keys.length; i++) {
            keys[i] = IlvResourceUtil.getString(keys[i], "enum", cl, getLocale());
        }
        return keys;
    }
}
