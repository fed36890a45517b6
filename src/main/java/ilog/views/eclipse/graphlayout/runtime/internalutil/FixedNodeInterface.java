package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * This interface allows overriding the way that layout
 * objects determine whether a node is fixed or is important for its
 * underlying algorithm. Typically, a layout considers a node to
 * be fixed when a property marks that node. In some cases, it is
 * useful to determine fixed nodes using another criterion. For
 * example a node can be considered fixed when it is selected.
 * 
 */
public interface FixedNodeInterface {
	/**
	 * Determines whether a node is considered as fixed or not.
	 * @param node the node (can be a node or a node agent)
	 * @return <code>true</code> for a fixed node, <code>false</code>
	 *   otherwise
	 */
	public boolean isFixed(Object node);
}
