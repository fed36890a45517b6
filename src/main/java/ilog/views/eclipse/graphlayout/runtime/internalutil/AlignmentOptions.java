package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * Alignment options available for the layouts.
 * 
 */
public final class AlignmentOptions {
	/**
	 * No alignment specified
	 */
	public static final int UNSPECIFIED = -1;
	/**
	 * The item is centered relative to its container
	 */
	public static final int CENTER = 0;
	/**
	 * The item is aligned on the left of its container
	 */
	public static final int LEFT = 1;
	/**
	 * The item is aligned on the right of its container
	 */
	public static final int RIGHT = 2;
	/**
	 * The item is aligned on the top of its container
	 */
	public static final int TOP = 3;
	/**
	 * The item is aligned on the bottom of its container
	 */
	public static final int BOTTOM = 4;
	/**
	 * The item is on the border of its container, in the center (only one
	 * label)
	 */
	public static final int BORDER_CENTER = 5;
	/**
	 * The item is on the border of its container, on the east (only one label)
	 */
	public static final int EAST = 6;
	/**
	 * The item is on the border of its container, on the west (only one label)
	 */
	public static final int WEST = 7;
	/**
	 * The item is on the border of its container, on the north (only one label)
	 */
	public static final int NORTH = 8;
	/**
	 * The item is on the border of its container, on the south (only one label)
	 */
	public static final int SOUTH = 9;
	/**
	 * The item is aligned on its container, tip over around the anchor point,
	 * the browser decides on which side
	 */
	public static final int TIP_OVER = 10;
	/**
	 * The item is aligned on its container, tip over around the anchor point,
	 * the browser decides on which side, it is considered to be part of a
	 * group.
	 */
	public static final int TIP_OVER_BOTH_SIDES = 11;
	/**
	 * The item is aligned on its container, tip over around the anchor point,
	 * the browser decides on which side
	 */
	public static final int TIP_OVER_WEST = 12;
	/**
	 * The item is aligned on its container, tip over around the anchor point,
	 * and is located on one side considering its neighborhood. In case this is
	 * not possible, it takes the other side.
	 */
	public static final int TIP_OVER_EAST_WEST = 13;
	/**
	 * The item is aligned on its container. Overlapping is minimized around
	 * the node on the right, considering the right side as the outside border
	 * of the diagram, if there is one on the right side of the container, or
	 * the right side of the layout considering neighbor containers if not.
	 */
	public static final int EAST_NEIGHBOR = 14;
	/**
	 * The item is aligned on its container. Overlapping is minimized around
	 * the node on the right, considering the right side as the outside border
	 * of the diagram, if there is one on the right side of the container, or
	 * the left side of the layout considering neighbor containers if not.
	 */
	public static final int WEST_NEIGHBOR = 15;
	/**
	 * The item is aligned on its container, tip over around the anchor
	 * point,the browser decides on which side, it is considered to be part of
	 * a group. This is the same as TIP_OVER_BOTH_SIDES, but the associated
	 * labels are then used to adjust their overlapping.
	 */
	public static final int TIP_OVER_ASSOCIATE_BOTH_SIDES = 16;
	/**
	 * The item is aligned on its container, tip over around the anchor point.
	 * The browser decides whether the item should be placed on the left or on
	 * the right side.
	 * The associate labels are then used to adjust their overlapping and thus 
	 * the right side is privileged.
	 */
	public static final int TIP_OVER_ASSOCIATE_EAST = 17;
	/**
	 * The item is aligned on its container, tip over around the anchor point.
	 * The browser decides whether the item should be placed on the left or on
	 * the left side.
	 * The associate labels are then used to adjust their overlapping and thus 
	 * the left side is privileged
	 */
	public static final int TIP_OVER_ASSOCIATE_WEST = 18;
	/**
	 * For internal use only. Indicates that the element has several alignment
	 * options, in case of group for instance. Same value as {@link #MIXED}.
	 */
	public static final int MIXED_STYLE = 99;
	/**
	 * For internal use only. Indicates that the element has several alignment
	 * options, in case of group for instance.
	 */
	public static final int MIXED = 99;

	/**
	 * Returns the alignment option
	 * @param alignment an alignment option.
	 * @exception IllegalArgumentException if the argument is not a valid 
	 *   alignment option.
	 * @return the alignment option as String.
	 */
	public static String toString(int alignment) {
		// Names and values form two parallel tables: the name at index i belongs to the value at
		// index i. An entry added to one must go at the same position in the other. Both tables
		// hold 21 entries.
		String Strings[] = {
			"UNSPECIFIED",
			"CENTER",
			"LEFT",
			"RIGHT",
			"TOP",
			"BOTTOM",
			"BORDER_CENTER",
			"EAST",
			"WEST",
			"NORTH",
			"SOUTH",
			"TIP_OVER",
			"TIP_OVER_BOTH_SIDES",
			"TIP_OVER_WEST",
			"TIP_OVER_EAST_WEST",
			"EAST_NEIGHBOR",
			"WEST_NEIGHBOR",
			"TIP_OVER_ASSOCIATE_BOTH_SIDES",
			"TIP_OVER_ASSOCIATE_EAST",
			"TIP_OVER_ASSOCIATE_WEST",
			"MIXED"
		};
		// These are literals, not the constants, so they must follow any change to the constants
		// above. MIXED and MIXED_STYLE share 99, so one entry covers both and it prints as
		// "MIXED".
		int alIntegers[] = {
			-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 99
		};
		// A linear search is used because the values are not a contiguous range: -1 comes first
		// and 99 jumps past 18.
		for (int i = 0; i < alIntegers.length; i++) {
			if (alignment == alIntegers[i])
				return Strings[i];
		}
		// Any value outside the table, including 19 to 98, is rejected rather than mapped to
		// UNSPECIFIED.
		throw new IllegalArgumentException("Wrong alignment option: "
			+ alignment);
	}

	/**
	 * Returns the alignment option as an int.
	 * @param Strings an alignment option as String.
	 * @exception IllegalArgumentException if the argument is not a valid
	 *   alignment option.
	 * @return the alignment option as int.
	 */
	public static int valueOf(String Strings) {
		// Matching is exact and case-sensitive, and a null argument throws NullPointerException at
		// the first equals call. The order of the tests has no effect since every name is
		// distinct. Both "MIXED" and "MIXED_STYLE" give 99, so valueOf followed by toString turns
		// "MIXED_STYLE" into "MIXED".
		if (Strings.equals("UNSPECIFIED"))
			return -1;
		else if (Strings.equals("CENTER"))
			return 0;
		else if (Strings.equals("LEFT"))
			return 1;
		else if (Strings.equals("RIGHT"))
			return 2;
		else if (Strings.equals("TOP"))
			return 3;
		else if (Strings.equals("BOTTOM"))
			return 4;
		else if (Strings.equals("MIXED"))
			return 99;
		else if (Strings.equals("MIXED_STYLE"))
			return 99;
		else if (Strings.equals("BORDER_CENTER"))
			return 5;
		else if (Strings.equals("EAST"))
			return 6;
		else if (Strings.equals("WEST"))
			return 7;
		else if (Strings.equals("NORTH"))
			return 8;
		else if (Strings.equals("SOUTH"))
			return 9;
		else if (Strings.equals("TIP_OVER"))
			return 10;
		else if (Strings.equals("TIP_OVER_WEST"))
			return 12;
		else if (Strings.equals("TIP_OVER_EAST_WEST"))
			return 13;
		else if (Strings.equals("TIP_OVER_BOTH_SIDES"))
			return 11;
		else if (Strings.equals("EAST_NEIGHBOR"))
			return 14;
		else if (Strings.equals("WEST_NEIGHBOR"))
			return 15;
		else if (Strings.equals("TIP_OVER_ASSOCIATE_BOTH_SIDES"))
			return 16;
		else if (Strings.equals("TIP_OVER_ASSOCIATE_EAST"))
			return 17;
		else if (Strings.equals("TIP_OVER_ASSOCIATE_WEST"))
			return 18;
		else {
			// Unknown names throw instead of falling back to UNSPECIFIED, so callers reading
			// stored names must be ready for this exception.
			throw new IllegalArgumentException("Wrong alignment option: "
				+ Strings);
		}
	}
}
