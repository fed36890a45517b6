/*
 * Offers two self-link styles as parallel arrays: "Two bends" maps to TWO_BENDS_ORTHOGONAL_STYLE
 * and 5, and "Three bends" maps to THREE_BENDS_ORTHOGONAL_STYLE and 6. The labels come from
 * resource keys looked up for the editor's locale.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the self-link style of
 * {@link ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout}.
 */
public class IlvShortSelfLinkStyleEditor
    extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
	return new String[] { "Two bends", "Three bends" }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected String[] createStringValues()
    {
	return new String[] { IlvShortLinkLayout.class.getName() + ".TWO_BENDS_ORTHOGONAL_STYLE", //$NON-NLS-1$
                IlvShortLinkLayout.class.getName() + ".THREE_BENDS_ORTHOGONAL_STYLE" }; //$NON-NLS-1$
    }
    protected int[] createIntValues()
    {
	// Both values must stay aligned with the two tags, so adding a style means adding a new entry
	// to each of the four arrays.
	return new int[] { 5, 6 };
    }

    protected String[] createLocalizedTextValues()
    {
	final Class clazz = getClass();
	String[] localeStrings = { "IlvShortSelfLinkStyleEditor.Two_bends", //$NON-NLS-1$
                "IlvShortSelfLinkStyleEditor.Three_bends" }; //$NON-NLS-1$
	// Overwrites the keys with their localized text, so the result has exactly two labels.
	for (int i = 0; i < localeStrings.length; i++)
	    localeStrings[i] = IlvResourceUtil.getString(localeStrings[i], "enum", clazz, getLocale()); //$NON-NLS-1$
	return localeStrings;
    }
}   /* EOF */
