/*
 * Event that a layout sends when one of its parameters changes; it carries the node or link
 * concerned, the parameter name and whether the parameters are up to date.
 */
package ilog.views.eclipse.graphlayout.runtime;

import java.util.EventObject;

/**
 * The event sent to the parameter listeners of a graph layout.
 * @see GraphLayoutParameterEventListener
 */
public class GraphLayoutParameterEvent extends EventObject {
	/**
	 * The fields are set only in the constructor and have no setters, so the event does not change
	 * after it is created; a null target means a global parameter.
	 */
	private Object target;
	private String propertyName;
	private boolean parametersUpToDate;

	/**
	 * Creates the event.
	 * @param layout The layout whose parameters changed.
	 * @param target The node or link whose parameter changed, or <code>null</code>
	 *        for a global parameter.
	 * @param propertyName The name of the parameter, or <code>null</code>.
	 * @param parametersUpToDate Whether the parameters are up to date.
	 */
	public GraphLayoutParameterEvent(IlvGraphLayout layout, Object target, String propertyName,
			boolean parametersUpToDate) {
		super(layout);
		this.target = target;
		this.propertyName = propertyName;
		this.parametersUpToDate = parametersUpToDate;
	}

	/**
	 * Returns the layout whose parameters changed.
	 */
	public IlvGraphLayout getGraphLayout() {
		return (IlvGraphLayout) getSource();
	}

	/**
	 * Returns the node or link whose parameter changed, or <code>null</code>.
	 */
	public Object getTarget() {
		return target;
	}

	/**
	 * Returns the name of the parameter that changed, or <code>null</code>.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Returns whether the parameters of the layout are up to date.
	 */
	public boolean isParametersUpToDate() {
		return parametersUpToDate;
	}
}
