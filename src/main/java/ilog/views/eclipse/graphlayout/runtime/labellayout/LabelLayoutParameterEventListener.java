package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.util.EventListener;

/**
 * A <code>LabelLayoutParameterEventListener</code> is notified when an
 * {@link IlvLabelLayout} modifies some of its parameters.
 */
public interface LabelLayoutParameterEventListener
    extends EventListener
{
    /**
     * This method is called each time the {@code IlvLabelLayout} object
     * to which the {@code LabelLayoutParameterEventListener} is attached
     * modifies some of its parameters.
     * @param e the {@code LabelLayoutParameterEvent} sent by
     * the {@code IlvLabelLayout} when it modifies some of its parameters
     */
    public void parametersUpToDate(LabelLayoutParameterEvent e);
}
