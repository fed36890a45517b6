package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvGraphLayoutData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class holds a collection of cycles, each given by the ids
 * of its nodes.
 */
class TMLcycles implements Serializable {

  /**
   * Holds ListOfIntegers node-id lists, one per cycle.
   */
  private ArrayList cycles;
  protected IlvGraphLayoutData _layoutData;

  /**
   * Constructor.
   */
  TMLcycles(IlvGraphLayoutData layoutData) {
    this.cycles = new ArrayList(50);
    this._layoutData=layoutData;
  }

  /**
   * Constructor for subclasses.
   */
  TMLcycles(IlvGraphLayoutData layoutData, TMLcycles ext_cycles) {
    // The list object is shared with ext_cycles, so a setCycle on either object is seen by both.
    this.cycles = ext_cycles.getCycleList();
    this._layoutData=layoutData;

  }

  /**
   * Deep-copies the node lists into a plain TMLcycles. Cycles with two or fewer nodes are dropped,
   * because addCycle skips them.
   */
  TMLcycles copy() {
    TMLcycles result = new TMLcycles(this._layoutData);

    for (int i = 0 ; i < this.getCycleCount() ; i++) {
      ListOfIntegers newCycle= new ListOfIntegers(this.getCycleLength(i));

      for (int k = 0 ; k < this.getCycleLength(i) ; k++)
        newCycle.append(this.getNodeInCycle(i,k));
      result.addCycle(newCycle);
    }
    return result;
  }
  /**
   * Gets the list of cycles (not a copy!).
   */
  private ArrayList getCycleList() {return this.cycles;}

  /**
   * Adds the nodes of the given cycle, from the given index on, as a new cycle.
   * Nothing is added if the index is negative or the cycle has at most two nodes.
   *
   * @param  nodeVector     the ids of the nodes forming the cycle.
   * @param  intC      the index where the contour starts.
   * @param  contIntA  not used.
   */
  final void addSubCycle(ListOfIntegers nodeVector, int intC, boolean contIntA) {
    // A negative start index or a cycle of at most two nodes adds nothing, so the cycle count can
    // be lower than the number of calls.
    if(intC < 0) return;
    if(nodeVector.length() <= 2) return;

    final ListOfIntegers coda = new ListOfIntegers(nodeVector.length());

    int init = intC;

    // Copies from intC up to and including getEnd(); a node whose read throws is left out without
    // notice.
    for (int node=init; node <= nodeVector.getEnd(); node++) {
      try{
        coda.append(nodeVector.get(node));
      } catch(Exception e) { }
    }

    cycles.add(coda);
  }

  /**
   * Adds a cycle to the current collection.
   */
  final void addCycle(ListOfIntegers nodeVector) {
    // Starts at getBegin(), so the whole list is copied.
    addSubCycle(nodeVector, nodeVector.getBegin(),true);
  }

  final void addCycleOfObjects(ArrayList vector) {
    ListOfIntegers nodeIds= new ListOfIntegers(vector.size());
    for(int i=0;i<vector.size();i++)
      nodeIds.append(_layoutData.getIntIdentifier(vector.get(i)));
    addCycle(nodeIds);
  }



  /**
   * Gets the requested cycle (not a copy!).
   */
  final ListOfIntegers getCycle(int _index) {
    // The caller gets the stored list itself; changing it changes the cycle in place.
    return (ListOfIntegers)cycles.get(_index);
  }


  final void setCycle(ListOfIntegers newCycle, int index) {
    // Replaces the list at the index; with a shared list, every TMLcycles using it sees the new
    // cycle.
    cycles.set(index,newCycle);
  }
  /**
   * Gets the requested node in the requested cycle.
   */
  final int getNodeInCycle(int _cycle_index, int _node_index) {
    return ((ListOfIntegers)cycles.get(_cycle_index)).get(_node_index);
  }

  /**
   * Gets the number of cycles in the current collection.
   */
  final int getCycleCount() {return cycles.size();}

  /**
   * Gets the length of the requested cycle.
   */
  final int getCycleLength(int _index) {return ((ListOfIntegers)cycles.get(_index)).length();}

  /**
   * Merges the given cycles along their common nodes.
   * The new cycle is not put into 'cycles'.
   *
   * @return null  if the two cycles do not have valid common nodes, that is,
   *               if they share fewer than two nodes, or if the merge fails.
   */
  static ListOfIntegers mergeCycles(int _cycle1, int _cycle2, TMLintersectionTable cvm, TMLcycles cycles) {
    int b1 = cycles.getCycleLength(_cycle1);
    int b2 = cycles.getCycleLength(_cycle2);
    ListOfIntegers merged = new ListOfIntegers(b1 + b2);


    try {
      // A null common-node list throws inside the try as well, so every invalid pair ends up
      // returning null.
      if (cvm.getIntersection(_cycle1, _cycle2).isEmpty() || cvm.getIntersection(_cycle1, _cycle2).length() < 2)
        throw new RuntimeException("there are cycles connected by less than a node!");

      // The ranges are those stored by TMLcouples.computeIntersection; a begin greater than its
      // end means the range wraps past the end of the cycle.
      final int c1Beg = cvm.getBeginIntersections(_cycle1, _cycle2);
      final int c1End = cvm.getEndIntersections(_cycle1, _cycle2);
      final int c2Beg = cvm.getBeginIntersections(_cycle2, _cycle1);
      final int c2End = cvm.getEndIntersections(_cycle2, _cycle1);

      // True when the two ranges do not start at the same node.
      final boolean differs = differsAt(_cycle1, _cycle2, c1Beg, c2Beg, cycles);
      final boolean c1_is_beyond = isBeyond(_cycle1, c1Beg, c1End);
      final boolean c2_is_beyond = isBeyond(_cycle2, c2Beg, c2End);

      // The four beyond/not-beyond combinations exclude one another, so exactly one block runs in
      // each branch.
      if (!differs) {
        if (!c1_is_beyond && !c2_is_beyond) {
          for (int cnt = 0; cnt <= c1Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));

          for (int cnt= c2Beg - 1; cnt >= 0; cnt--)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));

          for (int cnt= b2 - 1; cnt > c2End; cnt--)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));

          for (int cnt= c1End; cnt < b1; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));
        }

        if (isBeyond(_cycle1, c1Beg, c1End) && !isBeyond(_cycle2, c2Beg, c2End)) {
          for (int cnt= c1End; cnt <= c1Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));

          for (int cnt= c2Beg - 1; cnt >= 0; cnt--)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));

          for (int cnt= b2 - 1; cnt > c2End; cnt--)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));
        }

        if (!c1_is_beyond && c2_is_beyond) {
          for (int cnt= 0; cnt <= c1Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));

          for (int cnt= c2Beg - 1; cnt > c2End; cnt--)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));

          for (int cnt= c1End; cnt < b1; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));
        }

        if (c1_is_beyond && c2_is_beyond) {
          for (int cnt= c1End; cnt <= c1Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));

          for (int cnt= c2Beg - 1; cnt > c2End; cnt--)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));
        }
      } else { // 'differs' is true

        if (!c1_is_beyond && !c2_is_beyond) {
          for (int cnt= 0; cnt <= c1Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));

          for (int cnt= c2End + 1; cnt < b2; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));

          for (int cnt= 0; cnt <= c2Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));

          for (int cnt= c1End + 1; cnt < b1; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));
        }

        if (c1_is_beyond && !c2_is_beyond) {
          for (int cnt= c1End; cnt <= c1Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));

          for (int cnt= c2End + 1; cnt < b2; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));

          for (int cnt= 0; cnt < c2Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));
        }

        if (!c1_is_beyond && c2_is_beyond) {
          for (int cnt= 0; cnt <= c1Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));

          for (int cnt= c2End + 1; cnt < c2Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));

          for (int cnt= c1End; cnt < b1; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));
        }

        if (c1_is_beyond && c2_is_beyond) {
          for (int cnt= c1End; cnt <= c1Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle1, cnt));

          for (int cnt= c2End + 1; cnt < c2Beg; cnt++)
            merged.append(cycles.getNodeInCycle(_cycle2, cnt));
        }
      }
    } catch (Exception e) { // catches the RuntimeException raised and all others
      merged = null;
    }

    return merged;
  }

  private static boolean differsAt(int c1, int c2, int c1Beg, int c2Beg, TMLcycles cycles) {

    if (cycles.getNodeInCycle(c1, c1Beg) !=
          cycles.getNodeInCycle(c2, c2Beg))
      return true;
    else return false;
  }

  /**
   * A begin after the end means the common range wraps around from the last position to the first.
   */
  private static boolean isBeyond(int cycle, int begin, int end) {
    return (begin > end);
  }
}
