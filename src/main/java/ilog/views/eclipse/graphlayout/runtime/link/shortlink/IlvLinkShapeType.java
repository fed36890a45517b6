/*
 * Computes the bend points of one link for the short link layout, with one subclass for each
 * pairing of start side, end side and bend count. The public computeIntermediatePoints copies the
 * two node boxes into scratch rectangles, reshapes them around the end points, and hands them,
 * with the two node sides and a distance, to a protected hook. The direct, one-, two-, three- and
 * four-bend families each write the link shape's point array in that hook, and the point count is
 * then set to the bend count plus two. Concrete types hold no fields and are reached through a
 * shared INSTANCE. getReversedShapeType pairs each type with the one for the opposite link
 * direction.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Base class of the link shape types used by the short link algorithm.
 * <p>Each shape type defines the node sides at which a link starts and ends,
 * and computes the intermediate points of the link between them.
 * <p>Some shape types are orthogonal: their shape is defined by a succession of
 * segments which are either horizontal or vertical.
 */
abstract class IlvLinkShapeType
    implements Serializable
{
    /**
     * Returns the shape type which represents the same link
     * in reverse orientation.
     */
    public
    abstract IlvLinkShapeType getReversedShapeType();
    
    /**
     * Picks the node side where the link leaves. Subclasses do this by asking the link's from node
     * for one fixed side and passing the link's isToInsideFrom flag.
     */
    public abstract IlvNodeSide getFromNodeSide(IlvLinkData linkData);
    
    /**
     * Counterpart for the arriving end. Subclasses query the to node and pass isFromInsideTo,
     * mirroring the from side's call.
     */
    public abstract IlvNodeSide getToNodeSide(IlvLinkData linkData);
    
    /**
     * Reduces the from side to its integer code through getSide. Being final, it can change only
     * through a subclass's getFromNodeSide.
     */
    public final int getFromSide(IlvLinkData linkData) {
        return getFromNodeSide(linkData).getSide();
    }
    
    /**
     * Same as getFromSide for the arriving end, and final for the same reason.
     */
    public final int getToSide(IlvLinkData linkData) {
        return getToNodeSide(linkData).getSide();
    }
    
    /**
     * Returns whether the shape is orthogonal.
     * @return A boolean indicating whether the shape is orthogonal.
     */
    public abstract boolean isOrthogonal();
    /**
     * Returns the number of bends in this shape type.
     */
    public abstract int getNumberOfBends();
    /**
     * Computes the shape of the specified link.
     * @param algo The layout which must compute the new shape of the link.
     * @param linkData The data structure of the link.
     * @param offset The offset of the bends from the node boxes; half of the link width is added to it.
     * @param recomputeEnds If true, the box of the to node is used on the from side and the
     * box of the from node on the to side.
     */    
    public final void computeIntermediatePoints(IlvShortLinkAlgorithm algo,
        IlvLinkData linkData,
        float offset,
        boolean recomputeEnds)
    {
        // Bends keep a distance of offset plus half the link width from the boxes, so the edge of
        // a wide link clears the margin, not just its centre line. An offset of 4 with a width of
        // 6 gives 4 + 3 = 7.
        float absOffset = offset + linkData.getLinkWidth() * 0.5f;

        IlvNodeData fromNode, toNode;
        IlvNodeSide fromNodeSide, toNodeSide;
        IlvRect fromEnlarged, toEnlarged;
        IlvPoint fromEnd, toEnd;

        // With recomputeEnds the nodes trade places: the from slot reads the to node's box and the
        // to slot reads the from node's box.
        if (recomputeEnds) {
            fromNode = linkData.getToNode();
            toNode = linkData.getFromNode();
        } else {
            fromNode = linkData.getFromNode();
            toNode = linkData.getToNode();
        }
        // The sides are read from the link data without swapping. When recomputeEnds is true, the
        // from side therefore adjusts the box taken from the to node, and the to side the box
        // taken from the from node.
        fromNodeSide = linkData.getFromSide();
        toNodeSide = linkData.getToSide();
        // Both rectangles come from the algorithm and are reshaped in place below, so whatever
        // they held before is overwritten.
        fromEnlarged = algo.getScratchRect1();
        toEnlarged = algo.getScratchRect2();
        Rectangle2D.Float box;
        // The Rectangle2D.Float inner box is copied field by field into the IlvRect. Enlarging the
        // copy later leaves the node's own box as it was.
        box = fromNode.getInnerBox();
        fromEnlarged.reshape(box.x, box.y, box.width, box.height);
        box = toNode.getInnerBox();
        toEnlarged.reshape(box.x, box.y, box.width, box.height);

        // The boolean argument flips together with the node swap, so each end point stays paired
        // with the box in its slot. With recomputeEnds false, getEndPoint(true) feeds the from
        // slot; with true it feeds the to slot.
        fromEnd = linkData.getEndPoint(!recomputeEnds);
        toEnd = linkData.getEndPoint(recomputeEnds);

        // A free end lets its side reshape the enlarged box around the end point. A fixed end
        // skips this and is handled by the block below, so each end takes exactly one of the two
        // paths.
        if (!linkData.isFromFixed()) {
            fromNodeSide.adjustBox(fromEnd, fromEnlarged);
        }
        if (!linkData.isToFixed()) {
            toNodeSide.adjustBox(toEnd, toEnlarged);
        }

        // A fixed end point is added to its box instead, so the box also accounts for a point the
        // node side did not place. The hooks later read the edges and radial extremes of these
        // boxes.
        if (linkData.isFromFixed()) {
            fromEnlarged.add(fromEnd);
        }
        if (linkData.isToFixed()) {
            toEnlarged.add(toEnd);
        }

        // Runs the shape-specific placement and sets the point count. The boxes must be final at
        // this point because the hooks read their edges.
        layoutLink(linkData, fromEnlarged, toEnlarged, 
                   fromNodeSide, toNodeSide, absOffset);

        // Clears the selected flag on both sides as the last step, after the shape's points and
        // count are written.
        fromNodeSide.setSelected(false);
        toNodeSide.setSelected(false);
    }

    /**
     * Calls the protected hook with the enlarged boxes, both sides and both end points, then sets
     * the shape's point count from the bend count.
     */
    private void layoutLink(IlvLinkData linkData,
                            IlvRect fromEnlarged,
                            IlvRect toEnlarged,
                            IlvNodeSide fromNodeSide,
                            IlvNodeSide toNodeSide,
                            float absOffset)
    {
        // The end points passed here are read again as getEndPoint(true) and getEndPoint(false),
        // whatever recomputeEnds was. The hooks copy coordinates from them into the shape's own
        // point objects.
        computeIntermediatePoints(linkData, fromEnlarged, toEnlarged, 
                                  fromNodeSide, toNodeSide, linkData.getEndPoint(true),
                                  linkData.getEndPoint(false), absOffset);
        // The count is set only after the points are written. Three bends give a count of 5; the
        // direct family reports 2 bends and gives 4.
        linkData.getShape().setPointCount(getNumberOfBends() + 2);
    }

    /**
     * Computes the intermediate points of the shape.
     */
    protected
    abstract void computeIntermediatePoints(IlvLinkData linkData,
                                            IlvRect fromEnlarged,
                                            IlvRect toEnlarged,
                                            IlvNodeSide fromNodeSide,
                                            IlvNodeSide toNodeSide,
                                            IlvPoint fromEnd,
                                            IlvPoint toEnd,
                                            float absOffset);

    /**
     * Non-orthogonal family that places two points, each pushed outward from one end along that
     * end's side. The two points are not aligned on any axis. Subclasses only pick the two sides
     * and the reverse type.
     */
    abstract static class IlvDirectLinkShapeType
        extends IlvLinkShapeType
    {

        /**
         * Final, so no direct subclass can change how the two points are placed.
         */
        @Override
        protected final void computeIntermediatePoints(IlvLinkData linkData,
                                            IlvRect fromEnlarged,
                                            IlvRect toEnlarged,
                                            IlvNodeSide fromNodeSide,
                                            IlvNodeSide toNodeSide, 
                                            IlvPoint fromEnd,
                                            IlvPoint toEnd,
                                            float absOffset) {
            // The array belongs to the link's shape. Slots are updated in place and created only
            // when null, so the array must already have at least two entries.
            IlvPoint[] points = linkData.getShape().getPoints();
            // Set the two ends of the point chain
            // relatively to the desired offset.
            IlvPoint end;
            // Slot 0 starts at the from end and is then moved outward from the from side by
            // absOffset, which is 7 for an offset of 4 and a link width of 6.
            end = getOrCreatePoint(points, 0);
            end.setLocation(fromEnd);
            fromNodeSide.translateOutside(end, absOffset);
            // Slot 1 is built the same way from the to end and the to side, independently of slot
            // 0.
            end = getOrCreatePoint(points, 1);
            end.setLocation(toEnd);
            toNodeSide.translateOutside(end, absOffset);
        }
    
        /**
         * Final, so a direct type is never reported as orthogonal, even when both ends use the
         * same kind of side.
         */
        @Override
        public final boolean isOrthogonal() {
            return false;
        }
    
        /**
         * Reports 2 to match the two slots written above, which makes layoutLink set a point count
         * of 4.
         */
        @Override
        public final int getNumberOfBends() {
            return 2;
        }
    }
  
    /**
     * Base of the one-, two-, three- and four-bend families. It fixes isOrthogonal to true and
     * leaves the bend count and point placement to them.
     */
    abstract static class  IlvOrthogonalLinkShapeType
        extends IlvLinkShapeType 
    {
        
        @Override
        public final boolean isOrthogonal() {
            return true;
        }
    }
    
    /**
     * Places a single bend. One coordinate of the bend comes from the from end through the from
     * side, the other from the to end through the to side.
     */
    abstract static class IlvOneBendLinkShapeType
        extends IlvOrthogonalLinkShapeType
    {
        
        /**
         * One slot is written, so layoutLink sets a point count of 3.
         */
        @Override
        public final int getNumberOfBends() {return 1;}
    
        /**
         * Final, so the eight one-bend subclasses differ only in the sides they pick and in their
         * reverse.
         */
        @Override
        protected final void computeIntermediatePoints(IlvLinkData linkData,
                                                       IlvRect fromEnlarged,
                                                       IlvRect toEnlarged,
                                                       IlvNodeSide fromNodeSide,
                                                       IlvNodeSide toNodeSide,
                                                       IlvPoint fromEnd,
                                                       IlvPoint toEnd,
                                                       float absOffset)
        {
            // Only slot 0 is used, and it is created if empty. The end points are read but not
            // copied into the shape.
            IlvPoint[] points = linkData.getShape().getPoints();
            IlvPoint point = getOrCreatePoint(points, 0);
            // The from side reads its tangential coordinate from the from end and writes it into
            // the bend, so the bend lines up with the from end along that side.
            float tangentialFrom = fromNodeSide.getTangentialCoord(fromEnd);
            fromNodeSide.setTangentialCoord(point, tangentialFrom);
            // The to side then writes its own tangential coordinate, taken from the to end. Each
            // one-bend subclass here pairs a left or right side with a top or bottom side.
            float tangentialTo = toNodeSide.getTangentialCoord(toEnd);
            toNodeSide.setTangentialCoord(point, tangentialTo);
        }
    }
    
    /**
     * Two-bend family for ends on opposite or identical kinds of side. Slots 0 and 1 start as
     * copies of the ends and are then adjusted through radial coordinates and outward pushes.
     */
    abstract static class IlvTwoBendLinkShapeType
        extends IlvOrthogonalLinkShapeType
    {

        /**
         * Two slots are written, so layoutLink sets a point count of 4.
         */
        @Override
        public final int getNumberOfBends() {
            return 2;
        }

        /**
         * Final, so the same-side and different-side subclasses share this placement and differ
         * only in side choice and reverse.
         */
        @Override
        protected final void computeIntermediatePoints(IlvLinkData linkData,
                                                       IlvRect fromEnlarged,
                                                       IlvRect toEnlarged,
                                                       IlvNodeSide fromNodeSide,
                                                       IlvNodeSide toNodeSide,
                                                       IlvPoint fromEnd,
                                                       IlvPoint toEnd,
                                                       float absOffset) {
            // Slot 0 receives the from end's coordinates and slot 1 the to end's, before the
            // branch below adjusts them.
            IlvPoint[] points = linkData.getShape().getPoints();
            IlvPoint from, to;
            from = getOrCreatePoint(points, 0);
            from.setLocation(fromEnd);
            to = getOrCreatePoint(points, 1);
            to.setLocation(toEnd);
            // When both sides report the same direction, one end is pushed outward and the other
            // bend copies its radial coordinate. Otherwise both bends meet at the mean radial
            // coordinate.
            if (fromNodeSide.getDirection() == toNodeSide.getDirection()) {
                // The sign of the radial difference between the copied ends decides which end is
                // pushed outward. Zero is treated like a negative value.
                float f = fromNodeSide.radialDifference(from, to);
                if (f <= 0) {
                    // The from bend is pushed out by absOffset and the to bend takes its radial
                    // coordinate, so both bends share one radial coordinate.
                    fromNodeSide.translateOutside(from, absOffset);
                    fromNodeSide.copyRadialCoord(from, to);
                } else {
                    // Here the to bend is pushed out and its radial coordinate is copied to the
                    // from bend. The copy still goes through the from side, which relies on both
                    // sides sharing the direction in this branch.
                    toNodeSide.translateOutside(to, absOffset);
                    fromNodeSide.copyRadialCoord(to, from);
                }
            } else {
                // For different directions both bends take the average of the two ends' radial
                // coordinates, each measured by its own side. Radial values 10 and 30 put both
                // bends at 20. absOffset is not applied on this path.
                float mean = (fromNodeSide.getRadialCoord(fromEnd) 
                              + toNodeSide.getRadialCoord(toEnd)) * 0.5f;
                fromNodeSide.setRadialCoord(from, mean);
                toNodeSide.setRadialCoord(to, mean);
            }
        }
    }
    
    /**
     * Subtype for shapes having their ends on different sides.
     */
    abstract static class IlvTwoBendDifferentSide
        extends IlvTwoBendLinkShapeType
    {
        
    }
    
    /**
     * Subtype for shapes having their ends on the same sides.
     */
    abstract static class IlvTwoBendSameSide
        extends IlvTwoBendLinkShapeType
    {
        
        /**
         * A same-side two-bend shape is its own reverse. Making this final fixes it for TT, BB, LL
         * and RR.
         */
        @Override
        public final IlvLinkShapeType getReversedShapeType() {
            return this;
        }
    }
    
    /**
     * Three-bend family: the ends are pushed outward, optionally after being moved past the
     * opposite box, and a middle corner combines their radial coordinates.
     */
    abstract static class IlvThreeBendLinkShapeType
        extends IlvOrthogonalLinkShapeType
    {
        /**
         * Hook that forces the end correction below even when the link is not marked recomputed.
         * The plain types return false and the _OVERLAP subclasses return true.
         */
        protected boolean isOverlapping() {
            return false;
        }
      
        @Override
        public final int getNumberOfBends() {
            // Three slots are written, so layoutLink sets a point count of 5.
            return 3;
        }
      
        /**
         * Final, so each three-bend subclass differs only in its sides, its reverse and
         * isOverlapping.
         */
        @Override
        protected final void computeIntermediatePoints(IlvLinkData linkData,
                                                       IlvRect fromEnlarged,
                                                       IlvRect toEnlarged,
                                                       IlvNodeSide fromNodeSide,
                                                       IlvNodeSide toNodeSide,
                                                       IlvPoint fromEnd,
                                                       IlvPoint toEnd,
                                                       float absOffset)
        {
            IlvPoint[] points = linkData.getShape().getPoints();
            IlvPoint from, to, middle;
            // Slot 0 starts at the from end and slot 2 at the to end. Slot 1, the middle corner,
            // is computed last from both.
            from = getOrCreatePoint(points, 0);
            from.setLocation(fromEnd);
            to = getOrCreatePoint(points, 2);
            to.setLocation(toEnd);

            // The correction runs for recomputed links or for overlapping types. Otherwise the
            // ends keep their radial coordinates and are only pushed outward.
            if (linkData.isRecomputed()
                || isOverlapping()) {
                float f;
                // A positive overlap, measured radially by the from side, means the from end still
                // reaches into the to box. The end is then set to that box's outer radial
                // coordinate, and the push below starts from there.
                f = fromNodeSide.radialOverlap(from, toEnlarged);
                if (f > 0)
                    fromNodeSide.setRadialCoord(from, fromNodeSide.getOuterRadialCoord(toEnlarged));
                // The same test runs for the to end against the from box, using the to side's
                // measure. A zero or negative result leaves the end unchanged.
                f = toNodeSide.radialOverlap(to, fromEnlarged); 
                if (f > 0)
                    toNodeSide.setRadialCoord(to, toNodeSide.getOuterRadialCoord(fromEnlarged));
            }
            // The push comes after the correction, so absOffset is added on top of any new radial
            // coordinate. In the reverse order, setRadialCoord would discard the offset for every
            // corrected end.
            fromNodeSide.translateOutside(from, absOffset);
            toNodeSide.translateOutside(to, absOffset);
            // The middle corner takes the pushed from end's radial coordinate through the from
            // side and the pushed to end's through the to side, so it joins the two end segments.
            middle = getOrCreatePoint(points, 1);
            fromNodeSide.setRadialCoord(middle, fromNodeSide.getRadialCoord(from));
            toNodeSide.setRadialCoord(middle, toNodeSide.getRadialCoord(to));
        }
    }

    /**
     * Four-bend family: both ends are pushed outward by absOffset first, then computePoints places
     * the two inner bends and may move one end again.
     */
    abstract static class IlvFourBendLinkShapeType
        extends IlvOrthogonalLinkShapeType
    {
      
        @Override
        public final int getNumberOfBends() {
            // Four slots are written, so layoutLink sets a point count of 6.
            return 4;
        }
                
        /**
         * Receives the four points in path order, the enlarged boxes and the sides.
         * Implementations must set both coordinates of inter1 and inter2, and may overwrite one
         * coordinate of from or to.
         */
        protected abstract void computePoints(IlvPoint from,
                                              IlvPoint inter1,
                                              IlvPoint inter2,
                                              IlvPoint to,
                                              IlvRect fromEnlarged,
                                              IlvRect toEnlarged,
                                              IlvNodeSide fromNodeSide,
                                              IlvNodeSide toNodeSide,
                                              float absOffset);
    
        /**
         * Final, so four-bend subclasses customise placement only through computePoints.
         */
        @Override
        protected final void computeIntermediatePoints(IlvLinkData linkData,
                                                       IlvRect fromEnlarged,
                                                       IlvRect toEnlarged,
                                                       IlvNodeSide fromNodeSide,
                                                       IlvNodeSide toNodeSide,
                                                       IlvPoint fromEnd,
                                                       IlvPoint toEnd,
                                                       float absOffset)
        {
            IlvPoint[] points = linkData.getShape().getPoints();
            IlvPoint from, to, inter1, inter2;
            // Slots 0 and 3 hold the ends and slots 1 and 2 the inner bends. A newly created inner
            // bend has no useful coordinates until computePoints sets them.
            from = getOrCreatePoint(points, 0);
            from.setLocation(fromEnd);
            // Each end is pushed outward before computePoints runs, so implementations read the
            // pushed positions when they derive the bend coordinates.
            fromNodeSide.translateOutside(from, absOffset);
            to = getOrCreatePoint(points, 3);
            to.setLocation(toEnd);
            toNodeSide.translateOutside(to, absOffset);
            inter1 = getOrCreatePoint(points, 1);
            inter2 = getOrCreatePoint(points, 2);
            computePoints(from, inter1, inter2, to,
                          fromEnlarged,
                          toEnlarged,
                          fromNodeSide,
                          toNodeSide,
                          absOffset);
        }
    }

    /**
     * Left-to-left four-bend route. Its inner bends pass below the minimum tangential coordinate
     * of one box, because isLeft returns true.
     */
    static final class IlvFourBendLLleft
        extends IlvFourBendSameSide {

        /**
         * Shared instance. The reverse is inherited from IlvFourBendSameSide and is this same
         * object.
         */
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendLLleft();
                                                   
        @Override
        protected boolean isLeft() {
            return true;
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Left-to-left route on the opposite flank: isLeft is false, so the inner bends pass beyond
     * the maximum tangential coordinate of one box.
     */
    static final class IlvFourBendLLright
        extends IlvFourBendSameSide {

        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendLLright();

        @Override
        protected boolean isLeft() {
            return false;
        }
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
      
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Bottom-to-bottom route whose inner bends pass below the minimum tangential coordinate of one
     * box.
     */
    static final class IlvFourBendBBleft
        extends IlvFourBendSameSide {

        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendBBleft();
                                                   
        @Override
        protected boolean isLeft() {
            return true;
        }
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
      
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Bottom-to-bottom route whose inner bends pass beyond the maximum tangential coordinate of
     * one box.
     */
    static final class IlvFourBendBBright
        extends IlvFourBendSameSide {

        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendBBright();
                                                   
        @Override
        protected boolean isLeft() {
            return false;
        }
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
      
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
      
    }

    /**
     * Top-to-top route whose inner bends pass below the minimum tangential coordinate of one box.
     */
    static final class IlvFourBendTTleft
        extends IlvFourBendSameSide {

        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendTTleft();
                                                   
        @Override
        protected boolean isLeft() {
            return true;
        }

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
      
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Top-to-top route whose inner bends pass beyond the maximum tangential coordinate of one box.
     */
    static final class IlvFourBendTTright
        extends IlvFourBendSameSide {

        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendTTright();
                                                   
        @Override
        protected boolean isLeft() {
            return false;
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
      
    }

    /**
     * Four-bend shape with both ends on the same kind of side. The inner bends keep their ends'
     * radial coordinates and share one tangential coordinate just outside one box.
     */
    abstract static class IlvFourBendSameSide
        extends IlvFourBendLinkShapeType
    {
    
        /**
         * Chooses the flank the route passes: true for the minimum tangential coordinate, false
         * for the maximum.
         */
        protected abstract boolean isLeft();
        
        /**
         * Same-side routes are their own reverse. Unlike the two-bend version, this override is
         * not final.
         */
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return this;
        }
    
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // Each inner bend is aligned radially with its neighbouring end. Both are measured
            // through the from side, which relies on the two ends using the same kind of side.
            fromNodeSide.setRadialCoord(inter1, fromNodeSide.getRadialCoord(from));
            fromNodeSide.setRadialCoord(inter2, fromNodeSide.getRadialCoord(to));

            IlvPoint centralZPoint;
            IlvRect other;
            // A non-negative radial difference picks inter2 and the to box as the reference. A
            // negative one picks inter1 and the from box.
            boolean largeShift 
                = fromNodeSide.radialDifference(from, to) >= 0;
            if (largeShift) {
                centralZPoint = inter2;
                other = toEnlarged;
            } else {
                centralZPoint = inter1;
                other = fromEnlarged;
            }
            // With isLeft, the shared coordinate is absOffset below the reference box's minimum
            // tangential coordinate; otherwise it is absOffset above its maximum. A box spanning
            // 50 to 80 with absOffset 7 gives 43 or 87.
            final boolean isLeft = isLeft();
            float y;
            if (isLeft) {
                y = fromNodeSide.getMinTangentialCoord(other) - absOffset;
            } else {
                y = fromNodeSide.getMaxTangentialCoord(other) + absOffset;
            }
            // The chosen bend gets that coordinate first, and the other inner bend then copies it
            // from the chosen bend, so both inner bends end with equal tangential coordinates.
            fromNodeSide.setTangentialCoord(centralZPoint, y);
            IlvPoint p = largeShift ? inter1 : inter2;
            fromNodeSide.setTangentialCoord(p, fromNodeSide.getTangentialCoord(centralZPoint));
        }
    }
    
    /**
     * Left-to-top three-bend type. It is not final because IlvThreeBendLT_OVERLAP extends it and
     * inherits its side choice.
     */
    static class IlvThreeBendLT
        extends IlvThreeBendLinkShapeType
    {

        static final IlvLinkShapeType INSTANCE 
            = new IlvThreeBendLT();

        /**
         * The reverse is the top-to-left type, which swaps the two side choices.
         */
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendTL.INSTANCE;
        }
            
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Same sides as IlvThreeBendLT but with the end correction always on. Its reverse stays within
     * the overlap variants.
     */
    static final class IlvThreeBendLT_OVERLAP
        extends IlvThreeBendLT
    {
        static final IlvLinkShapeType INSTANCE
            = new IlvThreeBendLT_OVERLAP();

        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendTL_OVERLAP.INSTANCE;
        }

        /**
         * Turns the end correction against the opposite box on regardless of isRecomputed.
         */
        @Override
        protected boolean isOverlapping() {
            return true;
        }
    }

    /**
     * Top-to-left three-bend type and reverse of IlvThreeBendLT. It is left non-final for its
     * overlap variant.
     */
    static class IlvThreeBendTL
        extends IlvThreeBendLinkShapeType
    {
        
        static final IlvLinkShapeType INSTANCE = new IlvThreeBendTL();

        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvThreeBendLT.INSTANCE;}

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Overlap variant of IlvThreeBendTL, paired with IlvThreeBendLT_OVERLAP as its reverse.
     */
    static final class IlvThreeBendTL_OVERLAP
        extends IlvThreeBendTL
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvThreeBendTL_OVERLAP();

        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendLT_OVERLAP.INSTANCE;
        }

        @Override
        protected boolean isOverlapping() {
            return true;
        }
    }

    /**
     * Bottom-to-left three-bend type, paired with IlvThreeBendLB as its reverse.
     */
    static class IlvThreeBendBL
        extends IlvThreeBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvThreeBendBL();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvThreeBendLB.INSTANCE;}

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Overlap variant of IlvThreeBendBL, reversing to IlvThreeBendLB_OVERLAP.
     */
    static final class IlvThreeBendBL_OVERLAP
        extends IlvThreeBendBL
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvThreeBendBL_OVERLAP();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendLB_OVERLAP.INSTANCE;
        }
    
        @Override
        protected boolean isOverlapping() {
            return true;
        }
    }

    /**
     * Left-to-bottom three-bend type, the reverse of IlvThreeBendBL.
     */
    static class IlvThreeBendLB
        extends IlvThreeBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvThreeBendLB();

        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvThreeBendBL.INSTANCE;}

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Overlap variant of IlvThreeBendLB, reversing to IlvThreeBendBL_OVERLAP.
     */
    static final class IlvThreeBendLB_OVERLAP
        extends IlvThreeBendLB
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvThreeBendLB_OVERLAP();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendBL_OVERLAP.INSTANCE;
        }

        @Override
        protected boolean isOverlapping() {
            return true;
        }
    }

    /**
     * Right-to-top three-bend type, paired with IlvThreeBendTR as its reverse.
     */
    static class IlvThreeBendRT
        extends IlvThreeBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvThreeBendRT();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvThreeBendTR.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Overlap variant of IlvThreeBendRT, reversing to IlvThreeBendTR_OVERLAP.
     */
    static final class IlvThreeBendRT_OVERLAP
        extends IlvThreeBendRT
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvThreeBendRT_OVERLAP();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendTR_OVERLAP.INSTANCE;
        }

        @Override
        protected boolean isOverlapping() {
            return true;
        }
    }
    
    /**
     * Top-to-right three-bend type, the reverse of IlvThreeBendRT.
     */
    static class IlvThreeBendTR
        extends IlvThreeBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvThreeBendTR();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvThreeBendRT.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Overlap variant of IlvThreeBendTR, reversing to IlvThreeBendRT_OVERLAP.
     */
    static final class IlvThreeBendTR_OVERLAP
        extends IlvThreeBendTR
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvThreeBendTR_OVERLAP();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendRT_OVERLAP.INSTANCE;
        }
    
        @Override
        protected boolean isOverlapping() {
            return true;
        }
    }
    
    /**
     * Right-to-bottom three-bend type, paired with IlvThreeBendBR as its reverse.
     */
    static class IlvThreeBendRB
        extends IlvThreeBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvThreeBendRB();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvThreeBendBR.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }

        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Overlap variant of IlvThreeBendRB, reversing to IlvThreeBendBR_OVERLAP.
     */
    static final class IlvThreeBendRB_OVERLAP
        extends IlvThreeBendRB
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvThreeBendRB_OVERLAP();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendBR_OVERLAP.INSTANCE;
        }

        @Override
        protected boolean isOverlapping() {
            return true;
        }
    }

    /**
     * Bottom-to-right three-bend type, the reverse of IlvThreeBendRB.
     */
    static class IlvThreeBendBR
        extends IlvThreeBendLinkShapeType
    {

        static final IlvLinkShapeType INSTANCE = new IlvThreeBendBR();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendRB.INSTANCE;
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Overlap variant of IlvThreeBendBR, reversing to IlvThreeBendRB_OVERLAP.
     */
    static final class IlvThreeBendBR_OVERLAP
        extends IlvThreeBendBR
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvThreeBendBR_OVERLAP();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvThreeBendRB_OVERLAP.INSTANCE;
        }

        @Override
        protected boolean isOverlapping() {
            return true;
        }
    }
    
    /**
     * Right-to-bottom one-bend type, paired with IlvOneBendBR as its reverse.
     */
    static final class IlvOneBendRB
        extends IlvOneBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvOneBendRB();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvOneBendBR.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Right-to-top one-bend type, paired with IlvOneBendTR as its reverse.
     */
    static final class IlvOneBendRT
        extends IlvOneBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvOneBendRT();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvOneBendTR.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Left-to-bottom one-bend type, paired with IlvOneBendBL as its reverse.
     */
    static final class IlvOneBendLB
        extends IlvOneBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvOneBendLB();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvOneBendBL.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Left-to-top one-bend type, paired with IlvOneBendTL as its reverse.
     */
    static final class IlvOneBendLT
        extends IlvOneBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvOneBendLT();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvOneBendTL.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Bottom-to-right one-bend type, the reverse of IlvOneBendRB.
     */
    static final class IlvOneBendBR
        extends IlvOneBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvOneBendBR();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvOneBendRB.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Bottom-to-left one-bend type, the reverse of IlvOneBendLB.
     */
    static final class IlvOneBendBL
        extends IlvOneBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvOneBendBL();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvOneBendLB.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Top-to-right one-bend type, the reverse of IlvOneBendRT.
     */
    static final class IlvOneBendTR
        extends IlvOneBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvOneBendTR();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvOneBendRT.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Top-to-left one-bend type, the reverse of IlvOneBendLT.
     */
    static final class IlvOneBendTL
        extends IlvOneBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvOneBendTL();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvOneBendLT.INSTANCE;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct left-to-left type. Both ends use the same kind of side, so it is its own reverse.
     */
    static final class IlvDirectLL
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectLL();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return this;}
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct right-to-right type, its own reverse for the same reason.
     */
    static final class IlvDirectRR
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectRR();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return this;}
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct bottom-to-bottom type, its own reverse.
     */
    static final class IlvDirectBB
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectBB();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return this;}
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct top-to-top type, its own reverse.
     */
    static final class IlvDirectTT
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectTT();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return this;}
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct left-to-bottom type, paired with IlvDirectBL as its reverse.
     */
    static final class IlvDirectLB
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectLB();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectBL.INSTANCE;
        }
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct left-to-top type, paired with IlvDirectTL as its reverse.
     */
    static final class IlvDirectLT
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectLT();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectTL.INSTANCE;
        }
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct left-to-right type, paired with IlvDirectRL as its reverse.
     */
    static final class IlvDirectLR
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectLR();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectRL.INSTANCE;
        }

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct right-to-top type, paired with IlvDirectTR as its reverse.
     */
    static final class IlvDirectRT
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectRT();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectTR.INSTANCE;
        }

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct bottom-to-right type, paired with IlvDirectRB as its reverse.
     */
    static final class IlvDirectBR
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectBR();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectRB.INSTANCE;
        }
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct bottom-to-left type, the reverse of IlvDirectLB.
     */
    static final class IlvDirectBL
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectBL();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectLB.INSTANCE;
        }
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct bottom-to-top type, paired with IlvDirectTB as its reverse.
     */
    static final class IlvDirectBT
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectBT();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectTB.INSTANCE;
        }
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Direct right-to-bottom type, the reverse of IlvDirectBR.
     */
    static final class IlvDirectRB
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectRB();

        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectBR.INSTANCE;
        }

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct right-to-left type, the reverse of IlvDirectLR.
     */
    static final class IlvDirectRL
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectRL();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectLR.INSTANCE;
        }

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct top-to-right type, the reverse of IlvDirectRT.
     */
    static final class IlvDirectTR
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectTR();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectRT.INSTANCE;
        }

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct top-to-bottom type, the reverse of IlvDirectBT.
     */
    static final class IlvDirectTB
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectTB();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectBT.INSTANCE;
        }

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Direct top-to-left type, the reverse of IlvDirectLT.
     */
    static final class IlvDirectTL
        extends IlvDirectLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvDirectTL();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvDirectLT.INSTANCE;
        }

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Top-to-bottom route around the right of both boxes. The inner bends share an x just right of
     * the rightmost box edge, and one end is moved above or below both boxes.
     */
    static final class IlvFourBendTBright
        extends IlvFourBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE
            = new IlvFourBendTBright();
    
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendBTright.INSTANCE;}
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // mid is absOffset past the larger right edge. A from box at x 0 with width 40 and a
            // to box at x 60 with width 20 give max(40, 80) + 7 = 87.
            float mid = Math.max(fromEnlarged.x + fromEnlarged.width,
                                 toEnlarged.x + toEnlarged.width) 
                + absOffset;
            // If the from end is left of or level with the to end, the from end is raised
            // absOffset above the higher top edge. Otherwise the to end is dropped below the lower
            // bottom edge. The other end keeps the y from its outward push.
            if (from.x <= to.x) {
                from.move(from.x, 
                          Math.min(fromEnlarged.y, toEnlarged.y) - absOffset);
            } else {
                to.move(to.x, 
                        Math.max(fromEnlarged.y + fromEnlarged.height, 
                                 toEnlarged.y + toEnlarged.height) + absOffset);
            }
            // Both inner bends sit at mid, at the heights of the two ends. The path therefore runs
            // horizontally, then vertically along mid, then horizontally.
            inter1.move(mid, from.y);
            inter2.move(mid, to.y);
        }
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
    
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
      
    }
    
    /**
     * Top-to-bottom route whose vertical middle segment runs at an x from computeBendX. The ends
     * are reset just above the from box and just below the to box.
     */
    static final class IlvFourBendTBmiddle
        extends IlvFourBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE = new IlvFourBendTBmiddle();
      
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendBTmiddle.INSTANCE;}
      
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset) {
            // The x is read before the ends move. computeBendX uses only their x values, which the
            // moves below keep.
            float x = computeBendX(from, to, fromEnlarged, toEnlarged);
            
            // Replaces the pushed y with absOffset above the from box's top edge: a top at 100
            // with absOffset 7 gives 93.
            from.move(from.x, fromEnlarged.y - absOffset);
            // The to end goes absOffset below the to box's bottom edge, y plus height.
            to.move(to.x, toEnlarged.y + toEnlarged.height + absOffset);
            
            // The inner bends share x and take the ends' heights, giving a horizontal, then
            // vertical, then horizontal middle section.
            inter1.move(x, from.y);
            inter2.move(x, to.y);
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
      
    }
    
    
    /**
     * Bottom-to-top route, the mirror of IlvFourBendTBmiddle and paired with it as reverse. Its
     * vertical segment also runs at the x from computeBendX.
     */
    static final class IlvFourBendBTmiddle
        extends IlvFourBendLinkShapeType
    {
        
        static final IlvLinkShapeType INSTANCE
            = new IlvFourBendBTmiddle();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendTBmiddle.INSTANCE;}
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset) {
            float x = computeBendX(from, to, 
                                   fromEnlarged, toEnlarged);
            // The from end goes absOffset below the from box's bottom edge, and the to end
            // absOffset above the to box's top edge.
            from.move(from.x, 
                      fromEnlarged.y + fromEnlarged.height + absOffset);
            to.move(to.x, toEnlarged.y - absOffset);
      
            // The inner bends share the computed x and take the ends' heights.
            inter1.move(x, from.y);
            inter2.move(x, to.y);
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
          }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Bottom-to-top route around the left of both boxes, at an x absOffset left of the leftmost
     * box edge.
     */
    static final class IlvFourBendBTleft
        extends IlvFourBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE
            = new IlvFourBendBTleft();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendTBleft.INSTANCE;}
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // Left edges at 20 and 50 with absOffset 7 give mid 13.
            float mid = Math.min(fromEnlarged.x, toEnlarged.x) -
                absOffset;
            // A from end strictly right of the to end is dropped below both boxes. Otherwise the
            // to end is raised above both. In each case the other end keeps its pushed y.
            if (from.x > to.x) {
                from.move(from.x, 
                          Math.max(fromEnlarged.y + fromEnlarged.height,
                                   toEnlarged.y + toEnlarged.height)
                          + absOffset);
            } else {
                to.move(to.x, 
                        Math.min(fromEnlarged.y, toEnlarged.y) 
                        - absOffset);
            }
            // The inner bends sit at mid at the ends' heights, so the vertical middle segment runs
            // left of both boxes.
            inter1.move(mid, from.y);
            inter2.move(mid, to.y);
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Top-to-bottom route around the left of both boxes, the reverse of IlvFourBendBTleft.
     */
    static final class IlvFourBendTBleft
        extends IlvFourBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE
            = new IlvFourBendTBleft();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendBTleft.INSTANCE;}
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // mid is absOffset left of the leftmost box edge, as in the bottom-to-top variant.
            float mid = Math.min(fromEnlarged.x, toEnlarged.x) -
                absOffset;
            // A from end strictly right of the to end is raised above both boxes. Otherwise the to
            // end is dropped below both.
            if (from.x > to.x) {
                from.move(from.x, 
                          Math.min(fromEnlarged.y, toEnlarged.y) 
                          - absOffset);
            } else {
                to.move(to.x, 
                        Math.max(fromEnlarged.y + fromEnlarged.height,
                                 toEnlarged.y + toEnlarged.height)
                        + absOffset);
            }
            inter1.move(mid, from.y);
            inter2.move(mid, to.y);
        }
    
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Bottom-to-top route around the right of both boxes, the reverse of IlvFourBendTBright.
     */
    static final class IlvFourBendBTright
        extends IlvFourBendLinkShapeType
    {
        
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendBTright();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendTBright.INSTANCE;}
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // mid is absOffset right of the rightmost box edge.
            float mid = Math.max(fromEnlarged.x + fromEnlarged.width,
                                 toEnlarged.x + toEnlarged.width) 
                + absOffset;
            // If the from end is left of or level with the to end, it is dropped below both boxes.
            // Otherwise the to end is raised above both.
            if (from.x <= to.x) {
                from.move(from.x, 
                          Math.max(fromEnlarged.y + fromEnlarged.height, 
                                   toEnlarged.y + toEnlarged.height) + absOffset);
            } else {
                to.move(to.x, 
                        Math.min(fromEnlarged.y, toEnlarged.y) - absOffset);
            }
            inter1.move(mid, from.y);
            inter2.move(mid, to.y);
        }
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Right-to-right same-side route that passes below the minimum tangential coordinate of one
     * box.
     */
    static final class IlvFourBendRRleft
        extends IlvFourBendSameSide
    {
        
        static final IlvLinkShapeType INSTANCE
            = new IlvFourBendRRleft();
        
        
        @Override
        protected boolean isLeft() {
            return true;
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
      
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Right-to-right same-side route that passes beyond the maximum tangential coordinate of one
     * box.
     */
    static final class IlvFourBendRRright
        extends IlvFourBendSameSide
    {
        
        static final IlvLinkShapeType INSTANCE
            = new IlvFourBendRRright();
        
        @Override
        protected boolean isLeft() {
            return false;
        }
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Right-to-left route over the top of both boxes. The inner bends share a y above both boxes,
     * and one end is moved sideways outside both boxes.
     */
    static final class IlvFourBendRLtop
        extends IlvFourBendLinkShapeType
    {
        
        static final IlvLinkShapeType INSTANCE
            = new IlvFourBendRLtop();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendLRtop.INSTANCE;}
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // y is the higher top edge minus absOffset. Tops at 30 and 10 with absOffset 7 give 3.
            float y = Math.min(fromEnlarged.y, toEnlarged.y) 
                - absOffset;
            // If the from end is at or above the to end, the to end moves absOffset left of the
            // leftmost edge. Otherwise the from end moves absOffset right of the rightmost edge.
            // Only x changes.
            if (from.y <= to.y) {
                to.move(Math.min(fromEnlarged.x, toEnlarged.x) 
                        - absOffset, to.y);
            } else {
                from.move(Math.max(fromEnlarged.x + fromEnlarged.width,
                                   toEnlarged.x + toEnlarged.width)
                          + absOffset, from.y);
            }
            // The inner bends take the ends' x values at the shared y: up from each end, with a
            // horizontal segment across the top.
            inter1.move(from.x, y);
            inter2.move(to.x, y);
        }
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
    /**
     * Left-to-right route over the top of both boxes, the reverse of IlvFourBendRLtop.
     */
    static final class IlvFourBendLRtop
        extends IlvFourBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendLRtop();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendRLtop.INSTANCE;}
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // The shared y is the higher top edge minus absOffset.
            float y = Math.min(fromEnlarged.y, toEnlarged.y) 
                - absOffset;
            // If the from end is at or above the to end, the to end moves right of the rightmost
            // edge. Otherwise the from end moves left of the leftmost edge.
            if (from.y <= to.y) {
                to.move(Math.max(fromEnlarged.x + fromEnlarged.width,
                                 toEnlarged.x + toEnlarged.width)
                        + absOffset, to.y);
            } else {
                from.move(Math.min(fromEnlarged.x, toEnlarged.x) 
                          - absOffset, from.y);
            }
            inter1.move(from.x, y);
            inter2.move(to.x, y);
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
      
    }
    
    /**
     * Right-to-left route whose horizontal middle segment runs at a y from computeBendY. The
     * variable midx holds that y.
     */
    static final class IlvFourBendRLmiddle
        extends IlvFourBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendRLmiddle();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendLRmiddle.INSTANCE;}
      
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // The value is computed from the ends before they move. computeBendY reads only their
            // y values, which the moves below keep.
            float midx = computeBendY(from, to, fromEnlarged, toEnlarged);
            // The from end is reset absOffset right of the from box's right edge, and the to end
            // absOffset left of the to box's left edge. Both keep their y.
            float xFrom = fromEnlarged.x + fromEnlarged.width + absOffset; 
            float xTo = toEnlarged.x - absOffset;
            from.move(xFrom, from.y);
            to.move(xTo, to.y);
            // The inner bends drop vertically from each end to the shared y, joined by one
            // horizontal segment.
            inter1.move(from.x, midx);
            inter2.move(to.x, midx);
        }
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }
    
  
    /**
     * Left-to-right mirror of IlvFourBendRLmiddle and its reverse.
     */
    static final class IlvFourBendLRmiddle
        extends IlvFourBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendLRmiddle();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvFourBendRLmiddle.INSTANCE;}
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            float midx = computeBendY(from, to,
                                      fromEnlarged, toEnlarged);
            // The from end moves absOffset left of the from box's left edge, and the to end
            // absOffset right of the to box's right edge.
            float xFrom = fromEnlarged.x - absOffset; 
            float xTo = toEnlarged.x + toEnlarged.width + absOffset;
            from.move(xFrom, from.y);
            to.move(xTo, to.y);
            inter1.move(from.x, midx);
            inter2.move(to.x, midx);
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
      
    }
    
    /**
     * Right-to-left route under the bottom of both boxes, paired with IlvFourBendLRbottom.
     */
    static final class IlvFourBendRLbottom
        extends IlvFourBendLinkShapeType
    {
        
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendRLbottom();
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvFourBendLRbottom.INSTANCE;
        }
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            // y is the lower bottom edge plus absOffset. Bottoms at 40 and 90 with absOffset 7
            // give 97.
            float y = Math.max(fromEnlarged.y + fromEnlarged.height,
                               toEnlarged.y + toEnlarged.height) 
                + absOffset;
            // A from end strictly below the to end moves the to end left of both boxes. Otherwise
            // the from end moves right of both boxes.
            if (from.y > to.y) {
                to.move(Math.min(fromEnlarged.x, toEnlarged.x) 
                        - absOffset, to.y);
            } else {
                from.move(Math.max(fromEnlarged.x + fromEnlarged.width,
                                   toEnlarged.x + toEnlarged.width) 
                          + absOffset, from.y);
            }
            inter1.move(from.x, y);
            inter2.move(to.x, y);
        }
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
      
    }
    
    /**
     * Left-to-right route under the bottom of both boxes, the reverse of IlvFourBendRLbottom.
     */
    static final class IlvFourBendLRbottom
        extends IlvFourBendLinkShapeType
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvFourBendLRbottom();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {
            return IlvFourBendRLbottom.INSTANCE;
        }
        
        @Override
        protected void computePoints(IlvPoint from,
                                     IlvPoint inter1,
                                     IlvPoint inter2,
                                     IlvPoint to,
                                     IlvRect fromEnlarged,
                                     IlvRect toEnlarged,
                                     IlvNodeSide fromNodeSide,
                                     IlvNodeSide toNodeSide,
                                     float absOffset)
        {
            float y = Math.max(fromEnlarged.y + fromEnlarged.height, 
                               toEnlarged.y + toEnlarged.height)
                + absOffset;
            // A from end strictly below the to end moves the to end right of both boxes. Otherwise
            // the from end moves left of both boxes.
            if (from.y > to.y) {
                to.move(Math.max(fromEnlarged.x + fromEnlarged.width,
                                 toEnlarged.x + toEnlarged.width) 
                        + absOffset, to.y);
            } else {
                from.move(Math.min(fromEnlarged.x, toEnlarged.x) 
                          - absOffset, from.y);
            }
            inter1.move(from.x, y);
            inter2.move(to.x, y);
        }
        
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
      
    }
    
    
    /**
     * Right-to-left two-bend type. The sides differ, so the bends usually meet at the mean radial
     * coordinate.
     */
    static final class IlvTwoBendRL
        extends IlvTwoBendDifferentSide
    {
        static final IlvLinkShapeType INSTANCE
            = new IlvTwoBendRL();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvTwoBendLR.INSTANCE;}
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }

        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Left-to-right two-bend type, the reverse of IlvTwoBendRL.
     */
    static final class IlvTwoBendLR
        extends IlvTwoBendDifferentSide
    {
        static final IlvLinkShapeType INSTANCE
            = new IlvTwoBendLR();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvTwoBendRL.INSTANCE;}
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }

        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Bottom-to-top two-bend type, paired with IlvTwoBendTB as its reverse.
     */
    static final class IlvTwoBendBT
        extends IlvTwoBendDifferentSide
    {
        static final IlvLinkShapeType INSTANCE
            = new IlvTwoBendBT();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvTwoBendTB.INSTANCE;}
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }

        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Top-to-bottom two-bend type, the reverse of IlvTwoBendBT.
     */
    static final class IlvTwoBendTB
        extends IlvTwoBendDifferentSide
    {
        static final IlvLinkShapeType INSTANCE
            = new IlvTwoBendTB();
        
        @Override
        public IlvLinkShapeType getReversedShapeType() {return IlvTwoBendBT.INSTANCE;}
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data)
        {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }

        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data)
        {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }


    /**
     * Top-to-top two-bend type. Its reverse is itself through IlvTwoBendSameSide.
     */
    static final class IlvTwoBendTT
        extends IlvTwoBendSameSide
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvTwoBendTT();

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectTopSide(true, data.isToInsideFrom());
        }
      
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectTopSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Bottom-to-bottom two-bend type, its own reverse.
     */
    static final class IlvTwoBendBB
        extends IlvTwoBendSameSide
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvTwoBendBB();
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectBottomSide(true, data.isToInsideFrom());
        }
        
        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectBottomSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Left-to-left two-bend type, its own reverse.
     */
    static final class IlvTwoBendLL
        extends IlvTwoBendSameSide
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvTwoBendLL();
      
        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectLeftSide(true, data.isToInsideFrom());
        }

        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectLeftSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Right-to-right two-bend type, its own reverse.
     */
    static final class IlvTwoBendRR
        extends IlvTwoBendSameSide
    {
        static final IlvLinkShapeType INSTANCE =
                                                     new IlvTwoBendRR();

        @Override
        public IlvNodeSide getFromNodeSide(IlvLinkData data) {
            return data.getFromNode().selectRightSide(true, data.isToInsideFrom());
        }

        @Override
        public IlvNodeSide getToNodeSide(IlvLinkData data) {
            return data.getToNode().selectRightSide(true, data.isFromInsideTo());
        }
    }

    /**
     * Returns the x of a vertical bend segment: the middle of the horizontal gap when the boxes
     * are apart in x, otherwise the mean of the ends' x.
     */
    private static float computeBendX(IlvPoint from,
                                      IlvPoint to,
                                      IlvRect fromEnlarged,
                                      IlvRect toEnlarged)
    {
        // The initial 0 is replaced on every branch.
        float bend = 0;
        // The from box lies entirely right of the to box. A to box at x 0 with width 40 and a from
        // box at x 100 give (100 + 40) / 2 = 70.
        if (fromEnlarged.x > toEnlarged.x + toEnlarged.width) {
            bend = (fromEnlarged.x + toEnlarged.x + toEnlarged.width) * 0.5f;
        } else if (toEnlarged.x > fromEnlarged.x + fromEnlarged.width) {
            // The to box lies entirely right of the from box, giving the same gap midpoint with
            // the roles swapped.
            bend = (toEnlarged.x + fromEnlarged.x + fromEnlarged.width) * 0.5f;
        } else {
            // The comparisons above are strict, so boxes that touch or overlap in x land here. End
            // x values 10 and 30 give 20.
            bend = (from.x + to.x) * 0.5f;
        }
        return bend;
    }

    /**
     * Returns the y of a horizontal bend segment by the same rule as computeBendX, applied to
     * tops, heights and the ends' y.
     */
    private static float computeBendY(IlvPoint from,
                                      IlvPoint to,
                                      IlvRect fromEnlarged,
                                      IlvRect toEnlarged)
    {
        float bend = 0;
        if (fromEnlarged.y > toEnlarged.y + toEnlarged.height) {
            // The from box lies entirely below the to box. A to box at y 0 with height 30 and a
            // from box at y 50 give (50 + 30) / 2 = 40.
            bend = (fromEnlarged.y + toEnlarged.y + toEnlarged.height) * 0.5f;
        } else if (toEnlarged.y > fromEnlarged.y + fromEnlarged.height) {
            bend = (toEnlarged.y + fromEnlarged.y + fromEnlarged.height) * 0.5f;
        } else {
            // Boxes that touch or overlap vertically fall back to the mean of the ends' y values.
            bend = (from.y + to.y) * 0.5f;
        }
        return bend;
    }

    /**
     * Returns the point at the given index, creating and storing it if it is missing.
     */
    protected final IlvPoint getOrCreatePoint(IlvPoint[] shape, int index)
    {
        // An existing point object is returned as is, so callers update the shape's points in
        // place. The index must lie within the array, or Java throws
        // ArrayIndexOutOfBoundsException.
        IlvPoint pt = shape[index];
        if (pt == null) {
            // Only an empty slot gets a new point, and it is stored back so later calls and the
            // shape see the same object.
            pt = new IlvPoint();
            shape[index] = pt;
        }
        return pt;
    }
}
