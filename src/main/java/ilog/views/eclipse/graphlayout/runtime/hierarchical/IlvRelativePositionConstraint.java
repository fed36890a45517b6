package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Hierarchical layout constraint that forces one subject node or group to have
 * a lower horizontal position than a second subject node or group.
 */
public class IlvRelativePositionConstraint extends IlvRelativeConstraint {
    static final long serialVersionUID = 6189367828095812689L;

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
    public IlvRelativePositionConstraint(Object lower, Object higher, float prio) {
        // Lower is the primary target and higher the secondary target of the base class.
        super(lower, higher, prio);
    }

    /**
     * Copy Constructor.
     */
    public IlvRelativePositionConstraint(IlvRelativePositionConstraint c) {
        // Shares both subject objects with the source.
        super(c);
    }

    public IlvRelativePositionConstraint(IlvInputStream istream) throws IOException, IlvReadFileException {
        super(istream);
    }

    @Override
    public IlvHierarchicalConstraint copy() {
        // The copy keeps this runtime class, so it stays a position constraint and not just a
        // relative one.
        return new IlvRelativePositionConstraint(this);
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
