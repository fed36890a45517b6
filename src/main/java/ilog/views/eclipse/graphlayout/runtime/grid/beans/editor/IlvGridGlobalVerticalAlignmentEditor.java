/*
 * Defines the property editor choices for the grid layout's global vertical alignment: Center,
 * Top, Bottom and Mixed. The four create methods return parallel arrays, so entry i of each
 * describes the same choice.
 */
package ilog.views.eclipse.graphlayout.runtime.grid.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

public class IlvGridGlobalVerticalAlignmentEditor extends IlvCompatTaggedIntValueEditor {
	protected String[] createTags() {
		return new String[]{
			"Center",
			"Top",
			"Bottom",
			"Mixed"};
	}

	protected String[] createStringValues() {
		return new String[]{
			IlvGridLayout.class.getName() + ".CENTER",
			IlvGridLayout.class.getName() + ".TOP",
			IlvGridLayout.class.getName() + ".BOTTOM",
			IlvGridLayout.class.getName() + ".MIXED"};
	}

	/**
	 * Center shares 0 with the horizontal editor, Top and Bottom take 3 and 4, and Mixed takes 99.
	 */
	protected int[] createIntValues() {
		return new int[]{
			0,
			3,
			4,
			99};
	}

	protected String[] createLocalizedTextValues() {
		Class resClass = this.getClass();
		String[] textValues = new String[] {
			"IlvGridGlobalVerticalAlignmentEditor.Center",
			"IlvGridGlobalVerticalAlignmentEditor.Top",
			"IlvGridGlobalVerticalAlignmentEditor.Bottom",
			"IlvGridGlobalVerticalAlignmentEditor.Mixed"
		};
		
		// Each key is overwritten in place with its localized text from the "enum" category for
		// this class and the current locale.
		for(int i = 0; i < textValues.length; ++i)
			textValues[i] = IlvResourceUtil.getString(textValues[i], "enum", resClass, getLocale());
		
		return textValues;
	}
}
