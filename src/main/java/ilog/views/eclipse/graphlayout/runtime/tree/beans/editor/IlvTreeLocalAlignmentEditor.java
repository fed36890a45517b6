package ilog.views.eclipse.graphlayout.runtime.tree.beans.editor;

import ilog.views.util.beans.editor.IlvFilteredTaggedIntValueEditor;

/**
 * A property editor which edits an integer property which reflect an alignment
 * used for the <code>getLocalAlignment()</code> method.
 * <p>
 * This property editor inherits from
 * <code>IlvFilteredTaggedIntValueEditor</code>. The value 99 is filtered out.
 */
public class IlvTreeLocalAlignmentEditor extends
		IlvFilteredTaggedIntValueEditor {
	/**
	 * Constructor.
	 */
	public IlvTreeLocalAlignmentEditor() {
		// Filtering is applied on top of the wrapped full alignment editor, whose tags and values
		// supply everything that is not filtered.
		super(new IlvTreeAlignmentEditor());
	}

	/**
	 * Returns <code>true</code> if the integer value <code>intValue</code>
	 * must be filtered out, otherwise, returns <code>false</code>.
	 * 
	 * @param intValue
	 *            the integer value to test
	 */
	protected boolean isFilteredIntValue(int intValue) {
		// Only 99 is hidden; every other alignment value from the wrapped editor stays selectable.
		return (intValue == 99);
	}
}
