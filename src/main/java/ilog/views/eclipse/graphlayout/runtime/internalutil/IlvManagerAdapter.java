package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerExpansionEvent;
import ilog.views.event.ManagerExpansionListener;
import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.event.ManagerViewsChangedEvent;
import ilog.views.event.ManagerViewsChangedListener;
import ilog.views.event.ObjectBBoxChangedEvent;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.event.ObjectLayerChangedEvent;
import ilog.views.event.ObjectRemovedEvent;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is an abstract adapter mapping the <code>ilog.views.IlvManager</code> API to more generic structure
 * and geometry methods.
 * <p>
 * This is an abstract class because parts of the implemented methods merely act as a thin layer of adaption to
 * abstract methods of the class.
 */
public abstract class IlvManagerAdapter
	implements
		ManagerContentChangedListener,
		ManagerLayerListener,
		ManagerViewsChangedListener,
		TransformerListener,
		ManagerExpansionListener {

	/**
	 * Special event type used in {@link #getEventTypeWhenAdding(Object)},
	 * {@link #getEventTypeWhenRemoving(Object)} and
	 * {@link #getEventTypeWhenChangingGeometry(Object)}. This type can be
	 * returned if an event should neither be fired by {@link #objectAdded(Object, boolean)}
	 * upon adding an object to the model, nor by
	 * {@link #objectRemoved(Object, boolean)} upon removing an object from the model,
	 * nor a geometry changed event when {@link #objectGeometryChanged(Object, boolean)}
	 * is called.
	 */
	public static final int DONT_FIRE_EVENT = -1;

	// message in exception when operations
	// run after this object has been disposed
	private static final String disposedMessage = "This object has been disposed and cannot be used";

	/**
	 * Instance of IlvManager this adapter has been designed for
	 */
	private IlvManager manager;

	/**
	 * The coordinates mode used while a layout is running.
	 */
	private int coordinatesMode = 0;

	// the default view. It can be maintained for
	// performances.
	private IlvManagerView defaultView;

	/**
	 * Set by setReferenceView and cleared by setReferenceTransformerInternal. The two are never
	 * set at the same time by these setters.
	 */
	private IlvManagerView referenceView;

	private IlvTransformer referenceTransformer;

	// buffer transformer
	private IlvTransformer cachedTransformer;

	// buffer default transformer, the identity.
	private IlvTransformer identityTransformer = new IlvTransformer();

	/**
	 * True between beforeLayout and afterLayout. While it is true, the reference transformer is
	 * computed once and then reused.
	 */
	private boolean inLayout = false;

	/**
	 * A single reusable instance, so translateTo is not reentrant: the offsets are fields that are
	 * overwritten on every call.
	 */
	private ObjectTranslator objectTranslator = new ObjectTranslator();

	// value of coordinatesMode before calling
	// saveAndEnableViewCoordinates()
	private int savedCoordinatesMode;

	// value of referenceView before calling
	// saveAndEnableViewCoordinates()
	private IlvManagerView savedReferenceView;

	// value of referenceTransformer before calling
	// saveAndEnableViewCoordinates()
	private IlvTransformer savedReferenceTransformer;

	// value of cachedTransformer before calling
	// saveAndEnableViewCoordinates()
	private IlvTransformer savedCachedTransformer;

	// counter of nested beforeLayout/afterLayout
	// pairs.
	private int layoutDepth;

	// marker to mark a layer as a layer used by
	// a model.
	// its value is Boolean.TRUE
	private static final Boolean layerMarker = Boolean.TRUE;

	/**
	 * Null means no layer is selected and the model covers every layer of the manager. Otherwise
	 * it holds the used IlvManagerLayer objects, each marked with layerPropertyName.
	 */
	private Vector layers;

	// determine whether objects on the layers will be notified. When false, a
	// structure changed event is sent instead
	private boolean fullLayerNotification = true;

	/**
	 * Prefix of the manager properties storing the layout states
	 */
	private String propertyPrefix;

	/**
	 * Used to mark layers as used or not
	 */
	private String layerPropertyName;

	/**
	 * Creates an instance of this class for the given <code>IlvManager</code>,
	 * with <code>IlvManagerLayer</code>s as the structuring container units.
	 * 
	 * @param manager
	 *            The <code>IlvManager</code> object to which this adapter
	 *            will be attached.
	 * @param propertyPrefix
	 *            prefix of the manager properties storing the layout states
	 * @param layerPropertyName
	 *            name of the layer property marking the used layers
	 */
	public IlvManagerAdapter(IlvManager manager, String propertyPrefix, String layerPropertyName) {
		// Listeners are registered right away, so the adapter receives manager events from
		// construction on.
		if (manager == null) {
			throw new IllegalArgumentException("the manager argument cannot be null");
		}
		this.manager = manager;
		this.propertyPrefix = propertyPrefix;
		this.layerPropertyName = layerPropertyName;
		registerListeners();
	}

	/**
	 * Returns the <code>IlvManager</code> encapsulated by this object.
	 */
	public IlvManager getManager() {
		return manager;
	}

	/**
	 * Returns true if the given model is of the default model class.
	 * 
	 * @param namedPropertyValue
	 */
	protected abstract boolean isDefaultModelClass(Object namedPropertyValue);

	private void registerListeners() {
		// Each listener is removed before it is added, so registering twice never produces
		// duplicate notifications.
		manager.removeManagerContentChangedListener(this);
		manager.addManagerContentChangedListener(this);

		manager.removeManagerLayerListener(this);
		manager.addManagerLayerListener(this);

		manager.removeManagerViewsListener(this);
		manager.addManagerViewsListener(this);

		manager.removeManagerExpansionListener(this);
		manager.addManagerExpansionListener(this);

		// Each existing view gets a transformer listener. Views added later are handled by
		// attachView.
		Enumeration enumb = manager.getViews();
		if (enumb != null) {
			while (enumb.hasMoreElements()) {
				IlvManagerView view = (IlvManagerView) enumb.nextElement();
				view.removeTransformerListener(this);
				view.addTransformerListener(this);
			}
		}
	}

	private void unregisterListeners() {
		manager.removeManagerContentChangedListener(this);
		manager.removeManagerLayerListener(this);
		manager.removeManagerViewsListener(this);
		manager.removeManagerExpansionListener(this);
		Enumeration enumb = manager.getViews();
		while (enumb.hasMoreElements()) {
			((IlvManagerView) enumb.nextElement()).removeTransformerListener(this);
		}
	}

	/**
	 * Detaches this adapter from its manager, deregistering the listeners on it.
	 * All layers used by the model are deselected.
	 */
	public final void dispose() {

		// deselect layers used
		if (layers != null) {
			// The markers are cleared first, so the layers no longer count as used. After this the
			// manager is null and most operations throw the disposed message. Calling dispose
			// again does nothing more.
			for (int i = 0; i < layers.size(); i++) {
				((IlvManagerLayer) layers.elementAt(i)).setProperty(layerPropertyName, null);
			}
			layers = null;
		}

		if (manager != null) {
			unregisterListeners();
			manager = null;
		}

		// release references to views/transformers
		referenceView = null;
		referenceTransformer = null;
		cachedTransformer = null;
		defaultView = null;
		savedReferenceView = null;
		savedReferenceTransformer = null;
		savedCachedTransformer = null;
	}

	/**
	 * Cleans the layout state stored in the manager for the given layout.
	 */
	public final void clean(IlvLayoutInterface wrapper) {
		clearState(wrapper);
	}
	
    /**
     * Handles moving of graphic objects
     * 
     * @param object the graphic to be moved
     * @param x      the x-coord of the top left of the object's new bounding
     *               box
     * @param y      the y-coord of the top left of the object's new bounding
     *               box
     * @see #getCoordinatesMode()
     * @param adjusting 
     */
	public void moveObject(Object object, float x, float y, boolean adjusting) {
		if (manager == null) {
			throw new RuntimeException(disposedMessage);
		}
		IlvGraphic object2 = (IlvGraphic) object;
		switch (getCoordinatesMode()) {
			case 0 :
				IlvTransformer refxf = getReferenceTransformer();
				// correct the position by the offset between the
				// untransformed and the back-transformed bounding box.
				if (refxf != null && !refxf.isIdentity()) {
					Rectangle2D.Float bbox = object2.boundingBox(null);
					IlvRect tmpbbox = object2.boundingBox(refxf);
					refxf.inverse(tmpbbox);
					// The offset is the difference between the plain box and the box taken through
					// the reference transformer and mapped back, so the object lands where the
					// caller expects in transformed-then-inverted terms. Example: plain box at
					// x=10, back-transformed box at x=12, requested x=100 gives a move to 98.
					x -= (tmpbbox.x - bbox.x);
					y -= (tmpbbox.y - bbox.y);
				}
				manager.moveObject(object2, x, y, adjusting);
				break;

			case 1 :
				manager.moveObject(object2, x, y, adjusting);
				break;

			case 2 :
				refxf = getReferenceTransformer();
				if (refxf != null && !refxf.isIdentity()) {
					Rectangle2D.Float bbox = object2.boundingBox(refxf);
					// In this mode x and y are view coordinates and become a relative manager
					// offset. Example: zoom 2, view box at x=40, requested x=60 gives a
					// translation of (60-40)/2 = 10.
					x = (float) ((x - bbox.x) / refxf.zoomXFactor());
					y = (float) ((y - bbox.y) / refxf.zoomYFactor());
					// The values passed here are a relative offset, not a target position, so the
					// object is translated rather than moved.
					objectTranslator.translateTo(object2, x, y, adjusting);
				}
				else {
					manager.moveObject(object2, x, y, adjusting);
				}
				break;
			default :
				throw new IllegalArgumentException("unsupported coordinates mode: " + getCoordinatesMode());
		}
	}

    /**
     * Computes the bounding box of the specified object.
     * 
     * @param object the graph item for which the dimension has to be computed 
     * @see #setCoordinatesModeInternal(int)
     */
	public IlvRect boundingBox(Object object) {
		if (object == null) {
			throw new IllegalArgumentException("object cannot be null");
		}
		if (!(object instanceof IlvGraphic)) {
			throw new IllegalArgumentException("Unexpected object type: " + object.getClass());
		}
		IlvGraphic object2 = (IlvGraphic) object;

		switch (getCoordinatesMode()) {
			case 0 :
				return GenericLayoutUtil.BoundingBox(object2, getReferenceTransformer());

			case 1 :
				return object2.boundingBox(null);

			case 2 :
				return object2.boundingBox(getReferenceTransformer());

			default :
				throw new IllegalArgumentException("unsupported coordinates mode: " + getCoordinatesMode());
		}
	}

	/**
	 * Returns true if the specified layout has to be executed on the corresponding graph.
	 * <p>
	 * This method interprets the information saved after the last layout: a layout is needed if no state was saved,
	 * if the coordinates mode has changed, or if the scaling and rotation part of the reference transformer has
	 * changed.
	 */
	public boolean isLayoutNeeded(IlvLayoutInterface wrapper) {
		StateDescription desc = getStateDescription(layoutKey(wrapper));
		if (desc == null) {
			return true;
		}
		int cm = wrapper.getCoordinatesMode();
		if (cm != desc.getCoordinatesMode2()) {
			return true;
		}
		// With mode 1 the untransformed geometry is used, so the transformer cannot affect the
		// result.
		if (cm == 1) {
			return false;
		}
		IlvTransformer ref = getReferenceTransformer();
		IlvTransformer old = desc.getTransformer();
		if (ref == null) {
			return old != null;
		}
		else {
			if (old == null) {
				return true;
			}
			else {
				// Only the scaling and rotation terms are compared, so a pure pan of the view does
				// not require a new layout. The comparison is exact on doubles.
				return ref.getx11() != old.getx11() || ref.getx12() != old.getx12() || ref.getx21() != old.getx21()
						|| ref.getx22() != old.getx22();
			}
		}
	}

	/**
	 * Informs the model that a new layout is about to start.
	 * 
	 * <ul>
	 * <li> Switches to the coordinates mode of the layout.
	 * <li> Sets <code>IlvManager</code>'s content adjusting flag.
	 * <li> Calls {@link #prepareManager(IlvManager, IlvLayoutInterface, boolean)} for the outermost layout.
	 * </ul>
	 * 
	 * @param wrapper Wrapper around layout library implementation
	 * @param redraw <code>false</code> to modify the coordinates without redrawing, <code>true</code> to
	 *            trigger redrawing.  
	 */
	public void beforeLayout(IlvLayoutInterface wrapper, boolean redraw) {
		// The model's current mode is stored on the wrapper, so that afterLayout can restore it
		// even for nested layouts that switch modes.
		wrapper.setOriginalCoordModeOfModel(getCoordinatesMode());
		coordinatesMode = wrapper.getCoordinatesMode();
		// Dropping the cache makes the first getReferenceTransformerInternal call during the
		// layout compute the transformer, and later calls reuse it while inLayout is true.
		cachedTransformer = null;
		inLayout = true;
		if (manager != null) {
			this.manager.setContentsAdjusting(true);
			// layoutDepth counts nested beforeLayout/afterLayout pairs. prepareManager runs only
			// for the outermost layout, and a negative count means afterLayout was called more
			// often than beforeLayout.
			if (layoutDepth < 0) {
				throw new RuntimeException("negative layout start counter: " + layoutDepth);
			}
			else {
				if (layoutDepth == 0) {
					prepareManager(manager, wrapper, redraw);
				}
				layoutDepth++;
			}
		}

	}

	/**
	 * Called by {@link #beforeLayout(IlvLayoutInterface, boolean)} when the outermost layout starts. When no
	 * layout is set on the wrapper, or <code>redraw</code> is false, this method does nothing.
	 * Otherwise, it calls <code>IlvManager.initReDraws()</code> for the given <code>IlvManager</code>.
	 * @param manager the IlvManager to prepare
	 * @param wrapper Wrapper around layout library implementation
	 * @param redraw <code>false</code> to modify the coordinates without redrawing, <code>true</code> to
	 *            trigger redrawing.  
	 */
	protected void prepareManager(IlvManager manager, IlvLayoutInterface wrapper, boolean redraw) {
		if (redraw && manager != null) {
			if (wrapper != null && wrapper.getLayout() != null) {
				manager.initReDraws();
			}
		}
	}

	/**
	 * Informs the model that a layout has just finished.
	 * 
	 * <ul>
	 * <li>Clears the content adjusting flag of the <code>IlvManager</code>.
	 * <li>Calls {@link #redrawAfterLayout(IlvManager, IlvLayoutInterface, boolean)} for the outermost layout.
	 * <li>Saves the layout state: the reference transformer and the coordinates mode used by the layout.
	 * <li>Restores the original coordinates mode of the model.
	 * </ul>
	 * 
	 * @param wrapper Wrapper around layout library implementation
	 * @param redraw whether the views have to be redrawn
	 * */
	public void afterLayout(IlvLayoutInterface wrapper, boolean redraw) {
		if (manager != null) {
			manager.setContentsAdjusting(false);

			// The counter is decremented before the check, so an unpaired afterLayout throws here
			// after the adjusting flag has already been cleared.
			layoutDepth--;
			if (layoutDepth < 0) {
				throw new RuntimeException("negative start layout count");
			}

			if (layoutDepth == 0) {
				redrawAfterLayout(manager, wrapper, redraw);
			}

			// The state is saved while the layout's coordinates mode is still in effect, and
			// before the original mode is restored below.
			saveState(wrapper);
		}
		coordinatesMode = wrapper.getOriginalCoordModeOfModel();
		cachedTransformer = null;
		inLayout = false;
	}

	/**
	 * Called by {@link #afterLayout(IlvLayoutInterface, boolean)} in order to process redraws in specific classes.
	 * <p>
	 * if <code>redraw</code> is false, nothing is done, otherwise, this method calls <code>reDrawViews()</code>
	 * on the adapted <code>IlvManager</code>.
	 * @param manager the manager
	 * @param wrapper Wrapper around layout library implementation
	 * @param redraw boolean
	 */
	protected void redrawAfterLayout(IlvManager manager, IlvLayoutInterface wrapper, boolean redraw) {
		if (manager != null && redraw) {
			manager.reDrawViews();
		}
	}

	// Saves the layout status: the reference transformer and the
	// coordinates mode used by the layout.
	private void saveState(IlvLayoutInterface wrapper) {
		String key = layoutKey(wrapper);
		StateDescription desc = getStateDescription(key);
		// The description is created on the first save and updated in place afterwards.
		// isLayoutNeeded reads it back.
		if (desc == null) {
			desc = new StateDescription();
			putStateDescription(key, desc);
		}
		desc.update(getReferenceTransformer(), wrapper.getCoordinatesMode());
	}

	/*
	 * Returns the layout state description associated with the given key.
	 */
	private StateDescription getStateDescription(String key) {
		return (StateDescription) getManagerProperty(key);
	}

	/*
	 * sets the layout state description associated with the given key.
	 */
	private void putStateDescription(String key, StateDescription sdesc) {
		setManagerProperty(key, sdesc);
	}

	/*
	 * Creates a layout-specific name for the property which stores state
	 * information.
	 */
	private String layoutKey(IlvLayoutInterface wrapper) {
		// One manager property per layout instance. Example: a prefix "P" and an instance id of 3
		// give the key "PL3".
		return (propertyPrefix + 'L' + wrapper.getInstanceId());
	}

	/*
	 * Erases informations about the state of the layout that is supposed to be
	 * executed afterwards.
	 */
	private void clearState(IlvLayoutInterface wrapper) {
		setManagerProperty(layoutKey(wrapper), null);
	}

	/* notification methods */

	public final void contentsChanged(ManagerContentChangedEvent event) {
		switch (event.getType()) {
			case 1 : // object inserted
				IlvGraphic graphic = ((ObjectInsertedEvent) event).getGraphicObject();
				if (graphic != null) {
					objectAdded(graphic, event.isAdjusting());
				}
				break;

			case 2 : // object removed
				graphic = ((ObjectRemovedEvent) event).getGraphicObject();
				if (graphic != null) {
					objectRemoved(graphic, event.isAdjusting());
				}
				break;

			case 4 : // bounding box changed
				graphic = ((ObjectBBoxChangedEvent) event).getGraphicObject();
				if (graphic != null) {
					objectGeometryChanged(graphic, event.isAdjusting());
				}
				break;

			case 16 : // layer of an object changed
				// A layer change matters only when layers are selected: with none, every layer is
				// used. Objects are reported only when they cross between used and unused layers.
				if (layers != null) {
					ObjectLayerChangedEvent ev = (ObjectLayerChangedEvent) event;
					IlvGraphic obj = ev.getGraphicObject();
					if (obj != null) {
						boolean old = ev.getOldLayer().getProperty(layerPropertyName) != null;
						boolean _new = ev.getNewLayer().getProperty(layerPropertyName) != null;
						if (old != _new) {
							if (_new) {
								objectMovedFromNonUsedToUsedLayer(obj, event.isAdjusting());
							}
							else {
								objectMovedFromUsedToNonUsedLayer(obj, event.isAdjusting());
							}
						}
					}
				}
				break;

			case 32 : // end of adjustment
				adjustmentEnd();
				break;

			default :
				// do nothing
		}
	}

	/**
	 * Catches "TRANSFORMER_CHANGED" events from all views of the encapsulated <code>IlvManager</code>.
	 */
	public final void transformerChanged(TransformerChangedEvent event) {
		// The transformer of any view of the manager triggers this event, not only that of the
		// reference view.
		fireModelEvent(null, getGeometryChangedEventType(), manager.isContentsAdjusting());
	}

	/*
	 * Sets the given view as the default view unless a reference view or a
	 * reference transformer has been set.
	 */
	private void attachView(IlvManagerView view) {
		if ((manager == null) || view == null) {
			return;
		}
		view.addTransformerListener(this);
		// An explicit reference view or transformer overrides the default view, so a new view
		// cannot change the geometry then.
		if (referenceTransformer != null || referenceView != null) {
			return;
		}
		defaultView = findDefaultView(manager);
		// A geometry event is fired only when the added view is the one now found as default,
		// since only then do the bounding boxes change.
		if (defaultView != null && defaultView != view) {
			return;
		}
		// a new default view has been set so we need to recompute the bounding
		// boxes.
		fireModelEvent(null, getGeometryChangedEventType(), manager.isContentsAdjusting());
	}

	/*
	 * Removes the given view as the default view and fires a geometry changed
	 * event if it was the default view.
	 */
	private void detachView(IlvManagerView view) {
		if (view == null) {
			return;
		}
		view.removeTransformerListener(this);
		final IlvManager manager = this.manager;
		if (manager == null) {
			return;
		}

		/*
		 * if neither the reference view nor the reference transformer has been
		 * set, then reset the default view.
		 */
		if (this.referenceTransformer != null || this.referenceView != null) {
			return;
		}
		// If the removed view was the default, or no default was known, the geometry may change,
		// so the event is fired before a new default is looked up.
		if (this.defaultView == view || this.defaultView == null) {
			// the default view has been removed.
			fireModelEvent(null, getGeometryChangedEventType(), manager.isContentsAdjusting());
		}
		this.defaultView = findDefaultView(manager);
	}

	/**
	 * Catches the addition and removal of views of the encapsulated <code>IlvManager</code>.
	 * 
	 * @param event
	 */
	public final void viewChanged(ManagerViewsChangedEvent event) {
		if (event.getType() == 1) { // view added
			attachView(event.getManagerView());
		}
		else if (event.getType() == 2) { // view removed
			detachView(event.getManagerView());
		}
	}

	/* layer management */

	/**
	 * Notified when an <code>IlvManagerLayer</code> has been inserted.
	 * 
	 * @param event
	 */
	public final void layerInserted(ManagerLayerInsertedEvent event) {
		// NO OPERATION SHOULD BE DONE
	}

	/**
	 * Notified when an <code>IlvManagerLayer</code> has been removed.
	 * The layer is removed from the layers used by the model.
	 * 
	 * @param event
	 */
	public final void layerRemoved(ManagerLayerRemovedEvent event) {
		forgetLayer(event.getLayer(), false);
	}

	/**
	 * Notified when an <code>IlvManagerLayer</code> has been moved.
	 * 
	 * @param event
	 */
	public final void layerMoved(ManagerLayerMovedEvent event) {
		// NO OPERATION SHOULD BE DONE
	}

	/**
	 * Notified when an <code>IlvManagerLayer</code> changed.
	 * 
	 * @param event
	 */
	public final void layerChanged(ManagerLayerEvent event) {
		// NO OPERATION SHOULD BE DONE
	}

	/**
	 * Notified when a manager has been collapsed.
	 * 
	 * @param event
	 */
	public void managerCollapsed(ManagerExpansionEvent event) {

		// NO OPERATION SHOULD BE DONE
	}

	/**
	 * Expansion, like collapse, is ignored by the model.
	 */
	public void managerExpanded(ManagerExpansionEvent event) {
		// NO OPERATION SHOULD BE DONE
	}

	/* acess to the underlying manager */

	/**
	 * Sets a specified property related to the <code>IlvManager</code> encapsulated by this object.
	 */
	private void setManagerProperty(String prop, Object val) {
		manager.setProperty(prop, val);
	}

	/**
	 * Returns a specified property related to the <code>IlvManager</code> encapsulated by this object.
	 */
	private Object getManagerProperty(String prop) {
		return manager.getProperty(prop);
	}

	/* Coordinate system */

	protected abstract int getCoordinatesMode();

	/**
	 * Sets the requested coordinate system. Listeners are notified by an event of the type returned by
	 * {@link #getGeometryChangedEventType()}.
	 * 
	 * @param mode the coordinate mode to be used.
	 * @see #getCoordinatesMode()
	 */
	public void setCoordinatesModeInternal(int mode) {
		if (mode != 1
				&& mode != 2
				&& mode != 0) {
			throw new IllegalArgumentException("Unsupported coordinates mode: " + mode);
		}
		// The event is fired only when the mode actually changes.
		if (coordinatesMode != mode) {
			coordinatesMode = mode;
			fireModelEvent(null, getGeometryChangedEventType(), manager.isContentsAdjusting());
		}
	}

	/**
	 * Returns the coordinate system to which the layout operates.
	 * 
	 * @see #setCoordinatesModeInternal(int)
	 */
	public int getCoordinatesModeInternal() {
		return coordinatesMode;
	}

	protected abstract IlvTransformer getReferenceTransformer();

	/**
	 * Sets a transformer relative to which the geometry is managed. The reference view is reset. If the
	 * transformer differs from the previous one, a geometry changed event is fired.
	 * 
	 * @param transformer
	 * @see #setReferenceView(IlvManagerView)
	 */
	public void setReferenceTransformerInternal(IlvTransformer transformer) {
		if (manager == null) {
			throw new RuntimeException(disposedMessage);
		}
		IlvTransformer old = referenceTransformer;
		referenceTransformer = transformer;
		// The reference view and the reference transformer exclude each other: setting one clears
		// the other.
		referenceView = null;
		cachedTransformer = null;
		// Transformers are compared by identity, so an equal but different instance still fires
		// the event.
		if (old != transformer) {
			fireModelEvent(null, getGeometryChangedEventType(), manager.isContentsAdjusting());
		}
	}

	/**
	 * Returns the transformer set by the application, or else the drawing transformer of the reference view or
	 * of the default view, or the identity if there is no view.
	 * 
	 * @see #setReferenceTransformerInternal(IlvTransformer)
	 */
	public IlvTransformer getReferenceTransformerInternal() {
		// Precedence: explicit reference transformer, then the cached one during a layout, then
		// the reference view, then the first view found from this manager upward, then the
		// identity.
		if (referenceTransformer != null) {
			return referenceTransformer;
		}
		else {
			if (inLayout && cachedTransformer != null) {
				return cachedTransformer;
			}
			else {
				if (referenceView == null) {
					if (manager == null) {
						throw new RuntimeException(disposedMessage);
					}
					defaultView = findDefaultView(manager);
					if (defaultView == null) {
						// The shared identity instance is set back to identity values each time
						// before it is returned.
						identityTransformer.setValues(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
						cachedTransformer = identityTransformer;
					}
					else {
						cachedTransformer = manager.getDrawingTransformer(defaultView);
					}
				}
				else {
					cachedTransformer = manager.getDrawingTransformer(referenceView);
				}
				return cachedTransformer;
			}
		}
	}

	/**
	 * Sets a view relative to which the geometry is managed. The reference transformer is reset. If the view is
	 * null, the default view is used.
	 * 
	 * @param view  The new view
	 * @see #setReferenceTransformerInternal(IlvTransformer)
	 */
	public void setReferenceView(IlvManagerView view) {
		if (manager == null) {
			throw new RuntimeException(disposedMessage);
		}
		IlvManagerView old = referenceView;
		referenceView = view;
		referenceTransformer = null;
		cachedTransformer = manager.getDrawingTransformer(view);
		if (old != view) {
			fireModelEvent(null, getGeometryChangedEventType(), manager.isContentsAdjusting());
		}
	}

	/**
	 * Returns the last view set by the application.
	 * 
	 * @see #setReferenceView(IlvManagerView)
	 */
	public IlvManagerView getReferenceView() {
		return referenceView;
	}

	/*
	 * Returns the first Manager view in the enumeration of view, looking up
	 * recursively in parent managers.
	 */
	private final IlvManagerView findDefaultView(IlvManager manager) {
		// Returns the first view of this manager, or else the first view of the nearest parent
		// with views. Returns null when no manager up the chain has a view.
		if (manager == null) {
			return null;
		}
		Enumeration enumb = manager.getViews();
		if (enumb.hasMoreElements()) {
			return (IlvManagerView) enumb.nextElement();
		}
		else {
			return findDefaultView(manager.getParent());
		}
	}

	/**
	 * Saves and modifies the value of the coordinate system, the reference transformer, the reference view in order
	 * to manage the geometry in the view's coordinates.
	 * <P>
	 * If the given view is null, the default one is chosen internally; if there is none, the reference
	 * transformer is set to the top level transformer of the encapsulated <code>IlvManager</code>.
	 * <p>
	 * Pay attention: {@link #restoreAndDisableViewCoordinates()} <b>must </b> be called afterwards in order to
	 * restore the user-defined state.
	 * 
	 * @param manager the manager in which the default view is searched.
	 * @param view  the view to use. May be null for the default one computed internally.
	 */
	public final void saveAndEnableViewCoordinates(IlvManager manager, IlvManagerView view) {
		// There is only one save slot, so calls do not nest: a second call before
		// restoreAndDisableViewCoordinates overwrites the saved values. No geometry event is
		// fired, unlike setCoordinatesModeInternal.
		savedCoordinatesMode = coordinatesMode;
		savedReferenceView = referenceView;
		savedReferenceTransformer = referenceTransformer;
		savedCachedTransformer = cachedTransformer;
		if (view == null) {
			view = findDefaultView(manager);
		}
		// The default view is searched in the manager argument, but the top level transformer is
		// taken from the encapsulated manager.
		if (view == null) {
			referenceView = null;
			referenceTransformer = getManager().getTopLevelTransformer();
			cachedTransformer = null;
		}
		else {
			referenceView = view;
			referenceTransformer = null;
			cachedTransformer = null;
		}
		coordinatesMode = 2;
	}

	/**
	 * Restores the coordinate system and the view values previously saved when
	 * the method {@link #saveAndEnableViewCoordinates(IlvManager, IlvManagerView)} was called.
	 */
	public final void restoreAndDisableViewCoordinates() {
		coordinatesMode = savedCoordinatesMode;
		referenceView = savedReferenceView;
		referenceTransformer = savedReferenceTransformer;
		cachedTransformer = savedCachedTransformer;
	}

	/* layer control management */

	/**
	 * Adds the specified <code>IlvManagerLayer</code> to the layers used by the model. If it is the first
	 * layer added, the objects of all other layers are notified as removed; otherwise the objects of the added
	 * layer are notified as added.
	 * 
	 * @param layer The layer to add. It must belong to the encapsulated manager.
	 */
	public void addLayer(IlvManagerLayer layer) {
		if (layer == null) {
			throw new IllegalArgumentException("layer cannot be null");
		}
		if (manager == null) {
			throw new RuntimeException(disposedMessage);
		}
		if (layer.getManager() != manager) {
			throw new IllegalArgumentException("the layer " + layer.getIndex()
					+ " is not in the encapsulated IlvManager: " + manager + " but in " + layer.getManager());
		}
		boolean first = false;
		if (layers == null) {
			layers = new java.util.Vector(20, 20);
			first = true;
		}
		else {
			// A layer already in use is ignored with no notification.
			if (layers.contains(layer)) {
				return;
			}
		}
		layers.addElement(layer);
		// the value of the property is considered irrelevant is this case.
		layer.setProperty(layerPropertyName, layerMarker);
		// The first used layer narrows the model from every layer to this one, so objects of all
		// other layers are reported removed. Later layers widen it, so only their own objects are
		// reported added.
		if (first) {
			if (fullLayerNotification) {
				final int count = manager.getLayersCount();
				for (int i = 0; i < count; i++) {
					IlvManagerLayer l = manager.getManagerLayer(i);
					if (l != layer) {
						notifyLayerObjects(l, false);
					}
				}
			}
			else {
				fireModelEvent(null, getStructureChangedEventType(), manager.isContentsAdjusting());
			}
		}
		else {
			notifyLayerObjects(layer, true);
		}
	}

	/**
	 * Removes the specified layer at the model level. Objects that have been inserted in the layer are also
	 * 'forgotten'.
	 * <P>
	 * If no layers are still selected, the model becomes global and the objects of the other layers of the
	 * associated manager are added.
	 * 
	 * @param layer The layer <code>IlvManagerLayer</code> to remove
	 * @return true if the layer had been selected in the model beforehand.
	 */
	public final boolean removeLayer(IlvManagerLayer layer) {
		return forgetLayer(layer, true);
	}

	/**
	 * Removes the specified layer at the model level. Objects that have been inserted in the layer are also
	 * 'forgotten'. The property associated to the layer is removed. If no layers are still selected, the model
	 * becomes global and the objects of the other layers of the associated manager are added.
	 * 
	 * @param layer The layer <code>IlvManagerLayer</code> to remove
	 * @param checkManager false when called because the layer was removed from the manager
	 * @return true if the layer was known by the model beforehand
	 */
	private boolean forgetLayer(IlvManagerLayer layer, boolean checkManager) {
		if (layer == null) {
			throw new IllegalArgumentException("layer cannot be null");
		}
		if (manager == null) {
			throw new RuntimeException(disposedMessage);
		}
		if (layers == null || layers.size() == 0) {
			return false;
		}
		// When the layer has already been removed from the manager, its manager can no longer be
		// compared, so the check is skipped.
		if (checkManager) {
			if (layer.getManager() != manager) {
				throw new IllegalArgumentException("the layer " + layer.getIndex()
						+ " is not in the encapsulated IlvManager: " + manager + " but in " + layer.getManager());
			}
		}
		// The marker is cleared before the ownership and membership checks, so the layer is
		// unmarked even when it was not in the list.
		layer.setProperty(layerPropertyName, null);
		// Removing the last used layer turns the model global again: objects of all other layers
		// are reported added, and this layer's own objects stay in the model.
		if (layers.size() == 1 && layers.contains(layer)) {
			removeAllLayers();
			return true;
		}
		if (layers.remove(layer)) {
			notifyLayerObjects(layer, false);
			return true;
		}
		return false;
	}

	/**
	 * Removes selection of layers. Layers are deselected and the objects of the layers that were not selected
	 * are added to the model.
	 * 
	 * @return true if layers were selected beforehand
	 */
	public boolean removeAllLayers() {
		if (manager == null) {
			throw new RuntimeException(disposedMessage);
		}
		if (this.layers == null) {
			return false;
		}
		for (int i = 0; i < layers.size(); i++) {
			((IlvManagerLayer) layers.elementAt(i)).setProperty(layerPropertyName, null);
		}
		java.util.Vector oldLayers = this.layers;
		// The field is cleared before notifying, so that during the notifications isOnLayers
		// treats every object as on a used layer again.
		this.layers = null;
		if (fullLayerNotification) {
			final int count = manager.getLayersCount();
			for (int i = 0; i < count; i++) {
				IlvManagerLayer layer = manager.getManagerLayer(i);
				// Objects of the formerly used layers were already in the model and stay there now
				// that it covers every layer, so only the other layers are reported as added.
				if (!oldLayers.contains(layer)) {
					notifyLayerObjects(layer, true);
				}
			}
		}
		else {
			fireModelEvent(null, getStructureChangedEventType(), manager.isContentsAdjusting());
		}
		return true;
	}

	/**
	 * Returns all the layers added into this adapter as enumeration.
	 */
	public final Enumeration getLayers() {
		// Returns null, not an empty enumeration, when no layer is used.
		return (layers != null ? layers.elements() : null);
	}

	/**
	 * Returns the number of layers handled by the model.
	 */
	public final int getLayersCount() {
		return (layers != null ? layers.size() : 0);
	}

	/**
	 * Checks if the specified layer is part of the set of this adapter's layers.
	 * 
	 * @param layer The layer <code>IlvManagerLayer</code> to check
	 */
	public final boolean isLayerAdded(IlvManagerLayer layer) {
		if (getLayersCount() == 0) {
			return false;
		}
		return layers.contains(layer);
	}

	/**
	 * Returns all the objects contained on the layers managed by this adapter.
	 */
	public final IlvGraphicEnumeration getObjectsOnLayers() {
		// Returns null when no layer is used.
		return getLayersCount() > 0 ? new IlvLayerGraphicEnumeration(manager, layers) : null;
	}

	/**
	 * Checks if the specified graphic object is contained in the encapsulated manager and is on one of the layers
	 * added to this adapter.
	 * 
	 * @param gr  the graphic object to use.
	 * @see #isOnLayers(IlvGraphic)
	 */
	public final boolean isManaged(IlvGraphic gr) {
		if (gr.getGraphicBag() != manager) {
			return false;
		}
		return isOnLayers(gr);
	}

	/**
	 * Checks if the specified object is on a layer used by the model. Note that this method does <b>not </b> verify
	 * whether the object is already known by the model but whether it is on one of the layers marked by this
	 * adapter.
	 * 
	 * @param gr  the graphic object to use.
	 */
	public final boolean isOnLayers(IlvGraphic gr) {
		// With no layer selected, every object counts as being on a used layer. Otherwise the
		// object must lie in some layer of the manager, or this throws.
		if (getLayersCount() > 0) {
			IlvManagerLayer ml = manager.getManagerLayer(gr);
			if (ml == null) {
				throw new RuntimeException("graphic object " + gr + " is not contained in a layer of " + manager);
			}
			if (ml.getProperty(layerPropertyName) == null) {
				return false;
			}
		}
		return true;
	}

	// notifies objects contained in a layer when the latter is inserted/deleted
	// or notifies a structure changed model event.
	private void notifyLayerObjects(IlvManagerLayer layer, boolean inserted) {
		if (fullLayerNotification) {
			IlvGraphicEnumeration e = layer.getElements();
			while (e.hasMoreElements()) {
				IlvGraphic o = e.nextElement();
				if (o != null) {
					if (inserted) {
						objectAdded(o, true);
					}
					else {
						objectRemoved(o, true);
					}
				}
			}
			// Each object is reported with adjusting set to true. If the manager is itself
			// adjusting, its end-of-adjustment event (type 32) calls adjustmentEnd later, so it is
			// only called here when nothing else will.
			if (!manager.isContentsAdjusting()) {
				adjustmentEnd();
			}
		}
		else {
			fireModelEvent(null, getStructureChangedEventType(), manager.isContentsAdjusting());
		}
	}

	/**
	 * When set to true (default), objects in each added or removed layer are notified. When false, a structure
	 * changed event is fired instead.
	 */
	public void setFullLayerNotification(boolean v) {
		fullLayerNotification = v;
	}

	/**
	 * Returns whether objects in added/removed layers are taken in account.
	 * 
	 * @see #setFullLayerNotification(boolean)
	 */
	public final boolean isFullLayerNotification() {
		return fullLayerNotification;
	}

	/**
	 * Notified when an object has been just added to a monitored context. Sends the proper event if
	 * {@link #getEventTypeWhenAdding(Object)} does not return {@link #DONT_FIRE_EVENT}
	 * 
	 * @param object The graphic object that has just been added.
	 * @param adjusting this value is passed to the event returned
	 */
	protected void objectAdded(Object object, boolean adjusting) {
		int type = getEventTypeWhenAdding(object);
		if (type != DONT_FIRE_EVENT) {
			fireModelEvent(object, type, adjusting);
		}
	}

	/**
	 * Notified when an object is removed from a monitored context. Fires the proper event if
	 * {@link #getEventTypeWhenRemoving(Object)} does not return {@link #DONT_FIRE_EVENT}.
	 * 
	 * @param object The graphic object that has just been removed.
	 */
	protected void objectRemoved(Object object, boolean adjusting) {
		int type = getEventTypeWhenRemoving(object);
		if (type != DONT_FIRE_EVENT) {
			fireModelEvent(object, type, adjusting);
		}
	}

	/**
	 * Moving an object onto a used layer is reported like an addition.
	 */
	protected final void objectMovedFromNonUsedToUsedLayer(Object object, boolean adjusting) {
		objectAdded(object, adjusting);
	}

	/**
	 * Moving an object off the used layers is reported like a removal.
	 */
	protected final void objectMovedFromUsedToNonUsedLayer(Object object, boolean adjusting) {
		objectRemoved(object, adjusting);
	}

	/**
	 * Notified when the bounding box of an object has changed. Fires the event returned by
	 * {@link #getEventTypeWhenChangingGeometry(Object)} if it is not equal to {@link #DONT_FIRE_EVENT}.
	 * 
	 * @param gr the <code>IlvGraphic</code> object whose bounding box changed
	 */
	protected final void objectGeometryChanged(Object gr, boolean adjusting) {
		int type = getEventTypeWhenChangingGeometry(gr);
		if (type != DONT_FIRE_EVENT) {
			fireModelEvent(gr, type, adjusting);
		}
	}

	/* interface to implement */

	/**
	 * Returns the type of ModelEvent fired when the structure of the model has changed (for example when the
	 * used layers change without full layer notification).
	 */
	protected abstract int getStructureChangedEventType();

	/**
	 * Returns the type of ModelEvent fired when the geometry of the model has changed (for example when the
	 * coordinates mode, the reference transformer or a view transformer has changed).
	 */
	protected abstract int getGeometryChangedEventType();

	/**
	 * Returns the type of ModelEvent to fire upon adding the object argument to the underlying graph.
	 * 
	 * @param gr the <code>IlvGraphic</code> object to use.
	 */
	protected abstract int getEventTypeWhenAdding(Object gr);

	/**
	 * Returns the type of ModelEvent to fire upon removing the <code>IlvGraphic</code> object argument to the
	 * underlying graph
	 * 
	 * @param gr the <code>IlvGraphic</code> object to use.
	 */
	protected abstract int getEventTypeWhenRemoving(Object gr);

	/**
	 * Returns the type of ModelEvent to fire after the geometry of an object changed.
	 * 
	 * @param gr  the <code>IlvGraphic</code> object to use.
	 */
	protected abstract int getEventTypeWhenChangingGeometry(Object gr);

	/**
	 * Notifies the model listeners that an event of the given type has happened.
	 * 
	 * @param object the object concerned by the event, or null
	 * @param type the event type
	 * @param adjusting whether the manager is adjusting its contents
	 */
	protected abstract void fireModelEvent(Object object, int type, boolean adjusting);

	/**
	 * Notified when multiple operations are supposed to end on the encapsulated <code>IlvManager</code>.
	 */
	protected abstract void adjustmentEnd();

	protected abstract Object allocateLayoutClass(String className);

	protected abstract void attachIfNotAlreadyAttached(Object layoutParam);

	protected abstract void createLayoutProperties(Object layoutParam, String layoutId, boolean relative);

	/**
	 * Saves the parameters of the selected layout by creating a named property on the encapsulated
	 * <code>IlvManager</code>, registered in an <code>IlvLayoutParamControlBlock</code> object.
	 */
	public String saveParametersToNamedProperties(IlvLayoutInterface wrapper, String propertyPrefix, boolean relative) {
		if (!wrapper.supportsSaveParametersToNamedProperties()) {
			throw new RuntimeException("this layout class does not support saving parameters to named properties");
		}
		final IlvManager manager = getManager();
		// The control block is created if it does not exist. When none can be obtained, nothing is
		// saved and null is returned.
		IlvLayoutParamControlBlock cb = IlvLayoutParamControlBlock.GetOrCreate(manager);
		if (cb == null) {
			return null;
		}
		Object layoutParam = wrapper.getLayout();
		String layoutId = cb.push(propertyPrefix, layoutParam);
		Object model = wrapper.getModel();
		((IlvGraphic) manager).setNamedProperty(wrapper.createLayoutManagerProperty(layoutId, relative));
		if (!isDefaultModelClass(model)) {
			return layoutId;
		}
		createLayoutProperties(layoutParam, layoutId, relative);
		return layoutId;
	}

	/**
	 * Loads the parameters saved as named properties of the encapsulated <code>IlvManager</code> into a layout.
	 * <p>
	 * When the wrapper has a layout, its parameters are loaded into it directly. Otherwise a new layout is
	 * allocated from the saved layout name.
	 * <p>
	 * Layout and property prefix cannot be both null. The loaded named property is removed afterwards.
	 * 
	 * @param wrapper the layout wrapper (may be null)
	 * @param propertyPrefix the prefix of the layout id produced by a previous call of
	 *            {@link #saveParametersToNamedProperties(IlvLayoutInterface, String, boolean)}. If null or empty,
	 *            the layout id is searched by the class of the layout.
	 * @return the layout after loading, or null if nothing was found
	 */
	public Object loadParametersInternal(IlvLayoutInterface wrapper, String propertyPrefix) {
		Object layoutParam = (wrapper != null ? wrapper.getLayout() : null);
		if (propertyPrefix == null && layoutParam == null) {
			throw new IllegalArgumentException("layout and propertyPrefix cannot be both null");
		}
		final IlvManager manager = getManager();
		IlvLayoutParamControlBlock cb = IlvLayoutParamControlBlock.Get(manager);
		if (cb == null) {
			return null;
		}
		String layoutId;
		// A non-empty prefix takes precedence; otherwise the id is searched by the class of the
		// wrapper's layout.
		if (propertyPrefix != null && propertyPrefix.length() > 0) {
			layoutId = cb.searchLayoutId(propertyPrefix);
		}
		else {
			layoutId = cb.searchLayoutId(layoutParam.getClass());
		}
		if (layoutId != null) {
			if (layoutParam == null) {
				layoutParam = allocateLayoutClass(cb.getLayoutName(layoutId));
			}
			// If no layout could be allocated, the saved entry is left in place.
			if (layoutParam == null) {
				return null;
			}
			attachIfNotAlreadyAttached(layoutParam);
			transferNamedPropertyToLayout(layoutId, manager, layoutParam);
			// The entry is consumed by loading, and the control block itself is removed from the
			// manager once it becomes empty.
			cb.remove(layoutId);
			if (cb.isEmpty()) {
				IlvLayoutParamControlBlock.Remove(manager);
			}
			return layoutParam;
		}
		return null;
	}

	abstract protected void transferNamedPropertyToLayout(String layoutId, IlvManager gr, Object layoutParam);

	/**
	 * Removes all layout named properties previously saved to the encapsulated <code>IlvManager</code>.
	 */
	public void removeParametersFromNamedProperties() {
		final IlvManager manager = getManager();
		IlvLayoutParamControlBlock cb = IlvLayoutParamControlBlock.Get(manager);
		if (cb == null) {
			return;
		}
		String[] layoutIds = cb.getAllLayoutIds();
		for (int i = 0; i < layoutIds.length; i++) {
			// An id leaves the control block only if its named property was actually removed, so
			// ids that failed stay recorded.
			if (removeNamedPropertyFromManager(layoutIds[i])) {
				cb.remove(layoutIds[i]);
			}
		}
		if (cb.isEmpty()) {
			IlvLayoutParamControlBlock.Remove(manager);
		}
	}

	protected abstract boolean removeNamedPropertyFromManager(String layoutId);

	/**
	 * Removes one layout's named property previously set to the graph by this model.
	 */
	public void removeParametersFromNamedProperties(String layoutId) {
		final IlvManager manager = getManager();
		IlvLayoutParamControlBlock cb = IlvLayoutParamControlBlock.Get(manager);
		if (cb == null) {
			return;
		}
		// The given id is looked up in the control block, and nothing is done if it is not found.
		layoutId = cb.searchLayoutId(layoutId);
		if (layoutId != null) {
			if (removeNamedPropertyFromManager(layoutId)) {
				cb.remove(layoutId);
			}
			if (cb.isEmpty()) {
				IlvLayoutParamControlBlock.Remove(manager);
			}
		}
	}

	/**
	 * Removes the named properties of all layouts of the given class previously set to the graph by this model.
	 */
	public void removeParametersFromNamedProperties(Class layoutClass) {
		final IlvManager manager = getManager();
		IlvLayoutParamControlBlock cb = IlvLayoutParamControlBlock.Get(manager);
		if (cb == null) {
			return;
		}
		String layoutId = cb.searchLayoutId(layoutClass);
		// The search is repeated because several layouts of the same class may be recorded.
		while (layoutId != null) {
			if (removeNamedPropertyFromManager(layoutId)) {
				cb.remove(layoutId);
			}
			else {
				break;
			}
			layoutId = cb.searchLayoutId(layoutClass);
		}
		if (cb.isEmpty()) {
			IlvLayoutParamControlBlock.Remove(manager);
		}
	}

	public String toString() {
		return super.toString() + " [" + getManager() + "]";
	}

	/**
	 * The transformer and coordinates mode of the last layout run, stored as a manager property
	 * under layoutKey.
	 */
	private static class StateDescription {
		private IlvTransformer transformer;
		private int coordinatesMode;

		StateDescription() {
		}

		void update(IlvTransformer t, int cm) {
			transformer = t;
			coordinatesMode = cm;
		}

		IlvTransformer getTransformer() {
			return transformer;
		}

		int getCoordinatesMode2() {
			return coordinatesMode;
		}
	}

	/**
	 * Applies a relative translation through the manager's applyToObject. The offsets must be set
	 * before each call.
	 */
	private class ObjectTranslator implements IlvApplyObject {
		private float offsetX;
		private float offsetY;

		ObjectTranslator() {
		}

		public final void apply(IlvGraphic graph, Object arg) {
			graph.translate(offsetX, offsetY);
		}

		final void translateTo(IlvGraphic graph, float x, float y, boolean adjusting) {
			offsetX = x;
			offsetY = y;
			manager.applyToObject(graph, this, null, adjusting);
		}
	}

}
