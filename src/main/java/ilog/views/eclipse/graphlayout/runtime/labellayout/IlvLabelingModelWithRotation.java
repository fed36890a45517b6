package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

/**
 * The {@link IlvLabelingModelWithRotation} specifies a set of API to be used when
 * using a model which supports rotation of labels and obstacles.
 */

public interface IlvLabelingModelWithRotation {

    /**
     * Gets the rotation angle of the specified object.
     * @param obj the object
     * @param bbox the bounding box
     * @return the rotation angle of the object
     */
    public double getRotation(Object obj, IlvRect bbox);

    /**
     * Sets the rotation angle of the specified object.
     * @param obj the object
     * @param angle the angle
     */
    public void setRotation(Object obj, double angle);

    /**
     * Returns the overlap factor between a label defined by its name and its shape, and an obstacle.
     * The result is a value between 0 (no overlap) and 1 (total overlap).
     * It is not expected that the two graphic objects
     * are only the obstacle and the label being processed (as label and obstacle
     * can be ordered differently for each call), but you can retrieve
     * their assigned properties. Basically, you may want to know if you
     * are dealing with an obstacle that acts as a label, or a label that
     * acts as an obstacle and another object.
     * 
     *
     * The <code>companyMargin</code> parameter gives the desired minimum distance between the two objects.</p>
     * 
     * @param label      the label
     * @param labelRect  the bounding box of the label shape
     * @param labelRotation the rotation of the label
     * @param obstacle   the obstacle
     * @param obstacleRect the bounding box of the obstacle
     * @param obstacleRotation the rotation of the obstacle
     * @param companyMargin the companyMargin overlap
     * @return the overlap factor between the label and the obstacle
     */
    public double getLabelOverlap(Object label, IlvRect labelRect, double labelRotation, Object obstacle, IlvRect obstacleRect, double obstacleRotation, float companyMargin);

    /**
     * Returns the overlap factor between an obstacle and a label defined by its name and its shape, taking into account any potential rotation on the shape to check. 
     * The result is a value between 0 (no overlap) and 1 (total overlap).
     *
     * It is not expected that the two graphic objects are only the obstacle and the label being processed (as label and obstacle
     * can be ordered differently for each call), but you can retrieve
     * their assigned properties. Basically, you may want to know if you
     * are dealing with an obstacle that acts as a label, or a label that
     * acts as an obstacle and another object.
     * 
     *
     * The <code>companyMargin</code> parameter gives the desired minimum distance between the two objects.</p>
     * @param obstacle   the obstacle
     * @param obstacleRect the bounding box of the obstacle
     * @param obstacleRotation the rotation of the obstacle
     * @param label      the label
     * @param labelRect  the bounding box of the label shape
     * @param companyMargin the companyMargin overlap
     * @return the overlap factor between the label and the obstacle
     */
    public double getObstacleOverlap(Object obstacle, 
            IlvRect obstacleRect, double obstacleRotation,
            Object label, 
            IlvRect labelRect,
            float companyMargin);

    /**
     * Computes the overlap between a polyline obstacle and a rectangular label, taking into account rotation. 
     * @param polyline the polyline
     * @param polylineRect the bounding box of the polyline
     * @param polylineRotation the rotation of the polyline
     * @param label the label
     * @param points the polyline points
     * @param polylineWidth the width of the polyline
     * @param companyMargin the companyMargin
     * @return the overlap between the two objects
     */
    public double getPolylineObstacleOverlap(Object polyline, 
            IlvRect polylineRect,
            double polylineRotation,
            Object label,
            IlvPoint[] points,
            float polylineWidth,
            float companyMargin);

}
