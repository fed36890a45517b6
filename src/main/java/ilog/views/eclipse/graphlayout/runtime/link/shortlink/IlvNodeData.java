/*
 * Holds the per-node layout state: bounding and inner boxes, connector granularity, cost, link
 * count and current variant. It also holds up to eight node sides that collect the links attached
 * at each edge. update refreshes this state before a run and resets any sides already made. Sides
 * are created lazily when requested with master set. getSideFor picks a side from where a point
 * lies against the inner box, and layoutSides or layoutSidesSimple then lay out every side that
 * exists.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

// --------------------------------------------------------------------------

/**
 * Node information used during layout.
 */
final class IlvNodeData extends IlvNodeOrLinkData {

  /**
   * Box that getSideFor uses to decide which edge a connection point belongs to. update copies new
   * values into it rather than replacing it.
   */
  private IlvRect innerBox = new IlvRect();

  /**
   * The plain sides are used when simple is false. The Alt fields are built with the constructor
   * argument true and are used when simple is true. Each one stays null until it is first
   * requested with master true.
   */
  private IlvNodeSide topSide;
  private IlvNodeSide bottomSide;
  private IlvNodeSide leftSide;
  private IlvNodeSide rightSide;
  private IlvNodeSide topSideAlt;
  private IlvNodeSide bottomSideAlt;
  private IlvNodeSide leftSideAlt;
  private IlvNodeSide rightSideAlt;

  // Routing granularity of the node: its connector style, such as FIXED_OFFSET_PINS
  private int routingGranularity;

  // Current cost of layout at this node
  private float cost;

  // Number of links of the node
  private int linksCount;

  // Current variant of node's layout
  private int variant;

  // Whether the node's boxes are the same as in the previous update
  private boolean unchanged = false;

  // --------------------------------------------------------------------------

  IlvNodeData(Object obj) {
    super(obj);
  }

  // --------------------------------------------------------------------------

  void update(IlvRect boundingBox, IlvRect innerBox, int routingGranularity,
		IlvGraphModel model, boolean dynamicLayout) {
  	// The comparison has to run before setRect below overwrites the old boxes. Outside dynamic
  	// layout the previous flag is kept unchanged.
  	if (dynamicLayout) {
	    unchanged = (this.boundingBox != null) &&
		this.boundingBox.equals(boundingBox) &&
		(this.innerBox != null) &&
		this.innerBox.equals(innerBox);
  	}
    this.boundingBox.setRect(boundingBox);
    this.innerBox.setRect(innerBox);
    this.routingGranularity = routingGranularity;
    cost = 0f;
    // The link count is read from the model on each update, and setLinksCount can override it
    // afterwards.
    linksCount = model.getLinksCount(nodeOrLink);
    variant = 0;
    // Existing sides are reset rather than discarded, so side objects created in earlier runs are
    // reused.
    resetSides();
  }

  // --------------------------------------------------------------------------

  boolean isUnchanged() {
    return unchanged;
  }

  // --------------------------------------------------------------------------

  IlvNodeSide selectTopSide(boolean master, boolean simple) {
    // With master false the getter only returns an existing side and may return null. With master
    // true it creates the side on first use.
    return simple ? getTopSideAlt(master) : getTopSide(master);
  }

  // --------------------------------------------------------------------------

  IlvNodeSide selectBottomSide(boolean master, boolean simple) {
    return simple ? getBottomSideAlt(master) : getBottomSide(master);
  }

  // --------------------------------------------------------------------------

  IlvNodeSide selectLeftSide(boolean master, boolean simple) {
    return simple ? getLeftSideAlt(master) : getLeftSide(master);
  }

  // --------------------------------------------------------------------------

  IlvNodeSide selectRightSide(boolean master, boolean simple) {
    return simple ? getRightSideAlt(master) : getRightSide(master);
  }

  // --------------------------------------------------------------------------

  private IlvNodeSide getTopSide(boolean master) {
    if (master && (topSide == null)) {
      topSide = new IlvNodeSide.TopSide();
    }
    return topSide;
  }

  // --------------------------------------------------------------------------

  private IlvNodeSide getBottomSide(boolean master) {
    if (master && (bottomSide == null)) {
      bottomSide = new IlvNodeSide.BottomSide();
    }
    return bottomSide;
  }

  // --------------------------------------------------------------------------

  private IlvNodeSide getLeftSide(boolean master) {
    if (master && (leftSide == null)) {
      leftSide = new IlvNodeSide.LeftSide();
    }
    return leftSide;
  }

  // --------------------------------------------------------------------------

  private IlvNodeSide getRightSide(boolean master) {
    if (master && (rightSide == null)) {
      rightSide = new IlvNodeSide.RightSide();
    }
    return rightSide;
  }

  // --------------------------------------------------------------------------

  private IlvNodeSide getTopSideAlt(boolean master) {
    if (master && (topSideAlt == null)) {
      topSideAlt = new IlvNodeSide.TopSide(true);
    }
    return topSideAlt;
  }

  // --------------------------------------------------------------------------

  private IlvNodeSide getBottomSideAlt(boolean master) {
    if (master && (bottomSideAlt == null)) {
      bottomSideAlt = new IlvNodeSide.BottomSide(true);
    }
    return bottomSideAlt;
  }

  // --------------------------------------------------------------------------

  private IlvNodeSide getLeftSideAlt(boolean master) {
    if (master && (leftSideAlt == null)) {
      leftSideAlt = new IlvNodeSide.LeftSide(true);
    }
    return leftSideAlt;
  }

  // --------------------------------------------------------------------------

  private IlvNodeSide getRightSideAlt(boolean master) {
    if (master && (rightSideAlt == null)) {
      rightSideAlt = new IlvNodeSide.RightSide(true);
    }
    return rightSideAlt;
  }

  // --------------------------------------------------------------------------

  private void resetSides() {
    if (topSide != null) {
      topSide.reset();
    }
    if (bottomSide != null) {
      bottomSide.reset();
    }
    if (leftSide != null) {
      leftSide.reset();
    }
    if (rightSide != null) {
      rightSide.reset();
    }
    if (topSideAlt != null) {
      topSideAlt.reset();
    }
    if (bottomSideAlt != null) {
      bottomSideAlt.reset();
    }
    if (leftSideAlt != null) {
      leftSideAlt.reset();
    }
    if (rightSideAlt != null) {
      rightSideAlt.reset();
    }
  }

  // --------------------------------------------------------------------------

  int getRoutingGranularity() {
    return routingGranularity;
  }

  @Override
  boolean isNode() {
    return true;
  }

  @Override
  boolean isLink() {
    return false;
  }

  IlvRect getInnerBox() {
    return innerBox;
  }

  // --------------------------------------------------------------------------

  void setLinksCount(int count) {
    linksCount = count;
  }

  int getLinksCount() {
    return linksCount;
  }

  // --------------------------------------------------------------------------

  float getCost() {
    return cost;
  }

  // --------------------------------------------------------------------------

  void setCost(float cost) {
    this.cost = cost;
  }

  // --------------------------------------------------------------------------

  int getVariant() {
    return variant;
  }

  // --------------------------------------------------------------------------

  void nextVariant(int lastVariant) {
    // Cycles from 0 to lastVariant inclusive. With lastVariant 3 the variant goes 0, 1, 2, 3, 0. A
    // variant already above lastVariant also wraps to 0.
    if (variant >= lastVariant) {
      variant = 0;
    }
    else {
      variant++;
    }
  }

  // --------------------------------------------------------------------------

  @Override
  boolean isObstacleFor(IlvLinkData linkdata) {
    // A node blocks only the links that neither start nor end at it.
    return (linkdata.getFromNode() != this) && (linkdata.getToNode() != this);
  }

  // --------------------------------------------------------------------------

  void layoutSides(
		IlvShortLinkAlgorithm layout,
		IlvNodeSideLayouter layouter,
		IlvIncidentLinksSorter sorter,
		IlvIncidentLinksRefiner ilr,
		IlvLinkConnectionBoxInterface connectionBox,
		float idealLength,
		float linkDelta,
		int cases) {
    // Only sides that were requested are laid out, plain ones first and then the Alt ones, all
    // with the same parameters.
    if (topSide != null) {
      topSide.layout(layout, layouter, sorter, ilr, connectionBox, this, idealLength, linkDelta, cases);
    }
    if (bottomSide != null) {
      bottomSide.layout(layout, layouter, sorter, ilr, connectionBox, this, idealLength, linkDelta, cases);
    }
    if (leftSide != null) {
      leftSide.layout(layout, layouter, sorter, ilr, connectionBox, this, idealLength, linkDelta, cases);
    }
    if (rightSide != null) {
      rightSide.layout(layout, layouter, sorter, ilr, connectionBox, this, idealLength, linkDelta, cases);
    }

    if (topSideAlt != null) {
      topSideAlt.layout(layout, layouter, sorter, ilr, connectionBox, this, idealLength, linkDelta, cases);
    }
    if (bottomSideAlt != null) {
      bottomSideAlt.layout(layout, layouter, sorter, ilr, connectionBox, this, idealLength, linkDelta, cases);
    }
    if (leftSideAlt != null) {
      leftSideAlt.layout(layout, layouter, sorter, ilr, connectionBox, this, idealLength, linkDelta, cases);
    }
    if (rightSideAlt != null) {
      rightSideAlt.layout(layout, layouter, sorter, ilr, connectionBox, this, idealLength, linkDelta, cases);
    }
  }

  // --------------------------------------------------------------------------

  void layoutSidesSimple(
		IlvShortLinkAlgorithm layout,
		IlvNodeSideLayouter layouter,
		IlvIncidentLinksRefiner ilr,
		float idealLength,
		float linkDelta,
		int cases) {
    // Uses the same order as layoutSides, but with no sorter and no connection box.
    if (topSide != null) {
      topSide.layoutWithoutSorter(layout, layouter, ilr, this, idealLength, linkDelta, cases);
    }
    if (bottomSide != null) {
      bottomSide.layoutWithoutSorter(layout, layouter, ilr, this, idealLength, linkDelta, cases);
    }
    if (leftSide != null) {
      leftSide.layoutWithoutSorter(layout, layouter, ilr, this, idealLength, linkDelta, cases);
    }
    if (rightSide != null) {
      rightSide.layoutWithoutSorter(layout, layouter, ilr, this, idealLength, linkDelta, cases);
    }

    if (topSideAlt != null) {
      topSideAlt.layoutWithoutSorter(layout, layouter, ilr, this, idealLength, linkDelta, cases);
    }
    if (bottomSideAlt != null) {
      bottomSideAlt.layoutWithoutSorter(layout, layouter, ilr, this, idealLength, linkDelta, cases);
    }
    if (leftSideAlt != null) {
      leftSideAlt.layoutWithoutSorter(layout, layouter, ilr, this, idealLength, linkDelta, cases);
    }
    if (rightSideAlt != null) {
      rightSideAlt.layoutWithoutSorter(layout, layouter, ilr, this, idealLength, linkDelta, cases);
    }
  }

  IlvNodeSide getSideFor(IlvPoint point, boolean simple){
    // The side is selected with master true, so it is created if it is missing.
    int sideType = classifySide(getInnerBox(), point);
    switch (sideType) {
      case 1:
        return selectLeftSide(true, simple);
      case 2:
        return selectRightSide(true, simple);
      case 4:
        return selectTopSide(true, simple);
      case 8:
        return selectBottomSide(true, simple);
    }
    // defensive branch
    LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6630E", sideType);      
    return null;
  }

  // Returns the side of box nearest to p: 1 left, 2 right, 4 top, 8 bottom.
  static int classifySide(IlvRect box, IlvPoint p) {
    // Points outside the box are classified by the first test that matches. A point both left of
    // and above the box therefore counts as left (1).
    if (p.x <= box.x) {
      return 1;
    }
    if (p.x >= box.x + box.width) {
      return 2;
    }
    if (p.y <= box.y) {
      return 4;
    }
    if (p.y >= box.y + box.height) {
      return 8;
    }
    // Inside the box the nearest edge wins. Ties go to left over right, top over bottom, and a
    // left or right edge over a top or bottom one. For box (0,0,10,10), point (3,2) gives west 3
    // and north 2, so top (4); point (2,2) is a tie and gives left (1).
    float west = p.x - box.x;
    float east = box.x + box.width - p.x;
    float north = p.y - box.y;
    float south = box.y + box.height - p.y;
    if (west <= east) {
      if (north <= south) {
        return (west <= north) ? 1 : 4;
      }
      else {
        return (west <= south) ? 1 : 8;
      }
    }
    else {
      if (north <= south) {
        return (east <= north) ? 2 : 4;
      }
      else {
        return (east <= south) ? 2 : 8;
      }
    }
  }
}

// --------------------------------------------------------------------------
