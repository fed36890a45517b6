// Stand-in for the graphics framework's view of a manager: a Swing component that shows the
// manager through a transformer and tells its listeners when that transformer changes.
package ilog.views;

import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;

import java.util.ArrayList;
import javax.swing.JComponent;

public class IlvManagerView extends JComponent {
  private IlvManager manager;
  private IlvTransformer transformer = new IlvTransformer();
  private int redrawMode;
  private final ArrayList<TransformerListener> transformerListeners = new ArrayList<TransformerListener>();

  public IlvManagerView() {
  }

  public IlvManagerView(IlvManager manager) {
    setManager(manager);
  }

  public IlvManagerView(IlvManager manager, IlvTransformer t) {
    if (t != null) {
      transformer = new IlvTransformer(t);
    }
    setManager(manager);
  }

  public IlvManager getManager() {
    return manager;
  }

  /** Shows manager in this view; the old and new managers hear of it. */
  public void setManager(IlvManager manager) {
    if (this.manager != null) {
      this.manager.removeView(this);
    }
    this.manager = manager;
    if (manager != null) {
      manager.addView(this);
    }
  }

  /** Returns a copy of the transformer of the view. */
  public IlvTransformer getTransformer() {
    return new IlvTransformer(transformer);
  }

  public void setTransformer(IlvTransformer t) {
    transformer = (t == null) ? new IlvTransformer() : new IlvTransformer(t);
    TransformerChangedEvent event = new TransformerChangedEvent(this);
    for (TransformerListener l : new ArrayList<TransformerListener>(transformerListeners)) {
      l.transformerChanged(event);
    }
  }

  public void addTransformerListener(TransformerListener l) {
    transformerListeners.add(l);
  }

  public void removeTransformerListener(TransformerListener l) {
    transformerListeners.remove(l);
  }

  public void invalidateView() {
    repaint();
  }

  public void reDrawViews() {
    repaint();
  }

  public int getRedrawMode() {
    return redrawMode;
  }

  public void setRedrawMode(int mode) {
    redrawMode = mode;
  }
}
