/*
 * Keeps per-link tree layout settings, a style int plus inverted, routed and fixed flags, as a
 * property on the link in the graph model, under the link key of the layout picked by
 * resolveLayout. The static accessors look the object up with find and create and register it
 * through getOrCreate only when a value is set. They remove the property again once every value is
 * back to its default, so links with default settings carry no property. Reads return the default
 * when the layout uses default parameters or no property exists.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.BaseSubgraphData;

final class TLinkParameters {

  private int style = 1;
  private boolean inverted = false;
  private boolean routed = false;
  private boolean fixed = false;

  /**
   * Registers itself on the model during construction, so find returns this object as soon as it
   * exists.
   */
  TLinkParameters(IlvTreeLayout layout, Object link) {
    // properties are created with default parameters
    style = 1;
    inverted = false;
    routed = false;
    fixed = false;
    IlvGraphModel model = layout.getGraphModel();
    TLinkParameters lp = this;
    model.setProperty(link, resolveLayout(layout, model, link).linkKey, lp);
  }

  /**
   * Defaults are style 1 with all three flags false; any difference counts as customized.
   */
  boolean isCustomized() {
    return style != 1 || inverted || routed
        || fixed;
  }

  void clearProperty(IlvTreeLayout layout, Object link) {
    IlvGraphModel model = layout.getGraphModel();
    model.setProperty(link, resolveLayout(layout, model, link).linkKey, null);
  }

  static int getStyle(IlvTreeLayout layout, Object link) {
    if (layout.isUseDefaultParameters()) {
      return 1;
    }
    TLinkParameters p = TLinkParameters.find(layout, link);
    return (p != null) ? p.style : 1;
  }

  /**
   * A newly created object is registered and then removed again at once if the new style is the
   * default 1. The layout is notified only when the value actually differs.
   */
  static void setStyle(IlvTreeLayout layout, Object link, int style) {
    TLinkParameters ll = TLinkParameters.getOrCreate(layout, link);
    int oldStyle = ll.style;
    ll.style = style;
    if (!ll.isCustomized()) {
      ll.clearProperty(layout, link);
    }
    if (oldStyle != style) {
      layout.onParameterChanged(link, "LinkStyle");
    }
  }

  static TLinkParameters find(IlvTreeLayout layout, Object link) {
    IlvGraphModel model = layout.getGraphModel();
    // With no graph model there is nowhere to look, so callers get the same result as for a link
    // without a property.
    if (model == null) {
      return null;
    }
    IlvTreeLayout l = resolveLayout(layout, model, link);
    return ((TLinkParameters) model.getProperty(link, l.linkKey));
  }

  static TLinkParameters getOrCreate(IlvTreeLayout layout, Object link) {
    TLinkParameters p = TLinkParameters.find(layout, link);
    if (p == null) {
      p = new TLinkParameters(layout, link);
    }
    return p;
  }

  static void reset(IlvTreeLayout layout, Object link) {
    TLinkParameters p = TLinkParameters.find(layout, link);
    if (p != null) {
      p.clearProperty(layout, link);
    }

  }

  /**
   * For a subgraph model, the key comes from the layout that getSubgraphTreeLayout returns for the
   * link's own original model, so each nested graph keeps separate parameters. In every other case
   * the given layout is used.
   */
  private static IlvTreeLayout resolveLayout(IlvTreeLayout layout,
                                             IlvGraphModel model, Object o) {
    if (!layout.hasLayoutProvider()) {
      return layout;
    } else if (model instanceof BaseSubgraphData) {
      BaseSubgraphData sm = (BaseSubgraphData) model;
      IlvGraphModel m = sm.getOriginalGraphModel(o);
      if (m != sm.getOriginalGraphModel()) {
        return layout.getSubgraphTreeLayout(m, true);
      } else {
        return layout;
      }
    } else {
      return layout;
    }
  }

  boolean isInverted() {
    return inverted;
  }

  void setInverted(boolean inverted) {
    this.inverted = inverted;
  }

  boolean isRouted() {
    return routed;
  }

  void setRouted(boolean routed) {
    this.routed = routed;
  }

  boolean isFixed() {
    return fixed;
  }

  void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

}
