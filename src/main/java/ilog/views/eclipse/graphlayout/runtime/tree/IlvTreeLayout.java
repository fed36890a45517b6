package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.IlvSplineLinkFilter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.BaseSubgraphData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SplineRouter;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvSubgraphCorrectionInterface;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Tree layout algorithm. Arranges the nodes of a graph as one or more trees,
 * with several layout modes (free, level, radial, alternating radial,
 * tip-over variants and balloon).
 */
public class IlvTreeLayout extends IlvGraphLayout {

    /**
     * Per-instance names built from the instance id of this layout.
     */
    String nodeKey;
    /**
     * Both keys embed getInstanceId(), so they differ from one instance id to another.
     */
    String linkKey;

    // Link styles.

    public static final int NO_RESHAPE_STYLE = 0;
    public static final int STRAIGHT_LINE_STYLE = 1;
    public static final int ORTHOGONAL_STYLE = 2;
    /**
     * MIXED_STYLE is global only. setLinkStyle rejects it for a single link, and under it each
     * link's own style decides.
     */
    public static final int MIXED_STYLE = 99;


    // Connector styles.

    public static final int AUTOMATIC_PINS = 0;
    public static final int CENTERED_PINS = 1;
    public static final int CLIPPED_PINS = 2;
    public static final int EVENLY_SPACED_PINS = 3;

    // Sides, alignments and level alignments.

    public static final int EAST = 6;
    public static final int WEST = 7;
    public static final int NORTH = 8;
    public static final int SOUTH = 9;
    public static final int CENTER = 0;
    public static final int BORDER_CENTER = 5;
    public static final int TIP_OVER = 10;
    /**
     * TIP_OVER_EAST and TIP_OVER share the value 10, so they cannot be told apart once stored.
     */
    public static final int TIP_OVER_EAST = 10;
    public static final int TIP_OVER_WEST = 12;
    public static final int TIP_OVER_EAST_WEST = 13;
    public static final int TIP_OVER_BOTH_SIDES = 11;
    public static final int MIXED = 99;

    // Child alignments.

    public static final int UNSPECIFIED = -1;
    public static final int EAST_NEIGHBOR = 14;
    public static final int WEST_NEIGHBOR = 15;
    public static final int TIP_OVER_ASSOCIATE_BOTH_SIDES = 16;
    /**
     * These child alignments are package-private but still accepted by setChildAlignment.
     */
    static final int EAST_ASSOCIATE = 17;
    static final int WEST_ASSOCIATE = 18;

    // Layout modes.

    public static final int FREE = 0;
    public static final int LEVEL = 1;
    public static final int RADIAL = 2;
    public static final int ALTERNATING_RADIAL = 3;
    public static final int BALLOON = 7;
    public static final int TIP_LEAVES_OVER = 4;
    public static final int TIP_ROOTS_OVER = 5;
    public static final int TIP_ROOTS_AND_LEAVES_OVER = 6;

    // Balloon angle spacings.

    public static final int REGULAR = 0;
    public static final int FAST_PROPORTIONAL = 1;
    public static final int PROPORTIONAL = 2;

    // Balloon radius modes.

    public static final int VARIABLE_RADIUS = 0;
    public static final int UNIFORM_LEAVES_RADIUS = 1;
    public static final int UNIFORM_RADIUS = 2;
    public static final int OPTIMIZED_VARIABLE_RADIUS = 3;
    public static final int OPTIMIZED_UNIFORM_LEAVES_RADIUS = 4;

    /**
     * Default value of the GlobalLinkStyle property.
     */
    static final int DEFAULT_GLOBAL_LINK_STYLE = STRAIGHT_LINE_STYLE;
    private int globalLinkStyle;
    /**
     * Default value of the ConnectorStyle property.
     */
    static final int DEFAULT_CONNECTOR_STYLE = AUTOMATIC_PINS;
    private int connectorStyle;
    /**
     * Default value of the GlobalAlignment property.
     */
    static final int DEFAULT_GLOBAL_ALIGNMENT = CENTER;

    private int globalAlignment;
    /**
     * Default value of the LayoutMode property.
     */
    static final int DEFAULT_LAYOUT_MODE = REGULAR;
    /**
     * DEFAULT_LAYOUT_MODE is REGULAR, whose value 0 equals FREE, so the default mode is FREE.
     */
    private int layoutMode;
    /**
     * Default value of balloon layout BalloonAngleSpacing property.
     */
    static final int DEFAULT_BALLOON_ANGLE_SPACING = PROPORTIONAL;
    private int balloonAngleSpacing;
    /**
     * Default value of the balloon layout BalloonRadiusMode property.
     */
    static final int DEFAULT_BALLOON_RADIUS_MODE = OPTIMIZED_UNIFORM_LEAVES_RADIUS;
    private int balloonRadiusMode;
    /**
     * Default value of the FlowDirection property.
     */
    static final int DEFAULT_FLOW_DIRECTION = 2;
    /**
     * Only 1, 2, 4 and 8 are accepted. configureGraph maps them to orientations and spacing axes.
     */
    private int flowDirection;
    /**
     * Default value of the LevelAlignment property.
     */
    static final int DEFAULT_LEVEL_ALIGNMENT = FREE;
    private int levelAlignment;
    /**
     * Default value of the SiblingOffset property.
     */
    static final float DEFAULT_SIBLING_OFFSET = 40;
    private float siblingOffset;
    /**
     * Default value of the ParentChildOffset property.
     */
    static final float DEFAULT_PARENT_CHILD_OFFSET = 40;
    private float parentChildOffset;
    /**
     * Default value of the BranchOffset property.
     */
    static final float DEFAULT_BRANCH_OFFSET = 40;
    private float branchOffset;
    /**
     * Default value of the TipOverBranchOffset property.
     */
    static final float DEFAULT_TIP_OVER_BRANCH_OFFSET = 40;
    private float tipOverBranchOffset;
    /**
     * Default value of the AssociateOffset property.
     */
    static final float DEFAULT_ASSOCIATE_OFFSET = 30;
    private float associateOffset;
    /**
     * Default value of the ParentChildAssociateOffset property.
     */
    static final float DEFAULT_PARENT_CHILD_ASSOCIATE_OFFSET = 30;
    private float parentChildAssociateOffset;
    /**
     * Default value of the AspectRatio property.
     */
    static final float DEFAULT_ASPECT_RATIO = 1;
    private float aspectRatio;
    /**
     * Default value of the OverlapPercentage property.
     */
    static final float DEFAULT_OVERLAP_PERCENTAGE = 30;
    private float overlapPercentage;
    /**
     * Default value of the OrthForkPercentage property.
     */
    static final float DEFAULT_ORTH_FORK_PERCENTAGE = 45;
    private float orthForkPercentage;
    /**
     * Default value of the MaxChildrenAngle property.
     */
    static final int DEFAULT_MAX_CHILDREN_ANGLE = 0;
    private int maxChildrenAngle;
    /**
     * Default value of the first circle evenly spacing option.
     */
    static final boolean DEFAULT_FIRST_CIRCLE_EVENLY_SPACING = false;
    private boolean firstCircleEvenlySpacing;
    /**
     * Default value of the respect nodes sizes property.
     */
    static final boolean DEFAULT_RESPECT_NODE_SIZES = true;
    private boolean respectNodeSizes;
    /**
     * Default value of the IncrementalMode property.
     */
    static final boolean DEFAULT_INCREMENTAL_MODE = true;
    private boolean incrementalMode;
    /**
     * Default value of the AllLevelsAlternating property.
     */
    static final boolean DEFAULT_ALL_LEVELS_ALTERNATING = false;
    private boolean allLevelsAlternating;
    /**
     * Default value of the NumberOfAlternatingCircles property.
     */
    static final int DEFAULT_NUMBER_OF_ALTERNATING_CIRCLES = 2;
    private int numberOfAlternatingCircles;
    /**
     * Default value of the NonTreeLinksStraight property.
     */
    static final boolean DEFAULT_NON_TREE_LINKS_STRAIGHT = false;
    private boolean nonTreeLinksStraight;
    /**
     * Value of the position property, or null.
     */
    private IlvPoint position;
    /**
     * Value of the RootPosition property.
     */
    private boolean rootPosition;
    /**
     * Value of the InvisibleRootUsed property.
     */
    private boolean invisibleRootUsed;
    /**
     * Default value of the IntergraphConnectivityMode property.
     *
     * @see #setIntergraphConnectivityMode(boolean)
     * @see #isIntergraphConnectivityMode()
     */
    static final boolean DEFAULT_INTERGRAPH_CONNECTIVITY_MODE = true;
    private boolean intergraphConnectivityMode;
    /**
     * Default value of the RecursiveLeafLayoutMode property.
     */
    static final boolean DEFAULT_RECURSIVE_LEAF_LAYOUT_MODE = false;
    private boolean recursiveLeafLayoutMode;
    /**
     * Default value of the RecursiveLayoutFromAncestorAllowed property.
     */
    static final boolean DEFAULT_RECURSIVE_LAYOUT_FROM_ANCESTOR_ALLOWED = true;
    private boolean recursiveLayoutFromAncestorAllowed;
    /**
     * Default value of the BalloonStartAngle property.
     */
    static final int DEFAULT_BALLOON_START_ANGLE = 0;
    private int balloonStartAngle;
    /**
     * Default value of the balloon layout BalloonRootChildrenAngle property.
     */
    static final int DEFAULT_BALLOON_ROOT_CHILDREN_ANGLE = 360;
    private int balloonRootChildrenAngle;
    /**
     * Default value of the balloon layout BalloonInnerChildrenAngle property.
     */
    static final int DEFAULT_BALLOON_INNER_CHILDREN_ANGLE = 360;
    private int balloonInnerChildrenAngle;
    /**
     * Default value of the balloon layout BalloonLeafChildrenAngle property.
     */
    static final int DEFAULT_BALLOON_LEAF_CHILDREN_ANGLE = 360;
    private int balloonLeafChildrenAngle;
    /**
     * Default value of the CategorizingLinksWithoutLayout property.
     */
    static final boolean DEFAULT_CATEGORIZING_LINKS_WITHOUT_LAYOUT = false;
    private boolean categorizingLinksWithoutLayout;
    /**
     * Default value of the NodeComparator property.
     */
    static final Comparator DEFAULT_NODE_COMPARATOR = null;
    private Comparator nodeComparator;
    /**
     * Taken from the TGraph at the start of each run; null before the first run.
     */
    private PercCompleteController percentCompleteController;
    /**
     * Whether the layout can currently be stopped immediately.
     */
    private boolean stoppable;
    /**
     * Set by canContinue once time runs out or a stop is requested, and reset at the
     * start of each run.
     */
    private boolean layoutTimedOut;
    // Roots of trees specified by user.
    Vector specifiedRoots;
    // Roots of trees as computed by the algorithm.
    Vector calcRoots;
    // Forward tree links as computed by the algorithm.
    Vector calcForwardTreeLinks;
    // Backward tree links as computed by the algorithm.
    Vector calcBackwardTreeLinks;
    // Non tree links as computed by the algorithm.
    Vector calcNonTreeLinks;
    /**
     * This is a cache for applyRadialAngles: the last arc table, and below it the spline ratio
     * that table was built for.
     */
    private double[] radialAngles = null;
    private double lastRadialAngle = 1;

    /**
     * True while an ancestor tree layout lays out this layout's graph as part of its own run.
     */
    private transient boolean inSubgraphLayout;

    /**
     * Holds the sub-layouts flagged inSubgraphLayout during the current run; null outside a
     * recursive run.
     */
    private transient ArrayList subgraphLayouts;

    /**
     * Set by isLocalRecursiveLayoutNeeded and cleared after every run. When it is non-null, layout
     * takes layoutWithSubgraphs.
     */
    private transient IlvLayoutProvider layoutProvider;

    /**
     * Position of this layout within the provider's layout for its graph, used to find the
     * matching layout of each subgraph.
     */
    private transient String layoutPositionKey;

    private transient IlvSubgraphCorrectionInterface subgraphCorrectionInterface;

    /**
     * Default constructor.
     */
    public IlvTreeLayout() {
        super();
    }

    /**
     * Copy constructor.
     *
     * @param copy the tree layout to copy.
     */
    public IlvTreeLayout(IlvTreeLayout copy) {
        super(copy);
    }

    @Override
	protected void init() {
        super.init();
        // Builds the instance keys before any parameter is initialized.
        initNodeAndLinkKeys();
        globalLinkStyle = DEFAULT_GLOBAL_LINK_STYLE;
        connectorStyle = DEFAULT_CONNECTOR_STYLE;
        globalAlignment = DEFAULT_GLOBAL_ALIGNMENT;
        layoutMode = DEFAULT_LAYOUT_MODE;
        balloonAngleSpacing = DEFAULT_BALLOON_ANGLE_SPACING;
        balloonRadiusMode = DEFAULT_BALLOON_RADIUS_MODE;
        flowDirection = DEFAULT_FLOW_DIRECTION;
        levelAlignment = DEFAULT_LEVEL_ALIGNMENT;
        siblingOffset = DEFAULT_SIBLING_OFFSET;
        parentChildOffset = DEFAULT_PARENT_CHILD_OFFSET;
        branchOffset = DEFAULT_BRANCH_OFFSET;
        tipOverBranchOffset = DEFAULT_TIP_OVER_BRANCH_OFFSET;
        associateOffset = DEFAULT_ASSOCIATE_OFFSET;
        parentChildAssociateOffset = DEFAULT_PARENT_CHILD_ASSOCIATE_OFFSET;
        aspectRatio = DEFAULT_ASPECT_RATIO;
        overlapPercentage = DEFAULT_OVERLAP_PERCENTAGE;
        orthForkPercentage = DEFAULT_ORTH_FORK_PERCENTAGE;
        maxChildrenAngle = DEFAULT_MAX_CHILDREN_ANGLE;
        balloonStartAngle = DEFAULT_BALLOON_START_ANGLE;
        balloonRootChildrenAngle = DEFAULT_BALLOON_ROOT_CHILDREN_ANGLE;
        balloonInnerChildrenAngle = DEFAULT_BALLOON_INNER_CHILDREN_ANGLE;
        balloonLeafChildrenAngle = DEFAULT_BALLOON_LEAF_CHILDREN_ANGLE;
        categorizingLinksWithoutLayout = DEFAULT_CATEGORIZING_LINKS_WITHOUT_LAYOUT;
        nodeComparator = DEFAULT_NODE_COMPARATOR;
        firstCircleEvenlySpacing = DEFAULT_FIRST_CIRCLE_EVENLY_SPACING;
        respectNodeSizes = DEFAULT_RESPECT_NODE_SIZES;
        incrementalMode = DEFAULT_INCREMENTAL_MODE;
        allLevelsAlternating = DEFAULT_ALL_LEVELS_ALTERNATING;
        numberOfAlternatingCircles = DEFAULT_NUMBER_OF_ALTERNATING_CIRCLES;
        nonTreeLinksStraight = DEFAULT_NON_TREE_LINKS_STRAIGHT;
        intergraphConnectivityMode = DEFAULT_INTERGRAPH_CONNECTIVITY_MODE;
        recursiveLeafLayoutMode = DEFAULT_RECURSIVE_LEAF_LAYOUT_MODE;
        recursiveLayoutFromAncestorAllowed = DEFAULT_RECURSIVE_LAYOUT_FROM_ANCESTOR_ALLOWED;
        // These three have no DEFAULT_ constants; their getters hard-code the same defaults.
        rootPosition = true;
        position = null;
        invisibleRootUsed = false;
        stoppable = true;
        // The root lists always exist. The three link category lists stay null while link
        // categorization is off.
        specifiedRoots = new Vector(3, 3);
        calcRoots = new Vector(3, 3);
        calcForwardTreeLinks = null;
        calcBackwardTreeLinks = null;
        calcNonTreeLinks = null;
    }
    
    private void initNodeAndLinkKeys() {
		
    		nodeKey = "__ilvTreeLayoutNode" + getInstanceId();
    		linkKey = "__ilvTreeLayoutLink" + getInstanceId();
    }

    @Override
	public IlvGraphLayout copy() {
        return new IlvTreeLayout(this);
    }

    @Override
	public void copyParameters(IlvGraphLayout gl) {
        super.copyParameters(gl);
        // This method does not copy the position, RootPosition, roots, or any per-node or per-link
        // setting.
        if (gl instanceof IlvTreeLayout) {
            IlvTreeLayout layout = (IlvTreeLayout) gl;
            setGlobalLinkStyle(layout.getGlobalLinkStyle());
            setConnectorStyle(layout.getConnectorStyle());
            setGlobalAlignment(layout.getGlobalAlignment());
            setLayoutMode(layout.getLayoutMode());
            setBalloonAngleSpacing(layout.getBalloonAngleSpacing());
            setBalloonRadiusMode(layout.getBalloonRadiusMode());
            setFlowDirection(layout.getFlowDirection());
            setLevelAlignment(layout.getLevelAlignment());
            setSiblingOffset(layout.getSiblingOffset());
            setParentChildOffset(layout.getParentChildOffset());
            setBranchOffset(layout.getBranchOffset());
            setTipOverBranchOffset(layout.getTipOverBranchOffset());
            setAssociateOffset(layout.getAssociateOffset());
            setParentChildAssociateOffset(layout.getParentChildAssociateOffset());
            setAspectRatio(layout.getAspectRatio());
            setOverlapPercentage(layout.getOverlapPercentage());
            setOrthForkPercentage(layout.getOrthForkPercentage());
            setMaxChildrenAngle(layout.getMaxChildrenAngle());
            setBalloonStartAngle(layout.getBalloonStartAngle());
            setBalloonRootChildrenAngle(layout.getBalloonRootChildrenAngle());
            setBalloonInnerChildrenAngle(layout.getBalloonInnerChildrenAngle());
            setBalloonLeafChildrenAngle(layout.getBalloonLeafChildrenAngle());
            setNodeComparator(layout.getNodeComparator());
            setFirstCircleEvenlySpacing(layout.isFirstCircleEvenlySpacing());
            setRespectNodeSizes(layout.isRespectNodeSizes());
            setIncrementalMode(layout.isIncrementalMode());
            setAllLevelsAlternating(layout.isAllLevelsAlternating());
            setNumberOfAlternatingCircles(layout.getNumberOfAlternatingCircles());
            setNonTreeLinksStraight(layout.isNonTreeLinksStraight());
            setInvisibleRootUsed(layout.isInvisibleRootUsed());
            // Copying this flag creates or drops the three category lists on this layout.
            setCategorizingLinks(layout.isCategorizingLinks());
            setCategorizingLinksWithoutLayout(layout.isCategorizingLinksWithoutLayout());
            setIntergraphConnectivityMode(layout.isIntergraphConnectivityMode());
            setRecursiveLeafLayoutMode(layout.isRecursiveLeafLayoutMode());
            setRecursiveLayoutFromAncestorAllowed(layout.isRecursiveLayoutFromAncestorAllowed());
        }
    }

    @Override
	protected void layout(boolean layoutFromScratch) throws IlvGraphLayoutException {
        resetRunState();
        try {
            // The recursive path needs the recursive leaf conditions and also a provider, which
            // only isLocalRecursiveLayoutNeeded sets. Without a provider the layout stays flat
            // even in recursive leaf mode.
            if (usesRecursiveLeafLayout() && layoutProvider != null) {
                layoutWithSubgraphs(layoutFromScratch);
            } else {
                layoutFlat(layoutFromScratch);
            }
        } finally {
            // This runs even when the layout throws. Sub-layouts collected by
            // isLocalRecursiveLayoutNeeded get inSubgraphLayout cleared and the provider is
            // dropped, so the next run takes the flat path unless isLocalRecursiveLayoutNeeded is
            // called again.
            endSubgraphLayouts();
        }
    }

    private void layoutWithSubgraphs(final boolean layoutFromScratch) throws IlvGraphLayoutException {
        IlvGraphModel originalModel = getGraphModel();
        // make a derived model which exclude the subgraphs
        BaseSubgraphData graphModel = new BaseSubgraphData() {
            @Override
            protected boolean ignoreSubgraph(Object subgraphObject, IlvGraphModel sourceModel) {
                // ignoreSubgraph answers true for a subgraph whose layout at the same position is
                // not a tree layout collected for this run, meaning it is not flagged
                // inSubgraphLayout.
                return getSubgraphTreeLayout(sourceModel, true) == null;
            }

            @Override
            protected void makeLinkStraight(Object linkObject, IlvGraphModel sourceModel) throws IlvInappropriateLinkException {
                // These links are reshaped with STRAIGHT_LINE_STYLE whatever the global link style
                // is, using the layoutFromScratch flag of the current run.
                ReshapeLinkUtil.reshapeLink(sourceModel, IlvTreeLayout.this, linkObject, IlvTreeLayout.STRAIGHT_LINE_STYLE, null, null, 0, 0, null, layoutFromScratch);
            }
        };
        graphModel.collectData(originalModel);
        // The derived model replaces the attached model for the whole run. The markCalc methods
        // detect it through instanceof BaseSubgraphData and map nodes and links back with
        // getOriginal.
        setGraphModel(graphModel);
        try {
            TGraph g = new TGraph(this);
            callLayoutStepPerformedIfNeeded();
            int derivedCount = graphModel.getFlattenedSubgraphsCount();
            percentCompleteController = g.getProgress();
            // The step estimate counts the flattened subgraphs; layoutFlat passes 0 here.
            percentCompleteController.setStepEstimation(g.setupPercentages(derivedCount));
            g.initFromModel((IlvGraphModel) graphModel);
            if (canContinue()) {
                TSpanTree weightAlgo = new TSpanTree(g, true);
                // Here the spanning tree is built with layoutSubGraphs and a constructor flag of
                // true, where layoutFlat uses layoutSpanTree and isIntergraphConnectivityMode().
                weightAlgo.layoutSubGraphs();
                weightAlgo.release();
            }
            // The prepared subgraphs are then handled by layoutGraph, innermost first.
            g.prepareSubgraphs();
            layoutGraph(g, layoutFromScratch);
            // From here on, positions are written into the model. Until finishLayout sets the flag
            // back, stopImmediately refuses to stop the run.
            stoppable = false;
            g.applyLayout(layoutFromScratch);
            g.reset();
            // Spline routing runs last, after positions are applied and the graph is reset. It is
            // skipped once the time limit is hit.
            if (canContinue()) {
                routeSplines(layoutFromScratch, g.getPercentK(), true, false);
            }
        } finally {
            // The caller's model is restored even on failure. finishLayout below runs only when
            // the layout completed without throwing.
            graphModel.clean();
            setGraphModel(originalModel);
        }
        finishLayout();
    }

    private void layoutFlat(boolean layoutFromScratch) throws IlvGraphLayoutException {
        IlvGraphModel gm = getGraphModel();
        TGraph g = new TGraph(this);
        callLayoutStepPerformedIfNeeded();
        percentCompleteController = g.getProgress();
        percentCompleteController.setStepEstimation(g.setupPercentages(0));
        g.initFromModel(gm);
        // Intergraph links are connected before the spanning tree is built, and the tree is built
        // with the same mode flag.
        if (isIntergraphConnectivityMode()) {
            g.connectInterGraphLinks();
        }
        if (canContinue()) {
            TSpanTree weightAlgo = new TSpanTree(g, isIntergraphConnectivityMode());
            weightAlgo.layoutSpanTree();
            weightAlgo.release();
        }
        // In categorize-only mode no positions are written and no splines are routed. stoppable
        // stays true for the whole run.
        if (isCategorizingLinksWithoutLayout()) {
            // only categorize grapher links
            g.syncLayoutState();
            g.reset();
        }
        else {
            applyLayoutMode(g);
            // This follows the same rule as the recursive path: once positions start to be
            // applied, a stop request is refused.
            stoppable = false;
            g.applyLayout(layoutFromScratch);
            g.reset();
            if (canContinue()) {
                routeSplines(layoutFromScratch, g.getPercentK(), true, false);
            }
        }
        finishLayout();
    }

    private void routeSplines(boolean layoutFromScratch, float percentK, boolean placeLabels, boolean initializeWithDefaultRoutingStyle) throws IlvGraphLayoutException {
        int globalStyle = getGlobalLinkStyle();

        // Splines are routed only for ORTHOGONAL_STYLE and MIXED_STYLE. With NO_RESHAPE_STYLE or
        // STRAIGHT_LINE_STYLE the router is never created.
        if (isSplineRoutingEnabled() && globalStyle != NO_RESHAPE_STYLE && globalStyle != STRAIGHT_LINE_STYLE) {
            SplineRouter splr = new SplineRouter(this, percentCompleteController, percentK, getMinSplineCurveSize(), getMaxSplineCurveSize(), getBalanceSplineCurveThreshold(), placeLabels, initializeWithDefaultRoutingStyle) {
                @Override
                protected boolean isReshapeAllowed(Object link) {
                    // A link is left alone in three cases: it is fixed and fixed links are
                    // preserved; the spline filter rejects it; or, in MIXED_STYLE, its own style
                    // is NO_RESHAPE_STYLE or STRAIGHT_LINE_STYLE.
                    if (IlvTreeLayout.this.isPreserveFixedLinks() && IlvTreeLayout.this.isFixed(link))
                        return false;
                    IlvSplineLinkFilter filter = IlvTreeLayout.this.getSplineLinkFilter();
                    if (filter != null && !filter.isSpline(link))
                        return false;

                    if (IlvTreeLayout.this.getGlobalLinkStyle() == MIXED_STYLE) {
                        int lStyle = IlvTreeLayout.this.getLinkStyle(link);
                        if (lStyle == NO_RESHAPE_STYLE || lStyle == STRAIGHT_LINE_STYLE)
                            return false;
                    }
                    return true;
                }
            };
            splr.run(layoutFromScratch, true);
        }
    }

    private void resetRunState() throws IlvGraphLayoutException {
        // This resets the per-run state: it clears the timeout flag, allows stopping, and drops
        // the roots and link categories of the previous run. It then validates the links, which
        // may throw before any layout work starts.
        layoutTimedOut = false;
        stoppable = true;
        // Clearing first means getCalcRoots and the getCalc link enumerations report nothing from
        // an earlier run.
        clearCalcRoots();
        clearCalcForwardTreeLinks();
        clearCalcBackwardTreeLinks();
        clearCalcNonTreeLinks();
        checkAppropriateLinks();
    }

    private void layoutGraph(TGraph g, boolean layoutFromScratch) throws IlvInappropriateLinkException {
        // This is a post-order recursion: every nested subgraph runs its steps before its parent
        // does. Nodes without a subgraph are skipped.
        TNodeIterator iter = g.subgraphIterator();
        while (iter.hasNext()) {
            TGraph sub = (iter.next()).getSubgraph();
            if (sub == null)
                continue;
            layoutGraph(sub, layoutFromScratch);
        }
        // The graph's own steps run only when no steps are pending for it.
        if (!g.isStepsPending()) {
            g.relayoutSubgraphs();
            g.computeMaxDepth();
            g.resetRoots();
            applyLayoutMode(g);
            g.applyPendingGraphs();
        }
    }

    private void applyLayoutMode(TGraph g) {
        // An empty graph gets neither mode steps nor root positioning.
        if (g.getNodeCount() == 0)
            return;
        int mode = getLayoutMode();
        // Node widths are equalized for every mode except BALLOON, and only while time remains.
        if (canContinue() && mode != BALLOON)
            g.equalizeNodeWidths();
        if (mode == IlvTreeLayout.BALLOON) {
            TBalloon balloon = new TBalloon(g);
            balloon.setParameters(getBalloonAngleSpacing(), getBalloonRadiusMode(), getBranchOffset(), getParentChildOffset(), getAspectRatio(), getBalloonStartAngle(), getBalloonRootChildrenAngle(), getBalloonInnerChildrenAngle(), getBalloonLeafChildrenAngle(),
                isRespectNodeSizes());
            balloon.layoutRoots();
        }
        else if (mode == IlvTreeLayout.TIP_OVER || mode == IlvTreeLayout.TIP_LEAVES_OVER || mode == IlvTreeLayout.TIP_ROOTS_OVER || mode == IlvTreeLayout.TIP_ROOTS_AND_LEAVES_OVER) {
            // All four tip-over modes go to TAutoTipOver, which receives the mode value itself.
            // TIP_OVER (10) is among the modes accepted by setLayoutMode.
            TAutoTipOver tipOver = new TAutoTipOver(g);
            tipOver.runAlgorithm(mode);
            tipOver.release();
        }
        else {
            // Each step rechecks the time limit, so a timeout between steps skips the remaining
            // steps. positionRootsAndCenter below still runs.
            if (canContinue())
                g.computeLevelSizes();
            if (canContinue())
                g.positionRoots();
            if (canContinue())
                g.computeLevelPositions();
            if (canContinue())
                g.applyRadialLayout();
        }
        // This runs for every mode, even after a timeout.
        g.positionRootsAndCenter();
    }

    private void finishLayout() {
        // Progress is forced to 100 even after a timeout. The report code is 7 when the run timed
        // out or was stopped, and 5 otherwise.
        percentCompleteController.stopAll();
        increasePercentageComplete(100);
        layoutStepPerformed();
        IlvGraphLayoutReport report = getLayoutReport();
        if (layoutTimedOut)
            report.setCode(7);
        else
            report.setCode(5);
        stoppable = true;
    }

    private void applyRadialAngles(TGraph g) {
        // The arc table is handed to every radial graph. It is rebuilt only when none exists yet
        // or the spline ratio differs from the one used last time.
        double angle = g.getSplineRatio();
        if (g.isRadial()) {
            if (radialAngles == null || angle != lastRadialAngle) {
                radialAngles = TRadial.buildArcTable(angle);
                lastRadialAngle = angle;
            }
            g.setBounds(radialAngles);
        }
    }

    @Override
	public synchronized void detach() {
        clearSpecRoots();
        clearCalcRoots();
        clearCalcForwardTreeLinks();
        clearCalcBackwardTreeLinks();
        clearCalcNonTreeLinks();
        super.detach();
    }

    @Override
	public void cleanNode(IlvGraphModel model, Object node) {
        super.cleanNode(model, node);
        // Unmarking must happen before the reset. unmarkSpecRoot and unmarkCalcRoot remove the
        // node from their lists only while its parameters still carry the flag.
        unmarkSpecRoot(node);
        unmarkCalcRoot(node);
        // Reset node parameters.
        TNodeParameters.reset(this, node);
    }

    @Override
	public void cleanLink(IlvGraphModel model, Object link) {
        super.cleanLink(model, link);
        // The same order applies to links: unmarkCalcLinks removes a link from the category lists
        // only while its flags are still set.
        unmarkCalcLinks(link);
        TLinkParameters.reset(this, link);
    }

    /**
     * Tells whether that layout supports the preservation of fixed nodes.
     *
     * @return true.
     */
    @Override
	public final boolean supportsPreserveFixedNodes() {
        return true;
    }

    /**
     * Tells whether that layout supports the preservation of fixed links.
     *
     * @return true.
     */
    @Override
	public final boolean supportsPreserveFixedLinks() {
        return true;
    }

    /**
     * Tells whether that layout supports layout time limitation.
     *
     * @return true.
     */
    @Override
	public final boolean supportsAllowedTime() {
        return true;
    }

    /**
     * Tells whether that layout supports to be stopped immediately.
     *
     * @return true.
     */
    @Override
	public final boolean supportsStopImmediately() {
        return true;
    }

    /**
     * Stops the layout immediately, if it can currently be stopped.
     *
     * @return true if the layout is or gets stopped.
     */
    @Override
	public boolean stopImmediately() {
        // A layout that is already stopped reports success even while it is not stoppable.
        if (isStoppedImmediately())
            return true;
        // A stop is refused while positions are being applied.
        if (!stoppable)
            return false;
        return super.stopImmediately();
    }

    /**
     * Tells whether this layout is capable of reporting the percentage completion status.
     *
     * @return true.
     */
    @Override
	public final boolean supportsPercentageComplete() {
        return true;
    }

    /**
     * Tells whether that layout supports layout of connected components.
     *
     * @return true.
     */
    @Override
	public final boolean supportsLayoutOfConnectedComponents() {
        return true;
    }

    /**
     * Tells whether that layout supports link connection boxes.
     *
     * @return true.
     */
    @Override
	public boolean supportsLinkConnectionBox() {
        return true;
    }

    /**
     * Tells whether that layout supports link clipping.
     *
     * @return true.
     */
    @Override
	public boolean supportsLinkClipping() {
        return true;
    }

    /**
     * Tells whether that layout supports saving its parameters to named properties.
     *
     * @return true
     * @deprecated
     */
    @Deprecated
    @Override
	public final boolean supportsSaveParametersToNamedProperties() {
        return true;
    }

    /**
     * Tells whether that layout supports layout of spline links.
     *
     * @return true.
     */
    @Override
	public boolean supportsSplineRouting() {
        return true;
    }

    /**
     * Sets the global link style.
     * <p>
     * <em>Default value :</em> {@link #STRAIGHT_LINE_STYLE}
     *
     * @param style the value for that property
     * @see #getGlobalLinkStyle()
     */
    public final void setGlobalLinkStyle(int style) {
        if (   style != IlvTreeLayout.ORTHOGONAL_STYLE
            && style != IlvTreeLayout.STRAIGHT_LINE_STYLE
            && style != IlvTreeLayout.MIXED_STYLE
            && style != IlvTreeLayout.NO_RESHAPE_STYLE)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6700E", style);
        // Listeners are notified only on an actual change; setting the current value again is
        // silent. All setters here follow this rule.
        if (style != globalLinkStyle) {
            globalLinkStyle = style;
            onParameterChanged("GlobalLinkStyle");
        }
    }

    /**
     * Returns the value of the GlobalLinkStyle property.
     *
     * @return the value of that property
     * @see #setGlobalLinkStyle(int)
     */
    public final int getGlobalLinkStyle() {
        // While default parameters are in use, the getters return the DEFAULT_ constant. The
        // stored value is kept for when that option is switched off.
        if (isUseDefaultParameters())
            return DEFAULT_GLOBAL_LINK_STYLE;
        return globalLinkStyle;
    }

    /**
     * Sets the connector style.
     * <p>
     * <em>Default value :</em> {@link #AUTOMATIC_PINS}
     *
     * @param style the connector style for that property
     * @see #getConnectorStyle()
     */
    public final void setConnectorStyle(int style) {
        if (   style != IlvTreeLayout.AUTOMATIC_PINS
            && style != IlvTreeLayout.CENTERED_PINS
            && style != IlvTreeLayout.CLIPPED_PINS
            && style != IlvTreeLayout.EVENLY_SPACED_PINS)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6701E", style);
        if (style != connectorStyle) {
            connectorStyle = style;
            onParameterChanged("ConnectorStyle");
        }
    }

    /**
     * Returns the value of the ConnectorStyle property.
     *
     * @return the value of that property
     * @see #setConnectorStyle(int)
     */
    public final int getConnectorStyle() {
        if (isUseDefaultParameters())
            return DEFAULT_CONNECTOR_STYLE;
        return connectorStyle;
    }

    /**
     * Sets the flow direction of the layout. Accepted values are 1, 2, 4 and 8.
     * <p>
     * <b>Default value :</b> 2
     *
     * @param direction the flow direction for that property
     * @see #getFlowDirection()
     */
    public final void setFlowDirection(int direction) {
        if (   direction != 1
            && direction != 2
            && direction != 4
            && direction != 8)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6702E", direction);
        if (direction != flowDirection) {
            flowDirection = direction;
            onParameterChanged("FlowDirection");
        }
    }

    /**
     * Returns the value of the FlowDirection property.
     *
     * @return the flow direction
     * @see #setFlowDirection(int)
     */
    public final int getFlowDirection() {
        if (isUseDefaultParameters())
            return DEFAULT_FLOW_DIRECTION;
        return flowDirection;
    }

    /**
     * Sets the layout mode of the tree graph.
     * <p>
     * <b>Default value :</b> {@link #FREE}
     *
     * @param mode one of FREE, LEVEL, RADIAL, ALTERNATING_RADIAL, TIP_OVER,
     * TIP_LEAVES_OVER, TIP_ROOTS_OVER, TIP_ROOTS_AND_LEAVES_OVER, BALLOON.
     * @see #getLayoutMode()
     */
    public final void setLayoutMode(int mode) {
        if (   mode != IlvTreeLayout.LEVEL
            && mode != IlvTreeLayout.TIP_OVER
            && mode != IlvTreeLayout.TIP_LEAVES_OVER
            && mode != IlvTreeLayout.TIP_ROOTS_OVER
            && mode != IlvTreeLayout.TIP_ROOTS_AND_LEAVES_OVER
            && mode != IlvTreeLayout.FREE
            && mode != IlvTreeLayout.RADIAL
            && mode != IlvTreeLayout.ALTERNATING_RADIAL
            && mode != IlvTreeLayout.BALLOON)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6703E", mode);

        if (mode != layoutMode) {
            layoutMode = mode;
            onParameterChanged("LayoutMode");
        }
    }

    /**
     * Returns the value of the layoutMode property.
     *
     * @return the value of that property
     * @see #setLayoutMode(int)
     */
    public final int getLayoutMode() {
        if (isUseDefaultParameters())
            return DEFAULT_LAYOUT_MODE;
        return layoutMode;
    }

    /**
     * Sets the balloon angle spacing.
     * <p>
     * <b>Default value :</b> {@link #PROPORTIONAL}
     *
     * @param angle one of REGULAR, FAST_PROPORTIONAL, PROPORTIONAL
     * @see #getBalloonAngleSpacing()
     */
    public final void setBalloonAngleSpacing(int angle) {
        if (   angle != IlvTreeLayout.REGULAR
            && angle != IlvTreeLayout.FAST_PROPORTIONAL
            && angle != IlvTreeLayout.PROPORTIONAL)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6704E", angle);
        if (angle != balloonAngleSpacing) {
            balloonAngleSpacing = angle;
            onParameterChanged("BalloonAngleSpacing");
        }
    }

    /**
     * Returns the value for balloon angle spacing property.
     *
     * @return the value for balloon angle spacing property
     * @see #setBalloonAngleSpacing(int)
     */
    public final int getBalloonAngleSpacing() {
        if (isUseDefaultParameters())
            return DEFAULT_BALLOON_ANGLE_SPACING;
        return balloonAngleSpacing;
    }

    /**
     * Sets the balloon radius mode.
     * <p>
     * <b>Default value :</b> {@link #OPTIMIZED_UNIFORM_LEAVES_RADIUS}
     * </p>
     *
     * @param mode the balloon radius mode value
     * @see #getBalloonRadiusMode()
     */
    public final void setBalloonRadiusMode(int mode) {
        if (   mode != IlvTreeLayout.VARIABLE_RADIUS
            && mode != IlvTreeLayout.OPTIMIZED_VARIABLE_RADIUS
            && mode != IlvTreeLayout.UNIFORM_RADIUS
            && mode != IlvTreeLayout.UNIFORM_LEAVES_RADIUS
            && mode != IlvTreeLayout.OPTIMIZED_UNIFORM_LEAVES_RADIUS)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6705E", mode);
        if (mode != balloonRadiusMode) {
            balloonRadiusMode = mode;
            onParameterChanged("BalloonRadiusMode");
        }
    }

    /**
     * Returns the value for balloon radius mode property.
     *
     * @return the value for balloon radius mode property
     * @see #setBalloonRadiusMode(int)
     */
    public final int getBalloonRadiusMode() {
        if (isUseDefaultParameters())
            return DEFAULT_BALLOON_RADIUS_MODE;
        return balloonRadiusMode;
    }

    /**
     * Sets the start angle for balloon layout, clamped to [0..360].
     * <p>
     * <b>Default value :</b> 0
     * </p>
     *
     * @param value the start angle for balloon
     */
    public final void setBalloonStartAngle(int value) {
        // Out-of-range values are clamped rather than rejected: -30 becomes 0 and 400 becomes 360.
        if (value < 0)
            value = 0;
        else if (value > 360)
            value = 360;
        if (value != balloonStartAngle) {
            balloonStartAngle = value;
            onParameterChanged("BalloonStartAngle");
        }
    }

    /**
     * Gets the start angle for balloon.
     *
     * @return the start angle for balloon
     */
    public final int getBalloonStartAngle() {
        if (isUseDefaultParameters())
            return DEFAULT_BALLOON_START_ANGLE;
        return balloonStartAngle;
    }

    /**
     * Sets the angle for the children of the root in balloon layout, clamped to [1..360].
     * <p>
     * <b>Default value :</b> 360
     * </p>
     *
     * @param angle the angle for balloon root children
     */
    public final void setBalloonRootChildrenAngle(int angle) {
        // The lower bound is 1, not 0, so no children angle can be 0. For example, 0 becomes 1.
        if (angle < 1)
            angle = 1;
        else if (angle > 360)
            angle = 360;
        if (angle != balloonRootChildrenAngle) {
            balloonRootChildrenAngle = angle;
            onParameterChanged("BalloonRootChildrenAngle");
        }
    }

    /**
     * Returns the angle for the children of the root in balloon layout.
     *
     * @return the balloon root children angle
     */
    public final int getBalloonRootChildrenAngle() {
        if (isUseDefaultParameters())
            return DEFAULT_BALLOON_ROOT_CHILDREN_ANGLE;
        return balloonRootChildrenAngle;
    }

    /**
     * Sets the angle for inner balloon children, clamped to [1..360].
     *
     * @param angle Balloon inner children angle
     */
    public final void setBalloonInnerChildrenAngle(int angle) {
        if (angle < 1)
            angle = 1;
        else if (angle > 360)
            angle = 360;
        if (angle != balloonInnerChildrenAngle) {
            balloonInnerChildrenAngle = angle;
            onParameterChanged("BalloonInnerChildrenAngle");
        }
    }

    /**
     * Returns balloon inner children angle.
     *
     * @return balloon inner children angle
     */
    public final int getBalloonInnerChildrenAngle() {
        if (isUseDefaultParameters())
            return DEFAULT_BALLOON_INNER_CHILDREN_ANGLE;
        return balloonInnerChildrenAngle;
    }

    /**
     * Sets the angle for balloon leaf children, clamped to [1..360].
     *
     * @param angle balloon leaf children angle
     */
    public final void setBalloonLeafChildrenAngle(int angle) {
        if (angle < 1)
            angle = 1;
        else if (angle > 360)
            angle = 360;
        if (angle != balloonLeafChildrenAngle) {
            balloonLeafChildrenAngle = angle;
            onParameterChanged("BalloonLeafChildrenAngle");
        }
    }

    /**
     * Returns balloon leaf children angle.
     *
     * @return balloon leaf children angle
     */
    public final int getBalloonLeafChildrenAngle() {
        if (isUseDefaultParameters())
            return DEFAULT_BALLOON_LEAF_CHILDREN_ANGLE;
        return balloonLeafChildrenAngle;
    }

    /**
     * Defines whether the layout uses the incremental mode or not.
     * <p>
     * <b>Default value :</b> true.
     *
     * @param b true to perform an incremental layout
     * @see #isIncrementalMode()
     */
    public final void setIncrementalMode(boolean b) {
        if (b != incrementalMode) {
            incrementalMode = b;
            onParameterChanged("IncrementalMode");
        }
    }

    /**
     * Returns the value of the IncrementalMode property.
     *
     * @return true if this layout is incremental
     * @see #setIncrementalMode(boolean)
     */
    public final boolean isIncrementalMode() {
        if (isUseDefaultParameters())
            return DEFAULT_INCREMENTAL_MODE;
        return incrementalMode;
    }

    /**
     * Sets the comparator used to order nodes.
     * <p>
     * <b>Default value :</b>null.
     *
     * @param c Node comparator
     * @see #getNodeComparator()
     */
    public final void setNodeComparator(Comparator c) {
        // Comparators are compared by reference, so an equal but distinct comparator still counts
        // as a change.
        if (c != nodeComparator) {
            nodeComparator = c;
            onParameterChanged("NodeComparator");
        }
    }

    /**
     * @return the current node comparator
     * @see #setNodeComparator(Comparator)
     */
    public Comparator getNodeComparator() {
        if (isUseDefaultParameters())
            return DEFAULT_NODE_COMPARATOR;
        return nodeComparator;
    }

    /**
     * Sets the AllLevelsAlternating property.
     * <p>
     * <b>Default value :</b> false.
     *
     * @param b the new value
     * @see #isAllLevelsAlternating()
     */
    public final void setAllLevelsAlternating(boolean b) {
        if (b != allLevelsAlternating) {
            allLevelsAlternating = b;
            onParameterChanged("AllLevelsAlternating");
        }
    }

    /**
     * Returns the value of the AllLevelsAlternating property.
     *
     * @return the value of that property
     * @see #setAllLevelsAlternating(boolean)
     */
    public final boolean isAllLevelsAlternating() {
        if (isUseDefaultParameters())
            return DEFAULT_ALL_LEVELS_ALTERNATING;
        return allLevelsAlternating;
    }

    /**
     * Sets the number of alternating circles. Negative values are set to 0.
     * <p>
     * <b>Default value :</b> 2
     *
     * @param l the number of alternating circles
     * @see #getNumberOfAlternatingCircles()
     */
    public final void setNumberOfAlternatingCircles(int l) {
        // Negative counts become 0; for example, -3 is stored as 0.
        if (l < 0)
            l = 0;
        if (l != numberOfAlternatingCircles) {
            numberOfAlternatingCircles = l;
            onParameterChanged("NumberOfAlternatingCircles");
        }
    }

    /**
     * Returns the number of alternating circles.
     *
     * @return the number of alternating circles
     * @see #setNumberOfAlternatingCircles(int)
     */
    public final int getNumberOfAlternatingCircles() {
        if (isUseDefaultParameters())
            return DEFAULT_NUMBER_OF_ALTERNATING_CIRCLES;
        return numberOfAlternatingCircles;
    }

    /**
     * Sets whether the layout respects node sizes.
     * <p>
     * <b>Default value :</b> true.
     *
     * @param b true to respect nodes sizes
     * @see #isRespectNodeSizes()
     */
    public void setRespectNodeSizes(boolean b) {
        if (b != respectNodeSizes) {
            respectNodeSizes = b;
            onParameterChanged("RespectNodeSizes");
        }
    }

    /**
     * Returns true if the layout respects nodes sizes.
     *
     * @return true if the layout respects nodes sizes
     * @see #setRespectNodeSizes(boolean)
     */
    public boolean isRespectNodeSizes() {
        if (isUseDefaultParameters())
            return DEFAULT_RESPECT_NODE_SIZES;
        return respectNodeSizes;
    }

    /**
     * Sets the level alignment: FREE, NORTH or SOUTH.
     * <p>
     * <b>Default value : </b> FREE.
     *
     * @param orientationType The alignment pattern.
     */
    public final void setLevelAlignment(int orientationType) {
        if (   orientationType != IlvTreeLayout.FREE
            && orientationType != IlvTreeLayout.NORTH
            && orientationType != IlvTreeLayout.SOUTH)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6706E", orientationType);
        if (orientationType != levelAlignment) {
            levelAlignment = orientationType;
            onParameterChanged("LevelAlignment");
        }
    }

    /**
     * @return the current level alignment.
     * @see #setGlobalAlignment(int)
     * @see #setLevelAlignment(int)
     */
    public final int getLevelAlignment() {
        if (isUseDefaultParameters())
            return DEFAULT_LEVEL_ALIGNMENT;
        return levelAlignment;
    }

    /**
     * Sets the global alignment of the nodes.
     * <p>
     * <b>Default value :</b> CENTER
     *
     * @param alignmentType the value of the alignment property
     * @see #getGlobalAlignment()
     * @see #setLevelAlignment(int)
     */
    public final void setGlobalAlignment(int alignmentType) {
        if (   alignmentType != IlvTreeLayout.CENTER
            && alignmentType != IlvTreeLayout.BORDER_CENTER
            && alignmentType != IlvTreeLayout.EAST
            && alignmentType != IlvTreeLayout.WEST
            && alignmentType != IlvTreeLayout.TIP_OVER
            && alignmentType != IlvTreeLayout.TIP_OVER_BOTH_SIDES
            && alignmentType != IlvTreeLayout.TIP_OVER_EAST
            && alignmentType != IlvTreeLayout.TIP_OVER_WEST
            && alignmentType != IlvTreeLayout.TIP_OVER_EAST_WEST
            && alignmentType != IlvTreeLayout.MIXED)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6707E", alignmentType);
        if (alignmentType != globalAlignment) {
            globalAlignment = alignmentType;
            onParameterChanged("GlobalAlignment");
        }
    }

    /**
     * @return the current global alignment.
     * @see #setGlobalAlignment(int)
     * @see #setLevelAlignment(int)
     */
    public final int getGlobalAlignment() {
        if (isUseDefaultParameters())
            return DEFAULT_GLOBAL_ALIGNMENT;
        return globalAlignment;
    }

    /**
     * Sets the offset between siblings. Values cannot be negative.
     * <p>
     * <b>Default value :</b> 40
     *
     * @param offset the sibling offset for that property
     * @see #getSiblingOffset()
     */
    public final void setSiblingOffset(float offset) {
        // Negative offsets are rejected, unlike the angle and percentage setters, which clamp. 0
        // is accepted.
        if (offset < 0)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6708E", offset);
        if (offset != siblingOffset) {
            siblingOffset = offset;
            onParameterChanged("SiblingOffset");
        }
    }

    /**
     * @return the sibling offset property.
     * @see #setSiblingOffset(float)
     */
    public final float getSiblingOffset() {
        if (isUseDefaultParameters())
            return DEFAULT_SIBLING_OFFSET;
        return siblingOffset;
    }

    /**
     * Sets the offset between a parent and its children. Values cannot be negative.
     * <p>
     * <b>Default value :</b> 40
     *
     * @param offset the parent child offset for that property
     * @see #getParentChildOffset()
     */
    public final void setParentChildOffset(float offset) {
        if (offset < 0)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6709E", offset);
        if (offset != parentChildOffset) {
            parentChildOffset = offset;
            onParameterChanged("ParentChildOffset");
        }
    }

    /**
     * @return the parent child offset property.
     * @see #setParentChildOffset(float)
     */
    public final float getParentChildOffset() {
        if (isUseDefaultParameters())
            return DEFAULT_PARENT_CHILD_OFFSET;
        return parentChildOffset;
    }

    /**
     * Sets the offset between branches. Values cannot be negative.
     * <p>
     * <b>Default value :</b> 40
     *
     * @param offset the branch offset
     * @see #getBranchOffset()
     */
    public final void setBranchOffset(float offset) {
        if (offset < 0)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6710E", offset);
        if (offset != branchOffset) {
            branchOffset = offset;
            onParameterChanged("BranchOffset");
        }
    }

    /**
     * Accessor to getBranchOffset property.
     *
     * @return the branch offset for that property
     * @see #setBranchOffset(float)
     */
    public final float getBranchOffset() {
        if (isUseDefaultParameters())
            return DEFAULT_BRANCH_OFFSET;
        return branchOffset;
    }

    /**
     * Sets the offset between tip-over branches. Values cannot be negative.
     * <p>
     * <b>Default value :</b> 40
     *
     * @param offset the tip-over branch offset
     * @see #getTipOverBranchOffset()
     */
    public final void setTipOverBranchOffset(float offset) {
        if (offset < 0)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6711E", offset);
        if (offset != tipOverBranchOffset) {
            tipOverBranchOffset = offset;
            onParameterChanged("TipOverBranchOffset");
        }
    }

    /**
     * Accessor to the tip over branch offset property.
     *
     * @return the tip-over branch offset
     * @see #setTipOverBranchOffset(float)
     */
    public final float getTipOverBranchOffset() {
        if (isUseDefaultParameters())
            return DEFAULT_TIP_OVER_BRANCH_OFFSET;
        return tipOverBranchOffset;
    }

    /**
     * Sets the offset between associates. Values cannot be negative.
     * <p>
     * <b>Default value :</b> 30
     *
     * @param offset the associate offset
     * @see #getAssociateOffset()
     */
    public final void setAssociateOffset(float offset) {
        if (offset < 0)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6712E", offset);
        if (offset != associateOffset) {
            associateOffset = offset;
            onParameterChanged("AssociateOffset");
        }
    }

    /**
     * @return the associate offset property.
     * @see #setAssociateOffset(float)
     */
    public final float getAssociateOffset() {
        if (isUseDefaultParameters())
            return DEFAULT_ASSOCIATE_OFFSET;
        return associateOffset;
    }

    /**
     * Sets the offset between a parent node and its associates. Values cannot be negative.
     * <p>
     * <b>Default value :</b> 30
     *
     * @param offset the parent child associate offset
     * @see #getParentChildAssociateOffset()
     */
    public final void setParentChildAssociateOffset(float offset) {
        if (offset < 0)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6713E", offset);
        if (offset != parentChildAssociateOffset) {
            parentChildAssociateOffset = offset;
            onParameterChanged("ParentChildAssociateOffset");
        }
    }

    /**
     * @return the parent child associate offset property.
     * @see #setParentChildAssociateOffset(float)
     */
    public final float getParentChildAssociateOffset() {
        if (isUseDefaultParameters())
            return DEFAULT_PARENT_CHILD_ASSOCIATE_OFFSET;
        return parentChildAssociateOffset;
    }

    /**
     * Sets the aspect ratio of the layout. The value must be positive.
     * <p>
     * <b>Default value :</b> 1
     *
     * @param ratio the aspect ratio
     * @see #getAspectRatio()
     */
    public final void setAspectRatio(float ratio) {
        // Zero is rejected as well; configureGraph divides by this ratio for flows 1 and 2.
        if (ratio <= 0)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6714E", ratio);
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            onParameterChanged("AspectRatio");
        }
    }

    /**
     * Utility method that evaluates the aspect ratio from the given rectangle.
     *
     * @param r the bounds.
     */
    public final void setAspectRatio(IlvRect r) {
        float value = 1;

        // A zero width or height keeps the ratio at 1. A negative size gives a negative ratio
        // whose absolute value is used; for example, width 200 and height -100 give 2.
        if (r.height != 0 && r.width != 0)
            value = (float) r.width / (float) r.height;
        setAspectRatio((value > 0) ? value : -value);
    }

    /**
     * Utility method that evaluates the aspect ratio from the size of the given manager view.
     * @param v the manager view.
     */
    public final void setAspectRatio(IlvManagerView v) {
        float value = 1;

        Dimension d = v.getSize();
        // The view size follows the same rule; for example, 800 by 400 gives 2.
        if (d.height != 0 && d.width != 0)
            value = (float) d.width / (float) d.height;
        setAspectRatio((value > 0) ? value : -value);
    }

    /**
     * Accessor to the aspect ratio property.
     *
     * @return the aspect ratio
     * @see #setAspectRatio(float)
     */
    public final float getAspectRatio() {
        if (isUseDefaultParameters())
            return DEFAULT_ASPECT_RATIO;
        return aspectRatio;
    }

    /**
     * Sets the overlap percentage, clamped to [0..100].
     * <p>
     * <b>Default value :</b> 30
     *
     * @param per the overlap percentage for that property
     * @see #getOverlapPercentage()
     */
    public final void setOverlapPercentage(float per) {
        // Clamped to [0..100]; for example, 150 becomes 100.
        if (per < 0)
            per = 0;
        if (per > 100)
            per = 100;
        if (per != overlapPercentage) {
            overlapPercentage = per;
            onParameterChanged("OverlapPercentage");
        }
    }

    /**
     * Accessor to overlap percentage property.
     *
     * @return the overlap percentage for that property
     * @see #setOverlapPercentage(float)
     */
    public final float getOverlapPercentage() {
        if (isUseDefaultParameters())
            return DEFAULT_OVERLAP_PERCENTAGE;
        return overlapPercentage;
    }

    /**
     * Sets the maximum children angle, clamped to [0..360].
     * <p>
     * <b>Default value :</b> 0
     * </p>
     *
     * @param maxChildren the maximum children angle.
     */
    public final void setMaxChildrenAngle(int maxChildren) {
        if (maxChildren < 0)
            maxChildren = 0;
        else if (maxChildren > 360)
            maxChildren = 360;
        if (maxChildren != maxChildrenAngle) {
            maxChildrenAngle = maxChildren;
            onParameterChanged("MaxChildrenAngle");
        }
    }

    /**
     * Returns the maximum children angle.
     *
     * @return the maximum children angle
     * @see #setMaxChildrenAngle(int)
     */
    public final int getMaxChildrenAngle() {
        if (isUseDefaultParameters())
            return DEFAULT_MAX_CHILDREN_ANGLE;
        return maxChildrenAngle;
    }

    /**
     * Sets whether the first circle level is evenly spaced.
     * <p>
     * <b>Default value :</b> false.
     *
     * @param flag a boolean flag
     * @see #isFirstCircleEvenlySpacing()
     */
    public final void setFirstCircleEvenlySpacing(boolean flag) {
        if (flag != firstCircleEvenlySpacing) {
            firstCircleEvenlySpacing = flag;
            onParameterChanged("FirstCircleEvenlySpacing");
        }
    }

    /**
     * True if the layout should use evenly spacing for the first circle level.
     *
     * @return True if the layout should use evenly spacing for the first circle level.
     * @see #setFirstCircleEvenlySpacing(boolean)
     */
    public final boolean isFirstCircleEvenlySpacing() {
        if (isUseDefaultParameters())
            return DEFAULT_FIRST_CIRCLE_EVENLY_SPACING;
        return firstCircleEvenlySpacing;
    }

    /**
     * Sets the orthogonal fork percentage, clamped to [0..100].
     * <p>
     * <b>Default value :</b> 45
     *
     * @param per the orthogonal fork percentage
     * @see #getOrthForkPercentage()
     */
    public final void setOrthForkPercentage(float per) {
        if (per < 0)
            per = 0;
        if (per > 100)
            per = 100;
        if (per != orthForkPercentage) {
            orthForkPercentage = per;
            onParameterChanged("OrthForkPercentage");
        }
    }

    /**
     * Accessor to orthogonal fork percentage property.
     *
     * @return the orthogonal fork percentage
     * @see #setOrthForkPercentage(float)
     */
    public final float getOrthForkPercentage() {
        if (isUseDefaultParameters())
            return DEFAULT_ORTH_FORK_PERCENTAGE;
        return orthForkPercentage;
    }

    /**
     * Sets the style of an individual link.
     *
     * @param linkObject The link object.
     * @param style      The link style: NO_RESHAPE_STYLE, STRAIGHT_LINE_STYLE or ORTHOGONAL_STYLE.
     */
    public final void setLinkStyle(Object linkObject, int style) {
        LayoutParametersUtil.CheckInputLink(this, linkObject, "input link");
        // Per-link styles exclude MIXED_STYLE.
        if (   style != IlvTreeLayout.NO_RESHAPE_STYLE
            && style != IlvTreeLayout.STRAIGHT_LINE_STYLE
            && style != IlvTreeLayout.ORTHOGONAL_STYLE)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6715E", style);
        TLinkParameters.setStyle(this, linkObject, style);
    }

    /**
     * Returns the style of an individual link.
     *
     * @param linkObject The link object.
     * @return the link style.
     */
    public final int getLinkStyle(Object linkObject) {
        return TLinkParameters.getStyle(this, linkObject);
    }

    /**
     * Makes two nodes east and west neighbors. Previous neighbors of either
     * node are released.
     *
     * @param nodeA East node.
     * @param nodeB West node.
     */
    public final void setEastWestNeighboring(Object nodeA, Object nodeB) {
        if (nodeA != null)
            LayoutParametersUtil.CheckInputNode(this, nodeA, "input east node");
        if (nodeB != null)
            LayoutParametersUtil.CheckInputNode(this, nodeB, "input west node");
        // Also returns when both are null.
        if (nodeA == nodeB)
            return;
        boolean changed = false;
        if (nodeB != null) {
            Object currentEast = getEastNeighbor(nodeB);
            // The new link is set first, then the node that used to be east of nodeB loses its
            // west link. This keeps the relation symmetric.
            setEastNeighborNode(nodeB, nodeA);
            // Skipped when nodeA already was the east neighbor, so an unchanged pair is not
            // broken.
            if ((nodeA != currentEast) && (currentEast != null))
                setWestNeighborNode(currentEast, null);
            // now check for change
            if (currentEast != getEastNeighbor(nodeB))
                changed = true;
        }
        // A null argument on the other side only clears this node's neighbor and releases its
        // former partner.
        if (nodeA != null) {
            Object currentWest = getWestNeighbor(nodeA);
            setWestNeighborNode(nodeA, nodeB);
            if ((nodeB != currentWest) && (currentWest != null))
                setEastNeighborNode(currentWest, null);
            // now check for change
            if (currentWest != getWestNeighbor(nodeA))
                changed = true;
        }
        // One notification covers both sides.
        if (changed)
            onParameterChanged("EastWestNeighoring");
    }

    private final void setEastNeighborNode(Object node, Object east) {
        TNodeParameters nodeParameters = TNodeParameters.getOrCreate(this, node);
        nodeParameters.setTagA(east);
        // Parameters left with no customization after the change are cleared from the node.
        if (!nodeParameters.isCustomized())
            nodeParameters.clearProperty(this, node);
    }

    private final void setWestNeighborNode(Object node, Object west) {
        TNodeParameters nodeParameters = TNodeParameters.getOrCreate(this, node);
        nodeParameters.setTagB(west);
        if (!nodeParameters.isCustomized())
            nodeParameters.clearProperty(this, node);
    }

    /**
     * Makes two nodes west and east neighbors.
     *
     * @param nodeA West node.
     * @param nodeB East node.
     */
    public final void setWestEastNeighboring(Object nodeA, Object nodeB) {
        setEastWestNeighboring(nodeB, nodeA);
    }

    /**
     * Returns east neighbor of the node.
     *
     * @param node The node.
     * @return The east neighbor of this node.
     */
    public final Object getEastNeighbor(Object node) {
        TNodeParameters nodeParameters = TNodeParameters.find(this, node);
        if (nodeParameters != null)
            return nodeParameters.getTagA();
        return null;
    }

    /**
     * Returns west neighbor of the node.
     *
     * @param node The node.
     * @return The west neighbor of this node.
     */
    public final Object getWestNeighbor(Object node) {
        TNodeParameters nodeParameters = TNodeParameters.find(this, node);
        if (nodeParameters != null)
            return nodeParameters.getTagB();
        return null;
    }

    /**
     * Makes a node an associate of a parent node.
     * <p>
     * If <code>associate</code> is <code>null</code>, this operation does nothing.
     * If <code>parent</code> is <code>null</code>, this operation removes the
     * associate assignment to the previous parent.
     *
     * @param parent    The parent node.
     * @param associate The associate to register.
     */
    public final void addAssociate(Object parent, Object associate) {
        if (parent != null)
            LayoutParametersUtil.CheckInputNode(this, parent, "input parent node");
        if (associate != null)
            LayoutParametersUtil.CheckInputNode(this, associate, "input associate node");
        // A null associate is ignored, and a node cannot be its own associate.
        if (associate == null)
            return;
        if (parent == associate)
            return;
        Object currentParent = getAssociateParent(associate);
        // The parent tag and both child lists change only when the parent actually changes. A null
        // parent detaches the associate from its old parent.
        if (currentParent != parent) {
            setAssociateParentNode(associate, parent);
            if (currentParent != null) {
                removeAssociateNode(currentParent, associate);
            }
            if (parent != null)
                addAssociateNode(parent, associate);
            onParameterChanged("Associates");
        }
    }

    /**
     * If the associate belongs to the list of associates of the parent,
     * then it removes it from the list. If not, it does nothing.
     *
     * @param parent    The parent node.
     * @param associate The associate to remove.
     */
    public final void removeAssociate(Object parent, Object associate) {
        // Only the current parent can remove the associate; calls naming any other parent are
        // ignored.
        if (parent != getAssociateParent(associate))
            return;
        addAssociate(null, associate);
    }

    /**
     * Removes all associates of the specified parent.
     *
     * @param parent The parent node.
     */
    public final void removeAllAssociates(Object parent) {
        // The associates are copied first, because addAssociate removes each one from the list
        // being enumerated.
        ArrayList associates = new ArrayList();
        Enumeration associateEnumeration = getAssociates(parent);
        while (associateEnumeration.hasMoreElements())
            associates.add(associateEnumeration.nextElement());
        for (int i = 0; i < associates.size(); i++)
            addAssociate(null, associates.get(i));
    }

    private final void setAssociateParentNode(Object node, Object parent) {
        TNodeParameters nodeParameters = TNodeParameters.getOrCreate(this, node);
        nodeParameters.setTagC(parent);
        if (!nodeParameters.isCustomized())
            nodeParameters.clearProperty(this, node);
    }

    private final void addAssociateNode(Object parent, Object associate) {
        TNodeParameters nodeParameters = TNodeParameters.getOrCreate(this, parent);
        nodeParameters.addChild(associate);
        if (!nodeParameters.isCustomized())
            nodeParameters.clearProperty(this, parent);
    }

    private final void removeAssociateNode(Object parent, Object associate) {
        TNodeParameters nodeParameters = TNodeParameters.getOrCreate(this, parent);
        nodeParameters.removeChild(associate);
        if (!nodeParameters.isCustomized())
            nodeParameters.clearProperty(this, parent);
    }

    /**
     * Returns the parent of which the node is an associate.
     *
     * @param node The node.
     * @return The associate's parent of the node.
     */
    public final Object getAssociateParent(Object node) {
        TNodeParameters nodeParameters = TNodeParameters.find(this, node);
        if (nodeParameters != null)
            return nodeParameters.getTagC();
        return null;
    }

    /**
     * Returns all associates of a parent node
     *
     * @param node The node of which associates are wanted.
     * @return All associates of a parent node
     */
    public final Enumeration getAssociates(Object node) {
        TNodeParameters nodeParameters = TNodeParameters.find(this, node);
        if (nodeParameters != null)
            return nodeParameters.enumerateChildren();
        return LayoutUtil.GetVoidEnumeration();
    }

    /**
     * Specifies a tree root. The root preference of the node is set to the maximum.
     *
     * @param node The specified tree root.
     */
    public final void setRoot(Object node) {
        // A null node is ignored.
        if (node == null)
            return;
        // 10000 is the maximum root preference. At that value setRootPreference does not unmark
        // the node.
        setRootPreference(node, 10000);
        TNodeParameters tnp = TNodeParameters.find(this, node);
        // The frozen flag marks a specified root and keeps the list free of duplicates.
        if (!tnp.isFrozen()) {
            tnp.setFrozen(true);
            specifiedRoots.addElement(node);
            onParameterChanged("Root");
        }
    }

    /**
     * @return tree roots given by the user.
     * @see #setRoot(Object)
     * @see #getCalcRoots()
     */
    public final Enumeration getSpecRoots() {
        return specifiedRoots.elements();
    }

    /**
     * Indicates whether some node was specified to be root.
     *
     * @param n a node
     * @return true if a node was specified to be root.
     */
    public final boolean isSpecRoot(Object n) {
        if (n == null)
            return false;
        TNodeParameters tnp = TNodeParameters.find(this, n);
        if (tnp == null)
            return false;
        return tnp.isFrozen();
    }

    private final void unmarkSpecRoot(Object n) {
        TNodeParameters tnp = TNodeParameters.find(this, n);
        // The list entry is removed only when the node still carries the flag.
        if (tnp != null && tnp.isFrozen()) {
            tnp.setFrozen(false);
            specifiedRoots.removeElement(n);
        }
    }

    private final void clearSpecRoots() {
        Enumeration enum_ = getSpecRoots();
        while (enum_.hasMoreElements()) {
            TNodeParameters tnp = TNodeParameters.find(this, enum_.nextElement());
            if (tnp != null && tnp.isFrozen()) {
                tnp.setFrozen(false);
            }
        }
        specifiedRoots.removeAllElements();
    }

    final void markCalcRoot(Object node) {
        Object originalNode = node;
        // The flag is set on the node of the current model, which may be the derived subgraph
        // model. The list stores the original node, so callers see nodes of their own model.
        if (getGraphModel() instanceof BaseSubgraphData) {
            originalNode = ((BaseSubgraphData) getGraphModel()).getOriginal(node);
        }
        TNodeParameters tnp = TNodeParameters.getOrCreate(this, node);
        // The collapsed flag marks a computed root and prevents duplicate entries.
        if (!tnp.isCollapsed()) {
            tnp.setCollapsed(true);
            calcRoots.addElement(originalNode);
        }
    }

    /**
     * @return tree roots automatically determined by the layout algorithm.
     * @see #getSpecRoots()
     * @see #markCalcRoot(Object)
     */
    public final Enumeration getCalcRoots() {
        return calcRoots.elements();
    }

    /**
     * Indicates whether some node is a tree root automatically determined by the layout
     * algorithm.
     *
     * @param n a node
     * @return true if the node is a computed root.
     */
    public final boolean isCalcRoot(Object n) {
        if (n == null)
            return false;
        TNodeParameters tnp = TNodeParameters.find(this, n);
        if (tnp == null)
            return false;
        return tnp.isCollapsed();
    }

    private final void unmarkCalcRoot(Object n) {
        TNodeParameters tnp = TNodeParameters.find(this, n);
        if (tnp != null && tnp.isCollapsed()) {
            tnp.setCollapsed(false);
            calcRoots.removeElement(n);
        }
    }

    private final void clearCalcRoots() {
        Enumeration enum_ = getCalcRoots();
        while (enum_.hasMoreElements()) {
            Object node = enum_.nextElement();
            TNodeParameters tnp = TNodeParameters.find(this, node);
            if (tnp != null && tnp.isCollapsed()) {
                tnp.setCollapsed(false);
                // Parameters left without customization are cleared together with the flag.
                if (!tnp.isCustomized()) tnp.clearProperty(this, node);
            }
        }
        calcRoots.removeAllElements();
    }

    /**
     * Sets the root preference of a node. Values above 10000 are set to 10000;
     * a value below 10000 removes the node from the specified roots.
     *
     * @param node     The node.
     * @param rankFrom The root preference.
     * @see #getRootPreference
     */
    public final void setRootPreference(Object node, int rankFrom) {
        LayoutParametersUtil.CheckInputNode(this, node, "root node");
        // Values above 10000 are capped. Any value below 10000 removes a specified-root mark; for
        // example, 500 turns a root set with setRoot back into an ordinary node.
        if (rankFrom > 10000)
            rankFrom = 10000;
        if (rankFrom < 10000) {
            unmarkSpecRoot(node);
        }
        TNodeParameters.setRootPreference(this, node, rankFrom);
    }

    /**
     * Returns the root preference of a node.
     *
     * @param node The specified node.
     * @return the root preference.
     * @see #setRootPreference
     */
    public final int getRootPreference(Object node) {
        return TNodeParameters.getRootPreference(this, node);
    }

    /**
     * Sets the position property and the RootPosition property.
     * <p>
     * <b>Default value :</b> null
     *
     * @param point the position IlvPoint object
     * @param root  the value of the RootPosition property
     * @see #getPosition()
     * @see #isRootPosition()
     */
    public final void setPosition(IlvPoint point, boolean root) {
        IlvPoint oldvalue = position;
        boolean oldroot = rootPosition;
        // The point is copied, so later changes to the caller's point do not affect the stored
        // position.
        position = (point == null) ? null : new IlvPoint(point);
        rootPosition = root;
        // Notifies on a value change, on setting to null, and on the first set. Equal points with
        // an unchanged root flag are silent.
        if (point != null && oldvalue != null && !point.equals(oldvalue))
            onParameterChanged("Position");
        else if (point == null && oldvalue != null) {
            onParameterChanged("Position");
        }
        else if (point != null && oldvalue == null) {
            onParameterChanged("Position");
        }
        else if (root != oldroot) {
            // A change of the root flag alone also notifies.
            onParameterChanged("Position");
        }
    }

    /**
     * Sets the position property.
     *
     * @param point the position IlvPoint object
     * @see #setPosition(IlvPoint, boolean)
     * @see #getPosition()
     * @see #isRootPosition()
     */
    public final void setPosition(IlvPoint point) {
        IlvPoint oldvalue = position;
        position = (point == null) ? null : new IlvPoint(point);
        if (point != null && oldvalue != null && !point.equals(oldvalue))
            onParameterChanged("Position");
        else if (point == null && oldvalue != null) {
            onParameterChanged("Position");
        }
        else if (point != null && oldvalue == null) {
            onParameterChanged("Position");
        }
    }

    /**
     * Gets the position property.
     *
     * @return the position IlvPoint object; null if it wasn't set.
     * @see #setPosition(IlvPoint, boolean)
     * @see #setPosition(IlvPoint)
     */
    public final IlvPoint getPosition() {
        if (isUseDefaultParameters())
            return null;
        // Returns a new copy on each call, so callers cannot change the stored point.
        return (position != null ? new IlvPoint(position) : null);
    }

    /**
     * Sets the RootPosition property.
     * <p>
     * <b>Default value :</b> true
     *
     * @param b a boolean
     * @see #isRootPosition()
     */
    public final void setRootPosition(boolean b) {
        if (b != rootPosition) {
            rootPosition = b;
            onParameterChanged("RootPosition");
        }
    }

    /**
     * Returns the value of the RootPosition property.
     *
     * @return a boolean
     * @see #setRootPosition(boolean)
     */
    public final boolean isRootPosition() {
        if (isUseDefaultParameters())
            return true;
        return rootPosition;
    }

    /**
     * Sets whether the layout uses an invisible root.
     * <p>
     * <b>Default value :</b> false.
     *
     * @param value true to use an invisible root
     */
    public final void setInvisibleRootUsed(boolean value) {
        if (value != invisibleRootUsed) {
            invisibleRootUsed = value;
            onParameterChanged("InvisibleRootUsed");
        }
    }

    /**
     * Gets whether the layout uses an invisible root.
     *
     * @return the value of the InvisibleRootUsed property.
     */
    public final boolean isInvisibleRootUsed() {
        if (isUseDefaultParameters())
            return false;
        return invisibleRootUsed;
    }

    /**
     * Sets the IntergraphConnectivityMode property.
     * <p>
     * <b>Default value :</b> true.
     *
     * @param b true to set the intergraph connectivity mode
     * @see #isIntergraphConnectivityMode()
     */
    public final void setIntergraphConnectivityMode(boolean b) {
        if (b != intergraphConnectivityMode) {
            intergraphConnectivityMode = b;
            onParameterChanged("IntergraphConnectivityMode");
        }
    }

    /**
     * Returns the value of the IntergraphConnectivityMode property.
     *
     * @return the value of the IntergraphConnectivityMode property
     * @see #setIntergraphConnectivityMode(boolean)
     */
    public final boolean isIntergraphConnectivityMode() {
        return (isUseDefaultParameters() ? DEFAULT_INTERGRAPH_CONNECTIVITY_MODE : intergraphConnectivityMode);
    }

    /**
     * Sets the RecursiveLeafLayoutMode property.
     * <p>
     * <b>Default value :</b> false.
     *
     * @param b the new value
     * @see #isRecursiveLeafLayoutMode()
     */
    public final void setRecursiveLeafLayoutMode(boolean b) {
        if (b != recursiveLeafLayoutMode) {
            recursiveLeafLayoutMode = b;
            onParameterChanged("RecursiveLeafLayoutMode");
        }
    }

    /**
     * Returns the value of RecursiveLeafLayoutMode property.
     *
     * @return the value for that property
     * @see #setRecursiveLeafLayoutMode(boolean)
     */
    public final boolean isRecursiveLeafLayoutMode() {
        return (isUseDefaultParameters() ? DEFAULT_RECURSIVE_LEAF_LAYOUT_MODE : recursiveLeafLayoutMode);
    }

    /**
     * Sets whether an ancestor tree layout may lay out the subgraph of this layout
     * in recursive leaf layout mode.
     * <p>
     * <b>Default value :</b> true.
     *
     * @param b true to allow layout from ancestor
     * @see #isRecursiveLayoutFromAncestorAllowed()
     * @see #setRecursiveLeafLayoutMode(boolean)
     */
    public final void setRecursiveLayoutFromAncestorAllowed(boolean b) {
        if (b != recursiveLayoutFromAncestorAllowed) {
            recursiveLayoutFromAncestorAllowed = b;
            onParameterChanged("RecursiveLayoutFromAncestorAllowed");
        }
    }

    /**
     * Returns the value of the RecursiveLayoutFromAncestorAllowed property.
     *
     * @return a boolean
     * @see #setRecursiveLayoutFromAncestorAllowed(boolean)
     */
    public final boolean isRecursiveLayoutFromAncestorAllowed() {
        return (isUseDefaultParameters() ? DEFAULT_RECURSIVE_LAYOUT_FROM_ANCESTOR_ALLOWED : recursiveLayoutFromAncestorAllowed);
    }
    
	 private boolean usesRecursiveLeafLayout() {
		 // The radial modes, or ignoring node sizes, always fall back to the flat layout.
		 int mode = getLayoutMode();
		 return isRecursiveLeafLayoutMode() && mode != RADIAL && mode != ALTERNATING_RADIAL
             && isRespectNodeSizes();
	 }

    /**
     * Sets whether the links are categorized into forward tree links, backward
     * tree links and non-tree links during layout.
     * <p>
     * <b>Default value :</b> false.
     *
     * @param b true to categorize links
     * @see #isCategorizingLinks()
     */
    public final void setCategorizingLinks(boolean b) {
        // The three lists are created and dropped together. isCategorizingLinks and
        // unmarkCalcLinks rely on this by testing only one of them.
        if (b) {
            if (calcForwardTreeLinks == null) {
                calcForwardTreeLinks = new Vector(3, 3);
                calcBackwardTreeLinks = new Vector(3, 3);
                calcNonTreeLinks = new Vector(3, 3);
                onParameterChanged("CategorizingLinks");
            }
        }
        else if (calcForwardTreeLinks != null) {
            clearCalcForwardTreeLinks();
            clearCalcBackwardTreeLinks();
            clearCalcNonTreeLinks();
            calcForwardTreeLinks = null;
            calcBackwardTreeLinks = null;
            calcNonTreeLinks = null;
            onParameterChanged("CategorizingLinks");
        }
    }

    /**
     * Returns whether links are categorized or not.
     *
     * @return true if links are categorized
     * @see #setCategorizingLinks(boolean)
     */
    public final boolean isCategorizingLinks() {
        // Unlike the other getters, this one ignores isUseDefaultParameters.
        return calcForwardTreeLinks != null;
    }

    /**
     * Sets whether links are only categorized, without performing the layout.
     * <p>
     * <b>Default value :</b> false.
     *
     * @param b true to do categorize links without layout
     */
    public final void setCategorizingLinksWithoutLayout(boolean b) {
        if (b != categorizingLinksWithoutLayout) {
            categorizingLinksWithoutLayout = b;
            onParameterChanged("CategorizingLinksWithoutLayout");
        }
    }

    /**
     * Returns whether links are categorized without layout or not.
     *
     * @return true (resp. false) if links are (resp. are not) categorized without layout.
     */
    public final boolean isCategorizingLinksWithoutLayout() {
        return (isUseDefaultParameters() ? DEFAULT_CATEGORIZING_LINKS_WITHOUT_LAYOUT : categorizingLinksWithoutLayout);
    }

    final void markCalcForwardTreeLink(Object link) {
        // Does nothing while categorization is off.
        if (link == null || calcForwardTreeLinks == null)
            return;
        Object originalLink = link;
        if (getGraphModel() instanceof BaseSubgraphData) {
            originalLink = ((BaseSubgraphData) getGraphModel()).getOriginal(link);
        }
        // The inverted flag on the current model's link marks a forward tree link, while the list
        // holds the original link.
        TLinkParameters tlp = TLinkParameters.getOrCreate(this, link);
        tlp.setInverted(true);
        calcForwardTreeLinks.addElement(originalLink);
    }

    /**
     * @return forward tree links determined by the layout algorithm.
     * @see #getCalcBackwardTreeLinks()
     * @see #markCalcForwardTreeLink(Object)
     */
    public final Enumeration getCalcForwardTreeLinks() {
        if (calcForwardTreeLinks == null)
            return LayoutUtil.GetVoidEnumeration();
        return calcForwardTreeLinks.elements();
    }

    private final void clearCalcForwardTreeLinks() {
        if (calcForwardTreeLinks != null) {
            Enumeration enum_ = calcForwardTreeLinks.elements();
            while (enum_.hasMoreElements()) {
                Object link = enum_.nextElement();
                TLinkParameters tlp = TLinkParameters.find(this, link);
                if (tlp != null && tlp.isInverted()) {
                    tlp.setInverted(false);
                    if (!tlp.isCustomized())
                        tlp.clearProperty(this, link);
                }
            }
            calcForwardTreeLinks.removeAllElements();
        }
    }

    final void markCalcBackwardTreeLink(Object link) {
        if (link == null || calcBackwardTreeLinks == null)
            return;
        Object originalLink = link;
        if (getGraphModel() instanceof BaseSubgraphData) {
            originalLink = ((BaseSubgraphData) getGraphModel()).getOriginal(link);
        }
        TLinkParameters tlp = TLinkParameters.getOrCreate(this, link);
        // The routed flag marks a backward tree link.
        tlp.setRouted(true);
        calcBackwardTreeLinks.addElement(originalLink);
    }

    /**
     * @return backward tree links determined by the layout algorithm.
     * @see #getCalcForwardTreeLinks()
     * @see #markCalcBackwardTreeLink(Object)
     */
    public final Enumeration getCalcBackwardTreeLinks() {
        if (calcBackwardTreeLinks == null)
            return LayoutUtil.GetVoidEnumeration();
        return calcBackwardTreeLinks.elements();
    }

    private final void clearCalcBackwardTreeLinks() {
        if (calcBackwardTreeLinks != null) {
            Enumeration enum_ = calcBackwardTreeLinks.elements();
            while (enum_.hasMoreElements()) {
                Object link = enum_.nextElement();
                TLinkParameters tlp = TLinkParameters.find(this, link);
                if (tlp != null && tlp.isRouted()) {
                    tlp.setRouted(false);
                    if (!tlp.isCustomized())
                        tlp.clearProperty(this, link);
                }
            }
            calcBackwardTreeLinks.removeAllElements();
        }
    }

    final void markCalcNonTreeLink(Object link) {
        if (link == null || calcNonTreeLinks == null)
            return;
        Object originalLink = link;
        if (getGraphModel() instanceof BaseSubgraphData) {
            originalLink = ((BaseSubgraphData) getGraphModel()).getOriginal(link);
        }
        TLinkParameters tlp = TLinkParameters.getOrCreate(this, link);
        // The fixed flag marks a non-tree link.
        tlp.setFixed(true);
        calcNonTreeLinks.addElement(originalLink);
    }

    /**
     * @return non-tree links determined by the layout algorithm.
     * @see #markCalcNonTreeLink(Object)
     */
    public final Enumeration getCalcNonTreeLinks() {
        if (calcNonTreeLinks == null)
            return LayoutUtil.GetVoidEnumeration();
        return calcNonTreeLinks.elements();
    }

    private final void clearCalcNonTreeLinks() {
        if (calcNonTreeLinks != null) {
            Enumeration enum_ = calcNonTreeLinks.elements();
            while (enum_.hasMoreElements()) {
                Object link = enum_.nextElement();
                TLinkParameters tlp = TLinkParameters.find(this, link);
                if (tlp != null && tlp.isFixed()) {
                    tlp.setFixed(false);
                    if (!tlp.isCustomized())
                        tlp.clearProperty(this, link);
                }
            }
            calcNonTreeLinks.removeAllElements();
        }
    }

    private final void unmarkCalcLinks(Object link) {
        // Testing calcNonTreeLinks alone is enough, since the three lists are either all null or
        // all set.
        if (calcNonTreeLinks != null) {
            TLinkParameters tlp = TLinkParameters.find(this, link);
            if (tlp != null) {
                if (tlp.isInverted()) {
                    tlp.setInverted(false);
                    calcForwardTreeLinks.removeElement(link);
                }
                if (tlp.isRouted()) {
                    tlp.setRouted(false);
                    calcBackwardTreeLinks.removeElement(link);
                }
                if (tlp.isFixed()) {
                    tlp.setFixed(false);
                    calcNonTreeLinks.removeElement(link);
                }
            }
        }
    }

    /**
     * Sets whether non-tree links are made straight.
     * <p>
     * <b>Default value :</b> false.
     *
     * @param b true to set all non tree links to straight.
     * @see #isNonTreeLinksStraight()
     */
    public final void setNonTreeLinksStraight(boolean b) {
        if (b != nonTreeLinksStraight) {
            nonTreeLinksStraight = b;
            onParameterChanged("NonTreeLinksStraight");
        }
    }

    /**
     * Returns whether non tree links are set to straight or not.
     *
     * @return true if non tree links are set to straight
     * @see #setNonTreeLinksStraight(boolean)
     */
    public final boolean isNonTreeLinksStraight() {
        if (isUseDefaultParameters())
            return DEFAULT_NON_TREE_LINKS_STRAIGHT;
        return nonTreeLinksStraight;
    }

    /**
     * Sets the alignment of an individual node.
     *
     * @param node  The node
     * @param preff The alignment.
     * @see #getAlignment(Object)
     */
    public final void setAlignment(Object node, int preff) {
        LayoutParametersUtil.CheckInputNode(this, node, "input node");
        // Accepts the same values as setGlobalAlignment except MIXED, which is global only.
        if (   preff != IlvTreeLayout.CENTER
            && preff != IlvTreeLayout.BORDER_CENTER
            && preff != IlvTreeLayout.EAST
            && preff != IlvTreeLayout.WEST
            && preff != IlvTreeLayout.TIP_OVER
            && preff != IlvTreeLayout.TIP_OVER_BOTH_SIDES
            && preff != IlvTreeLayout.TIP_OVER_EAST
            && preff != IlvTreeLayout.TIP_OVER_WEST
            && preff != IlvTreeLayout.TIP_OVER_EAST_WEST)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6716E", preff);
        TNodeParameters.setAlignment(this, node, preff);
    }

    /**
     * Returns the alignment of an individual node.
     *
     * @param node the node.
     * @return the alignment of this node.
     * @see #setAlignment(Object, int)
     */
    public final int getAlignment(Object node) {
        return TNodeParameters.getAlignment(this, node);
    }

    /**
     * Sets the alignment of the children of a node.
     *
     * @param node  The specified node.
     * @param preff The alignment of the children of the node.
     * @see #getChildAlignment(Object)
     */
    public final void setChildAlignment(Object node, int preff) {
        LayoutParametersUtil.CheckInputNode(this, node, "input node");
        // Also accepts the package-private EAST_ASSOCIATE and WEST_ASSOCIATE.
        if (   preff != IlvTreeLayout.UNSPECIFIED
            && preff != IlvTreeLayout.EAST_NEIGHBOR
            && preff != IlvTreeLayout.WEST_NEIGHBOR
            && preff != IlvTreeLayout.TIP_OVER_ASSOCIATE_BOTH_SIDES
            && preff != IlvTreeLayout.EAST_ASSOCIATE
            && preff != IlvTreeLayout.WEST_ASSOCIATE)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6717E", preff);
        TNodeParameters.setChildAlignment(this, node, preff);
    }

    /**
     * Returns the alignment of the children of the node.
     *
     * @param node The specified node.
     * @return the alignment of the node children.
     * @see #setChildAlignment(Object, int)
     */
    public final int getChildAlignment(Object node) {
        return TNodeParameters.getChildAlignment(this, node);
    }

    /**
     * Sets the east subtree block margin of a node.
     *
     * @param node  The specified node.
     * @param angle The margin.
     * @see #getEastSubtreeBlockMargin(Object)
     */
    public final void setEastSubtreeBlockMargin(Object node, float angle) {
        LayoutParametersUtil.CheckInputNode(this, node, "input node");
        // Side index 0 is east; south is 1, west is 2 and north is 3.
        TNodeParameters.setSubtreeBlockMargin(this, node, 0, angle);
    }

    /**
     * Returns the value of the EastSubtreeBlockMargin property.
     *
     * @param node The specified node.
     * @return the value of that property
     * @see #setEastSubtreeBlockMargin(Object, float)
     */
    public final float getEastSubtreeBlockMargin(Object node) {
        return TNodeParameters.getSubtreeBlockMargin(this, node, 0);
    }

    /**
     * Sets the west subtree block margin of a node.
     *
     * @param node  The specified node.
     * @param angle The margin.
     * @see #getWestSubtreeBlockMargin(Object)
     */
    public final void setWestSubtreeBlockMargin(Object node, float angle) {
        LayoutParametersUtil.CheckInputNode(this, node, "input node");
        TNodeParameters.setSubtreeBlockMargin(this, node, 2, angle);
    }

    /**
     * Returns the value of the WestSubtreeBlockMargin property.
     *
     * @param node The specified node.
     * @return the value of that property
     * @see #setWestSubtreeBlockMargin(Object, float)
     */
    public final float getWestSubtreeBlockMargin(Object node) {
        return TNodeParameters.getSubtreeBlockMargin(this, node, 2);
    }

    /**
     * Sets the north subtree block margin of a node.
     *
     * @param node  The specified node.
     * @param angle The margin.
     * @see #getNorthSubtreeBlockMargin(Object)
     */
    public final void setNorthSubtreeBlockMargin(Object node, float angle) {
        LayoutParametersUtil.CheckInputNode(this, node, "input node");
        TNodeParameters.setSubtreeBlockMargin(this, node, 3, angle);
    }

    /**
     * Returns the value of the NorthSubtreeBlockMargin property.
     *
     * @param node The specified node.
     * @return the value of that property
     * @see #setNorthSubtreeBlockMargin(Object, float)
     */
    public final float getNorthSubtreeBlockMargin(Object node) {
        return TNodeParameters.getSubtreeBlockMargin(this, node, 3);
    }

    /**
     * Sets the south subtree block margin of a node.
     *
     * @param node  The specified node.
     * @param angle The margin.
     * @see #getSouthSubtreeBlockMargin(Object)
     */
    public final void setSouthSubtreeBlockMargin(Object node, float angle) {
        LayoutParametersUtil.CheckInputNode(this, node, "input node");
        TNodeParameters.setSubtreeBlockMargin(this, node, 1, angle);
    }

    /**
     * Returns the value of the SouthSubtreeBlockMargin property.
     *
     * @param node The specified node.
     * @return the value of that property
     * @see #setSouthSubtreeBlockMargin(Object, float)
     */
    public final float getSouthSubtreeBlockMargin(Object node) {
        return TNodeParameters.getSubtreeBlockMargin(this, node, 1);
    }

    /**
     * Sets the subtree block margin of a node on the given side.
     *
     * @param node The specified node.
     * @param side the side from EAST, NORTH, SOUTH, WEST
     * @param ang  the margin
     * @see #getSubtreeBlockMargin(Object, int)
     */
    public final void setSubtreeBlockMargin(Object node, int side, float ang) {
        if (   side != IlvTreeLayout.EAST
            && side != IlvTreeLayout.WEST
            && side != IlvTreeLayout.NORTH
            && side != IlvTreeLayout.SOUTH)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6718E", side);
        // The side constants EAST, WEST, NORTH and SOUTH (6 to 9) map to storage indexes 0, 2, 3
        // and 1.
        switch (side) {
            case IlvTreeLayout.EAST:
                setEastSubtreeBlockMargin(node, ang);
                break;
            case IlvTreeLayout.WEST:
                setWestSubtreeBlockMargin(node, ang);
                break;
            case IlvTreeLayout.NORTH:
                setNorthSubtreeBlockMargin(node, ang);
                break;
            case IlvTreeLayout.SOUTH:
                setSouthSubtreeBlockMargin(node, ang);
                break;
        }
    }

    /**
     * Returns the subtree block margin of a node on the given side.
     *
     * @param node The specified node.
     * @param side the side from EAST, NORTH, SOUTH, WEST
     * @return the margin
     * @see #setSubtreeBlockMargin(Object, int, float)
     */
    public final float getSubtreeBlockMargin(Object node, int side) {
        if (   side != IlvTreeLayout.EAST
            && side != IlvTreeLayout.WEST
            && side != IlvTreeLayout.NORTH
            && side != IlvTreeLayout.SOUTH)
            LogResUtil.logAndThrowIllegalArgExc(IlvTreeLayout.class, "graphlayout.expert.message.6718E", side);
        switch (side) {
            case IlvTreeLayout.EAST:
                return getEastSubtreeBlockMargin(node);
            case IlvTreeLayout.WEST:
                return getWestSubtreeBlockMargin(node);
            case IlvTreeLayout.NORTH:
                return getNorthSubtreeBlockMargin(node);
            case IlvTreeLayout.SOUTH:
                return getSouthSubtreeBlockMargin(node);
        }
        // Reached only if the check above returns instead of throwing.
        return -1;
    }

    /**
     * Returns whether a layout provider is set for the recursive leaf layout.
     *
     * @return true if the layout provider is not null.
     */
    boolean hasLayoutProvider() {
        return layoutProvider != null;
    }

    IlvSubgraphCorrectionInterface getSubgraphCorrectionInterface() {
        // Returns the correction interface taken from an IlvRecursiveLayout root, or null.
        return subgraphCorrectionInterface;
    }

    /**
     * Returns false while this layout is laid out by an ancestor tree layout.
     * Otherwise, when the recursive leaf layout mode applies, collects the
     * compatible tree layouts of the subgraphs, and returns true.
     */
    @Override
	public boolean isLocalRecursiveLayoutNeeded(IlvLayoutProvider provider, IlvGraphLayout rootLayout, IlvGraphModel parentGraph, boolean pushUsingModel) {
        // While an ancestor tree layout is laying out this one, no separate recursive layout is
        // requested for it.
        if (inSubgraphLayout) {
            return false;
        }
        else {
            if (usesRecursiveLeafLayout()) {
                // A fresh list is built per run. Each collected sub-layout keeps inSubgraphLayout
                // set until endSubgraphLayouts clears it.
                subgraphLayouts = new ArrayList();
                layoutProvider = provider;
                subgraphCorrectionInterface = null;
                // The key records where this layout sits inside the layout the provider returns
                // for its own graph. The layout at the same position is then looked up for each
                // subgraph.
                layoutPositionKey = LayoutUtil.GetPositionInMultipleLayout(this, layoutProvider.getGraphLayout(getGraphModel()));
                collectSubgraphLayouts(parentGraph, getGraphModel());
                // The correction interface is taken only from an IlvRecursiveLayout root;
                // otherwise it stays null.
                if (rootLayout instanceof IlvRecursiveLayout) {
                    subgraphCorrectionInterface = ((IlvRecursiveLayout) rootLayout).getSubgraphCorrectionInterface();
                }
            }
            // Returns true even when the recursive leaf mode does not apply.
            return true;
        }
    }

    private void collectSubgraphLayouts(IlvGraphModel parentGraph, IlvGraphModel currentGraph) {
        // The top graph is never added to the list; only nested graphs are.
        if (currentGraph != getGraphModel()) {
            IlvGraphLayout gl = this.getLayoutAtSamePosition(currentGraph);
            // An incompatible subgraph layout stops the descent, so graphs nested below it are not
            // collected even when they are compatible.
            if (!isCompatibleSubgraphLayout(gl)) {
                return;
            }
            IlvTreeLayout subtl = (IlvTreeLayout) gl;
            // The flag makes getSubgraphTreeLayout with forSubgraph true accept this sub-layout. It
            // also makes the sub-layout's own isLocalRecursiveLayoutNeeded return false.
            subtl.inSubgraphLayout = true;
            subgraphLayouts.add(subtl);
        }
        Enumeration subgraphsEnum = currentGraph.getSubgraphs();
        while (subgraphsEnum.hasMoreElements()) {
            collectSubgraphLayouts(parentGraph, parentGraph.getGraphModel(subgraphsEnum.nextElement()));
        }
    }

    IlvGraphLayout getLayoutAtSamePosition(IlvGraphModel currentGraph) {
        // layoutProvider must be non-null here. Both it and layoutPositionKey come from
        // isLocalRecursiveLayoutNeeded.
        return LayoutUtil.GetLayoutFromPositionInMultipleLayout(layoutProvider.getGraphLayout(currentGraph), layoutPositionKey);
    }

    IlvTreeLayout getSubgraphTreeLayout(IlvGraphModel currentGraph, boolean forSubgraph) {
        IlvGraphLayout gl = getLayoutAtSamePosition(currentGraph);
        // With forSubgraph true, only layouts collected for the current run qualify. With false,
        // any compatible tree layout does.
        if (forSubgraph) {
            if (!(gl instanceof IlvTreeLayout)) {
                return null;
            }
            IlvTreeLayout subLayout = (IlvTreeLayout) gl;
            if (!subLayout.inSubgraphLayout) {
                return null;
            }
            return subLayout;
        }
        else {
            if (!isCompatibleSubgraphLayout(gl)) {
                return null;
            }
            return (IlvTreeLayout) gl;
        }
    }

    private boolean isCompatibleSubgraphLayout(IlvGraphLayout gl) {
        // This is the compatibility test for laying out a subgraph as part of this layout. The
        // sub-layout must allow it and must agree on flow, link and connector styles, mode, the
        // incremental and node-size flags, both alignments, all six offsets and both percentages.
        // Floats are compared exactly, so 40 and 40.0001 do not match. Aspect ratio and the
        // balloon and angle settings are not compared.
        if (!(gl instanceof IlvTreeLayout)) {
            return false;
        }
        IlvTreeLayout subLayout = (IlvTreeLayout) gl;
        if (!subLayout.isRecursiveLayoutFromAncestorAllowed()) {
            return false;
        }
        if (getFlowDirection() != subLayout.getFlowDirection()) {
            return false;
        }
        if (getGlobalLinkStyle() != subLayout.getGlobalLinkStyle()) {
            return false;
        }
        if (getConnectorStyle() != subLayout.getConnectorStyle()) {
            return false;
        }
        if (getLayoutMode() != subLayout.getLayoutMode()) {
            return false;
        }
        if (isIncrementalMode() != subLayout.isIncrementalMode()) {
            return false;
        }
        if (isRespectNodeSizes() != subLayout.isRespectNodeSizes()) {
            return false;
        }
        if (getLevelAlignment() != subLayout.getLevelAlignment()) {
            return false;
        }
        if (getGlobalAlignment() != subLayout.getGlobalAlignment()) {
            return false;
        }
        if (getSiblingOffset() != subLayout.getSiblingOffset()) {
            return false;
        }
        if (getParentChildOffset() != subLayout.getParentChildOffset()) {
            return false;
        }
        if (getBranchOffset() != subLayout.getBranchOffset()) {
            return false;
        }
        if (getTipOverBranchOffset() != subLayout.getTipOverBranchOffset()) {
            return false;
        }
        if (getAssociateOffset() != subLayout.getAssociateOffset()) {
            return false;
        }
        if (getParentChildAssociateOffset() != subLayout.getParentChildAssociateOffset()) {
            return false;
        }
        if (getOverlapPercentage() != subLayout.getOverlapPercentage()) {
            return false;
        }
        if (getOrthForkPercentage() != subLayout.getOrthForkPercentage()) {
            return false;
        }
        return true;
    }

    private void endSubgraphLayouts() {
        // Nothing to do on the flat path, where no list was built.
        if (subgraphLayouts == null) {
            return;
        }
        for (Iterator iterator = subgraphLayouts.iterator(); iterator.hasNext(); ) {
            IlvTreeLayout subLayout = (IlvTreeLayout) iterator.next();
            subLayout.inSubgraphLayout = false;
        }
        // layoutPositionKey and subgraphCorrectionInterface are kept; the next
        // isLocalRecursiveLayoutNeeded overwrites them.
        subgraphLayouts = null;
        layoutProvider = null;
    }

    @Deprecated
    @Override
	protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String name, boolean createInitialValue) {
        return new IlvTreeLayoutGrapherProperty(name, this, createInitialValue);
    }

    @Deprecated
    @Override
	protected IlvGraphLayoutNodeProperty createLayoutNodeProperty(String name, IlvGraphic object, boolean createInitialValue) {
        return new IlvTreeLayoutNodeProperty(name, this, object, createInitialValue);
    }

    @Deprecated
    @Override
	protected IlvGraphLayoutLinkProperty createLayoutLinkProperty(String name, IlvGraphic object, boolean createInitialValue) {
        return new IlvTreeLayoutLinkProperty(name, this, object, createInitialValue);
    }

    /**
     * Notifies the percentage-complete controller, if any, then performs the
     * default step handling.
     */
    @Override
	public void layoutStepPerformed() {
        // The controller is null until the first layout run creates it.
        if (percentCompleteController != null) percentCompleteController.notifyPercentageComplete(this);
        super.layoutStepPerformed();
    }

    /*
   * Methods to be used by friend classes within this package.
   */

    // Returns false once the allowed time has elapsed or the layout was stopped.
    final boolean canContinue() {
        // The timeout flag is sticky. Once the allowed time has elapsed or a stop was requested,
        // every later call returns false until resetRunState resets the flag at the start of
        // the next run. Each step guarded by this check is therefore skipped for the rest of the
        // run.
        if (!layoutTimedOut)
            layoutTimedOut = isLayoutTimeElapsed() || isStoppedImmediately();
        return !layoutTimedOut;
    }

    final void configureGraph(TGraph g) {
        int mode = getLayoutMode();
        // RADIAL and ALTERNATING_RADIAL count as radial, and only ALTERNATING_RADIAL is reversed.
        // BALLOON forces straight links. Alignment is enabled only in LEVEL and the radial modes.
        g.setRadial(mode == IlvTreeLayout.RADIAL || mode == IlvTreeLayout.ALTERNATING_RADIAL);
        g.setForceStraight(mode == IlvTreeLayout.BALLOON);
        g.setAlignmentEnabled(mode == IlvTreeLayout.LEVEL || g.isRadial());
        g.setReversed(mode == IlvTreeLayout.ALTERNATING_RADIAL);
        // Flow direction maps to orientation as follows: 1 to 2, 2 to 0, 4 to 3, and 8 to 1.
        // setFlowDirection accepts only these four values.
        switch (getFlowDirection()) {
            case 1:
                g.setOrientation(2);
                break;
            case 2:
                g.setOrientation(0);
                break;
            case 4:
                g.setOrientation(3);
                break;
            case 8:
                g.setOrientation(1);
        }
        // SOUTH maps to alignment mode 1, NORTH to -1, and FREE to 0.
        switch (getLevelAlignment()) {
            case SOUTH:
                g.setAlignmentMode(1);
                break;
            case NORTH:
                g.setAlignmentMode(-1);
                break;
            case FREE:
                g.setAlignmentMode(0);
                break;
        }
        // For flows 1 and 2, the sibling, branch and associate offsets go to axis 1 and the
        // parent-child offsets go to axis 0. Flows 4 and 8 swap the axes. For example, a sibling
        // offset of 40 with flow 2 becomes setSpacing(1, 40).
        switch (getFlowDirection()) {
            case 1:
            case 2:
                g.setSpacing(1, getSiblingOffset());
                g.setSubgraphSpacing(1, getBranchOffset());
                g.setChildSpacing(1, getAssociateOffset());
                g.setSpacing(0, getParentChildOffset());
                g.setSubgraphSpacing(0, getTipOverBranchOffset());
                g.setChildSpacing(0, getParentChildAssociateOffset());
                break;
            case 4:
            case 8:
                g.setSpacing(0, getSiblingOffset());
                g.setSubgraphSpacing(0, getBranchOffset());
                g.setChildSpacing(0, getAssociateOffset());
                g.setSpacing(1, getParentChildOffset());
                g.setSubgraphSpacing(1, getTipOverBranchOffset());
                g.setChildSpacing(1, getParentChildAssociateOffset());
                break;
        }
        // Set up connection styles.
        int lostyle = getConnectorStyle();
        // AUTOMATIC_PINS resolves to CLIPPED_PINS when a link clip interface is set, and to
        // CENTERED_PINS otherwise. The other styles pass through unchanged.
        if (lostyle == AUTOMATIC_PINS) {
            if (hasLinkClipInterface())
                lostyle = CLIPPED_PINS;
            else lostyle = CENTERED_PINS;
        }
        g.setLayoutStyle(lostyle);
        // Percentages become fractions: the defaults 30 and 45 give 0.3 and 0.45.
        g.setSourceFactor(getOverlapPercentage() / 100);
        g.setTargetFactor(getOrthForkPercentage() / 100);
        // Set Splines ratio.
        if (getFlowDirection() == 1 || getFlowDirection() == 2) g.setSplineRatio(1.0 / getAspectRatio());
        else g.setSplineRatio((double) getAspectRatio());
        // The spline ratio set just above is 1/aspectRatio for flows 1 and 2 and aspectRatio
        // otherwise. For example, an aspect ratio of 2 gives 0.5 with flow 2 and 2.0 with flow 4.
        // applyRadialAngles reads that ratio, so it must come after setSplineRatio.
        applyRadialAngles(g);
    }

    boolean hasLinkClipInterface() {
        // Returns true when a link clip interface is installed. This decides how AUTOMATIC_PINS
        // resolves.
        return getLinkClipInterface() != null;
    }

    @Override
	public void checkAppropriateLinks() throws IlvInappropriateLinkException {
        // Checking is skipped only when the property holds the Boolean.FALSE instance, because the
        // comparison is by reference.
        if (getProperty("__CheckAppropriateLinksNeeded") == Boolean.FALSE)
            return;
        // In recursive leaf mode, links are checked over the whole root graph. The provider used
        // resolves only sub-layouts collected for the current run, and returns null for every
        // graph while no provider is set.
        if (usesRecursiveLeafLayout()) {
            IlvGraphModel rootGraph = LayoutUtil.getRootModel(getGraphModel());
            LayoutUtil.CheckAppropriateLinks(this, new IlvLayoutProvider() {
                 @Override
				public IlvGraphLayout getGraphLayout(IlvGraphModel graph) {
                     if (layoutProvider != null) {
                         return getSubgraphTreeLayout(graph, true);
                     }
                     else {
                         return null;
                     }
                 }
            }, rootGraph, true, true);
        }
        else {
            super.checkAppropriateLinks();
        }
    }

    @Override
	public int checkAppropriateLink(Object link) {
        int ls = getGlobalLinkStyle();
        // The result is a bit mask, and 0 means nothing to report. Links are not checked at all
        // under a global NO_RESHAPE_STYLE, or under MIXED_STYLE when the link's own style is
        // NO_RESHAPE_STYLE.
        if (ls == NO_RESHAPE_STYLE)
            return 0;
        if (ls == MIXED_STYLE) {
            if (getLinkStyle(link) == NO_RESHAPE_STYLE)
                return 0;
        }
        int lm = getLayoutMode();
        // The radial modes require straight reshaping. A link that cannot be reshaped sets bit 1
        // in those modes and bit 2 in the others, and connection results are OR-ed in below.
        boolean straight = lm == RADIAL || lm == ALTERNATING_RADIAL;
        int res = 0;
        IlvGraphModel model = getGraphModel();
        if (model.isLinkCheckEnabled() && !model.isReshapeableLink(link, straight))
            res |= straight ? 1 : 2;
        res |= LayoutUtil.CheckAppropriateLinkConnection(link, model);
        return res;
    }

    @Override
	public IlvGraphicVector getMovingNodes() {
        return LayoutUtil.getDefaultMovingNodes(getGraphModel());
    }
}
