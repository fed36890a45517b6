/*
 * Runs the layouts for a tree of nested graph models in one recursive pass. For each model it
 * takes that model's layout from the provider, attaches the layout if needed, and asks whether a
 * run is needed before it descends. It then recurses into each subgraph through the parent model's
 * layoutGraph, so subclasses can step in, and runs the model's own layout last.
 */
package ilog.views.eclipse.graphlayout.runtime;

import java.util.Enumeration;

/**
 * Runs the layouts of a graph model and of the models of its subgraphs, the
 * innermost graphs first, each with the layout that a layout provider gives
 * for it.
 */
final class GraphLayoutRecUtil {
	private GraphLayoutRecUtil() {
	}

	/**
	 * Lays out the model and, if <code>recursive</code>, its subgraphs.
	 * Whether the layout of a model is needed is asked from the outermost graph
	 * inwards, before any layout runs, so that a layout can take over the
	 * layout of nested graphs; the layouts then run from the innermost graph
	 * outwards.
	 * @param model The model to lay out.
	 * @param graphic The subgraph object of the model in its parent model, or
	 *        <code>null</code> for the top-level model.
	 * @param provider Gives the layout of each model.
	 * @param rootLayout The layout through which the layouts run, or
	 *        <code>null</code>.
	 * @param rootModel The model that holds the models of the subgraphs.
	 * @param recursive Whether the subgraphs are laid out.
	 * @param force Whether the layouts run even if they are not needed.
	 * @param reDraw Passed on to the layouts.
	 * @param subgraph Whether the model is the model of a subgraph.
	 * @return The highest report code of the layouts that ran.
	 */
	static int performRecursiveLayout(IlvGraphModel model, Object graphic, IlvLayoutProvider provider,
			IlvGraphLayout rootLayout, IlvGraphModel rootModel, boolean recursive, boolean force, boolean reDraw,
			boolean subgraph) throws IlvGraphLayoutException {
		int code = 0;
		IlvGraphLayout layout = provider.getGraphLayout(model);
		boolean needed = false;
		if (layout != null) {
			if (layout.getGraphModel() != model) {
				// Model checking is switched off only for the attach and restored in the finally
				// block, even if attach throws.
				boolean check = model.isInternalGraphModelChecking();
				try {
					model.setInternalGraphModelChecking(false);
					layout.attach(model);
				} finally {
					model.setInternalGraphModelChecking(check);
				}
			}
			needed = layout.isLocalRecursiveLayoutNeeded(provider, rootLayout, rootModel, recursive);
		}
		// A model with no layout is not laid out itself, but its subgraphs are still visited.
		if (recursive) {
			for (Enumeration e = model.getSubgraphs(); e.hasMoreElements(); ) {
				Object sub = e.nextElement();
				IlvGraphModel subModel = rootModel.getGraphModel(sub);
				// A subgraph for which the root model gives no model is skipped.
				if (subModel == null) {
					continue;
				}
				int c = model.layoutGraph(sub, subModel, provider, rootLayout, rootModel, true, force, reDraw);
				// The result is the highest code seen; for example, if the subgraphs return 5 and
				// 10 and this model returns 5, the result is 10.
				if (c > code) {
					code = c;
				}
			}
		}
		if (needed) {
			// Through a root layout the subgraph object is passed only for a nested model; the
			// top-level call passes null.
			int c = (rootLayout != null) ? rootLayout.performSublayout(subgraph ? graphic : null, layout, force, reDraw)
					: layout.performLayout(force, reDraw, false);
			if (c > code) {
				code = c;
			}
		}
		return code;
	}
}
