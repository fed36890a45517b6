/*
 * Converts direction codes to and from display names such as "TopLeft". toString uses two parallel
 * tables and valueOf uses a chain of string tests. An unknown code or name raises
 * IllegalArgumentException.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * The directions available for the layouts.
 * <p>
 * This class provides utility methods to convert <code>int</code> values containing
 * direction options to/from <code>String</code>.
 * 
 */
public final class DirectionOptions {
	public static String toString(int option) {
		String directions[] = {
			"BadPosition",
			"Left",
			"Right",
			"Top",
			"Bottom",
			"TopLeft",
			"TopRight",
			"BottomLeft",
			"BottomRight",
			"Center",
			"HorizontalCenter",
			"VerticalCenter",
			"Horizontal",
			"Vertical" };
		// Entry i pairs with directions[i], so both arrays must keep the same length and order.
		// Corner codes are sums of side codes, e.g. TopLeft 5 = Top 4 + Left 1, and Horizontal 96
		// = 32 + 64.
		int direction_values[] = { 0, 1, 2, 4, 8, 5, 6, 9, 10, 16, 32, 64, 96, 128 };
		for (int i = 0; i < direction_values.length; i++) {
			if (option == direction_values[i])
				return directions[i];
		}
		throw new IllegalArgumentException(
			"Wrong direction option: " + option);
	}

	/**
	 * Must stay the inverse of toString, e.g. "BottomRight" gives 10 and toString(10) gives
	 * "BottomRight" back.
	 */
	public static int valueOf(String s) {
		if (s.equals("BadPosition"))
			return 0;
		else if (s.equals("Left"))
			return 1;
		else if (s.equals("Right"))
			return 2;
		else if (s.equals("Top"))
			return 4;
		else if (s.equals("Bottom"))
			return 8;
		else if (s.equals("TopLeft"))
			return 5;
		else if (s.equals("BottomLeft"))
			return 9;
		else if (s.equals("TopRight"))
			return 6;
		else if (s.equals("BottomRight"))
			return 10;
		else if (s.equals("Center"))
			return 16;
		else if (s.equals("HorizontalCenter"))
			return 32;
		else if (s.equals("VerticalCenter"))
			return 64;
		else if (s.equals("Horizontal"))
			return 96;
		else if (s.equals("Vertical"))
			return 128;
		else
			throw new IllegalArgumentException(
				"Wrong direction option: " + s);
	}
}
