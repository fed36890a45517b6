package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

/**
 * Implemented by an objects that can compute connection points for specific links.
 * 
 */

public interface IlvLinkClipInterface {

    /**
     * Returns a connection point for a link on the rectangle bounding box of
     * a node.
   * @param model The graph model
     * @param node The node on which the link end is connected.
   * @param nodeRect The nodeRect enclosing this node
     * @param otherNode The node on the other end of the link.
   * @param directionPoint The other connection point of the link, ready to evaluate
   * the direction of the link
   * @param existingPoint The current link end, if not null.
     * @param isFromNode True if the link end is connected on
     * the from node, false on the to node.
     * @return A connection point for the link end if it should be repositioned, <br>
     * a copy of existingPoint if it should be kept, <br> null if the connection point
     * should not be moved.
     */
  public IlvPoint getConnectionPoint(IlvGraphModel model,
                                     Object node, IlvRect nodeRect,
                                     Object otherNode, IlvPoint directionPoint,
                                     IlvPoint existingPoint, boolean isFromNode);

}
