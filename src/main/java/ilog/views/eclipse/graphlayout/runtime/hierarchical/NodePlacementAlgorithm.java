/*
 * Places the nodes of a layered graph. It first sets each level's position along the level axis,
 * then positions nodes within each level along the other axis, and finally packs the levels as
 * tightly as the maximum aperture angle allows. run does these three stages in that order. The
 * middle stage packs and centres each level, then repeatedly moves whole levels toward the offsets
 * their neighbours ask for. Touching nodes are grouped into blocks whose offsets are averaged, and
 * each block moves only as far as node separation permits. Node scratch values, the two markers
 * and the sum and anchor fields are working state shared by these helpers during run.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

final class NodePlacementAlgorithm extends HGraphAlgorithm {
	/**
	 * Supplies lane borders, lane fitting and the final lane bounds to the placement passes.
	 */
	SwimLanePlacementAlgorithm swimLaneAlgorithm;
	/**
	 * Runs after the level adjustments and again in finishSwimLanes to straighten chains of nodes.
	 */
	StraightenChainAlgorithm straightenChainAlgorithm;
	/**
	 * Holds the nodes that qualify in isLeftAligned and do not sit in a leading or trailing run of
	 * such nodes; when a block has any of them, the forward balancing averages only their offsets.
	 */
	private HBooleanNodeMarker leftMarker;
	/**
	 * The same for isRightAligned nodes, used by the backward balancing.
	 */
	private HBooleanNodeMarker rightMarker;
	/**
	 * Axis along which nodes are spread inside a level.
	 */
	private int nodeDimension;
	/**
	 * Axis along which levels are stacked.
	 */
	private int levelDimension;
	private float apertureAngle;
	/**
	 * Absolute value in radians; getSegmentApertureGap divides by its tangent.
	 */
	private double apertureRadians;
	/**
	 * True only when the graph uses link points, does not preserve positions and is reversed; only
	 * then are node weights read as constraints.
	 */
	private boolean incremental;
	/**
	 * Target centre that centerLevel moves each free level onto; it stays 0 unless the run is
	 * incremental.
	 */
	private float centerOffset = 0;
	/**
	 * Tendency as a fraction, for example a layout value of 30 gives 0.3 here and 0.7 for
	 * incrementalWeight.
	 */
	private float incrementalTendency = 0;
	private float incrementalWeight = 1;
	private float incrementalRange = 0;
	private boolean balanceFlag;
	/**
	 * Last node marked 1 by classifyNodes whose block is still separate; tryMoveAnchor may merge
	 * that block into the one after it.
	 */
	HNode anchorNode;
	/**
	 * Sums and counts of the block that ends at anchorNode, saved by updateAnchor.
	 */
	float anchorSumAll;
	float anchorSumSelected;
	int anchorCountAll;
	int anchorCountSelected;
	/**
	 * Running sums and counts of the block being accumulated; the Selected pair counts only marked
	 * nodes.
	 */
	float sumAll;
	float sumSelected;
	int countAll;
	int countSelected;

	NodePlacementAlgorithm(HGraph graph,
			SwimLanePlacementAlgorithm algorithm) {
		// Balancing is off by default; balanceFlag is passed on to every HNode coordinate
		// computation.
		this(graph, algorithm, false);
	}

	NodePlacementAlgorithm(HGraph graph,
			SwimLanePlacementAlgorithm swimLaneAlgorithm, boolean balanceFlag) {
		super.init(graph);
		this.balanceFlag = balanceFlag;
		this.swimLaneAlgorithm = swimLaneAlgorithm;
		this.straightenChainAlgorithm = new StraightenChainAlgorithm(graph,
				false);
		this.leftMarker = new HBooleanNodeMarker(graph);
		this.rightMarker = new HBooleanNodeMarker(graph);
		this.nodeDimension = graph.getOppositeMarginMode();
		this.levelDimension = graph.getMarginAxis();
		IlvHierarchicalLayout layout = graph.getLayout();
		// Incremental mode needs all three conditions; otherwise the neutral values below make the
		// node computations ignore weights.
		if (graph.isUseLinkPoints() && !graph.isPreservePositions()
				&& graph.isReversed()) {
			this.incremental = true;
			this.incrementalTendency = layout
					.getIncrementalAbsoluteLevelPositionTendency() / 100.0F;
			this.incrementalWeight = 1.0F - this.incrementalTendency;
			this.incrementalRange = layout
					.getIncrementalAbsoluteLevelPositionRange();
		} else {
			this.incremental = false;
			this.incrementalTendency = 0.0F;
			this.incrementalWeight = 1.0F;
			this.incrementalRange = 0.0F;
		}

		// At 89 degrees or more compactLevels does nothing.
		this.apertureAngle = layout.getMaxInterLevelApertureAngle();
		this.apertureRadians = Math.abs(Math.toRadians(this.apertureAngle));
	}

	@Override
	void clearGraph() {
		super.clearGraph();
		this.anchorNode = null;
		if (this.leftMarker != null) {
			this.leftMarker.clear();
		}

		this.leftMarker = null;
		if (this.rightMarker != null) {
			this.rightMarker.clear();
		}

		this.rightMarker = null;
	}

	@Override
	public void run() {
		// Announces 10 points per level, minus 5, to the progress controller; the passes below add
		// to it as they go.
		int points = 10 * this.getGraph().getLevelCount() - 5;
		this.getProgressController().startStep(this.getPercentages().stepPercentages[10],
				points, false);
		// The order matters: levels need positions before nodes are placed, and compactLevels
		// needs final node coordinates to measure link slopes.
		this.assignLevelPositions();
		this.runPlacementPasses();
		this.compactLevels();
	}

	/**
	 * Stacks levels from the first to the last. Each free level starts at the running position,
	 * which is the previous level's end plus the level spacing. A level flagged on this axis keeps
	 * its own position, and the free levels before it are moved to close the difference. With no
	 * earlier flagged level, all preceding levels get the whole shift. Otherwise the free levels
	 * in between share it linearly: with 2 free levels and a shift of 30, the step is 10, so they
	 * move by 10 and 20.
	 */
	private final void assignLevelPositions() {
		int dimension = this.levelDimension;
		HLevelIterator iterator = this.getGraph().levelIterator();
		HLevel previousLevel = null;
		HLevel lastSideLevel = null;
		float position = 0.0F;
		float spacing = this.getGraph().getLevelSpacing(dimension);
		int mode = this.getGraph().getSecondaryMode();
		// number of free levels since the last level with the side flag
		int freeCount = 0;

		while (iterator.hasNext()) {
			HLevel level = iterator.next();
			level.refresh();
			// A boundary level at the end is separated by the trailing margin, at least 3, instead
			// of the level spacing.
			if (!iterator.hasNext() && level.isBoundaryLevel()) {
				position = position - spacing + this.getMinLevelGapBelow();
			}

			if (level.getSideFlag(dimension)) {
				level.computeBounds(dimension, true);
				float shift = level.getPosition(dimension) - position;
				float start = level.getPosition(dimension);
				float size = level.getMaxNodeSize(dimension);
				// A flagged level reserves the larger of its largest node size and its current
				// size.
				if (size < level.getSize(dimension)) {
					size = level.getSize(dimension);
				}

				level.placeNodes(dimension, start, start + size, mode);
				// When the flagged level directly follows the last flagged level, or is the first
				// level, there are no free levels to move.
				if (previousLevel != lastSideLevel) {
					if (lastSideLevel == null) {
						this.shiftLevelsBefore(level, shift);
					} else {
						this.spreadLevelsBetween(lastSideLevel, level, shift
								/ (freeCount + 1));
					}
				}

				lastSideLevel = level;
				freeCount = 0;
			} else {
				level.placeNodes(dimension, position, position
						+ level.getMaxNodeSize(dimension), mode);
				freeCount++;
			}

			position = level.getPosition(dimension) + level.getSize(dimension) + spacing;
			// A boundary first level is followed by the leading margin, at least 3, instead of the
			// level spacing.
			if (previousLevel == null && level.isBoundaryLevel()) {
				position = position - spacing + this.getMinLevelGap();
			}

			previousLevel = level;
			this.getProgressController().addPoints(1);
			this.refreshGraph();
		}

	}

	/**
	 * Moves every level before stopLevel by shift while keeping its size.
	 */
	private final void shiftLevelsBefore(HLevel stopLevel, float shift) {
		int dimension = this.levelDimension;
		int mode = this.getGraph().getSecondaryMode();
		HLevelIterator iterator = this.getGraph().levelIterator();

		while (iterator.hasNext()) {
			HLevel level = iterator.next();
			if (level == stopLevel) {
				break;
			}

			float start = level.getPosition(dimension) + shift;
			float size = level.getSize(dimension);
			level.placeNodes(dimension, start, start + size, mode);
		}

	}

	/**
	 * Moves the k-th level after firstLevel by k times step and stops at lastLevel, which is not
	 * moved.
	 */
	private final void spreadLevelsBetween(HLevel firstLevel, HLevel lastLevel, float step) {
		int dimension = this.levelDimension;
		int mode = this.getGraph().getSecondaryMode();
		int index = 1;
		HLevelIterator iterator = this.getGraph().levelIterator();

		// The extra next() before the loop keeps firstLevel itself from being moved.
		for (iterator.init(firstLevel), iterator.next(); iterator.hasNext(); ++index) {
			HLevel level = iterator.next();
			if (level == lastLevel) {
				break;
			}

			float start = level.getPosition(dimension) + index * step;
			float size = level.getSize(dimension);
			level.placeNodes(dimension, start, start + size, mode);
		}

	}

	/**
	 * Packs the levels that lie outside the flagged range. Levels after the last flagged level are
	 * stacked downward, and levels before the first flagged level are stacked upward. Each gap is
	 * the level spacing, widened so that no link between two levels is steeper than the aperture
	 * angle allows. If no level is flagged, the last level serves as the reference, so all other
	 * levels are packed upward toward it.
	 */
	private final void compactLevels() {
		if (this.apertureAngle >= 89.0F) {
			return;
		}
		int dimension = this.levelDimension;
		HLevelIterator iterator = this.getGraph().levelIterator();
		HLevel lastLevel = null;
		HLevel firstSideLevel = null;
		HLevel lastSideLevel = null;
		int mode = this.getGraph().getSecondaryMode();

		while (iterator.hasNext()) {
			HLevel level = iterator.next();
			lastLevel = level;
			level.refresh();
			if (level.getSideFlag(dimension)) {
				lastSideLevel = level;
				if (firstSideLevel == null) {
					firstSideLevel = level;
				}
			}
		}

		if (firstSideLevel == null) {
			lastSideLevel = lastLevel;
			firstSideLevel = lastLevel;
		}

		// levels after the last side level are packed downwards
		HLevelIterator forwardIterator = this.getGraph().levelIterator();
		boolean placing = false;
		float position = 0.0F;

		// position is only set once lastSideLevel has been seen, so earlier levels are left alone.
		while (forwardIterator.hasNext()) {
			HLevel level = forwardIterator.next();
			if (placing) {
				level.placeNodes(dimension, position, position
						+ level.getMaxNodeSize(dimension), mode);
			}

			if (level == lastSideLevel) {
				placing = true;
			}

			if (placing) {
				float spacing = this.getTopSpacing(level);
				position = level.getPosition(dimension) + level.getSize(dimension)
						+ spacing;
			}
		}

		// levels before the first side level are packed upwards
		HLevelIterator backwardIterator = this.getGraph().levelIteratorFromLast();
		boolean placingBackward = false;

		// This reuses position from the forward loop, but it is overwritten as soon as
		// firstSideLevel is reached, before any level is placed.
		while (backwardIterator.hasPrev()) {
			HLevel level = backwardIterator.prev();
			if (placingBackward) {
				level.placeNodes(dimension, position - level
						.getMaxNodeSize(dimension), position, mode);
			}

			if (level == firstSideLevel) {
				placingBackward = true;
			}

			if (placingBackward) {
				float spacing = this.getBottomSpacing(level);
				position = level.getPosition(dimension) - spacing;
			}
		}
	}

	/**
	 * Returns the gap to keep after this level. A boundary first level gets the leading margin. A
	 * level whose next level is a boundary last level gets the trailing margin. Any other level
	 * gets the largest of the level spacing and the aperture gap of each segment returned by
	 * leftSegmentIterator.
	 */
	private float getTopSpacing(HLevel level) {
		if (level.getPrevGraphMember() == null && level.isBoundaryLevel()) {
			return this.getMinLevelGap();
		}
		HLevel nextLevel = (HLevel) level.getNextGraphMember();
		if (nextLevel != null && nextLevel.getNextGraphMember() == null
				&& nextLevel.isBoundaryLevel()) {
			return this.getMinLevelGapBelow();
		}
		int dimension = this.levelDimension;
		float spacing = this.getGraph().getLevelSpacing(dimension);
		HSegmentIterator iterator = level.leftSegmentIterator();

		while (iterator.hasNext()) {
			HSegment segment = iterator.next();
			spacing = Math.max(spacing, this.getSegmentApertureGap(segment));
		}

		return spacing;
	}

	/**
	 * Mirror of getTopSpacing for the gap before a level, using the segments returned by
	 * rightSegmentIterator.
	 */
	private float getBottomSpacing(HLevel level) {
		if (level.getNextGraphMember() == null && level.isBoundaryLevel()) {
			return this.getMinLevelGapBelow();
		}
		HLevel prevLevel = (HLevel) level.getPrevGraphMember();
		if (prevLevel != null && prevLevel.getPrevGraphMember() == null
				&& prevLevel.isBoundaryLevel()) {
			return this.getMinLevelGap();
		}
		int dimension = this.levelDimension;
		float spacing = this.getGraph().getLevelSpacing(dimension);
		HSegmentIterator iterator = level.rightSegmentIterator();

		while (iterator.hasNext()) {
			HSegment segment = iterator.next();
			spacing = Math.max(spacing, this.getSegmentApertureGap(segment));
		}

		return spacing;
	}

	// level distance needed so that the segment stays within the aperture angle
	private float getSegmentApertureGap(HSegment segment) {
		HNode source = segment.getSourceNode();
		HNode target = segment.getTargetNode();
		// distance is measured along the node axis. At 45 degrees a distance of 20 needs a gap of
		// 20; at 30 degrees, where tan is about 0.577, a distance of 10 needs about 17.3.
		float distance = Math.abs(source.getCoordinate(this.nodeDimension)
				- target.getCoordinate(this.nodeDimension));
		// Links offset by no more than 0.1 count as straight and need no extra gap.
		return distance <= 0.1 ? 0.0F : (float) (distance / Math.tan(this.apertureRadians));
	}

	private final void runPlacementPasses() {
		HGraph graph = this.getGraph();
		int dimension = graph.getOppositeMarginMode();
		// Marks must exist before the balancing passes read them through accumulateNode and
		// accumulateNodeAlt.
		this.markAlignedNodes();
		if (this.incremental) {
			this.computeCenterOffset();
		} else {
			this.centerOffset = 0.0F;
		}

		if (graph.getLayout().isLinkStraighteningEnabled()) {
			this.applyLinkStraightening();
		}

		this.placeNodesInLevels();
		this.centerLevels();

		// Two rounds of forward and backward sweeps let shifts made in one direction feed the
		// next; with swim lanes, each sweep is repeated inside fitted lane borders.
		for (int pass = 0; pass < 2; ++pass) {
			this.adjustLevelsForward();
			this.adjustSwimLanesForward();
			this.adjustLevelsBackward();
			this.adjustSwimLanesBackward();
		}

		this.adjustAllLevels();
		this.straightenChainAlgorithm.run();
		// Without swim lanes the port offset from applyLinkStraightening is cleared here; with
		// lanes, finishSwimLanes clears it.
		if (!this.isSwimLaneEnabled()) {
			graph.setPortOffset(dimension, 0.0F);
		}

		this.swimLaneAlgorithm.shiftTogether(false);
		this.finishSwimLanes();
		this.resetLevelPositions();
	}

	/**
	 * The port offset is 10% of the level spacing, capped at 5: a spacing of 40 gives 4, and 80
	 * gives 5.
	 */
	private final void applyLinkStraightening() {
		HGraph graph = this.getGraph();
		int dimension = graph.getOppositeMarginMode();
		float offset = 0.1F * graph.getLevelSpacing(dimension);
		if (offset > 5.0F) {
			offset = 5.0F;
		}

		graph.setPortOffset(dimension, offset);
	}

	private final void placeNodesInLevels() {
		HLevelIterator iterator = this.getGraph().levelIterator();

		while (iterator.hasNext()) {
			HLevel level = iterator.next();
			this.placeNodesInLevel(level);
		}

	}

	/**
	 * Packs a level from left to right. Each free node starts at the previous node's end plus the
	 * separation the graph requires between the two. A node fixed on this axis keeps its
	 * coordinate, and the free nodes before it are shifted or spread as in assignLevelPositions.
	 * For example, with 3 free nodes between two fixed ones and a gap of 40, the step is 10.
	 */
	private final void placeNodesInLevel(HLevel level) {
		if (level.getNodeCount() >= 0) {
			HNodeIterator iterator = level.nodeIterator();
			HNode previousNode = null;
			HNode lastFixedNode = null;
			float position = 0.0F;
			// number of free nodes since the last fixed node
			int freeCount = 0;

			while (iterator.hasNext()) {
				HNode node = iterator.next();
				if (previousNode != null) {
					position += this.getNodeDistance(previousNode, node);
				}

				if (node.isFixed(this.nodeDimension)) {
					float shift = node.getCoordinate(this.nodeDimension) - position;
					if (previousNode != lastFixedNode) {
						if (lastFixedNode == null) {
							this.shiftNodesBefore(level, node, shift);
						} else {
							this.spreadNodesBetween(level, lastFixedNode, node,
									shift / (freeCount + 1));
						}
					}

					lastFixedNode = node;
					freeCount = 0;
				} else {
					node.setCoordinate(this.nodeDimension, position);
					++freeCount;
				}

				// The running position continues from the actual node end, so a fixed node can
				// leave the following nodes to the right of it.
				position = node.getCoordinate(this.nodeDimension)
						+ node.getSize(this.nodeDimension);
				previousNode = node;
			}
		}

		// Level bounds must follow the node coordinates, because centerLevel reads them.
		level.computeBounds(this.nodeDimension, false);
		this.getProgressController().addPoints(1);
		this.refreshGraph();
	}

	/**
	 * Moves every node before stopNode by shift.
	 */
	private final void shiftNodesBefore(HLevel level, HNode stopNode, float shift) {
		HNodeIterator iterator = level.nodeIterator();

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			if (node == stopNode) {
				break;
			}

			node.translateCoordinate(this.nodeDimension, shift);
		}

	}

	/**
	 * Moves the k-th node after firstNode by k times step and stops before lastNode.
	 */
	private final void spreadNodesBetween(HLevel level, HNode firstNode, HNode lastNode,
			float step) {
		int index = 1;
		HNodeIterator iterator = level.nodeIterator();

		for (iterator.init(firstNode), iterator.next(); iterator.hasNext(); ++index) {
			HNode node = iterator.next();
			if (node == lastNode) {
				break;
			}

			node.translateCoordinate(this.nodeDimension, index * step);
		}

	}

	/**
	 * Takes the midpoint of the smallest and largest node weights, skipping weights equal to
	 * Float.MAX_VALUE. Weights 10 and 50 give 30. If every weight is skipped, the offset is 0.
	 */
	private final void computeCenterOffset() {
		HNodeIterator iterator = this.getGraph().nodeIterator();
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		boolean found = false;

		while (iterator.hasNext()) {
			float weight = iterator.next().getWeight();
			if (weight != Float.MAX_VALUE) {
				if (weight < min) {
					min = weight;
				}

				if (weight > max) {
					max = weight;
				}

				found = true;
			}
		}

		if (found) {
			this.centerOffset = 0.5F * (min + max);
		} else {
			this.centerOffset = 0.0F;
		}

		if (this.centerOffset == Float.NaN
				|| this.centerOffset == Float.POSITIVE_INFINITY
				|| this.centerOffset == Float.NEGATIVE_INFINITY) {
			this.centerOffset = 0.0F;
		}

	}

	private final void centerLevels() {
		HLevelIterator iterator = this.getGraph().levelIterator();

		while (iterator.hasNext()) {
			HLevel level = iterator.next();
			this.centerLevel(level);
		}

	}

	/**
	 * Shifts every node of a level that is not flagged on the node axis so the level's midpoint
	 * lands on centerOffset. For a level starting at 0 with size 100 and an offset of 30, the
	 * shift is 30 - 50 = -20; the level position moves with its nodes.
	 */
	private final void centerLevel(HLevel level) {
		level.refresh();
		if (level.getNodeCount() > 0 && !level.getSideFlag(this.nodeDimension)) {
			HNodeIterator iterator = level.nodeIterator();
			float start = level.getPosition(this.nodeDimension);
			float end = start + level.getSize(this.nodeDimension);
			float shift = this.centerOffset - 0.5F * (start + end);

			while (iterator.hasNext()) {
				HNode node = iterator.next();
				node.translateCoordinate(this.nodeDimension, shift);
			}

			level.setPosition(this.nodeDimension, start + shift);
			this.getProgressController().addPoints(1);
			this.refreshGraph();
		}

	}

	private final void markAlignedNodes() {
		HLevelIterator iterator = this.getGraph().levelIterator();

		while (iterator.hasNext()) {
			HLevel level = iterator.next();
			this.markAlignedNodesInLevel(level);
		}

	}

	/**
	 * First marks every unconstrained node that passes isLeftAligned or isRightAligned. It then
	 * clears the marks again on the unbroken run of such nodes at each end of the level. Each run
	 * stops at the first node that does not pass the test, so only aligned nodes that have a
	 * non-aligned node on both sides stay marked.
	 */
	private final void markAlignedNodesInLevel(HLevel level) {
		if (level.getNodeCount() == 0) {
			return;
		}

		HNodeIterator iterator = level.nodeIterator();

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			if (this.isUnconstrained(node)) {
				if (isLeftAligned(node)) {
					this.leftMarker.setMarker(node, true);
				}

				if (isRightAligned(node)) {
					this.rightMarker.setMarker(node, true);
				}
			}
		}

		// unmark the aligned nodes at the start of the level
		HNodeIterator forwardIterator = level.nodeIterator();
		boolean checkLeft = true;
		boolean checkRight = true;

		while (forwardIterator.hasNext()) {
			HNode node = forwardIterator.next();
			if (checkLeft) {
				if (isLeftAligned(node)) {
					this.leftMarker.setMarker(node, false);
				} else {
					checkLeft = false;
				}
			}

			if (checkRight) {
				if (isRightAligned(node)) {
					this.rightMarker.setMarker(node, false);
				} else {
					checkRight = false;
				}
			}

			if (!checkLeft && !checkRight) {
				break;
			}
		}

		// unmark the aligned nodes at the end of the level
		HNodeIterator reverseIterator = level.reverseNodeIterator();
		boolean checkLeftReverse = true;
		boolean checkRightReverse = true;

		while (reverseIterator.hasNext()) {
			HNode node = reverseIterator.next();
			if (checkLeftReverse) {
				if (isLeftAligned(node)) {
					this.leftMarker.setMarker(node, false);
				} else {
					checkLeftReverse = false;
				}
			}

			if (checkRightReverse) {
				if (isRightAligned(node)) {
					this.rightMarker.setMarker(node, false);
				} else {
					checkRightReverse = false;
				}
			}

			if (!checkLeftReverse && !checkRightReverse) {
				break;
			}
		}

		this.getProgressController().addPoints(1);
		this.refreshGraph();
	}

	/**
	 * Outside incremental mode every node counts; in incremental mode only nodes whose weight is
	 * Float.MAX_VALUE count.
	 */
	private final boolean isUnconstrained(HNode node) {
		if (!this.incremental) {
			return true;
		}
		return node.getWeight() == Float.MAX_VALUE;
	}

	/**
	 * True when the node has exactly one incoming segment and its source is in the same swim lane
	 * and has exactly one outgoing segment.
	 */
	private final boolean isLeftAligned(HNode node) {
		if (node.getInSegmentCount() == 1) {
			HNode source = node.getFirstInSegment().getSourceNode();
			if (node.getSwimLane() != source.getSwimLane()) {
				return false;
			}
			return source.getOutSegmentCount() == 1;
		}
		return false;
	}

	/**
	 * Mirror of isLeftAligned for a single outgoing segment and a target with a single incoming
	 * segment.
	 */
	private static final boolean isRightAligned(HNode node) {
		if (node.getOutSegmentCount() == 1) {
			HNode target = node.getFirstOutSegment().getTargetNode();
			if (node.getSwimLane() != target.getSwimLane()) {
				return false;
			}
			return target.getInSegmentCount() == 1;
		}
		return false;
	}

	private final boolean isLeftMarked(HNode node) {
		return this.leftMarker.getMarker(node);
	}

	private final boolean isRightMarked(HNode node) {
		return this.rightMarker.getMarker(node);
	}

	/**
	 * Moves every level except the first toward the coordinates its out-neighbours ask for. Each
	 * level is balanced and pushed at least once, and at most 100 times. Rounds repeat only while
	 * the absolute force stays above 1 and shrinks from round to round, so a level that stops
	 * improving is left as it is.
	 */
	private final void adjustLevelsForward() {
		HGraph graph = this.getGraph();
		if (graph.getLevelCount() > 1) {
			HLevelIterator iterator = graph.levelIterator();
			float previousAbsForce = 0.0F;
			iterator.next();

			while (iterator.hasNext()) {
				HLevel level = iterator.next();
				// The sign of the summed offsets chooses which direction adjustLevel pushes first.
				float force = this.computeForwardForce(level);
				float absForce = force >= 0.0F ? force : -force;
				int round = 0;

				// repeat while the force keeps decreasing
				while (round == 0 || round < 100 && absForce > 1.0F
						&& absForce < previousAbsForce) {
					this.balanceLevelForward(level);
					this.adjustLevel(level, force);
					force = this.computeForwardForce(level);
					previousAbsForce = absForce;
					absForce = force >= 0.0F ? force : -force;
					++round;
				}

				this.getProgressController().addPoints(1);
				this.refreshGraph();
			}

		}
	}

	/**
	 * Mirror of adjustLevelsForward. It walks from the last level backward, skips that last level,
	 * and uses in-neighbours.
	 */
	private final void adjustLevelsBackward() {
		HGraph graph = this.getGraph();
		if (graph.getLevelCount() > 1) {
			HLevelIterator iterator = graph.levelIteratorFromLast();
			iterator.prev();

			while (iterator.hasPrev()) {
				HLevel level = iterator.prev();
				float force = this.computeBackwardForce(level);
				float absForce = force >= 0.0F ? force : -force;
				float previousAbsForce = -1.0F;
				int round = 0;

				while (round == 0 || round < 100 && absForce > 1.0F
						&& absForce < previousAbsForce) {
					this.balanceLevelBackward(level);
					this.adjustLevel(level, force);
					force = this.computeBackwardForce(level);
					previousAbsForce = absForce;
					absForce = force >= 0.0F ? force : -force;
					++round;
				}

				this.getProgressController().addPoints(1);
				this.refreshGraph();
			}

		}
	}

	/**
	 * Finds the level whose first and last node centres are farthest apart. The levels after it
	 * are then realigned toward computeCoordinate, walking forward, and the levels before it
	 * toward computeCoordinateReversed, walking backward. maxWidth starts at -1, so a level with a
	 * single node or no nodes can still be chosen and widestLevel is set whenever a level exists.
	 */
	private final void adjustAllLevels() {
		HGraph graph = this.getGraph();
		if (graph.getLevelCount() > 1) {
			HLevelIterator iterator = graph.levelIterator();
			HLevel widestLevel = null;
			float maxWidth = -1.0F;
			float previousAbsForce = 0.0F;

			while (iterator.hasNext()) {
				HLevel level = iterator.next();
				float width;
				if (level.getNodeCount() > 0) {
					HNode firstNode = level.getNode(0);
					HNode lastNode = level.getNode(level.getNodeCount() - 1);
					float firstCenter = firstNode.getCenter(this.nodeDimension);
					width = lastNode.getCenter(this.nodeDimension) - firstCenter;
				} else {
					width = 0.0F;
				}

				if (width > maxWidth) {
					widestLevel = level;
					maxWidth = width;
				}

				this.getProgressController().addPoints(1);
				this.refreshGraph();
			}

			// adjust the levels after the widest level
			iterator.init(widestLevel);
			if (iterator.hasNext()) {
				iterator.next();
			}

			while (iterator.hasNext()) {
				HLevel level = iterator.next();
				float force = this.computeDownwardForce(level);
				float absForce = force >= 0.0F ? force : -force;
				int round = 0;

				while (round == 0 || round < 100 && absForce > 1.0F
						&& absForce < previousAbsForce) {
					this.balanceLevelForward(level);
					this.adjustLevel(level, force);
					force = this.computeDownwardForce(level);
					previousAbsForce = absForce;
					absForce = force >= 0.0F ? force : -force;
					++round;
				}

				this.getProgressController().addPoints(1);
				this.refreshGraph();
			}

			// adjust the levels before the widest level
			iterator.init(widestLevel);
			if (iterator.hasPrev()) {
				iterator.prev();
			}

			while (iterator.hasPrev()) {
				HLevel level = iterator.prev();
				float force = this.computeUpwardForce(level);
				float absForce = force >= 0.0F ? force : -force;
				int round = 0;

				while (round == 0 || round < 100 && absForce > 1.0F
						&& absForce < previousAbsForce) {
					this.balanceLevelBackward(level);
					this.adjustLevel(level, force);
					force = this.computeUpwardForce(level);
					previousAbsForce = absForce;
					absForce = force >= 0.0F ? force : -force;
					++round;
				}

				this.getProgressController().addPoints(1);
				this.refreshGraph();
			}

		}
	}

	/**
	 * Sums the per-node values from out-neighbours. A value of Float.MAX_VALUE means the node has
	 * no answer; it is left out of the sum and makes smoothNodeValues fill in such nodes' min
	 * offsets.
	 */
	private final float computeForwardForce(HLevel level) {
		float sum = 0.0F;
		HNodeIterator iterator = level.nodeIterator();
		boolean undefined = false;

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			float value = node.computeCoordinateFromOutNeighbors(
					this.nodeDimension, this.incrementalWeight,
					this.incrementalTendency, this.incrementalRange,
					this.balanceFlag);
			if (value == Float.MAX_VALUE) {
				undefined = true;
			} else {
				sum += value;
			}
		}

		if (undefined) {
			this.smoothNodeValues(level);
		}

		return sum;
	}

	private final float computeBackwardForce(HLevel level) {
		float sum = 0.0F;
		HNodeIterator iterator = level.nodeIterator();
		boolean undefined = false;

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			float value = node.computeCoordinateFromInNeighbors(this.nodeDimension,
					this.incrementalWeight, this.incrementalTendency,
					this.incrementalRange, this.balanceFlag);
			if (value == Float.MAX_VALUE) {
				undefined = true;
			} else {
				sum += value;
			}
		}

		if (undefined) {
			this.smoothNodeValues(level);
		}

		return sum;
	}

	/**
	 * Same as computeForwardForce but using computeCoordinate, for the pass after the widest
	 * level.
	 */
	private final float computeDownwardForce(HLevel level) {
		float sum = 0.0F;
		HNodeIterator iterator = level.nodeIterator();
		boolean undefined = false;

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			float value = node.computeCoordinate(this.nodeDimension,
					this.incrementalWeight, this.incrementalTendency,
					this.incrementalRange, this.balanceFlag);
			if (value == Float.MAX_VALUE) {
				undefined = true;
			} else {
				sum += value;
			}
		}

		if (undefined) {
			this.smoothNodeValues(level);
		}

		return sum;
	}

	/**
	 * Same as computeForwardForce but using computeCoordinateReversed, for the pass before the
	 * widest level.
	 */
	private final float computeUpwardForce(HLevel level) {
		float sum = 0.0F;
		HNodeIterator iterator = level.nodeIterator();
		boolean undefined = false;

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			float value = node.computeCoordinateReversed(this.nodeDimension,
					this.incrementalWeight, this.incrementalTendency,
					this.incrementalRange, this.balanceFlag);
			if (value == Float.MAX_VALUE) {
				undefined = true;
			} else {
				sum += value;
			}
		}

		if (undefined) {
			this.smoothNodeValues(level);
		}

		return sum;
	}

	// replaces undefined offsets by values taken from the touching neighbors
	private final void smoothNodeValues(HLevel level) {
		HNodeIterator iterator = level.nodeIterator();
		HNode previousNode = null;

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			node.setScratchB(-1);
			if (node.getMinOffset() == Float.MAX_VALUE) {
				if (this.canFitNodes(previousNode, node) && previousNode.getMinOffset() >= 0.0) {
					node.setMinOffset(previousNode.getMinOffset());
					node.setScratchB(1);
				} else {
					node.setMinOffset(0.0F);
					node.setScratchB(0);
				}
			}

			previousNode = node;
		}

		HNode nextNode = null;
		HNodeIterator reverseIterator = level.reverseNodeIterator();

		while (reverseIterator.hasNext()) {
			HNode node = reverseIterator.next();
			if (node.getScratchB() != -1 && this.canFitNodes(node, nextNode)
					&& nextNode.getMinOffset() <= 0.0) {
				node.setMinOffset((node.getMinOffset() + nextNode.getMinOffset())
						/ (1 + node.getScratchB()));
			}

			nextNode = node;
		}

	}

	/**
	 * Splits the level into blocks of touching nodes and gives each block the average of its
	 * members' offsets, so touching nodes move together instead of overlapping. A block whose
	 * average is at least that of the touching block after it is merged into it, and the merging
	 * repeats until a full sweep makes no change. Left-marked nodes, when a block has any, decide
	 * its average.
	 */
	private final void balanceLevelForward(HLevel level) {
		this.classifyNodes(level);
		boolean changed = true;

		while (changed) {
			changed = false;
			this.anchorNode = null;
			this.resetSums();
			HNodeIterator iterator = level.nodeIterator();

			while (iterator.hasNext()) {
				HNode node = iterator.next();
				this.accumulateNode(node);
				if (node.getScratchA() != 0) {
					changed |= this.tryMoveAnchor(node);
					this.updateAnchor(node);
				}
			}
		}

		this.applyAverageForward(level);
	}

	/**
	 * Mirror of balanceLevelForward that averages over right-marked nodes.
	 */
	private final void balanceLevelBackward(HLevel level) {
		this.classifyNodes(level);
		boolean changed = true;

		while (changed) {
			changed = false;
			this.anchorNode = null;
			this.resetSums();
			HNodeIterator iterator = level.nodeIterator();

			while (iterator.hasNext()) {
				HNode node = iterator.next();
				this.accumulateNodeAlt(node);
				if (node.getScratchA() != 0) {
					changed |= this.tryMoveAnchor(node);
					this.updateAnchor(node);
				}
			}
		}

		this.applyAverageBackward(level);
	}

	/**
	 * Sets scratchA to 2 for hard block ends: fixed nodes, the node just before a fixed node, a
	 * node not touching the next one, and the last node. It sets 1 for a free node touching a next
	 * node that asks for a larger offset, which is a tentative split. It sets 0 for nodes inside a
	 * block. For example, touching nodes with offsets -2, 5 and 1 get 1, 0 and 2, so the blocks
	 * are {-2} and {5, 1}.
	 */
	private final void classifyNodes(HLevel level) {
		HNodeIterator iterator = level.nodeIterator();
		HNode previousNode = null;

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			if (node.isFixed(this.nodeDimension)) {
				node.setScratchA(2);
				if (previousNode != null) {
					previousNode.setScratchA(2);
				}
			} else {
				node.setScratchA(0);
				if (previousNode != null) {
					if (this.canFitNodes(previousNode, node)) {
						if (previousNode.getMinOffset() < node.getMinOffset()
								&& !previousNode.isFixed(this.nodeDimension)) {
							previousNode.setScratchA(1);
						}
					} else {
						previousNode.setScratchA(2);
					}
				}
			}

			previousNode = node;
		}

		if (previousNode != null) {
			previousNode.setScratchA(2);
		}

	}

	/**
	 * Called after the current node is accumulated. If the open anchor block's average is at least
	 * the current block's, the two blocks would collide, so the anchor loses its split and its
	 * sums join the current block. With -2 against the block {5, 1}, which averages 3, no merge
	 * happens.
	 */
	private final boolean tryMoveAnchor(HNode node) {
		if (this.anchorNode != null && this.getAnchorAverage() >= this
				.getAverage()) {
			this.anchorNode.setScratchA(0);
			this.sumAll += this.anchorSumAll;
			this.sumSelected += this.anchorSumSelected;
			this.countAll += this.anchorCountAll;
			this.countSelected += this.anchorCountSelected;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A node marked 1 opens a new anchor carrying its block's sums; any other end node closes the
	 * chain. Sums restart for the next block in either case.
	 */
	private final void updateAnchor(HNode node) {
		if (node.getScratchA() == 1) {
			this.anchorNode = node;
			this.anchorSumAll = this.sumAll;
			this.anchorSumSelected = this.sumSelected;
			this.anchorCountAll = this.countAll;
			this.anchorCountSelected = this.countSelected;
		} else {
			this.anchorNode = null;
		}

		this.resetSums();
	}

	/**
	 * Each block end receives the average of its block. The reverse sweep then copies that value
	 * to the block's inner nodes, so in the example 5 and 1 both become 3. Every block contains
	 * its end node, so countAll is never 0 in getAverage.
	 */
	private final void applyAverageForward(HLevel level) {
		HNodeIterator iterator = level.nodeIterator();
		this.resetSums();

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			this.accumulateNode(node);
			if (node.getScratchA() != 0) {
				node.setMinOffset(this.getAverage());
				this.resetSums();
			}
		}

		HNodeIterator reverseIterator = level.reverseNodeIterator();
		float offset = 0.0F;

		while (reverseIterator.hasNext()) {
			HNode node = reverseIterator.next();
			if (node.getScratchA() != 0) {
				offset = node.getMinOffset();
			} else {
				node.setMinOffset(offset);
			}
		}

	}

	private final void applyAverageBackward(HLevel level) {
		HNodeIterator iterator = level.nodeIterator();
		this.resetSums();

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			this.accumulateNodeAlt(node);
			if (node.getScratchA() != 0) {
				node.setMinOffset(this.getAverage());
				this.resetSums();
			}
		}

		HNodeIterator reverseIterator = level.reverseNodeIterator();
		float offset = 0.0F;

		while (reverseIterator.hasNext()) {
			HNode node = reverseIterator.next();
			if (node.getScratchA() != 0) {
				offset = node.getMinOffset();
			} else {
				node.setMinOffset(offset);
			}
		}

	}

	private final void resetSums() {
		this.sumAll = 0.0F;
		this.sumSelected = 0.0F;
		this.countAll = 0;
		this.countSelected = 0;
	}

	private final void accumulateNode(HNode node) {
		this.sumAll += node.getMinOffset();
		++this.countAll;
		if (this.isLeftMarked(node)) {
			this.sumSelected += node.getMinOffset();
			++this.countSelected;
		}

	}

	private final void accumulateNodeAlt(HNode node) {
		this.sumAll += node.getMinOffset();
		++this.countAll;
		if (this.isRightMarked(node)) {
			this.sumSelected += node.getMinOffset();
			++this.countSelected;
		}

	}

	/**
	 * Uses only marked nodes when the block has any: marked offsets 4 and 8 among three nodes give
	 * 6, whatever the third node asks for.
	 */
	private final float getAverage() {
		return this.countSelected > 0 ? this.sumSelected
				/ this.countSelected : this.sumAll
				/ this.countAll;
	}

	private final float getAnchorAverage() {
		return this.anchorCountSelected > 0 ? this.anchorSumSelected
				/ this.anchorCountSelected : this.anchorSumAll
				/ this.anchorCountAll;
	}

	/**
	 * The push in the direction of the force runs first, then the other direction, so the dominant
	 * movement claims the free space before the opposite one.
	 */
	private final void adjustLevel(HLevel level, float force) {
		if (level.getNodeCount() > 0) {
			if (force <= 0.0) {
				this.pushNodesForward(level);
			} else {
				this.pushNodesBackward(level);
			}

			if (force <= 0.0) {
				this.pushNodesBackward(level);
			} else {
				this.pushNodesForward(level);
			}

		}
	}

	/**
	 * Walks left to right and moves nodes with negative offsets down by that offset, but never
	 * closer to the previous node than the separation. With the previous node ending at 50, a
	 * separation of 10 and a node at 70 asking for -15, the node moves to max(55, 60) = 60.
	 */
	private final void pushNodesForward(HLevel level) {
		HNode previousNode = null;
		float limit = -Float.MAX_VALUE;
		HNodeIterator iterator = level.nodeIterator();

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			float offset = node.getMinOffset();
			float coordinate = node.getCoordinate(this.nodeDimension);
			if (previousNode != null) {
				limit += this.getNodeDistance(previousNode, node);
			}

			if (offset < 0.0F) {
				float target = Math.max(coordinate + offset, limit);
				if (target < coordinate) {
					node.setCoordinate(this.nodeDimension, target);
					coordinate = target;
				}
			}

			limit = coordinate + node.getSize(this.nodeDimension);
			previousNode = node;
		}

	}

	/**
	 * Mirror of pushNodesForward from right to left for positive offsets. With the next node at
	 * 100, a separation of 10 and a node of size 20 at 50 asking for +30, the node moves to
	 * min(80, 70) = 70.
	 */
	private final void pushNodesBackward(HLevel level) {
		HNode nextNode = null;
		float limit = Float.MAX_VALUE;
		HNodeIterator iterator = level.reverseNodeIterator();

		while (iterator.hasNext()) {
			HNode node = iterator.next();
			float offset = node.getMinOffset();
			float coordinate = node.getCoordinate(this.nodeDimension);
			if (nextNode != null) {
				limit -= this.getNodeDistance(node, nextNode)
						+ node.getSize(this.nodeDimension);
			}

			if (offset > 0.0F) {
				float target = Math.min(coordinate + offset, limit);
				if (target > coordinate) {
					node.setCoordinate(this.nodeDimension, target);
					coordinate = target;
				}
			}

			limit = coordinate;
			nextNode = node;
		}

	}

	private boolean isSwimLaneEnabled() {
		return this.getGraph().hasSwimLanes();
	}

	/**
	 * Recomputes lane borders, fits levels into them and reruns the forward sweep, then refits so
	 * levels match the moved nodes.
	 */
	private void adjustSwimLanesForward() {
		if (this.isSwimLaneEnabled()) {
			HGraph graph = this.getGraph();
			this.swimLaneAlgorithm.calcSwimLaneBorders(false);
			graph.fitLevelsToLanes();
			this.adjustLevelsForward();
			graph.fitLevelsToLanes();
		}
	}

	private void adjustSwimLanesBackward() {
		if (this.isSwimLaneEnabled()) {
			HGraph graph = this.getGraph();
			this.swimLaneAlgorithm.calcSwimLaneBorders(false);
			graph.fitLevelsToLanes();
			this.adjustLevelsBackward();
			graph.fitLevelsToLanes();
		}
	}

	/**
	 * With swim lanes, this repeats the final realignment within the lane borders and clears the
	 * port offset before straightening chains. It then shifts the lanes together and computes the
	 * final lane bounds from the fitted levels.
	 */
	private void finishSwimLanes() {
		if (this.isSwimLaneEnabled()) {
			HGraph graph = this.getGraph();
			this.swimLaneAlgorithm.calcSwimLaneBorders(false);
			graph.fitLevelsToLanes();
			this.adjustAllLevels();
			graph.setPortOffset(this.nodeDimension, 0.0F);
			this.straightenChainAlgorithm.run();
			this.swimLaneAlgorithm.shiftTogether(true);
			graph.fitLevelsToLanes();
			this.swimLaneAlgorithm.calcFinalSwimLaneBounds();
		}
	}

	/**
	 * Recomputes every level's extent along the node axis after the nodes have moved.
	 */
	private final void resetLevelPositions() {
		HLevelIterator iterator = this.getGraph().levelIterator();

		while (iterator.hasNext()) {
			HLevel level = iterator.next();
			level.computeBounds(this.nodeDimension, false);
		}

	}

	private final float getNodeDistance(HNode node, HNode other) {
		return this.getGraph().computeSeparation(this.nodeDimension, node, other);
	}

	/**
	 * True when the other node starts no later than this node's end plus the required separation
	 * plus 0.01, meaning the two are packed against each other. A node at 0 with size 20 and a
	 * separation of 10 touches a node at 30. A missing node never touches.
	 */
	private final boolean canFitNodes(HNode node, HNode other) {
		int dimension = this.nodeDimension;
		if (node != null && other != null) {
			float end = node.getCoordinate(dimension) + node.getSize(dimension)
					+ this.getNodeDistance(node, other) + 0.01F;
			return end >= other.getCoordinate(dimension);
		} else {
			return false;
		}
	}

	/**
	 * Leading margin, raised to 3 when it is smaller.
	 */
	private float getMinLevelGap() {
		float gap = this.getGraph().getLeadingMargin();
		if (gap <= 3.0F) {
			gap = 3.0F;
		}

		return gap;
	}

	/**
	 * Trailing margin, raised to 3 when it is smaller.
	 */
	private float getMinLevelGapBelow() {
		float gap = this.getGraph().getTrailingMargin();
		if (gap <= 3.0F) {
			gap = 3.0F;
		}

		return gap;
	}
}
