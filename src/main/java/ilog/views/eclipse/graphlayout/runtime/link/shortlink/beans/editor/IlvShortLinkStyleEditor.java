/*
 * Offers the short link style choices (orthogonal, direct and mixed) as arrays matched by index to
 * the values 2, 4 and 99. The local-link style editor wraps this one and hides 99, so local links
 * can be only orthogonal or direct.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the link style of
 * {@link ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout}.
 */
public class IlvShortLinkStyleEditor
    extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Orthogonal links", "Direct links", "Mixed links" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    protected String[] createStringValues()
    {
        return new String[] {   IlvShortLinkLayout.class.getName() +".ORTHOGONAL_STYLE", //$NON-NLS-1$
                                IlvShortLinkLayout.class.getName() +".DIRECT_STYLE", //$NON-NLS-1$
                                IlvShortLinkLayout.class.getName() +".MIXED_STYLE" }; //$NON-NLS-1$
    }
    protected int[] createIntValues()
    {
        // Position matters here: "Direct links" is the second tag, so its value is the second
        // entry, 4.
        return new int[] { 2, 4, 99 };
    }

    protected String[] createLocalizedTextValues()
    {
        final Class clazz = getClass();
        String[] localeStrings = { "IlvShortLinkStyleEditor.Orthogonal_links", //$NON-NLS-1$
                                   "IlvShortLinkStyleEditor.Direct_links", //$NON-NLS-1$
                                   "IlvShortLinkStyleEditor.Mixed_links" }; //$NON-NLS-1$
        // getClass() gives the runtime class, so a subclass would pass itself to the lookup rather
        // than this class.
        for (int i=0; i<localeStrings.length; i++)
            localeStrings[i] = IlvResourceUtil.getString(localeStrings[i], "enum", clazz, getLocale()); //$NON-NLS-1$
        return localeStrings;
    }
}   /* EOF */
