package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor which edits an integer property which reflect a link style
 * used for the <code>linkStyle</code> property or
 * <code>getLocalLinkStyle()</code> method.
 */
public class IlvTreeLinkStyleEditor extends IlvCompatTaggedIntValueEditor {
	/**
	 * Returns an array of tags (strings) that represent the possible values of
	 * the edited property.
	 * 
	 * @return An array of tags.
	 */
	protected String[] createTags() {
		return new String[] { "Mixed links", "Orthogonal links",
				"Straight-line links", "No link reshape" };
	}

	/**
	 * Returns an array of string value that represent the possible values of
	 * the edited property.
	 * 
	 * @return An array of string values.
	 */
	protected String[] createStringValues() {
		return new String[] {
				IlvTreeLayout.class.getName() + ".MIXED_STYLE",
				IlvTreeLayout.class.getName() + ".ORTHOGONAL_STYLE",
				IlvTreeLayout.class.getName() + ".STRAIGHT_LINE_STYLE",
				IlvTreeLayout.class.getName() + ".NO_RESHAPE_STYLE" };
	}

	/**
	 * Returns an array of integer value that map values to the tags (strings).
	 * 
	 * @return An array of int values.
	 */
	protected int[] createIntValues() {
		// The four arrays are read together by position: entry i of the tags, string values, int
		// values and localized texts describes the same style. Reordering one means reordering
		// all. 99 is the mixed style, which IlvTreeLocalLinkStyleEditor filters out.
		return new int[] { 99, 2, 1, 0 };
	}

	protected String[] createLocalizedTextValues() {
		final Class clazz = this.getClass();
		final String[] keys = { "IlvTreeLinkStyleEditor.MIXED_STYLE",
				"IlvTreeLinkStyleEditor.ORTHOGONAL_STYLE",
				"IlvTreeLinkStyleEditor.STRAIGHT_LINE_STYLE",
				"IlvTreeLinkStyleEditor.NO_RESHAPE_STYLE" };
		// Each key is overwritten in place by its text from the "enum" resource group, looked up
		// for the runtime class, so the result keeps the key order.
		for (int i = 0; i < keys.length; i++) {
			keys[i] = IlvResourceUtil.getString(keys[i], "enum", clazz,
					getLocale());
		}
		return keys;
	}
}
