package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * Property editor for the connector style of
 * {@link ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout}
 * for local links.
 */
public class IlvShortLinkLocalConnectorStyleEditor
    extends IlvFilteredTaggedIntValueEditor
{
    /**
     * Creates an editor for this property.
     */
    public IlvShortLinkLocalConnectorStyleEditor()
    {
        // This wraps the full connector style editor, whose 99 is Mixed style. The three pin
        // styles stay selectable.
        super(new IlvShortLinkConnectorStyleEditor());
    }

    // hides the mixed value (99) from the choices
    protected boolean isFilteredIntValue(int value)
    {
        return value == 99;
    }
}   /* EOF */
