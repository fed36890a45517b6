package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMANode;

/**
 * A node of the leveling pass. Its level is kept in the inherited ordering number. minLevel and
 * maxLevel bound the levels it may still take. A group link ties its level to another node at a
 * fixed offset.
 */
public final class HLVNode extends HMANode {

    private int minLevel;
    private int maxLevel;
    private HLVBlock block;
    private HLVNode groupNode;
    private int groupOffset;
    /**
     * Bit 1 marks this node as a pending target of min-level propagation and bit 2 of max-level
     * propagation. Only propagateGroupFlags sets them.
     */
    protected short _flags;

    static final int NO_LEVEL = -1;
    static final int ZERO_LEVEL = 0;
    static final int MAX_LEVEL = Integer.MAX_VALUE;

    /**
     * Creates a node.
     */
    public HLVNode() {
        // Because the level is the ordering number, NO_LEVEL here is what lets setMinLevelNumber
        // and setMaxLevelNumber accept changes.
        setOrderingNumber(NO_LEVEL);
        minLevel = ZERO_LEVEL;
        maxLevel = MAX_LEVEL;
        groupNode = null;
        groupOffset = 0;
        _flags = 0;
    }

    /**
     * Get the block the node is part of.
     */
    HLVBlock getBlock() {
        return block;
    }

    /**
     * Set the block the node is part of.
     * 
     * @param block The block
     */
    void setBlock(HLVBlock block) {
        this.block = block;
    }

    /**
     * Returns <code>true</code> if the node is linked to another group node
     * with a positive level offset.
     * 
     * @return <code>true</code> if the node has an upper group link.
     */
    boolean hasUpperGroupLink() {
        // An offset of zero counts as neither an upper nor a lower link, so such a link never
        // propagates anything.
        return groupOffset > 0 && groupNode != null;
    }

    /**
     * Returns <code>true</code> if the node is linked to another group node
     * with a negative level offset.
     * 
     * @return <code>true</code> if the node has a lower group link.
     */
    boolean hasLowerGroupLink() {
        return groupOffset < 0 && groupNode != null;
    }

    /**
     * Sets a link to another group node.
     * 
     * @param groupNode
     *            the group node
     * @param groupOffset
     *            the difference between the levels
     */
    public void connectToOtherGroupNode(HLVNode groupNode, int groupOffset) {
        this.groupNode = groupNode;
        this.groupOffset = groupOffset;
    }

    /**
     * Returns the level number of the node.
     * 
     * @return the level number of the node, or {@link #NO_LEVEL NO_LEVEL} if
     *         the node has not yet been assigned.
     */
    public int getLevelNumber() {
        return getOrderingNumber();
    }

    /**
     * Returns the minimum level number of the node.
     * 
     * @return the minimum level number of the node (default is
     *         {@link #ZERO_LEVEL ZERO_LEVEL}).
     */
    public int getMinLevelNumber() {
        return minLevel;
    }

    /**
     * Returns the maximum level number of the node.
     * 
     * @return the maximum level number of the node (default is
     *         {@link #MAX_LEVEL MAX_LEVEL}).
     */
    public int getMaxLevelNumber() {
        return maxLevel;
    }

    /**
     * Limits the level number between the minimum and maximum level numbers.
     * 
     * @param level
     *            the level number.
     * @return the level number limited by the minimum or maximum level numbers.
     */
    public int limitLevelNumber(int level) {
        // The min is tested first, so if minLevel ever exceeded maxLevel the result would be
        // minLevel.
        if (level < minLevel) {
            return minLevel;
        } else if (level > maxLevel) {
            return maxLevel;
        } else {
            return level;
        }
    }

    /**
     * Assigns a level number to the node. The level is propagated as minimum
     * and maximum level to the connected nodes.
     * 
     * @param num
     *            A level number limited between the minimum and maximum level
     *            numbers.
     */
    public void setLevelNumber(int num) {
        setOrderingNumber(num);
        // With an upper group link, propagateMinLevel already pushes the min to the out-targets,
        // so skipping it here avoids doing it twice.
        if (!hasUpperGroupLink()) {
            applyMinToOutTargets(num);
        }
        propagateMinLevel(num);
        propagateMaxLevel(num);
    }

    /**
     * Sets the minimum level number of the node.
     * 
     * @param num
     *            The minimum level number, that must not be greater than the
     *            maximum level number currently assigned to the node.
     */
    public void setMinLevelNumber(int num) {
        // Bounds only tighten. A value that does not raise the min or would pass the max is
        // ignored, and so is any call once a level is assigned. Each accepted call strictly raises
        // minLevel without passing maxLevel, which keeps the recursive propagation finite.
        if (getLevelNumber() == NO_LEVEL && num <= maxLevel && num > minLevel) {
            minLevel = num;
            propagateMinLevel(num);
        }
    }

    /**
     * Sets the maximum level number of the node.
     * 
     * @param num
     *            The maximum level number.
     */
    public void setMaxLevelNumber(int num) {
        // Mirror of setMinLevelNumber: the max only goes down, never below the min, and only while
        // the node is unassigned.
        if (getLevelNumber() == NO_LEVEL && (num >= minLevel && num < maxLevel)) {
            maxLevel = num;
            propagateMaxLevel(num);
        }
    }

    final HLVEdgeIterator outEdgeIterator() {
        return new HLVOutEdgeIterator(this);
    }

    final HLVEdgeIterator inEdgeIterator() {
        return new HLVInEdgeIterator(this);
    }

    final HLVEdgeIterator getAdjEdgeIterator() {
        return new HLVAdjEdgeIterator(this);
    }

    private boolean isMinPending() {
        return (_flags & 1) != 0;
    }

    private void markMinPending() {
        _flags |= 1;
    }

    private boolean isMaxPending() {
        return (_flags & 2) != 0;
    }

    private void markMaxPending() {
        _flags |= 2;
    }

    /**
     * Propagates group information along the edges to which the node is
     * connected.
     */
    void propagateGroupFlags() {
        // Targets get bit 2, so their max changes later flow back to sources that have an upper
        // group link.
        if (hasUpperGroupLink()) {
            // mark all target nodes as
            // targets of propagation of max levels
            HLVEdgeIterator outIterator = outEdgeIterator();
            while (outIterator.hasNext()) {
                HLVNode t = outIterator.next().getHLVTarget();
                t.markMaxPending();
            }
        }

        if (hasLowerGroupLink()) {
            // mark all source nodes as
            // targets of propagation of min levels
            HLVEdgeIterator iterator = inEdgeIterator();
            while (iterator.hasNext()) {
                HLVNode n = iterator.next().getHLVSource();
                n.markMinPending();
            }
        }
    }

    /**
     * For example, with an upper group link and an out-edge of min span 1, a min level of 3 raises
     * that target's min to 4. With a lower link of offset -2, the group node's min becomes 1.
     */
    void propagateMinLevel(int minLevel) {
        if (hasUpperGroupLink()) {
            applyMinToOutTargets(minLevel);
        } else if (isMinPending()) {
            applyMinToPendingTargets(minLevel);
        }

        if (hasLowerGroupLink()) {
            groupNode.setMinLevelNumber(minLevel + groupOffset);
        }
    }

    void propagateMaxLevel(int maxLevel) {
        if (hasLowerGroupLink()) {
            applyMaxToInSources(maxLevel);
        } else if (isMaxPending()) {
            applyMaxToPendingSources(maxLevel);
        }

        if (hasUpperGroupLink()) {
            // If maxLevel is still MAX_LEVEL, adding a positive offset wraps to a negative number,
            // and setMaxLevelNumber ignores it because it lies below the min.
            groupNode.setMaxLevelNumber(maxLevel + groupOffset);
        }
    }

    void applyMinToOutTargets(int minLevel) {
        // update targets min level regarding the given minLevel
        HLVEdgeIterator iterator = outEdgeIterator();
        while (iterator.hasNext()) {
            HLVEdge e = iterator.next();
            int minSpan = e.getMinSpan();
            // A target must lie at least minSpan levels after its source, e.g. min level 2 with
            // span 1 gives the target a min of 3.
            e.getHLVTarget().setMinLevelNumber(minLevel + minSpan);
        }
    }

    void applyMaxToInSources(int maxLevel) {
        // update sources max level regarding the given maxLevel
        HLVEdgeIterator iterator = inEdgeIterator();
        while (iterator.hasNext()) {
            HLVEdge e = iterator.next();
            int minSpan = e.getMinSpan();
            // A source must lie at least minSpan levels before its target, e.g. max level 7 with
            // span 2 gives the source a max of 5.
            e.getHLVSource().setMaxLevelNumber(maxLevel - minSpan);
        }
    }

    void applyMinToPendingTargets(int minLevel) {
        // update pending targets
        HLVEdgeIterator iterator = outEdgeIterator();
        while (iterator.hasNext()) {
            HLVEdge e = iterator.next();
            int minSpan = e.getMinSpan();
            HLVNode t = e.getHLVTarget();
            // Only targets with a lower group link are updated, which are the nodes that marked
            // this one as min pending.
            if (t.hasLowerGroupLink()) {
                t.setMinLevelNumber(minLevel + minSpan);
            }
        }
    }

    void applyMaxToPendingSources(int maxLevel) {
        // update pending sources
        HLVEdgeIterator iterator = inEdgeIterator();
        while (iterator.hasNext()) {
            HLVEdge e = iterator.next();
            int minSpan = e.getMinSpan();
            HLVNode s = e.getHLVSource();
            // Only sources with an upper group link are updated, which are the nodes that marked
            // this one as max pending.
            if (s.hasUpperGroupLink()) {
                s.setMaxLevelNumber(maxLevel - minSpan);
            }
        }
    }
}
