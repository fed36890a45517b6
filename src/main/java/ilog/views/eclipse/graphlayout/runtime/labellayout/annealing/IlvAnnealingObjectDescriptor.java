/*
 * Base record for an object taking part in the annealing search, pairing the model object with its
 * current bounds; subclasses decide whether it can move and how much it overlaps a candidate
 * rectangle.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

/**
 * Abstract representation of an object considered during the annealing algorithm.
 * 
 */
abstract class IlvAnnealingObjectDescriptor
{

    transient Object object;
    transient IlvRect bounds;

    IlvAnnealingObjectDescriptor(Object object) 
    {
        this.object = object;
    }
    
    final void setBounds(IlvRect r) 
    {
        this.bounds = r;
    }
    
    final IlvRect getBounds()
    {
        return this.bounds;
    }
    
    final Object getObject()
    {
        return this.object;
    }
    
    abstract boolean isMovable();

    /**
     * By default reports no overlap at all; subclasses override this to measure it.
     */
    double getOverlap(Object object,
                      IlvRect r,
                      double angle,
                      IlvLabelingModel model,
                      float obstacleOffset)
    {
        return 0.0d;
    }

    /**
     * By default returns the stored bounds unchanged, ignoring the model.
     */
    IlvRect computeBounds(IlvLabelingModel model) {
        return this.bounds;
    }
}
