/*
 * Describes the hierarchical layout class to JavaBeans tools: a bean descriptor carrying toolbar,
 * folder, description and resource bundle attributes, a list of visible properties, per-link and
 * per-node parameter descriptors, and icons. getBeanDescriptor calls the two private parameter
 * builders while it assembles its attribute array. Each builder reads the matching attribute from
 * the superclass bean descriptor and places this class's entries ahead of the inherited ones.
 * getPropertyDescriptors takes the superclass property list, marks a fixed set of ten inherited
 * descriptors visible, throws unless exactly ten matches were counted, and then merges that list
 * with this class's own property list through the base class. Each superclass lookup goes through
 * getSuperClassBeanInfo and uses only its first element.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.beans.editor.IlvFourDirectionEditor;
import ilog.views.eclipse.graphlayout.runtime.beans.editor.IlvPointEditor;
import ilog.views.eclipse.graphlayout.runtime.beans.editor.IlvRectEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalCompassDirectionEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalConnectionPointModeEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalConnectorStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalLevelJustificationEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalLevelingStrategyEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalLinkStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalLocalConnectionPointModeEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalLocalLinkStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalLocalNodeMovementMode;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor.IlvHierarchicalNodeMovementMode;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Bean info for IlvHierarchicalLayout built on the IlvBeanInfo helpers. It keeps no state besides
 * the static class constant, so every call to a descriptor method rebuilds its local descriptor
 * arrays and queries the superclass bean info again. Nothing here caches a result between calls,
 * and two calls to getPropertyDescriptors each run the full match-and-check loop.
 */
public class IlvHierarchicalLayoutBeanInfo extends IlvBeanInfo {
	/**
	 * The class every descriptor in this file is created for, and also the class whose superclass
	 * bean info is looked up in each method. Changing it retargets every property, parameter and
	 * bean descriptor at once, and the ten inherited reader names checked in
	 * getPropertyDescriptors would then have to be found in that other class's superclass list.
	 */
	private final static Class beanClass = IlvHierarchicalLayout.class;

	/**
	 * Returns the BeanDescriptor associated with IlvHierarchicalLayout.
	 * 
	 * @return The BeanDescriptor associated with IlvHierarchicalLayout.
	 */
	@Override
	public BeanDescriptor getBeanDescriptor() {
		// Attributes are given as one flat array of alternating key and value, so each key string
		// is immediately followed by its value. Both parameter arrays are computed while this
		// array is built, which means one call here queries the superclass bean info twice, once
		// per builder. The resourceBundle value is this class's own fully qualified name, the same
		// name repeated on every property descriptor below.
		return super.createBeanDescriptor(beanClass, 
				new Object[] {
			"TOOLBAR", "JViews Graph Layout",
			"FOLDER", "JViews Graph Layout",
			"shortDescription", "Hierarchical Layout Algorithm",
			"GraphLayoutLinkParameter", linkParameterDescriptors(),
			"GraphLayoutNodeParameter", nodeParameterDescriptors(),
			"resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
		});
	}

	/**
	 * Returns the additional BeanInfo associated with IlvHierarchicalLayout.
	 * 
	 * @return The additional BeanInfo associated with IlvHierarchicalLayout.
	 */
	@Override
	public BeanInfo[] getAdditionalBeanInfo() {
		// Returning null supplies no additional bean info objects; the inherited descriptors are
		// instead folded in explicitly, in getPropertyDescriptors and in the two parameter
		// builders, by reading getSuperClassBeanInfo directly.
		return null;
	}

	/**
	 * Returns the PropertyDescriptors associated with IlvHierarchicalLayout.
	 * 
	 * @return The PropertyDescriptors associated with IlvHierarchicalLayout.
	 */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Fetches the property list of the superclass bean info. Only index 0 of the returned
		// array is read, so an empty array fails here with ArrayIndexOutOfBoundsException and a
		// null array with NullPointerException, before any descriptor of this class is created.
		PropertyDescriptor[] superProp = 
			getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
		// A null property list from the superclass is treated as empty: the loop below then runs
		// zero times, p has length zero, and the unhidden count stays at 0, which makes the check
		// after the loop throw because it expects 10.
		int superPropCount = (superProp != null) ? superProp.length : 0;
		// This class's own properties. Each is built from the property name and key/value pairs: a
		// shortDescription text, sometimes a custom propertyEditorClass, sometimes an expert flag,
		// usually a default value, and the resource bundle name. The boxed default follows the
		// property kind, for example Integer for settings edited by the custom mode editors, Float
		// for offsets and lengths, Boolean for switches and an IlvPoint at (0, 0) for position.
		// allowedTime additionally carries hidden set to false, and its inherited reader is also
		// among the names unhidden below. The three recursive-layout entries carry no default key.
		PropertyDescriptor[] prop = {
				createPropertyDescriptor(beanClass, "allowedTime", new Object[] 
				                                                              {"hidden", Boolean.FALSE, "shortDescription", "The allowed time (ms).", 
				                                                              "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"}),
				                                                              createPropertyDescriptor(beanClass, "flowDirection", new Object[] 
				                                                                                                                             {"shortDescription", "The link flow direction parameter.", "propertyEditorClass", IlvFourDirectionEditor.class,
				                                                                                                                             "default", new Integer(2),
				                                                                                                                             "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "levelingStrategy", new Object[] 
				                                                                                                                                   {"shortDescription", "The leveling strategy parameter.", "propertyEditorClass", IlvHierarchicalLevelingStrategyEditor.class,
				                                                                                                                                   "default", new Integer(1),
				                                                                                                                                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "levelJustification", new Object[] 
				                                                                                                                                     {"shortDescription", "The level justification parameter.", "propertyEditorClass", IlvHierarchicalLevelJustificationEditor.class,
				                                                                                                                                     "default", new Integer(16),
				                                                                                                                                     "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "connectorStyle", new Object[] 
				                                                                                                                                 {"shortDescription", "The connector style parameter.", "propertyEditorClass", IlvHierarchicalConnectorStyleEditor.class,
				                                                                                                                                 "default", new Integer(0),
				                                                                                                                                 "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "fromFork", new Object[] 
				                                                                                                                           {"shortDescription", "Whether the fork link shape at the source of links is enabled.",
				                                                                                                                           "default", Boolean.FALSE,
				                                                                                                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "toFork", new Object[] 
				                                                                                                                         {"shortDescription", "Whether the fork link shape at the target of links is enabled.",
				                                                                                                                         "default", Boolean.FALSE,
				                                                                                                                         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "minForkSegmentLength", new Object[] 
				                                                                                                                                       {"shortDescription", "The minimum length of the start or end segment of links on a fork shape.",
				                                                                                                                                       "default", new Float(10f),
				                                                                                                                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "preferredForkAxisLength", new Object[] 
				                                                                                                                                         {"shortDescription", "The preferred length of the axis of a fork shape.",
				                                                                                                                                         "default", new Float(10f),
				                                                                                                                                         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "globalLinkStyle", new Object[] 
				                                                                                                                                  {"shortDescription", "The global link style parameter.", "propertyEditorClass", IlvHierarchicalLinkStyleEditor.class,
				                                                                                                                                  "default", new Integer(3),
				                                                                                                                                  "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "horizontalNodeOffset", new Object[] 
				                                                                                                                                       {"shortDescription", "The horizontal offset between nodes.",
				                                                                                                                                       "default", new Float(40f),
				                                                                                                                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "verticalNodeOffset", new Object[] 
				                                                                                                                                     {"shortDescription", "The vertical offset between nodes.",
				                                                                                                                                     "default", new Float(40f),
				                                                                                                                                     "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "horizontalLinkOffset", new Object[] 
				                                                                                                                                       {"shortDescription", "The horizontal offset between links.",
				                                                                                                                                       "default", new Float(15f),
				                                                                                                                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "verticalLinkOffset", new Object[] 
				                                                                                                                                     {"shortDescription", "The vertical offset between links.",
				                                                                                                                                     "default", new Float(15f),
				                                                                                                                                     "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "horizontalNodeLinkOffset", new Object[] 
				                                                                                                                                           {"shortDescription", "The horizontal offset between a node and a link.",
				                                                                                                                                           "default", new Float(20f),
				                                                                                                                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "verticalNodeLinkOffset", new Object[] 
				                                                                                                                                         {"shortDescription", "The vertical offset between a node and a link.",
				                                                                                                                                         "default", new Float(20f),
				                                                                                                                                         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "maxInterLevelApertureAngle", new Object[] 
				                                                                                                                                             {"shortDescription", "The maximum aperture angle of the links incident to a node.",
				                                                                                                                                             "expert", Boolean.TRUE,
				                                                                                                                                             "default", new Float(90f),
				                                                                                                                                             "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "linkWidthUsed", new Object[] 
				                                                                                                                                 {"shortDescription", "Whether the layout respects the width of links.",
				                                                                                                                                 "default", Boolean.FALSE,
				                                                                                                                                 "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "minStartSegmentLength", new Object[] 
				                                                                                                                                         {"shortDescription", "The minimum length of the first segment of each link.", 
				                                                                                                                                         "expert", Boolean.TRUE,
				                                                                                                                                         "default", new Float(0.0f),
				                                                                                                                                         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "minEndSegmentLength", new Object[] 
				                                                                                                                                       {"shortDescription", "The minimum length of the last segment of each link.", 
				                                                                                                                                       "expert", Boolean.TRUE,
				                                                                                                                                       "default", new Float(0.0f),
				                                                                                                                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "position", new Object[] 
				                                                                                                                           {"shortDescription", "The position of the layout.", "propertyEditorClass", IlvPointEditor.class,
				                                                                                                                           "default", new IlvPoint((float) 0, (float) 0),
				                                                                                                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "globalOriginPointMode", new Object[] 
				                                                                                                                                         {"shortDescription", "The global destination point mode.", "propertyEditorClass", IlvHierarchicalConnectionPointModeEditor.class,
				                                                                                                                                         "default", new Integer(0),
				                                                                                                                                         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "globalDestinationPointMode", new Object[] 
				                                                                                                                                               {"shortDescription", "The global destination point mode.", "propertyEditorClass", IlvHierarchicalConnectionPointModeEditor.class,
				                                                                                                                                               "default", new Integer(0),
				                                                                                                                                               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "incrementalMode", new Object[] 
				                                                                                                                                  {"shortDescription", "Whether the incremental mode is enabled.",
				                                                                                                                                  "default", Boolean.FALSE,
				                                                                                                                                  "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "crossingReductionDuringIncremental", new Object[] 
				                                                                                                                                                         {"shortDescription", "Whether crossing reduction during incremental layout is enabled.",
				                                                                                                                                                         "expert", Boolean.TRUE,
				                                                                                                                                                         "default", Boolean.FALSE,
				                                                                                                                                                         "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "longLinkCrossingReductionDuringIncremental", new Object[] 
				                                                                                                                                                                 {"shortDescription", "Whether the handling of long links by the crossing reduction during incremental layout is enabled.",
				                                                                                                                                                                 "expert", Boolean.TRUE,
				                                                                                                                                                                 "default", Boolean.FALSE,
				                                                                                                                                                                 "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "incrementalAbsoluteLevelPositioning", new Object[] 
				                                                                                                                                                              {"shortDescription", "Whether nodes are placed close to the previous positions during incremental layout.",
				                                                                                                                                                              "expert", Boolean.TRUE,
				                                                                                                                                                              "default", Boolean.TRUE,
				                                                                                                                                                              "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "incrementalAbsoluteLevelPositionTendency", new Object[] 
				                                                                                                                                                                   {"shortDescription", "The percentage of how much nodes are placed close to the previous positions during incremental layout.",
				                                                                                                                                                                   "expert", Boolean.TRUE,
				                                                                                                                                                                   "default", new Float(70f),
				                                                                                                                                                                   "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "incrementalAbsoluteLevelPositionRange", new Object[] 
				                                                                                                                                                                 {"shortDescription", "The range that is considered very close to the previous node position.",
				                                                                                                                                                                 "expert", Boolean.TRUE,
				                                                                                                                                                                 "default", new Float(20f),
				                                                                                                                                                                 "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "globalIncrementalNodeMovementMode", new Object[] 
				                                                                                                                                                             {"shortDescription", "The node movement mode used during incremental layout.",
				                                                                                                                                                             "expert", Boolean.TRUE,
				                                                                                                                                                             "propertyEditorClass", IlvHierarchicalNodeMovementMode.class,
				                                                                                                                                                             "default", new Integer(0),
				                                                                                                                                                             "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "polylineLinkOverlapReductionEnabled", new Object[] 
				                                                                                                                                                          {"shortDescription", "Whether the optimization of polyline links is enabled.",
				                                                                                                                                                          "expert", Boolean.TRUE,
				                                                                                                                                                          "default", Boolean.TRUE,
				                                                                                                                                                          "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "neighborLinksAligned", new Object[] 
				                                                                                                                                       {"shortDescription", "Whether links between neighbor nodes of the same level are aligned so that they are parallel.",
				                                                                                                                                       "expert", Boolean.TRUE,
				                                                                                                                                       "default", Boolean.TRUE,
				                                                                                                                                       "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "intergraphConnectivityMode", new Object[] 
				                                                                                                                                                 {"shortDescription", "Whether the intergraph link connectivity is enabled.",
				                                                                                                                                                 "expert", Boolean.TRUE,
				                                                                                                                                                 "default", Boolean.FALSE,
				                                                                                                                                                 "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "recursiveLayoutMode", new Object[] 
				                                                                                                                                      {"shortDescription", "Whether the layout handles all subgraphs recursively.",
				                                                                                                                                      "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "recursiveLayoutFromAncestorAllowed", new Object[] 
				                                                                                                                                                     {"shortDescription", "Whether the layout of an ancestor graph is allowed to lay out the attached subgraph.",
				                                                                                                                                                     "expert", Boolean.TRUE,
				                                                                                                                                                     "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "labelLayoutEnabledDuringRecLayoutMode", new Object[] 
				                                                                                                                                                        {"shortDescription", "Whether the recursive layout mode places also the labels of the graph.",
				                                                                                                                                                        "expert", Boolean.TRUE,
				                                                                                                                                                        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "linkStraighteningEnabled", new Object[] 
				                                                                                                                                           {"shortDescription", "Whether the link straightening phase is enabled.",
				                                                                                                                                           "expert", Boolean.TRUE,
				                                                                                                                                           "default", Boolean.TRUE,
				                                                                                                                                           "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "orthogonalStairCaseEliminationEnabled", new Object[] 
				                                                                                                                                                               {"shortDescription", "Whether the stair case elimination phase for orthogonal links is enabled.",
				                                                                                                                                                               "expert", Boolean.TRUE,
				                                                                                                                                                               "default", Boolean.TRUE,
				                                                                                                                                                               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "nonorthogonalBendEliminationEnabled", new Object[] 
				                                                                                                                                                               {"shortDescription", "Whether the bend elimination phase for nonorthogonal links is enabled.",
				                                                                                                                                                               "expert", Boolean.TRUE,
				                                                                                                                                                               "default", Boolean.FALSE,
				                                                                                                                                                               "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "backtrackCrossingReductionEnabled", new Object[] 
				                                                                                                                                                             {"shortDescription", "Whether the backtrack mechanism of the link crossing reduction phase is enabled.",
				                                                                                                                                                             "expert", Boolean.TRUE,
				                                                                                                                                                             "default", Boolean.TRUE,
				                                                                                                                                                             "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "medianCrossingValueEnabled", new Object[] 
				                                                                                                                                                 {"shortDescription", "Whether the median crossing value is used during crossing reduction.",
				                                                                                                                                                 "expert", Boolean.TRUE,
				                                                                                                                                                 "default", Boolean.TRUE,
				                                                                                                                                                 "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "numberOfLinkCrossingSweeps", new Object[] 
				                                                                                                                                                 {"shortDescription", "The number of layer sweeps to remove link crossings.",
				                                                                                                                                                 "expert", Boolean.TRUE,
				                                                                                                                                                 "default", new Float(5),
				                                                                                                                                                 "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                }),
				                                                                createPropertyDescriptor(beanClass, "linkCrossingFineTuningEnabled", new Object[] 
				                                                                                                                                                                {"shortDescription", "Whether the link crossing fine tuning phase is enabled.",
				                                                                                                                                                                "expert", Boolean.TRUE,
				                                                                                                                                                                "default", Boolean.TRUE,
				                                                                                                                                                                "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutBeanInfo"
				                                                                })};
		int hiddenmethods = 0;
		// Counts each match of an inherited reader or writer name against the ten names tested in
		// the loop. The check after the loop requires this total to be exactly 10, so every listed
		// name must be found once and only once across the superclass descriptors.
		int unhiddenmethods = 0;
		// Parallel to superProp, with the same length and order. Slot i receives either the
		// inherited descriptor untouched or, when one of its accessor names matched, the
		// descriptor returned by GetClone with hidden cleared.
		PropertyDescriptor[] p = new PropertyDescriptor[superPropCount];
		// Walks every inherited descriptor once. The work per descriptor is a fixed series of
		// string comparisons, so the cost grows only with the length of the superclass list.
		for (int i = 0; i < superPropCount; i++) {
			PropertyDescriptor pd = superProp[i];
			// A property may have only a reader or only a writer, so either accessor can be
			// absent. Each missing accessor is turned into a null name here, and the matching
			// block of comparisons below is then skipped entirely instead of calling getName on
			// null.
			Method reader = pd.getReadMethod();
			String readerName = (reader == null) ? null : reader.getName();
			Method writer = pd.getWriteMethod();
			String writerName = (writer == null) ? null : writer.getName();
			// Each name is tested in its own if rather than an else-if chain, so after one match
			// the remaining comparisons still run. They cannot match again, because a method has a
			// single name, so the reader block adds at most one to the count per descriptor.
			if (readerName != null) {
				// On a match pd is replaced by the result of GetClone before hidden is cleared, so
				// the flag is set on the descriptor GetClone returns, and that descriptor is the
				// one stored in p at the end of this iteration. The count rises by one for each
				// match.
				if (readerName.equals("getAllowedTime")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				// This reader uses the is prefix of a boolean property; it is matched by its exact
				// full name like the get readers, so a reader spelled
				// getLayoutOfConnectedComponentsEnabled would not be counted.
				if (readerName.equals("isLayoutOfConnectedComponentsEnabled")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				// Exact, case-sensitive comparison on the full method name. Renaming this reader
				// in the superclass leaves the descriptor hidden as inherited and drops the count
				// to 9, which makes the check after the loop throw.
				if (readerName.equals("getLayoutOfConnectedComponents")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				// The link clip and link connection box readers are unhidden the same way; each
				// adds one to the count when its descriptor is present in the superclass list.
				if (readerName.equals("getLinkClipInterface")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (readerName.equals("getLinkConnectionBoxInterface")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				// The last five reader names cover spline routing: its on/off switch, the minimum
				// and maximum curve size, the balance threshold and the spline link filter. Each
				// is counted once when present in the superclass list.
				if (readerName.equals("isSplineRoutingEnabled")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (readerName.equals("getMinSplineCurveSize")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (readerName.equals("getMaxSplineCurveSize")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (readerName.equals("getBalanceSplineCurveThreshold")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (readerName.equals("getSplineLinkFilter")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
			}
			// The write method's name goes through the same ten comparisons as the reader's name.
			// A descriptor whose reader and writer both matched would be passed through GetClone
			// twice and add two to the count instead of one.
			if (writerName != null) {
				if (writerName.equals("getAllowedTime")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("isLayoutOfConnectedComponentsEnabled")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("getLayoutOfConnectedComponents")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("getLinkClipInterface")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("getLinkConnectionBoxInterface")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("isSplineRoutingEnabled")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("getMinSplineCurveSize")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("getMaxSplineCurveSize")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("getBalanceSplineCurveThreshold")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
				if (writerName.equals("getSplineLinkFilter")) {
					pd = GetClone(pd);
					pd.setHidden(false);
					unhiddenmethods++;
				} 
			}
			// Stored whether or not it matched, so p keeps every inherited property, in superclass
			// order, and only the visibility of the matched ones differs from the superclass list.
			p[i] = pd;
		}
		// tmp is assigned inside each condition so that the number compared against is also the
		// number printed in the exception message.
		int tmp = 0;
		if ((tmp = 0) != hiddenmethods) {
			throw new RuntimeException("Bad hidden method(s)! Search for "
					+ tmp + " hidden methods and found " + hiddenmethods);
		}
		// Every one of the ten listed names must be matched exactly once overall. Example: if the
		// superclass list no longer contains a descriptor whose reader is getSplineLinkFilter, the
		// count ends at 9 and this throws with the text "Search for 10 unhidden methods and found
		// 9", so the whole property query fails instead of returning a shorter list.
		if ((tmp = 10) != unhiddenmethods) {
			throw new RuntimeException("Bad unhidden method(s)! Search for "
					+ tmp + " unhidden methods and found " + unhiddenmethods);
		}
		// The adjusted inherited list p and this class's own list prop are handed to the
		// base-class merge together with false. How names that appear in both lists, such as
		// allowedTime, are reconciled is decided by mergePropertyDescriptors.
		return mergePropertyDescriptors(beanClass, p, prop, false);
	}

	/**
	 * This method returns an image object that can be used to represent the
	 * Bean in toolboxes, toolbars etc. Icon images will typically be GIFs, but
	 * may in future include other formats.
	 * <p>
	 * Beans aren't required to provide icons and may return null from this
	 * method.
	 * <p>
	 * There are four possible flavors of icons (16x16 color, 32x32 color, 16x16
	 * mono, 32x32 mono). If a bean choses to only support a single icon we
	 * recommend supporting 16x16 color.
	 * 
	 * @param iconKind A constant value indicating what maximum design size is
	 *           required for the icon. Values are ICON_COLOR_16x16,
	 *           ICON_COLOR_32x32, ICON_MONO_16x16, ICON_MONO_32x32.
	 * @return An image object representing the icon or null if this Bean does
	 *         not provide an icon.
	 */
	@Override
	public Image getIcon(int iconKind) {
		// Starts as null so that any iconKind not listed below, and any load that yields null,
		// reaches the superclass fallback at the end of the method.
		Image image = null;
		// The four cases are the standard BeanInfo icon constants. Each picks a GIF path under
		// beans/images whose file name gives the color mode and the size in pixels, and the image
		// is obtained through loadImage.
		switch (iconKind) {
		case ICON_COLOR_16x16:
			image = loadImage("beans/images/IlvHierarchicalLayoutColor16.gif");
			break;

		case ICON_COLOR_32x32:
			image = loadImage("beans/images/IlvHierarchicalLayoutColor32.gif");
			break;

		case ICON_MONO_16x16:
			image = loadImage("beans/images/IlvHierarchicalLayoutMono16.gif");
			break;

		case ICON_MONO_32x32:
			image = loadImage("beans/images/IlvHierarchicalLayoutMono32.gif");
			break;

		// An unrecognized iconKind leaves image null, so the request is passed on to the
		// superclass unchanged.
		default:
		}
		// Falls back to the superclass icon whenever nothing was loaded for this class, so a
		// missing GIF degrades to the inherited icon rather than to no icon, as long as the
		// superclass has one.
		return (image == null) ? super.getIcon(iconKind) : image;
	}

	/**
	 * Builds the per-link parameter descriptors stored in the bean descriptor under
	 * GraphLayoutLinkParameter. It reads the same attribute from the superclass bean descriptor
	 * and returns this class's entries first, followed by the inherited ones; with nothing
	 * inherited it returns the local array itself, without copying.
	 */
	private FeatureDescriptor[] linkParameterDescriptors()
	{
		// The attribute value is cast to FeatureDescriptor[], so a value of any other type fails
		// here with ClassCastException. A missing attribute makes getValue return null, which the
		// next line turns into a count of zero.
		final FeatureDescriptor[] superDesc = (FeatureDescriptor[])(getSuperClassBeanInfo(beanClass)[0].
				getBeanDescriptor().getValue("GraphLayoutLinkParameter"));
		final int superDescCount = (superDesc != null) ? superDesc.length : 0; 
		// Each entry names a per-link parameter and gives, under fullName, the accessor name it
		// corresponds to, plus a default and in some cases a custom editor. Both port index
		// entries and both port side entries default to -1, and the origin and destination point
		// modes default to 0 with the local connection point mode editor.
		final FeatureDescriptor[] desc = new FeatureDescriptor[] {
				createFeatureDescriptor("linkStyle", new Object[] { "fullName", "getLinkStyle", 
						"propertyEditorClass", IlvHierarchicalLocalLinkStyleEditor.class, "default", new Integer(3)}),
						createFeatureDescriptor("linkPriority", new Object[] { "fullName", "getLinkPriority", 
								"default", new Float(1)}),
								createFeatureDescriptor("fromPortIndex", new Object[] { "fullName", "getFromPortIndex", 
										"default", new Integer(-1)}),
										createFeatureDescriptor("toPortIndex", new Object[] { "fullName", "getToPortIndex", 
												"default", new Integer(-1)}),
												createFeatureDescriptor("fromPortSide", new Object[] { "fullName", "getFromPortSide", 
														"propertyEditorClass", IlvHierarchicalCompassDirectionEditor.class, "default", new Integer(-1)}),
														createFeatureDescriptor("toPortSide", new Object[] { "fullName", "getToPortSide", 
																"propertyEditorClass", IlvHierarchicalCompassDirectionEditor.class, "default", new Integer(-1)}),
																createFeatureDescriptor("originPointMode", new Object[] { "fullName", "getOriginPointMode", 
																		"propertyEditorClass", IlvHierarchicalLocalConnectionPointModeEditor.class, "default", new Integer(0)}),
																		createFeatureDescriptor("destinationPointMode", new Object[] { "fullName", "getDestinationPointMode", 
																				"propertyEditorClass", IlvHierarchicalLocalConnectionPointModeEditor.class, "default", new Integer(0)})
		};

		// Nothing inherited: the local array is returned as it is and the combined array below is
		// never allocated.
		if(superDescCount == 0) {
			return desc;
		}
		// The combined array is sized for both lists. Example: with the eight local entries and
		// three inherited ones, fd has 11 slots, the local entries fill indexes 0 to 7 and the
		// inherited ones indexes 8 to 10.
		final FeatureDescriptor[] fd = new FeatureDescriptor[superDescCount + desc.length];
		if(superDescCount > 0) {
			// Inherited entries are written starting at offset desc.length, after the slots
			// reserved for the local entries, so the two copies never overlap and their order of
			// execution does not change the result.
			System.arraycopy(superDesc, 0, fd, desc.length, superDescCount);
		}
		if(desc.length > 0) {
			// Local entries go at the front, so this class's link parameters come before the
			// inherited ones in the returned array.
			System.arraycopy(desc, 0, fd, 0, desc.length);
		}
		// The array holds the same descriptor objects as both source arrays; System.arraycopy
		// copies references only.
		return fd;
	}

	/**
	 * Builds the per-node parameter descriptors stored under GraphLayoutNodeParameter, using the
	 * same read, prepend and return steps as the link parameter builder, applied to the superclass
	 * bean descriptor's node attribute.
	 */
	private FeatureDescriptor[] nodeParameterDescriptors()
	{
		// Same cast as in the link builder: a value under GraphLayoutNodeParameter that is not a
		// FeatureDescriptor[] fails with ClassCastException, and a missing value is read as null
		// and counted as zero.
		final FeatureDescriptor[] superDesc = (FeatureDescriptor[])(getSuperClassBeanInfo(beanClass)[0].
				getBeanDescriptor().getValue("GraphLayoutNodeParameter"));
		final int superDescCount = (superDesc != null) ? superDesc.length : 0; 
		// The four side port counts and the two spec indexes default to -1.
		// incrementalNodeBoxForExpand has no default and is marked expert with the rectangle
		// editor, and the node movement mode defaults to 0. The trailing comma after the last
		// entry is allowed in a Java array initializer and adds no element, so the array has eight
		// entries.
		final FeatureDescriptor[] desc = new FeatureDescriptor[] {
				createFeatureDescriptor("eastNumberOfPorts", new Object[] {"fullName", "getEastNumberOfPorts", 
						"default", new Integer(-1)}),
						createFeatureDescriptor("westNumberOfPorts", new Object[] {"fullName", "getWestNumberOfPorts", 
								"default", new Integer(-1)}),
								createFeatureDescriptor("northNumberOfPorts", new Object[] {"fullName", "getNorthNumberOfPorts", 
										"default", new Integer(-1)}),
										createFeatureDescriptor("southNumberOfPorts", new Object[] {"fullName", "getSouthNumberOfPorts", 
												"default", new Integer(-1)}),
												createFeatureDescriptor("specNodeLevelIndex", new Object[] {"fullName", "getSpecNodeLevelIndex", 
														"default", new Integer(-1)}),
														createFeatureDescriptor("specNodePositionIndex", new Object[] {"fullName", "getSpecNodePositionIndex", 
																"default", new Integer(-1)}),
																createFeatureDescriptor("incrementalNodeBoxForExpand", new Object[] {"fullName", "getIncrementalNodeBoxForExpand", 
																		"propertyEditorClass", IlvRectEditor.class, "expert", Boolean.TRUE}),
																		createFeatureDescriptor("incrementalNodeMovementMode", new Object[] {"fullName", "getIncrementalNodeMovementMode", 
																				"propertyEditorClass", IlvHierarchicalLocalNodeMovementMode.class, "default", new Integer(0)}),
		};
		// No inherited node parameters: the eight local entries are returned directly.
		if(superDescCount == 0) {
			return desc;
		}
		// Sized for both lists; with eight local entries and, for example, two inherited ones, fd
		// has 10 slots and the inherited entries occupy indexes 8 and 9.
		final FeatureDescriptor[] fd = new FeatureDescriptor[superDescCount + desc.length];
		if(superDescCount > 0) {
			// Inherited node parameters are placed after the local ones, starting at desc.length,
			// which keeps the two copies into disjoint ranges.
			System.arraycopy(superDesc, 0, fd, desc.length, superDescCount);
		}
		if(desc.length > 0) {
			// Local node parameters fill the front of the array, so they are listed ahead of the
			// inherited ones, matching the order used for link parameters.
			System.arraycopy(desc, 0, fd, 0, desc.length);
		}
		// Like the link builder, the returned array shares its descriptor objects with both source
		// arrays rather than holding copies.
		return fd;
	}

}
