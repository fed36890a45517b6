package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMAEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMANode;

import java.util.Vector;

/**
 * A node class for the relative positioning algorithm
 * It contains information for various algorithms
 */
public final class HRPNode extends HMANode {
	/**
	 * No kind
	 */
	static final int KIND_NONE = 0;

	/**
	 * Kinds live in bits 0x1C of _flags. Bit 0x01 is the direction, bit 0x02 means attached, and
	 * bit 0x20 is the generic flag bit.
	 */
	static final int KIND_SINGLE = 1;

	static final int KIND_DOUBLE = 2;

	static final int KIND_TRIPLE = 3;

	static final int KIND_QUAD = 4;

	/**
	 * Returned for any other flag combination
	 */
	static final int KIND_QUINT = 5;

	//
	// Aliases of the kinds

	static final int KIND_ACTIVE = KIND_SINGLE;

	/**
	 * The aliases share encodings, so an active node reads back as KIND_SINGLE, LEFT as
	 * KIND_TRIPLE and RIGHT as KIND_DOUBLE.
	 */
	static final int KIND_LEFT = KIND_TRIPLE;

	static final int KIND_RIGHT = KIND_DOUBLE;

	/**
	 * Weight of the node
	 * see method addSizeOf
	 */
	private int weight;

	/**
	 * Number of children
	 */
	private int childCount;

	/**
	 * Parent of the node
	 */
	private HRPNode parent;

	/**
	 * The two neighbors of the node
	 */
	private HRPNode[] neighbors;

	/**
	 * Count
	 * see method incrementCount
	 */
	private int count;

	/**
	 * Color, order or solve extension
	 */
	private Object extension;

	/**
	 * Flags container
	 */
	protected short _flags;

	/**
	 * Constructor
	 */
	public HRPNode(int weight) {
		this.weight = weight;
		childCount = 0;
		count = 0;
		parent = null;
		neighbors = null;
		// extension holds at most one of the color, order or solve extensions. Each typed getter
		// casts, so a phase must null it before another phase allocates its own.
		extension = null;
		_flags = 0;
		setKind(KIND_NONE);
	}

	/**
	 * Reset node
	 */
	void reset() {
		// Detaching first updates the old parent's child count and color counters while this node
		// still has its extension.
		setParent(null);
		extension = null;
		neighbors = null;
	}

	//
	// Specialized

	/**
	 * Position number specific accessors
	 */
	void setPositionNumber(int v) {
		setOrderingNumber(v);
	}

	public int getPositionNumber() {
		return getOrderingNumber();
	}

	//
	// Flag bit management

	void setKind(int kind) {
		// Each kind replaces bits 0x1C and keeps the other bits. LEFT also copies the direction
		// into the flag bit, and QUAD copies the reverse direction. KIND_QUINT has no case and
		// leaves the flags unchanged.
		switch (kind) {
		case KIND_NONE:
			_flags &= ~0x1C;
			break;

		case KIND_ACTIVE:
			_flags |= 0x1C;
			break;

		case KIND_RIGHT:
			_flags = (short) ((_flags & ~0x1C) | 0x10);
			break;

		case KIND_LEFT:
			_flags = (short) ((_flags & ~0x1C) | 0x18);
			setFlagBit(getDirection());
			break;

		case KIND_QUAD:
			_flags = (short) ((_flags & ~0x1C) | 0x14);
			setFlagBit(getReverseDirection());
			break;
		}
	}

	/**
	 * Return the kind of the node
	 */
	final int getKind() {
		// Patterns 0x04, 0x08 and 0x0C have no kind of their own and read as KIND_QUINT.
		switch (_flags & 0x1C) {
		case 0x1C:
			return KIND_ACTIVE;
		case 0x18:
			return KIND_LEFT;
		case 0x10:
			return KIND_RIGHT;
		case 0x00:
			return KIND_NONE;
		case 0x14:
			return KIND_QUAD;
		}
		return KIND_QUINT;
	}

	//
	// Parent/Child Management

	/**
	 * Parent of the node
	 */
	HRPNode getParent() {
		return parent;
	}

	/**
	 * Set the parent
	 */
	void setParent(HRPNode p) {
		// The new parent is counted and notified before the old one is released. Setting the same
		// parent again changes nothing.
		if (parent != p) {
			if (p != null) {
				p.childCount++;
				// The parent files this child under its kind at this moment. A later kind change
				// is not seen unless the child is unlinked and relinked.
				p.onLinked(this);
			}
			if (parent != null) {
				parent.childCount--;
				parent.onUnlinked(this);
			}
			parent = p;
		}
	}

	/**
	 * Child count
	 */
	int getChildCount() {
		return childCount;
	}

	/**
	 * Activate the node and its ancestors
	 */
	void activate() {
		setKind(KIND_ACTIVE);
		if (parent != null) {
			parent.activate();
		}
	}

	/**
	 * Deactivate the node and its ancestors
	 */
	void deactivate() {
		// Clears every ancestor, even ones that still have other active descendants.
		setKind(KIND_NONE);
		if (parent != null) {
			parent.deactivate();
		}
	}

	/**
	 * Find the first active node among this node and its ancestors
	 */
	HRPNode findActiveAncestor() {
		if (getKind() == KIND_ACTIVE) {
			return this;
		}
		if (parent != null) {
			return parent.findActiveAncestor();
		}
		// Returns null when neither this node nor any ancestor is active.
		return null;
	}

	/**
	 * Test if a node is linked to that node
	 */
	boolean isLinkedTo(HRPNode node) {
		if (node == this) {
			return true;
		}
		// Search the path on one side
		if (searchPath(node, this, 0)) {
			return true;
		}

		// Search the path on the other side if not found
		if (searchPath(node, this, 1)) {
			return true;
		}

		return false;
	}

	/**
	 * @see #isLinkedTo
	 */
	private boolean searchPath(HRPNode target, HRPNode prevTarget, int dir) {
		// Neighbor slots have no fixed orientation. Each step leaves a node through the slot that
		// does not point back to the node it came from.
		HRPNode link = prevTarget.getNeighbor(dir);
		HRPNode prevLink = prevTarget;
		while (link != null) {
			if (target == link) {
				return true;
			}
			int outcomingDir = link.getSide(prevLink);
			prevLink = link;
			link = link.getNeighbor(outcomingDir);
		}

		return false;
	}

	/**
	 * Index of a node in the neighbor list
	 */
	int indexOfNeighbor(HRPNode n) {
		// A node without an array behaves as if both slots were null, so null is found at slot 0.
		if (neighbors == null) {
			return (n == null) ? 0 : -1;
		}
		if (neighbors[0] == n) {
			return 0;
		}
		if (neighbors[1] == n) {
			return 1;
		}
		return -1;
	}

	/**
	 * Return the index of the neighbor opposite to the given one
	 */
	int getSide(HRPNode n) {
		// When n is not a neighbor, slot 0 is returned. With no array and n null, the answer is 1.
		if (getNeighbor(0) == n) {
			return 1;
		}
		return 0;
	}

	/**
	 * Return the other neighbor
	 */
	HRPNode getOtherNeighbor(HRPNode mate) {
		return getNeighbor(getSide(mate));
	}

	/**
	 * Replace a neighbor
	 */
	void replaceNeighbor(HRPNode before, HRPNode after) {
		// before must be a current neighbor, or null with a free slot. Otherwise the index is -1
		// and the array access fails.
		setNeighbor(indexOfNeighbor(before), after);
	}

	/**
	 * Neighbor accessor
	 */
	HRPNode getNeighbor(int index) {
		if (neighbors == null) {
			return null;
		}
		return neighbors[index];
	}

	/**
	 * Neighbor accessor
	 */
	void setNeighbor(int index, HRPNode node) {
		if (neighbors == null) {
			neighbors = new HRPNode[2];
		}
		neighbors[index] = node;
	}

	/**
	 * Add a neighbor in the first free slot
	 */
	void addNeighbor(HRPNode n) {
		if (neighbors == null) {
			neighbors = new HRPNode[2];
		}
		// Adding a neighbor that is already present does nothing.
		if (neighbors[0] == n || neighbors[1] == n) {
			return;
		}
		if (neighbors[0] == null) {
			neighbors[0] = n;
		}
		else {
			neighbors[1] = n;
		}
	}

	/**
	 * Attach a new neighbor on the left
	 */
	void attachLeft(HRPNode left) {
		// The slot that ends up holding left becomes the direction, so the direction bit always
		// indexes the left-hand neighbor. The propagate calls then orient the rest of the chain to
		// match.
		int side = 0;
		if (neighbors == null) {
			neighbors = new HRPNode[2];
		}
		if (neighbors[0] == left) {
			side = 0;
		}
		else if (neighbors[1] == left) {
			side = 1;
		}
		else {
			side = 0;
			if (neighbors[side] != null) {
				side++;
			}
			neighbors[side] = left;
		}

		_flags = (short) ((_flags & ~0x03) | 0x02 | side);
		propagateLeft(neighbors[side], this);
		propagateRight(neighbors[1 - side], this);
	}

	/**
	 * Attach a new neighbor on the right
	 */
	void attachRight(HRPNode right) {
		int side = 0;
		if (neighbors == null) {
			neighbors = new HRPNode[2];
		}
		if (neighbors[0] == right) {
			side = 0;
		}
		else if (neighbors[1] == right) {
			side = 1;
		}
		else {
			side = 0;
			if (neighbors[side] != null) {
				side++;
			}
			neighbors[side] = right;
		}

		// The direction is the slot opposite right, so it still points left. For example, right in
		// slot 0 gives direction 1.
		_flags = (short) ((_flags & ~0x03) | 0x02 | (1 - side));
		propagateLeft(neighbors[1 - side], this);
		propagateRight(neighbors[side], this);
	}

	/**
	 * Primary neighbor
	 */
	HRPNode getPrimaryNeighbor() {
		// An unattached node reports no primary or secondary neighbor even when its slots are
		// filled.
		if (isAttached()) {
			return getNeighbor(getDirection());
		}
		return null;
	}

	/**
	 * Secondary neighbor
	 */
	HRPNode getSecondaryNeighbor() {
		if (isAttached()) {
			return getNeighbor(1 - getDirection());
		}
		return null;
	}

	/**
	 * Find the last neighbor
	 */
	HRPNode findEnd() {
		// Follows the direction slot to the end of the chain, and returns this when that slot is
		// empty.
		return findEndInDirection(getDirection());
	}

	/**
	 * @see #findEnd
	 */
	HRPNode findEndInDirection(int direction) {
		HRPNode last = this;

		HRPNode n = getNeighbor(direction);
		while (n != null) {
			int d = n.getSide(last);
			last = n;
			n = last.getNeighbor(d);
		}
		return last;
	}

	/**
	 * @return true if some neighbors exist
	 */
	boolean hasNeighbors() {
		return getNeighbor(0) != null || getNeighbor(1) != null;
	}

	/**
	 * Is the node attached
	 */
	boolean isAttached() {
		return (_flags & 0x02) != 0;
	}

	/**
	 * Copy the direction of a node
	 */
	void copyDirection(HRPNode node) {
		// Copies both the direction bit and the attached bit.
		int flags = node._flags;
		flags &= 0x03;
		_flags &= ~0x03;
		_flags |= flags;
	}

	/**
	 * Flag bits get direction
	 */
	private int getDirection() {
		return _flags & 0x1;
	}

	/**
	 * Flag bits get reverse direction
	 */
	private int getReverseDirection() {
		return 1 - (_flags & 0x1);
	}

	/**
	 * Update all connected nodes
	 */
	void refreshNeighbors() {
		if (!isAttached()) {
			return;
		}
		propagateLeft(getPrimaryNeighbor(), this);
		propagateRight(getSecondaryNeighbor(), this);
	}

	/**
	 * Propagate left orientation
	 */
	private static void propagateLeft(HRPNode start, HRPNode end) {
		HRPNode prev = end;
		HRPNode node = start;
		int side;
		while (node != null) {
			side = node.getSide(prev);
			// Stops at the first node already attached with this direction and leaves the nodes
			// beyond it as they are.
			if (node.isAttached() && node.getDirection() == side) {
				break;
			}
			// The direction points away from prev, that is, further left.
			node._flags = (short) ((node._flags & ~0x03) | 0x02 | side);
			prev = node;
			node = node.getNeighbor(side);
		}
	}

	/**
	 * Propagate right orientation
	 */
	private static void propagateRight(HRPNode start, HRPNode end) {
		HRPNode prev = end;
		HRPNode node = start;
		int side;
		while (node != null) {
			// Here the direction is the slot holding prev, so it points back toward the attached
			// node, which is to the left.
			side = node.indexOfNeighbor(prev);
			if (node.isAttached() && node.getDirection() == side) {
				break;
			}
			node._flags = (short) ((node._flags & ~0x03) | 0x02 | side);
			prev = node;
			node = node.getNeighbor(1 - side);
		}
	}

	/**
	 * Iterator over the chain of neighbors
	 */
	HRPNodeIterator getNodeIterator() {
		return new HRPNodeIterator() {
			HRPNode current = HRPNode.this;
			// Starting at a chain end (a free slot) leaves previous null, so next() walks the
			// whole chain. From an inner node it walks away from the direction slot.
			HRPNode previous = (HRPNode.this.indexOfNeighbor(null) != -1) ? null : HRPNode.this.getNeighbor(HRPNode.this.getDirection());

			public void init(HTBaseNode node) {
				current = (HRPNode) node;
				if (current == null) {
					previous = null;
				}
				else {
					previous = (current.indexOfNeighbor(null) != -1) ? null : current.getNeighbor(current.getDirection());
				}
			}

			public boolean hasNext() {
				return current != null;
			}

			public boolean hasPrev() {
				return previous != null;
			}

			// Call next only after hasNext returns true, and prev only after hasPrev returns true.
			public HRPNode next() {
				int side = current.getSide(previous);
				previous = current;
				current = current.getNeighbor(side);
				return previous;
			}

			public HRPNode prev() {
				int side = previous.getSide(current);
				current = previous;
				previous = previous.getNeighbor(side);
				return current;
			}
		};
	}

	//
	// Size and count management

	/**
	 * Get weight
	 */
	int getWeight() {
		return weight;
	}

	/**
	 * Get count
	 */
	int getCount() {
		return count;
	}

	/**
	 * Add size
	 */
	void addSizeOf(HRPNode node) {
		// Weight and count change together, so subtractSizeOf exactly undoes addSizeOf.
		weight += node.weight;
		count += node.count;
	}

	/**
	 * Subtract size
	 */
	void subtractSizeOf(HRPNode node) {
		weight -= node.weight;
		count -= node.count;
	}

	/**
	 * Increment count
	 */
	void incrementCount() {
		HRPNode node = this;

		// Every ancestor's count grows as well. A node whose count reaches its weight becomes
		// KIND_SINGLE; for example, with weight 3 the third call sets it.
		while (node != null) {
			node.count++;
			if (node.count == node.weight) {
				node.setKind(KIND_SINGLE);
			}
			node.ensureColorExtension();
			node = node.getParent();
		}
	}

	/**
	 * Clear count
	 */
	void clearCount() {
		HRPNode node = this;

		while (node != null) {
			// Stops at the first node that is already cleared, and leaves the ancestors above it
			// untouched.
			if (node.getKind() == 0 && node.extension == null && node.count == 0) {
				break;
			}
			node.extension = null;
			node.count = 0;
			node.setKind(KIND_NONE);
			node = node.getParent();
		}
	}

	//
	// Color stuff

	/**
	 * Make sure the color extension is allocated
	 */
	void ensureColorExtension() {
		if (extension == null) {
			extension = new HRPColorExtension();
		}
	}

	/**
	 * Get the color extension, null if not initialized
	 */
	private HRPColorExtension getColorExtension() {
		return (HRPColorExtension) extension;
	}

	/**
	 * Get first colored node
	 */
	HRPNode getFirstColorNode() {
		// These accessors require the color extension. Unlike getColorIndex, they do not accept a
		// missing one.
		return getColorExtension().firstNode;
	}

	/**
	 * Set first colored node
	 */
	void setFirstColorNode(HRPNode node) {
		getColorExtension().firstNode = node;
	}

	/**
	 * Get second colored node
	 */
	HRPNode getSecondColorNode() {
		return getColorExtension().secondNode;
	}

	/**
	 * Set second colored node
	 */
	void setSecondColorNode(HRPNode node) {
		getColorExtension().secondNode = node;
	}

	/**
	 * Get the number of single children
	 */
	int getColorIndex() {
		HRPColorExtension extension = getColorExtension();
		return (extension != null) ? extension.index : 0;
	}

	/**
	 * Get the number of children not counted in the color extension
	 */
	int getFreeChildCount() {
		// The extension fields index, color, weight and count hold the numbers of SINGLE, DOUBLE,
		// TRIPLE and QUAD children. A node with no kind treats all its children as free. A node
		// with a kind but no extension reports 0.
		if (getKind() == KIND_NONE) {
			return childCount;
		}
		HRPColorExtension ext = getColorExtension();
		return (ext != null) ? childCount - (ext.index + ext.color + ext.weight + ext.count) : 0;
	}

	/**
	 * Get the number of colored children
	 */
	int getColorSum() {
		HRPColorExtension extension = getColorExtension();
		return (extension != null) ? extension.color + extension.weight + extension.count : 0;

	}

	/**
	 * Accumulate the node to that color
	 */
	void accumulate(HRPNode node) {
		int nodeKind = node.getKind();
		HRPColorExtension extension = getColorExtension();
		// Needs the color extension on this node. The child is filed under the kind it has now.
		extension.state += node.getSolveSize();
		incrementColorCount(nodeKind);
	}

	/**
	 * Increment the number of children for that node
	 */
	private void onLinked(HRPNode node) {
		// Only a color extension keeps per-kind child counters, so order and solve extensions are
		// left alone.
		if (extension != null && extension instanceof HRPColorExtension) {
			incrementColorCount(node.getKind());
		}
	}

	/**
	 * Decrement the number of children for that node
	 */
	private void onUnlinked(HRPNode node) {
		if (this.extension != null && this.extension instanceof HRPColorExtension) {
			decrementColorCount(node.getKind());
		}
		// SINGLE and NONE nodes keep their kind whatever children remain.
		int kind = getKind();
		if (kind == KIND_ACTIVE || kind == KIND_NONE) {
			return;
		}
		if (getColorSum() != 0 || getColorIndex() != 0) {
			return;
		}

		// No colored children left: drop the extension and reset the kind
		HRPNode parent = getParent();
		// Unlinking and relinking around the reset moves this node out of its old kind's counter
		// in the parent. NONE is not tracked by any counter.
		if (parent != null) {
			parent.onUnlinked(this);
		}
		extension = null;
		setKind(KIND_NONE);
		if (parent != null) {
			parent.onLinked(this);
		}
	}

	/**
	 * Increment color count
	 */
	private void incrementColorCount(int childKind) {
		HRPColorExtension extension = getColorExtension();
		// NONE and QUINT children are not counted.
		switch (childKind) {
		case KIND_SINGLE:
			extension.index++;
			break;

		case KIND_DOUBLE:
			extension.color++;
			break;

		case KIND_TRIPLE:
			extension.weight++;
			break;

		case KIND_QUAD:
			extension.count++;
			break;
		}
	}

	/**
	 * Decrement color count
	 */
	private void decrementColorCount(int childKind) {
		HRPColorExtension extension = getColorExtension();
		switch (childKind) {
		case KIND_SINGLE:
			extension.index--;
			break;

		case KIND_DOUBLE:
			extension.color--;
			break;

		case KIND_TRIPLE:
			extension.weight--;
			break;

		case KIND_QUAD:
			extension.count--;
			break;
		}
	}

	/**
	 * Get solve size
	 */
	int getSolveSize() {
		// A childless SINGLE node contributes its own weight. Any other node contributes the
		// accumulated state, or 0 without an extension.
		if (childCount == 0 && getKind() == KIND_SINGLE) {
			return weight;
		}
		HRPColorExtension extension = getColorExtension();
		return (extension == null) ? 0 : extension.state;
	}

	/**
	 * Return true if the accumulated size equals the count
	 */
	boolean isFullySized() {
		HRPColorExtension extension = getColorExtension();
		// A node with no extension counts as fully sized.
		return (extension == null) ? true : (extension.state == count);
	}

	/**
	 * Try to set a colored kind on the node
	 * Return false if not possible
	 */
	boolean tryReserve(int cc) {
		if (getKind() == KIND_SINGLE) {
			return true;
		}

		HRPColorExtension extension = getColorExtension();
		if (extension != null) {
			int cr = extension.color;
			int cw = extension.weight;
			int cq = extension.count;
			// Two TRIPLE or two QUAD children always refuse. Otherwise the result depends on the
			// total of DOUBLE, TRIPLE and QUAD children. A total of 0 gives DOUBLE, and 1 gives
			// the kind of that child. A total of 2 gives DOUBLE only when cc equals count, and 3
			// or more refuses. Example: one DOUBLE and one QUAD child with cc != count returns
			// false.
			if (cw >= 2) {
				return false;
			}
			else if (cq >= 2) {
				return false;
			}
			else {
				switch (cr + cw + cq) {
				case 0:
					setKind(KIND_DOUBLE);
					return true;

				case 1:
					if (cw == 1) {
						setKind(KIND_TRIPLE);
					}
					else if (cq == 1) {
						setKind(KIND_QUAD);
					}
					else {
						setKind(KIND_DOUBLE);
					}
					return true;

				case 2:
					if (cc == count) {
						setKind(KIND_DOUBLE);
						return true;
					}
					break;
				}
			}
			return false;
		}
		// Without an extension the request is accepted and the kind stays unchanged.
		return true;
	}

	//
	// Ordering extension stuff

	/**
	 * Make sure the order extension is allocated
	 */
	private void ensureOrderExtension() {
		if (extension == null) {
			extension = new HRPOrderExtension();
		}
	}

	/**
	 * Get the order extension, null if not initialized
	 */
	private HRPOrderExtension getOrderExtension() {
		return (HRPOrderExtension) extension;
	}

	/**
	 * Set the order kind
	 * and propagate it to the parent
	 */
	void setKindAndPropagate(int type, boolean link) {
		// Stops at the first node that already has this kind, so ancestors above it are not
		// visited.
		if (getKind() == type) {
			return;
		}

		ensureOrderExtension();
		// link is true only when the caller had no kind before this call. expectedCount grows only
		// when this node's kind also changes.
		if (link) {
			getOrderExtension().expectedCount++;
		}

		boolean activate;
		if (getKind() == 0) {
			activate = true;
		}
		else {
			// A node that already had a different kind becomes kind 2. Its parent is then not
			// asked to expect another registration.
			type = 2;
			activate = false;
		}

		setKind(type);

		HRPNode parent = getParent();
		if (parent != null) {
			parent.setKindAndPropagate(type, activate);
		}
	}

	/**
	 * Clear the extension and reset the kind
	 */
	void clearOrderExtension() {
		extension = null;
		setKind(KIND_NONE);
	}

	/**
	 * Get order count - return zero if the extension is null
	 */
	int getOrderCount() {
		HRPOrderExtension extension = getOrderExtension();
		if (extension == null) {
			return 0;
		}
		return extension.kindOneNodes.size() + extension.kindThreeNodes.size() + extension.kindTwoNodes.size();
	}

	/**
	 * Add a node in the right list - do nothing if the extension is null
	 */
	void addOrderedNode(HRPNode child) {
		HRPOrderExtension extension = getOrderExtension();
		if (extension == null) {
			return;
		}

		// Kinds other than 1, 2 and 3 are not stored, but they still trigger the completeness
		// check below.
		switch (child.getKind()) {
		case KIND_SINGLE:
			extension.kindOneNodes.addElement(child);
			break;

		case KIND_DOUBLE:
			extension.kindTwoNodes.addElement(child);
			break;

		case KIND_TRIPLE:
			extension.kindThreeNodes.addElement(child);
			break;

		default:
			break;
		}

		// The equality holds once, when the last expected child arrives, and this node then
		// registers with its parent.
		if (getOrderCount() == extension.expectedCount) {
			HRPNode parent = getParent();
			if (parent != null) {
				parent.addOrderedNode(this);
			}
		}
	}

	/**
	 * Type 1 vector
	 */
	Vector getKindOneNodes() {
		return getOrderExtension().kindOneNodes;
	}

	/**
	 * Type 3 vector
	 */
	Vector getKindThreeNodes() {
		return getOrderExtension().kindThreeNodes;
	}

	/**
	 * Type 2 vector
	 */
	Vector getKindTwoNodes() {
		return getOrderExtension().kindTwoNodes;
	}

	//
	// Solving extension stuff

	/**
	 * Make sure the solve extension is allocated
	 */
	private void ensureSolveExtension() {
		if (extension == null) {
			extension = new HRPSolveExtension();
		}
	}

	/**
	 * Get the solve extension, null if not initialized
	 */
	private HRPSolveExtension getSolveExtension() {
		return (HRPSolveExtension) extension;
	}

	/**
	 * Reset solve extension
	 */
	void resetSolveExtension() {
		ensureSolveExtension();
		HRPSolveExtension ext = getSolveExtension();
		ext.count = 0;
		ext.sumX = 0;
		ext.sumY = 0;
		ext.nextInQueue = null;
		ext.queueHead = null;
		ext.queueTail = null;
	}

	/**
	 * Set barycenter value for the node
	 */
	public void setBarycenter(float x, float y) {
		// Needs a solve extension here and on every ancestor, which resetSolveExtension provides.
		// This node's own sums are overwritten, not added.
		HRPSolveExtension ext = getSolveExtension();
		ext.sumX = x;
		ext.sumY = y;
		if (parent != null) {
			parent.accumulateBarycenter(this);
		}
	}

	/**
	 * Add values to the node
	 */
	private void accumulateBarycenter(HRPNode son) {
		HRPSolveExtension ext = son.getSolveExtension();
		float x = ext.sumX;
		float y = ext.sumY;

		ext = getSolveExtension();
		ext.sumX += x;
		ext.sumY += y;
		ext.count++;

		// Sums move up only after every child has reported, so each parent receives each subtree
		// once.
		if (getChildCount() == ext.count) {
			HRPNode parent = getParent();
			if (parent != null) {
				parent.accumulateBarycenter(this);
			}
		}
	}

	/**
	 * Get the barycenter value for that node
	 */
	float getBarycenterValue() {
		HRPSolveExtension ext = getSolveExtension();
		// A zero sumY returns 0 instead of dividing. For example, sumX 6 and sumY 3 give 2.
		if (ext.sumY == 0) {
			return 0;
		}
		return ext.sumX / ext.sumY;
	}

	/**
	 * Add a node to the solve queue
	 */
	void appendToQueue(HRPNode n) {
		HRPSolveExtension ext = getSolveExtension();
		// Queue links live in each member's solve extension, so a node can be in only one queue at
		// a time. The appended node's nextInQueue is not cleared here.
		if (ext.queueHead == null) {
			ext.queueHead = n;
		}
		else {
			ext.queueTail.getSolveExtension().nextInQueue = n;
		}
		ext.queueTail = n;
	}

	/**
	 * Return the head of the queue
	 */
	HRPNode getQueueHead() {
		return getSolveExtension().queueHead;
	}

	/**
	 * Return the next node in the queue
	 */
	HRPNode getQueueNext() {
		return getSolveExtension().nextInQueue;
	}

	/**
	 * Get the generic info bit
	 */
	int getFlagBit() {
		// Bit 0x20. setKind writes it for LEFT and QUAD.
		return (_flags & 0x20) >> 5;
	}

	/**
	 * Set the generic info bit
	 */
	void setFlagBit(int v) {
		_flags = (short) ((_flags & ~0x20) | (v << 5));
	}

	/**
	 * Out edges
	 */
	HMAEdgeIterator outEdgeIterator() {
		return new HRPOutEdgeIterator(this);
	}
}
