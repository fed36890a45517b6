package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.io.Serializable;

/**
 * QuickSort.java This class implements a quick sort algorithm. It is an
 * abstract class, which must be implemented in order to use it for objects to
 * sort. This implementation does not have a direct relationship to objects.
 * Instead, an indices table is passed to the quick sort, on which applies the
 * sort. You need to implement a method compare which return the result of
 * comparison between two indices. You also need to implement a method swap,
 * which shows how to swap two indices. The sorting happens on the order.
 * <p>
 */
public abstract class QuickSort implements Serializable {

	/**
	 * Constructs and initialize QuickSort
	 */
	public QuickSort() {
	}

	/**
	 * Sort some indices.
	 * 
	 * @param size
	 *            The size of a hypothetical array to sort.
	 */
	public final void sort(int size) {
		// A size of 0 or 1 gives nb below 1, so nothing is compared.
		sort(0, size - 1);
	}

	/**
	 * Sort a subarray of some indices.
	 * 
	 * @param fromIndex
	 *            The starting index of the sub array.
	 * @param toIndex
	 *            The last index of the subarray.
	 */
	public final void sort(int fromIndex, int toIndex) {
		// short circuit for sorting with 2 or less elements:
		int nb = toIndex - fromIndex;
		if (nb < 1) {
			return;
		} else if (nb == 1) {
			if (compare(fromIndex, toIndex) > 0) {
				swap(fromIndex, toIndex);
			}
			return;
		}
		sortRange(fromIndex, toIndex);
	}

	private final void sortRange(int start, int end) {
		if (end <= start) {
			return;
		}
		// the pivot is moved to the end of the range
		int middle = (start + end) / 2;
		// The pivot stays at index end during partitioning, so every compare against end sees the
		// pivot.
		if (middle != end) {
			swap(middle, end);
		}
		// move the elements equal to the pivot just before the pivot
		int equalStart = end;
		int i = start;
		// Elements equal to the pivot are gathered into equalStart..end, so compare must return
		// exactly 0 for equal items; the partition then sees only strictly smaller or larger ones.
		while (i < equalStart) {
			if (compare(i, end) == 0) {
				equalStart--;
				swap(i, equalStart);
				continue;
			}
			i++;
		}
		int ipv = start - 1;
		int jpv = equalStart;
		while (true) {
			if (++ipv < equalStart && compare(ipv, end) <= 0) {
				continue;
			}
			while (jpv > 0) {
				jpv--;
				if (compare(jpv, end) < 0) {
					break;
				}
			}
			// When the scans cross, the equal block is swapped to start at ipv, and only the parts
			// strictly before and after it are sorted further.
			if (ipv >= jpv) {
				// put the pivot and its equal elements in the middle
				int k = ipv;
				while (equalStart <= end) {
					swap(k++, equalStart++);
				}
				sortRange(start, ipv - 1);
				sortRange(k, end);
				return;
			}
			swap(ipv, jpv);
		}
	}

	/**
	 * Compare two indices.
	 * 
	 * @param index1
	 *            The first index
	 * @param index2
	 *            The second index.
	 * @return a negative integer, 0 or a positive integer as the first
	 *         argument is less than, equal to, or greater than the second.
	 */
	protected abstract int compare(int index1, int index2);

	/**
	 * Swaps two indices.
	 * 
	 * @param index1
	 *            The first index
	 * @param index2
	 *            The second index.
	 */
	protected abstract void swap(int index1, int index2);

}
