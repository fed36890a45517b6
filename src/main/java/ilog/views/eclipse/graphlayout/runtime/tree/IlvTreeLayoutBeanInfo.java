/*
 * Supplies JavaBeans metadata for the tree layout class, so that a bean-aware tool can show and
 * edit it. getBeanDescriptor builds the bean descriptor and attaches a per-link and a per-node
 * parameter list. Each list puts this layout's own parameters in front of those the superclass
 * bean info stores under the same key. getPropertyDescriptors takes the superclass's property
 * descriptors, makes ten of them visible again by getter name, and merges the result with this
 * layout's own described properties. getIcon picks one of four image resources by icon kind and
 * falls back to the inherited icon; every lookup goes through layoutClass.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.eclipse.graphlayout.runtime.beans.editor.IlvFourDirectionEditor;
import ilog.views.eclipse.graphlayout.runtime.beans.editor.IlvPointEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalConnectorStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeAlignmentEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeAngleSpacingEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeBalloonRadiusModeEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeChildAlignmentEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeLayoutModeEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeLevelAlignmentEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeLinkStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeLocalAlignmentEditor;
import ilog.views.eclipse.graphlayout.runtime.tree.beans.editor.IlvTreeLocalLinkStyleEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Each descriptor built here gives its settings as alternating key and value entries in an Object
 * array passed to the inherited create helpers. Every such array in the shown code names the same
 * resource bundle, which is this class's own qualified name.
 */
public class IlvTreeLayoutBeanInfo extends IlvBeanInfo {

    /**
     * The class that every descriptor and every superclass bean info lookup in this class refers
     * to; changing it redirects all of them at once.
     */
    private static final Class layoutClass = IlvTreeLayout.class;

    /**
     * Builds a new descriptor on every call, so createLinkParameterDescriptors,
     * createNodeParameterDescriptors and their superclass lookups run again each time. The two
     * arrays are stored under GraphLayoutLinkParameter and GraphLayoutNodeParameter, the same keys
     * those methods read from the superclass's bean descriptor.
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // Keys and values alternate in this array. Both parameter lists are fully computed before
        // createBeanDescriptor is called, as ordinary argument evaluation.
        return createBeanDescriptor(layoutClass, new Object[] {
                                    "TOOLBAR", "JViews Graph Layout",
                                    "FOLDER", "JViews Graph Layout",
                                    "shortDescription", "Tree Layout Algorithm",
                                    "GraphLayoutLinkParameter", createLinkParameterDescriptors(),
                                    "GraphLayoutNodeParameter", createNodeParameterDescriptors(),
                                    "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo" });
    }
            

    /**
     * Null is the java.beans convention for having no additional BeanInfo objects to consult.
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Produces the full property list: the inherited descriptors, with ten of them made visible
     * again, merged with this layout's own descriptors. It throws rather than return a list when
     * the inherited set does not yield exactly the expected number of matches.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first element of the returned array is used, so getSuperClassBeanInfo must
        // return at least one entry; an empty array would raise ArrayIndexOutOfBoundsException
        // here.
        BeanInfo bi = getSuperClassBeanInfo(layoutClass)[0];
        PropertyDescriptor[] superList = bi.getPropertyDescriptors();
        // A null inherited list is treated as empty. target then has length zero, the loop does
        // nothing, showCount stays 0, and the count check further down throws.
        int superCount = superList != null ? superList.length : 0;

        // This layout's own properties, each named by its bean property name and given a short
        // description and the bundle name. Where set, an entry also carries a dedicated property
        // editor class or the expert flag. Order in this array is the order handed to the merge at
        // the end.
        PropertyDescriptor[] myList = 
                new PropertyDescriptor[] {
                    createPropertyDescriptor(layoutClass, "globalLinkStyle", new Object[] {
                        "shortDescription", "The global link style.",
                        "propertyEditorClass", IlvTreeLinkStyleEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "connectorStyle", new Object[] {
                        "shortDescription", "The connector style.",
                        "propertyEditorClass", IlvHierarchicalConnectorStyleEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "flowDirection", new Object[] {
                        "shortDescription", "The link flow direction.",
                        "propertyEditorClass", IlvFourDirectionEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "layoutMode", new Object[] {
                        "shortDescription", "The layout mode.",
                        "propertyEditorClass", IlvTreeLayoutModeEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "balloonAngleSpacing", new Object[] {
                        "shortDescription", "The angle spacing for balloon layout mode.",
                        "propertyEditorClass", IlvTreeAngleSpacingEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "balloonRadiusMode", new Object[] {
                        "shortDescription", "The radius mode for balloon layout mode.",
                        "propertyEditorClass", IlvTreeBalloonRadiusModeEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "balloonStartAngle", new Object[] {
                        "shortDescription", "The start angle of the layout in balloon mode.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "balloonRootChildrenAngle", new Object[] {
                        "shortDescription", "The maximum angle for children of the root node in balloon mode.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "balloonInnerChildrenAngle", new Object[] {
                        "shortDescription", "The maximum angle for children of inner nodes in balloon mode.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "balloonLeafChildrenAngle", new Object[] {
                        "shortDescription", "The maximum angle for children of nodes that have only leaves as children " +
                                            "in balloon mode.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "incrementalMode", new Object[] {
                        "shortDescription", "Whether the incremental mode is enabled.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "nodeComparator", new Object[] {
                        "expert", Boolean.TRUE,
                        "shortDescription", "The comparator to sort children of the tree.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "allLevelsAlternating", new Object[] {
                        "expert", Boolean.TRUE,
                        "shortDescription", "Whether all levels are placed in alternating circular layers.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "numberOfAlternatingCircles", new Object[] {
                        "expert", Boolean.TRUE,
                        "shortDescription", "The number of alternating circles.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "respectNodeSizes", new Object[] {
                        "shortDescription", "Whether the algorithm tries to respect the size of the nodes.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "levelAlignment", new Object[] {
                        "shortDescription", "The level alignment.",
                        "propertyEditorClass", IlvTreeLevelAlignmentEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "globalAlignment", new Object[] {
                        "shortDescription", "The global alignment.",
                        "propertyEditorClass", IlvTreeAlignmentEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "siblingOffset", new Object[] {
                        "shortDescription", "The minimum offset between siblings.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "parentChildOffset", new Object[] {
                        "shortDescription", "The minimum offset between a parent and its children.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "branchOffset", new Object[] {
                        "shortDescription", "The minimum offset between neighbor nodes that belong to "
                                            + "different branches in the tree.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "tipOverBranchOffset", new Object[] {
                        "shortDescription", "The minimum offset in the flow direction between neighbor nodes "
                                            + "that belong to different branches in the tree.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "associateOffset", new Object[] {
                        "shortDescription", "The minimum offset between associates and the orthogonal link "
                                            + "segment starting at the parent.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "parentChildAssociateOffset", new Object[] {
                        "shortDescription", "The minimum offset between the parent and the first associate.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "aspectRatio", new Object[] {
                        "shortDescription", "The aspect ratio.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "overlapPercentage", new Object[] {
                        "shortDescription", "The percentage for which a node is considered smaller in the flow " +
                                            "direction.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "maxChildrenAngle", new Object[] {
                        "shortDescription", "The maximum angle for children that are placed in radial mode.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "firstCircleEvenlySpacing", new Object[] {
                        "shortDescription", "Whether the nodes on the first circle must be evenly spaced in "
                                            + "radial mode.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "orthForkPercentage", new Object[] {
                        "shortDescription", "The percentage of the parent-child offset that determines the location " +
                                            "where the orthogonal link routing places the bends in order to fork " +
                                            "the routing towards the children.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "position", new Object[] {
                        "shortDescription", "The specified position of the layout.",
                        "propertyEditorClass", IlvPointEditor.class,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "rootPosition", new Object[] {
                        "shortDescription", "Whether the specified position of the layout is the position of the " +
                                            "root.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "invisibleRootUsed", new Object[] {
                        "shortDescription", "Whether an invisible root is used to combine components that are " +
                                            "disconnected from each other.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "intergraphConnectivityMode", new Object[] {
                        "shortDescription", "Whether the intergraph link connectivity is considered for the "
                                            + "partitioning of the layout into subtrees.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "recursiveLeafLayoutMode", new Object[] {
                        "shortDescription", "Whether the recursive layout of nested subgraphs in leaves of the " +
                                            "tree is enabled.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "recursiveLayoutFromAncestorAllowed", new Object[] {
                        "shortDescription", "Whether the layout of an ancestor graph is allowed to lay out the " +
                                            "attached subgraph.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "categorizingLinks", new Object[] {
                        "shortDescription", "Whether the layout algorithm stores the categorization of links into " +
                                            "forward, backward, and non-tree links.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "categorizingLinksWithoutLayout", new Object[] {
                        "shortDescription", "Whether the layout algorithm does not perform a full layout while " +
                                            "storing the categorization of links into forward, backward, and " +
                                            "non-tree links.",
                        "expert", Boolean.TRUE,
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                    createPropertyDescriptor(layoutClass, "nonTreeLinksStraight", new Object[] {
                        "expert", Boolean.TRUE,
                        "shortDescription", "Whether all non-tree links are reshaped to be straight.",
                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayoutBeanInfo"
                    }),
                };

        // Copy the inherited descriptors, making the listed ones visible again.
        int hideCount = 0;
        // Counts every descriptor made visible below; the final check requires this count to be
        // exactly 10.
        int showCount = 0;
        PropertyDescriptor[] source = superList;
        // Has the same length and order as superList, so entry idx of the result corresponds to
        // entry idx of the inherited list.
        PropertyDescriptor[] target = new PropertyDescriptor[superCount];
        // Visits each inherited descriptor once, and each slot of target is filled once, at the
        // end of its iteration.
        for (int idx = 0; idx < target.length; idx++) {
            PropertyDescriptor desc = source[idx];
            String readName = null;
            // A property can lack either accessor, so each method is looked up separately and its
            // name stays null when absent.
            Method readMethod = desc.getReadMethod();
            if (readMethod != null) {
                readName = readMethod.getName();
            }
            String writeName = null;
            Method writeMethod = desc.getWriteMethod();
            if (writeMethod != null) {
                writeName = writeMethod.getName();
            }

	        // Matching is by exact getter name, with one check per name. A hit replaces desc with
	        // what GetClone returns, marks that object visible and increments showCount. Ten names
	        // are listed here, matching the number required by the count check below.
	        if (readName != null) {
            	if (readName.equals("getAllowedTime")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("isLayoutOfConnectedComponentsEnabled")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("getLayoutOfConnectedComponents")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("getLinkClipInterface")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("getLinkConnectionBoxInterface")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("isSplineRoutingEnabled")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("getMinSplineCurveSize")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("getMaxSplineCurveSize")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("getBalanceSplineCurveThreshold")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (readName.equals("getSplineLinkFilter")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
	        }

	        if (writeName != null) {
            	if (writeName.equals("getAllowedTime")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (writeName.equals("isLayoutOfConnectedComponentsEnabled")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (writeName.equals("getLayoutOfConnectedComponents")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (writeName.equals("getLinkClipInterface")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (writeName.equals("getLinkConnectionBoxInterface")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
				}
            	if (writeName.equals("isSplineRoutingEnabled")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (writeName.equals("getMinSplineCurveSize")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (writeName.equals("getMaxSplineCurveSize")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (writeName.equals("getBalanceSplineCurveThreshold")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
            	if (writeName.equals("getSplineLinkFilter")) {
                	desc = GetClone(desc);
                	desc.setHidden(false);
                	++showCount;
            	}
	        }

            // Unmatched descriptors are stored exactly as read from superList; matched ones are
            // stored as the object GetClone returned, with hidden set to false.
            target[idx] = desc;
        }
        if (hideCount != 0) {
            throw new RuntimeException("Bad hidden method(s)! Search for 0 hidden methods and found " + hideCount);
        }
        // Any count other than 10 throws a RuntimeException instead of returning descriptors; for
        // example, a null or empty inherited list gives 0 and fails here. Adding or removing a
        // name in the checks above means changing this number too, or every call will throw.
        if (showCount != 10) {
            throw new RuntimeException("Bad unhidden method(s)! Search for 10 unhidden methods and found " + showCount);
        }
        // Both the adjusted inherited array and this layout's own list go to the inherited merge
        // helper, whose result is what callers receive.
        return mergePropertyDescriptors(layoutClass, target, myList, false);
    }

    /**
     * Each of the four standard BeanInfo icon kinds maps to its own image resource path; any other
     * kind leaves img null.
     */
    @Override
    public java.awt.Image getIcon(int iconKind) {
        Image img = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                img = loadImage("beans/images/IlvTreeLayoutColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("beans/images/IlvTreeLayoutColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("beans/images/IlvTreeLayoutMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("beans/images/IlvTreeLayoutMono32.gif");
                break;
        }
        // A null here covers both an unknown icon kind and a null returned by loadImage, and in
        // either case the inherited icon lookup decides the result.
        if (img == null) {
            img = super.getIcon(iconKind);
        }
        return img;
    }
    
    /**
     * Builds the per-link parameter list that getBeanDescriptor stores. The single own entry,
     * linkStyle, is tied to getLinkStyle through fullName, uses the local link style editor and
     * has default 1.
     */
    private FeatureDescriptor[] createLinkParameterDescriptors() {
		final BeanInfo bi = getSuperClassBeanInfo(layoutClass)[0];
        // The superclass's bean descriptor is expected to hold its link parameters as a
        // FeatureDescriptor array under this key; a value of another type would raise
        // ClassCastException at this cast.
        FeatureDescriptor[] superList = (FeatureDescriptor[]) bi.getBeanDescriptor().getValue("GraphLayoutLinkParameter");
        // A missing superclass list counts as zero inherited parameters.
        final int lgt = superList != null ? superList.length : 0;
        final FeatureDescriptor[] myList = new FeatureDescriptor[] {
        	createFeatureDescriptor("linkStyle", new Object[] { 
				"fullName", "getLinkStyle", 
				"propertyEditorClass", IlvTreeLocalLinkStyleEditor.class,
				"default", new Integer(1),
        	}),
        };
        
        // With no inherited parameters, the own array is returned as is. In the merged case, three
        // inherited entries give a result of length 4: linkStyle at index 0 and the inherited
        // entries at indices 1 to 3.
        if (lgt == 0) {
        	return myList;
        }
        
        // Own descriptors first, followed by the inherited ones.
        final FeatureDescriptor[] merge = new FeatureDescriptor[lgt + myList.length];
        if (lgt > 0) {
            // Inherited entries start at offset myList.length, here 1, so they sit right after the
            // own entries and do not overwrite them.
            System.arraycopy(superList, 0, merge, myList.length, lgt);
        }
        if (myList.length > 0) {
            System.arraycopy(myList, 0, merge, 0, myList.length);
        }
        // The own linkStyle entry is always first, whatever the superclass supplies.
        return merge;
    }
    
    /**
     * Uses the same scheme as createLinkParameterDescriptors, but for per-node parameters: seven
     * own entries, each with a getter name and a default, and three of them with a dedicated
     * editor.
     */
    private FeatureDescriptor[] createNodeParameterDescriptors() {
		final BeanInfo bi = getSuperClassBeanInfo(layoutClass)[0];
        // The superclass list is read under the same key that getBeanDescriptor uses to store the
        // result, so a cast failure or a missing value behaves as it does for link parameters.
        FeatureDescriptor[] superList = (FeatureDescriptor[]) bi.getBeanDescriptor().getValue("GraphLayoutNodeParameter");
        final int lgt = superList != null ? superList.length : 0;
        // Defaults are -1 for rootPreference and childAlignment, 0 for alignment, and -1.0f for
        // each of the four subtree block margins. With two inherited node parameters, the merge
        // below gives length 9: own entries at indices 0 to 6 and inherited ones at 7 and 8.
        final FeatureDescriptor[] myList = new FeatureDescriptor[] {
        	createFeatureDescriptor("rootPreference", new Object[] { 
				"fullName", "getRootPreference", 
				"default", new Integer(-1),
        	}),
        	createFeatureDescriptor("alignment", new Object[] { 
				"fullName", "getAlignment", 
				"propertyEditorClass", IlvTreeLocalAlignmentEditor.class,
				"default", new Integer(0),
        	}),
        	createFeatureDescriptor("childAlignment", new Object[] { 
				"fullName", "getChildAlignment", 
				"propertyEditorClass", IlvTreeChildAlignmentEditor.class,
				"default", new Integer(-1),
        	}),
        	createFeatureDescriptor("eastSubtreeBlockMargin", new Object[] { 
				"fullName", "getEastSubtreeBlockMargin", 
				"default", new Float(-1.0f),
        	}),
        	createFeatureDescriptor("westSubtreeBlockMargin", new Object[] { 
				"fullName", "getWestSubtreeBlockMargin", 
				"default", new Float(-1.0f),
        	}),
        	createFeatureDescriptor("northSubtreeBlockMargin", new Object[] { 
				"fullName", "getNorthSubtreeBlockMargin", 
				"default", new Float(-1.0f),
        	}),
        	createFeatureDescriptor("southSubtreeBlockMargin", new Object[] { 
				"fullName", "getSouthSubtreeBlockMargin", 
				"default", new Float(-1.0f),
        	}),
        };
        
        // Returned directly when the superclass has no node parameters, so the caller gets this
        // freshly built array rather than a merged copy.
        if (lgt == 0) {
        	return myList;
        }
        
        // Own descriptors first, followed by the inherited ones.
        final FeatureDescriptor[] merge = new FeatureDescriptor[lgt + myList.length];
        if (lgt > 0) {
            // The offset is 7, the length of myList, so the own entries copied to the front are
            // not overwritten.
            System.arraycopy(superList, 0, merge, myList.length, lgt);
        }
        if (myList.length > 0) {
            System.arraycopy(myList, 0, merge, 0, myList.length);
        }
        // The seven own node parameters always come first, in the order declared above, followed
        // by the inherited ones in their original order.
        return merge;
    }
}
