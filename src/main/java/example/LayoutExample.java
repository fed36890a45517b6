/*
 * Builds a grapher from link arguments such as A-B, where a name becomes a node the first time it
 * appears and is reused after that. The layout class named by the first argument is created by
 * reflection, attached to the grapher through an IlvGrapherAdapter and run once. The program
 * prints the report code, each node's bounding box in order of first mention, and each link's
 * points in argument order, and then detaches the layout.
 */
package example;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvRectangle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lays out a graph given on the command line:
 * <pre>java example.LayoutExample &lt;layout class&gt; A-B A-C B-D ...</pre>
 * Each node is a small rectangle and each link a polyline; the layout runs with its own defaults.
 */
public class LayoutExample {
	public static void main(String[] args) throws Exception {
		// Only the layout class is required; with no link arguments the layout runs on an empty
		// grapher.
		if (args.length < 1) {
			System.err.println("usage: java example.LayoutExample <layout class> A-B A-C ...");
			System.exit(1);
		}
		IlvGrapher grapher = new IlvGrapher();
		// The LinkedHashMap keeps nodes in order of first mention, which is the order in which
		// their boxes are printed.
		Map<String, IlvGraphic> nodes = new LinkedHashMap<String, IlvGraphic>();
		ArrayList<IlvLinkImage> links = new ArrayList<IlvLinkImage>();
		for (int i = 1; i < args.length; i++) {
			// Each argument must have a name on each side of a dash; A-A gives a self-link on the
			// single node A.
			String[] ends = args[i].split("-");
			IlvGraphic from = node(grapher, nodes, ends[0]);
			IlvGraphic to = node(grapher, nodes, ends[1]);
			IlvLinkImage link = new IlvPolylineLinkImage(from, to, true, null);
			grapher.addLink(link, false);
			links.add(link);
		}

		// The named class needs a no-argument constructor and must be an IlvGraphLayout, or the
		// cast fails.
		IlvGraphLayout layout = (IlvGraphLayout) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		layout.attach(new IlvGrapherAdapter(grapher));
		IlvGraphLayoutReport report = layout.performLayout();

		System.out.println("code " + report.getCode());
		for (Map.Entry<String, IlvGraphic> e : nodes.entrySet()) {
			IlvRect b = e.getValue().boundingBox(null);
			System.out.println(e.getKey() + " " + b.x + " " + b.y + " " + b.width + " " + b.height);
		}
		for (int i = 0; i < links.size(); i++) {
			// One link was added per argument, in order, so link i came from args[i + 1] and its
			// text labels the line.
			StringBuilder s = new StringBuilder(args[i + 1]);
			for (IlvPoint p : links.get(i).getLinkPoints(null)) {
				s.append(" (").append(p.x).append(", ").append(p.y).append(")");
			}
			System.out.println(s);
		}
		layout.detach();
	}

	private static IlvGraphic node(IlvGrapher grapher, Map<String, IlvGraphic> nodes, String name) {
		IlvGraphic node = nodes.get(name);
		if (node == null) {
			// the nodes start in a row, 40 apart
			node = new IlvRectangle(new IlvRect(40 * nodes.size(), 0, 20, 20));
			grapher.addNode(node, false);
			nodes.put(name, node);
		}
		return node;
	}
}
