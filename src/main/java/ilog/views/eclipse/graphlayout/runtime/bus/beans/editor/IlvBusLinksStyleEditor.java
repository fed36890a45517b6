package ilog.views.eclipse.graphlayout.runtime.bus.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor for specifying the value of the property linksStyle in
 * IlvBusLayout.
 */
public class IlvBusLinksStyleEditor extends IlvCompatTaggedIntValueEditor {

  /**
   * Create the array of tags.
   */
  protected String[] createTags() {
    return new String[] { "Straight-line links", "No link reshape"
    };
  }

  /**
   * Create the array of java source strings.
   */
  protected String[] createStringValues() {
    return new String[] { IlvBusLayout.class.getName()+".STRAIGHT_LINE_STYLE", IlvBusLayout.class.getName()+".NO_RESHAPE_STYLE"
    };
  }

  /**
   * Create the array of int values associated with the tags.
   */
  protected int[] createIntValues() {
    // The order is reversed here: the first tag, "Straight-line links", maps to 1, and "No link
    // reshape" maps to 0. Keep the positions aligned with the tags and source strings.
    return new int[] { 1, 0
    };
  }

  /**
   * Creates the array of localized tags.
   */
  protected String[] createLocalizedTextValues() {
    Class cl = getClass();
    // The hyphen from the tag is kept in the key. Only spaces become underscores.
    String[] tags = new String[] { "IlvBusLinksStyleEditor.Straight-line_links", "IlvBusLinksStyleEditor.No_link_reshape"
    };
    for (int i=0; i<tags.length; i++)
      tags[i] = IlvResourceUtil.getString(tags[i], "enum", cl, getLocale());
    return tags;
  }



}
