/*
 * Scores one link's current route for the short link layout; a lower score is better. Each end's
 * shape defects and each collision with a listed node add to a link-to-node count, and crossings
 * with listed links add to a link-to-link count. Each count is multiplied by the matching penalty
 * and the sum may be scaled by the link's minimum segment count. configure must run before any
 * cost is computed, because it supplies the penalties and the bundles mode. The three rectangle
 * fields are scratch buffers shared by all helpers, so each helper overwrites them and its result
 * must be used before the next helper runs.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SubgraphData;

import java.io.Serializable;
import java.util.ArrayList;

/** Short linking cost computer. */

final class IlvCostComputer implements Serializable
{
    /**
     * Both penalties stay 0 until configure runs, and with both at 0 every computed cost is 0.
     */
    private float linkToLinkCrossingPenalty;
    private float linkToNodeCrossingPenalty;
    /**
     * Only the value 0 is tested, in computeLinkLinkCost, where it turns on skipping of segments
     * at ends two links share.
     */
    private int linkBundlesMode;
    
    /**
     * rect is overwritten by every helper; in computeLinkLinkCost, rect1 holds the second link's
     * widened bounds for the whole pair loop and rect2 holds one of its segments.
     */
    private IlvRect rect = new IlvRect();
    private IlvRect rect1 = new IlvRect();
    private IlvRect rect2 = new IlvRect();
    
    public IlvCostComputer ()
    {
    }
    // Penalty added when the second segment of a link end is oriented
    // against the side of its node
    private static final float smallPenalty = 0.01f;
    
    void reset() {
    }
    
    // Reads the crossing penalties and the link bundles mode from the layout
    void configure (IlvShortLinkAlgorithm algorithm) {
        IlvShortLinkLayout sl = algorithm.getLayout();
        linkToLinkCrossingPenalty = sl.getLinkToLinkCrossingPenalty();
        linkToNodeCrossingPenalty = sl.getLinkToNodeCrossingPenalty();
        linkBundlesMode = sl.getLinkBundlesMode();
    }
    
    /**
     * Return cost metric of a link.
     */
    final float computeCost (
    	IlvGraphModel graphModel, 
    	SubgraphData sd, 
    	IlvLinkData linkData,
        boolean uninsidePortControlPointsConsidered) {
    	// Passing false counts link-to-link crossings and lets the minimum-segments multiplier
    	// apply.
    	return computeCost(graphModel, sd, linkData, false, uninsidePortControlPointsConsidered);
    }    
    
    /**
     * Return cost metric of a link.
     * @param ignoreLinkToLinkCollisions   Require to compute collisions of a given link only with nodes
     * @param uninsidePortControlPointsConsidered      Compute link-to-link collisions only against the links
     *                                              having a greater route mode than the given link
     */
    final float computeCost (
        IlvGraphModel graphModel, 
        SubgraphData sd, 
        IlvLinkData linkData, 
        boolean ignoreLinkToLinkCollisions,
        boolean uninsidePortControlPointsConsidered
    ) {
        // A null link is reported through LogResUtil with an illegal-argument message.
        if (linkData == null)
            LogResUtil.logAndThrowIllegalArgExc (IlvShortLinkLayout.class,
                                                    "graphlayout.expert.message.6601E");
        float linkToLinkCost = 0;
        float linkToNodeCost = 0;
        // Defects at both ends count as link-to-node cost, so they share the link-to-node penalty
        // with real node collisions.
        linkToNodeCost += computeEndCost (linkData, sd, true);
        linkToNodeCost += computeEndCost (linkData, sd, false);
        ArrayList links = linkData.getLinks();
        // The list mixes node and link entries, told apart by isNode; a null list counts as empty.
        int linkCount = links == null ? 0 : links.size();
        if (linkCount > 0) {
            int routeMode = linkData.getRouteMode();
            for (int i = 0; i < linkCount; i++) {
                IlvNodeOrLinkData iNode = (IlvNodeOrLinkData) links.get (i);
                boolean skip   = false;
                if (iNode.isNode()){
                    linkToNodeCost += computeLinkNodeCost (sd, linkData, (IlvNodeData) iNode);
                } else if (!ignoreLinkToLinkCollisions) {
                    // Skip the links whose route mode is not greater than the one of this link
                    int iRouteMode = ((IlvLinkData) iNode).getRouteMode();
                    // With uninsidePortControlPointsConsidered false every listed link counts;
                    // with it true only links of strictly greater route mode count, so links of
                    // equal route mode never charge each other.
                    if (!uninsidePortControlPointsConsidered ||  routeMode < iRouteMode)
                        linkToLinkCost += computeLinkLinkCost (linkData, (IlvLinkData) iNode);
                }
            }
        }       
        // Example: two link crossings, one node collision, link-to-link penalty 1 and link-to-node
        // penalty 5 give 2*1 + 1*5 = 7; with minSegments 3 the result becomes 21.
        float cost = linkToLinkCost * linkToLinkCrossingPenalty +
                     linkToNodeCost * linkToNodeCrossingPenalty;
        // If the preferred minimum number of segments for this link type is sufficiently large 
        if (cost != 0 && !ignoreLinkToLinkCollisions) {
            int minSegments = linkData.getMinSegments();
            if (minSegments > 1)
               cost *= minSegments;
        }   
        return cost;
    }
    
    /**
     * Return an additional (if any) cost of a link end when it does not plot sane, i.e. stretching inside
     * the node or by its consequent segments.
     * @param isSource  The specified end of link is its source.
     */
    private float computeEndCost (
        IlvLinkData iLink,
        SubgraphData sd,
        boolean isSource
    ) {
        // An inter-graph link that, per the subgraph data and its inside flags, has this end
        // inside its end node is scored 0 when its whole shape lies within that node's box and 1
        // otherwise; the checks below are skipped.
        if (sd != null) {
            IlvNodeOrLinkData nodeData = iLink.getNode (isSource);
            if (iLink.isInterGraph() &&
                    (sd.fromEndsInside (iLink.nodeOrLink, nodeData.nodeOrLink) ||
                     sd.toEndsInside   (iLink.nodeOrLink, nodeData.nodeOrLink)) &&
                    (isSource ? iLink.isToInsideFrom() : iLink.isFromInsideTo())) {
                rect.setRect (iLink.getShape().getBounds());
                return  iLink.getNode (isSource).boundingBox.contains (rect) ? 0 : 1;
            }
        }
        float deltaCost = 0;
        IlvNodeSide iSide  = iLink.getSide(isSource);
        IlvPoint pi = iLink.getPointAt (isSource, 0);
        IlvPoint pj = iLink.getPointAt (isSource, 1);
        // A first segment oriented against the node side costs 1 and ends the checks for this end.
        if (iSide.orientation (pi, pj) < 0)
            deltaCost += 1.f;
        else {            
            IlvNodeOrLinkData nodeData        = iLink.getNode (isSource);
            IlvNodeOrLinkData nodeDataCorrel  = iLink.getNode (!isSource);
            // No cost for a recomputed link whose end nodes contain one another
            if (iLink.isRecomputed() && 
                    (nodeDataCorrel.boundingBox.contains (nodeData.boundingBox) ||
                     nodeData.boundingBox.contains (nodeDataCorrel.boundingBox)))
                return 0;
            IlvPoint pk = iLink.getPointAt (isSource, 2);
            if (iLink.getShapeType().isOrthogonal()) {
                int bends = iLink.getShapeType().getNumberOfBends();
                // The first segment intersects the node at the other end
                if (iLink.isRecomputed() && bends >= 1 &&
                        segmentIntersectsRect (pi, pj, 0f, nodeDataCorrel.boundingBox, false, false))
                    deltaCost += 1.f;
                if (bends >= 2) {
                    IlvPoint pl = iLink.getPointAt (isSource, 3);
                    // The third segment intersects the node at this end
                    if (segmentIntersectsRect (pk, pl, 0f, nodeData.boundingBox, false, false)) {
                        deltaCost += 1.f;
                    }
                }
            } else {
                // Non-orthogonal shapes pay 1 when the second segment crosses this end's node and
                // smallPenalty when it leaves against the side, so an end costs at most 1.01 and
                // the 0.01 mostly breaks ties.
                if (segmentIntersectsRect (pj, pk, 0f, nodeData.boundingBox, false, false)) {
                    deltaCost += 1.f;
                }
                // Measure slightly non-ideal orientation of outward link
                if (iSide.orientation (pj, pk) < 0) {
                    deltaCost += smallPenalty;
                }
            }
        }
        return deltaCost;
    }
    
    /**
     * Return cost occurred by collisions between edges and their alien nodes
     */
    final private float computeLinkNodeCost (SubgraphData sd, 
                                             IlvLinkData linkData, 
                                             IlvNodeData nodeData) 
    {
        // A null link is reported through LogResUtil as a runtime error, as is a missing shape
        // below.
        if (linkData == null)
            LogResUtil.logAndThrowRuntimeExc (IlvShortLinkLayout.class,
                                                 "graphlayout.expert.message.6601E");
        // Allow prospective collision (if any) between edge and its end node
        if (sd != null &&
                linkData.isInterGraph() &&
                    (sd.fromEndsInside (linkData.nodeOrLink, nodeData.nodeOrLink) ||
                     sd.toEndsInside   (linkData.nodeOrLink, nodeData.nodeOrLink)))
            return 0;
        
        IlvLinkShape linkShape = linkData.getShape ();
        if (linkShape == null)
            LogResUtil.logAndThrowRuntimeExc (IlvShortLinkLayout.class,
                                                 "graphlayout.expert.message.6602E");
        IlvRect nodeRect = nodeData.boundingBox;
        // Half the link width widens the boxes on each side, so a thick link touching a node
        // counts as a collision.
        float lineWidth = linkData.getLinkWidth () * 0.5f; // More accurate intersection detection

        rect.setRect (linkShape.getBounds());
        if (lineWidth > 0f)
            rect.expand (lineWidth);
        // Widened bounds that miss the node box mean no segment can hit it, which saves the
        // per-segment loop.
        if (!intersects (rect, nodeRect))
            return 0;   // No collision of segments
                        // if bounding boxes do not intersect      
        int last = linkShape.getPointCount() - 2;
        for (int i = 0; i <= last; i++) {
            // The first and the last segments are not widened at the link ends
            boolean isFirst = i == 0;
            boolean isLast  = i == last;
            if (segmentIntersectsRect( linkShape.getPointAt (i),
                                       linkShape.getPointAt (i + 1), 
                                       lineWidth, 
                                       nodeRect,
                                       isFirst,
                                       isLast)
            ) return 1;
        }
        return 0;
    }
    
    /**
     * Return cost occurred by collisions between an edge and alien edges
     */
    private final float computeLinkLinkCost (IlvLinkData linkData1, IlvLinkData linkData2) {
        IlvLinkShape linkShape1 = linkData1.getShape ();
        IlvLinkShape linkShape2 = linkData2.getShape ();
        float linkWidth1 = linkData1.getLinkWidth() * 0.5f;
        float linkWidth2 = linkData2.getLinkWidth() * 0.5f;
        rect.setRect (linkShape1.getBounds());
        rect1.setRect(linkShape2.getBounds());
        // Do intersection check based on bounding boxes
        rect .expand (linkWidth1);
        rect1.expand (linkWidth2);
        // A pair whose widened bounds do not overlap cannot cross and costs 0.
        if (!intersects (rect, rect1))
            return 0;
        int last1 = linkShape1.getPointCount() - 2;
        int last2 = linkShape2.getPointCount() - 2;
        // Optimize the case with orthogonal links only:
        // the analysis of intersections is reduced to the dedicated much simpler a-la rectangle version
        boolean orthoOnly = linkData1.isOrthogonal() && linkData2.isOrthogonal();
        float deltaCost = 0;
        
        int beginFrom1 = 0;
        int begin2 = 0;
        // Links that leave or enter the same node side would overlap near that shared end.
        // sameFrom and sameTo require the same node and side, plus either both ends free to move
        // or both starting or ending at one point; the cross flags test link1's source against
        // link2's target and the reverse.
        if (linkBundlesMode == 0)
        {
            boolean sameFrom = false;
            boolean sameTo = false;
            boolean crossFromTo = false;
            boolean crossToFrom = false;
            
            if (linkData1.getFromNode() == linkData2.getFromNode() && linkData1.getFromSide() == linkData2.getFromSide()) 
            {
                if ((!linkData1.isFromFixed() && !linkData2.isFromFixed()) || linkShape1.getPointAt(0).equals(linkShape2.getPointAt(0)))
                    sameFrom = true;
            }
            
            if (linkData1.getToNode() == linkData2.getToNode() && linkData1.getToSide() == linkData2.getToSide()) 
            {
                if ((!linkData1.isToFixed() && !linkData2.isToFixed()) || linkShape1.getPointAt(last1+1).equals(linkShape2.getPointAt(last2+1)))
                    sameTo = true;
            }

            // cross connection
            if (!sameFrom && linkData1.getFromNode() == linkData2.getToNode() && linkData1.getFromSide() == linkData2.getToSide()) 
            {
                if ((!linkData1.isFromFixed() && !linkData2.isToFixed()) || linkShape1.getPointAt(0).equals(linkShape2.getPointAt(last2+1)))
                    crossFromTo = true;
            }
            if (!sameTo && linkData1.getToNode() == linkData2.getFromNode() && linkData1.getToSide() == linkData2.getFromSide())
            {
                if ((!linkData1.isToFixed() && !linkData2.isFromFixed()) || linkShape1.getPointAt(last1+1).equals(linkShape2.getPointAt(0)))
                    crossToFrom = true;
            }

            // skip the segments at the shared ends
            if (!sameFrom || !sameTo)
            {
                // Nothing is skipped when the links share both ends the same way, or when both
                // cross flags hold and both links have at most two segments. Otherwise, for
                // example, sameFrom drops both first segments, and crossFromTo drops link1's first
                // segment and link2's last one.
                if (!crossFromTo || !crossToFrom || (last1 > 1) || (last2 > 1))
                {
                    if (sameFrom)
                    {
                        beginFrom1 = 1; begin2 = 1;
                    }
                    else if (crossFromTo)
                    {
                        beginFrom1 = 1; last2--;
                    }

                    if (sameTo)
                    {
                        last1--; last2--;
                    }
                    else if (crossToFrom)
                    {
                        last1--; begin2 = 1;
                    }                
                }
            }
        }        
        
        // The loops stop at the first crossing, so a pair of links adds 0 or 1, never the number
        // of crossings.
        for (int i = beginFrom1; i <= last1 && deltaCost == 0; i++) {
            boolean isFirst1 = i == 0;
            boolean isLast1  = i == last1;
            IlvPoint pi = linkShape1.getPointAt (i);
            IlvPoint pj = linkShape1.getPointAt (i + 1);
            // Prepare bounding box for fast intersection check
            setSegmentRect(rect, pi, pj, isFirst1, isLast1, linkWidth1);
            if (!intersects (rect, rect1)) {
                continue;
            }
            for (int j = begin2; j <= last2 && deltaCost == 0; j++) {
                IlvPoint pm = linkShape2.getPointAt (j);
                IlvPoint pn = linkShape2.getPointAt (j + 1);
                if (orthoOnly) {
                    boolean isFirst2 = j == 0;
                    boolean isLast2  = j == last2;
                    setSegmentRect(this.rect2, pm, pn, isFirst2, isLast2, linkWidth2);
                    if (intersects (rect, this.rect2)) {
                        deltaCost += 1.f;
                    }
                }
                else if (LayoutUtil.Intersects (pi.x, pi.y, pj.x, pj.y, pm.x, pm.y, pn.x, pn.y))
                    deltaCost += 1.f;
            }
        }
        return deltaCost;
    }
    
    /**
     * Prepare bounding box for pair of points. Contour of the link is extended from the original segment
     * by adding half link width at both sides of segment excluding link ends.
     */
    private void setSegmentRect (IlvRect rect, IlvPoint p1, IlvPoint p2,
                                 boolean isFirst, boolean isLast, float linkWidth)
    {
        // Interior segments grow by linkWidth on all sides. End segments do not grow past the
        // link's end along their dominant axis, where a tie counts as vertical; they still grow
        // across it. Example: a first segment from (0,0) to (10,0) with width 2 gives x 0..12 and
        // y -2..2, that is (0,-2,12,4).
        float sdx = p2.x - p1.x, sdy = p2.y - p1.y;
        if (!isFirst && !isLast) {
            rect.reshape (
                p1.x <= p2.x ? p1.x : p2.x,
                p1.y <= p2.y ? p1.y : p2.y,
                sdx  >= 0.f  ? sdx  : -sdx, // abs value
                sdy  >= 0.f  ? sdy  : -sdy);
            rect.expand (linkWidth);
        }
        else {
            // Express delta values
            float ax = sdx < 0.f ? -sdx : sdx, ay = sdy < 0.f ? -sdy : sdy;
            boolean _isHorEnd = ay < ax;
            float x, x1;
            if (sdx > 0.f) {
                x  = p1.x;
                x1 = p2.x;
                if (!_isHorEnd || !isFirst)
                    x -= linkWidth;
                if (!_isHorEnd || !isLast)
                    x1 += linkWidth;
            }
            else {
                x = p2.x;
                x1 = p1.x;
                if (!_isHorEnd || !isLast)
                    x -= linkWidth;
                if (!_isHorEnd || !isFirst)
                    x1 += linkWidth;
            }
            boolean _isVerEnd = !_isHorEnd;
            float y, y1;
            if (sdy > 0.f) {
                y  = p1.y;
                y1 = p2.y;
                if (!_isVerEnd || !isFirst)
                    y -= linkWidth;
                if (!_isVerEnd || !isLast)
                    y1 += linkWidth;
            }
            else {
                y = p2.y;
                y1 = p1.y;
                if (!_isVerEnd || !isLast)
                    y -= linkWidth;
                if (!_isVerEnd || !isFirst)
                    y1 += linkWidth;
            }
            rect.reshape (
                x, 
                y,
                x1 - x, 
                y1 - y);
        }
    }
    
    /**
     * Strict comparisons mean boxes that only touch along an edge do not intersect.
     */
    private static boolean intersects (IlvRect r1, IlvRect r2) {
        return (r1.x < r2.x + r2.width &&
                r2.x < r1.x + r1.width &&
                r1.y < r2.y + r2.height &&
                r2.y < r1.y + r1.height);
    }
    private boolean segmentIntersectsRect (
        IlvPoint p1,
        IlvPoint p2,
        float halfWidth,
        IlvRect nodeRect,
        boolean isFirst,
        boolean isLast
    ) {
        // Either flag means the segment is parallel to an axis: isHorLink holds when both x values
        // are equal and isVerLink when both y values are.
        boolean isHorLink = p1.x     == p2.x;
        boolean isVerLink = p1.y     == p2.y;
        // Axis-parallel segment
        if (isHorLink || isVerLink) {
            float dx = p2.x - p1.x, dy = p2.y - p1.y;
            // A zero-length segment never counts as hitting the node.
            if (dx == 0 && dy == 0)
                return false;
            if (dx < 0f)
                dx = -dx; // abs value
            if (dy < 0f)
                dy = -dy; // abs value
            // With a width, the box is 2*halfWidth across the segment. A first segment's box stops
            // exactly at p1 and a last segment's box stops exactly at p2, so it does not reach
            // past the link end. A single segment is both first and last and gets the
            // first-segment box. Example: a first segment from (5,0) to (5,10) with halfWidth 1
            // gives (4,0,2,11).
            if (halfWidth > 0f) {
                // Truncate one of the contour segments if required
                if (isFirst) {
                    if (dx == 0){
                        if (p1.y <= p2.y)
                            rect.reshape (p1.x - halfWidth, p1.y, 2 * halfWidth, dy + halfWidth);
                        else
                            rect.reshape (p1.x - halfWidth, p2.y - halfWidth, 2 * halfWidth, dy + halfWidth);                      
                    } else {
                        if (p1.x <= p2.x)
                            rect.reshape (p1.x, p1.y - halfWidth, dx + halfWidth, 2 * halfWidth);
                        else
                            rect.reshape (p2.x - halfWidth, p2.y - halfWidth, dx + halfWidth, 2 * halfWidth);
                    }
                }
                else if (isLast) {
                    if (dx == 0){ 
                        if (p1.y <= p2.y)
                            rect.reshape (p1.x - halfWidth, p1.y + halfWidth, 2 * halfWidth, dy - halfWidth);
                        else
                            rect.reshape (p1.x - halfWidth, p2.y, 2 * halfWidth, dy - halfWidth);                          
                    } else {
                        if (p1.x <= p2.x)
                            rect.reshape (p1.x + halfWidth, p1.y - halfWidth, dx - halfWidth, 2 * halfWidth);
                        else
                            rect.reshape (p2.x, p2.y - halfWidth, dx - halfWidth, 2 * halfWidth);
                    }
                }
                else {
                    if (dx == 0){
                        if (p1.y <= p2.y)
                            rect.reshape (p1.x - halfWidth, p1.y + halfWidth, 2 * halfWidth, dy);
                        else
                            rect.reshape (p1.x - halfWidth, p2.y - halfWidth, 2 * halfWidth, dy);                           
                    } else {
                        if (p1.x <= p2.x)
                            rect.reshape (p1.x + halfWidth, p1.y - halfWidth, dx, 2 * halfWidth);
                        else
                            rect.reshape (p2.x - halfWidth, p2.y - halfWidth, dx, 2 * halfWidth);                  
                    }
                }
            }
            else {
                /* Preserve optimization for orthogonal links without widths
                 */
                rect.reshape (
                        p1.x <= p2.x ? p1.x : p2.x, 
                        p1.y <= p2.y ? p1.y : p2.y, 
                        dx, 
                        dy);
            } 
            return intersects (rect, nodeRect);
        } else {    // Case of an oblique segment: test it against each side of the rectangle
            // Both endpoints beyond the same side means no hit. Otherwise only crossings of the
            // rectangle's four edges are detected, each tested with LayoutUtil.Intersects.
            float right = nodeRect.x + nodeRect.width;
            float bottom = nodeRect.y + nodeRect.height;
            if ((p1.x < nodeRect.x && p2.x < nodeRect.x) ||
                (p1.x > right && p2.x > right) ||
                (p1.y < nodeRect.y && p2.y < nodeRect.y) ||
                (p1.y > bottom && p2.y > bottom))
                return false;
            if (LayoutUtil.Intersects (p1.x, p1.y, p2.x, p2.y,
                                           nodeRect.x, nodeRect.y, right, nodeRect.y))
                return true;
            if (LayoutUtil.Intersects (p1.x, p1.y, p2.x, p2.y,
                                           right, nodeRect.y, right, bottom))
                return true;
            if (LayoutUtil.Intersects (p1.x, p1.y, p2.x, p2.y,
                                           right, bottom, nodeRect.x, bottom))
                return true;
            if (LayoutUtil.Intersects (p1.x, p1.y, p2.x, p2.y,
                                           nodeRect.x, bottom, nodeRect.x, nodeRect.y))
                return true;
            return false;
        }
    }
}
