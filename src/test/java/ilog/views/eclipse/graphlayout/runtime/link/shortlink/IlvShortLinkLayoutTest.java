/*
 * Runs the short link layout on small fixtures and checks the routes it makes. Covered are: ends
 * on node borders, orthogonal segments, parallel links spread apart, straight direct-style links,
 * routes around a node, and bundles that keep their offset. Also covered are the exception for a
 * connector that cannot be moved, rejected styles, and the end of optimization. link both creates
 * a polyline link and adds it to the fixture's grapher. The last test calls the IlvNodeSide
 * helpers directly.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.linkconnector.IlvPinLinkConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IlvShortLinkLayoutTest {

	/** Four 20 by 20 nodes in a square, A B on top, C D below. */
	private static GraphFixture square() {
		GraphFixture g = new GraphFixture();
		g.at("A", 0, 0).at("B", 200, 0).at("C", 0, 150).at("D", 200, 150);
		return g;
	}

	private static IlvLinkImage link(GraphFixture g, String from, String to) {
		IlvLinkImage l = new IlvPolylineLinkImage(g.node(from), g.node(to), true, null);
		g.grapher.addLink(l, false);
		return l;
	}

	/**
	 * 0.01 allows for float rounding. For r=(0,0,20,20), (20,5) lies on the right edge and passes,
	 * (10,10) in the middle fails, and (20,30) fails because it is beyond the edge's range in y.
	 */
	private static boolean onBorder(IlvPoint p, IlvRect r) {
		float e = 0.01f;
		boolean inX = p.x >= r.x - e && p.x <= r.x + r.width + e;
		boolean inY = p.y >= r.y - e && p.y <= r.y + r.height + e;
		boolean onVertical = Math.abs(p.x - r.x) < e || Math.abs(p.x - r.x - r.width) < e;
		boolean onHorizontal = Math.abs(p.y - r.y) < e || Math.abs(p.y - r.y - r.height) < e;
		return (onVertical && inY) || (onHorizontal && inX);
	}

	private static void assertEndsOnBorders(IlvLinkImage l) {
		IlvPoint[] pts = l.getLinkPoints(null);
		// Each end is checked against its own node's box, from getFrom and getTo.
		assertTrue(l + " start", onBorder(pts[0], l.getFrom().boundingBox(null)));
		assertTrue(l + " end", onBorder(pts[pts.length - 1], l.getTo().boundingBox(null)));
	}

	private static void assertOrthogonal(IlvLinkImage l) {
		IlvPoint[] pts = l.getLinkPoints(null);
		for (int i = 1; i < pts.length; i++) {
			// Each segment must be vertical or horizontal, so each pair of neighbouring points
			// shares an exact x or y.
			assertTrue("segment " + i, pts[i].x == pts[i - 1].x || pts[i].y == pts[i - 1].y);
		}
	}

	@Test
	public void orthogonalLinksOnASquareRunFromBorderToBorderAndSpreadParallelLinks() throws Exception {
		GraphFixture g = square();
		List<IlvLinkImage> links = new ArrayList<IlvLinkImage>();
		IlvLinkImage ab1 = link(g, "A", "B");
		// Two links between the same nodes, which the layout must spread apart.
		IlvLinkImage ab2 = link(g, "A", "B");
		links.add(ab1);
		links.add(ab2);
		links.add(link(g, "A", "C"));
		links.add(link(g, "B", "D"));
		links.add(link(g, "C", "D"));
		// A self link from D back to D.
		IlvLinkImage self = link(g, "D", "D");
		links.add(self);
		IlvShortLinkLayout layout = new IlvShortLinkLayout();
		layout.attach(g.grapher);
		assertEquals(5, layout.performLayout().getCode());
		for (IlvLinkImage l : links) {
			assertEndsOnBorders(l);
			assertOrthogonal(l);
		}
		IlvPoint[] p1 = ab1.getLinkPoints(null);
		IlvPoint[] p2 = ab2.getLinkPoints(null);
		// The parallel links must not share an end point at either node.
		assertFalse(p1[0].equals(p2[0]));
		assertFalse(p1[p1.length - 1].equals(p2[p2.length - 1]));
		IlvPoint[] s = self.getLinkPoints(null);
		// A self link needs at least one bend, and its ends must be distinct points on D's border.
		assertTrue(s.length >= 3);
		assertFalse(s[0].equals(s[s.length - 1]));
	}

	@Test
	public void directStyleGivesStraightLinksBetweenAlignedNodes() throws Exception {
		GraphFixture g = square();
		IlvLinkImage ab = link(g, "A", "B");
		IlvLinkImage ac = link(g, "A", "C");
		IlvLinkImage bd = link(g, "B", "D");
		IlvShortLinkLayout layout = new IlvShortLinkLayout();
		// Set before attach.
		layout.setGlobalLinkStyle(IlvShortLinkLayout.DIRECT_STYLE);
		layout.attach(g.grapher);
		assertEquals(5, layout.performLayout().getCode());
		for (IlvLinkImage l : new IlvLinkImage[] { ab, ac, bd }) {
			assertEndsOnBorders(l);
			IlvPoint[] pts = l.getLinkPoints(null);
			// ab runs along the top row, so its points share y; ac and bd run down the columns, so
			// theirs share x.
			for (IlvPoint p : pts) {
				// a straight line: every point on the line through both ends
				assertTrue(l + " " + p, l == ab ? p.y == pts[0].y : p.x == pts[0].x);
			}
		}
	}

	@Test
	public void aConnectorThatCannotMoveIsReportedAndEnsureAppropriateLinksFixesIt() throws Exception {
		GraphFixture g = square();
		IlvLinkImage ab = link(g, "A", "B");
		IlvGraphic a = g.node("A");
		// A pin link connector is attached to A before the layout runs.
		new IlvPinLinkConnector(new IlvPoint[] { new IlvPoint(0.5f, 0.5f) }).attach(a, false);
		IlvShortLinkLayout layout = new IlvShortLinkLayout();
		layout.attach(g.grapher);
		try {
			// The layout cannot work with that connector and must throw instead of returning a
			// report.
			layout.performLayout();
			fail();
		} catch (IlvInappropriateLinkException e) {
			// Only the bit of the type with value 4 is checked; other bits may also be set.
			assertEquals(4, e.getType() & 4);
			// EnsureAppropriateLinks is given the caught exception; after it the same layout must
			// run through on the same grapher.
			IlvGraphLayoutUtil.EnsureAppropriateLinks(e);
		}
		assertEquals(5, layout.performLayout().getCode());
		assertEndsOnBorders(ab);
	}

	@Test
	public void invalidLinkStylesAreRejectedWithTheirMessage() {
		IlvShortLinkLayout layout = new IlvShortLinkLayout();
		try {
			// The global style setter is checked with no graph attached.
			layout.setGlobalLinkStyle(7);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid global link style: 7."));
		}
		try {
			layout.setLinkStyle(new Object(), IlvShortLinkLayout.MIXED_STYLE);
			fail();
		} catch (IllegalArgumentException e) {
			// MIXED_STYLE is accepted as a global style but not per link, and the message reports
			// 99 as the rejected value.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid link style: 99."));
		}
	}

	@Test
	public void aLinkPassesAroundANodeInItsWay() throws Exception {
		GraphFixture g = new GraphFixture();
		g.at("A", 0, 0).at("O", 100, 0).at("B", 200, 0);
		IlvLinkImage ab = link(g, "A", "B");
		IlvShortLinkLayout layout = new IlvShortLinkLayout();
		layout.attach(g.grapher);
		assertEquals(5, layout.performLayout().getCode());
		IlvPoint[] pts = ab.getLinkPoints(null);
		IlvRect o = g.box("O");
		for (int i = 1; i < pts.length; i++) {
			// The same strict rule as in the long link test, so a segment running along an edge of
			// O does not count as crossing.
			boolean crosses = Math.max(pts[i].x, pts[i - 1].x) > o.x && Math.min(pts[i].x, pts[i - 1].x) < o.x + o.width
					&& Math.max(pts[i].y, pts[i - 1].y) > o.y && Math.min(pts[i].y, pts[i - 1].y) < o.y + o.height;
			assertFalse("segment " + i + " crosses O", crosses);
		}
	}

	@Test
	public void bundledLinksKeepTheLinkOffsetAlongTheirMiddleSegment() throws Exception {
		GraphFixture g = new GraphFixture();
		// B is 10 lower than A, so a horizontal straight link is not possible and the links need
		// bends.
		g.at("A", 0, 0).at("B", 200, 10);
		IlvLinkImage[] links = { link(g, "A", "B"), link(g, "A", "B"), link(g, "A", "B") };
		IlvShortLinkLayout layout = new IlvShortLinkLayout();
		// The three links between A and B must share one shape, offset from one another.
		layout.setSameShapeForMultipleLinks(true);
		layout.attach(g.grapher);
		assertEquals(5, layout.performLayout().getCode());
		for (int i = 1; i < links.length; i++) {
			IlvPoint[] p = links[i - 1].getLinkPoints(null);
			IlvPoint[] q = links[i].getLinkPoints(null);
			// Four points make three segments: out of A, the vertical middle, and into B.
			assertEquals(4, p.length);
			// the vertical middle segments are as far apart as the first segments
			assertEquals(Math.abs(p[0].y - q[0].y), Math.abs(p[1].x - q[1].x), 0.01f);
		}
	}

	@Test
	public void optimizationEndsOnceNoLinkChanges() throws Exception {
		GraphFixture g = square();
		link(g, "A", "B");
		link(g, "A", "D");
		link(g, "C", "B");
		link(g, "A", "C");
		IlvShortLinkLayout layout = new IlvShortLinkLayout();
		// With no iteration limit, only the time limit or the layout itself stopping the
		// optimization ends the run.
		layout.setAllowedNumberOfIterations(Integer.MAX_VALUE);
		layout.setAllowedTime(2000);
		layout.attach(g.grapher);
		// stopped by the time limit (code 7) if every pass counts as an improvement
		assertEquals(5, layout.performLayout().getCode());
	}

	@Test
	public void nodeSidesMeasureOutwardAndAlong() {
		IlvPoint p = new IlvPoint(10, 10);
		new IlvNodeSide.TopSide().translateOutside(p, 5);
		// TopSide moves a point outward by lowering y: from 10 to 5.
		assertEquals(5f, p.y, 0f);
		new IlvNodeSide.TopSide(true).translateOutside(p, 5);
		// With true, the same side moves the point the other way, back from 5 to 10.
		assertEquals(10f, p.y, 0f);
		new IlvNodeSide.RightSide().translateOutside(p, 5);
		// RightSide moves it outward by raising x: from 10 to 15.
		assertEquals(15f, p.x, 0f);
		IlvNodeSide left = new IlvNodeSide.LeftSide();
		// tangent delta is positive towards the low end of the side, radial delta outward
		assertTrue(left.getTangentDelta(new IlvPoint(0, 20), new IlvPoint(0, 10)) > 0);
		assertTrue(left.getRadialDelta(new IlvPoint(0, 0), new IlvPoint(-3, 0)) > 0);
		// neighbour sides: 1 at the low tangential end, 2 at the high end, 0 otherwise
		assertEquals(1, left.getAdjacentEnd(IlvNodeSide.TOP));
		assertEquals(2, left.getAdjacentEnd(IlvNodeSide.BOTTOM));
		assertEquals(0, left.getAdjacentEnd(IlvNodeSide.RIGHT));
		IlvRect box = new IlvRect(0, 0, 40, 20);
		IlvPoint middle = new IlvPoint();
		new IlvNodeSide.BottomSide().computeSidePoint(middle, box);
		// The bottom side point of a 40 by 20 box at the origin is the middle of its bottom edge.
		assertEquals(new IlvPoint(20, 20), middle);
	}
}
