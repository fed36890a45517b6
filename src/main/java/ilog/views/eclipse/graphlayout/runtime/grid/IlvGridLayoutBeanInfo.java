/*
 * Describes the grid layout class to JavaBeans tools: a bean descriptor with toolbar and folder
 * labels and a resource bundle name, a property list, and icons in four sizes.
 * getPropertyDescriptors starts from the descriptors inherited through the superclass bean info.
 * It swaps the one whose getter is getAllowedTime for an unhidden object, requires that exactly
 * one such swap happened, and then merges in thirteen grid-specific descriptors. getIcon loads one
 * of four image paths and falls back to the superclass icon.
 */
package ilog.views.eclipse.graphlayout.runtime.grid;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class IlvGridLayoutBeanInfo extends IlvBeanInfo
{

    /**
     * Single class reference used by every descriptor factory call below, so all bean metadata
     * resolves against IlvGridLayout.
     */
    private static final Class layoutClass = IlvGridLayout.class;

    public BeanDescriptor getBeanDescriptor() {
        // The Object array is a flat list of attribute name and value pairs, the same shape each
        // property descriptor below uses.
        return createBeanDescriptor(layoutClass,
            new Object[] {
              "TOOLBAR", "JViews Graph Layout",
              "FOLDER", "JViews Graph Layout",
              "shortDescription", "Grid Layout Algorithm",
              "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"});
    }


    /**
     * Returning null means no other BeanInfo objects are supplied beyond this one.
     */
    public BeanInfo[] getAdditionalBeanInfo() { return null; }


    public PropertyDescriptor[] getPropertyDescriptors() {
        // Index 0 of the superclass bean info array is the source of the inherited descriptors; a
        // null list from it is tolerated by the count on the next line.
        PropertyDescriptor[] result = IlvBeanInfo.getSuperClassBeanInfo(layoutClass)[0].getPropertyDescriptors();
        // With a null inherited list resultCount is 0, so the loop below is skipped, unhiddenCount
        // stays 0 and the later check throws.
        int resultCount = result != null ? result.length : 0;
        // Thirteen descriptors specific to the grid layout; four of them name a dedicated property
        // editor class, and nodeComparator is shown under the display name order.
        PropertyDescriptor[] newProperties = new PropertyDescriptor[] {
               createPropertyDescriptor(layoutClass,
                                        "layoutMode",
                                        new Object[] {
                                            "shortDescription", "The layout mode parameter.",
                                            "propertyEditorClass", ilog.views.eclipse.graphlayout.runtime.grid.beans.editor.IlvGridLayoutModeEditor.class,
                                            "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                      "incrementalMode",
                      new Object[] {
                          "shortDescription", "Whether the incremental mode is enabled.",
                          "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "globalHorizontalAlignment",
                                       new Object[] {
                                           "shortDescription", "The global horizontal alignment parameter.",
                                           "propertyEditorClass", ilog.views.eclipse.graphlayout.runtime.grid.beans.editor.IlvGridGlobalHorizontalAlignmentEditor.class,
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "globalVerticalAlignment",
                                       new Object[] {
                                           "shortDescription", "The global vertical alignment parameter.",
                                           "propertyEditorClass", ilog.views.eclipse.graphlayout.runtime.grid.beans.editor.IlvGridGlobalVerticalAlignmentEditor.class,
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "nodeComparator",
                                       new Object[] {
                                           "shortDescription", "The ordering of the nodes.",
                                           "displayName", "order",
                                           "propertyEditorClass", ilog.views.eclipse.graphlayout.runtime.grid.beans.editor.IlvGridNodeComparatorEditor.class,
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "horizontalGridOffset",
                                       new Object[] {
                                           "shortDescription", "The horizontal grid offset.",
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
             
              createPropertyDescriptor(layoutClass,
                                       "verticalGridOffset",
                                       new Object[] {
                                           "shortDescription", "The vertical grid offset.",
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "topMargin",
                                       new Object[] {
                                           "shortDescription", "The top margin.",
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "bottomMargin",
                                       new Object[] {
                                           "shortDescription", "The bottom margin.",
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
             
              createPropertyDescriptor(layoutClass,
                                       "leftMargin",
                                       new Object[] {
                                           "shortDescription", "The left margin.",
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "rightMargin",
                                       new Object[] {
                                           "shortDescription", "The right margin.",
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "maxNumberOfNodesPerRowOrColumn",
                                       new Object[] {
                                           "shortDescription", "The maximum number of nodes per row or column.",
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"}),
              
              createPropertyDescriptor(layoutClass,
                                       "nodeBoxInterface",
                                       new Object[] {
                                           "shortDescription", "The object that defines the customized node bounding boxes.",
                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayoutBeanInfo"})
        };
        int hiddenCount = 0;
        int unhiddenCount = 0;
        // Keeps the inherited array in src and fills a fresh array of the same length, so slot i
        // of result always corresponds to slot i of src.
        PropertyDescriptor[] src = result;
        result = new PropertyDescriptor[resultCount];
        // Unhide the inherited property accessed through getAllowedTime.
        for (int i = 0; i < resultCount; i++) {
            PropertyDescriptor p = src[i];
            Method readMethod = p.getReadMethod();
            String readMethodName = (readMethod == null) ? null : readMethod.getName();
            Method writeMethod = p.getWriteMethod();
            String writeMethodName = (writeMethod == null) ? null : writeMethod.getName();
            // Both flags compare against the same method name, m11 on the getter and m12 on the
            // setter, so a descriptor matching on both would be counted twice.
            boolean m11 = readMethodName != null && readMethodName.equals("getAllowedTime");
            boolean m12 = writeMethodName != null && writeMethodName.equals("getAllowedTime");
            if (m11) {
                // The replacement is the object GetClone returns, with hidden set to false, and it
                // takes p's place in the result array.
                PropertyDescriptor np = GetClone(p);
                np.setHidden(false);
                p = np;
                unhiddenCount++;
            }

            if (m12) {
                PropertyDescriptor np = GetClone(p);
                np.setHidden(false);
                p = np;
                unhiddenCount++;
            }

            // Descriptors that match neither flag pass through as the same object.
            result[i] = p;
        }
        if (hiddenCount != 0) throw new RuntimeException("Bad hidden method(s)! Search for "
            + 0 + " hidden methods and found " + hiddenCount);
        // Example: exactly one inherited descriptor with getter getAllowedTime gives unhiddenCount
        // 1 and passes; zero matches, two matches, or one descriptor matching on both getter and
        // setter throws, so any change to the inherited property set surfaces here.
        if (unhiddenCount != 1) throw new RuntimeException("Bad unhidden method(s)! Search for "
            + 1 + " unhidden methods and found " + unhiddenCount);
        // Combines the adjusted inherited descriptors with the thirteen new ones through
        // mergePropertyDescriptors, passing false as its last argument.
        result = IlvBeanInfo.mergePropertyDescriptors(layoutClass, result, newProperties, false);

        return result;
    }

    public java.awt.Image getIcon(int kind) {
        java.awt.Image img = null;
        // Each of the four BeanInfo icon kinds maps to its own GIF under beans/images.
        switch (kind) {
            case  BeanInfo.ICON_COLOR_16x16:
                img = loadImage("beans/images/IlvGridLayoutColor16.gif");
                break;
            case  BeanInfo.ICON_COLOR_32x32:
                img = loadImage("beans/images/IlvGridLayoutColor32.gif");
                break;
            case  BeanInfo.ICON_MONO_16x16:
                img = loadImage("beans/images/IlvGridLayoutMono16.gif");
                break;
            case  BeanInfo.ICON_MONO_32x32:
                img = loadImage("beans/images/IlvGridLayoutMono32.gif");
                break;
        }
        // Any other kind leaves img null, as does a load that returns null, and both cases fall
        // back to the superclass icon.
        return img == null ? super.getIcon(kind) : img;
    }
}
