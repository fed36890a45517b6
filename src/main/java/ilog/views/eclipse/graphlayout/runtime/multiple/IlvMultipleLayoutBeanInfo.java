/*
 * Supplies JavaBeans metadata for the multiple layout class: a bean descriptor with palette and
 * description attributes, property descriptors, and icons. Every method describes the class held
 * in beanClass. getPropertyDescriptors takes the superclass descriptors, makes the one whose read
 * method is getAllowedTime visible, requires exactly one such match, and then merges them with the
 * seven local descriptors. getIcon maps the four standard icon kinds to image paths and otherwise
 * defers to the superclass.
 */
package ilog.views.eclipse.graphlayout.runtime.multiple;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Beans properties for multiple layout algorithms.
 */
public class IlvMultipleLayoutBeanInfo extends IlvBeanInfo { 
    /**
     * Target class that the descriptor, property and superclass lookups all refer to.
     */
    private static final Class beanClass = IlvMultipleLayout.class;

    public BeanDescriptor getBeanDescriptor() { 
        // The attribute array alternates keys and values, so it must keep an even length.
        return createBeanDescriptor(beanClass,  new Object[] { 
            "TOOLBAR", "JViews Graph Layout",
            "FOLDER", "JViews Graph Layout",
            "shortDescription", "Multiple Layout Algorithm",
            "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayoutBeanInfo",
        });
    } 

    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null tells the Introspector that there is no additional BeanInfo to merge.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() { 
        BeanInfo[] superBeanInfo = getSuperClassBeanInfo(beanClass);
        // Uses only the first superclass BeanInfo, so the lookup must return at least one entry.
        PropertyDescriptor superDesc[] = superBeanInfo[0].getPropertyDescriptors();
        // A null descriptor array counts as zero entries, which leaves nothing to match and makes
        // the check after the loop throw.
        int initialSize = (superDesc != null) ? superDesc.length : 0;
        PropertyDescriptor localDesc[] = {
          createPropertyDescriptor(beanClass, "firstGraphLayout",
              new Object[]  {
                  "shortDescription", "The layout that is applied first.",
                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayoutBeanInfo",
              }),
          createPropertyDescriptor(beanClass, "firstGraphLayoutActive",
              new Object[]  {
                  "shortDescription", "Whether the first graph layout is active.",
                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayoutBeanInfo",
              }),
          createPropertyDescriptor(beanClass, "secondGraphLayout",
              new Object[]  {
                  "shortDescription", "The layout that is applied second.",
                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayoutBeanInfo",
              }),
          createPropertyDescriptor(beanClass, "secondGraphLayoutActive",
              new Object[]  {
                  "shortDescription", "Whether the second graph layout is active.",
                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayoutBeanInfo",
              }),
          createPropertyDescriptor(beanClass, "labelLayout",
              new Object[]  {
                  "shortDescription", "The label layout.",
                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayoutBeanInfo",
              }),
          createPropertyDescriptor(beanClass, "labelLayoutActive",
              new Object[]  {
                  "shortDescription", "Whether the label layout is active.",
                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayoutBeanInfo",
              }),
          createPropertyDescriptor(beanClass, "labelingModel",
              new Object[]  {
                  "shortDescription", "The labeling model.",
                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayoutBeanInfo",
              })
        };

        int foundHiddenMethod = 0;
        int foundUnHiddenMethod = 0;
        PropertyDescriptor mergedPdFilter[] = superDesc;
        
        // The output array matches the superclass list in length and order; only the matched
        // entries are replaced.
        PropertyDescriptor mergedPD[] = new PropertyDescriptor[initialSize];
        for(int i = 0; i < initialSize; i++) {
          PropertyDescriptor currentPD =mergedPdFilter[i]; 
          Method getMeth = currentPD.getReadMethod();
          String getMethname = (getMeth == null)? null : getMeth.getName();
          Method setMeth = currentPD.getWriteMethod();
          String setMethname = (setMeth == null)? null : setMeth.getName();
          // The descriptor is replaced by the result of GetClone before it is unhidden, and the
          // replacement goes into mergedPD.
          if( getMethname != null && getMethname.equals("getAllowedTime") ) {
            currentPD = IlvBeanInfo.GetClone(currentPD);
            currentPD.setHidden(false);
            // This counts every match, so a second descriptor with the same read method name would
            // make the check below throw.
            ++foundUnHiddenMethod;
          }
          if( setMethname != null && setMethname.equals("getAllowedTime") ) {
            currentPD = IlvBeanInfo.GetClone(currentPD);
            currentPD.setHidden(false);
            ++foundUnHiddenMethod;
          }
          mergedPD[i] = currentPD;
        }

        if(foundHiddenMethod != 0)
          throw new RuntimeException("Bad hidden method(s)! Search for 0 hidden methods and found " + foundHiddenMethod);

        // The superclass must expose exactly one getAllowedTime property. For example, zero
        // matches or two matches both raise a RuntimeException here instead of returning
        // descriptors.
        if(foundUnHiddenMethod != 1)
          throw new RuntimeException("Bad unhidden method(s)! Search for 1 unhidden methods and found " + foundUnHiddenMethod);
        
        // Combines the adjusted superclass descriptors with the local ones for the same bean
        // class.
        return mergePropertyDescriptors(beanClass, mergedPD, localDesc,false);
    } 
    
    public Image getIcon(int iconKind) {
        Image img = null;
         
        // Any iconKind other than the four listed constants leaves img null.
        switch(iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                img = loadImage("beans/images/IlvMultipleLayoutColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("beans/images/IlvMultipleLayoutColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("beans/images/IlvMultipleLayoutMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("beans/images/IlvMultipleLayoutMono32.gif");
                break;
        }
        
        // The superclass icon is used both for unknown kinds and when loadImage returns null for a
        // listed kind.
        if (img == null)
            return super.getIcon( iconKind ); 
        else
            return img;
    } 
}
