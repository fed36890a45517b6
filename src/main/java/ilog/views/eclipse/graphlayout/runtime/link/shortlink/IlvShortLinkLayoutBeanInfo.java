/*
 * Supplies JavaBeans metadata for IlvShortLinkLayout so that a bean-aware design tool can show and
 * edit it: a bean descriptor with toolbar and folder placement and per-link and per-node parameter
 * lists, property descriptors, and icons. getBeanDescriptor builds its parameter lists through the
 * two private builders, each of which reads the matching array from the superclass bean descriptor
 * and places this class's own entries in front of it. getPropertyDescriptors takes the superclass
 * property descriptors, unhides seven of them chosen by read-method name, checks that all seven
 * were found, and merges the result with this class's own list. The only shared state is the
 * static bean class, so every call rebuilds its result from scratch.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkBundlesModeEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkConnectionPointModeEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkConnectorStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkIncrementalLinkReshapeModeEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkLocalConnectionPointModeEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkLocalConnectorStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkLocalIncrementalLinkReshapeModeEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkLocalStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortSelfLinkStyleEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * This class provides beans information for the <code>{@link IlvShortLinkLayout}</code> bean.
 */
public class IlvShortLinkLayoutBeanInfo extends IlvBeanInfo
{
    /**
     * Every descriptor built here is bound to this class, and the superclass metadata is looked up
     * from it, so changing it retargets all of them at once.
     */
    final private static Class beanClass = IlvShortLinkLayout.class;
    
    /**
     * Returns the bean descriptor of this bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The Object array is read as flat key/value pairs, so keys and values must stay paired;
        // one missing entry would shift every later key onto a value. Both parameter builders run
        // on every call, each doing its own superclass BeanInfo lookup, and their arrays are
        // stored under the keys that the two builders read back from the superclass descriptor.
        BeanDescriptor _descriptor = createBeanDescriptor(
            beanClass, 
            new Object[] {
                // Visual looks.
                "TOOLBAR", "JViews Graph Layout",
                "FOLDER", "JViews Graph Layout",
                "shortDescription", "Short Link Layout Algorithm",
                "GraphLayoutLinkParameter", createLinkParameterDescriptors(),
                "GraphLayoutNodeParameter", createNodeParameterDescriptors(),
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
                // Hints (none).
            });
        // A fresh descriptor is returned on each call, so callers that edit it do not affect later
        // calls.
        return _descriptor;
    }
    
    /**
     * Returns no additional bean information.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // Under the java.beans contract, a null result means there is no additional BeanInfo to
        // consult.
        return null;
    }
    
    /**
     * Implements the hide/show logics and merges properties with the ones of the
     * super-class's BeanInfo.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Get ancestor or self.
        BeanInfo _superClassBeanInfo[] = IlvBeanInfo.getSuperClassBeanInfo(beanClass);
        // Index 0 of the returned array is taken as the superclass BeanInfo, so the lookup must
        // return at least one element or this line throws ArrayIndexOutOfBoundsException.
        PropertyDescriptor _superClassDescriptors[] = _superClassBeanInfo[0].getPropertyDescriptors();
        // A null descriptor array is treated as zero ancestor properties, which leaves the loop
        // below without work and makes the seven-match check fail.
        int _superClassCount = _superClassDescriptors != null ? _superClassDescriptors.length : 0;
        // These are the properties declared by this class itself. Each entry ties a property name
        // to key/value pairs: a short description, optionally a property editor class and an
        // expert flag, and a resource bundle name that matches the one used in getBeanDescriptor.
        PropertyDescriptor _descriptors[] = new PropertyDescriptor[] { 
            createPropertyDescriptor(beanClass, "linkOverlapNodesForbidden", new Object[] {
                // Visual looks.
                "shortDescription", "Whether links overlapping nodes are forbidden.",
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "nodeBoxInterface", new Object[] {
                // Visual looks.
                "shortDescription", "The object that defines the customized node bounding boxes.",
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
                
            createPropertyDescriptor(beanClass, "nodeSideFilter", new Object[] {
                // Visual looks.
                "shortDescription", "The node-side filter.",
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
                
            createPropertyDescriptor(beanClass, "globalLinkStyle", new Object[] {
                // Visual looks.
                "shortDescription", "The link style.",
                "propertyEditorClass", IlvShortLinkStyleEditor.class,
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
                
            createPropertyDescriptor(beanClass, "globalSelfLinkStyle", new Object[] {
                // Visual looks.
                "shortDescription", "The self-link style.",
                "propertyEditorClass", IlvShortSelfLinkStyleEditor.class,
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
                
            createPropertyDescriptor(beanClass, "globalOriginPointMode", new Object[] {
                // Visual looks.
                "shortDescription", "The global destination point mode.",
                "propertyEditorClass", IlvShortLinkConnectionPointModeEditor.class,
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
                
            createPropertyDescriptor(beanClass, "globalDestinationPointMode", new Object[] {
                // Visual looks.
                "shortDescription", "The global destination point mode.",
                "propertyEditorClass", IlvShortLinkConnectionPointModeEditor.class,
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
                
            createPropertyDescriptor(beanClass, "globalConnectorStyle", new Object[] {
                // Visual looks.
                "shortDescription", "The connector style.",
                "propertyEditorClass", IlvShortLinkConnectorStyleEditor.class,
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "evenlySpacedPinsMarginRatio", new Object[] {
                // Visual looks.
                "shortDescription", "The margin ratio for the evenly spaced pins connector style.",
                // Hints.
                "expert", Boolean.TRUE,                 
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),

            createPropertyDescriptor(beanClass, "linkBundlesMode", new Object[] {
                // Visual looks.
                "shortDescription", "The link bundles mode parameter.",
                "propertyEditorClass", IlvShortLinkBundlesModeEditor.class,
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "incrementalMode", new Object[] {
                // Visual looks.
                "shortDescription", "Whether the incremental mode is enabled.",
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "globalIncrementalUnmodifiedLinkReshapeMode", new Object[] {
                // Visual looks.
                "shortDescription", "The link reshape mode used during incremental layout for unmodified links.",
                // Hints.
                "expert", Boolean.TRUE,                 
                "propertyEditorClass", IlvShortLinkIncrementalLinkReshapeModeEditor.class,                
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "globalIncrementalModifiedLinkReshapeMode", new Object[] {
                // Visual looks.
                "shortDescription", "The link reshape mode used during incremental layout for modified links.",
                // Hints.
                "expert", Boolean.TRUE,
                "propertyEditorClass", IlvShortLinkIncrementalLinkReshapeModeEditor.class,                 
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "interGraphLinksMode", new Object[] {
                // Visual looks.
                "shortDescription", "Whether the routing of intergraph links is enabled.",
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "combinedInterGraphLinksMode", new Object[] {
                // Visual looks.
                "shortDescription", "Whether normal links are routed in the same pass as intergraph links.",
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "sameShapeForMultipleLinks", new Object[] {
                // Visual looks.
                "shortDescription", "Whether multiple links are reshaped in the same manner.",
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "linkToNodeCrossingPenalty", new Object[] {
                // Visual looks.
                "shortDescription", "The link-to-node crossing penalty factor.",
                // Hints.
                "expert", Boolean.TRUE,                                 
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "linkToLinkCrossingPenalty", new Object[] {
                // Visual looks.
                "shortDescription", "The link-to-link crossing penalty factor.",
                // Hints.
                "expert", Boolean.TRUE,                  
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "minFinalSegmentLength", new Object[] {
                // Visual looks.
                "shortDescription", "The minimum length of the final segment of the links.",
                // Hints (none)
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "bypassDistance", new Object[] {
                // Hints.
                "expert", Boolean.TRUE,  
                // Visual looks.
                "shortDescription", "The minimum distance between the origin and destination node so that no bypass is needed."
                ,
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "linkOffset", new Object[] {
                // Visual looks.
                "shortDescription", "The offset between links connected on the same side of the node.", 
                // Hints (none).
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "allowedNumberOfIterations", new Object[] {
                // Visual looks.
                "shortDescription", "The maximum number of allowed optimization iterations.", 
                // Hints.
                "expert", Boolean.TRUE,  
                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayoutBeanInfo"
            })
        };
        // Copy the ancestor properties, unhiding the expected ones.
        int _skipCount = 0;
        // Counts how many times a name check in the loop below matches, across both the
        // read-method and write-method checks; the total must be exactly 7 afterwards or the
        // method throws.
        int _checkCount = 0;
        // Has the same length as the superclass array and keeps its order, index for index, so
        // each ancestor property either stays as it was or is replaced at its own slot.
        PropertyDescriptor _ancestorDescriptors[] = new PropertyDescriptor[_superClassCount];
        for (int _i = 0; _i < _superClassCount; _i++) {
            PropertyDescriptor _propertyDescriptor = _superClassDescriptors[_i];
            // A property can be write-only or read-only, so either accessor can be null; both
            // names are guarded before any equals call.
            final Method _readMethod = _propertyDescriptor.getReadMethod();
            // A null name means the read-method checks below are skipped for this descriptor.
            final String _readMethodName = _readMethod == null ? null : _readMethod.getName();
            final Method _writeMethod = _propertyDescriptor.getWriteMethod();
            final String _writeMethodName = _writeMethod == null ? null : _writeMethod.getName();
               
            // Each check below compares against one exact accessor name. Unrelated ancestor
            // properties pass through untouched.
            if (_readMethodName != null) {
                // The ancestor property whose reader is getAllowedTime is made visible in this
                // bean's editor.
                if (_readMethodName.equals("getAllowedTime")) { // NOI18N
    
                    // The descriptor returned by GetClone, not the ancestor's own instance, is the
                    // one unhidden and stored below.
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    // Each match adds one toward the required total of 7, so adding or removing a
                    // name here also needs the expected count below changed.
                    _checkCount++;            
                }
    
                // The ancestor property read by getLinkConnectionBoxInterface is unhidden in the
                // same way.
                if (_readMethodName.equals("getLinkConnectionBoxInterface")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }

                // The spline-routing switch of the ancestor is unhidden here, together with the
                // three spline settings and the spline link filter checked just after.
                if (_readMethodName.equals("isSplineRoutingEnabled")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }

                // Minimum spline curve size is one of the ancestor spline settings made visible
                // here.
                if (_readMethodName.equals("getMinSplineCurveSize")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }
                // Maximum spline curve size is unhidden the same way as the minimum just above.
                if (_readMethodName.equals("getMaxSplineCurveSize")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }
                // The balance threshold for spline curves is unhidden the same way as the spline
                // sizes above.
                if (_readMethodName.equals("getBalanceSplineCurveThreshold")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }

                // Last of the seven read-method names; with all seven present in the superclass,
                // the counter reaches 7 by the end of the loop.
                if (_readMethodName.equals("getSplineLinkFilter")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }
           }

            if (_writeMethodName != null) {
                if (_writeMethodName.equals("getAllowedTime")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }
    
                if (_writeMethodName.equals("getLinkConnectionBoxInterface")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }

                if (_writeMethodName.equals("isSplineRoutingEnabled")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }

                if (_writeMethodName.equals("getMinSplineCurveSize")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }
                if (_writeMethodName.equals("getMaxSplineCurveSize")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }
                if (_writeMethodName.equals("getBalanceSplineCurveThreshold")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }
                if (_writeMethodName.equals("getSplineLinkFilter")) { // NOI18N
    
                    _propertyDescriptor = IlvBeanInfo.GetClone(_propertyDescriptor);
                    _propertyDescriptor.setHidden(false);
                    _checkCount++;            
                }
           }
            // Stores either the untouched ancestor descriptor or its unhidden replacement, so the
            // ancestor list keeps its original length and order.
            _ancestorDescriptors[_i] = _propertyDescriptor;
        }        

        if (_skipCount != 0) {
            throw new RuntimeException("Bad hidden method(s)! Search for 0 hidden methods and found " + _skipCount);
        }
        // Acts as a guard against the superclass property set changing: for example, if the
        // ancestor no longer exposes getSplineLinkFilter, only 6 matches occur and a
        // RuntimeException reporting 6 is thrown instead of silently leaving a property hidden.
        if (_checkCount != 7) { // Be sure all expected properties were found.
            throw new RuntimeException("Bad unhidden method(s)! Search for 7 unhidden methods and found " + _checkCount);
        }
        // Merge our with ancestor or self.
        _descriptors = IlvBeanInfo.mergePropertyDescriptors(beanClass, _ancestorDescriptors, _descriptors, false);
        
        // The merged array comes from mergePropertyDescriptors, given the ancestor list first and
        // this class's own list second.
        return _descriptors;
    }
    
    /**
     * Returns the merged icons.
     * @param iconKind BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32,
     * BeanInfo.ICON_MONO_16x16 or BeanInfo.ICON_MONO_32x32.
     * @return The merged icons.
     */
    public Image getIcon(int iconKind) {
        // Stays null for an unknown icon kind or when loading an image fails, which makes the
        // fallback below apply.
        Image _image = null;
        // The four cases are the four standard java.beans icon kinds, each mapped to its own GIF
        // resource path.
        switch (iconKind) {
                 case BeanInfo.ICON_COLOR_16x16:
                    _image = loadImage("beans/images/IlvShortLinkLayoutColor16.gif");
                    break;

                 case BeanInfo.ICON_COLOR_32x32:
                    _image = loadImage("beans/images/IlvShortLinkLayoutColor32.gif");
                    break;

                 case BeanInfo.ICON_MONO_16x16:
                    _image = loadImage("beans/images/IlvShortLinkLayoutMono16.gif");
                    break;

                 case BeanInfo.ICON_MONO_32x32:
                    _image = loadImage("beans/images/IlvShortLinkLayoutMono32.gif");
                    break;

                 // Any other kind value leaves the image null.
                 default:
                    // Do nothing.
        }
        
        // Falls back to the superclass icon whenever no image was loaded, so an unknown kind or an
        // image that fails to load still gets whatever the superclass supplies.
        return _image == null ? super.getIcon(iconKind) : _image;
    }

    /**
     * Merge the link parameter descriptor information.
     * @return The link parameter descriptor information, this class's own descriptors first.
     */
    private FeatureDescriptor[] createLinkParameterDescriptors() {
        
        // Check for link parameter.
        FeatureDescriptor[] _linkDescriptors = null;
        // Index 0 must exist, as in getPropertyDescriptors; an empty array here throws
        // ArrayIndexOutOfBoundsException.
        BeanInfo[] _superBeanInfo = IlvBeanInfo.getSuperClassBeanInfo(beanClass);
        BeanDescriptor _superBeanDescriptor = _superBeanInfo[0].getBeanDescriptor();
        // Reads the parent's per-link parameter list by the same key this class stores its own
        // list under in getBeanDescriptor, so each layer adds to the lists of the layers above it.
        // The cast assumes the value, when present, is a FeatureDescriptor array.
        FeatureDescriptor[] _parentLinkDescriptor = (FeatureDescriptor[])_superBeanDescriptor.getValue("GraphLayoutLinkParameter");
        // A missing parent entry counts as length 0, which selects the branch that returns only
        // this class's descriptors.
        int _linkDescriptorsLength = _parentLinkDescriptor != null ? _parentLinkDescriptor.length : 0;
        // Each per-link parameter names its accessor under "fullName", a local property editor and
        // a default Integer stored as a hint. The numbers are passed through as given and not
        // interpreted here.
        FeatureDescriptor[] _myLinkDescriptors = new FeatureDescriptor[] { 
            createFeatureDescriptor("linkStyle", 
                new Object[] {
                    // Handling the readMethod.
                    "fullName", "getLinkStyle",
                    // Visuals.
                    "propertyEditorClass", IlvShortLinkLocalStyleEditor.class,
                    // Hints.
                    "default", new Integer(2)
            }),
            createFeatureDescriptor("originPointMode", 
                new Object[] {
                    // Handling the readMethod.
                    "fullName", "getOriginPointMode",
                    // Visuals.
                    "propertyEditorClass", IlvShortLinkLocalConnectionPointModeEditor.class,
                    // Hints.
                    "default", new Integer(0)
            }),
            createFeatureDescriptor("destinationPointMode", 
                new Object[] {
                    // Handling the readMethod.
                    "fullName", "getDestinationPointMode",
                    // Visuals.
                    "propertyEditorClass", IlvShortLinkLocalConnectionPointModeEditor.class,
                    // Hints.
                    "default", new Integer(0)
            }),
            createFeatureDescriptor("incrementalUnmodifiedLinkReshapeMode", 
                new Object[] {
                    // Handling the readMethod.
                    "fullName", "getIncrementalUnmodifiedLinkReshapeMode",
                    // Visuals.
                    "propertyEditorClass", IlvShortLinkLocalIncrementalLinkReshapeModeEditor.class,
                    // Hints.
                    "default", new Integer(4)
            }),
            createFeatureDescriptor("incrementalModifiedLinkReshapeMode", 
                new Object[] {
                    // Handling the readMethod.
                    "fullName", "getIncrementalModifiedLinkReshapeMode",
                    // Visuals.
                    "propertyEditorClass", IlvShortLinkLocalIncrementalLinkReshapeModeEditor.class,
                    // Hints.
                    "default", new Integer(0)
            })
        };
        
        // Merge with parent descriptor.
        if (_linkDescriptorsLength == 0) {
            // With no parent parameters, this class's own array is returned as is.
            _linkDescriptors = _myLinkDescriptors;
        } else  {
            // Sized to hold both lists; for example, 3 parent entries and these 5 give an array of
            // 8.
            _linkDescriptors = new FeatureDescriptor[_linkDescriptorsLength + _myLinkDescriptors.length];
            if (_linkDescriptorsLength > 0) {
                // Parent entries go after this class's, starting at index 5 in the example, and
                // fill slots 5 to 7.
                System.arraycopy(_parentLinkDescriptor, 0, _linkDescriptors, _myLinkDescriptors.length, _linkDescriptorsLength);
            }
            if (_myLinkDescriptors.length > 0) {
                // This class's entries fill slots 0 to 4, so they come first and override-like
                // lookups by position see them before the parent's.
                System.arraycopy(_myLinkDescriptors, 0, _linkDescriptors, 0, _myLinkDescriptors.length);
            }
        }
        
        // The result holds this class's link parameters first and then the parent's, in their
        // original order.
        return _linkDescriptors;
    }
    
    /**
     * Merge the node parameter descriptor information.
     * @return The node parameter descriptor information, this class's own descriptors first.
     */
    private FeatureDescriptor[] createNodeParameterDescriptors() {
        
        // Check for node parameter.
        FeatureDescriptor[] _nodeDescriptors = null;
        // Same superclass lookup as for the link parameters, with the same need for at least one
        // element.
        BeanInfo[] _superBeanInfo = IlvBeanInfo.getSuperClassBeanInfo(beanClass);
        BeanDescriptor _superBeanDescriptor = _superBeanInfo[0].getBeanDescriptor();
        // Reads the parent's per-node parameters by the same key this class uses in
        // getBeanDescriptor; a null result means there are none.
        FeatureDescriptor[] _parentNodeDescriptor = (FeatureDescriptor[])_superBeanDescriptor.getValue("GraphLayoutNodeParameter");
        int _nodeDescriptorsLength = _parentNodeDescriptor != null ? _parentNodeDescriptor.length : 0;
        // Only one per-node parameter is declared here, the connector style, with its accessor
        // name, local editor and default hint.
        FeatureDescriptor[] _myNodeDescriptors = new FeatureDescriptor[] { 
            createFeatureDescriptor("connectorStyle", 
                new Object[] {
                    // Handling the readMethod.
                    "fullName", "getConnectorStyle",
                    // Visuals.
                    "propertyEditorClass", IlvShortLinkLocalConnectorStyleEditor.class,
                    // Hints.
                    "default", new Integer(0)
            }),
        };
        
        // Merge with parent descriptor.
        if (_nodeDescriptorsLength == 0) {
            // Without parent entries, the one-element array is returned directly.
            _nodeDescriptors = _myNodeDescriptors;
        } else  {
            // For example, 2 parent node parameters give an array of 3.
            _nodeDescriptors = new FeatureDescriptor[_nodeDescriptorsLength + _myNodeDescriptors.length];
            if (_nodeDescriptorsLength > 0) {
                // The parent entries start right after this class's single entry, at index 1 in
                // the example.
                System.arraycopy(_parentNodeDescriptor, 0, _nodeDescriptors, _myNodeDescriptors.length, _nodeDescriptorsLength);
            }
            if (_myNodeDescriptors.length > 0) {
                // The connector style descriptor takes slot 0, ahead of all parent entries.
                System.arraycopy(_myNodeDescriptors, 0, _nodeDescriptors, 0, _myNodeDescriptors.length);
            }
        }
        
        // This class's node parameter comes first, followed by the parent's, matching the order
        // used for the link parameters.
        return _nodeDescriptors;
    }
}
