/*
 * Checks IlvDefaultLayoutProvider on a nested grapher. A subgraph with no preferred layout of its
 * own gets a new layout of its parent's class, attached to the subgraph model, and PerformLayout
 * lays out every level. A second test saves the preferred layouts of both levels as named
 * properties and copies them onto an identical nested grapher. It then loads them into a fresh
 * provider and checks that each level gets back its class and seed.
 */
package ilog.views.eclipse.graphlayout.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;

import org.junit.Test;

public class IlvDefaultLayoutProviderTest {

	/** A grapher with nodes A and S, S being a grapher holding X-Y. */
	private static GraphFixture nested(GraphFixture sub) {
		GraphFixture top = new GraphFixture();
		top.node("A");
		// The subgrapher is itself a node of the top grapher. It is put into the map by hand so
		// that link("A-S") finds it instead of creating a new rectangle.
		top.grapher.addNode(sub.grapher, false);
		top.nodes.put("S", sub.grapher);
		top.link("A-S");
		return top;
	}

	@Test
	public void subgraphGetsACopyOfItsParentLayoutAndAllLevelsAreLaidOut() throws Exception {
		GraphFixture sub = new GraphFixture("X-Y");
		GraphFixture top = nested(sub);
		IlvGrapherAdapter model = new IlvGrapherAdapter(top.grapher);
		IlvGraphModel subModel = model.getGraphModel(sub.grapher);
		assertSame(model, subModel.getParentModel());

		IlvDefaultLayoutProvider provider = new IlvDefaultLayoutProvider();
		IlvRandomLayout layout = new IlvRandomLayout();
		layout.setLayoutRegion(new IlvRect(1000, 1000, 100, 100));
		provider.setPreferredLayout(model, layout);
		IlvGraphLayout subLayout = provider.getGraphLayout(subModel);
		assertTrue(subLayout instanceof IlvRandomLayout);
		assertNotSame(layout, subLayout);
		assertSame(subModel, subLayout.getGraphModel());

		assertEquals(5, IlvGraphLayout.PerformLayout(model, provider, true, true, true));
		// Both X in the subgraph and A at the top end inside the region set only on the parent
		// layout, so the subgraph's copy carries that region.
		assertTrue(new IlvRect(1000, 1000, 100, 100).contains(sub.box("X")));
		assertTrue(new IlvRect(1000, 1000, 100, 100).contains(top.box("A")));
	}

	@Test
	public void preferredLayoutsAreSavedAndLoadedThroughAStream() throws Exception {
		GraphFixture sub = new GraphFixture("X-Y");
		GraphFixture top = nested(sub);
		IlvGrapherAdapter model = new IlvGrapherAdapter(top.grapher);
		IlvDefaultLayoutProvider provider = new IlvDefaultLayoutProvider();
		provider.setPreferredLayout(model, new IlvRandomLayout());
		IlvRandomLayout subLayout = new IlvRandomLayout();
		subLayout.setSeedValueForRandomGenerator(9);
		IlvGrapherAdapter subModel = (IlvGrapherAdapter) model.getGraphModel(sub.grapher);
		provider.setPreferredLayout(subModel, subLayout);
		assertTrue(model.savePreferredLayoutsToNamedProperties(provider, true, false, true));

		GraphFixture sub2 = new GraphFixture("X-Y");
		GraphFixture top2 = nested(sub2);
		// Only the properties under each model's preferred-layout prefix are copied, level by
		// level, onto the matching fresh grapher.
		NamedPropertiesIO.copy(top, top2, model.getPreferredLayoutPropertyPrefix());
		NamedPropertiesIO.copy(sub, sub2, subModel.getPreferredLayoutPropertyPrefix());
		IlvGrapherAdapter model2 = new IlvGrapherAdapter(top2.grapher);
		IlvDefaultLayoutProvider provider2 = new IlvDefaultLayoutProvider();
		assertTrue(model2.loadPreferredLayoutsFromNamedProperties(provider2, true, true));
		IlvGraphLayout loaded = provider2.getPreferredLayout(model2.getGraphModel(sub2.grapher));
		assertTrue(loaded instanceof IlvRandomLayout);
		assertEquals(9, loaded.getSeedValueForRandomGenerator());
		assertTrue(provider2.getPreferredLayout(model2) instanceof IlvRandomLayout);
		// The parent layout never had a seed set and loads with 0, while the subgraph keeps its 9.
		assertEquals(0, provider2.getPreferredLayout(model2).getSeedValueForRandomGenerator());
	}
}
