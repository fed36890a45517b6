/*
 * Supplies the fixed choices for a long link connection point mode property. Three parallel arrays
 * give, position by position, each choice's tag, qualified constant name and integer value, and a
 * fourth gives its localized label. The base editor class combines these arrays.
 * IlvLongLinkLocalConnectionPointModeEditor wraps this editor and filters out the entry whose
 * value is 99.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor for a long link connection point mode.
 */
public class IlvLongLinkConnectionPointModeEditor extends IlvCompatTaggedIntValueEditor {

    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] createTags() {
        return new String[] { "Free", "Fixed", "Mixed" };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] createStringValues() {
        return new String[] { IlvLinkLayout.class.getName() + ".FREE_MODE", IlvLinkLayout.class.getName() + ".FIXED_MODE", IlvLinkLayout.class.getName() + ".MIXED_MODE" };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int[] createIntValues() {
        // Order must match the tags: Free is 0, Fixed is 3 and Mixed is 99. The local editor
        // filters by the literal 99, so changing that value here needs the same change there.
        return new int[] { 0, 3, 99 };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] values = {
            "IlvLongLinkConnectionPointModeEditor.Free",
            "IlvLongLinkConnectionPointModeEditor.Fixed",
            "IlvLongLinkConnectionPointModeEditor.Mixed"
        };

        // Each resource key is replaced in place by its text, looked up through IlvResourceUtil
        // with the category "enum", this editor's class and its locale.
        for (int i = 0; i < values.length; i++) {
            values[i] = IlvResourceUtil.getString(values[i], "enum",
                                                  c, getLocale());
        }

        return values;
    }
}
