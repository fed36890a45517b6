/*
 * Supplies JavaBeans metadata for IlvAnnealingLabelDescriptor: a bean descriptor, a property list
 * and icons. The property list is the first superclass bean info's descriptors merged with one
 * added "treatAs" property. Texts are looked up in a resource bundle named after this class.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvAnnealingLabelDescriptorBeanInfo extends IlvBeanInfo {

    /**
     * Every descriptor built here is created against this class.
     */
    private static final Class beanClass =
            ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor.class;

    public IlvAnnealingLabelDescriptorBeanInfo(){
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        // Points the bean descriptor at the resource bundle carrying this class's name for
        // localized texts.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                            "resourceBundle",
                                            "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptorBeanInfo"
                                            });
    }

    @Override
    public BeanInfo [] getAdditionalBeanInfo() { return null; }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        final Class clazz = beanClass;
        // Inherited properties come from the first superclass bean info so they stay listed next
        // to treatAs.
        final PropertyDescriptor [] sup = getSuperClassBeanInfo(clazz)[0].getPropertyDescriptors();
        final int nSup = sup != null ? sup.length : 0;
        final PropertyDescriptor [] pds = new PropertyDescriptor[] {
            createPropertyDescriptor(clazz, "treatAs",
                                     new Object[] {
                                         "shortDescription", "The treatment of the label within SDM.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptorBeanInfo"
                                     }),
            };
        return mergePropertyDescriptors(clazz, sup, pds, false);
    }

    @Override
    public java.awt.Image getIcon(int iconKind) {
        Image img = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                // Each of the four standard icon kinds maps to its own gif file.
                img = loadImage("IlvAnnealingLabelDescriptorColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("IlvAnnealingLabelDescriptorColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("IlvAnnealingLabelDescriptorMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("IlvAnnealingLabelDescriptorMono32.gif");
                break;
            default:
        }
        // Falls back to the base icon when the kind is not one of the four or loading returned
        // null.
        return img == null ? super.getIcon(iconKind) : img;
    }
}
