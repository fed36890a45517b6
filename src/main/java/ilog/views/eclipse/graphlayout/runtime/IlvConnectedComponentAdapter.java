/*
 * Graph model for one connected component. Its node and link sets are filled with addNode and
 * addLink and answer the membership and enumeration queries. Incidence, geometry, reshaping,
 * checks and per-element properties go to the wrapped model, so moving a node here moves it there.
 * Properties set by name belong to the component alone. This lets the component be treated as a
 * single node whose own settings are kept apart from the wrapped graph.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvGrapher;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Graph model of one connected component of a wrapped graph model: the nodes
 * and links added with addNode and addLink. The geometry and the structure
 * calls are passed on to the wrapped model. As a node of the
 * {@link IlvConnectedComponentCollectionAdapter}, the component is moved as a
 * whole and has its own properties.
 */
final class IlvConnectedComponentAdapter extends IlvGraphModel {
	private IlvGraphModel delegate;
	/**
	 * The lists keep insertion order for enumeration, and the sets beside them stop duplicates and
	 * make isNode and isLink lookups fast.
	 */
	private ArrayList nodes = new ArrayList();
	private ArrayList links = new ArrayList();
	private HashSet nodeSet = new HashSet();
	private HashSet linkSet = new HashSet();
	/**
	 * Created lazily, on the first component-level setProperty.
	 */
	private HashMap componentProperties;

	IlvConnectedComponentAdapter(IlvGraphModel delegate) {
		this.delegate = delegate;
	}

	void addNode(Object node) {
		// Adding the same node twice leaves one entry; a set that returns false means the node was
		// already there.
		if (nodeSet.add(node)) {
			nodes.add(node);
		}
	}

	void addLink(Object link) {
		if (linkSet.add(link)) {
			links.add(link);
		}
	}

	@Override
	public void setProperty(String name, Object value) {
		if (componentProperties == null) {
			componentProperties = new HashMap();
		}
		if (value == null) {
			componentProperties.remove(name);
		} else {
			componentProperties.put(name, value);
		}
	}

	@Override
	public Object getProperty(String name) {
		return (componentProperties == null) ? null : componentProperties.get(name);
	}

	@Override
	public synchronized void dispose() {
		// The base dispose runs first and detaches the layouts on this component while its nodes
		// and links still exist; the component's own collections are emptied after that.
		super.dispose();
		nodes.clear();
		links.clear();
		nodeSet.clear();
		linkSet.clear();
		componentProperties = null;
	}

	@Override
	public IlvGrapher getGrapher() {
		// The parent, grapher, subgraph models and transformer all come from the wrapped model, so
		// a component sits in the wrapped graph's nesting and is not a level of its own.
		return delegate.getGrapher();
	}

	@Override
	public IlvGraphModel getParentModel() {
		return delegate.getParentModel();
	}

	@Override
	protected IlvGraphModel createGraphModel(Object subgraph) {
		return delegate.createGraphModel(subgraph);
	}

	@Override
	public IlvGraphModel getGraphModel(Object subgraph) {
		return delegate.getGraphModel(subgraph);
	}

	@Override
	public IlvTransformer getTransformer(IlvGraphModel otherModel) {
		return delegate.getTransformer(otherModel);
	}

	@Override
	public Enumeration getNodes() {
		return LayoutUtil.GetEnumeration(nodes);
	}

	@Override
	public int getNodesCount() {
		// Overridden to use the stored list size, where the base class would count by walking an
		// enumeration.
		return nodes.size();
	}

	@Override
	public Enumeration getLinks() {
		return LayoutUtil.GetEnumeration(links);
	}

	@Override
	public int getLinksCount() {
		return links.size();
	}

	@Override
	public Enumeration getSubgraphs() {
		// Subgraphs are the component's own nodes that the wrapped model calls subgraphs, returned
		// in insertion order.
		ArrayList result = new ArrayList();
		for (int i = 0; i < nodes.size(); i++) {
			if (delegate.isSubgraph(nodes.get(i))) {
				result.add(nodes.get(i));
			}
		}
		return LayoutUtil.GetEnumeration(result);
	}

	@Override
	public Enumeration getInterGraphLinks() {
		// A component never reports inter-graph links, and isInterGraphLink always returns false.
		return LayoutUtil.GetVoidEnumeration();
	}

	@Override
	public Enumeration getLinksFrom(Object node) {
		// Incidence is taken from the wrapped model as it is and is not filtered through linkSet.
		return delegate.getLinksFrom(node);
	}

	@Override
	public int getLinksFromCount(Object node) {
		return delegate.getLinksFromCount(node);
	}

	@Override
	public Enumeration getLinksTo(Object node) {
		return delegate.getLinksTo(node);
	}

	@Override
	public int getLinksToCount(Object node) {
		return delegate.getLinksToCount(node);
	}

	@Override
	public Enumeration getLinks(Object node) {
		return delegate.getLinks(node);
	}

	@Override
	public int getLinksCount(Object node) {
		return delegate.getLinksCount(node);
	}

	@Override
	public Object getFrom(Object link) {
		return delegate.getFrom(link);
	}

	@Override
	public Object getTo(Object link) {
		return delegate.getTo(link);
	}

	@Override
	public boolean isNode(Object obj) {
		return nodeSet.contains(obj);
	}

	@Override
	public boolean isLink(Object obj) {
		return linkSet.contains(obj);
	}

	@Override
	public boolean isInterGraphLink(Object obj) {
		return false;
	}

	@Override
	public boolean isSubgraph(Object obj) {
		// An object must belong to this component and also be a subgraph in the wrapped model.
		return nodeSet.contains(obj) && delegate.isSubgraph(obj);
	}

	@Override
	public void moveNode(Object node, float x, float y, boolean reDraw) {
		delegate.moveNode(node, x, y, reDraw);
	}

	@Override
	public IlvRect boundingBox(Object nodeOrLink) {
		return delegate.boundingBox(nodeOrLink);
	}

	@Override
	public IlvPoint[] getLinkPoints(Object link) {
		return delegate.getLinkPoints(link);
	}

	@Override
	public int getLinkPointsCount(Object link) {
		return delegate.getLinkPointsCount(link);
	}

	@Override
	public IlvPoint getLinkPointAt(Object link, int index) {
		return delegate.getLinkPointAt(link, index);
	}

	@Override
	public float getLinkWidth(Object link) {
		return delegate.getLinkWidth(link);
	}

	@Override
	public void reshapeLink(Object link, IlvPoint fromPoint, IlvPoint[] points, int index, int count,
			IlvPoint toPoint, boolean reDraw) throws IlvInappropriateLinkException {
		delegate.reshapeLink(link, fromPoint, points, index, count, toPoint, reDraw);
	}

	@Override
	public boolean isReshapeableLink(Object link, boolean straightOnly) {
		return delegate.isReshapeableLink(link, straightOnly);
	}

	@Override
	public boolean hasMoveableConnectionPoint(Object link, boolean fromSide) {
		return delegate.hasMoveableConnectionPoint(link, fromSide);
	}

	@Override
	public boolean hasPinnedConnectionPoint(Object link, boolean fromSide) {
		return delegate.hasPinnedConnectionPoint(link, fromSide);
	}

	@Override
	public boolean isLinkCheckEnabled() {
		return delegate.isLinkCheckEnabled();
	}

	@Override
	public void setLinkCheckEnabled(boolean enable) {
		delegate.setLinkCheckEnabled(enable);
	}

	@Override
	public boolean isConnectionPointCheckEnabled() {
		return delegate.isConnectionPointCheckEnabled();
	}

	@Override
	public void setConnectionPointCheckEnabled(boolean enable) {
		delegate.setConnectionPointCheckEnabled(enable);
	}

	@Override
	public void setProperty(Object nodeOrLink, String name, Object value) {
		delegate.setProperty(nodeOrLink, name, value);
	}

	@Override
	public Object getProperty(Object nodeOrLink, String name) {
		return delegate.getProperty(nodeOrLink, name);
	}

	@Override
	public void beforeAnimationStep() {
		delegate.beforeAnimationStep();
	}

	@Override
	public void afterAnimationStep() {
		delegate.afterAnimationStep();
	}
}
