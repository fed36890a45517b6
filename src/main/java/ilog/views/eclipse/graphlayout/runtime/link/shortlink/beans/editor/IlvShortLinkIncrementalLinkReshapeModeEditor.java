/*
 * Lists six incremental reshape modes for the short link layout as parallel arrays paired by
 * index. The int values 0, 4, 5, 6, 3, 99 are not in numeric order, so the fifth entry, "Fixed",
 * is FIXED_MODE with 3, while the fourth, "Fixed connection points", is 6. The local-link editor
 * wraps this class and drops 99, which leaves five modes for local links.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the incremental link reshape mode of
 * {@link ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout}.
 */
public class IlvShortLinkIncrementalLinkReshapeModeEditor
    extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
        return new String[] { "Free", //$NON-NLS-1$
                              "Fixed shape type", //$NON-NLS-1$
                              "Fixed node sides", //$NON-NLS-1$
                              "Fixed connection points", //$NON-NLS-1$
                              "Fixed", "Mixed" }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected String[] createStringValues()
    {
	   // All six names refer to constants of the short link layout class, including FREE_MODE,
	   // FIXED_MODE and MIXED_MODE. The connection point editor, by contrast, takes those names
	   // from the general link layout class.
	   return new String[] { IlvShortLinkLayout.class.getName() + ".FREE_MODE", //$NON-NLS-1$
                                 IlvShortLinkLayout.class.getName() + ".FIXED_SHAPE_TYPE_MODE",         //$NON-NLS-1$
                                 IlvShortLinkLayout.class.getName() + ".FIXED_NODE_SIDES_MODE",        //$NON-NLS-1$
                                 IlvShortLinkLayout.class.getName() + ".FIXED_CONNECTION_POINTS_MODE",        //$NON-NLS-1$
                                 IlvShortLinkLayout.class.getName() + ".FIXED_MODE", //$NON-NLS-1$
                                 IlvShortLinkLayout.class.getName() + ".MIXED_MODE" }; //$NON-NLS-1$
    }
    protected int[] createIntValues()
    {
	return new int[] { 0, 4, 5, 6, 3, 99 };
    }

    protected String[] createLocalizedTextValues()
    {
        final Class clazz = getClass();
        String[] localeStrings = { "IlvShortLinkIncrementalLinkReshapeModeEditor.Free", //$NON-NLS-1$
                                   "IlvShortLinkIncrementalLinkReshapeModeEditor.Fixed_shape_type",   //$NON-NLS-1$
                                   "IlvShortLinkIncrementalLinkReshapeModeEditor.Fixed_node_sides", //$NON-NLS-1$
                                   "IlvShortLinkIncrementalLinkReshapeModeEditor.Fixed_connection_points",  //$NON-NLS-1$
                                   "IlvShortLinkIncrementalLinkReshapeModeEditor.Fixed", //$NON-NLS-1$
                                   "IlvShortLinkIncrementalLinkReshapeModeEditor.Mixed" };        //$NON-NLS-1$
        // Converts each key in place to text for the editor's locale, so the returned array has
        // one label per tag in the same order.
        for (int i=0; i<localeStrings.length; i++)
            localeStrings[i] = IlvResourceUtil.getString(localeStrings[i], "enum", clazz, getLocale()); //$NON-NLS-1$
        return localeStrings;
    }
}   /* EOF */
