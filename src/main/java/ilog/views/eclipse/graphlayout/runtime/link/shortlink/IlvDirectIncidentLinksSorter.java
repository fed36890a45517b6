package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;

/**
 * Ordering rule for links on one node side. The criteria are shared end and side, tangent lean,
 * shape type, then slope.
 */
final class IlvDirectIncidentLinksSorter extends IlvIncidentLinksSorter {
	
	IlvDirectIncidentLinksSorter(IlvShortLinkAlgorithm layout) {
		super(layout);
	}

	@Override
	protected final boolean compareLinks(IlvLinkData linkData1,
			IlvLinkData linkData2, boolean reversed1, boolean reversed2,
			IlvNodeSide nodeSide) {
		// perform explicit comparison, using the following criteria:
		// 1- separate links by groups according to the attachment points
		// 2- endPoints
		boolean fromIsSource1 = !reversed1;
		boolean fromIsSource2 = !reversed2;

		// on the same node
		if (linkData1.getNode(fromIsSource1) == linkData2
				.getNode(fromIsSource2)) {
			// on the same node on the same side
			if (linkData1.getSide(fromIsSource1) == linkData2
					.getSide(fromIsSource2)) {
				IlvPoint p1 = linkData1.getEndPoint(fromIsSource1);
				IlvPoint p2 = linkData2.getEndPoint(fromIsSource2);
				// Equal end points on the same node side are ordered by the remaining criteria.
				if (!p1.equals(p2)) {
					return nodeSide.comparePoints(linkData1.getSide(fromIsSource1).getRect(), p1,
							p2);
				}
			}
		}

		// sort according to the attachment position
		IlvPoint fromPoint1 = linkData1.getPointAt(reversed1, 1);
		IlvPoint toPoint1 = linkData1.getPointAt(reversed1, 2);
		IlvPoint fromPoint2 = linkData2.getPointAt(reversed2, 1);
		IlvPoint toPoint2 = linkData2.getPointAt(reversed2, 2);
		float deltaCoord1 = nodeSide.getTangentDelta(fromPoint1, toPoint1);
		float deltaCoord2 = nodeSide.getTangentDelta(fromPoint2, toPoint2);

		// deltaCoord1 and deltaCoord2 have different signs
		if (deltaCoord1 * deltaCoord2 < 0) {
			return deltaCoord1 >= deltaCoord2;
		}

		// sort using first the shape types, taking the orthogonal links first
		// s1 = shape of the first link, s2 = shape of the second link
		IlvLinkShapeType s1 = linkData1.getShapeType();
		IlvLinkShapeType s2 = linkData2.getShapeType();
		boolean isOrtho1 = s1.isOrthogonal();
		boolean isOrtho2 = s2.isOrthogonal();
		if (isOrtho1) {
			if (isOrtho2) {
				// orthogonal before orthogonal
				return nodeSide.compareOrthogonalLinks(_layout, linkData1, linkData2,
						reversed1, reversed2);
			}
			// A three-bend orthogonal link between the same nodes, compared with a non-orthogonal
			// one, goes by the sign of its own delta.
			if (linkData1.hasSameNodes()) {
				// a three-bend link between the same nodes is ordered
				// by its tangent direction
				if (s1.getNumberOfBends() == 3) {
					return deltaCoord1 >= 0;
				}
			}
		} else {
			if (isOrtho2) {
				// a three-bend link between the same nodes is ordered
				// by its tangent direction
				if (linkData2.hasSameNodes()) {
					if (s2.getNumberOfBends() == 3) {
						return deltaCoord2 < 0;
					}
				}
			}
		}

		float len1 = nodeSide.getRadialDelta(fromPoint1, toPoint1);
		float len2 = nodeSide.getRadialDelta(fromPoint2, toPoint2);

		// Compares deltaCoord / len without dividing, so a zero radial length is harmless. For
		// example 2,4 against 3,3 gives 2·3 = 6 >= 3·4 = 12, which is false.
		return deltaCoord1 * len2 >= deltaCoord2 * len1;
	}
}
