/*
 * Describes IlvTopologicalMeshLayout to JavaBeans tools. getBeanDescriptor gives the palette
 * placement, description and resource bundle. getPropertyDescriptors rebuilds the superclass
 * property list, unhides five inherited properties and merges in seven properties of the layout
 * itself, all marked expert. getIcon loads a GIF for each of the four standard icon kinds and
 * falls back to the superclass icon.
 */
package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.topologicalmesh.beans.editor.IlvTmlLinksStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.topologicalmesh.beans.editor.IlvTmlNodesPlacementAlgorithmEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * This class specifies the proper BeanInfo for <i>IlvTopologicalMeshLayout</i>.
 * 
 * @see ilog.views.util.beans.IlvBeanInfo
 *
 */
public class IlvTopologicalMeshLayoutBeanInfo extends IlvBeanInfo {
   /**
    * The bean class that every descriptor here describes; it is passed to the bean descriptor, the
    * superclass lookup, each property descriptor and the final merge.
    */
   private static final Class beanClass = IlvTopologicalMeshLayout.class;

   /**
    * Returns the bean descriptor for the Topological Mesh layout algorithm.
    */
   public BeanDescriptor getBeanDescriptor() {
      // The array alternates attribute names and their values, so its length must stay even.
      return createBeanDescriptor(
	 beanClass,
	 new Object[] {
	    "TOOLBAR",  "JViews Graph Layout", 
	    "FOLDER",   "JViews Graph Layout", 
	    "shortDescription", "Topological Mesh Layout Algorithm",
	    "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayoutBeanInfo",
         });
   }

   /**
    * Under the java.beans.BeanInfo contract, null means there are no additional BeanInfo objects
    * to consult.
    */
   public BeanInfo[] getAdditionalBeanInfo() {
      return null;
   }

   public PropertyDescriptor[] getPropertyDescriptors() {
      // Only the first BeanInfo returned for the superclass is used, and its descriptor array may
      // be null.
      PropertyDescriptor[] super_props = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
      // A null superclass list counts as zero, so the loop below is skipped and the unhidden count
      // stays 0.
      int supernumber = super_props == null ? 0 : super_props.length;
      // These are the layout's own properties. nodesPlacementAlgorithm and linkStyle also name
      // custom property editor classes.
      PropertyDescriptor[] descriptors = new PropertyDescriptor[] {
         createPropertyDescriptor(
            beanClass,
            "nodesPlacementAlgorithm",
            new Object[] {
               "shortDescription",
               "The current choice of the node placement algorithm.",
               "expert",
               Boolean.TRUE,
               "propertyEditorClass",
               IlvTmlNodesPlacementAlgorithmEditor.class,
               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayoutBeanInfo",
         }),
         createPropertyDescriptor(
            beanClass,
            "nodesMoveThreshold",
            new Object[] {
               "shortDescription",
               "The threshold value for the node placement algorithm.",
               "expert",
               Boolean.TRUE,
               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayoutBeanInfo",
         }),
         createPropertyDescriptor(
            beanClass,
            "allowedNumberOfOptimizationIterations",
            new Object[] {
               "shortDescription",
               "The maximum number of allowed iterations.",
               "expert",
               Boolean.TRUE,
               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayoutBeanInfo",
         }),
         createPropertyDescriptor(
            beanClass,
            "allowedNumberOfNodesPlacementIterations",
            new Object[] {
               "shortDescription",
               "The maximum number of allowed node placement iterations.",
               "expert",
               Boolean.TRUE,
               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayoutBeanInfo",
         }),
         createPropertyDescriptor(
            beanClass,
            "allowedOptimizationTime",
            new Object[] {
               "shortDescription",
               "The allowed time for the topological optimizations (ms).",
               "expert",
               Boolean.TRUE,
               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayoutBeanInfo",
         }),
         createPropertyDescriptor(
            beanClass,
            "allowedNodesPlacementTime",
            new Object[] {
               "shortDescription",
               "The allowed time for the node placements (ms).",
               "expert",
               Boolean.TRUE,
               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayoutBeanInfo",
         }),
         createPropertyDescriptor(
            beanClass,
            "linkStyle",
            new Object[] {
               "expert",
               Boolean.TRUE,
               "shortDescription",
               "The link style.",
               "propertyEditorClass",
               IlvTmlLinksStyleEditor.class,
               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayoutBeanInfo",
         }),
      };

      // Beware!
      // 
      // If you want to unhide a method (to obtain the correct
      // inheritence path) SEARCH FOR UNHIDDEN.
      // 
      // If you want to hide a method (to remove the incorrect
      // inheritence path) SEARCH FOR HIDDEN.
      // 

      int cnt_hidden = 0;
      // Counts the inherited properties whose hidden flag was cleared, checked against the
      // expected total after the loop.
      int cnt_unhidden = 0;
      // results keeps the superclass descriptors, and super_props is rebuilt at the same length to
      // hold either each original or its unhidden replacement.
      PropertyDescriptor[] results = super_props;
      super_props = new PropertyDescriptor[supernumber];
      for (int i = 0; i < supernumber; ++i) {
         PropertyDescriptor property = results[i];
         Method read_method = property.getReadMethod();
         String rname = read_method == null ? null : read_method.getName();
         Method write_method = property.getWriteMethod();
         String wname = write_method == null ? null : write_method.getName();

         // A read method matching one of the five names replaces the descriptor with the result of
         // GetClone, clears its hidden flag and adds one to the count.
         if (rname != null) {
            if (rname.equals("isMemorySavings")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
            if (rname.equals("getAllowedTime")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
            if (rname.equals("isLayoutOfConnectedComponentsEnabled")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
            if (rname.equals("getLayoutOfConnectedComponents")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
            if (rname.equals("getLinkClipInterface")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
         }

         // The write method name is tested against the same five names, and each match there also
         // unhides the property and counts again.
         if (wname != null) {
            if (wname.equals("isMemorySavings")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
            if (wname.equals("getAllowedTime")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
            if (wname.equals("isLayoutOfConnectedComponentsEnabled")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
            if (wname.equals("getLayoutOfConnectedComponents")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
            if (wname.equals("getLinkClipInterface")) {
               property = GetClone(property);
               property.setHidden(false);
               cnt_unhidden++;             // UNHIDDEN
            }
         }

	 // Every slot is filled in the original order, so the rebuilt array has no gaps.
	 super_props[i] = property;
      }

      if (cnt_hidden != 0) {
	 throw new RuntimeException("Bad hidden method(s)! Search for 0 hidden methods and found " +
				    cnt_hidden);
      }
      // Exactly five matches are required. If the superclass lacks one of the five read methods,
      // the count is 4 and the call throws. If a superclass list is null, the count is 0 and the
      // call also throws.
      if (cnt_unhidden != 5) {
	 throw new RuntimeException("Bad unhidden method(s)! Search for 5 unhidden methods and found " +
				    cnt_unhidden);
      }

      // The adjusted superclass descriptors and the seven local ones are combined into the array
      // returned to the tools.
      return mergePropertyDescriptors(beanClass,
				      super_props,
				      descriptors,
				      false);
   }

   /**
    * Each of the four BeanInfo icon constants maps to its own GIF resource, and any other kind
    * leaves res null.
    */
   public Image getIcon(int iconKind) {
      Image res = null;
      switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
	 res = loadImage("beans/images/IlvTopologicalMeshLayoutColor16.gif");
	 break;
      case BeanInfo.ICON_MONO_16x16:
	 res = loadImage("beans/images/IlvTopologicalMeshLayoutMono16.gif");
	 break;
      case BeanInfo.ICON_COLOR_32x32:
	 res = loadImage("beans/images/IlvTopologicalMeshLayoutColor32.gif");
	 break;
      case BeanInfo.ICON_MONO_32x32:
	 res = loadImage("beans/images/IlvTopologicalMeshLayoutMono32.gif");
	 break;
      }
      // If the kind is not matched or loadImage returns null, the superclass icon is used instead.
      return res==null?super.getIcon(iconKind):res;
   }
}
