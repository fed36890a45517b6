/*
 * Describes the IlvLongLinkLayout bean to JavaBeans tools: a bean descriptor with toolbar and
 * folder labels, a short description and the per-link and per-node parameter lists, plus a
 * property list and icons. The property list starts from the descriptors of the first superclass
 * bean info, makes visible again the inherited properties whose accessors match seven method
 * names, and merges them with this layout's own properties. The link and node parameter lists are
 * built the same way from the values the superclass bean descriptor stores under
 * "GraphLayoutLinkParameter" and "GraphLayoutNodeParameter". No instance state is kept: each
 * method rebuilds its arrays on every call, and beanClass is the only value they share.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.eclipse.graphlayout.runtime.link.longlink.beans.editor.IlvLongLinkConnectionPointModeEditor;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.beans.editor.IlvLongLinkLocalConnectionPointModeEditor;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.beans.editor.IlvLongLinkLocalStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.beans.editor.IlvLongLinkStyleEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * A class describing the properties of the IlvLongLinkLayout bean.
 */
public class IlvLongLinkLayoutBeanInfo extends IlvBeanInfo
{
    /**
     * The described class; it is passed to every createBeanDescriptor, createPropertyDescriptor
     * and mergePropertyDescriptors call and to each getSuperClassBeanInfo lookup, so all inherited
     * data is fetched relative to IlvLongLinkLayout.
     */
    private static final Class beanClass = IlvLongLinkLayout.class;

    /**
     * Returns the bean descriptor that helps set up a hosting environment for
     * a bean.
     * @return the bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The array is laid out as key then value, e.g. "shortDescription" followed by its text.
        // The two parameter values are computed on each call by linkParameterDescriptors and
        // nodeParameterDescriptors, each of which queries the superclass bean info again, so
        // building one bean descriptor triggers two more superclass lookups. The "resourceBundle"
        // value names this class's own qualified name as the bundle base.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                        "TOOLBAR",
                                        "JViews Graph Layout",
                                        "FOLDER",
                                        "JViews Graph Layout",
                                        "shortDescription",
                                        "Long Link Layout Algorithm",
                                        "GraphLayoutLinkParameter",
                                        linkParameterDescriptors(),
                                        "GraphLayoutNodeParameter",
                                        nodeParameterDescriptors(),
                                        "resourceBundle",
                                        "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                    });
    }

    /**
     * Returns additional beanInfo descriptors to be visible when this beanInfo is used.
     * @return the desired additional beanInfo or null   
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // No additional bean infos are supplied; inherited properties are instead pulled in
        // explicitly through getSuperClassBeanInfo in getPropertyDescriptors and the two parameter
        // builders.
        return null;
    }    

    /**
     * Returns a description of a property.
     * @return the property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only entry 0 of the array returned by getSuperClassBeanInfo is consulted; its
        // descriptors form the base list that the loop below adjusts before merging with this
        // class's own list.
        PropertyDescriptor[] superPds = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        // A null superclass array is treated as length 0; the loop then copies nothing, unhidden
        // stays 0, and the count check after the loop throws a RuntimeException.
        final int superPdsL = (superPds!=null) ? superPds.length : 0;
        // This layout's own properties, each with a short description and this class's resource
        // bundle. Entries carrying "expert" with Boolean.TRUE are flagged as expert settings, and
        // globalLinkStyle, globalOriginPointMode and globalDestinationPointMode name the long link
        // style or connection point mode editor class to use for editing their values.
        PropertyDescriptor[] temp = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass,
                                     "horizontalGridOffset",
                                     new Object[] {
                                         "shortDescription",
                                         "The horizontal offset between the grid lines.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "verticalGridOffset",
                                     new Object[] {
                                         "shortDescription",
                                         "The vertical offset between the grid lines.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "horizontalGridBase",
                                     new Object[] {
                                         "shortDescription",
                                         "The horizontal base coordinate of the grid.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),  
            createPropertyDescriptor(beanClass,
                                     "verticalGridBase",
                                     new Object[] {
                                         "shortDescription",
                                         "The vertical base coordinate of the grid.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "horizontalMinOffset",
                                     new Object[] {
                                         "shortDescription",
                                         "The minimum horizontal offset between the node border and a link segment.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "verticalMinOffset",
                                     new Object[] {
                                         "shortDescription",
                                         "The minimum vertical offset between the node border and a link segment.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "minNodeCornerOffset",
                                     new Object[] {
                                         "shortDescription",
                                         "The minimum offset between a node corner and a link starting at this node.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),            
            createPropertyDescriptor(beanClass,
                                     "minStartSegmentLength",
                                     new Object[] {
                                         "shortDescription",
                                         "The minimum length of the first segment of each link.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "minEndSegmentLength",
                                     new Object[] {
                                         "shortDescription",
                                         "The minimum length of the last segment of each link.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "allowedTimePerLink",
                                     new Object[] {
                                         "shortDescription",
                                         "The upper limit for the time for one link (ms).",
                                         "expert",
                                         Boolean.TRUE,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "maxBacktrack",
                                     new Object[] {
                                         "shortDescription",
                                         "The maximum number of backtrack steps to find a route.",
                                         "expert",
                                         Boolean.TRUE,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "globalLinkStyle",
                                     new Object[] {
                                         "shortDescription",
                                         "The global link style.",
                                         "propertyEditorClass",
                                         IlvLongLinkStyleEditor.class,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "exhaustiveSearching",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether routing uses exhaustive searching.",
                                         "expert",
                                         Boolean.TRUE,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "straightRouteEnabled",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether straight routing is enabled.",
                                         "expert",
                                         Boolean.TRUE,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "crossingReductionEnabled",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether crossing reduction is enabled.",
                                         "expert",
                                         Boolean.TRUE,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "numberCrossingReductionIterations",
                                     new Object[] {
                                         "shortDescription",
                                         "The maximum number of iterations performed during crossing reduction.",
                                         "expert",
                                         Boolean.TRUE,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "globalOriginPointMode",
                                     new Object[] {
                                         "shortDescription",
                                         "The global origin point mode.",
                                         "propertyEditorClass",
                                         IlvLongLinkConnectionPointModeEditor.class,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }), 
            createPropertyDescriptor(beanClass,
                                     "globalDestinationPointMode",
                                     new Object[] {
                                         "shortDescription",
                                         "The global destination point mode.",
                                         "propertyEditorClass",
                                         IlvLongLinkConnectionPointModeEditor.class,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "incrementalMode",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether the incremental mode is enabled.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "incrementalConnectionPreserving",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether the incremental mode preserves the side and relative order of the link connection points.",
                                         "expert",
                                         Boolean.TRUE,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "interGraphLinksMode",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether the routing of intergraph links is enabled.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "combinedInterGraphLinksMode",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether normal link are routed in the same pass as intergraph links.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "nodeObstacleEnabled",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether nodes should be obstacles for the link routes.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "linkObstacleEnabled",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether links should be line obstacles for the link routes.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "fallbackRouteEnabled",
                                     new Object[] {
                                         "shortDescription",
                                         "Whether fallback routing algorithm is enabled.",
                                         "expert",
                                         Boolean.TRUE,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "nodeBoxInterface",
                                     new Object[] {
                                         "shortDescription",
                                         "The object that defines the customized node bounding boxes.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "nodeSideFilter",
                                     new Object[] {
                                         "shortDescription",
                                         "The node-side filter.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass,
                                     "terminationPointFilter",
                                     new Object[] {
                                         "shortDescription",
                                         "The termination point filter.",
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayoutBeanInfo"
                                     })
        };
        // unhidden counts every descriptor made visible in the loop; the check after the loop
        // requires the total to be exactly seven.
        int hidden = 0, unhidden = 0;
        // The original superclass array is kept in finaltemp while superPds gets a fresh array of
        // the same length, so adjusted descriptors are written into a new array rather than into
        // the one the superclass bean info returned.
        PropertyDescriptor[] finaltemp = superPds;
        superPds = new PropertyDescriptor[superPdsL];
        // Each superclass descriptor is carried over at the same index i, preserving the
        // superclass order; only those whose accessor names match are replaced by an unhidden
        // copy.
        for (int i = 0; i < superPdsL; i++) {
            PropertyDescriptor pd = finaltemp[i];
            // A property may lack a read method or a write method, so each name is taken only when
            // its method exists; a null name skips that whole group of comparisons.
            final Method g = pd.getReadMethod();
            String gn = g==null?null:g.getName();
            final Method s = pd.getWriteMethod();
            String sn = s==null?null:s.getName();
            // A read method named getAllowedTime, getLinkConnectionBoxInterface,
            // isSplineRoutingEnabled, getMinSplineCurveSize, getMaxSplineCurveSize,
            // getBalanceSplineCurveThreshold or getSplineLinkFilter marks a property that this
            // layout shows, whatever hidden flag it carries from the superclass bean info.
            if (gn!=null) {
                if (gn.equals("getAllowedTime")) {
                    // The hidden flag is changed on the descriptor returned by GetClone, and that
                    // descriptor is the one stored, so setHidden is not called on the object
                    // obtained from the superclass bean info.
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    // Each match adds one; for example, if the superclass offers each of the seven
                    // getters once, unhidden ends the loop at 7 and the later check passes.
                    unhidden++;
                }
                if (gn.equals("getLinkConnectionBoxInterface")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (gn.equals("isSplineRoutingEnabled")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (gn.equals("getMinSplineCurveSize")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (gn.equals("getMaxSplineCurveSize")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (gn.equals("getBalanceSplineCurveThreshold")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (gn.equals("getSplineLinkFilter")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
            }
            // The write method's name is compared against the same seven names; any match here is
            // also cloned, made visible and counted, adding to the same total that is checked
            // after the loop.
            if (sn!=null) {
                if (sn.equals("getAllowedTime")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (sn.equals("getLinkConnectionBoxInterface")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (sn.equals("isSplineRoutingEnabled")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (sn.equals("getMinSplineCurveSize")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (sn.equals("getMaxSplineCurveSize")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (sn.equals("getBalanceSplineCurveThreshold")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
                if (sn.equals("getSplineLinkFilter")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhidden++;
                }
            }
            // The slot receives either the untouched superclass descriptor or its visible copy, so
            // the array keeps the superclass length and order.
            superPds[i] = pd;
        }
        if (hidden != 0)
            throw new RuntimeException("Bad hidden method(s)! Search for "+0+" hidden methods and found "+
                                       hidden);
        // Exactly seven descriptors must be made visible; if the superclass drops one of these
        // getters (six matches) or supplies no descriptors at all (zero matches), a
        // RuntimeException is thrown instead of returning a list that silently lacks those
        // properties.
        if (unhidden != 7)
            throw new RuntimeException("Bad unhidden method(s)! Search for "+7+" unhidden methods and found "+
                                       unhidden);
        // The adjusted superclass list and this layout's own list are handed to
        // mergePropertyDescriptors, whose result is what the tools receive as this bean's
        // properties.
        return mergePropertyDescriptors(beanClass,
                                        superPds,
                                        temp,
                                        false);
    }

    /**
     * Returns an icon to represent a bean.
     * If the icon is a color icon, its kind is 1.
     * Similarly: 
     * a mono icon has kind 3, 
     * a color 32x32 icon has kind 2,
     * and a mono 32x32 icon has kind 4.
     * If no image is found for the kind, the icon of the superclass
     * implementation is returned.
     * @param kind        The kind of icon requested.
     * @return A suggested icon.
     */
    public Image getIcon (int kind) {
        // Starts as null so that an unknown kind, or an image that loadImage cannot supply, ends
        // in the superclass fallback below.
        Image result = null;
        switch (kind) {
        // Each of the four standard BeanInfo icon kinds maps to its own image path under
        // beans/images, loaded through loadImage.
        case BeanInfo.ICON_COLOR_16x16:
            result = loadImage("beans/images/IlvLongLinkLayoutColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            result = loadImage("beans/images/IlvLongLinkLayoutColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            result = loadImage("beans/images/IlvLongLinkLayoutMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            result = loadImage("beans/images/IlvLongLinkLayoutMono32.gif");
            break;
        // Any kind other than the four BeanInfo constants leaves result null.
        default:
            break;
        }
        // A null result, from an unknown kind or a failed load, is replaced by the superclass
        // implementation's icon for the same kind.
        if (result == null) {
            result = super.getIcon(kind);
        }
        return result;
    }        
    
    // creates the link parameter descriptors, followed by those of the superclass
    private FeatureDescriptor[] linkParameterDescriptors() {
        // The superclass bean descriptor's "GraphLayoutLinkParameter" value is cast to a
        // FeatureDescriptor array; a missing value gives null, which the next line counts as zero
        // entries.
        FeatureDescriptor[] superFds = 
            (FeatureDescriptor[])getSuperClassBeanInfo(beanClass)[0].getBeanDescriptor().getValue("GraphLayoutLinkParameter");
        final int superFdsL = (superFds!=null) ? superFds.length : 0;
        // The three per-link parameters this layout adds: linkStyle with default 2, and
        // originPointMode and destinationPointMode with default 0. Each names its getter under
        // "fullName" and a local editor class under "propertyEditorClass".
        FeatureDescriptor[] temp = new FeatureDescriptor[] {
            createFeatureDescriptor("linkStyle",
                                    new Object[] {
                                        "fullName", "getLinkStyle",
                                        "propertyEditorClass", IlvLongLinkLocalStyleEditor.class,
                                        "default", new Integer(2)
                                    }),
            createFeatureDescriptor("originPointMode",
                                    new Object[] {
                                        "fullName", "getOriginPointMode",
                                        "propertyEditorClass", IlvLongLinkLocalConnectionPointModeEditor.class,
                                        "default", new Integer(0)
                                    }),
            createFeatureDescriptor("destinationPointMode",
                                    new Object[] {
                                        "fullName", "getDestinationPointMode",
                                        "propertyEditorClass", IlvLongLinkLocalConnectionPointModeEditor.class,
                                        "default", new Integer(0)
                                    }),
        };
        // Without superclass entries the local array is returned as is, so the result is never
        // null.
        if (superFdsL == 0)
            return temp;
        else {
            // The result holds both lists. Example: with 4 superclass entries the array has 7
            // slots; the local descriptors fill indices 0 to 2 and the superclass ones indices 3
            // to 6.
            FeatureDescriptor fds[] = new FeatureDescriptor[superFdsL + temp.length];
            // Superclass entries are copied starting at offset temp.length, leaving the front
            // slots free.
            if (superFdsL > 0)
                System.arraycopy(superFds, 0, fds, temp.length, superFdsL);
            // The local descriptors then fill slots 0 up to temp.length, ahead of the superclass
            // entries.
            if (temp.length > 0)
                System.arraycopy(temp, 0, fds, 0, temp.length);
            return fds;
        }
    }

    // creates the node parameter descriptors, taken from the superclass
    private FeatureDescriptor[] nodeParameterDescriptors() {
        // Same lookup as for link parameters, under "GraphLayoutNodeParameter"; a null value again
        // counts as zero entries.
        FeatureDescriptor[] superFds = 
            (FeatureDescriptor[])getSuperClassBeanInfo(beanClass)[0].getBeanDescriptor().getValue("GraphLayoutNodeParameter");
        final int superFdsL = (superFds!=null) ? superFds.length : 0;
        // This layout adds no node parameters, so the local array is empty.
        FeatureDescriptor[] temp = new FeatureDescriptor[] {
        };
        // With no superclass entries the empty local array is returned, never null.
        if (superFdsL == 0)
            return temp;
        else {
            // The result has exactly the superclass length: superclass entries are copied from
            // offset 0 because temp.length is 0, and the second copy is skipped, so callers get a
            // new array holding the superclass descriptors in their original order.
            FeatureDescriptor fds[] = new FeatureDescriptor[superFdsL + temp.length];
            if (superFdsL > 0)
                System.arraycopy(superFds, 0, fds, temp.length, superFdsL);
            if (temp.length > 0)
                System.arraycopy(temp, 0, fds, 0, temp.length);
            return fds;
        }
    }
}
