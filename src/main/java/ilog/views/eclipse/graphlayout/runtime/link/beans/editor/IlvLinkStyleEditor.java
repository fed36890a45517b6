package ilog.views.eclipse.graphlayout.runtime.link.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor facility that lets you choose an IlvLinkStyle
 * value from a list of text values displayed by a combo box.
 */
public class IlvLinkStyleEditor
    extends IlvCompatTaggedIntValueEditor
{
    /**
     * Creates a property editor.
     */
    public IlvLinkStyleEditor() {
    }

    /**
     * Returns the tags to display in the combo box.
     */
    protected String[] createTags() {
        return new String[] {
            "Orthogonal links",
            "Direct links",
            "Mixed links"
        };
    }

    /**
     * Returns a string that represents the Java expression that is used to
     * obtain each enumerator value.
     */
    protected String[] createStringValues() {
        return new String[] {
            IlvLinkLayout.class.getName() + ".ORTHOGONAL_STYLE",
            IlvLinkLayout.class.getName() + ".DIRECT_STYLE",
            IlvLinkLayout.class.getName() + ".MIXED_STYLE"
        };
    }

    /**
     * Returns the IlvLinkStyle enumerator values.
     */
    protected int[] createIntValues() {
        // Orthogonal is 2, Direct is 4 and Mixed is 99, matched by index with the tags,
        // expressions and keys. 99 is the entry IlvLocalLinkStyleEditor hides.
        return new int[] {
            2,
            4,
            99
        };
    }

    /**
     * Returns the localized text values of the tags.
     */
    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String keys[] = new String[] {
            "IlvLinkStyleEditor.Orthogonal_links",
            "IlvLinkStyleEditor.Direct_links",
            "IlvLinkStyleEditor.Mixed_links",
        };
        for (int i = 0; i < keys.length; i++) {
            // Each key is replaced in place, so the returned array holds the localized texts in
            // tag order, read from the enum bundle for the editor's locale.
            keys[i] = IlvResourceUtil.getString(keys[i], "enum", c, getLocale());
        }
        return keys;
    }
}
