/*
 * Base for constraints that relate two subjects, a lower and a higher one, each a node or an
 * IlvNodeGroup. The lower subject serves as the primary target and the higher as the secondary
 * target, so the generic target accessors of the base class reach both. During a layout, validate
 * checks both subjects against the graph model, attach marks the constraint active and hooks both
 * into the HGraph, and register hands any group subjects to the constraint manager. Persistence
 * reads and writes the two subjects by field name on top of the base class fields.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Superclass of all hierarchical layout constraints that specify relative node
 * or group positions.
 */
public abstract class IlvRelativeConstraint extends IlvHierarchicalConstraint {
    static final long serialVersionUID = 1352696757646768778L;

    /**
     * Package-visible so subclasses can return it directly from their own getters.
     */
    Object lowerSubject;

    Object higherSubject;

    /**
     * Constructor.
     * @param lowerSubject
     *            the lower subject of this constraint. Must be a node or an
     *            {@link IlvNodeGroup}.
     * @param higherSubject
     *            the higher subject of this constraint. Must be a node or an
     *            {@link IlvNodeGroup}.
     * @param prio
     *            constraint priority.
     */
    public IlvRelativeConstraint(Object lowerSubject, Object higherSubject,
            float prio) {
        super(prio);
        this.lowerSubject = lowerSubject;
        this.higherSubject = higherSubject;
    }

    /**
     * Copy Constructor.
     */
    public IlvRelativeConstraint(IlvRelativeConstraint c) {
        super(c);
        this.lowerSubject = c.lowerSubject;
        this.higherSubject = c.higherSubject;
    }

    /**
     * A missing subject field is not an error; that subject is left null.
     */
    public IlvRelativeConstraint(IlvInputStream istream) throws IOException, IlvReadFileException {
        super(istream);

        try {
            this.lowerSubject = istream.readPersistentObject("lowerSubject");
        } catch (IlvFieldNotFoundException ex) {
            this.lowerSubject = null;
        }

        try {
            this.higherSubject = istream.readPersistentObject("higherSubject");
        } catch (IlvFieldNotFoundException ex) {
            this.higherSubject = null;
        }

    }

    /**
     * Only subjects that are node groups are written; a node subject is skipped, so reading the
     * stream back finds no field for it and leaves it null.
     */
    @Override
    public void write(IlvOutputStream ostream) throws IOException {
        super.write(ostream);
        Object obj = this.lowerSubject;
        if (obj instanceof IlvNodeGroup) {
            ostream.write("lowerSubject", (IlvNodeGroup) obj);
        }

        obj = this.higherSubject;
        if (obj instanceof IlvNodeGroup) {
            ostream.write("higherSubject", (IlvNodeGroup) obj);
        }
    }

    @Override
    final Object getTarget() {
        return this.lowerSubject;
    }

    @Override
    final void setTarget(Object target) {
        this.lowerSubject = target;
    }

    @Override
    final Object getSecondaryTarget() {
        return this.higherSubject;
    }

    @Override
    final void setSecondaryTarget(Object target) {
        this.higherSubject = target;
    }

    /**
     * Both subjects must pass checkElement; the first failure returns false without checking the
     * other.
     */
    @Override
    final boolean validate(IlvGraphModel model) {
        if (!this.checkElement(model, this.getTarget())) {
            return false;
        }
        if (!this.checkElement(model, this.getSecondaryTarget())) {
            return false;
        }
        return true;
    }

    @Override
    final void attach(HGraph graph) {
        setActive(true);
        attachElement(graph, getTarget());
        attachElement(graph, getSecondaryTarget());
    }

    /**
     * Plain node subjects are not passed to the manager; only group subjects are added.
     */
    @Override
    final void register(ConstraintManager constraintManager) {
        Object target = this.getTarget();
        if (target instanceof IlvNodeGroup) {
            constraintManager.addGroup((IlvNodeGroup) target);
        }
        target = this.getSecondaryTarget();
        if (target instanceof IlvNodeGroup) {
            constraintManager.addGroup((IlvNodeGroup) target);
        }
    }
}
