package ilog.views.eclipse.graphlayout.runtime.labellayout.random;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * JavaBean BeanInfo class to supply the info for the {@link ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout}
 * bean class.
 * 
 * Users of Eclipse should never use this class directly. 
 * It should be used via the {@link java.beans.Introspector#getBeanInfo(Class)} method.
 */
public class IlvRandomLabelLayoutBeanInfo extends IlvBeanInfo {

	private static final Class beanClass
		= ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout.class;

    /**
     * Method to create the {@link BeanDescriptor} for the supported bean.
     * 
     * @return the bean descriptor for this bean class.
     */
    public BeanDescriptor getBeanDescriptor() 
    {
        // The resourceBundle entry names this class's own bundle for localized texts.
        return createBeanDescriptor(
			beanClass, 
            new Object[]{
            	"TOOLBAR", "JViews Label Layout",
				"FOLDER", "JViews Label Layout",
                "shortDescription", "Random Label Layout Algorithm",
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayoutBeanInfo"});
    }
     
    /**
     * Method to provide no additional BeanInfos
     * 
     * @return the additional BeanInfo objects. null in this implementation
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Per the BeanInfo contract, null means there are no additional BeanInfo objects.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
		// Only the first superclass BeanInfo is used; its property descriptors are the base list.
		BeanInfo[] superBeanInfos = IlvBeanInfo.getSuperClassBeanInfo(beanClass);
		// only one super class bean info
		PropertyDescriptor[] pd = superBeanInfos[0].getPropertyDescriptors();
		int size = pd != null ? pd.length : 0;
		PropertyDescriptor[] allPD = new PropertyDescriptor[size];
		PropertyDescriptor[] additionnalPD = new PropertyDescriptor[0];

		int hiddenCtr = 0;	// number of hidden methods
		int unhiddenCtr = 0; // number of unhidden methods
		
		// Every superclass descriptor is kept in order. Only the three named properties are
		// replaced by a GetClone result with hidden set to false.
		for (int i = 0; i < size; i++) {
			PropertyDescriptor prop = pd[i];		
			Method rmethod = prop.getReadMethod();
			String rmethodName = rmethod == null ? null : rmethod.getName();
			Method wmethod = prop.getWriteMethod();
			String wmethodName = wmethod == null ? null : wmethod.getName();
			boolean hidden = false;
			// Each match on a read-method name adds one to unhiddenCtr.
			if (rmethodName != null) {
				hidden = rmethodName.equals("getAllowedTime");
				if (hidden) {
					prop = IlvBeanInfo.GetClone(prop);
					prop.setHidden(false);
					unhiddenCtr++;
				}
					
				hidden = rmethodName.equals("getSeedValueForRandomGenerator");
				if (hidden) {
					prop = IlvBeanInfo.GetClone(prop);
					prop.setHidden(false);
					unhiddenCtr++;
				}
					
				hidden = rmethodName.equals("isUseSeedValueForRandomGenerator");
				if (hidden) {
					prop = IlvBeanInfo.GetClone(prop);
					prop.setHidden(false);
					unhiddenCtr++;
				}
			}
			// Write-method names are compared with the same three names, and each match also adds
			// to unhiddenCtr.
			if (wmethodName != null) {
				hidden = wmethodName.equals("getAllowedTime");
				if (hidden) {
					prop = IlvBeanInfo.GetClone(prop);
					prop.setHidden(false);
					unhiddenCtr++;
				}
					
				hidden = wmethodName.equals("getSeedValueForRandomGenerator");
				if (hidden) {
					prop = IlvBeanInfo.GetClone(prop);
					prop.setHidden(false);
					unhiddenCtr++;
				}
					
				hidden = wmethodName.equals("isUseSeedValueForRandomGenerator");
				if (hidden) {
					prop = IlvBeanInfo.GetClone(prop);
					prop.setHidden(false);
					unhiddenCtr++;
				}
			}
			allPD[i] = prop;
		}
		
		if (hiddenCtr != 0)
			throw new RuntimeException("Bad hidden method(s)! Search for 0 hidden methods and found " + hiddenCtr);
		// Exactly three properties must be made visible across both checks. Otherwise
		// introspection fails with a RuntimeException, for example if one of the superclass
		// getters is renamed.
		if (unhiddenCtr != 3)
			throw new RuntimeException("Bad unhidden method(s)! Search for 3 unhidden methods and found " + unhiddenCtr);
		
		// There are no extra descriptors, so only the adjusted superclass list is merged for this
		// bean class.
		return mergePropertyDescriptors(
			beanClass,
			allPD, 
			additionnalPD,
			false
		);
}

	/**
	 * Method to set the icons of the resource.
     * 
	 * @param iconKind the kind of icon to return
	 * @return the loaded icon
	 */
    public Image getIcon(int iconKind)
    {
        Image img = null;
        switch ( iconKind ) {
            case BeanInfo.ICON_COLOR_16x16:
            	img = loadImage("beans/images/IlvRandomLabelLayoutColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
            	img = loadImage("beans/images/IlvRandomLabelLayoutColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
            	img = loadImage("beans/images/IlvRandomLabelLayoutMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
            	img = loadImage("beans/images/IlvRandomLabelLayoutMono32.gif");
                break;
        }
        // An unknown icon kind, or an image that failed to load, falls back to the superclass
        // icon.
        return (img == null) ? super.getIcon(iconKind) : img;
    }
}
