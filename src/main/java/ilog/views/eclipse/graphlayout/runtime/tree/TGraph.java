/*
 * Converts a graph model into a forest of TNode objects, computes tree positions for them with
 * contour paths (TPath), and writes the result back by moving the model's nodes and reshaping its
 * links. Setup goes through initFromModel, which either fills one flat graph or, for
 * BaseSubgraphData, builds one TGraph per nested subgraph. Those graphs share the node map, the
 * top layout, the progress controller and the percentages. Positioning reads maxLevel from
 * computeMaxDepth, the level arrays from computeLevelSizes and computeLevelPositions, and per-tree
 * paths built by separateSubtrees. Results reach the model through applyLayout, and percentages
 * must exist (from setupPercentages or a parent graph) before setupPlainModel reads them.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvUtil;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkClipInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.BaseSubgraphData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.NestedData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvSubgraphCorrectionInterface;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/// @cond internal
/**
 *
 * Data structures to hold Graph's nodes and links connectivity, for TreeLayout.
 *
 */
final class TGraph {
  /**
   * Layout whose parameters drive this graph; for a nested subgraph it is the layout obtained from
   * getSubgraphTreeLayout, while topLayout stays the outermost one used for step notification,
   * subgraph layouts and the correction interface.
   */
  private IlvTreeLayout layout;
  private IlvTreeLayout topLayout;
  private IlvGraphModel graphModel;
  /**
   * Node slots, with nodeCount telling how many are filled; the array can be longer because
   * createNodes skips fixed nodes and allocateNodes adds free slots. Roots are expected first:
   * rootNodes, positionRoots and computeLevelPositions stop at the first node that has a parent.
   */
  private TNode[] nodes;
  private int nodeCount;
  /**
   * Maps model node objects to their TNode; child graphs built in buildSubgraphs receive this same
   * map, so getNodeOf can return nodes held by any graph of the hierarchy.
   */
  private HashMap nodeMap;
  /**
   * TNodes standing for the subgraphs contained directly in this graph, filled by buildSubgraphs
   * and read by subgraphIterator; it stays null for a plain model.
   */
  private TNode[] subgraphRoots;
  /**
   * Extra node without user object placed in slot 0 when the layout asks for an invisible root;
   * nodes whose parent equals this field are reported to the layout as roots.
   */
  private TNode invisibleRoot;
  /**
   * Largest extent per level along the layout axis and the resulting level coordinates, sized
   * maxLevel + 1; both exist only from computeLevelSizes until the end of computeLevelPositions.
   */
  private float[] levelSizes;
  private float[] levelPositions;
  /**
   * Optional per-level row padding read by alignSubtrees in radial mode; levels past maxLevel fall
   * back to the spacing.
   */
  private float[] stepSizes;
  private boolean alignmentEnabled;
  private boolean radial;
  private boolean forceStraight;
  private boolean reversed;
  private int orientation;
  private int alignmentMode;
  /**
   * Spacing arrays are indexed by axis 0 or 1; their setters reduce the axis modulo 2 and raise
   * any value of 2 or less to 2.
   */
  private float[] spacing;
  private float[] subgraphSpacing;
  private float[] childSpacing;
  private double splineRatio;
  /**
   * Fractions of the spacing: sourceFactor pads contours in alignSubtrees when alignment is off,
   * targetFactor places anchors between levels and after parents.
   */
  private float sourceFactor;
  private float targetFactor;
  private int layoutStyle;
  private IlvLinkClipInterface linkClip;
  private IlvLinkConnectionBoxInterface linkBox;
  /**
   * Arc table handed to the radial helper in applyRadialLayout, set through setBounds.
   */
  private double[] bounds;
  /**
   * Depth of the deepest tree, set by computeMaxDepth; it sizes the level arrays and bounds the
   * radial step-size lookup.
   */
  private int maxLevel;
  /**
   * Largest node size along the layout axis seen in createNodes; assignLevelSize spaces its
   * provisional levels by this value plus 10.
   */
  private float maxNodeSize;
  private TRadial radialLayout;
  /**
   * Translation along axes 0 and 1 accumulated by addOffset and applied to every node only when
   * applyPendingOffset runs.
   */
  private float[] offset;
  private boolean stepsPending;
  /**
   * Subgraph nodes replaced by mergeSingleChild, in registration order; applyPendingGraphs walks
   * it backwards.
   */
  private ArrayList reparented;
  /**
   * Progress controller and step percentages; child graphs take the parent's objects through
   * shareProgress, so the percentages set on the top graph govern every graph of the hierarchy.
   */
  private PercCompleteController progress;
  private TPercentage percentages;

  TGraph(IlvTreeLayout layout) {
    this.layout = layout;
    this.topLayout = layout;
    graphModel = null;
    nodes = null;
    invisibleRoot = null;
    // -1 marks that no nodes were built yet; getNodeCount reports it as 0.
    nodeCount = -1;
    levelSizes = null;
    levelPositions = null;
    stepSizes = null;
    alignmentEnabled = true;
    radial = false;
    forceStraight = false;
    reversed = false;
    orientation = 0;
    alignmentMode = 0;
    spacing = new float[2];
    spacing[0] = 30;
    spacing[1] = 30;
    subgraphSpacing = new float[2];
    subgraphSpacing[0] = 50;
    subgraphSpacing[1] = 50;
    childSpacing = new float[2];
    childSpacing[0] = 20;
    childSpacing[1] = 20;
    splineRatio = 1.0;
    sourceFactor = 0.3f;
    targetFactor = 0.45f;
    maxLevel = 0;
    maxNodeSize = 0;
    layoutStyle = 0;
    radialLayout = null;
    linkClip = null;
    linkBox = null;
    progress = new PercCompleteController();
    bounds = null;
    offset = new float[2];
    stepsPending = false;

    nodeMap = new HashMap();

    // Called after every default is assigned so that the layout's configuration can replace them;
    // moving it earlier would let these defaults overwrite its settings.
    layout.configureGraph(this);
  }

  //-------------------------------------------

  void reset() {
    // Drops the per-run model, node and level data and releases the radial helper; nodeMap,
    // invisibleRoot and all settings are kept.
    graphModel = null;
    nodes = null;
    levelSizes = null;
    levelPositions = null;

    if (radialLayout != null)
      radialLayout.release();
    radialLayout = null;
  }

  /**
   * Shares the progress controller and the percentages of the argument "source".
   */
  private void shareProgress(TGraph source) {
    progress = source.progress;
    percentages = source.percentages;
  }

  //-------------------------------------------

  void initFromModel(IlvGraphModel model) {
    // Subgraph data gets one TGraph per nested subgraph; any other model is read as a single flat
    // graph.
    if (model instanceof BaseSubgraphData) {
      initFromSubgraphData((BaseSubgraphData) model);
    } else {
      setupPlainModel(model);
    }
  }

  /**
   * Builds the subgraph hierarchy from the hierarchy root and connects the intergraph links.
   */
  void initFromSubgraphData(BaseSubgraphData model) {
    // composites collects, for each hierarchy node object, the TGraph holding its contents;
    // buildSubgraphs must fill it completely before connectIntergraphLinks looks up the graph
    // where each link's ends meet.
    Object root = model.getHierarchyRoot();
    HashMap composites = new HashMap();
    buildSubgraphs(model, root, composites);
    connectIntergraphLinks(model, composites);
  }

  /**
   * Recursively builds this subgraph and the subgraphs contained in it and stores the
   * tree nodes that hold them.
   * Used by {@link #initFromSubgraphData(ilog.views.eclipse.graphlayout.runtime.internalutil.BaseSubgraphData)}.
   */
  void buildSubgraphs(BaseSubgraphData model, Object ownerNode, HashMap composites) {
    // Registered before the recursion so every nesting level can be found in composites. The
    // filter restricts the model to the contents of ownerNode, and setupPlainModel must run before
    // the loop because getNodeOf(leaf) needs the TNode it creates.
    composites.put(ownerNode, this);
    model.setFilter(ownerNode);
    setupPlainModel(model);

    ArrayList leafNodes = new ArrayList();
    for (Enumeration en = model.getSubgraphs(ownerNode); en.hasMoreElements(); ) {
      Object leaf = en.nextElement();
      IlvGraphModel subgraphModel = model.getOriginalSubgraphModel(leaf);
      // Each subgraph layout is pointed at the whole subgraph data; applyLayoutRecursive later
      // hands it back its original model.
      IlvTreeLayout subgraphLayout = topLayout.getSubgraphTreeLayout(subgraphModel, true);
      subgraphLayout.setGraphModel(model);
      TNode child = getNodeOf(leaf);
      leafNodes.add(child);

      TGraph childTGraph = new TGraph(subgraphLayout); // it gets initialized afterwards
      // The child takes the shared node map, the top layout and the progress objects, and is
      // configured by the top layout, before it builds its own contents.
      childTGraph.nodeMap = nodeMap;
      childTGraph.topLayout = topLayout;
      childTGraph.shareProgress(this);
      child.setSubgraph(childTGraph);
      topLayout.configureGraph(childTGraph);

      // The recursion moves the model filter to leaf; afterwards this loop only uses its
      // enumeration and the shared node map, so the changed filter does not affect it.
      childTGraph.buildSubgraphs(model, leaf, composites);
    }

    subgraphRoots = (TNode[]) leafNodes.toArray(new TNode[leafNodes.size()]);
  }

  /**
   * Initializes this TGraph from the given model.
   */
  void setupPlainModel(IlvGraphModel model) {
    nodes = null;
    graphModel = model;
    // The layout is this graph's own one; its link clip and connection box interfaces stay in
    // fields for the geometry and the routing.
    IlvTreeLayout layout = getLayout();
    linkClip = layout.getLinkClipInterface();
    linkBox = layout.getLinkConnectionBoxInterface();

    int nodeCount = model.getNodesCount();
    int linkCount = model.getLinksCount();
    // One extra slot for the invisible root, which createNodes puts in slot 0.
    if (layout.isInvisibleRootUsed()) {
      nodeCount++;
    }

    // The step counts one point per model node and per model link, matching the addPoints calls in
    // createNodes and createLinks; percentages must already exist at this point.
    progress.startStep(percentages.initPercent, nodeCount + linkCount);

    // Sized for every model node; fixed nodes skipped by createNodes leave null slots after
    // nodeCount.
    nodes = new TNode[nodeCount];
    createNodes();
    createLinks();

    if (isRadial()) {
      // A positive maximum angle in degrees is converted to radians for the radial helper, for
      // example 180 gives about 3.14; zero or a negative setting leaves 0.
      int maxAngle = layout.getMaxChildrenAngle();
      float radians = 0;
      if (maxAngle > 0) {
        radians = (float) IlvUtil.degreesToRadians(maxAngle);
        if (radians < 0) radians += 6.283F;
      }
      radialLayout = new TRadial(this, radians);
    }

    // Sorting only records an order value in each node; the array keeps its sequence.
    if (layout.getNodeComparator() != null) {
      sortNodes(layout.getNodeComparator());
    }

    notifyStep();
  }

  /**
   * Enlarges the node list by "cnt" free positions for newly created nodes.
   */
  void allocateNodes(int cnt) {
    // Existing entries keep their slots and the new ones start as null; 5 slots and cnt 3 give 8,
    // filled later by addNode or replaceNode starting at nodeCount.
    if (nodes == null) {
      nodes = new TNode[cnt];
    } else {
      TNode[] newNodes = new TNode[nodes.length + cnt];
      for (int i = 0; i < nodes.length; i++) {
        newNodes[i] = nodes[i];
      }
      nodes = newNodes;
    }
  }

  /**
   * Creates a new TNode without user object and appends it to the node list.
   */
  TNode addNode() {
    // Needs a free slot at nodeCount, normally obtained through allocateNodes; without one the
    // store throws ArrayIndexOutOfBoundsException.
    TNode node = new TNode(null);
    nodes[nodeCount++] = node;
    return node;
  }

  /**
   * Populates the "nodes" list from the nodes of the graph model.
   */
  private void createNodes() {
    IlvGraphModel model = getGraphModel();
    IlvTreeLayout layout = getLayout();

    Enumeration en = model.getNodes();
    boolean isPreserveFixed = layout.isPreserveFixedNodes();
    // Sizes are read along the layout axis, which is the orientation modulo 2.
    int sizeIndex = getAxis();
    int globalAlign = layout.getGlobalAlignment();
    boolean doAlign = isAlignmentEnabled();

    boolean incremental = layout.isIncrementalMode();

    // Set when any node reports an associate, which triggers the second pass that links associate
    // parents to their children.
    boolean hasAssociates = false;
    // Counting restarts at 0, so the invisible root, when used, takes slot 0 ahead of every model
    // node.
    nodeCount = 0;

    if (layout.isInvisibleRootUsed()) {
      TNode nd = new TNode(null);
      nodes[nodeCount++] = nd;
      invisibleRoot = nd;
      if (maxNodeSize < nd.getSize(sizeIndex)) {
        maxNodeSize = nd.getSize(sizeIndex);
      }
    }

    // Outside incremental mode each node starts one unit past the previous node's right edge on
    // both axes, so no two nodes start at the same place; a node ending at 41 puts the next one at
    // 42.
    float leftBound = 0;
    float upperBound = 0;

    while (en.hasMoreElements()) {
      Object o = en.nextElement();
      progress.addPoints(1);

      // A skipped fixed node gets no TNode and no map entry, so getNodeOf returns null for it and
      // createLinks and the routing ignore the links touching it.
      if (isPreserveFixed && layout.isFixed(o)) continue;

      TNode nd = new TNode(o);
      nodes[nodeCount++] = nd;
      TNodeParameters.applySubtreeMargins(layout, o, nd);
      nodeMap.put(o, nd);

      // Orientations 0 and 3 swap the fixed size here and further down also exchange alignments 10
      // and 12 and the east and west neighbors.
      if (getOrientation() == 0 || getOrientation() == 3) {
        nd.swapFixedSize();
      }

      setNodeGeometry(o, nd);

      if (!incremental) {
        nd.setMinCoordinate(0, leftBound + 1);
        nd.setMinCoordinate(1, upperBound + 1);
        leftBound = nd.getRightEdge(0);
        upperBound = nd.getRightEdge(1);
      }

      if (maxNodeSize < nd.getSize(sizeIndex)) {
        maxNodeSize = nd.getSize(sizeIndex);
      }

      Object eastNode = layout.getEastNeighbor(o);
      Object westNode = layout.getWestNeighbor(o);
      // The child capacity covers both link directions, up to two neighbors and every associate,
      // since each of these may add a child entry.
      int inCount = model.getLinksToCount(o);
      int outCount = model.getLinksFromCount(o);
      nd.setCounts(inCount, outCount);

      int neighbors = 0;
      if (eastNode != null) neighbors++;
      if (westNode != null) neighbors++;

      for (Enumeration en2 = layout.getAssociates(o); en2.hasMoreElements(); ) {
        hasAssociates = true;
        en2.nextElement();
        neighbors++;
      }

      nd.allocateChildren(inCount + outCount + neighbors);
      nd.setPreferredWeight(layout.getRootPreference(o));

      // A global alignment of 99 selects each node's own alignment; any other global value applies
      // to all nodes.
      int alignment = (globalAlign == 99)
                      ? layout.getAlignment(o)
                      : globalAlign;

      if (getOrientation() == 0 || getOrientation() == 3) {
        if (alignment == 10) {
          alignment = 12;
        } else if (alignment == 12) {
          alignment = 10;
        }
        Object tmp = eastNode;
        eastNode = westNode;
        westNode = tmp;
      }

      // The alignment modes that have something to do with the size of the nodes,
      // do not apply if the following option is set:
      if (doAlign && (alignment == 10 ||
                      alignment == 12 ||
                      alignment == 13 ||
                      alignment == 11)) {
        alignment = 0;
      }

      // The node state holds the alignment later read by computeParentPosition; the type holds the
      // child alignment.
      nd.setState(alignment);
      nd.setType(layout.getChildAlignment(o));

      // Neighbor pairs become mutual children and fill neighbor slots: the east node takes slot 1
      // of this node and this node slot 0 of it, and the west case mirrors that. A pair forms only
      // when the other node is already in the map, so it depends on creation order.
      if (eastNode != null) {
        TNode nd2 = getNodeOf(eastNode);
        if (nd2 != null) {
          nd.addChild(nd2);
          nd.setNeighbor(1, nd2);
          nd2.addChild(nd);
          nd2.setNeighbor(0, nd);
        }
      }
      if (westNode != null) {
        TNode nd2 = getNodeOf(westNode);
        if (nd2 != null) {
          nd.addChild(nd2);
          nd.setNeighbor(0, nd2);
          nd2.addChild(nd);
          nd2.setNeighbor(1, nd);
        }
      }
      notifyStep();
    }

    // Adds Virtual Neighbor Connectivity
    if (hasAssociates) {
      // A second pass is needed because an associate parent can be created after its child; both
      // ends must exist before they are linked.
      en = model.getNodes();
      while (en.hasMoreElements()) {
        Object o = en.nextElement();
        TNode vrChild = getNodeOf(o);
        if (vrChild == null) continue;

        Object o2 = layout.getAssociateParent(o);
        if (o2 == null) continue;

        TNode vrParent = getNodeOf(o2);
        if (vrParent == null) continue;

        // The child becomes a virtual child, which arrangeSubtree follows, and also an ordinary
        // child entry.
        vrParent.addVirtualChild(vrChild);
        vrParent.addChild(vrChild);
      }
    }
  }

  // -------------------------------------------

  /**
   * Connects the tree nodes of the two ends of each link of the graph model.
   */
  private void createLinks() {
    IlvGraphModel model = getGraphModel();
    IlvGraphLayout layout = getLayout();

    Enumeration en = model.getLinks();
    // Fixed links are skipped only when the layout preserves fixed links.
    boolean isPreserveFixed = layout.isPreserveFixedLinks();

    while (en.hasMoreElements()) {
      Object o = en.nextElement();
      progress.addPoints(1);
      if (isPreserveFixed && layout.isFixed(o)) continue;

      TNode nd1 = getNodeOf(model.getFrom(o));
      TNode nd2 = getNodeOf(model.getTo(o));
      // Links with an end that has no TNode, and self-loops, are left out; each remaining link
      // adds a child entry in both directions, so which end acts as parent is not decided here.
      if (nd1 != null && nd2 != null && nd1 != nd2) {
        nd1.addChild(nd2);
        nd2.addChild(nd1);
        notifyStep();
      }
    }
  }

  /**
   * Initializes the geometrical parameters of the given tree node.
   */
  void setNodeGeometry(Object obj, TNode nd) {
    // The bounding box is always the second rectangle; the first one comes from the connection box
    // interface when one is set.
    IlvRect bbox = getGraphModel().boundingBox(obj);

    float[] tanOff = null;
    IlvRect fixedSize;
    // With a connection box, tangential offsets are read for the side values 4, 8, 1 and 2; the
    // array is built only when one of them is nonzero, so null means no offsets.
    if (linkBox != null) {
      fixedSize = getNodeRect(obj);
      float topSide = getTangentialOffset2(obj, 4);
      float bottomSide = getTangentialOffset2(obj, 8);
      float leftSide = getTangentialOffset2(obj, 1);
      float rightSide = getTangentialOffset2(obj, 2);

      if(topSide != 0.0f || bottomSide != 0.0f || leftSide != 0.0f || rightSide != 0.0f) {
        tanOff = new float[4];
        tanOff[0] = topSide;
        tanOff[1] = bottomSide;
        tanOff[2] = leftSide;
        tanOff[3] = rightSide;
      }
    } else {
      fixedSize = bbox;
    }

    nd.setBoundsFromRect(fixedSize, bbox, tanOff,
                         getLayout().isRespectNodeSizes(),
                         isRadial());

    // Orientation 2 mirrors the offsets along axis 0 and orientation 3 along axis 1; other
    // orientations keep them.
    switch (getOrientation()) {
    case 2:
      nd.mirrorOffsets(0);
      break;

    case 3:
      nd.mirrorOffsets(1);
      break;

    default:
      break;
    }
  }

  // -------------------------------------------

  private IlvRect getNodeRect(Object nodeObj) {
    // Subgraph data computes the box itself from the interface; any other model is passed to the
    // interface directly.
    IlvGraphModel model = getGraphModel();
    if (model instanceof BaseSubgraphData) {
      return ((BaseSubgraphData) model).getNodeBox(linkBox, nodeObj);
    } else {
      return linkBox.getBox(model, nodeObj);
    }
  }

  /**
   * Same dispatch as getNodeRect, for the tangential offset of one side.
   */
  private float getTangentialOffset2(Object nodeObj, int sideID) {
    IlvGraphModel model = getGraphModel();
    if (model instanceof BaseSubgraphData) {
      return ((BaseSubgraphData) model).getTangentialOffset(linkBox, nodeObj, sideID);
    } else {
      return linkBox.getTangentialOffset(model, nodeObj, sideID);
    }
  }

  // -------------------------------------------

  /**
   * After the original graph has been rearranged,
   * move the nodes and links to reflect this change.
   */
  void applyLayout(boolean useAnimation) throws IlvInappropriateLinkException {
    if (getGraphModel() instanceof BaseSubgraphData) {
      applyLayoutSubgraphs(useAnimation);
    } else {
      applyPlainLayout(useAnimation);
    }
  }

  /**
   * Recursive layout of subgraphs.
   */
  void applyLayoutSubgraphs(boolean useAnimation) throws IlvInappropriateLinkException {
    // Pending offsets are pushed down the whole hierarchy first so that every TNode carries its
    // final position before any model node moves.
    BaseSubgraphData model = (BaseSubgraphData) getGraphModel();
    Object root = model.getHierarchyRoot();
    // propagate offsets:
    propagateOffsets(model, root);
    applyLayoutRecursive(model, root, useAnimation);
  }

  /**
   * Recursive method called to layout the nodes and links in a subgraph.
   */
  void applyLayoutRecursive(BaseSubgraphData model,
                            Object ownerNode,
                            boolean useAnimation) throws IlvInappropriateLinkException
  {
    // Records each child layout with the original model of its subgraph, to be restored once this
    // level is done.
    HashMap children = new HashMap();

    for (Enumeration en = model.getSubgraphs(ownerNode); en.hasMoreElements();) {
      Object logicalNode = en.nextElement();
      TNode treeNode = getNodeOf(logicalNode);
      TGraph childGraph = treeNode.getSubgraph();
      IlvGraphModel subgraph = model.getOriginalSubgraphModel(logicalNode);
      children.put(childGraph.getLayout(), subgraph);
      // Children are handled before this level, so nested contents are moved before the enclosing
      // graph moves its own nodes and routes its links.
      childGraph.applyLayoutRecursive(model, logicalNode, useAnimation);
    }
    IlvSubgraphCorrectionInterface corrector = topLayout.getSubgraphCorrectionInterface();
    IlvRect oldBounds = null;
    // The old box of the subgraph node is read before anything moves, since the corrector receives
    // it along with the new state; the hierarchy root has no such box and is skipped.
    if (corrector != null && ownerNode != model.getHierarchyRoot()) {
      oldBounds =
        model.getOriginalSubgraphModel(ownerNode).boundingBox(model.getOriginal(ownerNode));
    }

    // The child recursion left the filter on a child subgraph, so it is set back to ownerNode
    // before this level is moved.
    model.setFilter(ownerNode);
    applyPlainLayout(useAnimation);
    routeSubgraphLinks(model, ownerNode, useAnimation);

    if (corrector != null && oldBounds != null) {
      Object originalOwner = model.getOriginal(ownerNode);
      IlvGraphModel origModel = model.getOriginalSubgraphModel(ownerNode);
      IlvGraphLayout helper = topLayout.getSubgraphTreeLayout(origModel, true);
      // The finally block puts the subgraph data back on the helper layout even when the corrector
      // throws.
      try {
        helper.setGraphModel(origModel);
        corrector.correct(originalOwner, helper, oldBounds, useAnimation);
      } finally {
        helper.setGraphModel(model);
      }
    }

    // Restores the original models of the child layouts and marks them as up to date
    for (Map.Entry entry : (Set<Map.Entry>) children.entrySet()) {
      // Each child layout gets its original model back and is flagged up to date in structure,
      // parameters and geometry.
      IlvGraphLayout childLayout = (IlvGraphLayout) entry.getKey();
      childLayout.setGraphModel((IlvGraphModel) entry.getValue());
      childLayout.setStructureUpToDate(true);
      childLayout.setParametersUpToDate(true);
      childLayout.setGeometryUpToDate(true);
    }
  }

  /**
   * Moves the nodes and the links between them.
   */
  void applyPlainLayout(boolean useAnimation) throws IlvInappropriateLinkException {
    IlvGraphModel model = getGraphModel();
    int nodeCount = model.getNodesCount();
    int linkCount = model.getLinksCount();
    // Node moving counts one point per node; link routing counts one per node plus three per link,
    // matching the three points added per link in routeLinkList.
    progress.startStep(percentages.moveNodesPercent, nodeCount);
    moveModelNodes(useAnimation);
    // The direct-links flag handed to the step is true when spline routing is off.
    boolean directLinks = !layout.isSplineRoutingEnabled();
    progress.startStep(percentages.routeLinksPercent, nodeCount + 3 * linkCount, directLinks);
    routeLinks(useAnimation);
  }

  /**
   * Moves the nodes of the graph model to the positions computed for their tree nodes.
   */
  void moveModelNodes(boolean useAnimation) {
    IlvGraphModel model = getGraphModel();
    if (model == null) return;
    IlvTreeLayout layout = getLayout();

    for (Enumeration en = model.getNodes(); en.hasMoreElements(); ) {
      Object o = en.nextElement();
      progress.addPoints(1);

      TNode nd = getNodeOf(o);
      if (nd == null) continue;

      // Nodes are moved to their outer corner coordinates.
      model.moveNode(o, nd.getOuterX(), nd.getOuterY(), useAnimation);
      // With no invisible root the field is null, so here every node without a parent, that is
      // each real root, is marked as a root.
      if (nd.getParent() == invisibleRoot) {
        layout.markCalcRoot(o);
      }
      notifyStep();
    }
  }

  /**
   * Reroutes all the links contained by the graph model.
   */
  private void routeLinks(boolean useAnimation) throws IlvInappropriateLinkException {
    IlvGraphModel model = getGraphModel();
    if (model == null) return;
    routeLinkList(model.getLinks(), useAnimation);
  }

  /**
   * Reroutes the links in the provided enumeration.
   */
  private void routeLinkList(Enumeration e, boolean useAnimation) throws IlvInappropriateLinkException {
    IlvGraphModel model = getGraphModel();
    IlvTreeLayout layout = getLayout();
    boolean isPreserveFixed = layout.isPreserveFixedLinks();

    // y is the layout axis and x the other one. The four values select link offset slots of a
    // node: for orientation 1, y is 1 and x is 0, giving linksIn 2, linksOff 3, linksUsed 0 and
    // linksOtherOff 1.
    int y = getAxis();
    int x = 1 - y; // the other
    int linksIn = 2 * y;
    int linksOff = linksIn + 1;
    int linksUsed = 2 * x;
    int linksOtherOff = linksUsed + 1;

    int globalLinkStyle = layout.getGlobalLinkStyle();

    // Points and arrays are allocated once and reused for every link; the clip buffers exist only
    // when a clip interface is set.
    IlvPoint startLinkP = new IlvPoint();
    IlvPoint endLinkP = new IlvPoint();
    IlvPoint[] bends = new IlvPoint[2];
    bends[0] = new IlvPoint();
    bends[1] = new IlvPoint();

    float[] startLinkCoords = new float[2];
    float[] endLinkCoords = new float[2];

    IlvPoint startLinkTgt = null;
    IlvPoint endLinkTgt = null;
    IlvRect sizeum = null;
    if (linkClip != null) {
      startLinkTgt = new IlvPoint();
      endLinkTgt = new IlvPoint();
      sizeum = new IlvRect();
    }

    double[] savedFrom = new double[2];
    double[] savedTo = new double[2];
    double[] util1 = new double[4];

    int layoutStyle = getLayoutStyle();
    // Layout style 3 needs each child's index among its siblings to spread link starts further
    // down.
    if (layoutStyle == 3) {
      initChildIndices();
    }
    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      boolean nonTreeLink = false;
      // Three progress points are added for each link even when it is skipped, keeping the step
      // total exact.
      progress.addPoints(3);
      if (isPreserveFixed && layout.isFixed(o)) continue;

      TNode fromTgt = getNodeOf(model.getFrom(o));
      TNode toTgt = getNodeOf(model.getTo(o));
      if (fromTgt == null || toTgt == null) continue;

      TNode parent = null;
      TNode child = null;
      float[] pp = null;
      float[] cp = null;

      // A tree link is recognized through getSibling: when the from node's value is the to node,
      // the to node acts as parent and the link is backward; the opposite case is forward;
      // anything else is a non-tree link. pp and cp then point at the coordinate array of the
      // parent end and of the child end.
      if (fromTgt.getSibling() == toTgt) {
        parent = toTgt;
        child = fromTgt;
        pp = endLinkCoords;
        cp = startLinkCoords;
        layout.markCalcBackwardTreeLink(o);
      } else if (toTgt.getSibling() == fromTgt) {
        parent = fromTgt;
        child = toTgt;
        pp = startLinkCoords;
        cp = endLinkCoords;
        layout.markCalcForwardTreeLink(o);
      } else {
        nonTreeLink = true;
        layout.markCalcNonTreeLink(o);
      }

      // Get the actual style of the link
      int linkStyle = layout.getLinkStyle(o);
      // A global link style other than 99 overrides the style of each link.
      if (globalLinkStyle != 99)
        linkStyle = globalLinkStyle;

      // Style 0 leaves the link's shape untouched and skips the step notification.
      if (linkStyle == 0) {
        continue;

      } else {
        // Style 2 is reduced to style 1 in force-straight or radial mode.
        if (linkStyle == 2 &&
            (isForceStraight() || isRadial())) {
          linkStyle = 1;
        }
        // Non-tree links are reshaped, as a clipped straight segment, only when the layout asks
        // for straight non-tree links; otherwise they keep their shape.
        if (nonTreeLink) {
          if (layout.isNonTreeLinksStraight()) {
            int routingStyle = 1;
            clipLinkEnds(fromTgt, toTgt, startLinkCoords, endLinkCoords,
                         savedFrom, savedTo, util1);

            // Connect to the nodes
            startLinkP.move(startLinkCoords[0], startLinkCoords[1]);
            endLinkP.move(endLinkCoords[0], endLinkCoords[1]);
            if (linkClip != null)
              clipLinkToNodes(o, fromTgt, toTgt, startLinkP, null, 0, endLinkP,
                              startLinkTgt, endLinkTgt, sizeum);
            ReshapeLinkUtil.reshapeLink(model, layout, o,
                                        routingStyle, startLinkP, null, 0, 0,
                                        endLinkP, useAnimation);
          }
          continue;
        }

        // The parent takes the alignment state of its auxiliary node
        if (parent.getCounterpart() != null)
          parent.setState(parent.getCounterpart().getState());

        // A special or type D parent, or a virtual-child relation, forces style 2.
        if (parent.isSpecialType() || parent.isTypeD() || parent.isVirtualChild(child))
          linkStyle = 2;

        // The raw end points come from one of four cases: a clipped center line, a link between
        // neighbors, a bent link, or a direct link between facing sides.
        if (shouldStraighten(linkStyle, parent, child)) {
          clipLinkEnds(fromTgt, toTgt, startLinkCoords, endLinkCoords,
                       savedFrom, savedTo, util1);

        } else if (parent.isNeighbor(child)) {
          // Neighbors are joined across their facing sides on axis x; the shared coordinate on
          // axis y comes from the smaller node so the line stays within both. From edges 0 to 40
          // and to edges 60 to 100 give a start at 40 and an end at 60.
          float fromX, toX;

          if (fromTgt.getCenter(x) < toTgt.getCenter(x)) {
            startLinkCoords[x] = fromTgt.getRightEdge(x);
            endLinkCoords[x] = toTgt.getMinCoordinate(x);
            fromX = fromTgt.getLinkOffset(linksOff);
            toX = toTgt.getLinkOffset(linksIn);
          } else {
            startLinkCoords[x] = fromTgt.getMinCoordinate(x);
            endLinkCoords[x] = toTgt.getRightEdge(x);
            fromX = fromTgt.getLinkOffset(linksIn);
            toX = toTgt.getLinkOffset(linksOff);
          }

          if (fromTgt.getSize(y) < toTgt.getSize(y)) {
            startLinkCoords[y] = fromTgt.getCenter(y) + fromX;
          } else {
            startLinkCoords[y] = toTgt.getCenter(y) + toX;
          }
          endLinkCoords[y] = startLinkCoords[y];

        } else if (needsBend(linkStyle, parent, child)) {
          // For a bent link the parent end sits on the parent's side facing the child along y and
          // the child end on the child's side facing the parent along x; the bend added later
          // joins them at a corner.
          float endX;
          if (parent.getCenter(y) < child.getCenter(y)) {
            pp[y] = parent.getRightEdge(y);
            endX = fromTgt.getLinkOffset(linksOtherOff);
          } else {
            pp[y] = parent.getMinCoordinate(y);
            endX = fromTgt.getLinkOffset(linksUsed);
          }

          float toX;
          if (parent.getCenter(x) + endX < child.getCenter(x)) {
            cp[x] = child.getMinCoordinate(x);
            toX = child.getLinkOffset(linksIn);
          } else {
            cp[x] = child.getRightEdge(x);
            toX = child.getLinkOffset(linksOff);
          }
          pp[x] = parent.getCenter(x) + endX;
          cp[y] = child.getCenter(y) + toX;

        } else {   // Direct or Orthogonal
          // Direct or orthogonal links leave the facing sides of both nodes along y; the end
          // coordinate on x follows the to node's center plus its offset.
          float fromX, toX;
          if (fromTgt.getCenter(y) < toTgt.getCenter(y)) {
            startLinkCoords[y] = fromTgt.getRightEdge(y);
            endLinkCoords[y] = toTgt.getMinCoordinate(y);
            fromX = fromTgt.getLinkOffset(linksOtherOff);
            toX = toTgt.getLinkOffset(linksUsed);
          } else {
            startLinkCoords[y] = fromTgt.getMinCoordinate(y);
            endLinkCoords[y] = toTgt.getRightEdge(y);
            fromX = fromTgt.getLinkOffset(linksUsed);
            toX = toTgt.getLinkOffset(linksOtherOff);
          }

          endLinkCoords[x] = toTgt.getCenter(x) + toX;

          // With the repeat layout style, the links leaving the same parent
          // are spread along the side of the parent.
          TNode auxAngleChildParent = parent;
          if (parent.getCounterpart() != null) {
            auxAngleChildParent = parent.getCounterpart();
          }
          // Children that are only neighbors are not counted when spreading.
          int auxAngleChilds = auxAngleChildParent.getChildCount();
          if (auxAngleChildParent.getNeighbor(0) != null)
            auxAngleChilds--;
          if (auxAngleChildParent.getNeighbor(1) != null)
            auxAngleChilds--;

          if (layoutStyle == 3 &&
              auxAngleChilds > 0) {
            float centerX = fromTgt.getCenter(x) + fromX;
            float space = Math.min(centerX - fromTgt.getMinCoordinate(x), fromTgt.getRightEdge(x) - centerX);

            // We have to check for the cases where the space is negative
            if (space < 0) space = 0;
            // The start is spread over the span around the center that fits within the node:
            // center 100 with edges 80 and 130 gives space 20, and with three children the indices
            // 0, 1 and 2 start at 90, 100 and 110.
            startLinkCoords[x] = centerX - space + 2 * space * ((float) (child.getIndex() + 1) / (auxAngleChilds + 1));

          } else {
            startLinkCoords[x] = fromTgt.getCenter(x) + fromX;
          }
        }

        // Connects the links to the neighbors of the parent of the child
        if (parent.isTypeD() || parent.isVirtualChild(child)) {
          // The child end along y is then taken from the smaller node of the neighbor pair of the
          // child's parent, only when both neighbors exist.
          TNode gParent = child.getParent();
          TNode leftNode = gParent.getNeighbor(0);
          TNode rightNode = gParent.getNeighbor(1);
          if (leftNode != null && rightNode != null) {
            float leftX, rightX;
            if (leftNode.getCenter(x) < rightNode.getCenter(x)) {
              leftX = leftNode.getLinkOffset(linksOff);
              rightX = rightNode.getLinkOffset(linksIn);
            } else {
              leftX = leftNode.getLinkOffset(linksIn);
              rightX = rightNode.getLinkOffset(linksOff);
            }
            if (leftNode.getSize(y) < rightNode.getSize(y)) {
              cp[y] = leftNode.getCenter(y) + leftX;
            } else
              cp[y] = rightNode.getCenter(y) + rightX;
          }
        }

        startLinkP.x = startLinkCoords[0];
        startLinkP.y = startLinkCoords[1];
        endLinkP.x = endLinkCoords[0];
        endLinkP.y = endLinkCoords[1];

        // The single bend takes the parent end's coordinate on axis x and the child end's
        // coordinate on axis y, which yields one corner.
        if (needsBend(linkStyle, parent, child)) {
          if (y == 0) {
            bends[0].y = pp[1];
            bends[0].x = cp[0];
          } else {
            bends[0].x = pp[0];
            bends[0].y = cp[1];
          }

          if (linkClip != null) {
            clipLinkToNodes(o, fromTgt, toTgt, startLinkP, bends, 1,
                            endLinkP, startLinkTgt, endLinkTgt, sizeum);
          }
          ReshapeLinkUtil.reshapeLink(model, layout, o,
                                      linkStyle, startLinkP, bends, 0,
                                      1, endLinkP, useAnimation);

        } else if (!isRadial() && !isForceStraight() &&
                   !parent.isNeighbor(child) &&
                   linkStyle == 2) {
          // Style 2 outside radial and force-straight modes gets two bends, copies of both ends
          // moved to the child's anchor on axis y, so the route has three segments.
          bends[0].x = startLinkP.x;
          bends[0].y = startLinkP.y;
          bends[1].x = endLinkP.x;
          bends[1].y = endLinkP.y;

          // Moves both bends to the anchor of the child
          float bLoc = child.getAnchor(y);
          if (getAxis() == 0) {
            bends[0].x = bLoc;
            bends[1].x = bLoc;

          } else {
            bends[0].y = bLoc;
            bends[1].y = bLoc;
          }

          if (linkClip != null) {
            clipLinkToNodes(o, fromTgt, toTgt, startLinkP, bends, 2,
                            endLinkP, startLinkTgt, endLinkTgt, sizeum);
          }
          ReshapeLinkUtil.reshapeLink(model, layout, o, linkStyle, startLinkP,
                                      bends, 0, 2, endLinkP, useAnimation);
        } else if (isRadial() || isForceStraight() ||
                   layout.hasLinkClipInterface() ||
                   parent.isNeighbor(child) || linkStyle == 1) {
          // A parent with a counterpart routes through one bend placed at the farthest edge of
          // that counterpart and its neighbors along y: the largest edge for orientations other
          // than 2 and 3, the smallest for those two.
          if (!parent.isNeighbor(child) && parent.getCounterpart() != null) {
            TNode aux = parent.getCounterpart();
            float xpos;
            if (getOrientation() != 2 &&
                getOrientation() != 3) {
              xpos = aux.getRightEdge(y);
              if (aux.getNeighbor(0) != null)
                xpos = Math.max(xpos, aux.getNeighbor(0).getRightEdge(y));
              if (aux.getNeighbor(1) != null)
                xpos = Math.max(xpos, aux.getNeighbor(1).getRightEdge(y));

            } else {
              xpos = aux.getMinCoordinate(y);
              if (aux.getNeighbor(0) != null)
                xpos = Math.min(xpos, aux.getNeighbor(0).getMinCoordinate(y));
              if (aux.getNeighbor(1) != null)
                xpos = Math.min(xpos, aux.getNeighbor(1).getMinCoordinate(y));
            }
            bends[0].x = startLinkP.x;
            bends[0].y = startLinkP.y;
            if (y == 0) {
              bends[0].x = xpos;
            } else {
              bends[0].y = xpos;
            }

            int routingStyle = 3;
            if (linkClip != null) {
              clipLinkToNodes(o, fromTgt, toTgt, startLinkP, bends, 1,
                              endLinkP, startLinkTgt, endLinkTgt, sizeum);
            }
            ReshapeLinkUtil.reshapeLink(model, layout, o, routingStyle,
                                        startLinkP, bends, 0, 1, endLinkP,
                                        useAnimation);

          } else { // A main link
            // Remaining cases are drawn as one straight segment, clipped first when a clip
            // interface is set.
            int routingStyle = 1;

            if (linkClip != null) {
              clipLinkToNodes(o, fromTgt, toTgt, startLinkP, null, 0, endLinkP,
                              startLinkTgt, endLinkTgt, sizeum);
            }
            ReshapeLinkUtil.reshapeLink(model, layout, o,
                                        routingStyle, startLinkP, null, 0, 0,
                                        endLinkP, useAnimation);
          }
        }
      }
      // Only links that were not skipped reach this notification.
      notifyStep();
    }
  }

  /**
   * Routes the links that the subgraph data lists for ownerNode with these flags, after
   * applyPlainLayout routed the links visible under the filter.
   */
  private void routeSubgraphLinks(BaseSubgraphData model, Object ownerNode, boolean useAnimation)
      throws IlvInappropriateLinkException {
    routeLinkList(model.getLinks(ownerNode, false, true), useAnimation);
  }

  /**
   * Clips the line that goes between the centers of both nodes, so it connects to each node borders.
   * "fromCoords" and "toCoords" will hold the calculated points at the end of the call.
   */
  private void clipLinkEnds(
    TNode from, TNode to,
    float[] fromCoords, float[] toCoords,
    double[] tempFrom, double[] tempTo, double[] tempClip)
  {
    // The start comes from clipping the segment between both port centers with the from node's
    // bounds, read back from tempFrom.
    tempFrom[0] = from.getPortCenter(0);
    tempFrom[1] = from.getPortCenter(1);
    tempTo[0] = to.getPortCenter(0);
    tempTo[1] = to.getPortCenter(1);
    tempClip[0] = from.getMinCoordinate(0);
    tempClip[1] = from.getRightEdge(0);
    tempClip[2] = from.getMinCoordinate(1);
    tempClip[3] = from.getRightEdge(1);
    LayoutUtil.Clip(tempFrom, tempTo, tempClip);
    fromCoords[0] = (float) tempFrom[0];
    fromCoords[1] = (float) tempFrom[1];

    // Then, clip the end
    tempFrom[0] = from.getCenter(0);
    tempFrom[1] = from.getCenter(1);
    tempClip[0] = to.getMinCoordinate(0);
    tempClip[1] = to.getRightEdge(0);
    tempClip[2] = to.getMinCoordinate(1);
    tempClip[3] = to.getRightEdge(1);
    LayoutUtil.Clip(tempTo, tempFrom, tempClip);
    toCoords[0] = (float) tempTo[0];
    toCoords[1] = (float) tempTo[1];
  }

  /**
   * Corrects the source and destination points of the given link so that each point lies on the border
   * of the respective node.
   */
  private void clipLinkToNodes(Object o,
                               TNode from, TNode to,
                               IlvPoint src, IlvPoint[] bp, int numBp,
                               IlvPoint tgt,
                               IlvPoint buffer1, IlvPoint buffer2, IlvRect rect) {
    rect.x = from.getRectCoordinate(0);
    rect.y = from.getRectCoordinate(1);
    rect.width = from.getRectSize(0);
    rect.height = from.getRectSize(1);
    // The source is clipped using the first bend, or the target when there are no bends, as the
    // other point of the segment.
    buffer1.x = src.x;
    buffer1.y = src.y;
    if (numBp > 0) {
      buffer2.x = bp[0].x;
      buffer2.y = bp[0].y;
    } else {
      buffer2.x = tgt.x;
      buffer2.y = tgt.y;
    }

    IlvPoint fromPoint = getClippedPoint(rect, o, buffer1, buffer2, true);
    // The result is copied out before the buffers are reused, and src keeps its old value until
    // the end so the second clip can still use it when there are no bends.
    float fromX = fromPoint.x;
    float fromY = fromPoint.y;

    // clip the link at the destination:
    rect.x = to.getRectCoordinate(0);
    // The target is clipped using the last bend, or the unclipped source, as the other point.
    rect.y = to.getRectCoordinate(1);
    rect.width = to.getRectSize(0);
    rect.height = to.getRectSize(1);
    buffer2.x = tgt.x;
    buffer2.y = tgt.y;

    if (numBp > 0) {
      buffer1.x = bp[numBp - 1].x;
      buffer1.y = bp[numBp - 1].y;
    } else {
      buffer1.x = src.x;
      buffer1.y = src.y;
    }

    IlvPoint toPoint = getClippedPoint(rect, o, buffer2, buffer1, false);

    src.x = fromX;
    src.y = fromY;
    tgt.x = toPoint.x;
    tgt.y = toPoint.y;
  }

  /**
   * Clip the corresponding end of the link. Used by method clipLinkToNodes().
   */
  private IlvPoint getClippedPoint(IlvRect boundingBox,
                                   Object link,
                                   IlvPoint startPoint,
                                   IlvPoint endPoint,
                                   boolean fromEnd)
  {
    IlvGraphModel model = getGraphModel();
    // fromEnd selects the link's source node, otherwise its target.
    Object endNode = fromEnd ? model.getFrom(link) : model.getTo(link);

    if (model instanceof BaseSubgraphData) {
      BaseSubgraphData subModel = (BaseSubgraphData) model;
      return
        subModel.getClippedConnectionPoint(linkClip,
                                           endNode,
                                           boundingBox,
                                           link,
                                           startPoint,
                                           endPoint,
                                           fromEnd);
    } else {
      return
        linkClip.getConnectionPoint(model,
                                    endNode,
                                    boundingBox,
                                    link,
                                    startPoint,
                                    endPoint,
                                    fromEnd);
    }
  }

  /**
   * Synchronizes the set of links marked as tree-links with the layout status of the Graph.
   */
  void syncLayoutState() {
    // Reports roots and forward, backward and non-tree links to the layout the same way
    // routeLinkList does, without moving or reshaping anything.
    IlvGraphModel model = getGraphModel();
    if (model == null) return;
    IlvTreeLayout layout = getLayout();

    Enumeration en = model.getNodes();
    while (en.hasMoreElements()) {
      Object obj = en.nextElement();
      TNode tNode = getNodeOf(obj);
      if (tNode == null) continue;
      if (tNode.getParent() == invisibleRoot) {
        layout.markCalcRoot(obj);
      }
    }

    boolean isPreserveFixed = layout.isPreserveFixedLinks();
    en = model.getLinks();
    while (en.hasMoreElements()) {
      Object lnk = en.nextElement();
      if (isPreserveFixed && layout.isFixed(lnk)) continue;

      TNode fromNode = getNodeOf(model.getFrom(lnk));
      TNode toNode = getNodeOf(model.getTo(lnk));
      if (fromNode == null || toNode == null) continue;

      if (fromNode.getSibling() == toNode) {
        layout.markCalcBackwardTreeLink(lnk);
      } else if (toNode.getSibling() == fromNode) {
        layout.markCalcForwardTreeLink(lnk);
      } else layout.markCalcNonTreeLink(lnk);
    }
  }

  /**
   * Notifies a layout step to the topmost layout, if any.
   */
  void notifyStep() {
    IlvGraphLayout topLayout = getTopLayout();
    if (topLayout != null) {
      topLayout.callLayoutStepPerformedIfNeeded();
    }
  }

  // ----------- Subgraph - related part

  /**
   * Recomputes the bounds of the reparented subgraph nodes, the last registered first.
   */
  void applyPendingGraphs() {
    int cnt = getReparentedCount();
    // Walks from the last registered node to the first, so subgraph nodes registered by deeper
    // calls of mergeSingleChild are sized before earlier ones; layoutSubgraphNode runs on the
    // subgraph each node holds.
    for (int i = cnt - 1; i >= 0; i--) {
      TNode nd = getReparented(i);
      TGraph cls = nd.getSubgraph();
      cls.layoutSubgraphNode(nd);
    }
  }

  /**
   * Gives the subgraph node the bounds of this graph's nodes plus the subgraph margins and clears
   * this graph's pending offset, so it must be called on the graph held by nd.
   */
  void layoutSubgraphNode(TNode nd) {
    IlvRect box = getSubgraphRect(nd.getUserObject());
    nd.setBoundsFromRect(box, box, null,
                         getLayout().isRespectNodeSizes(),
                         isRadial());
    clearOffset();
  }

  /**
   * Resizes each subgraph node while keeping its center where it was.
   */
  void relayoutSubgraphs() {
    for (int i = 0; i < getNodeCount(); i++) {
      TNode nd = getNode(i);
      TGraph lower = nd.getSubgraph();
      if (lower != null) {
        float px = nd.getCenter(0);
        float py = nd.getCenter(1);
        lower.layoutSubgraphNode(nd);
        nd.setCenter(0, px);
        nd.setCenter(1, py);
      }
    }
    clearOffset();
  }

  /**
   * Margins 1 and 4 move the corner; width grows by margins 1 and 2 and height by 4 and 8. x 10
   * and width 100 with margins 5 and 7 give x 5 and width 112. With no nodes a zero rectangle at
   * the origin is grown.
   */
  private IlvRect getSubgraphRect(Object subgraphObject) {
    BaseSubgraphData model = (BaseSubgraphData) getGraphModel();
    IlvRect box = computeBoundsOfNodes();
    if (box == null) {
      box = new IlvRect();
    }
    box.x -= model.getSubgraphMargin(subgraphObject, 1);
    box.y -= model.getSubgraphMargin(subgraphObject, 4);
    box.width += model.getSubgraphMargin(subgraphObject, 1)
             + model.getSubgraphMargin(subgraphObject, 2);
    box.height += model.getSubgraphMargin(subgraphObject, 4)
              + model.getSubgraphMargin(subgraphObject, 8);
    return box;
  }

  /**
   * Union of the outer rectangles of all nodes; null when the graph has none.
   */
  private IlvRect computeBoundsOfNodes() {
    IlvRect bounds = null;
    for (int i = 0; i < getNodeCount(); i++) {
      TNode nd = getNode(i);

      float nx = nd.getOuterX();
      float ny = nd.getOuterY();
      float nw = nd.getRectSize(0);
      float nh = nd.getRectSize(1);

      if (bounds == null) {
        bounds = new IlvRect(nx, ny, nw, nh);
      } else {
        bounds.add(nx, ny);
        bounds.add(nx + nw, ny + nh);
      }
    }
    return bounds;
  }

  /**
   * Applies this graph's own pending offset first, then recurses into each subgraph through the
   * shared node map.
   */
  private void propagateOffsets(BaseSubgraphData model, Object ownerNode) {
    applyPendingOffset();
    for (Enumeration en = model.getSubgraphs(ownerNode);
         en.hasMoreElements(); ) {
      Object childNode = en.nextElement();
      TNode child = getNodeOf(childNode);
      TGraph childGraph = child.getSubgraph();
      childGraph.propagateOffsets(model, childNode);
    }
  }

  private void applyPendingOffset() {
    // Nothing to do when both components are zero.
    if (offset[0] == 0 && offset[1] == 0) return;
    int cnt = getNodeCount();
    for (int i = 0; i < cnt; i++) {
      TNode nd = getNode(i);
      nd.translate(0, offset[0]);
      nd.translate(1, offset[1]);
    }
    clearOffset();
  }

  /**
   * Offsets add up until applyPendingOffset consumes them; index is 0 or 1.
   */
  void addOffset(int index, float delta) {
    offset[index] += delta;
  }

  private void clearOffset() {
    offset[0] = 0;
    offset[1] = 0;
  }

  // ------------------------------------------

  boolean isStepsPending() {
    return stepsPending;
  }

  void setStepsPending(boolean pending) {
    stepsPending = pending;
  }

  // ------------------------------------------

  void prepareSubgraphs() {
    // Subgraph nodes without real children are candidates for merging with the single root of
    // their subgraph.
    int cnt = getNodeCount();
    for (int i = 0; i < cnt; i++) {
      TNode nd = getNode(i);
      if (nd.getSubgraph() != null) {
        if (!nd.realChildrenIterator().hasNext()) {
          mergeSingleChild(this, nd);
        }
      }
    }
    // This graph itself is excluded from the subgraph count, which together with the flattened
    // count sets the progress step estimate.
    int realSteps = countSubgraphs() - 1;
    int flatSteps = ((BaseSubgraphData) getGraphModel()).getFlattenedSubgraphsCount();
    progress.setStepEstimation(scalePercentages(flatSteps, realSteps));
  }

  static void mergeSingleChild(TGraph context, TNode nd) {
    // only merges if nd is not the root
    boolean simple = (nd.getParent() != null);
    // Merging is simple only when nd has a parent, the subgraph has exactly one root and that root
    // has no parent; the loop stops as soon as a second root shows up.
    TGraph subgraph = nd.getSubgraph();
    TNode child = null;
    for (TNodeIterator it = subgraph.rootNodes(); it.hasNext() && simple;) {
      if (child == null) {
        child = it.next();
      } else {
        simple = false;
      }
    }
    if (child == null) simple = false;
    if (child != null && child.getParent() != null) simple = false;

    if (simple) {
      // The single root takes nd's place in context, and the other nodes of the subgraph move into
      // context.
      context.replaceNode(nd, child, subgraph);
      float[] childBounds = new float[4];
      // Fixed sizes of the child are clamped to 0 before the subgraph margins are added.
      childBounds[0] = child.getFixedSize(0);
      childBounds[1] = child.getFixedSize(1);
      childBounds[2] = child.getFixedSize(2);
      childBounds[3] = child.getFixedSize(3);
      for (int i = 0; i < 4; i++) {
        if (childBounds[i] < 0) {
          childBounds[i] = 0;
        }
      }

      BaseSubgraphData model = (BaseSubgraphData) context.getGraphModel();
      Object subgraphObject = nd.getUserObject();

      // Each orientation adds the margin values 8, 2, 4 and 1 to the four fixed sizes in its own
      // order.
      switch (context.getOrientation()) {
      case 0:
        childBounds[0] += model.getSubgraphMargin(subgraphObject, 8);
        childBounds[1] += model.getSubgraphMargin(subgraphObject, 2);
        childBounds[2] += model.getSubgraphMargin(subgraphObject, 4);
        childBounds[3] += model.getSubgraphMargin(subgraphObject, 1);
        break;
      case 1:
        childBounds[0] += model.getSubgraphMargin(subgraphObject, 2);
        childBounds[1] += model.getSubgraphMargin(subgraphObject, 8);
        childBounds[2] += model.getSubgraphMargin(subgraphObject, 1);
        childBounds[3] += model.getSubgraphMargin(subgraphObject, 4);
        break;
      case 2:
        childBounds[0] += model.getSubgraphMargin(subgraphObject, 8);
        childBounds[1] += model.getSubgraphMargin(subgraphObject, 1);
        childBounds[2] += model.getSubgraphMargin(subgraphObject, 4);
        childBounds[3] += model.getSubgraphMargin(subgraphObject, 2);
        break;

      case 3:
        childBounds[0] += model.getSubgraphMargin(subgraphObject, 2);
        childBounds[1] += model.getSubgraphMargin(subgraphObject, 4);
        childBounds[2] += model.getSubgraphMargin(subgraphObject, 1);
        childBounds[3] += model.getSubgraphMargin(subgraphObject, 8);
        break;

      default:
        break;
      }
      child.setFixedSize(childBounds);
      // The subgraph is flagged as having steps pending.
      subgraph.setStepsPending(true);
    }

    // Nested subgraph nodes are merged into context when this merge took place, since their nodes
    // now belong to it, otherwise into the subgraph.
    TGraph bestContext = context;
    if (!simple) {
      bestContext = subgraph;
    }

    int cnt = subgraph.getNodeCount();
    for (int i = 0; i < cnt; i++) {
      TNode ch = subgraph.getNode(i);
      if (ch.getSubgraph() != null) {
        if (!ch.realChildrenIterator().hasNext()) {
          mergeSingleChild(bestContext, ch);
        }
      }
    }
  }

  /**
   * Puts b in a's slot, appends every other node of other using cnt - 1 new slots since b is
   * already placed, gives b a's parent and registers a. a must have a parent, which
   * mergeSingleChild checks.
   */
  private void replaceNode(TNode a, TNode b, TGraph other) {
    for (int i = 0; i < nodeCount; i++) {
      if (nodes[i] == a) nodes[i] = b;
    }
    int cnt = other.getNodeCount();
    allocateNodes(cnt - 1);
    for (int i = 0; i < cnt; i++) {
      TNode nd = other.getNode(i);
      if (nd != b) {
        nodes[nodeCount++] = nd;
      }
    }
    TNode parent = a.getParent();
    b.setParent(parent);
    parent.replaceChild(a, b);
    registerReparented(a);
  }

  private void registerReparented(TNode nd) {
    if (reparented == null) {
      reparented = new ArrayList();
    }
    reparented.add(nd);
  }

  private int getReparentedCount() {
    return (reparented == null) ? 0 : reparented.size();
  }

  private TNode getReparented(int index) {
    return (TNode) reparented.get(index);
  }

  /**
   * Counts this graph plus all nested ones: two subgraph nodes without further nesting give 3.
   */
  private int countSubgraphs() {
    int cnt = 1;
    int nc = getNodeCount();
    for (int i = 0; i < nc; i++) {
      TNode nd = getNode(i);
      if (nd.getSubgraph() != null) {
        cnt += nd.getSubgraph().countSubgraphs();
      }
    }
    return cnt;
  }

  // ------------------------------------------

  int getNodeCount() {
    // Reports 0 while nodeCount still holds the initial -1.
    return (nodeCount > 0) ? nodeCount : 0;
  }

  /**
   * Uses the shared map, so it can return nodes of other graphs in the hierarchy; null for unknown
   * or skipped objects.
   */
  TNode getNodeOf(Object obj) {
    return (TNode) nodeMap.get(obj);
  }

  TNode getNode(int n) {
    return nodes[n];
  }

  /**
   * Replaces the node at the given index with a and viceversa.
   * It updates the internal ordering in the nodes[] array.
   */
  void swapNode(TNode a, int i) {
    // a's recorded index must match its slot; both nodes get their new indices.
    int j = a.getIndex();

    nodes[j] = nodes[i];
    nodes[j].setIndex(j);

    nodes[i] = a;
    a.setIndex(i);
  }

  /**
   * Returns an iterator over every single node in the tree.
   */
  TNodeIterator allNodes() {
    return new TNodeIterator() {
      // The bound is read at each call, so nodes appended later are included.
      int idx = 0;

      public boolean hasNext() {
        return idx < nodeCount;
      }

      public TNode next() {
        return getNode(idx++);
      }
    };
  }

  /**
   * Returns an iterator on every root node in the tree.
   */
  TNodeIterator rootNodes() {
    return new TNodeIterator() {
      int idx = 0;

      public boolean hasNext() {
        // Stops at the first node that has a parent, so only roots stored at the front are
        // returned.
        return (idx < nodeCount && nodes[idx].getParent() == null);
      }

      public TNode next() {
        return getNode(idx++);
      }
    };
  }

  TNodeIterator subgraphIterator() {
    return new TNodeIterator() {
      int idx = 0;
      // Requires buildSubgraphs to have filled subgraphRoots.
      int max = subgraphRoots.length;

      public boolean hasNext() {
        return idx < max;
      }

      public TNode next() {
        return subgraphRoots[idx++];
      }
    };
  }

  // ------------------------------------------

  /**
   * Returns the depth of a tree relatively to a node of that tree.
   */
  int computeDepth(TNode root) {
    // A leaf counts 1 and each child adds one level: a root with a child that has a child gives 3.
    // The recursion goes as deep as the tree.
    int depth = 1;
    for (int i = 0; i < root.getChildCount(); i++) {
      TNode child = root.getChild(i);
      int chDepth = 1 + computeDepth(child);
      if (chDepth > depth)
        depth = chDepth;
    }
    return depth;
  }

  /**
   * Calculates the depth of the deepest tree in the graph.
   */
  int computeMaxDepth() {
    // Stores the result in maxLevel for computeLevelSizes and the radial code.
    maxLevel = 0;
    TNodeIterator roots = rootNodes();
    while (roots.hasNext()) {
      int depth = computeDepth(roots.next());
      if (depth > maxLevel) {
        maxLevel = depth;
      }
    }
    return maxLevel;
  }

  void resetRoots() {
    TNodeIterator roots = rootNodes();
    while (roots.hasNext()) {
      TNode root = roots.next();
      root.updateThreads();
    }
  }

  /**
   * Sorts the nodes list with the user-provided comparator and sets the
   * ordered index of every node accordingly.
   */
  private void sortNodes(final Comparator comparator) {
    int cnt = getNodeCount();

    TNode[] nds = new TNode[cnt];
    for (int i = 0; i < cnt; i++) {
      nds[i] = getNode(i);
    }

    // The order is reversed for some orientations in the force-straight and radial modes
    int factor = 1;
    // Force-straight mode reverses the comparator for orientations 0 and 1; radial mode, checked
    // second and so deciding when both are set, reverses it for 1 and 2.
    if (isForceStraight()) {
      switch (getOrientation()) {
      case 0:
        factor = -1;
        break;
      case 1:
        factor = -1;
        break;
      case 2:
        factor = 1;
        break;
      case 3:
        factor = 1;
        break;
      default:
      }
    }

    if (isRadial()) {
      switch (getOrientation()) {
      case 0:
        factor = 1;
        break;
      case 1:
        factor = -1;
        break;
      case 2:
        factor = -1;
        break;
      case 3:
        factor = 1;
        break;
      default:
      }
    }
    final int finalFactor = factor;

    Arrays.sort(nds, new Comparator() {
      public int compare(Object o1, Object o2) {
        TNode nd1 = (TNode) o1;
        TNode nd2 = (TNode) o2;
        return
          finalFactor *
          comparator.compare(nd1.getUserObject(), nd2.getUserObject());
      }
    });

    // Only the order values change; the nodes array is untouched.
    for (int i = 0; i < cnt; i++) {
      TNode nd = nds[i];
      nd.setOrder(i);
    }
  }

  // ------------------------------------------

  void equalizeNodeWidths() {
    TNodeIterator it = allNodes();
    while (it.hasNext()) {
      TNode nd = it.next();
      equalizeNodeWidth(nd);
    }
  }

  private void equalizeNodeWidth(TNode nd) {
    // The largest fixed size at index 3 among the node and its two direct neighbors becomes the
    // margin of all three, so 4, 10 and 6 give 10; nothing changes when it is 0 or less.
    float mySize = nd.getFixedSize(3);
    TNode cod = nd.getNeighbor(0);
    if (cod != null)
      mySize = Math.max(mySize, cod.getFixedSize(3));
    cod = nd.getNeighbor(1);
    if (cod != null)
      mySize = Math.max(mySize, cod.getFixedSize(3));
    if (mySize > 0) {
      nd.setMargin(mySize);
      cod = nd.getNeighbor(0);
      if (cod != null)
        cod.setMargin(mySize);
      cod = nd.getNeighbor(1);
      if (cod != null)
        cod.setMargin(mySize);
    }
  }

  /**
   * Calculates the size of each level from the size of its nodes.
   */
  void computeLevelSizes() {
    if (isAlignmentEnabled()) {
      progress.startStep(percentages.levelSizesPercent, getNodeCount());

      // Indices run from 0 to maxLevel, so computeMaxDepth must run first.
      levelSizes = new float[maxLevel + 1];
      levelPositions = new float[maxLevel + 1];

      TNodeIterator roots = rootNodes();
      while (roots.hasNext()) {
        TNode root = roots.next();
        assignLevelSize(root, 0);
      }
    }
  }

  /**
   * Calculates the position of each level from the position of the previous level.
   */
  void computeLevelPositions() {
    if (isAlignmentEnabled()) {
      progress.startStep(percentages.levelPositionsPercent, getNodeCount());

      float aval = 0;
      int size = getAxis();

      // Levels follow each other with spacing between them; mode 0 refers to a level's middle,
      // mode 1 to its end, other modes to its start. Sizes 40 and 60 with spacing 30 in mode 0
      // give positions 20 and 100.
      for (int n = 0; n < levelSizes.length; n++) {
        float lSize = levelSizes[n];
        levelPositions[n] = aval;
        if (alignmentMode == 0) {
          levelPositions[n] += lSize * 0.5f;
        } else if (alignmentMode == 1) {
          levelPositions[n] += lSize;
        }
        aval += lSize + spacing[size];
      }

      // Trees start at their roots at the front of the array.
      for (int i = 0; i < nodeCount; i++) {
        TNode nd = nodes[i];
        if (nd.getParent() == null) {
          assignLevelPosition(nd, 0);
        } else break;
      }

      // Both arrays are dropped, so computeLevelSizes must run again before another call.
      levelSizes = null;
      levelPositions = null;
    }
  }

  /**
   * Scans a tree to put the biggest size of each level.
   */
  private void assignLevelSize(TNode nd, int level) {
    int size = getAxis();
    progress.addPoints(1);
    notifyStep();

    // A level is as large as its largest node plus margin; neighbors share their node's level,
    // other children go one level deeper.
    float extremeSize = nd.getSize(size) + nd.getMargin();
    if (extremeSize > levelSizes[level]) {
      levelSizes[level] = extremeSize;
    }

    // Adjust node's left coordinate
    nd.setCenterWithPorts(1 - size, 0);
    // Provisional placement: centered at 0 on the other axis and ending at level times
    // (maxNodeSize + 10), for example 120 at level 2 with maxNodeSize 50.
    nd.setRightEdge(size, level * (maxNodeSize + 10));

    for (int j = 0; j < nd.getChildCount(); j++) {
      TNode ch = nd.getChild(j);
      if (nd.isNeighbor(ch)) {
        assignLevelSize(ch, level);
      } else {
        assignLevelSize(ch, level + 1);
      }
    }
  }

  /**
   * Sets the final position of a tree from the the position of the levels.
   */
  private void assignLevelPosition(TNode nd, int level) {
    int size = getAxis();
    float anAnchor = getTargetFactor();
    progress.addPoints(1);
    notifyStep();

    // The anchor lies past the previous level by targetFactor of the spacing, measured from that
    // level's start, middle or end according to the mode; mode -1 with previous position 0, size
    // 40, spacing 30 and factor 0.45 gives 53.5.
    float lastPos = (level > 0) ? levelPositions[level - 1] : 0;
    float lastSize = (level > 0) ? levelSizes[level - 1] : 0;

    switch (alignmentMode) {
    case -1:
      nd.setMinCoordinate(size, levelPositions[level] + nd.getMargin());
      nd.setAnchor(size, lastPos + lastSize + anAnchor * getSpacing(size));
      break;
    case 0:
      nd.setCenterWithPorts(size, levelPositions[level] + 0.5f * nd.getMargin());
      nd.setAnchor(size, lastPos + 0.5f * lastSize + anAnchor * getSpacing(size));
      break;
    case 1:
      nd.setRightEdge(size, levelPositions[level]);
      nd.setAnchor(size, lastPos + anAnchor * getSpacing(size));
      break;
    default:
      break;
    }

    for (int j = 0; j < nd.getChildCount(); j++) {
      TNode ch = nd.getChild(j);
      if (nd.isNeighbor(ch)) {
        assignLevelPosition(ch, level);
      } else {
        assignLevelPosition(ch, level + 1);
      }
    }
  }

  // ------------------------------------------

  /**
   * Lays out every tree and then moves each tree according to the size of the previous trees and the spacing.
   */
  void positionRoots() {
    int size = getNodeCount();
    progress.startStep(percentages.layoutTreesPercent, size);
    // Each tree is laid out first; roots are at the front, so the loop stops at the first
    // non-root.
    for (int i = 0; i < nodeCount; i++) {
      TNode nd = nodes[i];
      if (nd.getParent() == null) {
        layoutTree(nd);
      } else break;
    }

    float prev = 0;
    int order = getOppositeOrientation();
    float[] bounds = new float[2];

    if (!isRadial()) {
      int treeCnt = 0;
      for (int i = 0; i < nodeCount; i++) {
        TNode nd = nodes[i];
        if (nd.getParent() == null) {
          treeCnt++;
        } else break;
      }
      // The arrange step counts the trees plus 3, times the node count, and each tree adds the
      // node count.
      progress.startStep(percentages.arrangePercent, (treeCnt + 3) * size);

      for (int i = 0; i < nodeCount; i++) {
        TNode nd = nodes[i];
        if (nd.getParent() == null) {
          bounds[0] = Float.MAX_VALUE;
          bounds[1] = -Float.MAX_VALUE;
          // The tree's extent along the opposite axis is gathered, then the tree is shifted to
          // start at prev, which grows by the extent plus twice the subgraph spacing: an extent
          // from -10 to 90 with spacing 50 gives a shift of 10 and a next prev of 200.
          arrangeSubtree(nd, 0, 0, bounds);
          if (order == 0) {
            translateSubtree(nd, prev - bounds[0], 0);
          } else {
            translateSubtree(nd, 0, prev - bounds[0]);
          }
          prev += bounds[1] - bounds[0] + 2 * subgraphSpacing[order];
          progress.addPoints(size);
          notifyStep();

        } else break;
      }
    }
  }

  /**
   * Lays out the children of a node and the node itself, then releases the paths built for it.
   */
  void layoutTree(TNode aNode) {
    // The four paths returned are freed here; tLeft and tRight are null unless the node is of
    // special type.
    TPath[] toFree = buildPaths(aNode, 0, aNode.isSpecialType());
    for (int i = 0; i < 4; i++) {
      if (toFree[i] != null) {
        toFree[i].detachUntil(null);
        toFree[i].release();
      }
    }
  }

  TPath[] buildPaths(TNode node, float rootValue, boolean isPass) {
    int downAxis = getOppositeOrientation();
    int upAxis = getAxis();

    TNode root = node;
    // The thread of the leftmost neighbor is cleared during separateSubtrees and restored
    // afterwards, so alignSubtrees finds nothing placed before it on its thread.
    while (root.getNeighbor(0) != null) {
      root = root.getNeighbor(0);
    }

    TNode oldThread = root.getThread();
    root.setThread(null);

    // Paths along the opposite axis are built in every call, those along the layout axis only when
    // isPass is set. The returned order aLeft, aRight, tLeft, tRight is relied on by callers.
    TPath aLeft = new TPath(node, true, downAxis);
    TPath aRight = new TPath(node, false, downAxis);
    TPath tLeft = null;
    TPath tRight = null;

    if (isPass) {
      tLeft = new TPath(node, true, upAxis);
      tRight = new TPath(node, false, upAxis);
    }

    resetPath(tLeft);
    resetPath(tRight);
    resetPath(aLeft);
    resetPath(aRight);

    separateSubtrees(upAxis, null, node, aLeft, aRight, tLeft, tRight, 0, rootValue);
    root.setThread(oldThread);

    TPath[] allPaths = new TPath[] { aLeft, aRight, tLeft, tRight };

    return allPaths;
  }

  void applyRadialLayout() {
    float bestPosition = 0;
    int dwn = getOppositeOrientation();

    // Runs only in radial mode with more than one node; each root continues where the previous
    // tree ended, plus twice the subgraph spacing of the opposite axis.
    if (isRadial() && getNodeCount() > 1) {
      // Reversed mode counts three steps per level instead of one.
      int steps = isReversed() ? 3 : 1;
      progress.startStep(percentages.radialPercent, 5 * getNodeCount() + steps * getMaxLevel());
      radialLayout.setArcTable(bounds);

      TNodeIterator nds = rootNodes();
      while (nds.hasNext()) {
        TNode nd = nds.next();
        bestPosition = radialLayout.layoutFromRoot(nd, bestPosition, 0) +
                       2 * subgraphSpacing[dwn];
      }
    }
  }

  void setBounds(double[] values) {
    bounds = values;
  }

  /**
   * Places nItem, its neighbors and its subtrees, and merges their contour paths
   * into the paths of the parent lDN.
   */
  private void separateSubtrees(int x, TNode lDN, TNode nItem, TPath aLeft, TPath aRight, TPath tLeft, TPath tRight,
                                int level, float minRowPad) {
    progress.addPoints(1);
    TNode parent = nItem.getParent();

    int y = 1 - x;
    float sepDist = getSpacing(x);

    if (parent == lDN && lDN != null && parent.isSpecialType()) {
      // The child of a special parent is laid out as a separate tree placed beside the parent
      TPath[] existingPaths = buildPaths(nItem,
                                         lDN.getRightEdge(x) + sepDist +
                                         nItem.getMargin(), true);
      // The nested paths start at the parent's far edge plus spacing and margin; their heads are
      // split off and only the remaining chains are merged here.
      TPath allALeft  = existingPaths[0].splitAfter(existingPaths[0]);
      TPath allARight = existingPaths[1].splitAfter(existingPaths[1]);
      TPath allTLeft  = existingPaths[2].splitAfter(existingPaths[2]);
      TPath allTRight = existingPaths[3].splitAfter(existingPaths[3]);

      float corrX = 0;
      boolean placeLeft = lDN.isTypeA();
      boolean placeRight = lDN.isTypeB();
      TPath saveLeft = null;
      TPath saveRight = null;

      // A type C parent chooses the side with the smaller contour; on a tie orientations 0 and 3
      // go right, others left. A child put right is marked, which needsBend reads, and the
      // parent's paths are split at that point and reattached at the end.
      if (lDN.isTypeC()) {
        float leftDist = tRight.computeMaxContour(x, false);
        float rightDist = tRight.computeMaxContour(x, true);

        if (getOrientation() != 0 && getOrientation() != 3) {
          placeLeft = leftDist <= rightDist;
        } else {
          placeLeft = leftDist < rightDist;
        }
        placeRight = !placeLeft;

        if (placeRight) {
          nItem.setMarked();
        }
        saveLeft = tLeft.split(y, placeRight);
        saveRight = tRight.split(y, placeRight);
      }

      // Left placement links contours with alignment 10 and shifts so the nested subtree begins
      // one spacing past its smallest position; right placement uses 12 and the largest last
      // contour.
      if (placeLeft) {
        linkContoursForAlign(nItem, allTLeft, x, 10);
        corrX = -Math.min(allTLeft.getPosition(y), allTRight.getPosition(y)) +
                getSpacing(y);

      } else if (placeRight) {
        linkContoursForAlign(nItem, allTLeft, x, 12);
        corrX = -Math.max(allTLeft.getLastContour(y), allTRight.getLastContour(y)) -
                getSpacing(y);
      }

      // The child, its neighbor chains and the nested paths move together by corrX along y.
      moveSubtreeContours(nItem, allALeft, allARight, allTLeft, allTRight,
                          true, y, corrX);

      if (placeRight) {
        // On the right, the parent and child paths are trimmed and mirrored around y before
        // alignment, and the parent paths trimmed again after it.
        TPath tLeft1 = trimPath(tLeft, y, false);
        TPath tRight1 = trimPath(tRight, y, false);
        alignSubtrees(x, lDN, nItem, tLeft1, tRight1,
                      trimPath(allTLeft, y, true),
                      trimPath(allTRight, y, true),
                      allALeft, allARight, level);
        tLeft = trimPath(tLeft1, y, false);
        tRight = trimPath(tRight1, y, false);
        mergePaths(x, aLeft, allALeft, false);
        mergePaths(x, aRight, allARight, true);

      } else if (placeLeft) {
        alignSubtrees(x, lDN, nItem, tLeft, tRight, allTLeft, allTRight, allALeft, allARight, level);
        mergePaths(x, aLeft, allALeft, false);
        mergePaths(x, aRight, allARight, true);
      }

      // Aligns the neighbours of nItem with it
      TNode aux = nItem.getNeighbor(0);
      // Neighbors take nItem's minimum coordinate on x, with the same move added to their deltas.
      while (aux != null) {
        float delta = nItem.getMinCoordinate(x) - aux.getMinCoordinate(x);
        aux.translate(x, delta);
        aux.addDelta(x, delta);
        aux = aux.getNeighbor(0);
      }
      aux = nItem.getNeighbor(1);
      while (aux != null) {
        float delta = nItem.getMinCoordinate(x) - aux.getMinCoordinate(x);
        aux.translate(x, delta);
        aux.addDelta(x, delta);
        aux = aux.getNeighbor(1);
      }

      if (saveLeft != null) tLeft.attachChain(saveLeft, placeRight);
      if (saveRight != null) tRight.attachChain(saveRight, placeRight);
      return;
    }

    // Left neighbors are placed before nItem and right neighbors after it, so a row of neighbors
    // is handled from left to right.
    TNode leftNb = nItem.getNeighbor(0);
    if (leftNb != null)
      separateSubtrees(x, lDN, leftNb, aLeft, aRight, tLeft, tRight,
                       level, minRowPad);

    int downChilds = nItem.getChildCount();

    TPath lDPath = new TPath(nItem, true, y);
    TPath lUPath = new TPath(nItem, false, y);
    TPath tPath = null;
    TPath juPath = null;

    // Paths along x exist only for a special node or when the caller passed them.
    if (nItem.isSpecialType() || tLeft != null) {
      tPath = new TPath(nItem, true, x);
      juPath = new TPath(nItem, false, x);
    }

    resetPath(tPath);
    resetPath(juPath);
    resetPath(lDPath);
    resetPath(lUPath);

    if (!isAlignmentEnabled()) {
      // Places the node after its parent
      if (lDN != null) {
        // Without alignment the node starts after its parent by the spacing, or by the child
        // spacing for a virtual relation, plus its margin; roots start at minRowPad. Parent edge
        // 100, spacing 30 and no margin give 130, and with target factor 0.45 the anchor on x is
        // 113.5.
        float mSpace = sepDist;
        if (lDN.isVirtualParentOf(nItem) || lDN.isVirtualChild(nItem))
          mSpace = getChildSpacing(x);
        nItem.setMinCoordinate(x, lDN.getRightEdge(x) + mSpace + nItem.getMargin());
      } else {
        nItem.setMinCoordinate(x, minRowPad);
      }
      nItem.setAnchor(y, nItem.getPortPoint(y, false));
      nItem.setAnchor(x, nItem.getMinCoordinate(x) - nItem.getMargin() -
                      (1 - getTargetFactor()) * sepDist);
    }

    // Children are placed before the parent so computeParentPosition can read their positions;
    // neighbors are reached through the neighbor recursion instead.
    for (int i = 0; i < downChilds; i++) {
      TNode child = nItem.getChild(i);
      if (!nItem.isNeighbor(child))
        separateSubtrees(x, nItem, child, lDPath, lUPath, tPath, juPath, level + 1, minRowPad);
    }

    // Clears the paths still attached to the threaded nodes
    for (TNode threaded = nItem.getRightmostDescendant(); threaded != null; threaded = threaded.getThread()) {
      for (int i = 0; i < 2; i++) {
        for (int j = 0; j < 2; j++) {
          if (threaded.getPath(i, j) != null) {
            threaded.getPath(i, j).setAnchor((TNode) null);
            threaded.setPath(i, j, null);
          }
        }
      }
    }

    // The parent's position relative to its children becomes its port position on y, then the node
    // and its paths are shifted by minus that value before alignSubtrees separates this subtree
    // from those already placed.
    float minRowVal = computeParentPosition(nItem);
    nItem.setPortPosition(y, false, minRowVal);
    nItem.setDelta(x, 0);
    nItem.setDelta(y, 0);
    shiftSubtreeContours(nItem, x, lDPath, lUPath, tPath, juPath);

    nItem.translate(y, -minRowVal);
    nItem.addDelta(y, -minRowVal);

    movePaths(lDPath, lUPath, tPath, juPath, y, -minRowVal);

    alignSubtrees(y, lDN, nItem, aLeft, aRight, lDPath, lUPath, tPath, juPath, level);

    // The paths along x are merged into the caller's only when the caller passed them.
    if (tLeft != null) {
      mergePaths(y, tLeft, tPath, false);
      mergePaths(y, tRight, juPath, true);
    }
    TNode right = nItem.getNeighbor(1);
    if (right != null)
      separateSubtrees(x, lDN, right, aLeft, aRight, tLeft, tRight, level, minRowPad);
  }

  // ----------- Path Methods -----------------------

  private void resetPath(TPath what) {
    if (what == null) return;
    // -Float.MAX_VALUE marks an empty path; mergeContours tests for it.
    float zero = -Float.MAX_VALUE;
    what.setPosition(0, zero);
    what.setContour(0, zero);
    what.setPosition(1, zero);
    what.setContour(1, zero);
  }

  /**
   * Moves nItem away from the subtrees already placed on its thread so that the contours
   * keep the required spacing, then merges the paths of nItem into the accumulated paths.
   */
  private void alignSubtrees(int x, TNode lDN, TNode nItem, TPath aLeft, TPath aRight, TPath nLeft, TPath nRight,
                             TPath tLeft, TPath tRight, int level) {
    TNode thread = nItem.getThread();
    // Below a special parent the horizontal padding is dropped and, when the threaded node has
    // children, the row padding becomes the subgraph spacing.
    boolean hasToBeZero = lDN != null && lDN.isSpecialType();

    int y = x;
    int z = 1 - x;
    float initRowPad = spacing[y];
    float singleRowPad = subgraphSpacing[y];

    // Without a thread nothing is placed before nItem, so its paths are simply appended.
    if (thread != null) {
      if (thread.isVirtualChildOfParent() || nItem.isVirtualChildOfParent()) {
        initRowPad = getChildSpacing(y);
      }

      // Path elements store values relative to earlier shifts; aVector and tVector add up the
      // shifts passed on the new left contour and on the placed right contour.
      float[] aVector = new float[2];
      float[] tVector = new float[2];
      aVector[0] = 0;
      aVector[1] = 0;
      tVector[0] = 0;
      tVector[1] = 0;

      float horizRow = getSourceFactor() * getSpacing(z);
      if (hasToBeZero) {
        horizRow = 0;
        if (thread.getChildCount() > 0)
          initRowPad = subgraphSpacing[y];
      }

      float rowPad = initRowPad;

      TPath lD = nLeft;
      // The new subtree's left contour is compared with the right contour already placed, skipping
      // that path's head.
      TPath rD = aRight.getNext();
      TNode lDNode = null;
      TNode rDNode = null;
      float lD_Val = 0;
      float rD_Val = 0;
      float lDu_Val = 0;
      float rDu_Val = 0;

      if (lD != null) {
        lDNode = lD.getNode();
        lD_Val = lD.getContour(y);
        lDu_Val = lD.getContour(z);
        if (!isAlignmentEnabled() && lD.getNode().getChildCount() > 0) {
          lDu_Val += horizRow;
        }

        aVector[0] += lD.getShift(0);
        aVector[1] += lD.getShift(1);
      }
      if (rD != null) {
        rDNode = rD.getNode();
        rD_Val = rD.getContour(y);
        rDu_Val = rD.getContour(z);
        if (!isAlignmentEnabled() && rD.getNode().getChildCount() > 0) {
          rDu_Val += horizRow;
        }

        tVector[0] += rD.getShift(0);
        tVector[1] += rD.getShift(1);
      }

      while (lD != null && rD != null) {
        // In radial mode rows use the per-level step size when given, or the spacing past
        // maxLevel; below level 5 a leaf facing a node with more than two children, or the
        // reverse, widens the pad to reach the next contour element.
        if (isRadial() && stepSizes != null) {
          if (level < maxLevel + 1)
            rowPad = stepSizes[level];
          else
            rowPad = spacing[y];
        }

        if (isRadial() && level < 5) {
          float minPad = rowPad;
          int l_cnt = lD.getNode().getChildCount();
          int r_cnt = rD.getNode().getChildCount();

          if (l_cnt == 0 && r_cnt > 2) {
            minPad = rD.getNext().getContour(y) + tVector[y] - rD_Val;
          }
          if (l_cnt > 2 && r_cnt == 0) {
            minPad = lD_Val - (lD.getNext().getContour(y) + aVector[y]);
          }
          if (minPad > rowPad) rowPad = minPad;
        }

        // Overlap: the placed contour plus padding exceeds the new one, so the new subtree moves
        // by the difference.
        if (rD_Val + rowPad - lD_Val > 0) {
          notifyStep();

          float mover = rD_Val + rowPad - lD_Val;
          int howMany = 0;

          TNode code = nItem;
          TNode prev = nItem.getThread();
          // The move is shared with the nodes threaded between nItem and the conflicting node,
          // unless nItem has a parent neighbor on side 1 or the parent is special.
          if (!nItem.isParentNeighbor(1) && !hasToBeZero) {
            while (code != null && prev != null && code != rDNode) {
              if (!code.isNeighbor(prev) && !prev.isNeighbor(code))
                howMany++;
              code = prev;
              prev = prev.getThread();
            }
          }

          if (howMany != 0) {
            // Spreads the move over the threaded nodes
            int remaining = howMany;

            // Shares shrink along the thread: with mover 30 and two counted nodes, nItem moves 30,
            // the next counted one 15, and the ones after it 0.
            code = nItem;
            prev = nItem.getThread();
            while (code != null && prev != null && code != rDNode) {
              float scaled = mover * remaining / howMany;
              code.translate(y, scaled);
              code.addDelta(y, scaled);
              if (!code.isNeighbor(prev) && !prev.isNeighbor(code))
                remaining--;
              code = prev;
              prev = prev.getThread();
            }

          } else {
            nItem.translate(y, mover);
            nItem.addDelta(y, mover);
          }

          movePaths(nLeft, nRight, tLeft, tRight, y, mover);
          aVector[y] += mover;
          lD_Val += mover;
        }

        // After the first row the padding is the subgraph spacing.
        rowPad = singleRowPad;

        boolean advanceLeft;
        boolean advanceRight;
        // The contour that ends first along z advances; on a tie both do. level counts the
        // advances of the right side.
        if (lDu_Val < rDu_Val) {
          advanceLeft = true;
          advanceRight = false;
        } else if (lDu_Val > rDu_Val) {
          advanceLeft = false;
          advanceRight = true;
          level++;
        } else {
          advanceLeft = true;
          advanceRight = true;
          level++;
        }

        if (advanceLeft) {
          lD = lD.getNext();
          if (lD != null) {
            if (lD.getAnchor() != null) {
              lDNode = lD.getAnchor();
            }
            lD_Val = lD.getContour(y) + aVector[y];
            lDu_Val = lD.getContour(z) + aVector[z];
            if (!isAlignmentEnabled() && lD.getNode().getChildCount() > 0) {
              lDu_Val += horizRow;
            }
            aVector[0] += lD.getShift(0);
            aVector[1] += lD.getShift(1);
          }
        }
        if (advanceRight) {
          rD = rD.getNext();
          if (rD != null) {
            if (rD.getAnchor() != null) {
              rDNode = rD.getAnchor();
            }
            rD_Val = rD.getContour(y) + tVector[y];
            rDu_Val = rD.getContour(z) + tVector[z];
            if (!isAlignmentEnabled() && rD.getNode().getChildCount() > 0) {
              rDu_Val += horizRow;
            }

            tVector[0] += rD.getShift(0);
            tVector[1] += rD.getShift(1);
          }
        }
      } // while

      // A longer new left contour is spliced onto the accumulated left path; a longer placed right
      // contour keeps its remainder; otherwise the new right contour replaces the old one.
      if (lD != null) {
        TPath rerun = aLeft.splitAfter(aLeft);
        aLeft.appendChain(nLeft, nLeft.getTail());
        linkContours(y, 0, aLeft, rerun, lD, lDNode);

        aRight.detachUntil(null);
        aRight.appendChain(nRight, nRight.getTail());

      } else if (rD != null) {
        linkContours(y, 1, aRight, nRight, rD, rDNode);

      } else {
        aRight.detachUntil(null);
        aRight.appendChain(nRight, nRight.getTail());
      }

    } else {
      aLeft.appendChain(nLeft, nLeft.getTail());
      aRight.appendChain(nRight, nRight.getTail());
    }
  }

  /**
   * Sets the position and the contour of every element of the path for the dimension dim
   * to the extreme value found along the path.
   */
  private void extendPath(TPath path, int dim, boolean recalculate) {
    // Every element gets the largest (recalculate) or smallest value among all positions and
    // contours on dim; positions 3 and 5 with contours 4 and 9 give 9 or 3.
    refreshPath(path);
    float cal;
    TPath aux = path;
    if (recalculate) {
      cal = -Float.MAX_VALUE;
      while (aux != null) {
        float xval = aux.getPosition(dim);
        float upval = aux.getContour(dim);
        cal = Math.max(Math.max(cal, xval), upval);
        aux = aux.getNext();
      }

    } else {
      cal = Float.MAX_VALUE;
      while (aux != null) {
        float xval = aux.getPosition(dim);
        float upval = aux.getContour(dim);
        cal = Math.min(Math.min(cal, xval), upval);
        aux = aux.getNext();
      }

    }
    aux = path;
    while (aux != null) {
      aux.setPosition(dim, cal);
      aux.setContour(dim, cal);
      aux = aux.getNext();
    }
  }

  /**
   * A non-negative contourSkew lowers the head position and a positive positionSkew raises the
   * tail contour.
   */
  private void adjustPath(TPath path, int axis, float contourSkew, float positionSkew) {
    if (path == null) return;
    if (contourSkew >= 0)
      path.setPosition(axis, path.getPosition(axis) - contourSkew);
    if (positionSkew <= 0) return;
    TPath p2 = path;
    while (p2.getNext() != null) {
      p2 = p2.getNext();
    }
    p2.setContour(axis, p2.getContour(axis) + positionSkew);
  }

  private void mergePaths(int ver, TPath dest, TPath src, boolean right) {
    mergeContours(ver, dest, src, right, true);
  }

  /**
   * Merges the path "src" into the path "dest".
   */
  private void mergeContours(int x, TPath dest, TPath src, boolean right, boolean finalize) {
    int y = x;
    int z = 1 - x;
    TPath l = src;
    TPath r = dest;
    if (finalize) {
      refreshPath(l);
      refreshPath(r);
    }

    // An empty source merges nothing; when finalize is set, pending shifts are applied to both
    // paths first.
    if (l == null) return;
    float lMax = l.getPosition(y);
    float lMin = l.getPosition(z);
    float rMax = r.getPosition(y);
    float rMin = r.getPosition(z);

    // Swapping makes l the path that starts further along y.
    if (lMax < rMax) {
      l.swapWith(r);

      lMax = l.getPosition(y);
      lMin = l.getPosition(z);
      rMax = r.getPosition(y);
      rMin = r.getPosition(z);
    }

    TPath rRoot = r;
    float rVal = r.getContour(y);
    float rVal2 = r.getContour(z);

    // Skips the elements of r that end before l starts
    while (rRoot != null && rVal < lMax) {
      // Elements of r ending before l starts are skipped; if none remains, l is appended after r.
      rRoot = rRoot.getNext();
      if (rRoot != null) {
        rVal = rRoot.getContour(y);
        rVal2 = rRoot.getContour(z);
      }
    }

    if (rRoot != null) {
      TPath rPtr = rRoot;
      TPath lPtr = l;
      float lVal = l.getContour(y);
      float lVal2 = l.getContour(z);

      // Crossing depends on the side: on the right r reaches beyond l along z, on the left it
      // falls short.
      boolean crossFrames = ((rVal2 > lVal2) && right) ||
                            ((rVal2 < lVal2) && !right);

      // Both pointers advance to the element where one path outlasts the other.
      while ((lPtr != null) && (rPtr != null)) {
        if (lVal < rVal) {
          lPtr = lPtr.getNext();
          if (lPtr != null) {
            lVal = lPtr.getContour(y);
            lVal2 = lPtr.getContour(z);
          }
          continue;
        }
        if (lVal > rVal) {
          rPtr = rPtr.getNext();
          if (rPtr != null) {
            rVal = rPtr.getContour(y);
            rVal2 = rPtr.getContour(z);
          }
          continue;
        }
        lPtr = lPtr.getNext();
        if (lPtr != null) {
          lVal = lPtr.getContour(y);
          lVal2 = lPtr.getContour(z);
        }
        rPtr = rPtr.getNext();
        if (rPtr != null) {
          rVal = rPtr.getContour(y);
          rVal2 = rPtr.getContour(z);
        }
      }

      if (!crossFrames) {
        // Without crossing, r is cut after rRoot, rRoot ends where l starts, l is appended, and
        // the part of r that outlasts l is reattached; what is left over is released.
        TPath rDiscard = r.splitAfter(rRoot);

        if (rPtr == rRoot) {	// If rPtr is rRoot rRoot must live
          rPtr = new TPath(rRoot.getNode(), false, 0);
          rPtr.setPosition(0, rRoot.getPosition(0));
          rPtr.setPosition(1, rRoot.getPosition(1));
          rPtr.setContour(0, rRoot.getContour(0));
          rPtr.setContour(1, rRoot.getContour(1));
          if (rDiscard != null)
            rPtr.appendChain(rDiscard, rDiscard.getTail());
          rDiscard = rPtr;
        }

        rRoot.setContour(y, l.getPosition(y));

        r.appendChain(l, l.getTail());

        if (lPtr == null && rPtr != null) {
          rPtr.setPosition(y, r.getTail().getContour(y));
          r.appendChain(rPtr, rDiscard.getTail());
        }

        if (rDiscard != null && rDiscard != rPtr) {
          rDiscard.detachUntil(rPtr);
          rDiscard.release();
        }
      } else {
        // When crossing, only the part of l that outlasts r is appended, starting at r's end, and
        // the rest of l is released.
        if (lPtr != null) {
          lPtr.setPosition(y, r.getTail().getContour(y));
          r.appendChain(lPtr, l.getTail());
          l.detachUntil(lPtr);
        }

        if (l != lPtr)
          l.release();
      }

    } else {
      // An empty r takes l's start as its contour; otherwise l starts where r ends.
      if (r.getContour(y) != -Float.MAX_VALUE) {
        l.setPosition(y, r.getTail().getContour(y));
      } else {
        r.getTail().setContour(y, l.getPosition(y));
      }
      r.appendChain(l, l.getTail());
    }
  }

  private void refreshPath(TPath path) {
    if (path != null)
      path.propagateShifts();
  }

  /**
   * With wood the whole path is mirrored; otherwise the head stays and only the elements after it
   * are mirrored.
   */
  private TPath trimPath(TPath path, int axis, boolean wood) {
    if (path == null) return null;
    refreshPath(path);
    if (wood)
      return path.mirror(axis);

    TPath p1 = path.splitAfter(path);
    if (p1 != null) {
      TPath p2 = p1.mirror(axis);
      path.appendChain(p2, p2.getTail());
    }
    return path;
  }

  /**
   * Rebuilds the four contour paths of the node from its own bounds and from the paths of its children.
   */
  private void shiftSubtreeContours(TNode node, int x,
                                    TPath aL, TPath aR, TPath tL, TPath tR) {
    int z = 1 - x;
    int y = x;
    TNode firstChild = node.getFirstRealChild();
    // leapFrog is the far edge along y of the node or its children: the largest over all real
    // children for type C, the last real child's otherwise.
    float leapFrog = node.getRightEdge(y);

    if (firstChild != null) {
      if (node.isTypeC()) {
        for (TNodeIterator bros = node.realChildrenIterator(); bros.hasNext(); ) {
          leapFrog = Math.max(leapFrog, bros.next().getRightEdge(y));
        }
      } else {
        leapFrog = node.getLastRealChild().getRightEdge(y);
      }
    }

    // The four fixed sizes act as skews; a negative one is ignored.
    float botSkew = node.getFixedSize(0);
    float rightSkew = node.getFixedSize(1);
    float topSkew = node.getFixedSize(2);
    float leftSkew = node.getFixedSize(3);

    if (aL != null) {
      // The left path absorbs the children's contours when it has a chain after its head and the
      // node is type A or C or reaches beyond that chain; otherwise only the head is reset.
      if (aL.getNext() != null && (node.isTypeA() || node.isTypeC() || !(node.getRightEdge(y) <= aL.getContour(y)))) {
        refreshPath(aL);
        TPath oPath = aL.splitAfter(aL);
        aL.initialize(true, z);
        if (node.isTypeA() || node.isTypeC()) {
          aL.setContour(y, leapFrog);
        }
        mergeContours(y, aL, oPath, false, false);
      } else {
        aL.initialize(true, z);
      }
      if (topSkew >= 0) {
        aL.shiftPosition(z, -topSkew);
        aL.addShift(z, -topSkew);
        extendPath(aL, z, false);
      }
      adjustPath(aL, y, leftSkew, rightSkew);
    }

    if (aR != null) {
      if (aR.getNext() != null && (node.isTypeB() || node.isTypeC() || !(node.getRightEdge(y) <= aR.getContour(y)))) {
        refreshPath(aR);
        TPath oPath = aR.splitAfter(aR);
        aR.initialize(false, z);
        if (node.isTypeB() || node.isTypeC()) {
          aR.setContour(y, leapFrog);
        }
        mergeContours(y, aR, oPath, true, false);
      } else {
        aR.initialize(false, z);
      }
      if (botSkew >= 0) {
        aR.shiftPosition(z, botSkew);
        aR.addShift(z, botSkew);
        extendPath(aR, z, true);
      }
      adjustPath(aR, y, leftSkew, rightSkew);
    }

    // The paths along the other axis follow the same rules with the node's far edge on z, and
    // special nodes absorb the children whenever a chain exists.
    if (tL != null) {
      if (tL.getNext() != null && (node.isSpecialType() || !(node.getRightEdge(z) <= tL.getContour(z)))) {
        refreshPath(tL);
        TPath oPath = tL.splitAfter(tL);
        tL.initialize(true, y);
        mergeContours(z, tL, oPath, false, false);
      } else {
        tL.initialize(true, y);
      }
      if (leftSkew >= 0) {
        tL.shiftPosition(y, -leftSkew);
        tL.addShift(y, -leftSkew);
        extendPath(tL, y, false);
      }
      adjustPath(tL, z, topSkew, botSkew);
    }

    if (tR != null) {
      if (tR.getNext() != null && (node.isSpecialType() || !(node.getRightEdge(z) <= tR.getContour(z)))) {
        refreshPath(tR);
        TPath oPath = tR.splitAfter(tR);
        tR.initialize(false, y);
        if (node.isSpecialType()) {
          tR.setContour(y, leapFrog);
          tR.setPosition(y, leapFrog);
        }
        mergeContours(z, tR, oPath, true, false);
      } else {
        tR.initialize(false, y);
      }
      if (rightSkew >= 0) {
        tR.shiftPosition(y, rightSkew);
        tR.addShift(y, rightSkew);
        extendPath(tR, y, true);
      }
      adjustPath(tR, z, topSkew, botSkew);
    }
  }

  /**
   * Splits the path at its lowest element, stretches that element over the neighbors
   * of the node for the given alignment (10 or 12) and merges the pieces again.
   */
  private void linkContoursForAlign(TNode targetDN, TPath grownT, int x, int alignment) {
    if (grownT == null) return;
    refreshPath(grownT);
    int y = 1 - x;
    float baseVal = grownT.getPosition(x);
    TPath prev = null;
    TPath beforeMin = null;

    // Finds the element with the smallest position on x and the element just before it.
    for (TPath aPtr = grownT; aPtr != null; aPtr = aPtr.getNext()) {
      if (aPtr.getPosition(x) < baseVal) {
        baseVal = aPtr.getPosition(x);
        beforeMin = prev;
      }
      prev = aPtr;
    }

    float basePeek = grownT.getPosition(y);
    float groundZero = grownT.getLastContour(y);

    TPath roots;
    TPath killPtr;
    if (beforeMin != null) {
      roots = grownT;
      killPtr = grownT.splitAfter(beforeMin);
    } else {
      roots = null;
      killPtr = grownT;
    }

    TPath rest = killPtr.splitAfter(killPtr);

    // Alignment 10 caps the element's start at the head's start and stretches its contour to the
    // far edge of the rightmost neighbor and that neighbor's last real child; 12 does the mirror
    // with the leftmost neighbor.
    switch (alignment) {
      case 10: {
        if (killPtr.getPosition(y) > basePeek)
          killPtr.setPosition(y, basePeek);

        while (targetDN.getNeighbor(1) != null) {
          targetDN = targetDN.getNeighbor(1);
        }
        float limitLeft = targetDN.getRightEdge(y);
        if (killPtr.getContour(y) < limitLeft)
          killPtr.setContour(y, limitLeft);
        TNode refedDN = targetDN.getLastRealChild();
        if (!targetDN.isSpecialType() && refedDN != null) {
          float limitLeft2 = refedDN.getRightEdge(y);
          if (killPtr.getContour(y) < limitLeft2)
            killPtr.setContour(y, limitLeft2);
        }
        break;
      }

      case 12: {
        if (killPtr.getContour(y) < groundZero)
          killPtr.setContour(y, groundZero);
        while (targetDN.getNeighbor(0) != null) {
          targetDN = targetDN.getNeighbor(0);
        }
        float limitRight = targetDN.getMinCoordinate(y);
        if (killPtr.getPosition(y) > limitRight)
          killPtr.setPosition(y, limitRight);
        TNode refedDNT = targetDN.getFirstRealChild();
        if (!targetDN.isSpecialType() && refedDNT != null) {
          float limitRight2 = refedDNT.getMinCoordinate(y);
          if (killPtr.getPosition(y) > limitRight2)
            killPtr.setPosition(y, limitRight2);
        }
        break;
      }

      default:
        break;
    }

    // The pieces are merged back in order.
    if (rest != null) {
      mergeContours(y, killPtr, rest, false, false);
    }
    if (roots != null) {
      mergeContours(y, roots, killPtr, false, false);
    }
  }

  /**
   * Computes the position of the node relatively to its children, according to its alignment.
   */
  private float computeParentPosition(TNode node) {
    int kids = node.getChildCount();
    int order = getOppositeOrientation();

    // Without children, or without real children, the node's middle is used.
    if (kids == 0) {
      return node.getSize(order) * 0.5f;
    }
    TNode nd2 = node.getFirstRealChild();
    TNode nd3 = node.getLastRealChild();
    if (nd2 == null) {
      return node.getSize(order) * 0.5f;
    }

    // States 0 and 11 take the midpoint of the first and last children's port points, so 20 and 80
    // give 50; state 5 the middle of the children's extent; 6 and 7 align to one end depending on
    // the orientation; other states give 0.
    switch (node.getState()) {
    case 0:
    case 11:
      if (nd2 == nd3) {
        return nd2.getPortPoint(order, true);
      }
      return (nd2.getPortPoint(order, true) + nd3.getPortPoint(order, true)) / 2;

    case 5:
      if (nd2 == nd3) {
        return nd2.getPortPoint(order, true);
      }
      return (nd2.getMinCoordinate(order) + nd3.getRightEdge(order)) / 2;

    case 6:
      if (getOrientation() != 0 && getOrientation() != 3) {
        return nd3.getRightEdge(order) - 0.5f * node.getSize(order);
      }
      return nd2.getMinCoordinate(order) + 0.5f * node.getSize(order);

    case 7:
      if (getOrientation() != 0 && getOrientation() != 3) {
        return nd2.getMinCoordinate(order) + 0.5f * node.getSize(order);
      }
      return nd3.getRightEdge(order) - 0.5f * node.getSize(order);

    case 10:
    case 12:
    case 13:
      return 0;

    default:
      return 0;
    }
  }

  private void moveSubtreeContours(TNode nItem,
                                   TPath aLeft,
                                   TPath aRight,
                                   TPath tLeft,
                                   TPath tRight,
                                   boolean walk,
                                   int axis,
                                   float skew) {
    nItem.translate(axis, skew);
    nItem.addDelta(axis, skew);
    if (walk)
      moveDescendants(nItem, axis, skew);
    movePaths(aLeft, aRight, tLeft, tRight, axis, skew);
  }

  /**
   * Moves the neighbors of the node along the axis.
   */
  private void moveDescendants(TNode node, int axis, float skew) {
    // Only the neighbor chains move; children are not visited.
    TNode nb = node.getNeighbor(0);
    while (nb != null) {
      nb.translate(axis, skew);
      nb.addDelta(axis, skew);
      nb = nb.getNeighbor(0);
    }
    nb = node.getNeighbor(1);
    while (nb != null) {
      nb.translate(axis, skew);
      nb.addDelta(axis, skew);
      nb = nb.getNeighbor(1);
    }
  }

  private void movePaths(TPath aLeft,
                         TPath aRight,
                         TPath tLeft,
                         TPath tRight,
                         int axis,
                         float skew) {
    // Each path's position and stored shift move by the same amount.
    if (aLeft != null) {
      aLeft.shiftPosition(axis, skew);
      aLeft.addShift(axis, skew);
    }
    if (aRight != null) {
      aRight.shiftPosition(axis, skew);
      aRight.addShift(axis, skew);
    }
    if (tLeft != null) {
      tLeft.shiftPosition(axis, skew);
      tLeft.addShift(axis, skew);
    }
    if (tRight != null) {
      tRight.shiftPosition(axis, skew);
      tRight.addShift(axis, skew);
    }
  }

  // -------------------------------------------

  /**
   * Connects the path "aRight" to "aLeft" at the element "suspicious", which gets anchored to "outDN".
   */
  private void linkContours(int x, int whichSideForTheSuspicious, TPath aLeft, TPath aRight, TPath suspicious, TNode outDN) {
    // Nothing happens when aRight is null.
    if (aRight == null) return;

    float lSides = 0;
    float lFroze = 0;
    float rSides = 0;
    float rFroze = 0;

    // The shifts summed on aLeft before suspicious and on all of aRight differ; adding the
    // difference to aRight's last element keeps the relative values after the splice consistent.
    TPath discard = aLeft.getNext();
    while (discard != null && discard != suspicious) {
      lSides += discard.getShift(0);
      lFroze += discard.getShift(1);
      discard = discard.getNext();
    }
    TPath last = null;
    discard = aRight;
    while (discard != null) {
      rSides += discard.getShift(0);
      rFroze += discard.getShift(1);
      last = discard;
      discard = discard.getNext();
    }

    last.addShift(0, lSides - rSides);
    last.addShift(1, lFroze - rFroze);
    // suspicious is recorded as a path of outDN and anchored to it; separateSubtrees later clears
    // such anchors along the thread.
    outDN.setPath(x, whichSideForTheSuspicious, suspicious);
    suspicious.setAnchor(outDN);

    // Splice: the chain from suspicious moves behind aRight, aLeft is cut at suspicious, then
    // aRight is appended to aLeft.
    aRight.appendChain(suspicious, aLeft.getTail());
    aLeft.detachUntil(suspicious);
    aLeft.appendChain(aRight, aRight.getTail());
  }

  // ------ Layout Methods -----------

  /**
   * Applies the accumulated deltas to the node and its subtree and extends
   * "xywh" to the extent of the subtree.
   * @param aNode    node to arrange
   * @param xGlob    the offset to apply along the first axis
   * @param yGlob    the offset to apply along the second axis
   * @param xywh     the minimum and maximum extent of the subtree along the first axis
   */
  void arrangeSubtree(TNode aNode, float xGlob, float yGlob, float[] xywh) {
    progress.addPoints(3);
    notifyStep();

    // Roots handle their neighbor chains first, with the same offsets.
    if (aNode.getParent() == null) {
      TNode aux = aNode.getNeighbor(0);
      while (aux != null) {
        arrangeSubtree(aux, xGlob, yGlob, xywh);
        aux = aux.getNeighbor(0);
      }
      aux = aNode.getNeighbor(1);
      while (aux != null) {
        arrangeSubtree(aux, xGlob, yGlob, xywh);
        aux = aux.getNeighbor(1);
      }
    }

    int x = getOppositeOrientation();
    int y = getAxis();
    aNode.translate(x, xGlob);
    aNode.translate(y, yGlob);
    // Virtual children receive the offsets plus this node's accumulated deltas, so deltas
    // propagate only through virtual-child links.
    float childX = xGlob + aNode.getDelta(x);
    float childY = yGlob + aNode.getDelta(y);

    // xywh starts at MAX_VALUE and -MAX_VALUE and is widened by each node's extent on the opposite
    // axis.
    if (aNode.getMinCoordinate(x) < xywh[0]) {
      xywh[0] = aNode.getMinCoordinate(x);
    }
    if (aNode.getRightEdge(x) > xywh[1]) {
      xywh[1] = aNode.getRightEdge(x);
    }

    TNodeIterator virtualChildren = aNode.virtualChildrenIterator();
    while (virtualChildren.hasNext()) {
      TNode virtualKid = virtualChildren.next();
      arrangeSubtree(virtualKid, childX, childY, xywh);
    }
  }

  /**
   * Spaces the children of the node evenly with the largest gap found between them,
   * and updates the extent "xywh" accordingly.
   */
  void compactSiblings(TNode node, float[] xywh) {
    int x = getOppositeOrientation();

    float greaterDist = 0;
    float dontStep = 0;
    float mid_jump = 0;

    TNodeIterator younglings = node.iterator();
    if (younglings.hasNext()) {
      // Finds the largest gap between consecutive child centers, also checking the span left after
      // the last one; centers 0, 10 and 40 in an extent from -10 to 60 give 30.
      float minX = younglings.next().getCenter(x);
      float wanderer = minX;

      while (younglings.hasNext()) {
        dontStep = younglings.next().getCenter(x);
        if (dontStep - wanderer > greaterDist) {
          greaterDist = dontStep - wanderer;
        }
        wanderer = dontStep;
      }
      if (xywh[1] - xywh[0] + minX - dontStep > greaterDist)
        greaterDist = xywh[1] - xywh[0] + minX - dontStep;

      // Children are then re-spaced by that gap, here to 0, 30 and 60, and the extent grows with
      // the last move.
      younglings = node.iterator();
      if (younglings.hasNext()) {
        wanderer = younglings.next().getCenter(x);
      }

      while (younglings.hasNext()) {
        TNode margen = younglings.next();
        mid_jump = wanderer + greaterDist - margen.getCenter(x);
        if (x == 0) {
          translateSubtree(margen, mid_jump, 0);
        } else {
          translateSubtree(margen, 0, mid_jump);
        }
        wanderer = margen.getCenter(x);
      }
      xywh[1] += mid_jump;
      if (xywh[1] < wanderer + greaterDist - (minX - xywh[0]))
        xywh[1] = wanderer + greaterDist - (minX - xywh[0]);
    }
  }

  // ---------------------------------------------------------

  IlvRect computeNodesRect() {
    IlvRect r = new IlvRect();
    IlvRect r2 = null;
    boolean isFirst = true;
    // The first node's rectangle is kept and the others are added to it; null when there are no
    // nodes.
    for (int i = 0; i < nodeCount; i++) {
      TNode node = nodes[i];
      r.x = node.getMinCoordinate(0);
      r.y = node.getMinCoordinate(1);
      r.width = node.getSize(0);
      r.height = node.getSize(1);
      if (isFirst) {
        r2 = r;
        r = new IlvRect();
        isFirst = false;
      } else {
        r2.add(r);
      }
    }
    return r2;
  }

  void applyNodeSizes() {
    boolean respect = getLayout().isRespectNodeSizes();
    for (int i = 0; i < nodeCount; i++) {
      nodes[i].toggleCenterAnchor(respect);
    }
  }

  /**
   * Translates all the nodes by the given displacement.
   */
  void translateAll(float xDelta, float yDelta) {
    for (int i = 0; i < nodeCount; i++) {
      nodes[i].translate(0, xDelta);
      nodes[i].translate(1, yDelta);
    }
  }

  void translateSubtree(TNode root, float x, float y) {
    root.translate(0, x);
    root.translate(1, y);
    for (int i = 0; i < root.getChildCount(); i++) {
      translateSubtree(root.getChild(i), x, y);
    }
  }

  void setNodeSide(int side) {
    for (int i = 0; i < nodeCount; i++) {
      nodes[i].mirror(side);
    }
  }

  void positionRootsAndCenter() {
    // Nothing to do without nodes; the step has three points.
    if (getNodeCount() < 1) return;
    progress.startStep(percentages.positioningPercent, 3);

    applyNodeSizes();
    if (getLayoutStyle() == 3) {
      assignChildIndicesAll();
    }

    // Orientation 2 mirrors the nodes along axis 0, orientation 3 along axis 1.
    switch (getOrientation()) {
    case 2:
      setNodeSide(0);
      break;
    case 3:
      setNodeSide(1);
      break;
    default:
    }

    progress.addPoints(1);
    notifyStep();

    IlvTreeLayout layout = getLayout();
    Point2D.Float position = layout.getPosition();

    float originX = 0;
    float originY = 0;
    if (position != null) {
      originX = position.x;
      originY = position.y;
    }

    // Root position mode places the first root, skipping the invisible root, at the target
    // position; without a position it uses the current corner of that root's model node, so the
    // root stays where it is.
    if (layout.isRootPosition()) {
      TNode root = getNode(0);
      if (root == invisibleRoot && getNodeCount() > 1) {
        root = getNode(1);
      }
      IlvGraphModel model = getGraphModel();

      if (position == null) {
        Enumeration en = model.getNodes();
        Object objToMove = null;
        while (en.hasMoreElements()) {
          objToMove = en.nextElement();
          if (root == getNodeOf(objToMove)) {
            break;
          }
        }
        if (objToMove != null) {
          IlvRect bbox = model.boundingBox(objToMove);
          originX = bbox.x;
          originY = bbox.y;
        }
      }

      progress.addPoints(1);
      notifyStep();

      translateAll(originX - root.getRectCoordinate(0), originY - root.getRectCoordinate(1));
      progress.addPoints(1);
      notifyStep();

    } else {	// Move so the bounding box is at origin
      // Otherwise the corner of all nodes' bounding box goes to the position, or to 0,0.
      IlvRect bbox = computeNodesRect();
      progress.addPoints(1);
      notifyStep();

      translateAll(originX - bbox.x, originY - bbox.y);
      progress.addPoints(1);
      notifyStep();
    }
  }

  // -------------------------------------------

  /**
   * Sets the index of each node to its position among the real children of its parent.
   */
  private void initChildIndices() {
    // All indices go to -1 first, so nodes that are no real child keep -1.
    for (TNodeIterator tni = allNodes(); tni.hasNext();) {
      TNode node = tni.next();
      node.setIndex(-1);
    }
    for (TNodeIterator tni = allNodes(); tni.hasNext();) {
      TNode node = tni.next();
      assignChildIndices(node);
    }
  }

  /**
   * Sets the index of each real child of the node to its position among its siblings.
   */
  private void assignChildIndices(TNode grandma) {
    TNodeIterator younglings = grandma.realChildrenIterator();
    int count = 0;
    while (younglings.hasNext()) {
      TNode child = younglings.next();
      child.setIndex(count++);
    }
  }

  /**
   * Tells whether the link between the parent and the child is drawn as a clipped straight line.
   */
  private boolean shouldStraighten(int linkStyle, TNode parent, TNode child) {
    // Radial and force-straight modes straighten every link; otherwise only layout style 2 with
    // link style 1 does, for a parent that is neither special nor type D and not linked to a
    // virtual child.
    if (isRadial()) {
      return true;
    }
    if (isForceStraight()) {
      return true;
    }

    if (!parent.isSpecialType() && !parent.isTypeD()) {
      if (parent.isVirtualChild(child)) {
        return false;
      }
      if (getLayoutStyle() == 2 && linkStyle == 1) {
        return true;
      }
      return false;
    }
    return false;
  }

  private boolean needsBend(int linkType, TNode parent, TNode child) {
    // Outside radial and force-straight modes, type A and B parents bend links to children without
    // a neighbor in slot 0 and 1 respectively, type C chooses by the child's mark, and type D
    // parents and virtual children bend.
    if (isRadial()) {
      return false;
    }
    if (isForceStraight()) {
      return false;
    }

    if ((parent.isTypeA()) && child.getNeighbor(0) == null) {
      return true;
    }
    if ((parent.isTypeB()) && child.getNeighbor(1) == null) {
      return true;
    }
    if ((parent.isTypeC()) && child.isUnmarked() && child.getNeighbor(0) == null) {
      return true;
    }
    if ((parent.isTypeC()) && child.isMarked() && child.getNeighbor(1) == null) {
      return true;
    }

    if (parent.isTypeD()) {
      return true;
    }
    if (parent.isVirtualChild(child)) {
      return true;
    }

    return false;
  }

  private void assignChildIndicesAll() {
    for (TNodeIterator tni = allNodes(); tni.hasNext();) {
      TNode node = tni.next();
      spreadChildren(node);
    }
  }

  /**
   * Spreads the anchors of the real children of the node toward the nearest extent of the children.
   */
  private void spreadChildren(TNode grandma) {
    if (grandma.isSpecialType() || grandma.isTypeD()) {
      return;
    }
    // Children are split by which side of the parent's center they lie on the other axis; k is the
    // larger group, and fewer than 2 means no spreading.
    int orient = getAxis();
    int orient2 = 1 - orient;

    float xMin = Float.MAX_VALUE;
    float xMax = -Float.MAX_VALUE;
    int n1 = 0;
    int n2 = 0;
    TNodeIterator younglings = grandma.realChildrenIterator();
    while (younglings.hasNext()) {
      TNode child = younglings.next();

      if (child.getMinCoordinate(orient) < xMin) {
        xMin = child.getMinCoordinate(orient);
      }
      if (child.getRightEdge(orient) > xMax) {
        xMax = child.getRightEdge(orient);
      }

      if (grandma.getCenter(orient2) <= child.getCenter(orient2)) {
        n1++;
      } else {
        n2++;
      }
    }
    int k = Math.max(n1, n2);
    if (k < 2) {
      return;
    }

    int count1 = n1 - 1;
    int count2 = 0;
    // Anchors move toward the extent end nearest the parent's center by decreasing fractions:
    // three children anchored at 10 with end 100 go to 70, 40 and 10.
    float end = (grandma.getCenter(orient) <= xMin) ? xMin : xMax;
    younglings = grandma.realChildrenIterator();
    while (younglings.hasNext()) {
      TNode child = younglings.next();
      float i = child.getAnchor(orient);

      if (grandma.getCenter(orient2) <= child.getCenter(orient2)) {
        child.setAnchor(orient, i + count1-- * (end - i) / k);
      } else {
        child.setAnchor(orient, i + count2++ * (end - i) / k);
      }
    }
  }

  // -------------------------------------------

  PercCompleteController getProgress() {
    return progress;
  }

  float getPercentD() {
    return percentages.extraGraphPercent;
  }

  float getPercentK() {
    return percentages.extraPassPercent;
  }

  /**
   * Sets up the percentages of the layout steps and returns the number of steps.
   */
  int setupPercentages(int steps) {
    percentages = new TPercentage();

    // A positive step count scales the default split per graph; otherwise layout modes 10, 4, 5
    // and 6 scale for 8 passes, radial and force-straight use the compact split, aligned mode its
    // own, others the default. The default and aligned splits sum to 100.
    if (steps > 0) {
      return scalePercentages(steps, 0);

    } else {
      int layoutMode = getLayout().getLayoutMode();
      if (layoutMode == 10 || layoutMode == 4 ||
          layoutMode == 5 || layoutMode == 6) {
        return scalePercentagesBy(8);
      } else if (isRadial()) {
        return setCompactPercentages();
      } else if (isForceStraight()) {
        return setCompactPercentages();
      } else if (isAlignmentEnabled()) {
        return setAlignedPercentages();
      }
      return setDefaultPercentages();
    }
  }

  /**
   * Divides the percentages of the per-graph steps by the number of graphs and
   * those of the per-pass steps by the number of passes.
   */
  private int scalePercentages(int aloops, int pasees) {
    // Per-graph steps are divided by aloops + 1 and per-pass steps by pasees + 1, and radial gets
    // 0; aloops 3 and pasees 0 give initPercent 2.75 and a returned count of 22.
    int fixedLoops = aloops + 1;
    int fixedPasees = pasees + 1;

    setDefaultPercentages();
    percentages.initPercent /= fixedLoops;
    percentages.moveNodesPercent /= fixedLoops;
    percentages.routeLinksPercent /= fixedLoops;
    percentages.extraGraphPercent /= fixedLoops;

    percentages.levelSizesPercent /= fixedPasees;
    percentages.layoutTreesPercent /= fixedPasees;
    percentages.arrangePercent /= fixedPasees;
    percentages.levelPositionsPercent /= fixedPasees;
    percentages.positioningPercent /= fixedPasees;
    percentages.extraPassPercent /= fixedPasees;

    percentages.radialPercent = 0;

    return 4*fixedLoops + 6*fixedPasees;
  }

  private int setDefaultPercentages() {
    percentages.initPercent = 11.0F;
    percentages.moveNodesPercent = 41.1F;
    percentages.routeLinksPercent = 28.5F;
    percentages.extraGraphPercent = 3.5F;

    percentages.levelSizesPercent = 0.3F;
    percentages.layoutTreesPercent = 9.0F;
    percentages.arrangePercent = 1.5F;
    percentages.levelPositionsPercent = 0.3F;

    percentages.radialPercent = 0.3F;
    percentages.positioningPercent = 2.5F;
    percentages.extraPassPercent = 2.0F;

    return 11;
  }

  int scalePercentagesBy(int factor) {
    int incr = setDefaultPercentages() - 2;
    // Scales every share so that factor - 1 extra runs of tree layout and arrangement fit in 100:
    // factor 8 gives 100 / 173.5, about 0.576. The returned count is 9 plus 2 per pass.
    float adest = 100.0f / (100.0F + (factor-1) * (percentages.layoutTreesPercent + percentages.arrangePercent));

    percentages.initPercent *= adest;
    percentages.moveNodesPercent *= adest;
    percentages.routeLinksPercent *= adest;
    percentages.extraGraphPercent *= adest;

    percentages.levelSizesPercent *= adest;
    percentages.layoutTreesPercent *= adest;
    percentages.arrangePercent *= adest;
    percentages.levelPositionsPercent *= adest;
    percentages.radialPercent *= adest;
    percentages.positioningPercent *= adest;
    percentages.extraPassPercent *= adest;

    return incr + factor*(1+1);
  }

  void scaleForCount(int cnt) {
    // The share outside init and extra-graph is taken from the current split before the defaults
    // are restored, then cnt - 1 extra tree and arrange runs are fitted into it; init keeps its
    // default, and cnt 1 leaves the defaults.
    float avgLayerSteps = cnt -1;
    float percs1b4 = 100.0f - percentages.initPercent - percentages.extraGraphPercent;

    setDefaultPercentages();
    float adest = percs1b4 / (percs1b4 +
                              avgLayerSteps * (percentages.layoutTreesPercent + percentages.arrangePercent));

    percentages.moveNodesPercent *= adest;
    percentages.routeLinksPercent *= adest;
    percentages.extraGraphPercent *= adest;

    percentages.levelSizesPercent *= adest;
    percentages.layoutTreesPercent *= adest;
    percentages.arrangePercent *= adest;
    percentages.levelPositionsPercent *= adest;
    percentages.radialPercent *= adest;
    percentages.positioningPercent *= adest;
    percentages.extraPassPercent *= adest;
  }

  private int setAlignedPercentages() {
    percentages.initPercent = 11.0F;
    percentages.moveNodesPercent = 40.8F;
    percentages.routeLinksPercent = 28.0F;
    percentages.extraGraphPercent = 3.5F;

    percentages.levelSizesPercent = 0.8F;
    percentages.layoutTreesPercent = 9.0F;
    percentages.arrangePercent = 1.5F;
    percentages.levelPositionsPercent = 0.7F;

    percentages.radialPercent = 0.2F;
    percentages.positioningPercent = 2.5F;
    percentages.extraPassPercent = 2.0F;

    return 11;
  }

  private int setCompactPercentages() {
    percentages.initPercent =  8.0F;
    percentages.moveNodesPercent = 35.8F;
    percentages.routeLinksPercent = 28.0F;
    percentages.extraGraphPercent = 3.5F;

    percentages.levelSizesPercent = 0.8F;
    percentages.layoutTreesPercent = 4.5F;
    percentages.arrangePercent = 0.2F;
    percentages.levelPositionsPercent = 0.7F;

    percentages.radialPercent = 14.0F;
    percentages.positioningPercent = 1.5F;
    percentages.extraPassPercent = 2.0F;

    return 11;
  }

  /**
   * Completes at once the steps of the tree layout and of the subtree arrangement.
   */
  void startProgress() {
    // Both steps are completed at once with a single point.
    progress.startStep(percentages.layoutTreesPercent, 1);
    progress.addPoints(1);

    progress.startStep(percentages.arrangePercent, 1);
    progress.addPoints(1);
  }

  // -------------------------------------------

  IlvGraphModel getGraphModel() {
    return graphModel;
  }

  IlvTreeLayout getLayout() {
    return layout;
  }

  IlvTreeLayout getTopLayout() {
    return topLayout;
  }

  boolean isAlignmentEnabled() {
    return alignmentEnabled;
  }

  void setAlignmentEnabled(boolean enabled) {
    alignmentEnabled = enabled;
  }

  boolean isForceStraight() {
    return forceStraight;
  }

  void setForceStraight(boolean straight) {
    forceStraight = straight;
  }

  boolean isRadial() {
    return radial;
  }

  void setRadial(boolean radial) {
    this.radial = radial;
  }

  boolean isReversed() {
    return reversed;
  }

  void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  void setOrientation(int o) {
    orientation = o;
  }

  int getOrientation() {
    return orientation;
  }

  int getOppositeOrientation() {
    // Orientation 2 gives axis 0 and opposite 1; orientation 1 gives axis 1 and opposite 0.
    return (orientation + 1) % 2;
  }

  int getAxis() {
    return orientation % 2;
  }

  void setAlignmentMode(int mode) {
    alignmentMode = mode;
  }

  int getAlignmentMode() {
    return alignmentMode;
  }

  void setSpacing(int axis, float value) {
    // Values of 2 or less become 2; the axis is reduced modulo 2.
    if (value <= 2) value = 2;
    spacing[axis % 2] = value;
  }

  float getSpacing(int axis) {
    return spacing[axis % 2];
  }

  void setSubgraphSpacing(int axis, float value) {
    if (value <= 2) value = 2;
    subgraphSpacing[axis % 2] = value;
  }

  float getSubgraphSpacing(int axis) {
    return subgraphSpacing[axis % 2];
  }

  void setChildSpacing(int axis, float value) {
    if (value <= 2) value = 2;
    childSpacing[axis % 2] = value;
  }

  float getChildSpacing(int axis) {
    return childSpacing[axis % 2];
  }

  void setSplineRatio(double value) {
    // Ratios of 0 or less are ignored.
    if (value > 0)
      splineRatio = value;
  }

  double getSplineRatio() {
    return splineRatio;
  }

  void setSourceFactor(float factor) {
    sourceFactor = factor;
  }

  float getSourceFactor() {
    return sourceFactor;
  }

  void setTargetFactor(float factor) {
    targetFactor = factor;
  }

  float getTargetFactor() {
    return targetFactor;
  }

  int getMaxLevel() {
    return maxLevel;
  }

  void setStepSizes(float[] arr) {
    stepSizes = arr;
  }

  TNode getInvisibleRoot() {
    return invisibleRoot;
  }

  void setLayoutStyle(int style) {
    layoutStyle = style;
  }

  int getLayoutStyle() {
    return layoutStyle;
  }

  // ------------------------------------------

  void connectInterGraphLinks() {
    // Each intergraph link of a nested model joins the nodes of this graph that contain its ends;
    // connectNodes drops links whose ends lie in the same node.
    if (graphModel.getInterGraphLinksCount() == 0) return;
    HashMap parents = new HashMap();
    NestedData data = NestedData.Get(graphModel);
    Object root = data.getGraphModelNode(graphModel);
    Enumeration en = graphModel.getInterGraphLinks();

    while (en.hasMoreElements()) {
      Object lnk = en.nextElement();
      Object origin = graphModel.getFrom(lnk);
      Object goal = graphModel.getTo(lnk);
      connectNodes(findAncestorNode(origin, data, root, parents),
                   findAncestorNode(goal, data, root, parents));
    }
  }

  private TNode findAncestorNode(Object obj, NestedData data, Object root, HashMap cache) {
    // Walks the parent chain until the parent is this graph's model node and caches the answer for
    // every object visited.
    TNode tNode = (TNode) cache.get(obj);
    if (tNode != null) {
      return tNode;
    }

    Object parent = data.getParent(obj);
    if (parent == root) {
      tNode = getNodeOf(obj);

    } else {	// Case other node
      tNode = findAncestorNode(parent, data, root, cache);
    }

    cache.put(obj, tNode);
    return tNode;
  }

  private static void connectNodes(TNode anode, TNode anode1) {
    // Skips a missing end and a link within one node; otherwise adds ordered child entries both
    // ways and counts one down for the first node and one up for the second.
    if (anode == null || anode1 == null || anode == anode1) return;
    anode.addOrderedChild(anode1);
    anode1.addOrderedChild(anode);
    anode.incrementDown();
    anode1.incrementUp();
  }

  // ------ methods usable by subgraphs ------

  private void connectIntergraphLinks(BaseSubgraphData model, HashMap composites) {
    // The filter is cleared so links of every level are listed. Each former intergraph link is
    // attached in the graph of the lowest common ancestor of its ends, between the ancestors of
    // those ends contained there.
    model.setFilter(null);
    for (Enumeration en = model.getLinks(); en.hasMoreElements(); ) {
      Object lnk = en.nextElement();
      if (model.wasIntergraphLink(lnk)) {
        Object o1 = model.getFrom(lnk);
        Object o2 = model.getTo(lnk);
        Object subgraphObject = model.getLowestCommonAncestor(o1, o2);
        TGraph subgraph = (TGraph) composites.get(subgraphObject);
        o1 = model.getAncestorContainedIn(o1, subgraphObject);
        o2 = model.getAncestorContainedIn(o2, subgraphObject);
        connectNodes(subgraph.getNodeOf(o1), subgraph.getNodeOf(o2));
      }
    }
    if (layout.isIntergraphConnectivityMode() &&
        model.getInterGraphLinksCount() > 0) {
      NestedData data = NestedData.Get(model.getOriginalGraphModel());
      for (Enumeration en = graphModel.getInterGraphLinks();
           en.hasMoreElements(); ) {
        Object lnk = en.nextElement();
        Object src = graphModel.getFrom(lnk);
        Object dst = graphModel.getTo(lnk);
        // In connectivity mode an end with no original is replaced by the replacement of its
        // nearest ancestor that has one.
        if (model.getOriginal(src) == null) {
          while (model.getReplacement(src) == null) {
            src = data.getParent(src);
          }
          src = model.getReplacement(src);
        }
        if (model.getOriginal(dst) == null) {
          while (model.getReplacement(dst) == null) {
            dst = data.getParent(dst);
          }
          dst = model.getReplacement(dst);
        }
        Object subgraphObject = model.getLowestCommonAncestor(src, dst);
        TGraph subgraph = (TGraph) composites.get(subgraphObject);
        src = model.getAncestorContainedIn(src, subgraphObject);
        dst = model.getAncestorContainedIn(dst, subgraphObject);
        connectNodes(subgraph.getNodeOf(src), subgraph.getNodeOf(dst));
      }
    }
  }
}
/// @endcond
