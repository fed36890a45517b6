package ilog.views.eclipse.graphlayout.runtime.bus.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor for specifying the value of the property busFlowDirection
 * in IlvBusLayout.
 */
public class IlvBusFlowDirectionEditor extends IlvCompatTaggedIntValueEditor {

  /**
   * Create the array of tags.
   */
  protected String[] createTags() {
    // Each tag's position must match the same position in the source strings, int values and
    // localized keys.
    return new String[] { "Left to right", "Alternate"
    };
  }

  /**
   * Create the array of java source strings.
   */
  protected String[] createStringValues() {
    return new String[] { IlvBusLayout.class.getName()+".LEFT_TO_RIGHT", IlvBusLayout.class.getName()+".ALTERNATE"
    };
  }

  /**
   * Create the array of int values associated with the tags.
   */
  protected int[] createIntValues() {
    // The int values line up by position with the tags: "Left to right" is 0 and "Alternate" is 1.
    return new int[] { 0, 1
    };
  }

  /**
   * Creates the array of localized tags.
   */
  protected String[] createLocalizedTextValues() {
    Class cl = getClass();
    String[] tags = new String[] { "IlvBusFlowDirectionEditor.Left_to_right", "IlvBusFlowDirectionEditor.Alternate"
    };
    // Each key is replaced in place by its text from the "enum" resources for this class and the
    // editor's locale.
    for (int i=0; i<tags.length; i++)
      tags[i] = IlvResourceUtil.getString(tags[i], "enum", cl, getLocale());
    return tags;
  }

}
