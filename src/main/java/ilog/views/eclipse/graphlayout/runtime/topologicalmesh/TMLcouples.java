package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;

import java.io.Serializable;

/**
 * This class computes the cycles that share nodes with each other
 * and the partner of each cycle in the TML algorithm.
 */
final class TMLcouples implements Serializable {

  private IlvTopologicalMeshLayout layout;
  private TMLfriends friends;
  private int[] partners;

  private TMLcycles cycles;
  private TMLintersectionTable intersections;

  private int[] nodeCycleIndex;
  private ListOfIntegers workCycle;

  /**
   * Both markers are negative, so they cannot be confused with node positions or cycle indices,
   * which are never negative.
   */
  final static int UNASSIGNED = -2;    // original status
  final static int NO_PARTNER = -3;    // when contours have been compared and they are not partners

  private int nodeCount; // when initialization has been performed
  private int partnerCount; // when initialization has been performed
  private int cycleCount; // when initialization has been performed

  /**
   * Constructor.
   */
  TMLcouples(TMLcycles cyc, IlvTopologicalMeshLayout layout) {
    this.cycles = cyc;
    this.cycleCount = this.cycles.getCycleCount();
    this.nodeCount  = layout.getTopologicalData().getNumberOfNodes();
    // One partner slot per cycle, indexed by cycle index.
    this.partnerCount = this.cycleCount;

    this.layout = layout;
    this.friends = new TMLfriends(this.cycles, layout);
    this.intersections = new TMLintersectionTable(this.cycleCount, layout);

    // allocate space according to the number of cycles
    this.partners = new int[this.partnerCount];
    // allocate space according to the number of nodes
    this.nodeCycleIndex = new int[this.nodeCount];
  }

  /**
   * Re-computes the contours' partners for the given cycles.
   * The number of nodes and the number of cycles must not have changed
   * since the initialization.
   */
  final void computeForNewCycles(TMLcycles cyc) {
    this.cycles = cyc;
    // The partner, friend and intersection arrays were sized at construction, so both counts must
    // stay the same.
    if (layout.getTopologicalData().getNumberOfNodes() != this.nodeCount
        || this.cycles.getCycleCount() != this.cycleCount)
      throw new RuntimeException("TMLcouples.computeForNewCycles: the number of nodes or the number of cycles has changed since the initialization!");

    // reset the information about intersections and friends
    friends.clearFriends();
    // Each unordered pair is visited once below, with the lower index first; recordCommonNodes
    // records the result for both cycles.
    intersections.reset();

    // the intersections between cycles are calculated and stored for each couple
    for (int cnt2 = 0; cnt2 < this.cycleCount; cnt2++)
      for (int cnt1 = cnt2 + 1; cnt1 < this.cycleCount; cnt1++)
        this.computeIntersection(cnt2, cnt1, intersections);

    // the partners are computed from the friends
    this.computePartners();
  }

// -----------------------------------------------------------------------
// -- MANAGE FRIENDHOOD AND THE INTERSECTION TABLE
//    This is a double-entry array that can be consulted or
//    recomputed for a couple of cycles.
// -----------------------------------------------------------------------

  /**
   * Records the number of common nodes of the specified cycle couple
   * for both cycles.
   */
  private final void recordCommonNodes(int _cycle1, int commonNodes, int _cycle2) {
    // Friendship is considered in both directions, so visiting each pair once covers both cycles.
    this.considerFriend(_cycle1, commonNodes, _cycle2);
    this.considerFriend(_cycle2, commonNodes, _cycle1);
  }

  /**
   * Inserts the given possible friend in the current list.
   * A friend with more common nodes replaces the current friends,
   * a friend with as many common nodes is added.
   */
  private final void considerFriend(int cycleIndex, int commonNodes, int possibleFriend) {
    // do nothing if possible friend is not worth more than the current one
    if (commonNodes > intersections.getCounter(cycleIndex)) {
      // Strictly more common nodes: the earlier friends are dropped and the new maximum is stored.
      friends.setSingleFriend(cycleIndex, possibleFriend);
      intersections.setCounter(cycleIndex, commonNodes);
    } else if (commonNodes == intersections.getCounter(cycleIndex))
      if (!friends.containsFriend(cycleIndex, possibleFriend))
        // this could trigger many assignments in case of many
        // friends of the same size in the final mesh.
        friends.addFriend(cycleIndex, possibleFriend);
  }

  /**
   * Computes the intersection for the given couple of cycles.
   */
  private final void computeIntersection(int cycleIndex1,
                              int cycleIndex2,
                              TMLintersectionTable clm) {
    // 1. initialize all node -> cycle lookup table elements to UNASSIGNED
    for (int cnt=0; cnt < this.nodeCycleIndex.length; cnt++)
      this.nodeCycleIndex[cnt] = TMLcouples.UNASSIGNED;

    // The list stored in the table is reused; it is created with capacity nodeCount on first use.
    ListOfIntegers cycleCommonal = clm.getIntersection(cycleIndex1, cycleIndex2);
    if (cycleCommonal == null) {
      clm.setIntersection(cycleIndex1, cycleIndex2, new ListOfIntegers(this.nodeCount));
      cycleCommonal = clm.getIntersection(cycleIndex1, cycleIndex2);
    } else
      cycleCommonal.deleteAll();

    // 2. record the indices of the nodes of cycle one in the array
    for (int cnt=0; cnt < cycles.getCycleLength(cycleIndex1); cnt++)
      this.nodeCycleIndex[cycles.getNodeInCycle(cycleIndex1, cnt)] = cnt;

    // takes note of intersections.
    int noCommon = 1;
    // Positions in cycle two of the first and last node of the common run; a run may wrap around
    // the end of the cycle.
    int cycle2BegCommon = TMLcouples.UNASSIGNED;
    int cycle2EndCommon = TMLcouples.UNASSIGNED;

    // counts the gaps between segments with common nodes in the second cycle.
    int gaps = 0;
    // 'inCommon' tells whether the previous node of cycle two was common; 'commonAtStart' allows a
    // run at the end to join the run at position 0.
    boolean inCommon = false;
    boolean commonAtStart = false;

    // 3. collect the nodes of cycle two that are also in cycle one, setting 'noCommon' to 0, if any.
    for (int cnt2=0; cnt2 < this.cycles.getCycleLength(cycleIndex2); cnt2++) {

      // the current node is in the first cycle
      if (nodeCycleIndex[this.cycles.getNodeInCycle(cycleIndex2, cnt2)] >= 0) {
        noCommon = 0;
        cycleCommonal.append(cycles.getNodeInCycle(cycleIndex2, cnt2));

        // remember whether the first node of cycle two is a common node
        if (cnt2 == 0) commonAtStart = true;

        // Wrap-around example: for a cycle two of length 5 with common positions {0,1,4}, begin
        // ends as 4 and end as 1, so the run is 4, 0, 1.
        if (cnt2 == this.cycles.getCycleLength(cycleIndex2) - 1) {
          if (commonAtStart && !inCommon) {
            inCommon = true;
            cycle2BegCommon = cnt2;
            if (cnt2 > 0) gaps++;
          } else if (commonAtStart && gaps == 0)
            cycle2EndCommon = cnt2;
          else if (!commonAtStart)
            cycle2EndCommon = cnt2;
        } else if (!inCommon) {
          inCommon = true;
          cycle2BegCommon = cnt2;
          if (cnt2 > 0) gaps++; // If we are not at the first place this is a gap
        }

      // the current node is NOT in the first cycle, but 'inCommon' is still true:
      // the end of the last segment with common nodes with the first cycle is to be recorded.
      } else if (inCommon) {
        inCommon = false;
        cycle2EndCommon = cnt2 - 1;
        gaps++;
      }
    }

    // No shared node: the common list stays empty, and no range or friendship is recorded.
    if (noCommon != 0) // the first cycle does not contain any node of cycle two: return immediately
      return;

    // at least two common nodes are required
    if (cycleCommonal.length() < 2) {
      // A single shared node is not recorded either; the list is emptied so stale nodes do not
      // linger.
      cycleCommonal.deleteAll();
      return;
    }

    // record the common segment in cycle two
    clm.setBeginEndIntersections(cycleIndex2, cycleIndex1, cycle2BegCommon, cycle2EndCommon);
    int cx = TMLcouples.UNASSIGNED;
    int cy = TMLcouples.UNASSIGNED;
    // The position after cycle2BegCommon in cycle two, wrapping to 0 after the last position.
    final int cycle2PrevIndex = (cycle2BegCommon < cycles.getCycleLength(cycleIndex2) - 1) ? cycle2BegCommon + 1 : 0;
    // Position in cycle one of the first common node of cycle two; it is valid because step 2
    // filled nodeCycleIndex for cycle one.
    final int cycle1PrevIndex = this.nodeCycleIndex[cycles.getNodeInCycle(cycleIndex2, cycle2BegCommon)];
    final int cycle1NextIndex = (cycle1PrevIndex < cycles.getCycleLength(cycleIndex1) - 1) ? cycle1PrevIndex + 1 : 0;
    // record the common segment in cycle one, depending on whether both cycles run in the same direction
    if (cycles.getNodeInCycle(cycleIndex2, cycle2PrevIndex) == cycles.getNodeInCycle(cycleIndex1, cycle1NextIndex)) {
      // Both cycles run in the same direction, so cycle one's range starts at the same node as
      // cycle two's range.
      clm.setBeginEndIntersections(cycleIndex1, cycleIndex2, cycle1PrevIndex, this.nodeCycleIndex[cycles.getNodeInCycle(cycleIndex2, cycle2EndCommon)]);
    } else {
      // Opposite directions, so cycle one's range is taken from the node at cycle two's end to the
      // node at its begin.
      clm.setBeginEndIntersections(cycleIndex1, cycleIndex2, this.nodeCycleIndex[cycles.getNodeInCycle(cycleIndex2, cycle2EndCommon)], this.nodeCycleIndex[cycles.getNodeInCycle(cycleIndex2, cycle2BegCommon)]);
    }

    // record the number of common nodes
    this.recordCommonNodes(cycleIndex1, cycleCommonal.length(), cycleIndex2);
  }

  /**
   * Gets the intersection table,
   * comprising the currently computed intersections.
   */
  final TMLintersectionTable getIntersections() {return this.intersections;}

  // -----------------------------------------------------------------------
  // -- MANAGE PARTNERS
  // -----------------------------------------------------------------------

  /**
   * Gets the size of the array holding partnerhood
   * information.
   */
  final int getPartnersLength() {return this.partners.length;}

  /**
   * Sets the partner of the given cycle.
   */
  final void setPartner(int _partner, int _partnered) {
    // A negative partner id means "no partner"; it is stored as NO_PARTNER.
    if (_partnered >= 0) {
      // if '_partnered' has already been given '_partner' as its partner,
      // then '_partner' does not get a partner
      if (_partnered < _partner && this.partners[_partnered] == _partner)
        _partnered = TMLcouples.NO_PARTNER;
      // In computePartners' increasing order, the second cycle of a mutual pair gets NO_PARTNER.
      // For friends 2 and 5: partners[2] = 5, then partners[5] = NO_PARTNER.
      this.partners[_partner] = _partnered;
    } else
      this.partners[_partner] = TMLcouples.NO_PARTNER;
  }

  /**
   * Gets the partner of the given cycle.
   */
  final int getPartner(int _cycle) {return this.partners[_cycle];}

  /**
   * Computes the partners out of the
   * already-computed friends.
   */
  final void computePartners() {
    // getFriendCount returns the id of the first friend; with several tied friends, the cheapest
    // one is chosen.
    for (int cnt=0; cnt < friends.getFriendListCount(); cnt++)
      if (friends.hasSingleFriend(cnt)) {
        this.setPartner(cnt, friends.getFriendCount(cnt));
      } else {
        this.setPartner(cnt, friends.getFriendScore(cnt));
      }
  }

} // end of class TMLcouples
