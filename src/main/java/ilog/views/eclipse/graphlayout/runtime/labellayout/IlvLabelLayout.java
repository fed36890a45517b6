package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.jlm.Jlm;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.eclipse.graphlayout.IlvGraphLayoutEclipseProduct;
import ilog.views.eclipse.graphlayout.runtime.internalutil.GenericLayoutUtil;

import java.beans.Beans;
import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.event.EventListenerList;

/**
 * This is the base class from which specific label layout classes must derive.
 * <p>
 * A label layout computes positions for the labels of an {@link IlvManager}.
 * A manager is associated to a layout through an {@link IlvLabelingModel}.
 * The layout is run by calling <code>performLayout()</code>.
 *
 * @see #performLayout()
 * @see #performLayout(boolean,boolean)
 * @see #addLabelLayoutEventListener
 * @see #addLabelLayoutParameterEventListener
 * @see LabelLayoutParameterEvent
 * @see IlvLabelingModel
 */
public abstract class IlvLabelLayout implements Serializable,
                                               LabelingModelListener {
  /**
   * Coordinates mode value passed to method <code>setCoordinatesMode</code>.
   * This is the default.
   * 
   * @see #setCoordinatesMode(int)
   */
  public static final int INVERSE_VIEW_COORDINATES = 0;

  /**
   * Coordinates mode value passed to method <code>setCoordinatesMode</code>.
   * 
   * @see #setCoordinatesMode(int)
   */
  public static final int MANAGER_COORDINATES = 1;

  /**
   * Coordinates mode value passed to method <code>setCoordinatesMode</code>.
   * 
   * @see #setCoordinatesMode(int)
   */
  public static final int VIEW_COORDINATES = 2;

  private static int lastInstanceId = -1;

  private int instanceId;

  static final boolean debug = false;

  static final long DEFAULT_ALLOWED_TIME = 32000L;
  static final long DEFAULT_MIN_BUSY_TIME = 50L;
  static final long DEFAULT_SEED_VALUE = 0L;
  static final boolean DEFAULT_USE_SEED_VALUE = false;
  static final boolean DEFAULT_INPUT_CHECK_ENABLED = true;
  static final int DEFAULT_COORDINATES_MODE = INVERSE_VIEW_COORDINATES;

  private boolean useDefaultParameters;
  private long allowedTime;
  private long minBusyTime;
  private long lastStepTime;
  private long seedValue;
  private boolean useSeedValue;
  private boolean inputCheckEnabled;
  private int coordinatesMode;
  private int savedCoordinatesMode;
  private int layer;

  private boolean stoppedImmediately;
  private boolean stoppedPrematurely;

  private static boolean releaseInfoFired;

  /**
   * Lets the next constructor fire the release information again once this runs.
   */
  private static final Runnable resetReleaseInfoFired = new Runnable() {
    public void run() {
      // allows the release information to be fired again
      releaseInfoFired = false;
    }
  };

  private IlvLabelingModel labelingModel;
  boolean listenerRegistered;

  private IlvLabelLayoutReport layoutReport;
  private boolean parametersUpToDate;
  private boolean structureUpToDate;
  private boolean geometryUpToDate;

  private EventListenerList layoutEventListeners;
  private EventListenerList parameterEventListeners;
  private LabelLayoutEvent layoutEvent;
  private boolean layoutRunning = false;
  private int layoutRunningCount = 0;

  /**
   * Creates an empty label layout.
   */
  public IlvLabelLayout() {
    // The static flag makes the call happen for the first instance only, until
    // resetReleaseInfoFired clears it.
    if (!releaseInfoFired) {
      Jlm.fireFloatPropertyChanged("Module-Graph-Layout-Eclipse",
                                   IlvGraphLayoutEclipseProduct.class,
                                   IlvGraphLayoutEclipseProduct.getReleaseDate(),
                                   resetReleaseInfoFired);

      releaseInfoFired = true;
    }
    init();
  }

  /**
   * Creates a label layout and copies the parameter values from <code>layout</code>.
   * 
   * @param layout
   *          The layout to copy
   * @see #copyParameters
   */
  public IlvLabelLayout(IlvLabelLayout layout) {
    // Turns default parameters off on the source for the time of the copy, because the source's
    // getters return the default values while its default flag is on, not its own stored values.
    // Both flags are then set back to the original state.
    this.init();
    boolean wasUseDefaultParameters = layout.isUseDefaultParameters();
    boolean wasUpToDate = layout.isParametersUpToDate();
    if (wasUseDefaultParameters)
      layout.setUseDefaultParameters(false);

    copyParameters(layout);

    setUseDefaultParameters(wasUseDefaultParameters);
    layout.setUseDefaultParameters(wasUseDefaultParameters);
    // Turning the source's default flag back on fires a parameter change, which clears its
    // up-to-date status. If that status was true before, it is restored here. Only in this case
    // did the flag actually change.
    if (wasUseDefaultParameters && wasUpToDate)
      layout.setParametersUpToDate(true);
    // A fresh copy is never considered up to date, even if the source was.
    setParametersUpToDate(false);
  }

  /**
   * Copies the parameters of another layout.
   * <p>
   * Derived classes that override this method should first invoke the
   * superclass implementation to handle the common parameters of the label
   * layout class.
   * 
   * @param layout
   *          the layout whose parameters are copied
   */
  public void copyParameters(IlvLabelLayout layout) {
    // Default parameters are turned off first, otherwise the getters would keep returning defaults
    // instead of the copied values.
    setUseDefaultParameters(false);
    // Skipped when unsupported, because setAllowedTime throws for such a layout outside design
    // time. The same applies to the seed setters below.
    if (supportsAllowedTime())
      setAllowedTime(layout.getAllowedTime());
    setMinBusyTime(layout.getMinBusyTime());

    if (supportsRandomGenerator()) {
      setSeedValueForRandomGenerator(layout.getSeedValueForRandomGenerator());
      setUseSeedValueForRandomGenerator(layout.isUseSeedValueForRandomGenerator());
    }
    setInputCheckEnabled(layout.isInputCheckEnabled());
    setCoordinatesMode(layout.getCoordinatesMode());
  }

  /**
   * Initializer method, invoked by the constructor to initialize all field
   * variables.
   */
  protected void init() {
    // The class lock keeps ids distinct when instances are built on several threads. The counter
    // starts at -1, so the first id is 0.
    synchronized (IlvLabelLayout.class) {
      ++lastInstanceId;
      instanceId = lastInstanceId;
    }
    useDefaultParameters = false;
    allowedTime = DEFAULT_ALLOWED_TIME;
    minBusyTime = DEFAULT_MIN_BUSY_TIME;
    seedValue = DEFAULT_SEED_VALUE;
    lastStepTime = 0L;
    useSeedValue = DEFAULT_USE_SEED_VALUE;
    inputCheckEnabled = DEFAULT_INPUT_CHECK_ENABLED;
    coordinatesMode = DEFAULT_COORDINATES_MODE;
    // Each instance owns one event object, which is reused for every step event.
    layoutEvent = new LabelLayoutEvent(this);
  }

  /**
   * Creates a copy of this object with the same layout parameters.
   * 
   * @return a copy of this label layout
   * @see #IlvLabelLayout(IlvLabelLayout)
   */
  public abstract IlvLabelLayout copy();

  /**
   * Attaches this layout to <code>manager</code>.
   * 
   * @param manager
   *          the manager, not null
   * @exception IllegalArgumentException
   *              if <code>manager</code> is null
   * @see #detach()
   */
  public synchronized void attach(IlvManager manager) {
    if (manager == null)
      throw new IllegalArgumentException("manager cannot be null");

    IlvLabelingModel model = getLabelingModel();
    // Re-attaching to the same manager keeps the model this method created earlier, instead of
    // building and disposing another.
    if (model != null && model.getLayout() == this && model.getManager() == manager)
      return;

    // attach(IlvLabelingModel) throws for a model whose getLayout() is not null. For that reason
    // the new model is attached before setLayout is called on it. detach() disposes a model only
    // when getLayout() returns this layout.
    model = new IlvDefaultLabelingModel(manager);
    attach(model);
    model.setLayout(this);
  }

  /**
   * Attaches this layout to <code>labelingModel</code>
   * 
   * @param labelingModel
   *          the labeling model to attach to, not null
   * @exception IllegalArgumentException
   *              if <code>labelingModel</code> is null
   * @see #detach()
   */
  public synchronized void attach(IlvLabelingModel labelingModel) {
    if (labelingModel == null)
      throw new IllegalArgumentException("labeling model cannot be null");

    if (labelingModel == this.labelingModel)
      return;
    // Models bound to a layout through getLayout() can only reach it via attach(IlvManager).
    if (labelingModel.getLayout() != null)
      throw new RuntimeException("Cannot attach an internally created model: " + labelingModel);

    // The previous model is fully detached first: its labels are cleaned, and it is disposed if it
    // was created by attach(IlvManager).
    if (this.labelingModel != null)
      detach();
    this.labelingModel = labelingModel;
    // Recreates the event if it is missing, since performLayout uses it without a check.
    if (layoutEvent == null)
      layoutEvent = new LabelLayoutEvent(this);

    this.labelingModel.addLabelingModelListener(this);
    // Assigned directly, so no parameter event is fired here.
    structureUpToDate = false;
    geometryUpToDate = false;
    parametersUpToDate = false;

    // Called last, after the listener is registered and the flags are reset.
    this.labelingModel.afterAttach(this);

  }

  /**
   * Detaches this layout from the attached labeling model.
   * 
   * @see #attach(IlvManager)
   * @see #attach(IlvLabelingModel)
   */
  public synchronized void detach() {
    // The flags are cleared through the setters, so parameter listeners are told the parameters
    // are out of date.
    if (labelingModel != null) {
      setStructureUpToDate(false);
      setGeometryUpToDate(false);
      setParametersUpToDate(false);
      cleanLabelingModel(labelingModel);
      // Each label and obstacle still in the model is cleaned, so subclasses can drop the state
      // they keep per object.
      for (Enumeration en = labelingModel.getLabels(); en.hasMoreElements();) {
        cleanLabel(labelingModel, en.nextElement());
      }
      for (Enumeration en = labelingModel.getObstacles(); en.hasMoreElements();) {
        cleanObstacle(labelingModel, en.nextElement());
      }
      labelingModel.afterDetach(this);
      // Only a model whose getLayout() returns this layout, as created by attach(IlvManager), is
      // disposed. A model supplied by the caller stays alive.
      if (labelingModel.getLayout() == this)
        labelingModel.dispose();
      // Cleared last, so cleanLabel and cleanObstacle overrides can still call getLabelingModel().
      labelingModel = null;
    }
  }

  /**
   * Invoked when this layout is detached from <code>labelingModel</code>.
   * <p>
   * The default behavior of this method is to remove <code>this</code> from
   * <code>labelingModel's</code> list of labeling model listeners.
   * 
   * @param labelingModel
   *          The labeling model to clean, not null.
   * @exception IllegalArgumentException
   *              if <code>labelingModel</code> is null
   * 
   * @see #detach()
   */
  public void cleanLabelingModel(IlvLabelingModel labelingModel) {
    if (labelingModel == null)
      throw new IllegalArgumentException("labeling model cannot be null");
    // Removes the listener before the model is told, so this layout gets no further change events.
    labelingModel.removeLabelingModelListener(this);
    labelingModel.notifyLayoutAttached(this);
  }

  /**
   * Invoked for each label of <code>labelingModel</code> when this layout is
   * detached, or when a label is removed.
   * <p>
   * The default behavior of this method is to do nothing.
   * 
   * @param labelingModel
   *          The labeling model to clean.
   * @param label
   *          The label to clean
   * @exception IllegalArgumentException
   *              if <code>labelingModel</code> is null
   * 
   * @see #detach()
   */
  public void cleanLabel(IlvLabelingModel labelingModel, Object label) {
    if (labelingModel == null)
      throw new IllegalArgumentException("labeling model cannot be null");
  }

  /**
   * Invoked for each obstacle of <code>labelingModel</code> when this layout
   * is detached, or when an obstacle is removed.
   * <p>
   * The default behavior of this method is to do nothing.
   * 
   * @param labelingModel
   *          The labeling model to clean.
   * @param obstacle
   *          The obstacle to clean
   * @exception IllegalArgumentException
   *              if <code>labelingModel</code> is null
   * 
   * @see #detach()
   */
  public void cleanObstacle(IlvLabelingModel labelingModel, Object obstacle) {
    if (labelingModel == null)
      throw new IllegalArgumentException("labeling model cannot be null");

  }

  /**
   * Returns the instance id of this object.
   * <p>
   * This id uniquely identifies this object among all other label layouts.
   *
   * @return the instance id
   */
  public final int getInstanceId() {
    return instanceId;
  }

  /**
   * Returns the labeling model which is attached to this layout object.
   * 
   * @return the attached labeling model, or null if none is attached.
   * @see #attach(IlvLabelingModel)
   * @see #attach(IlvManager)
   */
  public IlvLabelingModel getLabelingModel() {
    return labelingModel;
  }

  /**
   * Attaches a manager to this layout by invoking
   * <code>attach(manager)</code>.
   * 
   * @param manager
   *          The manager to set, not null.
   * @exception IllegalArgumentException
   *              if <code>manager</code> is null
   * 
   * @see #attach(IlvManager)
   * @see #detach()
   */
  public void setManager(IlvManager manager) {
    attach(manager);
  }

  /**
   * Returns the attached manager (if any).
   * <p>
   * This method returns null if this layout is not attached to any manager.
   * 
   * @return the attached manager (if any), null otherwise
   */
  public IlvManager getManager() {
    IlvLabelingModel labelingModel = getLabelingModel();
    return labelingModel == null ? null : labelingModel.getManager();
  }

  /**
   * Invoked at the start of each layout operation to create the layout report.
   * 
   * @return a new instance of {@link IlvLabelLayoutReport} or a derived class.
   * @see #getLayoutReport()
   * @see #setLayoutReport
   * @see #performLayout()
   */
  protected IlvLabelLayoutReport createLayoutReport() {
    return new IlvLabelLayoutReport();
  }

  /**
   * Sets the layout report for this layout object.
   * 
   * @param layoutReport
   *          a new instance of layout report
   * @see #createLayoutReport
   * @see #getLayoutReport
   * @see #performLayout()
   */
  protected void setLayoutReport(IlvLabelLayoutReport layoutReport) {
    this.layoutReport = layoutReport;
  }

  /**
   * Returns the layout report, containing information about the last layout
   * operation.
   * 
   * @return the layout report, null if no layout operation has been performed
   *         with this object
   * @see #createLayoutReport
   * @see #setLayoutReport
   * @see #performLayout()
   * @see IlvLabelLayoutReport
   */
  public final IlvLabelLayoutReport getLayoutReport() {
    return layoutReport;
  }

  /**
   * Launches the layout algorithm.
   * <p>
   * This method has the same behavior and returns the same value as the method
   * <code>performLayout(false,true)</code>.
   * 
   * @see #performLayout(boolean,boolean)
   * @see #isLayoutNeeded
   * @see #getLayoutReport()
   * @see IlvLabelLayoutReport
   */
  public synchronized IlvLabelLayoutReport performLayout() {
    return performLayout(false, true);
  }

  /**
   * Launches the layout algorithm.
   * <p>
   * If the labeling model has no labels, the method returns without doing the
   * layout. Otherwise the labeling model's <code>beforeLayout</code> method is
   * invoked; then, unless <code>forceLayout</code> is <code>true</code>, the
   * layout is only performed if <code>isLayoutNeeded()</code> returns
   * <code>true</code>. The labeling model's <code>afterLayout</code> method is
   * invoked at the end whenever <code>beforeLayout</code> was invoked.
   * 
   * @param forceLayout
   *          whether the layout is performed even if it is not needed.
   * @param clearState
   *          passed to the labeling model and to <code>layout(boolean)</code>.
   * @exception RuntimeException
   *              if the layout is already running or no labeling model is
   *              attached
   * @see #performLayout()
   * @see #isLayoutNeeded
   * @see #getLayoutReport()
   * @see IlvLabelLayoutReport
   */
  public synchronized IlvLabelLayoutReport performLayout(boolean forceLayout, boolean clearState) {
    // Calls from another thread block on the monitor. So this check catches re-entrant calls from
    // the same thread, for example from layout() or from an event listener.
    if (layoutRunning)
      throw new RuntimeException("You cannot start this layout while it is still running");

    // Set before the try block, so the finally block always balances it, including after the
    // exceptions thrown below.
    setLayoutRunning(true, false);
    try {
      IlvLabelingModel labelingModel = getLabelingModel();
      if (labelingModel == null)
        throw new RuntimeException("No attached labeling model");
      // A new report is created on every run. Early returns below hand back this report with its
      // code already set.
      setLayoutReport(createLayoutReport());
      if (layoutReport == null)
        throw new RuntimeException("createLayoutReport() returned null");
      layoutReport.setStartTime(System.currentTimeMillis());
      layoutReport.setPercentageComplete(0);
      stoppedImmediately = false;
      stoppedPrematurely = false;
      lastStepTime = 0L;
      // Holds the model's lock for the whole run, including finishLayout.
      synchronized (labelingModel) {
        boolean beforeLayoutCalled = false;
        boolean exceptionOccured = false;
        try {
          // Neither beforeLayout nor afterLayout is called for an empty model. The finish events
          // are still fired.
          if (labelingModel.getLabelsCount() == 0) {
            // empty labeling model
            layoutReport.setCode(1);
            return layoutReport;
          }
          beforeLayoutCalled = true;
          labelingModel.beforeLayout(this, clearState);
          if (!forceLayout && !isLayoutNeeded()) {
            // no layout needed
            layoutReport.setCode(4);
            return layoutReport;
          }

          // layout starting
          layoutReport.setCode(8);
          // The start event is the only one with layoutStarted true. The flag is cleared before
          // layout(), so the step events fired during layout() are not flagged as starting.
          layoutEvent.setLayoutStarted(true);
          layoutEvent.setLayoutFinished(false);
          layoutStepPerformed();
          layoutEvent.setLayoutStarted(false);
          // The code is reset to 0 before layout(). finishLayout marks the layout up to date only
          // if the code is 5 or 6 afterwards.
          layoutReport.setCode(0);
          layout(clearState);
        } catch (RuntimeException re) {
          // Only RuntimeExceptions set this flag. The exception is rethrown unchanged after
          // finishLayout has run.
          exceptionOccured = true;
          throw re;
        } finally {
          // Runs on every path, including the early returns, so listeners always receive a
          // finished event.
          finishLayout(beforeLayoutCalled, exceptionOccured, clearState);
        }
      }
      return layoutReport;
    } finally {
      setLayoutRunning(false, false);
    }
  }

  private void finishLayout(boolean beforeLayoutCalled,
                            boolean exceptionOccured,
                            boolean clearState) {
    // afterLayout is called only when beforeLayout was, so the two calls always come in pairs.
    if (beforeLayoutCalled)
      getLabelingModel().afterLayout(this, layoutReport, clearState);
    // Read after afterLayout, so a code set there decides whether the flags are marked up to date.
    int code = layoutReport.getCode();
    // Only codes 5 and 6 mark structure, geometry and parameters up to date. Any other code leaves
    // them as they were.
    if (!exceptionOccured && (code == 5 || code == 6)) {
      setStructureUpToDate(true);
      setGeometryUpToDate(true);
      setParametersUpToDate(true);

    }
    // The end time is set before the finishing events, so listeners can read it.
    layoutReport.setEndTime(System.currentTimeMillis());
    try {
      // layout finishing
      layoutReport.setCode(9);
      increasePercentageComplete(100);
      layoutStepPerformed();
    } finally {
      // code 10 reports an exception
      layoutReport.setCode(exceptionOccured ? 10 : code);
      layoutEvent.setLayoutFinished(true);
      layoutStepPerformed();
      layoutEvent.setLayoutStarted(false);
      layoutEvent.setLayoutFinished(false);
    }
  }

  /**
   * Returns a boolean value indicating if a layout needs to be performed.
   * <p>
   * The default behavior of this method is to invoke the attached labeling
   * model's <code>isLayoutNeeded(this)</code> method. If no labeling model is
   * attached, this method returns <code>false</code>.
   * 
   * @return true if layout is needed
   */
  protected boolean isLayoutNeeded() {
    IlvLabelingModel labelingModel = getLabelingModel();
    return labelingModel != null ? labelingModel.isLayoutNeeded(this) : false;
  }

  /**
   * Computes the layout. Invoked by <code>performLayout</code> when a layout
   * is to be performed.
   * 
   * @param clearState
   *          the value passed to <code>performLayout</code>
   * @see #performLayout(boolean,boolean)
   */
  protected abstract void layout(boolean clearState);

  /**
   * Returns a boolean value indicating that this layout is currently running.
   * 
   * @see #isLayoutRunning(boolean)
   * @see #setLayoutRunning
   * @return true if this label layout is currently running
   */
  public final boolean isLayoutRunning() {
    return layoutRunning;
  }

  /**
   * Returns a boolean value indicating that this layout is currently running.
   * <p>
   * If <code>includeCount</code> is <code>true</code>, the method also
   * returns <code>true</code> if the running counter is greater than 0.
   * 
   * @return true if this label layout is currently running or if the count is
   *         greater than 0 (depending on the value of <code>includeCount</code>
   *         )
   * @see #isLayoutRunning
   * @see #setLayoutRunning
   */

  public final boolean isLayoutRunning(boolean includeCount) {
    // The counter also covers calls made with exeThread true, which never touch the flag.
    if (isLayoutRunning()) {
      return true;
    } else {
      if (includeCount)
        return layoutRunningCount > 0;
      else
        return false;
    }
  }

  /**
   * Sets whether the layout is running.
   * <p>
   * The running flag is only changed if <code>exeThread</code> is
   * <code>false</code>; the running counter is always incremented or
   * decremented according to <code>running</code>.
   * 
   * @param running
   *          the running state of the layout
   * @param exeThread
   *          if <code>true</code>, only the running counter is changed
   * @see #isLayoutRunning()
   */
  public void setLayoutRunning(boolean running, boolean exeThread) {
    // Every call with running true must be matched by one with false, or the counter stays
    // positive.
    if (!exeThread) {
      layoutRunning = running;
    }
    if (running) {
      layoutRunningCount++;
    } else {
      layoutRunningCount--;
    }
  }

  /**
   * Adds a <code>LabelLayoutEventListener</code> to the listener list.
   * <p>
   * The <code>LabelLayoutEventListener</code> will receive <code>
   * LabelLayoutEvent</code>s
   * during layout.
   * 
   * @see #removeLabelLayoutEventListener
   * @see LabelLayoutEventListener
   * @exception IllegalArgumentException
   *              if the listener is null
   */

  public synchronized void addLabelLayoutEventListener(LabelLayoutEventListener l) {
    if (l == null)
      throw new IllegalArgumentException("listener cannot be null");
    if (layoutEventListeners == null)
      layoutEventListeners = new EventListenerList();
    layoutEventListeners.add(LabelLayoutEventListener.class, l);
  }

  /**
   * Removes a <code>LabelLayoutEventListener</code> from the listener list.
   * 
   * @param l
   *          the <code>LabelLayoutEventListener</code> to be removed
   * @see #addLabelLayoutEventListener
   */

  public synchronized void removeLabelLayoutEventListener(LabelLayoutEventListener l) {
    if (layoutEventListeners == null)
      return;
    layoutEventListeners.remove(LabelLayoutEventListener.class, l);
    // An empty list is dropped, so firing costs nothing when no listener is registered.
    if (layoutEventListeners.getListenerCount() == 0)
      layoutEventListeners = null;
  }

  /**
   * Adds a <code>LabelLayoutParameterEventListener</code> to the listener
   * list.
   * <p>
   * The <code>LabelLayoutParameterEventListener</code> will receive <code>
   * LabelLayoutParameterEvent</code>s
   * when the parameters are up-to-date or a parameter has changed.
   * 
   * @see #removeLabelLayoutParameterEventListener
   * @see LabelLayoutParameterEventListener
   * @exception IllegalArgumentException
   *              if the listener is null
   */

  public synchronized void addLabelLayoutParameterEventListener(LabelLayoutParameterEventListener l) {
    if (l == null)
      throw new IllegalArgumentException("listener cannot be null");
    if (parameterEventListeners == null)
      parameterEventListeners = new EventListenerList();
    parameterEventListeners.add(LabelLayoutParameterEventListener.class, l);
  }

  /**
   * Removes a <code>LabelLayoutParameterEventListener</code> from the
   * listener list.
   * 
   * @param l
   *          the <code>LabelLayoutParameterEventListener</code> to be removed
   * @see #addLabelLayoutParameterEventListener
   */

  public synchronized void removeLabelLayoutParameterEventListener(LabelLayoutParameterEventListener l) {
    if (parameterEventListeners == null)
      return;
    parameterEventListeners.remove(LabelLayoutParameterEventListener.class, l);
    if (parameterEventListeners.getListenerCount() == 0)
      parameterEventListeners = null;
  }

  /**
   * Fires the layout event to all registered
   * <code>LabelLayoutEventListener</code>s.
   * 
   * @see #addLabelLayoutEventListener
   * @see #removeLabelLayoutEventListener
   * @see LabelLayoutEventListener
   */
  public synchronized void layoutStepPerformed() {
    if (layoutEventListeners != null) {
      Object[] listeners = layoutEventListeners.getListenerList();
      // EventListenerList stores pairs of class and listener, so listeners sit at the odd indexes.
      // Walking backwards notifies the most recently added listener first.
      for (int i = listeners.length - 1; i >= 0; i -= 2) {
        ((LabelLayoutEventListener) listeners[i])
          .layoutStepPerformed(layoutEvent);
      }
    }
  }

  /**
   * Calls <code>layoutStepPerformed()</code> if more than
   * <code>getMinBusyTime()</code> milliseconds have passed since the last call.
   * <p>
   * After such a call, the layout is marked as stopped prematurely if the
   * allowed time has elapsed or the layout was asked to stop immediately.
   * Nothing is done once the layout is stopped prematurely.
   * 
   * @see #layoutStepPerformed()
   * @see #getMinBusyTime()
   * @see #isLayoutTimeElapsed
   * @see #isStoppedImmediately
   * @see #isStoppedPrematurely
   */
  public final void callLayoutStepPerformedIfNeeded() {
    if (stoppedPrematurely)
      return;
    long current = System.currentTimeMillis();
    // The second test fires when the clock has gone backwards. Without it, events would stop until
    // the clock passed lastStepTime again. Example: with lastStepTime 1000 and minBusyTime 50,
    // events fire from 1051 on. At the start of a layout lastStepTime is 0, so the first call
    // fires at once.
    if (current > lastStepTime + getMinBusyTime() ||
        current < lastStepTime) {
      layoutStepPerformed();
      // The time is taken after the listeners return, so time spent in listeners does not count
      // toward the next interval.
      lastStepTime = System.currentTimeMillis();
      // Checked only after an event has been fired. Once set, later calls do nothing until the
      // next performLayout resets the flag.
      if ((supportsAllowedTime() && isLayoutTimeElapsed()) ||
          (supportsStopImmediately() && isStoppedImmediately())) {
        stoppedPrematurely = true;
      }
    }
  }

  /**
   * Returns whether the layout was stopped before completion.
   * <p>
   * The value is reset to <code>false</code> at the start of each layout.
   * 
   * @see #callLayoutStepPerformedIfNeeded
   */
  public final boolean isStoppedPrematurely() {
    return stoppedPrematurely;
  }

  /**
   * Sets the minimum time between two layout events fired by
   * <code>callLayoutStepPerformedIfNeeded</code>.
   * 
   * @param minBusyTime
   *          the minimal busy time for a layout step event (ms).
   * @see #getMinBusyTime
   * @see #callLayoutStepPerformedIfNeeded
   */
  public synchronized void setMinBusyTime(long minBusyTime) {
    if (this.minBusyTime != minBusyTime) {
      this.minBusyTime = minBusyTime;
      onParameterChanged("MinBusyTime");
    }
  }

  /**
   * Returns the minimum time between two layout events, or the default value if
   * default parameters are used.
   * 
   * @see #setMinBusyTime
   * @see #setUseDefaultParameters
   */
  public synchronized long getMinBusyTime() {
    // The stored value is kept while defaults are on, and returned again once they are turned off.
    if (isUseDefaultParameters())
      return DEFAULT_MIN_BUSY_TIME;
    return minBusyTime;
  }

  /**
   * Sets the <code>structureUpToDate</code> status of this layout object.
   * 
   * @param upToDate
   *          <code>true</code> if the structure has not changed since the
   *          last time a layout was performed.
   * @see #isStructureUpToDate
   */
  public void setStructureUpToDate(boolean upToDate) {
    structureUpToDate = upToDate;
  }

  /**
   * Returns the <code>structureUpToDate</code> status of this layout object.
   * 
   * @see #setStructureUpToDate
   */
  public boolean isStructureUpToDate() {
    return structureUpToDate;
  }

  /**
   * Sets the <code>geometryUpToDate</code> status of this layout object.
   * 
   * @param upToDate
   *          <code>true</code> if the geometry has not changed since the last
   *          time a layout was performed
   * @see #isGeometryUpToDate
   */
  public void setGeometryUpToDate(boolean upToDate) {
    geometryUpToDate = upToDate;
  }

  /**
   * Returns the <code>geometryUpToDate</code> status of this layout object.
   * 
   * @return <code>true</code> if the status of the geometry is up-to-date.
   * @see #setGeometryUpToDate
   */
  public boolean isGeometryUpToDate() {
    return geometryUpToDate;
  }

  /**
   * Notify listeners that the given <code>parameter</code> has been changed.
   * 
   * @param parameter
   *          the parameter name that was changed
   * 
   */
  public void onParameterChanged(String parameter) {
    notifyParameterChange(null, parameter);
  }

  /**
   * Notify listeners that the given <code>parameter</code> of the given
   * <code>sourceObject</code> has been changed.
   * 
   * @param sourceObject
   *          the source of the change
   * @param parameter
   *          the parameter name that was changed
   */
  public void onParameterChanged(Object sourceObject, String parameter) {
    notifyParameterChange(sourceObject, parameter);
  }

  private void notifyParameterChange(Object sourceObject, String parameter) {
    // Listeners are set aside while the up-to-date status is cleared, so that
    // setParametersUpToDate does not fire its own event. They then receive a single event carrying
    // the parameter name. The finally block restores them even if something fails.
    EventListenerList saved = parameterEventListeners;
    try {
      parameterEventListeners = null;
      setParametersUpToDate(false);
    } finally {
      parameterEventListeners = saved;
    }
    // names starting with '_' are ignored
    if (parameter == null || parameter.length() == 0 || parameter.charAt(0) != '_') {
      fireParameterEvent(false, sourceObject, parameter);
    }
  }

  private void fireParameterEvent(boolean upToDate, Object sourceObject, String parameter) {
    if (parameterEventListeners != null) {
      // Parameter names are given capitalized, e.g. "MinBusyTime", while the bean properties are
      // "minBusyTime". The name goes through Decapitalize before any listener sees it.
      String propName = GenericLayoutUtil.Decapitalize(parameter);
      Object[] listeners = parameterEventListeners.getListenerList();
      LabelLayoutParameterEvent layoutParameterEvent = new LabelLayoutParameterEvent(this, sourceObject, propName, upToDate);
      for (int i = listeners.length - 1; i >= 0; i -= 2) {
        ((LabelLayoutParameterEventListener) listeners[i])
          .parametersUpToDate(layoutParameterEvent);
      }
    }
  }

  /**
   * Sets the <code>parametersUpToDate</code> status of this layout object and
   * notifies the parameter event listeners.
   * 
   * @param upToDate
   *          <code>true</code> if the parameters have not changed since the
   *          last time a layout was performed.
   * @see #isParametersUpToDate
   */
  public synchronized void setParametersUpToDate(boolean upToDate) {
    parametersUpToDate = upToDate;
    // Fires on every call, even when the value does not change.
    if (parameterEventListeners != null) {
      Object[] listeners = parameterEventListeners.getListenerList();
      LabelLayoutParameterEvent layoutParameterEvent = new LabelLayoutParameterEvent(this, upToDate);
      for (int i = listeners.length - 1; i >= 0; i -= 2) {
        ((LabelLayoutParameterEventListener) listeners[i]).parametersUpToDate(layoutParameterEvent);
      }
    }
  }

  /**
   * Returns the <code>parametersUpToDate</code> status of this layout object.
   * 
   * @return <code>true</code> if the parameters have not changed since the
   *         last layout
   * @see #setParametersUpToDate
   */
  public boolean isParametersUpToDate() {
    return parametersUpToDate;
  }

  /**
   * Sets whether the default parameters of this layout object are used.
   * <p>
   * A parameter event is fired if the value changes.
   * 
   * @param useDefaultParameters
   *          <code>true</code> if the default parameters must be used
   * 
   * @see #isUseDefaultParameters
   */
  public synchronized void setUseDefaultParameters(boolean useDefaultParameters) {
    if (useDefaultParameters != this.useDefaultParameters) {
      this.useDefaultParameters = useDefaultParameters;
      onParameterChanged("UseDefaultParameters");
    }
  }

  /**
   * Returns whether the default parameters are used.
   * <p>
   * This affects the allowed time, the min busy time, the random generator
   * seed settings and the input check.
   * 
   * @return <code>true</code> when this label layout is configured to use the
   *         default parameters.
   * 
   * @see #setUseDefaultParameters
   */
  public boolean isUseDefaultParameters() {
    return useDefaultParameters;
  }

  final void setLayer(int layer) {
    this.layer = layer;
  }

  final int getLayer() {
    return layer;
  }

  /**
   * Changes the coordinates mode for the positions provided by the labeling
   * model to the label layout.
   * <p>
   * The default value is <code>INVERSE_VIEW_COORDINATES</code>.
   * 
   * @param coordinatesMode
   *          The new mode for all positions provided.
   * @exception IllegalArgumentException
   *              if <code>coordinatesMode</code> is neither
   *              <code>IlvLabelLayout.INVERSE_VIEW_COORDINATES</code>
   *              , <code>IlvLabelLayout.MANAGER_COORDINATES</code> nor
   *              <code>IlvLabelLayout.VIEW_COORDINATES</code>
   * @see #getCoordinatesMode
   * @see #VIEW_COORDINATES
   * @see #MANAGER_COORDINATES
   * @see #INVERSE_VIEW_COORDINATES
   */
  public void setCoordinatesMode(int coordinatesMode) {
    if (coordinatesMode != MANAGER_COORDINATES && coordinatesMode != VIEW_COORDINATES
        && coordinatesMode != INVERSE_VIEW_COORDINATES)
      throw new IllegalArgumentException("Unsupported coordinates mode: " + coordinatesMode);
    // The value is validated before being compared. A change also clears the geometry status,
    // because the positions the model supplies are then read in another space.
    if (coordinatesMode != this.coordinatesMode) {
      this.coordinatesMode = coordinatesMode;
      setGeometryUpToDate(false);
      onParameterChanged("CoordinatesMode");
    }
  }

  /**
   * Returns the coordinates mode.
   * 
   * @return the coordinates mode
   * @see #setCoordinatesMode
   */
  public int getCoordinatesMode() {
    return coordinatesMode;
  }

  /**
   * Keeps the coordinates mode the labeling model had before this layout started, so that the
   * model can get it back when the layout is done.
   */
  final void setOriginalCoordModeOfModel(int coordinatesMode) {
    savedCoordinatesMode = coordinatesMode;
  }

  final int getOriginalCoordModeOfModel() {
    return savedCoordinatesMode;
  }

  /**
   * Sets whether the labels and obstacles managed by this layout are checked
   * for validity.
   * 
   * @param inputVerificationEnabled
   *          <code>true</code> to enable the checks
   * @see #isInputCheckEnabled
   */
  public void setInputCheckEnabled(boolean inputVerificationEnabled) {
    if ( inputVerificationEnabled != this.inputCheckEnabled ) {
      this.inputCheckEnabled = inputVerificationEnabled;
      this.onParameterChanged("InputCheckEnabled");
    }
  }

  /**
   * Indicates whether the labels and obstacles are checked for validity.
   * Returns <code>true</code> if default parameters are used.
   * 
   * @see #setInputCheckEnabled
   */
  public final boolean isInputCheckEnabled() {
    return isUseDefaultParameters() ? DEFAULT_INPUT_CHECK_ENABLED : inputCheckEnabled;
  }

  /**
   * Indicates whether this layout algorithm supports the percentage of
   * completion.
   * <p>
   * The default implementation always returns <code>false</code>.
   * 
   * @return This default implementation returns false.
   * @see #increasePercentageComplete
   */
  public boolean supportsPercentageComplete() {
    return false;
  }

  /**
   * Increases the percentage of completion in the layout report if the given
   * value lies between 0 and 100 and is greater than the current one.
   * 
   * @param percentageComplete
   *          The percentage of completion for the layout algorithm.
   * @see #supportsPercentageComplete
   * @see IlvLabelLayoutReport
   */
  public void increasePercentageComplete(int percentageComplete) {
    // The value only ever rises. Values outside 0..100 are ignored, and so is any call before the
    // first layout, when there is no report. Example: at 40, a call with 30 keeps 40, and a call
    // with 120 is ignored.
    if (percentageComplete >= 0 && percentageComplete <= 100
        && layoutReport != null) {
      int complete = percentageComplete;
      if (layoutReport.getPercentageComplete() < complete) {
        layoutReport.setPercentageComplete(complete);
      }
    }
  }

  /**
   * Indicates whether this layout algorithm supports stopping immediately.
   * <p>
   * The default implementation always returns <code>false</code>.
   * 
   * @return This default implementation returns false.
   */
  public boolean supportsStopImmediately() {
    return false;
  }

  /**
   * Asks the label layout to stop the layout algorithm at the next possibility.
   * <p>
   * This method sets the internal flag returned by
   * <code>isStoppedImmediately()</code> to <code>true</code>.
   * 
   * @return <code>true</code> if the layout supports stopping immediately,
   *         <code>false</code> otherwise.
   * @see #isStoppedImmediately
   * @see #supportsStopImmediately
   * @see #isStoppedPrematurely
   * @see #callLayoutStepPerformedIfNeeded
   */
  public boolean stopImmediately() {
    // An unsupported layout keeps the flag false. Once set, the flag stays true until the next
    // performLayout resets it.
    if (!supportsStopImmediately())
      return false;
    if (stoppedImmediately)
      return true;
    stoppedImmediately = true;
    return true;
  }

  /**
   * Returns whether the layout was asked to stop immediately.
   * 
   * @return <code>true</code> if <code>stopImmediately()</code> was called
   *         successfully during the current layout.
   * @see #stopImmediately
   */
  public boolean isStoppedImmediately() {
    return stoppedImmediately;
  }

  /**
   * Indicates whether this layout algorithm supports the random generator.
   * <p>
   * The default implementation always returns <code>false</code>.
   * 
   * @return This default implementation returns false.
   */
  public boolean supportsRandomGenerator() {
    return false;
  }

  /**
   * Sets the seed value for the random generator.
   * 
   * @param seedValue
   *          the seed of the random generator.
   * @exception RuntimeException
   *              if the random generator is not supported and this is not
   *              bean design time
   * @see #getSeedValueForRandomGenerator
   * @see #setUseSeedValueForRandomGenerator
   * @see #supportsRandomGenerator
   */
  public void setSeedValueForRandomGenerator(long seedValue) {
    // Design-time builders may set the property on any layout. The value is stored even while
    // defaults are on, but the getter returns 0 until they are turned off.
    if (!supportsRandomGenerator() && !Beans.isDesignTime())
      throw new RuntimeException("this layout class does not support the random generator seed value mechanism");
    if (seedValue != this.seedValue) {
      this.seedValue = seedValue;
      onParameterChanged("SeedValueForRandomGenerator");
    }
  }

  /**
   * Returns the seed value for the random generator, or the default value if
   * default parameters are used.
   * 
   * @see #setSeedValueForRandomGenerator
   * @see #setUseDefaultParameters
   */
  public long getSeedValueForRandomGenerator() {
    return isUseDefaultParameters() ? DEFAULT_SEED_VALUE : seedValue;
  }

  /**
   * Sets whether the seed value for the random generator is used.
   * 
   * @param useSeedValue
   *          <code>true</code> to use the seed value.
   * @see #isUseSeedValueForRandomGenerator
   * @see #setSeedValueForRandomGenerator
   */
  public void setUseSeedValueForRandomGenerator(boolean useSeedValue) {
    if (this.useSeedValue != useSeedValue) {
      this.useSeedValue = useSeedValue;
      onParameterChanged("UseSeedValueForRandomGenerator");
    }
  }

  /**
   * Indicates whether the seed value for the random generator is used. Returns
   * <code>false</code> if default parameters are used.
   * 
   * @see #setUseSeedValueForRandomGenerator
   * @see #getSeedValueForRandomGenerator
   */
  public boolean isUseSeedValueForRandomGenerator() {
    return isUseDefaultParameters() ? DEFAULT_USE_SEED_VALUE : useSeedValue;
  }

  /**
   * Indicates whether this layout algorithm supports the allowed time.
   * 
   * @return The default implementation always returns <code>false</code>.
   * @see #getAllowedTime
   * @see #setAllowedTime
   */
  public boolean supportsAllowedTime() {
    return false;
  }

  /**
   * Returns the time in milliseconds the layout is allowed to run.
   * <p>
   * If the allowed time is not supported, <code>Long.MAX_VALUE</code> is
   * returned; if default parameters are used, the default value is returned.
   * 
   * @return the number of milliseconds allowed for this layout to run.
   * @see #setAllowedTime(long)
   * @see #supportsAllowedTime
   * @see #setUseDefaultParameters
   */
  public synchronized long getAllowedTime() {
    // An unsupported layout reports no limit, whatever value is stored.
    if (!supportsAllowedTime())
      return Long.MAX_VALUE;
    return isUseDefaultParameters() ? DEFAULT_ALLOWED_TIME : allowedTime;
  }

  /**
   * Sets the allowed time in milliseconds for the layout to run.
   * 
   * @param allowedTime
   *          the allowed time. A strictly positive value.
   * @exception RuntimeException
   *              When the layout doesn't support the allowed time and this is
   *              not bean design time.
   * @exception IllegalArgumentException
   *              When <code>allowedTime</code> is negative or zero.
   * 
   * @see #getAllowedTime
   * @see #supportsAllowedTime
   */
  public synchronized void setAllowedTime(long allowedTime) {
    // The support check comes before the range check. Zero and negative values are always
    // rejected.
    if (!supportsAllowedTime() && !Beans.isDesignTime())
      throw new RuntimeException("this layout class does not support the allowed time mechanism");

    if (allowedTime <= 0)
      throw new IllegalArgumentException("Allowed time cannot be negativ or zero!");
    if (this.allowedTime != allowedTime) {
      this.allowedTime = allowedTime;
      onParameterChanged("AllowedTime");
    }
  }

  /**
   * Returns a boolean value, indicating that the allowed time has elapsed.
   * 
   * @see #setAllowedTime
   * @see #getAllowedTime
   * @see #supportsAllowedTime
   */
  protected synchronized boolean isLayoutTimeElapsed() {
    if (!supportsAllowedTime())
      return false;
    if (layoutReport == null)
      return false;
    // Measured from the report's start time. Example: start 10000 and allowed 32000 give true from
    // 42001 on.
    return System.currentTimeMillis()-layoutReport.getStartTime() > this.getAllowedTime();
  }

  /**
   * Invoked when the contents of the labeling model change.
   * 
   * @see #isLayoutRunning()
   */
  public void contentsChanged(LabelingModelEvent e) {
    // Changes made while a layout runs, including its own changes, leave the up-to-date flags
    // untouched.
    if (isLayoutRunning())
      // nothing to do !
      return;
    if (e.isAdjustmentEnd()) // model adjustments
      return;
    // structure changed
    if ((e.getType() & 1) != 0)
      setStructureUpToDate(false);
    // geometry changed
    if ((e.getType() & 2) != 0)
      setGeometryUpToDate(false);

    Object labelOrObstacle = e.getObstacleOrLabel();
    // Cleanup needs the object the event names. An event without one only clears flags.
    if (labelOrObstacle != null) {
      // label removed
      if ((e.getType() & 8) != 0)
        cleanLabel(e.getLabelingModel(), labelOrObstacle);
      // obstacle removed
      if ((e.getType() & 0x20) != 0)
        cleanObstacle(e.getLabelingModel(), labelOrObstacle);
    }
  }

  /**
   * Indicates whether the parameters of this layout can be saved to named
   * properties.
   * 
   * @return The default implementation returns <code>false</code>.
   */
  public boolean supportsSaveParametersToNamedProperties() {
    return false;
  }

  /**
   * Creates the manager property storing the parameters of this layout.
   * <p>
   * Overwrite this method if you need to change the returned class to a derived
   * class from <code>IlvLabelLayoutManagerProperty</code>.
   * 
   * @param propertyClassName
   *          the name passed to the property
   * @param copyDefaultsIfModified
   *          the flag passed to the property
   * @return a new manager property for this layout
   */
  protected IlvLabelLayoutManagerProperty createLayoutManagerProperty(String propertyClassName, boolean copyDefaultsIfModified) {
    return new IlvLabelLayoutManagerProperty(propertyClassName, this, copyDefaultsIfModified);
  }

  /**
   * Creates the label property storing the parameters of this layout for the
   * given label.
   * <p>
   * Overwrite this method if you need to change the returned class to a derived
   * class from <code>IlvLabelLayoutLabelProperty</code>.
   * 
   * @param propertyClassName
   *          the name passed to the property
   * @param label
   *          the label
   * @param copyDefaultsIfModified
   *          the flag passed to the property
   * @return a new label property for this layout and label
   */
  protected IlvLabelLayoutLabelProperty createLayoutLabelProperty(String propertyClassName,
                                                                  IlvGraphic label,
                                                                  boolean copyDefaultsIfModified) {
    return new IlvLabelLayoutLabelProperty(propertyClassName, this, label, copyDefaultsIfModified);
  }
}
