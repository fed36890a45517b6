/*
 * Supplies the nine layout modes of the tree algorithm as parallel arrays of display tags,
 * IlvTreeLayout constant names, integers and localized labels. Entry i of every array describes
 * the same mode, so any change to the option list must be made in all four at once.
 */
package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for layoutMode attribute in the tree algorithm.
 */
public class IlvTreeLayoutModeEditor extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Free", 
                "Level",
                "Balloon",
                "Radial",
                "Alternating Radial",
                "Auto Tip Over (fast)",
                "Auto Tip Over (Roots)",
                "Auto Tip Over (Leaves)",
                "Auto Tip Over (Roots and Leaves)" };
    }

    protected String[] createStringValues()
    {
        return new String[] { IlvTreeLayout.class.getName() + ".FREE",
                IlvTreeLayout.class.getName() + ".LEVEL",
                IlvTreeLayout.class.getName() + ".BALLOON",
                IlvTreeLayout.class.getName() + ".RADIAL",
                IlvTreeLayout.class.getName() + ".ALTERNATING_RADIAL",
                IlvTreeLayout.class.getName() + ".TIP_OVER",
                IlvTreeLayout.class.getName() + ".TIP_ROOTS_OVER",
                IlvTreeLayout.class.getName() + ".TIP_LEAVES_OVER",
                IlvTreeLayout.class.getName() + ".TIP_ROOTS_AND_LEAVES_OVER" };
    }

    protected int[] createIntValues()
    {
        // The integers follow the tag order, not numeric order. "Balloon" is 7 though it is third,
        // "Auto Tip Over (fast)" is 10, and "Auto Tip Over (Leaves)" is 4, ahead of "(Roots and
        // Leaves)" at 6.
        return new int[] { 0, 1, 7, 2, 3, 10, 5, 4, 6 };
    }

    protected String[] createLocalizedTextValues()
    {
        Class enumClass = getClass();
        // Each key repeats a constant name after the editor class name, in the same order as the
        // tags.
        String[] value = new String[] { 
                "IlvTreeLayoutModeEditor.FREE",
                "IlvTreeLayoutModeEditor.LEVEL",
                "IlvTreeLayoutModeEditor.BALLOON",
                "IlvTreeLayoutModeEditor.RADIAL",
                "IlvTreeLayoutModeEditor.ALTERNATING_RADIAL",
                "IlvTreeLayoutModeEditor.TIP_OVER",
                "IlvTreeLayoutModeEditor.TIP_ROOTS_OVER",
                "IlvTreeLayoutModeEditor.TIP_LEAVES_OVER",
                "IlvTreeLayoutModeEditor.TIP_ROOTS_AND_LEAVES_OVER" };
        for (int i = 0; i < value.length; ++i)
        {
            // Each key is replaced in place by its text from the "enum" group for the editor's
            // locale.
            value[i] = IlvResourceUtil.getString(
                    value[i], "enum", enumClass,                                              
                    this.getLocale());
        }
        return value;
    }
}
