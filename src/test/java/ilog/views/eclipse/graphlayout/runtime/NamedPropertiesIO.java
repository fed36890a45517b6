/*
 * Copies layout-parameter named properties from one grapher to another by writing them to an IVL
 * byte stream and reading them back, the way a saved file would carry them. The static helpers
 * fill a list of (source, target, name) entries, and copy() turns that list into one stream. The
 * helpers cover the grapher's control block, and for each prefix the grapher, node and link
 * properties. Each property is written under a numbered key, and the matching target is kept in a
 * list at the same index. This lets the read loop pair every value read with its target.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvLayoutParamControlBlock;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Copies the named properties that hold the layout parameters saved under a
 * prefix (or under every prefix the grapher records) from one grapher to
 * another of the same structure, through one IVL stream, as a file holding
 * the grapher would.
 */
public class NamedPropertiesIO {
	private final IlvManager fromManager;
	private final IlvManager toManager;
	/**
	 * Each entry is {source graphic, target graphic, property name}, in that order, and is cast
	 * back to those types in copy().
	 */
	private final List<Object[]> copies = new ArrayList<Object[]>();

	/**
	 * Graphic objects the properties refer to are written as their place in
	 * fromManager and read back from the same place in toManager.
	 */
	public NamedPropertiesIO(IlvManager fromManager, IlvManager toManager) {
		this.fromManager = fromManager;
		this.toManager = toManager;
	}

	/** Adds the property of the given name of from, to be copied to to. */
	public NamedPropertiesIO add(IlvGraphic from, IlvGraphic to, String name) {
		copies.add(new Object[] {from, to, name});
		// Returning this lets several add calls be chained before copy().
		return this;
	}

	/** Writes the properties added, persistent ones only, to one stream and reads them back. */
	public void copy() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		IlvOutputStream out = new IlvOutputStream(bytes, fromManager);
		List<IlvGraphic> targets = new ArrayList<IlvGraphic>();
		for (Object[] c : copies) {
			IlvNamedProperty p = ((IlvGraphic) c[0]).getNamedProperty((String) c[2]);
			// A missing or non-persistent property is skipped and takes no number, so numbers stay
			// dense and equal to positions in targets.
			if (p != null && p.isPersistent()) {
				// The key number is the index the target is about to get: the first property
				// written is "property0" and is read back for targets.get(0).
				out.write("property" + targets.size(), p);
				targets.add((IlvGraphic) c[1]);
			}
		}
		// Flushing before toByteArray makes sure everything buffered in the IVL stream reaches the
		// bytes read below.
		out.flush();
		// The input stream is bound to toManager, so graphic references written against
		// fromManager are resolved among the objects of toManager.
		IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()), toManager);
		for (int i = 0; i < targets.size(); i++) {
			// Reads happen in the same order and under the same keys as the writes, and each value
			// becomes a named property of its paired target.
			targets.get(i).setNamedProperty((IlvNamedProperty) in.readPersistentObject("property" + i));
		}
	}

	public static void copy(GraphFixture from, GraphFixture to, String prefix) throws Exception {
		NamedPropertiesIO io = new NamedPropertiesIO(from.grapher, to.grapher);
		// The grapher's "__graphLayoutControlBlock" property is copied along with the prefix's
		// parameters.
		io.add(from.grapher, to.grapher, "__graphLayoutControlBlock");
		io.add(from, to, prefix);
		io.copy();
	}

	/** Copies the parameters saved under every prefix recorded on the grapher (nested layouts too). */
	public static void copyAll(GraphFixture from, GraphFixture to) throws Exception {
		NamedPropertiesIO io = new NamedPropertiesIO(from.grapher, to.grapher);
		io.add(from.grapher, to.grapher, "__graphLayoutControlBlock");
		// The prefixes come from the control block of the source grapher, so only layouts recorded
		// there are copied.
		for (String prefix : IlvLayoutParamControlBlock.Get(from.grapher).getAllLayoutIds()) {
			io.add(from, to, prefix);
		}
		io.copy();
	}

	/**
	 * For one prefix, the grapher property takes the prefix itself as its name, and nodes and
	 * links take the names derived from the prefix.
	 */
	private void add(GraphFixture from, GraphFixture to, String prefix) {
		add(from.grapher, to.grapher, prefix);
		addAll(from.nodes, to.nodes, LayoutParametersUtil.GetNodePropertyName(prefix));
		addAll(from.links, to.links, LayoutParametersUtil.GetLinkPropertyName(prefix));
	}

	private void addAll(Map<String, ? extends IlvGraphic> from, Map<String, ? extends IlvGraphic> to, String name) {
		// Objects are paired by their key in the two maps, so both fixtures need the same node and
		// link names.
		for (String key : from.keySet()) {
			add(from.get(key), to.get(key), name);
		}
	}
}
