package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * The coordinates modes available for the layouts.
 * <p>
 * The coordinates mode can be <code>VIEW_COORDINATES</code>, <code>MANAGER_COORDINATES</code> or <code>INVERSE_VIEW_COORDINATES</code>:
 * <ul>
 * <li>The view coordinates mode meant that the location of the nodes 
 * and link connection points are taken with the view transformer parameter taking into account.
 * <li>The manager coordinates mode meant that the location of the nodes 
 * and link connection points are taken without the view transformer parameter taking into account.
 * <li>The inverse view coordinates mode meant that the location of the nodes 
 * and link connection points are transformed with the inverse of the view transformer.
 * </ul>
 * 
 */
public final class CoordinatesModes {
	/**
	 * The INVERSE_VIEW_COORDINATES makes the location of the nodes and link 
	 * connection points transformed with the inverse of the view transformer.
	 */
	public static final int INVERSE_VIEW_COORDINATES = 0;
	/**
	 * The MANAGER_COORDINATES makes the location of the nodes and link 
	 * connection points taken with the view transformer parameter not taking 
	 * into account.
	 */
	public static final int MANAGER_COORDINATES = 1;
	/**
	 * The VIEW_COORDINATES makes the location of the nodes and link 
	 * connection points taken with the view transformer parameter taking into 
	 * account.
	 */
	public static final int VIEW_COORDINATES = 2;

	/**
	 * Returns the String value for a coordinates mode.
	 * @param mode an int containing a coordinates mode.
	 * @exception IllegalArgumentException if the int is not a valid
	 *   coordinates mode.
	 * @return the String value for a coordinates mode
	 */
	public static String toString(int mode) {
		// Must stay in the same order as modeIntegers; the name at index i belongs to the value at
		// index i.
		String Strings[] =
			{
				"INVERSE_VIEW_COORDINATES",
				"MANAGER_COORDINATES",
				"VIEW_COORDINATES" };
		// Built from the constants, so a change in a constant's value needs no edit here. Only the
		// order must keep matching the names.
		int modeIntegers[] = {
			INVERSE_VIEW_COORDINATES,
			MANAGER_COORDINATES,
			VIEW_COORDINATES };
		// A linear search keeps this correct even if the constants stop being 0, 1 and 2.
		for (int i = 0; i < modeIntegers.length; i++) {
			if (mode == modeIntegers[i]) {
				return Strings[i];
			}
		}
		// Any value other than the three modes lands here.
		throw new IllegalArgumentException("Wrong coordinates mode");
	}

	/**
	 * Returns the coordinates mode corresponding to the given String.
	 * @param Strings a String representing a coordinates mode
	 * @exception IllegalArgumentException if the String is not a valid
	 *   coordinates mode.
	 * @return the corresponding int value for a coordinates mode
	 * @see #toString(int)
	 */
	public static int valueOf(String Strings) {
		// Exact, case-sensitive match; null throws NullPointerException. For every valid mode m,
		// valueOf(toString(m)) returns m.
		if (Strings.equals("INVERSE_VIEW_COORDINATES")) {
			return INVERSE_VIEW_COORDINATES;
		} else if (Strings.equals("MANAGER_COORDINATES")) {
			return MANAGER_COORDINATES;
		} else if (Strings.equals("VIEW_COORDINATES")) {
			return VIEW_COORDINATES;
		} else
			throw new IllegalArgumentException("Wrong coordinates mode");
	}
}
