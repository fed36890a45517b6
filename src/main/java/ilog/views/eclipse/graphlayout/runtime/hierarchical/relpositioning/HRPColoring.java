package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import java.util.Enumeration;
import java.util.Vector;

/*
 * Colors chains of neighbor nodes that share the same parent, propagating
 * the result up the hierarchy of parents.
 */
public final class HRPColoring
{

	HRPGraph graph;

	int nodeCount;

	/**
	 * ZERO to FOUR are node kinds combined along a chain; FAIL means the chain cannot be colored,
	 * and as the start value of color it means no node has been seen yet.
	 */
	private static final int ONE = 1;

	private static final int ZERO = 0;
	
	private static final int TWO = 2;
	
	private static final int THREE = 3;
	
	private static final int FOUR = 4;
	
	private static final int FAIL = 5;
	
	/**
	 * STATE_A and STATE_B are intermediate results that are reported as TWO when the walk ends.
	 */
	private static final int STATE_A = 100;
	
	private static final int STATE_B = 101;
	
	public HRPColoring(HRPGraph g)
	{
		init(g);
	}

	public void init(HRPGraph g)
	{
		graph = g;
		nodeCount = 0;
	}

	// Colors the given list of nodes; returns false if no coloring was found.
	public boolean run(Vector planarlist)
	{
		boolean done = true;
		// Lists of zero or one node succeed at once without changing any count.
		if (planarlist.size() <= 1) {
			return done;
		}
		nodeCount = planarlist.size();
		Enumeration e = planarlist.elements();
		while (e.hasMoreElements())
		{
			HRPNode n = (HRPNode)e.nextElement();
			n.incrementCount();
		}
		e = planarlist.elements();
		// Stops at the first node that cannot be colored.
		while (done && e.hasMoreElements())
			done = colorNode((HRPNode)e.nextElement());
		// After a failure the counts of all listed nodes are cleared, not only those already
		// colored.
		if (!done) {
			e = planarlist.elements();
			while (e.hasMoreElements()) {
				HRPNode n = (HRPNode)e.nextElement();
				n.clearCount();
			}
		}
		return done;
	}

	// Tries to color the given node and then propagates that color to its
	// parents.
	private boolean colorNode(HRPNode node)
	{
		if (!node.tryReserve(nodeCount)) {
			return false;
		}
		return propagateColor(node);
	}
	
	// Once the parent of the given node has collected all its children, colors
	// the chain of neighbors of the node (if any) and continues with the parent.
	private boolean propagateColor(HRPNode node)
	{
		if (hasFullWeight(node)) {
			// The node already covers all nodes being colored.
			return true;
		}

		// Find the parent of this node, if any.
		HRPNode parent = node.getParent();
		if (parent == null)
		{
			return true;
		}

		parent.accumulate(node);
		// The chain is colored only once the parent is fully sized; earlier children are just
		// accumulated.
		if (parent.isFullySized())
		{
			if (node.hasNeighbors())
			{
				int status = assignColors(node);
				if (status == FAIL) {
					return false;
				}
				parent.setKind(status);
				return propagateColor(parent);
			}
			return colorNode(parent);
		}
		// The parent still has children to consider.
		return true;
	}

	// Walks the chain of neighbors of the given node from its end, combining
	// the kinds of the nodes and setting their flag bits. Returns the resulting
	// kind, or FAIL if the chain cannot be colored.
	private int assignColors(HRPNode c) {
		HRPNode current = c.findEnd();
		HRPNode previous = null;
		int index = 0;
		current.indexOfNeighbor(null);
		boolean isAtEnd = current.isAttached();
		int color = FAIL;
		int count = 0;
		while (current != null) {
			int state = current.getKind();
			count += current.getCount();
			int weight = current.indexOfNeighbor(previous);

			switch (color) {
			case ZERO :
				switch (state) {
				// Falls through to case ONE after setting the flag bit; case TWO below likewise
				// falls into ZERO.
				case TWO : current.setFlagBit(1 - weight);
				case ONE : color = (!isAtEnd) ? STATE_B : FOUR; break;
				case ZERO : break;
				case FOUR : color = FOUR; break;
				default : return FAIL;
				}
				break;
			case ONE :
				switch (state) {
				case TWO   : current.setFlagBit(weight);
				case ZERO  : color = (!isAtEnd) ? STATE_A : THREE; break;
				case ONE   : break;
				case THREE : color = THREE; break;
				default : return FAIL;
				}
				break;
			case TWO :
				switch (state) {
				case ZERO  :
					previous.setFlagBit(1 - index);
					color = (!isAtEnd) ? STATE_A : THREE;
					break;
				case ONE   :
					previous.setFlagBit(index);
					color = (!isAtEnd) ? STATE_B : FOUR;
					break;
				case TWO   :
				case THREE :
					// Accepted only when the counts gathered so far cover all nodeCount nodes.
					if (count == nodeCount) {
						previous.setFlagBit(index); 
						current.setFlagBit(weight); 
						return TWO;
					}
					return FAIL;
				default : return FAIL;
				}
				break;
			case THREE :
			case STATE_A :
				switch (state) {
				case ZERO : color = (!isAtEnd) ? STATE_A : THREE; break;
				default : return FAIL;
				}
				break;
			case FOUR :
			case STATE_B :
				switch (state) {
				case ZERO  :
				case TWO   :
				case THREE :
					if (count == nodeCount) {
						current.setFlagBit(weight); 
						return TWO;
					}
					return FAIL;
				case ONE   : color = (!isAtEnd) ? STATE_B : FOUR; break;
				default : return FAIL;
				}
				break;
			case FAIL :
				color = state;
				break;
			default :
				return FAIL;
			}
			previous = current;
			// Continues on the side opposite the one leading back to previous, so the walk never
			// turns back.
			index = 1 - weight;
			current = current.getNeighbor(index);
		}
		// Kinds and FAIL pass through unchanged.
		if (color != STATE_A && color != STATE_B) {
			return color;
		}
		return TWO;
	}

	// Returns true if node is as large as its entire collection of siblings.
	private boolean hasFullWeight(HRPNode node)
	{
		return (node.getCount() == nodeCount);
	}

}
