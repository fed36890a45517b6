/*
 * Feeds a tagged-int property editor four parallel arrays for the link style, two entries each.
 * Entry i of every array stands for the same style, so their lengths and order must stay aligned.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvUniformLengthEdgesLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the link style of an uniform length edges layout.
 */
public class IlvUniformLinksStyleEditor
    extends IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "Straight-line links", "No link reshape" };
    }

    protected String[] createStringValues() {
        // Fully qualified constant names, in the same order as the tags and int values.
        return new String[] { IlvUniformLengthEdgesLayout.class.getName() + ".STRAIGHT_LINE_STYLE",
                IlvUniformLengthEdgesLayout.class.getName() + ".NO_RESHAPE_STYLE" };
    }

    protected int[] createIntValues() {
        return new int[] { IlvUniformLengthEdgesLayout.STRAIGHT_LINE_STYLE,
                IlvUniformLengthEdgesLayout.NO_RESHAPE_STYLE };
    }

    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] values = new String[] {
                "IlvUniformLinksStyleEditor.Straight-line_links",
                "IlvUniformLinksStyleEditor.No_link_reshape",
        };
        for (int i=0; i<values.length; i++) {
            // Keys are overwritten in place by their localized text for the editor's locale.
            values[i] = IlvResourceUtil.getString(values[i], "enum", c, getLocale());
        }
        return values;
    }
}
