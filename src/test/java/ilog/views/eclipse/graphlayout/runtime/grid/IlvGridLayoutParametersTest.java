/*
 * Sets grid layout parameters, saves them as named properties and copies those properties into a
 * second grapher through an IVL stream. It then loads them into a fresh layout and checks each
 * value. That covers the global and per-node alignment, the offsets, the margins, the row limit
 * and the node comparator.
 */
package ilog.views.eclipse.graphlayout.runtime.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.NamedPropertiesIO;

import org.junit.Test;

public class IlvGridLayoutParametersTest {

	@Test
	public void parametersAndPredefinedOrderingComeBackThroughTheGrapher() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C");
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvGridLayout layout = new IlvGridLayout();
		layout.attach(adapter);
		layout.setLayoutMode(IlvGridLayout.TILE_TO_COLUMNS);
		layout.setGlobalHorizontalAlignment(IlvGridLayout.MIXED);
		layout.setHorizontalAlignment(g.node("B"), IlvGridLayout.RIGHT);
		layout.setHorizontalGridOffset(55);
		layout.setTopMargin(2);
		layout.setMaxNumberOfNodesPerRowOrColumn(4);
		layout.setNodeComparator(IlvGridLayout.DESCENDING_AREA);
		// The prefix returned names the saved properties, and the copy must use the same prefix.
		String prefix = adapter.saveParametersToNamedProperties(layout, false);

		GraphFixture g2 = new GraphFixture("A-B", "B-C");
		// The second fixture has the same links, so nodes and links pair by name in the copy.
		NamedPropertiesIO.copy(g, g2, prefix);
		IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g2.grapher);
		IlvGridLayout layout2 = new IlvGridLayout();
		layout2.attach(adapter2);
		// Loading reports true when parameters were found on the grapher.
		assertTrue(adapter2.loadParametersFromNamedProperties(layout2));

		assertEquals(IlvGridLayout.TILE_TO_COLUMNS, layout2.getLayoutMode());
		assertEquals(IlvGridLayout.MIXED, layout2.getGlobalHorizontalAlignment());
		assertEquals(IlvGridLayout.RIGHT, layout2.getHorizontalAlignment(g2.node("B")));
		// Node A was never set and reads back CENTER, so the copy added no alignment for it.
		assertEquals(IlvGridLayout.CENTER, layout2.getHorizontalAlignment(g2.node("A")));
		assertEquals(55, layout2.getHorizontalGridOffset(), 0);
		assertEquals(2, layout2.getTopMargin(), 0);
		assertEquals(4, layout2.getMaxNumberOfNodesPerRowOrColumn());
		// the ordering read back is the shared instance, not a copy
		assertSame(IlvGridLayout.DESCENDING_AREA, layout2.getNodeComparator());
	}
}
