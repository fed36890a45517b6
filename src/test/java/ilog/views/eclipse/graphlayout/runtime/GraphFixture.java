/*
 * Test helper that builds an IlvGrapher from link strings. It creates each node on first mention
 * and keeps nodes and links in insertion-ordered maps by name, so tests can look them up, move
 * them and read their boxes.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvRectangle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A grapher built from links written as "A-B": each node is a 20 by 20
 * rectangle, placed at the position given with {@link #at}, else in a row.
 */
public class GraphFixture {
	public final IlvGrapher grapher = new IlvGrapher();
	public final Map<String, IlvGraphic> nodes = new LinkedHashMap<String, IlvGraphic>();
	public final Map<String, IlvLinkImage> links = new LinkedHashMap<String, IlvLinkImage>();

	public GraphFixture(String... links) {
		for (String l : links) {
			link(l);
		}
	}

	public IlvGraphic node(String name) {
		IlvGraphic node = nodes.get(name);
		if (node == null) {
			// New nodes go left to right, 40 apart at y 0: the first at x 0, the third at x 80,
			// leaving a gap of 20 between the 20-wide boxes.
			node = new IlvRectangle(new IlvRect(40 * nodes.size(), 0, 20, 20));
			grapher.addNode(node, false);
			nodes.put(name, node);
		}
		return node;
	}

	public IlvLinkImage link(String l) {
		// Only the first two parts of the split are used, so a name containing a dash would be cut
		// at it.
		String[] ends = l.split("-");
		IlvLinkImage link = new IlvPolylineLinkImage(node(ends[0]), node(ends[1]), true, null);
		grapher.addLink(link, false);
		links.put(l, link);
		return link;
	}

	/** Moves the node so that its top-left corner is at (x, y). */
	public GraphFixture at(String name, float x, float y) {
		grapher.moveObject(node(name), x, y, false);
		return this;
	}

	public IlvRect box(String name) {
		return node(name).boundingBox(null);
	}
}
