/*
 * Tests the uniform-length-edges layout on small fixture graphs. The layout helper rebuilds the
 * shared graph and links fields from a seeded random 4 by 4 grid, and the tests then read those
 * fields after performLayout. The tests check link lengths near a target for each layout mode, a
 * per-link preferred length, fixed nodes kept in place in non-incremental mode, and rejection of a
 * negative iteration count.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class IlvUniformLengthEdgesLayoutTest {

	/**
	 * Reassigned by each call to layout, or directly by a test, so every test starts from a new
	 * graph.
	 */
	private GraphFixture graph;
	private List<IlvLinkImage> links;

	/** A 4 by 4 grid graph whose nodes are placed at random in a 400 by 400 square. */
	private IlvUniformLengthEdgesLayout layout(int mode) {
		graph = new GraphFixture();
		links = new ArrayList<IlvLinkImage>();
		// Seed 1 gives the same start positions on every run, keeping the length and overlap
		// checks repeatable.
		Random random = new Random(1);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				// Node names are the row digit then the column digit, so row 1 column 2 is "12".
				graph.at(i + "" + j, random.nextFloat() * 400, random.nextFloat() * 400);
			}
		}
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				// Horizontal neighbours first, then vertical: 12 plus 12 gives 24 links, and
				// links.get(0) is "00-01".
				if (j < 3) {
					links.add(graph.link(i + "" + j + "-" + i + "" + (j + 1)));
				}
				if (i < 3) {
					links.add(graph.link(i + "" + j + "-" + (i + 1) + "" + j));
				}
			}
		}
		IlvUniformLengthEdgesLayout layout = new IlvUniformLengthEdgesLayout();
		layout.attach(new IlvGrapherAdapter(graph.grapher));
		layout.setLayoutMode(mode);
		return layout;
	}

	/**
	 * Measures centre-to-centre distance of the end nodes' bounding boxes, not the drawn link
	 * path.
	 */
	private double length(IlvLinkImage link) {
		IlvRect from = link.getFrom().boundingBox(null);
		IlvRect to = link.getTo().boundingBox(null);
		return Math.hypot(from.centerX() - to.centerX(), from.centerY() - to.centerY());
	}

	@Test(timeout = 60000)
	public void eachModeGivesLinksCloseToThePreferredLengthWithoutOverlaps() throws Exception {
		int[] modes = { IlvUniformLengthEdgesLayout.INCREMENTAL_MODE,
				IlvUniformLengthEdgesLayout.FAST_MULTILEVEL_MODE,
				IlvUniformLengthEdgesLayout.NON_INCREMENTAL_MODE };
		for (int mode : modes) {
			IlvUniformLengthEdgesLayout layout = layout(mode);
			IlvUniformLengthEdgesLayoutReport report = (IlvUniformLengthEdgesLayoutReport) layout.performLayout();
			assertEquals("mode " + mode, 5, report.getCode());
			assertTrue(report.getNumberOfIterations() > 0);
			for (IlvLinkImage link : links) {
				// A delta of 15 accepts any length from 45 to 75.
				assertEquals("mode " + mode, 60, length(link), 15);
			}
			List<IlvGraphic> nodes = new ArrayList<IlvGraphic>(graph.nodes.values());
			// Starting j at i + 1 checks each unordered pair of nodes once.
			for (int i = 0; i < nodes.size(); i++) {
				for (int j = i + 1; j < nodes.size(); j++) {
					assertFalse("mode " + mode,
							nodes.get(i).boundingBox(null).intersects(nodes.get(j).boundingBox(null)));
				}
			}
		}
	}

	@Test(timeout = 60000)
	public void aLinkWithItsOwnPreferredLengthIsLonger() throws Exception {
		IlvUniformLengthEdgesLayout layout = layout(IlvUniformLengthEdgesLayout.INCREMENTAL_MODE);
		layout.setPreferredLength(links.get(0), 150);
		layout.performLayout();
		// Link 0 must land between 130 and 170, and every other link must be more than 50 shorter
		// than it.
		assertEquals(150, length(links.get(0)), 20);
		for (int i = 1; i < links.size(); i++) {
			assertTrue(length(links.get(i)) < length(links.get(0)) - 50);
		}
	}

	@Test(timeout = 60000)
	public void theFirstNonIncrementalRunKeepsPreservedFixedNodes() throws Exception {
		graph = new GraphFixture("R-A", "R-B", "A-C", "A-D", "B-E", "C-F", "F-G", "G-C");
		graph.at("R", 500, 500).at("D", 900, 100);
		IlvUniformLengthEdgesLayout layout = new IlvUniformLengthEdgesLayout();
		layout.attach(new IlvGrapherAdapter(graph.grapher));
		layout.setLayoutMode(IlvUniformLengthEdgesLayout.NON_INCREMENTAL_MODE);
		layout.setPreserveFixedNodes(true);
		layout.setFixed(graph.node("R"), true);
		layout.setFixed(graph.node("D"), true);
		layout.performLayout();
		// A delta of 0 requires the exact original coordinates.
		assertEquals(500, graph.box("R").x, 0);
		assertEquals(500, graph.box("R").y, 0);
		assertEquals(900, graph.box("D").x, 0);
		assertEquals(100, graph.box("D").y, 0);
	}

	@Test
	public void aNegativeNumberOfIterationsIsRefused() {
		IlvUniformLengthEdgesLayout layout = new IlvUniformLengthEdgesLayout();
		try {
			layout.setAllowedNumberOfIterations(-3);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid number of iterations: -3. The allowed number of iterations cannot be negative.",
					e.getMessage());
		}
		// The refused call must leave the iteration count at 1000.
		assertEquals(1000, layout.getAllowedNumberOfIterations());
	}
}
