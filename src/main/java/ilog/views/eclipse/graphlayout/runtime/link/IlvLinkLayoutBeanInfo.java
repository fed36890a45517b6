/*
 * Describes the link layout class to JavaBeans tools: a bean descriptor, a property list, per-link
 * and per-node parameter lists, and icons. Each part starts from the superclass BeanInfo returned
 * by getSuperClassBeanInfo(beanClass) and combines it with entries declared here.
 * getBeanDescriptor embeds the arrays built by linkParameterDescriptors and
 * nodeParameterDescriptors. getPropertyDescriptors adds eighteen property descriptors, re-exposes
 * seven inherited properties chosen by accessor name, and throws if that count differs. The only
 * shared state is the static beanClass, set once when the class is initialized.
 */
package ilog.views.eclipse.graphlayout.runtime.link;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * BeanInfo whose descriptors all refer to beanClass; it relies on the IlvBeanInfo helpers
 * (createBeanDescriptor, createPropertyDescriptor, createFeatureDescriptor,
 * mergePropertyDescriptors, loadImage, GetClone) to build and combine them.
 */
public class IlvLinkLayoutBeanInfo
extends IlvBeanInfo
{
    
    /**
     * Bean class that every descriptor here describes; it is static final and assigned in the
     * static initializer, so it is set before any instance method can run.
     */
    private static final Class beanClass;
    
    /**
     * Builds a fresh descriptor on every call, including both parameter arrays, so the superclass
     * BeanInfo is looked up again each time.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        // The object array holds alternating key and value entries; the two parameter arrays are
        // stored as values under GraphLayoutLinkParameter and GraphLayoutNodeParameter, the same
        // keys the helper methods read from the superclass descriptor.
        return createBeanDescriptor(
            beanClass,
            new Object[]
            {
                "TOOLBAR",
                "JViews Graph Layout",
                "FOLDER",
                "JViews Graph Layout",
                "shortDescription",
                "Link Layout Algorithm",
                "GraphLayoutLinkParameter",
                linkParameterDescriptors(),
                "GraphLayoutNodeParameter",
                nodeParameterDescriptors(),
                "resourceBundle",
                "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
            }
        );
    }

    /**
     * Returning null tells introspection there is no extra BeanInfo to combine with this one.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        return null;
    }

    /**
     * Combines the inherited property descriptors, some of them made visible again, with the
     * properties declared for this layout, and fails fast if the inherited set does not contain
     * the expected accessors.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Only the first element of the returned array is used, so the array must hold at least
        // one BeanInfo or indexing fails.
        BeanInfo superBeanInfo[] = getSuperClassBeanInfo(beanClass);
        PropertyDescriptor superPropertyDescriptors[] =
            superBeanInfo[0].getPropertyDescriptors();
        // A null inherited array counts as zero, so the loop below does nothing and the unhidden
        // count stays at zero.
        int nbSupers = superPropertyDescriptors != null ?
            superPropertyDescriptors.length : 0;
        
        // Eighteen properties specific to this layout, each with a short description and the same
        // resource bundle name; layoutMode, globalLinkStyle and both point-mode properties also
        // name a custom property editor class.
        PropertyDescriptor specificPropertyDescriptors[] = new PropertyDescriptor[]
        {
            createPropertyDescriptor(
                beanClass,
                "layoutMode",
                new Object[]
                {
                    "shortDescription",
                    "The layout mode.",
                    "propertyEditorClass",
                    ilog.views.eclipse.graphlayout.runtime.link.beans.editor.IlvLinkModeEditor.class,
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "incrementalMode",
                new Object[]
                {
                    "shortDescription",
                    "Whether the incremental mode is enabled.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "interGraphLinksMode",
                new Object[]
                {
                    "shortDescription",
                    "Whether the routing of intergraph links is enabled.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "combinedInterGraphLinksMode",
                new Object[]
                {
                    "shortDescription",
                    "Whether normal link are routed in the same pass as intergraph links.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "linkOffset",
                new Object[]
                {
                    "shortDescription",
                    "The offset between links connected on the same side of the node.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "horizontalGridOffset",
                new Object[]
                {
                    "shortDescription",
                    "The horizontal offset between the grid lines.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "verticalGridOffset",
                new Object[]
                {
                    "shortDescription",
                    "The vertical offset between the grid lines.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "horizontalGridBase",
                new Object[]
                {
                    "shortDescription",
                    "The horizontal base coordinate of the grid.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "verticalGridBase",
                new Object[]
                {
                    "shortDescription",
                    "The vertical base coordinate of the grid.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "horizontalMinOffset",
                new Object[]
                {
                    "shortDescription",
                    "The minimal horizontal offset between the node border and a link segment.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "verticalMinOffset",
                new Object[]
                {
                    "shortDescription",
                    "The minimal vertical offset between the node border and a link segment.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "minNodeCornerOffset",
                new Object[]
                {
                    "shortDescription",
                    "The minimal offset between a node corner and a link starting at this node.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "minFinalSegmentLength",
                new Object[]
                {
                    "shortDescription",
                    "The minimal length of the first and last segments of each link.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "globalLinkStyle",
                new Object[]
                {
                    "shortDescription",
                    "The global link style.",
                    "propertyEditorClass",
                    ilog.views.eclipse.graphlayout.runtime.link.beans.editor.IlvLinkStyleEditor.class,
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "globalOriginPointMode",
                new Object[]
                {
                    "shortDescription",
                    "The global destination point mode.",
                    "propertyEditorClass",
                    ilog.views.eclipse.graphlayout.runtime.link.beans.editor.IlvLinkConnectionPointModeEditor.class,
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "globalDestinationPointMode",
                new Object[]
                {
                    "shortDescription",
                    "The global destination point mode.",
                    "propertyEditorClass",
                    ilog.views.eclipse.graphlayout.runtime.link.beans.editor.IlvLinkConnectionPointModeEditor.class,
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "nodeBoxInterface",
                new Object[]
                {
                    "shortDescription",
                    "The object that defines the customized node bounding boxes.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            ),
            createPropertyDescriptor(
                beanClass,
                "nodeSideFilter",
                new Object[]
                {
                    "shortDescription",
                    "The node-side filter.",
                    "resourceBundle",
                    "ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayoutBeanInfo"
                }
            )
        };
        
        // nbHiddens is never incremented, so its check below cannot fail; nbUnHiddens counts every
        // matching accessor name found in the loop.
        int nbHiddens = 0;
        int nbUnHiddens = 0;
        {
            // Make selected inherited properties visible again
            PropertyDescriptor fromProperties[] = superPropertyDescriptors;
            // Parallel to the inherited array: index i ends up holding either the original
            // descriptor or the unhidden replacement for it.
            PropertyDescriptor hidProperties[]  = new PropertyDescriptor[nbSupers];
            
            Method readMethod           = null;
            String readMethodName       = null;
            Method writeMethod          = null;
            String writeMethodName      = null;
            PropertyDescriptor feature  = null;
            
            // Each inherited descriptor is checked by the names of its read and write methods; a
            // descriptor with no such method has a null name and skips that whole group of checks.
            for (int i = 0; i < nbSupers; ++i) {
                feature         = fromProperties[i];
                readMethod      = feature.getReadMethod();
                readMethodName  = readMethod == null ? null : readMethod.getName();
                writeMethod     = feature.getWriteMethod();
                writeMethodName = writeMethod == null ? null : writeMethod.getName();
                // The seven names are distinct, so a read method name can match at most one of
                // these checks, and each match adds exactly one to nbUnHiddens.
                if (readMethodName != null) {
                    if (readMethodName.equals("getAllowedTime")) {
                        // The descriptor returned by GetClone is the one marked visible and stored
                        // in hidProperties, so setHidden acts on that result rather than on the
                        // reference read from fromProperties.
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (readMethodName.equals("getLinkConnectionBoxInterface")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (readMethodName.equals("isSplineRoutingEnabled")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (readMethodName.equals("getMinSplineCurveSize")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (readMethodName.equals("getMaxSplineCurveSize")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (readMethodName.equals("getBalanceSplineCurveThreshold")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (readMethodName.equals("getSplineLinkFilter")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                }
                // The write method name is compared against the same seven names; a descriptor
                // matched by both its read and its write name would be replaced twice and counted
                // twice.
                if (writeMethodName != null) {
                    if (writeMethodName.equals("getAllowedTime")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (writeMethodName.equals("getLinkConnectionBoxInterface")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (writeMethodName.equals("isSplineRoutingEnabled")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (writeMethodName.equals("getMinSplineCurveSize")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (writeMethodName.equals("getMaxSplineCurveSize")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (writeMethodName.equals("getBalanceSplineCurveThreshold")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                    
                    if (writeMethodName.equals("getSplineLinkFilter")) {
                        feature = GetClone(feature);
                        feature.setHidden(false);
                        ++nbUnHiddens;
                    }
                }
                // Stored even when no name matched, so non-matching inherited descriptors pass
                // through unchanged and at the same index.
                hidProperties[i] = feature;
            }
            
            // Guard for accessors that should be hidden; no check in this loop hides anything, so
            // the expected count is zero.
            if (nbHiddens != 0) {
                throw new RuntimeException("Bad hidden method(s)! Search for 0 hidden methods and found " + nbHiddens);
            }
            
            // Consistency check against the superclass BeanInfo: if any of the seven accessors is
            // missing or is counted more than once, for example 6 or 8 matches, the call throws
            // rather than returning a partial list.
            if (nbUnHiddens != 7) {
                throw new RuntimeException("Bad unhidden method(s)! Search for 7 unhidden methods and found " + nbUnHiddens);
            }
            
            // Hands the adjusted inherited descriptors and the eighteen specific ones to the
            // inherited merge helper; how the false flag changes the merge is defined in
            // IlvBeanInfo.
            return mergePropertyDescriptors(beanClass, hidProperties, specificPropertyDescriptors, false);
        }
    }

    /**
     * Maps each of the four standard BeanInfo icon kinds to a GIF path passed to loadImage.
     */
    public java.awt.Image getIcon(int type)
    {
        Image img    = null;
        // Any other type value matches no case and leaves img null.
        switch (type) {
            case BeanInfo.ICON_COLOR_16x16:
                img = loadImage("beans/images/IlvLinkLayoutColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("beans/images/IlvLinkLayoutColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("beans/images/IlvLinkLayoutMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("beans/images/IlvLinkLayoutMono32.gif");
                break;
        }
        // Falls back to the superclass icon when the type is not one of the four kinds or when
        // loadImage yields null.
        return img == null ? super.getIcon(type) : img;
    }

    static {
        // Runs once at class initialization, before getBeanDescriptor or the other methods can use
        // beanClass.
        beanClass = IlvLinkLayout.class;
    }

    /**
     * Builds the per-link parameter list with this layout's entries first and the entries
     * inherited from the superclass descriptor after them.
     */
    private FeatureDescriptor[] linkParameterDescriptors()
    {
        BeanInfo superBeanInfo[] = getSuperClassBeanInfo(beanClass);
        // The inherited value must be a FeatureDescriptor array or null; any other type stored
        // under this key makes the cast throw ClassCastException.
        FeatureDescriptor superLinkParameterDescriptors[]=
            (FeatureDescriptor[])((FeatureDescriptor[]) superBeanInfo[0].getBeanDescriptor().getValue("GraphLayoutLinkParameter"));
        // A missing inherited entry counts as zero, which leads to the early return below.
        int nbSupers = superLinkParameterDescriptors != null ?
                       superLinkParameterDescriptors.length : 0;

        // Three link parameters, each with the full getter name, a local property editor class and
        // an Integer default; linkStyle defaults to 2 and both point modes default to 0.
        FeatureDescriptor specificLinkParameterDescriptors[] = new FeatureDescriptor[]
        {
            createFeatureDescriptor(
                "linkStyle",
                new Object[]
                {
                    "fullName",
                    "getLinkStyle",
                    "propertyEditorClass",
                    ilog.views.eclipse.graphlayout.runtime.link.beans.editor.IlvLocalLinkStyleEditor.class,
                    "default",
                    new Integer(2)
                }
            ),
            createFeatureDescriptor(
                "originPointMode",
                new Object[]
                {
                    "fullName",
                    "getOriginPointMode",
                    "propertyEditorClass",
                    ilog.views.eclipse.graphlayout.runtime.link.beans.editor.IlvLocalLinkConnectionPointModeEditor.class,
                    "default",
                    new Integer(0)
                }
            ),
            createFeatureDescriptor(
                "destinationPointMode",
                new Object[]
                {
                    "fullName",
                    "getDestinationPointMode",
                    "propertyEditorClass",
                    ilog.views.eclipse.graphlayout.runtime.link.beans.editor.IlvLocalLinkConnectionPointModeEditor.class,
                    "default",
                    new Integer(0)
                }
            )
        };

        // With nothing inherited, the specific array is returned as it is, without copying.
        if (nbSupers == 0)
            return specificLinkParameterDescriptors;

        // Example: with 4 inherited entries the merged array has 4 + 3 = 7 slots, specific entries
        // at indexes 0 to 2 and inherited ones at 3 to 6.
        FeatureDescriptor gathered[] = new FeatureDescriptor[
            nbSupers +
            specificLinkParameterDescriptors.length];

        // Inherited entries are copied starting at the index just past the specific ones, so the
        // two copies never overlap.
        if (nbSupers > 0)
            System.arraycopy(
                superLinkParameterDescriptors,
                0,
                gathered,
                specificLinkParameterDescriptors.length,
                nbSupers);

        // Always true here, since the specific array is declared with three entries; the guard
        // only matters if that array is made empty.
        if (specificLinkParameterDescriptors.length > 0) {
            System.arraycopy(
                specificLinkParameterDescriptors,
                0,
                gathered,
                0,
                specificLinkParameterDescriptors.length);
        }

        return gathered;
    }

    /**
     * Builds the per-node parameter list the same way as linkParameterDescriptors, reading the
     * GraphLayoutNodeParameter value of the superclass descriptor instead.
     */
    private FeatureDescriptor[] nodeParameterDescriptors()
    {
        BeanInfo superBeanInfo[] = getSuperClassBeanInfo(beanClass);
        FeatureDescriptor superNodeParameterDescriptors[]=
            (FeatureDescriptor[])((FeatureDescriptor[]) superBeanInfo[0].getBeanDescriptor().getValue("GraphLayoutNodeParameter"));
        int nbSupers = superNodeParameterDescriptors != null ?
                       superNodeParameterDescriptors.length : 0;

        // No node parameters are declared here, so the result is either this empty array or a copy
        // of the inherited entries in their original order.
        FeatureDescriptor specificNodeParameterDescriptors[] = new FeatureDescriptor[]
        {
        };

        // A null or empty inherited list returns the empty array, never null, so getBeanDescriptor
        // always stores an array under GraphLayoutNodeParameter.
        if (nbSupers == 0)
            return specificNodeParameterDescriptors;

        FeatureDescriptor gathered[] = new FeatureDescriptor[
            nbSupers +
            specificNodeParameterDescriptors.length];

        // Because the specific array is empty, the inherited entries are copied starting at index
        // 0.
        if (nbSupers > 0)
            System.arraycopy(
                superNodeParameterDescriptors,
                0,
                gathered,
                specificNodeParameterDescriptors.length,
                nbSupers);

        // Skipped while no node parameters are declared, since the specific array has length zero.
        if (specificNodeParameterDescriptors.length > 0) {
            System.arraycopy(
                specificNodeParameterDescriptors,
                0,
                gathered,
                0,
                specificNodeParameterDescriptors.length);
        }

        return gathered;
    }

}
