/*
 * Holds one node of a tree layout: its user object, parent and child links, left and right
 * neighbor links, virtual children, geometry on two axes, sort keys, state bits and a weight.
 * Children live in a growable array whose count is -1 until allocated, and all counting accessors
 * clamp that to 0. Each child sort first writes a key into every child's angle (and sometimes
 * secondary angle), then runs ChildrenSort, which reorders the children array in place. Most
 * position setters report their displacement to the attached subgraph through addOffset; translate
 * also moves the anchor, and the Raw variants report nothing.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;

import java.util.ArrayList;

final class TNode {

	//
	// Identification
	//
	private Object userObject;
	private TGraph subgraph;

	//
	// Actual tree structure
	//
	private TNode parent;
	private TNode sibling;
	private TNode[] children;
	/**
	 * -1 means no array is allocated and 0 means an allocated but empty array; getChildCount and
	 * the iterators treat both as empty.
	 */
	private int childCount;
	/**
	 * Set together with outCount by setCounts; computeWeight combines the two with upCount and
	 * downCount.
	 */
	private int inCount;
	private int outCount;
	/**
	 * Kept separately from children, using the same -1 convention for an unallocated array.
	 */
	private TNode[] orderedChildren;
	private int orderedCount;
	private int upCount;
	private int downCount;

	//
	// Neighbors and virtual children
	//
	private TNode[] neighbors;
	/**
	 * Always sized exactly to its contents, so each addVirtualChild copies the array and adds one
	 * slot.
	 */
	private TNode[] virtualChildren;
	private TNode counterpart;

	//
	// Weight
	//
	private int preferredWeight;
	private int weight;

	//
	// Positional information
	//
	private float[] position;
	private float[] size;
	/**
	 * Absolute width and height of the layout rectangle. size may differ from it: zero for a point
	 * node, or the diagonal for a circular one.
	 */
	private float[] rawSize;
	/**
	 * Array supplied by setBoundsFromRect. Entries 2*axis and 2*axis+1 are the source and target
	 * offsets on that axis, so indices 0 to 3 are read.
	 */
	private float[] portOffsets;
	/**
	 * Offset of the actual rectangle from the layout rectangle in x and y, then the actual width
	 * and height. It is only created when the two rectangles differ.
	 */
	private float[] rectOffsets;
	private float[] anchor;
	/**
	 * The low eight bits (TYPE_MASK) carry the state value read by getState; bit 256 is the marked
	 * flag.
	 */
	private int state;

	private static final int TYPE_MASK = 255;
	private static final int MARKED_FLAG = 256;
	/**
	 * Separate from state and starts at -1. The neighbor code compares it with fixed values (14,
	 * 15, 16).
	 */
	private int type;
	/**
	 * Stores the masked state, so a restore drops the marked flag.
	 */
	private int savedState;
	private int savedStateAlt;
	private float[] fixedSize;

	//
	// Deltas and threads
	//
	private float[] delta;
	/**
	 * Written both by updateThreads and by setThreadLink; the two accessor pairs share this one
	 * field.
	 */
	private TNode thread;

	//
	// Children ordering
	//
	private int order;
	private int index;

	//
	// Radial and Angular layouts
	//
	private double angle;
	/**
	 * Tie-breaker in ChildrenSort, also exposed as the aux angle.
	 */
	private double secondaryAngle;

	//
	// Multiplicity, margin, radius and bound
	//
	private int multiplicity;
	/**
	 * Shared by setMargin and setMarginAlt.
	 */
	private float margin;
	private double radius;
	private double bound;

	//
	// Routing
	//
	private TPath[][] paths;

	/**
	 * A preferred weight of -1 makes computeWeight derive the weight from counts, and multiplicity
	 * starts at 1. clearPaths runs last because it writes into delta and paths, which must already
	 * be allocated.
	 */
	TNode(Object userObject) {
		this.userObject = userObject;
		this.parent		= null;
		this.sibling	= null;
		this.children	= null;
		this.childCount = -1;
		this.inCount 	= 0;
		this.outCount 	= 0;
		this.orderedChildren = null;
		this.orderedCount	 = -1;
		this.upCount	= 0;
		this.downCount	= 0;
		this.neighbors	= null;
		this.virtualChildren = null;
		this.preferredWeight = -1;
		this.weight  	= 0;
		this.position 	= new float[2]; position[0] = 0f; position[1] = 0f;
		this.anchor 	= new float[2]; anchor[0] = 0f;   anchor[1] = 0f;
		this.size 		= new float[2]; size[0]  = 0f;    size[1]  = 0f;
		this.rawSize 	= new float[2]; rawSize[0]  = 0f; rawSize[1]  = 0f;
		this.portOffsets= null;
		this.rectOffsets= null;
		this.state		= 0;
		this.type 		= -1;
		this.fixedSize  = null;

		this.savedState 	= 0;
		this.savedStateAlt 	= 0;
		this.delta 		= new float[2];
		this.thread 	= null;
		this.index 		= 0;
		this.angle  	= 0.0;
		this.secondaryAngle  	= 0.0;
		this.multiplicity 		= 1;
		this.margin     = 0.0f;
		this.paths	= new TPath[2][2];

		clearPaths();
	} //end of constructor

	/**
	 * Resets both the accumulated deltas and all four path slots, not only the paths.
	 */
	void clearPaths() {
		delta[0] = 0f;
		delta[1] = 0f;

		this.paths[0][0] = null;
		this.paths[1][0] = null;
		this.paths[0][1] = null;
		this.paths[1][1] = null;
	} //end of clearPaths()

////////////////////////////////////////
// Identification
////////////////////////////////////////

	Object getUserObject() {
		return userObject;
	} //end of getUserObject()

	TGraph getSubgraph() {
		return subgraph;
	}

	void setSubgraph(TGraph g) {
		subgraph = g;
	}

////////////////////////////////////////
// Actual tree structure
////////////////////////////////////////

	TNode getParent() {
		return parent;
	} //end of getParent()

	/**
	 * Besides storing the link, removes the new parent from this node's own children, if it is
	 * listed there, so the same node is not held as both parent and child.
	 */
	void setParent(TNode n) {
		parent = n;

		if (children != null) {
			removeChild(n);
		}
	} //end of setParent()

	TNode getSibling() {
		return sibling;
	} //end of getSibling()

	/**
	 * Also passes the same node to setParent, so afterwards the parent equals the sibling;
	 * isVirtualChildOfParent relies on reading the parent through getSibling.
	 */
	void setSibling(TNode n) {
		sibling = n;
		setParent(n);
	} //end of setSibling()

	int getChildCount() {
		return (childCount > 0) ? childCount : 0;
	} //end of getChildCount()

	/**
	 * Does no check against childCount; the caller must keep the index below getChildCount.
	 */
	TNode getChild(int index) {
		return children[index];
	} //end of getChild()

	/**
	 * Requires at least one child; with an unallocated array (count -1) this fails.
	 */
	TNode getLastChild() {
		return children[childCount-1];
	} //end of getLastChild()

	/**
	 * Skips leading children that are this node's own neighbors. For children [L, a, R], where L
	 * and R are neighbors, it returns a; if every child is a neighbor, it returns null.
	 */
	TNode getFirstRealChild() {
		if (childCount <= 0) return null;

		int index = 0;
		TNode n = getChild(index);

		while (index < getChildCount()-1 && isNeighbor(n)) n = getChild(++index);

		if (isNeighbor(n)) return null;

		return n;
	} //end of getFirstRealChild()

	TNode getLastRealChild() {
		if (childCount <= 0) return null;

		int index = getChildCount()-1;
		TNode n = getChild(index);

		while (index > 0 && isNeighbor(n)) n = getChild(--index);

		if (isNeighbor(n)) return null;

		return n;
	} //end of getLastRealChild()

	/**
	 * Starts at the last real child and follows right-neighbor links to the end of that chain.
	 */
	TNode getRightmostDescendant() {
		TNode n = getLastRealChild();

		if (n != null) {
			while (n.getNeighbor(1) != null) {
				n = n.getNeighbor(1);
			}
		}

		return n;
	} //end of getRightmostDescendant()

	/**
	 * Counts through the virtual iterator, which expands each child's neighbor chain, so the
	 * result can exceed getChildCount.
	 */
	int countChildren() {
		int count = 0;

		if (getChildCount() == 0) return count;

		TNodeIterator itor = virtualChildrenIterator();

		while (itor.hasNext()) {
			itor.next();
			count++;
		}

		return count;
	} //end of countChildren()

	/**
	 * Walks the raw array in stored order, neighbors included. Because it reads childCount
	 * directly, a count of -1 yields nothing.
	 */
	TNodeIterator iterator() {
		return new TNodeIterator() {
			int index = 0;

			public boolean hasNext() {return index < childCount;}
			public TNode next() {return getChild(index++);}
		};
	} //end of iterator()

	TNodeIterator realChildrenIterator() {
		return new TRealChildrenIterator();
	} //end of realChildrenIterator()

	TNodeIterator virtualChildrenIterator() {
		return new TVirtualChildrenIterator();
	} //end of virtualChildrenIterator()

	/**
	 * Always discards any existing contents; the caller must copy entries back, as addChild does.
	 */
	void allocateChildren(int size){
		if (size > 0) {
			children = new TNode[size];
			childCount = 0;
		} else {
			children = null;
			childCount = -1;
		}
	} //end of allocateChildren()

	/**
	 * Ignores a node that is already a child, and grows the array by two slots when it is full.
	 * Example: a full array of length 2 becomes length 4. Since allocateChildren resets the count
	 * to 0, the saved count is put back after the copy.
	 */
	void addChild(TNode n) {
		TNodeIterator itor = iterator();

		while (itor.hasNext()) {
			if (itor.next() == n) return;
		}

		if (children == null || childCount < 0) {allocateChildren(2);}

		if (childCount >= children.length) {
			TNode[] tmp = children;
			int index = childCount;
			allocateChildren(index + 2);
			System.arraycopy(tmp,0,children,0,index);
			childCount = index;
		}

		children[childCount++] = n;
	} //end of addChild()

	/**
	 * Removes only the first occurrence, shifts the tail left and clears the freed last slot; an
	 * absent node leaves the array unchanged.
	 */
	void removeChild(TNode n) {
		int index;

		for (index = 0; index < getChildCount(); index++) {
			if (getChild(index) == n) {
				System.arraycopy(children, index + 1, children, index, childCount - index - 1);
				childCount--;
				children[childCount] = null; break;
			}
		}

		return;		
	} //end of removeChild()

	/**
	 * Replaces every occurrence and does not check whether the new node is already a child.
	 */
	void replaceChild(TNode old, TNode n) {
		int index;

		for (index = 0; index < getChildCount(); index++) {
			if (getChild(index) == old) {
				children[index] = n;
			}
		}

		return;		
	} //end of replaceChild()

////////////////////////////////////////
// Ordered children
////////////////////////////////////////


	int getOrderedCount() {
		return (orderedCount > 0) ? orderedCount : 0;
	} //end of getOrderedCount()

	TNode getOrderedChild(int index) {
		return orderedChildren[index];
	} //end of getOrderedChild()

	int indexOfOrderedChild(TNode n) {
		int size = getOrderedCount();

		for (int index = 0; index < size; index++) {
			if (getOrderedChild(index) == n) return index;
		}

		return -1;
	} //end of indexOfOrderedChild()

	/**
	 * Ignores duplicates. It allocates two slots on first use and grows by two when full,
	 * mirroring addChild.
	 */
	void addOrderedChild(TNode n) {
		if (indexOfOrderedChild(n) >= 0) return;

		if (orderedChildren == null || orderedCount < 0) {
			orderedChildren = new TNode[2];
			orderedCount    = 0;
		}

		if (orderedCount >= orderedChildren.length) { 
			TNode[] tmp = orderedChildren;
			int index = orderedCount;
			orderedChildren = new TNode[index+2];
			System.arraycopy(tmp,0,orderedChildren,0,index);
		}

		orderedChildren[orderedCount++] = n;
	} //end of addOrderedChild()

	void removeOrderedChild(TNode n) {
		int index = indexOfOrderedChild(n);

		if (index < 0) return;

		System.arraycopy(orderedChildren, index + 1, orderedChildren, index, orderedCount - index - 1);
		orderedCount--;
		orderedChildren[orderedCount] = null;

		return;		
	} //end of removeOrderedChild()

	void clearOrderedChildren() {
		orderedCount 	= -1;
		orderedChildren = null;
	} //end of clearOrderedChildren()

	void setCounts(int inCount, int outCount) {
		this.inCount  = inCount;
		this.outCount = outCount;
	} //end of setCounts()

	void incrementUp() {upCount++;} //end of incrementUp()

	void incrementDown() {downCount++;} //end of incrementDown()

////////////////////////////////////////
// Sorting
////////////////////////////////////////

	void sortChildren(TGraph g, boolean alt) {
		if (g.getLayout().getNodeComparator() != null) {
			sortByOrderKey(g, alt);
		} else {
			if (!g.getLayout().isIncrementalMode()) {
				sortByProjection(g, alt); return;
			}

			if (g.isRadial()) {
				sortRadial(g, alt);
			} else {
				if (g.isForceStraight()) {
					sortAngular(g, alt);
				} else {
					sortByProjection(g, alt);
				}
			}
		}

		return;
	} //end of sortChildren()

	/**
	 * Copies each child's order value into its angle, so ChildrenSort's angle comparison orders
	 * children by that value.
	 */
	private void sortByOrderKey(TGraph g, boolean outgoing) {
		if (getChildCount() > 1) {
			TNodeIterator anItor = iterator();

			while (anItor.hasNext()) {
				TNode n = anItor.next();
				n.setAngle((double)n.getOrder());
			}

			ChildrenSort aSort = new ChildrenSort(this, outgoing);

			aSort.runSort();
			aSort.finish();
		}

		return;		
	} //end of sortByOrderKey()

	/**
	 * The key is the child's projected center. Only when this node is of type C is the negated
	 * secondary projection stored as a tie-breaker.
	 */
	private void sortByProjection(TGraph g, boolean outgoing) {
		if (getChildCount() > 1) {
			TNodeIterator anItor = iterator();

			while (anItor.hasNext()) {
				TNode n = anItor.next();
				n.setAngle(n.getProjection(g, false));
				if (isTypeC()) {n.setSecondaryAngle(-n.getProjection(g, true));}
			}

			ChildrenSort aSort = new ChildrenSort(this, outgoing);

			aSort.runSort();
			aSort.finish();
		}

		return;
	} //end of sortByProjection()

	/**
	 * Temporarily installs the list as this node's children so that iterator and ChildrenSort can
	 * be reused, then restores the saved array and count. Nodes are sorted along the layout axis,
	 * then each consecutive pair is put in increasing order along the other axis. Example with
	 * axis 0 and no flip: x-centers a=5, b=1, c=3 sort to b, c, a; if b.y=10 and c.y=2, the pair
	 * swaps to give c, b, a. With an odd count, the last node stays in place.
	 */
	void reorderByPairs(TGraph g, ArrayList childList) {
		if (childList.size() <= 1) return;

		TNode[] savedChildren = children;
		int saveCount         = childCount;

		children = new TNode[childList.size()];
		children = (TNode[])childList.toArray(children);
		childCount = childList.size();

		int direction = g.getOrientation();
		int rightAxis = g.getAxis();
		int leftAxis  = 1 - rightAxis;

		float[] flip = {1f, 1f};

		// Orientation 2 reverses the x comparison and orientation 3 reverses the y comparison, so
		// both sort passes run in the opposite direction on that axis.
		if (direction == 2) {
			flip[0] = -1f;
		} else if (direction == 3) {
			flip[1] = -1f;
		}

		TNodeIterator anItor = iterator();

		while (anItor.hasNext()) {
			TNode n = anItor.next();
			n.setAngle((double)(flip[rightAxis]*n.getCenter(rightAxis)));
		}

		ChildrenSort aSort = new ChildrenSort(this, false);

		aSort.runSort();
		aSort.finish();

		for (int index = 0; index < childCount - 1; index += 2) {
			TNode lower = children[index];
			TNode upper = children[index+1];

			if (flip[leftAxis]*lower.getCenter(leftAxis) > flip[leftAxis]*upper.getCenter(leftAxis)) {
				children[index]   = upper;
				children[index+1] = lower;
			}
		}

		childList.clear();

		for (int index = 0; index < childCount; index++) {
			childList.add(children[index]);
		}

		children   = savedChildren;
		childCount = saveCount;

		return;		
	} //end of reorderByPairs()

	/**
	 * Keys are angles of the children around the root's center, mirrored as 2π minus the angle for
	 * orientations 1 and 2. After the sort, one child is chosen to come first, every angle is
	 * rotated so that child sits at 0, and the children are sorted again.
	 */
	private void sortRadial(TGraph g, boolean outgoing) {
		if (getChildCount() > 1) {
			TNode root;
			TNodeIterator anItor;
			TNode maxNode;

			root = this;

			while (root.getParent() != null) { root = root.getParent();}

			float ox = root.getCenter(0);
			float oy = root.getCenter(1);

			anItor = iterator();

			while (anItor.hasNext()) {
				TNode n = anItor.next();

				if ((g.getOrientation() == 1) || (g.getOrientation() == 2)) {
					n.setAngle(2*Math.PI - n.getAngleTo(ox,oy));
				} else {
					n.setAngle(n.getAngleTo(ox,oy));
				}
			}

			ChildrenSort aSort = new ChildrenSort(this, outgoing);

			aSort.runSort();

			maxNode = getChild(0);

			// At the root, the chosen child is the one with the largest center on the layout axis,
			// or the smallest when the orientation is 2 or higher.
			if (getParent() == null) {
				int rightAxis = g.getAxis();
				boolean increasing = (g.getOrientation() < 2);
				float max = maxNode.getCenter(rightAxis);

				for (int count = 1; count < getChildCount(); count++) {
					TNode n = getChild(count);

					if ((increasing && n.getCenter(rightAxis) > max) ||
							(!increasing && n.getCenter(rightAxis) < max)) {
						max     = n.getCenter(rightAxis);
						maxNode = n;
					}
				}
			} else {
				// Below the root, the chosen child is the one after the widest angular gap. The
				// initial gap wraps around from the last child to the first. Example: angles 0.5,
				// 1.0 and 4.0 give a wrap gap of 0.5 + 2π − 4.0 ≈ 2.78 and inner gaps of 0.5 and
				// 3.0, so the child at 4.0 wins.
				TNode trailingNode = getLastChild();
				TNode precedingNode = maxNode;
				double max = maxNode.getAngle() + 2*Math.PI - trailingNode.getAngle();

				for (int count = 1; count < getChildCount(); count++) {
					TNode node = getChild(count);
					if ((node.getAngle() - precedingNode.getAngle()) > max) {
						max     = node.getAngle() - precedingNode.getAngle();
						maxNode = node;
					}
					precedingNode = node;
				}
			}

			// Continuing the example, rotating by −4.0 and adding 2π to negative results gives
			// 2.78, 3.28 and 0, so the second sort puts the child at 4.0 first. If the first child
			// already wins, the second sort is skipped.
			if (maxNode != getChild(0)) {
				double rotation = -maxNode.getAngle();

				anItor = iterator();
				while (anItor.hasNext()) {
					TNode node = anItor.next();

					node.addAngle(rotation);
					if (node.getAngle() < 0) {node.addAngle(2*Math.PI);}
				}
				aSort.runSort();
			}

			aSort.finish();
		}

		return;		
	} //end of sortRadial()

	/**
	 * Angles around this node's center are measured from a swivel direction: opposite the parent
	 * for an inner node, or 0 or π at the root depending on orientation. Each angle is raised to
	 * be non-negative. For orientations other than 2 and 3 the key is negated, which reverses the
	 * order.
	 */
	private void sortAngular(TGraph g, boolean outgoing) {
		if (getChildCount() > 1) {
			double swivel;

			if (getParent() != null) {
				swivel = LayoutUtil.CorrectAngle(getAngleTo(getParent().getCenter(0), getParent().getCenter(1)) + Math.PI);
			} else {
				if (g.getOrientation() == 2) {
					swivel = 0.0;
				} else {
					swivel = Math.PI;
				}
			}

			float ox = getCenter(0);
			float oy = getCenter(1);

			TNodeIterator anItor = iterator();

			while (anItor.hasNext()) {
				double alpha;
				TNode n = anItor.next();

				alpha = n.getAngleTo(ox,oy) - swivel;
				while (alpha < 0) {alpha += 2*Math.PI;}

				if ((g.getOrientation() == 2) || (g.getOrientation() == 3)) {
					n.setAngle(alpha);
				} else {
					n.setAngle(-alpha);
				}
			}

			ChildrenSort aSort = new ChildrenSort(this, outgoing);

			aSort.runSort();
			aSort.finish();
		}

		return;		
	} //end of sortAngular()

////////////////////////////////////////
// Threads
////////////////////////////////////////

	TNode getThread() {
		return thread;
	} //end of getThread()

	void setThread(TNode n) {thread = n;} //end of setThread()

	/**
	 * This node's thread becomes its left neighbor, and its right neighbor's thread becomes this
	 * node; both neighbors recurse. Each node from the virtual iteration then gets the previously
	 * visited node as its thread, with the first getting null. Because recursion follows each
	 * assignment, a node that has a left neighbor ends with its thread pointing to that neighbor.
	 */
	void updateThreads() {
		TNode previousNeighbor = null;

		TNode leftNeighbor = getNeighbor(0);
		if (leftNeighbor != null) {
			thread = leftNeighbor;
			leftNeighbor.updateThreads();
		}

		TNode rightNeighbor = getNeighbor(1);
		if (rightNeighbor != null) {
			rightNeighbor.thread = this;
			rightNeighbor.updateThreads();
		}

		TNodeIterator anItor = virtualChildrenIterator();

		while (anItor.hasNext()) {
			TNode n = anItor.next();
			n.thread = previousNeighbor;
			previousNeighbor = n;
			n.updateThreads();
		}

		return;		
	} //end of updateThreads()

	void setThreadLink(TNode l) {thread = l;} //end of setThreadLink()

	TNode getThreadLink() {
		return thread;
	} //end of getThreadLink()

////////////////////////////////////////
// Paths
////////////////////////////////////////

	TPath getPath(int edge, int component) {
		return paths[edge][component];
	} //end of getPath()

	void setPath(int edge, int component, TPath path) {
		paths[edge][component] = path;
	} //end of setPath()

////////////////////////////////////////
// Virtual children
////////////////////////////////////////

	int getVirtualChildCount() {
		if (virtualChildren == null) return 0;
		return virtualChildren.length;
	} //end of getVirtualChildCount()

	int getDefaultCount() {return 0;}   
	int getDefaultIndex() {return 0;}   

	TNode getVirtualChild(int index) {
		if (virtualChildren == null) return null;
		return virtualChildren[index];
	} //end of getVirtualChild()

	boolean isVirtualChild(TNode n) {
		int size = getVirtualChildCount();

		for (int index = 0; index < size; index++) {
			if (getVirtualChild(index) == n) return true;
		}

		return false;
	} //end of isVirtualChild()

	boolean isVirtualChildOfParent() {
		TNode p = getSibling();
		if (p == null) return false;

		return p.isVirtualChild(this);
	} //end of isVirtualChildOfParent()

	/**
	 * True only when the child's parent is this node and one of the child's two neighbors appears
	 * in this node's virtual list.
	 */
	boolean isVirtualParentOf(TNode child) {
		if (getVirtualChildCount() == 0) return false;

		if (child.getParent() != this) return false;

		TNode tmp = child.getNeighbor(0);

		if (tmp != null && isVirtualChild(tmp)) return true;

		tmp = child.getNeighbor(1);
		if (tmp != null && isVirtualChild(tmp)) return true;

		return false;
	} //end of isVirtualParentOf()

	void addVirtualChild(TNode n) {
		if (isVirtualChild(n)) return;

		int size = getVirtualChildCount() + 1;
		TNode[] array = new TNode[size];

		if (virtualChildren != null) {
			System.arraycopy(virtualChildren, 0, array, 0, size - 1);
		}

		array[size - 1] = n;
		virtualChildren = array;
	} //end of addVirtualChild()

	/**
	 * Only non-neighbor children are counted toward size. When that count is at most one, or when
	 * neighborsOnly is set, the virtual list is emptied first. Virtual children that are still
	 * children of this node and are not its neighbors are kept, and their own neighbor links are
	 * cleared.
	 */
	void pruneVirtualChildren(boolean neighborsOnly) {
		int size = getChildCount();

		if (getNeighbor(0) != null) {size--;}
		if (getNeighbor(1) != null) {size--;}

		if (neighborsOnly || size <= 1) {virtualChildren = null;}

		ArrayList preserved = new ArrayList();
		boolean changed = false;

		int vcount = getVirtualChildCount();

		for (int i = 0; i < vcount; i++) {
			TNode vc = getVirtualChild(i);

			if (vc.getParent() != this || vc.isParentNeighbor(0) || vc.isParentNeighbor(1)) {
				changed = true; continue;
			}

			preserved.add(vc);
			vc.setNeighbor(0, null); vc.setNeighbor(1, null);
		}

		// Unless neighborsOnly is set, non-neighbor children of type 16 are added to the kept set,
		// so they can refill a list emptied above.
		if (!neighborsOnly) {
			TNodeIterator anItor = iterator();

			while (anItor.hasNext()) {
				TNode vc = anItor.next();

				if (vc.getParent() != this || vc.isParentNeighbor(0) || vc.isParentNeighbor(1)) continue;

				if (vc.getType() == 16 && !preserved.contains(vc)) {
					preserved.add(vc);
					vc.setNeighbor(0, null); vc.setNeighbor(1, null); changed = true;
				}
			}
		}

		// The list is rebuilt only when something was dropped or added; otherwise the existing
		// array is kept.
		if (changed) {
			virtualChildren = new TNode[preserved.size()];
			virtualChildren = (TNode[])preserved.toArray(virtualChildren);
		}

		// Applies the same pruning to every child, so a single call covers the whole subtree.
		TNodeIterator anItor = iterator();

		while (anItor.hasNext()) {
			TNode child = anItor.next();
			child.pruneVirtualChildren(neighborsOnly);
		}

		return;		
	} //end of pruneVirtualChildren()

	void setCounterpart(TNode value) {
		counterpart = value;
	} //end of setCounterpart()

	TNode getCounterpart() {
		return counterpart;
	} //end of getCounterpart()

	TNode getNeighbor(int side) {
		if (neighbors == null) return null;
		return neighbors[side];
	} //end of getNeighbor()

	/**
	 * Clearing a side never allocates the array; setting one creates both slots on first use.
	 */
	void setNeighbor(int side, TNode value) {
		if (value == null) {
			if (neighbors != null) neighbors[side] = null;
		} else {
			if (neighbors == null) {
				neighbors = new TNode[2];
				neighbors[0] = null; neighbors[1] = null;
			}

			neighbors[side] = value;
		}

		return;		
	} //end of setNeighbor()

	/**
	 * When both sides hold the same node, the left link is dropped. Unless leftSibling is set, a
	 * child of type 14 fills a free right slot, and one of type 15 fills a free left slot, when
	 * the child's opposite slot is empty. A type D node clears all its children's links.
	 */
	void fixNeighbors(boolean leftSibling) {
		if (getNeighbor(0) == getNeighbor(1)) {setNeighbor(0, null);}

		TNodeIterator anItor = iterator();

		while (anItor.hasNext()) {
			TNode child = anItor.next();

			if (!leftSibling) {
				if (child.getType() == 14 && getNeighbor(1) == null && child.getNeighbor(0) == null) {
					setNeighbor(1, child);
					child.setNeighbor(0, this);
				}

				if (child.getType() == 15 && getNeighbor(0) == null && child.getNeighbor(1) == null) {
					setNeighbor(0, child);
					child.setNeighbor(1, this);
				}
			}

			if (isTypeD()) {
				child.setNeighbor(0, null);
				child.setNeighbor(1, null);
			}

			// In the child's own final check, a back link to this node is dropped when this node's
			// parent is not that child. The link therefore normally survives only on this node's
			// side.
			child.fixNeighbors(leftSibling);
		}

		// A neighbor is kept only if it is this node's child and its opposite-side slot is empty.
		for (int way = 0; way <= 1; way++) {
			TNode neighbor = getNeighbor(way);

			if (neighbor == null) continue;

			if (neighbor.getParent() != this) {
				setNeighbor(way,null);
			} else {
				if (neighbor.getNeighbor(1 - way) != null) {setNeighbor(way,null);}
			}
		}

		return;		
	} //end of fixNeighbors()

	/**
	 * Tells whether this node occupies the given slot in its parent's neighbor array.
	 */
	boolean isParentNeighbor(int side) {
		TNode p = getParent();
		if (p == null) return false;

		if (p.neighbors == null) return false;

		if (p.neighbors[side] == this) return true;

		return false;
	} //end of isParentNeighbor()

	/**
	 * The argument must be non-null; a node whose parent is not this node is never a neighbor.
	 */
	boolean isNeighbor(TNode n) {
		if (n.getParent() != this) return false;

		if (neighbors == null) return false;

		if (neighbors[0] == n) return true;
		if (neighbors[1] == n) return true;

		return false;
	} //end of isNeighbor()

	boolean isNeighborAt(int side, TNode n) {
		if (n.getParent() != this) return false;

		if (neighbors == null) return false;

		if (neighbors[side] == n) return true;

		return false;
	} //end of isNeighborAt()

////////////////////////////////////////
// Positioning: primary axis
////////////////////////////////////////

	void mirror(int axis) {
		// Reflects the box about zero on this axis. Example: position 10, size 4 (span 10..14)
		// becomes -14 (span -14..-10). The subgraph is told the displacement.
		float temp = position[axis];

		position[axis] = -position[axis] - size[axis];
		anchor[axis]   = -anchor[axis];

		// The port offsets must be mirrored as well so that port points stay on the same side of
		// the moved box.
		mirrorOffsets(axis);

		if (getSubgraph() != null) {
			getSubgraph().addOffset(axis, position[axis] - temp);
		}

		return;		
	} //end of mirror()

	/**
	 * On the mirrored axis both offsets are negated; on the other axis the source and target
	 * offsets swap. For axis 0, entries 0 and 1 are negated and entries 2 and 3 are exchanged.
	 */
	void mirrorOffsets(int axis) {
		if (portOffsets != null) {
			int base1 = 2*axis;
			int base2 = 2 - 2*axis;

			portOffsets[base1]   = -portOffsets[base1];
			portOffsets[base1+1] = -portOffsets[base1+1];
			float tmp            = portOffsets[base2];

			portOffsets[base2]   = portOffsets[base2+1];
			portOffsets[base2+1] = tmp;
		}

		return;		
	} //end of mirrorOffsets()

	/**
	 * Unlike the other setters, this also shifts the anchor, so the anchor stays fixed relative to
	 * the box.
	 */
	void translate(int axis, float delta) {
		position[axis] += delta;
		anchor[axis]   += delta;

		if (getSubgraph() != null) {
			getSubgraph().addOffset(axis, delta);
		}

		return;		
	} //end of translate()

	/**
	 * Example: size 4 and value 10 give position 8. The change from the old position is passed to
	 * the subgraph.
	 */
	void setCenter(int axis, float value) {
		float temp = position[axis];

		position[axis] = value - 0.5f*size[axis];

		if (getSubgraph() != null) {
			getSubgraph().addOffset(axis, position[axis] - temp);
		}

		return;		
	} //end of setCenter()

	float getCenter(int axis) {
		return position[axis] + 0.5f*size[axis];
	} //end of getCenter()

	/**
	 * Offsets are ignored for a point node of zero size, so the port methods below fall back to
	 * the plain center.
	 */
	private boolean hasPortOffsets() {
		if (portOffsets == null) {return false;}

		if (size[0] == 0 && size[1] == 0) {return false;}

		return true;
	} //end of hasPortOffsets()

	/**
	 * Centers the span widened by both port offsets. Example: size 10, offsets 2 and 4, value 50
	 * give position 50 − 0.5·16 = 42.
	 */
	void setCenterWithPorts(int axis, float value) {
		if (hasPortOffsets()) {
			float temp = position[axis];

			position[axis] = value - 0.5f*(size[axis] + portOffsets[2*axis] + portOffsets[2*axis+1]);

			if (getSubgraph() != null) {
				getSubgraph().addOffset(axis, position[axis] - temp);
			}
		} else {setCenter(axis, value);}

		return;		
	} //end of setCenterWithPorts()

	/**
	 * Places the box so that getPortPoint for the same side returns the value. Example: size 10,
	 * source offset 3, value 50 give position 50 − 5 − 3 = 42.
	 */
	void setPortPosition(int axis, boolean source, float value) {
		if (hasPortOffsets()) {
			float temp = position[axis];

			position[axis] = value - 0.5f*size[axis] - portOffsets[2*axis + (source? 0: 1)];

			if (getSubgraph() != null) {
				getSubgraph().addOffset(axis, position[axis] - temp);
			}
		} else {setCenter(axis, value);}

		return;		
	} //end of setPortPosition()

	float getPortCenter(int axis) {
		if (hasPortOffsets()) {
			return position[axis] + 0.5f*(size[axis] + portOffsets[2*axis] + portOffsets[2*axis+1]);
		}

		return getCenter(axis);
	} //end of getPortCenter()

	float getPortPoint(int axis, boolean source) {
		if (hasPortOffsets()) {
			return position[axis] + 0.5f*size[axis] + portOffsets[2*axis + (source? 0: 1)];
		}

		return getCenter(axis);
	} //end of getPortPoint()

	void setRightEdge(int axis, float value) {
		float temp = position[axis];

		position[axis] = value - size[axis];

		if (getSubgraph() != null) {
			getSubgraph().addOffset(axis, position[axis] - temp);
		}

		return;		
	} //end of setRightEdge()

	float getRightEdge(int axis) {
		return position[axis] + size[axis];
	} //end of getRightEdge()

	void setMinCoordinate(int axis, float value) {
		float temp = position[axis];

		position[axis] = value;

		if (getSubgraph() != null) {
			getSubgraph().addOffset(axis, position[axis] - temp);
		}

		return;		
	} //end of setMinCoordinate()

	float getMinCoordinate(int axis) {
		return position[axis];
	} //end of getMinCoordinate()

	void setSize(int axis, float value) {
		size[axis] = value;
	} //end of setSize()

	float getSize(int axis) {
		return size[axis];
	} //end of getSize()

	float getRawSize(int axis) {
		return rawSize[axis];
	} //end of getRawSize()

	/**
	 * Widths and heights are normalized. Example: x=10 with width −4 gives position 6 and raw size
	 * 4. rectOffsets is only written when the rectangles differ. portOffsets is assigned before
	 * the size cases because getLinkOffset reads it.
	 */
	void setBoundsFromRect(IlvRect layoutRect, IlvRect actualRect, float[] portList, boolean centered, boolean circular) {
		if (!actualRect.equals(layoutRect)) {
			rectOffsets = new float[4];
			rectOffsets[0] = actualRect.x -layoutRect.x;
			rectOffsets[1] = actualRect.y -layoutRect.y;
			rectOffsets[2] = actualRect.width;
			rectOffsets[3] = actualRect.height;
		}

		portOffsets = portList;

		if (layoutRect.width >= 0) {
			position[0] = layoutRect.x;
			rawSize[0]  = layoutRect.width;
		} else {
			position[0] = layoutRect.x + layoutRect.width;
			rawSize[0]  = -layoutRect.width;
		}

		if (layoutRect.height >= 0) {
			position[1] = layoutRect.y;
			rawSize[1]  = layoutRect.height;
		} else {
			position[1] = layoutRect.y + layoutRect.height;
			rawSize[1]  = -layoutRect.height;
		}

		// Not centered, or no raw size: the node becomes a point. position moves to the center
		// shifted by half the summed offsets; for example, x=0, width 10 and zero offsets give
		// position 5 and size 0.
		if (!centered || (rawSize[0] == 0 && rawSize[1] == 0)) {
			position[0] += 0.5f*(getRawSize(0) + getLinkOffset(0) + getLinkOffset(1));
			position[1] += 0.5f*(getRawSize(1) + getLinkOffset(2) + getLinkOffset(3));

			size[1] = size[0] = 0f;
		} else if (circular) {
			double addend1 = rawSize[0];
			double addend2 = rawSize[1];
			float diameter = (float)Math.sqrt(addend1*addend1 + addend2*addend2);

			size[1] = size[0] = diameter;
		} else {
			size[0] = rawSize[0];
			size[1] = rawSize[1];
		}
	} //end of setBoundsFromRect()

	/**
	 * Returns 0 when there is no port list; valid indices are 0 to 3.
	 */
	float getLinkOffset(int index) {
		if (portOffsets == null) {return 0f;}
		return portOffsets[index];
	} //end of getLinkOffset()

	float getRectOffset(int index) {
		if (rectOffsets == null) {return 0f;}
		return rectOffsets[index];
	} //end of getRectOffset()

	float getRectCoordinate(int axis) {
		if (rectOffsets == null) {return getMinCoordinate(axis);}
		return position[axis] + rectOffsets[axis];
	} //end of getRectCoordinate()

	float getRectSize(int axis) {
		if (rectOffsets == null) {return getSize(axis);}
		return rectOffsets[2+axis];
	} //end of getRectSize()

	/**
	 * The current center is read before the size is changed, so it is preserved. True recenters
	 * the raw-size box on that center. False reverses the point placement of setBoundsFromRect: a
	 * point at 5 with raw size 10 and zero offsets returns to position 0.
	 */
	void toggleCenterAnchor(boolean positionToSize) {
		float cx = getCenter(0);
		float cy = getCenter(1);
		float rx = getRawSize(0);
		float ry = getRawSize(1);

		if (positionToSize) {
			setSize(0,rx);
			setSize(1,ry);
			setCenter(0,cx);
			setCenter(1,cy);
		} else {
			float px = cx - 0.5f*(rx + getLinkOffset(0) + getLinkOffset(1));
			float py = cy - 0.5f*(ry + getLinkOffset(2) + getLinkOffset(3));

			setSize(0,rx);
			setSize(1,ry);
			setMinCoordinate(0,px);
			setMinCoordinate(1,py);
		}

		return;		
	} //end of toggleCenterAnchor()

	/**
	 * When the size is negative, the right edge is the smaller coordinate and is used instead of
	 * the position; the actual-rectangle offset is then added.
	 */
	float getOuterX() {
		float z;

		if (getSize(0) >= 0) {
			z = getMinCoordinate(0);
		} else {
			z = getRightEdge(0);
		}

		return z + getRectOffset(0);
	} //end of getOuterX()

	float getOuterY() {
		float z;

		if (getSize(1) >= 0) {
			z = getMinCoordinate(1);
		} else {
			z = getRightEdge(1);
		}

		return z + getRectOffset(1);
	} //end of getOuterY()

////////////
// Positioning: auxilliary axis
////////////

	double getAngleTo(float x, float y) {
		// Delegates to LayoutUtil.Angle with the given point first and this node's center second.
		return LayoutUtil.Angle(x, y, getCenter(0), getCenter(1));
	} //end of getAngleTo()

	/**
	 * Returns a signed sum of the center coordinates with one term zeroed. Orientation 2 negates x
	 * and orientation 3 negates y. The parent's box test or special type decides which axis
	 * survives, and the secondary flag picks the other one. A root keeps both terms. Example:
	 * orientation 1 with an ordinary parent returns just the x center for the primary key.
	 */
	private double getProjection(TGraph g, boolean secondary) {
		float[] values = new float[2];
		int[] signs    = new int[2];
		int direction;

		values[0] = getCenter(0); values[1] = getCenter(1);
		signs[0]  = 1; signs[1]  = 1;

		direction = g.getOrientation();

		if (direction == 2) {signs[0] = -1;}
		if (direction == 3) {signs[1] = -1;}

		if (getParent() != null) {
			if (getParent().isOutsideChildrenBox(g) || getParent().isSpecialType()) {
				if (secondary) {
					signs[direction%2] = 0;
				} else {
					signs[1-direction%2] = 0;
				}
			} else {
				if (secondary) {
					signs[1-direction%2] = 0;
				} else {
					signs[direction%2] = 0;
				}
			}
		}

		return (double)signs[0]*values[0] + (double)signs[1]*values[1];
	} //end of getProjection()

////////////////////////////////////////
// Anchors and deltas
////////////////////////////////////////

	float getAnchor(int side) {
		return anchor[side];
	} //end of getAnchor()

	void setAnchor(int side, float value) {
		anchor[side] = value;
	} //end of setAnchor()

	float getDelta(int side) {
		return delta[side];
	} //end of getDelta()

	void setDelta(int side, float value) {
		delta[side] = value;
	} //end of setDelta()

	void addDelta(int side, float value) {
		delta[side] += value;
	} //end of addDelta()

////////////////////////////////////////
// Fixed sizes
////////////////////////////////////////

	float getFixedSize(int fixedIndex) {
		// -1 signals that no fixed sizes are set.
		if (fixedSize == null) return -1;

		return fixedSize[fixedIndex];
	} //end of getFixedSize()

	void setFixedSize(float[] sizes) {
		fixedSize = sizes;
	} //end of setFixedSize()

	/**
	 * Builds a new four-entry array with entries 0 and 2 exchanged and leaves the old array
	 * untouched; a non-null array must hold at least four entries.
	 */
	void swapFixedSize() {
		if (fixedSize == null) return;

		float[] swap = new float[4];

		swap[0] = fixedSize[2];
		swap[1] = fixedSize[1];
		swap[2] = fixedSize[0];
		swap[3] = fixedSize[3];

		fixedSize = swap;
	} //end of swapFixedSize()

////////////////////////////////////////
// Multiplicity and margin
////////////////////////////////////////

	void setMultiplicity(int value) {
		multiplicity = value;
	} //end of setMultiplicity()

	int getMultiplicity() {
		return multiplicity;
	} //end of getMultiplicity()

	void setMargin(float value) {
		margin = value;
	} //end of setMargin()

	float getMargin() {
		return margin;
	} //end of getMargin()

////////////////////////////////////////
// Node type and state
////////////////////////////////////////

	int getType() {
		return type;
	} //end of getType()

	void setType(int t) {
		type = t;
	} //end of setType()

	/**
	 * Strips the marked flag, so a marked node compares equal to its unmarked state in every type
	 * test.
	 */
	int getState() {
		int aState = state & TYPE_MASK;

		return aState;
	} //end of getState()

	void setState(int s) {state = s;} //end of setState()

	void saveState() {savedState = getState();} //end of saveState()

	void restoreState() {state = savedState;} //end of restoreState()

	void saveStateAlt() {savedStateAlt = getState();} //end of saveStateAlt()

	void restoreStateAlt() {state = savedStateAlt;} //end of restoreStateAlt()

	boolean isSpecialType() {
		int currentState = getState();

		return (currentState == 10) || (currentState == 12) || (currentState == 13);
	} //end of isSpecialType()

	boolean isTypeA() {
		return (getState() == 10);
	} //end of isTypeA()

	boolean isTypeB() {
		return (getState() == 12);
	} //end of isTypeB()

	boolean isTypeC() {
		return (getState() == 13);
	} //end of isTypeC()

	boolean isTypeD() {
		return (getState() == 11);
	} //end of isTypeD()

	void setMarked() {
		state = (state | MARKED_FLAG);
	} //end of setMarked()

	boolean isUnmarked() {
		return ((state & MARKED_FLAG) == 0);
	} //end of isUnmarked()

	boolean isMarked() {
		return ((state & MARKED_FLAG) != 0);
	} //end of isMarked()

	/**
	 * Gathers the real children's bounding box on both axes. Along the layout axis it tracks a
	 * merged span; if any child's span starts beyond it or ends before it, a gap exists. The
	 * result is true only when such a gap exists and this node's center lies outside the box on
	 * both axes.
	 */
	private boolean isOutsideChildrenBox(TGraph g) {
		int rightAxis = g.getAxis();
		int obstruction = 1;
		float min2 = 0f;
		float max2 = 0f;
		float min1;
		float max1;
		float min3;
		float max3;

		TNode child = getFirstRealChild();

		if (child == null) return false;

		min1 = child.getMinCoordinate(0);
		max1 = child.getRightEdge(0);
		min3 = child.getMinCoordinate(1);
		max3 = child.getRightEdge(1);

		TNodeIterator anItor = realChildrenIterator();

		while (anItor.hasNext()) {
			child = anItor.next();

			if (obstruction != 0) {
				// A span of exactly 0 to 0 is read as not started, so a child spanning only 0
				// restarts the span instead of being tested.
				if (min2 == 0f && max2 == 0f) {
					min2 = child.getMinCoordinate(rightAxis);
					max2 = child.getRightEdge(rightAxis);
				} else {
					if (child.getMinCoordinate(rightAxis) > max2) {
						obstruction = 0;
					} else {
						if (child.getRightEdge(rightAxis) < min2) {obstruction = 0;}
					}

					if (child.getMinCoordinate(rightAxis) < min2) {min2 = child.getMinCoordinate(rightAxis);}
					if (child.getRightEdge(rightAxis) > max2) {max2 = child.getRightEdge(rightAxis);}
				}
			}

			if (child.getMinCoordinate(0) < min1) {min1 = child.getMinCoordinate(0);}
			if (child.getRightEdge(0) > max1) {max1 = child.getRightEdge(0);}
			if (child.getMinCoordinate(1) < min3) {min3 = child.getMinCoordinate(1);}
			if (child.getRightEdge(1) > max3) {max3 = child.getRightEdge(1);}
		}

		float ox = getCenter(0);
		float oy = getCenter(1);

		return obstruction == 0 && (ox < min1 || ox > max1) && (oy < min3 || oy > max3);
	} //end of isOutsideChildrenBox()

	/**
	 * True only for a node that is not of a special type, has at least two children, and has no
	 * child holding a left neighbor.
	 */
	boolean hasOnlyLeafChildren() {
		if (isSpecialType()) return false;

		if (getChildCount() < 2) return false; 

		for (int index = 0; index < getChildCount(); index++) {
			if (getChild(index).getNeighbor(0) != null) return false;
		}

		return true;
	} //end of hasOnlyLeafChildren()

////////////////////////////////////////
// Index
////////////////////////////////////////

	boolean isIndexBelow(int value) {
		return (index < value);
	} //end of isIndexBelow()

	int getIndex() {
		return index;
	} //end of getIndex()

	void setIndex(int value) {
		index = value;
	} //end of setIndex()

////////////////////////////////////////
// Weight
////////////////////////////////////////

	int getWeight() {
		return weight;
	} //end of getWeight()

	void setPreferredWeight(int w) {
		preferredWeight = w;
	} //end of setPreferredWeight()

	/**
	 * A positive preferred weight overrides the computation. With no incoming links, outgoing
	 * terms are boosted; with no outgoing links, incoming terms are boosted. Example: out 3, down
	 * 1, in 0, up 0 gives 500·3 + 200·1 = 1700; with up 2 instead, 20·3 + 1 − 2 = 59.
	 */
	void computeWeight() {
		if (preferredWeight > 0) {
			weight = preferredWeight; return;
		}

		int outCoeff = 1;
		int  upCoeff = 1;
		int    inCoeff = 1;
		int downCoeff = 1;

		if (inCount == 0) {
			if (upCount == 0) {
				outCoeff =  500;
				upCoeff  =  200;
			} else {
				outCoeff =  20;
			}
		} else if (outCount == 0){
			if (downCount == 0) {
				inCoeff   =  500;
				downCoeff =  200;
			} else {
				inCoeff   =  20;
			}
		} 
		weight = outCoeff*outCount + upCoeff*downCount - inCoeff*inCount - downCoeff*upCount;

		return;
	} //end of computeWeight()

////////////////////////////////////////
// Children ordering
////////////////////////////////////////

	int getOrder() {
		return order;
	} //end of getOrder()

	void setOrder(int value) {
		order = value;
	} //end of setOrder()

////////////////////////////////////////
// Radial and angular layouts
////////////////////////////////////////

	double getAngle() {
		return angle;
	} //end of getAngle()

	void setAngle(double value) {
		angle = value;
	} //end of setAngle()

	/**
	 * Used by sortRadial to rotate every key by the same amount before wrapping negative results.
	 */
	private void addAngle(double delta) {
		angle += delta;
	} //end of addAngle()

	private void setSecondaryAngle(double value) {
		secondaryAngle = value;
	} //end of setSecondaryAngle()

	private double getSecondaryAngle() {
		return secondaryAngle;
	} //end of getSecondaryAngle()

////////////////////////////////////////
// Alternate margin and bound
////////////////////////////////////////

	void setMarginAlt(float value) {
		margin = value;
	} //end of setMarginAlt()

	float getMarginAlt() {
		return margin;
	} //end of getMarginAlt()

	void setBound(double value) {
		bound = value;
	} //end of setBound()

	double getBound() {
		return bound;
	} //end of getBound()

////////////////////////////////////////
// Radial positioning
////////////////////////////////////////

	void setAngleRaw(double value) {
		angle = value;
	} //end of setAngleRaw()

	double getAngleRaw() {
		return angle;
	} //end of getAngleRaw()

	void setRadius(double value) {
		radius = value;
	} //end of setRadius()

	double getRadius() {
		return radius;
	} //end of getRadius()

	void setAuxAngle(double value) {
		secondaryAngle = value;
	} //end of setAuxAngle()

	double getAuxAngle() {
		return secondaryAngle;
	} //end of getAuxAngle()

	float getSizeRaw(int index) {
		return size[index];
	} //end of getSizeRaw()

	/**
	 * Unlike setCenter, this does not notify the subgraph.
	 */
	void setCenterRaw(int axis, float value) {
		position[axis] = value - 0.5f*size[axis];
	} //end of setCenterRaw()

	float getCenterRaw(int axis) {
		return position[axis] + 0.5f*size[axis];
	} //end of getCenterRaw()

////////////////////////////////////////
// Leaf branches
////////////////////////////////////////

	boolean isLeafBranch() {
		TNodeIterator anItor = virtualChildrenIterator();

		while (anItor.hasNext()) {
			TNode child = anItor.next();
			if (child.getChildCount() > 0) return false;
		}

		return true;
	} //end of isLeafBranch()

	/**
	 * For each child that is not a neighbor of this node, in array order, it yields the child's
	 * whole neighbor chain: from the leftmost node through the child to the end of its right
	 * chain. Example: c with left b, b with left a, and c with right d yields a, b, c, d.
	 */
	class TVirtualChildrenIterator implements TNodeIterator {
		int index;
		boolean viaThread;
		TNode current;

		TVirtualChildrenIterator(){
			index     = 0;
			viaThread = false;
			current   = null;

			if (seekNextValid()) current = leftmostChildOf(index);
		} //end of constructor

		public final boolean hasNext(){return current != null;}
		public final TNode next(){
			TNode ret = current;

			current = threadNext(index);
			if (current == null) {
				index++;
				if (seekNextValid()) current = leftmostChildOf(index);
			}
			return ret;
		}

		private boolean seekNextValid() {
			int size = getChildCount();

			while (index < size && isNeighbor(getChild(index))) index++;

			return (index < size);
		} //end of seekNextValid()

		private TNode leftmostChildOf(int index){
			TNode n = getChild(index);

			while (n.getNeighbor(0) != null) {n = n.getNeighbor(0);}

			viaThread = false;
			return n;
		} //end of leftmostChildOf()

		/**
		 * On the left side, it walks from the child leftward until it finds the node whose left
		 * neighbor is current, which is the next node rightward. Once the child itself is reached,
		 * it switches to following right links.
		 */
		private TNode threadNext(int index){
			TNode n;

			if (current != getChild(index) && !viaThread) {
				n = getChild(index);

				while (n.getNeighbor(0) != current) {n = n.getNeighbor(0);}
			} else {
				viaThread = true;
				n = current.getNeighbor(1);
			}

			return n;
		} //end of threadNext()
	} //end of class TVirtualChildrenIterator

	/**
	 * Yields the children in array order, skipping any child that is this node's own neighbor,
	 * without expanding neighbor chains.
	 */
	class TRealChildrenIterator implements TNodeIterator {
		int index;

		TRealChildrenIterator(){
			index = 0;

			while (index < childCount && isNeighbor(getChild(index))) index++;
		} //end of constructor

		public final boolean hasNext(){return (index < childCount);}
		public final TNode next(){
			TNode ret = getChild(index++);

			while (index < childCount && isNeighbor(getChild(index)))
				index++;

			return ret;
		}
	} //end of class TRealChildrenIterator

	/**
	 * Sorts this node's children array in place through QuickSort's index-based compare and swap
	 * overrides; the size is captured at construction. The left neighbor always sorts first. The
	 * right neighbor sorts first when direction is true and last otherwise. With direction true,
	 * virtual children come before other children. After that, the angle and then the secondary
	 * angle decide.
	 */
	class ChildrenSort extends QuickSort {
		boolean direction;
		int size;

		ChildrenSort(TNode n, boolean d){size = n.getChildCount(); direction = d;} //end of constructor

		final void runSort(){super.sort(size);}
		final void finish(){}

		@Override
		protected final int compare(int pos1, int pos2){
			TNode a1 = TNode.this.getChild(pos1);
			TNode a2 = TNode.this.getChild(pos2);

			if (isNeighborAt(0, a1)) return -1;
			if (isNeighborAt(0, a2)) return 1;

			if (isNeighborAt(1, a1)) return direction? -1: 1;
			if (isNeighborAt(1, a2)) return direction? 1: -1;

			if (direction) {
				if (isVirtualChild(a1) && !isVirtualChild(a2)) return -1;
				if (isVirtualChild(a2) && !isVirtualChild(a1)) return 1;
			}

			if (a1.getAngle() == a2.getAngle()) {
				if (a1.getSecondaryAngle() <  a2.getSecondaryAngle()) return -1;
				if (a1.getSecondaryAngle() >  a2.getSecondaryAngle()) return 1;

				return 0;
			} else {
				if (a1.getAngle() <  a2.getAngle()) return -1;
				return 1;
			}
		} //end of compare()

		@Override
		protected final void swap(int pos1, int pos2){
			TNode tmp = TNode.this.getChild(pos1);

			TNode.this.children[pos1] = TNode.this.getChild(pos2);
			TNode.this.children[pos2] = tmp;
		} //end of swap()
	} //end of class ChildrenSort
} //end of TNode
