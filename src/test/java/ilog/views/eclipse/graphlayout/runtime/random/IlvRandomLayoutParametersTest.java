package ilog.views.eclipse.graphlayout.runtime.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.NamedPropertiesIO;

import org.junit.Test;

public class IlvRandomLayoutParametersTest {

	@Test
	public void parametersComeBackThroughTheGrapher() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C");
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvRandomLayout layout = new IlvRandomLayout();
		layout.attach(adapter);
		layout.setLinkStyle(IlvRandomLayout.NO_RESHAPE_STYLE);
		layout.setSeedValueForRandomGenerator(17);
		layout.setUseSeedValueForRandomGenerator(true);
		layout.setAllowedTime(1234);
		layout.setLayoutRegion(new IlvRect(10, 20, 300, 400));
		layout.setPreserveFixedNodes(true);
		layout.setFixed(g.node("B"), true);
		String prefix = adapter.saveParametersToNamedProperties(layout, false);
		assertNotNull(prefix);

		GraphFixture g2 = new GraphFixture("A-B", "B-C");
		NamedPropertiesIO.copy(g, g2, prefix);
		IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g2.grapher);
		IlvRandomLayout layout2 = new IlvRandomLayout();
		layout2.attach(adapter2);
		assertTrue(adapter2.loadParametersFromNamedProperties(layout2));

		assertEquals(IlvRandomLayout.NO_RESHAPE_STYLE, layout2.getLinkStyle());
		assertEquals(17, layout2.getSeedValueForRandomGenerator());
		assertTrue(layout2.isUseSeedValueForRandomGenerator());
		assertEquals(1234, layout2.getAllowedTime());
		assertEquals(new IlvRect(10, 20, 300, 400), layout2.getLayoutRegion());
		assertTrue(layout2.isPreserveFixedNodes());
		assertTrue(layout2.isFixed(g2.node("B")));
		assertFalse(layout2.isFixed(g2.node("A")));
	}

	@Test
	public void noSavedParametersAndRemoval() throws Exception {
		GraphFixture g = new GraphFixture("A-B");
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvRandomLayout layout = new IlvRandomLayout();
		layout.attach(adapter);
		assertFalse(adapter.loadParametersFromNamedProperties(layout));

		layout.setSeedValueForRandomGenerator(5);
		String prefix = adapter.saveParametersToNamedProperties(layout, true);
		adapter.removeParametersFromNamedProperties();
		assertEquals(null, g.grapher.getNamedProperty(prefix));
		assertEquals(null, g.node("A").getNamedProperty(
				ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil.GetNodePropertyName(prefix)));
		assertFalse(adapter.loadParametersFromNamedProperties(new IlvRandomLayout()));
	}

	@Test
	public void autoLayoutRunsWhenANodeMovesAndStopsWhenTurnedOff() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C");
		IlvRandomLayout layout = new IlvRandomLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		layout.setLayoutRegion(new IlvRect(0, 0, 200, 200));
		layout.performLayout();
		layout.setAutoLayout(true);

		g.at("A", 1000, 1000);
		assertTrue(new IlvRect(0, 0, 200, 200).contains(g.box("A")));
		assertTrue(layout.isAutoLayout());

		layout.setAutoLayout(false);
		g.at("A", 1000, 1000);
		assertEquals(new IlvRect(1000, 1000, 20, 20), g.box("A"));

		// a handler takes the place of the layout run
		final java.util.List<Object> handled = new java.util.ArrayList<Object>();
		layout.setAutoLayoutHandler(new ilog.views.eclipse.graphlayout.runtime.IlvAutoLayoutHandler() {
			public void performAutoLayout(Object l, Object args) {
				handled.add(l);
			}
		});
		layout.setAutoLayout(true);
		g.at("B", 900, 900);
		assertEquals(1, handled.size());
		assertEquals(layout, handled.get(0));
		assertEquals(new IlvRect(1000, 1000, 20, 20), g.box("A"));
	}
}
