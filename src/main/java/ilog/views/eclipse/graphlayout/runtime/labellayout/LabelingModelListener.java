package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.util.EventListener;

/**
 * A <code>LabelingModelListener</code> is sent notifications
 * of a labeling model changes.
 */
public interface LabelingModelListener
    extends EventListener
{
    /**
     * This method is called each time the {@link IlvLabelingModel} object
     * to which the {@link LabelingModelListener} is attached changes.
     * @param e the {@link LabelingModelEvent} that characterizes the change.
     */
    public void contentsChanged(LabelingModelEvent e);
}
