/*
 * Lists the node-comparator settings of IlvBusLayout as choices for a property editor. Each create
 * method returns one array, and entry i of every array describes the same choice: its display tag,
 * the Java source text that reproduces it, the value itself and its localized label.
 */
package ilog.views.eclipse.graphlayout.runtime.bus.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedValueEditor;

/**
 * A property editor for specifying the value of the property
 * IlvBusLayout.setNodeComparator
 */
public class IlvBusNodeComparatorEditor extends IlvCompatTaggedValueEditor {

  /**
   * Create the array of tags.
   */
  protected String[] createTags() {
    // There are nine choices, and "None" comes first so that it lines up with the null value and
    // the "null" source text at index 0.
    return new String[] { "None", "Ascending width", "Descending width", "Ascending height", "Descending height", "Ascending area", "Descending area", "Ascending index", "Descending index"
    };
  }

  /**
   * Create the array of java source strings.
   */
  protected String[] createStringValues() {
    return new String[] { "null", IlvBusLayout.class.getName()+".ASCENDING_WIDTH", IlvBusLayout.class.getName()+".DESCENDING_WIDTH", IlvBusLayout.class.getName()+".ASCENDING_HEIGHT", IlvBusLayout.class.getName()+".DESCENDING_HEIGHT", IlvBusLayout.class.getName()+".ASCENDING_AREA", IlvBusLayout.class.getName()+".DESCENDING_AREA", IlvBusLayout.class.getName()+".ASCENDING_INDEX", IlvBusLayout.class.getName()+".DESCENDING_INDEX"
    };
  }

  /**
   * Create the array of values associated with the tags.
   */
  protected Object[] createValues() {
    // Index 0 holds null, so picking "None" yields no comparator; the other entries are the
    // comparator constants of IlvBusLayout, in the same order as the tags.
    return new Object[] { null, IlvBusLayout.ASCENDING_WIDTH, IlvBusLayout.DESCENDING_WIDTH, IlvBusLayout.ASCENDING_HEIGHT, IlvBusLayout.DESCENDING_HEIGHT, IlvBusLayout.ASCENDING_AREA, IlvBusLayout.DESCENDING_AREA, IlvBusLayout.ASCENDING_INDEX, IlvBusLayout.DESCENDING_INDEX
    };
  }

  /**
   * Creates the array of localized tags.
   */
  protected String[] createLocalizedTextValues() {
    Class cl = getClass();
    // Each resource key is the class name plus the tag with spaces turned into underscores, so
    // "Ascending width" becomes "IlvBusNodeComparatorEditor.Ascending_width".
    String[] tags = new String[] { "IlvBusNodeComparatorEditor.None", "IlvBusNodeComparatorEditor.Ascending_width", "IlvBusNodeComparatorEditor.Descending_width", "IlvBusNodeComparatorEditor.Ascending_height", "IlvBusNodeComparatorEditor.Descending_height", "IlvBusNodeComparatorEditor.Ascending_area", "IlvBusNodeComparatorEditor.Descending_area", "IlvBusNodeComparatorEditor.Ascending_index", "IlvBusNodeComparatorEditor.Descending_index"
    };
    // Each key is replaced in place by the string looked up in the "enum" resources of this class
    // for the editor's locale, so the labels keep the order of the tags.
    for (int i=0; i<tags.length; i++)
      tags[i] = IlvResourceUtil.getString(tags[i], "enum", cl, getLocale());
    return tags;
  }

}
