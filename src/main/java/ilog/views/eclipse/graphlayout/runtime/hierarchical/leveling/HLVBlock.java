/*
 * Groups nodes into blocks that change level together during leveling. Blocks form a doubly linked
 * list whose head is an empty block built by the no-argument constructor; each further block
 * starts with one node and records itself on that node through setBlock. checkBlock merges into a
 * block every block joined to it by a tight edge, meaning level distance zero or exactly the
 * edge's minimum span. shiftBlock then moves all of a block's nodes by one offset, derived from
 * the priority-weighted levels of the outside neighbours and clamped by minimum spans and the
 * nodes' level ranges.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

final class HLVBlock {
    /**
     * Edges that leave the block; mergeBlock keeps only edges whose two ends lie in different
     * blocks.
     */
    private ArrayList nodes = new ArrayList();
    private ArrayList edges = new ArrayList();
    /**
     * Levels every node can drop before one reaches its minimum level number; kept at zero or
     * above.
     */
    private int maxShiftToLower;
    /**
     * Levels every node can rise before one reaches its maximum level number; kept at zero or
     * above.
     */
    private int maxShiftToHigher;
    private HLVBlock nextBlock;
    private HLVBlock prevBlock;
    
    /**
     * List head: its prevBlock stays null, which makes checkBlock and shiftBlock return false for
     * it, and it holds no nodes.
     */
    public HLVBlock() {
        nextBlock = null;
        prevBlock = null;
    }

    /**
     * Example: a node at level 3 with minimum 1 and maximum 5 gives shift ranges 2 and 2; a node
     * already below its minimum gets range 0.
     */
    public HLVBlock(HLVNode node, HLVBlock previousBlock) {
        nodes = new ArrayList();
        edges = new ArrayList();
        node.setBlock(this);
        nodes.add(node);
        maxShiftToLower = node.getLevelNumber() - node.getMinLevelNumber();
        maxShiftToHigher = node.getMaxLevelNumber() - node.getLevelNumber();
        if (maxShiftToLower < 0)
            maxShiftToLower = 0;
        if (maxShiftToHigher < 0)
            maxShiftToHigher = 0;
        HLVEdgeIterator eiter = node.getAdjEdgeIterator();
        while (eiter.hasNext()) {
        	HLVEdge edge = eiter.next();
            // Self loops are dropped because both ends sit in this block and cannot bound a shift.
            if (edge.getHLVSource() != edge.getHLVTarget())
                edges.add(edge);
        }
        prevBlock = previousBlock;
        nextBlock = null;
        // previousBlock must not be null, and its old successor is overwritten, so blocks are
        // appended only to the current tail.
        previousBlock.nextBlock = this;
    }
    
    
    HLVBlock getNextBlock() {
        return nextBlock;
    }
    
    /**
     * Forward-only index walk over the node list; hasPrev is always false, prev returns null and
     * init reports an error through LogResUtil.
     */
    public HLVNodeIterator getNodes() {
        return new HLVNodeIterator() {
            int i = 0;
            
            public void init(HTBaseNode nd) {
            	LogResUtil.logAndThrowRuntimeExc(IlvHierarchicalLayout.class, "graphlayout.expert.message.6058E");
            }
            
            public boolean hasNext() {
                return i < nodes.size();
            }
            
            public boolean hasPrev() {
                return false;
            }
            
            public HLVNode next() {
                return (HLVNode) nodes.get(i++);
            }
            
            public HLVNode prev() {
                return null;
            }
        };
    }
    
    public HLVEdgeIterator getEdges() {
        return new HLVEdgeIterator() {
            int i = 0;
            
            public void init(HTBaseEdge edge) {
            	LogResUtil.logAndThrowRuntimeExc(IlvHierarchicalLayout.class, "graphlayout.expert.message.6058E");
            }
            
            public boolean hasNext() {
                return i < edges.size();
            }
            
            public boolean hasPrev() {
                return false;
            }
            
            public HLVEdge next() {
                return (HLVEdge) edges.get(i++);
            }
            
            public HLVEdge prev() {
                return null;
            }
        };
    }
    
    public int getMaxShiftToLower() {
        return maxShiftToLower;
    }
    
    public int getMaxShiftToHigher() {
        return maxShiftToHigher;
    }
    
    /**
     * Returns true when at least one block was merged. Example: source at level 4, target at level
     * 2, minimum span 2 gives distance 2, which is tight; with minimum span 1 the edge is skipped.
     */
    public boolean checkBlock() {
        boolean obeyAll = true;
        HashSet blockSet = new HashSet();
        if (prevBlock == null)
            return false;
        // collect the blocks connected to this block by tight edges
        HLVEdgeIterator eit = getEdges();
        while (eit.hasNext()) {
        	HLVEdge edge = eit.next();
            HLVNode source = edge.getHLVSource();
            HLVNode target = edge.getHLVTarget();
            int levelDist = source.getLevelNumber() - target.getLevelNumber();
            if (levelDist < 0)
                levelDist = -levelDist;
            if (levelDist != 0 && levelDist != edge.getMinSpan())
                continue;
            // Takes the block at the far end; if both ends are already here, this block is added
            // and later skipped.
            blockSet.add(source.getBlock() == this ? target.getBlock()
                                                   : source.getBlock());
        }
        // merge the collected blocks into this block and unlink them
        Iterator it = blockSet.iterator();
        while (it.hasNext()) {
            HLVBlock block = (HLVBlock) it.next();
            if (block == this)
                continue;
            mergeBlock(block);
            obeyAll = false;
            // Merged blocks are unlinked so later passes over the list no longer reach them.
            if (block.prevBlock != null)
                block.prevBlock.nextBlock = block.nextBlock;
            if (block.nextBlock != null)
                block.nextBlock.prevBlock = block.prevBlock;
        }
        return !obeyAll;
    }
    
    private void mergeBlock(HLVBlock block) {
        if (block == this)
            return;
        HLVNodeIterator niter = block.getNodes();
        while (niter.hasNext()) {
        	HLVNode p = niter.next();
            p.setBlock(this);
            nodes.add(p);
            // Taking the minimum means the merged block moves only as far as its tightest member
            // allows.
            maxShiftToLower = Math.min(maxShiftToLower, p.getLevelNumber()
                                         - p.getMinLevelNumber());
            maxShiftToHigher = Math.min(maxShiftToHigher, p.getMaxLevelNumber()
                                                      - p.getLevelNumber());
        }
        if (maxShiftToLower < 0)
            maxShiftToLower = 0;
        if (maxShiftToHigher < 0)
            maxShiftToHigher = 0;
        // keep only the edges to other blocks
        ArrayList tempEdgeList = new ArrayList();
        // An edge between this block and the merged one appears in both lists; now that both ends
        // share a block, it is dropped.
        HLVEdgeIterator eit = getEdges();
        while (eit.hasNext()) {
        	HLVEdge edge = eit.next();
            if (edge.getHLVSource().getBlock() != edge.getHLVTarget().getBlock())
                tempEdgeList.add(edge);
        }
        eit = block.getEdges();
        while (eit.hasNext()) {
        	HLVEdge edge = eit.next();
            if (edge.getHLVSource().getBlock() != edge.getHLVTarget().getBlock())
                tempEdgeList.add(edge);
        }
        edges = tempEdgeList;
    }
    
    public boolean shiftBlock() {
        int shift;
        if (prevBlock == null)
            return false;
        shift = computeShift();
        return shiftNodes(shift);
    }
    
    private boolean shiftNodes(int shift) {
        long minToLower;
        long minToHigher;
        // Example: a requested shift of +3 with maxShiftToHigher 1 becomes +1.
        if (shift > 0 && shift > maxShiftToHigher)
            shift = maxShiftToHigher;
        if (shift < 0 && shift < -maxShiftToLower)
            shift = -maxShiftToLower;
        if (shift == 0)
            return false;
        HLVNodeIterator niter = getNodes();
        // The cap of 10000 only seeds the minimum; every node lowers it.
        minToLower = 10000;
        minToHigher = 10000;
        while (niter.hasNext()) {
        	HLVNode p = niter.next();
            p.setLevelNumber(p.getLevelNumber() + shift);
            minToLower = Math.min(minToLower, p.getLevelNumber()
                                              - p.getMinLevelNumber());
            minToHigher = Math.min(minToHigher, p.getMaxLevelNumber()
                                                       - p.getLevelNumber());
        }
        // Ranges are recomputed from the moved nodes, not adjusted by the shift.
        maxShiftToLower = (int) Math.max(minToLower, 0);
        maxShiftToHigher = (int) Math.max(minToHigher, 0);
        return true;
    }
    
    private int computeShift() {
        int levelNr;
        float average = 0.0f;
        float totalWeight = 0.0f;
        int shift = 0;
        int minShift = Integer.MIN_VALUE;
        int maxShift = Integer.MAX_VALUE;
        HLVNode p;
        float weight;
        HLVEdgeIterator eiter = getEdges();
        while (eiter.hasNext()) {
        	HLVEdge e = eiter.next();
            HLVNode s = e.getHLVSource();
            HLVNode t = e.getHLVTarget();
            // p is the end outside this block, and shift is its level minus the level of the end
            // inside.
            p = (s.getBlock() == this) ? t : s;
            if (s.getBlock() == this)
                shift = t.getLevelNumber() - s.getLevelNumber();
            else
                shift = s.getLevelNumber() - t.getLevelNumber();
            weight = e.getPriority();
            totalWeight += weight;
            average += weight * shift;
            // Neighbours with a group link add to the average but set no bound.
            if (!p.hasLowerGroupLink() && !p.hasUpperGroupLink()) {
                if (shift < 0) {
                    // Outside node below: the block may sink only while the span stays at least
                    // the minimum. Example: outside node at 2, inside at 5, span 1 gives offset -3
                    // and minShift -2.
                    levelNr = shift + e.getMinSpan();
                    if (levelNr > minShift)
                        minShift = levelNr;
                } else {
                    levelNr = shift - e.getMinSpan();
                    if (levelNr < maxShift)
                        maxShift = levelNr;
                }
            }
        }
        if (totalWeight == 0.0f)
            return 0;
        else {
            average = average / totalWeight;
            // Adding 0.5 and truncating toward zero gives e.g. 2.6 to 3 and -2.6 to -2; when both
            // bounds apply and conflict, minShift is checked first.
            shift = (int) (average + 0.5f);
            if (shift < minShift)
                return minShift;
            else if (shift > maxShift)
                return maxShift;
            else
                return shift;
        }
    }
}
