package ilog.views.eclipse.graphlayout.runtime.link.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor facility that lets you choose an IlvLinkConnectionPointMode
 * value from a list of text values displayed by a combo box.
 */
public class IlvLinkConnectionPointModeEditor
    extends IlvCompatTaggedIntValueEditor
{
    /**
     * Creates a property editor.
     */
    public IlvLinkConnectionPointModeEditor() {

    }

    /**
     * Returns the tags to display in the combo box.
     */
    protected String[] createTags() {
        return new String[] {
            "Free",
            "Fixed",
            "Mixed"
        };
    }

    /**
     * Returns a string that represents the Java expression that is used to
     * obtain each enumerator value.
     */
    protected String[] createStringValues() {
        return new String[] {
            IlvLinkLayout.class.getName() + ".FREE_MODE",
            IlvLinkLayout.class.getName() + ".FIXED_MODE",
            IlvLinkLayout.class.getName() + ".MIXED_MODE"
        };
    }

    /**
     * Returns the IlvLinkConnectionPointMode enumerator values.
     */
    protected int[] createIntValues() {
        // These values line up by index with the tags, expressions and keys: Free is 0, Fixed is
        // 3, Mixed is 99. The local editor hides 99, so a change to it here needs the same change
        // there.
        return new int[] {
            0,
            3,
            99
        };
    }

    /**
     * Returns the localized text values of the tags.
     */
    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String keys[] = new String[] {
            "IlvLinkConnectionPointModeEditor.Free",
            "IlvLinkConnectionPointModeEditor.Fixed",
            "IlvLinkConnectionPointModeEditor.Mixed"
        };
        for (int i = 0; i < keys.length; i++) {
            // Each key is replaced in place by its localized text from the enum bundle. Keys are
            // the class name plus the tag, with spaces turned into underscores.
            keys[i] = IlvResourceUtil.getString(keys[i], "enum", c, getLocale());
        }
        return keys;
    }
}
