/*
 * Tests the recursive layout on a top grapher that holds two nested graphers, S1 and S2, joined by
 * a link. The tests cover laying out each level with the layout a provider names, copying a
 * reference layout per level, refusing per-subgraph layouts outside the internal mode, and
 * carrying on after one subgraph's layout fails. They also check that a copy made in each mode
 * draws the same as its original. Reference drawings made by running a layout on a lone copy of a
 * graph serve as the expected boxes.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEventListener;
import ilog.views.eclipse.graphlayout.runtime.IlvDefaultLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.graphic.IlvPolylineLinkImage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IlvRecursiveLayoutTest {

	/** A grapher holding S1 (P-Q, P-R) and S2 (U, V, W), with a link from P to U. */
	private static GraphFixture nested(GraphFixture s1, GraphFixture s2) {
		GraphFixture top = new GraphFixture();
		// The two fixture graphers become nodes of the top grapher. The link from P crosses from
		// the first nested grapher into the second.
		top.grapher.addNode(s1.grapher, false);
		top.grapher.addNode(s2.grapher, false);
		top.grapher.addLink(new IlvPolylineLinkImage(s1.node("P"), s2.node("U"), true, null), false);
		return top;
	}

	private static GraphFixture s1() {
		return new GraphFixture("P-Q", "P-R");
	}

	private static GraphFixture s2() {
		GraphFixture s2 = new GraphFixture();
		s2.node("U");
		s2.node("V");
		s2.node("W");
		return s2;
	}

	/**
	 * Attaches and runs a layout on its own; used to build the reference drawings compared against
	 * the nested ones.
	 */
	private static void layOut(IlvGraphLayout layout, GraphFixture g) throws Exception {
		layout.attach(new IlvGrapherAdapter(g.grapher));
		layout.performLayout();
	}

	@Test
	public void eachNestedGrapherIsLaidOutByItsOwnLayoutThenTheTop() throws Exception {
		GraphFixture s1 = s1();
		GraphFixture s2 = s2();
		GraphFixture top = nested(s1, s2);
		// the same graphs laid out alone
		GraphFixture t1 = s1();
		layOut(new IlvTreeLayout(), t1);
		GraphFixture t2 = s2();
		layOut(new IlvGridLayout(), t2);

		// Adapter for the top grapher. getGraphModel gives the models of the nested graphers,
		// which the provider maps to their own layouts.
		IlvGrapherAdapter model = new IlvGrapherAdapter(top.grapher);
		IlvDefaultLayoutProvider provider = new IlvDefaultLayoutProvider();
		IlvRandomLayout topLayout = new IlvRandomLayout();
		IlvRect region = new IlvRect(1000, 1000, 400, 400);
		// The random top layout must keep the nested graphers, placed as nodes, inside the 400 by
		// 400 region at (1000, 1000).
		topLayout.setLayoutRegion(region);
		provider.setPreferredLayout(model, topLayout);
		provider.setPreferredLayout(model.getGraphModel(s1.grapher), new IlvTreeLayout());
		provider.setPreferredLayout(model.getGraphModel(s2.grapher), new IlvGridLayout());
		final IlvRecursiveLayout layout = new IlvRecursiveLayout(provider);
		layout.attach(model);
		final List<String> order = new ArrayList<String>();
		// At every step the report names the layout running at that moment. Keeping only first
		// sightings gives the order in which layouts were first seen.
		layout.addGraphLayoutEventListener(new GraphLayoutEventListener() {
			public void layoutStepPerformed(GraphLayoutEvent e) {
				IlvGraphLayout l = ((IlvRecursiveLayoutReport) layout.getLayoutReport()).getCurrentlyRunningLayout();
				String name = (l == null) ? null : l.getClass().getSimpleName();
				if (name != null && !order.contains(name)) {
					order.add(name);
				}
			}
		});

		assertEquals(5, layout.performLayout().getCode());
		// The random top layout must be the last one first seen, so both nested graphers are laid
		// out before the top level.
		assertEquals("IlvRandomLayout", order.get(order.size() - 1));
		assertTrue(order.toString(), order.contains("IlvTreeLayout") && order.contains("IlvGridLayout"));
		// Nested node boxes must equal those from running the same layout on a lone copy, node for
		// node.
		for (String n : s1.nodes.keySet()) {
			assertEquals(n, t1.box(n), s1.box(n));
		}
		for (String n : s2.nodes.keySet()) {
			assertEquals(n, t2.box(n), s2.box(n));
		}
		assertTrue(region.contains(s1.grapher.boundingBox(null)));
		assertTrue(region.contains(s2.grapher.boundingBox(null)));
	}

	@Test
	public void referenceLayoutLaysOutEachLevelWithACopyOfItsParameters() throws Exception {
		GraphFixture s1 = s1();
		GraphFixture top = nested(s1, s2());
		IlvTreeLayout reference = new IlvTreeLayout();
		IlvRecursiveLayout layout = new IlvRecursiveLayout(reference);
		layout.attach(new IlvGrapherAdapter(top.grapher));
		// The offset is set only after attach. This checks that the per-level copies take the
		// reference's parameters as they stand when the layout runs.
		reference.setSiblingOffset(77);
		GraphFixture t1 = s1();
		IlvTreeLayout alone = new IlvTreeLayout();
		alone.setSiblingOffset(77);
		layOut(alone, t1);

		assertEquals(5, layout.performLayout().getCode());
		// getLayout gives the layout used for S1. It must be a separate object from the reference
		// that still carries the offset of 77.
		IlvTreeLayout sub = (IlvTreeLayout) layout.getLayout(s1.grapher);
		assertNotSame(reference, sub);
		assertEquals(77f, sub.getSiblingOffset(), 0f);
		for (String n : s1.nodes.keySet()) {
			assertEquals(n, t1.box(n), s1.box(n));
		}
	}

	@Test
	public void settingASubgraphLayoutOutsideTheInternalProviderModeIsRefused() {
		GraphFixture s1 = s1();
		// Built from a reference layout, so setLayout for a subgraph must throw with the exact
		// message below.
		IlvRecursiveLayout layout = new IlvRecursiveLayout(new IlvTreeLayout());
		layout.attach(new IlvGrapherAdapter(nested(s1, s2()).grapher));
		try {
			layout.setLayout(s1.grapher, new IlvGridLayout());
			fail();
		} catch (RuntimeException e) {
			assertEquals("Layouts of subgraphs can be set only in the internal provider mode.", e.getMessage());
		}
	}

	@Test
	public void aFailedLayoutOfOneSubgraphLeavesTheNextLayoutToAllSubgraphs() throws Exception {
		GraphFixture s1 = s1();
		GraphFixture s2 = s2();
		IlvRecursiveLayout layout = new IlvRecursiveLayout();
		layout.attach(new IlvGrapherAdapter(nested(s1, s2).grapher));
		// setLayout is accepted here, unlike in the reference mode above. null takes the place of
		// the top level, alongside S1 and S2.
		layout.setLayout(null, new IlvGridLayout());
		// a bus layout finds no bus in S1 and fails
		layout.setLayout(s1.grapher, new IlvBusLayout());
		layout.setLayout(s2.grapher, new IlvGridLayout());
		try {
			// The run from S1 alone must surface the bus layout's failure as an
			// IlvGraphLayoutException.
			layout.performLayout(s1.grapher, true, false, false);
			fail();
		} catch (IlvGraphLayoutException e) {
		}
		// S1 gets a layout that works, and all of S2's nodes are stacked at (0, 0). After the full
		// run, the grid layout must have pulled U, V and W apart, so the earlier failure does not
		// stop the later layouts.
		layout.setLayout(s1.grapher, new IlvTreeLayout());
		s2.at("V", 0, 0).at("W", 0, 0).at("U", 0, 0);

		assertEquals(5, layout.performLayout().getCode());
		assertFalse(s2.box("U").intersects(s2.box("V")));
		assertFalse(s2.box("V").intersects(s2.box("W")));
	}

	/**
	 * Each call gives a new tree layout with a sibling offset of 77, so every level and every copy
	 * gets its own instance with equal parameters.
	 */
	private static IlvTreeLayout tree() {
		IlvTreeLayout tree = new IlvTreeLayout();
		tree.setSiblingOffset(77);
		return tree;
	}

	/** Lays out a fresh nested grapher; returns the boxes of the nested graphers and their nodes. */
	private static List<IlvRect> layOutNested(IlvRecursiveLayout layout, IlvDefaultLayoutProvider provider)
			throws Exception {
		GraphFixture s1 = s1();
		GraphFixture s2 = s2();
		IlvGrapherAdapter model = new IlvGrapherAdapter(nested(s1, s2).grapher);
		// In the specified provider mode, the provider holds the top layout, and it is set here
		// before attach.
		if (layout.getLayoutMode() == IlvRecursiveLayout.SPECIFIED_PROVIDER_MODE) {
			provider.setPreferredLayout(model, tree());
		}
		layout.attach(model);
		// In the internal mode, layouts are given per level on the recursive layout itself, after
		// attach. The reference mode needs neither step.
		if (layout.getLayoutMode() == IlvRecursiveLayout.INTERNAL_PROVIDER_MODE) {
			layout.setLayout(null, tree());
			layout.setLayout(s1.grapher, tree());
			layout.setLayout(s2.grapher, new IlvGridLayout());
		}
		layout.performLayout();
		// Box lists from two runs are compared as wholes, so both runs must visit the graphers and
		// nodes in the same order.
		List<IlvRect> boxes = new ArrayList<IlvRect>();
		for (GraphFixture g : new GraphFixture[] {s1, s2}) {
			boxes.add(g.grapher.boundingBox(null));
			for (String n : g.nodes.keySet()) {
				boxes.add(g.box(n));
			}
		}
		return boxes;
	}

	@Test
	public void aCopyInEachModeLaysOutANestedGrapherAsTheOriginal() throws Exception {
		IlvDefaultLayoutProvider provider = new IlvDefaultLayoutProvider();
		// Covers each constructor form: from a reference layout, with no argument, from a
		// provider, and the recursive multiple layout.
		IlvRecursiveLayout[] originals = {new IlvRecursiveLayout(tree()), new IlvRecursiveLayout(),
				new IlvRecursiveLayout(provider), new IlvRecursiveMultipleLayout(tree(), null)};
		for (IlvRecursiveLayout original : originals) {
			IlvRecursiveLayout copy = (IlvRecursiveLayout) original.copy();
			assertEquals(original.getLayoutMode(), copy.getLayoutMode());
			// Each copy must keep its original's mode and, run on a fresh graph, give exactly the
			// original's boxes.
			assertEquals(layOutNested(original, provider), layOutNested(copy, provider));
		}
		// The auto-layout flag is checked on its own, since none of the runs above sets it.
		IlvRecursiveLayout auto = new IlvRecursiveLayout(tree());
		auto.setAutoLayout(true);
		assertTrue(((IlvRecursiveLayout) auto.copy()).isAutoLayout());
	}
}
