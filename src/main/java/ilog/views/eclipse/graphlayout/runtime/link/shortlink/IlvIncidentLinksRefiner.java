/*
 * Refines the bends of links that share one node side: subclasses implement refineLinks, and
 * refineLinksOrthogonal is a shared helper that decides, for a pair of links, whether link2's
 * first bends must be rebuilt. When they must, it invalidates link2's shape and hands up to four
 * points of link1 and five of link2 to nodeSide.refineLinksOrthogonalWithPoints, together with the
 * layout algorithm held here. Its boolean result reports whether the pair needs no further work.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.io.Serializable;
import java.util.ArrayList;

abstract class IlvIncidentLinksRefiner implements Serializable {
   /**
    * Passed to nodeSide.refineLinksOrthogonalWithPoints and exposed to subclasses through
    * getLayoutAlgorithm.
    */
   private IlvShortLinkAlgorithm layoutAlgorithm;

   IlvIncidentLinksRefiner(IlvShortLinkAlgorithm _layout) {
      this.layoutAlgorithm = _layout;
   }

   protected IlvShortLinkAlgorithm getLayoutAlgorithm() {
      return this.layoutAlgorithm;
   }

   final void reset() {
   }

   abstract void refineLinks(ArrayList links, IlvNodeData nodeData, IlvNodeSide nodeSide, float linkSpacing, float dialogicSpacing, boolean bDistributeDown, boolean bCheckLoops);

   /**
    * Returns true without touching anything when both arguments are the same link, or when
    * link2.isLoopOnSameSide() or link2.isShapeFixed() holds. Otherwise the result depends on the direction flags, and link2
    * is altered only on the branch that calls ab().
    */
   protected final boolean refineLinksOrthogonal(IlvLinkData link1, IlvLinkData link2, boolean bFromFull1, boolean bFromFull2, IlvNodeSide nodeSide, boolean bDistributeDown, float dialogicSpacing, boolean bCrossedWithLoop) {
      if (link1 == link2) {
         return true;
      } else if (!link2.isLoopOnSameSide() && !link2.isShapeFixed()) {
         int pointsCount1 = link1.getShape().getPointCount();
         // Counts interior points only, the two end points excluded; a 4-point link gives 2.
         int segmentsCount2 = link2.getShape().getPointCount() - 2;
         // link2.getShape().getPointCount() below 3 logs and throws, so every later branch can read points 1 and 2 of
         // link2.
         if (segmentsCount2 < 1) {
            LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6603E");
         }

         IlvPoint point1LinkA = link1.getPointAt(bFromFull1, 1);
         // A two-point link1 reuses point 1, so its tangent delta is 0 and it counts as heading
         // left.
         IlvPoint point2LinkA = pointsCount1 > 2 ? link1.getPointAt(bFromFull1, 2) : point1LinkA;
         IlvPoint point1LinkB = link2.getPointAt(bFromFull2, 1);
         IlvPoint point2LinkB = link2.getPointAt(bFromFull2, 2);
         // A direction flag is true when the first segment's tangent delta along the side is zero
         // or positive.
         boolean bLeftDir1 = nodeSide.getTangentDelta(point1LinkA, point2LinkA) >= 0.0F;
         boolean bLeftDir2 = nodeSide.getTangentDelta(point1LinkB, point2LinkB) >= 0.0F;
         if (segmentsCount2 < 2) {
            // With a single bend, link2 has nothing to reshape: distributing down needs both links
            // heading left, and distributing up needs both heading right.
            return bDistributeDown ? bLeftDir1 && bLeftDir2 : !bLeftDir1 && !bLeftDir2;
         } else {
            boolean bKeepSameSide = link1.isLoopOnSameSide();
            boolean bNeedsChange;
            // A change is needed when link1 is a loop on the same side, or when both links already
            // head the distribution direction.
            if (bDistributeDown) {
               if (!bKeepSameSide && (!bLeftDir1 || !bLeftDir2)) {
                  bNeedsChange = false;
               } else {
                  bNeedsChange = true;
               }
            } else if (!bKeepSameSide && (bLeftDir1 || bLeftDir2)) {
               bNeedsChange = false;
            } else {
               bNeedsChange = true;
            }

            // The helper also reshapes when distributing down with link2 heading left, unless a
            // crossing with a loop was reported.
            if (bNeedsChange || !bCrossedWithLoop && bDistributeDown == bLeftDir2 && bDistributeDown) {
               link2.invalidateShape();
               int segmentsCount1 = link1.getShape().getPointCount() - 2;
               IlvPoint point3LinkA = null;
               IlvPoint point4LinkA = null;
               // Points are fetched only where the link has them; absent ones stay null, and the
               // segment counts tell the callee how many are valid.
               if (segmentsCount1 >= 2) {
                  point3LinkA = link1.getPointAt(bFromFull1, 3);
                  if (segmentsCount1 >= 3) {
                     point4LinkA = link1.getPointAt(bFromFull1, 4);
                  }
               }

               IlvPoint point3LinkB = null;
               IlvPoint point4LinkB = null;
               IlvPoint point5LinkB = null;
               if (segmentsCount2 >= 2) {
                  point3LinkB = link2.getPointAt(bFromFull2, 3);
                  if (segmentsCount2 >= 3) {
                     point4LinkB = link2.getPointAt(bFromFull2, 4);
                     if (segmentsCount2 >= 4) {
                        point5LinkB = link2.getPointAt(bFromFull2, 5);
                     }
                  }
               }

               // True when both links end at the same node and the same side at their far ends.
               boolean bExtremitiesSame = link1.getNode(!bFromFull1) == link2.getNode(!bFromFull2) && link1.getSide(!bFromFull1) == link2.getSide(!bFromFull2);
               nodeSide.refineLinksOrthogonalWithPoints(this.layoutAlgorithm, point1LinkA, point2LinkA, point3LinkA, point4LinkA, point1LinkB, point2LinkB, point3LinkB, point4LinkB, point5LinkB, link1.getLinkWidth(), link2.getLinkWidth(), bLeftDir1, bLeftDir2, bKeepSameSide, segmentsCount1, segmentsCount2, link2.boundingBox, link2.getSide(!bFromFull2), dialogicSpacing, bExtremitiesSame, true);
               return true;
            } else {
               return false;
            }
         }
      } else {
         // Loops on the same side and fixed shapes are never reshaped and count as already
         // settled.
         return true;
      }
   }
}
