package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;

/**
 * Report from the execution of an {@link IlvRecursiveLayout}.
 * <p>
 * This report is derived from the base class
 * {@link ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport}.
 * In addition to the generic statuses of the parent class, an instance of this
 * class also reports the layout that is currently running.
 */
public class IlvRecursiveLayoutReport extends IlvGraphLayoutReport
{
    /**
     * Create a (generic) report of a recursive layout.
     */
    protected IlvRecursiveLayoutReport()
    {
    }

    /**
     * Return the layout that is currently used by a running recursive layout.
     * @return The layout instance currently executed by the recursive layout.
     */
    public IlvGraphLayout getCurrentlyRunningLayout()
    {
        return currentlyRunningLayout;
    }
    
    /**
     * Package-private, so only code in this package updates the running layout while a recursive
     * layout executes.
     */
    void setCurrentlyRunningLayout(IlvGraphLayout layout)
    {
        currentlyRunningLayout = layout;
    }
    
    /**
     * Nothing here resets this field. It holds the last layout set, or null if none was set.
     */
    IlvGraphLayout currentlyRunningLayout;
}
