package ilog.views.eclipse.graphlayout.runtime.recursive;

/**
 * Layout modes of an IlvRecursiveMultipleLayout.
 */
final class RLayoutModes {
    /**
     * The reference layout mode.
     */
    public final static int       REFERENCE_LAYOUT_MODE        = 0;

    /**
     * The internal provider mode.
     */
    public final static int       INTERNAL_PROVIDER_MODE       = 1;

    /**
     * The specified provider mode.
     */
    public final static int       SPECIFIED_PROVIDER_MODE      = 2;

    /**
     * @param mode the layout mode
     * @return String value of the specified layout mode.
     */
    public static String toString(int mode){
        // This is the inverse of valueOf. Any int other than 0, 1 or 2 throws
        // IllegalArgumentException rather than returning a default.
        switch (mode) {
        case REFERENCE_LAYOUT_MODE:
            return "REFERENCE_LAYOUT_MODE";
        case INTERNAL_PROVIDER_MODE:
            return "INTERNAL_PROVIDER_MODE";
        case SPECIFIED_PROVIDER_MODE:
            return "SPECIFIED_PROVIDER_MODE";
        default: 
            throw new IllegalArgumentException("Wrong layout mode "+mode);
        }
    }

    /**
     * @param name the name of the layout mode
     * @return the layout mode associated to the specified name
     */
    public static int valueOf(String name){
        // Matching is exact and case-sensitive, and a null name throws NullPointerException. For
        // any valid mode, valueOf(toString(mode)) returns the same mode.
        if (name.equals("REFERENCE_LAYOUT_MODE"))
            return REFERENCE_LAYOUT_MODE;
        else if (name.equals("INTERNAL_PROVIDER_MODE"))
            return INTERNAL_PROVIDER_MODE;
        else if (name.equals("SPECIFIED_PROVIDER_MODE"))
            return SPECIFIED_PROVIDER_MODE;
        else
            throw new IllegalArgumentException("Wrong layout mode "+name);
    }
}
