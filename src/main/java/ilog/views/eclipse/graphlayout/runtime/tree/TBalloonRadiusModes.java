package ilog.views.eclipse.graphlayout.runtime.tree;

/**
 * Modes controlling how to distribute children around their parents.
 */
final class TBalloonRadiusModes
{
	/**
	 * Represents a mode where the radius of siblings subtrees may vary, even among leaves.
	 */
	public static final int VARIABLE_RADIUS = 0;
	
	/**
	 * Represents a mode where the radius of children subtrees may vary, but the radius of leaves is the same.
	 */
	public static final int UNIFORM_LEAVES_RADIUS = 1;
	
	/**
	 * Represents a mode where the radius of children subtrees is always the same.
	 */
	public static final int UNIFORM_RADIUS = 2;
	
	/**
	 * Represents a mode where the radius of siblings subtrees may vary, even among leaves, and 
	 * where the optimizer minimizes the  overall size of the tree.
	 */
	public static final int OPTIMIZED_VARIABLE_RADIUS = 3;
	
	/**
	 * Represents a mode where the radius of children subtrees may vary, have the same radius for 
	 * all leaves, and where the optimizer minimizes the overall size of the tree.
	 */
	public static final int OPTIMIZED_UNIFORM_LEAVES_RADIUS = 4;
	
	/**
	 * Inverse of valueOf. The values 0 to 2 are the same as the constants in TBalloon. Any other
	 * value throws IllegalArgumentException.
	 */
	public static String toString (int mode)
	{
		switch (mode)
		{
			case VARIABLE_RADIUS:
				return "VARIABLE_RADIUS";
			case UNIFORM_LEAVES_RADIUS:
				return "UNIFORM_LEAVES_RADIUS";
			case UNIFORM_RADIUS:
				return "UNIFORM_RADIUS";
			case OPTIMIZED_VARIABLE_RADIUS:
				return "OPTIMIZED_VARIABLE_RADIUS";
			case OPTIMIZED_UNIFORM_LEAVES_RADIUS:
				return "OPTIMIZED_UNIFORM_LEAVES_RADIUS";
			default:
				throw new IllegalArgumentException ("Wrong balloon radius mode " + mode);
		}
	}
	
	/**
	 * Names must match exactly, case included. An unknown name throws IllegalArgumentException,
	 * and a null name throws NullPointerException from equals.
	 */
	public static int valueOf (String name)
	{
		if (name.equals ("VARIABLE_RADIUS"))
			return VARIABLE_RADIUS;
		if (name.equals ("UNIFORM_LEAVES_RADIUS"))
			return UNIFORM_LEAVES_RADIUS;
		if (name.equals ("UNIFORM_RADIUS"))
			return UNIFORM_RADIUS;
		if (name.equals ("OPTIMIZED_VARIABLE_RADIUS"))
			return OPTIMIZED_VARIABLE_RADIUS;
		if (name.equals ("OPTIMIZED_UNIFORM_LEAVES_RADIUS"))
			return OPTIMIZED_UNIFORM_LEAVES_RADIUS;
		throw new IllegalArgumentException ("Wrong balloon radius mode " + name);
	}

}
