/*
 * Moves the anchor coordinates of one level's segments toward their alternative offsets wherever
 * that leaves enough room beside the nearest compatible neighbour. Either initSegments or
 * mergeSegments must be called before run. They fill parallel arrays: the segment, its side code,
 * its current coordinate, its alt offset as target bound, and its half width. run sweeps left and
 * right, moving positions onto their bounds until a full pass moves nothing, then writes every
 * position back with setAltOffset. isCompatible makes segments on opposite sides with conflicting
 * slot indices invisible as neighbours.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

// -----------------------------------------------------------------------------
/**
 * AnchorPointOptimization.java
 * Find anchor points for a set of segements at a level in the graph
 */
final class AnchorPointOptimization extends HGraphAlgorithm 
{

//  --------------------------------------------------------------------------
/**
 * Creates the optimization for the given graph.
 */
    AnchorPointOptimization(HGraph g) 
{
    init(g);
}

//  --------------------------------------------------------------------------
// fields
//  --------------------------------------------------------------------------

private HSegment[] segments;
/**
 * Side codes: 0 means no side constraint. A positive value is the source slot index plus one, and
 * a negative value is minus the target slot index minus one.
 */
private int[] sides;
/**
 * Working anchor coordinates that run updates. Only the first segmentCount entries are valid.
 */
private float[] positions;
/**
 * Target coordinate per segment, taken from its alt offset. run only ever moves a position onto
 * this value.
 */
private float[] bounds;
/**
 * Half of the link's own spacing plus the graph's link spacing. For example, spacings 4 and 6 give
 * 5.
 */
private float[] halfWidths;

private int segmentCount = 0;
/**
 * Relative slack in run's gap test. The required gap is multiplied by one minus this value, so
 * gaps a hair short of the full width still pass.
 */
private float tolerance = 0.00001f;

//  --------------------------------------------------------------------------
/**
 * Initialize the sets of source side or target side segments for this level.
 */
    void initSegments(HSegmentIterator iterator, int numberOfSegments, 
		  	          boolean sourceSide)
{
    // Precondition: the iterator yields at most numberOfSegments items, or the array writes
    // overflow. With zero, no arrays are allocated.
    segmentCount = numberOfSegments;
    if (segmentCount == 0) {
        return;
    }

    int i = 0;
	int opp = getGraph().getOppositeMarginMode();
	float avgSpacing = getGraph().getLinkSpacing(opp);
	// With no positive link spacing, tolerance becomes zero and the gap test in run requires the
	// full combined half width.
	if (avgSpacing <= 0) {
		tolerance = 0;
	}
	
    segments = new HSegment[numberOfSegments];
    positions = new float[numberOfSegments];
    bounds = new float[numberOfSegments];
    halfWidths = new float[numberOfSegments];
    sides = new int[numberOfSegments];

    while (iterator.hasNext()) {
        HSegment segment = iterator.next();
        float linkWidth = (float)segment.getLink().getSpacing();
        segments[i] = segment;
        // Every segment here is unconstrained, so isCompatible holds for every pair.
        sides[i] = 0;
        if (sourceSide) {
            positions[i] = segment.getSourceCoordinate(opp);
        }
        else {
            positions[i] = segment.getTargetCoordinate(opp);
        }
        bounds[i] = segment.getAltOffset();
        halfWidths[i] = 0.5f * (linkWidth + avgSpacing);
        ++i;
    }
}

//  --------------------------------------------------------------------------
/**
 * Initialize the combined source and target side segments for this level.
 * Segments without slot index are kept only on the side given by sourceSide.
 */
    void mergeSegments(HSegmentIterator sourceIt, 
		               HSegmentIterator targetIt, 
		               int numberOfSegments, 
		               boolean sourceSide)
{
    // The count is only an upper bound for array sizing. It is replaced by the number actually
    // kept at the end.
    segmentCount = numberOfSegments;
    if (segmentCount == 0) {
        return;
    }

    int i = 0;
	int opp = getGraph().getOppositeMarginMode();
	float avgSpacing = getGraph().getLinkSpacing(opp);
	if (avgSpacing <= 0) {
		tolerance = 0;
	}
	
    segments = new HSegment[numberOfSegments];
    sides = new int[numberOfSegments];
    positions = new float[numberOfSegments];
    bounds = new float[numberOfSegments];
    halfWidths = new float[numberOfSegments];

    HSegment sourceSegment = sourceIt.hasNext() ? sourceIt.next() : null;
    HSegment targetSegment = targetIt.hasNext() ? targetIt.next() : null;
    // Two-way merge by coordinate: the output is in ascending order only if both iterators are. On
    // equal coordinates the target segment is taken first.
    while (sourceSegment != null || targetSegment != null) {
        HSegment nextSegment;
        if (sourceSegment == null) {
            nextSegment = targetSegment;
        }
        else if (targetSegment == null) {
            nextSegment = sourceSegment;
        }
        else if (sourceSegment.getSourceCoordinate(opp) 
				 < targetSegment.getTargetCoordinate(opp)) {
            nextSegment = sourceSegment;
        }
        else {
            nextSegment = targetSegment;
        }

        float coordinate;
        if (nextSegment == sourceSegment) {
            coordinate = nextSegment.getSourceCoordinate(opp);
            // The iterator is advanced before any continue, so skipped segments cannot stall the
            // loop.
            sourceSegment = sourceIt.hasNext() ? sourceIt.next() : null;
            int sourceIndex = nextSegment.getSourceSlotIndex();
            // Without a source slot (index -1), the segment is kept only when merging for the
            // source side, with side code 0. Slot 2 gives code 3.
            if (sourceIndex != -1 || sourceSide) {
                sides[i] = sourceIndex + 1;
            }
            else {
                continue;
            }
        }
        else {
            coordinate = nextSegment.getTargetCoordinate(opp);
            targetSegment = targetIt.hasNext() ? targetIt.next() : null;
            int targetIndex = nextSegment.getTargetSlotIndex();
            // Target slot 2 gives side code -3. Slot -1 is kept, with code 0, only when not
            // merging for the source side.
            if (targetIndex != -1 || !sourceSide) {
                sides[i] = -targetIndex - 1;
            }
            else {
                continue;
            }
        }
        float linkWidth = (float)nextSegment.getLink().getSpacing();
        segments[i] = nextSegment;
        positions[i] = coordinate;
        bounds[i] = nextSegment.getAltOffset();
        halfWidths[i] = 0.5f * (linkWidth + avgSpacing);
        ++i;
    }
    // Dropped segments leave unused tails in the arrays, which run ignores.
    segmentCount = i;
}
  
//  --------------------------------------------------------------------------
/**
 * Clear segments, positions, bounds arrays.
 */
    @Override
    void clearGraph()
{
    segments = null;
    positions = null;
    bounds = null;
    halfWidths = null;
}

//  --------------------------------------------------------------------------
/**
 * Run the anchor position optimization algorithm
 */
    @Override
    public void run() 
{
    // Also guards against the arrays never having been allocated for an empty level.
    if (segmentCount == 0) {
        return;
    }

    int firstIndex = 0;
    int lastIndex = segmentCount - 1;
    boolean finished = false;
    // With the default tolerance this is 0.99999, so two half widths of 5 need a gap of about
    // 9.9999.
    float tol = 1.0f-tolerance;

    // the first position is clamped to its bound
    if (bounds[firstIndex] < positions[firstIndex]) {
        positions[firstIndex] = bounds[firstIndex];
    }

    // the last position is clamped to its bound
    if (bounds[lastIndex] > positions[lastIndex]) {
        positions[lastIndex] = bounds[lastIndex];
    }

    // Termination: a position only ever changes to its bound, and once equal, neither strict test
    // fires again. Each segment therefore moves at most once, giving at most segmentCount+1
    // passes.
    while (!finished) {
        finished = true;

        // resolve overlaps from left to right
        for (int i = firstIndex + 1; i <= lastIndex; i++) {
            if (bounds[i] < positions[i]) {
                int j = i - 1;
                // Incompatible segments are skipped, so they never block a move.
                while (j >= firstIndex && !isCompatible(i, j)) {
                    j--;
                }
                // Example: bound 12 and neighbour at 2 give a gap of 10 ≥ 9.9999, so the segment
                // moves. A bound of 11 leaves it in place.
                if (j < firstIndex || ((bounds[i] - positions[j]) 
					>= tol * (halfWidths[i] + halfWidths[j]))) {
                    positions[i] = bounds[i];
                    finished = false;
                }
            }
        }
        // resolve overlaps from right to left
        for (int i = lastIndex - 1; i >= 0; i--) {
            // Mirror pass for segments whose bound lies to the right, measured against the nearest
            // compatible segment on that side.
            if (bounds[i] > positions[i]) {
                int j = i + 1;
                while (j <= lastIndex && !isCompatible(i, j)) {
                    j++;
                }
                if (j > lastIndex || positions[j] - bounds[i] 
								     >= tol * (halfWidths[i] + halfWidths[j])) {
                    positions[i] = bounds[i];
                    finished = false;
                }
            }
        }
    }

    // reset the anchor position
    for (int i = 0; i < segmentCount; i++) {
        segments[i].setAltOffset(positions[i]);
    }
}

//  --------------------------------------------------------------------------
/**
 * Return false if two segments on opposite sides have incompatible slot indices.
 */
    boolean isCompatible(int i, int j) 
{
    // The product is non-negative when either code is 0 or both have the same sign.
    if (sides[i] * sides[j] >= 0) {   // both segments on the same side
        return true;
    }
    else if (sides[i] < 0) {
        // Here i is a target segment and j a source segment. They are compatible only when j's
        // source slot is not above i's target slot. For example, target slot 1 (code -2) with
        // source slot 2 (code 3) fails.
        if (sides[j] <= -sides[i]) {
            return true;
        }
        else {
            return false;
		}
    }
    else {
        // Symmetric case: i is on the source side and j on the target side.
        if (sides[i] <= - sides[j]) {
            return true;
        }
        else {
            return false;
		}
    }
}

}
