/*
 * Places a list of IlvGraphOfClusters components in rows inside a rectangle. layoutSubTrees first
 * sorts the list in place by bounding-box height with a stable sort. Each layoutLevel call then
 * fills one row from left to right and stops once the next component no longer fits the remaining
 * width. The next row starts below the tallest component of the row plus a gap. nextIndex, level
 * and levelHeights carry state from one row to the next, and reset, called by the constructor,
 * initializes them. The layout's disconnected-graph offset is used both as the horizontal gap and
 * as the vertical gap.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;

final class IlvCircularLayoutOfSubTrees
implements Serializable {
	private ArrayList subTrees;
	private IlvCircularLayout layout;
	int column = 0;
	/**
	 * The index in subTrees of the next component to place. It keeps counting across rows until
	 * every component is placed.
	 */
	int nextIndex = 0;

	float startX;
	float endX;
	float startY;

	/**
	 * Entry k holds the absolute y where row k+1 starts: row k's start, plus its tallest
	 * component, plus the level gap.
	 */
	private ArrayList levelHeights;
	int level;

	/**
	 * Constructor.
	 */
	public IlvCircularLayoutOfSubTrees(
			final ArrayList subTrees, 
			final IlvCircularLayout layout, final IlvRect bounds) {
		this.subTrees = subTrees;
		this.layout = layout;
		reset(bounds); 
	}

	private final void reset(final IlvRect bounds) {
		if(levelHeights == null) {
			levelHeights = new ArrayList(30);
		} else {
			levelHeights.clear();
		}
		nextIndex = 0;
		level = 0;
		this.startX = bounds.x;
		this.startY = bounds.y;
		this.endX = bounds.x + bounds.width;
	}

	final void layoutSubTrees(final boolean center) 
	throws IlvGraphLayoutException {
		// Sorting reorders the caller's list itself, because the list is stored by reference.
		sortList(new SortSubTreesByHeight(), subTrees);
		final int totalNumberOfTrees = subTrees.size();
		// Each layoutLevel call places at least one component, since the first component of a row
		// is always accepted, so this loop ends.
		while(nextIndex < totalNumberOfTrees) {
			layoutLevel(subTrees, center);
		}
	}

	private final void sortList(final IlvArrayStableSort sortingOrder, final ArrayList list) {
		final int size = list.size();
		final Object[] subTrees = new Object[size];
		list.toArray(subTrees);
		sortingOrder.sort(subTrees);
		list.clear();
		for(int i = 0; i < size; i++) {
			list.add(subTrees[i]);
		}
	}

	private final void layoutLevel(final ArrayList subTrees, final boolean rearrange) 
	throws IlvGraphLayoutException {
		float currentOffset = 0;
		float currentLevelHeight = 0;
		final float availWidthForOneLevel = getWidth();
		boolean atLeastOneInRow = false;
		float subTreew = 0;
		float subTreeh = 0;

		float currentY = 0;
		if(level == 0) {
			currentY = startY;
		} else {
			currentY = getLevelHeight(level - 1);
		}
		// The loop continues while width remains, and it also continues while the row is still
		// empty, so a component wider than the whole rectangle still gets a row of its own.
		while(nextIndex < this.subTrees.size() && 
				(currentOffset < availWidthForOneLevel || !atLeastOneInRow)) {
			final IlvGraphOfClusters subTree = getFittingClusters(nextIndex, currentOffset,
					availWidthForOneLevel, atLeastOneInRow);
			if(subTree == null) {
				break;
			}
			subTreew = getClusterWidth(subTree);
			subTreeh = getClusterHeight(subTree);
			// The first component of a row is placed at startX, even when it overflows the width.
			if((atLeastOneInRow == false) &&
					(currentOffset + subTreew > availWidthForOneLevel)) {
				placeClusters(subTree, currentY, rearrange);
			} else {
				placeClustersAtOffset(subTree, currentY, currentOffset, rearrange);
			}
			atLeastOneInRow = true;
			nextIndex++;
			currentLevelHeight = getMaxHeight(subTree, currentLevelHeight);
			// Example with width 100 and gap 10, and widths 40, 40 and 30: the first goes at
			// offset 0 and the second at offset 50. The offset then becomes 100, which stops the
			// loop, so the third starts the next row.
			currentOffset += subTreew + getClusterGap();
		}
		currentY += currentLevelHeight;
		currentY += getLevelGap();
		// Rows are added in order 0, 1, 2 after reset clears the list, so inserting at index level
		// always appends.
		this.addLevelHeight(this.level, currentY);
		this.level++;
	}

	private final IlvGraphOfClusters getFittingClusters(final int nextIndex, 
			final float currentOffset,
			final float availWidthForOneLevel,
			final boolean atLeastOneInRow) {
		final IlvGraphOfClusters subTree = (IlvGraphOfClusters)subTrees.get(nextIndex);
		final float subTreew = getClusterWidth(subTree);
		if(currentOffset + subTreew <= availWidthForOneLevel) {
			return subTree;
		} else {
			if(atLeastOneInRow) {
				return null;
			} else {
				return subTree;
			}
		}
	}

	private final void placeClusters(final IlvGraphOfClusters clusters, 
			final float currentY,
			final boolean rearrange) 
	throws IlvGraphLayoutException {
		clusters.translate(startX, currentY, this.layout, rearrange);
	}

	private final void placeClustersAtOffset(final IlvGraphOfClusters clusters, 
			final float currentY, 
			final float offset,
			final boolean rearrange) 
	throws IlvGraphLayoutException {
		clusters.translate(startX + offset, currentY, this.layout, rearrange);
	}

	private final float getWidth() {
		return endX - startX;
	}

	private final float getClusterWidth(final IlvGraphOfClusters clusters) {
		final Rectangle2D.Float r = clusters.getBoundingBox();
		return r.width;
	}

	private final float getClusterHeight(final IlvGraphOfClusters clusters) {
		final Rectangle2D.Float r = clusters.getBoundingBox();
		return r.height;
	}

	private final float getLevelHeight(final int level) {
		// A negative level gives 0; layoutLevel never passes one, because it only reads level - 1
		// when level is at least 1.
		return (level < 0) ? 0 : ((Float)levelHeights.get(level)).floatValue();
	}

	private final void addLevelHeight(final int level, final float levelHeight) {
		levelHeights.add(level, new Float(levelHeight));
	}

	private final float getMaxHeight(final IlvGraphOfClusters clusters, 
			final float levelHeight) {
		return Math.max(getClusterHeight(clusters), levelHeight);
	}

	private final float getClusterGap() {
		return layout.getDisconnectedGraphOffset();
	}

	private final float getLevelGap() {
		return layout.getDisconnectedGraphOffset();
	}

	private final class SortSubTreesByHeight 
	extends IlvArrayStableSort {
		@Override protected final boolean compare(final Object o1, final Object o2) {
			final IlvGraphOfClusters subtree1 = (IlvGraphOfClusters)o1;
			final Rectangle2D.Float r1 = subtree1.getBoundingBox();
			final IlvGraphOfClusters subtree2 = (IlvGraphOfClusters)o2;
			final Rectangle2D.Float r2 = subtree2.getBoundingBox();
			if(r1.height >= r2.height) {
				return true;
			}
			return false;  
		}
	};
}
