/*
 * Tests the tree layout on small named graphs. It covers free-mode spacing and straight links,
 * orthogonal links, the level, radial, balloon and tip-over modes, cycles and multiple roots
 * resolved by a named root, separate trees, associates, a nested grapher in recursive leaf mode,
 * and refusal of a bad link style. Helpers turn fixture boxes into centers, distances, overlap
 * checks and overall bounds. The numeric checks use 20 for node size and 40 for the offset between
 * a parent and its children.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;
import ilog.views.graphic.IlvPolylineLinkImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

public class IlvTreeLayoutTest {

	/**
	 * R has children A and B, A has children C and D, and B has child E. Many of the checks below
	 * rely on this shape.
	 */
	private static final String[] TREE = { "R-A", "R-B", "A-C", "A-D", "B-E" };

	private static GraphFixture graph(String... links) {
		return new GraphFixture(links);
	}

	private static IlvTreeLayout layout(GraphFixture g) {
		IlvTreeLayout layout = new IlvTreeLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		return layout;
	}

	private static float cx(GraphFixture g, String n) {
		IlvRect b = g.box(n);
		return b.x + b.width / 2;
	}

	private static float cy(GraphFixture g, String n) {
		IlvRect b = g.box(n);
		return b.y + b.height / 2;
	}

	/**
	 * Distance between the two nodes' box centers.
	 */
	private static double dist(GraphFixture g, String a, String b) {
		return Math.hypot(cx(g, a) - cx(g, b), cy(g, a) - cy(g, b));
	}

	/**
	 * Uses strict comparisons, so boxes that only touch edge to edge do not count as overlapping.
	 */
	private static boolean overlap(IlvRect a, IlvRect b) {
		return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
	}

	private static void assertNoOverlap(GraphFixture g) {
		List<String> names = new ArrayList<String>(g.nodes.keySet());
		for (int i = 0; i < names.size(); i++)
			for (int j = i + 1; j < names.size(); j++)
				assertFalse(names.get(i) + " " + names.get(j), overlap(g.box(names.get(i)), g.box(names.get(j))));
	}

	/**
	 * Union of all node boxes. It starts from a new rect, so add never grows the first node's box
	 * object. It returns null for a graph with no nodes.
	 */
	private static IlvRect bounds(GraphFixture g) {
		IlvRect r = null;
		for (String n : g.nodes.keySet()) {
			IlvRect b = g.box(n);
			if (r == null)
				r = new IlvRect(b.x, b.y, b.width, b.height);
			else
				r.add(b);
		}
		return r;
	}

	private static List<Object> list(Enumeration e) {
		return Collections.list(e);
	}

	@Test
	public void freeModeWithDefaultsPutsChildrenAfterParentsAndDrawsStraightLinks() throws Exception {
		GraphFixture g = graph(TREE);
		IlvTreeLayout layout = layout(g);
		assertEquals(5, layout.performLayout().getCode());

		// default flow goes to the right, 40 between a parent and its children
		for (String l : TREE) {
			String[] e = l.split("-");
			IlvRect p = g.box(e[0]);
			IlvRect c = g.box(e[1]);
			// A child's left edge is its parent's right edge plus 40. For example, a parent at x 0
			// with width 20 puts its child at x 60.
			assertEquals(l, p.x + p.width + 40, c.x, 0.01);
			// A straight link has exactly two points: one on the parent's right edge and one on
			// the child's left edge.
			IlvPoint[] pts = g.links.get(l).getLinkPoints(null);
			assertEquals(l, 2, pts.length);
			assertEquals(l, p.x + p.width, pts[0].x, 0.01);
			assertEquals(l, c.x, pts[1].x, 0.01);
		}
		assertNoOverlap(g);
		// a parent with two children sits between them
		assertEquals((cy(g, "C") + cy(g, "D")) / 2, cy(g, "A"), 0.01);
		// With boxes 20 high, this leaves a gap of at least 40 between the siblings C and D.
		assertTrue(g.box("C").y + 20 + 40 <= g.box("D").y || g.box("D").y + 20 + 40 <= g.box("C").y);
		assertEquals(Collections.singletonList(g.node("R")), list(layout.getCalcRoots()));
	}

	@Test
	public void orthogonalLinksTurnAtRightAnglesInTheFlowDirection() throws Exception {
		GraphFixture g = graph(TREE);
		IlvTreeLayout layout = layout(g);
		// With flow direction 8, the checks below require each child to start at least 40 below
		// its parent's bottom edge.
		layout.setFlowDirection(8);
		layout.setGlobalLinkStyle(IlvTreeLayout.ORTHOGONAL_STYLE);
		layout.performLayout();
		for (String l : TREE) {
			String[] e = l.split("-");
			assertTrue(l, g.box(e[1]).y >= g.box(e[0]).y + 20 + 40 - 0.01);
			IlvPoint[] pts = g.links.get(l).getLinkPoints(null);
			// Orthogonal links have four points, and every segment is vertical or horizontal. The
			// first point is on the parent's bottom edge and the last on the child's top edge.
			assertEquals(l, 4, pts.length);
			for (int i = 1; i < pts.length; i++)
				assertTrue(l + " segment " + i, pts[i].x == pts[i - 1].x || pts[i].y == pts[i - 1].y);
			assertEquals(l, g.box(e[0]).y + 20, pts[0].y, 0.01);
			assertEquals(l, g.box(e[1]).y, pts[3].y, 0.01);
		}
	}

	@Test
	public void levelModePutsEachDepthOnOneLevel() throws Exception {
		GraphFixture g = graph(TREE);
		// B is much longer in the flow direction than A
		g.grapher.reshapeObject(g.node("B"), new IlvRect(80, 0, 100, 20), false);
		IlvTreeLayout layout = layout(g);
		layout.performLayout();
		// In free mode the long B pushes E further along than C, by more than 30 between centers.
		assertTrue(cx(g, "E") - cx(g, "C") > 30);

		// Level mode must align same-depth centers, and the depth-two level must start past B's
		// far edge plus 40, so the longest node sets the level's position.
		layout.setLayoutMode(IlvTreeLayout.LEVEL);
		layout.performLayout();
		assertEquals(cx(g, "A"), cx(g, "B"), 0.01);
		assertEquals(cx(g, "C"), cx(g, "D"), 0.01);
		assertEquals(cx(g, "C"), cx(g, "E"), 0.01);
		assertTrue(g.box("C").x >= g.box("B").x + 100 + 40 - 0.01);
		assertNoOverlap(g);
	}

	@Test
	public void radialModePutsEachDepthOnItsOwnCircleAroundTheRoot() throws Exception {
		GraphFixture g = graph(TREE);
		IlvTreeLayout layout = layout(g);
		layout.setLayoutMode(IlvTreeLayout.RADIAL);
		layout.performLayout();
		// r1 is the depth-one radius and r2 the depth-two radius. Every node at a depth must sit
		// at that depth's radius, and the rings must be more than 20 apart.
		double r1 = dist(g, "R", "A");
		double r2 = dist(g, "R", "C");
		assertEquals(r1, dist(g, "R", "B"), 0.01);
		assertEquals(r2, dist(g, "R", "D"), 0.01);
		assertEquals(r2, dist(g, "R", "E"), 0.01);
		assertTrue(r2 > r1 + 20);
		assertTrue(r1 > 20);
		assertNoOverlap(g);
	}

	@Test
	public void radialModeWithAnAspectRatioGivesTheSameDrawingWhenRunAgain() throws Exception {
		GraphFixture g = graph(TREE);
		IlvTreeLayout layout = layout(g);
		layout.setLayoutMode(IlvTreeLayout.RADIAL);
		layout.setAspectRatio(2);
		layout.performLayout();
		List<IlvRect> first = new ArrayList<IlvRect>();
		for (String n : g.nodes.keySet())
			first.add(g.box(n));
		// Rerunning must reproduce every box. The comparison relies on both loops visiting nodes
		// in the same order.
		layout.performLayout(true, true);
		int i = 0;
		for (String n : g.nodes.keySet())
			assertEquals(n, first.get(i++), g.box(n));
	}

	@Test
	public void balloonModePlacesEachSubtreeAroundItsParent() throws Exception {
		GraphFixture g = graph(TREE);
		IlvTreeLayout layout = layout(g);
		layout.setLayoutMode(IlvTreeLayout.BALLOON);
		layout.performLayout();
		// Siblings must be equally far from their parent, and E, one level further out, must be
		// further from R than B is.
		assertEquals(dist(g, "R", "A"), dist(g, "R", "B"), 0.01);
		assertEquals(dist(g, "A", "C"), dist(g, "A", "D"), 0.01);
		// the children of A lie on opposite sides of A, away from the root
		assertTrue(dist(g, "C", "D") > dist(g, "A", "C") * 1.2);
		assertTrue(dist(g, "R", "E") > dist(g, "R", "B"));
		assertNoOverlap(g);
	}

	@Test
	public void tipOverModesFitTheAspectRatio() throws Exception {
		// R has six children and A has two more. Each tip-over mode must fit an aspect ratio of 5
		// better than free mode does.
		String[] star = { "R-A", "R-B", "R-C", "R-D", "R-E", "R-F", "A-G", "A-H" };
		GraphFixture g = graph(star);
		IlvTreeLayout layout = layout(g);
		layout.setAspectRatio(5);
		layout.performLayout();
		IlvRect free = bounds(g);
		// freeMiss measures how far the free drawing's width-to-height ratio is from 5 on a log
		// scale. Ratios of 2.5 and 10 both give about 0.69, so overshooting and undershooting
		// weigh the same.
		double freeMiss = Math.abs(Math.log(free.width / free.height / 5));
		int[] modes = { IlvTreeLayout.TIP_OVER, IlvTreeLayout.TIP_LEAVES_OVER, IlvTreeLayout.TIP_ROOTS_OVER,
				IlvTreeLayout.TIP_ROOTS_AND_LEAVES_OVER };
		for (int mode : modes) {
			layout.setLayoutMode(mode);
			layout.performLayout();
			IlvRect b = bounds(g);
			assertTrue("mode " + mode + " " + b, Math.abs(Math.log(b.width / b.height / 5)) < freeMiss);
			assertNoOverlap(g);
		}
	}

	@Test
	public void graphWithCycleIsLaidOutAlongASpanningTreeFromTheNamedRoot() throws Exception {
		// R-A-B-C-R is a single cycle. Naming B as root must yield a spanning tree of three tree
		// links, with the fourth link left as the only non-tree link.
		GraphFixture g = graph("R-A", "A-B", "B-C", "C-R");
		IlvTreeLayout layout = layout(g);
		layout.setCategorizingLinks(true);
		layout.setRoot(g.node("B"));
		layout.performLayout();
		assertEquals(Collections.singletonList(g.node("B")), list(layout.getCalcRoots()));
		// the root keeps its place, its neighbors come next, the far node last
		assertEquals(80, g.box("B").x, 0.01);
		assertEquals(cx(g, "A"), cx(g, "C"), 0.01);
		// A and C share a level at least 60 past B, and R sits at least 60 past them. 60 is the
		// node width of 20 plus the offset of 40.
		assertTrue(g.box("A").x >= g.box("B").x + 60 - 0.01);
		assertTrue(g.box("R").x >= g.box("A").x + 60 - 0.01);
		assertEquals(3, list(layout.getCalcForwardTreeLinks()).size() + list(layout.getCalcBackwardTreeLinks()).size());
		assertEquals(1, list(layout.getCalcNonTreeLinks()).size());
		assertNoOverlap(g);
	}

	@Test
	public void graphWithTwoRootsTakesTheNamedOne() throws Exception {
		// X and Y both link to C. Naming Y as root must make X-C the only backward tree link, and
		// X must land on the same level as D.
		GraphFixture g = graph("X-C", "Y-C", "C-D");
		IlvTreeLayout layout = layout(g);
		layout.setCategorizingLinks(true);
		layout.setRoot(g.node("Y"));
		layout.performLayout();
		assertEquals(Collections.singletonList(g.node("Y")), list(layout.getCalcRoots()));
		assertTrue(g.box("C").x > g.box("Y").x);
		assertEquals(g.box("X").x, g.box("D").x, 0.01);
		assertEquals(Collections.singletonList(g.links.get("X-C")), list(layout.getCalcBackwardTreeLinks()));
		assertNoOverlap(g);
	}

	@Test
	public void separateTreesLieSideBySide() throws Exception {
		GraphFixture g = graph("A-B", "A-C", "D-E");
		IlvTreeLayout layout = layout(g);
		layout.performLayout();
		// Two separate trees give two calculated roots, and both roots share an x.
		assertEquals(2, list(layout.getCalcRoots()).size());
		assertNoOverlap(g);
		IlvRect first = g.box("A");
		IlvRect second = g.box("D");
		assertEquals(first.x, second.x, 0.01);
		// the trees are apart by at least twice the branch offset
		float gap = Math.abs(cy(g, "D") - cy(g, "A"));
		// The root centers of the two trees must be at least 80 apart.
		assertTrue(gap >= 80);
	}

	@Test
	public void associatesHangBesideTheParentLineAndTheOtherChildrenFollowThem() throws Exception {
		GraphFixture g = graph("R-A", "R-B", "R-C", "R-D", "A-E");
		IlvTreeLayout layout = layout(g);
		// B, C and D become associates of R, while A stays a plain child with its own child E.
		layout.addAssociate(g.node("R"), g.node("B"));
		layout.addAssociate(g.node("R"), g.node("C"));
		layout.addAssociate(g.node("R"), g.node("D"));
		layout.performLayout();
		float line = cy(g, "R");
		// the first row: one associate on each side, at the associate offset
		assertEquals(20 + 30, g.box("B").x, 0.01);
		assertEquals(g.box("B").x, g.box("C").x, 0.01);
		assertTrue((cy(g, "B") - line) * (cy(g, "C") - line) < 0);
		// D starts a further row past B, and A, on R's line, must come after D.
		assertTrue(g.box("D").x > g.box("B").x + 20);
		assertEquals(line, cy(g, "A"), 0.01);
		assertTrue(g.box("A").x > g.box("D").x + 20);
		// associate links leave the parent line and enter the side that faces it
		for (String n : new String[] { "B", "C", "D" }) {
			IlvRect b = g.box(n);
			IlvPoint[] pts = g.links.get("R-" + n).getLinkPoints(null);
			// Three points: the middle one on R's center line, and the last at the associate's
			// center x, on its bottom edge when the associate is above the line and its top edge
			// when below.
			assertEquals(n, 3, pts.length);
			assertEquals(n, line, pts[1].y, 0.01);
			assertEquals(n, cx(g, n), pts[2].x, 0.01);
			assertEquals(n, b.y < line ? b.y + b.height : b.y, pts[2].y, 0.01);
		}
		// the link to the plain child bends only past the associates
		IlvPoint[] pts = g.links.get("R-A").getLinkPoints(null);
		assertEquals(3, pts.length);
		// The bend of R-A lies 20 past D's left edge.
		assertEquals(g.box("D").x + 20, pts[1].x, 0.01);
		assertNoOverlap(g);
	}

	@Test
	public void recursiveLeafModeTakesANestedGrapherWhoseNodesAreAllFixed() throws Exception {
		// A links to the nested grapher as a whole. With X and Y fixed and fixed nodes preserved,
		// recursive leaf mode must keep their boxes and only place the nested grapher after A.
		GraphFixture top = graph("R-A");
		GraphFixture s = graph("X-Y");
		top.grapher.addNode(s.grapher, false);
		top.grapher.addLink(new IlvPolylineLinkImage(top.node("A"), s.grapher, true, null), false);
		IlvTreeLayout reference = new IlvTreeLayout();
		reference.setRecursiveLeafLayoutMode(true);
		reference.setPreserveFixedNodes(true);
		IlvRecursiveLayout layout = new IlvRecursiveLayout(reference);
		layout.attach(new IlvGrapherAdapter(top.grapher));
		// Fixed flags are set on the layout used for S, which getLayout gives right after attach.
		layout.getLayout(s.grapher).setFixed(s.node("X"), true);
		layout.getLayout(s.grapher).setFixed(s.node("Y"), true);

		assertEquals(5, layout.performLayout().getCode());
		assertEquals(new IlvRect(0, 0, 20, 20), s.box("X"));
		assertEquals(new IlvRect(40, 0, 20, 20), s.box("Y"));
		// The nested grapher must start at least A's width of 20 plus 40 past A's left edge.
		assertTrue(s.grapher.boundingBox(null).x >= top.box("A").x + 20 + 40 - 0.01);
	}

	@Test
	public void invalidGlobalLinkStyleIsRejectedWithItsMessage() {
		IlvTreeLayout layout = new IlvTreeLayout();
		try {
			// Style 5 must be refused, and the straight-line style must still be in place
			// afterwards.
			layout.setGlobalLinkStyle(5);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("global link style: 5"));
		}
		assertEquals(IlvTreeLayout.STRAIGHT_LINE_STYLE, layout.getGlobalLinkStyle());
	}
}
