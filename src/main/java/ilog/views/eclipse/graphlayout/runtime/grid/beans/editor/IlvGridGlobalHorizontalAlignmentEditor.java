/*
 * Defines the property editor choices for the grid layout's global horizontal alignment: Center,
 * Left, Right and Mixed. The four create methods return arrays in the same order, so entry i of
 * each describes the same choice.
 */
package ilog.views.eclipse.graphlayout.runtime.grid.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

public class IlvGridGlobalHorizontalAlignmentEditor extends IlvCompatTaggedIntValueEditor {
	protected String[] createTags() {
		return new String[]{
			"Center",
			"Left",
			"Right",
			"Mixed"};
	}

	protected String[] createStringValues() {
		return new String[]{
			IlvGridLayout.class.getName() + ".CENTER",
			IlvGridLayout.class.getName() + ".LEFT",
			IlvGridLayout.class.getName() + ".RIGHT",
			IlvGridLayout.class.getName() + ".MIXED"};
	}

	/**
	 * Mixed is 99, not 3, so the stored values are not positions in the list.
	 */
	protected int[] createIntValues() {
		return new int[]{
			0,
			1,
			2,
			99};
	}

	protected String[] createLocalizedTextValues() {
		Class resClass = this.getClass();
		String[] textValues = new String[] {
			"IlvGridGlobalHorizontalAlignmentEditor.Center",
			"IlvGridGlobalHorizontalAlignmentEditor.Left",
			"IlvGridGlobalHorizontalAlignmentEditor.Right",
			"IlvGridGlobalHorizontalAlignmentEditor.Mixed"
		};
		
		// Each resource key is replaced in place by the text IlvResourceUtil returns for it in the
		// "enum" category, looked up with this class and the editor's locale.
		for(int i = 0; i < textValues.length; ++i)
			textValues[i] = IlvResourceUtil.getString(textValues[i], "enum", resClass, getLocale());
		
		return textValues;
	}
}
