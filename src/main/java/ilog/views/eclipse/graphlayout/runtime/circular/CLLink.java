/*
 * Links two CLNode endpoints and, when built, files itself with them. A link crossing clusters
 * goes into both ends' out-link lists; a link inside one cluster goes into both ends' in-link
 * lists unless one end is the cluster root, in which case the other end is reset instead. Its
 * queries let a cluster read positions at either end, and a flag and a three-valued state are kept
 * for use by other code.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

final class CLLink {

    private transient CLNode from;
    private transient CLNode to;
    private transient boolean flagged;
    private transient byte state;

    /**
     * Self-loops are stored nowhere: at the root the constructor returns early, and elsewhere
     * addInLink drops them.
     */
    CLLink(CLNode fromNode, CLNode toNode) {
        from = fromNode;
        to = toNode;
        if (spansClusters()) {
            from.addOutLink(this);
            to.addOutLink(this);
        } else {
            CLCluster cluster = from.getCluster();
            if (from == cluster.getRoot()) {
                if (from == to)
                    return;
                to.reset();
            } else
            if (to == cluster.getRoot()) {
                if (from == to)
                    return;
                from.reset();
            } else {
                from.addInLink(this);
                to.addInLink(this);
            }
        }
    }

    CLNode getFrom() {
        return from;
    }

    CLNode getTo() {
        return to;
    }

    CLANode getFromAsA() {
        return (CLANode) from;
    }

    CLANode getToAsA() {
        return (CLANode) to;
    }

    /**
     * Returns from for any node other than from, even one that is not an end of this link.
     */
    CLNode getOther(CLNode node) {
        if (node == from)
            return to;
        else
            return from;
    }

    CLANode getOtherAsA(CLNode node) {
        if (node == from)
            return (CLANode) to;
        else
            return (CLANode) from;
    }

    boolean isFlagged() {
        return flagged;
    }

    void setFlagged(boolean flag) {
        flagged = flag;
    }

    /**
     * 0 means unset; the setters only move the state to 1 or 2 and never back to 0.
     */
    boolean hasState() {
        return state != 0;
    }

    void setStateOne() {
        state = 1;
    }

    void setStateTwo() {
        state = 2;
    }

    boolean isStateOne() {
        return state == 1;
    }

    boolean isStateTwo() {
        return state == 2;
    }

    boolean spansClusters() {
        return from.getCluster() != to.getCluster();
    }

    /**
     * Returns the center of the end inside the given cluster; when from is not in it, to is
     * assumed to be.
     */
    float getFromX(CLCluster cluster) {
        if (from.getCluster() == cluster)
            return from.getCenterX();
        return to.getCenterX();
    }

    float getFromY(CLCluster cluster) {
        if (from.getCluster() == cluster)
            return from.getCenterY();
        return to.getCenterY();
    }

    /**
     * Reads the end outside the given cluster: if that end's cluster is marked, the node's own
     * center is used, otherwise its cluster's center. For A in c1 and B in c2, getClusterX(c1)
     * gives B's x when c2 is marked, else c2's center x.
     */
    float getClusterX(CLCluster cluster) {
        if (from.getCluster() != cluster) {
            if (from.getCluster().isMarked())
                return from.getCenterX();
            else
                return from.getCluster().getCenterX();
        }
        if (to.getCluster().isMarked())
            return to.getCenterX();
        return to.getCluster().getCenterX();
    }

    float getClusterY(CLCluster cluster) {
        if (from.getCluster() != cluster) {
            if (from.getCluster().isMarked())
                return from.getCenterY();
            else
                return from.getCluster().getCenterY();
        }
        if (to.getCluster().isMarked())
            return to.getCenterY();
        return to.getCluster().getCenterY();
    }
}
