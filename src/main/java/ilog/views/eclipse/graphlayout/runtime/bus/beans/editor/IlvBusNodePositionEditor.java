package ilog.views.eclipse.graphlayout.runtime.bus.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A property editor for specifying the value of the property nodePosition in
 * IlvBusLayout.
 */
public class IlvBusNodePositionEditor extends IlvCompatTaggedIntValueEditor {

  /**
   * Create the array of tags.
   */
  protected String[] createTags() {
    return new String[] { "Nodes above bus line", "Nodes below bus line"
    };
  }

  /**
   * Create the array of java source strings.
   */
  protected String[] createStringValues() {
    return new String[] { IlvBusLayout.class.getName()+".NODES_ABOVE_BUS", IlvBusLayout.class.getName()+".NODES_BELOW_BUS"
    };
  }

  /**
   * Create the array of int values associated with the tags.
   */
  protected int[] createIntValues() {
    // Above is 0 and below is 1. These values are matched to the tags and source strings by
    // position only.
    return new int[] { 0, 1
    };
  }

  /**
   * Creates the array of localized tags.
   */
  protected String[] createLocalizedTextValues() {
    Class cl = getClass();
    // Keys are the class name plus the tag with underscores for spaces. Keep them in the same
    // order as the tags.
    String[] tags = new String[] { "IlvBusNodePositionEditor.Nodes_above_bus_line", "IlvBusNodePositionEditor.Nodes_below_bus_line"
    };
    for (int i=0; i<tags.length; i++)
      tags[i] = IlvResourceUtil.getString(tags[i], "enum", cl, getLocale());
    return tags;
  }

}
