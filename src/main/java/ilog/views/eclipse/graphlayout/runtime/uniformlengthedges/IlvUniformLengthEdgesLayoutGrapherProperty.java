/*
 * Snapshots the eleven parameters of IlvUniformLengthEdgesLayout into fields, so they can be
 * stored with a grapher and later put back onto a layout. The layout constructor reads the
 * layout's getters. write puts the fields into an IlvOutputStream under fixed names, and the
 * stream constructor reads the same names back, falling back to the layout's DEFAULT_ constants.
 * transfer pushes the values into a layout through its setters. The names used in write must match
 * those read in the stream constructor, or a saved value silently turns into its default on
 * loading.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This property for persistent storage and transfer keeps the state of the
 * parameters of the class <code>IlvUniformLengthEdgesLayout</code>.
 * @see ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvUniformLengthEdgesLayout
 */
public class IlvUniformLengthEdgesLayoutGrapherProperty extends IlvGraphLayoutGrapherProperty {
    /**
     * Java serialization compares this number on reading, so changing it makes instances
     * serialized earlier unreadable.
     */
    static final long serialVersionUID = -6124305787446395719L;

    /**
     * Each field mirrors one layout parameter. The same eleven appear, in the same order, in every
     * constructor and in isPersistent, write and transfer, so a new parameter must be added to all
     * of them.
     */
    private int allowedNumberOfIterations;
    private float convergenceThreshold;
    private float maxAllowedMovePerIteration;
    private float preferredLinksLength;
    private float nodeDistanceThreshold;
    private boolean forceFitToLayoutRegion;
    private boolean respectNodeSizes;
    private float linkLengthWeight;
    private float additionalNodeRepulsionWeight;
    /**
     * Held as the layout's int constant in memory, but stored as the string that
     * LinkStyles.toString gives and turned back with LinkStyles.valueOf on reading.
     */
    private int linkStyle;
    private int layoutMode;

    /**
     * Constructor.
     * @param name The name.
     * @param layout The layout whose parameters are stored.
     * @param withDefaults Passed on to the superclass constructor.
     */
    public IlvUniformLengthEdgesLayoutGrapherProperty(String name,
                                                      IlvUniformLengthEdgesLayout layout,
                                                      boolean withDefaults) {
        // withDefaults only reaches the superclass; the fields below always take the layout's
        // current values.
        super(name, layout, withDefaults);
        allowedNumberOfIterations = layout.getAllowedNumberOfIterations();
        convergenceThreshold = layout.getConvergenceThreshold();
        maxAllowedMovePerIteration = layout.getMaxAllowedMovePerIteration();
        preferredLinksLength = layout.getPreferredLinksLength();
        nodeDistanceThreshold = layout.getNodeDistanceThreshold();
        forceFitToLayoutRegion = layout.isForceFitToLayoutRegion();
        respectNodeSizes = layout.isRespectNodeSizes();
        linkLengthWeight = layout.getLinkLengthWeight();
        additionalNodeRepulsionWeight = layout.getAdditionalNodeRepulsionWeight();
        linkStyle = layout.getLinkStyle();
        layoutMode = layout.getLayoutMode();
    }

    /**
     * Copy constructor.
     * @param copy The property to copy.
     */
    public IlvUniformLengthEdgesLayoutGrapherProperty(IlvUniformLengthEdgesLayoutGrapherProperty copy) {
        // All fields are primitives, so the new property shares no mutable state with the one it
        // copies.
        super(copy);
        allowedNumberOfIterations = copy.allowedNumberOfIterations;
        convergenceThreshold = copy.convergenceThreshold;
        maxAllowedMovePerIteration = copy.maxAllowedMovePerIteration;
        preferredLinksLength = copy.preferredLinksLength;
        nodeDistanceThreshold = copy.nodeDistanceThreshold;
        forceFitToLayoutRegion = copy.forceFitToLayoutRegion;
        respectNodeSizes = copy.respectNodeSizes;
        linkLengthWeight = copy.linkLengthWeight;
        additionalNodeRepulsionWeight = copy.additionalNodeRepulsionWeight;
        linkStyle = copy.linkStyle;
        layoutMode = copy.layoutMode;
    }

    /**
     * Constructor for persistence. A missing field takes its default.
     */
    public IlvUniformLengthEdgesLayoutGrapherProperty(IlvInputStream stream)
            throws IOException, IlvReadFileException {
        // Each parameter has its own try block, so one absent field leaves only that parameter at
        // its default while the rest are still read. Only IlvFieldNotFoundException is caught; any
        // other IOException or IlvReadFileException leaves the constructor.
        super(stream);
        try {
            allowedNumberOfIterations = stream.readInt("allowedNumberOfIterations");
        } catch (IlvFieldNotFoundException e) {
            allowedNumberOfIterations = IlvUniformLengthEdgesLayout.DEFAULT_ALLOWED_NUMBER_OF_ITERATIONS;
        }
        try {
            convergenceThreshold = stream.readFloat("convergenceThreshold");
        } catch (IlvFieldNotFoundException e) {
            convergenceThreshold = IlvUniformLengthEdgesLayout.DEFAULT_CONVERGENCE_THRESHOLD;
        }
        try {
            maxAllowedMovePerIteration = stream.readFloat("maxAllowedMovePerIteration");
        } catch (IlvFieldNotFoundException e) {
            maxAllowedMovePerIteration = IlvUniformLengthEdgesLayout.DEFAULT_MAX_ALLOWED_MOVE_PER_ITERATION;
        }
        try {
            preferredLinksLength = stream.readFloat("preferredLinksLength");
        } catch (IlvFieldNotFoundException e) {
            preferredLinksLength = IlvUniformLengthEdgesLayout.DEFAULT_PREFERRED_LINKS_LENGTH;
        }
        try {
            nodeDistanceThreshold = stream.readFloat("nodeDistanceThreshold");
        } catch (IlvFieldNotFoundException e) {
            nodeDistanceThreshold = IlvUniformLengthEdgesLayout.DEFAULT_NODE_DISTANCE_THRESHOLD;
        }
        try {
            forceFitToLayoutRegion = stream.readBoolean("forceFitToLayoutRegion");
        } catch (IlvFieldNotFoundException e) {
            forceFitToLayoutRegion = IlvUniformLengthEdgesLayout.DEFAULT_FORCE_FIT_TO_LAYOUT_REGION;
        }
        try {
            respectNodeSizes = stream.readBoolean("respectNodeSizes");
        } catch (IlvFieldNotFoundException e) {
            respectNodeSizes = IlvUniformLengthEdgesLayout.DEFAULT_RESPECT_NODE_SIZES;
        }
        try {
            linkLengthWeight = stream.readFloat("linkLengthWeight");
        } catch (IlvFieldNotFoundException e) {
            linkLengthWeight = IlvUniformLengthEdgesLayout.DEFAULT_LINK_LENGTH_WEIGHT;
        }
        try {
            additionalNodeRepulsionWeight = stream.readFloat("additionalNodeRepulsionWeight");
        } catch (IlvFieldNotFoundException e) {
            additionalNodeRepulsionWeight = IlvUniformLengthEdgesLayout.DEFAULT_ADDITIONAL_NODE_REPULSION_WEIGHT;
        }
        try {
            // The stored name is converted back to the int constant. Only an absent field falls
            // back to DEFAULT_LINK_STYLE.
            linkStyle = LinkStyles.valueOf(stream.readString("linkStyle"));
        } catch (IlvFieldNotFoundException e) {
            linkStyle = IlvUniformLengthEdgesLayout.DEFAULT_LINK_STYLE;
        }
        try {
            layoutMode = stream.readInt("layoutMode");
        } catch (IlvFieldNotFoundException e) {
            layoutMode = IlvUniformLengthEdgesLayout.DEFAULT_LAYOUT_MODE;
        }
    }

    @Override
    public IlvNamedProperty copy() {
        // Goes through the copy constructor, so the result can be changed without touching this
        // property.
        return new IlvUniformLengthEdgesLayoutGrapherProperty(this);
    }

    /**
     * Returns whether some parameter differs from its default.
     */
    @Override
    public boolean isPersistent() {
        // When the superclass already has something to store, the result is true without comparing
        // the fields here.
        if (super.isPersistent())
            return true;
        // Floats are compared with exact !=, so a value that differs from its default only by
        // rounding, for example 0.1f off, still counts as changed. If only layoutMode differs, the
        // whole expression is true.
        return allowedNumberOfIterations != IlvUniformLengthEdgesLayout.DEFAULT_ALLOWED_NUMBER_OF_ITERATIONS
            || convergenceThreshold != IlvUniformLengthEdgesLayout.DEFAULT_CONVERGENCE_THRESHOLD
            || maxAllowedMovePerIteration != IlvUniformLengthEdgesLayout.DEFAULT_MAX_ALLOWED_MOVE_PER_ITERATION
            || preferredLinksLength != IlvUniformLengthEdgesLayout.DEFAULT_PREFERRED_LINKS_LENGTH
            || nodeDistanceThreshold != IlvUniformLengthEdgesLayout.DEFAULT_NODE_DISTANCE_THRESHOLD
            || forceFitToLayoutRegion != IlvUniformLengthEdgesLayout.DEFAULT_FORCE_FIT_TO_LAYOUT_REGION
            || respectNodeSizes != IlvUniformLengthEdgesLayout.DEFAULT_RESPECT_NODE_SIZES
            || linkLengthWeight != IlvUniformLengthEdgesLayout.DEFAULT_LINK_LENGTH_WEIGHT
            || additionalNodeRepulsionWeight != IlvUniformLengthEdgesLayout.DEFAULT_ADDITIONAL_NODE_REPULSION_WEIGHT
            || linkStyle != IlvUniformLengthEdgesLayout.DEFAULT_LINK_STYLE
            || layoutMode != IlvUniformLengthEdgesLayout.DEFAULT_LAYOUT_MODE;
    }

    /**
     * Writes the parameters that differ from their default, or all of them
     * when defaults are not omitted.
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        // Superclass fields go into the stream before this class's own.
        super.write(stream);
        // When omitDefaults() is false, all is true and every field is written. When it is true,
        // only changed fields are written. Example: with only respectNodeSizes changed, that is
        // the one field of this class in the stream, and loading restores the other ten from their
        // defaults. The conditions mirror isPersistent.
        boolean all = !omitDefaults();
        if (all || allowedNumberOfIterations != IlvUniformLengthEdgesLayout.DEFAULT_ALLOWED_NUMBER_OF_ITERATIONS)
            stream.write("allowedNumberOfIterations", allowedNumberOfIterations);
        if (all || convergenceThreshold != IlvUniformLengthEdgesLayout.DEFAULT_CONVERGENCE_THRESHOLD)
            stream.write("convergenceThreshold", convergenceThreshold);
        if (all || maxAllowedMovePerIteration != IlvUniformLengthEdgesLayout.DEFAULT_MAX_ALLOWED_MOVE_PER_ITERATION)
            stream.write("maxAllowedMovePerIteration", maxAllowedMovePerIteration);
        if (all || preferredLinksLength != IlvUniformLengthEdgesLayout.DEFAULT_PREFERRED_LINKS_LENGTH)
            stream.write("preferredLinksLength", preferredLinksLength);
        if (all || nodeDistanceThreshold != IlvUniformLengthEdgesLayout.DEFAULT_NODE_DISTANCE_THRESHOLD)
            stream.write("nodeDistanceThreshold", nodeDistanceThreshold);
        if (all || forceFitToLayoutRegion != IlvUniformLengthEdgesLayout.DEFAULT_FORCE_FIT_TO_LAYOUT_REGION)
            stream.write("forceFitToLayoutRegion", forceFitToLayoutRegion);
        if (all || respectNodeSizes != IlvUniformLengthEdgesLayout.DEFAULT_RESPECT_NODE_SIZES)
            stream.write("respectNodeSizes", respectNodeSizes);
        if (all || linkLengthWeight != IlvUniformLengthEdgesLayout.DEFAULT_LINK_LENGTH_WEIGHT)
            stream.write("linkLengthWeight", linkLengthWeight);
        if (all || additionalNodeRepulsionWeight != IlvUniformLengthEdgesLayout.DEFAULT_ADDITIONAL_NODE_REPULSION_WEIGHT)
            stream.write("additionalNodeRepulsionWeight", additionalNodeRepulsionWeight);
        // Written as text so that it matches the readString and LinkStyles.valueOf in the stream
        // constructor.
        if (all || linkStyle != IlvUniformLengthEdgesLayout.DEFAULT_LINK_STYLE)
            stream.write("linkStyle", LinkStyles.toString(linkStyle));
        if (all || layoutMode != IlvUniformLengthEdgesLayout.DEFAULT_LAYOUT_MODE)
            stream.write("layoutMode", layoutMode);
    }

    /**
     * Transfers the parameters to the layout. A value the layout rejects is
     * skipped.
     */
    @Override
    public void transfer(IlvGraphLayout layout) {
        // A null layout leaves everything untouched, the superclass part included.
        if (layout == null)
            return;
        super.transfer(layout);
        // The layout must be an IlvUniformLengthEdgesLayout. For any other class this cast throws
        // ClassCastException after super.transfer has already run.
        IlvUniformLengthEdgesLayout ule = (IlvUniformLengthEdgesLayout) layout;
        // Each setter sits in its own try block, so an exception from one parameter is dropped and
        // the remaining setters still run, in this order.
        try { ule.setAllowedNumberOfIterations(allowedNumberOfIterations); } catch (Exception e) {}
        try { ule.setConvergenceThreshold(convergenceThreshold); } catch (Exception e) {}
        try { ule.setMaxAllowedMovePerIteration(maxAllowedMovePerIteration); } catch (Exception e) {}
        try { ule.setPreferredLinksLength(preferredLinksLength); } catch (Exception e) {}
        try { ule.setNodeDistanceThreshold(nodeDistanceThreshold); } catch (Exception e) {}
        try { ule.setForceFitToLayoutRegion(forceFitToLayoutRegion); } catch (Exception e) {}
        try { ule.setRespectNodeSizes(respectNodeSizes); } catch (Exception e) {}
        try { ule.setLinkLengthWeight(linkLengthWeight); } catch (Exception e) {}
        try { ule.setAdditionalNodeRepulsionWeight(additionalNodeRepulsionWeight); } catch (Exception e) {}
        try { ule.setLinkStyle(linkStyle); } catch (Exception e) {}
        try { ule.setLayoutMode(layoutMode); } catch (Exception e) {}
    }

    @Override
    public void dispose(IlvGrapherAdapter adapter) {
        // The fields are all primitives, so disposal is left entirely to the superclass.
        super.dispose(adapter);
    }
}
