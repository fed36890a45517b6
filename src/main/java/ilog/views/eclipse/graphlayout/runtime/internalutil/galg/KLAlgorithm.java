/*
 * Splits the nodes of a ClusteringGraph into two sets so that the total weight of links crossing
 * between them is small. Call attach, then createInitialPartition or setInitialPartition, then
 * run; run throws if no partition was set. Each node stores its link weight to the other set in
 * sortKey and to its own set in scratchInt1. initGains sets these values once, and moveNode keeps
 * them current across all passes. A pass swaps nodes alternately between the sets, taking the best
 * gain each time. It remembers the prefix of moves with the lowest cut and undoes the rest.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvPriorityQueue;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

/**
 * KL algorithm for partitioning a graphModel into minimal cut.
 */
public class KLAlgorithm {

    private ClusteringGraph graph;
    private HashSet partition1;
    private HashSet partition2;
    private PriorityQueue partition1Queue;   // nodes of partition1 sorted by gain to partition2
    private PriorityQueue partition2Queue;   // sorted by gain
    /**
     * Moves made in the current pass, in order. Even positions went from partition1 to partition2
     * and odd ones went back. The array length is the node count, which is enough because each
     * node moves at most once per pass.
     */
    private ClusteringGraph.Node[] order;      // 1:2:1:2:1:2...
    private int currentCut;

    public void attach(ClusteringGraph graph) {
        this.graph = graph;
    }
    
    public void run(int passes) {
        if(partition1 == null)
            LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
                                             "graphlayout.expert.message.6060E");  //$NON-NLS-1$
        if(partition2 == null)
            LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
                                             "graphlayout.expert.message.6060E");  //$NON-NLS-1$
        // With zero or one node there is nothing to split.
        if(partition1.size() + partition2.size() <= 1)
            return;
        if(passes <= 0)
            passes = 1;
        // Gains are computed only once; later passes reuse the values that moveNode keeps up to
        // date.
        initGains();
        for(int i = 0; i < passes; ++i) {
            // Stops at the first pass that does not lower the cut.
            if(!runPass())
                break;
        }
    }

    public void createInitialPartition(Iterator nodes) {
        ArrayList list = new ArrayList();
        while(nodes.hasNext()) {
            list.add(nodes.next());
        }
        createInitialPartition(list);
    }
    
    public void createInitialPartition(Collection nodes) {
        final int attempts = 5;
        // A fixed seed makes the initial split the same every time for the same node order.
        Random rand = new Random(0);
        HashSet p1 = null, p2 = null;
        int bestCut = Integer.MAX_VALUE;
        for(int i = 0; i < attempts; ++i) {
            // partitionRandomly overwrites both fields, so the sets of the best attempt are held
            // aside and reinstated at the end.
            int cut = partitionRandomly(nodes, rand);
            if(cut < bestCut) {
                bestCut = cut;
                p1 = partition1;
                p2 = partition2;
            }
            if(cut == 0) break;
        }
        setInitialPartition(p1, p2);
    }
    
    public void setInitialPartition(HashSet partition1, HashSet partition2) {
        this.partition1 = partition1;
        this.partition2 = partition2;
    }
    
    
    public HashSet getPartition1() {
        return partition1;
    }
    
    public HashSet getPartition2() {
        return partition2;
    }
    
    /**
     * Adds, for every node of partition1, its link weight to partition2, so each crossing link is
     * counted once. attach must be called first.
     */
    public int getCutWeight() {
        int cut = 0;
        for(Iterator iter = partition1.iterator(); iter.hasNext(); ) {
            ClusteringGraph.Node n1 = (ClusteringGraph.Node)iter.next();
            cut += graph.getLinkWeightToSet(n1, partition2);
        }
        return cut;
    }
    
    private int partitionRandomly(Collection nodes, Random rand) {
        partition1 = new HashSet();
        partition2 = new HashSet();
        // Nodes go to a random side until one side holds half the count rounded down, and then all
        // remaining nodes go to the other side. With 5 nodes the limit is 2, so the result is 2/3
        // or 3/2.
        int n2 = nodes.size()/2;
        for(Iterator iter = nodes.iterator(); iter.hasNext(); ) {
            Object node = iter.next();
            if(partition1.size() >= n2) {
                partition2.add(node);
            } else if(partition2.size() >= n2) {
                partition1.add(node);
            } else if(rand.nextBoolean()) {
                partition1.add(node);
            } else {
                partition2.add(node);
            }
        }
        return getCutWeight();
    }
    
    private void initGains() {
        partition1Queue = new PriorityQueue();
        partition2Queue = new PriorityQueue();
        for(Iterator iter = partition1.iterator(); iter.hasNext(); ) {
            ClusteringGraph.Node n = (ClusteringGraph.Node)iter.next();
            // The gain of moving a node is sortKey minus scratchInt1. With weight 5 to the other
            // side and 2 to its own, the move lowers the cut by 3.
            n.sortKey = graph.getLinkWeightToSet(n, partition2);
            n.scratchInt1 = graph.getLinkWeightToSet(n, partition1);
        }
        for(Iterator iter = partition2.iterator(); iter.hasNext(); ) {
            ClusteringGraph.Node n = (ClusteringGraph.Node)iter.next();
            n.sortKey = graph.getLinkWeightToSet(n, partition1);
            n.scratchInt1 = graph.getLinkWeightToSet(n, partition2);
        }
        order = new ClusteringGraph.Node[partition1.size()+partition2.size()];
        
    }
    
    private boolean runPass() {
        // Keeps partition1 as the larger or equal set, because each pair of moves starts from it.
        if(partition1.size() < partition2.size()) {
            HashSet t = partition2;
            partition2 = partition1;
            partition1 = t;
        }
        partition1Queue.init(partition1.size());
        partition2Queue.init(partition2.size());
        currentCut = 0;
        for(Iterator iter = partition1.iterator(); iter.hasNext(); ) {
            ClusteringGraph.Node n = (ClusteringGraph.Node)iter.next();
            // Clears the locks and queue positions left over from the previous pass.
            n.scratchInt2 = QUEUE_INIT;
            // Only nodes with some link weight to the other side become candidates.
            if(n.sortKey > 0) partition1Queue.add(n);
            // Summing the outside weight over one side counts each crossing link once, which gives
            // the cut.
            currentCut += n.sortKey;
        }
        for(Iterator iter = partition2.iterator(); iter.hasNext(); ) {
            ClusteringGraph.Node n = (ClusteringGraph.Node)iter.next();
            n.scratchInt2 = QUEUE_INIT;
            if(n.sortKey > 0) partition2Queue.add(n);
        }
        // With no crossing weight the cut cannot get any lower.
        if(currentCut == 0)
            return false;
        int nMoves = 0;
        int bestCut = currentCut;
        int bestIndex = 0;
        // With equal sizes, a single move would leave the sets two apart (4/4 becomes 3/5), so the
        // best cut is then recorded only after complete pairs. From 5/4 a single move gives 4/5,
        // which may be recorded.
        boolean noChangeSizes = (partition1.size() == partition2.size());
        // Ends once either side has no candidate left. The cut may rise along the way, because
        // only the best prefix of moves is kept.
        while(!partition1Queue.isEmpty() && !partition2Queue.isEmpty()) {
            ClusteringGraph.Node n = (ClusteringGraph.Node)partition1Queue.popMin();
            order[nMoves++] = n;
            // moveNode returns the gain, so the cut drops by that amount, or rises if the gain is
            // negative.
            currentCut -= moveNode(n, partition1, partition2,
                                   partition1Queue, partition2Queue);
            if(!noChangeSizes) {
                if(currentCut < bestCut) {
                    bestCut = currentCut;
                    bestIndex = nMoves;
                }
            }
            n = (ClusteringGraph.Node)partition2Queue.popMin();
            order[nMoves++] = n;
            currentCut -= moveNode(n, partition2, partition1,
                                   partition2Queue, partition1Queue);
            if(currentCut < bestCut) {
                bestCut = currentCut;
                bestIndex = nMoves;
            }
        }
        // Undoes the moves after bestIndex in reverse order. nMoves is even here, so the last move
        // went from partition2 to partition1 and is undone first. With nMoves 6 and bestIndex 3,
        // moves 5, 4 and 3 are reversed.
        while(nMoves > bestIndex) {
            ClusteringGraph.Node n = order[--nMoves];
            // With null queues, only weights and set membership are rolled back.
            currentCut -= moveNode(n, partition1, partition2, null, null);
            if(nMoves == bestIndex) break;
            n = order[--nMoves];
            currentCut -= moveNode(n, partition2, partition1, null, null);
        }
        // Checks that the rolled-back cut matches the recorded best.
        if(currentCut != bestCut) {
            throw new RuntimeException("Bad1"); //$NON-NLS-1$
        }
        // True when some prefix of moves lowered the cut.
        return bestIndex > 0;
    }
    
    private int moveNode(ClusteringGraph.Node n, HashSet p1, HashSet p2,
                         PriorityQueue p1Q, PriorityQueue p2Q) {
        // Locking keeps the node from being chosen again in this pass.
        p1.remove(n);
        p2.add(n);
        lock(n); // do not consider nodes that are moved twice
        for(Iterator iter = graph.getLinksFrom(n); iter.hasNext(); ) {
            ClusteringGraph.Link link = (ClusteringGraph.Link)iter.next();
            int w = graph.getWeight(link);
            ClusteringGraph.Node n2 = (ClusteringGraph.Node)graph.getTarget(link);
            // A neighbor still on the node's old side now has w more weight across and w less
            // inside. It may become a candidate or rise in its queue.
            if(p1.contains(n2)) {
                n2.sortKey += w; n2.scratchInt1 -= w;
                if(p1Q != null && n2.sortKey > 0 && !isLocked(n2)) {
                    if(isInQueue(n2)) p1Q.update(n2);
                    else p1Q.add(n2);
                }
            } else if(p2.contains(n2)){
                // A neighbor on the node's new side loses w across and gains w inside. If it is
                // queued, its position is refreshed.
                n2.sortKey -= w; n2.scratchInt1 += w;
                if(p2Q != null && isInQueue(n2)) {
                    p2Q.update(n2);
                } else if(p2Q != null && n2.sortKey > 0 && !isLocked(n2)) {
                    p2Q.add(n2);
                }
            }
        }
        // Incoming links get the same treatment, so link direction does not affect the cut.
        for(Iterator iter = graph.getLinksTo(n); iter.hasNext(); ) {
            ClusteringGraph.Link link = (ClusteringGraph.Link)iter.next();
            int w = graph.getWeight(link);
            ClusteringGraph.Node n2 = (ClusteringGraph.Node)graph.getSource(link);
            if(p1.contains(n2)) {
                n2.sortKey += w; n2.scratchInt1 -= w;
                if(p1Q != null && n2.sortKey > 0 && !isLocked(n2)) {
                    if(isInQueue(n2)) p1Q.update(n2);
                    else p1Q.add(n2);
                }
            } else if(p2.contains(n2)){
                n2.sortKey -= w; n2.scratchInt1 += w;
                if(p2Q != null && isInQueue(n2)) {
                    p2Q.update(n2);
                } else if(p2Q != null && n2.sortKey > 0 && !isLocked(n2)) {
                    p2Q.add(n2);
                }
            }
        }
        // After the move, the node's outside and inside weights trade places. Returning the old
        // outside weight minus the old inside weight gives the gain: 5 and 2 yield 3.
        int t = n.scratchInt1; n.scratchInt1 = n.sortKey; n.sortKey = t;
        return n.scratchInt1 - n.sortKey;
    }

    /**
     * scratchInt2 is shared with the queue. Values of 0 or more are the node's queue position
     * written by setIndex, and negative values mark a node as not queued or locked.
     */
    private static final int QUEUE_INIT = -1;           // not initialized yet
    private static final int QUEUE_INDEX_LOCKED = -2;   // locked node, must not be used in other partition
    // If < 0, then the node is not in the queue
    // otherwise node is in the queue at the position 'scratchInt2'
    private void lock(ClusteringGraph.Node n) {
        n.scratchInt2 = QUEUE_INDEX_LOCKED;
    }
    private boolean isLocked(ClusteringGraph.Node n) {
        return n.scratchInt2 == QUEUE_INDEX_LOCKED;
    }
    private boolean isInQueue(ClusteringGraph.Node n) {
        return n.scratchInt2 >= 0;
    }
    
    /**
     * Priority queue utility class.
     */
    static class PriorityQueue extends IlvPriorityQueue {
        @Override
        public float getValue(Object o) {
            // we want a max priority queue.
            ClusteringGraph.Node n = (ClusteringGraph.Node) o;
            // Inside weight minus outside weight is the negated gain, so the lowest value, which
            // popMin takes, belongs to the node with the largest gain.
            return n.scratchInt1 - n.sortKey;
        }

        @Override
        public void setIndex(Object o, int index) {
            ((ClusteringGraph.Node)o).scratchInt2 = index;
        }

        public void update(ClusteringGraph.Node n) {
            // Repositions the node using the index recorded by setIndex; this is only meaningful
            // while isInQueue holds.
            update(n.scratchInt2);
        }

        public void remove(Object o) {
            ClusteringGraph.Node n = (ClusteringGraph.Node) o;
            n.sortKey = Integer.MIN_VALUE;
            update(n.scratchInt2);
            if(popMin() != n) {
                throw new RuntimeException("Bug2"); //$NON-NLS-1$
            }
        }
    }

}
