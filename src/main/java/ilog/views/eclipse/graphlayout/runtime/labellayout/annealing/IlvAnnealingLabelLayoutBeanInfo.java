/*
 * Supplies JavaBeans metadata for IlvAnnealingLabelLayout: a bean descriptor, a property list and
 * icons. getPropertyDescriptors starts from the superclass bean info's descriptors, replaces the
 * allowed-time, random-seed and use-seed entries with visible versions and requires exactly three
 * such replacements. It then merges the result with nine properties declared here. Texts come from
 * a resource bundle named after this class.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class IlvAnnealingLabelLayoutBeanInfo extends IlvBeanInfo {

    /**
     * Every descriptor built here is created against this class.
     */
    private static final Class beanClass =
            ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout.class;

    public IlvAnnealingLabelLayoutBeanInfo(){
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        // The TOOLBAR and FOLDER entries give the bean a common grouping name, and the resource
        // bundle key names the bundle for localized texts.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                            "TOOLBAR", "JViews Label Layout",
                                            "FOLDER", "JViews Label Layout",
                                            "shortDescription", "Annealing Label Layout Algorithm",
                                            "resourceBundle",
                                            "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                            });
    }

    @Override
    public BeanInfo [] getAdditionalBeanInfo() { return null; }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        final Class clazz = beanClass;
        final PropertyDescriptor [] sup = getSuperClassBeanInfo(clazz)[0].getPropertyDescriptors();
        // nSup is 0 when the superclass bean info returns null, so the loop below then does
        // nothing and the result array is empty.
        final int nSup = sup != null ? sup.length : 0;
        // The nine properties added by this class; all but the first three carry the standard
        // "expert" flag, which property editors use to show them only in an advanced view.
        final PropertyDescriptor [] pds = new PropertyDescriptor[] {
            createPropertyDescriptor(clazz, "labelOffset",
                                     new Object[] {
                                         "shortDescription", "The minimum offset between labels.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(clazz, "obstacleOffset",
                                     new Object[] {
                                         "shortDescription", "The minimum offset between label and unrelated obstacle.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(clazz, "allowedNumberOfIterations",
                                     new Object[] {
                                         "shortDescription", "The maximum number of iterations.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(clazz, "maxNumberOfFailIterations",
                                     new Object[] {
                                         "shortDescription", "The maximum number of iterations that don't improve the layout.",
                                         "expert", true,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(clazz, "minImprovementPercentageToContinue",
                                     new Object[] {
                                         "shortDescription", "The minimum percentage of quality improvements over a number of rounds before stopping.",
                                         "expert", true,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(clazz, "numberIterationsForMinImprovement",
                                     new Object[] {
                                         "shortDescription", "The number of round to reach the minimum percentage of quality improvements before stopping.",
                                         "expert", true,
                                         "expert", true,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(clazz, "useQuadtree",
                                     new Object[] {
                                         "shortDescription", "Whether the quadtree is used to speed up the algorithm.",
                                         "expert", true,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     }),

            createPropertyDescriptor(clazz, "labelMovementPolicy",
                                     new Object[] {
                                         "shortDescription", "The label movement policy.",
                                         "expert", true,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     }),

            createPropertyDescriptor(clazz, "autoUpdate",
                                     new Object[] {
                                         "shortDescription", "Whether  the automatic update of labels on geometry changes is enabled.",
                                         "expert", true,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayoutBeanInfo"
                                     })
        };
        // Some properties hidden in the base class are made visible again here
        int numHidden = 0;
        int numUnhidden = 0;
        final PropertyDescriptor propertyDescriptors[] = sup;
        // Same length as sup, so each inherited descriptor keeps its index, either unchanged or
        // replaced.
        final PropertyDescriptor [] result = new PropertyDescriptor[nSup];
        for (int index = 0; index < nSup; ++index) {
            PropertyDescriptor pd = propertyDescriptors[index];
            // Read and write method names are null for write-only or read-only properties, so each
            // is checked before comparing.
            Method readMethod = pd.getReadMethod();
            String readFunc = (readMethod == null) ? null : readMethod.getName();
            Method writeMethod = pd.getWriteMethod();
            String writeFunc = (writeMethod == null) ? null : writeMethod.getName();
            if (readFunc != null) { //read
                // A matching getter name swaps pd for the GetClone result, marks that one visible
                // and counts the change.
                if (readFunc.equals("getAllowedTime")) {
                    pd = GetClone(pd);
                    pd.setHidden(false);
                    ++numUnhidden;
                }
                // Same treatment for the random seed value property.
                if (readFunc.equals("getSeedValueForRandomGenerator")) {
                    pd = GetClone(pd);
                    pd.setHidden(false);
                    ++numUnhidden;
                }
                // Same treatment for the flag that turns the seed value on.
                if (readFunc.equals("isUseSeedValueForRandomGenerator")) {
                    pd = GetClone(pd);
                    pd.setHidden(false);
                    ++numUnhidden;
                }
            }
            if (writeFunc != null) { //write
                if (writeFunc.equals("getAllowedTime")) {
                    pd = GetClone(pd);
                    pd.setHidden(false);
                    ++numUnhidden;
                }
                if (writeFunc.equals("getSeedValueForRandomGenerator")) {
                    pd = GetClone(pd);
                    pd.setHidden(false);
                    ++numUnhidden;
                }
                if (writeFunc.equals("isUseSeedValueForRandomGenerator")) {
                    pd = GetClone(pd);
                    pd.setHidden(false);
                    ++numUnhidden;
                }
            }
            // Changed or not, each descriptor goes back at its original index, so the superclass
            // order is preserved.
            result[index] = pd;
        }
        if (numHidden != 0)
            throw new RuntimeException("Bad hidden method(s)! Search for "+(0)+" hidden methods and found "+numHidden);
        // Exactly one change per getter name is expected: if the superclass bean info lacks one of
        // the three, say only allowed time and seed value are found, numUnhidden is 2 and
        // introspection fails with this exception.
        if (numUnhidden != (3))
            throw new RuntimeException("Bad unhidden method(s)! Search for "+(3)+" unhidden methods and found "+numUnhidden);
        // Merges the adjusted inherited descriptors with the nine declared here.
        return mergePropertyDescriptors(clazz, result, pds, false);
    }

    @Override
    public java.awt.Image getIcon(int iconKind) {
        Image img = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                // Icon paths sit under beans/images, one gif per standard icon kind.
                img = loadImage("beans/images/IlvAnnealingLabelLayoutColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("beans/images/IlvAnnealingLabelLayoutColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("beans/images/IlvAnnealingLabelLayoutMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("beans/images/IlvAnnealingLabelLayoutMono32.gif");
                break;
            default:
        }
        // Falls back to the base icon for any other kind or when loading returned null.
        return img == null ? super.getIcon(iconKind) : img;
    }
}
