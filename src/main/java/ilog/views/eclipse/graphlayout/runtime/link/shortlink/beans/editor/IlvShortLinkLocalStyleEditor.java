package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for the link style of
 * {@link ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout}
 * for local links.
 */
public class IlvShortLinkLocalStyleEditor
    extends IlvFilteredTaggedIntValueEditor
{
    /**
     * Creates an editor for this property.
     */
    public IlvShortLinkLocalStyleEditor()
    {
        // This wraps the full style editor, whose 99 is Mixed links. Orthogonal and Direct links
        // remain.
        super(new IlvShortLinkStyleEditor());
    }

    // hides the mixed value (99) from the choices
    protected boolean isFilteredIntValue(int value)
    {
        return value == 99;
    }
}   /* EOF */
