package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import java.io.Serializable;

/**
 * This class keeps, for each cycle, the list of its friends,
 * that is, the cycles sharing the most nodes with it.
 */
final class TMLfriends implements Serializable {
  private boolean memorySavings = false;

  private ListOfCyclesIds [] friendLists;
  private int [] friendCounts;
  private TMLcycles cycles;
  private int cycleCount;

  /**
   * Constructor.
   */
  TMLfriends(TMLcycles cycles, IlvTopologicalMeshLayout layout) {
    this.memorySavings = layout.isMemorySavings();
    this.cycles = cycles;
    this.cycleCount = this.cycles.getCycleCount();

    this.friendLists = new ListOfCyclesIds[this.cycleCount];
    this.friendCounts = new int[this.cycleCount];
    // Capacity cycleCount - 1, since a cycle is never its own friend.
    for (int cnt = 0; cnt < this.cycleCount; cnt++)
      this.friendLists[cnt] = new ListOfCyclesIds(this.cycleCount - 1);
  }

  /**
   * Resets all friendhood data then making it ready to be recomputed.
   */
  final void clearFriends() {
    for (int cnt=0; cnt < this.cycleCount; cnt++) {
      // Empty each list
      friendLists[cnt].deleteAll();
      // Counts are reset together with the lists; the two arrays must stay in step.
      friendCounts[cnt] = 0;
    }
  }

  /**
   * Adds a new friend.
   */
  final void addFriend(int cycleId, int partnerId) {
    friendLists[cycleId].append(partnerId);
    // The caller checks for duplicates with containsFriend beforehand; nothing here prevents them.
    this.friendCounts[cycleId]++;
  }

  /**
   * Replaces the friends of the given cycle with the given one.
   */
  final void setSingleFriend(int cycleId, int partnerId) {
    friendLists[cycleId].deleteAll();
    friendLists[cycleId].append(partnerId);
    friendCounts[cycleId] = 1;
  }

  /**
   * Tells whether the given candidate is already a friend of the given cycle.
   */
  final boolean containsFriend(int cycleId, int candidateFriend) {
    // Any value other than -317 from getFirstIndex counts as found.
    if (friendLists[cycleId].isEmpty())
      return false;
    else
      return friendLists[cycleId].getFirstIndex(candidateFriend) != -317;
  }

  /**
   * Tells whether the given cycle has just one friend.
   */
  final boolean hasSingleFriend(int cycleId) {
    return friendLists[cycleId].length() == 1;
  }

  /**
   * Gets the first friend of the given cycle.
   */
  final int getFriendCount(int node) {
    // Despite the name, this returns the id of the first friend, not a count.
    return friendLists[node].getFirstId();
  }

  /**
   * Gets the cheapest friend cycle of the given cycle.
   */
  final int getFriendScore(int beginCycle) {
    // Used when several friends tie on common nodes; the choice is left to findCheapestCycleId
    // over the current cycles.
    return friendLists[beginCycle].findCheapestCycleId(this.cycles);
  }

  /**
   * Gets the number of friend lists.
   */
  final int getFriendListCount() {return friendLists.length;}
}
