package ilog.views.eclipse.graphlayout.runtime.circular;

import java.util.Vector;

/**
 * This is the class of the structure that connects 2 clusters.
 * A cluster connexion has a type and may hold a path of links.
 */
final class IlvClustersConnexion extends IlvAbstractLink {

    /**
     * path is null unless a link was given or setPath/copyFrom set it. For TYPE_DIRECT it holds
     * exactly the one original link.
     */
    private Vector path;

    /**
     * TYPE_PATH is accepted by setType, but both offset methods throw for it.
     */
    final static int TYPE_NONE   = 0;
    final static int TYPE_DIRECT = 1;
    final static int TYPE_PATH   = 2;
    private int type;

    private IlvAbstractGraphicNode fromContactNode;
    private IlvAbstractGraphicNode toContactNode;

    public IlvClustersConnexion(IlvGrapherCluster from,
                                IlvGrapherCluster to) {
        // Leaves both contact nodes null and the type at its default 0, which is TYPE_NONE.
        super(from, to);
    }


    public IlvClustersConnexion(IlvGrapherCluster from,
                                IlvGrapherCluster to,
                                IlvAbstractGraphicNode fromContactNode,
                                IlvAbstractGraphicNode toContactNode) {
        this(from, to);
        this.fromContactNode = fromContactNode;
        this.toContactNode = toContactNode;

        this.type = TYPE_NONE;
    }

    public IlvClustersConnexion(IlvGrapherCluster from,
                                IlvGrapherCluster to,
                                IlvAbstractGraphicNode fromContactNode,
                                IlvAbstractGraphicNode toContactNode,
                                Object link) {
        super(from, to);
        this.fromContactNode = fromContactNode;
        this.toContactNode = toContactNode;

        if (link != null) {
            // Capacity 1 with increment 1, because a direct connexion carries a single link.
            path = new Vector(1, 1);
            path.addElement(link);

            this.type = TYPE_DIRECT;
        } else {
            this.type = TYPE_NONE;
        }
    }


    /**
     * Copies contact nodes, type and path of the given connexion,
     * oriented from the given cluster.
     */
    final void copyFrom(IlvClustersConnexion source,
                        IlvGrapherCluster fromCluster,
                        IlvGraphOfClusters graph) {
        // Reorients the copy. If fromCluster is the source's "to" end, the contact nodes are
        // swapped, so this.fromContactNode always lies on fromCluster's side.
        if (fromCluster == graph.getFrom(source)) {
            this.fromContactNode = source.getFromContactNode();
            this.toContactNode = source.getToContactNode();

        } else if (fromCluster == graph.getTo(source)) {
            this.fromContactNode = source.getToContactNode();
            this.toContactNode = source.getFromContactNode();

        } else {
            throw new IllegalArgumentException(
                "fromCluster is not an extremity of this link");
        }

        setType(source.getType());
        // The path Vector is shared with the source, not copied.
        setPath(source.getPath());
    }

    /**
     * Set the type of this connexion
     */
    public final void setType(int t) {
        type = t;
    }

    /**
     * Get the type of this connexion
     */
    final public int getType() {
        return type;
    }

    /**
     * Get the from contact node concerned by this connection, if any
     */
    final public IlvAbstractGraphicNode getFromContactNode() {
        return fromContactNode;
    }

    /**
     * Get the to contact node concerned by this connection, if any
     */
    final public IlvAbstractGraphicNode getToContactNode() {
        return toContactNode;
    }

    /**
     * Get the contact node associated with the specified cluster
     */
    final public IlvAbstractGraphicNode getContactNode(IlvGrapherCluster cluster) {
        // Ends are compared by identity. Any other cluster, including null, throws.
        if (cluster == getFrom()) {
            return fromContactNode;
        } else if (cluster == getTo()) {
            return toContactNode;
        } else {
            throw new IllegalArgumentException(
                "cluster is not an extremity of this cluster connexion");
        }
    }

    /**
     * Set the path concerned by this cluster connexion
     */
    final public void setPath(Vector p) {
        path = p;
    }

    /**
     * Get the path concerned by this connection
     */
    final public Vector getPath() {
        return path;
    }

    /**
     * Get the offset of this connexion according to its type.
     */
    final float computeOffset(float nodeDiameter) {
        // TYPE_NONE gives 0. TYPE_DIRECT gives one node diameter, so a diameter of 12 gives 12.
        // Unknown types fall through to 0.
        switch (getType()) {
        case TYPE_NONE:
            return 0;

        case TYPE_DIRECT:
            return nodeDiameter;

        case TYPE_PATH:
            throw new RuntimeException(
                "IlvClustersConnexion: simple path connexion not yet supported");
        default:
            break;
        }

        return 0;
    }

    /**
     * Return the offset of this connexion according to its type.
     */
    final float computeAdjustedOffset(float scaleFactor) {
        // Every type except TYPE_PATH passes scaleFactor on as the node diameter. The result is
        // therefore always computeOffset(scaleFactor), e.g. 1.5 for a direct connexion with
        // scaleFactor 1.5.
        switch (getType()) {
        case TYPE_NONE:
            return computeOffset(scaleFactor);

        case TYPE_DIRECT:
            return computeOffset(scaleFactor);

        case TYPE_PATH:
            throw new RuntimeException(
                "IlvClustersConnexion: simple path connexion not yet supported");

        default:
            break;
        }

        return computeOffset(scaleFactor);
    }
}
