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
		IlvTreeLayout refTree = new IlvTreeLayout();
		refTree.attach(new IlvGrapherAdapter(ref.grapher));
		refTree.performLayout();

		Map<IlvLinkImage, IlvLabel> labels = new HashMap<IlvLinkImage, IlvLabel>();
		IlvAnnealingLabelLayout labelLayout = new IlvAnnealingLabelLayout();
		IlvMultipleLayout layout = new IlvMultipleLayout(new IlvTreeLayout(), new IlvShortLinkLayout(), labelLayout);
		for (IlvLinkImage link : g.links.values()) {
			IlvLabel label = new IlvLabel(new IlvPoint(0, 0), "L");
			g.grapher.addObject(label, false);
			labels.put(link, label);
		}
		layout.attach(new IlvGrapherAdapter(g.grapher));
		for (Map.Entry<IlvLinkImage, IlvLabel> e : labels.entrySet()) {
			labelLayout.setLabelDescriptor(e.getValue(),
					new IlvAnnealingPolylineLabelDescriptor(e.getValue(), e.getKey(), IlvAnnealingPolylineLabelDescriptor.CENTER));
		}
		final List<String> sources = new ArrayList<String>();
		layout.addGraphLayoutEventListener(new GraphLayoutEventListener() {
			public void layoutStepPerformed(GraphLayoutEvent e) {
				sources.add(e.getGraphLayout().getClass().getSimpleName());
			}
		});

		int code = layout.performLayout().getCode();
		System.out.println("code " + code + " " + sources);
		for (String n : g.nodes.keySet()) {
			System.out.println(n + " " + g.box(n) + " ref " + ref.box(n));
		}
		for (Map.Entry<String, IlvLinkImage> e : g.links.entrySet()) {
			StringBuilder s = new StringBuilder(e.getKey());
			for (IlvPoint p : e.getValue().getLinkPoints(null)) {
				s.append(" ").append(p);
			}
			System.out.println(s + " label " + labels.get(e.getValue()).boundingBox(null));
		}
	}
}
