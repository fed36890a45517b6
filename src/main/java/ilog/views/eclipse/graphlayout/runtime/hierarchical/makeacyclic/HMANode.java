/*
 * Tracks, for one graph node, running totals of the priorities of its incoming and outgoing edges,
 * plus how many of each are unbreakable. The overridden add and remove edge methods first let the
 * base class change the adjacency and then update these totals, but only while the owning HMAGraph
 * has priorities enabled. The totals therefore cover only edges added or removed while that flag
 * was on, and resetPriorities sets all four back to zero.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;

public class HMANode extends HTBaseNode
{
    /**
     * Sum of the priorities of incoming edges, changed only by addInEdgePriority,
     * removeInEdgePriority and resetPriorities.
     */
    private float inPriorityTotal = 0.0F;

    private float outPriorityTotal = 0.0F;

    /**
     * Number of incoming edges marked unbreakable, updated together with inPriorityTotal.
     */
    private int inUnbreakableCount = 0;

    private int outUnbreakableCount = 0;

    // Ordering number of the node; -1 until it is set.
    private int orderingNumber = -1;
    
    final public void setOrderingNumber(int i) {
    	orderingNumber = i;
    }
    
    final public int getOrderingNumber() {
    	return orderingNumber;
    }
    
    final float getInPriorityTotal()
    {
        return inPriorityTotal;
    }

    final float getOutPriorityTotal()
    {
        return outPriorityTotal;
    }

    final int getInUnbreakableCount()
    {
        return inUnbreakableCount;
    }

    final int getOutUnbreakableCount()
    {
        return outUnbreakableCount;
    }

    final void resetPriorities()
    {
        outPriorityTotal = 0.0F;
        inPriorityTotal = 0.0F;
        outUnbreakableCount = 0;
        inUnbreakableCount = 0;
    }

    final void addInEdgePriority(HMAEdge edge)
    {
        inPriorityTotal = inPriorityTotal + edge.getPriority();
        if (edge.isUnbreakable())
        {
            inUnbreakableCount = inUnbreakableCount + 1;
        }
    }

    final void addOutEdgePriority(HMAEdge edge)
    {
        outPriorityTotal = outPriorityTotal + edge.getPriority();
        if (edge.isUnbreakable())
        {
            outUnbreakableCount = outUnbreakableCount + 1;
        }
    }

    final void removeInEdgePriority(HMAEdge edge)
    {
        inPriorityTotal = inPriorityTotal - edge.getPriority();
        // Clamps to zero when the subtraction goes negative or no incoming edge is left, so float
        // rounding leaves no residue; for example 0.1 + 0.2 - 0.2 - 0.1 may not give exactly 0,
        // and it is reset here once the indegree is 0.
        if ((inPriorityTotal < 0.0F) || (getIndegree() == 0))
        {
            inPriorityTotal = 0.0F;
        }
        if (edge.isUnbreakable())
        {
            inUnbreakableCount = inUnbreakableCount - 1;
        }
    }

    final void removeOutEdgePriority(HMAEdge edge)
    {
        outPriorityTotal = outPriorityTotal - edge.getPriority();
        if ((outPriorityTotal < 0.0F) || (getOutdegree() == 0))
        {
            outPriorityTotal = 0.0F;
        }
        if (edge.isUnbreakable())
        {
            outUnbreakableCount = outUnbreakableCount - 1;
        }
    }

    @Override
    public final void addOutEdge(HTBaseEdge edge)
    {
        super.addOutEdge(edge);
        // The casts require the owner to be an HMAGraph and the edge to be an HMAEdge.
        if (((HMAGraph) getOwnerBaseGraph()).isPriorityEnabled())
        {
            addOutEdgePriority((HMAEdge) edge);
        }
    }

    @Override
    public final void addInEdge(HTBaseEdge edge)
    {
        super.addInEdge(edge);
        if (((HMAGraph) getOwnerBaseGraph()).isPriorityEnabled())
        {
            addInEdgePriority((HMAEdge) edge);
        }
    }

    @Override
    public final void removeOutEdge(HTBaseEdge edge)
    {
        super.removeOutEdge(edge);
        if (((HMAGraph) getOwnerBaseGraph()).isPriorityEnabled())
        {
            removeOutEdgePriority((HMAEdge) edge);
        }
    }

    @Override
    public final void removeInEdge(HTBaseEdge edge)
    {
        // The base removal runs first, so getIndegree in removeInEdgePriority already excludes
        // this edge and can trigger the reset to zero.
        super.removeInEdge(edge);
        if (((HMAGraph) getOwnerBaseGraph()).isPriorityEnabled())
        {
            removeInEdgePriority((HMAEdge) edge);
        }
    }

    final HMAEdgeIterator outEdgeIterator()
    {
        return new HMAOutEdgeIterator(this);
    }

    final HMAEdgeIterator inEdgeIterator()
    {
        return new HMAInEdgeIterator(this);
    }

    public final HMAEdgeIterator getHMAEdges()
    {
        return new HMAAdjEdgeIterator(this);
    }

    /**
     * Raises each outgoing edge whose priority is below minPriority up to it; with floor 1,
     * priorities 0.5 and 2 become 1 and 2. The node's stored totals are not changed by this loop.
     */
    public final void setMinOutPriority(float minPriority)
    {
        HMAEdgeIterator iter = outEdgeIterator();
        while (iter.hasNext())
        {
            HMAEdge edge = iter.next();
            if (edge.getPriority() < minPriority)
            {
                edge.setPriority(minPriority);
            }
        }
    }

    /**
     * Same floor rule as setMinOutPriority, applied to incoming edges.
     */
    public final void setMinInPriority(float minPriority)
    {
        HMAEdgeIterator iter = inEdgeIterator();
        while (iter.hasNext())
        {
            HMAEdge edge = iter.next();
            if (edge.getPriority() < minPriority)
            {
                edge.setPriority(minPriority);
            }
        }
    }
}
