package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvAutoLayoutHandler;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericIndexedSet;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericQuadtreeObjectInterface;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutLabelProperty;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutManagerProperty;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelMovementPolicy;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModelWithRotation;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelingModelEvent;
import ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil.LabelingUtil;
import ilog.views.util.internal.IlvEmptyEnumeration;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Simulated annealing label layout class.
 * <p>
 * This layout uses the simulated annealing approach to minimize a cost
 * function. The cost is computed from the overlaps of the labels with
 * the obstacles and with each other.
 *
 * @see ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvObstacleOffsetInterface
 * @see ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelMovementPolicy
 */

public class IlvAnnealingLabelLayout
    extends IlvLabelLayout
 {

    /**
     * The instance id is part of the key, so several layouts on the same model keep separate
     * descriptors and obstacle label lists.
     */
    private final String labelDescriptorKey = "__ilvSimulatedAnnealingLayoutLabelDescriptor" + getInstanceId();
    private final String obstacleLabelsKey = "__ilvSimulatedAnnealingLayoutLabelsAtObstacle" + getInstanceId();

    static final int DEFAULT_ALLOWED_ITERATIONS = 500;
    static final int DEFAULT_MAX_FAIL_ITERATIONS = 20;
    static final float DEFAULT_MIN_IMPROVEMENT_PERCENTAGE = 0.5f;
    static final int DEFAULT_NUMBER_ITERATIONS_FOR_MIN_IMPROVEMENT = 5;
    static final boolean DEFAULT_USE_QUADTREE = true;
    static final float DEFAULT_LABEL_OFFSET = 0f;
    static final float DEFAULT_OBSTACLE_OFFSET = 0f;
    static final boolean DEFAULT_AUTO_UPDATE = false;
    static final IlvAnnealingLabelDescriptorProvider DEFAULT_LABEL_DESCRIPTOR_PROVIDER = null;
    static final IlvLabelMovementPolicy DEFAULT_LABEL_MOVEMENT_POLICY = null;
    static final IlvObstacleOffsetInterface DEFAULT_OBSTACLE_OFFSET_INTERFACE = null;
    static final IlvAutoLayoutHandler DEFAULT_AUTO_LAYOUT_HANDLER = null;

    private int allowedNumberOfIterations;
    private int maxNumberOfFailIterations;
    private float minImprovementPercentageToContinue;
    private int numberIterationsForMinImprovement;
    private boolean useQuadtree;
    private float labelOffset;
    private float obstacleOffset;
    private boolean autoUpdate;
    private IlvAnnealingLabelDescriptorProvider labelDescriptorProvider;
    private IlvLabelMovementPolicy labelMovementPolicy;
    private IlvObstacleOffsetInterface obstacleOffsetInterface;
    private IlvAutoLayoutHandler autoLayoutHandler;

    private boolean skipAnnealing;
    private boolean overlapFree;
    private IlvGenericIndexedSet quadtree;
    private IlvAnnealingLabelDescriptor[] labelDescriptors;
    private int labelCount;
    private IlvAnnealingObjectDescriptor[] obstacleDescriptors;
    private int obstacleCount;
    private ApplyObject quadtreeApplier;
    private float maxOffset;

    private static final float ANNEALING_PROGRESS_BASE = 5;
    private static final float ANNEALING_PROGRESS_RANGE = 70;
    private static final float PLACEMENT_PROGRESS_RANGE = 15;
    private static final float UNUSED_PROGRESS_RANGE = 10;


    /**
     * Creates a new <code>IlvAnnealingLabelLayout</code> object.
     */
    public IlvAnnealingLabelLayout() 
	{
    }

    /**
     * Creates a new <code>IlvAnnealingLabelLayout</code> object.
     * @param layout <code>IlvAnnealingLabelLayout</code>, which will be copied.
     */
    public IlvAnnealingLabelLayout(IlvAnnealingLabelLayout layout) 
	{
        super(layout);
    }

    @Override
    protected void init() {
        super.init();
        
        allowedNumberOfIterations = DEFAULT_ALLOWED_ITERATIONS;
        maxNumberOfFailIterations = DEFAULT_MAX_FAIL_ITERATIONS;
        minImprovementPercentageToContinue = DEFAULT_MIN_IMPROVEMENT_PERCENTAGE;
        numberIterationsForMinImprovement = DEFAULT_NUMBER_ITERATIONS_FOR_MIN_IMPROVEMENT;
        useQuadtree = DEFAULT_USE_QUADTREE;
        labelOffset = DEFAULT_LABEL_OFFSET;
        obstacleOffset = DEFAULT_OBSTACLE_OFFSET;
        autoUpdate = DEFAULT_AUTO_UPDATE;
        autoLayoutHandler = DEFAULT_AUTO_LAYOUT_HANDLER;
        labelMovementPolicy = DEFAULT_LABEL_MOVEMENT_POLICY;
        obstacleOffsetInterface = DEFAULT_OBSTACLE_OFFSET_INTERFACE;
        labelDescriptorProvider = DEFAULT_LABEL_DESCRIPTOR_PROVIDER;
    }

    @Override
    public IlvLabelLayout copy() 
	{
        return new IlvAnnealingLabelLayout(this);
    }

    /**
     * Values are copied through the setters, so a parameter-change notification fires only for
     * values that differ.
     */
    @Override
    public void copyParameters(IlvLabelLayout layout) 
	{
        super.copyParameters(layout);
        if (layout instanceof IlvAnnealingLabelLayout) {
            IlvAnnealingLabelLayout layout2 = (IlvAnnealingLabelLayout) layout;
            setAllowedNumberOfIterations(layout2.getAllowedNumberOfIterations());
            setMaxNumberOfFailIterations(layout2.getMaxNumberOfFailIterations());
            setMinImprovementPercentageToContinue(layout2.getMinImprovementPercentageToContinue());
            setNumberIterationsForMinImprovement(layout2.getNumberIterationsForMinImprovement());
            setUseQuadtree(layout2.isUseQuadtree());
            setLabelOffset(layout2.getLabelOffset());
            setObstacleOffset(layout2.getObstacleOffset());
            setAutoUpdate(layout2.isAutoUpdate());
            setAutoLayoutHandler(layout2.getAutoLayoutHandler());
            setLabelMovementPolicy(layout2.getLabelMovementPolicy());
            setObstacleOffsetInterface(layout2.getObstacleOffsetInterface());
            setLabelDescriptorProvider(layout2.getLabelDescriptorProvider());
        }
    }

    @Override
    public synchronized void detach() 
	{
        // Cached arrays and the quadtree are dropped so that a detached layout holds no references
        // to model objects.
        super.detach();
        clearCachedState();
    }

    @Override
    public void cleanLabel(IlvLabelingModel model, Object label)
	{
        super.cleanLabel(model, label);

        // The label is removed from its obstacle list before the descriptor property is cleared,
        // because the removal needs the descriptor's related obstacle.
        IlvAnnealingLabelDescriptor descriptor = findLabelDescriptor(label);
        removeLabelFromObstacle(descriptor);
        if (descriptor != null)
            descriptor.removeLayout(this);
        model.setProperty(label, labelDescriptorKey, null);
    }

    @Override
    public void cleanObstacle(IlvLabelingModel model, Object obstacle)
	{
        super.cleanObstacle(model, obstacle);

        model.setProperty(obstacle, obstacleLabelsKey, null);
    }

    private void clearCachedState() {
        quadtree = null;
        labelDescriptors = null;
        obstacleDescriptors = null;
        quadtreeApplier = null;
    }

    @Override
    public void contentsChanged(LabelingModelEvent event)
	{
        super.contentsChanged(event);
        
        Object objectOrLabel = event.getObstacleOrLabel();
        IlvLabelingModel labelingModel = getLabelingModel();
        // Events raised while a layout runs are ignored. Only obstacle events with bit 2 or 0x10
        // and label events with bit 4 are handled. A later matching test replaces the list built
        // by an earlier one.
        if (isAutoUpdate() && labelingModel != null && !isLayoutRunning(true)) {
            Vector list = null; 
            if ((event.getType() & 2) != 0
                && objectOrLabel != null && labelingModel.isObstacle(objectOrLabel))
                list = collectObstacleLabels(objectOrLabel);
            if ((event.getType() & 0x10) != 0
                && objectOrLabel != null && labelingModel.isObstacle(objectOrLabel))
                list = collectObstacleLabels(objectOrLabel);
            if ((event.getType() & 4) != 0
                && objectOrLabel != null && labelingModel.isLabel(objectOrLabel)) {
                list = new Vector();
                list.add(objectOrLabel);
            }
            if (list != null) {
                IlvAutoLayoutHandler alh = getAutoLayoutHandler();
                if (alh != null)
                    alh.performAutoLayout(this, list);
                else {
                    Enumeration e = list.elements();
                    while (e.hasMoreElements()) {
                        Object label = e.nextElement();
                        updateLabelPosition(label, true);
                    }
                }
            }
        }
    }

    /**
     * This returns the cached Vector itself, not a copy. When nothing is cached, it asks the
     * provider for the labels of the obstacle and fetches their descriptors, which registers them,
     * and then reads the cache again.
     */
    private Vector collectObstacleLabels(Object obstacle) {
        IlvLabelingModel labelingModel = getLabelingModel();
        Vector vector = (Vector)labelingModel.getProperty(obstacle, obstacleLabelsKey);
        if (vector != null)
            return vector;

        IlvAnnealingLabelDescriptorProvider ldp = getLabelDescriptorProvider();
        if (ldp == null)
            return null;

        Enumeration e = ldp.getLabels(this, obstacle);
        if (e == null)
            return null;
        
        // fetching the descriptors registers the labels at their obstacles
        while (e.hasMoreElements())
            getLabelDescriptor(e.nextElement());

        return (Vector)labelingModel.getProperty(obstacle, obstacleLabelsKey);
    }

    /**
     * Sets the auto layout handler that will be used to update the label positions 
     * when the auto update mode is active.
     * @param autoLayoutHandler an auto layout handler
     * @see #isAutoUpdate
     * @see ilog.views.eclipse.graphlayout.runtime.IlvAutoLayoutHandler
     */
    public void setAutoLayoutHandler(IlvAutoLayoutHandler autoLayoutHandler) {
        if (autoLayoutHandler != this.autoLayoutHandler) {
            this.autoLayoutHandler = autoLayoutHandler;
            onParameterChanged("AutoLayoutHandler");
        }
    }

    /**
     * Returns the auto layout handler.
     * @return the auto layout handler
     */
    public IlvAutoLayoutHandler getAutoLayoutHandler() {
        return autoLayoutHandler;
    }

    /**
     * Updates the position of one label from its current path location and
     * distance from the path.
     * @param label a label object
     * @param redraw passed to the labeling model when the label is moved
     */
    public void updateLabelPosition(Object label, boolean redraw) {
        // This recomputes the bounds from the stored path location and distance and moves the
        // label. It does not run any overlap search.
        IlvLabelingModel labelingModel = getLabelingModel();
        if (labelingModel == null)
            return;
        if (!labelingModel.isLabel(label))
            return;
        IlvAnnealingLabelDescriptor descriptor = getLabelDescriptor(label);
        if (descriptor == null)
            return;
        descriptor.initialize(labelingModel);
        
        descriptor.setPosition(descriptor.getActPathLocation(), 
			       descriptor.getActDistFromPath());
        Rectangle2D.Float r = descriptor.getBounds();
	labelingModel.moveLabel(descriptor.getObject(), r.x, r.y, redraw);
    }

    @Override
    protected void layout(boolean immediate) 
	{
	int reportCode = 5;
        this.overlapFree = false;

        IlvLabelingModel labelingModel = getLabelingModel();
        
        // The quadtree is only built when the model declares that overlaps depend on bounding
        // boxes. Otherwise every cost is computed against all labels and obstacles directly.
        if (isUseQuadtree() && labelingModel.isBoundingBoxDependent()) {
            // The quadtree indexes descriptors by their current bounds. Every later position
            // change has to remove the descriptor and add it again, or lookups would use stale
            // bounds.
            quadtree = new IlvGenericIndexedSet(20, 20, new IlvGenericQuadtreeObjectInterface() {
		    public IlvRect boundingBox(Object obj) {
			IlvAnnealingObjectDescriptor d = (IlvAnnealingObjectDescriptor)obj;
			return d.computeBounds(labelingModel);
		    }
		});
            // The applier is only created together with the quadtree. computeLabelCostWithQuadtree
            // relies on both being non-null.
            quadtreeApplier = new ApplyObject(labelingModel, getLabelOffset(), getObstacleOffset(), getObstacleOffsetInterface());
        } else
            quadtree = null;

        maxOffset = Math.max(getLabelOffset(), getObstacleOffset());

        // skipAnnealing is cleared by the collectors when any obstacle or label bounds are away
        // from the origin, or when there are fewer than 10 obstacles or 10 labels. It therefore
        // only survives for 10 or more of each, all at (0,0).
        skipAnnealing = true;
        collectObstacleDescriptors();
        collectLabelDescriptors();

        // Registration must follow both collect steps, because it walks the descriptor arrays they
        // fill.
        registerLabelsInQuadtree();

        // Fixed flags have to be set before the distribution and annealing steps, which skip fixed
        // labels. They are cleared again afterwards so they do not carry over into the next run.
        if (getLabelMovementPolicy() != null)
            applyLabelMovementPolicy();
        else
            resetLabelFlags();

        distributeLabelsAlongPath();
        runAnnealing();
        refineLabelPositions();
        refineDistancesFromPath();

        resetLabelFlags();

        if (isStoppedPrematurely()) {
	    if (overlapFree)
		reportCode = 6;
	    else
		reportCode = 7;
	}

        // Labels are moved before the cached arrays are dropped, because the move reads the
        // descriptor array.
        moveLabelsToComputedPositions(immediate);

        clearCachedState();

        // Refreshing only needs the labeling model and the descriptors stored as properties, so it
        // can run after the cached state is cleared.
        refreshAllLabelsOfObstacles();
        increasePercentageComplete(100);
	layoutStepPerformed();
	getLayoutReport().setCode(reportCode);
    }
    
    /**
     * The array is sized from getObstaclesCount. obstacleCount is then reset to the number
     * actually enumerated.
     */
    private void collectObstacleDescriptors() 
	{
        IlvLabelingModel labelingModel = getLabelingModel();
        
        obstacleCount = labelingModel.getObstaclesCount();
        obstacleDescriptors = new IlvAnnealingObjectDescriptor[obstacleCount];
        Enumeration e = labelingModel.getObstacles();
        int i = 0;
        while (e.hasMoreElements()) {
            Object obstacle = e.nextElement();
            if (labelingModel.isPolylineObstacle(obstacle))
                obstacleDescriptors[i] = new IlvAnnealingPolylineObstacleDescriptor(obstacle, labelingModel.boundingBox(obstacle), labelingModel);
            else
                obstacleDescriptors[i] = new IlvAnnealingObstacleDescriptor(obstacle, labelingModel.boundingBox(obstacle));
            
            Rectangle2D.Float r = obstacleDescriptors[i].getBounds();
            if (r.x != 0 || r.y != 0)
                skipAnnealing = false;
            i++;
        }
        obstacleCount = i;

        if (obstacleCount < 10)
            skipAnnealing = false;
    }

    /**
     * Labels without a descriptor are skipped, so entries beyond labelCount stay null. Loops must
     * use labelCount and not the array length.
     */
    private void collectLabelDescriptors() {
        IlvLabelingModel labelingModel = getLabelingModel();
        
        labelCount = labelingModel.getLabelsCount();
        labelDescriptors = new IlvAnnealingLabelDescriptor[labelCount];
        Enumeration e = labelingModel.getLabels();
        int i = 0;
        while (e.hasMoreElements()) {
            Object label = e.nextElement();
            IlvAnnealingLabelDescriptor descriptor = getLabelDescriptor(label);
            if (descriptor != null) {
                labelDescriptors[i] = descriptor;
                descriptor.initialize(labelingModel);
                Rectangle2D.Float r = descriptor.getBounds();
                if (r.x != 0 || r.y != 0)
                    skipAnnealing = false;
                i++;
            }
        }
	labelCount = i;
        if (labelCount < 10)
            skipAnnealing = false;
    }

    private void applyLabelMovementPolicy() {
        IlvLabelMovementPolicy labelMovementPolicy = getLabelMovementPolicy();
        IlvLabelingModel labelingModel = getLabelingModel();
    
        synchronized(labelMovementPolicy) {
            if (labelMovementPolicy instanceof IlvOverlappingLabelMovementPolicy)
                ((IlvOverlappingLabelMovementPolicy)labelMovementPolicy).setLayout(this);
            for (int i = 0; i < labelCount; i++) {
                IlvAnnealingLabelDescriptor descriptor = labelDescriptors[i];
                descriptor.setFixed(!labelMovementPolicy.allowMove(labelingModel, descriptor.getLabel()));
            }
        }
    }

    /**
     * This gives each non-fixed label a starting position. Labels sharing a related obstacle are
     * spread evenly along the path, so they do not all start at the preferred location.
     */
    private void distributeLabelsAlongPath() {
        int []labelToObstacleIndex = new int[labelCount];
	int []obstacleIndexLabelCount = new int[labelCount];
	int []obstacleIndexActLabelCount = new int[labelCount];

	for (int i = 0; i < labelCount; i++)
	    labelToObstacleIndex[i] = i;

	// labels sharing a related obstacle are mapped to the first label of that obstacle
	for (int i = 0; i < labelCount; i++) {
	    Object obstacle = getRelatedObstacleOf(labelDescriptors[i]);
	    if (obstacle != null) {
		for (int j = 0; j < labelCount; j++) {
		    if (obstacle == getRelatedObstacleOf(labelDescriptors[j])) {
			labelToObstacleIndex[i] = j;
			break;
		    }
		}
                // Progress runs from 0 to 4 during grouping and from 4 to 5 during spreading.
                // Annealing reports within 5–75, position refinement within 75–90, and the two
                // distance passes within 90–95 and 95–100.
                increasePercentageComplete((int)(4.0*i/labelCount));
                callLayoutStepPerformedIfNeeded();
                if (isStoppedPrematurely())
                    return;
	    }
	}

	// obstacleIndexLabelCount is indexed by the first label of each obstacle group and includes
	// fixed labels. Only non-fixed labels advance the per-group counter.
	for (int i = 0; i < labelCount; i++) {
	    obstacleIndexActLabelCount[i] = 0;
	    obstacleIndexLabelCount[labelToObstacleIndex[i]]++;
	}

	// spread the labels of the same obstacle along the path
	for (int i = 0; i < labelCount; i++) {
	    IlvAnnealingLabelDescriptor d = labelDescriptors[i];
	    if (!d.fixed) {
		int obstacleIndex = labelToObstacleIndex[i];
		double maxLabelPos = d.getMaxPathLocation();
		// The k-th of n labels in a group starts at preferred + max*k/n. With 3 labels, max 90 and
		// preferred 0, they start at 0, 30 and 60.
		setLabelPosition(d, d.getPreferredPathLocation() + maxLabelPos*obstacleIndexActLabelCount[obstacleIndex] / obstacleIndexLabelCount[obstacleIndex], d.getPreferredDistFromPath());
		obstacleIndexActLabelCount[obstacleIndex]++;
                increasePercentageComplete((int)(5.0*(0.8 + 0.2*i/labelCount)));
                callLayoutStepPerformedIfNeeded();
                if (isStoppedPrematurely())
                    return;
	    }
	}
    }


    /**
     * Only point and polyline label descriptors have a related obstacle. Any other descriptor is
     * treated as having none.
     */
    private final Object getRelatedObstacleOf(IlvAnnealingLabelDescriptor descriptor) 
    {
	if (descriptor instanceof IlvAnnealingPointLabelDescriptor)
	    return ((IlvAnnealingPointLabelDescriptor)descriptor).getRelatedObstacle();
	else if (descriptor instanceof IlvAnnealingPolylineLabelDescriptor) 
	    return ((IlvAnnealingPolylineLabelDescriptor)descriptor).getRelatedObstacle();
	else
	    return null;
    }


    
    private void registerLabelsInQuadtree() {
        if (quadtree == null)
            return;
        int i;
        for (i = 0; i < labelCount; i++)
            quadtree.addObject(labelDescriptors[i]);
        for (i = 0; i < obstacleCount; i++)
            quadtree.addObject(obstacleDescriptors[i]);
    }

    private void runAnnealing() 
	{
	if (isStoppedPrematurely()) 
	    return;

	Random random;
	// Without a user seed, the generator is seeded with 0, so repeated runs on the same input give
	// the same result.
	if (isUseSeedValueForRandomGenerator())
	    random = new Random(getSeedValueForRandomGenerator());
	else
	    random = new Random(0);

	// The iteration count starts at 1.5 per label, is raised to a fifth of the longest path, and
	// is then capped. For example, 40 labels give 60, a maximum path location of 500 raises it to
	// 100, and the default cap of 500 leaves it at 100.
	int numIterations = 3*labelCount/2;
	int maxNumFailIterations = getMaxNumberOfFailIterations();
	float nrvScaleFactorAtStart = 0.5f;
	int numFailIterations = 0;

	double totalCost = computeTotalOverlapCost();
	double initialTotalCost = totalCost;

	// With no overlap at all there is nothing to improve. overlapFree stays false in that case.
	if (totalCost == 0.0)
	    return;

	// A negative total is replaced by Double.MAX_VALUE so that the improvement percentage and
	// progress ratios stay non-negative.
	if (totalCost < 0.0)
	    totalCost = Double.MAX_VALUE;

	double maxPathLocation = 0.0;
	for (int i=0;i<labelCount;i++) {
	    double mpl = labelDescriptors[i].getMaxPathLocation();
	    if (mpl > maxPathLocation)
		maxPathLocation = mpl;
	}
	
	if (numIterations < (int)(0.2*maxPathLocation))
	    numIterations = (int)(0.2*maxPathLocation);

	if (numIterations > getAllowedNumberOfIterations())
	    numIterations = getAllowedNumberOfIterations();

	// When skipAnnealing survives the collection phase, only a single annealing pass is made.
	if (skipAnnealing)
	    numIterations = 1;

	// A percentage of 0 turns the windowed improvement test off entirely.
	double[] totalImprovements = null;
	if (getMinImprovementPercentageToContinue() > 0f) {
	    totalImprovements = new double[getNumberIterationsForMinImprovement()];
	    for (int i = 0; i < totalImprovements.length; i++)
		totalImprovements[i] = Double.MAX_VALUE;
	}

	for (int it=0;it<numIterations;it++) {
	    boolean changesOccurred = false;
	    // The search radius shrinks linearly from half of the range down to nearly zero. With 100
	    // iterations the factor is 0.5 at it=0, 0.25 at it=50 and 0.005 at it=99, so late
	    // iterations only try small moves.
	    float nvrFactor = nrvScaleFactorAtStart*(numIterations-it)/numIterations;
	    double improvementOfIteration = 0.0;
	    boolean improvementOccurred = false;
    
	    for (int j=0;j<labelCount;j++) {
		IlvAnnealingLabelDescriptor p = labelDescriptors[j];
		if (p.fixed)
		    continue;
		    
		maxPathLocation = p.getMaxPathLocation();

		double oldLabelPos = p.getActPathLocation();
		float oldNormalVectorOffset = p.getActDistFromPath();
		double cost = computeLabelCost(p, true, true);
		if (cost == 0.0)
		    continue;
		Rectangle2D.Float r = p.getBounds();
		float oldX = r.x,oldY = r.y;
		changesOccurred = true;
		
		// random candidate around the preferred position
		float preferredNormalVectorOffset = p.getPreferredDistFromPath();
		float upperDiff = nvrFactor*preferredNormalVectorOffset;
		float lowerDiff = nvrFactor*(p.getMaxDistFromPath() - preferredNormalVectorOffset);
		// The offset candidate is drawn from [preferred - f*preferred, preferred + f*(max -
		// preferred)]. With preferred 10, max 30 and f 0.5, that is [5, 20], so it never goes
		// below 0 or above the maximum distance from the path.
		float preferredOffset = preferredNormalVectorOffset - upperDiff + random.nextFloat()*(upperDiff + lowerDiff);
		double diff = (1.0 - 2.0*random.nextDouble())*maxPathLocation*nvrFactor;
		double preferredLabelPos = p.getPreferredPathLocation() + diff;
		setLabelPosition(p, preferredLabelPos, preferredOffset);
		double preferredCost = computeLabelCost(p, true, true);
		Rectangle2D.Float r1 = p.getBounds();
		float preferredX = r1.x,preferredY = r1.y;

		// random candidate around the current position
		float actNormalVectorOffset = oldNormalVectorOffset;
		upperDiff = nvrFactor*actNormalVectorOffset;
		lowerDiff = nvrFactor*(p.getMaxDistFromPath() - actNormalVectorOffset);
		float newNormalVectorOffset = actNormalVectorOffset - upperDiff + random.nextFloat()*(upperDiff + lowerDiff);
		diff = (1.0 - 2.0*random.nextDouble())*maxPathLocation*nvrFactor;
		// A move along the path from the current position is kept at length 1 or more in either
		// direction, so that a tiny factor still produces a candidate that differs from the
		// current one.
		if (diff > 0.0 && diff < 1.0)
		    diff = 1.0;
		if (diff < 0.0 && diff > -1.0)
		    diff = -1.0;
		setLabelPosition(p, oldLabelPos + diff, newNormalVectorOffset);
		double newCost = computeLabelCost(p, true, true);

		// The candidate near the preferred position wins ties against both the current cost and
		// the other candidate. That label now sits at the second candidate, so the first one has
		// to be put back explicitly.
		if (preferredCost <= cost && preferredCost <= newCost) {
		    restoreLabelPosition(p, preferredX, preferredY, preferredLabelPos, preferredOffset);
		    double costChange = preferredCost - cost;
		    // totalCost is a running estimate updated by per-label deltas. It is not recomputed,
		    // so it drifts from computeTotalOverlapCost as the positions of other labels change.
		    totalCost += costChange;
		    if (costChange < 0.0)
			improvementOccurred = true;
		    improvementOfIteration += -costChange;
		} else if (newCost <= cost) {
		    double costChange = newCost - cost;
		    totalCost += costChange;
		    if (costChange < 0.0)
			improvementOccurred = true;
		    improvementOfIteration += -costChange;
		} else
		    restoreLabelPosition(p, oldX, oldY, oldLabelPos, oldNormalVectorOffset);

		// The layout stops as soon as the estimated total cost drops to 0.1 or less, even in the
		// middle of an iteration.
		if (totalCost <= 0.1) {
		    overlapFree = true;
		    return;
		}
	    }
	    overlapFree = true;
	    
	    // If every movable label already had zero cost during this iteration, nothing was tried
	    // and further iterations cannot change anything.
	    if (!changesOccurred)
		return;

	    // numFailIterations counts consecutive iterations without any cost decrease. One improving
	    // iteration resets it.
	    if (improvementOccurred) 
		numFailIterations = 0;
	    else if (++numFailIterations >= maxNumFailIterations)
		return;
	    
	    // stop if the improvement over the last iterations is too small
	    if (totalImprovements != null) {
		// This is a ring buffer over the last N iterations. Slots start at Double.MAX_VALUE, so
		// the percentage test cannot stop the loop until N iterations have filled it. With N=5, a
		// summed improvement of 2 and totalCost 1000, the result is 0.2%, which is below the
		// default 0.5 and stops the loop.
		totalImprovements[it%totalImprovements.length] = improvementOfIteration;
		double improvement = 0.0;
		for (int i = 0; i < totalImprovements.length; i++) {
		    if (totalImprovements[i] == Double.MAX_VALUE) {
			improvement = Double.MAX_VALUE;
			break;
		    }
		    improvement += totalImprovements[i];
		}
		if (improvement*100.0/totalCost < getMinImprovementPercentageToContinue())
		    return;
	    }

	    // The progress value blends cost reduction and elapsed iterations, each weighted by half,
	    // inside the 70-point annealing range starting at 5.
	    increasePercentageComplete((int)(ANNEALING_PROGRESS_BASE + ANNEALING_PROGRESS_RANGE*(0.5 - 0.5*totalCost/initialTotalCost + 0.5*it/numIterations)));
	    callLayoutStepPerformedIfNeeded();
	    if (isStoppedPrematurely())
		return;
	}
    }

	
    /**
     * For each costly label, this samples the whole path at the current distance and keeps the
     * cheapest sample. The search ends early at zero cost.
     */
    private void refineLabelPositions() {
	if (isStoppedPrematurely()) 
	    return;

	for (int j = 0;j < labelCount;j++) {
	    IlvAnnealingLabelDescriptor p = labelDescriptors[j];
	    if (p.fixed)
		continue;

	    double maxPathLocation,pos,newPos;
	    maxPathLocation = p.getMaxPathLocation();
		    
	    pos = p.getActPathLocation();
	    float oldVecOffset = p.getActDistFromPath();
	    Rectangle2D.Float r = p.getBounds();
	    float x = r.x,y = r.y;
	    double cost = computeLabelCost(p, true, true);
	    boolean improvementOccured = true;
	 
	    // About one sample is taken every 2 path units. For example, a maximum of 100 gives 50
	    // samples at 0, 2, …, 98. A path shorter than 2 gives no samples.
	    int num_iterations = (int)(0.5*maxPathLocation);
	    if (num_iterations > getAllowedNumberOfIterations())
		num_iterations = getAllowedNumberOfIterations();
	    if (cost > 0f) {
		// sample the path at regular intervals
		for (int i=0;i<num_iterations;i++) {
		    newPos = ((double)i*maxPathLocation)/num_iterations;
		    setLabelPosition(p, newPos, oldVecOffset);
		    double newCost = computeLabelCost(p, true, true);
		    if (newCost < cost) {
			pos = newPos;
			cost = newCost;
			x = r.x; y = r.y;
			improvementOccured = true;
			if (cost <= 0f)
			    break;
		    } else
			improvementOccured = false;
		}

		if (!improvementOccured)
		    restoreLabelPosition(p,x,y,pos,oldVecOffset);
	    }
		
            increasePercentageComplete((int)((ANNEALING_PROGRESS_BASE +
					      ANNEALING_PROGRESS_RANGE +
					      PLACEMENT_PROGRESS_RANGE*j/
					      labelCount)));
            callLayoutStepPerformedIfNeeded();
            if (isStoppedPrematurely())
                return;
	}
    } 
	
    /**
     * This moves labels in 5 steps, first toward their preferred distance and then toward their
     * preferred position. A step that raises the cost is undone, while a step with equal cost is
     * kept.
     */
    private void refineDistancesFromPath() {
	if (isStoppedPrematurely()) 
	    return;

	int nstages = 5;
	boolean done = true;
	// Start values are captured before the stages, so each stage interpolates from the same start
	// and does not compound. A start of 20 and a preferred value of 10 give 18, 16, 14, 12 and 10.
	float[] distsFromPath = new float[labelCount];
	for (int j = 0;j < labelCount;j++) {
	    IlvAnnealingLabelDescriptor p = labelDescriptors[j];
	    if (p.fixed)
		continue;
	    distsFromPath[j] = p.getActDistFromPath();
	    if (p.getActDistFromPath() != p.getPreferredDistFromPath())
		done = false;
	}
	// move the labels stepwise towards their preferred distance from the path
	if (!done) {
	    for (int i = 0;i < nstages;i++) {
		for (int j = 0;j < labelCount;j++) {
		    IlvAnnealingLabelDescriptor p = labelDescriptors[j];
		    if (p.fixed)
			continue;
		    
		    float preferredDist = p.getPreferredDistFromPath();
		    double pos = p.getActPathLocation();
		    float oldVecOffset = p.getActDistFromPath();
		    double cost = computeLabelCost(p, true, true);
		    Rectangle2D.Float r = p.getBounds();
		    float oldX = r.x,oldY = r.y;
		    setLabelPosition(p, pos,  distsFromPath[j] -
				     ((float)(i+1)/(float)nstages)*(distsFromPath[j] - preferredDist));
		    double newCost = computeLabelCost(p, true, true);
		    if (newCost > cost) 
			restoreLabelPosition(p,oldX,oldY,pos,oldVecOffset);
		}
		increasePercentageComplete((int)((ANNEALING_PROGRESS_BASE +
						  ANNEALING_PROGRESS_RANGE +
						  PLACEMENT_PROGRESS_RANGE +
						  5f*i/nstages)));
        callLayoutStepPerformedIfNeeded();
		if (isStoppedPrematurely())
		    return;
	    }
	}

	double[] pathLocations = new double[labelCount];
	done = true;
	for (int j=0; j<labelCount; j++) {
	    IlvAnnealingLabelDescriptor p = labelDescriptors[j];
	    if (p.fixed) continue;

	    pathLocations[j] = p.getActPathLocation();
	    distsFromPath[j] = p.getActDistFromPath();
	    if ((p.getActPathLocation() != p.getPreferredPathLocation()) ||
		(p.getActDistFromPath() != p.getPreferredDistFromPath()))
		done = false;
	}
		
	// move the labels stepwise towards their preferred position
	if (!done) {
	    for (int i = 0;i < nstages;i++) {
		for (int j = 0;j < labelCount;j++) {
		    IlvAnnealingLabelDescriptor p = labelDescriptors[j];
		    if (p.fixed) continue;

		    double oldPos = p.getActPathLocation();
		    float oldVecOffset = p.getActDistFromPath();
		    double cost = computeLabelCost(p, true, true);
		    Rectangle2D.Float r = p.getBounds();
		    float oldX = r.x,oldY = r.y;
		    if (quadtree != null) {
			quadtree.quadtreeRemove(p);
			
			// The quadtree remove/add is written inline here because setTowardsPreferredPosition
			// bypasses setLabelPosition.
			p.setTowardsPreferredPosition(pathLocations[j], distsFromPath[j], i, nstages);
			
			quadtree.quadtreeAdd(p);
		    } else
			p.setTowardsPreferredPosition(pathLocations[j], distsFromPath[j], i, nstages);
		    
		    double newCost = computeLabelCost(p, true, true);
		    if (newCost > cost) {
			restoreLabelPosition(p,oldX,oldY,oldPos,oldVecOffset);
		    }
		}
                increasePercentageComplete((int)((ANNEALING_PROGRESS_BASE +
						  ANNEALING_PROGRESS_RANGE +
						  PLACEMENT_PROGRESS_RANGE +
						  5f +
						  5f*i/nstages)));
                callLayoutStepPerformedIfNeeded();
                if (isStoppedPrematurely())
                    return;
	    }
	}
    }

    private void resetLabelFlags() {
        for (int i = 0; i < labelCount; i++)
            labelDescriptors[i].fixed = false;
    }

    /**
     * Each position change is wrapped in a quadtree remove/add pair to keep the descriptor in the
     * cell that matches its new bounds.
     */
    private void setLabelPosition(IlvAnnealingLabelDescriptor p, double pathLocation, float distFromPath) {
        if (quadtree != null) {
            quadtree.quadtreeRemove(p);
            p.setPosition(pathLocation, distFromPath);
            quadtree.quadtreeAdd(p);
        } else
            p.setPosition(pathLocation, distFromPath);
        
    }
    
    /**
     * This puts back a saved position without recomputing it. The bounds origin and the path
     * parameters are restored together so they stay consistent.
     */
    private void restoreLabelPosition(IlvAnnealingLabelDescriptor p, float x, float y, double pathLocation, float distFromPath) {
        if (quadtree != null) {
            quadtree.quadtreeRemove(p);
            p.updatePosition(x,y);
            p.setActPathLocation(pathLocation);
            p.setActDistFromPath(distFromPath);
            quadtree.quadtreeAdd(p);
        } else {
            p.updatePosition(x,y);
            p.setActPathLocation(pathLocation);
            p.setActDistFromPath(distFromPath);
        }
    }

    /**
     * Each label pair is counted once (j > i), and each overlap is squared. Obstacle costs are
     * then added per label with considerLabels false, so label pairs are not counted a second
     * time.
     */
    final double computeTotalOverlapCost() {
        IlvLabelingModel labelingModel = getLabelingModel();
        double totalCost = 0f;

        float labelOffset = getLabelOffset();

        if (labelingModel instanceof IlvLabelingModelWithRotation) {
            IlvLabelingModelWithRotation modelWithRotation = (IlvLabelingModelWithRotation)labelingModel;
            for (int i=0; i<labelCount; i++) {
                IlvAnnealingLabelDescriptor p1 = labelDescriptors[i];
                Object label1 = p1.getObject();
                IlvRect r1 = p1.getBounds();
                double angle1 = p1.getRotation(labelingModel, r1);
                for (int j=i+1; j<labelCount; j++) {
                    IlvAnnealingLabelDescriptor p2 = labelDescriptors[j];
                    Object label2 = p2.getObject();
                    IlvRect r2= p2.getBounds();
                    double angle2 = p2.getRotation(labelingModel, r2);
		    double overlapCost = modelWithRotation.getLabelOverlap(label1, r1, angle1, label2, r2, angle2, labelOffset);
                    totalCost += overlapCost * overlapCost;
                }
            }
        } else {
            for (int i=0; i<labelCount; i++) {
                IlvAnnealingObjectDescriptor p1 = labelDescriptors[i];
                IlvRect r1 = p1.getBounds();
                for (int j=i+1; j<labelCount; j++) {
                    IlvAnnealingObjectDescriptor p2 = labelDescriptors[j];
                    IlvRect r2= p2.getBounds();
                    double overlapCost = labelingModel.getLabelOverlap(p1.getObject(), r1, p2.getObject(), r2, labelOffset);
                    totalCost += overlapCost * overlapCost;
                }
            }
        }
        
        for (int i=0; i<labelCount; i++) {
            totalCost += computeLabelCost(labelDescriptors[i], false, true);
        }
        return totalCost;
    }

    /**
     * considerLabels adds label–label overlaps. With forReal false, the label offset and obstacle
     * minimum distances are taken as 0, so only true overlaps count.
     */
    final double computeLabelCost(IlvAnnealingLabelDescriptor p, boolean considerLabels, boolean forReal) 
	{
	return (quadtree==null) ? computeLabelCostDirect(p,considerLabels,forReal) :
	    computeLabelCostWithQuadtree(p,considerLabels,forReal);
    }

    /**
     * Cost of one label is its path offset plus the squared overlap with every other label (when
     * considerLabels) and with every obstacle the descriptor considers.
     */
    final double computeLabelCostDirect(IlvAnnealingLabelDescriptor p, boolean considerLabels, boolean forReal) 
    {
        IlvLabelingModel labelingModel = getLabelingModel();
        IlvRect r1 = p.getBounds();
	Object label1 = p.getObject();
	double angle1 = p.getRotation(labelingModel, r1);
	double costIncrease = p.getPathOffset();

	if (considerLabels) {
	    float labelOffset = forReal ? getLabelOffset() : 0;
	    if (labelingModel instanceof IlvLabelingModelWithRotation) {
		for (int j=0; j<labelCount; j++) {
		    IlvAnnealingLabelDescriptor p2 = labelDescriptors[j];
		    if (p != p2) {
			Object label2 = p2.getObject();
			IlvRect r2= p2.getBounds();
			double angle2 = p2.getRotation(labelingModel, r2);
			double overlapCost = ((IlvLabelingModelWithRotation)labelingModel).getLabelOverlap(label1, r1, angle1, label2, r2, angle2, labelOffset);
			costIncrease += overlapCost * overlapCost;
		    }
		}
	    } else {
		for (int j=0; j<labelCount; j++) {
		    IlvAnnealingObjectDescriptor p2 = labelDescriptors[j];
		    if (p != p2) {
			double overlapCost = labelingModel.getLabelOverlap(label1, r1, p2.getObject(), p2.getBounds(), labelOffset);
			costIncrease += overlapCost * overlapCost;
		    }
		}
	    }
	}

	float obstacleOffset = getObstacleOffset();
	IlvObstacleOffsetInterface obstacleOffsetInterface = getObstacleOffsetInterface();
	for (int j=0; j<obstacleCount; j++) {
	    IlvAnnealingObjectDescriptor p2 = obstacleDescriptors[j];
	    if (p.considerObstacle(p2.getObject())) {
                float minDist = (forReal) ? computeObstacleMinDistance(p, p2, obstacleOffset, obstacleOffsetInterface, labelingModel) : 0;
		double overlapCost = p2.getOverlap(label1, r1, angle1, labelingModel, minDist);
		costIncrease += overlapCost * overlapCost;
	    }
	}
	return costIncrease;
    }
	 
    /**
     * This gives the same cost as computeLabelCostDirect, but it only visits descriptors whose
     * bounds intersect the search area. The area is widened by the larger offset so objects within
     * offset distance are still found. Bounds of (0,0,10,10) with maxOffset 3 are searched as
     * (-3,-3,16,16).
     */
    final double computeLabelCostWithQuadtree(IlvAnnealingLabelDescriptor p, boolean considerLabels, boolean forReal) 
    {
	// enlarge the search area by the largest offset
	IlvRect ex = p.getBounds();
	if (maxOffset != 0f) {
	    ex = new IlvRect(ex);
	    ex.x -= maxOffset;
	    ex.width += 2f*maxOffset;
	    ex.y -= maxOffset;
	    ex.height += 2f*maxOffset;
	}

	// The single applier is shared by all queries. All of its fields must be set before each
	// mapIntersects call, and it accumulates the cost into _result starting from the path offset.
	quadtreeApplier._labelDescriptor = p;
	quadtreeApplier._angle = p.getRotation(getLabelingModel(), p.getBounds());
	quadtreeApplier._includeLabels = considerLabels;
	quadtreeApplier._considerOffsets = forReal;
	quadtreeApplier._result = p.getPathOffset();
	quadtree.mapIntersects(ex, quadtreeApplier, null);

	return quadtreeApplier._result;
    }

    /**
     * The tighter of the descriptor minimum and the interface offset is used, clamped at 0. A
     * descriptor value of 5 and an interface value of 2 give 2. An interface value of -1 gives 0.
     */
    static float computeObstacleMinDistance(IlvAnnealingLabelDescriptor p,
                                              IlvAnnealingObjectDescriptor obstacle,
                                              float obstacleOffset,
                                              IlvObstacleOffsetInterface obstacleOffsetInterface,
                                              IlvLabelingModel labelingModel)
    {
        float minDist = p.getMinDist(obstacle.getObject(), obstacleOffset);
        if (obstacleOffsetInterface != null) {
            float minDist2 = obstacleOffsetInterface.getOffset(labelingModel, p.getObject(), obstacle.getObject());
            if (minDist2 < minDist)
                minDist = minDist2;
        }
        if (minDist < 0f)
            return 0f;
        return minDist;
    }

    /**
     * Rotation is written after the move, and only for models that support rotation.
     */
    final void moveLabelsToComputedPositions(boolean immediate) {
        IlvLabelingModel labelingModel = getLabelingModel();
        IlvLabelingModelWithRotation model1 = null;
        if (labelingModel instanceof IlvLabelingModelWithRotation)
            model1 = (IlvLabelingModelWithRotation)labelingModel;
        for (int i = 0; i < labelCount; i++) {
        	IlvAnnealingLabelDescriptor p = labelDescriptors[i];
            IlvRect r = p.getBounds();
            labelingModel.moveLabel(p.getObject(), r.x, r.y, immediate);
            if (model1 != null)
                model1.setRotation(p.getObject(), p.getRotation(labelingModel, r));
        }
    }
    
    private void addLabelToObstacle(IlvAnnealingLabelDescriptor descriptor) {
        if (descriptor == null)
            return;
        Object label = descriptor.getLabel();
        Object obstacle = descriptor.getRelatedObstacle();
        IlvLabelingModel labelingModel = getLabelingModel();
        if (label == null || obstacle == null || labelingModel == null)
            return;
        
        // The same Vector instance is stored back each time. A label appears at most once in the
        // list.
        Vector vector = (Vector)labelingModel.getProperty(obstacle, obstacleLabelsKey);
        if (vector == null) {
            vector = new Vector(2,2);
            vector.addElement(label);
        } else if (!vector.contains(label))
            vector.addElement(label);
        labelingModel.setProperty(obstacle, obstacleLabelsKey, vector);
    }

    private void removeLabelFromObstacle(IlvAnnealingLabelDescriptor descriptor)
	{
        if (descriptor == null)
            return;
        Object label = descriptor.getLabel();
        Object obstacle = descriptor.getRelatedObstacle();
        IlvLabelingModel labelingModel = getLabelingModel();
        if (label == null || obstacle == null || labelingModel == null)
            return;
        
        Vector vector = (Vector)labelingModel.getProperty(obstacle, obstacleLabelsKey);
        if (vector == null)
            return;
        vector.removeElement(label);
        // An empty list is dropped, so getLabelsOfObstacle returns the empty enumeration.
        // collectObstacleLabels will then query the provider again.
        if (vector.size() == 0)
            labelingModel.setProperty(obstacle, obstacleLabelsKey, null);
    }

    /**
     * Returns an enumeration of all labels registered at the given obstacle.
     * If no labels are found, an empty enumeration is returned.
     * @param obstacle The obstacle for which to get the labels.
     * @return An enumeration of the labels of the obstacle.
     */
    public Enumeration getLabelsOfObstacle(Object obstacle)
    {
	IlvLabelingModel labelingModel = getLabelingModel();
	Vector vector =(labelingModel != null) ? (Vector) labelingModel.getProperty(obstacle,obstacleLabelsKey) : null;
	return vector == null ? IlvEmptyEnumeration.instance : vector.elements();
    }

    /**
     * Refreshes all labels of the specified obstacle in the internal structures
     * used by this layout. This method calls the
     * <code>getRelatedObstacle</code> method of all labels to find
     * the labels that could belong to the specified obstacle.
     * @param obstacle The obstacle for which to refresh labels.
     * @see #getLabelsOfObstacle
     */
    public void refreshLabelsOfObstacle(Object obstacle) {
	Enumeration e = getLabelingModel().getLabels();
	while (e.hasMoreElements()) {
	    IlvAnnealingLabelDescriptor p = getLabelDescriptor(e.nextElement());
	    if (p != null && p.getRelatedObstacle() == obstacle) {
		removeLabelFromObstacle(p);
		addLabelToObstacle(p);
	    }
	}
    }

    /**
     * Refreshes the labels of all obstacles in the internal structures
     * used by this layout. This method calls the
     * <code>getRelatedObstacle</code> method for all labels.
     * @see #getLabelsOfObstacle
     */
    public void refreshAllLabelsOfObstacles() {
	// Calling getLabelDescriptor here may create descriptors through the provider. A null
	// descriptor is ignored by both helpers.
	Enumeration e = getLabelingModel().getLabels();
	while (e.hasMoreElements()) {
	    IlvAnnealingLabelDescriptor p = getLabelDescriptor(e.nextElement());
	    removeLabelFromObstacle(p);
	    addLabelToObstacle(p);
	}
    }

    /**
     * The descriptor's object is set to the label before it is stored. The old descriptor is read
     * before the property is overwritten, so it can be unregistered from its obstacle and from
     * this layout.
     */
    public void setLabelDescriptor(Object label, IlvAnnealingLabelDescriptor ld) 
    {
        LabelingUtil.CheckInputLabel(this, label, null);
        IlvLabelingModel labelingModel = getLabelingModel();

        if (ld != null)
            ((IlvAnnealingObjectDescriptor)ld).object = label;

        IlvAnnealingLabelDescriptor oldDescriptor = findLabelDescriptor(label);

	labelingModel.setProperty(label, labelDescriptorKey, ld);

        IlvAnnealingLabelDescriptor newDescriptor = findLabelDescriptor(label);
        removeLabelFromObstacle(oldDescriptor);
        addLabelToObstacle(newDescriptor);
        boolean descriptorChanged = false;
        // addLayout and removeLayout are only called when the descriptor instance actually
        // changes. Setting the same descriptor again does not register it twice.
        if (oldDescriptor != newDescriptor) {
            descriptorChanged = true;
            if (oldDescriptor != null)
                oldDescriptor.removeLayout(this);
            if (newDescriptor != null) 
                newDescriptor.addLayout(this);
        }

        // keep the position of the label if the new descriptor refers to the same obstacle
        if (isAutoUpdate() && 
            oldDescriptor != null &&
            newDescriptor != null &&
            oldDescriptor != newDescriptor &&
            oldDescriptor.getRelatedObstacle() == newDescriptor.getRelatedObstacle()) {
            newDescriptor.initialize(labelingModel);
            newDescriptor.setPosition(oldDescriptor.getActPathLocation(),
                                      oldDescriptor.getActDistFromPath());
        }
        if (descriptorChanged)
            onParameterChanged(label, "LabelDescriptor");
    }

    /**
     * Returns the {@link ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor}
     * of the specified label.
     * @param label the label whose label descriptor is to be retrieved
     * @return a label descriptor
     */
    public IlvAnnealingLabelDescriptor getLabelDescriptor(Object label) {
        // Descriptors are created lazily from the provider and stored through setLabelDescriptor.
        // That call also adds the label to its obstacle's list.
        IlvAnnealingLabelDescriptor descriptor = findLabelDescriptor(label);
        if (descriptor != null)
            return descriptor;
        IlvAnnealingLabelDescriptorProvider provider = getLabelDescriptorProvider();
        if (provider != null) {
            descriptor = provider.getLabelDescriptor(this, label);
            if (descriptor != null) {
                setLabelDescriptor(label, descriptor);
            }
        }
        return descriptor;
    }

    private IlvAnnealingLabelDescriptor findLabelDescriptor(Object label) {
        return (IlvAnnealingLabelDescriptor)getLabelingModel().getProperty(label, labelDescriptorKey);
    }

    /**
     * Sets the label descriptor provider used by this layout.
     * The provider supplies the
     * {@link ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor}
     * of labels that have none yet.
     *
     * @param labelDescriptorProvider The label descriptor provider.
     */
    public final void setLabelDescriptorProvider(IlvAnnealingLabelDescriptorProvider labelDescriptorProvider) {
        if (labelDescriptorProvider != this.labelDescriptorProvider) {
            this.labelDescriptorProvider = labelDescriptorProvider;
            onParameterChanged("LabelDescriptorProvider");
        }
    }

    /**
     * Returns the label descriptor provider used by this layout.
     * <code>null</code> is the default.
     *
     * @return The label descriptor provider.
     */
    public final IlvAnnealingLabelDescriptorProvider getLabelDescriptorProvider() {
        // Like the other getters, this returns the default while default parameters are in use.
        // isAutoUpdate and getAutoLayoutHandler are the exceptions.
        if (isUseDefaultParameters())
            return DEFAULT_LABEL_DESCRIPTOR_PROVIDER;
        return labelDescriptorProvider;
    }

    /**
     * Sets the minimal distance between labels.
     * The default is 0.
     *
     * @param labelOffset the minimal distance between labels
     * @exception java.lang.IllegalArgumentException Thrown if the offset was negative.
     */
    public final void setLabelOffset(float labelOffset) {
        if (labelOffset < 0f)
            throw new IllegalArgumentException("offset cannot be negative!");
        if (labelOffset != this.labelOffset) {
            this.labelOffset = labelOffset;
            onParameterChanged("LabelOffset");
        }
    }

    /**
     * Returns the minimal distance between labels.
     * The default is 0.
     * @return the minimal distance between labels
     */
    public final float getLabelOffset() {
        if (isUseDefaultParameters())
            return DEFAULT_LABEL_OFFSET;
        return labelOffset;
    }

    /**
     * Sets the minimal distance between a label and the obstacles it overlaps.
     *
     * @param obstacleOffset the minimal distance between a label and the obstacles it overlaps
     * @exception java.lang.IllegalArgumentException Thrown if the offset was negative or Float.MAX_VALUE.
     */
    public final void setObstacleOffset(float obstacleOffset) {
        if (obstacleOffset < 0f)
            throw new IllegalArgumentException("offset cannot be negative!");
	if (obstacleOffset == Float.MAX_VALUE)
	    throw new IllegalArgumentException("offset too large!");

        if (obstacleOffset != this.obstacleOffset) {
            this.obstacleOffset = obstacleOffset;
            onParameterChanged("ObstacleOffset");
        }
    }


    /**
     * Returns the minimal distance between a label and the obstacles it overlaps.
     * The default is 0.
     * @return the minimal distance between a labels and the obstacles it overlaps
     */
    public final float getObstacleOffset() {
        if (isUseDefaultParameters())
            return DEFAULT_OBSTACLE_OFFSET;
        return obstacleOffset;
    }

    /**
     * Sets an obstacle offset interface that helps to define obstacle offsets depending
     * on the specified label and obstacle.
     * @param obstacleOffsetInterface a obstacle offset interface
     */
    public final void setObstacleOffsetInterface(IlvObstacleOffsetInterface obstacleOffsetInterface) {
        if (obstacleOffsetInterface != this.obstacleOffsetInterface) {
            this.obstacleOffsetInterface = obstacleOffsetInterface;
            onParameterChanged("ObstacleOffsetInterface");
        }
    }

    /**
     * Returns the obstacle offset interface that helps to define obstacle offsets depending
     * on the specified label and obstacle.
     * @return a obstacle offset interface
     */
    public final IlvObstacleOffsetInterface getObstacleOffsetInterface() {
        if (isUseDefaultParameters())
            return DEFAULT_OBSTACLE_OFFSET_INTERFACE;
        return obstacleOffsetInterface;
    }

    /**
     * Sets the allowed number of iterations the layout algorithm will run.
     * The default value is <em>500</em>.
     * @param allowedNumberOfIterations the allowed number of iterations
     */
    public final void setAllowedNumberOfIterations(int allowedNumberOfIterations) {
        if (allowedNumberOfIterations < 0)
            throw new IllegalArgumentException("number of iterartions cannot be negative!");

        if (allowedNumberOfIterations != this.allowedNumberOfIterations) {
            this.allowedNumberOfIterations = allowedNumberOfIterations;
            onParameterChanged("AllowedNumberOfIterations");
        }
    }

    /**
     * Returns the allowed number of iterations the layout algorithm will run.
     * The default value is <em>500</em>.
     * @return the allowed number of iterations
     */
    public final int getAllowedNumberOfIterations() {
        if (isUseDefaultParameters())
            return DEFAULT_ALLOWED_ITERATIONS;
        return allowedNumberOfIterations;
    }

    /**
     * Sets the maximum number of iterations the layout algorithm can perform
     * without decreasing the cost function.
     * @param maxNumberOfFailIterations a non-negative value
     */
    public final void setMaxNumberOfFailIterations(int maxNumberOfFailIterations) {
        if (maxNumberOfFailIterations < 0)
            throw new IllegalArgumentException("number of iterartions cannot be negative!");

        if (maxNumberOfFailIterations != this.maxNumberOfFailIterations) {
            this.maxNumberOfFailIterations = maxNumberOfFailIterations;
            onParameterChanged("MaxNumberOfFailIterations");
        }
    }

    /**
     * @return the maximum number of iterations the layout algorithm can perform
     * without decreasing the cost function.
     */
    public final int getMaxNumberOfFailIterations() {
        if (isUseDefaultParameters())
            return DEFAULT_MAX_FAIL_ITERATIONS;
        return maxNumberOfFailIterations;
    }

    /**
     * Defines a percentage that is used to compute the minimum improvement the
     * layout algorithm has to achieve over several iterations. If the improvement
     * is smaller, the layout algorithm will stop. The improvement is measured
     * based on a given number of previous iterations (@see setNumberIterationsForMinImprovement).
     * Default is <em>0.5</em>.
     * @param percentage a percentage value in the range from 0 to 100
     */
    public final void setMinImprovementPercentageToContinue(float percentage) {
        if (percentage < 0f)
            throw new IllegalArgumentException("Percentage cannot be smaller than 0!");

        if (percentage > 100f)
            throw new IllegalArgumentException("Percentage cannot be larger than 100!");

        if (percentage != this.minImprovementPercentageToContinue) {
            this.minImprovementPercentageToContinue = percentage;
            onParameterChanged("MinImprovementPercentageToContinue");
        }
    }

    /**
     * Returns a percentage that is used to compute the minimum improvement the
     * layout algorithm has to achieve over several iterations. If the improvement
     * is smaller, the layout algorithm will stop. The improvement is measured
     * based on a given number of previous iterations (@see setNumberIterationsForMinImprovement).
     * Default is <code>0.5</code>.
     * @return the percentage
     */
    public final float getMinImprovementPercentageToContinue() {
        if (isUseDefaultParameters())
            return DEFAULT_MIN_IMPROVEMENT_PERCENTAGE;
        return minImprovementPercentageToContinue;
    }

    /**
     * Defines the number of iterations to measure the improvement of the layout algorithm.
     * Default is <code>5</code>.
     * @param iterations a value between 1 and 30
     */
    public final void setNumberIterationsForMinImprovement(int iterations) {
        if (iterations < 1)
            throw new IllegalArgumentException("Number of iterations cannot be smaller than 1!");

        if (iterations > 30)
            throw new IllegalArgumentException("Number of iterations cannot be larger than 30!");

        if (iterations != this.numberIterationsForMinImprovement) {
            this.numberIterationsForMinImprovement = iterations;
            onParameterChanged("NumberIterationsForMinImprovement");
        }
    }

    /**
     * Returns the number of iterations to measure the improvement the
     * layout algorithm has to achieve over several iterations. If the improvement
     * is smaller than a special percentage, the layout algorithm will stop. 
     * Default is <code>5</code>.
     * @return a positive value
     */
    public final int getNumberIterationsForMinImprovement() {
        if (isUseDefaultParameters())
            return DEFAULT_NUMBER_ITERATIONS_FOR_MIN_IMPROVEMENT;
        return numberIterationsForMinImprovement;
    }

    /**
     * Turns on or off the use of a quadtree data structure for computing
     * the overlaps between labels and obstacles.
     * Default is <code>true</code>.
     * @param useQuadtree if true, a quadtree will be used
     */
    public final void setUseQuadtree(boolean useQuadtree) {
        if (useQuadtree != this.useQuadtree) {
            this.useQuadtree = useQuadtree;
            onParameterChanged("UseQuadtree");
        }
    }

    /**
     * Returns true if the use of a quadtree data structure for computing
     * the overlaps is enabled.
     * @return true if a quadtree will be used
     */
    public final boolean isUseQuadtree() {
        if (isUseDefaultParameters())
            return DEFAULT_USE_QUADTREE;
        return useQuadtree;
    }

    /**
     * Sets a label movement policy that decides which labels may be moved
     * by the layout.
     * The default is none.
     * @param policy an instance of a label movement policy
     */
    public final void setLabelMovementPolicy(IlvLabelMovementPolicy policy) {
        if (policy != this.labelMovementPolicy) {
            this.labelMovementPolicy = policy;
            onParameterChanged("LabelMovementPolicy");
        }
    }

    /**
     * Returns the label movement policy that decides which labels may be moved
     * by the layout.
     * The default is none.
     * @return the label movement policy
     */
    public final IlvLabelMovementPolicy getLabelMovementPolicy() {
        if (isUseDefaultParameters())
            return DEFAULT_LABEL_MOVEMENT_POLICY;
        return labelMovementPolicy;
    }

    /**
     * Defines whether labels will be automatically moved or not when
     * the label model is changed.
     * If <code>true</code>, then when the label model is changed, for example
     * when an obstacle is moved,
     * all labels that may be affected by this event are updated.
     * Default is <code>false</code>.
     * @param autoUpdate if true, the labels will be automatically updated
     */
    public final void setAutoUpdate(boolean autoUpdate) {
        if (autoUpdate != this.autoUpdate) {
            this.autoUpdate = autoUpdate;
            onParameterChanged("AutoUpdate");
        }
    }

    /**
     * Returns whether labels will be automatically moved or not when
     * the label model is changed.
     * If <code>true</code>, then when the label model is changed, for example
     * when an obstacle is moved,
     * all labels that may be affected by this event are updated.
     * Default is <code>false</code>.
     * @return true if the labels will be automatically updated
     */
    public final boolean isAutoUpdate() {
        return autoUpdate;
    }

    @Override
    public final boolean supportsPercentageComplete() {
        return true;
    }

    @Override
    public final boolean supportsRandomGenerator() {
        return true;
    }

    @Override
    public final boolean supportsAllowedTime() {
        return true;
    }

    @Override
    public boolean supportsStopImmediately() {
        return true;
    }

    @Override
    public boolean supportsSaveParametersToNamedProperties()
	{
        return true;
    }

    @Override
    protected IlvLabelLayoutManagerProperty createLayoutManagerProperty(String name, boolean init) 
	{
	return new IlvAnnealingLabelLayoutManagerProperty(name, this, init);
    }
    
    @Override
    protected IlvLabelLayoutLabelProperty createLayoutLabelProperty(String name, IlvGraphic graphic, boolean init) 
	{
	return new IlvAnnealingLabelLayoutLabelProperty(name, this, graphic, init);
    }
}
