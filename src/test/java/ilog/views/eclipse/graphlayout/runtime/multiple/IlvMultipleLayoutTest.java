/*
 * Checks that a multiple layout chaining a tree layout, a short-link layout and an annealing label
 * layout leaves every node and link exactly where the tree and short-link layouts alone put them
 * on an identical graph. It also checks that each link's label ends up near its link. A step
 * listener records which of the chained layouts is running at each event, which shows the order in
 * which the stages run.
 */
package ilog.views.eclipse.graphlayout.runtime.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEventListener;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.graphic.IlvLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IlvMultipleLayoutTest {

	@Test
	public void treeThenShortLinksThenLabels() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "A-C", "B-D", "B-E");
		// the same tree, laid out by the tree layout alone
		GraphFixture ref = new GraphFixture("A-B", "A-C", "B-D", "B-E");
		// The reference graph gets the tree layout first and the short-link layout second, each on
		// its own adapter. This matches the order of the first two layouts given to the multiple
		// layout below.
		IlvTreeLayout refTree = new IlvTreeLayout();
		refTree.attach(new IlvGrapherAdapter(ref.grapher));
		refTree.performLayout();
		IlvShortLinkLayout refLinks = new IlvShortLinkLayout();
		refLinks.attach(new IlvGrapherAdapter(ref.grapher));
		refLinks.performLayout();

		Map<IlvLinkImage, IlvLabel> labels = new HashMap<IlvLinkImage, IlvLabel>();
		IlvAnnealingLabelLayout labelLayout = new IlvAnnealingLabelLayout();
		IlvMultipleLayout layout = new IlvMultipleLayout(new IlvTreeLayout(), new IlvShortLinkLayout(), labelLayout);
		// One label per link is added before attach, and the map remembers which label belongs to
		// which link for the descriptors and for the final distance check.
		for (IlvLinkImage link : g.links.values()) {
			IlvLabel label = new IlvLabel(new IlvPoint(0, 0), "L");
			g.grapher.addObject(label, false);
			labels.put(link, label);
		}
		layout.attach(new IlvGrapherAdapter(g.grapher));
		// Descriptors are set once the multiple layout is attached. Each one ties a label to its
		// link at the CENTER position.
		for (Map.Entry<IlvLinkImage, IlvLabel> e : labels.entrySet()) {
			labelLayout.setLabelDescriptor(e.getValue(),
					new IlvAnnealingPolylineLabelDescriptor(e.getValue(), e.getKey(), IlvAnnealingPolylineLabelDescriptor.CENTER));
		}
		// A final copy of the layout, so the anonymous listener can query its sub-layouts.
		final IlvMultipleLayout multiple = layout;
		final List<String> running = new ArrayList<String>();
		layout.addGraphLayoutEventListener(new GraphLayoutEventListener() {
			public void layoutStepPerformed(GraphLayoutEvent e) {
				// Tests the sub-layouts in chain order and falls back to "multiple" when none is
				// running. The expected list requires the first step to be reported before the
				// tree layout starts.
				String s = multiple.getFirstGraphLayout().isLayoutRunning() ? "tree"
						: multiple.getSecondGraphLayout().isLayoutRunning() ? "links"
						: multiple.getLabelLayout().isLayoutRunning() ? "labels" : "multiple";
				// Only the first sighting of each name is kept, so the list gives the order in
				// which stages appeared, not a count of steps.
				if (!running.contains(s)) {
					running.add(s);
				}
			}
		});

		assertEquals(5, layout.performLayout().getCode());
		assertEquals("[multiple, tree, links, labels]", running.toString());
		// Boxes must equal the reference node for node, so the label stage may not move any node.
		for (String n : g.nodes.keySet()) {
			assertEquals(n, ref.box(n), g.box(n));
		}
		for (Map.Entry<String, IlvLinkImage> e : g.links.entrySet()) {
			IlvPoint[] points = e.getValue().getLinkPoints(null);
			IlvPoint[] refPoints = ref.links.get(e.getKey()).getLinkPoints(null);
			// Wrapping the arrays in lists makes assertEquals compare the points one by one
			// instead of comparing the array references.
			assertEquals(java.util.Arrays.asList(refPoints), java.util.Arrays.asList(points));
			// the label is beside its link: its box is within 20 of a segment of the link
			IlvRect box = labels.get(e.getValue()).boundingBox(null);
			// best ends as the smallest distance from the label box center to any segment of the
			// link. A link with fewer than two points would leave it at Double.MAX_VALUE and fail
			// the check.
			double best = Double.MAX_VALUE;
			for (int i = 0; i + 1 < points.length; i++) {
				best = Math.min(best, new java.awt.geom.Line2D.Float(points[i], points[i + 1])
						.ptSegDist(box.getCenterX(), box.getCenterY()));
			}
			assertTrue(e.getKey() + " " + best, best < 20);
		}
	}
}
