/*
 * Tracks which cells of a grid are taken, with a fixed column count and as many rows as needed,
 * storing cell (column, row) as bit row * columnCount + column of one BitSet. Nodes enter through
 * placeNode, addPlacedNode or insertFixedNode, and all of them set their block's bits via occupy.
 * findOccupiedZone and isFree then test candidate blocks against those bits. update clears
 * everything so the cells can be rebuilt, and the optional bottom indexing lets searches skip
 * every row at or below the last occupied one.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.io.Serializable;
import java.util.BitSet;

/**
 * The cells of a {@link GraphOnMatrix}: a fixed number of columns and as many
 * rows as needed, each cell free or occupied. Blocks reaching beyond the last
 * column or above the first row occupy only their cells inside the matrix.
 */
final class Matrix
    implements Serializable
{
    private int columnCount;
    /**
     * Bit r * columnCount + c is set when cell (c, r) is taken; with 4 columns, cell (1, 2) is bit
     * 9.
     */
    private BitSet occupied = new BitSet();

    /**
     * With bottom indexing, the matrix keeps the index of the first row below
     * every occupied cell, so that the search for free cells below it stops
     * at once.
     */
    private boolean bottomIndexing;
    /**
     * First row below every occupied cell. occupy raises it and update resets it to 0, whether or
     * not bottom indexing is on.
     */
    private int bottomRow;

    /**
     * Creates an empty matrix with as many columns as the graph can hold.
     */
    Matrix(GraphOnMatrix graph)
    {
        columnCount = graph.getMaxGridSize();
    }

    int getColumnCount()
    {
        return columnCount;
    }

    /**
     * Frees all cells, before the placed nodes are put into the matrix again.
     */
    void update(GraphOnMatrix graph)
    {
        occupied.clear();
        bottomRow = 0;
    }

    void setBottomIndexing(boolean bottomIndexing)
    {
        this.bottomIndexing = bottomIndexing;
        if (bottomIndexing) {
            // Recomputed from the highest set bit when indexing is switched on. With 4 columns and
            // bit 9 as the highest, length() is 10 and (10 - 1) / 4 + 1 gives row 3.
            bottomRow = occupied.isEmpty() ? 0 : (occupied.length() - 1) / columnCount + 1;
        }
    }

    void dispose()
    {
        // Drops the bit set; any later call that touches the cells throws NullPointerException.
        occupied = null;
    }

    /**
     * Occupies the cells of a node placed by an earlier pass or fixed.
     */
    void addPlacedNode(NodeOnMatrix node)
    {
        occupy(node);
    }

    /**
     * Puts the node on the block whose top left cell is given and occupies
     * the cells of the block.
     */
    void placeNode(NodeOnMatrix node, int column, int row)
    {
        node.setCell(column, row);
        occupy(node);
    }

    /**
     * Takes the cells under the current position of a fixed node and occupies
     * them.
     */
    void insertFixedNode(IlvGraphModel model,
                         IlvGraphLayout layout,
                         GraphOnMatrix graph,
                         NodeOnMatrix node)
    {
        node.setCellsFromPosition(graph, graph.getNodeBox(node.getNode()));
        occupy(node);
    }

    /**
     * Returns whether every cell of the block the node would cover from the
     * given cell is free.
     */
    boolean isFree(NodeOnMatrix node, int column, int row)
    {
        return findOccupiedZone(node, column, row) == null;
    }

    /**
     * Returns <code>null</code> if the block the node would cover from the
     * given cell is free; otherwise the column and the row of the last
     * occupied cell of the block, as {column, row}. A search for a free block
     * can go on right of that column or below that row.
     */
    int[] findOccupiedZone(NodeOnMatrix node, int column, int row)
    {
        // Relies on bottomRow being up to date, since every cell at or below it is known to be
        // free.
        if (bottomIndexing && row >= bottomRow) {
            return null;
        }
        // The block is clipped at the right edge: with 4 columns, a span of 3 from column 2 checks
        // only columns 2 and 3.
        int lastColumn = Math.min(column + node.getColumnSpan(), columnCount) - 1;
        int lastRow = row + node.getRowSpan() - 1;
        int foundColumn = -1;
        int foundRow = -1;
        // Negative start cells are clipped to 0, so cells outside the matrix never count as
        // occupied.
        for (int r = Math.max(0, row); r <= lastRow; r++) {
            for (int c = Math.max(0, column); c <= lastColumn; c++) {
                if (occupied.get(r * columnCount + c)) {
                    // The largest column and the largest row are kept separately, so the pair
                    // returned need not be a single occupied cell.
                    foundColumn = Math.max(foundColumn, c);
                    foundRow = Math.max(foundRow, r);
                }
            }
        }
        return (foundColumn < 0) ? null : new int[] { foundColumn, foundRow };
    }

    private void occupy(NodeOnMatrix node)
    {
        int firstColumn = Math.max(0, node.getColumn());
        // Same clipping as in findOccupiedZone, so only cells inside the matrix are set.
        int lastColumn = Math.min(node.getColumn() + node.getColumnSpan(), columnCount) - 1;
        int firstRow = Math.max(0, node.getRow());
        int lastRow = node.getRow() + node.getRowSpan() - 1;
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                occupied.set(r * columnCount + c);
            }
        }
        // bottomRow only grows, and only when the block has at least one column inside the matrix.
        if (lastRow + 1 > bottomRow && firstColumn <= lastColumn) {
            bottomRow = lastRow + 1;
        }
    }
}
