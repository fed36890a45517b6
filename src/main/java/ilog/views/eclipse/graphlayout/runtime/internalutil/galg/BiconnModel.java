package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

/**
 * Adds the necessary methods to traverse a graph to compute biconnectivity.
 * Values are used to fill up properties of nodes and links of the graph, but
 * this property does not need to be persistent.
 * 
 * 
 */
public interface BiconnModel extends SimpleTraversableGraphModel {
	/**
	 * Method used to set the DFS number of a node.
	 */
	public void setDFSNumber(Object node, int dfsNumber);

	/**
	 * Method used to get the DFS number of a node. If not set, this must return
	 * -1.
	 */
	public int getDFSNumber(Object node);

	/**
	 * Method used to mark whether a node is a cut vertex.
	 */
	public void setCutVertex(Object node, boolean dfsNumber);

	/**
	 * Method used to get if a node has been marked as a cut vertex. If not set,
	 * this must return false.
	 */
	public boolean isCutVertex(Object node);

	/**
	 * Marks a node or link as visited by a biconnectivity algorithm.
	 */
	public void setVisited(Object element, boolean isVisited);

	/**
	 * Gets the visit status (visited or not).
	 */
	public boolean isVisited(Object element);

}
