/*
 * Checks auto layout across many layout classes. After one explicit run, moving a node while auto
 * layout is on starts exactly one more run. Once auto layout is off, a move starts none and the
 * node stays exactly where it was put. A second test checks that a registered auto-layout handler
 * is called in place of the layout, leaving the moved node where it was dropped.
 */
package ilog.views.eclipse.graphlayout.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;
import ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvUniformLengthEdgesLayout;

import org.junit.Test;

public class AutoLayoutTest {

	@Test
	public void movingANodeLaysTheGraphOutAgainUntilAutoLayoutIsTurnedOff() throws Exception {
		IlvGraphLayout[] layouts = {new IlvTreeLayout(), new IlvHierarchicalLayout(), new IlvGridLayout(),
				new IlvLinkLayout(), new IlvRandomLayout(), new IlvSpringEmbedderLayout(),
				new IlvUniformLengthEdgesLayout(), new IlvMultipleLayout(new IlvGridLayout(), null),
				new IlvRecursiveLayout(new IlvTreeLayout())};
		for (IlvGraphLayout layout : layouts) {
			String name = layout.getClass().getSimpleName();
			GraphFixture g = new GraphFixture("A-B", "A-C", "C-D");
			layout.attach(new IlvGrapherAdapter(g.grapher));
			// A one-element array, so that the lambda can increment a counter it captures.
			final int[] runs = {0};
			layout.addGraphLayoutEventListener(e -> {
				if (e.isLayoutStarted()) {
					runs[0]++;
				}
			});
			layout.performLayout(true, true);
			layout.setAutoLayout(true);

			g.at("B", 1000, 1000);
			// Two runs: the explicit performLayout plus the one that moving B set off.
			assertEquals(name, 2, runs[0]);
			assertTrue(name, layout.isAutoLayout());
			if (!(layout instanceof IlvLinkLayout)) {
				// a layout that places nodes takes the moved node back
				assertNotEquals(name, new IlvRect(1000, 1000, 20, 20), g.box("B"));
			}

			layout.setAutoLayout(false);
			g.at("B", 2000, 2000);
			assertEquals(name, 2, runs[0]);
			// Nothing has run, so B's box is exactly the fixture's 20 by 20 box at the new corner.
			assertEquals(name, new IlvRect(2000, 2000, 20, 20), g.box("B"));
		}
	}

	@Test
	public void aHandlerRunsInPlaceOfTheLayout() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "A-C");
		IlvGridLayout layout = new IlvGridLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		layout.performLayout(true, true);
		final Object[] handled = new Object[1];
		// The handler only records the layout it receives, so B staying at 1000, 1000 below shows
		// the layout itself did not run.
		layout.setAutoLayoutHandler((l, args) -> handled[0] = l);
		layout.setAutoLayout(true);

		g.at("B", 1000, 1000);
		assertEquals(layout, handled[0]);
		assertEquals(new IlvRect(1000, 1000, 20, 20), g.box("B"));
	}
}
