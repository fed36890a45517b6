package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling.HLVNode;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a group of nodes that have a common trait in order to
 * be involved into some constraint. The way they are displayed depends on the
 * constraints that use them, for example {@link IlvSideBySideConstraint} or
 * {@link IlvSwimLaneConstraint}.
 * @see IlvSideBySideConstraint
 */
public class IlvNodeGroup implements IlvPersistentObject {
    static final long serialVersionUID = 7289437835687213568L;

    /**
     * The transient fields hold per-run layout state and are not persisted with the group.
     */
    private transient ConstraintManager constraintManager = null;

    private transient IlvNodeGroup partner = null;

    private transient IlvNodeGroup split;

    private transient HLVNode levelNode;

    private transient HLVNode lastNode;

    private transient boolean nonEmpty;

    private Vector nodes;

    private Vector savedNodes;

    /**
     * Construct a new group of nodes.
     */
    public IlvNodeGroup() {
        this((Vector) null);
    }

    /**
     * Construct a new group of nodes.
     * @param nodes
     *            the nodes that are part of this group.
     */
    public IlvNodeGroup(Vector nodes) {
        if (nodes == null) {
            this.nodes = null;
        } else {
            // Shallow clone: later changes to the caller's vector do not alter this group, but the
            // node objects are shared.
            this.nodes = (Vector) nodes.clone();
        }
    }

    /**
     * Construct a new group of nodes.
     * @param group
     *            the group to copy.
     */
    public IlvNodeGroup(IlvNodeGroup group) {
        // The copy gets its own vector holding the same node objects.
        this(group.nodes);
    }

    public IlvNodeGroup(IlvInputStream istream) throws IOException, IlvReadFileException {
    }

    /**
     * The copy is kept as this group's split and returned; a later call replaces it.
     */
    final IlvNodeGroup createSplit() {
        this.split = new IlvNodeGroup(this);
        return this.split;
    }

    public void write(IlvOutputStream ostream) throws IOException {
    }

    /**
     * Add a node to the group.
     * @param node
     *            the object to add.
     */
    public void add(Object node) {
        if (this.nodes == null) {
            // Created lazily, so a group built without nodes holds null until the first add.
            this.nodes = new Vector(2, 2);
        }
        this.nodes.addElement(node);
    }

    /**
     * Removes a node from the group.
     * @param node
     *            the object to remove.
     */
    public void remove(Object node) {
        // add accepts duplicates and removeElement drops only the first match, so this loops until
        // every copy is gone.
        while (this.contains(node)) {
            this.nodes.removeElement(node);
        }
    }

    /**
     * Returns the number of nodes contained in the group.
     */
    public int size() {
        if (this.nodes == null) {
            return 0;
        }
        return this.nodes.size();
    }

    /**
     * Returns an enumeration of the nodes contained by this group.
     */
    public Enumeration elements() {
        if (this.nodes == null) {
            return LayoutUtil.GetVoidEnumeration();
        }
        return this.nodes.elements();
    }

    /**
     * Returns true if the specified node is in this group.
     * @param node
     *            the node to check.
     */
    public boolean contains(Object node) {
        if (this.nodes == null) {
            return false;
        }
        return this.nodes.contains(node);
    }

    final boolean isNonEmpty() {
        return nonEmpty;
    }

    /**
     * Requires a non-null node vector. The original vector is kept in savedNodes so restoreNodes
     * can put it back after the run.
     */
    final void filterNodes(HGraph graph) {
        this.savedNodes = this.nodes;
        boolean noDeletion = true;
        // First pass only looks for a node absent from the graph; when all are present the vector
        // is kept and nothing is allocated.
        for (Enumeration enu = this.nodes.elements(); enu.hasMoreElements()
                && noDeletion;) {
            if (graph.findNode(enu.nextElement()) == null) {
                noDeletion = false;
            }
        }
        if (!noDeletion) {
            // Second pass builds a new vector, so the saved original is left untouched.
            Vector nvec = new Vector(this.nodes.size(), 2);
            for (Enumeration enu = this.nodes.elements(); enu.hasMoreElements();) {
                Object n = enu.nextElement();
                if (graph.findNode(n) != null) {
                    nvec.addElement(n);
                }
            }
            this.nodes = nvec;
        }
        // nonEmpty reflects the filtered list, not the saved one.
        this.nonEmpty = this.nodes.size() > 0;
    }

    /**
     * Must follow filterNodes; it returns the vector saved there and clears the saved reference.
     */
    final void restoreNodes(HGraph graph) {
        this.nodes = this.savedNodes;
        this.savedNodes = null;
    }

    final IlvNodeGroup getPartner() {
        return this.partner;
    }

    final void setPartner(IlvNodeGroup partner) {
        this.partner = partner;
    }

    final ConstraintManager getConstraintManager() {
        return this.constraintManager;
    }

    final void setConstraintManager(ConstraintManager constraintManager) {
        this.constraintManager = constraintManager;
    }

    final IlvNodeGroup getSplit() {
        return this.split;
    }

    final void clearLevelNodes() {
        this.lastNode = this.levelNode = null;
    }

    final HLVNode getLevelNode() {
        return this.levelNode;
    }

    final void setLevelNode(HLVNode levelNode) {
        this.levelNode = levelNode;
    }

    final HLVNode getLastNode() {
        return this.lastNode;
    }

    final void setLastNode(HLVNode lastNode) {
        this.lastNode = lastNode;
    }

    /*
     * Removes objects that are not nodes of the model, as well as duplicates,
     * from the nodes vector of this group. Returns true if the group remains
     * non-empty.
     */
    final boolean retainModelNodes(IlvGraphModel graphModel) {
        // A group that was never given nodes counts as empty.
        if (this.nodes == null) {
            return false;
        }
        Vector nv;
        nv = new Vector(this.nodes.size(), 2);
        // Keeps the first occurrence of each model node in order: [a, x, a, b] with x not a node
        // gives [a, b].
        for (Enumeration e = this.elements(); e.hasMoreElements();) {
            Object obj = e.nextElement();
            if (graphModel.isNode(obj)) {
                if (!nv.contains(obj)) {
                    nv.addElement(obj);
                }
            }
        }
        nv.trimToSize();
        this.nodes = nv;
        return (this.nodes.size() > 0);
    }
}
