/*
 * Routes the links of an attached graph model as orthogonal or direct polylines around node,
 * rectangle and line obstacles, then optionally smooths them into splines. layout checks the
 * links, may put a SubgraphData wrapper in place of the model for inter-graph links, and puts the
 * original model back even when routing throws. performLayout2 drives an LLGraph through init,
 * link creation, grid rebuild, incremental update and routing, and skips each later phase once
 * time runs out or a stop is requested. Getters return the class defaults while
 * isUseDefaultParameters is on. Incremental mode is on exactly when incrementalData is non-null,
 * and setters that change route geometry replace that data.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeSideFilter;
import ilog.views.eclipse.graphlayout.runtime.IlvSplineLinkFilter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SplineRouter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SubgraphData;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class computes a routing (orthogonal or direct) for selected or all links of
 * the attached graph model, taking node, rectangle and line obstacles into account.
 * <p>
 * If changes are made to the parameters that affect the calculated routes,
 * the layout parameters are marked as changed.
 * <p>
 * Links that are not appropriate for this layout cause an
 * {@link IlvInappropriateLinkException} when the links are checked.
 */
public class IlvLongLinkLayout extends IlvGraphLayout {

    /**
     * Key under which a per-link style is stored through LayoutParametersUtil. Only links given a
     * style by setLinkStyle carry it; the others read as DEFAULT_LINK_STYLE.
     */
    private static final String LINK_STYLE_KEY = "LinkStyle";

    /**
     * Key for the per-link origin mode. It is only consulted by isOriginPinned when the global
     * origin mode is MIXED_MODE.
     */
    private static final String ORIGIN_POINT_MODE_KEY = "OriginPointMode";

    /**
     * Key for the per-link destination mode. It is only consulted by isDestinationPinned when the
     * global destination mode is MIXED_MODE.
     */
    private static final String DESTINATION_POINT_MODE_KEY =
        "DestinationPointMode";

    /**
     * Orthogonal link style.
     */
    public static final int ORTHOGONAL_STYLE = 2;

    /**
     * Direct link style.
     */
    public static final int DIRECT_STYLE = 4;

    /**
     * Mixed link style.
     */
    public static final int MIXED_STYLE = 99;

    /**
     * No reshape.
     */
    public static final int NO_RESHAPE_STYLE = 0;

    /**
     * Free connection point.
     */
    public static final int FREE_MODE = 0;

    /**
     * Fixed connection point.
     */
    public static final int FIXED_MODE = 3;

    /**
     * Mixed mode.
     */
    public static final int MIXED_MODE = 99;

    /**
     * Defaults used twice: init copies them into the fields, and each getter returns them instead
     * of the field while isUseDefaultParameters is true, so the stored values survive but are
     * ignored.
     */
    static final int DEFAULT_LINK_STYLE = ORTHOGONAL_STYLE;
    static final int DEFAULT_ORIGIN_POINT_MODE = FREE_MODE;
    static final int DEFAULT_DESTINATION_POINT_MODE = FREE_MODE;
    static final float DEFAULT_HORIZONTAL_GRID_BASE = (float)0.0;
    static final float DEFAULT_VERTICAL_GRID_BASE = (float)0.0;
    static final float DEFAULT_HORIZONTAL_GRID_OFFSET = (float)5.0;
    static final float DEFAULT_VERTICAL_GRID_OFFSET = (float)5.0;
    static final float DEFAULT_HORIZONTAL_MIN_OFFSET = (float)3.0;
    static final float DEFAULT_VERTICAL_MIN_OFFSET = (float)3.0;
    static final float DEFAULT_MIN_NODE_CORNER_OFFSET = (float)3.0;
    static final float DEFAULT_MIN_SEGMENT_LENGTH = (float)10.0;
    /**
     * Default for getMaxBacktrack; setMaxBacktrack accepts any value from 0 up.
     */
    static final int DEFAULT_MAX_BACKTRACK = 30000;
    static final int DEFAULT_NUMBER_CROSSING_REDUCTION_ITERATIONS = 2;
    /**
     * Default for getAllowedTimePerLink; setAllowedTimePerLink accepts only values above 0.
     */
    static final long DEFAULT_ALLOWED_TIME_PER_LINK = (long)2000;
    static final boolean DEFAULT_EXHAUSTIVE_SEARCHING = false;
    static final boolean DEFAULT_STRAIGHT_ROUTE_ENABLED = true;
    static final boolean DEFAULT_CROSSING_REDUCTION_ENABLED = true;
    static final boolean DEFAULT_NODE_OBSTACLE_ENABLED = true;
    static final boolean DEFAULT_LINK_OBSTACLE_ENABLED = true;
    /**
     * Null defaults mean no node box interface, node side filter or termination point filter.
     * getNodeBox2 and getTerminationPenalty then fall back to bounding boxes and to the plain
     * maxPenalty.
     */
    static final IlvNodeBoxInterface DEFAULT_NODE_BOX_INTERFACE = null;
    static final IlvNodeSideFilter DEFAULT_NODE_SIDE_FILTER = null;
    static final IlvTerminationPointFilter DEFAULT_TERMINATION_POINT_FILTER =
        null;

    /**
     * Stored style, one of ORTHOGONAL_STYLE, DIRECT_STYLE, MIXED_STYLE or NO_RESHAPE_STYLE as
     * enforced by setGlobalLinkStyle. With NO_RESHAPE_STYLE, layout returns before doing any work.
     */
    private int globalLinkStyle;
    /**
     * Grid bases must be at least 0 and grid offsets strictly above 0, as enforced by their
     * setters.
     */
    private float horizontalGridBase;
    private float verticalGridBase;
    private float horizontalGridOffset;
    private float verticalGridOffset;
    private float horizontalMinOffset;
    private float verticalMinOffset;
    private float minNodeCornerOffset;
    /**
     * Start and end segment minimums share DEFAULT_MIN_SEGMENT_LENGTH but are set independently;
     * changing either one replaces the incremental data.
     */
    private float minStartSegmentLength;
    private float minEndSegmentLength;
    private int numberCrossingReductionIterations;
    private long allowedTimePerLink;
    private boolean exhaustiveSearching;
    private boolean crossingReductionEnabled;
    private boolean straightRouteEnabled;
    private int maxBacktrack;
    private int globalOriginPointMode;
    private int globalDestinationPointMode;
    private boolean nodeObstacleEnabled;
    private boolean linkObstacleEnabled;
    /**
     * Both inter-graph flags start true. layout reads them to decide whether to route through a
     * SubgraphData wrapper and whether ordinary links stay fixed.
     */
    private boolean interGraphLinksMode;
    private boolean combinedInterGraphLinksMode;
    /**
     * Non-null only while layout runs with inter-graph links present; it is then also the model
     * that getGraphModel returns.
     */
    private SubgraphData subgraphData;
    /**
     * Rectangle obstacles added by addRectObstacle; the list lives until removeAllRectObstacles or
     * a new init.
     */
    private Vector rectObstacles;
    /**
     * Axis-aligned line obstacles given as zero-width or zero-height rectangles, kept apart from
     * the point-pair form.
     */
    private Vector lineObstacleRects;
    /**
     * Parallel to lineObstacleToPoints: index i of both lists forms one segment, so they are only
     * added to and cleared together.
     */
    private Vector lineObstacleFromPoints;
    private Vector lineObstacleToPoints;
    /**
     * Null means every link of the model is routed; otherwise only these links are created and
     * counted.
     */
    private Vector selectedLinks;
    /**
     * Links routed by the fallback route in the last run; cleared at the start of each
     * performLayout2.
     */
    private Vector calcFallbackLinks;
    private boolean fallbackRouteEnabled;
    /**
     * Null while incremental mode is off; isIncrementalMode tests only this reference.
     */
    private LLIncrementalData incrementalData;

    private boolean incrementalConnectionPreserving;

    private IlvNodeBoxInterface nodeBoxInterface;
    private IlvNodeSideFilter nodeSideFilter;
    private IlvTerminationPointFilter
        terminationPointFilter;

    /**
     * Package-visible so routing code can read it. While false, stopImmediately refuses to stop a
     * run that has not already been stopped.
     */
    boolean stoppable;
    /**
     * Sticky flag: once shouldContinueLayout sets it, every later phase of the same run is skipped
     * and the report gets the interrupted code.
     */
    private boolean interrupted;
    /**
     * Progress denominator estimated at the start of performLayout2; completedSteps is raised
     * through addCompletedSteps as work is done.
     */
    private int totalSteps;
    private int completedSteps;

    /**
     * Default constructor.
     */
    public IlvLongLinkLayout() {

    };

    /**
     * Copy constructor.
     * @param layout The layout to copy.
     */
    public IlvLongLinkLayout(IlvLongLinkLayout layout) {
        // Delegates to the superclass copy constructor; no field of this class is set here
        // directly.
        super(layout);
    };

    //------------------------
    @Override
    protected void init() {
        // Resets every parameter to its default and allocates fresh obstacle and fallback lists,
        // dropping any obstacles added before.
        super.init();

        this.globalLinkStyle = DEFAULT_LINK_STYLE;
        this.globalOriginPointMode = DEFAULT_ORIGIN_POINT_MODE;
        this.globalDestinationPointMode = DEFAULT_DESTINATION_POINT_MODE;
        this.horizontalGridBase = DEFAULT_HORIZONTAL_GRID_BASE;
        this.verticalGridBase = DEFAULT_VERTICAL_GRID_BASE;
        this.horizontalGridOffset = DEFAULT_HORIZONTAL_GRID_OFFSET;
        this.verticalGridOffset = DEFAULT_VERTICAL_GRID_OFFSET;
        this.horizontalMinOffset = DEFAULT_HORIZONTAL_MIN_OFFSET;
        this.verticalMinOffset = DEFAULT_VERTICAL_MIN_OFFSET;
        this.minNodeCornerOffset = DEFAULT_MIN_NODE_CORNER_OFFSET;
        this.minStartSegmentLength = DEFAULT_MIN_SEGMENT_LENGTH;
        this.minEndSegmentLength = DEFAULT_MIN_SEGMENT_LENGTH;
        this.numberCrossingReductionIterations =
            DEFAULT_NUMBER_CROSSING_REDUCTION_ITERATIONS;
        this.allowedTimePerLink = DEFAULT_ALLOWED_TIME_PER_LINK;
        this.exhaustiveSearching = DEFAULT_EXHAUSTIVE_SEARCHING;
        this.crossingReductionEnabled = DEFAULT_CROSSING_REDUCTION_ENABLED;
        this.straightRouteEnabled = DEFAULT_STRAIGHT_ROUTE_ENABLED;
        this.maxBacktrack = DEFAULT_MAX_BACKTRACK;
        this.nodeObstacleEnabled = DEFAULT_NODE_OBSTACLE_ENABLED;
        this.linkObstacleEnabled = DEFAULT_LINK_OBSTACLE_ENABLED;
        // Inter-graph modes default to true with no named constant; isInterGraphLinksMode and
        // isCombinedInterGraphLinksMode return true as their default too.
        this.interGraphLinksMode = true;
        this.combinedInterGraphLinksMode = true;

        // Vectors start with capacity 3 and grow by 3 at a time.
        this.rectObstacles = new Vector(3, 3);
        this.lineObstacleRects = new Vector(3, 3);
        this.lineObstacleFromPoints = new Vector(3, 3);
        this.lineObstacleToPoints = new Vector(3, 3);
        this.calcFallbackLinks = new Vector(3, 3);
        this.fallbackRouteEnabled = true;

        this.nodeBoxInterface = DEFAULT_NODE_BOX_INTERFACE;
        this.nodeSideFilter = DEFAULT_NODE_SIDE_FILTER;
        this.terminationPointFilter = DEFAULT_TERMINATION_POINT_FILTER;
        // Incremental mode itself starts off because incrementalData is left null here.
        this.incrementalConnectionPreserving = false;
        // A layout is stoppable between runs; performLayout2 clears this only while clearing the
        // graph and running the spline router.
        this.stoppable = true;
    }

    @Override
    public IlvGraphLayout copy() {
        // The copy is built through the copy constructor, so which parameters it carries depends
        // on the superclass and on copyParameters.
        return new IlvLongLinkLayout(this);
    }

    @Override
    public void copyParameters(IlvGraphLayout layout2) {
        // Each value goes through its public setter, so validation and change notification run as
        // for a caller. Obstacles, fallback links and selected links are not part of this copy.
        super.copyParameters(layout2);

        // Parameters specific to this class are copied only from another IlvLongLinkLayout; any
        // other layout contributes only what the superclass copies.
        if (layout2 instanceof IlvLongLinkLayout) {
            IlvLongLinkLayout layout = (IlvLongLinkLayout)layout2;
            setGlobalLinkStyle(layout.getGlobalLinkStyle());
            setGlobalOriginPointMode(layout.getGlobalOriginPointMode());
            setGlobalDestinationPointMode(layout.
                                          getGlobalDestinationPointMode());
            setHorizontalGridBase(layout.getHorizontalGridBase());
            setVerticalGridBase(layout.getVerticalGridBase());
            setHorizontalGridOffset(layout.getHorizontalGridOffset());
            setVerticalGridOffset(layout.getVerticalGridOffset());
            setHorizontalMinOffset(layout.getHorizontalMinOffset());
            setVerticalMinOffset(layout.getVerticalMinOffset());
            setMinNodeCornerOffset(layout.getMinNodeCornerOffset());
            setMinStartSegmentLength(layout.getMinStartSegmentLength());
            setMinEndSegmentLength(layout.getMinEndSegmentLength());
            setNumberCrossingReductionIterations(layout.
                        getNumberCrossingReductionIterations());
            setAllowedTimePerLink(layout.getAllowedTimePerLink());
            setExhaustiveSearching(layout.isExhaustiveSearching());
            setCrossingReductionEnabled(layout.isCrossingReductionEnabled());
            setStraightRouteEnabled(layout.isStraightRouteEnabled());
            setMaxBacktrack(layout.getMaxBacktrack());
            setNodeObstacleEnabled(layout.isNodeObstacleEnabled());
            setLinkObstacleEnabled(layout.isLinkObstacleEnabled());
            setInterGraphLinksMode(layout.isInterGraphLinksMode());
            setCombinedInterGraphLinksMode(layout.isCombinedInterGraphLinksMode());
            setFallbackRouteEnabled(layout.isFallbackRouteEnabled());
            // Incremental mode is set before connection preserving because
            // setIncrementalConnectionPreserving repopulates incrementalData when it exists.
            setIncrementalMode(layout.isIncrementalMode());
            setIncrementalConnectionPreserving(layout.isIncrementalConnectionPreserving());
            setNodeBoxInterface(layout.getNodeBoxInterface());
            setNodeSideFilter(layout.getNodeSideFilter());
            setTerminationPointFilter(layout.getTerminationPointFilter());
        }
    }

    @Override
    public synchronized void detach() {
        // Per-run state is cleared only while a model is still attached, and before super.detach,
        // so it is gone before the attachment is released.
        if (getGraphModel() != null) {
            subgraphData = null;
            selectedLinks = null;
            calcFallbackLinks.removeAllElements();
            // Keeps incremental mode on but discards data gathered for the detached model.
            resetIncrementalData();
        }

        super.detach();
    }

    @Override
    public void cleanNode(IlvGraphModel graphModel, Object node) {
        super.cleanNode(graphModel, node);

        // Drops the node from incremental bookkeeping so a later incremental run does not look for
        // it.
        if (incrementalData != null)
            incrementalData.removeNode(node);
    }

    @Override
    public void cleanLink(IlvGraphModel graphModel, Object link) {
        super.cleanLink(graphModel, link);

        // Same for a removed link: its incremental record is discarded when the link is cleaned.
        if (incrementalData != null)
            incrementalData.removeLink(link);
    }

    @Override
    protected void layout(boolean animate)
        throws IlvGraphLayoutException, IlvInappropriateLinkException {
        // With the global style NO_RESHAPE_STYLE nothing is routed and no link is checked, so even
        // unsuitable links pass.
        if (getGlobalLinkStyle() == NO_RESHAPE_STYLE) {
            return;
        }

        IlvGraphModel graphModel = getGraphModel();

        // Runs against the original model, before any SubgraphData wrapper is installed.
        checkAppropriateLinks();

        if (isInterGraphLinksMode()) {
            // Inter-graph links exist, so a SubgraphData wrapper collecting the subgraph contents
            // becomes the model. In non-combined mode its ordinary links are fixed and only
            // inter-graph links are routed.
            if (graphModel.getInterGraphLinks().hasMoreElements()) {
                subgraphData = new SubgraphData();
                subgraphData.collectData(this.getGraphModel());
                subgraphData.setNormalLinksFixed(!isCombinedInterGraphLinksMode());
                setGraphModel(subgraphData);
            }
            else if (!isCombinedInterGraphLinksMode()) {
                getLayoutReport().setCode(5);
                return;
            }
        }

        // The finally block puts the original model back and drops the wrapper even if routing
        // throws, so the layout never stays attached to the temporary model.
        try {
            performLayout2(animate);
        } finally {
            if (subgraphData != null) {
                subgraphData.clean();
            }
            setGraphModel(graphModel);
            subgraphData = null;
        }
    }

    private void performLayout2(boolean animate)
        throws IlvGraphLayoutException, IlvInappropriateLinkException {

        // Fresh interrupted flag, fallback count and step counters per run, so state from a
        // previous run cannot leak into this one.
        interrupted = false;
        stoppable = true;
        IlvGraphModel graphModel = getGraphModel();
        IlvLongLinkLayoutReport layoutReport = (IlvLongLinkLayoutReport)
            getLayoutReport();
        layoutReport.setFallbackLinkCount(0);
        // The progress estimate is 1 base step, plus 2 when splines are on, plus per routed link
        // 13, plus 2 more if straight routes are on, plus 2*(n-1)*iterations for crossing
        // reduction. Example: 10 links, straight routes on, 2 iterations, no splines gives
        // 1+130+20+36 = 187.
        totalSteps = 1;
        completedSteps = 0;

        if (isSplineRoutingEnabled()) {
            totalSteps += 2;
        }

        if (this.selectedLinks == null) {
            // With no selection, every link of the current model is counted; under a SubgraphData
            // wrapper that is the wrapper's link count.
            totalSteps += 13 * graphModel.getLinksCount();

            if (isStraightRouteEnabled()) {
                totalSteps += 2 * graphModel.getLinksCount();
            }
            if (isCrossingReductionEnabled()) {
                totalSteps += 2 * (graphModel.getLinksCount() -1) *
                            getNumberCrossingReductionIterations();
            }
        }
        else {
            // Check the selected links
            LayoutUtil.CheckAppropriateLinks(this, selectedLinks.elements());

            totalSteps += 13 * this.selectedLinks.size();

            if (isStraightRouteEnabled()) {
                totalSteps += 2 * this.selectedLinks.size();
            }
            if (isCrossingReductionEnabled()) {
                totalSteps += 2 * (this.selectedLinks.size() -1) *
                                getNumberCrossingReductionIterations();
            }
        }
        
        // Incremental bookkeeping runs only on the real model, not through a SubgraphData wrapper.
        // It adds one step per link and two per node, for example 10 links and 4 nodes add 18.
        if (isIncrementalMode() && subgraphData == null) {
            totalSteps += graphModel.getLinksCount();
            totalSteps += 2 * graphModel.getNodesCount();
        }

        this.interrupted = false;
        this.calcFallbackLinks.removeAllElements();

        // The graph gets this layout and the animate flag; a progress notification follows at once
        // so listeners see the run start.
        LLGraph graph = new LLGraph(this, animate);
        callLayoutStepPerformedIfNeeded();

        // init always runs; each later phase is guarded by shouldContinueLayout and skipped once
        // time has elapsed or a stop was requested.
        graph.init(graphModel, this);

        // Either all links of the model or only selectedLinks become routing links.
        if (shouldContinueLayout()) {
            if (this.selectedLinks == null)
                graph.createLinks();
            else
                graph.createLinksFrom(this.selectedLinks);
        }

        if (shouldContinueLayout())
            graph.rebuildGrid();

        if (shouldContinueLayout())
            graph.updateIncremental();

        if (shouldContinueLayout())
            graph.routeAll();

        // incrementalData is populated from the routes just computed so the next incremental run
        // can compare against them. It runs even when routing was interrupted.
        if (isIncrementalMode() && subgraphData == null) {
            getIncrementalData().populate(this);
        }

        // Stopping is refused while the graph is torn down and splines are computed, so these
        // steps are not cut off midway.
        stoppable = false;
        graph.clearLinks();
        graph.clear();

        int globalLinkStyle = getGlobalLinkStyle();
        // Splines are computed only if no earlier phase was interrupted and spline routing is
        // enabled, and they reshape the polylines just produced.
        if (shouldContinueLayout() && isSplineRoutingEnabled() && globalLinkStyle != NO_RESHAPE_STYLE) {
            SplineRouter router = new SplineRouter(this, null, 0,
                                    getMinSplineCurveSize(),
                                    getMaxSplineCurveSize(),
                                    getBalanceSplineCurveThreshold(),
                                    true, false) {
                @Override
                protected boolean isReshapeAllowed(Object link) {
                    SubgraphData subgraphData = IlvLongLinkLayout.this.getSubgraphData();
                    // Links the wrapper marks as fixed, the ordinary links in non-combined
                    // inter-graph mode, are never reshaped.
                    if (subgraphData != null) {
                        if (subgraphData.isFixedLink(link)) {
                            return false;
                        }
                    }

                    // With fixed links preserved, a fixed link keeps its shape.
                    if (IlvLongLinkLayout.this.isPreserveFixedLinks() && IlvLongLinkLayout.this.isFixed(link)) {
                        return false;
                    }

                    IlvSplineLinkFilter filter = IlvLongLinkLayout.this.getSplineLinkFilter();
                    if (filter != null) {
                        // Under a wrapper the spline filter is consulted through
                        // SubgraphData.isSpline rather than called directly on the link.
                        if (subgraphData != null) {
                            if (!subgraphData.isSpline(link, filter)) {
                                return false;
                            }
                        }
                        else {
                            if (!filter.isSpline(link)) {
                                return false;
                            }
                        }
                    }

                    // In mixed style a link whose own style is NO_RESHAPE_STYLE keeps its shape;
                    // in other global styles the per-link style is not read here.
                    if (IlvLongLinkLayout.this.getGlobalLinkStyle() == MIXED_STYLE) {
                        if (IlvLongLinkLayout.this.getLinkStyle(link) == NO_RESHAPE_STYLE) {
                            return false;
                        }
                    }

                    return true;
                }
            };
            router.run(animate, true);
        }

        // Final progress report for the run, sent even when it was interrupted.
        this.increasePercentageComplete(100);
        layoutStepPerformed();

        // Code 7 marks a run stopped by time or by a stop request; code 5 is given otherwise.
        if (interrupted) {
            layoutReport.setCode(7);
        }
        else {
            layoutReport.setCode(5);
        }

        // Stopping is allowed again once the run is over.
        stoppable = true;
    }

    @Override
    public IlvGraphLayoutReport createLayoutReport() {
        // performLayout2 casts getLayoutReport() to IlvLongLinkLayoutReport, so this factory must
        // keep returning that type.
        return new IlvLongLinkLayoutReport();
    }

    @Override
    public final boolean supportsPreserveFixedLinks() {
        return true;
    }

    @Override
    public final boolean supportsAnimation() {
        return true;
    }

    @Override
    public final boolean supportsAllowedTime() {
        return true;
    }

    @Override
    public final boolean supportsStopImmediately() {
        return true;
    }

    @Override
    public boolean stopImmediately() {
        // A layout already stopped reports true even while not stoppable.
        if (isStoppedImmediately())
            return true;

        // While not stoppable the request is refused and the superclass is not called, so it
        // records no stop for the protected steps.
        if (!stoppable)
            return false;

        return super.stopImmediately();
    }

    @Override
    public final boolean supportsPercentageComplete() {
        return true;
    }

    @Override
    public final boolean supportsLinkConnectionBox() {
        return true;
    }

    @Override
    @Deprecated
    public boolean supportsSaveParametersToNamedProperties() {
        return true;
    }

    @Override
    @Deprecated
    public boolean supportsSplineRouting() {
        return true;
    }

    //------------------------
    public final void setHorizontalGridOffset(float horizontalGridOffset) {
        // Zero is rejected as well as negatives, since the offset is strictly positive; 0.5 is
        // accepted, 0 and -1 are not.
        if (horizontalGridOffset <= 0f) {
            LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6550E",
                                           horizontalGridOffset);
        }

        // Setting the current value again sends no change notification.
        if (horizontalGridOffset != this.horizontalGridOffset) {
            this.horizontalGridOffset = horizontalGridOffset;
            onParameterChanged("HorizontalGridOffset");
        }
    }

    public final float getHorizontalGridOffset() {
        // While default parameters are in use the constant 5 is returned, whatever was set.
        return isUseDefaultParameters() ? DEFAULT_HORIZONTAL_GRID_OFFSET:
            this.horizontalGridOffset;
    }

    //------------------------
    public final void setVerticalGridOffset(float verticalGridOffset) {
        if (verticalGridOffset <= 0f) {
            LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6551E",
                                           verticalGridOffset);
        }
        if (verticalGridOffset != this.verticalGridOffset) {
            this.verticalGridOffset = verticalGridOffset;
            onParameterChanged("VerticalGridOffset");
        }
    }

    public final float getVerticalGridOffset() {
        return isUseDefaultParameters() ? DEFAULT_VERTICAL_GRID_OFFSET:
                verticalGridOffset;
    }

    //------------------------
    public final void setHorizontalGridBase(float horizontalGridBase) {
        // Unlike the grid offset, a base of exactly 0 is allowed; only negative values are
        // rejected.
        if (horizontalGridBase < 0f) {
            LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6552E",
                                           horizontalGridBase);
        }
        if (horizontalGridBase != this.horizontalGridBase) {
            this.horizontalGridBase = horizontalGridBase;
            onParameterChanged("HorizontalGridBase");
        }
    }

    public final float getHorizontalGridBase() {
        return isUseDefaultParameters() ? DEFAULT_HORIZONTAL_GRID_BASE:
        this.horizontalGridBase;
    }

    //------------------------
    public final void setVerticalGridBase(float verticalGridBase) {
        if (verticalGridBase < 0f){
            LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                                "graphlayout.expert.message.6553E",
                                                verticalGridBase);
        }
        if (verticalGridBase != this.verticalGridBase) {
            this.verticalGridBase = verticalGridBase;
            onParameterChanged("VerticalGridBase");
        }
    }

    public final float getVerticalGridBase() {
        return isUseDefaultParameters() ? DEFAULT_VERTICAL_GRID_BASE :
               this.verticalGridBase;
    }

    //------------------------
    public final void setHorizontalMinOffset(float horizontalMinOffset) {
        // Minimum offsets may be 0; only negative values are rejected.
        if (horizontalMinOffset < 0f){
            LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6554E",
                                           horizontalMinOffset);
        }
        if (horizontalMinOffset != this.horizontalMinOffset) {
            this.horizontalMinOffset = horizontalMinOffset;
            onParameterChanged("HorizontalMinOffset");
        }
    }

    public final float getHorizontalMinOffset() {
        return isUseDefaultParameters() ? DEFAULT_HORIZONTAL_MIN_OFFSET:
               this.horizontalMinOffset;
    }

    //------------------------
    public final void setVerticalMinOffset(float verticalMinOffset) {
        if (verticalMinOffset < 0f){
          LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6555E",
                                           verticalMinOffset);
        }
        if (verticalMinOffset != this.verticalMinOffset) {
            this.verticalMinOffset = verticalMinOffset;
            onParameterChanged("VerticalMinOffset");
        }
    }

    public final float getVerticalMinOffset() {
        return isUseDefaultParameters() ? DEFAULT_VERTICAL_MIN_OFFSET:
        this.verticalMinOffset;
    }

    //------------------------
    public final void setMinNodeCornerOffset(float minNodeCornerOffset) {
        if (minNodeCornerOffset < 0f){
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6556E",
                                           minNodeCornerOffset);
        }
        if (minNodeCornerOffset != this.minNodeCornerOffset) {
            this.minNodeCornerOffset = minNodeCornerOffset;
            onParameterChanged("MinNodeCornerOffset");
        }
    }

    public final float getMinNodeCornerOffset() {
        return isUseDefaultParameters() ? DEFAULT_MIN_NODE_CORNER_OFFSET :
        this.minNodeCornerOffset;
    }

    //------------------------
    public final void setMinStartSegmentLength(float minStartSegmentLength) {
        if (minStartSegmentLength < 0f){
            LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6557E",
                                           minStartSegmentLength);
        }
        // Changing a minimum segment length also replaces the incremental data, because routes
        // kept from earlier runs may no longer satisfy the new minimum.
        if (minStartSegmentLength != this.minStartSegmentLength) {
            this.minStartSegmentLength = minStartSegmentLength;
            resetIncrementalData();
            onParameterChanged("MinStartSegmentLength");
        }
    }

    public final float getMinStartSegmentLength() {
        return isUseDefaultParameters() ? DEFAULT_MIN_SEGMENT_LENGTH:
        this.minStartSegmentLength;
    }

    //------------------------
    public final void setMinEndSegmentLength(float minEndSegmentLength) {
        if (minEndSegmentLength < 0f){
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6558E",
                                           minEndSegmentLength);
        }
        if (minEndSegmentLength != this.minEndSegmentLength) {
            this.minEndSegmentLength = minEndSegmentLength;
            resetIncrementalData();
            onParameterChanged("MinEndSegmentLength");
        }
    }

    public final float getMinEndSegmentLength() {
        return isUseDefaultParameters() ? DEFAULT_MIN_SEGMENT_LENGTH:
                minEndSegmentLength;
    }

    //------------------------
    public final void setAllowedTimePerLink(long allowedTimePerLink) {
        // Zero and negative times are rejected, and the rejected value is not passed to the
        // message.
        if (allowedTimePerLink <= 0){
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6559E");
        }
        if (allowedTimePerLink != this.allowedTimePerLink) {
            this.allowedTimePerLink = allowedTimePerLink;
            onParameterChanged("AllowedTimePerLink");
        }
    }

    public final long getAllowedTimePerLink() {
        return isUseDefaultParameters() ? DEFAULT_ALLOWED_TIME_PER_LINK :
                this.allowedTimePerLink;
    }

    //------------------------
    public final void setMaxBacktrack(int maxBacktrack) {
        // Zero backtracking is allowed; only negatives are rejected.
        if (maxBacktrack < 0){
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6560E",
                                           maxBacktrack);
        }
        if (maxBacktrack != this.maxBacktrack) {
            this.maxBacktrack = maxBacktrack;
            onParameterChanged("MaxBacktrack");
        }
    }

    public final int getMaxBacktrack() {
        return isUseDefaultParameters() ? DEFAULT_MAX_BACKTRACK:
                this.maxBacktrack;
    }

    //------------------------
    public final void setGlobalLinkStyle(int globalLinkStyle) {
        // The global style accepts MIXED_STYLE in addition to the three concrete styles, and any
        // other number is rejected.
        if (globalLinkStyle != DIRECT_STYLE &&
            globalLinkStyle != ORTHOGONAL_STYLE &&
            globalLinkStyle != MIXED_STYLE &&
            globalLinkStyle != NO_RESHAPE_STYLE)
        {
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6561E",
                                           globalLinkStyle);
        }
        // A real change of global style replaces the incremental data, since every route shape may
        // change.
        if (globalLinkStyle != this.globalLinkStyle) {
            this.globalLinkStyle = globalLinkStyle;
            resetIncrementalData();
            onParameterChanged("GlobalLinkStyle");
        }
    }

    public final int getGlobalLinkStyle() {
        return isUseDefaultParameters() ? DEFAULT_LINK_STYLE:
                this.globalLinkStyle;
    }

    //------------------------
    public final void setLinkStyle(Object link, int linkStyle) {
        // A link can take only a concrete style; MIXED_STYLE is rejected here because it has
        // meaning only as a global style.
        if (linkStyle != ORTHOGONAL_STYLE &&
            linkStyle != DIRECT_STYLE &&
            linkStyle != NO_RESHAPE_STYLE)
        {
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                       "graphlayout.expert.message.6562E",
                                       linkStyle);
        }
        // The link is invalidated for incremental routing only when the helper reports that the
        // stored value actually changed.
        if (LayoutParametersUtil.SetLinkEnumParameter(this, link, LINK_STYLE_KEY, linkStyle, DEFAULT_LINK_STYLE))
            markForIncremental(link);
    }

    public  int getLinkStyle(Object link) {
        // The stored per-link style is read in every global style, but only checkAppropriateLink
        // and the spline filter here act on it, and only under MIXED_STYLE.
        return LayoutParametersUtil.GetLinkEnumParameter(this, link, LINK_STYLE_KEY, DEFAULT_LINK_STYLE);
    }

    //------------------------
    public final void setExhaustiveSearching(boolean exhaustiveSearching) {
        if (exhaustiveSearching != this.exhaustiveSearching) {
            this.exhaustiveSearching = exhaustiveSearching;
            onParameterChanged("ExhaustiveSearching");
        }
    }

    public final boolean isExhaustiveSearching() {
        return isUseDefaultParameters() ? DEFAULT_EXHAUSTIVE_SEARCHING:
                                          this.exhaustiveSearching;
    }

    //------------------------
    public final void setStraightRouteEnabled(boolean straightRouteEnabled) {
        if (straightRouteEnabled != this.straightRouteEnabled) {
            this.straightRouteEnabled = straightRouteEnabled;
            onParameterChanged("StraightRouteEnabled");
        }
    }

    public final boolean isStraightRouteEnabled() {
        return isUseDefaultParameters() ? DEFAULT_STRAIGHT_ROUTE_ENABLED:
                                          this.straightRouteEnabled;
    }

    //------------------------
    public final void setCrossingReductionEnabled(boolean crossingReductionEnabled) {
        if (crossingReductionEnabled != this.crossingReductionEnabled) {
            this.crossingReductionEnabled = crossingReductionEnabled;
            onParameterChanged("CrossingReductionEnabled");
        }
    }

    public final boolean isCrossingReductionEnabled() {
        return isUseDefaultParameters() ? DEFAULT_CROSSING_REDUCTION_ENABLED:
                                          this.crossingReductionEnabled;
    }

    //------------------------
    public final void
        setNumberCrossingReductionIterations(int numberCrossingReductionIterations)
    {
        // Zero iterations are accepted; only negatives are rejected.
        if (numberCrossingReductionIterations < 0){
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                       "graphlayout.expert.message.6563E",
                                       numberCrossingReductionIterations);
        }
        if (numberCrossingReductionIterations != this.numberCrossingReductionIterations) {
            this.numberCrossingReductionIterations = numberCrossingReductionIterations;
            onParameterChanged("NumberCrossingReductionIterations");
        }
     }

    public final int getNumberCrossingReductionIterations() {
        return isUseDefaultParameters()?
            DEFAULT_NUMBER_CROSSING_REDUCTION_ITERATIONS :
            this.numberCrossingReductionIterations;
     }

    //------------------------
    public final void setGlobalOriginPointMode(int globalOriginPointMode) {
        // The global origin mode accepts MIXED_MODE, which makes isOriginPinned also read each
        // link's own mode.
        if (globalOriginPointMode != FREE_MODE &&
            globalOriginPointMode != FIXED_MODE &&
            globalOriginPointMode != MIXED_MODE)
        {
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6564E",
                                           globalOriginPointMode);
        }
        if (globalOriginPointMode != this.globalOriginPointMode) {
            this.globalOriginPointMode = globalOriginPointMode;
            onParameterChanged("GlobalOriginPointMode");
        }
    }

    public final int getGlobalOriginPointMode() {
        return isUseDefaultParameters() ? DEFAULT_ORIGIN_POINT_MODE :
               this.globalOriginPointMode;
    }

    //------------------------
    public final void setGlobalDestinationPointMode(int globalDestinationPointMode) {
        if (globalDestinationPointMode != FREE_MODE &&
            globalDestinationPointMode != FIXED_MODE &&
            globalDestinationPointMode != MIXED_MODE)
        {
            LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6565E",
                                           globalDestinationPointMode);
        }
        if (globalDestinationPointMode != this.globalDestinationPointMode) {
            this.globalDestinationPointMode = globalDestinationPointMode;
            onParameterChanged("GlobalDestinationPointMode");
        }
    }

    public final int getGlobalDestinationPointMode() {
        return isUseDefaultParameters() ? DEFAULT_DESTINATION_POINT_MODE :
                this.globalDestinationPointMode;
    }

    //------------------------
    public final void setOriginPointMode(Object link, int originPointMode) {
        // Per-link modes may only be FREE_MODE or FIXED_MODE; they take effect only while the
        // global mode is MIXED_MODE.
        if (originPointMode != FREE_MODE &&
            originPointMode != FIXED_MODE)
        {
           LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6566E",
                                           originPointMode);
        }
        // Unlike setLinkStyle, a changed per-link point mode does not mark the link for
        // incremental rerouting.
        LayoutParametersUtil.SetLinkEnumParameter(this, link, ORIGIN_POINT_MODE_KEY, originPointMode, DEFAULT_ORIGIN_POINT_MODE);
    }

    public  int getOriginPointMode(Object link) {
        return LayoutParametersUtil.GetLinkEnumParameter(this, link, ORIGIN_POINT_MODE_KEY, DEFAULT_ORIGIN_POINT_MODE);
    }

    //------------------------
    public final void setDestinationPointMode(Object link, int destinationPointMode) {
        if (destinationPointMode != FREE_MODE &&
            destinationPointMode != FIXED_MODE)
        {
            LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                       "graphlayout.expert.message.6567E",
                                       destinationPointMode);
        }
        LayoutParametersUtil.SetLinkEnumParameter(this, link, DESTINATION_POINT_MODE_KEY, destinationPointMode, DEFAULT_DESTINATION_POINT_MODE);
    }

    public int getDestinationPointMode(Object link) {
        return LayoutParametersUtil.GetLinkEnumParameter(this, link, DESTINATION_POINT_MODE_KEY, DEFAULT_DESTINATION_POINT_MODE);
    }

    //------------------------
    public final void setFromPointFixed(boolean fromPointFixed) {
        // Boolean shortcut for the global mode; false selects FREE_MODE, never MIXED_MODE.
        setGlobalOriginPointMode(fromPointFixed ?
                                 FIXED_MODE :
                                 FREE_MODE);
    }

    public final boolean isFromPointFixed() {
        // Returns false under MIXED_MODE even if some links have a fixed origin.
        return getGlobalOriginPointMode() == FIXED_MODE;
    }

    //------------------------
    public final void setToPointFixed(boolean toPointFixed) {
        setGlobalDestinationPointMode(toPointFixed ?
                                      FIXED_MODE :
                                      FREE_MODE);
    }

    public final boolean isToPointFixed() {
        return getGlobalDestinationPointMode() == FIXED_MODE;

    }

    //------------------------
    final boolean isOriginPinned(Object link) {

        // FIXED_MODE pins every origin. MIXED_MODE pins it if the link's own mode is FIXED_MODE or
        // the model reports a pinned point. FREE_MODE pins it only if the model does.
        switch (getGlobalOriginPointMode()) {
        case FIXED_MODE:
            return true;
        case MIXED_MODE:
            if (getOriginPointMode(link) == FIXED_MODE) {
                return true;
            }
            return getGraphModel().hasPinnedConnectionPoint(link, true);
        case FREE_MODE:
            return getGraphModel().hasPinnedConnectionPoint(link, true);
        // The setter admits only the three handled modes, so this branch cannot be reached through
        // it; the return after the logging call satisfies the compiler.
        default:
            //should never happen
            Object argument[] = {Integer.valueOf(getGlobalOriginPointMode())};
           LogResUtil.logAndThrowRuntimeExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6564E",
                                           argument);
            return false;
        }
    }

    //------------------------
    final boolean isDestinationPinned(Object link) {
        // Same three-way choice as isOriginPinned, applied to the destination end with false
        // passed to hasPinnedConnectionPoint.
        switch (getGlobalDestinationPointMode()) {
        case FIXED_MODE:
            return true;
        case MIXED_MODE:
            if (getDestinationPointMode(link) == FIXED_MODE) {
                return true;
            }
            return getGraphModel().hasPinnedConnectionPoint(link, false);
        case FREE_MODE:
            return getGraphModel().hasPinnedConnectionPoint(link, false);
        default:
            //should never happen
            Object argument[] = {Integer.valueOf(getGlobalDestinationPointMode())};
           LogResUtil.logAndThrowRuntimeExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6565E",
                                           argument);
            return false;
        }
    }


    //------------------------
    public final void setIncrementalMode(boolean incrementalMode) {
        // Turning the mode on creates and populates data only when none exists, so repeated calls
        // keep what was gathered. Turning it off discards the data.
        if (incrementalMode) {
            if (incrementalData == null) {
                incrementalData = new LLIncrementalData();
                // The change is announced before populate runs, so listeners see the mode switch
                // even if populating fails.
                onParameterChanged("IncrementalMode");
                incrementalData.populate(this);
            }
        }
        else if (incrementalData != null) {
            incrementalData = null;
            onParameterChanged("IncrementalMode");
        }
    }

    public final boolean isIncrementalMode() {
        // While default parameters are in use, incremental mode reads as off even if data exists.
        return isUseDefaultParameters() ? false:
                (incrementalData != null);
    }

    //------------------------
    final LLIncrementalData getIncrementalData() {
        return incrementalData;
    }

    //------------------------
    private void resetIncrementalData() {
        // Replaces rather than clears: incremental mode stays on, but nothing learned from earlier
        // routes is kept.
        if (incrementalData != null)
            incrementalData = new LLIncrementalData();
    }

    //------------------------
    public final void setIncrementalConnectionPreserving(boolean incrementalConnectionPreserving) {
        if (incrementalConnectionPreserving != this.incrementalConnectionPreserving)  {
            this.incrementalConnectionPreserving = incrementalConnectionPreserving;
            onParameterChanged("IncrementalConnectionPreserving");
        }
        // Repopulates on every call, even when the flag did not change, so the data reflects the
        // current model and setting.
        if (incrementalData != null) incrementalData.populate(this);
    }

    //-----
    public final boolean isIncrementalConnectionPreserving() {
        return isUseDefaultParameters() ? false :
               incrementalConnectionPreserving;
    }


    //------------------------
    public final void markForIncremental(Object link) {
        // Does nothing outside incremental mode. Inside it, the link is invalidated and the
        // parameters are marked out of date so the next run reroutes it.
        if (getIncrementalData() != null) {
            getIncrementalData().invalidateLink(link);
            setParametersUpToDate(false);
        }
    }

    //------------------------
    public final void setInterGraphLinksMode(boolean interGraphLinksMode) {
        if (interGraphLinksMode != this.interGraphLinksMode) {
            this.interGraphLinksMode= interGraphLinksMode;
            onParameterChanged("InterGraphLinksMode");
        }
    }

    public final boolean isInterGraphLinksMode() {
        return isUseDefaultParameters() ? true:
                                          this.interGraphLinksMode;
    }

    //------------------------
    public final void setCombinedInterGraphLinksMode(boolean combinedInterGraphLinksMode) {
        if (combinedInterGraphLinksMode != this.combinedInterGraphLinksMode) {
            this.combinedInterGraphLinksMode= combinedInterGraphLinksMode;
            onParameterChanged("CombinedInterGraphLinksMode");
        }
    }

    public final boolean isCombinedInterGraphLinksMode() {
        return isUseDefaultParameters() ? true:
                                          this.combinedInterGraphLinksMode;
    }

    //------------------------
    public final void setNodeObstacleEnabled(boolean nodeObstacleEnabled) {
        if (nodeObstacleEnabled != this.nodeObstacleEnabled) {
            this.nodeObstacleEnabled= nodeObstacleEnabled;
            onParameterChanged("NodeObstacleEnabled");
        }
    }

    public final boolean isNodeObstacleEnabled() {
        return isUseDefaultParameters() ? DEFAULT_NODE_OBSTACLE_ENABLED:
                                          this.nodeObstacleEnabled;
    }

    //------------------------
    public final void setLinkObstacleEnabled(boolean linkObstacleEnabled) {
        if (linkObstacleEnabled != this.linkObstacleEnabled) {
            this.linkObstacleEnabled = linkObstacleEnabled;
            onParameterChanged("LinkObstacleEnabled");
        }
    }

    public final boolean isLinkObstacleEnabled() {
        return isUseDefaultParameters() ? DEFAULT_LINK_OBSTACLE_ENABLED:
                                          this.linkObstacleEnabled;
    }

    //------------------------
    public final void addRectObstacle(IlvRect rect) {
        // Obstacles are appended, never deduplicated; adding the same rectangle twice stores it
        // twice.
        rectObstacles.addElement(rect);
        onParameterChanged("Obstacles");
    }

    //------------------------
    public final void removeAllRectObstacles() {
        rectObstacles.removeAllElements();
        onParameterChanged("Obstacles");
    }

    //------------------------
    final Vector getRectObstacles() {
        return rectObstacles;
    }

    //------------------------
    public final void addLineObstacle(IlvRect rect) {
        // A line obstacle must be degenerate in at least one axis: width 0 and height 40 is a
        // vertical line and is accepted, while 10 by 40 is rejected.
        if (rect.width != 0 && rect.height != 0) {
             LogResUtil.logAndThrowIllegalArgExc(IlvLongLinkLayout.class,
                                           "graphlayout.expert.message.6568E");
        }
        lineObstacleRects.addElement(rect);
        onParameterChanged("Obstacles");
    }

    //------------------------
    public final void addLineObstacle(IlvPoint fromPoint, IlvPoint toPoint) {
        // Both ends go into the parallel from and to lists at the same index.
        lineObstacleFromPoints.addElement(fromPoint);
        lineObstacleToPoints.addElement(toPoint);
        onParameterChanged("Obstacles");
    }

    //------------------------
    public final void removeAllLineObstacles() {
        // All three line lists are cleared together so the from and to lists stay index-aligned.
        lineObstacleRects.removeAllElements();
        lineObstacleFromPoints.removeAllElements();
        lineObstacleToPoints.removeAllElements();
        onParameterChanged("Obstacles");
    }

    //------------------------
    final Vector getLineObstacleRects() {
        // These package accessors return the live lists, so changes made through them affect the
        // next run without a change notification.
        return lineObstacleRects;
    }

    //------------------------
    final Vector getLineObstacleFromPoints() {
        return lineObstacleFromPoints;
    }

    //------------------------
    final Vector getLineObstacleToPoints() {
        return lineObstacleToPoints;
    }

    //------------------------
    final void addFallbackLink(Object link) {
        ((IlvLongLinkLayoutReport)getLayoutReport()).incrementFallbackLinkCount();
        // The report count and the list grow together; both are reset at the start of
        // performLayout2, so after a run they give that run's fallback links.
        calcFallbackLinks.addElement(link);
    }

    //------------------------
    public final Enumeration getCalcFallbackLinks() {
        // The enumeration reads the live list; a run started while iterating clears it.
        return calcFallbackLinks.elements();
    }

    //------------------------
    public final void setFallbackRouteEnabled(boolean fallbackRouteEnabled) {
        if (fallbackRouteEnabled != this.fallbackRouteEnabled) {
            this.fallbackRouteEnabled = fallbackRouteEnabled;
            onParameterChanged("FallbackRouteEnabled");
        }
    }

    //------------------------
    public final boolean isFallbackRouteEnabled() {
        return isUseDefaultParameters() ? true:
                                          this.fallbackRouteEnabled;
    }

    //------------------------
    public void setNodeBoxInterface(IlvNodeBoxInterface nodeBoxInterface) {
        // Filters and box interfaces are compared by reference, so an equal but distinct instance
        // still counts as a change and resets incremental data.
        if (nodeBoxInterface != this.nodeBoxInterface) {
            this.nodeBoxInterface = nodeBoxInterface;
            onParameterChanged("NodeBoxInterface");
            resetIncrementalData();
        }
    }

    //------------------------
    public IlvNodeBoxInterface getNodeBoxInterface() {
        return nodeBoxInterface;
    }

    //------------------------
    @Override
    public void setLinkConnectionBoxInterface(IlvLinkConnectionBoxInterface linkConnectionBoxInterface) {

        // Changing the connection box interface discards incremental data before the superclass
        // stores it; the same instance set again changes nothing.
        if (linkConnectionBoxInterface != getLinkConnectionBoxInterface()) {
            resetIncrementalData();
            super.setLinkConnectionBoxInterface(linkConnectionBoxInterface);
        }
    }

    //------------------------
    final IlvRect getNodeBox2(Object node) {
        // Box choice in order: link connection box interface, then node box interface, then the
        // model's bounding box. Under a SubgraphData wrapper the chosen interface is passed to the
        // wrapper instead of being called on it.
        IlvGraphModel model = getGraphModel();

        if (getLinkConnectionBoxInterface() != null) {
            if (model instanceof SubgraphData) {
                return ((SubgraphData)model).getNodeBox(getLinkConnectionBoxInterface(), node);
            }
            return getLinkConnectionBoxInterface().getBox(model, node);
        }

        if (nodeBoxInterface != null) {
            if (model instanceof SubgraphData) {
                return ((SubgraphData)model).getNodeBox(nodeBoxInterface, node);
            }
            return nodeBoxInterface.getBox(model, node);

        }
        return getBoundingBox(node);
    }

    //------------------------
    final IlvRect getNodeBoxFromInterface(Object node) {
        // Same as getNodeBox2 but skips the link connection box interface, so it gives the node
        // box interface box or the bounding box.
        IlvGraphModel model = getGraphModel();

        if (nodeBoxInterface != null) {
            if (model instanceof SubgraphData) {
                return ((SubgraphData)model).getNodeBox(nodeBoxInterface, node);
            }
            return nodeBoxInterface.getBox(model, node);
        }
        return getBoundingBox(node);
    }

    //------------------------
    private final IlvRect getBoundingBox(Object node) {
        IlvRect boundingBox = getGraphModel().boundingBox(node);
        return boundingBox;
    }

    //------------------------
    public final void setNodeSideFilter(IlvNodeSideFilter nodeSideFilter) {
        if (nodeSideFilter != this.nodeSideFilter) {
            this.nodeSideFilter = nodeSideFilter;
            onParameterChanged("NodeSideFilter");
            resetIncrementalData();
        }
    }

    //------------------------
    public final IlvNodeSideFilter getNodeSideFilter() {
        return nodeSideFilter;
    }

    //------------------------
    public final void setTerminationPointFilter(IlvTerminationPointFilter terminationPointFilter) {
        if (terminationPointFilter != this.terminationPointFilter) {
            this.terminationPointFilter = terminationPointFilter;
            onParameterChanged("TerminationPointFilter");
            resetIncrementalData();
        }
    }

    //------------------------
    public final IlvTerminationPointFilter getTerminationPointFilter() {
        return terminationPointFilter;
    }

    //------------------------
    final SubgraphData getSubgraphData() {
        return subgraphData;
    }

    //------------------------
    final int getTerminationPenalty(Object beginNode, Object endNode,
                                    boolean beginPoint,
                                    float x, float y,
                                    int allowedPenalty, int maxPenalty) {
        // A termination point filter takes precedence; when one is set, the node side filter is
        // never consulted.
        IlvTerminationPointFilter tpf = getTerminationPointFilter();
        if (tpf != null) {
            IlvPoint point = new IlvPoint(x, y);
            IlvGraphModel model = getGraphModel();
            // Under a wrapper, both nodes are mapped to their originals and the original model of
            // endNode is used. If either has no original, the wrapper nodes and the wrapper model
            // are passed unchanged.
            if (model instanceof SubgraphData) {
                Object effectiveEndNode = ((SubgraphData)model).getOriginal(endNode);
                Object effectiveBeginNode = ((SubgraphData)model).getOriginal(beginNode);
                if (effectiveEndNode != null && effectiveBeginNode != null) {
                    model = ((SubgraphData)model).getOriginalGraphModel(endNode);
                    endNode = effectiveEndNode;
                    beginNode = effectiveBeginNode;
                }
            }
            // The filter's penalty is returned as given, with no clamping to allowedPenalty or
            // maxPenalty.
            return tpf.getPenalty(model, beginNode, beginPoint, endNode, point, allowedPenalty, maxPenalty);
        }

        IlvNodeSideFilter nsf = getNodeSideFilter();
        if (nsf != null) {
            IlvGraphModel model = getGraphModel();
            if (model instanceof SubgraphData) {
                Object effectiveEndNode = ((SubgraphData)model).getOriginal(endNode);
                Object effectiveBeginNode = ((SubgraphData)model).getOriginal(beginNode);
                if (effectiveEndNode != null && effectiveBeginNode != null) {
                    model = ((SubgraphData)model).getOriginalGraphModel(endNode);
                    endNode= effectiveEndNode;
                    beginNode = effectiveBeginNode;
                }
            }
            // A node side filter gives only two answers: maxPenalty when it accepts the side and
            // Integer.MAX_VALUE when it refuses, which a caller comparing penalties will never
            // prefer.
            if (nsf.accept(model, beginNode, beginPoint, endNode, allowedPenalty)) {
                return maxPenalty;
            }
            else {
                return Integer.MAX_VALUE;
            }
        }
        // With neither filter every termination point costs maxPenalty.
        return maxPenalty;
    }

    //------------------------
    @Override
    public void checkAppropriateLinks()
        throws IlvInappropriateLinkException {
        // The property is compared by identity with Boolean.FALSE, so only that exact instance
        // disables the check; any other value, including null, lets it run.
        if (getProperty("__CheckAppropriateLinksNeeded") == Boolean.FALSE)
            return;

        IlvGraphModel model = this.getGraphModel();
        // Checks need a model, so a missing one fails at once with a runtime exception rather than
        // inside the helper.
        if (model == null)
            throw new RuntimeException("no attached graph model" +
                                       " or graph model is null");

        // In inter-graph mode the helper gets the combined flag, which governs how ordinary and
        // inter-graph links are checked; otherwise each link of the model is checked.
        if (isInterGraphLinksMode()) {
            LayoutUtil.CheckAppropriateLinks(this,
                    null, null,
                    isCombinedInterGraphLinksMode(), true);
        }
        else {
            LayoutUtil.CheckAppropriateLinks(this, model.getLinks());
        }
     }

    //------------------------
    @Override
    public int checkAppropriateLink(Object link) {
        // Returns 0 for acceptable links, otherwise a bit mask: 0x10 for a non-reshapeable
        // inter-graph link, 2 for another non-reshapeable link, 4 when an unpinned end has no
        // moveable point. Links that will not be reshaped always return 0.
        int globalLinkStyle = getGlobalLinkStyle();
        if (globalLinkStyle == NO_RESHAPE_STYLE) {
            return 0;
        }

        if (globalLinkStyle == MIXED_STYLE) {
            if (getLinkStyle(link) == NO_RESHAPE_STYLE) {
                return 0;
            }
        }

        // bit mask of the reasons why the link is not appropriate
        int notAppropriateReason = 0;

        IlvGraphModel model = getGraphModel();
        // Reshapeability is tested only when the model enables link checks.
        if (model.isLinkCheckEnabled()) {
            if (!model.isReshapeableLink(link, false)) {
                if (model.isInterGraphLink(link)) {
                    notAppropriateReason |= 0x10;
                }
                else {
                    notAppropriateReason |= 2;
                }
            }
        }

        if (model.isConnectionPointCheckEnabled()) {
            // An end needs a moveable connection point only if it is not pinned; both ends set the
            // same bit 4, so the mask cannot tell which end failed.
            if (!isOriginPinned(link)) {
                if (!model.hasMoveableConnectionPoint(link, true)) {
                    notAppropriateReason |= 4;
                }
            }
            if (!isDestinationPinned(link)) {
                if (!model.hasMoveableConnectionPoint(link, false)) {
                    notAppropriateReason |= 4;
                }
            }
        }

        return notAppropriateReason;
    }

    //------------------------
    final void addCompletedSteps(int completedSteps) {
        // Steps accumulate with no upper bound; layoutStepPerformed turns them into a percentage
        // of totalSteps.
        this.completedSteps += completedSteps;
    }

    //------------------------
    @Override
    public void layoutStepPerformed() {
        // The product is formed in long before dividing so large step counts cannot overflow int;
        // 50 of 187 steps gives 5000/187 = 26 percent.
        if (this.totalSteps > 0)
            increasePercentageComplete((int)(100L * completedSteps / totalSteps));

        super.layoutStepPerformed();
    }

    // Checks whether we have to stop the layout
    final boolean shouldContinueLayout() {
        // Once time or a stop request ends the run the flag is never cleared within it, so later
        // phases stay skipped even if the stop state changes.
        if (!this.interrupted) {
            interrupted = isLayoutTimeElapsed() || isStoppedImmediately();
        }
        return !interrupted;
    }

    //------------------------
    @Override
    @Deprecated
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String name,
                                                           boolean readOnly) {
        // Deprecated factory returning this layout's grapher property type.
        return new IlvLongLinkLayoutGrapherProperty(name, this, readOnly);
    }

    //------------------------
    @Override
    @Deprecated
    protected IlvGraphLayoutLinkProperty createLayoutLinkProperty(String name,
                                                  IlvGraphic linkProxy,
                                                  boolean readOnly) {
        // Deprecated factory returning this layout's per-link property type, bound to the given
        // link proxy.
        return new IlvLongLinkLayoutLinkProperty(name, this, linkProxy, readOnly);
    }
}
