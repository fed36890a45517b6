package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for value of integer type connection point mode
 * for local links, that is {@link
 * ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout#FREE_MODE FREE_MODE} or {@link
 * ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout#FIXED_MODE FIXED_MODE}.
 */
public class IlvShortLinkLocalConnectionPointModeEditor
    extends IlvFilteredTaggedIntValueEditor
{
    /**
     * Creates an editor for this property.
     */
    public IlvShortLinkLocalConnectionPointModeEditor()
    {
        // The choices come from the full connection point editor, so edits there change this list
        // too. The filter below drops its 99 entry, which leaves Free and Fixed.
        super(new IlvShortLinkConnectionPointModeEditor());
    }

    // hides the mixed value (99) from the choices
    protected boolean isFilteredIntValue(int value)
    {
        return value == 99;
    }
}   /* EOF */
