/*
 * Supplies the four child alignment choices for the tree layout as parallel arrays of tags,
 * IlvTreeLayout constant names, integers and localized labels that share one order.
 */
package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for child alignment attributes in the tree layout.
 */
public class IlvTreeChildAlignmentEditor extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Unspecified", "East neighbor", "West neighbor",
                "Tip over associate (east and west)" };
    }

    protected String[] createStringValues()
    {
        return new String[] { IlvTreeLayout.class.getName() + ".UNSPECIFIED",
                IlvTreeLayout.class.getName() + ".EAST_NEIGHBOR",
                IlvTreeLayout.class.getName() + ".WEST_NEIGHBOR",
                IlvTreeLayout.class.getName()
                        + ".TIP_OVER_ASSOCIATE_BOTH_SIDES" };
    }

    protected int[] createIntValues()
    {
        // The first option, "Unspecified", carries -1, and the other three carry 14, 15 and 16 in
        // tag order. The negative value stays paired with the first tag only while all the arrays
        // keep the same order.
        return new int[] { -1, 14, 15, 16 };
    }

    protected String[] createLocalizedTextValues()
    {
        Class enumClass = getClass();
        String[] value = new String[] { 
                "IlvTreeChildAlignmentEditor.UNSPECIFIED",
                "IlvTreeChildAlignmentEditor.EAST_NEIGHBOR",
                "IlvTreeChildAlignmentEditor.WEST_NEIGHBOR",
                "IlvTreeChildAlignmentEditor.TIP_OVER_ASSOCIATE_BOTH_SIDES" };
        for (int i = 0; i < value.length; ++i)
        {
            // Each key is replaced in place by its localized text for the editor's locale.
            value[i] = IlvResourceUtil.getString(
                    value[i], "enum", enumClass,                                            
                    this.getLocale());
        }
        return value;
    }
}
