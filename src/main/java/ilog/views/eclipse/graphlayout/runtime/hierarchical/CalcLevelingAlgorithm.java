/*
 * Assigns a level index to every node of a hierarchical layout by building a separate leveling
 * graph and solving it. Nodes that must share a level are first merged with a union-find over node
 * numeric IDs. The merges come from same-level rules, zero-spread groups, several nodes pinned to
 * one extremity side, and, in incremental mode, non-dirty nodes that already lie on one level.
 * createLevelNodes then gives each merged set one HLVNode. Edges for extremity, group-spread,
 * relative-level, link and intergraph-link rules follow; the makeacyclic Algorithm and then the
 * leveling Algorithm run, and the results are copied back into each HNode. Every union must happen
 * before createLevelNodes, because that call discards the union-find array.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling.HLVEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling.HLVGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling.HLVNode;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling.HLVNodeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.Algorithm;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdge;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class computes the leveling. If the useLinkPoints flag is set, only
 * dirty nodes are taken into account.
 */
final class CalcLevelingAlgorithm extends HGraphAlgorithm {
	/**
	 * Union-find parent per node numeric ID; only valid from initNodeSets until createLevelNodes
	 * sets it to null.
	 */
	private HLVGraph levelingGraph;
	private int[] nodeParent;
	/**
	 * Indexed by node numeric ID; all nodes merged into one set share the same HLVNode instance.
	 */
	private HLVNode[] levelNodes;
	private ConstraintManager constraintManager;
	/**
	 * Incremental mode, taken from the graph's link-point flag: only dirty nodes are constrained,
	 * and non-dirty nodes are grouped by their current position.
	 */
	private boolean activeNodesOnly;
	private boolean firstBypassLevel;
	private HNode topNode;
	private HNode bottomNode;
	/**
	 * Cached level nodes of the top and bottom extremity sets, which addEdge2 uses to orient
	 * edges.
	 */
	private HLVNode topLevelNode;
	private HLVNode bottomLevelNode;
	private int levelingStrategy;
	private boolean handleIntergraphLinks;

	/**
	 * The arrays are sized by the node count at construction, so run assumes the graph has not
	 * gained nodes since.
	 */
	CalcLevelingAlgorithm(HGraph g, ConstraintManager constraintManager) {
		init(g);
		levelingGraph = new HLVGraph();
		int n = g.getNumberOfNodes();
		nodeParent = new int[n];
		levelNodes = new HLVNode[n];
		this.constraintManager = constraintManager;
		activeNodesOnly = g.isUseLinkPoints();
		firstBypassLevel = false;
	}

	public void setLevelingStrategy(int levelingStrategy) {
		this.levelingStrategy = levelingStrategy;
	}

	public void setHandleIntergraphLinks(boolean handleIntergraphLinks) {
		this.handleIntergraphLinks = handleIntergraphLinks;
	}

	@Override
	void clearGraph() {
		super.clearGraph();
		levelingGraph = null;
		nodeParent = null;
		levelNodes = null;
		constraintManager = null;
	}

	@Override
	public void run() {

		Vector lvl = new Vector(2, 2);
		HGraph g = getGraph();
		int n = g.getNumberOfNodes();
		// Surplus of links over nodes, used only to size the progress step; e.g. 30 links and 10
		// nodes give m = 4 and 50 + 4 + 10/15 = 54 points.
		int m = (g.getLinkCount() - g.getNumberOfNodes()) / 5;
		if (m < 0)
			m = 0;

		getProgressController().startStep(getPercentages().stepPercentages[2],
				50 + m * 1 + (n * 1) / 15, false);

		// initialize leveling algorithm data structures
		g.clearNodes();
		// Group level nodes are reset here so the getOrCreate group methods build fresh ones for
		// this leveling graph.
		for (Enumeration e = constraintManager.getNodeGroups(); e.hasMoreElements();)
			((IlvNodeGroup) e.nextElement()).clearLevelNodes();
		initNodeSets();

		// Must precede createLevelNodes, because adding a node to an incremental level unions it
		// with the level's first node.
		if (activeNodesOnly)
			createIncrementalLevels(lvl);

		// create connected components of nodes necessary for same level
		// constraints
		// also store top/bottom nodes necessary for top/bottom side constraints
		processExtremityConstraints();

		processSameLevelConstraints();

		// All unions are done by this point; after it nodeParent is null, so any later union would
		// fail.
		createLevelNodes();
		if (topNode != null)
			topLevelNode = getLevelNode(topNode);
		else
			topLevelNode = null;

		if (bottomNode != null)
			bottomLevelNode = getLevelNode(bottomNode);
		else
			bottomLevelNode = null;

		// Positive-spread group constraints are only processed outside incremental mode.
		if (!activeNodesOnly)
			processGroupSpreadConstraints();

		// Runs after group-spread nodes exist, so those get extremity edges too; group nodes
		// created later by processRelativeLevelConstraints are not reached by these loops.
		connectExtremityNodes();

		processRelativeLevelConstraints();

		addLinkConstraints();

		addIntergraphLinkConstraints();

		if (activeNodesOnly)
			connectIncrementalLevels(lvl);

		// The makeacyclic pass runs first; node bounds are applied before it is cleaned, and range
		// constraints after rank bounds, so their nonnegative limits are set last.
		Algorithm loopETCAlg = new Algorithm(getLevelingGraph(), g.getLayout(),
				getProgressController());
		loopETCAlg.run();
		getLevelingGraph().updatePropagationFlags();
		applyNodeLevelBounds();
		processLevelRangeConstraints();
		loopETCAlg.clean();

		// Assigns level numbers to the leveling graph using the configured strategy.
		ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling.Algorithm a = new ilog.views.eclipse.graphlayout.runtime.hierarchical.leveling.Algorithm(
				getLevelingGraph(), g.getLayout(), getProgressController());
		a.setLevelingStrategy(levelingStrategy);
		a.run();
		a.clean();

		storeLevelNumbers();

		// check whether some links need a level before level 0
		checkFirstBypassLevel();

		getProgressController().addPoints(1);
		refreshGraph();
	}

	private HLVGraph getLevelingGraph() {
		return levelingGraph;
	}

	/**
	 * Looks up by the ID of g.getVisibleNode(n) rather than of n itself, so the node is mapped
	 * through getVisibleNode before its level node is found.
	 */
	private HLVNode getLevelNode(HNode n) {
		HGraph g = getGraph();
		n = g.getVisibleNode(n);
		return levelNodes[n.getNumID()];
	}

	/**
	 * Unlike getLevelNode, this uses the node found for the object directly, without the
	 * visible-node mapping.
	 */
	private HLVNode getLevelNodeForObject(Object o) {
		HGraph g = getGraph();
		HNode n = g.findNode(o);
		return levelNodes[n.getNumID()];
	}

	public boolean needFirstBypassLevel() {
		return firstBypassLevel;
	}

	private void initNodeSets() {
		HGraph g = getGraph();
		int n = g.getNumberOfNodes();
		for (int i = 0; i < n; i++)
			nodeParent[i] = i;
	}

	/**
	 * The smaller root index always becomes the parent, so every set's root is its smallest ID;
	 * e.g. union(5, 2) sets nodeParent[5] = 2.
	 */
	private void unionNodes(HNode a, HNode b) {
		int ra = findRoot(a);
		int rb = findRoot(b);

		if (ra < rb)
			nodeParent[rb] = ra;
		else if (ra > rb)
			nodeParent[ra] = rb;
	}

	private int findRoot(HNode n) {
		return findRoot(n.getNumID());
	}

	/**
	 * Walks parent links to the root, then points only the starting index directly at it.
	 */
	private int findRoot(int index) {
		int r = index;
		while (nodeParent[r] != r)
			r = nodeParent[r];

		nodeParent[index] = r;
		return r;
	}

	private void createLevelNodes() {
		for (int i = 0; i < levelNodes.length; i++) {
			// Because roots are the smallest IDs and i ascends, a root's HLVNode is always created
			// before any member reuses it.
			if (nodeParent[i] == i) {
				levelNodes[i] = new HLVNode();
				getLevelingGraph().addNode(levelNodes[i]);
			}
			else {
				int ri = findRoot(i);
				levelNodes[i] = levelNodes[ri];
			}
		}
		nodeParent = null;
	}

	private void processSameLevelConstraints() {
		HGraph g = getGraph();
		for (Enumeration e = constraintManager.getConstraints(); e.hasMoreElements();) {
			IlvHierarchicalConstraint c = (IlvHierarchicalConstraint) e
					.nextElement();
			if (!c.isActive())
				continue;

			if (c instanceof IlvSameLevelConstraint) {
				IlvSameLevelConstraint slc = (IlvSameLevelConstraint) c;
				HNode n1 = g.findNode(slc.getFirstNode());
				HNode n2 = g.findNode(slc.getSecondNode());
				// In incremental mode a rule joining two non-dirty nodes is skipped.
				if (activeNodesOnly && !n1.isDirty() && !n2.isDirty())
					continue;
				unionNodes(n1, n2);
			}
			else if (c instanceof IlvGroupSpreadConstraint) {
				IlvGroupSpreadConstraint gsc = (IlvGroupSpreadConstraint) c;
				IlvNodeGroup group = gsc.getGroup();
				// A zero spread means all members share one level; in incremental mode this
				// applies only when at most one member is non-dirty.
				if (gsc.getSpreadSize() == 0 && group != null
						&& (!activeNodesOnly
								|| group.size() - countActiveNodes(group) <= 1)) {
					// prev is never advanced, so every later member is unioned with the first;
					// group a, b, c gives union(a, b) and union(a, c).
					HNode prev = null;
					for (Enumeration e2 = gsc.getGroup().elements(); e2
							.hasMoreElements();) {
						if (prev == null)
							prev = g.findNode(e2.nextElement());
						else {
							HNode n = g.findNode(e2.nextElement());
							unionNodes(prev, n);
						}
					}
				}
			}
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	private int countActiveNodes(IlvNodeGroup group) {
		HGraph g = getGraph();
		int count = 0;
		for (Enumeration e = group.elements(); e.hasMoreElements();) {
			HNode n = g.findNode(e.nextElement());
			if (n.isDirty())
				count++;
		}
		return count;
	}

	private void processGroupSpreadConstraints() {
		for (Enumeration e = constraintManager.getConstraints(); e.hasMoreElements();) {
			IlvHierarchicalConstraint c = (IlvHierarchicalConstraint) e
					.nextElement();
			if (!c.isActive())
				continue;

			if (c instanceof IlvGroupSpreadConstraint) {
				IlvGroupSpreadConstraint gsc = (IlvGroupSpreadConstraint) c;
				IlvNodeGroup group = gsc.getGroup();
				int s = gsc.getSpreadSize();
				// Top and bottom group nodes are linked both ways with deltas s and -s at the
				// maximum priority 10000.
				if (s > 0
						&& (!activeNodesOnly || group.size()
								- countActiveNodes(group) <= 1)) {
					float p = 10000.0F;
					HLVNode topNode = getOrCreateTopGroupNode(group, p);
					HLVNode lastNode = getOrCreateBottomGroupNode(group, p);
					topNode.connectToOtherGroupNode(lastNode, s);
					lastNode.connectToOtherGroupNode(topNode, -s);
				}
			}
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	private void processRelativeLevelConstraints() {
		HGraph g = getGraph();
		for (Enumeration e = constraintManager.getConstraints(); e.hasMoreElements();) {
			IlvHierarchicalConstraint c = (IlvHierarchicalConstraint) e
					.nextElement();
			if (!c.isActive())
				continue;

			if (c instanceof IlvRelativeLevelConstraint) {
				IlvRelativeLevelConstraint rlc = (IlvRelativeLevelConstraint) c;

				float p = rlc.getPriority();

				Object lowerObject = rlc.getLowerSubject();
				Object higherObject = rlc.getHigherSubject();
				HNode lowerNode;
				HNode higherNode;
				HLVNode lowerLevelNode;
				HLVNode higherLevelNode;
				boolean lowerNodeActive = true;
				boolean higherNodeActive = true;

				// A group as lower subject uses its bottom node and as higher subject its top
				// node; group ends count as active for the incremental filter.
				if (lowerObject instanceof IlvNodeGroup) {
					lowerLevelNode = getOrCreateBottomGroupNode(
							(IlvNodeGroup) lowerObject, p);
				}
				else {
					lowerLevelNode = getLevelNodeForObject(lowerObject);
					lowerNode = g.findNode(lowerObject);
					lowerNodeActive = lowerNode.isDirty();
				}

				if (higherObject instanceof IlvNodeGroup) {
					higherLevelNode = getOrCreateTopGroupNode(
							(IlvNodeGroup) higherObject, p);
				}
				else {
					higherLevelNode = getLevelNodeForObject(higherObject);
					higherNode = g.findNode(higherObject);
					higherNodeActive = higherNode.isDirty();
				}

				// Edge from the lower subject's level node to the higher one with delta 1 and the
				// rule's priority.
				addEdge2(lowerLevelNode, higherLevelNode, lowerNodeActive,
						higherNodeActive, p, 1);
			}
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	private void addLinkConstraints() {
		HGraph g = getGraph();
		HLinkIterator linkIt = g.linkIterator();
		addLinkEdges(linkIt, 1f);
	}

	private void addIntergraphLinkConstraints() {
		if (!handleIntergraphLinks)
			return;
		HGraph g = getGraph();
		HLinkIterator linkIt = g.intergraphLinkIterator();
		// Intergraph links get a tiny priority factor so they weigh far less than ordinary links.
		addLinkEdges(linkIt, 0.0001f);
	}

	private void addLinkEdges(HLinkIterator linkIt, float priorityFactor) {
		HGraph g = getGraph();
		while (linkIt.hasNext()) {
			HLink l = linkIt.next();
			HLVNode startLevelNode;
			HLVNode endLevelNode;
			int delta = 1;
			int startOrder = l.getStartOrder();
			int endOrder = l.getEndOrder();
			// Orders 0 and 2 decide orientation: e.g. start 1 and end 2 reverses the edge, both
			// ends 0 or both ends 2 give no edge, and start 1, end 1 keeps source to target.
			if ((startOrder == 0 && endOrder != 0)
					|| (startOrder != 2 && endOrder == 2)) {
				// reversed direction
				startLevelNode = getLevelNode(l.getTargetNode());
				endLevelNode = getLevelNode(l.getSourceNode());
			}
			else if ((startOrder == 0 && endOrder == 0)
					|| (startOrder == 2 && endOrder == 2)) {
				// no level constraint
				startLevelNode = null;
				endLevelNode = null;
				delta = 0;
			}
			else {
				startLevelNode = getLevelNode(l.getSourceNode());
				endLevelNode = getLevelNode(l.getTargetNode());
			}

			boolean sourceActive = g.getVisibleNode(l.getSourceNode())
					.isDirty();
			boolean targetActive = g.getVisibleNode(l.getTargetNode())
					.isDirty();

			// Priority is the factor times the weight of the link's start segment.
			float p = priorityFactor * l.getStartSegment().getWeight();
			addEdge2(startLevelNode, endLevelNode, sourceActive, targetActive,
					p, delta);
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	/**
	 * Edges into the top node are reversed so the top is always a source, and edges out of the
	 * bottom node are reversed so the bottom is always a target.
	 */
	private void addEdge2(HLVNode startLevelNode, HLVNode endLevelNode,
			boolean sourceActive, boolean targetActive, float p, int delta) {

		if (endLevelNode == topLevelNode) {
			endLevelNode = startLevelNode;
			startLevelNode = topLevelNode;
		}
		if (startLevelNode == bottomLevelNode) {
			startLevelNode = endLevelNode;
			endLevelNode = bottomLevelNode;
		}

		// Dropped when an end is null, when both ends share a merged level node, or in incremental
		// mode when neither end is dirty.
		if (startLevelNode != null
				&& endLevelNode != null
				&& startLevelNode != endLevelNode
				&& (!activeNodesOnly || sourceActive || targetActive)) {
			// Priority is capped at 10000, the value used for the hard extremity and
			// incremental-chain edges.
			if (p > 10000.0F)
				p = 10000.0F;
			HLVEdge edge = new HLVEdge(p, delta);
			getLevelingGraph().addEdgeWithGroupCheck(edge, startLevelNode,
					endLevelNode);
		}
	}

	private void processExtremityConstraints() {
		topNode = null;
		bottomNode = null;

		HGraph g = getGraph();
		for (Enumeration e = constraintManager.getConstraints(); e.hasMoreElements();) {
			IlvHierarchicalConstraint c = (IlvHierarchicalConstraint) e
					.nextElement();
			if (!c.isActive())
				continue;
			if (c instanceof IlvExtremityConstraint) {
				IlvExtremityConstraint ec = (IlvExtremityConstraint) c;
				// Side 8 collects into topNode and side 9 into bottomNode; further nodes on the
				// same side are unioned so they share one level.
				if (ec.getSide() == 8) {
					HNode node = g.findNode(ec.getNode());
					if (node.isDirty() || !activeNodesOnly) {
						if (topNode == null)
							topNode = node;
						else
							unionNodes(node, topNode);
					}
				}
				else if (ec.getSide() == 9) {
					HNode node = g.findNode(ec.getNode());
					if (node.isDirty() || !activeNodesOnly) {
						if (bottomNode == null)
							bottomNode = node;
						else
							unionNodes(node, bottomNode);
					}
				}
			}
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	private void connectExtremityNodes() {
		float p = 10000.0F;
		HLVGraph lvlg = getLevelingGraph();
		if (topNode != null) {
			HLVNode topLevelNode = getLevelNode(topNode);
			// Every other level node gets a delta-1 edge from the top level node at priority
			// 10000, placing the top set above all others.
			for (HLVNodeIterator ni = lvlg.getNodes(false); ni.hasNext();) {
				HLVNode n = ni.next();
				if (n != topLevelNode) {
					HMAEdge edge = new HLVEdge(p, 1);
					lvlg.addEdge(edge, topLevelNode, n);
				}
			}
		}
		if (bottomNode != null) {
			HLVNode bottomLevelNode = getLevelNode(bottomNode);
			for (HLVNodeIterator ni = lvlg.getNodes(false); ni.hasNext();) {
				HLVNode n = ni.next();
				if (n != bottomLevelNode) {
					HLVEdge edge = new HLVEdge(p, 1);
					lvlg.addEdgeWithGroupCheck(edge, n, bottomLevelNode);
				}
			}
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	/**
	 * Range bounds apply to each member of a group subject; a negative min or max is ignored by
	 * setNodeLevelBounds.
	 */
	private void processLevelRangeConstraints() {
		for (Enumeration e = constraintManager.getConstraints(); e.hasMoreElements();) {
			IlvHierarchicalConstraint c = (IlvHierarchicalConstraint) e
					.nextElement();
			if (!c.isActive())
				continue;
			if (c instanceof IlvLevelRangeConstraint) {
				IlvLevelRangeConstraint lrc = (IlvLevelRangeConstraint) c;
				int minl = lrc.getMinLevel();
				int maxl = lrc.getMaxLevel();

				Object subject = lrc.getSubject();
				HGraph g = getGraph();
				if (subject instanceof IlvNodeGroup) {
					for (Enumeration e2 = ((IlvNodeGroup) subject).elements(); e2
							.hasMoreElements();) {
						HNode n = g.findNode(e2.nextElement());
						setNodeLevelBounds(n, minl, maxl);
					}
				}
				else {
					HNode n = g.findNode(subject);
					setNodeLevelBounds(n, minl, maxl);
				}
			}
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	/**
	 * Pins each node to its stored rank as both min and max; a rank of -1, as set for non-dirty
	 * nodes in incremental mode, leaves the node unbounded.
	 */
	private void applyNodeLevelBounds() {
		HGraph g = getGraph();
		for (HNodeIterator ni = g.nodeIterator(); ni.hasNext();) {
			HNode n = ni.next();
			int rank = n.getRank();
			setNodeLevelBounds(n, rank, rank);
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	private void setNodeLevelBounds(HNode node, int minl, int maxl) {
		if (!activeNodesOnly || node.isDirty()) {
			HLVNode levelNode = getLevelNode(node);
			if (minl >= 0)
				levelNode.setMinLevelNumber(minl);
			if (maxl >= 0)
				levelNode.setMaxLevelNumber(maxl);
		}
	}

	private HLVNode getOrCreateTopGroupNode(IlvNodeGroup group, float priority) {
		// The first call adds an extra node with unbreakable zero-delta, zero-priority edges to
		// every member; later calls only pass the priority to setMinOutPriority.
		if (group.getLevelNode() == null) {
			HLVNode lvlNode = new HLVNode();
			getLevelingGraph().addNode(lvlNode);
			group.setLevelNode(lvlNode);
			for (Enumeration e = group.elements(); e.hasMoreElements();) {
				HLVNode startLevelNode = getLevelNodeForObject(e
						.nextElement());
				HMAEdge edge = new HLVEdge(0, 0);
				edge.makeUnbreakable();
				getLevelingGraph().addEdge(edge, lvlNode, startLevelNode);
			}
		}
		else
			group.getLevelNode().setMinOutPriority(priority);

		return group.getLevelNode();
	}

	private HLVNode getOrCreateBottomGroupNode(IlvNodeGroup group,
			float priority) {
		// Mirror of the top group node: edges run from every member into the shared last node, and
		// later calls pass the priority to setMinInPriority.
		if (group.getLastNode() == null) {
			HLVNode lastNode = new HLVNode();
			getLevelingGraph().addNode(lastNode);
			group.setLastNode(lastNode);
			for (Enumeration e = group.elements(); e.hasMoreElements();) {
				HLVNode endLevelNode = getLevelNodeForObject(e.nextElement());
				HMAEdge edge = new HLVEdge(0, 0);
				edge.makeUnbreakable();
				getLevelingGraph().addEdge(edge, endLevelNode, lastNode);
			}
		}
		else
			group.getLastNode().setMinInPriority(priority);
		return group.getLastNode();
	}

	// store level numbers
	private void storeLevelNumbers() {
		HGraph g = getGraph();
		for (HNodeIterator ni = g.nodeIterator(); ni.hasNext();) {
			HNode n = ni.next();
			n.setLevelIndex(getLevelNode(n).getLevelNumber());
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	/**
	 * Set when a link ends on level 0 with order 0 on that end; the early return skips the
	 * progress points.
	 */
	private void checkFirstBypassLevel() {
		firstBypassLevel = false;
		HGraph g = getGraph();
		for (HLinkIterator li = g.linkIterator(); li.hasNext();) {
			HLink l = li.next();
			if (l.getSourceNode().getLevelIndex() == 0
					&& l.getStartOrder() == 0)
				firstBypassLevel = true;
			if (l.getTargetNode().getLevelIndex() == 0
					&& l.getEndOrder() == 0)
				firstBypassLevel = true;
			if (firstBypassLevel)
				return;
		}
		getProgressController().addPoints(1);
		refreshGraph();
	}

	private void createIncrementalLevels(Vector lvl) {
		HGraph g = getGraph();
		int axis = g.getMarginAxis();
		IncrementalLevel level;
		// lsp is half the level spacing along the margin axis, the half-width of the band that
		// canAccept tests.
		float lsp = .5f * g.getLevelSpacing(axis);
		HNode[] nodes = g.getNodesSorted(axis);
		refreshGraph();
		int firstCandidate = 0;
		for (int i = 0; i < nodes.length; i++) {
			HNode n = nodes[i];
			// Non-dirty nodes get rank and cross index -1 and join the accepting level whose
			// average center is nearest; dirty nodes are left alone.
			if (!n.isDirty()) {
				n.setRank(-1);
				n.setCrossIndex(-1);
				level = null;
				float distance = 0;
				// find node's level among candidates
				for (int j = firstCandidate; j < lvl.size(); j++) {
					IncrementalLevel tmp = (IncrementalLevel) lvl.elementAt(j);
					if (tmp.canAccept(n, lsp)) {
						float d = tmp.getAverageLevel() - n.getCenter(axis);
						if (d < 0)
							d = -d;
						if (level == null) {
							level = tmp;
							distance = d;
						}
						else if (d < distance) {
							level = tmp;
							distance = d;
						}
					}
					else
						firstCandidate = j + 1;
				}
				if (level != null)
					level.addNode2(n);
				else
					lvl.addElement(new IncrementalLevel(n));
			}
			getProgressController().addPoints(1);
			refreshGraph();
		}
	}

	/**
	 * Chains the incremental levels in creation order with unbreakable delta-1 edges at priority
	 * 10000, so existing levels keep their relative order.
	 */
	private void connectIncrementalLevels(Vector lvl) {
		Enumeration en = lvl.elements();
		HLVGraph g = getLevelingGraph();
		HLVNode lastLevelNode = null;
		while (en.hasMoreElements()) {
			IncrementalLevel level = (IncrementalLevel) en.nextElement();
			HLVNode levelNode = getLevelNode(level.getFirstNode());
			if (lastLevelNode != null) {
				HLVEdge e = new HLVEdge(10000.0F, 1);
				e.makeUnbreakable();
				g.addEdgeWithGroupCheck(e, lastLevelNode, levelNode);
			}
			lastLevelNode = levelNode;
		}
		getProgressController().addPoints(3);
		refreshGraph();
	}

	/**
	 * low and up hold sums of node top and bottom coordinates, so dividing by nodeCount gives the
	 * average span, and sum gives the average center.
	 */
	final class IncrementalLevel {
		private HNode firstNode;
		private int dim;
		private int nodeCount;
		private double low;
		private double up;
		private double sum;

		IncrementalLevel(HNode n) {
			dim = n.getOwnerGraph().getMarginAxis();
			float nh = n.getExtent();
			float t = n.getCenter(dim) - .5f * nh;
			low = t;
			up = t + nh;
			sum = n.getCenter(dim);
			nodeCount = 1;
			firstNode = n;
		}

		void addNode2(HNode n) {
			float nh = n.getExtent();
			float t = n.getCenter(dim) - .5f * nh;
			low = low + t;
			up = up + t + nh;
			sum = sum + n.getCenter(dim);
			nodeCount++;
			unionNodes(n, firstNode);
		}

		float getAverageLevel() {
			return (float) (sum / (double) nodeCount);
		}

		HNode getFirstNode() {
			return firstNode;
		}

		/**
		 * Accepts when the node's span overlaps the average span, or the band from average minus
		 * lsp to average plus lsp; e.g. one node with center 100 and extent 20 (span 90..110)
		 * accepts a node with center 115 and extent 10, whose span 110..120 touches 110.
		 */
		boolean canAccept(HNode n, float lsp) {
			float nh = n.getExtent();
			float t = n.getCenter(dim) - .5f * nh;
			float lt = t + nh;
			if (low / (double) nodeCount <= lt
					&& t <= up / (double) nodeCount)
				return true;
			float lvlTop = getAverageLevel() - lsp;
			if (lvlTop <= lt && t <= lvlTop + 2f * lsp)
				return true;

			return false;
		}
	}
}
