package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvRect;

/**
 * Gives the box of a node to which the links connect, and the offsets of the
 * connection points along each side of the node.
 * @see IlvGraphLayout#setLinkConnectionBoxInterface
 */
public interface IlvLinkConnectionBoxInterface extends IlvNodeBoxInterface {
	/**
	 * Returns the box to which the links of the node connect.
	 */
	IlvRect getBox(IlvGraphModel model, Object node);

	/**
	 * Returns the offset of the connection points along the given side of the
	 * node: 1 left, 2 right, 4 top, 8 bottom.
	 */
	float getTangentialOffset(IlvGraphModel model, Object node, int nodeSide);
}
