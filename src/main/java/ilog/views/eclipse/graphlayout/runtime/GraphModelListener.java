package ilog.views.eclipse.graphlayout.runtime;

import java.util.EventListener;

/**
 * The listener of the changes of a graph model.
 * @see IlvGraphModel#addGraphModelListener
 * @see GraphModelEvent
 */
public interface GraphModelListener extends EventListener {
	/**
	 * Called when the graph model has changed.
	 */
	void contentsChanged(GraphModelEvent event);
}
