/*
 * Removes the intermediate points of links by having the graph model reshape each one with null
 * start, end and intermediate points. deleteIntermediatePointsOnLinks visits every link of the
 * model. It skips a link only when the layout supports and enables preserving fixed links and
 * marks that link fixed. Each remaining link goes through deleteIntermediatePointsOnLink, which
 * calls reshapeLink. If the model rejects a link, the layout is attached to the
 * IlvInappropriateLinkException before it is rethrown, and the rest of the links are left
 * untouched.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;

import java.util.Enumeration;

/**
 * Internal utility for reshaping links.
 */
public final class ReshapeLinkUtil {

	public static final void deleteIntermediatePointsOnLinks(IlvGraphModel gm, IlvGraphLayout gl,
		boolean doAnimation) throws IlvInappropriateLinkException {

		if (gl.supportsPreserveFixedLinks()) {
			// Read once before the loop, so every link is judged by the same setting.
			boolean trespectfixedlinks = gl.isPreserveFixedLinks();
			for (Enumeration links = gm.getLinks(); links.hasMoreElements(); ) {
				Object link = links.nextElement();
				/*
				 * respect fixed links
				 */
				if (!trespectfixedlinks || !gl.isFixed(link)) {
					deleteIntermediatePointsOnLink(gm, gl, link, doAnimation);
				} // if not fixed
			} // link loop
		} else {
			// Without fixed-link support, every link is reshaped, including any that gl.isFixed
			// would report as fixed.
			for (Enumeration links = gm.getLinks(); links.hasMoreElements(); ) {
				Object link = links.nextElement();
				deleteIntermediatePointsOnLink(gm, gl, link, doAnimation);
			}
		}
	}

	private static final void deleteIntermediatePointsOnLink(IlvGraphModel gm, IlvGraphLayout gl, Object link,
		boolean doAnimation) throws IlvInappropriateLinkException {

		/* reshape the line by simply erasing the intermediate point */
		try {
			// A count of zero intermediate points with null endpoints asks the model to keep only
			// a straight link between its ends.
			reshapeLink(gm, gl, link, 1, null, null, 0, 0, null, doAnimation);
		}
		// attach the layout to the exception and rethrow it.
		catch (IlvInappropriateLinkException illinkexc) {
			// The exception carries the layout, so whoever catches it can tell which layout met
			// the rejected link.
			illinkexc.setGraphLayout(gl);
			throw illinkexc;
		}
	}

	public static final void reshapeLink(IlvGraphModel gm, IlvGraphLayout gl, Object link, int reshapeMode,
		IlvPoint startPoint, IlvPoint[] intermediatePoints, int numIntermediate, int refIntermediate,
		IlvPoint endPoint, boolean doAnimation) throws IlvInappropriateLinkException {

		gm.reshapeLink(link, startPoint, intermediatePoints, numIntermediate, refIntermediate, endPoint, doAnimation);
	}
}
