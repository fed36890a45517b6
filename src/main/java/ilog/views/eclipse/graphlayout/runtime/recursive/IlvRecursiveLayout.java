package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEventListener;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutParameterEventListener;
import ilog.views.eclipse.graphlayout.runtime.GraphModelEvent;
import ilog.views.eclipse.graphlayout.runtime.IlvDefaultLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkClipInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.Reflection;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Stack;

import javax.swing.event.EventListenerList;

/**
 * This layout applies lower-level layouts recursively, by traversing a graph
 * model hierarchy and performing a layout on each contained graph.
 * <p>
 * The layouts are either copies of a reference layout, layouts stored in an
 * internal IlvRecursiveLayoutProvider, or layouts delivered by a user-defined
 * IlvLayoutProvider. See {@link #getLayoutMode}.
 */
public class IlvRecursiveLayout
    extends IlvGraphLayout
    implements GraphLayoutEventListener
{
    private IlvLayoutProvider layoutProvider;
    private IlvGraphLayout referenceLayout;

    private int layoutMode;
    private boolean savePreferredLayoutsToNamedProperties;
    private boolean loadLayoutModeFromNamesProperties;
    private IlvSubgraphCorrectionInterface subgraphCorrectionInterface;
    private EventListenerList subLayoutEventListeners;
    /**
     * This is true only while this layout passes an attached-model change to the superclass or
     * runs an auto layout caused by a submodel change.
     */
    boolean updatingInternally;

    /**
     * Sub-models this layout listens to; the attached model is never in this set.
     */
    private HashSet observedModels;
    private boolean modelListenersStale = false;
    private boolean forceLayout;
    /**
     * null means every subgraph is laid out.
     */
    private HashSet selectedSubgraphs;
    private int layoutedCount;
    private long layoutStartTime;
    private boolean stoppedByTime;
    /**
     * The own allowed time of the sublayout currently running, written back when it finishes.
     */
    private long savedAllowedTime;
    private int percentageComplete;
    /**
     * The number of layouts counted at the start of a run. It is a float, so percentage divisions
     * are not truncated.
     */
    private float totalSteps;
    private boolean estimatedPercentage;
    private int stepCount;
    /**
     * True while runLayout is inside the model's performLayout.
     */
    private boolean layoutInProgress = false;
    private boolean animateRedrawSaved;

    /**
     * Uses a copy of the reference layout for every contained graph.
     */
    public static final int REFERENCE_LAYOUT_MODE = 0;

    /**
     * Uses separate layouts on different submodels, stored in an internal
     * layout provider.
     */
    public static final int INTERNAL_PROVIDER_MODE = 1;

    /**
     * Uses a user-defined IlvLayoutProvider.
     */
    public static final int SPECIFIED_PROVIDER_MODE = 2;

    /**
     * The parameter value was set.
     */
    public static final int PROPAGATE_PARAMETER_SET = 1 << 0;

    /**
     * Propagating the parameter value failed because the parameter is
     * ambiguous.
     */
    public static final int PROPAGATE_PARAMETER_AMBIGUOUS = 1 << 1;

    /**
     * Propagating the parameter value failed because the class does not
     * match.
     */
    public static final int PROPAGATE_CLASS_MISMATCH = 1 << 2;

    /**
     * Propagating the parameter value failed because the parameter cannot
     * be set.
     */
    public static final int PROPAGATE_PARAMETER_MISMATCH = 1 << 3;

    /**
     * An exception was detected when invoking the set parameter method.
     */
    public static final int PROPAGATE_EXCEPTION = 1 << 4;

    /**
     * Constructs a recursive layout with the specified reference layout.
     * 
     * @param referenceLayout The reference layout to be applied by the
     *        recursive layout.
     */
    public IlvRecursiveLayout(IlvGraphLayout referenceLayout) {
        initialize(REFERENCE_LAYOUT_MODE, referenceLayout, null);
    }

    /**
     * Constructs a recursive layout that uses an internal layout provider to
     * retrieve the layouts.
     */
    public IlvRecursiveLayout() {
        initialize(INTERNAL_PROVIDER_MODE, null, null);
    }

    /**
     * Constructs a recursive layout using a user-defined layout provider to
     * retrieve the layouts.
     * 
     * @param layoutProvider The specified layout provider.
     */
    public IlvRecursiveLayout(IlvLayoutProvider layoutProvider) {
        initialize(SPECIFIED_PROVIDER_MODE, null, layoutProvider);
    }

    @Override
    protected void init() {
        super.init();
        savePreferredLayoutsToNamedProperties = false;
        loadLayoutModeFromNamesProperties = true;
        updatingInternally = false;
        subgraphCorrectionInterface = null;
        observedModels = new HashSet();
    }

    /**
     * Creates a new recursive layout by copying an existing one.
     * 
     * @param other The layout to copy.
     */
    public IlvRecursiveLayout(IlvRecursiveLayout other) {
        super(other);
    }

    /**
     * Creates a clone of the recursive layout.
     * 
     * @return A clone of this object.
     */
    @Override
    public IlvGraphLayout copy() {
        return new IlvRecursiveLayout(this);
    }

    /**
     * Copies the parameters of the specified layout to this layout.
     * 
     * @param other The layout whose parameters must be used.
     */
    @Override
    public void copyParameters(IlvGraphLayout other) {
        if (other instanceof IlvRecursiveLayout) {
            IlvRecursiveLayout otherRecursive = (IlvRecursiveLayout) other;
            this.savePreferredLayoutsToNamedProperties =
                otherRecursive.savePreferredLayoutsToNamedProperties;
            this.loadLayoutModeFromNamesProperties =
                otherRecursive.loadLayoutModeFromNamesProperties;
            this.subgraphCorrectionInterface =
                otherRecursive.subgraphCorrectionInterface;

            // The mode comes from the other layout, before the superclass setters pass parameters
            // on to the reference layout. Reference and internal provider modes each get a new
            // provider of their own, so preferred layouts stored in the other layout's provider
            // are not carried over. A specified provider is shared.
            this.layoutMode = otherRecursive.getLayoutMode();
            switch (this.layoutMode) {
            case REFERENCE_LAYOUT_MODE:
                // setReferenceLayout copies or copies parameters, and does not take the other
                // layout's instance.
                setReferenceLayout(otherRecursive.referenceLayout);
                this.layoutProvider = new IlvDefaultLayoutProvider()
                {
                    @Override
                    protected void storePreferredLayout(IlvGraphModel model,
                                                        IlvGraphLayout layout)
                    {
                        super.storePreferredLayout(model, layout);
                        onPreferredLayoutStored(model, layout);
                    }
                };
                break;
            case INTERNAL_PROVIDER_MODE:
                this.layoutProvider = new IlvRecursiveLayoutProvider()
                {
                    @Override
                    protected void storePreferredLayout(IlvGraphModel model,
                                                        IlvGraphLayout layout)
                    {
                        super.storePreferredLayout(model, layout);
                        onPreferredLayoutStored(model, layout);
                    }
                };
                break;
            case SPECIFIED_PROVIDER_MODE:
                this.layoutProvider = otherRecursive.getLayoutProvider();
                break;
            default:
            }
        }
        super.copyParameters(other);
    }

    void initialize(int layoutMode,
                    IlvGraphLayout referenceLayout,
                    IlvLayoutProvider layoutProvider)
    {
        // Layouts of the previous provider are detached while that provider is still reachable,
        // before the mode switch replaces it.
        if (this.getGraphModel() != null) {
            detachSublayouts();
        }

        this.layoutMode = layoutMode;
        switch (layoutMode) {
        case REFERENCE_LAYOUT_MODE:
            // The reference layout must be present and must not itself be recursive. Both checks
            // log and throw.
            if (referenceLayout == null) {
                LogResUtil.logAndThrowIllegalArgExc(IlvRecursiveLayout.class,
                                                    "graphlayout.expert.message.6052E");
            }
            if (referenceLayout instanceof IlvRecursiveLayout) {
                LogResUtil.logAndThrowIllegalArgExc(IlvRecursiveLayout.class,
                                                    "graphlayout.expert.message.6053E");
            }
            // The given instance is kept as it is, not copied.
            this.referenceLayout = referenceLayout;
            // The provider subclass reports every stored preferred layout back, so storing null
            // stops observation of that submodel.
            this.layoutProvider = new IlvDefaultLayoutProvider()
            {
                @Override
                protected void storePreferredLayout(IlvGraphModel model,
                                                    IlvGraphLayout layout)
                {
                    super.storePreferredLayout(model, layout);
                    onPreferredLayoutStored(model, layout);
                }
            };
            break;
        case INTERNAL_PROVIDER_MODE:
            this.referenceLayout = null;
            this.layoutProvider = new IlvRecursiveLayoutProvider()
            {
                @Override
                protected void storePreferredLayout(IlvGraphModel model,
                                                    IlvGraphLayout layout)
                {
                    super.storePreferredLayout(model, layout);
                    onPreferredLayoutStored(model, layout);
                }
            };
            break;
        case SPECIFIED_PROVIDER_MODE:
            if (layoutProvider == null) {
                LogResUtil.logAndThrowIllegalArgExc(IlvRecursiveLayout.class,
                                                    "graphlayout.expert.message.6037E");
            }
            this.referenceLayout = null;
            this.layoutProvider = layoutProvider;
            break;
        // Any other mode value keeps the previous provider and reference layout.
        default:
        }
        // When a model is already attached, the new mode's layouts are attached to it right away.
        if (this.getGraphModel() != null) {
            attachLayoutsTo(this.getGraphModel());
        }
    }

    private void onPreferredLayoutStored(IlvGraphModel model,
                                         IlvGraphLayout layout)
    {
        // Storing null as the preferred layout of a submodel stops observing that submodel. The
        // attached model is left alone.
        if (layout == null && model != this.getGraphModel()) {
            removeObservedModel(model);
        }
    }

    /**
     * Returns the current layout mode.
     * 
     * @return The current layout mode.
     */
    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * Returns the current layout provider.
     * 
     * @return The current layout provider.
     */
    public IlvLayoutProvider getLayoutProvider() {
        return layoutProvider;
    }

    /**
     * Returns the reference layout.
     * 
     * @return The reference layout, or null if the recursive layout is not
     *         using a reference layout.
     */
    public IlvGraphLayout getReferenceLayout() {
        return referenceLayout;
    }

    /**
     * Makes the reference layout a copy of the specified layout.
     * 
     * @param layout The reference layout.
     */
    private void setReferenceLayout(IlvGraphLayout layout) {

        if (layout == referenceLayout) {
            return;
        }
        else if (layout == null) {
            if (referenceLayout != null) {
                referenceLayout.detach();
            }
            referenceLayout = null;
        }
        else if (referenceLayout == null) {
            // A copy is stored, not the passed instance, so later changes to the argument do not
            // reach this layout.
            referenceLayout = layout.copy();
        }
        else if (layout.getClass() == referenceLayout.getClass()) {
            referenceLayout.copyParameters(layout);
        }
        else {
            IlvGraphModel tmp = referenceLayout.getGraphModel();
            referenceLayout.detach();
            referenceLayout = layout.copy();
            if (tmp != null) {
                referenceLayout.attach(tmp);
            }
        }
    }

    /**
     * Sets a preferred layout for the specified subcomponent.
     * 
     * @param component The subgraph, or null or the grapher for the
     *        top-level graph.
     * @param layout The layout to assign.
     */
    public void setLayout(Object component, IlvGraphLayout layout) {
        setLayout(component, layout, true, false);
    }

    /**
     * Sets a preferred layout for the specified subcomponent. Only allowed
     * in INTERNAL_PROVIDER_MODE.
     * 
     * @param component The subgraph, or null or the grapher for the
     *        top-level graph.
     * @param layout The layout to be associated with the specified
     *        component.
     * @param parametersUpToDate Passed on to the layout provider.
     * @param structureUpToDate Passed on to the layout provider.
     */
    public void setLayout(Object component,
                          IlvGraphLayout layout,
                          boolean parametersUpToDate,
                          boolean structureUpToDate)
    {
        IlvDefaultLayoutProvider layoutProvider = null;
        // Only the internal provider mode accepts explicit layouts. The mode is checked before the
        // model.
        if (getLayoutMode() == INTERNAL_PROVIDER_MODE) {
            layoutProvider =
                (IlvDefaultLayoutProvider) getLayoutProvider();
        }
        else {
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6054E");
        }

        IlvGraphModel graphModel = getGraphModel();
        if (graphModel == null) {
            Object[] args = {LayoutUtil.getText("setLayout", "SetLayout")};
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6055E",
                                             args);
        }

        // null and the grapher both mean the top-level model. Internal model checking is off only
        // during the provider call.
        if (component == null || component == this.getGrapher()) {
            boolean oldInternalCheckFlag =
                graphModel.isInternalGraphModelChecking();
            try {
                graphModel.setInternalGraphModelChecking(false);
                layoutProvider.setPreferredLayout(graphModel,
                                                  layout,
                                                  parametersUpToDate,
                                                  structureUpToDate);
            } finally {
                graphModel.setInternalGraphModelChecking(oldInternalCheckFlag);
            }
            return;
        }

        // Any other component is looked up as a subgraph model of the attached model.
        IlvGraphModel model = graphModel.getGraphModel(component);
        layoutProvider.setPreferredLayout(model,
                                          layout,
                                          parametersUpToDate,
                                          structureUpToDate);
    }

    /**
     * Returns the layout associated with the specified object, or null if
     * there is none.
     * 
     * @param component The subgraph, or null or the grapher for the
     *        top-level layout.
     * 
     * @return The layout associated with the specified component.
     */
    @Override
    public IlvGraphLayout getLayout(Object component) {
        IlvGraphModel rootModel = getGraphModel();
        if (rootModel == null) {
            Object[] args = {LayoutUtil.getText("getLayout", "GetLayout")};
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6055E",
                                             args);
        }

        IlvLayoutProvider layoutProvider = getLayoutProvider();
        IlvGraphLayout result;

        // The returned layout goes through resolveLayout, so in reference layout mode it can be a
        // newly created copy of the reference layout.
        if (component == null || component == this.getGrapher()) {
            boolean oldInternalCheckFlag =
                rootModel.isInternalGraphModelChecking();
            try {
                rootModel.setInternalGraphModelChecking(false);
                result =
                    resolveLayout(rootModel,
                                  layoutProvider.getGraphLayout(rootModel));
            } finally {
                rootModel.setInternalGraphModelChecking(oldInternalCheckFlag);
            }
            return result;
        }

        IlvGraphModel model = rootModel.getGraphModel(component);
        return resolveLayout(model, layoutProvider.getGraphLayout(model));
    }

    /**
     * Returns an enumeration of the layouts of the attached graph model and
     * its subgraphs.
     * 
     * @param traverseSubgraph If true, a layout is enumerated before the
     *        layouts of its subgraphs, otherwise after them.
     * 
     * @return An enumeration of layouts associated with this recursive layout.
     */
    @Override
    public Enumeration getLayouts(boolean traverseSubgraph) {
        return enumerateLayouts(traverseSubgraph);
    }

    /*
     * Enumerates the layouts of the attached graph model hierarchy.
     * 
     * @param traverseSubgraph If true, parents come before their subgraphs,
     * otherwise subgraphs come before their parents.
     * @return The enumeration of layouts.
     */
    Enumeration enumerateLayouts(final boolean traverseSubgraph) {
        IlvGraphModel graphModel = getGraphModel();

        if (graphModel == null) {
            throw new RuntimeException("A graph model must be attached before you use the method getLayout");
        }
        final IlvLayoutProvider layoutProvider = getLayoutProvider();

        IlvGraphModel tmpRoot = LayoutUtil.getRootModel(graphModel);

        // Preorder: a model's layout comes before those of its subgraphs. Models for which the
        // provider returns no layout are skipped, but their subgraphs are still visited.
        if (traverseSubgraph) {

            return new Enumeration() {

                Stack subgraphStack = new Stack();
                IlvGraphModel currentModel = graphModel;
                IlvLayoutProvider provider = layoutProvider;
                IlvGraphLayout nextLayout = null;
                {
                    // The next layout is always fetched one step ahead, so hasMoreElements only
                    // tests it. The provider is asked about a model before the caller has taken
                    // the previous layout.
                    advance();
                }

                @Override
                public boolean hasMoreElements() {
                    return this.nextLayout != null;
                }

                @Override
                public Object nextElement() {
                    if (this.nextLayout == null) {
                        throw new NoSuchElementException("getLayoutsEnumeration");
                    }

                    IlvGraphLayout result = this.nextLayout;
                    // The model is read before moving on, because moveToNextSubgraph changes
                    // currentModel. resolveLayout needs the model that owns this layout.
                    IlvGraphModel model = this.currentModel;
                    moveToNextSubgraph();
                    advance();
                    return resolveLayout(model, result);
                }

                private void advance() {
                    if (this.currentModel != null) {
                        this.nextLayout =
                            this.provider.getGraphLayout(this.currentModel);
                    }
                    else {
                        this.nextLayout = null;
                    }
                    while (this.nextLayout == null &&
                           this.currentModel != null)
                    {
                        moveToNextSubgraph();
                        if (this.currentModel != null) {
                            this.nextLayout =
                                this.provider.getGraphLayout(this.currentModel);
                        }
                    }
                }

                // Depth first: descend into the first subgraph if there is one. Otherwise go back
                // up the stack of open subgraph enumerations to the nearest one with an element
                // left. An enumeration stays on the stack while it may still have elements. When
                // the stack runs out, currentModel becomes null and the walk is over.
                private void moveToNextSubgraph() {
                    Enumeration enumeration =
                        this.currentModel.getSubgraphs();
                    if (enumeration.hasMoreElements()) {
                        this.currentModel =
                            tmpRoot.getGraphModel(enumeration.nextElement());
                        this.subgraphStack.push(enumeration);
                    }
                    else {
                        while (!this.subgraphStack.empty()) {
                            enumeration =
                                (Enumeration) this.subgraphStack.pop();
                            if (enumeration.hasMoreElements()) {
                                this.currentModel =
                                    tmpRoot.getGraphModel(enumeration.nextElement());
                                this.subgraphStack.push(enumeration);
                                return;
                            }
                        }
                        this.currentModel = null;
                    }
                }
            };

        }

        // Postorder: subgraph layouts come before their parent's. Example: root R with subgraphs A
        // and B, and A1 inside A, yields A1, A, B, R.
        return new Enumeration() {

            Stack subgraphEnumerations = new Stack();
            Stack modelStack = new Stack();
            IlvGraphModel rootModel = tmpRoot;
            IlvLayoutProvider provider = layoutProvider;
            IlvGraphLayout nextLayout = null;
            {
                // pushModel descends through first subgraphs. The deepest first descendant is
                // therefore on top of the stack before the first layout is fetched.
                pushModel(graphModel);
                advance();
            }

            @Override
            public boolean hasMoreElements() {
                return this.nextLayout != null;
            }

            @Override
            public Object nextElement() {
                if (this.nextLayout == null) {
                    throw new NoSuchElementException("getLayoutsEnumeration");
                }

                IlvGraphLayout result = this.nextLayout;
                advance();
                // No model is passed, so resolveLayout takes it from the layout itself. In
                // reference layout mode, a replacement copy becomes a preferred layout only if the
                // old layout was attached to a model.
                return resolveLayout(null, result);
            }

            private void advance() {
                if (!this.modelStack.empty()) {
                    this.nextLayout =
                        this.provider.getGraphLayout(popModel());
                }
                else {
                    this.nextLayout = null;
                }
                while (this.nextLayout == null && !this.modelStack.empty()) {
                    this.nextLayout =
                        this.provider.getGraphLayout(popModel());
                }
            }

            // After a model is popped, the enumeration on top belongs to its parent. If the parent
            // has another subgraph, that sibling and its chain of first subgraphs are pushed, so
            // the parent is popped only after all its subgraphs. Exhausted enumerations are not
            // pushed back.
            private IlvGraphModel popModel() {
                IlvGraphModel tmp = (IlvGraphModel) this.modelStack.pop();
                if (!this.subgraphEnumerations.empty()) {
                    Enumeration enumeration =
                        (Enumeration) this.subgraphEnumerations.pop();
                    if (enumeration.hasMoreElements()) {
                        this.subgraphEnumerations.push(enumeration);
                        pushModel(this.rootModel.getGraphModel(enumeration.nextElement()));
                    }
                }
                return tmp;
            }

            private void pushModel(IlvGraphModel model) {
                this.modelStack.push(model);
                Enumeration enumeration = model.getSubgraphs();
                if (enumeration.hasMoreElements()) {
                    this.subgraphEnumerations.push(enumeration);
                    pushModel(this.rootModel.getGraphModel(enumeration.nextElement()));
                }
            }
        };
    }

    /*
     * In reference layout mode, makes the layout match the reference layout,
     * replacing it by a copy of the reference layout if needed. With auto
     * layout on, starts listening to the layout's graph model.
     * 
     * @param graphModel The model to which the layout might be attached.
     * @param layout The layout about to be returned by a get method.
     * @return The layout to use.
     */
    private IlvGraphLayout resolveLayout(IlvGraphModel graphModel,
                                         IlvGraphLayout layout)
    {
        // In reference layout mode, every sublayout must have the reference layout's exact class.
        // A matching one gets the reference parameters copied in on every access; this is how
        // parameters set on the reference layout reach the sublayouts.
        if (this.getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            if (layout != null &&
                layout.getClass().equals(this.getReferenceLayout().getClass()))
            {
                if (layout != this.getReferenceLayout()) {
                    layout.copyParameters(this.getReferenceLayout());
                }
            }
            else {
                // Otherwise a fresh copy replaces the layout and becomes the preferred layout of
                // the model. With no model known, the copy is returned but not stored.
                if (graphModel == null && layout != null) {
                    graphModel = layout.getGraphModel();
                }
                layout = this.getReferenceLayout().copy();
                IlvDefaultLayoutProvider layoutProvider =
                    (IlvDefaultLayoutProvider) this.getLayoutProvider();
                if (graphModel != null) {
                    layoutProvider.setPreferredLayout(graphModel, layout);
                }
            }
        }

        // Sublayouts never run auto layout themselves. This layout listens to their models instead
        // and runs from handleModelEvent.
        if (layout != null && isAutoLayout()) {
            layout.setAutoLayout(false);
            if (graphModel == null) {
                graphModel = layout.getGraphModel();
            }
            if (graphModel != null) {
                addObservedModel(graphModel);
            }
        }
        return layout;
    }

    /**
     * Attaches the specified graph model to this layout.
     * 
     * @param model The model to attach.
     */
    @Override
    public synchronized void attach(IlvGraphModel model) {
        super.attach(model);
        attachLayoutsTo(model);
    }

    /*
     * In reference layout mode, sets the reference layout as the preferred
     * layout of the provided graph model and attaches it to that model.
     */
    private void attachLayoutsTo(IlvGraphModel model) {
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            IlvGraphLayout referenceLayout = getReferenceLayout();
            IlvDefaultLayoutProvider layoutProvider =
                (IlvDefaultLayoutProvider) getLayoutProvider();
            // Internal model checking is off only for the provider call and is restored in
            // finally.
            boolean oldInternalCheckFlag =
                model.isInternalGraphModelChecking();
            try {
                model.setInternalGraphModelChecking(false);
                layoutProvider.setPreferredLayout(model, referenceLayout);
            } finally {
                model.setInternalGraphModelChecking(oldInternalCheckFlag);
            }
            // The reference layout itself is the root's preferred layout, so it is moved to this
            // model if it was attached elsewhere.
            if (referenceLayout.getGraphModel() != model) {
                if (referenceLayout.getGraphModel() != null) {
                    referenceLayout.detach();
                }
                referenceLayout.attach(model);
            }
            // With auto layout on for this layout or the reference layout, the walk creates the
            // copies for all submodels and starts observing their models. The loop body only
            // drives the enumeration.
            if (isAutoLayout() || referenceLayout.isAutoLayout()) {
                // Enumerating resolves every layout of the hierarchy
                Enumeration layouts = this.enumerateLayouts(true);
                while (layouts.hasMoreElements()) {
                    IlvGraphLayout nextLayout =
                        (IlvGraphLayout) layouts.nextElement();
                }
            }
        }
    }

    /**
     * Detaches this recursive layout and its sublayouts from the associated
     * graph model.
     */
    @Override
    public synchronized void detach() {
        // Sublayouts are detached first, while getGraphModel still returns the model to walk.
        // After super.detach there is no model, so rebuildObservedModels only drops the
        // sub-model listeners.
        detachSublayouts();
        super.detach();
        rebuildObservedModels();
    }
    
    /*
     * Detaches the layouts of the attached graph model hierarchy.
     */
    private void detachSublayouts() {
    	IlvGraphModel model = this.getGraphModel();
        if (model != null) {
        	IlvLayoutProvider layoutProvider = this.getLayoutProvider();
        	// A default provider detaches its stored layouts itself. For any other provider the
        	// hierarchy is walked, and only layouts that still have a model are detached.
        	if (layoutProvider != null && layoutProvider instanceof IlvDefaultLayoutProvider) {
        		((IlvDefaultLayoutProvider)layoutProvider).detachLayouts(model, true);
        	} else {
        		Enumeration enumeration = this.enumerateLayouts(true);
                while (enumeration.hasMoreElements()) {
                	IlvGraphLayout layout = (IlvGraphLayout) enumeration.nextElement();
                	if (layout != null && layout.getGraphModel() != null) {
                		layout.detach();
                	}
                }
        	}
        }
    }

    /**
     * Creates the layout report of this layout.
     * 
     * @return An instance of a recursive-layout report.
     * @see IlvRecursiveLayoutReport
     */
    @Override
    public IlvGraphLayoutReport createLayoutReport() {
        return new IlvRecursiveLayoutReport();
    }

    /**
     * Returns the layout report of the layout attached to the specified
     * subgraph.
     * 
     * @param graph The subgraph that corresponds to the relevant layout.
     * 
     * @return The layout report, or null if there is no associated layout.
     */
    public IlvGraphLayoutReport getLayoutReport(Object graph) {
        if (getGraphModel() == null) {
            Object args[] = {LayoutUtil.getText("getLayoutReport",
                                                "GetLayoutReport")};
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6055E",
                                             args);
        }

        IlvGraphLayout layout = getLayout(graph);
        if (layout == null) {
            return null;
        }
        return layout.getLayoutReport();
    }

    /**
     * Performs the layout. The last argument is ignored; false is passed
     * to the superclass.
     * 
     * @param force Passed to the sublayouts and the superclass.
     * @param traverseModels Passed to the superclass.
     * @param propagate Ignored.
     * 
     * @return The code returned by the superclass.
     * 
     * @exception IlvGraphLayoutException If an error occurs during layout.
     */
    @Override
    public synchronized int performLayout(boolean force,
                                          boolean traverseModels,
                                          boolean propagate)
        throws IlvGraphLayoutException
    {
        // This is stored for runLayout, which passes it on to the model. propagate is not handed
        // to the superclass; false is passed instead.
        this.forceLayout = force;
        return super.performLayout(force, traverseModels, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized IlvGraphLayoutReport performLayout(boolean force,
                                                           boolean traverseModels)
        throws IlvGraphLayoutException
    {
        this.forceLayout = force;
        return super.performLayout(force, traverseModels);
    }

    /**
     * Performs the layout of the specified subgraph only.
     * 
     * @param graph The subgraph to process, or null for all.
     * @param force Passed to {@link #performLayout(boolean, boolean)}.
     * @param propagate Passed to {@link #performLayout(boolean, boolean)}.
     * @param traverseGraph Indicates whether to process the nested subgraphs
     *        too.
     * 
     * @return The layout report.
     * 
     * @exception IlvGraphLayoutException If an error occurs during layout.
     */
    public synchronized IlvGraphLayoutReport performLayout(Object graph,
                                                           boolean force,
                                                           boolean propagate,
                                                           boolean traverseGraph)
        throws IlvGraphLayoutException
    {
        // propagate is passed as the traverseModels argument. The selection applies only to this
        // call and is cleared when performLayout returns or throws.
        setSubgraphSelection(graph, traverseGraph);
        try {
            return performLayout(force, propagate);
        } finally {
            selectedSubgraphs = null;
        }
    }

    /*
     * Records the subgraphs that the next layout run must process.
     * 
     * @param subgraphs The root of the part of the hierarchy to process, or
     * null for all.
     * @param traverseSubgraphs Indicates whether to process nested subgraphs.
     */
    private void setSubgraphSelection(Object subgraphs,
                                      boolean traverseSubgraphs)
    {
        if (subgraphs == null) {
            selectedSubgraphs = null;
            return;
        }

        IlvGraphModel model = getGraphModel();
        if (model == null) {
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6018E");
        }

        IlvGraphModel subModel = model.getGraphModel(subgraphs);
        selectedSubgraphs = new HashSet();
        // Without traversal only the given subgraph object is selected. With traversal, it and all
        // nested subgraphs are selected, and objects without a model are left out.
        if (!traverseSubgraphs) {
            selectedSubgraphs.add(subgraphs);
        }
        else {
            collectSubgraphs(model, subgraphs, subModel);
        }
    }

    private void collectSubgraphs(IlvGraphModel model,
                                  Object subgraphs,
                                  IlvGraphModel subModel)
    {
        if (subgraphs == null) {
            return;
        }
        if (subModel == null) {
            return;
        }

        // Enqueue this element
        selectedSubgraphs.add(subgraphs);

        // Expand the subgraphs it may contain
        for (Enumeration enumeration = subModel.getSubgraphs();
                enumeration.hasMoreElements();)
        {
            Object subSubgraph = enumeration.nextElement();
            collectSubgraphs(model,
                             subSubgraph,
                             model.getGraphModel(subSubgraph));
        }
    }

    /**
     * Checks the links and performs the layouts of the hierarchy.
     * 
     * @param propagate Passed on to the graph model.
     * 
     * @exception IlvGraphLayoutException If an error occurs during layout.
     * 
     * @see #checkAppropriateLinks
     */
    @Override
    protected void layout(boolean propagate) throws IlvGraphLayoutException {
        // Links of the whole hierarchy are checked once here. Automatic checks are then off on
        // this layout and all sublayouts during the run, so they are not repeated per sublayout.
        // The previous setting is restored even if the run throws.
        checkAppropriateLinks();
        boolean autoCheckFlag = setAutoCheckAppropriateLinksEnabled(false);
        try {
            runLayout(propagate);
        } finally {
            setAutoCheckAppropriateLinksEnabled(autoCheckFlag);
        }
    }

    private void runLayout(boolean propagate) throws IlvGraphLayoutException {
        int r = 0;
        IlvGraphModel model = getGraphModel();
        if (model == null) {
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6018E");
        }

        layoutStartTime = System.currentTimeMillis();
        // This counts the layouts the run will visit, which is the denominator of the percentage.
        // Enumerating also resolves each layout, so in reference layout mode missing or mismatched
        // copies are created before the run starts.
        totalSteps = 0f;
        for (Enumeration e = this.enumerateLayouts(false);
                e.hasMoreElements(); e.nextElement())
        {
            totalSteps++;
        }
        percentageComplete = 0;
        layoutedCount = 0;
        stoppedByTime = false;
        boolean oldInProgress = layoutInProgress;
        // This is read before layoutInProgress is set. From then on, useAnimateRedraw returns this
        // saved value instead of asking the sublayouts.
        animateRedrawSaved = useAnimateRedraw();
        layoutInProgress = true;
        try {
            r =
                model.performLayout(getLayoutProvider(),
                                    this,
                                    forceLayout,
                                    propagate,
                                    true);
        } finally {
            // The earlier value is restored rather than false, so an enclosing run keeps its saved
            // state.
            layoutInProgress = oldInProgress;
        }
        IlvRecursiveLayoutReport report =
            (IlvRecursiveLayoutReport) this.getLayoutReport();
        // No sublayout is running any more, so the report must stop pointing at the last one.
        report.setCurrentlyRunningLayout(null);

        // Progress is set to 100 even when the run was stopped early, and a last step event is
        // sent.
        increasePercentageComplete(100);
        layoutStepPerformed();
        // Codes below 7 are replaced when the run was stopped
        if (stoppedByTime && r < 7) {
            r = 7;
        }
        report.setCode(r);
    }

    /**
     * Performs the layout of a subgraph, unless the subgraph is not selected.
     * 
     * @param container The subgraph for which this call applies the layout.
     * @param layout The layout that must be applied.
     * @param forceLayout Passed to the superclass.
     * @param propagateLayout Passed to the superclass and to the subgraph
     *        correction interface.
     * 
     * @exception IlvGraphLayoutException If an error occurs during layout.
     */
    @Override
    protected int performSublayout(Object container,
                                    IlvGraphLayout layout,
                                    boolean forceLayout,
                                    boolean propagateLayout)
        throws IlvGraphLayoutException
    {
        return performSubLayoutGuarded(container,
                                       layout,
                                       forceLayout,
                                       propagateLayout);
    }

    /*
     * Performs the layout of a subgraph if it is selected and the run was not
     * stopped, applies the subgraph correction and updates the percentage
     * complete.
     */
    private int performSubLayoutGuarded(Object container,
                                        IlvGraphLayout layout,
                                        boolean forceLayout,
                                        boolean propagateLayoutOf)
        throws IlvGraphLayoutException
    {
        // With no selection every subgraph is laid out; otherwise only those recorded by
        // setSubgraphSelection are. Unselected ones still count toward the percentage.
        boolean performThisLayout = true;
        if (selectedSubgraphs != null) {
            performThisLayout = selectedSubgraphs.contains(container);
        }

        // Once time is up or a stop was requested, every remaining sublayout returns 7 at once. It
        // does not run, and the percentage does not advance.
        if (!mayContinue()) {
            return 7;
        }

        int result;
        IlvRect correctionRect = null;

        // The bounding box is taken before the sublayout moves anything, so the correction
        // interface receives the subgraph's earlier extent. The top-level call (null container)
        // and layouts whose model has no parent model get no correction.
        if (performThisLayout && container != null &&
            subgraphCorrectionInterface != null)
        {
            IlvGraphModel parentModel =
                layout.getGraphModel().getParentModel();
            if (parentModel != null) {
                correctionRect = parentModel.boundingBox(container);
            }
        }

        ((IlvRecursiveLayoutReport) this.getLayoutReport()).setCurrentlyRunningLayout(layout);
        // Preparation happens before the try and is undone in finally, so the time limit and the
        // listener are removed even if the sublayout throws.
        prepareSubLayout(layout);
        try {
            if (performThisLayout) {
                result =
                    super.performSublayout(container,
                                           layout,
                                           forceLayout,
                                           propagateLayoutOf);
            }
            else {
                // Skipped subgraphs report 4 and nothing is run.
                result = 4;
            }
        } finally {
            restoreSubLayout(layout);
        }

        if (performThisLayout && container != null && correctionRect != null &&
            subgraphCorrectionInterface != null)
        {
            subgraphCorrectionInterface.correct(container,
                                                layout,
                                                correctionRect,
                                                propagateLayoutOf);
        }
        ++layoutedCount;
        // This is the share of finished sublayouts against the total counted before the run.
        // Example: 3 of 4 gives 75.
        percentageComplete = (int) (100f * layoutedCount / totalSteps);
        // If totalSteps is 0, the float division above gives infinity. The cast turns that into
        // Integer.MAX_VALUE, and this clamp brings it down to 100.
        if (percentageComplete > 100) {
            percentageComplete = 100;
        }
        increasePercentageComplete(percentageComplete);
        return result;
    }

    /*
     * Returns false once the allowed time has elapsed or a stop was requested.
     */
    private boolean mayContinue() {
        // Once set, stoppedByTime stays true until runLayout resets it. Later sublayouts are
        // skipped without checking the clock again.
        if (stoppedByTime) {
            return false;
        }
        if (isLayoutTimeElapsed() || isStoppedImmediately()) {
            stoppedByTime = true;
            return false;
        }

        return true;
    }

    /*
     * Prepares a sublayout before it runs: limits its allowed time to the
     * time remaining for this layout and listens to its layout events.
     */
    void prepareSubLayout(IlvGraphLayout layout) {
        // Changing the allowed time and adding a listener are bookkeeping for this run. The
        // up-to-date flag read here is written back in finally, so these calls do not leave the
        // sublayout's parameters marked as changed.
        boolean parametersUpToDate = layout.isParametersUpToDate();
        try {
            if (layout.supportsAllowedTime()) {
                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - layoutStartTime;
                // Only one saved value exists. restoreSubLayout must run for this sublayout before
                // the next one is prepared, or the first sublayout's own allowed time is lost.
                savedAllowedTime = layout.getAllowedTime();
                // The sublayout gets the smaller of its own allowed time and what is left of this
                // layout's allowed time, but at least 1 ms. Example: own 5000, this layout 10000,
                // 8000 elapsed gives min(5000, 2000) = 2000. With 12000 elapsed the remainder is
                // -2000, and the floor of 1 applies.
                layout.setAllowedTime(Math.max(Math.min(savedAllowedTime,
                                                        this.getAllowedTime() -
                                                        elapsedTime), 1));
            }
            layout.addGraphLayoutEventListener(this);
            // This chooses between the sublayout's own percentage and the step-count estimate in
            // updatePercentage. stepCount restarts for every sublayout.
            estimatedPercentage = !layout.supportsPercentageComplete();
            stepCount = 0;
        } finally {
            layout.setParametersUpToDate(parametersUpToDate);
        }
    }

    /*
     * Restores the allowed time of the sublayout and removes the listener
     * added by prepareSubLayout().
     */
    void restoreSubLayout(IlvGraphLayout layout) {
        // The up-to-date flag is preserved here for the same reason as in
        // prepareSubLayout.
        boolean parametersUpToDate = layout.isParametersUpToDate();
        try {
            if (layout.supportsAllowedTime()) {
                layout.setAllowedTime(savedAllowedTime);
            }
            layout.removeGraphLayoutEventListener(this);
        } finally {
            layout.setParametersUpToDate(parametersUpToDate);
        }
    }

    /**
     * Sets the interface used to correct the position of a subgraph after
     * its layout was performed.
     * 
     * @param subgraphCorrectionInterface The correction interface, or null.
     */
    public void setSubgraphCorrectionInterface(IlvSubgraphCorrectionInterface subgraphCorrectionInterface)
    {
        // Only a real change fires the parameter event.
        if (this.subgraphCorrectionInterface != subgraphCorrectionInterface) {
            this.subgraphCorrectionInterface = subgraphCorrectionInterface;
            onParameterChanged("SubgraphCorrectionInterface");
        }
    }

    /**
     * Returns the subgraph correction interface, or null if no interface is
     * set.
     * 
     * @return The interface or null.
     */
    public IlvSubgraphCorrectionInterface getSubgraphCorrectionInterface() {
        return subgraphCorrectionInterface;
    }

    /**
     * Propagates a layout parameter by calling the method
     * set&lt;paramName&gt; (first letter in upper-case) on the sublayouts.
     * 
     * @param paramName The parameter name.
     * @param paramClass The expected layout class, or null for no check.
     * @param value The new value to be assigned.
     * 
     * @return A combination of the <code>PROPAGATE_</code> constants.
     */
    public int propagateLayoutParameter(String paramName,
                                        Class paramClass,
                                        int value)
    {
        return propagateLayoutParameter(paramName,
                                        paramClass,
                                        Integer.valueOf(value));
    }

    /**
     * Propagates a layout parameter by calling the method
     * set&lt;paramName&gt; (first letter in upper-case) on the sublayouts.
     * 
     * @param paramName The parameter name.
     * @param paramClass The expected layout class, or null for no check.
     * @param value The new value to be assigned.
     * 
     * @return A combination of the <code>PROPAGATE_</code> constants.
     */
    public int propagateLayoutParameter(String paramName,
                                        Class paramClass,
                                        float value)
    {
        return propagateLayoutParameter(paramName,
                                        paramClass,
                                        new Float(value));
    }

    /**
     * Propagates a layout parameter by calling the method
     * set&lt;paramName&gt; (first letter in upper-case) on the sublayouts.
     * 
     * @param paramName The parameter name.
     * @param paramClass The expected layout class, or null for no check.
     * @param value The new value to be assigned.
     * 
     * @return A combination of the <code>PROPAGATE_</code> constants.
     */
    public int propagateLayoutParameter(String paramName,
                                        Class paramClass,
                                        boolean value)
    {
        return propagateLayoutParameter(paramName,
                                        paramClass,
                                        Boolean.valueOf(value));
    }

    /**
     * Propagates a layout parameter by calling the method
     * set&lt;paramName&gt; (first letter in upper-case) on the reference
     * layout, or on all sublayouts in the other modes.
     * 
     * @param paramName The parameter name.
     * @param paramClass The expected layout class, or null for no check.
     * @param value The new value to be assigned.
     * 
     * @return A combination of the <code>PROPAGATE_</code> constants.
     */
    public int propagateLayoutParameter(String paramName,
                                        Class paramClass,
                                        Object value)
    {
        if (paramName == null || paramName.length() == 0) {
            throw new IllegalArgumentException("Empty or missing parameter name");
        }

        // Example: "spacing" gives "setSpacing".
        String setName =
            "set" + paramName.substring(0, 1).toUpperCase() +
            paramName.substring(1);

        Object[] setArray = {value};

        int result = 0;
        // In reference layout mode only the reference layout is set. Sublayouts receive the value
        // when resolveLayout copies the reference parameters into them.
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            IlvGraphLayout layout = getReferenceLayout();
            // The class must match exactly; a subclass counts as a mismatch.
            if (paramClass == null || paramClass.equals(layout.getClass())) {
                result |=
                    Reflection.SearchAndInvoke(setName, layout, setArray);
            }
            else {
                result |= PROPAGATE_CLASS_MISMATCH;
            }
        }
        else if (getGraphModel() != null) {
            result |=
                    this.propagateAndApply(setName, paramClass, null, setArray);
        }
        else {
            throw new RuntimeException("A graph model must be attached when you use the method propagateLayoutParameter");
        }
        return result;
    }

    /**
     * Propagates a node or link layout parameter by calling the method
     * set&lt;paramName&gt;(node, value) on the sublayouts.
     * 
     * @param paramName The parameter name.
     * @param paramClass The expected layout class, or null for no check.
     * @param node The relevant node or link.
     * @param value The new value to be assigned.
     * 
     * @return A combination of the <code>PROPAGATE_</code> constants.
     */
    public int propagateLayoutParameter(String paramName,
                                        Class paramClass,
                                        Object node,
                                        int value)
    {
        return propagateLayoutParameter(paramName,
                                        paramClass,
                                        node,
                                        new Integer(value));
    }

    /**
     * Propagates a node or link layout parameter by calling the method
     * set&lt;paramName&gt;(node, value) on the sublayouts.
     * 
     * @param paramName The parameter name.
     * @param paramClass The expected layout class, or null for no check.
     * @param node The relevant node or link.
     * @param value The new value to be assigned.
     * 
     * @return A combination of the <code>PROPAGATE_</code> constants.
     */
    public int propagateLayoutParameter(String paramName,
                                        Class paramClass,
                                        Object node,
                                        boolean value)
    {
        return propagateLayoutParameter(paramName,
                                        paramClass,
                                        node,
                                        Boolean.valueOf(value));
    }

    /**
     * Propagates a node or link layout parameter by calling the method
     * set&lt;paramName&gt;(node, value) on the sublayouts.
     * 
     * @param paramName The parameter name.
     * @param paramClass The expected layout class, or null for no check.
     * @param node The relevant node or link.
     * @param value The new value to be assigned.
     * 
     * @return A combination of the <code>PROPAGATE_</code> constants.
     */
    public int propagateLayoutParameter(String paramName,
                                        Class paramClass,
                                        Object node,
                                        Object value)
    {
        if (paramName == null || paramName.length() == 0) {
            throw new IllegalArgumentException("Empty or missing parameter name");
        }

        if (node == null) {
            throw new IllegalArgumentException("Missing node or link");
        }

        // Unlike the value-only overloads, this one has no reference layout branch. The setter is
        // invoked on the sublayouts in every mode.
        if (getGraphModel() != null) {
            String setName =
                "set" + paramName.substring(0, 1).toUpperCase() +
                paramName.substring(1);

            Object setArray[] = {node, value};
            return this.propagateAndApply(setName, paramClass, node, setArray);
        }

        throw new RuntimeException("A graph model must be attached when you use the method propagateLayoutParameter");
    }

    /**
     * Invokes the specified method on all sublayouts.
     * 
     * @param setMethodName The method name to apply.
     * @param paramClass The expected layout class, or null for no check.
     * @param node If not null, only layouts whose model contains this node or
     *        link are affected.
     * @param methodArgs The arguments to be passed to the method.
     * 
     * @return A combination of the <code>PROPAGATE_</code> constants.
     */
    public int propagateAndApply(String setMethodName,
                                 Class paramClass,
                                 Object node,
                                 Object[] methodArgs)
    {
        if (setMethodName == null) {
            throw new IllegalArgumentException("Missing method name");
        }

        if (methodArgs == null) {
            throw new IllegalArgumentException("Missing argument array");
        }

        int flags = 0;
        if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                                  e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout = (IlvGraphLayout) e.nextElement();
                // The flags of all calls are ORed, so one result can hold PROPAGATE_PARAMETER_SET
                // and PROPAGATE_CLASS_MISMATCH together.
                if (paramClass == null ||
                    paramClass.equals(internalLayout.getClass()))
                {
                    IlvGraphModel graph = internalLayout.getGraphModel();
                    // When a node or link is given, only layouts whose model contains it are
                    // invoked.
                    if (node == null || graph.isNode(node) ||
                        graph.isLink(node))
                    {
                        flags |=
                                Reflection.SearchAndInvoke(setMethodName,
                                                           internalLayout,
                                                           methodArgs);
                    }
                }
                else {
                    flags |= PROPAGATE_CLASS_MISMATCH;
                }
            }
        }
        else {
            throw new RuntimeException("A graph model must be attached when you use the method propagateAndApply");
        }
        return flags;
    }

    /**
     * Sets the coordinates mode of this layout and of the reference layout
     * or all sublayouts.
     * 
     * @param displayMode The coordinates mode.
     */
    @Override
    @Deprecated
    public void setCoordinatesMode(int displayMode) {
        super.setCoordinatesMode(displayMode);
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            this.getReferenceLayout().setCoordinatesMode(displayMode);
        }
        else if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                                  e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null) {
                    internalLayout.setCoordinatesMode(displayMode);
                }
            }
        }
    }

    /**
     * Sets whether default parameters are used, on this layout and on the
     * reference layout or all sublayouts.
     * 
     * @param ignore The value to set.
     */
    @Override
    public synchronized void setUseDefaultParameters(boolean ignore) {
        super.setUseDefaultParameters(ignore);
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            this.getReferenceLayout().setUseDefaultParameters(ignore);
        }
        else if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                                  e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null) {
                    internalLayout.setUseDefaultParameters(ignore);
                }
            }
        }
    }

    /**
     * Sets the minimal busy time of this layout and of the reference layout
     * or all sublayouts.
     * 
     * @param minBusyTime The value to set.
     */
    @Override
    public synchronized void setMinBusyTime(long minBusyTime) {
        super.setMinBusyTime(minBusyTime);
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            this.getReferenceLayout().setMinBusyTime(minBusyTime);
        }
        else if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null) {
                    internalLayout.setMinBusyTime(minBusyTime);
                }
            }
        }
    }

    /**
     * Enables or disables auto layout. The sublayouts themselves always have
     * auto layout disabled; this layout handles the changes of their models.
     * 
     * @param isAutoLayout Indicates whether auto layout is enabled.
     */
    @Override
    public void setAutoLayout(boolean isAutoLayout) {
        // Acts only on a change. rebuildObservedModels runs after the superclass call, so it
        // sees the new value: on registers listeners on all sub-models, off only drops them.
        // Sublayouts are always switched off.
        if (isAutoLayout != isAutoLayout()) {
            super.setAutoLayout(isAutoLayout);

            rebuildObservedModels();
            if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
                this.getReferenceLayout().setAutoLayout(false);
            }
            if (this.getGraphModel() != null) {
                for (Enumeration e = this.enumerateLayouts(true);
                        e.hasMoreElements();)
                {
                    IlvGraphLayout nextInternal =
                        (IlvGraphLayout) e.nextElement();
                    if (nextInternal != null) {
                        nextInternal.setAutoLayout(false);
                    }
                }
            }
        }
    }

    /**
     * Sets the layout running state of this layout and all sublayouts.
     * 
     * @param running The layout running state to set.
     * @param isAdjusting Passed to the superclass; the sublayouts always get
     *        true.
     */
    @Override
    public void setLayoutRunning(boolean running, boolean isAdjusting) {
        super.setLayoutRunning(running, isAdjusting);
        if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout nextInternal =
                    (IlvGraphLayout) e.nextElement();
                if (nextInternal != null) {
                    // Sublayouts always get isAdjusting true, whatever the caller passed.
                    nextInternal.setLayoutRunning(running, true);
                }
            }
        }
    }

    /*
     * Starts listening to the specified sub-model, unless it is the attached
     * model or already observed.
     * 
     * @param model The model to observe.
     */
    private void addObservedModel(IlvGraphModel model) {
        // The attached model is never added to the set. The set keeps a model from being
        // registered twice.
        if (model == getGraphModel()) {
            return;
        }

        if (observedModels.contains(model)) {
            return;
        }

        model.addGraphModelListener(this);
        observedModels.add(model);
    }

    /*
     * Stops listening to the specified sub-model.
     * 
     * @param model The model to remove.
     */
    private void removeObservedModel(IlvGraphModel model) {
        // The attached model is never in the set, so it is never unregistered here.
        if (model == getGraphModel()) {
            return;
        }

        if (!observedModels.contains(model)) {
            return;
        }

        model.removeGraphModelListener(this);
        observedModels.remove(model);
    }

    /*
     * Rebuilds the set of observed sub-models.
     */
    private void rebuildObservedModels() {
        // Clears the pending rebuild flag, drops every sub-model listener, and then registers the
        // models of the current layouts again.
        modelListenersStale = false;
        // The set is copied to an array first, because removeObservedModel removes entries while
        // they are being visited.
        int modelCount = observedModels.size();
        IlvGraphModel[] models = new IlvGraphModel[modelCount];
        models = (IlvGraphModel[]) observedModels.toArray(models);
        for (int i = 0; i < modelCount; ++i) {
            removeObservedModel(models[i]);
        }

        // Without an attached model, or with auto layout off, the method only unregisters.
        if (this.getGraphModel() == null || !isAutoLayout())
        {
            return;
        }

        for (Enumeration e = this.enumerateLayouts(true);
                                e.hasMoreElements();)
        {
            IlvGraphLayout nextInternal = (IlvGraphLayout) e.nextElement();
            addObservedModel(nextInternal.getGraphModel());
        }
    }

    /**
     * Called when the contents of an observed graph model have changed.
     * 
     * @param event Describes the changes applied to the graph model.
     */
    @Override
    public void contentsChanged(GraphModelEvent event) {
        handleModelEvent(event.getSource(), event);
    }

    private void handleModelEvent(Object source, GraphModelEvent event) {

        // Model changes that arrive while a layout is running are ignored.
        if (isLayoutRunning()) {
            return;
        }

        IlvGraphModel model = event.getGraphModel();
        if (isAutoLayout()) {

            // With auto layout on, an event with bit 4 that concerns a subgraph starts observing
            // that subgraph's model at once. An event with bit 8 only marks the observed set for a
            // rebuild.
            if (((event.getType() & 4) != 0) &&
                model.isSubgraph(event.getNodeOrLink()))
            {
                addObservedModel(model.getGraphModel(event.getNodeOrLink()));
            }
            else if ((event.getType() & 8) != 0)
            {
                modelListenersStale = true;
            }
        }

        // The rebuild waits for an event that is not adjusting, so a series of adjusting events
        // leads to one rebuild.
        if (!event.isAdjusting() && modelListenersStale) {
            rebuildObservedModels();
        }

        // Changes of the attached model go to the superclass, with updatingInternally set during
        // that call. Changes of observed sub-models are handled below.
        if (model == this.getGraphModel()) {
            try {
                updatingInternally = true;
                super.contentsChanged(event);
            } finally {
                updatingInternally = false;
            }
        }
        else {
            boolean parUp = false;

            // A submodel change triggers a run only when the event is not adjusting, auto layout
            // is on and a layout is needed. The event type must also have one of the bits 4, 8,
            // 0x10, 0x20, 0x40 or 0x80.
            if (!event.isAdjusting() && isAutoLayout() && isLayoutNeeded() &&
                (((event.getType() & 0x40) != 0) ||
                 ((event.getType() & 0x80) != 0) ||
                 ((event.getType() & 4) != 0) ||
                 ((event.getType() & 8) != 0) ||
                 ((event.getType() & 0x10) != 0) ||
                 ((event.getType() & 0x20) != 0)))
            {

                try {
                    // Auto layout is turned off for the run, so changes made by the run itself do
                    // not start another one. This also drops every sub-model listener. Turning it
                    // back on in finally registers them again from the current hierarchy.
                    this.setAutoLayout(false);
                    updatingInternally = true;
                    performAutoLayout();
                    // The up-to-date state is read after the run and written back after auto
                    // layout is re-enabled. If the run throws, parUp stays false and the
                    // parameters are marked out of date.
                    parUp = isParametersUpToDate();
                } finally {
                    updatingInternally = false;
                    this.setAutoLayout(true);
                    setParametersUpToDate(parUp);
                }
            }
        }
    }

    /**
     * Enables or disables the input check on this layout and on the
     * reference layout or all sublayouts.
     * 
     * @param validate Indicates whether the input check is enabled.
     * 
     * @see #isInputCheckEnabled
     */
    @Override
    public void setInputCheckEnabled(boolean validate) {
        super.setInputCheckEnabled(validate);
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            this.getReferenceLayout().setInputCheckEnabled(validate);
        }
        else if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                                e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null) {
                    internalLayout.setInputCheckEnabled(validate);
                }
            }
        }
    }

    /**
     * Requests this layout and all running sublayouts to stop at the earliest
     * opportunity.
     * 
     * @return False if one of the requests is not supported; otherwise true.
     */
    @Override
    public boolean stopImmediately() {
        boolean result = super.stopImmediately();
        if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null) {
                    // Only running sublayouts are asked to stop, and one refusal makes the result
                    // false.
                    if (internalLayout.isLayoutRunning()) {
                        result &= internalLayout.stopImmediately();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Enables or disables the layout of connected components on the
     * reference layout or all sublayouts that support it.
     * 
     * @param layoutConnectedComponents The value to set.
     * 
     * @see #propagateLayoutOfConnectedComponents(IlvGraphLayout)
     */
    public void propagateLayoutOfConnectedComponentsEnabled(boolean layoutConnectedComponents)
    {
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            IlvGraphLayout lay = this.getReferenceLayout();
            if (lay.supportsLayoutOfConnectedComponents()) {
                lay.setLayoutOfConnectedComponentsEnabled(layoutConnectedComponents);
            }
        }
        else if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null &&
                    internalLayout.supportsLayoutOfConnectedComponents())
                {
                    internalLayout.setLayoutOfConnectedComponentsEnabled(layoutConnectedComponents);
                }
            }
        }
        else {
            Object[] args = {LayoutUtil.getText("propagateLayoutOfConnectedComponentsEnabled",
                                                "PropagateLayoutOfConnectedComponentsEnabled")};
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6055E",
                                             args);
        }
    }

    /**
     * Sets the layout of connected components on the reference layout, or a
     * copy of it on all sublayouts that support it.
     * 
     * @param prototype The layout to use on connected components.
     * 
     * @see #propagateLayoutOfConnectedComponentsEnabled(boolean)
     */
    public void propagateLayoutOfConnectedComponents(IlvGraphLayout prototype) {
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            IlvGraphLayout lay = this.getReferenceLayout();
            if (lay.supportsLayoutOfConnectedComponents()) {
                lay.setLayoutOfConnectedComponents(prototype);
            }
        }
        else if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null &&
                    internalLayout.supportsLayoutOfConnectedComponents())
                {
                    // Each sublayout gets its own copy of the prototype. In reference layout mode,
                    // the reference layout takes the prototype itself.
                    internalLayout.setLayoutOfConnectedComponents(prototype != null
                                                                  ? prototype.copy()
                                                                  : null);
                }
            }
        }
        else {
            Object[] args = {LayoutUtil.getText("propagateLayoutOfConnectedComponents",
                                                "PropagateLayoutOfConnectedComponents")};
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6055E",
                                             args);
        }
    }

    /**
     * Sets the link connection box interface on the reference layout or all
     * sublayouts that support it.
     * 
     * @param interf The IlvLinkConnectionBoxInterface to propagate.
     */
    public void propagateLinkConnectionBoxInterface(IlvLinkConnectionBoxInterface interf)
    {
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            IlvGraphLayout lay = this.getReferenceLayout();
            if (lay.supportsLinkConnectionBox()) {
                lay.setLinkConnectionBoxInterface(interf);
            }
        }
        else if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null &&
                    internalLayout.supportsLinkConnectionBox())
                {
                    internalLayout.setLinkConnectionBoxInterface(interf);
                }
            }
        }
        else {
            Object[] args = {LayoutUtil.getText("propagateLinkConnectionBoxInterface",
                                                "PropagateLinkConnectionBoxInterface")};
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveLayout.class,
                                             "graphlayout.expert.message.6055E",
                                             args);
        }
    }

    /**
     * Sets the link clip interface on the reference layout or all sublayouts
     * that support it.
     * 
     * @param interf The IlvLinkClipInterface to propagate.
     */
    public void propagateLinkClipInterface(IlvLinkClipInterface interf) {
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            IlvGraphLayout lay = this.getReferenceLayout();
            if (lay.supportsLinkClipping()) {
                lay.setLinkClipInterface(interf);
            }
        }
        else if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout internalLayout =
                    (IlvGraphLayout) e.nextElement();
                if (internalLayout != null &&
                    internalLayout.supportsLinkClipping())
                {
                    internalLayout.setLinkClipInterface(interf);
                }
            }
        }
        else {
            throw new RuntimeException("A graph model must be attached when you use the method propagateLinkClipInterface");
        }

    }

    /**
     * Checks the links of all sublayouts.
     * <p>
     * The exceptions thrown by the sublayouts are chained with setNext; the
     * last one caught is thrown.
     * 
     * @exception IlvInappropriateLinkException If a sublayout found
     *            inappropriate links.
     * 
     * @see #setAutoCheckAppropriateLinksEnabled(boolean)
     */
    @Override
    @Deprecated
    public void checkAppropriateLinks() throws IlvInappropriateLinkException {
        Object needCheck =
            this.getProperty("__CheckAppropriateLinksNeeded");
        // Only the Boolean.FALSE instance itself skips the check, because the comparison is by
        // identity. Any other value, including null, runs it.
        if (needCheck == Boolean.FALSE) {
            return;
        }
        IlvInappropriateLinkException ctx = null;

        if (this.getGraphModel() == null) {
            throw new RuntimeException("no attached graph model or graph model is null");
        }

        for (Enumeration e = this.enumerateLayouts(true);
                e.hasMoreElements();)
        {
            IlvGraphLayout internal = (IlvGraphLayout) e.nextElement();
            try {
                if (internal != null) {
                    internal.checkAppropriateLinks();
                }
            } catch (IlvInappropriateLinkException ie) {
                // Each new exception points to the previous one through setNext, so the one thrown
                // is the last caught and leads back through the earlier ones.
                ie.setNext(ctx);
                ctx = ie;
            }
        }

        if (ctx != null) {
            throw ctx;
        }
    }

    /**
     * Enables or disables the automatic link check on all sublayouts and on
     * this layout.
     * 
     * @param enable The value to set.
     * 
     * @see #checkAppropriateLinks()
     * 
     * @return The value returned by the superclass.
     */
    @Override
    @Deprecated
    public boolean setAutoCheckAppropriateLinksEnabled(boolean enable) {

        // This needs an attached model, since enumerateLayouts throws otherwise. Sublayouts are
        // set before this layout.
        for (Enumeration e = this.enumerateLayouts(true);
                e.hasMoreElements();)
        {
            IlvGraphLayout internal = (IlvGraphLayout) e.nextElement();
            if (internal != null) {
                internal.setAutoCheckAppropriateLinksEnabled(enable);
            }
        }

        return super.setAutoCheckAppropriateLinksEnabled(enable);
    }

    /**
     * Sets the link check flag on the attached graph model and all its
     * subgraph models.
     *
     * @param onOff The value to set.
     *
     * @see IlvGraphModel#isLinkCheckEnabled
     */
    @Deprecated
    public void setLinkCheckEnabled(boolean onOff){
        if (this.getGraphModel() == null) {
            throw new RuntimeException("no attached graph model or graph model is null");
        }
        setLinkCheckRecursive(this.getGraphModel(), onOff);
    }

    /*
     * Sets the link check flag on the model and its subgraph models,
     * recursively.
     */
    private void setLinkCheckRecursive(IlvGraphModel derived, boolean enabled){

        // A subgraph without a model ends the recursion on that branch.
        if(derived == null) return;

        derived.setLinkCheckEnabled(enabled);

        for(Enumeration e=derived.getSubgraphs();e.hasMoreElements();){
            setLinkCheckRecursive(derived.getGraphModel(e.nextElement()), enabled);
        }
    }

    /**
      * Sets the connection point check flag on the attached graph model and
      * all its subgraph models.
      *
      * @param onOff The value to set.
      * @see IlvGraphModel#isConnectionPointCheckEnabled
      */
    @Deprecated
    public void setConnectionPointCheckEnabled(boolean onOff){
        if (this.getGraphModel() == null) {
            throw new RuntimeException("no attached graph model or graph model is null");
        }
        setConnectionPointCheckRecursive(this.getGraphModel(), onOff);
    }

    /*
     * Sets the connection point check flag on the model and its subgraph
     * models, recursively.
     */
    private void setConnectionPointCheckRecursive(IlvGraphModel derived, boolean enabled){

        if(derived == null) return;

        derived.setConnectionPointCheckEnabled(enabled);

        for(Enumeration e=derived.getSubgraphs();e.hasMoreElements();){
            setConnectionPointCheckRecursive(derived.getGraphModel(e.nextElement()), enabled);
        }
    }

    /**
     * Returns false if a sublayout has parameters that are not up to date,
     * otherwise the value of the superclass.
     * 
     * @return Whether the parameters are up to date.
     */
    @Override
    public boolean isParametersUpToDate() {
        // Without a model only the superclass value counts. Enumerating resolves the layouts, so
        // in reference layout mode this check can itself copy reference parameters into
        // sublayouts.
        if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
                if (layout != null && !layout.isParametersUpToDate()) {
                    return false;
                }
            }
        }
        return super.isParametersUpToDate();
    }

    /**
     * Returns false if a sublayout has a structure that is not up to date,
     * otherwise the value of the superclass.
     * 
     * @return Whether the structure is up to date.
     */
    @Override
    public boolean isStructureUpToDate() {
        if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
                if (layout != null && !layout.isStructureUpToDate()) {
                    return false;
                }
            }
        }
        return super.isStructureUpToDate();
    }

    /**
     * Returns false if a sublayout has a geometry that is not up to date,
     * otherwise the value of the superclass.
     * 
     * @return Whether the geometry is up to date.
     */
    @Override
    public boolean isGeometryUpToDate() {
        if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
                if (layout != null && !layout.isGeometryUpToDate()) {
                    return false;
                }
            }
        }
        return super.isGeometryUpToDate();
    }

    /**
     * Indicates whether to use animated redraw.
     * <p>
     * While a layout runs, the value saved at its start is returned. In
     * reference layout mode, the reference layout decides; otherwise returns
     * true if at least one sublayout returns true.
     * 
     * @return Whether to use animated redraw.
     */
    @Override
    @Deprecated
    public boolean useAnimateRedraw() {
        // During a run the value captured by runLayout is returned, and the sublayouts are not
        // enumerated.
        if (layoutInProgress) {
            return animateRedrawSaved;
        }
        if (getLayoutMode() == REFERENCE_LAYOUT_MODE) {
            return this.getReferenceLayout().useAnimateRedraw();
        }
        if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
                if (layout != null && layout.useAnimateRedraw()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds a listener of layout steps performed in sublayouts.
     * 
     * @param listener The listener to add.
     * 
     * @see #removeSubLayoutEventListener
     * @see GraphLayoutEventListener
     */
    public synchronized void addSubLayoutEventListener(GraphLayoutEventListener listener)
    {
        // The list is created on first use and set back to null when the last listener is removed,
        // which fireSubLayoutEvent tests.
        if (subLayoutEventListeners == null) {
            subLayoutEventListeners = new EventListenerList();
        }
        subLayoutEventListeners.add(GraphLayoutEventListener.class, listener);
    }

    /**
     * Removes a listener of layout steps performed in sublayouts.
     * 
     * @param listener The listener to remove.
     * 
     * @see #addSubLayoutEventListener
     * @see GraphLayoutEventListener
     */
    public synchronized void removeSubLayoutEventListener(GraphLayoutEventListener listener)
    {
        if (subLayoutEventListeners == null) {
            return;
        }
        subLayoutEventListeners.remove(GraphLayoutEventListener.class,
                                       listener);
        // Unset to null if no listener remains
        if (subLayoutEventListeners.getListenerCount() == 0) {
            subLayoutEventListeners = null;
        }
    }

    /**
     * Adds a layout event listener to this layout and/or all sublayouts.
     * 
     * @param listener The listener to add.
     * @param addHere Whether to add it to this layout.
     * @param addInSublayouts Whether to add it to all sublayouts.
     */
    public void addGraphLayoutEventListener(GraphLayoutEventListener
                                            listener,
                                            boolean addHere,
                                            boolean addInSublayouts)
    {
        // Add in the recursive layout
        if (addHere) {
            addGraphLayoutEventListener(listener);
        }

        // Add in all the underlying layouts
        if (addInSublayouts) {
            if (this.getGraphModel() == null) {
                throw new RuntimeException("A graph model must be attached when you use the method addGraphLayoutEventListener with traverse = true");
            }
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout nextElt = (IlvGraphLayout) e.nextElement();
                if (nextElt != null) {
                    nextElt.addGraphLayoutEventListener(listener);
                }
            }
        }
    }

    /**
     * Removes a layout event listener from this layout and/or all
     * sublayouts.
     * 
     * @param listener The listener to remove.
     * @param removeHere Whether to remove it from this layout.
     * @param removeInSublayouts Whether to remove it from all sublayouts.
     */
    public void removeGraphLayoutEventListener(GraphLayoutEventListener
                                               listener,
                                               boolean removeHere,
                                               boolean removeInSublayouts)
    {
        // Remove in the recursive layout
        if (removeHere) {
            removeGraphLayoutEventListener(listener);
        }

        // Remove in all the underlying layouts
        if (removeInSublayouts) {
            if (this.getGraphModel() == null) {
                throw new RuntimeException("A graph model must be attached when you use the method removeGraphLayoutEventListener with traverse = true");
            }
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout nextElt = (IlvGraphLayout) e.nextElement();
                if (nextElt != null) {
                    nextElt.removeGraphLayoutEventListener(listener);
                }
            }
        }
    }

    /**
     * Adds a parameter event listener to this layout and/or all sublayouts.
     * 
     * @param listener The listener to add.
     * @param addHere Whether to add it to this layout.
     * @param addInSublayouts Whether to add it to all sublayouts.
     */
    public void addGraphLayoutParameterEventListener(GraphLayoutParameterEventListener
                                                     listener,
                                                     boolean addHere,
                                                     boolean addInSublayouts)
    {
        // Add in the recursive layout
        if (addHere) {
            addGraphLayoutParameterEventListener(listener);
        }

        // Add in all the underlying layouts
        if (addInSublayouts) {
            if (this.getGraphModel() == null) {
                throw new RuntimeException("A graph model must be attached when you use the method addGraphLayoutParameterEventListener with traverse = true");
            }
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout nextElt = (IlvGraphLayout) e.nextElement();
                if (nextElt != null) {
                    nextElt.addGraphLayoutParameterEventListener(listener);
                }
            }
        }
    }

    /**
     * Removes a parameter event listener from this layout and/or all
     * sublayouts.
     * 
     * @param listener The listener to remove.
     * @param removeHere Whether to remove it from this layout.
     * @param removeInSublayouts Whether to remove it from all sublayouts.
     */
    public void removeGraphLayoutParameterEventListener(GraphLayoutParameterEventListener
                                                        listener,
                                                        boolean removeHere,
                                                        boolean removeInSublayouts)
    {
        // Remove in the recursive layout
        if (removeHere) {
            removeGraphLayoutParameterEventListener(listener);
        }

        // Remove in all the underlying layouts
        if (removeInSublayouts) {
            if (this.getGraphModel() == null) {
                throw new RuntimeException("A graph model must be attached when you use the method removeGraphLayoutParameterEventListener with traverse = true");
            }
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout nextElt = (IlvGraphLayout) e.nextElement();
                if (nextElt != null) {
                    nextElt.removeGraphLayoutParameterEventListener(listener);
                }
            }
        }
    }

    /**
     * Indicates that the percentage complete is supported.
     * 
     * @return Always true.
     */
    @Override
    public boolean supportsPercentageComplete() {
        return true;
    }

    /**
     * Indicates that stopping immediately is supported.
     * 
     * @return Always true.
     * @see #stopImmediately
     */
    @Override
    public boolean supportsStopImmediately() {
        return true;
    }

    /**
     * Indicates that the allowed time is supported.
     * 
     * @return Always true.
     */
    @Override
    public boolean supportsAllowedTime() {
        return true;
    }

    /**
     * Returns true unless one of the sublayouts does not support saving its
     * parameters to named properties.
     * 
     * @return Whether this capability is supported.
     */
    @Override
    @Deprecated
    public boolean supportsSaveParametersToNamedProperties() {
        if (this.getGraphModel() != null) {
            for (Enumeration e = this.enumerateLayouts(true);
                    e.hasMoreElements();)
            {
                IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
                if (layout != null && !layout.supportsSaveParametersToNamedProperties()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns a new instance of IlvRecursiveLayoutGrapherProperty for this
     * layout.
     * 
     * @param layoutName The name of the property.
     * @param forModel Passed to the property.
     * @return A new instance of IlvRecursiveLayoutGrapherProperty.
     */
    @Override
    @Deprecated
    protected IlvGraphLayoutGrapherProperty
        createLayoutGrapherProperty(String layoutName, boolean forModel)
    {
        return new IlvRecursiveLayoutGrapherProperty(layoutName,
                                                     this,
                                                     forModel);
    }

    /**
     * Sets whether the preferred layouts are saved to named properties.
     * 
     * @param useProperties The value to set.
     */
    @Deprecated
    public void setSavePreferredLayoutsToNamedProperties(boolean useProperties)
    {
        this.savePreferredLayoutsToNamedProperties = useProperties;
    }

    /**
     * Returns whether the preferred layouts are saved to named properties.
     * 
     * @return The current value.
     */
    public boolean isSavePreferredLayoutsToNamedProperties() {
        return savePreferredLayoutsToNamedProperties;
    }

    /**
     * Sets whether the layout mode is loaded from named properties. The
     * default value is true.
     * 
     * @param isLayoutMode The value to set.
     */
    @Deprecated
    public void setLoadLayoutModeFromNamesProperties(boolean isLayoutMode) {
        this.loadLayoutModeFromNamesProperties = isLayoutMode;
    }

    /**
     * Returns whether the layout mode is loaded from named properties.
     * 
     * @return The current value.
     * 
     * @see #setLoadLayoutModeFromNamesProperties(boolean)
     */
    public boolean isLoadLayoutModeFromNamesProperties() {
        return loadLayoutModeFromNamesProperties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void layoutStepPerformed(GraphLayoutEvent e) {
        // A sublayout step first updates this layout's percentage, then fires this layout's own
        // step event, then forwards the sublayout's event to the sublayout listeners.
        updatePercentage(e.getLayoutReport().getPercentageComplete());
        layoutStepPerformed();
        fireSubLayoutEvent(e);
    }

    void fireSubLayoutEvent(GraphLayoutEvent e) {
        if (subLayoutEventListeners != null) {
            Object[] l = subLayoutEventListeners.getListenerList();
            // EventListenerList stores pairs of class and listener. Starting at the last index and
            // stepping by 2 visits only listeners, most recently added first.
            for (int i = l.length - 1; i >= 0; i -= 2) {
                ((GraphLayoutEventListener) l[i]).layoutStepPerformed(e);
            }
        }
    }

    void updatePercentage(int currentPercent) {
        // Sublayouts that report no percentage get an estimate from their step count n: 1.010101 *
        // n / (1 + n / 99). This gives about 1 at step 1 and 50 at step 99. It then approaches 100
        // without reaching it, so an open-ended number of steps stays within the sublayout's
        // share.
        float newPercent = 0;
        ++stepCount;
        if (estimatedPercentage) {
            // Estimate for sublayouts that report no percentage
            newPercent =
                    1.010101f * stepCount / (1 + stepCount / 99.f);
        }
        else {
            newPercent = (float) currentPercent;
        }
        // The running sublayout's percentage is divided by the number of layouts counted at the
        // start of the run and added to the share of the finished ones. Example: with 4 layouts,
        // one finished (25) and the running one at 40, the value passed is 25 + 40 / 4 = 35.
        increasePercentageComplete((int) (percentageComplete + newPercent /
                                          totalSteps));
    }

}
