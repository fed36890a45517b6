/*
 * Collects nodes into one row and then positions them. placeNodes fills the row from a sorted list
 * while the width limit and the per-row node count allow, keeping width and height as running
 * totals through addNode. arrange recomputes those totals from the current node boxes, then moves
 * each node along the row, forward or in reverse, aligned across the row. removeNode leaves the
 * totals stale until the next arrange.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A row of a {@link RowsCollection}, in the working frame of its
 * {@link GraphOnRowsOrColumns}: the nodes side by side, separated by the
 * horizontal gap. The width of the row is the sum of the node widths and the
 * gaps between them; its height is the height of its highest node.
 */
final class Row
    implements Serializable
{
    /**
     * Nodes in the order they were added, which is also the order in which arrange lays them out.
     */
    private ArrayList nodes = new ArrayList(20);
    /**
     * Running totals kept by addNode; only clear and recomputeSize reset them.
     */
    private float width;
    private float height;

    Row()
    {
    }

    int getNodeCount()
    {
        return nodes.size();
    }

    Object getNode(int i)
    {
        return nodes.get(i);
    }

    /**
     * Returns the sum of the node widths and of the gaps between the nodes.
     */
    float getWidth()
    {
        return width;
    }

    /**
     * Returns the height of the row.
     */
    float getHeight()
    {
        return height;
    }

    void clear()
    {
        nodes.clear();
        width = 0;
        height = 0;
    }

    /**
     * Appends the node at the end of the row.
     */
    void addNode(GraphOnRowsOrColumns graph, Object node, Rectangle2D.Float box, float hGap)
    {
        // The gap is counted only between nodes: three nodes of width 10 with a gap of 5 give 40.
        if (!nodes.isEmpty()) {
            width += hGap;
        }
        width += graph.getWidth(box);
        height = Math.max(height, graph.getHeight(box));
        nodes.add(node);
    }

    /**
     * Removes the node from the row. The size of the row is recomputed when
     * the row is arranged.
     */
    void removeNode(Object node)
    {
        nodes.remove(node);
    }

    /**
     * Appends the nodes of the list from index <code>pos</code> on, as long
     * as they fit: the width of the row stays within
     * <code>maxRowWidth</code> and the row holds no more nodes than the graph
     * allows per row. An empty row always takes one node, so that a node
     * wider than the row still gets a row of its own.
     * 
     * @return The index of the first node not taken.
     */
    int placeNodes(ArrayList sortedNodes,
                   GraphOnRowsOrColumns graph,
                   int pos,
                   float hGap,
                   float maxRowWidth,
                   boolean redraw)
    {
        // A limit of zero or below is treated as one node per row.
        int maxNodes = Math.max(1, graph.getMaxNumberOfNodesPerRowOrColumn());
        int n = sortedNodes.size();
        while (pos < n && nodes.size() < maxNodes) {
            Object node = sortedNodes.get(pos);
            Rectangle2D.Float box = graph.getNodeBox(node);
            // Width the row would have with this node: row width 50, gap 5 and node 30 give 85,
            // which stops the loop when maxRowWidth is 80.
            float newWidth = graph.getWidth(box) + (nodes.isEmpty() ? 0 : width + hGap);
            // The first node of an empty row is always taken, so the loop always advances pos,
            // even for a node wider than maxRowWidth.
            if (!nodes.isEmpty() && newWidth > maxRowWidth) {
                break;
            }
            addNode(graph, node, box, hGap);
            pos++;
        }
        return pos;
    }

    /**
     * Moves the nodes of the row to their place: from <code>x</code> to the
     * right, or when <code>reverse</code> is set from <code>x</code> to the
     * left, separated by the gap; the top of the row is at <code>y</code> and
     * each node is aligned across the row (top, center or bottom) as the
     * alignment says, or as its own alignment says when it is mixed.
     */
    void arrange(GraphOnRowsOrColumns graph,
                 float x,
                 float y,
                 float hGap,
                 int alignment,
                 boolean reverse,
                 boolean redraw)
    {
        // The sizes are recomputed, since the nodes may have changed since they joined the row.
        recomputeSize(graph, hGap);
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            Object node = nodes.get(i);
            Rectangle2D.Float box = graph.getNodeBox(node);
            float w = graph.getWidth(box);
            float h = graph.getHeight(box);
            // MIXED defers to each node's own alignment; any other value applies to every node.
            int align = (alignment == Graph.MIXED) ? graph.getAlignmentAcrossRow(node) : alignment;
            float ny = y;
            if (align == Graph.CENTER) {
                // Centering splits the spare height: a row height of 40 and a node height of 20
                // put the node 10 below y.
                ny += (height - h) * 0.5f;
            }
            else if (align == Graph.BOTTOM) {
                ny += height - h;
            }
            float nx;
            // In reverse, x is the right edge of the next node, so its left side is x - w, and x
            // then moves left by the width and the gap.
            if (reverse) {
                nx = x - w;
                x -= w + hGap;
            }
            else {
                nx = x;
                x += w + hGap;
            }
            graph.moveNodeInWorkingFrame(node, nx, ny, redraw);
        }
    }

    private void recomputeSize(GraphOnRowsOrColumns graph, float hGap)
    {
        // Rebuilt into a new list because addNode appends to nodes while the old list is walked;
        // the order is kept.
        ArrayList old = nodes;
        nodes = new ArrayList(old.size() + 1);
        width = 0;
        height = 0;
        for (int i = 0; i < old.size(); i++) {
            Object node = old.get(i);
            addNode(graph, node, graph.getNodeBox(node), hGap);
        }
    }
}
