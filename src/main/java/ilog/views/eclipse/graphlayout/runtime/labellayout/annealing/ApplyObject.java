/*
 * Accumulates a penalty for one label against each object handed to apply, acting as an
 * IlvGenericApplyObject callback. The caller first sets the public per-call fields for the label,
 * its trial angle and the two flags, then has apply run once per candidate object. Movable
 * descriptors are other labels and add their squared label overlap. Other descriptors are
 * obstacles and add their squared obstacle overlap. The labeling model, offsets and
 * obstacle-offset hook are fixed at construction.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree.IlvGenericApplyObject;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModelWithRotation;

final class ApplyObject implements IlvGenericApplyObject {

    // the labeling model
    private IlvLabelingModel labelingModel;
    /**
     * The same object as labelingModel, cast once, or null when the model has no rotation support;
     * apply picks its overlap formula by testing this for null.
     */
    private IlvLabelingModelWithRotation labelingModelWithRotation; // cache
    // control parameters
    private float labelOffset;
    private float obstacleOffset;
    private IlvObstacleOffsetInterface obstacleOffsetInterface;

    // per-call parameters and result
    public boolean _considerOffsets;
    public IlvAnnealingLabelDescriptor _labelDescriptor;
    public double _angle;
    public boolean _includeLabels;
    public double _result;

    public ApplyObject(IlvLabelingModel labelingModel, float labelOffset,
                       float obstacleOffset,
                       IlvObstacleOffsetInterface obstacleOffsetInterface) {
        this.labelingModel = labelingModel;
        this.labelOffset = labelOffset;
        this.obstacleOffset = obstacleOffset;
        this.obstacleOffsetInterface = obstacleOffsetInterface;
        this.labelingModelWithRotation = null;
        if (labelingModel instanceof IlvLabelingModelWithRotation)
            this.labelingModelWithRotation = (IlvLabelingModelWithRotation)labelingModel;
    }

    // Adds the squared overlap between the current label and the given object to the result
    public void apply(Object o1, Object o2) {
        // Only o1 is used; o2 is ignored.
        IlvAnnealingObjectDescriptor d = (IlvAnnealingObjectDescriptor)o1;
        IlvAnnealingLabelDescriptor ld = _labelDescriptor;
        if (d.isMovable()) {
            // Skipping d == ld keeps the label from being charged for overlapping itself.
            if (_includeLabels && d != ld) {
                double overlap;
                if (labelingModelWithRotation != null) {
                    Object l = ld.getObject();
                    IlvRect lb = ld.getBounds();
                    double la = _angle;
                    Object lo = d.getObject();
                    IlvRect lob = d.getBounds();
                    // The other label's angle comes from its own model rotation, while the current
                    // label uses _angle, so a trial angle can be scored before it is applied.
                    double loab = ((IlvAnnealingLabelDescriptor)d).getRotation(labelingModel,lob);
                    overlap = labelingModelWithRotation.getLabelOverlap(l, lb, la,
                                                                        lo, lob, loab,
                                                                        _considerOffsets?labelOffset:0);
                } else {
                    overlap = labelingModel.getLabelOverlap(ld.getObject(), ld.getBounds(),
                                                            d.getObject(), d.getBounds(),
                                                            _considerOffsets?labelOffset:0);
                }
                // Squaring makes one large overlap cost more than several small ones: overlaps of
                // 2 and 2 add 8, while a single overlap of 4 adds 16.
                _result += (overlap * overlap);
            }
        } else {
            // Lets the label's descriptor exclude individual obstacles from its penalty.
            if (ld.considerObstacle(d.getObject())) {
                // Without offsets minDist stays 0, so only real overlap is counted.
                float minDist = 0;
                if (_considerOffsets)
                    minDist = IlvAnnealingLabelLayout.computeObstacleMinDistance(ld, d,
                                                                                 obstacleOffset,
                                                                                 obstacleOffsetInterface,
                                                                                 labelingModel);
                double overlap = d.getOverlap(ld.getObject(), ld.getBounds(), _angle,
                                              labelingModel, minDist);
                _result += (overlap * overlap);
            }
        }
    }

}
