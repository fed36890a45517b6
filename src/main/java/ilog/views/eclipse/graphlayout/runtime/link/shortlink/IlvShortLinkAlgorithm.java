/*
 * Routes the links of a graph for the short link layout. Each run copies the layout's parameters
 * and, when inter-graph links are present, wraps the graph in subgraph data. It then builds node
 * and link data stored as layout properties, indexes their boxes in a quadtree, and sorts routable
 * links into those that meet obstacles, those that do not, and those only reshaped. Best-neighbor
 * optimization picks shape types, node sides are laid out with the incident-link sorter and
 * refiner, and the listed links are reshaped in the model. When crossing nodes is penalized and
 * forbidden, a nested long link layout reroutes links whose cost stays positive, and spline
 * routing may follow. performLayout sets the graphModel field and the lists the other methods
 * read, and its finally block restores the layout's model and clears that state.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvSplineLinkFilter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvFixedPoint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SplineRouter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SubgraphData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericApplyObject;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericIndexedSet;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericQuadtreeObjectInterface;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * The short link layout algorithm.
 */
final class IlvShortLinkAlgorithm
        implements Serializable {

    /**
     * The parameters from here to globalIncrementalModifiedLinkReshapeMode are copied from the
     * layout by loadParameters, so a change made on the layout does not reach the algorithm until
     * the next loadParameters call.
     */
    private float linkOffset;
    private float minFinalSegmentLength;
    /**
     * A value of 0 turns off side layout in both refreshAll and applyNodeSides, and 2 adds a
     * second pass with the incident-link refiner.
     */
    private int linkBundlesMode;
    private boolean animate;
    /**
     * Set from the fromReshape argument of performLayout and passed on whenever links are written
     * to the model during animation steps.
     */
    private boolean forceReshape;
    private boolean incrementalMode;
    /**
     * When true, prepareData groups parallel links into multi-link bundles and keeps only the
     * masters, and restoreLinkShapes skips slaves.
     */
    private boolean sameShapeForMultipleLinks;
    /**
     * Style 99 means each link's own style applies, 2 selects orthogonal shapes, 4 direct shapes,
     * and 0 makes every link count as fixed.
     */
    private int globalLinkStyle;
    private int globalOriginPointMode;
    private int globalDestinationPointMode;
    private int globalConnectorStyle;
    private int globalIncrementalUnmodifiedLinkReshapeMode;
    private int globalIncrementalModifiedLinkReshapeMode;
    private boolean preserveFixedLinks;
    /**
     * Set while bundles are collected, or in incremental mode when a slave is met. reshapeLink and
     * restoreLinkShapes take their bundle-specific path only when it is true.
     */
    private boolean multiLinksPresent;
    /**
     * Set by stop() and by shouldContinue() once the allowed time has elapsed, and cleared by
     * loadParameters. layoutGraph turns it into report code 7 instead of 5.
     */
    private boolean stopped;

    private IlvCostComputer costComputer;

    private IlvIncidentLinksSorter incidentLinksSorter;
    private IlvIncidentLinksRefiner incidentLinksRefiner;



    private IlvLinkShapeProducer orthogonalShapeProducer;
    private IlvLinkShapeProducer directShapeProducer;
    /**
     * Null when each link picks its own style (global style 99) or after resetShapeProducer.
     * getShapeProducer then chooses a producer per link.
     */
    private IlvLinkShapeProducer activeShapeProducer;

    private IlvNodeSideLayouter nodeSideLayouter;
    private IlvMultiLinkBundleLayouter multiLinkBundleLayouter;
    /**
     * Held only while optimizeBestNeighbors runs, so that stop() can reach the running
     * optimization.
     */
    private IlvBestNeighborOptimization bestNeighborOptimization;

    private IlvShortLinkLayout layout;

    /**
     * A nested layout that reroutes links still crossing nodes after the short link pass. It has
     * the short link layout as its parent layout.
     */
    private IlvLongLinkLayout longLinkLayout;
    /**
     * Holds the node data of nodes with at least one link, in model order. refreshAll lays out the
     * sides of exactly these nodes.
     */
    private ArrayList nodeDataList;
    /**
     * These three lists split the routable link data built by prepareData: links whose box meets
     * an obstacle, links with several shape types but no obstacle, and links that are reshaped but
     * never optimized. Fixed-mode links are in none of them.
     */
    private ArrayList intersectingLinks;
    private ArrayList nonIntersectingLinks;
    private ArrayList freeLinks;

    /**
     * These scratch objects are allocated once and handed out through the getters below to the
     * shape producers and other helpers.
     */
    private IlvPoint scratchPoint1;
    private IlvPoint scratchPoint2;
    private IlvPoint[] sidePoints;
    private IlvPoint[] altSidePoints;
    private IlvRect scratchRect1;
    private IlvRect scratchRect2;

    /**
     * Property keys under which IlvLinkData and IlvNodeData are stored on the layout's links and
     * nodes. Storing them there lets a later run reuse the data through update.
     */
    private static final String linkDataKey = "LinkData";
    private static final String nodeDataKey = "NodeData";

    /**
     * A spatial index over the bounding boxes of all node data and of the link data taking part in
     * routing. findIntersectingObjects queries it.
     */
    private IlvGenericIndexedSet linkIndexSet;
    private IntersectApplyObject intersectApplier;
    private IlvGenericQuadtreeObjectInterface quadtreeObjectInterface;

    /**
     * Package-visible. During a run it holds the layout's original model, while the layout itself
     * may be switched to subgraphData.
     */
    IlvGraphModel graphModel;
    private SubgraphData subgraphData;
    /**
     * True while layoutLongLinks runs the nested long link layout. performLayout returns at once
     * while it is set, so the nested pass cannot start this algorithm again.
     */
    private boolean nestedLayoutRunning = false;

    /**
     * Allocates the reusable scratch objects, both shape producers, the side and bundle layouters
     * and the cost computer, then configures the nested long link layout. The incident-link sorter
     * and refiner are not built here; initializeLayout creates them for each run from the global
     * link style.
     */
    IlvShortLinkAlgorithm(IlvShortLinkLayout layout) {
        this.layout = layout;

        scratchPoint1 = new IlvPoint();
        scratchPoint2 = new IlvPoint();

        sidePoints = new IlvPoint[6];
        altSidePoints = new IlvPoint[6];

        for (int i = 0; i < sidePoints.length; i++) sidePoints[i] = new IlvPoint();
        for (int i = 0; i < altSidePoints.length; i++) altSidePoints[i] = new IlvPoint();

        scratchRect1 = new IlvRect();
        scratchRect2 = new IlvRect();

        quadtreeObjectInterface = new QObjectInterface();

        orthogonalShapeProducer = new IlvOrthogonalLinkShapeProducer(this);
        directShapeProducer = new IlvDirectLinkShapeProducer(this);
        nodeSideLayouter = new IlvNodeSideLayouter();
        multiLinkBundleLayouter = new IlvMultiLinkBundleLayouter();

        costComputer = new IlvCostComputer();

        graphModel = layout.getGraphModel();

        // helper long link layout used to reroute links that still cross nodes
        longLinkLayout = new IlvLongLinkLayout() {
            // The nested layout leaves a link untouched when the short layout treats it as fixed,
            // when it has no link data, or when its cost is zero or less. Only links with a
            // positive cost are rerouted. A link seen through a SubgraphData model is first mapped
            // back to its original link.
            @Override
            public boolean isFixed(Object linkObject) {
                IlvGraphModel gm = getGraphModel();
                if (gm instanceof SubgraphData) {
                    linkObject = ((SubgraphData) gm).getOriginal(linkObject);
                }
                if (IlvShortLinkAlgorithm.this.isFixedLink(linkObject)) {
                    return true;
                }
                IlvLinkData linkData = IlvShortLinkAlgorithm.this.getLinkData(linkObject);
                if (linkData != null) {
                    return IlvShortLinkAlgorithm.this.computeCost(IlvShortLinkAlgorithm.this.graphModel, linkData) <= 0;
                }
                return true;
            }

            // Both per-link point modes return 3 for every link. The global modes are set to 99
            // below, the value this class itself uses to mean that the per-link setting applies.
            @Override
            public int getOriginPointMode(Object link) {
                return 3;
            }

            @Override
            public int getDestinationPointMode(Object link) {
                return 3;
            }
        };
        // The inter-graph link settings are copied from the short link layout only here, at
        // construction. A later change to them on the layout is not passed on to the nested
        // layout.
        longLinkLayout.setParentLayout(getLayout());
        longLinkLayout.setGlobalOriginPointMode(99);
        longLinkLayout.setGlobalDestinationPointMode(99);
        longLinkLayout.setPreserveFixedLinks(true);
        longLinkLayout.setInterGraphLinksMode(layout.isInterGraphLinksMode());
        longLinkLayout.setCombinedInterGraphLinksMode(layout.isCombinedInterGraphLinksMode());
    }

    IlvShortLinkLayout getLayout() {
        return layout;
    }

    /**
     * Returns whatever model the layout currently holds, which is subgraphData while an
     * inter-graph run is active. getCurrentGraphModel instead returns the graphModel field.
     */
    IlvGraphModel getGraphModel() {
        return getLayout().getGraphModel();
    }

    IlvGraphModel getCurrentGraphModel() {
        return graphModel;
    }

    SubgraphData getSubgraphData() {
        return subgraphData;
    }

    boolean isIncrementalMode() {
        return incrementalMode;
    }

    float getLinkOffset() {
        return linkOffset;
    }

    /**
     * Clears the per-run state only when the layout still has a model, then always detaches the
     * nested long link layout if there is one.
     */
    void dispose() {
        if (getGraphModel() != null) {
            clearState();
        }
        if (longLinkLayout != null) {
            longLinkLayout.detach();
        }
    }

    /**
     * Each of these getters returns the same shared instance on every call. A caller must not keep
     * a value across a call into code that may reuse the same scratch object.
     */
    final IlvPoint getScratchPoint1() {
        return scratchPoint1;
    }

    final IlvPoint getScratchPoint2() {
        return scratchPoint2;
    }

    final IlvPoint[] getSidePoints() {
        return sidePoints;
    }

    final IlvPoint[] getAltSidePoints() {
        return altSidePoints;
    }

    final IlvRect getScratchRect1() {
        return scratchRect1;
    }

    final IlvRect getScratchRect2() {
        return scratchRect2;
    }

    /**
     * Drops all per-run data and model references and resets the helpers that outlive a run.
     * performLayout calls it in its finally block, so the next prepareData finds null lists and
     * allocates new ones.
     */
    private void clearState() {
        bestNeighborOptimization = null;
        orthogonalShapeProducer.reset();
        directShapeProducer.reset();
        if (incidentLinksSorter != null) {
            incidentLinksSorter.reset();
        }
        if (incidentLinksRefiner != null) {
            incidentLinksRefiner.reset();
        }
        if (nodeSideLayouter != null) {
            nodeSideLayouter.clearMergeBuffer();
        }
        if (multiLinkBundleLayouter != null) {
            multiLinkBundleLayouter.prepare();
        }
        nodeDataList = null;
        intersectingLinks = null;
        nonIntersectingLinks = null;
        freeLinks = null;
        linkIndexSet = null;
        intersectApplier = null;
        graphModel = null;
        subgraphData = null;
    }

    /**
     * Runs one layout. It returns at once while the nested long link pass is active, and otherwise
     * loads parameters, may swap in subgraph data, and hands over to layoutGraph.
     */
    void performLayout(boolean fromReshape)
            throws IlvGraphLayoutException {
        if (nestedLayoutRunning) {
            return;
        }
        // The original model is kept in the field so the finally block can restore it after the
        // layout's model is swapped for subgraphData; getGraphModel returns the swapped model
        // from then on.
        graphModel = getGraphModel();
        // Parameters must be copied before initializeLayout, which reads incrementalMode, animate
        // and the global link style.
        loadParameters(fromReshape);
        layout.checkAppropriateLinks();
        // In inter-graph link mode with inter-graph links present, the layout is pointed at a
        // SubgraphData view, and normal links are marked fixed unless combined mode is on. With no
        // inter-graph links and without combined mode, the report gets code 5 and the run ends
        // before the try block, so the model is never swapped.
        if (layout.isInterGraphLinksMode()) {
            if (graphModel.getInterGraphLinks().hasMoreElements()) {
                subgraphData = new SubgraphData();
                subgraphData.collectData(getGraphModel());
                subgraphData.setNormalLinksFixed(!layout.isCombinedInterGraphLinksMode());
                layout.setGraphModel(subgraphData);
            } else if (!layout.isCombinedInterGraphLinksMode()) {
                IlvGraphLayoutReport report = layout.getLayoutReport();
                report.setCode(5);
                return;
            }
        }
        // The finally block cleans any subgraph data, puts the original model back on the layout
        // and clears state, even when layoutGraph throws or is stopped.
        try {
            initializeLayout();
            layoutGraph(getGraphModel(), layout.getLayoutReport(), fromReshape);
        } finally {
            if (subgraphData != null) {
                subgraphData.clean();
            }
            layout.setGraphModel(graphModel);
            clearState();
        }
    }

    /**
     * Runs the phases of one layout on gm in order: initial side layout, optional optimization,
     * reshaping, optional rerouting of node-crossing links, optional spline routing, and finally
     * the report code.
     */
    private void layoutGraph(IlvGraphModel gm,
                             IlvGraphLayoutReport report,
                             boolean fromReshape)
            throws IlvGraphLayoutException {
        // The first refresh restores every link's current shape and lays out node sides before any
        // optimization. It is skipped once the run is stopped or out of time.
        if (shouldContinue()) {
            refreshLayout(sameShapeForMultipleLinks);
        }
        int allowedNumberOfIterations = layout.getAllowedNumberOfIterations();
        // With zero allowed iterations, no optimization runs and links keep the shapes from
        // prepareData and the first refresh. Obstacle-meeting links get the full iteration budget,
        // the others a budget of 1, and both calls receive the same allowedTime value.
        if (allowedNumberOfIterations > 0) {
            // In animation mode, all links are written to the model once, inside an animation
            // step, before optimization starts. The finally block keeps afterAnimationStep paired
            // with beforeAnimationStep.
            if (animate) {
                gm.beforeAnimationStep();
                try {
                    reshapeAllLinks(gm, false, true, forceReshape);
                } finally {
                    gm.afterAnimationStep();
                }
            }
            long allowedTime = layout.getAllowedTime();
            optimizeBestNeighbors(intersectingLinks, allowedNumberOfIterations, allowedTime);
            optimizeBestNeighbors(nonIntersectingLinks, 1, allowedTime);
            layout.callLayoutStepPerformedIfNeeded();
            // A second refresh lays out node sides again for the shape types the optimization
            // chose.
            refreshLayout(sameShapeForMultipleLinks);
            layout.callLayoutStepPerformedIfNeeded();
        }

        // links crossing nodes are rerouted afterwards by the long link layout
        boolean rerouteCrossingLinks = layout.getLinkToNodeCrossingPenalty() > 0.0F
                && layout.isLinkOverlapNodesForbidden();
        // Writes every listed link to the model. Each link's stored object list is dropped here
        // only when no long link pass follows; otherwise clearAllLinkShapes drops it after that
        // pass.
        reshapeAllLinks(gm, !rerouteCrossingLinks, true, fromReshape);
        if (rerouteCrossingLinks && shouldContinue()) {
            // Before the nested pass, the layout is switched back to the original model and the
            // subgraph data is cleaned and set to null. The finally block in performLayout then
            // finds subgraphData null and does not clean it a second time.
            nestedLayoutRunning = true;
            layout.setGraphModel(graphModel);
            if (subgraphData != null) {
                subgraphData.clean();
                subgraphData = null;
            }
            try {
                layoutLongLinks(graphModel, fromReshape);
            } finally {
                nestedLayoutRunning = false;
            }
        }

        int linkStyle = layout.getGlobalLinkStyle();
        // Spline routing runs only if the run is not stopped, spline routing is enabled and the
        // global link style is not 0. Fixed links and links rejected by the spline filter are not
        // reshaped. The filter goes through the subgraph data only while one is still present,
        // which is no longer the case after the long link pass.
        if (shouldContinue() && layout.isSplineRoutingEnabled() && linkStyle != 0) {
            new SplineRouter(layout,
                    null,
                    0.0F,
                    layout.getMinSplineCurveSize(),
                    layout.getMaxSplineCurveSize(),
                    layout.getBalanceSplineCurveThreshold(),
                    true,
                    false) {
                @Override
                protected boolean isReshapeAllowed(Object link) {
                    if (IlvShortLinkAlgorithm.this.isFixedLink(link)) {
                        return false;
                    }
                    IlvSplineLinkFilter splineLinkFilter = IlvShortLinkAlgorithm.this.getLayout().getSplineLinkFilter();
                    if (splineLinkFilter != null) {
                        SubgraphData data = IlvShortLinkAlgorithm.this.getSubgraphData();
                        if (data != null) {
                            if (!data.isSpline(link, splineLinkFilter)) {
                                return false;
                            }
                        } else if (!splineLinkFilter.isSpline(link)) {
                            return false;
                        }
                    }
                    return true;
                }
            }.run(fromReshape, true);
        }
        // Code 7 when the run was stopped or ran out of time at any earlier check, otherwise 5.
        report.setCode(stopped ? 7 : 5);
    }

    /**
     * Attaches the long link layout to gm only when it is not already attached, with internal
     * model checking switched off during attach and then restored. Spline routing of the nested
     * pass is disabled, since layoutGraph runs its own spline routing afterwards. The nested pass
     * is given only the time this run has left.
     */
    private void layoutLongLinks(IlvGraphModel gm, boolean fromReshape)
            throws IlvGraphLayoutException {
        if (longLinkLayout.getGraphModel() != gm) {
            boolean internalCheck = gm.isInternalGraphModelChecking();
            gm.setInternalGraphModelChecking(false);
            longLinkLayout.attach(gm);
            gm.setInternalGraphModelChecking(internalCheck);
        }
        longLinkLayout.setSplineRoutingEnabled(false);
        longLinkLayout.setAllowedTime(layout.getRemainingAllowedTime());
        longLinkLayout.performLayout(true, fromReshape);
        // Drops the per-link object lists that reshapeAllLinks kept while this pass ran.
        clearAllLinkShapes();
    }

    IlvLongLinkLayout getLongLinkLayout() {
        return longLinkLayout;
    }

    /**
     * Does nothing for a null or empty list. The optimization is kept in a field while optimize
     * runs, so stop() can interrupt it. A stop before completion sets the stopped flag, so later
     * phases see shouldContinue return false.
     */
    private void optimizeBestNeighbors(ArrayList linksToOptimize,
                                       int optimizeBudget,
                                       long allowedTime)
            throws IlvInappropriateLinkException {
        if (linksToOptimize == null || linksToOptimize.size() == 0) {
            return;
        }

        bestNeighborOptimization = new IlvLinkLayoutBestNeighborOptimization(this,
                optimizeBudget,
                allowedTime,
                linksToOptimize);

        bestNeighborOptimization.optimize();

        if (bestNeighborOptimization.isStoppedBeforeCompletion()) {
            stopped = true;
        }

        bestNeighborOptimization = null;
    }

    /**
     * Copies fields from the tunable properties of the shortlink layout for the duration
     * of the layout.
     */
    private void loadParameters(boolean fromReshape) {
        // These two flags are reset on every call, including the call from isFixedLink made
        // outside a run.
        stopped = false;
        animate = layout.isAnimate();
        incrementalMode = layout.isIncrementalMode();
        sameShapeForMultipleLinks = layout.isSameShapeForMultipleLinks();
        forceReshape = fromReshape;
        multiLinksPresent = false;
        linkOffset = layout.getLinkOffset();
        minFinalSegmentLength = layout.getMinFinalSegmentLength();
        linkBundlesMode = layout.getLinkBundlesMode();
        globalLinkStyle = layout.getGlobalLinkStyle();
        globalOriginPointMode = layout.getGlobalOriginPointMode();
        globalDestinationPointMode = layout.getGlobalDestinationPointMode();
        globalIncrementalUnmodifiedLinkReshapeMode = layout.getGlobalIncrementalUnmodifiedLinkReshapeMode();
        globalIncrementalModifiedLinkReshapeMode = layout.getGlobalIncrementalModifiedLinkReshapeMode();
        globalConnectorStyle = layout.getGlobalConnectorStyle();
        preserveFixedLinks = layout.isPreserveFixedLinks();
    }

    /**
     * With subgraph data, animation and incremental mode are turned off. Stale parameters also
     * turn incremental mode off, so prepareData then does not set shape-fixed links aside.
     */
    private void initializeLayout() {
        if (subgraphData != null) {
            animate = false;
            incrementalMode = false;
        }
        if (!layout.isParametersUpToDate()) {
            incrementalMode = false;
        }
        if (intersectApplier == null) {
            intersectApplier = new IntersectApplyObject();
        }

        // prepareData must run before the sorter and refiner are created. It also initializes the
        // shape producers, whose switch reports an unsupported global style before the sorter's
        // switch is reached.
        prepareData(layout.getGraphModel());

        incidentLinksSorter = createIncidentLinksSorter();
        incidentLinksRefiner = createIncidentLinksRefiner();
    }

    /**
     * The shape producers are initialized first. Then the cost computer and the side layouter's
     * margin ratio are configured from this algorithm.
     */
    private void initializeHelpers() {
        initializeShapeProducers();
        costComputer.configure(this);
        nodeSideLayouter.initMarginRatio(this);
    }

    private void initializeShapeProducers() {
        orthogonalShapeProducer.initialize(this);
        directShapeProducer.initialize(this);
        // Style 2 uses the orthogonal producer and 4 the direct one for all links, and 99 leaves
        // the choice to getShapeProducer per link. Any other value, 0 included, is reported
        // through LogResUtil.
        switch (globalLinkStyle) {
            case 2:
                activeShapeProducer = orthogonalShapeProducer;
                break;
            case 4:
                activeShapeProducer = directShapeProducer;
                break;
            case 99:
                // the style is taken from each link
                activeShapeProducer = null;
                break;
            default:
                LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                        "graphlayout.expert.message.6633E",
                        globalLinkStyle);
                break;
        }
    }

    final IlvCostComputer getCostComputer() {
        return costComputer;
    }

    /**
     * The cost check used by the nested long link layout's isFixed, with this run's subgraph data
     * passed through. This variant never runs an animation step.
     */
    final float computeCost(IlvGraphModel model, IlvLinkData linkData) {
        return costComputer.computeCost(model, subgraphData, linkData, true, false);
    }

    /**
     * When animating, all links are first written to the model inside an animation step. The cost
     * is then computed with the caller's free-space setting.
     */
    final float computeCostWithAnimation(IlvGraphModel model,
                                         IlvLinkData linkData,
                                         boolean useFreespaceMap)
            throws IlvInappropriateLinkException {
        if (animate) {
            model.beforeAnimationStep();
            try {
                reshapeAllLinks(model, false, true, forceReshape);
            } finally {
                model.afterAnimationStep();
            }
        }
        return costComputer.computeCost(model, subgraphData, linkData, useFreespaceMap);
    }

    /**
     * Outside a running layout, the parameters are reloaded first, so the answer follows the
     * layout's current settings. A link counts as fixed when the subgraph data marks it fixed,
     * when fixed links are preserved and the layout marks it fixed, when the global style is 0, or
     * when the global style is 99 and the link's own style is 0.
     */
    final boolean isFixedLink(Object link) {
        if (!layout.isLayoutRunning()) {
            loadParameters(false);
        }
        if (subgraphData != null && subgraphData.isFixedLink(link)) {
            return true;
        }
        return
                (preserveFixedLinks &&
                        layout.isFixed(link))
                        ||
                        globalLinkStyle == 0
                        ||
                        (globalLinkStyle == 99 &&
                                layout.getLinkStyle(link) == 0);
    }

    /**
     * A global value of 99 means the per-link setting is asked, and any other global value applies
     * to every link. The two reshape-mode getters below follow the same rule.
     */
    final int getConnectorStyleFor(Object link) {
        return (globalConnectorStyle == 99
                ? layout.getConnectorStyle(link) :
                globalConnectorStyle);
    }

    final int getIncrementalUnmodifiedReshapeMode(Object link) {
        return (globalIncrementalUnmodifiedLinkReshapeMode == 99
                ? layout.getIncrementalUnmodifiedLinkReshapeMode(link) :
                globalIncrementalUnmodifiedLinkReshapeMode);
    }

    final int getIncrementalModifiedReshapeMode(Object link) {
        return (globalIncrementalModifiedLinkReshapeMode == 99
                ? layout.getIncrementalModifiedLinkReshapeMode(link) :
                globalIncrementalModifiedLinkReshapeMode);
    }

    /**
     * After this, getShapeProducer falls back to each link's own style for the rest of the run.
     * initializeShapeProducers sets the active producer again at the next run.
     */
    final void resetShapeProducer() {
        activeShapeProducer = null;
    }

    /**
     * Per-link choice: styles 4 and 0 map to the direct producer, 2 to the orthogonal one, and any
     * other style is reported together with the link.
     */
    final IlvLinkShapeProducer getShapeProducer(Object link) {
        if (activeShapeProducer != null) {
            return activeShapeProducer;
        }
        switch (layout.getLinkStyle(link)) {
            case 4:
            case 0:
                return directShapeProducer;
            case 2:
                return orthogonalShapeProducer;
            default:
                LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                        "graphlayout.expert.message.6634E",
                        new Object[]{layout.getLinkStyle(link), link});
                return null;
        }
    }

    /**
     * The direct sorter serves both style 4 and per-link style 99, so links of mixed styles share
     * one direct sorter. The refiner below follows the same mapping.
     */
    private IlvIncidentLinksSorter createIncidentLinksSorter() {
        switch (globalLinkStyle) {
            case 2:
                return new IlvOrthogonalIncidentLinksSorter(this);
            case 4:
            case 99:
                return new IlvDirectIncidentLinksSorter(this);
            default:
                LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                        "graphlayout.expert.message.6633E",
                        globalLinkStyle);
                return null;
        }

    }

    private IlvIncidentLinksRefiner createIncidentLinksRefiner() {
        switch (globalLinkStyle) {
            case 2:
                return new IlvOrthogonalIncidentLinksRefiner(this);
            case 4:
            case 99:
                return new IlvDirectIncidentLinksRefiner(this);
            default:
                LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                        "graphlayout.expert.message.6633E",
                        globalLinkStyle);
                return null;
        }
    }

    /**
     * Builds all per-run data for gm, and the order matters. Every node's data is created and
     * updated before any link data, because createLinkData looks node data up with selfUpdate
     * false. Each link's bounding box is computed before the link is indexed, since the index
     * reads boundingBox.
     */
    private final void prepareData(IlvGraphModel gm) {
        initializeHelpers();

        int linksCount = gm.getLinksCount();
        int nodesCount = gm.getNodesCount();

        // Lists kept from an earlier call are cleared and resized rather than reallocated. After
        // clearState they are null and are created anew.
        if (nodeDataList == null) {
            nodeDataList = new ArrayList(nodesCount);
        } else {
            nodeDataList.ensureCapacity(nodesCount);
            nodeDataList.clear();
        }
        if (intersectingLinks == null) {
            intersectingLinks = new ArrayList(linksCount);
        } else {
            intersectingLinks.ensureCapacity(linksCount);
            intersectingLinks.clear();
        }
        if (nonIntersectingLinks == null) {
            nonIntersectingLinks = new ArrayList(linksCount);
        } else {
            nonIntersectingLinks.ensureCapacity(linksCount);
            nonIntersectingLinks.clear();
        }
        if (freeLinks == null) {
            freeLinks = new ArrayList(linksCount);
        } else {
            freeLinks.ensureCapacity(linksCount);
            freeLinks.clear();
        }
        if (linkIndexSet == null) {
            linkIndexSet = new IlvGenericIndexedSet(20, 20, quadtreeObjectInterface);
        } else {
            linkIndexSet.deleteAll();
        }

        // iterate over all nodes
        for (Enumeration e = gm.getNodes(); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            IlvNodeData nodeData = getOrCreateNodeData(gm, node, true);
            linkIndexSet.addObject(nodeData);
            if (nodeData.getLinksCount() > 0) {
                nodeDataList.add(nodeData);
            }
        }

        // iterate over all links
        Enumeration enumeration = gm.getLinks();
        // Creating a link's data also adds its width to the cost of both end nodes. A self-loop of
        // width 2 on node A adds 4 to A's cost.
        ArrayList linkDataList = new ArrayList(linksCount);
        while (enumeration.hasMoreElements()) {
            linkDataList.add(createLinkData(gm, enumeration.nextElement()));
        }
        int linkDataListSize = linkDataList.size();

        // In same-shape mode, only masters are indexed and kept: a link already taken as a slave
        // of an earlier bundle is skipped, and a master with parallel partners is replaced by its
        // multi-link data. For links L1, L2 and L3 all between A and B, L1 becomes a bundle
        // holding L2 and L3, which are then skipped, leaving one entry.
        if (sameShapeForMultipleLinks) {
            ArrayList newLinkDataList = new ArrayList(linkDataList.size());
            for (int i = 0; i < linkDataListSize; i++) {
                IlvLinkData linkData = (IlvLinkData) linkDataList.get(i);
                linkData.computeBoundingBox(minFinalSegmentLength, linkOffset, linkBundlesMode);
                if (!linkData.isSlave()) {
                    IlvMultiLinkData multiData = createMultiLinkData(gm, linkData);
                    IlvLinkData newLinkData = multiData == null ? linkData : multiData;
                    newLinkDataList.add(newLinkData);
                    linkIndexSet.addObject(newLinkData);
                }
            }
            linkDataList = newLinkDataList;
            enumeration = null;
        } else {
            for (int i = 0; i < linkDataListSize; i++) {
                IlvLinkData linkData = (IlvLinkData) linkDataList.get(i);
                linkData.computeBoundingBox(minFinalSegmentLength, linkOffset, linkBundlesMode);
                linkIndexSet.addObject(linkData);
            }
        }

        // Route indices number the optimized and free links 0, 1, 2 in list order. Fixed-mode
        // links get none, and shape-fixed links in incremental mode get Integer.MAX_VALUE. For
        // links A (fixed mode), B and C, B gets 0 and C gets 1.
        int routeIndex = 0;
        linkDataListSize = linkDataList.size();
        for (int i = 0; i < linkDataListSize; i++) {
            IlvLinkData linkData = (IlvLinkData) linkDataList.get(i);

            if (linkData.isFixedMode()) {
                continue; // fixed links do not participate in the layout at all
            }

            if (incrementalMode) {
                if (sameShapeForMultipleLinks && linkData.isSlave()) {
                    multiLinksPresent = true;
                }
                if (linkData.isShapeFixed()) {
                    freeLinks.add(linkData);
                    linkData.setRouteMode(Integer.MAX_VALUE);
                    continue; // shape is fixed so it is not optimized
                }
            }
            linkData.restoreCurrentShape(this,
                    minFinalSegmentLength,
                    linkOffset,
                    false);
            // add to layout only if has multiple shape types to change
            if (linkData.getShapeTypeCount() > 1) {
                // A link whose box meets no obstacle goes to nonIntersectingLinks, which later
                // gets a single optimization pass. The list of objects met, or null, is stored on
                // the link data through setLinks.
                ArrayList intersectingObjects = findIntersectingObjects(linkData);
                if (intersectingObjects != null) {
                    intersectingLinks.add(linkData);
                } else {
                    nonIntersectingLinks.add(linkData);
                }
                linkData.setLinks(intersectingObjects);
            } else {
                freeLinks.add(linkData);
            }
            linkData.setRouteMode(routeIndex++);
        }

        layout.callLayoutStepPerformedIfNeeded();
    }

    /**
     * Node data lives as a node property and is replaced when it is absent or belongs to another
     * object. Without selfUpdate, a missing entry is reported as an error; createLinkData relies
     * on this, since prepareData has already updated every node. With selfUpdate, the data is
     * refreshed from the node box, the link connection box and the connector style.
     */
    final IlvNodeData getOrCreateNodeData(IlvGraphModel gm,
                                          Object node,
                                          boolean selfUpdate) {

        IlvNodeData data = findNodeData(node);
        if (data == null || data.nodeOrLink != node) {
            if (!selfUpdate) {
                LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                        "graphlayout.expert.message.6633E");
            }
            data = new IlvNodeData(node);
            LayoutParametersUtil.SetNodeProperty(layout, node, null, false, nodeDataKey, data);
        }
        if (selfUpdate) {
            data.update(
                    getNodeBox3(gm, node),
                    getLinkConnectionBox(gm, node),
                    getConnectorStyleFor(node),
                    gm,
                    incrementalMode);
        }
        return data;
    }

    private IlvNodeData findNodeData(Object node) {
        return (IlvNodeData) LayoutParametersUtil.GetNodeProperty(layout, node, nodeDataKey);
    }

    /**
     * Without a node box interface, the model's bounding box is used. With one, a SubgraphData
     * model resolves the box itself, and any other model asks the interface directly.
     */
    private IlvRect getNodeBox3(IlvGraphModel gm, Object node) {
        IlvNodeBoxInterface nodeBoxInterface = layout.getNodeBoxInterface();
        if (nodeBoxInterface == null) {
            return gm.boundingBox(node);
        }
        if (gm instanceof SubgraphData) {
            return ((SubgraphData) gm).getNodeBox(nodeBoxInterface, node);
        } else {
            return nodeBoxInterface.getBox(gm, node);
        }
    }

    /**
     * Falls back to the node box from getNodeBox3 when no link connection box interface is set.
     */
    private IlvRect getLinkConnectionBox(IlvGraphModel gm, Object node) {
        IlvLinkConnectionBoxInterface linkBoxInterface = layout.getLinkConnectionBoxInterface();
        if (linkBoxInterface == null) {
            return getNodeBox3(gm, node);
        }
        if (gm instanceof SubgraphData) {
            return ((SubgraphData) gm).getNodeBox(linkBoxInterface, node);
        } else {
            return linkBoxInterface.getBox(gm, node);
        }
    }

    /**
     * Checks if the passed link is a multi-link and if so prepares all auxiliary data required
     * for multi-link layout.
     */
    private IlvMultiLinkData createMultiLinkData(IlvGraphModel gm,
                                                 IlvLinkData originalLinkData) {
        // Returns null when the link is not a candidate or has no parallel partner. Both outgoing
        // and incoming links of the from node are searched, so for a link A→B, other A→B links and
        // B→A links join the same bundle.
        IlvMultiLinkData multiLinkData = null;

        if (isMultiLinkCandidate(originalLinkData)) {
            Object fromNode = originalLinkData.getFromNode().nodeOrLink;
            Enumeration outgoingLinks = gm.getLinksFrom(fromNode);
            multiLinkData = collectMultiLinks(gm, outgoingLinks, null, originalLinkData);
            Enumeration incomingLinks = gm.getLinksTo(fromNode);
            multiLinkData = collectMultiLinks(gm, incomingLinks, multiLinkData, originalLinkData);
        }

        return multiLinkData;
    }

    /**
     * A link can be bundled only if neither the link nor either of its end points is fixed.
     */
    private boolean isMultiLinkCandidate(IlvLinkData linkData) {
        return !linkData.isFixedMode()
                && !linkData.isFromFixed()
                && !linkData.isToFixed();
    }


    /**
     * Adds each matching link of e as a slave, creating the multi-link data on the first match. A
     * null multiLinkData passed in is returned unchanged when nothing matches, and the second call
     * extends the bundle from the first.
     */
    private IlvMultiLinkData collectMultiLinks(IlvGraphModel gm,
                                               Enumeration e,
                                               IlvMultiLinkData multiLinkData,
                                               IlvLinkData originalLinkData) {
        Object originalLink = originalLinkData.nodeOrLink;
        Object originalFromNode = originalLinkData.getFromNode().nodeOrLink;
        Object originalToNode = originalLinkData.getToNode().nodeOrLink;
        while (e.hasMoreElements()) {
            Object link = e.nextElement();
            if (link == originalLink) {
                continue;
            }
            if (gm.getOpposite(link, originalFromNode) != originalToNode) {
                continue; // link does not connect the same two nodes
            }
            IlvLinkData linkData = getLinkData(link);
            if (linkData.isSlave()) {
                continue; // link belongs to a previous bundle
            }
            if (!isMultiLinkCandidate(linkData)) {
                continue;
            }
            // create the multi-link data on the first match
            if (multiLinkData == null) {
                multiLinkData = new IlvMultiLinkData(this, originalLinkData, linkOffset);
                multiLinkData.computeBoundingBox(minFinalSegmentLength, linkOffset, linkBundlesMode);
            }
            multiLinkData.addSlave(linkData);

            this.multiLinksPresent = true;
        }

        return multiLinkData;
    }

    /**
     * Finds or creates a <code>IlvLinkData</code> object for the specified link and
     * also updates the <code>IlvNodeData</code> objects of the adjacent nodes
     * of the link.
     */
    private final IlvLinkData createLinkData(IlvGraphModel gm, Object link) {
        IlvLinkData linkData = getLinkData(link);

        if (linkData == null || linkData.nodeOrLink != link) {
            linkData = new IlvLinkData(this, link);
            LayoutParametersUtil.SetLinkProperty(layout, link, null, false, linkDataKey, linkData);
        } else {
            linkData.update(this, link, null);
        }

        IlvNodeData fromNodeData = getOrCreateNodeData(gm, gm.getFrom(link), false);
        IlvNodeData toNodeData = getOrCreateNodeData(gm, gm.getTo(link), false);

        fromNodeData.setCost(fromNodeData.getCost() + linkData.getLinkWidth());
        toNodeData.setCost(toNodeData.getCost() + linkData.getLinkWidth());

        return linkData;
    }

    final IlvLinkData getLinkData(Object link) {
        return (IlvLinkData) LayoutParametersUtil.GetLinkProperty(layout, link, linkDataKey);
    }

    /**
     * Collects the objects in the index whose boxes intersect the link's box and that pass
     * isObstacleFor; returns null when there are none.
     */
    private final ArrayList findIntersectingObjects(IlvLinkData linkData) {
        IlvRect box = linkData.boundingBox;

        intersectApplier.init();
        linkIndexSet.mapIntersects(box, intersectApplier, linkData);
        return intersectApplier.getIntersectingObjects();
    }

    /**
     * The old sides are read before setShapeType, so applyNodeSides can lay out both the sides the
     * link leaves and the sides it joins. The new sides are likewise taken from the shape type
     * before it is applied.
     */
    final void applyShapeType(IlvGraphModel gm,
                              IlvLinkData bestData,
                              IlvLinkShapeType bestShapeType,
                              boolean changeNodeSides) {

        IlvNodeSide oldFromSide = bestData.getFromSide();
        IlvNodeSide oldToSide = bestData.getToSide();

        IlvNodeSide newFromSide = bestShapeType.getFromNodeSide(bestData);
        IlvNodeSide newToSide = bestShapeType.getToNodeSide(bestData);

        bestData.setShapeType(bestShapeType);
        bestData.restoreCurrentShape(this, minFinalSegmentLength, linkOffset, false);

        if (changeNodeSides) {
            applyNodeSides(bestData, oldFromSide, newFromSide, oldToSide, newToSide);
        }
    }

    /**
     * Intersecting, non-intersecting and free links are written in that order. Fixed-mode links
     * are in none of the lists, so they keep their model shape.
     */
    private final void reshapeAllLinks(IlvGraphModel gm,
                                       boolean setLinksToNull,
                                       boolean applySameShapeByRef,
                                       boolean fromReshape)
            throws IlvInappropriateLinkException {

        reshapeLinkList(gm, intersectingLinks, setLinksToNull, applySameShapeByRef, fromReshape);
        reshapeLinkList(gm, nonIntersectingLinks, setLinksToNull, applySameShapeByRef, fromReshape);
        reshapeLinkList(gm, freeLinks, setLinksToNull, applySameShapeByRef, fromReshape);
    }

    /**
     * A null list is skipped. With setLinksToNull, each link's stored object list is dropped right
     * after that link is reshaped.
     */
    private void reshapeLinkList(IlvGraphModel gm,
                                 ArrayList linkDataList,
                                 boolean setLinksToNull,
                                 boolean applySameShapeByRef,
                                 boolean fromReshape)
            throws IlvInappropriateLinkException {
        if (linkDataList == null) {
            return;
        }
        int linkDataListSize = linkDataList.size();
        for (int i = 0; i < linkDataListSize; i++) {
            IlvLinkData linkData = (IlvLinkData) linkDataList.get(i);
            reshapeLink(gm, linkData, applySameShapeByRef, fromReshape);
            if (setLinksToNull) {
                linkData.setLinks(null);
            }
        }
    }

    private void clearAllLinkShapes() {
        clearLinkShapes(intersectingLinks);
        clearLinkShapes(nonIntersectingLinks);
        clearLinkShapes(freeLinks);
    }

    private void clearLinkShapes(ArrayList linkDataList) {
        if (linkDataList == null) {
            return;
        }
        int linkDataListSize = linkDataList.size();
        for (int i = 0; i < linkDataListSize; i++) {
            IlvLinkData linkData = (IlvLinkData) linkDataList.get(i);
            linkData.setLinks(null);
        }
    }

    /**
     * The bundle path runs when multi links are present, by-reference application is asked for,
     * and the link data reports isSwapped; the bundle layouter then lays out the whole bundle.
     * Such data must be IlvMultiLinkData, otherwise an error is reported.
     */
    final void reshapeLink(IlvGraphModel gm,
                           IlvLinkData linkData,
                           boolean applySameShapeByRef,
                           boolean fromReshape)
            throws IlvInappropriateLinkException {
        // apply link shape
        if (multiLinksPresent && applySameShapeByRef && linkData.isSwapped()) {
            if (linkData instanceof IlvMultiLinkData) {
                multiLinkBundleLayouter.layoutBundle(this,
                        gm,
                        (IlvMultiLinkData) linkData,
                        linkBundlesMode,
                        linkOffset,
                        minFinalSegmentLength,
                        fromReshape);
            } else {
                LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                        "graphlayout.expert.message.6636E",
                        new Object[]{linkData});
            }
        } else {
            // Otherwise the shape is written through ReshapeLinkUtil. The end points of fixed ends
            // are wrapped in IlvFixedPoint, and the style is resolved per link when the global
            // style is 99. The point array is passed with offset 0 and count pointCount − 2, so a
            // 5-point shape passes 3.
            IlvLinkShape shape = linkData.getShape();
            IlvPoint fp = shape.getStartPoint();
            IlvPoint tp = shape.getEndPoint();
            if (linkData.isFromFixed() && fp != null) {
                fp = new IlvFixedPoint(fp);
            }
            if (linkData.isToFixed() && tp != null) {
                tp = new IlvFixedPoint(tp);
            }
            int linkStyle = globalLinkStyle;
            if (linkStyle == 99) {
                linkStyle = layout.getLinkStyle(linkData.nodeOrLink);
            }
            ReshapeLinkUtil.reshapeLink(gm,
                    layout,
                    linkData.nodeOrLink,
                    linkStyle,
                    fp,
                    shape.getPoints(),
                    0,
                    shape.getPointCount() - 2,
                    tp,
                    fromReshape);
        }
    }

    /**
     * Always goes through refreshAll with fromReshape true, so link shapes are restored before the
     * sides are laid out.
     */
    private void refreshLayout(boolean rememberLinksToLayout) {
        refreshAll(rememberLinksToLayout, true);
    }

    private final void refreshAll(boolean rememberLinksToLayout, boolean fromReshape) {
        if (fromReshape) {
            restoreLinkShapes(intersectingLinks, rememberLinksToLayout);
            restoreLinkShapes(nonIntersectingLinks, rememberLinksToLayout);
            restoreLinkShapes(freeLinks, rememberLinksToLayout);
        }

        // Node sides are laid out only when link bundles mode is not 0. Every node with links is
        // first laid out with the sorter, and in mode 2 a second pass refines the sides with the
        // refiner.
        if (linkBundlesMode != 0) {
            // pre-layout node sides
            int nodeDataListSize = nodeDataList.size();
            for (int i = 0; i < nodeDataListSize; i++) {
                ((IlvNodeData) nodeDataList.get(i)).layoutSides(this,
                        nodeSideLayouter,
                        incidentLinksSorter,
                        null,
                        layout.getLinkConnectionBoxInterface(),
                        linkOffset,
                        minFinalSegmentLength,
                        linkBundlesMode);
            }
            // perform side sorting if necessary
            if (incidentLinksRefiner != null && linkBundlesMode == 2) {
                for (int i = 0; i < nodeDataListSize; i++) {
                    ((IlvNodeData) nodeDataList.get(i)).
                            layoutSidesSimple(
                                    this,
                                    nodeSideLayouter,
                                    incidentLinksRefiner,
                                    linkOffset,
                                    minFinalSegmentLength,
                                    linkBundlesMode);
                }
            }
        }

        layout.callLayoutStepPerformedIfNeeded();
    }

    /**
     * The list must not be null; refreshAll runs only after prepareData has created all three
     * lists. Slaves are skipped only when ignoring is asked for and multi links are present.
     */
    private void restoreLinkShapes(ArrayList linkDataList, boolean ignoreSlaveLinks) {
        int linkDataListSize = linkDataList.size();
        for (int i = 0; i < linkDataListSize; i++) {
            IlvLinkData linkData = (IlvLinkData) linkDataList.get(i);
            // only master multi link has to be refreshed
            if (!ignoreSlaveLinks || !multiLinksPresent || !linkData.isSlave()) {
                linkData.restoreCurrentShape(this,
                        minFinalSegmentLength,
                        linkOffset,
                        false);
            }
        }
    }

    /**
     * Lays out again every side the link left or joined, first with the sorter and then, in bundle
     * mode 2, with the refiner; in bundle mode 0 nothing is done. For a self-loop, a to-side is
     * skipped when it is one of the from sides already handled. With old sides top/top and new
     * sides right/top, top and right are each laid out once.
     */
    private final void applyNodeSides(IlvLinkData linkData,
                                      IlvNodeSide oldFromSide,
                                      IlvNodeSide newFromSide,
                                      IlvNodeSide oldToSide,
                                      IlvNodeSide newToSide)
    {

		if (linkBundlesMode == 0) {
			return;
		}

        IlvNodeData fromNodeData = linkData.getFromNode();
        IlvNodeData toNodeData = linkData.getToNode();

        IlvLinkConnectionBoxInterface ilvLinkConnectionBoxInterface = layout.getLinkConnectionBoxInterface();

        if (oldFromSide != null) {
            oldFromSide.layoutLinks(this, nodeSideLayouter,
                    incidentLinksSorter, null,
                    ilvLinkConnectionBoxInterface, fromNodeData,
                    linkOffset, minFinalSegmentLength,
                    linkBundlesMode);
        }

        // The new from side is laid out only when it differs from the old one, which was already
        // handled just above.
        if (newFromSide != oldFromSide) {
            newFromSide.layoutLinks(this, nodeSideLayouter,
                    incidentLinksSorter, null,
                    ilvLinkConnectionBoxInterface, fromNodeData,
                    linkOffset, minFinalSegmentLength,
                    linkBundlesMode);
        }

        if (oldToSide != null
                && (toNodeData != fromNodeData
                || (oldToSide != oldFromSide
                && oldToSide != newFromSide))) {
            oldToSide.layoutLinks(this, nodeSideLayouter,
                    incidentLinksSorter, null,
                    ilvLinkConnectionBoxInterface, toNodeData,
                    linkOffset, minFinalSegmentLength,
                    linkBundlesMode);
        }

        if (newToSide != oldToSide
                && (toNodeData != fromNodeData
                || (newToSide != oldFromSide
                && newToSide != newFromSide))) {
            newToSide.layoutLinks(this, nodeSideLayouter,
                    incidentLinksSorter, null,
                    ilvLinkConnectionBoxInterface, toNodeData,
                    linkOffset, minFinalSegmentLength,
                    linkBundlesMode);
        }

        if (incidentLinksRefiner != null && linkBundlesMode == 2) {

            if (oldFromSide != null) {
                oldFromSide.layoutLinks(this, nodeSideLayouter,
                        incidentLinksRefiner,
                        fromNodeData, linkOffset,
                        minFinalSegmentLength,
                        linkBundlesMode);
            }

            if (newFromSide != oldFromSide) {
                newFromSide.layoutLinks(this, nodeSideLayouter,
                        incidentLinksRefiner,
                        fromNodeData, linkOffset,
                        minFinalSegmentLength,
                        linkBundlesMode);
            }

            if (oldToSide != null
                    && (toNodeData != fromNodeData
                    || (oldToSide != oldFromSide
                    && oldToSide != newFromSide))) {
                oldToSide.layoutLinks(this, nodeSideLayouter,
                        incidentLinksRefiner,
                        toNodeData, linkOffset,
                        minFinalSegmentLength,
                        linkBundlesMode);
            }

            if (newToSide != oldToSide
                    && (toNodeData != fromNodeData
                    || (newToSide != oldFromSide
                    && newToSide != newFromSide))) {
                newToSide.layoutLinks(this, nodeSideLayouter,
                        incidentLinksRefiner,
                        toNodeData, linkOffset,
                        minFinalSegmentLength,
                        linkBundlesMode);
            }

        }
    }

    /**
     * Mode 0 asks the model whether the origin has a pinned connection point, and 3 always pins.
     * Mode 99 pins when the link's own mode is 3 and otherwise asks the model, and any other mode
     * is reported. isDestinationPointPinned applies the same rule to the destination end.
     */
    boolean isOriginPointPinned(Object link) {
        switch (globalOriginPointMode) {
            case 0:
                return getGraphModel().hasPinnedConnectionPoint(link, true);
            case 3:
                return true;
            case 99: {
                if (layout.getOriginPointMode(link) == 3) {
                    return true;
                } else {
                    return getGraphModel().hasPinnedConnectionPoint(link, true);
                }
            }
            default:
                LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                        "graphlayout.expert.message.6637E",
                        globalOriginPointMode);
                return false;
        }
    }

    boolean isDestinationPointPinned(Object link) {
        switch (globalDestinationPointMode) {
            case 0:
                return getGraphModel().hasPinnedConnectionPoint(link, false);
            case 3:
                return true;
            case 99: {
                if (layout.getDestinationPointMode(link) == 3) {
                    return true;
                } else {
                    return getGraphModel().hasPinnedConnectionPoint(link, false);
                }
            }
            default:
                LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                        "graphlayout.expert.message.6638E",
                        globalDestinationPointMode);
                return false;
        }
    }

    /**
     * Can be called while a run is in progress. The flag makes every later shouldContinue check
     * fail, and a running optimization is told to stop at once.
     */
    void stop() {
        stopped = true;
        if (bestNeighborOptimization != null) {
            bestNeighborOptimization.stopImmediately();
        }
    }

    /**
     * Returns false once the run is stopped. An elapsed time limit also sets stopped, so every
     * later check in the run fails without asking the layout again.
     */
    private boolean shouldContinue() {
        if (stopped) {
            return false;
        }

        boolean cancelFromCaller = layout.isTimeElapsed();
        if (cancelFromCaller) {
            stopped = true;
        }
        return !cancelFromCaller;
    }

    /**
     * One instance is reused for every query. init resets the result to null, and apply adds each
     * indexed object that is an obstacle for the queried link, creating the list only on the first
     * hit. A null result therefore means no obstacle was found.
     */
    private final static class IntersectApplyObject
            implements IlvGenericApplyObject {
        private ArrayList intersectingObjects;

        IntersectApplyObject() {
        }

        public void init() {
            intersectingObjects = null;
        }

        public ArrayList getIntersectingObjects() {
            return intersectingObjects;
        }

        public void apply(Object obj, Object linkData) {
            IlvNodeOrLinkData nodeOrLinkData = (IlvNodeOrLinkData) obj;
            if (nodeOrLinkData.isObstacleFor((IlvLinkData) linkData)) {
                if (intersectingObjects == null) {
                    intersectingObjects = new ArrayList(50);
                }
                intersectingObjects.add(nodeOrLinkData);
            }
        }
    }

    /**
     * An object interface that accesses the bounding boxes of an abstract
     * class that is either a node or a link to be routed.
     */
    static final class QObjectInterface
            implements IlvGenericQuadtreeObjectInterface,
            Serializable {

        /**
         * Returns the stored boundingBox field itself, so the index sees whatever box
         * computeBoundingBox set before addObject.
         */
        public IlvRect boundingBox(Object object) {
            return ((IlvNodeOrLinkData) object).boundingBox;
        }
    }

}
