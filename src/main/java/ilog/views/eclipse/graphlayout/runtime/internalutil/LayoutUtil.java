/*
 * Gathers static helpers for the layouts. They cover graph-model queries, loading a layout class
 * by a short or full name, and finding layouts nested in multiple layouts by a digit path. They
 * also merge inappropriate-link flags into one exception, estimate a layout region from node
 * sizes, adapt iterators to enumerations, and do plane geometry on angles, segments and boxes. No
 * state is kept besides a shared empty enumeration and the constant 2PI, so the helpers may be
 * called in any order. Angles are normalized to [0, 2PI) by CorrectAngle, and the other angle
 * helpers build on it.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Static helpers shared by the layouts: graph model queries, link checks,
 * enumerations and plane geometry.
 */
public final class LayoutUtil {
	private static final double TWO_PI = 2 * Math.PI;

	/**
	 * Holds no state, so a single instance serves every caller.
	 */
	private static final Enumeration VOID_ENUMERATION = new Enumeration() {
		public boolean hasMoreElements() {
			return false;
		}

		public Object nextElement() {
			throw new NoSuchElementException();
		}
	};

	private LayoutUtil() {
	}

	// ------------------------------------------------------------ models

	/**
	 * Returns the root model of the model, or the model itself if it has none.
	 */
	public static IlvGraphModel getRootModel(IlvGraphModel model) {
		IlvGraphModel root = model.getRootModel();
		// Always yields a non-null model as long as the argument is non-null, so callers can start
		// their lookups from the result directly.
		return (root != null) ? root : model;
	}

	/**
	 * Returns whether the model has no node.
	 */
	public static boolean IsEmpty(IlvGraphModel model) {
		// Only the node enumeration is tested, so a model with links but no nodes still counts as
		// empty.
		return !model.getNodes().hasMoreElements();
	}

	/**
	 * Returns the nodes of the model as the vector of moving nodes of a layout,
	 * or <code>null</code> if the model does not adapt a grapher.
	 */
	public static IlvGraphicVector getDefaultMovingNodes(IlvGraphModel model) {
		// Only the nodes of a grapher adapter are IlvGraphic objects; the cast below would fail
		// for other models.
		if (!(model instanceof IlvGrapherAdapter)) {
			return null;
		}
		IlvGraphicVector vector = new IlvGraphicVector(model.getNodesCount());
		for (Enumeration e = model.getNodes(); e.hasMoreElements(); ) {
			vector.addElement((IlvGraphic) e.nextElement());
		}
		return vector;
	}

	/**
	 * Corrects the margin of the frame of a subgraph laid out in constant
	 * coordinates mode. The graphers handled here have no frame around their
	 * contents, so their bounding box needs no correction.
	 */
	public static void fixConstantModeManagerFrameAutoMargin(IlvGraphModel model, Object subgraph) {
	}

	/**
	 * Creates an instance of the layout class of the given name, or returns
	 * <code>null</code> if it cannot be created. A name without a package is
	 * taken from the layout packages.
	 */
	public static IlvGraphLayout AllocateLayoutClass(String className) {
		if (className == null) {
			return null;
		}
		java.util.ArrayList candidates = new java.util.ArrayList();
		// A name containing a dot is taken as fully qualified and is the only candidate tried.
		if (className.indexOf('.') >= 0) {
			candidates.add(className);
		} else {
			// The package of a layout is named after the leading words of its class name, for
			// example recursive for IlvRecursiveMultipleLayout and link.shortlink for
			// IlvShortLinkLayout.
			String base = GenericLayoutUtil.LAYOUT_BASE_PACKAGE_NAME;
			String words = className.startsWith("Ilv") ? className.substring(3) : className;
			// The cut needs "Layout" after the first character; for "IlvLayout" the index is 0, so
			// the words stay "Layout" and the package tried is "layout".
			int end = words.indexOf("Layout");
			words = (end > 0) ? words.substring(0, end) : words;
			// Prefixes end at an uppercase letter or at the full length, from the longest down.
			// Example: "IlvShortLinkLayout" gives the words "ShortLink". i = 9 yields "shortlink",
			// i = 5 yields "short", and i = 0 is never used. Each prefix is tried under the base
			// package, under its link subpackage and under the label package.
			for (int i = words.length(); i > 0; i--) {
				if (i == words.length() || Character.isUpperCase(words.charAt(i))) {
					String pkg = words.substring(0, i).toLowerCase();
					candidates.add(base + "." + pkg + "." + className);
					candidates.add(base + ".link." + pkg + "." + className);
					candidates.add(GenericLayoutUtil.LABEL_LAYOUT_BASE_PACKAGE_NAME + "." + pkg + "." + className);
				}
			}
			// The base package itself is the last place tried.
			candidates.add(base + "." + className);
		}
		for (int i = 0; i < candidates.size(); i++) {
			// The first candidate that loads, has a no-argument constructor and is an
			// IlvGraphLayout wins. A class of another type throws ClassCastException, which is an
			// Exception and so moves on to the next candidate.
			try {
				return (IlvGraphLayout) Class.forName((String) candidates.get(i)).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				// try the next candidate
			} catch (LinkageError e) {
				// try the next candidate
			}
		}
		return null;
	}

	/**
	 * Returns the text that names a member in this API. The second text names
	 * it in the other forms of the API and is not used here.
	 */
	public static String getText(String text, String otherText) {
		// Always returns the first text; the second is ignored.
		return text;
	}

	// ------------------------------------------------------------ layouts nested in multiple layouts

	/**
	 * Returns the position of the layout inside the container layout: "" if
	 * they are the same, else the path of the indices (1 for the first graph
	 * layout, 2 for the second) through the nested multiple layouts, or
	 * <code>null</code> if the layout is not found.
	 */
	public static String GetPositionInMultipleLayout(IlvGraphLayout layout, IlvGraphLayout container) {
		if (container == null) {
			return null;
		}
		if (container == layout) {
			return "";
		}
		if (container instanceof IlvMultipleLayout) {
			IlvMultipleLayout ml = (IlvMultipleLayout) container;
			String p = GetPositionInMultipleLayout(layout, ml.getFirstGraphLayout());
			if (p != null) {
				// Paths grow from the outside in, so a layout that is second inside the first
				// graph layout gets "12". The first branch is searched first, so if a layout
				// appears in both, its path through the first branch is returned.
				return "1" + p;
			}
			p = GetPositionInMultipleLayout(layout, ml.getSecondGraphLayout());
			if (p != null) {
				return "2" + p;
			}
		}
		return null;
	}

	/**
	 * Returns the layout at the given position inside the container layout, or
	 * <code>null</code> if there is none.
	 * @see #GetPositionInMultipleLayout
	 */
	public static IlvGraphLayout GetLayoutFromPositionInMultipleLayout(IlvGraphLayout container, String position) {
		if (position == null) {
			return null;
		}
		IlvGraphLayout layout = container;
		// An empty position returns the container itself. Any character other than '1' selects the
		// second layout, so "2" and "x" lead to the same place.
		for (int i = 0; i < position.length() && layout != null; i++) {
			// A path longer than the nesting depth yields null.
			if (!(layout instanceof IlvMultipleLayout)) {
				return null;
			}
			IlvMultipleLayout ml = (IlvMultipleLayout) layout;
			layout = (position.charAt(i) == '1') ? ml.getFirstGraphLayout() : ml.getSecondGraphLayout();
		}
		return layout;
	}

	// ------------------------------------------------------------ link checks

	/**
	 * Asks the layout to check each link of the enumeration and throws an
	 * exception with the collected flags if some link is not appropriate.
	 */
	public static void CheckAppropriateLinks(IlvGraphLayout layout, Enumeration links)
			throws IlvInappropriateLinkException {
		// All links are checked before throwing, and the flags are ORed, so the exception carries
		// the union of every problem found.
		int flags = 0;
		while (links.hasMoreElements()) {
			flags |= layout.checkAppropriateLink(links.nextElement());
		}
		if (flags != 0) {
			throw new IlvInappropriateLinkException(layout.getGraphModel(), layout, flags);
		}
	}

	/**
	 * Checks the links of a graph and, if <code>traverse</code>, of its nested
	 * graphs, each with the layout that the provider gives for its graph (the
	 * given layout if the provider is <code>null</code>). The inter-graph links
	 * are checked too if <code>interGraphLinks</code> is set.
	 * @param rootModel The graph whose links are checked, or <code>null</code>
	 *        for the graph of the layout.
	 */
	public static void CheckAppropriateLinks(IlvGraphLayout layout, IlvLayoutProvider provider,
			IlvGraphModel rootModel, boolean traverse, boolean interGraphLinks)
			throws IlvInappropriateLinkException {
		IlvGraphModel model = (rootModel != null) ? rootModel : layout.getGraphModel();
		// The root is computed once and passed down, because nested subgraph models are looked up
		// through the root model.
		int flags = checkLinks(layout, provider, getRootModel(model), model, traverse, interGraphLinks);
		if (flags != 0) {
			throw new IlvInappropriateLinkException(model, layout, flags);
		}
	}

	private static int checkLinks(IlvGraphLayout layout, IlvLayoutProvider provider, IlvGraphModel root,
			IlvGraphModel model, boolean traverse, boolean interGraphLinks) {
		int flags = 0;
		// A provider may return null for a graph; its links are then skipped, but its subgraphs
		// are still traversed.
		IlvGraphLayout l = (provider != null) ? provider.getGraphLayout(model) : layout;
		if (l != null) {
			for (Enumeration e = model.getLinks(); e.hasMoreElements(); ) {
				flags |= l.checkAppropriateLink(e.nextElement());
			}
			if (interGraphLinks) {
				for (Enumeration e = model.getInterGraphLinks(); e.hasMoreElements(); ) {
					flags |= l.checkAppropriateLink(e.nextElement());
				}
			}
		}
		if (traverse) {
			for (Enumeration e = model.getSubgraphs(); e.hasMoreElements(); ) {
				// Recursion always passes traverse as true, so every level below the first graph
				// is visited.
				flags |= checkLinks(layout, provider, root, root.getGraphModel(e.nextElement()), true,
						interGraphLinks);
			}
		}
		return flags;
	}

	/**
	 * Returns the flags of the connection points of the link that cannot be
	 * moved: 4 for such an end, with 0x20 if it is held by a pin. Nothing is
	 * checked if the connection point check of the model is disabled.
	 */
	public static int CheckAppropriateLinkConnection(Object link, IlvGraphModel model) {
		int flags = 0;
		if (!model.isConnectionPointCheckEnabled()) {
			return 0;
		}
		// i = 0 tests the source end and i = 1 the target end. Both ends set the same bits, so a
		// source end held by a pin and a free target end give 0x24, and the result cannot tell
		// which end is held.
		for (int i = 0; i < 2; i++) {
			boolean from = (i == 0);
			if (!model.hasMoveableConnectionPoint(link, from)) {
				flags |= 4;
				if (model.hasPinnedConnectionPoint(link, from)) {
					flags |= 0x20;
				}
			}
		}
		return flags;
	}

	// ------------------------------------------------------------ regions

	/**
	 * Returns the region in which the layout places the nodes of the model when
	 * no layout region is specified.
	 * @see #GetEstimatedLayoutRegion(IlvGraphModel)
	 */
	public static IlvRect GetEstimatedLayoutRegion(IlvGraphLayout layout, IlvGraphModel model) {
		// The layout argument does not affect the result.
		return GetEstimatedLayoutRegion(model);
	}

	/**
	 * Returns an estimate of the region that the nodes of the model need: the
	 * bounding box of the nodes, enlarged around its center where needed so
	 * that each side is at least twice the side of a square whose area is the
	 * total area of the nodes, each grown by a quarter of the mean of the node
	 * widths and heights. Returns <code>null</code> for a model without nodes.
	 */
	public static IlvRect GetEstimatedLayoutRegion(IlvGraphModel model) {
		IlvRect box = null;
		double area = 0;
		int n = 0;
		double sizes = 0;
		// The first pass builds the union of the node boxes and sums width plus height over the
		// nodes.
		for (Enumeration e = model.getNodes(); e.hasMoreElements(); ) {
			IlvRect b = model.boundingBox(e.nextElement());
			if (box == null) {
				box = new IlvRect(b);
			} else {
				box.add(b);
			}
			sizes += b.width + b.height;
			n++;
		}
		if (box == null) {
			return null;
		}
		// n is at least 1 here because box is non-null. Example: nodes of 10x10 and 30x10 give
		// sizes 60, n 2 and margin 7.5. The area is 17.5*17.5 + 37.5*17.5 = 962.5, so the side is
		// about 62.05.
		double margin = 0.25 * sizes / n;
		// The second pass needs the margin from the first pass, so the nodes are enumerated twice.
		for (Enumeration e = model.getNodes(); e.hasMoreElements(); ) {
			IlvRect b = model.boundingBox(e.nextElement());
			area += (b.width + margin) * (b.height + margin);
		}
		float side = (float) (2 * Math.sqrt(area));
		float w = Math.max(box.width, side);
		float h = Math.max(box.height, side);
		// The region keeps the center of the bounding box. In the example, with the nodes at x 0
		// and x 100, the box is 130 wide and 10 high, so the result is 130 wide and about 62.05
		// high around y = 5.
		float cx = box.x + 0.5f * box.width;
		float cy = box.y + 0.5f * box.height;
		return new IlvRect(cx - 0.5f * w, cy - 0.5f * h, w, h);
	}

	/**
	 * Sets in <code>box</code> the bounding box of the given nodes of the model.
	 */
	public static void BoundingBox(IlvGraphModel model, Collection nodes, IlvRect box) {
		// The first node overwrites box instead of being added to it, so whatever box held before
		// is discarded.
		boolean first = true;
		for (Iterator it = nodes.iterator(); it.hasNext(); ) {
			IlvRect b = model.boundingBox(it.next());
			if (first) {
				box.setRect(b);
				first = false;
			} else {
				box.add(b);
			}
		}
		// An empty collection leaves an empty rectangle at the origin.
		if (first) {
			box.setRect(0, 0, 0, 0);
		}
	}

	/**
	 * Returns the length of the diagonal of the bounding box of the node.
	 */
	public static float getDiagonal(Object node, IlvGraphModel model) {
		Rectangle2D.Float b = model.boundingBox(node);
		return (float) Math.sqrt(b.width * b.width + b.height * b.height);
	}

	// ------------------------------------------------------------ enumerations

	public static Enumeration GetVoidEnumeration() {
		return VOID_ENUMERATION;
	}

	public static Iterator GetVoidIterator() {
		return Collections.EMPTY_LIST.iterator();
	}

	public static Enumeration GetEnumeration(Collection collection) {
		return GetEnumeration(collection.iterator());
	}

	/**
	 * The enumeration shares the iterator's position, so advancing either one advances both.
	 */
	public static Enumeration GetEnumeration(final Iterator iterator) {
		return new Enumeration() {
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			public Object nextElement() {
				return iterator.next();
			}
		};
	}

	/**
	 * Returns the element at the index taken cyclically in the first
	 * <code>size</code> elements of the list, counted from the end if
	 * <code>reversed</code>.
	 */
	public static Object ElementAt(List list, int index, int size, boolean reversed) {
		// A double remainder maps negative indices into range. Index -1 with size 4 gives 3, or 0
		// when reversed. size must be positive and at most the list size.
		int i = ((index % size) + size) % size;
		return list.get(reversed ? size - 1 - i : i);
	}

	// ------------------------------------------------------------ geometry

	/**
	 * Returns the angle, in [0, 2PI), of the vector from (x1, y1) to (x2, y2).
	 */
	public static double Angle(double x1, double y1, double x2, double y2) {
		// atan2 returns values in [-PI, PI]; the vector from (0, 0) to (0, -1) gives -PI/2, which
		// is corrected to 3PI/2.
		return CorrectAngle(Math.atan2(y2 - y1, x2 - x1));
	}

	/**
	 * Returns the angle brought into [0, 2PI).
	 */
	public static double CorrectAngle(double angle) {
		// The Java remainder keeps the sign of the dividend, so negative angles need a shift by
		// 2PI.
		double a = angle % TWO_PI;
		if (a < 0) {
			a += TWO_PI;
		}
		// Adding 2PI to a tiny negative remainder can round to exactly 2PI, which is mapped to 0
		// to keep the range half-open.
		return (a >= TWO_PI) ? 0 : a;
	}

	/**
	 * Returns the angle between two directions, in [0, PI].
	 */
	public static double GetDeltaAlpha(double alpha1, double alpha2) {
		double d = Math.abs(CorrectAngle(alpha1) - CorrectAngle(alpha2));
		// Taking the shorter way round: 0.1 and 2PI - 0.1 give d = 2PI - 0.2, and the result is
		// 0.2.
		return Math.min(d, TWO_PI - d);
	}

	/**
	 * Returns the angle to turn counterclockwise from <code>alpha2</code> to
	 * <code>alpha1</code>, in [0, 2PI).
	 */
	public static double GetOrientedDeltaAlpha(double alpha1, double alpha2) {
		// Example: alpha1 = 0.1 and alpha2 = 2PI - 0.1 give 0.2 - 2PI, which is corrected to 0.2.
		return CorrectAngle(alpha1 - alpha2);
	}

	/**
	 * Returns the signed difference of two angles given in the same frame.
	 */
	public static double GetOrientedDeltaAlpha1(double alpha1, double alpha2) {
		// No normalization is applied, so the result can fall anywhere in (-2PI, 2PI) when both
		// inputs lie in [0, 2PI).
		return alpha1 - alpha2;
	}

	/**
	 * Returns the apex angle of the isosceles triangle whose equal sides have
	 * the given length and whose base has the given length, that is, the angle
	 * under which a chord of that length is seen from the center of a circle of
	 * that radius. A chord longer than the diameter gives PI.
	 */
	public static double getEqualSidesTriangleAngle(double side, double base) {
		if (side <= 0) {
			return Math.PI;
		}
		// Half the base over the side is the sine of half the apex angle. Side 1 and base 1 give s
		// = 0.5 and an angle of 2 * PI/6 = PI/3, the equilateral case.
		double s = base / (2 * side);
		if (s >= 1) {
			return Math.PI;
		}
		return 2 * Math.asin(s);
	}

	/**
	 * Returns the length of the vector (dx, dy).
	 */
	public static double getDistance(double dx, double dy) {
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Returns whether both coordinates are finite numbers.
	 */
	public static boolean IsValidNumber(double x, double y) {
		return !Double.isNaN(x) && !Double.isInfinite(x) && !Double.isNaN(y) && !Double.isInfinite(y);
	}

	/**
	 * Returns whether the segment (x1, y1)-(x2, y2) intersects the segment
	 * (x3, y3)-(x4, y4), touching included.
	 */
	public static boolean Intersects(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		// d1 and d2 give the side of the line through segment 3-4 on which each endpoint of
		// segment 1-2 lies; d3 and d4 do the reverse.
		double d1 = cross(x3, y3, x4, y4, x1, y1);
		double d2 = cross(x3, y3, x4, y4, x2, y2);
		double d3 = cross(x1, y1, x2, y2, x3, y3);
		double d4 = cross(x1, y1, x2, y2, x4, y4);
		// Strictly opposite signs in both pairs mean a proper crossing inside both segments.
		if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
			return true;
		}
		// A zero cross product puts a point on the other segment's line, and the bounding-range
		// test then confirms it lies between the ends; this covers touching ends and T-junctions.
		return (d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1)) || (d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2))
				|| (d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3)) || (d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4));
	}

	/**
	 * The sign tells on which side of the line from a to b the point p lies; zero means the three
	 * points are collinear.
	 */
	private static double cross(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}

	private static boolean onSegment(double ax, double ay, double bx, double by, double px, double py) {
		return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
	}

	/**
	 * Moves <code>start</code> along the line from <code>start</code> to
	 * <code>end</code> onto the border of the box (minX, maxX, minY, maxY) that
	 * contains <code>start</code>. Nothing changes if <code>end</code> is inside
	 * the box.
	 */
	public static void Clip(double[] start, double[] end, double[] box) {
		// box is laid out as [minX, maxX, minY, maxY]. t runs along start to end, and for each
		// axis the side faced in the direction of motion sets the nearest exit.
		double dx = end[0] - start[0];
		double dy = end[1] - start[1];
		double t = Double.MAX_VALUE;
		if (dx > 0) {
			t = Math.min(t, (box[1] - start[0]) / dx);
		} else if (dx < 0) {
			t = Math.min(t, (box[0] - start[0]) / dx);
		}
		if (dy > 0) {
			t = Math.min(t, (box[3] - start[1]) / dy);
		} else if (dy < 0) {
			t = Math.min(t, (box[2] - start[1]) / dy);
		}
		// t stays at MAX_VALUE when start equals end. t > 1 means end is reached before the
		// border. Example: box [0, 10, 0, 10], start (5, 5) and end (15, 5) give t = 0.5, and
		// start becomes (10, 5).
		if (t == Double.MAX_VALUE || t > 1 || t < 0) {
			return;
		}
		start[0] = start[0] + t * dx;
		start[1] = start[1] + t * dy;
	}
}
