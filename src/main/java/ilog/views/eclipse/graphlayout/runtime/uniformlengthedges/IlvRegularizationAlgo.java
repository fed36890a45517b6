package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.FixedNodeInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvGraphLayoutData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PositionData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

import java.io.Serializable;

/**
 * An algorithm that iteratively moves the movable nodes of a graph according
 * to the positions of their neighbours in order to regularize neighbourhoods.
 */
final class IlvRegularizationAlgo implements Serializable {

    private TopologicalData topologicalData;
    private PositionData     positionData;

    // Useful data used by regularize(*)
    private float neighbourSumX  = 0;
    /**
     * These fields are results shared between helper methods and are overwritten for every node,
     * so one instance must not run regularize concurrently.
     */
    private float neighbourSumY  = 0;
    private float accumulatedDx  = 0;
    private float accumulatedDy  = 0;
    private float weightSum;

    /**
     * Iteration stops once the largest move of a pass is at most this value.
     */
    private static final float CONVERGENCE_THRESHOLD = 1f;
    private static final float RELAXATION_FACTOR         = -0.24f;
    
    // TUNING: maximum number of iterations.
    static final int MAX_ITERATIONS               = 50;

    /**
     * Setting indicating the use of
     * {@link #moveNodeToCentroid(int) moveNodeToCentroid(i)}
     * method.
     */
    public static final int SLOW_GOOD       = 0;
    
    /**
     * Setting indicating the use of
     * {@link #moveNodeQuick(int) moveNodeQuick(i)} method.
     */
    public static final int QUICK_BAD       = 1;

    /**
     * Mode used by regularize. It is only assigned here.
     */
    private int layoutMode                    = QUICK_BAD;

    /**
     * Gets the regularization mode.
     */
    public int getMode() {
        return layoutMode;
    }

    /*
     * Moves node i according to the average position of its neighbours.
     */
    private final void moveNodeToCentroid(int i) {
        // Compute sums of neighbour positions
        computeNeighbourSums(i);

        // COMPUTE NEW POSITION
        float vertexPosX;
        float vertexPosY;

        vertexPosX = RELAXATION_FACTOR *
                     (neighbourSumX / topologicalData.getNumberOfNeighbours(i))
                     + RELAXATION_FACTOR * positionData.getXofNode(i);
        vertexPosY = RELAXATION_FACTOR *
                     (neighbourSumY / topologicalData.getNumberOfNeighbours(i))
                     + RELAXATION_FACTOR * positionData.getYofNode(i);

        // Convergence check
        positionData.recordMove(Math.abs(positionData.getXofNode(i) - vertexPosX),
                                Math.abs(positionData.getYofNode(i) - vertexPosY));
        // Move node i to new position
        positionData.setNodePosition(i, vertexPosX, vertexPosY);
    }

    /**
     * Moves node i by the sum of the vectors to its neighbours, each weighted
     * by the fourth power of its length.
     */
    private final void moveNodeQuick(int i) {
        // Weighted sum of the vectors to the neighbours of node i
        accumulateRepulsion(i, positionData.getXofNode(i), positionData.getYofNode(i));

        // Computation of the displacement:
        float Dx, Dy, Sw;
        float vertexPosX, vertexPosY;
        // weightSum is 0 when there are no neighbours or all of them coincide with the node. The
        // node then stays put and no move is recorded.
        if (weightSum > 1e-5) {
            Dx = accumulatedDx;
            Dy = accumulatedDy;
            Sw = weightSum;
            // The step is a quarter of the weighted mean vector. A single neighbour at (10,0)
            // gives L2=100, Dx/(4*Sw)=2.5, which is a quarter of the distance.
            vertexPosX = positionData.getXofNode(i) + Dx / (4 * Sw);
            vertexPosY = positionData.getYofNode(i) + Dy / (4 * Sw);

            // Convergence check
            positionData.recordMove(Math.abs(positionData.getXofNode(i) - vertexPosX), 
                                    Math.abs(positionData.getYofNode(i) - vertexPosY));
            // Move node i to new position
            positionData.setNodePosition(i, vertexPosX, vertexPosY);
        }
    }

    // ----------------------------------------- PRIVATE METHODS-----\

    /* Sums the positions of the neighbours of node i
     *
     */
    private final void computeNeighbourSums(int i) {
        // Reset for each node, because the sums are kept in fields.
        neighbourSumX = neighbourSumY = 0;
        int indexNeighbour;
        int nbrNeighbours = topologicalData.getNumberOfNeighbours(i);
        for (int j = 0; j < nbrNeighbours; j++) {
            indexNeighbour = topologicalData.getNeighbour(i, j); // id of node j
            neighbourSumX = neighbourSumX + positionData.getXofNode(indexNeighbour);
            neighbourSumY = neighbourSumY + positionData.getYofNode(indexNeighbour);
        }
    }

    private final void accumulateRepulsion(int i, float Xi, float Yi) {

        // The fields are zeroed here, so the later += only stores this node's sums.
        accumulatedDx = accumulatedDy = weightSum = 0;

        int indexNeighbour, nbrNeighbours = topologicalData.getNumberOfNeighbours(i);
        float deltaX, deltaY;
        float Dx = 0, Dy = 0, Sw = 0; // !!! TUNING !!!
        float L2_ij = 0;
        for (int j = 0; j < nbrNeighbours; j++) {
            indexNeighbour = topologicalData.getNeighbour(i, j); // id of node j
            deltaX = positionData.getXofNode(indexNeighbour) -
                     positionData.getXofNode(i);
            deltaY = positionData.getYofNode(indexNeighbour) -
                     positionData.getYofNode(i);
            L2_ij = deltaX * deltaX + deltaY * deltaY;
            // Weights grow with the fourth power of the distance, so far neighbours dominate the
            // move.
            Dx += deltaX * (L2_ij * L2_ij);    // !!! TUNING !!!
            Dy += deltaY * (L2_ij * L2_ij);    // !!! TUNING !!!
            Sw += L2_ij * L2_ij;             // !!! TUNING !!!
        }
        accumulatedDx += Dx; // Add to previous sums.
        accumulatedDy += Dy;
        weightSum += Sw;
    }

    // -------------------------------
    // . Main Regularization Algorithm
    // -------------------------------

    /**
     * Main method that moves the movable nodes of the graph by successive
     * placements, until the maximal movement of an iteration is at most 1
     * or the maximal number of iterations is reached.
     * @param gm The graph model.
     * @param socc Decides whether a node should not be moved. It must not
     * be <code>null</code>.
     * @return the number of iterations done.
     * @exception IlvGraphLayoutException if the fixed and movable nodes
     * cannot be identified or if the mode is not supported.
     */
    public final int regularize(IlvGraphModel gm, 
                                  FixedNodeInterface socc)
                           throws IlvGraphLayoutException {
    	
    	if (gm == null) {
            LogResUtil.logAndThrowIllegalArgExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6012E"); //$NON-NLS-1$
        }
        if (socc == null) {
            LogResUtil.logAndThrowIllegalArgExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6763E"); //$NON-NLS-1$
        }
        
        int k = 0; // k = nb of iterations.
        // The layout does nothing and exists only so IlvGraphLayoutData can be built over gm.
        IlvGraphLayout gl = new RegularizationLayout();
        // attach the layout to the original graph.
        gl.attach(gm);

        IlvGraphLayoutData layoutData = new IlvGraphLayoutData(gl, socc);
        layoutData.beforeLayout(true, true, false, false);

        topologicalData = layoutData.getTopologicalData();
        positionData     = layoutData.getPositionData();

        // Separate fixed and movable nodes.
        if (!positionData.identifyFixedAndMoveableNodes(true, false)) {
        	// Raised when positionData cannot split the nodes into fixed and movable ones.
        	LogResUtil.logAndThrowGraphLayoutExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6764E"); //$NON-NLS-1$
        }
        boolean isConverged = false;
        int maxIter = MAX_ITERATIONS; // maximum of iterations
        // Movable nodes occupy the index range startIndex to startIndex + maxI - 1.
        int startIndex = positionData.getFirstIndexOfMoveableNodes();
        int maxI = positionData.getNumberOfMoveableNodes();
        // Nothing can move, so the method returns before any position is written back.
        if (maxI == 0) {
            return 0;
        }
        int type = getMode();
        switch (type) {
        case SLOW_GOOD:
            // A pass runs at most 50 times. Nodes are updated in place, so later nodes in a pass
            // already see the new positions of earlier ones.
            while ((k < maxIter) && (!isConverged)) {
                k++;
                positionData.resetMaxMovementCounter();
                
                for (int i = startIndex; i < startIndex + maxI; i++) {
                    int idNode = positionData.getNodeId(i);
                    // Move to average position of neighbors
                    moveNodeToCentroid(idNode);
                }
                // Check if there is convergence
                isConverged = positionData.getMaxMovement() <= CONVERGENCE_THRESHOLD || isConverged();
            }
            break;
        case QUICK_BAD:
            while (k < maxIter && !isConverged) {
                k++;
                positionData.resetMaxMovementCounter();
                
                for (int i = startIndex; i < startIndex + maxI; i++) {
                    int idNode = positionData.getNodeId(i);
                    // Move by the weighted displacement towards the neighbors
                    moveNodeQuick(idNode);
                }
                // Check if there is convergence
                isConverged = positionData.getMaxMovement() <= CONVERGENCE_THRESHOLD || isConverged();
            }
            break;
        default:
        	// Any mode other than SLOW_GOOD or QUICK_BAD raises a graph layout exception.
        	Object[] messageArguments = new Object[1];
            messageArguments[0] = getMode();

            LogResUtil.logAndThrowGraphLayoutExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6765E" //$NON-NLS-1$
                                                , messageArguments);
        }
        // Positions reach the model only here, after the last pass.
        positionData.placeNodesAtPosition(false);
        // This is at least 1 whenever a node was movable.
        return k; //Number of iterations done.
    }

    /**
     * Returns {@code false}.
     */
    private final boolean isConverged() {
        return false;
    }
    
    private static class RegularizationLayout extends IlvGraphLayout {

        @Override
        public IlvGraphLayout copy() {
            return null;
        }

        @Override
        protected void layout(boolean animate) throws IlvGraphLayoutException {
        }
    }    
}
