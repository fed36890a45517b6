/*
 * Event that a graph model sends to its listeners. It names the changed node or link, carries a
 * bitmask of change types, and tells whether the change is part of a series or ends one.
 */
package ilog.views.eclipse.graphlayout.runtime;

import java.util.EventObject;

/**
 * The event sent to the listeners of a graph model when it changes.
 * @see GraphModelListener
 */
public class GraphModelEvent extends EventObject {
	private Object nodeOrLink;
	/**
	 * The type is a bitmask, so one event can report several kinds of change at once, such as 0x42
	 * for a node move that is also a geometry change.
	 */
	private int type;
	private boolean adjusting;
	/**
	 * An end-of-series event made by adjustmentEnd has a null node or link and carries the OR of
	 * every type fired during that series.
	 */
	private boolean adjustmentEnd;

	/**
	 * Creates the event.
	 * @param model The graph model that changed.
	 * @param nodeOrLink The node or link that changed, or <code>null</code>.
	 * @param type The combination of the change bits, see
	 *        {@link IlvGraphModel#fireGraphModelEvent}.
	 * @param adjusting Whether the change is one of a series.
	 * @param adjustmentEnd Whether the event ends a series of changes.
	 */
	public GraphModelEvent(IlvGraphModel model, Object nodeOrLink, int type, boolean adjusting,
			boolean adjustmentEnd) {
		super(model);
		this.nodeOrLink = nodeOrLink;
		this.type = type;
		this.adjusting = adjusting;
		this.adjustmentEnd = adjustmentEnd;
	}

	/**
	 * Returns the graph model that changed.
	 */
	public IlvGraphModel getGraphModel() {
		return (IlvGraphModel) getSource();
	}

	/**
	 * Returns the node or link that changed, or <code>null</code>.
	 */
	public Object getNodeOrLink() {
		return nodeOrLink;
	}

	/**
	 * Returns the type of the change.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns whether the change is one of a series.
	 */
	public boolean isAdjusting() {
		return adjusting;
	}

	/**
	 * Returns whether the event ends a series of changes.
	 */
	public boolean isAdjustmentEnd() {
		return adjustmentEnd;
	}
}
