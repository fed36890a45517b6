package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for the incremental link reshape mode of
 * {@link ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout}
 * for local links.
 */
public class IlvShortLinkLocalIncrementalLinkReshapeModeEditor
    extends IlvFilteredTaggedIntValueEditor
{
    /**
     * Creates an editor for this property.
     */
    public IlvShortLinkLocalIncrementalLinkReshapeModeEditor()
    {
        // This wraps the full reshape editor. Only its Mixed entry has the value 99, so the other
        // five modes stay selectable.
        super(new IlvShortLinkIncrementalLinkReshapeModeEditor());
    }

    // hides the mixed value (99) from the choices
    protected boolean isFilteredIntValue(int value)
    {
        return value == 99;
    }
}   /* EOF */
