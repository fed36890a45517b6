package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;

/**
 * Bit 1 of _flags marks a reversed edge, bit 2 a 2-cycle edge, and bit 4 an unbreakable edge.
 */
public class HMAEdge extends HTBaseEdge {

    private float priority;

    protected short _flags;

    /**
     * Creates an edge, given a priority.
     * 
     * @param priority
     *            priority of the edge
     */
    public HMAEdge(float priority) {
        // The constructor keeps the priority as given. Only setPriority clamps it.
        super();
        this.priority = priority;
        _flags = 0;
    }

    /**
     * Returns the source node of the edge.
     * 
     * @return the source node of the edge.
     */
    public HMANode getHMASource() {
        return (HMANode) _source;
    }

    /**
     * Returns the target node of the edge.
     * 
     * @return the target node of the edge.
     */
    public HMANode getHMATarget() {
        return (HMANode) _target;
    }

    /**
     * Returns the opposite node of the edge.
     * 
     * @return the opposite node of the edge.
     */
    public HMANode getHMAOpposite(HMANode node) {
        // Any node that is not the source gets the target, and the target gets the source. This
        // includes a node that is not on the edge.
        if (node == _source) {
            return (HMANode) _target;
        } else {
            return (HMANode) _source;
        }
    }

    /**
     * Returns the priority of the edge.
     * 
     * @return the priority of the edge.
     */
    public float getPriority() {
        return priority;
    }

    /**
     * Sets the priority of the edge.
     * 
     * @param priority
     *            the priority to assign to the edge.
     */
    public void setPriority(float priority) {
        // The priority is clamped to the range from 0.1 to 10000. For example, -3 becomes 0.1 and
        // 20000 becomes 10000.
        if (priority <= 0)
            priority = 0.1f;
        else if (priority > 10000)
            priority = 10000;

        // The owner graph must be an HMAGraph. The old priority leaves the end nodes' totals
        // before the change and the new one joins them after, so the totals stay equal to the sum.
        if (((HMAGraph) getOwnerBaseGraph()).isPriorityUpdateEnabled()) {
            ((HMANode) _source).removeOutEdgePriority(this);
            ((HMANode) _target).removeInEdgePriority(this);
        }
        this.priority = priority;

        if (((HMAGraph) getOwnerBaseGraph()).isPriorityUpdateEnabled()) {
            ((HMANode) _source).addOutEdgePriority(this);
            ((HMANode) _target).addInEdgePriority(this);
        }
    }

    /**
     * Returns true if the edge is unbreakable.
     * 
     * @return true if the edge is unbreakable.
     */
    public boolean isUnbreakable() {
        return (_flags & 4) != 0;
    }

    /**
     * Makes the edge unbreakable.
     */
    public void makeUnbreakable() {
        _flags |= 4;
    }

    //-----------------------------------------------------------
    // isTwoCycle

    boolean isTwoCycle() {
        return (_flags & 2) != 0;
    }

    //-----------------------------------------------------------
    // markTwoCycle

    void markTwoCycle() {
        _flags |= 2;
    }

    //-----------------------------------------------------------
    // isReversed

    boolean isReversed() {
        return (_flags & 1) != 0;
    }

    //-----------------------------------------------------------
    // toggleReversed

    void toggleReversed() {
        // Toggling twice restores the original flag.
        if (isReversed()) {
            _flags &= ~1;
        } else {
            _flags |= 1;
        }
    }
}
