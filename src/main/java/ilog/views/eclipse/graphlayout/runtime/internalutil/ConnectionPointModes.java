/*
 * Maps the three connection point mode codes to and from their constant names, and rejects any
 * other code or name with IllegalArgumentException.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

/**
 * The connection point modes available for the layouts.
 * 
 */
public class ConnectionPointModes {
	public static final int FREE_MODE = 0;
	public static final int FIXED_MODE = 3;
	public static final int MIXED_MODE = 99;

	public static String toString(int mode) {
		switch (mode) {
			case (FREE_MODE) :
				return "FREE_MODE";
			case (FIXED_MODE) :
				return "FIXED_MODE";
			case (MIXED_MODE) :
				return "MIXED_MODE";
			default :
				throw new IllegalArgumentException("Wrong mode");
		}
	}

	/**
	 * Matching is exact and case-sensitive, and a null argument fails on s.equals with a
	 * NullPointerException.
	 */
	public static int valueOf(String s) {
		if (s.equals("FREE_MODE"))
			return FREE_MODE;
		else if (s.equals("FIXED_MODE"))
			return FIXED_MODE;
		else if (s.equals("MIXED_MODE"))
			return MIXED_MODE;
		else
			throw new IllegalArgumentException("Wrong mode");
	}
}
