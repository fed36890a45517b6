/*
 * Checks the grid layout's tiling modes on eight rectangles of known sizes in a 300 by 300 region
 * with 80 by 80 cells. It also checks that bad parameters are refused and that a tree layout uses
 * a grid layout to place its connected components side by side. Each test builds its scene with
 * layout(mode), which fills the grapher and nodes fields. Each test then runs performLayout and
 * reads the resulting bounding boxes by node index through box(i). JUnit 4 makes a new instance
 * for every test method, so these fields start empty in each test.
 */
package ilog.views.eclipse.graphlayout.runtime.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.graphic.IlvRectangle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class IlvGridLayoutTest {

	/**
	 * Row i gives the width and height of node i, and the same index is used in nodes and box(i);
	 * the expected orders in the tests below are traced from these sizes.
	 */
	private static final float[][] SIZES = { { 20, 30 }, { 50, 20 }, { 35, 35 }, { 10, 60 },
			{ 60, 10 }, { 25, 25 }, { 40, 55 }, { 15, 15 } };

	/**
	 * The grapher and list are filled by layout(mode); list index i is the node built from
	 * SIZES[i].
	 */
	private final IlvGrapher grapher = new IlvGrapher();
	private final List<IlvGraphic> nodes = new ArrayList<IlvGraphic>();

	/**
	 * Adds the eight nodes and attaches a fresh grid layout to them. A 300 wide region with 80
	 * wide cells holds three full columns, since 3 * 80 = 240 ≤ 300 < 320; the tests below count
	 * columns and rows from that.
	 */
	private IlvGridLayout layout(int mode) {
		for (int i = 0; i < SIZES.length; i++) {
			// The starting boxes are staggered by only (7, 3) per node and overlap each other, so
			// the no-overlap checks pass only if the layout actually moves the nodes.
			IlvGraphic n = new IlvRectangle(new IlvRect(7 * i, 3 * i, SIZES[i][0], SIZES[i][1]));
			grapher.addNode(n, false);
			nodes.add(n);
		}
		IlvGridLayout layout = new IlvGridLayout();
		layout.attach(new IlvGrapherAdapter(grapher));
		layout.setLayoutRegion(new IlvRect(0, 0, 300, 300));
		layout.setHorizontalGridOffset(80);
		layout.setVerticalGridOffset(80);
		layout.setLayoutMode(mode);
		return layout;
	}

	private IlvRect box(int i) {
		return nodes.get(i).boundingBox(null);
	}

	/**
	 * Checks each unordered pair once, since j starts after i: 28 pairs for eight nodes.
	 */
	private void assertNoOverlap() {
		for (int i = 0; i < nodes.size(); i++) {
			for (int j = i + 1; j < nodes.size(); j++) {
				assertFalse("nodes " + i + " and " + j + " overlap", box(i).intersects(box(j)));
			}
		}
	}

	@Test
	public void gridModePutsEachNodeInItsOwnCellAlignedAsAsked() throws Exception {
		// horizontal, vertical alignment, and where the node lies in its 80 by 80 cell (0 start,
		// 1 center, 2 end) with the margins of 5
		int[][] cases = { { IlvGridLayout.LEFT, IlvGridLayout.TOP, 0, 0 },
				{ IlvGridLayout.CENTER, IlvGridLayout.CENTER, 1, 1 },
				{ IlvGridLayout.RIGHT, IlvGridLayout.BOTTOM, 2, 2 } };
		// One layout is reused for all three alignment cases; each performLayout places every node
		// again, so earlier placements do not carry over.
		IlvGridLayout layout = layout(IlvGridLayout.TILE_TO_GRID_FIXED_WIDTH);
		for (int[] c : cases) {
			layout.setGlobalHorizontalAlignment(c[0]);
			layout.setGlobalVerticalAlignment(c[1]);
			assertEquals(5, layout.performLayout().getCode());
			Set<String> cells = new HashSet<String>();
			for (int i = 0; i < nodes.size(); i++) {
				IlvRect b = box(i);
				// The node lies inside its cell's margins, so flooring its corner by the 80 offset
				// gives the cell index.
				int col = (int) Math.floor(b.x / 80);
				int row = (int) Math.floor(b.y / 80);
				// 300 wide: three columns
				assertTrue(col >= 0 && col < 3 && row >= 0);
				// Set.add returns false on a repeated key, so a second node in the same cell fails
				// here.
				assertTrue("two nodes in cell " + col + "," + row, cells.add(col + "," + row));
				// 70 is the cell's 80 minus the two margins of 5. For node 2 (35 wide), centered
				// in column 1, the expected x is 80 + 5 + 1 * (70 - 35) / 2 = 102.5.
				assertEquals(col * 80 + 5 + c[2] * (70 - b.width) / 2, b.x, 1e-3);
				assertEquals(row * 80 + 5 + c[3] * (70 - b.height) / 2, b.y, 1e-3);
			}
			assertNoOverlap();
		}
	}

	@Test
	public void gridModeGivesABigNodeSeveralCellsAndKeepsFixedNodes() throws Exception {
		IlvGridLayout layout = layout(IlvGridLayout.TILE_TO_GRID_FIXED_WIDTH);
		// node 1 needs two columns (150 + margins > 80)
		grapher.reshapeObject(nodes.get(1), new IlvRect(0, 0, 150, 20), false);
		// node 7 is fixed in the middle of the region
		grapher.moveObject(nodes.get(7), 130, 130, false);
		// Node 7 is both marked fixed and covered by preserve fixed nodes, and is expected to keep
		// its moved place and its size exactly.
		layout.setPreserveFixedNodes(true);
		layout.setFixed(nodes.get(7), true);
		layout.performLayout();
		assertEquals(new IlvRect(130, 130, 15, 15), box(7));
		assertNoOverlap();
	}

	@Test
	public void rowsModeSortsTheNodesWithTheComparator() throws Exception {
		IlvGridLayout layout = layout(IlvGridLayout.TILE_TO_ROWS);
		layout.setNodeComparator(IlvGridLayout.ASCENDING_WIDTH);
		layout.setGlobalVerticalAlignment(IlvGridLayout.BOTTOM);
		assertEquals(5, layout.performLayout().getCode());
		assertNoOverlap();
		// widths 10 15 20 25 35 40 50 and the gaps of 10 fit in 290, the node of width 60 goes
		// on the second row
		int[] order = { 3, 7, 0, 5, 2, 6, 1 };
		float x = 5;
		for (int i : order) {
			assertEquals(x, box(i).x, 1e-3);
			// bottom aligned on the row of height 60
			assertEquals(65, box(i).y + box(i).height, 1e-3);
			x += box(i).width + 10;
		}
		assertEquals(5, box(4).x, 1e-3);
		// Second row top = 5 + first row height 60 + gap 10 = 75.
		assertEquals(75, box(4).y, 1e-3);
	}

	@Test
	public void columnsModeSortsTheNodesWithTheComparatorAndLimitsTheirNumber() throws Exception {
		IlvGridLayout layout = layout(IlvGridLayout.TILE_TO_COLUMNS);
		layout.setNodeComparator(IlvGridLayout.DESCENDING_HEIGHT);
		layout.setGlobalHorizontalAlignment(IlvGridLayout.LEFT);
		layout.setMaxNumberOfNodesPerRowOrColumn(3);
		layout.performLayout();
		assertNoOverlap();
		// heights 60 55 35 | 30 25 20 | 15 10, three per column, left aligned
		int[][] columns = { { 3, 6, 2 }, { 0, 5, 1 }, { 7, 4 } };
		// The heights sort to nodes 3, 6, 2, 0, 5, 1, 7, 4. The next column starts at the previous
		// x plus the widest node plus 10: the first column's widest node is 40, giving x = 55, and
		// the second's is 50, giving x = 115.
		float x = 5;
		for (int[] column : columns) {
			float y = 5;
			float width = 0;
			for (int i : column) {
				assertEquals(x, box(i).x, 1e-3);
				assertEquals(y, box(i).y, 1e-3);
				y += box(i).height + 10;
				width = Math.max(width, box(i).width);
			}
			x += width + 10;
		}
	}

	@Test
	public void fixedHeightModeFillsTheColumnsFirst() throws Exception {
		IlvGridLayout layout = layout(IlvGridLayout.TILE_TO_GRID_FIXED_HEIGHT);
		layout.setGlobalHorizontalAlignment(IlvGridLayout.LEFT);
		layout.setGlobalVerticalAlignment(IlvGridLayout.TOP);
		layout.performLayout();
		// Example: node 7 is column 7 / 3 = 2 and row 7 % 3 = 1, so it is expected at (165, 85).
		for (int i = 0; i < nodes.size(); i++) {
			// three rows of 80 in 300: node i is in column i / 3 and row i % 3
			assertEquals((i / 3) * 80 + 5, box(i).x, 1e-3);
			assertEquals((i % 3) * 80 + 5, box(i).y, 1e-3);
		}
	}

	@Test
	public void fixedHeightModeCountsTheRowsWithTheVerticalOffset() throws Exception {
		IlvGridLayout layout = layout(IlvGridLayout.TILE_TO_GRID_FIXED_HEIGHT);
		layout.setHorizontalGridOffset(100);
		layout.setVerticalGridOffset(70);
		layout.setGlobalHorizontalAlignment(IlvGridLayout.LEFT);
		layout.setGlobalVerticalAlignment(IlvGridLayout.TOP);
		layout.performLayout();
		// With 70 high rows, 4 * 70 = 280 ≤ 300 < 350 gives four rows. Node 5 is column 1 and row
		// 1, so it is expected at (105, 75).
		for (int i = 0; i < nodes.size(); i++) {
			// four rows of 70 in 300: node i is in column i / 4 and row i % 4
			assertEquals((i / 4) * 100 + 5, box(i).x, 1e-3);
			assertEquals((i % 4) * 70 + 5, box(i).y, 1e-3);
		}
	}

	@Test
	public void wrongParametersAreRefused() {
		IlvGridLayout layout = new IlvGridLayout();
		try {
			layout.setLayoutMode(4);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unsupported layout mode: 4", e.getMessage());
		}
		try {
			// A horizontal constant is refused as a vertical alignment; the message shows LEFT's
			// value.
			layout.setGlobalVerticalAlignment(IlvGridLayout.LEFT);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unsupported global vertical alignment: 1", e.getMessage());
		}
		try {
			// The smallest accepted maximum is 1.
			layout.setMaxNumberOfNodesPerRowOrColumn(0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("maximum number of nodes must be at least 1", e.getMessage());
		}
	}

	@Test
	public void theConnectedComponentsOfATreeLayoutArePlacedSideBySide() throws Exception {
		// three trees of 4, 5 and 6 nodes
		GraphFixture graph = new GraphFixture("a0-a1", "a0-a2", "a1-a3", "b0-b1", "b0-b2", "b1-b3", "b1-b4",
				"c0-c1", "c0-c2", "c1-c3", "c1-c4", "c2-c5");
		IlvTreeLayout layout = new IlvTreeLayout();
		layout.attach(new IlvGrapherAdapter(graph.grapher));
		layout.setLayoutOfConnectedComponentsEnabled(true);
		assertEquals(5, layout.performLayout().getCode());
		// Enabling component layout must install a grid layout as the component layout.
		assertTrue(layout.getLayoutOfConnectedComponents() instanceof IlvGridLayout);
		IlvRect[] trees = new IlvRect[3];
		for (String name : graph.nodes.keySet()) {
			// The first letter of a node name picks its tree: 'a' gives 0, 'b' gives 1, 'c' gives
			// 2.
			int t = name.charAt(0) - 'a';
			if (trees[t] == null) {
				// The first node seen starts the tree's bounding rectangle, and each later node
				// widens it with add.
				trees[t] = new IlvRect(graph.box(name));
			} else {
				trees[t].add(graph.box(name));
			}
		}
		// a row of trees from the left of the 800 by 800 region, 10 apart, centered on the row
		assertEquals(5, trees[0].x, 1e-3);
		for (int t = 1; t < 3; t++) {
			// Each tree must start 10 after the right edge of the tree before it and share the
			// first tree's vertical center.
			assertEquals(trees[t - 1].x + trees[t - 1].width + 10, trees[t].x, 1e-3);
			assertEquals(trees[0].centerY(), trees[t].centerY(), 1e-3);
		}
	}
}
