/*
 * Shared contract of the HLV edge iterators, which return edges typed as HLVEdge in either
 * direction.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

public interface HLVEdgeIterator {
    public abstract boolean hasNext();
    
    public abstract boolean hasPrev();
    
    public abstract HLVEdge next();
    
    public abstract HLVEdge prev();
}
