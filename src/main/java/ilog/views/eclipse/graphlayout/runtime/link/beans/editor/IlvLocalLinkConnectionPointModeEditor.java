package ilog.views.eclipse.graphlayout.runtime.link.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for local IlvLinkConnectionPointMode values.
 *
 * This editor is an extension of IlvLinkConnectionPointModeEditor that
 * hides the value 99.
 */
public class IlvLocalLinkConnectionPointModeEditor
    extends IlvFilteredTaggedIntValueEditor
{
    public IlvLocalLinkConnectionPointModeEditor() {
        super(new IlvLinkConnectionPointModeEditor());
    }

    /**
     * Only 99, the Mixed entry, is dropped, which leaves Free (0) and Fixed (3).
     */
    protected boolean isFilteredIntValue(int value) {
        return value == 99;
    }
}
