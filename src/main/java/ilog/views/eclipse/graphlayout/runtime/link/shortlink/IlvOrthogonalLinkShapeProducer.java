/*
 * Supplies the orthogonal shape producer's candidate link shape types for each pair of node sides
 * and for each relative position of two node rectangles. The side-pair getters return fixed static
 * arrays; some choose between a wide and a narrow list by testing whether the gap between the
 * rectangles exceeds twice the spacing, others choose an overlap list when the isSameX or isSameY
 * flag is set. The position getters first pick a table with or without four-bend shapes through
 * selectPositionArrays, then pick a row from it with one or two gap tests through selectByFlag or
 * selectByFlags. isEnoughSpace recomputes one of the four space flags for one-bend shapes before
 * the base class decides.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

final class IlvOrthogonalLinkShapeProducer extends IlvLinkShapeProducer {

  IlvOrthogonalLinkShapeProducer(IlvShortLinkAlgorithm layout) {
    super(layout);
  }

  /**
   * Four attachable sides, matching the four side codes 1, 2, 4 and 8 that isEnoughSpace accepts.
   */
  static final int SIDE_COUNT = 4;

  @Override
  int getSideCount() {
    return SIDE_COUNT;
  }

  /**
   * Every array here is returned as is, so all calls and all instances share it; a caller writing
   * into a returned array would change later results everywhere.
   */
  private static final IlvLinkShapeType[] topToTopShapeTypes = { 
    IlvLinkShapeType.IlvTwoBendTT.INSTANCE, IlvLinkShapeType.IlvFourBendTTleft.INSTANCE, IlvLinkShapeType.IlvFourBendTTright.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getTopToTopSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameY, float spacing) {
    return topToTopShapeTypes;
  }

  private static final IlvLinkShapeType[] topToBottomWideShapeTypes = { 
    IlvLinkShapeType.IlvTwoBendTB.INSTANCE, IlvLinkShapeType.IlvFourBendTBright.INSTANCE, IlvLinkShapeType.IlvFourBendTBleft.INSTANCE };
  private static final IlvLinkShapeType[] topToBottomNarrowShapeTypes = { 
    IlvLinkShapeType.IlvFourBendTBright.INSTANCE, IlvLinkShapeType.IlvFourBendTBleft.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getTopToBottomSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameY, float spacing) {
    // Gap from the bottom of bFrom to the top of aFrom against twice the spacing: aFrom.y 100,
    // bFrom.y 20, bFrom.height 40 gives 40; with spacing 10, 40 > 20 keeps the two-bend shape, but
    // with spacing 20, 40 > 40 is false and only the four-bend shapes remain.
    return aFrom.y - bFrom.y - bFrom.height > 2 * spacing ? topToBottomWideShapeTypes : topToBottomNarrowShapeTypes;
  }

  private static final IlvLinkShapeType[] topToLeftShapeTypes = { 
    IlvLinkShapeType.IlvOneBendTL.INSTANCE, IlvLinkShapeType.IlvThreeBendTL.INSTANCE };

  private static final IlvLinkShapeType[] topToLeftOverlapShapeTypes = { IlvLinkShapeType.IlvThreeBendTL_OVERLAP.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getTopToLeftSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameY, float spacing) {
    // With isSameY set, the one-bend shape is dropped and only the overlap three-bend shape is
    // offered.
    return isSameY ? topToLeftOverlapShapeTypes : topToLeftShapeTypes;
  }

  private static final IlvLinkShapeType[] topToRightShapeTypes = { 
    IlvLinkShapeType.IlvOneBendTR.INSTANCE, IlvLinkShapeType.IlvThreeBendTR.INSTANCE };

  private static final IlvLinkShapeType[] topToRightOverlapShapeTypes = { 
    IlvLinkShapeType.IlvThreeBendTR_OVERLAP.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getTopToRightSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameY, float spacing) {
    return isSameY ? topToRightOverlapShapeTypes : topToRightShapeTypes;
  }

  private static final IlvLinkShapeType[] bottomToTopWideShapeTypes = { 
    IlvLinkShapeType.IlvTwoBendBT.INSTANCE, IlvLinkShapeType.IlvFourBendBTright.INSTANCE, IlvLinkShapeType.IlvFourBendBTleft.INSTANCE };
  private static final IlvLinkShapeType[] bottomToTopNarrowShapeTypes = { 
    IlvLinkShapeType.IlvFourBendBTright.INSTANCE, IlvLinkShapeType.IlvFourBendBTleft.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getBottomToTopSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameY, float spacing) {
    // Mirror of the top-to-bottom test: the gap runs from the bottom of aFrom to the top of bFrom,
    // and a gap of exactly twice the spacing still counts as narrow.
    return bFrom.y - aFrom.y - aFrom.height > 2 * spacing ? bottomToTopWideShapeTypes : bottomToTopNarrowShapeTypes;
  }

  private static final IlvLinkShapeType[] bottomToBottomShapeTypes = { 
    IlvLinkShapeType.IlvTwoBendBB.INSTANCE, IlvLinkShapeType.IlvFourBendBBleft.INSTANCE, IlvLinkShapeType.IlvFourBendBBright.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getBottomToBottomSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameY, float spacing) {
    // Like top to top, bottom to bottom ignores geometry and always offers the same three shapes.
    return bottomToBottomShapeTypes;
  }

  private static final IlvLinkShapeType[] bottomToLeftShapeTypes = { 
    IlvLinkShapeType.IlvOneBendBL.INSTANCE, IlvLinkShapeType.IlvThreeBendBL.INSTANCE };

  private static final IlvLinkShapeType[] bottomToLeftOverlapShapeTypes = { 
    IlvLinkShapeType.IlvThreeBendBL_OVERLAP.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getBottomToLeftSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameY, float spacing) {
    return isSameY ? bottomToLeftOverlapShapeTypes : bottomToLeftShapeTypes;
  }

  private static final IlvLinkShapeType[] bottomToRightShapeTypes = { 
    IlvLinkShapeType.IlvOneBendBR.INSTANCE, IlvLinkShapeType.IlvThreeBendBR.INSTANCE };

  private static final IlvLinkShapeType[] bottomToRightOverlapShapeTypes = { 
    IlvLinkShapeType.IlvThreeBendBR_OVERLAP.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getBottomToRightSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameY, float spacing) {
    return isSameY ? bottomToRightOverlapShapeTypes : bottomToRightShapeTypes;
  }

  private static final IlvLinkShapeType[] leftToTopShapeTypes = { 
    IlvLinkShapeType.IlvOneBendLT.INSTANCE, IlvLinkShapeType.IlvThreeBendLT.INSTANCE };

  private static final IlvLinkShapeType[] leftToTopOverlapShapeTypes = { IlvLinkShapeType.IlvThreeBendLT_OVERLAP.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getLeftToTopSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameX, float spacing) {
    // Sides on the left or right test isSameX instead of isSameY, and a set flag leaves only the
    // overlap three-bend shape.
    return isSameX ? leftToTopOverlapShapeTypes : leftToTopShapeTypes;
  }

  private static final IlvLinkShapeType[] leftToBottomShapeTypes = { 
    IlvLinkShapeType.IlvOneBendLB.INSTANCE, IlvLinkShapeType.IlvThreeBendLB.INSTANCE };

  private static final IlvLinkShapeType[] leftToBottomOverlapShapeTypes = { IlvLinkShapeType.IlvThreeBendLB_OVERLAP.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getLeftToBottomSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameX, float spacing) {
    return isSameX ? leftToBottomOverlapShapeTypes : leftToBottomShapeTypes;
  }

  private static final IlvLinkShapeType[] leftToLeftShapeTypes = { 
    IlvLinkShapeType.IlvTwoBendLL.INSTANCE, IlvLinkShapeType.IlvFourBendLLleft.INSTANCE, IlvLinkShapeType.IlvFourBendLLright.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getLeftToLeftSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameX, float spacing) {
    // Left to left, like right to right, never depends on the rectangles or the spacing.
    return leftToLeftShapeTypes;
  }

  private static final IlvLinkShapeType[] leftToRightWideShapeTypes = { 
    IlvLinkShapeType.IlvTwoBendLR.INSTANCE, IlvLinkShapeType.IlvFourBendLRmiddle.INSTANCE, IlvLinkShapeType.IlvFourBendLRtop.INSTANCE, IlvLinkShapeType.IlvFourBendLRbottom.INSTANCE };
  private static final IlvLinkShapeType[] leftToRightNarrowShapeTypes = { 
    IlvLinkShapeType.IlvFourBendLRmiddle.INSTANCE, IlvLinkShapeType.IlvFourBendLRtop.INSTANCE, IlvLinkShapeType.IlvFourBendLRbottom.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getLeftToRightSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameX, float spacing) {
    // The two-bend shape needs the gap from the right edge of bFrom to the left edge of aFrom to
    // exceed twice the spacing. Otherwise only the four-bend shapes remain.
    return aFrom.x - bFrom.x - bFrom.width > 2 * spacing ? leftToRightWideShapeTypes : leftToRightNarrowShapeTypes;
  }

  private static final IlvLinkShapeType[] rightToTopShapeTypes = { 
    IlvLinkShapeType.IlvOneBendRT.INSTANCE, IlvLinkShapeType.IlvThreeBendRT.INSTANCE };

  private static final IlvLinkShapeType[] rightToTopOverlapShapeTypes = { IlvLinkShapeType.IlvThreeBendRT_OVERLAP.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getRightToTopSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameX, float spacing) {
    return isSameX ? rightToTopOverlapShapeTypes : rightToTopShapeTypes;
  }

  private static final IlvLinkShapeType[] rightToBottomShapeTypes = { 
    IlvLinkShapeType.IlvOneBendRB.INSTANCE, IlvLinkShapeType.IlvThreeBendRB.INSTANCE };

  private static final IlvLinkShapeType[] rightToBottomOverlapShapeTypes = { IlvLinkShapeType.IlvThreeBendRB_OVERLAP.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getRightToBottomSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameX, float spacing) {
    return isSameX ? rightToBottomOverlapShapeTypes : rightToBottomShapeTypes;
  }

  private static final IlvLinkShapeType[] rightToLeftWideShapeTypes = { 
    IlvLinkShapeType.IlvTwoBendRL.INSTANCE, IlvLinkShapeType.IlvFourBendRLmiddle.INSTANCE, IlvLinkShapeType.IlvFourBendRLtop.INSTANCE, IlvLinkShapeType.IlvFourBendRLbottom.INSTANCE };
  private static final IlvLinkShapeType[] rightToLeftNarrowShapeTypes = { 
    IlvLinkShapeType.IlvFourBendRLmiddle.INSTANCE, IlvLinkShapeType.IlvFourBendRLtop.INSTANCE, IlvLinkShapeType.IlvFourBendRLbottom.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getRightToLeftSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameX, float spacing) {
    // Gap from the right edge of aFrom to the left edge of bFrom: aFrom.x 0, width 50, bFrom.x 80
    // gives 30, so spacing 10 keeps the two-bend shape while spacing 15 gives 30 > 30, false, and
    // drops it.
    return bFrom.x - aFrom.x - aFrom.width > 2 * spacing ? rightToLeftWideShapeTypes : rightToLeftNarrowShapeTypes;
  }

  private static final IlvLinkShapeType[] rightToRightShapeTypes = { 
    IlvLinkShapeType.IlvTwoBendRR.INSTANCE, IlvLinkShapeType.IlvFourBendRRleft.INSTANCE, IlvLinkShapeType.IlvFourBendRRright.INSTANCE };

  @Override
  protected IlvLinkShapeType[] getRightToRightSideTypes(IlvRect aFrom, IlvRect bFrom, boolean isSameX, float spacing) {
    return rightToRightShapeTypes;
  }

  /**
   * Twenty-four shapes, eight each with one, two and three bends, and no four-bend shape.
   */
  private static final IlvLinkShapeType[] allQuasiSelfInterGraphShapeTypes = {
    IlvLinkShapeType.IlvOneBendTL.INSTANCE, IlvLinkShapeType.IlvOneBendTR.INSTANCE, IlvLinkShapeType.IlvOneBendBL.INSTANCE, IlvLinkShapeType.IlvOneBendBR.INSTANCE, 
    IlvLinkShapeType.IlvOneBendLB.INSTANCE, IlvLinkShapeType.IlvOneBendLT.INSTANCE, IlvLinkShapeType.IlvOneBendRB.INSTANCE, IlvLinkShapeType.IlvOneBendRT.INSTANCE,
    IlvLinkShapeType.IlvTwoBendLL.INSTANCE, IlvLinkShapeType.IlvTwoBendRR.INSTANCE, IlvLinkShapeType.IlvTwoBendTT.INSTANCE, IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
    IlvLinkShapeType.IlvTwoBendBT.INSTANCE, IlvLinkShapeType.IlvTwoBendTB.INSTANCE, IlvLinkShapeType.IlvTwoBendRL.INSTANCE, IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
    IlvLinkShapeType.IlvThreeBendLT.INSTANCE, IlvLinkShapeType.IlvThreeBendLB.INSTANCE, IlvLinkShapeType.IlvThreeBendRB.INSTANCE, IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
    IlvLinkShapeType.IlvThreeBendTL.INSTANCE, IlvLinkShapeType.IlvThreeBendTR.INSTANCE, IlvLinkShapeType.IlvThreeBendBR.INSTANCE, IlvLinkShapeType.IlvThreeBendBL.INSTANCE, 
  };

  @Override
  protected IlvLinkShapeType[] getAllQuasiSelfInterGraphLinkShapeTypes() {
    return allQuasiSelfInterGraphShapeTypes;
  }

  @Override
  protected IlvLinkShapeType[] getFromBottomLeftToTopRightPositionTypes(IlvLinkData link, IlvRect aFrom, IlvRect aTo, float spacing) {
    // Horizontal test: the left edge of aTo lies more than twice the spacing right of the right
    // edge of aFrom. Vertical test: the top of aFrom lies more than twice the spacing below the
    // bottom of aTo. For example, aFrom at x 0 with width 40, aTo.x 70 and spacing 10 give 70 - 20
    // > 40, so the horizontal test holds.
    return selectByFlags(
        aTo.x - 2 * spacing > aFrom.x + aFrom.width, 
        aFrom.y - 2 * spacing > aTo.y + aTo.height, 
        selectPositionArrays(link, IlvOrthoWith4BendsPositionArrays.rbShapeSequences, IlvOrthoWithout4BendsPositionArrays.rbTlBendSequences));
  }

  @Override
  protected IlvLinkShapeType[] getFromTopLeftToBottomRightPositionTypes(IlvLinkData link, IlvRect aFrom, IlvRect aTo, float spacing) {
    // Same horizontal test as above, but here the vertical test asks for aTo's top to lie more
    // than twice the spacing below aFrom's bottom.
    return selectByFlags(
        aTo.x - 2 * spacing > aFrom.x + aFrom.width,
        aTo.y - 2 * spacing > aFrom.y + aFrom.height, 
        selectPositionArrays(link, IlvOrthoWith4BendsPositionArrays.blShapeSequences, IlvOrthoWithout4BendsPositionArrays.blRtBendSequences));
  }

  @Override
  protected IlvLinkShapeType[] getFromLeftToRightPositionTypes(IlvLinkData link, IlvRect aFrom, IlvRect aTo, float spacing) {
    // One gap test only: row 0 of the table when aTo starts more than twice the spacing right of
    // aFrom, row 1 otherwise.
    return selectByFlag(aTo.x - 2 * spacing > aFrom.x + aFrom.width, 
        selectPositionArrays(link, IlvOrthoWith4BendsPositionArrays.overlapShapeSequencesA, IlvOrthoWithout4BendsPositionArrays.rlTtBbOverlapSequences));
  }

  @Override
  protected IlvLinkShapeType[] getFromBottomRightToTopLeftPositionTypes(IlvLinkData link, IlvRect aFrom, IlvRect aTo, float spacing) {
    // Both tests are reversed here: aFrom must lie right of aTo, and aFrom's top must lie below
    // aTo's bottom, each by more than twice the spacing.
    return selectByFlags(
        aFrom.x - 2 * spacing > aTo.x + aTo.width, 
        aFrom.y - 2 * spacing > aTo.y + aTo.height, 
      selectPositionArrays(link, IlvOrthoWith4BendsPositionArrays.trShapeSequences, IlvOrthoWithout4BendsPositionArrays.trLbBendSequences));
  }

  @Override
  protected IlvLinkShapeType[] getFromTopRightToBottomLeftPositionTypes(IlvLinkData link, IlvRect aFrom, IlvRect aTo, float spacing) {
    return selectByFlags(
        aFrom.x - 2 * spacing > aTo.x + aTo.width, 
        aTo.y - 2 * spacing > aFrom.y + aFrom.height, 
        selectPositionArrays(link, IlvOrthoWith4BendsPositionArrays.ltShapeSequences, IlvOrthoWithout4BendsPositionArrays.ltBrBendSequences));
  }

  @Override
  protected IlvLinkShapeType[] getFromRightToLeftPositionTypes(IlvLinkData link, IlvRect aFrom, IlvRect aTo, float spacing) {
    // Written with the spacing added to aTo's right edge, this is the same test as aFrom.x minus
    // twice the spacing exceeding that edge; equality picks row 1.
    return selectByFlag(aTo.x + aTo.width + 2 * spacing < aFrom.x, 
        selectPositionArrays(link, IlvOrthoWith4BendsPositionArrays.overlapShapeSequencesB, IlvOrthoWithout4BendsPositionArrays.lrBbTtOverlapSequences));
  }

  @Override
  protected IlvLinkShapeType[] getFromBottomToTopPositionTypes(IlvLinkData link, IlvRect aFrom, IlvRect aTo, float spacing) {
    // Vertical counterpart of the right-to-left test: the bottom of aTo plus twice the spacing
    // must lie above the top of aFrom to pick row 0.
    return selectByFlag(aTo.y + aTo.height + 2 * spacing < aFrom.y, 
        selectPositionArrays(link, IlvOrthoWith4BendsPositionArrays.overlapShapeSequencesC, IlvOrthoWithout4BendsPositionArrays.tbLlRrOverlapSequences));
  }

  @Override
  protected IlvLinkShapeType[] getFromTopToBottomPositionTypes(IlvLinkData link, IlvRect aFrom, IlvRect aTo, float spacing) {
      // Row 0 needs the top of aTo more than twice the spacing below the bottom of aFrom.
      return selectByFlag(aTo.y - 2 * spacing > aFrom.y + aFrom.height, 
          selectPositionArrays(link, IlvOrthoWith4BendsPositionArrays.overlapShapeSequencesD, IlvOrthoWithout4BendsPositionArrays.btRrLlOverlapSequences));
  }

  // The arrays without four-bend shapes are used only when no node side filter is set and the link check fails.
  private IlvLinkShapeType[][] selectPositionArrays(IlvLinkData link, IlvLinkShapeType[][] fourBendsArrays, IlvLinkShapeType[][] otherArrays) {
    // Whichever table is chosen is indexed by the same flags, so each table passed in must hold
    // two rows for selectByFlag callers and four for selectByFlags callers.
    return _nodeSideFilter == null && !link.isRouteFixed() ? otherArrays : fourBendsArrays;
  }

  /**
   * True picks row 0 and false picks row 1; a table with fewer rows than the chosen index throws
   * ArrayIndexOutOfBoundsException.
   */
  private final IlvLinkShapeType[] selectByFlag(boolean orderIsAdequate, IlvLinkShapeType[][] fromTwoToOne) {
    return orderIsAdequate ? fromTwoToOne[0] : fromTwoToOne[1];
  }

  private final IlvLinkShapeType[] selectByFlags(
      boolean orderHorizIsAdequate, 
      boolean orderVertIsAdequate, 
      IlvLinkShapeType[][] fromFourToOne) {
    // Row index acts as two bits, horizontal worth 1 and vertical worth 2: neither gives 0,
    // horizontal only 1, vertical only 2, both 3.
    if (orderHorizIsAdequate) {
      return orderVertIsAdequate ? fromFourToOne[3] : fromFourToOne[1];
    } 
    return orderVertIsAdequate ? fromFourToOne[2] : fromFourToOne[0];
  }

  @Override
  protected boolean isEnoughSpace(
      IlvLinkData link,
      IlvLinkShapeType type, 
      IlvRect aFrom, 
      IlvRect bFrom, 
      float spacing, 
      boolean m0Ok, 
      boolean m1Ok, 
      boolean m2Ok, 
      boolean m3Ok) {

    // Only orthogonal one-bend shapes get a flag recomputed; every other type passes the four
    // flags to the base class unchanged.
    if (type.isOrthogonal() && type.getNumberOfBends() == 1) {
      // The side checked is the to side when the link is inside its from node, and the from side
      // otherwise.
      int side = link.isToInsideFrom()? type.getToSide(link) : type.getFromSide(link);
      switch(side) {
        case 1:
          // Side 1 needs bFrom to start at least one spacing right of aFrom's horizontal centre:
          // aFrom.x 0, width 100, spacing 10 needs bFrom.x of at least 60.
          m0Ok = bFrom.x >= aFrom.x + 0.5f*aFrom.width + spacing;
          break;
        case 2:
          // Side 2 needs the right edge of bFrom at least one spacing left of that centre; with
          // the same numbers it must be 40 or less.
          m1Ok = bFrom.x + bFrom.width <= aFrom.x + 0.5f*aFrom.width - spacing;
          break;
        case 4:
          // Side 4 is the vertical form of side 1: bFrom's top must lie at least one spacing below
          // aFrom's vertical centre.
          m2Ok = bFrom.y >= aFrom.y + 0.5f*aFrom.height + spacing;
          break;
        case 8:
          // Side 8 needs bFrom's bottom at least one spacing above aFrom's vertical centre.
          m3Ok = bFrom.y + bFrom.height <= aFrom.y + 0.5f*aFrom.height - spacing;
          break;
        default:
          // Any side value other than 1, 2, 4 or 8 is passed with its message key to
          // LogResUtil.logAndThrowRuntimeExc.
          LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6630E", side);
      }
    }

    // Only the flag for the examined side is replaced; the other three reach the base class
    // exactly as the caller passed them.
    return super.isEnoughSpace(link, type, aFrom, bFrom, spacing, m0Ok, m1Ok, m2Ok, m3Ok);
  }
}
