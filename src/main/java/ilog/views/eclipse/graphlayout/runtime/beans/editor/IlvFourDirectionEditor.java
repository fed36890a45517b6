/*
 * Gives a tagged property editor four direction choices: Left, Right, Top and Bottom. Each is
 * listed in the same order as a tag, a qualified name, an int value and a localized label.
 */
package ilog.views.eclipse.graphlayout.runtime.beans.editor;

import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvTaggedIntValueEditor;

public class IlvFourDirectionEditor
    extends IlvTaggedIntValueEditor {

  protected String[] createTags() {
    return new String[] {
        "Left",
        "Right",
        "Top",
        "Bottom"
    };
  }

  protected String[] createStringValues() {
    return new String[] {
        "ilog.views.IlvDirection." + "Left",
        "ilog.views.IlvDirection." + "Right",
        "ilog.views.IlvDirection." + "Top",
        "ilog.views.IlvDirection." + "Bottom"
    };
  }

  /**
   * Each value is a separate bit (1, 2, 4 and 8), so no two choices share a value.
   */
  protected int[] createIntValues() {
    return new int[] {
        1,
        2,
        4,
        8
    };
  }

  protected String[] createLocalizedTextValues() {
    final Class thisClass = getClass();
    final String[] result = new String[] {
        "IlvFourDirectionEditor." + "Left",
        "IlvFourDirectionEditor." + "Right",
        "IlvFourDirectionEditor." + "Top",
        "IlvFourDirectionEditor." + "Bottom"
    };

    // Each resource key is overwritten in place by its localized label for the editor's locale.
    for (int i = 0; i < result.length; i++) {
      result[i] = IlvResourceUtil.getString(result[i], "enum", thisClass,
                                            getLocale());
    }
    return result;
  }
}
