/*
 * Holds the working state of one swim lane during hierarchical layout. Geometry is kept as a lower
 * coordinate and a size per direction, adjusted by shift, reflect and clamp steps, and written to
 * the lane's IlvSwimLaneConstraint by applyRect. Margins and relative size come from that
 * constraint, with defaults when there is none. createNodes adds one fixed, zero-thickness node
 * per level to the graph to stand for the lane, and it must run before getNode, setNodesCoord or
 * removeNodes. The remaining fields are bounds, extents, positions and a total that callers set
 * and accumulate.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.makeacyclic.HMANode;

// -----------------------------------------------------------------------------
// Class HSwimLane
// -----------------------------------------------------------------------------

final class HSwimLane {

  private HSwimLane parent;
  private IlvSwimLaneConstraint constraint;
  private int laneIndex;
  /**
   * position is the lane's order index and also the fill cursor for nodeBuffer, which is why
   * allocateNodeBuffer resets it.
   */
  private int position;
  private HNode[] nodes;
  private HNode[] nodeBuffer;
  private HMANode maNode;
  private float savedPosition;
  private float currentPosition;
  private boolean startFlag;
  private boolean endFlag;
  private float minBound;
  private float maxBound;
  private float minExtent;
  private float maxExtent;
  private float spanStart;
  private float spanEnd;
  private float total;

  private float[] lowerCoords;
  private float[] sizes;

  HSwimLane(HSwimLane parent,
            IlvSwimLaneConstraint constr) {

    this.parent = parent;
    constraint = constr;

    maNode = null;
    laneIndex = 0;
    position = 0;
    nodeBuffer = null;

    // -1 marks both positions as unset until they are written.
    savedPosition = -1.0f;
    currentPosition = -1.0f;

    lowerCoords = new float[2];
    sizes = new float[2];
  }

  HSwimLane getParent() {

    return parent;
  }

  void setPosition(int p) {

    position = p;
  }

  void shiftPosition(int p) {

    position += p;
  }

  int getPosition() {

    return position;
  }

  int getSpecPositionIndex() {

    // Reads the constraint's specified index, whereas setSpecPositionIndex writes its calculated
    // index, so a set followed by a get does not return the value that was set.
    return constraint.getSpecPositionIndex();
  }

  void setSpecPositionIndex(int index) {

    if (constraint != null) {
      constraint.setCalcPositionIndex(index);
    }
  }

  float getWestMargin() {

    // Without a constraint, both margins default to 5 and the relative size to 0.
    if (constraint != null) {
      return constraint.getWestMinMargin();
    }
    return 5.0f;
  }

  float getEastMargin() {

    if (constraint != null) {
      return constraint.getEastMinMargin();
    }
    return 5.0f;
  }

  float getRelativeSize() {

    if (constraint != null) {
      return constraint.getRelativeSize();
    }
    return 0.0f;
  }

  void setLowerCoord(int direction, float offs) {

    lowerCoords[direction] = offs;
  }

  float getLowerCoord(int direction) {

    return lowerCoords[direction];
  }

  void setSizeCoord(int direction, float offs) {

    sizes[direction] = offs;
  }

  float getSizeCoord(int direction) {

    return sizes[direction];
  }

  void addToLowerCoords(float xOffs, float yOffs) {

    lowerCoords[0] += xOffs;
    lowerCoords[1] += yOffs;
  }

  void reflectCoord(int direction) {

    // Mirrors the interval around 0, so that [lower, lower + size] becomes [-lower - size,
    // -lower]; for example, lower 10 with size 5 becomes lower -15, covering -15 to -10.
    lowerCoords[direction] = -lowerCoords[direction] - sizes[direction];
  }

  void clampCoord(int direction, float st) {

    // Grows the interval just enough to contain st, and a negative size collapses it to the point
    // st. Lower 10 with size 5 and st 4 becomes lower 4 with size 11; with st 20 it becomes size
    // 10 and keeps lower 10. An interval that already contains st is unchanged.
    if (sizes[direction] < 0.0f) {
      lowerCoords[direction] = st;
      sizes[direction] = 0.0f;
    } else {
      if (lowerCoords[direction] > st) {
        sizes[direction] += (lowerCoords[direction] - st);
        lowerCoords[direction] = st;
      } else if ((lowerCoords[direction] + sizes[direction]) < st) {
        sizes[direction] = st - lowerCoords[direction];
      }
    }
  }

  void applyRect() {

    // Only lanes with a constraint report a box, built from the current lower coordinates and
    // sizes in directions 0 and 1.
    if (constraint != null) {
      IlvRect rectangle = new IlvRect(lowerCoords[0], lowerCoords[1],
          sizes[0], sizes[1]);

      constraint.setCalcBoundingBox(rectangle);
    }
  }

  void setMaNode(HMANode n) {

    maNode = n;
  }

  HMANode getMaNode() {

    return maNode;
  }

  void setLaneIndex(int i) {

    laneIndex = i;
  }

  int getLaneIndex() {

    return laneIndex;
  }

  void setCurrentPosition(float v) {

    currentPosition = v;
  }

  void shiftCurrentPosition(float v) {

    currentPosition += v;
  }

  float getCurrentPosition() {

    return currentPosition;
  }

  float getSavedPosition() {

    return savedPosition;
  }

  void saveCurrentPosition() {

    savedPosition = currentPosition;
  }

  void createNodes(HGraph graph, float width) {

    // For each level index, the new node is fixed and width wide along the margin direction, zero
    // thick across it, and centered on its level; for example, a level at 100 with size 40 puts
    // the node at 120.
    int marginMode = graph.getOppositeMarginMode();
    int count = graph.getLevelCount();
    nodes = new HNode[count];
    for (int i = 0; i < count; i++) {
      nodes[i] = graph.addNewNode();
      nodes[i].setLevelIndex(i);
      nodes[i].markFixed(marginMode);
      nodes[i].setSize(marginMode, width);
      nodes[i].setSize(1 - marginMode, 0.0f);
      HLevel level = nodes[i].getLevel();
      nodes[i].setCoordinate(1 - marginMode,
          level.getPosition(1 - marginMode) + 0.5f
              * level.getSize(1 - marginMode));
    }
  }

  void removeNodes(HGraph graph) {

    for (int i = 0; i < nodes.length; i++) {
      // Each node's level index is cleared to -1 before the node is removed from the graph.
      nodes[i].setLevelIndex(-1);
      graph.removeNode(nodes[i]);
    }
  }

  void setNodesCoord(int direction, float offs) {

    for (int k = 0; k < nodes.length; k++) {
      nodes[k].setCoordinate(direction, offs);
    }
  }

  HNode getNode(int i) {

    return nodes[i];
  }

  void setEndFlag(boolean v) {

    endFlag = v;
  }

  boolean isEndFlag() {

    return endFlag;
  }

  void setStartFlag(boolean v) {

    startFlag = v;
  }

  boolean isStartFlag() {

    return startFlag;
  }

  void setMinBound(float v) {

    minBound = v;
  }

  void updateMinBound(float v) {

    // Keeps the running minimum; the field starts at 0, so setMinBound must seed it, or a positive
    // value is never taken.
    if (v < minBound) {
      minBound = v;
    }
  }

  float getMinBound() {

    return minBound;
  }

  void setMaxBound(float v) {

    maxBound = v;
  }

  void updateMaxBound(float v) {

    // Keeps the running maximum; it starts at 0, so all-negative inputs leave 0 unless setMaxBound
    // seeds it first.
    if (v > maxBound) {
      maxBound = v;
    }
  }

  float getMaxBound() {

    return maxBound;
  }

  void setMinExtent(float v) {

    minExtent = v;
  }

  void updateMinExtent(float v) {

    if (v < minExtent) {
      minExtent = v;
    }
  }

  float getMinExtent() {

    return minExtent;
  }

  void setMaxExtent(float v) {

    maxExtent = v;
  }

  void updateMaxExtent(float v) {

    if (v > maxExtent) {
      maxExtent = v;
    }
  }

  float getMaxExtent() {

    return maxExtent;
  }

  void setSpanStart(float v) {

    spanStart = v;
  }

  float getSpanStart() {

    return spanStart;
  }

  void setSpanEnd(float v) {

    spanEnd = v;
  }

  float getSpanEnd() {

    return spanEnd;
  }

  void setTotal(float v) {

    total = v;
  }

  void addToTotal(float v) {

    total += v;
  }

  float getTotal() {

    return total;
  }

  void allocateNodeBuffer(int count) {

    // Allocates count slots and restarts position at 0; addNodeToBuffer then fills them in order,
    // and at most count nodes may be added.
    nodeBuffer = new HNode[count];

    position = 0;
  }

  void addNodeToBuffer(HNode node) {

    nodeBuffer[position++] = node;
  }

}
