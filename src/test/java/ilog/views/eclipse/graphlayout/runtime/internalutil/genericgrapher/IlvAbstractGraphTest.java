/*
 * Checks that moving a node in an IlvAbstractGraph puts its top-left corner at the given point and
 * keeps its size, both directly and through IlvAbstractGraphAdapter. It also checks that a link
 * between two nodes is found from either end.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;

import java.util.Enumeration;

import org.junit.Test;

public class IlvAbstractGraphTest {

	@Test
	public void nodesMoveToTheGivenPointAndLinksAreSeenFromBothEnds() {
		IlvAbstractGraph graph = new IlvAbstractGraph(null);
		IlvAbstractNode a = new IlvAbstractNode(new IlvRect(10, 20, 30, 40));
		IlvAbstractNode b = new IlvAbstractNode(new IlvRect(0, 0, 5, 5));
		IlvAbstractNode c = new IlvAbstractNode(new IlvRect(0, 0, 5, 5));
		graph.addNode(a);
		graph.addNode(b);
		graph.addNode(c);
		graph.addLink(new IlvAbstractLink(a, b));

		graph.move(a, 100, 200);
		assertEquals(new IlvRect(100, 200, 30, 40), graph.boundingBox(a));
		// the adapter moves the same way
		new IlvAbstractGraphAdapter(graph).moveNode(a, -5, 7, false);
		assertEquals(new IlvRect(-5, 7, 30, 40), a.boundingBox());

		// The link was added from a to b, and it must also be found when asked from b to a.
		assertTrue(graph.isLinkBetween(b, a));
		assertFalse(graph.isLinkBetween(a, c));
		Enumeration neighbors = graph.getNeighbors(b);
		// b's only neighbor is a; c has no links.
		assertEquals(a, neighbors.nextElement());
		assertFalse(neighbors.hasMoreElements());
		assertEquals(1, graph.getLinksCount(a));
		assertEquals(0, graph.getLinksCount(c));
	}
}
