/*
 * Supplies the choices for a tree layout's alignment property as four parallel arrays of nine
 * entries: display tags, qualified constant names on IlvTreeLayout, integer values and localized
 * labels. The arrays share one order, so entry i of each describes the same option. Adding,
 * removing or moving an option means changing all four arrays together.
 */
package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the alignment attribute in the tree layout.
 */
public class IlvTreeAlignmentEditor extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Mixed", "Center", "Border center", "East",
                "West", "Tip over (east)", "Tip over (west)", "Tip over (east and west)", 
                "Tip over both sides" };
    }

    protected String[] createStringValues()
    {
        return new String[] { IlvTreeLayout.class.getName() + ".MIXED",
                IlvTreeLayout.class.getName() + ".CENTER",
                IlvTreeLayout.class.getName() + ".BORDER_CENTER",
                IlvTreeLayout.class.getName() + ".EAST",
                IlvTreeLayout.class.getName() + ".WEST",
                IlvTreeLayout.class.getName() + ".TIP_OVER",
                IlvTreeLayout.class.getName() + ".TIP_OVER_WEST",
                IlvTreeLayout.class.getName() + ".TIP_OVER_EAST_WEST",
                IlvTreeLayout.class.getName() + ".TIP_OVER_BOTH_SIDES" };
    }

    protected int[] createIntValues()
    {
        // The integers are not ascending and follow the tag order, so "Mixed" pairs with 99 and
        // "East" with 6. Keep each number in the same slot as its tag.
        return new int[] { 99, 0, 5, 6, 7, 10, 12, 13, 11 };
    }

    protected String[] createLocalizedTextValues()
    {
        // getClass() gives the runtime class, so a subclass passes its own class to the lookup.
        Class enumClass = getClass();
        String[] value = new String[] { 
                "IlvTreeAlignmentEditor.MIXED", 
                "IlvTreeAlignmentEditor.CENTER",
                "IlvTreeAlignmentEditor.BORDER_CENTER", 
                "IlvTreeAlignmentEditor.EAST",
                "IlvTreeAlignmentEditor.WEST", 
                "IlvTreeAlignmentEditor.TIP_OVER",
                "IlvTreeAlignmentEditor.TIP_OVER_WEST", 
                "IlvTreeAlignmentEditor.TIP_OVER_EAST_WEST",
                "IlvTreeAlignmentEditor.TIP_OVER_BOTH_SIDES" 
        };
        for (int i = 0; i < value.length; ++i)
        {
            // Each resource key is overwritten in place by its looked-up text, using the "enum"
            // group, that class and the editor's locale.
            value[i] = IlvResourceUtil.getString(
                    value[i], "enum", enumClass,                                                         
                    this.getLocale());
        }
        return value;
    }
}
