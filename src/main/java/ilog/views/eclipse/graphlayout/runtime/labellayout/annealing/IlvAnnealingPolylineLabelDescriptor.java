package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil.LabelingUtil;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Description of a polyline link label for use with the simulated annealing label layout.
 */
public class IlvAnnealingPolylineLabelDescriptor extends IlvAnnealingLabelDescriptor implements IlvPersistentObject {
	private Object relatedObstacle;
	private Object relatedObstacleSource = null;
	private Object relatedObstacleTarget = null;
	private IlvPoint[] referencePoints;
	private float lineWidth;
	private float topOverlap;
	private float bottomOverlap;
	private float leftOverlap;
	private float rightOverlap;
	private float minPercentageFromStart;
	private float maxPercentageFromStart;
	private float preferredPercentageFromStart;
	private double preferredPathLocation;
	private float preferredDistFromPath;
	private int preferredSide;
	private int allowedSide;
	private int sideAssociation;
	/**
	 * The fields from here on are derived by initialize().
	 */
	private IlvPoint[] polylinePoints;
	private float effectiveLineWidth;
	private float pathLength;
	private float adjTopOverlap;
	private float adjBottomOverlap;
	private float adjLeftOverlap;
	private float adjRightOverlap;
	private boolean bothSidesAllowed = true;
	private float[] candidateX;
	private float[] candidateY;
	private float[] extremeX;
	private float[] extremeY;
	private double[] segmentAngles;
	private double[] segmentLengths;
	private double[] sinAngles;
	private double[] cosAngles;
	private double totalTurn;
	/**
	 * Index of the segment whose middle becomes the preferred location when no preferred
	 * percentage is set.
	 */
	private int anchorSegment = 0;
	/**
	 * Tells initialize() whether to start at the preferred place or to rescale the current
	 * location.
	 */
	private boolean initialized = false;
	static final double HALF_PI = 1.5707963267948966;
	static final double PI = 3.141592653589793;
	static final double THREE_HALF_PI = 4.71238898038469;
	static final double TWO_PI = 6.283185307179586;
	/**
	 * Every real angle lies in [0, 2π], so this value can mark a point that starts no segment.
	 */
	static final double UNUSED_ANGLE = 1E+03;
	/**
	 * Side association in which only the two sides of the path (flags 1 and 2) are distinguished.
	 */
	public static final int LOCAL = 0;
	/**
	 * Side association in which the sides are the flags 1, 2, 4 and 8 or combinations of two adjacent ones.
	 */
	public static final int GLOBAL = 1;
	/**
	 * Anchor. The label is placed between 33 and 66 percent of the path, preferably at 50 percent.
	 */
	public static final int CENTER = 0;
	/**
	 * Anchor. The label is placed between 0 and 33 percent of the path, preferably at the start.
	 */
	public static final int START = 1;
	/**
	 * Anchor. The label is placed between 66 and 100 percent of the path, preferably at the end.
	 */
	public static final int END = 2;
	/**
	 * Anchor. The label may be placed anywhere on the path, preferably at 50 percent.
	 */
	public static final int FREE = 3;

	/**
	 * Constructs a new polyline label descriptor with default parameters.
	 */
	public IlvAnnealingPolylineLabelDescriptor() {
		super((Object) null);
		// A line width of -1 means the width comes from the model in initialize(). No validate()
		// runs here, so initialize() fails until points or a related obstacle are set.
		setLineWidth(-1.0f);
		setMinPercentageFromStart(0.0f);
		setMaxPercentageFromStart(100.0f);
		setPreferredPercentageFromStart(50.0f);
		setMaxDistFromPath(0.0f);
		setPreferredDistFromPath(0.0f);
		setPreferredSide(1);
		setAllowedSide(0);
		setSideAssociation(LOCAL);
		setTopOverlap(0.0f);
		setBottomOverlap(0.0f);
		setLeftOverlap(0.0f);
		setRightOverlap(0.0f);
	}

	/**
	 * Constructs a new polyline label descriptor.
	 * @param label The label object.
	 * @param relatedObstacle The associated obstacle.
	 * @param anchor The anchor point of the label with respect to the path.
	 * @param preferredSide The preferred side.
	 * @param allowedSide The allowed sides.
	 * @param sideAssociation The way the sides are associated.
	 * @see #LOCAL
	 * @see #GLOBAL
	 * @see #CENTER
	 * @see #START
	 * @see #END
	 * @see #FREE
	 */
	public IlvAnnealingPolylineLabelDescriptor(
		Object label,
		Object relatedObstacle,
		int anchor,
		int preferredSide,
		int allowedSide,
		int sideAssociation) {
		this(label, relatedObstacle, null, -1.0f, 0.0f, 100.0f,
				50.0f, 0.0f, 0.0f,
				preferredSide, allowedSide, sideAssociation,
				0.0f, 0.0f, 0.0f, 0.0f);
		// setAnchor runs after the delegated constructor's validate(); its range is checked again
		// in initialize().
		setAnchor(anchor);
	}

	/**
	 * Constructs a new polyline label descriptor for a link. The source and target of the link
	 * are used as the source and target obstacles.
	 * @param label The label object.
	 * @param link The associated link.
	 * @param anchor The anchor point of the label with respect to the path.
	 */
	public IlvAnnealingPolylineLabelDescriptor(Object label, IlvLinkImage link, int anchor) {
		// The link's end nodes become the source and target obstacles, which getMinDist lets the
		// label touch. The link itself is the related obstacle.
		this(label, link, link.getFrom(), link.getTo(), anchor, 0.0f, 0.0f,
				1, 0, LOCAL, 0.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Constructs a new polyline label descriptor.
	 * @param label The label object.
	 * @param relatedObstacle The associated obstacle.
	 * @param source The source of the link.
	 * @param target The target of the link.
	 * @param anchor The anchor point of the label with respect to the path.
	 * @param maxDistFromPath The maximum distance from the polyline.
	 * @param preferredDistFromPath The preferred distance from the polyline.
	 * @param preferredSide The preferred side.
	 * @param allowedSide The allowed sides.
	 * @param sideAssociation The way the sides are associated.
	 * @param topOverlap The overlap of the top edge of the label over the polyline.
	 * @param bottomOverlap The overlap of the bottom edge of the label over the polyline.
	 * @param leftOverlap The overlap of the left edge of the label over the polyline.
	 * @param rightOverlap The overlap of the right edge of the label over the polyline.
	 * @see #LOCAL
	 * @see #GLOBAL
	 * @see #CENTER
	 * @see #START
	 * @see #END
	 * @see #FREE
	 */
	public IlvAnnealingPolylineLabelDescriptor(
		Object label,
		Object relatedObstacle,
		Object source,
		Object target,
		int anchor,
		float maxDistFromPath,
		float preferredDistFromPath,
		int preferredSide,
		int allowedSide,
		int sideAssociation,
		float topOverlap,
		float bottomOverlap,
		float leftOverlap,
		float rightOverlap) {
		this(label, relatedObstacle, null, -1.0f, 0.0f, 100.0f,
				50.0f, maxDistFromPath, preferredDistFromPath,
				preferredSide, allowedSide, sideAssociation,
				topOverlap, bottomOverlap, leftOverlap, rightOverlap);
		setAnchor(anchor);
		// Assigned directly, so no parameter change is notified for the end obstacles.
		this.relatedObstacleSource = source;
		this.relatedObstacleTarget = target;
	}

	/**
	 * Constructs a new polyline label descriptor. The preferred percentage is the middle of the
	 * minimum and maximum percentages.
	 * @param label The label object.
	 * @param relatedObstacle The associated obstacle.
	 * @param referencePoints An array of points representing the points on the path for which the label descriptor is valid.
	 * @param lineWidth The width of the line.
	 * @param minPercentageFromStart The minimum percentage from the start of the polyline by which the label can be moved.
	 * @param maxPercentageFromStart The maximum percentage from the start of the polyline by which the label can be moved.
	 * @param maxDistFromPath The maximum distance from the polyline.
	 * @param preferredDistFromPath The preferred distance from the polyline.
	 * @param preferredSide The preferred side.
	 * @param allowedSide The allowed sides.
	 * @param sideAssociation The way the sides are associated.
	 * @param topOverlap The overlap of the top edge of the label over the polyline.
	 * @param bottomOverlap The overlap of the bottom edge of the label over the polyline.
	 * @param leftOverlap The overlap of the left edge of the label over the polyline.
	 * @param rightOverlap The overlap of the right edge of the label over the polyline.
	 * @exception IllegalArgumentException if: <ul> <li>The preferredSide parameter does not represent a valid side.</li> <li>The allowedSide parameter does not represent a valid side.</li> <li>The sideAssociation parameter does not represent a valid value.</li> <li>The minPercentageFromStart parameter is not smaller than the maxPercentageFromStart parameter.</li> <li>The preferredDistFromPath parameter is larger than the maxDistFromPath parameter.</li> <li>Neither reference points nor a related obstacle are given.</li> </ul>
	 * @see #LOCAL
	 * @see #GLOBAL
	 */
	public IlvAnnealingPolylineLabelDescriptor(
		Object label,
		Object relatedObstacle,
		IlvPoint[] referencePoints,
		float lineWidth,
		float minPercentageFromStart,
		float maxPercentageFromStart,
		float maxDistFromPath,
		float preferredDistFromPath,
		int preferredSide,
		int allowedSide,
		int sideAssociation,
		float topOverlap,
		float bottomOverlap,
		float leftOverlap,
		float rightOverlap) {
		this(label, relatedObstacle, referencePoints, lineWidth,
				minPercentageFromStart, maxPercentageFromStart,
				.5f * (minPercentageFromStart + maxPercentageFromStart),
				maxDistFromPath, preferredDistFromPath,
				preferredSide, allowedSide, sideAssociation,
				topOverlap, bottomOverlap, leftOverlap, rightOverlap);
	}

	/**
	 * Constructs a new polyline label descriptor.
	 * @param label The label object.
	 * @param relatedObstacle The associated obstacle.
	 * @param referencePoints An array of points representing the points on the path for which the label descriptor is valid.
	 * @param lineWidth The width of the line.
	 * @param minPercentageFromStart The minimum percentage from the start of the polyline by which the label can be moved.
	 * @param maxPercentageFromStart The maximum percentage from the start of the polyline by which the label can be moved.
	 * @param preferredPercentageFromStart The preferred percentage on the path where the label would be placed with respect to the path.
	 * @param maxDistFromPath The maximum distance from the polyline.
	 * @param preferredDistFromPath The preferred distance from the polyline.
	 * @param preferredSide The preferred side.
	 * @param allowedSide The allowed sides.
	 * @param sideAssociation The way the sides are associated.
	 * @param topOverlap The overlap of the top edge of the label over the polyline.
	 * @param bottomOverlap The overlap of the bottom edge of the label over the polyline.
	 * @param leftOverlap The overlap of the left edge of the label over the polyline.
	 * @param rightOverlap The overlap of the right edge of the label over the polyline.
	 * @exception IllegalArgumentException if:<ul> <li>The preferredSide parameter does not represent a valid side.</li> <li>The allowedSide parameter does not represent a valid side.</li> <li>The sideAssociation parameter does not represent a valid value.</li> <li>The minPercentageFromStart parameter is not smaller than the maxPercentageFromStart parameter.</li> <li>The preferredDistFromPath parameter is larger than the maxDistFromPath parameter.</li> <li>The preferredPercentageFromStart is not between the minPercentageFromStart and the maxPercentageFromStart parameters.</li> <li>Neither reference points nor a related obstacle are given.</li> </ul>
	 * @see #LOCAL
	 * @see #GLOBAL
	 */
	public IlvAnnealingPolylineLabelDescriptor(
		Object label,
		Object relatedObstacle,
		IlvPoint[] referencePoints,
		float lineWidth,
		float minPercentageFromStart,
		float maxPercentageFromStart,
		float preferredPercentageFromStart,
		float maxDistFromPath,
		float preferredDistFromPath,
		int preferredSide,
		int allowedSide,
		int sideAssociation,
		float topOverlap,
		float bottomOverlap,
		float leftOverlap,
		float rightOverlap) {
		super(label);
		setRelatedObstacle(relatedObstacle);
		setReferencePoints(referencePoints);
		setLineWidth(lineWidth);
		setMinPercentageFromStart(minPercentageFromStart);
		setMaxPercentageFromStart(maxPercentageFromStart);
		setPreferredPercentageFromStart(preferredPercentageFromStart);
		setMaxDistFromPath(maxDistFromPath);
		setPreferredDistFromPath(preferredDistFromPath);
		setPreferredSide(preferredSide);
		setAllowedSide(allowedSide);
		setSideAssociation(sideAssociation);
		setTopOverlap(topOverlap);
		setBottomOverlap(bottomOverlap);
		setLeftOverlap(leftOverlap);
		setRightOverlap(rightOverlap);
		// Runs after all setters, so each check sees the final values as the getters report them,
		// including autocorrected ones.
		validate();
	}

	/**
	 * Copy constructor.
	 * @param other The other label descriptor.
	 */
	public IlvAnnealingPolylineLabelDescriptor(IlvAnnealingPolylineLabelDescriptor other) {
		super(other);
		this.relatedObstacle = other.relatedObstacle;
		this.relatedObstacleSource = other.relatedObstacleSource;
		this.relatedObstacleTarget = other.relatedObstacleTarget;
		// The points are copied so the two descriptors do not share them. The derived layout
		// fields are not copied, so the copy has to be initialized before use.
		this.referencePoints = copyPoints(other.referencePoints);
		this.lineWidth = other.lineWidth;
		this.topOverlap = other.topOverlap;
		this.bottomOverlap = other.bottomOverlap;
		this.leftOverlap = other.leftOverlap;
		this.rightOverlap = other.rightOverlap;
		this.minPercentageFromStart = other.minPercentageFromStart;
		this.maxPercentageFromStart = other.maxPercentageFromStart;
		this.preferredPercentageFromStart = other.preferredPercentageFromStart;
		this.preferredPathLocation = other.preferredPathLocation;
		this.preferredDistFromPath = other.preferredDistFromPath;
		this.preferredSide = other.preferredSide;
		this.allowedSide = other.allowedSide;
		this.sideAssociation = other.sideAssociation;
	}

	/**
	 * Copies this descriptor.
	 */
	@Override
	public IlvAnnealingLabelDescriptor copy() {
		return new IlvAnnealingPolylineLabelDescriptor(this);
	}

	private final void validate() {
		if (getPreferredDistFromPath() > getMaxDistFromPath()) {
			throw new IllegalArgumentException(
					"The preferred distance must be smaller than the maximum distance");
		}
		if (getMinPercentageFromStart() >= getMaxPercentageFromStart()) {
			throw new IllegalArgumentException(
					"The minimum percentage must be smaller than the maximum percentage");
		}
		// A negative preferred percentage means none and skips the range check.
		if ((getPreferredPercentageFromStart() >= 0.0f) &&
				((getPreferredPercentageFromStart() < getMinPercentageFromStart()) ||
						(getPreferredPercentageFromStart() > getMaxPercentageFromStart()))) {
			throw new IllegalArgumentException(
				"The preferred percentage must be between the minimum and the maximum percentage");
		}
		// Points may come from the model for the related obstacle in initialize(), so one of the
		// two is enough.
		if ((getReferencePoints() == null) && (getRelatedObstacle() == null)) {
			throw new IllegalArgumentException("You must specify polyline points or a related obstacle");
		}
		int prefSide = getPreferredSide();
		int alwdSide = getAllowedSide();
		// Sides are the bit flags 1, 2, 4 and 8; an allowed side of 0 means any side
		switch (getSideAssociation()) {
		case LOCAL:
			if ((prefSide != 1) && (prefSide != 2)) {
				throw new IllegalArgumentException("Illegal preferred side: " + prefSide);
			}
			if ((alwdSide != 1) && (alwdSide != 2) && (alwdSide != 0)) {
				throw new IllegalArgumentException("Illegal allowed side: " + alwdSide);
			}
			break;
		case GLOBAL:
			if ((prefSide != 1) && (prefSide != 2) && (prefSide != 4) && (prefSide != 8) &&
					(prefSide != 6) && (prefSide != 10) && (prefSide != 5) && (prefSide != 9)) {
				throw new IllegalArgumentException("Illegal preferred side: " + prefSide);
			}
			if ((alwdSide != 1) && (alwdSide != 2) && (alwdSide != 4) && (alwdSide != 8) &&
					(alwdSide != 6) && (alwdSide != 10) && (alwdSide != 5) && (alwdSide != 9) &&
					(alwdSide != 0)) {
				throw new IllegalArgumentException("Illegal allowed side: " + alwdSide);
			}
			break;
		default:
			throw new IllegalArgumentException("Illegal side association: " + getSideAssociation());
		}
	}

	/**
	 * Initializes the descriptor.
	 */
	@Override
	public void initialize(IlvLabelingModel model) {
		// The old location is kept so that a re-initialization leaves the label at the same
		// fraction of the path. An actual 30 of a maximum 60 becomes 40 when the new maximum is
		// 80.
		double oldMaxPathLoc = maxPathLocation;
		double oldActPathLoc = actPathLocation;
		validate();
		// Store line width:
		effectiveLineWidth = lineWidth;
		if (effectiveLineWidth < 0.0f) {
			effectiveLineWidth = model.getPolylineWidth(relatedObstacle);
		}
		polylinePoints = referencePoints;
		if (referencePoints == null) {
			polylinePoints = model.getPolylinePoints(relatedObstacle);
		}
		if ((polylinePoints == null) || (polylinePoints.length < 2)) {
			throw new RuntimeException("Require at least two intermediate points for a polyline label " +
					"descriptor");
		}
		// lastValid stays 0 only when every point equals the first. The first point is then nudged
		// by .001 in x and y so the path has non-zero length; this changes the point in place in
		// the array polylinePoints refers to.
		int lastValid = 0;
		for (int i = 1; i < polylinePoints.length; i++) {
			if (!polylinePoints[0].equals(polylinePoints[i])) {
				lastValid = i;
			}
		}
		if (lastValid == 0) {
			polylinePoints[0].x += .001f;
			polylinePoints[0].y += .001f;
		}
		// Solve negative line width:
		if (effectiveLineWidth < 0.0f) {
			effectiveLineWidth = 0.0f;
		}
		// Compute path length:
		pathLength = 0;
		for (int i = 1; i < polylinePoints.length; i++) {
			pathLength += pointDistance(polylinePoints[i - 1], polylinePoints[i]);
		}
		// Overlaps:
		adjTopOverlap = topOverlap;
		adjBottomOverlap = bottomOverlap;
		adjLeftOverlap = leftOverlap;
		adjRightOverlap = rightOverlap;
		// Shrink overlaps that are larger than the label:
		IlvRect bbox = model.boundingBox(getObject());
		setBounds(bbox);
		// Candidates are computed for the label minus its overlaps; setPosition takes the left and
		// top overlaps off again to get the full label's corner.
		float labelWidth = bbox.width - adjLeftOverlap - adjRightOverlap;
		float labelHeight = bbox.height - adjTopOverlap - adjBottomOverlap;
		// If the overlaps exceed the label, both shrink in proportion until they fill it exactly.
		// A width of 20 with overlaps 15 and 15 gives -10, and each overlap loses half of it,
		// leaving 10 and 10.
		if (labelWidth < 0.0f) {
			float sumX = adjLeftOverlap + adjRightOverlap;
			adjLeftOverlap += (adjLeftOverlap / sumX) * labelWidth;
			adjRightOverlap += (adjRightOverlap / sumX) * labelWidth;
			labelWidth = 0.0f;
		}
		if (labelHeight < 0.0f) {
			float sumY = adjTopOverlap + adjBottomOverlap;
			adjTopOverlap += (adjTopOverlap / sumY) * labelHeight;
			adjBottomOverlap += (adjBottomOverlap / sumY) * labelHeight;
			labelHeight = 0.0f;
		}
		// Initialize the candidate points:
		buildCandidates(polylinePoints, effectiveLineWidth, labelWidth, labelHeight);
		// Compute data for speeding up segment position:
		computeSegmentData();
		// Compute the preferred position:
		if ((sideAssociation == GLOBAL) && (preferredPercentageFromStart >= 0)) {
			// computeSegmentData sets the preferred location only for a negative preferred
			// percentage and this call only for a non-negative one, so neither overwrites the
			// other.
			computeClosestPosition(polylinePoints, effectiveLineWidth, labelWidth, labelHeight);
		}
		// Needs the final candidates and the extremes from buildCandidates.
		updateEndFlags();
		// The first initialization starts at the preferred place; later ones rescale the old
		// location.
		if (!initialized) {
			actPathLocation = preferredPathLocation;
			actDistFromPath = preferredDistFromPath;
		} else {
			if (oldMaxPathLoc > 0.0) {
				actPathLocation = maxPathLocation * oldActPathLoc / oldMaxPathLoc;
			}
		}
		initialized = true;
	}

	/**
	 * Builds the chains of label positions: for each pass, the points where a label corner touches
	 * the offset line, with segmentAngles telling which neighbours are joined. Depending on the
	 * side association it also sets anchorSegment or preferredPathLocation.
	 */
	private void buildCandidates(
		IlvPoint[] in,
		float lineWidth,
		float labelWidth,
		float labelHeight) {
		// Allocate memory space for output:
		final int maxPts = 6 * in.length - 8;
		// Each side pass adds two points for its first used segment and at most three for every
		// later one. So n polyline points give at most 2 + 3(n - 2) = 3n - 4 per pass and 6n - 8
		// for both; with n = 2 that is 4 slots.
		candidateX = new float[maxPts];
		candidateY = new float[maxPts];
		segmentAngles = new double[maxPts];

		extremeX = new float[4];
		extremeY = new float[4];
		// Float.MAX_VALUE marks an extreme that no pass set, so it matches no candidate in
		// isStartAt or isEndAt.
		for (int i = 0; i < 4; i++) {
			extremeX[i] = Float.MAX_VALUE;
			extremeY[i] = Float.MAX_VALUE;
		}

		int nextPt = 0;
		int segCount = 0;

		int label = getAllowedSide();

		if (sideAssociation == GLOBAL) {
			// With global side association the candidate points are located on both
			// sides of the polyline.
			segCount = collectSidePoints(false, in, lineWidth, labelWidth, labelHeight,
					collectSidePoints(true, in, lineWidth, labelWidth, labelHeight, nextPt));
			// Both passes share one array, forward first. The last point of each pass is marked
			// unused, so the two chains are never joined.
			nextPt = segCount;
			computeSegmentAngles(nextPt);

			// Here LOCAL (0) stands for an allowed side of 0, which allows every direction. The
			// loop stops before segCount - 1 because the last point never starts a segment.
			if (label != LOCAL) {
				// Discard the segments whose direction is not allowed; if none is
				// allowed, keep the one closest to an allowed direction.
				boolean validPref = false;
				double nearAngle = Double.MAX_VALUE;
				double bestAngle = 0.0;
				int bestSeg = -1;
				for (int a = 0; a < segCount - 1; a++) {
					if (segmentAngles[a] != UNUSED_ANGLE) {
						if (!isSideAllowed(label, segmentAngles[a])) {
							double dAngle = distanceToSide(label, segmentAngles[a]);
							if (dAngle < nearAngle) {
								nearAngle = dAngle;
								bestAngle = segmentAngles[a];
								bestSeg = a;
							}
							segmentAngles[a] = UNUSED_ANGLE;
						} else {
							validPref = true;
						}
					}
				}
				if ((bestSeg >= 0) && !validPref) {
					segmentAngles[bestSeg] = bestAngle;
				}
			}

			// Count the points that remain after removing unused angles:
			double newAngle = UNUSED_ANGLE;
			// A point survives if it starts a used segment or ends one; a run of unused points
			// keeps only its first. This count sizes the new arrays, so it must match what the
			// copy loop below keeps.
			segCount = 0;
			for (int a = 0; a < nextPt; a++) {
				double oldAngle = newAngle;
				newAngle = segmentAngles[a];
				if (newAngle == UNUSED_ANGLE) {
					if (oldAngle != UNUSED_ANGLE) {
						segCount++;
					}
				} else {
					segCount++;
				}
			}
		} else {
			// Under LOCAL the allowed side is 0, 1 or 2 here. 1 (START) keeps only the forward
			// pass, 2 (END) only the reverse pass, and 0 keeps both.
			if ((label == LOCAL) || (label == START)) {
				// Use only the point on the LHS of the polygon
				segCount = collectSidePoints(true, in, lineWidth, labelWidth, labelHeight, nextPt);
			}
			// first is where the reverse pass begins; it equals segCount when only the forward
			// pass ran and 0 when only the reverse one did.
			int first = segCount;
			if ((label == LOCAL) || (label == END)) {
				// Use only the point on the RHS of the polygon
				segCount = collectSidePoints(false, in, lineWidth, labelWidth, labelHeight, segCount);
			}
			// Calculate the angles
			nextPt = segCount;
			computeSegmentAngles(nextPt);
			// A negative preferred percentage means no preferred place on the path, so a middle
			// segment of the chosen pass is used instead.
			if (preferredPercentageFromStart < 0.0f) {
				chooseAnchorSegment(first, nextPt);
			} else {
				computePreferredPosition(in, lineWidth, labelWidth, labelHeight, first, nextPt);
			}
		}

		float[] x = new float[segCount];
		float[] y = new float[segCount];
		double[] segmentAngles1 = new double[segCount];

		// Keep only the points that are in use
		int pt = 0;
		int segs = 0;
		for (int a = 0; a < nextPt; a++) {
			// pt always equals a here, so oldAngle belongs to the previous original point and the
			// same keep rule as the count above applies.
			double oldAngle = (pt > 0 ? segmentAngles[pt - 1] : UNUSED_ANGLE);
			double newAngle = segmentAngles[pt++];
			if (newAngle == UNUSED_ANGLE) {
				if (oldAngle != UNUSED_ANGLE) {
					x[segs] = candidateX[a];
					y[segs] = candidateY[a];
					segmentAngles1[segs] = UNUSED_ANGLE;
					segs++;
				}
			} else {
				x[segs] = candidateX[a];
				y[segs] = candidateY[a];
				segmentAngles1[segs] = newAngle;
				segs++;
			}
		}
		candidateX = x;
		candidateY = y;
		segmentAngles = segmentAngles1;

		// In GLOBAL mode without a preferred percentage, the anchor is picked on the compacted
		// arrays.
		if ((sideAssociation == GLOBAL) && (preferredPercentageFromStart < 0.0f)) {
			chooseNearestSegment(segCount);
		}
	}

	/**
	 * Walks the polyline forward or backward and appends candidates from index n, using only the
	 * part between the minimum and maximum percentages. Returns the next free index. Only
	 * UNUSED_ANGLE markers are written to segmentAngles here; the real angles come from
	 * computeSegmentAngles.
	 */
	private int collectSidePoints(
		boolean forward,
		IlvPoint[] in,
		float lineWidth,
		float labW,
		float labH,
		int n) {

		// Half the line width, so the candidates sit on the edge of the stroke.
		float off = lineWidth / 2.0f;
		int nextPt = n;

		// Linear interpolation along the polyline
		float mp, lp;
		int start, end, step;
		int side = 0;
		float distFromStart = 0.0f;
		boolean firstPcent = true;
		int corne = 0;
		IlvPoint prevPos;

		double angle = 0.0;
		int oldCornerSide = 0;

		// corne indexes extremeX/Y: 0 and 1 hold the first and last point of the forward pass, 2
		// and 3 those of the reverse pass.
		if (forward) {
			corne = 0;
			start = 1;
			end = in.length - 1;
			step = 1;
			lp = pathLength * getMinPercentageFromStart() / 100.0f;
			mp = pathLength * getMaxPercentageFromStart() / 100.0f;
		} else {
			corne = 2;
			start = in.length - 2;
			end = 0;
			step = -1;
			// Going backwards the window is mirrored: a minimum of 33 and a maximum of 66 give 34
			// to 67 percent measured from the end.
			lp = pathLength * (100.0f - getMaxPercentageFromStart()) / 100.0f;
			mp = pathLength * (100.0f - getMinPercentageFromStart()) / 100.0f;
		}

		for (int seg = start; seg != end + step; seg += step) {
			double oldAngle = angle;
			oldCornerSide = side;
			prevPos = in[seg - step];
			IlvPoint nextPos = in[seg];
			double lp_minus_prev = lp - distFromStart;
			double mp_minus_prev = mp - distFromStart;

			float dx = nextPos.x - prevPos.x;
			float dy = nextPos.y - prevPos.y;
			double segLen = Math.sqrt(dx * dx + dy * dy);

			// Clips the segment to the window: the end moves back to mp and the start forward to
			// lp when they fall inside it.
			if ((0.0 < mp_minus_prev) && (mp_minus_prev < segLen)) {
				nextPos =
						new IlvPoint((float) (prevPos.x + dx * mp_minus_prev / segLen),
								(float) (prevPos.y + dy * mp_minus_prev / segLen));
			}
			if ((0.0 < lp_minus_prev) && (lp_minus_prev < segLen)) {
				prevPos =
						new IlvPoint((float) (prevPos.x + dx * lp_minus_prev / segLen),
								(float) (prevPos.y + dy * lp_minus_prev / segLen));
				firstPcent = true;
			}
			distFromStart += segLen;

			// Segments wholly before lp, wholly after mp, or of zero length add no points.
			// distFromStart has already advanced, so later segments are still measured correctly.
			if (!((lp_minus_prev < segLen) && (mp_minus_prev > 0.0) && (segLen > 0))) {
				continue;
			}

			angle = Math.atan2(dy, dx);
			if (angle < 0.0) {
				angle += TWO_PI;
			}
			side = angleToQuadrant(angle);
			// The first used segment acts as a turn from the previous quadrant, so it takes the
			// two-point branch and records the first extreme. For side 0 this gives -1, and (-1 +
			// 1) % 4 is 0.
			if (firstPcent) {
				oldCornerSide = side - 1;
				firstPcent = false;
			}
			// In the same quadrant the same label corner stays on the line, so only the segment
			// end is added. When the angle moves one quadrant up, the corner changes and both ends
			// are added.
			if (oldCornerSide == side) {
				setCandidatePoint(side, nextPt, nextPos, labW, labH);
				offsetCandidate(nextPt++, angle, off);
			} else if ((oldCornerSide + 1) % 4 == side) {
				setCandidatePoint(side, nextPt, prevPos, labW, labH);
				offsetCandidate(nextPt++, angle, off);
				setCandidatePoint(side, nextPt, nextPos, labW, labH);
				offsetCandidate(nextPt++, angle, off);
				if ((corne == 0) || (corne == 2)) {
					extremeX[corne] = candidateX[nextPt - 2];
					extremeY[corne] = candidateY[nextPt - 2];
					corne++;
				}
			} else if ((side + 1) % 4 == oldCornerSide) {
				// On a turn back to the previous quadrant, the segment from the last point to the
				// new one is marked unused, so the chain jumps instead of sliding along it.
				segmentAngles[nextPt - 1] = UNUSED_ANGLE;
				setCandidatePoint(side, nextPt, prevPos, labW, labH);
				offsetCandidate(nextPt++, angle, off);
				setCandidatePoint(side, nextPt, nextPos, labW, labH);
				offsetCandidate(nextPt++, angle, off);

			} else {
				// This is a turn to the opposite quadrant. If cornerAngle does not exceed 2π, a
				// point for the corner in between is added, offset along cornerDir; otherwise the
				// chain is broken there.
				double cornerAngle;
				double cornerDir;
				if (oldCornerSide < 2) {
					cornerAngle = Math.PI - oldAngle + angle;
					cornerDir = 0.5 * (oldAngle + angle - Math.PI);
				} else {
					cornerAngle = 3 * Math.PI - oldAngle + angle;
					cornerDir = 0.5 * (oldAngle + angle + Math.PI);
				}
				if (cornerAngle > TWO_PI) {
					// Do not use this segment
					segmentAngles[nextPt - 1] = UNUSED_ANGLE;
				} else {
					setCandidatePoint((oldCornerSide + 1) % 4, nextPt, prevPos, labW, labH);
					offsetCandidate(nextPt++, cornerDir, off);
				}
				setCandidatePoint(side, nextPt, prevPos, labW, labH);
				offsetCandidate(nextPt++, angle, off);
				setCandidatePoint(side, nextPt, nextPos, labW, labH);
				offsetCandidate(nextPt++, angle, off);
			}

		}

		// Collect last point
		if (nextPt > 0) {
			extremeX[corne] = candidateX[nextPt - 1];
			extremeY[corne] = candidateY[nextPt - 1];
			segmentAngles[nextPt - 1] = UNUSED_ANGLE;
		}

		return nextPt;
	}

	// Calculate the angles
	private void computeSegmentAngles(int nextPt) {
		// Real angles are the directions between consecutive offset candidates, in [0, 2π).
		// Entries marked unused keep the marker.
		for (int i = 1; i < nextPt; i++) {
			if (segmentAngles[i - 1] != UNUSED_ANGLE) {
				double ang =
						Math.atan2(candidateY[i] - candidateY[i - 1], candidateX[i] - candidateX[i - 1]);
				if (ang < 0.0) {
					ang = ang + TWO_PI;
				}
				segmentAngles[i - 1] = ang;
			}
		}
	}

	// Shift point according to the corner it corresponds to
	private void setCandidatePoint(
		int corner,
		int nextPt,
		IlvPoint pt,
		float labW,
		float labH) {

		// Corner 0 puts the label's bottom-left corner on pt, 1 its top-left, 2 its top-right and
		// 3 its bottom-right. The stored value is the top-left of the reduced label; any other
		// corner value leaves the slot unchanged.
		switch (corner) {
		case 0:
			candidateX[nextPt] = pt.x;
			candidateY[nextPt] = pt.y - labH;
			break;
		case 1:
			candidateX[nextPt] = pt.x;
			candidateY[nextPt] = pt.y;
			break;
		case 2:
			candidateX[nextPt] = pt.x - labW;
			candidateY[nextPt] = pt.y;
			break;
		case 3:
			candidateX[nextPt] = pt.x - labW;
			candidateY[nextPt] = pt.y - labH;
			break;
		default:
			break;
		}
	}

	// Move the candidate away from the linear object
	private void offsetCandidate(
		int pt,
		double angle,
		float off) {
		// The shift (sin a, -cos a) * off is perpendicular to direction a. For a = 0 and a line
		// width of 4 the candidate moves by (0, -2).
		if (off > 0.0f) {
			candidateX[pt] += off * Math.cos(HALF_PI - angle);
			candidateY[pt] -= off * Math.sin(HALF_PI - angle);
		}
	}

	// Compute data for speeding up segment position
	private void computeSegmentData() {
		// With no candidates the segment arrays stay unset and maxPathLocation keeps its value.
		int maxCandIdx = candidateX.length;
		if (maxCandIdx == 0) {
			return;
		}
		sinAngles = new double[maxCandIdx];
		cosAngles = new double[maxCandIdx];
		for (int i = 0; i < maxCandIdx; i++) {
			// The same perpendicular as in offsetCandidate, cached for setPosition.
			sinAngles[i] = Math.sin(HALF_PI - segmentAngles[i]);
			cosAngles[i] = Math.cos(HALF_PI - segmentAngles[i]);
		}
		maxPathLocation = 0.0;
		segmentLengths = new double[maxCandIdx - 1];
		for (int i = 0; i < maxCandIdx - 1; i++) {
			if (segmentAngles[i] != UNUSED_ANGLE) {
				double dist =
						distance(candidateX[i], candidateY[i],
							candidateX[i + 1], candidateY[i + 1]);
				segmentLengths[i] = dist;
				// Without a preferred percentage, the preferred location is the middle of the
				// anchor segment. If the used segments before it total 40 and it is 20 long, that
				// is 50.
				if ((preferredPercentageFromStart < 0.0f) && (i == anchorSegment)) {
					preferredPathLocation = maxPathLocation + .5f * dist;
				}
				maxPathLocation += dist;
			} else {
				segmentLengths[i] = 0.0;
			}
		}
		// Add the turn for adapting the distance to the polyline
		totalTurn = 0.0;
		// totalTurn sums the turns between joined segments that are below π after wrapping into
		// [0, 2π). setPosition uses it to lengthen the path by the arcs at those corners.
		for (int i = 1; i < maxCandIdx; i++) {
			if ((segmentAngles[i] != UNUSED_ANGLE) && (segmentAngles[i - 1] != UNUSED_ANGLE)) {
				double dif = segmentAngles[i] - segmentAngles[i - 1];
				if (dif < 0.0) {
					dif += TWO_PI;
				}
				if (dif < Math.PI) {
					totalTurn += dif;
				}
			}
		}
	}

	// Tells whether a segment direction lies in a 30 degree sector covered by the side flags
	private boolean isSideAllowed(int allowedSide, double angle) {
		// The sectors are cut at multiples of π/6. The flags 4, 2, 8 and 1 own the 60-degree
		// sectors around 0, π/2, π and 3π/2, and the 30-degree sectors between them accept either
		// neighbour, as 6 = 4 | 2 does. For example, 1.2 rad needs flag 2.
		if (angle < 0.5235987755982988) {
			return (allowedSide & 4) != 0;
		} else if (angle < 1.0471975511965976) {
			return (allowedSide & 6) != 0;
		} else if (angle < 2.0943951023931953) {
			return (allowedSide & 2) != 0;
		} else if (angle < 2.617993877991494) {
			return (allowedSide & 10) != 0;
		} else if (angle < 3.6651914291880923) {
			return (allowedSide & 8) != 0;
		} else if (angle < 4.1887902047863905) {
			return (allowedSide & 9) != 0;
		} else if (angle < 5.235987755982988) {
			return (allowedSide & 1) != 0;
		} else if (angle < 5.759586531581288) {
			return (allowedSide & 5) != 0;
		} else {
			return (allowedSide & 4) != 0;
		}
	}

	// Smallest angle between a segment direction and a direction of the given side flags
	private double distanceToSide(int allowedSide, double angle) {
		// Each flag stands for one direction: 4 for 0, 2 for π/2, 8 for π and 1 for 3π/2. The
		// result is the smallest gap to a set flag, wrapping around 2π (5π/2 - angle is the gap to
		// π/2 from above 3π/2). With no flag set it is Double.MAX_VALUE.
		double minDist = Double.MAX_VALUE;
		int last = 0;
		if (((allowedSide & 4) != 0)) {
			double d;
			if (angle < PI) {
				d = angle;
			} else {
				d = TWO_PI - angle;
			}
			if (d < minDist) {
				minDist = d;
			}
		}
		if (((allowedSide & 8) != 0)) {
			double d;
			if (angle < PI) {
				d = PI - angle;
			} else {
				d = angle - PI;
			}
			if (d < minDist) {
				minDist = d;
			}
		}
		if (((allowedSide & 1) != 0)) {
			double d;
			if (angle < HALF_PI) {
				d = HALF_PI + angle;
			} else if (angle < THREE_HALF_PI) {
				d = THREE_HALF_PI - angle;
			} else {
				d = angle - THREE_HALF_PI;
			}
			if (d < minDist) {
				minDist = d;
			}
		}
		if (((allowedSide & 2) != 0)) {
			double d;
			if (angle < HALF_PI) {
				d = HALF_PI - angle;
			} else if (angle < THREE_HALF_PI) {
				d = angle - HALF_PI;
			} else {
				d = 7.853981633974483 - angle;
			}
			if (d < minDist) {
				minDist = d;
			}
		}
		return minDist;
	}

	// Quadrant of a direction angle; an angle of 0 belongs to the last quadrant
	private int angleToQuadrant(double angle) {
		// Quadrant 0 is (0, π/2], 1 is (π/2, π], 2 is (π, 3π/2] and 3 is (3π/2, 2π) plus 0. Each
		// quadrant includes its upper bound, so a growing angle raises the quadrant by one modulo
		// 4.
		if (angle == 0) {
			return 3;
		} else if (angle <= HALF_PI) {
			return 0;
		} else if (angle <= PI) {
			return 1;
		} else if (angle <= THREE_HALF_PI) {
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * Uses the forward pass [0, first) when the preferred side is START and that pass has points,
	 * or when the reverse pass is empty; otherwise it uses the reverse pass.
	 */
	private void chooseAnchorSegment(
		int first,
		int nextPt) {
		anchorSegment = 0;
		int beg, end;
		if (((getPreferredSide() == START) && (first > 0)) || (first == nextPt)) {
			beg = 0;
			end = first;
		} else {
			beg = first;
			end = nextPt;
		}
		int count = 0;
		for (int a = beg; a < end; a++) {
			if (segmentAngles[a] != UNUSED_ANGLE) {
				count++;
			}
		}
		int i = 0;
		// i counts used segments from 1, so middle = count / 2 picks the second of 4 or 5 used
		// segments. With a single one, middle is 0 and anchorSegment stays 0.
		int middle = count / 2;
		for (int a = beg; a < end; a++) {
			if ((segmentAngles[a] != UNUSED_ANGLE) && (++i == middle)) {
				anchorSegment = a;
			}
		}
	}

	/**
	 * Prefers the longest segment whose direction lies in the preferred side's sectors, then the
	 * one closest in angle to a preferred direction. Without used segments anchorSegment stays 0.
	 */
	private void chooseNearestSegment(int nextPt) {
		anchorSegment = 0;
		int maxSeg = -1;
		double maxLen = 0.0;
		double minAngle = Double.MAX_VALUE;
		int turnSeg = -1;

		int preferredSide = getPreferredSide();

		for (int a = 0; a < nextPt - 1; a++) {
			if (segmentAngles[a] != UNUSED_ANGLE) {
				boolean allowed = isSideAllowed(preferredSide, segmentAngles[a]);
				if (allowed) {
					double len =
							distance(candidateX[a], candidateY[a], candidateX[a + 1], candidateY[a + 1]);
					if (len > maxLen) {
						maxSeg = a;
						maxLen = len;
					}
				}
				double angle = distanceToSide(preferredSide, segmentAngles[a]);
				if (angle < minAngle) {
					minAngle = angle;
					turnSeg = a;
				}
			}
		}
		if (maxSeg >= 0) {
			anchorSegment = maxSeg;
		} else if (turnSeg >= 0) {
			anchorSegment = turnSeg;
		}
	}

	private void computePreferredPosition(
		IlvPoint[] in,
		float lineWidth,
		float labelWidth,
		float labelHeight,
		int first,
		int nextPt) {
		// Targets the label position at the preferred percentage: coord[0] is the forward-pass
		// side and coord[1] the other.
		IlvPoint[] coord =
				computeEndPoints(in, lineWidth, preferredPercentageFromStart, labelWidth, labelHeight);
		int corner = 0, start = 0, end = 0;
		if (getPreferredSide() == START) {
			corner = 0;
			start = 0;
			end = first;
		} else {
			corner = 1;
			start = first;
			end = nextPt;
		}
		double distance = 0.0;
		double shortest = Double.MAX_VALUE; // infinity
		double sideShortest = shortest;
		double insideLoc = -1.0;
		double outLoc = 0.0;

		// Projects the target onto each used segment, clamping ratio to 0 at candidate a and 1 at
		// a + 1. The used lengths before the segment are added to turn the nearest point into a
		// path location.
		for (int a = 0; a < candidateX.length - 1; a++) {
			if (segmentAngles[a] != UNUSED_ANGLE) {
				double dx = (double) (candidateX[a + 1] - candidateX[a]);
				double dy = (double) (candidateY[a + 1] - candidateY[a]);
				double ratio =
						(dx * (coord[corner].x - candidateX[a]) + dy * (coord[corner].y - candidateY[a]))
								/ (dx * dx + dy * dy);
				IlvPoint nearest;
				if (ratio < 0.0) {
					nearest = new IlvPoint(candidateX[a], candidateY[a]);
				} else if (ratio > 1.0) {
					nearest = new IlvPoint(candidateX[a + 1], candidateY[a + 1]);
				} else {
					nearest =
							new IlvPoint((float) (candidateX[a] + ratio * dx), (float) (candidateY[a]
									+ ratio * dy));
				}
				double d = distance(nearest.x, nearest.y, coord[corner].x, coord[corner].y);
				if ((start <= a) && (a < end)) {
					if (d < sideShortest) {
						sideShortest = d;
						insideLoc = distance + distance(nearest.x, nearest.y, candidateX[a], candidateY[a]);
					}
				} else {
					if (d < shortest) {
						shortest = d;
						outLoc = distance + distance(nearest.x, nearest.y, candidateX[a], candidateY[a]);
					}
				}
				distance += Math.sqrt(dx * dx + dy * dy);
			}
		}
		// A location on the preferred side prevails
		if (insideLoc >= 0.0) {
			preferredPathLocation = insideLoc;
		} else {
			preferredPathLocation = outLoc;
		}
	}

	/**
	 * Takes the first used segment that passes within .01 of either side's target and runs in an
	 * allowed direction. Failing that, it takes the segment within .01 that is closest in angle,
	 * and failing that, the nearest point overall.
	 */
	private void computeClosestPosition(
		IlvPoint[] in,
		float lineWidth,
		float labelWidth,
		float labelHeight) {
		// Compute the closest point on the candidate points to the label positions
		// on both sides of the path at the preferred percentage
		IlvPoint[] coord =
				computeEndPoints(in, lineWidth, preferredPercentageFromStart, labelWidth, labelHeight);
		double distance = 0.0;
		double dist0 = -1.0;
		double last = 0.0;
		double shortest = Double.MAX_VALUE; // Infinite
		double sideShortest = shortest;
		int allowedSide = getPreferredSide();
		IlvPoint coord0;
		boolean found = false;
		// -1 marks "not found yet" for the fallback at the end.
		preferredPathLocation = -1;

		for (int a = 0; (a < candidateX.length - 1) && !found; a++) {
			if (segmentAngles[a] != UNUSED_ANGLE) {
				double dx = candidateX[a + 1] - candidateX[a];
				double dy = candidateY[a + 1] - candidateY[a];
				for (int b = 0; (b < 2) && !found; b++) {
					coord0 = coord[b];
					// Use the closest point on the path:
					double ratio =
							(dx * (coord0.x - candidateX[a]) + dy * (coord0.y - candidateY[a]))
									/ (dx * dx + dy * dy);
					IlvPoint nearest;
					if (ratio < 0.0) {
						nearest = new IlvPoint(candidateX[a], candidateY[a]);
					} else if (ratio > 1.0) {
						nearest = new IlvPoint(candidateX[a + 1], candidateY[a + 1]);
					} else {
						nearest =
								new IlvPoint((float) (candidateX[a] + ratio * dx),
										(float) (candidateY[a] + ratio * dy));
					}
					double d = distance(nearest.x, nearest.y, coord0.x, coord0.y);
					if (d < .01) {
						// If the point is close enough then try to find a valid angle
						if (isSideAllowed(allowedSide, segmentAngles[a])) {
							// The pref. position has been found
							preferredPathLocation =
									distance + distance(nearest.x, nearest.y, candidateX[a], candidateY[a]);
							found = true;
						} else {
							// Remember the closest segment with a valid angle
							double angle = distanceToSide(allowedSide, segmentAngles[a]);
							if (angle < sideShortest) {
								sideShortest = angle;
								dist0 = distance + distance(nearest.x, nearest.y, candidateX[a], candidateY[a]);
							}
						}
					} else if (d < shortest) {
						shortest = d;
						last = distance + distance(nearest.x, nearest.y, candidateX[a], candidateY[a]);
					}
				}
				distance += Math.sqrt(dx * dx + dy * dy);
			}
		}
		if (preferredPathLocation < 0) {
			if (dist0 >= 0.0) {
				preferredPathLocation = dist0;
			} else {
				preferredPathLocation = last;
			}
		}
	}

	private void updateEndFlags() {
		boolean headOK = true;
		boolean tailOK = true;
		// Tests whether both chains reach the path end the label prefers. Below 1 percent, which
		// includes the negative "none" value, the first forward point must start a used segment
		// and the last reverse point must end one; above 99 percent the same holds at the other
		// end. Otherwise both sides count as allowed.
		if (preferredPercentageFromStart < 1.0f) {
			headOK = isStartAt(extremeX[0], extremeY[0]);
			tailOK = isEndAt(extremeX[3], extremeY[3]);
		} else if (preferredPercentageFromStart > 99.0f) {
			tailOK = isEndAt(extremeX[1], extremeY[1]);
			headOK = isStartAt(extremeX[2], extremeY[2]);
		}
		bothSidesAllowed = tailOK && headOK;
	}

	private boolean isStartAt(float x, float y) {
		for (int a = 0; a < candidateX.length; a++) {
			if ((candidateX[a] == x) && (candidateY[a] == y) && (segmentAngles[a] != UNUSED_ANGLE)) {
				return true;
			}
		}
		return false;
	}

	private boolean isEndAt(float x, float y) {
		for (int a = 1; a < candidateX.length; a++) {
			if ((candidateX[a] == x) && (candidateY[a] == y)
					&& (segmentAngles[a - 1] != UNUSED_ANGLE)) {
				return true;
			}
		}
		return false;
	}

	private static double distance(float x0, float y0, float x1, float y1) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		return Math.sqrt(dx * dx + dy * dy);
	}

	private static double pointDistance(IlvPoint p1, IlvPoint p2) {
		double dx = p1.x - p2.x;
		double dy = p1.y - p2.y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	private IlvPoint[] computeEndPoints(
		IlvPoint[] in,
		float lineWidth,
		float percDist,
		float labelWidth,
		float labelHeight) {

		IlvPoint[] out = new IlvPoint[2];
		// dist is measured along the original polyline. Segments 30 and 70 long at 50 percent give
		// segment 1 at distance 20; a distance past the end falls back to the end of the last
		// segment.
		double dist = percDist / 100.0f * pathLength;
		int i;
		for (i = 0; i < in.length - 1; i++) {
			double segDist = pointDistance(in[i], in[i + 1]);
			if (dist <= segDist) {
				break;
			}
			dist -= segDist;
		}
		if (i >= in.length - 1) {
			i = in.length - 2;
			dist = pointDistance(in[i], in[i + 1]);
		}
		out[0] = computeOffsetPoint(i, in, lineWidth, (float) dist, labelWidth, labelHeight,
				true);
		out[1] = computeOffsetPoint(i, in, lineWidth, (float) dist, labelWidth, labelHeight,
				false);

		return out;
	}

	private IlvPoint computeOffsetPoint(
		int index,
		IlvPoint[] in,
		float lineWidth,
		float dist,
		float labelWidth,
		float labelHeight,
		boolean left) {
		// dX and dY point from the next point back to this one. endPoint is in[index] + (dist / d)
		// * (in[index + 1] - in[index]), the point at dist along the segment.
		double dX = in[index].x - in[index + 1].x;
		double dY = in[index].y - in[index + 1].y;
		double d = Math.sqrt(dX * dX + dY * dY);
		int leftInt = left ? 1 : -1;
		IlvPoint nearSnap;
		IlvPoint farSnap;
		IlvPoint endPoint;
		// Points within .0001 give no direction, so the snaps and the end point are taken
		// unshifted.
		if (d <= .0001) {
			// The points are very close on each other
			nearSnap = in[index];
			farSnap = in[index + 1];
			endPoint = in[index];
		} else {
			// (-dY, dX) * off is a perpendicular of length lineWidth / 2, flipped by leftInt. From
			// (0, 0) to (10, 0) with a width of 4, dX = -10 and off = 0.2, so the left snaps lie
			// at y = -2.
			double off = lineWidth / (2.0 * d);
			double minDist = dist / d;
			nearSnap =
					new IlvPoint((float) (in[index].x - leftInt * off * dY),
							(float) (in[index].y + leftInt * off * dX));
			farSnap =
					new IlvPoint((float) (in[index + 1].x - leftInt * off * dY),
							(float) (in[index + 1].y + leftInt * off * dX));
			endPoint = new IlvPoint((float) (in[index].x - minDist * dX), (float) (in[index].y - minDist * dY));
		}
		IlvPoint offset = computeCornerOffset(dX, dY, labelWidth, labelHeight, leftInt);
		return computeLabelPosition(offset, nearSnap, farSnap, endPoint, labelWidth, labelHeight,
				leftInt);
	}

	private IlvPoint computeCornerOffset(
		double dX,
		double dY,
		float labelWidth,
		float labelHeight,
		int leftInt) {

		// A segment under .0001 in both axes has no direction, so no corner offset applies.
		if ((-.0001 <= dX) && (dX <= .0001) && (-.0001 <= dY) && (dY <= .0001)) {
			return new IlvPoint(0.0f, 0.0f);
		}
		// Reduce the direction angle to the range (0, PI/2]
		double theta;
		// Both loops have empty bodies. Adding 2π until at least 2π and then removing π/2 until at
		// most π/2 maps any atan2 result into (0, π/2].
		for (theta = Math.atan2(dY, dX); theta < TWO_PI; theta += TWO_PI) {
		}
		for (; theta > HALF_PI; theta -= HALF_PI) {
		}
		float div2lw = .5f * labelWidth;
		float div2lh = .5f * labelHeight;
		double distToFourierCorner;
		if (theta > Math.PI / 4) {
			distToFourierCorner = theta - .25 * Math.PI;
		} else {
			distToFourierCorner = .25 * Math.PI - theta;
		}
		double FourierXFactor;
		if (dY > 0.0) {
			FourierXFactor = leftInt;
		} else {
			FourierXFactor = -leftInt;
		}
		double FourierYFactor;
		if (dX < 0.0) {
			FourierYFactor = leftInt;
		} else {
			FourierYFactor = -leftInt;
		}
		// distFactor is 1 for a diagonal (π/4) and falls linearly to 0 at an axis direction. A 40
		// by 20 label gets (±20, ±10) on a diagonal segment and (0, 0) on a horizontal one.
		double distFactor = 1.0 - distToFourierCorner / (.25 * Math.PI);
		return new IlvPoint((float) (distFactor * FourierXFactor * div2lw),
				(float) (distFactor * FourierYFactor * div2lh));
	}

	private IlvPoint computeLabelPosition(
		IlvPoint cornerOffset,
		IlvPoint pt0,
		IlvPoint pt1,
		IlvPoint end,
		float labelWidth,
		float labelHeight,
		int leftInt) {

		double dx = pt0.x - pt1.x;
		double dy = pt0.y - pt1.y;
		double dist;
		IlvPoint out = new IlvPoint();

		float leftOff;
		// leftOff and topOff choose which label edge snaps to the line, from the side (leftInt)
		// and the segment direction.
		if ((leftInt * dy < 0.0)) {
			leftOff = (-cornerOffset.x - .5f * labelWidth); // Left snap
		} else {
			leftOff = .5f * labelWidth - cornerOffset.x; // Right snap
		}
		float topOff;
		if (leftInt * dx > 0.0) {
			topOff = -cornerOffset.y - .5f * labelHeight; // Top snap
		} else {
			topOff = .5f * labelHeight - cornerOffset.y; // Bottom snap
		}
		// Near-vertical and near-horizontal segments snap only the matching edge and take the
		// other coordinate from the end point. Other segments project the end point along the
		// segment with both edge offsets.
		if ((dx >= -.0001) && (dx <= .0001)) {
			// Vertical segment
			out.x = pt0.x - leftOff;
			out.y = end.y;

		} else if ((dy >= -.0001) && (dy <= .0001)) {
			// Horizontal segment
			out.x = end.x;
			out.y = pt0.y - topOff;
		} else {
			dist = ((double) ((end.y - pt0.y) + topOff) * dy + (double) ((end.x - pt0.x) + leftOff)
					* dx) / (dx * dx + dy * dy);
			out.x = (float) (pt0.x + dist * dx - leftOff);
			out.y = (float) (pt0.y + dist * dy - topOff);
			float newTry = (out.x + leftOff);
			float newTryY = (out.y + topOff);
			// Correct if the intersection point is on the extended line of the segment
			if (dist > 0.0) {
				if (((leftOff < 0) && (pt0.x < newTry)) || ((leftOff > 0) && (pt0.x > newTry))) {
					out.x = pt0.x - leftOff;
				} else {
					out.y = pt0.y - topOff;
				}

			} else if (dist < -1.0) {
				if (((leftOff < 0) && (pt1.x < newTry)) || ((leftOff > 0) && (pt1.x > newTry))) {
					out.x = pt1.x - leftOff;
				} else {
					out.y = pt1.y - topOff;
				}
			}
		}
		// Turns the snapped position into the label's top-left corner by removing the corner
		// offset and half the label size.
		out.x += -cornerOffset.x - .5f * labelWidth;
		out.y += -cornerOffset.y - .5f * labelHeight;

		return out;
	}

	/**
	 * Sets the position of this label descriptor.
	 * @see #setTowardsPreferredPosition
	 * @param pathLocation The distance from the start of the path.
	 * @param distFromPath The distance from the path.
	 */
	@Override
	public void setPosition(
		double pathLocation,
		float distFromPath) {
		// With no usable segment or no room away from the path, the value is pinned to 0. This
		// must come before the wrap loops below, which would never end with a step of 0.
		if (maxPathLocation <= 0) {
			pathLocation = 0.0;
		}
		if (getMaxDistFromPath() <= 0) {
			distFromPath = 0.0f;
		}
		// Wraps the location into [0, maxPathLocation]: with a length of 100, 250 becomes 50 and
		// -30 becomes 70. A negative distance wraps the same way by the maximum distance.
		for (; pathLocation > maxPathLocation; pathLocation -= maxPathLocation) {
		}
		for (; pathLocation < 0.0; pathLocation += maxPathLocation) {
		}
		for (; distFromPath < 0.0f; distFromPath += getMaxDistFromPath()) {
		}
		actPathLocation = pathLocation;
		actDistFromPath = distFromPath;
		// The scale is only used to normalize the distances:
		double scale;
		// Normalizes to the offset path, which is longer by distFromPath times the turns summed in
		// totalTurn. A length of 100, a total turn of π/2 and a distance of 10 give (100 + 15.7) /
		// 100 ≈ 1.157.
		if ((distFromPath > 0.0f) && (maxPathLocation > 0.0))
			scale = (maxPathLocation + totalTurn * distFromPath) / maxPathLocation;
		else
			scale = 1.0;

		pathLocation *= scale;
		// Find out the segment where the point is to be hung onto:
		for (int a = 0; a < candidateX.length - 1; a++) {
			if (segmentAngles[a] != UNUSED_ANGLE) {
				// Check for the turn. On the outside of a turn the point
				// follows an arc around the corner:
				if ((distFromPath > 0.0f) && (a > 0)) {
					// When the direction increases at candidate a, the first distFromPath * turn
					// units of location run along an arc of radius distFromPath around that
					// candidate. That arc is the extra length the scale added.
					double turn = segmentAngles[a] - segmentAngles[a - 1];
					if (turn > 0.0f) {
						double turnCost = distFromPath * turn;
						if (pathLocation < turnCost) {
							// The point will be placed on a turn:
							double angle = pathLocation / distFromPath - segmentAngles[a - 1];
							updatePosition(
								(float) (candidateX[a] + distFromPath * Math.cos(angle) - adjLeftOverlap),
								(float) (candidateY[a] - distFromPath * Math.sin(angle) - adjTopOverlap));
							return;
						} else {
							// We are far enough
							pathLocation -= turnCost;
						}
					}
				}
				// Landing exactly on a segment end places the label at that end, using the
				// segment's own perpendicular.
				if (pathLocation == segmentLengths[a]) {
					updatePosition(
						(float) (candidateX[a + 1] + distFromPath * cosAngles[a] - adjLeftOverlap),
						(float) (candidateY[a + 1] - distFromPath * sinAngles[a] - adjTopOverlap));
					return;
				} else if (pathLocation < segmentLengths[a]) {

					double linPart = pathLocation / segmentLengths[a];
					updatePosition(
						(float) (candidateX[a] + linPart * (candidateX[a + 1] - candidateX[a]) + distFromPath
								* cosAngles[a] - adjLeftOverlap),
						(float) (candidateY[a] + linPart * (candidateY[a + 1] - candidateY[a]) - distFromPath
								* sinAngles[a] - adjTopOverlap));
					return;
				} else {
					pathLocation -= segmentLengths[a];
				}
			}
		}
		// A location the segments do not use up ends at the last candidate, offset along the
		// perpendicular of the segment before it. With a single candidate nothing is updated.
		int a = candidateX.length - 1;
		if (a > 0) {
			updatePosition(
				(float) (candidateX[a] + distFromPath * cosAngles[a - 1] - adjLeftOverlap),
				(float) (candidateY[a] - distFromPath * sinAngles[a - 1] - adjTopOverlap));
		}
	}

	/**
	 * Moves this label descriptor towards its preferred position following a recommended path, which depends on the related link path location and distance from path, as well as on the number of movements needed to reach the preferred position, and the index of the current movement. If the label may appear
	 * on both side of the link, then the movements alternate around the preferred location. Otherwise they follow the link bending.
	 * @param pathLocation The distance from the start of the path.
	 * @param distFromPath The distance from the path.
	 * @param i The number of this step.
	 * @param n The total number of steps.
	 */
	@Override
	public void setTowardsPreferredPosition(
		double pathLocation,
		float distFromPath,
		int i,
		int n) {
		// Bring the location and the distance into range
		if (maxPathLocation <= 0) {
			pathLocation = 0.0;
		}
		if (getMaxDistFromPath() <= 0) {
			distFromPath = 0.0f;
		}
		for (; pathLocation < 0.0; pathLocation += maxPathLocation) {
		}
		// These loops rely on the values being pinned to 0 above when the step would be 0, since
		// they would never end otherwise.
		for (; pathLocation > maxPathLocation; pathLocation -= maxPathLocation) {
		}
		for (; distFromPath < 0.0f; distFromPath += getMaxDistFromPath()) {
		}
		// We change the distance
		float distDiff = (float) (i + 1) / n * (distFromPath - preferredDistFromPath);
		distFromPath -= distDiff;

		if (bothSidesAllowed) {
			// idx runs m, -(n - 1) / 2, m - 1, ... down to 0. For n = 5 it is 2, -2, 1, -1, 0, so
			// the location swings to both sides of the preferred one with shrinking amplitude and
			// ends on it.
			int m = n / 2;
			int idx;
			if (i % 2 == 0) {
				idx = m - i / 2;
			} else {
				idx = -(n - 1) / 2 + i / 2;
			}

			// Alternate around the preferred location
			double locDiff = pathLocation - preferredPathLocation;
			pathLocation = preferredPathLocation + idx * locDiff / (m + 1);
			if (pathLocation < 0) {
				pathLocation += maxPathLocation;
			}
		} else {
			// Move the location towards the preferred one
			if (pathLocation > preferredPathLocation) {
				// Closes (i + 1) / n of the gap, reaching the preferred location at i = n - 1.
				pathLocation -= (i + 1) * (pathLocation - preferredPathLocation) / n;
			} else {
				pathLocation += (i + 1) * (preferredPathLocation - pathLocation) / n;
			}
		}
		setPosition(pathLocation, distFromPath);
	}

	@Override
	public double getPreferredPathLocation() {
		return this.preferredPathLocation;
	}

	@Override
	public boolean considerObstacle(Object obstacle) {
		// The related obstacle is never treated as an obstacle for this label.
		return obstacle != relatedObstacle;
	}

	@Override
	final double getPathOffset() {
		if ((polylinePoints == null) || (polylinePoints.length < 2)) {
			return .0;
		}
		// The rectangle is the label without its adjusted overlaps, clamped to a non-negative
		// size. The result sums its overlap with each polyline segment at the effective width;
		// before initialize() there are no points and it is 0.
		IlvRect bbox = getBounds();
		IlvRect obs =
				new IlvRect(bbox);
		obs.x += adjLeftOverlap;
		obs.y += adjTopOverlap;
		obs.width -= adjLeftOverlap + adjRightOverlap;
		obs.height -= adjTopOverlap + adjBottomOverlap;
		if (obs.width < .0f) {
			obs.width = 0.0f;
		}
		if (obs.height < .0f) {
			obs.height = 0.0f;
		}
		double total = 0;
		for (int a = 1; a < polylinePoints.length; a++) {
			total +=
					LabelingUtil.GetOverlapWithLine(obs, polylinePoints[a - 1], polylinePoints[a],
						effectiveLineWidth);
		}
		return total;
	}

	@Override
	protected float getMinDist(Object obstacle, float dist) {
		// The end obstacles get a minimum distance of 0; any other obstacle keeps the given
		// distance.
		if (obstacle == relatedObstacleSource) {
			return 0;
		}
		if (obstacle == relatedObstacleTarget) {
			return 0;
		}
		return dist;
	}

	/**
	 * Sets the related link/object.
	 */
	public void setRelatedObstacle(Object relatedObstacle) {
		if (this.relatedObstacle != relatedObstacle) {
			this.relatedObstacle = relatedObstacle;
			notifyParameterChanged("RelatedObstacle");
		}
	}

	/**
	 * Returns the related link/object.
	 */
	@Override
	public final Object getRelatedObstacle() {
		return relatedObstacle;
	}

	public void setRelatedObstacleSource(Object relatedObstacleSource) {
		if (this.relatedObstacleSource != relatedObstacleSource) {
			this.relatedObstacleSource = relatedObstacleSource;
			notifyParameterChanged("RelatedObstacleSource");
		}
	}

	public final Object getRelatedObstacleSource() {
		return relatedObstacleSource;
	}

	public void setRelatedObstacleTarget(Object relatedObstacleTarget) {
		if (this.relatedObstacleTarget != relatedObstacleTarget) {
			this.relatedObstacleTarget = relatedObstacleTarget;
			notifyParameterChanged("RelatedObstacleTarget");
		}
	}

	public final Object getRelatedObstacleTarget() {
		return relatedObstacleTarget;
	}

	/**
	 * Sets the polyline reference points.
	 */
	public void setReferencePoints(IlvPoint[] referencePoints) {
		if ((referencePoints != null) && (referencePoints.length < 2)) {
			throw new IllegalArgumentException("At least 2 polyline points are required");
		}
		// Only a change in content is notified. The array is copied, so later edits by the caller
		// do not reach this descriptor, and getReferencePoints also returns a copy.
		if (!samePoints(this.referencePoints, referencePoints)) {
			this.referencePoints = copyPoints(referencePoints);
			notifyParameterChanged("ReferencePoints");
		}
	}

	/**
	 * Returns the polyline reference points.
	 */
	public final IlvPoint[] getReferencePoints() {
		return copyPoints(referencePoints);
	}

	private static boolean samePoints(
		IlvPoint[] p1,
		IlvPoint[] p2) {
		if (p1 == p2) {
			return true;
		}
		if (p1 == null) {
			return false;
		}
		if (p2 == null) {
			return false;
		}
		if (p1.length != p2.length) {
			return false;
		}
		for (int i = 0; i < p1.length; i++) {
			if (!samePoint(p1[i], p2[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean samePoint(
		IlvPoint p1,
		IlvPoint p2) {
		if (p1 == p2) {
			return true;
		}
		if (p1 == null) {
			return false;
		}
		return p1.equals(p2);
	}

	private IlvPoint[] copyPoints(IlvPoint[] toCopy) {
		if (toCopy == null) {
			return null;
		}
		IlvPoint[] result = new IlvPoint[toCopy.length];
		for (int i = 0; i < toCopy.length; i++) {
			result[i] = ((toCopy[i] == null) ? null : new IlvPoint(toCopy[i]));
		}
		return result;
	}

	/**
	 * Sets the width of the polyline.
	 */
	public void setLineWidth(float lineWidth) {
		if (this.lineWidth != lineWidth) {
			this.lineWidth = lineWidth;
			notifyParameterChanged("LineWidth");
		}
	}

	/**
	 * Returns the width of the polyline.
	 */
	public final float getLineWidth() {
		return lineWidth;
	}

	/**
	 * Sets the anchor point of the label with respect to the path.
	 */
	public void setAnchor(int anchor) {
		switch (anchor) {
		case CENTER:
			setMinPercentageFromStart(33.0f);
			setMaxPercentageFromStart(66.0f);
			setPreferredPercentageFromStart(50.0f);
			break;
		case START:
			setMinPercentageFromStart(0.0f);
			setMaxPercentageFromStart(33.0f);
			setPreferredPercentageFromStart(0.0f);
			break;
		case END:
			setMinPercentageFromStart(66.0f);
			setMaxPercentageFromStart(100.0f);
			setPreferredPercentageFromStart(100.0f);
			break;
		case FREE:
			setMinPercentageFromStart(0.0f);
			setMaxPercentageFromStart(100.0f);
			setPreferredPercentageFromStart(50.0f);
			break;
		default:
			throw new IllegalArgumentException("Illegal anchor " + anchor);
		}
	}

	/**
	 * Returns the anchor point of the label with respect to the path.
	 */
	public final int getAnchor() {
		float minP = getMinPercentageFromStart();
		float maxP = getMaxPercentageFromStart();
		float prefP = getPreferredPercentageFromStart();
		// Any combination other than the three presets, including custom percentages, reads as
		// FREE.
		if ((minP == 33.0f) && (maxP == 66.0f) && (prefP == 50.0f)) {
			return CENTER;
		}
		if ((minP == 0.0f) && (maxP == 33.0f) && (prefP == 0.0f)) {
			return START;
		}
		if ((minP == 66.0f) && (maxP == 100.0f) && (prefP == 100.0f)) {
			return END;
		}
		return FREE;
	}

	/**
	 * Sets the minimum percentage from the start of the polyline by which the label is allowed to be moved. By default, the minimum percentage is set to 0.
	 */
	public void setMinPercentageFromStart(float minPercentageFromStart) {
		if (isAutoCorrect()) {
			if (minPercentageFromStart < 0) {
				minPercentageFromStart = 0.0f;
			}
			if (minPercentageFromStart > 100) {
				minPercentageFromStart = 100.0f;
			}
		}
		if ((minPercentageFromStart < 0.0f) || (minPercentageFromStart > 100.0f)) {
			throw new IllegalArgumentException("The minimum percentage must be between 0 and 100");
		}
		if (this.minPercentageFromStart != minPercentageFromStart) {
			this.minPercentageFromStart = minPercentageFromStart;
			notifyParameterChanged("MinPercentageFromStart");
		}
	}

	/**
	 * Returns the minimum percentage from the start of the polyline by which the label is allowed to be moved.
	 */
	public final float getMinPercentageFromStart() {
		// With autocorrect the minimum never exceeds the preferred percentage and stays below the
		// maximum; the stored field is left unchanged. Min 50, max 50 and preferred 50 read as
		// 49.9; with no preferred percentage, min 80 and max 60 read as 59.9.
		float mp = minPercentageFromStart;
		if (isAutoCorrect()) {
			if (getPreferredPercentageFromStart() >= 0.0f) {
				if (mp > getPreferredPercentageFromStart()) {
					mp = getPreferredPercentageFromStart();
				}
				if (mp >= maxPercentageFromStart) {
					mp = Math.max(mp - .1f, 0.0f);
				}
			} else {
				if (mp >= maxPercentageFromStart) {
					mp = Math.max(maxPercentageFromStart - .1f, 0.0f);
				}
			}
		}
		return mp;
	}

	/**
	 * Sets the maximum percentage from the start of the polyline by which the label is allowed to be moved. By default, the maximum percentage is set to 100.
	 */
	public void setMaxPercentageFromStart(float maxPercentageFromStart) {
		if (isAutoCorrect()) {
			if (maxPercentageFromStart < 0) {
				maxPercentageFromStart = 0.0f;
			}
			if (maxPercentageFromStart > 100) {
				maxPercentageFromStart = 100.0f;
			}
		}
		if ((maxPercentageFromStart < 0.0f) || (maxPercentageFromStart > 100.0f)) {
			throw new IllegalArgumentException("The maximum percentage must be between 0 and 100");
		}
		if (this.maxPercentageFromStart != maxPercentageFromStart) {
			this.maxPercentageFromStart = maxPercentageFromStart;
			notifyParameterChanged("MaxPercentageFromStart");
		}
	}

	/**
	 * Returns the maximum percentage from the start of the polyline by which the label is allowed to be moved.
	 */
	public final float getMaxPercentageFromStart() {
		// This mirrors the minimum. A max of 20 with preferred 30 reads as 30; a value not above
		// the minimum reads 0.1 higher, capped at 100.
		float mp = maxPercentageFromStart;
		if (isAutoCorrect()) {
			if (getPreferredPercentageFromStart() >= 0.0f) {
				if (mp < getPreferredPercentageFromStart()) {
					mp = getPreferredPercentageFromStart();
				}
				if (mp <= minPercentageFromStart) {
					mp = Math.min(mp + .1f, 100.0f);
				}
			} else {
				if (mp <= minPercentageFromStart) {
					mp = Math.min(minPercentageFromStart + .1f, 100.0f);
				}
			}
		}
		return mp;
	}

	/**
	 * Sets the preferred percentage from the start of the polyline at which the label is preferably placed. By default, the preferred percentage is set to 50.
	 */
	public void setPreferredPercentageFromStart(float preferredPercentageFromStart) {
		if (isAutoCorrect()) {
			if (preferredPercentageFromStart > 100) {
				preferredPercentageFromStart = 100.0f;
			}
		}
		// Negative values pass, since they mean no preferred percentage.
		if (preferredPercentageFromStart > 100.0f) {
			throw new IllegalArgumentException("The preferred percentage must be between 0 and 100");
		}
		if (this.preferredPercentageFromStart != preferredPercentageFromStart) {
			this.preferredPercentageFromStart = preferredPercentageFromStart;
			notifyParameterChanged("PreferredPercentageFromStart");
		}
	}

	/**
	 * Returns the preferred percentage from the start of the polyline. The label will be preferably placed at the location of the link corresponding to this percentage from the start.
	 */
	public final float getPreferredPercentageFromStart() {
		return preferredPercentageFromStart;
	}

	/**
	 * Sets the overlap of the top edge of the label rectangle over the polyline reference points.
	 */
	public void setTopOverlap(float topOverlap) {
		if (isAutoCorrect() && (topOverlap < 0)) {
			topOverlap = 0.0f;
		}
		if (topOverlap < 0) {
			throw new IllegalArgumentException("The top overlap value must be positive");
		}
		if (this.topOverlap != topOverlap) {
			this.topOverlap = topOverlap;
			notifyParameterChanged("TopOverlap");
		}
	}

	/**
	 * Returns the overlap of the top edge of the label rectangle over the polyline reference points.
	 */
	public final float getTopOverlap() {
		return topOverlap;
	}

	/**
	 * Sets the overlap of the bottom edge of the label rectangle over the polyline reference points.
	 */
	public void setBottomOverlap(float bottomOverlap) {
		if (isAutoCorrect() && (bottomOverlap < 0)) {
			bottomOverlap = 0.0f;
		}
		if (bottomOverlap < 0) {
			throw new IllegalArgumentException("The bottom overlap value must be positive");
		}
		if (this.bottomOverlap != bottomOverlap) {
			this.bottomOverlap = bottomOverlap;
			notifyParameterChanged("BottomOverlap");
		}
	}

	/**
	 * Returns the overlap of the bottom edge of the label rectangle over the polyline reference points.
	 */
	public final float getBottomOverlap() {
		return bottomOverlap;
	}

	/**
	 * Sets the overlap of the left edge of the label rectangle over the polyline reference points.
	 */
	public void setLeftOverlap(float leftOverlap) {
		if (isAutoCorrect() && (leftOverlap < 0)) {
			leftOverlap = 0.0f;
		}
		if (leftOverlap < 0) {
			throw new IllegalArgumentException("The left overlap value must be positive");
		}
		if (this.leftOverlap != leftOverlap) {
			this.leftOverlap = leftOverlap;
			notifyParameterChanged("LeftOverlap");
		}
	}

	/**
	 * Returns the overlap of the left edge of the label rectangle over the polyline reference points.
	 */
	public final float getLeftOverlap() {
		return leftOverlap;
	}

	/**
	 * Sets the overlap of the right edge of the label rectangle over the polyline reference points.
	 */
	public void setRightOverlap(float rightOverlap) {
		if (isAutoCorrect() && (rightOverlap < 0)) {
			rightOverlap = 0.0f;
		}
		if (rightOverlap < 0) {
			throw new IllegalArgumentException("The right overlap value must be positive");
		}
		if (this.rightOverlap != rightOverlap) {
			this.rightOverlap = rightOverlap;
			notifyParameterChanged("RightOverlap");
		}
	}

	/**
	 * Returns the overlap of the right edge of the label rectangle over the polyline reference points.
	 */
	public final float getRightOverlap() {
		return rightOverlap;
	}

	/**
	 * Sets the preferred side of the path where the label would preferably be placed. The valid side flags
	 * depend on the association policy ({@link #setSideAssociation}).
	 */
	public void setPreferredSide(int preferredSide) {
		if (this.preferredSide != preferredSide) {
			this.preferredSide = preferredSide;
			notifyParameterChanged("PreferredSide");
		}
	}

	/**
	 * Returns the preferred side of the path where the label would preferably be placed.
	 */
	public final int getPreferredSide() {
		// Under LOCAL with autocorrect, any flags collapse to 1 or 2, bit 1 first: 5 reads as 1, 6
		// as 2, and 4 or 8 as 1. START and END serve here as the side flags 1 and 2.
		if (isAutoCorrect() && (getSideAssociation() == LOCAL)) {
			if ((preferredSide & START) != 0) {
				return START;
			} else if ((preferredSide & END) != 0) {
				return END;
			} else {
				return START;
			}
		} else {
			return preferredSide;
		}
	}

	/**
	 * Sets the allowed sides of the path where the label can be placed. A value of 0 allows all sides.
	 * The valid side flags depend on the association policy ({@link #setSideAssociation}).
	 */
	public void setAllowedSide(int allowedSide) {
		if (this.allowedSide != allowedSide) {
			this.allowedSide = allowedSide;
			notifyParameterChanged("AllowedSide");
		}
	}

	/**
	 * Returns the allowed sides of the path where the label can be placed.
	 */
	public final int getAllowedSide() {
		// This is the same mapping as for the preferred side, except that a value with neither bit
		// 1 nor bit 2 set, such as 4 or 8, reads as 0, which allows both sides.
		if (isAutoCorrect() && (getSideAssociation() == LOCAL)) {
			if ((allowedSide & START) != 0) {
				return START;
			} else if ((allowedSide & END) != 0) {
				return END;
			} else {
				int defSide = 0;
				return defSide;
			}
		} else {
			return allowedSide;
		}
	}

	/**
	 * Sets the association of sides possible for the preferred and allowed sides of the label.
	 * @see #LOCAL
	 * @see #GLOBAL
	 */
	public void setSideAssociation(int sideAssociation) {
		if (this.sideAssociation != sideAssociation) {
			this.sideAssociation = sideAssociation;
			notifyParameterChanged("SideAssociation");
		}
	}

	/**
	 * Returns the association of sides possible for the preferred and allowed sides of the label.
	 */
	public final int getSideAssociation() {
		return sideAssociation;
	}

	/**
	 * Sets the preferred distance between the label and the polyline when placed at the preferred percentage. The movement of the label with respect to the distance depends on the number of movements left and the actual position of the label, since the label tries to move following a recommended path from its current location to the preferred position.
	 */
	public void setPreferredDistFromPath(float preferredDistFromPath) {
		if (isAutoCorrect() && (preferredDistFromPath < 0)) {
			preferredDistFromPath = 0.0f;
		}
		if (preferredDistFromPath < 0) {
			throw new IllegalArgumentException("The preferred distance must be positive");
		}
		if (this.preferredDistFromPath != preferredDistFromPath) {
			this.preferredDistFromPath = preferredDistFromPath;
			notifyParameterChanged("PreferredDistFromPath");
		}
	}

	/**
	 * Returns the preferred distance between the label and the polyline when placed at the preferred percentage.
	 */
	@Override
	public final float getPreferredDistFromPath() {
		return preferredDistFromPath;
	}

	/**
	 * Sets the maximum distance between the label and the polyline.
	 */
	@Override
	public void setMaxDistFromPath(float maxDistFromPath) {
		if (isAutoCorrect() && (maxDistFromPath < 0)) {
			maxDistFromPath = 0.0f;
		}
		if (maxDistFromPath < 0) {
			throw new IllegalArgumentException("The maximum distance must be positive");
		}
		if (this.maxDistFromPath != maxDistFromPath) {
			this.maxDistFromPath = maxDistFromPath;
			notifyParameterChanged("MaxDistFromPath");
		}
	}

	/**
	 * Returns the maximum distance between the label and the polyline.
	 */
	@Override
	public final float getMaxDistFromPath() {
		float df = maxDistFromPath;
		// With autocorrect the maximum distance never reads below the preferred one, so that check
		// in validate() cannot fail.
		if (isAutoCorrect() && (df < getPreferredDistFromPath())) {
			df = getPreferredDistFromPath();
		}
		return df;
	}

	/**
	 * Constructs and initializes a label descriptor by reading its specification from the input stream <code>ist</code>.
	 */
	public IlvAnnealingPolylineLabelDescriptor(IlvInputStream ist) throws IOException,
			IlvReadFileException {
		super((Object) null);
		try {
			relatedObstacle = ist.readObject("relatedObstacle");
		} catch (IlvFieldNotFoundException e) {
			relatedObstacle = null;
		}
		try {
			relatedObstacleSource = ist.readObject("source");
		} catch (IlvFieldNotFoundException e) {
			relatedObstacleSource = null;
		}
		try {
			relatedObstacleTarget = ist.readObject("target");
		} catch (IlvFieldNotFoundException e) {
			relatedObstacleTarget = null;
		}
		try {
			referencePoints = ist.readPointArray("referencePoints");
		} catch (IlvFieldNotFoundException e) {
			referencePoints = null;
		}
		try {
			lineWidth = ist.readFloat("lineWidth");
		} catch (IlvFieldNotFoundException e) {
			lineWidth = -1.0f;
		}
		try {
			// The anchor is read before the percentages, so stored percentages override its
			// preset. write() never stores an anchor.
			setAnchor(ist.readInt("anchor"));
		} catch (IlvFieldNotFoundException e) {
			// The anchor is optional
		}
		try {
			minPercentageFromStart = ist.readFloat("minPercentageFromStart");
		} catch (IlvFieldNotFoundException e) {
			minPercentageFromStart = 0.0f;
		}
		try {
			maxPercentageFromStart = ist.readFloat("maxPercentageFromStart");
		} catch (IlvFieldNotFoundException e) {
			maxPercentageFromStart = 100.0f;
		}
		try {
			preferredPercentageFromStart = ist.readFloat("prefPercentageFromStart");
		} catch (IlvFieldNotFoundException e) {
			// -1 means no preferred percentage, so data without this field uses an anchor segment
			// instead.
			preferredPercentageFromStart = -1.0f;
		}
		// From here on the fields have no fallback; a missing one ends the read with an exception.
		maxDistFromPath = ist.readFloat("maxDistFromPath");
		preferredDistFromPath = ist.readFloat("preferredDistFromPath");
		preferredSide = ist.readInt("preferredSide");
		allowedSide = ist.readInt("allowedSide");
		sideAssociation = ist.readInt("sideAssociation");
		topOverlap = ist.readFloat("topOverlap");
		bottomOverlap = ist.readFloat("bottomOverlap");
		leftOverlap = ist.readFloat("leftOverlap");
		rightOverlap = ist.readFloat("rightOverlap");
	}

	/**
	 * Writes all the information describing this label descriptor to the output stream <code>ost</code>.
	 */
	public void write(IlvOutputStream ost) throws IOException {
		// Only graphic objects are written; other related obstacles are absent when the data is
		// read back.
		if ((relatedObstacle != null) && (relatedObstacle instanceof IlvGraphic)) {
			ost.write("relatedObstacle", (IlvGraphic) relatedObstacle);
		}
		if ((relatedObstacleSource != null) && (relatedObstacleSource instanceof IlvGraphic)) {
			ost.write("source", (IlvGraphic) relatedObstacleSource);
		}
		if ((relatedObstacleTarget != null) && (relatedObstacleTarget instanceof IlvGraphic)) {
			ost.write("target", (IlvGraphic) relatedObstacleTarget);
		}
		if (referencePoints != null) {
			ost.write("referencePoints", referencePoints);
		}
		// A negative width is not written, so reading it back gives -1, which means the model's
		// width.
		if (lineWidth >= 0.0f) {
			ost.write("lineWidth", lineWidth);
		}
		ost.write("minPercentageFromStart", minPercentageFromStart);
		ost.write("maxPercentageFromStart", maxPercentageFromStart);
		ost.write("prefPercentageFromStart", preferredPercentageFromStart);
		ost.write("maxDistFromPath", maxDistFromPath);
		ost.write("preferredDistFromPath", preferredDistFromPath);
		ost.write("preferredSide", preferredSide);
		ost.write("allowedSide", allowedSide);
		ost.write("sideAssociation", sideAssociation);
		ost.write("topOverlap", topOverlap);
		ost.write("bottomOverlap", bottomOverlap);
		ost.write("leftOverlap", leftOverlap);
		ost.write("rightOverlap", rightOverlap);
	}

}
