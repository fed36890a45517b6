package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.util.EventListener;

/**
 * A <code>LabelLayoutEventListener</code> is notified when
 * an {@link IlvLabelLayout} performs a new step of layout.
 */
public interface LabelLayoutEventListener
    extends EventListener
{
    /**
     * This method is called each time the {@code IlvLabelLayout} object
     * to which the {@code LabelLayoutEventListener} is attached performs
     * a new step of layout, and also when the layout process is started and
     * finished.
     * @param e the {@code LabelLayoutEvent} sent by
     * the {@code IlvLabelLayout} when it performs a step of layout,
     * when it is started or when it is finished
     */
    public void layoutStepPerformed(LabelLayoutEvent e);
}
