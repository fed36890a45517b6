package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAGraph;

/**
 * An HLVGraph represents a directed or undirected Graph.
 */
public class HLVGraph extends HMAGraph {

    /**
     * The methods adds a new egde. In addition, for every in-edge of the
     * target node whose source node has an upper group link, the method
     * adds a zero-priority edge from the source node to that node, unless
     * that node already has an edge to the source node.
     *
     * @param edge the edge to add
     * @param source the source node of the edge
     * @param target the target node of the edge
     */
    public final void addEdgeWithGroupCheck(HLVEdge edge, HLVNode source, HLVNode target) {
        HLVEdge tempEdge;
        HLVNode temp;
        HLVEdgeIterator eit = target.inEdgeIterator();
        while (eit.hasNext()) {
        	HLVEdge  e = eit.next();
            temp = e.getHLVSource();
            // The helper edge has zero priority, so it adds no weight to average levels. It is
            // skipped when temp already has an edge to source.
            if (temp.hasUpperGroupLink() && !hasEdgeFrom(source, temp)) {
                tempEdge = new HLVEdge((float) 0);
                tempEdge.setMinSpan(Integer.MIN_VALUE);
                // The real edge is added last, so the scan over the target's in-edges does not
                // meet it.
                super.addEdge(tempEdge, source, temp);
            }
        }
        super.addEdge(edge, source, target);
    }

    /*
     * Checks whether the input node has an incoming edge from
     * the input node source.
     */
    private boolean hasEdgeFrom(HLVNode node, HLVNode source) {
        HLVEdgeIterator eit = node.inEdgeIterator();
        while (eit.hasNext())
            if (eit.next().getHLVSource() == source)
                return true;
        return false;
    }

    /**
     * Updates the group link flags of all nodes.
     */
    public void updatePropagationFlags() {
        HLVNodeIterator niter = getNodes(false);

        while (niter.hasNext()) {
        	HLVNode p = niter.next();
            p.propagateGroupFlags();
        }
    }

    /**
     * Gets an iterator to iterate over all nodes in the graph.
     *
     * @param direction the direction of the iteration
     * @return the node iterator
     */
    public final HLVNodeIterator getNodes(boolean direction) {
        // Each call returns a fresh iterator positioned at one end of the node list.
        return new HLVGraphNodeIterator(this, direction);
    }

    /**
     * Gets an iterator to iterate over all edges in the graph.
     *
     * @param direction the direction of the iteration
     * @return the edge iterator
     */
    public final HLVEdgeIterator getEdges(boolean direction) {
        return new HLVGraphEdgeIterator(this, direction);
    }
}
