/*
 * Runs the hierarchical layout on small fixture graphs and checks the resulting drawing with
 * geometric assertions. Each test builds a GraphFixture from link names of the form source-target,
 * attaches a new layout through layout(), sets options or constraints, calls performLayout, then
 * reads node boxes, link points and the computed level and position indexes. The helpers
 * assertLeveled, assertNoOverlap and assertEndsOnBorders compare boxes and points with 0.5 or 0.01
 * tolerances. They split link names on '-' to get the two node names, so node names must not
 * contain '-'. The incremental tests call performLayout twice on one layout so that the second run
 * starts from the first result.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

public class IlvHierarchicalLayoutTest {

	/**
	 * A fans out to B and C, which join at D, and E follows D; the longest path A-B-D-E spans four
	 * levels, so the default test expects A on level 0 and E on level 3.
	 */
	private static final String[] DIAMOND = { "A-B", "A-C", "B-D", "C-D", "D-E" };

	/**
	 * Each call makes a new layout bound to the fixture's grapher through an adapter, so options
	 * set on one layout do not reach another.
	 */
	private static IlvHierarchicalLayout layout(GraphFixture g) {
		IlvHierarchicalLayout layout = new IlvHierarchicalLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		return layout;
	}

	/**
	 * Picks the centre along x when x is true and along y otherwise; for example, a box at x 10
	 * with width 20 gives 20.
	 */
	private static float center(IlvRect b, boolean x) {
		return x ? b.x + b.width / 2 : b.y + b.height / 2;
	}

	/**
	 * The inequalities are strict, so boxes that only share an edge do not count as overlapping;
	 * for example, boxes spanning 0 to 20 and 20 to 40 along x pass.
	 */
	private static boolean overlap(IlvRect a, IlvRect b) {
		return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
	}

	/**
	 * Each unordered pair of nodes is compared once, and the failure message names both nodes.
	 */
	private static void assertNoOverlap(GraphFixture g) {
		List<String> names = new ArrayList<String>(g.nodes.keySet());
		for (int i = 0; i < names.size(); i++)
			for (int j = i + 1; j < names.size(); j++)
				assertFalse(names.get(i) + " " + names.get(j), overlap(g.box(names.get(i)), g.box(names.get(j))));
	}

	/**
	 * Accepts a point inside the box or up to 0.5 outside any edge, which absorbs float rounding
	 * of link end points.
	 */
	private static boolean touches(IlvRect box, IlvPoint p) {
		return p.x >= box.x - 0.5f && p.x <= box.x + box.width + 0.5f
			&& p.y >= box.y - 0.5f && p.y <= box.y + box.height + 0.5f;
	}

	/**
	 * A point is on the border when it touches the box but is not more than 0.5 inside every edge;
	 * a point at the box centre fails, and one within half a unit of an edge passes.
	 */
	private static boolean onBorder(IlvRect b, IlvPoint p) {
		return touches(b, p) && !(p.x > b.x + 0.5f && p.x < b.x + b.width - 0.5f
			&& p.y > b.y + 0.5f && p.y < b.y + b.height - 0.5f);
	}

	/**
	 * The first point of each link is checked against the source box and the last point against
	 * the target box; graph only labels the failure message.
	 */
	private static void assertEndsOnBorders(GraphFixture g, String graph) {
		for (String link : g.links.keySet()) {
			// Link keys are source-target, so index 0 is the source name and index 1 is the target
			// name.
			String[] ends = link.split("-");
			IlvPoint[] p = points(g, link);
			assertTrue(graph + " " + link, onBorder(g.box(ends[0]), p[0]));
			assertTrue(graph + " " + link, onBorder(g.box(ends[1]), p[p.length - 1]));
		}
	}

	private static IlvPoint[] points(GraphFixture g, String link) {
		return g.links.get(link).getLinkPoints(null);
	}

	/**
	 * Collects the named fixture nodes into one group, which the group spread and swim lane
	 * constraints take.
	 */
	private static IlvNodeGroup group(GraphFixture g, String... names) {
		IlvNodeGroup group = new IlvNodeGroup();
		for (String n : names)
			group.add(g.node(n));
		return group;
	}

	/**
	 * Returns the level index computed by the last layout run for that node.
	 */
	private static int level(IlvHierarchicalLayout l, GraphFixture g, String n) {
		return l.getCalcNodeLevelIndex(g.node(n));
	}

	/**
	 * Checks the drawing of a laid out graph: the sources are on earlier
	 * levels than the targets along the flow, nodes of a level share the
	 * level coordinate, no nodes overlap, links run from source to target.
	 */
	private static void assertLeveled(IlvHierarchicalLayout l, GraphFixture g, boolean alongX, int sign) {
		for (String link : g.links.keySet()) {
			String[] ends = link.split("-");
			// Every link must reach a strictly later level, which a reversed cycle link would
			// fail; all callers pass the acyclic DIAMOND graph.
			assertTrue(link, level(l, g, ends[0]) < level(l, g, ends[1]));
			float from = center(g.box(ends[0]), alongX);
			float to = center(g.box(ends[1]), alongX);
			// sign gives the sense of the flow: with 1 the target centre must lie at a larger
			// coordinate than the source, and with -1 at a smaller one.
			assertTrue(link + " " + from + " " + to, sign * (to - from) > 0);
			IlvPoint[] p = points(g, link);
			// These ends use touches rather than onBorder, so an end anywhere inside the box or
			// within half a unit of it passes.
			assertTrue(link, touches(g.box(ends[0]), p[0]));
			assertTrue(link, touches(g.box(ends[1]), p[p.length - 1]));
		}
		// Every ordered pair is visited, including each node with itself, which passes trivially;
		// nodes on one level must share the centre coordinate along the flow within 0.01.
		for (String a : g.nodes.keySet())
			for (String b : g.nodes.keySet())
				if (level(l, g, a) == level(l, g, b))
					assertEquals(a + " " + b, center(g.box(a), alongX), center(g.box(b), alongX), 0.01f);
		assertNoOverlap(g);
	}

	@Test
	public void defaultLayoutFlowsRight() throws Exception {
		GraphFixture g = new GraphFixture(DIAMOND);
		IlvHierarchicalLayout l = layout(g);
		assertEquals(5, l.performLayout().getCode());
		assertLeveled(l, g, true, 1);
		// Level indexes start at 0.
		assertEquals(0, level(l, g, "A"));
		assertEquals(3, level(l, g, "E"));
	}

	@Test
	public void flowDirectionTurnsTheDrawing() throws Exception {
		// The three arrays are read in parallel: with direction 1 the levels advance along x
		// toward smaller values, with 4 along y toward smaller values, and with 8 along y toward
		// larger values.
		int[] directions = { 1, 4, 8 };
		boolean[] alongX = { true, false, false };
		int[] signs = { -1, -1, 1 };
		for (int i = 0; i < directions.length; i++) {
			GraphFixture g = new GraphFixture(DIAMOND);
			IlvHierarchicalLayout l = layout(g);
			l.setFlowDirection(directions[i]);
			l.performLayout();
			assertLeveled(l, g, alongX[i], signs[i]);
		}
	}

	@Test
	public void linkStylesShapeTheLinks() throws Exception {
		// A-E runs from level 0 to level 3, so it passes the two levels between them.
		String[] links = { "A-B", "A-C", "B-D", "C-D", "D-E", "A-E" };
		// polyline: the long link A-E bends on the levels it crosses
		GraphFixture g = new GraphFixture(links);
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		l.performLayout();
		// A bent polyline has more than its two end points.
		assertTrue(points(g, "A-E").length > 2);
		// straight: no bends at all
		g = new GraphFixture(links);
		l = layout(g);
		l.setFlowDirection(8);
		// With the straight style every link keeps exactly its two end points, including A-E,
		// which crosses levels.
		l.setGlobalLinkStyle(IlvHierarchicalLayout.STRAIGHT_LINE_STYLE);
		l.performLayout();
		for (String link : g.links.keySet())
			assertEquals(link, 2, points(g, link).length);
	}

	@Test
	public void orthogonalLinksEndOnTheirNodesInEveryFlow() throws Exception {
		// The diamond with the extra long link A-E is laid out in each of the four directions 1,
		// 2, 4 and 8.
		for (int dir : new int[] { 1, 2, 4, 8 }) {
			GraphFixture g = new GraphFixture(DIAMOND);
			g.link("A-E");
			IlvHierarchicalLayout l = layout(g);
			l.setFlowDirection(dir);
			l.setGlobalLinkStyle(IlvHierarchicalLayout.ORTHOGONAL_STYLE);
			l.performLayout();
			assertEndsOnBorders(g, "flow " + dir);
			// consecutive points share one coordinate
			for (String link : g.links.keySet()) {
				IlvPoint[] p = points(g, link);
				for (int i = 1; i < p.length; i++)
					assertTrue(link, Math.abs(p[i].x - p[i - 1].x) < 0.01f || Math.abs(p[i].y - p[i - 1].y) < 0.01f);
			}
			// The orthogonal route of A-B must bend at least once, which gives it more than two
			// points.
			assertTrue(points(g, "A-B").length > 2);
		}
	}

	@Test
	public void polylineLinksEndOnTheirNodesBorders() throws Exception {
		// cycles and links leaving through one side put a bend on the border
		Random random = new Random(0);
		for (int k = 0; k < 10; k++) {
			GraphFixture g = new GraphFixture();
			for (int i = 0; i < 16; i++) {
				// Nodes are named 0 to 11, and a pair with a equal to b is skipped, so a graph can
				// have fewer than 16 links.
				int a = random.nextInt(12), b = random.nextInt(12);
				if (a != b)
					g.link(a + "-" + b);
			}
			layout(g).performLayout();
			assertEndsOnBorders(g, "graph " + k);
		}
		GraphFixture g = new GraphFixture("A-B", "A-C", "A-D", "B-E", "E-F", "D-F");
		IlvHierarchicalLayout l = layout(g);
		// The second case repeats the border check with link A-D given priority 50, in a graph
		// where A reaches F both through D and through B and E.
		l.setLinkPriority(g.links.get("A-D"), 50);
		l.performLayout();
		assertEndsOnBorders(g, "priority");
	}

	@Test
	public void crossingIsRemoved() throws Exception {
		// the nodes are created in the order A, B, D, C, so the links A-C and B-D
		// cross in the first order of the levels
		GraphFixture g = new GraphFixture();
		for (String n : new String[] { "A", "B", "D", "C" })
			g.node(n);
		g.link("A-C");
		g.link("B-D");
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		l.performLayout();
		// The test passes when A and B keep the same left-to-right order as their targets C and D,
		// which means the two links do not cross.
		assertEquals(g.box("A").x < g.box("B").x, g.box("C").x < g.box("D").x);
	}

	@Test
	public void eastAndWestPortSidesAreUsed() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "A-C", "B-D");
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		// Each of the two links gets a port side on one end only; the layout chooses the other
		// ends.
		l.setFromPortSide(g.links.get("A-B"), IlvHierarchicalLayout.EAST);
		l.setToPortSide(g.links.get("B-D"), IlvHierarchicalLayout.WEST);
		l.performLayout();
		IlvRect a = g.box("A");
		IlvPoint start = points(g, "A-B")[0];
		// For the EAST side, the start point must lie on A's right edge, strictly between its top
		// and bottom.
		assertEquals(a.x + a.width, start.x, 0.01f);
		assertTrue(start.y > a.y && start.y < a.y + a.height);
		IlvRect d = g.box("D");
		IlvPoint[] p = points(g, "B-D");
		// For the WEST side, the last point must lie on D's left edge.
		assertEquals(d.x, p[p.length - 1].x, 0.01f);
		assertNoOverlap(g);
	}

	@Test
	public void cycleIsBrokenByOneReversedLink() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C", "C-A");
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		l.performLayout();
		// Counts the links whose source ends up on a later level than their target; in the
		// three-node cycle exactly one link must be reversed.
		int against = 0;
		for (String link : g.links.keySet()) {
			String[] ends = link.split("-");
			if (level(l, g, ends[0]) > level(l, g, ends[1]))
				against++;
		}
		assertEquals(1, against);
		// A non-negative index shows that every node received a level.
		for (String n : g.nodes.keySet())
			assertTrue(n, level(l, g, n) >= 0);
		assertNoOverlap(g);
	}

	@Test
	public void levelConstraintsHold() throws Exception {
		GraphFixture g = new GraphFixture(DIAMOND);
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		// B reaches E through D, so this constraint goes against the order the links give; the
		// test checks only the constraints, not assertLeveled.
		l.addConstraint(new IlvSameLevelConstraint(g.node("B"), g.node("E")));
		l.addConstraint(new IlvLevelRangeConstraint(g.node("C"), 2, 3));
		l.performLayout();
		assertEquals(level(l, g, "B"), level(l, g, "E"));
		// The range 2 to 3 is read as inclusive at both ends.
		assertTrue(level(l, g, "C") >= 2 && level(l, g, "C") <= 3);
		assertNoOverlap(g);
	}

	@Test
	public void groupSpreadWithBottomNodeKeepsLinkShort() throws Exception {
		// the spread group node gets a self loop in the leveling graph
		GraphFixture g = new GraphFixture("A-B", "C-D");
		IlvHierarchicalLayout l = layout(g);
		l.setLevelingStrategy(IlvHierarchicalLayout.OPTIMAL);
		IlvNodeGroup group = group(g, "A", "C");
		l.addConstraint(new IlvGroupSpreadConstraint(group, 3));
		l.addConstraint(new IlvExtremityConstraint(g.node("A"), IlvHierarchicalLayout.SOUTH));
		l.performLayout();
		// A is on the last level, so B sits just above it
		assertEquals(level(l, g, "A") - 1, level(l, g, "B"));
	}

	@Test
	public void relativePositionConstraintOrdersALevel() throws Exception {
		// The pair is swapped on the second pass, so the constraint, not some default order, must
		// decide which of B and C ends up on the left.
		for (int k = 0; k < 2; k++) {
			GraphFixture g = new GraphFixture(DIAMOND);
			IlvHierarchicalLayout l = layout(g);
			l.setFlowDirection(8);
			String first = k == 0 ? "B" : "C";
			String second = k == 0 ? "C" : "B";
			l.addConstraint(new IlvRelativePositionConstraint(g.node(first), g.node(second), 1f));
			l.performLayout();
			// The drawn x coordinates and the computed position indexes must both agree on the
			// order.
			assertTrue(first, g.box(first).x < g.box(second).x);
			assertTrue(l.getCalcNodePositionIndex(g.node(first)) < l.getCalcNodePositionIndex(g.node(second)));
		}
	}

	@Test
	public void swimLanesKeepTheirNodes() throws Exception {
		GraphFixture g = new GraphFixture(DIAMOND);
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		IlvNodeGroup left = group(g, "A", "C");
		IlvNodeGroup right = group(g, "B", "D", "E");
		IlvSwimLaneConstraint lane1 = new IlvSwimLaneConstraint(left);
		IlvSwimLaneConstraint lane2 = new IlvSwimLaneConstraint(right);
		l.addConstraint(lane1);
		l.addConstraint(lane2);
		l.performLayout();
		IlvRect r1 = lane1.getCalcBoundingBox();
		IlvRect r2 = lane2.getCalcBoundingBox();
		// Each node's box must lie inside its own lane's computed box along x.
		for (String n : new String[] { "A", "C" })
			assertTrue(n, g.box(n).x >= r1.x && g.box(n).x + g.box(n).width <= r1.x + r1.width);
		for (String n : new String[] { "B", "D", "E" })
			assertTrue(n, g.box(n).x >= r2.x && g.box(n).x + g.box(n).width <= r2.x + r2.width);
		// The lanes must not overlap along x, meaning one lies wholly to the right of the other.
		assertTrue(r1.x >= r2.x + r2.width || r2.x >= r1.x + r1.width);
		// with zero margins each lane is exactly as wide as its column of nodes
		assertEquals(20f, r1.width, 0.01f);
		assertEquals(20f, r2.width, 0.01f);
		assertNoOverlap(g);
	}

	@Test
	public void swimLanesAcceptAnEmptyLevel() throws Exception {
		GraphFixture g = new GraphFixture(DIAMOND);
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		// A is the only node without a predecessor, so pinning it to level 1 leaves level 0
		// without any node.
		l.setSpecNodeLevelIndex(g.node("A"), 1);
		IlvNodeGroup left = group(g, "A", "C");
		IlvSwimLaneConstraint lane = new IlvSwimLaneConstraint(left);
		l.addConstraint(lane);
		IlvNodeGroup right = group(g, "B", "D", "E");
		l.addConstraint(new IlvSwimLaneConstraint(right));
		assertEquals(5, l.performLayout().getCode());
		assertEquals(1, level(l, g, "A"));
		IlvRect r = lane.getCalcBoundingBox();
		for (String n : new String[] { "A", "C" })
			assertTrue(n, g.box(n).x >= r.x && g.box(n).x + g.box(n).width <= r.x + r.width);
		assertNoOverlap(g);
	}

	@Test
	public void swimLaneWhoseNodesAreTakenIsDropped() throws Exception {
		GraphFixture g = new GraphFixture(DIAMOND);
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		IlvNodeGroup left = group(g, "A", "C");
		IlvSwimLaneConstraint lane = new IlvSwimLaneConstraint(left);
		l.addConstraint(lane);
		// C is already in the first lane, so this lane gets no node
		IlvNodeGroup taken = group(g, "C");
		l.addConstraint(new IlvSwimLaneConstraint(taken));
		IlvNodeGroup right = group(g, "B", "D", "E");
		l.addConstraint(new IlvSwimLaneConstraint(right));
		// The run must still succeed even though the middle lane has no node left.
		assertEquals(5, l.performLayout().getCode());
		IlvRect r = lane.getCalcBoundingBox();
		for (String n : new String[] { "A", "C" })
			assertTrue(n, g.box(n).x >= r.x && g.box(n).x + g.box(n).width <= r.x + r.width);
		assertNoOverlap(g);
	}

	/**
	 * Three separate two-node chains, one for each swim lane in the helpers below; the first name
	 * of each chain serves as the lane's reference node.
	 */
	private static final String[] CHAINS = { "A-B", "D-E", "G-H" };

	/**
	 * Lays out the three chains in three swim lanes of the given relative sizes, then again in
	 * incremental mode with one node fixed, and returns the lanes.
	 */
	private static IlvSwimLaneConstraint[] layOutLanesWithFixedNode(GraphFixture g, int flow, float[] sizes,
			String fixed, int mode) throws Exception {
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(flow);
		IlvSwimLaneConstraint[] lanes = new IlvSwimLaneConstraint[3];
		for (int i = 0; i < 3; i++) {
			// Each lane gets the nodes of one chain and the relative size sizes[i].
			lanes[i] = new IlvSwimLaneConstraint(group(g, CHAINS[i].split("-")), sizes[i], -1);
			l.addConstraint(lanes[i]);
		}
		// The first run places the nodes, and incremental mode is switched on only afterwards, so
		// the second run starts from those places.
		l.performLayout();
		l.setIncrementalMode(true);
		// The global movement mode is set to mixed, and only the named node gets the mode the
		// caller passed.
		l.setGlobalIncrementalNodeMovementMode(IlvHierarchicalLayout.MIXED_MODE);
		l.setIncrementalNodeMovementMode(g.node(fixed), mode);
		assertEquals(5, l.performLayout().getCode());
		return lanes;
	}

	@Test
	public void nodeFixedAlongTheLevelsKeepsSwimLanesTight() throws Exception {
		// flow right: levels follow x and lanes follow y, so a node fixed in x pins no lane
		GraphFixture g = new GraphFixture(CHAINS);
		IlvSwimLaneConstraint[] lanes = layOutLanesWithFixedNode(g, 2, new float[] { 1, 2, 1 }, "A",
			IlvHierarchicalLayout.FIXED_IN_X_MODE);
		// With relative sizes 1, 2 and 1 and nodes 20 units wide, the lanes come out 20, 40 and 20
		// high, so the fixed node does not make any lane larger.
		assertEquals(20f, lanes[0].getCalcBoundingBox().height, 0.01f);
		assertEquals(40f, lanes[1].getCalcBoundingBox().height, 0.01f);
		assertEquals(20f, lanes[2].getCalcBoundingBox().height, 0.01f);
	}

	@Test
	public void swimLanesAroundAFixedNodeKeepTheirWidth() throws Exception {
		GraphFixture g = new GraphFixture(CHAINS);
		// All three lanes have size 0; each must still be exactly 20 wide and start at the x of
		// its chain's first node, including the lane that holds the fixed node D.
		IlvSwimLaneConstraint[] lanes = layOutLanesWithFixedNode(g, 8, new float[] { 0, 0, 0 }, "D",
			IlvHierarchicalLayout.FIXED_MODE);
		for (int i = 0; i < 3; i++) {
			IlvRect r = lanes[i].getCalcBoundingBox();
			assertEquals("lane " + i, 20f, r.width, 0.01f);
			assertEquals("lane " + i, r.x, g.box(CHAINS[i].split("-")[0]).x, 0.01f);
		}
	}

	@Test
	public void graphOfOnlyPreservedFixedNodesIsLeftInPlace() throws Exception {
		// The first pass runs without an explicit position and the second with one at (100, 100);
		// in both, B must end at (40, 0), so the position has no effect when every node is fixed
		// and preserved.
		for (boolean position : new boolean[] { false, true }) {
			GraphFixture g = new GraphFixture("A-B", "B-C");
			IlvHierarchicalLayout l = layout(g);
			l.setPreserveFixedNodes(true);
			for (String n : g.nodes.keySet())
				l.setFixed(g.node(n), true);
			if (position)
				l.setPosition(new IlvPoint(100, 100));
			assertEquals(5, l.performLayout().getCode());
			assertEquals(40f, g.box("B").x, 0.01f);
			assertEquals(0f, g.box("B").y, 0.01f);
		}
	}

	@Test
	public void incrementalModeKeepsTheOrder() throws Exception {
		GraphFixture g = new GraphFixture(DIAMOND);
		IlvHierarchicalLayout l = layout(g);
		l.setFlowDirection(8);
		l.performLayout();
		// Records the order of B and C from the first run, so it can be compared after the
		// incremental run that adds the link C-F.
		boolean bLeftOfC = g.box("B").x < g.box("C").x;
		l.setIncrementalMode(true);
		g.link("C-F");
		l.performLayout();
		assertEquals(bLeftOfC, g.box("B").x < g.box("C").x);
		assertTrue(level(l, g, "C") < level(l, g, "F"));
		for (String n : new String[] { "A", "B", "D", "E" })
			assertTrue(n, level(l, g, n) >= 0);
		assertNoOverlap(g);
	}

	@Test
	public void crossingReductionDuringIncrementalUndoesAMovedOrder() throws Exception {
		// Without crossing reduction the swapped order survives, so the links cross; with
		// reduction the order is undone.
		for (boolean reduce : new boolean[] { false, true }) {
			GraphFixture g = new GraphFixture("A-C", "B-D");
			IlvHierarchicalLayout l = layout(g);
			l.setFlowDirection(8);
			l.performLayout();
			// swapping C and D makes the links cross
			IlvRect c = g.box("C");
			IlvRect d = g.box("D");
			// at returns the fixture, so the two moves can be chained, and they trade the places
			// of C and D.
			g.at("C", d.x, d.y).at("D", c.x, c.y);
			l.setIncrementalMode(true);
			l.setCrossingReductionDuringIncremental(reduce);
			l.performLayout();
			// The links cross when A and B are in the opposite left-to-right order from C and D.
			boolean crossing = (g.box("A").x < g.box("B").x) != (g.box("C").x < g.box("D").x);
			assertEquals("reduce " + reduce, !reduce, crossing);
		}
	}

	@Test
	public void constraintsOnForeignNodesAreIgnored() throws Exception {
		GraphFixture g = new GraphFixture(DIAMOND);
		IlvHierarchicalLayout l = layout(g);
		// This node belongs to another fixture's grapher, so it is not part of the graph being
		// laid out.
		IlvGraphic foreign = new GraphFixture("X-Y").node("X");
		l.addConstraint(new IlvSameLevelConstraint(g.node("A"), foreign));
		l.addConstraint(new IlvLevelRangeConstraint(foreign, 3, 4));
		l.addConstraint(new IlvRelativePositionConstraint(foreign, g.node("B"), 1f));
		// All three constraints name the foreign node, yet the run must succeed and pass the same
		// drawing checks as the default test, with A still on level 0.
		assertEquals(5, l.performLayout().getCode());
		assertLeveled(l, g, true, 1);
		assertEquals(0, level(l, g, "A"));
	}

	@Test
	public void unknownConnectorStyleIsReported() throws Exception {
		GraphFixture g = new GraphFixture(DIAMOND);
		IlvHierarchicalLayout l = layout(g);
		// The setter is called outside the try block, so it must accept 7; the error is expected
		// only from performLayout.
		l.setConnectorStyle(7);
		try {
			l.performLayout();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unknown connector style"));
		}
	}
}
