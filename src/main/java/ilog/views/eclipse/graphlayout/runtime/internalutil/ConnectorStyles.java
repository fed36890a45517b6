package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * Connector styles used by the layouts.
 * 
 */
public final class ConnectorStyles {
	/**
	 * This style lets the layout choose automatically the point on the object
	 * that should be the end point of the link.
	 */
	public static final int AUTOMATIC_PINS = 0;
	/**
	 * This style places the connection point at the center of the node.
	 */
	public static final int CENTERED_PINS = 1;
	/**
	 * This style places the connection point at the intersection of the axis
	 * representing the link and the contour of the node.
	 */
	public static final int CLIPPED_PINS = 2;
	/**
	 * This style places the connection point at an evenly spaced array of
	 * points along the contour of the node.
	 */
	public static final int EVENLY_SPACED_PINS = 3;
	/**
	 * This style attaches the connection point at a fixed offset from the
	 * intersection between the axis representing the link and the contour of
	 * the node.
	 */
	public static final int FIXED_OFFSET_PINS = 4;
	/**
	 * For internal use only. Indicates that one link has several style
	 * options, in case the hypergraph* option is ON.
	 */
	public static final int MIXED_STYLE = 99;

	/**
	 * Transforms an int value containing a connector style into a String.
	 * @param style int value containing a connector style.
	 * @exception IllegalArgumentException if the argument is not a valid 
	 *   connector style.
	 * @return the connector style as String.
	 */
	public static String toString(int style) {
		// Parallel to styleToInt: the name at index i names the value at index i.
		String strings[] = {
			"AUTOMATIC_PINS",
			"CENTERED_PINS",
			"CLIPPED_PINS",
			"EVENLY_SPACED_PINS",
			"FIXED_OFFSET_PINS",
			"MIXED_STYLE"
		};
		// These literals must match the constants; 99 is MIXED_STYLE, and any value from 5 to 98
		// throws.
		int styleToInt[] = {
			0, 1, 2, 3, 4, 99
		};
		for (int i = 0; i < styleToInt.length; i++) {
			if (style == styleToInt[i])
				return strings[i];
		}
		throw new IllegalArgumentException("Wrong connector style " + style);
	}

	/**
	 * Transforms a well formed String containing a connector style into its int
	 * value.
	 * @param style String containing a connector style.
	 * @exception IllegalArgumentException if the argument is not a valid
	 *   connector style.
	 * @return the connector style as int.
	 */
	public static int valueOf(String style) {
		// Exact, case-sensitive match; a null style throws NullPointerException here.
		if (style.equals("AUTOMATIC_PINS"))
			return AUTOMATIC_PINS;
		if (style.equals("CENTERED_PINS"))
			return CENTERED_PINS;
		if (style.equals("CLIPPED_PINS"))
			return CLIPPED_PINS;
		if (style.equals("EVENLY_SPACED_PINS"))
			return EVENLY_SPACED_PINS;
		// "FIXED_OFFSET_PINTS" is also accepted and gives 4. toString always writes
		// "FIXED_OFFSET_PINS", so a round trip settles on that spelling.
		if (style.equals("FIXED_OFFSET_PINS") || style.equals("FIXED_OFFSET_PINTS"))
			return FIXED_OFFSET_PINS;
		if (style.equals("MIXED_STYLE"))
			return MIXED_STYLE;
		throw new IllegalArgumentException("Wrong connector style " + style);
	}
}
