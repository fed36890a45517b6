package ilog.views.eclipse.graphlayout.runtime;

import java.util.EventListener;

/**
 * The listener of the parameter changes of a graph layout.
 * @see IlvGraphLayout#addGraphLayoutParameterEventListener
 */
public interface GraphLayoutParameterEventListener extends EventListener {
	/**
	 * Called when a parameter changes or the parameters become up to date or
	 * not.
	 */
	void parametersUpToDate(GraphLayoutParameterEvent event);
}
