/*
 * Builds the JavaBeans metadata for IlvRecursiveMultipleLayout: a bean descriptor with toolbar,
 * folder, description and resource bundle tags, the property descriptors, and one icon per icon
 * kind. getPropertyDescriptors takes the first BeanInfo returned for the layout's superclass. From
 * its descriptors it unhides the one tied to getAllowedTime and requires exactly one such match.
 * It then merges the result with six expert activation properties, each edited through
 * IlvRecursiveMultipleActivationEditor. getIcon loads a GIF for each standard icon kind and falls
 * back to the superclass icon when none is loaded.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.eclipse.graphlayout.runtime.recursive.beans.editor.IlvRecursiveMultipleActivationEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Bean info of {@link IlvRecursiveMultipleLayout}.
 */
public class IlvRecursiveMultipleLayoutBeanInfo extends IlvBeanInfo {

    /**
     * The bean class that every descriptor here describes; it is also the key used to look up the
     * superclass bean info.
     */
    static private final Class layoutClass = IlvRecursiveMultipleLayout.class;

    public IlvRecursiveMultipleLayoutBeanInfo() {
    }

    /**
     * @see java.beans.BeanInfo#getBeanDescriptor()
     */
    public BeanDescriptor getBeanDescriptor() {
        // The Object array is read as alternating key and value pairs, so each value follows its
        // key; here there are four pairs: toolbar, folder, short description and resource bundle
        // name.
        return createBeanDescriptor(layoutClass, new Object[] {
                "TOOLBAR", "JViews Graph Layout", "FOLDER",
                "JViews Graph Layout", "shortDescription",
                "Recursive Multiple Layout Algorithm", "resourceBundle",
                "ilog.views.eclipse.graphlayout.runtime.recursive."
                        + "IlvRecursiveMultipleLayoutBeanInfo" });
    }

    /**
     * @see java.beans.BeanInfo#getAdditionalBeanInfo()
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null means no extra BeanInfo objects are supplied beyond this one, under the
        // BeanInfo contract.
        return null;
    }

    /**
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        /** Superclass */
        PropertyDescriptor superClassPropertyDescriptors[] = getSuperClassBeanInfo(
                layoutClass)[0].getPropertyDescriptors();

        // A null descriptor array from the superclass gives a count of zero, so the loop below
        // never runs and the unhidden-count check then throws.
        int superClassPropertyDescriptorsCount = superClassPropertyDescriptors != null ? superClassPropertyDescriptors.length
                : 0;

        /** newProperties */
        PropertyDescriptor newProperties[] = new PropertyDescriptor[] {
                createPropertyDescriptor(layoutClass,
                        "firstGraphLayoutActive", new Object[] {

                        "shortDescription",
                                "Whether the first graph layout of all subgraphs is active.",
                                "propertyEditorClass",
                                IlvRecursiveMultipleActivationEditor.class,
                                "expert",
                                Boolean.TRUE,
                                "resourceBundle",
                                "ilog.views.eclipse.graphlayout.runtime.recursive."
                                        + "IlvRecursiveMultipleLayoutBeanInfo" }

                ),

                createPropertyDescriptor(layoutClass,
                        "secondGraphLayoutActive", new Object[] {

                        "shortDescription",
                                "Whether the second graph layout of all "
                                        + "subgraphs is active.",
                                "propertyEditorClass",
                                IlvRecursiveMultipleActivationEditor.class,
                                "expert",
                                Boolean.TRUE,
                                "resourceBundle",
                                "ilog.views.eclipse.graphlayout.runtime.recursive."
                                        + "IlvRecursiveMultipleLayoutBeanInfo" }

                ),

                createPropertyDescriptor(layoutClass, "labelLayoutActive",
                        new Object[] {

                        "shortDescription",
                                "Whether the label layout of all subgraphs is "
                                        + "active.",
                                "propertyEditorClass",
                                IlvRecursiveMultipleActivationEditor.class,
                                "expert",
                                Boolean.TRUE,
                                "resourceBundle",
                                "ilog.views.eclipse.graphlayout.runtime.recursive."
                                        + "IlvRecursiveMultipleLayoutBeanInfo" }

                ),

                createPropertyDescriptor(layoutClass,
                        "firstGraphLayoutActiveDuringAutoLayout",
                        new Object[] {

                        "shortDescription",
                                "Whether the first graph layout of all subgraphs is "
                                        + "active during automatic layout.",
                                "propertyEditorClass",
                                IlvRecursiveMultipleActivationEditor.class,
                                "expert",
                                Boolean.TRUE,
                                "resourceBundle",
                                "ilog.views.eclipse.graphlayout.runtime.recursive."
                                        + "IlvRecursiveMultipleLayoutBeanInfo" }

                ),

                createPropertyDescriptor(layoutClass,
                        "secondGraphLayoutActiveDuringAutoLayout",
                        new Object[] {

                        "shortDescription",
                                "Whether the second graph layout of all "
                                        + "subgraphs is active during automatic layout.",
                                "propertyEditorClass",
                                IlvRecursiveMultipleActivationEditor.class,
                                "expert",
                                Boolean.TRUE,
                                "resourceBundle",
                                "ilog.views.eclipse.graphlayout.runtime.recursive."
                                        + "IlvRecursiveMultipleLayoutBeanInfo" }

                ),

                createPropertyDescriptor(layoutClass,
                        "labelLayoutActiveDuringAutoLayout", new Object[] {

                        "shortDescription",
                                "Whether the label layout of all subgraphs is "
                                        + "active during automatic layout.",
                                "propertyEditorClass",
                                IlvRecursiveMultipleActivationEditor.class,
                                "expert",
                                Boolean.TRUE,
                                "resourceBundle",
                                "ilog.views.eclipse.graphlayout.runtime.recursive."
                                        + "IlvRecursiveMultipleLayoutBeanInfo" }

                ) };

        // Only one property set to Unhidden
        int setCptHidden = 0;
        // Counts the descriptors matched to getAllowedTime and unhidden; the check after the loop
        // requires exactly one.
        int setCptUnHidden = 0;

        // The local alias refers to the same superclass descriptor array; descriptors that do not
        // match are stored unchanged.
        PropertyDescriptor[] superClassProperties = superClassPropertyDescriptors;

        // The new array has the same length and order as the superclass array, so index i in both
        // holds the same property, whether stored as is or unhidden.
        PropertyDescriptor[] newSuperClassProperties = new PropertyDescriptor[superClassPropertyDescriptorsCount];
        for (int i = 0; i < superClassPropertyDescriptorsCount; i++) {
            PropertyDescriptor pd = (PropertyDescriptor) superClassProperties[i];
            Method readMethod = pd.getReadMethod();
            // A property with no read method gets a null name, so the read-method test below is
            // skipped for write-only properties.
            String methodName = (readMethod == null) ? null : readMethod
                    .getName();
            Method writeMethod = pd.getWriteMethod();
            String methodName2 = (writeMethod == null) ? null : writeMethod
                    .getName();
            // The match is on the method name alone, so any superclass property whose getter is
            // named getAllowedTime is shown in property sheets.
            if (methodName != null && methodName.equals("getAllowedTime")) {
                // setHidden is called on the object that GetClone returns, and that object is what
                // goes into the new array at index i.
                pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                pd.setHidden(false);
                setCptUnHidden++;
            }
            // The same test is run on the write method, and it can also raise the count; if a
            // single descriptor matched on both its read and its write method, the count would
            // reach 2 and the check below would throw.
            if (methodName2 != null && methodName2.equals("getAllowedTime")) {
                pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                pd.setHidden(false);
                setCptUnHidden++;
            }
            // Each slot is filled, with the unhidden object when a match occurred, so the merged
            // list keeps every superclass property.
            newSuperClassProperties[i] = pd;
        }
        if (setCptHidden != 0)
            throw new RuntimeException("Bad hidden method(s)! "
                    + "Search for 0 hidden methods and found " + setCptHidden);
        // Example: if the superclass exposes one property read by getAllowedTime, the count is 1
        // and the descriptors are merged. With zero or two matches a RuntimeException is thrown
        // instead, so this method returns no descriptors at all.
        if (setCptUnHidden != 1)
            throw new RuntimeException("Bad unhidden method(s)! "
                    + "Search for 1 unhidden methods and found "
                    + setCptUnHidden);

        // Merges the adjusted superclass descriptors with the six activation properties declared
        // above, for the layout class.
        return mergePropertyDescriptors(layoutClass,
                newSuperClassProperties /* superClass properties */,
                newProperties, false);
    }

    /**
     * @see java.beans.SimpleBeanInfo#getIcon(int)
     */
    public Image getIcon(int kind) {
        Image icon = null;
        // Each of the four standard BeanInfo icon kinds maps to a colour or mono GIF at 16 or 32
        // pixels; any other kind leaves icon null.
        switch (kind) {

        case BeanInfo.ICON_COLOR_32x32:
            icon = loadImage("beans/images/IlvRecursiveMultipleLayoutColor32.gif");
            break;
        case BeanInfo.ICON_COLOR_16x16:
            icon = loadImage("beans/images/IlvRecursiveMultipleLayoutColor16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            icon = loadImage("beans/images/IlvRecursiveMultipleLayoutMono32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            icon = loadImage("beans/images/IlvRecursiveMultipleLayoutMono16.gif");
            break;
        default:
            break;
        }
        // loadImage returns null when the resource cannot be found, so both a missing GIF and an
        // unknown kind fall back to the superclass icon.
        return (icon == null) ? super.getIcon(kind) : icon;
    }
}
