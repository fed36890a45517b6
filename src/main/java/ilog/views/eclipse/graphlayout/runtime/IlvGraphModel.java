/*
 * Abstract graph model on which the layouts work. Subclasses supply the basic operations: nodes,
 * links, subgraphs, link ends, bounding boxes, link points and reshaping. This class builds the
 * counts, incident-link and neighbour enumerations, whole-graph moves and the overall bounding box
 * by walking those enumerations. A root model creates nested subgraph models on demand, keeps them
 * all in one map and disposes them with itself. Listener delivery, the grouping of adjusting
 * changes, layout registration and a one-time dispose are handled here as well.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvGrapher;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvFixedPoint;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * The abstract graph model on which every graph layout works. A model gives
 * the nodes, links, subgraphs and inter-graph links of a graph, their geometry,
 * and the means to move nodes and reshape links. Its subclasses adapt a
 * concrete data structure, such as {@link IlvGrapherAdapter} for a grapher.
 * <p>
 * The models of nested graphs are created on demand by the root model with
 * {@link #getGraphModel(Object)} and kept until the root model is disposed.
 * @see IlvGraphLayout
 * @see IlvGrapherAdapter
 */
public abstract class IlvGraphModel {
	/**
	 * Name of a temporary per-subgraph property that holds the root model while that subgraph's
	 * model is being created.
	 */
	private static final String ROOT_MODEL_PROPERTY = "__RootModel";

	/**
	 * Set only by getGraphModel, on the models a root creates; a top-level model keeps null.
	 */
	private IlvGraphModel rootModel;
	/**
	 * Only the root model fills this map, so every nested model in one tree is stored in one
	 * place.
	 */
	private HashMap subgraphModels;
	/**
	 * Guarded by this; created lazily and set to null on dispose.
	 */
	private ArrayList listeners;
	private ArrayList attachedLayouts;
	private IlvGraphLayout originatingLayout;
	private boolean internalGraphModelChecking = true;
	private boolean linkCheckEnabled = true;
	private boolean connectionPointCheckEnabled = true;
	/**
	 * disposeStarted blocks a second dispose, disposing is true only while the state is being
	 * cleared, and disposed is set at the end.
	 */
	private boolean disposeStarted;
	private boolean disposing;
	private boolean disposed;
	/**
	 * Types of the events fired while the model was adjusting. They are handed on
	 * with the event that ends the adjustment.
	 */
	private int adjustingEventTypes;
	private HashMap properties;
	/**
	 * Maps each node or link to its own map of property name to value; an element with no
	 * properties has no entry.
	 */
	private HashMap objectProperties;

	/**
	 * Creates a graph model.
	 */
	protected IlvGraphModel() {
	}

	// ---------------------------------------------------------------- structure

	/**
	 * Returns the nodes of this graph model.
	 */
	public abstract Enumeration getNodes();

	/**
	 * Returns the number of nodes of this graph model.
	 */
	public int getNodesCount() {
		// The default counts walk a full enumeration and cost time linear in its size; subclasses
		// that store their elements can override them.
		return count(getNodes());
	}

	/**
	 * Returns the links of this graph model, without the inter-graph links.
	 */
	public abstract Enumeration getLinks();

	/**
	 * Returns the number of links of this graph model.
	 */
	public int getLinksCount() {
		return count(getLinks());
	}

	/**
	 * Returns the nodes and then the links of this graph model.
	 */
	public Enumeration getNodesAndLinks() {
		// Both enumerations are taken when this method is called, and every node is returned
		// before any link.
		final Enumeration nodes = getNodes();
		final Enumeration links = getLinks();
		return new Enumeration() {
			public boolean hasMoreElements() {
				return nodes.hasMoreElements() || links.hasMoreElements();
			}

			public Object nextElement() {
				return nodes.hasMoreElements() ? nodes.nextElement() : links.nextElement();
			}
		};
	}

	/**
	 * Returns the subgraphs of this graph model.
	 */
	public abstract Enumeration getSubgraphs();

	/**
	 * Returns the number of subgraphs of this graph model.
	 */
	public int getSubgraphsCount() {
		return count(getSubgraphs());
	}

	/**
	 * Returns the inter-graph links whose owner is this graph model.
	 */
	public abstract Enumeration getInterGraphLinks();

	/**
	 * Returns the number of inter-graph links of this graph model.
	 */
	public int getInterGraphLinksCount() {
		return count(getInterGraphLinks());
	}

	/**
	 * Returns the links whose origin is the given node.
	 */
	public abstract Enumeration getLinksFrom(Object node);

	/**
	 * Returns the number of links whose origin is the given node.
	 */
	public int getLinksFromCount(Object node) {
		return count(getLinksFrom(node));
	}

	/**
	 * Returns the links whose destination is the given node.
	 */
	public abstract Enumeration getLinksTo(Object node);

	/**
	 * Returns the number of links whose destination is the given node.
	 */
	public int getLinksToCount(Object node) {
		return count(getLinksTo(node));
	}

	/**
	 * Returns the links incident to the given node. A self-link is given once.
	 */
	public Enumeration getLinks(final Object node) {
		final Enumeration from = getLinksFrom(node);
		final Enumeration to = getLinksTo(node);
		return new Enumeration() {
			private Object next;

			// hasMoreElements prefetches one link into next and keeps it there, so calling it more
			// than once does not skip links; a null in next means nothing is held.
			public boolean hasMoreElements() {
				if (next != null) {
					return true;
				}
				if (from.hasMoreElements()) {
					next = from.nextElement();
					return true;
				}
				while (to.hasMoreElements()) {
					Object link = to.nextElement();
					// a self-link was already given by the links from the node
					if (getFrom(link) != node) {
						next = link;
						return true;
					}
				}
				return false;
			}

			// Example: node A with links A→A, A→B and C→A. The from side gives A→A and A→B, the to
			// side skips A→A and gives C→A, so three links result.
			public Object nextElement() {
				if (!hasMoreElements()) {
					throw new NoSuchElementException();
				}
				Object result = next;
				next = null;
				return result;
			}
		};
	}

	/**
	 * Returns the number of links incident to the given node.
	 */
	public int getLinksCount(Object node) {
		return count(getLinks(node));
	}

	/**
	 * Returns the degree of the given node, that is, the number of its links.
	 */
	public int getNodeDegree(Object node) {
		return getLinksCount(node);
	}

	/**
	 * Returns the nodes linked to the given node, once for each link. Self-links
	 * are left out.
	 */
	public Enumeration getNeighbors(final Object node) {
		final Enumeration links = getLinks(node);
		return new Enumeration() {
			private Object next;

			public boolean hasMoreElements() {
				if (next != null) {
					return true;
				}
				while (links.hasMoreElements()) {
					Object opposite = getOpposite(links.nextElement(), node);
					// Self-links and links that do not touch the node are skipped; two links
					// between A and B give B twice.
					if (opposite != null && opposite != node) {
						next = opposite;
						return true;
					}
				}
				return false;
			}

			public Object nextElement() {
				if (!hasMoreElements()) {
					throw new NoSuchElementException();
				}
				Object result = next;
				next = null;
				return result;
			}
		};
	}

	/**
	 * Returns the end of the link that is not the given node.
	 */
	public Object getOpposite(Object link, Object node) {
		Object from = getFrom(link);
		Object to = getTo(link);
		// For a self-link, from equals node, so the node itself is returned.
		if (from == node) {
			return to;
		}
		if (to == node) {
			return from;
		}
		return null;
	}

	/**
	 * Returns the origin node of the link.
	 */
	public abstract Object getFrom(Object link);

	/**
	 * Returns the destination node of the link.
	 */
	public abstract Object getTo(Object link);

	/**
	 * Tells whether the object is a node of this model.
	 */
	public abstract boolean isNode(Object obj);

	/**
	 * Tells whether the object is a link of this model.
	 */
	public abstract boolean isLink(Object obj);

	/**
	 * Tells whether the object is an inter-graph link of this model.
	 */
	public abstract boolean isInterGraphLink(Object obj);

	/**
	 * Tells whether the object is a node of this model that is itself a graph.
	 */
	public abstract boolean isSubgraph(Object obj);

	/**
	 * Tells whether there is a link between the two nodes, in either direction.
	 */
	public boolean isLinkBetween(Object node1, Object node2) {
		// Each direction is checked by scanning the links leaving one node, so both nodes'
		// outgoing lists are read in the worst case.
		for (Enumeration e = getLinksFrom(node1); e.hasMoreElements(); ) {
			if (getTo(e.nextElement()) == node2) {
				return true;
			}
		}
		for (Enumeration e = getLinksFrom(node2); e.hasMoreElements(); ) {
			if (getTo(e.nextElement()) == node1) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- geometry

	/**
	 * Moves the node so that the top-left corner of its bounding box is at (x, y).
	 */
	public abstract void moveNode(Object node, float x, float y, boolean reDraw);

	/**
	 * Moves the whole graph so that the top-left corner of its bounding box is
	 * at (x, y). The ends of the links follow their nodes and the bends of the
	 * links are moved along.
	 */
	public void move(float x, float y, boolean reDraw) {
		// The shift is measured from the box of nodes and links together, so a link bend can set
		// the top-left corner. Example: a box at (10, 20) moved to (0, 0) gives dx = -10 and dy =
		// -20.
		IlvRect box = boundingBox();
		float dx = x - box.x;
		float dy = y - box.y;
		if (dx == 0 && dy == 0) {
			return;
		}
		for (Enumeration e = getNodes(); e.hasMoreElements(); ) {
			Object node = e.nextElement();
			IlvRect b = boundingBox(node);
			moveNode(node, b.x + dx, b.y + dy, reDraw);
		}
		// Links are handled only after every node has moved, so their end points are read at the
		// new node positions.
		for (Enumeration e = getLinks(); e.hasMoreElements(); ) {
			Object link = e.nextElement();
			IlvPoint[] points = getLinkPoints(link);
			int n = (points == null) ? 0 : points.length;
			// A link with two points or fewer has no bends to shift.
			if (n <= 2) {
				continue;
			}
			// Only the inner points are shifted; the end points are passed back as they are now,
			// wrapped in IlvFixedPoint.
			for (int j = 1; j < n - 1; j++) {
				points[j] = new IlvPoint(points[j].x + dx, points[j].y + dy);
			}
			try {
				reshapeLink(link, new IlvFixedPoint(points[0]), points, 1, n - 2, new IlvFixedPoint(points[n - 1]),
						reDraw);
			} catch (IlvInappropriateLinkException ex) {
				// a link that cannot take bends keeps its shape
			}
		}
	}

	/**
	 * Returns the bounding box of the nodes and links of the graph.
	 */
	public IlvRect boundingBox() {
		IlvRect result = null;
		for (Enumeration e = getNodesAndLinks(); e.hasMoreElements(); ) {
			IlvRect r = boundingBox(e.nextElement());
			// Elements that have no box are left out of the union; a graph where no element has a
			// box gives a new IlvRect().
			if (r == null) {
				continue;
			}
			if (result == null) {
				// The first box is copied so that add never changes a rectangle the model
				// returned.
				result = new IlvRect(r);
			} else {
				result.add(r);
			}
		}
		return (result == null) ? new IlvRect() : result;
	}

	/**
	 * Returns the bounding box of a node or link.
	 */
	public abstract IlvRect boundingBox(Object nodeOrLink);

	/**
	 * Returns the points of the link, from its origin to its destination.
	 */
	public abstract IlvPoint[] getLinkPoints(Object link);

	/**
	 * Returns the number of points of the link.
	 */
	public int getLinkPointsCount(Object link) {
		IlvPoint[] points = getLinkPoints(link);
		return (points == null) ? 0 : points.length;
	}

	/**
	 * Returns the point of the link at the given index.
	 */
	public IlvPoint getLinkPointAt(Object link, int index) {
		// The whole point array is fetched on every call, and the index must be from 0 to
		// getLinkPointsCount minus 1.
		return getLinkPoints(link)[index];
	}

	/**
	 * Returns the width of the link.
	 */
	public float getLinkWidth(Object link) {
		// The defaults below describe a link with zero width that can be reshaped, has movable
		// ends and has no pins; subclasses override them as needed.
		return 0;
	}

	/**
	 * Reshapes the link: sets its end points and the intermediate points taken
	 * from <code>points</code>, <code>count</code> of them starting at
	 * <code>index</code>.
	 */
	public abstract void reshapeLink(Object link, IlvPoint fromPoint, IlvPoint[] points, int index, int count,
			IlvPoint toPoint, boolean reDraw) throws IlvInappropriateLinkException;

	/**
	 * Tells whether the link can be reshaped, straight only or with
	 * intermediate points.
	 */
	public boolean isReshapeableLink(Object link, boolean straightOnly) {
		return true;
	}

	/**
	 * Tells whether the end point of the link on the given side can be moved.
	 */
	public boolean hasMoveableConnectionPoint(Object link, boolean fromSide) {
		return true;
	}

	/**
	 * Tells whether the end point of the link on the given side is held by a pin.
	 */
	public boolean hasPinnedConnectionPoint(Object link, boolean fromSide) {
		return false;
	}

	/**
	 * Tells whether the link is a spline according to the filter.
	 */
	public boolean isSpline(Object link, IlvSplineLinkFilter filter) {
		// With a null filter, no link counts as a spline.
		return filter != null && filter.isSpline(link);
	}

	/**
	 * Returns the transformer that converts the coordinates of the other model
	 * into the coordinates of this model, or <code>null</code> for none.
	 */
	public IlvTransformer getTransformer(IlvGraphModel otherModel) {
		return null;
	}

	/**
	 * Called before the steps of an animation.
	 */
	public void beforeAnimationStep() {
	}

	/**
	 * Called after the steps of an animation.
	 */
	public void afterAnimationStep() {
	}

	// ---------------------------------------------------------------- properties

	/**
	 * Stores a property of a node or link of this model. A <code>null</code>
	 * value removes the property.
	 */
	public void setProperty(Object nodeOrLink, String name, Object value) {
		if (objectProperties == null) {
			// Removing a property when there are none creates no map.
			if (value == null) {
				return;
			}
			objectProperties = new HashMap();
		}
		HashMap p = (HashMap) objectProperties.get(nodeOrLink);
		if (value == null) {
			if (p != null) {
				p.remove(name);
				// An inner map that becomes empty is removed, so set(n, "a", 1) followed by set(n,
				// "a", null) leaves no entry for n.
				if (p.isEmpty()) {
					objectProperties.remove(nodeOrLink);
				}
			}
			return;
		}
		if (p == null) {
			p = new HashMap();
			objectProperties.put(nodeOrLink, p);
		}
		p.put(name, value);
	}

	/**
	 * Returns a property of a node or link of this model.
	 */
	public Object getProperty(Object nodeOrLink, String name) {
		if (objectProperties == null) {
			return null;
		}
		HashMap p = (HashMap) objectProperties.get(nodeOrLink);
		return (p == null) ? null : p.get(name);
	}

	/**
	 * Stores a property of this model. A <code>null</code> value removes it.
	 */
	public void setProperty(String name, Object value) {
		if (value == null) {
			if (properties != null) {
				properties.remove(name);
			}
			return;
		}
		if (properties == null) {
			properties = new HashMap();
		}
		properties.put(name, value);
	}

	/**
	 * Returns a property of this model.
	 */
	public Object getProperty(String name) {
		return (properties == null) ? null : properties.get(name);
	}

	// ---------------------------------------------------------------- nesting

	/**
	 * Returns the grapher encapsulated by this model, or <code>null</code>.
	 */
	public IlvGrapher getGrapher() {
		return null;
	}

	/**
	 * Returns the model of the graph that contains the graph of this model, or
	 * <code>null</code> if this is a top-level model.
	 */
	public abstract IlvGraphModel getParentModel();

	/**
	 * Creates the model of a subgraph of this model.
	 */
	protected abstract IlvGraphModel createGraphModel(Object subgraph);

	/**
	 * Returns the root model that created this model as the model of a subgraph,
	 * or <code>null</code> if this model was not created so.
	 */
	public IlvGraphModel getRootModel() {
		return rootModel;
	}

	/**
	 * Returns the model of the given subgraph. The models of subgraphs are
	 * created by the root model and kept until it is disposed.
	 */
	public IlvGraphModel getGraphModel(Object subgraph) {
		if (subgraph == null) {
			throw new IllegalArgumentException("subgraph cannot be null");
		}
		IlvGraphModel root = getRootModel();
		// A nested model hands the request to its root, so each subgraph gets one model however
		// deep the request starts.
		if (root != null && root != this) {
			return root.getGraphModel(subgraph);
		}
		IlvGraphModel model = getExistingGraphModel(subgraph);
		if (model == null) {
			// The subgraph carries the root while its model is created, so that the new model
			// leaves the creation of the models nested in it to the root.
			setProperty(subgraph, ROOT_MODEL_PROPERTY, this);
			try {
				model = createGraphModel(subgraph);
			} finally {
				// The tag is cleared in the finally block, even if createGraphModel throws.
				setProperty(subgraph, ROOT_MODEL_PROPERTY, null);
			}
			// A null result is not cached, so the next call tries to create the model again.
			if (model != null) {
				model.rootModel = this;
				if (subgraphModels == null) {
					subgraphModels = new HashMap();
				}
				subgraphModels.put(subgraph, model);
			}
		}
		return model;
	}

	/**
	 * Returns the model already created for the subgraph, or <code>null</code>.
	 */
	public IlvGraphModel getExistingGraphModel(Object subgraph) {
		IlvGraphModel root = getRootModel();
		if (root != null && root != this) {
			return root.getExistingGraphModel(subgraph);
		}
		// Looks the model up only and never creates one.
		return (subgraphModels == null) ? null : (IlvGraphModel) subgraphModels.get(subgraph);
	}

	/**
	 * Forgets the model of the subgraph, without disposing it.
	 */
	public void removeGraphModel(Object subgraph) {
		IlvGraphModel root = getRootModel();
		if (root != null && root != this) {
			root.removeGraphModel(subgraph);
			return;
		}
		if (subgraphModels != null) {
			// The model is only forgotten; disposing it is left to whoever removed it.
			subgraphModels.remove(subgraph);
		}
	}

	/**
	 * Returns the key under which the models store their data of the given name.
	 */
	final String createSubgraphModelsKey(String name) {
		return name;
	}

	// ---------------------------------------------------------------- listeners and events

	/**
	 * Adds a listener that is notified when the model changes.
	 */
	public synchronized void addGraphModelListener(GraphModelListener listener) {
		if (listeners == null) {
			listeners = new ArrayList(2);
		}
		// A listener that is already registered is not added again, so it gets each event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes a listener of this model.
	 */
	public synchronized void removeGraphModelListener(GraphModelListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Notifies the listeners of a change of the model. The type is a
	 * combination of the change bits: 1 structure, 2 geometry, 4 node added,
	 * 8 node removed, 0x10 link added, 0x20 link removed, 0x40 node moved and
	 * 0x80 link reshaped.
	 * @param nodeOrLink The node or link that changed, or <code>null</code>.
	 * @param type The type of the change.
	 * @param adjusting Whether the change is one of a series.
	 */
	public void fireGraphModelEvent(Object nodeOrLink, int type, boolean adjusting) {
		if (adjusting) {
			// Types from adjusting events are ORed together until adjustmentEnd. Example: 0x42 and
			// then 0x82 give 0xC2. Each event is still sent at once.
			adjustingEventTypes |= type;
		}
		fireEvent(new GraphModelEvent(this, nodeOrLink, type, adjusting, false));
	}

	/**
	 * Notifies the listeners that a series of changes has ended. The event
	 * carries the types of the changes of the series.
	 */
	public void adjustmentEnd() {
		int type = adjustingEventTypes;
		// The total is reset before sending, so events fired by a listener during delivery start a
		// new series; with no adjusting events, the type sent is 0.
		adjustingEventTypes = 0;
		fireEvent(new GraphModelEvent(this, null, type, false, true));
	}

	private void fireEvent(GraphModelEvent event) {
		Object[] l;
		synchronized (this) {
			if (listeners == null || listeners.isEmpty()) {
				return;
			}
			// Listeners are copied under the lock and called outside it, so a listener can add or
			// remove listeners during delivery and the change applies from the next event. An
			// exception from one listener stops delivery to the ones after it.
			l = listeners.toArray();
		}
		for (int i = 0; i < l.length; i++) {
			((GraphModelListener) l[i]).contentsChanged(event);
		}
	}

	// ---------------------------------------------------------------- layouts

	/**
	 * Called by a layout when it has been attached to this model.
	 */
	public void afterAttach(IlvGraphLayout layout) {
		if (attachedLayouts == null) {
			attachedLayouts = new ArrayList(2);
		}
		// A layout is listed once, however many times it is attached.
		if (!attachedLayouts.contains(layout)) {
			attachedLayouts.add(layout);
		}
	}

	/**
	 * Called by a layout when it has been detached from this model.
	 */
	public void afterDetach(IlvGraphLayout layout) {
		if (attachedLayouts != null) {
			attachedLayouts.remove(layout);
		}
	}

	/**
	 * Records the layout that created this model. Such a model is disposed when
	 * the layout is detached from it.
	 */
	public void attachOriginatingLayout(IlvGraphLayout layout) {
		originatingLayout = layout;
	}

	/**
	 * Returns the layout that created this model, or <code>null</code>.
	 */
	public IlvGraphLayout getOriginatingLayout() {
		return originatingLayout;
	}

	/**
	 * Removes the data that the layout stored on this model.
	 */
	public void removeLayoutData(IlvGraphLayout layout) {
		cleanLayout(layout);
	}

	/**
	 * Enables or disables the check that a model created by a layout is not
	 * attached to another layout.
	 */
	public void setInternalGraphModelChecking(boolean enable) {
		internalGraphModelChecking = enable;
	}

	/**
	 * Returns whether the internal graph model checking is enabled.
	 */
	public boolean isInternalGraphModelChecking() {
		return internalGraphModelChecking;
	}

	/**
	 * Enables or disables the check of the link classes when links are reshaped.
	 */
	public void setLinkCheckEnabled(boolean enable) {
		linkCheckEnabled = enable;
	}

	/**
	 * Returns whether the link classes are checked when links are reshaped.
	 */
	public boolean isLinkCheckEnabled() {
		return linkCheckEnabled;
	}

	/**
	 * Enables or disables the check of the link connectors when links are reshaped.
	 */
	public void setConnectionPointCheckEnabled(boolean enable) {
		connectionPointCheckEnabled = enable;
	}

	/**
	 * Returns whether the link connectors are checked when links are reshaped.
	 */
	public boolean isConnectionPointCheckEnabled() {
		return connectionPointCheckEnabled;
	}

	/**
	 * Tells whether the layout has to be performed on this model: it is needed
	 * as long as the structure, the geometry or the parameters are not up to date.
	 */
	public boolean isLayoutNeeded(IlvGraphLayout layout) {
		// Any one of the three being out of date is enough, and the checks stop at the first one
		// that is.
		return !layout.isStructureUpToDate() || !layout.isGeometryUpToDate() || !layout.isParametersUpToDate();
	}

	/**
	 * Called before a layout runs on this model.
	 */
	public void beforeLayout(IlvGraphLayout layout, boolean reDraw) {
	}

	/**
	 * Called after a layout has run on this model.
	 */
	public void afterLayout(IlvGraphLayout layout, IlvGraphLayoutReport report, boolean reDraw) {
	}

	/**
	 * Marks the model as being laid out or not. While a layout is active, the
	 * changes it makes are reported as adjusting.
	 */
	public void setLayoutActive(boolean active, boolean includeParents) {
		setAdjusting(active, includeParents);
	}

	/**
	 * Runs the layout on this model.
	 */
	public void runLayout(IlvGraphLayout layout, boolean reDraw) throws IlvGraphLayoutException {
		// Runs through the package-level performLayout below, which calls the layout's own layout
		// method.
		performLayout(layout, reDraw);
	}

	/**
	 * Lays out this model and, if <code>recursive</code>, the models of its
	 * subgraphs, each with the layout that the provider gives for it.
	 * @return The highest report code of the layouts.
	 */
	public int performLayout(IlvLayoutProvider layoutProvider, boolean force, boolean reDraw, boolean recursive)
			throws IlvGraphLayoutException {
		return performLayout(layoutProvider, null, force, reDraw, recursive);
	}

	/**
	 * Lays out this model and, if <code>recursive</code>, the models of its
	 * subgraphs, each with the layout that the provider gives for it. The
	 * layouts are run through the given root layout, or on their own if it is
	 * <code>null</code>.
	 * @return The highest report code of the layouts.
	 */
	public int performLayout(IlvLayoutProvider layoutProvider, IlvGraphLayout rootLayout, boolean force,
			boolean reDraw, boolean recursive) throws IlvGraphLayoutException {
		if (layoutProvider == null) {
			throw new IllegalArgumentException("layoutProvider cannot be null");
		}
		// The applier hooks do nothing here; the clear hook runs in the finally block even when a
		// layout throws.
		createSubgraphApplier();
		try {
			// A nested model passes its root so that subgraph models are found in the map that
			// holds them.
			return GraphLayoutRecUtil.performRecursiveLayout(this, null, layoutProvider, rootLayout,
					(getRootModel() != null) ? getRootModel() : this, recursive, force, reDraw, false);
		} finally {
			clearSubgraphApplier();
		}
	}

	// ---------------------------------------------------------------- hooks of the subclasses

	/**
	 * Runs the layout on this model.
	 */
	void performLayout(IlvGraphLayout layout, boolean reDraw) throws IlvGraphLayoutException {
		layout.layout(reDraw);
	}

	/**
	 * Lays out the subgraph <code>graphic</code>, whose model is <code>sub</code>.
	 */
	int layoutGraph(Object graphic, IlvGraphModel sub, IlvLayoutProvider provider, IlvGraphLayout rootLayout,
			IlvGraphModel rootModel, boolean recursive, boolean force, boolean reDraw)
			throws IlvGraphLayoutException {
		// Subclasses can override this hook to wrap the recursion for one subgraph; the base
		// version marks the call as a subgraph.
		return GraphLayoutRecUtil.performRecursiveLayout(sub, graphic, provider, rootLayout, rootModel, recursive,
				force, reDraw, true);
	}

	void createSubgraphApplier() {
	}

	void clearSubgraphApplier() {
	}

	/**
	 * Marks the contents of the model as adjusting or not.
	 */
	void setAdjusting(boolean adjusting, boolean includeParents) {
	}

	/**
	 * Removes the data that the model keeps for the layout.
	 */
	void cleanLayout(IlvGraphLayout layout) {
	}

	/**
	 * Clears the state of the model when it is disposed.
	 */
	void clearState() {
		// Only the properties are cleared here; dispose clears the subgraph models, layouts and
		// listeners itself.
		properties = null;
		objectProperties = null;
	}

	/**
	 * Disposes the models of the subgraphs created by this root model.
	 */
	void disposeModels() {
		if (subgraphModels != null) {
			// The map is copied and set to null before the nested models are disposed, so calls
			// that come back to this root during that see no map.
			Object[] models = subgraphModels.values().toArray();
			subgraphModels = null;
			for (int i = 0; i < models.length; i++) {
				((IlvGraphModel) models[i]).dispose();
			}
		}
	}

	/**
	 * Detaches the model from the graph it encapsulates.
	 */
	void detachGrapher() {
	}

	// ---------------------------------------------------------------- disposal

	/**
	 * Disposes this model: the layouts attached to it are detached and the
	 * models of its subgraphs are disposed. The model cannot be used afterwards.
	 */
	public synchronized void dispose() {
		if (disposed || disposeStarted) {
			return;
		}
		// Set before any work is done, so a dispose reached again during this one, such as through
		// a layout detach, returns at once.
		disposeStarted = true;
		if (attachedLayouts != null) {
			// Copied to an array so the loop still covers every layout if the list changes during
			// a detach, as afterDetach would change it.
			Object[] layouts = attachedLayouts.toArray();
			for (int i = 0; i < layouts.length; i++) {
				IlvGraphLayout layout = (IlvGraphLayout) layouts[i];
				// Layouts that have already moved to another model are left attached there.
				if (layout.getGraphModel() == this) {
					layout.detach();
				}
			}
			attachedLayouts = null;
		}
		disposeModels();
		// The disposing flag is true only while state is being cleared, and the finally block
		// still marks the model as disposed if that step throws.
		disposing = true;
		try {
			clearState();
			detachGrapher();
			listeners = null;
		} finally {
			disposing = false;
			disposed = true;
		}
	}

	/**
	 * Returns whether the model is being disposed.
	 */
	public boolean isDisposing() {
		return disposing;
	}

	private static int count(Enumeration e) {
		// Uses up the enumeration it is given, so each count needs a new enumeration.
		int n = 0;
		while (e.hasMoreElements()) {
			e.nextElement();
			n++;
		}
		return n;
	}
}
