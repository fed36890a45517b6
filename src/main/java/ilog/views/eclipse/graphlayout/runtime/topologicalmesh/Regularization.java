package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PositionData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

import java.io.Serializable;

/**
 * This class is responsible for the placement of internal nodes.
 * Two methods are implemented, one by regularization, one by force driven
 * placement (maximum connection cost criterion).
 */
final class Regularization
  implements Serializable
{
  /*
   *  TOP-LEVEL METHODS
   */
  
  Regularization (IlvTopologicalMeshLayout layout)
  {
    this.layout = layout;
  }

  /**
   * Moves every movable node pass after pass. It stops when a pass's largest move is at most the
   * threshold, when the time is up, or when the iteration cap is reached.
   */
  final void placeNodes (boolean red)
    throws IlvGraphLayoutException
  {
    int   iteration=0, n, max_iter, nb_movable_nodes, first_index;
    int   node_id;
    int   strategy;

    moveThreshold = layout.getNodesMoveThreshold();

    /* create a decoration of the topological data */
    topologicalData = layout.getTopologicalData ();

    /* create a decoration of the node position */
    positionData = layout.getPositionData ();
    
    smoothingFactor = layout.getRegularizationFactor ();
    // The new position blends the neighbour average with the old position, and the two weights sum
    // to 1.
    retentionFactor = 1 - smoothingFactor;

    /* get the set of movable and fixed nodes */
    if (!positionData.identifyFixedAndMoveableNodes (true, false))
      throw  new IlvGraphLayoutException ("undetermined error (TML)");
        
    /* identify the strategy to use for placing nodes */
    strategy = layout.getNodesPlacementAlgorithm ();

    /* find the properties of the graph structure */

    max_iter = layout.getAllowedNumberOfNodesPlacementIterations ();
    first_index = positionData.getFirstIndexOfMoveableNodes ();
    nb_movable_nodes = positionData.getNumberOfMoveableNodes ();

    // With max_iter of 0 or less no pass runs, and 0 iterations are reported.
    for (n=1; n<=max_iter; n++)
      {
	iteration = n;
	// The counter is reset each pass so the stop test below sees only this pass's largest move.
	positionData.resetMaxMovementCounter ();
	
	for (int m=first_index; m<first_index+nb_movable_nodes; m++)
	  {
	    node_id = positionData.getNodeId (m);
	    
	    /* apply the current strategy */
	    switch (strategy)
	      {
	      case 2:
		{
		  relaxNode (node_id);
		  break;
		}
	      case 3:
		{
		  moveNodeByForces (node_id);
		  break;
		}
	      // Reached only when there is at least one movable node.
	      default:
		throw  new IlvGraphLayoutException 
		  ("unsupported nodes placement algorithm option: " + layout.getNodesPlacementAlgorithm ());
	      }
	  }

	/* optionnal: place in the current coordinates for animation */
	if  (layout.isAnimate())
	  positionData.placeNodesAtPositionInAnimation (red);

	/* stop when an iteration does not need to move the node */
	if  (positionData.getMaxMovement () <= moveThreshold)
	  break;

	/* stop when the processor time has elapsed */
	if  (isPlacementTimeUp ()) 
	  break;
      }
    
    /* without animation, place the nodes at their final positions */
    if  (!layout.isAnimate())
      positionData.placeNodesAtPosition (red);
    
    /* record the number of iterations */
    layout.getMeshLayoutReport ().setNumberOfNodesPlacementIterations (iteration);
  }
  

  /*
   * TOOLS
   */
  
  /**
   * The time allocated to the drawing algorithm has elapsed. 
   */
  private final boolean isPlacementTimeUp () {
    // Also returns true whenever layout.mustStop() is true, which ends placement after the
    // current pass.
    return (((System.currentTimeMillis ()) - layout.getMeshLayoutReport ().getNodesPlacementStartTime ()) > layout.getAllowedNodesPlacementTime() || layout.mustStop() ); 
  }


  /*
   * IMPLEMENTATION
   */
  
  private final void relaxNode (int node_id)
  {
    float x;
    float y;
    
    sumNeighbourPositions (node_id);

    // Example: with a smoothing factor of 0.5, neighbours at x 0 and 10, and a current x of 9, the
    // result is 0.5*5 + 0.5*9 = 7, a move of 2.
    x = smoothingFactor*(neighbourSumX/((float) topologicalData.getNumberOfNeighbours (node_id))) + retentionFactor * positionData.getXofNode (node_id);
    y = smoothingFactor*(neighbourSumY/((float) topologicalData.getNumberOfNeighbours (node_id))) + retentionFactor * positionData.getYofNode (node_id);

    positionData.recordMove (Math.abs (positionData.getXofNode (node_id)-x), Math.abs (positionData.getYofNode (node_id)-y));
    positionData.setNodePosition (node_id, x, y);
  }
  
  private final void moveNodeByForces (int node_id)
  {
    float x, y;

    computeForces (node_id, (float) positionData.getXofNode (node_id), (float) positionData.getYofNode (node_id));
    
    // Skips nodes with no neighbours, or whose neighbours all coincide with them, which avoids
    // dividing by a near-zero sum.
    if (forceWeightSum > 0.00001)
      {
	// The step is the weighted mean offset divided by 4. Example: one neighbour 2 units away on x
	// gives w 16 and forceX 32, so the step is 32/(4*16) = 0.5.
	x =  positionData.getXofNode (node_id) + forceX/(4*forceWeightSum);
	y =  positionData.getYofNode (node_id) + forceY/(4*forceWeightSum);
	
	positionData.recordMove (Math.abs (positionData.getXofNode (node_id)-x), Math.abs (positionData.getYofNode (node_id)-y));
	positionData.setNodePosition (node_id, x, y);
      }
  }

  private final void sumNeighbourPositions (int node_id)
  {
    int i, n, nb_neighbours;
    
    neighbourSumX = 0;
    neighbourSumY = 0;
    nb_neighbours = topologicalData.getNumberOfNeighbours (node_id);
    
    for (i=0; i<nb_neighbours; i++)
      {
	n = topologicalData.getNeighbour (node_id, i);
	
	neighbourSumX += positionData.getXofNode (n);
	neighbourSumY += positionData.getYofNode (n);
      }
  }

  private final void computeForces (int node_id, float x, float y)
  {
    int   n, i, nb_neighbours;
    float dist_x, dist_y, w, sq_dist;

    forceX = 0;
    forceY = 0;
    forceWeightSum = 0;
    dist_x = 0;
    dist_y = 0;
    w = 0;
    sq_dist = 0;
    
    nb_neighbours = topologicalData.getNumberOfNeighbours (node_id);

    for (i=0; i<nb_neighbours; i++)
      {
	n = topologicalData.getNeighbour (node_id, i);
	
	dist_x = 1*(float) positionData.getXofNode (n)-(float) positionData.getXofNode (node_id);
	dist_y = 1*(float) positionData.getYofNode (n)-(float) positionData.getYofNode (node_id);

	sq_dist = (dist_x*dist_x + dist_y*dist_y);
	// Weights grow with the fourth power of distance, so far neighbours dominate the pull.
	w = sq_dist * sq_dist;
	
	forceX += dist_x * w;
	forceY += dist_y * w;

	forceWeightSum += w;
      }
  }


  /*
   * DATA MEMBERS
   */
  
  private IlvTopologicalMeshLayout  layout;  

  private TopologicalData topologicalData;
  private PositionData positionData;

  private float neighbourSumX = 0;
  private float neighbourSumY = 0;
  
  private float forceX = 0;
  private float forceY = 0;
  private float forceWeightSum;

  private float smoothingFactor;
  private float retentionFactor;

  private float moveThreshold;
}
