/*
 * Connects the hierarchical layout's internal graph to the annealing label layout.
 * distributeLabels reads every label from the subgraph data model and finds its descriptor in the
 * label layout of the graph that owns the label's parent. It then attaches an internal HLabel to
 * the internal node or link that replaces the descriptor's related obstacle, and records the
 * descriptor under the original label. layoutLabels wraps a graph in an HLabelingModel and runs a
 * copy of the label layout on it, with descriptors remapped to internal obstacles and mirrored
 * directions; moveLabels writes the computed positions back through the subgraph data. Because
 * getDescriptor only finds what distributeLabels stored, labels must be distributed before they
 * are laid out.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMember;
import ilog.views.eclipse.graphlayout.runtime.internalutil.BaseSubgraphData;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Private class that implements several utility operations for labeling layout support.
 */
final class LabelingUtil {

  /**
   * Private subclass that implements the labeling model for the internal model.
   */
  static class HLabelingModel extends IlvLabelingModel {
    /**
     * Nodes, links and labels are collected once, in the constructor; labels or members added to
     * the graph later are not seen by this model.
     */
    HGraph graph;
    Vector labels;
    Vector obstacles;
    
    public HLabelingModel(HGraph graph) {
      this.graph = graph;
      labels     = new Vector();
      obstacles  = new Vector();
      // Nodes come first, then links, then intergraph links, so obstacles are enumerated in that
      // order and each label follows its owner.
      addNodes(graph.nodeIterator());
      addLinks(graph.linkIterator());
      addLinks(graph.intergraphLinkIterator());
    }
    
    /**
     * Internal method that adds all of the nodes reachable from an iterator.
     */
    private void addNodes(HNodeIterator i) {
      // Each node counts as an obstacle and also contributes all of its labels.
      while (i.hasNext()) {
        HNode obstacle = (HNode) i.next();
        obstacles.addElement(obstacle);
        HLabelIterator j = obstacle.getLabelIterator();
        while (j.hasNext()) {
          HLabel label = (HLabel) j.next();
          labels.addElement(label);
        }
      }
    }
    
    /**
     * Internal method that adds all of the links reachable from an iterator.
     */
    private void addLinks(HLinkIterator i) {
      while (i.hasNext()) {
        HLink obstacle = (HLink) i.next();
        obstacles.addElement(obstacle);
        HLabelIterator j = obstacle.getLabelIterator();
        while (j.hasNext()) {
          HLabel label = (HLabel) j.next();
          labels.addElement(label);
        }
      }
    }

    public Enumeration getLabels() {
      return labels.elements();
    }
    
    public int getLabelsCount() {
      return labels.size();
    }
    
    public boolean isLabel(Object userObject) {
      return userObject instanceof HLabel;
    }
    
    /**
     * x goes into position 0 and y into position 1, the same axes that boundingBox reads back for
     * labels.
     */
    public void moveLabel(Object userObject, float x, float y,
                          boolean horizontal) {
      HLabel label = (HLabel) userObject;
      label.setPosition(0, x);
      label.setPosition(1, y);
    }
    
    /**
     * Overlap between two labels: the two boxes are intersected, and the intersection is widened
     * by half the margin on each side, so the full margin is shared between them. Example: on x,
     * [0,10] and [11,20] with margin 4 give x0 = 11-2 = 9 and x1 = 10+2 = 12, a width of 3, so
     * boxes a gap of 1 apart still count as overlapping.
     */
    public double getLabelOverlap(Object userObject,
                                  IlvRect bbox,
                                  Object otherObject,
                                  IlvRect otherBox,
                                  float safetyMargin) {
      float x0 =  Math.max(bbox.x, otherBox.x) - 0.5f * safetyMargin;
      float x1 =  Math.min(bbox.x + bbox.width,
                           otherBox.x + otherBox.width) + 0.5f * safetyMargin;
      float y0 =  Math.max(bbox.y, otherBox.y) - 0.5f * safetyMargin;
      float y1 =  Math.min(bbox.y + bbox.height,
                           otherBox.y + otherBox.height) + 0.5f * safetyMargin;
      if (x0 < x1 && y0 < y1)
        return (double) (x1 - x0) * (y1 - y0);
      else
        return 0.0;
    }
    
    public Enumeration getObstacles() {
      return obstacles.elements();
    }
    
    public int getObstaclesCount() {
      return obstacles.size();
    }
    
    public boolean isObstacle(Object userObject) {
      return userObject instanceof HNode || userObject instanceof HLink;
    }
    
    /**
     * Overlap with an obstacle: only the first box is grown, by the full margin on every side,
     * before it is intersected with the obstacle box. Example: on x, [0,10] against [12,20] with
     * margin 3 gives x0 = max(-3,12) = 12 and x1 = min(13,20) = 13, a width of 1.
     */
    public double getObstacleOverlap(Object userObject,
                                     IlvRect bbox,
                                     Object otherObject,
                                     IlvRect otherBox,
                                     float safetyMargin) {
      float x0 =  Math.max(bbox.x - safetyMargin, otherBox.x);
      float x1 =  Math.min(bbox.x + bbox.width + safetyMargin,
                           otherBox.x + otherBox.width);
      float y0 =  Math.max(bbox.y - safetyMargin, otherBox.y);
      float y1 =  Math.min(bbox.y + bbox.height + safetyMargin,
                           otherBox.y + otherBox.height);
      if (x0 < x1 && y0 < y1)
        return (double) (x1 - x0) * (y1 - y0);
      else
        return 0.0;
    }
    
    public boolean isPolylineObstacle(Object userObject) {
      return userObject instanceof HLink;
    }
    
    /**
     * The box is widened by the whole line width on each side, not by half of it. The overlaps of
     * every consecutive pair of points are then summed, so a box near a bend is counted once for
     * each of the segments that meet there.
     */
    public double getPolylineObstacleOverlap(Object userObject,
                                             IlvRect bbox,
                                             Object lineObject,
                                             IlvPoint points[],
                                             float safetyMargin,
                                             float lineWidth) {
      // A polyline with fewer than two points has no segment, so its overlap is zero.
      if (points.length < 2)
        return 0.0;
      IlvRect box = new IlvRect(bbox);
      box.x -= lineWidth;
      box.y -= lineWidth;
      box.width  += 2.0f * lineWidth;
      box.height += 2.0f * lineWidth;
      double overlap = 0.0;
      for (int i = 1; i < points.length; i++) {
        overlap += ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil.LabelingUtil.GetOverlapWithLine(box, 
                                                   points[i - 1], points[i],
                                                   safetyMargin);
      }
      
      return overlap;
    }
    
    /**
     * The link's spacing serves as its line width; boundingBox uses half of it as the margin
     * around the polyline.
     */
    public float getPolylineWidth(Object userObject) {
      return ((HLink) userObject).getSpacing();
    }
    
    /**
     * The result holds count+2 points: the absolute start point, then the same point objects that
     * getPoints returned, in order, then the absolute end point.
     */
    public IlvPoint[] getPolylinePoints(Object userObject) {
      HLink link = (HLink) userObject;
      IlvPoint intermediatePoints[] = link.getPoints();
      int count = intermediatePoints.length;
      IlvPoint allPoints[]          = new IlvPoint[count + 2];
      for (int i = 0; i < count; i++) {
        allPoints[i + 1] = intermediatePoints[i];
      }
      allPoints[0]         = link.getAbsoluteStartPoint();
      allPoints[count + 1] = link.getAbsoluteEndPoint();
      return allPoints;
    }
    
    /**
     * Nodes and labels map index 0 and index 1 of their coordinate or position and of their size
     * to x, y, width and height.
     */
    public IlvRect boundingBox(Object userObject) {
      if (userObject instanceof HNode) {
        HNode node = (HNode) userObject;
        return new IlvRect(node.getCoordinate(0),
                           node.getCoordinate(1),
                           node.getSize(0),
                           node.getSize(1));
      } else if (userObject instanceof HLabel) {
        HLabel label = (HLabel) userObject;
        return new IlvRect(label.getPosition(0),
                           label.getPosition(1),
                           label.getSize(0),
                           label.getSize(1));
      } else if (userObject instanceof HLink) {
        // A link's box is the union of squares, each as wide as the spacing, centred on every
        // polyline point. Example: points (0,0) and (10,0) with spacing 4 give hwidth 2, and the
        // union (-2,-2,14,4).
        IlvPoint points[] = getPolylinePoints(userObject);
        float hwidth      = 0.5f * getPolylineWidth(userObject);
        IlvRect box       = new IlvRect(points[0].x - hwidth,
                                        points[0].y - hwidth,
                                        2.0f * hwidth,
                                        2.0f * hwidth);
        // result starts as the square around the first point, so adding that square again in the
        // loop does not change it.
        IlvRect result    = new IlvRect(box);
        for (int i = 0; i < points.length; i++) {
          box.x = points[i].x - hwidth;
          box.y = points[i].y - hwidth;
          result.add(box);
        }
        return result;
      } else {
        // Any other object gets a unit box at the origin.
        return new IlvRect(0.0f, 0.0f, 1.0f, 1.0f);
      }
    }
    
    /**
     * Both answers are constant true, so the label layout always treats boxes as depending on
     * positions and always considers a layout needed.
     */
    public boolean isBoundingBoxDependent() {
      return true;
    }  
    
    public boolean isLayoutNeeded(IlvLabelLayout algorithm) {
      return true;
    }
    
  }

  
  /**
   * Maps each original label object to its annealing descriptor; distributeLabels fills it and
   * getDescriptor reads it.
   */
  HashMap labelDescriptors;
  BaseSubgraphData subgraphData;
  IlvHierarchicalLayout hierarchicalLayout;

  LabelingUtil(IlvHierarchicalLayout hierarchicalLayout) {
    labelDescriptors = new HashMap();
    // The layout's graph model must be a BaseSubgraphData, or this cast throws ClassCastException.
    this.subgraphData = (BaseSubgraphData) hierarchicalLayout.getGraphModel();
    this.hierarchicalLayout = hierarchicalLayout;
  }

  /**
   * Adds all labels to the nodes and links of the given graph.
   */
  void distributeLabels(HGraph g) {
    Enumeration en = subgraphData.getLabels();
    while (en.hasMoreElements()) {
      // get the original label
      Object labelMember = en.nextElement();
      // The descriptor is later looked up and stored under this original label, not under the
      // label member.
      Object label = subgraphData.getOriginal(labelMember);
      // get the parent node of the label
      Object parent = subgraphData.getParent(labelMember);
      HGraph gg;
      HNode hnode = g.findNode(parent);
      if (hnode == null) {
        // if no parent node found, assign the label to the main graph
        gg = g; 
      } else {
        // use the sub graph to layout this label
        gg = hnode.getRepresentationGraph();
      }
      // get the label layout of the label graph
      IlvAnnealingLabelLayout labelLayout = gg.getLayout().getLabelLayout();
      // A label is skipped without error when its graph has no label layout, when it has no
      // descriptor, when the descriptor has no related obstacle, or when that obstacle has no
      // internal replacement.
      if (labelLayout == null) {
        continue;
      }
      // get the descriptor for the retrieved label
      IlvAnnealingLabelDescriptor descr = labelLayout.getLabelDescriptor(label);
      if (descr == null) {
        continue;
      }
      // get the related obstacle
      Object obstacle = descr.getRelatedObstacle();
      if (obstacle == null) {
        continue;
      }
      // get the internal obstacle (a node or a link) that replaces the original obstacle
      obstacle = subgraphData.getReplacement(obstacle);
      if (obstacle == null) {
        continue;
      }
      // create an internal label instance
      IlvRect bb = subgraphData.boundingBox(labelMember);
      HLabel hl = new HLabel(labelMember, bb, descr);
      // store the descriptor
      labelDescriptors.put(label, descr);

      // The obstacle is looked up first as a node of gg and then as a link; labels already
      // attached in earlier passes stay attached if the exception below is thrown.
      HNode targetNode = gg.findNode(obstacle);
      if (targetNode != null) {
        // obstacle is a node
        targetNode.addLabel(hl);
      } else {
        // obstacle is a link
        HLink targetLink = gg.findLink(obstacle);
        if (targetLink != null) {
          targetLink.addLabel(hl);
        } else {
          throw new RuntimeException("Can only handle labels at nodes and links");
        }
      }
    }
  }

  /**
   * Retrieves the descriptor for a given internal label.
   */
  IlvAnnealingLabelDescriptor getDescriptor(HLabel label) {
    // The user object is mapped back to its original because labelDescriptors is keyed by
    // originals; the result is null for labels that distributeLabels did not store.
    Object userObject = label.getUserObject();
    Object originalObject = subgraphData.getOriginal(userObject);
    IlvAnnealingLabelDescriptor descr = (IlvAnnealingLabelDescriptor) labelDescriptors.get(originalObject);
    return descr;
  }
  
  /**
   * Internal method that sets the side for labels.
   */
  static void setLabelSide(HLabelIterator i, int side) {
    while (i.hasNext()) {
      i.next().reversePosition(side);
    }
  }
  
  /**
   * Internal method that translates the given set of labels.
   */
  static void translateLabels(HLabelIterator i, float dx, float dy) {
    while (i.hasNext()) {
      i.next().translate(dx, dy);
    }
  }
  
  /**
   * Moves the original labels of the given labels to their computed positions.
   */
  void moveLabels(HLabelIterator i, boolean doRaise) {
    // Each label's internal position 0/1 is passed as x/y to the subgraph data, together with
    // doRaise.
    while (i.hasNext()) {
      HLabel label = (HLabel) i.next();
      Object userObject = label.getUserObject();
      float x = label.getPosition(0);
      float y = label.getPosition(1);
      subgraphData.moveLabel(userObject, x, y, doRaise);
    }
  }
  
  void layoutLabels(HGraph g) {
    // The steps run in a fixed order: the model is built, the copied layout is attached,
    // descriptors are remapped, the layout is run, and the layout is detached. remapDescriptors
    // reads its labels from the attached model, so attaching has to happen first.
    HLabelingModel hlm = new HLabelingModel(g);
    IlvAnnealingLabelLayout hlayout = 
        (IlvAnnealingLabelLayout) g.getLayout().getLabelLayout().copy();
    hlayout.attach(hlm);
    remapDescriptors(g, hlayout, g.getMarginMode());
    hlayout.performLayout();
    hlayout.detach();
  }
  
  private void remapDescriptors(HGraph g, 
                                IlvAnnealingLabelLayout l,
                                int marginMode) {
    Enumeration en = l.getLabelingModel().getLabels();
    while (en.hasMoreElements()) {
      HLabel label = (HLabel) en.nextElement();
      IlvAnnealingLabelDescriptor descr = getDescriptor(label);
      if (descr == null) {
        continue;
      }
      
      // The remapping is done on a copy, so the descriptors held in labelDescriptors keep their
      // original obstacles and directions.
      IlvAnnealingLabelDescriptor nd = descr.copy();
      
        if (nd instanceof IlvAnnealingPointLabelDescriptor) {
          IlvAnnealingPointLabelDescriptor pd = 
            (IlvAnnealingPointLabelDescriptor) nd;
          pd.setRelatedObstacle(remapObstacle(pd.getRelatedObstacle(), g));
          pd.setPreferredDirection(remapDirection(pd.getPreferredDirection(), 
                                                   marginMode));
        } else if (nd instanceof IlvAnnealingPolylineLabelDescriptor) {
          IlvAnnealingPolylineLabelDescriptor pd = 
            (IlvAnnealingPolylineLabelDescriptor) nd;
          pd.setRelatedObstacle(remapObstacle(pd.getRelatedObstacle(), g));
          pd.setRelatedObstacleSource(remapObstacle(pd.getRelatedObstacleSource(), g));
          pd.setRelatedObstacleTarget(remapObstacle(pd.getRelatedObstacleTarget(), g));
          // Polyline descriptors always get their obstacle, source and target remapped, but their
          // preferred and allowed sides are mirrored only when the side association equals 1.
          if (pd.getSideAssociation() == 1) {
            pd.setPreferredSide(remapDirection(pd.getPreferredSide(),
                                               marginMode));
            pd.setAllowedSide(remapDirection(pd.getAllowedSide(),
                                             marginMode));
          }
        }
        
      l.setLabelDescriptor(label, nd);
    }
  }
  
  /**
   * Mode 0 mirrors only y, mode 1 mirrors nothing, mode 2 mirrors only x, and any other mode
   * mirrors both. The combined values 5, 6, 9 and 10 are handled as the sum of one flag from each
   * pair. Example: dir 5 in mode 3 first becomes 6 through rx, then 10 through ry; values outside
   * these pairs are returned unchanged.
   */
  private int remapDirection(int dir, int marginMode) {
    //compute which axes are mirrored
    boolean rx = false;
    boolean ry = false;
    switch (marginMode) {
      case 0:
        rx = false;
        ry = true;
        break;
      case 1:
        rx = false;
        ry = false;
        break;
      case 2:
        rx = true;
        ry = false;
        break;
      default:
        rx = true;
        ry = true;
        break;
    }
    if (rx) {
      // swap the direction flags 1 and 2
      if (dir == 1) {
        dir = 2;
      } else if (dir == 5) {
        dir = 6;
      } else if (dir == 9) {
        dir = 10;
      } else if (dir == 2) {
        dir = 1;
      } else if (dir == 6) {
        dir = 5;
      } else if (dir == 10) {
        dir = 9;
      }
    }
    if (ry) {
      // swap the direction flags 4 and 8
      if (dir == 4) {
        dir = 8;
      } else if (dir == 5) {
        dir = 9;
      } else if (dir == 6) {
        dir = 10;
      } else if (dir == 8) {
        dir = 4;
      } else if (dir == 9) {
        dir = 5;
      } else if (dir == 10) {
        dir = 6;
      }
    }
    return dir;
  }
  
  /**
   * A null obstacle maps to null, as does one with no replacement or with a replacement that is
   * neither a node nor a link of g.
   */
  private Object remapObstacle(Object pdRelObstacle, HGraph g) {
    if (pdRelObstacle == null)
      return null;
      Object internal = subgraphData.getReplacement(pdRelObstacle);
      if (internal == null) {
          return null;
      }
      // get the node or link that replaces the original obstacle in the given graph
      HTBaseGraphMember relObstacle = g.findNode(internal);
      // Nodes take priority; a link is looked for only when no node matches.
      if (relObstacle == null) {
          relObstacle = g.findLink(internal);
      }
      return relObstacle;
  }

}
