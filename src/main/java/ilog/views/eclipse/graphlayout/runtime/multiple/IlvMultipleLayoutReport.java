package ilog.views.eclipse.graphlayout.runtime.multiple;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;

/**
 * This class contains a report returned by a <code>IlvMultipleLayout</code>
 * algorithm.
 */
public class IlvMultipleLayoutReport extends IlvGraphLayoutReport {

    /**
     * The report of the first graph layout.
     */
    IlvGraphLayoutReport firstGraphLayoutReport;
    
    /**
     * The report of the second graph layout.
     */
    IlvGraphLayoutReport secondGraphLayoutReport;
    
    /**
     * The report of the label layout.
     */
    IlvLabelLayoutReport labelLayoutReport;
    
    /**
     * Constructor.
     */
    protected IlvMultipleLayoutReport() {
    }
    
    /**
     * Returns the report of the first graph layout algorithm.
     * @return  the report of the first graph layout algorithm.
     */
    public IlvGraphLayoutReport getFirstGraphLayoutReport() {
        // The report fields are package-private and have no setters here, so only classes of this
        // package fill them. Each getter returns null until its field is set.
        return firstGraphLayoutReport;
    }
    
    /**
     * Returns the report of the second graph layout algorithm.
     * @return  the report of the second graph layout algorithm.
     */
    public IlvGraphLayoutReport getSecondGraphLayoutReport() {
        // This is null when the second layout's report was never stored.
        return secondGraphLayoutReport;
    }
    
    /**
     * Returns the report of the label layout algorithm.
     * @return  the report of the label layout algorithm.
     */
    public IlvLabelLayoutReport getLabelLayoutReport() {
        // This is null when the label layout's report was never stored.
        return labelLayoutReport;
    }
}
