package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import java.util.Collection;

/**
 * Implements a Biconnected model on top of an existing Biconnected model.
 */
public class BiconnPartModel extends SimpleTraversableGraphPartModel implements
		BiconnModel {
	/**
	 * All biconnectivity state is read from and written to the original model, so this view shares
	 * DFS numbers, cut flags and visit flags with it.
	 */
	public BiconnPartModel(BiconnModel originalModel, Collection selection,
			boolean keepLinks) {
		super(originalModel, selection, keepLinks);
	}

	private BiconnModel getBiconnModel() {
		return (BiconnModel) getOriginalModel();
	}

	/**
	 * Set the DFS number.
	 */
	public void setDFSNumber(Object node, int dfsNumber) {
		getBiconnModel().setDFSNumber(node, dfsNumber);
	}

	/**
	 * Get the DFS number.
	 */
	public int getDFSNumber(Object node) {
		return getBiconnModel().getDFSNumber(node);

	}

	/**
	 * Set cut vertex.
	 */
	public void setCutVertex(Object node, boolean dfsNumber) {
		getBiconnModel().setCutVertex(node, dfsNumber);
	}

	/**
	 * Get cut vertex.
	 */
	public boolean isCutVertex(Object node) {
		return getBiconnModel().isCutVertex(node);
	}

	/**
	 * Set if an element has been visited or not.
	 */
	public void setVisited(Object element, boolean isVisited) {
		getBiconnModel().setVisited(element, isVisited);
	}

	/**
	 * Get if an element has been visited or not.
	 */
	public boolean isVisited(Object element) {
		return getBiconnModel().isVisited(element);
	}
}
