/*
 * Holds the block of cells one graph node covers on a Matrix, together with its placed, fixed and
 * released state. setGraph sizes the block from the node box and the margins. Matrix.placeNode
 * later sets the block's top left cell through setCell. A fixed node instead gets both its cells
 * and its spans from its current box through setCellsFromPosition. Matrix reads the column, row
 * and spans to mark and test cells.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid;

import ilog.views.IlvRect;

import java.io.Serializable;

/**
 * A node of the graph model laid out on a {@link Matrix}. It covers a block of
 * cells: its top left cell (column, row) and its spans, all in the working
 * frame of its {@link GraphOnMatrix}. A fixed node covers the cells under its
 * current position and is never moved.
 */
final class NodeOnMatrix
    implements Serializable
{
    private Object node;
    /**
     * A fixed node's block follows its current box; setFixed alone does not recompute it.
     */
    private boolean fixed;
    private boolean placed;
    private boolean released;
    private int column;
    private int row;
    /**
     * Spans stay at one cell until setGraph or setCellsFromPosition sets them.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;

    /**
     * Creates the representative of a node.
     * 
     * @param node
     *            The node of the graph model.
     * @param fixed
     *            Whether the node keeps its position.
     */
    NodeOnMatrix(Object node, boolean fixed)
    {
        this.node = node;
        this.fixed = fixed;
    }

    /**
     * Computes the spans of the node for the cells of the graph: the node
     * together with the margins must fit in its block. A fixed node takes the
     * cells under its current position and counts as placed.
     */
    void setGraph(GraphOnMatrix graph)
    {
        IlvRect box = graph.getNodeBox(node);
        float margins = graph.getLeftMargin() + graph.getRightMargin();
        // Spans count whole grid cells for the box plus its margins. Width 30 with margins of 10
        // and a horizontal offset of 20 gives ceilRatio(40, 20), that is 2 columns.
        columnSpan = Math.max(1, GraphOnMatrix.ceilRatio(graph.getWidth(box) + margins,
                                                         graph.getHorizontalGridOffset()));
        margins = graph.getTopMargin() + graph.getBottomMargin();
        rowSpan = Math.max(1, GraphOnMatrix.ceilRatio(graph.getHeight(box) + margins,
                                                      graph.getVerticalGridOffset()));
        if (fixed) {
            // For a fixed node, the spans from its position replace the ones above, and they cover
            // the box only, without margins.
            setCellsFromPosition(graph, box);
        }
    }

    /**
     * Takes the block of cells covered by the box.
     */
    void setCellsFromPosition(GraphOnMatrix graph, IlvRect box)
    {
        // Coordinates are made relative to the graph's position, so column and row 0 start there.
        float x = graph.getX(box) - graph.getPositionX();
        float y = graph.getY(box) - graph.getPositionY();
        column = GraphOnMatrix.floorRatio(x, graph.getHorizontalGridOffset());
        row = GraphOnMatrix.floorRatio(y, graph.getVerticalGridOffset());
        // The span runs from the floored first cell to the rounded-up right edge, so a box
        // straddling a grid line covers both cells. Offset 10, x 15 and width 10 give column 1 and
        // a span of ceil(25 / 10) - 1 = 2.
        columnSpan = Math.max(1, GraphOnMatrix.ceilRatio(x + graph.getWidth(box), graph.getHorizontalGridOffset()) - column);
        rowSpan = Math.max(1, GraphOnMatrix.ceilRatio(y + graph.getHeight(box), graph.getVerticalGridOffset()) - row);
        placed = true;
    }

    /**
     * Puts the node on the block whose top left cell is given.
     */
    void setCell(int column, int row)
    {
        this.column = column;
        this.row = row;
        placed = true;
    }

    Object getNode()
    {
        return node;
    }

    boolean isFixed()
    {
        return fixed;
    }

    void setFixed(boolean fixed)
    {
        this.fixed = fixed;
    }

    /**
     * Returns whether the node has cells: placed by an earlier pass, or fixed.
     */
    boolean isPlaced()
    {
        return placed;
    }

    /**
     * Marks the node as removed from the graph model.
     */
    void release()
    {
        released = true;
        // A released node no longer counts as placed.
        placed = false;
    }

    boolean isReleased()
    {
        return released;
    }

    /**
     * Returns whether the node covers a single cell.
     */
    boolean isUnitSize()
    {
        return columnSpan == 1 && rowSpan == 1;
    }

    int getColumn()
    {
        return column;
    }

    int getRow()
    {
        return row;
    }

    int getColumnSpan()
    {
        return columnSpan;
    }

    int getRowSpan()
    {
        return rowSpan;
    }
}
