/*
 * Defines the property editor choices for the grid layout's node ordering: None plus nine
 * IlvGridLayout orderings (automatic, and ascending or descending by width, height, area and
 * index). Unlike the integer editors, it returns object values, one per tag. The tags, string
 * values, values and localized texts are ten-entry parallel arrays matched by position, so adding
 * an ordering means adding one entry at the same position in every array.
 */
package ilog.views.eclipse.graphlayout.runtime.grid.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedValueEditor;

public class IlvGridNodeComparatorEditor extends IlvCompatTaggedValueEditor
{
	protected String[] createTags() {
		return new String[]{
			"None",
			"Automatic",
			"Ascending width",
			"Descending width",
			"Ascending height",
			"Descending height",
			"Ascending area",
			"Descending area",
			"Ascending index",
			"Descending index"};
}

/**
 * Every entry but the first is the qualified name of an IlvGridLayout field. The None choice is
 * written as the literal "null".
 */
protected String[] createStringValues() {
	return new String[]{
		"null",
		IlvGridLayout.class.getName() + ".AUTOMATIC_ORDERING",
		IlvGridLayout.class.getName() + ".ASCENDING_WIDTH",
		IlvGridLayout.class.getName() + ".DESCENDING_WIDTH",
		IlvGridLayout.class.getName() + ".ASCENDING_HEIGHT",
		IlvGridLayout.class.getName() + ".DESCENDING_HEIGHT",
		IlvGridLayout.class.getName() + ".ASCENDING_AREA",
		IlvGridLayout.class.getName() + ".DESCENDING_AREA",
		IlvGridLayout.class.getName() + ".ASCENDING_INDEX",
		IlvGridLayout.class.getName() + ".DESCENDING_INDEX"};
}

/**
 * Index 0 is a null reference, matching the None tag and the "null" string. Indexes 1 to 9 are the
 * IlvGridLayout constants named at the same positions in createStringValues.
 */
protected Object[] createValues() {
		return new Object[]{
			null,
			IlvGridLayout.AUTOMATIC_ORDERING,
			IlvGridLayout.ASCENDING_WIDTH,
			IlvGridLayout.DESCENDING_WIDTH,
			IlvGridLayout.ASCENDING_HEIGHT,
			IlvGridLayout.DESCENDING_HEIGHT,
			IlvGridLayout.ASCENDING_AREA,
			IlvGridLayout.DESCENDING_AREA,
			IlvGridLayout.ASCENDING_INDEX,
			IlvGridLayout.DESCENDING_INDEX};
}

protected String[] createLocalizedTextValues() {
		Class resClass = this.getClass();
		String[] textValues = new String[] {
			"IlvGridNodeComparatorEditor.None",
			"IlvGridNodeComparatorEditor.Automatic",
			"IlvGridNodeComparatorEditor.Ascending_width",
			"IlvGridNodeComparatorEditor.Descending_width",
			"IlvGridNodeComparatorEditor.Ascending_height",
			"IlvGridNodeComparatorEditor.Descending_height",
			"IlvGridNodeComparatorEditor.Ascending_area",
			"IlvGridNodeComparatorEditor.Descending_area",
			"IlvGridNodeComparatorEditor.Ascending_index",
			"IlvGridNodeComparatorEditor.Descending_index"
		};
		
		// Keys are replaced in place by their localized "enum" text for this class and the
		// editor's locale. Index 0 then holds the label for None.
		for(int i = 0; i < textValues.length; ++i)
			textValues[i] = IlvResourceUtil.getString(textValues[i], "enum", resClass, getLocale());
		
		return textValues;
	}
}
