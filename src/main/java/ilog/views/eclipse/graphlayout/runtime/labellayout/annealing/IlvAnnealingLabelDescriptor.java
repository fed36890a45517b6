package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModelWithRotation;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An abstract base class for describing the state of a label
 * for the annealing label layout.
 *
 * <p>
 * Registered layouts are informed through <code>notifyParameterChanged(String)</code>
 * when the treat-as mode or the auto correct mode changes.
 */
public abstract class IlvAnnealingLabelDescriptor extends IlvAnnealingObjectDescriptor {

    /**
     * When true, setTreatAs turns an invalid mode into IGNORED instead of throwing.
     */
    private boolean autoCorrect;
    protected double actPathLocation; // actual location along the path
    protected double maxPathLocation; // maximal value of the path.
    protected float  actDistFromPath; // actual value of the distance for the path.
    protected float maxDistFromPath; // maximal value for the distance.

    boolean fixed;

    /**
     * Layouts notified on parameter changes. This is null when none are registered, and it is not
     * serialized.
     */
    transient ArrayList layouts;

    /**
     * Null means the rotated bounding box must be recomputed. At 0 or 180 degrees this is the same
     * object as bounds, not a copy.
     */
    transient IlvRect cachedBounds; // cache for precomputed bounds

    /**
     * One of LABEL, OBSTACLE or IGNORED. An unset field is 0, which is LABEL.
     */
    int treatAs; // mode 
    

    public static final int LABEL = 0; // treat as label
    public static final int OBSTACLE = 1; // treat as obstacle
    public static final int IGNORED = 2; // do not treat this label

    public IlvAnnealingLabelDescriptor(Object label) { super(label); }

    /**
     * Constructs a label descriptor with information copied from
     * the given label descriptor.
     */
    public IlvAnnealingLabelDescriptor(IlvAnnealingLabelDescriptor l) {
        // The copy shares the same IlvRect as l, so updatePosition on either descriptor moves
        // both. Registered layouts and cached bounds are not copied, so the copy starts
        // unregistered and recomputes its box.
        super(l.getLabel());
        IlvAnnealingObjectDescriptor ld = (IlvAnnealingObjectDescriptor)l;
        this.bounds = ld.bounds;
        this.autoCorrect = l.autoCorrect;
        this.actPathLocation = l.actPathLocation;
        this.maxPathLocation = l.maxPathLocation;
        this.actDistFromPath = l.actDistFromPath;
        this.maxDistFromPath = l.maxDistFromPath;
        this.fixed = l.fixed;
        this.treatAs = l.treatAs;
    }

    /**
     * Creates a copy of this label descriptor.
     * Subclasses must implement this method properly.
     */
    public abstract IlvAnnealingLabelDescriptor copy();

    /**
     * Returns a user object associated with this descriptor.
     */
    public final Object getLabel() { return getObject(); }

    /**
     * Initializes this descriptor with the given labeling model.
     */
    public abstract void initialize(IlvLabelingModel labelingModel);

    /**
     * Sets the label along its path.
     */
    public abstract void setPosition(double pos, float distFromPath);

    /**
     * Moves the label towards its preferred position.
     */
    public abstract void setTowardsPreferredPosition(double max, float imp,
                                                     int numIt, int numFails);

    /**
     * Update the position and bounds of the label.
     */
    public final void updatePosition(float x, float y) {
        // Only x and y change; width and height are kept. The rect is modified in place.
        final IlvRect bounds = super.bounds;
        bounds.x = x;
        bounds.y = y;
        // Clears the cache so the next computeBounds rebuilds the rotated box at the new position.
        cachedBounds = null;
    }

    /**
     * Returns the bounding box of the label, taking its rotation into account.
     * @see IlvAnnealingObjectDescriptor#computeBounds(IlvLabelingModel)
     */
    @Override
    final IlvRect computeBounds(IlvLabelingModel labelingModel) {
        // Rotation is only queried when the cache is empty, so a rotation change in the model
        // without updatePosition keeps returning the old box.
        if (cachedBounds == null) {
            // Folds the angle into [0, 360]: -90 becomes 270 and 450 becomes 90. Exactly 360 is
            // not folded to 0, so it takes the rotated path, which yields about the same box.
            double angle = getRotation(labelingModel, super.bounds);
            while (angle < 0) angle += 360;
            while (angle > 360) angle -= 360;
            // At 0 or 180 degrees the axis-aligned box equals the rectangle itself.
            if (angle == 0 || angle == 180) {
                cachedBounds = super.bounds;
            } else {
                // bounding box of the rectangle rotated around its center
                double grad = IlvUtil.degreesToRadians(angle);
                double cosA = Math.cos(grad);
                double sinA = Math.sin(grad);
                double rcx = super.bounds.x + 0.5 * super.bounds.width;
                double rcy = super.bounds.y + 0.5 * super.bounds.height;
                
                // Rotation about the center c, with translation c - R*c so the center stays fixed.
                // Example: a 4x2 rectangle at 90 degrees gives a 2x4 box with the same center.
                IlvTransformer transformer = new IlvTransformer(cosA, -sinA,
                                                                sinA, cosA,
                                                                rcx * (1 - cosA) + sinA * rcy,
                                                                -rcx * sinA + rcy * (1-cosA));
                IlvPoint p = new IlvPoint(super.bounds.x, super.bounds.y);
                transformer.apply(p);
                float minX = p.x;
                float maxX = p.x;
                float minY = p.y;
                float maxY = p.y;
                p.move(super.bounds.x + super.bounds.width, super.bounds.y);
                transformer.apply(p);
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
                p.move(super.bounds.x + super.bounds.width,
                       super.bounds.y + super.bounds.height);
                transformer.apply(p);
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
                p.move(super.bounds.x,
                       super.bounds.y + super.bounds.height);
                transformer.apply(p);
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
                // The box encloses all four transformed corners, stored as floats.
                cachedBounds = new IlvRect(minX, minY, maxX - minX, maxY - minY);
            }
        }
        return cachedBounds;
    }
    
    /**
     * Returns 0 for models without rotation support, so computeBounds then returns the unrotated
     * rectangle.
     */
    public double getRotation(IlvLabelingModel labelingModel, IlvRect bounds) {
        if (!(labelingModel instanceof IlvLabelingModelWithRotation)) return 0;
        return ((IlvLabelingModelWithRotation)labelingModel).getRotation(getLabel(), bounds);
    }

    /**
     * Returns the preferred location of the label along its path.
     */
    public double getPreferredPathLocation() { return 0; }

    /**
     * Returns the preferred distance between this label and its path.
     */
    public float getPreferredDistFromPath() { return 0; }

    /**
     * Returns whether the given obstacle is considered for this label.
     */
    public boolean considerObstacle(Object label) { return true; }

    /**
     * Returns the obstacle related to this label.
     *
     * <p>It returns {@code null} if there is no related object.
     */
    public Object getRelatedObstacle() { return null; }

    /**
     * Tells whether this is modifiable by the layout algorithm.
     */
    @Override
    final boolean isMovable() { return true; }

    double getPathOffset() { return 0; }

    protected float getMinDist(Object obstacle, float minDist) { return minDist; }

    /**
     * With auto correct on, an invalid mode becomes IGNORED; otherwise it throws
     * IllegalArgumentException. Layouts are notified only when the stored mode actually changes.
     */
    public void setTreatAs(int treatAs) {
        if (isAutoCorrect()) {
            if (treatAs != LABEL && treatAs != OBSTACLE && treatAs != IGNORED) {
                treatAs = IGNORED;
            }
        }
        if (treatAs != LABEL && treatAs != OBSTACLE && treatAs != IGNORED) {
            throw new IllegalArgumentException("Illegal treat as mode "+treatAs);
        }
        if (treatAs != this.treatAs) {
            this.treatAs = treatAs;
            notifyParameterChanged("TreatAs");
        }
    }

    /**
     * The treatment of the label within SDM.
     * Values can be :<br>
     * {@link IlvAnnealingLabelDescriptor#LABEL} : to treat it as a label,
     * {@link IlvAnnealingLabelDescriptor#OBSTACLE} : to treat as an obstacle,
     * {@link IlvAnnealingLabelDescriptor#IGNORED} : to ignore it.<br>
     */
    public int getTreatAs() { return treatAs; }

    /**
     * Specifies whether this descriptor corrects invalid field values.
     * When auto correct mode is on, an invalid treat-as mode is replaced
     * by {@link IlvAnnealingLabelDescriptor#IGNORED}.
     */
    public void setAutoCorrect(boolean b) { 
        // Notifies only on an actual change, so setting the same value twice sends one event.
        if (b != autoCorrect) {
            autoCorrect = b;
            notifyParameterChanged("AutoCorrect");
        }
    }

    /**
     * Returns <code>true</code> if the descriptor corrects invalid field values.
     */
    public boolean isAutoCorrect() { return autoCorrect;}

    /**
     * Returns the location of the label along its path.
     */
    public double getActPathLocation() { return actPathLocation; }

    /**
     * Sets the location of the label along its path.
     */
    public void setActPathLocation(double actPathLocation) { this.actPathLocation = actPathLocation; }

    /**
     * Returns the maximum location of the label along its path.
     */
    public double getMaxPathLocation() { return maxPathLocation; }

    /**
     * Sets the maximum location of the label along its path.
     */
    public void setMaxPathLocation(double maxPathLocation) { this.maxPathLocation = maxPathLocation; }

    /**
     * Returns the actual distance of the label from its path.
     */
    public float getActDistFromPath() { return actDistFromPath; }

    /**
     * Sets the actual distance of the label from its path.
     */
    public void setActDistFromPath(float distFromPath) { this.actDistFromPath = distFromPath; }

    /**
     * Sets the maximum distance of the label from its path.
     */
    public void setMaxDistFromPath(float maxDistFromPath) { this.maxDistFromPath = maxDistFromPath; }

    /**
     * Returns the maximum distance of the label from its path.
     */
    public float getMaxDistFromPath() { return maxDistFromPath; }
    

    /**
     * Returns true if this label cannot be moved by the layout.
     */
    public boolean isFixed() { return fixed; }



    /**
     * Specifies whether this label can be moved by the layout or not.
     * It can be used to fix a label in a graph.
     */
    public void setFixed(boolean fixed) { this.fixed = fixed; }


    /**
     * Duplicates are not checked. A layout added twice is notified twice, and each removeLayout
     * drops one occurrence.
     */
    void addLayout(IlvAnnealingLabelLayout layout) {
        if (layouts == null) layouts = new ArrayList();
        layouts.add(layout);
    }

    void removeLayout(IlvAnnealingLabelLayout layout) {
        if (layouts == null) return;
        layouts.remove(layout);
        // Reset to null so notifyParameterChanged returns at once when no layout is left.
        if (layouts.size() == 0) layouts = null;
    }

    /**
     * Iterates the live list, so a listener that adds or removes a layout during the callback
     * makes the iterator throw ConcurrentModificationException.
     */
    void notifyParameterChanged(String property) {
        if (layouts == null) return;
        Iterator iter = layouts.iterator();
        Object l = getLabel();
        while (iter.hasNext()) {
            IlvAnnealingLabelLayout layout = (IlvAnnealingLabelLayout)iter.next();
            layout.onParameterChanged(l, property);
        }
    }
}
