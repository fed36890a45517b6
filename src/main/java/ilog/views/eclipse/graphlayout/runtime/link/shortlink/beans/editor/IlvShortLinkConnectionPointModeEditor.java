/*
 * Describes the connection point mode choices as parallel arrays matched by position: "Free" is
 * FREE_MODE and 0, "Fixed" is FIXED_MODE and 3, and "Mixed" is MIXED_MODE and 99. The constant
 * names come from the general link layout class, not from the short link layout. The local-link
 * editor wraps this class and hides 99, so its list shows only Free and Fixed.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for value of integer type connection point mode, that is {@link
 * ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout#FREE_MODE FREE_MODE}, {@link
 * ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout#FIXED_MODE FIXED_MODE} or {@link
 * ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout#MIXED_MODE MIXED_MODE}.
 */
public class IlvShortLinkConnectionPointModeEditor
    extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Free", "Fixed", "Mixed" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    protected String[] createStringValues()
    {
        return new String[] {   IlvLinkLayout.class.getName() +".FREE_MODE", //$NON-NLS-1$
                                IlvLinkLayout.class.getName() +".FIXED_MODE", //$NON-NLS-1$
                                IlvLinkLayout.class.getName() +".MIXED_MODE" }; //$NON-NLS-1$
    }
    protected int[] createIntValues()
    {
        // The values are not consecutive, and each one must stay at the same index as its tag and
        // its constant name.
        return new int[] { 0, 3, 99 };
    }

    protected String[] createLocalizedTextValues()
    {
        final Class clazz = getClass();
        String[] localeStrings = { "IlvShortLinkConnectionPointModeEditor.Free", //$NON-NLS-1$
                                   "IlvShortLinkConnectionPointModeEditor.Fixed", //$NON-NLS-1$
                                   "IlvShortLinkConnectionPointModeEditor.Mixed" }; //$NON-NLS-1$
        // Swaps each key for the text found for the editor's locale, passing the runtime class as
        // the lookup class.
        for (int i=0; i<localeStrings.length; i++)
            localeStrings[i] = IlvResourceUtil.getString(localeStrings[i], "enum", clazz, getLocale()); //$NON-NLS-1$
        return localeStrings;
    }
}   /* EOF */
