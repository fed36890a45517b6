package ilog.views.eclipse.graphlayout.runtime;

/**
 * Tells on which sides of its end nodes a link may connect.
 */
public interface IlvNodeSideFilter {
	/**
	 * Returns whether the link may connect to the given side of the node.
	 * @param graphModel The graph model of the link.
	 * @param link The link.
	 * @param origin Whether the node is the origin of the link.
	 * @param node The end node of the link.
	 * @param side The side of the node: 1 left, 2 right, 4 top, 8 bottom.
	 */
	boolean accept(IlvGraphModel graphModel, Object link, boolean origin, Object node, int side);
}
