// Stand-in for the framework's property editor of direction flags (ilog.views.IlvDirection): the
// four sides, their corner combinations and the center.
package ilog.views.beans.editor;

import ilog.views.util.beans.editor.IlvTaggedIntValueEditor;

public class IlvDirectionEditor extends IlvTaggedIntValueEditor {
  private static final String[] NAMES = {
    "Left", "Right", "Top", "Bottom", "TopLeft", "TopRight", "BottomLeft", "BottomRight", "Center"
  };

  protected String[] createTags() {
    return (String[]) NAMES.clone();
  }

  protected String[] createStringValues() {
    String[] result = new String[NAMES.length];
    for (int i = 0; i < NAMES.length; i++) {
      result[i] = "ilog.views.IlvDirection." + NAMES[i];
    }
    return result;
  }

  /** Left 1, Right 2, Top 4, Bottom 8; a corner is the union of its two sides; Center 16. */
  protected int[] createIntValues() {
    return new int[] { 1, 2, 4, 8, 4 | 1, 4 | 2, 8 | 1, 8 | 2, 16 };
  }
}
