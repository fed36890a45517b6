/*
 * Tests the random layout. Every node must land inside a given region. A fixed seed must reproduce
 * the same drawing, while a preserved fixed node keeps its box under a new seed. An unsupported
 * link style must be refused with a set message.
 */
package ilog.views.eclipse.graphlayout.runtime.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;

import org.junit.Test;

public class IlvRandomLayoutTest {

	/**
	 * Shared setup: attaches a new random layout to the fixture's grapher through an adapter.
	 */
	private static IlvRandomLayout layout(GraphFixture g) {
		IlvRandomLayout layout = new IlvRandomLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		return layout;
	}

	@Test
	public void placesEveryNodeInsideTheRegion() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "A-C", "B-D", "C-E", "E-F");
		IlvRandomLayout layout = layout(g);
		IlvRect region = new IlvRect(500, 500, 300, 200);
		layout.setLayoutRegion(region);
		assertEquals(5, layout.performLayout().getCode());
		for (String n : g.nodes.keySet()) {
			IlvRect b = g.box(n);
			// The whole node box, not only its corner, must fall inside the 300 by 200 region
			// starting at (500, 500).
			assertTrue(n + " " + b, region.contains(b));
		}
	}

	@Test
	public void sameSeedAndRegionGiveSameDrawingAndFixedNodesStay() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C");
		IlvRandomLayout layout = layout(g);
		layout.setLayoutRegion(new IlvRect(0, 0, 500, 500));
		layout.setUseSeedValueForRandomGenerator(true);
		layout.setSeedValueForRandomGenerator(42);
		// Both runs use the same arguments and seed 42, so B must get the same box twice.
		layout.performLayout(true, true);
		IlvRect first = g.box("B");
		layout.performLayout(true, true);
		assertEquals(first, g.box("B"));

		layout.setPreserveFixedNodes(true);
		layout.setFixed(g.node("A"), true);
		IlvRect fixed = g.box("A");
		// With seed 7, B must move away from its first box, which shows the seed drives placement.
		// A, fixed and preserved, must keep the box it had before.
		layout.setSeedValueForRandomGenerator(7);
		layout.performLayout(true, true);
		assertEquals(fixed, g.box("A"));
		assertFalse(first.equals(g.box("B")));
	}

	@Test
	public void rejectsUnknownLinkStyleWithItsMessage() {
		try {
			new IlvRandomLayout().setLinkStyle(7);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Unsupported link style: 7.", e.getMessage());
		}
	}
}
