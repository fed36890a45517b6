/*
 * Lays out a graph by force simulation inside a rectangular region: each pair of nodes is pushed
 * toward a rest distance, and that distance is shorter for linked pairs than for unlinked ones.
 * layout builds the topological and position data, and prepareLayout derives the region bounds,
 * the rest-length terms and the per-node force and velocity arrays. runLayout then places the
 * moveable nodes one at a time in position-data order. After each placement, relaxSubset repeats
 * applySpringForces over every pair placed so far and updateNodePosition over the moveable ones,
 * until the largest force drops below a threshold, grows too large or the iteration budget runs
 * out. Every loop consults shouldStop, which latches the interrupted flag, and the per-run data
 * references are cleared when the run ends.
 */
package ilog.views.eclipse.graphlayout.runtime.springembedder;

import ilog.views.IlvGraphicVector;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvGraphLayoutData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PositionData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

import java.util.Random;

/**
 * Graph layout of the Spring Embedder style.
 * <p>
 * This layout algorithm allows arranging a graph so that its links all have roughly the same length.
 * The layout algorithm simulates a physical system of nodes and links in which the links are <code>elastic</code> (like a spring)
 * and the nodes repulse one another.
 */
public class IlvSpringEmbedderLayout extends IlvGraphLayout {

    /**
     * Value for the {@link ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout#setLinkStyle}
     * method that indicates that the layout algorithm should use only one segment (<code>straight line</code>)
     * for the links. This is the default style
     */
     public static final int STRAIGHT_LINE_STYLE = 1;

    /**
     *  Value for the {@link ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout#setLinkStyle}
     *  method that indicates that the layout algorithm should not reshape the links.
     */
    public static final int NO_RESHAPE_STYLE = 0;

    /**
     * Graph model and report captured at the start of layout; the report receives the final code.
     */
    private IlvGraphModel graphModel2;
    private IlvGraphLayoutReport layoutReport2;
    /**
     * Per-run helpers built in layout and set to null in its finally block, so they are valid only
     * while a layout runs.
     */
    private IlvGraphLayoutData layoutData;
    private TopologicalData topologicalData;
    private PositionData positionData;

    /**
     * Returned instead of springConstant whenever default parameters are in use; see
     * getSpringConstant.
     */
    static final float DEFAULT_SPRING_CONSTANT = 12;
    private float springConstant;
    static final int DEFAULT_LINK_STYLE = STRAIGHT_LINE_STYLE;
    private int linkStyle;

    /**
     * Results of relaxSubset; runLayout goes on placing nodes only after CONVERGED_STATUS.
     */
    private static final int CONVERGED_STATUS = 1;
    private static final int ENERGY_EXCEEDED_STATUS = 2;
    private static final int ITERATION_LIMIT_STATUS = 3;

    private static final double ITERATION_STEP = 1.0;
    /**
     * relaxSubset compares the largest per-node force magnitude with these limits: below
     * CONVERGENCE_THRESHOLD it stops as converged, and above ENERGY_LIMIT it gives up.
     */
    private static final double ENERGY_LIMIT = 10500.0;
    private static final double CONVERGENCE_THRESHOLD = 2.0;
    /**
     * Multiplied by the node count plus one to bound the iterations of relaxSubset; 10 nodes allow
     * 5500 iterations.
     */
    private static final double ITERATIONS_PER_NODE = 500.0;
    private double maxIterations;

    /**
     * Damping schedule: the weight rises linearly from INITIAL_WEIGHT to FINAL_WEIGHT while the
     * complement falls from COMPLEMENT_WEIGHT by the same amount, so the two always sum to 1.
     */
    private static final double INITIAL_WEIGHT = 0.6;
    private static final double FINAL_WEIGHT = 0.9;
    private static final double MIN_WEIGHT = 0.1;
    private static final double COMPLEMENT_WEIGHT = 0.4;
    /**
     * Pair distances below MIN_DISTANCE are raised to it before dividing. IDEAL_LINK_LENGTH scales
     * the rest lengths, and BOUNDARY_FORCE is the pull per unit that a node lies outside the
     * region.
     */
    private static final double MIN_DISTANCE = 10.0;
    private static final double IDEAL_LINK_LENGTH = 10.0;
    private static final double BOUNDARY_FORCE = 80.0;

    /**
     * Bounds of the region the run works in, set in prepareLayout; every computed position is
     * clamped to them.
     */
    private float regionMinX;
    private float regionMinY;
    private float regionMaxX;
    private float regionMaxY;
    /**
     * Rest-length terms from prepareLayout; applySpringForces adds baseLength to a multiple of
     * lengthScale.
     */
    private double baseLength;
    /**
     * Scales the random jitter in runLayout; it cancels out, so the jitter spans the region size
     * divided by a node-dependent count.
     */
    private static final double RANDOM_RANGE = 32767.0;
    private double lengthScale;
    private double activeSpringConstant;

    /**
     * Counts, plus the position-data index where moveable nodes begin; entries before that index
     * take part in force sums, but updateNodePosition is never called for them.
     */
    private int fixedNodeCount;
    private int moveableNodeCount;
    private int firstMoveableIndex;
    /**
     * Indexed by node id, not by position-data order; reused across runs when the node count
     * matches.
     */
    private double[] forceX;
    private double[] forceY;
    private double[] velocityX;
    private double[] velocityY;
    /**
     * Set after the first prepareLayout so that later runs can reuse the arrays.
     */
    private boolean layoutPrepared;
    private PercCompleteController percentController;
    /**
     * Latched by shouldStop once the allowed time elapses or a stop is requested; cleared only at
     * the start of layout.
     */
    private boolean interrupted;

    /**
     * Constructs an empty spring embedder layout.
     */
    public IlvSpringEmbedderLayout() {
        super();
    }

    /**
     * @hide
     */
    protected void init() {
        // Defaults: spring constant 12, straight-line links, an allowed time of 1000000 and a 1000
        // by 1000 region at the origin.
        super.init();
        this.springConstant = DEFAULT_SPRING_CONSTANT;
        this.linkStyle = DEFAULT_LINK_STYLE;
        this.setAllowedTime(1000000L);
        this.setLayoutRegion(new IlvRect(0, 0, 1000, 1000));

    }

    /**
     * Copy constructor.
     */
    public IlvSpringEmbedderLayout(IlvSpringEmbedderLayout layout) {
        super(layout);
    }
    /**
     * @hide
     */
    public IlvGraphLayout copy() {
        return new IlvSpringEmbedderLayout(this);
    }

    /**
     * @hide
     */
    public void copyParameters(IlvGraphLayout layout) {
        // Only this class's two parameters are copied here, and only when the source is also a
        // spring embedder; they pass through the setters, so onParameterChanged runs for each
        // value that differs.
        super.copyParameters(layout);
        if (layout instanceof IlvSpringEmbedderLayout) {
            IlvSpringEmbedderLayout other = (IlvSpringEmbedderLayout) layout;
            setSpringConstant(other.getSpringConstant());
            setLinkStyle(other.getLinkStyle());
        }
    }
    /**
     * @hide
     */
    protected boolean isLayoutOfConnectedComponentsEnabledByDefault() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsPreserveFixedNodes() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsLayoutRegion() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsRandomGenerator() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsAnimation() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsMemorySavings() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsAllowedTime() {
        return true;
    }
   /**
     * @hide
     */
    public final boolean supportsStopImmediately() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsPercentageComplete() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsLayoutOfConnectedComponents() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsLinkConnectionBox() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsLinkClipping() {
        return true;
    }
    /**
     * @hide
     */
    public final boolean supportsSaveParametersToNamedProperties() {
        return true;
    }

    private final void prepareLayout(IlvRect asignedRegion) {
        double widthScale, heightScale, layoutRegionScale;
        // Opens the first progress step, sized by the link count; runLayout opens the final one
        // later.
        percentController.startStep(10, topologicalData.getNumberOfLinks());
        regionMinX = asignedRegion.x;
        regionMinY = asignedRegion.y;
        regionMaxX = asignedRegion.x + asignedRegion.width;
        regionMaxY = asignedRegion.y + asignedRegion.height;
        // widthScale here is the region width divided by 3.5 and by IDEAL_LINK_LENGTH, and it is
        // kept in layoutRegionScale.
        widthScale = (regionMaxX - regionMinX)/3.5/IDEAL_LINK_LENGTH;
        heightScale = (regionMaxY - regionMinY)/3.5/IDEAL_LINK_LENGTH;
        layoutRegionScale = widthScale;
        lengthScale = (widthScale + heightScale)*0.5;


        // baseLength averages width/7 and height/7; a 1000 by 1000 region gives about 142.86.
        widthScale = (regionMaxX-regionMinX)/(3.5*2.0);
        heightScale = (regionMaxY-regionMinY)/(3.5*2.0);
        baseLength = (widthScale+heightScale)*0.5;
        activeSpringConstant = getSpringConstant();
        // Arrays are reused only when already allocated for the same node count, and are then
        // zeroed so that no force or velocity carries over from an earlier run.
        if (layoutPrepared && topologicalData.getNumberOfNodes()==forceX.length) {
            // already created just reset values
            for (int j=0; j<forceX.length; j++) {
                forceX[j] = 0;
                forceY[j] = 0;
                velocityX[j] = 0;
                velocityY[j] = 0;
            }
        }
        else {
            forceX = new double[topologicalData.getNumberOfNodes()];
            forceY = new double[topologicalData.getNumberOfNodes()];
            velocityX = new double[topologicalData.getNumberOfNodes()];
            velocityY = new double[topologicalData.getNumberOfNodes()];
        }
        // lengthScale ends up as the width-based value from above, about 28.57 for a width of
        // 1000. With baseLength 142.86 and spring constant 12, an unlinked pair then rests at
        // about 428.6 and a linked pair at about 85.7.
        lengthScale = layoutRegionScale;

        // Fills the fixed and moveable counts and the first moveable index read below; a false
        // result aborts the layout with a RuntimeException.
        if (!positionData.identifyFixedAndMoveableNodes(false, false)) {
            throw new RuntimeException("could not compute moveable nodes (Spring Embedder Layout)");
        }
        fixedNodeCount = positionData.getNumberOfFixedNodes();
        moveableNodeCount = positionData.getNumberOfMoveableNodes();
        firstMoveableIndex = positionData.getFirstIndexOfMoveableNodes();
        layoutPrepared = true;
    }

    /**
     * Zeros the velocities of the moveable entries from firstMoveableIndex through stopIndex
     * inclusive, in position-data order.
     */
    private final void resetVelocities(int stopIndex) {
        int j,nodeId;
        for (j=firstMoveableIndex; j<=stopIndex; j++) {
            nodeId = positionData.getNodeId(j);
            velocityX[nodeId] = 0;
            velocityY[nodeId] = 0;
        }
    }

    /**
     * Zeros the forces of every entry from index 0 through stopIndex, fixed ones included, because
     * applySpringForces adds to both ends of each pair.
     */
    private final void resetForces(int stopIndex) {
        int j,i;
        for (j=0; j<=stopIndex; j++) {
            i = positionData.getNodeId(j);
            forceX[i] = 0;
            forceY[i] = 0;
        }
    }

    /**
     * @hide
     */
    protected void layout(boolean noAnimationNecessary) throws IlvGraphLayoutException {
        // A fresh progress controller and a cleared interrupted flag for each run, since
        // shouldStop never clears the flag.
        percentController = new PercCompleteController();
        percentController.setStepEstimation(2);
        interrupted = false;
        graphModel2 = getGraphModel();
        layoutReport2 = getLayoutReport();

        // Link checks run before the layout data is built; see checkAppropriateLink for the codes.
        checkAppropriateLinks();
        layoutData = new IlvGraphLayoutData(this);
        layoutData.beforeLayout(true,false,false,isMemorySavings());
        topologicalData = layoutData.getTopologicalData();
        positionData = layoutData.getPositionData();
        if ((topologicalData == null) || (positionData == null))
            throw new RuntimeException("could not initialize internal data (Spring Embedder Layout)");

        // With nothing to move, the report gets code 5, the same code an uninterrupted finished
        // run sets, and nothing else happens.
        if (topologicalData.isNoMoveableNode()) {
            // no moveable nodes -> initialize layout report and return
            layoutReport2.setCode(5);
            return;
        }

        // The topological data may adjust the computed region before prepareLayout turns it into
        // bounds and scales.
        IlvRect asignedRegion = getCalcLayoutRegion();
        asignedRegion = topologicalData.getModifiedLayoutRegion(asignedRegion);
        prepareLayout(asignedRegion);

        // Checked again, because prepareLayout fills the moveable count from the position data.
        if (moveableNodeCount<1) {
            // no moveable nodes -> initialize layout report and return
            layoutReport2.setCode(5);
            return;
        }
        // The straight-line style removes bends before placement, and runLayout clips the links
        // afterwards.
        if (getLinkStyle()==STRAIGHT_LINE_STYLE)
            ReshapeLinkUtil.deleteIntermediatePointsOnLinks(graphModel2,this,false);
        // The finally block drops the per-run data even when runLayout throws.
        try {
            runLayout(noAnimationNecessary);
        }
        finally {
            layoutData = null;
            topologicalData = null;
            positionData = null;
        }
    }

    private void runLayout(boolean noAnimationNecessary) throws IlvGraphLayoutException {

        double sumOfNeighborsX, sumOfNeighborsY;
        double sumOfNonNeighborsX, sumOfNonNeighborsY;
        boolean hasNeighbor, hasNonNeighbor;
        int neighborCount, nonNeighborCount;
        double suggestedX, suggestedY, regionCenterX, regionCenterY;
        int i, j, k, l, outerLimit;
        double unitLengthX, unitLengthY, shiftX, shiftY;
        int returnStatus;
        double tempX = 0.0, tempY = 0.0;

        Random rnd;
        // A seeded generator gives repeatable jitter and therefore repeatable layouts.
        if (isUseSeedValueForRandomGenerator())
            rnd = new Random(getSeedValueForRandomGenerator());
        else
            rnd = new Random();
        boolean animate = isAnimate();

        regionCenterX = regionMinX+(regionMaxX-regionMinX)/2;
        regionCenterY = regionMinY+(regionMaxY-regionMinY)/2;
        // One random-range unit of the region; below it is multiplied back by a value spanning
        // RANDOM_RANGE, so the jitter width is the region size divided by (i+fixedNodeCount+5).
        unitLengthX = (regionMaxX-regionMinX)/RANDOM_RANGE;
        unitLengthY = (regionMaxY-regionMinY)/RANDOM_RANGE;

        // Progress advances by one point for each moveable node placed.
        percentController.startFinalStep(90, moveableNodeCount);
        outerLimit = firstMoveableIndex+moveableNodeCount;

        // Incremental placement: each moveable entry in position-data order gets a start position
        // from the entries before it, then all entries up to it are relaxed together.
        positioning:
            for (l=firstMoveableIndex; l<outerLimit; l++) {
                // shouldStop returns false once time is up or a stop is requested, so a false
                // result ends the run.
                if (!shouldStop())
                    break positioning;

                tempX = tempY = 0.0;
                i=positionData.getNodeId(l);
                sumOfNeighborsX = 0.0;
                sumOfNeighborsY = 0.0;
                sumOfNonNeighborsX = 0.0;
                sumOfNonNeighborsY = 0.0;
                hasNeighbor = false;
                hasNonNeighbor = false;
                neighborCount = 0;
                nonNeighborCount = 0;
                influence:
                    for (j=0; j<l;j++) {
                        if (!shouldStop())
                            break influence;
                        k = positionData.getNodeId(j);

                        if (topologicalData.getLinkId(i,k)<0) {
                            hasNonNeighbor = true;
                            sumOfNonNeighborsX += positionData.getXofNode(k);
                            sumOfNonNeighborsY += positionData.getYofNode(k);
                            nonNeighborCount++;
                        }
                        else {
                            hasNeighbor = true;
                            sumOfNeighborsX += positionData.getXofNode(k);
                            sumOfNeighborsY += positionData.getYofNode(k);
                            neighborCount++;
                        }
                        callLayoutStepPerformedIfNeeded();
                    }
                if (hasNeighbor) {
                    sumOfNeighborsX = sumOfNeighborsX/neighborCount;
                    sumOfNeighborsY = sumOfNeighborsY/neighborCount;
                }
                if (hasNonNeighbor) {
                    sumOfNonNeighborsX = sumOfNonNeighborsX/nonNeighborCount;
                    sumOfNonNeighborsY = sumOfNonNeighborsY/nonNeighborCount;
                }
                // Start position: the region center when no earlier entry exists; the linked
                // centroid when all earlier entries are linked; the unlinked centroid mirrored
                // through the region center when none are linked; otherwise the unlinked centroid
                // mirrored through the linked centroid. For example, linked at (100,100) and
                // unlinked at (300,100) give (-100,100) before clamping.
                if (!hasNeighbor && !hasNonNeighbor) {
                    suggestedX = regionCenterX;
                    suggestedY = regionCenterY;
                }
                else {
                    if (!hasNonNeighbor) {
                        suggestedX = sumOfNeighborsX;
                        suggestedY = sumOfNeighborsY;
                    }
                    else if (!hasNeighbor) {
                        suggestedX = 2*regionCenterX-sumOfNonNeighborsX;
                        suggestedY = 2*regionCenterY-sumOfNonNeighborsY;
                    }
                    else {
                        suggestedX = 2*sumOfNeighborsX-sumOfNonNeighborsX;
                        suggestedY = 2*sumOfNeighborsY-sumOfNonNeighborsY;
                    }
                }
                // Jitter shrinks with node id: in a 1000-wide region with no fixed nodes, the
                // offset is uniform within about ±100 for id 0 and about ±33 for id 10.
                shiftX = unitLengthX/(i+fixedNodeCount+5);
                shiftY = unitLengthY/(i+fixedNodeCount+5);
                suggestedX = suggestedX+shiftX*(rnd.nextDouble()*RANDOM_RANGE-0.5*RANDOM_RANGE);
                suggestedY = suggestedY+shiftY*(rnd.nextDouble()*RANDOM_RANGE-0.5*RANDOM_RANGE);
                // Clamping keeps the jittered start position inside the region.
                if (suggestedX<regionMinX)
                    suggestedX = regionMinX;
                if (suggestedX>regionMaxX)
                    suggestedX = regionMaxX;
                if (suggestedY<regionMinY)
                    suggestedY = regionMinY;
                if (suggestedY>regionMaxY)
                    suggestedY = regionMaxY;
                positionData.setNodePosition(i,(float)suggestedX,(float)suggestedY);
                // Relaxes every entry from index 0 through l; fixed ones only push on the others.
                returnStatus = relaxSubset(l);
                // With animation, positions are pushed to the model after each placement; without
                // it, once at the end.
                if (animate)
                    positionData.placeNodesAtPositionInAnimation(noAnimationNecessary);
                // Any outcome other than convergence ends placement, including the iteration limit
                // or a stop; entries not reached yet are not placed by this loop.
                if (returnStatus!=CONVERGED_STATUS)
                    break positioning;

                percentController.addPoints(1);
                percentController.notifyPercentageComplete(this);
                callLayoutStepPerformedIfNeeded();
            } // CL positioning
        percentController.stopAll();
        increasePercentageComplete(100);
        layoutStepPerformed();
        // Code 6 when shouldStop ever latched the interrupted flag, otherwise 5.
        layoutReport2.setCode(interrupted? 6 : 5);

        if (!animate)
            positionData.placeNodesAtPosition(noAnimationNecessary);
        // Links were straightened before placement; here they are clipped to the final node
        // positions.
        if (getLinkStyle()==STRAIGHT_LINE_STYLE)
            clipAllLinks(true,noAnimationNecessary);
    }

    private final int relaxSubset(int stopIndex) {
        int i, j1, j2;
        double iterationNumber;
        double maxDistance,weight,complement,aforce;

        callLayoutStepPerformedIfNeeded();

        //inner loop
        maxIterations = ITERATIONS_PER_NODE*(topologicalData.getNumberOfNodes()+1);
        // Each relaxation starts from rest, and forces are cleared again in every iteration.
        resetVelocities(stopIndex);
        iterationNumber=0;

        while (iterationNumber<maxIterations) {
            if (!shouldStop())
                break;
            resetForces(stopIndex);
            // At iteration t of max, weight = 0.6 + 0.3*t/max and complement = 0.4 - 0.3*t/max.
            // The carried-over velocity share (1-weight) and the force factor both fall from 0.4
            // to 0.1, damping motion more as the run goes on; halfway both are 0.25.
            weight = INITIAL_WEIGHT+((FINAL_WEIGHT-INITIAL_WEIGHT)*iterationNumber)/maxIterations;
            complement = COMPLEMENT_WEIGHT-((FINAL_WEIGHT-INITIAL_WEIGHT)*iterationNumber)/maxIterations;

            // Each unordered pair among indices 0 through stopIndex is visited once, so one
            // iteration costs about n*n/2 force evaluations.
            attraction:
                for (j1=0; j1<=stopIndex;j1++) {
                    if (!shouldStop())
                        break attraction;
                    i = positionData.getNodeId(j1);
                    for (j2 = j1+1; j2<=stopIndex; j2++) {
                        applySpringForces(stopIndex,i,positionData.getNodeId(j2));
                    }
                    // the next statement slows down the execution for big graphs but is importent to be responsive
                    callLayoutStepPerformedIfNeeded();
                } // CL attraction
            // Only moveable entries move, and the largest force magnitude among them decides the
            // outcome.
            maxDistance = 0.0;
            repulsion:
                for (j1=firstMoveableIndex; j1<=stopIndex;j1++) {
                    if (!shouldStop())
                        break repulsion;
                    aforce = updateNodePosition(positionData.getNodeId(j1), weight,complement);
                    if (aforce>maxDistance)
                        maxDistance = aforce;
                } // CL repulsion
            // Both tests use force magnitudes, not displacements; for example, a largest force of
            // 1.5 counts as converged.
            if (maxDistance<CONVERGENCE_THRESHOLD)
                return CONVERGED_STATUS;
            if (maxDistance>ENERGY_LIMIT)
                return ENERGY_EXCEEDED_STATUS;
            iterationNumber = iterationNumber+ITERATION_STEP;
            callLayoutStepPerformedIfNeeded();
        } // while
        // Also reached when shouldStop ended the while loop early.
        return ITERATION_LIMIT_STATUS;
    }

    /**
     * Accumulates into the arrays indexed by node id; resetForces clears them each iteration.
     */
    private final void addForce(int nodeIndex, double forceX1, double forceY1) {
        forceX[nodeIndex] = forceX[nodeIndex]+forceX1;
        forceY[nodeIndex] = forceY[nodeIndex]+forceY1;
    }

    /**
     * Adds equal and opposite forces to i and j in proportion to how far their distance d differs
     * from the rest length lij. The factor is divided by stopIndex+fixedNodeCount, so more nodes
     * give weaker forces per pair. relaxSubset calls this only when stopIndex is at least 1, so
     * the divisor is positive. For d=200, lij=428.6 and a divisor of 10, the factor is
     * (428.6-200)/200/10, about 0.114.
     */
    private final void applySpringForces(int stopIndex, int i, int j) {
        double dx, dy;
        double d;
        double lij, fx, fy, repulsionFactor;

        dx = positionData.getDistX(i,j);
        dy = positionData.getDistY(i,j);
        d = LayoutUtil.getDistance(dx,dy);
        // Raising d to MIN_DISTANCE avoids dividing by zero for coincident nodes and bounds the
        // factor.
        if (d<MIN_DISTANCE) {
            d = MIN_DISTANCE;
        }

        // Unlinked pairs rest at baseLength + 10*lengthScale; linked pairs rest shorter by
        // springConstant*lengthScale.
        if (topologicalData.getLinkId(i,j)<0)
            lij = baseLength+IDEAL_LINK_LENGTH*lengthScale;
        else
            lij = baseLength+(IDEAL_LINK_LENGTH-activeSpringConstant)*lengthScale;

        repulsionFactor = (lij-d)/d/(stopIndex+fixedNodeCount);
        fx = repulsionFactor*dx;
        fy = repulsionFactor*dy;
        addForce(i,fx,fy);
        addForce(j,-fx,-fy);
    }
    /**
     * First adds a boundary pull for any overshoot; for example, x lying 5 units left of
     * regionMinX adds 400 to the x force. It then damps the velocity, moves the node by the mean
     * of old and new velocity, clamps it to the region and returns the magnitude of the total
     * force, boundary pull included.
     */
    private final double updateNodePosition(int nodeId, double weight, double reciprocalWeight) {
        double xi,vx,vxi;
        double yi,vy,vyi;
        double ax, ay, dif;

        dif = (positionData.getXofNode(nodeId)-regionMinX);
        if (dif<0) {
            addForce(nodeId, -dif*BOUNDARY_FORCE, 0);
        }
        dif = (positionData.getXofNode(nodeId)-regionMaxX);
        if (dif>0) {
            addForce(nodeId, -dif*BOUNDARY_FORCE, 0);
        }
        dif = (positionData.getYofNode(nodeId)-regionMinY);
        if (dif<0) {
            addForce(nodeId, 0, -dif*BOUNDARY_FORCE);
        }
        dif = (positionData.getYofNode(nodeId)-regionMaxY);
        if (dif>0) {
            addForce(nodeId, 0, -dif*BOUNDARY_FORCE);
        }

        vx=velocityX[nodeId];
        vy=velocityY[nodeId];
        // With weight 0.6, complement 0.4, old velocity 0 and force 10, the new velocity is 4 and
        // the node moves by 2.
        vxi = (1.0-weight)*vx+reciprocalWeight*forceX[nodeId];
        vyi = (1.0-weight)*vy+reciprocalWeight*forceY[nodeId];
        velocityX[nodeId]=vxi;
        velocityY[nodeId]=vyi;

        xi = positionData.getXofNode(nodeId)+0.5*(vx+vxi);
        yi = positionData.getYofNode(nodeId)+0.5*(vy+vyi);

        if (xi<regionMinX)
            xi = regionMinX;
        if (xi>regionMaxX)
            xi = regionMaxX;
        if (yi<regionMinY)
            yi = regionMinY;
        if (yi>regionMaxY)
            yi = regionMaxY;
        positionData.setNodePosition(nodeId, (float)xi, (float) yi);

        ax = forceX[nodeId];
        ay = forceY[nodeId];
        return LayoutUtil.getDistance(ax,ay);
    }

    /**
     * Returns true while the layout may go on; once time elapses or a stop is requested it sets
     * interrupted, which stays set for the rest of the run.
     */
    private final boolean shouldStop() {
        if (isLayoutTimeElapsed() || isStoppedImmediately())
            interrupted = true;
        return !interrupted;
    }

    /**
     * Changes the value of the spring constant.
     * The default value is 12.
     * @param constant the new <code>springConstant</code> value
     */
    public void setSpringConstant(float constant) {
        // Negative values are ignored without error, and onParameterChanged runs only on an actual
        // change.
        if (constant<0) {
            return;
        }
        if (constant != springConstant) {
            springConstant = constant;
            onParameterChanged("SpringConstant");
        }
    }
    /**
     Returns the value of the spring constant.
     * @return the current value of the <code>springConstant</code>
     */
    public float getSpringConstant() {
        // In default-parameter mode the stored value is ignored but kept.
        return isUseDefaultParameters()?DEFAULT_SPRING_CONSTANT:springConstant;
    }

    /**
     * Changes the value of the style option for links.
     * @param option the style option for links. Possible values are:
     * {@link ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout#STRAIGHT_LINE_STYLE}
     * and {@link ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout#NO_RESHAPE_STYLE}.
     */
    public void setLinkStyle(int option) {
        // Any value other than the two style constants is rejected with IllegalArgumentException.
        if (option != STRAIGHT_LINE_STYLE && option!=NO_RESHAPE_STYLE)
            throw new IllegalArgumentException("unsupported style option: "+option);
        if (option != linkStyle) {
            this.linkStyle = option;
            onParameterChanged("LinkStyle");
        }
    }

    /**
     * Returns the current value of the style option for links.
     * @see #setLinkStyle
     */
    public int getLinkStyle() {
        return isUseDefaultParameters()?DEFAULT_LINK_STYLE:linkStyle;
    }
    /**
     * @hide
     */
    public int checkAppropriateLink(Object link) {
        // The no-reshape style accepts every link. Otherwise, bit 1 marks a link the model will
        // not reshape when link checks are enabled, and connection-check bits are ORed in when a
        // link clip interface is set.
        if (getLinkStyle()==NO_RESHAPE_STYLE)
            return 0;
        int code = 0;
        IlvGraphModel gm = getGraphModel();
        // link cannot be reshaped
        if (gm.isLinkCheckEnabled() && !gm.isReshapeableLink(link,true))
            code |= 1;
        if (getLinkClipInterface() != null) {
            code |= LayoutUtil.CheckAppropriateLinkConnection(link, gm);
        }
        return code;
    }
    /**
    * @hide
    */
    public IlvGraphicVector getMovingNodes() {
        return LayoutUtil.getDefaultMovingNodes(getGraphModel());
    }

    /**
     * @hide
     */
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String propertyName, boolean asStyle) {
        return new IlvSpringEmbedderLayoutGrapherProperty(propertyName,this,asStyle);
    }
}
