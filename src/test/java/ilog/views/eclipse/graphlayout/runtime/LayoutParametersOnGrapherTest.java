/*
 * Round-trips the parameters of every layout type through named properties on a grapher. For each
 * case, the common rows and the case's own rows are applied by reflection, through setters and
 * getters named after the row. Extra setMore state is then added, and everything is saved on the
 * grapher. The named properties are copied onto a second grapher built from the same GRAPH and
 * loaded into a new layout of the same type. Each row and the checkMore assertions are then
 * compared there. Further tests cover loading with nothing saved, removal, nested graphers, the
 * order in which repeated saves are loaded, tree associates and a layout-specific default.
 */
package ilog.views.eclipse.graphlayout.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayout;
import ilog.views.eclipse.graphlayout.runtime.circular.IlvClusterName;
import ilog.views.eclipse.graphlayout.runtime.circular.IlvClusterNumber;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvLevelRangeConstraint;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvRelativeLevelConstraint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvLayoutParamControlBlock;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;
import ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout;
import ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvUniformLengthEdgesLayout;
import ilog.views.graphic.IlvRectangle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.junit.Test;

/**
 * Layout parameters saved on the grapher as named properties, written to an IVL
 * stream, read back into another grapher and loaded into a fresh layout.
 */
public class LayoutParametersOnGrapherTest {
	/**
	 * Both graphers of a round trip are built from this same list, so a node or link name in a row
	 * picks out the matching object on either side.
	 */
	private static final String[] GRAPH = {"A-B", "A-C", "C-D"};

	/**
	 * A layout and the parameters set on it. A row {name, value} is a global
	 * parameter, {object, name, value} a node or link parameter (object named as
	 * in GRAPH), {object, name, key, value} one with a key such as a side.
	 */
	private static class Case {
		/**
		 * Called up to three times per case: for the layout being saved, for an untouched layout
		 * that supplies defaults, and for the layout that receives the loaded values.
		 */
		final Supplier<IlvGraphLayout> make;
		/**
		 * Rows may be empty, as for the recursive layout, which then relies on the common rows and
		 * setMore alone.
		 */
		final Object[][] rows;
		/**
		 * Used for state a row cannot express, such as relations between two nodes, constraints or
		 * nested layouts. setMore runs after the rows and before saving, and checkMore runs on the
		 * loaded layout; both do nothing by default.
		 */
		BiConsumer<IlvGraphLayout, GraphFixture> setMore = (l, g) -> { };
		BiConsumer<IlvGraphLayout, GraphFixture> checkMore = (l, g) -> { };

		Case(Supplier<IlvGraphLayout> make, Object[]... rows) {
			this.make = make;
			this.rows = rows;
		}

		/**
		 * Returns this so the call chains straight onto the constructor inside cases().
		 */
		Case more(BiConsumer<IlvGraphLayout, GraphFixture> set, BiConsumer<IlvGraphLayout, GraphFixture> check) {
			setMore = set;
			checkMore = check;
			return this;
		}
	}

	/**
	 * Every value here must differ from the layout's default, because the round-trip test first
	 * asserts that each row changes something.
	 */
	private static List<Case> cases() {
		List<Case> c = new ArrayList<Case>();
		c.add(new Case(IlvTreeLayout::new,
				r("layoutMode", IlvTreeLayout.LEVEL), r("flowDirection", 4), r("globalAlignment", IlvTreeLayout.EAST),
				r("globalLinkStyle", IlvTreeLayout.ORTHOGONAL_STYLE), r("connectorStyle", IlvTreeLayout.CENTERED_PINS),
				r("levelAlignment", IlvTreeLayout.NORTH), r("siblingOffset", 41.5), r("parentChildOffset", 42.5),
				r("branchOffset", 43.5), r("tipOverBranchOffset", 44.5), r("associateOffset", 31.5),
				r("parentChildAssociateOffset", 32.5), r("aspectRatio", 2.5), r("orthForkPercentage", 46.5),
				r("overlapPercentage", 31.5), r("balloonAngleSpacing", IlvTreeLayout.FAST_PROPORTIONAL),
				r("balloonRadiusMode", IlvTreeLayout.UNIFORM_RADIUS), r("balloonInnerChildrenAngle", 300),
				r("balloonLeafChildrenAngle", 290), r("balloonRootChildrenAngle", 280), r("balloonStartAngle", 45),
				r("maxChildrenAngle", 100), r("numberOfAlternatingCircles", 3), r("allLevelsAlternating", true),
				r("firstCircleEvenlySpacing", true), r("categorizingLinks", true), r("invisibleRootUsed", true),
				r("nonTreeLinksStraight", true), r("respectNodeSizes", false), r("incrementalMode", false),
				r("intergraphConnectivityMode", false), r("position", new IlvPoint(13, 17)), r("rootPosition", false),
				r("C", "alignment", IlvTreeLayout.WEST), r("C", "childAlignment", IlvTreeLayout.EAST_NEIGHBOR),
				r("C", "rootPreference", 5), r("C", "eastSubtreeBlockMargin", 0.5), r("C", "westSubtreeBlockMargin", 1.5),
				r("C", "northSubtreeBlockMargin", 2.5), r("C", "southSubtreeBlockMargin", 3.5),
				r("C-D", "linkStyle", IlvTreeLayout.NO_RESHAPE_STYLE))
				.more((l, g) -> {
					((IlvTreeLayout) l).setEastWestNeighboring(g.node("B"), g.node("C"));
					((IlvTreeLayout) l).addAssociate(g.node("C"), g.node("D"));
				}, (l, g) -> {
					// The neighbor pair set on B and C must come back with B as C's east neighbor,
					// and D must again have C as its associate parent.
					assertEquals(g.node("B"), ((IlvTreeLayout) l).getEastNeighbor(g.node("C")));
					assertEquals(g.node("C"), ((IlvTreeLayout) l).getAssociateParent(g.node("D")));
				}));
		c.add(new Case(IlvHierarchicalLayout::new,
				r("flowDirection", 4), r("levelJustification", 4),
				r("globalLinkStyle", IlvHierarchicalLayout.ORTHOGONAL_STYLE),
				r("connectorStyle", IlvHierarchicalLayout.CENTERED_PINS),
				r("globalOriginPointMode", IlvHierarchicalLayout.FIXED_MODE),
				r("globalDestinationPointMode", IlvHierarchicalLayout.MIXED_MODE),
				r("globalIncrementalNodeMovementMode", IlvHierarchicalLayout.FIXED_IN_X_MODE),
				r("levelingStrategy", IlvHierarchicalLayout.HIGHER_LEVELS), r("horizontalNodeOffset", 41.5),
				r("verticalNodeOffset", 42.5), r("horizontalLinkOffset", 16.5), r("verticalLinkOffset", 17.5),
				r("horizontalNodeLinkOffset", 21.5), r("verticalNodeLinkOffset", 22.5), r("linkWidthUsed", true),
				r("minStartSegmentLength", 1.5), r("minEndSegmentLength", 2.5), r("incrementalMode", true),
				r("position", new IlvPoint(13, 17)), r("crossingReductionDuringIncremental", true),
				r("longLinkCrossingReductionDuringIncremental", true), r("incrementalAbsoluteLevelPositioning", false),
				r("incrementalAbsoluteLevelPositionTendency", 71.5), r("incrementalAbsoluteLevelPositionRange", 21.5),
				r("polylineLinkOverlapReductionEnabled", false), r("fromFork", true), r("toFork", true),
				r("minForkSegmentLength", 11.5), r("preferredForkAxisLength", 12.5), r("maxInterLevelApertureAngle", 91.5),
				r("backtrackCrossingReductionEnabled", false), r("medianCrossingValueEnabled", false),
				r("numberOfLinkCrossingSweeps", 6), r("linkCrossingFineTuningEnabled", false),
				r("recursiveLayoutMode", true), r("labelLayoutEnabledDuringRecLayoutMode", false),
				r("orthogonalStairCaseEliminationEnabled", false), r("nonorthogonalBendEliminationEnabled", true),
				r("neighborLinksAligned", false), r("linkStraighteningEnabled", false),
				r("intergraphConnectivityMode", true),
				r("C", "specNodeLevelIndex", 2), r("C", "specNodePositionIndex", 1),
				r("C", "incrementalNodeBoxForExpand", new IlvRect(1, 2, 30, 40)),
				r("C", "incrementalNodeMovementMode", IlvHierarchicalLayout.FIXED_IN_Y_MODE),
				r("C", "numberOfPorts", IlvHierarchicalLayout.EAST, 3),
				r("C", "numberOfPorts", IlvHierarchicalLayout.SOUTH, 2),
				r("C-D", "linkStyle", IlvHierarchicalLayout.STRAIGHT_LINE_STYLE),
				r("C-D", "fromPortSide", IlvHierarchicalLayout.EAST), r("C-D", "toPortSide", IlvHierarchicalLayout.WEST),
				r("C-D", "fromPortIndex", 1), r("C-D", "toPortIndex", 2),
				r("C-D", "originPointMode", IlvHierarchicalLayout.FIXED_MODE),
				r("C-D", "destinationPointMode", IlvHierarchicalLayout.FIXED_MODE), r("C-D", "linkPriority", 2.5))
				.more((l, g) -> {
					((IlvHierarchicalLayout) l).addConstraint(new IlvRelativeLevelConstraint(g.node("D"), g.node("B"), 0.5f));
					((IlvHierarchicalLayout) l).addConstraint(new IlvLevelRangeConstraint(g.node("A"), 0, 1));
				}, (l, g) -> {
					// The constraints must come back in the order they were added: the
					// relative-level constraint first, then the level range.
					List<Object> all = Collections.list(((IlvHierarchicalLayout) l).getConstraints());
					assertEquals(2, all.size());
					IlvRelativeLevelConstraint rel = (IlvRelativeLevelConstraint) all.get(0);
					assertEquals(g.node("D"), rel.getLowerSubject());
					assertEquals(g.node("B"), rel.getHigherSubject());
					// 0.5f is exactly representable, so comparing the priority with a zero delta
					// is exact.
					assertEquals(0.5, rel.getPriority(), 0);
					IlvLevelRangeConstraint range = (IlvLevelRangeConstraint) all.get(1);
					assertEquals(g.node("A"), range.getSubject());
					// The range was created as (A, 0, 1), so its maximum level is 1.
					assertEquals(1, range.getMaxLevel());
				}));
		c.add(new Case(IlvGridLayout::new,
				r("layoutMode", IlvGridLayout.TILE_TO_COLUMNS), r("globalHorizontalAlignment", IlvGridLayout.LEFT),
				r("globalVerticalAlignment", IlvGridLayout.TOP), r("horizontalGridOffset", 41.5),
				r("verticalGridOffset", 42.5), r("leftMargin", 6.5), r("rightMargin", 7.5), r("topMargin", 8.5),
				r("bottomMargin", 9.5), r("incrementalMode", true), r("maxNumberOfNodesPerRowOrColumn", 3),
				r("C", "horizontalAlignment", IlvGridLayout.RIGHT), r("C", "verticalAlignment", IlvGridLayout.BOTTOM)));
		c.add(new Case(IlvCircularLayout::new,
				r("areaMinimizationEnabled", true), r("clusterByBiconnectivity", false), r("clusteringMode", 1),
				r("disconnectedGraphOffset", 11.5), r("highDegreeStarClusterSize", 6),
				r("interClusterCrossingReduction", false), r("interClusterLinkCrossingPenalty", 2.5),
				r("intraClusterLinkCrossingPenalty", 3.5), r("mixedClusterLinkCrossingPenalty", 4.5),
				r("levelOffset", 1.5), r("offset", 11.5), r("linkStyle", 0), r("maxNumberOfPermutations", 201),
				r("maximumClusterSize", 51), r("minimumClusterSize", 5),
				r("maximumNumberOfIterationsToReachMaxClusterSize", 11), r("layoutOfConnectedComponentsEnabled", true))
				.more((l, g) -> {
					IlvCircularLayout cl = (IlvCircularLayout) l;
					// C gets two cluster ids, a name with index 2 and a number with no index; both
					// must be reloaded, and the index must stay attached to the named one.
					cl.addClusterId(g.node("C"), new IlvClusterName("ring"), 2);
					cl.addClusterId(g.node("C"), new IlvClusterNumber(7));
					cl.setStarCenter(g.node("C"), true);
					cl.setRootClusterId(new IlvClusterName("ring"));
				}, (l, g) -> {
					IlvCircularLayout cl = (IlvCircularLayout) l;
					List<Object> ids = Collections.list(cl.getClusterIds(g.node("C")));
					assertEquals(2, ids.size());
					assertTrue(ids.contains(new IlvClusterName("ring")));
					assertTrue(ids.contains(new IlvClusterNumber(7)));
					assertEquals(2, cl.getIndex(g.node("C"), new IlvClusterName("ring")));
					assertTrue(cl.isStarCenter(g.node("C")));
					assertEquals(new IlvClusterName("ring"), cl.getRootClusterIds()[0]);
				}));
		c.add(new Case(IlvLinkLayout::new,
				r("layoutMode", IlvLinkLayout.LONG_LINKS), r("globalLinkStyle", IlvLinkLayout.DIRECT_STYLE),
				r("globalOriginPointMode", IlvLinkLayout.MIXED_MODE),
				r("globalDestinationPointMode", IlvLinkLayout.MIXED_MODE), r("horizontalGridBase", 1.5),
				r("verticalGridBase", 2.5), r("horizontalGridOffset", 6.5), r("verticalGridOffset", 7.5),
				r("horizontalMinOffset", 4.5), r("verticalMinOffset", 5.5), r("minNodeCornerOffset", 3.5),
				r("linkOffset", 3.5), r("minFinalSegmentLength", 11.5), r("incrementalMode", true),
				r("interGraphLinksMode", false), r("combinedInterGraphLinksMode", false),
				r("preserveFixedLinks", true), r("animate", true), r("splineRoutingEnabled", true),
				r("minSplineCurveSize", 6.5), r("maxSplineCurveSize", 31.5), r("balanceSplineCurveThreshold", 11.5),
				r("C-D", "fixed", true), r("C-D", "linkStyle", IlvLinkLayout.DIRECT_STYLE),
				r("C-D", "originPointMode", IlvLinkLayout.FIXED_MODE),
				r("C-D", "destinationPointMode", IlvLinkLayout.FIXED_MODE)));
		c.add(new Case(IlvShortLinkLayout::new,
				r("allowedNumberOfIterations", 2), r("bypassDistance", 0.5), r("evenlySpacedPinsMarginRatio", 2.0),
				r("globalConnectorStyle", IlvShortLinkLayout.FIXED_OFFSET_PINS),
				r("globalLinkStyle", IlvShortLinkLayout.DIRECT_STYLE),
				r("globalOriginPointMode", IlvShortLinkLayout.MIXED_MODE),
				r("globalDestinationPointMode", IlvShortLinkLayout.MIXED_MODE),
				r("globalIncrementalModifiedLinkReshapeMode", IlvShortLinkLayout.FIXED_SHAPE_TYPE_MODE),
				r("globalIncrementalUnmodifiedLinkReshapeMode", IlvShortLinkLayout.MIXED_MODE),
				r("globalSelfLinkStyle", IlvShortLinkLayout.THREE_BENDS_ORTHOGONAL_STYLE),
				r("linkBundlesMode", IlvShortLinkLayout.NO_BUNDLE), r("linkOffset", 3.5),
				r("linkOverlapNodesForbidden", true), r("linkToLinkCrossingPenalty", 2.5),
				r("linkToNodeCrossingPenalty", 3.5), r("minFinalSegmentLength", 11.5), r("incrementalMode", true),
				r("sameShapeForMultipleLinks", true), r("interGraphLinksMode", false),
				r("combinedInterGraphLinksMode", false), r("preserveFixedLinks", true), r("animate", true),
				r("splineRoutingEnabled", true), r("minSplineCurveSize", 6.5),
				r("C", "connectorStyle", IlvShortLinkLayout.EVENLY_SPACED_PINS),
				r("C-D", "linkStyle", IlvShortLinkLayout.DIRECT_STYLE),
				r("C-D", "originPointMode", IlvShortLinkLayout.FIXED_MODE),
				r("C-D", "destinationPointMode", IlvShortLinkLayout.FIXED_MODE),
				r("C-D", "incrementalModifiedLinkReshapeMode", IlvShortLinkLayout.FIXED_SHAPE_TYPE_MODE),
				r("C-D", "incrementalUnmodifiedLinkReshapeMode", IlvShortLinkLayout.FREE_MODE),
				r("C-D", "fixed", true)));
		c.add(new Case(IlvLongLinkLayout::new,
				r("allowedTimePerLink", 2007), r("crossingReductionEnabled", false), r("exhaustiveSearching", true),
				r("fallbackRouteEnabled", false), r("globalLinkStyle", IlvLongLinkLayout.DIRECT_STYLE),
				r("globalOriginPointMode", IlvLongLinkLayout.MIXED_MODE),
				r("globalDestinationPointMode", IlvLongLinkLayout.MIXED_MODE), r("horizontalGridBase", 1.5),
				r("verticalGridBase", 2.5), r("horizontalGridOffset", 6.5), r("verticalGridOffset", 7.5),
				r("horizontalMinOffset", 4.5), r("verticalMinOffset", 5.5), r("minNodeCornerOffset", 3.5),
				r("incrementalConnectionPreserving", true), r("incrementalMode", true), r("linkObstacleEnabled", false),
				r("maxBacktrack", 2), r("minStartSegmentLength", 11.5), r("minEndSegmentLength", 12.5),
				r("nodeObstacleEnabled", false), r("numberCrossingReductionIterations", 4),
				r("straightRouteEnabled", false), r("interGraphLinksMode", false), r("preserveFixedLinks", true),
				r("splineRoutingEnabled", true), r("C-D", "linkStyle", IlvLongLinkLayout.DIRECT_STYLE),
				r("C-D", "originPointMode", IlvLongLinkLayout.FIXED_MODE),
				r("C-D", "destinationPointMode", IlvLongLinkLayout.FIXED_MODE)));
		c.add(new Case(IlvBusLayout::new,
				r("ordering", IlvBusLayout.ORDER_BY_HEIGHT), r("busLineExtremityAdjustingEnabled", true),
				r("busWidthAdjustingEnabled", true), r("connectionOnBusMargin", 11.5),
				r("flowDirection", IlvBusLayout.ALTERNATE), r("globalVerticalAlignment", IlvBusLayout.CENTER),
				r("horizontalOffset", 11.5), r("incrementalMode", true), r("linkStyle", IlvBusLayout.NO_RESHAPE_STYLE),
				r("margin", 6.5), r("marginOnBus", 12.5), r("maxNumberOfNodesPerLevel", 3),
				r("nodePosition", IlvBusLayout.NODES_BELOW_BUS), r("verticalOffsetToLevel", 16.5),
				r("verticalOffsetToPreviousLevel", 21.5), r("layoutOfConnectedComponentsEnabled", true),
				r("C", "index", 2), r("C", "verticalAlignment", IlvBusLayout.BOTTOM)));
		// The random layout has only its link style as its own row; the common rows add whatever
		// it supports.
		c.add(new Case(IlvRandomLayout::new, r("linkStyle", IlvRandomLayout.NO_RESHAPE_STYLE)));
		c.add(new Case(IlvSpringEmbedderLayout::new,
				r("animate", true), r("layoutOfConnectedComponentsEnabled", false), r("memorySavings", true),
				r("linkStyle", IlvSpringEmbedderLayout.NO_RESHAPE_STYLE), r("springConstant", 13.5))
				.more((l, g) -> {
					// A nested layout for connected components; its top margin of 33 is what
					// checkMore looks for, so the nested layout's own parameters must be saved as
					// well.
					IlvGridLayout components = new IlvGridLayout();
					components.setTopMargin(33);
					l.setLayoutOfConnectedComponents(components);
				}, (l, g) -> assertEquals(33, ((IlvGridLayout) l.getLayoutOfConnectedComponents()).getTopMargin(), 0)));
		c.add(new Case(IlvTopologicalMeshLayout::new,
				r("allowedNodesPlacementTime", 28007), r("allowedNumberOfNodesPlacementIterations", 51),
				r("allowedNumberOfOptimizationIterations", 52), r("allowedOptimizationTime", 28008),
				r("animate", true), r("layoutOfConnectedComponentsEnabled", true), r("memorySavings", true),
				r("linkStyle", IlvTopologicalMeshLayout.NO_RESHAPE_STYLE), r("nodesMoveThreshold", 2.5),
				r("nodesPlacementAlgorithm", 2), r("startingNode", "@C")));
		c.add(new Case(IlvUniformLengthEdgesLayout::new,
				r("additionalNodeRepulsionWeight", 1.7), r("allowedNumberOfIterations", 1001), r("animate", true),
				r("convergenceThreshold", 2.5), r("forceFitToLayoutRegion", true),
				r("layoutMode", IlvUniformLengthEdgesLayout.NON_INCREMENTAL_MODE),
				r("layoutOfConnectedComponentsEnabled", false), r("linkLengthWeight", 2.5),
				r("linkStyle", IlvUniformLengthEdgesLayout.NO_RESHAPE_STYLE), r("maxAllowedMovePerIteration", 6.5),
				r("nodeDistanceThreshold", 31.5), r("preferredLinksLength", 61.5), r("respectNodeSizes", true),
				r("C-D", "preferredLength", 55)));
		c.add(new Case(IlvMultipleLayout::new,
				r("firstGraphLayoutActive", false), r("secondGraphLayoutActive", false))
				.more((l, g) -> {
					// The first sub-layout is replaced by a grid with offset 77, so its own
					// parameter has to travel with the multiple layout.
					IlvGridLayout grid = new IlvGridLayout();
					grid.setHorizontalGridOffset(77);
					((IlvMultipleLayout) l).setFirstGraphLayout(grid);
				}, (l, g) -> {
					IlvGraphLayout first = ((IlvMultipleLayout) l).getFirstGraphLayout();
					assertEquals(77, ((IlvGridLayout) first).getHorizontalGridOffset(), 0);
				}));
		// The recursive layout has no rows of its own; its reference grid's top margin is the only
		// layout-specific value checked.
		c.add(new Case(() -> new IlvRecursiveLayout(new IlvGridLayout()))
				.more((l, g) -> ((IlvGridLayout) ((IlvRecursiveLayout) l).getReferenceLayout()).setTopMargin(33),
						(l, g) -> assertEquals(33, ((IlvGridLayout) ((IlvRecursiveLayout) l).getReferenceLayout())
								.getTopMargin(), 0)));
		return c;
	}

	/**
	 * Varargs gather the listed values into one row array, which keeps the case table compact.
	 */
	private static Object[] r(Object... row) {
		return row;
	}

	/** The rows every layout gets, as far as it supports them. */
	private static List<Object[]> common(IlvGraphLayout l) {
		// These four rows go to every layout; the later ones depend on the features the layout
		// reports.
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(r("minBusyTime", 57));
		rows.add(r("inputCheckEnabled", false));
		rows.add(r("autoLayout", true));
		rows.add(r("coordinatesMode", IlvGraphLayout.MANAGER_COORDINATES));
		// Rows are only added for features the layout reports as supported, because set() throws
		// an AssertionError when no setter matches.
		if (l.supportsAllowedTime()) {
			rows.add(r("allowedTime", 12345));
		}
		if (l.supportsLayoutRegion()) {
			rows.add(r("layoutRegion", new IlvRect(10, 20, 300, 400)));
		}
		if (l.supportsRandomGenerator()) {
			rows.add(r("seedValueForRandomGenerator", 17));
			rows.add(r("useSeedValueForRandomGenerator", true));
		}
		if (l.supportsPreserveFixedNodes()) {
			rows.add(r("preserveFixedNodes", true));
			// Marks node B as fixed, next to the flag that makes the layout preserve fixed nodes.
			rows.add(r("B", "fixed", true));
		}
		return rows;
	}

	@Test
	public void everyParameterComesBackThroughAnIvlStream() throws Exception {
		// Both save modes must round-trip: first only the values that differ from the defaults,
		// then all values.
		for (boolean withDefaults : new boolean[] {false, true}) {
			for (Case c : cases()) {
				GraphFixture g = new GraphFixture(GRAPH);
				IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
				IlvGraphLayout layout = c.make.get();
				// Attached before any row is set, so the node and link values are set on the
				// grapher that is about to be saved.
				layout.attach(adapter);
				List<Object[]> rows = common(layout);
				Collections.addAll(rows, c.rows);
				// A second, untouched layout of the same type on its own grapher, used only to
				// read default values.
				IlvGraphLayout fresh = c.make.get();
				fresh.attach(new IlvGrapherAdapter(new GraphFixture(GRAPH).grapher));
				for (Object[] row : rows) {
					// If a row held the default value, a save without defaults could skip it and
					// the later comparison would still pass, so each row must first be shown to
					// differ from the default.
					assertNotEquals(what(layout, row) + " is not the default", value(fresh, row, g), get(fresh, row, g));
					set(layout, row, g);
					// Confirms the setter took effect, so a later mismatch points at saving or
					// loading rather than at the setter.
					assertEquals(what(layout, row), value(layout, row, g), get(layout, row, g));
				}
				c.setMore.accept(layout, g);
				// The withDefaults flag decides whether values equal to the defaults are written
				// too.
				adapter.saveParametersToNamedProperties(layout, withDefaults);

				GraphFixture g2 = new GraphFixture(GRAPH);
				// Only named properties move to g2; the first layout and adapter stay behind, so
				// everything layout2 ends up with must come from those properties.
				NamedPropertiesIO.copyAll(g, g2);
				IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g2.grapher);
				IlvGraphLayout layout2 = c.make.get();
				layout2.attach(adapter2);
				// Loading returns true only when saved parameters were found for this layout.
				assertTrue(layout.getClass().getSimpleName(), adapter2.loadParametersFromNamedProperties(layout2));
				for (Object[] row : rows) {
					// Node and link arguments and @ values are resolved in g2 here, because
					// layout2 works on that grapher.
					assertEquals(what(layout, row) + " with defaults " + withDefaults, value(layout2, row, g2),
							get(layout2, row, g2));
				}
				c.checkMore.accept(layout2, g2);
			}
		}
	}

	@Test
	public void aGrapherWithoutParametersLoadsNothingAndRemovalLeavesNone() throws Exception {
		for (Case c : cases()) {
			GraphFixture g = new GraphFixture(GRAPH);
			IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
			IlvGraphLayout layout = c.make.get();
			layout.attach(adapter);
			String name = layout.getClass().getSimpleName();
			// Nothing has been saved yet, so loading reports false.
			assertFalse(name, adapter.loadParametersFromNamedProperties(layout));

			c.setMore.accept(layout, g);
			// The returned prefix identifies this save; the control block lists every prefix
			// present on the grapher.
			String prefix = adapter.saveParametersToNamedProperties(layout, true);
			// Prefixes are read before removal, since afterwards the control block itself is gone.
			String[] prefixes = IlvLayoutParamControlBlock.Get(g.grapher).getAllLayoutIds();
			adapter.removeParametersFromNamedProperties();
			assertNull(name, IlvLayoutParamControlBlock.Get(g.grapher));
			// For every prefix, no property may remain on the grapher or on any node or link.
			for (String p : prefixes) {
				assertNull(name + " " + p, g.grapher.getNamedProperty(p));
				for (IlvGraphic o : g.nodes.values()) {
					assertNull(name, o.getNamedProperty(LayoutParametersUtil.GetNodePropertyName(p)));
				}
				for (IlvGraphic o : g.links.values()) {
					assertNull(name, o.getNamedProperty(LayoutParametersUtil.GetLinkPropertyName(p)));
				}
			}
			// The prefix returned by the save must be one of those the control block listed.
			assertTrue(name, java.util.Arrays.asList(prefixes).contains(prefix));
			// After removal even a new layout finds nothing to load.
			assertFalse(name, adapter.loadParametersFromNamedProperties(c.make.get()));
		}
	}

	@Test
	public void preferredLayoutsOfNestedGraphersComeBack() throws Exception {
		GraphFixture g = new GraphFixture(GRAPH);
		IlvGrapher sub = new IlvGrapher();
		// A subgrapher with one rectangle is added as a node of the main grapher, giving a nested
		// graph model with its own preferred layout.
		sub.addNode(new IlvRectangle(new IlvRect(0, 0, 10, 10)), false);
		g.grapher.addNode(sub, false);
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvDefaultLayoutProvider provider = new IlvDefaultLayoutProvider();
		IlvTreeLayout tree = new IlvTreeLayout();
		tree.setSiblingOffset(55);
		IlvGridLayout grid = new IlvGridLayout();
		grid.setTopMargin(33);
		provider.setPreferredLayout(adapter, tree);
		provider.setPreferredLayout(adapter.getGraphModel(sub), grid);
		assertTrue(adapter.savePreferredLayoutsToNamedProperties(provider, true, false, true));
		// The layouts are detached and the adapter is disposed, so the second adapter and provider
		// must rebuild both preferred layouts from named properties alone.
		provider.detachLayouts(adapter, true);
		adapter.dispose();

		IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g.grapher);
		IlvDefaultLayoutProvider provider2 = new IlvDefaultLayoutProvider();
		assertTrue(adapter2.loadPreferredLayoutsFromNamedProperties(provider2, true, true));
		assertEquals(55, ((IlvTreeLayout) provider2.getPreferredLayout(adapter2)).getSiblingOffset(), 0);
		assertEquals(33, ((IlvGridLayout) provider2.getPreferredLayout(adapter2.getGraphModel(sub))).getTopMargin(), 0);
		// After loading, no control block is left on either grapher, so loading also removes what
		// it used.
		assertNull(IlvLayoutParamControlBlock.Get(g.grapher));
		assertNull(IlvLayoutParamControlBlock.Get(sub));
	}

	@Test
	public void eachSaveIsLoadedOnceEvenAfterEarlierLoads() throws Exception {
		GraphFixture g = new GraphFixture(GRAPH);
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvGridLayout grid = new IlvGridLayout();
		grid.attach(adapter);
		grid.setTopMargin(1);
		// Saves a tree entry and then a grid entry with top margin 1.
		adapter.saveParametersToNamedProperties(new IlvTreeLayout(), true);
		adapter.saveParametersToNamedProperties(grid, true);
		// The tree load consumes only the tree entry; both grid saves are still there.
		assertTrue(adapter.loadParametersFromNamedProperties(new IlvTreeLayout()));
		grid.setTopMargin(2);
		adapter.saveParametersToNamedProperties(grid, true);

		IlvGridLayout loaded = new IlvGridLayout();
		// Grid loads take the latest save first: margin 2, then margin 1, then nothing. After the
		// last save is used, the control block is removed.
		assertTrue(adapter.loadParametersFromNamedProperties(loaded));
		assertEquals(2, loaded.getTopMargin(), 0);
		loaded = new IlvGridLayout();
		assertTrue(adapter.loadParametersFromNamedProperties(loaded));
		assertEquals(1, loaded.getTopMargin(), 0);
		assertFalse(adapter.loadParametersFromNamedProperties(loaded));
		assertNull(IlvLayoutParamControlBlock.Get(g.grapher));
	}

	@Test
	public void aTreeAssociateComesBackWhenItsParentIsSavedAfterItOrHasNoParameters() throws Exception {
		for (boolean withDefaults : new boolean[] {false, true}) {
			GraphFixture g = new GraphFixture(GRAPH);
			IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
			IlvTreeLayout layout = new IlvTreeLayout();
			layout.attach(adapter);
			// addAssociate(D, B) makes D the associate parent of B, which is what is checked after
			// loading.
			layout.addAssociate(g.node("D"), g.node("B"));
			adapter.saveParametersToNamedProperties(layout, withDefaults);

			GraphFixture g2 = new GraphFixture(GRAPH);
			NamedPropertiesIO.copyAll(g, g2);
			IlvTreeLayout layout2 = new IlvTreeLayout();
			IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g2.grapher);
			layout2.attach(adapter2);
			assertTrue(adapter2.loadParametersFromNamedProperties(layout2));
			// The relation must come back in both save modes.
			assertEquals("with defaults " + withDefaults, g2.node("D"), layout2.getAssociateParent(g2.node("B")));
		}
	}

	@Test
	public void aValueThatIsOnlyTheBaseDefaultIsStillSaved() throws Exception {
		// connected components are laid out by default here, unlike in most layouts
		GraphFixture g = new GraphFixture(GRAPH);
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvUniformLengthEdgesLayout layout = new IlvUniformLengthEdgesLayout();
		layout.attach(adapter);
		// False is written even without defaults, because this layout's own default is true;
		// loading must then give false rather than the layout's default.
		layout.setLayoutOfConnectedComponentsEnabled(false);
		adapter.saveParametersToNamedProperties(layout, false);

		GraphFixture g2 = new GraphFixture(GRAPH);
		NamedPropertiesIO.copyAll(g, g2);
		IlvUniformLengthEdgesLayout layout2 = new IlvUniformLengthEdgesLayout();
		IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g2.grapher);
		layout2.attach(adapter2);
		assertTrue(adapter2.loadParametersFromNamedProperties(layout2));
		assertFalse(layout2.isLayoutOfConnectedComponentsEnabled());
	}

	private static String what(IlvGraphLayout l, Object[] row) {
		return l.getClass().getSimpleName() + " " + java.util.Arrays.toString(row);
	}

	// the value of the row in the type the getter gives
	private static Object value(IlvGraphLayout l, Object[] row, GraphFixture g) throws Exception {
		// Converts the row's number to the getter's boxed type so assertEquals compares like with
		// like. For row 41.5 and a float getter, the int and long tries give Integer and Long,
		// which don't match Float, and the float try gives Float 41.5, which does; an int getter
		// with row 4 matches on the first try.
		Object v = value(row, g);
		Object like = get(l, row, g);
		if (v instanceof Number && like instanceof Number) {
			for (Class<?> t : new Class<?>[] {int.class, long.class, float.class, double.class}) {
				Object c = convert(v, t);
				if (c.getClass() == like.getClass()) {
					return c;
				}
			}
		}
		// Non-numbers, and numbers whose getter type is not int, long, float or double, are
		// returned unchanged.
		return v;
	}

	private static Object value(Object[] row, GraphFixture g) {
		Object v = row[row.length - 1];
		// Only a String starting with @ is turned into a node; any other value, including a plain
		// String, is used as written.
		return (v instanceof String && ((String) v).startsWith("@")) ? g.node(((String) v).substring(1)) : v;
	}

	// arguments before the value: the node or link, and the key, if any
	private static Object[] args(Object[] row, GraphFixture g) {
		List<Object> a = new ArrayList<Object>();
		// A row of two items is global and has no arguments, three adds the node or link, and four
		// also adds the key. A name containing "-", such as "C-D", is looked up among the links.
		if (row.length > 2) {
			String o = (String) row[0];
			a.add(o.contains("-") ? g.links.get(o) : g.node(o));
		}
		if (row.length > 3) {
			a.add(row[2]);
		}
		return a.toArray();
	}

	private static String name(Object[] row) {
		// The parameter name is the first item for global rows and the second otherwise, and it is
		// capitalized for the accessor: "siblingOffset" becomes "SiblingOffset".
		String n = (String) row[row.length > 2 ? 1 : 0];
		return Character.toUpperCase(n.charAt(0)) + n.substring(1);
	}

	private static Object get(IlvGraphLayout l, Object[] row, GraphFixture g) throws Exception {
		Object[] args = args(row, g);
		// The first public method named get or is plus the name with the right number of
		// parameters is used; getMethods returns methods in no particular order, so a second
		// overload of the same arity could be picked instead.
		for (Method m : l.getClass().getMethods()) {
			if ((m.getName().equals("get" + name(row)) || m.getName().equals("is" + name(row)))
					&& m.getParameterCount() == args.length) {
				return m.invoke(l, args);
			}
		}
		throw new AssertionError("no getter for " + what(l, row));
	}

	private static void set(IlvGraphLayout l, Object[] row, GraphFixture g) throws Exception {
		Object[] args = args(row, g);
		// Copies the arguments and leaves one empty slot at the end for the value.
		Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
		for (Method m : l.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (m.getName().equals("set" + name(row)) && types.length == all.length) {
				// The value is converted to the setter's last parameter type. A null result means
				// this overload cannot take it, so the search moves on to the next method with the
				// same name.
				Object v = convert(value(row, g), types[types.length - 1]);
				if (v != null) {
					all[args.length] = v;
					m.invoke(l, all);
					return;
				}
			}
		}
		throw new AssertionError("no setter for " + what(l, row));
	}

	// numbers are written plainly in the rows and turned into the setter's type; null if they don't fit
	private static Object convert(Object v, Class<?> type) {
		if (v instanceof Number) {
			Number n = (Number) v;
			// Any number fits a numeric primitive, and the conversion narrows it: 41.5 passed to
			// an int setter becomes 41. Boxed or other types give null.
			if (type == int.class) return n.intValue();
			if (type == long.class) return n.longValue();
			if (type == float.class) return n.floatValue();
			if (type == double.class) return n.doubleValue();
			return null;
		}
		if (v instanceof Boolean) {
			return type == boolean.class ? v : null;
		}
		// Points, rectangles, nodes and other objects pass only when they are already instances of
		// the parameter type; a primitive type never matches here and gives null.
		return type.isInstance(v) ? v : null;
	}
}
