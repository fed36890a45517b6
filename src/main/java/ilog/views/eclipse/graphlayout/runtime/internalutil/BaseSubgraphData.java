/*
 * Builds a flattened copy of a nested graph model so that a layout can see the nodes, links and,
 * on request, labels of every subgraph as one graph in the root model's coordinates. collectData
 * must run first. It walks subgraphs, then nodes, then links, then labels, composing each
 * submodel's transformer with its parent's as it goes. For every original object it records a
 * replacement, and it keeps the replacement in a lookup table. Replacements form a container tree
 * through parent, firstChild and nextSibling, and are also chained newest-first in global lists. A
 * filter narrows the graph-model queries to one container's direct contents. Moves and reshapes
 * are inverse-transformed and forwarded to the original model, and the local copy is updated to
 * match.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkClipInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvSplineLinkFilter;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Basic data structure used to compute layouts for a subgraph (thus keeps
 * margins).
 */
public class BaseSubgraphData extends IlvGraphModel {

	/**
	 * Replacement for a link whose two ends both have node replacements. It is threaded into four
	 * singly linked lists at once: the global newest-first list (previousLink), the start node's
	 * outgoing list, the end node's incoming list, and the container's owned-links list.
	 */
	private static final class LinkData extends NodeOrLinkData {
		LinkData previousLink;
		/**
		 * Next link owned by the same container, walked from NodeData.firstOutLink.
		 */
		LinkData nextSiblingLink;
		/**
		 * Next link leaving the same start node, walked from fromNode.firstFromLink.
		 */
		LinkData nextFromLink;
		/**
		 * Next link arriving at the same end node, walked from toNode.firstToLink.
		 */
		LinkData nextToLink;
		NodeData fromNode;
		NodeData toNode;

		/**
		 * Points and width are held in root coordinates, scaled by the link's composed transformer
		 * when it is collected.
		 */
		IlvPoint[] points;
		float width;

		/**
		 * Set when the original was an inter-graph link whose two ends were both collected, so it
		 * now lies inside the flattened graph as an ordinary link.
		 */
		boolean interGraph;
	}

	/**
	 * Replacement for a label. It keeps the labeling model it came from, because labels are moved
	 * through that model rather than through a graph model.
	 */
	private static final class LabelData extends NodeOrLinkOrLabelData {
		IlvLabelingModel labelingModel;

		LabelData previousLabel;
		LabelData nextLabel;
	}

	/**
	 * Replacement for a node. It also serves as a container: the hidden root node and every
	 * flattened subgraph hold their children, owned links and labels through the first* heads
	 * below.
	 */
	private static final class NodeData extends NodeOrLinkData {
		NodeData previousNode;
		/**
		 * Children are prepended by createNode, so this list runs newest child first.
		 */
		NodeData firstChild;
		NodeData nextSibling;
		/**
		 * Children that have children of their own, chained through nextSubgraph; filled at the
		 * end of collectNodes.
		 */
		NodeData firstSubgraph;
		NodeData nextSubgraph;
		LabelData firstLabel;
		/**
		 * Links owned by this node as a container. These are not the links that start at it; those
		 * are in firstFromLink.
		 */
		LinkData firstOutLink;
		LinkData firstFromLink;
		LinkData firstToLink;

		/**
		 * Kept up to date by createLink; both include plain and inter-graph links. A self-loop
		 * raises both counters.
		 */
		int fromCount = 0;
		int toCount = 0;

		/**
		 * Cached value, -1 if not set.
		 */
		int cachedOutInterGraphCount = -1;
		/**
		 * Cached value, -1 if not set.
		 */
		int cachedInInterGraphCount = -1;
		/**
		 * Cached value, -1 if not set.
		 */
		int cachedChildCount = -1;
		/**
		 * Cached value, -1 if not set.
		 */
		int cachedPlainLinkCount = -1;
		/**
		 * Cached value, -1 if not set.
		 */
		int cachedInterGraphLinkCount = -1;
		/**
		 * Cached value, -1 if not set.
		 */
		int cachedLabelCount = -1;

		/**
		 * Set only for subgraphs that ignoreSubgraph excluded. Such a subgraph stays a single
		 * opaque node and is listed by getSubgraphs().
		 */
		boolean isSubgraph = false;

		/**
		 * Four entries in the order left, top, right, bottom. The array stays null for the root
		 * and for a container with no content, and getSubgraphMargin then returns 0.
		 */
		float[] margins;

		/**
		 * Returns the number of children of this node.
		 */
		int getChildCount() {
			// Counted on the first call and reused after that. Example: three children give 3, and
			// later calls skip the walk.
			if (cachedChildCount < 0) {
				cachedChildCount = 0;
				NodeData child = firstChild;
				while (child != null) {
					child = child.nextSibling;
					cachedChildCount++;
				}
			}

			return cachedChildCount;
		}

		/**
		 * Returns the number of plain links corresponding to out-plain links.
		 */
		int getPlainLinkCount() {
			// Counts the links this node owns as a container, walking firstOutLink, not the links
			// that leave it.
			if (cachedPlainLinkCount < 0)
				countLinkKinds();

			return cachedPlainLinkCount;
		}

		/**
		 * Returns the number of inter graph links corresponding to out-inter
		 * graph links.
		 */
		int getInterGraphLinkCount() {
			if (cachedInterGraphLinkCount < 0)
				countLinkKinds();

			return cachedInterGraphLinkCount;
		}

		/**
		 * Counts the incoming inter graph links.
		 */
		int getInterGraphInCount() {
			// Counts inter-graph links among those arriving at this node. getLinksToCount
			// subtracts this count when a filter is set.
			if (cachedInInterGraphCount >= 0)
				return cachedInInterGraphCount;

			cachedInInterGraphCount = 0;
			LinkData link = firstToLink;

			while (link != null) {
				if (link.interGraph)
					cachedInInterGraphCount++;

				link = link.nextToLink;
			}

			return cachedInInterGraphCount;
		}

		/**
		 * Counts the outgoing inter graph links.
		 */
		int getInterGraphOutCount() {
			if (cachedOutInterGraphCount >= 0)
				return cachedOutInterGraphCount;

			cachedOutInterGraphCount = 0;
			LinkData link = firstFromLink;

			while (link != null) {
				if (link.interGraph)
					cachedOutInterGraphCount++;

				link = link.nextFromLink;
			}

			return cachedOutInterGraphCount;
		}

		/**
		 * Counts out-link kinds.
		 */
		void countLinkKinds() {
			// Both counts come from one pass, so whichever getter is called first fills the other
			// cache as well.
			cachedPlainLinkCount = 0;
			cachedInterGraphLinkCount = 0;

			LinkData link = firstOutLink;
			while (link != null) {
				if (link.interGraph)
					cachedInterGraphLinkCount++;
				else
					cachedPlainLinkCount++;

				link = link.nextSiblingLink;
			}
		}

		/**
		 * Returns the number of labels of this node.
		 */
		int getLabelCount() {
			if (cachedLabelCount < 0) {
				cachedLabelCount = 0;
				LabelData label = firstLabel;
				while (label != null) {
					label = label.nextLabel;
					cachedLabelCount++;
				}
			}

			return cachedLabelCount;
		}

	}

	/**
	 * An inter-graph link with at least one end that has no node replacement. Each of from and to
	 * holds the replacement when one exists and the original end object otherwise. It has no
	 * parent and no points.
	 */
	private static final class UnflattendIntergraphLinkData extends
			NodeOrLinkData {
		Object from;
		Object to;
	}

	/**
	 * Shared base of every replacement. original is the object it replaces, and transformer maps
	 * that object's model coordinates into root coordinates.
	 */
	private static class NodeOrLinkOrLabelData {
		NodeData parent;
		Object original;
		IlvTransformer transformer;
		IlvRect boundingBox;
	}

	private static class NodeOrLinkData extends NodeOrLinkOrLabelData {
		IlvGraphModel originalGraphModel;
	}

	private IlvGraphModel originalGraphModel;
	private IlvGraphModel rootModel;

	/**
	 * Hidden top container. It is never returned by the all-nodes enumeration, and it ends every
	 * ancestor chain in getLowestCommonAncestor.
	 */
	private NodeData rootNode = new NodeData();
	/**
	 * The previousNode chain starts here, so it always ends at rootNode, whose own previousNode is
	 * null.
	 */
	private NodeData lastNode = rootNode;
	/**
	 * Head of the global newest-first link list; null until the first link is created.
	 */
	private LinkData lastLink;
	private LabelData lastLabel;
	private int nodeCount = 0;
	private int linkCount = 0;
	private int labelCount = 0;
	private int flattenedSubgraphsCount = 0;

	/**
	 * Null means the whole flattened graph. Otherwise getNodes, getLinks, getLabels and their
	 * counts cover only the direct contents of this container.
	 */
	private NodeData filter;

	/**
	 * Holds only the subgraphs that ignoreSubgraph excluded and that are kept as opaque nodes.
	 * Flattened subgraphs are reached through getSubgraphs(Object).
	 */
	private Vector subgraphList = new Vector();
	/**
	 * Holds the unflattened inter-graph links built by createInterGraphLink.
	 */
	private Vector interGraphLinkList = new Vector();

	// mapping base nodes to NodeData objects
	private Hashtable nodeReplacements;

	// mapping base links to LinkData objects
	private Hashtable linkReplacements;

	// mapping base labels to LabelData objects
	private Hashtable labelReplacements;

	/**
	 * Constructor.
	 */
	public BaseSubgraphData() {
	}

	/**
	 * This method must be called when the base subgraph data is not useful
	 * anymore.
	 */
	public void clean() {

	}

	/**
	 * Collects data about graph.
	 * 
	 * @param model
	 *            the model
	 * @exception IlvGraphLayoutException
	 *                if the collecting of data raised an exception
	 */
	public void collectData(IlvGraphModel model) throws IlvGraphLayoutException {
		collectData(model, false);
	}

	/**
	 * Collects data about graph.
	 * 
	 * @param model
	 *            the model
	 * @param withLabels
	 *            if true, labels must be collected
	 * @exception IlvGraphLayoutException
	 *                if the collecting of data raised an exception
	 */
	public void collectData(IlvGraphModel model, boolean withLabels)
			throws IlvGraphLayoutException {

		// The original model answers graph-wide property calls. The root model resolves the
		// submodel of every subgraph during the walks.
		originalGraphModel = model;
		rootModel = LayoutUtil.getRootModel(model);

		// collectLinks and collectLabels look up their containers and link ends here, so these
		// tables must exist before the walks below.
		nodeReplacements = new Hashtable(500);
		linkReplacements = new Hashtable(500);

		// Nodes come before links because each link finds its end replacements in
		// nodeReplacements. Margins come last because they read the boxes of everything collected.
		collectSubgraphs(model);
		// A new identity transformer at the top. Each level composes its own transformer onto the
		// one passed down.
		collectNodes(model, rootNode, new IlvTransformer());
		collectLinks(model, rootNode, new IlvTransformer());

		// Without labels, labelReplacements is not created here, and getReplacement then skips the
		// label lookup while it is null.
		if (withLabels) {
			labelReplacements = new Hashtable(500);
			collectLabels(model, rootNode, new IlvTransformer());
		}

		computeMargins(rootNode);
	}

	/**
	 * Return true if the specified subgraph of this model must be ignored in
	 * the resulting model.
	 */
	protected boolean ignoreSubgraph(Object subgraph, IlvGraphModel model) {
		// By default every subgraph is flattened. Subclasses return true to keep a subgraph as one
		// opaque node whose contents are not collected.
		return false;
	}

	/**
	 * Return the labeling model associated with the model. It may be null if
	 * not supported, the default implementation returns null.
	 */
	protected IlvLabelingModel getLabelingModel(IlvGraphModel model) {
		return null;
	}

	/**
	 * Make the link straight 
	 */
	protected void makeLinkStraight(Object link, IlvGraphModel model)
												   throws IlvInappropriateLinkException {
	}


	/**
	 * Visits every subgraph that is not ignored, depth first, and applies
	 * LayoutUtil.fixConstantModeManagerFrameAutoMargin to each before any box is read. Ignored
	 * subgraphs and everything below them are skipped.
	 */
	private void collectSubgraphs(IlvGraphModel model) {
		Object subgraph;
		Enumeration en = model.getSubgraphs();
		while (en.hasMoreElements()) {
			subgraph = en.nextElement();
			IlvGraphModel submodel = rootModel.getGraphModel(subgraph);
			if (ignoreSubgraph(subgraph, submodel))
				continue;

			collectSubgraphs(submodel);
			LayoutUtil.fixConstantModeManagerFrameAutoMargin(model, subgraph);
		}
	}

	/**
	 * Creates a replacement for every node of the model under parent, storing its box in root
	 * coordinates. It then recurses into each flattened subgraph, using that subgraph's own
	 * replacement as the new parent.
	 */
	private void collectNodes(IlvGraphModel model, NodeData parent,
			IlvTransformer tr) {

		// Collect nodes
		Object obj;
		NodeData nodeData;
		Enumeration en = model.getNodes();
		while (en.hasMoreElements()) {
			obj = en.nextElement();

			// Subgraph objects are nodes of their model too, so they get a replacement in this
			// loop, which the subgraph loop below fetches.
			nodeData = createNode(obj, parent);
			nodeData.boundingBox = transformRect(model.boundingBox(obj), tr);
			nodeData.originalGraphModel = model;
			nodeData.transformer = tr;
			nodeReplacements.put(obj, nodeData);
		}

		Object subgraph;
		NodeData subgraphData;
		IlvGraphModel submodel;
		IlvTransformer subtr;
		en = model.getSubgraphs();
		while (en.hasMoreElements()) {
			subgraph = en.nextElement();
			// The first loop has already stored a replacement for each subgraph, so this lookup
			// finds it.
			subgraphData = (NodeData) nodeReplacements.get(subgraph);
			submodel = rootModel.getGraphModel(subgraph);
			// An ignored subgraph keeps its node but its contents are not collected, so links into
			// it cannot be flattened and become unflattened inter-graph links.
			if (ignoreSubgraph(subgraph, submodel)) {
				subgraphList.add(subgraphData);
				subgraphData.isSubgraph = true;
				continue;
			}

			// A submodel without its own transformer is treated as the identity.
			subtr = model.getTransformer(submodel);
			if (subtr == null)
				subtr = new IlvTransformer();

			// Composing with the parent's transformer lets subtr map the submodel's coordinates
			// all the way to root coordinates.
			subtr.compose(tr);
			collectNodes(submodel, subgraphData, subtr);
		}

		// Children that have children of their own are flattened subgraphs
		Enumeration children = getNodes(parent);
		// Runs after the recursion, so nested children already exist and a non-empty firstChild
		// marks a flattened subgraph. A flattened subgraph with no nodes is not listed.
		NodeData child;
		while (children.hasMoreElements()) {
			child = (NodeData) children.nextElement();
			if (child.firstChild == null)
				continue;

			// Prepended, so getSubgraphs(parent) returns them newest first; the count covers every
			// level.
			child.nextSubgraph = parent.firstSubgraph;
			parent.firstSubgraph = child;
			flattenedSubgraphsCount++;
		}
	}

	private void collectLinks(IlvGraphModel model, NodeData parent,
			IlvTransformer tr) throws IlvInappropriateLinkException {

		// Collect links
		Object obj;
		LinkData linkData;
		NodeData fromData;
		NodeData toData;
		Enumeration en = model.getLinks();
		while (en.hasMoreElements()) {
			obj = en.nextElement();
			// A link with an end that has no node replacement, for example an end inside an
			// ignored subgraph, is dropped.
			fromData = (NodeData) nodeReplacements.get(model.getFrom(obj));
			toData = (NodeData) nodeReplacements.get(model.getTo(obj));
			if (fromData == null || toData == null)
				continue;

			linkData = createLink(obj, transformPoints(
					model.getLinkPoints(obj), tr), transformWidth(model
					.getLinkWidth(obj), tr), false, parent, fromData, toData);
			linkData.boundingBox = transformRect(model.boundingBox(obj), tr);
			linkData.originalGraphModel = model;
			linkData.transformer = tr;
			linkReplacements.put(obj, linkData);
		}

		// An inter-graph link whose ends both have replacements becomes an ordinary LinkData
		// flagged interGraph and owned by this parent.
		en = model.getInterGraphLinks();
		while (en.hasMoreElements()) {
			obj = en.nextElement();

			fromData = (NodeData) nodeReplacements.get(model.getFrom(obj));
			toData = (NodeData) nodeReplacements.get(model.getTo(obj));
			// Each end keeps its replacement when one exists and falls back to the original end
			// object otherwise. If an end is still null, the link is not recorded.
			if (fromData == null || toData == null) {
				Object from = fromData != null ? fromData : model.getFrom(obj);
				Object to = toData != null ? toData : model.getTo(obj);
				if (from != null && to != null)
					createInterGraphLink(obj, model, from, to);

				continue;
			}

			linkData = createLink(obj, transformPoints(
					model.getLinkPoints(obj), tr), transformWidth(model
					.getLinkWidth(obj), tr), true, parent, fromData, toData);
			linkData.boundingBox = transformRect(model.boundingBox(obj), tr);
			linkData.originalGraphModel = model;
			linkData.transformer = tr;
			linkReplacements.put(obj, linkData);
		}

		Object subgraph;
		NodeData subgraphData;
		IlvGraphModel submodel;
		IlvTransformer subtr;
		en = model.getSubgraphs();
		while (en.hasMoreElements()) {
			subgraph = en.nextElement();
			subgraphData = (NodeData) nodeReplacements.get(subgraph);
			// Uses the same skip rule and transformer composition as collectNodes, so links in a
			// submodel get the same coordinate mapping as its nodes.
			submodel = rootModel.getGraphModel(subgraph);
			if (ignoreSubgraph(subgraph, submodel))
				continue;

			subtr = model.getTransformer(submodel);
			if (subtr == null)
				subtr = new IlvTransformer();

			subtr.compose(tr);
			collectLinks(submodel, subgraphData, subtr);
		}
	}

	private void collectLabels(IlvGraphModel model, NodeData parent,
			IlvTransformer tr) throws IlvInappropriateLinkException {

		// With no labeling model, this level contributes no labels, but its subgraphs are still
		// visited.
		IlvLabelingModel lmodel = getLabelingModel(model);
		if (lmodel != null) {
			Object obj;
			LabelData labelData;
			Enumeration en = lmodel.getLabels();
			while (en.hasMoreElements()) {
				obj = en.nextElement();

				labelData = createLabel(obj, parent);
				labelData.boundingBox = transformRect(lmodel.boundingBox(obj),
						tr);
				labelData.labelingModel = lmodel;
				labelData.transformer = tr;
				labelReplacements.put(obj, labelData);
			}
		}

		Object subgraph;
		NodeData subgraphData;
		IlvGraphModel submodel;
		IlvTransformer subtr;
		Enumeration en = model.getSubgraphs();
		while (en.hasMoreElements()) {
			subgraph = en.nextElement();
			subgraphData = (NodeData) nodeReplacements.get(subgraph);
			submodel = rootModel.getGraphModel(subgraph);
			if (ignoreSubgraph(subgraph, submodel))
				continue;

			subtr = model.getTransformer(submodel);
			if (subtr == null)
				subtr = new IlvTransformer();

			subtr.compose(tr);
			collectLabels(submodel, subgraphData, subtr);
		}
	}

	/**
	 * Post-order: the flattened subgraphs inside a container get their margins before the
	 * container does.
	 */
	private void computeMargins(NodeData subgraph) {
		Enumeration en = getSubgraphs(subgraph);
		while (en.hasMoreElements())
			computeMargins((NodeData) en.nextElement());

		computeSubgraphBox(subgraph);
	}

	private void computeSubgraphBox(NodeData subgraph) {
		// The root has no box of its own to measure against, so it gets no margins.
		if (subgraph == rootNode)
			return;

		IlvRect boundingBox = null;

		Enumeration en = getNodes(subgraph);
		NodeOrLinkOrLabelData nodeData;
		while (en.hasMoreElements()) {
			nodeData = (NodeData) en.nextElement();
			if (boundingBox == null)
				boundingBox = new IlvRect(nodeData.boundingBox);
			else
				boundingBox.add(nodeData.boundingBox);
		}

		// Both plain and inter-graph owned links count toward the content box, but nested contents
		// are seen only through the child node's own box.
		en = getLinks(subgraph, true, true);
		NodeOrLinkOrLabelData linkData;
		while (en.hasMoreElements()) {
			linkData = (LinkData) en.nextElement();
			if (boundingBox == null)
				boundingBox = new IlvRect(linkData.boundingBox);
			else
				boundingBox.add(linkData.boundingBox);
		}

		en = getLabels(subgraph);
		NodeOrLinkOrLabelData labelData;
		while (en.hasMoreElements()) {
			labelData = (LabelData) en.nextElement();
			if (boundingBox == null)
				boundingBox = new IlvRect(labelData.boundingBox);
			else
				boundingBox.add(labelData.boundingBox);
		}

		// An empty container keeps margins null.
		if (boundingBox == null)
			return;

		// Each margin is the gap between the container's own box and the union of its contents.
		// Example: the box has x 0 and width 100, and the contents have x 10 and width 70, so left
		// is 10 and right is 100 - 80 = 20.
		float[] margins = new float[4];
		margins[0] = boundingBox.x - subgraph.boundingBox.x; // left
		margins[1] = boundingBox.y - subgraph.boundingBox.y; // top
		margins[2] = subgraph.boundingBox.x + subgraph.boundingBox.width
				- (boundingBox.x + boundingBox.width); // right
		margins[3] = subgraph.boundingBox.y + subgraph.boundingBox.height
				- (boundingBox.y + boundingBox.height); // bottom

		subgraph.margins = margins;
	}

	private IlvRect transformRect(IlvRect rect, IlvTransformer tr) {
		// With a null or identity transformer, the same rect instance is returned. Otherwise a
		// transformed copy is made so the argument is left as it was.
		if (rect != null && tr != null && !tr.isIdentity()) {
			rect = new IlvRect(rect);
			tr.apply(rect);
		}

		return rect;
	}

	private IlvPoint transformPoint(IlvPoint point, IlvTransformer tr) {
		if (point != null && tr != null && !tr.isIdentity()) {
			point = new IlvPoint(point);
			tr.apply(point);
		}

		return point;
	}

	private IlvPoint[] transformPoints(IlvPoint[] points, IlvTransformer tr) {
		// Same rule as transformRect: a null or identity transformer returns the very array passed
		// in, and otherwise a new array of copied points.
		if (points == null || tr == null || tr.isIdentity())
			return points;

		IlvPoint[] result = new IlvPoint[points.length];
		for (int i = 0; i < points.length; i++)
			result[i] = transformPoint(points[i], tr);

		return result;
	}

	private float transformWidth(float width, IlvTransformer tr) {
		if (tr == null || tr.isIdentity())
			return width;

		// Widths scale by the transformer's zoom factor. Example: width 2 under zoom 1.5 becomes
		// 3.
		return (float) (width * tr.zoomFactor());
	}

	private IlvRect inverseRect(IlvRect rect, IlvTransformer tr) {
		if (rect != null && tr != null && !tr.isIdentity()) {
			rect = new IlvRect(rect);
			tr.inverse(rect);
		}

		return rect;
	}

	private IlvPoint inversePoint(IlvPoint point, IlvTransformer tr) {
		if (point != null && tr != null && !tr.isIdentity()) {
			// The copy keeps the point's class, so a point passed in as IlvFixedPoint is still an
			// IlvFixedPoint after the inverse.
			point = point instanceof IlvFixedPoint ? new IlvFixedPoint(point)
					: new IlvPoint(point);
			tr.inverse(point);
		}

		return point;
	}

	// Inverse-transforms the given coordinates into a new plain IlvPoint
	private IlvPoint createInversePoint(float x, float y, IlvTransformer tr) {
		// Always returns a new point, so moveNode and moveLabel never touch the coordinates they
		// receive.
		IlvPoint point = new IlvPoint(x, y);

		if (tr != null && !tr.isIdentity())
			tr.inverse(point);

		return point;
	}

	private IlvPoint[] inversePoints(IlvPoint[] points, IlvTransformer tr) {
		if (points == null || tr == null || tr.isIdentity())
			return points;

		IlvPoint[] result = new IlvPoint[points.length];
		for (int i = 0; i < points.length; i++)
			result[i] = inversePoint(points[i], tr);

		return result;
	}

	private NodeData createNode(Object obj, NodeData container) {
		// Links the node into the global list and prepends it to its container's children. The
		// container's child-count cache is not consulted here.
		NodeData nodeData = new NodeData();
		nodeData.previousNode = lastNode;
		nodeData.original = obj;
		nodeData.parent = container;
		nodeData.nextSibling = container.firstChild;
		container.firstChild = nodeData;
		lastNode = nodeData;
		nodeCount++;

		return nodeData;
	}

	private LinkData createLink(Object obj, IlvPoint[] points, float width,
			boolean interGraph, NodeData container, NodeData from, NodeData to) {
		LinkData linkData = new LinkData();
		linkData.previousLink = lastLink;
		linkData.original = obj;
		linkData.points = points;
		linkData.width = width;
		linkData.interGraph = interGraph;
		linkData.parent = container;
		linkData.fromNode = from;
		linkData.toNode = to;
		// Prepends to both end lists. A self-loop is therefore in its node's outgoing and incoming
		// lists at once.
		linkData.nextFromLink = from.firstFromLink;
		linkData.nextToLink = to.firstToLink;
		from.firstFromLink = linkData;
		from.fromCount++;
		to.firstToLink = linkData;
		to.toCount++;
		lastLink = linkData;
		linkCount++;

		// The container owns the link for filtering, getLinks(Object) and margin computation,
		// whatever the containers of its ends are.
		linkData.nextSiblingLink = container.firstOutLink;
		container.firstOutLink = linkData;

		return linkData;
	}

	/**
	 * Creates an intergraph link whose ends were not both collected.
	 */
	private UnflattendIntergraphLinkData createInterGraphLink(Object obj,
			IlvGraphModel model, Object from, Object to) throws IlvInappropriateLinkException {

		// makeLinkStraight runs on the original link before it is recorded; the default
		// implementation does nothing.
		makeLinkStraight(obj, model);
		UnflattendIntergraphLinkData linkData = new UnflattendIntergraphLinkData();

		linkData.from = from;
		linkData.to = to;

		linkData.parent = null;
		linkData.original = obj;
		linkData.originalGraphModel = model;

		linkData.transformer = new IlvTransformer();
		// A fixed box at the origin and an identity transformer, since such a link is not placed
		// in root coordinates.
		linkData.boundingBox = new IlvRect(0, 0, 10, 10);

		interGraphLinkList.add(linkData);
		return linkData;
	}

	private LabelData createLabel(Object obj, NodeData container) {
		LabelData labelData = new LabelData();
		labelData.previousLabel = lastLabel;
		labelData.original = obj;
		labelData.parent = container;
		// Labels are prepended, so getLabels(Object) returns the newest first.
		labelData.nextLabel = container.firstLabel;
		container.firstLabel = labelData;
		lastLabel = labelData;
		labelCount++;

		return labelData;
	}

	/**
	 * Returns the node box as given by the interface, in the coordinates of
	 * this model.
	 * 
	 * @param inbi
	 *            the node bounds interface which handles getBox
	 * @param node
	 *            the node whose box is to be found
	 * @return the node box
	 */
	public IlvRect getNodeBox(IlvNodeBoxInterface inbi, Object node) {
		// For a replacement, the box is asked of the model that holds the original and then
		// brought into root coordinates.
		Object original = getOriginal(node);
		if (original != null) {
			IlvTransformer tr = ((NodeOrLinkData) node).transformer;
			return transformRect(inbi.getBox(getOriginalGraphModel(node),
					original), tr);
		}

		// Objects that are not replacements are passed to the interface with the top original
		// model unchanged.
		return inbi.getBox(originalGraphModel, node);
	}

	/**
	 * Forwards the call to the given interface and scales the result.
	 */
	public float getTangentialOffset(IlvLinkConnectionBoxInterface ilcbi,
			Object node, int side) {
		Object original = getOriginal(node);
		if (original != null) {
			IlvTransformer tr = ((NodeOrLinkData) node).transformer;
			float offset = ilcbi.getTangentialOffset(
					getOriginalGraphModel(node), original, side);

			// An offset along the top or bottom side runs horizontally, so it takes the X zoom.
			// Any other side takes the Y zoom.
			switch (side) {
			case 4: // top
			case 8: // bottom
				return (float) (offset * tr.zoomXFactor());
			default:
				return (float) (offset * tr.zoomYFactor());
			}
		}

		return ilcbi.getTangentialOffset(originalGraphModel, node, side);
	}

	public IlvPoint getClippedConnectionPoint(IlvLinkClipInterface ilci,
			Object node, IlvRect bounds, Object neighbour,
			IlvPoint nextPoint, IlvPoint oppositePoint, boolean nextToFrom) {

		Object original = getOriginal(node);
		Object neighbourOriginal = getOriginal(neighbour);

		if (original != null && neighbourOriginal != null) {
			IlvTransformer tr = ((NodeOrLinkData) node).transformer;

			// The layout's coordinates are taken back into the original model's space so the clip
			// interface works in that space.
			bounds = inverseRect(bounds, tr);
			nextPoint = inversePoint(nextPoint, tr);
			oppositePoint = inversePoint(oppositePoint, tr);

			IlvPoint concretePoint = ilci.getConnectionPoint(
					getOriginalGraphModel(node), original, bounds,
					neighbourOriginal, nextPoint, oppositePoint, nextToFrom);

			// The clipped point comes back in original coordinates and is mapped into root
			// coordinates again.
			return transformPoint(concretePoint, tr);
		}

		// Used unless both the node and its neighbour are replacements.
		return ilci.getConnectionPoint(originalGraphModel, node, bounds,
				neighbour, nextPoint, oppositePoint, nextToFrom);
	}

	/**
	 * Not supported, always throws a RuntimeException.
	 */
	@Override
	public IlvGraphModel getParentModel() {
		// Graph-model hooks that this flattened model does not use throw instead.
		throw new RuntimeException("Not needed");
	}

	/**
	 * Not supported, always throws a RuntimeException.
	 */
	@Override
	protected IlvGraphModel createGraphModel(Object graphObject) {
		throw new RuntimeException("Not needed");
	}

	/**
	 * Not supported, always throws a RuntimeException.
	 */
	@Override
	public IlvTransformer getTransformer(IlvGraphModel subgraph) {
		throw new RuntimeException("Not needed");
	}

	@Override
	public Enumeration getNodes() {
		// Unfiltered, every collected node at every level is returned, newest first.
		if (filter == null)
			return allNodesEnumeration();

		return getNodes(filter);
	}

	private Enumeration allNodesEnumeration() {
		return new Enumeration() {

			// Starts at the newest node. With no nodes, lastNode is rootNode, which is skipped,
			// and the enumeration is empty.
			NodeData current = lastNode;
			{
				if (current == rootNode)
					current = current.previousNode;
			}

			public boolean hasMoreElements() {
				return current != null;
			}

			public Object nextElement() {
				NodeData value = current;
				current = current.previousNode;
				if (current == rootNode)
					current = current.previousNode;

				return value;
			}
		};
	}

	@Override
	public int getNodesCount() {
		if (filter == null)
			return nodeCount;

		// Matches getNodes with a filter: only the container's direct children.
		return filter.getChildCount();
	}

	@Override
	public Enumeration getLinks() {
		if (filter == null)
			return allLinksEnumeration();

		// With a filter, only the container's plain owned links are returned, without its
		// flattened inter-graph links. getLinksCount counts the same set.
		return getLinks(filter, true, false);
	}

	private Enumeration allLinksEnumeration() {
		return new Enumeration() {

			LinkData current = lastLink;
			
			public boolean hasMoreElements() {
				return current != null;
			}
			
			public Object nextElement() {
				LinkData value = current;
				current = current.previousLink;

				return value;
			}
		};
	}

	@Override
	public int getLinksCount() {
		if (filter == null)
			return linkCount;

		return filter.getPlainLinkCount();
	}

	public Enumeration getLabels() {
		if (filter == null)
			return allLabelsEnumeration();

		return getLabels(filter);
	}

	private Enumeration allLabelsEnumeration() {
		return new Enumeration() {

			LabelData current = lastLabel;
			
			public boolean hasMoreElements() {
				return current != null;
			}
			
			public Object nextElement() {
				LabelData value = current;
				current = current.previousLabel;

				return value;
			}
		};
	}

	public int getLabelsCount() {
		if (filter == null)
			return labelCount;

		return filter.getLabelCount();
	}

	@Override
	public Enumeration getSubgraphs() {
		// Lists only the subgraphs kept opaque, not the flattened ones.
		return subgraphList.elements();
	}

	@Override
	public int getSubgraphsCount() {
		return subgraphList.size();
	}

	@Override
	public Enumeration getInterGraphLinks() {
		return interGraphLinkList.elements();
	}

	@Override
	public int getInterGraphLinksCount() {
		return interGraphLinkList.size();
	}

	@Override
	public Enumeration getLinksFrom(Object node) {
		// Plain outgoing links always; flattened inter-graph ones only when no filter is set.
		// getLinksFromCount follows the same rule.
		return linksFromEnumeration(node, true, filter == null);
	}

	private Enumeration linksFromEnumeration(Object node,
			final boolean getPlain, final boolean getInter) {
		final NodeData nodeData = (NodeData) node;
		return new Enumeration() {

			// selectLink skips links of an excluded kind, so current is always null or a link that
			// should be returned.
			LinkData current = selectLink(nodeData.firstFromLink);

			public boolean hasMoreElements() {
				return current != null;
			}

			public Object nextElement() {
				LinkData link = current;

				current = selectLink(current.nextFromLink);

				return link;
			}

			private LinkData selectLink(LinkData link) {
				while (link != null) {
					if (link.interGraph) {
						if (getInter)
							return link;
					} else {
						if (getPlain)
							return link;
					}

					link = link.nextFromLink;
				}

				return link;
			}
		};
	}

	@Override
	public int getLinksFromCount(Object node) {
		NodeData data = (NodeData) node;
		if (filter == null)
			return data.fromCount;

		// Example: a node with 5 outgoing links, 2 of them flattened inter-graph links, reports 3
		// under a filter and 5 without one.
		return data.fromCount - data.getInterGraphOutCount();
	}

	@Override
	public Enumeration getLinksTo(Object node) {
		// Mirrors getLinksFrom on the incoming list.
		return linksToEnumeration(node, true, filter == null);
	}

	private Enumeration linksToEnumeration(Object node, final boolean getPlain,
			final boolean getInter) {
		final NodeData nodeData = (NodeData) node;
		return new Enumeration() {

			LinkData current = selectLink(nodeData.firstToLink);

			public boolean hasMoreElements() {
				return current != null;
			}

			public Object nextElement() {
				LinkData link = current;
				current = selectLink(current.nextToLink);

				return link;
			}

			private LinkData selectLink(LinkData link) {
				while (link != null) {
					if (link.interGraph) {
						if (getInter)
							return link;
					} else {
						if (getPlain)
							return link;
					}

					link = link.nextToLink;
				}

				return link;
			}
		};
	}

	@Override
	public int getLinksToCount(Object node) {
		NodeData data = (NodeData) node;
		if (filter == null)
			return data.toCount;

		return data.toCount - data.getInterGraphInCount();
	}

	@Override
	public Object getFrom(Object link) {
		// An unflattened link's end may be a node replacement or an original object.
		if (link instanceof UnflattendIntergraphLinkData)
			return ((UnflattendIntergraphLinkData) link).from;

		return ((LinkData) link).fromNode;
	}

	@Override
	public Object getTo(Object link) {
		if (link instanceof UnflattendIntergraphLinkData)
			return ((UnflattendIntergraphLinkData) link).to;

		return ((LinkData) link).toNode;
	}

	public boolean nodeInsideGraph(Object obj, Object graph) {
		return isInside((NodeData) obj, (NodeData) graph);
	}

	public boolean linkInsideGraph(Object obj, Object graph) {
		return isInside((LinkData) obj, (NodeData) graph);
	}

	/**
	 * Walks up the parent chain. The graph counts as containing data when it is any ancestor, not
	 * only the direct parent. The root's parent is null, so the walk ends there with false.
	 */
	private boolean isInside(NodeOrLinkData data, NodeData graph) {
		if (data == null)
			return false;

		if (data.parent == graph)
			return true;

		return isInside(data.parent, graph);
	}

	public boolean fromEndsInside(Object link, Object graph) {
		return isInside(((LinkData) link).fromNode, (NodeData) graph);
	}

	public boolean toEndsInside(Object link, Object graph) {
		return isInside(((LinkData) link).toNode, (NodeData) graph);
	}

	@Override
	public boolean isNode(Object obj) {
		// Unflattened inter-graph links are not LinkData, so isLink is false for them and
		// isInterGraphLink is true. Flattened ones are the reverse.
		return obj instanceof NodeData;
	}

	@Override
	public boolean isLink(Object obj) {
		return obj instanceof LinkData;
	}

	@Override
	public boolean isInterGraphLink(Object link) {
		return link instanceof UnflattendIntergraphLinkData;
	}

	@Override
	public boolean isSubgraph(Object node) {
		if (!(node instanceof NodeData))
			return false;

		NodeData nodeData = (NodeData) node;
		return nodeData.isSubgraph;
	}

	@Override
	public void setProperty(Object node, String property, Object value) {
		// Labels are not NodeOrLinkData, so this cast accepts node and link replacements,
		// including unflattened links. The call is forwarded to the original object in its own
		// model.
		NodeOrLinkData data = (NodeOrLinkData) node;
		if (data.originalGraphModel == null)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6075E");

		data.originalGraphModel.setProperty(data.original, property, value);
	}

	@Override
	public Object getProperty(Object node, String property) {
		NodeOrLinkData data = (NodeOrLinkData) node;
		if (data.originalGraphModel == null)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6075E");

		return data.originalGraphModel.getProperty(data.original, property);
	}

	@Override
	public void setProperty(String property, Object value) {
		originalGraphModel.setProperty(property, value);
	}

	@Override
	public Object getProperty(String property) {
		return originalGraphModel.getProperty(property);
	}

	@Override
	public void moveNode(Object node, float x, float y, boolean animate) {
		NodeData data = (NodeData) node;
		if (data.originalGraphModel == null)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6075E");

		// The target is mapped back into the node's original coordinates before the move is
		// forwarded. The local box then takes the root-coordinate x and y and keeps its width and
		// height.
		IlvPoint point = createInversePoint(x, y, data.transformer);
		data.originalGraphModel.moveNode(data.original, point.x, point.y,
				animate);

		// Update the bounding box since moveNode should change the bounding
		// box
		data.boundingBox.x = x;
		data.boundingBox.y = y;
	}

	public void moveLabel(Object label, float x, float y, boolean animate) {
		LabelData data = (LabelData) label;
		if (data.labelingModel == null)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6075E");

		// Same scheme as moveNode, but the move goes through the labeling model the label was
		// collected from.
		IlvPoint point = createInversePoint(x, y, data.transformer);
		data.labelingModel.moveLabel(data.original, point.x, point.y, animate);

		// Update the bounding box since moveLabel should change the bounding
		// box
		data.boundingBox.x = x;
		data.boundingBox.y = y;
	}

	@Override
	public IlvRect boundingBox(Object obj) {
		return ((NodeOrLinkOrLabelData) obj).boundingBox;
	}

	@Override
	public int getLinkPointsCount(Object link) {
		// Unflattened links store no points, yet two are reported, one per end. getLinkPointAt and
		// getLinkPoints do not serve them.
		if (link instanceof UnflattendIntergraphLinkData)
			return 2;

		LinkData data = (LinkData) link;
		return data.points == null ? 0 : data.points.length;
	}

	@Override
	public IlvPoint getLinkPointAt(Object link, int index) {
		if (link instanceof UnflattendIntergraphLinkData)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6058E");

		return ((LinkData) link).points[index];
	}

	@Override
	public IlvPoint[] getLinkPoints(Object link) {
		if (link instanceof UnflattendIntergraphLinkData)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6058E");

		return ((LinkData) link).points;
	}

	@Override
	public void reshapeLink(Object link, IlvPoint fromPoint,
			IlvPoint[] nextPoints, int fromIndex, int toIndex, IlvPoint toPoint,
			boolean animate) throws IlvInappropriateLinkException {

		// Unflattened inter-graph links hold no point array to reshape.
		if (link instanceof UnflattendIntergraphLinkData)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6058E");

		LinkData data = (LinkData) link;

		// Reshape in the original model
		// Need to apply transformer inverse first
		IlvPoint[] inverseNextPoints = inversePoints(nextPoints, data.transformer);
		// The original model gets the new shape in its own coordinates, while the local copy below
		// stays in root coordinates.
		IlvPoint inverseFromPoint = inversePoint(fromPoint, data.transformer);
		IlvPoint inverseToPoint = inversePoint(toPoint, data.transformer);
		
		data.originalGraphModel.reshapeLink(data.original, inverseFromPoint,
				inverseNextPoints, fromIndex, toIndex, inverseToPoint, animate);

		// Reshape in the replacement model
		IlvPoint[] oldPoints = data.points;
		// The local copy holds fromPoint, then toIndex entries of nextPoints from fromIndex on, then
		// toPoint. A toIndex of 3 gives 5 points. A null end keeps the old end point.
		data.points = new IlvPoint[toIndex + 2];

		if (fromPoint != null)
			data.points[0] = new IlvPoint(fromPoint);
		else
			data.points[0] = oldPoints[0];

		if (toPoint != null)
			data.points[toIndex + 1] = new IlvPoint(toPoint);
		else
			data.points[toIndex + 1] = oldPoints[oldPoints.length - 1];

		for (int i = 0; i < toIndex; i++)
			data.points[i + 1] = new IlvPoint(nextPoints[fromIndex + i]);
	}

	@Override
	public boolean isReshapeableLink(Object link, boolean fromEnd) {
		LinkData data = (LinkData) link;
		return data.originalGraphModel.isReshapeableLink(data.original, fromEnd);
	}

	@Override
	public boolean hasMoveableConnectionPoint(Object link, boolean fromEnd) {

		LinkData data = (LinkData) link;
		return data.originalGraphModel.hasMoveableConnectionPoint(
				data.original, fromEnd);
	}

	@Override
	public boolean hasPinnedConnectionPoint(Object link, boolean fromEnd) {

		LinkData data = (LinkData) link;
		return data.originalGraphModel.hasPinnedConnectionPoint(data.original,
				fromEnd);
	}

	@Override
	public float getLinkWidth(Object link) {
		return ((LinkData) link).width;
	}

	public boolean isSpline(Object link, IlvSplineLinkFilter filter) {
		return filter.isSpline(((LinkData) link).original);
	}

	public void refreshBoundingBox(Object objs) {
		NodeOrLinkData data = (NodeOrLinkData) objs;
		// Re-reads the original box and maps it into root coordinates, replacing any box that
		// moveNode or moveLabel adjusted.
		data.boundingBox = transformRect(data.originalGraphModel
				.boundingBox(data.original), data.transformer);
	}

	/**
	 * 
	 * @param obj the replacement obj
	 * @return the original obj
	 */
	public Object getOriginal(Object obj) {
		return obj instanceof NodeOrLinkOrLabelData ? ((NodeOrLinkOrLabelData) obj).original
				: null;
	}
	
	/**
	 * 
	 * @param obj the original obj
	 * @return the replacement obj
	 */
	public Object getReplacement(Object obj) {
		// Tables are checked in order: nodes, then links, then labels. nodeReplacements exists
		// only after collectData, so this needs collection to have run.
		Object result = nodeReplacements.get(obj);
		if (result == null && linkReplacements != null)
			result = linkReplacements.get(obj);
		if (result == null && labelReplacements != null)
			result = labelReplacements.get(obj);

		return result;
	}

	public IlvGraphModel getOriginalGraphModel(Object obj) {
		// Labels and objects that are not replacements fall back to the top original model.
		return obj instanceof NodeOrLinkData ? ((NodeOrLinkData) obj).originalGraphModel
				: originalGraphModel;
	}

	public IlvLabelingModel getOriginalLabelingModel(Object label) {
		return label instanceof LabelData ? ((LabelData) label).labelingModel
				: null;
	}

	public IlvGraphModel getOriginalSubgraphModel(Object node) {
		Object original = getOriginal(node);

		// Asks the model holding the original node for that node's submodel.
		return getOriginalGraphModel(node).getGraphModel(original);
	}

	@Override
	public IlvGraphModel getGraphModel(Object graph_obj) {
		Object original = getOriginal(graph_obj);
		if (original == null)
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6076E");

		NodeData data = (NodeData) graph_obj;
		// The same lookup as getOriginalSubgraphModel, but it accepts only node replacements,
		// because of the cast.
		return data.originalGraphModel.getGraphModel(original);
	}

	public Object getParent(Object obj) {
		return obj instanceof NodeOrLinkOrLabelData ? ((NodeOrLinkOrLabelData) obj).parent
				: null;
	}

	/**
	 * Works on the parents of both objects: it equalizes their depths below rootNode and then
	 * climbs both together until they meet.
	 */
	public Object getLowestCommonAncestor(Object obj1, Object obj2) {
		if (obj2 == null || obj1 == null)
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6077E");

		Object parent1 = getParent(obj1);
		Object parent2 = getParent(obj2);

		// Returns null when an object has no parent, such as an unflattened inter-graph link.
		if (parent1 == null || parent2 == null)
			return null;

		if (parent1 == parent2)
			return parent1;

		// Depth is the number of steps from a parent up to rootNode; a direct child of the root
		// has a parent at depth 0.
		int count1 = 0;
		Object current = parent1;
		while (current != rootNode) {
			current = getParent(current);
			count1++;
		}

		int count2 = 0;
		current = parent2;
		while (current != rootNode) {
			current = getParent(current);
			count2++;
		}

		// Example: count1 3 and count2 1. The loop lifts parent1 twice, to count1 1, and both now
		// sit at the same depth.
		if (count1 > count2) {
			do
				parent1 = getParent(parent1);
			while (--count1 > count2 && parent1 != null);
		} else if (count1 < count2) {
			do
				parent2 = getParent(parent2);
			while (count1 < --count2 && parent2 != null);
		}

		// At equal depth, both climb one step at a time, so they meet at the lowest shared
		// container, at the latest at rootNode.
		while (parent1 != parent2) {
			parent1 = getParent(parent1);
			parent2 = getParent(parent2);
		}

		return parent1;
	}

	/**
	 * Returns the ancestor of obj, or obj itself, whose parent is container. Example: obj in C, C
	 * in B, B in container gives B. It returns null when container is not on the chain.
	 */
	public Object getAncestorContainedIn(Object obj, Object container) {
		Object parent = getParent(obj);
		while (parent != null && parent != container) {
			obj = parent;
			parent = getParent(obj);
		}

		if (parent != container)
			return null;

		return obj;
	}

	public Enumeration getNodes(Object subgraph) {
		final NodeData subgraphData = (NodeData) subgraph;
		return new Enumeration() {
			NodeData current = subgraphData.firstChild;

			public boolean hasMoreElements() {
				return current != null;
			}

			public Object nextElement() {
				NodeData value = current;
				current = current.nextSibling;

				return value;
			}
		};
	}

	/**
	 * Walks the links the container owns. The two flags choose plain links, flattened inter-graph
	 * links, or both.
	 */
	public Enumeration getLinks(Object subgraph, final boolean getNormal,
			final boolean getInter) {

		final NodeData subgraphData = (NodeData) subgraph;
		return new Enumeration() {
			LinkData current = selectLink(subgraphData.firstOutLink);

			public boolean hasMoreElements() {
				return current != null;
			}

			public Object nextElement() {
				LinkData value = current;
				current = selectLink(current.nextSiblingLink);

				return value;
			}

			private LinkData selectLink(LinkData link) {
				while (link != null) {
					if (link.interGraph) {
						if (getInter)
							return link;
					} else {
						if (getNormal)
							return link;
					}

					link = link.nextSiblingLink;
				}

				return link;
			}
		};
	}

	public Enumeration getLabels(Object subgraph) {
		final NodeData subgraphData = (NodeData) subgraph;
		return new Enumeration() {
			LabelData current = subgraphData.firstLabel;

			public boolean hasMoreElements() {
				return current != null;
			}

			public Object nextElement() {
				LabelData value = current;
				current = current.nextLabel;

				return value;
			}
		};
	}

	/**
	 * Lists only flattened subgraphs directly inside this container, newest first.
	 */
	public Enumeration getSubgraphs(Object container) {
		final NodeData containerData = (NodeData) container;
		return new Enumeration() {
			NodeData current = containerData.firstSubgraph;

			public boolean hasMoreElements() {
				return current != null;
			}

			public Object nextElement() {
				NodeData value = current;
				current = current.nextSubgraph;

				return value;
			}
		};
	}

	public int getFlattenedSubgraphsCount() {
		return flattenedSubgraphsCount;
	}

	/**
	 * The array order is left, top, right, bottom, so right reads index 2 and top index 1. Any
	 * other part value gives 0.
	 */
	public float getSubgraphMargin(Object subgraph, int orientationPart) {
		NodeData subgraphData = (NodeData) subgraph;
		if (subgraphData.margins == null)
			return 0;

		switch (orientationPart) {
		case 1: // left
			return subgraphData.margins[0];
		case 2: // right
			return subgraphData.margins[2];
		case 4: // top
			return subgraphData.margins[1];
		case 8: // bottom
			return subgraphData.margins[3];
		}

		return 0;
	}

	/**
	 * 
	 * @param link
	 * @return true if given link was a inter graph link before collection
	 */
	public boolean wasIntergraphLink(Object link) {
		// True only for flattened inter-graph links. Unflattened ones are not LinkData and give
		// false.
		if (link instanceof LinkData)
			return ((LinkData) link).interGraph;

		return false;
	}
	
	public Object getHierarchyRoot() {
		return rootNode;
	}

	public IlvGraphModel getOriginalGraphModel() {
		return originalGraphModel;
	}
	
	/**
	 * Passing null restores the unfiltered view of the whole flattened graph.
	 */
	public void setFilter(Object subgraph) {
		filter = (NodeData) subgraph;
	}
	
	public Object getFilter() {
		return filter;
	}
	
	public void debugPrint() {
		printTree(getHierarchyRoot(), "");
	}
	
	private void printTree(Object root, String prefix) {
		// Each call moves the filter to the container being printed and does not restore it. After
		// debugPrint, the filter is the last container visited.
		setFilter(root);
		Enumeration nodes = getNodes();
		if (nodes.hasMoreElements()) {
			System.err.println(prefix + "Nodes of " + root.hashCode());
			
			while (nodes.hasMoreElements()) {
				Object node = nodes.nextElement();
				System.err.println(prefix + "  " + node.hashCode());
			}
		}
		
		Enumeration links = getLinks();
		if (links.hasMoreElements()) {
			System.err.println(prefix + "Links of " + root.hashCode());
			
			while (links.hasMoreElements()) {
				Object link = links.nextElement();
				Object from = getFrom(link);
				Object to = getTo(link);
				
				System.err.println(prefix + "  " + link.hashCode() + " : " + from.hashCode() + " -> " + to.hashCode());
			}
		}
		
		Enumeration labels = getLabels();
		if (labels.hasMoreElements()) {
			System.err.println(prefix + "Labels of " + root.hashCode());
			
			while (labels.hasMoreElements()) {
				Object label = labels.nextElement();
				System.err.println(prefix + "  " + label.hashCode());
			}
		}
		
		System.err.println(prefix + "Subgraphs of " + root.hashCode());
		
		// Recurses only into flattened subgraphs; subgraphs kept as opaque nodes appear among the
		// nodes and are not expanded.
		Enumeration subgraphs = getSubgraphs(root);
		while (subgraphs.hasMoreElements()) {
			Object subgraph = subgraphs.nextElement();
			
			System.err.println(prefix + "  Subgraph " + subgraph.hashCode());
			
			printTree(subgraph, prefix + "    ");
		}
	}
	
}
