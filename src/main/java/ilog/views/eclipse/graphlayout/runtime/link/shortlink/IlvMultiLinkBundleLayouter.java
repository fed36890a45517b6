/*
 * Lays out the slave links of a bundle from the shape of its master link. layoutBundle returns
 * early when there are no slaves and otherwise calls layoutSlaves. That method copies the master's
 * shape into each slave. In mode 0 the copy is kept as is; in other modes each slave's points are
 * recomputed at its own perpendicular offset before the algorithm reshapes the link.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Link bundling layout engine. Handles multi-links hierarchy with one master (back-bone) link
 * and possibly many slave links.
 */
final class IlvMultiLinkBundleLayouter implements Serializable {

	final void prepare(){
	}

	void layoutBundle(IlvShortLinkAlgorithm layout, IlvGraphModel model,
						  IlvMultiLinkData ld, int mode, float backBoneDelta,
						  float slaveDelta, boolean animate)
		throws IlvInappropriateLinkException {
		ArrayList slaves = ld.getSlaves();
		// A null or empty slave list leaves the bundle untouched.
		if (slaves == null) {
			return;
		}
		int size = slaves.size();
		if (size == 0) {
			return;
		}

		layoutSlaves(layout, model,
						 ld, mode,
						 backBoneDelta,
						 animate);
	}

	// basically, all slaves get the same shape (including side)
	// but if correcting link bendings then shift each slave
	// by its width + link separation
	private void layoutSlaves(IlvShortLinkAlgorithm layout, IlvGraphModel model,
							  IlvMultiLinkData ld, int mode, float slaveDelta,
							  boolean animate)
		throws IlvInappropriateLinkException{
		ArrayList slaves = ld.getSlaves();
		int count = slaves.size();
		float offset = 0;
		float totalLength = 0;
		float startTotalLength = 0;
		float endTotalLength = 0;
		float totalLinkSep = 0;
		float endLinkSep = 0;
		IlvPoint startPoint = null;
		IlvPoint endPoint = null;
		IlvPoint[] middlePoints = null;
		int middlePointsCount = 0;
		IlvLinkData ldl;
		boolean tangentForward = false;
		float previousWidth = 0;
		float startOffset = 0;
		float endOffset = 0;
		// Mode 2 makes forward false and any other mode makes it true. reversed takes the same
		// value, so copyShapeFrom reverses the master's points in every mode except 2.
		boolean forward = mode != 2;
		boolean reversed = forward;
		// The master's end points, middle points, widths and offsets are read once and reused for
		// every slave. In mode 0 they stay null or zero because no slave is recomputed.
		if (mode != 0) {
			startPoint = ld.getEndPoint(true);
			endPoint = ld.getEndPoint(false);
			IlvLinkShape shape = ld.getShape();
			middlePoints = shape.getPoints();
			middlePointsCount = shape.getPointCount() - 2;
			totalLength = ld.getLinkWidth();
			startTotalLength = ld.getLinkWidthAt(ld.getStartOffset());
			endTotalLength = ld.getLinkWidthAt(ld.getEndOffset());
			totalLinkSep = ld.getStartOffset();
			endLinkSep = ld.getEndOffset();
			tangentForward = ld.isTangentForward(true);
		}
		for (int i = 0; i < count; i++) {
			ldl = (IlvLinkData) slaves.get(i);
			ldl.copyShapeFrom(ld, reversed);
			// need corrections, each link gets it own middle points
			if (mode != 0) {
				float width2 = ldl.getLinkWidth() * 0.5f;
				// The first slave sits with its outer edge on the master's outer edge. Each later
				// slave steps inward by the separation plus half its own width plus half the
				// previous one. With a master width of 10, slave widths of 4 and slaveDelta 1, the
				// offsets are 3 and then 3 - (1 + 2 + 2) = -2.
				if (i == 0) {
					// move to leftmost
					offset = totalLength * 0.5f - width2; // perpendicular offset
					startOffset = startTotalLength * 0.5f - width2; // perpendicular
					// offset
					endOffset = endTotalLength * 0.5f - width2; // perpendicular
					// offset
				}
				else {
					offset -= slaveDelta + width2 + previousWidth;
					startOffset -= totalLinkSep + width2 + previousWidth;
					endOffset -= endLinkSep + width2 + previousWidth;
				}
				previousWidth = width2;
				ldl.recomputePoints(startPoint,
						endPoint,
						middlePoints,
						middlePointsCount,
						offset,
						startOffset,
						endOffset,
						tangentForward,
						ld.getFromNode() != ldl.getFromNode(),
						forward);
			}
			
			layout.reshapeLink(model, ldl, false, animate);
		}
	}
}
