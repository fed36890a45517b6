/*
 * Holds one group of graph nodes laid out on a small circle of its own, sizing that circle from
 * node diagonals and spacing and then placing the nodes around it. computeLayout must run before
 * any arrange call, because it sets radius, outerRadius and diagonalSum, which arrangeNodes reads,
 * and it stores the spacing that getClusterDiameter uses. Below the first level, arranging also
 * needs the contact nodes and connexion set, and puts the cluster centre on a ring around (cx,
 * cy). translate then shifts the nodes that were positioned and clears their positioned flag. A
 * graph model must be attached before sizing, arranging or bounds.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

final class IlvGrapherCluster
  extends IlvAbstractGraph
{
  private IlvGraphModel graphModel;
  private boolean arranged;
  private IlvAbstractGraphicNode firstContactNode;
  private IlvAbstractGraphicNode lastContactNode;
  private IlvClustersConnexion connexion;
  private IlvClusterId id;
  private IlvAbstractGraphicNode starNode;
  private boolean processed;
  private float spacing;
    
  /**
   * Constructs an empty IlvGrapherCluster
   */
  public IlvGrapherCluster() {
    super();
    arranged = false;
    id = null;
    starNode = null;
    processed = false;
  }

  /**
   * Constructs an empty IlvGrapherCluster
   * @param id The IlvClusterId object of this IlvGrapherCluster
   */
  public IlvGrapherCluster(IlvClusterId id) {
    super();
    arranged = false;
    this.id = id;
    starNode = null;
    processed = false;
  }

  /**
   * Copies this IlvGrapherCluster
   */
  IlvGrapherCluster copy() {
    IlvGrapherCluster copy = new IlvGrapherCluster();
    copy.copyFrom (this);
    // The copy shares this cluster's graph model and star node; getId throws when this cluster has
    // no id, so copying requires one.
    copy.attach (getGraphModel());
    copy.setId (getId());
    copy.starNode = starNode;
    return copy;
  }

  /**
   * Attach the specified graph model to this IlvGrapherCluster
   * @param grapher The graph model
   */
  public synchronized void attach(IlvGraphModel grapher) {
    if (grapher == null)
      throw new IllegalArgumentException ("the grapher argument is null");
    // Re-attaching the same model is a no-op; any other model replaces the current one.
    if (grapher == graphModel)
      return;
    detach();
    graphModel = grapher;
  }

  /**
   * Detach the specified graph model from this IlvGrapherCluster
   */
  public synchronized void detach() {
    graphModel = null;
  }

  /**
   * Adds a node to this IlvGrapherCluster
   * @param node The node to add to this IlvGrapherCluster
   * @param isStarNode True if the node is the center of the star layout.
   */
  public void addNode(IlvAbstractGraphicNode node, boolean isStarNode) {
    // A false flag leaves any earlier star node in place; a later true call replaces it.
    super.addNode (node);
    if (isStarNode)
      starNode = node;
  }

  /**
   * Returns the graph model attached to this IlvGrapherCluster
   */
  public final IlvGraphModel getGraphModel() {
    return graphModel;
  }

  /** Returns the graphical objects contained inside this IlvGrapherCluster.
   */
  final Vector getGraphicObjects () {
    // Nodes whose graphic object is null are skipped, so the result can be shorter than the node
    // count.
    ArrayList v = getNodeList ();
    Vector gobjs = new Vector (v.size());
    int size = v.size ();
    for (int i = 0; i < size; i++) {
      IlvAbstractGraphicNode node = (IlvAbstractGraphicNode) v.get(i);
      Object gobj = node.getGraphicObject ();
      if (gobj != null)
        gobjs.addElement (gobj);
    }
    return gobjs;
  }

  /**
   * Matches by identity and returns the first such node, or null when none holds gobj.
   */
  final IlvAbstractGraphicNode findNode(Object gobj) {
    for (Iterator i = getNodes (); i.hasNext (); ) {
      IlvAbstractGraphicNode node = (IlvAbstractGraphicNode) i.next();
      if (node.getGraphicObject () == gobj) {
        return node;
      }
    }
    return null;
  }

  final void setConnexion (IlvClustersConnexion connexion) {
    if (connexion == null)
      throw new IllegalArgumentException ("connexion may not be null");
    this.connexion = connexion;
  }

  final IlvClustersConnexion getConnexion () {
    return connexion;
  }

  final void setFirstContactNode (IlvAbstractGraphicNode firstContactNode) {
    if (firstContactNode == null)
      throw new IllegalArgumentException ("contact node may not be null");
    this.firstContactNode = firstContactNode;
  }

  final IlvAbstractGraphicNode getFirstContactNode () {
    return firstContactNode;
  }

  final void setLastContactNode (IlvAbstractGraphicNode lastContactNode) {
    if (lastContactNode == null)
      throw new IllegalArgumentException ("contact node may not be null");
    this.lastContactNode = lastContactNode;
  }

  final IlvAbstractGraphicNode getLastContactNode () {
    return lastContactNode;
  }
    
  /**
   * Sets the value of the id property
   * @param id The IlvClusterId object of the IlvGrapherCluster
   */
  public final void setId(IlvClusterId id) {
    this.id = id;
  }
  
  /**
   * Returns the IlvGrapherCluster's id
   */
  public final IlvClusterId getId() {
    // Unchecked failure when no id was given, e.g. after the no-argument constructor without
    // setId.
    if (id == null)
      throw new RuntimeException ("no id");
    return id;
  }

  final void setProcessed (boolean processed) {
    this.processed = processed;
  }

  final boolean isProcessed () {
    return processed;
  }

  final float getRadius () {
    return radius;
  }

  /**
   * Returns outerRadius from computeLayout; the separate halfDiagonal field is only reached
   * through getHalfDiagonalAsDouble.
   */
  final float getHalfDiagonal () {
    return outerRadius;
  }
    
  /**
   * After computeLayout this equals the largest half-diagonal among non-centre nodes, or 0 for a
   * single node.
   */
  final float getRingWidth () {
    return outerRadius - radius;
  }
    
  /**
   * Uses the spacing saved by the last computeLayout, so the connexion offset term is only
   * meaningful after it.
   */
  final float getClusterDiameter () {
    if (getConnexion () != null)
      return 2 * getHalfDiagonal () + 
        getConnexion ().computeAdjustedOffset (spacing);
    else
      return 2 * getHalfDiagonal ();
  }

  final void markArranged () {
    arranged = true;
  }
    
  final boolean isArranged () {
    return arranged;
  }

  final void setAngle (double angle) {
    this.angle = angle;
  }

  final double getAngle () {
    return angle;
  }

  final void setHalfDiagonal (float halfDiagonal) {
    this.halfDiagonal = halfDiagonal;
  }

  final double getHalfDiagonalAsDouble() {
    return (double) halfDiagonal;
  }

  final void setPosition (float x, float y) {
    this.x = x;
    this.y = y;
  }

  final float getX () {
    return x;
  }

  final float getY () {
    return y;
  }
    
  final void computeLayout (float spacing, IlvCircularLayout layout) {
    this.spacing = spacing;
    ArrayList nodes = getNodeList ();

    Object centerNode = null;
    Object firstNode = null;
        
    // A lone node is its own circle: diagonal 10 gives radius 5, outerRadius 5 and ring width 0.
    if (nodes.size () == 1) {
      float diag = LayoutUtil.getDiagonal (((IlvAbstractGraphicNode)nodes.get(0)).getGraphicObject(),
                                           graphModel);
      diagonalSum = diag;
      arcLength = diag;
      radius = diag / 2.0f;
      outerRadius = radius;
      return;
    }
    
    // Sorts the node list in place, so the arrange loop visits nodes in sorter order.
    sortNodes (layout.getNodeSorter(), nodes);
    
    arcLength = 0.0f;
    float maxHalfDiagonal = 0.0f;
    diagonalSum = 0.0f;
    float centerDiag = 0.0f;
    for (int i = 0; i < nodes.size (); i++) {
      Object gobj = ((IlvAbstractGraphicNode)nodes.get(i)).getGraphicObject();
      float diag = LayoutUtil.getDiagonal (gobj, graphModel);
      // The centre node takes no room on the circumference; only its diagonal is kept to size the
      // radius.
      if (isCenterNode(gobj, layout)) {
        centerDiag = diag;
      } else {
        diagonalSum += diag;
        float halfGOWidth = diag / 2.0f;
        if (halfGOWidth > maxHalfDiagonal)
          maxHalfDiagonal = halfGOWidth;
        arcLength += diag + spacing;
      }
    }
    // Circumference equals the sum of diagonal plus spacing. Four nodes of diagonal 10 with
    // spacing 5 give arcLength 60 and radius about 9.55.
    radius = (float) (arcLength / (2.0 * Math.PI));
    // With a centre node the ring must clear it: centre diagonal 20, spacing 5 and largest
    // half-diagonal 5 give (20 + 10 + 10) / 2 = 20, which beats 9.55.
    if (centerDiag > 0.0f)
      radius = (float)
        Math.max(radius,
                 ((centerDiag + 2.0f * spacing + 2.0f * maxHalfDiagonal) / 2.0f));
    // outerRadius is set first so getRingWidth on the next line yields the largest half-diagonal.
    outerRadius = radius + maxHalfDiagonal;
    // Keeps radius at least (spacing + largest half-diagonal) / 2; with spacing 5 and
    // half-diagonal 5 that floor is 5, so 9.55 stands. outerRadius is then recomputed from the
    // final radius.
    radius = (float) Math.max(radius, (spacing + getRingWidth()) / 2.0);
    outerRadius = radius + maxHalfDiagonal;
  }
    
  /**
   * The sorter works on arrays, so the list is copied out, sorted and refilled in the new order.
   */
  private final void sortNodes (IlvArrayStableSort sorter, ArrayList col) {
    int size = col.size ();
    Object[] elements = new Object[size];
    col.toArray (elements);
    sorter.sort (elements);
    col.clear ();
    for (int i = 0; i < size; i++)
      col.add (elements[i]);
  }
    
  // Computes the angle between the node and the center point P (x, y)
  final static double computeAngle (IlvAbstractGraphicNode node,
                                    IlvGraphModel graphModel,
                                    float x,
                                    float y) {
    Rectangle2D.Float bbox = graphModel.boundingBox (node.getGraphicObject());
    float cx = (float) (bbox.x + bbox.width / 2.0f);
    float cy = (float) (bbox.y + bbox.height / 2.0f);
    // The y difference is reversed because screen y grows downward, so angles run
    // counterclockwise: a node centred straight above the point gives π/2.
    double angle = Math.atan2 ((double) (y - cy), (double) (cx - x));
    return angle;
  }

  // Arrange the cluster at the angle at which the last contact node is found
  void arrange (boolean firstLevel,
                IlvCircularLayout layout,
                float cx,
                float cy,
                float ringBandCenterRadius,
                float offset,
                boolean isPartOfCluster)
    throws IlvGraphLayoutException {
    // Neither flag is set, so the start angle is taken from the last contact node's current
    // position and no angle is stored.
    arrangeNodes(firstLevel, layout, 0.0, cx, cy, ringBandCenterRadius,
                 offset, false, false, isPartOfCluster);
  }
    
  // Arrange the cluster at the specified angle
  void arrangeAt (IlvCircularLayout layout,
                  double angle,
                  float cx,
                  float cy,
                  float ringBandCenterRadius,
                  float offset,
                  boolean isPartOfCluster)
    throws IlvGraphLayoutException {
    // angleComputed is true, so the given angle places the cluster but setAngle is skipped.
    arrangeNodes(false, layout, angle, cx, cy, ringBandCenterRadius,
                 offset, true, true, isPartOfCluster);
  }

  // Arrange the cluster starting from the specified angle
  void arrangeFrom (boolean firstLevel,
                    IlvCircularLayout layout,
                    double angle,
                    float cx,
                    float cy,
                    float ringBandCenterRadius,
                    float offset,
                    boolean isPartOfCluster)
    throws IlvGraphLayoutException {
    // fixAngle places the cluster along the given angle, and because angleComputed is false that
    // angle is stored with setAngle.
    arrangeNodes(firstLevel, layout, angle, cx, cy, ringBandCenterRadius,
                 offset, true, false, isPartOfCluster);
  }
    
  private final void arrangeNodes (boolean firstLevel,
                                   IlvCircularLayout layout,
                                   double angle,
                                   float cx,
                                   float cy,
                                   float ringBandCenterRadius,
                                   float offset,
                                   boolean fixAngle,
                                   boolean angleComputed,
                                   boolean isPartOfCluster)
    throws IlvGraphLayoutException {
    ArrayList nodes = getNodeList ();
    Object endNode = null;
    Object startNode = null;
    double startAngle = 0.0;
    double index = 0.0;
        
    // At the first level the cluster keeps its stored centre; otherwise a new centre is computed
    // and saved.
    float x = this.x;
    float y = this.y;
    if (!firstLevel) {
      endNode = getLastContactNode ().getGraphicObject();
      startNode = getFirstContactNode ().getGraphicObject();

      if (angleComputed)
        startAngle = angle;
      else
        startAngle =
          computeAngle (getLastContactNode(), graphModel, cx, cy);

      // The centre sits outerRadius inside the ring: cx = 0, ring radius 100, outerRadius 20 and
      // angle 0 give x = 80 and y = cy.
      x = cx + (ringBandCenterRadius - getHalfDiagonal ())
        * (float) Math.cos(fixAngle ? angle : startAngle);
      y = cy - (ringBandCenterRadius - getHalfDiagonal ())
        * (float) Math.sin(fixAngle ? angle : startAngle);
      this.x = x;
      this.y = y;
            
      // CAUTION: this loop ensures that the first contact node
      //          is at first rank of the iteration
      int loopNumber = 0;
      // Rotates the list until the first contact node leads; the counter throws once rotations
      // exceed the list size, which happens when that node is not in the list.
      while (true) {
        IlvAbstractGraphicNode node = 
          (IlvAbstractGraphicNode) nodes.get (0);
        if (node.getGraphicObject () == startNode)
          break; 
        nodes.remove (node);
        nodes.add (node);
        if (loopNumber++ >= nodes.size ())
          throw new RuntimeException ("infinite loop");
      }
    }

    Rectangle2D.Float bbox;
    float cX, cY;
    double prevAngle = 0;

    // A single node goes to the cluster centre unless it is the first contact node of a type-0
    // connexion below the first level, or fixed while fixed nodes are preserved; below the first
    // level getConnexion must be non-null here.
    if (nodes.size () == 1) {
      IlvAbstractGraphicNode node = (IlvAbstractGraphicNode) nodes.get (0);
      Object gobj = node.getGraphicObject ();
      if ((firstLevel ||
           getConnexion ().getType() != 0 ||
           gobj != startNode) &&
          (! layout.isPreserveFixedNodes() || ! layout.isFixed (gobj)))
        node.moveTo (this.x, this.y, graphModel, isPartOfCluster);
      if (fixAngle && ! angleComputed)
        setAngle (angle);
      return;
    }
    
    // Free circumference per node: radius 9.55 with diagonalSum 40 over 4 nodes gives (60 − 40) /
    // 4 = 5. The divisor counts any centre node too.
    float halfAngle =
      (float) (2.0 * Math.PI * radius - diagonalSum) / nodes.size();
    // The walk starts at the direction from the new centre to the last contact node; the first
    // list entry, the first contact node, is placed at exactly that angle.
    if (!firstLevel && endNode != null) {
      bbox = (Rectangle2D.Float)graphModel.boundingBox (endNode);
      cX = (float) (bbox.x + bbox.width * 0.5f);
      cY = (float) (bbox.y + bbox.height * 0.5f);
      prevAngle = Math.atan2 ((double) (y - cY), (double) (cX - x));
    }
    if (fixAngle && ! angleComputed) setAngle (angle);
        
    // Gap angle derived from radius and halfAngle, added after every node besides that node's own
    // half-width angle.
    double lowAngle = LayoutUtil.getEqualSidesTriangleAngle (radius, halfAngle);
        
    for (int i = 0; i < nodes.size (); i++) {
      IlvAbstractGraphicNode node = (IlvAbstractGraphicNode) nodes.get (i);
      Object gobj = node.getGraphicObject ();

      // The centre node goes to the cluster centre and takes no angular room, so prevAngle does
      // not advance for it.
      if (isCenterNode(gobj, layout) &&
          (! layout.isPreserveFixedNodes() || ! layout.isFixed(gobj))) {
        node.moveTo(this.x, this.y, graphModel, isPartOfCluster);
        continue;
      }

      float diagonal = LayoutUtil.getDiagonal (gobj, graphModel);
      // Each node advances by its half-width angle before placement and by half-width plus gap
      // after it, so neighbouring edges are one gap apart.
      if (i != 0)
        prevAngle += LayoutUtil.getEqualSidesTriangleAngle (radius,
                                                            diagonal / 2.0f);
            
      float x1 = (float) (x + radius * Math.cos (prevAngle));
      float y1 = (float) (y - radius * Math.sin (prevAngle));
      // Adds to the single-node rule a skip for nodes already positioned; translate clears that
      // flag.
      if ((firstLevel ||
           getConnexion ().getType() != 0 ||
           gobj != startNode) &&
          (!layout.isPreserveFixedNodes() || !layout.isFixed(gobj)) &&
          (!node.isPositioned()))
        node.moveTo (x1, y1, graphModel, isPartOfCluster);
      prevAngle += (LayoutUtil.getEqualSidesTriangleAngle (radius,
                                                           diagonal * 0.5f) +
                    lowAngle);
    }
    setProcessed (true);
  }

  /**
   * Cluster centre, set by setPosition, arrangeNodes and translate.
   */
  private float x, y;      // (x, y) is the position of the cluster
  private double angle;    // the angle is the angle used to position
  // the grapher cluster
  private float arcLength; // sum of the size of all objects + spacing
  private float radius;    // radius of the circle the graph cluster
  // will be arranged in
  private float outerRadius; // radius of the outermost circle
  /**
   * Sum of non-centre node diagonals from computeLayout; arrangeNodes subtracts it from the
   * circumference.
   */
  private float diagonalSum;
  private float halfDiagonal;
  /**
   * Created on the first computeBounds and reused afterwards.
   */
  private IlvRect bounds;

  final IlvRect getBounds () {
    return bounds;
  }
  
  final void computeBounds () {
    // Reuses the rectangle, reset to empty, so the first node box replaces it and later boxes are
    // unioned in.
    if (bounds == null)
      bounds = new IlvRect();
    else
      bounds.reshape(0, 0, 0, 0);
        
    for (Iterator i = getNodes (); i.hasNext (); ) {
      Object gobj = ((IlvAbstractGraphicNode) i.next()).getGraphicObject ();
      // Casts the model's box to IlvRect, so the model must return that type here.
      IlvRect b = (IlvRect) graphModel.boundingBox (gobj);
      if (bounds.isEmpty ())
        bounds.reshape (b.x, b.y, b.width, b.height);
      else
        bounds.add (b);
    }
  }

  /**
   * Translates the layouted cluster's contents. This will not alter the
   * bounds of the cluster object itself!
   */
  final void translate (float dx,
                        float dy,
                        IlvCircularLayout layout,
                        boolean isPartOfCluster)
    throws IlvGraphLayoutException {
    for (Iterator i = getNodes(); i.hasNext(); ) {
      IlvAbstractGraphicNode node = (IlvAbstractGraphicNode) i.next();
      Object gobj = node.getGraphicObject ();
      // Fixed nodes and nodes not placed by the last arrange keep their position.
      if (layout.isPreserveFixedNodes() && layout.isFixed(gobj))
        continue; // node anchored or fixed
      if (!node.isPositioned())
        continue; // node not positioned by the layout
                
      Rectangle2D.Float bbox =
        (Rectangle2D.Float)graphModel.boundingBox (gobj);
      float nx = bbox.x + dx;
      float ny = bbox.y + dy;

      // The check runs per node, so nodes moved earlier in the loop stay moved when this throws.
      if (! LayoutUtil.IsValidNumber (nx, ny))
        throw new IlvGraphLayoutException
          ("invalid (probably too big) coordinates have been computed for the nodes");

      getGraphModel ().moveNode (gobj, nx, ny, isPartOfCluster);
      // Clearing the flag stops a second translate from shifting this node again before it is
      // re-arranged.
      node.setPositioned(false);
    }
    // The stored centre moves with the nodes, although bounds is left as it was.
    x += dx;
    y += dy;
  }

  boolean isCenterNode(Object node, IlvCircularLayout layout) {
    // An explicit star node takes precedence over the layout's own star-centre test.
    if (starNode != null)
      return starNode.getGraphicObject() == node;
    else
      return layout.isStarCenter(node);
  }
}
