package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelMovementPolicy;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

/**
 * This class is an implementation of the
 * IlvLabelMovementPolicy interface. It allows moving the labels that
 * overlap above a given threshold.
 * <p>
 * It can only be used with the IlvAnnealingLabelLayout.
 * @see ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelMovementPolicy
 * @see ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout
 */
public class IlvOverlappingLabelMovementPolicy
    implements IlvLabelMovementPolicy {

    /**
     * This stays null until setLayout is called from within this package. Until then allowMove
     * throws.
     */
    private IlvAnnealingLabelLayout layout;
    // whether to use full overlap
    private boolean fullOverlap;
    // whether to use side only
    private boolean sideOnly;
    // overlapping threshold
    private double threshold;

    /**
     * Creates a policy with a threshold of 0 (all overlapping labels are
     * moved). Full overlap is enabled, side only isn't.
     */
    public IlvOverlappingLabelMovementPolicy() {
        this(0, true, false);
    }

    /**
     * Creates a policy with the specified parameters.
     * @param threshold The threshold above which labels are moved.
     * @param fullOverlap Set to <code>true</code> to use full overlap.
     * @param sideOnly Set to <code>true</code> to use side overlap.
     */
    public IlvOverlappingLabelMovementPolicy(double threshold,
                                             boolean fullOverlap,
                                             boolean sideOnly) {
        this.threshold = threshold;
        this.fullOverlap = fullOverlap;
        this.sideOnly = sideOnly;
    }

    /**
     * The annealing layout must call this before allowMove is used.
     */
    final void setLayout(IlvAnnealingLabelLayout layout) {
        this.layout = layout;
    }

    /**
     * Returns <code>true</code> if the label has to be moved.
     * @param model The label model.
     * @param label The label to move.
     * @return <code>true</code> if the label has to be moved.
     */
    public boolean allowMove(IlvLabelingModel model,
                             Object label) {
        // The policy needs the layout's label descriptors and cost function, so it cannot work
        // with any other layout.
        if (layout == null) {
            throw new RuntimeException("This label movement policy can only be used with the annealing label layout");
        }
        IlvAnnealingLabelDescriptor desc = layout.getLabelDescriptor(label);
        double overlap = layout.computeLabelCost(desc,
                                                 fullOverlap,
                                                 sideOnly);
        // A label moves only when its cost exceeds the threshold. With the default threshold of 0,
        // a cost of exactly 0 stays put. Written as a negation, a NaN cost also counts as a move.
        return !(overlap <= threshold);
    }
}
