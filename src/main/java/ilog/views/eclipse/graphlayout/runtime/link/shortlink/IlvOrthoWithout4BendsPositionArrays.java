/*
 * Holds constant, ordered candidate lists of link shape types in eight two-dimensional tables with
 * no code of their own. Each table is indexed first by row and then by position. Every row of a
 * given table holds the same shapes, each once, only in a different order, so choosing a row
 * changes only the order in which the same candidates appear. The four tables at the top pair two
 * one-bend shapes with six two-bend and eight three-bend shapes. The four overlap tables at the
 * bottom have no one-bend shapes and add four _OVERLAP three-bend variants. No entry is a
 * four-bend shape, and within every row a scan from index 0 meets all shapes with fewer bends
 * before any with more.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

/**
 * Final and package-private, with only static fields, so the tables are read as class fields from
 * within the package. The first four tables have rows 0 to 3 and the overlap tables rows 0 and 1;
 * any other row index, or a position past 15 or 10 respectively, throws
 * ArrayIndexOutOfBoundsException.
 */
final class IlvOrthoWithout4BendsPositionArrays {
	/**
	 * Four rows of 16 shapes each: positions 0 and 1 are always the one-bend RB and TL, positions
	 * 2 to 7 the two-bend TT, BB, RR, LL, RL and TB, and positions 8 to 15 eight three-bend
	 * shapes. Among the two-bend shapes, row 0 puts RL and TB last, row 1 moves RL to the front,
	 * row 2 moves TB to the front, and row 3 puts RL then TB first. The three-bend part is
	 * reordered per row too: index 8 is LT in row 0, RT in row 1, TR in row 2 and TL in row 3.
	 */
	static final IlvLinkShapeType[][] rbTlBendSequences = {
			{
					IlvLinkShapeType.IlvOneBendRB.INSTANCE,
					IlvLinkShapeType.IlvOneBendTL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendRB.INSTANCE,
					IlvLinkShapeType.IlvOneBendTL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendRB.INSTANCE,
					IlvLinkShapeType.IlvOneBendTL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendRB.INSTANCE,
					IlvLinkShapeType.IlvOneBendTL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE
			}
	};

	/**
	 * Same 4 by 16 layout, with the one-bend TR and LB at positions 0 and 1 and the mixed two-bend
	 * pair LR and TB in place of RL and TB. Row 0 keeps LR and TB last among the two-bend shapes,
	 * row 1 starts them with LR, row 2 with TB, and row 3 with LR then TB, the rest staying in the
	 * order TT, BB, RR, LL. Three-bend order varies by row: index 8 is TL, BR, LT and BR in rows 0
	 * to 3, and index 15 is LB in rows 0 to 2 but RB in row 3.
	 */
	static final IlvLinkShapeType[][] trLbBendSequences = {
			{
					IlvLinkShapeType.IlvOneBendTR.INSTANCE,
					IlvLinkShapeType.IlvOneBendLB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendTR.INSTANCE,
					IlvLinkShapeType.IlvOneBendLB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendTR.INSTANCE,
					IlvLinkShapeType.IlvOneBendLB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendTR.INSTANCE,
					IlvLinkShapeType.IlvOneBendLB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE
			}
	};

	/**
	 * Same 4 by 16 layout, with the one-bend BL and RT first and the mixed two-bend pair RL and
	 * BT. Row 0 puts RL then BT after TT, BB, RR, LL; row 1 brings RL forward to index 2 and
	 * leaves BT at index 7; row 2 brings BT to index 2 and leaves RL at index 7; row 3 places RL
	 * and BT at indices 2 and 3. The three-bend tail is reordered per row, yet index 15 is BL in
	 * rows 0 to 2 and BR in row 3.
	 */
	static final IlvLinkShapeType[][] blRtBendSequences = {
			{
					IlvLinkShapeType.IlvOneBendBL.INSTANCE,
					IlvLinkShapeType.IlvOneBendRT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendBL.INSTANCE,
					IlvLinkShapeType.IlvOneBendRT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendBL.INSTANCE,
					IlvLinkShapeType.IlvOneBendRT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendBL.INSTANCE,
					IlvLinkShapeType.IlvOneBendRT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE
			}
	};

	/**
	 * Same 4 by 16 layout, with the one-bend LT and BR first and the mixed two-bend pair LR and
	 * BT. As in the other sequence tables, row 0 keeps the mixed pair at indices 6 and 7, rows 1
	 * and 2 move LR or BT respectively to index 2, and row 3 puts LR and BT at indices 2 and 3
	 * ahead of TT, BB, RR, LL. Index 8, the first three-bend slot, is TL, TR, RT and LT in rows 0
	 * to 3, so the row decides which three-bend shape is tried first.
	 */
	static final IlvLinkShapeType[][] ltBrBendSequences = {
			{
					IlvLinkShapeType.IlvOneBendLT.INSTANCE,
					IlvLinkShapeType.IlvOneBendBR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendLT.INSTANCE,
					IlvLinkShapeType.IlvOneBendBR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendLT.INSTANCE,
					IlvLinkShapeType.IlvOneBendBR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE
			},
			{
					IlvLinkShapeType.IlvOneBendLT.INSTANCE,
					IlvLinkShapeType.IlvOneBendBR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE
			}
	};

	/**
	 * Two rows of 11 shapes with no one-bend entries: indices 0 to 2 hold the two-bend RL, TT and
	 * BB, indices 3 to 6 the _OVERLAP three-bend TR, BR, LB and LT, and indices 7 to 10 the plain
	 * three-bend RB, RT, TL and BL. The rows differ only in the first three positions: row 0
	 * starts with RL, while row 1 starts with TT and BB and leaves RL at index 2. Indices 3 to 10
	 * are identical in both rows, so every _OVERLAP variant comes before every plain three-bend
	 * shape.
	 */
	static final IlvLinkShapeType[][] rlTtBbOverlapSequences = {
			{
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE
			},
			{
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE
			}
	};

	/**
	 * Two rows of 11 shapes built like the RL/TT/BB table: the two-bend LR, BB and TT, then
	 * _OVERLAP RB, RT, BL, TL, then plain BR, TR, LT, LB. Row 0 puts LR at index 0 and row 1 at
	 * index 2, with BB and TT shifted forward; indices 3 to 10 match in both rows.
	 */
	static final IlvLinkShapeType[][] lrBbTtOverlapSequences = {
			{
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE
			},
			{
					IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE
			}
	};

	/**
	 * Two rows of 11 shapes: the two-bend TB, LL and RR, four _OVERLAP three-bend shapes, then
	 * four plain three-bend shapes. Row 0 starts with TB and row 1 ends the two-bend group with
	 * it. Unlike the other overlap tables, the rows also differ in the three-bend part: row 1
	 * swaps the first two entries of each group, giving LT, RT instead of RT, LT at indices 3 and
	 * 4, and LB, RB instead of RB, LB at indices 7 and 8.
	 */
	static final IlvLinkShapeType[][] tbLlRrOverlapSequences = {
			{
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE
			},
			{
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendTB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL.INSTANCE
			}
	};

	/**
	 * Two rows of 11 shapes: the two-bend BT, RR and LL, then _OVERLAP TR, TL, RB, LB, then plain
	 * BR, BL, RT, LT. Row 0 starts with BT and row 1 moves it to index 2 behind RR and LL; indices
	 * 3 to 10 are identical in both rows.
	 */
	static final IlvLinkShapeType[][] btRrLlOverlapSequences = {
			{
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE
			},
			{
					IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
					IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
					IlvLinkShapeType.IlvTwoBendBT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTR_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendTL_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRB_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLB_OVERLAP.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBR.INSTANCE,
					IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
					IlvLinkShapeType.IlvThreeBendRT.INSTANCE,
					IlvLinkShapeType.IlvThreeBendLT.INSTANCE
			}
	};
}
