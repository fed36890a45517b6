/*
 * Builds, caches and discards lookup tables for a nested graph model: for each node, the subgraph
 * object that contains it, and for each nested graph model, the subgraph object that stands for
 * it. Get finds the root model through LayoutUtil and reuses the table stored as a property there,
 * or builds one by walking every subgraph recursively; Clean removes that property so the next Get
 * builds a fresh table.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.util.Enumeration;
import java.util.HashMap;

public final class NestedData {
	private HashMap nodeParents = new HashMap();
	private HashMap subgraphNodes = new HashMap();

	public Object getGraphModelNode(IlvGraphModel gm) {
		return subgraphNodes.get(gm);
	}

	public Object getParent(Object node) {
		return nodeParents.get(node);
	}

	/**
	 * Only subgraphs are walked, so nodes that sit directly in the root model get no entry, and
	 * getParent returns null for them.
	 */
	NestedData(IlvGraphModel gm) {
		for (Enumeration subgraphs = gm.getSubgraphs(); subgraphs.hasMoreElements(); ) {
			Object subgraph = subgraphs.nextElement();
			registerSubgraph(gm, subgraph, gm.getGraphModel(subgraph));
		}
	}

	private void registerSubgraph(IlvGraphModel gm, Object subgraph, IlvGraphModel sgm) {
		subgraphNodes.put(sgm, subgraph);
		for (Enumeration nodes = sgm.getNodes(); nodes.hasMoreElements(); ) {
			nodeParents.put(nodes.nextElement(), subgraph);
		}
		for (Enumeration subgraphs = sgm.getSubgraphs(); subgraphs.hasMoreElements(); ) {
			Object subgraph2 = subgraphs.nextElement();
			// Nested models are always fetched from the root model gm, not from sgm.
			registerSubgraph(gm, subgraph2, gm.getGraphModel(subgraph2));
		}
	}

	final private static String PROPERTY_KEY = "__NestedDataInfo";

	public static NestedData Get(IlvGraphModel gm) {
		IlvGraphModel rootgm = LayoutUtil.getRootModel(gm);
		NestedData nested = (NestedData) rootgm.getProperty(PROPERTY_KEY);
		// Once cached, the table is not updated when the graph changes; Clean must be called for
		// Get to see new nodes or subgraphs.
		if (nested == null) {
			nested = new NestedData(rootgm);
			rootgm.setProperty(PROPERTY_KEY, nested);
		}
		return nested;
	}

	public static void Clean(IlvGraphModel gm) {
		IlvGraphModel rootgm = LayoutUtil.getRootModel(gm);
		rootgm.setProperty(PROPERTY_KEY, null);
	}

}
