package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A biconnected component in a simple, undirected graph, along with certain
 * information that links it to the rest of the structure in the graph. A
 * biconnected component is a maximal set of nodes that are connected, such that
 * there is at least two <i>independent</i> paths between any two nodes
 * in the set. This class is used by <code>BiconnAlgorithm</code>.
 * 
 * <p>
 * A biconnected component corresponds to one node in the <i>block
 * cut-vertex tree</i> of a graph. The component's parent in this tree is
 * marked <i>root</i>. The root can be gotten from the <code>getRoot()</code>
 * function. It can correspond to a <i>pure node</i> in the graph, or may
 * also be a <i>cut vertex</i> of the graph. If <code>getRoot()</code>
 * returns <code>null</code>, the node is the root of its block
 * cut-vertex tree.
 * 
 * <p>
 * The actual nodes of the biconnected component can be obtained from the
 * <code>getAllNodes()</code> function. The <i>pure nodes</i> can be
 * obtained from the <code>getPureNodes()</code> function, and can be
 * subtracted from the <code>getAllNodes()</code> function to yield the set
 * of <i>cut vertices</i> of the biconnected component. The
 * <code>isRootPure()</code> function tells if the root of the biconnected
 * component is pure, or is a cut vertex (and also the parent of the component).
 * 
 * @see BiconnModel
 * @see BiconnAlgorithm
 */
public class BiconnBlock {
	/**
	 * Nodes are held in the order added. The root appears here only when isRootPure is true.
	 */
	private ArrayList pureNodes;

	private Object root;

	/**
	 * Set only by addPureNode, so setRoot must come before the root is added as a pure node.
	 */
	private boolean rootPure;

	private BiconnBlock parent;

	private ArrayList children;

	public BiconnBlock() {
		super();
		pureNodes = new ArrayList();
		root = null;
		rootPure = false;

		children = new ArrayList();
	}

	/**
	 * Returns the parent of this block. If this returns <code>null</code>,
	 * the block is a root. <code>getRoot()</code> will then return
	 * <code>null</code>, or the root of the block will be a cut-vertex of a
	 * neighboring block.
	 * 
	 * @see #getRoot()
	 */
	public BiconnBlock getParent() {
		return parent;
	}

	/**
	 * Returns a collection of <code>BiconnBlock</code> that are children of
	 * this block. Only children blocks that are rooted at a cut-vertex of this
	 * block will be in this collection.
	 * 
	 * @see #getRoot()
	 */
	public Collection getChildren() {
		// The live list, which setParent on other blocks modifies.
		return children;
	}

	/**
	 * Change the parent in the block tree. This function will fix any
	 * inconsistencies in the structure. Thus, it is not necessary for the
	 * caller to fix the previous parent.
	 * 
	 * @param p
	 *            the new parent in the block tree
	 */
	void setParent(BiconnBlock p) {
		// The early return keeps a block from being added twice to the same children list.
		if (parent == p) {
			return;
		}
		if (parent != null) {
			// Detaches from the old parent so that no two blocks list this block as a child.
			parent.children.remove(this);
		}
		parent = p;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	void addPureNode(Object pure) {
		pureNodes.add(pure);
		if (pure == root) {
			rootPure = true;
		}
	}

	void setRoot(Object root) {
		this.root = root;
	}

	/**
	 * Returns the root of this block, which also corresponds to the parent of
	 * this block. A block for which this returns <code>null</code> is root of
	 * its block cut-vertex tree. This root may also be a cut-vertex of the
	 * simple, undirected graph, or may be a pure node in the graph.
	 * 
	 * @see #isRootPure()
	 */
	public Object getRoot() {
		return root;
	}

	/**
	 * Returns whether or not the <code>getRoot()</code> node of this block is
	 * a pure vertex in the graph, or is a cut-vertex and thus a parent of this
	 * block.
	 * 
	 * @see #getRoot()
	 */
	public boolean isRootPure() {
		return rootPure;
	}

	/**
	 * Returns a collection of all the nodes that are strictly contained inside
	 * this block. If {@link #getRoot()}returns a non-<code>null</code> value
	 * and {@link #isRootPure()}returns <code>false</code>, then the
	 * returned collection will not contain that root.
	 * 
	 * @see #getRoot()
	 * @see #getAllNodesArray()
	 */
	public Collection getPureNodes() {
		return pureNodes;
	}

	/**
	 * Returns a collection of all the nodes that are contained inside this
	 * block. This includes the set of {@link #getPureNodes()}and any cut
	 * vertex (in particular, the root {@link #getRoot()}of the block.
	 * 
	 * @see #getRoot()
	 * @see #getAllNodesArray()
	 */
	public Collection getAllNodes() {
		// When the root is pure or null, the internal pure-node list itself is returned. Otherwise
		// a new list is returned with the root last.
		if (rootPure || root == null) {
			return getPureNodes();
		}
		ArrayList v = new ArrayList(pureNodes);
		v.add(root);
		return v;
	}

	/**
	 * Returns a collection of all the nodes that are contained inside this
	 * block. This includes the set of {@link #getPureNodes()}and any cut
	 * vertex (in particular, the root {@link #getRoot()}of the block.
	 * 
	 * @see #getRoot()
	 * @see #getAllNodes()
	 */
	public Object[] getAllNodesArray() {
		int N = pureNodes.size();
		if (rootPure || root == null) {
			return pureNodes.toArray();
		}
		Object[] a = new Object[N + 1];
		// Unlike getAllNodes, the root comes first here.
		a[0] = root;
		for (int i = 0; i < N; i++) {
			a[i + 1] = pureNodes.get(i);
		}
		return a;
	}

}
