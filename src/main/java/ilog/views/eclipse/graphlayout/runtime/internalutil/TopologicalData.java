package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayout;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * Internal class. Takes a snapshot of the current data in the diagram graph and
 * stores the results of this analysis. Graph topology is used for the layout
 * algorithm.
 */

public final class TopologicalData implements Serializable {
	/**
	 * Snapshot of the graph for the layout: arrays of nodes and links plus neighbour and link-pair
	 * indexes built from the integer identifiers stored in layoutData.
	 */
	private IlvGraphLayout layout;

	private IlvGraphLayoutData layoutData;

	private IlvGraphModel graphModel;

	private int nodeCount = 0;

	private int linkCount = 0;

	/** The list of neighbours of a node. */
	private ListOfIntegers[] neighbours;

	private Object[] nodes;

	private Object[] links;

	/** Hash map to add links between 2 nodes. */
	private KeyDataInt linkIndex;

	private boolean noMoveableNode = false;

	/** Cache used by initializeNeighbours so it doesn't uselessly reallocate. */
	private Hashtable neighbourTable = new Hashtable(500);

	/**
	 * Constructs an object making a complete snapshot of the diagram graph.
	 * 
	 * @param byTraversal
	 *            Indicates if graph should be traversed instead of just using
	 *            graph model.
	 */
	public TopologicalData(IlvGraphLayout layout, IlvGraphLayoutData layoutData,
			boolean byTraversal) throws IlvGraphLayoutException {
		this.layout = layout;
		this.layoutData = layoutData;
		initialize(byTraversal);
	}

	/**
	 * Public API. Updates the content of this object by making a new snapshot
	 * of the diagram graph.
	 */
	public void initialize(boolean byTraversal)
			throws IlvGraphLayoutException {
		graphModel = layout.getGraphModel();
		initializeData(byTraversal);
	}

	/**
	 * Resets the list of neighbours and compiles it anew.
	 */
	public void initializeNeighbours() {
		// initialize neighbours to null nodes;
		if (neighbours == null || neighbours.length != nodeCount) {
			// The array is reallocated only when the node count changes; otherwise each entry is
			// overwritten below. A node with a negative degree gets no new list.
			neighbours = new ListOfIntegers[nodeCount];
		}

		for (int i = 0; i < nodeCount; i++) {
			Object node = getNode(i);
			if (node != null) {
				int deg = graphModel.getNodeDegree(node);
				if (deg >= 0) {
					neighbours[i] = new ListOfIntegers(deg);
					// The table only tracks duplicates for the current node, so it is emptied per
					// node and reused to avoid allocating a new one.
					neighbourTable.clear();

					Enumeration enumeration = graphModel.getNeighbors(node);
					while (enumeration.hasMoreElements()) {
						Object neighbour = enumeration.nextElement();
						// add only one copy from each neighbour.
						if ((neighbour != null) && (neighbour != node)
								&& !neighbourTable.containsKey(neighbour)) {
							// Neighbour ids come from layoutData, so identifiers must already be
							// assigned by assignIdentifiers or by the traversal.
							neighbours[i].append(layoutData
									.getIntIdentifier(neighbour));
							neighbourTable.put(neighbour, neighbour);
						}
					}
				}
			}
		}
	}

	/**
	 * Neighbours and their numbers for the node: <code>node[nodeId]</code>.
	 */
	public final int getNeighbour(int nodeId, int neighbourId) {
		// neighbourId is a position from 0 to getNumberOfNeighbours(nodeId) - 1.
		// initializeNeighbours must have run first.
		return neighbours[nodeId].get(neighbourId);
	}

	public final int getNumberOfNeighbours(int nodeId) {
		return neighbours[nodeId].length();
	}

	/**
	 * Provides access to inner node data.
	 */
	public final Object[] getNodes() {
		return nodes;
	}

	public final Object getNode(int id) {
		return nodes[id];
	}

	public final int getNumberOfNodes() {
		return nodeCount;
	}

	/**
	 * Provides access to inner link data.
	 */
	public final Object getLink(int id) {
		return links[id];
	}

	public final int getNumberOfLinks() {
		return linkCount;
	}

	/**
	 * Ids start at 0 in enumeration order. Nodes and links are counted separately, so a node and a
	 * link can share the same id.
	 */
	private final void assignIdentifiers() {
		nodeCount = 0;
		linkCount = 0;
		Enumeration enumeration = graphModel.getNodes();
		while (enumeration.hasMoreElements()) {
			Object node = enumeration.nextElement();
			// assign node identifier.
			layoutData.setIntIdentifier(node, nodeCount++);
		}
		enumeration = graphModel.getLinks();
		while (enumeration.hasMoreElements()) {
			Object link = enumeration.nextElement();
			// assign link identifier.
			layoutData.setIntIdentifier(link, linkCount++);
		}
	}

	/**
	 * Returns the link connecting <code>nodeAId</code> to
	 * <code>nodeBId</code>.
	 * 
	 * @param nodeAId
	 *            the first node's identifier
	 * @param nodeBId
	 *            the second node's identifier
	 * @return id of the link connecting <code>NodeA</code> and
	 *         <code>NodeB</code>, or a negative value if no such link found.
	 * @see #initialize(boolean)
	 */
	public final int getLinkId(int nodeAId, int nodeBId) {
		// Requires buildLinkIndex. The key does not depend on argument order, so (a, b) and (b, a)
		// give the same link.
		return linkIndex.get(computeUniqueIndex(nodeAId, nodeBId, nodeCount));
	}

	/**
	 * Returns <code>true</code> if there is a direct link between <code>nodeAId</code>
	 * and <code>nodeBId</code>.
	 * 
	 * @param nodeAId
	 *            the first node's identifier
	 * @param nodeBId
	 *            the second node's identifier
	 * @return <code>true</code> if and only if there is a direct link between
	 *         <code>nodeAId</code> and <code>nodeBId</code>.
	 * @see #initialize(boolean)
	 */
	public final boolean isLinkBetween(int nodeAId, int nodeBId) {
		return linkIndex.get(computeUniqueIndex(nodeAId, nodeBId, nodeCount)) >= 0;
	}

	private final void initializeData(boolean byTraversal)
			throws IlvGraphLayoutException {
		if (byTraversal) {
			initializeByTraversal();
		} else {
			initializeByModel();
		}
	}

	private final void initializeByTraversal()
			throws IlvGraphLayoutException {
		ConnectedComponentTraversal cct = new ConnectedComponentTraversal(
				graphModel, "tempTMLDFS"); //$NON-NLS-1$
		ArrayList vnodes = new ArrayList(500);
		ArrayList vlinks = new ArrayList(500);

		// The cast requires a topological mesh layout whenever byTraversal is true. Only nodes and
		// links reachable from the starting node are kept, with ids assigned in visit order by
		// markNode and markLink.
		cct
				.traverse(((IlvTopologicalMeshLayout) layout).getStartingNode(),
						vnodes, vlinks);
		nodeCount = vnodes.size();

		// add all the connected links.
		linkCount = vlinks.size();

		// store data.
		nodes = new Object[nodeCount];
		links = new Object[linkCount];
		vnodes.toArray(nodes);
		vlinks.toArray(links);
		vnodes = null;
		vlinks = null;
	}

	private final void initializeByModel() {
		//
		// Enumerate all the nodes and links.
		//
		assignIdentifiers();

		//
		// Pick up all the nodes and links.
		//
		nodes = new Object[nodeCount];
		links = new Object[linkCount];
		Enumeration enumeration;
		int nodeIndex = 0;
		int linkIndex = 0;

		//
		// Optimization that only works when all the nodes are completely
		// fixed and the property to preserve fixed nodes is set.
		//
		boolean allFixedAndPreserving = layout
				.supportsPreserveFixedNodes()
				&& layout.isPreserveFixedNodes();
		// Stays true only while every node seen so far is fixed. Once it is false, isFixed is no
		// longer called. With no nodes it stays true.
		boolean onlyPreservedNodes = true;
		enumeration = graphModel.getNodes();
		while (enumeration.hasMoreElements()) {
			Object node = enumeration.nextElement();
			if (allFixedAndPreserving && onlyPreservedNodes) {
				onlyPreservedNodes = layout.isFixed(node);
			}
			// The model is enumerated a second time, so it could return more nodes than
			// assignIdentifiers counted. The guard stops the write past the array.
			if (nodeIndex < nodeCount) {
				nodes[nodeIndex++] = node;
			} else {
				LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
						"graphlayout.expert.message.6087E"); //$NON-NLS-1$
			}
		}

		if (allFixedAndPreserving) {
			setNoMoveableNode(onlyPreservedNodes);
		} else {
			setNoMoveableNode(false);
		}

		// add all the connected links.
		enumeration = graphModel.getLinks();
		while (enumeration.hasMoreElements()) {
			Object link = enumeration.nextElement();
			if (linkIndex < linkCount) {
				links[linkIndex++] = link;
			} else {
				LogResUtil
						.logAndThrowRuntimeExc(
								IlvGraphLayout.class,
								"graphlayout.expert.message.6088E"); //$NON-NLS-1$
			}
		}
	}

	private void setNoMoveableNode(boolean value) {
		noMoveableNode = value;
	}

	public final boolean isNoMoveableNode() {
		return noMoveableNode;
	}

	/**
	 * The key space is nodeCount squared, which fits an int only up to 46340 nodes. Several links
	 * between the same pair share a key, so the last one enumerated wins.
	 */
	final void buildLinkIndex(boolean linkAsGraph) {
		linkIndex = new KeyDataInt(nodeCount * nodeCount, false);
		for (int i = 0; i < linkCount; i++) {
			Object link = links[i];
			Object node1 = graphModel.getFrom(link);
			Object node2 = graphModel.getTo(link);
			int node1Id = layoutData.getIntIdentifier(node1);
			int node2Id = layoutData.getIntIdentifier(node2);
			// we assume that there is no line between the same two nodes.
			linkIndex.put(computeUniqueIndex(node1Id, node2Id, nodeCount), i);
		}
	}

	/**
	 * Symmetric key: smaller id + larger id * nodeGroupSize. For ids 2 and 5 with size 10, both
	 * orders give 52. Keys are distinct only while ids lie in [0, nodeGroupSize).
	 */
	public static final int computeUniqueIndex(int node1Id, int node2Id,
			int nodeGroupSize) {
		if (node1Id >= node2Id) {
			return node2Id + node1Id * nodeGroupSize;
		}
		return node1Id + node2Id * nodeGroupSize;
	}

	/**
	 * Returns the given region reduced by the maximum width and height of the
	 * nodes included in this object.
	 * 
	 * @return the given region minus the maximum node dimensions.
	 */
	public final IlvRect getModifiedLayoutRegion(IlvRect touchedRegion) {
		int nodeCount = getNumberOfNodes();

		// iterate over all nodes.
		float maxWidth = 0.0f;
		float maxHeight = 0.0f;
		for (int i = 0; i < nodeCount; i++) {
			Object node = getNode(i);
			// compute the bounding box of the node.
			Rectangle2D.Float boundingBox = graphModel.boundingBox(node);

			// update maximum.
			if (boundingBox.width > maxWidth) {
				maxWidth = boundingBox.width;
			}
			if (boundingBox.height > maxHeight) {
				maxHeight = boundingBox.height;
			}
		}
		// the final region is the modified region minus the maximum dimensions.
		return new IlvRect(touchedRegion.x + maxWidth * 0.5f, touchedRegion.y
				+ maxHeight * 0.5f, touchedRegion.width - maxWidth,
				touchedRegion.height - maxHeight);
	}

	/**
	 * Class for performing traversal on a single connected component.
	 */
	final class ConnectedComponentTraversal extends IlvGraphModelDFS {
		private ArrayList nodeList;

		private ArrayList linkList;

		private int nodeCounter = 0;

		private int linkCounter = 0;

		ConnectedComponentTraversal(IlvGraphModel graphModel, String ID) {
			super(graphModel, ID);
		}

		void traverse(Object node, ArrayList nodeList, ArrayList linkList) {
			this.nodeList = nodeList;
			this.linkList = linkList;
			// Counters restart so that each traversal numbers its nodes and links from 0.
			nodeCounter = 0;
			linkCounter = 0;
			super.execute(node, true);
		}

		@Override
		protected void markNode(Object node) {
			super.markNode(node);
			nodeList.add(node);
			// The id equals the node's index in nodeList, so nodes[id] matches
			// getIntIdentifier(node) after initializeByTraversal.
			layoutData.setIntIdentifier(node, nodeCounter++);
		}

		@Override
		protected void markLink(Object link) {
			super.markLink(link);
			linkList.add(link);
			layoutData.setIntIdentifier(link, linkCounter++);
		}

		@Override
		protected void clean() {
			// Clears the traversal property only on the elements this traversal recorded.
			if (_graphModel == null) {
				return;
			}

			int N = nodeList.size();
			for (int n = 0; n < N; n++) {
				_graphModel.setProperty(nodeList.get(n), _propName, null);
			}

			int M = linkList.size();
			for (int m = 0; m < M; m++) {
				_graphModel.setProperty(linkList.get(m), _propName, null);
			}
		}
	}

}
