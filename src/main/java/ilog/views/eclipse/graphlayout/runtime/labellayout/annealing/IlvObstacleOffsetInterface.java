package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

/**
 * This interface defines a method used to determine the offset of
 * an obstacle.
 */
public interface IlvObstacleOffsetInterface {

    /**
     * Returns the offset to be used for the obstacle.
     * @param model The obstacle model.
     * @param obstacle The obstacle object.
     * @param label The label object.
     * @return the offset.
     */
    public float getOffset(IlvLabelingModel model,
                           Object obstacle,
                           Object label);
}
