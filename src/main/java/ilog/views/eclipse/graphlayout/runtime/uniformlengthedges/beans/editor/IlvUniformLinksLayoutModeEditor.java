/*
 * Feeds a tagged-int property editor four parallel arrays for the layout mode. Position i in the
 * tags, string values, int values and localized texts all describe the same mode, so the arrays
 * must keep the same length and order.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvUniformLengthEdgesLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the layout mode of an uniform length edges layout.
 */
public class IlvUniformLinksLayoutModeEditor
    extends IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "Incremental", "Non-incremental", "Fast multilevel" };
    }

    protected String[] createStringValues() {
        // Each string value is the class's fully qualified name followed by the constant's name,
        // for example the class name plus .INCREMENTAL_MODE.
        return new String[] { IlvUniformLengthEdgesLayout.class.getName() + ".INCREMENTAL_MODE",
                IlvUniformLengthEdgesLayout.class.getName() + ".NON_INCREMENTAL_MODE",
                IlvUniformLengthEdgesLayout.class.getName() + ".FAST_MULTILEVEL_MODE" };
    }

    protected int[] createIntValues() {
        return new int[] { IlvUniformLengthEdgesLayout.INCREMENTAL_MODE,
                IlvUniformLengthEdgesLayout.NON_INCREMENTAL_MODE,
                IlvUniformLengthEdgesLayout.FAST_MULTILEVEL_MODE };
    }

    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] values = new String[] {
                "IlvUniformLinksLayoutModeEditor.Incremental",
                "IlvUniformLinksLayoutModeEditor.Non-incremental",
                "IlvUniformLinksLayoutModeEditor.Fast_multilevel",
        };
        for (int i=0; i<values.length; i++) {
            // Each key is replaced in place by the text that IlvResourceUtil finds for it under
            // enum, relative to this editor's class and for the editor's locale.
            values[i] = IlvResourceUtil.getString(values[i], "enum", c, getLocale());
        }
        return values;
    }
}
