package ilog.views.eclipse.graphlayout.runtime.multiple;

import ilog.views.IlvGraphicVector;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEventListener;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelLayoutEventListener;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;

/**
 * The <code>IlvMultipleLayout</code> class applies up to two graph
 * layout algorithms and one label layout algorithm, one after the other.
 * <ul>
 * <li> The first and second graph layout algorithms are specified by calling
 * {@link #setFirstGraphLayout(ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout)}
 * and {@link #setSecondGraphLayout(ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout)}.
 * <li> The label layout algorithm is specified by calling
 * {@link #setLabelLayout(ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout)}.
 * </ul>
 */

public class IlvMultipleLayout extends IlvGraphLayout
        implements LabelLayoutEventListener, GraphLayoutEventListener {
    private static final String propertyKeyPrefix =
            "__IlvMultipleLayoutProp";

    private IlvGraphLayout firstGraphLayout;
    private IlvGraphLayout secondGraphLayout;
    private IlvLabelLayout labelLayout;
    private IlvLabelingModel labelingModel;

    private int completedLayoutCount;
    private int percentageBase;
    private float layoutCount;
    private boolean percentageEstimated;
    private int stepCount;

    private boolean firstGraphLayoutPersistent;
    private boolean secondGraphLayoutPersistent;
    private boolean labelLayoutPersistent;

    static final boolean defaultTrue = true;

    private boolean firstGraphLayoutActive;
    private boolean secondGraphLayoutActive;
    private boolean labelLayoutActive;

    private boolean skipFirstGraphLayout;
    private boolean skipSecondGraphLayout;
    private boolean skipLabelLayout;

    private boolean silentAttach;

    /**
     * Constructs a multiple layout with its default parameters.
     */
    public IlvMultipleLayout() {
    }

    /**
     * Constructs a multiple layout with its default parameters and registers
     * <code>firstLayout</code> and <code>secondLayout</code> as its first
     * and second graph layouts.
     */
    public IlvMultipleLayout(IlvGraphLayout firstLayout,
                             IlvGraphLayout secondLayout) {
        setFirstGraphLayout(firstLayout);
        setSecondGraphLayout(secondLayout);
    }

    /**
     * Constructs a multiple layout with its default parameters and registers
     * the specified layout algorithms.
     */
    public IlvMultipleLayout(IlvGraphLayout firstLayout,
                             IlvGraphLayout secondLayout,
                             IlvLabelLayout labelLayout) {
        setFirstGraphLayout(firstLayout);
        setSecondGraphLayout(secondLayout);
        setLabelLayout(labelLayout);
    }

    @Override
    protected void init() {
        super.init();

        firstGraphLayoutPersistent = defaultTrue;
        secondGraphLayoutPersistent = defaultTrue;
        labelLayoutPersistent = defaultTrue;

        firstGraphLayoutActive = defaultTrue;
        secondGraphLayoutActive = defaultTrue;
        labelLayoutActive = defaultTrue;

        silentAttach = false;
    }

    /**
     * Initializes this multiple layout object by copying the multiple
     * layout <code>l</code>.
     */
    public IlvMultipleLayout(IlvMultipleLayout l) {
        super(l);
    }

    /**
     * Returns a copy of this multiple layout.
     */
    @Override
    public IlvGraphLayout copy() {
        return new IlvMultipleLayout(this);
    }

    @Override
    public void copyParameters(IlvGraphLayout l) {
        super.copyParameters(l);
        // Each sub layout is handled by case. If both hold the same instance, nothing happens. If
        // the source has none, ours is cleared. If we have none, we take a copy. If both are the
        // same class, parameters are copied into ours so it stays attached. If the classes differ,
        // ours is replaced by a copy attached to the model the old one used.
        if (l instanceof IlvMultipleLayout) {
            IlvMultipleLayout ml = (IlvMultipleLayout) l;
            silentAttach = ml.silentAttach;
            IlvGraphLayout gl = ml.getFirstGraphLayout();
            IlvGraphLayout g = getFirstGraphLayout();
            if (gl != g) {
                if (gl == null)
                    setFirstGraphLayout(null);
                else if (g == null)
                    setFirstGraphLayout(gl.copy());
                else if (gl.getClass() == g.getClass())
                    g.copyParameters(gl);
                else {
                    // The model must be read before setFirstGraphLayout, because that call
                    // detaches the old layout.
                    IlvGraphModel model = g.getGraphModel();
                    setFirstGraphLayout(gl.copy());
                    if (model != null) {
                        getFirstGraphLayout().attach(model);
                        setGraphLayoutOwner(getFirstGraphLayout(), this);
                    }
                }
            }
            gl = ml.getSecondGraphLayout();
            g = getSecondGraphLayout();
            if (gl != g) {
                if (gl == null)
                    setSecondGraphLayout(null);
                else if (g == null)
                    setSecondGraphLayout(gl.copy());
                else if (gl.getClass() == g.getClass())
                    g.copyParameters(gl);
                else {
                    IlvGraphModel model = g.getGraphModel();
                    setSecondGraphLayout(gl.copy());
                    if (model != null) {
                        getSecondGraphLayout().attach(model);
                        setGraphLayoutOwner(getSecondGraphLayout(), this);
                    }
                }
            }
            IlvLabelLayout ll = ml.getLabelLayout();
            IlvLabelLayout l2 = getLabelLayout();
            if (ll != l2) {
                if (ll == null)
                    setLabelLayout(null);
                else if (l2 == null)
                    setLabelLayout(ll.copy());
                else if (ll.getClass() == l2.getClass())
                    l2.copyParameters(ll);
                else {
                    // The replacement label layout attaches to this layout's labeling model if one
                    // is set. Otherwise it attaches to the old model's manager, and failing that
                    // to the old labeling model itself.
                    IlvLabelingModel model = l2.getLabelingModel();
                    setLabelLayout(ll.copy());
                    if (model != null) {
                        if (getLabelingModel() != null)
                            getLabelLayout().attach(getLabelingModel());
                        else if (model.getManager() != null)
                            getLabelLayout().attach(model.getManager());
                        else
                            getLabelLayout().attach(model);
                        setLabelLayoutOwner(getLabelLayout(), this);
                    }
                }
            }
            // The flags are copied through the setters, so each real change is reported by
            // onParameterChanged.
            setFirstGraphLayoutActive(ml.isFirstGraphLayoutActive());
            setSecondGraphLayoutActive(ml.isSecondGraphLayoutActive());
            setLabelLayoutActive(ml.isLabelLayoutActive());
            setFirstGraphLayoutPersistent(ml.isFirstGraphLayoutPersistent());
            setSecondGraphLayoutPersistent(ml.isSecondGraphLayoutPersistent());
            setLabelLayoutPersistent(ml.isLabelLayoutPersistent());
        }
    }

    /**
     * This property specifies the first graph layout algorithm
     * which will be applied to the objects in the graph model.
     * The class that can be passed is naturally all
     * class derived from IlvGraphLayout.
     * By default, this property is <code>null</code>.
     * @param l An IlvGraphLayout instance.
     */
    public void setFirstGraphLayout(IlvGraphLayout l) {
        if (firstGraphLayout != l) {
            if (firstGraphLayout != null) {
                // The owner record is cleared before detach. setGraphLayoutOwner writes into the
                // layout's graph model and does nothing when the layout has none. The new layout
                // is not attached here; attach does that.
                setGraphLayoutOwner(firstGraphLayout, null);
                firstGraphLayout.detach();
            }
            firstGraphLayout = l;
            onParameterChanged("FirstGraphLayout");
        }
    }

    /**
     * Returns the first graph layout algorithm used in this multiple
     * layout algorithm.
     */
    public IlvGraphLayout getFirstGraphLayout() {
        return firstGraphLayout;
    }

    /**
     * Specifies if the first graph layout is active when performing a layout.
     * This option allows to keep a part of the layout within a multiple layout
     * inactive even if a layout is (re-)performed.
     *
     * By default, this property is set to <code>true</code>.
     * @param l A boolean value to set the status of the corresponding layout process.
     */
    public void setFirstGraphLayoutActive(boolean l) {
        if (firstGraphLayoutActive != l) {
            firstGraphLayoutActive = l;
            onParameterChanged("FirstGraphLayoutActive");
        }
    }

    /**
     * Returns whether the first graph layout in this multiple
     * layout is active when performing a layout.
     */
    public boolean isFirstGraphLayoutActive() {
        return firstGraphLayoutActive;
    }

    /**
     * Specifies if the first graph layout is persistent.
     *
     * By default, this property is set to <code>true</code>.
     */
    @Deprecated
    public void setFirstGraphLayoutPersistent(boolean l) {
        if (firstGraphLayoutPersistent != l) {
            firstGraphLayoutPersistent = l;
            onParameterChanged("FirstGraphLayoutPersistent");
        }
    }

    /**
     * Returns whether the first graph layout is persistent or not.
     */
    public boolean isFirstGraphLayoutPersistent() {
        return firstGraphLayoutPersistent;
    }


    /**
     * This property specifies the second graph layout algorithm
     * which will be applied to the objects in the graph model.
     * The class that can be passed is naturally all
     * class derived from IlvGraphLayout.
     * By default, this property is <code>null</code>.
     * @param l An IlvGraphLayout instance.
     */
    public void setSecondGraphLayout(IlvGraphLayout l) {
        if (secondGraphLayout != l) {
            if (secondGraphLayout != null) {
                setGraphLayoutOwner(secondGraphLayout, null);
                secondGraphLayout.detach();
            }
            secondGraphLayout = l;
            onParameterChanged("SecondGraphLayout");
        }
    }

    /**
     * Returns the second graph layout algorithm used in this multiple
     * layout algorithm.
     */
    public IlvGraphLayout getSecondGraphLayout() {
        return secondGraphLayout;
    }

    /**
     * Specifies if the second graph layout is active or inactive when
     * performing a layout.
     * This option allows to keep a part of the layout within a multiple layout
     * inactive even if a layout is (re-)performed.
     *
     * By default, this property is set to <code>true</code>.
     * @param l A boolean value to set the status of the corresponding layout process.
     */
    public void setSecondGraphLayoutActive(boolean l) {
        if (secondGraphLayoutActive != l) {
            secondGraphLayoutActive = l;
            onParameterChanged("SecondGraphLayoutActive");
        }
    }

    /**
     * Returns whether the second graph layout in this multiple
     * layout is active when performing a layout.
     */
    public boolean isSecondGraphLayoutActive() {
        return secondGraphLayoutActive;
    }

    /**
     * Specifies if the second graph layout is persistent.
     *
     * By default, this property is set to <code>true</code>.
     */
    @Deprecated
    public void setSecondGraphLayoutPersistent(boolean l) {
        if (secondGraphLayoutPersistent != l) {
            secondGraphLayoutPersistent = l;
            onParameterChanged("SecondGraphLayoutPersistent");
        }
    }

    /**
     * Returns whether the second graph layout is persistent or not.
     */
    public boolean isSecondGraphLayoutPersistent() {
        return secondGraphLayoutPersistent;
    }

    /**
     * This property specifies the layout algorithm that positions the
     * labels of objects in the graphics container.
     * Any class that derives from IlvLabelLayout can be passed in.
     * By default, this property is <code>null</code>.
     * @param l An IlvLabelLayout instance.
     */
    public void setLabelLayout(IlvLabelLayout l) {
        if (labelLayout != l) {
            if (labelLayout != null) {
                // Same order as for the graph layouts: the owner is cleared while the labeling
                // model is still reachable, then the layout is detached.
                setLabelLayoutOwner(labelLayout, null);
                labelLayout.detach();
            }
            labelLayout = l;
            onParameterChanged("LabelLayout");
        }
    }

    /**
     * Returns the label layout algorithm used in this multiple
     * layout algorithm.
     */
    public IlvLabelLayout getLabelLayout() {
        return labelLayout;
    }

    /**
     * Specifies if the label layout is active or inactive when performing
     * a layout.
     * This option allows to keep a part of the layout within a multiple layout
     * inactive even if a layout is (re-)performed.
     *
     * By default, this property is set to <code>true</code>.
     * @param l A boolean value to set the status of the corresponding layout process.
     */
    public void setLabelLayoutActive(boolean l) {
        if (labelLayoutActive != l) {
            labelLayoutActive = l;
            onParameterChanged("LabelLayoutActive");
        }
    }

    /**
     * Returns whether the label layout in this multiple layout is
     * active when performing a layout.
     */
    public boolean isLabelLayoutActive() {
        return labelLayoutActive;
    }

    /**
     * Specifies whether the label layout is persistent or not.
     *
     * By default, this property is set to <code>true</code>.
     * @param l A boolean value to specify the persistence.
     */
    @Deprecated
    public void setLabelLayoutPersistent(boolean l) {
        if (labelLayoutPersistent != l) {
            labelLayoutPersistent = l;
            onParameterChanged("LabelLayoutPersistent");
        }
    }

    /**
     * Returns whether the label layout is persistent or not.
     */
    public boolean isLabelLayoutPersistent() {
        return labelLayoutPersistent;
    }

    /**
     * Sets the labeling model to be used by the label layout.
     * The current label layout, if any, is detached.
     */
    public void setLabelingModel(IlvLabelingModel l) {
        if (labelingModel != l) {
            // Only the label layout is detached. It stays set and is bound to the new labeling
            // model on the next attach.
            if (labelLayout != null) {
                setLabelLayoutOwner(labelLayout, null);
                labelLayout.detach();
            }
            labelingModel = l;
            onParameterChanged("LabelingModel");
        }
    }

    /**
     * Returns the labeling model used by the label layout.
     */
    public IlvLabelingModel getLabelingModel() {
        return labelingModel;
    }

    @Override
    public synchronized void attach(IlvGraphModel model) {
        super.attach(model);
        // Sub layouts share this layout's graph model and are recorded as owned by it, so
        // GetMultipleLayout finds this layout.
        if (firstGraphLayout != null) {
            firstGraphLayout.attach(model);
            setGraphLayoutOwner(firstGraphLayout, this);
        }
        if (secondGraphLayout != null) {
            secondGraphLayout.attach(model);
            setGraphLayoutOwner(secondGraphLayout, this);
        }
        if (labelLayout != null) {
            // The labeling model is chosen in this order: one set with setLabelingModel, then the
            // model's grapher. With neither, attach throws unless setSilentAttach(true) was
            // called.
            if (labelingModel != null)
                labelLayout.attach(labelingModel);
            else if (model.getGrapher() != null)
                labelLayout.attach(model.getGrapher());
            else if (!silentAttach)
                throw new RuntimeException("Cannot attach a labeling model.\n" +
                                           "Use setLabelingModel(...) to specify a labeling model explicitly.");
            // If the label layout has no labeling model, setLabelLayoutOwner records nothing.
            setLabelLayoutOwner(labelLayout, this);
        }
    }

    @Override
    public synchronized void detach() {
        // Sub layouts are detached only if this layout was attached. The labeling model is
        // disposed and forgotten, so one set with setLabelingModel must be set again before the
        // next attach.
        if (getGraphModel() != null) { //  attach called
            if (firstGraphLayout != null) {
                setGraphLayoutOwner(firstGraphLayout, null);
                firstGraphLayout.detach();
            }
            if (secondGraphLayout != null) {
                setGraphLayoutOwner(secondGraphLayout, null);
                secondGraphLayout.detach();
            }
            if (labelLayout != null) {
                setLabelLayoutOwner(labelLayout, null);
                labelLayout.detach();
            }
            if (labelingModel != null) {
                labelingModel.dispose();
                labelingModel = null;
            }
        }
        super.detach();
    }

    @Override
    public void setGraphModel(IlvGraphModel model) {
        // Only the graph layouts follow the new model. The label layout keeps its labeling model.
        super.setGraphModel(model);
        if (firstGraphLayout != null)
            firstGraphLayout.setGraphModel(model);
        if (secondGraphLayout != null)
            secondGraphLayout.setGraphModel(model);
    }

    @Override
    public IlvGraphLayoutReport createLayoutReport() {
        return new IlvMultipleLayoutReport();
    }

    /*
     * The layout method is overridden from IlvGraphLayout :
     *
     * - Runs the first and second graph layout algorithms.
     * - Runs the label layout algorithm.
     *
     */
    @Override
    protected void layout(boolean layoutRunning) throws IlvGraphLayoutException {
        //check appropriate links on this layout
        checkAppropriateLinks();
        // disable the automatic check on this layout and its sub layouts while they run
        boolean oldRequest = setAutoCheckAppropriateLinksEnabled(false);
        // Links were checked once above for both graph layouts, so the automatic check is off
        // while they run. The previous setting is restored in the finally, even when a sub layout
        // throws.
        try {
            runSubLayouts(layoutRunning);
        } finally {
            setAutoCheckAppropriateLinksEnabled(oldRequest);
        }
    }

    private void runSubLayouts(boolean layoutRunning) throws IlvGraphLayoutException {
        int status = 0;
        // Reports from an earlier run are cleared, so a sub layout that does not run this time
        // leaves a null report.
        IlvMultipleLayoutReport mlr = (IlvMultipleLayoutReport) getLayoutReport();
        mlr.firstGraphLayoutReport = null;
        mlr.secondGraphLayoutReport = null;
        mlr.labelLayoutReport = null;

        // Taken before any sub layout runs, so time spent by earlier sub layouts reduces what
        // later ones get.
        long startMillis = System.currentTimeMillis();
        // Shared by both graph layouts. Each block overwrites it before use and restores from it
        // under the same supportsAllowedTime condition.
        long oldAllowedTime = 0;

        percentageBase = 0;
        layoutCount = 0;
        if (firstGraphLayout != null)
            layoutCount += 1;
        if (secondGraphLayout != null)
            layoutCount += 1;
        if (labelLayout != null)
            layoutCount += 1;
        completedLayoutCount = 0;

        // sub layouts stop listening to their models while they run
        unregisterGraphModelListeners();
        // The model listeners of the sub layouts were removed just before this try, and the
        // finally adds them back. Removing assumes every non-null sub layout has a model. Adding
        // them back throws if one has none, and an exception thrown there replaces any exception
        // from the run.
        try {
            // The first sub layout runs even when time is out or a stop was requested. Only the
            // later ones check canContinueLayout.
            if (firstGraphLayout != null && isFirstGraphLayoutActive() && !skipFirstGraphLayout) {
                // The up-to-date flag is read before the allowed time and the listener are
                // applied, and written back in the finally. This keeps these temporary settings
                // from making the sub layout look as if its parameters changed. The same pattern
                // is used after the run and for the other sub layouts.
                boolean needsLayout = firstGraphLayout.isParametersUpToDate();
                try {
                    if (supportsAllowedTime()) { // setting allowed time
                        oldAllowedTime = firstGraphLayout.getAllowedTime();
                        // The first sub layout gets at most this layout's whole allowed time, and
                        // never less than 1. If its own limit is 10000 and this layout's is 4000,
                        // it runs with 4000. Its own limit is restored after the run.
                        firstGraphLayout.setAllowedTime(Math.max(Math.min(oldAllowedTime, getAllowedTime()), 1));
                    }
                    // add listener for updating progress
                    firstGraphLayout.addGraphLayoutEventListener(this);
                    // Each sub layout starts its own progress count. The estimate is used only if
                    // this sub layout cannot report a percentage, and stepCount restarts at 0.
                    percentageEstimated = !firstGraphLayout.supportsPercentageComplete();
                    stepCount = 0;
                } finally {
                    firstGraphLayout.setParametersUpToDate(needsLayout);
                }

                try { // first graph layout
                    mlr.firstGraphLayoutReport = performFirstGraphLayout(layoutRunning);
                } finally {
                    // Reading the flag again here keeps any change made during the run. The
                    // restoring of the allowed time and the removal of the listener below are
                    // still kept out of it.
                    needsLayout = firstGraphLayout.isParametersUpToDate();
                    try {
                        if (supportsAllowedTime()) // restoring allowed time
                            firstGraphLayout.setAllowedTime(oldAllowedTime);
                        // remove listener
                        firstGraphLayout.removeGraphLayoutEventListener(this);
                    } finally {
                        firstGraphLayout.setParametersUpToDate(needsLayout);
                    }
                }

                completedLayoutCount++;
                // percentageBase is the share of completed sub layouts, truncated to an int. With
                // three sub layouts set it becomes 33 after the first and 66 after the second.
                // layoutCount counts every non-null sub layout, including inactive and skipped
                // ones.
                percentageBase = (int) ((completedLayoutCount * 100) / layoutCount);
                increasePercentageComplete(percentageBase);

                // The overall code is the highest code among the reports of the sub layouts that
                // ran.
                if (status < mlr.firstGraphLayoutReport.getCode())
                    status = mlr.firstGraphLayoutReport.getCode();
            }
            if (secondGraphLayout != null && isSecondGraphLayoutActive() &&
                !skipSecondGraphLayout && canContinueLayout()) {
                boolean needsLayout = secondGraphLayout.isParametersUpToDate();
                try {
                    if (supportsAllowedTime()) { // setting allowed time
                        oldAllowedTime = secondGraphLayout.getAllowedTime();
                        long elapsedTimeMillis = System.currentTimeMillis() - startMillis;
                        // The second sub layout gets only what is left of this layout's time,
                        // clamped to at least 1. With 4000 allowed and 3500 already spent, it runs
                        // with at most 500. Once the time is used up it still gets 1.
                        secondGraphLayout.setAllowedTime(Math.max(Math.min(oldAllowedTime, getAllowedTime() - elapsedTimeMillis), 1));
                    }
                    // add listener for updating progress
                    secondGraphLayout.addGraphLayoutEventListener(this);
                    percentageEstimated = !secondGraphLayout.supportsPercentageComplete();
                    stepCount = 0;
                } finally {
                    secondGraphLayout.setParametersUpToDate(needsLayout);
                }

                try { // second graph layout
                    mlr.secondGraphLayoutReport = performSecondGraphLayout(layoutRunning);
                } finally {
                    needsLayout = secondGraphLayout.isParametersUpToDate();
                    try {
                        if (supportsAllowedTime()) { // restoring allowed time
                            secondGraphLayout.setAllowedTime(oldAllowedTime);
                        }
                        // remove listener
                        secondGraphLayout.removeGraphLayoutEventListener(this);
                    } finally {
                        secondGraphLayout.setParametersUpToDate(needsLayout);
                    }
                }

                completedLayoutCount++;
                percentageBase = (int) ((completedLayoutCount * 100) / layoutCount);
                increasePercentageComplete(percentageBase);

                if (status < mlr.secondGraphLayoutReport.getCode())
                    status = mlr.secondGraphLayoutReport.getCode();
            }
            if (labelLayout != null && isLabelLayoutActive() &&
                !skipLabelLayout && canContinueLayout()) {
                boolean needsLayout = labelLayout.isParametersUpToDate();
                long oldAllowedLabelTime = 0;
                try {
                    if (supportsAllowedTime()) { // setting allowed time
                        oldAllowedLabelTime = labelLayout.getAllowedTime();
                        long elapsedTimeMillis = System.currentTimeMillis() - startMillis;
                        // As for the second graph layout, the label layout gets the remaining
                        // time, at least 1. Its own limit is kept in oldAllowedLabelTime for
                        // restoring.
                        labelLayout.setAllowedTime(Math.max(Math.min(oldAllowedLabelTime, getAllowedTime() - elapsedTimeMillis), 1));
                    }
                    // add listener for updating progress
                    labelLayout.addLabelLayoutEventListener(this);
                    percentageEstimated = !labelLayout.supportsPercentageComplete();
                    stepCount = 0;
                } finally {
                    labelLayout.setParametersUpToDate(needsLayout);
                }

                try { // label layout
                    mlr.labelLayoutReport = performLabelLayout(layoutRunning);
                } finally {
                    needsLayout = labelLayout.isParametersUpToDate();
                    try {
                        if (supportsAllowedTime()) { // restoring allowed time
                            labelLayout.setAllowedTime(oldAllowedLabelTime);
                        }
                        // remove listener
                        labelLayout.removeLabelLayoutEventListener(this);
                    } finally {
                        labelLayout.setParametersUpToDate(needsLayout);
                    }
                }

                completedLayoutCount++;
                percentageBase = (int) ((completedLayoutCount * 100) / layoutCount);
                increasePercentageComplete(percentageBase);

                if (status < mlr.labelLayoutReport.getCode())
                    status = mlr.labelLayoutReport.getCode();
            }

            // stopped or out of time: report at least code 7
            if (!canContinueLayout() && status < 7) {
                // This only raises the code. A higher code from a sub layout report is kept.
                status = 7;
            }
            mlr.setCode(status);
        } finally {
            // Runs even when a sub layout throws. The skip flags set by
            // isLocalRecursiveLayoutNeeded apply to this one run only and are cleared here.
            registerGraphModelListeners();
            skipFirstGraphLayout = false;
            skipSecondGraphLayout = false;
            skipLabelLayout = false;
        }
    }

    protected IlvGraphLayoutReport performFirstGraphLayout(boolean layoutRunning) throws IlvGraphLayoutException {
        return firstGraphLayout.performLayout(true, layoutRunning);
    }

    protected IlvGraphLayoutReport performSecondGraphLayout(boolean layoutRunning) throws IlvGraphLayoutException {
        return secondGraphLayout.performLayout(true, layoutRunning);
    }

    protected IlvLabelLayoutReport performLabelLayout(boolean layoutRunning) {
        return labelLayout.performLayout(true, layoutRunning);
    }

    private boolean canContinueLayout() {
        return (!isLayoutTimeElapsed() && !isStoppedImmediately());
    }

    private void registerGraphModelListeners() {
        if (firstGraphLayout != null) {
            if (firstGraphLayout.getGraphModel() == null) {
                LogResUtil.logAndThrowRuntimeExc(IlvMultipleLayout.class, "graphlayout.expert.message.6089E");
            }
            firstGraphLayout.getGraphModel().addGraphModelListener(firstGraphLayout);
        }
        if (secondGraphLayout != null) {
            if (secondGraphLayout.getGraphModel() == null) {
                LogResUtil.logAndThrowRuntimeExc(IlvMultipleLayout.class, "graphlayout.expert.message.6090E");
            }
            secondGraphLayout.getGraphModel().addGraphModelListener(secondGraphLayout);
        }
        if (labelLayout != null) {
            if (labelLayout.getLabelingModel() == null)
                throw new RuntimeException("Null labelling model on label layout");
            labelLayout.getLabelingModel().addLabelingModelListener(labelLayout);
        }
    }

    /**
     * There is no null check on the models, so each non-null sub layout must be attached before a
     * layout runs.
     */
    private void unregisterGraphModelListeners() {
        if (firstGraphLayout != null) {
            firstGraphLayout.getGraphModel().removeGraphModelListener(firstGraphLayout);
        }
        if (secondGraphLayout != null) {
            secondGraphLayout.getGraphModel().removeGraphModelListener(secondGraphLayout);
        }
        if (labelLayout != null) {
            labelLayout.getLabelingModel().removeLabelingModelListener(labelLayout);
        }
    }

    @Override
    @Deprecated
    public void setCoordinatesMode(int coordinatesMode) {
        super.setCoordinatesMode(coordinatesMode);
        if (firstGraphLayout != null)
            firstGraphLayout.setCoordinatesMode(coordinatesMode);
        if (secondGraphLayout != null)
            secondGraphLayout.setCoordinatesMode(coordinatesMode);
        if (labelLayout != null)
            labelLayout.setCoordinatesMode(coordinatesMode);
    }

    @Override
    public synchronized void setUseDefaultParameters(boolean useDefault) {
        super.setUseDefaultParameters(useDefault);
        if (firstGraphLayout != null)
            firstGraphLayout.setUseDefaultParameters(useDefault);
        if (secondGraphLayout != null)
            secondGraphLayout.setUseDefaultParameters(useDefault);
        if (labelLayout != null)
            labelLayout.setUseDefaultParameters(useDefault);
    }

    @Override
    public synchronized void setMinBusyTime(long busy) {
        super.setMinBusyTime(busy);
        if (firstGraphLayout != null)
            firstGraphLayout.setMinBusyTime(busy);
        if (secondGraphLayout != null)
            secondGraphLayout.setMinBusyTime(busy);
        if (labelLayout != null)
            labelLayout.setMinBusyTime(busy);
    }

    @Override
    public void setAutoLayout(boolean autoLayout) {
        if (autoLayout != isAutoLayout()) {
            super.setAutoLayout(autoLayout);
            // the auto layout property does not apply
            // on the three layouts contained in this multiple layout
            if (firstGraphLayout != null) {
                // Sub layouts are switched off whichever way this layout's flag goes. This happens
                // only when the flag actually changes, so a sub layout set later keeps its own
                // setting until then.
                firstGraphLayout.setAutoLayout(false);
            }
            if (secondGraphLayout != null) {
                secondGraphLayout.setAutoLayout(false);
            }
            if (labelLayout instanceof IlvAnnealingLabelLayout) {
                ((IlvAnnealingLabelLayout) labelLayout).setAutoUpdate(false);
            }
        }
    }

    @Override
    public void setLayoutRunning(boolean running, boolean autoStop) {
        super.setLayoutRunning(running, autoStop);
        // Sub layouts always get autoStop true, whatever value this layout was given.
        if (firstGraphLayout != null)
            firstGraphLayout.setLayoutRunning(running, true);
        if (secondGraphLayout != null)
            secondGraphLayout.setLayoutRunning(running, true);
        if (labelLayout != null)
            labelLayout.setLayoutRunning(running, true);
    }

    @Override
    public void setInputCheckEnabled(boolean enabled) {
        super.setInputCheckEnabled(enabled);
        if (firstGraphLayout != null)
            firstGraphLayout.setInputCheckEnabled(enabled);
        if (secondGraphLayout != null)
            secondGraphLayout.setInputCheckEnabled(enabled);
        if (labelLayout != null)
            labelLayout.setInputCheckEnabled(enabled);
    }

    /**
     * Stops the execution of the layout as soon as possible.
     */
    @Override
    public boolean stopImmediately() {
        // The & operator does not short-circuit, so every running sub layout is asked to stop even
        // after one returns false. The result is true only if all of them stop.
        boolean stopped = super.stopImmediately();
        if (firstGraphLayout != null && firstGraphLayout.isLayoutRunning())
            stopped = stopped & firstGraphLayout.stopImmediately();
        if (secondGraphLayout != null && secondGraphLayout.isLayoutRunning())
            stopped = stopped & secondGraphLayout.stopImmediately();
        if (labelLayout != null && labelLayout.isLayoutRunning())
            stopped = stopped & labelLayout.stopImmediately();
        return stopped;
    }

    /**
     * <b>Deprecated.</b><br/>
     * <br/>
     * Checks the validity of the attached graph model prior to performing
     * the layout.
     */
    @Override
    @Deprecated
    public void checkAppropriateLinks() throws IlvInappropriateLinkException {
        // When this property is Boolean.FALSE, the check is skipped entirely.
        if (getProperty("__CheckAppropriateLinksNeeded") == Boolean.FALSE) {
            return;
        }
        // Problems from both graph layouts are collected by OR-ing their type bits and thrown as
        // one exception on this layout. The label layout is not checked.
        int type = 0;
        try {
            if (firstGraphLayout != null)
                firstGraphLayout.checkAppropriateLinks();
        } catch (IlvInappropriateLinkException ex) {
            type |= ex.getType();
        }
        try {
            if (secondGraphLayout != null)
                secondGraphLayout.checkAppropriateLinks();
        } catch (IlvInappropriateLinkException ex) {
            type |= ex.getType();
        }
        if (type != 0) {
            throw new IlvInappropriateLinkException(getGraphModel(), this, type);
        }
    }

    /**
     * <b>Deprecated.</b><br/>
     * <br/>
     * Propagates the change of appropriate link checking request to lower
     * layout algorithms if any.
     */
    @Override
    @Deprecated
    public boolean setAutoCheckAppropriateLinksEnabled(boolean enabled) {
        if (firstGraphLayout != null)
            firstGraphLayout.setAutoCheckAppropriateLinksEnabled(enabled);
        if (secondGraphLayout != null)
            secondGraphLayout.setAutoCheckAppropriateLinksEnabled(enabled);
        // The returned previous value is this layout's own. The previous values of the sub layouts
        // are discarded.
        return super.setAutoCheckAppropriateLinksEnabled(enabled);
    }

    /**
     * <b>Deprecated.</b><br/>
     * <br/>
     * Gets the moving nodes from this multiple layout's embedded graph layouts.
     */
    @Override
    @Deprecated
    public IlvGraphicVector getMovingNodes() {
        // The first graph layout's answer wins, even when it is null.
        if (firstGraphLayout != null)
            return firstGraphLayout.getMovingNodes();
        if (secondGraphLayout != null) {
            return secondGraphLayout.getMovingNodes();
        }
        return null;
    }

    @Override
    public void setParametersUpToDate(boolean utd) {
        // Only true is pushed down to the sub layouts. False marks just this layout.
        if (utd) {
            if (firstGraphLayout != null)
                firstGraphLayout.setParametersUpToDate(true);
            if (secondGraphLayout != null)
                secondGraphLayout.setParametersUpToDate(true);
            if (labelLayout != null)
                labelLayout.setParametersUpToDate(true);
        }
        super.setParametersUpToDate(utd);
    }

    @Override
    public boolean isParametersUpToDate() {
        // Any sub layout that is out of date makes this layout out of date, so a change in a sub
        // layout counts as a change here.
        if (firstGraphLayout != null && !firstGraphLayout.isParametersUpToDate()) {
            return false;
        }
        if (secondGraphLayout != null && !secondGraphLayout.isParametersUpToDate()) {
            return false;
        }
        if (labelLayout != null && !labelLayout.isParametersUpToDate()) {
            return false;
        }
        return super.isParametersUpToDate();
    }

    @Override
    public void setStructureUpToDate(boolean utd) {
        if (utd) {
            if (firstGraphLayout != null)
                firstGraphLayout.setStructureUpToDate(true);
            if (secondGraphLayout != null)
                secondGraphLayout.setStructureUpToDate(true);
            if (labelLayout != null)
                labelLayout.setStructureUpToDate(true);
        }
        super.setStructureUpToDate(utd);
    }

    @Override
    public boolean isStructureUpToDate() {
        if (firstGraphLayout != null && !firstGraphLayout.isStructureUpToDate()) {
            return false;
        }
        if (secondGraphLayout != null && !secondGraphLayout.isStructureUpToDate()) {
            return false;
        }
        if (labelLayout != null && !labelLayout.isStructureUpToDate()) {
            return false;
        }
        return super.isStructureUpToDate();
    }

    @Override
    public void setGeometryUpToDate(boolean utd) {
        if (utd) {
            if (firstGraphLayout != null)
                firstGraphLayout.setGeometryUpToDate(true);
            if (secondGraphLayout != null)
                secondGraphLayout.setGeometryUpToDate(true);
            if (labelLayout != null)
                labelLayout.setGeometryUpToDate(true);
        }
        super.setGeometryUpToDate(utd);
    }

    @Override
    public boolean isGeometryUpToDate() {
        if (firstGraphLayout != null && !firstGraphLayout.isGeometryUpToDate()) {
            return false;
        }
        if (secondGraphLayout != null && !secondGraphLayout.isGeometryUpToDate()) {
            return false;
        }
        if (labelLayout != null && !labelLayout.isGeometryUpToDate()) {
            return false;
        }
        return super.isGeometryUpToDate();
    }

    /**
     * Tests whether a local recursive layout is needed, asking the embedded
     * graph layouts. A label layout always counts as needed. When a layout
     * is needed, the embedded graph layouts that are not needed are skipped
     * in the next layout run.
     * @return A boolean value to specify the presence of a local recursive layout.
     */
    @Override
    public boolean isLocalRecursiveLayoutNeeded(IlvLayoutProvider layoutProvider,
                                                IlvGraphLayout parentLayout,
                                                final IlvGraphModel childModel,
                                                boolean recursive) {
        boolean neededFlag = false;
        boolean g1 = true;
        boolean g2 = true;
        // l is never changed, so the label layout is never skipped. A set label layout makes the
        // result true whatever the graph layouts answer.
        boolean l = true;
        if (firstGraphLayout != null) {
            boolean thisNeededFlag =
                    firstGraphLayout.isLocalRecursiveLayoutNeeded(layoutProvider,
                                                                  parentLayout,
                                                                  childModel,
                                                                  recursive);
            if (thisNeededFlag == false) {
                g1 = false;
            }
            neededFlag |= thisNeededFlag;
        }
        if (secondGraphLayout != null) {
            boolean thisNeededFlag =
                    secondGraphLayout.isLocalRecursiveLayoutNeeded(layoutProvider,
                                                                   parentLayout,
                                                                   childModel,
                                                                   recursive);
            if (thisNeededFlag == false) {
                g2 = false;
            }
            neededFlag |= thisNeededFlag;
        }
        if (labelLayout != null) {
            neededFlag |= true;
        }

        // The skip flags change only when some part is needed, and they are cleared after the next
        // run.
        if (neededFlag) {
            skipFirstGraphLayout = (g1 == false);
            skipSecondGraphLayout = (g2 == false);
            skipLabelLayout = (l == false);
        }
        return neededFlag;
    }

    @Override
    public boolean supportsPercentageComplete() {
        // Always true, since progress is estimated for sub layouts that cannot report a
        // percentage.
        return true;
    }

    /**
     * Tests if this multiple layout and its concrete layouts support
     * the method stopImmediately.
     * @return a boolean value
     */
    @Override
    public boolean supportsStopImmediately() {
        // With no sub layouts set, this returns true.
        if (firstGraphLayout != null && !firstGraphLayout.supportsStopImmediately()) {
            return false;
        }
        if (secondGraphLayout != null && !secondGraphLayout.supportsStopImmediately()) {
            return false;
        }
        if (labelLayout != null && !labelLayout.supportsStopImmediately()) {
            return false;
        }
        return true;
    }

    /**
     * Tests if this multiple layout and its concrete layouts support
     * an allowed layout time.
     * @return a boolean value
     */
    @Override
    public boolean supportsAllowedTime() {
        if (firstGraphLayout != null && !firstGraphLayout.supportsAllowedTime()) {
            return false;
        }
        if (secondGraphLayout != null && !secondGraphLayout.supportsAllowedTime()) {
            return false;
        }
        if (labelLayout != null && !labelLayout.supportsAllowedTime()) {
            return false;
        }
        return true;
    }

    /**
     * Tests if the multiple layout algorithm can be used to lay out graph components that are not
     * connected.
     * @return <code>true</code> if at least one child graph layout is set and all child graph
     * layouts that are set return <code>true</code> on
     * <code>supportsLayoutOfConnectedComponents</code>.
     *
     */
    @Override
    public boolean supportsLayoutOfConnectedComponents() {
        if (firstGraphLayout != null && !firstGraphLayout.supportsLayoutOfConnectedComponents()) {
            return false;
        }
        if (secondGraphLayout != null && !secondGraphLayout.supportsLayoutOfConnectedComponents()) {
            return false;
        }
        // The label layout is ignored. With no graph layout set, the result is false.
        if (firstGraphLayout == null && secondGraphLayout == null) {
            return false;
        }
        return true;
    }

    /**
     * Tests whether saving parameters to named properties is supported,
     * which depends on the embedded layouts supporting it too.
     * @return a boolean value to specify the support
     */
    @Override
    @Deprecated
    public boolean supportsSaveParametersToNamedProperties() {
        if (firstGraphLayout != null && !firstGraphLayout.supportsSaveParametersToNamedProperties()) {
            return false;
        }
        if (secondGraphLayout != null && !secondGraphLayout.supportsSaveParametersToNamedProperties()) {
            return false;
        }
        if (labelLayout != null && !labelLayout.supportsSaveParametersToNamedProperties()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the named layout property associated with this multiple layout and its various layout parts.
     * @param keyName The name of the key.
     * @param omitDefaults A boolean value to specify the default state.
     * @return The named layout property associated with the multiple layout algorithm.
     */
    @Override
    @Deprecated
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String keyName, boolean omitDefaults) {
        return new IlvMultipleLayoutGrapherProperty(keyName, this, omitDefaults);
    }

    /**
     * Progress is raised before the step is passed on through layoutStepPerformed().
     */
    public void layoutStepPerformed(GraphLayoutEvent layoutEvent) {
        updateProgress(layoutEvent);
        layoutStepPerformed();
    }

    private void updateProgress(GraphLayoutEvent layoutEvent) {
        stepCount++;
        float stepProgress;
        if (percentageEstimated) {
            // When the running sub layout cannot report its own percentage, progress is estimated
            // from the step count alone. The estimate rises toward 100 without reaching it: step 1
            // gives about 1, step 99 gives 50, and step 990 gives about 91.
            stepProgress = (stepCount * 1.010101f) / (1 + (stepCount / 99.0f));
        } else {
            stepProgress = layoutEvent.getLayoutReport().getPercentageComplete();
        }
        // A sub layout's 0 to 100 progress fills only its share of the whole run. With layoutCount
        // 2, percentageBase 50 and stepProgress 50, the overall value is 50 + 50 / 2 = 75.
        increasePercentageComplete((int)(percentageBase + stepProgress / layoutCount));
        IlvMultipleLayoutReport mlr = (IlvMultipleLayoutReport)getLayoutReport();
        // record the report of the currently running graph layout
        if (mlr != null) {
            // The running graph layout's report is stored while it runs. The slot is chosen by how
            // many sub layouts have completed: 0 fills the first slot, 1 the second.
            if (completedLayoutCount == 0) mlr.firstGraphLayoutReport = layoutEvent.getLayoutReport();
            else if (completedLayoutCount == 1) mlr.secondGraphLayoutReport = layoutEvent.getLayoutReport();
        }
    }

    public void layoutStepPerformed(LabelLayoutEvent layoutEvent) {
        stepCount++;
        float stepProgress;
        if (percentageEstimated) {
            stepProgress = (stepCount * 1.010101f) / (1 + (stepCount / 99.0f));
        } else {
            stepProgress = layoutEvent.getLayoutReport().getPercentageComplete();
        }
        increasePercentageComplete((int)(percentageBase + stepProgress / layoutCount));
        IlvMultipleLayoutReport mlr = (IlvMultipleLayoutReport)getLayoutReport();
        // record the report of the label layout
        if (mlr != null) {
            mlr.labelLayoutReport = layoutEvent.getLayoutReport();
        }
        layoutStepPerformed();
    }

    /*
     * Specifies that attaching this multiple layout should not fail
     * when the label layout does not find a labeling model to attach to.
     */
    public void setSilentAttach(boolean keep) {
        this.silentAttach = keep;
    }


    @Override
    @Deprecated
    public boolean useAnimateRedraw() {
        if (firstGraphLayout != null && firstGraphLayout.useAnimateRedraw()) {
            return true;
        }
        if (secondGraphLayout != null && secondGraphLayout.useAnimateRedraw()) {
            return true;
        }
        return false;
    }

    private static void setGraphLayoutOwner(IlvGraphLayout l,
                                            IlvMultipleLayout ml) {
        // The owner is stored as a property on the sub layout's own model, keyed by its instance
        // id, so several layouts sharing one model keep separate records. Nothing is stored when
        // the sub layout has no model.
        String key = propertyKeyPrefix + l.getInstanceId();
        if (l.getGraphModel() != null)
            l.getGraphModel().setProperty(key, ml);
    }

    /**
     * Returns the multiple layout that owns the given graph layout,
     * or <code>null</code> if the layout has no graph model.
     */
    public static IlvMultipleLayout GetMultipleLayout(IlvGraphLayout l) {
        String key = propertyKeyPrefix + l.getInstanceId();
        if (l.getGraphModel() == null)
            return null;
        // Also null when no owner was recorded or the record was cleared.
        return (IlvMultipleLayout) l.getGraphModel().getProperty(key);
    }

    private static void setLabelLayoutOwner(IlvLabelLayout l, IlvMultipleLayout ml) {
        String key = propertyKeyPrefix + l.getInstanceId();
        if (l.getLabelingModel() != null)
            l.getLabelingModel().setProperty(key, ml);
    }

    /**
     * Returns the multiple layout that owns the given label layout,
     * or <code>null</code> if the layout has no labeling model.
     */
    public static IlvMultipleLayout GetMultipleLayout(IlvLabelLayout l) {
        // Same key as setLabelLayoutOwner: the prefix followed by the instance id.
        String key = new StringBuffer().append(propertyKeyPrefix).append(l.getInstanceId()).toString();
        if (l.getLabelingModel() == null)
            return null;
        return (IlvMultipleLayout) l.getLabelingModel().getProperty(key);
    }
}
