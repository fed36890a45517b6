/*
 * Reduces crossings between two grid-routed orthogonal links by rewriting their segment-length
 * arrays, flags and termination points. untangle is the entry point. It first tries the case set
 * up by prepareCrossing, where a single-segment link shares an end with a multi-segment link, and
 * lets applyBestMove pick the cheapest of three moves: swapping that end, sliding the single
 * segment, or sliding the other link's end. Otherwise countCrossings builds a linked list of
 * crossings, rerouteCrossing removes pairs of them, and swapEnds removes crossings next to a
 * shared node. The route builders share the out*, o/pFlags and scratch fields as an output buffer
 * with a cursor, so fillSegments or fillSegmentsAt must set these fields before copyRun and the
 * add*Segments helpers run.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvRect;

/**
 * Algorithm for reducing the number of crossings of two long links.
 */
final class LLCrossRedAlgorithm
{
    private IlvLongLinkLayout       layout_;
    private LLGrid                  grid_;
    /**
     * Head of the singly linked list of valid crossings built by countCrossings, newest crossing
     * first; each count releases the old list before building a new one.
     */
    private LLCrossPoint            firstCross_;
    /**
     * The pair chosen by findCrossingPair for rerouteCrossing; findMovableCross sets only
     * crossFirst_, which swapEnds then uses alone.
     */
    private LLCrossPoint            crossFirst_;
    private LLCrossPoint            crossSecond_;

    /**
     * Corner coordinates of crossFirst_ and crossSecond_, filled by fillCorner and read by
     * addSideSegment when a new route turns around a crossing corner.
     */
    int[]                       scratch1;
    int[]                       scratch2;
    /**
     * Output buffer of the route being built, set by fillSegments or fillSegmentsAt. The helpers
     * write at a cursor m, and a zero in the current slot means no partial segment is waiting to
     * be extended.
     */
    int[]                      outValues;
    boolean[]                  outFlagsA;
    boolean[]                  outFlagsB;
    /**
     * Forward (A) and backward (B) flags of the link whose route is rebuilt (o) and of the other
     * link (p), read while their segments are copied into the output.
     */
    boolean[]                  oFlagsA;
    boolean[]                  oFlagsB;
    boolean[]                  pFlagsA;
    boolean[]                  pFlagsB;

    /**
     * State of the single-segment case set by prepareCrossing: firstLink (O) has exactly one
     * segment, secondLink (P) has more than one, and the two share an end node.
     */
    private LLLink                  firstLink;
    private LLLink                  secondLink;
    /**
     * startsMatch is true when O's from end is the shared one, and pAtNext when P's from end is;
     * ascending tells whether P's second segment runs toward larger perpendicular coordinates.
     */
    private boolean                 startsMatch;
    private boolean                 pAtNext;
    private boolean                 ascending;
    /**
     * The two path points of O, and the first three points of P counted from the shared end, with
     * pPointB being P's first corner.
     */
    private int[]                   oPointA     = new int[2];
    private int[]                   oPointB     = new int[2];
    private int[]                   pPointA     = new int[2];
    private int[]                   pPointB     = new int[2];
    private int[]                   pPointC     = new int[2];
    /**
     * oRange spans O along its orientation; pRange spans P's first segment from its shared
     * termination to P's corner. Both hold termination coordinates plus the link's offset steps.
     */
    private int[]                   oRange      = new int[2];
    private int[]                   pRange      = new int[2];
    /**
     * Offset steps of O and P per axis. prepareCrossing adds them to termination coordinates;
     * slideO, slideP and swapSegments use them when they write terminations back.
     */
    private int[]                   oOffsets    = new int[2];
    private int[]                   pOffsets    = new int[2];

    /**
     * The crossing list starts empty, and outValues and the flag buffers stay null until a route
     * is filled.
     */
    LLCrossRedAlgorithm(IlvLongLinkLayout layout, LLGrid grid) {
        layout_ = layout;
        grid_ = grid;
        firstCross_ = null;
        scratch1 = new int[2];
        scratch2 = new int[2];
    }

    /**
     * Drops the grid and the scratch arrays but keeps the layout; afterwards getGrid returns null.
     */
    void release() {
        grid_ = null;
        scratch1 = null;
        scratch2 = null;
    }

    private IlvLongLinkLayout getLayout() {
        return layout_;
    }

    private LLGrid getGrid() {
        return grid_;
    }

    /**
     * Returns true when either link was changed. A successful single-segment move ends the method
     * at once. Otherwise crossings are counted and removed in rounds until a round makes no end
     * swap. modCount is shared by both loops, so the total number of reroute and swap attempts is
     * capped near a hundred.
     */
    boolean untangle(LLLink l1, LLLink l2) {
        // If the links do not overlap, no crossing
        if (!l1.overlapsLink(l2))
            return false;
        // If the links span valid path crossings, apply best configuration
        if (prepareCrossing(l1, l2) && applyBestMove()) {
            // The move already rewrote the routes, so only the cached bounds need clearing.
            resetLinks(l1, l2);
            return true;
        }
        int modCount = 0;
        boolean done = false;
        boolean change = true;
        // countCrossings also rebuilds the crossing list that findCrossingPair and
        // findMovableCross search, which is why it runs again after every change.
        int count = countCrossings(l1, l2);
        // Only an end swap sets change; pair rerouting does not start a new round, because the
        // inner loop already runs until no pair is left.
        while (change) {
            change = false;
            // If several crossings, untangle them
            while (count > 1 && findCrossingPair()) {
                rerouteCrossing(l1, l2);
                done = true;
                count = countCrossings(l1, l2);
                if (++modCount > 100) break; // Avoid endless loop
            }
            // If crossings are left, try to swap the common ends
            if (count > 0) {
                // The four cases cover each way the links can share a node: from-from, to-to,
                // from-to and to-from. Each case needs both ends to accept the other link's
                // termination, and a crossing whose special flag fits the case. findMovableCross
                // returns a crossing whose isSpecial differs from its argument, so same-kind ends
                // use a non-special crossing and mixed ends use a special one.
                if (l1.getFrom() == l2.getFrom() &&
                    canMoveEnd(l1, l2.getFromTermination(), true) &&
                    canMoveEnd(l2, l1.getFromTermination(), true) &&
                    findMovableCross(true)) {
                    // The two booleans tell, for l1 and l2, whether the swapped end is the from
                    // end.
                    swapEnds(l1, l2, true, true);
                    done = true;
                    change = true;
                    count = countCrossings(l1, l2);
                } else if (l1.getTo() == l2.getTo() &&
                           canMoveEnd(l1, l2.getToTermination(), false) &&
                           canMoveEnd(l2, l1.getToTermination(), false) &&
                           findMovableCross(true)) {
                    swapEnds(l1, l2, false, false);
                    done = true;
                    change = true;
                    count = countCrossings(l1, l2);
                } else if (l1.getFrom() == l2.getTo() &&
                           canMoveEnd(l1, l2.getToTermination(), true) &&
                           canMoveEnd(l2, l1.getFromTermination(), false) &&
                           findMovableCross(false)) {
                    swapEnds(l1, l2, true, false);
                    done = true;
                    change = true;
                    count = countCrossings(l1, l2);
                } else if (l1.getTo() == l2.getFrom() &&
                           canMoveEnd(l1, l2.getFromTermination(), false) &&
                           canMoveEnd(l2, l1.getToTermination(), true) &&
                           findMovableCross(false)) {
                    swapEnds(l1, l2, false, true);
                    done = true;
                    change = true;
                    count = countCrossings(l1, l2);
                }
                // Counted once per round whether or not a swap happened; a round without a swap
                // leaves change false and ends the outer loop.
                if (++modCount > 100) break; // Avoid endless loop
            }
        }
        // If links have been changed, reset the links
        if (done)
            resetLinks(l1, l2);
        return done;
    }

    void resetLinks(LLLink l1, LLLink l2) {
        l1.clearBounds();
        l2.clearBounds();
    }

    // Looks for two crossings of the links that can be removed together.
    // A configuration of -1 marks an invalid crossing.
    private boolean findCrossingPair() {
        // Every unordered pair is scanned in list order, and the first pair that qualifies is kept
        // in crossFirst_ and crossSecond_.
        for (LLCrossPoint crossA = firstCross_; crossA != null; crossA = crossA.getNext()) {
            if (crossA.getConfiguration() == -1)  continue;
            for (LLCrossPoint crossB = crossA.getNext(); crossB != null; crossB = crossB.getNext()) {
                if (crossB.getConfiguration() == -1)  continue;
                // Two crossings at the same grid point can never form a pair.
                boolean distinct = crossA.getCoordinate(0) != crossB.getCoordinate(0) ||
                                   crossA.getCoordinate(1) != crossB.getCoordinate(1);
                // Compatibility is required in both directions; the non-short-circuit & evaluates
                // both calls every time.
                if (distinct & crossA.isCompatible(crossB) & crossB.isCompatible(crossA)) {
                    boolean betterCostA = (crossA.getCost() < crossB.getCost()) ? true : false;
                    boolean betterLengthA = (crossA.getPathLength() < crossB.getPathLength()) ? true : false;
                    // Crossings with different special flags never pair. For two special
                    // crossings, the cost order and the path-length order must disagree; for two
                    // ordinary ones they must agree. Example: costs 3 and 7 with path lengths 9
                    // and 4 give betterCostA true and betterLengthA false, so the pair passes only
                    // if both crossings are special.
                    if (crossA.isSpecial() == crossB.isSpecial())
                        if ((crossA.isSpecial() && betterCostA != betterLengthA) || (!crossA.isSpecial() && betterCostA == betterLengthA)) {
                            crossFirst_ = crossA;
                            crossSecond_ = crossB;
                            return true;
                        }
                }
            }
        }
        return false;
    }

    /**
     * Swaps the stretch of l1 (O) between the two chosen crossings with the stretch of l2 (P)
     * between them, so that both crossings go away. The new array sizes are computed first. Then
     * the grid markers at both crossings are cleared, fillSegments builds both routes, the routes
     * are stored, and the crossing corners are marked again.
     */
    private void rerouteCrossing(LLLink l1, LLLink l2) {
        // Get the current routes
        int[] oLongLinkSegments = l1.getSegmentLengths();
        int[] pLongLinkSegments = l2.getSegmentLengths();

        // The corners are captured before any route changes, because addSideSegment reads them
        // from scratch1 and scratch2 while it builds.
        this.crossFirst_.fillCorner(scratch1);
        this.crossSecond_.fillCorner(scratch2);
        // CrossCountX is the crossing's segment index on O and CrossCountY its index on P, as
        // their use with l1 and l2 below shows.
        int crossCountCMX = crossFirst_.getCrossCountX();
        int crossCountCFX = crossSecond_.getCrossCountX();
        int crossCountCMY = crossFirst_.getCrossCountY();
        int crossCountCFY = crossSecond_.getCrossCountY();

        // cfEntry is stored negated, and both flags are flipped together when the first crossing's
        // cost exceeds the second's. The two flags then decide which way each route turns at the
        // crossings and how many extra slots each route needs.
        boolean cmEntry = crossFirst_.crossesLink(l1, crossCountCMX);
        boolean cfEntry = !crossSecond_.crossesLink(l1, crossCountCFX);

        // Invert the sense when the crossings come in reverse order
        if (crossFirst_.getCost() > crossSecond_.getCost()) {
            cmEntry = !cmEntry;
            cfEntry = !cfEntry;
        }

        // Number of segments between the crossings and outside of them on O
        int oSegAffected;
        int oSegOutside;
        // Number of segments between the crossings and outside of them on P
        int pSegAffected;
        int pSegOutside;

        // Affected counts the segments from one crossing index to the other, inclusive, and
        // outside counts the rest. Example: O with 5 segments and crossings on segments 1 and 3
        // gives affected 3 and outside 1 + 5 - 3 - 1 = 2, namely segments 0 and 4. The two
        // branches differ only in which crossing has the smaller index.
        if (crossCountCMX <= crossCountCFX) {
            oSegAffected = crossCountCFX - crossCountCMX + 1;
            oSegOutside = crossCountCMX + oLongLinkSegments.length - crossCountCFX - 1;
        } else {
            oSegAffected = crossCountCMX - crossCountCFX + 1;
            oSegOutside = crossCountCFX + oLongLinkSegments.length - crossCountCMX - 1;
        }

        if (crossCountCMY <= crossCountCFY) {
            pSegAffected = crossCountCFY - crossCountCMY + 1;
            pSegOutside = crossCountCMY + pLongLinkSegments.length - crossCountCFY - 1;
        } else {
            pSegAffected = crossCountCMY - crossCountCFY + 1;
            pSegOutside = crossCountCFY + pLongLinkSegments.length - crossCountCMY - 1;
        }

        //----------------------------------------------------------------------------
        // O
        //----------------------------------------------------------------------------
        int oNewLength = oSegOutside + pSegAffected;
        if (cmEntry)
            oNewLength--;
        else
            oNewLength++;
        if (cfEntry)
            oNewLength--;
        else
            oNewLength++;
        if (cmEntry && cfEntry && pSegAffected == 2)
            oNewLength += 2;
        int[] newOLongLinkSegments = new int[oNewLength];
        boolean[] newOLongLinkSegmentsFlagsA = new boolean[oNewLength];
        boolean[] newOLongLinkSegmentsFlagsB = new boolean[oNewLength];
        //----------------------------------------------------------------------------
        // P
        //----------------------------------------------------------------------------
        int pNewLength = pSegOutside + oSegAffected;
        if (cmEntry)
            pNewLength++;
        else
            pNewLength--;
        if (cfEntry)
            pNewLength++;
        else
            pNewLength--;
        if (!cmEntry && !cfEntry && oSegAffected == 2)
            pNewLength += 2;
        int[] newPLongLinkSegments = new int[pNewLength];
        boolean[] newPLongLinkSegmentsFlagsA = new boolean[pNewLength];
        boolean[] newPLongLinkSegmentsFlagsB = new boolean[pNewLength];

        int[] coordinates = new int[2];

        // Each build reads the other link's old arrays, so neither link's segments are replaced
        // until both new routes exist.
        LLGrid grid = getGrid();
        //-------------------------------------------
        // Remove the Markers from CM Crossing
        int coord = crossFirst_.fillFirstEdge(coordinates);
        // Index 0 clears each crossing's first edge and index 1 its second edge, for both links,
        // each at that link's own segment index.
        grid.updateLinkSegments(0, coord, coordinates, l1, crossFirst_.getCrossCountX());
        grid.updateLinkSegments(0, coord, coordinates, l2, crossFirst_.getCrossCountY());
        coord = crossFirst_.fillSecondEdge(coordinates);
        grid.updateLinkSegments(1, coord, coordinates, l1, crossFirst_.getCrossCountX());
        grid.updateLinkSegments(1, coord, coordinates, l2, crossFirst_.getCrossCountY());
        // Remove the Markers from CF Crossing
        coord = crossSecond_.fillFirstEdge(coordinates);
        grid.updateLinkSegments(0, coord, coordinates, l1, crossSecond_.getCrossCountX());
        grid.updateLinkSegments(0, coord, coordinates, l2, crossSecond_.getCrossCountY());
        coord = crossSecond_.fillSecondEdge(coordinates);
        grid.updateLinkSegments(1, coord, coordinates, l1, crossSecond_.getCrossCountX());
        grid.updateLinkSegments(1, coord, coordinates, l2, crossSecond_.getCrossCountY());
        //-------------------------------------------
        // Build the new route of O
        this.fillSegments(newOLongLinkSegments, newOLongLinkSegmentsFlagsA,
                          newOLongLinkSegmentsFlagsB, l1, l2, true, cmEntry, cfEntry);
        // Build the new route of P
        this.fillSegments(newPLongLinkSegments, newPLongLinkSegmentsFlagsA,
                          newPLongLinkSegmentsFlagsB, l2, l1, false, !cmEntry, !cfEntry);

        // Set the new Routes
        l1.setSegments(newOLongLinkSegments, newOLongLinkSegmentsFlagsA, newOLongLinkSegmentsFlagsB);
        l2.setSegments(newPLongLinkSegments, newPLongLinkSegmentsFlagsA, newPLongLinkSegmentsFlagsB);

        // Set the new Markers to border box crossings
        grid.markSpan(true, crossFirst_.getForwardCorner(coordinates), coordinates);
        grid.markSpan(false, crossFirst_.getBackwardCorner(coordinates), coordinates);
        grid.markSpan(true, crossSecond_.getForwardCorner(coordinates), coordinates);
        grid.markSpan(false, crossSecond_.getBackwardCorner(coordinates), coordinates);

        // Both crossings are invalidated; the list itself is replaced by the next countCrossings.
        crossFirst_.invalidate();
        crossSecond_.invalidate();
        // updateRoute is called only for the link that received the two extra slots.
        if (cmEntry && cfEntry && pSegAffected == 2) {
            l1.updateRoute();
        }
        if (!cmEntry && !cfEntry && oSegAffected == 2) {
            l2.updateRoute();
        }
    }

    /**
     * Writes one new route in five parts: the link's segments before the lower crossing, the turn
     * into the first crossing, the other link's segments between the crossings, the turn out of
     * the second crossing, and the link's segments after it. The caller sizes the output arrays.
     * The flags on both ends of the route are forced true at the end.
     */
    private void fillSegments(int[] outValues, boolean[] outFlagsA,
                              boolean[] outFlagsB, LLLink l1, LLLink l2,
                              boolean preferX, boolean forwardFirst,
                              boolean forwardSecond) {
        // Kept in fields so that copyRun and the add*Segments helpers can append to them.
        this.outValues = outValues;
        this.outFlagsA = outFlagsA;
        this.outFlagsB = outFlagsB;
        LLCrossPoint firstSecond;
        LLCrossPoint secondSecond;
        // For O's route, preferX selects the X indices and uses cost as the tie breaker; for P's
        // route, it selects the Y indices and uses path length.
        int firstCoord = preferX ? crossFirst_.getCrossCountX() : crossFirst_.getCrossCountY();
        int secondCoord = preferX ? crossSecond_.getCrossCountX() : crossSecond_.getCrossCountY();
        int costA = preferX ? crossFirst_.getCost() : crossFirst_.getPathLength();
        int costB = preferX ? crossSecond_.getCost() : crossSecond_.getPathLength();
        // Order the two crossings along the link
        boolean routesSwitched = false;
        int lowIndex;
        int highIndex;
        // Example: crossing indices 4 and 2 give low 2, high 4 and a switch. Equal indices cause a
        // switch only when the first crossing has the higher value.
        if (firstCoord < secondCoord) {
            lowIndex = firstCoord;
            highIndex = secondCoord;
        } else {
            highIndex = firstCoord;
            lowIndex = secondCoord;
            if (firstCoord == secondCoord) {
                if (costA > costB)
                    routesSwitched = true;
            } else routesSwitched = true;
        }

        int[] thisSegmentsPerpendicular;
        int[] thatSegmentsPerpendicular;
        int indexCount;
        int lastCoordinate;
        if (!routesSwitched) {
            thisSegmentsPerpendicular = scratch1;
            thatSegmentsPerpendicular = scratch2;
            firstSecond = crossFirst_;
            secondSecond = crossSecond_;
            // indexCount and lastCoordinate are the other link's segment indices at the two
            // crossings, and they bound that link's stretch to be inserted.
            if (preferX) {
                indexCount = crossFirst_.getCrossCountY();
                lastCoordinate = crossSecond_.getCrossCountY();
            } else {
                indexCount = crossFirst_.getCrossCountX();
                lastCoordinate = crossSecond_.getCrossCountX();
            }
        } else {
            // When switched, the direction flags, corner arrays and crossing roles are exchanged,
            // so the rest of the method treats firstSecond as the crossing met first along the
            // link.
            boolean swap = forwardFirst;
            forwardFirst = forwardSecond;
            forwardSecond = swap;
            thisSegmentsPerpendicular = scratch2;
            thatSegmentsPerpendicular = scratch1;
            firstSecond = crossSecond_;
            secondSecond = crossFirst_;
            if (preferX) {
                indexCount = crossSecond_.getCrossCountY();
                lastCoordinate = crossFirst_.getCrossCountY();
            } else {
                indexCount = crossSecond_.getCrossCountX();
                lastCoordinate = crossFirst_.getCrossCountX();
            }
        }

        int[] oLongLinkSegments = l1.getSegmentLengths();
        int[] pLongLinkSegments = l2.getSegmentLengths();
        this.oFlagsA = l1.getForwardFlags();
        this.oFlagsB = l1.getBackwardFlags();
        this.pFlagsA = l2.getForwardFlags();
        this.pFlagsB = l2.getBackwardFlags();
        int m = 0;
        // O part before the first crossing
        this.outValues[0] = 0;
        // A zero in slot 0 tells copyRun that nothing is pending. The copy runs from segment 0 up
        // to, but not including, the lower crossing index.
        m = copyRun(oLongLinkSegments, oFlagsA, oFlagsB, 0, 0, lowIndex);
        // First segments crossing
        m = addCrossSegments(l1.getParity(lowIndex), firstSecond,
                             secondSecond, indexCount, lastCoordinate, forwardFirst,
                             thisSegmentsPerpendicular, m);
        // P part between the crossings
        int redCoord;
        // The other link's stretch starts one index past the first crossing, moving toward the
        // second. Nothing is copied when both crossings lie on the same segment of that link.
        // Example: indices 5 and 2 give redCoord 4, so copyRun copies segments 4 and 3, reversed.
        if (indexCount == lastCoordinate)
            redCoord = indexCount;
        else if (indexCount < lastCoordinate)
            redCoord = indexCount + 1;
        else
            redCoord = indexCount - 1;
        m = copyRun(pLongLinkSegments, pFlagsA, pFlagsB, m, redCoord, lastCoordinate);

        // When both turns go forward and there is no stretch of the other link between them, two
        // slots are reserved and their inner flags cleared. The corner turn in addEndSegments then
        // steps back one slot into them.
        if (forwardFirst && forwardSecond && redCoord == lastCoordinate) {
            this.outFlagsB[m] = false;
            this.outFlagsA[m + 1] = false;
            m += 2;
        }
        // The turn out of the second crossing uses the link's parity at the higher index.
        m = addEndSegments(l1.getParity(highIndex), secondSecond, highIndex,
                           indexCount, lastCoordinate, forwardSecond, thatSegmentsPerpendicular, m);
        // O part after the second crossing
        m = copyRun(oLongLinkSegments, oFlagsA, oFlagsB, m, highIndex + 1, oLongLinkSegments.length);
        // The first segment's forward flag and the last segment's backward flag are set true,
        // whatever flags were copied.
        outFlagsA[0] = true;
        outFlagsB[outFlagsB.length - 1] = true;
    }

    // Copies the segments from index 'from' towards 'to' into the output at position m.
    // Returns the next output position.
    private int copyRun(int[] longLinkSegments, boolean[] oFlagsA, boolean[] oFlagsB, int m, int from, int to) {
        // A nonzero value in the current slot is a segment left open by a corner turn: the first
        // copied length is added to it and only its backward flag is replaced. Walking backward
        // negates the lengths and swaps the A and B flags. Example: from 3 to 1 writes -len[3] and
        // then -len[2]. A trailing zero marks the next slot as empty. When from equals to, nothing
        // is written.
        if (from < to) {
            if (this.outValues[m] == 0) {
                this.outFlagsA[m] = oFlagsA[from];
                this.outFlagsB[m] = oFlagsB[from];
                this.outValues[m++] = longLinkSegments[from];
            } else {
                this.outFlagsB[m] = oFlagsB[from];
                this.outValues[m++] += longLinkSegments[from];
            }
            for (int i = from + 1; i < to; i++) {
                this.outFlagsA[m] = oFlagsA[i];
                this.outFlagsB[m] = oFlagsB[i];
                this.outValues[m++] = longLinkSegments[i];
            }
            if (m < outValues.length)   // Just safety not necessary
                this.outValues[m] = 0;
        } else if (from > to) {
            if (this.outValues[m] == 0) {
                this.outFlagsA[m] = oFlagsB[from];
                this.outFlagsB[m] = oFlagsA[from];
                this.outValues[m++] = -longLinkSegments[from];
            } else {
                this.outFlagsB[m] = oFlagsA[from];
                this.outValues[m++] += -longLinkSegments[from];
            }
            for (int i = from - 1; i > to; i--) {
                this.outFlagsA[m] = oFlagsB[i];
                this.outFlagsB[m] = oFlagsA[i];
                this.outValues[m++] = -longLinkSegments[i];
            }
            if (m < outValues.length)  // Just safety not necessary
                this.outValues[m] = 0;
        }
        return m;
    }

    // Adds the segments leading from the link into the first crossing.
    private int addCrossSegments(int parentOrientation, LLCrossPoint firstPoint,
                                 LLCrossPoint secondPoint, int indexCount, int lastCoordinate, boolean forwardDirection,
                                 int[] firstPonit, int m) {
        // In the forward case, addSideSegment extends the previous segment to the crossing corner.
        // Otherwise two segments are written: one along the link's own axis from the crossing's
        // bound to its coordinate, then one across. The across segment reaches the second crossing
        // when both crossings lie on the same segment of the other link; otherwise it ends at the
        // first crossing's bound. secondPoint is read only in that equal case.
        if (forwardDirection) {
            m = addSideSegment(parentOrientation, firstPoint, firstPonit, m);
        } else {
            // The parity at the crossing segment selects the along axis (oIndex) and the across
            // axis (pIndex).
            int oIndex = parentOrientation;
            int pIndex = 1 - parentOrientation;
            this.outFlagsA[m] = oFlagsA[m];
            this.outFlagsB[m] = false;
            this.outValues[m++] = firstPoint.getCoordinate(oIndex) - firstPoint. getBound(oIndex);
            // When equals just enough
            if (indexCount == lastCoordinate) {
                this.outFlagsA[m] = false;
                this.outFlagsB[m] = false;
                this.outValues[m++] = secondPoint.getCoordinate(pIndex) - firstPoint. getCoordinate(pIndex);
            } else {
                // The across segment takes the other link's backward flag when its stretch runs
                // toward higher indices, and the forward flag otherwise.
                this.outFlagsA[m] = false;  // Normal cross
                if (indexCount < lastCoordinate)
                    this.outFlagsB[m] = pFlagsB[indexCount];  // Cause we are on backward
                else
                    this.outFlagsB[m] = pFlagsA[indexCount];
                this.outValues[m++] = firstPoint. getBound(pIndex) - firstPoint. getCoordinate(pIndex);
            }
            // Safety
            if (m < outValues.length)
                this.outValues[m] = 0;
        }
        return m;
    }

    // Adds the segments leading out of the second crossing back to the link.
    private int addEndSegments(int parentOrientation, LLCrossPoint point, int lastCoordinate,
                               int indexCount, int pointCoordinate, boolean direction, int[] lastPoint, int m) {
        // Mirror of addCrossSegments for the second crossing; in the forward case it turns around
        // the corner with the axes exchanged. Otherwise the across length up to the crossing is
        // added onto the pending slot, whose forward flag is kept if the slot already held a
        // value. A last segment then runs along the link's axis from the crossing to its bound,
        // with O's backward flag at that index. The across step is skipped when both crossings
        // share one segment of the other link.
        if (direction) {
            m = addSideSegment(1 - parentOrientation, point, lastPoint, m);
        } else {
            int oIndex = parentOrientation;
            int pIndex = 1 - parentOrientation;
            if (indexCount != pointCoordinate) {
                // If there is not a changing on last segment do not overwrite it
                if (this.outValues[m] == 0) {
                    // direction cause it is reversed
                    if (indexCount < pointCoordinate)
                        this.outFlagsA[m] = pFlagsA[pointCoordinate];
                    else
                        this.outFlagsA[m] = pFlagsB[pointCoordinate];
                }
                this.outFlagsB[m] = false;
                this.outValues[m++] += point.getCoordinate(pIndex) - point.getBound(pIndex);
            }
            this.outFlagsA[m] = false;
            this.outFlagsB[m] = oFlagsB[lastCoordinate];
            this.outValues[m++] = point.getBound(oIndex) - point.getCoordinate(oIndex);
            // Safety bound
            if (m < outValues.length)
                this.outValues[m] = 0;
        }
        return m;
    }

    // Routes the previous segment through the corner of the crossing and checks
    // whether the touched grid segments still allow the flags.
    private int addSideSegment(int parentOrientation, LLCrossPoint point, int[] secondPoint, int m) {
        // Returns the index of the last slot it wrote, not the next free one, so a following
        // copyRun finds a nonzero value and extends it. First, the previous segment is extended
        // across to the corner: a pending 5 with corner 7 and crossing coordinate 4 becomes 5 + 7
        // - 4 = 8. Then a segment is written along the axis from the corner to the crossing. Each
        // new flag starts true. The first flag is cleared when the grid segment holding the corner
        // reaches below it for a negative length or above it for a positive one; the second flag
        // uses the opposite sides.
        int oIndex = parentOrientation;
        int pIndex = 1 - parentOrientation;
        m--;
        this.outFlagsB[m] = true;
        this.outValues[m] += secondPoint[pIndex] - point.getCoordinate(pIndex);
        LLGridLine testLinePos = getGrid().getLine(oIndex, secondPoint[oIndex]);
        if (testLinePos != null) {
            LLGridSegment testSeg = testLinePos.findSegment(secondPoint[pIndex]);
            if (testSeg != null) {
                if (this.outValues[m] < 0 && testSeg.getStart() < secondPoint[pIndex])
                    this.outFlagsB[m] = false;
                else if (this.outValues[m] > 0 && testSeg.getEnd() > secondPoint[pIndex])
                    this.outFlagsB[m] = false;
            }
        }
        m++;
        this.outFlagsA[m] = true;
        this.outValues[m] = point.getCoordinate(oIndex) - secondPoint[oIndex];
        LLGridLine testLinePer = getGrid().getLine(pIndex, secondPoint[pIndex]);
        if (testLinePer != null) {
            LLGridSegment testSeg = testLinePer.findSegment(secondPoint[oIndex]);
            if (testSeg != null) {
                if (this.outValues[m] > 0 && testSeg.getStart() < secondPoint[oIndex])
                    this.outFlagsA[m] = false;
                else if (this.outValues[m] < 0 && testSeg.getEnd() > secondPoint[oIndex])
                    this.outFlagsA[m] = false;
            }
        }
        return m;
    }

    // Checks whether the end of the link can be moved to the given termination point.
    private boolean canMoveEnd(LLLink endLink, LLTerminationPoint point, boolean fromFlag) {
        // Tests the termination's own grid cell, with axis 0 as the path axis.
        return canMoveEndTo(endLink, point, fromFlag, point.getCoord(0), point. getCoord(1), 0);
    }

    /**
     * An end that has an explicit from or to point is never movable. The grid indices are turned
     * into real coordinates, with the axes exchanged when pathOrientation is 1. The move is
     * accepted only if the layout's termination penalty at that position, with the point's side
     * and order, equals the order of the link's current termination.
     */
    private boolean canMoveEndTo(LLLink endLink, LLTerminationPoint point, boolean fromFlag, int pathCoordinate,
                                 int perpendicularCoordinate, int pathOrientation) {
        // Is the node port movable
        LLGrid grid = getGrid();
        int order = fromFlag? endLink.getFromTermination().getOrder(): endLink. getToTermination().getOrder();
        if (fromFlag) {
            if (endLink.getFromPoint() != null) return false;
        } else {
            if (endLink.getToPoint() != null) return false;
        }
        float pathCoord;
        float perpendicularCoord;
        if (pathOrientation == 0) {
            pathCoord = grid.getCoordinate(0, pathCoordinate);
            perpendicularCoord = grid.getCoordinate(1, perpendicularCoordinate);
        } else {
            pathCoord = grid.getCoordinate(0, perpendicularCoordinate);
            perpendicularCoord = grid.getCoordinate(1, pathCoordinate);
        }
        int orderAux = getLayout().getTerminationPenalty(endLink.getLinkObject(),
                               fromFlag? endLink.getFrom(): endLink. getTo(), fromFlag, pathCoord, perpendicularCoord,
                               point.getSide(), point.getOrder());
        return orderAux == order;
    }

    /**
     * Picks the first valid crossing in list order whose isSpecial differs from the argument, and
     * leaves it in crossFirst_ for swapEnds.
     */
    private boolean findMovableCross(boolean special) {
        for (LLCrossPoint cross = firstCross_; cross != null; cross = cross.getNext()) {
            if (cross.getConfiguration() == -1)
                continue;
            if (cross.isSpecial() == !special) {
                crossFirst_ = cross;
                return true;
            }
        }
        return false;
    }

    // Swaps the common ends of the two links to remove the crossing.
    private void swapEnds(LLLink linkA, LLLink linkB, boolean oDirection, boolean pDirection) {
        // Does nothing when the chosen crossing's configuration is -1.
        if (crossFirst_.getConfiguration() == -1)
            return;
        // oDirection and pDirection tell whether each link's shared end is its from end. sameSide
        // holds when both links share the same kind of end, and then the other link's segments are
        // copied forward instead of reversed.
        boolean sameSide = oDirection == pDirection? true: false;
        int[] oLongLinkSegments = linkA.getSegmentLengths();
        int[] pLongLinkSegments = linkB.getSegmentLengths();
        this.crossFirst_.fillCorner(scratch1);
        int crossCountX = crossFirst_.getCrossCountX();
        int crossCountY = crossFirst_.getCrossCountY();
        boolean cmEntry = crossFirst_.crossesLink(linkA, crossCountX);

        // Fix entry exit
        if (oDirection) cmEntry = !cmEntry;

        // Calculate the length of segments affected
        int oSegBefore = 0;
        int oSegAfter = 0;
        // Calculate the length of the perpendicular segments affected
        int pSegBefore = 0;
        int pSegAfter = 0;

        // Before and after are counted from the shared end; pSegBefore sizes linkA's new route and
        // pSegAfter sizes linkB's. Example: A has 4 segments, is crossed on segment 1 and shares
        // its from end, giving 1 before and 2 after. B has 5 segments, is crossed on segment 2 and
        // also shares its from end. A's new length is then 2 + 2 = 4 and B's is 1 + 2 = 3, before
        // the two extra slots are added.
        if (oDirection) {
            oSegBefore = crossCountX;
            oSegAfter = oLongLinkSegments.length - crossCountX - 1;
        } else {
            oSegAfter = crossCountX;
            oSegBefore = oLongLinkSegments.length - crossCountX - 1;
        }
        if (pDirection) {
            pSegBefore = oSegAfter + crossCountY;
            pSegAfter = oSegBefore + (pLongLinkSegments.length - crossCountY - 1);
        } else {
            pSegAfter = oSegBefore + crossCountY;
            pSegBefore = oSegAfter + (pLongLinkSegments.length - crossCountY - 1);
        }
        if (!cmEntry) // Two extra segments
            pSegBefore += 2;
        // Exactly one of the two routes gets the two extra slots, depending on cmEntry.
        int[] newOLongLinkSegments = new int[pSegBefore];
        boolean[] newOLongLinkSegmentsFlagsA = new boolean[pSegBefore];
        boolean[] newOLongLinkSegmentsFlagsB = new boolean[pSegBefore];
        if (cmEntry) // Two extra segments
            pSegAfter += 2;
        int[] newPLongLinkSegments = new int[pSegAfter];
        boolean[] newPLongLinkSegmentsFlagsA = new boolean[pSegAfter];
        boolean[] newPLongLinkSegmentsFlagsB = new boolean[pSegAfter];

        int[] coordinates = new int[2];

        // Both routes are built from the old arrays before setSegments replaces either of them;
        // linkB's build uses the negated entry flag.
        LLGrid grid = getGrid();
        //-------------------------------------------
        // Remove the Markers from CM Crossing
        int coord = crossFirst_.fillFirstEdge(coordinates);
        grid.updateLinkSegments(0, coord, coordinates, linkA, crossFirst_.getCrossCountX());
        grid.updateLinkSegments(0, coord, coordinates, linkB, crossFirst_.getCrossCountY());
        coord = crossFirst_.fillSecondEdge(coordinates);
        grid.updateLinkSegments(1, coord, coordinates, linkA, crossFirst_.getCrossCountX());
        grid.updateLinkSegments(1, coord, coordinates, linkB, crossFirst_.getCrossCountY());
        //-------------------------------------------
        // Build the new route of the first link
        this.fillSegmentsAt(newOLongLinkSegments, newOLongLinkSegmentsFlagsA, newOLongLinkSegmentsFlagsB,
                            linkA, linkB, crossCountX, crossCountY, cmEntry, oDirection, sameSide);
        // Build the new route of the second link
        this.fillSegmentsAt(newPLongLinkSegments, newPLongLinkSegmentsFlagsA, newPLongLinkSegmentsFlagsB,
                            linkB, linkA, crossCountY, crossCountX, !cmEntry, pDirection, sameSide);

        // A temporary termination holds A's shared termination while the two terminations are
        // exchanged, and is released afterwards.
        LLTerminationPoint useless = new LLTerminationPoint();

        // The exchanged terminations are shifted by the difference of the links' offset steps.
        // Example: with x offsets 3 on A and 1 on B, A's end takes B's position minus 2 and B's
        // end takes A's position plus 2.
        int xOffsetToDelta = linkA.getOffsetSteps(0) - linkB.getOffsetSteps(0);
        int yOffsetToDelta = linkA.getOffsetSteps(1) - linkB.getOffsetSteps(1);

        LLTerminationPoint refFrom;
        LLTerminationPoint refTo;
        // Save the orientation
        int distOrientationA = linkA.getOrientation();
        int distOrientationB = linkB.getOrientation();
        if (oDirection) {
            refFrom = linkA.getFromTermination();
            if (sameSide) {
                distOrientationA = linkB.getOrientation();
            }
            else {
                distOrientationA = linkB.getEndParity();
            }
        } else {
            refFrom = linkA.getToTermination();
        }
        if (pDirection) {
            refTo = linkB.getFromTermination();
            if (sameSide) {
                distOrientationB = linkA.getOrientation();
            }
            else {
                distOrientationB = linkA.getEndParity();
            }
        } else {
            refTo = linkB.getToTermination();
        }
        useless.copyOffset(refFrom, 0, 0);
        refFrom.copyOffset(refTo, -xOffsetToDelta, -yOffsetToDelta);
        refTo.copyOffset(useless, xOffsetToDelta, yOffsetToDelta);
        useless.release();
        // Set the new Routes
        linkA.setSegments(newOLongLinkSegments, newOLongLinkSegmentsFlagsA, newOLongLinkSegmentsFlagsB);
        linkB.setSegments(newPLongLinkSegments, newPLongLinkSegmentsFlagsA, newPLongLinkSegmentsFlagsB);
        // Change the orientation
        linkA.setOrientation(distOrientationA);
        linkB.setOrientation(distOrientationB);

        // Set the new Markers to border box crossings
        grid.markSpan(true, crossFirst_.getForwardCorner(coordinates), coordinates);
        grid.markSpan(false, crossFirst_.getBackwardCorner(coordinates), coordinates);
        // Only crossFirst_ is marked again and invalidated; swapEnds never uses crossSecond_.
        crossFirst_.invalidate();
    }

    /**
     * Builds one route of an end swap at crossFirst_. With oDirection set, the route starts with
     * linkB's segments up to its crossing index, reversed from its last segment when the shared
     * ends differ in kind. It then turns out at the crossing and continues with linkA's segments
     * after oIndex. Otherwise it starts with linkA's segments before oIndex, turns in at the
     * crossing, and ends with linkB's segments after pIndex, either forward or back down to index
     * 0.
     */
    private void fillSegmentsAt(int[] outValues, boolean[] outFlagsA, boolean[] outFlagsB,
                                LLLink linkA, LLLink linkB, int oIndex, int pIndex, boolean entry, boolean oDirection,
                                boolean sameSide) {
        this.outValues = outValues;
        this.outFlagsA = outFlagsA;
        this.outFlagsB = outFlagsB;
        int[] oLongLinkSegments = linkA.getSegmentLengths();
        int[] pLongLinkSegments = linkB.getSegmentLengths();
        this.oFlagsA = linkA.getForwardFlags();
        this.oFlagsB = linkA.getBackwardFlags();
        this.pFlagsA = linkB.getForwardFlags();
        this.pFlagsB = linkB.getBackwardFlags();
        int m = 0;
        this.outValues[0] = 0;
        if (oDirection) {
            if (sameSide)
                m = copyRun(pLongLinkSegments, pFlagsA, pFlagsB, 0, 0, pIndex);
            else
                m = copyRun(pLongLinkSegments, pFlagsA, pFlagsB, 0, pLongLinkSegments.length - 1, pIndex);
        } else
            m = copyRun(oLongLinkSegments, oFlagsA, oFlagsB, 0, 0, oIndex);

        // 1 or -1 depending the direction
        int sense = sameSide? 1: -1;
        // sense makes the two index arguments differ by one, so the helpers always take the
        // across-step branch and never read a second crossing. For example, pIndex 3 with sense -1
        // passes 3 and 2.
        if (oDirection)
            m = addEndSegments(linkA.getParity(oIndex), crossFirst_, oIndex, pIndex - sense, pIndex, entry, scratch1, m);
        else
            m = addCrossSegments(linkA.getParity(oIndex), crossFirst_, null, pIndex, pIndex + sense, entry, scratch1, m);
        if (oDirection)
            m = copyRun(oLongLinkSegments, oFlagsA, oFlagsB, m, oIndex + 1, oLongLinkSegments.length);
        else {
            if (sameSide)
                m = copyRun(pLongLinkSegments, pFlagsA, pFlagsB, m, pIndex + 1, pLongLinkSegments.length);
            else
                m = copyRun(pLongLinkSegments, pFlagsA, pFlagsB, m, pIndex - 1, -1);
        }
        outFlagsA[0] = true;
        outFlagsB[outFlagsB.length - 1] = true;
    }

    /**
     * Rebuilds the crossing list and returns its size. linkA is walked as a sliding window of
     * three consecutive path points, and countCrossingsWith checks each window against every
     * window of linkB. position1 numbers the windows, and totalLength1 is the path length before
     * the window's first point. A path of fewer than three points yields no windows and a count of
     * 0.
     */
    private int countCrossings(LLLink linkA, LLLink linkB) {
        int numCrosses = 0;
        // Clear existing crossings if any
        if (firstCross_ != null)
            firstCross_.release();
        firstCross_ = null;
        int position1 = 0;
        int totalLength1 = 0;
        int[] p1 = new int[2];
        int[] p2 = new int[2];
        int[] p3 = new int[2];
        int[] q3 = new int[2];
        int step;

        //
        // Iterate over first polyline
        //
        step = 2; // Starting offset to the point after p3.
        // Index 0 is the origin and index 1 the first corner; the loop then fetches index 2 onward
        // into q3 until walkPathForward returns false.
        linkA.walkPathForward(p1, 0); // Get the origin point
        p2[0] = p1[0];
        p2[1] = p1[1];
        linkA.walkPathForward(p1, 1); // Get the first point in polyline
        p3[0] = p1[0];
        p3[1] = p1[1];
        // For each point in polyline.
        while (linkA.walkPathForward(p1, step++)) {
            q3[0] = p1[0];
            q3[1] = p1[1];
            // Check crossings against second polyline.
            numCrosses += countCrossingsWith(linkA, position1, totalLength1, p2, p3, q3, linkB);
            position1++;
            // Update the total length
            int delta = p2[0] - p3[0] + p2[1] - p3[1];
            if (delta < 0)
                delta = -delta;
            totalLength1 += delta;
            // Shift points in first polyline
            p2[0] = p3[0];
            p2[1] = p3[1];
            p3[0] = q3[0];
            p3[1] = q3[1];
        }

        return numCrosses;
    }

    // Collects the valid crossings of the segment p1-p2-p3 of the first link with the second link.
    private int countCrossingsWith(LLLink linkA, int position1,
            int totalLength1,
            int[] p1, int[] p2, int[] p3,
            LLLink linkB) {
        // One LLCrossPoint is reused until a crossing is accepted. The accepted point is pushed on
        // the front of firstCross_ and a fresh one is created, so the spare released at the end
        // was never linked.
        int numCrosses = 0;
        int position2 = 0;
        int totalLength2 = 0;
        int[] q1 = new int[2];
        int[] q2 = new int[2];
        int[] q3 = new int[2];
        int[] q4 = new int[2];
        int step;
        LLCrossPoint crossPoint;
        int[] coordinates = new int[2];

        step = 2; // Starting offset to the point after q3.
        crossPoint = new LLCrossPoint();
        LLGrid grid = getGrid();
        linkB.walkPathForward(q1, 0); // Get the origin point
        q2[0] = q1[0];
        q2[1] = q1[1];
        linkB.walkPathForward(q1, 1); // Get the first point in polyline
        q3[0] = q1[0];
        q3[1] = q1[1];
        // For each point in polyline.
        while (linkB.walkPathForward(q1, step++)) {
            q4[0] = q1[0];
            q4[1] = q1[1];
            // resolve compares the corner of the first window with the corner of the second, given
            // each window's index and the path length before it.
            boolean validCross = false;
            // Check for segment crossing.
            if (crossPoint.resolve(position1, totalLength1,
                                   p1, p2, p3,
                                   position2, totalLength2,
                                   q2, q3, q4)) {
                validCross = true;
                // The crossing corners must be covered by the grid
                if (validCross) {
                    // A crossing counts only if both corner spans lie on covered grid cells and
                    // neither edge runs over a termination range of either link on that axis.
                    validCross = grid.isCovered(0, crossPoint.getForwardCorner(coordinates),
                                                coordinates);
                }
                if (validCross) {
                    validCross = grid.isCovered(1, crossPoint.getBackwardCorner(coordinates),
                                                coordinates);
                }
                if (validCross) {
                    int coord = crossPoint.fillFirstEdge(coordinates);
                    if (overlapsTerminal(coord, coordinates, 0, linkA) ||
                        overlapsTerminal(coord, coordinates, 0, linkB))
                        validCross = false;
                }
                //-------------------------------------
                // Check Bound Y
                //-------------------------------------
                if (validCross) {
                    int coord = crossPoint.fillSecondEdge(coordinates);
                    if (overlapsTerminal(coord, coordinates, 1, linkA) ||
                        overlapsTerminal(coord, coordinates, 1, linkB))
                        validCross = false;
                }
            }
            if (validCross) {
                numCrosses++;
                crossPoint.setNext(firstCross_);
                firstCross_ = crossPoint;
                crossPoint = new LLCrossPoint();
            }
            position2++;
            // Update the total length
            int delta = q2[0] - q3[0] + q2[1] - q3[1];
            if (delta < 0)
                delta = -delta;
            totalLength2 += delta;
            // Shift points in second polyline
            q2[0] = q3[0];
            q2[1] = q3[1];
            q3[0] = q4[0];
            q3[1] = q4[1];
        }
        crossPoint.release();
        return numCrosses;
    }

    // Checks whether the segment overlaps the range of a termination of the link.
    private boolean overlapsTerminal(int perpendicularCoordinate, int[] segment, int perpendicularAxis, LLLink link) {
        // The from termination is tested only when the link's orientation equals the axis, and the
        // to termination only when its end parity does. In each case the segment's line must equal
        // the termination coordinate plus the offset. The range is widened by one on each side:
        // range 4 to 6 with offset 2 gives 5 to 9, so a segment from 9 to 12 overlaps and one from
        // 10 to 12 does not. segment[0] is taken as the low end.
        int perpendicularOffset = link.getOffsetSteps(perpendicularAxis);
        // The from termination
        LLTerminationPoint termination = link.getFromTermination();
        int anchorC = 0;
        int anchorD = 0;
        if (link.getOrientation() == perpendicularAxis) {
            int testAheadY = termination.getCoord(1 - perpendicularAxis) + link. getOffsetSteps(1 - perpendicularAxis);
            if (testAheadY == perpendicularCoordinate) {
                anchorC = termination.getRangeStart() + perpendicularOffset - 1;
                anchorD = termination.getRangeEnd() + perpendicularOffset + 1;
                if (!(segment[0] > anchorD || segment[1] < anchorC))
                    return true;
            }
        }
        // The to termination
        termination = link.getToTermination();
        if (link.getEndParity() == perpendicularAxis) {
            int testAheadY = termination.getCoord(1 - perpendicularAxis) + link.getOffsetSteps(1 - perpendicularAxis);
            if (testAheadY == perpendicularCoordinate) {
                anchorC = termination.getRangeStart() + perpendicularOffset - 1;
                anchorD = termination.getRangeEnd() + perpendicularOffset + 1;
                if (!(segment[0] > anchorD || segment[1] < anchorC))
                    return true;
            }
        }
        return false;
    }

    /**
     * Sets up the single-segment case and returns false when it does not apply. Exactly one link
     * must have one segment and the other more than one, and they must share an end. P's segment
     * at that end must run parallel to O, P's corner must lie strictly inside O's span, and O's
     * line must lie strictly inside P's next segment. On success it fills the point, range, offset
     * and direction fields used by applyBestMove and the moves.
     */
    boolean prepareCrossing(LLLink l1, LLLink l2) {
        // Look for the link with a single segment (O) and the other one (P)
        if (l1.getSegmentLengths().length == 1) {
            if (l2.getSegmentLengths().length <= 1)
                return false;
            firstLink = l1;
            secondLink = l2;
        } else {
            if (l2.getSegmentLengths().length != 1)
                return false;
            if (l1.getSegmentLengths().length <= 1)
                return false;
            firstLink = l2;
            secondLink = l1;
        }
        // Figure out what ends of the paths match together
        if (firstLink.getFrom() == secondLink.getFrom()) {
            // The checks run from-from, to-from, from-to, to-to, and the first match wins when the
            // links share both nodes.
            startsMatch = true;
            pAtNext = true;
        } else if (firstLink.getTo() == secondLink.getFrom()) {
            startsMatch = false;
            pAtNext = true;
        } else if (firstLink.getFrom() == secondLink.getTo()) {
            startsMatch = true;
            pAtNext = false;
        } else if (firstLink.getTo() == secondLink.getTo()) {
            startsMatch = false;
            pAtNext = false;
        } else // no end in common
        return false;
        // Collect the points of O
        int orientation = firstLink.getOrientation();
        firstLink.walkPathForward(oPointA, 0);
        oPointB[0] = oPointA[0];
        oPointB[1] = oPointA[1];
        firstLink.walkPathForward(oPointB, 1);
        // Collect the first points of P at the common end
        if (pAtNext) {
            // Rejected when P's first segment is not parallel to O.
            if (orientation == 1 - secondLink.getOrientation())
                return false;

            secondLink.walkPathForward(pPointA, 0);
            pPointB[0] = pPointA[0];
            pPointB[1] = pPointA[1];
            secondLink.walkPathForward(pPointB, 1);
            pPointC[0] = pPointB[0];
            pPointC[1] = pPointB[1];
            secondLink.walkPathForward(pPointC, 2);
        } else {
            if (orientation == 1 - secondLink.getEndParity())
                return false;

            int pLength = secondLink.getSegmentLengths().length;

            // At a to end, the points come from walkPathBackward at indices pLength, pLength - 1
            // and pLength - 2, so they are counted from the shared end.
            secondLink.walkPathBackward(pPointA, pLength);
            pPointB[0] = pPointA[0];
            pPointB[1] = pPointA[1];
            secondLink.walkPathBackward(pPointB, pLength - 1);
            pPointC[0] = pPointB[0];
            pPointC[1] = pPointB[1];
            secondLink.walkPathBackward(pPointC, pLength - 2);
        }
        int pwAxis = 1 - orientation;

        // The corner of P must lie strictly inside the span of O
        if (pPointB[orientation] <= Math.min(oPointA[orientation], oPointB[orientation]))
            return false;
        // Strictness means touching is rejected. With orientation 0 and O from x 2 to x 10, a P
        // corner at x 5 passes, but a corner at x 2 or x 10 does not.
        if (pPointB[orientation] >= Math.max(oPointA[orientation], oPointB[orientation]))
            return false;

        // O must lie strictly inside the span of the second segment of P
        if (oPointA[pwAxis] <= Math.min(pPointB[pwAxis], pPointC[pwAxis]))
            return false;
        if (oPointA[pwAxis] >= Math.max(pPointB[pwAxis], pPointC[pwAxis]))
            return false;
        // Direction of the second segment of P
        ascending = pPointB[pwAxis] < pPointC[pwAxis] ? true : false;
        // The coordinates of the links depend on the offsets, so let's
        // remove them.
        oOffsets[0] = firstLink.getOffsetSteps(0);
        oOffsets[1] = firstLink.getOffsetSteps(1);
        pOffsets[0] = secondLink.getOffsetSteps(0);
        pOffsets[1] = secondLink.getOffsetSteps(1);

        // Range of O along its orientation
        oRange[0] = firstLink.getFromTermination().getCoord(orientation);
        oRange[1] = firstLink.getToTermination().getCoord(orientation);
        oRange[0] += oOffsets[orientation];
        oRange[1] += oOffsets[orientation];

        // Range of the first segment of P along the orientation of O
        if (pAtNext)
            pRange[0] = secondLink.getFromTermination().getCoord(orientation);
        else
            pRange[0] = secondLink.getToTermination().getCoord(orientation);
        pRange[0] += pOffsets[orientation];
        pRange[1] = pPointB[orientation];

        return true;
    }

    /**
     * Evaluates the three moves and applies the cheapest. A cost must be strictly lower to replace
     * the current best, so on ties a swap beats sliding O, which beats sliding P. An impossible
     * move costs Integer.MAX_VALUE; if all three do, nothing is applied and false is returned. The
     * method relies on the fields set by a successful prepareCrossing.
     */
    boolean applyBestMove() {
        // Keep track of which move is best in code and cost
        int code = -1;
        int bestCost = Integer.MAX_VALUE;
        // One-element arrays receive the chosen grid line from the two search methods.
        int[] bCo = new int[1];
        int[] bCp = new int[1];

        // a) swap the common ends of O and P
        int cost_a = slideCost();
        if (cost_a < bestCost) {
            code = 0;
            bestCost = cost_a;
        }

        // b) move O to another free position to get rid of the crossing
        int cost_b = findBestMoveO(bCo);
        if (cost_b < bestCost) {
            code = 1;
            bestCost = cost_b;
        }

        // c) move the end of P to another free position to get rid of the crossing
        int cost_c = findBestMoveP(bCp);
        if (cost_c < bestCost) {
            code = 2;
            bestCost = cost_c;
        }

        // Apply the best move
        switch(code) {
        case 0:
            swapSegments();
            break;
        case 1:
            slideO(bCo[0]);
            break;
        case 2:
            slideP(bCp[0]);
            break;
        default:
            break;
        }
        return (bestCost < Integer.MAX_VALUE);
    }

    /* Cost of O on the line oA, of the first segment of P on the line pA
       and of the second segment of P on the line oB from pB to pC. */
    private int moveCost(int oA, int pA, int oB, int pB, int pC) {
        // Sums countFreeCells over the three lines, and a missing grid line adds nothing. The
        // moves are compared by this sum, lower winning.
        LLGrid grid = getGrid();
        int oOri = firstLink.getOrientation();
        int pOri = 1 - oOri;
        int cost = 0;
        LLGridLine line;
        if ((line = grid.getLine(pOri, oA)) != null)
            cost += line.countFreeCells(grid, oRange[0], oRange[1]);
        if ((line = grid.getLine(pOri, pA)) != null)
            cost += line.countFreeCells(grid, pRange[0], pRange[1]);
        if ((line = grid.getLine(oOri, oB)) != null)
            cost += line.countFreeCells(grid, pB, pC);
        return cost;
    }

    /**
     * Searches the lines parallel to O for a new line for the whole single segment. Candidates lie
     * inside both end nodes' bounds, from the larger of the near limits to the smaller of the far
     * limits. They are taken only below O's line when P's second segment ascends, and only above
     * it when it descends. A candidate must leave both end sides free, keep both terminations
     * acceptable and be covered along oRange. Returns Integer.MAX_VALUE and position 0 when no
     * line qualifies.
     */
    int findBestMoveO(int[] best_coord) {
        int orientation = firstLink.getOrientation();
        int pErpendicularAxis = 1 - orientation;
        int oPointAPosition = oPointA[pErpendicularAxis];
        int oCost = -1;
        LLGrid grid = getGrid();
        IlvRect fromBounds = firstLink.getFromBounds();
        IlvRect toBounds = firstLink.getToBounds();
        LLTerminationPoint from = firstLink.getFromTermination();
        LLTerminationPoint to = firstLink.getToTermination();
        float offsetToBest = 0.0f;
        int bestCost = Integer.MAX_VALUE;
        int bestPosition = 0;
        float minOffset = getLayout().getMinNodeCornerOffset();
        //-------------------------------------------------------------------------
        // First and last free lines in the area
        //-------------------------------------------------------------------------
        int tolerance = Math.max(grid. centerCellInRect(fromBounds,
                                                             pErpendicularAxis, minOffset), grid.
                                 centerCellInRect(toBounds,
                                                       pErpendicularAxis, minOffset));
        int maxLine = Math.min(grid. farCellInRect(fromBounds,
                                                           pErpendicularAxis, minOffset), grid.
                               farCellInRect(toBounds,
                                                     pErpendicularAxis, minOffset));
        int orientedCoordFrom = from.getCoord(orientation);
        int orientedCoordTo = to.getCoord(orientation);
        // Lines with the same orientation as o segment
        for (int fixedPerpendicular = tolerance; fixedPerpendicular <= maxLine;
                fixedPerpendicular++) {
            // Only positions in the direction of the move
            if (!((fixedPerpendicular < oPointAPosition && ascending) || (fixedPerpendicular > oPointAPosition && !ascending)))
                continue;
            // Check the configuration on the ends
            if (!(firstLink.isFromSideFree(pErpendicularAxis, fixedPerpendicular, minOffset) &&
                  firstLink.isToSideFree(pErpendicularAxis, fixedPerpendicular, minOffset) &&
                  canMoveEndTo(firstLink, from, true, fixedPerpendicular, orientedCoordFrom,
                               pErpendicularAxis) &&
                  canMoveEndTo(firstLink, to, false, fixedPerpendicular, orientedCoordTo, pErpendicularAxis
                                ) && grid. isCovered(orientation,
                                                     fixedPerpendicular, oRange)))
                continue;
            // Cost of the current position
            if (oCost == -1)
                oCost = moveCost(oPointAPosition, pPointA[pErpendicularAxis],
                                 pPointB[orientation], pPointB[pErpendicularAxis], pPointC[pErpendicularAxis]);
            // The current cost is computed once, at the first acceptable candidate; between the
            // two calls only O's line differs. A candidate must be strictly cheaper than that.
            int atCost = moveCost(fixedPerpendicular, pPointA[pErpendicularAxis],
                                  pPointB[orientation], pPointB[pErpendicularAxis], pPointC[pErpendicularAxis]);
            // The larger of the two end offset ratios breaks cost ties, and the smaller ratio
            // wins.
            float tmpOffset = Math.max(LLTerminationPoint.computeOffsetRatio(grid,
                                       fromBounds, fixedPerpendicular, pErpendicularAxis),
                                       LLTerminationPoint.computeOffsetRatio(grid,
                                       toBounds, fixedPerpendicular, pErpendicularAxis));
            if (atCost < oCost && (atCost < bestCost ||
                                   (atCost == bestCost && tmpOffset < offsetToBest))) {
                bestCost = atCost;
                offsetToBest = tmpOffset;
                bestPosition = fixedPerpendicular;
            }
        }
        best_coord[0] = bestPosition;
        return bestCost;
    }

    /**
     * Searches new lines for P's segment at the shared end. Candidates lie within P's end node
     * bounds and strictly between that segment's line and the far end of P's second segment.
     * Besides the freedom, termination and coverage checks, the stretch of P's second segment
     * between the old and new line must not run over one of P's terminations. As in findBestMoveO,
     * a candidate must beat the current cost, ties go to the smaller offset ratio, and
     * Integer.MAX_VALUE means no move.
     */
    int findBestMoveP(int[] dir) {
        int orientation = firstLink.getOrientation();
        int pErpendicularAxis = 1 - orientation;
        int ppPointAPosition = pPointA[pErpendicularAxis];
        int pCost = -1;
        LLGrid grid = getGrid();
        LLTerminationPoint pLinkEnd;
        IlvRect pLinkEndBounds;
        //-------------------------------------------------------------------------
        if (pAtNext) {
            pLinkEnd = secondLink.getFromTermination();
            pLinkEndBounds = secondLink.getFromBounds();
        } else {
            pLinkEnd = secondLink.getToTermination();
            pLinkEndBounds = secondLink.getToBounds();
        }
        float offsetToBest = 0.0f;
        int bestCost = Integer.MAX_VALUE;
        int bestPosition = 0;
        int[] newCo = new int[2];
        int coCommon = pLinkEnd.getCoord(orientation);
        float minOffset = getLayout().getMinNodeCornerOffset();
        //-------------------------------------------------------------------------
        // First and last free lines in the area
        //-------------------------------------------------------------------------
        int tolerance = Math.max(grid. centerCellInRect(pLinkEndBounds,
                                                             pErpendicularAxis, minOffset), grid.
                                 centerCellInRect(pLinkEndBounds,
                                                       pErpendicularAxis, minOffset));
        int maxLine = Math.min(grid. farCellInRect(pLinkEndBounds,
                                                           pErpendicularAxis, minOffset), grid.
                               farCellInRect(pLinkEndBounds,
                                                     pErpendicularAxis, minOffset));
        // Both arguments of each max and min above are the same, so the range is simply the limits
        // of P's end node.
        for (int fixedPerpendicularP = tolerance; fixedPerpendicularP <= maxLine;
                fixedPerpendicularP++) {
            // Only positions between P and the end of its second segment
            if (!((ascending && ppPointAPosition < fixedPerpendicularP &&
                   fixedPerpendicularP < pPointC[pErpendicularAxis]) ||
                  (!ascending && ppPointAPosition > fixedPerpendicularP &&
                   fixedPerpendicularP > pPointC[pErpendicularAxis])))
                continue;
            // Check the configuration on the end
            if (!(secondLink.isSegmentFree(pLinkEndBounds, pErpendicularAxis, fixedPerpendicularP
                                            , minOffset) && canMoveEndTo(secondLink, pLinkEnd, pAtNext,
                                                     fixedPerpendicularP, coCommon, pErpendicularAxis) &&
                  grid. isCovered(orientation, fixedPerpendicularP, pRange
                                   )))
                continue;
            // Is there a crossing with the end
            if (fixedPerpendicularP < ppPointAPosition) {
                newCo[0] = fixedPerpendicularP + 1;
                newCo[1] = ppPointAPosition;
            } else {
                newCo[0] = ppPointAPosition;
                newCo[1] = fixedPerpendicularP - 1;
            }
            if (overlapsTerminal(pPointB[orientation], newCo, pErpendicularAxis, secondLink))
                continue;
            // Cost of the current position
            if (pCost == -1)
                pCost = moveCost(oPointA[pErpendicularAxis], ppPointAPosition,
                                 pPointB[orientation], pPointB[pErpendicularAxis], pPointC[
                                 pErpendicularAxis]);
            // The candidate moves P's end segment to the new line and starts its second segment
            // there.
            int atCost = moveCost(oPointA[pErpendicularAxis], fixedPerpendicularP,
                                  pPointB[orientation], fixedPerpendicularP, pPointC[
                                  pErpendicularAxis]);
            float tmpOffset = LLTerminationPoint.computeOffsetRatio(grid,
                                         pLinkEndBounds, fixedPerpendicularP, pErpendicularAxis);
            if (atCost < pCost && (atCost < bestCost ||
                                   (atCost == bestCost && tmpOffset < offsetToBest))) {
                bestCost = atCost;
                offsetToBest = tmpOffset;
                bestPosition = fixedPerpendicularP;
            }
        }
        dir[0] = bestPosition;
        return bestCost;
    }

    /**
     * Cost of the swap move, in which O and P's end segment exchange lines. O's far side must be
     * free at P's line, P's end must accept O's shared termination, and both of O's terminations
     * must be acceptable on P's line. Any failure gives Integer.MAX_VALUE.
     */
    int slideCost() {
        int orientation = firstLink.getOrientation();
        int pErpendicularAxis = 1 - orientation;
        int position = pPointA[pErpendicularAxis];
        float minOffset = getLayout().getMinNodeCornerOffset();
        int O_side;
        if (startsMatch) {
            O_side = oRange[1];
            if (!firstLink.isToSideFree(pErpendicularAxis, position, minOffset))
                return Integer.MAX_VALUE;
            if (!canMoveEnd(secondLink, firstLink.getFromTermination(), pAtNext))
                return Integer.MAX_VALUE;
        } else {
            O_side = oRange[0];
            if (!firstLink.isFromSideFree(pErpendicularAxis, position, minOffset))
                return Integer.MAX_VALUE;
            if (!canMoveEnd(secondLink, firstLink.getToTermination(), pAtNext))
                return Integer.MAX_VALUE;
        }
        if (!canMoveEndTo(firstLink, firstLink.getFromTermination(), true, position,
                          oRange[0], pErpendicularAxis))
            return Integer.MAX_VALUE;
        if (!canMoveEndTo(firstLink, firstLink.getToTermination(), false, position,
                          oRange[1], pErpendicularAxis))
            return Integer.MAX_VALUE;
        LLGrid localGrid = getGrid();
        // The new O segment must be free
        int[] opSlice = new int[2];
        // The span along the axis, from one cell past P's corner to O's far end, must be covered
        // on P's line.
        if (pPointA[orientation] < pPointB[orientation]) {
            opSlice[1] = pPointB[orientation] + 1;
            opSlice[0] = Math.max(opSlice[1], O_side);
        } else {
            opSlice[1] = pPointB[orientation] - 1;
            opSlice[0] = Math.min(opSlice[1], O_side);
        }
        if (!localGrid.isCovered(orientation, position, opSlice))
            return Integer.MAX_VALUE;
        // The cells between O's line and P's line, excluding O's line, join P's second segment and
        // must not cover a termination of P.
        if (oPointA[pErpendicularAxis] < pPointA[pErpendicularAxis]) {
            opSlice[0] = oPointA[pErpendicularAxis] + 1;
            opSlice[1] = pPointA[pErpendicularAxis];
        } else {
            opSlice[0] = pPointA[pErpendicularAxis];
            opSlice[1] = oPointA[pErpendicularAxis] - 1;
        }
        // The changed segment of P must not overlap a termination of P
        if (overlapsTerminal(pPointB[orientation],
                             opSlice, pErpendicularAxis, secondLink))
            return Integer.MAX_VALUE;
        // Priced with O on P's line, P's first segment on O's line, and P's second segment
        // starting at O's line.
        return moveCost(pPointB[pErpendicularAxis], oPointA[pErpendicularAxis],
                        pPointB[orientation],
                        oPointA[pErpendicularAxis], pPointC[pErpendicularAxis]);
    }

    /**
     * Applies the move that slides O. It clears O's old segment from the grid, puts both
     * terminations on the new line, recomputes the route, and marks both end node rectangles on
     * the grid.
     */
    void slideO(int newPosition) {
        LLGrid grid = getGrid();
        int orientation = firstLink.getOrientation();
        int pErpendicularAxis = 1 - orientation;
        int[] opSlice = new int[2];

        opSlice[0] = oPointA[orientation];
        opSlice[1] = oPointB[orientation];
        grid.updateLinkSegments(orientation, oPointA[pErpendicularAxis], opSlice,
                                firstLink, 0);
        // O's offset steps on that axis are subtracted before the terminations are written.
        newPosition = newPosition - oOffsets[pErpendicularAxis];
        LLTerminationPoint terminationFrom = this.firstLink.getFromTermination();
        terminationFrom.setCoord(pErpendicularAxis, newPosition);
        LLTerminationPoint terminationTo = this.firstLink.getToTermination();
        terminationTo.setCoord(pErpendicularAxis, newPosition);
        // Set the new link positions
        this.firstLink.updateRoute();
        grid.markRect(firstLink.getFromBounds());
        grid.markRect(firstLink.getToBounds());
    }

    /**
     * Applies the move that slides P's shared end. It clears P's end segment and the cut part of
     * its second segment from the grid, and changes the length of that second segment. It also
     * clears that segment's flag on the shared-end side, moves the termination and recomputes the
     * route.
     */
    void slideP(int newPosition) {
        LLTerminationPoint terminationExtend;
        // The starting index to the segment
        int starting_index;
        int segmentIndex;
        boolean[] longLinkSegmentsFlags;
        int prefixSign;
        // A from end uses indices 0 and 1 with the forward flags; a to end uses the last two
        // indices with the backward flags. prefixSign turns the length change into the sign stored
        // on that side.
        if (pAtNext) {
            terminationExtend = secondLink.getFromTermination();
            starting_index = 0;
            segmentIndex = 1;
            longLinkSegmentsFlags = secondLink.getForwardFlags();
            prefixSign = 1;
        } else {
            terminationExtend = secondLink.getToTermination();
            starting_index = secondLink.getSegmentLengths().length - 1;
            segmentIndex = secondLink.getSegmentLengths().length - 2;
            longLinkSegmentsFlags = secondLink.getBackwardFlags();
            prefixSign = -1;
        }
        LLGrid grid = getGrid();
        int orientation = firstLink.getOrientation();
        int pErpendicularAxis = 1 - orientation;
        int[] opSlice = new int[2];
        opSlice[0] = pPointA[orientation];
        opSlice[1] = pPointB[orientation];
        grid.updateLinkSegments(orientation, pPointA[pErpendicularAxis], opSlice,
                                secondLink, starting_index);
        opSlice[0] = pPointB[pErpendicularAxis];
        opSlice[1] = newPosition;
        grid.updateLinkSegments(pErpendicularAxis, pPointB[orientation], opSlice,
                                secondLink, segmentIndex);
        int[] segmentLengths = secondLink.getSegmentLengths();
        segmentLengths[segmentIndex] = segmentLengths[segmentIndex] + (prefixSign * (opSlice[0] -
                opSlice[1]));
        // Set invalid
        longLinkSegmentsFlags[segmentIndex] = false;
        // Set the new link
        terminationExtend.setCoord(pErpendicularAxis, newPosition -
                                   pOffsets[pErpendicularAxis]);
        this.secondLink.updateRoute();
        grid.markRect(secondLink.getFromBounds());
        grid.markRect(secondLink.getToBounds());
    }

    /**
     * Applies the swap move. O moves onto the line of P's end segment, P's second segment is cut
     * back to O's old line, and the two shared terminations are exchanged. O's far termination
     * keeps its place along the axis but moves to P's line.
     */
    void swapSegments() {
        LLTerminationPoint tmpPoint = new LLTerminationPoint();
        LLTerminationPoint oFrom;
        LLTerminationPoint oTo;
        int matchPosition;
        if (startsMatch) {
            oFrom = firstLink.getFromTermination();
            oTo = firstLink.getToTermination();
            matchPosition = oRange[1];
        } else {
            oFrom = firstLink.getToTermination();
            oTo = firstLink.getFromTermination();
            matchPosition = oRange[0];
        }
        LLTerminationPoint pTo;
        int corner_index;
        boolean[] longLinkSegmentsFlags;
        int signPrefix;
        if (pAtNext) {
            pTo = secondLink.getFromTermination();
            corner_index = 1;
            longLinkSegmentsFlags = secondLink.getForwardFlags();
            signPrefix = 1;
        } else {
            pTo = secondLink.getToTermination();
            corner_index = secondLink.getSegmentLengths().length - 2;
            longLinkSegmentsFlags = secondLink.getBackwardFlags();
            signPrefix = -1;
        }
        LLGrid grid = getGrid();
        int orientation = firstLink.getOrientation();
        int pErpendicularAxis = 1 - orientation;
        int[] opSlice = new int[2];
        opSlice[0] = oPointA[orientation];
        opSlice[1] = oPointB[orientation];
        grid.updateLinkSegments(orientation, oPointA[pErpendicularAxis], opSlice,
                                firstLink, 0);
        // The cells from P's corner to O's line are cleared for P's corner segment, whose length
        // changes by signPrefix times their difference.
        opSlice[0] = pPointB[pErpendicularAxis];
        opSlice[1] = oPointA[pErpendicularAxis];
        grid.updateLinkSegments(pErpendicularAxis, pPointB[orientation], opSlice,
                                secondLink, corner_index);
        int[] segmentLengths = secondLink.getSegmentLengths();
        segmentLengths[corner_index] = segmentLengths[corner_index] + (signPrefix *
                (opSlice[0] - opSlice[1]));
        // Set invalid
        longLinkSegmentsFlags[corner_index] = false;
        // Set the new extreme values
        oTo.setCoord(pErpendicularAxis, pPointA[pErpendicularAxis] -
                     oOffsets[pErpendicularAxis]);
        oTo.setCoord(orientation, matchPosition - oOffsets[orientation]);
        // As in swapEnds, the exchanged terminations are shifted by the difference of the two
        // links' offset steps, here taken from the values prepareCrossing saved.
        int xOffsetToDelta = oOffsets[0] - pOffsets[0];
        int yOffsetToDelta = oOffsets[1] - pOffsets[1];
        tmpPoint.copyOffset(oFrom, 0, 0);
        oFrom.copyOffset(pTo, -xOffsetToDelta, -yOffsetToDelta);
        pTo.copyOffset(tmpPoint, xOffsetToDelta, yOffsetToDelta);
        // Set the new link
        this.firstLink.updateRoute();
        this.secondLink.updateRoute();
        grid.markRect(firstLink.getFromBounds());
        grid.markRect(firstLink.getToBounds());
        grid.markRect(secondLink.getFromBounds());
        grid.markRect(secondLink.getToBounds());
        tmpPoint.release();
    }
}
