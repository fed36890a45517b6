package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.ArrayList;

/**
 * Separates the first segments of links leaving one node side by pushing their from points outward
 * in steps. One pass runs from each end of the list, and each pass handles the links that lean
 * towards its end.
 */
final class IlvDirectIncidentLinksRefiner extends IlvIncidentLinksRefiner {

	IlvDirectIncidentLinksRefiner(IlvShortLinkAlgorithm layout) {
		super(layout);
	}

	@Override
	final void refineLinks(ArrayList linksToRender, IlvNodeData node,
			IlvNodeSide nodeSide, float horizontalSpacing,
			float verticalSpacing, boolean reversed, boolean onlyDirectShapes) {

		// A null list or a single link has nothing to separate.
		int numberOfLinks = linksToRender == null ? 0 : linksToRender.size();
		if (numberOfLinks < 2)
			return;
		float distance = 0.0f;
		int leftIdx = 0;
		float lastFromCoord = 0.0f;
		boolean overlap = false;
		boolean hasInter = false;
		// This scratch point is overwritten with each processed from point. Skipped links never
		// update it, so "previous" means the last link actually processed.
		IlvPoint previousFromPoint = getLayoutAlgorithm().getScratchPoint1();
		IlvPoint firstFromPoint = null;
		// Forward pass: handles links whose first segment has a non-negative tangent delta. It
		// stops at the first non-loop link leaning the other way.
		for (int i = 0; i < numberOfLinks; ++i) {
			IlvLinkData link = (IlvLinkData) LayoutUtil.ElementAt(
					linksToRender, i, numberOfLinks, reversed);

			// skip fixed links, keep only the first overlapping one
			if (link.isFixedMode()) {
				continue;
			}
			// Of the loops on the same side, only the first is refined; later ones are skipped.
			overlap = link.isLoopOnSameSide();
			if (overlap) {
				if (hasInter)
					continue;
				hasInter = true;
			}

			// get the from & to points used to compute the tangent direction
			boolean fromIsSource = link.isAttachedTo(node, nodeSide);
			IlvPoint fromPoint = link.getPointAt(fromIsSource, 1);
			IlvPoint toPoint = link.getPointAt(fromIsSource, 2);

			// get the distance between previous and current tangent coordinates.
			if (i > 0) {
				// Absolute tangent gap to the previous processed from point. Four times this caps
				// the translation below.
				lastFromCoord = nodeSide.getTangentDelta(previousFromPoint,
						fromPoint);
				if (lastFromCoord < 0) {
					lastFromCoord = -lastFromCoord;
				}
			}

			previousFromPoint.setLocation(fromPoint);
			float deltaCoord = nodeSide.getTangentDelta(fromPoint, toPoint);
			if (firstFromPoint == null) {
				// Kept by reference. Its radial coordinate is the baseline that every later from
				// point is reset to before being pushed outward.
				firstFromPoint = fromPoint;
			}
			if ((deltaCoord < 0) && (!overlap))
				break;

			// see if this is an orthogonal shape that may be refined before the
			// next one
			boolean refineOrthogonal = false;
			float width = link.getLinkWidth();
			if (!link.isFixedMode()) {
				IlvLinkShapeType shapeType = link.getShapeType();
				refineOrthogonal = shapeType.isOrthogonal();
			}
			if (refineOrthogonal) {
				float translation = 0;
				// An orthogonal link in last position has no partner, so the pass ends instead of
				// falling back to the non-orthogonal handling.
				if (i >= numberOfLinks - 1)
					break;
				IlvLinkData nextLink = (IlvLinkData) LayoutUtil.ElementAt(
						linksToRender, i + 1, numberOfLinks, reversed);
				if (!nextLink.isFixedMode()) {
					IlvLinkShapeType shapeType = nextLink.getShapeType();
					if (shapeType.isOrthogonal()) {
						// set translation unit to be used for orthogonal links
						translation = nextLink.getLinkWidth();
						// orthogonal links refining
						boolean nextFromIsSource = nextLink.isAttachedTo(node, nodeSide);
						refineLinksOrthogonal(link, nextLink, fromIsSource, nextFromIsSource, nodeSide,true, horizontalSpacing, true);
						// translate the beginning of the next shape
						if (i > 0) {
							// After the first link a full step is added. With spacing 10 and
							// widths 2 and 2 this gives 20+2+2 = 24; for the first link it gives
							// 15+1+2 = 18.
							distance += 2 * horizontalSpacing + width + translation;
						} else {
							distance += 1.5f * horizontalSpacing + 0.5f * width + translation;
						}
						// The pair is already placed, so this link is neither moved nor given the
						// half-translation below.
						continue;
					}
				}
				// the next link cannot be refined together with this one:
				// handle it as a non-orthogonal link
			}

			// handle the case of non-orthogonal shapes
			// compute the radial distance to be added to the previous
			// shapes.
			float dx = nodeSide.getRadialDelta(fromPoint, toPoint);
			// ratio = d / (sqrt(dx² + d²) + dx), the tangent of half the segment's angle from the
			// radial direction. For dx 3 and d 4 this is 4 / 8 = 0.5. A near-zero denominator
			// leaves the ratio at 1.
			float l = (float) Math.sqrt(dx * dx + deltaCoord * deltaCoord);
			l += dx;
			float ratio = 1.0f;
			if (l > 1e-05 || l < -1e-05) {
				ratio = deltaCoord / l;
			}
			// proposed translation
			float translation = (width + horizontalSpacing) * ratio;
			if (translation < 0) {
				translation = -translation;
			}
			float correction;
			if (i > 0) {
				correction = 4 * lastFromCoord;
			} else {
				if (deltaCoord >= 0) {
					correction = deltaCoord;
				} else {
					correction = -deltaCoord;
				}
			}
			// For the first link the step is capped by its own tangent delta. Otherwise it is
			// capped by four times the tangent gap to the previous from point, so closely spaced
			// links are not pushed far apart.
			translation = Math.min(translation, correction);
			// The first link stays in place. Each later link adds half its translation before
			// moving and half after, so the step between neighbours is the mean of their
			// translations.
			if (i > 0) {
				distance += 0.5f * translation;
				if (!overlap && !link.isFixedMode()) {
					// updates the radial coordinate of the from point
					link.invalidateShape();
					// The shape is invalidated before the from point moves and recomputed after.
					// The point is reset to the baseline radial coordinate, then pushed out by the
					// accumulated distance.
					nodeSide.setRadialCoord(fromPoint, nodeSide
							.getRadialCoord(firstFromPoint));
					nodeSide.translateOutside(fromPoint, distance);
					// The to point takes the same radial coordinate, so the first segment keeps
					// one radial coordinate.
					if (refineOrthogonal) {
						nodeSide.setRadialCoord(toPoint,
								nodeSide.getRadialCoord(fromPoint));
					}
					// force the shape recompute
					link.getShape().invalidate();
				}
			}
			distance += 0.5f * translation;
		}

		// Backward pass: resets the state and mirrors the forward pass from the end of the list,
		// for links with a negative tangent delta. The scratch point is reused.
		distance = 0.0f;
		lastFromCoord = 0;
		hasInter = false;
		leftIdx = numberOfLinks - 1;
		firstFromPoint = null;
		for (int i = leftIdx; i >= 0; --i) {
			IlvLinkData link = (IlvLinkData) LayoutUtil.ElementAt(
					linksToRender, i, numberOfLinks, reversed);

			// skip fixed links, keep only the first overlapping one
			if (link.isFixedMode()) {
				continue;
			}
			overlap = link.isLoopOnSameSide();
			if (overlap) {
				if (hasInter)
					continue;
				hasInter = true;
			}

			// get the from & to points used to compute the tangent direction
			boolean fromIsSource = link.isAttachedTo(node, nodeSide);
			IlvPoint fromPoint = link.getPointAt(fromIsSource, 1);
			IlvPoint toPoint = link.getPointAt(fromIsSource, 2);

			// get the distance between previous and current tangent coordinates.
			if (i < leftIdx) {
				lastFromCoord = nodeSide.getTangentDelta(previousFromPoint,
						fromPoint);
				if (lastFromCoord < 0) {
					lastFromCoord = -lastFromCoord;
				}
			}
			previousFromPoint.setLocation(fromPoint);
			if (firstFromPoint == null) {
				firstFromPoint = fromPoint;
			}

			float deltaCoord = nodeSide.getTangentDelta(fromPoint, toPoint);
			// Mirror of the forward stop: a non-loop link with a non-negative delta belongs to the
			// forward pass.
			if ((deltaCoord >= 0) && (!overlap))
				break;

			// see if this is an orthogonal shape that may be refined before the
			// next one
			boolean refineOrthogonal = false;
			float width = link.getLinkWidth();
			if (!link.isFixedMode()) {
				IlvLinkShapeType shapeType = link.getShapeType();
				refineOrthogonal = shapeType.isOrthogonal();
			}
			if (refineOrthogonal) {
				float translation = 0;
				// An orthogonal link at index 0 has no partner in this direction, so the pass
				// ends.
				if (i <= 0)
					break;
				IlvLinkData previousLink = (IlvLinkData) LayoutUtil.ElementAt(
						linksToRender, i - 1, numberOfLinks, reversed);
				if (!previousLink.isFixedMode()) {
					IlvLinkShapeType shapeType = previousLink.getShapeType();
					if (shapeType.isOrthogonal()) {
						// set translation unit to be used for orthogonal links
						translation = previousLink.getLinkWidth();
						// orthogonal links refining
						boolean previousFromIsSource = previousLink
								.isAttachedTo(node, nodeSide);
						refineLinksOrthogonal(link, previousLink, fromIsSource,
								previousFromIsSource, nodeSide,false, horizontalSpacing, true);
						// translate the beginning of the next shape
						if (i < leftIdx) {
							distance += 2 * horizontalSpacing + width
									+ translation;
						} else {
							distance += 1.5f * horizontalSpacing + 0.5f * width
									+ translation;
						}
						continue;
					}
				}
				// the previous link cannot be refined together with this one:
				// handle it as a non-orthogonal link
			}

			// handle the case of non-orthogonal shapes
			// compute the radial distance to be added to the previous
			// shapes.
			float dx = nodeSide.getRadialDelta(fromPoint, toPoint);
			float l = (float) Math.sqrt(dx * dx + deltaCoord * deltaCoord);
			l += dx;
			float ratio = 1.0f;
			if (l > 1e-05 || l < -1e-05) {
				ratio = -deltaCoord / l;
			}
			// proposed translation
			float translation = (width + horizontalSpacing) * ratio;
			if (translation < 0) {
				translation = -translation;
			}
			float correction;
			if (i < leftIdx) {
				correction = 4 * lastFromCoord;
			} else {
				if (deltaCoord >= 0) {
					correction = deltaCoord;
				} else {
					correction = -deltaCoord;
				}
			}
			translation = Math.min(translation, correction);
			if (i < leftIdx) {
				distance += 0.5f * translation;
				if (!overlap && !link.isFixedMode()) {
					// updates the radial coordinate of the from point
					link.invalidateShape();
					nodeSide.setRadialCoord(fromPoint, nodeSide
							.getRadialCoord(firstFromPoint));
					nodeSide.translateOutside(fromPoint, distance);
					if (refineOrthogonal) {
						nodeSide.setRadialCoord(toPoint,
								nodeSide.getRadialCoord(fromPoint));
					}
					// force the shape recompute
					link.getShape().invalidate();
				}
			}
			distance += 0.5f * translation;
		}
	}
}
