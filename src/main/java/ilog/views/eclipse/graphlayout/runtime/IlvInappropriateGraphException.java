package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

/**
 * An exception that is thrown when a layout manager cannot process a particular
 * graph.
 *
 **/
public class IlvInappropriateGraphException
    extends IlvGraphLayoutException {
  /* The graph model of the graph in cause. */
  private IlvGraphModel graphModel;
  // The graph layout which throws this exception
  private IlvGraphLayout graphLayout;

  /**
   * Constructor.
   * @param graphModel The <code>IlvGraphModel</code> object that cannot be
   * layed out.
   * @param graphLayout The <code>IlvGraphLayout</code> object that throws
   * this exception
   **/
  public IlvInappropriateGraphException(IlvGraphModel graphModel,
                                        IlvGraphLayout graphLayout) {
    // Only the graph model is required; a null graph layout is accepted here and can be supplied
    // later through setGraphLayout.
    super();
    if (graphModel == null) {
      throw new IllegalArgumentException("graphModel cannot be null");
    }
    this.graphModel = graphModel;
    this.graphLayout = graphLayout;
  }

  /**
   * Constructor.
   * @param graphModel The <code>IlvGraphModel</code> object that cannot be
   * layed out.
   * @param graphLayout The <code>IlvGraphLayout</code> object that throws
   * this exception
   * @param message The reason why the layout cannot process the graph model.
   **/
  public IlvInappropriateGraphException(IlvGraphModel graphModel,
                                        IlvGraphLayout graphLayout, String message) {
    // The message is handed up first, so a null model still fails before any field is set, but
    // this constructor reports it through LogResUtil under a resource key.
    super(message);
    if (graphModel == null) {
      LogResUtil.logAndThrowIllegalArgExc(IlvInappropriateGraphException.class,
                                          "graphlayout.expert.message.6012E"
                                         );
    }
    this.graphModel = graphModel;
    this.graphLayout = graphLayout;
  }

  /**
   * Returns the <code>IlvGraphModel</code> object inappropriate for the
   * specific layout.
   **/
  public IlvGraphModel getGraphModel() {
    return graphModel;
  }

  /**
   * Sets the graph layout object that throws this exception
   **/
  public void setGraphLayout(IlvGraphLayout graphLayout) {
    // This can replace or clear the layout after construction, so getGraphLayout may return null.
    this.graphLayout = graphLayout;
  }

  /**
     * Returns the <code>IlvGraphLayout</code> object that throws this
     * exception
     **/
  public IlvGraphLayout getGraphLayout() {
    return graphLayout;
  }
}
