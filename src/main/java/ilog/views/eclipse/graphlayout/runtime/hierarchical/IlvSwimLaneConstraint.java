package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Hierarchical layout constraint that forces the subject node group to be
 * placed in a swim lane.
 */
public class IlvSwimLaneConstraint extends IlvHierarchicalConstraint {
    static final long serialVersionUID = 2589367868901467853L;

    private IlvNodeGroup group;

    private float relativeSize;

    private float eastMinMargin;

    private float westMinMargin;

    private int specPositionIndex;

    private int calcPositionIndex;

    private IlvRect calcBoundingBox;

    /**
     * Constructor.
     * @param group
     *            subject node group of this constraint.
     */
    public IlvSwimLaneConstraint(IlvNodeGroup group) {
        // Defaults: relative size 0, no specified position (-1) and zero margins on both sides.
        this(group, 0.0f, -1);
    }

    /**
     * Constructor.
     * @param group
     *            subject node group of this constraint.
     * @param specSize
     *            the specified relative size of the swimlane. Negative values
     *            are treated as 0.0.
     * @param specPositionIndex
     *            the specified position index of the swimlane. A negative
     *            value means that no position index is specified.
     */
    public IlvSwimLaneConstraint(IlvNodeGroup group, float specSize,
            int specPositionIndex) {
        this(group, specSize, specPositionIndex, 0.0f);
    }

    /**
     * Constructor.
     * @param group
     *            subject node group of this constraint.
     * @param specSize
     *            the specified relative size of the swimlane. Negative values
     *            are treated as 0.0.
     * @param specPositionIndex
     *            the specified position index of the swimlane. A negative
     *            value means that no position index is specified.
     * @param margin
     *            the minimum west and east margin of the swim lane.
     */
    public IlvSwimLaneConstraint(IlvNodeGroup group, float specSize,
            int specPositionIndex, float margin) {
        this(group, specSize, specPositionIndex, margin, margin);
    }

    /**
     * Constructor.
     */
    public IlvSwimLaneConstraint(IlvNodeGroup group, float specSize,
            int specPositionIndex, float westMargin, float eastMargin) {
        // Always created with Float.MAX_VALUE priority; no constructor takes a priority.
        super(Float.MAX_VALUE);
        this.group = group;
        this.calcBoundingBox = new IlvRect();
        this.calcPositionIndex = 0;
        // Set through the setters so negative sizes and margins become 0 and negative positions
        // become -1.
        this.setRelativeSize(specSize);
        this.setSpecPositionIndex(specPositionIndex);
        this.setEastMinMargin(eastMargin);
        this.setWestMinMargin(westMargin);
    }

    /**
     * Copy Constructor.
     */
    public IlvSwimLaneConstraint(IlvSwimLaneConstraint c) {
        super(c);
        this.group = c.group;
        // The bounding box is copied so the two constraints never share one mutable rectangle.
        this.calcBoundingBox = new IlvRect(c.calcBoundingBox);
        this.relativeSize = c.relativeSize;
        this.specPositionIndex = c.specPositionIndex;
        this.calcPositionIndex = c.calcPositionIndex;
        this.eastMinMargin = c.eastMinMargin;
        this.westMinMargin = c.westMinMargin;
    }

    public IlvSwimLaneConstraint(IlvInputStream istream) throws IOException, IlvReadFileException {
        super(istream);

        try {
            this.group = (IlvNodeGroup) istream.readPersistentObject("group");
        } catch (IlvFieldNotFoundException ex) {
            this.group = null;
        }
        try {
            this.relativeSize = istream.readFloat("size");
        } catch (IlvFieldNotFoundException ex) {
            this.relativeSize = 0.0f;
        }
        // Margins default to 0 when no margin field is present.
        this.eastMinMargin = this.westMinMargin = 0.0f;
        try {
            // A single "margin" field sets both sides; the separate east and west fields read next
            // override it.
            this.eastMinMargin = this.westMinMargin = istream.readFloat("margin");
        } catch (IlvFieldNotFoundException ex) {
        }
        try {
            this.eastMinMargin = istream.readFloat("eastMinMargin");
        } catch (IlvFieldNotFoundException ex) {
        }
        try {
            this.westMinMargin = istream.readFloat("westMinMargin");
        } catch (IlvFieldNotFoundException ex) {
        }
        try {
            this.specPositionIndex = istream.readInt("position");
        } catch (IlvFieldNotFoundException ex) {
            // A missing position means no specified position index.
            this.specPositionIndex = -1;
        }
        // Computed results are not persisted; they restart as an empty box and index 0.
        this.calcBoundingBox = new IlvRect();
        this.calcPositionIndex = 0;
    }

    @Override
    public IlvHierarchicalConstraint copy() {
        return new IlvSwimLaneConstraint(this);
    }

    @Override
    public void write(IlvOutputStream ostream) throws IOException {
        super.write(ostream);
        // Margins are written only as separate east and west fields, never as a single "margin".
        ostream.write("group", this.getGroup());
        ostream.write("size", this.relativeSize);
        ostream.write("eastMinMargin", this.eastMinMargin);
        ostream.write("westMinMargin", this.westMinMargin);
        ostream.write("position", this.specPositionIndex);
    }

    /**
     * Returns the group of this constraint.
     */
    public final IlvNodeGroup getGroup() {
        return this.group;
    }

    /**
     * Sets the relative size of the swim lane.
     * @param relativeSize
     *            the relative size; negative values are treated as 0.0.
     * @see getRelativeSize
     */
    public final void setRelativeSize(float relativeSize) {
        if (relativeSize < 0.0f) {
            this.relativeSize = 0.0f;
        } else {
            this.relativeSize = relativeSize;
        }
    }

    /**
     * Returns the relative size of the swimlane.
     * @see setRelativeSize
     */
    public final float getRelativeSize() {
        return this.relativeSize;
    }

    /**
     * Sets both the west and the east minimum margin of the swim lane.
     * @param margin
     *            the specified margin; negative values are treated as 0.0.
     * @see getMinMargin
     */
    public final void setMinMargin(float margin) {
        if (margin < 0.0f) {
            margin = 0.0f;
        }
        this.eastMinMargin = margin;
        this.westMinMargin = margin;
    }

    /**
     * Returns the average of the east and west minimum margins of the swim
     * lane.
     * @see setMinMargin
     */
    public final float getMinMargin() {
        // Average of the two sides: east 4 and west 10 give 7.
        return (this.eastMinMargin + this.westMinMargin) / 2.f;
    }

    /**
     * Sets the minimum margin between the nodes of the swim lane and its west
     * side.
     * @param margin
     *            the specified margin; negative values are treated as 0.0.
     * @see getWestMinMargin
     */
    public final void setWestMinMargin(float margin) {
        if (margin < 0.0f) {
            margin = 0.0f;
        }
        this.westMinMargin = margin;
    }

    /**
     * Returns the minimum margin between the nodes of the swim lane and its
     * west side.
     */
    public final float getWestMinMargin() {
        return this.westMinMargin;
    }

    /**
     * Sets the minimum margin between the nodes of the swim lane and its east
     * side.
     * @param margin
     *            the specified margin; negative values are treated as 0.0.
     * @see getEastMinMargin
     */
    public final void setEastMinMargin(float margin) {
        if (margin < 0.0f) {
            margin = 0.0f;
        }
        this.eastMinMargin = margin;
    }

    /**
     * Returns the minimum margin between the nodes of the swim lane and its
     * east side.
     */
    public final float getEastMinMargin() {
        return this.eastMinMargin;
    }

    /**
     * Returns a copy of the computed bounding box of the swim lane.
     * @see ilog.views.IlvRect
     */
    public final IlvRect getCalcBoundingBox() {
        // Returns a copy, so callers cannot change the stored box.
        return new IlvRect(this.calcBoundingBox);
    }

    final void setCalcBoundingBox(IlvRect bb) {
        // Stores the reference as given, with no copy.
        this.calcBoundingBox = bb;
    }

    /**
     * Sets the specified position index of the swim lane.
     * @param pos
     *            the specified position index of the swim lane. A negative
     *            number means that no position index is specified for this
     *            swimlane.
     * @see getSpecPositionIndex
     */
    public final void setSpecPositionIndex(int pos) {
        if (pos < 0) {
            // Any negative value is stored as -1, the single marker for no specified position.
            this.specPositionIndex = -1;
        } else {
            this.specPositionIndex = pos;
        }
    }

    /**
     * Returns the specified position index of the swim lane, or -1 if no
     * position index is specified.
     * @see setSpecPositionIndex
     */
    public final int getSpecPositionIndex() {
        return this.specPositionIndex;
    }

    /**
     * Returns the calculated position index of the swim lane.
     */
    public final int getCalcPositionIndex() {
        return this.calcPositionIndex;
    }

    final void setCalcPositionIndex(int index) {
        this.calcPositionIndex = index;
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
        return (this.checkGroup(model, this.getGroup()));
    }

    @Override
    final void attach(HGraph graph) {
        this.setActive(true);
        this.attachGroup(graph, this.getGroup());
    }

    @Override
    final void register(ConstraintManager constraintManager) {
        constraintManager.addGroup(this.getGroup());
    }
}
