package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateGraphException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvGraphModelDFS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class computes the fundamental cycles of a given undirected
 * network.
 */
public class TMLcyclesData implements Serializable {
  private IlvTopologicalMeshLayout  layout;
  private TMLcycles  cycles;
  private String cacheKey;

  /**
   * Constructor.
   */
  TMLcyclesData(IlvTopologicalMeshLayout  layout, Object bfsRoot) throws IlvGraphLayoutException {
    this.layout = layout;

    // One key per layout instance, passed to the DFS base class. Interning makes equal keys the
    // same String object.
    this.cacheKey="__TMLcyclesData"+this.layout.getInstanceId();
    cacheKey=cacheKey.intern();

    this.computeCycles(bfsRoot);
  }

  /**
   * Gets the number of fundamental cycles.
   */
  final int getCycleCount() {return this.cycles.getCycleCount();}

  /**
   * Gets the (initially computed) fundamental cycles data.
   */
  final TMLcycles getCycles() {return this.cycles;}


  /**
   * Auxilliary method used to compute the fundamental cycles of the current graph
   * by a depth-first search from the specified starting node.
   *
   * @param bfsRoot  The node where the search starts.
   *
   * @exception IlvGraphLayoutException if no cycle is found in the starting connected component.
   */
  final void computeCycles(Object bfsRoot) throws IlvGraphLayoutException {
    // findCycles returns Object, hence the cast; only the component containing bfsRoot is
    // searched.
    this.cycles = (TMLcycles)
        new FundamentalCyclesByDFS(layout.getGraphModel(),
                                   cacheKey).findCycles(layout, bfsRoot);

    // A tree-like component has no back link and therefore no cycle; that case is reported as an
    // inappropriate graph.
    if (this.cycles.getCycleCount() < 1) {
      throw new IlvInappropriateGraphException(layout.getGraphModel(), layout,
                                               "no cycle found in the connected component of\n the graph containing the current starting node");
    }
  }

  /**
   * Collects the fundamental cycles found by a depth-first search
   * from a starting node.
   */
  private final class FundamentalCyclesByDFS extends IlvGraphModelDFS {

    private ArrayList path;
    private TMLcycles result;

    FundamentalCyclesByDFS(IlvGraphModel gModel, String key) {
      super(gModel,key);
    }

    Object findCycles(IlvTopologicalMeshLayout gmodel, Object startNode) {
      // Holds the current DFS path with the most recently entered node at index 0.
      this.path = new ArrayList(200);
      this.result = new TMLcycles(gmodel.getGraphLayoutData());
      super.execute(startNode,true);
      return this.result;
    }

    @Override
    protected void startVisit(Object node) {
      this.path.add(0, node);
    }

    @Override
    protected void finishVisit(Object node) {
      // Once the search is done, the path is left as it is.
      if (!this.isDone())
        this.path.remove(0);
    }

    @Override
    protected void traverseBack(Object node, Object linkWithMarker) {
      // The other end of the back link is an ancestor on the current path, where the cycle closes.
      final Object firstNode = this._graphModel.getOpposite(node, linkWithMarker);

      ArrayList  closedCycle_path = new ArrayList(20);

      Object node_i;

      Iterator elements = this.path.iterator();

      while (elements.hasNext()) {
        node_i = elements.next();

        // Inserting at the front reverses the walk. For a path [d,c,b,a] and a back link d–b, the
        // cycle is [b,c,d]; the link d–b closes it as last-to-first.
        closedCycle_path.add(0, node_i);
        if (node_i == firstNode)
          break;

      }
      result.addCycleOfObjects(closedCycle_path);
    }
  }

}
