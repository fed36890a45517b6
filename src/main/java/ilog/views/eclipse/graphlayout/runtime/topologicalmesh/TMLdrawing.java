package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PositionData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.TopologicalData;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

final class TMLdrawing implements Serializable {
  private IlvTopologicalMeshLayout layout;
  private TopologicalData topologicalData;
  private  PositionData positionData;
  private IlvGraphModel graphModel;

  /**
   * Constructor.
   */
  TMLdrawing(IlvTopologicalMeshLayout layout) {
    this.layout = layout;
  }

  /**
   * Places the nodes of the given cycle on a circle.
   */
  final void layoutCycleNodes(ListOfIntegers nodeIds, boolean isInitalLayout) {
    // Read once so that afterAnimationStep runs exactly when beforeAnimationStep did.
    boolean animate =  layout.isAnimate();
    try {
      this.topologicalData = layout.getTopologicalData();
      this.positionData = layout.getPositionData();
      this.graphModel = layout.getGraphModel();
      if (animate)
        graphModel.beforeAnimationStep();
      placeNodesOnCircle(nodeIds, isInitalLayout);
    } finally {
      // In finally, so an animation step that was started is closed even if placement throws.
      if (animate)
        graphModel.afterAnimationStep();
    }
  }

  /**
   * Places nodes corresponding to the given IDs evenly on a circle
   * inside the layout region and marks them as exterior nodes.
   */
  private void placeNodesOnCircle(ListOfIntegers nodeIds, boolean isInitalLayout) {
    // Float.MIN_VALUE is the smallest positive float, so with no nodes both maxima stay just above
    // zero.
    float maxwidth = Float.MIN_VALUE;
    float maxheight = Float.MIN_VALUE;
    int ArrayLength = nodeIds.length();

    for (int i = 0; i < ArrayLength; i++) {
      Object node =
          topologicalData.getNode(nodeIds.get(i));

      Rectangle2D.Float bbox = graphModel.boundingBox(node);
      if (bbox.width > maxwidth) {
        maxwidth = bbox.width;
      }
      if (bbox.height > maxheight) {
        maxheight = bbox.height;
      }
    }

    // The rectangle carries the center in x and y and the radius in width.
    IlvRect rect = computeCircleBounds(maxwidth, maxheight);

    // Example: a 400x300 region with a largest node of 40x20 gives a radius of 0.5*min(360,280) =
    // 140. Nodes larger than the region give a negative radius.
    float dim = rect.width;
    float centerX = rect.x;
    float centerY = rect.y;

    // Fixed nodes are not moved if preserveFixedNodes is supported and enabled.
    boolean checkFixed = true;
    if(!layout.supportsPreserveFixedNodes() || !layout.isPreserveFixedNodes())
      checkFixed=false;

    // place every node on the circle
    for (int i=0;i < ArrayLength; i++) {
      // Even spacing: with 4 nodes the angles are 0, π/2, π and 3π/2. An empty list never reaches
      // this division.
      double phi = 2 * i * Math.PI / ArrayLength;

      // A fixed node keeps its position only when preserving fixed nodes is both supported and
      // enabled.
      if(!checkFixed || !layout.isFixed(topologicalData.getNode(nodeIds.get(i)))) {
        positionData.moveNode(nodeIds.get(i),
                              (float)(centerX + dim * Math.cos(phi)),
                              (float)(centerY + dim * Math.sin(phi)),
                              isInitalLayout);
      }
      // Fixed nodes are marked as exterior too, even when they were not moved.
      markExteriorNode(nodeIds.get(i));
    }
  }

  /**
   * Marks the given node as an exterior node.
   */
  private void markExteriorNode(int nodeId) {
    LayoutParametersUtil.SetNodeProperty(layout,topologicalData.getNode(nodeId),null,false,"_ExteriorNode",Boolean.TRUE);
  }

  ///////////////////////////////////////////////////////////////////////////

  /**
   * Computes the center (x, y) and the radius (width) of the circle
   * used for the mesh drawing.
   *
   * @return null if there is no layout region. The radius can be less than 0!
   */
  private IlvRect computeCircleBounds(float maxwidth,
                                             float maxheight) {
    IlvRect rect = null;
    Rectangle2D.Float calcBounds = this.layout.getCalcLayoutRegion();
    if(calcBounds != null)
      rect = new IlvRect(calcBounds.x + 0.5F*calcBounds.width,
                                calcBounds.y + 0.5F*calcBounds.height,
                                0.5F*Math.min(calcBounds.width-maxwidth,
                                              calcBounds.height-maxheight),
                                0.0F);
    return rect;
  }
}
