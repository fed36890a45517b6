package ilog.views.eclipse.graphlayout.runtime.link.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the IlvLinkMode enumerator values used to let
 * you choose an IlvLinkMode value from a list of text values
 * displayed by a combo box.
 */
public class IlvLinkModeEditor
    extends IlvCompatTaggedIntValueEditor
{

    /**
     * Creates a property editor.
     */
    public IlvLinkModeEditor() {

    }

    /**
     * Returns the tags to display in the combo box.
     */
    protected String[] createTags() {
        // The trailing comma adds no element, so there are exactly two entries, matching the other
        // three arrays.
        return new String[] {
            "Long links",
            "Short links",
        };
    }

    /**
     * Returns a string that represents the Java expression that is used to
     * obtain each enumerator value.
     */
    protected String[] createStringValues() {
        return new String[] {
            IlvLinkLayout.class.getName() + ".LONG_LINKS",
            IlvLinkLayout.class.getName() + ".SHORT_LINKS",
        };
    }

    /**
     * Returns the IlvLinkMode enumerator values.
     */
    protected int[] createIntValues() {
        // Long links maps to 1 and Short links to 0, so list order is not value order. Index i
        // must mean the same choice in all four arrays.
        return new int[] {
            1,
            0,
        };
    }

    /**
     * Returns the localized text values of the tags.
     */
    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String keys[] = new String[] {
            "IlvLinkModeEditor.Long_links",
            "IlvLinkModeEditor.Short_links",
        };
        for (int i = 0; i < keys.length; i++) {
            // Keys follow the tag with spaces as underscores. For example, "Long links" becomes
            // "IlvLinkModeEditor.Long_links".
            keys[i] = IlvResourceUtil.getString(keys[i], "enum", c, getLocale());
        }
        return keys;
    }
}
