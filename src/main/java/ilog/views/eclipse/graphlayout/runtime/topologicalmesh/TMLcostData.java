package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

import java.io.Serializable;

/**
 * Keeps track of how often the links of a collection of cycles occur
 * and of the resulting cost of that collection.
 */
final class TMLcostData implements Serializable {
  /**
   * Shared with the cycles this data was built from, so applyCycle reads each cycle's current node
   * list, including replacements set later through that shared list.
   */
  private TMLcycles cycles = null;
  private TopologicalData topologicalData = null;
  private TMLoccurrences occurrences = null;
  private int cost = 0;    // the computed cost
  private int cycleCount, nodeCount, linkCount;
  /**
   * Sentinel that evaluateMove returns; applyCycleLinks and removeCycleLinks use it to signal a
   * link that is missing or no longer used.
   */
  private static final int INVALID = -314;     // returned when a link is missing

  /**
   * Constructor.
   */
  TMLcostData(TMLcycles  _cycles, TopologicalData  _topologicalData) {
    this.cycles = _cycles;
    this.topologicalData = _topologicalData;
    cycleCount = this.cycles.getCycleCount();
    nodeCount  = this.topologicalData.getNumberOfNodes();
    linkCount  = this.topologicalData.getNumberOfLinks();
    occurrences = new TMLoccurrences(linkCount);

    // Counts every link of every cycle once, including the closing link from the last node back to
    // the first.
    for (int cnt=0; cnt < cycleCount; cnt++) {
      // note that the last node should not be repeated, therefore 'boundary - 1'
      final int boundaryNodeIndex = this.cycles.getCycleLength(cnt) - 1;

      // Pairs consecutive nodes only. For a cycle [a,b,c,d], boundary is 3, giving (a,b), (b,c)
      // and (c,d).
      for (int nodeIndex=0; nodeIndex < boundaryNodeIndex; nodeIndex++)
        this.recordLinkUsage(this.cycles.getNodeInCycle(cnt, nodeIndex), this.cycles.getNodeInCycle(cnt, nodeIndex + 1));
      // The closing link; for [a,b,c,d] this is (a,d), so all four links are counted.
      this.recordLinkUsage(this.cycles.getNodeInCycle(cnt, 0), this.cycles.getNodeInCycle(cnt, boundaryNodeIndex));
    }

    // The full cost is computed once here; afterwards the add and remove methods only adjust it
    // step by step.
    this.cost = this.occurrences.getExcessOccurrences();
  }

  /**
   * Records that the specified link occurs in the graph between the specified nodes.
   *
   * @param    node1Id    id of the first node.
   * @param    node2Id    id of the second node.
   */
  private final void recordLinkUsage(int node1Id, int node2Id) {
    final int linkIndex = topologicalData.getLinkId(node1Id, node2Id);

    // A missing link in an initial cycle is a hard error here, whereas evaluateMove reports
    // INVALID for a missing link in a candidate.
    if (linkIndex >= 0) {
      occurrences.increment(linkIndex);
    } else {
      throw new RuntimeException("Unexpected missing link between nodes n1 = " + node1Id + " and n2 = " + node2Id + "; linkId = " + linkIndex);
    }
  }

  /**
   * Gets the current cost.
   */
  final int getCost() {return this.cost;}

  /**
   * Consolidates a replacement of the specified cycle
   * within the current cost data, updating the cost.
   *
   * The code is similar to 'evaluateMove' but the changes are kept.
   */
  final void applyReplacement(int cycleId, ListOfIntegers replacement_nodeIds) {
    // Adding before removing means a link shared by the old cycle and the replacement never drops
    // below 1 during removal, which would make removeCycleLinks stop early with INVALID.
    this.applyCycleLinks(replacement_nodeIds, false);    // register all links of the replacement
    this.applyCycle(cycleId, false);    // remove the links of the old cycle
  }

  /**
   * Gets the cost of the current cycle structure if
   * the specified cycle were replaced with the vertices enumerated
   * in 'replacement_nodeIds'; the first vertex is assumed
   * to follow the last.
   * If the replacement is invalid (i.e., some link does not exist in the
   * current graph), then 'INVALID' is returned.
   *
   * Note: the current value of 'this.cost' is unaltered after the execution of this method.
   */
  final int evaluateMove(int cycleIndex, ListOfIntegers replacement_nodeIds) {
    // Saved because the add and remove steps change this.cost directly, while undoTrackedChanges
    // restores only the link counts.
    final int beforeCost = this.cost;
    int result = this.applyCycleLinks(replacement_nodeIds, true);

    if (result == INVALID) {
      occurrences.rollback();
      this.cost = beforeCost;
      return INVALID;
    } else {
      result = this.applyCycle(cycleIndex, true);    // remove the links of the old cycle
      // Undoes the tracked increments and decrements of both steps, so the counts match their
      // state before the call.
      occurrences.rollback();
      // The cost of the trial move must be read before this.cost is restored.
      result = this.cost;
      this.cost = beforeCost;
      if (result == INVALID)
        return INVALID;
      else
        return result;
    }
  }

  /**
   * Adds the links between consecutive nodes in 'nodeVector',
   * the first node following the last one.
   *
   * @param  nodeVector  the IDs of the nodes forming the cycle.
   * @param  trackLinksTouched  whether the changes of the occurrences are tracked.
   * @return   0  if all goes well,
   *           INVALID  if a link does not exist.
   */
  private final int applyCycleLinks(ListOfIntegers  nodeVector, boolean trackLinksTouched) {
    for (int nodeIndex = 0;  nodeIndex < nodeVector.length(); nodeIndex++) {
      final int node1Index = nodeVector.get(nodeIndex);
      // The last node pairs with the first; for [a,b,c] the links are (a,b), (b,c) and (c,a).
      final int node2Index = (nodeIndex == nodeVector.length() - 1) ?
                                 nodeVector.get(0) :
                                 nodeVector.get(nodeIndex + 1);

      final int linkIndex = topologicalData.getLinkId(node1Index, node2Index);
      // Returns at the first missing link; increments already made stay in place, and evaluateMove
      // rolls them back through the tracked changes.
      if (linkIndex < 0)
        return INVALID;

      if (trackLinksTouched)
        occurrences.incrementTracked(linkIndex);
      else
        occurrences.increment(linkIndex);

      // The cost counts each use of a link beyond two: raising a count from 2 to 3 adds 1, and
      // from 3 to 4 adds another.
      if (occurrences.getOccurrences(linkIndex) >= 3)
        this.cost++;
    }

    return 0;
  }

  /**
   * Removes the links of the specified cycle.
   *
   * If a link does not exist, then INVALID is returned,
   * but the operations on the nodes completed so far are not rolled back.
   */
  private final int applyCycle(int cycleIndex, boolean trackLinksTouched) {
    return this.removeCycleLinks(this.cycles.getCycle(cycleIndex), trackLinksTouched);
  }

  /**
   * Removes the specified links.
   *
   * If a link does not exist or no longer occurs, then INVALID is returned,
   * but the operations on the nodes completed so far are not rolled back.
   */
  private final int removeCycleLinks(ListOfIntegers  nodeVector, boolean trackLinksTouched) {
    for (int nodeIndex = 0;  nodeIndex < nodeVector.length(); nodeIndex++) {
      final int node1Index = nodeVector.get(nodeIndex);
      final int node2Index = (nodeIndex == nodeVector.length() - 1) ? nodeVector.get(0) : nodeVector.get(nodeIndex + 1);

      final int linkIndex = topologicalData.getLinkId(node1Index, node2Index);
      if (linkIndex < 0)
        return INVALID;

      if (trackLinksTouched)
        occurrences.decrementTracked(linkIndex);
      else
        occurrences.decrement(linkIndex);

      // Mirrors applyCycleLinks: a count that is still 2 or more after the decrement was 3 or more
      // before it, so one extra use goes away.
      if (occurrences.getOccurrences(linkIndex) >= 2)
        this.cost--;
      else if (occurrences.getOccurrences(linkIndex) < 1)
        // do not generate any message: it is assumed
        // that costs can be computed for invalid cycles, too.
        return INVALID;
    }

    return 0;    // success.
  }

} // end of class TMLcostData
