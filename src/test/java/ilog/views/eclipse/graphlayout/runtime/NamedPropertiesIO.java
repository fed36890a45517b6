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
import java.util.Map;

/**
 * Copies the named properties that hold the layout parameters saved under a
 * prefix (or under every prefix the grapher records) from one grapher to
 * another of the same structure, through an IVL stream.
 */
public class NamedPropertiesIO {
	public static void copy(GraphFixture from, GraphFixture to, String prefix) throws Exception {
		copy(from.grapher, from.grapher, to.grapher, to.grapher, "__graphLayoutControlBlock");
		copy(from.grapher, from.grapher, to.grapher, to.grapher, prefix);
		copyAll(from, to, from.nodes, to.nodes, LayoutParametersUtil.GetNodePropertyName(prefix));
		copyAll(from, to, from.links, to.links, LayoutParametersUtil.GetLinkPropertyName(prefix));
	}

	/** Copies the parameters saved under every prefix recorded on the grapher (nested layouts too). */
	public static void copyAll(GraphFixture from, GraphFixture to) throws Exception {
		for (String prefix : IlvLayoutParamControlBlock.Get(from.grapher).getAllLayoutIds()) {
			copy(from, to, prefix);
		}
	}

	private static void copyAll(GraphFixture f, GraphFixture t, Map<String, ? extends IlvGraphic> from,
			Map<String, ? extends IlvGraphic> to, String name) throws Exception {
		for (String key : from.keySet()) {
			copy(f.grapher, from.get(key), t.grapher, to.get(key), name);
		}
	}

	/**
	 * Copies one named property; graphic objects it refers to are written as
	 * their place in fromManager and read back from the same place in toManager.
	 */
	public static void copy(IlvManager fromManager, IlvGraphic from, IlvManager toManager, IlvGraphic to,
			String name) throws Exception {
		IlvNamedProperty p = from.getNamedProperty(name);
		if (p == null || !p.isPersistent()) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		IlvOutputStream out = new IlvOutputStream(bytes, fromManager);
		out.write("property", p);
		out.flush();
		IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()), toManager);
		to.setNamedProperty((IlvNamedProperty) in.readPersistentObject("property"));
	}

}
