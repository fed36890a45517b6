package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.util.EventObject;

/**
 * A <code>LabelingModelEvent</code> is sent to notify labeling model
 * listeners that a labeling model has changed.
 */
public final class LabelingModelEvent
    extends EventObject
{
    /** Indicates that the structure of the labeling model has changed. */
    public static final int STRUCTURE_CHANGED     = 0x001;

    /** Indicates that the geometry of the labeling model has changed. */
    public static final int GEOMETRY_CHANGED      = 0x002;

    /** Indicates that an obstacle has been added. */
    public static final int OBSTACLE_ADDED        = 0x010;

    /** Indicates that an obstacle has been removed. */
    public static final int OBSTACLE_REMOVED      = 0x020;

    /** Indicates that a label has been added. */
    public static final int LABEL_ADDED           = 0x004;

    /** Indicates that a label has been removed. */
    public static final int LABEL_REMOVED         = 0x008;

    /** Indicates that the geometry of a label has changed. */
    public static final int LABEL_GEOMETRY_CHANGED  = 0x040;

    /** Indicates that the geometry of an obstacle has changed. */
    public static final int OBSTACLE_GEOMETRY_CHANGED = 0x080;

    /** Marks the end of a series of adjusting changes. */
    private static final int ADJUSTMENT_END_FLAG = 0x100;

    /** Indicates that the operation is not finished. */
    private static final int ADJUSTING_FLAG = 0x200;

    /**
     * Holds the change bits in the low byte and the two flags at 0x100 and 0x200. Each constant is
     * a distinct bit, so types can be OR'd together.
     */
    private int type = 0;
    private Object obstacleOrLabel = null;

    public LabelingModelEvent(IlvLabelingModel source)
    {
        super(source);
    }

    /**
     * Returns the {@link IlvLabelingModel} that caused this event
     */
    public IlvLabelingModel getLabelingModel()
    {
        return (IlvLabelingModel)getSource();
    }

    /**
     * Sets the obstacle or label that gives rise to this change.
     */
    public void setObstacleOrLabel(Object v)
    {
        obstacleOrLabel = v;
    }

    /**
     * Returns the obstacle or label that gave rise to this change.
     * @return {@code null} if no obstacle or label is concerned
     * @see #setObstacleOrLabel
     */
    public Object getObstacleOrLabel()
    {
        return obstacleOrLabel;
    }

    /**
     * Returns the type of the event.
     * @see #STRUCTURE_CHANGED
     * @see #GEOMETRY_CHANGED
     * @see #OBSTACLE_ADDED
     * @see #OBSTACLE_REMOVED
     * @see #LABEL_ADDED
     * @see #LABEL_REMOVED
     */
    public final int getType()
    {
        // The flags are masked out; for example, 0x202 reads back as GEOMETRY_CHANGED (0x002).
        return type & ~(ADJUSTMENT_END_FLAG|ADJUSTING_FLAG);
    }

    public void setType(int type)
    {
        // Overwrites the flags too, so the adjusting and adjustment-end flags must be set
        // afterwards.
        this.type = type;
    }

    public final void setAdjusting(boolean adjusting)
    {
        if (adjusting)
          type |= ADJUSTING_FLAG;
        else
          type &= ~ADJUSTING_FLAG;
    }

    public final void setAdjustmentEnd(boolean adjustmentEnd)
    {
        if (adjustmentEnd)
          type |= ADJUSTMENT_END_FLAG;
        else
          type &= ~ADJUSTMENT_END_FLAG;
    }

    /**
     * Returns whether the source of the event is currently undergoing a series of changes.
     * @return true if a series of changes is underway.
     */
    public final boolean isAdjusting()
    {
        // An adjustment-end event never reports adjusting, even if the adjusting bit is set.
        return !isAdjustmentEnd() && ((type & ADJUSTING_FLAG) != 0);
    }


    /**
     * Return whether the changes of the source of the event are finished.
     *
     * @return true if the series of changes is finished.
     */
    public final boolean isAdjustmentEnd()
    {
        return (type & ADJUSTMENT_END_FLAG) != 0;
    }
}
