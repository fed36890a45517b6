package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdge;

/**
 * An HLVEdge holds information for creating hierarchical layout by
 * using a leveling algorithm. Each Edge object holds a priority value
 * and integer value _minSpan, which defines the minimum difference
 * of the level numbers of the connected nodes.
 */
final public class HLVEdge extends HMAEdge
{
    // minimum span between the source and target node.
    protected int _minSpan;

    /**
     * Creates a new HLVedge.
     * 
     * @param priority the priority of the edge
     */
    public HLVEdge(float priority) {
        super(priority);
        // A minimum span of 0 lets both ends share a level.
        _minSpan = 0;
    }
    
    /**
     * Creates a new HLVedge.
     * 
     * @param priority the priority of the edge 
     * @param minSpan the minimum span of the edge
     */
    public HLVEdge(float priority, int minSpan) {
        super(priority);
        _minSpan = minSpan;
    }
    
    /**
     * Gets the source node of this edge.
     * 
     * @return the source node
     */
    public HLVNode getHLVSource() {
        return (HLVNode) _source;
    }
    
    /**
     * Gets the target node of this edge.
     * 
     * @return the target node
     */
    public HLVNode getHLVTarget() {
        return (HLVNode) _target;
    }
    
    /**
     * Gets the Other side of this edge, given the specified node. This
     * can be the source or the target node.
     * 
     * @param nd one side of the edge
     * @return the other side of the edge
     */
    public HLVNode getOpposite(HLVNode nd) {
        // nd must be one end of this edge.
        return (HLVNode) getOppositeBaseNode(nd);
    }
    
    /**
     * Gets the minimum span of the edge.
     * 
     * @return the minimum span of the edge
     */
    public int getMinSpan() {
        return _minSpan;
    }

    /**
     * Sets the minimum span of the edge.
     * 
     * @param span the minimum span
     */
    public void setMinSpan(int span) {
        // Any value is accepted. HLVGraph stores Integer.MIN_VALUE for its helper edges.
        _minSpan = span;
    }
}
