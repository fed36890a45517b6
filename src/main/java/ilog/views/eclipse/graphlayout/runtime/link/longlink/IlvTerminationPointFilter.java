package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

/**
 * Instances of this interface may be used to influence the choice
 * of termination points of links in the graphical layout result.
 */
public interface IlvTerminationPointFilter
{
	/**
	 * Returns the penalty for connecting the given link to the given
	 * point of the given node.
	 */
	public int getPenalty(
		IlvGraphModel model,
		Object link,
		boolean isOrigin,
		Object node,
		IlvPoint point,
		int direction,
		int nodeSide);
}
