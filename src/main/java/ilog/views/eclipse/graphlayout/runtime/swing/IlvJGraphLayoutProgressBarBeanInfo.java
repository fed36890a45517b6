/*
 * Describes the progress bar to bean builder tools. It provides a bean descriptor that places the
 * bar in a toolbar and folder, and adds five bar-specific property descriptors merged with the
 * inherited ones. It also provides icons chosen by icon type, falling back to the superclass icon
 * when no image is loaded. Descriptions come as key/value arrays paired with a resource bundle
 * name that the IlvBeanInfo helpers use.
 */
package ilog.views.eclipse.graphlayout.runtime.swing;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Bean Info of IlvJGraphLayoutProgressBar bean.
 * 
 */
public class IlvJGraphLayoutProgressBarBeanInfo extends IlvBeanInfo {
    /**
     * Associated bean
     */
    private final static Class beanClass = IlvJGraphLayoutProgressBar.class;

    /**
     * {@inheritDoc}
     */     
    public BeanDescriptor getBeanDescriptor() {
        // Entries alternate key and value: even positions are keys, odd positions their values.
        Object[] entries = {
            "TOOLBAR",          "JViews Graph Layout",
            "FOLDER",           "JViews Graph Layout",
            "shortDescription", "A progress bar for Graph Layout algorithms",                      
            "resourceBundle",   "ilog.views.eclipse.graphlayout.runtime.swing.IlvJGraphLayoutProgressBarBeanInfo",
        };

        return createBeanDescriptor(beanClass, entries);
    }

    /**
     * {@inheritDoc}
     */     
    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null reports no additional BeanInfo objects, following the java.beans
        // convention.
        return null;
    }

    /**
     * {@inheritDoc}
     */     
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first BeanInfo returned for the superclass supplies the inherited descriptors.
        // A null descriptor array leaves nbSuper at 0.
        BeanInfo[] info = getSuperClassBeanInfo(beanClass);
        PropertyDescriptor[] propertiesSuper = info[0].getPropertyDescriptors();
        PropertyDescriptor[] properties;
        int nbSuper = 0;
        if (propertiesSuper != null) {
            nbSuper = propertiesSuper.length;
        }
        {
            Object[] entries = {
                "shortDescription", "The graph layout algorithm",
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.swing.IlvJGraphLayoutProgressBarBeanInfo",
            };
            // Each name must match a getter/setter pair on the progress bar. For example,
            // "waitCursorDuringLayout" resolves to isWaitCursorDuringLayout and
            // setWaitCursorDuringLayout.
            properties = 
                new PropertyDescriptor[] {
                    createPropertyDescriptor(beanClass, "graphLayout", entries),

                    createPropertyDescriptor(beanClass, "waitCursorDuringLayout", 
                        new Object[] {
                        "shortDescription", "Whether the display of wait cursor during layout is enabled.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.swing.IlvJGraphLayoutProgressBarBeanInfo",
                    }),

                    createPropertyDescriptor(beanClass, "waitOnComponent", 
                        new Object[] {
                        "shortDescription", "Component on which the wait cursor is displayed (default=all the views of the grapher)",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.swing.IlvJGraphLayoutProgressBarBeanInfo",
                    }),

                    createPropertyDescriptor(beanClass, "minUpdateDelay", 
                        new Object[] {
                        "shortDescription", "The minimum delay between two updates of the progress bar.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.swing.IlvJGraphLayoutProgressBarBeanInfo",
                    }),

                    createPropertyDescriptor(beanClass, "paintImmediately", 
                        new Object[] {
                        "shortDescription", "Whether the bar is painted immediately in each layout step.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.swing.IlvJGraphLayoutProgressBarBeanInfo",
                    })
                };
        }

        // The inherited and the five new descriptors are combined into the single array returned
        // to the tool.
        return mergePropertyDescriptors(beanClass, propertiesSuper, properties, false);
    }

    /**
     * {@inheritDoc}
     */     
    public Image getIcon(int iconType) {
        Image image = null;
        // Each of the four standard icon types maps to its own GIF. An unknown type or a failed
        // load leaves image null, which sends the request to super.getIcon.
        switch (iconType) {
            case BeanInfo.ICON_COLOR_16x16:
                image = loadImage("beans/images/IlvJGraphLayoutProgressBarColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                image = loadImage("beans/images/IlvJGraphLayoutProgressBarColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                image = loadImage("beans/images/IlvJGraphLayoutProgressBarMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                image = loadImage("beans/images/IlvJGraphLayoutProgressBarMono32.gif");
                break;
        }
        return (image == null) ? super.getIcon(iconType) : image;
    }
}
