package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicVector;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

/**
 * The Uniform Length Edges Layout algorithm can be used to lay out graphs
 * according to a specified link preferred length.
 * 
 * <p>
 * This class is designed as a plug-in to the {@link IlvGraphLayout} class.
 * The layout itself is delegated to an {@link IlvULEAlgorithm}, which can
 * work in incremental, non incremental or fast multilevel mode.
 */

public class IlvUniformLengthEdgesLayout
    extends IlvGraphLayout {

    /**
     * This constant indicates that the links are made straight during the
     * layout.
     */
    public static final int STRAIGHT_LINE_STYLE = 1;

    /**
     * This constant indicates that the links are not reshaped.
     */
    public static final int NO_RESHAPE_STYLE = 0;

    /**
     * This constant indicates that the layout algorithm should be incremental.
     */
    public static final int INCREMENTAL_MODE = 10;

    /**
     * This constant indicates that the layout algorithm should not be
     * incremental.
     */
    public static final int NON_INCREMENTAL_MODE = 11;

    /**
     * This constant indicates that the multilevel layout algorithm should be
     * used.
     */
    public static final int FAST_MULTILEVEL_MODE = 12;

    /**
     * Defaults set by init(). Every getter also returns them, whatever the stored field holds,
     * while isUseDefaultParameters() is true.
     */
    static final int DEFAULT_ALLOWED_NUMBER_OF_ITERATIONS = 1000;

    static final float DEFAULT_CONVERGENCE_THRESHOLD = 1.0f;

    static final float DEFAULT_MAX_ALLOWED_MOVE_PER_ITERATION = 5.f;

    static final float DEFAULT_PREFERRED_LINKS_LENGTH = 60.f;

    /**
     * Marks a link with no individual preferred length. setPreferredLength stores any negative
     * input as this value, and getPreferredLength returns it when nothing was set.
     */
    static final float DEFAULT_PREFERRED_LENGTH = -1.f;

    static final float DEFAULT_NODE_DISTANCE_THRESHOLD = 30.f;

    static final boolean DEFAULT_FORCE_FIT_TO_LAYOUT_REGION = false;

    static final boolean DEFAULT_RESPECT_NODE_SIZES = false;

    static final float DEFAULT_ADDITIONAL_NODE_REPULSION_WEIGHT =
        0.2f;

    static final float DEFAULT_LINK_LENGTH_WEIGHT = 1f;

    static final int DEFAULT_LINK_STYLE = STRAIGHT_LINE_STYLE;

    /**
     * The mode constants 10 to 12 do not overlap the link style values 0 and 1.
     */
    static final int DEFAULT_LAYOUT_MODE = INCREMENTAL_MODE;

    private int allowedNumberOfIterations;

    private float convergenceThreshold;

    private float maxAllowedMovePerIteration;

    private float preferredLinksLength;

    private float nodeDistanceThreshold;

    private boolean forceFitToLayoutRegion;

    private boolean respectNodeSizes;

    private float linkLengthWeight;

    private float additionalNodeRepulsionWeight;

    private int linkStyle;

    private int layoutMode;

    /**
     * Created in init(). layout() and detach() delegate to it.
     */
    private IlvULEAlgorithm algorithm;

    /**
     * Constructs a new Uniform Length Edges layout.
     */
    public IlvUniformLengthEdgesLayout() {
    }

    /**
     * Initializes the parameters of this layout to their default values and
     * creates the layout algorithm.
     */
    @Override
    protected void init() {
        // The base parameters are reset first and the fields below then take this class's
        // defaults. The algorithm is created last, once every parameter already holds its default.
        super.init();
        this.allowedNumberOfIterations =
            IlvUniformLengthEdgesLayout.DEFAULT_ALLOWED_NUMBER_OF_ITERATIONS;
        this.convergenceThreshold =
            IlvUniformLengthEdgesLayout.DEFAULT_CONVERGENCE_THRESHOLD;
        this.maxAllowedMovePerIteration =
            IlvUniformLengthEdgesLayout.DEFAULT_MAX_ALLOWED_MOVE_PER_ITERATION;
        this.preferredLinksLength =
            IlvUniformLengthEdgesLayout.DEFAULT_PREFERRED_LINKS_LENGTH;
        this.nodeDistanceThreshold =
            IlvUniformLengthEdgesLayout.DEFAULT_NODE_DISTANCE_THRESHOLD;
        this.forceFitToLayoutRegion =
            IlvUniformLengthEdgesLayout.DEFAULT_FORCE_FIT_TO_LAYOUT_REGION;
        this.respectNodeSizes =
            IlvUniformLengthEdgesLayout.DEFAULT_RESPECT_NODE_SIZES;
        this.linkLengthWeight =
            IlvUniformLengthEdgesLayout.DEFAULT_LINK_LENGTH_WEIGHT;
        this.additionalNodeRepulsionWeight =
            IlvUniformLengthEdgesLayout.DEFAULT_ADDITIONAL_NODE_REPULSION_WEIGHT;
        this.linkStyle =
            IlvUniformLengthEdgesLayout.DEFAULT_LINK_STYLE;
        this.layoutMode =
            IlvUniformLengthEdgesLayout.DEFAULT_LAYOUT_MODE;
        this.algorithm = createAlgorithm();
    }

    /**
     * Package-private factory called from init(). The algorithm is constructed with this layout as
     * its argument, and a subclass in this package can return its own algorithm.
     */
    IlvULEAlgorithm createAlgorithm() {
        return new IlvULEAlgorithm(this);
    }
    
    /**
     * Package-level access to the algorithm created in init().
     */
    IlvULEAlgorithm getAlgorithm() {
        return algorithm;
    }
    
    /**
     * Creates a new Uniform Length Edges layout from a specified uniform length
     * edges layout.
     * 
     * @param src
     *            The specified Uniform Length Edges layout.
     */
    public IlvUniformLengthEdgesLayout(IlvUniformLengthEdgesLayout src) {
        super(src);
    }

    /**
     * Copies this layout.
     */
    @Override
    @SuppressWarnings("deprecation")
    public IlvGraphLayout copy() {
        return new IlvUniformLengthEdgesLayout(this);
    }

    /**
     * Copies the parameters of a layout to the current one.
     * 
     * @param src
     *            The layout to copy the parameters from.
     */
    @Override
    public void copyParameters(IlvGraphLayout src) {
        // Values go through the setters, so clamping and validation apply. onParameterChanged
        // fires once for each parameter that actually differs. While src uses default parameters,
        // each getter on src returns the default, so such a source copies the defaults and not its
        // stored fields.
        super.copyParameters(src);
        // A source of any other layout type contributes only the base parameters.
        if (src instanceof IlvUniformLengthEdgesLayout) {
            IlvUniformLengthEdgesLayout uniformLayout =
                (IlvUniformLengthEdgesLayout) src;
            setAllowedNumberOfIterations(
                uniformLayout.getAllowedNumberOfIterations());
            setConvergenceThreshold(uniformLayout.getConvergenceThreshold());
            setMaxAllowedMovePerIteration(
                uniformLayout.getMaxAllowedMovePerIteration());
            setPreferredLinksLength(uniformLayout.getPreferredLinksLength());
            setNodeDistanceThreshold(uniformLayout.getNodeDistanceThreshold());
            setForceFitToLayoutRegion(
                uniformLayout.isForceFitToLayoutRegion());
            setRespectNodeSizes(uniformLayout.isRespectNodeSizes());
            setLinkLengthWeight(uniformLayout.getLinkLengthWeight());
            setAdditionalNodeRepulsionWeight(
                uniformLayout.getAdditionalNodeRepulsionWeight());
            setLinkStyle(uniformLayout.getLinkStyle());
            setLayoutMode(uniformLayout.getLayoutMode());
        }
    }

    /**
     * Detaches the layout algorithm, if any, and then this layout.
     */
    @Override
    public synchronized void detach() {
        // The algorithm is detached before the layout itself. The null check keeps detach usable
        // when no algorithm exists.
        if (algorithm != null)
            algorithm.detach();
        super.detach();
    }

    /**
     * Creates a new layout report.
     * 
     * @return Layout report.
     */
    @Override
    public IlvGraphLayoutReport createLayoutReport() {
        return new IlvUniformLengthEdgesLayoutReport();
    }

    /**
     * Returns <code>true</code> as this layout algorithm supports multiple
     * connected components by default
     */
    @Override
    protected boolean isLayoutOfConnectedComponentsEnabledByDefault() {
        return true;
    }

    /**
     * Indicates that the Uniform Length Edges Layout algorithm supports
     * preserving fixed nodes.
     * 
     * @return <code>true</code>.
     */
    @Override
    public final boolean supportsPreserveFixedNodes() {
        return true;
    }

    /**
     * Indicates that the Uniform Length Edges Layout algorithm supports layout
     * regions.
     * 
     * @return <code>true</code>.
     */
    @Override
    public final boolean supportsLayoutRegion() {
        return true;
    }

    /**
     * Indicates that the Uniform Length Edges Layout algorithm supports allowed
     * time.
     * 
     * @return <code>true</code>.
     */
    @Override
    public final boolean supportsAllowedTime() {
        return true;
    }

    /**
     * Indicates that the Uniform Length Edges Layout algorithm supports stop
     * immediately.
     * 
     * @return <code>true</code>.
     */
    @Override
    public final boolean supportsStopImmediately() {
        return true;
    }

    /**
     * Indicates that the algorithm supports the animation of the layout.
     * 
     * @return <code>true</code>.
     */
    @Override
    public final boolean supportsAnimation() {
        return true;
    }

    /**
     * Indicates that the algorithm supports multiple connected components.
     * 
     * @return <code>true</code>.
     */
    @Override
    public final boolean supportsLayoutOfConnectedComponents() {
        return true;
    }

    /**
     * Indicates that the algorithm supports the link connection box.
     * 
     * @return <code>true</code>.
     */
    @Override
    public final boolean supportsLinkConnectionBox() {
        return true;
    }

    /**
     * Indicates that the algorithm supports link clipping.
     * 
     * @return <code>true</code>.
     * @see #supportsLinkConnectionBox()
     */
    @Override
    public final boolean supportsLinkClipping() {
        return true;
    }

    /**
     * Indicates that the algorithm supports saving its parameters to named
     * properties.
     * 
     * @return <code>true</code>.
     */
    @Override
    @Deprecated
    public final boolean supportsSaveParametersToNamedProperties() {
        return true;
    }

    /**
     * Runs the algorithm. If the link style is
     * {@link #STRAIGHT_LINE_STYLE}, all links are clipped afterwards.
     * 
     * @param fromScratch
     *            Passed to the layout algorithm and to the link clipping.
     * @exception IlvGraphLayoutException
     *                In case of problem while laying out the graph.
     */
    @Override
    protected void layout(boolean fromScratch)
        throws IlvGraphLayoutException {
        // Clipping runs after the algorithm has placed the nodes, so it works on the final
        // positions. With NO_RESHAPE_STYLE the links keep their shape and are not clipped.
        algorithm.layout(fromScratch);
        if (getLinkStyle() == IlvUniformLengthEdgesLayout.STRAIGHT_LINE_STYLE) {
            clipAllLinks(true, fromScratch);
        }
    }
    
    /**
     * Sets the convergence threshold associated with this layout. Values
     * below 1e-20 are raised to 1e-20.
     * 
     * @param convTh
     *            Float that specifies the convergence threshold.
     * @see #getConvergenceThreshold()
     */
    public final void setConvergenceThreshold(float convTh) {
        // Keeps the threshold strictly positive, e.g. 0 or -3 become 1e-20.
        convTh = Math.max(convTh, 1e-20f);
        // Only an actual change is stored and announced, so repeating the current value sends no
        // notification. Every setter below follows the same pattern.
        if (convTh != convergenceThreshold) {
            convergenceThreshold = convTh;
            onParameterChanged("ConvergenceThreshold"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the convergence threshold associated with this layout.
     * 
     * @return Float that specifies the convergence threshold.
     * @see #setConvergenceThreshold(float)
     */
    public final float getConvergenceThreshold() {
        // While default parameters are in use the stored field is left untouched, so turning them
        // off brings back the last value set.
        return isUseDefaultParameters() ? DEFAULT_CONVERGENCE_THRESHOLD
                                        : convergenceThreshold;
    }

    /**
     * Sets the maximum allowed move per iteration. This constraint limits the
     * distance that the graph nodes can move at each iteration. Values below
     * 1e-20 are raised to 1e-20.
     * 
     * @param maxAllowedMovePerIteration
     *            The maximum allowed move per iteration.
     * @see #getMaxAllowedMovePerIteration()
     */
    public final void setMaxAllowedMovePerIteration(
        float maxAllowedMovePerIteration) {
        // Uses the same floor as the convergence threshold, so the move bound is always positive,
        // e.g. 0 or -1 become 1e-20.
        if (maxAllowedMovePerIteration < 1e-20f)
            maxAllowedMovePerIteration = 1e-20f;
        if (maxAllowedMovePerIteration != this.maxAllowedMovePerIteration) {
            this.maxAllowedMovePerIteration = maxAllowedMovePerIteration;
            onParameterChanged("MaxAllowedMovePerIteration"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the maximum allowed move per iteration. This constraint limits the
     * distance that the graph nodes can move at each iteration.
     * 
     * @return The maximum allowed move per iteration.
     * @see #setMaxAllowedMovePerIteration(float)
     */
    public final float getMaxAllowedMovePerIteration() {
        return isUseDefaultParameters() ? DEFAULT_MAX_ALLOWED_MOVE_PER_ITERATION
                                        : maxAllowedMovePerIteration;
    }

    /**
     * Specifies that this layout must fit the graph to the specified layout
     * region.
     * 
     * @param forceFitToLayoutRegion
     *            Boolean value that if <code>true</code> activates the
     *            mechanism to fit the graph to its enclosing layout region.
     * @see #isForceFitToLayoutRegion()
     */
    public void setForceFitToLayoutRegion(boolean forceFitToLayoutRegion) {
        if (forceFitToLayoutRegion != this.forceFitToLayoutRegion) {
            this.forceFitToLayoutRegion = forceFitToLayoutRegion;
            onParameterChanged("ForceFitToLayoutRegion"); //$NON-NLS-1$
        }
    }

    /**
     * Returns a Boolean value that indicates whether the mechanism to enclose
     * the graph in its layout region is activated.
     * 
     * <p>
     * By default, the mechanism to fit the graph to its enclosing layout region
     * is disabled.
     * 
     * @return The Boolean value that indicates wether the mechanism to enclose
     *         the graph in its layout region is activated.
     * @see #setForceFitToLayoutRegion(boolean)
     */
    public boolean isForceFitToLayoutRegion() {
        return isUseDefaultParameters() ? DEFAULT_FORCE_FIT_TO_LAYOUT_REGION
                                        : forceFitToLayoutRegion;
    }

    /**
     * Sets the global preferred links length. Negative values are replaced
     * by 0.
     * 
     * @param preferredLinksLength
     *            Length of the links.
     * @see #setPreferredLength(Object, float)
     * @see #getPreferredLinksLength()
     * @see #getPreferredLength(Object)
     */
    public void setPreferredLinksLength(float preferredLinksLength) {
        // A negative global length is raised to 0, e.g. -5 becomes 0. A length of 0 itself is
        // accepted.
        if (preferredLinksLength < 0)
            preferredLinksLength = 0.f;
        if (preferredLinksLength != this.preferredLinksLength) {
            this.preferredLinksLength = preferredLinksLength;
            onParameterChanged("PreferredLinksLength"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the global preferred links length.
     * 
     * @return Length of the links.
     * @see #setPreferredLength(Object, float)
     * @see #getPreferredLength(Object)
     * @see #setPreferredLinksLength(float)
     */
    public float getPreferredLinksLength() {
        return isUseDefaultParameters() ? DEFAULT_PREFERRED_LINKS_LENGTH
                                        : preferredLinksLength;
    }

    /**
     * Sets an individual link preferred length. Negative values are replaced
     * by -1.
     * 
     * @param link
     *            Link for which you want to specify a preferred length.
     * @param prefLength
     *            Float that specifies the preferred length in graph model units.
     * @see #getPreferredLength(Object)
     * @see #setPreferredLinksLength(float)
     * @see #getPreferredLinksLength()
     */
    public void setPreferredLength(Object link, float prefLength) {
        // Any negative value, e.g. -7, is stored as -1. That is the same value returned for a link
        // that never had a length set, so the two cases cannot be told apart afterwards.
        if (prefLength < 0)
            prefLength = DEFAULT_PREFERRED_LENGTH;
        // The per-link value is kept under PREFERRED_LENGTH_PROPERTY_NAME with -1 as its default.
        // getPreferredLength must use the same name and default to read it back.
        LayoutParametersUtil.SetLinkParameter(this, link, PREFERRED_LENGTH_PROPERTY_NAME, prefLength, DEFAULT_PREFERRED_LENGTH);
    }

    /**
     * Key shared by setPreferredLength and getPreferredLength. Values stored under any other name
     * are not read back.
     */
    private static String PREFERRED_LENGTH_PROPERTY_NAME = "PreferredLength"; 
    
    /**
     * Returns an individual link preferred length.
     * 
     * @param link
     *            The link for which you want to know the preferred length.
     * @return The link preferred length in graph model units. -1, if no
     *         preferred length is specified for <code>link</code>.
     * @see #setPreferredLength(Object, float)
     * @see #setPreferredLinksLength(float)
     * @see #getPreferredLinksLength()
     */
    public float getPreferredLength(Object link) {
        // Returns -1 for a link without its own value; the global preferred links length is not
        // substituted here.
        return LayoutParametersUtil.GetLinkParameter(this, link, PREFERRED_LENGTH_PROPERTY_NAME, DEFAULT_PREFERRED_LENGTH);
    }

    /**
     * Sets the layout mode for this algorithm.
     * By default, the incremental mode is used.
     * 
     * <p> This method raises an {@link IllegalArgumentException} exception
     * if the mode does not match {@link #INCREMENTAL_MODE},
     * {@link #NON_INCREMENTAL_MODE} or {@link #FAST_MULTILEVEL_MODE}
     * 
     * @param layoutMode the layout mode, 
     * {@link #INCREMENTAL_MODE}, {@link #NON_INCREMENTAL_MODE} 
     * or {@link #FAST_MULTILEVEL_MODE}
     * 
     * @see #getLayoutMode()
     */
    public void setLayoutMode(int layoutMode) {
        // The mode is checked before the comparison, so an invalid mode is never stored and no
        // change is announced.
        if (layoutMode != IlvUniformLengthEdgesLayout.INCREMENTAL_MODE &&
                layoutMode != IlvUniformLengthEdgesLayout.NON_INCREMENTAL_MODE &&
                layoutMode != IlvUniformLengthEdgesLayout.FAST_MULTILEVEL_MODE) {
            LogResUtil.logAndThrowIllegalArgExc(
                IlvUniformLengthEdgesLayout.class, 
                "graphlayout.expert.message.6771E", Integer.valueOf(layoutMode)); 
        }
        if (layoutMode != this.layoutMode) {
            this.layoutMode = layoutMode;
            onParameterChanged("LayoutMode"); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns the layout mode for this algorithm.
     * By default, the incremental mode is used.
     * 
     * @return the layout mode, 
     * {@link #INCREMENTAL_MODE}, {@link #NON_INCREMENTAL_MODE} or {@link #FAST_MULTILEVEL_MODE}
     * 
     * @see #setLayoutMode(int)
     */
    public int getLayoutMode() {
        return isUseDefaultParameters() ? DEFAULT_LAYOUT_MODE : layoutMode;
    }
    
    /**
     * Sets the node distance threshold used by this layout.
     * 
     * @param nodeDistanceThreshold
     *            Float that specifies the node distance threshold.
     * @see #getNodeDistanceThreshold()
     */
    public void setNodeDistanceThreshold(float nodeDistanceThreshold) {
        // No range is enforced here, so negative values and 0 are stored as given.
        if (nodeDistanceThreshold != this.nodeDistanceThreshold) {
            this.nodeDistanceThreshold = nodeDistanceThreshold;
            onParameterChanged("NodeDistanceThreshold"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the node distance threshold used by this layout.
     * 
     * @return Float that specifies the node distance threshold.
     * @see #setNodeDistanceThreshold(float)
     */
    public float getNodeDistanceThreshold() {
        return isUseDefaultParameters() ? DEFAULT_NODE_DISTANCE_THRESHOLD
                                        : nodeDistanceThreshold;
    }

    /**
     * Specifies whether this layout has to respect the node sizes during the
     * layout process.
     * 
     * By default, this parameter is disabled.
     * 
     * @param respectNodeSizes
     *            If set to <code>true</code>, the layout will respect node
     *            sizes.
     * @see #isRespectNodeSizes()
     */
    public void setRespectNodeSizes(boolean respectNodeSizes) {
        if (respectNodeSizes != this.respectNodeSizes) {
            this.respectNodeSizes = respectNodeSizes;
            onParameterChanged("RespectNodeSizes"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the Boolean parameter that indicates whether the layout must
     * respect the size of the nodes.
     * 
     * By default, this parameter is disabled.
     * 
     * @return <code>true</code> if the layout must respect the sizes of the
     *         nodes; <code>false</code> otherwise.
     * @see #setRespectNodeSizes(boolean)
     */
    public boolean isRespectNodeSizes() {
        return isUseDefaultParameters() ? DEFAULT_RESPECT_NODE_SIZES
                                        : respectNodeSizes;
    }

    /**
     * Sets the weight of the optimum link length in the objective function.
     * 
     * @param linkLengthWeight
     *            The new weight of the optimum link length in the objective
     *            function.
     * @see #getLinkLengthWeight()
     */
    public void setLinkLengthWeight(float linkLengthWeight) {
        // No range is enforced, so any float, including 0 or a negative weight, is stored as
        // given.
        if (linkLengthWeight != this.linkLengthWeight) {
            this.linkLengthWeight = linkLengthWeight;
            onParameterChanged("LinkLengthWeight"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the weight of the optimum link length in the objective function.
     * 
     * @return The weight of the optimum link length in the objective function.
     * @see #setLinkLengthWeight(float)
     */
    public float getLinkLengthWeight() {
        return isUseDefaultParameters() ? DEFAULT_LINK_LENGTH_WEIGHT
                                        : linkLengthWeight;
    }

    /**
     * Sets the additional node repulsion weight in the objective function.
     * 
     * @param additionalNodeRepulsionWeight
     *            The new additional node repulsion weight in the objective
     *            function.
     * @see #getAdditionalNodeRepulsionWeight()
     */
    public void setAdditionalNodeRepulsionWeight(
        float additionalNodeRepulsionWeight) {
        // No range is enforced, so any float, including 0 or a negative weight, is stored as
        // given.
        if (additionalNodeRepulsionWeight != this.additionalNodeRepulsionWeight) {
            this.additionalNodeRepulsionWeight = additionalNodeRepulsionWeight;
            onParameterChanged("AdditionalNodeRepulsionWeight"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the additional node repulsion weight in the objective function.
     * 
     * @return The additional node repulsion weight in the objective function.
     * @see #setAdditionalNodeRepulsionWeight(float)
     */
    public float getAdditionalNodeRepulsionWeight() {
        return isUseDefaultParameters()
                ? DEFAULT_ADDITIONAL_NODE_REPULSION_WEIGHT
                : additionalNodeRepulsionWeight;
    }

    /**
     * Returns the maximum number of allowed iterations.
     * 
     * @return Integer that specifies the maximum number of iterations authorized
     *         to compute the final graph node locations.
     * @see #setAllowedNumberOfIterations(int)
     */
    public int getAllowedNumberOfIterations() {
        return isUseDefaultParameters() ? DEFAULT_ALLOWED_NUMBER_OF_ITERATIONS
                                        : allowedNumberOfIterations;
    }

    /**
     * Sets the maximum number of allowed iterations.
     * 
     * @param allowedNumberOfIterations
     *            Integer that specifies the maximum number of iterations
     *            authorized to compute the final graph node locations.
     * @see #getAllowedNumberOfIterations()
     */
    public void setAllowedNumberOfIterations(int allowedNumberOfIterations) {
        // Negative counts are rejected before the field changes; 0 is accepted.
        if (allowedNumberOfIterations < 0)
            LogResUtil.logAndThrowIllegalArgExc(
                IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6772E", 
                Integer.valueOf(allowedNumberOfIterations)); 
        if (this.allowedNumberOfIterations != allowedNumberOfIterations) {
            this.allowedNumberOfIterations = allowedNumberOfIterations;
            onParameterChanged("AllowedNumberOfIterations"); //$NON-NLS-1$
        }
    }

    /**
     * Sets the link style of the layout. If this feature is set to
     * {@link #STRAIGHT_LINE_STYLE}, the links are made straight during the
     * layout. If it is set to {@link #NO_RESHAPE_STYLE}, the links are not
     * reshaped.
     * 
     * @param linkStyle
     *            The link style of the layout:
     *            {@link #STRAIGHT_LINE_STYLE} or
     *            {@link #NO_RESHAPE_STYLE}.
     * @see #getLinkStyle()
     */
    public void setLinkStyle(int linkStyle) {
        // Only the two style constants are accepted, and anything else is rejected before the
        // field changes.
        if (linkStyle != IlvUniformLengthEdgesLayout.STRAIGHT_LINE_STYLE
            && linkStyle != IlvUniformLengthEdgesLayout.NO_RESHAPE_STYLE) {
            LogResUtil.logAndThrowIllegalArgExc(
                IlvUniformLengthEdgesLayout.class, 
                "graphlayout.expert.message.6773E", Integer.valueOf(linkStyle)); 
        }
        if (linkStyle != this.linkStyle) {
            this.linkStyle = linkStyle;
            onParameterChanged("LinkStyle"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the link style of this layout. If this feature is set to
     * {@link #STRAIGHT_LINE_STYLE}, the links are made straight during the
     * layout. If it is set to {@link #NO_RESHAPE_STYLE}, the links are not
     * reshaped.
     * 
     * @return The link style of this layout: {@link #STRAIGHT_LINE_STYLE} or
     *         {@link #NO_RESHAPE_STYLE}. By default, it is
     *         {@link #STRAIGHT_LINE_STYLE}.
     * @see #setLinkStyle(int)
     */
    public int getLinkStyle() {
        return isUseDefaultParameters() ? DEFAULT_LINK_STYLE : linkStyle;
    }

    /**
     * Checks out whether the link specified in argument is appropriate to be
     * laid out by the layout. This layout lays out links only if
     * {@link #getLinkStyle()} returns {@link #STRAIGHT_LINE_STYLE}.
     * 
     * <p>
     * If link checking is enabled in the graph model and the link is not
     * reshapeable, the bit 1 is set in the result. If a link clip interface
     * is set, the result of the check of the link connection is added.
     * 
     * @param link
     *            The specified link.
     * @return 0 if the link is appropriate to be laid out; otherwise a
     *         combination of flags that tells why it is not.
     */
    @Override
    public int checkAppropriateLink(Object link) {
        // With NO_RESHAPE_STYLE links are never reshaped, so every link counts as appropriate.
        // getLinkStyle() honours default parameters, so this follows DEFAULT_LINK_STYLE while
        // those are in use.
        if (getLinkStyle() == IlvUniformLengthEdgesLayout.NO_RESHAPE_STYLE)
            return 0;

        int status = 0;
        IlvGraphModel model = getGraphModel();

        // Test for links
        if (model.isLinkCheckEnabled()
            && !model.isReshapeableLink(link, true)) {
            // Flag 1 marks a link the model reports as not reshapeable. Flags from the connection
            // check are OR-ed into the same result, so several reasons can be reported together.
            status |= 1;
        }

        // Test the connection of the link to its nodes
        if (getLinkClipInterface() != null)
            status |= LayoutUtil.CheckAppropriateLinkConnection(link, model);

        return status;
    }

    /**
     * Returns the default moving nodes of the graph model of this layout.
     * 
     * @return The moving nodes of this layout algorithm.
     */
    @Override
    public IlvGraphicVector getMovingNodes() {
        return LayoutUtil.getDefaultMovingNodes(getGraphModel());
    }

    /**
     * Package-level access to the protected time check, so other classes of this package can poll
     * the allowed-time limit.
     */
    final boolean isTimeElapsed() {
        return isLayoutTimeElapsed();
    }

    @Override
    @Deprecated
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(
        String propertyName,
        boolean reload) {
        return new IlvUniformLengthEdgesLayoutGrapherProperty(propertyName,
                                                              this, reload);
    }

    @Override
    @Deprecated
    protected IlvGraphLayoutLinkProperty createLayoutLinkProperty(
        String propertyName,
        IlvGraphic link,
        boolean reload) {
        return new IlvUniformLengthEdgesLayoutLinkProperty(propertyName, this,
                                                           link, reload);
    }
}
