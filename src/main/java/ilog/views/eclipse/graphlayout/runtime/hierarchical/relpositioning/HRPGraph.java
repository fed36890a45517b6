/*
 * Extends the HMA graph with nodes arranged under parents, whose siblings may be chained as
 * neighbors. init places the existing nodes under a new root, optionally between a first and a
 * last node chained around them. The addEdge variants then add HMAEdge links, or for an unattached
 * chained node attach the chain instead. canConnect and connect test and create neighbor links,
 * and the iterators return HRP-typed nodes and HMAEdge edges.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAGraph;

import java.util.Enumeration;
import java.util.Vector;

/*
 * Graph of nodes arranged in a hierarchy of parents, where the children of a
 * parent may form a chain of neighbors.
 */
public class HRPGraph extends HMAGraph
{
 

	public void addEdge(
		float minLength,
		boolean makeUnbreakable,
		HRPNode node1,
		HRPNode node2)
	{
		/*
		 * Nodes with different parents are first replaced by their ancestors
		 * that are children of a common anchor. If the first node is part of a
		 * chain of neighbors, the chain is attached instead of adding an edge.
		 */
		if (node1 == node2)
		{
			return;
		}
		// node1 is activated only around the findActiveAncestor call on node2, whose result serves
		// as the anchor.
		if (node1.getParent() != node2.getParent())
		{
			node1.activate();
			HRPNode anchor = node2.findActiveAncestor();
			node1.deactivate();
			// If either node is the anchor itself, nothing is added.
			if (node1 == anchor)
			{
				return;
			}
			if (node2 == anchor)
			{
				return;
			}
			// Lifts each node to its ancestor whose parent is the anchor, so the edge joins two
			// siblings; this needs the anchor to be an ancestor of both.
			while (node1.getParent() != anchor)
			{
				node1 = node1.getParent();
			}
			while (node2.getParent() != anchor)
			{
				node2 = node2.getParent();
			}
		}
		// An edge is added only when node1 has no neighbors or is already attached; otherwise the
		// chain is handled and no edge is created.
		if (node1.hasNeighbors() && !node1.isAttached())
		{
			if (!node1.isAttached())
			{
				// Walk the chain from its end until one of the two nodes is met.
				HRPNode firstNeighbor = node1.findEnd();
				HRPNode current = firstNeighbor;
				HRPNode previousNeighbor = null;
				int previousIndex = 0;
				while (current != node2)
				{
					if (current == node1)
					{
						break;
					}
					previousIndex = current.getSide(previousNeighbor);
					previousNeighbor = current;
					current = current.getNeighbor(previousIndex);
				}
				HRPNode secondNeighbor = 
					firstNeighbor.getOtherNeighbor(null);
				// If node1 is met before node2 while walking from the end, the end is attached on
				// the right, otherwise on the left.
				if (current == node1)
				{
					firstNeighbor.attachRight(secondNeighbor);
				}
				else
				{
					firstNeighbor.attachLeft(secondNeighbor);
				}
				return;
			}
		}
		else
		{
			HMAEdge newEdge = new HMAEdge(minLength);
			if (makeUnbreakable)
			{
				newEdge.makeUnbreakable();
			}
			addEdge(newEdge, node1, node2);
		}
	}

	public void addEdge(
		float priority,
		Vector sources,
		Vector targets)
	{
		/*
		 * Several sources or several targets are first joined to a new node
		 * by unbreakable edges; the two resulting nodes are then linked.
		 */
		if (sources.size() == 0)
		{
			return;
		}
		if (targets.size() == 0)
		{
			return;
		}
		HRPNode firstNode = (HRPNode) sources.firstElement();
		// Both link nodes take the parent of the first source, not of a target. For example,
		// sources a and b with one target t give unbreakable zero-priority edges a to link1 and b
		// to link1, then link1 to t with the given priority.
		HRPNode sourceNode = firstNode.getParent();
		HRPNode link1 = null;
		if (sources.size() == 1)
		{
			link1 = firstNode;
		}
		else
		{
			link1 = new HRPNode(0);
			link1.setParent(sourceNode);
			addNode(link1);
			Enumeration sourcesList = sources.elements();
			while (sourcesList.hasMoreElements())
			{
				HRPNode src = (HRPNode) sourcesList.nextElement();
				HMAEdge e = new HMAEdge(0f);
				e.makeUnbreakable();
				addEdge(e, src, link1);
			}
		}
		HRPNode link2 = null;
		if (targets.size() == 1)
		{
			link2 = (HRPNode) targets.firstElement();
		}
		else
		{
			link2 = new HRPNode(0);
			link2.setParent(sourceNode);
			addNode(link2);
			Enumeration targetList = targets.elements();
			while (targetList.hasMoreElements())
			{
				HRPNode target = (HRPNode) targetList.nextElement();
				HMAEdge e = new HMAEdge(0f);
				e.makeUnbreakable();
				addEdge(e, link2, target);
			}
		}
		HMAEdge e = new HMAEdge(priority);
		addEdge(e, link1, link2);
	}

	public void init(HRPNode firstRoot, HRPNode lastRoot)
	{
		// The rank is read before the root is added. With five existing nodes and both bounds
		// given, the root gets rank 5 and the inner container 3.
		int rank = getNumberOfNodes();
		HRPNode node = new HRPNode(rank);
		HRPNode rootNode = node;
		addNode(node);

		if ((lastRoot != null) || (firstRoot != null))
		{
			if (lastRoot != null)
			{
				rank--;
			}
			if (firstRoot != null)
			{
				rank--;
			}
			node = new HRPNode(rank);
			addNode(node);
			node.setParent(rootNode);
		}

		// Every node other than the root, the inner node and the two bounds moves under node; when
		// no bound is given node is the root itself.
		HRPNodeIterator nodeIter = this.getNodes(false);
		while (nodeIter.hasNext())
		{
			HRPNode current = nodeIter.next();
			if ((current != rootNode)
				&& (current != node)
				&& (current != lastRoot)
				&& (current != firstRoot))
			{
				current.setParent(node);
			}
		}

		// The bounds become children of the root and are chained as first, inner node, last
		// through connect with attach set.
		if (firstRoot != null)
		{
			firstRoot.setParent(rootNode);
			connect(firstRoot, node, true);
		}
		if (lastRoot != null)
		{
			lastRoot.setParent(rootNode);
			connect(node, lastRoot, true);
		}
	}

	/**
	 * Adjacent nodes count as connectable before the full-slot checks; otherwise both nodes need a
	 * free neighbor slot and sNode must not already be linked to tNode.
	 */
	boolean canConnect(HRPNode sNode, HRPNode tNode, boolean detectCycles)
	{
		if (detectCycles)
		{
			HRPNode neighborNode = sNode.getSecondaryNeighbor();
			HRPNode prev = tNode.getPrimaryNeighbor();
			if (neighborNode == tNode)
			{
				return true;
			}
			if (sNode.getPrimaryNeighbor() == tNode)
			{
				return false;
			}
			if (sNode.isAttached())
			{
				if (neighborNode != null)
				{
					return false;
				}
			}
			if (tNode.isAttached())
			{
				if (prev != null)
				{
					return false;
				}
			}
		}
		if (sNode.getNeighbor(0) == tNode)
		{
			return true;
		}
		if (sNode.getNeighbor(1) == tNode)
		{
			return true;
		}
		if (sNode.getNeighbor(0) != null && sNode.getNeighbor(1) != null)
		{
			return false;
		}
		if (tNode.getNeighbor(0) != null && tNode.getNeighbor(1) != null)
		{
			return false;
		}
		if (!sNode.isLinkedTo(tNode))
		{
			return true;
		}
		return false;
	}

	/**
	 * from always records to as a neighbor; to either attaches from on its left or records it as a
	 * plain neighbor.
	 */
	void connect(HRPNode from, HRPNode to, boolean attach)
	{
		from.addNeighbor(to);
		if (attach)
		{
			to.attachLeft(from);
		}
		else
		{
			to.addNeighbor(from);
		}
	}

	/**
	 * Numbers nodes consecutively in the order of rootNode's iterator, starting at num; num 10
	 * over three nodes gives 10, 11 and 12.
	 */
	void numberNodes(int num, HRPNode rootNode)
	{
		HRPNodeIterator nodeIter = rootNode.getNodeIterator();
		while (nodeIter.hasNext())
		{
			HRPNode node = nodeIter.next();
			node.setPositionNumber(num++);
		}
	}

	public final HRPNodeIterator getNodes(boolean reverse)
	{
		return new HRPGraphNodeIterator(this, reverse);
	}

	public final HMAEdgeIterator getEdges(boolean reverse)
	{
		return new HRPGraphEdgeIterator(this, reverse);
	}

}
