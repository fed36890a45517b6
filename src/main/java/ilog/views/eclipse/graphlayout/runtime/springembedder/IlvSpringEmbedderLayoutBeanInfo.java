/*
 * Describes IlvSpringEmbedderLayout to JavaBeans tools through a bean descriptor, property
 * descriptors and icons. getPropertyDescriptors starts from the descriptors of the superclass bean
 * info, unhides eight inherited properties by method name and then merges in new descriptors for
 * springConstant and linkStyle. getIcon loads one of four images by kind and falls back to the
 * superclass icon when none is loaded.
 */
package ilog.views.eclipse.graphlayout.runtime.springembedder;

import ilog.views.eclipse.graphlayout.runtime.springembedder.beans.editor.IlvSpringLinksStyleEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * @hide
 *
 * Bean info for the spring emedder layout bean
 */
public class IlvSpringEmbedderLayoutBeanInfo extends IlvBeanInfo{


    /**
     * Every descriptor is built for the layout class, not for this bean info class.
     */
    private static final Class beanClass =IlvSpringEmbedderLayout.class;

    /**
     * @hide
     * @return bean descriptor
     */
    public BeanDescriptor getBeanDescriptor() {
            // The resourceBundle entry names this class; the other keys set the toolbar, the
            // folder and the short description.
            return createBeanDescriptor(
                beanClass,
                new Object[]
                {
                    "TOOLBAR", "JViews Graph Layout",
                    "FOLDER", "JViews Graph Layout",
                    "shortDescription", "Spring Embedder Layout Algorithm",
                    "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayoutBeanInfo"
                }
            );
    }


    /**
     * @hide
     * @return always null
     */
    public BeanInfo[] getAdditionalBeanInfo() {
            // A null result supplies no additional bean infos.
            BeanInfo[] bi= null;

            return bi;
    }
    /**
     * @hide
     * @return description
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first bean info returned for the superclass is used, and a null descriptor
        // array is treated as empty.
        BeanInfo beanInfo = getSuperClassBeanInfo(beanClass)[0];
        PropertyDescriptor[] oreDescriptors = beanInfo.getPropertyDescriptors();

        int oreLength = oreDescriptors != null?oreDescriptors.length:0;
        // The two properties declared by the layout class itself: springConstant marked expert,
        // and linkStyle with IlvSpringLinksStyleEditor as its property editor.
        PropertyDescriptor[] addDescriptor = new PropertyDescriptor[]{
            createPropertyDescriptor(beanClass,
                                     "springConstant",
                                     new Object[]{"shortDescription","The spring constant.",
                                                   "expert",Boolean.TRUE,
                                                   "resourceBundle","ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayoutBeanInfo"
                                         }
            ),

            createPropertyDescriptor(beanClass,
                                     "linkStyle",
                                     new Object[]{"shortDescription","The links style.",
                                                  "propertyEditorClass",
                                                  IlvSpringLinksStyleEditor.class,
                                                  "resourceBundle","ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayoutBeanInfo"
                                         }
            )
        };


        // Each inherited descriptor lands in mydes at the same index. When its read method matches
        // one of eight names, GetClone's result takes its place with hidden cleared.
        int unhideCount = 0;
        int hideCount = 0;
        PropertyDescriptor[] oredes = oreDescriptors;
        PropertyDescriptor[] mydes = new PropertyDescriptor[oreLength];
        for (int i = 0; i < oreLength; i++) {
            PropertyDescriptor pd = oredes[i];
            Method m = pd.getReadMethod();
            String name = (m == null) ? null : m.getName();
            m = pd.getWriteMethod();
            String sname = (m == null) ? null : m.getName();
            if (name != null) {
                if
                  (name.equals("getSeedValueForRandomGenerator")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if
                  (name.equals("isUseSeedValueForRandomGenerator")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if
                  (name.equals("isLayoutOfConnectedComponentsEnabled")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if
                  (name.equals("getLayoutOfConnectedComponents")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if
                  (name.equals("isMemorySavings")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if
                  (name.equals("getAllowedTime")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if
                  (name.equals("getLinkClipInterface")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if
                  (name.equals("getLinkConnectionBoxInterface")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
            }
            // The same eight names are also compared with the write method's name, and each match
            // there adds to unhideCount as well.
            if (sname != null) {
                if (sname.equals("getSeedValueForRandomGenerator")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if (sname.equals("isUseSeedValueForRandomGenerator")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if (sname.equals("isLayoutOfConnectedComponentsEnabled")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if (sname.equals("getLayoutOfConnectedComponents")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if (sname.equals("isMemorySavings")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if (sname.equals("getAllowedTime")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if (sname.equals("getLinkClipInterface")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
                if (sname.equals("getLinkConnectionBoxInterface")) { pd = GetClone(pd); pd.setHidden(false); unhideCount++; }
            }
            mydes[i] = pd;
        }
        if (hideCount != 0)
            throw new RuntimeException("Bad hidden method(s)! Search for 0 hidden methods and found " + hideCount);
        // The count must be exactly 8, so a renamed or removed superclass getter, or a descriptor
        // matched twice, makes this method throw a RuntimeException.
        if (unhideCount != 8)
            throw new RuntimeException("Bad unhidden method(s)! Search for 8 unhidden methods and found " + unhideCount);

        // Combines the adjusted inherited descriptors with the two new ones, passing false through
        // to mergePropertyDescriptors.
        return mergePropertyDescriptors(beanClass, mydes, addDescriptor, false);
    }
	/**
	 * @hide
	 * @return icon image
	 */
	public java.awt.Image getIcon(int iconKind) {
            java.awt.Image img = null;
            // Each of the four standard icon kinds maps to its own image path; any other kind
            // leaves img null.
            switch (iconKind) {
               case BeanInfo.ICON_COLOR_16x16:
                   img = loadImage("beans/images/IlvSpringEmbedderLayoutColor16.gif");
                   break;
               case BeanInfo.ICON_COLOR_32x32:
                   img = loadImage("beans/images/IlvSpringEmbedderLayoutColor32.gif");
                   break;
               case BeanInfo.ICON_MONO_16x16:
                   img = loadImage("beans/images/IlvSpringEmbedderLayoutMono16.gif");
                   break;
               case BeanInfo.ICON_MONO_32x32:
                   img = loadImage("beans/images/IlvSpringEmbedderLayoutMono32.gif");
                   break;
               default:
                   break;
           }

           // If no own icon is found, fall back to the superclass icon
           if (img == null) {
              img = super.getIcon(iconKind);
           }
           return img;
	  }

}
