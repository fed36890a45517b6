package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Holds one int per level, indexed by numID. IDs must be below the level count taken at
 * construction.
 */
final class HIntLevelMarker
{
    // The value of each level, in an array parallel to the list of levels
    // in the owner graph.
    private int[] values;

    HIntLevelMarker(HGraph graph)
    {
        int count = graph.getLevelCount();
        values = new int[count];
        graph.clearLevels();
    }

    void clear()
    {
        // After clear, getValue and addValue throw NullPointerException.
        values = null;
    }

    /**
     * Returns the value of a level.
     * @param member The level.
     * @return The value of the level.
     */
    int getValue(HLevel member)
    {
        return values[member.getNumID()];
    }

    /**
     * Adds an amount to the value of a level.
     * @param member The level.
     * @param value The amount to add.
     */
    void addValue(HLevel member, int value)
    {
        values[member.getNumID()] += value;
    }
}
