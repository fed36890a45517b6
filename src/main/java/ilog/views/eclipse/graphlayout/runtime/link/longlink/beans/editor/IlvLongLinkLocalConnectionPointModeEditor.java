package ilog.views.eclipse.graphlayout.runtime.link.longlink.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * A property editor for a long link local connection point mode.
 */
public class IlvLongLinkLocalConnectionPointModeEditor extends IlvFilteredTaggedIntValueEditor {

    /**
     * Constructor.
     */
    public IlvLongLinkLocalConnectionPointModeEditor() {
        // Reuses the tags and values of the full mode editor. Only the value singled out by
        // isFilteredIntValue is handled differently.
        super(new IlvLongLinkConnectionPointModeEditor());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isFilteredIntValue(int intValue) {
        // 99 is the value of the "Mixed" tag
        return intValue == 99;
    }
}
