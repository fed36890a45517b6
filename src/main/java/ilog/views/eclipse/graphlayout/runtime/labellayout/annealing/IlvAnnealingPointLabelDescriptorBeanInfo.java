/*
 * Describes the point-label descriptor as a JavaBean so that builder tools can show and edit it.
 * The bean descriptor and each property descriptor point at the same resource bundle, named after
 * this BeanInfo class. The property list joins the superclass's inherited descriptors with seven
 * of this class's own properties. Icons are looked up by the four standard icon kinds, and the
 * superclass icon is used when none is found.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.eclipse.graphlayout.runtime.beans.editor.IlvFourDirectionEditor;
import ilog.views.eclipse.graphlayout.runtime.beans.editor.IlvPointEditor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.beans.editor.IlvShapeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The BeanInfo for <code>IlvAnnealingPointLabelDescriptor</code>.
 */

public class IlvAnnealingPointLabelDescriptorBeanInfo
    extends IlvBeanInfo
{
    /**
     * Every descriptor built below targets this class, so the property names must match its getter
     * and setter pairs, such as getShape and setShape.
     */
    private final static Class beanClass =
	ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor.class;

    // documented in IlvBeanInfo
    @Override
    public BeanDescriptor getBeanDescriptor() {
	return  createBeanDescriptor(beanClass,
	   new Object[]{ "resourceBundle",
	   "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptorBeanInfo"});
    }

    // documented in IlvBeanInfo
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // A null result tells the java.beans introspector that there is no additional BeanInfo to
        // merge.
        return null;
    }
    
    // documented in IlvBeanInfo
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
	BeanInfo[] bis = IlvBeanInfo.getSuperClassBeanInfo(beanClass);
	// Only the first BeanInfo returned for the superclass supplies the inherited properties.
	PropertyDescriptor[] pds1 = bis[0].getPropertyDescriptors();
	int count1 = (pds1 != null) ? pds1.length : 0;
        // The defaults here, 0 for both distances and 8 for the direction, match what the
        // descriptor's no-argument constructor sets. If those values change, these should be kept
        // in step. The point, shape and direction properties get dedicated editors, while the
        // float properties use the default ones.
        PropertyDescriptor[] pds2 = 
	    new PropertyDescriptor[] {
		createPropertyDescriptor(beanClass,
		    "referencePoint",
		    new Object[] { "shortDescription",
		        "The reference point of the label.",
		        "propertyEditorClass", IlvPointEditor.class,
		        "resourceBundle",
			    "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptorBeanInfo"
		    }
		),
		createPropertyDescriptor(beanClass,
		    "shape",
		    new Object[] { "shortDescription",
		    	"The shape of the allowed area around the reference point.",
		        "propertyEditorClass", IlvShapeEditor.class,
		        "resourceBundle",
			    "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptorBeanInfo"
		    }
		),
	    createPropertyDescriptor(beanClass,
	        "halfWidth",
	        new Object[] { "shortDescription",
		        "The half width of the path around the reference point.",
			    "resourceBundle",
			    "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptorBeanInfo"
	        }
	    ),
	    createPropertyDescriptor(beanClass,
	        "halfHeight",
	        new Object[] { "shortDescription",
		        "The half height of the path around the reference point.",
			    "resourceBundle",
			    "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptorBeanInfo"
	        }
	    ),
	    createPropertyDescriptor(beanClass,
		    "preferredDistFromPath",
	        new Object[] { "shortDescription",
			    "The preferred distance from the location on the path.",
	        	"default", new Float(0.0f),
		        "resourceBundle",
			    "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptorBeanInfo"
	        }
	    ),
	    createPropertyDescriptor(beanClass,
		    "maxDistFromPath",
	        new Object[] { "shortDescription",
			    "The maximum distance from the location on the path.",
	        	"default", new Float(0.0f),
		        "resourceBundle",
			    "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptorBeanInfo"
	        }
	    ),
	    createPropertyDescriptor(beanClass,
		    "preferredDirection",
	        new Object[] { "shortDescription",
			    "The preferred direction where the label is placed.",
		        "propertyEditorClass", IlvFourDirectionEditor.class,
	        	"default", new Integer(8),
		        "resourceBundle",
			    "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptorBeanInfo"
	        }
	    ),
	};

	// Combines the inherited descriptors in pds1 with the seven declared here in pds2, so a tool
	// sees the superclass properties and the point-label properties together.
	return mergePropertyDescriptors(beanClass, pds1, pds2, false);
    }

    //-----------
    //--- Icons -
    //-----------

    // documented in SimpleBeanInfo
    @Override
    public Image getIcon(int type) {
	Image result = null;
	// Any icon kind other than the four handled here leaves result null.
	switch (type) {
	case BeanInfo.ICON_COLOR_16x16:
	    result = loadImage("IlvAnnealingPointLabelDescriptorColor16.gif");
	    break;
	case BeanInfo.ICON_COLOR_32x32:
	    result = loadImage("IlvAnnealingPointLabelDescriptorColor32.gif");
	    break;
	case BeanInfo.ICON_MONO_16x16:
	    result = loadImage("IlvAnnealingPointLabelDescriptorMono16.gif");
	    break;
	case BeanInfo.ICON_MONO_32x32:
	    result = loadImage("IlvAnnealingPointLabelDescriptorMono32.gif");
	    break;
	}
	// SimpleBeanInfo.loadImage returns null when the image resource is missing, so a missing file
	// falls back to the superclass icon in the same way as an unknown kind.
	return (result == null) ? super.getIcon(type) : result;
    }
}
