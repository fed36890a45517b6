package ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil;

/**
 * IlvLabelLayout coordinates modes class.
 *
 * This class is for internal use.
 */
public final class CoordinatesModes
{
    /**
     * Constant for the "inverse view coordinates" mode.
     */
    public static final int INVERSE_VIEW_COORDINATES = 0;

    /**
     * Constant for the "manager coordinates" mode.
     */
    public static final int MANAGER_COORDINATES = 1;

    /**
     * Constant for the "view coordinates" mode.
     */
    public static final int VIEW_COORDINATES = 2;

    /**
     * This is the inverse of valueOf. Any int other than the three constants throws
     * IllegalArgumentException.
     */
    static public String toString(int val) {
        switch(val) {
        case MANAGER_COORDINATES:
            return "MANAGER_COORDINATES";
        case VIEW_COORDINATES:
            return "VIEW_COORDINATES";
        case INVERSE_VIEW_COORDINATES:
            return "INVERSE_VIEW_COORDINATES";
        }
        throw new IllegalArgumentException("Wrong coordinates mode");
    }

    /**
     * Matching is exact and case-sensitive. A null string throws NullPointerException, and any
     * other unknown name throws IllegalArgumentException.
     */
    static public int valueOf(String s) {
        if (s.equals("INVERSE_VIEW_COORDINATES"))
            return INVERSE_VIEW_COORDINATES;
        else if (s.equals("MANAGER_COORDINATES"))
            return MANAGER_COORDINATES;
        else if (s.equals("VIEW_COORDINATES"))
            return VIEW_COORDINATES;
        throw new IllegalArgumentException("Wrong coordinates mode");
    }

}
