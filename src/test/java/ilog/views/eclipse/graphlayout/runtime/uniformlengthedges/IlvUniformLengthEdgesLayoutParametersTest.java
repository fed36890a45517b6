package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.NamedPropertiesIO;

import org.junit.Test;

public class IlvUniformLengthEdgesLayoutParametersTest {

	@Test
	public void parametersAndLinkLengthsComeBackThroughTheGrapher() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C");
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvUniformLengthEdgesLayout layout = new IlvUniformLengthEdgesLayout();
		layout.attach(adapter);
		layout.setLayoutMode(IlvUniformLengthEdgesLayout.FAST_MULTILEVEL_MODE);
		layout.setLinkStyle(IlvUniformLengthEdgesLayout.NO_RESHAPE_STYLE);
		layout.setAllowedNumberOfIterations(300);
		layout.setPreferredLinksLength(80);
		layout.setRespectNodeSizes(true);
		layout.setPreferredLength(g.links.get("B-C"), 150);
		String prefix = adapter.saveParametersToNamedProperties(layout, false);

		GraphFixture g2 = new GraphFixture("A-B", "B-C");
		NamedPropertiesIO.copy(g, g2, prefix);
		IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g2.grapher);
		IlvUniformLengthEdgesLayout layout2 = new IlvUniformLengthEdgesLayout();
		layout2.attach(adapter2);
		assertTrue(adapter2.loadParametersFromNamedProperties(layout2));

		assertEquals(IlvUniformLengthEdgesLayout.FAST_MULTILEVEL_MODE, layout2.getLayoutMode());
		assertEquals(IlvUniformLengthEdgesLayout.NO_RESHAPE_STYLE, layout2.getLinkStyle());
		assertEquals(300, layout2.getAllowedNumberOfIterations());
		assertEquals(80, layout2.getPreferredLinksLength(), 0);
		assertTrue(layout2.isRespectNodeSizes());
		assertEquals(150, layout2.getPreferredLength(g2.links.get("B-C")), 0);
		assertEquals(-1, layout2.getPreferredLength(g2.links.get("A-B")), 0);
	}
}
