/*
 * Keeps one float per graph node in an array indexed by node number and sized to the node count at
 * construction.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

final class HFloatNodeMarker
{
    
    private float[] values;

    HFloatNodeMarker(HGraph graph)
    {
        values = new float[graph.getNumberOfNodes()];
        graph.clearNodes();
    }

    /**
     * After this, every other method throws NullPointerException.
     */
    void clear()
    {
        values = null;
    }

    void setValue(HNode node, float value)
    {
        values[node.getNumID()] = value;
    }

    float getValue(HNode node)
    {
        return values[node.getNumID()];
    }

    void addValue(HNode node, float addedValue)
    {
        values[node.getNumID()] += addedValue;
    }

    void fill(float value)
    {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }
}
