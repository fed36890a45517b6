package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;

/**
 * Report of the topological mesh layout algorithm, holding the times,
 * iteration counts and topology costs of the last layout run.
 * 
 * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport
 * 
 *
 */

public class IlvTopologicalMeshLayoutReport
extends IlvGraphLayoutReport 
{  
   /**
    * Protected, so only the package and subclasses create reports.
    */
   protected IlvTopologicalMeshLayoutReport() {};
   
   /**
    * Returns the actual time for the topological optimization in milliseconds.
    * If optimization is incomplete, returns the actual time spent before
    * optimization was interrupted.
    * 
    * @return Returns the actual optimization time in milliseconds.
    */
   public long getOptimizationTime() {
     // Start and end both default to 0. If the start is set but the end is not yet, the result is
     // negative. After a complete run it is end minus start, for example 1500 - 1200 = 300 ms.
     return optimizationEndTime - optimizationStartTime;
   }

   /**
    * Returns the actual time for the nodes placement in milliseconds.
    * 
    * @return Returns the actual node placement in milliseconds.
    */
   public long getNodesPlacementTime() {
     // Follows the same rule as getOptimizationTime: it is negative while the end time is still 0
     // and the start time has been set.
     return nodesPlacementEndTime - nodesPlacementStartTime;
   }

   /**
    * Returns the actual number of iterations done by the topological
    * optimization. If optimization is incomplete, returns the actual
    * number of iterations done before optimization was interrupted.
    * 
    * @return Returns the actual number of optimization iterations.
    */
   public int getNumberOfOptimizationIterations() {
     return numberOfOptimizationIterations;
   }

   /**
    * Returns the actual number of iterations done by the nodes placement.
    * 
    * @return Returns the actual number of node placement iterations.
    */
   public int getNumberOfNodesPlacementIterations() {
     return numberOfNodesPlacementIterations;
   }

   /**
    * The setters are package-private, so the layout code fills in the report and outside callers
    * can only read it.
    */
   final void setNumberOfNodesPlacementIterations(int N) {
     numberOfNodesPlacementIterations = N;
   }

   /**
    * Returns the initial cost of the topology.
    * 
    * @return Returns the cost of the topology before the topological optimization.
    */
   public int getInitialCost() {
     return initialCost;
   }

   /**
    * Returns the current cost of the topology.
    * This method is to be used only when polling the progress of the algorithm from
    * another thread, while the layout is itself running in its own thread.
    * 
    * @return Returns the current cost of the topology during the topological optimization.
    */
   public int getCurrentCost() {
     return currentCost;
   }

   /**
    * Returns the final cost of the topology.
    * 
    * @return Returns the final cost of the topology after the topological optimization.
    */
   public int getFinalCost() {
     return finalCost;
   }

   /**
    * Returns the current best cost of the topology throughout the topological optimization.
    * This method is to be used only when polling the progress of the algorithm from
    * another thread, while the layout is itself running in its own thread.
    * 
    * @return Returns the current best cost throughout the topological optimization.
    */
   public int getCurrentBestCost() {
     return currentBestCost;
   }

   final void setInitialCost(int cost) {
     initialCost = cost;
   }
   final void setCurrentCost(int cost) {
     currentCost = cost;
   }
   final void setFinalCost(int cost) {
     finalCost = cost;
   }
   final void setCurrentBestCost(int cost) {
     currentBestCost = cost;
   }
   final void setOptimizationStartTime(long time) {
     optimizationStartTime = time;
   }
   /**
    * The start times have getters so the running algorithm can measure elapsed time against its
    * allowed limit.
    */
   final long getOptimizationStartTime() {
     return optimizationStartTime;
   }
   final void setOptimizationEndTime(long time) {
     optimizationEndTime = time;
   }
   final void setNodesPlacementStartTime(long time) {
     nodesPlacementStartTime = time;
   }
   final long getNodesPlacementStartTime() {
     return nodesPlacementStartTime;
   }  
   final void setNodesPlacementEndTime(long time) {
     nodesPlacementEndTime = time;
   }
   final void setNumberOfOptimizationIterations(int i) {
     numberOfOptimizationIterations = i;
   }

   private long optimizationStartTime = 0;
   private long optimizationEndTime   = 0;
   private long nodesPlacementStartTime = 0;
   private long nodesPlacementEndTime = 0;
   private int numberOfOptimizationIterations = 0;
   private int numberOfNodesPlacementIterations = 0; 
   /**
    * The costs have no explicit initial value and read 0 until they are set.
    */
   private int initialCost;
   private int currentCost;
   private int currentBestCost;
   private int finalCost;
}
