// Stand-in for the graphics framework's manager: a graphic bag that holds graphic objects in
// layers, is shown in views, and tells its listeners when objects are added, removed, moved or
// reshaped, change layer, or when an adjustment session ends. A manager is itself a graphic
// object, so managers nest; the transformer of a nested manager maps its coordinates into those of
// its parent.
package ilog.views;

import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerExpansionListener;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerViewsChangedEvent;
import ilog.views.event.ManagerViewsChangedListener;
import ilog.views.event.ObjectBBoxChangedEvent;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.event.ObjectRemovedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IlvManager extends IlvGraphic implements IlvGraphicBag {
  private final ArrayList<IlvManagerLayer> layers = new ArrayList<IlvManagerLayer>();
  private final Map<IlvGraphic, IlvManagerLayer> layerOf = new IdentityHashMap<IlvGraphic, IlvManagerLayer>();
  private final ArrayList<IlvManagerView> views = new ArrayList<IlvManagerView>();
  private final ArrayList<ManagerContentChangedListener> contentListeners =
      new ArrayList<ManagerContentChangedListener>();
  private final ArrayList<ManagerLayerListener> layerListeners = new ArrayList<ManagerLayerListener>();
  private final ArrayList<ManagerViewsChangedListener> viewsListeners = new ArrayList<ManagerViewsChangedListener>();
  private final ArrayList<ManagerExpansionListener> expansionListeners = new ArrayList<ManagerExpansionListener>();
  private IlvTransformer transformer = new IlvTransformer();
  private boolean contentsAdjusting;
  private final Object treeLock = new Object();

  public IlvManager() {
    layers.add(new IlvManagerLayer(this, 0));
  }

  // ---- geometry of the manager as a graphic object ----

  /** Union of the boxes of the objects, mapped by the manager's transformer and then by t. */
  @Override
  public IlvRect boundingBox(IlvTransformer t) {
    IlvTransformer tt = new IlvTransformer(transformer);
    tt.compose(t);
    IlvRect result = null;
    for (IlvManagerLayer layer : layers) {
      for (IlvGraphic g : layer.objects) {
        IlvRect r = g.boundingBox(tt);
        if (result == null) {
          result = r;
        } else {
          result.add(r);
        }
      }
    }
    if (result == null) {
      IlvPoint origin = tt.apply(new IlvPoint());
      result = new IlvRect(origin.x, origin.y, 0, 0);
    }
    return result;
  }

  @Override
  public void applyTransform(IlvTransformer t) {
    transformer.compose(t);
  }

  /** Maps the coordinates of this manager into those of the top-level manager. */
  public IlvTransformer getTopLevelTransformer() {
    IlvTransformer t = new IlvTransformer();
    for (IlvManager m = this; m.getParent() != null; m = m.getParent()) {
      t.compose(m.transformer);
    }
    return t;
  }

  /** Maps the coordinates of this manager into those of view. */
  public IlvTransformer getDrawingTransformer(IlvManagerView view) {
    IlvTransformer t = getTopLevelTransformer();
    if (view != null) {
      t.compose(view.getTransformer());
    }
    return t;
  }

  /** The lock shared by a manager and every manager nested in it: that of the top-level manager. */
  public Object getTreeLock() {
    IlvManager m = this;
    while (m.getParent() != null) {
      m = m.getParent();
    }
    return m.treeLock;
  }

  public IlvManager getParent() {
    IlvGraphicBag bag = getGraphicBag();
    return (bag instanceof IlvManager) ? (IlvManager) bag : null;
  }

  // ---- layers and objects ----

  public int getLayersCount() {
    return layers.size();
  }

  public IlvManagerLayer getManagerLayer(int index) {
    return layers.get(index);
  }

  public IlvManagerLayer getManagerLayer(IlvGraphic obj) {
    return layerOf.get(obj);
  }

  public int getLayer(IlvGraphic obj) {
    IlvManagerLayer l = layerOf.get(obj);
    return (l == null) ? -1 : l.index;
  }

  private IlvManagerLayer layer(int index) {
    if (index < 0) {
      throw new IllegalArgumentException("negative layer index: " + index);
    }
    while (layers.size() <= index) {
      IlvManagerLayer l = new IlvManagerLayer(this, layers.size());
      layers.add(l);
      ManagerLayerInsertedEvent e = new ManagerLayerInsertedEvent(this, l);
      for (ManagerLayerListener listener : new ArrayList<ManagerLayerListener>(layerListeners)) {
        listener.layerInserted(e);
      }
    }
    return layers.get(index);
  }

  public void addObject(IlvGraphic obj, boolean redraw) {
    addObject(obj, 0, redraw);
  }

  /**
   * The redraw flag is ignored here and in removeObject, moveObject, reshapeObject, applyToObject
   * and applyToObjects, so nothing is redrawn; in JViews a true value makes the views redraw the
   * affected area at once.
   */
  public void addObject(IlvGraphic obj, int layerIndex, boolean redraw) {
    if (obj.getGraphicBag() != null) {
      throw new IllegalArgumentException("object is already in a graphic bag: " + obj);
    }
    IlvManagerLayer l = layer(layerIndex);
    l.objects.add(obj);
    layerOf.put(obj, l);
    obj.setGraphicBag(this);
    fire(new ObjectInsertedEvent(this, obj, contentsAdjusting));
  }

  public void removeObject(IlvGraphic obj, boolean redraw) {
    IlvManagerLayer l = layerOf.remove(obj);
    if (l == null) {
      return;
    }
    l.objects.remove(obj);
    obj.setGraphicBag(null);
    fire(new ObjectRemovedEvent(this, obj, contentsAdjusting));
  }

  /** All objects, layer by layer. */
  public IlvGraphicEnumeration getObjects() {
    ArrayList<IlvGraphic> all = new ArrayList<IlvGraphic>();
    for (IlvManagerLayer l : layers) {
      all.addAll(l.objects);
    }
    return IlvGraphicBag.enumerate(all);
  }

  public int getCardinal() {
    return layerOf.size();
  }

  /** The managers held directly by this one. */
  public IlvGraphicEnumeration getManagers() {
    ArrayList<IlvGraphic> result = new ArrayList<IlvGraphic>();
    for (IlvManagerLayer l : layers) {
      for (IlvGraphic g : l.objects) {
        if (g instanceof IlvManager) {
          result.add(g);
        }
      }
    }
    return IlvGraphicBag.enumerate(result);
  }

  public int getManagersCount() {
    int n = 0;
    for (IlvManagerLayer l : layers) {
      for (IlvGraphic g : l.objects) {
        if (g instanceof IlvManager) {
          n++;
        }
      }
    }
    return n;
  }

  // ---- changing objects: the geometry changes and listeners hear of it ----

  public void moveObject(IlvGraphic obj, final float x, final float y, boolean redraw) {
    applyToObject(obj, new IlvApplyObject() {
      public void apply(IlvGraphic g, Object arg) {
        g.move(x, y);
      }
    }, null, redraw);
  }

  public void reshapeObject(IlvGraphic obj, final IlvRect size, boolean redraw) {
    applyToObject(obj, new IlvApplyObject() {
      public void apply(IlvGraphic g, Object arg) {
        g.moveResize(size);
      }
    }, null, redraw);
  }

  /** Runs f on obj; when its bounding box changes, the managers up from obj are told. */
  public void applyToObject(IlvGraphic obj, IlvApplyObject f, Object arg, boolean redraw) {
    List<IlvRect> before = boxesUp(obj);
    f.apply(obj, arg);
    boxesChanged(obj, before);
  }

  /** Runs f once on the objects; each one whose bounding box changed is reported. */
  public void applyToObjects(IlvGraphicVector objects, IlvApplyObjects f, Object arg, boolean redraw) {
    int n = (objects == null) ? 0 : objects.size();
    List<List<IlvRect>> before = new ArrayList<List<IlvRect>>();
    for (int i = 0; i < n; i++) {
      before.add(boxesUp(objects.elementAt(i)));
    }
    f.apply(objects, arg);
    for (int i = 0; i < n; i++) {
      boxesChanged(objects.elementAt(i), before.get(i));
    }
  }

  // boxes of obj and of the managers that hold it, each in its parent's coordinates
  private static List<IlvRect> boxesUp(IlvGraphic obj) {
    ArrayList<IlvRect> boxes = new ArrayList<IlvRect>();
    IlvGraphic g = obj;
    while (g != null && g.getGraphicBag() instanceof IlvManager) {
      boxes.add(g.boundingBox(null));
      g = (IlvManager) g.getGraphicBag();
    }
    return boxes;
  }

  private static void boxesChanged(IlvGraphic obj, List<IlvRect> before) {
    IlvGraphic g = obj;
    for (IlvRect old : before) {
      if (!(g.getGraphicBag() instanceof IlvManager)) {
        return;
      }
      IlvManager m = (IlvManager) g.getGraphicBag();
      IlvRect now = g.boundingBox(null);
      if (now.equals(old)) {
        return;
      }
      m.fire(new ObjectBBoxChangedEvent(m, g, m.contentsAdjusting));
      g = m;
    }
  }

  // ---- adjustment sessions and redraws ----

  public boolean isContentsAdjusting() {
    return contentsAdjusting;
  }

  /** Ending an adjustment session sends an ADJUSTMENT_END event. */
  public void setContentsAdjusting(boolean adjusting) {
    boolean was = contentsAdjusting;
    contentsAdjusting = adjusting;
    if (was && !adjusting) {
      fire(new ManagerContentChangedEvent(this, ManagerContentChangedEvent.ADJUSTMENT_END, false));
    }
  }

  /**
   * Empty in this stub, so no redraw session is opened. In JViews it starts collecting invalidated
   * regions, which reDrawViews then redraws. Here reDrawViews just repaints every view whole.
   */
  public void initReDraws() {
  }

  public void reDrawViews() {
    for (IlvManagerView v : views) {
      v.repaint();
    }
  }

  public void reDraw() {
    reDrawViews();
  }

  // ---- views ----

  public Enumeration<IlvManagerView> getViews() {
    return Collections.enumeration(new ArrayList<IlvManagerView>(views));
  }

  void addView(IlvManagerView view) {
    views.add(view);
    ManagerViewsChangedEvent e = new ManagerViewsChangedEvent(this, view, ManagerViewsChangedEvent.VIEW_ADDED);
    for (ManagerViewsChangedListener l : new ArrayList<ManagerViewsChangedListener>(viewsListeners)) {
      l.viewChanged(e);
    }
  }

  void removeView(IlvManagerView view) {
    if (views.remove(view)) {
      ManagerViewsChangedEvent e =
          new ManagerViewsChangedEvent(this, view, ManagerViewsChangedEvent.VIEW_REMOVED);
      for (ManagerViewsChangedListener l : new ArrayList<ManagerViewsChangedListener>(viewsListeners)) {
        l.viewChanged(e);
      }
    }
  }

  // ---- collapsing ----

  /** Nothing in the stand-ins collapses a manager, so its expansion listeners are never called. */
  public boolean isCollapsed() {
    return false;
  }

  // ---- listeners ----

  void fire(ManagerContentChangedEvent e) {
    for (ManagerContentChangedListener l : new ArrayList<ManagerContentChangedListener>(contentListeners)) {
      l.contentsChanged(e);
    }
  }

  public void addManagerContentChangedListener(ManagerContentChangedListener l) {
    contentListeners.add(l);
  }

  public void removeManagerContentChangedListener(ManagerContentChangedListener l) {
    contentListeners.remove(l);
  }

  public void addManagerLayerListener(ManagerLayerListener l) {
    layerListeners.add(l);
  }

  public void removeManagerLayerListener(ManagerLayerListener l) {
    layerListeners.remove(l);
  }

  public void addManagerViewsListener(ManagerViewsChangedListener l) {
    viewsListeners.add(l);
  }

  public void removeManagerViewsListener(ManagerViewsChangedListener l) {
    viewsListeners.remove(l);
  }

  public void addManagerExpansionListener(ManagerExpansionListener l) {
    expansionListeners.add(l);
  }

  public void removeManagerExpansionListener(ManagerExpansionListener l) {
    expansionListeners.remove(l);
  }
}
