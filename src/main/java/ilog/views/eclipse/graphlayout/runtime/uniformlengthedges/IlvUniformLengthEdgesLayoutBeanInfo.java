/*
 * Supplies JavaBeans metadata that graphical bean editors use for the uniform length edges layout.
 * getBeanDescriptor builds the bean descriptor and embeds link and node parameter arrays; each
 * array is built by reading the matching entry from the superclass bean descriptor and placing
 * this layout's own entries ahead of it. getPropertyDescriptors rebuilds the superclass property
 * list with five inherited properties set to visible, checks the result, and merges it with eleven
 * properties of this layout. getIcon maps the four standard icon kinds to images and otherwise
 * defers to the superclass.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.beans.editor.IlvUniformLinksLayoutModeEditor;
import ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.beans.editor.IlvUniformLinksStyleEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * We provide this bean information for use with graphical bean editors in
 * builders or IDEs.
 */
public class IlvUniformLengthEdgesLayoutBeanInfo extends IlvBeanInfo {
    
    /**
     * Every descriptor below is built against this class, and the superclass bean info is looked
     * up from it, so all metadata stays keyed to the layout class.
     */
    private static final Class beanClass =
            IlvUniformLengthEdgesLayout.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        // Both parameter helpers run again on each call, so the superclass bean info is queried
        // every time a bean descriptor is requested.
        return createBeanDescriptor(beanClass,
                new Object[]{
               "TOOLBAR", "JViews Graph Layout", 
               "FOLDER", "JViews Graph Layout", 
               "shortDescription", 
                "Uniform Length Edges Layout Algorithm",
               "GraphLayoutLinkParameter",
               this.getLinkParameterDescriptors(), 
               "GraphLayoutNodeParameter",
               this.getNodeParameterDescriptors(), 
               "resourceBundle",
               "ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
               "IlvUniformLengthEdgesLayoutBeanInfo"});
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null means this class supplies no additional BeanInfo objects.
        return null;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Takes element 0 of the superclass bean info array; an empty array here would raise
        // ArrayIndexOutOfBoundsException before anything else is built.
        PropertyDescriptor[] ilvSuperClasspropertyDescriptors =
            IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0].
                getPropertyDescriptors();
        // A null superclass array counts as length 0, so the loop below does nothing and a
        // zero-length array is passed to the merge.
        final int ilvSuperClasspropertyDescriptorsLength =
            (ilvSuperClasspropertyDescriptors != null ?
                    ilvSuperClasspropertyDescriptors.length : 0);
        
        // Eleven properties of this layout; five are flagged expert, and layoutMode and linkStyle
        // name custom property editors that present their integer constants.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[] {
           createPropertyDescriptor(beanClass, "convergenceThreshold", new Object []{
           "shortDescription", "The threshold value for the convergence detection mechanism.",
           "expert", Boolean.TRUE,
           "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
           "IlvUniformLengthEdgesLayoutBeanInfo"}),
           
           createPropertyDescriptor(beanClass, "maxAllowedMovePerIteration", new Object []{
            "shortDescription", "The maximum authorized move at each iteration of the layout algorithm.",
            "expert", Boolean.TRUE,
            "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
            "IlvUniformLengthEdgesLayoutBeanInfo"}),
                
           createPropertyDescriptor(beanClass, "forceFitToLayoutRegion", new Object []{
           "shortDescription", "Whether to force tha layout to the specified region.",
           "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
           "IlvUniformLengthEdgesLayoutBeanInfo"}),
                
           createPropertyDescriptor(beanClass, "preferredLinksLength", new Object []{
           "shortDescription", "The global preferred length of the links.",
           "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
           "IlvUniformLengthEdgesLayoutBeanInfo"}),
                
           createPropertyDescriptor(beanClass, "layoutMode", new Object []{
           "shortDescription", "The layout mode.",
           "propertyEditorClass", IlvUniformLinksLayoutModeEditor.class,
           "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
           "IlvUniformLengthEdgesLayoutBeanInfo"}),
           
           createPropertyDescriptor(beanClass, "nodeDistanceThreshold", new Object []{
            "shortDescription", "The node distance threshold.",
            "expert", Boolean.TRUE,
            "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
            "IlvUniformLengthEdgesLayoutBeanInfo"}),
            
           createPropertyDescriptor(beanClass, "respectNodeSizes", new Object []{
            "shortDescription", "Whether the algorithm tries to respect the size of the nodes.",
            "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
            "IlvUniformLengthEdgesLayoutBeanInfo"}),
                
           createPropertyDescriptor(beanClass, "linkLengthWeight", new Object []{
           "shortDescription", "The link length weight.",
           "expert", Boolean.TRUE,
           "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
           "IlvUniformLengthEdgesLayoutBeanInfo"}),
                
           createPropertyDescriptor(beanClass, "additionalNodeRepulsionWeight", new Object []{
           "shortDescription", "The weight of the additional node repulsion force.",
           "expert", Boolean.TRUE,
           "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
           "IlvUniformLengthEdgesLayoutBeanInfo"}),
                
           createPropertyDescriptor(beanClass, "allowedNumberOfIterations", new Object []{
           "shortDescription", "The maximum number of allowed iterations.",
           "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
           "IlvUniformLengthEdgesLayoutBeanInfo"}),

           createPropertyDescriptor(beanClass, "linkStyle", new Object []{
            "shortDescription", "The links style.",
            "propertyEditorClass", IlvUniformLinksStyleEditor.class,
            "resourceBundle","ilog.views.eclipse.graphlayout.runtime.uniformlengthedges." +
            "IlvUniformLengthEdgesLayoutBeanInfo"}),
            };
        
        
        // After the loop these counters are checked against 0 and 5 respectively, and any mismatch
        // aborts with a RuntimeException.
        int hiddenCount = 0;
        int unhiddenCount = 0;
        // Keeps the superclass array under a second name and fills a fresh array of the same
        // length, so the array returned by the superclass is not written into.
        PropertyDescriptor[] ilvSuperClassPropertyDescriptors = 
                ilvSuperClasspropertyDescriptors;
        ilvSuperClasspropertyDescriptors =
            new PropertyDescriptor[ilvSuperClasspropertyDescriptorsLength];
        
        for (int i = 0; i < ilvSuperClasspropertyDescriptorsLength; i++) {
            PropertyDescriptor pd = ilvSuperClassPropertyDescriptors[i];
            // Either method may be absent, for a read-only or write-only property; its name then
            // stays null and the matching block below is skipped.
            final Method rm = pd.getReadMethod();
            final String rn = (rm == null ? null : rm.getName());
            final Method wm = pd.getWriteMethod();
            final String wn =(wm == null ? null : wm.getName());
            
            // Each of the five read-method names that matches replaces pd with the object GetClone
            // returns, marks it visible and counts it. With all five present once, unhiddenCount
            // ends at 5.
            if (rn != null) {
                if (rn.equals("getAllowedTime")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }
                if (rn.equals("isLayoutOfConnectedComponentsEnabled")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }
                if (rn.equals("getLayoutOfConnectedComponents")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }               
                if (rn.equals("getLinkClipInterface")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }
                if (rn.equals("getLinkConnectionBoxInterface")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }
            }           
            if (wn != null) {
                if (wn.equals("getAllowedTime")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }
                if (wn.equals("isLayoutOfConnectedComponentsEnabled")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }
                if (wn.equals("getLayoutOfConnectedComponents")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }               
                if (wn.equals("getLinkClipInterface")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }
                if (wn.equals("getLinkConnectionBoxInterface")) {
                    pd = (PropertyDescriptor) IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    unhiddenCount++;
                }
            }
            // Every slot is written, matched or not, so the new array keeps the superclass order
            // and length.
            ilvSuperClasspropertyDescriptors[i] = pd;
        }
        
        if (hiddenCount != 0) {
            throw new RuntimeException(
                "Bad hidden method(s)! Search for 0 hidden methods and found " +
                hiddenCount);
        }
        
        // Guards the expected set: if, say, the superclass no longer exposes getLinkClipInterface,
        // only 4 are found and bean introspection fails with this exception instead of silently
        // dropping the property.
        if (unhiddenCount != 5) {
            throw new RuntimeException("Bad unhidden method(s)! " +
                    "Search for 5 unhidden methods and found " + unhiddenCount);
        }
        
        // The rebuilt superclass descriptors and this layout's own descriptors go to the shared
        // merge helper; its last argument is passed as false.
        return IlvBeanInfo.mergePropertyDescriptors(beanClass,
                ilvSuperClasspropertyDescriptors, propertyDescriptors, false);
    }
  
    /**
     * Only the four standard BeanInfo icon kinds map to images; any other type, or a load that
     * yields null, falls back to the superclass icon.
     */
    @Override
    public Image getIcon(int type) {
        Image ret = null;
        switch (type) {
        case BeanInfo.ICON_COLOR_16x16:
            ret = loadImage(
                "beans/images/IlvUniformLengthEdgesLayoutColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            ret = loadImage(
                "beans/images/IlvUniformLengthEdgesLayoutColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            ret = loadImage(
                "beans/images/IlvUniformLengthEdgesLayoutMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            ret = loadImage(
                "beans/images/IlvUniformLengthEdgesLayoutMono32.gif");
            break;
        }
        return ret == null ? super.getIcon(type) : ret;
    }
    

    /**
     * Builds the link parameter list placed in the bean descriptor: this layout's preferredLength
     * entry, read through getPreferredLength and defaulting to -1, followed by whatever link
     * parameters the superclass bean descriptor declares.
     */
    private FeatureDescriptor[] getLinkParameterDescriptors() {
        
        FeatureDescriptor[] ilvSuperclassfeatures = null;
        Object ilvSuperclassfeaturesObject =
                IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0].
                getBeanDescriptor().getValue(
                        "GraphLayoutLinkParameter");
        // When the superclass declares no link parameters the value is null, the length becomes 0,
        // and only this layout's own entry is returned.
        if (ilvSuperclassfeaturesObject != null) {
            ilvSuperclassfeatures = (FeatureDescriptor[])
                ilvSuperclassfeaturesObject;
        }
        final int ilvSuperclassfeaturesLength =
            (ilvSuperclassfeatures != null ? ilvSuperclassfeatures.length : 0);

        final FeatureDescriptor[] ilvFDs = new FeatureDescriptor[] {
            createFeatureDescriptor("preferredLength", new Object[] {
            "fullName", "getPreferredLength", 
            "default", new Float(IlvUniformLengthEdgesLayout.DEFAULT_PREFERRED_LENGTH),
             }),
        };
        
        // Skips the copy when there is nothing to append, returning the local array directly.
        if (ilvSuperclassfeaturesLength == 0) return ilvFDs;
        
        FeatureDescriptor[] fds =
            new FeatureDescriptor[ilvSuperclassfeaturesLength + ilvFDs.length];
        if (ilvSuperclassfeaturesLength > 0) {
            // Superclass features start at offset ilvFDs.length, leaving the front for this
            // layout's own entries. Example: with 3 superclass features, the result has 4 slots,
            // preferredLength at index 0 and the inherited ones at indices 1 to 3.
            System.arraycopy(ilvSuperclassfeatures, 0, fds, ilvFDs.length,
                             ilvSuperclassfeaturesLength);
        }
        if (ilvFDs.length > 0) {
            System.arraycopy(ilvFDs, 0, fds, 0, ilvFDs.length);
        }
        return fds;
    }

    /**
     * Same construction as the link parameters, for node parameters; since this layout adds none,
     * the result is either an empty array or a fresh array holding the superclass node parameters
     * in their original order.
     */
    private FeatureDescriptor[] getNodeParameterDescriptors() {

        FeatureDescriptor[] ilvSuperclassfeatures = null;
        Object ilvSuperclassfeaturesBD =
                IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0].
                getBeanDescriptor().getValue(
                        "GraphLayoutNodeParameter");
        if (ilvSuperclassfeaturesBD != null) {
            ilvSuperclassfeatures = (FeatureDescriptor[])
                ilvSuperclassfeaturesBD;
        }
        final int ilvSuperclassfeaturesLength =
            (ilvSuperclassfeatures != null ? ilvSuperclassfeatures.length : 0);

        // Empty, so the final array length equals the superclass count; entries added here would
        // be placed ahead of the inherited ones.
        final FeatureDescriptor[] ilvFDs = new FeatureDescriptor[] {
        };
        
        // With no superclass node parameters the empty local array is returned as is.
        if (ilvSuperclassfeaturesLength == 0) return ilvFDs;
        
        FeatureDescriptor[] fds =
            new FeatureDescriptor[ilvSuperclassfeaturesLength + ilvFDs.length];
        if (ilvSuperclassfeaturesLength > 0) {
            // ilvFDs.length is 0, so the superclass features are copied from index 0 and the copy
            // below never runs.
            System.arraycopy(ilvSuperclassfeatures, 0, fds, ilvFDs.length,
                             ilvSuperclassfeaturesLength);
        }
        if (ilvFDs.length > 0) {
            System.arraycopy(ilvFDs, 0, fds, 0, ilvFDs.length);
        }
        return fds;
    }
}
