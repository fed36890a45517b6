package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil.LabelingUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.event.EventListenerList;

/**
 * The {@link IlvLabelingModel} specifies the API used by {@link IlvLabelLayout}s to access
 * a labeling model.
 * <p> A {@link IlvLabelingModel} describes the structure and the geometry of the obstacles
 * and labels used to perform a labeling layout.
 * </p>
 * <p>
 * The general contract of the methods in this class is
 * as follows for labels:
 * <p>
 * <blockquote>
 * {@link IlvLabelingModel#getLabels Labels}<br>
 * {@link IlvLabelingModel#getLabelsCount Number of Labels}<br>
 * {@link IlvLabelingModel#isLabel Is an object a label}<br>
 * {@link IlvLabelingModel#getLabelOverlap Overlap between two labels}<br>
 * {@link IlvLabelingModel#getObstacles Obstacles}<br>
 * {@link IlvLabelingModel#getObstaclesCount Number of Obstacles}<br>
 * {@link IlvLabelingModel#isObstacle Is an object an obstacle}<br>
 * {@link IlvLabelingModel#getObstacleOverlap Overlap between a label and an obstacle}<br>
 * {@link IlvLabelingModel#boundingBox Bounding box of an obstacle}<br>
 * </blockquote>
 * </p>
 * <p>
 * Every obstacle must have a {@link #boundingBox boundingBox}
 * that returns an {@link IlvRect} describing its geometric bounds.</p>
 * <p>
 * Labels are moved with the method {@link #moveLabel moveLabel}.
 * </p>
 */
public abstract class IlvLabelingModel
{
    private transient EventListenerList listeners = null;
    /**
     * Shared event reused by the fire methods while no dispatch is in progress, so that no event
     * is allocated per change.
     */
    private LabelingModelEvent changeEvent = new LabelingModelEvent(this);
    private boolean dispatching = false; // new events are created when true
    /**
     * OR of the types fired with adjusting set since the last adjustmentEnd, which sends this
     * value and then clears it.
     */
    private int pendingChanges = 0; // current pending changes
    /**
     * Starts at -1 so the first model gets id 0.
     */
    private static int instanceCounter = -1;
    private int instanceId;
    private Hashtable propertyTable = null;

    /**
     * Builds a new labeling model
     */
    public IlvLabelingModel()
    {
        assignInstanceId();
    }

    private void assignInstanceId() {
        // The class lock gives models built on different threads distinct, increasing ids.
        synchronized(IlvLabelingModel.class) {
            instanceCounter++;
            instanceId = instanceCounter;
        }
    }

    /**
     * Releases all resources used by this instance of
     * IlvLabelingModel, and detaches all layouts using this model.
     * Once disposed, the behavior of the labeling model is undefined,
     * although calling <code>dispose</code> twice on the same model
     * will not generate any error. The layouts may also behave unexpectedly if they kept references
     * to the discarded labeling model. 
     */
    public synchronized void dispose()
    {
        // A second call returns here, so dispose runs its work only once.
        if(disposed)
            return;
        disposed = true;
        // Done before clearing listeners, because detaching finds the layouts in the listener
        // list.
        detachAttachedLayouts();
        
        listeners = null;
        changeEvent = null;
        propertyTable = null;
        layout = null;
    }

    /**
     * Detaches every listening layout whose labeling model is still this one; other listeners are
     * left alone.
     */
    private final void detachAttachedLayouts()
    {
        if(listeners == null || listeners.getListenerCount() == 0)
            return;
        int N = listeners.getListenerCount();
        // The list holds (class, listener) pairs, so listener i sits at index 2*i+1. The listeners
        // are copied out before any detach call changes the registrations.
        Object raw[] = listeners.getListenerList();
        Object sliced[] = new Object[N];
        for(int i = 0; i < N; i++)
            sliced[i] = raw[2 * i + 1];

        for(int i = 0; i < N; i++)
            if(sliced[i] instanceof IlvLabelLayout)
            {
                IlvLabelLayout layout = (IlvLabelLayout)sliced[i];
                if(layout.getLabelingModel() == this)
                    layout.detach();
            }
    }

    private boolean disposed;

    final boolean isDisposed() {
        return disposed;
    }
    private IlvLabelLayout layout;
    
    void notifyLayoutAttached(IlvLabelLayout layout)
    {
    }

    final void setLayout(IlvLabelLayout layout) {
        this.layout = layout; 
    }

    final IlvLabelLayout getLayout() {
        return layout;
    }

    final String qualifyWithInstanceId(String originalName)
    {
        // Appends the id and interns the result. For example, "grid" on model 3 gives "grid3", and
        // equal qualified names share one String instance.
        return (originalName + instanceId).intern();
    }

    public final int getInstanceId() {
        return instanceId;
    }

    /**
     * @deprecated this method always returns {@code null}
     */
    @Deprecated
    public IlvManager getManager()
    {
        return null;
    }

    /**
     * Creates a labeling model for the given object.
     * The default implementation returns {@code null}.
     * @param obstacle the object
     * @return a labeling model, or {@code null}
     */
    public IlvLabelingModel createLabelingModel(Object obstacle)
    {
        return null;
    }

    /**
     * Gets an enumeration of the labels of the labeling model.
     * @return an enumeration of {@link Object} objects
     */
    public abstract Enumeration getLabels();

    /**
     * Gets the number of labels attached to the labeling model.
     * <p>
     * <i>The default implementation of this method
     * calls {@link #getLabels} to get a list of all the labels attached
     * to the labeling model.</i>
     * @return the number of labels attached to the labeling model
     */
    public int getLabelsCount()
    {
        return LabelingUtil.GetEnumerationCount(getLabels());
    }

    /**
     * Tests if a label object must be taken into account by the
     * associated {@link IlvLabelLayout}.
     * @param label the {@link Object} to test
     * @return {@code true} if the object is a label, {@code false} otherwise
     */
    public abstract boolean isLabel(Object label);
    
    /**
     * Moves the label object.
     * @param label the label
     * @param x the horizontal coordinate of the new location
     * @param y the vertical coordinate of the new location
     * @param transactional a boolean. If it is set to {@code true},
     * the movement of the label is transactional.
     */
    public abstract void moveLabel(Object label, float x, float y, boolean transactional);
    
    /**
     * Returns the overlap factor between a label defined by its name and its shape, and an obstacle.
     * The result is a value between 0 (no overlap) and 1 (total overlap).
     * It is not expected that the two graphic objects
     * are only the obstacle and the label being processed (as label and obstacle
     * can be ordered differently for each call), but you can retrieve
     * their assigned properties. Basically, you may want to know if you
     * are dealing with an obstacle that acts as a label, or a label that
     * acts as an obstacle and another object.
     * @see #isLabel(Object) 
     * @see #isObstacle(Object) 
     * 
     * <p/>
     * The <code>graphicMargin</code> parameter gives the desired minimum distance between the two objects.</p>
     * 
     * @param label      the label
     * @param labelRect  the bounding box of the label shape
     * @param obstacle   the obstacle
     * @param obstacleRect the bounding box of the obstacle
     * @param graphicMargin the graphicMargin overlap
     * @return the overlap factor between the label and the obstacle
     */
    public abstract double getLabelOverlap(Object label, 
                                           IlvRect labelRect,
                                           Object obstacle, 
                                           IlvRect obstacleRect,
                                           float graphicMargin);

    /**
     * Gets an enumeration of the obstacles of the labeling model.
     * @return an enumeration of {@link Object} objects
     */
    public abstract Enumeration getObstacles();

    /**
     * Gets the number of obstacles attached to the labeling model.
     * <p>
     * <i>The default implementation of this method
     * calls {@link #getObstacles} to get a list of all the obstacles attached
     * to the labeling model.</i>
     * @return the number of obstacles attached to the labeling model
     */
    public int getObstaclesCount() {
        return LabelingUtil.GetEnumerationCount(getObstacles());
    }

    /**
     * Tests if a label object must be taken into account by the
     * associated {@link IlvLabelLayout} as an obstacle.
     * @param obstacle the {@link Object} to test
     * @return {@code true} if the object must be taken into account, {@code false} otherwise
     */
    public abstract boolean isObstacle(Object obstacle);

    /**
     * Returns the overlap factor between an obstacle and a label defined by its name and its shape.
     * The result is a value between 0 (no overlap) and 1 (total overlap).
     * <p>
     * It is not expected that the two graphic objects are only the obstacle and the label being processed (as label and obstacle
     * can be ordered differently for each call), but you can retrieve
     * their assigned properties. Basically, you may want to know if you
     * are dealing with an obstacle that acts as a label, or a label that
     * acts as an obstacle and another object.
     * </p>
     * @see #isLabel(Object) 
     * @see #isObstacle(Object)
     * 
     * The <code>graphicMargin</code> parameter gives the desired minimum distance between the two objects.</p>
     * @param obstacle   the obstacle
     * @param obstacleRect the bounding box of the obstacle
     * @param label      the label
     * @param labelRect  the bounding box of the label shape
     * @param graphicMargin the graphicMargin overlap
     * @return the overlap factor between the obstacle and the label
     */
    public abstract double getObstacleOverlap(Object obstacle,
                                              IlvRect obstacleRect,
                                              Object label, 
                                              IlvRect labelRect,
                                              float graphicMargin);

    /**
     * Tests if a polyline is an obstacle of the label layout.
     * By default, this method returns false.
     * @param obstacle the polyline
     * @return true if the polyline is an obstacle, false otherwise
     */
    public boolean isPolylineObstacle(Object obstacle) {
        return false;
    }
    
    /**
     * Computes the overlap between a polyline obstacle and a rectangular label.
     * @param polyline the polyline
     * @param polylineBBox the bounding box of the polyline
     * @param label the label
     * @param points the polyline points
     * @param polylineWidth the width of the polyline
     * @param graphicMargin the graphicMargin
     * @return the overlap between the two objects.
     */
    public double getPolylineObstacleOverlap(Object polyline, 
                                             IlvRect polylineBBox,
                                             Object label,
                                             IlvPoint[] points,
                                             float polylineWidth,
                                             float graphicMargin) {
        // The default ignores points and width and treats the polyline as its bounding box, using
        // the label's own bounding box.
        return getObstacleOverlap(polyline, polylineBBox, label, boundingBox(label), graphicMargin);
    }

    /**
     * Returns the width of a polyline.
     * @param obstacle the polyline
     * @return the width of the polyline
     */
    public float getPolylineWidth(Object obstacle) {
        return 1;
    }
    
    /**
     * Returns the points of the polyline passed in parameter.
     * @param obstacle the polyline
     * @return the points of the polyline
     */
    public IlvPoint[] getPolylinePoints(Object obstacle) {
        return null;
    }
  
    /**
     * Returns the bounding box of an obstacle object of the model.
     * @param obstacle the obstacle
     * @return the obstacle's bounding box
     */
    public abstract IlvRect boundingBox(Object obstacle);

    /**
     * Tests whether the bounding boxes of the model are dependent.
     * The default implementation returns {@code false}.
     */
    public boolean isBoundingBoxDependent() {
        return false;
    }

    /**
     * A layout is needed when any of its structure, geometry or parameters is out of date for dll.
     */
    public boolean isLayoutNeeded(IlvLabelLayout dll) {
        boolean isLayoutNeeded = !dll.isStructureUpToDate() ||
                                 !dll.isGeometryUpToDate() ||
                                 !dll.isParametersUpToDate();
        return isLayoutNeeded;
    }
    
    /**
     * Performs any necessary tasks before a layout.
     * <p>
     * <i>The default implementation of this method unregisters the layout
     * from the labeling model's listener list to prevent reactions to
     * any of the changes made by the layout.</i>
     * @param layout the label layout about to start
     * @param clear whether the new layout was marked as obsolete
     */
    public void beforeLayout(IlvLabelLayout layout, boolean clear)
    {
        // Removing here and re-adding in afterLayout relies on the layout's listenerRegistered
        // flag, so a layout is never registered twice.
        removeLabelingModelListener(layout);
    }

    /**
     * Performs any necessary cleanup tasks after a layout.
     * <p>
     * <i>The default implementation of this method calls {@link #addLabelingModelListener}
     * to add the layout to the labeling model's listener list if it was not initially in the listener list.</i>
     * @param layout the label layout that performed the layout operation
     * @param report the report generated at the end of the layout operation
     * @param clear whether the new layout was marked as obsolete
     */
    public void afterLayout(IlvLabelLayout layout,
                            IlvLabelLayoutReport report,
                            boolean clear)
    {
        addLabelingModelListener(layout);
    }

    protected void afterAttach(IlvLabelLayout layout)
    {
    }

    protected void afterDetach(IlvLabelLayout layout)
    {
    }

    public void setProperty(Object target, String name, Object value)
    {
        setPropertyValue(target, name, value);
    }

    public Object getProperty(Object target, String name)
    {
        return getPropertyValue(target, name);
    }

    public void setProperty(String name, Object value)
    {
        setPropertyValue(this, name, value);
    }

    public Object getProperty(String name)
    {
        return getPropertyValue(this, name);
    }

    /**
     * A null target or name is ignored. A null value removes the property, and a target left with
     * no properties is dropped from the table.
     */
    private void setPropertyValue(Object target, String name, Object value)
    {
        if(target == null || name == null)
            return;
        if(propertyTable == null)
        {
            // Clearing a property before any was set needs no table.
            if(value == null)
                return;
            // Sized for one entry per label and obstacle plus the model itself; for example, 10
            // labels and 5 obstacles give 16. This calls both count methods once.
            int capacity = getLabelsCount() + getObstaclesCount() + 1;
            propertyTable = new Hashtable(capacity);
        }
        Hashtable props = (Hashtable)propertyTable.get(target);
        if(value != null)
        {
            if(props == null)
            {
                props = new Hashtable(7);
                propertyTable.put(target, props);
            }
            props.put(name, value);
        } else
        if(props != null)
        {
            props.remove(name);
            if(props.size() == 0)
                propertyTable.remove(target);
        }
    }

    /**
     * Returns null for a null target or name, or when nothing was set for the target.
     */
    private Object getPropertyValue(Object target, String name)
    {
        if(target == null || name == null || propertyTable == null)
            return null;
        Hashtable props = (Hashtable)propertyTable.get(target);
        if(props == null)
            return null;
        else
            return props.get(name);
    }

    /**
     * Adds a listener for labeling model events of {@link LabelingModelEvent} type to the
     * labeling model.
     * @param l the object to be added as a listener of events
     * of {@link LabelingModelEvent} type
     * @exception IllegalArgumentException if the argument to be added is {@code null}
     */
    public synchronized void addLabelingModelListener(LabelingModelListener l)
    {
        if(l == null)
            throw new IllegalArgumentException("listener cannot be null");
        // A layout is flagged while registered, so repeated adds are ignored. Other listeners are
        // added again on each call and then receive each event once per add.
        if(l instanceof IlvLabelLayout)
        {
            IlvLabelLayout layout = (IlvLabelLayout)l;
            if(layout.listenerRegistered)
                return;
            layout.listenerRegistered = true;
        }
        if(listeners == null)
            listeners = new EventListenerList();
        listeners.add(LabelingModelListener.class, l);
    }

    /**
     * Removes a listener for labeling model events of {@link LabelingModelEvent} type from the
     * labeling model.
     * @param l the object to be removed as a listener of events
     * of {@link LabelingModelEvent} type
     */
    public synchronized void removeLabelingModelListener(LabelingModelListener l)
    {
        // Null listeners are ignored, and a layout not flagged as registered is not searched for.
        if(listeners == null || l == null)
            return;
        if(l instanceof IlvLabelLayout)
        {
            IlvLabelLayout layout = (IlvLabelLayout)l;
            if(!layout.listenerRegistered)
                return;
            layout.listenerRegistered = false;
        }
        listeners.remove(LabelingModelListener.class, l);
    }

    /**
     * Sends a labeling model event of {@link LabelingModelEvent} type to all
     * the listeners that are interested in such events.
     * @param modelObject the concerned labeling model object (label or obstacle) or null if none
     * @param type the type of the event
     * @param adjusting indicate if this event has more events for the same operation
     */
    public final void fireLabelingModelEvent(Object modelObject, int type, boolean adjusting)
    {
        // Adjusting changes are accumulated so that adjustmentEnd can report their combined type.
        if(adjusting)
            pendingChanges |= type;
        LabelingModelEvent e;
        // A listener may fire again while this event is being delivered. The nested call gets a
        // fresh event, so the shared one is not overwritten mid-dispatch.
        if(!dispatching)
        {
            e = changeEvent;
            dispatching = true;
        } else
        {
            e = new LabelingModelEvent(this);
        }
        // setType replaces every bit, including the flags, so it must come before the two flag
        // setters.
        e.setType(type);
        e.setObstacleOrLabel(modelObject);
        e.setAdjustmentEnd(false);
        e.setAdjusting(adjusting);
        try {
            fireLabelingModelEvent(e);
        } finally {
            // Drops the object reference after delivery. Only the call that claimed the shared
            // event releases it.
            e.setObstacleOrLabel(null);
            if(e == changeEvent)
                dispatching = false;
        }
    }

    /**
     * Sends a labeling model event of {@link LabelingModelEvent} type to all
     * the listeners that are interested in such events.
     * @param e the {@code LabelingModelEvent} to send.
     */
    protected void fireLabelingModelEvent(LabelingModelEvent e)
    {
        if(listeners != null)
        {
            // The entries are (class, listener) pairs. Walking from the end in steps of two visits
            // only the listeners, last added first. Every listener is cast to
            // LabelingModelListener, the only class used by add.
            Object listenerList[] = listeners.getListenerList();
            for(int i = listenerList.length - 1; i >= 0; i -= 2)
                ((LabelingModelListener)listenerList[i]).contentsChanged(e);
        }
    }

    /**
     * Sends a labeling model event of {@link LabelingModelEvent} type to all
     * the listeners that are interested in such events. This event
     * indicates that a set of adjusting operations are finished.
     */
    public final void adjustmentEnd()
    {
        LabelingModelEvent e;
        if(!dispatching)
        {
            e = changeEvent;
            dispatching = true;
        } 
        else
        {
            e = new LabelingModelEvent(this);
        }
        // Reports all types collected since the previous end, then resets the collection. With
        // nothing pending, the type is 0.
        e.setType(pendingChanges);
        e.setObstacleOrLabel(null);
        e.setAdjustmentEnd(true);
        e.setAdjusting(false);
        pendingChanges = 0;
        try
        {
            fireLabelingModelEvent(e);
        } 
        finally
        {
            // Reset in finally, so an exception from a listener does not leave every later event
            // allocated fresh.
            if(e == changeEvent)
                dispatching = false;
        }
    }

    /**
     * Fires a new {@code LabelingModelEvent} whose type is {@code STRUCTURE_CHANGED}.
     * @param adjusting the value of the {@code LabelingModelEvent.isAdjusting()} method
     * @param source the concerned labeling model object (label or obstacle) or {@code null} if none
     */
    public final void structureChanged(boolean adjusting, Object source)
    {
        // Same sequence as fireLabelingModelEvent, with the type fixed to STRUCTURE_CHANGED.
        if(adjusting)
            pendingChanges |= LabelingModelEvent.STRUCTURE_CHANGED;
        LabelingModelEvent e;
        if(!dispatching)
        {
            e = changeEvent;
            dispatching = true;
        } 
        else
        {
            e = new LabelingModelEvent(this);
        }
        e.setType(LabelingModelEvent.STRUCTURE_CHANGED);
        e.setObstacleOrLabel(source);
        e.setAdjustmentEnd(false);
        e.setAdjusting(adjusting);
        try
        {
            fireLabelingModelEvent(e);
        } 
        finally
        {
            e.setObstacleOrLabel(null);
            if(e == changeEvent)
                dispatching = false;
        }
    }

    /**
     * Fires a new {@code LabelingModelEvent} whose type is {@code GEOMETRY_CHANGED}.
     * @param adjusting the value of the {@code LabelingModelEvent.isAdjusting()} method
     * @param source the concerned labeling model object (label or obstacle) or {@code null} if none
     */
    public final void geometryChanged(boolean adjusting, Object source)
    {
        // Same sequence as fireLabelingModelEvent, with the type fixed to GEOMETRY_CHANGED.
        if(adjusting)
            pendingChanges |= LabelingModelEvent.GEOMETRY_CHANGED;
        LabelingModelEvent e;
        if(!dispatching)
        {
            e = changeEvent;
            dispatching = true;
        } 
        else
        {
            e = new LabelingModelEvent(this);
        }
        e.setType(LabelingModelEvent.GEOMETRY_CHANGED);
        e.setObstacleOrLabel(source);
        e.setAdjustmentEnd(false);
        e.setAdjusting(adjusting);
        try
        {
            fireLabelingModelEvent(e);
        } 
        finally
        {
            e.setObstacleOrLabel(null);
            if(e == changeEvent)
                dispatching = false;
        }
    }

    
}
