package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * Mode constants and name conversion for connection point movement. toString and valueOf must stay
 * inverse: every value named in one must be accepted by the other.
 */
public final class MovementModes
	extends
	ConnectionPointModes {

	/**
	 * Only X coordinate may change for the connection point.
	 */
	public static final int	FIXED_IN_X_MODE			= 0x1;

	/**
	 * Only Y coordinate may change for the connection point.
	 */
	public static final int	FIXED_IN_Y_MODE			= 0x2;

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
		// Unlike ReshapeModes, this does not fall back to ConnectionPointModes; any value not
		// listed throws.
		switch (i) {
			case 0:
				return "FREE_MODE";
			case FIXED_IN_X_MODE:
				return "FIXED_IN_X_MODE";
			case FIXED_IN_Y_MODE:
				return "FIXED_IN_Y_MODE";
			// 3 is FIXED_IN_X_MODE | FIXED_IN_Y_MODE.
			case 3:
				return "FIXED_MODE";
			case 99:
				return "MIXED_MODE";
		}
		throw new IllegalArgumentException("Wrong mode");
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
		// s must not be null, since s.equals is called before any match. Matching is exact and
		// case-sensitive.
		if (s.equals("FREE_MODE")) {
			return 0;
		}
		if (s.equals("FIXED_IN_X_MODE")) {
			return FIXED_IN_X_MODE;
		}
		if (s.equals("FIXED_IN_Y_MODE")) {
			return FIXED_IN_Y_MODE;
		}
		if (s.equals("FIXED_MODE")) {
			return 3;
		}
		if (s.equals("MIXED_MODE")) {
			return 99;
		}
		throw new IllegalArgumentException("Wrong mode");

	}
}
