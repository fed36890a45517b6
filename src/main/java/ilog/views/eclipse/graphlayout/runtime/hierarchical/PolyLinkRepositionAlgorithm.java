/*
 * Moves the bends of non-aligned segments between two adjacent levels along the margin axis, so
 * that straight pieces clear the node corners and link points beside them. prepareSegments numbers
 * the segments through their offsets. The fill methods then build, for each level and in node
 * order, lists of start/end pairs, and index tables link segment numbers to entries in those
 * lists. run alternates relaxSegments, which pushes ends past obstacles, with relaxLevels, which
 * equalises ends sharing a start. When an end would cross the gap's middle, run halves the step
 * and rebuilds the lists. finalizeSegments then inserts bends at the resulting positions.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

final class PolyLinkRepositionAlgorithm extends HLevelAlgorithm {

	/**
	 * Midpoint of the gap between the levels along the margin axis. Upper ends may not exceed it
	 * and lower ends may not fall below it; a candidate past it halves stepSize.
	 */
	private float centerPosition;
	/**
	 * Clearance added to an upper obstacle's end or subtracted from a lower one; run sets it to
	 * the link spacing and halves it during the loop.
	 */
	private float stepSize;

	/**
	 * Distinct numbered segments; segments[k] is the segment whose offset is k.
	 */
	private HSegment[] segments;

	/**
	 * Start along the other axis and end along the margin axis for each upper entry; the flag is
	 * true for a segment point and false for a node corner.
	 */
	private float[] upperStarts;
	private float[] upperEnds;
	private float[] lowerStarts;
	private float[] lowerEnds;
	private boolean[] upperFlags;
	private boolean[] lowerFlags;
	/**
	 * Map a segment number to its entry in the upper or lower lists, or -1 when it has none there.
	 */
	private int[] upperIndexes;
	private int[] lowerIndexes;

	@Override
	protected void init(HLevel upperLevel, HLevel lowerLevel) {
		super.init(upperLevel, lowerLevel);
		int levelDim = getGraph().getMarginAxis();
		this.stepSize = 2.0F;
		// Example: upper level at 0 with size 50 and lower level at 150 give (0 + 50 + 150) / 2 =
		// 100.
		this.centerPosition = 0.5F * (upperLevel.getPosition(levelDim) + upperLevel.getSize(levelDim) + lowerLevel.getPosition(levelDim));
	}

	@Override
	void clear() {
		super.clear();
		this.segments = null;
		this.upperStarts = null;
		this.upperEnds = null;
		this.lowerStarts = null;
		this.lowerEnds = null;
		this.upperFlags = null;
		this.lowerFlags = null;
		this.upperIndexes = null;
		this.lowerIndexes = null;
	}

	@Override
	public void run() {
		// Replaces the fixed step set in init.
		this.stepSize = getGraph().getLinkSpacing(getGraph().getMarginAxis());
		prepareSegments();
		initUpperArrays();
		initLowerArrays();

		boolean moved = true;
		int shiftsAtLimit = 0;
		int stepScales = 0;

		// Ends when a pass moves nothing, or after 100 passes without a reset. A reset puts
		// stepScales back to 0, and from the fourth pass after it the step halves on every pass.
		while (moved && ++stepScales <= 100) {
			if (stepScales > 3) this.stepSize = 0.5F * this.stepSize;
			float prevStep = this.stepSize;
			boolean shifted = relaxSegments();

			// The step shrank because a shift crossed centerPosition. The lists are rebuilt from
			// the geometry so partial shifts are dropped, and from the fourth such reset on the
			// step is set to 0.
			if (prevStep > this.stepSize) {
				if (shiftsAtLimit >= 3) {
					this.stepSize = 0.0F;
				}

				moved = true;
				fillUpperPositions();
				fillLowerPositions();
				shiftsAtLimit++;
				stepScales = 0;
			} else {
				// The non-short-circuit | makes relaxLevels run even when segments moved.
				moved = shifted | relaxLevels();
			}
		}
		finalizeSegments();

	}

	/**
	 * Stores a distinct number in the offset of each non-aligned segment and leaves -1 on aligned
	 * ones. A segment met by both iterators is counted once, because the counting pass sets its
	 * offset to -1 the first time it sees it.
	 */
	final void prepareSegments() {
		int points = 0;
		HSegmentIterator pointCountIt = this.getUpperLevel().upSegmentIterator(true);

		HSegment seg;
		while (pointCountIt.hasNext()) {
			seg = pointCountIt.next();
			if (seg.isSourceTargetAligned()) {
				seg.setOffset(-1.0F);
			} else {
				seg.setOffset(1.0F);
			}
		}

		pointCountIt = this.getLowerLevel().downSegmentIterator(true);

		while (pointCountIt.hasNext()) {
			seg = pointCountIt.next();
			if (seg.isSourceTargetAligned()) {
				seg.setOffset(-1.0F);
			} else {
				seg.setOffset(1.0F);
			}
		}

		// Counting and numbering rely on getOffset() returning the value set through setOffset().
		// The number stored later serves as the slot into segments, upperIndexes and lowerIndexes.
		pointCountIt = this.getUpperLevel().upSegmentIterator(true);

		while (pointCountIt.hasNext()) {
			seg = pointCountIt.next();
			if (seg.getOffset() >= 0.0F) {
				++points;
				seg.setOffset(-1.0F);
			}
		}

		pointCountIt = this.getLowerLevel().downSegmentIterator(true);

		while (pointCountIt.hasNext()) {
			seg = pointCountIt.next();
			if (seg.getOffset() >= 0.0F) {
				++points;
				seg.setOffset(-1.0F);
			}
		}

		this.upperIndexes = new int[points];
		this.lowerIndexes = new int[points];
		this.segments = new HSegment[points];

		// -1 marks a segment with no entry in that level's list.
		for (int i = 0; i < this.upperIndexes.length; ++i) {
			this.upperIndexes[i] = -1;
			this.lowerIndexes[i] = -1;
		}

		// number the remaining segments and remember them in order
		int nextIndex = 0;
		HSegmentIterator segIt = this.getUpperLevel().upSegmentIterator(true);

		HSegment s;
		while (segIt.hasNext()) {
			s = segIt.next();
			// After counting, every segment holds -1, so each non-aligned one gets exactly one
			// number; three such segments get 0, 1 and 2.
			if (s.getOffset() < 0.0F && !s.isSourceTargetAligned()) {
				s.setOffset((float) nextIndex);
				this.segments[nextIndex] = s;
				++nextIndex;
			}
		}

		segIt = this.getLowerLevel().downSegmentIterator(true);

		while (segIt.hasNext()) {
			s = segIt.next();
			if (s.getOffset() < 0.0F && !s.isSourceTargetAligned()) {
				s.setOffset((float) nextIndex);
				this.segments[nextIndex] = s;
				++nextIndex;
			}
		}

	}

	private final int upperIndexOf(HSegment s) {
		// Aligned segments keep offset -1 and so map to -1.
		int idx = (int) s.getOffset();
		return idx >= 0 && idx <= this.upperIndexes.length ?
				this.upperIndexes[idx] : -1;
	}

	private final int lowerIndexOf(HSegment s) {
		int idx = (int) s.getOffset();
		return idx >= 0 && idx <= this.lowerIndexes.length ?
				this.lowerIndexes[idx] : -1;
	}

	private final void initUpperArrays() {
		// Sized as 2 * getNodeCount() plus one per numbered segment. The fill writes one entry
		// before and one after each node without hasPortNodes(), and one per numbered segment in
		// between. Unused tail entries stay 0 and false.
		int count = 2 * this.getUpperLevel().getNodeCount();
		HSegmentIterator segIt = this.getUpperLevel().upSegmentIterator(true);

		while (segIt.hasNext()) {
			if (segIt.next().getOffset() >= 0.0F) {
				++count;
			}
		}

		this.upperStarts = new float[count];
		this.upperEnds = new float[count];
		this.upperFlags = new boolean[count];
		this.fillUpperPositions();
	}

	/**
	 * For each upper node it writes a corner entry at the node's start along the other axis, one
	 * entry per numbered out segment at its source point, and a corner entry at the node's end.
	 * Corners use the node's far edge on the margin axis as their end and are skipped for nodes
	 * with port nodes. run calls this again to discard ends raised by shifts.
	 */
	private final void fillUpperPositions() {
		this.getGraph();
		int levelDim = this.getGraph().getMarginAxis();
		int otherDim = 1 - levelDim;
		HNodeIterator nodeIt = this.getUpperLevel().nodeIterator();
		int idx = 0;

		while (nodeIt.hasNext()) {
			HNode upperNode = nodeIt.next();
			if (!upperNode.hasPortNodes()) {
				this.upperStarts[idx] = upperNode.getCoordinate(otherDim);
				this.upperEnds[idx] = upperNode.getCoordinate(levelDim) + upperNode.getSize(levelDim);
				this.upperFlags[idx] = false;
				++idx;
			}

			HSegmentIterator segIt = upperNode.getOutSegmentsCombined(true, true, true, true);

			while (segIt.hasNext()) {
				HSegment s = segIt.next();
				int i = (int) s.getOffset();
				if (i >= 0) {
					// Lets the shift and finalize steps find segment i's entry.
					this.upperIndexes[i] = idx;
					this.upperStarts[idx] = s.getSourceCoordinate(otherDim);
					this.upperEnds[idx] = s.getSourceCoordinate(levelDim);
					this.upperFlags[idx] = true;
					++idx;
				}
			}

			if (!upperNode.hasPortNodes()) {
				this.upperStarts[idx] = upperNode.getCoordinate(otherDim) + upperNode.getSize(otherDim);
				this.upperEnds[idx] = upperNode.getCoordinate(levelDim) + upperNode.getSize(levelDim);
				this.upperFlags[idx] = false;
				++idx;
			}
		}

	}

	private final void initLowerArrays() {
		int count = 2 * this.getLowerLevel().getNodeCount();
		HSegmentIterator segIt = this.getLowerLevel().downSegmentIterator(true);

		while (segIt.hasNext()) {
			if (segIt.next().getOffset() >= 0.0F) {
				++count;
			}
		}

		this.lowerStarts = new float[count];
		this.lowerEnds = new float[count];
		this.lowerFlags = new boolean[count];
		this.fillLowerPositions();
	}

	/**
	 * Mirror of fillUpperPositions using in segments at their target points, with corner ends at
	 * the lower node's near edge.
	 */
	private final void fillLowerPositions() {
		int levelDim = this.getGraph().getMarginAxis();
		int otherDim = 1 - levelDim;
		HNodeIterator nodeIt = this.getLowerLevel().nodeIterator();
		int idx = 0;

		while (nodeIt.hasNext()) {
			HNode lowerNode = nodeIt.next();
			if (!lowerNode.hasPortNodes()) {
				this.lowerStarts[idx] = lowerNode.getCoordinate(otherDim);
				this.lowerEnds[idx] = lowerNode.getCoordinate(levelDim);
				this.lowerFlags[idx] = false;
				++idx;
			}

			HSegmentIterator segIt = lowerNode.getInSegmentsCombined(true, true, true, true);

			while (segIt.hasNext()) {
				HSegment s = segIt.next();
				int i = (int) s.getOffset();
				if (i >= 0) {
					this.lowerIndexes[i] = idx;
					this.lowerStarts[idx] = s.getTargetCoordinate(otherDim);
					this.lowerEnds[idx] = s.getTargetCoordinate(levelDim);
					this.lowerFlags[idx] = true;
					++idx;
				}
			}

			if (!lowerNode.hasPortNodes()) {
				this.lowerStarts[idx] = lowerNode.getCoordinate(otherDim) + lowerNode.getSize(otherDim);
				this.lowerEnds[idx] = lowerNode.getCoordinate(levelDim);
				this.lowerFlags[idx] = false;
				++idx;
			}
		}

	}

	/**
	 * Returns 0 for aligned or unlisted segments.
	 */
	private final float upperEndOf(HSegment s) {
		if (s.isSourceTargetAligned()) {
			return 0.0F;
		} else {
			int idx = this.upperIndexOf(s);
			return idx < 0 ? 0.0F : this.upperEnds[idx];
		}
	}

	private final float lowerEndOf(HSegment s) {
		if (s.isSourceTargetAligned()) {
			return 0.0F;
		} else {
			int idx = this.lowerIndexOf(s);
			return idx < 0 ? 0.0F : this.lowerEnds[idx];
		}
	}

	/**
	 * Only ever increases the end, so when several obstacles apply the largest demand wins;
	 * lowerLowerEnd keeps the smallest instead.
	 */
	private final void raiseUpperEnd(HSegment s, float end) {
		if (!s.isSourceTargetAligned()) {
			int idx = this.upperIndexOf(s);
			if (idx >= 0) {
				if (this.upperEnds[idx] < end) {
					this.upperEnds[idx] = end;
				}

			}
		}
	}

	private final void lowerLowerEnd(HSegment s, float end) {
		if (!s.isSourceTargetAligned()) {
			int idx = this.lowerIndexOf(s);
			if (idx >= 0) {
				if (this.lowerEnds[idx] > end) {
					this.lowerEnds[idx] = end;
				}

			}
		}
	}

	/**
	 * Stops at the first segment whose shift halves the step, so run can rebuild the lists before
	 * going on.
	 */
	private final boolean relaxSegments() {
		boolean moved = false;
		float oldStepSize = this.stepSize;

		for (int i = 0; i < this.segments.length; ++i) {
			HSegment s = this.segments[i];
			moved |= this.relaxUpperSegment(s);
			moved |= this.relaxLowerSegment(s);
			if (this.stepSize < oldStepSize) {
				break;
			}
		}

		return moved;
	}

	/**
	 * Walks the upper list from the segment's entry toward its target's start, testing each entry
	 * with tryUpperShift. It stops when an entry reaches that start, the list ends or a shift
	 * crosses centerPosition. The target end comes from the lower list when the segment is listed
	 * there, so raises on both sides interact. Returns whether this segment's upper end changed.
	 */
	private final boolean relaxUpperSegment(HSegment s) {
		if (s.isSourceTargetAligned()) {
			return false;
		} else {
			int idx = this.upperIndexOf(s);
			if (idx < 0) {
				return false;
			} else {
				int levelDim = this.getGraph().getMarginAxis();
				int otherDim = 1 - levelDim;
				float oldEnd = this.upperEnds[idx];
				float sortedUpperStart = s.getSourceCoordinate(otherDim);
				float upperEnd = s.getSourceCoordinate(levelDim);
				float sortedLowerStart = s.getTargetCoordinate(otherDim);
				float lowerEnd = s.getTargetCoordinate(levelDim);
				int i = this.lowerIndexOf(s);
				if (i >= 0) {
					lowerEnd = this.lowerEnds[i];
				}

				int tmpIndex = idx;
				// Entries are in node order, so a target with a larger start is searched at higher
				// indexes.
				boolean up = sortedLowerStart > sortedUpperStart;

				do {
					if (up) {
						++tmpIndex;
						if (tmpIndex >= this.upperEnds.length || this.upperStarts[tmpIndex] >= sortedLowerStart) {
							break;
						}
					} else {
						--tmpIndex;
						if (tmpIndex < 0 || this.upperStarts[tmpIndex] <= sortedLowerStart) {
							break;
						}
					}

				} while (!this.tryUpperShift(s, sortedUpperStart, upperEnd, sortedLowerStart, lowerEnd, tmpIndex));

				return this.upperEnds[idx] != oldEnd;
			}
		}
	}

	private final boolean relaxLowerSegment(HSegment s) {
		if (s.isSourceTargetAligned()) {
			return false;
		} else {
			int idx = this.lowerIndexOf(s);
			if (idx < 0) {
				return false;
			} else {
				int levelDim = this.getGraph().getMarginAxis();
				int otherDim = 1 - levelDim;
				float oldEnd = this.lowerEnds[idx];
				float sortedLowerStart = s.getTargetCoordinate(otherDim);
				float lowerEnd = s.getTargetCoordinate(levelDim);
				float sortedUpperStart = s.getSourceCoordinate(otherDim);
				float upperEnd = s.getSourceCoordinate(levelDim);
				int i = this.upperIndexOf(s);
				if (i >= 0) {
					upperEnd = this.upperEnds[i];
				}

				int tmpIndex = idx;
				boolean down = sortedUpperStart > sortedLowerStart;

				do {
					if (down) {
						++tmpIndex;
						if (tmpIndex >= this.lowerEnds.length || this.lowerStarts[tmpIndex] >= sortedUpperStart) {
							break;
						}
					} else {
						--tmpIndex;
						if (tmpIndex < 0 || this.lowerStarts[tmpIndex] <= sortedUpperStart) {
							break;
						}
					}

				} while (!this.tryLowerShift(s, sortedLowerStart, lowerEnd, sortedUpperStart, upperEnd, tmpIndex));

				return this.lowerEnds[idx] != oldEnd;
			}
		}
	}

	/**
	 * Returns true only when the step was halved, which ends the caller's walk.
	 */
	private final boolean tryUpperShift(HSegment s, float ss, float se, float os, float oe, int i)
	{
		float ls = this.upperStarts[i];
		float le = this.upperEnds[i] + this.stepSize;

		// only positions strictly between both start points matter
		if ((ls >= ss && ls >= os) || (ls <= ss && ls <= os)) return false;

		// Box of the visible source node, used below to skip entries it covers.
		int clipDim = this.getGraph().getOppositeMarginMode();
		int otherClipDim = 1 - clipDim;
		HNode nodeIntersect = this.getGraph().getVisibleNode(s.getSourceNode());
		float clipBoxStart = nodeIntersect.getCoordinate(clipDim);
		float clipBoxEnd = clipBoxStart + nodeIntersect.getSize(clipDim);
		float cRight = nodeIntersect.getCoordinate(otherClipDim) + nodeIntersect.getSize(otherClipDim);
		// positions covered by the segment's own end node are ignored
		if (this.upperFlags[i]) {
			// A segment point inside the box still counts as an obstacle when its end lies beyond
			// cRight.
			if (clipBoxStart <= ls && ls <= clipBoxEnd && this.upperEnds[i] <= cRight) {
				return false;
			}
		} else if (clipBoxStart <= ls && ls <= clipBoxEnd) {
			return false;
		}

		// Extends the line from the target point through the obstacle back to the segment's start.
		// Example: ss=0, os=10, oe=100, ls=5, le=60 give nle=20, and the line from (0,20) to
		// (10,100) passes exactly through (5,60).
		float nle = oe - (oe - le) * (os - ss) / (os - ls);
		if (nle > this.centerPosition) {
			this.stepSize = 0.5F * this.stepSize;
			return true;
		} else {
			this.raiseUpperEnd(s, nle);
			return false;
		}
	}

	/**
	 * Mirror of tryUpperShift: it subtracts the clearance, clips by the target node's box, and
	 * halves the step when a new end falls below centerPosition.
	 */
	private final boolean tryLowerShift(HSegment s, float ss, float se, float os, float oe, int i) {
		float ls = this.lowerStarts[i];
		float le = this.lowerEnds[i] - this.stepSize;
		if (ls >= ss && ls >= os) {
			return false;
		} else if (ls <= ss && ls <= os) {
			return false;
		} else {
			int clipDim = this.getGraph().getOppositeMarginMode();
			int otherClipDim = 1 - clipDim;
			HNode nodeIntersect = this.getGraph().getVisibleNode(s.getTargetNode());
			float clipBoxStart = nodeIntersect.getCoordinate(clipDim);
			float clipBoxEnd = clipBoxStart + nodeIntersect.getSize(clipDim);
			float cLeft = nodeIntersect.getCoordinate(otherClipDim);
			if (this.lowerFlags[i]) {
				if (clipBoxStart <= ls && ls <= clipBoxEnd && this.lowerEnds[i] >= cLeft) {
					return false;
				}
			} else if (clipBoxStart <= ls && ls <= clipBoxEnd) {
				return false;
			}

			float nle = oe - (oe - le) * (os - ss) / (os - ls);
			if (nle < this.centerPosition) {
				this.stepSize = 0.5F * this.stepSize;
				return true;
			} else {
				this.lowerLowerEnd(s, nle);
				return false;
			}
		}
	}

	private final boolean relaxLevels() {
		boolean moved = false;
		moved |= this.relaxLevel(this.upperStarts, this.upperEnds, this.upperFlags, true);
		moved |= this.relaxLevel(this.lowerStarts, this.lowerEnds, this.lowerFlags, false);
		return moved;
	}

	// aligns the ends of segment points that share the same start position
	private final boolean relaxLevel(float[] starts, float[] ends, boolean[] flags, boolean upper) {
		if (starts.length == 0) return false;
		boolean modified = false;

		// Starting one below starts[0] makes the first entry open a new run.
		float pv = starts[0] - 1.0F;
		int fp = 0;
		int lp = 0;

		for (int idx = 0; idx < starts.length; ++idx) {
			if (starts[idx] == pv) {
				lp = idx;
			} else if (lp > fp) {
				float ve;
				if (upper) {
					// Equal to -Float.MAX_VALUE.
					ve = -3.4028235E38F;
				} else {
					ve = Float.MAX_VALUE;
				}
				int i;
				for (i = fp; i <= lp; ++i) {
					if (flags[i]) {
						if (ve < ends[i] && upper) {
							ve = ends[i];
						} else if (ve > ends[i] && !upper) {
							ve = ends[i];
						}
					}
				}

				for (i = fp; i <= lp; ++i) {
					if (flags[i]) {
						modified |= ends[i] != ve;
						ends[i] = ve;
					}
				}

				lp = fp = idx;
				pv = starts[idx];
			} else {
				lp = fp = idx;
				pv = starts[idx];
			}
		}

		return modified;
	}

	private final void finalizeSegments() {
		for (int i = 0; i < this.segments.length; ++i) {
			this.finalizeSegment(this.segments[i]);
		}

	}

	/**
	 * Turns the computed ends into bends. A node is split in at the upper entry when its end lies
	 * past the source point, and at the lower entry when its end lies before the target point;
	 * neither is done beside a bend node.
	 */
	private final void finalizeSegment(HSegment s) {
		if (!s.isSourceTargetAligned()) {
			boolean clipLines = false;
			int upperIdx = upperIndexOf(s);
			int lowerIdx = lowerIndexOf(s);
			int levelDim = this.getGraph().getMarginAxis();
			int otherDim = 1 - levelDim;
			HLink issuer = s.getLink();
			HNode nt = null;
			// Read from the lists before any split changes the segment.
			float upperEnd = upperEndOf(s);
			float lowerEnd = lowerEndOf(s);

			if (upperIdx >= 0 && upperEnd > s.getSourceCoordinate(levelDim) && !s.getSourceNode().isBendNode()) {

				if (!s.getSourceNode().hasLink()) {
					clipLines = true;
				}
				nt = issuer.splitSegmentInGraph(s, this.getGraph());
				nt.setCoordinate(otherDim, this.upperStarts[upperIdx]);
				nt.setCoordinate(levelDim, this.upperEnds[upperIdx]);
				// Unless s is reversed, the lower split works on nt's segment opposite s.
				if (!s.isReversed()) {
					s = nt.getOppositeSegment(s);
				}
			}

			if (lowerIdx >= 0 && lowerEnd < s.getTargetCoordinate(levelDim) && !s.getTargetNode().isBendNode()) {

				if (!s.getTargetNode().hasLink()) {
					clipLines = true;
				}

				nt = issuer.splitSegmentInGraph(s, this.getGraph());
				nt.setCoordinate(otherDim, this.lowerStarts[lowerIdx]);
				nt.setCoordinate(levelDim, this.lowerEnds[lowerIdx]);
			}

			// Connector clipping is recomputed only when a bend was added at an end whose node does
			// not represent a link.
			if (this.getGraph().getSegmentStyle() == 100 && clipLines) {
				issuer.getSourceNode().getOwnerGraph().getConnectors().calcFromClippedConnector(issuer);
				issuer.getTargetNode().getOwnerGraph().getConnectors().calcToClippedConnector(issuer);
			}

		}
	}
}
