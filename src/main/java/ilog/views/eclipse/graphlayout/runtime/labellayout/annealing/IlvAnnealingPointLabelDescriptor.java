package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * An IlvAnnealingLabelDescriptor implementation that describes labels attached
 * to a reference point surrounded by an obstacle.
 */
public class IlvAnnealingPointLabelDescriptor extends
        IlvAnnealingLabelDescriptor implements IlvPersistentObject {

    // Reference obstacle
    private Object relatedObstacle;
    
    // Reference point
    private IlvPoint referencePoint;
    
	// Center anchor point of obstacle (exact center rectangle)
    private float anchorX, anchorY;

    // Shape
    private float halfWidth, halfHeight;

    // Path
    private float pathWidth, pathHeight;
    /**
     * Location on the closed path the label is drawn toward. It is derived in initialize from the
     * preferred direction and is not persisted.
     */
    private double preferredPathLocation;

    // Preferred distance from path
    private float preferredDistFromPath;
    
    // Preferred direction
    private int preferredDirection;

    // Shape
    private int shape;
    
    // Indicates whether the label has been positioned before
    private boolean initialized = false;
    
    /**
     * Shape codes. setShape accepts only these two values.
     */
    public final static int ELLIPTIC = 0;
    public final static int RECTANGULAR = 1;
    
    /**
     * Create a descriptor using default values. 
     */
    public IlvAnnealingPointLabelDescriptor() {
        // Neither a reference point nor an obstacle is set here, so initialize fails validation
        // until one of them is given.
        super((Object) null);
        setHalfWidth(0);
        setHalfHeight(0);
        setMaxDistFromPath(0);
        setPreferredDirection(8);
        setPreferredDistFromPath(0);
        setShape(ELLIPTIC);
    }
    
    /**
     * Create a descriptor using the specified values. 
     * @param obj the description label object.
     * @param relatedObstacle the description related obstacle.
     * @param shape the shape of the obstacle (valid values are ELLIPTIC and RECTANGULAR).
     * @param preferredDirection the preferred direction for this label (valid values are NORTH, EAST, SOUTH and WEST).
     */
    public IlvAnnealingPointLabelDescriptor(Object obj,
                                            Object relatedObstacle,
                                            int shape,
                                            int preferredDirection) {
        // With no reference point, initialize takes the anchor and half sizes from the obstacle's
        // bounding box, so the zero sizes passed here are replaced.
        this(obj, relatedObstacle, null, shape, 0, 0, 0, 0, preferredDirection);
    }

    /**
     * Create a descriptor using the specified values. 
     * @param obj the description label object.
     * @param relatedObstacle the description related obstacle.
     * @param ref the reference point for this label.
     * @param radius the radius of the allowed area around the reference point.
     * @param maxDistFromPath the maximum distance from the location on the path.
     * @param preferredDirection the preferred direction for this label (valid values are NORTH, EAST, SOUTH and WEST).
     */
    public IlvAnnealingPointLabelDescriptor(Object obj,
                                            Object relatedObstacle,
                                            IlvPoint ref,
                                            float radius,
                                            float maxDistFromPath,
                                            int preferredDirection) {
        // The path runs around the circle of the given radius, and maxDistFromPath is measured
        // from that path as in the full constructor. Radius 10 and maxDistFromPath 25 let the
        // label move up to 25 beyond the circle.
        this(obj,
             relatedObstacle,
             ref,
             ELLIPTIC,
             radius,
             radius,
             maxDistFromPath,
             0.0f,
             preferredDirection);
    }
    
    /**
     * Create a descriptor using the specified values. 
     * @param obj the description label object.
     * @param relatedObstacle the description related obstacle.
     * @param ref the reference point for this label.
     * @param shape the shape of the allowed area around the reference point (valid values are ELLIPTIC and RECTANGULAR).
     * @param halfWidth the half width of the allowed area around the reference point.
     * @param halfHeight the half height of the allowed area around the reference point.
     * @param maxDistFromPath the maximum distance from the location on the path. This number must be greater than the preferredDistanceFromPath number.
     * @param preferredDistFromPath the preferred distance from the location on the path. This number must be smaller than the maxDistFromPath number.
     * @param preferredDirection the preferred direction for this label (valid values are NORTH, EAST, SOUTH and WEST).
     */
    public IlvAnnealingPointLabelDescriptor(Object obj,
                                            Object relatedObstacle,
                                            IlvPoint ref,
                                            int shape,
                                            float halfWidth,
                                            float halfHeight,
                                            float maxDistFromPath,
                                            float preferredDistFromPath,
                                            int preferredDirection) {
        super(obj);
        setRelatedObstacle(relatedObstacle);
        setReferencePoint(ref);
        setHalfWidth(halfWidth);
        setHalfHeight(halfHeight);
        setMaxDistFromPath(maxDistFromPath);
        setPreferredDirection(preferredDirection);
        setPreferredDistFromPath(preferredDistFromPath);
        setShape(shape);
        // Runs after all setters, so the distance check sees both final values.
        validate();
    }

    /**
     * Copy constructor.
     */
    public IlvAnnealingPointLabelDescriptor(IlvAnnealingPointLabelDescriptor src) {
        // The point is copied so the two descriptors never share a mutable IlvPoint. initialized
        // is not copied, so the copy's first initialize moves it to the preferred position.
        super(src);
        this.relatedObstacle = src.relatedObstacle;
        this.referencePoint = copyPoint(src.referencePoint);
        this.anchorX = src.anchorX;
        this.anchorY = src.anchorY;
        this.halfWidth = src.halfWidth;
        this.halfHeight = src.halfHeight;
        this.pathWidth = src.pathWidth;
        this.pathHeight = src.pathHeight;
        this.preferredPathLocation = src.preferredPathLocation;
        this.preferredDistFromPath = src.preferredDistFromPath;
        this.preferredDirection = src.preferredDirection;
        this.shape = src.shape;
    }

    @Override
    public IlvAnnealingLabelDescriptor copy() {
        return new IlvAnnealingPointLabelDescriptor(this);
    }

    // Validates the parameters of this label descriptor object.
    private final void validate() {
        // Under auto-correction getMaxDistFromPath never returns less than the preferred distance,
        // so this can fail only without it.
        if (getPreferredDistFromPath() > getMaxDistFromPath()) {
            throw new IllegalArgumentException("The preferred distance must be smaller than the maximum distance");
        }
        if (getReferencePoint() == null && getRelatedObstacle() == null)
            throw new IllegalArgumentException(
                    "You must specify a reference point or a related obstacle");

    }
    
	// documented in IlvAnnealingLabelDescriptor
    @Override
    public void initialize(IlvLabelingModel model) {
        IlvRect labelRect = model.boundingBox(getObject());
        setBounds(labelRect);
        float labelWidth = labelRect.width;
        float labelHeight = labelRect.height;
        double maxSemiCircumference = 0;
        double width=0;
        // The previous path length and location are kept so the current position can be rescaled
        // after the path is rebuilt.
        double maxPathLocation = this.maxPathLocation;
        double ote = this.actPathLocation;
        validate();
        
        // Compute reference point.
		if (referencePoint == null) {
			// An obstacle-only descriptor uses the obstacle's center as anchor. It overwrites
			// halfWidth and halfHeight with the obstacle's half sizes.
			Rectangle2D.Float r = model
					.boundingBox(relatedObstacle);
			anchorX = r.x + 0.5f * r.width;
			anchorY = r.y + 0.5f * r.height;

			halfWidth = 0.5f * r.width;
			halfHeight = 0.5f * r.height;
		} else {
			anchorX = (float) referencePoint.x;
			anchorY = (float) referencePoint.y;
		}
        float semiAxis = Math.max(halfWidth, halfHeight);
        double distBetweenSegs = 0;
        // Initialize the path.
        if (semiAxis <= 0) {
        	// With no extent there is no arc to follow, so the rectangular walk is used. The
        	// change persists for later calls and sends no notification.
        	shape = RECTANGULAR;
        }
        switch (shape) {
			case ELLIPTIC :
				// Straight runs are the label size, joined by four quarter arcs of radius
				// semiAxis. Radius 10 and a 40x20 label give 2*(31.4+60) ≈ 182.8.
				pathWidth = labelWidth;
	            pathHeight = labelHeight;
	
	            width = 0;
	            maxSemiCircumference = Math.PI / 2 * semiAxis;
	            this.maxPathLocation = 2 * (Math.PI * semiAxis
	                               + labelWidth
	                               + labelHeight);
	            distBetweenSegs = 0;
				break;
				
			case RECTANGULAR :
	            // The label walks around the area enlarged by the label, so each side is the label
	            // size plus the full area size. The anchor moves to the corner at
	            // +halfWidth,+halfHeight from the center, where location 0 starts.
	            pathWidth = labelWidth + 2 * halfWidth;
	            pathHeight = labelHeight + 2 * halfHeight;
	
	            width = halfHeight;
	            maxSemiCircumference = halfWidth + halfHeight;
	            this.maxPathLocation = 2 * (pathWidth + pathHeight);
	            distBetweenSegs = Math.PI / 2 * preferredDistFromPath;
	            anchorX += halfWidth;
	            anchorY += halfHeight;
				break;
		}
        
        // Compute preferred path location.
        preferredPathLocation = 0;
        // Each direction picks the midpoint of one straight side, counting the arcs passed before
        // it: 2 the first side, 4 the second, 1 the third, 8 the fourth. In the rectangular case
        // width is halfHeight, so direction 2 gives (labelHeight + 2*halfHeight)/2, half of
        // pathHeight.
        switch (preferredDirection) {
            case 1 :
            	preferredPathLocation = 1.5 * labelHeight + labelWidth + 2 * maxSemiCircumference + width + 2 * distBetweenSegs;
                break;
            case 2 :
            	preferredPathLocation = 0.5 * labelHeight + width;
                break;
            case 4 :
                preferredPathLocation = labelHeight + 0.5f * labelWidth
                                  + maxSemiCircumference + width + distBetweenSegs;
                break;
            case 8 :
                preferredPathLocation = 2 * labelHeight + 1.5f * labelWidth
                                  + 3 * maxSemiCircumference + width + 3 * distBetweenSegs;
                break;
        }

        // placeRectangular stretches locations by (max + 2*pi*dist)/max when dist > 0. The inverse
        // ratio is applied here so the preferred point lands where intended after stretching.
        if (shape == RECTANGULAR && preferredDistFromPath > 0) {
            double totalLength = this.maxPathLocation
                    + 2 * Math.PI * preferredDistFromPath;
            preferredPathLocation = (preferredPathLocation / totalLength)
                    * this.maxPathLocation;
        }
        
        // Initialize the position
        if (!initialized) {
        	// The first call starts at the preferred position. Later calls keep the same fraction
        	// of the path: 25 of 100 becomes 50 of 200.
        	actPathLocation = preferredPathLocation;
        	actDistFromPath = preferredDistFromPath;
        }
        else if (maxPathLocation > 0) {
        	// The old length is tested to avoid dividing by zero. With no earlier length the
        	// location is left as is.
        	actPathLocation = ote * this.maxPathLocation / maxPathLocation;
        }
        initialized = true;
    }

    // documented in IlvAnnealingLabelDescriptor
    @Override
    public void setPosition(double location, float dist) {
        // Zero lengths are forced to 0 before wrapping, or the wrapping loops below would never
        // end.
        if (maxPathLocation <= 0) {
        	location = 0;
        }
        if (getMaxDistFromPath() <= 0) {
        	dist = 0;
        }
        while (location > maxPathLocation) location -= maxPathLocation;
        while (location < 0) location += maxPathLocation;
        while (dist < 0) dist += getMaxDistFromPath();
        
        // After wrapping, location lies in [0, maxPathLocation] and dist is non-negative.
        actPathLocation = location;
        actDistFromPath = dist;
        switch (shape) {
			case ELLIPTIC :
		        placeElliptic(location, dist);
				break;
			case RECTANGULAR :
		        placeRectangular(location, dist);
				break;
		}
    }

    /**
     * With dist 0 the label walks four sides from the anchor: pathHeight toward smaller y,
     * pathWidth toward smaller x, then back. With pathWidth 30 and pathHeight 20, location 35
     * gives (anchorX - 15, anchorY - 20).
     */
    private void placeRectangular(double location, float dist) {
        if (dist > 0 && maxPathLocation > 0) {
            // A positive distance rounds the corners with arcs of radius dist, lengthening the
            // path. Max 100 and dist 5 give about 131.4, so location 50 maps to about 65.7.
            double totalLength = (maxPathLocation
                                 + 2 * Math.PI * dist);
            double scaledLocation = (location * totalLength / maxPathLocation);
            placeOnOval(scaledLocation,
              dist, dist, dist,
              pathWidth,
              pathHeight);
            return;
        }

        float position = (float) location;
        if (position < pathHeight) {
            updatePosition(anchorX,
                           anchorY - position);
            return;
        }

        float rest = position - pathHeight;
        if (rest < pathWidth) {
            updatePosition(anchorX - rest,
                           anchorY - pathHeight);
            return;
        }

        rest -= pathWidth;
        if (rest < pathHeight) {
            updatePosition(anchorX - pathWidth,
                           anchorY - pathHeight + rest);
            return;
        }

        rest -= pathHeight;
        updatePosition(anchorX - pathWidth + rest, anchorY);
    }
    
    /**
     * Uses the bounds stored by initialize as straight runs and max(halfWidth, halfHeight) as arc
     * radius. Each side is pushed out by dist.
     */
    private void placeElliptic(double location, float dist) {
    	Rectangle2D.Float pathRect = getBounds();
    	
        placeOnOval(location,
          Math.max(halfWidth, halfHeight),
          halfWidth + dist,
          halfHeight + dist,
          pathRect.width,
          pathRect.height);
    }
		
	/**
	 * Walks a closed path of run, arc, run, arc and so on. The first run goes toward smaller y
	 * along x = anchorX + distX. Total length is 2*(pathWidth + pathHeight) +
	 * 2*pi*distBetweenSegs, and anything past the last run falls on the final arc.
	 */
	private void placeOnOval(double location,
							 double distBetweenSegs,
							 float distX,
							 float distY,
							 float pathWidth,
							 float pathHeight) {
		// Arc length uses distBetweenSegs as radius even when distX and distY differ. The angle is
		// rest/distBetweenSegs, and the ellipse radii scale the point.
		double maxSemiCircumference = Math.PI / 2 * distBetweenSegs;
        if (location < pathHeight) {
            updatePosition(anchorX + distX, anchorY - (float) location);
            return;
        }
        double rest = (location - pathHeight);
        if (rest < maxSemiCircumference) {
            double xPos = distX * Math.cos(rest / distBetweenSegs);
            double yPos = distY * Math.sin(rest / distBetweenSegs);
            updatePosition(anchorX + (float) xPos, anchorY - pathHeight
                           - (float) yPos);
            return;
        }
        rest -= maxSemiCircumference;
        if (rest < pathWidth) {
            updatePosition(anchorX - (float) rest, anchorY - pathHeight
                           - distY);
            return;
        }
        rest -= pathWidth;
        if (rest < maxSemiCircumference) {
            double xPos = distX * Math.sin(rest / distBetweenSegs);
            double yPos = distY * Math.cos(rest / distBetweenSegs);
            updatePosition(anchorX - pathWidth - (float) xPos, anchorY
                           - pathHeight - (float) yPos);
            return;
        }
        rest -= maxSemiCircumference;
        if (rest < pathHeight) {
            updatePosition(anchorX - pathWidth - distX, anchorY - pathHeight
                           + (float) rest);
            return;
        }
        rest -= pathHeight;
        if (rest < maxSemiCircumference) {
            double xPos = distX  * Math.cos(rest / distBetweenSegs);
            double yPos = distY * Math.sin(rest / distBetweenSegs);
            updatePosition(anchorX - pathWidth - (float) xPos, anchorY
                           + (float) yPos);
            return;
        }
        rest -= maxSemiCircumference;
        if (rest < pathWidth) {
            updatePosition(anchorX - pathWidth + (float) rest, anchorY
                           + distY);
            return;
        }
        rest -= pathWidth;
        double xPos = distX * Math.sin(rest / distBetweenSegs);
        double yPos = distY * Math.cos(rest / distBetweenSegs);
        updatePosition(anchorX + (float) xPos, anchorY + (float) yPos);
	}
	
    // documented in IlvAnnealingLabelDescriptor
    @Override
    public void setTowardsPreferredPosition(double location,
                                            float dist,
                                            int reductionFactor,
                                            int maxReduction) {
        // Moves (reductionFactor+1)/maxReduction of the way toward the preferred position, taking
        // the shorter way around the path and scaling the distance alike. Take max 100, preferred
        // 10, location 90: the forward gap 20 beats 80, so factor 0 of 4 gives 95. Factor 3 gives
        // 110, which setPosition wraps to 10.
        double location2;
        if (maxPathLocation <= 0) {
        	location = 0;
        }
        if (getMaxDistFromPath() <= 0) {
        	dist = 0;
        }
        while (location < 0) location += maxPathLocation;
        while (location > maxPathLocation) location -= maxPathLocation;
        while (dist < 0) dist += getMaxDistFromPath();
        
        float dist2 = dist - ((float) (reductionFactor + 1) / maxReduction)
                     * (dist - preferredDistFromPath);

        if (location > preferredPathLocation) {

            double difference1 = location - preferredPathLocation;
            double difference2 = maxPathLocation - location
                                 + preferredPathLocation;

            if (difference1 < difference2) {
                location2 = location - (reductionFactor + 1)
                                       * difference1 / maxReduction;
            } else {
                location2 = location + (reductionFactor + 1)
                                       * difference2 / maxReduction;
            }
        } else {

            double difference1 = preferredPathLocation - location;
            double difference2 = maxPathLocation - preferredPathLocation
                                 + location;

            if (difference1 < difference2) {
                location2 = location + (reductionFactor + 1)
                                       * difference1 / maxReduction;
            } else {

                location2 = location - (reductionFactor + 1)
                                       * difference2 / maxReduction;
            }
        }
        setPosition(location2, dist2);
    }
    
    // documented in IlvAnnealingLabelDescriptor
    @Override
    public double getPreferredPathLocation() {
        return preferredPathLocation;
    }

    /**
     * Returns false if the obstacle passed in argument is the obstacle associated with this descriptor.
     */
    @Override
    public boolean considerObstacle(Object obstacle) {
        // Identity comparison, so an equal but distinct obstacle is still considered.
        return obstacle != relatedObstacle;
    }

    /**
     * Sets the related obstacle field. The shape of this obstacle determines 
     * where the label is placed. The related obstacle should never intersect 
     * the label itself.
     * @param o the related obstacle.
     */
    public void setRelatedObstacle(Object o) {
    	// Notifies only when the identity changes.
    	if (relatedObstacle != o) {
    		relatedObstacle = o;
    		notifyParameterChanged("RelatedObstacle");
    	}
    }

    /**
     * Returns the related obstacle field. 
     * @see #setRelatedObstacle
     */    
    @Override
    public final Object getRelatedObstacle() {
        return relatedObstacle;
    }
    
    /**
     * Sets the reference point. The reference point must be inside the related obstacle.
     * This reference point is also the reference point of the preferred position.
     */
    public void setReferencePoint(IlvPoint point) {
        // Equal points are ignored. A copy is stored, so later changes to the argument do not move
        // the label.
        if (!isSameReference(point, referencePoint)) {
            referencePoint = copyPoint(point);
            notifyParameterChanged("ReferencePoint");
        }
    }

    /**
     * Returns the reference point. The reference point must be inside the related obstacle.
     * This reference point is also the reference point of the preferred position.
     * @see #setReferencePoint
     */
    public final IlvPoint getReferencePoint() {
        // Returns a copy, so callers cannot change the stored point without notification.
        return copyPoint(referencePoint);
    }
    
    // Returns a copy of the point passed in argument. 
    private IlvPoint copyPoint(IlvPoint point) {
        if (point == null) {
            return null;
        }
        else {
            return new IlvPoint(point);
        }
    }
    
    /**
     * Null-safe equality: two nulls match, and a single null never does.
     */
    private static boolean isSameReference(Object object1,
                                          Object object2) {
        if (object1 == object2) {
            return true;
        }
        if (object1 == null) {
            return false;
        } 
        return object1.equals(object2);
    }
    

    /**
     * Sets the shape of the allowed area around the reference point. 
     * The valid values are ELLIPTIC and RECTANGULAR.
     */
    public void setShape(int shape) {
    	// Auto-correction maps unknown shapes to ELLIPTIC, otherwise they are rejected.
    	// Notification fires only on a real change.
    	if (isAutoCorrect() &&
    			shape != ELLIPTIC && shape != RECTANGULAR) {
    		shape = ELLIPTIC;
    	}
    	if (shape != ELLIPTIC && shape != RECTANGULAR) {
    		throw new IllegalArgumentException("Illegal shape " + shape);
    	}
    	if (this.shape != shape) {
    		this.shape = shape;	
    		notifyParameterChanged("Shape");
    	}
    }
    
    /**
     * Returns the shape of the allowed area around the reference point.
     * @see #setShape(int)
     */
    public final int getShape() {
        return shape;
    }
    
    /**
     * Sets the half width of the allowed area around the reference point.
     */
    public void setHalfWidth(float halfWidth) {
    	// Negative values are clamped to 0 under auto-correction and rejected otherwise. Zero is
    	// allowed.
    	if (isAutoCorrect() &&
    			halfWidth < 0) {
    		halfWidth = 0;
    	}
    	if (halfWidth < 0) {
    		throw new IllegalArgumentException("The half width must be positive");
    	}
    	if (this.halfWidth != halfWidth) {
    		this.halfWidth = halfWidth;    		
    		notifyParameterChanged("HalfWidth");
    	}
    }
    
    /**
     * Returns the half width of the allowed area around the reference point.
     */
    public final float getHalfWidth() {
        return halfWidth;
    }
    
    /**
     * Sets the half height of the allowed area around the reference point.
     */
    public void setHalfHeight(float halfHeight) {
    	// Same clamp-or-reject rule as setHalfWidth.
    	if (isAutoCorrect() &&
    			halfHeight < 0) {
    		halfHeight = 0;
    	}
    	if (halfHeight < 0) {
    		throw new IllegalArgumentException("The half height must be positive");
    	}
    	if (this.halfHeight != halfHeight) {
    		this.halfHeight = halfHeight;    		
        	notifyParameterChanged("HalfHeight");
    	}
    }
    
    /**
     * Returns the half height of the allowed area around the reference point.
     */
    public final float getHalfHeight() {
        return halfHeight;
    }

    /**
     * Sets the preferred distance from the location on the path. 
     */
    public void setPreferredDistFromPath(float dist) {
    	// Only the sign is checked. The ordering against the maximum is checked in validate, so
    	// the two may be set in either order.
    	if (isAutoCorrect() &&
    			dist < 0) {
    		dist = 0;
    	}
    	if (dist < 0) {
    		throw new IllegalArgumentException("The preferred distance must be positive");
    	}
    	if (preferredDistFromPath != dist) {
    		preferredDistFromPath = dist;
        	notifyParameterChanged("PreferredDistFromPath");
    	}
    }

    // Documented in IlvAnnealingLabelDescriptor.
    @Override
    public final float getPreferredDistFromPath() {
        return preferredDistFromPath;
    }
    
    // Documented in IlvAnnealingLabelDescriptor.
    @Override
    public void setMaxDistFromPath(float dist) {
    	// Only the sign is checked here. The ordering against the preferred distance is left to
    	// validate and getMaxDistFromPath.
    	if (isAutoCorrect() &&
    			dist < 0) {
    		dist = 0;
    	}
    	if (dist < 0) {
    		throw new IllegalArgumentException("The maximum distance must be positive");
    	}
    	if (maxDistFromPath != dist) {
        	maxDistFromPath = dist;
        	notifyParameterChanged("MaxDistFromPath");
    	}
    }

    // Documented in IlvAnnealingLabelDescriptor.
    @Override
    public final float getMaxDistFromPath() {
    	// Under auto-correction the value is raised to the preferred distance on read, leaving the
    	// field unchanged.
    	float dist = maxDistFromPath;
    	if (isAutoCorrect() &&
    			dist < getPreferredDistFromPath()) {
    		dist = getPreferredDistFromPath();
    	}
        return dist;
    }

    /**
     * Sets the preferred direction where the label is placed.
     * The valid values are NORTH, EAST, SOUTH and WEST. 
     */
    public void setPreferredDirection(int preferredDirection) {
    	// Only 1, 2, 4 and 8 are accepted. Auto-correction maps any other value to 1.
    	switch (preferredDirection) {
			case 1 :
			case 2 :
			case 4 :
			case 8 :
				break;
			default :
				if (isAutoCorrect()) {
					preferredDirection = 1;
				}
				else {
		    		throw new IllegalArgumentException("Illegal direction " + preferredDirection);
				}
		}
    	if (this.preferredDirection != preferredDirection) {
    		this.preferredDirection = preferredDirection;    		
        	notifyParameterChanged("PreferredDirection");
    	}    	
    }

    /**
     * Returns the preferred direction where the label is placed.
     * @see #setPreferredDirection
     */
    public final int getPreferredDirection() {
        return preferredDirection;
    }
 
    /**
     * Constructor that initializes a new IlvAnnealingPointLabelDescriptor from
     * an IlvInputStream.
     */
    public IlvAnnealingPointLabelDescriptor(IlvInputStream stream)
            throws IOException, IlvReadFileException {
        // Fields are assigned directly, bypassing setters, so reading does no validation and sends
        // no notification.
        super((Object) null);
        try {
            // These fields are optional. write omits them when null, and omits the obstacle when
            // it is not an IlvGraphic, so their absence reads back as null.
            relatedObstacle = stream.readObject("relatedObstacle");
        }
        catch (IlvFieldNotFoundException ex) {
        	relatedObstacle = null;
        }
        try {
        	referencePoint = stream.readPoint("referencePoint");
        }
        catch (IlvFieldNotFoundException ex) {
        	referencePoint = null;
        }

        // write always writes these fields, so they are read without fallback.
        shape = stream.readInt("shape");
        halfWidth = stream.readFloat("halfWidth");
        halfHeight = stream.readFloat("halfHeight");
        
        maxDistFromPath = stream.readFloat("maxDistFromPath");
        preferredDistFromPath = stream.readFloat("preferredDistFromPath");
        preferredDirection = stream.readInt("preferredDirection");
    }

    /**
     * Post the descriptor to an IlvOutputstream.
     */
    public void write(IlvOutputStream stream) throws IOException {
        // Only IlvGraphic obstacles are written, so any other obstacle reads back as null.
        if ((relatedObstacle != null) && (relatedObstacle instanceof IlvGraphic)) {
            stream.write("relatedObstacle", (IlvGraphic) relatedObstacle);
        }
        if (referencePoint != null) {
        	stream.write("referencePoint", referencePoint);
        }
        stream.write("shape", shape);
        stream.write("halfWidth", halfWidth);
        stream.write("halfHeight", halfHeight);
        stream.write("maxDistFromPath", maxDistFromPath);
        stream.write("preferredDistFromPath", preferredDistFromPath);
        stream.write("preferredDirection", preferredDirection);
    }
}
