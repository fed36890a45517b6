package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Copies the named properties that hold the layout parameters saved under a
 * prefix from one grapher to another of the same structure, through an IVL
 * stream.
 */
public class NamedPropertiesIO {
	public static void copy(GraphFixture from, GraphFixture to, String prefix) throws Exception {
		copy(from.grapher, to.grapher, "__graphLayoutControlBlock");
		copy(from.grapher, to.grapher, prefix);
		copyAll(from.nodes, to.nodes, LayoutParametersUtil.GetNodePropertyName(prefix));
		copyAll(from.links, to.links, LayoutParametersUtil.GetLinkPropertyName(prefix));
	}

	private static void copyAll(Map<String, ? extends IlvGraphic> from, Map<String, ? extends IlvGraphic> to,
			String name) throws Exception {
		for (String key : from.keySet()) {
			copy(from.get(key), to.get(key), name);
		}
	}

	private static void copy(IlvGraphic from, IlvGraphic to, String name) throws Exception {
		IlvNamedProperty p = from.getNamedProperty(name);
		if (p == null || !p.isPersistent()) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		IlvOutputStream out = new IlvOutputStream(bytes);
		out.write("property", p);
		out.flush();
		IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		to.setNamedProperty((IlvNamedProperty) in.readPersistentObject("property"));
	}

}
