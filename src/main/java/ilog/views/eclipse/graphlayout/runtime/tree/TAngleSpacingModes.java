package ilog.views.eclipse.graphlayout.runtime.tree;

/**
 * This class only contains a few constants defining the various modes that an
 * angle spacing can be in.
 */
final class TAngleSpacingModes {
    /**
     * toString and valueOf must stay mirror images, since a name written by one is parsed back by
     * the other.
     */
    public static final int REGULAR = 0;

    public static final int FAST_PROPORTIONAL = 1;

    public static final int PROPORTIONAL = 2;

    /**
     * Returns a string describing this angle spacing.
     */
    public static String toString(int mode) {
        // An unknown mode throws IllegalArgumentException instead of mapping to a default.
        switch (mode) {
        case REGULAR:
            return "REGULAR";
        case FAST_PROPORTIONAL:
            return "FAST_PROPORTIONAL";
        case PROPORTIONAL:
            return "PROPORTIONAL";
        default:
            throw new IllegalArgumentException("Wrong angle spacing "+mode);
        }
    }

    /**
     * Returns the angle spacing mode represented by the string.
     */
    public static int valueOf(String mode) {
        // Matching is exact and case-sensitive. A null string throws NullPointerException from
        // equals.
        if (mode.equals("REGULAR"))
            return REGULAR;
        if (mode.equals("FAST_PROPORTIONAL"))
            return FAST_PROPORTIONAL;
        if (mode.equals("PROPORTIONAL"))
            return PROPORTIONAL;
        throw new IllegalArgumentException("Wrong angle spacing "+mode);
    }
}
