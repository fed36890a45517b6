/*
 * Supplies a tagged int property editor with the spring embedder's two link styles, straight-line
 * and no-reshape, as parallel arrays of tags, constant names, int values and localized texts.
 */
package ilog.views.eclipse.graphlayout.runtime.springembedder.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for a link styles of an spring embedder algorithm.
 * 
 */
public class IlvSpringLinksStyleEditor
    extends IlvCompatTaggedIntValueEditor {
    protected String[] createTags() {
        return new String[] { "Straight-line links", "No link reshape" };
    }

    protected String[] createStringValues() {
        return new String[] { IlvSpringEmbedderLayout.class.getName() + ".STRAIGHT_LINE_STYLE",
                IlvSpringEmbedderLayout.class.getName() + ".NO_RESHAPE_STYLE" };
    }

    /**
     * Index i in every array describes the same style, so adding or reordering a style means
     * changing all four arrays together.
     */
    protected int[] createIntValues() {
        return new int[] { IlvSpringEmbedderLayout.STRAIGHT_LINE_STYLE,
                IlvSpringEmbedderLayout.NO_RESHAPE_STYLE };
    }
    
    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] values = new String[] {
                "IlvSpringLinksStyleEditor.Straight-line_links",
                "IlvSpringLinksStyleEditor.No_link_reshape",
        };
        // Each key is replaced in place by the text found in the "enum" resource bundle for this
        // class and the editor's locale.
        for (int i=0; i<values.length; i++) {
            values[i] = 
                    IlvResourceUtil.getString(
                    values[i], "enum", c, getLocale());
        }
        return values;
    }
}
