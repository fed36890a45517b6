package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Hierarchical layout constraint that forces a subject node or group to reside
 * within an interval of levels.
 */
public class IlvLevelRangeConstraint extends IlvHierarchicalConstraint {
    static final long serialVersionUID = 7247930267832682855L;

    private Object subject;

    private int minLevel;

    private int maxLevel;

    /**
     * Constructor.
     * 
     * @param subject
     *            the subject node or subgraph of these constraints. Must be a
     *            node or an {@link IlvNodeGroup}.
     * @param minLevel
     *            the minimum level valid for the node or subgraph.
     * @param maxLevel
     *            the maximum level valid for the node or subgraph.
     */
    public IlvLevelRangeConstraint(Object subject, int minLevel, int maxLevel) {
        // Priority passed to the base constraint; the copy and stream constructors take it from
        // their source instead.
        super(3.062541E38F);
        this.subject = subject;
        // Goes through setLevelRange so that a reversed pair is swapped rather than stored as
        // given.
        setLevelRange(minLevel, maxLevel);
    }

    /**
     * Shares the subject object with the source; only the level bounds are copied by value.
     */
    public IlvLevelRangeConstraint(IlvLevelRangeConstraint c) {
        super(c);
        this.subject = c.subject;
        this.minLevel = c.minLevel;
        this.maxLevel = c.maxLevel;
    }

    public IlvLevelRangeConstraint(IlvInputStream istream) throws IOException, IlvReadFileException {
        super(istream);

        try {
            this.subject = istream.readPersistentObject("subject");
        } catch (IlvFieldNotFoundException ex) {
            this.subject = null;
        }
        // A missing level field reads as -1, which every setter treats as an unbounded side.
        try {
            this.minLevel = istream.readInt("minLevel");
        } catch (IlvFieldNotFoundException ex) {
            this.minLevel = -1;
        }
        try {
            this.maxLevel = istream.readInt("maxLevel");
        } catch (IlvFieldNotFoundException ex) {
            this.maxLevel = -1;
        }
    }

    @Override
    public IlvHierarchicalConstraint copy() {
        return new IlvLevelRangeConstraint(this);
    }

    @Override
    public void write(IlvOutputStream ostream) throws IOException {
        super.write(ostream);
        // Only a group subject is written, so a plain node subject is not persisted and reads back
        // as null.
        Object obj = this.getSubject();
        if (obj instanceof IlvNodeGroup) {
            ostream.write("subject", (IlvNodeGroup) obj);
        }
        ostream.write("minLevel", this.minLevel);
        ostream.write("maxLevel", this.maxLevel);
    }

    /**
     * Returns the subject of this constraint.
     */
    public final Object getSubject() {
        return this.subject;
    }

    /**
     * Returns the minimum level of the constraint interval.
     */
    public final int getMinLevel() {
        return this.minLevel;
    }

    /**
     * Sets the minimum level of the constraint interval.
     * @param level
     *            the minimum level of the constraint interval. Passing a
     *            negative level means negative infinity (no minimum level
     *            constraint).
     */
    public final void setMinLevel(int level) {
        // Any negative value is stored as -1, the single marker for no lower bound.
        if (level < 0) {
            this.minLevel = -1;
        } else {
            this.minLevel = level;
            // Keeps min <= max by raising an existing upper bound: with max 3, setMinLevel(5)
            // gives 5..5.
            if (this.maxLevel >= 0) {
                this.maxLevel = Math.max(this.maxLevel, level);
            }
        }
    }

    /**
     * Returns the maximum level of the constraint interval.
     */
    public final int getMaxLevel() {
        return this.maxLevel;
    }

    /**
     * Sets the maximum level of the constraint interval.
     * @param level
     *            the maximum level of the constraint interval. Passing a
     *            negative level means positive infinity (no maximum level
     *            constraint).
     */
    public final void setMaxLevel(int level) {
        if (level < 0) {
            this.maxLevel = -1;
        } else {
            this.maxLevel = level;
            // Keeps min <= max by lowering an existing lower bound: with min 6, setMaxLevel(2)
            // gives 2..2.
            if (this.minLevel >= 0) {
                this.minLevel = Math.min(this.minLevel, level);
            }
        }
    }

    /**
     * Sets the constraint interval.
     * @param minLevel
     *            the minimum level of the constraint interval. Passing a
     *            negative level means negative infinity (no minimum level
     *            constraint).
     * @param maxLevel
     *            the maximum level of the constraint interval. Passing a
     *            negative level means positive infinity (no maximum level
     *            constraint).
     */
    public final void setLevelRange(int minLevel, int maxLevel) {
        // A negative max means no upper bound, so minLevel needs no ordering check and is kept as
        // passed.
        if (maxLevel < 0) {
            this.minLevel = minLevel;
            this.maxLevel = -1;
        } else if (minLevel <= maxLevel) {
            this.minLevel = minLevel;
            this.maxLevel = maxLevel;
        } else {
            this.minLevel = maxLevel;
            this.maxLevel = minLevel;
        }
    }

    @Override
    final Object getTarget() {
        return this.subject;
    }

    @Override
    final void setTarget(Object target) {
        this.subject = target;
    }

    @Override
    final boolean validate(IlvGraphModel model) {
        return this.checkElement(model, this.getSubject());
    }

    @Override
    final void attach(HGraph graph) {
        this.setActive(true);
        this.attachElement(graph, this.getSubject());
    }

    @Override
    final void register(ConstraintManager constraintManager) {
        Object subject = this.getSubject();
        // Plain node subjects need no registration; only groups go to the constraint manager.
        if (subject instanceof IlvNodeGroup) {
            constraintManager.addGroup((IlvNodeGroup) subject);
        }
    }
}
