/*
 * Describes a fixed obstacle in the annealing search. Its bounds are set once at construction and
 * it never moves. Its overlap with a candidate label rectangle is computed by the labeling model,
 * with this obstacle's object, bounds and the given offset.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModelWithRotation;

final class IlvAnnealingObstacleDescriptor
    extends IlvAnnealingObjectDescriptor
{
	/**
	 * The given rectangle is stored as is, so the descriptor holds the caller's reference rather
	 * than a copy.
	 */
	IlvAnnealingObstacleDescriptor(Object object, IlvRect bounds) 
	{
	    super(object);
		this.bounds = bounds;
    }

    @Override
    boolean isMovable() 
    {
        return false;
    }
    
    @Override
    double getOverlap(Object object,
                      IlvRect r,
                      double angle,
                      IlvLabelingModel model,
                      float obstacleOffset)
    {
        // A model that supports rotation also receives the label's angle. Any other model is asked
        // through the overload without an angle, so the angle is dropped there.
        if (model instanceof IlvLabelingModelWithRotation)
        {
            return ((IlvLabelingModelWithRotation) model)
                                                         .getObstacleOverlap(object,
                                                                             r,
                                                                             angle,
                                                                             this.object,
                                                                             this.bounds,
                                                                             obstacleOffset);
        }
        else
        {
            return model.getObstacleOverlap(object,
                                            r,
                                            this.object,
                                            this.bounds,
                                            obstacleOffset);
        }
    }
}
