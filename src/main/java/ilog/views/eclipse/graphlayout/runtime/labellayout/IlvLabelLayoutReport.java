/*
 * Holds the outcome of one label layout run: a status code from the constants below, start and end
 * times whose difference is the layout time, and a completion percentage. The time and percentage
 * setters are package-private, so only code in this package fills them in. The code can be set and
 * read publicly and turned into text with codeToString.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.io.Serializable;

/**
 * A report describing the result of a label layout.
 */
public class IlvLabelLayoutReport
    implements Serializable
{
    // Status codes for layouts
    public static final int INITIAL_CODE = 0;
    /**
     * Values 2 and 3 are not defined as codes; codeToString reports them as an unknown code.
     */
    public static final int NO_LABELS = 1;
    public static final int NOT_NEEDED = 4;
    public static final int LAYOUT_DONE = 5;
    public static final int STOPPED_AND_VALID = 6;
    public static final int STOPPED_AND_INVALID = 7;
    public static final int LAYOUT_STARTED = 8;
    public static final int LAYOUT_FINISHED = 9;
    public static final int EXCEPTION_DURING_LAYOUT = 10;
    /**
     * Equals the highest defined code, EXCEPTION_DURING_LAYOUT.
     */
    public static final int GREATEST_CODE = 10;

    // Layout information
    private int code = INITIAL_CODE;
    private long startTime = 0;
    private long endTime = 0;

    private int percentageComplete = 0;

    protected IlvLabelLayoutReport()
    {
    }

    final void setStartTime(long time)
    {
        startTime = time;
    }

    final long getStartTime()
    {
        return startTime;
    }

    final void setEndTime(long time)
    {
        endTime = time;
    }

    /**
     * Returns the time elapsed between the start and the end of the layout.
     */
    public long getLayoutTime()
    {
        // For example, a start of 1000 and an end of 1250 give 250. Before setEndTime is called,
        // endTime is still 0 and is subtracted as such.
        return endTime - startTime;
    }

    final void  setPercentageComplete(int percent)
    {
        percentageComplete=percent;
    }

    public int getPercentageComplete()
    {
        return percentageComplete;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Translates the argument, not the stored code. The numeric case labels match the status
     * constants above, and any other value yields "unknown code" followed by the number.
     */
    public String codeToString(int code)
    {
        switch(code)
        {
            case 0:return "layout not yet called";
            case 1:return "layout not done (no labels)";
            case 4:return "layout not needed";
            case 5:return "layout done";
            case 6: return "layout stopped with valid result";
            case 7: return "layout stopped with invalid result";
            case 8: return "layout started";
            case 9: return "layout finished";
            case 10: return "exception during layout";
          default:return "unknown code "+code;
        }
    }
}
