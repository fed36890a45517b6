/*
 * Supplies the five balloon radius modes as parallel arrays of tags, IlvTreeLayout constant names,
 * integers and localized labels. All four are kept in one order, so index i names the same mode in
 * each.
 */
package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for balloon radius modes for the IlvTreeLayout.
 */
public class IlvTreeBalloonRadiusModeEditor extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        // Each plain mode is followed by its optimized variant, and the uniform mode comes last.
        return new String[] { "Variable", 
                "Variable optimized",
                "Uniform for leaves",
                "Uniform for leaves optimized",
                "Uniform"};
    }

    protected String[] createStringValues()
    {
        return new String[] { IlvTreeLayout.class.getName()
                + ".VARIABLE_RADIUS",
                IlvTreeLayout.class.getName()
                + ".OPTIMIZED_VARIABLE_RADIUS", 
                IlvTreeLayout.class.getName()
                + ".UNIFORM_LEAVES_RADIUS",
                IlvTreeLayout.class.getName()
                + ".OPTIMIZED_UNIFORM_LEAVES_RADIUS",
                IlvTreeLayout.class.getName()
                + ".UNIFORM_RADIUS"};
    }

    protected int[] createIntValues()
    {
        // Because of that tag order the integers are not ascending: "Variable optimized" maps to 3
        // and "Uniform" to 2, so a number must move together with its tag.
        return new int[] { 0, 3, 1, 4, 2 };
    }

    protected String[] createLocalizedTextValues()
    {
        Class enumClass = getClass();
        String[] value = new String[] { 
                "IlvTreeBalloonRadiusModeEditor.VARIABLE_RADIUS",
                "IlvTreeBalloonRadiusModeEditor.OPTIMIZED_VARIABLE_RADIUS",
                "IlvTreeBalloonRadiusModeEditor.UNIFORM_LEAVES_RADIUS",
                "IlvTreeBalloonRadiusModeEditor.OPTIMIZED_UNIFORM_LEAVES_RADIUS",
                "IlvTreeBalloonRadiusModeEditor.UNIFORM_RADIUS" };
        for (int i = 0; i < value.length; ++i)
        {
            // Overwrites each key slot with the looked-up label, passing the "enum" group and the
            // editor's own class.
            value[i] = IlvResourceUtil.getString(value[i], "enum", enumClass,                                             
                    this.getLocale());
        }
        return value;
    }
}
