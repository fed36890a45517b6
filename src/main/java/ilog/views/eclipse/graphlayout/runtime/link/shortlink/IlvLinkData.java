/*
 * Caches the short-link router's per-link state: the two end node data objects, the node sides the
 * link attaches to, the link shape with its points, the current and candidate shape types, and a
 * short of packed boolean flags. update rebuilds this state from the graph model and the algorithm
 * settings, and in incremental mode registers the link again on the sides it kept.
 * restoreCurrentShape then lazily picks sides and intermediate points from the shape type, guarded
 * by the sides-valid and points-valid flags. synchronize later recomputes points with the
 * remembered algorithm and offset. Changing sides or shape type clears those flags, so the next
 * restore recomputes them.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SubgraphData;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * <code>IlvLinkData</code> caches layout specific data for a link. 
 * This includes the link geometric shape and its end node sides.
 * 
 * @see IlvNodeData
 *
 */
class IlvLinkData
    extends IlvNodeOrLinkData
{

	/**
	 * Negative sentinels for routeMode. Other values stored through setRouteMode, such as
	 * Integer.MAX_VALUE in applyLayoutCode, differ from both, so isFixedMode is true only for
	 * FIXED_ROUTE_MODE.
	 */
	static final int DEFAULT_ROUTE_MODE = -1;
	static final int FIXED_ROUTE_MODE = -2;
	/**
	 * Stored and returned as given; this class never reads or fills the list itself.
	 */
	private ArrayList links;
	private int routeMode = DEFAULT_ROUTE_MODE;
	private IlvLinkShape shape;
	/**
	 * Read from the graph model on every update; getLinkWidthAt returns this same value for any
	 * parameter.
	 */
	protected float _linkWidth;

	private IlvNodeData fromNode;
	private IlvNodeData toNode;

	private IlvNodeSide fromSide;
	private IlvNodeSide toSide;

	/**
	 * Cleared by cleanMasterSlaveInfo in update, but only after the incremental branch has
	 * borrowed the master's sides.
	 */
	private IlvLinkData masterLink;

	/**
	 * Holds the FLAG_ bits below; the highest is 0x2000, so all of them fit in the 16-bit short.
	 */
	private short flags;

	/**
	 * Candidate types from the shape producer; setShapeTypes makes the first one the current
	 * shapeType.
	 */
	private IlvLinkShapeType[] shapeTypes;
	private IlvLinkShapeType shapeType;

	// Algorithm and offset of the last restoreCurrentShape, used by synchronize.
	private IlvShortLinkAlgorithm restoreAlgorithm;
	/**
	 * Kept with restoreAlgorithm so synchronize can rerun computeIntermediatePoints without the
	 * caller passing them again.
	 */
	private float restoreOffset;

	/**
	 * FIXED bits come from the algorithm's pinned end points and make update take that end from
	 * the model's link points; PINNED bits are set only by reshape mode 5.
	 */
	private final static int FLAG_FROM_FIXED = 0x1;
	private final static int FLAG_TO_FIXED = 0x2;
	private final static int FLAG_FROM_PINNED = 0x4;
	private final static int FLAG_TO_PINNED = 0x8;
	private final static int FLAG_SHAPE_FIXED = 0x10;
	private final static int FLAG_SLAVE = 0x20;
	/**
	 * Clearing SIDES_VALID also clears POINTS_VALID, because points are derived from sides;
	 * clearing points alone keeps the sides.
	 */
	private final static int FLAG_SIDES_VALID = 0x40;
	private final static int FLAG_POINTS_VALID = 0x80;
	/**
	 * SIDE_SET bits record that this link was added to the corresponding IlvNodeSide, so
	 * setSidesChecked knows whether it must register again.
	 */
	private final static int FLAG_FROM_SIDE_SET = 0x100;
	private final static int FLAG_TO_SIDE_SET = 0x200;
	private final static int FLAG_RECOMPUTED = 0x400;
	private final static int FLAG_INTER_GRAPH = 0x800;
	private final static int FLAG_TO_INSIDE_FROM = 0x1000;
	private final static int FLAG_FROM_INSIDE_TO = 0x2000;

	/**
	 * Builds data with no parent link data, which reaches update as null.
	 */
	public IlvLinkData(IlvShortLinkAlgorithm algo, Object currentGraphLink)
	{
		this(algo, currentGraphLink, null);
	}

	protected IlvLinkData(IlvShortLinkAlgorithm algo,
			Object currentGraphLink, IlvLinkData parentLinkData)
	{
		super(currentGraphLink);
		// All initialisation goes through update, the same path later used to refresh reused data.
		// At construction the sides and master are still null, so the incremental branch finds no
		// sides to keep.
		update(algo, currentGraphLink, parentLinkData);
	}


	/**
	 * Returns false at this level for every link.
	 */
	boolean isSwapped()
	{
		return false;
	}


	public final void update(IlvShortLinkAlgorithm algo,
			Object currentGraphLink, IlvLinkData parentLinkData)
	{
		// Called at construction and again to refresh existing data. The order matters: the kept
		// sides are read before the master is cleared, and the reshape mode is applied before the
		// fixed flags are snapshotted.
		IlvGraphModel currentGraph = algo.getGraphModel();
		
		_linkWidth = currentGraph.getLinkWidth(nodeOrLink);

		boolean incremental = algo.isIncrementalMode();
		float offset = algo.getLinkOffset();
		boolean routeFixed = algo.isFixedLink(currentGraphLink);
		boolean hasFromPinned = algo.isOriginPointPinned(currentGraphLink);
		boolean hasToPinned = algo
				.isDestinationPointPinned(currentGraphLink);

		// Reset per run; updateInterGraphFlags sets the inside flags again once the end nodes are
		// known.
		setRecomputed(false);
		setToInsideFrom(false);
		setFromInsideTo(false);
		
		// Incremental layout keeps the previous sides. If either side is missing, it borrows both
		// sides from the master link, which must be read here, before cleanMasterSlaveInfo clears
		// masterLink.
		if (incremental) {
			IlvNodeSide from = getFromSide();
			IlvNodeSide to = getToSide();
			if (from == null || to == null) {
				IlvLinkData parent = getMasterLink();
				if (parent != null) {
					from = parent.getFromSide();
					to = parent.getToSide();
				}
				
			}
			fromSide = from;
			toSide = to;
		}

		cleanMasterSlaveInfo(offset, parentLinkData);

		// Overwrites any earlier route mode, including Integer.MAX_VALUE from reshape mode 4, with
		// the fixed or default sentinel.
		setFixedMode(routeFixed);

		setFromFixed(hasFromPinned);
		setToFixed(hasToPinned);

		// Pinned and shape-fixed flags, plus side registration, start cleared each run; only
		// applyLayoutCode and attachSides set them again.
		setFromPinned(false);
		setToPinned(false);

		setShapeFixed(false);
		setFromSideSet(false);
		setToSideSet(false);

		invalidateShape();

		// For reshape mode 4 with an existing shape, the link keeps its shape, is only
		// re-registered on its sides, and returns before the end node data and endpoints below are
		// refreshed.
		if (incremental) {
			applyLayoutCode(algo);
			if (isShapeFixed() && shape != null) {
				// The desired link sides might have been changed.
				attachSides(true, false);

				// Keep shape but update data.
				updateInterGraphFlags(algo);
				return;
			}
		}

		// Snapshot taken after applyLayoutCode, so reshape modes 3 and 6 change how the endpoints
		// are chosen below.
		boolean routeFixed_Old = isFixedMode();
		boolean fromFixed_Old = isFromFixed();
		boolean toFixed_Old = isToFixed();

		// The shape-fixed flag survives to this point only when shape was null. Otherwise the type
		// is dropped and the sides invalidated, so restoreCurrentShape recomputes both.
		if (!isShapeFixed()) {
			shapeType = null;
			invalidateSides();
		}

		Object from = currentGraph.getFrom(nodeOrLink);
		Object to = currentGraph.getTo(nodeOrLink);
		fromNode = algo.getOrCreateNodeData(currentGraph, from, false);
		toNode = algo.getOrCreateNodeData(currentGraph, to, false);

		// Get link end points.
		Rectangle2D.Float r1 = fromNode.getInnerBox();
		Rectangle2D.Float r2 = toNode.getInnerBox();
		
		// A fixed route or fixed end takes the model's first or last link point. Otherwise the end
		// sits at the centre of the node's inner box, e.g. a box at (10,20) sized 40x30 gives
		// (30,35).
		IlvPoint p0 = (routeFixed_Old || fromFixed_Old) ?
				currentGraph.getLinkPointAt(nodeOrLink, 0)
				: new IlvPoint(r1.x + 0.5f * r1.width, r1.y + 0.5f * r1.height);
		IlvPoint p1 = (routeFixed_Old || toFixed_Old) ?
				currentGraph.getLinkPointAt(nodeOrLink, currentGraph.getLinkPointsCount(nodeOrLink) - 1)
				: new IlvPoint(r2.x + 0.5f * r2.width, r2.y + 0.5f * r2.height);

		updateInterGraphFlags(algo);

		// A fixed route takes its bounding box from the model and a shape built from the algorithm
		// and the two ends. Other links get a fresh shape sized by the producer's side count and,
		// when incremental, are added back to their kept sides.
		if (routeFixed_Old) {
			boundingBox = currentGraph.boundingBox(nodeOrLink);
			shape = new IlvLinkShape(algo, this, p0, p1);
		} else {
			IlvLinkShapeProducer prod = algo.getShapeProducer(currentGraphLink);
			shape = new IlvLinkShape(prod.getSideCount());
			shape.setStartPoint(p0);
			shape.setEndPoint(p1);
			attachSides(incremental, false);
		}
	}

	
	private void applyLayoutCode(IlvShortLinkAlgorithm algo)
	{
		// Needs both sides and both end node data objects; without them no reshape mode applies
		// and the flags stay as update left them.
		if (!hasSides()) {
			return;
		}
		// The mode comes from the unmodified setting only when both end nodes report isUnchanged,
		// and from the modified setting otherwise.
		int mode
				= bothNodesSimple()
				? algo.getIncrementalUnmodifiedReshapeMode(nodeOrLink)
				: algo.getIncrementalModifiedReshapeMode(nodeOrLink);

		switch (mode) {
		case 0:
			// Do nothing.
			break;
		case 3:
			// Recompute link as route fixed.
			setFixedMode(true);
			break;
		case 4:
			// Keep shape as is if shape information is available.
			if (shapeType != null) {
				setRouteMode(Integer.MAX_VALUE);
				setShapeFixed(true);
			}
			break;
		case 5:
			// Set the two endpoints pinned but let the rest move.
			setFromPinned(true);
			setToPinned(true);
			break;
		case 6:
			// Set both endpoints fixed.
			setFromFixed(true);
			setToFixed(true);
			break;
		// Values 1, 2 and any other value not handled above end in the logged runtime exception.
		default:
			Object[] args = new Object[] { Integer.valueOf(mode) };
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6604E", args); //$NON-NLS-1$
		}
	}

	protected final void copyIncrementalData(IlvLinkData data)
	{
		// Takes the nodes and the same side objects from the other data, then resets those sides.
		shapeType = data.getShapeType();
		fromNode = data.getFromNode();
		toNode = data.getToNode();
		fromSide = data.getSide(true);
		toSide = data.getSide(false);
		if (fromSide != null) {
			fromSide.reset();
		}
		if (toSide != null) {
			toSide.reset();
		}
	}


	private void attachSides(boolean incremental, boolean considerSlave)
	{
		// Only incremental refreshes register links here, and slaves are skipped only when
		// considerSlave is true. The calls in this class pass false, so slaves are registered too.
		if (!incremental || (considerSlave && isSlave())) {
			return;
		}

		IlvNodeSide sd = getFromSide();
		if (sd != null) {
			sd.addLink(this, true);
			setFromSideSet(true);
		}

		// A loop with both ends on one side is added only once, as its from end; setSidesChecked
		// relies on this when it moves such a loop.
		if (!isLoopOnSameSide()) {
			sd = getToSide();
			if (sd != null) {
				sd.addLink(this, false);
				setToSideSet(true);
			}
		}
	}

	protected void cleanMasterSlaveInfo(float spacing, IlvLinkData parentLink)
	{
		// Both parameters go unused here; the method only clears the slave flag and the master
		// link.
		setSlave(false);
		masterLink = null;
	}

	/*
	 * Set inter-graph flags.
	 */
	private void updateInterGraphFlags(IlvShortLinkAlgorithm algo)
	{
		// Cleared first so a link that is no longer inter-graph loses the flags; without subgraph
		// data they stay cleared.
		setInterGraph(false);
		setToInsideFrom(false);
		setFromInsideTo(false);
		SubgraphData nestedGraphData = algo.getSubgraphData();
		if (nestedGraphData == null) {
			return;
		}
		IlvGraphModel currentGraph = algo.getCurrentGraphModel();
		// Check whether the original link is an inter-graph link.
		boolean interGraph
				= currentGraph.isInterGraphLink(nestedGraphData.getOriginal(nodeOrLink));
		// The check runs on the original link that the subgraph data maps nodeOrLink back to,
		// using the current graph model.
		setInterGraph(interGraph);
		if (interGraph) {
			// The from-inside-to case is tested first, so when both containment tests hold only
			// FROM_INSIDE_TO is set. getSideAt reads these flags.
			if (nestedGraphData.nodeInsideGraph(fromNode.nodeOrLink, toNode.nodeOrLink)) {
				setFromInsideTo(true);
			} else if (nestedGraphData.nodeInsideGraph(toNode.nodeOrLink, fromNode.nodeOrLink)) {
				setToInsideFrom(true);
			}
		}
	}

	private boolean hasSides()
	{
		return fromSide != null && toSide != null && fromNode != null && toNode != null;
	}

	private boolean bothNodesSimple()
	{
		// Assumes both end nodes are set; applyLayoutCode calls it only after hasSides confirmed
		// this.
		return fromNode.isUnchanged() && toNode.isUnchanged();
	}

	final void setSides(IlvNodeSide from, IlvNodeSide to)
	{
		// Non-forced form: an unchanged, already registered pair of sides is left alone.
		setSidesChecked(from, to, false/*force*/);
	}

	// Make sure newFrom or newTo is not null.
	final void setSidesChecked(IlvNodeSide newFrom, IlvNodeSide newTo, boolean force)
	{
		// Null sides are rejected through the logged exception before any registration is touched.
		if (newFrom == null || newTo == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6605E"); //$NON-NLS-1$
		}
		boolean fromIsSet = isFromSideSet();
		boolean toIsSet = isToSideSet();
		// A short cut only when nothing changes and both ends are already registered; force skips
		// it, which re-registers both ends.
		if (newFrom == fromSide && newTo == toSide && !force && fromIsSet && toIsSet) {
			return;
		}
		// Slave links only store the sides and keep their flags; no side lists or validity flags
		// change.
		if (isSlave()) {
			// Slave links are not registered on the sides.
			fromSide = newFrom;
			toSide = newTo;
			return;
		}

		boolean changed = false;
		boolean wasLoopOnSameSide = false;
		boolean isLoopOnSameSide = false;

		// Loops are detected for both the old and the new pair, because a same-side loop is
		// registered on its side only once.
		if (hasSameNodes()) {
			if (fromSide == toSide) {
				wasLoopOnSameSide = true;
			}
			if (newFrom == newTo) {
				isLoopOnSameSide = true;
			}
		}

		if (fromSide != newFrom || !fromIsSet) {
			if (fromSide != null) {
				fromSide.removeLink(this, true);
			}
			fromSide = newFrom;
			fromSide.addLink(this, true);
			setFromSideSet(true);
			changed = true;
		}
		if (toSide != newTo || !toIsSet) {
			// A same-side loop never registered its to end, so nothing is removed for it. Example:
			// a loop on side S moved to from S and to T keeps from as is, removes nothing from S
			// for the to end, and adds the to end to T.
			if (toSide != null && !wasLoopOnSameSide) {
				toSide.removeLink(this, false);
			}
			toSide = newTo;
			if (!isLoopOnSameSide) {
				toSide.addLink(this, false);
			}
			setToSideSet(true);
			changed = true;
		}
		if (!changed) {
			return;
		}

		// A real change invalidates the shape and the sides; setSidesValid(false) also clears the
		// points flag.
		if (shape != null) {
			shape.invalidate();
		}

		setSidesValid(false);
	}

	final IlvNodeSide getFromSide()
	{
		return fromSide;
	}

	final IlvNodeSide getToSide()
	{
		return toSide;
	}

	private void computeShapeTypes(IlvShortLinkAlgorithm algo,
			IlvLinkShapeProducer shaper)
	{
		// The producer must return an array; null ends in the logged exception, and setShapeTypes
		// then makes element 0 current.
		IlvLinkShapeType[] shapeTypes =
				shaper.computeShapeTypes(algo, this);
		if (shapeTypes == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6606E"); //$NON-NLS-1$
		}
		setShapeTypes(shapeTypes);
	}


	// Compute offsetted bounding box.
	final void computeBoundingBox(float offset, float routerMin, int mode)
	{
		// The existing box object is reused, so callers holding boundingBox see it reshaped.
		if (boundingBox == null) {
			boundingBox = new IlvRect();
		}
		// Retrieve endpoint node boxes.
		Rectangle2D.Float fbox = getFromNode().getInnerBox();
		Rectangle2D.Float tbox = getToNode().getInnerBox();

		IlvRect bbox = boundingBox;
		// Starts from the union of the two inner boxes, e.g. (0,0,10,10) and (20,5,10,10) give x
		// 0..30 and y 0..15.
		float xmin = (fbox.x <= tbox.x ) ? fbox.x : tbox.x;
		float ymin = (fbox.y <= tbox.y ) ? fbox.y : tbox.y;
		float xmax
				= (fbox.x + fbox.width >= tbox.x + tbox.width)
				? fbox.x + fbox.width : tbox.x + tbox.width;
		float ymax
				= (fbox.y + fbox.height >= tbox.y + tbox.height )
				? fbox.y + fbox.height : tbox.y + tbox.height;

		// Consider fixed endpoints.
		if (isFromFixed()) {
			// A fixed end point can lie outside both boxes, so it widens the union. One else-if
			// per axis suffices because min never exceeds max.
			Point2D.Float p = getEndPoint(true);
			if (p.x < xmin) {
				xmin = p.x;
			} else if (p.x > xmax) {
				xmax = p.x;
			}
			if (p.y < ymin) {
				ymin = p.y;
			} else if (p.y > ymax) {
				ymax = p.y;
			}
		}
		if (isToFixed()) {
			Point2D.Float p = getEndPoint(false);
			if (p.x < xmin) {
				xmin = p.x;
			} else if (p.x > xmax) {
				xmax = p.x;
			}
			if (p.y < ymin) {
				ymin = p.y;
			} else if (p.y > ymax) {
				ymax = p.y;
			}
		}

		IlvNodeData fromNode = getFromNode();
		IlvNodeData toNode = getToNode();

		// Expand by the offset and, if mode is non-zero, by the larger
		// of the two end node contributions.
		float delta2 = offset;
		// Each end contributes its cost plus routerMin for every other link on it. Example: cost 4
		// with 3 links and routerMin 2 gives 8; cost 5 with one link gives 5; the margin is offset
		// + 8.
		if (mode != 0) {
			float w1 = fromNode.getCost() + (fromNode.getLinksCount() - 1) * routerMin;
			float w2 = toNode.getCost() + (toNode.getLinksCount() - 1) * routerMin;
			delta2 += (w1 >= w2 ) ? w1 : w2;
		}

		if (delta2 != 0) {
			xmin -= delta2;
			ymin -= delta2;
			xmax += delta2;
			ymax += delta2;
		}

		// Converts the expanded min and max corners to a width and height.
		bbox.reshape(xmin, ymin, xmax - xmin, ymax - ymin);
	}

	@Override
	final boolean isNode()
	{
		return false;
	}

	@Override
	final boolean isLink()
	{
		return true;
	}

	
	float getLinkWidth()
	{
		return _linkWidth;
	}

	
	float getLinkWidthAt(float t)
	{
		return _linkWidth;
	}

	final IlvLinkShape getShape()
	{
		return shape;
	}

	final IlvNodeData getFromNode()
	{
		return fromNode;
	}

	final IlvNodeData getToNode()
	{
		return toNode;
	}

	/**
	 * Like every flag setter below, this changes only its own bit of flags.
	 */
	final void setRecomputed(boolean b)
	{
		if (b) {
			flags |= FLAG_RECOMPUTED;
		} else {
			flags &= ~FLAG_RECOMPUTED;
		}
	}

	final boolean isRecomputed()
	{
		return ( (flags & FLAG_RECOMPUTED) != 0 );
	}

	private final void setInterGraph(boolean b)
	{
		if (b) {
			flags |= FLAG_INTER_GRAPH;
		} else {
			flags &= ~FLAG_INTER_GRAPH;
		}
	}

	final boolean isInterGraph()
	{
		return ( (flags & FLAG_INTER_GRAPH) != 0 );
	}

	private final void setToInsideFrom(boolean b)
	{
		if (b) {
			flags |= FLAG_TO_INSIDE_FROM;
		} else {
			flags &= ~FLAG_TO_INSIDE_FROM;
		}
	}

	final boolean isToInsideFrom()
	{
		return ( (flags & FLAG_TO_INSIDE_FROM) != 0 );
	}

	private final void setFromInsideTo(boolean b)
	{
		if (b) {
			flags |= FLAG_FROM_INSIDE_TO;
		} else {
			flags &= ~FLAG_FROM_INSIDE_TO;
		}
	}

	final boolean isFromInsideTo()
	{
		return ( (flags & FLAG_FROM_INSIDE_TO) != 0 );
	}

	private void setFromFixed(boolean b)
	{
		if (b) {
			flags |= FLAG_FROM_FIXED;
		} else {
			flags &= ~FLAG_FROM_FIXED;
		}
	}

	final boolean isFromFixed()
	{
		return ( (flags & FLAG_FROM_FIXED) != 0 );
	}

	private void setToFixed(boolean b)
	{
		if (b) {
			flags |= FLAG_TO_FIXED;
		} else {
			flags &= ~FLAG_TO_FIXED;
		}
	}

	final boolean isToFixed()
	{
		return (flags & FLAG_TO_FIXED) != 0;
	}

	// Route mode is fixed or one endpoint is fixed.
	final boolean isRouteFixed()
	{
		return isFixedMode() || isFromFixed() || isToFixed();
	}

	private void setShapeFixed(boolean b)
	{
		if (b) {
			flags |= FLAG_SHAPE_FIXED;
		} else {
			flags &= ~FLAG_SHAPE_FIXED;
		}
	}

	final boolean isShapeFixed()
	{
		return (flags & FLAG_SHAPE_FIXED) != 0;
	}

	private void setFromPinned(boolean b)
	{
		if (b) {
			flags |= FLAG_FROM_PINNED;
		} else {
			flags &= ~FLAG_FROM_PINNED;
		}
	}

	final boolean isFromPinned()
	{
		return (flags & FLAG_FROM_PINNED) != 0;
	}

	private void setToPinned(boolean b)
	{
		if (b) {
			flags |= FLAG_TO_PINNED;
		} else {
			flags &= ~FLAG_TO_PINNED;
		}
	}

	final boolean isToPinned()
	{
		return (flags & FLAG_TO_PINNED) != 0;
	}

	private void setFromSideSet(boolean b)
	{
		if (b) {
			flags |= FLAG_FROM_SIDE_SET;
		} else {
			flags &= ~FLAG_FROM_SIDE_SET;
		}
	}

	private boolean isFromSideSet()
	{
		return (flags & FLAG_FROM_SIDE_SET) != 0;
	}

	private void setToSideSet(boolean b)
	{
		if (b) {
			flags |= FLAG_TO_SIDE_SET;
		} else {
			flags &= ~FLAG_TO_SIDE_SET;
		}
	}

	private boolean isToSideSet()
	{
		return (flags & FLAG_TO_SIDE_SET) != 0;
	}

	protected final void setSlave(boolean b)
	{
		if (b) {
			flags |= FLAG_SLAVE;
		} else {
			flags &= ~FLAG_SLAVE;
		}
	}

	final boolean isSlave()
	{
		return (flags & FLAG_SLAVE) != 0;
	}

	private void setFixedMode(boolean b)
	{
		// Passing false restores DEFAULT_ROUTE_MODE, dropping any custom route mode set through
		// setRouteMode.
		routeMode = (b) ? FIXED_ROUTE_MODE : DEFAULT_ROUTE_MODE;
	}

	final boolean isFixedMode()
	{
		return routeMode == FIXED_ROUTE_MODE;
	}

	final boolean isOrthogonal()
	{
		// Reports false until both a shape and a shape type exist, so it can be called before the
		// first restore.
		if (shape == null || shapeType == null) {
			return false;
		}
		return shapeType.isOrthogonal();
	}

	final void setRouteMode(int mode)
	{
		routeMode = mode;
	}

	final int getRouteMode()
	{
		return routeMode;
	}

	private void setShapeTypes(IlvLinkShapeType[] types)
	{
		// The first candidate becomes current, and the sides are invalidated even when that type
		// equals the old one.
		shapeTypes = types;
		if (types != null) {
			setShapeType(types[0]);
		}
		setSidesValid(false);
	}

	private IlvLinkShapeType[] getShapeTypes()
	{
		return shapeTypes;
	}

	// @see setShapeTypes
	final IlvLinkShapeType getShapeTypeAt(int ind)
	{
		// Valid only after computeShapeTypes has run; until then the logged exception is thrown.
		if (shapeTypes == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6607E"); //$NON-NLS-1$
		}
		// Indexes at or past the length end in the logged illegal-argument exception, which passes
		// the index and the length.
		if (ind >= shapeTypes.length) {
			Object[] args = new Object[] { Integer.valueOf(ind), Integer.valueOf(shapeTypes.length) };
			LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6608E", args); //$NON-NLS-1$
		}
		return shapeTypes[ind];
	}

	final int getShapeTypeCount()
	{
		return (shapeTypes != null) ? shapeTypes.length : 0;
	}

	final void setShapeType(IlvLinkShapeType shapeType)
	{
		// Same-type calls are ignored, so invalidation happens only on a real change.
		if (this.shapeType != shapeType) {
			this.shapeType = shapeType;
			if (shape != null) {
				shape.invalidate();
			}
			setSidesValid(false);
		}
	}

	final IlvLinkShapeType getShapeType()
	{
		return shapeType;
	}

	// Copy other shape data into this link.
	final void copyShapeFrom(IlvLinkData data, boolean copyProfile)
	{
		// The shape is read in the opposite direction when the other link starts at a different
		// node. Its type is reversed and its sides swapped, so this link's from end gets the side
		// at its own from node.
		boolean reversed = data.getFromNode() != fromNode;
		if (shape == null) {
			shape = new IlvLinkShape(data.getShape(), reversed, copyProfile);
		} else {
			shape.copyFrom(data.getShape(), reversed, copyProfile);
		}
		routeMode = data.getRouteMode();
		shapeType = data.getShapeType();
		// The candidate array is shared by reference with the other link, not copied.
		shapeTypes = data.getShapeTypes();
		IlvNodeSide from, to;
		if (reversed) {
			shapeType = shapeType.getReversedShapeType();
			from = data.getToSide();
			to = data.getFromSide();
		} else {
			from = data.getFromSide();
			to = data.getToSide();
		}
		setSides(from, to);
		// Marked invalid even if setSides found nothing new, so the next restore recomputes the
		// sides from the type.
		setSidesValid(false);
	}

	// Return true if forward.
	final boolean isTangentForward(boolean bFromTo)
	{
		// Needs at least two points. With three or more it tests points 1 and 2, skipping the end
		// point; e.g. 4 points use indexes 1 and 2. The result is whether the side's tangent delta
		// is non-negative.
		int ns = shape.getPointCount();
		if (ns < 2) {
			Object[] args = new Object[] { Integer.valueOf(ns) };
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6609E", args); //$NON-NLS-1$
		}
		int i = (ns >= 3) ? 1 : 0;
		int inext = i + 1;
		IlvPoint p = getPointAt(bFromTo, i);
		IlvPoint pi = getPointAt(bFromTo, inext);
		IlvNodeSide side = getSide(bFromTo);
		return side.getTangentDelta(p, pi) >= 0;
	}

	final void recomputePoints(IlvPoint p1, IlvPoint p2, IlvPoint[] oldpts,
			int oldnpts, float offset, float spacing, float orthooffset,
			boolean bReversed, boolean bFlip, boolean bSkipOrtho)
	{
		// The shape holds npts intermediate points plus the two ends, so it must have npts + 2
		// points. Without old points, npts is derived from the shape instead.
		int npts = oldnpts;
		if (oldpts != null) {
			int np = shape.getPointCount();
			if (np != npts + 2) {
				Object[] args = new Object[] { Integer.valueOf(np), Integer.valueOf(npts + 2) };
				LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6610E", args); //$NON-NLS-1$
			}
			if (oldpts.length < npts) {
				Object[] args = new Object[] { Integer.valueOf(oldpts.length), Integer.valueOf(npts) };
				LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6611E", args); //$NON-NLS-1$
			}
		} else {
			npts = shape.getPointCount() - 2;
		}

		// The incoming bReversed becomes the slide direction; the variable is then reused for
		// !bFlip, which chooses the point order for every getPointAt below.
		boolean bFromTo = bReversed;
		bReversed = !bFlip;

		boolean bOrthogonal = shapeType.isOrthogonal();

		// The first two and last two points in the chosen order: indexes 0 and 1, and npts and
		// npts + 1.
		IlvPoint pFrom = getPointAt(bReversed, 0);
		IlvPoint pFromNext = getPointAt(bReversed, 1);
		IlvPoint pTo = getPointAt(bReversed, npts);
		IlvPoint pToNext = getPointAt(bReversed, npts + 1);

		IlvPoint fcomp = null;
		IlvPoint lcomp = null;

		// With a new start point, the first point moves to p1 and the point at index npts takes
		// the last old point. fcomp ends as oldpts[0] and lcomp as oldpts[npts - 1], so oldpts
		// must be given here.
		if (p1 != null) {
			pFrom.setLocation(p1);
			fcomp = lcomp = oldpts[npts - 1];
			pTo.setLocation(lcomp);
			fcomp = oldpts[0];
		}
		// Slid in this order: the first segment by spacing, the orthogonal inner segments by
		// offset, and the last segment by orthooffset.
		slideSegment(pFrom, pFromNext, p1, fcomp, spacing, bFromTo);
		if (bOrthogonal && !bSkipOrtho) {
			if (oldpts != null) {
				for (int i = 1; i < npts; i++) {
					slideSegment(getPointAt(bReversed, i),
							getPointAt(bReversed, i + 1), oldpts[i - 1],
							oldpts[i], offset, bFromTo);
				}
			} else {
				for (int i = 1; i < npts; i++) {
					slideSegment(getPointAt(bReversed, i),
							getPointAt(bReversed, i + 1), null, null,
							offset, bFromTo);
				}
			}
		}
		slideSegment(pTo, pToNext, lcomp, p2, orthooffset, bFromTo);

		// Non-orthogonal shapes are not slid on the inner segments. Instead the points beside each
		// end move along that end's side.
		if (!bOrthogonal) {
			slideAlongSide(pFrom, pFromNext, pTo, fcomp, getSide(bReversed),
					spacing);
			slideAlongSide(pToNext, pTo, pFromNext, lcomp, getSide(!bReversed),
					orthooffset);
		}
		// Clears only the points flag, so a later synchronize or restore recomputes the
		// intermediate points.
		invalidateShape();
	}

	private static void slideSegment(IlvPoint p2, IlvPoint p3, IlvPoint p1,
			IlvPoint p4, float offset, boolean bDir)
	{
		// The direction comes from the reference pair p1 to p4 when given, else from p2 to p3.
		// Only axis-parallel directions are handled; a diagonal one ends in the logged exception.
		float dfs = 0;
		float dfstan = 0;
		if (p1 != null) {
			dfstan = p4.x - p1.x;
			dfs = p4.y - p1.y;
		} else {
			dfstan = p3.x - p2.x;
			dfs = p3.y - p2.y;
		}
		// Vertical reference: both points shift in x. Example: without a reference, (0,0) to
		// (0,10) with bDir true and offset 3 becomes (3,0) to (3,10). With a reference, p2 is
		// placed from p1 and p3 from p4, and p3 copies p4's other coordinate.
		if (dfstan == 0) {
			// A zero-length direction collapses p3 onto p2 and moves nothing else.
			if (dfs == 0) {
				p3.setLocation(p2);
			} else if (bDir && dfs > 0 || !bDir && dfs <= 0) {
				if ( (p1 == null) ) {
					p2.x += offset;
					p3.x += offset;
				} else {
					p2.x = p1.x + offset;
					p3.x = p4.x + offset;
					p3.y = p4.y;
				}
			} else {
				if ( (p1 == null) ) {
					p2.x -= offset;
					p3.x -= offset;
				} else {
					p2.x = p1.x - offset;
					p3.x = p4.x - offset;
					p3.y = p4.y;
				}
			}
		} else if (dfs == 0) {
			if (bDir && dfstan < 0 || !bDir && dfstan >= 0) {
				if ( (p1 == null) ) {
					p2.y += offset;
					p3.y += offset;
				} else {
					p2.y = p1.y + offset;
					p3.y = p4.y + offset;
					p3.x = p4.x;
				}
			} else if ( (p1 == null) ) {
				p2.y -= offset;
				p3.y -= offset;
			} else {
				p2.y = p1.y - offset;
				p3.y = p4.y - offset;
				p3.x = p4.x;
			}
		} else {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6612E"); //$NON-NLS-1$
		}
	}

	
	private static void slideAlongSide(IlvPoint p1, IlvPoint p2,
			IlvPoint pp, IlvPoint oldpp, IlvNodeSide side, float offset)
	{
		// Only the magnitude of offset is used; the sign comes from comparing the tangential
		// coordinates of p2 and oldpp.
		if (offset < 0.0f) {
			offset = -offset;
		}
		float tcoord = side.getTangentialCoord(p2);
		float dx = side.getTangentialCoord(pp) - tcoord;
		float dy = side.getRadialCoord(pp) - side.getRadialCoord(p2);
		if (dx == 0.0f && dy == 0.0f) {
			return;
		}
		// The shift is offset times the tangential share of the p2-to-pp vector in side
		// coordinates. Example: dx 3, dy 4 give length 5, so offset 10 gives 6. Coincident or
		// nearly coincident points leave p2 unchanged.
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		if (len < 0.0000001) {
			return;
		}
		float dist = offset / len * dx;
		float ocoord = side.getTangentialCoord(oldpp);
		if (tcoord > ocoord) {
			dist = -dist;
		}

		side.translateOutside(p2, dist);
	}

	// Set/get the master link.
	final void setMasterLink(IlvLinkData master)
	{
		masterLink = master;
	}

	final IlvLinkData getMasterLink()
	{
		return masterLink;
	}

	// Return minimum number of shape segments.
	int getMinSegments()
	{
		// Returns 1 at this level, so needsPinLayout is false here.
		return 1;
	}

	// Hook for subclasses; does nothing here.
	void adjustWidth(float offset)
	{}

	// Hook for subclasses; does nothing here.
	void adjustOffset(float linkwidth)
	{}

	final IlvNodeSide getSide(boolean bFrom)
	{
		return (bFrom) ? fromSide : toSide;
	}

	final int getSideStatus(boolean bFrom)
	{
		// Requires the side to be set; the call goes directly to it.
		return getSide(bFrom).getStatus();
	}

	final int getOppositeSideStatus(boolean bFrom)
	{
		return getSide(!bFrom).getStatus();
	}

	final IlvNodeData getNode(boolean bFromTo)
	{
		return (bFromTo) ? fromNode : toNode ;
	}

	final void copyPointsTo(IlvPoint[] pts, boolean bFromTo)
	{
		// pts must already hold at least as many point objects as the shape has points; their
		// coordinates are overwritten in the requested order.
		int i;
		int np = shape.getPointCount();
		for (i = 0; i < np; i++) {
			pts[i].setLocation(getPointAt(bFromTo, i));
		}
	}

	private void setSidesValid(boolean isValid)
	{
		if (isValid) {
			flags |= FLAG_SIDES_VALID;
		} else {
			flags &= ~FLAG_SIDES_VALID;
			setPointsValid(false);
		}
	}

	private boolean isSidesValid()
	{
		return (flags & FLAG_SIDES_VALID) != 0;
	}

	private void setPointsValid(boolean isValid)
	{
		if (isValid) {
			flags |= FLAG_POINTS_VALID;
		} else {
			flags &= ~FLAG_POINTS_VALID;
		}
	}

	private boolean isPointsValid()
	{
		return (flags & FLAG_POINTS_VALID) != 0;
	}

	final void invalidateShape()
	{
		// Sides stay valid; only the points are recomputed on the next restore or synchronize.
		setPointsValid(false);
		if (shape != null) {
			shape.invalidate();
		}
	}

	final void invalidateSides()
	{
		setSidesValid(false);
	}

	// Restore the current shape, recomputing the end sides and the
	// intermediate points if they are not valid.
	public final void restoreCurrentShape(IlvShortLinkAlgorithm algo,
			float odelta, float ldelta, boolean bFromTo)
	{
		// Fixed-mode links keep their route untouched. Slaves are rejected, since they are not
		// registered on sides.
		if (isFixedMode()) {
			return;
		}

		if (isSlave()) {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6613E"); //$NON-NLS-1$
		}
		// Remembered for synchronize before any recomputation, so later point fixes use the same
		// algorithm and offset.
		restoreAlgorithm = algo;
		restoreOffset = odelta;
		if (shapeType == null) {
			computeShapeTypes(algo, algo.getShapeProducer(nodeOrLink));
		}
		// When bFromTo is true, the sides and points are taken from the reversed shape type.
		IlvLinkShapeType type = (bFromTo) ? shapeType.getReversedShapeType() : shapeType;

		if (!isSidesValid()) {
			// setSides clears the sides-valid flag whenever the sides really change, so the flag
			// is set true only afterwards.
			setSides(type.getFromNodeSide(this), type.getToNodeSide(this));
			setSidesValid(true);
		}

		if (!isPointsValid()) {
			// Points are computed after the sides, so they follow the sides chosen just above.
			type.computeIntermediatePoints(algo, this, odelta, bFromTo);
			setPointsValid(true);
		}
	}

	/**
	 * Recomputes the intermediate points after an end point was moved, with the algorithm and
	 * offset of the last restoreCurrentShape.
	 */
	final void synchronize()
	{
		// Acts only after a restore has set the sides and something later invalidated just the
		// points. It always uses the forward direction, unlike restore.
		if (!isPointsValid() && isSidesValid() && shapeType != null && restoreAlgorithm != null
				&& !isFixedMode() && !isSlave()) {
			shapeType.computeIntermediatePoints(restoreAlgorithm, this, restoreOffset, false);
			setPointsValid(true);
		}
	}

	/**
	 * A bundle of several links needs its pins laid out even when it is alone on a side.
	 */
	final boolean needsPinLayout()
	{
		return getMinSegments() > 1;
	}

	final IlvPoint getPointAt(boolean bFromTo, int i)
	{
		return shape.getPointFrom(bFromTo, i);
	}

	final IlvPoint getEndPoint(boolean bFromTo)
	{
		return (bFromTo) ? shape.getStartPoint() : shape.getEndPoint();
	}

	final boolean needsRoute(boolean bFromTo)
	{
		// True for a fixed-mode link, or when the requested end is fixed.
		return isFixedMode() || ( (bFromTo) ? isFromFixed() : isToFixed());
	}

	final boolean isAttachedTo(IlvNodeData data, IlvNodeSide side)
	{
		// For a link whose two ends are the same node, only its from side decides. Otherwise only
		// the from node is compared and the side argument is not used.
		if (hasSameNodes())
             {
                 return fromSide == side;
             } else {
                 return fromNode == data;
             }

	}

	final boolean isAttachedAt(IlvNodeSide side)
	{
		// Without a from node the logged exception is thrown; otherwise only the from side is
		// compared.
		if ( (fromNode == null) ) {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6614E"); //$NON-NLS-1$
		}
		return fromSide == side;
	}

	final ArrayList getLinks()
	{
		return links;
	}

	final void setLinks(ArrayList links)
	{
		this.links = links;
	}

	@Override
	final boolean isObstacleFor(IlvLinkData link)
	{
		// The same graph link is no obstacle for itself. The same data object only reaches the
		// throw when nodeOrLink is null.
		if (nodeOrLink != null) {
			if (nodeOrLink == link.nodeOrLink) {
				return false;
			}
		}
		if (link == this) {
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6615E"); //$NON-NLS-1$
		}
		return true;
	}

	final boolean hasSameNodes()
	{
		// Compares the underlying graph nodes, not the data objects, so two data objects for one
		// node still count as the same.
		return fromNode.nodeOrLink == toNode.nodeOrLink;
	}

	final boolean isLoopOnSameSide()
	{
		return fromNode.nodeOrLink == toNode.nodeOrLink &&
				fromSide == toSide;
	}

	final IlvNodeSide getSideAt(IlvPoint p, boolean bFrom)
	{
		// Each end passes the containment flag that updateInterGraphFlags set for that direction.
		return (bFrom)
				? fromNode.getSideFor(p, isToInsideFrom())
				: toNode.getSideFor(p, isFromInsideTo());
	}
	
}
