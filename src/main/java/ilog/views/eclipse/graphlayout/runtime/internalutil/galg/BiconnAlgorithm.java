package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 * A biconnectivity algorithm.
 * 
 * <p>
 * This class runs an algorithm on a <code>BiconnModel</code> and produces
 * biconnectivity information as output. The method <code>attach</code> can be
 * used to attach a new <code>BiconnModel</code> to this algorithm,
 * discarding the old state.
 * 
 */
public class BiconnAlgorithm implements Runnable {
	private BiconnModel model;

	private BiconnBlock lastBlock;

	// DFS number counter.
	private int dfsCounter;

	// Stack of nodes.
	private Stack nodeStack;

	// Array of blocks trees.
	private ArrayList blockTrees;

	// ArrayList of nodes.
	private ArrayList startNodes;

	// HashMap of ArrayList
	private HashMap reachableBlocks;

	// true if this algorithm has been applied.
	private boolean ran;

	/**
	 * Attaches a new model to this algorithm. The model must be non-null and
	 * implement <code>BiconnModel</code>. Any existing results are discarded.
	 * 
	 * @see #run()
	 */
	public void attach(BiconnModel model) {
		this.model = model;
		ran = false;
		// Start nodes are dropped here. addStartNode must therefore follow attach and precede run;
		// getBlockTrees(model) calls attach and so ignores earlier start nodes.
		startNodes = null;
	}

	/**
	 * Runs the biconnectivity algorithm on the model attached to this object.
	 * This must be called after a model has been attached. Attaching a new
	 * model automatically resets the results.
	 * 
	 * @see #attach(BiconnModel)
	 */
	public void run() {
		if (model == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6018E"); //$NON-NLS-1$
		}
		// Reachable blocks are rebuilt on every run, since registerBlock only appends to them.
		reachableBlocks = new HashMap();
		ran = true;
		blockTrees = computeBlockTrees();
	}

	/**
	 * Returns whether or not the model is biconnected.
	 * 
	 * @param model
	 *            the graph to check for biconnectivity
	 */
	public boolean isBiconnected(BiconnModel model) {
		// An empty model yields no trees and is treated as biconnected.
		Collection trees = getBlockTrees(model);
		if (trees.isEmpty()) {
			return true;
		}
		if (trees.size() > 1) {
			return false;
		}
		BiconnBlock tree = (BiconnBlock) trees.iterator().next();
		Collection children = tree.getChildren();
		return children.size() == 0;
	}

	/**
	 * Returns a collection of roots of the block cut-vertex trees of the model. For
	 * each <code>BiconnBlock</code> returned, {@link BiconnBlock#getRoot()
	 * getRoot()}will return the (pure) parent of that block (except the root
	 * block of a tree), and {@link BiconnBlock#getChildren() getChildren()}
	 * will return all cut-vertex children of the block.
	 * 
	 * @return a collection of roots of the block cut-vertex trees of the model
	 */
	public Collection getBlockTrees(BiconnModel model) {
		attach(model);
		run(); // generates block trees
		return getBlockTrees(); // returns computed block trees
	}

	/**
	 * Returns a collection of roots of the block cut-vertex trees of the model that
	 * has been attached to this algorithm. For each <code>BiconnBlock</code>
	 * returned, {@link BiconnBlock#getRoot() getRoot()}will return the (pure)
	 * parent of that block (except the root block of a tree), and
	 * {@link BiconnBlock#getChildren() getChildren()}will return all cut-vertex
	 * children of the block.
	 * 
	 * @return a collection of roots of the block cut-vertex trees of the model
	 */
	public Collection getBlockTrees() {
		if (model == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6018E"); //$NON-NLS-1$
		}
		if (!ran) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6059E"); //$NON-NLS-1$
		}
		return blockTrees;
	}

	/**
	 * Returns the block cut-vertex trees as an array of roots.
	 * 
	 * @see #getBlockTrees()
	 */
	public BiconnBlock[] getBlockTreesArray(BiconnModel model) {
		Collection c = getBlockTrees(model);
		return (BiconnBlock[]) c.toArray(new BiconnBlock[c.size()]);
	}

	/**
	 * Returns a Collection of <code>BiconnBlock</code>, where the associated
	 * nodes and links of each block make up a biconnected component of the
	 * model.
	 * 
	 * @return a Collection of <code>BiconnBlock</code>, where the associated
	 *         nodes and links of each block make up a biconnected component of
	 *         the model
	 */
	public Collection getBiconnectedComponents(BiconnModel model) {
		Collection c = getBlockTrees(model);
		ArrayList v = new ArrayList();
		for (Iterator i = c.iterator(); i.hasNext();) {
			collectComponents((BiconnBlock)i.next(), v);
		}
		return v;
	}

	/**
	 * Returns a Collection of <code>BiconnBlock</code>, where the associated
	 * nodes and links of each block make up a biconnected component of the
	 * model attached to this algorithm.
	 * 
	 * @return a Collection of <code>BiconnBlock</code>, where the associated
	 *         nodes and links of each block make up a biconnected component of
	 *         the model
	 */
	public Collection getBiconnectedComponents() {
		Collection c = getBlockTrees();
		ArrayList v = new ArrayList();
		for (Iterator i = c.iterator(); i.hasNext();) {
			collectComponents((BiconnBlock)i.next(), v);
		}
		return v;
	}

	/**
	 * Preorder: each block is added before its children.
	 */
	private void collectComponents(BiconnBlock b, ArrayList v) {
		v.add(b);
		Collection kids = b.getChildren();
		for (Iterator i = kids.iterator(); i.hasNext();) {
			collectComponents((BiconnBlock)i.next(), v);
		}
	}

	/**
	 * Returns whether or not the given node is a cut-vertex, that is, a pure
	 * node that if removed would make the graph disconnected.
	 * 
	 * @param node
	 *            the node of the BiconnModel
	 * @return whether or not the node is a cut-vertex
	 */
	public boolean isCutVertex(Object node) {
		if (model == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6018E"); //$NON-NLS-1$
		}
		if (!ran) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6059E"); //$NON-NLS-1$
		}
		return model.isCutVertex(node);
	}

	/**
	 * Returns whether or not the given link is a cut-edge, that is a link that
	 * if removed would make the graph disconnected.
	 * 
	 * @param link
	 *            the link of the BiconnModel
	 * @return whether or not the link is a cut-edge.
	 */
	public boolean isCutEdge(Object link) {
		if (model == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6018E"); //$NON-NLS-1$
		}
		if (!ran) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6059E"); //$NON-NLS-1$
		}
		return isBridge(link);
	}

	/**
	 * Returns whether the target of the link cannot be reached from its source
	 * without traversing the link itself.
	 */
	private boolean isBridge(Object link) {
		Object target = model.getTarget(link);
		HashSet seen = new HashSet();
		Stack todo = new Stack();
		seen.add(model.getSource(link));
		todo.push(model.getSource(link));
		while (!todo.isEmpty()) {
			Object n = todo.pop();
			if (n == target) {
				return false;
			}
			for (Iterator links = SimpleGraphUtil.getIncidentLinks(model, n); links
					.hasNext();) {
				Object l = links.next();
				if (l == link) {
					continue;
				}
				Object c = SimpleGraphUtil.getOppositeNode(model, n, l);
				if (seen.add(c)) {
					todo.push(c);
				}
			}
		}
		return true;
	}

	/**
	 * Returns the collection of all the blocks reachable from the given node
	 * when traversing the trees starting from its parent.
	 * 
	 * @param node
	 *            the node to get reachable blocks
	 * @return the collection of all the blocks reachable from the node.
	 */
	public Collection getReachableBiconnectivityBlocks(Object node) {
		if (model == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6018E"); //$NON-NLS-1$
		}
		if (!ran) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6059E"); //$NON-NLS-1$
		}
		// Returns null for a node at which no block was registered.
		return (ArrayList) reachableBlocks.get(node);
	}

	/**
	 * Adds a node that will be used to start the algorithm. First, the run
	 * method will traverse the graph in depth from each node added using this
	 * method. Then all the nodes will be traversed. So, if one node is added
	 * with this method, then this node will be the root of the first block
	 * cut-vertex tree.
	 * 
	 * @param node
	 *            the node used to start.
	 */
	public void addStartNode(Object node) {
		if (model == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6018E"); //$NON-NLS-1$
		}
		if (startNodes == null) {
			startNodes = new ArrayList();
		}
		startNodes.add(node);
	}

	/**
	 * Runs a full DFS on each connected component of the graph.
	 * 
	 * @return a list of BiconnBlock representing the block cut-vertex forest
	 *         of the graph.
	 */
	private ArrayList computeBlockTrees() {
		// A DFS number of -1 marks a node as unvisited. Cut flags and link visit flags are reset
		// so results from an earlier run do not leak in.
		nodeStack = new Stack();
		ArrayList v = new ArrayList();

		// Init the model for biconnectivity manipulations.
		for (Iterator nodes = model.getNodes(); nodes.hasNext();) {
			Object n = nodes.next();
			model.setDFSNumber(n, -1);
			model.setCutVertex(n, false);
		}
		for (Iterator links = model.getLinks(); links.hasNext();) {
			Object l = links.next();
			model.setVisited(l, false);
		}

		// first of all check with user start node.
		if (startNodes != null) {
			// Start nodes go first so they root the first trees. A start node already reached from
			// an earlier one keeps its number and is skipped.
			for (Object startNode : startNodes) {
				if (model.getDFSNumber(startNode) < 0) {
					// Numbering restarts at 1 for each component. createBlock relies on number 1
					// to recognise the component's DFS root.
					dfsCounter = 1;
					visit(null, startNode);
					// lastBlock is the last block closed in this component. Parent links are set
					// from it only after the whole component is done, when every block has been
					// registered.
					attachToReachable(lastBlock);
					v.add(lastBlock);
				}
			}
		}

		// then for all other components.
		for (Iterator nodes = model.getNodes(); nodes.hasNext();) {
			Object n = nodes.next();
			if (model.getDFSNumber(n) < 0) {

				dfsCounter = 1;
				visit(null, n);
				attachToReachable(lastBlock);
				v.add(lastBlock);
			}
		}
		return v;
	}

	/**
	 * Recursive DFS. Returns the smallest DFS number reachable from node's subtree through back
	 * links. The recursion depth equals the DFS path length.
	 */
	private int visit(Object parent, Object node) {
		int low = dfsCounter;
		int dfsNum = low;

		model.setDFSNumber(node, dfsNum);
		dfsCounter++;
		nodeStack.push(node);

		int N = 0;
		// The node sits at stack size - 1, so this default points just above it. With no child
		// subtree the stack holds nothing at or above it.
		int stackSave = nodeStack.size() + 1;
		for (Iterator links = SimpleGraphUtil.getIncidentLinks(model, node); links
				.hasNext();) {
			Object link = links.next();
			Object c = SimpleGraphUtil.getOppositeNode(model, node, link);
			// skip parent.
			if (c == parent) {
				continue;
			}
			N++;

			model.setVisited(link, true);

			int dfsNumC = model.getDFSNumber(c);
			// child UNVISITED
			if (dfsNumC < 0) {
				// if the child's subtree cannot reach above this node, a
				// block is closed at this node.
				int tempStack = nodeStack.size() + 1;
				int st = visit(node, c);
				// The child's subtree cannot reach above node, so node separates it. The subtree's
				// stack entries form one block rooted at node.
				if (st >= dfsNum) {
					stackSave = tempStack;
					createBlock(node, parent, stackSave, low);
				} else {
					low = Math.min(low, st);
				}
			}
			// child visited.
			else {
				// Only links to ancestors lower low. An already numbered descendant has a larger
				// number and is ignored.
				if (dfsNumC < dfsNum) {
					// (node, c) is the highest point reachable

					low = Math.min(low, dfsNumC);
				}
			}
		}

		// isolated edge (node, parent)
		if (N == 0) {
			createBlock(node, parent, stackSave, low);
		}
		return low;
	}

	void createBlock(Object node, Object p, int stackSave, int low) {
		// ep: the node cannot reach above itself and all its incident links
		// have been visited, so the node is the end-point of its branch.
		boolean ep = true;
		if (low >= model.getDFSNumber(node)) {
			for (Iterator links = SimpleGraphUtil.getIncidentLinks(model, node); links
					.hasNext();) {
				Object link = links.next();
				if (!model.isVisited(link)) {
					ep = false;
					break;
				}
			}
		} else {
			ep = false;
		}

		// Nothing above stackSave and node is not an end-point, so there is no block to form.
		boolean emptyStack = nodeStack.size() - stackSave < 0;
		if (ep) {
			emptyStack = false;
		}

		if (emptyStack) {
			return;
		}

		BiconnBlock block = new BiconnBlock();
		// Pops the entries pushed after stackSave. These are the block's nodes, excluding node
		// itself.
		while (nodeStack.size() >= stackSave) {
			block.addPureNode(nodeStack.pop());
		}

		// pure and parent are added to the BiconnBlock.
		block.setRoot(node);

		// Number 1 is the DFS root of the current component.
		if (model.getDFSNumber(node) == 1) {
			if (!ep) {
				// DFS root
				model.setCutVertex(node, true);
			}
		} else {
			model.setCutVertex(node, true);
		}

		if (ep) {
			block.addPureNode(node);
			// The end-point is still on the stack from its own visit and is moved into its block.
			nodeStack.pop();

			// the end-point is attached to the parent "p".
			if (p != null) {
				// An end-point block hangs on the parent, so attachToReachable later finds it
				// through the parent node.
				registerBlock(p, block);
				model.setCutVertex(p, true);
			}
		} else {
			registerBlock(node, block);
		}
		lastBlock = block;
	}

	private void registerBlock(Object node, BiconnBlock block) {
		ArrayList list = (ArrayList) reachableBlocks.get(node);
		if (list == null) {
			list = new ArrayList();
			reachableBlocks.put(node, list);
		}
		list.add(block);
	}

	/**
	 * Recursively makes each block registered at one of this block's pure nodes a child of this
	 * block.
	 */
	private void attachToReachable(BiconnBlock lastBlock) {
		Collection nodes = lastBlock.getPureNodes();
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Object n = i.next();
			Collection blocks = getReachableBiconnectivityBlocks(n);
			if (blocks == null) {
				continue;
			}
			for (Iterator bs = blocks.iterator(); bs.hasNext();) {
				BiconnBlock block = (BiconnBlock) bs.next();
				block.setParent(lastBlock);
				attachToReachable(block);
			}
		}
	}

}
