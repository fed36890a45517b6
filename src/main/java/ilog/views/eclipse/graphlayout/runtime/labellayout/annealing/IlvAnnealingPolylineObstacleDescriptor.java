/*
 * Represents a fixed polyline obstacle for annealing label placement. It caches the model's
 * polyline points and width, widens its bounds by that width, and forwards each overlap query to
 * the labeling model.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModelWithRotation;

final class IlvAnnealingPolylineObstacleDescriptor
    extends IlvAnnealingObjectDescriptor {
    float width;
    IlvPoint[] points;

    IlvAnnealingPolylineObstacleDescriptor(Object obj, IlvRect b,
                                           IlvLabelingModel model) {
        super(obj);
        this.bounds = b;
        points = model.getPolylinePoints(obj);
        width = model.getPolylineWidth(obj);
        // b is the same object as bounds, so this widens both on every side. For example, x=10 and
        // width 100 with a line width of 2 become x=8 and width 104.
        b.x -= width;
        b.y -= width;
        b.width += 2 * width;
        b.height += 2 * width;
    }

    @Override
    double getOverlap(Object label, IlvRect t, double labelAngle,
                      IlvLabelingModel model, float reactivity) {
        IlvLabelingModelWithRotation rm = null;
        // Only rotation-aware models receive labelAngle; for other models the angle is dropped.
        if (model instanceof IlvLabelingModelWithRotation) {
            rm = (IlvLabelingModelWithRotation)model;
            return rm.getPolylineObstacleOverlap(label, t, labelAngle,
                    object, points, width, reactivity);
        } else {
            return model.getPolylineObstacleOverlap(label, t, object,
                    points, width,
                    reactivity);
        }
    }

    @Override
    boolean isMovable() {
        return false;
    }
}
