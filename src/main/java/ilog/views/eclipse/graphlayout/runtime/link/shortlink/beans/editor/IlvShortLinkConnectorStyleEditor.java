/*
 * Gives the connector style choices as four parallel arrays matched by index, with the values 4,
 * 3, 0 and 99 for fixed offset, evenly spaced, automatic and mixed pins. The local-link editor
 * wraps this one and filters out 99, so local links are offered only the first three styles. The
 * labels shown to the user come from resource keys looked up for the editor's locale.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the connector style of
 * {@link ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout}.
 */
public class IlvShortLinkConnectorStyleEditor
    extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Fixed offset pins", //$NON-NLS-1$
                              "Evenly spaced pins", //$NON-NLS-1$
                              "Automatic pins", //$NON-NLS-1$
                              "Mixed style" };              //$NON-NLS-1$
    }

    protected String[] createStringValues()
    {
        return new String[] { IlvShortLinkLayout.class.getName() + ".FIXED_OFFSET_PINS",         //$NON-NLS-1$
                              IlvShortLinkLayout.class.getName() + ".EVENLY_SPACED_PINS",        //$NON-NLS-1$
                              IlvShortLinkLayout.class.getName() + ".AUTOMATIC_PINS", //$NON-NLS-1$
                              IlvShortLinkLayout.class.getName() + ".MIXED_STYLE" }; //$NON-NLS-1$
    }
    protected int[] createIntValues()
    {
	// The order follows the tags, not numeric order: index 2, "Automatic pins", maps to
	// AUTOMATIC_PINS and 0.
	return new int[] { 4, 3, 0, 99 };
    }

    protected String[] createLocalizedTextValues()
    {
        final Class clazz = getClass();
        // Each key is the editor name plus the tag with underscores, and it keeps the tag's
        // position so the translated labels line up with the values.
        String[] localeStrings = { "IlvShortLinkConnectorStyleEditor.Fixed_offset_pins", //$NON-NLS-1$
                                   "IlvShortLinkConnectorStyleEditor.Evenly_spaced_pins",   //$NON-NLS-1$
                                   "IlvShortLinkConnectorStyleEditor.Automatic_pins", //$NON-NLS-1$
                                   "IlvShortLinkConnectorStyleEditor.Mixed_style" }; //$NON-NLS-1$
        for (int i=0; i<localeStrings.length; i++)
            localeStrings[i] = IlvResourceUtil.getString(localeStrings[i], "enum", clazz, getLocale()); //$NON-NLS-1$
        return localeStrings;
    }
}   /* EOF */
