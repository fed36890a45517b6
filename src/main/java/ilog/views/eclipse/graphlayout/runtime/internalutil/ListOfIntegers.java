/*
 * Stores ints in an array that grows on demand, with a separate count of appended values. get and
 * set reach any slot of the array, while getFirstIndex, length and duplicate look only at the
 * first length values. The four intersection indices are plain fields that callers set and read,
 * and duplicate copies them along with the values.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.io.Serializable;

/**
 * A growable list of int values. It also keeps the begin and end indices of
 * the forward and backward intersections of two cycles when it holds their
 * common nodes.
 */
public class ListOfIntegers implements Serializable {
	/**
	 * The index returned by getFirstIndex for a value that is not in the list.
	 */
	private static final int NOT_FOUND = -317;

	private int[] values;
	private int length;
	private int forwardBeginInters;
	private int forwardEndInters;
	private int backwardBeginInters;
	private int backwardEndInters;

	/**
	 * A capacity of 0 is allowed, since append grows the array before writing. A negative capacity
	 * makes the array creation throw NegativeArraySizeException.
	 */
	public ListOfIntegers(int capacity) {
		values = new int[capacity];
	}

	public final void append(int value) {
		if (length == values.length) {
			// Growing to 2n+1 also works from an empty array: capacity 0 becomes 1, then 3, then
			// 7.
			int[] v = new int[2 * values.length + 1];
			System.arraycopy(values, 0, v, 0, length);
			values = v;
		}
		values[length++] = value;
	}

	/**
	 * Returns the value at the index. Any index below the capacity can be read,
	 * also past the appended values, where unset values are 0.
	 */
	public final int get(int index) {
		return values[index];
	}

	/**
	 * Sets the value at the index. Any index below the capacity can be set.
	 */
	public final void set(int index, int value) {
		values[index] = value;
	}

	/**
	 * Returns the index of the first appended value.
	 */
	public final int getBegin() {
		return 0;
	}

	/**
	 * Returns the index of the last appended value.
	 */
	public final int getEnd() {
		// On an empty list this is -1, so a loop from getBegin to getEnd runs zero times.
		return length - 1;
	}

	public final int getFirst() {
		// Does not check length, so on an empty list it returns whatever slot 0 holds.
		return get(0);
	}

	/**
	 * Returns the index of the first occurrence of the value, or -317 if the
	 * value is not in the list.
	 */
	public final int getFirstIndex(int value) {
		for (int i = 0; i < length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return NOT_FOUND;
	}

	public final int length() {
		return length;
	}

	public final boolean isEmpty() {
		return length == 0;
	}

	public final void deleteAll() {
		// Only resets the count. The old values stay in the array and can still be read with get,
		// and the intersection indices are kept.
		length = 0;
	}

	public final void clear() {
		deleteAll();
	}

	public final ListOfIntegers duplicate() {
		// The copy gets the same capacity, but only the first length values are copied, so slots
		// past them are 0 in the copy.
		ListOfIntegers copy = new ListOfIntegers(values.length);
		System.arraycopy(values, 0, copy.values, 0, length);
		copy.length = length;
		copy.forwardBeginInters = forwardBeginInters;
		copy.forwardEndInters = forwardEndInters;
		copy.backwardBeginInters = backwardBeginInters;
		copy.backwardEndInters = backwardEndInters;
		return copy;
	}

	public final void setForwardBeginInters(int index) {
		forwardBeginInters = index;
	}

	public final int getForwardBeginInters() {
		return forwardBeginInters;
	}

	public final void setForwardEndInters(int index) {
		forwardEndInters = index;
	}

	public final int getForwardEndInters() {
		return forwardEndInters;
	}

	public final void setBackwardBeginInters(int index) {
		backwardBeginInters = index;
	}

	public final int getBackwardBeginInters() {
		return backwardBeginInters;
	}

	public final void setBackwardEndInters(int index) {
		backwardEndInters = index;
	}

	public final int getBackwardEndInters() {
		return backwardEndInters;
	}
}
