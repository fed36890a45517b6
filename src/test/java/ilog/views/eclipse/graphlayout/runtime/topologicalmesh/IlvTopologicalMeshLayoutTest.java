/*
 * Runs the topological mesh layout on a wheel graph and on a tree, saves and reloads its starting
 * node, and passes it an invalid option. center gives node box centres, and crossings counts link
 * pairs whose straight end-to-end segments properly cross, using the sign of orient. The wheel
 * test checks that the six rim nodes are exactly the exterior nodes, that they sit on a circle
 * around the hub, and that no links cross.
 */
package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateGraphException;
import ilog.views.eclipse.graphlayout.runtime.NamedPropertiesIO;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class IlvTopologicalMeshLayoutTest {

	private static IlvPoint center(GraphFixture g, String n) {
		IlvRect b = g.box(n);
		return new IlvPoint(b.x + b.width / 2, b.y + b.height / 2);
	}

	/**
	 * Twice the signed area of the triangle p, q, r: it is positive with r on one side of the line
	 * from p to q, negative on the other side, and zero when the points are collinear; for
	 * example, (0,0), (1,0), (0,1) gives 1.
	 */
	private static double orient(IlvPoint p, IlvPoint q, IlvPoint r) {
		return (q.x - p.x) * (r.y - p.y) - (q.y - p.y) * (r.x - p.x);
	}

	/**
	 * Only the first and last point of each link are used, so bends are ignored; a pair counts
	 * only when each segment's ends lie strictly on opposite sides of the other, so links meeting
	 * at a shared node never count.
	 */
	private static int crossings(GraphFixture g) {
		Object[] links = g.links.values().toArray();
		int count = 0;
		for (int i = 0; i < links.length; i++) {
			for (int j = i + 1; j < links.length; j++) {
				IlvPoint[] s = ((IlvLinkImage) links[i]).getLinkPoints(null);
				IlvPoint[] t = ((IlvLinkImage) links[j]).getLinkPoints(null);
				IlvPoint a = s[0], b = s[s.length - 1], c = t[0], d = t[t.length - 1];
				if (orient(c, d, a) * orient(c, d, b) < 0 && orient(a, b, c) * orient(a, b, d) < 0) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void wheelGetsItsRimAsARingAroundTheHubWithoutCrossings() throws Exception {
		GraphFixture g = new GraphFixture("H-1", "H-2", "H-3", "H-4", "H-5", "H-6",
				"1-2", "2-3", "3-4", "4-5", "5-6", "6-1");
		IlvTopologicalMeshLayout layout = new IlvTopologicalMeshLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		assertEquals(5, layout.performLayout().getCode());

		// The enumeration is copied into a set so the comparison with the rim ignores order.
		Set<Object> exterior = new HashSet<Object>();
		for (Enumeration e = layout.getExteriorNodes(); e.hasMoreElements();) {
			exterior.add(e.nextElement());
		}
		Set<Object> rim = new HashSet<Object>();
		float x = 0, y = 0;
		for (int i = 1; i <= 6; i++) {
			rim.add(g.node("" + i));
			assertTrue(layout.isExteriorNode(g.node("" + i)));
			// Adding each centre divided by 6 gives the mean of the six rim centres.
			x += center(g, "" + i).x / 6;
			y += center(g, "" + i).y / 6;
		}
		assertEquals(rim, exterior);
		assertFalse(layout.isExteriorNode(g.node("H")));
		IlvPoint ringCenter = new IlvPoint(x, y);
		IlvPoint hub = center(g, "H");
		// Node 1's distance from that mean sets the radius, which must exceed 20, and every other
		// rim node must lie at the same distance within 0.5.
		double radius = Math.hypot(center(g, "1").x - x, center(g, "1").y - y);
		assertTrue(radius > 20);
		for (int i = 2; i <= 6; i++) {
			assertEquals(radius, Math.hypot(center(g, "" + i).x - x, center(g, "" + i).y - y), 0.5);
		}
		// The hub must lie less than half a radius from the centre of the ring.
		assertTrue(Math.hypot(hub.x - ringCenter.x, hub.y - ringCenter.y) < radius / 2);
		assertEquals(0, crossings(g));
	}

	@Test
	public void aGraphWithoutCycleIsRejected() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C", "B-D");
		IlvTopologicalMeshLayout layout = new IlvTopologicalMeshLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		try {
			layout.performLayout();
			fail();
		} catch (IlvInappropriateGraphException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("no cycle found"));
		}
	}

	@Test
	public void startingNodeComesBackThroughTheGrapher() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C", "C-A");
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvTopologicalMeshLayout layout = new IlvTopologicalMeshLayout();
		layout.attach(adapter);
		layout.setStartingNode(g.node("B"));
		// Writes the layout's parameters into named properties of the grapher, and the returned
		// prefix identifies them for the copy.
		String prefix = adapter.saveParametersToNamedProperties(layout, true);

		GraphFixture g2 = new GraphFixture("A-B", "B-C", "C-A");
		// Copies those properties to a second, identical graph; loading them must resolve the
		// starting node to g2's own B rather than g's.
		NamedPropertiesIO.copy(g, g2, prefix);
		IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g2.grapher);
		IlvTopologicalMeshLayout layout2 = new IlvTopologicalMeshLayout();
		layout2.attach(adapter2);
		assertTrue(adapter2.loadParametersFromNamedProperties(layout2));
		assertEquals(g2.node("B"), layout2.getStartingNode());
	}

	@Test
	public void rejectsAnUnknownPlacementAlgorithmWithItsMessage() {
		try {
			// 9 is rejected directly by the setter, with exactly this message.
			new IlvTopologicalMeshLayout().setNodesPlacementAlgorithm(9);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Unsupported layout option: 9", e.getMessage());
		}
	}
}
