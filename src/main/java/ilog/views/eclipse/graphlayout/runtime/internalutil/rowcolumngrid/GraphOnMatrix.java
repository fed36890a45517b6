package ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Abstraction of a graph whose nodes are laid out on the cells of a grid
 * matrix. Each node occupies a block of one or more cells; the grid has a
 * fixed number of columns (or rows, when the coordinates are inverted).
 */

public abstract class GraphOnMatrix
    extends Graph
{
    /**
     * The graph is tiled by columns that are to be laid out on a fixed internal
     * grid according to a fixed number of columns.
     */
    public static final int TILE_TO_GRID_FIXED_WIDTH = 2;

    /**
     * The graph is tiled by columns that are to be laid out on a fixed internal
     * grid according to a fixed number of rows.
     */
    public static final int TILE_TO_GRID_FIXED_HEIGHT = 3;

    /**
     * Sentinel that placeTallNodes returns when the layout is stopped. It is negative, while real
     * row offsets start at 0 and only grow.
     */
    private static final int INVALID_INDEX = -2147483647;
    
    /*
     * A virtual matrix onto which the graph is to be layed out.
     */
    private Matrix matrix;

    /*
     * Cached margins sum.
     */
    private float horizontalMarginSum;
    private float verticalMarginSum;

    /*
     * The collection of nodes that can be eventually layed out with this
     * algorithm. Kept for incremental mode where position for some nodes are
     * kept and only new ones are layed out. Next an existing matrix would be
     * incrementaly updated
     */
    private ArrayList matrixNodes;

    /**
     * The nodes sorter uses a stable sorting algorithm, so nodes of equal
     * height keep their order. The sort is done by descending node height.
     */
    private IlvArrayStableSort nodeSorter = new SortNodesByDescendingMatrixNodeHeight();

    /*
     * Grid cell width.
     */
    private float horizontalGridOffset;

    /*
     * Grid cell height.
     */
    private float verticalGridOffset;

    /*
     * Margins.
     */
    private float topMargin;
    private float bottomMargin;
    private float leftMargin;
    private float rightMargin;

    /**
     * Instanciates a GraphOnMatrix.
     */
    public GraphOnMatrix(IlvGraphLayout graphLayout)
    {
        super(graphLayout);
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        if (matrix != null) {
            // The matrix is disposed and dropped, while the node list object is kept but emptied.
            matrix.dispose();
            matrix = null;
        }
        if (matrixNodes != null) {
            matrixNodes.clear();
        }
    }

    /**
     * Returns the supported layout modes for this graph-model.
     */
    @Override
    protected boolean isSupportedLayoutMode(int layoutMode)
    {
        return layoutMode == TILE_TO_GRID_FIXED_WIDTH
                || layoutMode == TILE_TO_GRID_FIXED_HEIGHT;
    }

    /**
     * Perform the layout.
     */
    @Override
    protected final void doLayout(boolean calledFromLayout)
    {
        // Compute the margins once.
        horizontalMarginSum = getLeftMargin() + getRightMargin();
        verticalMarginSum = getTopMargin() + getBottomMargin();

        if (matrix == null) {
            // No matrix so far, create it.
            matrix = new Matrix(this);
        }
        else {
            // A matrix exists. If in a "full" layout mode, re-create the matrix
            // to perform a full layout else simply update the matrix.
            if (!isIncrementalMode()) {
                // Full layout mode: re-create the whole matrix.
                matrix = new Matrix(this);
            }
            else {
                // If the grid max size has changed(bounding box), we have to
                // re-create the matrix.
                if (matrix.getColumnCount() != getMaxGridSize()) {
                    matrix = new Matrix(this);
                }
                else { // Max grid size is unchanged, just update
                    matrix.update(this);
                }
            }
        }

        // Tell the matrix to maintain page bottom indexing info to perform
        // fast node placement near the bottom of the graph layout bounding
        // box.
        matrix.setBottomIndexing(true);

        // Ok, place nodes now not forgetting the incremental support and
        // iterate.
        layoutNodes(calledFromLayout);

        // Finished a pass.
        layoutStepPerformed();
    }

    /**
     * Update the matrix of nodes for this layout.
     */
    @Override
    final void updateMatrix()
    {
        if (matrix != null) {
            matrix.update(this);
        }
    }

    /**
     * Layout nodes. This is done in two or three passes.
     *
     *  We iterate to place nodes that has a width greater or equal to the
     *  layout grid number of columns/rows. These are not included in the list
     *  of nodes to place "the normal" way.
     *  We sort the rest of the nodes and place this list first, if needed in a
     *  "filling holes" way.
     *  Eventually, we place nodes having one row/column from the remaining list
     *  of unplaced nodes.
     */
    private void layoutNodes(boolean isInGraphLayout)
    {
        // Each mayContinue check lets a stopped layout return without placing further nodes. Nodes
        // positioned so far keep their new positions.
        if (!mayContinue()) {
            return;
        }

        // Some variables.
        IlvGraphModel model = getGraphModel(); // Graph-model to fetch properties
                                               // and get nodes.
        IlvGraphLayout layout = getLayout(); // Graph-layout to fetch properties.
        // matrixNodes is null on the first layout, so even in incremental mode nothing is read
        // from node properties then.
        boolean isIncrementalMode = isIncrementalMode() && (matrixNodes != null); // True
                                                                                  // if
                                                                                  // incremental
                                                                                  // mode
                                                                                  // is
                                                                                  // in
                                                                                  // action
        boolean placedNodes = false; // True when at least one node is already
                                     // placed
        boolean freeZone = true; // True when a node can be placed in the first
                                 // available zone in the matrix
        // Preserve fixed nodes in the case of incremental or updateLayout
        // mode.
        boolean preserveFixed =
                layout.supportsPreserveFixedNodes()
                        && layout.isPreserveFixedNodes();

        // 1. Nothing done so far
        // -------------------------------------------------------------------
        // Lists: unit sized nodes (one row or one column) that represent the
        // majority of nodes and the list of the rest
        ArrayList unitNodes = new ArrayList(500);
        ArrayList normalNodes = new ArrayList(500);
        // List of big nodes on which one row/column is not sufficient
        ArrayList bigNodes = null; // Should be null, will be initialized
                                   // only if needed

        // If not already done, allocate the vector that will keep nodes
        // information.
        // The latter is tightly kept in sync with the graph-model definition
        if (matrixNodes == null) {
            matrixNodes = new ArrayList(500);
        }
        // While incremental, refresh these nodes, else make room
        // for new nodes
        else if (isIncrementalMode) {
            refreshNodes(preserveFixed);
        }

        // refreshNodes above needs the previous list. Only after it runs is the list emptied and
        // rebuilt from the graph-model enumeration, so removed nodes drop out and the order
        // follows the model.
        matrixNodes.clear();

        // 2. Collect the nodes from the graph model, and while at it
        // put them in proper places
        // ------------------------------------------------------------------------
        Enumeration nodes = layout.getGraphModel().getNodes();

        if (!mayContinue()) {
            return;
        }

        // Enumerate nodes
        while (nodes.hasMoreElements()) {
            // Get node from enumeration
            Object nodeFromGraphModel = nodes.nextElement();
            NodeOnMatrix matrixNode = null;

            // In incremental mode the node may already carry a property
            if (isIncrementalMode) {
                // This is the NodeOnMatrix stored by a previous pass, with its earlier cells and
                // placed state. Outside incremental mode a fresh one is always built and stored
                // under the same key.
                matrixNode =
                        (NodeOnMatrix) layout.getProperty(model,
                                                          nodeFromGraphModel,
                                                          "ilvGraphOnMatrixAttach");
            }

            // No proprety available -> build one on the fly
            if (matrixNode == null) {
                // Create the node representative and put it as a property of
                // the node
                matrixNode =
                        new NodeOnMatrix(nodeFromGraphModel,
                                         preserveFixed
                                                 && layout.isFixed(nodeFromGraphModel));
                layout.setProperty(model, nodeFromGraphModel,
                                   "ilvGraphOnMatrixAttach", matrixNode);
                matrixNode.setGraph(this);
            }

            // Store the node into our vector
            matrixNodes.add(matrixNode);

            // In incremental mode, some nodes may already be placed, either
            // by the user or resulting from a precedent layout step
            if (isIncrementalMode && matrixNode.isFixed()) { // Only fixed when in
                                                             // updateLayout mode.
                // Fixed node not yet placed, place them but don't modify the
                // matrix now
                if (!matrixNode.isPlaced()) {
                    // These nodes get a position from their stored cells but join no placement
                    // list. With preserveFixed, refreshNodes has already inserted the fixed nodes
                    // known from the previous pass.
                    positionNode(matrixNode, isInGraphLayout);
                    if (!mayContinue()) {
                        return;
                    }
                }
            }
            else {
                // The node is located somewhere in the graph
                if (matrixNode.isPlaced()) {
                    // Put the node into the matrix at the good place
                    placedNodes = true;
                    matrix.addPlacedNode(matrixNode);
                }
                else {
                    // The node is of unit size: one column or one row
                    if (matrixNode.isUnitSize()) {
                        unitNodes.add(matrixNode);
                    }
                    else {
                        // The node size is greater or equal to the grid
                        // number of columns/rows
                        if (matrixNode.getColumnSpan() >= matrix.getColumnCount()) {
                            // Store the node in the big one list
                            // and initialize it if needed.
                            if (bigNodes == null) {
                                bigNodes = new ArrayList(500);
                            }
                            bigNodes.add(matrixNode);
                        }
                        else {
                            // Store normal node in "the other" list.
                            normalNodes.add(matrixNode);
                        }
                    }
                }
            }
        }

        // 3. Place the big nodes in the matrix, eventualy eat some space
        // ------------------------------------------------------------------------
        freeZone = placedNodes || isIncrementalMode; // A node can be placed in
                                                     // the
                                                     // first zone of the matrix

        int yStart =
                placeTallNodes(bigNodes, freeZone,
                               isInGraphLayout);

        if (yStart == INVALID_INDEX) {
            return;
        }

        if (!mayContinue()) {
            return;
        }

        sortNodeList(normalNodes);

        if (!mayContinue()) {
            return;
        }
        // 4. Place the "normal" nodes in the matrix
        // ------------------------------------------------------------------------
        freeZone = placedNodes || isIncrementalMode;

        // When some node was read as placed, those nodes may sit anywhere. The search then starts
        // at row 0 and finds free cells itself. Otherwise normal nodes start below the big nodes.
        placeWrappedNodes(normalNodes, freeZone, placedNodes ? 0
                : yStart, isInGraphLayout);

        if (!mayContinue()) {
            return;
        }

        // 5. Place the unit size nodes in the matrix
        // ------------------------------------------------------------------------
        {
            // Number of big and normal nodes in the matrix so far. This is used
            // to know if we have to sort the unit nodes size vector or not.
            int nbOfBigNodes = (bigNodes != null) ? bigNodes.size() : 0;
            int nbOfNormalNodes = normalNodes.size();

            // Search for free zones whenever something may already occupy
            // the matrix or the nodes have a custom order
            freeZone = isIncrementalMode || placedNodes
                    || (getNodeComparator() != NO_ORDERING) || (nbOfNormalNodes > 0);

            // Then sort and place the unit nodes
            // As sorting is costful (it requires order to be preserved) if
            // nothing done, do not do the job!
            if (placedNodes || nbOfBigNodes > 0 || nbOfNormalNodes > 0) {
                // Fall into the standard case
            }
            else {
                // Nothing before, save sorting
                sortNodes(unitNodes);
            }

            // Unit nodes always start at column 0.
            placeUnitNodes(unitNodes, freeZone, 0, placedNodes ? 0
                    : yStart, isInGraphLayout);

            if (!mayContinue()) {
                return;
            }
        }

        layoutStepPerformed();
    }

    /**
     * Places the big nodes within the matrix that can not / do not need to be
     * placed in the "normal" way, that is, place them as big chunk of space.
     * 
     * @param nodes
     *            List of nodes to be layed out first.
     * @param wasNodePlaced
     *            Set to true if a node has already been placed in the matrix,
     *            that is, True if a node position was read from a node property.
     * @param movePermanent
     *            True if node positions have to be stored in the positions
     *            vector of the graph layout, false if a temporary move is
     *            necessary.
     * @return The offset of top of the free zone after layouting this node set.
     */
    private int placeTallNodes(ArrayList nodes, boolean wasNodePlaced,
            boolean movePermanent)
    {
        // Get the number of nodes to place first.
        int bigNodesCount = (nodes != null) ? nodes.size() : 0;
        int index = 0; // All the nodes at all.

        // With no big nodes, the later passes start at row 0.
        if (bigNodesCount < 1) {
            return 0;
        }

        // Some variables.
        int freeZoneOffset = 0; // Stores the y offset for a free zone

        // Be smart, when nothing special happened
        if (!wasNodePlaced) {
            // Just go downwards to place nodes
            for (int i = index; i < bigNodesCount; ++i) {
                // Break the loop if the layout has to be interrupted.
                if (!mayContinue()) {
                    // Tells layoutNodes the pass was interrupted, which differs from the 0
                    // returned when there are no big nodes.
                    return INVALID_INDEX;
                }

                // Get node
                NodeOnMatrix node = (NodeOnMatrix) nodes.get(i);
                // These nodes span at least all columns, so they are stacked at column 0, each
                // starting on the row below the previous one. Example: row spans 2 and 3 give
                // offsets 0 and 2, and 5 is returned.
                matrix.placeNode(node, 0, freeZoneOffset);
                positionNode(node, movePermanent);
                freeZoneOffset += node.getRowSpan();
            }
        }
        else {
            // Ouch, inject the first node in the matrix and search for free
            // zone for the rest
            NodeOnMatrix node = null;
            boolean finished = false;

            // Get first node
            node = (NodeOnMatrix) nodes.get(index);

            while (!finished) {
                // Break the loop if the layout has to be interrupted.
                if (!mayContinue()) {
                    return INVALID_INDEX;
                }

                // Check this zone is free
                int[] rect = matrix.findOccupiedZone(node, 0, freeZoneOffset);

                if (rect == null) {
                    // Place the node into the matrix
                    if (!mayContinue()) {
                        return INVALID_INDEX;
                    }

                    matrix.placeNode(node, 0, freeZoneOffset);
                    positionNode(node, movePermanent);
                    freeZoneOffset += node.getRowSpan();

                    // There's more nodes to place?
                    if (++index < bigNodesCount) {
                        node = (NodeOnMatrix) nodes.get(index);
                    }
                    else { // No
                        finished = true;
                    }
                }
                else {
                    // Go to free zone ouside the zone
                    freeZoneOffset = rect[1] + 1;
                }
            }
        }

        // Return the y where place nodes that remain.
        return freeZoneOffset;
    }

    /**
     * Places nodes on the matrix using the "wrapping" method. The latter means
     * that nodes are placed left to right, then in a downward direction.
     * 
     * @param nodes
     *            List of nodes to be layed out first.
     * @param wasNodePlaced
     *            Set to true if a node has already been placed in the matrix,
     *            that is, True if a node position was read from a node property.
     * @param freeZoneOffset
     *            The top of the free zone at the beginning of the free node
     *            layout.
     * @param movePermanent
     *            True if node positions have to be stored in the positions
     *            vector of the graph layout, false if a temporary move is
     *            necessary.
     */
    private void placeWrappedNodes(ArrayList nodes, boolean wasNodePlaced,
            int freeZoneOffset, boolean movePermanent)
    {
        // Get the number of nodes to place first.
        int normalNodesCount = (nodes == null) ? 0 : nodes.size();
        int index = 0; // From 0 to N
        if (normalNodesCount < 1) {
            return;
        }

        // Some variables.
        int pos = 0; // Position of the node as a column index.
        int yPos = freeZoneOffset; // The y position were to place nodes.
        // -10 means nothing has been placed on the current row yet. Once a node is placed,
        // rowOffset holds the tallest row span on the row, and that is how far yPos moves when the
        // row wraps. Example with 4 columns and spans (2x1), (1x2), (2x1): the first two nodes go
        // to columns 0 and 2 of row y. The third overflows (3 + 2 - 1 > 3) and goes to column 0 of
        // row y + 2.
        int rowOffset = -10; // Offset to use on y to compute next
                             // the next y pos.
        int lastValidX = matrix.getColumnCount() - 1;

        // Be smart, when nothing special happened
        if (!wasNodePlaced) {
            // Just go downwards to place nodes
            for (int i = index; i < normalNodesCount; ++i) {
                // Break the loop if the layout has to be interrupted.
                if (!mayContinue()) {
                    return;
                }

                // Get node
                NodeOnMatrix node = (NodeOnMatrix) nodes.get(i);

                // Check we can put this one to the right
                if (pos + node.getColumnSpan() - 1 > lastValidX) {
                    // A negative rowOffset here means the node does not fit even at the start of
                    // an empty row. Its column span exceeds the column count, so wrapping cannot
                    // help.
                    if (rowOffset < 0) { // Maybe a big node located at
                                         // the top of the matrix, there's no
                                         // space,
                                         // then throw an exception
                        LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
                                                         "graphlayout.expert.message.6410E",
                                                         Integer.valueOf(node.getColumnSpan()));
                    } /* End if */

                    // Move to next row
                    pos = 0;
                    yPos += rowOffset;
                    rowOffset = -10;
                } /* End if */

                // Place the node into the matrix
                matrix.placeNode(node, pos, yPos);
                positionNode(node, movePermanent);

                // Prepare next position
                pos += node.getColumnSpan();
                if (node.getRowSpan() > rowOffset) {
                    rowOffset = node.getRowSpan();
                }
            }
        }
        else {
            // Ouch, inject the first node in the matrix and search for free
            // zone for the rest
            NodeOnMatrix node = null;
            boolean finished = false;

            // Get first node
            node = (NodeOnMatrix) nodes.get(index);

            while (!finished) {
                // Break the loop if the layout has to be interrupted.
                if (!mayContinue()) {
                    return;
                }

                // Check we can put this one to the right
                if (pos + node.getColumnSpan() - 1 > lastValidX) {
                    // Nothing has been placed since the last wrap. Cells may still be held by
                    // nodes already in the matrix, so the search steps down one row instead of
                    // throwing.
                    if (rowOffset < 0) {
                        // Maybe a big node located at the top of the matrix,
                        // there's no space
                        // try one below
                        rowOffset = 1;
                    } /* End if */

                    // Move to next row
                    pos = 0;
                    yPos += rowOffset;
                    rowOffset = -10;
                } /* End if */

                // Check this zone is free
                int[] rect = matrix.findOccupiedZone(node, pos, yPos);

                if (rect == null) {
                    // Place the node into the matrix
                    matrix.placeNode(node, pos, yPos);
                    positionNode(node, movePermanent);
                    pos += node.getColumnSpan();

                    // There's more nodes to place?
                    if (++index < normalNodesCount) {
                        // Prepare next position
                        node = (NodeOnMatrix) nodes.get(index);
                        // rowOffset takes the row span of the node about to be placed, not the one
                        // just placed.
                        if (node.getRowSpan() > rowOffset) {
                            rowOffset = node.getRowSpan();
                        }
                    }
                    else { // No
                        finished = true;
                    }
                }
                else {
                    // Go to free zone ouside the zone
                    pos = rect[0] + 1;
                }
            }
        }
    }

    /**
     * Places unit nodes on the matrix using the "punch" method. The latter
     * means that the matrix is scanned from left to right, then next row from
     * up to down and a node is placed when a free spot is encountered.
     * 
     * @param nodes
     *            List of nodes to be layed out first.
     * @param wasNodePlaced
     *            Set to true if a node has already been placed in the matrix,
     *            that is, True if a node position was read from a node property.
     * @param xOffset
     *            X offset where to start in the matrix.
     * @param yOffset
     *            Y offset where to start in the matrix.
     * @param movePermanent
     *            True if node positions have to be stored in the positions
     *            vector of the graph layout, false if a temporary move is
     *            necessary.
     */
    private void placeUnitNodes(ArrayList nodes, boolean wasNodePlaced,
            int xOffset, int yOffset, boolean movePermanent)
    {
        // Get the number of nodes to place first.
        int unitNodesCount = (nodes == null) ? 0 : nodes.size();
        int index = 0; // From 0 to N
        if (unitNodesCount < 1) {
            return;
        }

        // Some variables.
        int pos = xOffset; // Position of the node as a column index.
        int yPos = yOffset; // The y position were to place nodes.
        int lastValidX = matrix.getColumnCount() - 1;

        // Be smart, when nothing special happened
        if (!wasNodePlaced) {
            // Just go downwards to place nodes
            for (int i = index; i < unitNodesCount; ++i) {
                // Break the loop if the layout has to be interrupted.
                if (!mayContinue()) {
                    return;
                }

                // Get node
                NodeOnMatrix node = (NodeOnMatrix) nodes.get(i);

                // Check we can put this one to the right
                if (pos > lastValidX) {
                    // Move to next row
                    pos = 0;
                    // A unit node occupies one cell, so wrapping moves down exactly one row.
                    // Example with 3 columns from (0, 0): four nodes go to columns 0, 1 and 2 of
                    // row 0 and column 0 of row 1.
                    yPos++;
                } /* End if */

                // Place the node into the matrix
                matrix.placeNode(node, pos, yPos);
                positionNode(node, movePermanent);

                // Prepare next position
                pos++;
            }
        }
        else {
            // Ouch, inject the first node in the matrix and search for free
            // zone for the rest
            NodeOnMatrix node = null;
            boolean finished = false;

            // Get first node
            node = (NodeOnMatrix) nodes.get(index);

            while (!finished) {
                // Break the loop if the layout has to be interrupted.
                if (!mayContinue()) {
                    return;
                }

                // Check we can put this one to the right
                if (pos > lastValidX) {
                    // Move to next row
                    pos = 0;
                    yPos++;
                } /* End if */

                // Check this zone is free
                if (matrix.isFree(node, pos, yPos)) {
                    // Place the node into the matrix
                    matrix.placeNode(node, pos, yPos);
                    positionNode(node, movePermanent);

                    // There's more nodes to place?
                    if (++index < unitNodesCount) {
                        // Prepare next position
                        node = (NodeOnMatrix) nodes.get(index);
                        // No need to move the position
                    }
                    else { // No
                        finished = true;
                    }
                }

                // Go to next available zone.
                pos++;
            }
        }
    }

    /**
     * Called when updating a layout in incremental mode. Goes thru the whole
     * vector of nodes to see which ones has been removed from the
     * graph-model, then puts the remaining fixed nodes into the matrix.
     * 
     * @param preserveFixed
     *            True if fixed nodes are to be preserved.
     */
    private void refreshNodes(boolean preserveFixed)
    {
        if (matrixNodes == null) {
            return;
        }

        // Some variables
        int nodeCount = matrixNodes.size();
        IlvGraphLayout layout = getLayout();
        IlvGraphModel model = getGraphModel();

        // Loop and eventually update those who has changed
        for (int i = 0; i < nodeCount; i++) {
            // Query node
            NodeOnMatrix node = (NodeOnMatrix) matrixNodes.get(i);

            // If node is not inside the graph model anymore, release it
            if (!model.isNode(node.getNode())) {
                // Free node
                node.release();
            }
            else {
                // Update the is fixed status
                node.setFixed(preserveFixed
                        && layout.isFixed(node.getNode()));
            }
        }

        // Loop again and put the fixed nodes that were not released
        for (int i = 0; i < nodeCount; i++) {
            // Query node
            NodeOnMatrix node = (NodeOnMatrix) matrixNodes.get(i);

            // Check
            if (!node.isReleased() && node.isFixed()) {
                matrix.insertFixedNode(model, layout, this, node);
            }
        }
    }

    // Overriden methods
    /**
     * Returns the bounding box of the graph-model node, unwrapping a
     * <code>NodeOnMatrix</code> if needed.
     * 
     * @param obj
     *            A node of the graph-model or its matrix representative.
     */
    @Override
    protected IlvRect getNodeBox(Object obj)
    {
        // Default case
        return super.getNodeBox(getGraphNode(obj));
    }

    /**
     * Moves a node to the position of its cells in the matrix, applying the
     * margins, the node alignment and the layout position.
     * 
     * @param matrixNode
     *            The node to move
     * @param movePermenent
     *            should the move be permenent, or not
     */
    private void positionNode(NodeOnMatrix matrixNode,
                              boolean movePermenent)
    {
        // Compute new position according to the node matrixNode index
        float x =
                matrixNode.getColumn() * getHorizontalGridOffset() + getLeftMargin();
        float y =
                matrixNode.getRow() * getVerticalGridOffset() + getTopMargin();

        // Get the bounding rectangle of the complete (tile) area dedicated to
        // this node.
        float tileBoxWidth = getHorizontalGridOffset() * matrixNode.getColumnSpan();
        float tileBoxHeight = getVerticalGridOffset() * matrixNode.getRowSpan();

        // Now, adapt the position depending on the horizontal
        // and vertical alignement of this node.
        Object node = matrixNode.getNode();
        IlvRect r = getNodeBox(node); // The node bounding rectangle.
        boolean invertedCoords = isInvertedCoords();

        // Just apply alignement in the other indexing scheme if orientation is
        // inverted.
        // We simulate the same VERTICAL alignment in the other indexing scheme
        // and
        // the same HORIZONTAL alignment in the other indexing scheme.
        // Finally, swap the result position to get the corresponding
        // (x, y) position in the final frame.
        if (invertedCoords) {
            // In inverted mode the horizontal alignment acts on the working y and the vertical
            // alignment on the working x. After the swap below, each lands on its screen axis.
            switch (getHorizontalAlignment(node)) {
            case 0: // center
                y +=
                        (tileBoxHeight - verticalMarginSum - getHeight(r)) * 0.5f;
                break;
            case 2: // end
                y += tileBoxHeight - verticalMarginSum - getHeight(r);
                break;
            default:
                // Nothing
            }

            switch (getVerticalAlignment(node)) {
            case 0: // center
                x +=
                        (tileBoxWidth - horizontalMarginSum - getWidth(r)) * 0.5f;
                break;
            case 4: // end
                x += tileBoxWidth - horizontalMarginSum - getWidth(r);
                break;
            default:
                // Nothing
            }
        }
        else {
            // Here for the non inverted coordinate case, the horizontal
            // alignment
            // applies to x and the vertical alignment to the y.
            switch (getHorizontalAlignment(node)) {
            case 0: // center
                // Centers the node in its tile minus both margins. Example: span 2 with offset 50
                // gives a tile 100 wide. With margins summing to 10 and a node 60 wide, x grows by
                // (100 - 10 - 60) * 0.5 = 15.
                x +=
                        (tileBoxWidth - horizontalMarginSum - getWidth(r)) * 0.5f;
                break;
            case 2: // end
                x += tileBoxWidth - horizontalMarginSum - getWidth(r);
                break;
            default:
                // Nothing
            }

            switch (getVerticalAlignment(node)) {
            case 0: // center
                y +=
                        (tileBoxHeight - verticalMarginSum - getHeight(r)) * 0.5f;
                break;
            case 4: // end
                y += tileBoxHeight - verticalMarginSum - getHeight(r);
                break;
            default:
                // Nothing
            }
        } /* End if */

        // Finally, move the node to its new final computed position
        Point2D.Float translationVector = getPosition();
        float xPos = 0;
        float yPos = 0;
        // The swap back to screen axes happens before the layout position is added, because that
        // position is already in the final frame.
        if (invertedCoords) {
            xPos = translationVector.x + y;
            yPos = translationVector.y + x;
        }
        else {
            xPos = translationVector.x + x;
            yPos = translationVector.y + y;
        }

        // Call the move on the base class, some features may be overriden there
        // (like the snap positions) so this is a mean to receive notifications
        // on the move.
        moveNode(node,
                 xPos,
                 yPos,
                 movePermenent);
    }

    /**
     * Detach the element a layout for dispose.
     */
    @Override
    public void detach()
    {
        // Only the matrix is dropped. matrixNodes keeps its entries, so an incremental layout
        // afterwards refreshes them into a new matrix.
        matrix = null;
        // Then call parent implementation
        super.detach();
    }

    /**
     * Set grid cell width for tiling gap on rows or columns. This is the
     * default offset used to place nodes on the matrix.
     */
    public final void setHorizontalGridOffset(float offset)
    {
        horizontalGridOffset = offset;
    }

    /**
     * Get grid cell width for tiling gap on rows or columns.
     * 
     * @see #setHorizontalGridOffset(float)
     */
    public final float getHorizontalGridOffset()
    {
        // When inverted, this returns the other field so the placement code can always treat
        // columns as horizontal. The margin getters below swap the same way: top with left, bottom
        // with right.
        return isInvertedCoords()
                ? verticalGridOffset : horizontalGridOffset;
    }

    /**
     * Set grid cell height for tiling gap on rows or columns. This is the
     * default offset used to place nodes on the matrix.
     */
    public final void setVerticalGridOffset(float offset)
    {
        verticalGridOffset = offset;
    }

    /**
     * Get grid cell height for tiling gap on rows or columns.
     * 
     * @see #setVerticalGridOffset(float)
     */
    public final float getVerticalGridOffset()
    {
        return isInvertedCoords()
                ? horizontalGridOffset : verticalGridOffset;
    }

    /**
     * Set the top margin.
     */
    public final void setTopMargin(float m)
    {
        topMargin = m;
    }

    /**
     * Get the top margin.
     */
    public final float getTopMargin()
    {
        return isInvertedCoords() ? leftMargin : topMargin;
    }

    /**
     * Set the bottom margin.
     */
    public final void setBottomMargin(float m)
    {
        bottomMargin = m;
    }

    /**
     * Get the bottom margin.
     */
    public final float getBottomMargin()
    {
        return isInvertedCoords() ? rightMargin : bottomMargin;
    }

    /**
     * Set the left margin.
     */
    public final void setLeftMargin(float m)
    {
        leftMargin = m;
    }

    /**
     * Get the left margin.
     */
    public final float getLeftMargin()
    {
        return isInvertedCoords() ? topMargin : leftMargin;
    }

    /**
     * Set the right margin.
     */
    public final void setRightMargin(float m)
    {
        rightMargin = m;
    }

    /**
     * Get the right margin.
     */
    public final float getRightMargin()
    {
        return isInvertedCoords() ? bottomMargin : rightMargin;
    }

    // Static helpers

    /**
     * Compute rounded ceiling expression.
     * 
     * @param dividend
     *            The dividend for the integer division
     * @param divisor
     *            The divisor for the integer division
     * @return The integer division expression using the ceiling function.
     */
    static int ceilRatio(float dividend, float divisor)
    {
        // Math.round of a double returns a long, hence the cast to int. Example: ceilRatio(7, 2)
        // is 4 and floorRatio(7, 2) is 3.
        return (int) Math.round(Math.ceil(dividend / divisor));
    }

    /**
     * Compute rounded flooring expression.
     * 
     * @param dividend
     *            The dividend for the integer division
     * @param divisor
     *            The divisor for the integer division
     * @return The integer division expression using the flooring function.
     */
    static int floorRatio(float dividend, float divisor)
    {
        return (int) Math.round(Math.floor(dividend / divisor));
    }

    // Private member functions

    /**
     * This method give you the total number of row/column that we can handle
     * in the space region, according to the offset between row/column.
     */
    final int getMaxGridSize()
    {
        // just take account of the bounding box width:
        return Math.max(1,
                        (int) Math.floor(getMaxDimension()
                                / getHorizontalGridOffset()));
    }

    /**
     * Special traversal methods that get the real node stored into the graph
     * model instead of the node matrix that is temporarily used in this
     * algorithm.
     * 
     * @param obj
     *            A node of the graph-model or its matrix representative.
     */
    @Override
    protected Object getGraphNode(Object obj)
    {
        // Lets the overridden traversal methods accept either a NodeOnMatrix or a graph-model
        // node.
        if (obj instanceof NodeOnMatrix) {
            return ((NodeOnMatrix) obj).getNode();
        }
        return obj;
    }

    // Sort helpers
    /**
     * Private method to sort node lists.
     * 
     * @param nodeList
     *            The list of node to sort.
     */
    private final void sortNodeList(ArrayList nodeList)
    {
        sortNodesVector(nodeSorter,
                        nodeList);
    }

    // Nested classes
    /**
     * Stable sort of nodes by descending height.
     */
    private final class SortNodesByDescendingMatrixNodeHeight
        extends IlvArrayStableSort
    {
        @Override
        protected final boolean compare(Object obj1,
                                        Object obj2)
        {
            // Equal row spans compare true as well as greater ones, which gives descending order
            // by row span.
            return (((NodeOnMatrix) obj1).getRowSpan() >= ((NodeOnMatrix) obj2).getRowSpan());
        }
    }

}
