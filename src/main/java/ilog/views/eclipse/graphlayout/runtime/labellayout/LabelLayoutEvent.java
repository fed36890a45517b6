package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.util.EventObject;

/**
 * Notifies listeners that a new step of layout has been performed
 * by an {@link IlvLabelLayout}.
 */
public final class LabelLayoutEvent
    extends EventObject
{
    /**
     * Both flags are false for an intermediate step; only package code sets them.
     */
    private boolean layoutStarted = false;
    private boolean layoutFinished = false;

    public LabelLayoutEvent(IlvLabelLayout dll)
    {
        super(dll);
    }

    void setLayoutStarted(boolean layoutStarted)
    {
        this.layoutStarted = layoutStarted;
    }

    void setLayoutFinished(boolean layoutFinished)
    {
        this.layoutFinished = layoutFinished;
    }

    /**
     * Whether or not the layout process is started.
     */
    public boolean isLayoutStarted()
    {
        return layoutStarted;
    }

    /**
     * Whether or not the layout process is finished.
     */
    public boolean isLayoutFinished()
    {
        return layoutFinished;
    }

    /**
     * Returns the layout report of the source label layout.
     */
    public IlvLabelLayoutReport getLayoutReport()
    {
        // The source is always the layout passed to the constructor, so this cast holds.
        return ((IlvLabelLayout)getSource()).getLayoutReport();
    }
}
