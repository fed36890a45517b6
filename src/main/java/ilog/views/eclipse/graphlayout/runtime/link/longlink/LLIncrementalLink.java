/*
 * Records a link's points, its end-node records and two per-end flags, so that a later incremental
 * layout can tell whether the link's route may be kept. update reads the points from the graph
 * model, looks up the end nodes in LLIncrementalData, and registers the first and last points with
 * those nodes, each tagged with the direction of its end segment. hasChanged later compares this
 * snapshot with the current model and with the node grid. invalidate marks the record as stale
 * without dropping its points.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.io.Serializable;

/**
 * Object to store a link data to enable further incremental layout.
 */
final class LLIncrementalLink implements Serializable {

  private Object link; // The link.
  private IlvPoint[] points; // The link points.
  /**
   * After invalidate this holds the negated count; for example, 4 stored points become -4.
   */
  private int pointCount; // The point count (negative if removed).

  private LLIncrementalNode fromNode; // The from node.
  private LLIncrementalNode toNode; // The to node.
  private boolean fromHorizontal; // The from horizontality.
  private boolean toHorizontal; // The to horizontality.

  private IlvPoint savedFirstPoint; // The first point.
  private IlvPoint savedLastPoint; // The last point.

  // The constructor to be used by the layout.
  LLIncrementalLink(IlvLongLinkLayout longLinkLayout, Object link) {
    this.link = link;
    update(longLinkLayout);
  }

  /**
   * Resets the object for further use.
   * 
   * @param longLinkLayout
   *            The long link layout.
   */
  void update(IlvLongLinkLayout longLinkLayout) {
    IlvGraphModel graphModel = longLinkLayout.getGraphModel();
    LLIncrementalData data = longLinkLayout.getIncrementalData();
    Object link = getLink();
    // Retrieve the link points.
    points = graphModel.getLinkPoints(link);
    pointCount = points.length;
    // getNode returns null until LLIncrementalData has built its node table, so node records must
    // exist before links are updated; populate builds the nodes first.
    fromNode = data.getNode(graphModel.getFrom(link));
    toNode = data.getNode(graphModel.getTo(link));
    // Retrieve origin and destination orientation.
    fromHorizontal = longLinkLayout.isOriginPinned(link);
    toHorizontal = longLinkLayout.isDestinationPinned(link);
    // Memorize first point and last point.
    if (longLinkLayout.isIncrementalConnectionPreserving()) {
      savedFirstPoint = getFirstPoint();
      savedLastPoint = getLastPoint();
    } else {
      savedFirstPoint = null;
      savedLastPoint = null;
    }

    // An end segment needs two points; with fewer, no link point is registered with either node.
    if (pointCount >= 2) {
      if (fromNode != null) {
        fromNode.addLinkPoint(this, points[0], true,
            isHorizontalSegment(points[0], points[1]));
      }
      if (toNode != null) {
        toNode.addLinkPoint(this, points[pointCount - 1], false,
            isHorizontalSegment(points[pointCount - 1], points[pointCount - 2]));
      }
    }
  }

  /**
   * Sets the object as removed.
   */
  void invalidate() {
    if (pointCount > 0) {
      pointCount = -pointCount;
    }
  }

  private boolean isHorizontalSegment(IlvPoint point1, IlvPoint point2) {
    float deltaX = point1.x - point2.x;
    float deltaY = point1.y - point2.y;
    if (deltaX < 0.0f) {
      deltaX = -deltaX;
    }
    if (deltaY < 0.0f) {
      deltaY = -deltaY;
    }
    // Ties count as horizontal: from (0,0) to (3,3), deltaX equals deltaY, so the segment is
    // horizontal.
    return deltaX >= deltaY;
  }

  /**
   * Indicates if the link has changed.
   * 
   * @param graphModel
   *            The graph model.
   * @param nodeGrid
   *            The node grid.
   * @return True if the link has changed.
   */
  boolean hasChanged(IlvGraphModel graphModel, LLGrid nodeGrid) {
    LLIncrementalNode frNode = getFromNode();
    LLIncrementalNode toNode = getToNode();
    Object link = getLink();

    if (frNode == null) {
      return true;
    }
    if (toNode == null) {
      return true;
    }
    // Identity comparison: the link counts as changed if either end was reconnected to another
    // node object.
    if (frNode.getItem() != graphModel.getFrom(link)) {
      return true;
    }
    if (toNode.getItem() != graphModel.getTo(link)) {
      return true;
    }
    if (frNode.isChanged()) {
      return true;
    }
    if (toNode.isChanged()) {
      return true;
    }
    IlvPoint[] points = graphModel.getLinkPoints(link);
    int pointCount = points.length;
    // Compare with the stored link points.
    if (pointCount != this.pointCount) {
      return true;
    }
    for (int i = 0; i < pointCount; i++) {
      if (!points[i].equals(this.points[i])) {
        return true;
      }
    }
    // Without two points there is no segment whose grid use could be checked, so the link is
    // treated as changed.
    if (pointCount < 2) {
      return true;
    }
    // Check if the link still use the grid segments.
    IlvPoint point1, point2;
    int gridLine;
    int[] interval = new int[2];
    float y;
    // Loop on all segments.
    for (int i = 0; i < pointCount - 1; i++) {
      point1 = points[i];
      point2 = points[i + 1];
      float deltaX = point1.x - point2.x;
      float deltaY = point1.y - point2.y;
      if (deltaX == 0.0f) {
        // Vertical segment.
        gridLine = nodeGrid.nearestCell(0, point1.x);
        // y is the offset between the segment and its nearest grid line; for example, a grid line
        // at 10 and x = 10.7 give y = -0.7, which exceeds half a unit, so an inner segment counts
        // as changed.
        y = nodeGrid.getCoordinate(0, gridLine)
            - point1.x;
        if (((i > 0 && i < pointCount - 2)
            || (i == 0 && !isFromHorizontal()) || (i == pointCount - 2 && !isToHorizontal()))
            && (y > 0.5f || y < -0.5f)) {
          return true;
        }
        interval[0] = nodeGrid.nearestCell(1, point1.y);
        interval[1] = nodeGrid.nearestCell(1, point2.y);
        int step = interval[0] <= interval[1] ? 1 : -1;
        if (i == 0) {
          IlvRect from = frNode.getOriginalBounds();
          // Cells inside the source node's original bounds are skipped by walking toward the other
          // end, so only the part of the segment outside the node is tested for coverage.
          while (nodeGrid.containsCell(gridLine, (int) interval[0], from)) {
            interval[0] += step;
          }
        }
        if (i == pointCount - 2) {
          IlvRect to = toNode.getOriginalBounds();
          while (nodeGrid.containsCell(gridLine, (int) interval[1], to)) {
            interval[1] -= step;
          }
        }

        // The trimmed cell interval must be covered on that grid line of nodeGrid; if not, the
        // stored route no longer fits the grid.
        if (!nodeGrid.isCovered(1, gridLine, interval)) {
          return true;
        }
      } else if (deltaY == 0.0f) {
        // Horizontal segment.
        gridLine = nodeGrid.nearestCell(1, point1.y);
        y = nodeGrid.getCoordinate(1, gridLine)
            - point1.y;
        if (((i > 0 && i < pointCount - 2)
            || (i == 0 && !isFromHorizontal()) || (i == pointCount - 2 && !isToHorizontal()))
            && (y > 0.5f || y < -0.5f)) {
          return true;
        }
        interval[0] = nodeGrid.nearestCell(0, point1.x);
        interval[1] = nodeGrid.nearestCell(0, point2.x);
        int step = interval[0] <= interval[1] ? 1 : -1;
        if (i == 0) {
          IlvRect from = frNode.getOriginalBounds();
          while (nodeGrid.containsCell((int) interval[0], gridLine, from)) {
            interval[0] += step;
          }
        }
        if (i == pointCount - 2) {
          IlvRect to = toNode.getOriginalBounds();
          while (nodeGrid.containsCell((int) interval[1], gridLine, to)) {
            interval[1] -= step;
          }
        }
        if (!nodeGrid.isCovered(0, gridLine, interval)) {
          return true;
        }
      } else {
        // Not vertical nor horizontal.
        return true;
      }
    }
    // Reached only when every segment is horizontal or vertical, aligned within half a unit where
    // required, and covered.
    return false;
  }

  Object getLink() {
    return this.link;
  }

  LLIncrementalNode getFromNode() {
    return fromNode;
  }

  LLIncrementalNode getToNode() {
    return toNode;
  }

  IlvPoint getFirstPoint() {
    return points[0];
  }

  IlvPoint getLastPoint() {
    // Uses the absolute count so the last point stays reachable after invalidate has negated
    // pointCount.
    int nb = pointCount > 0 ? pointCount : -pointCount;
    return points[nb - 1];
  }

  boolean isFromHorizontal() {
    return fromHorizontal;
  }

  boolean isToHorizontal() {
    return toHorizontal;
  }

  void setSavedFirstPoint(IlvPoint point) {
    savedFirstPoint = point;
  }

  void setSavedLastPoint(IlvPoint point) {
    savedLastPoint = point;
  }

  IlvPoint getSavedFirstPoint() {
    return savedFirstPoint;
  }

  IlvPoint getSavedLastPoint() {
    return savedLastPoint;
  }
}
