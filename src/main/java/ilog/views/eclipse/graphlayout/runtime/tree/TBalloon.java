/*
 * Computes a balloon (radial) layout for each tree of a TGraph, laying out each root on its own
 * and then shifting it along one axis so the trees sit side by side. For one tree,
 * computeSubtreeSize stores subtree weights, arrangeChildren gives every child a sector, a polar
 * angle (stored with setBound) and a distance from its parent (stored with setAuxAngle), and
 * positionChildren turns these polar values into centers. The node fields behind getAngleRaw,
 * getMarginAlt, getBound, getAuxAngle and getRadius are reused as scratch storage between these
 * passes, so layoutNode must run them in its order. The radius modes decide whether sibling or
 * leaf distances are equalized or shrunk by a bisection that tests rectangles and links for
 * collisions.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Balloon layout of the trees of a {@link TGraph}.
 */
final class TBalloon extends TGraphAlgorithm
{
	/**
	 * Same values as the first three constants of TBalloonRadiusModes, so radiusMode and
	 * leavesRadiusMode are compared against both sets; values 3 and 4 are named only there.
	 */
	static final int VARIABLE_RADIUS = 0;
	static final int UNIFORM_LEAVES_RADIUS = 1;
	static final int UNIFORM_RADIUS = 2;
	/**
	 * Angles are in degrees; baseAngle is the root's polar clock in computeSubtreeBounds and the
	 * starting polar angle in positionChildren.
	 */
	private double baseAngle= 0;
	/**
	 * getSectorAngle picks one of these three sector widths: one for a node with no parent, one
	 * for a leaf branch, one for every other node.
	 */
	private double sectorAngle= 360;
	private double fixedSectorAngle= 360;
	private double leafSectorAngle= 360;
	/**
	 * Also used in computeClearance and arrangeUniformChildren as the smallest parent to child
	 * distance; with weightedSizes both nodes' half-diagonals are added to it.
	 */
	private double padding= 20;  // minimal distance between neighbor leaves
	private int radiusMode= UNIFORM_LEAVES_RADIUS;
	/**
	 * When true, a node weighs sqrt(width*height) in computeSubtreeSize instead of 1, and
	 * clearances add the half-diagonals of both nodes.
	 */
	private boolean weightedSizes= true;
	private int leavesRadiusMode= VARIABLE_RADIUS;
	/**
	 * Added to node sizes and to subtree rectangles, half on each side.
	 */
	private float margin= 10;
	private float aspectRatio= 1.0f;  // ratio height / width of polygons enclosing subtrees

	/**
	 * Sorts nodes by the value in their raw angle slot, which holds a weight during sector
	 * splitting; callers walk the sorted array from its end so the heaviest child is served first.
	 */
	Comparator nodeComparator= new Comparator ()
	{
		public int compare (Object o1, Object o2)
		{
			return compareNodes (o1, o2);
		}
	};
	private int compareNodes (Object o1, Object o2)
	{
		TNode n1= (TNode)o1;
		TNode n2= (TNode)o2;
		// Double.compare gives a total order even for NaN, as Arrays.sort requires.
		return Double.compare (n1.getAngleRaw(), n2.getAngleRaw ());
	}

	TBalloon (TGraph graph)
	{
		super (graph);
	}

	@Override
	void release ()
	{
		super.release ();
	}

	/**
	 * Values are stored without checks and are read only by later layout calls.
	 */
	void setParameters (int radiusMode, int leavesRadiusMode, float margin,
		float padding, float aspectRatio, float baseAngle, float sectorAngle,
		float fixedSectorAngle, float leafSectorAngle, boolean weightedSizes)
	{
		this.radiusMode= radiusMode;
		this.leavesRadiusMode= leavesRadiusMode;
		this.margin= margin;
		this.padding= padding;
		this.aspectRatio= aspectRatio;
		this.baseAngle= baseAngle;
		this.leafSectorAngle= sectorAngle;
		this.sectorAngle= fixedSectorAngle;
		this.fixedSectorAngle= leafSectorAngle;
		this.weightedSizes= weightedSizes;
		// Orientation 2 rotates every polar angle by half a turn.
		if (getGraph ().getOrientation () == 2)
			this.baseAngle += 180;
	}

	/**
	 * Each tree starts at the previous tree's right edge plus twice the subgraph spacing; e.g. a
	 * tree ending at 150 with spacing 10 puts the next one at 170.
	 */
	void layoutRoots ()
	{
		TGraph graph= getGraph ();
		// in the balloon layout, all root nodes are put one besides the other
		float originx= 0;
		float originy= 0;
		float spacing0= graph.getSubgraphSpacing (graph
				.getOppositeOrientation ());

		TNodeIterator it= graph.rootNodes ();
		while (it.hasNext ())
		{
			TNode rootNode= (TNode)it.next ();
			originx= layoutNode (rootNode, originx, originy);
			originx += 2 * spacing0;
		}
	}

	/**
	 * Runs the passes for one tree in order: weights, sectors and radii, centers, then a
	 * translation so the tree's minimum coordinate sits at originx; returns the tree's right edge
	 * after the shift.
	 */
	private float layoutNode (TNode rootNode, float originx, float originy)
	{
		TGraph graph= getGraph ();
		int orientation= graph.getOppositeOrientation ();
		int oppositeOrientation= 1 - orientation;

		// center subtree around the root
		rootNode.setCenterRaw (0, 0);
		rootNode.setCenterRaw (1, 0);

		// compute for each node the total size of subtree rooted at it
		computeSubtreeSize (rootNode);
		layoutStepPerformed ();
		rootNode.setCenterRaw (0, 0);
		rootNode.setCenterRaw (1, 0);

		// compute sectors and radii of the subtree
		arrangeChildren (rootNode);

		// Offsets are stretched along one axis only; aspectRatio 2 gives rx = 2 and ry = 1,
		// aspectRatio 0.5 gives rx = 1 and ry = 2.
		double rx= Math.max (1, aspectRatio);
		double ry= Math.max (1, 1 / aspectRatio);

		// compute nodes centers by shifting following the clock angle
		positionChildren (rootNode, baseAngle, rx, ry);

		// translate root to the origin
		float[] extent= new float [2];
		// Seeded with the root's own span along the orientation axis, then widened over the whole
		// subtree.
		extent [0]= rootNode.getMinCoordinate (orientation);
		extent [1]= rootNode.getRightEdge (orientation);
		updateExtent (rootNode, extent, orientation);

		float tx, ty;
		// Example: an extent of [-80, 60] with originx 0 gives a shift of 80 and a new extent of
		// [0, 140].
		if (orientation == 0)
		{
			tx= originx - extent [0];
			ty= originy;
			extent [0] += tx;
			extent [1] += tx;
		}
		else
		{
			tx= originy;
			ty= originx - extent [0];
			extent [0] += ty;
			extent [1] += ty;
		}
		graph.translateSubtree (rootNode, tx, ty);
		layoutStepPerformed ();
		return extent [1];
	}

	////////////////////////////////////////////////////
	// main layout methods //
	////////////////////////////////////////////////////

	private void arrangeChildren (TNode node)
	{
		// compute radius of a circumscribed circle
		double w= node.getSizeRaw (0);
		double h= node.getSizeRaw (1);
		// Half the diagonal, i.e. the radius of the circle around the node's box; a 30x40 node
		// gives 25.
		double nodeRadius= 0.5 * Math.sqrt (w * w + h * h);

		// Uniform mode stores child angles relative to the parent's direction; the other modes
		// store absolute angles, starting from baseAngle at the root.
		if (radiusMode == UNIFORM_RADIUS)
		{
			arrangeUniformChildren (node);
		}
		else
		{
			computeSubtreeBounds (node, 180.0, baseAngle,
					nodeRadius);
		}
	}

	/**
	 * Works post-order: children are arranged first so computeNodeRect can measure each child's
	 * whole subtree in its local frame, then the sector is split by those measures and each child
	 * gets a relative angle and a distance.
	 */
	private void arrangeUniformChildren (TNode node)
	{
		layoutStepPerformed ();
		// compute radius of a circumscribed circle
		float w= node.getSizeRaw (0);
		float h= node.getSizeRaw (1);
		double nodeRadius= 0.5 * Math.sqrt ((double)w * w + (double)h * h);

		float radius= (float)nodeRadius + 0.5f * margin;

		int childCount= node.countChildren ();

		// A leaf returns here without touching its scratch fields.
		if (childCount == 0)
			return;

		IlvRect childRects[]= new IlvRect [childCount];

		// compute bounds of children and their subtrees
		int index= 0;
		for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
		{
			TNode child= (TNode)it.next ();
			arrangeUniformChildren (child);
			// compute the bounding box of child and its subtree
			childRects [index]= computeNodeRect (child, 0.0);

			index++;
		}

		double angle= getSectorAngle (node);

		double sumratio= 0;
		TNode[] array= new TNode [childCount];
		index= 0;
		for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
		{
			TNode child= (TNode)it.next ();
			// avoid considering singular points and line segments as too thin
			// rectangles
			double ratio= childRects [index].height;
			if (ratio == 0)
				ratio= 1;
			child.setAngleRaw (ratio);
			sumratio += ratio;
			array [index++]= child;
		}
		// Heaviest first, each slice is capped at 180 degrees (360 for a single child) and the
		// rest is shared by the remaining weights; with 360 degrees and weights 3 and 1, the first
		// gets min(180, 270) = 180 and the second 180.
		Arrays.sort (array, nodeComparator);
		double remaining= angle;
		// Centers the used span on angle 0: with a 180 degree sector the gap is 90 and the clock
		// runs from 270 to 450.
		double gap= (360 - angle) / 2;
		// do not use the entire circle unless the node has only one child
		for (int i= childCount - 1; i >= 0; i--)
		{
			TNode child= array [i];
			double ratio= child.getAngleRaw ();

			double limit= (childCount == 1) ? 360 : 180;
			double arc= Math.min (limit, (remaining * ratio) / sumratio);

			child.setMarginAlt ((float)arc);
			remaining -= child.getMarginAlt ();
			sumratio -= ratio;
		}

		double actualPadding= padding;

		index= 0;
		double clock= gap + 180;
		for (TNodeIterator it= node.virtualChildrenIterator (); 
		it.hasNext ();)
		{
			TNode child= (TNode)it.next ();

			if (weightedSizes)
			{
				float w1= child.getSizeRaw (0);
				float h1= child.getSizeRaw (1);
				double r= 0.5 * Math.sqrt ((double)w1 * w1 + (double)h1 * h1);
				actualPadding= this.padding + nodeRadius + r;
			}

			double actualSector= child.getMarginAlt ();

			double alpha= 0;
			double distToCircle= 0;
			double arc= Math.toRadians (actualSector);
			// y0 and y1 are the parts of the child's rectangle on either side of its axis, used to
			// place the axis inside the slice so both parts fit.
			double y0= Math.abs (childRects [index].y);
			double y1= childRects [index].height - y0;
			// A rectangle lying wholly on one side puts the axis on the matching slice edge;
			// slices of 89 degrees or more need no extra distance.
			if (y0 == 0)
			{
				alpha= 0;
				if (actualSector >= 89)
					distToCircle= 0;
				else
					distToCircle= y1 / Math.tan (arc);
			}
			else if (y1 == 0)
			{
				alpha= actualSector;
				if (actualSector >= 89)
					distToCircle= 0;
				else
					distToCircle= y0 / Math.tan (arc);
			}
			else if (actualSector >= 179)
			{
				alpha= actualSector / 2;
				distToCircle= 0;
			}
			else
			{
				// Splits the slice so that tan(alpha)/tan(arc - alpha) = y0/y1; distToCircle is
				// then the distance at which the y0 part fits under its edge.
				alpha= solveSplitAngle (arc, y0 / y1);
				distToCircle= y0 / Math.tan (alpha);
				alpha= Math.toDegrees (alpha);
			}

			// Subtracting rect.x, which is negative when the subtree reaches behind the child's
			// center, pushes the child out by that part; padding is the floor.
			double radius1 = Math.max (Math.max (nodeRadius, distToCircle)
					- childRects [index].x, actualPadding);

			child.setAuxAngle (radius1);

			// Angle relative to the parent's direction, measured from the slice end back by alpha.
			child.setBound (clock + actualSector - alpha);
			clock += child.getMarginAlt ();

			index++;
		}
		// With overlap true the child rectangles are recomputed in their rotated frames before any
		// radius is shrunk.
		updateExtent (node, childRects, true);
	}

	/**
	 * Recursively gives the node its absolute clock, splits its sector among children, recurses on
	 * them, and grows a rectangle around the node's box and every child's rectangle placed at its
	 * distance; returns that rectangle relative to the node's center and stores the node's
	 * clearance and distance.
	 */
	private IlvRect computeSubtreeBounds (TNode node, double angle,
			double clock, double nodeRadius)
	{
		layoutStepPerformed ();
		// node uses the polar clock in its axis.
		node.setBound (clock);

		// Caps the wedge used for the edge projections below at 180 degrees.
		if (angle > 180.0)
			angle = 180.0;

		// build the convex bounds of this subtree without translating
		// the origin (assume that it is (0,0) at the beginning)

		float w= node.getSizeRaw (0);
		float h= node.getSizeRaw (1);

		float mw= w + margin;
		float mh= h + margin;
		IlvRect rect= new IlvRect (-mw / 2, -mh / 2, mw, mh);
		double r= 0.5 * Math.sqrt ((double)w * w + (double)h * h);

		// at every level, distribute the angle among siblings but ask
		// for each its own radius to circumscribe its children

		double sectorAngle= getSectorAngle (node);
		double actualSector= sectorAngle;

		// Slices are laid end to end starting at clock - sector/2.
		double actualStart= clock - sectorAngle / 2;

		// for every node of depth one call computeSubtreeBounds.
		int childCount= node.countChildren ();

		// Even split: a 120 degree sector over 3 children gives 40 each; with no children the loop
		// never divides.
		if (radiusMode == VARIABLE_RADIUS)
		{
			// split the sector evenly among the children
			for (TNodeIterator it= node.virtualChildrenIterator (); 
				it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				double d= actualSector / childCount;
				child.setMarginAlt ((float)d);
			}
		}
		else
		{
			// split the sector in proportion to the square root of the
			// subtree sizes, largest subtrees first
			double sumProportions= 0;
			int index= 0;
			TNode[] array= new TNode [childCount];
			for (TNodeIterator it= node.virtualChildrenIterator (); 
				it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				// The weight is the square root of the subtree size that computeSubtreeSize stored
				// in the raw angle slot.
				double d= Math.sqrt (child.getAngleRaw ());
				sumProportions += d;
				array [index++]= child;
			}
			Arrays.sort (array, nodeComparator);
			double remaining= actualSector;
			for (int i= childCount - 1; i >= 0; i--)
			{
				TNode child= array [i];
				double d= Math.sqrt (child.getAngleRaw ());
				double limit= (childCount == 1) ? 360 : 180;
				child.setMarginAlt ((float)Math.min (limit, (remaining * d) / sumProportions));
				remaining -= child.getMarginAlt ();
				sumProportions -= d;
			}
		}

		IlvRect[] childrenBounds= new IlvRect [childCount];
		// set child bound, polar angle in its axis and radius
		int index= 0;
		for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
		{
			TNode child= (TNode)it.next ();

			// The child's clock is the middle of its slice; slices of 60 and 40 from start 0 give
			// clocks 30 and 80.
			double bound= actualStart + child.getMarginAlt () / 2;
			childrenBounds [index++]= computeSubtreeBounds (child, child
					.getMarginAlt (), bound, r);
			actualStart = bound + child.getMarginAlt () / 2;
		}
		// Child distances are settled here, before the rectangle is grown from them.
		updateExtent (node, childrenBounds, false);

		// compute the enclosing polygon
		index= 0;
		for (TNodeIterator it= node.virtualChildrenIterator (); 
		it.hasNext ();)
		{
			// Math.cos works on radians units and clock is in
			// degrees
			TNode child= (TNode)it.next ();
			double childAngle= child.getBound ();
			double childRadius= child.getAuxAngle ();

			double dx= childRadius * Math.cos (Math.toRadians (childAngle));
			// The sine is negated here as in positionChildren, extendBounds and collides, so all
			// polar conversions agree.
			double dy= -childRadius * Math.sin (Math.toRadians (childAngle));

			// Each child rectangle is relative to its child's center, so it is moved by the
			// child's offset from this node.
			double x= dx + childrenBounds [index].getCenterX ();
			double y= dy + childrenBounds [index].getCenterY ();
			float chw1= childrenBounds [index].width;
			float chh1= childrenBounds [index].height;
			rect.add ((float)x - chw1 / 2.0f, (float)y - chh1 / 2.0f);
			rect.add ((float)x + chw1 / 2.0f, (float)y + chh1 / 2.0f);
			index++;
		}

		// The node's own clearance along its clock, bounded below by padding and node radii.
		double radius= computeClearance (rect, clock, nodeRadius, r);
		node.setRadius (radius);

		// set aux angle to the distance from origin to the enclosing rectangle
		// directed as the bound
		double distToCircle= 0.0;

		// da and startAngle are the two edges of the node's wedge, each half the allotted angle
		// away from the clock.
		double y= angle / 2;
		double da= clock - y;
		double startAngle= clock + y;

		// navigate over the four vertices
		double sin= Math.sin (Math.toRadians (clock));
		double cos= Math.cos (Math.toRadians (clock));
		Point2D.Double[] verts= new Point2D.Double []{ 
				new Point2D.Double (rect.getMinX (), rect.getMinY ()),
				new Point2D.Double (rect.getMinX (), rect.getMaxY ()),
				new Point2D.Double (rect.getMaxX (), rect.getMaxY ()),
				new Point2D.Double (rect.getMaxX (), rect.getMinY ()) };
		double sindef= Math.sin (Math.toRadians (da));
		double cosdef= Math.cos (Math.toRadians (da));
		// detdef equals sin(clock - edge), i.e. plus or minus sin(angle/2); it is zero when the
		// allotted angle is 0, and then that edge is skipped.
		double detdef= sin * cosdef - cos * sindef;
		if (detdef != 0)
		{
			for (int i= 0; i < 4; i++)
			{
				// For each rectangle corner, the distance along the clock at which the wedge edge
				// passes that corner; the largest keeps the whole rectangle inside the wedge.
				double D= (verts [i].y * cosdef + verts [i].x * sindef)
				/ detdef;
				distToCircle= Math.max (distToCircle, D);
			}
		}
		sindef= Math.sin (Math.toRadians (startAngle));
		cosdef= Math.cos (Math.toRadians (startAngle));
		detdef= sin * cosdef - cos * sindef;
		if (detdef != 0)
		{
			for (int i= 0; i < 4; i++)
			{
				double D= (verts [i].y * cosdef + verts [i].x * sindef)
				/ detdef;
				distToCircle= Math.max (distToCircle, D);
			}
		}

		// The distance from the parent is at least the clearance.
		node.setAuxAngle (Math.max (distToCircle, radius));

		return rect;
	}

	/**
	 * Adjusts the children's distances by leavesRadiusMode: UNIFORM_RADIUS gives all children the
	 * largest one, the uniform-leaf modes give all leaves the largest leaf value, and only modes 3
	 * and 4 go on to shrink distances by collision tests.
	 */
	private void updateExtent (TNode node, IlvRect[] rects, boolean overlap)
	{
		// if required, make the radius the same for every child
		if (leavesRadiusMode == UNIFORM_RADIUS)
		{
			double maxRadius= 0;

			for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				double r= child.getAuxAngle ();
				maxRadius= Math.max (maxRadius, r);
			}

			for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				child.setAuxAngle (maxRadius);
			}
			return;
		}

		double maxRadius= 0, minRadius= 0;
		// minRadius collects the largest leaf clearance, the lower bound of the bisection below.
		if (leavesRadiusMode == UNIFORM_LEAVES_RADIUS
				|| leavesRadiusMode == TBalloonRadiusModes.OPTIMIZED_UNIFORM_LEAVES_RADIUS)
		{
			// find maximum radius
			// ignore internal nodes

			maxRadius= 0;
			minRadius= 0;
			for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				if (child.getChildCount () == 0)
				{
					double r= child.getAuxAngle ();
					maxRadius= Math.max (maxRadius, r);
					minRadius= Math.max (minRadius, child.getRadius ());
				}
			}
			// set same radius for every leaf
			for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				if (child.getChildCount () == 0)
					child.setAuxAngle (maxRadius);
			}
		}

		if (leavesRadiusMode == UNIFORM_RADIUS
				|| leavesRadiusMode == UNIFORM_LEAVES_RADIUS
				|| leavesRadiusMode == VARIABLE_RADIUS)
			return;

		// Only meaningful when rects came from arrangeUniformChildren; each child's rectangle is
		// rebuilt rotated to its angle and its clearance becomes the lower bound for shrinking.
		if (overlap)
		{
			float w= node.getSizeRaw (0);
			float h= node.getSizeRaw (1);
			double r= 0.5 * Math.sqrt ((double)w * w + (double)h * h);

			// find for leaves the radius that inscribe their box
			minRadius= 0;
			int index= 0;
			for (TNodeIterator it= node.virtualChildrenIterator (); 
				it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				float chw= child.getSizeRaw (0);
				float chh= child.getSizeRaw (1);
				double chr= 0.5 * Math.sqrt ((double)chw * chw + (double)chh * chh);

				// compute the resulting new bounds
				// of the node
				rects [index]= computeNodeRect (child, child.getBound ());

				double distance= computeClearance (rects [index],
						child.getBound (), r, chr);

				child.setRadius (distance);

				if (child.getChildCount () == 0)
					minRadius= Math.max (minRadius, child.getRadius ());
				index++;
			}
		}

		// Marks children whose distance is final; the greedy loop below stops once every entry is
		// true.
		boolean[] optimizedLeaves= new boolean [node.countChildren ()];
		// find min radius 
		if (leavesRadiusMode == TBalloonRadiusModes.OPTIMIZED_UNIFORM_LEAVES_RADIUS)
		{
			// Bisects to within 1 unit: with bounds 40 and 100 it tests 70, keeping 70 as the new
			// minimum on collision and as the new maximum otherwise.
			while (maxRadius > minRadius && maxRadius - minRadius > 1)
			{
				double test= (minRadius + maxRadius) / 2;

				for (TNodeIterator it= node.virtualChildrenIterator (); 
				it.hasNext ();)
				{
					TNode child= (TNode)it.next ();
					if (child.getChildCount () == 0)
						child.setAuxAngle (test);
				}
				// check whether there are two intersecting leaves

				int index1 = 0;
				boolean overlaps= false;
				for (TNodeIterator it1= node.virtualChildrenIterator (); 
					!overlaps && it1.hasNext ();)
				{
					TNode child= (TNode)it1.next ();
					if (child.getChildCount () == 0)
						overlaps= collides (node, index1, child.getBound (),
								test, rects);
					index1++;
				}
				if (overlaps)
				{
					for (TNodeIterator it2= node.virtualChildrenIterator (); 
					it2.hasNext ();)
					{
						// On collision the leaves go back to maxRadius, so they always end at the
						// last collision-free value or the starting maximum.
						TNode child= (TNode)it2.next ();
						if (child.getChildCount () == 0)
							child.setAuxAngle (maxRadius);
					}
					minRadius= test;
				}
				else
				{
					maxRadius= test;
				}
			}

			// declare leaves as optimized

			int index= 0;
			for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				if (child.getChildCount () == 0)
					optimizedLeaves [index]= true;
				index++;
			}
		}

		// find radius of the other children
		while (true)
		{
			// find out the child with the smallest radius.
			TNode currentChild= null;
			double bound= 0;
			int childLeafIndex= -1;
			double currentRadius= Double.MAX_VALUE;

			int childIndex= 0;
			for (TNodeIterator it= node.virtualChildrenIterator (); 
				it.hasNext ();)
			{
				TNode child= (TNode)it.next ();
				if (!optimizedLeaves [childIndex])
				{
					double d= child.getAuxAngle ();
					if (d < currentRadius)
					{
						currentChild= child;
						currentRadius= child.getAuxAngle ();
						bound= child.getBound ();
						childLeafIndex= childIndex;
					}
				}
				childIndex++;
			}
			if (currentChild == null)
				break;

			// shrink its radius as long as it does not collide
			double minVal= currentChild.getRadius ();
			double maxVal= currentRadius;

			while (maxVal > minVal)
			{
				if (maxVal - minVal <= 1)
					break;
				double test= (minVal + maxVal) / 2;
				// Only a non-colliding test value is written, so the child keeps a distance known
				// to be free of collisions.
				if (collides (node, childLeafIndex, bound, test, rects))
					minVal= test;
				else
				{
					currentChild.setAuxAngle (test);
					maxVal= test;
				}
			}
			optimizedLeaves [childLeafIndex]= true;
		}
	}

	/**
	 * Places the tested child's rectangle at the given distance along its angle and reports true
	 * if it meets the parent link (when the node has a parent), any sibling's rectangle at its
	 * current distance, or the link from the node to that sibling.
	 */
	private boolean collides (TNode node, int currentLeaf, double bound,
			double currentRadius, IlvRect[] rects)
	{
		IlvRect recti= new IlvRect ();
		IlvRect rectj= new IlvRect ();
		int index;

		recti.x= rects [currentLeaf].x;
		recti.y= rects [currentLeaf].y;
		recti.width= rects [currentLeaf].width;
		recti.height= rects [currentLeaf].height;

		double dx= currentRadius * Math.cos (Math.toRadians (bound));
		double dy= -currentRadius * Math.sin (Math.toRadians (bound));

		recti.x += (float)dx;
		recti.y += (float)dy;

		double R= 100000;  // big radius
		// check crossing between a node and the father link

		double fatherBound = node.getBound ();
		// The parent link is drawn as a long segment from the node opposite to its own clock.
		float ex= (float)(R * Math.cos (Math.toRadians (fatherBound + 180)));
		float ey= (float)(-R * Math.sin (Math.toRadians (fatherBound + 180)));
		if (node.getParent () != null)
		{
			if (intersectsSegment (recti, 0, 0, ex, ey))
				return true;
		}

		// if the leaf does not collide with the father link, try with
		// the brothers

		index= 0;
		for (TNodeIterator itChild= node.virtualChildrenIterator (); 
			itChild.hasNext ();)
		{
			TNode child= (TNode)itChild.next ();
			if (index != currentLeaf)
			{
				// find leaf bounding box with radius child.radius
				double r= child.getAuxAngle ();

				float ox= (float)(r * Math.cos (Math.toRadians (child.getBound ())));
				float oy= (float)(-r * Math.sin (Math.toRadians (child.getBound ())));

				rectj.x= rects [index].x + ox;
				rectj.y= rects [index].y + oy;
				rectj.width= rects [index].width;
				rectj.height= rects [index].height;

				if (recti.intersects (rectj))
					return true;
				// if there is no rectangles intersection, there still
				// can be a segment intersection
				if (intersectsSegment (recti, 0, 0, ox, oy))
					return true;
			}
			index++;
		}
		return false;
	}

	/**
	 * Returns the distance along the bound at which the rectangle clears the parent: the
	 * rectangle's extent on the side facing back, bounded below by padding (plus both radii when
	 * weighted); e.g. angle 0, rect.x -20, r1 25, padding 20, unweighted gives max(20, 45) = 45.
	 */
	private double computeClearance (IlvRect rect, double bound, double r1,
			double r2)
	{
		// normalize-angle between angle absolute value (0..360)
		double angle= bound;
		// Brings the angle into [0, 360]; 360 stays 360 and falls into the last branch like 0.
		while (angle > 360)
			angle -= 360;
		while (angle < 0)
			angle += 360;

		double rad= Math.toRadians (angle);
		double radius= padding;
		if (weightedSizes)
			radius= radius + (r1 + r2);

		// angles close to a multiple of 90 degrees are treated as axis aligned
		if (angle < 1)
		{
			// Within a degree of a multiple of 90 the rectangle is treated as axis aligned, which
			// also avoids dividing by a near-zero sine or cosine.
			return Math.max (radius, r1 - rect.x);
		}
		else if (angle < 89)
		{
			// Between the axes, the smaller of the distances at which a ray along the angle covers
			// the horizontal and vertical extents.
			double a1= -rect.x;
			double a2= rect.height + rect.y;
			double a;
			a=
					Math.min (a1 / Math.abs (Math.cos (rad)), a2
							/ Math.abs (Math.sin (rad)));
			return Math.max (radius, r1 + a);
		}
		else if (angle < 91)
			return Math.max (radius, r1 + rect.height + rect.y);
		else if (angle < 179)
		{
			double a1= rect.x + rect.width;
			double a2= rect.height + rect.y;
			double a;
			a=
					Math.min (a1 / Math.abs (Math.cos (rad)), a2
							/ Math.abs (Math.sin (rad)));
			return Math.max (radius, r1 + a);
		}
		else if (angle < 181)
			return Math.max (radius, r1 + rect.width + rect.x);
		else if (angle < 269)
		{
			double a1= rect.x + rect.width;
			double a2= -rect.y;
			double a;
			a=
					Math.min (a1 / Math.abs (Math.cos (rad)), a2
							/ Math.abs (Math.sin (rad)));
			return Math.max (radius, r1 + a);
		}
		else if (angle < 271)
			return Math.max (radius, r1 - rect.y);
		else if (angle < 359)
		{
			double a1= -rect.x;
			double a2= -rect.y;
			double a;
			a=
					Math.min (a1 / Math.abs (Math.cos (rad)), a2
							/ Math.abs (Math.sin (rad)));
			return Math.max (radius, r1 + a);
		}
		else
			return Math.max (radius, r1 - rect.x);
	}

	/**
	 * Pre-order: each child's center is its parent's center plus its distance along its angle,
	 * scaled by rx and ry; a child at distance 100 and angle 90 under a parent at (0,0) lands at
	 * (0,-100).
	 */
	private void positionChildren (TNode node, double polar, double rx, double ry)
	{
		for (TNodeIterator it= node.virtualChildrenIterator (); 
		it.hasNext ();)
		{
			TNode child= (TNode)it.next ();

			// assume that children bounds are valid
			double angle= child.getBound ();

			// in uniform radius mode the bounds are relative to the parent
			if (radiusMode == UNIFORM_RADIUS)
			{
				angle += polar;
			}

			float sx= (float)(node.getCenterRaw (0) + rx
					* child.getAuxAngle ()
					* Math.cos (Math.toRadians (angle)));

			float sy= (float)(node.getCenterRaw (1) - ry
					* child.getAuxAngle ()
					* Math.sin (Math.toRadians (angle)));

			child.setCenterRaw (0, sx);
			child.setCenterRaw (1, sy);

			positionChildren (child, angle, rx, ry);
		}

		layoutStepPerformed ();
	}

	/**
	 * Bounding box of a node's subtree with the node at the origin and child angles taken relative
	 * to clock, padded by margin; zero sizes become 0.1 so that later divisions and ratios stay
	 * finite.
	 */
	private IlvRect computeNodeRect (TNode node, double clock)
	{
		IlvRect stree= new IlvRect ();

		extendBounds (node, 0, 0, clock, stree);

		stree.x -= margin / 2;
		stree.y -= margin / 2;
		stree.width += margin;
		stree.height += margin;

		// make sure that no point or line collapses
		if (stree.width == 0)
			stree.width= 0.1f;
		if (stree.height == 0)
			stree.height= 0.1f;
		return stree;
	}

	private void extendBounds (TNode node, float sx, float sy, double angle, IlvRect stree)
	{
		// A square of the node's larger side, so the box does not depend on how the node is
		// turned.
		float w= Math.max (node.getSizeRaw (0), node.getSizeRaw (1));
		float x1= sx - w / 2;
		float y1= sy - w / 2;
		float x2= sx + w / 2;
		float y2= sy + w / 2;
		stree.add (x1, y1);
		stree.add (x2, y2);

		for (TNodeIterator it= node.virtualChildrenIterator (); 
		it.hasNext ();)
		{
			TNode child= (TNode)it.next ();

			// Child angles are added to the running angle because they are relative to the parent,
			// as in uniform mode.
			double actualAngle= angle + child.getBound ();
			float slx= (float)(sx + child.getAuxAngle () * Math.cos (Math
					.toRadians (actualAngle)));
			float sly= (float)(sy - child.getAuxAngle () * Math.sin (Math
					.toRadians (actualAngle)));
			extendBounds (child, slx, sly, actualAngle, stree);
		}
	}

	/**
	 * Widens extent over the whole subtree along the given axis.
	 */
	private void updateExtent (TNode node, float[] extent, int orientation)
	{
		extent [0]= Math.min (extent [0], node.getMinCoordinate (orientation));
		extent [1]= Math.max (extent [1], node.getRightEdge (orientation));
		for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
		{
			TNode child= (TNode)it.next ();
			updateExtent (child, extent, orientation);
		}
	}

	// stores in every node the size of its subtree, used to split sectors

	private double computeSubtreeSize (TNode node)
	{
		// Each node contributes sqrt(width*height), or 1 when unweighted; a 16x4 node with two 4x4
		// leaves gets 8 + 4 + 4 = 16, stored in its raw angle slot.
		double maxSize= Math.sqrt ((double)node.getSizeRaw (0)
				* node.getSizeRaw (1));

		if (!weightedSizes)
			maxSize= 1;
		for (TNodeIterator it= node.virtualChildrenIterator (); 
			it.hasNext ();)
		{
			TNode child= (TNode)it.next ();
			maxSize += computeSubtreeSize (child);
		}
		node.setAngleRaw (maxSize);
		return maxSize;
	}

	private double getSectorAngle (TNode node)
	{
		if (node.getParent () == null)
			return leafSectorAngle;
		else if (node.isLeafBranch ())
			return fixedSectorAngle;
		else
			return sectorAngle;
	}

	/**
	 * Finds a in (0, arc) with tan(a)/tan(arc - a) = ratio, by a linear first guess and then a
	 * pattern search that tries a-step and a+step, keeps the better, and halves the step until it
	 * is at most 0.0001; candidates where either part reaches pi/2 are skipped.
	 */
	private static double solveSplitAngle (double arc, double ratio)
	{
		final double PI_OVER_2= Math.PI / 2;

		// solve tan (a)/tan (arc-a)= ratio
		// first approximation (inaccurate formula, to be corrected)

		double angle= (ratio * arc) / (1 + ratio);
		// A guess with either part at or beyond pi/2 falls back to arc/2; for ratio 1 the guess is
		// already arc/2, which gives a difference of 0.
		if (angle >= PI_OVER_2 || arc - angle >= PI_OVER_2)
		{
			angle= arc / 2;
		}
		double bestAngle= angle;
		double diff= Math.abs (Math.tan (angle) / Math.tan (arc - angle) - ratio);
		double step= arc / 3;

		while (step > 0.0001)
		{
			double testAngle= angle - step;
			for (int i= 0; i < 2; i++)
			{
				if (testAngle >= 0 && testAngle < arc && testAngle < PI_OVER_2
						&& arc - testAngle < PI_OVER_2)
				{
					double testDiff= Math.abs (Math.tan (testAngle)
							/ Math.tan (arc - testAngle) - ratio);
					if (testDiff < diff)
					{
						diff= testDiff;
						bestAngle= testAngle;
					}
				}
				testAngle += 2 * step;
			}
			angle= bestAngle;
			step /= 2;
		}
		return angle;
	}

	/**
	 * True if either end of the segment lies inside the rectangle or the segment crosses any of
	 * its four edges.
	 */
	private boolean intersectsSegment (IlvRect rect, float sx, float sy, float ex,
			float ey)
	{
		// test if any segment end point is inside the rectangle
		if (rect.inside (sx, sy))
			return true;
		if (rect.inside (ex, ey))
			return true;

		final float height= rect.height;
		final float width= rect.width;

		if (LayoutUtil.Intersects (rect.x, rect.y, rect.x, rect.y + height, sx, sy,
				ex, ey))
			return true;

		if (LayoutUtil.Intersects (rect.x + width, rect.y, rect.x + width, rect.y + height,
				sx, sy, ex, ey))
			return true;

		if (LayoutUtil.Intersects (rect.x, rect.y, rect.x + width, rect.y, sx, sy, ex, ey))
			return true;

		if (LayoutUtil.Intersects (rect.x, rect.y + height, rect.x + width, rect.y + height,
				sx, sy, ex, ey))
			return true;

		return false;
	}
}
