package ilog.views.eclipse.graphlayout.runtime.bus.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor for specifying the value of the property
 * globalVerticalAlignment in IlvBusLayout.
 */
public class IlvBusGlobalVerticalAlignmentEditor extends IlvCompatTaggedIntValueEditor {

  /**
   * Create the array of tags.
   */
  protected String[] createTags() {
    return new String[] { "Center", "Top", "Bottom", "Mixed"
    };
  }

  /**
   * Create the array of java source strings.
   */
  protected String[] createStringValues() {
    return new String[] { IlvBusLayout.class.getName()+".CENTER", IlvBusLayout.class.getName()+".TOP", IlvBusLayout.class.getName()+".BOTTOM", IlvBusLayout.class.getName()+".MIXED"
    };
  }

  /**
   * Create the array of int values associated with the tags.
   */
  protected int[] createIntValues() {
    // The values are not consecutive (0, 3, 4, 99). Each stays tied to its tag and source string
    // by position only, so add or reorder entries in all arrays together.
    return new int[] { 0, 3, 4, 99
    };
  }

  /**
   * Creates the array of localized tags.
   */
  protected String[] createLocalizedTextValues() {
    Class cl = getClass();
    // Each key is the class name, a dot, then the tag with spaces turned into underscores. Keep it
    // in step with the tags above.
    String[] tags = new String[] { "IlvBusGlobalVerticalAlignmentEditor.Center", "IlvBusGlobalVerticalAlignmentEditor.Top", "IlvBusGlobalVerticalAlignmentEditor.Bottom", "IlvBusGlobalVerticalAlignmentEditor.Mixed"
    };
    for (int i=0; i<tags.length; i++)
      tags[i] = IlvResourceUtil.getString(tags[i], "enum", cl, getLocale());
    return tags;
  }

}
