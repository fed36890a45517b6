/*
 * Runs the long link layout, which routes links in axis-parallel segments, on a row of three nodes
 * and on a link between two graphers. obstacleGraph places A, O and B on one row and links A to B,
 * so the straight route crosses O. The tests then check that the route goes around O, that it
 * falls back to a straight line when the search is cut short, and that it goes straight when node
 * obstacles are off. The remaining tests cover the end points of fallback routes, an invalid link
 * style, and a node side filter on an inter-graph link.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvRectangle;

import org.junit.Test;

public class IlvLongLinkLayoutTest {

	/** A and B on a row with the obstacle O between them; the link runs from A to B. */
	private static IlvLinkImage obstacleGraph(GraphFixture g) {
		// The nodes are 100 apart on one row with O in the middle, so a straight link from A to B
		// would pass through O.
		g.at("A", 0, 0).at("O", 100, 0).at("B", 200, 0);
		IlvLinkImage l = new IlvPolylineLinkImage(g.node("A"), g.node("B"), true, null);
		g.grapher.addLink(l, false);
		return l;
	}

	// Whether the axis-parallel segment p-q passes through the inside of r.
	private static boolean crosses(IlvPoint p, IlvPoint q, IlvRect r) {
		float minX = Math.min(p.x, q.x), maxX = Math.max(p.x, q.x);
		float minY = Math.min(p.y, q.y), maxY = Math.max(p.y, q.y);
		// The comparisons are strict, so a segment running exactly along an edge of r does not
		// count as crossing it.
		return maxX > r.x && minX < r.x + r.width && maxY > r.y && minY < r.y + r.height;
	}

	@Test
	public void routesAroundAnObstacleInOrthogonalSegments() throws Exception {
		GraphFixture g = new GraphFixture();
		IlvLinkImage l = obstacleGraph(g);
		IlvLongLinkLayout layout = new IlvLongLinkLayout();
		layout.attach(g.grapher);
		assertEquals(5, layout.performLayout().getCode());
		IlvPoint[] pts = l.getLinkPoints(null);
		assertTrue(pts.length > 2);
		IlvRect a = g.box("A"), b = g.box("B"), o = g.box("O");
		// The route starts inside A and its second point is already outside A, so the first
		// segment leaves A; the same holds for the last segment at B.
		assertTrue(a.contains(pts[0]) && !a.contains(pts[1]));
		assertTrue(b.contains(pts[pts.length - 1]) && !b.contains(pts[pts.length - 2]));
		for (int i = 1; i < pts.length; i++) {
			// Exact float equality, so each segment must be strictly horizontal or vertical.
			assertTrue("segment " + i, pts[i].x == pts[i - 1].x || pts[i].y == pts[i - 1].y);
			assertFalse("segment " + i + " crosses the obstacle", crosses(pts[i - 1], pts[i], o));
		}
	}

	@Test
	public void searchGivesUpAfterMaxBacktrackUnlessExhaustive() throws Exception {
		GraphFixture g = new GraphFixture();
		IlvLinkImage l = obstacleGraph(g);
		IlvLongLinkLayout layout = new IlvLongLinkLayout();
		layout.attach(g.grapher);
		// Allowed only 3 backtracks, the search gives up on this link, and the report counts it as
		// one fallback link.
		layout.setMaxBacktrack(3);
		IlvLongLinkLayoutReport report = (IlvLongLinkLayoutReport) layout.performLayout();
		assertEquals(1, report.getNumberOfFallbackLinks());
		// the fallback route runs straight through the obstacle
		IlvPoint[] pts = l.getLinkPoints(null);
		assertEquals(2, pts.length);
		assertTrue(crosses(pts[0], pts[1], g.box("O")));
		// With exhaustive searching, the same layout, still limited to 3 backtracks, finds a route
		// around O and reports no fallback.
		layout.setExhaustiveSearching(true);
		report = (IlvLongLinkLayoutReport) layout.performLayout();
		assertEquals(0, report.getNumberOfFallbackLinks());
		pts = l.getLinkPoints(null);
		for (int i = 1; i < pts.length; i++) {
			assertFalse(crosses(pts[i - 1], pts[i], g.box("O")));
		}
	}

	@Test
	public void fallbackPointsMadeForNodesOffTheGridFaceEachOther() throws Exception {
		// no grid line crosses either node, so both ends get a point made by the fallback
		GraphFixture g = new GraphFixture("A-B").at("A", 105, 105).at("B", 405, 105);
		IlvLongLinkLayout layout = new IlvLongLinkLayout();
		layout.setHorizontalGridOffset(50);
		layout.setVerticalGridOffset(50);
		layout.attach(g.grapher);
		IlvLongLinkLayoutReport report = (IlvLongLinkLayoutReport) layout.performLayout();
		assertEquals(1, report.getNumberOfFallbackLinks());
		IlvPoint[] pts = g.links.get("A-B").getLinkPoints(null);
		// With nodes 20 wide, x 125 is the side of A that faces B, and x 405 is the side of B that
		// faces A.
		assertEquals(125f, pts[0].x, 0f);
		assertEquals(405f, pts[pts.length - 1].x, 0f);
	}

	@Test
	public void withoutNodeObstaclesTheLinkGoesStraightThrough() throws Exception {
		GraphFixture g = new GraphFixture();
		IlvLinkImage l = obstacleGraph(g);
		IlvLongLinkLayout layout = new IlvLongLinkLayout();
		layout.setNodeObstacleEnabled(false);
		layout.attach(g.grapher);
		assertEquals(5, layout.performLayout().getCode());
		IlvPoint[] pts = l.getLinkPoints(null);
		// Every point shares the first point's y, so the route is one horizontal line that passes
		// through O.
		for (IlvPoint p : pts) {
			assertEquals(pts[0].y, p.y, 0f);
		}
	}

	@Test
	public void invalidLinkStyleIsRejectedWithItsMessage() {
		try {
			// The setter rejects 7 directly, and the message quotes the value.
			new IlvLongLinkLayout().setGlobalLinkStyle(7);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid global link style: 7."));
		}
	}

	@Test
	public void nodeSideFilterOfAnInterGraphLinkGetsTheModelOfTheNode() throws Exception {
		// B sits in a subgrapher that is itself a node of top, so the link from A to B goes from
		// one grapher into another.
		IlvGrapher top = new IlvGrapher();
		IlvGrapher sub = new IlvGrapher();
		IlvGraphic a = new IlvRectangle(new IlvRect(0, 0, 20, 20));
		IlvGraphic b = new IlvRectangle(new IlvRect(200, 0, 20, 20));
		top.addNode(a, false);
		sub.addNode(b, false);
		top.addNode(sub, false);
		IlvLinkImage l = new IlvPolylineLinkImage(a, b, true, null);
		top.addLink(l, false);
		IlvLongLinkLayout layout = new IlvLongLinkLayout();
		layout.attach(top);
		layout.setInterGraphLinksMode(true);
		// the origin node's model knows the link, which starts at that node
		layout.setNodeSideFilter((model, link, origin, node, side) -> !origin || model.getFrom(link) == node);
		assertEquals(5, layout.performLayout().getCode());
		// The route must start inside A's box.
		assertTrue(a.boundingBox(null).contains(l.getLinkPoints(null)[0]));
	}
}
