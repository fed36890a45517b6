/*
 * Layout provider that keeps one preferred layout per graph model. When a model has no preferred
 * layout, it copies the preferred layout of its nearest ancestor and stores the copy as its own.
 * Setting a layout attaches it to the model and records this provider on it; removing or replacing
 * a layout takes the provider off and detaches the layout if it is still on that model. With
 * traverse, the nested models' layouts are dropped first so that they fall back to inheriting.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * A layout provider that gives each graph model its preferred layout. A model
 * that has none gets a copy of the preferred layout of its nearest ancestor
 * model, which then becomes its preferred layout.
 * @see IlvLayoutProvider
 */
public class IlvDefaultLayoutProvider implements IlvLayoutProvider {
	/**
	 * Maps each graph model to its preferred layout; a model has an entry only while it has a
	 * layout.
	 */
	private HashMap preferredLayouts = new HashMap();

	/**
	 * Creates a layout provider.
	 */
	public IlvDefaultLayoutProvider() {
	}

	/**
	 * Returns the layout of the model: its preferred layout, else a copy of the
	 * preferred layout of its nearest ancestor, else <code>null</code>.
	 */
	public IlvGraphLayout getGraphLayout(IlvGraphModel graphModel) {
		IlvGraphLayout layout = getPreferredLayout(graphModel);
		if (layout != null) {
			return layout;
		}
		// Example: root R has layout L, and child C and grandchild G have none. getGraphLayout(G)
		// finds nothing on C, copies L from R, and stores the copy on G, so later calls return
		// that same copy.
		for (IlvGraphModel parent = graphModel.getParentModel(); parent != null; parent = parent.getParentModel()) {
			IlvGraphLayout parentLayout = getPreferredLayout(parent);
			if (parentLayout != null) {
				layout = parentLayout.copy();
				setPreferredLayout(graphModel, layout);
				return layout;
			}
		}
		return null;
	}

	/**
	 * Returns the preferred layout of the model, or <code>null</code>.
	 */
	public IlvGraphLayout getPreferredLayout(IlvGraphModel graphModel) {
		return (IlvGraphLayout) preferredLayouts.get(graphModel);
	}

	/**
	 * Sets the preferred layout of the model, detaching the previous one. Same
	 * as <code>setPreferredLayout(graphModel, layout, true, false)</code>.
	 */
	public void setPreferredLayout(IlvGraphModel graphModel, IlvGraphLayout layout) {
		setPreferredLayout(graphModel, layout, true, false);
	}

	/**
	 * Sets the preferred layout of the model and attaches it to the model.
	 * @param graphModel The model.
	 * @param layout The layout, or <code>null</code> to remove the preferred layout.
	 * @param detachPrevious Whether the previous preferred layout is detached
	 *        from the model.
	 * @param traverse Whether the preferred layouts of the nested models are
	 *        removed, so that they get copies of this layout.
	 */
	public void setPreferredLayout(IlvGraphModel graphModel, IlvGraphLayout layout, boolean detachPrevious,
			boolean traverse) {
		if (graphModel == null) {
			throw new IllegalArgumentException("graphModel cannot be null");
		}
		if (traverse) {
			IlvGraphModel root = LayoutUtil.getRootModel(graphModel);
			for (Enumeration e = graphModel.getSubgraphs(); e.hasMoreElements(); ) {
				detachLayouts(root.getGraphModel(e.nextElement()), true);
			}
		}
		IlvGraphLayout previous = getPreferredLayout(graphModel);
		// Setting the layout that is already preferred does not take the provider off or detach
		// it.
		if (previous != null && previous != layout) {
			previous.removeDefaultLayoutProvider(this);
			// The old layout is detached only if it is still attached to this model, so a layout
			// that has moved to another model keeps that model.
			if (detachPrevious && previous.getGraphModel() == graphModel) {
				previous.detach();
			}
		}
		// The map is updated before the attach, so the model already has this layout as its
		// preferred one while attach runs.
		storePreferredLayout(graphModel, layout);
		if (layout != null) {
			// Attaching first, since detaching the layout from another model clears its providers.
			if (layout.getGraphModel() != graphModel) {
				layout.attach(graphModel);
			}
			layout.addDefaultLayoutProvider(this);
		}
	}

	/**
	 * Stores the preferred layout of the model.
	 */
	protected void storePreferredLayout(IlvGraphModel graphModel, IlvGraphLayout layout) {
		if (layout == null) {
			preferredLayouts.remove(graphModel);
		} else {
			preferredLayouts.put(graphModel, layout);
		}
	}

	/**
	 * Removes the preferred layout of the model and detaches it, and does the
	 * same for the nested models if <code>traverse</code> is <code>true</code>.
	 */
	public void detachLayouts(IlvGraphModel graphModel, boolean traverse) {
		if (traverse) {
			IlvGraphModel root = LayoutUtil.getRootModel(graphModel);
			// Nested models are cleared first, depth-first, and this model's own layout last.
			for (Enumeration e = graphModel.getSubgraphs(); e.hasMoreElements(); ) {
				detachLayouts(root.getGraphModel(e.nextElement()), true);
			}
		}
		IlvGraphLayout layout = getPreferredLayout(graphModel);
		if (layout != null) {
			// The entry is removed before the provider is taken off the layout and before the
			// layout is detached.
			storePreferredLayout(graphModel, null);
			layout.removeDefaultLayoutProvider(this);
			if (layout.getGraphModel() == graphModel) {
				layout.detach();
			}
		}
	}
}
