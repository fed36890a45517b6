/*
 * Event that a layout sends to its step listeners; the layout is the event source, and two flags
 * mark the start and end events.
 */
package ilog.views.eclipse.graphlayout.runtime;

import java.util.EventObject;

/**
 * The event sent to the listeners of a graph layout at the start, at each
 * step and at the end of the layout.
 * @see GraphLayoutEventListener
 */
public class GraphLayoutEvent extends EventObject {
	/**
	 * Both flags are false until the sender marks them, so an event for an intermediate step has
	 * neither flag set.
	 */
	private boolean layoutStarted;
	private boolean layoutFinished;

	/**
	 * Creates the event of the given layout.
	 */
	public GraphLayoutEvent(IlvGraphLayout layout) {
		super(layout);
	}

	/**
	 * Returns the layout that sends the event.
	 */
	public IlvGraphLayout getGraphLayout() {
		return (IlvGraphLayout) getSource();
	}

	/**
	 * Returns the report of the layout.
	 */
	public IlvGraphLayoutReport getLayoutReport() {
		// The report is read from the layout on every call, so it shows the layout's current
		// report and not one captured when the event was made.
		return getGraphLayout().getLayoutReport();
	}

	/**
	 * Marks the event as the start of the layout or not.
	 */
	public void markLayoutStarted(boolean started) {
		layoutStarted = started;
	}

	/**
	 * Returns whether the event is the start of the layout.
	 */
	public boolean isLayoutStarted() {
		return layoutStarted;
	}

	/**
	 * Marks the event as the end of the layout or not.
	 */
	public void markLayoutFinished(boolean finished) {
		layoutFinished = finished;
	}

	/**
	 * Returns whether the event is the end of the layout.
	 */
	public boolean isLayoutFinished() {
		return layoutFinished;
	}
}
