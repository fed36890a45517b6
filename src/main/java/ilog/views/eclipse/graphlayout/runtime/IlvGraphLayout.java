package ilog.views.eclipse.graphlayout.runtime;

import ilog.jlm.Jlm;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.IlvGraphLayoutEclipseProduct;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.internalutil.GenericLayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvDefaultPropertyContainer;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvPropertyContainerInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.NestedData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.beans.Beans;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * The abstract base class for the graph layout algorithms based on
 * {@link IlvGraphModel}.
 * <p>
 * A layout is attached to a graph model, its parameters may be modified, and
 * one of the {@link #performLayout} methods is invoked; it returns a report
 * describing the performed action.
 * @see IlvGraphModel
 */
public abstract class IlvGraphLayout implements Serializable, GraphModelListener {
	/**
	 * Deprecated constant value.
	 */
	@Deprecated
    public static final int INVERSE_VIEW_COORDINATES = 0;
	/**
	 * Deprecated constant value.
	 */
	@Deprecated
    public static final int MANAGER_COORDINATES = 1;
	/**
	 * Deprecated constant value.
	 */
	@Deprecated
    public static final int VIEW_COORDINATES = 2;

	/**
	 * Starts at -1 because the counter is incremented before use, so the first layout gets id 0.
	 */
	private static int instanceCounter = -1;
	private int instanceId;
	private static final String propertyPrefix = "__ilvGraphLayout";
	/**
	 * Built from the prefix and the instance id. Each layout keeps its per-node and per-link data
	 * on the model under its own key, so two layouts sharing one model never overwrite each
	 * other's data.
	 */
	private String propertyKey;
	private static final String fixedParameterName = "Fixed";
	static final long defaultAllowedTime = 32000;
	static final long defaultMinBusyTime = 50;
	static final boolean defaultPreserveFixedNodes = false;
	static final boolean defaultPreserveFixedLinks = false;
	static final boolean defaultAnimate = false;
	static final boolean defaultMemorySavings = false;
	static final boolean defaultUseSeedValueForRandomGenerator = false;
	static final boolean defaultLayoutOfConnectedComponentsEnabled = false;
	static final int defaultCoordinatesMode = INVERSE_VIEW_COORDINATES;
	static final boolean defaultAutoLayout = false;
	static final boolean defaultInputCheckEnabled = true;
	static final IlvRect defaultSpecLayoutRegion = null;
	static final boolean defaultFitToView = true;
	static final IlvLinkClipInterface defaultLinkClipInterface = null;
	static final IlvLinkConnectionBoxInterface defaultLinkConnectionBoxInterface = null;
	static final int defaultLayoutMode = 0;
	static final IlvAutoLayoutHandler defaultAutoLayoutHandler = null;
	static final boolean defaultSplineRoutingEnabled = false;
	static final float defaultMinSplineCurveSize = 5;
	static final float defaultMaxSplineCurveSize = 30;
	static final float defaultBalanceSplineCurveThreshold = 10;
	/**
	 * One filter instance is shared by every layout that keeps the default filter.
	 */
	static final IlvSplineLinkFilter defaultSplineLinkFilter = new IlvSplineLinkFilter();
	private long allowedTime;
	private long minBusyTime;
	private boolean preserveFixedNodes;
	private boolean preserveFixedLinks;
	private boolean useDefaultParameters;
	private boolean animate;
	private boolean memorySavings;
	private boolean autoLayout;
	private long seedValueForRandomGenerator;
	private boolean useSeedValueForRandomGenerator;
	private boolean inputCheckEnabled;
	private boolean layoutOfConnectedComponentsEnabled;
	private int coordinatesMode;
	private int savedCoordinatesMode;
	private IlvLinkClipInterface linkClipInterface;
	private IlvLinkConnectionBoxInterface linkConnectionBoxInterface;
	private IlvAutoLayoutHandler autoLayoutHandler;
	private boolean splineRoutingEnabled;
	private float minSplineCurveSize;
	private float maxSplineCurveSize;
	private float balanceSplineCurveThreshold;
	private IlvSplineLinkFilter splineLinkFilter;
	private IlvRect specifiedLayoutRegion;
	private IlvRect layoutRegion;
	private IlvManagerView layoutRegionView;
	private boolean fitToView;

	private IlvRect lastCalcLayoutRegion;
	private IlvRect estimatedLayoutRegion;
	private IlvRecursiveLayout recursiveLayout;
	private Object defaultLayoutProviders;
	/**
	 * When <code>false</code>, the nested data is cleaned at the end of a layout.
	 */
	boolean nestedDataCleaned;
	/**
	 * Layout used to place the connected components once each of them has
	 * been laid out.
	 */
	IlvGraphLayout layoutOfConnectedComponents;
	private IlvGraphModel derivedGraphModel;

	private boolean connectivityChecked;
	private boolean connected;
	private boolean stoppedImmediately;
	private boolean layoutTimeExpired;
	private boolean structureUpToDate;
	private boolean geometryUpToDate;
	private boolean parametersUpToDate;
	private boolean layoutRunning;
	/**
	 * Counts every setLayoutRunning(true, ...) call, including those that leave the layoutRunning
	 * flag alone. isLayoutRunning(true) reads it to detect nested runs.
	 */
	private int layoutRunningCount = 0;

	// sub-layouts may be ran in order to layout the connected components
	// of the actual graph model. At that moment the percentage complete
	// needs to be aggregated for the overall action.
	private boolean subgraphLayoutRunning;

	private IlvRect defaultLayoutRegion;
	private long lastStepTime;
	/**
	 * Static, so the notice is fired once for all layouts until the callback resets the flag. The
	 * next layout created after that fires it again.
	 */
	private static boolean productNoticeFired;
	private static final Runnable productNoticeCallback = new Runnable() {
		@Override
		public void run() {
			productNoticeFired = false;
		}
	};

	private IlvGraphModel graphModel;
	boolean layoutPending;

	private IlvGraphLayout parentLayout;

    private IlvGraphLayoutReport layoutReport;

    private IlvGraphLayoutReport layoutOfConnectedComponentsReport;
	private IlvPropertyContainerInterface propertyContainer;

	private EventListenerList graphLayoutEventListeners;
	private EventListenerList parameterEventListeners;
	private GraphLayoutEvent layoutEvent;

	// completedWork, subgraphCount, workPerSubgraph and
	// currentSubgraphIndex are used to compute the relative importance
	// of each component of the graph for the layout.
	private int subgraphCount;
	private int currentSubgraphIndex;
	private int completedWork;
	private int totalWork;
	/**
	 * One entry per connected component plus one final entry for the layout of connected
	 * components. init() seeds it with a single entry of 1, so percentage arithmetic has a valid
	 * slot before any component run.
	 */
	private int[] workPerSubgraph;

	/**
	 * Creates a graph layout object.
	 */
	public IlvGraphLayout() {
		// issue notice once
		if (!productNoticeFired) {
			// The callback passed here clears the flag again.
			Jlm.fireDoublePropertyChanged("Module-Graph-Layout-Eclipse", IlvGraphLayoutEclipseProduct.class,
					IlvGraphLayoutEclipseProduct.getReleaseDate(), productNoticeCallback);
			productNoticeFired = true;
		}
		
		// init() runs from both constructors. Overridable methods it calls, such as
		// isLayoutOfConnectedComponentsEnabledByDefault(), run before subclass fields are
		// initialized.
		init();
	}

	/**
	 * Creates a graph layout object as a copy of the specified graph layout
	 * object.
	 * @param src the source.
	 */
	public IlvGraphLayout(IlvGraphLayout src) {
		// init() first gives this copy a fresh instance id and defaults for everything
		// copyParameters does not touch.
		init();
		boolean useDefaults = src.isUseDefaultParameters();
		boolean up2d = src.isParametersUpToDate();
		// While the source uses default parameters, its getters return the defaults rather than
		// its stored fields. Switching the flag off lets copyParameters read the stored values.
		if (useDefaults) {
			// avoid getting default values for the rest of parameters
			src.setUseDefaultParameters(false);
		}
		copyParameters(src);
		// This copy takes over the source's flag, and the source gets its own flag back.
		setUseDefaultParameters(useDefaults);
		src.setUseDefaultParameters(useDefaults);
		// Toggling the flag fires onParameterChanged on the source, which marks it not up to date.
		// This restores the state it had before the copy.
		if (useDefaults && up2d) {
			// avoid setting as not-up-to-dated the source
			src.setParametersUpToDate(true);
		}
		// The copy has never run, so its parameters always start out of date.
		setParametersUpToDate(false);
	}

	/**
	 * Copies the parameters of the specified layout to this layout.
	 * @param src The source layout
	 */
	public void copyParameters(IlvGraphLayout src) {
		// avoids getting default values for the rest of parameters
		setUseDefaultParameters(false);
		// Each setter guarded by a supports check throws at runtime when the feature is
		// unsupported, outside design time. So only parameters this layout supports are copied.
		if (supportsMemorySavings()) {
			setMemorySavings(src.isMemorySavings());
		}
		if (supportsAllowedTime()) {
			setAllowedTime(src.getAllowedTime());
		}
		// Min busy time, auto layout, its handler, input check and coordinates mode have no
		// supports check and are always copied.
		setMinBusyTime(src.getMinBusyTime());
		if (supportsPreserveFixedNodes()) {
			setPreserveFixedNodes(src.isPreserveFixedNodes());
		}
		if (supportsPreserveFixedLinks()) {
			setPreserveFixedLinks(src.isPreserveFixedLinks());
		}
		if (supportsAnimation()) {
			setAnimate(src.isAnimate());
		}
		setAutoLayout(src.isAutoLayout());
		setAutoLayoutHandler(src.getAutoLayoutHandler());
		if (supportsRandomGenerator()) {
			setSeedValueForRandomGenerator(src.getSeedValueForRandomGenerator());
			setUseSeedValueForRandomGenerator(src.isUseSeedValueForRandomGenerator());
		}
		setInputCheckEnabled(src.isInputCheckEnabled());
		if (supportsLayoutOfConnectedComponents()) {
			setLayoutOfConnectedComponentsEnabled(src.isLayoutOfConnectedComponentsEnabled());
		}
		setCoordinatesMode(src.getCoordinatesMode());
		if (supportsLinkClipping()) {
			setLinkClipInterface(src.getLinkClipInterface());
		}
		if (supportsLinkConnectionBox()) {
			setLinkConnectionBoxInterface(src.getLinkConnectionBoxInterface());
		}
		// The fields are assigned directly instead of through the setters. This skips their
		// validation and fires no LayoutRegion parameter event. The rectangles are copied, but the
		// view is shared by reference.
		if (supportsLayoutRegion()) {
			specifiedLayoutRegion = (src.specifiedLayoutRegion != null) ? new IlvRect(src.specifiedLayoutRegion)
					: null;
			layoutRegion = (src.layoutRegion != null) ? new IlvRect(src.layoutRegion) : null;
			layoutRegionView = src.layoutRegionView;
			fitToView = src.fitToView;
		}
		if (supportsSplineRouting()) {
			setSplineRoutingEnabled(src.isSplineRoutingEnabled());
			setMinSplineCurveSize(src.getMinSplineCurveSize());
			setMaxSplineCurveSize(src.getMaxSplineCurveSize());
			setBalanceSplineCurveThreshold(src.getBalanceSplineCurveThreshold());
			setSplineLinkFilter(src.getSplineLinkFilter());
		}
		// The nested layout of connected components is copied last. It may be replaced by a copy
		// or receive the source's parameters.
		if (supportsLayoutOfConnectedComponents()) {
			copyLayoutOfConnectedComponents(src);
		}
	}

	/**
	 * Initializes the layout parameters.
	 */
	protected void init() {
		// Called from both constructors and may be called again by subclasses. Each call takes a
		// new instance id and therefore a new property key.
		initInstanceId();
		splineRoutingEnabled = defaultSplineRoutingEnabled;
		allowedTime = defaultAllowedTime;
		minBusyTime = defaultMinBusyTime;
		preserveFixedNodes = defaultPreserveFixedNodes;
		preserveFixedLinks = defaultPreserveFixedLinks;
		animate = defaultAnimate;
		autoLayout = defaultAutoLayout;

		autoLayoutHandler = defaultAutoLayoutHandler;
		seedValueForRandomGenerator = 0;
		useSeedValueForRandomGenerator = defaultUseSeedValueForRandomGenerator;
		inputCheckEnabled = defaultInputCheckEnabled;
		// Read through an overridable method, so a subclass can change the default. The same
		// method is used when default parameters are in effect.
		layoutOfConnectedComponentsEnabled = isLayoutOfConnectedComponentsEnabledByDefault();

		coordinatesMode = defaultCoordinatesMode;
		linkClipInterface = defaultLinkClipInterface;
		linkConnectionBoxInterface = defaultLinkConnectionBoxInterface;
		memorySavings = defaultMemorySavings;
		minSplineCurveSize = defaultMinSplineCurveSize;
		maxSplineCurveSize = defaultMaxSplineCurveSize;
		balanceSplineCurveThreshold = defaultBalanceSplineCurveThreshold;
		splineLinkFilter = defaultSplineLinkFilter;
		specifiedLayoutRegion = defaultSpecLayoutRegion;
		layoutRegion = defaultSpecLayoutRegion;
		fitToView = defaultFitToView;
		nestedDataCleaned = false;
		connected = true;
		// Reusable rectangle returned by computeCalcLayoutRegion when no other region can be
		// found.
		defaultLayoutRegion = new IlvRect();
		// Single-component work estimate. Outside a component run, increasePercentageComplete uses
		// the raw percentage anyway.
		subgraphCount = 1;
		totalWork = 1;
		workPerSubgraph = new int[1];
		workPerSubgraph[0] = 1;
		layoutEvent = new GraphLayoutEvent(this);
	}

	/**
	 * Creates a copy of this layout instance.
	 * @return A new graph layout instance.
	 */
	public abstract IlvGraphLayout copy();

	private void initInstanceId() {
		// Locked on the class so that concurrent constructions never receive the same id.
		synchronized (IlvGraphLayout.class) {
			instanceCounter++;
			this.instanceId = instanceCounter;
		}
		// intern() makes every key built for the same id the same String object.
		propertyKey = (propertyPrefix + getInstanceId()).intern();
	}

	/**
	 * Returns the instance identifier, which is a value generated by this
	 * instance as it is being created.
	 * @return The instance identifier.
	 */
	public final int getInstanceId() {
		return instanceId;
	}

	/**
	 * Attaches the specified grapher to this layout.
	 * @param grapher The grapher to lay out.
	 * @see #attach(IlvGraphModel)
	 */
	@Deprecated
	public synchronized void attach(IlvGrapher grapher) {
		// Null grapher is rejected with an IllegalArgumentException, before the model checks.
		if (grapher == null) {
			throw new java.lang.IllegalArgumentException("graph cannot be null");
		}
		// Check that this IlvGrapher is not already attached to this
		// IlvGraphLayout as a graph model
		IlvGraphModel gm = getGraphModel();
		// If the current model was created by this layout for this same grapher, nothing changes.
		// Otherwise a new adapter is built, even when another model already wraps the grapher.
		if (gm != null) {
			if (gm.getOriginatingLayout() == this && gm.getGrapher() == grapher) {
				return;
			}
		}
		gm = new IlvGrapherAdapter(grapher);
		// The adapter is registered as created by this layout only after attach(IlvGraphModel)
		// returns. That attach rejects models that already have an originating layout when
		// internal checking is on. The registration also makes detach() dispose the adapter.
		this.attach(gm);
		// Register this layout as the graph model's originating layout.
		gm.attachOriginatingLayout(this);
	}

	/**
	 * Attaches the specified graph model to this layout.
	 * @param model The graph model to lay out
	 * @see #detach()
	 */
	public synchronized void attach(IlvGraphModel model) {
		// A null model is logged and rejected with an IllegalArgumentException.
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6012E");
		}
		// Re-attaching the current model is a no-op, so the listener is never registered twice.
		if (model == graphModel) {
			return;
		}
		// A model created by a layout cannot be attached directly while internal checking is on.
		// getRecursiveLayout and clearPreferredLayouts switch checking off around such calls.
		if (model.isInternalGraphModelChecking() && model.getOriginatingLayout() != null) {
			// The specified graph model has been created by a layout.
			Object[] args = { model };
            LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6016E", args);
		}
		// The previous model is detached first, so its per-layout data and listener are removed
		// before the field is replaced.
		if (graphModel != null) {
			detach();
		}
		graphModel = model;
		graphModel.addGraphModelListener(this);
		// The derived connected-components model was built from the previous model and cannot be
		// reused.
		if (derivedGraphModel != null) {
			derivedGraphModel.dispose();
			derivedGraphModel = null;
		}
		// Everything is out of date for the new model. Clearing estimatedLayoutRegion forces the
		// region to be estimated again from the new model.
		structureUpToDate = false;
		geometryUpToDate = false;
		parametersUpToDate = false;
		estimatedLayoutRegion = null;
		// Called last, when this layout's state already reflects the new model.
		graphModel.afterAttach(this);
	}

	/**
	 * Detaches this graph layout from its graph model.
	 * @see #attach(IlvGraphModel)
	 */
	public synchronized void detach() {
		// Detaching without a model is a no-op.
		if (graphModel != null) {
			setStructureUpToDate(false);
			setGeometryUpToDate(false);
			setParametersUpToDate(false);
			// Removes the listener and the model-level layout data first. Then the per-layout
			// property is cleared from every node, link and inter-graph link.
			cleanGraphModel(graphModel);
			Enumeration<?> e;

			// clean all nodes of graph model 
			e = graphModel.getNodes();
			while (e.hasMoreElements()) {
				cleanNode(graphModel, e.nextElement());
			}

			// clean all links of graph model 
			e = graphModel.getLinks();
			while (e.hasMoreElements()) {
				cleanLink(graphModel, e.nextElement());
			}

			// clean all interGraph links of graph model 
			e = graphModel.getInterGraphLinks();
			while (e.hasMoreElements()) {
				cleanLink(graphModel, e.nextElement());
			}

			// The derived model is rebuilt on the next layout of connected components.
			if (derivedGraphModel != null) {
				derivedGraphModel.dispose();
				derivedGraphModel = null;
			}
			connectivityChecked = false;
			if (layoutOfConnectedComponents != null) {
				layoutOfConnectedComponents.detach();
			}
			// The field is cleared before the recursive layout is detached. The field itself is
			// also nulled before its detach call, so a call back into this layout during that
			// detach finds neither a model nor a recursive layout.
			IlvGraphModel gm = graphModel;
			graphModel = null;
			if (recursiveLayout != null) {
				IlvGraphLayout tmp = recursiveLayout;
				recursiveLayout = null;
				tmp.detach();
			}
			// The preferred layouts are cleared after the graphModel field is nulled, on the saved
			// reference.
			clearPreferredLayouts(gm);
			gm.afterDetach(this);
			// Only a model this layout created itself, through attach(IlvGrapher), is disposed.
			// Models supplied by the caller stay alive.
			if (gm.getOriginatingLayout() == this) {
				gm.dispose();
			}
		}
	}

	/**
	 * Providers are stored as null, a single provider, or a Vector of two or more. The common
	 * single-provider case then needs no Vector. Adding a provider that is already stored has no
	 * effect.
	 */
	final void addDefaultLayoutProvider(IlvDefaultLayoutProvider provider) {
		if (defaultLayoutProviders == null) {
			defaultLayoutProviders = provider;
			return;
		}
		// A second distinct provider turns the single reference into a Vector holding both.
		if (defaultLayoutProviders instanceof IlvDefaultLayoutProvider) {
			if (defaultLayoutProviders != provider) {
				Vector<Object> v = new Vector<Object>(2, 2);
				v.addElement(defaultLayoutProviders);
				v.addElement(provider);
				defaultLayoutProviders = v;
			}
			return;
		}
		// Any other stored type is an inconsistent state and raises a runtime exception.
		if (defaultLayoutProviders instanceof Vector<?>) {
			@SuppressWarnings("unchecked")
			Vector<Object> v = (Vector<Object>) defaultLayoutProviders;
			if (!v.contains(provider)) {
				v.addElement(provider);
			}
		} else {
			LogResUtil.logAndThrowRuntimeExc(
					IlvGraphLayout.class, "graphlayout.expert.message.6017E");
		}
	}

	/**
	 * Removing a provider that is not stored has no effect.
	 */
	final void removeDefaultLayoutProvider(IlvDefaultLayoutProvider provider) {
		if (defaultLayoutProviders == null) {
			return;
		}
		if (defaultLayoutProviders == provider) {
			defaultLayoutProviders = null;
			return;
		}
		if (defaultLayoutProviders instanceof Vector<?>) {
			@SuppressWarnings("unchecked")
			Vector<Object> v = (Vector<Object>) defaultLayoutProviders;
			v.removeElement(provider);
			// Shrinking to one element converts back to the single-reference form. So the Vector
			// form always holds at least two providers.
			if (v.size() == 1) {
				defaultLayoutProviders = v.firstElement();
			}
		}
	}

	/**
	 * Does nothing when no provider was registered.
	 */
	private void clearPreferredLayouts(IlvGraphModel model) {
		if (defaultLayoutProviders == null) {
			return;
		}
		// The field is cleared before the providers are called back. A provider that removes
		// itself during setPreferredLayout then finds nothing to remove.
		Object providers = defaultLayoutProviders;
		defaultLayoutProviders = null;
		boolean tmp = model.isInternalGraphModelChecking();
		// Internal checking is off during the callbacks and is restored in finally, even if a
		// provider throws.
		try {
			model.setInternalGraphModelChecking(false);
			if (providers instanceof IlvDefaultLayoutProvider) {
				((IlvDefaultLayoutProvider) providers).setPreferredLayout(model, null);
			} else if (providers instanceof Vector<?>) {
				for (Enumeration<?> e = ((Vector<?>) providers).elements(); e.hasMoreElements(); ) {
					((IlvDefaultLayoutProvider) e.nextElement()).setPreferredLayout(model, null);
				}
			}
		} finally {
			model.setInternalGraphModelChecking(tmp);
		}
	}

	/**
	 * Cleans the given graph model from all data associated with this layout.
	 * <p>
	 * This method is automatically called upon detach().
	 * @param model the graph model to clean.
	 */
	public void cleanGraphModel(IlvGraphModel model) {
		if (model == null) {
		    LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
					   "graphlayout.expert.message.6012E");
		}
		// Model-level data only. Node and link data are cleared separately by cleanNode and
		// cleanLink.
		model.removeGraphModelListener(this);
		model.removeLayoutData(this);
	}

	/**
	 * Cleans the given node from all data associated with this layout.
	 * <p>
	 * This method is automatically called upon detach().
	 * @param model the graph model that holds the specified node.
	 * @param node the node of <code>model</code> to clean.
	 */
	public void cleanNode(IlvGraphModel model, Object node) {
		clearLayoutProperty(model, node);
	}

	/**
	 * Cleans the given link from all data associated with this layout.
	 * <p>
	 * This method is automatically called upon detach().
	 * @param model the graph model that holds the specified link.
	 * @param link a link of <code>model</code> to clean.
	 */
	public void cleanLink(IlvGraphModel model, Object link) {
		clearLayoutProperty(model, link);
	}

	private void clearLayoutProperty(IlvGraphModel model, Object node) {
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6012E");
		}
		// Setting this layout's key to null drops the whole property container that
		// setProperty(model, object, ...) created for the object.
		model.setProperty(node, propertyKey, null);
	}

	/**
	 * Associates a graph model with this layout, without attaching it.
	 * @param model the graph model to lay out.
	 * @see #attach(IlvGraphModel)
	 */
	public void setGraphModel(IlvGraphModel model) {
		// Unlike attach, this registers no listener, detaches nothing and keeps the parameter
		// state. performLayoutOfConnectedComponents uses it to point the layout at one component
		// at a time and then back.
		graphModel = model;
		setStructureUpToDate(false);
		setGeometryUpToDate(false);
	}

	/**
	 * Returns the graph model associated with this layout.
	 * @return The graph model associated with this layout.
	 */
	public IlvGraphModel getGraphModel() {
		return graphModel;
	}

	/**
	 * Attaches the specified grapher to this layout.
	 * @param grapher the grapher to lay out.
	 * @see #attach(IlvGrapher)
	 */
	@Deprecated
	public void setGrapher(IlvGrapher grapher) {
		attach(grapher);
	}

	/**
	 * Returns the grapher of the graph model associated with this layout.
	 * @return The grapher, or <code>null</code> if there is no graph model.
	 */
	public IlvGrapher getGrapher() {
		IlvGraphModel gm = getGraphModel();
		return (gm == null) ? null : gm.getGrapher();
	}

	/**
	 * Sets the parent layout of this layout. Layout step notifications and
	 * percentage updates are forwarded to the parent layout.
	 * @param parent The layout's parent.
	 */
	public void setParentLayout(IlvGraphLayout parent) {
		parentLayout = parent;
	}

	/**
	 * Returns the parent layout of this layout.
	 * @return The parent layout
	 */
	public IlvGraphLayout getParentLayout() {
		return parentLayout;
	}

    /**
     * Creates the layout report used by this layout.
     * 
     * @return A {@link IlvGraphLayoutReport} or a sub-class object.
     */
    public IlvGraphLayoutReport createLayoutReport() {
      return new IlvGraphLayoutReport();
    }
    
    /**
     * Sets the report of this layout.
     * 
     * @param layoutReport The report of this layout or <code>null</code>.
     */
    protected void setLayoutReport(IlvGraphLayoutReport layoutReport) {
      this.layoutReport = layoutReport;
    }
    
    /**
     * Returns the report of this layout or <code>null</code> if no report.
     * 
     * @return The report of this layout.
     */
    public final IlvGraphLayoutReport getLayoutReport() {
      return layoutReport;
    }

    /**
	 * Performs the layout. Same as <code>performLayout(false, true)</code>.
	 * @exception IlvGraphLayoutException if an exception occurs during layout
	 * 
	 * @return The layout report.
	 */
	public synchronized IlvGraphLayoutReport performLayout() throws IlvGraphLayoutException {
		return performLayout(false, true);
	}

    /**
     * Performs the layout.
     * @param forceLayout If <code>true</code>, the layout is performed even if it is not needed.
     * @param updateParameters Passed to the graph model when the layout is prepared, run and finished.
     * @return The layout report.
     * @exception IlvGraphLayoutException if an exception occurs during layout
     */
    public synchronized IlvGraphLayoutReport performLayout(boolean forceLayout, boolean updateParameters)
                  throws IlvGraphLayoutException {
      return doPerformLayout(forceLayout, updateParameters);
    }
    
	/**
	 * Performs the layout, recursively if <code>recursive</code> is <code>true</code>.
	 * @param clean Whether the layout is forced.
	 * @param updateParameters Passed to the graph model during layout.
	 * @param recursive Whether the layout is performed by the recursive layout.
	 * @return The code of the layout report.
	 * @exception IlvGraphLayoutException if an exception occurs during layout
	 */
	public synchronized int performLayout(boolean clean, boolean updateParameters, boolean recursive) throws IlvGraphLayoutException {
		if (recursive) {
			return performRecursiveLayout(clean, updateParameters);
		} else {
			return performLayout(clean, updateParameters).getCode();
		}
	}

	/**
	 * Lays out a graph model using the given layout provider.
	 * @param graphModel the graph model to layout.
	 * @param layout the layout provider.
	 * @param clean Whether the layout is forced.
	 * @param autoSetDefaultPreferredLayout Passed to the graph model.
	 * @param recursive Whether the layout is recursive.
	 * @exception IlvGraphLayoutException if the graph model is <code>null</code> or the layout fails
	 * @return A status code.
	 */
	public static int PerformLayout(IlvGraphModel graphModel, IlvLayoutProvider layout,
                                  boolean clean, boolean autoSetDefaultPreferredLayout, boolean recursive)
                throws IlvGraphLayoutException {
		if (graphModel == null) {
			throw new IlvGraphLayoutException("graphModel cannot be null");
		}
		return graphModel.performLayout(layout, clean, autoSetDefaultPreferredLayout, recursive);
	}

    private IlvGraphLayoutReport doPerformLayout(boolean forceLayout, boolean updateParameters)
                   throws IlvGraphLayoutException {
    
      // Captured once. The field may later point to a component model during a
      // connected-components run, but the lock and the final calls keep using this reference.
      IlvGraphModel graphModel = getGraphModel();
      if (graphModel == null) {
        LogResUtil.logAndThrowGraphLayoutExc(IlvGraphLayout.class, "graphlayout.expert.message.6018E");
      }
    
      // A second run while one is active is rejected, including a run started from a layout
      // listener.
      if (layoutRunning) {
        // Do not authorize reentrant calls to doPerformLayout() !!
        LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6019E");
      }
    
      layoutOfConnectedComponentsReport = null;
    
      // Set before the try block, so the outer finally always decrements the running count exactly
      // once.
      setLayoutRunning(true, false);
      
      try {
        // A fresh report for every run. A subclass returning null from createLayoutReport aborts
        // the run before anything is changed.
        setLayoutReport(createLayoutReport());
        if (layoutReport == null) {
          LogResUtil.logAndThrowGraphLayoutExc(IlvGraphLayout.class, "graphlayout.expert.message.6020E");
        }

        layoutReport.recordStartTime(System.currentTimeMillis()); 
        layoutReport.updatePercentageComplete(0);      

        stoppedImmediately = false;
        layoutTimeExpired = false;
        // Zero makes the first callLayoutStepPerformedIfNeeded() of the run notify at once.
        lastStepTime = 0;
        synchronized (graphModel) {
          boolean begin = false;
          boolean exceptionTriggered = false;
          try {
            // An empty model only gets code 1. begin stays false, so finishLayout skips
            // afterLayout. The return still passes through both finally blocks.
            if (LayoutUtil.IsEmpty(graphModel)) {
              layoutReport.setCode(1);
        
              // Done. Doing all the 'finally' actions.
              return layoutReport;
            } else {
              // From here on finishLayout calls afterLayout, even if the run ends early or throws.
              begin = true;
              beforeLayout(updateParameters);
        
              // The connectivity check is redone each run unless isLayoutNeeded() sets it again
              // through isParametersUpToDate().
              connectivityChecked = false;
              connected = true;
        
              // An unforced run whose model reports that no layout is needed ends with code 4.
              if (!forceLayout && !isLayoutNeeded()) {
                layoutReport.setCode(4);
        
                // Done. Doing all the 'finally' actions.
                return layoutReport;
              } else if (getGrapher() != null && getGrapher().isCrossingAwareLinksFrozen()) {
                // A grapher with frozen crossing-aware links also ends the run with code 4 without
                // laying out.
                layoutReport.setCode(4);        
                // Done. Doing all the 'finally' actions.
                return layoutReport;
              } else {
                layoutReport.setCode(8);
                // The event first carries the started mark for one step notification, then the
                // mark is cleared. Listeners see the start exactly once.
                layoutEvent.markLayoutStarted(true);
                layoutEvent.markLayoutFinished(false);
                layoutStepPerformed();
                layoutEvent.markLayoutStarted(false);
                layoutReport.setCode(0);
        
                // The split into components is skipped inside a component run, and when
                // connectivity is already known to hold. That avoids recursing into the split.
                if (    !subgraphLayoutRunning
                     && supportsLayoutOfConnectedComponents() 
                     && isLayoutOfConnectedComponentsEnabled() 
                     && !(connectivityChecked && connected)) {
                  // A disconnected model is split into components. A connected one is laid out
                  // whole and the result is remembered in connectivityChecked.
                  connected = IlvGraphLayoutUtil.IsConnected(graphModel);
                  if (!connected) {
                    performLayoutOfConnectedComponents(graphModel, forceLayout, updateParameters);
                  } else { 
                    connectivityChecked = true;
                    graphModel.setLayoutActive(true, true);
                    beforeLayoutOfSubgraph(graphModel);
                    graphModel.runLayout(this, updateParameters);
                    afterLayoutOfSubgraph(graphModel);
                  }        
                } else {     
                  // Same sequence as the connected branch above.
                  graphModel.setLayoutActive(true, true);
                  beforeLayoutOfSubgraph(graphModel);
                  graphModel.runLayout(this, updateParameters);
                  afterLayoutOfSubgraph(graphModel);
        
                }
              }
            } 
          } catch (final Error ex) {
            // The catch blocks only record that the run failed and rethrow. finishLayout then
            // reports code 10 instead of the stored code.
            exceptionTriggered = true;
            throw ex;
          } catch (final RuntimeException ex) {
            exceptionTriggered = true;
            throw ex;
          } catch (final IlvGraphLayoutException ex) {
            exceptionTriggered = true;
            throw ex;
          } finally {
            // finishLayout runs before the model is marked inactive, so afterLayout and the final
            // events still see an active layout.
            finishLayout(begin, exceptionTriggered, updateParameters);
            graphModel.setLayoutActive(false, true);
          }
        }
      }
      finally {
        // Cleared even after an exception, otherwise every later run would be rejected as
        // reentrant.
        setLayoutRunning(false, false);
        subgraphLayoutRunning = false;
      }    
      return layoutReport;
    }

	/**
	 * Performs the given layout for a sublayout.
	 * @return The code of the sublayout.
	 */
	protected int performSublayout(Object node, IlvGraphLayout layout, boolean clean, boolean updateParameters) 
															throws IlvGraphLayoutException {
		return layout.performLayout(clean, updateParameters, false);
	}

	/**
	 * Checks whether each link of the attached graph model is appropriate,
	 * unless the automatic check has been disabled with
	 * {@link #setAutoCheckAppropriateLinksEnabled(boolean)}.
	 * @exception IlvInappropriateLinkException
	 *                Thrown if an inappropriate link is found in graph.
	 */
	public void checkAppropriateLinks() throws IlvInappropriateLinkException {
		// Only the exact Boolean.FALSE value disables the check. An absent property means the
		// links are checked.
		Object prop = getProperty("__CheckAppropriateLinksNeeded");
		if (prop == Boolean.FALSE) {
			return;
		}
		IlvGraphModel gModel = getGraphModel();
		if (gModel != null) {
			LayoutUtil.CheckAppropriateLinks(this, gModel.getLinks());
		} else {
			// Without a model this throws an unchecked exception rather than
			// IlvInappropriateLinkException.
			throw new RuntimeException("no attached graph model or graph model is null");
		}
	}

	/**
	 * Checks the given link. By default all the links are accepted.
	 * @param link the link to check
	 * 
	 * @return Always 0.
	 */
	public int checkAppropriateLink(Object link) {
		return 0;
	}

	/**
	 * Enables or disables the automatic check of the links.
	 * @return The previous value.
	 */
	public boolean setAutoCheckAppropriateLinksEnabled(boolean enabled) {
		// Enabling removes the property instead of storing TRUE. The return value is the previous
		// enabled state.
		Object prop = getProperty("__CheckAppropriateLinksNeeded");
		if (enabled) {
			setProperty("__CheckAppropriateLinksNeeded", null);
		} else {
			setProperty("__CheckAppropriateLinksNeeded", Boolean.FALSE);
		}
		return (prop != Boolean.FALSE);
	}

	/**
	 * Returns the moving nodes.
	 * @return <code>null</code> by default.
	 */
	public IlvGraphicVector getMovingNodes() {
		return null;
	}

	/**
	 * Finishes the layout.
	 * @param begin Defines whether the algorithm has begun.
	 * @param exceptionTriggered Tells whether the layout has been left by an exception.
     * @param updateParameters Passed to the graph model.
	 */
	private void finishLayout(boolean begin, boolean exceptionTriggered, boolean updateParameters) {
		// Nested data is cleaned unless nestedDataCleaned was set to true.
		if (!nestedDataCleaned) {
			NestedData.Clean(getGraphModel());
		}
		// afterLayout is called only if beforeLayout was.
		if (begin) {
			getGraphModel().afterLayout(this, layoutReport, updateParameters);
		}
		int code = layoutReport.getCode();

		// The layout is marked up to date only after a run without exception that ended with code
		// 5 or 6. The current region is stored first, so a later isParametersUpToDate can detect a
		// region change.
		if (!exceptionTriggered && (code == 5 || code == 6)) {
			updateStoredLayoutRegion();
			setStructureUpToDate(true);
			setGeometryUpToDate(true);
			setParametersUpToDate(true);
		}
	    layoutReport.recordEndTime(System.currentTimeMillis());

		// The 100 percent update and the code 9 step event come first. If a listener throws there,
		// the finally block still restores the code and sends the finished event.
		try {
			increasePercentageComplete(100);
		    layoutReport.setCode(9);        
			layoutStepPerformed();
		} finally {
		    // After an exception the final code is 10, whatever code the run had stored.
		    layoutReport.setCode(exceptionTriggered 
		    		             ? 10 
		    		            		 : code);        
			layoutEvent.markLayoutFinished(true);
			layoutStepPerformed();
			layoutEvent.markLayoutStarted(false);
			// Both marks are cleared so the shared event object starts clean for the next run.
			layoutEvent.markLayoutFinished(false);
		}
	}

	/**
	 * Does the local recursive layout.
	 * @return A status code.
	 * @exception IlvGraphLayoutException occurring during layout.
	 */
	private int performRecursiveLayout(boolean clean, boolean updateParameters) throws IlvGraphLayoutException {
		return getRecursiveLayout().performLayout(clean, updateParameters).getCode();
	}

	private void performLayoutOfConnectedComponents(IlvGraphModel gModel, boolean clean, boolean updateParameters) throws IlvGraphLayoutException {
		// The original model is kept so that the finally block can restore it after the components
		// are laid out.
		IlvGraphModel origin = gModel;
		// The nodes of the derived model are themselves graph models, one per connected component.
		// The model is cached until the structure changes.
		gModel = getDerivedGraphModel(gModel, connectivityChecked);
		increasePercentageComplete(2);
		callLayoutStepPerformedIfNeeded();
		// The estimate must be ready before any component run, because increasePercentageComplete
		// indexes workPerSubgraph.
		computeWorkEstimate(gModel);
		Enumeration<?> e = gModel.getNodes();
		// subgraphCount is the component count plus one. A value below 2 means the derived model
		// has no component.
		if (subgraphCount < 2) {
			Object[] args = { Integer.valueOf(subgraphCount) };
			LogResUtil.logAndThrowGraphLayoutExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6021E", args);
		}
		int finalCode = 0;
		try {
			// While this is set, doPerformLayout does not try to split again, and progress is
			// weighted per component.
			subgraphLayoutRunning = true;
			currentSubgraphIndex = 0;
			while (e.hasMoreElements()) {
				// The graphModel field is switched to the component, so runLayout and
				// layout(boolean) work on the component only.
				setGraphModel((IlvGraphModel) e.nextElement());
				IlvGraphModel subGraphModel = getGraphModel();
				beforeLayoutOfSubgraph(subGraphModel);
				subGraphModel.runLayout(this, updateParameters);
				// The final code is the highest code of all component runs and of the layout of
				// connected components.
				int code = layoutReport.getCode();
				if (code > finalCode) {
					finalCode = code;
				}
				afterLayoutOfSubgraph(subGraphModel);
				// The index advances after each component. Once the loop ends it points at the
				// last entry, the work of the layout of connected components.
				completedWork += workPerSubgraph[currentSubgraphIndex++];
			}
		} finally {
			setGraphModel(origin);
		}
		// Not null here, because the caller checked supportsLayoutOfConnectedComponents().
		IlvGraphLayout l = getLayoutOfConnectedComponents();
		if ((gModel != null) && (l.getGraphModel() != gModel)) {
			l.attach(gModel);
		}
		// Left null if the layout of connected components has no model and is not run.
		layoutOfConnectedComponentsReport = null;

		if (l.getGraphModel() != null) {
			layoutOfConnectedComponentsReport = l.performLayout(clean, updateParameters);
		}
		// Example with two components of weights 5 and 1: completedWork goes 15, then 18, then 24,
		// which equals totalWork.
		completedWork += workPerSubgraph[currentSubgraphIndex++];
		int code = layoutReport.getCode();
		if (code > finalCode) {
			finalCode = code;
		}
		layoutReport.setCode(finalCode);
	}

	/**
	 * Returns the recursive layout used to layout nested graphs.
	 * @return The recursive layout.
	 */
	public IlvRecursiveLayout getRecursiveLayout() {
		// A model is required, because the recursive layout is attached to it.
		IlvGraphModel gm = getGraphModel();
		if (gm == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6018E");
		}
		// A recursive layout is its own recursive layout.
		if (this instanceof IlvRecursiveLayout) {
			return (IlvRecursiveLayout) this;
		}
		// Created lazily and kept until detach(). It is attached with internal checking off, so a
		// model created by a layout is accepted. The previous checking state is restored even if
		// attach throws.
		if (recursiveLayout == null) {
			recursiveLayout = new IlvRecursiveLayout(this);
			recursiveLayout.setLoadLayoutModeFromNamesProperties(false);
			boolean tmp = gm.isInternalGraphModelChecking();
			try {
				gm.setInternalGraphModelChecking(false);
				recursiveLayout.attach(gm);
			} finally {
				gm.setInternalGraphModelChecking(tmp);
			}
		}
		return recursiveLayout;
	}

	/**
	 * Returns the layouts of the recursive layout.
	 * @return An enumeration of layout objects.
	 * @see IlvRecursiveLayout#getLayouts
	 */
	public Enumeration getLayouts(boolean onlyRegistered) {
		return getRecursiveLayout().getLayouts(onlyRegistered);
	}

	/**
	 * Returns the layout used for the specified graph.
	 * @return The layout used for the specified graph.
	 * @see IlvRecursiveLayout#getLayout
	 */
	public IlvGraphLayout getLayout(Object subgraph) {
		return getRecursiveLayout().getLayout(subgraph);
	}

	private void computeWorkEstimate(IlvGraphModel gModel) {
		// One entry per component plus one for the layout of connected components.
		subgraphCount = gModel.getNodesCount() + 1;
		workPerSubgraph = new int[subgraphCount];
		totalWork = 0;
		int index = 0;
		int rest = 0;
		for (Enumeration<?> e = gModel.getNodes(); e.hasMoreElements(); ) {
			IlvGraphModel gmGroup = (IlvGraphModel) e.nextElement();
			// Work for a component is its nodes plus links, tripled for the component run. The
			// placement step costs the untripled sum. Example: components of 3 nodes and 2 links,
			// and of 1 node, give [15, 3, 6] with totalWork 24.
			int w = gmGroup.getNodesCount() + gmGroup.getLinksCount();
			rest += w;
			totalWork += 3 * w;
			workPerSubgraph[index++] = 3 * w;
		}

		// the last entry is the work of the layout of connected components
		workPerSubgraph[index] = rest;
		totalWork += rest;
		completedWork = 0;
	}
	
	private IlvGraphModel getDerivedGraphModel(IlvGraphModel gModel,
											   boolean connectivityChecked) {
		// Reused until a structure change, attach or detach disposes it.
		if (derivedGraphModel == null) {
			derivedGraphModel = IlvGraphLayoutUtil.getConnectedComponents(gModel, connectivityChecked);
		}
		return derivedGraphModel;
	}

	/**
	 * Tells whether the layout must be performed.
	 * @return <code>true</code> if the layout has to be performed.
	 */
	protected boolean isLayoutNeeded() {
		IlvGraphModel gModel = this.getGraphModel();
		return gModel != null && gModel.isLayoutNeeded(this);
	}

	/**
	 * Tells whether the local recursive layout is needed.
	 * @return <code>true</code> by default.
	 */
	public boolean isLocalRecursiveLayoutNeeded(IlvLayoutProvider layout,
							IlvGraphLayout graphLayout, IlvGraphModel graph, boolean update) {
		return true;
	}

	/**
	 * Lays out the attached graph model.
	 * @param clean A flag passed by the graph model.
	 * @exception IlvGraphLayoutException for any error that may occur.
	 */
	protected abstract void layout(boolean clean) throws IlvGraphLayoutException;

	/**
	 * Prepares for the layout of the attached graph model.
	 * @param updateParameters Passed to the graph model.
	 * @see IlvGraphModel#beforeLayout
	 */
	protected void beforeLayout(boolean updateParameters) {
		getGraphModel().beforeLayout(this, updateParameters);
	}

	/**
	 * Called before the layout of the given graph model.
	 * @param model The graph model to be laid out.
	 */
	protected void beforeLayoutOfSubgraph(IlvGraphModel model) {
	}

	/**
	 * Called after the layout of the given graph model.
	 * @param model The graph model that has been laid out.
	 */
	protected void afterLayoutOfSubgraph(IlvGraphModel model) {
	}

	/**
	 * Tells whether or not the layout is currently running.
	 * @return Whether or not the layout process is running.
	 */
	public final boolean isLayoutRunning() {
		return layoutRunning;
	}

	/**
	 * Tells whether or not the layout is currently running.
	 * @param anyLayout If <code>true</code>, also returns <code>true</code> when a
	 * nested layout run is counted.
	 * @return Whether or not the layout process is running.
	 */
	public final boolean isLayoutRunning(boolean anyLayout) {
		if (isLayoutRunning()) {
			return true;
		}
		// With anyLayout, a nested run recorded only in the count also counts as running.
		return anyLayout ? (layoutRunningCount > 0) : false;
	}

	/**
	 * Records whether or not a layout process is running.
	 * @param running Whether or not a layout process is running.
	 * @param executedOnce If <code>true</code>, only the running count is updated.
	 */
	public void setLayoutRunning(boolean running, boolean executedOnce) {
		// With executedOnce only the count changes and the layoutRunning flag is left as it is.
		if (! executedOnce) {
			layoutRunning = running;
		}
		// The count moves on every call, so calls with true and false must be paired.
		if (running) {
			layoutRunningCount++;
		} else {
			layoutRunningCount--;
		}
	}

	/**
	 * Adds a <code>GraphLayoutEventListener</code> to this graph layout.
	 * @param listener The desired listener.
	 * @see GraphLayoutEvent
	 */
	public synchronized void addGraphLayoutEventListener(
											GraphLayoutEventListener listener) {
		if (graphLayoutEventListeners == null) {
			graphLayoutEventListeners = new EventListenerList();
		}
		graphLayoutEventListeners.add(GraphLayoutEventListener.class, listener);
	}

	/**
	 * Removes a <code>GraphLayoutEventListener</code> from the layout.
	 * @param listener The listener to remove.
	 */
	public synchronized void removeGraphLayoutEventListener(
											GraphLayoutEventListener listener) {
		if (graphLayoutEventListeners == null) {
			return;
		}
		graphLayoutEventListeners.remove(GraphLayoutEventListener.class, listener);
		// The list is dropped when empty, so layoutStepPerformed can skip it with a null test.
		if (graphLayoutEventListeners.getListenerCount() == 0) {
			graphLayoutEventListeners = null;
		}
	}

	/**
	 * Adds a <code>GraphLayoutParameterEventListener</code> to this graph
	 * layout.
	 * @param listener The desired listener.
	 * @see GraphLayoutParameterEvent
	 */
	public synchronized void addGraphLayoutParameterEventListener(
										 GraphLayoutParameterEventListener listener) {
		if (parameterEventListeners == null) {
			parameterEventListeners = new EventListenerList();
		}
		parameterEventListeners.add(GraphLayoutParameterEventListener.class, listener);
	}

	/**
	 * Removes a <code>GraphLayoutParameterEventListener</code> from the layout.
	 * @param listener The listener to remove.
	 */
	public synchronized void removeGraphLayoutParameterEventListener(
										 GraphLayoutParameterEventListener listener) {
		if (parameterEventListeners == null) {
			return;
		}
		parameterEventListeners.remove(GraphLayoutParameterEventListener.class, listener);
		if (parameterEventListeners.getListenerCount() == 0) {
			parameterEventListeners = null;
		}
	}

	/**
	 * Fires a {@link GraphLayoutEvent graph layout event} to the listeners of this
	 * layout, or forwards the call to the parent layout if there is one.
	 */
	public void layoutStepPerformed() {
		IlvGraphLayout parent = getParentLayout();
		if (parent != null) {
			parent.layoutStepPerformed();
		} else if (graphLayoutEventListeners != null) {
			Object[] listeners = graphLayoutEventListeners.getListenerList();
			// EventListenerList stores class and listener pairs, so listeners sit at odd indices.
			// Walking backwards notifies the listener added last first.
			for (int i = listeners.length - 1; i >= 0; i -= 2) {
				((GraphLayoutEventListener) (listeners[i])).layoutStepPerformed(layoutEvent);
			}
		}
	}

	/**
	 * Calls {@link #layoutStepPerformed()} if more than {@link #getMinBusyTime()}
	 * milliseconds have passed since the last call. Once the allowed time has
	 * elapsed or the layout was stopped, no further calls are made.
	 * @see #getMinBusyTime()
	 * @see #layoutStepPerformed()
	 */
	public final void callLayoutStepPerformedIfNeeded() {
		if (layoutTimeExpired) {
			return;
		}
		long time = System.currentTimeMillis();
		// A time earlier than the last step means the clock went back. That also triggers a
		// notification, otherwise updates could stop for a long time.
		if (time > lastStepTime + getMinBusyTime() || time < lastStepTime) {
			layoutStepPerformed();
			// Read again after the listeners return, so time spent in them does not count toward
			// the next interval.
			lastStepTime = System.currentTimeMillis();
			// Once the allowed time has elapsed or a stop was requested, no further notifications
			// are made in this run. doPerformLayout clears the flag at the next run.
			if ((supportsAllowedTime() && isLayoutTimeElapsed()) || (supportsStopImmediately() && isStoppedImmediately())) {
				layoutTimeExpired = true;
			}
		}
	}

	/**
	 * Sets the minimal time between two calls of {@link #layoutStepPerformed()}
	 * made by {@link #callLayoutStepPerformedIfNeeded()}.
	 * @param minBusyTime The time in milliseconds.
	 */
	public synchronized void setMinBusyTime(long minBusyTime) {
		if (this.minBusyTime != minBusyTime) {
			this.minBusyTime = minBusyTime;
			onParameterChanged("MinBusyTime");
		}
	}

	/**
	 * Returns the minimal time between two layout step notifications.
	 * @return The time in milliseconds.
	 */
	public long getMinBusyTime() {
		if (isUseDefaultParameters()) {
			return defaultMinBusyTime;
		}
		return minBusyTime;
	}

	/**
	 * Sets whether or not the structure of the graph is up-to-date for this layout.
	 * @param structureUpToDate The new state.
	 * @see #isStructureUpToDate()
	 */
	public void setStructureUpToDate(boolean structureUpToDate) {
		this.structureUpToDate = structureUpToDate;
		// Any loss of up-to-date state drops the cached estimated layout region.
		if (!structureUpToDate) {
			estimatedLayoutRegion = null;
		}
	}

	/**
	 * Returns whether or not the structure of the graph is up-to-date for this layout.
	 * @return The current state.
	 * @see #setStructureUpToDate
	 */
	public boolean isStructureUpToDate() {
		return structureUpToDate;
	}

	/**
	 * Sets whether or not the geometry of the graph is up-to-date for this layout.
	 * @param geometryUpToDate The new state.
	 * @see #isGeometryUpToDate()
	 */
	public void setGeometryUpToDate(boolean geometryUpToDate) {
		this.geometryUpToDate = geometryUpToDate;
		if (!geometryUpToDate) {
			estimatedLayoutRegion = null;
		}
	}

	/**
	 * Returns whether or not the geometry of the graph is up-to-date for this layout.
	 * @return The current state.
	 * @see #setGeometryUpToDate
	 */
	public boolean isGeometryUpToDate() {
		return geometryUpToDate;
	}

	/**
	 * Stores internally the given coordinates mode.
	 * @param coordinatesMode Specifies the coordinates mode.
	 */
	final void setSavedCoordinatesMode(int coordinatesMode) {
		savedCoordinatesMode = coordinatesMode;
	}

	/**
	 * Returns the internally saved coordinates mode.
	 * @return The saved coordinates mode.
	 */
	final int getSavedCoordinatesMode() {
		return savedCoordinatesMode;
	}

	/**
	 * Sets the coordinates mode; one of {@link #MANAGER_COORDINATES},
	 * {@link #VIEW_COORDINATES} or {@link #INVERSE_VIEW_COORDINATES}.
	 *
	 * @param coordinatesMode Specifies the coordinates mode.
	 * @see #getCoordinatesMode
	 */
	@Deprecated
	public void setCoordinatesMode(int coordinatesMode) {
		if ((coordinatesMode != MANAGER_COORDINATES)
			&& (coordinatesMode != VIEW_COORDINATES)
			&& (coordinatesMode != INVERSE_VIEW_COORDINATES)) {
		    LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
					   "graphlayout.expert.message.6023E", coordinatesMode);
		}
		if (coordinatesMode != this.coordinatesMode) {
			this.coordinatesMode = coordinatesMode;
			setGeometryUpToDate(false);
			onParameterChanged("CoordinatesMode");
		}
	}

	/**
	 * Returns the coordinates mode.
	 * @return The coordinates mode.
	 * @see #setCoordinatesMode
	 */
	@Deprecated
	public int getCoordinatesMode() {
		return coordinatesMode;
	}
	
	/**
	 * Marks the parameters as not up-to-date and notifies the parameter
	 * listeners, unless the name begins with an underscore.
	 */
	public void onParameterChanged(String name) {
		notifyParameterChanged(null, name);
	}
	
	/**
	 * Marks the parameters as not up-to-date and notifies the parameter
	 * listeners, unless the name begins with an underscore.
	 */
	public void onParameterChanged(Object target, String name) {
		notifyParameterChanged(target, name);
	}

	private void notifyParameterChanged(Object target, String name) {
		// Listeners are unhooked while the flag is cleared, so setParametersUpToDate does not fire
		// its untargeted event. The single named event below replaces it. They are restored in
		// finally.
		EventListenerList saveParameterEventListeners = this.parameterEventListeners;
		try {
			this.parameterEventListeners = null;
			setParametersUpToDate(false);
		} finally {
			this.parameterEventListeners = saveParameterEventListeners;
		}
		// Names starting with an underscore change the state silently. A null or empty name still
		// fires.
		boolean ok = ((name != null) &&
					  (name.length() != 0) &&
					  (name.charAt(0) == '_')) ? false : true;
		if (ok) {
			fireParameterChanged(false, target, name);
		}
	}

	private void fireParameterChanged(boolean upToDate, Object target, String name) {
		if (parameterEventListeners != null) {
			// The property name is passed through GenericLayoutUtil.Decapitalize before it reaches
			// the event.
			String property = GenericLayoutUtil.Decapitalize(name);
			Object[] listeners = parameterEventListeners.getListenerList();
			// One event object is built per fire and shared by all listeners.
			GraphLayoutParameterEvent event = new GraphLayoutParameterEvent(this, target, property, upToDate);
			for (int i = listeners.length - 1; i >= 0; i -= 2) {
				((GraphLayoutParameterEventListener) (listeners[i])).
				parametersUpToDate(event);
			}
		}
	}

	/**
	 * Sets whether or not the parameters of this layout are up-to-date and
	 * fires a graph layout parameter event.
	 * @param parametersUpToDate Whether or not the parameters are up-to-date.
	 * @see #isParametersUpToDate()
	 */
	public void setParametersUpToDate(boolean parametersUpToDate) {
		this.parametersUpToDate = parametersUpToDate;
		// Always fires, with no target and no name, even when the value does not change.
		fireParameterChanged(parametersUpToDate, null, null);
	}

	/**
	 * Returns whether or not the parameters of this graph layout are up-to-date.
	 * The layout of connected components and the calculated layout region are
	 * also taken into account.
	 * @return Whether or not the parameters are up-to-date.
	 * @see #setParametersUpToDate(boolean)
	 */
	public boolean isParametersUpToDate() {
		if (!parametersUpToDate) {
			return false;
		}
		// Check up-to-date state of inner layout of connected components.
		if (supportsLayoutOfConnectedComponents() && isLayoutOfConnectedComponentsEnabled()) {
			IlvGraphLayout l = layoutOfConnectedComponents;
			if (l != null && !l.isParametersUpToDate()) {
				connected = IlvGraphLayoutUtil.IsConnected(getGraphModel());
				connectivityChecked = true;
				if (!connected) {
					parametersUpToDate = false;
					return false;
				}
			}
		}
		// Check up-to-date state of specified layout region.
		if (supportsLayoutRegion()) {
			// A change of the calculated region since the last successful run also makes the
			// parameters out of date.
			IlvRect current = getCalcLayoutRegion();
			if (isLayoutRegionChanged(lastCalcLayoutRegion, current)) {
				parametersUpToDate = false;
				return false;
			}
		}
		return true;
	}

	private boolean isLayoutRegionChanged(IlvRect r1, IlvRect r2) {
		// Two null regions count as unchanged, and exactly one null counts as changed.
		if (r1 != null) {
			if (r2 == null) {
				return true;
			}
			// Coordinates are compared after rounding to whole numbers. x 10.2 against 10.4 gives
			// 10 and 10, unchanged. x 10.4 against 10.6 gives 10 and 11, changed.
			return (Math.round(r1.x) != Math.round(r2.x)) ||
					(Math.round(r1.y) != Math.round(r2.y)) ||
					(Math.round(r1.width) != Math.round(r2.width)) ||
					(Math.round(r1.height) != Math.round(r2.height));
		}
		return (r2 != null);
	}

	/**
	 * Sets whether or not the default parameters are used for this layout.
	 * @see #isUseDefaultParameters()
	 * @param useDefaultParameters Whether or not to use default parameters.
	 */
	public synchronized void setUseDefaultParameters(boolean useDefaultParameters) {
		if (useDefaultParameters != this.useDefaultParameters) {
			this.useDefaultParameters = useDefaultParameters;
			onParameterChanged("UseDefaultParameters");
		}
	}

	/**
	 * Returns whether or not default parameters are used for this layout.
	 * @see #setUseDefaultParameters(boolean)
	 * @return The current flag.
	 */
	public boolean isUseDefaultParameters() {
		return useDefaultParameters;
	}

	/**
	 * Enables or disables the input checks.
	 * @see #isInputCheckEnabled
	 * @param inputCheckEnabled Whether or not it enables input checking.
	 */
	public void setInputCheckEnabled(boolean inputCheckEnabled) {
		if (inputCheckEnabled != this.inputCheckEnabled) {
			this.inputCheckEnabled = inputCheckEnabled;
			onParameterChanged("InputCheckEnabled");
		}
	}

	/**
	 * Returns whether or not the input checks are enabled.
	 * @see #setInputCheckEnabled
	 * @return Whether or not the input checks are enabled.
	 */
	public final boolean isInputCheckEnabled() {
		if (isUseDefaultParameters()) {
			return true;
		}
		return inputCheckEnabled;
	}

	/**
	 * Returns true if this layout supports the
	 * {@link #setPreserveFixedNodes(boolean)} mechanism.
	 *
	 * @return <code>false</code> by default.
	 */
	public boolean supportsPreserveFixedNodes() {
		return false;
	}

	/**
	 * Sets whether or not this graph layout preserves the fixed nodes.
	 * Nodes are declared fixed with {@link #setFixed(Object, boolean)}.
	 * @see #setFixed
	 * @see #isPreserveFixedNodes
	 * @param preserveFixedNodes The new value.
	 */
	public synchronized void setPreserveFixedNodes(boolean preserveFixedNodes) {
		// Unsupported features are rejected at runtime but accepted at design time, so a bean
		// builder can set every property.
		if (!supportsPreserveFixedNodes() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6024E");
		}
		if (this.preserveFixedNodes != preserveFixedNodes) {
			this.preserveFixedNodes = preserveFixedNodes;
			onParameterChanged("PreserveFixedNodes");
		}
	}

	/**
	 * Returns whether or not this graph layout preserves the fixed nodes.
	 * @see #setPreserveFixedNodes
	 * @return The current value.
	 */
	public boolean isPreserveFixedNodes() {
		// Unsupported means false whatever was stored. With default parameters the default wins
		// over the stored value.
		if (!supportsPreserveFixedNodes()) {
			return false;
		}
		if (isUseDefaultParameters()) {
			return defaultPreserveFixedNodes;
		}
		return preserveFixedNodes;
	}

	/**
	 * Declares a node or a link of the current graph model as fixed or not.
	 * @param node A node or link object of a graph model.
	 * @param fixed The new value.
	 * @see #isFixed
	 * @see #setPreserveFixedNodes
	 */
	public synchronized void setFixed(Object node, boolean fixed) {
		// The node or link check only happens with a model attached. An object that is neither
		// node nor link is stored without any check.
		if (graphModel != null) {
			if (graphModel.isNode(node)) {
				if (!supportsPreserveFixedNodes()) {
				    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
							"graphlayout.expert.message.6024E");
				}
			} else if (graphModel.isLink(node) || graphModel.isInterGraphLink(node)) {
				if (!supportsPreserveFixedLinks()) {
				    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
							"graphlayout.expert.message.6025E");
				}
			}
		}
		// Stored as a per-object layout parameter under the name "Fixed", which
		// LayoutParametersUtil reads back in isFixed.
		LayoutParametersUtil.SetNodeOrLinkParameter(this, node, fixedParameterName,
									  fixed, false);
	}

	/**
	 * Returns whether or not the given node or link is fixed.
	 * @see #setFixed
	 * @return Whether or not the node or link is fixed.
	 */
	public boolean isFixed(Object node) {
		return LayoutParametersUtil.GetNodeOrLinkParameter(this, node, fixedParameterName, false);
	}

	/**
	 * Unfixes all nodes of the current graph model.
	 * @see #setFixed
	 */
	public synchronized void unfixAllNodes() {
		if (!supportsPreserveFixedNodes()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6024E");
		}
		if (graphModel == null) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
		    			"graphlayout.expert.message.6018E");
		}
		for (Enumeration<?> e = graphModel.getNodes(); e.hasMoreElements(); ) {
			setFixed(e.nextElement(), false);
		}
	}

	/**
	 * Returns <code>true</code> if this layout supports the
	 * {@link #setPreserveFixedLinks(boolean)} mechanism.
	 * @return <code>false</code> by default.
	 */
	public boolean supportsPreserveFixedLinks() {
		return false;
	}

	/**
	 * Sets whether or not this graph layout preserves the fixed links.
	 * Links are declared fixed with {@link #setFixed(Object, boolean)}.
	 * @see #setFixed
	 * @see #isPreserveFixedLinks
	 * @param preserveFixedLinks The new value.
	 */
	public synchronized void setPreserveFixedLinks(boolean preserveFixedLinks) {
		// Unlike setPreserveFixedNodes, this throws even at design time.
		if (!supportsPreserveFixedLinks()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6025E");
		}
		if (this.preserveFixedLinks != preserveFixedLinks) {
			this.preserveFixedLinks = preserveFixedLinks;
			onParameterChanged("PreserveFixedLinks");
		}
	}

	/**
	 * Returns whether or not this graph layout preserves the fixed links.
	 * @see #setPreserveFixedLinks
	 * @return The current value.
	 */
	public boolean isPreserveFixedLinks() {
		if (!supportsPreserveFixedLinks()) {
			return false;
		}
		if (isUseDefaultParameters()) {
			return defaultPreserveFixedLinks;
		}
		return preserveFixedLinks;
	}

	/**
	 * Unfixes all links and inter-graph links of the current graph model.
	 * @see #setFixed
	 */
	public synchronized void unfixAllLinks() {
		if (!supportsPreserveFixedLinks()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6025E");
		}
		if (graphModel == null) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6018E");
		}
		for (Enumeration<?> e = graphModel.getLinks(); e.hasMoreElements(); ) {
			setFixed(e.nextElement(), false);
		}
		for (Enumeration<?> e = graphModel.getInterGraphLinks(); e.hasMoreElements(); ) {
			setFixed(e.nextElement(), false);
		}
	}

	/**
	 * Returns <code>true</code> if this layout class supports
	 * the {@link #setAnimate(boolean)} mechanism.
	 * @return <code>false</code> by default.
	 */
	public boolean supportsAnimation() {
		return false;
	}

	/**
	 * Sets whether or not the layout should be animated.
	 * @param animate Whether or not the layout should be animated.
	 */
	@Deprecated
	public synchronized void setAnimate(boolean animate) {
		if (!supportsAnimation() && !Beans.isDesignTime()) {
			throw new RuntimeException("this layout class does not support the animation");
		}
		if (this.animate != animate) {
			this.animate = animate;
			onParameterChanged("Animate");
		}
	}

	/**
	 * Returns whether or not the layout should be animated.
	 * @return Whether or not the layout should be animated.
	 */
	public boolean isAnimate() {
		if (!supportsAnimation()) {
			return false;
		}
		if (isUseDefaultParameters()) {
			return defaultAnimate;
		}
		return animate;
	}

	/**
	 * Returns the same value as {@link #isAnimate()}.
	 * @return Whether or not the layout should be animated.
	 */
	@Deprecated
	public boolean useAnimateRedraw() {
		return isAnimate();
	}

	/**
	 * Returns whether or not percentage completion of the current layout is supported.
	 * @return <code>false</code> by default.
	 */
	public boolean supportsPercentageComplete() {
		return false;
	}

	/**
	 * Increases the percentage of completion of this layout. If there is a
	 * parent layout, the call is forwarded to it; while connected components
	 * are laid out, the percentage is weighted by the work of each component.
	 * @param percentage The percentage, between 0 and 100.
	 */
    public void increasePercentageComplete(int percentage) {
      IlvGraphLayout parent = getParentLayout();
      if (parent!=null) {
        parent.increasePercentageComplete(percentage);
        return;
      }
      // Calls from a child layout are forwarded to the root first. Values outside 0 to 100, or a
      // call before any report exists, are ignored.
      if (percentage<0 || percentage>100 || layoutReport == null) {
        return;
      }
    
      int newPercentage = percentage;
    
      // During component runs the percentage is mapped onto the whole job. With work [15, 3, 6],
      // completedWork 15 and 50 percent of the second component: 100 * (15 + 50 * 3 / 100) / 24 =
      // 100 * 16 / 24 = 66 in integer arithmetic.
      if (subgraphLayoutRunning && currentSubgraphIndex < subgraphCount) {
        newPercentage = (100 * ((completedWork
                                       + (percentage 
                                          * workPerSubgraph[currentSubgraphIndex]) / 100)) 
                               / totalWork);
      }
      
      // The reported percentage only ever increases.
      if ((layoutReport.getPercentageComplete() < newPercentage)) {
        layoutReport.updatePercentageComplete(newPercentage);
      }
    }

	/**
	 * Returns whether or not an immediate stop of the current layout is supported.
	 * @return <code>false</code> by default.
	 */
	public boolean supportsStopImmediately() {
		return false;
	}

	/**
	 * Requests this layout, and a running layout of connected components, to
	 * stop immediately.
	 * @return <code>false</code> if stopping is not supported.
	 * @see #supportsStopImmediately()
	 * @see #isStoppedImmediately()
	 */
	public boolean stopImmediately() {
		if (!supportsStopImmediately()) {
			return false;
		}
		// A repeated request returns true at once and is not forwarded again.
		if (stoppedImmediately) {
			return true;
		}
		stoppedImmediately = true;
		boolean ret = true;
		// The request is passed on only to a layout of connected components that is currently
		// running.
		IlvGraphLayout l = layoutOfConnectedComponents;
		if ((l != null) && (l.isLayoutRunning())) {
			if (l.supportsStopImmediately()) {
				ret &= l.stopImmediately();
			}
		}
		return ret;
	}

	/**
	 * Returns whether or not the current layout has been stopped immediately.
	 * @return <code>true</code> if the layout has been stopped immediately.
	 */
	public boolean isStoppedImmediately() {
		return stoppedImmediately;
	}

	/**
	 * Enables or disables the layout of each connected component on its own.
	 * @see #setLayoutOfConnectedComponents
	 * @param layoutOfConnectedComponentsEnabled The new value.
	 */
	public void setLayoutOfConnectedComponentsEnabled(boolean layoutOfConnectedComponentsEnabled) {
		if (!supportsLayoutOfConnectedComponents() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6026E");
		}
		if (this.layoutOfConnectedComponentsEnabled != layoutOfConnectedComponentsEnabled) {
			this.layoutOfConnectedComponentsEnabled =
				layoutOfConnectedComponentsEnabled;
			// The structure is marked out of date because the connected-components split changes
			// how the graph is processed.
			setStructureUpToDate(false);
			onParameterChanged("LayoutOfConnectedComponentsEnabled");
		}
	}

	/**
	 * Returns whether or not the layout of connected components is enabled.
	 * @return The current value.
	 * @see #setLayoutOfConnectedComponentsEnabled
	 */
	public boolean isLayoutOfConnectedComponentsEnabled() {
		return (isUseDefaultParameters() ? isLayoutOfConnectedComponentsEnabledByDefault() :
										 layoutOfConnectedComponentsEnabled);
	}

	/**
	 * Returns the default value of the layout of connected components enabled
	 * property, used by {@link #init()} and when default parameters are used.
	 * @return <code>false</code> by default.
	 */
	protected boolean isLayoutOfConnectedComponentsEnabledByDefault() {
		return defaultLayoutOfConnectedComponentsEnabled;
	}

	/**
	 * Sets the layout used to place the connected components.
	 * @see #getLayoutOfConnectedComponents
	 * @param layout The layout, or <code>null</code>.
	 */
	public void setLayoutOfConnectedComponents(IlvGraphLayout layout) {
		if (!supportsLayoutOfConnectedComponents() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6026E");
		}
		if (layout != layoutOfConnectedComponents) {
			// The replaced layout stops forwarding to this layout and releases its model.
			if (layoutOfConnectedComponents != null) {
				layoutOfConnectedComponents.setParentLayout(null);
				layoutOfConnectedComponents.detach();
			}
			// The new layout becomes a child, so its step events and progress go through this
			// layout.
			if (layout != null) {
				layout.setParentLayout(this);
			}
			layoutOfConnectedComponents = layout;
			setStructureUpToDate(false);
			onParameterChanged("LayoutOfConnectedComponents");
		}
	}

	/**
	 * Returns the layout used to place the connected components. If none is
	 * set, an {@link IlvGridLayout} is created.
	 * @return The layout of connected components, or <code>null</code> if not supported.
	 */
	public IlvGraphLayout getLayoutOfConnectedComponents() {
		if (!supportsLayoutOfConnectedComponents()) {
			return null;
		}
		if (layoutOfConnectedComponents == null) {
			// Created lazily with layout mode 0 and a region of 800 by 800 at the origin. It
			// replaces no existing setting.
			IlvGridLayout l = new IlvGridLayout();
			l.setParentLayout(this);
			l.setLayoutMode(0);
			l.setLayoutRegion(new IlvRect(0, 0, 800, 800));
			layoutOfConnectedComponents = l;
		}
		return layoutOfConnectedComponents;
	}

	/**
	 * Copies the layout of connected components of the specified layout to
	 * this layout: its parameters if both have the same class, otherwise a copy.
	 */
	private void copyLayoutOfConnectedComponents(IlvGraphLayout src) {
		IlvGraphLayout connectedComponentsLayout = null;
		if (src.supportsLayoutOfConnectedComponents()) {
			connectedComponentsLayout = src.layoutOfConnectedComponents;
		}
		// Nothing to do when both already share the same instance. An unsupported source counts as
		// having none, so this layout's own is removed.
		if (connectedComponentsLayout == layoutOfConnectedComponents) {
			return;
		}
		if (connectedComponentsLayout == null) {
			setLayoutOfConnectedComponents(null);
		} else {
			// With the same class, the existing instance keeps its attachment and only receives
			// parameters. Otherwise a copy of the source's layout is installed.
			if ((layoutOfConnectedComponents == null) ||
				(layoutOfConnectedComponents.getClass() != connectedComponentsLayout.getClass())) {
				setLayoutOfConnectedComponents(connectedComponentsLayout.copy());
			} else {
				layoutOfConnectedComponents.copyParameters(connectedComponentsLayout);
			}
		}
	}

    /**
     * Returns the report of the layout of connected components.
     * 
     * @return A report or <code>null</code>.
     */
    public final IlvGraphLayoutReport getLayoutOfConnectedComponentsReport() {
      IlvGraphLayout layout = layoutOfConnectedComponents;
      
      if (layout==null) {
        return null;
      }
      // The live report is returned while that layout runs. Otherwise it is the report saved by
      // the last connected-components run.
      if(layout.isLayoutRunning()) {
        return layout.getLayoutReport();      
      }
      return layoutOfConnectedComponentsReport;
    }
    
	/**
	 * Returns <code>true</code> if this layout supports the layout of each
	 * connected component on its own.
	 * @return <code>false</code> by default.
	 * @see #getLayoutOfConnectedComponents
	 */
	public boolean supportsLayoutOfConnectedComponents() {
		return false;
	}

	/**
	 * Returns whether or not this layout supports memory savings.
	 * @return <code>false</code> by default.
	 * @see #setMemorySavings
	 */
	public boolean supportsMemorySavings() {
		return false;
	}

	/**
	 * Returns whether or not memory savings are enabled.
	 * @return The current value.
	 * @see #setMemorySavings
	 */
	public boolean isMemorySavings() {
		// At design time the stored value is returned even when unsupported.
		if (!supportsMemorySavings() && !Beans.isDesignTime()) {
			return false;
		}
		if (isUseDefaultParameters()) {
			return defaultMemorySavings;
		}
		return memorySavings;
	}

	/**
	 * Enables or disables memory savings.
	 * @param memorySavings The new value.
	 * @see #supportsMemorySavings
	 */
	public synchronized void setMemorySavings(boolean memorySavings) {
		if (!supportsMemorySavings() && !Beans.isDesignTime()) {
			throw new RuntimeException("this layout class does not support the memory savings mechanism");
		}
		if (this.memorySavings != memorySavings) {
			this.memorySavings = memorySavings;
			onParameterChanged("MemorySavings");
		}
	}

	/**
	 * Returns true if this layout supports the setting of a layout region.
	 * @return <code>false</code> by default.
	 */
	public boolean supportsLayoutRegion() {
		return false;
	}

	/**
	 * Stores the current calculated layout region, so that later changes of
	 * it can be detected.
	 * @see #getCalcLayoutRegion
	 */
	private void updateStoredLayoutRegion() {
		if (supportsLayoutRegion()) {
			Rectangle2D.Float rect = getCalcLayoutRegion();
			if (rect == null) {
				lastCalcLayoutRegion = null;
			} else {
				// The existing rectangle is reused rather than replaced.
				if (lastCalcLayoutRegion == null) {
					lastCalcLayoutRegion = new IlvRect(rect.x, rect.y, rect.width, rect.height);
				} else {
					lastCalcLayoutRegion.reshape(rect.x, rect.y, rect.width, rect.height);
				}
			}
		}
	}

	/**
	 * Uses the visible area of the given view as layout region.
	 * @param view The view.
	 * @see #setLayoutRegion(IlvRect)
	 */
    @Deprecated
	public synchronized void setLayoutRegion(IlvManagerView view) {
		if (!supportsLayoutRegion()) {
			throw new RuntimeException("this layout class does not support the layout region mechanism");
		}
		if (view == null) {
			throw new IllegalArgumentException("view argument cannot be null");
		}
		// The previous settings are saved to decide whether a parameter event is needed. Only
		// identities and the fit flag are compared.
		IlvManagerView savedLayoutRegionView = layoutRegionView;
		IlvRect savedSpecifiedLayoutRegion = specifiedLayoutRegion;
		boolean savedFitToView = isFitToView();
		layoutRegionView = view;
		specifiedLayoutRegion = null;
		setFitToView(true);
		if ((layoutRegionView != savedLayoutRegionView) ||
			(specifiedLayoutRegion != savedSpecifiedLayoutRegion) ||
			(isFitToView() != savedFitToView)) {
			onParameterChanged("LayoutRegion");
		}
	}

	/**
	 * Uses the given rectangle, in the coordinates of the given view, as layout region.
	 * @param view The view.
	 * @param region The rectangle in view coordinates.
	 * @see #setLayoutRegion(IlvRect)
	 */
    @Deprecated
	public synchronized void setLayoutRegion(IlvManagerView view, IlvRect region) {
		if (!supportsLayoutRegion()) {
			throw new RuntimeException("this layout class does not support the layout region mechanism");
		}
		if (view == null) {
			throw new IllegalArgumentException("view argument cannot be null");
		}
		if (region == null) {
			throw new IllegalArgumentException("rect argument cannot be null");
		}
		// The limit 1e-20 rejects zero and negative widths and heights as well as tiny ones.
		if (region.width < 1e-20f) {
			throw new IllegalArgumentException("the width of the rect is too small: " + region.width);
		}
		if (region.height < 1e-20f) {
			throw new IllegalArgumentException("the height of the rect is too small: " + region.height);
		}
		IlvRect savedSpecifiedLayoutRegion = specifiedLayoutRegion;
		IlvManagerView savedLayoutRegionView = layoutRegionView;
		boolean savedFitToView = isFitToView();
		layoutRegionView = view;
		// The rectangle is copied, so later changes to the caller's object have no effect.
		specifiedLayoutRegion = new IlvRect(region);
		setFitToView(true);
		if ((savedSpecifiedLayoutRegion == null) ||
			(!specifiedLayoutRegion.equals(savedSpecifiedLayoutRegion)) ||
			(savedLayoutRegionView == null) ||
			(savedLayoutRegionView != layoutRegionView) ||
			(!savedFitToView)) {
			onParameterChanged("LayoutRegion");
		}
	}

	/**
	 * Sets the layout region. A <code>null</code> value resets the layout
	 * region, so that the estimated layout region is used.
	 * @param region A rectangle, or <code>null</code>.
	 * @see #getLayoutRegion
	 * @see #getCalcLayoutRegion
	 */
	public synchronized void setLayoutRegion(IlvRect region) {
		if (!supportsLayoutRegion()) {
			throw new RuntimeException("this layout class does not support the layout region mechanism");
		}
		if (region == null) {
			// A null region resets to fitting the default view, and fires only if something
			// actually changed.
			boolean update = ((fitToView != true) ||
							  (layoutRegionView != null) ||
							  (specifiedLayoutRegion != null) ||
							  (layoutRegion != null));
			fitToView = true;
			layoutRegionView = null;
			specifiedLayoutRegion = null;
			layoutRegion = null;
			if (update) {
				onParameterChanged("LayoutRegion");
			}
		} else {
			if (region.width < 1e-20f) {
				throw new IllegalArgumentException("the width of the rect is too small: " + region.width);
			}
			if (region.height < 1e-20f) {
				throw new IllegalArgumentException("the height of the rect is too small: " + region.height);
			}
			IlvRect savedSpecifiedLayoutRegion = specifiedLayoutRegion;
			IlvManagerView savedLayoutRegionView = layoutRegionView;
			boolean savedFitToView = isFitToView();
			// A fixed region is kept twice. getLayoutRegion returns the second copy, and the
			// specified copy is used for the calculated region.
			specifiedLayoutRegion = new IlvRect(region);
			layoutRegion = new IlvRect(region);
			layoutRegionView = null;
			// A fixed region is used as given, without any view transformation.
			setFitToView(false);
			if ((savedSpecifiedLayoutRegion == null) ||
				(!specifiedLayoutRegion.equals(savedSpecifiedLayoutRegion)) ||
				(savedLayoutRegionView != null) ||
				(savedFitToView)) {
				onParameterChanged("LayoutRegion");
			}
		}
	}

	/**
	 * Returns a copy of the specified layout region, transformed by the
	 * inverse transformer of the view unless the view coordinates mode is used.
	 * @return The region, or <code>null</code>.
	 */
	final IlvRect getSpecifiedLayoutRegionCopy() {
		if (specifiedLayoutRegion == null) {
			return null;
		}
		if (isUseDefaultParameters()) {
			return null;
		}
		IlvRect rect = new IlvRect(specifiedLayoutRegion);
		// In fit-to-view mode the stored rectangle is in view coordinates and is mapped back
		// through the inverse view transformer. Without a view it is returned untransformed.
		if (getCoordinatesMode() != VIEW_COORDINATES) {
			if (fitToView) {
				IlvManagerView view = (layoutRegionView == null) ? getDefaultView() : layoutRegionView;
				if (view != null) {
					view.getTransformer().inverse(rect);
				}
			}
		}
		return rect;
	}

	/**
	 * Returns the specified layout region, or <code>null</code> if none can be determined.
	 * @return The specified layout region.
	 */
	public IlvRect getSpecLayoutRegion() {
		if (!supportsLayoutRegion()) {
			return null;
		}
		return computeSpecLayoutRegion();
	}

	private IlvRect computeSpecLayoutRegion() {
		IlvRect rect = new IlvRect();
		// Fit-to-view without any view yields no region, and the caller falls back to the
		// estimated region.
		if (fitToView) {
			IlvManagerView view = (layoutRegionView == null) ? getDefaultView() : layoutRegionView;
			if (view == null) {
				return null;
			}
			if (specifiedLayoutRegion == null) {
				// the whole visible area of the view
				Dimension size = view.getSize();
				// The whole visible area of the view is used when no rectangle was specified.
				rect.reshape(0, 0, size.width, size.height);
				if (getCoordinatesMode() != VIEW_COORDINATES) {
					view.getTransformer().inverse(rect);
				}
				// An empty view, for example one not yet sized, gives no region.
				if ((rect.width < 1e-20f) || (rect.height < 1e-20f)) {
					return null;
				}
			} else {
				rect.reshape(specifiedLayoutRegion.x, specifiedLayoutRegion.y,
						specifiedLayoutRegion.width, specifiedLayoutRegion.height);
				if (getCoordinatesMode() != VIEW_COORDINATES) {
					view.getTransformer().inverse(rect);
				}
			}
		} else {
			// Without fit-to-view, only an explicitly specified rectangle counts.
			if (specifiedLayoutRegion == null) {
				return null;
			}
			rect.reshape(specifiedLayoutRegion.x, specifiedLayoutRegion.y,
					specifiedLayoutRegion.width, specifiedLayoutRegion.height);
		}
		return rect;
	}

	/**
	 * Returns a copy of the layout region set with {@link #setLayoutRegion(IlvRect)}.
	 * @return The layout region, or <code>null</code>.
	 */
	public IlvRect getLayoutRegion() {
		if (layoutRegion == null) {
			return null;
		}
		if (isUseDefaultParameters()) {
			return null;
		}
		return new IlvRect(layoutRegion);
	}

	/**
	 * Returns the layout region used by the layout: the specified layout
	 * region if there is one, else the estimated layout region of the graph
	 * model, else a default region.
	 * @return The calculated layout region.
	 * @see #getSpecLayoutRegion
	 */
	public IlvRect getCalcLayoutRegion() {
		return computeCalcLayoutRegion();
	}

	private IlvRect computeCalcLayoutRegion() {
		IlvRect region = getSpecLayoutRegion();
		// Fallback order: the specified region, then the estimated region of the model, then a
		// 1000 by 1000 default. With no model and no specified region the result is null.
		if ((region == null) || (region.width < 1e-20f) || (region.height < 1e-20f)) {
			if (getGraphModel() != null) {
				// The estimate is cached until the structure or geometry changes or a model event
				// arrives.
				if (estimatedLayoutRegion == null) {
					estimatedLayoutRegion = LayoutUtil.GetEstimatedLayoutRegion(this, getGraphModel());
				}
				if ((estimatedLayoutRegion == null) || 
					(estimatedLayoutRegion.width < 1e-20f) ||
					(estimatedLayoutRegion.height < 1e-20f)) {
					// Assign an implicit layout region.
					defaultLayoutRegion.reshape(0, 0, 1000f, 1000f);
					// The same default rectangle object is returned on every call, without a copy.
					// The estimated region is returned as a copy.
					return defaultLayoutRegion;
				}
				region = new IlvRect(estimatedLayoutRegion);
			}
		}
		return region;
	}

	/**
	 * Returns whether or not the layout region is taken from a view.
	 * @see #setLayoutRegion
	 */
	@Deprecated
	public boolean isFitToView() {
		return fitToView;
	}

	/**
	 * Sets whether or not the layout region is taken from a view.
	 * @param fitToView The new value.
	 * @see #isFitToView
	 */
	@Deprecated
	final void setFitToView(boolean fitToView) {
		this.fitToView = fitToView;
	}

	/**
	 * Returns the first view of the grapher, or <code>null</code> at design
	 * time or if there is none.
	 * @see IlvManager#getViews
	 * @return The default view.
	 */
	@Deprecated
	final private IlvManagerView getDefaultView() {
		if (Beans.isDesignTime()) {
			return null;
		}
		IlvGraphModel graphModel = getGraphModel();
		if (graphModel == null) {
			return null;
		}
		IlvManager manager = getGrapher();
		if (manager == null) {
			return null;
		}
		Enumeration<?> e = manager.getViews();
		// The first view of the grapher is used, or none at design time.
		return ((e != null) && (e.hasMoreElements())) ? (IlvManagerView)e.nextElement() : null;
	}

	/**
	 * Returns <code>true</code> if this layout supports the use of the random generator.
	 * @return <code>false</code> by default.
	 */
	public boolean supportsRandomGenerator() {
		return false;
	}

	/**
	 * Sets the seed value for the random generator.
	 * @see #supportsRandomGenerator
	 * @param seedValueForRandomGenerator The seed value for the random generator.
	 */
	public void setSeedValueForRandomGenerator(long seedValueForRandomGenerator) {
		if (!supportsRandomGenerator() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6028E");
		}
		if (seedValueForRandomGenerator != this.seedValueForRandomGenerator) {
			this.seedValueForRandomGenerator = seedValueForRandomGenerator;
			onParameterChanged("SeedValueForRandomGenerator");
		}
	}

	/**
	 * Returns the seed value for the random generator.
	 * @return The seed value.
	 */
	public long getSeedValueForRandomGenerator() {
		if (isUseDefaultParameters()) {
			return 0;
		}
		return seedValueForRandomGenerator;
	}

	/**
	 * Sets whether or not the seed value is used for the random generator.
	 * @param useSeedValue The new value.
	 * @see #setSeedValueForRandomGenerator
	 */
	public void setUseSeedValueForRandomGenerator(boolean useSeedValue) {
		if (!supportsRandomGenerator() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6028E");
		}
		if (useSeedValueForRandomGenerator != useSeedValue) {
			useSeedValueForRandomGenerator = useSeedValue;
			onParameterChanged("UseSeedValueForRandomGenerator");
		}
	}

	/**
	 * Returns whether or not the seed value is used for the random generator.
	 * @see #getSeedValueForRandomGenerator
	 * @return The current value.
	 */
	public boolean isUseSeedValueForRandomGenerator() {
		if (isUseDefaultParameters()) {
			return defaultUseSeedValueForRandomGenerator;
		}
		return useSeedValueForRandomGenerator;
	}

	/**
	 * Returns whether or not this layout supports an allowed time.
	 * @see #setAllowedTime
	 * @return <code>false</code> by default.
	 */
	public boolean supportsAllowedTime() {
		return false;
	}

	/**
	 * Returns the allowed time for a layout, in milliseconds.
	 * @return The allowed time, or <code>Long.MAX_VALUE</code> if not supported.
	 * @see #setAllowedTime
	 */
	public long getAllowedTime() {
		if (!supportsAllowedTime()) {
			// Long.MAX_VALUE makes isLayoutTimeElapsed unable to fire when the feature is
			// unsupported.
			return Long.MAX_VALUE;
		}
		if (isUseDefaultParameters()) {
			return defaultAllowedTime;
		}
		return allowedTime;
	}

	/**
	 * Sets the allowed time for a layout, in milliseconds.
	 * @param allowedTime The allowed time; must not be negative.
	 * @see #getAllowedTime
	 */
	public synchronized void setAllowedTime(long allowedTime) {
		if (!supportsAllowedTime() && !Beans.isDesignTime()) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6029E");
		}
		if (allowedTime < 0) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6030E");
		}
		if (this.allowedTime != allowedTime) {
			this.allowedTime = allowedTime;
			onParameterChanged("AllowedTime");
		}
	}

	/**
	 * Returns whether or not the allowed time has elapsed since the start of
	 * the layout.
	 * @return <code>false</code> if there is no report or the allowed time is not supported.
	 * @see #setAllowedTime
	 */
	protected boolean isLayoutTimeElapsed() {
		if ((layoutReport == null) || (!supportsAllowedTime())) {
			return false;
		}
		long start = layoutReport.startTimeMillis();
		long time = System.currentTimeMillis();
		// Strictly greater, so the time has elapsed only once it is exceeded.
		return ((time - start) > getAllowedTime());
	}

	/**
	 * Returns the remaining allowed time, never negative.
	 * @return The remaining time in milliseconds, or -1 if there is no report
	 * or the allowed time is not supported.
	 */
	final public long getRemainingAllowedTime() {
		if ((layoutReport != null) && (supportsAllowedTime())) {
			long remaining = getAllowedTime() - (System.currentTimeMillis() - layoutReport.startTimeMillis());
			// Clamped at zero. With an allowed time of 32000 and 40000 elapsed, the result is 0,
			// not -8000.
			return (remaining >= 0) ? remaining : 0;
		}
		return -1;
	}

	/**
	 * Updates the state of this layout when the graph model changes, and
	 * performs the automatic layout if it is enabled.
	 * @param event The graph model event.
	 * @see GraphModelEvent
	 */
	public void contentsChanged(GraphModelEvent event) {
		handleModelEvent(event);
	}
	
	private void handleModelEvent(GraphModelEvent event) {
		
		// Changes made while this layout runs come from the layout itself and are ignored.
		if (isLayoutRunning()) {
			// ignore the changes made by the layout itself
			return;
		}
		
		// Any model event drops the cached estimated region.
		estimatedLayoutRegion = null;
		
		// The event that ends an adjustment only invalidates the estimated region. It can still
		// trigger the automatic layout below.
		if (!event.isAdjustmentEnd()) {
			// Bit 1 invalidates the structure, the connectivity result, the layout of connected
			// components and the derived model. Otherwise bit 2 invalidates only the geometry.
			if ((event.getType() & 1) != 0) {
				setStructureUpToDate(false);
				connectivityChecked = false;
				if (layoutOfConnectedComponents != null) {
					layoutOfConnectedComponents.detach();
				}
				if (derivedGraphModel != null) {
					derivedGraphModel.dispose();
					derivedGraphModel = null;
				}
			} else if ((event.getType() & 2) != 0) {
				setGeometryUpToDate(false);
				if (layoutOfConnectedComponents != null) {
					layoutOfConnectedComponents.setGeometryUpToDate(false);
				}
			}	    
			// Bit 8 clears the layout data of the node or link carried by the event. Otherwise bit
			// 0x20 does.
			Object o = event.getNodeOrLink();	    
			if (o != null) {
				if ((event.getType() & 8) != 0) {
				    cleanNode(event.getGraphModel(), o);
				} else if ((event.getType() & 0x20) != 0) {
				    cleanLink(event.getGraphModel(), o);
				}
			}
		}
		boolean enabled = false;
		// disableAutoLayout() comes last so that auto layout is switched off only when a run will
		// really happen. It tests and clears the flag in one synchronized step, so changes made by
		// the run cannot trigger another run.
		if (! event.isAdjusting() && isLayoutNeeded() && !isLayoutRunning(true)
				&& (((event.getType() & 0x40) != 0) || 
				((event.getType() & 0x80) != 0) ||
				((event.getType() & 4) != 0) ||
				((event.getType() & 8) != 0) ||
				((event.getType() & 0x10) != 0) ||
				((event.getType() & 0x20) != 0))
				&& disableAutoLayout()) {
			try {
				performAutoLayout();
				// Measured right after the run, before re-enabling auto layout marks the
				// parameters as changed.
				enabled = isParametersUpToDate();
			} finally {
				// Auto layout is turned back on even if the run throws. setAutoLayout(true) marks
				// the parameters out of date, so the next line restores the state measured after
				// the run. After an exception that state is false.
				setAutoLayout(true);
				setParametersUpToDate(enabled);
			}
		}
	}

	private synchronized boolean disableAutoLayout() {
		// Synchronized so that concurrent events cannot both see auto layout enabled.
		boolean isLayout = isAutoLayout();
		if (isLayout) {
			setAutoLayout(false);
		}
		return isLayout;
	}

	/**
	 * Sets the handler of the automatic layout. If it is <code>null</code>,
	 * <code>performLayout(true, true)</code> is used.
	 * @param autoLayoutHandler The handler that is called for automatic layout.
	 * @see IlvAutoLayoutHandler
	 * @see #getAutoLayoutHandler
	 */
	public void setAutoLayoutHandler(IlvAutoLayoutHandler autoLayoutHandler) {
		if (autoLayoutHandler != this.autoLayoutHandler) {
			this.autoLayoutHandler = autoLayoutHandler;
			onParameterChanged("AutoLayoutHandler");
		}
	}

	/**
	 * Returns the auto layout handler.
	 * @return The auto layout handler.
	 */
	public IlvAutoLayoutHandler getAutoLayoutHandler() {
		return autoLayoutHandler;
	}

	/**
	 * Performs the automatic layout, using the auto layout handler if there
	 * is one, else {@link #performLayout(boolean, boolean)}.
	 * @see #getAutoLayoutHandler
	 */
	protected void performAutoLayout() {
		IlvAutoLayoutHandler layoutHandler = getAutoLayoutHandler();
		if (layoutHandler != null) {
			layoutHandler.performAutoLayout(this, null);
		} else {
			try {
				// Always forced, because this is only called when the model has already been found
				// to need a layout.
				performLayout(true, true);
			} catch (RuntimeException re) {
				throw re;
			} catch (Exception e) {
				// Checked exceptions are wrapped because contentsChanged cannot throw them. Only
				// the message text is kept, not the cause.
				throw new RuntimeException(e.toString());
			}
		}
	}

	/**
	 * Enables or disables the automatic layout when the model is changed.
	 * @param autoLayout Whether or not the automatic layout is enabled.
	 */
	public void setAutoLayout(boolean autoLayout) {
		if (autoLayout != this.autoLayout) {
			this.autoLayout = autoLayout;
			onParameterChanged("AutoLayout");
		}
	}

	/**
	 * Returns whether or not the auto layout is enabled.
	 * @return Whether or not the automatic layout is enabled.
	 */
	final public boolean isAutoLayout() {
		// With default parameters auto layout is always off.
		return isUseDefaultParameters() ? false : autoLayout;
	}

	/**
	 * Returns whether or not this layout supports the link connection box interface.
	 * @return <code>false</code> by default.
	 */
	public boolean supportsLinkConnectionBox() {
		return false;
	}

	/**
	 * Sets the interface used to get link connection boxes.
	 * @param linkConnectionBoxInterface The interface. Can be <code>null</code>.
	 */
	public void setLinkConnectionBoxInterface(IlvLinkConnectionBoxInterface linkConnectionBoxInterface) {
		if (!supportsLinkConnectionBox() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6031E");
		}
		if (linkConnectionBoxInterface != this.linkConnectionBoxInterface) {
			this.linkConnectionBoxInterface = linkConnectionBoxInterface;
			onParameterChanged("LinkConnectionBoxInterface");
		}
	}

	/**
	 * Returns the link connection box interface.
	 * @return The interface used to get link connection boxes.
	 */
	public IlvLinkConnectionBoxInterface getLinkConnectionBoxInterface() {
		return linkConnectionBoxInterface;
	}

	/**
	 * Returns whether or not link clipping is supported.
	 * @see #setLinkClipInterface
	 * @return <code>false</code> by default.
	 */
	public boolean supportsLinkClipping() {
		return false;
	}

	/**
	 * Sets the link clipping interface.
	 * @see #supportsLinkClipping()
	 * @param li The link clipping interface. Can be <code>null</code>.
	 */
	public void setLinkClipInterface(IlvLinkClipInterface li) {
		if (!supportsLinkClipping() && !Beans.isDesignTime()) {
			throw new RuntimeException("this layout class does not support the link clipping mechanism");
		}
		if (li != linkClipInterface) {
			linkClipInterface = li;
			onParameterChanged("LinkClipInterface");
		}
	}

	/**
	 * Returns the link clipping interface.
	 * @see #setLinkClipInterface
	 * @return The link clipping interface.
	 */
	public IlvLinkClipInterface getLinkClipInterface() {
		return linkClipInterface;
	}

	/**
	 * Clips the specified link at its source and/or target node, using the
	 * link clipping interface.
	 * @param link The link to clip.
	 * @param clipBox Whether the end points are first moved to the center of the node boxes.
	 * @param source Whether to clip at the source node.
	 * @param target Whether to clip at the target node.
	 * @param updateNow Passed on when the link is reshaped.
	 * @exception IlvInappropriateLinkException may occur if the link is inappropriate.
	 * @see #clipAllLinks(boolean, boolean)
	 */
	public void clipLink(Object link,
				 boolean clipBox,
				 boolean source,
				 boolean target,
				 boolean updateNow) throws IlvInappropriateLinkException {
		IlvLinkClipInterface linkClipInfo = getLinkClipInterface();
		IlvGraphModel gModel = getGraphModel();
		// Clipping needs support, a clip interface and a model. Links with fewer than two points
		// are left unchanged.
		if (!supportsLinkClipping() || (linkClipInfo == null) || (gModel == null)) {
			return;
		}
		IlvPoint[] points = gModel.getLinkPoints(link);
		int length = (points != null) ? points.length : 0;
		if (length < 2) {
			return;
		}
		IlvLinkConnectionBoxInterface connectionBoxInfo = getLinkConnectionBoxInterface();
		Object from = gModel.getFrom(link);
		Object to = gModel.getTo(link);
		IlvRect linkBBox  = gModel.boundingBox(from);
		IlvRect linkBBox2 = gModel.boundingBox(to);
		Rectangle2D.Float p1Rect;
		Rectangle2D.Float p2Rect;

		IlvPoint p1;
		// With clipBox, the end point is first moved to the center of the node's box, or of its
		// connection box if one is available.
		if (source && clipBox) {
			p1Rect = linkBBox;
			float offsetX = 0;
			float offsetY = 0;
			if (supportsLinkConnectionBox() && connectionBoxInfo != null) {
				// The centering offset is the mean of two tangential offsets. For example, 4 and
				// -2 give 1.
				p1Rect = connectionBoxInfo.getBox(gModel, from);
				// Compute centered offsets from the tangential offsets.
				offsetX = 0.5f *
					(connectionBoxInfo.getTangentialOffset(gModel, from, 4) +
					 connectionBoxInfo.getTangentialOffset(gModel, from, 8));
				// The vertical centering offset works the same way, from the other pair of sides.
				offsetY = 0.5f *
					(connectionBoxInfo.getTangentialOffset(gModel, from, 1) +
					 connectionBoxInfo.getTangentialOffset(gModel, from, 2));
			}
			// Source centering
			float sourceX = p1Rect.x + 0.5f * p1Rect.width + offsetX;
			float sourceY = p1Rect.y + 0.5f * p1Rect.height + offsetY;
			p1 = new IlvPoint(sourceX, sourceY);
		} else {
			p1 = points[0];
		}
		IlvPoint p2;
		if (target && clipBox) {
			p2Rect = linkBBox2;
			float offsetX = 0;
			float offsetY = 0;
			if (supportsLinkConnectionBox() && connectionBoxInfo != null) {
				p2Rect = connectionBoxInfo.getBox(gModel, to);
				// Compute centered offsets from the tangential offsets.
				offsetX = 0.5f *
					(connectionBoxInfo.getTangentialOffset(gModel, to, 4) +
					 connectionBoxInfo.getTangentialOffset(gModel, to, 8));
				offsetY = 0.5f *
					(connectionBoxInfo.getTangentialOffset(gModel, to, 1) +
					 connectionBoxInfo.getTangentialOffset(gModel, to, 2));
			}
			// Target centering
			float targetX = p2Rect.x + 0.5f * p2Rect.width + offsetX;
			float targetY = p2Rect.y + 0.5f * p2Rect.height + offsetY;
			p2 = new IlvPoint(targetX, targetY);
		} else {
			p2 = points[length - 1];
		}
		IlvPoint p1Prime;
		IlvPoint p2Prime;
		// A straight link has no inner points, so both ends aim at the midpoint between them.
		// Otherwise each end aims at its neighboring bend point.
		if (length == 2) {
			// straight link: use the middle point
			p1Prime = new IlvPoint(0.5f * (p1.x + p2.x), 0.5f * (p1.y + p2.y));
			p2Prime = p1Prime;
		} else {
			p1Prime = points[1];
			p2Prime = points[length - 2];
		}
		IlvPoint p1New = null;
		// Only an end whose point actually moved is passed on. A null end keeps its current point.
		if (source) {
			IlvPoint tmp = linkClipInfo.getConnectionPoint(gModel, from, linkBBox,
						  link, p1, p1Prime, true);
			if (!p1.equals(tmp)) {
				p1New = tmp;
			}
		}
		IlvPoint p2New = null;
		if (target) {
			IlvPoint tmp = linkClipInfo.getConnectionPoint(gModel, to, linkBBox2,
						  link, p2, p2Prime, false);
			if (!p2.equals(tmp)) {
				p2New = tmp;
			}
		}
		// Set new link points to model.
		if ((p1New != null) || (p2New != null)) {
			// The link is reshaped only when at least one end changed. The inner points from index
			// 1 to length - 2 are kept.
			ReshapeLinkUtil.reshapeLink(gModel, this, link,
						       1, p1New,
						       points, 1, length - 2,
						       p2New, updateNow);
		}
	}

	/**
	 * Clips all links of the graph model at both ends, using
	 * {@link #clipLink(Object, boolean, boolean, boolean, boolean)}.
	 * @exception IlvInappropriateLinkException
	 *            may be thrown if a link is inappropriate.
	 * @param updateNow Passed on when a link is reshaped.
	 */
	public void clipAllLinks(boolean clipBox, boolean updateNow) throws IlvInappropriateLinkException {
		IlvLinkClipInterface linkClipInfo = getLinkClipInterface();
		IlvGraphModel gModel = getGraphModel();
		if (!supportsLinkClipping() || (linkClipInfo == null) || (gModel == null)) {
			return;
		}
		for (Enumeration<?> e = gModel.getLinks(); e.hasMoreElements();) {
			clipLink(e.nextElement(), clipBox, true, true, updateNow);
		}
	}

	/**
	 * Returns whether or not this layout supports spline routing.
	 * @return <code>false</code> by default.
	 * @see #setSplineRoutingEnabled
	 */
	public boolean supportsSplineRouting() {
		return false;
	}


	/**
	 * Enables or disables spline routing.
	 * @see #supportsSplineRouting
	 * @param splineRoutingEnabled The new value.
	 */
	public void setSplineRoutingEnabled(boolean splineRoutingEnabled) {
		if (!supportsSplineRouting() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6032E");
		}
		if (splineRoutingEnabled != this.splineRoutingEnabled) {
			this.splineRoutingEnabled = splineRoutingEnabled;
			onParameterChanged("SplineRoutingEnabled");
		}
	}

	/**
	 * Returns whether or not spline routing is enabled.
	 * @return The current value.
	 * @see #setSplineRoutingEnabled
	 */
	public boolean isSplineRoutingEnabled() {
		if (isUseDefaultParameters()) {
			return defaultSplineRoutingEnabled;
		}
		return splineRoutingEnabled;
	}

	/**
	 * Sets the minimum curve size of the splines.
	 * @see #setSplineRoutingEnabled
	 * @param minCurveSize minimum size of the curve; must be positive.
	 */
	public void setMinSplineCurveSize(float minCurveSize) {
		if (!supportsSplineRouting() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6032E");
		}
		// Zero is rejected here, while the balance threshold below accepts zero.
		if (minCurveSize <= 0) {
		    LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
					   "graphlayout.expert.message.6033E", minCurveSize);
		}
		if (minCurveSize != minSplineCurveSize) {
			minSplineCurveSize = minCurveSize;
			onParameterChanged("MinSplineCurveSize");
		}
	}

	/**
	 * Returns the minimum curve size.
	 * @return the minimum curve size.
	 * @see #setMinSplineCurveSize
	 */
	public float getMinSplineCurveSize() {
		if (isUseDefaultParameters()) {
			return defaultMinSplineCurveSize;
		}
		return minSplineCurveSize;
	}

	/**
	 * Sets the maximum curve size of the splines.
	 * @param maxCurveSize maximum size of the curve; must be positive.
	 * @see #setSplineRoutingEnabled
	 */
	public void setMaxSplineCurveSize(float maxCurveSize) {
		if (!supportsSplineRouting() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6032E");
		}
		if (maxCurveSize <= 0) {
		    LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
					   "graphlayout.expert.message.6034E", maxCurveSize);
		}
		if (maxCurveSize != maxSplineCurveSize) {
			maxSplineCurveSize = maxCurveSize;
			onParameterChanged("MaxSplineCurveSize");
		}
	}

	/**
	 * Returns the maximum curve size.
	 * @return the maximum curve size.
	 * @see #setMaxSplineCurveSize
	 */
	public float getMaxSplineCurveSize() {
		if (isUseDefaultParameters()) {
			return defaultMaxSplineCurveSize;
		}
		return maxSplineCurveSize;
	}

	/**
	 * Sets the balance spline curve threshold.
	 * @param balanceThreshold The threshold; must not be negative.
	 * @see #setSplineRoutingEnabled
	 */
	public void setBalanceSplineCurveThreshold(float balanceThreshold) {
		if (!supportsSplineRouting() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6032E");
		}
		// Zero is allowed and only negative values are rejected.
		if (balanceThreshold < 0) {
		    LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
					   "graphlayout.expert.message.6035E", balanceThreshold);
		}
		if (balanceThreshold != balanceSplineCurveThreshold) {
			balanceSplineCurveThreshold = balanceThreshold;
			onParameterChanged("BalanceSplineCurveThreshold");
		}
	}

	/**
	 * Returns the balance spline curve threshold.
	 * @return the balance spline curve threshold.
	 * @see #setBalanceSplineCurveThreshold
	 */
	public float getBalanceSplineCurveThreshold() {
		if (isUseDefaultParameters()) {
			return defaultBalanceSplineCurveThreshold;
		}
		return balanceSplineCurveThreshold;
	}

	/**
	 * Sets the spline link filter.
	 * @param splineLinkFilter The spline link filter.
	 * @see #getSplineLinkFilter
	 * @see #setSplineRoutingEnabled
	 */
	public void setSplineLinkFilter(IlvSplineLinkFilter splineLinkFilter) {
		if (!supportsSplineRouting() && !Beans.isDesignTime()) {
		    LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
					"graphlayout.expert.message.6032E");
		}
		if (splineLinkFilter != this.splineLinkFilter) {
			this.splineLinkFilter = splineLinkFilter;
			onParameterChanged("SplineLinkFilter");
		}
	}

	/**
	 * Returns the spline link filter.
	 * @return the spline link filter.
	 * @see #setSplineLinkFilter
	 */
	public IlvSplineLinkFilter getSplineLinkFilter() {
		return splineLinkFilter;
	}

	/**
	 * Returns whether or not the parameters can be saved to named properties.
	 * @return <code>false</code> by default.
	 */
	@Deprecated
	public boolean supportsSaveParametersToNamedProperties() {
		return false;
	}

	/**
	 * Creates a new <code>IlvGraphLayoutGrapherProperty</code> object.
	 * @param name the name of the property.
	 * @param namesOnly passed to the property.
	 * @return A grapher property.
	 * @see IlvGraphLayoutGrapherProperty
	 */
	@Deprecated
	protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String name, boolean namesOnly) {
		return new IlvGraphLayoutGrapherProperty(name, this, namesOnly);
	}

	/**
	 * Creates a new <code>IlvGraphLayoutNodeProperty</code> object.
	 *
	 * @param name the name of the property.
	 * @param node the node the property is associated with.
	 * @param namesOnly passed to the property.
	 * @return A node property.
	 * @see IlvGraphLayoutNodeProperty
	 */
	@Deprecated
	protected IlvGraphLayoutNodeProperty createLayoutNodeProperty(String name, IlvGraphic node, boolean namesOnly) {
		return new IlvGraphLayoutNodeProperty(name, this, node, namesOnly);
	}

	/**
	 * Creates a new <code>IlvGraphLayoutLinkProperty</code> object.
	 *
	 * @param name the name of the property.
	 * @param link the link the property is associated with.
	 * @param namesOnly passed to the property.
	 * @return A link property.
	 * @see IlvGraphLayoutLinkProperty
	 */
	@Deprecated
	 protected IlvGraphLayoutLinkProperty createLayoutLinkProperty(String name, IlvGraphic link, boolean namesOnly) {
		return new IlvGraphLayoutLinkProperty(name, this, link, namesOnly);
	}

	/**
	 * Sets the given property to this layout.
	 */
	public final Object setProperty(String name, Object value) {
		// The container is created on the first call.
		if (propertyContainer == null) {
			propertyContainer = new IlvDefaultPropertyContainer();
		}
		return propertyContainer.setProperty(name, value);
	}

	/**
	 * Returns the given property associated with this layout.
	 */
	public final Object getProperty(String name) {
		return (propertyContainer != null) ? propertyContainer.getProperty(name) : null;
	}

	/**
	 * Sets the given property of a node or link of the graph model for this layout.
	 */
	public final Object setProperty(IlvGraphModel model, Object object, String name, Object value) {
		if (model == null) {
		    LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
		    			"graphlayout.expert.message.6012E");
		}
		// The container is stored on the object under this layout's own key, so cleanNode,
		// cleanLink and detach drop it as a whole.
		IlvPropertyContainerInterface container = (IlvPropertyContainerInterface) model.getProperty(object, propertyKey);
		// A container is created only to store a non-null value. Setting null on an object without
		// one stores nothing and returns null.
		if ((container == null) && (value != null)) {
			container = new IlvDefaultPropertyContainer();
			model.setProperty(object, propertyKey, container);
		}
		return (container != null) ? container.setProperty(name, value) : null;
	}

	/**
	 * Returns the given property of a node or link of the graph model for this layout.
	 */
	public final Object getProperty(IlvGraphModel model, Object object, String name) {
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6012E");
		}
		IlvPropertyContainerInterface container = (IlvPropertyContainerInterface) model.getProperty(object, propertyKey);
		return (container != null) ? container.getProperty(name) : null;
	}
	
}
