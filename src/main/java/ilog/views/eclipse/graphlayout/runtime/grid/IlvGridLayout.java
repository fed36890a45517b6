/*
 * Places the nodes of a graph model without regard to the links, handing the placement to a Graph
 * helper that tiles either a grid of cells or rows and columns. Each layout-wide parameter lives
 * in a field or in the floatParameters array. Setters check the value and call onParameterChanged
 * only on a real change, and getters return the class defaults whenever isUseDefaultParameters is
 * true. Per-node alignments are stored as node parameters through LayoutParametersUtil. Each
 * layout run creates or reuses the helper graph, pushes every current parameter into it, lets it
 * place the nodes and then sets the report code, while the two private helper subclasses read
 * per-node alignments back from this layout.
 */
package ilog.views.eclipse.graphlayout.runtime.grid;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid.Graph;
import ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid.GraphOnMatrix;
import ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid.GraphOnRowsOrColumns;

import java.util.Comparator;

/**
 * This layout places the nodes of a graph, disregarding the links, either on
 * the cells of a grid or on rows or columns.
 * <p>
 * In the grid modes ({@link #TILE_TO_GRID_FIXED_WIDTH},
 * {@link #TILE_TO_GRID_FIXED_HEIGHT}) the layout region is divided into cells
 * of {@link #setHorizontalGridOffset(float) horizontal} and
 * {@link #setVerticalGridOffset(float) vertical} grid offset. Each node takes
 * a block of one or more free cells large enough for the node and the margins
 * ({@link #setLeftMargin(float) left}, {@link #setRightMargin(float) right},
 * {@link #setTopMargin(float) top}, {@link #setBottomMargin(float) bottom}),
 * and is aligned in its block as the alignment options say. The number of
 * columns (or of rows in the fixed height mode) is what fits in the layout
 * region.
 * <p>
 * In the modes {@link #TILE_TO_ROWS} and {@link #TILE_TO_COLUMNS} the nodes
 * are put side by side on rows (or columns) that fill the width (or the
 * height) of the layout region. Two nodes of a row are separated by the sum of
 * the left and right margins, and two rows by the sum of the top and bottom
 * margins.
 * <p>
 * The nodes are placed in the order of the
 * {@link #setNodeComparator(Comparator) node comparator}.
 */
public class IlvGridLayout
    extends IlvGraphLayout
{
    /**
     * Layout mode: the nodes are placed on rows.
     */
    public static final int TILE_TO_ROWS = GraphOnRowsOrColumns.TILE_TO_ROWS;

    /**
     * Layout mode: the nodes are placed on columns.
     */
    public static final int TILE_TO_COLUMNS = GraphOnRowsOrColumns.TILE_TO_COLUMNS;

    /**
     * Layout mode: the nodes are placed on the cells of a grid whose number
     * of columns is what fits in the width of the layout region.
     */
    public static final int TILE_TO_GRID_FIXED_WIDTH = GraphOnMatrix.TILE_TO_GRID_FIXED_WIDTH;

    /**
     * Layout mode: the nodes are placed on the cells of a grid whose number
     * of rows is what fits in the height of the layout region.
     */
    public static final int TILE_TO_GRID_FIXED_HEIGHT = GraphOnMatrix.TILE_TO_GRID_FIXED_HEIGHT;

    /**
     * Alignment option: the node is centered.
     */
    public static final int CENTER = 0;

    /**
     * Horizontal alignment option: the node is on the left.
     */
    public static final int LEFT = 1;

    /**
     * Horizontal alignment option: the node is on the right.
     */
    public static final int RIGHT = 2;

    /**
     * Vertical alignment option: the node is on the top.
     */
    public static final int TOP = 3;

    /**
     * Vertical alignment option: the node is on the bottom.
     */
    public static final int BOTTOM = 4;

    /**
     * Global alignment option: each node is aligned as its individual
     * alignment says.
     */
    public static final int MIXED = 99;

    /**
     * Node ordering: decreasing height along the rows, decreasing width along
     * the columns.
     */
    public static final Comparator AUTOMATIC_ORDERING = Graph.AUTOMATIC_ORDERING;

    /**
     * Node ordering: ascending width.
     */
    public static final Comparator ASCENDING_WIDTH = Graph.ASCENDING_WIDTH;

    /**
     * Node ordering: descending width.
     */
    public static final Comparator DESCENDING_WIDTH = Graph.DESCENDING_WIDTH;

    /**
     * Node ordering: ascending height.
     */
    public static final Comparator ASCENDING_HEIGHT = Graph.ASCENDING_HEIGHT;

    /**
     * Node ordering: descending height.
     */
    public static final Comparator DESCENDING_HEIGHT = Graph.DESCENDING_HEIGHT;

    /**
     * Node ordering: ascending area.
     */
    public static final Comparator ASCENDING_AREA = Graph.ASCENDING_AREA;

    /**
     * Node ordering: descending area.
     */
    public static final Comparator DESCENDING_AREA = Graph.DESCENDING_AREA;

    /**
     * Node ordering: ascending index.
     */
    public static final Comparator ASCENDING_INDEX = Graph.ASCENDING_INDEX;

    /**
     * Node ordering: descending index.
     */
    public static final Comparator DESCENDING_INDEX = Graph.DESCENDING_INDEX;

    /**
     * init assigns these defaults, and the getters return them while isUseDefaultParameters is
     * true. A null node box interface and a null comparator are valid values here, and
     * Integer.MAX_VALUE in practice leaves the length of a row or column unbounded.
     */
    static final int defaultLayoutMode = TILE_TO_GRID_FIXED_WIDTH;
    static final boolean defaultIncrementalMode = false;
    static final int defaultGlobalHorizontalAlignment = CENTER;
    static final int defaultGlobalVerticalAlignment = CENTER;
    static final int defaultHorizontalAlignment = CENTER;
    static final int defaultVerticalAlignment = CENTER;
    static final float defaultGridOffset = 40f;
    static final float defaultMargin = 5f;
    static final IlvNodeBoxInterface defaultNodeBoxInterface = null;
    static final int defaultMaxNumberOfNodesPerRowOrColumn = Integer.MAX_VALUE;
    static final Comparator defaultNodeComparator = null;

    /**
     * These are the keys of the per-node alignment parameters. Each setter must use the same key
     * as its getter to find a node's value.
     */
    private static final String HORIZONTAL_ALIGNMENT_KEY = "HorizontalAlignment";
    private static final String VERTICAL_ALIGNMENT_KEY = "VerticalAlignment";

    // Indexes of the float parameters, with the names under which their changes are notified
    private static final int HORIZONTAL_GRID_OFFSET = 0;
    private static final int VERTICAL_GRID_OFFSET = 1;
    private static final int TOP_MARGIN = 2;
    private static final int BOTTOM_MARGIN = 3;
    private static final int LEFT_MARGIN = 4;
    private static final int RIGHT_MARGIN = 5;
    /**
     * Entry i is the name sent to onParameterChanged when floatParameters[i] changes. This array,
     * the index constants above and the order of values in init must therefore stay aligned; for
     * example, index LEFT_MARGIN, 4, maps to LeftMargin.
     */
    private static final String[] FLOAT_PARAMETER_NAMES = {
        "HorizontalGridOffset", "VerticalGridOffset", "TopMargin", "BottomMargin", "LeftMargin", "RightMargin" };

    /**
     * These stored values survive while isUseDefaultParameters is true, since only the getters
     * switch to the defaults. They take effect again once the flag is off.
     */
    private int layoutMode;
    private boolean incrementalMode;
    private int globalHorizontalAlignment;
    private int globalVerticalAlignment;
    /**
     * Six entries, indexed by the constants above: the two grid offsets, then the top, bottom,
     * left and right margins.
     */
    private float[] floatParameters;
    private IlvNodeBoxInterface nodeBoxInterface;
    private int maxNumberOfNodesPerRowOrColumn;
    private Comparator nodeComparator;

    /**
     * The graph of the last layout, kept for the incremental mode.
     */
    private transient Graph graph;

    /**
     * Creates a grid layout with default parameters.
     */
    public IlvGridLayout()
    {
    }

    /**
     * Creates a grid layout with the parameters of another one.
     */
    public IlvGridLayout(IlvGridLayout source)
    {
        super(source);
    }

    @Override
    protected void init()
    {
        super.init();
        // Fields are assigned directly rather than through the setters, so resetting to defaults
        // skips validation and sends no change notifications. floatParameters gets a new array on
        // each call.
        layoutMode = defaultLayoutMode;
        incrementalMode = defaultIncrementalMode;
        globalHorizontalAlignment = defaultGlobalHorizontalAlignment;
        globalVerticalAlignment = defaultGlobalVerticalAlignment;
        floatParameters = new float[] { defaultGridOffset, defaultGridOffset,
                                        defaultMargin, defaultMargin, defaultMargin, defaultMargin };
        nodeBoxInterface = defaultNodeBoxInterface;
        maxNumberOfNodesPerRowOrColumn = defaultMaxNumberOfNodesPerRowOrColumn;
        nodeComparator = defaultNodeComparator;
    }

    @Override
    public IlvGraphLayout copy()
    {
        // The copy starts with no helper graph, because the graph field is set only in layout. It
        // therefore builds its own helper on its first run instead of sharing this one.
        return new IlvGridLayout(this);
    }

    @Override
    public void copyParameters(IlvGraphLayout source)
    {
        // Values are read through the source's getters and written through this layout's setters.
        // So a source with isUseDefaultParameters on passes its defaults, each value is validated
        // again, and only real changes are notified. A source that is not a grid layout gives only
        // the base parameters, and per-node alignments are not copied here.
        super.copyParameters(source);
        if (source instanceof IlvGridLayout) {
            IlvGridLayout src = (IlvGridLayout) source;
            setLayoutMode(src.getLayoutMode());
            setIncrementalMode(src.isIncrementalMode());
            setGlobalHorizontalAlignment(src.getGlobalHorizontalAlignment());
            setGlobalVerticalAlignment(src.getGlobalVerticalAlignment());
            setHorizontalGridOffset(src.getHorizontalGridOffset());
            setVerticalGridOffset(src.getVerticalGridOffset());
            setTopMargin(src.getTopMargin());
            setBottomMargin(src.getBottomMargin());
            setLeftMargin(src.getLeftMargin());
            setRightMargin(src.getRightMargin());
            setNodeBoxInterface(src.getNodeBoxInterface());
            setMaxNumberOfNodesPerRowOrColumn(src.getMaxNumberOfNodesPerRowOrColumn());
            setNodeComparator(src.getNodeComparator());
        }
    }

    /**
     * Detaches the layout and drops the graph kept for the incremental mode.
     */
    @Override
    public synchronized void detach()
    {
        // The helper graph is attached to a model, so it is released before the base detach. The
        // next layout then builds a new helper even in incremental mode.
        disposeGraph();
        super.detach();
    }

    /**
     * Detaches the helper graph from its model before disposing of it, then clears the field so
     * that layout builds a new one. Does nothing when there is no graph.
     */
    private void disposeGraph()
    {
        if (graph != null) {
            graph.detach();
            graph.dispose();
            graph = null;
        }
    }

    /**
     * Places the nodes.
     */
    @Override
    protected void layout(boolean redraw)
        throws IlvGraphLayoutException
    {
        IlvGraphModel model = getGraphModel();
        int mode = getLayoutMode();
        // Both grid modes need a GraphOnMatrix helper and both row and column modes need a
        // GraphOnRowsOrColumns helper, so this flag picks the helper class.
        boolean onMatrix = (mode == TILE_TO_GRID_FIXED_WIDTH || mode == TILE_TO_GRID_FIXED_HEIGHT);

        // The graph of the previous layout is kept only in incremental mode, for the same model
        // and the same kind of tiling.
        if (graph == null
            || !isIncrementalMode()
            || graph.getGraphModel() != model
            || (graph instanceof GraphOnMatrix) != onMatrix) {
            // For example, switching from TILE_TO_ROWS to TILE_TO_COLUMNS in incremental mode
            // keeps the graph. Switching to TILE_TO_GRID_FIXED_WIDTH discards it, as does any
            // change of graph model or turning the incremental mode off.
            disposeGraph();
            // The cast gives both branches of the conditional the common type Graph. The new graph
            // is attached to the model before any option is set on it.
            graph = onMatrix ? (Graph) new GraphOnMatrixImpl(this) : new GraphOnRowsOrColumnsImpl(this);
            graph.attach(model);
        }

        // Columns and fixed height are the two modes flagged as inverted. This flag and the
        // options below are set on every run, because a reused graph still holds the values of the
        // previous run.
        graph.setInvertedCoords(mode == TILE_TO_COLUMNS || mode == TILE_TO_GRID_FIXED_HEIGHT);
        graph.setLayoutMode(mode);
        graph.setIncrementalMode(isIncrementalMode());
        graph.setGlobalHorizontalAlignment(getGlobalHorizontalAlignment());
        graph.setGlobalVerticalAlignment(getGlobalVerticalAlignment());
        graph.setNodeBoxInterface(getNodeBoxInterface());
        graph.setMaxNumberOfNodesPerRowOrColumn(getMaxNumberOfNodesPerRowOrColumn());
        graph.setNodeComparator(getNodeComparator());

        IlvRect region = getCalcLayoutRegion();
        if (onMatrix) {
            GraphOnMatrix g = (GraphOnMatrix) graph;
            g.setHorizontalGridOffset(getHorizontalGridOffset());
            g.setVerticalGridOffset(getVerticalGridOffset());
            g.setTopMargin(getTopMargin());
            g.setBottomMargin(getBottomMargin());
            g.setLeftMargin(getLeftMargin());
            g.setRightMargin(getRightMargin());
            // The grid helper gets the whole region, with the margins passed as separate values,
            // whereas the row helper below gets a region already shrunk by the margins.
            g.transferLayoutOptions(region);
        }
        else {
            // The margins separate the nodes of a row and the rows, and keep the nodes inside the
            // layout region.
            GraphOnRowsOrColumns g = (GraphOnRowsOrColumns) graph;
            // With the default margins of 5, nodes on a row are 5+5=10 apart, and rows are also 10
            // apart.
            g.setHGap(getLeftMargin() + getRightMargin());
            g.setVGap(getTopMargin() + getBottomMargin());
            // For a region (0,0,200,100) and margins of 5, the inner region is (5,5,190,90). The
            // left and top margins shift the origin, and both margins of an axis are taken from
            // its size.
            IlvRect inner = new IlvRect(region.x + getLeftMargin(),
                                        region.y + getTopMargin(),
                                        region.width - getLeftMargin() - getRightMargin(),
                                        region.height - getTopMargin() - getBottomMargin());
            g.transferLayoutOptions(inner);
        }

        callLayoutStepPerformedIfNeeded();
        graph.layout(redraw);

        // The report gets one code when the run was stopped immediately or ran out of its allowed
        // time, and another code when it ended normally.
        getLayoutReport().setCode(isStoppedImmediately() || isLayoutTimeElapsed() ? 7 : 5);
    }

    // Capabilities

    /**
     * Returns <code>true</code>: fixed nodes keep their position.
     */
    @Override
    public final boolean supportsPreserveFixedNodes()
    {
        return true;
    }

    /**
     * Returns <code>true</code>: the nodes are placed in the layout region.
     */
    @Override
    public final boolean supportsLayoutRegion()
    {
        return true;
    }

    /**
     * Returns <code>true</code>: the layout stops when the allowed time is
     * elapsed.
     */
    @Override
    public final boolean supportsAllowedTime()
    {
        return true;
    }

    /**
     * Returns <code>true</code>: the layout can be stopped.
     */
    @Override
    public final boolean supportsStopImmediately()
    {
        return true;
    }

    /**
     * Returns <code>true</code>: the parameters can be saved to named
     * properties.
     */
    @Override
    public final boolean supportsSaveParametersToNamedProperties()
    {
        return true;
    }

    @Override
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String name,
                                                                        boolean withDefaults)
    {
        // Creates the property that holds this layout's parameters, passing withDefaults on
        // unchanged.
        return new IlvGridLayoutGrapherProperty(name, this, withDefaults);
    }

    @Override
    protected IlvGraphLayoutNodeProperty createLayoutNodeProperty(String name,
                                                                  IlvGraphic node,
                                                                  boolean withDefaults)
    {
        // Creates the property for one node graphic, passing withDefaults on unchanged.
        return new IlvGridLayoutNodeProperty(name, this, node, withDefaults);
    }

    // Parameters

    /**
     * Sets the layout mode: {@link #TILE_TO_GRID_FIXED_WIDTH} (the default),
     * {@link #TILE_TO_GRID_FIXED_HEIGHT}, {@link #TILE_TO_ROWS} or
     * {@link #TILE_TO_COLUMNS}.
     * 
     * @exception IllegalArgumentException
     *                If the mode is none of these.
     */
    public void setLayoutMode(int mode)
    {
        // The mode is checked before the comparison, so an unsupported value always throws.
        // Setting the current mode again sends no notification.
        if (mode != TILE_TO_ROWS && mode != TILE_TO_COLUMNS
            && mode != TILE_TO_GRID_FIXED_WIDTH && mode != TILE_TO_GRID_FIXED_HEIGHT) {
            throw new IllegalArgumentException("unsupported layout mode: " + mode);
        }
        if (mode != layoutMode) {
            layoutMode = mode;
            onParameterChanged("LayoutMode");
        }
    }

    public int getLayoutMode()
    {
        // While isUseDefaultParameters is true, this returns TILE_TO_GRID_FIXED_WIDTH whatever was
        // set; the stored mode comes back once the flag is off. The other getters of this class
        // follow the same rule.
        return isUseDefaultParameters() ? defaultLayoutMode : layoutMode;
    }

    /**
     * Sets the incremental mode: the nodes placed by the previous layout keep
     * their cells or rows and only new nodes are placed in the free space.
     */
    public void setIncrementalMode(boolean incremental)
    {
        if (incremental != incrementalMode) {
            incrementalMode = incremental;
            onParameterChanged("IncrementalMode");
        }
    }

    public boolean isIncrementalMode()
    {
        return isUseDefaultParameters() ? defaultIncrementalMode : incrementalMode;
    }

    /**
     * Sets the horizontal alignment of the nodes in their cells:
     * {@link #CENTER} (the default), {@link #LEFT}, {@link #RIGHT}, or
     * {@link #MIXED} to use the alignment of each node.
     * 
     * @exception IllegalArgumentException
     *                If the option is none of these.
     */
    public void setGlobalHorizontalAlignment(int alignment)
    {
        // MIXED is accepted here but not by setHorizontalAlignment. TOP and BOTTOM are rejected
        // because they are vertical options.
        if (alignment != CENTER && alignment != LEFT && alignment != RIGHT && alignment != MIXED) {
            throw new IllegalArgumentException("unsupported global horizontal alignment: " + alignment);
        }
        if (alignment != globalHorizontalAlignment) {
            globalHorizontalAlignment = alignment;
            onParameterChanged("GlobalHorizontalAlignment");
        }
    }

    public int getGlobalHorizontalAlignment()
    {
        return isUseDefaultParameters() ? defaultGlobalHorizontalAlignment : globalHorizontalAlignment;
    }

    /**
     * Sets the vertical alignment of the nodes in their cells or rows:
     * {@link #CENTER} (the default), {@link #TOP}, {@link #BOTTOM}, or
     * {@link #MIXED} to use the alignment of each node.
     * 
     * @exception IllegalArgumentException
     *                If the option is none of these.
     */
    public void setGlobalVerticalAlignment(int alignment)
    {
        // Same checks as for the horizontal option, with TOP and BOTTOM in place of LEFT and
        // RIGHT, so LEFT, value 1, throws here.
        if (alignment != CENTER && alignment != TOP && alignment != BOTTOM && alignment != MIXED) {
            throw new IllegalArgumentException("unsupported global vertical alignment: " + alignment);
        }
        if (alignment != globalVerticalAlignment) {
            globalVerticalAlignment = alignment;
            onParameterChanged("GlobalVerticalAlignment");
        }
    }

    public int getGlobalVerticalAlignment()
    {
        return isUseDefaultParameters() ? defaultGlobalVerticalAlignment : globalVerticalAlignment;
    }

    /**
     * Sets the horizontal alignment of a node, used when the global
     * horizontal alignment is {@link #MIXED}: {@link #CENTER} (the default),
     * {@link #LEFT} or {@link #RIGHT}.
     */
    public void setHorizontalAlignment(Object node, int alignment)
    {
        // Only the three horizontal values 0, 1 and 2 pass. MIXED is rejected, as are TOP and
        // BOTTOM.
        if (alignment != CENTER && alignment != LEFT && alignment != RIGHT) {
            throw new IllegalArgumentException("unsupported horizontal alignment: " + alignment);
        }
        // The value is stored as a node parameter under HORIZONTAL_ALIGNMENT_KEY, together with
        // the default CENTER.
        LayoutParametersUtil.SetNodeParameter(this, node, HORIZONTAL_ALIGNMENT_KEY,
                                              alignment, defaultHorizontalAlignment);
    }

    public int getHorizontalAlignment(Object node)
    {
        // Reads the parameter stored by setHorizontalAlignment under the same key, passing CENTER
        // as the default. The helper graph subclasses below call this during layout.
        return LayoutParametersUtil.GetNodeParameter(this, node, HORIZONTAL_ALIGNMENT_KEY,
                                                     defaultHorizontalAlignment);
    }

    /**
     * Sets the vertical alignment of a node, used when the global vertical
     * alignment is {@link #MIXED}: {@link #CENTER} (the default),
     * {@link #TOP} or {@link #BOTTOM}.
     */
    public void setVerticalAlignment(Object node, int alignment)
    {
        // Only CENTER, TOP and BOTTOM pass, so LEFT, RIGHT and MIXED throw.
        if (alignment != CENTER && alignment != TOP && alignment != BOTTOM) {
            throw new IllegalArgumentException("unsupported vertical alignment: " + alignment);
        }
        LayoutParametersUtil.SetNodeParameter(this, node, VERTICAL_ALIGNMENT_KEY,
                                              alignment, defaultVerticalAlignment);
    }

    public int getVerticalAlignment(Object node)
    {
        // Reads the value stored by setVerticalAlignment under the same key, passing CENTER as the
        // default.
        return LayoutParametersUtil.GetNodeParameter(this, node, VERTICAL_ALIGNMENT_KEY,
                                                     defaultVerticalAlignment);
    }

    /**
     * Sets the width of the cells of the grid (default 40).
     */
    public void setHorizontalGridOffset(float offset)
    {
        // Grid offsets go through setGridOffset, which rejects non-positive values. The margin
        // setters below skip that check, so zero or negative margins are accepted.
        setGridOffset(HORIZONTAL_GRID_OFFSET, offset);
    }

    public float getHorizontalGridOffset()
    {
        return getFloatParameter(HORIZONTAL_GRID_OFFSET, defaultGridOffset);
    }

    /**
     * Sets the height of the cells of the grid (default 40).
     */
    public void setVerticalGridOffset(float offset)
    {
        setGridOffset(VERTICAL_GRID_OFFSET, offset);
    }

    public float getVerticalGridOffset()
    {
        return getFloatParameter(VERTICAL_GRID_OFFSET, defaultGridOffset);
    }

    private void setGridOffset(int which, float offset)
    {
        // Zero is rejected along with negative values; for example, 0 or -10 throws and leaves the
        // stored offset unchanged.
        if (offset <= 0) {
            throw new IllegalArgumentException("grid offset must be positive: " + offset);
        }
        setFloatParameter(which, offset);
    }

    /**
     * Sets the top margin (default 5).
     */
    public void setTopMargin(float margin)
    {
        setFloatParameter(TOP_MARGIN, margin);
    }

    public float getTopMargin()
    {
        return getFloatParameter(TOP_MARGIN, defaultMargin);
    }

    /**
     * Sets the bottom margin (default 5).
     */
    public void setBottomMargin(float margin)
    {
        setFloatParameter(BOTTOM_MARGIN, margin);
    }

    public float getBottomMargin()
    {
        return getFloatParameter(BOTTOM_MARGIN, defaultMargin);
    }

    /**
     * Sets the left margin (default 5).
     */
    public void setLeftMargin(float margin)
    {
        setFloatParameter(LEFT_MARGIN, margin);
    }

    public float getLeftMargin()
    {
        return getFloatParameter(LEFT_MARGIN, defaultMargin);
    }

    /**
     * Sets the right margin (default 5).
     */
    public void setRightMargin(float margin)
    {
        setFloatParameter(RIGHT_MARGIN, margin);
    }

    public float getRightMargin()
    {
        return getFloatParameter(RIGHT_MARGIN, defaultMargin);
    }

    private void setFloatParameter(int which, float value)
    {
        // Stores the value at the given index and notifies the change under the name at the same
        // index of FLOAT_PARAMETER_NAMES. An unchanged value, such as setting the top margin to 5
        // when it is already 5, sends nothing.
        if (value != floatParameters[which]) {
            floatParameters[which] = value;
            onParameterChanged(FLOAT_PARAMETER_NAMES[which]);
        }
    }

    private float getFloatParameter(int which, float defaultValue)
    {
        // Each float getter passes its own default, because the array holds only the stored values
        // and not the defaults.
        return isUseDefaultParameters() ? defaultValue : floatParameters[which];
    }

    /**
     * Sets the object that gives the boxes of the nodes; with
     * <code>null</code> (the default) the bounding boxes are used.
     */
    public void setNodeBoxInterface(IlvNodeBoxInterface nodeBoxInterface)
    {
        // Objects are compared by identity, so replacing the interface with a different but equal
        // object still counts as a change and is notified.
        if (nodeBoxInterface != this.nodeBoxInterface) {
            this.nodeBoxInterface = nodeBoxInterface;
            onParameterChanged("NodeBoxInterface");
        }
    }

    public IlvNodeBoxInterface getNodeBoxInterface()
    {
        return isUseDefaultParameters() ? defaultNodeBoxInterface : nodeBoxInterface;
    }

    /**
     * Sets the maximum number of nodes on a row or a column (modes
     * {@link #TILE_TO_ROWS} and {@link #TILE_TO_COLUMNS}). By default there is
     * no limit.
     * 
     * @exception IllegalArgumentException
     *                If the number is less than 1.
     */
    public void setMaxNumberOfNodesPerRowOrColumn(int max)
    {
        // Zero and negative values throw. The default Integer.MAX_VALUE puts no practical limit on
        // a row or column.
        if (max < 1) {
            throw new IllegalArgumentException("maximum number of nodes must be at least 1");
        }
        if (max != maxNumberOfNodesPerRowOrColumn) {
            maxNumberOfNodesPerRowOrColumn = max;
            onParameterChanged("MaxNumberOfNodesPerRowOrColumn");
        }
    }

    public int getMaxNumberOfNodesPerRowOrColumn()
    {
        return isUseDefaultParameters() ? defaultMaxNumberOfNodesPerRowOrColumn : maxNumberOfNodesPerRowOrColumn;
    }

    /**
     * Sets the order in which the nodes are placed: one of the predefined
     * orderings of this class, a comparator of the nodes of the graph model,
     * or <code>null</code> (the default) to keep the order of the graph
     * model.
     */
    public void setNodeComparator(Comparator comparator)
    {
        // Comparators are also compared by identity. null is a valid value that keeps the graph
        // model order.
        if (comparator != nodeComparator) {
            nodeComparator = comparator;
            onParameterChanged("NodeComparator");
        }
    }

    public Comparator getNodeComparator()
    {
        return isUseDefaultParameters() ? defaultNodeComparator : nodeComparator;
    }

    // Persistence of the layout mode

    static String layoutModeToString(int mode)
    {
        // Used for persistence together with layoutModeFromString, and the two are inverses:
        // TILE_TO_COLUMNS maps to the string TILE_TO_COLUMNS and back. Any value outside the four
        // modes throws.
        switch (mode) {
        case TILE_TO_ROWS:
            return "TILE_TO_ROWS";
        case TILE_TO_COLUMNS:
            return "TILE_TO_COLUMNS";
        case TILE_TO_GRID_FIXED_WIDTH:
            return "TILE_TO_GRID_FIXED_WIDTH";
        case TILE_TO_GRID_FIXED_HEIGHT:
            return "TILE_TO_GRID_FIXED_HEIGHT";
        default:
            throw new IllegalArgumentException("Wrong layout mode " + mode);
        }
    }

    static int layoutModeFromString(String mode)
    {
        // Names are matched exactly, including case and spacing, so tile_to_rows or a name with a
        // trailing space throws IllegalArgumentException.
        if (mode.equals("TILE_TO_ROWS")) {
            return TILE_TO_ROWS;
        } else if (mode.equals("TILE_TO_COLUMNS")) {
            return TILE_TO_COLUMNS;
        } else if (mode.equals("TILE_TO_GRID_FIXED_WIDTH")) {
            return TILE_TO_GRID_FIXED_WIDTH;
        } else if (mode.equals("TILE_TO_GRID_FIXED_HEIGHT")) {
            return TILE_TO_GRID_FIXED_HEIGHT;
        } else {
            throw new IllegalArgumentException("Wrong layout mode " + mode);
        }
    }

    // The graphs, which take the individual alignments of the nodes from the layout

    private static final class GraphOnMatrixImpl
        extends GraphOnMatrix
    {
        /**
         * The constructor accepts only an IlvGridLayout, which is the type the alignment getters
         * cast getLayout to.
         */
        GraphOnMatrixImpl(IlvGridLayout gridLayout)
        {
            super(gridLayout);
        }

        @Override
        protected int getHorizontalIndividualAlignment(Object node)
        {
            // The grid helper reads a node's own alignment from this layout's node parameters on
            // each call, so a change made between runs is seen by the next run.
            return ((IlvGridLayout) getLayout()).getHorizontalAlignment(node);
        }

        @Override
        protected int getVerticalIndividualAlignment(Object node)
        {
            return ((IlvGridLayout) getLayout()).getVerticalAlignment(node);
        }
    }

    /**
     * Same link back to the layout for the row and column helper. The body repeats
     * GraphOnMatrixImpl because the two helpers extend different base classes.
     */
    private static final class GraphOnRowsOrColumnsImpl
        extends GraphOnRowsOrColumns
    {
        GraphOnRowsOrColumnsImpl(IlvGridLayout gridLayout)
        {
            super(gridLayout);
        }

        @Override
        protected int getHorizontalIndividualAlignment(Object node)
        {
            return ((IlvGridLayout) getLayout()).getHorizontalAlignment(node);
        }

        @Override
        protected int getVerticalIndividualAlignment(Object node)
        {
            return ((IlvGridLayout) getLayout()).getVerticalAlignment(node);
        }
    }
}
