package ilog.views.eclipse.graphlayout.runtime.link.longlink.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * A property editor for a long link local style
 */
public class IlvLongLinkLocalStyleEditor extends IlvFilteredTaggedIntValueEditor {

    /**
     * Constructor.
     */
    public IlvLongLinkLocalStyleEditor() {
        // Reuses the tags and values of the full style editor. Only the value singled out by
        // isFilteredIntValue is handled differently.
        super(new IlvLongLinkStyleEditor());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isFilteredIntValue(int intValue) {
        // 99 is the value of the "Mixed links" tag
        return intValue == 99;
    }
}
