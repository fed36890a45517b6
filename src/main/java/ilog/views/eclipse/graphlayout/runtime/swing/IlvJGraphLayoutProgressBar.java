package ilog.views.eclipse.graphlayout.runtime.swing;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEventListener;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.util.swing.IlvSwingUtil;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

/**
 * Swing implementation of a progress bar showing the progress of the layout of an <code>IlvGraphLayout</code>
 * algorithm.
 * <p>
 * This progress bar can be attached to any layout algorithm represented by an <code>IlvGraphLayout</code>
 * object.
 * <p>
 * In addition, this class provides the ability to display a wait cursor while the
 * layout process is running (which is an optional feature) and the ability to control
 * the period between two updates of the progress bar at runtime.
 * 
 * @see IlvGraphLayout
 * @see GraphLayoutEvent
 * @see GraphLayoutEventListener
 */
public class IlvJGraphLayoutProgressBar extends JProgressBar implements GraphLayoutEventListener {
    // A pointer to the underlying layout instance.
    private IlvGraphLayout graphLayout = null;

    // A temporary shared rectangle instance.
    private Rectangle cachedBounds = null;

    // A flag indicating whether the progress bar is currently enabled.
    private boolean progressEnabled = false;

    // The component we put the wait cursor on, regardless of the
    // instance of IlvManagerView associated with the layout.
    private Component waitOnComponent = null;

    // Time of the last update of the progress bar.
    private long lastUpdateTime = 0L;

    // A time variable that gives a minimal delay between two updates of the
    // progress bar. The default is 100ms, which makes the progress bar update
    // 10 times per second max.
    private long minUpdateDelay = 100L;

    // A flag indicating whether the underlying layout instance supports the
    // estimation of percentage complete.
    private boolean percentageSupported = false;

    // A flag indicating whether the progress bar is painted immediately when
    // a new value should be displayed.
    private boolean paintImmediately = true;

    // The indeterminate value (used when percentage completed is not supported)
    private static final int indeterminateValue = 5;

    // The current cursor to display when waiting.
    private Cursor cursor = null;

    // A wait cursor (for optimization).
    private static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    // The default cursor (the cursor typically found on layer/model views)
    private static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    // Whether the progress bar should display a wait cursor during layout.
    private boolean waitCursorDuringLayout = true;

    // A map with all current wait cursors associated with their respective components.
    private Hashtable savedCursors = new Hashtable(4, 4);

    // The default tool tip text
    private static final String defaultToolTip = "Monitors the graph layout process";

    // Whether a layout is in progress
    private boolean layoutInProgress = false;

    /**
     * Constructor.
     */
    public IlvJGraphLayoutProgressBar() {
        super();
        setToolTipText(defaultToolTip);
    }

    /**
     * Creates a progress bar with the specified orientation and
     * default minimum and maximum.
     */
    public IlvJGraphLayoutProgressBar(int orient) {
        super(orient);
        setToolTipText(defaultToolTip);
    }

    /**
     * Creates a progress bar using the specified orientation, minimum, and
     * maximum.
     */
    public IlvJGraphLayoutProgressBar(int orient, int min, int max) {
        super(orient, min, max);
        setToolTipText(defaultToolTip);
    }

    /**
     * Creates a horizontal progress bar with the specified minimum and maximum.
     */
    public IlvJGraphLayoutProgressBar(int min, int max) {
        super(min, max);
        setToolTipText(defaultToolTip);
    }

    /**
     * Creates a progress bar that uses model to hold the progress bar's data.
     */
    public IlvJGraphLayoutProgressBar(BoundedRangeModel model) {
        super(model);
        setToolTipText(defaultToolTip);
    }

    /**
     * Sets whether the progress bar should display a wait cursor during layout.
     * The default is yes.
     */
    public void setWaitCursorDuringLayout(boolean flag) {
        this.waitCursorDuringLayout = flag;
    }

    /**
     * Sets the graph layout attached to this progress bar.
     */
    public void setGraphLayout(IlvGraphLayout gl) {
        // Removing before adding keeps a single registration when the same layout is set twice. The
        // layout followed before is unregistered.
        if (graphLayout != null) {
            graphLayout.removeGraphLayoutEventListener(this);
        }
        if (gl != null) {
            gl.removeGraphLayoutEventListener(this);
            gl.addGraphLayoutEventListener(this);
        }
        // Percentage support is read once, when the layout is attached. configureProgress relies
        // on it at every layout start.
        if (gl != null && gl.supportsPercentageComplete()) {
            percentageSupported = true;
        } else {
            percentageSupported = false;
        }
        graphLayout = gl;
    }

    /**
     * Gets the graph layout attached to this progress bar.
     */
    public IlvGraphLayout getGraphLayout() {
        return graphLayout;
    }

    /**
     * Whether the progress bar is displaying a wait cursor during layout.
     */
    public boolean isWaitCursorDuringLayout() {
        return waitCursorDuringLayout;
    }

    /**
     * Sets the component on which the wait cursor is displayed. Note that the
     * default is the components of the grapher associated with the underlying
     * graph layout.
     */
    public void setWaitOnComponent(Component c) {
        // Null is rejected, so once set, the wait component cannot be reset to the grapher views.
        if (c == null) {
            throw new IllegalArgumentException("component cannot be null");
        }
        waitOnComponent = c;
    }

    /**
     * Returns the component on which the wait cursor is displayed.
     */
    public Component getWaitOnComponent() {
        return waitOnComponent;
    }

    /**
     * Sets the minimal delay value in milliseconds between two updates of the
     * progress bar. The default is 100ms.
     * 
     */
    public final void setMinUpdateDelay(long delay) {
        // Zero is allowed. Even then, steps in the same millisecond as the last update are still
        // skipped by the throttle.
        if (delay < 0L) {
            throw new IllegalArgumentException("delay cannot be negative");
        }
        minUpdateDelay = delay;
    }

    /**
     * Returns the minimal delay between two progress bar updates.
     */
    public final long getMinUpdateDelay() {
        return minUpdateDelay;
    }

    /**
     * Sets the paint immediately flag. If yes, the progress bar is painted immediately when its
     * value changes. The default is yes.
     */
    public final void setPaintImmediately(boolean enabled) {
        paintImmediately = enabled;
    }

    /**
     * Returns the paint immediately flag.
     */
    public final boolean isPaintImmediately() {
        return paintImmediately;
    }

    /**
     * Triggers the initialization of the progress bar.
     */
    private final void configureProgress(boolean start) {
        // Both start and finish reset the value to 0. Without percentage support, the maximum and
        // value are both indeterminateValue, so the bar starts full with no text.
        setValue(0);

        if (start) {
            setMinimum(0);
            if (percentageSupported) {
                setMaximum(100);
                setStringPainted(true);
            } else {
                setMaximum(indeterminateValue);
                setValue(indeterminateValue);
                setStringPainted(false);
            }
            progressEnabled = true;
        } else {
            progressEnabled = false;
        }
    }

    @Override
	public void layoutStepPerformed(GraphLayoutEvent evt) {
        // At start the wait cursor goes up before the bar is configured. The throttle clock and
        // cached bounds are reset because the bar size may have changed since the last run.
        if (evt.isLayoutStarted()) {
            layoutInProgress = true;
            if (isWaitCursorDuringLayout()) {
                applyWaitCursor(true);
            }
            configureProgress(true);
            lastUpdateTime = System.currentTimeMillis();
            cachedBounds = null;
        } else if (evt.isLayoutFinished()) {
            // Finish is only handled after a start was seen, so saved cursors are never restored
            // twice.
            if (layoutInProgress) {
                layoutInProgress = false;
                if (isWaitCursorDuringLayout()) {
                    applyWaitCursor(false);
                }
                configureProgress(false);
            }
            cachedBounds = null;
        }

        // The report is checked after start and finish handling, so those events reset state even
        // when no report is attached.
        IlvGraphLayoutReport report = evt.getLayoutReport();

        if (report == null) {
            return;
        }

        // Reports with code 4 or 1 never update the bar.
        switch (report.getCode()) {
        case 4:
            return;
        case 1:
            return;
        }

        if (progressEnabled && layoutInProgress) {
            long crtTime = System.currentTimeMillis();
            int percentComplete = evt.getLayoutReport().getPercentageComplete();

            // Throttle: with lastUpdateTime 1000 and a 100 ms delay, steps at 1050 and 1100 are
            // skipped and 1101 updates. A supported 100% always shows. A clock that jumps
            // backwards (crtTime < lastUpdateTime) forces an update instead of stalling.
            if ((!percentageSupported || percentComplete != 100) && crtTime <= lastUpdateTime
                    + minUpdateDelay && crtTime >= lastUpdateTime) {
                return;
            }

            lastUpdateTime = crtTime;

            // Without percentage support, each accepted step alternates the value between
            // indeterminateValue and 0, so the bar blinks to show activity.
            if (!percentageSupported) {
                if (getValue() == 0) {
                    percentComplete = indeterminateValue;
                } else {
                    percentComplete = 0;
                }
            }

            if (percentComplete != getValue()) {
                setValue(percentComplete);

                // Immediate painting happens only on the event dispatch thread. Only width and
                // height are used, because the bar paints in its own coordinates.
                if (isPaintImmediately() && IlvSwingUtil.isDispatchThread()) {
                    if (cachedBounds == null) {
                        cachedBounds = getBounds();
                    }
                    paintImmediately(0, 0, cachedBounds.width, cachedBounds.height);
                }
            }
        }
    }

    // Sets the wait cursor on the views and saves their current cursors (wait=true),
    // or restores the saved cursors (wait=false).
    private final void applyWaitCursor(boolean wait) {
        // An explicit wait component takes precedence. Otherwise the cursor goes on the Window or
        // Applet ancestor of each grapher view, and views with no such ancestor are skipped.
        Component waitOn = getWaitOnComponent();

        if (waitOn != null) {
            applyCursor(waitOn, wait);
            return;
        }

        if (graphLayout == null) {
            return;
        }

        IlvManager m = graphLayout.getGrapher();

        if (m == null) {
            return;
        }

        Component c;

        for (Enumeration e = m.getViews(); e.hasMoreElements();) {
            c = findWindowOrApplet((IlvManagerView) e.nextElement());
            if (c == null) {
                continue;
            }
            applyCursor(c, wait);
        }
    }

    // Internal wait cursor handling.
    private final void applyCursor(Component c, boolean wait) {
        // The null check is needed because Hashtable rejects null values. On restore the entry is
        // removed; a component with nothing saved gets the default cursor.
        if (wait) {
            Cursor oldCursor = c.getCursor();
            if (oldCursor != null) {
                savedCursors.put(c, oldCursor);
            }
            c.setCursor(waitCursor);

            try {
                Thread.currentThread().sleep(10);
            } catch (InterruptedException exc) {
            }
        } else {
            Cursor oldCursor = (Cursor) savedCursors.get(c);
            if (oldCursor != null) {
                c.setCursor(oldCursor);
                savedCursors.remove(c);
            } else {
                c.setCursor(defaultCursor);
            }
        }
    }

    // Looks for the nearest Window or Applet ancestor of the component, if any.
    private static final Component findWindowOrApplet(Component c) {
        // Walks up the parent chain and returns null when no Window or Applet ancestor exists.
        if (c == null) {
            return null;
        }

        if (c instanceof Window || c instanceof Applet) {
            return c;
        }

        return findWindowOrApplet(c.getParent());
    }
}
