/*
 * Describes the bean properties of IlvLabelLayout to bean tools. It gives a bean descriptor tied
 * to a resource bundle, eight property descriptors built from attribute arrays, and one icon per
 * icon kind. Each attribute array alternates an attribute name with its value: "shortDescription"
 * gives the text, "expert" and "hidden" are flags, and "propertyEditorClass" names an editor
 * class.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.eclipse.graphlayout.runtime.labellayout.beans.editor.IlvCoordinatesModeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The bean info class for {@link IlvLabelLayout}.
 * 
 */
public class IlvLabelLayoutBeanInfo extends IlvBeanInfo {

  /**
   * Every descriptor is built against this class, and the final merge uses it too.
   */
  private static final Class layoutClass = IlvLabelLayout.class;

  @Override
  public BeanDescriptor getBeanDescriptor() {
    return createBeanDescriptor(layoutClass, new Object[]{
      "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo",});
  }

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    // No inherited descriptors are used, so superCount is always 0 and the merge gets null for the
    // superclass part.
    PropertyDescriptor[] superDescs = null;
    int superCount = superDescs != null ? superDescs.length : 0;

    // Each name follows bean naming for IlvLabelLayout accessors, for example "minBusyTime" for
    // getMinBusyTime and setMinBusyTime. The seed and allowed-time properties are marked hidden:
    // their setters throw RuntimeException outside design time when the layout does not support
    // them. "manager" maps to setManager, which calls attach and throws on null.
    PropertyDescriptor[] descs = new PropertyDescriptor[]{
      createPropertyDescriptor(layoutClass,
       "manager",
       new Object[]{
         "shortDescription", "The current manager (if any).",
         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo", }),
      createPropertyDescriptor(layoutClass,
       "minBusyTime",
       new Object[]{
         "shortDescription", "The minimal time between two layout events.",
         "expert", Boolean.TRUE,
         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo"}),
      createPropertyDescriptor(layoutClass,
       "useDefaultParameters",
       new Object[]{
         "shortDescription", "Whether default parameters are used.",
         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo"}),
      createPropertyDescriptor(layoutClass,
       "coordinatesMode",
       new Object[]{
         "shortDescription", "The coordinate space mode.",
         "expert", Boolean.TRUE,
         "propertyEditorClass", IlvCoordinatesModeEditor.class,
         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo", }),
      createPropertyDescriptor(layoutClass,
       "inputCheckEnabled",
       new Object[]{
         "shortDescription", "Whether argument checks for the labels/obstacles are enabled.",
         "expert", Boolean.TRUE,
         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo", }),
      createPropertyDescriptor(layoutClass,
       "seedValueForRandomGenerator",
       new Object[]{
         "shortDescription", "The seed value of the random generator.",
         "hidden", Boolean.TRUE,
         "expert", Boolean.TRUE,
         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo",}),
      createPropertyDescriptor(layoutClass,
       "useSeedValueForRandomGenerator",
       new Object[]{
         "shortDescription", "Whether the seed value for the random generator is used.",
         "hidden", Boolean.TRUE,
         "expert", Boolean.TRUE,
         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo",}),
      createPropertyDescriptor(layoutClass,
       "allowedTime",
       new Object[]{
         "hidden", Boolean.TRUE,
         "shortDescription", "The allowed time (ms).",
         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutBeanInfo", }),};

    return mergePropertyDescriptors(layoutClass, superDescs, descs, false);
  }

  @Override
  public BeanInfo[] getAdditionalBeanInfo() {
    // Under the BeanInfo contract, null means there are no additional BeanInfo objects.
    BeanInfo[] descs = null;
    return descs;
  }

  @Override
  public Image getIcon(int iconKind) {
    Image img = null;
    // Only the four standard icon kinds load a file, and any other kind leaves img null.
    switch (iconKind) {
      case ICON_COLOR_16x16:
        img = loadImage("IlvLabelLayoutColor16.gif");
        break;
      case ICON_COLOR_32x32:
        img = loadImage("IlvLabelLayoutColor32.gif");
        break;
      case ICON_MONO_16x16:
        img = loadImage("IlvLabelLayoutMono16.gif");
        break;
      case ICON_MONO_32x32:
        img = loadImage("IlvLabelLayoutMono32.gif");
        break;
    }
    // If the image was not loaded or the kind did not match, the superclass icon is returned.
    return img == null ? super.getIcon(iconKind) : img;
  }
}
