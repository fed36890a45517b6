/*
 * Supplies a tagged property editor with its fixed set of coordinate-mode choices. Each choice
 * appears as a display tag, a qualified constant name, an int value and a localized label, each
 * built on demand as a fresh array. All four arrays list the modes in the same order, so one index
 * names one mode across every array.
 */
package ilog.views.eclipse.graphlayout.runtime.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor class for the coordinate mode properties. A tagged property editor
 * allows the user to select any predefined coordinate mode.
 *
 **/
public class IlvCoordinatesModeEditor
    extends IlvCompatTaggedIntValueEditor {

  protected String[] createTags() {
    return new String[] {
        "Manager coordinates",
        "View coordinates",
        "Inverse view coordinates"
    };
  }

  protected String[] createStringValues() {
    return new String[] {
        IlvGraphLayout.class.getName() + ".MANAGER_COORDINATES",
        IlvGraphLayout.class.getName() + ".VIEW_COORDINATES",
        IlvGraphLayout.class.getName() + ".INVERSE_VIEW_COORDINATES"
    };
  }

  /**
   * Kept in the same order as the tags, so the third tag, inverse view coordinates, maps to 0.
   */
  protected int[] createIntValues() {
    return new int[] {
        1,
        2,
        0
    };
  }

  protected String[] createLocalizedTextValues() {
    // Keys are looked up with the runtime class, so a subclass reads its own resources under the
    // enum category and the editor's locale.
    final Class thisClass = getClass();
    final String[] result = new String[] {
        "IlvCoordinatesModeEditor.MANAGER_COORDINATES",
        "IlvCoordinatesModeEditor.VIEW_COORDINATES",
        "IlvCoordinatesModeEditor.INVERSE_VIEW_COORDINATES"
    };

    for (int i = 0; i < result.length; i++) {
      result[i] = IlvResourceUtil.getString(result[i], "enum", thisClass,
                                            getLocale());
    }
    return result;
  }
}
