/*
 * Defines the property editor choices for the grid layout mode: tiling to a grid of fixed width or
 * fixed height, to rows, or to columns. The tags, qualified constant names, integer values and
 * localized texts are parallel arrays matched by position.
 */
package ilog.views.eclipse.graphlayout.runtime.grid.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

public class IlvGridLayoutModeEditor extends IlvCompatTaggedIntValueEditor {
	protected String[] createTags() {
		return new String[]{
			"Tile to Grid (fixed width)",
			"Tile to Grid (fixed height)",
			"Tile to Rows",
			"Tile to Columns"};
	}

	protected String[] createStringValues() {
		return new String[]{
			IlvGridLayout.class.getName() + ".TILE_TO_GRID_FIXED_WIDTH",
			IlvGridLayout.class.getName() + ".TILE_TO_GRID_FIXED_HEIGHT",
			IlvGridLayout.class.getName() + ".TILE_TO_ROWS",
			IlvGridLayout.class.getName() + ".TILE_TO_COLUMNS"};
	}

	/**
	 * The values are not in list order. The two grid modes are 2 and 3, while rows is 0 and
	 * columns is 1, so reordering one array without the others would pair labels with the wrong
	 * mode.
	 */
	protected int[] createIntValues() {
		return new int[]{
			2,
			3,
			0,
			1};
	}

	protected String[] createLocalizedTextValues() {
		Class resClass = this.getClass();
		// Each key is its tag with spaces and parentheses turned into underscores, so "Tile to
		// Grid (fixed width)" becomes Tile_to_Grid__fixed_width.
		String[] textValues = new String[] {
			"IlvGridLayoutModeEditor.Tile_to_Grid__fixed_width",
			"IlvGridLayoutModeEditor.Tile_to_Grid__fixed_height",
			"IlvGridLayoutModeEditor.Tile_to_Rows",
			"IlvGridLayoutModeEditor.Tile_to_Columns"
		};
		
		for(int i = 0; i < textValues.length; ++i)
			textValues[i] = IlvResourceUtil.getString(textValues[i], "enum", resClass, getLocale());
		
		return textValues;
	}
}
