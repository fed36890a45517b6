package ilog.views.eclipse.graphlayout.runtime.bus.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor for specifying the value of the property ordering in
 * IlvBusLayout.
 */
public class IlvBusOrderingEditor extends IlvCompatTaggedIntValueEditor {

  /**
   * Create the array of tags.
   */
  protected String[] createTags() {
    return new String[] { "No ordering", "By height", "By index"
    };
  }

  /**
   * Create the array of java source strings.
   */
  protected String[] createStringValues() {
    return new String[] { IlvBusLayout.class.getName()+".NO_ORDERING", IlvBusLayout.class.getName()+".ORDER_BY_HEIGHT", IlvBusLayout.class.getName()+".ORDER_BY_INDEX"
    };
  }

  /**
   * Create the array of int values associated with the tags.
   */
  protected int[] createIntValues() {
    // Values 0, 1 and 2 line up by position with the three tags and source strings, so change all
    // three arrays together.
    return new int[] { 0, 1, 2
    };
  }

}
