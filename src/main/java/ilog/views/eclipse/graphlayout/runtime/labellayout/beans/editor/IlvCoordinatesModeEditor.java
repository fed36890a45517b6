/*
 * Supplies the tables that a tagged-int property editor uses to show and set a label layout's
 * coordinates mode: display tags, qualified constant names, integer mode values and localized
 * texts. The four arrays are matched by index, so each must list the modes in the same order:
 * manager, view, inverse view.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil.CoordinatesModes;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;
import ilog.views.util.beans.editor.IlvTaggedIntValueEditor;

/**
 * A property editor for the coordinates mode property.
 */
public class IlvCoordinatesModeEditor
    extends IlvCompatTaggedIntValueEditor
{

    protected String[] createTags() {
        return new String[]{"Manager coordinates",
                            "View coordinates",
                            "Inverse view coordinates"};
    }

    protected String[] createStringValues() {
        return new String[]{
            IlvLabelLayout.class.getName() + ".MANAGER_COORDINATES",
            IlvLabelLayout.class.getName() + ".VIEW_COORDINATES",
            IlvLabelLayout.class.getName() + ".INVERSE_VIEW_COORDINATES"
        };
    }

    /**
     * This array follows the display order, not numeric order: the mode constants are 1, 2 and 0,
     * so an entry's index is not its value.
     */
    protected int[] createIntValues() {
        return new int[] {
            CoordinatesModes.MANAGER_COORDINATES,
            CoordinatesModes.VIEW_COORDINATES,
            CoordinatesModes.INVERSE_VIEW_COORDINATES
        };
    }

    /**
     * Each key is replaced in place by its translation from the "enum" resource group, found
     * relative to the editor's runtime class and for the editor's locale. The result keeps the
     * index order of createTags.
     */
    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] ss = {
            "IlvCoordinatesModeEditor.Manager_coordinates",
            "IlvCoordinatesModeEditor.View_coordinates",
            "IlvCoordinatesModeEditor.Inverse_view_coordinates"
        };
        for (int i = 0; i < ss.length; i++) {
            ss[i] = IlvResourceUtil.getString(ss[i], "enum", c,
                                              ((IlvTaggedIntValueEditor) this).getLocale());
        }
        return ss;
    }
}
