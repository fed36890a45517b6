package ilog.views.eclipse.graphlayout.runtime;

/**
 * Performs the automatic layout of a layout whose automatic layout is enabled,
 * in place of its default way.
 * @see IlvGraphLayout#setAutoLayoutHandler
 */
public interface IlvAutoLayoutHandler {
	/**
	 * Performs the automatic layout.
	 * @param layout The layout to perform.
	 * @param args The objects whose change caused the layout, or <code>null</code>.
	 */
	void performAutoLayout(Object layout, Object args);
}
