package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * Adds reshape modes 4 to 6 on top of ConnectionPointModes; names and values not listed here are
 * resolved by ConnectionPointModes.
 */
public final class ReshapeModes
	extends
	ConnectionPointModes {

	/**
	 * The shape of the line will keep the same type (ie, straight lines will
	 * remains straight lines and orthogonal lines will remain orthogonal
	 * lines).
	 * <p>
	 * This apply only to non-polylines.
	 */
	public static final int	FIXED_SHAPE_TYPE_MODE			= 0x4;

	/**
	 * The numbers of points describing the extremities of the line may change,
	 * but the points must remain on the extremities of each node sides.
	 * <p>
	 * For example, if the points of the original line are on the north side of
	 * the source and on the south side of the destination, the points of the
	 * reshaped line may be on the east or the west side of the corresponding
	 * extremity. The points may not be on the south or on the north side,
	 * because one of the sides of each node is shared. So, for example, you
	 * might have not more than 3 points at each extremity, or at least 1.
	 */
	public static final int	FIXED_NODE_SIDES_MODE			= 0x5;

	/**
	 * Connection point may not be added or removed, only their position may
	 * change.
	 * <p>
	 * This works with both polyline and non polylines.
	 */
	public static final int	FIXED_CONNECTION_POINTS_MODE	= 0x6;

	/**
	 * Gets a textual description of the passed in mode.
	 * 
	 * @param i
	 *            The mode.
	 * @return A textual description of the passed in mode.
	 * @exception IllegalArgumentException
	 *                If the passed in mode is not one of the defined modes.
	 */
	public static String toString(int i) {
		switch (i) {
			// These cases are checked first, so a value here takes precedence over the same value
			// in ConnectionPointModes.
			case FIXED_SHAPE_TYPE_MODE:
				return "FIXED_SHAPE_TYPE_MODE";
			case FIXED_NODE_SIDES_MODE:
				return "FIXED_NODE_SIDES_MODE";
			case FIXED_CONNECTION_POINTS_MODE:
				return "FIXED_CONNECTION_POINTS_MODE";
		}
		// Any other value, including an unknown one, is left to ConnectionPointModes.toString.
		return ConnectionPointModes.toString(i);
	}

	/**
	 * Converts a textual description of a mode to its integer value.
	 * <p>
	 * If the specified string argument isn't exactly the string returned by
	 * {@link #toString(int)} when calling with one of the mode value, an
	 * IllegalArgumentException is thrown.
	 * 
	 * @param s
	 *            The textual description of the mode.
	 * @return The mode integer value.
	 * @exception IllegalArgumentException
	 *                If the passed in string doesn't match with one of the
	 *                modes.
	 */
	public static int valueOf(String s) {
		// s must not be null. toString and valueOf must map the same names and values so they
		// round-trip.
		if (s.equals("FIXED_SHAPE_TYPE_MODE")) {
			return FIXED_SHAPE_TYPE_MODE;
		}
		if (s.equals("FIXED_NODE_SIDES_MODE")) {
			return FIXED_NODE_SIDES_MODE;
		}
		if (s.equals("FIXED_CONNECTION_POINTS_MODE")) {
			return FIXED_CONNECTION_POINTS_MODE;
		}
		// Unmatched names are passed on to ConnectionPointModes.valueOf.
		return ConnectionPointModes.valueOf(s);

	}

}
