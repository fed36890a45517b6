package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.ArrayList;

// --------------------------------------------------------------------------

/**
 * This class extends <code>IlvBestNeighborOptimization</code> by providing
 * the implementation of basic operations that allow to perform
 * "Best Neighbor Optimization" in the context of
 * <code>IlvShortLinkLayout</code>.
 */
final class IlvLinkLayoutBestNeighborOptimization
	extends IlvBestNeighborOptimization {

	private IlvGraphModel model;
	private IlvShortLinkAlgorithm algorithm;
	private boolean linkBundles = false;

	// --------------------------------------------------------------------------

	/**
	 * Creates a new instance of
	 * <code>IlvLinkLayoutBestNeighborOptimization</code>.
	 *
	 * @param algorithm Algorithm.
	 * @param maxSteps The maximum number of steps the layout should perform.
	 * @param maxDuration The maximum duration allowed for layout.
	 * @param links A collection of link.
	 */
	public IlvLinkLayoutBestNeighborOptimization(IlvShortLinkAlgorithm algorithm,
												 int maxSteps,
												 long maxDuration,
												 ArrayList links){
		// The null check on algorithm has to come before getGraphModel is called on it below.
		super(links, maxSteps, maxDuration);
		if(algorithm == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6616E");
		}
		this.model = algorithm.getGraphModel();
		if(this.model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6012E");
		}
		this.algorithm = algorithm;
		// Any nonzero bundles mode counts as bundling on; the flag is read once here and passed to
		// every applyShapeType call.
		linkBundles = algorithm.getLayout().getLinkBundlesMode() != 0;
	}

	// --------------------------------------------------------------------------
	// IlvBestNeighborOptimization implementation
	// --------------------------------------------------------------------------

	/**
	 * Calls <code>callLayoutStepPerformedIfNeeded</code> on the layout.
	 */
	@Override
	protected void variantStepPerformed() {
		algorithm.getLayout().callLayoutStepPerformedIfNeeded();
	}

	/**
	 * Implements <code>IlvBestNeighborOptimization.applyVariant</code>.
	 * @param target The object to which the variant will be applied.
	 * @param variant The index of the variant to apply.
	 * @return <code>true</code> if <code>target</code> was modified by the
	 * operation.
	 */
	@Override
	protected boolean applyVariant(Object target,
								   int nodeIndex,
								   int variant) {
		// The variant is already current, so nothing is recorded and nothing is reshaped.
		if(variant == getVariant(nodeIndex)) {
			return false;
		}
		IlvLinkData link = (IlvLinkData)target;
		// The variant is recorded even when the next check returns false. This keeps the stored
		// index in step with what was tried, while skipping a reshape when both variants map to
		// the same shape type.
		setVariant(nodeIndex, variant);
		IlvLinkShapeType shapeType = link.getShapeTypeAt(variant);
		if( shapeType == link.getShapeType() ) {
			return false;
		}
		algorithm.applyShapeType(model, link, shapeType, linkBundles);
		return true;
	}

	/**
	 * Implements <code>IlvBestNeighborOptimization.getCost</code>.
	 * @param target The object whose cost will be computed.
	 */
	@Override
	protected float getCost(Object target) throws
		IlvInappropriateLinkException {
		return algorithm.computeCostWithAnimation(model,
												  (IlvLinkData)target, false);
	}

	/**
	 * Implements <code>IlvBestNeighborOptimization.getVariantsCount</code>.
	 * @param target The object whose number of variants will be provided.
	 * @return The number of variants.
	 */
	@Override
	protected int getVariantsCount(Object target){
		return ((IlvLinkData)target).getShapeTypeCount();
	}

	/**
	 * Implements <code>IlvBestNeighborOptimization.isBetterVariant</code>.
	 * @param target Target object whose two variants's costs will be computed.
	 * @param v1 First variant of the target object.
	 * @param c1 First variant cost of the target object.
	 * @param v2 Second variant of the target object.
	 * @param c2 Second variant cost of the target object.
	 * @return <code>true</code> if the first variant should be preferred.
	 */
	@Override
	protected boolean isBetterVariant(Object target,
									  int v1,
									  float c1,
									  int v2,
									  float c2){
		// Lower cost wins outright. On equal cost, the variant whose shape type has fewer bends is
		// preferred.
		if (c1 < c2) {
			return true;
		}
		if (c1 > c2) {
			return false;
		}
		IlvLinkData ld = (IlvLinkData) target;
		IlvLinkShapeType s1 = ld.getShapeTypeAt(v1);
		IlvLinkShapeType s2 = ld.getShapeTypeAt(v2);
		// On equal cost and equal bends this returns false, so v1 does not displace v2.
		return s1.getNumberOfBends() < s2.getNumberOfBends();
	}

} // end of IlvLinkLayoutBestNeighborOptimization

// --------------------------------------------------------------------------
