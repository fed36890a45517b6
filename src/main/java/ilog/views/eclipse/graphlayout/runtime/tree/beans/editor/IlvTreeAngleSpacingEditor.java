/*
 * Supplies the three angle-spacing choices for the radial tree layout as parallel arrays of tags,
 * IlvTreeLayout constant names, integers and localized labels, all in one shared order.
 */
package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for angle spacing attribute of radial tree layout.
 */
public class IlvTreeAngleSpacingEditor extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Regular", "Proportional (fast)",
                "Proportional (slow)" };
    }

    protected String[] createStringValues()
    {
        return new String[] { IlvTreeLayout.class.getName() + ".REGULAR",
                IlvTreeLayout.class.getName() + ".FAST_PROPORTIONAL",
                IlvTreeLayout.class.getName() + ".PROPORTIONAL" };
    }

    protected int[] createIntValues()
    {
        // Here the integers simply run from 0 to 2 in tag order: "Regular" is 0, "Proportional
        // (fast)" is 1 and "Proportional (slow)" is 2.
        return new int[] { 0, 1, 2 };
    }

    protected String[] createLocalizedTextValues()
    {
        Class enumClass = getClass();
        String[] value = new String[] {
                "IlvTreeAngleSpacingEditor.REGULAR",
                "IlvTreeAngleSpacingEditor.FAST_PROPORTIONAL",
                "IlvTreeAngleSpacingEditor.PROPORTIONAL" };
        for (int i = 0; i < value.length; ++i)
        {
            // Replaces each key in the array with its localized text for the editor's locale.
            value[i] = IlvResourceUtil.getString(
                    value[i], "enum", enumClass, getLocale());
        }
        return value;
    }
}
