/*
 * Sorts the incident links of one node side in place by supplying compare and swap to QuickSort.
 * sort stores the list, node and side in fields that compare and swap read by index, so those
 * fields matter only during a sort call; reset clears them. Two routed links are ordered by their
 * end points along the side. Self-loops are placed by fixed rules, and every other pair goes to
 * the subclass's compareLinks.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;

import java.io.Serializable;
import java.util.ArrayList;

abstract class IlvIncidentLinksSorter extends QuickSort implements Serializable {
   protected IlvShortLinkAlgorithm _layout;
   private ArrayList links;
   private IlvNodeData nodeData;
   private IlvNodeSide nodeSide;

   IlvIncidentLinksSorter(IlvShortLinkAlgorithm _layout) {
      this._layout = _layout;
   }

   final void reset() {
      this.nodeSide = null;
      this.links = null;
      this.nodeData = null;
   }

   public final void sort(ArrayList incidentLinks, IlvNodeData nData, IlvNodeSide nSide, int iMethod) {
      // An iMethod of 0, a null list or an empty list leaves everything untouched.
      if (iMethod != 0) {
         int linksCount = incidentLinks != null ? incidentLinks.size() : 0;
         if (linksCount > 0) {
            this.links = incidentLinks;
            this.nodeData = nData;
            this.nodeSide = nSide;
            super.sort(linksCount);
         }

      }
   }

   @Override
   protected final int compare(int indexLink1, int indexLink2) {
      // Never returns 0; link1 goes first exactly when sortRange is true.
      return this.sortRange(indexLink1, indexLink2) ? -1 : 1;
   }

   private final boolean sortRange(int indexLink1, int indexLink2) {
      IlvLinkData link1 = (IlvLinkData)this.links.get(indexLink1);
      IlvLinkData link2 = (IlvLinkData)this.links.get(indexLink2);
      // These flags tell which end of each link lies on this side, and they choose the end for
      // needsRoute and getEndPoint.
      boolean link1FromFull = link1.isAttachedTo(this.nodeData, this.nodeSide);
      boolean link2FromFull = link2.isAttachedTo(this.nodeData, this.nodeSide);
      boolean bOrthogonal1 = link1.needsRoute(link1FromFull);
      boolean bOrthogonal2 = link2.needsRoute(link2FromFull);
      if (bOrthogonal1 && bOrthogonal2) {
         // Link1 goes first when the tangent delta from its end point to link2's is zero or
         // negative.
         return this.nodeSide.getTangentDelta(link1.getEndPoint(link1FromFull), link2.getEndPoint(link2FromFull)) <= 0.0F;
      } else {
         int currentSide;
         // A same-side loop always goes first. Against a non-loop, getAdjacentEnd of the loop's
         // far side gives 1 (first) or 2 (last); other values fall through to compareLinks.
         if (link1.hasSameNodes()) {
            if (link1.isLoopOnSameSide()) {
               return true;
            }

            if (!link2.hasSameNodes()) {
               currentSide = this.nodeSide.getAdjacentEnd(link1.getSide(!link1FromFull).getSide());
               if (currentSide == 1) {
                  return true;
               }

               if (currentSide == 2) {
                  return false;
               }
            }
         } else if (link2.hasSameNodes()) {
            if (link2.isLoopOnSameSide()) {
               return false;
            }

            if (!link1.hasSameNodes()) {
               currentSide = this.nodeSide.getAdjacentEnd(link2.getSide(!link2FromFull).getSide());
               if (currentSide == 1) {
                  return false;
               }

               if (currentSide == 2) {
                  return true;
               }
            }
         }

         return this.compareLinks(link1, link2, link1FromFull, link2FromFull, this.nodeSide);
      }
   }

   protected abstract boolean compareLinks(IlvLinkData link1, IlvLinkData link2, boolean link1FromFull, boolean link2FromFull, IlvNodeSide nodeSide);

   @Override
   protected final void swap(int indexLink1, int indexLink2) {
      // Entries are exchanged in the caller's list, so sorting reorders incidentLinks itself.
      Object temp = this.links.get(indexLink1);
      this.links.set(indexLink1, this.links.get(indexLink2));
      this.links.set(indexLink2, temp);
   }
}
