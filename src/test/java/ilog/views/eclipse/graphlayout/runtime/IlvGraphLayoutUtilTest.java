/*
 * Checks IlvGraphLayoutUtil's overlap, crossing, connectivity, tree and component helpers on small
 * drawings built with GraphFixture and wrapped in an IlvGrapherAdapter.
 */
package ilog.views.eclipse.graphlayout.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class IlvGraphLayoutUtilTest {

	@Test
	public void countsWhatTheDrawingHas() {
		// A(0,0) B(100,100) C(0,100) D(100,0): A-B crosses C-D; E overlaps A; F stands alone
		GraphFixture g = new GraphFixture("A-B", "C-D", "B-D").at("A", 0, 0).at("B", 100, 100)
				.at("C", 0, 100).at("D", 100, 0);
		g.node("E");
		g.node("F");
		g.at("E", 10, 10).at("F", 300, 300);
		IlvGrapherAdapter model = new IlvGrapherAdapter(g.grapher);

		assertEquals(1, IlvGraphLayoutUtil.ComputeNumberOfNodeOverlaps(model));
		// A-B and C-D meet at (50,50); B-D shares an end with each of them, and only one crossing
		// is expected, so links meeting at a shared end node are not counted.
		assertEquals(1, IlvGraphLayoutUtil.ComputeNumberOfLinkCrossings(model));
		assertFalse(IlvGraphLayoutUtil.IsConnected(model));
		assertTrue(IlvGraphLayoutUtil.IsTree(model, g.node("A")));
		// The new link closes the cycle A-B-D-C-A, so A no longer roots a tree.
		g.link("C-A");
		assertFalse(IlvGraphLayoutUtil.IsTree(model, g.node("A")));
	}

	@Test
	public void splitsIntoConnectedComponents() {
		GraphFixture g = new GraphFixture("A-B", "B-C", "D-E");
		g.node("F");
		IlvGrapherAdapter model = new IlvGrapherAdapter(g.grapher);

		IlvGraphModel components = IlvGraphLayoutUtil.GetConnectedComponents(model);
		assertEquals(3, components.getNodesCount());
		Set<Integer> sizes = new HashSet<Integer>();
		for (Enumeration e = components.getNodes(); e.hasMoreElements();) {
			IlvGraphModel c = (IlvGraphModel) e.nextElement();
			// Each component is encoded as nodes*10+links so the set can be compared regardless of
			// order: A-B-C gives 32, D-E gives 21 and F alone gives 10.
			sizes.add(c.getNodesCount() * 10 + c.getLinksCount());
		}
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(32, 21, 10)), sizes);

		GraphFixture connected = new GraphFixture("A-B");
		IlvGrapherAdapter m2 = new IlvGrapherAdapter(connected.grapher);
		// A graph that is already connected comes back as the very same model.
		assertSame(m2, IlvGraphLayoutUtil.GetConnectedComponents(m2));
	}
}
