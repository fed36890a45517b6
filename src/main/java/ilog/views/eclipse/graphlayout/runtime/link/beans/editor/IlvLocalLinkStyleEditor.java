package ilog.views.eclipse.graphlayout.runtime.link.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for local IlvLinkStyle values.
 *
 * This editor is an extension of IlvLinkStyleEditor that
 * hides the value 99.
 */
public class IlvLocalLinkStyleEditor
    extends IlvFilteredTaggedIntValueEditor
{
    public IlvLocalLinkStyleEditor() {
        super(new IlvLinkStyleEditor());
    }

    /**
     * Only 99, the Mixed entry, is dropped, which leaves Orthogonal (2) and Direct (4).
     */
    protected boolean isFilteredIntValue(int value) {
        return value == 99;
    }
}
