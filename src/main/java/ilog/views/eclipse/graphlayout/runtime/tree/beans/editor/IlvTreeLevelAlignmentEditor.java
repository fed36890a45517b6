/*
 * Supplies the three level alignment choices of the tree algorithm as parallel arrays of tags,
 * IlvTreeLayout constant names, integers and localized labels in a shared order.
 */
package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for level alignment attributes of the tree algorithm.
 */
public class IlvTreeLevelAlignmentEditor extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "North justified", "South justified",
                "Center justified" };
    }

    protected String[] createStringValues()
    {
        return new String[] { IlvTreeLayout.class.getName() + ".NORTH",
                IlvTreeLayout.class.getName() + ".SOUTH",
                IlvTreeLayout.class.getName() + ".CENTER" };
    }

    protected int[] createIntValues()
    {
        // "Center justified" is listed last yet takes 0, while north and south take 8 and 9.
        return new int[] { 8, 9, 0 };
    }

    protected String[] createLocalizedTextValues()
    {
        Class enumClass = getClass();
        String[] value = new String[] { 
                "IlvTreeLevelAlignmentEditor.NORTH",
                "IlvTreeLevelAlignmentEditor.SOUTH",
                "IlvTreeLevelAlignmentEditor.CENTER" };
        for (int i = 0; i < value.length; ++i)
        {
            // Overwrites each key with its localized label, found through the editor's class and
            // locale.
            value[i] = IlvResourceUtil.getString(
                    value[i], "enum", enumClass, getLocale());
        }
        return value;
    }
}
