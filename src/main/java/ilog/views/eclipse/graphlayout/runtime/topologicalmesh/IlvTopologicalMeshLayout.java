package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicVector;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateGraphException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.FixedNodeInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvGraphLayoutData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PositionData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This layout draws connected graphs in a topological mesh.
 * <p>
 * The layout is done in two stages: first the cycles of the graph are
 * computed and an optimization stage chooses the exterior cycle; then the
 * nodes are placed within the contours. Once the layout has been performed,
 * another exterior cycle can be chosen with {@link #setExteriorCycleId}.
 * <p>
 * The number of iterations and the time allowed for each stage can be set
 * separately.
 * 
 * @see IlvGraphLayout
 */
public class IlvTopologicalMeshLayout extends IlvGraphLayout {

    /**
     * LinkStyle specifying that links are drawn as straight lines between the
     * nodes.
     * 
     * @see #setLinkStyle
     * @see #getLinkStyle
     */
    public static final int STRAIGHT_LINE_STYLE = 1;

    /**
     * LinkStyle specifying that the existing links are not reshaped.
     * 
     * @see #setLinkStyle
     * @see #getLinkStyle
     */
    public static final int NO_RESHAPE_STYLE = 0;

    final static int QUICK_BAD_ALGORITHM = 2;

    final static int SLOW_GOOD_ALGORITHM = 3;

    /**
     * NodesPlacementAlgorithm option specifying the slower nodes placement
     * algorithm, which gives the better result.
     * 
     * @see #setNodesPlacementAlgorithm
     * @see #getNodesPlacementAlgorithm
     */
    public final static int SLOW_GOOD = SLOW_GOOD_ALGORITHM;

    /**
     * NodesPlacementAlgorithm option specifying the quicker nodes placement
     * algorithm, which gives the poorer result.
     * 
     * @see #setNodesPlacementAlgorithm
     * @see #getNodesPlacementAlgorithm
     */
    public final static int QUICK_BAD = QUICK_BAD_ALGORITHM;

    static final int DEFAULT_OPTIMIZATION_ITERATIONS = 50;

    static final int DEFAULT_PLACEMENT_ITERATIONS = 50;

    private final static float DEFAULT_REGULARIZATION_FACTOR = 1.24F;

    /**
     * 28000 ms, that is 28 seconds, for each stage.
     */
    static final long DEFAULT_OPTIMIZATION_TIME = 28000;

    static final long DEFAULT_PLACEMENT_TIME = 28000;

    static final int DEFAULT_PLACEMENT_ALGORITHM = SLOW_GOOD;

    static final int DEFAULT_LINK_STYLE = STRAIGHT_LINE_STYLE;

    static final float DEFAULT_MOVE_THRESHOLD = 1;

    private int allowedNumberOfOptimizationIterations;

    private int allowedNumberOfNodesPlacementIterations;

    private float regularizationFactor;

    private long allowedOptimizationTime;

    private long allowedNodesPlacementTime;

    private float nodesMoveThreshold;

    private int nodesPlacementAlgorithm;

    private int linkStyle;

    // misc fields
    private TMLoptimization optimization;

    private Regularization regularization;

    private TMLdrawing drawing;

    private TMLcyclesData cyclesData;

    private IlvGraphLayoutData layoutData;

    private IlvTopologicalMeshLayoutReport meshReport;

    /**
     * Scratch map used only by hasAtMostOneNeighbor, and left empty between calls.
     */
    private Hashtable neighborSet;

    private TMLcyclesForTabu cyclesForTabu;

    private Object startingNode;

    private boolean structureChanged;

    private boolean placementChanged;

    private boolean cyclesAvailable;

    private boolean layoutStopped;

    /**
     * Name of the node property whose non-null value makes isExteriorNode return true.
     */
    final static String EXTERIOR_NODE_PROPERTY = "_ExteriorNode";

    /**
     * Constructor.
     * 
     */
    public IlvTopologicalMeshLayout() {
        super();
    }

    @Override
    protected void init() {
        super.init();
        allowedNumberOfOptimizationIterations = DEFAULT_OPTIMIZATION_ITERATIONS;
        allowedNumberOfNodesPlacementIterations = DEFAULT_PLACEMENT_ITERATIONS;
        regularizationFactor = DEFAULT_REGULARIZATION_FACTOR;
        allowedOptimizationTime = DEFAULT_OPTIMIZATION_TIME;
        allowedNodesPlacementTime = DEFAULT_PLACEMENT_TIME;
        nodesPlacementAlgorithm = DEFAULT_PLACEMENT_ALGORITHM;
        nodesMoveThreshold = DEFAULT_MOVE_THRESHOLD;
        linkStyle = DEFAULT_LINK_STYLE;
        this.regularization = new Regularization(this);
        this.optimization = new TMLoptimization(this);
        this.drawing = new TMLdrawing(this);
        // The initial capacity of 50 is only a sizing hint for the reusable neighbor scratch map.
        this.neighborSet = new Hashtable(50);
    }

    /**
     * Constructs an <CODE>IlvTopologicalMeshLayout</CODE> object with the same
     * parameters as the source one.
     * 
     * @param source
     *            The source <CODE>IlvTopologicalMeshLayout</CODE> object.
     */
    public IlvTopologicalMeshLayout(IlvTopologicalMeshLayout source) {
        super(source);
    }

    /**
     * Creates a new instance with the same parameters as those of the current
     * instance.
     * 
     * @return a copy of the current instance.
     * @see #IlvTopologicalMeshLayout(IlvTopologicalMeshLayout)
     */
    @Override
    public IlvGraphLayout copy() {
        return new IlvTopologicalMeshLayout(this);
    }

    /**
     * Copies the parameters of a source layout instance into the current
     * instance.
     * 
     * @param source
     *            the source layout instance.
     */
    @Override
    public void copyParameters(IlvGraphLayout source) {
        super.copyParameters(source);
        // Parameters are copied only from another IlvTopologicalMeshLayout. Each setter validates
        // the value and marks the matching state as changed.
        if (source instanceof IlvTopologicalMeshLayout) {
            IlvTopologicalMeshLayout trgLayout = (IlvTopologicalMeshLayout) source;
            setAllowedNumberOfOptimizationIterations(trgLayout
                    .getAllowedNumberOfOptimizationIterations());
            setAllowedNumberOfNodesPlacementIterations(trgLayout
                    .getAllowedNumberOfNodesPlacementIterations());
            setAllowedOptimizationTime(trgLayout.getAllowedOptimizationTime());
            setAllowedNodesPlacementTime(trgLayout
                    .getAllowedNodesPlacementTime());
            setNodesPlacementAlgorithm(trgLayout.getNodesPlacementAlgorithm());
            setNodesMoveThreshold(trgLayout.getNodesMoveThreshold());
            setLinkStyle(trgLayout.getLinkStyle());
        }
    }

    /**
     * Returns true when the node has no neighbors, or when every neighbor other than the node
     * itself is one and the same node. Self-loops and repeated links to that first neighbor are
     * ignored, so a node joined twice to the same neighbor still counts as having one neighbor. A
     * null graph model also yields true. neighborSet is a shared scratch map, cleared on entry and
     * on every exit, so this method is not reentrant.
     */
    private boolean hasAtMostOneNeighbor(Object n) {
        IlvGraphModel grapher = getGraphModel();
        if (grapher == null)
            return true;
        Enumeration neighbors = grapher.getNeighbors(n);
        if (!neighbors.hasMoreElements())
            return true;
        neighborSet.clear();
        Object first = null;
        while (neighbors.hasMoreElements()) {
            Object nb = neighbors.nextElement();
            if (nb != n) {
                if (!(neighborSet.containsKey(nb))) {
                    if (first == null) {
                        first = nb;
                        neighborSet.put(nb, nb);
                    } else {
                        neighborSet.clear();
                        return false;
                    }
                }
            }
        }
        neighborSet.clear();
        return true;
    }

    /**
     * {@inheritDoc} Clears the layout data and the starting node, which forces
     * a recomputation of the structure at the next layout.
     * 
     * @see #createLayoutReport
     */
    @Override
    public synchronized void detach() {
        // All cached structure and placement state is dropped, so the next attachment starts with
        // a full recomputation.
        this.structureChanged = false;
        this.placementChanged = false;
        this.layoutData = null;
        setCyclesAvailable(false);
        this.cyclesForTabu = null;
        this.startingNode = null;
        super.detach();
    }

    /**
     * Sets to <CODE>null</CODE> the starting node if it has the specified node
     * value.
     * 
     * @param grapher
     *            The grapher.
     * @param node
     *            The soon to be removed node.
     * @see #detach
     */
    @Override
    public void cleanNode(IlvGraphModel grapher, Object node) {
        super.cleanNode(grapher, node);
        // Compared by identity, so only the exact stored node object clears the starting node.
        if (node == this.startingNode)
            this.startingNode = null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see IlvTopologicalMeshLayoutReport
     */
    @Override
    public final IlvGraphLayoutReport createLayoutReport() {
        return new IlvTopologicalMeshLayoutReport();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Internal Implementation
    // ///////////////////////////////////////////////////////////////////////////
    //
    final IlvGraphLayoutData getGraphLayoutData() {
        return layoutData;
    }

    /**
     * layoutData is null before the first layout and after detach, so calling this then throws
     * NullPointerException.
     */
    final PositionData getPositionData() {
        return layoutData.getPositionData();
    }

    final TopologicalData getTopologicalData() {
        return layoutData.getTopologicalData();
    }

    final IlvTopologicalMeshLayoutReport getMeshLayoutReport() {
        return (IlvTopologicalMeshLayoutReport) getLayoutReport();
    }

    /**
     * layoutStopped is sticky. Once the time limit or the stop request is seen, it stays true
     * until the next call to layout resets it. The final report code then becomes 6.
     */
    final boolean mustStop() {
        if (this.isLayoutTimeElapsed() || this.isStoppedImmediately()) {
            layoutStopped = true;
        }
        return layoutStopped;
    }

    /**
     * {@inheritDoc}
     * 
     * @see #setPreserveFixedNodes
     * @see #isPreserveFixedNodes
     */
    @Override
    public final boolean supportsPreserveFixedNodes() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean supportsAnimation() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see #isMemorySavings
     */
    @Override
    public final boolean supportsMemorySavings() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean supportsLayoutRegion() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see #getAllowedTime
     * @see #setAllowedTime
     */
    @Override
    public final boolean supportsAllowedTime() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see #isStoppedImmediately()
     */
    @Override
    public final boolean supportsStopImmediately() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean supportsLayoutOfConnectedComponents() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean supportsLinkConnectionBox() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see #getLinkClipInterface
     */
    @Override
    public final boolean supportsLinkClipping() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public final boolean supportsSaveParametersToNamedProperties() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @param isLinkReshapingOnly
     *            the flag passed to the nodes placement stage and to the
     *            clipping of the links.
     * @exception IlvInappropriateGraphException
     *                if the current graph has no link to layout or no node
     *                can be chosen as starting node
     */
    @Override
    protected void layout(boolean isLinkReshapingOnly)
            throws IlvGraphLayoutException {
        layoutStopped = false;
        IlvGraphModel grapher = getGraphModel();
        // This cast holds because createLayoutReport is final and always returns an
        // IlvTopologicalMeshLayoutReport.
        meshReport = (IlvTopologicalMeshLayoutReport) getLayoutReport();
        checkAppropriateLinks();
        // Intermediate points are removed up front so that straight-line links are clipped at the
        // end. Both steps are skipped with NO_RESHAPE_STYLE.
        if (getLinkStyle() == STRAIGHT_LINE_STYLE)
            ReshapeLinkUtil.deleteIntermediatePointsOnLinks(grapher, this,
                                                            false);

        if (layoutData == null) {
            // Built once and then reused until detach sets layoutData back to null. A node counts
            // as fixed when it is on the exterior cycle, when the user fixed it and fixed nodes
            // are preserved, or when it has at most one distinct neighbor.
            layoutData = new IlvGraphLayoutData(this, new FixedNodeInterface() {
                                                    @Override
                                                    public boolean isFixed(Object node) {
                                                        // isExteriorNode throws unless cyclesForTabu is set
                                                        // and cycles are marked available, so this check
                                                        // must not run before cycles exist for the current
                                                        // graph.
                                                        return (isExteriorNode(node)
                                                        || (isPreserveFixedNodes() && IlvTopologicalMeshLayout.this
                                                                .isFixed(node)) || hasAtMostOneNeighbor(node));
                                                    } });
        }

        int options = 0;
        Object stNode = this.getStartingNode();
        boolean validExternal = false;

        // validExternal stays false unless earlier cycles and both data sets exist. A false value
        // forces the structure to be recomputed below.
        if (cyclesForTabu != null
                && layoutData.getTopologicalData() != null
                && layoutData.getPositionData() != null) {
            // check the case of eliminated exterior nodes
            validExternal = hasValidExteriorNodes();
        }
        // The marks of the previous exterior cycle are cleared while the old topological data
        // still maps its indices to nodes. Placement marks the current cycle again, and the marks
        // stay after the layout so that isExteriorNode can answer.
        clearExteriorNodeProperties();
        layoutData.beforeLayout(true, true, true, isMemorySavings());
        // With nothing to move, the layout stops here with the same code 5 as a normal finish. No
        // cycles are computed and no links are clipped.
        if (layoutData.getTopologicalData().isNoMoveableNode()) {
            meshReport.setCode(5);
            return;
        } else if (layoutData.getTopologicalData().getNumberOfLinks() < 1) {
            throw new IlvInappropriateGraphException(
                                                     grapher,
                                                     this,
                                                     "there are no links in the connected component of\n the graph containing the current starting node,\n in respect to the user-specified layers\n and filter (if any)");
        }
        // Cycles and the optimization are reused only when the structure is up to date and
        // unchanged, and when every exterior-cycle node is still in the graph. Otherwise the
        // costly structure stage runs again. Placement below always runs.
        if (!this.isStructureUpToDate()
                || this.isStructureChanged()
                || (this.cyclesForTabu == null || !validExternal)) // structure
                                                                    // requires
                                                                    // recomputation
        {
            computeLayoutStructure(stNode);
        }
        performPostOptimization(isLinkReshapingOnly);
        if (getLinkStyle() == STRAIGHT_LINE_STYLE)
            this.clipAllLinks(true, isLinkReshapingOnly);
        if (layoutStopped) {
            meshReport.setCode(6);
        } else {
            meshReport.setCode(5);
        }
    }

    /**
     * Computes the cycles and runs the optimization stage.
     */
    private final void computeLayoutStructure(Object stNode)
            throws IlvGraphLayoutException {
        recordStartTime();
        createCycles(stNode);
        this.optimization.optimize();
        recordOptimizationEndTime();
        // The null name clears the flag without notifying any parameter-change listener. This must
        // come after optimize succeeds, so that a failed run leaves the structure marked as
        // changed.
        markStructureChanged(null, false);
    }

    private final void performPostOptimization(boolean isLinkReshapingOnly)
            throws IlvGraphLayoutException {
        this.recordPlacementStartTime();
        // The cycle nodes are laid out on the contours first. Regularization then places the
        // remaining nodes.
        this.drawing.layoutCycleNodes(getExteriorCycleIndices(),
                                      isLinkReshapingOnly);
        this.regularization.placeNodes(isLinkReshapingOnly);
        this.markPlacementChanged(null, false);
        this.recordPlacementEndTime();
    }

    private final void createCycles(Object argRoot)
            throws IlvGraphLayoutException {
        // cyclesForTabu is dropped before the new cycle data is built. If that construction
        // throws, cyclesForTabu stays null and the next layout recomputes the structure.
        this.cyclesForTabu = null;
        this.cyclesData = new TMLcyclesData(this, argRoot);
    }

    /**
     * Storing cycles also marks them available, and the exterior-cycle accessors check both.
     */
    final void setCyclesForTabu(TMLcyclesForTabu _cycles) {
        this.cyclesForTabu = _cycles;
        this.cyclesAvailable = true;
    }

    /**
     * Returns an enumeration over all the external nodes marking the first
     * contour of this layout.
     * 
     * @return the enumeration of nodes.
     */
    public Enumeration getExteriorNodes() {
        if (!isCyclesAvailable() || cyclesForTabu == null) {
            return LayoutUtil.GetVoidEnumeration();
        }
        ListOfIntegers current = cyclesForTabu.getCurrentCycle();
        // Returns an empty enumeration, and does not throw, when any exterior node has left the
        // graph. This differs from isExteriorNode, which throws when no cycles are available.
        if (current == null || !hasValidExteriorNodes()) {
            return LayoutUtil.GetVoidEnumeration();
        }
        int dim = current.length();
        if (dim < 1) {
            return LayoutUtil.GetVoidEnumeration();
        }
        ArrayList al = new ArrayList(dim);
        for (int i = 0; i < dim; i++) {
            al.add(layoutData.getTopologicalData().getNode(current.get(i)));
        }
        return LayoutUtil.GetEnumeration(al.iterator());
    }

    /**
     * Checks whether the specified node belongs to the exterior cycle in this
     * layout.
     * 
     * @param node
     *            the node being checked
     * @exception RuntimeException
     *                if no graph model is attached, or if this method is
     *                called before a topological mesh layout has been
     *                performed on the current graph
     * @return true if the specified node is part of the first cycle generated
     *         by this layout. Returns false otherwise.
     * @see #getExteriorNodes()
     */
    public boolean isExteriorNode(Object node) {
        if (getGraphModel() == null) {
            throw new RuntimeException(
            "no attached graph model or graph model is null");
        }
        if (!isCyclesAvailable() || cyclesForTabu == null) {
            throw new RuntimeException(
            "you must call this method after the layout is performed on the current graph");
        }
        return LayoutParametersUtil.GetNodeProperty(this, node,
                                                    EXTERIOR_NODE_PROPERTY) != null;
    }

    /**
     * Throws when no graph model is attached. Otherwise it is false when there are no cycles, or
     * when any node of the current exterior cycle is no longer a node of the graph. Any exception
     * raised while resolving the indices is also reported as false.
     */
    private final boolean hasValidExteriorNodes() {
        IlvGraphModel grapher = getGraphModel();
        if (grapher == null) {
            throw new RuntimeException(
            "no attached graph model or graph model is null");
        }
        if (cyclesForTabu == null)
            return false;
        try {
            ListOfIntegers current = cyclesForTabu.getCurrentCycle();
            if (current == null) {
                return false;
            }
            int dim = current.length();
            TopologicalData tData = getTopologicalData();
            for (int i = 0; i < dim; i++) {
                if (!grapher.isNode(tData.getNode(current.get(i)))) {
                    return false;
                }
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    private final void clearExteriorNodeProperties() {
        IlvGraphModel grapher = getGraphModel();
        if (grapher == null || this.cyclesForTabu == null) {
            return;
        }
        ListOfIntegers current = getExteriorCycleIndices();
        if (current != null) {
            int dim = current.length();
            for (int i = 0; i < dim; i++) {
                Object node = layoutData.getTopologicalData().getNode(
                                                                      current.get(i));
                if (node != null)
                    LayoutParametersUtil.SetNodeProperty(this, node, null,
                                                         false,
                                                         EXTERIOR_NODE_PROPERTY, null);
            }

        }
    }

    final TMLcyclesData getCyclesData() {
        return this.cyclesData;
    }

    private final void recordStartTime() {
        meshReport.setOptimizationStartTime(System.currentTimeMillis());
    }

    private final void recordOptimizationEndTime() {
        meshReport.setOptimizationEndTime(System.currentTimeMillis());
    }

    private final void recordPlacementStartTime() {
        meshReport.setNodesPlacementStartTime(System.currentTimeMillis());
    }

    private final void recordPlacementEndTime() {
        meshReport.setNodesPlacementEndTime(System.currentTimeMillis());
    }

    final void setCyclesAvailable(boolean result) {
        cyclesAvailable = result;
    }

    final boolean isCyclesAvailable() {
        return cyclesAvailable;
    }

    @Override
    protected void beforeLayoutOfSubgraph(IlvGraphModel grapher) {
        super.beforeLayoutOfSubgraph(grapher);
        // Clearing the starting node lets each subgraph fall back to its own first node with
        // nonzero degree, instead of keeping a node from another subgraph.
        this.startingNode = null;
    }

    /**
     * Returns the number of possible sets of nodes to place on the first
     * contour. The layout must be performed at least once before calling this
     * method.
     * 
     * @return the number of possible sets of nodes. -1 is returned if used
     *         before the layout has been performed on the current graph.
     * @see #setExteriorCycleId
     * @see #getExteriorCycleId
     */
    public int getNumberOfPossibleExteriorCycles() {
        // -1 signals that no usable cycles exist for the current graph.
        if (!isCyclesAvailable() || !isStructureUpToDate()
                || (cyclesForTabu == null))
            return -1;
        return cyclesForTabu.getCycleCount();
    }

    /**
     * Sets the index of the set of nodes to place on the exterior contour. The
     * layout must be performed on the current graph before calling this
     * method.
     * 
     * @param cycleId
     *            the ID of the cycle requested
     * @exception RuntimeException
     *                if called before the layout is performed on the current
     *                graph
     * @see #getNumberOfPossibleExteriorCycles
     * @see #getExteriorCycleId
     */
    public synchronized void setExteriorCycleId(int cycleId) {
        if (cyclesForTabu == null || !isStructureUpToDate()
                || !isCyclesAvailable()) {
            throw new RuntimeException(
            "you must call this method after the layout is performed on the current graph");
        }
        // Setting the same ID again does nothing. The old cycle's exterior-node properties are
        // cleared before the index changes, because after the change getExteriorCycleIndices
        // returns the new cycle and the old nodes could no longer be reached. Only the placement
        // state is marked, so the next layout reuses the cycles and reruns placement alone.
        if (cyclesForTabu.getContourIndex() != cycleId) {
            clearExteriorNodeProperties();
            cyclesForTabu.setContourIndex(cycleId);
            markPlacementChanged("ExteriorCycleId", true);
        }
    }

    /**
     * Returns the index of the set of nodes to place on the exterior contour.
     * 
     * @return the ID of the first contour of this layout, or -1 if the layout
     *         has not been performed on the current graph.
     * @see #getNumberOfPossibleExteriorCycles
     * @see #setExteriorCycleId
     */
    public int getExteriorCycleId() {
        if (cyclesForTabu == null || !isStructureUpToDate()
                || !isCyclesAvailable()) {
            return -1;
        }
        return cyclesForTabu.getContourIndex();
    }

    final ListOfIntegers getExteriorCycleIndices() {
        return cyclesForTabu != null ? cyclesForTabu.getCurrentCycle() : null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note that this method affects both the structure and placement states of
     * the layout.
     * 
     * @see #setAllowedNumberOfOptimizationIterations
     * @see #setAllowedNumberOfNodesPlacementIterations
     * @see #getRegularizationFactor
     * @see #setAllowedOptimizationTime
     * @see #setAllowedNodesPlacementTime
     * @see #setNodesPlacementAlgorithm
     * @see #setNodesMoveThreshold
     */
    @Override
    public synchronized void setUseDefaultParameters(boolean flag) {
        // Both states are marked, because the defaults cover structure parameters and placement
        // parameters. The second call passes null so that listeners are notified only once.
        if (flag != isUseDefaultParameters()) {
            super.setUseDefaultParameters(flag);
            markStructureChanged("UseDefaultParameters", true);
            markPlacementChanged(null, true);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note that this method affects the placement state of the layout.
     * 
     * @see #isFixed
     * @see #setPreserveFixedNodes
     */
    @Override
    public void setFixed(Object node, boolean flag) {
        if (flag != isFixed(node)) {
            super.setFixed(node, flag);
            markPlacementChanged("Fixed", true);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note that this method affects the placement state of the layout.
     * 
     * @see #setFixed
     * @see #isFixed
     */
    @Override
    public synchronized void setPreserveFixedNodes(boolean flag) {
        if (flag != isPreserveFixedNodes()) {
            super.setPreserveFixedNodes(flag);
            markPlacementChanged("PreserveFixedNodes", true);
        }
    }

    /**
     * Sets the algorithm used for the nodes placement stage.
     * 
     * @see #getNodesPlacementAlgorithm
     * @see #QUICK_BAD
     * @see #SLOW_GOOD
     * @param alterId
     *            the ID of the algorithm.
     */
    public synchronized void setNodesPlacementAlgorithm(int alterId) {
        if (alterId != SLOW_GOOD_ALGORITHM && alterId != QUICK_BAD_ALGORITHM) {
            throw new IllegalArgumentException("Unsupported layout option: "
                                                       + alterId);
        }
        if (this.nodesPlacementAlgorithm != alterId) {
            this.nodesPlacementAlgorithm = alterId;
            markPlacementChanged("NodesPlacementAlgorithm", true);
        }
    }

    /**
     * Returns the algorithm used for the layout of the contour nodes.
     * 
     * @return the ID of the algorithm. Default is {@code SLOW_GOOD}.
     * @see #setNodesPlacementAlgorithm
     * @see #QUICK_BAD
     * @see #SLOW_GOOD
     */
    public int getNodesPlacementAlgorithm() {
        return isUseDefaultParameters() ? DEFAULT_PLACEMENT_ALGORITHM
                : nodesPlacementAlgorithm;
    }

    /**
     * Sets the move threshold in distance units (coordinate system) used
     * during the placement of the nodes.
     * 
     * @param d
     *            the threshold in distance units (coordinate system). Must not
     *            be negative.
     * @see #getNodesMoveThreshold
     */
    public synchronized void setNodesMoveThreshold(float d) {
        // Zero is accepted, and only negative values are rejected.
        if (d < 0.) {
            throw new IllegalArgumentException("threshold cannot be negative!");
        }
        if (this.nodesMoveThreshold != d) {
            this.nodesMoveThreshold = d;
            markPlacementChanged("NodesMoveThreshold", true);
        }
    }

    /**
     * Returns the nodes move threshold.
     *
     * @return the distance. Default is 1 unit.
     * @see #setNodesMoveThreshold
     */
    public float getNodesMoveThreshold() {
        return isUseDefaultParameters() ? DEFAULT_MOVE_THRESHOLD
                : nodesMoveThreshold;
    }

    /**
     * Sets the starting node. The specified node must be in the attached graph
     * model.
     * 
     * @param startingNode
     *            the starting node used for the layout. <code>null</code> leads
     *            to the following strategy: the first node with degree greater
     *            than zero will be chosen.
     * @see #getStartingNode
     */
    public synchronized void setStartingNode(Object startingNode) {
        if (startingNode != null) {
            LayoutParametersUtil.CheckInputNode(this, startingNode,
                                                "Starting node");
        }
        // Marking the structure out of date makes getNumberOfPossibleExteriorCycles return -1,
        // getExteriorCycleId return -1, and setExteriorCycleId throw, until the next layout.
        if (this.startingNode != startingNode) {
            this.startingNode = startingNode;
            markStructureChanged("StartingNode", true);
            setStructureUpToDate(false);
        }
    }

    /**
     * Returns the starting node used for the layout computation. If no such
     * node was specified, returns the first node with degree greater than
     * zero.
     * 
     * @exception IlvGraphLayoutException
     *                if the attached graph model is null or does not contain
     *                the starting node specified by the user.
     * @exception IlvInappropriateGraphException
     *                if no starting node was specified and no node has a
     *                degree greater than zero.
     * @return the starting node.
     * @see #setStartingNode
     */
    public Object getStartingNode() throws IlvGraphLayoutException {
        IlvGraphModel grapher = getGraphModel();
        if (grapher == null) {
            throw new IlvGraphLayoutException(
            "no attached graph model or graph model is null");
        }
        if (this.startingNode != null) {
            if (!grapher.isNode(startingNode)) {
                throw new IlvGraphLayoutException(
                "the starting node you specified is not a node of the attached grapher");
            } else {
                return  this.startingNode;
            }
        } else { // we try to find out a nice starting node
            // The first node in the graph model's enumeration order that has a nonzero degree is
            // used. This choice is not stored, so it is made again on each call.
            for (Enumeration e = grapher.getNodes(); e.hasMoreElements(); ) {
                Object obj = e.nextElement();
                if (grapher.getNodeDegree(obj) > 0) {
                    return obj;
                }
            }
            throw new IlvInappropriateGraphException(
                                                     grapher,
                                                     this,
                                                     "no non-zero degree node found. Unable to choose a starting node.");
        }
    }

    /**
     * Sets the upper bound on the permitted number of iterations for the
     * optimization stage.
     * 
     * @param number
     *            the allowed number of iterations. Must be non-negative.
     * @see #getAllowedNumberOfOptimizationIterations
     * @see #setAllowedNumberOfNodesPlacementIterations
     * @see #getAllowedNumberOfNodesPlacementIterations
     */
    public synchronized void setAllowedNumberOfOptimizationIterations(int number) {
        if (number < 0) {
            throw new IllegalArgumentException(
                                               "Maximum number of iterations cannot be negative !");
        }
        if (this.allowedNumberOfOptimizationIterations != number) {
            this.allowedNumberOfOptimizationIterations = number;
            // The optimization iteration count affects the cycle choice, so it marks the
            // structure. The placement count below marks only the placement.
            markStructureChanged("AllowedNumberOfOptimizationIterations", true);
        }
    }

    /**
     * Returns the permitted number of iterations for the optimization stage.
     * 
     * @return the allowed number of iterations.
     * @see #setAllowedNumberOfOptimizationIterations
     * @see #setAllowedNumberOfNodesPlacementIterations
     * @see #getAllowedNumberOfNodesPlacementIterations
     */
    public int getAllowedNumberOfOptimizationIterations() {
        return isUseDefaultParameters() ? DEFAULT_OPTIMIZATION_ITERATIONS
                : allowedNumberOfOptimizationIterations;
    }

    /**
     * Sets the upper bound on the permitted number of attempts for nodes
     * placement within the contours.
     * 
     * @param number
     *            the allowed number of attempts. Must be non-negative.
     * @see #getAllowedNumberOfNodesPlacementIterations
     * @see #setAllowedNumberOfOptimizationIterations
     * @see #getAllowedNumberOfOptimizationIterations
     */
    public synchronized void setAllowedNumberOfNodesPlacementIterations(
                                                                        int number) {
        if (number < 0) {
            throw new IllegalArgumentException("iter cannot be negative!");
        }
        if (this.allowedNumberOfNodesPlacementIterations != number) {
            this.allowedNumberOfNodesPlacementIterations = number;
            markPlacementChanged("AllowedNumberOfNodesPlacementIterations",
                                 true);
        }
    }

    /**
     * Returns the permitted number of iterations for the placement stage.
     * 
     * @return the allowed number of attempts.
     * @see #setAllowedNumberOfNodesPlacementIterations
     * @see #setAllowedNumberOfOptimizationIterations
     * @see #getAllowedNumberOfOptimizationIterations
     */
    public int getAllowedNumberOfNodesPlacementIterations() {
        return isUseDefaultParameters() ? DEFAULT_PLACEMENT_ITERATIONS
                : allowedNumberOfNodesPlacementIterations;
    }

    /**
     * regularizationFactor is assigned only in init, so both branches yield 1.24.
     */
    final float getRegularizationFactor() {
        return isUseDefaultParameters() ? DEFAULT_REGULARIZATION_FACTOR
                : regularizationFactor;
    }

    /**
     * Sets the maximum time, in milliseconds, allowed for the optimization
     * stage.
     * 
     * @param timeInMilliseconds
     *            the permitted time in milliseconds. Must be positive.
     * @see #getAllowedOptimizationTime
     * @see #setAllowedNodesPlacementTime
     * @see #getAllowedNodesPlacementTime
     */
    public synchronized void setAllowedOptimizationTime(long timeInMilliseconds) {
        // Zero is rejected here, while iteration counts may be zero.
        if (timeInMilliseconds <= 0) {
            throw new IllegalArgumentException(
                                               "Allowed optimization time cannot be negativ or zero!");
        }
        if (timeInMilliseconds != this.allowedOptimizationTime) {
            this.allowedOptimizationTime = timeInMilliseconds;
            markStructureChanged("AllowedOptimizationTime", true);
        }
    }

    /**
     * Returns the maximum time, in milliseconds, allowed for the optimization
     * stage.
     * 
     * @return the permitted time in milliseconds of optimization stage of the
     *         algorithm.
     * @see #setAllowedOptimizationTime
     * @see #setAllowedNodesPlacementTime
     * @see #getAllowedNodesPlacementTime
     * @see IlvGraphLayout#getAllowedTime
     * @see IlvGraphLayout#setAllowedTime
     */
    public long getAllowedOptimizationTime() {
        return isUseDefaultParameters() ? DEFAULT_OPTIMIZATION_TIME
                : allowedOptimizationTime;

    }

    /**
     * Sets the maximum time, in milliseconds, allowed for the nodes placement
     * stage.
     * 
     * @param timeInMilliseconds
     *            the permitted time in milliseconds. Must be positive.
     * @see #getAllowedNodesPlacementTime
     * @see #setAllowedOptimizationTime
     * @see #getAllowedOptimizationTime
     */
    public void setAllowedNodesPlacementTime(long timeInMilliseconds) {
        if (timeInMilliseconds <= 0) {
            throw new IllegalArgumentException(
                                               "Allowed nodes placement time cannot be negativ or zero!");
        }
        if (this.allowedNodesPlacementTime != timeInMilliseconds) {
            this.allowedNodesPlacementTime = timeInMilliseconds;
            markPlacementChanged("AllowedNodesPlacementTime", true);
        }

    }

    /**
     * Returns the maximum time, in milliseconds, allowed for the nodes
     * placement stage.
     * 
     * @return the permitted time in milliseconds of the nodes placement stage
     *         of the algorithm.
     * @see #setAllowedNodesPlacementTime
     * @see #setAllowedOptimizationTime
     * @see #getAllowedOptimizationTime
     * @see IlvGraphLayout#getAllowedTime
     * @see IlvGraphLayout#setAllowedTime
     */
    public long getAllowedNodesPlacementTime() {
        return isUseDefaultParameters() ? DEFAULT_PLACEMENT_TIME
                : allowedNodesPlacementTime;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note that this method affects the structure state of the layout.
     * 
     * @see #setAllowedNumberOfOptimizationIterations
     * @see #setAllowedNumberOfNodesPlacementIterations
     * @see #getRegularizationFactor
     * @see #setAllowedNodesPlacementTime
     * @see #setAllowedOptimizationTime
     * @see #getAllowedNodesPlacementTime
     * @see #getAllowedOptimizationTime
     */
    @Override
    public final synchronized void setAllowedTime(long timeInMilliseconds) {
        // The global allowed time marks the structure state, so it forces a new optimization at
        // the next layout.
        if (timeInMilliseconds != getAllowedTime()) {
            super.setAllowedTime(timeInMilliseconds);
            markStructureChanged("AllowedTime", true);
        }
    }

    private final boolean isStructureChanged() {
        return this.structureChanged;
    }

    /**
     * The flag is always stored. A null name updates the state silently, without calling
     * onParameterChanged.
     */
    private final void markStructureChanged(String pName, boolean flag) {
        this.structureChanged = flag;
        if (pName != null)
            onParameterChanged(pName);
    }

    private final void markPlacementChanged(String pName, boolean flag) {
        this.placementChanged = flag;
        if (pName != null)
            onParameterChanged(pName);
    }

    /**
     * Sets the link style specifying how links are to be drawn. The default
     * link style is {@link #STRAIGHT_LINE_STYLE}, in which the links are
     * reshaped as straight lines. With {@link #NO_RESHAPE_STYLE} the links are
     * not reshaped.
     * 
     * @see #getLinkStyle()
     * @param alterId
     *            the ID of the new link style.
     */
    public void setLinkStyle(int alterId) {
        if (alterId != STRAIGHT_LINE_STYLE && alterId != NO_RESHAPE_STYLE) {
            throw new IllegalArgumentException("unsupported style option: "
                                                       + alterId);
        }
        // Only listeners are notified. Neither the structure nor the placement state is marked,
        // and the new style is read at the next layout.
        if (alterId != this.linkStyle) {
            this.linkStyle = alterId;
            onParameterChanged("LinkStyle");
        }
    }

    /**
     * Returns the link style currently set in this layout.
     * 
     * @return link style.
     * @see #setLinkStyle(int)
     */
    public int getLinkStyle() {
        // While default parameters are in use, this always returns STRAIGHT_LINE_STYLE, whatever
        // was set.
        return isUseDefaultParameters() ? DEFAULT_LINK_STYLE : linkStyle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int checkAppropriateLink(Object link) {
        // With NO_RESHAPE_STYLE every link is acceptable, because links are never reshaped.
        // Otherwise bit 1 marks a link that cannot be reshaped, and the connection check adds its
        // own bits with OR.
        if (getLinkStyle() == NO_RESHAPE_STYLE) {
            return 0;
        }
        int result = 0;
        IlvGraphModel grapher = this.getGraphModel();
        if (grapher.isLinkCheckEnabled()) {
            if (!grapher.isReshapeableLink(link, true)) {
                result = result | 1;
            }
        }
        if (this.getLinkClipInterface() != null) {
            result = result
                    | LayoutUtil.CheckAppropriateLinkConnection(link, grapher);
        }
        return result;
    }

    @Override
    public IlvGraphicVector getMovingNodes() {
        return LayoutUtil.getDefaultMovingNodes(getGraphModel());
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    @Deprecated
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(
                                                                        String name, boolean isDynamicProperty) {
        return new IlvTopologicalMeshLayoutGrapherProperty(name, this,
                                                           isDynamicProperty);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    @Deprecated
    protected IlvGraphLayoutNodeProperty createLayoutNodeProperty(String name,
                                                                  IlvGraphic nodeGraphic, boolean isDynamicProperty) {
        return new IlvTopologicalMeshLayoutNodeProperty(name, this,
                                                        nodeGraphic, isDynamicProperty);
    }

    /**
     * The reverse of placementAlgorithmCode. Both throw IllegalArgumentException for any other
     * value.
     */
    static String nameOfPlacementAlgorithm(int x) {
        switch (x) {
            case SLOW_GOOD_ALGORITHM:
                return "SLOW_GOOD";
            case QUICK_BAD_ALGORITHM:
                return "QUICK_BAD";
            default:
                throw new IllegalArgumentException(
                                                   "Wrong node placement algorithm "
                                                           + x);
        }
    }

    /**
     * Matching is exact and case-sensitive, and a null argument throws NullPointerException.
     */
    static int placementAlgorithmCode(String x) {
        if (x.equals("SLOW_GOOD"))
            return SLOW_GOOD_ALGORITHM;
        else if (x.equals("QUICK_BAD"))
            return QUICK_BAD_ALGORITHM;
        else
            throw new IllegalArgumentException(
                                               "Wrong node placement algorithm "
                                                       + x);
    }
}
