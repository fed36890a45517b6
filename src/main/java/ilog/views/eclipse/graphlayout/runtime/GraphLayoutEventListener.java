package ilog.views.eclipse.graphlayout.runtime;

import java.util.EventListener;

/**
 * The listener of the steps of a graph layout.
 * @see IlvGraphLayout#addGraphLayoutEventListener
 */
public interface GraphLayoutEventListener extends EventListener {
	/**
	 * Called at the start, at each step and at the end of a layout.
	 */
	void layoutStepPerformed(GraphLayoutEvent event);
}
