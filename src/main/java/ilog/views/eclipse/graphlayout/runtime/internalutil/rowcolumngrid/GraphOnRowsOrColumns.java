package ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Abstraction of a graph that is tiled either on complete rows or complete
 * columns. In this abstraction, there is a unique row/column indexing scheme:
 * rows or columns are indexed in a vertical sub-direction. From a layout point
 * of view, this corresponds to tiling either to a rows 0 to n set, indexed in a
 * top to bottom or bottom to top fashion, or to a columns 0 to n set, indexed
 * in a left to right or <em>right to left</em> fashion.
 * 
 * Note that the direction of the row/columns in the 2D space does not change
 * from a row (horizontal direction) to a column (vertical direction), only the
 * name of the directed area where this tiling takes place actually changes.
 */

public abstract class GraphOnRowsOrColumns
    extends Graph
{
    /**
     * The graph is tiled by rows.
     */
    public static final int TILE_TO_ROWS = 0;

    /**
     * The graph is tiled by columns
     */
    public static final int TILE_TO_COLUMNS = 1;

    /**
     * The rows collection.
     */
    private RowsCollection rows = null;

    /**
     * The gap between two nodes on the same row.
     */
    private float hGap;

    /**
     * The actual gap between rows. This is the distance between the bottom of a
     * row and the top of the next row.
     */
    private float vGap;

    /**
     * Instanciates a GraphOnRowsOrColumns.
     */
    public GraphOnRowsOrColumns(IlvGraphLayout graphLayout)
    {
        super(graphLayout);
    }

    @Override
    public void detach()
    {
        super.detach();
        rows = null;
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        rows = null;
    }

    /**
     * Returns the supported layout modes for this graph-model.
     */
    @Override
    protected boolean isSupportedLayoutMode(int layoutMode)
    {
        return layoutMode == TILE_TO_ROWS
                || layoutMode == TILE_TO_COLUMNS;
    }

    /**
     * Returns whether this node can be a floating node of our layout.
     * 
     * @param node
     *            The node under scrutinization.
     * @return Should return true if this node qualifies for floating in this
     *         layout algorithm, false otherwise. Subclasses overriding
     *         <code>isFixedNodeValid()</code> should also override this
     *         member function in order to provide consistent behavior.
     * @see #isFixedNodeValid
     */
    public boolean isFloatingNodeValid(Object node)
    {
        return true;
    }

    /**
     * Returns whether this node can be a fixed node of our algorithm. Note that
     * this test will never be used if the algorithm does not support preserving
     * fixed nodes.
     * 
     * @param node
     *            The node under scrutinization.
     * @return Should return true if this node qualifies for being fixed in this
     *         layout algorithm, false otherwise. Subclasses overriding this
     *         characteristic should also override
     *         <code>isFloatingNodeValid()</code> in order to provide
     *         consistent behavior.
     * @see #isFloatingNodeValid
     */
    public boolean isFixedNodeValid(Object node)
    {
        return true;
    }

    /**
     * Returns true if the node at the given position in the arranged row has
     * to be placed from its right side. Subclasses can override and return
     * true if needed.
     */
    public boolean isReversedOrder(int row,
                                   int column,
                                   IlvRect box,
                                   float gap)
    {
        return false;
    }

    /*
     * Accessors
     */

    /**
     * Returns the number of rows created during this step.
     */
    public final int getRowsCount()
    {
        return (rows != null) ? rows.getRowCount() : 0;
    }

    /**
     * Returns the height of the row at index <code> index </code>
     */
    public final float getRowHeight(int index)
    {
        return (rows != null) ? rows.getRow(index).getHeight()
                : 0.f;
    }

    /**
     * Returns the maximum width of rows computed previously.
     */
    public final float getMaxTotalWidth()
    {
        return (rows != null) ? rows.getMaxRowWidth() : 0f;
    }

    /**
     * Perform the layout.
     */
    @Override
    protected final void doLayout(boolean deferred)
    {
        IlvGraphModel model = getGraphModel(); // Graph-model to fetch
                                               // properties.
        IlvGraphLayout layout = getLayout(); // Graph-layout to fetch
                                             // properties.
        boolean preserveFixed =
                layout.supportsPreserveFixedNodes()
                        && layout.isPreserveFixedNodes(); // Preserve fixed
                                                          // nodes
                                                          // mode.
        boolean isIncrementalMode = isIncrementalMode();

        // Create the rows collection, or rearrange the existing one.
        if (rows == null) {
            rows = new RowsCollection();
        }
        else {
            // An existing collection is rearranged before the nodes are collected.
            rows.arrange(this, deferred);
        }

        if (!mayContinue()) {
            return;
        }

        // Those are node vector...
        ArrayList nodes = new ArrayList(500);
        // Stays null when fixed nodes are not preserved, and that null is what
        // placeBelowBoundingBox receives.
        ArrayList fixedNodes =
                (preserveFixed) ? new ArrayList(500) : null;

        // Then collect nodes and partition to things
        Enumeration enumeration = getGraphModel().getNodes();
        while (enumeration.hasMoreElements()) {
            Object node = enumeration.nextElement();

            // If incremental and the node carries a matrix property,
            // reset the property and skip the node
            if (isIncrementalMode
                    && layout.getProperty(model,
                                          node,
                                          "ilvGraphOnMatrixAttach") != null) {
                layout.setProperty(model,
                                   node,
                                   "ilvGraphOnMatrixAttach",
                                   (Object) null);
                continue;
            }

            // Fixed? Warning, take account of the fact that we can have a
            // subclass that modifies the behavior of this algorithm towards
            // the fixed nodes represntation: this algorithm can or can not
            // represent fixed nodes.
            if (preserveFixed && isFixedNodeValid(node)
                    && isFixed(node)) {
                // Store this node
                fixedNodes.add(node);
            }
            // Just a floating node, store it
            else if (isFloatingNodeValid(node)) {
                // Store this node
                nodes.add(node);
            }
        }

        if (!mayContinue()) {
            return;
        }

        // Do we have something to layout?
        if (nodes.size() < 1 && (!isIncrementalMode || !preserveFixed)) {
            // Notify this.
            layoutStepPerformed();

            // Leave...
            return;
        }

        // Sort nodes
        sortNodes(nodes);

        if (!mayContinue()) {
            return;
        }

        // Layout the unfixed nodes
        rows.layoutRows(nodes,
                        this,
                        deferred);

        if (!mayContinue()) {
            return;
        }

        // Then handle the fixed nodes
        rows.placeBelowBoundingBox(fixedNodes,
                                   this,
                                   deferred);

        // Step performed
        layoutStepPerformed();
    }

    /**
     * Get the available space on horizontal direction to layout nodes. This
     * method returns the maximum available space regardless from the fixed
     * nodes if any.
     * 
     * @see #getFirstNode
     * @see #getLastNode
     */
    public final float getAvailableWidthOnRow()
    {
        // The value is the same whatever fixed nodes exist.
        return getMaxDimension();
    }

    /**
     * Set the HGap.
     * 
     * @param value
     *            The value for the nodes gap, expressed in user space units.
     */
    public final void setHGap(float value)
    {
        hGap = value;
    }

    /**
     * Get the HGap.
     */
    public final float getHGap()
    {
        // When inverted, this returns the other gap so the row code can keep treating rows as
        // horizontal.
        return isInvertedCoords() ? vGap : hGap;
    }

    /**
     * Set the VGap.
     * 
     * @param value
     *            The value for the rows gap, expressed in user space units.
     */
    public final void setVGap(float value)
    {
        vGap = value;
    }

    /**
     * Get the VGap.
     */
    public final float getVGap()
    {
        return isInvertedCoords() ? hGap : vGap;
    }

    /**
     * Get the first floating node in the row <code> index </code>, or
     * <code>null</code> if there are no rows. "first" means
     * that it is just the first node on this row from left to right regardless
     * of its x position.
     * 
     * @see #getLastNode
     */
    public final Object getFirstNode(int index)
    {
        // index is not range-checked; only the no-rows case yields null.
        if (rows == null || rows.getRowCount() == 0) {
            return null;
        }
        return rows.getRow(index).getNode(0);
    }

    /**
     * Get the last floating node in the row index <code> index </code>, or
     * <code> null </code> if there are no rows. "last" means
     * that it is just the last node on this row from left to right regardless of
     * its x position.
     * 
     * @see #getFirstNode
     */
    public final Object getLastNode(int index)
    {
        if (rows == null || rows.getRowCount() == 0) {
            return null;
        }
        Row row = rows.getRow(index);
        return row.getNode(row.getNodeCount() - 1);
    }

}
