/*
 * Refines the links attached to one node side in neighbouring pairs over two sweeps, first along
 * the list and then back, passing each pair to the inherited refineLinksOrthogonal with a
 * direction flag.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.ArrayList;

/* package */final class IlvOrthogonalIncidentLinksRefiner extends
		IlvIncidentLinksRefiner {
	
	IlvOrthogonalIncidentLinksRefiner (IlvShortLinkAlgorithm algo) {
		super(algo);
	}
	
	@Override
	final void refineLinks(ArrayList links,
			IlvNodeData node, IlvNodeSide side,
			float margin, float dist, boolean oriented,
			boolean multipleSegments) {

		final int size = links != null ? links.size() : 0;
		if (size < 2) {
			// Nothing to optimize with less than 2 links
			return;
		}

		final int lastIndex = size-1;
		// Without multiple segments, a failed pair ends the current sweep, but the other sweep
		// still runs.
		final boolean eliminateSteps = !multipleSegments;
		boolean found;
		IlvLinkData prevLink, nextLink;
		for (int i=0; i<lastIndex; i++) {
			prevLink = (IlvLinkData) LayoutUtil.ElementAt(links, i, size, oriented);
			nextLink = (IlvLinkData) LayoutUtil.ElementAt(links, i+1, size, oriented);
			// A pair whose second link is in fixed mode is skipped without ending the sweep.
			if (nextLink.isFixedMode()) {
				continue;
			}
			found = refineLinksOrthogonal(prevLink, nextLink,
					prevLink.isAttachedTo(node, side),
					nextLink.isAttachedTo(node, side),
					side, true, margin, eliminateSteps);
			if (!found && eliminateSteps) {
				break; // Couldn't find good solution
			}
		}
		// With 3 links the backward sweep refines pairs (2,1) then (1,0) and passes false as the
		// direction flag.
		for (int i=lastIndex; i>0; i--) {
			prevLink = (IlvLinkData) LayoutUtil.ElementAt(links, i, size, oriented);
			nextLink = (IlvLinkData) LayoutUtil.ElementAt(links, i-1, size, oriented);
			if (nextLink.isFixedMode()) {
				continue;
			}
			found = refineLinksOrthogonal(prevLink, nextLink,
					prevLink.isAttachedTo(node, side),
					nextLink.isAttachedTo(node, side),
					side, false, margin, eliminateSteps);
			if (!found && eliminateSteps) {
				break; // Couldn't find good solution
			}
		}
	}
}
