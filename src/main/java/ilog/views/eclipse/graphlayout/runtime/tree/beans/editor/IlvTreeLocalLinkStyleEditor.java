package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * A property editor which edits an integer property which reflect a link style
 * used for the <code>getLocalLinkStyle()</code> method.
 * <p>
 * This property editor inherits from
 * <code>IlvFilteredTaggedIntValueEditor</code>. The mixed style value is filtered out.
 */
public class IlvTreeLocalLinkStyleEditor extends
		IlvFilteredTaggedIntValueEditor {
	/**
	 * Constructor.
	 */
	public IlvTreeLocalLinkStyleEditor() {
		// Wraps the full link style editor, so the tags and values come from its parallel arrays,
		// minus what is filtered here.
		super(new IlvTreeLinkStyleEditor());
	}

	/**
	 * Returns <code>true</code> if the integer value <code>intValue</code>
	 * must be filtered out, otherwise, returns <code>false</code>.
	 * 
	 * @param intValue
	 *            the integer value to test
	 */
	protected boolean isFilteredIntValue(int intValue) {
		// 99 is the int paired with "Mixed links" in IlvTreeLinkStyleEditor.createIntValues; the
		// two must change together.
		return (intValue == 99);
	}
}
