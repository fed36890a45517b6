/*
 * Supplies a direct-link shape producer with the candidate link shape types for each pair of node
 * sides and each relative placement of two nodes, all drawn from fixed static tables. The
 * side-pair getters return one-entry tables; pairs that join a horizontal side to a vertical side
 * switch to a three-bend overlap table when loopOverlap is set. The position getters for straight
 * left/right or up/down placements pick a "far" or "near" table by comparing the gap between the
 * two boxes with twice the bypass distance. sortShapeTypes then orders a candidate array by how
 * far apart the two side points of each type lie, using the inner LinkOrderSort, which keeps a
 * distance array aligned with the type array through every swap.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;

final class IlvDirectLinkShapeProducer extends IlvLinkShapeProducer {
	
	/**
	 * One sorter per producer, reused by every sortShapeTypes call; its fields hold the arrays of
	 * the sort in progress, so sorts on the same producer must not overlap.
	 */
	private final LinkOrderSort _sorter = new LinkOrderSort();

	IlvDirectLinkShapeProducer(IlvShortLinkAlgorithm layout) {
		super(layout);
	}

	@Override
	int getSideCount() {
		return 3;
	}

	/**
	 * The bypass distance is the margin unchanged, so the far/near tests and the outward offset in
	 * sortByDistance both use the margin passed in.
	 */
	@Override
	protected float getBypassDistance(IlvLinkData linkData, float margin) {
		return margin;
	}
	/**
	 * Each side-pair getter ignores the rectangles and bypass distance and returns a shared static
	 * table; reordering one through sortShapeTypes needs sameRef set so the static array is copied
	 * rather than sorted in place.
	 */
	@Override
	protected IlvLinkShapeType[] getTopToTopSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return topToTopTypes;
	}

	@Override
	protected IlvLinkShapeType[] getTopToBottomSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return topToBottomTypes;
	}

	/**
	 * Only pairs joining a horizontal side to a vertical side have an overlap variant; same-axis
	 * pairs such as top-to-top return the same table whatever loopOverlap is.
	 */
	@Override
	protected IlvLinkShapeType[] getTopToLeftSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return loopOverlap ? topToLeftOverlapTypes : topToLeftTypes;
	}

	@Override
	protected IlvLinkShapeType[] getTopToRightSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return loopOverlap ? topToRightOverlapTypes : topToRightTypes;
	}

	@Override
	protected IlvLinkShapeType[] getBottomToTopSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return bottomToTopTypes;
	}

	@Override
	protected IlvLinkShapeType[] getBottomToBottomSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return bottomToBottomTypes;
	}

	@Override
	protected IlvLinkShapeType[] getBottomToLeftSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return loopOverlap ? bottomToLeftOverlapTypes : bottomToLeftTypes;
	}

	@Override
	protected IlvLinkShapeType[] getBottomToRightSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return loopOverlap ? bottomToRightOverlapTypes : bottomToRightTypes;
	}

	@Override
	protected IlvLinkShapeType[] getLeftToTopSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return loopOverlap ? leftToTopOverlapTypes : leftToTopTypes;
	}

	@Override
	protected IlvLinkShapeType[] getLeftToBottomSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return loopOverlap ? leftToBottomOverlapTypes : leftToBottomTypes;
	}

	@Override
	protected IlvLinkShapeType[] getLeftToLeftSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return leftToLeftTypes;
	}

	@Override
	protected IlvLinkShapeType[] getLeftToRightSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return leftToRightTypes;
	}

	@Override
	protected IlvLinkShapeType[] getRightToTopSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return loopOverlap ? rightToTopOverlapTypes : rightToTopTypes;
	}

	@Override
	protected IlvLinkShapeType[] getRightToBottomSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return loopOverlap ? rightToBottomOverlapTypes : rightToBottomTypes;
	}

	@Override
	protected IlvLinkShapeType[] getRightToLeftSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return rightToLeftTypes;
	}

	@Override
	protected IlvLinkShapeType[] getRightToRightSideTypes(IlvRect fromRect,
			IlvRect toRect, boolean loopOverlap, float bypassDistance) {
		return rightToRightTypes;
	}

	/**
	 * All sixteen direct side-pair types are candidates here, and none of the three-bend overlap
	 * types.
	 */
	@Override
	protected IlvLinkShapeType[] getAllQuasiSelfInterGraphLinkShapeTypes() {
		return allQuasiSelfInterTypes;
	}
	
	/**
	 * The diagonal placements ignore the bypass distance and always return the same four-entry
	 * table.
	 */
	@Override
	protected IlvLinkShapeType[] getFromBottomLeftToTopRightPositionTypes(
			IlvLinkData linkData, IlvRect fromRect, IlvRect toRect,
			float bypassDistance) {
		return fromBottomLeftToTopRightTypes;
	}

	@Override
	protected IlvLinkShapeType[] getFromTopLeftToBottomRightPositionTypes(
			IlvLinkData linkData, IlvRect fromRect, IlvRect toRect,
			float bypassDistance) {
		return fromTopLeftToBottomRightTypes;
	}

	@Override
	protected IlvLinkShapeType[] getFromLeftToRightPositionTypes(
			IlvLinkData linkData, IlvRect fromRect, IlvRect toRect,
			float bypassDistance) {
		// The far table, which tries RL first, is chosen only when to's left edge minus twice the
		// bypass clears from's right edge. Example: from x=0, width=50, bypass 20: to x=100 gives
		// 60 > 50, far; to x=80 gives 40, near, leaving only TT and BB.
		return (toRect.x - 2 * bypassDistance) > (fromRect.x + fromRect.width) ? fromLeftToRightFarTypes
				: fromLeftToRightNearTypes;
	}

	@Override
	protected IlvLinkShapeType[] getFromBottomRightToTopLeftPositionTypes(
			IlvLinkData linkData, IlvRect fromRect, IlvRect toRect,
			float bypassDistance) {
		return fromBottomRightToTopLeftTypes;
	}

	@Override
	protected IlvLinkShapeType[] getFromTopRightToBottomLeftPositionTypes(
			IlvLinkData linkData, IlvRect fromRect, IlvRect toRect,
			float bypassDistance) {
		return fromTopRightToBottomLeftTypes;
	}

	@Override
	protected IlvLinkShapeType[] getFromRightToLeftPositionTypes(
			IlvLinkData linkData, IlvRect fromRect, IlvRect toRect,
			float bypassDistance) {
		// Mirror of the left-to-right test: from's left edge minus twice the bypass must clear
		// to's right edge, otherwise only TT and BB are offered.
		return (fromRect.x - 2 * bypassDistance) > (toRect.x + toRect.width) ? fromRightToLeftFarTypes
				: fromRightToLeftNearTypes;
	}

	@Override
	protected IlvLinkShapeType[] getFromBottomToTopPositionTypes(
			IlvLinkData linkData, IlvRect fromRect, IlvRect toRect,
			float bypassDistance) {
		// Vertical form of the test with y growing downward: to's bottom plus twice the bypass
		// must lie above from's top. Example: to y=0, height=30, bypass 10 gives 50; from y=60 is
		// far with TB first, from y=45 is near with only LL and RR.
		return (toRect.y + toRect.height + 2 * bypassDistance) < fromRect.y ? fromBottomToTopFarTypes
				: fromBottomToTopNearTypes;
	}

	@Override
	protected IlvLinkShapeType[] getFromTopToBottomPositionTypes(
			IlvLinkData linkData, IlvRect fromRect, IlvRect toRect,
			float bypassDistance) {
		// Same test in the downward direction: to's top minus twice the bypass must lie below
		// from's bottom edge.
		return (toRect.y - 2 * bypassDistance) > (fromRect.y + fromRect.height) ? fromTopToBottomFarTypes
				: fromTopToBottomNearTypes;
	}

	/**
	 * The returned array is the one to use afterward: a new copy when sameRef is true, the
	 * argument itself otherwise.
	 */
	@Override
	protected IlvLinkShapeType[] sortShapeTypes(IlvLinkShapeType[] shapeTypes,
			IlvLinkData linkData, float bypassDistance, boolean sameRef) {
		// When sameRef is true, the given array is this producer's own (possibly static) table,
		// so it is sorted in a copy; otherwise it is a fresh filtered array, sorted in place.
		IlvLinkShapeType[] res = sameRef ? copyShapeTypes(shapeTypes,
				shapeTypes.length) : shapeTypes;
		// Sorts res in place by ascending distance; a null array or one with fewer than two
		// entries comes back unchanged.
		_sorter.sortByDistance(res, linkData, bypassDistance);
		return res;
	}

	/**
	 * The indexes that QuickSort hands to compare and swap refer to both _shapeTypes and
	 * _squaredDistances at once, so the two arrays must stay the same order.
	 */
	class LinkOrderSort extends QuickSort {
		private IlvLinkShapeType[] _shapeTypes = null;
		/**
		 * Grows to the longest array seen and never shrinks, so only the first len entries belong
		 * to the current sort.
		 */
		private double[] _squaredDistances = null;
		/**
		 * Scratch points overwritten for each candidate type, so the distance loop allocates
		 * nothing.
		 */
		private IlvPoint _fromPoint = new IlvPoint();
		private IlvPoint _toPoint = new IlvPoint();

		/**
		 * Returns before touching any field when there is nothing to order, so earlier state is
		 * left as it was.
		 */
		void sortByDistance(IlvLinkShapeType[] shapeType, IlvLinkData linkData,
				float bypassDistance) {
			if (shapeType == null)
				return;
			int len = shapeType.length;
			if (len < 2)
				return;

			// Held so swap reorders the caller's array directly; the reference stays in the field
			// after the sort returns.
			_shapeTypes = shapeType;
			if ((_squaredDistances == null) || (_squaredDistances.length < len)) {
				_squaredDistances = new double[len];
			}
			// The boxes of the link's own end nodes are read once, since only the chosen sides
			// change from one type to the next.
			IlvRect fromRect = linkData.getFromNode().getInnerBox();
			IlvRect toRect = linkData.getToNode().getInnerBox();

			// For each candidate, the side point of each box is pushed outside by bypassDistance
			// and the squared Euclidean distance between them is stored; squaring keeps the same
			// order as real distances without a square root. Example: from (0,0) to (30,40) stores
			// 900 + 1600 = 2500.
			for (int idx = 0; idx < len; ++idx) {
				IlvLinkShapeType type = shapeType[idx];
				IlvNodeSide fromNodeSide = type
						.getFromNodeSide(linkData);
				IlvNodeSide toNodeSide = type.getToNodeSide(linkData);
				fromNodeSide.computeSidePoint(_fromPoint, fromRect);
				fromNodeSide.translateOutside(_fromPoint, bypassDistance);
				toNodeSide.computeSidePoint(_toPoint, toRect);
				toNodeSide.translateOutside(_toPoint, bypassDistance);
				_squaredDistances[idx] = (_toPoint.x - _fromPoint.x)
						* (_toPoint.x - _fromPoint.x)
						+ (_toPoint.y - _fromPoint.y)
						* (_toPoint.y - _fromPoint.y);
			}
			// Runs only after every distance is filled, because compare reads them by index.
			super.sort(len);
		}

		@Override
		protected final int compare(int idx1, int idx2) {
			// Ascending order; equal distances compare as 0, so the relative order of ties is left
			// to QuickSort.
			if (_squaredDistances[idx1] == _squaredDistances[idx2])
				return 0;
			if (_squaredDistances[idx1] < _squaredDistances[idx2])
				return -1;
			return 1;
		}

		@Override
		protected void swap(int idx1, int idx2) {
			// Both arrays swap together so each stored distance stays with its shape type.
			IlvLinkShapeType temp = _shapeTypes[idx1];
			_shapeTypes[idx1] = _shapeTypes[idx2];
			_shapeTypes[idx2] = temp;
			double temp2 = _squaredDistances[idx1];
			_squaredDistances[idx1] = _squaredDistances[idx2];
			_squaredDistances[idx2] = temp2;
		}
	}

	/**
	 * These static tables are shared by every producer and returned as they are by the getters, so
	 * they must not be changed in place.
	 */
	private static final IlvLinkShapeType[] topToTopTypes = {
    	    IlvLinkShapeType.IlvDirectTT.INSTANCE };

	private static final IlvLinkShapeType[] topToBottomTypes = {
	        IlvLinkShapeType.IlvDirectTB.INSTANCE };

	private static final IlvLinkShapeType[] topToLeftTypes = {
	                        IlvLinkShapeType.IlvDirectTL.INSTANCE };

	private static final IlvLinkShapeType[] topToRightTypes = {
	        IlvLinkShapeType.IlvDirectTR.INSTANCE};

	private static final IlvLinkShapeType[] bottomToTopTypes = {
	        IlvLinkShapeType.IlvDirectBT.INSTANCE};

	private static final IlvLinkShapeType[] bottomToBottomTypes = {
	        IlvLinkShapeType.IlvDirectBB.INSTANCE };

	private static final IlvLinkShapeType[] bottomToLeftTypes = {
        	IlvLinkShapeType.IlvDirectBL.INSTANCE};

	private static final IlvLinkShapeType[] bottomToRightTypes = {
	        		IlvLinkShapeType.IlvDirectBR.INSTANCE};

	private static final IlvLinkShapeType[] leftToTopTypes = {
	                        IlvLinkShapeType.IlvDirectLT.INSTANCE};

	private static final IlvLinkShapeType[] leftToBottomTypes = {
	        		IlvLinkShapeType.IlvDirectLB.INSTANCE};

	private static final IlvLinkShapeType[] leftToLeftTypes = {
	        	IlvLinkShapeType.IlvDirectLL.INSTANCE};

	private static final IlvLinkShapeType[] leftToRightTypes = {
        			IlvLinkShapeType.IlvDirectLR.INSTANCE};

	private static final IlvLinkShapeType[] rightToTopTypes = {
	        		IlvLinkShapeType.IlvDirectRT.INSTANCE};

	private static final IlvLinkShapeType[] rightToBottomTypes = {
        			IlvLinkShapeType.IlvDirectRB.INSTANCE};

	private static final IlvLinkShapeType[] rightToLeftTypes = {
        			IlvLinkShapeType.IlvDirectRL.INSTANCE};

	private static final IlvLinkShapeType[] rightToRightTypes = {
        			IlvLinkShapeType.IlvDirectRR.INSTANCE, };
	
	/**
	 * Each overlap table holds one three-bend type and is returned only when loopOverlap is true.
	 */
	private static final IlvLinkShapeType[] topToLeftOverlapTypes = {
    		IlvLinkShapeType.IlvThreeBendTL_OVERLAP.INSTANCE };

	private static final IlvLinkShapeType[] topToRightOverlapTypes = {
	        IlvLinkShapeType.IlvThreeBendTR_OVERLAP.INSTANCE };

	private static final IlvLinkShapeType[] bottomToLeftOverlapTypes = {
    		IlvLinkShapeType.IlvThreeBendBL_OVERLAP.INSTANCE };

	private static final IlvLinkShapeType[] bottomToRightOverlapTypes = {
	        IlvLinkShapeType.IlvThreeBendBR_OVERLAP.INSTANCE };

	private static final IlvLinkShapeType[] leftToTopOverlapTypes = {
        IlvLinkShapeType.IlvThreeBendLT_OVERLAP.INSTANCE };

	private static final IlvLinkShapeType[] leftToBottomOverlapTypes = {
        IlvLinkShapeType.IlvThreeBendLB_OVERLAP.INSTANCE };

	private static final IlvLinkShapeType[] rightToTopOverlapTypes = {
        IlvLinkShapeType.IlvThreeBendRT_OVERLAP.INSTANCE }; 

	private static final IlvLinkShapeType[] rightToBottomOverlapTypes = {
	                        IlvLinkShapeType.IlvThreeBendRB_OVERLAP.INSTANCE };
	
	// from bottom left to top right
	private static final IlvLinkShapeType[] fromBottomLeftToTopRightTypes = {
	    		IlvLinkShapeType.IlvDirectTL.INSTANCE,
	    		IlvLinkShapeType.IlvDirectRB.INSTANCE,
	    		IlvLinkShapeType.IlvDirectTB.INSTANCE,
	    		IlvLinkShapeType.IlvDirectRL.INSTANCE};
	//from left top to bottom right
	// try first point attachement on the right of left node
	private static final IlvLinkShapeType[] fromTopLeftToBottomRightTypes = {
	    		IlvLinkShapeType.IlvDirectRL.INSTANCE,
	    		IlvLinkShapeType.IlvDirectRT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectBT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectBL.INSTANCE};
	    		//  from left to right
	private static final IlvLinkShapeType[] fromLeftToRightFarTypes = {
	    		IlvLinkShapeType.IlvDirectRL.INSTANCE,
	    		IlvLinkShapeType.IlvDirectTT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectBB.INSTANCE};
	// 		from left to right top & bottom
	private static final IlvLinkShapeType[] fromLeftToRightNearTypes = {
	    		IlvLinkShapeType.IlvDirectTT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectBB.INSTANCE};
	// from bottom right to top left
	private static final IlvLinkShapeType[] fromBottomRightToTopLeftTypes = {
	    		IlvLinkShapeType.IlvDirectLR.INSTANCE,
	    		IlvLinkShapeType.IlvDirectTR.INSTANCE,
	    		IlvLinkShapeType.IlvDirectTB.INSTANCE,
	    		IlvLinkShapeType.IlvDirectLB.INSTANCE};
	// from top right to bottom left
	private static final IlvLinkShapeType[] fromTopRightToBottomLeftTypes = {
	    		IlvLinkShapeType.IlvDirectLT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectBR.INSTANCE,
	    		IlvLinkShapeType.IlvDirectBT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectLR.INSTANCE};
	// from right to left
	private static final IlvLinkShapeType[] fromRightToLeftFarTypes = {
	    		IlvLinkShapeType.IlvDirectLR.INSTANCE,
	    		IlvLinkShapeType.IlvDirectTT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectBB.INSTANCE};
	// from right to left top & bottom
	private static final IlvLinkShapeType[] fromRightToLeftNearTypes = {
	    		IlvLinkShapeType.IlvDirectTT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectBB.INSTANCE };
	// from bottom to top
	private static final IlvLinkShapeType[] fromBottomToTopFarTypes = {
	    		IlvLinkShapeType.IlvDirectTB.INSTANCE,
	    		IlvLinkShapeType.IlvDirectLL.INSTANCE,
	    		IlvLinkShapeType.IlvDirectRR.INSTANCE};

	/**
	 * In the near vertical case no straight bottom-to-top type is offered, only the same-side
	 * detours on the left or right.
	 */
	private static final IlvLinkShapeType[] fromBottomToTopNearTypes = {
	    		IlvLinkShapeType.IlvDirectLL.INSTANCE,
	    		IlvLinkShapeType.IlvDirectRR.INSTANCE };
	// from top to bottom
	private static final IlvLinkShapeType[] fromTopToBottomFarTypes = {
	    		IlvLinkShapeType.IlvDirectBT.INSTANCE,
	    		IlvLinkShapeType.IlvDirectLL.INSTANCE,
	    		IlvLinkShapeType.IlvDirectRR.INSTANCE};

	private static final IlvLinkShapeType[] fromTopToBottomNearTypes = {
	    		IlvLinkShapeType.IlvDirectLL.INSTANCE,
	    		IlvLinkShapeType.IlvDirectRR.INSTANCE };
	
	/**
	 * Sixteen entries, one per ordered pair of the four sides.
	 */
	private static final IlvLinkShapeType[] allQuasiSelfInterTypes = {
		 	IlvLinkShapeType.IlvDirectLL.INSTANCE,
		 	IlvLinkShapeType.IlvDirectRR.INSTANCE,
		 	IlvLinkShapeType.IlvDirectTT.INSTANCE,
		 	IlvLinkShapeType.IlvDirectBB.INSTANCE,
		 	IlvLinkShapeType.IlvDirectLT.INSTANCE,
		 	IlvLinkShapeType.IlvDirectLB.INSTANCE,
		 	IlvLinkShapeType.IlvDirectRB.INSTANCE,
		 	IlvLinkShapeType.IlvDirectRT.INSTANCE,
		 	IlvLinkShapeType.IlvDirectTL.INSTANCE,
		 	IlvLinkShapeType.IlvDirectTR.INSTANCE,
		 	IlvLinkShapeType.IlvDirectBR.INSTANCE,
		 	IlvLinkShapeType.IlvDirectBL.INSTANCE,
		 	IlvLinkShapeType.IlvDirectBT.INSTANCE,
		 	IlvLinkShapeType.IlvDirectTB.INSTANCE,
		 	IlvLinkShapeType.IlvDirectRL.INSTANCE,
		 	IlvLinkShapeType.IlvDirectLR.INSTANCE,
		};

}
