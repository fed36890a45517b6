package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Wraps the position of the nodes used for layout.
 */
public final class PositionData implements Serializable {

	private IlvGraphLayout layout;
	private IlvGraphModel graphModel;
	private IlvGraphLayoutData layoutData;
	private TopologicalData topologicalData;

	/* node positions' maintenance variables */
	private float centerX = 0f;
	private float centerY = 0f;
	private IlvRect nodeBounds;

	/* vectors to store the positions of all nodes */
	private float[] nodePositionX;
	private float[] nodePositionY;

	/* maximum move on the x and y axis during one cycle */
	private float maxMovement = 0f;

	/* at least one node moved during layout */
	private boolean atLeastOneNodeMoved = false;

	/* vectors of ordered node identifiers */
	private int[] nodeIds;
	/**
	 * nodeIds holds fixed ids first, from firstIndexOfFixedNodes, which is always 0, then moveable
	 * ids from firstIndexOfMoveableNodes.
	 */
	private int firstIndexOfMoveableNodes = 0;
	private int firstIndexOfFixedNodes = 0;
	private int numberOfMoveableNodes = 0;
	private int numberOfFixedNodes = 0;
	private boolean[] fixedNodeFlags;

	public PositionData(IlvGraphLayout layout, IlvGraphLayoutData layoutData) {
		this.layout = layout;
		this.layoutData = layoutData;
		refresh();
	}

	final void refresh() {
		graphModel = layout.getGraphModel();
		topologicalData = layoutData.getTopologicalData();
		atLeastOneNodeMoved = false;

		int nbNodes = topologicalData.getNumberOfNodes();

		/*
		 * create vectors if there is none yet, or the number of nodes differs
		 * from the size of the vectors (because nodes have been added/deleted
		 * from the graph)
		 */
		if (nodeIds == null || nbNodes != nodeIds.length) {
			// Arrays are reused when the node count is unchanged; computeNodeCenters then
			// overwrites every entry. fixedNodeFlags is sized separately in
			// identifyFixedAndMoveableNodes.
			this.nodePositionX = new float[nbNodes];
			this.nodePositionY = new float[nbNodes];
			this.nodeIds = new int[nbNodes];
		}

		/*
		 * Initialze the vector of node centers.
		 */
		computeNodeCenters();
	}

	/**
	 * The vector of node x positions.
	 */
	public final float[] getVectNodesPositionX() {
		return nodePositionX;
	}

	/**
	 * The vector of node y positions.
	 */
	public final float[] getVectNodesPositionY() {
		return nodePositionY;
	}

	/**
	 * Flag to indicate whether one node has moved since the last refresh.
	 */
	public final boolean isAtLeastOneNodeMoved() {
		return atLeastOneNodeMoved;
	}

	/**
	 * The x position of a given node.
	 */
	public final float getXofNode(int id) {
		return nodePositionX[id];
	}

	/**
	 * The y position of a given node.
	 */
	public final float getYofNode(int id) {
		return nodePositionY[id];
	}

	/**
	 * Sets the position of a given node.
	 */
	public final void setNodePosition(int id, float xNew, float yNew) {
		nodePositionX[id] = xNew;
		nodePositionY[id] = yNew;
	}

	/**
	 * The x distance between two given nodes/
	 */
	public final float getDistX(int i, int j) {
		return nodePositionX[i] - nodePositionX[j];
	}

	/**
	 * The y distance between two given nodes/
	 */
	public final float getDistY(int i, int j) {
		return nodePositionY[i] - nodePositionY[j];
	}

	/**
	 * The x distance between a node and a point.
	 */
	public final float getDistX(int i, IlvPoint point) {
		return nodePositionX[i] - point.x;
	}

	/**
	 * The y distance between a node and a point.
	 */
	public final float getDistY(int i, IlvPoint point) {
		return nodePositionY[i] - point.y;
	}

	/**
	 * updates the node positions to match the actual geometric position of the
	 * nodes in the GUI
	 */
	public final void updateNodePositions() {
		computeNodeCenters();
	}

	/*******************************************************************************
	 * private method to initialize the node centers
	 */
	private final void computeNodeCenters() {
		Object[] allNodes = topologicalData.getNodes();
		if (allNodes == null)
			return;
		for (int i = 0; i < allNodes.length; i++) {
			Object node = allNodes[i];
			// Positions are indexed by the layout data's int id, not by the loop index.
			int id = layoutData.getIntIdentifier(node);

			/* compute node center */
			computeNodeCenter(node);
			nodePositionX[id] = centerX;
			nodePositionY[id] = centerY;
		} // for (int i = 0; i < allNodes.length; i++)
	}

	/* private method to identify a node center */
	private final void computeNodeCenter(Object node) {
		nodeBounds = graphModel.boundingBox(node);
		// Positions are centers, not corners: bounds x 10 and width 20 give centerX 20.
		centerX = nodeBounds.x + (nodeBounds.width) * 0.5f;
		centerY = nodeBounds.y + (nodeBounds.height) * 0.5f;
	}

	/**
	 * Prepare the computation of max move done in nodes.
	 */
	public final void resetMaxMovementCounter() {
		maxMovement = 0f;
	}

	/**
	 * The largest node movement since the last reset of the max movement
	 * counter.
	 */
	public final float getMaxMovement() {
		return maxMovement;
	}

	/**
	 * Records move of a node by the values passed in.
	 */
	public final void recordMove(float dx, float dy) {
		// Tracks the largest absolute single-axis component, not the Euclidean length: dx -3, dy 2
		// records 3.
		if (dx < 0f) {
			dx = -dx;
		}
		if (dy < 0f) {
			dy = -dy;
		}
		if (dx > maxMovement) {
			maxMovement = dx;
		}
		if (dy > maxMovement) {
			maxMovement = dy;
		}
	}

	/**
	 * The number of moveable nodes.
	 */
	public int getNumberOfMoveableNodes() {
		return numberOfMoveableNodes;
	}

	public int getNumberOfFixedNodes() {
		return numberOfFixedNodes;
	}

	public int getFirstIndexOfMoveableNodes() {
		return firstIndexOfMoveableNodes;
	}

	public int getFirstIndexOfFixedNodes() {
		return firstIndexOfFixedNodes;
	}

	/**
	 * The int id of a node. The fixed nodes identified by
	 * identifyFixedAndMoveableNodes come before the moveable nodes. The index
	 * must lie between firstIndexOfFixedNodes and firstIndexOfFixedNodes +
	 * numberOfFixedNodes, or between firstIndexOfMoveableNodes and
	 * firstIndexOfMoveableNodes + numberOfMoveableNodes.
	 */
	public int getNodeId(int index) {
		return nodeIds[index];
	}

	/**
	 * Identifies the set of nodes which truly can be moved during layout
	 * calculations. If the callparameter includefixednodes is true, all fixed
	 * nodes that are in the graph are included in the table returned by
	 * getnodeid() subsequently.
	 * 
	 * @param includeFixedNodes
	 *            If true, the set of nodes also includes fixed nodes.
	 * @param needFixedNodeFlags
	 *            if this is set to true, we maintain a flag table indicating
	 *            for each node whether it was fixed.
	 * @return true if a sane layout graph is given, false otherwise.
	 */
	public final boolean identifyFixedAndMoveableNodes(boolean includeFixedNodes, boolean needFixedNodeFlags) {
		/*
		 * first clean previous values
		 */
		numberOfMoveableNodes = 0;
		firstIndexOfFixedNodes = 0;
		numberOfFixedNodes = 0;

		// On these early returns firstIndexOfMoveableNodes keeps its previous value, but with
		// numberOfMoveableNodes at 0 the placement loops visit nothing.
		if (layout == null) {
			return false;
		}
		if (topologicalData == null) {
			return false;
		}

		/*
		 * identify the nodes
		 */
		int nbNodes = topologicalData.getNumberOfNodes();
		if (nbNodes < 1)
			return false;

		/*
		 * first, process fixed nodes
		 */
		boolean storeFixedFlag = false; // can be modified in the
										// condition
		if (layout.isPreserveFixedNodes() || includeFixedNodes) {
			// This block runs only when the layout preserves fixed nodes or the caller asks for
			// them; otherwise fixed nodes appear nowhere in nodeIds, because the loop below skips
			// them too.
			if (needFixedNodeFlags) {
				storeFixedFlag = true;
				// The two loops write a flag for every node, so a reused array needs no clearing.
				if (fixedNodeFlags == null || nbNodes != fixedNodeFlags.length) {
					fixedNodeFlags = new boolean[nbNodes];
				}
			}
			for (int i = 0; i < nbNodes; i++) {
				if (layoutData.isFixed(i)) {
					nodeIds[numberOfFixedNodes++] = i;
					if (storeFixedFlag)
						fixedNodeFlags[i] = true;
				}
			}
		}

		// moveable nodes follow the fixed nodes
		firstIndexOfMoveableNodes = firstIndexOfFixedNodes + numberOfFixedNodes;

		// second, process non fixed nodes

		// not fixed nodes are appended one after the other
		// beginning at index firstIndexOfMoveableNodes.
		for (int i = 0; i < nbNodes; i++) {
			if (!layoutData.isFixed(i)) {
				nodeIds[firstIndexOfMoveableNodes + numberOfMoveableNodes++] = i;
				if (storeFixedFlag)
					fixedNodeFlags[i] = false;
			}
		}

		return true;
	}

	/**
	 * If identifyFixedAndMoveableNodes was called with the needFixedNodeFlags
	 * parameter equal to true, this method tells whether a node has been
	 * identified as fixed or not. This avoids overhead for external modules.
	 * 
	 * @param nodeIndex
	 *            The rank of the node whose fix state is to be returned.
	 * 
	 * @return Whether the node at the given rank has been identified as fixed
	 */

	public final boolean hasBeenIdentifiedAsFixed(int nodeIndex) {
		// When all nodes fall on one side the answer needs no flag table; mixed cases read
		// fixedNodeFlags, which is filled only when needFixedNodeFlags was true.
		if (numberOfMoveableNodes == 0)
			return true;
		if (numberOfFixedNodes == 0)
			return false;
		return fixedNodeFlags[nodeIndex];
	}

	/**
	 * the position of the nodes' barycenter. This is the barycenter of ALL
	 * nodes. Mostly usefull for centering within a bounding box
	 * 
	 * @return the position of the nodes' barycenter
	 */
	public final IlvPoint getNodesBarycenter() {
		/*
		 * identify the nodes
		 */
		int nbNodes = topologicalData.getNumberOfNodes();
		// An empty graph is reported here, before the division by nbNodes.
		if (nbNodes < 1)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6084E", nbNodes);

		float xb = 0;
		float yb = 0;
		for (int i = 0; i < nbNodes; i++) {
			xb += nodePositionX[i];
			yb += nodePositionY[i];
		}
		// Mean of the stored centers, fixed nodes included: centers (0,0) and (4,2) give (2,1).
		IlvPoint p = new IlvPoint((xb / nbNodes), (yb / nbNodes));
		return p;
	}

	/**
	 * rescale the graph arround the nodes barycenter
	 * 
	 * @param scaleMarginFactor
	 *            a scaling factor 0.9 = shrink to 90% of the box, 0 and 1.0
	 *            skip scaling at all. every node's offset from the barycenter
	 *            is multiplied by this factor
	 */
	public final void rescale(float scaleMarginFactor) {
		/*
		 * process special cases
		 */
		if (scaleMarginFactor == 0f || scaleMarginFactor == 1f)
			return;

		float x = 0;
		float y = 0;
		// The barycenter is taken once before the loop, so moved nodes do not shift it. A factor
		// of 0 returns above instead of collapsing all nodes. E.g. factor 0.5, barycenter (10,10),
		// node (20,10) gives (15,10).
		IlvPoint barycenter = this.getNodesBarycenter();
		int nbNodes = topologicalData.getNumberOfNodes();
		for (int id = 0; id < nbNodes; id++) {
			x = getXofNode(id);
			y = getYofNode(id);
			float xc = barycenter.x;
			float yc = barycenter.y;
			x = xc + (x - xc) * scaleMarginFactor;
			y = yc + (y - yc) * scaleMarginFactor;
			/* set the new box */
			this.setNodePosition(id, x, y);
		}
	}

	/**
	 * Returns the bounding box of the node centers.
	 * 
	 * @return the nodes bounding box
	 */
	public final IlvRect getNodesBoundingBox() {
		/*
		 * identify the nodes
		 */
		int nbNodes = topologicalData.getNumberOfNodes();
		if (nbNodes < 1)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6084E", nbNodes);
		// The first center places the rectangle and later ones enlarge it. The box covers node
		// centers only, not node extents.
		boolean firstnode = true;
		IlvRect rect = new IlvRect();
		IlvPoint point = new IlvPoint();
		for (int i = 0; i < nbNodes; i++) {
			point.move(this.nodePositionX[i], this.nodePositionY[i]);
			if (firstnode) {
				rect.move(point.x, point.y);
				firstnode = false;
			} else {
				rect.add(point);
			}
		}

		return rect;
	}

	/**
	 * Places the moveable nodes at the positions stored in the nodePositionX
	 * and nodePositionY vectors, within an animation step.
	 * 
	 * @param doAnimation
	 *            Whether an animation must be done.
	 */
	public boolean placeNodesAtPositionInAnimation(boolean doAnimation) {
		return placeNodesAtPositionInAnimation(doAnimation, null);
	}

	/**
	 * Places the moveable nodes at the positions stored in the nodePositionX
	 * and nodePositionY vectors, within an animation step.
	 * 
	 * @param doAnimation
	 *            Whether an animation must be done.
	 * @param barycenter
	 *            If not null, the nodes are shifted so that their barycenter
	 *            lies at this point.
	 */
	public boolean placeNodesAtPositionInAnimation(boolean doAnimation, IlvPoint barycenter) {
		boolean toreturn = true;
		// prepare a move animation
		graphModel.beforeAnimationStep();
		try {
			toreturn = placeNodesAtPosition(doAnimation, barycenter);
		} finally {
			// Closing in finally keeps beforeAnimationStep and afterAnimationStep paired even if
			// placement throws.
			graphModel.afterAnimationStep();
		}
		return toreturn;
	}

	/**
	 * Places the moveable nodes at the positions stored in the nodePositionX
	 * and nodePositionY vectors.
	 * 
	 * @return false if the position of one or more nodes was invalid
	 */
	public boolean placeNodesAtPosition(boolean doAnimation) {
		return placeNodesAtPosition(doAnimation, null);
	}

	/**
	 * Places the moveable nodes at the positions stored in the nodePositionX
	 * and nodePositionY vectors. If barycenter is not null, the nodes are
	 * shifted so that their barycenter lies at this point.
	 * 
	 * @return false if the position of one or more nodes was invalid
	 */
	public boolean placeNodesAtPosition(boolean doAnimation, IlvPoint barycenter) {
		float xIncrement = 0f;
		float yIncrement = 0f;
		if (barycenter != null) {
			// The shift uses the barycenter of all nodes, fixed ones included, but only moveable
			// nodes are moved: target (100,0) with current barycenter (40,0) adds 60 to each x.
			IlvPoint realbarycenter = getNodesBarycenter();
			xIncrement = barycenter.x - realbarycenter.x;
			yIncrement = barycenter.y - realbarycenter.y;
		}
		boolean toreturn = true;

		// loop on the moveable nodes
		int firstNode = firstIndexOfMoveableNodes;
		int fbn = firstNode + numberOfMoveableNodes;
		// Only ids placed by identifyFixedAndMoveableNodes are visited, so call it first; before
		// that the range is empty.
		for (int i = firstNode; i < fbn; i++) {
			int id = nodeIds[i];

			// move the node to the correct place
			if (!moveNode(id, getXofNode(id) + xIncrement, getYofNode(id) + yIncrement, doAnimation)) {
				toreturn = false;
			}
		}
		return toreturn;
	}

	/**
	 * Moves the centers of all moveable nodes to the given location.
	 */
	public boolean moveNodes(boolean doAnimation, IlvPoint center) {
		float newcenterX = center.x;
		float newcenterY = center.y;

		boolean toreturn = true;

		// loop on all MOVEABLE nodes
		int firstNode = firstIndexOfMoveableNodes;
		int fbn = firstNode + numberOfMoveableNodes;
		// Every moveable node gets the same center, so they end up stacked on one point.
		for (int i = firstNode; i < fbn; i++) {
			int id = nodeIds[i];

			// move the node to the correct place
			if (!moveNode(id, newcenterX, newcenterY, doAnimation))
				toreturn = false;
		} // node loop
		return toreturn;
	}

	/**
	 * move the node at the given place
	 */
	public final boolean moveNode(int index, float X, float Y, boolean doAnimation) {
		Object n = topologicalData.getNode(index);
		// The stored position is a center while the model takes a corner: center (50,30) with a
		// 20x10 box puts the corner at (40,25).
		Rectangle2D.Float box = graphModel.boundingBox(n);
		graphModel.moveNode(n, X - box.width * 0.5f, Y - box.height * 0.5f, doAnimation);
		// Set even when the node's position does not actually change.
		atLeastOneNodeMoved = true;
		// update position
		setNodePosition(index, X, Y);
		return true;
	}
}
