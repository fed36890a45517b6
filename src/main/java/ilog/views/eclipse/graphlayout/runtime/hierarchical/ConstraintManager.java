/*
 * Keeps an ordered list of hierarchical constraints together with the node groups they register,
 * and prepares both for a layout run. Constraints enter through addConstraint, by copy or by read,
 * and each one registers its groups through addGroup. Removing or validating constraints rebuilds
 * the group list from the constraints that remain. A layout run must call attach with its graph
 * before laying out and detach afterwards, because filteredGroups remembers which groups were cut
 * down to the graph's nodes so that detach can give their nodes back.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the constraints of a hierarchical layout and the node groups used by
 * them. Before a layout run the groups are restricted to the nodes of the
 * laid out graph and the constraints are attached to that graph; after the
 * run the groups get their nodes back.
 */
final class ConstraintManager {

    /**
     * The constraints, in the order in which they were added
     */
    private Vector constraints = new Vector(2, 2);

    /**
     * The node groups used by the constraints
     */
    private Vector groups = new Vector(2, 2);

    /**
     * The layout that owns this manager, or null
     */
    private transient IlvHierarchicalLayout layout;

    /**
     * The groups restricted to the nodes of the graph being laid out
     */
    private transient Vector filteredGroups = new Vector(2, 2);

    /**
     * Creates an empty constraint manager.
     */
    ConstraintManager() {
    }

    /**
     * Returns a copy of this manager. The constraints are shared with the
     * copy; the copy has its own lists and no layout.
     */
    ConstraintManager copy() {
        // The copy gets new lists and each constraint is registered again with the copy. The
        // constraint objects themselves are the same instances, so changing one affects both
        // managers.
        ConstraintManager copy = new ConstraintManager();
        for (Enumeration e = getConstraints(); e.hasMoreElements();) {
            copy.addConstraint((IlvHierarchicalConstraint)e.nextElement());
        }
        return copy;
    }

    /**
     * Sets the layout that owns this manager.
     */
    void setLayout(IlvHierarchicalLayout layout) {
        this.layout = layout;
    }

    /**
     * Returns the layout that owns this manager.
     */
    IlvHierarchicalLayout getLayout() {
        return layout;
    }

    /**
     * Reads the constraints from a stream.
     */
    void read(IlvInputStream stream) throws IOException, IlvReadFileException {
        try {
            // This pairs with write: write skips the field when the list is empty, so a missing
            // field here just means no constraints.
            IlvPersistentObject[] objects = stream
                .readPersistentObjects("constraints");
            for (int i = 0; i < objects.length; i++) {
                addConstraint((IlvHierarchicalConstraint)objects[i]);
            }
        } catch (IlvFieldNotFoundException e) {
            // no constraints stored
        }
    }

    /**
     * Writes the constraints to a stream. Nothing is written when there is no
     * constraint.
     */
    void write(IlvOutputStream stream) throws IOException {
        // With an empty list no field is written at all, which read accepts through its
        // IlvFieldNotFoundException handler.
        if (constraints.size() > 0) {
            IlvHierarchicalConstraint[] array = new IlvHierarchicalConstraint[constraints
                .size()];
            constraints.copyInto(array);
            stream.write("constraints", array);
        }
    }

    /**
     * Returns the number of constraints.
     */
    int getConstraintCount() {
        return constraints.size();
    }

    /**
     * Returns the number of node groups.
     */
    int getNodeGroupCount() {
        return groups.size();
    }

    /**
     * Returns the constraints.
     */
    Enumeration getConstraints() {
        return constraints.elements();
    }

    /**
     * Returns the node groups used by the constraints.
     */
    Enumeration getNodeGroups() {
        return groups.elements();
    }

    /**
     * Adds a constraint and registers its node groups.
     */
    void addConstraint(IlvHierarchicalConstraint constraint) {
        constraints.addElement(constraint);
        constraint.register(this);
    }

    /**
     * Removes a constraint. The groups used only by this constraint are
     * dropped.
     */
    void removeConstraint(IlvHierarchicalConstraint constraint) {
        // removeElement drops only the first equal entry. Groups cannot be removed one by one
        // because another constraint may still use them, so the list is rebuilt from the remaining
        // constraints.
        constraints.removeElement(constraint);
        rebuildGroups();
    }

    /**
     * Removes all constraints and groups.
     */
    void removeAllConstraints() {
        constraints.removeAllElements();
        groups.removeAllElements();
    }

    /**
     * Adds a node group, unless it is already known.
     */
    void addGroup(IlvNodeGroup group) {
        // Null and already known groups are ignored, so several constraints that share a group
        // list it once. The group gets a back reference to this manager.
        if (group != null && !groups.contains(group)) {
            groups.addElement(group);
            group.setConstraintManager(this);
        }
    }

    /**
     * Registers the groups of all constraints again.
     */
    private void rebuildGroups() {
        // Clears the list first so that groups of removed constraints disappear, then lets every
        // remaining constraint register its groups again.
        groups.removeAllElements();
        for (Enumeration e = getConstraints(); e.hasMoreElements();) {
            ((IlvHierarchicalConstraint)e.nextElement()).register(this);
        }
    }

    /**
     * Removes the constraints that do not fit the given graph model.
     */
    void validate(IlvGraphModel model) {
        // Invalid constraints are collected first and removed after the loop, because removing
        // elements from the Vector while its Enumeration is running would skip elements. The list
        // is only created, and the groups only rebuilt, when something fails.
        Vector invalid = null;
        for (Enumeration e = getConstraints(); e.hasMoreElements();) {
            IlvHierarchicalConstraint c = (IlvHierarchicalConstraint)e
                .nextElement();
            if (!c.validate(model)) {
                if (invalid == null) {
                    invalid = new Vector();
                }
                invalid.addElement(c);
            }
        }
        if (invalid != null) {
            for (Enumeration e = invalid.elements(); e.hasMoreElements();) {
                constraints.removeElement(e.nextElement());
            }
            rebuildGroups();
        }
    }

    /**
     * Prepares the constraints for a layout of the given graph: the groups
     * keep only the nodes of the graph, and each constraint is attached to
     * the graph (which deactivates the constraints whose nodes are missing).
     */
    void attach(HGraph graph) {
        for (Enumeration e = getNodeGroups(); e.hasMoreElements();) {
            IlvNodeGroup group = (IlvNodeGroup)e.nextElement();
            // Empty groups are skipped. The contains check keeps a group from being filtered twice
            // when attach runs again before detach, which would lose track of the nodes it must
            // get back. Groups are filtered before the constraints are attached, so the
            // constraints see only the nodes of this graph.
            if (group.size() > 0 && !filteredGroups.contains(group)) {
                group.filterNodes(graph);
                filteredGroups.addElement(group);
            }
        }
        for (Enumeration e = getConstraints(); e.hasMoreElements();) {
            ((IlvHierarchicalConstraint)e.nextElement()).attach(graph);
        }
    }

    /**
     * Ends the layout of the given graph: the groups get back all their
     * nodes.
     */
    void detach(HGraph graph) {
        for (Enumeration e = filteredGroups.elements(); e.hasMoreElements();) {
            ((IlvNodeGroup)e.nextElement()).restoreNodes(graph);
        }
        // Clearing the list lets the next attach filter the groups again.
        filteredGroups.removeAllElements();
    }
}
