/*
 * Holds per-node tree layout settings as a property on the node in the graph model, under the node
 * key of the layout picked by resolveLayout. The settings are root preference, alignment, child
 * alignment, three opaque tags, a child list, frozen and collapsed flags, and four subtree
 * margins. Static getters fall back to the defaults (-1, 0, -1 and -1.0F) when the layout uses
 * default parameters or the node has no property. Static setters go through getOrCreate, which
 * registers a new object on first use, and drop the property when isCustomized turns false. They
 * notify the layout by parameter name only when the value changed.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.BaseSubgraphData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.util.collections.IlvIteratorEnumeration;

import java.util.ArrayList;
import java.util.Enumeration;

final class TNodeParameters {

  /**
   * Default is -1, and only values of 0 or more mark the node as customized.
   */
  private int rootPreference = -1;
  private int alignment = 0;
  private int childAlignment = -1;
  private Object tagA = null;
  private Object tagB = null;
  private Object tagC;
  private ArrayList children;
  private boolean frozen = false;
  private boolean collapsed = false;
  private float[] subtreeMargins = null;

  /**
   * Registers itself on the model right away, and find returns this object from then on until
   * clearProperty removes it.
   */
  TNodeParameters(IlvTreeLayout layout, Object node) {
    TNodeParameters prop = this;
    IlvGraphModel model = layout.getGraphModel();
    model.setProperty(node, resolveLayout(layout, model, node).nodeKey, prop);
  }

  /**
   * Any non-negative root preference counts as customized, so -1 and every other negative value
   * are treated as the default.
   */
  boolean isCustomized() {
    return rootPreference >= 0 || alignment != 0
        || childAlignment != -1
        || tagA != null || tagB != null || tagC != null || children != null
        || subtreeMargins != null || frozen != false || collapsed != false;
  }

  /**
   * Clears tagA and tagB before unregistering, so a caller still holding this object no longer
   * sees those two tags.
   */
  void clearProperty(IlvTreeLayout layout, Object node) {
    tagA = null;
    tagB = null;
    IlvGraphModel model = layout.getGraphModel();
    model.setProperty(node, resolveLayout(layout, model, node).nodeKey, null);
  }

  /**
   * Passes the node's margin array to the TNode; the array is null when all four margins are at
   * their default. Nodes without a property leave the TNode untouched.
   */
  static void applySubtreeMargins(IlvTreeLayout layout, Object node, TNode tn) {
    TNodeParameters p = TNodeParameters.find(layout, node);
    if (p != null) {
      tn.setFixedSize(p.getSubtreeMargins());
    }
  }

  static int getRootPreference(IlvTreeLayout layout, Object node) {
    if (layout.isUseDefaultParameters()) {
      return -1;
    }
    TNodeParameters p = TNodeParameters.find(layout, node);
    return (p != null) ? p.rootPreference : -1;
  }

  static void setRootPreference(IlvTreeLayout layout, Object node, int value) {
    TNodeParameters p = TNodeParameters.getOrCreate(layout, node);
    int old = p.rootPreference;
    p.rootPreference = value;
    if (!p.isCustomized()) {
      p.clearProperty(layout, node);
    }
    if (old != value) {
      layout.onParameterChanged(node, "RootPreference");
    }
  }

  static int getAlignment(IlvTreeLayout layout, Object node) {
    if (layout.isUseDefaultParameters()) {
      return 0;
    }
    TNodeParameters p = TNodeParameters.find(layout, node);
    return p != null ? p.alignment : 0;
  }

  static void setAlignment(IlvTreeLayout layout, Object node, int value) {
    TNodeParameters p = TNodeParameters.getOrCreate(layout, node);
    int old = p.alignment;
    p.alignment = value;
    if (!p.isCustomized()) {
      p.clearProperty(layout, node);
    }
    if (old != value) {
      layout.onParameterChanged(node, "Alignment");
    }
  }

  static int getChildAlignment(IlvTreeLayout layout, Object node) {
    if (layout.isUseDefaultParameters()) {
      return -1;
    }
    TNodeParameters p = TNodeParameters.find(layout, node);
    return p != null ? p.childAlignment : -1;    
  }

  static void setChildAlignment(IlvTreeLayout layout, Object node, int value) {
    TNodeParameters p = TNodeParameters.getOrCreate(layout, node);
    int old = p.childAlignment;
    p.childAlignment = value;
    if (!p.isCustomized()) {
      p.clearProperty(layout, node);
    }
    if (old != value) {
      layout.onParameterChanged(node, "ChildAlignment");
    }
  }

  static float getSubtreeBlockMargin(IlvTreeLayout layout, Object node, int preferredEdge) {
    if (layout.isUseDefaultParameters()) {
      return -1.0F;
    }
    TNodeParameters p = TNodeParameters.find(layout, node);
    return p != null ? p.getSubtreeMargin(preferredEdge) : -1.0F;
  }

  /**
   * Example: on a node with no property, setting edge 1 to 10 creates and registers the object,
   * stores the margin and fires "SouthSubtreeBlockMargin". Setting it back to -1.0F drops the
   * array and, if nothing else is customized, removes the property.
   */
  static void setSubtreeBlockMargin(IlvTreeLayout layout, Object node, int preferredEdge, float value) {
    TNodeParameters p = TNodeParameters.getOrCreate(layout, node);
    float old = p.getSubtreeMargin(preferredEdge);
    p.setSubtreeMargin(preferredEdge, value);
    if (!p.isCustomized()) {
      p.clearProperty(layout, node);
    }
    if (old != value) {
      String pn = "";
      // Edges 0 to 3 map to East, South, West and North in the notified parameter name.
      switch (preferredEdge) {
      case 0:
        pn = "East";
        break;
      case 1:
        pn = "South";
        break;
      case 2:
        pn = "West";
        break;
      case 3:
        pn = "North";
        break;
      }
      layout.onParameterChanged(node, pn+"SubtreeBlockMargin");
    }
  }

  static TNodeParameters find(IlvTreeLayout layout, Object node) {
    IlvGraphModel model = layout.getGraphModel();
    if (model == null) {
      return null;
    }
    IlvTreeLayout l = resolveLayout(layout, model, node);
    return (TNodeParameters) model.getProperty(node, l.nodeKey);
  }

  static TNodeParameters getOrCreate(IlvTreeLayout layout, Object node) {
    TNodeParameters p = TNodeParameters.find(layout, node);
    if (p == null) {
      p = new TNodeParameters(layout, node);
    }
    return p;
  }

  static void reset(IlvTreeLayout layout, Object node) {
    TNodeParameters p = TNodeParameters.find(layout, node);
    if (p != null) {
      p.clearProperty(layout, node);
    }
  }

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

  Object getTagA() {
    return tagA;
  }

  void setTagA(Object n) {
    tagA = n;
  }

  Object getTagB() {
    return tagB;
  }

  void setTagB(Object n) {
    tagB = n;
  }

  Object getTagC() {
    return tagC;
  }

  void setTagC(Object n) {
    tagC = n;
  }

  /**
   * With no children an empty enumeration is returned, never null.
   */
  Enumeration enumerateChildren() {
    if (children == null) {
      return LayoutUtil.GetVoidEnumeration();
    } else {
      return new IlvIteratorEnumeration(children.iterator());
    }
  }

  void addChild(Object child) {
    if (children == null) {
      children = new ArrayList();
    }
    children.add(child);
  }

  /**
   * Resets the list to null when it empties, which lets isCustomized report false again.
   */
  void removeChild(Object child) {
    if (children == null) {
      return;
    }
    children.remove(child);
    if (children.size() == 0) {
      children = null;
    }
  }

  boolean isFrozen() {
    return frozen;
  }

  void setFrozen(boolean frozen) {
    this.frozen = frozen;
  }

  boolean isCollapsed() {
    return collapsed;
  }

  void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
  }

  float[] getSubtreeMargins() {
    return subtreeMargins;
  }

  /**
   * edge indexes the four-element array; without an array every edge reads as the default -1.0F.
   */
  float getSubtreeMargin(int edge) {
    if (subtreeMargins == null) {
      return -1.0F;
    } else {
      return subtreeMargins[edge];
    }
  }

  /**
   * The array is allocated lazily with all four entries at -1.0F, and storing -1.0F when no array
   * exists does nothing. Example: setting edge 2 to 5 gives {-1, -1, 5, -1}, and setting edge 2
   * back to -1 leaves all four at -1, so the array is dropped.
   */
  void setSubtreeMargin(int edge, float value) {
    if (subtreeMargins == null) {
      if (value == -1.0F) {
        return;
      }
      subtreeMargins = new float[4];
      subtreeMargins[0] = -1.0F;
      subtreeMargins[1] = -1.0F;
      subtreeMargins[2] = -1.0F;
      subtreeMargins[3] = -1.0F;
    }
    subtreeMargins[edge] = value;
    // drop the array once all margins are back to the default
    if (value == -1.0F
        && subtreeMargins[0] == -1.0F
        && subtreeMargins[1] == -1.0F
        && subtreeMargins[2] == -1.0F
        && subtreeMargins[3] == -1.0F) {
      subtreeMargins = null;
    }
  }
  
}
