/*
 * Supplies a property editor for the circular layout's link style, offering two choices:
 * straight-line links and no link reshape. Each choice is given four ways: a display tag, a
 * qualified constant name built from the layout class name, an int value, and a label looked up in
 * the resources.
 */
package ilog.views.eclipse.graphlayout.runtime.circular.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

public class IlvCircularLinksStyleEditor extends IlvCompatTaggedIntValueEditor{

    @Override
    protected String[] createTags() {
        return new String[] { 
                "Straight-line links",
                "No link reshape"
            };
    }

    @Override
    protected String[] createStringValues() {
        return new String[] {
                IlvCircularLayout.class.getName() + ".STRAIGHT_LINE_STYLE",
                IlvCircularLayout.class.getName() + ".NO_RESHAPE_STYLE"
            };
    }

    @Override
    protected int[] createIntValues() {
        // Entries follow the same order in every array, so index 0 pairs "Straight-line links" and
        // STRAIGHT_LINE_STYLE with 1, and index 1 pairs no reshape with 0.
        return new int[] {
            1,
            0
            };
    }

    @Override
    protected String[] createLocalizedTextValues() {
        Class klass = getClass();
        String[] tags = new String[] {
                "IlvCircularLinksStyleEditor.Straight-line_links",
                "IlvCircularLinksStyleEditor.No_link_reshape"
            };
        for (int i = 0; i < tags.length; i++) {
            // Each resource key is replaced in place by its text for the editor's locale, found
            // through this class under the "enum" name.
            tags[i] = IlvResourceUtil.getString(tags[i],
                                                "enum",
                                                klass,
                                                getLocale());
        }
        return tags;
    }

}
