package ilog.views.eclipse.graphlayout.runtime.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.NamedPropertiesIO;

import java.util.Collections;

import org.junit.Test;

public class IlvTreeLayoutParametersTest {

	@Test
	public void parametersComeBackThroughTheGrapher() throws Exception {
		String[] links = { "R-A", "R-B", "A-C", "B-D" };
		GraphFixture g = new GraphFixture(links);
		IlvGrapherAdapter adapter = new IlvGrapherAdapter(g.grapher);
		IlvTreeLayout layout = new IlvTreeLayout();
		layout.attach(adapter);
		layout.setLayoutMode(IlvTreeLayout.LEVEL);
		layout.setFlowDirection(8);
		layout.setGlobalLinkStyle(IlvTreeLayout.MIXED_STYLE);
		layout.setLinkStyle(g.links.get("A-C"), IlvTreeLayout.ORTHOGONAL_STYLE);
		layout.setSiblingOffset(55);
		layout.setAspectRatio(2.5f);
		layout.setPosition(new IlvPoint(100, 200), false);
		layout.setRoot(g.node("B"));
		layout.setAlignment(g.node("A"), IlvTreeLayout.EAST);
		layout.setEastWestNeighboring(g.node("C"), g.node("A"));
		layout.addAssociate(g.node("B"), g.node("D"));
		layout.setSubtreeBlockMargin(g.node("R"), IlvTreeLayout.NORTH, 12);
		String prefix = adapter.saveParametersToNamedProperties(layout, false);
		assertNotNull(prefix);

		GraphFixture g2 = new GraphFixture(links);
		NamedPropertiesIO.copy(g, g2, prefix);
		IlvGrapherAdapter adapter2 = new IlvGrapherAdapter(g2.grapher);
		IlvTreeLayout layout2 = new IlvTreeLayout();
		layout2.attach(adapter2);
		assertTrue(adapter2.loadParametersFromNamedProperties(layout2));

		assertEquals(IlvTreeLayout.LEVEL, layout2.getLayoutMode());
		assertEquals(8, layout2.getFlowDirection());
		assertEquals(IlvTreeLayout.MIXED_STYLE, layout2.getGlobalLinkStyle());
		assertEquals(IlvTreeLayout.ORTHOGONAL_STYLE, layout2.getLinkStyle(g2.links.get("A-C")));
		assertEquals(55, layout2.getSiblingOffset(), 0);
		assertEquals(2.5f, layout2.getAspectRatio(), 0);
		assertEquals(new IlvPoint(100, 200), layout2.getPosition());
		assertEquals(false, layout2.isRootPosition());
		assertEquals(Collections.singletonList(g2.node("B")), Collections.list(layout2.getSpecRoots()));
		assertEquals(IlvTreeLayout.EAST, layout2.getAlignment(g2.node("A")));
		assertEquals(g2.node("C"), layout2.getEastNeighbor(g2.node("A")));
		assertEquals(g2.node("B"), layout2.getAssociateParent(g2.node("D")));
		assertEquals(12, layout2.getSubtreeBlockMargin(g2.node("R"), IlvTreeLayout.NORTH), 0);
	}
}
