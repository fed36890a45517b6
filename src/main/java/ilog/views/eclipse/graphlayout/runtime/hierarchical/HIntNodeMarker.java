package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Holds one int per node, indexed by numID. IDs must be below the node count taken at
 * construction, so nodes added later cannot be marked.
 */
final class HIntNodeMarker
{
    // The value of each node. Nodes are listed in an array parallel to the list
    // of registered nodes in the owner graph.
    private int[] values;

    HIntNodeMarker(HGraph graph)
    {
        int count = graph.getNumberOfNodes();
        values = new int[count];
        graph.clearNodes();
    }

    void clear()
    {
        // After clear, every access throws NullPointerException until a new marker is built.
        values = null;
    }

    void setValue(HNode node, int value)
    {
        int id = node.getNumID();
        values[id] = value;
    }

    /**
     * Returns the value of a node.
     * @param node The node.
     * @return The value of the node.
     */
    int getValue(HNode node)
    {
        return values[node.getNumID()];
    }

    /**
     * Adds an amount to the value of a node.
     * @param node The node.
     * @param value The amount to add.
     */
    void addValue(HNode node, int value)
    {
        values[node.getNumID()] += value;
    }

    /**
     * Fills the array with the specified value.
     * @param value The value to fill the array with.
     */
    void fill(int value)
    {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }
}
