/*
 * Tests the spring embedder. Run on a 3 by 3 grid scattered at random, it must give links of
 * similar length with no two nodes overlapping. An unknown link style must be refused with a set
 * message.
 */
package ilog.views.eclipse.graphlayout.runtime.springembedder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;

import java.util.Random;

import org.junit.Test;

public class IlvSpringEmbedderLayoutTest {

	/**
	 * Distance between the top-left corners of a link's two end nodes, found from the link name
	 * such as "A-B". It equals the center distance only while both nodes have the same size.
	 */
	private static double length(GraphFixture g, String link) {
		String[] ends = link.split("-");
		IlvRect a = g.box(ends[0]);
		IlvRect b = g.box(ends[1]);
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	@Test
	public void gridPlacedAtRandomGetsLinksOfSimilarLengthAndNoOverlap() throws Exception {
		// A 3 by 3 grid: the rows A-B-C, D-E-F and G-H-I, plus the links joining them into
		// columns.
		GraphFixture g = new GraphFixture("A-B", "B-C", "D-E", "E-F", "G-H", "H-I",
				"A-D", "D-G", "B-E", "E-H", "C-F", "F-I");
		// Seed 3 gives a repeatable scattered start inside a 600 by 600 square.
		Random random = new Random(3);
		for (String n : g.nodes.keySet()) {
			g.at(n, random.nextInt(600), random.nextInt(600));
		}
		IlvSpringEmbedderLayout layout = new IlvSpringEmbedderLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		layout.setUseSeedValueForRandomGenerator(true);
		assertEquals(5, layout.performLayout().getCode());

		double min = Double.MAX_VALUE, max = 0;
		for (String l : g.links.keySet()) {
			min = Math.min(min, length(g, l));
			max = Math.max(max, length(g, l));
		}
		// The longest link must be shorter than 1.5 times the shortest. For example, lengths of 40
		// and 59 pass, but 40 and 60 fail.
		assertTrue(min + " " + max, max < 1.5 * min);
		String[] names = g.nodes.keySet().toArray(new String[0]);
		for (int i = 0; i < names.length; i++) {
			for (int j = i + 1; j < names.length; j++) {
				assertFalse(names[i] + names[j], g.box(names[i]).intersects(g.box(names[j])));
			}
		}
	}

	@Test
	public void rejectsAnUnknownLinkStyleWithItsMessage() {
		try {
			new IlvSpringEmbedderLayout().setLinkStyle(5);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unsupported style option: 5", e.getMessage());
		}
	}
}
