package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Hierarchical layout constraint that forces one subject node or group to be
 * placed on a lower level than a second subject node or group.
 */
public class IlvRelativeLevelConstraint extends IlvRelativeConstraint {
    static final long serialVersionUID = 4237981809527813829L;

    /**
     * Constructor.
     * @param lower
     *            the lower subject of this constraint. Must be a node or an
     *            {@link IlvNodeGroup}.
     * @param higher
     *            the higher subject of this constraint. Must be a node or an
     *            {@link IlvNodeGroup}.
     * @param prio
     *            priority of the constraint.
     */
    public IlvRelativeLevelConstraint(Object lower, Object higher, float prio) {
        // Lower is the primary target and higher the secondary target of the base class.
        super(lower, higher, prio);
    }

    /**
     * Copy Constructor.
     */
    public IlvRelativeLevelConstraint(IlvRelativeLevelConstraint c) {
        // Shares both subject objects with the source.
        super(c);
    }

    public IlvRelativeLevelConstraint(IlvInputStream istream) throws IOException, IlvReadFileException {
        super(istream);
    }

    @Override
    public IlvHierarchicalConstraint copy() {
        // The copy keeps this runtime class, so it stays a level constraint and not just a
        // relative one.
        return new IlvRelativeLevelConstraint(this);
    }

    @Override
    public void write(IlvOutputStream ostream) throws IOException {
        // Nothing beyond the base fields and any group subjects is written.
        super.write(ostream);
    }

    /**
     * Returns the lower subject of this constraint.
     */
    public final Object getLowerSubject() {
        return this.lowerSubject;
    }

    /**
     * Returns the higher subject of this constraint.
     */
    public final Object getHigherSubject() {
        return this.higherSubject;
    }
}
