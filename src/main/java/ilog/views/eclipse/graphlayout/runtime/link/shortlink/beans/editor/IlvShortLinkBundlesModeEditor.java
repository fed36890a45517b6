/*
 * Supplies the bundles-mode choices to the inherited tagged int value editor as parallel arrays
 * that correspond by position: the tag "Better" goes with IMPROVED_FIRST_LAST_SEGMENT and 2,
 * "First/last segment" with FIRST_LAST_SEGMENT and 1, and "None" with NO_BUNDLE and 0. Adding or
 * reordering a choice means changing all four create methods in the same way.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the bundles mode of
 * {@link ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout}.
 */
public class IlvShortLinkBundlesModeEditor
    extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Better", "First/last segment", "None" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    protected String[] createStringValues()
    {
        // Each name is built from the layout class name, so it follows that class if the class is
        // renamed or moved.
        return new String[] { IlvShortLinkLayout.class.getName() +".IMPROVED_FIRST_LAST_SEGMENT", //$NON-NLS-1$
                              IlvShortLinkLayout.class.getName() +".FIRST_LAST_SEGMENT", //$NON-NLS-1$
                              IlvShortLinkLayout.class.getName() +".NO_BUNDLE" }; //$NON-NLS-1$
    }
    protected int[] createIntValues()
    {
        return new int[] { 2, 1, 0 };
    }

    protected String[] createLocalizedTextValues()
    {
        final Class clazz = getClass();
        String[] localeStrings = { "IlvShortLinkBundlesModeEditor.Better", //$NON-NLS-1$
                                   "IlvShortLinkBundlesModeEditor.First_last_segment", //$NON-NLS-1$
                                   "IlvShortLinkBundlesModeEditor.None" }; //$NON-NLS-1$
        // Replaces each resource key in place with its text for the editor's locale, keeping the
        // order of the tags.
        for (int i=0; i<localeStrings.length; i++)
            localeStrings[i] = IlvResourceUtil.getString(localeStrings[i], "enum", clazz, getLocale()); //$NON-NLS-1$
        return localeStrings;
    }
}   /* EOF */
