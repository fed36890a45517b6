/*
 * Works on a forest of HRPNode containment trees with directed edges between nodes. run ties a
 * group of nodes together: it connects, pairwise in the given order, the distinct nodes directly
 * under the group's nearest common ancestor, then clears the counters of the group. solve gathers
 * each parent's child list and turns every edge into a precedence between the two sibling subtrees
 * that separate its ends. It then computes a value per subtree from the barycenters below it.
 * Finally it walks the trees depth first, ordering siblings with a value-guided topological sort
 * and giving consecutive position numbers to the nodes without children.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdgeIterator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Transformations of a relative positioning graph.
 * <p>
 * <code>run</code> joins a colored group of nodes (see
 * <code>HRPColoring</code>) so that the nodes stay side by side: the group
 * members, lifted to the children of their common ancestor, are chained as
 * neighbors.
 * <p>
 * <code>solve</code> computes the order of the nodes of the graph from their
 * barycenters: the children of each node are ordered so that the edges of the
 * graph point from left to right, the chains of neighbors stay together in
 * their order, and otherwise the child with the smallest barycenter comes
 * first. The nodes without children are numbered from left to right (see
 * <code>HRPNode.getPositionNumber</code>).
 */
public final class HRPTransform {

    /**
     * The graph to transform
     */
    HRPGraph g;

    /**
     * Creates a transformation of the given graph.
     */
    public HRPTransform(HRPGraph graph) {
        init(graph);
    }

    /**
     * Sets the graph to transform.
     */
    public void init(HRPGraph graph) {
        g = graph;
    }

    /**
     * Chains the given colored nodes so that they stay side by side.
     */
    public void run(Vector nodes) {
        // With zero or one node there is nothing to chain, and the method returns at once.
        if (nodes.size() <= 1) {
            return;
        }
        // find the common ancestor of all nodes
        HRPNode ancestor = (HRPNode) nodes.firstElement();
        // The ancestor is folded pairwise over the group. A null result means the group spans
        // separate trees, so no chaining happens, but the counts are still cleared.
        for (int i = 1; i < nodes.size(); i++) {
            ancestor = commonAncestor(ancestor, (HRPNode) nodes.elementAt(i));
            if (ancestor == null) {
                break;
            }
        }
        if (ancestor != null) {
            // lift the nodes to the children of the common ancestor
            Vector lifted = new Vector(nodes.size());
            for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
                HRPNode node = (HRPNode) e.nextElement();
                // A group node that is itself the ancestor has no child of the ancestor to stand
                // for it, so it is skipped.
                if (node == ancestor) {
                    continue;
                }
                // This loop stops because the ancestor lies on every group node's parent chain.
                // Example: for A1 under A under R and B under R, the ancestor is R, A1 is lifted
                // to A and B stays.
                while (node.getParent() != ancestor) {
                    node = node.getParent();
                }
                // Several group nodes in the same subtree lift to one child, which is kept once at
                // the position of its first appearance.
                if (!lifted.contains(node)) {
                    lifted.addElement(node);
                }
            }
            // chain them in the given order
            for (int i = 0; i + 1 < lifted.size(); i++) {
                HRPNode left = (HRPNode) lifted.elementAt(i);
                HRPNode right = (HRPNode) lifted.elementAt(i + 1);
                // Pairs that canConnect rejects are skipped, so the chain may have gaps between
                // some neighbors.
                if (g.canConnect(left, right, false)) {
                    g.connect(left, right, false);
                }
            }
        }
        // drop the coloring data
        for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
            ((HRPNode) e.nextElement()).clearCount();
        }
    }

    /**
     * Returns the nearest common ancestor of two nodes (one of them if it is
     * the ancestor of the other), or null.
     */
    private static HRPNode commonAncestor(HRPNode n1, HRPNode n2) {
        // Every node on n1's chain, including n1 itself, is collected. The first node on n2's
        // chain found in the set is the nearest common ancestor, so when n1 is n2's parent the
        // result is n1.
        HashSet ancestors = new HashSet();
        for (HRPNode n = n1; n != null; n = n.getParent()) {
            ancestors.add(n);
        }
        for (HRPNode n = n2; n != null; n = n.getParent()) {
            if (ancestors.contains(n)) {
                return n;
            }
        }
        return null;
    }

    /**
     * Clears the data of former computations and prepares all nodes to
     * receive barycenters (see <code>HRPNode.setBarycenter</code>).
     */
    public void resetBarycenters() {
        HRPNodeIterator it = g.getNodes(false);
        while (it.hasNext()) {
            HRPNode node = it.next();
            node.clearOrderExtension();
            node.resetSolveExtension();
        }
    }

    /**
     * Orders the nodes and numbers the nodes without children from left to
     * right.
     */
    public void solve() {
        // children of each node, and the roots
        HashMap children = new HashMap();
        // Roots are the nodes without parent. Children lists keep the node iterator order, which
        // later decides ties between equal values.
        ArrayList roots = new ArrayList();
        HRPNodeIterator it = g.getNodes(false);
        while (it.hasNext()) {
            HRPNode node = it.next();
            HRPNode parent = node.getParent();
            if (parent == null) {
                roots.add(node);
            } else {
                ArrayList list = (ArrayList) children.get(parent);
                if (list == null) {
                    list = new ArrayList();
                    children.put(parent, list);
                }
                list.add(node);
            }
        }

        // order constraints between siblings, collected at their parent
        HashMap precedences = new HashMap();
        it = g.getNodes(false);
        while (it.hasNext()) {
            HRPNode node = it.next();
            HMAEdgeIterator eit = node.outEdgeIterator();
            while (eit.hasNext()) {
                HMAEdge edge = eit.next();
                HRPNode target = (HRPNode) edge.getHMATarget();
                // Edges between a node and its ancestor or descendant, self loops and edges
                // between separate trees give no pair and add no constraint.
                HRPNode[] pair = liftToSiblings(node, target);
                if (pair == null) {
                    continue;
                }
                // Both lifted nodes share this parent, so the constraint is stored with it for use
                // when its children are ordered.
                HRPNode parent = pair[0].getParent();
                ArrayList list = (ArrayList) precedences.get(parent);
                if (list == null) {
                    list = new ArrayList();
                    precedences.put(parent, list);
                }
                list.add(pair);
            }
        }

        HashMap values = new HashMap();
        int number = 0;
        for (int i = 0; i < roots.size(); i++) {
            HRPNode root = (HRPNode) roots.get(i);
            // Values are computed for all subtrees before any ordering, because every sibling's
            // value is needed to order a block.
            computeValue(root, children, values);
        }
        // Roots are ordered with no precedence pairs, since edges between different trees produced
        // none. Only chains and values decide their order.
        ArrayList orderedRoots = orderSiblings(roots, null, values);
        for (int i = 0; i < orderedRoots.size(); i++) {
            // The counter is threaded through the calls. Example: if the first root has two
            // childless descendants, they get 0 and 1, and the next root's first one gets 2.
            number = numberSubtree((HRPNode) orderedRoots.get(i), number,
                                   children, precedences, values);
        }
    }

    /**
     * Lifts the two nodes to the two children of their nearest common
     * ancestor that contain them. Returns null if one contains the other or
     * if they have no common ancestor.
     */
    private static HRPNode[] liftToSiblings(HRPNode n1, HRPNode n2) {
        if (n1 == n2) {
            return null;
        }
        HRPNode ancestor = commonAncestor(n1, n2);
        if (ancestor == null || ancestor == n1 || ancestor == n2) {
            return null;
        }
        while (n1.getParent() != ancestor) {
            n1 = n1.getParent();
        }
        while (n2.getParent() != ancestor) {
            n2 = n2.getParent();
        }
        return new HRPNode[] { n1, n2 };
    }

    /**
     * Computes the barycenter value of a node: for a node without children
     * the barycenter it received, otherwise the mean of the values of the
     * children that have one. Returns null if no value is known.
     */
    private Float computeValue(HRPNode node, HashMap children, HashMap values) {
        ArrayList list = (ArrayList) children.get(node);
        Float value = null;
        if (list == null || list.size() == 0) {
            // Only a childless node with positive weight gets a value; other childless nodes stay
            // without one.
            if (node.getWeight() > 0) {
                value = Float.valueOf(node.getBarycenterValue());
            }
        } else {
            float sum = 0;
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                // The recursion stores the value of every descendant in the map, even when this
                // node itself ends up without a value.
                Float v = computeValue((HRPNode) list.get(i), children, values);
                if (v != null) {
                    sum += v.floatValue();
                    count++;
                }
            }
            if (count > 0) {
                // This is an unweighted mean over the children. Example: child values 1 and 4,
                // where 4 is the mean of leaves 3 and 5, give 2.5, not the mean of 1, 3 and 5,
                // which is 3.
                value = Float.valueOf(sum / count);
            }
        }
        if (value != null) {
            values.put(node, value);
        }
        return value;
    }

    /**
     * Orders the children of a node and numbers the nodes of the subtree.
     */
    private int numberSubtree(HRPNode node, int number, HashMap children,
                              HashMap precedences, HashMap values) {
        ArrayList list = (ArrayList) children.get(node);
        // Nodes with no entry in the children map are numbered; inner nodes get no number and pass
        // the counter to their ordered children.
        if (list == null || list.size() == 0) {
            node.setPositionNumber(number);
            return number + 1;
        }
        ArrayList ordered = orderSiblings(list,
                                          (ArrayList) precedences.get(node),
                                          values);
        for (int i = 0; i < ordered.size(); i++) {
            number = numberSubtree((HRPNode) ordered.get(i), number, children,
                                   precedences, values);
        }
        return number;
    }

    /**
     * Orders sibling nodes: chains of neighbors form blocks kept in their
     * order; a block can be placed once all blocks that must precede it are
     * placed; among the blocks that can be placed, the one with the smallest
     * value comes first.
     */
    private ArrayList orderSiblings(ArrayList siblings, ArrayList pairs,
                                    HashMap values) {
        // The set allows constant-time filtering of chain members down to these siblings.
        HashSet siblingSet = new HashSet(siblings);
        // build the blocks
        ArrayList blocks = new ArrayList();
        HashMap blockOf = new HashMap();
        for (int i = 0; i < siblings.size(); i++) {
            HRPNode node = (HRPNode) siblings.get(i);
            if (blockOf.containsKey(node)) {
                continue;
            }
            ArrayList block = new ArrayList();
            if (node.hasNeighbors()) {
                // The chain is walked from the node returned by findEnd. Members that are not
                // siblings here, or that already belong to another block, are dropped.
                HRPNodeIterator chain = node.findEnd().getNodeIterator();
                while (chain.hasNext()) {
                    HRPNode member = chain.next();
                    if (siblingSet.contains(member) && !blockOf.containsKey(member)) {
                        block.add(member);
                    }
                }
                // This makes sure the current node joins its own block even when the chain walk
                // did not pick it up.
                if (!block.contains(node)) {
                    block.add(node);
                }
            } else {
                block.add(node);
            }
            // Each member maps to its block's index, so that node precedence pairs can be turned
            // into block precedences.
            Integer index = Integer.valueOf(blocks.size());
            for (int j = 0; j < block.size(); j++) {
                blockOf.put(block.get(j), index);
            }
            blocks.add(block);
        }

        int n = blocks.size();
        float[] blockValue = new float[n];
        for (int b = 0; b < n; b++) {
            ArrayList block = (ArrayList) blocks.get(b);
            float sum = 0;
            int count = 0;
            for (int j = 0; j < block.size(); j++) {
                Float v = (Float) values.get(block.get(j));
                if (v != null) {
                    sum += v.floatValue();
                    count++;
                }
            }
            // NaN marks a block in which no member has a value.
            blockValue[b] = (count > 0) ? sum / count : Float.NaN;
        }

        // precedence between blocks
        ArrayList[] successors = new ArrayList[n];
        int[] inDegree = new int[n];
        if (pairs != null) {
            for (int i = 0; i < pairs.size(); i++) {
                HRPNode[] pair = (HRPNode[]) pairs.get(i);
                Integer from = (Integer) blockOf.get(pair[0]);
                Integer to = (Integer) blockOf.get(pair[1]);
                // Pairs inside one block are dropped because the order of a block is fixed. A
                // duplicate pair adds its successor twice and raises the in-degree twice, and
                // placing the block lowers it twice as well.
                if (from == null || to == null || from.equals(to)) {
                    continue;
                }
                if (successors[from.intValue()] == null) {
                    successors[from.intValue()] = new ArrayList();
                }
                successors[from.intValue()].add(to);
                inDegree[to.intValue()]++;
            }
        }
        // blocks without value (for example the helper nodes of the order
        // constraints) take the mean value of their related blocks
        for (int b = 0; b < n; b++) {
            // A block without a value takes the mean of its valued successors, so successors of 2
            // and 6 give 4. With none it gets 0. Blocks filled earlier in this loop already count
            // as valued for later ones.
            if (Float.isNaN(blockValue[b])) {
                float sum = 0;
                int count = 0;
                if (successors[b] != null) {
                    for (int j = 0; j < successors[b].size(); j++) {
                        float v = blockValue[((Integer) successors[b].get(j)).intValue()];
                        if (!Float.isNaN(v)) {
                            sum += v;
                            count++;
                        }
                    }
                }
                blockValue[b] = (count > 0) ? sum / count : 0f;
            }
        }

        // topological order, smallest value first
        boolean[] placed = new boolean[n];
        ArrayList result = new ArrayList(siblings.size());
        // Each of the n rounds places exactly one block by a full scan, so the ordering is
        // quadratic in the number of blocks.
        for (int k = 0; k < n; k++) {
            int best = -1;
            for (int b = 0; b < n; b++) {
                // Among the blocks with no pending predecessor, the smallest value wins. The
                // strict comparison keeps the earliest index on ties, so ready values 3.0, 1.5 and
                // 1.5 pick the first 1.5.
                if (!placed[b] && inDegree[b] == 0
                    && (best < 0 || blockValue[b] < blockValue[best])) {
                    best = b;
                }
            }
            // No block is ready only when every remaining block waits on a cycle. Then the block
            // with the fewest pending predecessors is taken, and on a tie the one with the smaller
            // value.
            if (best < 0) {
                // a cycle among the blocks: take the block with the fewest
                // pending predecessors
                for (int b = 0; b < n; b++) {
                    if (!placed[b]
                        && (best < 0 || inDegree[b] < inDegree[best]
                            || (inDegree[b] == inDegree[best] && blockValue[b] < blockValue[best]))) {
                        best = b;
                    }
                }
            }
            placed[best] = true;
            if (successors[best] != null) {
                for (int j = 0; j < successors[best].size(); j++) {
                    inDegree[((Integer) successors[best].get(j)).intValue()]--;
                }
            }
            // The members of the block are appended in their chain order, so the chain stays
            // contiguous in the result.
            result.addAll((ArrayList) blocks.get(best));
        }
        return result;
    }
}
