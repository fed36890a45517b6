/*
 * Describes IlvBusLayout as a JavaBean for builder tools through a bean descriptor, property
 * descriptors and icons. getPropertyDescriptors starts from the descriptors of the superclass
 * BeanInfo and unhides four inherited ones by the name of their accessor. It then merges in the
 * bus-specific descriptors built here, six of which name their own editor class. It throws a
 * RuntimeException unless exactly four inherited descriptors were unhidden, so renaming one of
 * those inherited getters breaks introspection of this bean. Icons come from image resources, and
 * the superclass icon is the fallback.
 */
package ilog.views.eclipse.graphlayout.runtime.bus;

import ilog.views.eclipse.graphlayout.runtime.bus.beans.editor.IlvBusFlowDirectionEditor;
import ilog.views.eclipse.graphlayout.runtime.bus.beans.editor.IlvBusGlobalVerticalAlignmentEditor;
import ilog.views.eclipse.graphlayout.runtime.bus.beans.editor.IlvBusLinksStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.bus.beans.editor.IlvBusNodeComparatorEditor;
import ilog.views.eclipse.graphlayout.runtime.bus.beans.editor.IlvBusNodePositionEditor;
import ilog.views.eclipse.graphlayout.runtime.bus.beans.editor.IlvBusOrderingEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class IlvBusLayoutBeanInfo
    extends IlvBeanInfo {

  /**
   * The described class; every descriptor built here, and the superclass lookup, are keyed on it.
   */
  private static final Class beanClass = IlvBusLayout.class;

  public IlvBusLayoutBeanInfo() {
  }

  /**
   * Attributes are passed as alternating names and values, so the array must keep an even length:
   * TOOLBAR is paired with its label string, shortDescription with its text, and so on.
   */
  public BeanDescriptor getBeanDescriptor() {
    return createBeanDescriptor(beanClass, new Object[] {
        "TOOLBAR", "JViews Graph Layout",
        "FOLDER", "JViews Graph Layout",
        "shortDescription",
        "A Layout Algorithm for Bus Network Topologies",
        "resourceBundle",
        "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"});
  }

  /**
   * Returning null means no additional BeanInfo objects are supplied, which the JavaBeans rules
   * allow.
   */
  public BeanInfo[] getAdditionalBeanInfo() {
    return null;
  }

  /**
   * Works in three steps: it builds the bus-specific descriptors, copies the inherited descriptors
   * with four of them unhidden, and then merges the two arrays.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    // Each entry names a property of IlvBusLayout followed by alternating attribute names and
    // values, all sharing one resource bundle. The ordering and connectionOnBusMargin entries are
    // marked hidden and linkStyle is marked expert. nodeComparator is shown under the display name
    // order.
    final PropertyDescriptor[] additional = new PropertyDescriptor[] {
        createPropertyDescriptor(beanClass, "flowDirection",
                                 new Object[] {
                                     "shortDescription",
                                     "The flow direction of the nodes.",
                                     "propertyEditorClass",
                                     IlvBusFlowDirectionEditor.class,
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "ordering",
                                 new Object[] {
                                     "shortDescription",
                                     "The ordering of the nodes.",
                                     "propertyEditorClass",
                                     IlvBusOrderingEditor.class,
                                     "hidden",
                                     Boolean.TRUE,
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "nodeComparator",
                                 new Object[] {
                                     "shortDescription",
                                     "The ordering of the nodes via a comparator.",
                                     "displayName",
                                     "order",
                                     "propertyEditorClass",
                                     IlvBusNodeComparatorEditor.class,
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "globalVerticalAlignment",
                                 new Object[] {
                                     "shortDescription",
                                     "The global vertical alignment parameter.",
                                     "propertyEditorClass",
                                     IlvBusGlobalVerticalAlignmentEditor.class,
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "horizontalOffset",
                                 new Object[] {
                                     "shortDescription",
                                     "The horizontal offset.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "verticalOffsetToLevel",
                                 new Object[] {
                                     "shortDescription",
                                     "The vertical offset to level.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "verticalOffsetToPreviousLevel",
                                 new Object[] {
                                     "shortDescription",
                                     "The vertical offset to previous level.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "margin",
                                 new Object[] {
                                     "shortDescription",
                                     "The horizontal margin on the layout region.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "marginOnBus",
                                 new Object[] {
                                     "shortDescription",
                                     "The margin on the bus.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "connectionOnBusMargin",
                                 new Object[] {
                                     "hidden",
                                     Boolean.TRUE,
                                     "shortDescription",
                                     "The connection margin on the bus.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "maxNumberOfNodesPerLevel",
                                 new Object[] {
                                     "shortDescription",
                                     "The maximum number of nodes per level.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "busWidthAdjustingEnabled",
                                 new Object[] {
                                     "shortDescription",
                                     "Whether the adjustment of the bus width is enabled.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "busLineExtremityAdjustingEnabled",
                                 new Object[] {
                                     "shortDescription",
                                     "Whether the adjustment of the extremity points of the bus line is enabled.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "linkStyle",
                                 new Object[] {
                                     "shortDescription",
                                     "The link style parameter.",
                                     "expert",
                                     Boolean.TRUE,
                                     "propertyEditorClass",
                                     IlvBusLinksStyleEditor.class,
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "incrementalMode",
                                 new Object[] {
                                     "shortDescription",
                                     "Whether the incremental mode is enabled.",
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"}),
        createPropertyDescriptor(beanClass, "nodePosition",
                                 new Object[] {
                                     "shortDescription",
                                     "The position of the nodes, above or below the bus line.",
                                     "propertyEditorClass",
                                     IlvBusNodePositionEditor.class,
                                     "resourceBundle",
                                     "ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayoutBeanInfo"})
    };

    final int unreferencedCount = 0;

    // Only the first BeanInfo returned for the superclass is read. If it yields no descriptors,
    // count stays 0, result is empty and nothing is matched, so the check on unrefCount below
    // throws.
    final PropertyDescriptor[] existing =
        getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
    // Number of inherited descriptors, or 0 when the superclass gives back null.
    int count = 0;
    if (existing != null) {
      count = existing.length;
    }

    // Counts the descriptors unhidden by the loop; the loop must end with exactly four.
    int unrefCount = 0;
    // The same array as existing; the loop only reads from it.
    final PropertyDescriptor[] pdescs = existing;
    // Same length and order as the inherited array, so entry i here stands in for entry i there.
    final PropertyDescriptor[] result = new PropertyDescriptor[count];
    // Unhide selected properties inherited from the superclass
    for (int i = 0; i < count; i++) {
      // pd starts as the inherited descriptor and is replaced by a clone whenever one of the names
      // below matches.
      PropertyDescriptor pd = pdescs[i];
      // A property may lack a read method or a write method, so each name is null-checked before
      // any comparison.
      final Method rm = pd.getReadMethod();
      final String rmMethodName = (rm == null) ? null : rm.getName();
      final Method wm = pd.getWriteMethod();
      final String wmMethodName = (wm == null) ? null : wm.getName();
      // Matches four inherited properties by the name of their read method, one name per test.
      if (rmMethodName != null) {
        if (rmMethodName.equals("isLayoutOfConnectedComponentsEnabled")) {
          // The clone, not the inherited descriptor, gets hidden set to false, and the clone is
          // what ends up in result.
          pd = IlvBeanInfo.GetClone(pd);
          pd.setHidden(false);
          unrefCount++;
        }
        if (rmMethodName.equals("getLayoutOfConnectedComponents")) {
          pd = IlvBeanInfo.GetClone(pd);
          pd.setHidden(false);
          unrefCount++;
        }
        if (rmMethodName.equals("getAllowedTime")) {
          pd = IlvBeanInfo.GetClone(pd);
          pd.setHidden(false);
          unrefCount++;
        }
        if (rmMethodName.equals("getLinkClipInterface")) {
          pd = IlvBeanInfo.GetClone(pd);
          pd.setHidden(false);
          unrefCount++;
        }
      }
      // The same four names are also tested against the write method name; a match there is
      // cloned, unhidden and counted exactly as above.
      if (wmMethodName != null) {
        if (wmMethodName.equals("isLayoutOfConnectedComponentsEnabled")) {
          pd = IlvBeanInfo.GetClone(pd);
          pd.setHidden(false);
          unrefCount++;
        }
        if (wmMethodName.equals("getLayoutOfConnectedComponents")) {
          pd = IlvBeanInfo.GetClone(pd);
          pd.setHidden(false);
          unrefCount++;
        }
        if (wmMethodName.equals("getAllowedTime")) {
          pd = IlvBeanInfo.GetClone(pd);
          pd.setHidden(false);
          unrefCount++;
        }
        if (wmMethodName.equals("getLinkClipInterface")) {
          pd = IlvBeanInfo.GetClone(pd);
          pd.setHidden(false);
          unrefCount++;
        }
      }
      // Holds either the untouched inherited descriptor or its unhidden clone.
      result[i] = pd;
    }

    if (unreferencedCount!=0) {
      throw new RuntimeException(
          "Bad hidden method(s)! Search for " +
          unreferencedCount + " hidden methods " +
          "and found " + unreferencedCount);
    }
    // Guards the unhiding. If the superclass no longer offers one of the four getters, for example
    // getAllowedTime, unrefCount ends at 3 and a RuntimeException reports the mismatch, instead of
    // the property silently staying hidden.
    if (unrefCount!=4) {
      throw new RuntimeException(
          "Bad unhidden method(s)! Search for " +
          4 + " unhidden methods " +
          "and found " + unrefCount);
    }

    // Combines the adjusted inherited descriptors with the bus-specific ones built above into the
    // array returned to the caller.
    return mergePropertyDescriptors(beanClass, result, additional, false);
  }

  /**
   * Picks a gif resource for each of the four standard BeanInfo icon kinds, color and mono at 16
   * and 32 pixels.
   */
  public Image getIcon (int type) {
    Image result = null;
    switch (type) {
      case BeanInfo.ICON_COLOR_16x16:
        result = loadImage("beans/images/IlvBusLayoutColor16.gif");
        break;
      case BeanInfo.ICON_COLOR_32x32:
        result = loadImage("beans/images/IlvBusLayoutColor32.gif");
        break;
      case BeanInfo.ICON_MONO_16x16:
        result = loadImage("beans/images/IlvBusLayoutMono16.gif");
        break;
      case BeanInfo.ICON_MONO_32x32:
        result = loadImage("beans/images/IlvBusLayoutMono32.gif");
        break;
    }
    // An unrecognized icon type, or an image that loadImage could not supply, falls back to the
    // superclass icon.
    return (result == null) ? super.getIcon (type) : result;
  }
}
