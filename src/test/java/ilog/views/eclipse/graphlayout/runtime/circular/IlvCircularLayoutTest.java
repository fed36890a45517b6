/*
 * Lays out two five-node clusters joined by one link and checks the geometry. Each cluster's nodes
 * must lie on one circle, the circles must not overlap, and straight links must not cross. This
 * holds with cluster ids given, with ids plus automatic mode, and with automatic mode alone. The
 * helpers compute node centres, the ring centre as the centroid, and crossings by orientation
 * tests.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;

import org.junit.Test;

public class IlvCircularLayoutTest {

	/** Two clusters a0..a4 and b0..b4 whose links run in the given order, and one link a2-b2. */
	private static GraphFixture twoClusters(int[] order) {
		GraphFixture g = new GraphFixture();
		for (String c : new String[] { "a", "b" }) {
			for (int i = 0; i < 5; i++) {
				g.node(c + i);
			}
			for (int i = 0; i < 5; i++) {
				// The modulo closes each ring: for order {0,2,4,1,3}, i = 4 links node 3 back to
				// node 0, which gives a five-pointed star if the nodes are placed in name order.
				g.link(c + order[i] + "-" + c + order[(i + 1) % 5]);
			}
		}
		g.link("a2-b2");
		return g;
	}

	private static IlvCircularLayout layout(GraphFixture g, boolean withIds) {
		IlvCircularLayout layout = new IlvCircularLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		if (withIds) {
			for (String n : g.nodes.keySet()) {
				// A node's cluster id is the first letter of its name, so the a nodes and the b
				// nodes form two clusters.
				layout.setClusterId(g.node(n), new IlvClusterName(n.substring(0, 1)));
			}
		}
		return layout;
	}

	static IlvPoint center(GraphFixture g, String n) {
		IlvRect b = g.box(n);
		return new IlvPoint(b.x + b.width / 2, b.y + b.height / 2);
	}

	static double distance(IlvPoint p, IlvPoint q) {
		return Math.hypot(p.x - q.x, p.y - q.y);
	}

	private static double orient(IlvPoint p, IlvPoint q, IlvPoint r) {
		// Gives twice the signed area of triangle pqr: positive when r is left of the line from p
		// to q, negative when right, and zero when collinear.
		return (q.x - p.x) * (r.y - p.y) - (q.y - p.y) * (r.x - p.x);
	}

	/** Counts the pairs of straight links whose segments properly cross. */
	static int crossings(GraphFixture g) {
		Object[] links = g.links.values().toArray();
		int count = 0;
		for (int i = 0; i < links.length; i++) {
			for (int j = i + 1; j < links.length; j++) {
				// Only the first and last link points are used, so links are treated as straight
				// segments.
				IlvPoint[] s = ((IlvLinkImage) links[i]).getLinkPoints(null);
				IlvPoint[] t = ((IlvLinkImage) links[j]).getLinkPoints(null);
				IlvPoint a = s[0], b = s[s.length - 1], c = t[0], d = t[t.length - 1];
				// A pair counts only when each segment has the other's endpoints strictly on
				// opposite sides. Links sharing a node give a zero product and are not counted.
				if (orient(c, d, a) * orient(c, d, b) < 0 && orient(a, b, c) * orient(a, b, d) < 0) {
					count++;
				}
			}
		}
		return count;
	}

	/** Centre of the circle through the five nodes of a cluster, checked by equal distances. */
	private static IlvPoint ringCenter(GraphFixture g, String c, double[] radius) {
		float x = 0, y = 0;
		for (int i = 0; i < 5; i++) {
			// For five nodes evenly spaced on a circle, the centroid is the circle's centre, and
			// the equal-distance check below confirms it within 0.5.
			x += center(g, c + i).x / 5;
			y += center(g, c + i).y / 5;
		}
		IlvPoint m = new IlvPoint(x, y);
		radius[0] = distance(m, center(g, c + "0"));
		for (int i = 1; i < 5; i++) {
			assertEquals(c + i, radius[0], distance(m, center(g, c + i)), 0.5);
		}
		return m;
	}

	private static void assertTwoSeparateRings(GraphFixture g) {
		double[] ra = new double[1], rb = new double[1];
		IlvPoint ca = ringCenter(g, "a", ra);
		IlvPoint cb = ringCenter(g, "b", rb);
		double halfDiagonal = Math.sqrt(2) * 10;
		// The centres must be farther apart than the two radii plus twice 10√2, about 28.3, so the
		// rings are separated by more than that margin.
		assertTrue(distance(ca, cb) > ra[0] + rb[0] + 2 * halfDiagonal);
	}

	@Test
	public void clustersByIdsStandOnSeparateRingsFacingEachOther() throws Exception {
		GraphFixture g = twoClusters(new int[] { 0, 1, 2, 3, 4 });
		IlvCircularLayout layout = layout(g, true);
		assertEquals(5, layout.performLayout().getCode());

		assertEquals(2, layout.getClusterIds().size());
		for (int c = 0; c < 2; c++) {
			IlvPoint center = layout.getClusterCenter(c);
			float radius = layout.getClusterRadius(c);
			// The cluster id's text is used as the name prefix of that cluster's nodes, so index c
			// is paired with its own nodes.
			String name = layout.getClusterIds().get(c).toString();
			for (int i = 0; i < 5; i++) {
				assertEquals(name + i, radius, distance(center, center(g, name + i)), 0.5);
			}
		}
		assertTwoSeparateRings(g);
		// the linked nodes face each other, so the link between the clusters crosses no ring
		assertEquals(0, crossings(g));
	}

	@Test
	public void automaticModeOrdersNamedClustersWithoutCrossings() throws Exception {
		// in the order of their names the links of each cluster draw a five-pointed star
		GraphFixture g = twoClusters(new int[] { 0, 2, 4, 1, 3 });
		IlvCircularLayout layout = layout(g, true);
		layout.setClusteringMode(IlvCircularLayout.AUTOMATIC);
		assertEquals(5, layout.performLayout().getCode());

		assertTwoSeparateRings(g);
		assertEquals(0, crossings(g));
	}

	@Test
	public void automaticModeFindsTheClustersInTheGraphStructure() throws Exception {
		GraphFixture g = twoClusters(new int[] { 0, 2, 4, 1, 3 });
		// No ids are set, so the two clusters can only come from the five-cycles and the single
		// bridging link.
		IlvCircularLayout layout = layout(g, false);
		layout.setClusteringMode(IlvCircularLayout.AUTOMATIC);
		assertEquals(5, layout.performLayout().getCode());

		assertTwoSeparateRings(g);
		assertEquals(0, crossings(g));
	}

	@Test
	public void rejectsANegativeClusterIndexWithItsMessage() throws Exception {
		IlvCircularLayout layout = layout(twoClusters(new int[] { 0, 1, 2, 3, 4 }), true);
		layout.performLayout();
		try {
			// A negative index is refused with this exact message.
			layout.getClusterRadius(-1);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("clusterIndex cannot be negative", e.getMessage());
		}
	}
}
