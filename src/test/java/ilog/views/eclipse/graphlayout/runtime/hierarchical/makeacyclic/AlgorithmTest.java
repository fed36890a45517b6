/*
 * Runs the make-acyclic Algorithm directly on small HMAGraphs. The tests check that it reverses as
 * few cheap edges as needed to break cycles and keeps the node and edge counts and the degrees.
 * With topological ordering on, they also check that it numbers the nodes along every edge.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlgorithmTest {

	/** Counts the edges whose direction differs from the one they were created with. */
	private static int reversed(HMAEdge[] edges, HMANode[] sources) {
		int n = 0;
		for (int i = 0; i < edges.length; i++)
			if (edges[i].getHMASource() != sources[i])
				n++;
		return n;
	}

	@Test
	public void cycleIsBrokenAndGraphRestored() {
		HMAGraph graph = new HMAGraph();
		HMANode[] nodes = new HMANode[4];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new HMANode();
			graph.addNode(nodes[i]);
		}
		// 0 -> 1 -> 2 -> 0 is a cycle, 2 -> 3 hangs off it
		int[][] ends = { { 0, 1 }, { 1, 2 }, { 2, 0 }, { 2, 3 } };
		HMAEdge[] edges = new HMAEdge[ends.length];
		HMANode[] sources = new HMANode[ends.length];
		for (int i = 0; i < ends.length; i++) {
			edges[i] = new HMAEdge(1f);
			sources[i] = nodes[ends[i][0]];
			graph.addEdge(edges[i], nodes[ends[i][0]], nodes[ends[i][1]]);
		}
		Algorithm algorithm = new Algorithm(graph, null, null);
		algorithm.setTopologicalOrdering(true);
		algorithm.run();

		assertEquals(4, graph.getNumberOfNodes());
		assertEquals(4, graph.getNumberOfEdges());
		// Breaking the single cycle 0-1-2-0 must take exactly one reversal.
		assertEquals(1, reversed(edges, sources));
		// the topological numbers follow every edge
		for (int i = 0; i < edges.length; i++)
			assertTrue(edges[i].getHMASource().getOrderingNumber() < edges[i].getHMATarget().getOrderingNumber());
		// the degrees still match the edges
		int degrees = 0;
		for (int i = 0; i < nodes.length; i++)
			degrees += nodes[i].getIndegree() + nodes[i].getOutdegree();
		// Each edge adds one to its source's outdegree and one to its target's indegree, so the
		// sum of degrees is twice the edge count: 8 here.
		assertEquals(2 * edges.length, degrees);
	}

	@Test
	public void selfLoopNodeIsNumbered() {
		HMAGraph graph = new HMAGraph();
		HMANode a = new HMANode();
		HMANode b = new HMANode();
		graph.addNode(a);
		graph.addNode(b);
		graph.addEdge(new HMAEdge(1f), a, a);
		graph.addEdge(new HMAEdge(1f), a, b);
		Algorithm algorithm = new Algorithm(graph, null, null);
		algorithm.setTopologicalOrdering(true);
		algorithm.run();
		// The self loop on a is neither dropped nor reversed into a conflict. a is numbered 0
		// before b, and a's indegree of 1 comes from the loop alone.
		assertEquals(0, a.getOrderingNumber());
		assertEquals(1, b.getOrderingNumber());
		assertEquals(2, graph.getNumberOfEdges());
		assertEquals(1, a.getIndegree());
	}

	@Test
	public void twoCycleReversesOneEdgeInPlace() {
		HMAGraph graph = new HMAGraph();
		HMANode a = new HMANode();
		HMANode b = new HMANode();
		graph.addNode(a);
		graph.addNode(b);
		HMAEdge ab = new HMAEdge(1f);
		HMAEdge ba = new HMAEdge(5f);
		graph.addEdge(ab, a, b);
		graph.addEdge(ba, b, a);
		new Algorithm(graph, null, null).run();
		// the cheaper edge is turned, so both now run from b to a
		assertEquals(b, ab.getHMASource());
		assertEquals(b, ba.getHMASource());
		// After ab is turned, b has both edges out and a has both edges in.
		assertEquals(2, b.getOutdegree());
		assertEquals(2, a.getIndegree());
		assertEquals(0, a.getOutdegree());
	}
}
