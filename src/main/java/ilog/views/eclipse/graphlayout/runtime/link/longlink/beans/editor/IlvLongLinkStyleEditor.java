/*
 * Supplies the fixed choices for the style property of a long link layout. Tags, qualified
 * constant names, integer values and localized labels are parallel arrays that must stay in the
 * same order. IlvLongLinkLocalStyleEditor wraps this editor and filters out the entry whose value
 * is 99.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor for the style of a long link layout.
 */
public class IlvLongLinkStyleEditor extends IlvCompatTaggedIntValueEditor {

    /**
     * {@inheritDoc}
     */
    protected String[] createTags() {
        return new String[] { "Orthogonal links", "Direct links",
                "Mixed links" };
    }

    /**
     * {@inheritDoc}
     */
    protected String[] createStringValues() {
        return new String[] {
                IlvLongLinkLayout.class.getName() + ".ORTHOGONAL_STYLE",
                IlvLongLinkLayout.class.getName() + ".DIRECT_STYLE",
                IlvLongLinkLayout.class.getName() + ".MIXED_STYLE" };
    }

    /**
     * {@inheritDoc}
     */
    protected int[] createIntValues() {
        // Orthogonal links is 2, Direct links is 4 and Mixed links is 99. The local style editor
        // hides the entry by the literal 99, so both must change together.
        return new int[] { 2, 4, 99 };
    }

    /**
     * {@inheritDoc}
     */
    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] values = {
                "IlvLongLinkStyleEditor.Orthogonal_links",
                "IlvLongLinkStyleEditor.Direct_links",
                "IlvLongLinkStyleEditor.Mixed_links" };
        // Keys are overwritten in place with the text IlvResourceUtil returns for the "enum"
        // category, this class and the editor's locale.
        for (int i = 0; i < values.length; i++) {
            values[i] = IlvResourceUtil.getString(values[i], "enum", c,
                    getLocale());
        }
        return values;
    }
}
