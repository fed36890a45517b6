/*
 * Describes IlvCircularLayout to JavaBeans tools: a bean descriptor with palette grouping, icons
 * in four standard sizes, and property descriptors built from two sources. The inherited
 * descriptors come from the superclass bean info, and four of them, the connected-components
 * layout and link clip and connection box settings, are made visible by flipping their hidden flag
 * on clones. The method then checks it found exactly those four before merging them with the
 * circular layout's own properties, so a change in the superclass properties surfaces as a
 * RuntimeException rather than a silently different property sheet.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.circular.beans.editor.IlvCircularLinksStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.circular.beans.editor.IlvClusteringModeEditor;
import ilog.views.eclipse.graphlayout.runtime.circular.beans.editor.IlvRootClusterIdsEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class IlvCircularLayoutBeanInfo
extends IlvBeanInfo {

    /**
     * Every descriptor built in this class, bean and property alike, targets this one class.
     */
    private static final Class beanClass = IlvCircularLayout.class;

    // BEAN DESCRIPTOR
    public BeanDescriptor getBeanDescriptor() {
        // Attributes are passed as alternating key and value entries; TOOLBAR and FOLDER give the
        // palette grouping, and resourceBundle names the bundle that the descriptor's text is
        // looked up in.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                    "TOOLBAR", "JViews Graph Layout",
                                    "FOLDER", "JViews Graph Layout",
                                    "shortDescription", "A Layout Algorithm for Ring/Star Network Topologies",
                                    "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" });
    }

    // ADDITIONAL BEAN INFO
    public BeanInfo[] getAdditionalBeanInfo() {
	// Per the BeanInfo contract, null means there is no additional BeanInfo to combine with this
	// one.
	return null;
    }

    // PROPERTY DESCRIPTOR
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Each entry pairs a property name with alternating key and value attributes.
        // rootClusterIds is marked hidden, the entries flagged expert are meant for advanced
        // views, layoutOfClusterGraph carries only the resource bundle key and so gets no short
        // description here, and three entries name a custom property editor class.
        PropertyDescriptor[] newProperties = {
                createPropertyDescriptor(beanClass, "rootClusterIds",
                        new Object[] { "shortDescription", "The root cluster for each connected component of the graph of clusters.",
                                      "hidden", Boolean.TRUE, "propertyEditorClass", IlvRootClusterIdsEditor.class,
                                      "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "clusteringMode",
                        new Object[] { "shortDescription", "The clustering mode parameter.",
                                       "propertyEditorClass", IlvClusteringModeEditor.class,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "maxNumberOfPermutations",
                        new Object[] { "shortDescription", "The maximum number of permutations tested for a cluster of more than 7 nodes.",
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "interClusterCrossingReduction",
                        new Object[] { "shortDescription", "Whether the crossing reduction takes inter cluster links into account.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "intraClusterLinkCrossingPenalty",
                        new Object[] { "shortDescription", "The penalty for crossings of links between nodes of the same cluster.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "interClusterLinkCrossingPenalty",
                        new Object[] { "shortDescription", "The penalty for crossings of links between nodes of different cluster.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "mixedClusterLinkCrossingPenalty",
                        new Object[] { "shortDescription", "The penalty for crossings of intra cluster links with inter cluster links.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "clusterByBiconnectivity",
                        new Object[] { "shortDescription", "Whether the clustering by biconnectivity is enabled.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "minimumClusterSize",
                        new Object[] { "shortDescription", "The minimum number of nodes to form a regular cluster.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "maximumClusterSize",
                        new Object[] { "shortDescription", "The maximum number of nodes to form a regular cluster.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "highDegreeStarClusterSize",
                        new Object[] { "shortDescription", "The minimum size to create star clusters from nodes with high degree.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "maximumNumberOfIterationsToReachMaxClusterSize",
                        new Object[] { "shortDescription", "The number of iterations to achive the maximum cluster size.",
                                       "expert", Boolean.TRUE,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "layoutOfClusterGraph",
                        new Object[] { 
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "areaMinimizationEnabled",
                        new Object[] { "shortDescription", "Whether total area minimization is enabled.",
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "linkStyle",
                        new Object[] { "shortDescription", "The link style parameter.", 
                                       "propertyEditorClass", IlvCircularLinksStyleEditor.class,
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "offset",
                        new Object[] { "shortDescription", "The minimal node offset.",
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "levelOffset",
                        new Object[] { "shortDescription", "The minimal level offset.",
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),

                createPropertyDescriptor(beanClass, "disconnectedGraphOffset",
                        new Object[] { "shortDescription", "The offset between disconnected graphs.",
                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayoutBeanInfo" }),
        		
        };

        // Only the first bean info returned for the superclass is consulted, so that call must
        // return at least one element.
        PropertyDescriptor[] superDescriptors = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();

        // hide/unhide methods
        int numOfSuperDescriptors = 0;
        // With no super descriptors the count stays 0, the loop is skipped, and the unhidden check
        // below then throws because 0 differs from 4.
        if (superDescriptors != null)
            numOfSuperDescriptors = superDescriptors.length;

        // copies of the super descriptors, the super's own array stays untouched
        PropertyDescriptor[] descriptors = new PropertyDescriptor[numOfSuperDescriptors];

	// Counters of descriptors whose hidden flag the loop changes; after the loop they must be
	// exactly 0 hidden and 4 unhidden.
	int numOfHiddenMethods = 0;
	int numOfUnhiddenMethods = 0;
	for (int i = 0; i < numOfSuperDescriptors; i++) {
	    PropertyDescriptor pd = superDescriptors[i];
	    Method rdMethod = pd.getReadMethod();
	    // A descriptor may lack a read method (write-only) or a write method (read-only); a null
	    // name simply skips that group of checks.
	    String rdMethodName = rdMethod ==null?null:rdMethod.getName();

	    Method wrMethod = pd.getWriteMethod();
	    String wrMethodName = wrMethod ==null?null:wrMethod.getName();
	    
	    if (rdMethodName!=null) {
                if (rdMethodName.equals("isLayoutOfConnectedComponentsEnabled")) {
                    // The flag is changed on the result of GetClone rather than on pd as received,
                    // and pd then points at the clone so the clone is what gets stored.
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    numOfUnhiddenMethods++;
                }

                if (rdMethodName.equals("getLayoutOfConnectedComponents")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    numOfUnhiddenMethods++;
                }
      
                if (rdMethodName.equals("getLinkClipInterface")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    numOfUnhiddenMethods++;
                }
      
                if (rdMethodName.equals("getLinkConnectionBoxInterface")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    numOfUnhiddenMethods++;
                }
	    } // end of if (rdMethodName!=null)

            // Matches on the write-method name add to the same total as read-method matches, so a
            // descriptor matching in both groups counts twice toward the four.
            if (wrMethodName!=null) {
                if (wrMethodName.equals("isLayoutOfConnectedComponentsEnabled")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    numOfUnhiddenMethods++;
                }

                if (wrMethodName.equals("getLayoutOfConnectedComponents")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    numOfUnhiddenMethods++;
                }

                if (wrMethodName.equals("getLinkClipInterface")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    numOfUnhiddenMethods++;
                }

                if (wrMethodName.equals("getLinkConnectionBoxInterface")) {
                    pd = IlvBeanInfo.GetClone(pd);
                    pd.setHidden(false);
                    numOfUnhiddenMethods++;
                }
	    } // end of if (wrMethodName!=null)

            // Slot i receives either the original descriptor or its unhidden clone, keeping
            // descriptors parallel to superDescriptors with the same length and order.
            descriptors[i] = pd;
	} // end of for (int i=0; i<numOfSuperDescriptors; i++)

	if (numOfHiddenMethods!=0) {
	    throw new RuntimeException("Bad hidden method(s)! "+
				       "Search for "+0+" hidden methods and found "+numOfHiddenMethods);
	}
	// If a property is missing from the superclass or a name matches twice, the count differs from
	// 4: for example, three read-method matches give 3, and the method throws instead of returning
	// a partial list.
	if (numOfUnhiddenMethods!=4) {
	    throw new RuntimeException("Bad unhidden method(s)! "+
				       "Search for "+4+" unhidden methods and found "+
				       numOfUnhiddenMethods);
	}

        // Combines the inherited descriptors, including the four made visible, with the circular
        // layout's own properties declared above; the final false is passed to
        // mergePropertyDescriptors as given.
        return mergePropertyDescriptors(beanClass,
                                        descriptors,
                                        newProperties,
                                        false);
    }

    // ICON
    public Image getIcon(int iconKind) {
      // Each of the four standard BeanInfo icon kinds maps to its own image path, and any other
      // kind leaves img null.
      Image img = null;
      switch(iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
            img = loadImage("beans/images/IlvCircularLayoutColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            img = loadImage("beans/images/IlvCircularLayoutColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            img = loadImage("beans/images/IlvCircularLayoutMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            img = loadImage("beans/images/IlvCircularLayoutMono32.gif");
            break;
        default:
            break;            
      }
      // An unknown kind, or a loadImage call that returns null, falls back to the superclass icon:
      // ICON_MONO_32x32 with a missing image file yields super.getIcon(ICON_MONO_32x32).
      return img == null ? super.getIcon(iconKind) : img;
    }
}
