/*
 * Holds the parameters of the hierarchical layout and runs it by building an HGraph that receives
 * this layout in setup. Global parameters live in fields whose setters notify listeners only on a
 * real change, and whose getters return fixed defaults while isUseDefaultParameters is true. Per
 * node and per link parameters are graph model properties, which are removed when set to their
 * default. The package-private helpers (configureGraph, getPortCounts, the fixed-point checks, the
 * calc-index setters, notifyProgress) serve the running HGraph, which runningGraph points at
 * during layout. Constraints are kept in a ConstraintManager that refers back to this layout.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.BaseSubgraphData;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvSubgraphCorrectionInterface;

import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * The hierarchical layout arranges the nodes of a graph in levels, so that
 * the links flow in one direction (the flow direction): the source node of a
 * link is on a level before the level of its target node whenever the graph
 * allows it. Cycles are broken by reversing some links. The order of the
 * nodes inside each level is chosen to reduce the link crossings. Constraints
 * (same level, level ranges, relative positions, swim lanes, ...) can be
 * added to influence the result.
 */
public class IlvHierarchicalLayout extends IlvGraphLayout {

    /** Link style: the links are not reshaped. */
    public static final int NO_RESHAPE_STYLE = 0;
    /** Link style: the links are straight lines. */
    public static final int STRAIGHT_LINE_STYLE = 1;
    /** Link style: the links are orthogonal polylines. */
    public static final int ORTHOGONAL_STYLE = 2;
    /** Link style: the links are polylines. */
    public static final int POLYLINE_STYLE = 3;
    /** Link style: each link has its own style. */
    public static final int MIXED_STYLE = 99;

    /** Connector style: chosen from the link styles. */
    public static final int AUTOMATIC_PINS = 0;
    /** Connector style: the connection points are centered on the node side. */
    public static final int CENTERED_PINS = 1;
    /** Connector style: the connection points are clipped at the node border. */
    public static final int CLIPPED_PINS = 2;
    /** Connector style: the connection points are evenly spaced on the node side. */
    public static final int EVENLY_SPACED_PINS = 3;

    /** Port side: east. */
    public static final int EAST = 6;
    /** Port side: west. */
    public static final int WEST = 7;
    /** Port side: north. */
    public static final int NORTH = 8;
    /** Port side: south. */
    public static final int SOUTH = 9;
    /** Port side, level or position index: not specified. */
    public static final int UNSPECIFIED = -1;

    /** Connection point and node movement mode: free. */
    public static final int FREE_MODE = 0;
    /** Node movement mode: the x coordinate is kept. */
    public static final int FIXED_IN_X_MODE = 1;
    /** Node movement mode: the y coordinate is kept. */
    public static final int FIXED_IN_Y_MODE = 2;
    /** Connection point and node movement mode: fixed. */
    public static final int FIXED_MODE = 3;
    /** Connection point and node movement mode: each node or link has its own mode. */
    public static final int MIXED_MODE = 99;

    /** Leveling strategy: optimal. */
    public static final int OPTIMAL = 0;
    /** Leveling strategy: semi optimal. */
    public static final int SEMI_OPTIMAL = 1;
    /** Leveling strategy: nodes go to higher levels. */
    public static final int HIGHER_LEVELS = 2;
    /** Leveling strategy: nodes go to lower levels. */
    public static final int LOWER_LEVELS = 3;
    /** Leveling strategy: nodes are spread out. */
    public static final int SPREAD_OUT = 4;

    /**
     * The default position. As long as the position is this object, the
     * layout places the drawing at the origin (or, in incremental mode, keeps
     * its center).
     */
    static final IlvPoint DEFAULT_POSITION = new IlvPoint(0, 0);

    /**
     * Each name sits at the index equal to its leveling strategy constant, OPTIMAL 0 through
     * SPREAD_OUT 4, which getLevelingStrategyName and parseLevelingStrategy rely on.
     */
    private static final String[] LEVELING_STRATEGY_NAMES = {
        "OPTIMAL", "SEMI_OPTIMAL", "HIGHER_LEVELS", "LOWER_LEVELS",
        "SPREAD_OUT" };

    // names of the per node and per link parameters
    private static final String NODE_LEVEL_INDEX = "SpecNodeLevelIndex";
    private static final String NODE_POSITION_INDEX = "SpecNodePositionIndex";
    /**
     * The Calc keys hold results written by the layout; isNotLaidOutYet treats a node without a
     * CalcNodeLevelIndex property as never laid out.
     */
    private static final String CALC_LEVEL_INDEX = "CalcNodeLevelIndex";
    private static final String CALC_POSITION_INDEX = "CalcNodePositionIndex";
    private static final String NODE_BOX_FOR_EXPAND = "IncrementalNodeBoxForExpand";
    private static final String NODE_MOVEMENT_MODE = "IncrementalNodeMovementMode";
    /**
     * Used as a prefix: the side constant is appended to it, giving one property per side.
     */
    private static final String NUMBER_OF_PORTS = "NumberOfPorts";
    private static final String LINK_STYLE = "LinkStyle";
    private static final String LINK_PRIORITY = "LinkPriority";
    private static final String FROM_PORT_SIDE = "FromPortSide";
    private static final String TO_PORT_SIDE = "ToPortSide";
    private static final String FROM_PORT_INDEX = "FromPortIndex";
    private static final String TO_PORT_INDEX = "ToPortIndex";
    private static final String ORIGIN_POINT_MODE = "OriginPointMode";
    private static final String DESTINATION_POINT_MODE = "DestinationPointMode";

    /**
     * Outside their setters, these fields are read through getters that return the fixed default
     * while isUseDefaultParameters is true; getExplicitPosition reads position directly.
     */
    private int globalLinkStyle;
    private int connectorStyle;
    private int flowDirection;
    private int levelJustification;
    private float horizontalNodeOffset;
    private float verticalNodeOffset;
    private float horizontalLinkOffset;
    private float verticalLinkOffset;
    private float horizontalNodeLinkOffset;
    private float verticalNodeLinkOffset;
    private boolean linkWidthUsed;
    private float minStartSegmentLength;
    private float minEndSegmentLength;
    private boolean incrementalMode;
    private boolean crossingReductionDuringIncremental;
    private boolean longLinkCrossingReductionDuringIncremental;
    private boolean incrementalAbsoluteLevelPositioning;
    private float incrementalAbsoluteLevelPositionTendency;
    private float incrementalAbsoluteLevelPositionRange;
    private boolean polylineLinkOverlapReductionEnabled;
    private boolean fromFork;
    private boolean toFork;
    private float minForkSegmentLength;
    private float preferredForkAxisLength;
    private float maxInterLevelApertureAngle;
    private int globalOriginPointMode;
    private int globalDestinationPointMode;
    private int globalIncrementalNodeMovementMode;
    private boolean neighborLinksAligned;
    private boolean intergraphConnectivityMode;
    private boolean linkStraighteningEnabled;
    private boolean backtrackCrossingReductionEnabled;
    private boolean medianCrossingValueEnabled;
    private int numberOfLinkCrossingSweeps;
    private boolean linkCrossingFineTuningEnabled;
    private int levelingStrategy;
    private boolean recursiveLayoutMode;
    private boolean recursiveLayoutFromAncestorAllowed;
    private boolean labelLayoutEnabledDuringRecLayoutMode;
    private boolean orthogonalStairCaseEliminationEnabled;
    private boolean nonorthogonalBendEliminationEnabled;
    /**
     * Compared by identity with DEFAULT_POSITION, so a separate point at (0, 0) still counts as an
     * explicit position.
     */
    private IlvPoint position;

    /**
     * The constraints of this layout
     */
    private ConstraintManager constraintManager;

    /**
     * The label layout used for the labels of the graph, or null
     */
    private IlvAnnealingLabelLayout labelLayout;

    /**
     * The correction applied to subgraphs in recursive layout mode, or null
     */
    private IlvSubgraphCorrectionInterface subgraphCorrection;

    /**
     * The layouts of the subgraphs in recursive layout mode
     */
    private transient HashMap subgraphLayouts;

    /**
     * The graph of the running layout
     */
    private transient HGraph runningGraph;

    /**
     * Creates a new hierarchical layout.
     */
    public IlvHierarchicalLayout() {
        super();
    }

    /**
     * Creates a new hierarchical layout with the parameters of the given
     * layout.
     * 
     * @param source the layout to copy.
     */
    public IlvHierarchicalLayout(IlvHierarchicalLayout source) {
        super(source);
    }

    /**
     * Initializes the parameters to their default values.
     */
    @Override
    protected void init() {
        // Each field gets the same value its getter returns under default parameters, so a fresh
        // layout and default parameters agree.
        super.init();
        globalLinkStyle = POLYLINE_STYLE;
        connectorStyle = AUTOMATIC_PINS;
        flowDirection = 2;
        levelJustification = 16;
        horizontalNodeOffset = 40f;
        verticalNodeOffset = 40f;
        horizontalLinkOffset = 15f;
        verticalLinkOffset = 15f;
        horizontalNodeLinkOffset = 20f;
        verticalNodeLinkOffset = 20f;
        linkWidthUsed = false;
        minStartSegmentLength = 0f;
        minEndSegmentLength = 0f;
        incrementalMode = false;
        crossingReductionDuringIncremental = false;
        longLinkCrossingReductionDuringIncremental = false;
        incrementalAbsoluteLevelPositioning = true;
        incrementalAbsoluteLevelPositionTendency = 70f;
        incrementalAbsoluteLevelPositionRange = 20f;
        polylineLinkOverlapReductionEnabled = true;
        fromFork = false;
        toFork = false;
        minForkSegmentLength = 10f;
        preferredForkAxisLength = 10f;
        maxInterLevelApertureAngle = 90f;
        globalOriginPointMode = FREE_MODE;
        globalDestinationPointMode = FREE_MODE;
        globalIncrementalNodeMovementMode = FREE_MODE;
        neighborLinksAligned = true;
        intergraphConnectivityMode = false;
        linkStraighteningEnabled = true;
        backtrackCrossingReductionEnabled = true;
        medianCrossingValueEnabled = true;
        numberOfLinkCrossingSweeps = 5;
        linkCrossingFineTuningEnabled = true;
        levelingStrategy = SEMI_OPTIMAL;
        recursiveLayoutMode = false;
        recursiveLayoutFromAncestorAllowed = true;
        labelLayoutEnabledDuringRecLayoutMode = true;
        orthogonalStairCaseEliminationEnabled = true;
        nonorthogonalBendEliminationEnabled = false;
        position = DEFAULT_POSITION;
        // A fresh manager, owned by this layout, replaces any previous one together with its
        // constraints.
        constraintManager = new ConstraintManager();
        constraintManager.setLayout(this);
        // Both start unset; getLabelLayout creates a label layout on demand.
        labelLayout = null;
        subgraphCorrection = null;
    }

    /**
     * Returns a copy of this layout.
     */
    @Override
    public IlvGraphLayout copy() {
        return new IlvHierarchicalLayout(this);
    }

    /**
     * Copies the parameters of the given layout.
     */
    @Override
    public void copyParameters(IlvGraphLayout source) {
        // Values are read through the source's getters, so a source that uses default parameters
        // passes on the defaults rather than its stored fields. Each setter notifies listeners
        // only for values that differ here.
        super.copyParameters(source);
        if (source instanceof IlvHierarchicalLayout) {
            // Constraints, the label layout and the subgraph correction are not among the values
            // copied below.
            IlvHierarchicalLayout layout = (IlvHierarchicalLayout)source;
            setGlobalLinkStyle(layout.getGlobalLinkStyle());
            setConnectorStyle(layout.getConnectorStyle());
            setFlowDirection(layout.getFlowDirection());
            setLevelJustification(layout.getLevelJustification());
            setHorizontalNodeOffset(layout.getHorizontalNodeOffset());
            setVerticalNodeOffset(layout.getVerticalNodeOffset());
            setHorizontalLinkOffset(layout.getHorizontalLinkOffset());
            setVerticalLinkOffset(layout.getVerticalLinkOffset());
            setHorizontalNodeLinkOffset(layout.getHorizontalNodeLinkOffset());
            setVerticalNodeLinkOffset(layout.getVerticalNodeLinkOffset());
            setLinkWidthUsed(layout.isLinkWidthUsed());
            setMinStartSegmentLength(layout.getMinStartSegmentLength());
            setMinEndSegmentLength(layout.getMinEndSegmentLength());
            setIncrementalMode(layout.isIncrementalMode());
            setCrossingReductionDuringIncremental(layout.isCrossingReductionDuringIncremental());
            setLongLinkCrossingReductionDuringIncremental(layout.isLongLinkCrossingReductionDuringIncremental());
            setIncrementalAbsoluteLevelPositioning(layout.isIncrementalAbsoluteLevelPositioning());
            setIncrementalAbsoluteLevelPositionTendency(layout.getIncrementalAbsoluteLevelPositionTendency());
            setIncrementalAbsoluteLevelPositionRange(layout.getIncrementalAbsoluteLevelPositionRange());
            setPolylineLinkOverlapReductionEnabled(layout.isPolylineLinkOverlapReductionEnabled());
            setFromFork(layout.isFromFork());
            setToFork(layout.isToFork());
            setMinForkSegmentLength(layout.getMinForkSegmentLength());
            setPreferredForkAxisLength(layout.getPreferredForkAxisLength());
            setMaxInterLevelApertureAngle(layout.getMaxInterLevelApertureAngle());
            setGlobalOriginPointMode(layout.getGlobalOriginPointMode());
            setGlobalDestinationPointMode(layout.getGlobalDestinationPointMode());
            setGlobalIncrementalNodeMovementMode(layout.getGlobalIncrementalNodeMovementMode());
            setNeighborLinksAligned(layout.isNeighborLinksAligned());
            setIntergraphConnectivityMode(layout.isIntergraphConnectivityMode());
            setLinkStraighteningEnabled(layout.isLinkStraighteningEnabled());
            setBacktrackCrossingReductionEnabled(layout.isBacktrackCrossingReductionEnabled());
            setMedianCrossingValueEnabled(layout.isMedianCrossingValueEnabled());
            setNumberOfLinkCrossingSweeps(layout.getNumberOfLinkCrossingSweeps());
            setLinkCrossingFineTuningEnabled(layout.isLinkCrossingFineTuningEnabled());
            setLevelingStrategy(layout.getLevelingStrategy());
            setRecursiveLayoutMode(layout.isRecursiveLayoutMode());
            setRecursiveLayoutFromAncestorAllowed(layout.isRecursiveLayoutFromAncestorAllowed());
            setLabelLayoutEnabledDuringRecLayoutMode(layout.isLabelLayoutEnabledDuringRecLayoutMode());
            setOrthogonalStairCaseEliminationEnabled(layout.isOrthogonalStairCaseEliminationEnabled());
            setNonorthogonalBendEliminationEnabled(layout.isNonorthogonalBendEliminationEnabled());
            // The same point object is copied, so an unchanged DEFAULT_POSITION is still
            // recognized by identity.
            setPosition(layout.getPosition());
        }
    }

    // ---- capabilities ----

    @Override
    public boolean supportsPreserveFixedNodes() {
        // Of the capabilities reported below, laying out connected components separately is the
        // only one declined.
        return true;
    }

    @Override
    public boolean supportsPreserveFixedLinks() {
        return true;
    }

    @Override
    public boolean supportsAllowedTime() {
        return true;
    }

    @Override
    public boolean supportsStopImmediately() {
        return true;
    }

    @Override
    public boolean supportsPercentageComplete() {
        return true;
    }

    @Override
    public boolean supportsLayoutOfConnectedComponents() {
        return false;
    }

    @Override
    public boolean supportsLinkConnectionBox() {
        return true;
    }

    @Override
    public boolean supportsLinkClipping() {
        return true;
    }

    @Override
    public boolean supportsSaveParametersToNamedProperties() {
        return true;
    }

    // ---- the layout ----

    /**
     * Computes the layout: an internal graph is built from the graph model,
     * the nodes are assigned to levels, ordered inside the levels and placed,
     * the links are routed, and the result is written back to the graph
     * model.
     * 
     * @param redraw whether the graph model redraws while it is changed
     */
    @Override
    protected void layout(boolean redraw) throws IlvGraphLayoutException {
        IlvGraphModel model = getGraphModel();
        IlvGraphLayoutReport report = getLayoutReport();
        // One HPercentages instance gives the share of each step; its array length, 24, is the
        // step estimate handed to the progress.
        HPercentages percentages = new HPercentages();
        HGraph graph = new HGraph();
        // runningGraph lets notifyProgress reach the progress of the graph being laid out; the
        // finally block clears it, whether the layout ends normally or throws.
        runningGraph = graph;
        try {
            graph.setup(this, percentages);
            graph.getProgress().setStepEstimation(percentages.stepPercentages.length);
            // The nested path runs only when there are subgraphs; otherwise even recursive mode
            // takes the plain path below.
            if (isRecursiveLayoutMode() && model.getSubgraphsCount() > 0) {
                // the nested subgraphs are laid out together with this graph
                BaseSubgraphData nestedModel = new BaseSubgraphData();
                nestedModel.collectData(model);
                // The nested model temporarily replaces the graph model for the load and the later
                // steps. The finally block cleans it and restores the original model even if a
                // step throws.
                setGraphModel(nestedModel);
                try {
                    graph.loadSubgraphData(nestedModel);
                    graph.reduceCrossings();
                    // This path ends with optimizeLinkSegments instead of applyGeometry.
                    graph.optimizeLinkSegments(redraw);
                } finally {
                    nestedModel.clean();
                    setGraphModel(model);
                }
            } else {
                graph.loadGraphModel(model);
                if (isIntergraphConnectivityMode()) {
                    // Intergraph links are connected after loading and before crossing reduction.
                    graph.connectIntergraphLinks();
                }
                graph.reduceCrossings();
                graph.applyGeometry(redraw);
            }
            // Progress is stopped and completion forced to 100 only when no step threw; an
            // exception skips this and the report update.
            graph.getProgress().stopAll();
            increasePercentageComplete(100);
        } finally {
            runningGraph = null;
        }
        if (report != null) {
            report.setCode(isStoppedImmediately() ? 7 : 5);
        }
    }

    /**
     * Transfers the parameters of this layout to the given graph.
     */
    void configureGraph(HGraph graph) {
        // flow direction: the margin mode gives the axis of the levels and
        // the axes that are mirrored at the end
        int flow = getFlowDirection();
        // Example: the default flow direction 2 falls to the default branch and gives mode 0; flow
        // 4 gives 3 and flow 8 gives 1. Any value other than 1, 4 and 8 yields 0.
        int mode;
        switch (flow) {
        case 1: // left
            mode = 2;
            break;
        case 4: // top
            mode = 3;
            break;
        case 8: // bottom
            mode = 1;
            break;
        default: // right
            mode = 0;
            break;
        }
        graph.setMarginMode(mode);
        // The secondary mode is derived from the margin mode, which must therefore be computed
        // first.
        graph.setSecondaryMode(levelAdjustment(mode, getLevelJustification()));

        // spacing between nodes, between node and link, between links
        graph.setLevelSpacing(0, getHorizontalNodeOffset());
        // For each of the three spacings, index 0 takes the horizontal offset and index 1 the
        // vertical one.
        graph.setLevelSpacing(1, getVerticalNodeOffset());
        graph.setNodeSpacing(0, getHorizontalNodeLinkOffset());
        graph.setNodeSpacing(1, getVerticalNodeLinkOffset());
        graph.setLinkSpacing(0, getHorizontalLinkOffset());
        graph.setLinkSpacing(1, getVerticalLinkOffset());

        // link kinds: 99 polyline, 100 orthogonal, 101 straight, 102 no
        // reshape, 98 each link has its own style
        int style = getGlobalLinkStyle();
        if (style == MIXED_STYLE) {
            graph.setLinkStyle(98);
        } else {
            // Example: POLYLINE_STYLE 3 gives 102 - 3 = 99, and NO_RESHAPE_STYLE 0 gives 102.
            graph.setLinkStyle(102 - style);
        }

        // connector styles: 99 centered, 100 clipped, 101 evenly spaced. The
        // automatic style starts clipped and is refined from the link kinds
        // once the links are loaded.
        int connector = getConnectorStyle();
        if (connector == AUTOMATIC_PINS) {
            graph.setSegmentStyle(100);
        } else {
            // Example: CENTERED_PINS 1 gives 98 + 1 = 99, and EVENLY_SPACED_PINS 3 gives 101.
            graph.setSegmentStyle(98 + connector);
        }

        // incremental mode
        boolean incremental = isIncrementalMode();
        graph.setUseLinkPoints(incremental);
        // Positions are preserved only when incremental mode and crossing reduction during
        // incremental are both on. Fixed ports and reversal follow their own flags whether or not
        // incremental mode is on.
        graph.setPreservePositions(incremental
                                   && isCrossingReductionDuringIncremental());
        graph.setFixedPorts(!isLongLinkCrossingReductionDuringIncremental());
        graph.setReversed(isIncrementalAbsoluteLevelPositioning());
    }

    /**
     * Returns the placement of the nodes inside their level for the given
     * margin mode and level justification: -1 at the start, 0 centered, 1 at
     * the end of the level.
     */
    private static int levelAdjustment(int marginMode, int justification) {
        // Example: with the default flow (mode 0), justification 1 gives -1 and 2 gives 1, while
        // mode 2 swaps them to 1 and -1. Any other justification, such as the default 16, and any
        // other mode give 0, centered.
        switch (marginMode) {
        case 1: // levels stacked downwards
            if (justification == 4)
                return -1;
            if (justification == 8)
                return 1;
            break;
        case 3: // levels stacked upwards, mirrored at the end
            if (justification == 4)
                return 1;
            if (justification == 8)
                return -1;
            break;
        case 0: // levels stacked to the right
            if (justification == 1)
                return -1;
            if (justification == 2)
                return 1;
            break;
        case 2: // levels stacked to the left, mirrored at the end
            if (justification == 1)
                return 1;
            if (justification == 2)
                return -1;
            break;
        default:
            break;
        }
        return 0;
    }

    /**
     * Returns the constraint manager of this layout.
     */
    ConstraintManager getConstraintManager() {
        return constraintManager;
    }

    /**
     * Replaces the constraint manager of this layout.
     */
    void setConstraintManager(ConstraintManager manager) {
        // The new manager is given this layout as owner before listeners hear of the change.
        constraintManager = manager;
        constraintManager.setLayout(this);
        onParameterChanged("Constraints");
    }

    /**
     * Returns whether the running layout goes on and its result is applied to
     * the graph model: it does not once the layout was stopped.
     */
    boolean canContinue() {
        return !isStoppedImmediately();
    }

    /**
     * Reports the progress of the running layout.
     */
    void notifyProgress() {
        // Does nothing outside layout, because runningGraph is set only while layout runs.
        if (runningGraph != null) {
            runningGraph.getProgress().notifyPercentageComplete(this);
        }
    }

    /**
     * Returns the position where the drawing is placed, or null if the
     * default placement applies.
     */
    Point2D.Float getExplicitPosition() {
        // Identity comparison: the DEFAULT_POSITION object, or null, means default placement. Any
        // other point, even one at (0, 0), is returned as a new Point2D.Float with its
        // coordinates.
        if (position == DEFAULT_POSITION || position == null) {
            return null;
        }
        return new Point2D.Float(position.x, position.y);
    }

    /**
     * Returns the numbers of ports of a node on the sides north, east, south
     * and west.
     */
    int[] getPortCounts(Object node) {
        // The order is north, east, south, west, and unspecified counts (-1) become 0. Example:
        // with only 2 east ports set, the result is {0, 2, 0, 0}.
        int[] result = new int[4];
        result[0] = Math.max(0, getNumberOfPorts(node, NORTH));
        result[1] = Math.max(0, getNumberOfPorts(node, EAST));
        result[2] = Math.max(0, getNumberOfPorts(node, SOUTH));
        result[3] = Math.max(0, getNumberOfPorts(node, WEST));
        return result;
    }

    /**
     * Returns whether a node (or a link with such an end node) was not laid
     * out yet by this layout, so its current position is meaningless for the
     * incremental mode.
     */
    boolean isNotLaidOutYet(Object obj) {
        IlvGraphModel model = getGraphModel();
        // Without a graph model nothing can have been laid out, so the answer is true.
        if (model == null) {
            return true;
        }
        if (model.isNode(obj)) {
            // A node counts as laid out once setCalcNodeLevelIndex has stored its level index
            // property.
            return getProperty(model, obj, CALC_LEVEL_INDEX) == null;
        }
        Object from = model.getFrom(obj);
        Object to = model.getTo(obj);
        // A link counts as new if either end is missing or has no stored level index.
        return (from == null || getProperty(model, from, CALC_LEVEL_INDEX) == null)
            || (to == null || getProperty(model, to, CALC_LEVEL_INDEX) == null);
    }

    /**
     * Returns whether the origin point of the link is fixed.
     */
    boolean isOriginPointFixed(Object link) {
        // Only FIXED_MODE makes the point fixed; under MIXED_MODE the link's own origin point mode
        // decides.
        int mode = getGlobalOriginPointMode();
        if (mode == MIXED_MODE) {
            mode = getOriginPointMode(link);
        }
        return mode == FIXED_MODE;
    }

    /**
     * Returns whether the destination point of the link is fixed.
     */
    boolean isDestinationPointFixed(Object link) {
        // Same rule as for the origin point, using the destination modes.
        int mode = getGlobalDestinationPointMode();
        if (mode == MIXED_MODE) {
            mode = getDestinationPointMode(link);
        }
        return mode == FIXED_MODE;
    }

    /**
     * Stores the level index computed for a node.
     */
    void setCalcNodeLevelIndex(Object node, int levelIndex) {
        // Stored as an Integer because getCalcNodeLevelIndex reads back only Integer values and
        // treats anything else as -1.
        setProperty(getGraphModel(), node, CALC_LEVEL_INDEX,
                    Integer.valueOf(levelIndex));
    }

    /**
     * Stores the position index computed for a node.
     */
    void setCalcNodePositionIndex(Object node, int positionIndex) {
        // Stored as an Integer, for the same reason as the level index.
        setProperty(getGraphModel(), node, CALC_POSITION_INDEX,
                    Integer.valueOf(positionIndex));
    }

    /**
     * Returns the layout used for a subgraph in recursive layout mode. If
     * there is none yet and <code>create</code> is true, a copy of this layout
     * is created for it.
     */
    IlvHierarchicalLayout getSubgraphLayout(IlvGraphModel subModel, boolean create) {
        // The transient map is created on first use.
        if (subgraphLayouts == null) {
            subgraphLayouts = new HashMap();
        }
        IlvHierarchicalLayout sublayout = (IlvHierarchicalLayout)subgraphLayouts
            .get(subModel);
        // With create false, an unknown submodel yields null. A created sublayout copies this
        // layout's parameters, has this layout as its parent and is reused for later calls with
        // the same submodel key.
        if (sublayout == null && create) {
            sublayout = (IlvHierarchicalLayout)copy();
            sublayout.setParentLayout(this);
            subgraphLayouts.put(subModel, sublayout);
        }
        return sublayout;
    }

    /**
     * Returns the correction applied to subgraphs in recursive layout mode.
     */
    IlvSubgraphCorrectionInterface getSubgraphCorrectionInterface() {
        return subgraphCorrection;
    }

    /**
     * Sets the correction applied to subgraphs in recursive layout mode.
     */
    public void setSubgraphCorrectionInterface(IlvSubgraphCorrectionInterface correction) {
        subgraphCorrection = correction;
    }

    /**
     * Returns the name of a leveling strategy.
     */
    static String getLevelingStrategyName(int strategy) {
        // Only 0 to 4 are valid; any other value throws IllegalArgumentException.
        if (strategy < 0 || strategy >= LEVELING_STRATEGY_NAMES.length) {
            throw new IllegalArgumentException("Wrong leveling strategy " + strategy);
        }
        return LEVELING_STRATEGY_NAMES[strategy];
    }

    /**
     * Returns the leveling strategy of a name.
     */
    static int parseLevelingStrategy(String name) {
        for (int i = 0; i < LEVELING_STRATEGY_NAMES.length; i++) {
            // Matching is exact and case-sensitive; an unknown name, or null, reaches the throw
            // below.
            if (LEVELING_STRATEGY_NAMES[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Wrong leveling strategy " + name);
    }

    // ---- global parameters ----

    /**
     * Sets the parameter <code>globalLinkStyle</code>.
     */
    public void setGlobalLinkStyle(int value) {
        // Like every global setter here, it notifies listeners only when the stored value changes;
        // setting the current value again does nothing.
        if (value != globalLinkStyle) {
            globalLinkStyle = value;
            onParameterChanged("GlobalLinkStyle");
        }
    }

    /**
     * Returns the parameter <code>globalLinkStyle</code> (default: POLYLINE_STYLE).
     */
    public int getGlobalLinkStyle() {
        // Like every global getter here, it returns the fixed default while isUseDefaultParameters
        // is true, and keeps the stored value for when it is turned off.
        return isUseDefaultParameters() ? POLYLINE_STYLE : globalLinkStyle;
    }

    /**
     * Sets the parameter <code>connectorStyle</code>.
     */
    public void setConnectorStyle(int value) {
        if (value != connectorStyle) {
            connectorStyle = value;
            onParameterChanged("ConnectorStyle");
        }
    }

    /**
     * Returns the parameter <code>connectorStyle</code> (default: AUTOMATIC_PINS).
     */
    public int getConnectorStyle() {
        // AUTOMATIC_PINS makes configureGraph start the graph with the clipped connector style
        // 100.
        return isUseDefaultParameters() ? AUTOMATIC_PINS : connectorStyle;
    }

    /**
     * Sets the parameter <code>flowDirection</code>.
     */
    public void setFlowDirection(int value) {
        if (value != flowDirection) {
            flowDirection = value;
            onParameterChanged("FlowDirection");
        }
    }

    /**
     * Returns the parameter <code>flowDirection</code> (default: 2).
     */
    public int getFlowDirection() {
        // The default 2 is one of the values configureGraph maps to margin mode 0.
        return isUseDefaultParameters() ? 2 : flowDirection;
    }

    /**
     * Sets the parameter <code>levelJustification</code>.
     */
    public void setLevelJustification(int value) {
        if (value != levelJustification) {
            levelJustification = value;
            onParameterChanged("LevelJustification");
        }
    }

    /**
     * Returns the parameter <code>levelJustification</code> (default: 16).
     */
    public int getLevelJustification() {
        // 16 matches no case in levelAdjustment, so by default the nodes are centered in their
        // level.
        return isUseDefaultParameters() ? 16 : levelJustification;
    }

    /**
     * Sets the parameter <code>horizontalNodeOffset</code>.
     */
    public void setHorizontalNodeOffset(float value) {
        if (value != horizontalNodeOffset) {
            horizontalNodeOffset = value;
            onParameterChanged("HorizontalNodeOffset");
        }
    }

    /**
     * Returns the parameter <code>horizontalNodeOffset</code> (default: 40f).
     */
    public float getHorizontalNodeOffset() {
        // configureGraph passes this to the graph as level spacing 0, and the vertical offset as
        // level spacing 1.
        return isUseDefaultParameters() ? 40f : horizontalNodeOffset;
    }

    /**
     * Sets the parameter <code>verticalNodeOffset</code>.
     */
    public void setVerticalNodeOffset(float value) {
        if (value != verticalNodeOffset) {
            verticalNodeOffset = value;
            onParameterChanged("VerticalNodeOffset");
        }
    }

    /**
     * Returns the parameter <code>verticalNodeOffset</code> (default: 40f).
     */
    public float getVerticalNodeOffset() {
        return isUseDefaultParameters() ? 40f : verticalNodeOffset;
    }

    /**
     * Sets the parameter <code>horizontalLinkOffset</code>.
     */
    public void setHorizontalLinkOffset(float value) {
        if (value != horizontalLinkOffset) {
            horizontalLinkOffset = value;
            onParameterChanged("HorizontalLinkOffset");
        }
    }

    /**
     * Returns the parameter <code>horizontalLinkOffset</code> (default: 15f).
     */
    public float getHorizontalLinkOffset() {
        return isUseDefaultParameters() ? 15f : horizontalLinkOffset;
    }

    /**
     * Sets the parameter <code>verticalLinkOffset</code>.
     */
    public void setVerticalLinkOffset(float value) {
        if (value != verticalLinkOffset) {
            verticalLinkOffset = value;
            onParameterChanged("VerticalLinkOffset");
        }
    }

    /**
     * Returns the parameter <code>verticalLinkOffset</code> (default: 15f).
     */
    public float getVerticalLinkOffset() {
        // configureGraph passes this to the graph as link spacing 1.
        return isUseDefaultParameters() ? 15f : verticalLinkOffset;
    }

    /**
     * Sets the parameter <code>horizontalNodeLinkOffset</code>.
     */
    public void setHorizontalNodeLinkOffset(float value) {
        if (value != horizontalNodeLinkOffset) {
            horizontalNodeLinkOffset = value;
            onParameterChanged("HorizontalNodeLinkOffset");
        }
    }

    /**
     * Returns the parameter <code>horizontalNodeLinkOffset</code> (default: 20f).
     */
    public float getHorizontalNodeLinkOffset() {
        return isUseDefaultParameters() ? 20f : horizontalNodeLinkOffset;
    }

    /**
     * Sets the parameter <code>verticalNodeLinkOffset</code>.
     */
    public void setVerticalNodeLinkOffset(float value) {
        if (value != verticalNodeLinkOffset) {
            verticalNodeLinkOffset = value;
            onParameterChanged("VerticalNodeLinkOffset");
        }
    }

    /**
     * Returns the parameter <code>verticalNodeLinkOffset</code> (default: 20f).
     */
    public float getVerticalNodeLinkOffset() {
        return isUseDefaultParameters() ? 20f : verticalNodeLinkOffset;
    }

    /**
     * Sets the parameter <code>linkWidthUsed</code>.
     */
    public void setLinkWidthUsed(boolean value) {
        if (value != linkWidthUsed) {
            linkWidthUsed = value;
            onParameterChanged("LinkWidthUsed");
        }
    }

    /**
     * Returns the parameter <code>linkWidthUsed</code> (default: false).
     */
    public boolean isLinkWidthUsed() {
        return isUseDefaultParameters() ? false : linkWidthUsed;
    }

    /**
     * Sets the parameter <code>minStartSegmentLength</code>.
     */
    public void setMinStartSegmentLength(float value) {
        if (value != minStartSegmentLength) {
            minStartSegmentLength = value;
            onParameterChanged("MinStartSegmentLength");
        }
    }

    /**
     * Returns the parameter <code>minStartSegmentLength</code> (default: 0f).
     */
    public float getMinStartSegmentLength() {
        return isUseDefaultParameters() ? 0f : minStartSegmentLength;
    }

    /**
     * Sets the parameter <code>minEndSegmentLength</code>.
     */
    public void setMinEndSegmentLength(float value) {
        if (value != minEndSegmentLength) {
            minEndSegmentLength = value;
            onParameterChanged("MinEndSegmentLength");
        }
    }

    /**
     * Returns the parameter <code>minEndSegmentLength</code> (default: 0f).
     */
    public float getMinEndSegmentLength() {
        return isUseDefaultParameters() ? 0f : minEndSegmentLength;
    }

    /**
     * Sets the parameter <code>incrementalMode</code>.
     */
    public void setIncrementalMode(boolean value) {
        if (value != incrementalMode) {
            incrementalMode = value;
            onParameterChanged("IncrementalMode");
        }
    }

    /**
     * Returns the parameter <code>incrementalMode</code> (default: false).
     */
    public boolean isIncrementalMode() {
        // configureGraph uses this to turn on link points and, together with
        // crossingReductionDuringIncremental, position preservation.
        return isUseDefaultParameters() ? false : incrementalMode;
    }

    /**
     * Sets the parameter <code>crossingReductionDuringIncremental</code>.
     */
    public void setCrossingReductionDuringIncremental(boolean value) {
        if (value != crossingReductionDuringIncremental) {
            crossingReductionDuringIncremental = value;
            onParameterChanged("CrossingReductionDuringIncremental");
        }
    }

    /**
     * Returns the parameter <code>crossingReductionDuringIncremental</code> (default: false).
     */
    public boolean isCrossingReductionDuringIncremental() {
        // Takes effect in configureGraph only while incremental mode is on.
        return isUseDefaultParameters() ? false : crossingReductionDuringIncremental;
    }

    /**
     * Sets the parameter <code>longLinkCrossingReductionDuringIncremental</code>.
     */
    public void setLongLinkCrossingReductionDuringIncremental(boolean value) {
        if (value != longLinkCrossingReductionDuringIncremental) {
            longLinkCrossingReductionDuringIncremental = value;
            onParameterChanged("LongLinkCrossingReductionDuringIncremental");
        }
    }

    /**
     * Returns the parameter <code>longLinkCrossingReductionDuringIncremental</code> (default: false).
     */
    public boolean isLongLinkCrossingReductionDuringIncremental() {
        // configureGraph sets fixed ports to the negation of this flag, so the default false gives
        // fixed ports.
        return isUseDefaultParameters() ? false : longLinkCrossingReductionDuringIncremental;
    }

    /**
     * Sets the parameter <code>incrementalAbsoluteLevelPositioning</code>.
     */
    public void setIncrementalAbsoluteLevelPositioning(boolean value) {
        if (value != incrementalAbsoluteLevelPositioning) {
            incrementalAbsoluteLevelPositioning = value;
            onParameterChanged("IncrementalAbsoluteLevelPositioning");
        }
    }

    /**
     * Returns the parameter <code>incrementalAbsoluteLevelPositioning</code> (default: true).
     */
    public boolean isIncrementalAbsoluteLevelPositioning() {
        // configureGraph passes this flag to setReversed.
        return isUseDefaultParameters() ? true : incrementalAbsoluteLevelPositioning;
    }

    /**
     * Sets the parameter <code>incrementalAbsoluteLevelPositionTendency</code>.
     */
    public void setIncrementalAbsoluteLevelPositionTendency(float value) {
        if (value != incrementalAbsoluteLevelPositionTendency) {
            incrementalAbsoluteLevelPositionTendency = value;
            onParameterChanged("IncrementalAbsoluteLevelPositionTendency");
        }
    }

    /**
     * Returns the parameter <code>incrementalAbsoluteLevelPositionTendency</code> (default: 70f).
     */
    public float getIncrementalAbsoluteLevelPositionTendency() {
        return isUseDefaultParameters() ? 70f : incrementalAbsoluteLevelPositionTendency;
    }

    /**
     * Sets the parameter <code>incrementalAbsoluteLevelPositionRange</code>.
     */
    public void setIncrementalAbsoluteLevelPositionRange(float value) {
        if (value != incrementalAbsoluteLevelPositionRange) {
            incrementalAbsoluteLevelPositionRange = value;
            onParameterChanged("IncrementalAbsoluteLevelPositionRange");
        }
    }

    /**
     * Returns the parameter <code>incrementalAbsoluteLevelPositionRange</code> (default: 20f).
     */
    public float getIncrementalAbsoluteLevelPositionRange() {
        return isUseDefaultParameters() ? 20f : incrementalAbsoluteLevelPositionRange;
    }

    /**
     * Sets the parameter <code>polylineLinkOverlapReductionEnabled</code>.
     */
    public void setPolylineLinkOverlapReductionEnabled(boolean value) {
        if (value != polylineLinkOverlapReductionEnabled) {
            polylineLinkOverlapReductionEnabled = value;
            onParameterChanged("PolylineLinkOverlapReductionEnabled");
        }
    }

    /**
     * Returns the parameter <code>polylineLinkOverlapReductionEnabled</code> (default: true).
     */
    public boolean isPolylineLinkOverlapReductionEnabled() {
        return isUseDefaultParameters() ? true : polylineLinkOverlapReductionEnabled;
    }

    /**
     * Sets the parameter <code>fromFork</code>.
     */
    public void setFromFork(boolean value) {
        if (value != fromFork) {
            fromFork = value;
            onParameterChanged("FromFork");
        }
    }

    /**
     * Returns the parameter <code>fromFork</code> (default: false).
     */
    public boolean isFromFork() {
        return isUseDefaultParameters() ? false : fromFork;
    }

    /**
     * Sets the parameter <code>toFork</code>.
     */
    public void setToFork(boolean value) {
        if (value != toFork) {
            toFork = value;
            onParameterChanged("ToFork");
        }
    }

    /**
     * Returns the parameter <code>toFork</code> (default: false).
     */
    public boolean isToFork() {
        return isUseDefaultParameters() ? false : toFork;
    }

    /**
     * Sets the parameter <code>minForkSegmentLength</code>.
     */
    public void setMinForkSegmentLength(float value) {
        if (value != minForkSegmentLength) {
            minForkSegmentLength = value;
            onParameterChanged("MinForkSegmentLength");
        }
    }

    /**
     * Returns the parameter <code>minForkSegmentLength</code> (default: 10f).
     */
    public float getMinForkSegmentLength() {
        return isUseDefaultParameters() ? 10f : minForkSegmentLength;
    }

    /**
     * Sets the parameter <code>preferredForkAxisLength</code>.
     */
    public void setPreferredForkAxisLength(float value) {
        if (value != preferredForkAxisLength) {
            preferredForkAxisLength = value;
            onParameterChanged("PreferredForkAxisLength");
        }
    }

    /**
     * Returns the parameter <code>preferredForkAxisLength</code> (default: 10f).
     */
    public float getPreferredForkAxisLength() {
        return isUseDefaultParameters() ? 10f : preferredForkAxisLength;
    }

    /**
     * Sets the parameter <code>maxInterLevelApertureAngle</code>.
     */
    public void setMaxInterLevelApertureAngle(float value) {
        if (value != maxInterLevelApertureAngle) {
            maxInterLevelApertureAngle = value;
            onParameterChanged("MaxInterLevelApertureAngle");
        }
    }

    /**
     * Returns the parameter <code>maxInterLevelApertureAngle</code> (default: 90f).
     */
    public float getMaxInterLevelApertureAngle() {
        return isUseDefaultParameters() ? 90f : maxInterLevelApertureAngle;
    }

    /**
     * Sets the parameter <code>globalOriginPointMode</code>.
     */
    public void setGlobalOriginPointMode(int value) {
        if (value != globalOriginPointMode) {
            globalOriginPointMode = value;
            onParameterChanged("GlobalOriginPointMode");
        }
    }

    /**
     * Returns the parameter <code>globalOriginPointMode</code> (default: FREE_MODE).
     */
    public int getGlobalOriginPointMode() {
        // Only FIXED_MODE fixes origin points; MIXED_MODE defers to each link's origin point mode.
        return isUseDefaultParameters() ? FREE_MODE : globalOriginPointMode;
    }

    /**
     * Sets the parameter <code>globalDestinationPointMode</code>.
     */
    public void setGlobalDestinationPointMode(int value) {
        if (value != globalDestinationPointMode) {
            globalDestinationPointMode = value;
            onParameterChanged("GlobalDestinationPointMode");
        }
    }

    /**
     * Returns the parameter <code>globalDestinationPointMode</code> (default: FREE_MODE).
     */
    public int getGlobalDestinationPointMode() {
        return isUseDefaultParameters() ? FREE_MODE : globalDestinationPointMode;
    }

    /**
     * Sets the parameter <code>globalIncrementalNodeMovementMode</code>.
     */
    public void setGlobalIncrementalNodeMovementMode(int value) {
        if (value != globalIncrementalNodeMovementMode) {
            globalIncrementalNodeMovementMode = value;
            onParameterChanged("GlobalIncrementalNodeMovementMode");
        }
    }

    /**
     * Returns the parameter <code>globalIncrementalNodeMovementMode</code> (default: FREE_MODE).
     */
    public int getGlobalIncrementalNodeMovementMode() {
        return isUseDefaultParameters() ? FREE_MODE : globalIncrementalNodeMovementMode;
    }

    /**
     * Sets the parameter <code>neighborLinksAligned</code>.
     */
    public void setNeighborLinksAligned(boolean value) {
        if (value != neighborLinksAligned) {
            neighborLinksAligned = value;
            onParameterChanged("NeighborLinksAligned");
        }
    }

    /**
     * Returns the parameter <code>neighborLinksAligned</code> (default: true).
     */
    public boolean isNeighborLinksAligned() {
        return isUseDefaultParameters() ? true : neighborLinksAligned;
    }

    /**
     * Sets the parameter <code>intergraphConnectivityMode</code>.
     */
    public void setIntergraphConnectivityMode(boolean value) {
        if (value != intergraphConnectivityMode) {
            intergraphConnectivityMode = value;
            onParameterChanged("IntergraphConnectivityMode");
        }
    }

    /**
     * Returns the parameter <code>intergraphConnectivityMode</code> (default: false).
     */
    public boolean isIntergraphConnectivityMode() {
        // When true, layout connects intergraph links, but only on the non-nested path.
        return isUseDefaultParameters() ? false : intergraphConnectivityMode;
    }

    /**
     * Sets the parameter <code>linkStraighteningEnabled</code>.
     */
    public void setLinkStraighteningEnabled(boolean value) {
        if (value != linkStraighteningEnabled) {
            linkStraighteningEnabled = value;
            onParameterChanged("LinkStraighteningEnabled");
        }
    }

    /**
     * Returns the parameter <code>linkStraighteningEnabled</code> (default: true).
     */
    public boolean isLinkStraighteningEnabled() {
        return isUseDefaultParameters() ? true : linkStraighteningEnabled;
    }

    /**
     * Sets the parameter <code>backtrackCrossingReductionEnabled</code>.
     */
    public void setBacktrackCrossingReductionEnabled(boolean value) {
        if (value != backtrackCrossingReductionEnabled) {
            backtrackCrossingReductionEnabled = value;
            onParameterChanged("BacktrackCrossingReductionEnabled");
        }
    }

    /**
     * Returns the parameter <code>backtrackCrossingReductionEnabled</code> (default: true).
     */
    public boolean isBacktrackCrossingReductionEnabled() {
        return isUseDefaultParameters() ? true : backtrackCrossingReductionEnabled;
    }

    /**
     * Sets the parameter <code>medianCrossingValueEnabled</code>.
     */
    public void setMedianCrossingValueEnabled(boolean value) {
        if (value != medianCrossingValueEnabled) {
            medianCrossingValueEnabled = value;
            onParameterChanged("MedianCrossingValueEnabled");
        }
    }

    /**
     * Returns the parameter <code>medianCrossingValueEnabled</code> (default: true).
     */
    public boolean isMedianCrossingValueEnabled() {
        return isUseDefaultParameters() ? true : medianCrossingValueEnabled;
    }

    /**
     * Sets the parameter <code>numberOfLinkCrossingSweeps</code>.
     */
    public void setNumberOfLinkCrossingSweeps(int value) {
        if (value != numberOfLinkCrossingSweeps) {
            numberOfLinkCrossingSweeps = value;
            onParameterChanged("NumberOfLinkCrossingSweeps");
        }
    }

    /**
     * Returns the parameter <code>numberOfLinkCrossingSweeps</code> (default: 5).
     */
    public int getNumberOfLinkCrossingSweeps() {
        return isUseDefaultParameters() ? 5 : numberOfLinkCrossingSweeps;
    }

    /**
     * Sets the parameter <code>linkCrossingFineTuningEnabled</code>.
     */
    public void setLinkCrossingFineTuningEnabled(boolean value) {
        if (value != linkCrossingFineTuningEnabled) {
            linkCrossingFineTuningEnabled = value;
            onParameterChanged("LinkCrossingFineTuningEnabled");
        }
    }

    /**
     * Returns the parameter <code>linkCrossingFineTuningEnabled</code> (default: true).
     */
    public boolean isLinkCrossingFineTuningEnabled() {
        return isUseDefaultParameters() ? true : linkCrossingFineTuningEnabled;
    }

    /**
     * Sets the parameter <code>levelingStrategy</code>.
     */
    public void setLevelingStrategy(int value) {
        if (value != levelingStrategy) {
            levelingStrategy = value;
            onParameterChanged("LevelingStrategy");
        }
    }

    /**
     * Returns the parameter <code>levelingStrategy</code> (default: SEMI_OPTIMAL).
     */
    public int getLevelingStrategy() {
        return isUseDefaultParameters() ? SEMI_OPTIMAL : levelingStrategy;
    }

    /**
     * Sets the parameter <code>recursiveLayoutMode</code>.
     */
    public void setRecursiveLayoutMode(boolean value) {
        if (value != recursiveLayoutMode) {
            recursiveLayoutMode = value;
            onParameterChanged("RecursiveLayoutMode");
        }
    }

    /**
     * Returns the parameter <code>recursiveLayoutMode</code> (default: false).
     */
    public boolean isRecursiveLayoutMode() {
        // In layout, recursive mode takes effect only when the graph model has subgraphs.
        return isUseDefaultParameters() ? false : recursiveLayoutMode;
    }

    /**
     * Sets the parameter <code>recursiveLayoutFromAncestorAllowed</code>.
     */
    public void setRecursiveLayoutFromAncestorAllowed(boolean value) {
        if (value != recursiveLayoutFromAncestorAllowed) {
            recursiveLayoutFromAncestorAllowed = value;
            onParameterChanged("RecursiveLayoutFromAncestorAllowed");
        }
    }

    /**
     * Returns the parameter <code>recursiveLayoutFromAncestorAllowed</code> (default: true).
     */
    public boolean isRecursiveLayoutFromAncestorAllowed() {
        return isUseDefaultParameters() ? true : recursiveLayoutFromAncestorAllowed;
    }

    /**
     * Sets the parameter <code>labelLayoutEnabledDuringRecLayoutMode</code>.
     */
    public void setLabelLayoutEnabledDuringRecLayoutMode(boolean value) {
        if (value != labelLayoutEnabledDuringRecLayoutMode) {
            labelLayoutEnabledDuringRecLayoutMode = value;
            onParameterChanged("LabelLayoutEnabledDuringRecLayoutMode");
        }
    }

    /**
     * Returns the parameter <code>labelLayoutEnabledDuringRecLayoutMode</code> (default: true).
     */
    public boolean isLabelLayoutEnabledDuringRecLayoutMode() {
        // Besides this getter, the flag decides whether getLabelLayout creates a default label
        // layout.
        return isUseDefaultParameters() ? true : labelLayoutEnabledDuringRecLayoutMode;
    }

    /**
     * Sets the parameter <code>orthogonalStairCaseEliminationEnabled</code>.
     */
    public void setOrthogonalStairCaseEliminationEnabled(boolean value) {
        if (value != orthogonalStairCaseEliminationEnabled) {
            orthogonalStairCaseEliminationEnabled = value;
            onParameterChanged("OrthogonalStairCaseEliminationEnabled");
        }
    }

    /**
     * Returns the parameter <code>orthogonalStairCaseEliminationEnabled</code> (default: true).
     */
    public boolean isOrthogonalStairCaseEliminationEnabled() {
        return isUseDefaultParameters() ? true : orthogonalStairCaseEliminationEnabled;
    }

    /**
     * Sets the parameter <code>nonorthogonalBendEliminationEnabled</code>.
     */
    public void setNonorthogonalBendEliminationEnabled(boolean value) {
        if (value != nonorthogonalBendEliminationEnabled) {
            nonorthogonalBendEliminationEnabled = value;
            onParameterChanged("NonorthogonalBendEliminationEnabled");
        }
    }

    /**
     * Returns the parameter <code>nonorthogonalBendEliminationEnabled</code> (default: false).
     */
    public boolean isNonorthogonalBendEliminationEnabled() {
        return isUseDefaultParameters() ? false : nonorthogonalBendEliminationEnabled;
    }
    /**
     * Sets the position of the top left corner of the drawing. With the
     * default, the drawing is placed at the origin (in incremental mode, its
     * center stays where it was).
     */
    public void setPosition(IlvPoint point) {
        // Identity comparison: an equal but separate point still replaces the stored one and
        // notifies listeners. Passing DEFAULT_POSITION restores the default placement.
        if (point != position) {
            position = point;
            onParameterChanged("Position");
        }
    }

    /**
     * Returns the position of the top left corner of the drawing.
     */
    public IlvPoint getPosition() {
        // The stored object itself is returned, so copyParameters passes DEFAULT_POSITION on in a
        // form still recognized by identity.
        return isUseDefaultParameters() ? DEFAULT_POSITION : position;
    }

    /**
     * Returns the label layout used for the labels in recursive layout mode.
     * While the label layout is enabled during recursive layout mode and no
     * label layout was set, a default annealing label layout is created.
     */
    public IlvAnnealingLabelLayout getLabelLayout() {
        // Once created, it is kept, even if the flag is turned off later. While the flag is off
        // and nothing was set, null is returned.
        if (labelLayout == null && isLabelLayoutEnabledDuringRecLayoutMode()) {
            labelLayout = new IlvAnnealingLabelLayout();
        }
        return labelLayout;
    }

    /**
     * Sets the label layout used for the labels.
     */
    public void setLabelLayout(IlvAnnealingLabelLayout layout) {
        // Sending no change notification; setting null lets getLabelLayout create a default again
        // while the flag is on.
        labelLayout = layout;
    }

    // ---- constraints ----

    /**
     * Adds a constraint.
     */
    public void addConstraint(IlvHierarchicalConstraint constraint) {
        // Every change to the constraint set notifies listeners under the name Constraints, as
        // setConstraintManager does.
        constraintManager.addConstraint(constraint);
        onParameterChanged("Constraints");
    }

    /**
     * Removes a constraint.
     */
    public void removeConstraint(IlvHierarchicalConstraint constraint) {
        constraintManager.removeConstraint(constraint);
        onParameterChanged("Constraints");
    }

    /**
     * Removes all constraints.
     */
    public void removeAllConstraints() {
        constraintManager.removeAllConstraints();
        onParameterChanged("Constraints");
    }

    /**
     * Returns the constraints.
     */
    public Enumeration getConstraints() {
        return constraintManager.getConstraints();
    }

    /**
     * Returns the objects associated with a node: its node groups (kind 0),
     * the constraints that have it as first subject (kind 1) or as second
     * subject (kind 2). Returns null if there is none.
     */
    public Vector getAssociatedObjects(Object node, int kind) {
        Vector result = new Vector();
        // Kind 0 scans the manager's node groups for those that contain the node.
        if (kind == 0) {
            for (Enumeration e = constraintManager.getNodeGroups(); e.hasMoreElements();) {
                IlvNodeGroup group = (IlvNodeGroup)e.nextElement();
                if (group.contains(node)) {
                    result.addElement(group);
                }
            }
        } else {
            for (Enumeration e = constraintManager.getConstraints(); e.hasMoreElements();) {
                IlvHierarchicalConstraint c = (IlvHierarchicalConstraint)e.nextElement();
                // Any kind other than 0 and 1 selects the secondary target, so it behaves like 2.
                // Targets are compared by identity.
                Object subject = (kind == 1) ? c.getTarget() : c.getSecondaryTarget();
                if (subject == node) {
                    result.addElement(c);
                }
            }
        }
        // An empty result is reported as null, not as an empty Vector.
        return result.size() == 0 ? null : result;
    }

    // ---- per node parameters ----

    private int getInt(Object obj, String name, int defaultValue) {
        Object value = getProperty(getGraphModel(), obj, name);
        // A missing property, or a value of another type, yields the default.
        return (value instanceof Integer) ? ((Integer)value).intValue() : defaultValue;
    }

    private void setInt(Object obj, String name, int value, int defaultValue) {
        // Storing the default removes the property, so an absent property and the default mean the
        // same. Example: setSpecNodeLevelIndex(node, -1) clears any level index. Listeners are
        // notified even when nothing changed.
        setProperty(getGraphModel(), obj, name,
                    value == defaultValue ? null : Integer.valueOf(value));
        onParameterChanged(obj, name);
    }

    /**
     * Sets the number of ports of a node on a side (EAST, WEST, NORTH or SOUTH).
     */
    public void setNumberOfPorts(Object node, int side, int numberOfPorts) {
        // Example: EAST is 6, so the east count is stored under NumberOfPorts6; storing -1 removes
        // it.
        setInt(node, NUMBER_OF_PORTS + side, numberOfPorts, -1);
    }

    /**
     * Returns the number of ports of a node on a side, or -1 if not
     * specified.
     */
    public int getNumberOfPorts(Object node, int side) {
        return isUseDefaultParameters() ? -1 : getInt(node, NUMBER_OF_PORTS + side, -1);
    }

    // The node parameters of the bean info name one accessor pair per side.
    public void setEastNumberOfPorts(Object node, int numberOfPorts) {
        setNumberOfPorts(node, EAST, numberOfPorts);
    }

    public int getEastNumberOfPorts(Object node) {
        return getNumberOfPorts(node, EAST);
    }

    public void setWestNumberOfPorts(Object node, int numberOfPorts) {
        setNumberOfPorts(node, WEST, numberOfPorts);
    }

    public int getWestNumberOfPorts(Object node) {
        return getNumberOfPorts(node, WEST);
    }

    public void setNorthNumberOfPorts(Object node, int numberOfPorts) {
        setNumberOfPorts(node, NORTH, numberOfPorts);
    }

    public int getNorthNumberOfPorts(Object node) {
        return getNumberOfPorts(node, NORTH);
    }

    public void setSouthNumberOfPorts(Object node, int numberOfPorts) {
        setNumberOfPorts(node, SOUTH, numberOfPorts);
    }

    public int getSouthNumberOfPorts(Object node) {
        return getNumberOfPorts(node, SOUTH);
    }

    /**
     * Sets the level index that the node should get, or -1.
     */
    public void setSpecNodeLevelIndex(Object node, int index) {
        // -1 is both the default and the unset value, so passing it clears the property.
        setInt(node, NODE_LEVEL_INDEX, index, -1);
    }

    /**
     * Returns the level index that the node should get, or -1.
     */
    public int getSpecNodeLevelIndex(Object node) {
        return isUseDefaultParameters() ? -1 : getInt(node, NODE_LEVEL_INDEX, -1);
    }

    /**
     * Sets the position index that the node should get in its level, or -1.
     */
    public void setSpecNodePositionIndex(Object node, int index) {
        setInt(node, NODE_POSITION_INDEX, index, -1);
    }

    /**
     * Returns the position index that the node should get in its level, or
     * -1.
     */
    public int getSpecNodePositionIndex(Object node) {
        return isUseDefaultParameters() ? -1 : getInt(node, NODE_POSITION_INDEX, -1);
    }

    /**
     * Returns the level index computed for the node by the last layout, or -1.
     */
    public int getCalcNodeLevelIndex(Object node) {
        // Unlike the Spec getters, the Calc getters read the stored value even while default
        // parameters are used, because the values come from setCalcNodeLevelIndex and
        // setCalcNodePositionIndex.
        return getInt(node, CALC_LEVEL_INDEX, -1);
    }

    /**
     * Returns the position index in its level computed for the node by the
     * last layout, or -1.
     */
    public int getCalcNodePositionIndex(Object node) {
        return getInt(node, CALC_POSITION_INDEX, -1);
    }

    /**
     * Sets the box of a node before it was expanded (incremental mode).
     */
    public void setIncrementalNodeBoxForExpand(Object node, IlvRect box) {
        // Stored as given, without the default check that setInt applies; listeners are notified
        // each time.
        setProperty(getGraphModel(), node, NODE_BOX_FOR_EXPAND, box);
        onParameterChanged(node, NODE_BOX_FOR_EXPAND);
    }

    /**
     * Returns the box of a node before it was expanded, or null.
     */
    public IlvRect getIncrementalNodeBoxForExpand(Object node) {
        // Under default parameters, or when no box was stored, the result is null.
        return isUseDefaultParameters() ? null : (IlvRect)getProperty(getGraphModel(), node, NODE_BOX_FOR_EXPAND);
    }

    /**
     * Sets the movement mode of a node in incremental mode.
     */
    public void setIncrementalNodeMovementMode(Object node, int mode) {
        // FREE_MODE is the default, and passing it clears the property.
        setInt(node, NODE_MOVEMENT_MODE, mode, FREE_MODE);
    }

    /**
     * Returns the movement mode of a node in incremental mode.
     */
    public int getIncrementalNodeMovementMode(Object node) {
        return isUseDefaultParameters() ? FREE_MODE : getInt(node, NODE_MOVEMENT_MODE, FREE_MODE);
    }

    // ---- per link parameters ----

    /**
     * Sets the style of a link (used when the global link style is
     * MIXED_STYLE).
     */
    public void setLinkStyle(Object link, int style) {
        // POLYLINE_STYLE is the default and clears the property. The per link style matters when
        // the global style is MIXED_STYLE, which configureGraph passes to the graph as 98.
        setInt(link, LINK_STYLE, style, POLYLINE_STYLE);
    }

    /**
     * Returns the style of a link.
     */
    public int getLinkStyle(Object link) {
        return isUseDefaultParameters() ? POLYLINE_STYLE : getInt(link, LINK_STYLE, POLYLINE_STYLE);
    }

    /**
     * Sets the priority of a link. Links of high priority are preferably kept
     * short and straight.
     */
    public void setLinkPriority(Object link, float priority) {
        // 1 is the default priority and is stored as no property at all.
        setProperty(getGraphModel(), link, LINK_PRIORITY,
                    priority == 1f ? null : Float.valueOf(priority));
        onParameterChanged(link, LINK_PRIORITY);
    }

    /**
     * Returns the priority of a link (default 1).
     */
    public float getLinkPriority(Object link) {
        Object value = getProperty(getGraphModel(), link, LINK_PRIORITY);
        // A missing value, a non-Float value, or default parameters all give 1.
        return (value instanceof Float && !isUseDefaultParameters()) ? ((Float)value).floatValue() : 1f;
    }

    /**
     * Sets the side of the source node where the link starts.
     */
    public void setFromPortSide(Object link, int side) {
        // UNSPECIFIED (-1) is the default and clears the property.
        setInt(link, FROM_PORT_SIDE, side, UNSPECIFIED);
    }

    /**
     * Returns the side of the source node where the link starts.
     */
    public int getFromPortSide(Object link) {
        return isUseDefaultParameters() ? UNSPECIFIED : getInt(link, FROM_PORT_SIDE, UNSPECIFIED);
    }

    /**
     * Sets the side of the target node where the link ends.
     */
    public void setToPortSide(Object link, int side) {
        setInt(link, TO_PORT_SIDE, side, UNSPECIFIED);
    }

    /**
     * Returns the side of the target node where the link ends.
     */
    public int getToPortSide(Object link) {
        return isUseDefaultParameters() ? UNSPECIFIED : getInt(link, TO_PORT_SIDE, UNSPECIFIED);
    }

    /**
     * Sets the index of the port of the source node where the link starts.
     */
    public void setFromPortIndex(Object link, int index) {
        // -1 leaves the port index unspecified and clears the property.
        setInt(link, FROM_PORT_INDEX, index, -1);
    }

    /**
     * Returns the index of the port of the source node where the link
     * starts.
     */
    public int getFromPortIndex(Object link) {
        return isUseDefaultParameters() ? -1 : getInt(link, FROM_PORT_INDEX, -1);
    }

    /**
     * Sets the index of the port of the target node where the link ends.
     */
    public void setToPortIndex(Object link, int index) {
        setInt(link, TO_PORT_INDEX, index, -1);
    }

    /**
     * Returns the index of the port of the target node where the link ends.
     */
    public int getToPortIndex(Object link) {
        return isUseDefaultParameters() ? -1 : getInt(link, TO_PORT_INDEX, -1);
    }

    /**
     * Sets the origin point mode of a link (used when the global mode is
     * MIXED_MODE).
     */
    public void setOriginPointMode(Object link, int mode) {
        // isOriginPointFixed reads this only when the global origin point mode is MIXED_MODE.
        setInt(link, ORIGIN_POINT_MODE, mode, FREE_MODE);
    }

    /**
     * Returns the origin point mode of a link.
     */
    public int getOriginPointMode(Object link) {
        return isUseDefaultParameters() ? FREE_MODE : getInt(link, ORIGIN_POINT_MODE, FREE_MODE);
    }

    /**
     * Sets the destination point mode of a link (used when the global mode
     * is MIXED_MODE).
     */
    public void setDestinationPointMode(Object link, int mode) {
        // isDestinationPointFixed reads this only when the global destination point mode is
        // MIXED_MODE.
        setInt(link, DESTINATION_POINT_MODE, mode, FREE_MODE);
    }

    /**
     * Returns the destination point mode of a link.
     */
    public int getDestinationPointMode(Object link) {
        return isUseDefaultParameters() ? FREE_MODE : getInt(link, DESTINATION_POINT_MODE, FREE_MODE);
    }

    // ---- named properties ----

    @Override
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String name,
                                                                        boolean withDefaults) {
        // Each factory hands this layout, the withDefaults flag and, for node and link properties,
        // the graphic to the matching hierarchical property class.
        return new IlvHierarchicalLayoutGrapherProperty(name, this, withDefaults);
    }

    @Override
    protected IlvGraphLayoutNodeProperty createLayoutNodeProperty(String name,
                                                                  IlvGraphic node,
                                                                  boolean withDefaults) {
        return new IlvHierarchicalLayoutNodeProperty(name, this, node, withDefaults);
    }

    @Override
    protected IlvGraphLayoutLinkProperty createLayoutLinkProperty(String name,
                                                                  IlvGraphic link,
                                                                  boolean withDefaults) {
        return new IlvHierarchicalLayoutLinkProperty(name, this, link, withDefaults);
    }
}
