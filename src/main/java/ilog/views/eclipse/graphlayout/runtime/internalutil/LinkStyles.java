package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * This file defines the ILOG Views Eclipse GraphLayout Runtime's link styles.
 * 
 */

public final class LinkStyles {

	/**
	 * This constant indicates that the links should not be reshaped.
	 * 
	 */
	public static final int NO_RESHAPE_STYLE = 0;

	/**
	 * This constant indicates that the links between the nodes should be
	 * straight lines.
	 */
	public static final int STRAIGHT_LINE_STYLE = 1;

	/**
	 * This constant indicates that the links between the nodes should be
	 * orthogonal.
	 */
	public static final int ORTHOGONAL_STYLE = 2;

	/**
	 * This constant indicates that the links between the nodes should be
	 * polylines.
	 */
	public static final int POLYLINE_STYLE = 3;

	/**
	 * This constant indicates that the links between the nodes should be
	 * direct lines.
	 */
	public static final int DIRECT_STYLE = 4;

	/**
	 * This constant indicates that the links between the nodes should be
	 * orthogonal with two bends.
	 */
	public static final int TWO_BENDS_ORTHOGONAL_STYLE = 5;

	/**
	 * This constant indicates that the links between the nodes should be
	 * orthogonal with three bends.
	 */
	public static final int THREE_BENDS_ORTHOGONAL_STYLE = 6;

	/**
	 * This constant indicates that the links between the nodes have
	 * mixed styles.
	 */
	public static final int MIXED_STYLE = 99;

	/**
	 * Returns a String value corresponding to the declared constants above.
	 * @param style The link style constant.
	 * @return A String value.
	 * @see #valueOf
	 */
	public static String toString(int style) {
	    // Inverse of valueOf: each name returned here is accepted there, so converting a constant
	    // to a name and back gives the same value. Any int other than the eight constants, for
	    // example 7 or 98, throws instead of falling back to a default.
	    switch (style) {
	    case NO_RESHAPE_STYLE:
		return "NO_RESHAPE_STYLE";
	    case STRAIGHT_LINE_STYLE:
		return "STRAIGHT_LINE_STYLE";
	    case ORTHOGONAL_STYLE:
		return "ORTHOGONAL_STYLE";
	    case POLYLINE_STYLE:
		return "POLYLINE_STYLE";
	    case DIRECT_STYLE:
		return "DIRECT_STYLE";
	    case TWO_BENDS_ORTHOGONAL_STYLE:
		return "TWO_BENDS_ORTHOGONAL_STYLE";
	    case THREE_BENDS_ORTHOGONAL_STYLE:
		return "THREE_BENDS_ORTHOGONAL_STYLE";
	    case MIXED_STYLE:
		return "MIXED_STYLE";
	    default:
		throw new IllegalArgumentException("Wrong link style");
	    }
	}

	/**
	 * Returns a link style constant corresponding to the specified String
	 * value.
	 * @param s The required String value.
	 * @return A link style constant.
	 * @see #toString
	 */
	public static int valueOf(String s) {
	    // Matching is exact and case-sensitive against the constant names, so "orthogonal_style"
	    // is rejected. A null argument fails in equals with a NullPointerException, not the
	    // IllegalArgumentException below.
	    if (s.equals("NO_RESHAPE_STYLE"))
		return NO_RESHAPE_STYLE;
	    if (s.equals("STRAIGHT_LINE_STYLE"))
		return STRAIGHT_LINE_STYLE;
	    if (s.equals("ORTHOGONAL_STYLE"))
		return ORTHOGONAL_STYLE;
	    if (s.equals("POLYLINE_STYLE"))
		return POLYLINE_STYLE;
	    if (s.equals("DIRECT_STYLE"))
		return DIRECT_STYLE;
	    if (s.equals("TWO_BENDS_ORTHOGONAL_STYLE"))
		return TWO_BENDS_ORTHOGONAL_STYLE;
	    if (s.equals("THREE_BENDS_ORTHOGONAL_STYLE"))
		return THREE_BENDS_ORTHOGONAL_STYLE;
	    if (s.equals("MIXED_STYLE"))
		return MIXED_STYLE;

	    // Unknown names throw rather than mapping to NO_RESHAPE_STYLE.
	    throw new IllegalArgumentException("Wrong link style");
	}
}
