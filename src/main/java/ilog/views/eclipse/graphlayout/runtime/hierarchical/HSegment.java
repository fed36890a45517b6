/*
 * Represents one piece of a layout link as an edge between two HNode objects, owned by an HLink.
 * Most queries first ask whether an end node has a link. If it does, the answer comes from that
 * node's geometry and the opposite intergraph segment; if not, it comes from the owning link's
 * start or end data, with the reversed flag choosing which end. Slot indices and sides feed the
 * node's HPortCache, which supplies the slot counts used for ratios, sort keys and slot numbers.
 * Reversal goes through the owner graph for intergraph edges and in every case toggles the
 * reversed flag.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;

//-----------------------------------------------------------------------------
//Class HSegment
//-----------------------------------------------------------------------------

final class HSegment extends HTBaseEdge implements HGraphMember {

  // Property: unique ID for this segment
  private int numID;

  // Link 1:1
  private HLink link; // Edge owning this segment

  // Various
  private float weight = 1.0f;
  /**
   * When set, the source end reads the link's end data and the target end reads its start data, in
   * every accessor below.
   */
  private boolean reversed;
  private boolean fromFork;
  private boolean toFork;
  private float offset;

  HSegment(HLink ownerLink) {

    super();

    link = ownerLink;
  }

  // Constructor
  HSegment(HLink ownerLink, HNode sourceNode, HNode targetNode) {

    // Endpoints are written straight into the base-edge fields.
    this(ownerLink);
    _source = sourceNode;
    _target = targetNode;
  }

  // From HGraphMember
  // -----------------

  public int getNumID() {
    return numID;
  }

  public void setNumID(int id) {
    numID = id;
  }

  // From HSegment
  // -------------

  HNode getSourceNode() {
    return (HNode) _source;
  }

  HNode getTargetNode() {
    return (HNode) _target;
  }

  /**
   * Replaces the source node. The segment must not be linked into a graph.
   */
  void setSourceNode(HNode node) {
    _source = node;
  }

  /**
   * Replaces the target node. The segment must not be linked into a graph.
   */
  void setTargetNode(HNode node) {
    _target = node;
  }

  HSegment getNextOutSegment() {
    return (HSegment) _nextOutEdge;
  }

  HSegment getNextInSegment() {
    return (HSegment) _nextInEdge;
  }

  void setNextOutSegment(HSegment segment) {
    _nextOutEdge = segment;
  }

  void setNextInSegment(HSegment segment) {
    _nextInEdge = segment;
  }

  HLink getLink() {
    return link;
  }

  @Override
  public HGraph getOwnerGraph() {
    return (HGraph) getOwnerBaseGraph();
  }

  /**
   * The end coordinate is passed through the owner graph's accumulateOffset together with the
   * source node.
   */
  float getSourceCoordinate(int direction) {

    // Source node coordinate accumulated with offset
    return getOwnerGraph().accumulateOffset(getSourceNode(),
        getSourceEndCoordinate(direction), direction);
  }

  float getTargetCoordinate(int direction) {

    // Target node coordinate accumulated with offset
    return getOwnerGraph().accumulateOffset(getTargetNode(),
        getTargetEndCoordinate(direction), direction);
  }

  float getSourceEndCoordinate(int direction) {

    // For a linked source of nonzero size, this picks the node's low or high edge along direction.
    // It takes the low edge when the target lies before the far node of the opposite intergraph
    // segment, the high edge when the target lies after it, and on a tie the high edge only when
    // reversed. Example: source at 10 with size 4, target at 5 and other node at 20 gives 10; a
    // target at 25 gives 14. A zero-size node returns its coordinate.
    HNode source = getSourceNode();
    if (source.hasLink()) {
      float sourceWidth = source.getWidth();
      float sourceHeight = source.getHeight();
      if ((sourceWidth == 0) && (sourceHeight == 0)) {
        return source.getCoordinate(direction);
      }
      HNode target = getTargetNode();
      HSegment otherSegment = source.getIntergraphOppositeSegment(this);
      HNode otherSource = otherSegment.getOppositeNode(source);
      if (target.getCoordinate(direction) < otherSource
          .getCoordinate(direction)) {
        return source.getCoordinate(direction);
      }
      if (target.getCoordinate(direction) > otherSource
          .getCoordinate(direction)) {
        return (source.getCoordinate(direction) + source.getSize(direction));
      }
      if (isReversed()) {
        return (source.getCoordinate(direction) + source.getSize(direction));
      }
      return source.getCoordinate(direction);
    }

    // Unlinked sources take the owning link's start offset, or its end offset when reversed,
    // because reversal swaps which link end the source corresponds to.
    if (isReversed()) {
      return getLink().getEndOffset(direction);
    }
    return getLink().getStartOffset(direction);
  }

  float getTargetEndCoordinate(int direction) {

    // Mirror of getSourceEndCoordinate with the ends swapped: the source node's position is
    // compared against the far node of the target's opposite intergraph segment, and the link end
    // that is read is swapped when reversed.
    HNode target = getTargetNode();
    if (target.hasLink()) {
      float targetWidth = target.getWidth();
      float targetHeight = target.getHeight();
      if ((targetWidth == 0) && (targetHeight == 0)) {
        return target.getCoordinate(direction);
      }
      HNode source = getSourceNode();
      HSegment otherSegment = target.getIntergraphOppositeSegment(this);
      HNode otherTarget = otherSegment.getOppositeNode(target);
      if (source.getCoordinate(direction) < otherTarget
          .getCoordinate(direction)) {
        return target.getCoordinate(direction);
      }
      if (source.getCoordinate(direction) > otherTarget
          .getCoordinate(direction)) {
        return (target.getCoordinate(direction) + target.getSize(direction));
      }
      if (isReversed()) {
        return (target.getCoordinate(direction) + target.getSize(direction));
      }
      return target.getCoordinate(direction);
    }

    if (isReversed()) {
      return getLink().getStartOffset(direction);
    }
    return getLink().getEndOffset(direction);
  }

  float[] getSourceEndPoints() {

    // Makes the same choice for both directions at once. A zero-size linked node returns the
    // node's coordinate array as given, a sized one gets a new two-element array built from
    // directions 0 and 1, and other nodes return the link's offset array for the matching end.
    HNode source = getSourceNode();
    float sourceWidth = source.getWidth();
    float sourceHeight = source.getHeight();
    if (source.hasLink()) {
      if ((sourceWidth == 0) && (sourceHeight == 0)) {
        return source.getCoordinates();
      }
      float[] result = new float[2];
      result[0] = getSourceEndCoordinate(0);
      result[1] = getSourceEndCoordinate(1);
      return result;
    }

    if (isReversed()) {
      return getLink().getEndOffsets();
    }
    return getLink().getStartOffsets();
  }

  float[] getTargetEndPoints() {

    HNode target = getTargetNode();
    float targetWidth = target.getWidth();
    float targetHeight = target.getHeight();
    if (target.hasLink()) {
      if ((targetWidth == 0) && (targetHeight == 0)) {
        return target.getCoordinates();
      }
      float[] result = new float[2];
      result[0] = getTargetEndCoordinate(0);
      result[1] = getTargetEndCoordinate(1);
      return result;
    }

    if (isReversed()) {
      return getLink().getStartOffsets();
    }
    return getLink().getEndOffsets();
  }

  // Link coordinate
  float getLinkSourceCoordinate(int direction) {

    // Internal sources follow the node geometry; external ones, as isSourceExternal decides, read
    // the link's axis offset for the end the source maps to.
    if (!isSourceExternal()) {
      return getSourceEndCoordinate(direction);
    }

    // Fixed coordinate
    if (isReversed()) {
      return getLink().getEndAxisOffset();
    }
    return getLink().getStartAxisOffset();
  }

  void setLinkSourceCoordinate(float coord) {

    // Writes only when the source is external, so for internal sources the call does nothing and
    // getLinkSourceCoordinate keeps reading geometry; the reversed flag picks the link end to
    // update.
    if (isSourceExternal()) {
      if (isReversed()) {
        getLink().setEndAxisOffset(coord);
      } else {
        getLink().setStartAxisOffset(coord);
      }
    }
  }

  boolean isSourceExternal() {

    // A source counts as external when it has no link or belongs to a different graph than this
    // segment; only a linked node in the same graph is internal.
    HNode source = getSourceNode();
    if (!source.hasLink()) {
      return true;
    }
    if (source.getOwnerGraph() != getOwnerGraph()) {
      return true;
    }
    return false;
  }

  float getLinkTargetCoordinate(int direction) {

    if (!isTargetExternal()) {
      return getTargetEndCoordinate(direction);
    }

    // Fixed coordinate
    if (isReversed()) {
      return getLink().getStartAxisOffset();
    }
    return getLink().getEndAxisOffset();
  }

  void setLinkTargetCoordinate(float coord) {

    if (isTargetExternal()) {
      if (isReversed()) {
        getLink().setStartAxisOffset(coord);
      } else {
        getLink().setEndAxisOffset(coord);
      }
    }
  }

  boolean isTargetExternal() {

    // Same test as isSourceExternal, applied to the target node.
    HNode target = getTargetNode();
    if (!target.hasLink()) {
      return true;
    }
    if (target.getOwnerGraph() != getOwnerGraph()) {
      return true;
    }
    return false;
  }

  boolean isSourceAligned() {

    // Linked nodes are never aligned. Otherwise the result is whether the link end mapped to the
    // source is fixed, which decides whether computeSourceRatio uses a label offset instead of
    // port slots.
    HNode source = getSourceNode();
    if (source.hasLink()) {
      return false;
    }
    // Fixed coordinate
    if (isReversed()) {
      return getLink().isEndFixed();
    }
    return getLink().isStartFixed();
  }

  boolean isTargetAligned() {

    HNode target = getTargetNode();
    if (target.hasLink()) {
      return false;
    }
    // Fixed coordinate
    if (isReversed()) {
      return getLink().isStartFixed();
    }
    return getLink().isEndFixed();
  }

  void flipLinkForward() {

    // Places the label at the link end the source maps to (the end label when reversed);
    // flipLinkBackward places the label at the target's end instead.
    if (isReversed()) {
      getLink().placeEndLabel();
    } else {
      getLink().placeStartLabel();
    }
  }

  void flipLinkBackward() {

    if (isReversed()) {
      getLink().placeStartLabel();
    } else {
      getLink().placeEndLabel();
    }
  }

  // Weight
  void setWeight(float w) {

    weight = w;
  }

  float getWeight() {

    return weight;
  }

  // The three offset accessor pairs share the same field
  void setOffset(float d) {

    offset = d;
  }

  float getOffset() {

    return offset;
  }

  void setAltOffset(float d) {

    offset = d;
  }

  float getAltOffset() {

    return offset;
  }

  void setLastOffset(float d) {

    offset = d;
  }

  float getLastOffset() {

    return offset;
  }

  boolean isSourceTargetAligned() {

    // Compares the two accumulated end coordinates along the opposite margin direction with exact
    // float equality, so values that differ only by rounding count as not aligned.
    HGraph graph = getOwnerGraph();
    int marginMode = graph.getOppositeMarginMode();
    return (getSourceCoordinate(marginMode) == getTargetCoordinate(marginMode));
  }

  int getLevelSpan() {

    // Difference of level indices between the visible nodes standing for the target and the
    // source; it is negative when the target's level index is smaller.
    HGraph graph = getOwnerGraph();
    return (graph.getVisibleNode(getTargetNode()).getLevelIndex() - graph
        .getVisibleNode(getSourceNode()).getLevelIndex());
  }

  void copyFlagsFrom(HSegment segment) {

    // Only weight and the reversed flag are copied; the fork flags, offset, link and endpoints
    // stay as they are.
    weight = segment.getWeight();
    reversed = segment.isReversed();
  }

  // Sort keys
  // ---------

  double getSourceSortKey() {

    // Position in level
    HNode source = getSourceNode();
    // The position in level dominates; the end's slot ratio, scaled by 0.0002, orders segments
    // that share the same node.
    double key = source.getPositionInLevel() + 0.0002 * computeSourceRatio();

    // Key is the position of the representation node at the same level
    while (source.getOwnerGraph() != getOwnerGraph()) {
      // Each step up to an enclosing graph makes the representation node's position the leading
      // term and shrinks the previous key by 0.0002. Example: position 3 with ratio 0.5 gives
      // 3.0001; one enclosing level whose representation node sits at position 7 gives 7 + 0.0002
      // * 3.0001 = 7.00060002. The loop stops once the node belongs to this segment's owner graph.
      source = source.getOwnerGraph().getRepresentationNode();
      key = source.getPositionInLevel() + 0.0002 * key;
    }
    return key;
  }

  double getTargetSortKey() {

    // Position in level
    HNode target = getTargetNode();
    // Same key, built from the target end and computeTargetRatio.
    double key = target.getPositionInLevel() + 0.0002 * computeTargetRatio();

    // Key is the position of the representation node at the same level
    while (target.getOwnerGraph() != getOwnerGraph()) {
      target = target.getOwnerGraph().getRepresentationNode();
      key = target.getPositionInLevel() + 0.0002 * key;
    }
    return key;
  }

  private double computeSourceRatio() {

    // Maps the source port to a fraction of beyond = 2 * before + size, where before (equal to
    // bar) is the node size along len and size is the size across it. Side 3 lands in the first
    // stretch, of length before; the default side lands in the middle stretch, of length size;
    // side 1 is measured from the far end as 1 minus a fraction of bar.
    HNode node = getSourceNode();
    HGraph ownerGraph = getOwnerGraph();
    int len = 1 - ownerGraph.getOppositeMarginMode();
    float before = node.getSize(len);
    float bar = before;
    float size = node.getSize(1 - len);
    float beyond = before + bar + size;
    // A node with zero size in both directions would divide by zero, so it gets ratio 0.
    if (beyond == 0) {
      return 0.0;
    }
    double pos;
    // For an aligned end, the link's label offset (start, or end when reversed) replaces the slot
    // position.
    if (isSourceAligned()) {
      // Aligned
      double offs = getLink().getStartLabelOffset();
      if (isReversed()) {
        offs = getLink().getEndLabelOffset();
      }
      switch (getSourceSide()) {
      case 1:
        return 1.0 - offs / beyond;
      case 3:
        pos = offs;
        break;
      default:
        pos = before + offs;
      }
      return pos / beyond;
    }

    HPortCache cache = node.getPortCache();
    // Without a port cache, the port is taken as centered.
    if (cache == null) {
      return 0.5;
    }

    int index = getSourceSlotIndex();
    // Adding 2 to the largest slot index m gives m + 2 divisions, so (index + 1) / (m + 2) runs
    // from 1/(m+2) to (m+1)/(m+2) and never reaches the node edges.
    int leftSlots = cache.getLeftSlots(node) + 2;
    int rightSlots = cache.getRightSlots(node) + 2;
    int slots = cache.getHorizontalSlots(node) + 2;

    // Example with before 10, size 20 and beyond 40: on the default side, largest index 2 and
    // index 1 give 0.5, so pos = 10 + 0.5 * 20 = 20 and the ratio is 0.5. Side 3 with largest
    // index 0 and index 0 gives 0.5 * 10 / 40 = 0.125, and side 1 with the same numbers gives 1 -
    // 0.125 = 0.875. An index of -1 uses the midpoint 0.5.
    switch (getSourceSide()) {
    case 1:
      pos = 0.5;
      if (index != -1) {
        pos = (index + 1) / (double) leftSlots;
      }
      return 1.0 - pos * bar / beyond;
    case 3:
      pos = 0.5;
      if (index != -1) {
        pos = (index + 1) / (double) rightSlots;
      }
      pos = pos * before;
      break;
    default:
      pos = 0.5;
      if (index != -1) {
        pos = (index + 1) / (double) slots;
      }
      pos = before + pos * size;
    }

    return pos / beyond;
  }

  private double computeTargetRatio() {

    // Target counterpart of computeSourceRatio over the in-side counts: side 3 lands in the first
    // stretch, counted down from before; the default side lands in the middle; side 1 lands in the
    // last stretch, of length bar, after before + size.
    HNode node = getTargetNode();
    HGraph ownerGraph = getOwnerGraph();
    int len = 1 - ownerGraph.getOppositeMarginMode();
    float before = node.getSize(len);
    float bar = before;
    float size = node.getSize(1 - len);
    float beyond = before + bar + size;
    if (beyond == 0) {
      return 0.0;
    }
    double pos;
    if (isTargetAligned()) {
      // Aligned
      double offs = getLink().getEndLabelOffset();
      if (isReversed()) {
        offs = getLink().getStartLabelOffset();
      }
      switch (getTargetSide()) {
      case 1:
        pos = before + size + offs;
        break;
      case 3:
        pos = before - offs;
        break;
      default:
        pos = before + offs;
      }
      return pos / beyond;
    }

    HPortCache cache = node.getPortCache();
    if (cache == null) {
      return 0.5;
    }

    int index = getTargetSlotIndex();
    int topSlots = cache.getTopSlots(node) + 2;
    int bottomSlots = cache.getBottomSlots(node) + 2;
    int slots = cache.getVerticalSlots(node) + 2;

    // Example with before 10, size 20, beyond 40 and largest index 0 on the side: side 1 with
    // index 0 gives (10 + 20 + 0.5 * 10) / 40 = 0.875, and side 3 gives (10 - 5) / 40 = 0.125.
    switch (getTargetSide()) {
    case 1:
      pos = 0.5;
      if (index != -1) {
        pos = (index + 1) / (double) topSlots;
      }
      pos = before + size + pos * bar;
      break;
    case 3:
      pos = 0.5;
      if (index != -1) {
        pos = (index + 1) / (double) bottomSlots;
      }
      pos = before - pos * before;
      break;
    default:
      pos = 0.5;
      if (index != -1) {
        pos = (index + 1) / (double) slots;
      }
      pos = before + pos * size;
    }

    return pos / beyond;
  }

  // Slot computation
  // ----------------

  int computeSourceSlot() {

    // Numbers the source slots around the node in one sequence. Side 3 slots come first (index
    // itself), the default side follows, offset by eslots, and side 1 is counted backwards from
    // sslots + eslots + slots. Counts here are largest index + 1, and a missing index (-1) takes
    // the middle slot of its side. Without a port cache the slot is 0.
    HNode node = getSourceNode();
    HPortCache cache = node.getPortCache();
    if (cache == null) {
      return 0;
    }

    int index = getSourceSlotIndex();
    int sslots = cache.getLeftSlots(node) + 1;
    int eslots = cache.getRightSlots(node) + 1;
    int slots = cache.getHorizontalSlots(node) + 1;

    int slot = 0;
    // Example with largest indices left 1, right 2 and horizontal 0, giving sslots 2, eslots 3 and
    // slots 1: side 1 with index 0 gives 6, side 3 with index 1 gives 1, and the default side with
    // index -1 gives 3 + 0 = 3.
    switch (getSourceSide()) {
    case 1:
      if (index == -1) {
        index = sslots / 2;
      }
      slot = sslots + eslots + slots - index;
      break;
    case 3:
      if (index == -1) {
        index = eslots / 2;
      }
      slot = index;
      break;
    default:
      if (index == -1) {
        index = slots / 2;
      }
      slot = eslots + index;
    }

    return slot;
  }

  int computeTargetSlot() {

    // Target numbering: side 3 counts down from eslots, the default side follows at eslots +
    // index, and side 1 comes after both at eslots + slots + index; missing indices take the
    // middle of their side. Example with largest indices top 0, bottom 1 and vertical 0 (sslots 1,
    // eslots 2, slots 1): side 3 with index 0 gives 2, and side 1 with index 0 gives 3.
    HNode node = getTargetNode();
    HPortCache cache = node.getPortCache();
    if (cache == null) {
      return 0;
    }

    int index = getTargetSlotIndex();
    int sslots = cache.getTopSlots(node) + 1;
    int eslots = cache.getBottomSlots(node) + 1;
    int slots = cache.getVerticalSlots(node) + 1;

    int slot = 0;
    switch (getTargetSide()) {
    case 3:
      if (index == -1) {
        index = eslots / 2;
      }
      slot = eslots - index;
      break;
    case 1:
      if (index == -1) {
        index = sslots / 2;
      }
      slot = eslots + slots + index;
      break;
    default:
      if (index == -1) {
        index = slots / 2;
      }
      slot = eslots + index;
    }

    return slot;
  }

  // Ports
  // -----

  int getSourceSlotIndex() {

    // Linked source nodes have no slot and report -1. Otherwise the index is read from the link's
    // start side, or its end side when reversed; HPortCache takes the maximum of these values per
    // side.
    HNode source = getSourceNode();
    if (source.hasLink()) {
      return -1;
    }

    if (isReversed()) {
      return getLink().getEndSide();
    }
    return getLink().getStartSide();
  }

  int getTargetSlotIndex() {

    HNode target = getTargetNode();
    if (target.hasLink()) {
      return -1;
    }

    if (isReversed()) {
      return getLink().getStartSide();
    }
    return getLink().getEndSide();
  }

  int getSourceSide() {

    // Linked sources report side -2, which matches neither 1 nor 3 and so falls into the default
    // branch of the ratio, slot and port-cache code. Otherwise the side is the link's start order,
    // or its end order when reversed.
    HNode source = getSourceNode();
    if (source.hasLink()) {
      return -2;
    }

    // Fixed side
    if (isReversed()) {
      return getLink().getEndOrder();
    }
    return getLink().getStartOrder();
  }

  void setSourceSlotIndex(int index) {

    // Stores into the same link field that getSourceSide reads (start order, or end order when
    // reversed); nothing is written for a linked source.
    HNode source = getSourceNode();
    if (source.hasLink()) {
      return;
    }

    if (isReversed()) {
      getLink().setEndOrder(index);
    } else {
      getLink().setStartOrder(index);
    }
  }

  int getTargetSide() {

    HNode target = getTargetNode();
    if (target.hasLink()) {
      return -2;
    }

    // Fixed side
    if (isReversed()) {
      return getLink().getStartOrder();
    }
    return getLink().getEndOrder();
  }

  void setTargetSlotIndex(int index) {

    // Target counterpart: writes the field that getTargetSide reads, and skips linked targets.
    HNode target = getTargetNode();
    if (target.hasLink()) {
      return;
    }
    if (isReversed()) {
      getLink().setStartOrder(index);
    } else {
      getLink().setEndOrder(index);
    }
  }

  // Utils
  // -----

  HNode getOppositeNode(HNode node) {

    return (HNode) getOppositeBaseNode(node);
  }

  @Override
  public void reverse() {

    // Intergraph segments in a graph are reversed by the owner graph, others by the base edge. In
    // both cases the reversed flag toggles afterwards, which swaps every start/end lookup on the
    // link.
    if ((getOwnerGraph() != null) && isIntergraphEdge()) {
      getOwnerGraph().reverseEdge(this);
    } else {
      super.reverse();
    }
    reversed = !reversed;
  }

  void reverseLocally() {

    // Reverses through the base edge's temporary reversal, bypassing the owner graph, and still
    // toggles the reversed flag.
    super.reverseTemporarily();
    reversed = !reversed;
  }

  boolean isReversed() {

    return reversed;
  }

  /**
   * A bend node where a link turns back has two segments on the same side;
   * only the first of them is the main segment. Every other segment is a main
   * segment.
   */
  boolean isMainSegment() {

    HNode source = getSourceNode();
    if (source.hasTwoOutOnly()) {
      return source.getFirstOutSegment() == this;
    }
    HNode target = getTargetNode();
    if (target.hasTwoInOnly()) {
      return target.getFirstInSegment() == this;
    }
    return true;
  }

  void setFromFork(boolean flag) {

    fromFork = flag;
  }

  boolean hasFromFork() {

    return fromFork;
  }

  void setToFork(boolean flag) {

    toFork = flag;
  }

  boolean hasToFork() {

    return toFork;
  }

}
