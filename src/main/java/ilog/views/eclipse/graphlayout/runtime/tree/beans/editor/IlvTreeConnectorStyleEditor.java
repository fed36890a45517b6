/*
 * Supplies the four connector pin styles of the tree layout as parallel arrays of tags,
 * IlvTreeLayout constant names, integers and localized labels, with one option per index.
 */
package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for connector styles of the tree layout.
 */
public class IlvTreeConnectorStyleEditor extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        // "Automatic pins" comes last in this list even though its value is the lowest.
        return new String[] { "Centered pins", 
                "Clipped pins",
                "Evenly spaced pins",
                "Automatic pins" };
    }

    protected String[] createStringValues()
    {
        return new String[] { IlvTreeLayout.class.getName()
                + ".CENTERED_PINS",
                IlvTreeLayout.class.getName() + ".CLIPPED_PINS",
                IlvTreeLayout.class.getName() + ".EVENLY_SPACED_PINS",
                IlvTreeLayout.class.getName() + ".AUTOMATIC_PINS" };
    }

    protected int[] createIntValues()
    {
        // The first three styles take 1, 2 and 3, and "Automatic pins" takes 0. The values are
        // therefore not ascending, and each one must stay at the index of its tag.
        return new int[] { 1, 2, 3, 0 };
    }

    protected String[] createLocalizedTextValues()
    {
        Class enumClass = getClass();
        String[] value = new String[] { 
                "IlvTreeConnectorStyleEditor.CENTERED_PINS",
                "IlvTreeConnectorStyleEditor.CLIPPED_PINS",
                "IlvTreeConnectorStyleEditor.EVENLY_SPACED_PINS",
                "IlvTreeConnectorStyleEditor.AUTOMATIC_PINS" };
        for (int i = 0; i < value.length; ++i)
        {
            // Looks up each key's label and stores it back in the same slot.
            value[i] = IlvResourceUtil.getString(
                    value[i], "enum", enumClass,                                             
                    this.getLocale());
        }
        return value;
    }
}
