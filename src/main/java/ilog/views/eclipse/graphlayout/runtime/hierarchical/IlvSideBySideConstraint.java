package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Hierarchical layout constraint that forces the subject node group to be
 * represented as a compound entity side-by-side on the same drawing level.
 */
public class IlvSideBySideConstraint extends IlvHierarchicalConstraint {
    static final long serialVersionUID = 4890354678543809875L;

    private IlvNodeGroup group;

    /**
     * Constructor.
     * @param group
     *            subject node group of this constraint
     * @param prio
     *            priority of the constraint.
     */
    public IlvSideBySideConstraint(IlvNodeGroup group, float prio) {
        // The group is stored as given; validate checks it against a model.
        super(prio);
        this.group = group;
    }

    /**
     * Copy Constructor.
     */
    public IlvSideBySideConstraint(IlvSideBySideConstraint c) {
        super(c);
        // Shares the group object with the source constraint.
        this.group = c.group;
    }

    public IlvSideBySideConstraint(IlvInputStream istream) throws IOException, IlvReadFileException {
        super(istream);

        try {
            // A missing group field reads as null.
            this.group = (IlvNodeGroup) istream.readPersistentObject("group");
        } catch (IlvFieldNotFoundException ex) {
            this.group = null;
        }
    }

    @Override
    public IlvHierarchicalConstraint copy() {
        return new IlvSideBySideConstraint(this);
    }

    @Override
    public void write(IlvOutputStream ostream) throws IOException {
        super.write(ostream);
        // Unlike the relative constraints, the group is always written because it is the only kind
        // of subject.
        ostream.write("group", this.getGroup());
    }

    /**
     * Returns the group of this constraint.
     */
    public final IlvNodeGroup getGroup() {
        return this.group;
    }

    @Override
    final Object getTarget() {
        return this.group;
    }

    @Override
    final void setTarget(Object target) {
        // The target must be an IlvNodeGroup; any other object throws ClassCastException.
        this.group = (IlvNodeGroup) target;
    }

    @Override
    final boolean validate(IlvGraphModel model) {
        return this.checkGroup(model, this.getGroup());
    }

    @Override
    final void attach(HGraph graph) {
        this.setActive(true);
        this.attachGroup(graph, this.getGroup());
    }

    @Override
    final void register(ConstraintManager constraintManager) {
        // The group is registered unconditionally, with no type test as the relative constraints
        // need.
        constraintManager.addGroup(this.getGroup());
    }
}
