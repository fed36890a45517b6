package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicFilter;
import ilog.views.IlvLinkImage;

/**
 * This class implements the <code>IlvGraphicFilter</code> interface.
 * The only graphic objects that are kept by this filter are nodes, or links
 * whose end nodes are not hidden.
 */

public class IlvLayoutGraphicFilter implements IlvGraphicFilter {
  
  /**
   * Null when built with the no-argument constructor; accept(graphic) then keeps every graphic
   * unless an adapter is given through accept(graphic, adapter).
   */
  private IlvGraphLayout layout = null;

  /**
   * An optional grapher adapter, used to filter only the nodes or links
   * that belong to the associated sub-layers.
   */
  private IlvGrapherAdapter grapherAdapter = null;
  
  /**
   * Constructs an <code>IlvLayoutGraphicFilter<code> object that filters
   * out all non-node graphic objects.
   */
  public IlvLayoutGraphicFilter() {
  }
 
  /**
   * Constructs an <code>IlvLayoutGraphicFilter<code> object that filters
   * out all non-node graphic objects.
   * @param layout The <code>IlvGraphLayout<code> object bound with the
   * <code>IlvGrapherAdapter</code>.
   */
  public IlvLayoutGraphicFilter(IlvGraphLayout layout) {
    if (layout == null)
      throw new IllegalArgumentException("layout cannot not be null");
    this.layout = layout;
  }
  
  /**
   * Returns the <code>IlvGrapherAdapter</code> object controlled by this
   * filter.
   */
  public IlvGrapherAdapter getGrapherAdapter() {
    return grapherAdapter;
  }
  
  /**
   * Returns the <code>IlvGraphLayout</code> object passed to the constructor,
   * or <code>null</code> if none was passed.
   */
  public IlvGraphLayout getLayout() {
    return layout;
  }
  
  /**
   * Determines whether a graphic object should be kept by this filter.
   * <br>This accepts only the node or link (link whose end nodes are not hidden)
   * that belongs to the associated sub-layers if the filter is bound to
   * a IlvGrapherAdapter
   * @param graphic The graphic object to be filtered.
   * @param grapherAdapter The <code>IlvGrapherAdapter</code> object attached with this bag.
   * @return <code>true</code> if the object was kept by the filter, 
   *         <code>false</code> otherwise.
   */
  public boolean accept(IlvGraphic graphic, IlvGrapherAdapter grapherAdapter) {
    // The adapter is held in the field only for the nested call and reset to null afterwards, so a
    // later accept(graphic) falls back to the layout's graph model.
    this.grapherAdapter = grapherAdapter;
    boolean res = accept(graphic);
    this.grapherAdapter = null;
    return res;
  }

  /**
   * Determines whether a graphic object should be kept by this filter.
   * <br>This accepts only the node or link (link whose end nodes are not hidden)
   * that belongs to the associated sub-layers if the filter is bound to
   * an IlvGrapherAdapter
   * @param graphic The graphic object to be filtered. 
   * @return <code>true</code> if the object was kept by the filter, 
   *         <code>false</code> otherwise.
   */
  public boolean accept(IlvGraphic graphic) {
    // The adapter passed to accept(graphic, adapter) wins; otherwise the layout's graph model is
    // used if it is an IlvGrapherAdapter; with neither, the graphic is kept.
    IlvGrapherAdapter adapter = null;
    if (grapherAdapter != null) {
      adapter = grapherAdapter;
    } else {
    if (layout == null)
      return true; // not participate in the filtering
      IlvGraphModel gm = layout.getGraphModel();
      if (gm == null || !(gm instanceof IlvGrapherAdapter))
        return true;
      adapter = (IlvGrapherAdapter)gm;
    }
    if (adapter == null)
      throw new IllegalArgumentException("Invalid adapter! Call accept(nodeOrLink, grapherAdapter) with a valid adapter");
    // When the adapter has no layers, no filtering is done and every graphic is kept, links and
    // non-nodes included.
    if (adapter.getLayersCount() > 0) {
      IlvGrapher grapher = adapter.getGrapher();
      if (grapher == null)
        throw new IllegalArgumentException("no grapher attached to the IlvGrapherAdapter or grapher null");
      // Anything that is not a node or link of the grapher, or not on one of the adapter's layers,
      // is rejected.
      if (!grapher.isNodeOrLink(graphic) ||
          !adapter.isOnLayers(graphic))
        return false;
      if (grapher.isLink(graphic)) {
        IlvLinkImage link = (IlvLinkImage)graphic;
        // A link that does not span graphic bags is kept only if both visible end nodes are nodes
        // of the adapter; nodes and links spanning bags skip this check.
        if (!adapter.spansGraphicBags(link)) {
          return adapter.isNode(link.getVisibleFrom()) &&
                 adapter.isNode(link.getVisibleTo());
        }
      }
    }
    return true;
  }
}
