/*
 * Holds the options and helpers shared by tiling layouts: mode, alignments, maximal dimension,
 * node order, source of node boxes and the conversion to and from the working frame. layout calls
 * prepareLayout, which falls back to the layout's graph model when none is attached, and then the
 * subclass's doLayout. Subclasses read boxes through getNodeBox and the working frame accessors,
 * order nodes with sortNodes or sortNodesVector, and place them with moveNodeInWorkingFrame.
 * transferLayoutOptions reads the inverted flag, so setInvertedCoords must come first for the
 * maximal dimension to be taken from the right side of the region.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Base of the graphs whose nodes are tiled on rows, columns or the cells of a
 * grid. It holds the options shared by these tilings, reads the node boxes
 * from the graph model and moves the nodes.
 * <p>
 * The tiling code works in a frame where rows are horizontal. When the
 * coordinates are inverted (tiling to columns, or to a grid of fixed height),
 * x and y are swapped between that working frame and the graph model: the
 * accessors <code>getX</code>, <code>getY</code>, <code>getWidth</code>,
 * <code>getHeight</code>, <code>getPositionX</code> and
 * <code>getPositionY</code> answer in the working frame, while
 * {@link #moveNode(Object, float, float, boolean)} and {@link #getPosition()}
 * use the frame of the graph model.
 */
public abstract class Graph
    implements Serializable
{
    /**
     * No ordering: the nodes keep the order of the graph model.
     */
    public static final Comparator NO_ORDERING = IlvPredefinedNodeComparator.NO_ORDERING;

    /**
     * Ordering chosen by the layout: decreasing height in the working frame.
     */
    public static final Comparator AUTOMATIC_ORDERING = IlvPredefinedNodeComparator.AUTOMATIC_ORDERING;

    /**
     * Ascending width of the nodes.
     */
    public static final Comparator ASCENDING_WIDTH = IlvPredefinedNodeComparator.ASCENDING_WIDTH;

    /**
     * Descending width of the nodes.
     */
    public static final Comparator DESCENDING_WIDTH = IlvPredefinedNodeComparator.DESCENDING_WIDTH;

    /**
     * Ascending height of the nodes.
     */
    public static final Comparator ASCENDING_HEIGHT = IlvPredefinedNodeComparator.ASCENDING_HEIGHT;

    /**
     * Descending height of the nodes.
     */
    public static final Comparator DESCENDING_HEIGHT = IlvPredefinedNodeComparator.DESCENDING_HEIGHT;

    /**
     * Ascending area of the nodes.
     */
    public static final Comparator ASCENDING_AREA = IlvPredefinedNodeComparator.ASCENDING_AREA;

    /**
     * Descending area of the nodes.
     */
    public static final Comparator DESCENDING_AREA = IlvPredefinedNodeComparator.DESCENDING_AREA;

    /**
     * Ascending index of the nodes.
     */
    public static final Comparator ASCENDING_INDEX = IlvPredefinedNodeComparator.ASCENDING_INDEX;

    /**
     * Descending index of the nodes.
     */
    public static final Comparator DESCENDING_INDEX = IlvPredefinedNodeComparator.DESCENDING_INDEX;

    /**
     * Alignment values, the same as the layouts use.
     */
    static final int CENTER = 0;
    static final int LEFT = 1;
    static final int RIGHT = 2;
    static final int TOP = 3;
    static final int BOTTOM = 4;
    /**
     * As a global alignment, MIXED makes each node use its own individual alignment.
     */
    static final int MIXED = 99;

    private IlvGraphLayout layout;
    /**
     * Transient, so the model is null after deserialization. prepareLayout then takes it from the
     * layout again.
     */
    private transient IlvGraphModel model;

    /**
     * Starts at 0 without going through isSupportedLayoutMode. Only setLayoutMode validates.
     */
    private int layoutMode;
    private boolean invertedCoords;
    private boolean incrementalMode;
    private int globalHorizontalAlignment = CENTER;
    private int globalVerticalAlignment = CENTER;
    private float maxDimension;
    private int maxNumberOfNodesPerRowOrColumn = Integer.MAX_VALUE;
    private Comparator nodeComparator = NO_ORDERING;
    private IlvNodeBoxInterface nodeBoxInterface;
    /**
     * Kept in the frame of the graph model. getPositionX and getPositionY swap it into the working
     * frame.
     */
    private Point2D.Float position = new Point2D.Float();

    /**
     * Creates a graph laid out for the given layout.
     */
    public Graph(IlvGraphLayout graphLayout)
    {
        layout = graphLayout;
    }

    /**
     * Attaches the graph model whose nodes are tiled.
     */
    public void attach(IlvGraphModel graphModel)
    {
        model = graphModel;
    }

    /**
     * Detaches the graph model.
     */
    public void detach()
    {
        model = null;
    }

    /**
     * Releases the data of the graph.
     */
    public void dispose()
    {
        // Has the same effect as detach. The options are kept.
        model = null;
    }

    /**
     * Returns the attached graph model.
     */
    public final IlvGraphModel getGraphModel()
    {
        return model;
    }

    /**
     * Returns the layout this graph works for.
     */
    public final IlvGraphLayout getLayout()
    {
        return layout;
    }

    /**
     * Lays out the nodes of the attached graph model.
     * 
     * @param redraw
     *            Passed on to the moves of the nodes.
     */
    public final void layout(boolean redraw)
    {
        // prepareLayout must run first so that doLayout finds a model.
        prepareLayout();
        doLayout(redraw);
    }

    /**
     * Makes the graph ready for placing nodes: a graph without model takes
     * the model of its layout.
     */
    protected void prepareLayout()
    {
        // An attached model always wins. With neither a model nor a layout, the model stays null.
        if (model == null && layout != null) {
            model = layout.getGraphModel();
        }
    }

    /**
     * Places the nodes.
     */
    protected abstract void doLayout(boolean redraw);

    /**
     * Returns whether the layout mode is handled by this graph.
     */
    protected abstract boolean isSupportedLayoutMode(int layoutMode);

    /**
     * Updates the cells held for the nodes. Only the graphs on a matrix hold
     * cells.
     */
    void updateMatrix()
    {
    }

    /**
     * Tells whether the layout may go on: by default while it is not stopped
     * and its allowed time is not over.
     */
    protected boolean mayContinue()
    {
        // An allowed time of exactly 0 stops the layout, and any other value lets it go on.
        return !layout.isStoppedImmediately() && layout.getRemainingAllowedTime() != 0;
    }

    /**
     * Called when a step of the layout is done. By default it notifies the
     * listeners of the layout.
     */
    protected void layoutStepPerformed()
    {
        layout.callLayoutStepPerformedIfNeeded();
    }

    /**
     * Takes the options that depend on the layout region: the region's top
     * left corner becomes the position of the tiling and its width (its
     * height when the coordinates are inverted) the maximal dimension.
     */
    public void transferLayoutOptions(IlvRect calcLayoutRegion)
    {
        // Example: the region (10, 20, 300, 200) gives position (10, 20) and maximal dimension
        // 300, or 200 when the coordinates are inverted. The position is not swapped here.
        position.x = calcLayoutRegion.x;
        position.y = calcLayoutRegion.y;
        maxDimension = invertedCoords ? calcLayoutRegion.height : calcLayoutRegion.width;
    }

    // Options

    /**
     * Sets the layout mode. Only modes accepted by
     * {@link #isSupportedLayoutMode(int)} are taken.
     */
    public final void setLayoutMode(int layoutMode)
    {
        // The exception is thrown before the field is written, so the previous mode is kept.
        if (!isSupportedLayoutMode(layoutMode)) {
            throw new IllegalArgumentException("unsupported layout mode: " + layoutMode);
        }
        this.layoutMode = layoutMode;
    }

    /**
     * Sets whether x and y are swapped between the working frame and the
     * graph model.
     */
    public final void setInvertedCoords(boolean inverted)
    {
        invertedCoords = inverted;
    }

    public final boolean isInvertedCoords()
    {
        return invertedCoords;
    }

    public final void setIncrementalMode(boolean incremental)
    {
        incrementalMode = incremental;
    }

    public final boolean isIncrementalMode()
    {
        return incrementalMode;
    }

    public final void setGlobalHorizontalAlignment(int alignment)
    {
        globalHorizontalAlignment = alignment;
    }

    public final void setGlobalVerticalAlignment(int alignment)
    {
        globalVerticalAlignment = alignment;
    }

    /**
     * Returns the global alignment across the rows, in the working frame:
     * the global vertical alignment, or when the coordinates are inverted the
     * global horizontal alignment told as a vertical one (left as top, right
     * as bottom).
     */
    public final int getGlobalVerticalAlignment()
    {
        // Example: inverted with horizontal LEFT gives TOP. CENTER and MIXED pass through
        // unchanged.
        return invertedCoords ? toVertical(globalHorizontalAlignment) : globalVerticalAlignment;
    }

    /**
     * Sets the space available along a row (or for the columns of the grid).
     */
    public final void setMaxDimension(float dimension)
    {
        maxDimension = dimension;
    }

    public final float getMaxDimension()
    {
        return maxDimension;
    }

    public final void setMaxNumberOfNodesPerRowOrColumn(int max)
    {
        maxNumberOfNodesPerRowOrColumn = max;
    }

    public final int getMaxNumberOfNodesPerRowOrColumn()
    {
        return maxNumberOfNodesPerRowOrColumn;
    }

    /**
     * Sets the order of the nodes; <code>null</code> stands for
     * {@link #NO_ORDERING}.
     */
    public final void setNodeComparator(Comparator comparator)
    {
        // Replacing null keeps the field non-null, so sortNodes can test for NO_ORDERING by
        // identity.
        nodeComparator = (comparator == null) ? NO_ORDERING : comparator;
    }

    public final Comparator getNodeComparator()
    {
        return nodeComparator;
    }

    /**
     * Sets the object giving the boxes of the nodes; with <code>null</code>
     * the bounding boxes of the graph model are used.
     */
    public final void setNodeBoxInterface(IlvNodeBoxInterface nodeBoxInterface)
    {
        this.nodeBoxInterface = nodeBoxInterface;
    }

    /**
     * Returns the top left corner of the tiling, in the frame of the graph
     * model.
     */
    public final Point2D.Float getPosition()
    {
        // Returns the field itself, so changing the returned point changes the position of the
        // tiling.
        return position;
    }

    /**
     * Returns the x of the top left corner of the tiling in the working frame.
     */
    public final float getPositionX()
    {
        // Example: position (10, 20) gives 20 when inverted and 10 otherwise.
        return invertedCoords ? position.y : position.x;
    }

    /**
     * Returns the y of the top left corner of the tiling in the working frame.
     */
    public final float getPositionY()
    {
        return invertedCoords ? position.x : position.y;
    }

    // Per node values, which subclasses may take from their layout

    /**
     * Returns the index of the node used by the index orderings. By default
     * nodes have no index (-1).
     */
    protected int getNodeIndex(Object node)
    {
        return -1;
    }

    /**
     * Returns the horizontal alignment of the node itself, used when the
     * global horizontal alignment is {@link #MIXED}.
     */
    protected int getHorizontalIndividualAlignment(Object node)
    {
        return CENTER;
    }

    /**
     * Returns the vertical alignment of the node itself, used when the global
     * vertical alignment is {@link #MIXED}.
     */
    protected int getVerticalIndividualAlignment(Object node)
    {
        return CENTER;
    }

    /**
     * Returns the horizontal alignment that applies to the node, in the frame
     * of the graph model.
     */
    public final int getHorizontalAlignment(Object node)
    {
        // With MIXED, the node's own alignment is looked up on the graph node that the object
        // stands for.
        return (globalHorizontalAlignment == MIXED)
                ? getHorizontalIndividualAlignment(getGraphNode(node))
                : globalHorizontalAlignment;
    }

    /**
     * Returns the vertical alignment that applies to the node, in the frame
     * of the graph model.
     */
    public final int getVerticalAlignment(Object node)
    {
        return (globalVerticalAlignment == MIXED)
                ? getVerticalIndividualAlignment(getGraphNode(node))
                : globalVerticalAlignment;
    }

    /**
     * Returns the alignment across the rows that applies to the node, in the
     * working frame (top, center or bottom of the row).
     */
    final int getAlignmentAcrossRow(Object node)
    {
        // Rows run along x in the working frame, so the alignment across a row is vertical. With
        // inverted coordinates the model's horizontal alignment plays that role and is mapped
        // through toVertical.
        return invertedCoords ? toVertical(getHorizontalAlignment(node)) : getVerticalAlignment(node);
    }

    private static int toVertical(int horizontalAlignment)
    {
        // Only LEFT and RIGHT are mapped. CENTER, TOP, BOTTOM and MIXED are returned as they are.
        switch (horizontalAlignment) {
        case LEFT:
            return TOP;
        case RIGHT:
            return BOTTOM;
        default:
            return horizontalAlignment;
        }
    }

    /**
     * Returns whether the node is fixed for the layout.
     */
    public boolean isFixed(Object node)
    {
        // Goes through getGraphNode so that the layout is asked about the model node, not the
        // object that stands for it.
        return layout.isFixed(getGraphNode(node));
    }

    /**
     * Returns the node of the graph model that the object stands for. By
     * default the object itself.
     */
    protected Object getGraphNode(Object obj)
    {
        return obj;
    }

    /**
     * Returns a new box of the node, in the frame of the graph model.
     */
    protected IlvRect getNodeBox(Object node)
    {
        // The box interface wins over the model's bounding box whenever it is set.
        if (nodeBoxInterface != null) {
            // A new IlvRect is made on each call, so changing it does not move the node.
            return new IlvRect(nodeBoxInterface.getBox(model, node));
        }
        return new IlvRect(model.boundingBox(node));
    }

    /**
     * Moves the node so that its box (see {@link #getNodeBox(Object)}) has its
     * top left corner at the given point of the frame of the graph model.
     */
    protected void moveNode(Object node, float x, float y, boolean redraw)
    {
        // The object is first resolved to the model node it stands for, and both boxes and the
        // move use that node.
        node = getGraphNode(node);
        if (nodeBoxInterface != null) {
            // The box may differ from the bounding box; the bounding box is moved by the same
            // amount as the box.
            Rectangle2D.Float box = nodeBoxInterface.getBox(model, node);
            Rectangle2D.Float bbox = model.boundingBox(node);
            // The model moves the bounding box, so the target is shifted by the offset between the
            // two boxes. Example: box at (12, 12), bounding box at (10, 10), target (50, 50): the
            // bounding box goes to (48, 48), which puts the box at (50, 50).
            x += bbox.x - box.x;
            y += bbox.y - box.y;
        }
        model.moveNode(node, x, y, redraw);
    }

    // Working frame accessors

    public final float getX(Rectangle2D.Float r)
    {
        // Example: the rectangle (1, 2, 30, 40) gives x 2, y 1, width 40 and height 30 when
        // inverted.
        return invertedCoords ? r.y : r.x;
    }

    public final float getY(Rectangle2D.Float r)
    {
        return invertedCoords ? r.x : r.y;
    }

    public final float getWidth(Rectangle2D.Float r)
    {
        return invertedCoords ? r.height : r.width;
    }

    public final float getHeight(Rectangle2D.Float r)
    {
        return invertedCoords ? r.width : r.height;
    }

    /**
     * Moves the node to the given point of the working frame.
     */
    final void moveNodeInWorkingFrame(Object node, float x, float y, boolean redraw)
    {
        if (invertedCoords) {
            // Swapping back turns a working frame point (x, y) into the model point (y, x).
            moveNode(node, y, x, redraw);
        }
        else {
            moveNode(node, x, y, redraw);
        }
    }

    // Sorting

    /**
     * Sorts the nodes with the node comparator; the sort is stable and does
     * nothing for {@link #NO_ORDERING}. The list may hold nodes of the graph
     * model or objects standing for them (see {@link #getGraphNode(Object)}).
     */
    protected void sortNodes(ArrayList nodes)
    {
        final Comparator comparator = nodeComparator;
        // NO_ORDERING is tested by identity. Lists of fewer than two nodes need no sorting.
        if (comparator == NO_ORDERING || nodes == null || nodes.size() < 2) {
            return;
        }
        // Collections.sort is stable, so nodes the comparator finds equal keep their previous
        // order.
        Collections.sort(nodes, new Comparator() {
            public int compare(Object o1, Object o2)
            {
                Object n1 = getGraphNode(o1);
                Object n2 = getGraphNode(o2);
                // Predefined comparators also receive this graph, while any other comparator sees
                // only the two model nodes.
                if (comparator instanceof IlvPredefinedNodeComparator) {
                    return ((IlvPredefinedNodeComparator) comparator).compare(Graph.this, n1, n2);
                }
                return comparator.compare(n1, n2);
            }
        });
    }

    /**
     * Sorts the nodes with the node comparator, then with the given stable
     * sort, so that nodes equal for the given sort keep the order of the node
     * comparator.
     */
    protected void sortNodesVector(IlvArrayStableSort sorter, ArrayList nodes)
    {
        // This check comes before sortNodes, so with NO_ORDERING only the given sorter orders the
        // nodes.
        if (nodes == null || nodes.size() < 2) {
            return;
        }
        // Sorting by the node comparator first gives the order that the stable sorter then keeps
        // among its ties.
        sortNodes(nodes);
        Object[] array = nodes.toArray();
        sorter.sort(array);
        // The result is read back from the array, so the caller's list object is refilled rather
        // than replaced.
        nodes.clear();
        for (int i = 0; i < array.length; i++) {
            nodes.add(array[i]);
        }
    }
}
