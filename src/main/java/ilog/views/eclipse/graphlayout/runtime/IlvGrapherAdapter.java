/*
 * Adapts an IlvGrapher, and through nested adapters each subgrapher it contains, to the
 * IlvGraphModel interface that graph layout algorithms work on. Node, link and adjacency queries
 * go to the grapher and are narrowed by an optional IlvLayoutGraphicFilter, or by an internal
 * layer filter that is installed when layers are added. Geometry, coordinates mode, layers,
 * reference view and named-property parameters are delegated to a GraphLayoutManagerAdapter. Each
 * delegating call first sets the current layout on one shared GraphLayout wrapper. Link reshaping,
 * disconnection and layout runs are packaged as IlvApplyObject helpers and handed to the grapher's
 * applyToObject(s), together with the caller's redraw flag. After clearState or detachGrapher,
 * managerAdapter or grapher is null, and the methods that check for this throw a RuntimeException
 * carrying DISPOSED_MESSAGE.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvApplyObject;
import ilog.views.IlvApplyObjects;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvFixedPoint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvLayoutInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvLayoutParamControlBlock;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvManagerAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.event.ManagerExpansionEvent;
import ilog.views.linkconnector.IlvClippingLinkConnector;
import ilog.views.linkconnector.IlvFreeLinkConnector;
import ilog.views.linkconnector.IlvPinLinkConnector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Graph model that adapts an IlvGrapher so that graph layout algorithms
 * can be applied to its nodes and links.
 * 
 * @see IlvGraphicBag
 * @see IlvGraphLayout
 */
public class IlvGrapherAdapter extends IlvGraphModel {
    /**
     * Delegate for geometry, coordinates mode, layers, reference view and transformer, and saved
     * layout parameters. clearState disposes it and sets it to null, and from then on every method
     * that checks it throws with DISPOSED_MESSAGE.
     */
    private IlvManagerAdapter managerAdapter;
    /**
     * One reusable wrapper that carries the current IlvGraphLayout to managerAdapter. Each
     * delegating method calls setLayout just before the delegate call, so the wrapper always holds
     * the layout of the latest call. cleanLayout sets it back to null afterwards.
     */
    private GraphLayout graphLayout = new GraphLayout();

    /**
     * Property keys built with createSubgraphModelsKey from fixed suffixes. Both are given to the
     * manager adapter when it is constructed.
     */
    private final String stateDescriptionKey = createSubgraphModelsKey("__GraphLayoutStateDescription");
    private final String layerToUseKey = 
        createSubgraphModelsKey("__IlvGrapherAdapterLayerToUse");
    /**
     * Becomes null in detachGrapher. Most query methods test it and throw DISPOSED_MESSAGE, and
     * performLayout returns quietly instead.
     */
    private IlvGrapher grapher;
    /**
     * Holds either the user's filter or the internal IlvGraphFilterForLayersOnly installed by
     * addLayer. getFilter hides the internal filter, and clearState drops only the internal one.
     */
    private IlvLayoutGraphicFilter filter;
    /**
     * When non-null, getNodes sorts its output with this comparator, and getNodesAndLinks defers
     * to the superclass.
     */
    private Comparator nodeComparator;

    private static final String DISPOSED_MESSAGE =
    "No encapsulated grapher. You cannot use the IlvGrapherAdapter after a call to the dispose method";

    /**
     * Redraw mode that prepareViewForAnimation gives each view during an animated layout; it
     * starts at 1.
     */
    private int animationRedrawMode = 1;
    /**
     * Parallel to savedViews: the entry at index i is the redraw mode that view i had before the
     * animation. Both lists are filled by saveViewsRedrawModes and read back by
     * restoreRedrawModes.
     */
    private ArrayList savedRedrawModes;
    private ArrayList savedViews;
    /**
     * Set by prepareGrapher from layout.useAnimateRedraw(). Read afterwards to decide whether view
     * redraw modes are restored and whether a full reDraw is done.
     */
    private boolean animateRedraw;
    /**
     * Copied into every subgraph adapter that createGraphModel builds, so nested graphers share
     * the parent's setting.
     */
    private boolean constantModeFrameAutoMargin = true;
    /**
     * The three helpers are stateful and reused. Each stores its call arguments in fields before
     * handing itself to applyToObject, which then calls back apply.
     */
    private final LinkReshaper linkReshaper = new LinkReshaper();
    private final LinkStraighter linkStraighter = new LinkStraighter();
    private final LinkDisconnector linkDisconnector = new LinkDisconnector();
    /**
     * Created by createSubgraphApplier and cleared by clearSubgraphApplier. The non-animated path
     * of layoutGraph dereferences it, so it must have been created first.
     */
    private SubgraphLayoutApplier subgraphLayoutApplier;
    /**
     * Used only by performLayout when the layout reports moving nodes; clearState sets it to null.
     */
    private LayoutApplier layoutApplier = new LayoutApplier();

    /**
     * Classes resolved by name at class load. A null value means the class could not be loaded,
     * and isReshapeableLink then treats no link as an instance of it.
     */
    private static Class oneLinkImageClass;
    private static Class doubleLinkImageClass;

    static {
        // Each lookup uses the thread's context class loader, and any exception leaves the field
        // null instead of failing class initialization.
        try {
            oneLinkImageClass = Thread.currentThread().getContextClassLoader().loadClass("ilog.views.graphic.IlvOneLinkImage");
        } catch (Exception exc) {
            oneLinkImageClass = null;
        }
        
        try {
            doubleLinkImageClass =Thread.currentThread().getContextClassLoader().loadClass("ilog.views.graphic.IlvDoubleLinkImage");
        } catch (Exception exc) {
            doubleLinkImageClass = null;
        }
    }
    
    /**
     * Constructs one adapter instance around the supplied grapher.
     * 
     * @param grapher The grapher the adapter is associated to.
     * @throws IllegalArgumentException if grapher is null
     */
    public IlvGrapherAdapter(IlvGrapher grapher) {
	// A null grapher is rejected at once, because every later member of the adapter assumes it is
	// set.
	if (grapher == null) {
	    throw new IllegalArgumentException("the grapher argument cannot be null");
	}

	this.grapher = grapher;

	// fill in adapter state
	managerAdapter = new GraphLayoutManagerAdapter(grapher, stateDescriptionKey,layerToUseKey);
	
        // When the grapher carries a "__RootModel" property holding an adapter, that root creates
        // the subgraph models, so they are registered on the root. Otherwise this adapter acts as
        // the root. The lookup reads IlvGraphic.getProperty through the overload defined below.
        Object o = getProperty(grapher, "__RootModel");
        (o instanceof IlvGrapherAdapter ? (IlvGrapherAdapter)o : this).createSubgraphModels(grapher);
    }

    /**
     * Calls getGraphModel once for each direct child manager that is an IlvGrapher. Other managers
     * are skipped, and createGraphModel below builds the adapters it needs.
     */
    private void createSubgraphModels(IlvGrapher grapher) {
        IlvGraphicEnumeration e = ((IlvManager) grapher).getManagers();
        while (e.hasMoreElements()) {
            IlvGraphic subgrapher = e.nextElement();
            if (subgrapher instanceof IlvGrapher) {
                getGraphModel(subgrapher);
            }
        }
    }

    /**
     * Returns the grapher's graphic bag when that bag is itself an IlvGrapher, and null when it is
     * not. A model that is not an IlvGrapher is an IllegalArgumentException.
     */
    private Object getGraphicBagGrapher(Object model) {
        if (!(model instanceof IlvGrapher)) {
            throw new IllegalArgumentException("graph is not an IlvGrapher: " + model);
        }
        IlvGraphicBag gb = ((IlvGrapher) model).getGraphicBag();
        return (gb instanceof IlvGrapher) ? gb : null;
    }

    @Override
    public IlvGraphModel getParentModel() {
        IlvGraphModel root = getRootModel();
        if (root == null || root == this) {
            return null;
        }
        Object gb = getGraphicBagGrapher(grapher);
        if (gb == null) {
            return null;
        }
        return (root.getGrapher() == gb) ? root : root.getGraphModel(gb);
    }

    @Override
    final void clearState() {
	super.clearState();
        if (filter instanceof IlvGraphFilterForLayersOnly) { 
            filter = null;
        }
        savedRedrawModes = null;
        savedViews = null;
        subgraphLayoutApplier = null;
        layoutApplier = null;

	if (managerAdapter != null) {
	    managerAdapter.dispose();
	    managerAdapter = null;
	}
	// The wrapper is emptied before it is discarded, so it no longer holds the layout.
	if (graphLayout != null) {
	    graphLayout.setLayout(null);
        graphLayout = null;
	}
    }

    @Override
    final void disposeModels() {
        if (isDisposing()) {
            return;
        }

        IlvGraphModel root = LayoutUtil.getRootModel(this);
        if (root == this) {
            super.disposeModels();
        } else {
            IlvGraphicEnumeration e = ((IlvManager) getGrapher()).getManagers();
            while (e.hasMoreElements()) {
                IlvGraphic subgrapher = e.nextElement();
                IlvGraphModel model = root.getExistingGraphModel(subgrapher);
                if (model != null) {
                    model.dispose();
                }
                // removeGraphModel runs for every child manager, including those for which no
                // model was found.
                root.removeGraphModel(subgrapher);
            }
        }
    }   

    @Override
    final void detachGrapher() {
	if (grapher != null) {
            IlvGraphModel root = getRootModel();
            if (root != null) {
                root.removeGraphModel(grapher);
            }
	    grapher = null;
	}
    }

    @Override
    final void cleanLayout(IlvGraphLayout layout) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	graphLayout.setLayout(layout);
	managerAdapter.clean(graphLayout);
        graphLayout.setLayout(null);
    }

    /**
     * Returns the grapher adapted by this model, or null once the model is disposed.
     */
    @Override
    public IlvGrapher getGrapher() {
	return grapher;
    }

    /**
     * Only stored here; createGraphModel copies it into each new subgraph adapter.
     */
    public void setConstantModeManagerFrameAutoMargin(boolean autoMargin) {
        constantModeFrameAutoMargin = autoMargin;
    }

    public boolean isConstantModeManagerFrameAutoMargin() {
        return constantModeFrameAutoMargin;
    }

    /**
     * Moves the node through the manager adapter.
     */
    public void moveNode(Object node,
			 float x, 
			 float y,
			 boolean reDraw) {

	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.moveObject(node, x, y, reDraw);
    }	     

    /**
     * The mode is stored in the manager adapter. Its value selects the branch taken in
     * getLinkWidth, getLinkPoints, getLinkPointAt, movePoints, LinkReshaper.reshape and
     * getTransformer; modes other than 0, 1 and 2 make the link geometry getters throw.
     */
    public void setCoordinatesMode(int mode) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.setCoordinatesModeInternal(mode);
    }
    	
    public int getCoordinatesMode() {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.getCoordinatesModeInternal();
    }

    @Override
    void performLayout(IlvGraphLayout layout, boolean reDraw)
	throws IlvGraphLayoutException {

	IlvManager grapher = getGrapher();
	if (grapher == null) {
	    return;
	}

	IlvGraphicVector vector = layout.getMovingNodes();
	if (vector == null || layout.useAnimateRedraw()) {
	    layout.layout(reDraw); 
	} else {
	    layoutApplier.setLayout(layout);
	    grapher.applyToObjects(vector, layoutApplier, null, reDraw);
	    // IlvApplyObjects.apply cannot throw the checked IlvGraphLayoutException, so LayoutApplier
	    // stores it and it is thrown again here, after applyToObjects returns.
	    layoutApplier.rethrowException();
	}
    }

    /**
     * The superclass runs first, then the layout is bound and passed to the manager adapter. When
     * the manager adapter calls prepareManager, GraphLayoutManagerAdapter forwards the call to
     * prepareGrapher with the unwrapped layout.
     */
    public void beforeLayout(IlvGraphLayout layout, boolean reDraw) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
        super.beforeLayout(layout, reDraw);
	graphLayout.setLayout(layout);
	managerAdapter.beforeLayout(graphLayout, reDraw);
    }

    /**
     * animateRedraw is reset on every call, so a stale value never survives from a previous
     * layout. An animated layout saves each view's redraw mode and switches it to the animation
     * mode. A non-animated layout with reDraw starts collecting redraw regions with initReDraws,
     * and reDrawViews in redrawAfterLayout flushes them.
     */
    protected void prepareGrapher(IlvGrapher grapher, IlvGraphLayout layout, boolean reDraw) {
        animateRedraw = false;
        if (this.grapher != null && layout != null) {
            animateRedraw = layout.useAnimateRedraw();
            if (animateRedraw) {
                saveViewsRedrawModes(this.grapher, layout, reDraw);
            } else if (reDraw) {
                ((IlvManager) grapher).initReDraws();
            }
        }
    }

    @Override
    final void setAdjusting(boolean adjusting, boolean includeParents) {
        if (grapher != null) {
            ((IlvManager) grapher).setContentsAdjusting(adjusting);
            if (includeParents) {
                IlvManager parent = ((IlvManager) grapher).getParent();
                while (parent != null) {
                    parent.setContentsAdjusting(adjusting);
                    parent = parent.getParent();
                }
            }
        }
    }

    /**
     * Called by saveViewsRedrawModes for each view right after its old mode is saved. The default
     * applies getAnimationRedrawMode, and subclasses can override it for other per-view setup.
     */
    protected void prepareViewForAnimation(IlvManagerView view, IlvGraphLayout layout, boolean reDraw) {
        if (view != null) {
            view.setRedrawMode(getAnimationRedrawMode());
        }
    }

    public void setAnimationRedrawMode(int which) {
        animationRedrawMode = which;
    }

    public int getAnimationRedrawMode() {
        return animationRedrawMode;
    }

    /**
     * Runs in the reverse order of beforeLayout: the manager adapter finishes first, which can
     * restore the views and redraw through redrawAfterLayout, and then the superclass completes.
     */
    public void afterLayout(IlvGraphLayout layout,
			    IlvGraphLayoutReport report,
			    boolean reDraw) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	graphLayout.setLayout(layout);
	managerAdapter.afterLayout(graphLayout, reDraw);
	super.afterLayout(layout, report, reDraw);
    }

    /**
     * Checks if the layout is necessary.
     * @return true, if you need to call layout.
     */
    public boolean isLayoutNeeded(IlvGraphLayout layout) {
	if (super.isLayoutNeeded(layout)) {
	    return true;
	}
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	graphLayout.setLayout(layout);
	return managerAdapter.isLayoutNeeded(graphLayout);
    }

    /**
     * Animated layouts get a full reDraw of the grapher. Non-animated ones flush, with
     * reDrawViews, the regions collected since initReDraws in prepareGrapher. Nothing happens when
     * reDraw is false or an argument is null.
     */
    protected void redrawAfterLayout(IlvGrapher grapher, IlvGraphLayout layout, boolean reDraw) {
        if (reDraw && grapher != null && layout != null) {
            if (animateRedraw) {
                ((IlvManager) grapher).reDraw();
            } else {
                ((IlvManager) grapher).reDrawViews();
            }
        }
    }

    /**
     * Pairs with afterAnimationStep: each animation step collects redraw regions from this point
     * and flushes them when the step ends.
     */
    public void beforeAnimationStep() {
        if (grapher != null) {
            ((IlvManager) grapher).initReDraws();
        }
    }

    public void afterAnimationStep() {
        if (grapher != null) {
            ((IlvManager) grapher).reDrawViews();
        }
    }

    /**
     * Sets the filter used by this graph model to accept or reject
     * nodes and links. If no filter is set, all nodes and links of
     * the grapher are accepted.
     * <P>
     * Setting null does not remove the internal filter installed
     * for the layers. A structure changed event is fired when a new
     * filter other than the internal layer filter is set.
     * 
     * @see #isNode
     * @see #isLink 
     * @see #getFilter
     * @see #addLayer
     */
    public synchronized void setFilter(IlvLayoutGraphicFilter filter) {
        if (filter == null && this.filter instanceof IlvGraphFilterForLayersOnly) {
            return;
        }
        if (filter != this.filter) {
            this.filter = filter;
            if (!(this.filter instanceof IlvGraphFilterForLayersOnly)) {
                fireGraphModelEvent(null, 
				    1, 
				    ((IlvManager) grapher).isContentsAdjusting());
            }
        }
    }

    /**
     * Returns the filter set by setFilter, or null if no filter or
     * only the internal layer filter is set.
     * @see #setFilter
     */
    public IlvLayoutGraphicFilter getFilter() {
        return (filter instanceof IlvGraphFilterForLayersOnly) ? null : filter;
    }

    /**
     * Restricts the adaptation of the grapher to the nodes and
     * links laying on the added layers. If no filter is set, an
     * internal filter for the layers is attached to this graph model.
     * @see #getLayersCount
     * @see #removeLayer
     * @see #removeAllLayers
     * @see #setFilter
     * @see #getLayers
     */
    public synchronized void addLayer(IlvManagerLayer layer) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.addLayer(layer);
    }

    /**
     * Removes a layer from the layers of this graph model.
     * @return whether succeed.
     * @see #addLayer
     * @see #removeAllLayers
     * @see #isLayerAdded
     */
    public synchronized boolean removeLayer(IlvManagerLayer layer) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.removeLayer(layer);
    }

    /**
     * Removes all layers from this graph model.
     * @see #addLayer
     * @see #removeLayer
     */
    public synchronized boolean removeAllLayers() {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.removeAllLayers();
    }

    /**
     * Returns all layers from this graph model.
     * @see #getLayersCount
     * @see #addLayer
     */
    public Enumeration getLayers() {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.getLayers();
    }

    /**
     * Returns the count of all layers from this graph model.
     * @return total count of layer
     * @see #getLayers
     */
    public final int getLayersCount() {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.getLayersCount();
    }

    /**
     * Returns true if the given layer is already registered in the handled layer list.
     * @see #addLayer
     * @see #removeLayer
     */
    public final boolean isLayerAdded(IlvManagerLayer layer)  {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.isLayerAdded(layer);
    }

    /**
     * Sets the full layer notification of the handled layers.
     * @see #addLayer
     * @see #removeLayer
     * @see #removeAllLayers
     */
    public void setFullLayerNotification(boolean newVal) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.setFullLayerNotification(newVal);
    }

    /**
     * Returns the full layer notification of the handled layers.
     * @see #setFullLayerNotification
     */
    public final boolean isFullLayerNotification() {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.isFullLayerNotification();
    }

    /**
     * Check whether the given graphic object is contained within one of the layers
     * of this graph model.
     */
    final boolean isOnLayers(IlvGraphic graphic) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.isOnLayers(graphic);
    }

    /**
     * If the comparator is not null, the nodes returned by getNodes
     * are sorted by this comparator.
     * Fires a structure changed event if the comparator instance is different
     * from the previous comparator instance.
     * @see #getNodeComparator
     */
    public final void setNodeComparator(Comparator comparator) {
	// Compared by identity: setting an equal but distinct comparator still fires the structure
	// event, and that event is always flagged as not adjusting.
	if (comparator != this.nodeComparator) {
	    this.nodeComparator = comparator;
	    fireGraphModelEvent(null, 
				1, 
				false); 
	}
    }

    /**
     * Return the nodes comparator.
     * @see #setNodeComparator(Comparator comparator)
     */
    public Comparator getNodeComparator() {
	return nodeComparator;
    }

    /**
     * @see #getReferenceTransformer
     */
    public void setReferenceTransformer(IlvTransformer referenceTransformer) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.setReferenceTransformerInternal(referenceTransformer);
    }

    /**
     * @see #setReferenceTransformer
     */
    public IlvTransformer getReferenceTransformer() { 
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.getReferenceTransformerInternal();
    }

    public void setReferenceView(IlvManagerView referenceView) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.setReferenceView(referenceView);
    }

    public IlvManagerView getReferenceView() { 
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.getReferenceView();
    }

    public Enumeration getNodesAndLinks() { 
        if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
        }

	// With a comparator, the superclass builds the enumeration; the grapher-based path below does
	// not sort.
	if (getNodeComparator() != null) {
	    return super.getNodesAndLinks();	    
	}

        // With no layers registered, all objects of the grapher are scanned; otherwise only the
        // objects on the registered layers are. The enumeration then keeps nodes and non-crossing
        // links that the filter accepts.
        return (managerAdapter.getLayersCount() == 0) ? new IlvNodesAndLinksEnumeration(
                                                                                        ((IlvManager) grapher).getObjects())
	    : new IlvNodesAndLinksEnumeration(managerAdapter.getObjectsOnLayers());       
    }

    public Enumeration getNodes() {
        if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
        }

        // Uses the same source choice as getNodesAndLinks, then passes the node enumeration and
        // the comparator, which may be null, to CreateSortedEnumeration.
        return IlvGraphLayoutUtil.CreateSortedEnumeration
            ((managerAdapter.getLayersCount() == 0) ? new IlvNodesEnumeration(
                                                                              ((IlvManager) grapher).getObjects())
             : new IlvNodesEnumeration(managerAdapter.getObjectsOnLayers()),                                         
             getNodeComparator());
    }

    public Enumeration getLinks() { 
        if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
        }

        // Excludes links that cross graphic bags whenever the grapher reports inter-graph links;
        // those are listed by getInterGraphLinks instead.
        return (managerAdapter.getLayersCount() == 0) ? new IlvLinksEnumeration(
                                                                                ((IlvManager) grapher).getObjects())
            : new IlvLinksEnumeration(managerAdapter.getObjectsOnLayers());
    }

    public Enumeration getSubgraphs() { 
        if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
        }

        // IlvSubgraphsEnumeration keeps only child graphers that are nodes of this grapher, are
        // not collapsed and pass the filter.
        return (((IlvManager) grapher).getManagersCount() >= 0) ? new IlvSubgraphsEnumeration(
	    ((IlvManager) grapher).getManagers()) 
            : LayoutUtil.GetVoidEnumeration();   
    }

    public int getSubgraphsCount() {
        if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
        }
        return (((IlvManager) grapher).getManagersCount() >= 0) ? super.getSubgraphsCount() : 0;
    }

    public Enumeration getInterGraphLinks() {
        if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
        }

        // The count check skips building a filtering enumeration when the grapher has no
        // inter-graph links at all.
        return (grapher.getInterGraphLinksCount() > 0) ? new IlvInterGraphLinksEnumeration(
                                                                                           grapher.getInterGraphLinks())
            : LayoutUtil.GetVoidEnumeration();
    }

    public int getInterGraphLinksCount() {
        if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
        }
        return (grapher.getInterGraphLinksCount() > 0) ? super.getInterGraphLinksCount() : 0;
    }

    // True if no filter is set and the grapher has no inter-graph links.
    private boolean isSimpleGraph() {
	// When this holds, the grapher's own counts and link tests already match the model, so the
	// callers below use them directly instead of the superclass computation.
	return (filter == null &&
		grapher.getInterGraphLinksCount() == 0 && 
		grapher.getExternalInterGraphLinksCount() == 0);
    }

    public Enumeration getLinksFrom(Object graphic) { 
        // The link enumerations always filter, even for a simple graph, because they must also
        // drop links that cross graphic bags.
        checkIsNode(graphic);
        
        return new IlvLinksFromEnumeration(grapher, (IlvGraphic) graphic);
    }

    public int getLinksFromCount(Object node) {
	checkIsNode(node);
        // For a simple graph the grapher counts directly; with a filter or inter-graph links the
        // superclass computes the count.
        return (isSimpleGraph()) ? grapher.getLinksFromCount((IlvGraphic) node) : super.getLinksFromCount(node);
    }

    public Enumeration getLinksTo(Object graphic) { 
        checkIsNode(graphic);
        return new IlvLinksToEnumeration(grapher, (IlvGraphic) graphic);
    }

    public int getLinksToCount(Object node) {
	checkIsNode(node);
        return (isSimpleGraph()) ? grapher.getLinksToCount((IlvGraphic) node) : super.getLinksToCount(node);
    }

    public int getLinksCount(Object node) {
	checkIsNode(node);
        return (isSimpleGraph()) ? grapher.getLinksCount((IlvGraphic) node) : super.getLinksCount(node);
    }

    public Enumeration getNeighbors(Object node) { 
	checkIsNode(node);
        // For a simple graph, neighbors are the opposite ends of the grapher's links, with
        // self-loops skipped; otherwise the superclass computes them.
        return (isSimpleGraph()) ? new IlvNeighborsEnumerationWhenHasSameAdjacencies((IlvGraphic) node) : super.getNeighbors(node);
    }

    public Object getOpposite(Object link, Object node) { 
	checkIsNode(node);
	return super.getOpposite(link, node); 
    }

    public Object getFrom(Object link) { 
	checkIsLink(link);
	// Uses the visible end, which can differ from getFrom, as the link enumerations below show
	// when they compare getTo or getFrom with getVisibleTo or getVisibleFrom.
	return ((IlvLinkImage) link).getVisibleFrom(); 
    }

    public Object getTo(Object link) { 
	checkIsLink(link);
	return ((IlvLinkImage) link).getVisibleTo(); 
    }

    /**
     * Returns false for objects that are not IlvGraphic, via the caught cast, and for objects the
     * grapher does not count as nodes. A set filter has the final word.
     */
    public boolean isNode(Object graphic) { 
	if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}

	IlvGraphic g = null;
	try {
	    // The failed cast is caught so that a wrong type answers false instead of propagating.
	    g = (IlvGraphic) graphic;
	} catch (Exception exc) {
	    return false;
	}

	if (!grapher.isNode((IlvGraphic) g)) {
	    return false;
	}

	return (filter != null) ? filter.accept((IlvGraphic) g, this) : true;
    }

    /**
     * Repeats the checks of isNode in the same order only to pick the error text. For example, a
     * grapher node rejected by the internal layer filter reports "is not on the specified layers".
     */
    private void checkIsNode(Object o) {
	if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}

	if (!isNode(o)) {
	    String error = null;

	    if (!(o instanceof IlvGraphic)) {
		error = "is not a subclass of IlvGraphic";
	    } else if (!grapher.isNode((IlvGraphic) o)) {
		error = "is not a node in " + grapher;
	    } else if (filter != null && 
		       !filter.accept((IlvGraphic) o, this)) {
                if (filter instanceof IlvGraphFilterForLayersOnly) {
                    error = "is not on the specified layers";
                } else {
                    error = "is rejected by the filter " + filter;
                }
	    } else {
		error = "is not a node in " + this;
	    }

	    throw new IllegalArgumentException(o + " " + error);
	}
    }

    /**
     * A link qualifies when the grapher counts it as a link and the filter accepts it. It must
     * also not cross graphic bags while the grapher has inter-graph links, since such a link is an
     * inter-graph link. Finally both visible ends must be nodes of this model. Example: if the
     * filter rejects the target node, the link is not a link of the model either.
     */
    public boolean isLink(Object graphic) { 
	if (!isAcceptedLink(graphic)) {
	    return false;
	} else {
	    IlvLinkImage link = (IlvLinkImage) graphic;
	    return (grapher.getInterGraphLinksCount() != 0 && 
		    spansGraphicBags(link)) 
		? false
		: ((isNode(link.getVisibleFrom()) &&
		    isNode(link.getVisibleTo()))
		   ? true : false);
	}
    }

    public boolean isInterGraphLink(Object graphic) { 
	// True only for an accepted link that crosses graphic bags, and only when the grapher reports
	// at least one inter-graph link.
	return !isAcceptedLink(graphic)
	    ? false 
	    : ((grapher.getInterGraphLinksCount() == 0)
	       ? false
	       : (spansGraphicBags((IlvLinkImage) graphic))
	       ? true : false);
    }

    /**
     * Compares the link's own graphic bag with the bags of both visible end nodes; a difference on
     * either side counts as spanning.
     */
    boolean spansGraphicBags(IlvLinkImage link) {
        IlvGraphicBag fb = ((IlvGraphic) link).getGraphicBag();
	return (link.getVisibleFrom().getGraphicBag() != fb || 
		link.getVisibleTo().getGraphicBag() != fb);
    }

    /**
     * Accepts either a normal link or an inter-graph link. The branches reuse the order of
     * isAcceptedLink and isLink to name the first failed condition in the exception text.
     */
    private void checkIsLink(Object o) {
	if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}

	if (!isLink(o) && !isInterGraphLink(o)) {
	    String error = null;

	    if (!(o instanceof IlvLinkImage)) {
		error = "is not a subclass of IlvLinkImage";
	    }  else if (!grapher.isLink((IlvLinkImage) o)) {
		error = "is not a link in " + grapher;
	    } else if (filter != null && 
		       !filter.accept((IlvLinkImage) o, this)) {
                if (filter instanceof IlvGraphFilterForLayersOnly) {
                    error = "is not on the specified layers";
                } else {
                    error = "is rejected by the filter " + filter;
                }
	    } else if (!spansGraphicBags((IlvLinkImage) o) && // Normal link
		       (!isNode(((IlvLinkImage) o).getVisibleFrom()) || 
			!isNode(((IlvLinkImage) o).getVisibleTo()))) {
		error = "is normal link, but end nodes are not considered nodes in the graph model";
	    } else {
		error = "is not a link in " + this;
	    }

	    throw new IllegalArgumentException(o + " " + error);
	}
    }

    /**
     * Checks only the type, the grapher's link test and the filter; the end nodes are checked by
     * isLink.
     */
    private boolean isAcceptedLink(Object o) {
	if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}

	if (!(o instanceof IlvLinkImage)) {
	    return false;
	}
	IlvLinkImage link = (IlvLinkImage) o;
	if (!grapher.isLink(link)) {
	    return false;
	}
	return (filter != null) ? filter.accept(link, this) : true;
    }

    public boolean isSubgraph(Object graphic) { 
	// A subgraph is a child grapher that is a node of this model and is not collapsed; a collapsed
	// grapher is treated as a plain node.
	return graphic instanceof IlvGrapher
	    && isNode(graphic) 
	    && !((IlvGrapher) graphic).isCollapsed();
    }

    /**
     * Only IlvGrapher objects can get a model. The new adapter inherits this adapter's auto-margin
     * setting.
     */
    protected IlvGraphModel createGraphModel(Object subgraph) {
        if (!(subgraph instanceof IlvGrapher)) {
            throw new IllegalArgumentException("subgraph " + subgraph + " is not an instance of IlvGrapher or subclass");
        }

        IlvGrapherAdapter adapter = new IlvGrapherAdapter((IlvGrapher) subgraph);
        adapter.setConstantModeManagerFrameAutoMargin(isConstantModeManagerFrameAutoMargin());
        return adapter;
    }

    /**
     * Gets a transformer which converts coordinates of the other graph model
     * into coordinates of this model, or null if the other model is this one.
     * @param otherGraphModel The other graph model.
     */
    public IlvTransformer getTransformer(IlvGraphModel otherGraphModel) {
        // otherGraphModel must be an IlvGrapherAdapter, because of the cast below. The result
        // first removes the other model's reference transformer (only in mode 2), then applies the
        // other grapher's top-level transformer, then the inverse of this grapher's top-level
        // transformer, and finally this model's reference transformer (only in mode 2). Example:
        // both in another mode, with top-level translations of (10,0) and (4,0), the result
        // translates by (6,0).
        if (otherGraphModel == this) { 
            return null; 
        }

	IlvGrapherAdapter otherAdapter = (IlvGrapherAdapter)otherGraphModel;

        IlvManager grapher = getGrapher(); 
        IlvManager otherGrapher = otherAdapter.getGrapher(); 

        IlvTransformer otherGrapherReferenceTransformer = new IlvTransformer(); 

        // test mode of origin graph container
        if (otherAdapter.getCoordinatesMode() == 2) {
	    IlvTransformer otherGrapherReferenceTransformerInverse
		= otherAdapter.getReferenceTransformer();
	    IlvTransformer t = new IlvTransformer();
	    otherGrapherReferenceTransformerInverse.computeInverse(t);
	    otherGrapherReferenceTransformer.compose(t);
        }

        otherGrapherReferenceTransformer.compose(otherGrapher.getTopLevelTransformer());

        IlvTransformer encompassingGraphTransf = grapher.getTopLevelTransformer();
	IlvTransformer et = new IlvTransformer();
        encompassingGraphTransf.computeInverse(et); 
        otherGrapherReferenceTransformer.compose(et);

        if (getCoordinatesMode() == 2){
            otherGrapherReferenceTransformer.compose(getReferenceTransformer());
        }

        return otherGrapherReferenceTransformer;
    }

    /**
     * Determines if there is a link between the two supplied nodes.
     * This method takes care of the graph model filter used to
     * only adapt part of the underlying grapher.
     * @see #getFilter
     * @see IlvGrapher#isLinkBetween
     */
    public boolean isLinkBetween(Object graphic1, Object graphic2) {
	// Both arguments must be nodes of this model, otherwise an IllegalArgumentException names the
	// failed check. A simple graph asks the grapher directly, and the superclass answers for
	// filtered graphs or graphs with inter-graph links.
	checkIsNode(graphic1);
	checkIsNode(graphic2);
	return (isSimpleGraph()) ?
	    grapher.isLinkBetween((IlvGraphic) graphic1, (IlvGraphic) graphic2) :
	    super.isLinkBetween(graphic1, graphic2);	
    }

    /**
     * Stores the property on the graphic itself; the object must be an IlvGraphic.
     */
    public void setProperty (Object graphic, String name, Object value) {
        ((IlvGraphic)graphic).setProperty (name, value);
    }

    /**
     * The constructor uses this to read "__RootModel" from the grapher.
     */
    public Object getProperty (Object graphic, String name) { 
        return ((IlvGraphic)graphic).getProperty (name);
    }

    /**
     * Reads and writes properties on the adapted grapher itself; throws once the grapher is
     * detached.
     */
    public void setProperty (String name, Object value) {
	if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}

        grapher.setProperty(name, value);
    }

    public Object getProperty (String name) {
	if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}

        return grapher.getProperty(name);
    }
    
    public IlvRect boundingBox(Object graphic) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	return managerAdapter.boundingBox(graphic);
    }

    /**
     * Mode 0 divides the width measured under the reference transformer by its zoom factor. For
     * example, a width of 4 at zoom 2 gives 2. A null transformer counts as zoom 1. A zero zoom
     * would divide by zero and throws instead. Mode 1 measures with no transformer, mode 2
     * measures under the reference transformer, and any other mode throws.
     */
    public float getLinkWidth(Object link) {
	IlvLinkImage l = (IlvLinkImage) link;
        
        switch (getCoordinatesMode()) {
            case 0:
		IlvTransformer tv = getReferenceTransformer();
		double zf = 1.0;
		if (tv != null) {
		    zf = tv.zoomFactor();
		}
		if (zf == 0.0) {
		    throw new RuntimeException("Zoom factor is not allowed to be zero. Transformer on reference view: " + tv);
		}
		float result = (float) (l.getLineWidth(tv) / zf);
		return result;
	
            case 1:                
                return l.getLineWidth(null);

            case 2:                
                return l.getLineWidth(getReferenceTransformer());

            default:
                throw new IllegalArgumentException("unsupported coordinates mode: " + 
						   getCoordinatesMode());
        }	
    }

    public int getLinkPointsCount(Object link) {
	return ((IlvLinkImage) link).getPointsCardinal();
    }

    /**
     * Mode 0 computes the points under the reference transformer and maps each one back with the
     * inverse transformer. A null or identity transformer short-cuts to untransformed points. Mode
     * 1 returns untransformed points, and mode 2 leaves them in transformed coordinates.
     */
    public IlvPoint[] getLinkPoints(Object link) {
	IlvLinkImage l = (IlvLinkImage) link;

	switch (getCoordinatesMode()) {	   
            case 0:
		IlvTransformer t = getReferenceTransformer();           
		if (t == null || t.isIdentity()) {
		    return l.getLinkPoints(null);
		}

		IlvPoint[] result = l.getLinkPoints(t);
		int r = l.getPointsCardinal();
		// The inverse is applied in place to each of the getPointsCardinal points of the returned
		// array.
		if (r > 0) {
		    for (int i = 0; i < r; i++) { t.inverse(result[i]); }
		}
	
		return result;

            case 1:                
                return l.getLinkPoints(null);

            case 2:                
                return l.getLinkPoints(getReferenceTransformer());

            default:
                throw new IllegalArgumentException("unsupported coordinates mode: " + getCoordinatesMode());
        }	
    }    

    /**
     * Computes a single point the same way getLinkPoints computes all of them. In mode 0 the point
     * is inverse-mapped unless the transformer is null or the identity.
     */
    public IlvPoint getLinkPointAt(Object link, int index) {
	IlvLinkImage l = (IlvLinkImage) link;
	
        switch (getCoordinatesMode()) {
            case 0:
		IlvTransformer t = getReferenceTransformer();
		IlvPoint point = l.getPointAt(index, t);
	
		if (t != null && !t.isIdentity()) {
		    t.inverse(point);
		}
	
		return point;

            case 1:                
		return l.getPointAt(index, null);

            case 2:                
		return l.getPointAt(index, getReferenceTransformer());

            default:
                throw new IllegalArgumentException("unsupported coordinates mode: " + getCoordinatesMode());
	}
    }

    /**
     * Reshapes the link. If there are no intermediate points and the end
     * points are fixed or missing, the link is straightened. An end point
     * given as null disconnects the link from a free link connector.
     */
    public void reshapeLink(Object modelSpecificLink,
                            IlvPoint fixedSourcePoint, 
                            IlvPoint[] interPoints, 
                            int interOffset,
                            int numInterPoints,
                            IlvPoint fixedTargetPoint,
			    boolean reDraw)
	throws IlvInappropriateLinkException {
	// The public call always passes movePoints as true, so non-fixed end points are moved as well.
	reshapeLinkInternal(modelSpecificLink,
			    fixedSourcePoint,
			    interPoints,
			    interOffset,
			    numInterPoints,
			    fixedTargetPoint,
			    true,
			    reDraw);
    }

    // Performs the reshapeLink logic
    private final void reshapeLinkInternal(Object modelSpecificLink,
                                           IlvPoint fixedSourcePoint, 
                                           IlvPoint[] interPoints, 
                                           int interOffset,
                                           int numInterPoints,
                                           IlvPoint fixedTargetPoint,
					   boolean movePoints,
					   boolean reDraw)
	throws IlvInappropriateLinkException {

	if (grapher == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);	    
	}

	IlvLinkImage link = (IlvLinkImage) modelSpecificLink;
	// A link counts as straight when no intermediate points are given, either as a null array or a
	// zero count.
	boolean isStraight = (interPoints == null || numInterPoints == 0);
	int flags = 0;

	// With link checking on, a link type that cannot be reshaped as requested sets bit 1 for a
	// straight reshape or bit 2 for a reshape with bends.
	if (isLinkCheckEnabled() && 
	    !isReshapeableLink(link, isStraight)) {
	    flags |= (isStraight ? 1 : 2);
	}

	// The connection-point checks run before the flags are tested. Their side effects, such as
	// disconnecting a free connector or attaching a free connector, take place even when an
	// exception is thrown afterwards.
	if (isConnectionPointCheckEnabled()) {
	    flags = checkConnectionPoint(link, fixedSourcePoint, true, flags,reDraw);
	    flags = checkConnectionPoint(link, fixedTargetPoint, false, flags,reDraw);
        }
	    
	if (flags != 0) {
	    throw new IlvInappropriateLinkException(this, null, flags);
	}

	// Straightening is used only when both end points are null or IlvFixedPoint, because moving an
	// end point needs the reshaper. Example: a straight request with a plain source point goes to
	// the reshaper with zero intermediate points, which moves the source end.
	if (isStraight && 
	    (fixedSourcePoint == null || fixedSourcePoint instanceof IlvFixedPoint) &&
	    (fixedTargetPoint == null || fixedTargetPoint instanceof IlvFixedPoint)) {
	    linkStraighter.straighten(link, reDraw);
	} else {
	    linkReshaper.reshape(link, fixedSourcePoint, 
				 interPoints, interOffset, numInterPoints, 
				 fixedTargetPoint, movePoints,reDraw);
	}
    }

    /**
     * Does the connector check. Returns potential flags to indicate a
     * link cannot be reshaped.
     */
    private int checkConnectionPoint(final IlvLinkImage link,
				     final IlvPoint fixedPoint,
				     final boolean fromPoint,
				     int flags,
				     boolean reDraw) {
	// A null or fixed point asks for no movement. A null point additionally disconnects the link
	// from a free link connector that is not a clipping connector. A movable point on a side whose
	// connector is not free sets bit 4, plus 0x20 when the link is pinned there. A movable side
	// with no connector gets one attached.
	if (fixedPoint == null || fixedPoint instanceof IlvFixedPoint) {
	    // non-connected point
	    if (fixedPoint == null) {
		IlvLinkConnector connector = IlvLinkConnector.Get(link, fromPoint);
		if (connector instanceof IlvFreeLinkConnector &&
		    !(connector instanceof IlvClippingLinkConnector)) {
		    linkDisconnector.disconnect(connector, link, fromPoint,reDraw);
		}
	    }
	} else if (!hasMoveableConnectionPoint(link, fromPoint)) {
	    flags |= 4;
	    if (hasPinnedConnectionPoint(link, fromPoint)) {
		flags |= 0x20;            
	    }
	} else {
	    IlvLinkConnector connector = IlvLinkConnector.Get(link, fromPoint);
	    if (connector == null ) {
		final IlvGraphic endNode = fromPoint 
		    ? link.getVisibleFrom() : link.getVisibleTo();
		IlvLinkConnector attachedConnector 
		    = IlvLinkConnector.GetAttached(endNode);
		// If the end node has no connector of its own, a free connector is attached to the node.
		// Otherwise a free link connector is attached for this link end only.
		if (attachedConnector == null) {
		    IlvGraphLayoutUtil.attachFreeConnector(endNode,reDraw);
		} else {
		    IlvGraphLayoutUtil.attachFreeLinkConnector(link, fromPoint,reDraw);
		}
	    }
	}
	return flags;
    }

    private void movePoints(final IlvLinkImage link,
			    final IlvPoint fromPoint,
			    final IlvPoint toPoint) {
	// Mode 1 moves points with no transformer; every other mode uses the reference transformer.
	IlvTransformer transformer 
	    = (getCoordinatesMode() == 1) 
	    ?  null : getReferenceTransformer();

	// Only a non-null, non-fixed end point is moved: the source end at index 0 and the target end
	// at the last index, getPointsCardinal() - 1.
	if (fromPoint != null && 
	    !(fromPoint instanceof IlvFixedPoint)) {
	    link.movePoint(0, fromPoint.x, fromPoint.y , transformer);
	}
	if (toPoint != null && 
	    !(toPoint instanceof IlvFixedPoint)) {
	    link.movePoint(link.getPointsCardinal() - 1, 
			   toPoint.x, 
			   toPoint.y, 
			   transformer);
	}
    }

    /**
     * Links of the one-link or double-link image classes cannot be reshaped at all. For a reshape
     * with bends, a link whose exact class is IlvLinkImage is also rejected, but subclasses are
     * allowed. Example: a plain IlvLinkImage can be straightened but cannot be given bends.
     */
    public boolean isReshapeableLink(Object modelSpecificLink,
                                     boolean straightOnly) {                 
        if (straightOnly) {
            return
                ((oneLinkImageClass == null || 
                  !oneLinkImageClass.isInstance(modelSpecificLink)) &&
                (doubleLinkImageClass == null || 
                 !doubleLinkImageClass.isInstance(modelSpecificLink)));
        } else {
            return
                (modelSpecificLink.getClass() != IlvLinkImage.class &&
                (oneLinkImageClass == null || 
                  !oneLinkImageClass.isInstance(modelSpecificLink)) &&
                (doubleLinkImageClass == null || 
                 !doubleLinkImageClass.isInstance(modelSpecificLink)));
        }
    }

    /**
     * A side is movable when it has no connector or a free link connector.
     */
    public boolean hasMoveableConnectionPoint(Object modelSpecificLink, 
					      boolean fromSide) {
	IlvLinkConnector t = IlvLinkConnector.Get((IlvLinkImage)modelSpecificLink, fromSide);
	return t == null || t instanceof IlvFreeLinkConnector;
    }      

    /**
     * Pinned means a pin link connector that reports a pin for this link side; any other connector
     * returns false.
     */
    public boolean hasPinnedConnectionPoint(Object modelSpecificLink, boolean fromSide) {
	IlvLinkImage l = (IlvLinkImage) modelSpecificLink;
	IlvLinkConnector t = IlvLinkConnector.Get(l, fromSide);
	if (t instanceof IlvPinLinkConnector) {
	    return ((IlvPinLinkConnector) t).getPin(l, fromSide) != null;
	}
	return false;
    }        

    /**
     * Saves the parameters of the layout to named properties on the grapher
     * and on its nodes and links.
     */
    public String saveParametersToNamedProperties(IlvGraphLayout layout,
						  boolean force) {
	// Equivalent to the prefixed overload with an empty prefix.
	return saveParametersToNamedProperties(layout, "", force);
    }

    /**
     * Saves the parameters of the layout to named properties on the grapher
     * and on its nodes and links, using the given prefix.
     */
    public String saveParametersToNamedProperties(IlvGraphLayout layout,
						  String prefix,
						  boolean force) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	graphLayout.setLayout(layout);
	// The manager adapter does the saving; this adapter only checks disposal and binds the layout
	// first.
	return managerAdapter.saveParametersToNamedProperties(graphLayout, 
							      prefix, force);
    }

    /**
     * Saves the parameters to named properties and records the preferred
     * layout of this grapher.
     *
     * @param context The layout provider.
     * @param saveParameters Save the parameters of the underlying layout
     * @param force Passed to saveParametersToNamedProperties.
     * @param toTopGrapher If true, the subgraphs are processed recursively.
     * @return whether a layout has been recorded
     * @see IlvGrapherAdapter#saveParametersToNamedProperties
     * @see IlvGrapherAdapter#loadParametersFromNamedProperties
     * @see IlvGrapherAdapter#loadPreferredLayoutsFromNamedProperties
     */
    public boolean savePreferredLayoutsToNamedProperties(IlvDefaultLayoutProvider context,
							 boolean saveParameters,
							 boolean force,
							 boolean toTopGrapher) {
	// The recursion starts from the root model, whose registry supplies the adapters of nested
	// subgraphs.
	return savePreferredLayouts(context, 
				    LayoutUtil.getRootModel(this),
				    saveParameters, 
				    force, 
				    toTopGrapher);
    }

    /**
     * With toTopGrapher, each subgraph adapter from the root's registry is processed first, depth
     * first. The result is true when any level records a preferred layout.
     */
    private boolean savePreferredLayouts(IlvDefaultLayoutProvider context,
					 IlvGraphModel topLevelGraphModel,
					 boolean saveParameters,
					 boolean force,
					 boolean toTopGrapher) {

	boolean result = false;

	if (toTopGrapher) {
	    Enumeration nodes = getSubgraphs();
	    while (nodes.hasMoreElements()) {
		Object subgraph = nodes.nextElement();
		IlvGraphModel m = topLevelGraphModel.getGraphModel(subgraph);
		if (m instanceof IlvGrapherAdapter) {
		    if (((IlvGrapherAdapter) m).
			savePreferredLayouts(context,
					     topLevelGraphModel,
					     saveParameters,
					     force,
					     true)) {
			result = true;
		    }
		}
	    }
	}
	// Without a layout from the provider for this model, only the subgraphs' result is returned.
	IlvGraphLayout lyt = context.getGraphLayout(this);
	if (lyt == null) {
	    return result;
	}

	if (saveParameters && lyt.supportsSaveParametersToNamedProperties()) {
	    saveParametersToNamedProperties(lyt, "", force);
	}

	// Parameters are saved only when requested and supported by the layout. The preferred layout
	// is recorded in the grapher's parameter control block, created if needed, and that recording
	// alone makes the result true.
	IlvLayoutParamControlBlock block 
	    = IlvLayoutParamControlBlock.GetOrCreate(getGrapher());
	if (block != null) {
	    block.setPreferredLayout(lyt);
	    result = true;
	}
	return result;
    }

    /**
     * Loads the layout parameters from named properties on the grapher
     * and on its nodes and links.
     * @return whether the operation succeeded
     */
    public boolean loadParametersFromNamedProperties(IlvGraphLayout layout) {	
	// Succeeds when the manager adapter returns a non-null layout.
	return (loadParametersInternal(layout, null) != null) ? true : false;
    }

    /**
     * Loads the layout parameters from named properties on the grapher
     * and on its nodes and links.
     * @param prefix The named property prefix in which all named properties
     * for the parameters are stored
     * @return whether the operation succeeded
     */
    public boolean loadParametersFromNamedProperties(IlvGraphLayout layout,
                                                     String prefix) {        
	return (loadParametersInternal(layout, prefix) != null) 
	    ? true : false;
    }

    /**
     * Loads the layout parameters from named properties for a fresh layout instance.
     * @return the loaded layout or null
     */
    public IlvGraphLayout loadParametersFromNamedProperties(String prefix) {
	// The prefix is mandatory here because no layout instance is supplied and the prefix
	// identifies the stored parameters.
	if (prefix == null) {
	    throw new IllegalArgumentException("propertyPrefix cannot be null");
	}
	return loadParametersInternal(null, prefix);	
    }
	
    /**
     * The layout may be null, as in the prefix-only overload, and the manager adapter's result is
     * cast back to IlvGraphLayout.
     */
    private IlvGraphLayout loadParametersInternal(IlvGraphLayout layout, String prefix) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	graphLayout.setLayout(layout);
	return (IlvGraphLayout)
	    managerAdapter.loadParametersInternal(graphLayout, prefix);
    }

    /**
     * Sets the preferred layouts recorded in named properties on the
     * layout provider and optionally loads their parameters.
     *
     * @param layoutProvider The layout provider.
     * @param loadParams loadParameters from named properties
     * @param fromTopLevelGrapher If true, the subgraphs are processed recursively.
     * @return whether parameters have been loaded
     * @see IlvGrapherAdapter#saveParametersToNamedProperties
     * @see IlvGrapherAdapter#loadParametersFromNamedProperties
     * @see IlvGrapherAdapter#savePreferredLayoutsToNamedProperties
     */
    public boolean loadPreferredLayoutsFromNamedProperties(IlvDefaultLayoutProvider layoutProvider,
							   boolean loadParams,
							   boolean fromTopLevelGrapher) {
	// Refused on models created internally by a layout. The provider's layouts for this model, and
	// for its subgraphs when requested, are detached before the preferred layouts are loaded.
	if (layoutProvider == null) {
	    throw new IllegalArgumentException("layoutProvider cannot be null"); 
	}
	if (getOriginatingLayout() != null) {
	    throw new RuntimeException("cannot be called on internally created model: " + this); 
	}
	layoutProvider.detachLayouts(this, fromTopLevelGrapher);
	return loadPreferredLayouts(layoutProvider,
				    LayoutUtil.getRootModel(this),
				    loadParams, 
				    fromTopLevelGrapher);
    }

    /**
     * Subgraphs are processed first, depth first, through the root's registry. This level then
     * reads the grapher's control block, allocates the layout class recorded for the preferred id,
     * and installs it on the provider. It loads its parameters using the id as prefix, then
     * removes the preferred entry and the block itself once the block is empty. The result is true
     * when parameters were loaded at any level.
     */
    private boolean loadPreferredLayouts(IlvDefaultLayoutProvider layoutProvider,
					 IlvGraphModel topLevelGraphModel,
					 boolean loadParams,
					 boolean fromTopLevelGrapher) {

	boolean result = false;

	if (fromTopLevelGrapher) {
	    Enumeration nodes = getSubgraphs();
	    while (nodes.hasMoreElements()) {
		Object subgraph = nodes.nextElement();
		IlvGraphModel m = topLevelGraphModel.getGraphModel(subgraph);
		if (m instanceof IlvGrapherAdapter) {
		    if (m != null &&
			((IlvGrapherAdapter) m).
			loadPreferredLayouts(layoutProvider,
					     topLevelGraphModel,
					     loadParams,
					     true)) {
			result = true;
		    }
		}
	    }
	}
	
	// Without a control block or a preferred id, nothing is recorded for this grapher and only the
	// subgraphs' result is returned.
	IlvGrapher owner = getGrapher();
        IlvLayoutParamControlBlock b 
	    = IlvLayoutParamControlBlock.Get(owner);
	if (b == null) {
	    return result;
	}
	String id = b.getPreferredLayoutId();
	if (id == null) {
	    return result;
	}

        IlvGraphLayout layout 
	    = (IlvGraphLayout) LayoutUtil.AllocateLayoutClass(b.getLayoutName(id));
	if (layout != null) {
	    layoutProvider.setPreferredLayout(this, layout, false, false);
	    if (loadParams && loadParametersFromNamedProperties(layout,id)) {
		result = true;
	    }
	    b.setPreferredLayout(null);
	}
	if (b.isEmpty()) {
	    IlvLayoutParamControlBlock.Remove(owner);
	}
	return result;
    }
    
    /**
     * Removes all layout parameters from their named properties.
     */
    public void removeParametersFromNamedProperties() {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.removeParametersFromNamedProperties();	
    }

    /**
     * Removes the layout parameters stored under the given prefix from
     * their named properties.
     * @param prefix The named property prefix in which all named properties
     * for the parameters are stored
     */
    public void removeParametersFromNamedProperties(String prefix) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.removeParametersFromNamedProperties(prefix);
    }

    /**
     * Removes layout parameters instances recognized by class from their named properties. 
     */
    public void removeParametersFromNamedProperties(Class layoutClass) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.removeParametersFromNamedProperties(layoutClass);
    }

    /**
     * Sets the property prefix (the ID for the parameters) of the preferred
     * layout, if this grapher has a layout parameter control block.
     */
    public void setPreferredLayoutPropertyPrefix(String id) {

	// Does nothing when the grapher has no layout parameter control block.
	IlvLayoutParamControlBlock t 
	    = IlvLayoutParamControlBlock.Get(getGrapher());
	if (t == null) {
	    return;
	}

	t.setPreferredLayoutId(id);
    }    

    /**
     * Returns the preferred layout property prefix (the ID for the parameters) or
     * null.
     */
    public String getPreferredLayoutPropertyPrefix() {	
	IlvLayoutParamControlBlock t
	    = IlvLayoutParamControlBlock.Get(getGrapher());
	if (t == null) {
	    return null;
	}
	return t.getPreferredLayoutId();
    }

    /**
     * Returns the property prefix recorded for the class of the given layout,
     * or null.
     * @return the prefix of the layout class passed as an argument.
     */
    public String getLayoutPropertyPrefix(IlvGraphLayout layout) {
	// Looks up the id by the layout's exact class in the control block, and returns null without
	// one.
	IlvLayoutParamControlBlock t
	    = IlvLayoutParamControlBlock.Get(getGrapher());
	if (t == null) {
	    return null;
	}
	return t.searchLayoutId(layout.getClass());
    }

    @Override
    final int layoutGraph(final Object graphic,
			  final IlvGraphModel sub, 
			  final IlvLayoutProvider provider,
			  final IlvGraphLayout gl,
			  final IlvGraphModel app,
			  final boolean applyToSubgraphs,
			  final boolean reDraw,
			  final boolean updateOwnServerObjects)
	throws IlvGraphLayoutException {

	int result;

	if (gl != null && gl.useAnimateRedraw()) {
	    result = GraphLayoutRecUtil.performRecursiveLayout(sub, graphic, provider, 
						gl, app, applyToSubgraphs, 
						reDraw,updateOwnServerObjects,true);
	    if (updateOwnServerObjects) {
		refreshViews(sub.getGrapher());
	    }	    
	} else {
	    IlvManager grapher = getGrapher();
	    IlvGrapher agrapher = sub.getGrapher();
	    subgraphLayoutApplier.configure(graphic, sub, provider,
					    gl, app, applyToSubgraphs, 
					    reDraw, updateOwnServerObjects);
	    grapher.applyToObject(agrapher, subgraphLayoutApplier, null, updateOwnServerObjects);
	    IlvGraphLayoutException e = subgraphLayoutApplier.getException();
	    if (e != null) {
		throw e;
	    }
	    
	    if (updateOwnServerObjects) {
		refreshViews(agrapher);
	    }
	    result = subgraphLayoutApplier.getResult();
	}
	return result;
    }
    
    /**
     * Invalidates and redraws every view attached to the grapher.
     */
    private final void refreshViews(IlvGrapher grapher) {
	Enumeration e = ((IlvManager) grapher).getViews();
	while (e.hasMoreElements()) {
	    IlvManagerView view = (IlvManagerView) e.nextElement();
	    view.invalidateView();
	    view.reDrawViews();
	}
    }

    @Override
    final void createSubgraphApplier() {
	subgraphLayoutApplier = new SubgraphLayoutApplier();
    }

    @Override
    final void clearSubgraphApplier() {
	subgraphLayoutApplier = null;
    }

    /**
     * Uses the root adapter's grapher and reference view. restoreAndDisableViewCoordinates is the
     * matching undo call.
     */
    public void saveAndEnableViewCoordinates(IlvGrapherAdapter rootAdapter) {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.saveAndEnableViewCoordinates(rootAdapter.getGrapher(), 
						    rootAdapter.getReferenceView()); 
    }

    public void restoreAndDisableViewCoordinates() {
	if (managerAdapter == null) {
	    throw new RuntimeException(DISPOSED_MESSAGE);
	}
	managerAdapter.restoreAndDisableViewCoordinates(); 
    }

    /**
     * With no views, this returns false and leaves the previous lists untouched. Otherwise it
     * reuses the lists and, for each view in order, stores the view and its current mode at the
     * same index and then applies the animation mode.
     */
    private final boolean saveViewsRedrawModes(IlvGrapher grapher, IlvGraphLayout layout, boolean reDraw) {
        boolean saved = false;

        Enumeration e = ((IlvManager) grapher).getViews();
        if (!e.hasMoreElements()) {
            return false;
        }

        if (savedRedrawModes == null) {
            savedRedrawModes = new ArrayList<Integer>(5);
        } else {
            savedRedrawModes.clear();
        }

        if (savedViews == null) {
            savedViews = new ArrayList<IlvManagerView>(5);
        } else {
            savedViews.clear();
        }

        while (e.hasMoreElements()) {
            IlvManagerView v = (IlvManagerView) e.nextElement();
            savedRedrawModes.add(new Integer(v.getRedrawMode()));
            savedViews.add(v);
            prepareViewForAnimation(v, layout, reDraw);
            saved = true;
        }
        return saved;
    }

    /**
     * Restores each view's saved mode by index. A size mismatch between the lists throws. The
     * lists are not cleared afterwards, so a later call reapplies the same modes.
     */
    private final boolean restoreRedrawModes() {
        if (savedViews != null && savedRedrawModes != null) {
            int size = savedViews.size();
            if (size != savedRedrawModes.size()) {
                throw new RuntimeException("Number of views (" + size + 
                                           ") and of redraw modes (" + 
                                           savedRedrawModes.size() +
                                           ") must be equal");
            }   
            for (int i = 0; i < size; i++) {
                ((IlvManagerView) savedViews.get(i)).setRedrawMode(((Integer) savedRedrawModes.get(i)).intValue());
            }
            return true;
        }
        return false;
    }

    public String toString() {
        return super.toString() + " [" + getGrapher() + "]";
    }

    /**
     * Forwards calls to the IlvGraphLayout set last. Apart from setLayout and getLayout, every
     * method dereferences it, so a non-null layout must be set first.
     */
    private class GraphLayout implements IlvLayoutInterface {
	private IlvGraphLayout layout;

	void setLayout(final IlvGraphLayout l) {
	    this.layout = l;
	}

        public Object getLayout() {
	    return layout;
	}

	public int getInstanceId() {
	    return layout.getInstanceId();
	}

	public Object getModel() {
            return layout.getGraphModel();
        }

        public void setCoordinatesMode(int coordinatesMode) {
            layout.setCoordinatesMode(coordinatesMode);
        }

        public int getCoordinatesMode() {
            return layout.getCoordinatesMode();
        }

        /**
         * The model's original coordinates mode is kept in the layout's saved coordinates mode.
         */
        public void setOriginalCoordModeOfModel(int mode) {
            layout.setSavedCoordinatesMode(mode);
        }

        public int getOriginalCoordModeOfModel() {
            return layout.getSavedCoordinatesMode();
        }

	public boolean supportsSaveParametersToNamedProperties() {
            return layout.supportsSaveParametersToNamedProperties();
        }

        /**
         * The manager-level property is the layout's grapher property.
         */
        public IlvNamedProperty createLayoutManagerProperty(String prefix,
							    boolean force) {
            return layout.createLayoutGrapherProperty(prefix, force);
        }
    }

    /**
     * Routes callbacks from the manager adapter back into the enclosing adapter: redraw and
     * preparation, filter-aware event types, model events, subgraph creation and disposal, and
     * transfer of named properties to layouts.
     */
    private class GraphLayoutManagerAdapter extends IlvManagerAdapter {

        GraphLayoutManagerAdapter(IlvManager m, 
				  String stateDescriptionKey, 
				  String layerToUseKey) {
            super(m, stateDescriptionKey, layerToUseKey);
        }

	/**
	 * Unwraps the layout from the interface, and returns null when no interface is given.
	 */
	private IlvGraphLayout saveState(IlvLayoutInterface l) {
	    return (l != null) ? (IlvGraphLayout) l.getLayout() : null;
	}

        protected boolean isDefaultModelClass(Object a) {
            return (a instanceof IlvGrapherAdapter);
        }
    
        protected IlvTransformer getReferenceTransformer() {
            return IlvGrapherAdapter.this.getReferenceTransformer();
        }
	
        protected int getCoordinatesMode() {
            return IlvGrapherAdapter.this.getCoordinatesMode();
        }

	protected void redrawAfterLayout(IlvManager grapher,
					 IlvLayoutInterface layout,
					 boolean reDraw) {
	    // Saved view modes are restored before the final redraw, so that the redraw runs with each
	    // view's own mode.
	    if (animateRedraw) {
		IlvGrapherAdapter.this.restoreRedrawModes();
	    }
	    IlvGrapherAdapter.this.redrawAfterLayout((IlvGrapher) grapher, saveState(layout), reDraw);
	}

	protected void prepareManager(IlvManager grapher,
				      IlvLayoutInterface layout,
				      boolean reDraw) {
	    IlvGrapherAdapter.this.prepareGrapher((IlvGrapher) grapher, 
						  saveState(layout),
						  reDraw);
	}

	/**
	 * The internal filter is installed through setFilter, which fires no structure event for it.
	 */
	public void addLayer(IlvManagerLayer layer) {
	    super.addLayer(layer);
	    if (IlvGrapherAdapter.this.filter == null) { 
		IlvGrapherAdapter.this.setFilter(new IlvGraphFilterForLayersOnly());
	    }
	}

        public synchronized boolean removeAllLayers() {
            // The field is cleared directly because setFilter(null) is ignored while the internal
            // filter is active.
            if (IlvGrapherAdapter.this.filter instanceof IlvGraphFilterForLayersOnly) { 
		IlvGrapherAdapter.this.filter = null;
	    }
            return super.removeAllLayers();
        }

        protected int getStructureChangedEventType() {
            return 1;
        }

        protected int getGeometryChangedEventType() {
            return 2;
        }

        /**
         * Starts from 1, the structure-changed value, and adds 4 for a node or 0x10 for an
         * accepted link. Example: an added node yields 5. Other objects return -1.
         */
        protected int getEventTypeWhenAdding(Object graphic) {
            int result = 1;
	    boolean setEventType = false;

	    if (IlvGrapherAdapter.this.isNode(graphic)) {
		result |= 4;
		setEventType = true;
	    } else if (IlvGrapherAdapter.this.isAcceptedLink(graphic)) {
		result |= 0x10;
		setEventType = true;
	    }

	    return setEventType ? result : -1;
	}

        /**
         * Adds 0x20 for link images and 8 for any other object. Example: a removed link yields
         * 0x21, that is 33.
         */
        protected int getEventTypeWhenRemoving(Object graphic) {
            int result = 1;
	    boolean setEventType = false;

	    if (isLinkImage(graphic)) {
		result |= 0x20;
		setEventType = true;
	    } else {
		result |= 8;
		setEventType = true;
	    }

	    return setEventType ? result : -1;
	}

	private boolean isLinkImage(Object object) {
	    return object instanceof IlvLinkImage;
	}

        /**
         * Starts from 2, the geometry-changed value, and adds 0x40 for a node or 0x80 for an
         * accepted link. Example: a moved node yields 0x42. Other objects return -1.
         */
        protected int getEventTypeWhenChangingGeometry(Object graphic) {
            int result = 2;
	    boolean setEventType = false;

	    if (IlvGrapherAdapter.this.isNode(graphic)) {
		setEventType = true;
		result |= 0x40;
	    } else if (IlvGrapherAdapter.this.isAcceptedLink(graphic)) {
		setEventType = true;
		result |= 0x80;
	    }

            return setEventType ? result : -1;
        }

        /**
         * The superclass handles the object first; a newly added grapher then gets a model through
         * getGraphModel.
         */
        protected void objectAdded(Object o, boolean adjusting) {
            super.objectAdded(o, adjusting);
            if (o instanceof IlvGrapher) {
                IlvGrapherAdapter.this.getGraphModel(o);
            }
        }

        protected void objectRemoved(Object o, boolean adjusting) {
            // The subgraph's model is found in the root's registry and disposed before the
            // superclass handles the removal.
            if (o instanceof IlvGrapher) {
                IlvGraphModel sm = LayoutUtil.getRootModel(IlvGrapherAdapter.this).getExistingGraphModel(o);
                if (sm != null) {
                    sm.dispose();
                }
            }
            super.objectRemoved(o, adjusting);
        }

        protected void fireModelEvent(Object range, int type,
                                      boolean isAdjusting) {
            IlvGrapherAdapter.this.fireGraphModelEvent(range, type, isAdjusting);
        }

        protected void adjustmentEnd() {
            IlvGrapherAdapter.this.adjustmentEnd();
        }

        /**
         * Collapsing or expanding changes whether this grapher counts as a subgraph of its parent,
         * because isSubgraph tests isCollapsed. The parent model therefore gets a structure event
         * of type 1.
         */
        public void managerCollapsed(ManagerExpansionEvent e) {
            registerListeners();
        }

        public void managerExpanded(ManagerExpansionEvent e) {
            registerListeners();
        }

        private void registerListeners() {
            IlvGraphModel parent = IlvGrapherAdapter.this.getParentModel();
            if (parent != null) {
                boolean adjusting = false;
                if (parent.getGrapher() != null) {
                    // The event uses the parent grapher's adjusting state, and a detached parent
                    // counts as not adjusting.
                    adjusting = ((IlvManager) parent.getGrapher()).isContentsAdjusting();
                }
                parent.fireGraphModelEvent(
                    null, 
                    1,
                    adjusting);
            }
        }

	protected Object allocateLayoutClass(String className) {
	    return LayoutUtil.AllocateLayoutClass(className);
	}

	/**
	 * The grapher property stored under the prefix is transferred first. Then each node of the
	 * model, and afterwards each link, transfers its property stored under the derived node or
	 * link name, falling back to a property stored directly under the prefix. Finally every
	 * property under the prefix is removed from the manager.
	 */
	protected void transferNamedPropertyToLayout(String prefix,
						     IlvManager grapher,
						     Object layout) {
	    IlvGraphLayout lobj = (IlvGraphLayout) layout;

	    IlvGraphLayoutGrapherProperty g 
		= (IlvGraphLayoutGrapherProperty)
		((IlvGraphic) grapher).getNamedProperty(prefix);
	    if (g != null) {
		g.transfer(lobj);
	    }
        String nodePropertyPrefix = LayoutParametersUtil.GetNodePropertyName(prefix);
        String linkPropertyPrefix = LayoutParametersUtil.GetLinkPropertyName(prefix);
	    // getNodes and getLinks apply the filter and layers, so objects outside the model get no
	    // parameters transferred.
	    Enumeration e = IlvGrapherAdapter.this.getNodes();
	    while (e.hasMoreElements()) {
		IlvGraphic node = (IlvGraphic) e.nextElement();
		IlvNamedProperty n = node.getNamedProperty(nodePropertyPrefix);
		if (n instanceof IlvGraphLayoutNodeProperty) {
		    ((IlvGraphLayoutNodeProperty) n).transfer(lobj, node);            
		} else {
		    IlvNamedProperty prop = node.getNamedProperty(prefix);
		    if (prop != null && prop instanceof IlvGraphLayoutNodeProperty) {
			((IlvGraphLayoutNodeProperty) prop).transfer(lobj, node);
		    }
		}
	    }
	    e = IlvGrapherAdapter.this.getLinks();
	    while (e.hasMoreElements()) {
		IlvGraphic link = (IlvGraphic) e.nextElement();
		IlvNamedProperty p = link.getNamedProperty(linkPropertyPrefix);
		if (p instanceof IlvGraphLayoutLinkProperty) {
		    ((IlvGraphLayoutLinkProperty) p).transfer(lobj, link);
		} else {
		    IlvNamedProperty prop = link.getNamedProperty(prefix);
		    if (prop instanceof IlvGraphLayoutLinkProperty) {
			((IlvGraphLayoutLinkProperty) prop).transfer(lobj, link);
		    }
		}
	    }
	    removeNamedPropertyFromManager(prefix);
	}
	    
	protected void attachIfNotAlreadyAttached(Object layout) {
	    // The model's internal checking is switched off only for the duration of attach and then
	    // set back to its previous value. attach is skipped when the layout already uses this
	    // model.
	    boolean isModelCheckingNeeded = 
	     	IlvGrapherAdapter.this.isInternalGraphModelChecking();
	    
	    IlvGrapherAdapter.this.setInternalGraphModelChecking(false);

	    IlvGraphLayout lobj = (IlvGraphLayout) layout;
	    if (lobj.getGraphModel() != IlvGrapherAdapter.this) {
		lobj.attach(IlvGrapherAdapter.this);
	    }
	    IlvGrapherAdapter.this.
		setInternalGraphModelChecking(isModelCheckingNeeded);
	}

	/**
	 * Gives each node and link of the model (after filter and layers) a property made by the
	 * layout under the derived node or link name.
	 */
	protected void createLayoutProperties(Object layout,
					      String prefix,
					      boolean force) {
	    IlvGraphLayout lobj = (IlvGraphLayout) layout;

        String nodePropertyPrefix = LayoutParametersUtil.GetNodePropertyName(prefix);
        String linkPropertyPrefix = LayoutParametersUtil.GetLinkPropertyName(prefix);

	    Enumeration e = IlvGrapherAdapter.this.getNodes();
	    while (e.hasMoreElements()) {
		IlvGraphic node = (IlvGraphic) e.nextElement();
		node.setNamedProperty(
            lobj.createLayoutNodeProperty(nodePropertyPrefix, node, force));
	    }
	    e = IlvGrapherAdapter.this.getLinks();
	    while (e.hasMoreElements()) {
		IlvGraphic it = (IlvGraphic) e.nextElement();
		it.setNamedProperty(
            lobj.createLayoutLinkProperty(linkPropertyPrefix, it, force));
	    }
	}

	/**
	 * Disposes and removes the grapher property under the prefix, then scans every object of the
	 * grapher, not only model members. Each layout property under the derived node name, the
	 * derived link name or the bare prefix is disposed and removed. Any other property type found
	 * under one of those names leaves it in place and makes the result false.
	 */
	protected boolean removeNamedPropertyFromManager(String prefix) {
	    boolean totalRemoved = true;
	    IlvGrapher grapher = IlvGrapherAdapter.this.getGrapher();
	    IlvNamedProperty g 
		= ((IlvGraphic) grapher).getNamedProperty(prefix);
	    if (g != null) {
		if (g instanceof IlvGraphLayoutGrapherProperty) {
		    ((IlvGraphLayoutGrapherProperty) g).
			dispose(IlvGrapherAdapter.this);
		    ((IlvGraphic) grapher).removeNamedProperty(prefix);
		} else {
		    totalRemoved = false;
		}
	    }
	    IlvGraphicEnumeration bag =((IlvManager) grapher).getObjects();

        String nodePropertyPrefix = LayoutParametersUtil.GetNodePropertyName(prefix);
        String linkPropertyPrefix = LayoutParametersUtil.GetLinkPropertyName(prefix);

	    while (bag.hasMoreElements()) {
		IlvGraphic graphic = bag.nextElement();
		IlvNamedProperty p
        	= graphic.getNamedProperty(nodePropertyPrefix);
        if (p != null) {
		    if (p instanceof IlvGraphLayoutNodeProperty) {
			((IlvGraphLayoutNodeProperty) p).
			    dispose(IlvGrapherAdapter.this);
                graphic.removeNamedProperty(nodePropertyPrefix);
            } else {
                totalRemoved = false;
		    }
		}
        p = graphic.getNamedProperty(linkPropertyPrefix);
		if (p != null) {
		    if (p instanceof IlvGraphLayoutLinkProperty) {
			((IlvGraphLayoutLinkProperty) p).
			    dispose(IlvGrapherAdapter.this);
                graphic.removeNamedProperty(linkPropertyPrefix);
            } else {
                totalRemoved = false;
		    }
		}
		// properties stored directly under the prefix
		p = graphic.getNamedProperty(prefix);
		if (p != null) {
		    if (p instanceof IlvGraphLayoutNodeProperty) {
			((IlvGraphLayoutNodeProperty) p).
			    dispose(IlvGrapherAdapter.this);
			graphic.removeNamedProperty(prefix);
		    } else if (p instanceof IlvGraphLayoutLinkProperty) {
			((IlvGraphLayoutLinkProperty) p).
			    dispose(IlvGrapherAdapter.this);
			graphic.removeNamedProperty(prefix);
		    } else if (!(p instanceof IlvGraphLayoutGrapherProperty)) {
			totalRemoved = false;
		    }
		}
	    }
	    return totalRemoved;
	}
    }

    /**
     * Holds the reshape arguments in fields so that apply, called back by applyToObject, can read
     * them.
     */
    private class LinkReshaper implements IlvApplyObject {
        private IlvPoint fixedSourcePoint;
        private IlvPoint fixedTargetPoint;
        private IlvPoint[] interPoints;
	private int startIndex;
	private int pointCount;

	/**
	 * Sets the intermediate points first. When the arg is non-null, which reshape arranges by
	 * passing itself when apply is true, the end points are moved as well.
	 */
	public final void apply(IlvGraphic graphic,
				Object arg) {
	    IlvLinkImage link = (IlvLinkImage) graphic;
	    link.setIntermediateLinkPoints(interPoints, 
					   startIndex,
					   pointCount);
	    if (arg != null ) {
		movePoints(link, fixedSourcePoint, fixedTargetPoint);
	    } 
	}

	final void reshape(IlvLinkImage link,
			   IlvPoint fixedSourcePoint, 
			   IlvPoint[] interPoints, 
			   int interOffset,
			   int numInterPoints,
			   IlvPoint fixedTargetPoint,
			   boolean apply,
			   boolean reDraw) {

	    this.fixedSourcePoint = fixedSourcePoint;
	    this.interPoints = interPoints;
	    this.startIndex = interOffset;
	    this.pointCount = numInterPoints;
	    this.fixedTargetPoint = fixedTargetPoint;

	    // In mode 2 the end points and intermediate points are mapped with the inverse reference
	    // transformer in place, so the caller's point objects are changed.
	    if (getCoordinatesMode() == 2) {
		IlvTransformer t = getReferenceTransformer();
		if (t != null && !t.isIdentity()) {
		    if (this.fixedSourcePoint != null) {
			t.inverse(this.fixedSourcePoint);
		    }
		    if (this.fixedTargetPoint != null) {
			t.inverse(this.fixedTargetPoint);
		    }
		    // Touches only the points from interOffset through interOffset + numInterPoints - 1 of
		    // the array.
		    for (int i = startIndex; i < startIndex + pointCount; i++) {
			t.inverse(this.interPoints[i]);
		    }
		}
	    }

	    ((IlvManager) grapher).applyToObject(link, 
						 this, 
						 apply ? this : null,
						 reDraw);
	}
    }

    /**
     * Removes all intermediate points. A link with two points or fewer is left alone, since it has
     * no bends.
     */
    private class LinkStraighter implements IlvApplyObject {

	public final void apply(IlvGraphic link,
				Object arg) {
	    ((IlvLinkImage) link).setIntermediateLinkPoints(null, 0, 0);
	}

	final void straighten(IlvLinkImage link, boolean reDraw) {
	    if (link.getPointsCardinal() > 2) {
		((IlvManager) grapher).applyToObject(link, this, null, 
						     reDraw);
	    }
	}
    }

    /**
     * The connector travels as the apply argument; the side is stored in a field before
     * applyToObject runs.
     */
    private class LinkDisconnector implements IlvApplyObject {
	private boolean fromSide;
	
	public final void apply(IlvGraphic link, Object obj) {
	    ((IlvFreeLinkConnector) obj).disconnectLink((IlvLinkImage) link, fromSide);
	}

	void disconnect(IlvLinkConnector connector, 
			IlvLinkImage linkImage, 
			boolean fromSide,
			boolean reDraw) {
	    this.fromSide = fromSide;
	    ((IlvManager) grapher).applyToObject(linkImage,
						 linkDisconnector,
						 connector,
						 reDraw);
	}
    }

    /**
     * Runs a layout inside applyToObjects and keeps any IlvGraphLayoutException for
     * rethrowException.
     */
    private class LayoutApplier implements IlvApplyObjects {
	private IlvGraphLayout layout;
	private IlvGraphLayoutException exception;

	void setLayout(IlvGraphLayout layout) {
	    this.layout = layout;
	    // Clearing the exception makes sure that an earlier failure is not reported for this run.
	    this.exception = null;
	}

	void rethrowException() throws IlvGraphLayoutException {
	    // Both fields are cleared before the throw, so the applier does not keep the layout or a
	    // stale exception.
	    final IlvGraphLayoutException e = this.exception;
	    this.exception = null;
	    this.layout = null;
	    if (e != null) {
		throw e;
	    }
	}

	public void apply(IlvGraphicVector obj, Object arg) {
	    try {
		// The layout itself redraws nothing, because applyToObjects receives the caller's reDraw
		// flag.
		layout.layout(false);
	    } catch  (IlvGraphLayoutException e) {
		exception = e;
	    }
	}
    }

    /**
     * Carries the arguments of one recursive subgraph layout into apply and keeps its result and
     * any exception for layoutGraph.
     */
    private class SubgraphLayoutApplier implements IlvApplyObject {
	private IlvGraphLayoutException exception;
	private int result;
	private Object topObject;
	private IlvGraphModel model;
	private IlvLayoutProvider provider;
	private IlvGraphLayout layout;
	private IlvGraphModel targetModel;
	private boolean layoutAllLevels;
	private boolean redrawAfter;
	private boolean updateViews;

	void configure(final Object topObject,
		       IlvGraphModel model,
		       IlvLayoutProvider provider,
		       IlvGraphLayout layout,
		       IlvGraphModel targetModel,
		       boolean layoutAllLevels,
		       boolean redrawAfter,
		       boolean updateViews) {
	    this.topObject = topObject;
	    this.model = model;
	    this.provider = provider;
	    this.layout = layout;
	    this.targetModel = targetModel;
	    this.layoutAllLevels = layoutAllLevels;
	    this.redrawAfter = redrawAfter;
	    this.updateViews = updateViews;
	    this.exception = null;
	}

	IlvGraphLayoutException getException() {
	    return exception;
	}

	int getResult() {
	    return result;
        }

	/**
	 * After the recursive layout succeeds, the constant-mode frame auto margin is adjusted for the
	 * top object; a layout exception skips that step and is stored.
	 */
	public void apply(IlvGraphic graphic, Object obj) {
	    try {
		result = GraphLayoutRecUtil.performRecursiveLayout(model, topObject, 
							   provider, layout, 
							   targetModel, 
							   layoutAllLevels, 
							   redrawAfter,
							   updateViews,
							   true);
		LayoutUtil.fixConstantModeManagerFrameAutoMargin(IlvGrapherAdapter.this, topObject);
	    } catch (IlvGraphLayoutException e) {
		exception = e;
	    }
	}
    }

    /**
     * Marker subclass with no body. Its type alone lets the adapter tell the internal layer filter
     * apart from a user filter.
     */
    private final class IlvGraphFilterForLayersOnly extends IlvLayoutGraphicFilter {}

    private final class IlvSubgraphsEnumeration extends IlvGraphElementEnumeration {

        IlvSubgraphsEnumeration(IlvGraphicEnumeration graphicEnumeration) {
            super(graphicEnumeration);
        }

        /**
         * Keeps child graphers that are nodes and not collapsed; the base class then applies the
         * filter.
         */
        protected final boolean isElement(IlvGraphic graphic) {
	    return graphic instanceof IlvGrapher 
		&& grapher.isNode(graphic)
		&& !((IlvGrapher) graphic).isCollapsed();
        }
    }

    /**
     * Graphic enumerations for links and nodes.
     */
    private final class IlvNodesEnumeration extends IlvGraphElementEnumeration {

        IlvNodesEnumeration(IlvGraphicEnumeration graphicEnumeration) {
            super(graphicEnumeration);
        }

        protected final boolean isElement(IlvGraphic graphic) {
	    // Relies on the grapher's node test, and the base class adds the filter.
	    return grapher.isNode(graphic);
        }
    }

    private final class IlvLinksEnumeration extends IlvGraphElementEnumeration {

	private boolean noInterGraphLinks;

        IlvLinksEnumeration(IlvGraphicEnumeration graphicEnumeration) {
            super(graphicEnumeration);
	    // Computed once at construction. When the grapher has no inter-graph links, the per-link
	    // bag check is skipped.
	    noInterGraphLinks = (grapher.getInterGraphLinksCount() == 0);
        }

        protected final boolean isElement(IlvGraphic graphic) {
	    return grapher.isLink(graphic) && 
		(noInterGraphLinks || !spansGraphicBags((IlvLinkImage) graphic));
        }
    }    

    private final class IlvNodesAndLinksEnumeration extends IlvGraphElementEnumeration {

	private boolean noInterGraphLinks;

        IlvNodesAndLinksEnumeration(IlvGraphicEnumeration graphicEnumeration) {
            super(graphicEnumeration);
	    noInterGraphLinks = (grapher.getInterGraphLinksCount() == 0);
        }

        protected final boolean isElement(IlvGraphic graphic) {
            // Because && binds tighter than ||, nodes always pass, and links pass only when they
            // do not cross graphic bags or the grapher has no inter-graph links.
            return 
                grapher.isNode(graphic) || 
                grapher.isLink(graphic) && 
		((noInterGraphLinks) || !spansGraphicBags((IlvLinkImage) graphic));
        }        
    }

    /**
     * Looks one element ahead. hasMoreElements finds and holds the next graphic that passes both
     * isElement and the filter, so repeated calls do not skip anything. nextElement hands over the
     * held graphic and clears it, and throws NoSuchElementException when the source is exhausted.
     * The filter is read at each step, so changing it mid-enumeration affects the remaining
     * elements.
     */
    private abstract class IlvGraphElementEnumeration implements Enumeration {

        private IlvGraphicEnumeration graphicEnumeration;
        private IlvGraphic nextGraphic;

        IlvGraphElementEnumeration(IlvGraphicEnumeration graphicEnumeration) {
            this.graphicEnumeration = graphicEnumeration;
        }

        public final boolean hasMoreElements() {
            if (nextGraphic != null) {
                return true;
            }
            while (graphicEnumeration.hasMoreElements()) {
                nextGraphic = graphicEnumeration.nextElement();
                if (isElement(nextGraphic) && 
                    (filter == null || filter.accept(nextGraphic, IlvGrapherAdapter.this))) {
                    return true;
                }
            }
            nextGraphic = null;
            return false;
        }

        protected abstract boolean isElement(IlvGraphic graphic);

        public final Object nextElement() {
            if (hasMoreElements()) {
                Object result = nextGraphic;
                nextGraphic = null;
                return result;
            } else {
                throw new NoSuchElementException("IlvGraphElementEnumeration");
            }
        }
    }
    
    /**
     * Yields the node's incoming links that the filter accepts, lie in the node's graphic bag and
     * do not cross bags. For a collapsed manager node in a grapher with inter-graph links, it also
     * yields inter-graph links whose visible target is the node but whose real target is not, that
     * is, links ending inside the collapsed node. The next link is always computed ahead by
     * advance.
     */
    private final class IlvLinksToEnumeration implements Enumeration {
	IlvGraphic node;
	IlvGraphicEnumeration links;
	IlvGraphicEnumeration interGraphLinks = null;
	IlvLinkImage nextLink;
	boolean includeInterGraph;

        IlvLinksToEnumeration(IlvGrapher grapher, IlvGraphic node) {
	    this.node = node;
            this.links = grapher.getLinksTo(node);

	    // inter-graph links are only considered for a collapsed subgraph
	    includeInterGraph = grapher.getInterGraphLinksCount() > 0 &&
		(node instanceof IlvManager &&
		 (((IlvManager) node).
		  isCollapsed()));
	    if (includeInterGraph) {
		interGraphLinks = grapher.getInterGraphLinks();
	    }
	    advance();
        }

	private void advance() {
	    while (links.hasMoreElements()) {
		nextLink = (IlvLinkImage) links.nextElement();
		if ((filter == null || 
		     filter.accept(nextLink,
				   IlvGrapherAdapter.this)) &&
		    ((IlvGraphic) nextLink).getGraphicBag() == node.getGraphicBag() &&
		    !spansGraphicBags(nextLink)) {
		    return;
		}
	    }
	    if (includeInterGraph) {
		while (interGraphLinks.hasMoreElements()) {
		    nextLink = (IlvLinkImage) interGraphLinks.nextElement();
		    if ((filter == null || 
			 filter.accept(nextLink,
				       IlvGrapherAdapter.this)) && 
			    ((IlvGraphic) nextLink).getGraphicBag() == node.getGraphicBag()) {
			// getTo differing from getVisibleTo shows that the link really ends inside the
			// collapsed node and is drawn to it.
			if (nextLink.getTo() != node && nextLink.getVisibleTo() == node && 
			    !spansGraphicBags(nextLink)) {
			    return;
			}
		    }
		}
	    }
	    // A null nextLink marks the end, and hasMoreElements checks only that.
	    nextLink = null;
	}

        public final boolean hasMoreElements() {
            return nextLink != null;
        }

        public final Object nextElement() {
            if (nextLink != null) {
		Object result = nextLink;
		advance();
                return result;
            } 
            throw new NoSuchElementException("IlvLinksToEnumeration");
        }
    }
    
    /**
     * Mirror of IlvLinksToEnumeration for outgoing links. For a collapsed manager node it adds
     * inter-graph links whose visible source is the node but whose real source is not.
     */
    private final class IlvLinksFromEnumeration implements Enumeration {
	IlvGraphic node;
	IlvGraphicEnumeration links;
	IlvGraphicEnumeration interGraphLinks = null;
	IlvLinkImage nextLink;
	boolean includeInterGraph;

        IlvLinksFromEnumeration(IlvGrapher grapher, IlvGraphic node) {
	    this.node = node;
            this.links = grapher.getLinksFrom(node);
	    // inter-graph links are only considered for a collapsed subgraph
	    includeInterGraph = grapher.getInterGraphLinksCount() > 0 &&
		(node instanceof IlvManager &&
		 (((IlvManager) node).isCollapsed()));
	    if (includeInterGraph) {
		interGraphLinks = grapher.getInterGraphLinks();
	    }
	    advance();
        }

	private void advance() {
	    while (links.hasMoreElements()) {
	       nextLink = (IlvLinkImage) links.nextElement();
	       if ((filter == null || 
		    filter.accept(nextLink,
				  IlvGrapherAdapter.this)) &&
		   ((IlvGraphic) nextLink).getGraphicBag() == node.getGraphicBag() &&
		   !spansGraphicBags(nextLink)) {
		   return;
	       }
	    }
	    if (includeInterGraph) {
		while (interGraphLinks.hasMoreElements()) {
		    nextLink = (IlvLinkImage) interGraphLinks.nextElement();
		    if ((filter == null || 
			 filter.accept(nextLink,
				       IlvGrapherAdapter.this)) && 
			    ((IlvGraphic) nextLink).getGraphicBag() == node.getGraphicBag()) {
			if (nextLink.getFrom() != node &&
			    nextLink.getVisibleFrom() == node && 
			    !spansGraphicBags(nextLink)) {
			    return;
			}
		    }
		}
	    }
	    // Reached when both passes are exhausted, which ends the enumeration.
	    nextLink = null;
	}

        public final boolean hasMoreElements() {
            return nextLink != null;
        }

        public final Object nextElement() {
            if (nextLink != null) {
		Object result = nextLink;
		advance();
                return result;
            }
            throw new NoSuchElementException("IlvLinksFromEnumeration");
        }
    }    

    /**
     * Used only for simple graphs. Each link of the node yields its opposite end, and self-loops
     * and null ends are skipped. A neighbor joined by several links is returned once per link.
     */
    private final class IlvNeighborsEnumerationWhenHasSameAdjacencies implements Enumeration {
	private IlvGraphicEnumeration edges;
	private IlvGraphic nextNeighbor;
	private IlvGraphic node;

	public IlvNeighborsEnumerationWhenHasSameAdjacencies(IlvGraphic node) {
	    if (node == null) {
		throw new IllegalArgumentException("node cannot be null");
	    }
	    this.node = node;
	    // The grapher's own link list is used, without filtering, which matches the model only
	    // because the graph is simple.
	    this.edges = grapher.getLinks(node);
	}

	public boolean hasMoreElements() {
	    if (nextNeighbor != null) {
		return true;
	    }
	    if (edges != null) {
		while (edges.hasMoreElements()) {
		    IlvLinkImage link =  (IlvLinkImage) edges.nextElement();
		    if (link != null) {
			nextNeighbor = link.getOpposite(node);
			if (nextNeighbor != null && nextNeighbor != node) {
			    return true;
			}
		    }
		}
	    }
	    nextNeighbor = null;
	    return false;
	}

	public Object nextElement() {
	   if (hasMoreElements()) {
	       IlvGraphic result = nextNeighbor;
	       nextNeighbor = null;
	       return result;
	   } else {
	       throw new NoSuchElementException("no more element");
	   }
	}
    }

    private final class IlvInterGraphLinksEnumeration extends IlvGraphElementEnumeration {

        IlvInterGraphLinksEnumeration(IlvGraphicEnumeration graphicEnumeration) {
            super(graphicEnumeration);
        }

        /**
         * Keeps grapher links that cross graphic bags; the base class then applies the filter.
         */
        protected final boolean isElement(IlvGraphic graphic) {
	    return grapher.isLink(graphic) &&
		spansGraphicBags((IlvLinkImage) graphic);
        }
    }
}
