/*
 * Stores per-node and per-link layout settings as properties that the layout attaches to objects
 * of its graph model, and reports changes through the layout's onParameterChanged. The
 * Set*Property methods store any value and notify only when asked to and when the value really
 * changed. The typed Set*Parameter methods first check the input, then hand over to setParameter.
 * setParameter compares the new value with the old value or the default, drops values equal to the
 * default, and notifies. Readers go through getParameter and fall back to the caller's default
 * whenever nothing usable is stored. Every write path needs a graph model, and getModel calls
 * LogResUtil.logAndThrowRuntimeExc when there is none.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

/**
 * Stores the parameters of the nodes and links for a layout, in the property
 * container that the layout keeps on each node and link of its graph model.
 * A parameter equal to its default is not stored. A change of a parameter is
 * reported to the layout with onParameterChanged.
 */
public final class LayoutParametersUtil {
	/**
	 * Appended to a caller's prefix, so prefix "p" gives the property name "p#node", and the link
	 * suffix gives "p#link".
	 */
	private static final String NODE_PROPERTY_SUFFIX = "#node";
	private static final String LINK_PROPERTY_SUFFIX = "#link";

	private LayoutParametersUtil() {
	}

	/**
	 * Returns the name of the named properties that hold the parameters of
	 * the nodes when the parameters of a layout are saved under the prefix.
	 */
	public static String GetNodePropertyName(String prefix) {
		return prefix + NODE_PROPERTY_SUFFIX;
	}

	/**
	 * Returns the name of the named properties that hold the parameters of
	 * the links when the parameters of a layout are saved under the prefix.
	 */
	public static String GetLinkPropertyName(String prefix) {
		return prefix + LINK_PROPERTY_SUFFIX;
	}

	// ------------------------------------------------------------ checks

	/**
	 * Checks, if the input check of the layout is enabled, that the object is
	 * a node of the graph model of the layout.
	 * @param what Names the object in the message of the exception.
	 */
	public static void CheckInputNode(IlvGraphLayout layout, Object node, String what) {
		// The model is fetched before the enable test, so a layout without a graph model fails
		// here even when input checking is disabled.
		IlvGraphModel model = getModel(layout);
		if (layout.isInputCheckEnabled() && !model.isNode(node)) {
			throw new IllegalArgumentException(name(what) + node + " is not a node of the graph model " + model);
		}
	}

	/**
	 * Checks, if the input check of the layout is enabled, that the object is
	 * a link or an inter-graph link of the graph model of the layout.
	 * @param what Names the object in the message of the exception.
	 */
	public static void CheckInputLink(IlvGraphLayout layout, Object link, String what) {
		IlvGraphModel model = getModel(layout);
		// Inter-graph links pass the check as well as ordinary links.
		if (layout.isInputCheckEnabled() && !model.isLink(link) && !model.isInterGraphLink(link)) {
			throw new IllegalArgumentException(name(what) + link + " is not a link of the graph model " + model);
		}
	}

	private static void CheckInputNodeOrLink(IlvGraphLayout layout, Object nodeOrLink, String what) {
		IlvGraphModel model = getModel(layout);
		if (layout.isInputCheckEnabled() && !model.isNode(nodeOrLink) && !model.isLink(nodeOrLink)
				&& !model.isInterGraphLink(nodeOrLink)) {
			throw new IllegalArgumentException(name(what) + nodeOrLink + " is not a node or link of the graph model "
					+ model);
		}
	}

	private static String name(String what) {
		// A null label makes the message start with the object itself; "input node" gives "input
		// node X is not a node ...".
		return (what == null) ? "" : what + " ";
	}

	private static IlvGraphModel getModel(IlvGraphLayout layout) {
		IlvGraphModel model = layout.getGraphModel();
		if (model == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6018E");
		}
		return model;
	}

	// ------------------------------------------------------------ properties

	/**
	 * Stores a property of the node for the layout. If <code>check</code> is
	 * set, the node is checked first and the layout is told of the change.
	 * A <code>null</code> value removes the property.
	 * @param what Names the node in the message of the check.
	 */
	public static void SetNodeProperty(IlvGraphLayout layout, Object node, String what, boolean check, String name,
			Object value) {
		if (check) {
			CheckInputNode(layout, node, what);
		}
		// layout.setProperty returns the previous value, which is compared with equal so that two
		// nulls count as unchanged.
		Object old = layout.setProperty(getModel(layout), node, name, value);
		// The layout is told only when check is set and the value differed; storing 5 over 5 stays
		// silent.
		if (check && !equal(old, value)) {
			layout.onParameterChanged(node, name);
		}
	}

	public static Object GetNodeProperty(IlvGraphLayout layout, Object node, String name) {
		return layout.getProperty(getModel(layout), node, name);
	}

	/**
	 * Stores a property of the link for the layout.
	 * @see #SetNodeProperty
	 */
	public static void SetLinkProperty(IlvGraphLayout layout, Object link, String what, boolean check, String name,
			Object value) {
		if (check) {
			CheckInputLink(layout, link, what);
		}
		Object old = layout.setProperty(getModel(layout), link, name, value);
		if (check && !equal(old, value)) {
			layout.onParameterChanged(link, name);
		}
	}

	public static Object GetLinkProperty(IlvGraphLayout layout, Object link, String name) {
		return layout.getProperty(getModel(layout), link, name);
	}

	/**
	 * Stores a property of the node or link for the layout. If
	 * <code>check</code> is set, the object is checked first; if
	 * <code>notify</code> is set, the layout is told of the change.
	 */
	public static void SetNodeOrLinkProperty(IlvGraphLayout layout, Object nodeOrLink, String what, boolean check,
			boolean notify, String name, Object value) {
		if (check) {
			CheckInputNodeOrLink(layout, nodeOrLink, what);
		}
		Object old = layout.setProperty(getModel(layout), nodeOrLink, name, value);
		// Here notification depends on notify alone, so a caller can skip the check and still
		// report the change, or the reverse.
		if (notify && !equal(old, value)) {
			layout.onParameterChanged(nodeOrLink, name);
		}
	}

	public static Object GetNodeOrLinkProperty(IlvGraphLayout layout, Object nodeOrLink, String name) {
		return layout.getProperty(getModel(layout), nodeOrLink, name);
	}

	private static boolean equal(Object a, Object b) {
		// Null-safe equality: two nulls are equal, and a null never equals a non-null.
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * Stores the value, or removes it if it equals the default, and tells the
	 * layout if the parameter changed.
	 * @return Whether the parameter changed.
	 */
	private static boolean setParameter(IlvGraphLayout layout, Object target, String name, Object value,
			Object defaultValue) {
		IlvGraphModel model = getModel(layout);
		Object old = layout.getProperty(model, target, name);
		// An absent property means the default is in effect. Example with default 0: with nothing
		// stored, setting 0 returns false and writes nothing. Setting 3 stores 3, notifies and
		// returns true. Setting 0 again finds 3, removes the entry and notifies.
		if (old == null) {
			old = defaultValue;
		}
		if (old.equals(value)) {
			return false;
		}
		// Writing null removes the entry, so only non-default values take space in the container
		// of the target.
		layout.setProperty(model, target, name, value.equals(defaultValue) ? null : value);
		layout.onParameterChanged(target, name);
		return true;
	}

	/**
	 * Returns the stored value, or <code>null</code> (the default) while the
	 * layout uses its default parameters.
	 */
	private static Object getParameter(IlvGraphLayout layout, Object target, String name) {
		// getGraphModel is used instead of getModel so that readers never fail on a missing model;
		// they return null and the caller's default applies.
		IlvGraphModel model = layout.getGraphModel();
		// While the layout uses default parameters, stored values are ignored but not removed, so
		// they apply again once that mode is switched off.
		if (model == null || layout.isUseDefaultParameters()) {
			return null;
		}
		return layout.getProperty(model, target, name);
	}

	// ------------------------------------------------------------ node parameters

	public static boolean SetNodeParameter(IlvGraphLayout layout, Object node, String name, int value,
			int defaultValue) {
		// The check runs only if input checking is enabled on the layout, and its message names
		// the object "input node".
		CheckInputNode(layout, node, "input node");
		return setParameter(layout, node, name, Integer.valueOf(value), Integer.valueOf(defaultValue));
	}

	public static int GetNodeParameter(IlvGraphLayout layout, Object node, String name, int defaultValue) {
		Object v = getParameter(layout, node, name);
		// The instanceof test covers both a missing value and a value of another type stored under
		// the same name, such as a Boolean; both yield the caller's default.
		return (v instanceof Integer) ? ((Integer) v).intValue() : defaultValue;
	}

	public static boolean SetNodeParameter(IlvGraphLayout layout, Object node, String name, boolean value,
			boolean defaultValue) {
		CheckInputNode(layout, node, "input node");
		return setParameter(layout, node, name, Boolean.valueOf(value), Boolean.valueOf(defaultValue));
	}

	public static boolean GetNodeParameter(IlvGraphLayout layout, Object node, String name, boolean defaultValue) {
		Object v = getParameter(layout, node, name);
		return (v instanceof Boolean) ? ((Boolean) v).booleanValue() : defaultValue;
	}

	/**
	 * Stores a parameter of the node that takes one of the values of an
	 * enumeration.
	 */
	public static boolean SetNodeEnumParameter(IlvGraphLayout layout, Object node, String name, int value,
			int defaultValue) {
		// Enumeration values are stored as plain ints, with no check that the value belongs to the
		// enumeration.
		return SetNodeParameter(layout, node, name, value, defaultValue);
	}

	public static int GetNodeEnumParameter(IlvGraphLayout layout, Object node, String name, int defaultValue) {
		return GetNodeParameter(layout, node, name, defaultValue);
	}

	// ------------------------------------------------------------ link parameters

	public static boolean SetLinkParameter(IlvGraphLayout layout, Object link, String name, int value,
			int defaultValue) {
		CheckInputLink(layout, link, "input link");
		return setParameter(layout, link, name, Integer.valueOf(value), Integer.valueOf(defaultValue));
	}

	public static int GetLinkParameter(IlvGraphLayout layout, Object link, String name, int defaultValue) {
		Object v = getParameter(layout, link, name);
		return (v instanceof Integer) ? ((Integer) v).intValue() : defaultValue;
	}

	public static boolean SetLinkParameter(IlvGraphLayout layout, Object link, String name, float value,
			float defaultValue) {
		CheckInputLink(layout, link, "input link");
		// Comparison goes through Float.equals, which compares bit patterns, so 0.0f and -0.0f
		// count as different and NaN equals NaN.
		return setParameter(layout, link, name, Float.valueOf(value), Float.valueOf(defaultValue));
	}

	public static float GetLinkParameter(IlvGraphLayout layout, Object link, String name, float defaultValue) {
		Object v = getParameter(layout, link, name);
		return (v instanceof Float) ? ((Float) v).floatValue() : defaultValue;
	}

	/**
	 * Stores a parameter of the link that takes one of the values of an
	 * enumeration.
	 */
	public static boolean SetLinkEnumParameter(IlvGraphLayout layout, Object link, String name, int value,
			int defaultValue) {
		return SetLinkParameter(layout, link, name, value, defaultValue);
	}

	public static int GetLinkEnumParameter(IlvGraphLayout layout, Object link, String name, int defaultValue) {
		return GetLinkParameter(layout, link, name, defaultValue);
	}

	// ------------------------------------------------------------ node or link parameters

	public static boolean SetNodeOrLinkParameter(IlvGraphLayout layout, Object nodeOrLink, String name,
			boolean value, boolean defaultValue) {
		// No node or link check is made here; any target is accepted and then compared, stored and
		// reported as in setParameter.
		return setParameter(layout, nodeOrLink, name, Boolean.valueOf(value), Boolean.valueOf(defaultValue));
	}

	public static boolean GetNodeOrLinkParameter(IlvGraphLayout layout, Object nodeOrLink, String name,
			boolean defaultValue) {
		Object v = getParameter(layout, nodeOrLink, name);
		return (v instanceof Boolean) ? ((Boolean) v).booleanValue() : defaultValue;
	}
}
