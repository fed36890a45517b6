/*
 * Holds one boolean flag per graph node in an array indexed by node number and sized to the node
 * count.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

final class HBooleanNodeMarker
{
    
    private boolean[] markers;

    HBooleanNodeMarker(HGraph graph)
    {
        markers = new boolean[graph.getNumberOfNodes()];
        graph.clearNodes();
    }

    /**
     * After this, any get or set throws NullPointerException.
     */
    void clear()
    {
        markers = null;
    }

    void setMarker(HNode node, boolean marker)
    {
        markers[node.getNumID()] = marker;
    }

    boolean getMarker(HNode node)
    {
        return markers[node.getNumID()];
    }

}
