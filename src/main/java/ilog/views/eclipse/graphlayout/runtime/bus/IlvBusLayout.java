package ilog.views.eclipse.graphlayout.runtime.bus;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkClipInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid.Graph;
import ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid.GraphOnRowsOrColumns;
import ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid.IlvPredefinedNodeComparator;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Comparator;
import java.util.Enumeration;

/**
 * This layout arranges the nodes of a graph in levels along a polyline bus.
 * <h3>Description</h3>
 * <p>
 * The bus line is an {@link IlvPolyPointsInterface} for which
 * {@link IlvPolyPointsInterface#allowsPointInsertion() allowsPointInsertion()}
 * and
 * {@link IlvPolyPointsInterface#allowsPointRemoval() allowsPointRemoval()}
 * return <code>true</code>. It can be selected thanks to
 * {@link #setBus(IlvPolyPointsInterface) setBus()}. By default, the first node
 * having both characteristics is selected.
 * <p>
 * The nodes are distributed on levels in the order defined by the
 * {@link #setOrdering(int) ordering} or the
 * {@link #setNodeComparator(Comparator) node comparator}. On each level, the
 * nodes are separated by a horizontal offset (see
 * {@link #setHorizontalOffset(float) setHorizontalOffset()}). The respective
 * position of the levels is computed with regards to the vertical offsets (see
 * {@link #setVerticalOffsetToLevel(float) setVerticalOffsetToLevel()} and
 * {@link #setVerticalOffsetToPreviousLevel(float)
 * setVerticalOffsetToPreviousLevel()}).
 * <p>
 * The nodes are placed above or below the bus (see
 * {@link #setNodePosition(int) setNodePosition()}) and aligned vertically
 * (see {@link #setVerticalAlignment(Object, int) setVerticalAlignment()} and
 * {@link #setGlobalVerticalAlignment(int) setGlobalVerticalAlignment()}).
 * <p>
 * When {@link #setLinkStyle(int) setLinkStyle()} has been set to
 * {@link #STRAIGHT_LINE_STYLE STRAIGHT_LINE_STYLE}, the intermediate points of
 * the links are removed and the links are clipped.
 * <p>
 * The width of the bus can be adjusted to the maximum total width of the rows,
 * and the extremities of the bus lines can be adjusted to the first and the
 * last node of the rows. These two modes are controlled by the following
 * methods:
 * {@link #setBusWidthAdjustingEnabled(boolean) setBusWidthAdjustingEnabled()}
 * and
 * {@link #setBusLineExtremityAdjustingEnabled(boolean) setBusLineExtremityAdjustingEnabled()}.
 **/
public class IlvBusLayout extends IlvGraphLayout {
    /**
     * Option for the {@link #setOrdering(int) ordering}.
     * No ordering; the nodes are aligned according to their natural order.
     **/
    public static final int NO_ORDERING = 0;
    /**
     * Option for the {@link #setOrdering(int) ordering}.
     * Decreasing-height ordering; the nodes are aligned in decreasing height.
     **/
    public static final int ORDER_BY_HEIGHT = 1;
    /**
     * Option for the {@link #setOrdering(int) ordering}.
     * Indexing ordering; the nodes are aligned in increasing index order.
     **/
    public static final int ORDER_BY_INDEX = 2;
    /**
     * Option for the {@link #setNodeComparator(Comparator) node comparator}.
     * Compares the nodes with regards to decreasing height.
     **/
    public static final Comparator DESCENDING_HEIGHT 
        = Graph.DESCENDING_HEIGHT;
    /**
     * Option for the {@link #setNodeComparator(Comparator) node comparator}.
     * Compares the nodes with regards to their ascending height.
     **/
    public static final Comparator ASCENDING_HEIGHT = Graph.ASCENDING_HEIGHT;
    /**
     * Option for the {@link #setNodeComparator(Comparator) node comparator}.
     * Compares the nodes with regards to their ascending width.
     **/
    public static final Comparator ASCENDING_WIDTH = Graph.ASCENDING_WIDTH;
    /**
     * Option for the {@link #setNodeComparator(Comparator) node comparator}.
     * Compares the nodes with regards to their descending width.
     **/
    public static final Comparator DESCENDING_WIDTH = Graph.DESCENDING_WIDTH;
    /**
     * Option for the {@link #setNodeComparator(Comparator) node comparator}.
     * Compares the nodes with regards to their ascending area.
     **/
    public static final Comparator ASCENDING_AREA = Graph.ASCENDING_AREA;
    /**
     * Option for the {@link #setNodeComparator(Comparator) node comparator}.
     * Compares the nodes with regards to their descending area.
     **/
    public static final Comparator DESCENDING_AREA = Graph.DESCENDING_AREA;
    /**
     * Option for the {@link #setNodeComparator(Comparator) node comparator}.
     * Compares the nodes with regards to their ascending index.
     **/
    public static final Comparator ASCENDING_INDEX = Graph.ASCENDING_INDEX;
    /**
     * Option for the {@link #setNodeComparator(Comparator) node comparator}.
     * Compares the nodes with regards to their descending index.
     **/
    public static final Comparator DESCENDING_INDEX = Graph.DESCENDING_INDEX;
    /**
     * Special option for the {@link #setIndex(Object,int) node index}.
     * Indicates that the node has no index.
     **/
    public static final int NO_INDEX = -1;
    /**
     * Option for the {@link #setLinkStyle(int) link style}.
     * The links are reshaped as straight lines: their intermediate points
     * are removed.
     **/
    public static final int STRAIGHT_LINE_STYLE = 1;
    /**
     * Option for the {@link #setLinkStyle(int) link style}.
     * The links will not be re-shaped by the layout.
     **/
    public static final int NO_RESHAPE_STYLE = 0;
    /**
     * Option for the {@link #setGlobalVerticalAlignment(int) global
     * vertical alignment} or {@link #setVerticalAlignment(Object,int)
     * individual node vertical alignment}.
     * Centers the graphics vertically. 
     **/
    public static final int CENTER = 0;
    /**
     * Option for the {@link #setGlobalVerticalAlignment(int) global
     * vertical alignment} or {@link #setVerticalAlignment(Object,int)
     * individual node vertical alignment}.
     * Aligns the graphics vertically with their top boundary.
     **/
    public static final int TOP = 3;
    /**
     * Option for the {@link #setGlobalVerticalAlignment(int) global
     * vertical alignment} or {@link #setVerticalAlignment(Object,int)
     * individual node vertical alignment}.
     * Aligns the graphics vertically with their bottom boundary.
     **/
    public static final int BOTTOM = 4;
    /**
     * Option specific for the {@link #setGlobalVerticalAlignment(int)
     * global vertical alignment}. Indicates that the aligned positions
     * differ from one node to another.
     **/
    public static final int MIXED = 99;
    /**
     * Option for the {@link #setFlowDirection(int) flow direction}.
     * Nodes are arranged from left to right.
     **/
    public static final int LEFT_TO_RIGHT = 0;
    /**
     * Option for the {@link #setFlowDirection(int) flow direction}.
     * Levels are arranged alternately from left to right and from right
     * to left.
     **/
    public static final int ALTERNATE = 1;
    /**
     * Option for the {@link #setNodePosition(int) node position}.
     * Nodes are aligned above the bus.
     **/
    public static final int NODES_ABOVE_BUS = 0;
    /**
     * Option for the {@link #setNodePosition(int) node position}.
     * Nodes are aligned below the bus.
     **/
    public static final int NODES_BELOW_BUS = 1;

    IlvPolyPointsInterface bus;

// -------------------------------------------------------------------------
// Default parameters
// -------------------------------------------------------------------------

    static final int DEFAULT_FLOW_DIRECTION = LEFT_TO_RIGHT;
    static final Comparator DEFAULT_NODE_COMPARATOR = null;
    static final float DEFAULT_HORIZONTAL_OFFSET = 10;
    static final float DEFAULT_VERTICAL_OFFSET_TO_LEVEL = 15;
    static final float DEFAULT_VERTICAL_OFFSET_TO_PREVIOUS_LEVEL = 20;
    static final float DEFAULT_MARGIN = 5;
    static final float DEFAULT_MARGIN_ON_BUS = 10;
    static final float DEFAULT_CONNECTION_ON_BUS_MARGIN = 10;
    /**
     * Integer.MAX_VALUE puts no practical limit on the number of nodes per level.
     */
    static final int DEFAULT_MAX_NUMBER_OF_NODES_PER_LEVEL = Integer.MAX_VALUE;
    static final boolean DEFAULT_BUS_WIDTH_ADJUSTING_ENABLED = false;
    static final boolean DEFAULT_BUS_LINE_EXTREMITY_ADJUSTING_ENABLED = false;
    static final int DEFAULT_GLOBAL_VERTICAL_ALIGNMENT = TOP;
    static final boolean DEFAULT_INCREMENTAL_MODE = false;
    static final int DEFAULT_NODE_POSITION = NODES_ABOVE_BUS;
    static final int DEFAULT_LINK_STYLE = STRAIGHT_LINE_STYLE;
    static final int DEFAULT_ORDERING = NO_ORDERING;
    

// -------------------------------------------------------------------------
// Parameters
// -------------------------------------------------------------------------

    private int ordering;
    private Comparator nodeComparator;
    private float horizontalOffset;
    private float verticalOffsetToLevel;
    private float verticalOffsetToPreviousLevel;
    private float margin;
    private float marginOnBus;
    private float connectionOnBusMargin;
    private int maxNumberOfNodesPerLevel;
    private boolean busWidthAdjustingEnabled;
    private boolean busLineExtremityAdjustingEnabled;
    private int globalVerticalAlignment;
    private int linkStyle;
    private boolean incrementalMode;
    private int flowDirection;
    
// -------------------------------------------------------------------------
// Instance variables
// -------------------------------------------------------------------------

    private boolean layoutInterrupted;/* reset at the start of each layout,
                                         set by notifyLayoutStep(), tested by
                                         mayContinue() */
    private int nodePosition;
    // whether the parameters were up to date after the last layout:
    private boolean rowGraphParametersUpToDate;
    private IlvRect lastLayoutRegion; // last layout region
    private GraphOnRowsOrColumnsImpl graphOnRows;
    private IlvPoint scratchPoint;

    /**
     * Constructor with default parameters.
     **/
    public IlvBusLayout() {
    }
    
    /**
     * Constructor.
     * @param layout The layout to copy.
     **/
    public IlvBusLayout(IlvBusLayout layout) {
        super(layout);
    }

    /**
     * Creates a copy of this layout engine.
     **/
    @Override
    public IlvGraphLayout copy() {
        return new IlvBusLayout(this);
    }

    /**
     * Copies the specified parameters in this layout.
     **/
    @Override
    public void copyParameters(IlvGraphLayout src) {
        super.copyParameters(src);
        if (src instanceof IlvBusLayout) {
            IlvBusLayout srcBusLayout = (IlvBusLayout)src;
            // The ordering is copied before the comparator, so the source's comparator overrides
            // the one that setOrdering derives.
            setOrdering(srcBusLayout.getOrdering());
            setNodeComparator(srcBusLayout.getNodeComparator());
            setHorizontalOffset(srcBusLayout.getHorizontalOffset());
            setVerticalOffsetToLevel(srcBusLayout.getVerticalOffsetToLevel());
            setVerticalOffsetToPreviousLevel(srcBusLayout.getVerticalOffsetToPreviousLevel());
            setMargin(srcBusLayout.getMargin());
            setMarginOnBus(srcBusLayout.getMarginOnBus());
            setConnectionOnBusMargin(srcBusLayout.getConnectionOnBusMargin());
            setMaxNumberOfNodesPerLevel(srcBusLayout.getMaxNumberOfNodesPerLevel());
            setBusWidthAdjustingEnabled(srcBusLayout.isBusWidthAdjustingEnabled());
            setBusLineExtremityAdjustingEnabled(srcBusLayout.isBusLineExtremityAdjustingEnabled());
            setGlobalVerticalAlignment(srcBusLayout.getGlobalVerticalAlignment());
            setLinkStyle(srcBusLayout.getLinkStyle());
            setIncrementalMode(srcBusLayout.isIncrementalMode());
            setFlowDirection(srcBusLayout.getFlowDirection());
            setNodePosition(srcBusLayout.getNodePosition());
        }   
    }
    
    /**
     * Initializes the layout.
     **/
    @Override
    protected void init() {
    	super.init();
        ordering                       = DEFAULT_ORDERING;
        nodeComparator                 = DEFAULT_NODE_COMPARATOR;
        horizontalOffset               = DEFAULT_HORIZONTAL_OFFSET;
        verticalOffsetToLevel          = DEFAULT_VERTICAL_OFFSET_TO_LEVEL;
        verticalOffsetToPreviousLevel  = DEFAULT_VERTICAL_OFFSET_TO_PREVIOUS_LEVEL;
        margin                         = DEFAULT_MARGIN;
        marginOnBus                    = DEFAULT_MARGIN_ON_BUS;
        connectionOnBusMargin          = DEFAULT_CONNECTION_ON_BUS_MARGIN;
        maxNumberOfNodesPerLevel       = DEFAULT_MAX_NUMBER_OF_NODES_PER_LEVEL;
        busWidthAdjustingEnabled       = DEFAULT_BUS_WIDTH_ADJUSTING_ENABLED;
        busLineExtremityAdjustingEnabled = DEFAULT_BUS_LINE_EXTREMITY_ADJUSTING_ENABLED;
        globalVerticalAlignment        = DEFAULT_GLOBAL_VERTICAL_ALIGNMENT;
        linkStyle                      = DEFAULT_LINK_STYLE;
        incrementalMode                = DEFAULT_INCREMENTAL_MODE;
        flowDirection                  = DEFAULT_FLOW_DIRECTION;
        nodePosition                   = DEFAULT_NODE_POSITION;
        // The stored region starts empty, so it matches no real region until a layout completes.
        // The scratch point is reused for every transformed bus point.
        lastLayoutRegion               = new IlvRect();
        scratchPoint                   = new IlvPoint();
    }

    /**
     * Detaches the layout and disposes the incremental information.
     **/
    @Override
    public synchronized void detach() {
        // The cached row graph holds the attached model, so it is detached and disposed before the
        // layout itself detaches.
        disposeRowGraph();
        super.detach();
    }
    
    /**
     * Detaches and disposes the cached row graph and drops the reference. A later layout then
     * builds a new one.
     */
    private void disposeRowGraph() {
        if (graphOnRows != null) {
            graphOnRows.detach();
            graphOnRows.dispose();
            graphOnRows = null;
        }
    }
    
    /**
     * Performs the layout.
     **/
    @Override
    protected void layout(boolean redraw) throws IlvGraphLayoutException {
        IlvGraphModel   graphModel   = getGraphModel();
        IlvGraphLayoutReport layoutReport = getLayoutReport();
        IlvPolyPointsInterface bus = getBus();

        if (bus == null) {
            throw new IlvGraphLayoutException("no bus found in this graph ("
                                            + graphModel.getNodesCount()
                                            + " nodes, "
                                            + graphModel.getLinksCount()
                                            + " links); "
                                            + "it must be an "
                                            + "IlvPolyPointsInterface "
                                            + "for which allowsPointInsertion() and "
                                            + "allowsPointRemoval() "
                                            + "return true");
        }

        checkAppropriateLinks();

        IlvRect calcLayoutRegion  = getCalcLayoutRegion();
        IlvRect requestedRegion   = new IlvRect(calcLayoutRegion.x, calcLayoutRegion.y,
                                                calcLayoutRegion.width, calcLayoutRegion.height);
        // Bus width adjusting is ignored under ALTERNATE. busEndX is only a placeholder of 0 until
        // the rows are laid out and their maximum width is known.
        boolean adjustBusWidth    = isBusWidthAdjustingEnabled()
                                    && getFlowDirection() != ALTERNATE;
        float margin              = getMargin();
        float marginOnBus         = getMarginOnBus();
        float busStartX           = calcLayoutRegion.x + margin;
        float busEndX             = adjustBusWidth?
                                    0:
                                    (calcLayoutRegion.x + calcLayoutRegion.width - margin);
        float busStartY           = calcLayoutRegion.y + margin;

        // The flag must be cleared before the row layout, because the row graph stops as soon as
        // it sees the flag set.
        layoutInterrupted = false;
        // The row graph is rebuilt unless incremental mode is on, the graph model is the same, no
        // parameter change has discarded the cache, and the layout region equals the one stored by
        // the last completed layout.
        if (graphOnRows == null
            || graphOnRows.getGraphModel() != graphModel
            || !isIncrementalMode()
            || !canReuseGraph(calcLayoutRegion)) {
            graphOnRows = new GraphOnRowsOrColumnsImpl(this);
            graphOnRows.attach(graphModel);
        }

        callLayoutStepPerformedIfNeeded();

        // The region given to the row graph is inset by margin plus marginOnBus on each side. For
        // example, x=0 and width=500 with margin 5 and marginOnBus 10 become x=15 and width=470.
        calcLayoutRegion.x     += marginOnBus + margin;
        calcLayoutRegion.width -= 2 * (marginOnBus + margin);
        calcLayoutRegion.y     += margin;
        // Below the bus, the rows are shifted down by the offset to the previous level. The first
        // bus line then stays at busStartY, above the first row.
        if (getNodePosition() == NODES_BELOW_BUS) {
            calcLayoutRegion.y += getVerticalOffsetToPreviousLevel();
        }
        
        // A width of exactly 0 is accepted. Only a negative remaining width is rejected.
        if (calcLayoutRegion.width < 0) {
            throw new IlvGraphLayoutException("No space on the bus.\n"
                                              + "Bad combination of layout region, margin and marginOnBus:\n"
                                              + "The following relation should be respected:\n"
                                              + "getCalcLayoutRegion().width > 2*getMargin() + 2*getMarginOnBus()");
        }

        // transfer the layout options to the graph:
        transferGraphOptions(graphOnRows, calcLayoutRegion);
        
        // layout graph on rows:
        graphOnRows.layoutWithBus(bus, redraw);
        layoutStepPerformed();
                
        if (adjustBusWidth) {
            // The bus is widened to the widest row plus marginOnBus at both ends. For example,
            // busStartX=5 with a maximum row width of 300 and marginOnBus 10 gives busEndX = 5 +
            // 300 + 20 = 325.
            busEndX = busStartX + graphOnRows.getMaxTotalWidth() + 2 * marginOnBus;
        }

        positionBus(bus, busStartX, busEndX, busStartY, redraw);
        
        // Bus is done, now clip all links (if required):
        if (getLinkStyle() == STRAIGHT_LINE_STYLE) {
            // Straight line style means only two points 
            // are required on each link, so the intermediate points
            // are removed:
            ReshapeLinkUtil.deleteIntermediatePointsOnLinks(graphModel, this, false);
            connectLinksToBus(bus, redraw);
            clipLinkEndsOffBus(redraw);
        }
        
        // The stored region is the region as returned by getCalcLayoutRegion(), not the inset
        // region computed above.
        lastLayoutRegion.reshape(requestedRegion.x, requestedRegion.y, requestedRegion.width, requestedRegion.height);

        // After an interrupted layout the parameters are not marked up to date, so the next layout
        // rebuilds the row graph.
        if (layoutInterrupted) {
            layoutReport.setCode(7);
        } else {
            layoutReport.setCode(5);
            // Passing true records the parameters as up to date without discarding the row graph.
            // This is what lets the next incremental layout reuse it.
            markParametersChanged(null, true);
        }
    }

    private void positionBus(final IlvPolyPointsInterface bus,
                             final float busStartX,
                             final float busEndX,
                             final float busStartY,
                             boolean redraw) {
        // When a grapher is present, the bus points are changed through applyToObject, with the
        // redraw flag passed on. Otherwise they are changed directly.
        final IlvManager grapher = getGrapher();
        if (grapher != null) {
            grapher.applyToObject((IlvGraphic)bus,
                                  new IlvApplyObject() {
                                      public void apply(IlvGraphic g, Object object) {
                                          setBusPoints(bus, busStartX, busEndX, busStartY);
                                      }
                                  },
                                  null,
                                  redraw);
        } else {
            setBusPoints(bus, busStartX, busEndX, busStartY);
        }
    }

    private void setBusPoints(IlvPolyPointsInterface bus,
                              float busStartX,
                              float busEndX,
                              float busStartY) {
        int rowsCount = graphOnRows.getRowsCount();
        // With no rows the bus points are left as they are. The calls to getFirstNode and
        // getLastNode below need at least one row.
        if (rowsCount < 1) {
            return;
        }
        int pointsCardinal = bus.getPointsCardinal();
        // The bus needs exactly two points per row, so it is resized to 2 * rowsCount. For
        // example, 3 rows on a 4-point bus insert two points at indexes 4 and 5; 3 rows on an
        // 8-point bus remove two points.
        int pointsDiff = 2 * rowsCount - pointsCardinal;
        IlvGraphModel model = getGraphModel();
        IlvTransformer t = (model instanceof IlvGrapherAdapter)?
                           ((IlvGrapherAdapter) model).getReferenceTransformer():
                           null;
        if (pointsDiff > 0) {
            for (int i = 0; i < pointsDiff; i++) {
                bus.insertPoint(pointsCardinal + i,
                                0.0f,
                                0.0f,
                                t);
            }
        } else {
            int n = -pointsDiff;
            if (n > 0) {
                // Each removal is made at the same slot, index 2 * rowsCount - 1, so that
                // repeating it n times trims the tail. With 3 rows and 8 points it removes at
                // index 5 twice, leaving points 0 to 5.
                int start = 2 * rowsCount - 1;
                for (int i = 0; i < n; i++) {
                    bus.removePoint(start, t);
                }
            }
        }

        int nodePosition = getNodePosition();
        float verticalOffsetToLevel
            = getVerticalOffsetToLevel();
        float lastVVgap
            = getVerticalOffsetToPreviousLevel();
        float busStartY2 = busStartY
                           + ((nodePosition == NODES_ABOVE_BUS)?
                              verticalOffsetToLevel:
                              0);
                    
        int currPointIdx = 0;
        // This is the same gap that transferLayoutOptions gives the row graph as its vertical gap,
        // so bus lines and rows keep the same pitch. With the defaults it is 15 + 20 = 35.
        float vGap = verticalOffsetToLevel + lastVVgap;
        // The coordinates mode is compared with 2. Only in that mode, and with a non-identity
        // reference transformer, are the computed points mapped through the inverse transformer
        // before movePoint, which also receives t.
        boolean inGrapherTransform = (getCoordinatesMode() == 2)
                                     && t != null
                                     && !t.isIdentity();
        float currBusStartX = busStartX;
        float currBusEndX = busEndX;
        boolean adjustBusLineExtremity
            = isBusLineExtremityAdjustingEnabled();
        float offset = getMarginOnBus();
        int flowDirection = getFlowDirection();
        GraphOnRowsOrColumnsImpl eGraph = graphOnRows;
        
        // Above the bus, the row height is added before the line is placed, so line i lies under
        // row i. Below the bus, the height of the previous row is added instead. With the default
        // offsets 15 and 20 and row heights 40 and 30, the lines above the bus are at busStartY+55
        // and busStartY+120. Below the bus they are at busStartY and busStartY+75.
        for (int i = 0; i < rowsCount; i++) {
            if (nodePosition == NODES_ABOVE_BUS) {
                busStartY2 += eGraph.getRowHeight(i);
            } else if (i > 0) {
                busStartY2 += eGraph.getRowHeight(i - 1);
            }
                        
            // Adjust the bus line extremities:
            if (adjustBusLineExtremity) {
                if (i == 0) {
                    currBusStartX
                        = model.boundingBox(eGraph.getFirstNode(i)).x - offset;
                    // Exception: there is only one row:
                    if (rowsCount == 1) {
                        Rectangle2D.Float gr = model.boundingBox(eGraph.getLastNode(i));
                        currBusEndX = gr.x + gr.width + offset;
                    }
                } else if (i == rowsCount - 1) {
                    if (i % 2 == 0) {
                        currBusStartX = busStartX;
                        Rectangle2D.Float gr = model.boundingBox(eGraph.getLastNode(i));
                        currBusEndX = gr.x + gr.width + offset;
                    } else {
                        // Under ALTERNATE the last node of an odd row is its leftmost one, so its
                        // x is used. Under LEFT_TO_RIGHT the first node is the leftmost one.
                        currBusStartX
                            = model.boundingBox(flowDirection == ALTERNATE
                                                ?eGraph.getLastNode(i)
                                                :eGraph.getFirstNode(i)).x - offset;
                        currBusEndX = busEndX;
                    }
                } else {
                    currBusStartX = busStartX;
                    currBusEndX = busEndX;
                }
            }
                           
            // Even rows run from start to end and odd rows run from end to start, so consecutive
            // rows join into one zigzag polyline. Point 2i is the first point of row i and point
            // 2i+1 is its last point.
            if (i % 2 == 0) {
                setBusPoint(bus,
                            currPointIdx++,
                            currBusStartX,
                            busStartY2,
                            t,
                            inGrapherTransform);
                setBusPoint(bus,
                            currPointIdx++,
                            currBusEndX,
                            busStartY2,
                            t,
                            inGrapherTransform);
            } else {
                setBusPoint(bus,
                            currPointIdx++,
                            currBusEndX,
                            busStartY2,
                            t,
                            inGrapherTransform);
                setBusPoint(bus,
                            currPointIdx++,
                            currBusStartX,
                            busStartY2,
                            t,
                            inGrapherTransform);
            }
            busStartY2 += vGap;
        }
    }

    private void setBusPoint(IlvPolyPointsInterface bus,
                             int pointsIdx,
                             float x,
                             float y,
                             IlvTransformer t,
                             boolean inGrapherTransform) {
        // The inverse transform is applied in place to the shared scratchPoint, so this method
        // must not be called re-entrantly.
        if (inGrapherTransform) {
            scratchPoint.move(x, y);
            t.inverse(scratchPoint);
            x = scratchPoint.x;
            y = scratchPoint.y;
        }
        bus.movePoint(pointsIdx, x, y, t);
    }
    
    /**
     * Puts the end of each link attached to the bus at its connection point on the bus (see
     * computeConnectionPoint).
     */
    private void connectLinksToBus(IlvPolyPointsInterface bus, boolean redraw)
        throws IlvInappropriateLinkException {
        IlvGraphModel model = getGraphModel();
        IlvTransformer t = (model instanceof IlvGrapherAdapter)?
                           ((IlvGrapherAdapter) model).getReferenceTransformer():
                           null;
        Enumeration links = model.getLinks(bus);
        while (links.hasMoreElements()) {
            Object link = links.nextElement();
            IlvPoint p = computeConnectionPoint(link, bus, t);
            boolean fromBus = model.getFrom(link) == bus;
            ReshapeLinkUtil.reshapeLink(model, this, link, 1,
                                        fromBus ? p : null, null, 0, 0,
                                        fromBus ? null : p, redraw);
        }
    }

    private final void clipLinkEndsOffBus(boolean redraw) throws  IlvInappropriateLinkException {
        IlvLinkClipInterface clipInterf = getLinkClipInterface();
        IlvGraphModel model = getGraphModel();
        if (clipInterf == null || model == null) {
            return;
        }
        
        Enumeration links = model.getLinks();
        Object link;
        while(links.hasMoreElements()) 
        {
            link = links.nextElement();
            // The ends attached to the bus are passed as not to be clipped. Only the end on the
            // other node is clipped.
            clipLink(link, true, model.getFrom(link)!=getBus(), model.getTo(link)!=getBus(), redraw);
        }
    }
    
    /**
     * Returns <code>true</code>, indicating that this layout supports
     * the preserve fixed nodes option.
     **/
    @Override
    public final boolean supportsPreserveFixedNodes() {
    	return true;
    }
    
    /**
     * Returns <code>true</code>, indicating that this layout supports
     * a layout region.
     **/
    @Override
    public final boolean supportsLayoutRegion() {
    	return true;
    }
    
    /**
     * Returns <code>true</code>, indicating that this layout supports separate layout
     * computation of the connected components of the graph.
     **/
    @Override
    public final boolean supportsLayoutOfConnectedComponents() {
    	return true;
    }
     
    /**
     * Returns <code>true</code>, indicating that this layout supports a
     * time restriction for layout calculation.
     **/
    @Override
    public final boolean supportsAllowedTime() {
    	return true;
    }
    
    /**
     * Returns <code>true</code>, indicating that the layout calculation can be
     * immediately stopped.
     **/
    @Override
    public final boolean supportsStopImmediately() {
        return true;
    }

    /**
     * Returns <code>true</code>, indicating that this layout supports
     * link connection boxes.
     **/
    @Override
    public final boolean supportsLinkConnectionBox() {
        return true;
    }
    
    /**
     * Returns <code>true</code>, indicating that this engine is ready to be
     * coupled with a custom link clipping engine.
     * @see IlvLinkClipInterface
     **/
    @Override
    public final boolean supportsLinkClipping() {
        return true;
    }
    
    /**
     * Returns <code>true</code>, indicating that this layout engine supports
     * the option to store its layout parameters into named properties.
     **/
    @Override
    public final boolean supportsSaveParametersToNamedProperties() {
        return true;
    }
    
    /**
     * Specifies the polyline that represents the bus.
     * <p>
     * The bus of this layout must be an {@link IlvPolyPointsInterface} in the
     * {@link #getGraphModel() graph being layed out}. It must have both
     * characteristics {@link IlvPolyPointsInterface#allowsPointInsertion()
     * allowsPointInsertion()} and {@link IlvPolyPointsInterface#allowsPointRemoval()
     * allowsPointRemoval()} set on.
     * <p>
     * By default, the first encountered node which satisfies above requirements
     * is chosen.
     * @param bus The given polyline representing the bus.
     * @exception IllegalArgumentException If the given <code>bus</code> is
     * <code>null</code> or does not satisfy the above requirements.
     * @exception IllegalArgumentException If the graph model does not contain
     * the given <code>bus</code>.
     * @exception RuntimeException If there is no graph currently attached.
     **/
    public void setBus(IlvPolyPointsInterface bus) {
        IlvGraphModel gr = getGraphModel();
        if (gr == null) {
            throw new RuntimeException("no attached graph");
        }
        if (bus == null) {
            throw new IllegalArgumentException("bus node cannot not be null");
        }
        if (!gr.isNode(bus)) {
            throw new IllegalArgumentException("bus must be a node in the attached graph");
        }
        checkBusCandidate(bus, true);
        // A bus identical to the current one is not re-assigned, so the cached row graph is kept.
        if (bus != this.bus) {
            assignBus(bus);
            markParametersChanged("Bus", false);
        }
    }

    private void assignBus(IlvPolyPointsInterface bus) {
        this.bus = bus;
    }

    /**
     * Returns the polyline which represents the bus.
     * @return The polyline of this layout.
     **/
    public IlvPolyPointsInterface getBus() {
        IlvGraphModel gr = getGraphModel();
        // This getter has a side effect. When no bus is set, or the cached bus is no longer a node
        // of the model, it rescans the nodes and keeps the first one that allows both point
        // insertion and point removal. It returns null when no graph is attached or no node
        // qualifies.
        if (bus == null || (gr != null && !gr.isNode(bus))) {
            if (gr == null) {
                return null;
            } else {
                assignBus(null);
                Enumeration e = gr.getNodes();
                while(e.hasMoreElements()) {
                    Object object = e.nextElement();
                    if (object instanceof IlvPolyPointsInterface) {
                        final IlvPolyPointsInterface p
                            = (IlvPolyPointsInterface)object;
                        if (p.allowsPointInsertion()
                            && p.allowsPointRemoval()) {
                            assignBus(p);
                            break;
                        }
                    }
                }
            }
        }
        return bus;
    }

    private final void checkBusCandidate(IlvPolyPointsInterface bus, boolean illegal) {
        String message = null;
        // Point removal is required only when the bus already has more than two points, while
        // point insertion is always required. The flag selects between IllegalArgumentException
        // and RuntimeException.
        if (!bus.allowsPointInsertion()
            || (bus.getPointsCardinal() > 2
                && !bus.allowsPointRemoval())) {
            message = bus + " cannot be used for the bus node. "
                + "allowsPointInsertion() "
                + "and allowsPointRemoval() must return true)";
        }
        if (message != null) {
            if (illegal) {
                throw new IllegalArgumentException(message);
            } else {
                throw new RuntimeException(message);
            }
        }
    }
    
    /**
     * Sets the arrangement index for the specified node. Default is
     * {@link #NO_INDEX}.
     * @param node The node you want to set the index for.
     * @param index The node index to set.
     * @exception IllegalArgumentException If the index value is invalid.
     **/
    public void setIndex(Object node, int index) {
        // NO_INDEX is the only negative index accepted.
        if (index < 0 && index != NO_INDEX) {
            throw new IllegalArgumentException("invalid index: " + index);
        }
        LayoutParametersUtil.SetNodeParameter(this,
                                              node,
                                              INDEX_KEY,
                                              index,
                                              NO_INDEX);
    }
    
    /**
     * Returns the arrangement index of the given node.
     * @param node The given node.
     * @return The index of the node.
     * @see #setIndex(Object,int)
     **/
    public int getIndex(Object node) {
        return LayoutParametersUtil.GetNodeParameter(this,
                                                     node,
                                                     INDEX_KEY,
                                                     NO_INDEX);
    }

    /**
     * Returns the calculated connection point on the bus for the link
     * between the specified parameters.
     * @param node The specified node.
     * @param bus The specified bus which belongs to the graph to be layed
     * out.
     * @return The calculated connection point on the bus for the
     * specified parameters.
     **/
    @Deprecated
    public IlvPoint getConnectionPoint(Object node, IlvPolyPointsInterface bus) {
        return computeConnectionPoint(node, bus, null);
    }

    /**
     * Computes the connection point on the bus, transformed by the given
     * transformer if it is not <code>null</code>.
     */
    final IlvPoint computeConnectionPoint(Object node,
                                          IlvPolyPointsInterface bus,
                                          IlvTransformer t) {
        IlvGraphModel gr = getGraphModel();
        Rectangle2D.Float r1,r2;
        // The opposite end is taken of the object passed in as node, relative to the bus. The
        // method throws when that end is null or is the bus itself.
        Object otherNode = gr.getOpposite(node, bus);
        if (otherNode == null) {
            throw new RuntimeException("the graph model returned a null opposite extremity of link");
        }
        if (otherNode == bus) {
            throw new RuntimeException("link cannot be a self-link: " + node);
        }
        r1 = gr.boundingBox(bus);
        r2 = gr.boundingBox(otherNode);
        // The connection x is the horizontal center of the opposite node, clamped inside the bus
        // bounding box with connectionOnBusMargin kept from each side. For example, with a bus at
        // x=0, width 100 and margin 10, a center of 5 gives 10 and a center of 95 gives 90.
        float rx = r2.x + r2.width * 0.5f;
        final float absX =  getConnectionOnBusMargin();
        // When twice the margin does not fit in the bus width, the inset becomes half the width,
        // so every x collapses to the bus center. For example, a width of 15 gives x = 7.5.
        final float left = 2 * absX >= r1.width?
          r1.width * 0.5f:
          absX;

        rx = (rx < r1.x + left)?
          r1.x + left:
          rx;
        rx = (rx > r1.x + r1.width - left)?
          r1.x + r1.width - left:
          rx;

        IlvPoint p = null;
        // Only even-indexed points, the first point of each bus line, are scanned. The first line
        // lying below the top of the opposite node gives the y.
        for (int i = 0; i < bus.getPointsCardinal(); i += 2) {
            p = bus.getPointAt(i, null);
            if (r2.y < p.y) {
                p.move(rx, p.y);
                if (t != null && !t.isIdentity()) {
                    t.apply(p);
                }
                return p;
            }
        }
        // When no line lies below the node, the bottom of the bus bounding box is used. A bus with
        // no points gets a new point.
        if (p == null) {
            p = new IlvPoint(rx, r1.y + r1.height);
        } else {
            p.move(rx, r1.y + r1.height);
        }
        if (t != null && !t.isIdentity()) {
            t.apply(p);
        }
        return p;
    }

    /**
     * Sets the flow direction option.
     * The flow direction sets up the way the nodes are arranged on the
     * levels. Values can be:
     * <ul>
     * <li>{@link #LEFT_TO_RIGHT}: Nodes are arranged from left to right.
     * <li>{@link #ALTERNATE}: Levels are arranged alternately from left to
     * right and from right to left.
     * </ul>
     * @param direction The flow direction option.
     * @exception IllegalArgumentException If an unsupported direction option is
     * given.
     **/
    public final void setFlowDirection(int direction) {
        if (direction != LEFT_TO_RIGHT
            && direction != ALTERNATE) {
            throw new IllegalArgumentException("unsupported flow direction: " + direction);
        }
        if (direction != flowDirection) {
            flowDirection = direction;
            markParametersChanged("FlowDirection", false);
        }
    }
    
    /**
     * Returns the flow direction option.
     * @return The flow direction option.
     **/
    public int getFlowDirection() {
        // When default parameters are in use, every getter returns the class default. The stored
        // value is kept and comes back once the defaults are switched off.
        return isUseDefaultParameters()?
                            DEFAULT_FLOW_DIRECTION:
                            flowDirection;
    }
    
    /**
     * Sets the ordering option.
     * Calling this method also sets the
     * {@link #setNodeComparator(Comparator) node comparator}:
     * <code>null</code> for {@link #NO_ORDERING}, {@link #DESCENDING_HEIGHT}
     * for {@link #ORDER_BY_HEIGHT} and {@link #ASCENDING_INDEX} for
     * {@link #ORDER_BY_INDEX}.
     * @param ordering The ordering option. It can be
     * {@link #NO_ORDERING}, {@link #ORDER_BY_HEIGHT} (decreasing order) or
     * {@link #ORDER_BY_INDEX}.
     * @exception IllegalArgumentException If an unsupported ordering
     * option is given.
     **/
    public final void setOrdering(int ordering) {
        if (ordering != NO_ORDERING
            && ordering != ORDER_BY_HEIGHT
            && ordering != ORDER_BY_INDEX) {
            throw new IllegalArgumentException("unsupported ordering: " + ordering);
        }
        if (ordering != this.ordering) {
            // Changing the ordering also replaces the node comparator, so whichever of setOrdering
            // and setNodeComparator is called last wins. Setting the same ordering again leaves a
            // custom comparator untouched.
            this.ordering = ordering;
            markParametersChanged("Ordering", false);
            Comparator c;
            switch(ordering) {
            case NO_ORDERING:
                c = null;
                break;
            case ORDER_BY_HEIGHT:
                c = DESCENDING_HEIGHT;
                break;
            case ORDER_BY_INDEX:
                c = ASCENDING_INDEX;
                break;
            default:
                c = null;
            }
            setNodeComparator(c);
        }
    }

    /**
     * Returns the ordering option.
     * @return The ordering option.
     **/
    public int getOrdering() {
        return isUseDefaultParameters()?
                            DEFAULT_ORDERING:
                            ordering;
    }
    
    /**
     * Sets the node comparator option. The node comparator specifies the order
     * in which nodes are arranged along the bus. Predefined comparators in
     * this class are described below:
     * <ul>
     * <li>{@link #DESCENDING_HEIGHT}: sorts nodes with decreasing height.
     * <li>{@link #ASCENDING_HEIGHT}: sorts nodes with ascending height.
     * <li>{@link #ASCENDING_WIDTH}: sorts nodes with ascending width.
     * <li>{@link #DESCENDING_WIDTH}: sorts nodes with descending width.
     * <li>{@link #ASCENDING_AREA}: sorts nodes with ascending area.
     * <li>{@link #DESCENDING_AREA}: sorts nodes with descending area.
     * <li>{@link #ASCENDING_INDEX}: sorts nodes with ascending index.
     * <li>{@link #DESCENDING_INDEX}: sorts nodes with descending index.
     * </ul>
     * @param c The comparator option.
     **/
    public final void setNodeComparator(Comparator c) {
        // Comparators are compared by reference, so an equal but distinct instance still counts as
        // a change.
        if (c != nodeComparator) {
            nodeComparator = c;
            markParametersChanged("NodeComparator", false);
        }
    }

    /**
     * Returns the node comparator option.
     * @return The comparator which represents the order according to which the
     * level nodes are arranged on each level.
     **/
    public Comparator getNodeComparator() {
        return isUseDefaultParameters()?
                                DEFAULT_NODE_COMPARATOR:
                                nodeComparator;
    }

    private void readObject(ObjectInputStream s)
        throws IOException,
               ClassNotFoundException {
        s.defaultReadObject();
        // After deserialization, a predefined comparator is replaced by the instance
        // getReadComparator() returns.
        if (nodeComparator instanceof IlvPredefinedNodeComparator) {
            nodeComparator
                = ((IlvPredefinedNodeComparator) nodeComparator).getReadComparator();
        }
    }
    
    
    /**
     * Sets the global vertical alignment option for every unaligned node (i.e.
     * if the individual node vertical alignment is not set for a given node).
     * Possible options are:
     * <ul>
     * <li>{@link #CENTER}
     * <li>{@link #TOP}
     * <li>{@link #BOTTOM}
     * <li>{@link #MIXED}
     * </ul>
     * @param alignopt The vertical alignment option to set.
     * @exception IllegalArgumentException If an unsupported option is given.
     * @see #CENTER
     * @see #setVerticalAlignment(Object,int)
     * @see #getVerticalAlignment(Object)
     **/
    public final void setGlobalVerticalAlignment(int alignopt) {
        if (alignopt != BOTTOM
            && alignopt != TOP
            && alignopt != CENTER
            && alignopt != MIXED) {
            throw new IllegalArgumentException("unsupported global vertical alignment option: "
                                               + alignopt);
        }
        if (alignopt != globalVerticalAlignment) {
            globalVerticalAlignment = alignopt;
            markParametersChanged("GlobalVerticalAlignment", false);
        }
    }
    
    /**
     * Returns the current global vertical alignment option.
     * Possible options are:
     * <ul>
     * <li>{@link #CENTER}
     * <li>{@link #TOP}
     * <li>{@link #BOTTOM}
     * <li>{@link #MIXED}
     * </ul>
     * @return The vertical alignment option.
     * @see #CENTER
     * @see #TOP
     * @see #BOTTOM
     * @see #MIXED
     **/
    public final int getGlobalVerticalAlignment() {
        return isUseDefaultParameters()?
                            DEFAULT_GLOBAL_VERTICAL_ALIGNMENT:
                            globalVerticalAlignment;
    }

    /**
     * Sets the individual node vertical alignment option (for the given node).
     * Setting this option for a node overrides the option set with
     * {@link #setGlobalVerticalAlignment(int)}
     * and makes the global alignment no longer apply to this node.
     *
     * @param node     The node for which the option is set.
     * @param alignopt The vertical alignment option to set.
     * @exception IllegalArgumentException If an unsupported option is given.
     * @see #setGlobalVerticalAlignment(int)
     **/
    public final void setVerticalAlignment(Object node, int alignopt) {
        // MIXED is rejected here, although the global vertical alignment accepts it.
        if (alignopt != BOTTOM
            && alignopt != TOP
            && alignopt != CENTER) {
            throw new IllegalArgumentException("unsupported vertical alignment option: "
                                               + alignopt);
        }
        // Nodes with no alignment of their own read back TOP, the same default as the global
        // alignment.
        LayoutParametersUtil.SetNodeParameter(this,
                                              node,
                                              VERTICAL_ALIGNMENT_KEY,
                                              alignopt,
                                              TOP);
    }
    
    /**
     * Returns the individual node vertical alignment option for the given node.
     * @param node The given node.
     * @return The vertical alignment option.
     * @see #setVerticalAlignment(Object,int)
     **/
    public final int getVerticalAlignment(Object node) {
        return LayoutParametersUtil.GetNodeParameter(this,
                                                     node,
                                                     VERTICAL_ALIGNMENT_KEY,
                                                     TOP);
    }
    
    /**
     * Specifies the horizontal offset to use between two nodes of a level.
     * By default, the offset is <code>10</code>.
     * @param offset The horizontal offset to set.
     **/
    public void setHorizontalOffset(float offset) {
        if (offset != horizontalOffset) {
            horizontalOffset = offset;
            markParametersChanged("HorizontalOffset", false);
        }
    }
    
    /**
     * Returns the used horizontal offset.
     * @return The horizontal offset.
     **/
    public float getHorizontalOffset() {
        return isUseDefaultParameters()?
                                DEFAULT_HORIZONTAL_OFFSET:
                                horizontalOffset;
    }

    /**
     * Specifies the vertical offset to use to a node level.
     * By default, the offset is <code>15</code>.
     * @param offset The vertical offset to set.
     **/
    public void setVerticalOffsetToLevel(float offset) {
        if (offset != verticalOffsetToLevel) {
            verticalOffsetToLevel = offset;
            markParametersChanged("VerticalOffsetToLevel", false);
        }
    }
    
    /**
     * Returns the used vertical gap between the bus and a node level.
     * @return The vertical gap between the bus and a node level.
     **/
    public float getVerticalOffsetToLevel() {
        return isUseDefaultParameters()?
                                DEFAULT_VERTICAL_OFFSET_TO_LEVEL:
                                verticalOffsetToLevel;
    }
    
    /**
     * Specifies the vertical offset to use to the previous level.
     * By default, the offset is <code>20</code>.
     * @param offset The vertical offset to the previous level.
     **/
    public void setVerticalOffsetToPreviousLevel(float offset) {
        if (offset != verticalOffsetToPreviousLevel) {
            verticalOffsetToPreviousLevel = offset;
            markParametersChanged("VerticalOffsetToPreviousLevel", false);
        }
    }
    
    /**
     * Returns the vertical offset to use to the previous level.
     * @return The vertical offset to the previous level.
     **/
    public float getVerticalOffsetToPreviousLevel() {
        return isUseDefaultParameters()?
                                DEFAULT_VERTICAL_OFFSET_TO_PREVIOUS_LEVEL:
                                verticalOffsetToPreviousLevel;
    }
    
    /**
     * This method sets the margin.
     * This is the minimum distance from any border of the final arrangement to
     * the enclosing rectangle.
     * @param margin The margin around the whole layout.
     **/
    public void setMargin(float margin) {
        if (margin != this.margin) {
            this.margin = margin;
            markParametersChanged("Margin", false);
        }
    }

    /**
     * This method return the margin to use.
     * @return The margin.
     * @see #setMargin(float)
     **/
    public float getMargin() {
        return isUseDefaultParameters()?
                            DEFAULT_MARGIN:
                            margin;
    }

    /**
     * Specifies the margin at both ends of the bus.
     * By default, the margin is <code>10</code>.
     * @param marginOnBus The margin on the bus to set.
     **/
    public void setMarginOnBus(float marginOnBus) {
        if (marginOnBus != this.marginOnBus) {
            this.marginOnBus = marginOnBus;
            markParametersChanged("MarginOnBus", false);
        }
    }
    
    /**
     * Returns the margin on the bus.
     * @return The margin on the bus.
     **/
    public float getMarginOnBus() {
        return isUseDefaultParameters()?
                                DEFAULT_MARGIN_ON_BUS:
                                marginOnBus;
    }
    
    /**
     * Specifies the horizontal margin from the limits of the bus that can be
     * used to move the intersection points
     * of the links. By default, the margin value is <code>10</code>.
     * <br>
     * @see #getConnectionPoint(Object, IlvPolyPointsInterface)
     * @param connectionOnBusMargin The margin to set.
     **/
    public void setConnectionOnBusMargin(float connectionOnBusMargin) {
        if (connectionOnBusMargin != this.connectionOnBusMargin) {
            this.connectionOnBusMargin = connectionOnBusMargin;
            // Unlike most setters, this one calls onParameterChanged directly. It therefore does
            // not discard the cached row graph or clear the reuse flag. The same holds for the
            // other setters that call onParameterChanged.
            onParameterChanged("ConnectionOnBusMargin");
        }
    }
    
    /**
     * Returns the margin on the bus which is used intersection points of the
     * links.
     * @see #setConnectionOnBusMargin(float)
     * @return The lateral margin for the links.
     **/
    public float getConnectionOnBusMargin() {
        return isUseDefaultParameters()?
                                DEFAULT_CONNECTION_ON_BUS_MARGIN:
                                connectionOnBusMargin;
    }

    /**
     * Sets the maximum number of nodes per level.
     * @param maxNumberOfNodes The maximum number of nodes per level.
     * @exception IllegalArgumentException If the argument is less than
     * <code>1</code>
     **/
    public void setMaxNumberOfNodesPerLevel(int maxNumberOfNodes) {
        if (maxNumberOfNodes < 1) {
            throw new IllegalArgumentException("maximum number of nodes must be at least 1");
        }
        if (maxNumberOfNodes != maxNumberOfNodesPerLevel) {
            this.maxNumberOfNodesPerLevel = maxNumberOfNodes;
            markParametersChanged("MaxNumberOfNodesPerLevel", false);
        }
    }

    /**
     * Returns the maximum number of nodes per level.
     * @return The maximum number of nodes per level.
     * @see #setMaxNumberOfNodesPerLevel(int)
     **/
    public int getMaxNumberOfNodesPerLevel() {
        return isUseDefaultParameters()?
                            DEFAULT_MAX_NUMBER_OF_NODES_PER_LEVEL:
                            maxNumberOfNodesPerLevel;
    }

    /**
     * Specifies whether the bus width should be set to the max total 
     * width of the rows of nodes.
     * By default, this option is set to <code>false</code>, i.e. this feature
     * is disabled.
     * @param adjusting If set to <code>true</code>,
     * the layout adjusts the bus width to the max total width of its rows
     * of nodes (taking into account the margin on the bus).
     **/
    public void setBusWidthAdjustingEnabled(boolean adjusting) {
        if (adjusting != busWidthAdjustingEnabled) {
            busWidthAdjustingEnabled = adjusting;
            onParameterChanged("BusWidthAdjustingEnabled");
        }
    }
    
    /**
     * Returns <code>true</code> if the bus width adjusting option is enabled.
     * @return <code>true</code> if this option is enabled, <code>false</code> otherwise.
     **/
    public boolean isBusWidthAdjustingEnabled() {
        return isUseDefaultParameters()?
                                DEFAULT_BUS_WIDTH_ADJUSTING_ENABLED:
                                busWidthAdjustingEnabled;
    }

    /**
     * Sets whether to adjust the bus line extremities according to 
     * the position of the first and last nodes on each corresponding
     * row.
     * By default, this option is set to <code>false</code>, i.e. this feature
     * is disabled.
     * @param adjusting If set to <code>true</code>, the extremities of the
     * bus lines are adjusted to the first and the last node of the rows.
     **/
    public void setBusLineExtremityAdjustingEnabled(boolean adjusting) {
        if (adjusting != busLineExtremityAdjustingEnabled) {
            busLineExtremityAdjustingEnabled = adjusting;
            onParameterChanged("BusLineExtremityAdjustingEnabled");
        }
    }
    
    /**
     * Returns <code>true</code> if the bus line extremity adjusting option
     * is enabled.
     * @return <code>true</code> if this option is enabled, <code>false</code> otherwise.
     **/
    public boolean isBusLineExtremityAdjustingEnabled() {
        return isUseDefaultParameters()?
                                DEFAULT_BUS_LINE_EXTREMITY_ADJUSTING_ENABLED:
                                busLineExtremityAdjustingEnabled;
    }

    /**
     * Sets the style of the links to display. It controls
     * whether the links are reshaped as straight lines or left unchanged.
     * Argument is one of the following options:
     * <ul>
     * <li>{@link #STRAIGHT_LINE_STYLE}
     * <li>{@link #NO_RESHAPE_STYLE}
     * </ul>
     * <p> By default it is set to {@link #STRAIGHT_LINE_STYLE}.
     * @param style  The style to set.
     * @exception IllegalArgumentException If an unsupported style option is
     * given.
     **/
    public void setLinkStyle(int style) {
        if (style != STRAIGHT_LINE_STYLE
            && style != NO_RESHAPE_STYLE) {
            throw new IllegalArgumentException("unsupported style option: " + style);
        }
        if (style != linkStyle) {
            linkStyle = style;
            onParameterChanged("LinkStyle");
        }
    }
    
    /**
     * Returns the current link style.
     *
     * @return The current link style.
     **/
    public int getLinkStyle() {
        return isUseDefaultParameters()?
                            DEFAULT_LINK_STYLE:
                            linkStyle;
    }

    /**
     * Sets the incremental mode.
     * If set to <code>true</code>, the layout may reuse the result of the
     * previous layout when the parameters and the layout region are unchanged.
     * By default: <code>false</code>.
     * @param isIncrementalMode <code>true</code> if the incremental mode is enabled.
     **/
    public void setIncrementalMode(boolean isIncrementalMode) {
        if (isIncrementalMode != incrementalMode) {
            incrementalMode = isIncrementalMode;
            onParameterChanged("IncrementalMode");
        }
    }
    
    /**
     * Returns <code>true</code> if the incremental mode is enabled.
     * @return <code>true</code> if the incremental mode is enabled.
     **/
    public boolean isIncrementalMode() {
        return isUseDefaultParameters()?
                            DEFAULT_INCREMENTAL_MODE:
                            incrementalMode;
    }
    
    /**
     * Sets the way the nodes are positioned on the bus. It can be above 
     * the bus or below it. By default, nodes are placed above the bus.
     * <p>Available choices are:
     * <ul>
     * <li>{@link #NODES_ABOVE_BUS}
     * <li>{@link #NODES_BELOW_BUS}
     * </ul>
     * @param position  The position to use.
     * @exception IllegalArgumentException If an unsupported position option is
     * given.
     **/
    public final void setNodePosition(int position) {
        if (position != NODES_ABOVE_BUS
            && position != NODES_BELOW_BUS) {
            throw new IllegalArgumentException("unsupported nodes position option: " + position);
        }
        if (nodePosition != position) {
            nodePosition = position;
            onParameterChanged("NodePosition");
        }
    }
    
    /**
     * Returns the current position of the nodes.
     * @return The current position of the nodes.
     * @see #setNodePosition(int)
     **/
    public final int getNodePosition() {
        return isUseDefaultParameters()?
                            DEFAULT_NODE_POSITION:
                            nodePosition;
    }

    // Notifies a layout step and records whether the layout must stop.
    final void notifyLayoutStep() {
        // Once set, the interruption flag stays set until layout() clears it at the start of the
        // next run. Later steps then no longer report progress.
        if (layoutInterrupted) {
            return;
        }
        
        callLayoutStepPerformedIfNeeded();
        layoutInterrupted = isLayoutTimeElapsed() || isStoppedImmediately();
    }

    // Returns whether the layout may continue.
    final boolean mayContinue() {
        return !layoutInterrupted;
    }

    /**
     * With value false this discards the cached row graph and clears the reuse flag, and it
     * notifies the change only when a name is given. With value true it only marks the parameters
     * up to date.
     */
    private void markParametersChanged(String paramName, boolean value) {
        if (!value) {
            disposeRowGraph();
        }
        rowGraphParametersUpToDate = value;
        if (!value && paramName != null) {
            onParameterChanged(paramName);
        } else {
            setParametersUpToDate(value);
        }
    }
    
    private boolean canReuseGraph(IlvRect layoutRegion) 
    {
        return rowGraphParametersUpToDate && sameAsLastRegion(layoutRegion);
    }
    
    private boolean sameAsLastRegion(IlvRect layoutRegion) 
    {
        return (lastLayoutRegion != null && layoutRegion.equals(lastLayoutRegion));
    }

    private final void transferGraphOptions(Graph graph, IlvRect calcLayoutRegion) {
        graph.transferLayoutOptions(calcLayoutRegion);
    }
    
    @Override
    public int checkAppropriateLink(Object link) {
        // With NO_RESHAPE_STYLE the links are never modified, so every link is accepted.
        if (getLinkStyle() == NO_RESHAPE_STYLE) {
            return 0;
        }
        int err = 0;
        IlvGraphModel gr = getGraphModel();
        if (gr.isLinkCheckEnabled() &&
            !gr.isReshapeableLink(link, true)) {
            err |= 1;
        }
        if (getLinkClipInterface() != null) {
            IlvPolyPointsInterface bus = getBus();
            if (gr.isConnectionPointCheckEnabled()) {
                // The end attached to the bus is exempt from the moveable connection point check,
                // matching clipLinkEndsOffBus, which does not clip that end.
                if (gr.getFrom(link) != bus && !gr.hasMoveableConnectionPoint(link, true)) {
                    err |= 4 | 0x20;
                }
                if (gr.getTo(link) != bus && !gr.hasMoveableConnectionPoint(link, false)) {
                    err |= 4 | 0x20;
                }
            }
        }
        return err;
    }
    
    @Override
    public IlvGraphicVector getMovingNodes() {
        return LayoutUtil.getDefaultMovingNodes(getGraphModel());
    }
    
    @Override
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String name,
                                                                        boolean isDefaultValue) {
        return new IlvBusLayoutGrapherProperty(name, this, isDefaultValue);
    }
    @Override
    protected IlvGraphLayoutNodeProperty createLayoutNodeProperty(String name,
                                                                  IlvGraphic graphic,
                                                                  boolean isDefaultValue) {
        return new IlvBusLayoutNodeProperty(name, this, graphic, isDefaultValue);
    }

    /**
     * The accepted strings are the names of the constants. Any other string, including a different
     * letter case, throws.
     */
    static int parseOrdering(String ordering) {
        if (ordering.equals("NO_ORDERING")) {
            return NO_ORDERING;
        } else if (ordering.equals("ORDER_BY_HEIGHT")) {
            return ORDER_BY_HEIGHT;
        } else if (ordering.equals("ORDER_BY_INDEX")) {
            return ORDER_BY_INDEX;
        } else {
            throw new IllegalArgumentException("Wrong ordering "
                                               + ordering);
        }
    }

    static String orderingToString(int ordering) {
        switch (ordering) {
        case NO_ORDERING:
            return "NO_ORDERING";
        case ORDER_BY_HEIGHT:
            return "ORDER_BY_HEIGHT";
        case ORDER_BY_INDEX:
            return "ORDER_BY_INDEX";
        default:
            throw new IllegalArgumentException("Wrong ordering "
                                               + ordering);
        }
    }

    /**
     * Only the two flow direction constants have names. Any other value throws.
     */
    static String
        flowDirectionToString(int orientation) {
        
        switch (orientation) {
        case LEFT_TO_RIGHT:
            return "LEFT_TO_RIGHT";
        case ALTERNATE:
            return "ALTERNATE";
        default:
            throw new IllegalArgumentException("Wrong flow direction "
                                               + orientation);
        }
    }

    static int parseFlowDirection(String orientation) {
        if (orientation.equals("LEFT_TO_RIGHT")) {
            return LEFT_TO_RIGHT;
        } else if (orientation.equals("ALTERNATE")) {
            return ALTERNATE;
        } else {
            throw new IllegalArgumentException("Wrong flow direction "
                                               + orientation);
        }
    }

    static String
        nodePositionToString(int position) {
        
        switch (position) {
        case NODES_ABOVE_BUS:
            return "NODES_ABOVE_BUS";
        case NODES_BELOW_BUS:
            return "NODES_BELOW_BUS";
        default:
            throw new IllegalArgumentException("Wrong node position "
                                               + position);
        }
    }

    static int parseNodePosition(String orientation) {
        if (orientation.equals("NODES_ABOVE_BUS")) {
            return NODES_ABOVE_BUS;
        } else if (orientation.equals("NODES_BELOW_BUS")) {
            return NODES_BELOW_BUS;
        } else {
            throw new IllegalArgumentException("Wrong node position "
                                               + orientation);
        }
    }

    private static class GraphOnRowsOrColumnsImpl
        extends GraphOnRowsOrColumns
    {
        private IlvBusLayout busLayout = null;
        private int flowDirection;

        GraphOnRowsOrColumnsImpl(IlvBusLayout busLayout) {
            super(busLayout);
            this.busLayout = busLayout;
            setInvertedCoords(false);
            // Layout mode 0 makes the row graph arrange the nodes in rows.
            setLayoutMode(0); // rows
        }
        
        @Override
        protected int getNodeIndex(Object node) {
            return busLayout.getIndex(node);
        }
        
        @Override
        protected int
            getHorizontalIndividualAlignment(Object node) {   
            // Nodes are always centered horizontally. Only the vertical alignment can be set per
            // node.
            return CENTER;
        }
        
        @Override
        protected int
            getVerticalIndividualAlignment(Object node) {   
            return busLayout.getVerticalAlignment(node);
        }
        
        @Override
        protected boolean mayContinue() {
            return busLayout.mayContinue();
        }
        
        @Override
        protected void layoutStepPerformed() {
            busLayout.notifyLayoutStep();
        }

        /**
         * The bus is assigned and the flow direction is read once before the row layout.
         * isReversedOrder then uses the same value for the whole run.
         */
        void layoutWithBus(IlvPolyPointsInterface bus, boolean redraw) {
            busLayout.assignBus(bus);
            flowDirection = busLayout.getFlowDirection();
            layout(redraw);
        }
        
        @Override
        public boolean isFloatingNodeValid(Object floatingNode) {
            // A floating node is accepted only if it is not the bus and has a link with the bus.
            return (floatingNode != busLayout.bus)
                && busLayout.getGraphModel().isLinkBetween(floatingNode, busLayout.bus);
        }
        
        @Override
        public boolean isFixedNodeValid(Object fixedNode) {
            return fixedNode != busLayout.bus;
        }
        
        @Override
        public boolean isReversedOrder(int currNodeIdx,
                                       int rowIdx,
                                       IlvRect box,
                                       float minContract) {
            // Under ALTERNATE this returns true for every odd currNodeIdx. Otherwise it returns
            // true only when rowIdx is 1, currNodeIdx is odd and box is wider than minContract.
            return flowDirection == ALTERNATE?
                currNodeIdx % 2 != 0:
                rowIdx == 1 && currNodeIdx % 2 != 0?
                box.width > minContract:
                false;
        }
        
        @Override
        public void transferLayoutOptions(IlvRect calcLayoutRegion) {
            super.transferLayoutOptions(calcLayoutRegion);
            setIncrementalMode(busLayout.isIncrementalMode());
            setGlobalVerticalAlignment(busLayout.getGlobalVerticalAlignment());
            setHGap(busLayout.getHorizontalOffset());
            // The row gap combines both vertical offsets, the same vGap that setBusPoints uses
            // between bus lines.
            setVGap(busLayout.getVerticalOffsetToLevel()
                    + busLayout.getVerticalOffsetToPreviousLevel());
            // Rows are limited to the inset width computed in layout(), not to the full layout
            // region.
            setMaxDimension(calcLayoutRegion.width);
            setMaxNumberOfNodesPerRowOrColumn(busLayout.getMaxNumberOfNodesPerLevel());
            setNodeComparator(busLayout.getNodeComparator());
        }
    }
    
    private static final String VERTICAL_ALIGNMENT_KEY = "VerticalAlignment";
    private static final String INDEX_KEY = "Index";
    
}
