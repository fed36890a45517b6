package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvGraphic;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeSideFilter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout;

/**
 * This class is used to reshape links in the links only layout style. This
 * style is appropriate when node positions have already been defined before
 * the call to a layout method. Ensure that the geometrical properties of all
 * nodes have already been defined before performing the layout.
 * You can enable automatic layout after any 
 * modification of the graph model (see {@link #setAutoLayout}).
 * @see ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface
 */
public class IlvShortLinkLayout extends IlvGraphLayout
{
    /** Nodes are connected with orthogonal links. */
    public static final int ORTHOGONAL_STYLE = 2;

    /** Nodes are connected with straight links. */
    public static final int DIRECT_STYLE = 4;

    /** 
     * You may set {@link #MIXED_STYLE} for the global parameter only, not for
     * individual links. In the mixed style, the style of each link is
     * specified individually with {@link #setLinkStyle}.
     */
    public static final int MIXED_STYLE = 99;

    /** Links are not reshaped. */
    public static final int NO_RESHAPE_STYLE = 0;

    /** Links are not bundled. */
    public static final int NO_BUNDLE = 0;

    /**
     * The first and the last segments of the links within a bundle are
     * bundled.
     */
    public static final int FIRST_LAST_SEGMENT = 1;

    /**
     * Improved bundling of the first and the last segments of the links
     * within a bundle.
     */
    public static final int IMPROVED_FIRST_LAST_SEGMENT = 2;

    /** Self-links are routed as orthogonal lines with two bends.  */
    public static final int TWO_BENDS_ORTHOGONAL_STYLE = 5;
 
    /** Self-links are routed as orthogonal lines with three bends. */
    public static final int THREE_BENDS_ORTHOGONAL_STYLE = 6;

    /**
     * The position of a link origin/destination point is decided by the
     * layout method.
     */
    public static final int FREE_MODE = 0;

    /**
     * The position of a link origin/destination point is already set. This
     * point will not move.
     */
    public static final int FIXED_MODE = 3;

    /**
     * The shape type of the link is kept.
     */
    public static final int FIXED_SHAPE_TYPE_MODE = 4;

    /**
     * The node sides to which the link is connected are kept.
     */
    public static final int FIXED_NODE_SIDES_MODE = 5;

    /**
     * The connection points of the link are kept.
     */
    public static final int FIXED_CONNECTION_POINTS_MODE = 6;

    /**
     * The mode is specified individually for each link or node.
     *
     * @see #setOriginPointMode(Object, int)
     * @see #setDestinationPointMode(Object, int)
     */
    public static final int MIXED_MODE = 99;

    /**
     * The connection points are placed automatically by the layout.
     */
    public static final int AUTOMATIC_PINS = 0;

    /**
     * The connection points keep a fixed offset on the node.
     */
    public static final int FIXED_OFFSET_PINS = 4;

    /**
     * In this mode, the connection points will be distributed evenly along the
     * node sides.
     */
    public static final int EVENLY_SPACED_PINS = 3;

    /**
     * These defaults are what the getters return whenever isUseDefaultParameters() is true; the
     * stored fields are then left untouched. They also serve as the fallback for per-link and
     * per-node values that were never set.
     */
    static final int DEFAULT_LINK_STYLE = IlvShortLinkLayout.ORTHOGONAL_STYLE;

    static final int DEFAULT_SELF_LINK_STYLE = IlvShortLinkLayout.TWO_BENDS_ORTHOGONAL_STYLE;

    static final int DEFAULT_ORIGIN_POINT_MODE = IlvShortLinkLayout.FREE_MODE;

    static final int DEFAULT_DESTINATION_POINT_MODE = IlvShortLinkLayout.FREE_MODE;

    static final int DEFAULT_CONNECTOR_STYLE = IlvShortLinkLayout.AUTOMATIC_PINS;

    static final int DEFAULT_INCREMENTAL_UNMODIFIED_RESHAPE_MODE = IlvShortLinkLayout.FIXED_SHAPE_TYPE_MODE;

    static final int DEFAULT_INCREMENTAL_MODIFIED_RESHAPE_MODE = IlvShortLinkLayout.NO_RESHAPE_STYLE;

    static final float DEFAULT_EVENLY_SPACED_PINS_MARGIN_RATIO = 0.5f;

    static final int DEFAULT_LINK_BUNDLES_MODE = IlvShortLinkLayout.IMPROVED_FIRST_LAST_SEGMENT;

    static final float DEFAULT_MIN_FINAL_SEGMENT_LENGTH = 10.0f;

    /**
     * A negative default is stored as is; setBypassDistance applies no range check, so any float
     * value is kept.
     */
    static final float DEFAULT_BYPASS_DISTANCE = -1.0f;

    static final float DEFAULT_LINK_OFFSET = 2.0f;

    static final float DEFAULT_LINK_TO_NODE_CROSSING_PENALTY = 1.0f;

    static final float DEFAULT_LINK_TO_LINK_CROSSING_PENALTY = 1.0f;

    static final int DEFAULT_ALLOWED_ITERATIONS = 3;

    static final boolean DEFAULT_SAME_SHAPE_FOR_MULTIPLE_LINKS = false;

    static final boolean DEFAULT_INCREMENTAL_MODE = false;

    static final boolean DEFAULT_INTER_GRAPH_LINKS_MODE = true;

    static final boolean DEFAULT_COMBINED_INTER_GRAPH_LINKS_MODE = true;

    static final boolean DEFAULT_LINK_OVERLAP_NODES_FORBIDDEN = false;

    private int globalLinkStyle;

    private int globalSelfLinkStyle;

    private int globalOriginPointMode;

    private int globalDestinationPointMode;

    private int globalConnectorStyle;

    private float evenlySpacedPinsMarginRatio;

    private int globalIncrementalUnmodifiedLinkReshapeMode;

    private int globalIncrementalModifiedLinkReshapeMode;

    private int linkBundlesMode;

    private float minFinalSegmentLength;

    private float bypassDistance;

    private float linkOffset;

    private float linkToNodeCrossingPenalty;

    private float linkToLinkCrossingPenalty;

    private int allowedNumberOfIterations;

    private boolean sameShapeForMultipleLinks;

    private boolean incrementalMode;

    private boolean interGraphLinksMode;

    private boolean combinedInterGraphLinksMode;

    private boolean linkOverlapNodesForbidden;

    private IlvNodeSideFilter     nodeSideFilter;

    private IlvNodeBoxInterface   nodeBoxInterface;

    private IlvShortLinkAlgorithm shortLinkAlgorithm;

    /**
     * Setter and getter of each per-link or per-node parameter must use the same key. A value
     * stored under one key is never returned for another.
     */
    private static final String LINK_STYLE_KEY = "LinkStyle";

    private static final String ORIGIN_POINT_MODE_KEY = "OriginPointMode";

    private static final String DESTINATION_POINT_MODE_KEY = "DestinationPointMode";

    private static final String CONNECTOR_STYLE_KEY = "ConnectorStyle";

    private static final String INCREMENTAL_UNMODIFIED_RESHAPE_MODE_KEY = "IncrementalUnmodifiedLinkReshapeMode";

    private static final String INCREMENTAL_MODIFIED_RESHAPE_MODE_KEY = "IncrementalModifiedLinkReshapeMode";

    /**
     * Constructs a shortlink layout object.
     */
    public IlvShortLinkLayout() {
    }

    /**
     * Inits parameters.
     */
    @Override
    protected void init() {
        super.init();
        globalLinkStyle = IlvShortLinkLayout.DEFAULT_LINK_STYLE;
        globalSelfLinkStyle = IlvShortLinkLayout.DEFAULT_SELF_LINK_STYLE;
        globalOriginPointMode = IlvShortLinkLayout.DEFAULT_ORIGIN_POINT_MODE;
        globalDestinationPointMode = IlvShortLinkLayout.DEFAULT_DESTINATION_POINT_MODE;
        globalConnectorStyle = IlvShortLinkLayout.DEFAULT_CONNECTOR_STYLE;
        globalIncrementalUnmodifiedLinkReshapeMode =
            IlvShortLinkLayout.DEFAULT_INCREMENTAL_UNMODIFIED_RESHAPE_MODE;
        globalIncrementalModifiedLinkReshapeMode =
            IlvShortLinkLayout.DEFAULT_INCREMENTAL_MODIFIED_RESHAPE_MODE;
        evenlySpacedPinsMarginRatio =
            IlvShortLinkLayout.DEFAULT_EVENLY_SPACED_PINS_MARGIN_RATIO;
        linkBundlesMode = IlvShortLinkLayout.DEFAULT_LINK_BUNDLES_MODE;
        minFinalSegmentLength = IlvShortLinkLayout.DEFAULT_MIN_FINAL_SEGMENT_LENGTH;
        bypassDistance = IlvShortLinkLayout.DEFAULT_BYPASS_DISTANCE;
        linkOffset = IlvShortLinkLayout.DEFAULT_LINK_OFFSET;
        linkToNodeCrossingPenalty = IlvShortLinkLayout.DEFAULT_LINK_TO_NODE_CROSSING_PENALTY;
        linkToLinkCrossingPenalty = IlvShortLinkLayout.DEFAULT_LINK_TO_LINK_CROSSING_PENALTY;
        allowedNumberOfIterations = IlvShortLinkLayout.DEFAULT_ALLOWED_ITERATIONS;
        sameShapeForMultipleLinks =
            IlvShortLinkLayout.DEFAULT_SAME_SHAPE_FOR_MULTIPLE_LINKS;
        incrementalMode = IlvShortLinkLayout.DEFAULT_INCREMENTAL_MODE;
        interGraphLinksMode = IlvShortLinkLayout.DEFAULT_INTER_GRAPH_LINKS_MODE;
        combinedInterGraphLinksMode =
            IlvShortLinkLayout.DEFAULT_COMBINED_INTER_GRAPH_LINKS_MODE;
        linkOverlapNodesForbidden =
            IlvShortLinkLayout.DEFAULT_LINK_OVERLAP_NODES_FORBIDDEN;

        // Built last, after every parameter field has been assigned. detach, layout,
        // stopImmediately and checkAppropriateLink all dereference it.
        this.shortLinkAlgorithm = new IlvShortLinkAlgorithm(this);
    }

    /**
     * Creates an <code>IlvShortLinkLayout</code> object from an existing
     * <code>IlvShortLinkLayout</code> object.
     */
    public IlvShortLinkLayout(final IlvShortLinkLayout layout) {
        // The copy starts from the given layout through the base constructor; no field of this
        // class is assigned here.
        super(layout);
    }

    /**
     * Returns a copy of the {@link ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout}.
     */
    @Override
    public IlvGraphLayout copy() {
        // The copy is an IlvShortLinkLayout, so copyParameters on it accepts this layout's values.
        return new IlvShortLinkLayout(this);
    }

    /**
     * Copies all parameters from an IlvShortLinkLayout object.
     */
    @Override
    public void copyParameters(IlvGraphLayout layout) {
        // Values are read through the source's getters. So a source that uses default parameters
        // passes on the defaults rather than its stored fields. Each setter fires
        // onParameterChanged only when the value here actually differs.
        super.copyParameters(layout);
        if (layout instanceof IlvShortLinkLayout) {
            IlvShortLinkLayout src = (IlvShortLinkLayout) layout;
            setGlobalLinkStyle(src.getGlobalLinkStyle());
            setGlobalSelfLinkStyle(src.getGlobalSelfLinkStyle());
            setGlobalOriginPointMode(src.getGlobalOriginPointMode());
            setGlobalDestinationPointMode(src.getGlobalDestinationPointMode());
            setGlobalConnectorStyle(src.getGlobalConnectorStyle());
            setGlobalIncrementalUnmodifiedLinkReshapeMode(
                src.getGlobalIncrementalUnmodifiedLinkReshapeMode());
            setGlobalIncrementalModifiedLinkReshapeMode(
                src.getGlobalIncrementalModifiedLinkReshapeMode());
            setEvenlySpacedPinsMarginRatio(src.getEvenlySpacedPinsMarginRatio());
            setLinkBundlesMode(src.getLinkBundlesMode());
            setMinFinalSegmentLength(src.getMinFinalSegmentLength());
            setBypassDistance(src.getBypassDistance());
            setLinkOffset(src.getLinkOffset());
            setLinkToNodeCrossingPenalty(src.getLinkToNodeCrossingPenalty());
            setLinkToLinkCrossingPenalty(src.getLinkToLinkCrossingPenalty());
            setAllowedNumberOfIterations(src.getAllowedNumberOfIterations());
            setSameShapeForMultipleLinks(src.isSameShapeForMultipleLinks());
            setIncrementalMode(src.isIncrementalMode());
            setInterGraphLinksMode(src.isInterGraphLinksMode());
            setCombinedInterGraphLinksMode(src.isCombinedInterGraphLinksMode());
            // The filter and node box interface are shared by reference, not duplicated. Per-link
            // and per-node values stored under the string keys are not copied by this method.
            setNodeSideFilter(src.getNodeSideFilter());
            setNodeBoxInterface(src.getNodeBoxInterface());
            setLinkOverlapNodesForbidden(src.isLinkOverlapNodesForbidden());
        }
    }

    /**
     * Disposes the layout algorithm and its private data structures.
     * @see IlvShortLinkAlgorithm#dispose
     */
    @Override
    public synchronized void detach() {
        // The null check lets detach run even when no algorithm was created. The algorithm is
        // disposed before the base class detaches.
        if (this.shortLinkAlgorithm != null)
            this.shortLinkAlgorithm.dispose();
        super.detach();
    }

    @Override
    protected void layout(boolean hasLinks) throws IlvGraphLayoutException {
        // The test uses the effective style. While default parameters are in use, a stored
        // NO_RESHAPE_STYLE is ignored and the algorithm runs with ORTHOGONAL_STYLE. When the check
        // passes, no per-link style is consulted at all.
        if (getGlobalLinkStyle() == IlvShortLinkLayout.NO_RESHAPE_STYLE) {
            return;
        }

        // The algorithm is created in init, so this assumes init has run before any layout call.
        shortLinkAlgorithm.performLayout(hasLinks);
    }

    /**
     * Specifies whether a link may overlap nodes (links are allowed to
     * pass through nodes) or not. Default is allowed, i.e. the value
     * <code>false</code>.
     */
    public void setLinkOverlapNodesForbidden(final boolean linkOverlapNodesForbidden) {
        // Setters compare against the stored field, not the getter. So a value set while default
        // parameters are in use is still recorded and takes effect once defaults are switched off.
        if (linkOverlapNodesForbidden != this.linkOverlapNodesForbidden) {
            this.linkOverlapNodesForbidden = linkOverlapNodesForbidden;
            onParameterChanged("LinkOverlapNodesForbidden");
        }
    }

    /**
     * 
     * @return Flag specifying whether a link may overlap nodes or not.
     */
    public boolean isLinkOverlapNodesForbidden() {
        // The stored flag is ignored while default parameters are in use.
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_LINK_OVERLAP_NODES_FORBIDDEN 
                                        : linkOverlapNodesForbidden;
    }

    /**
     * Returns the auxiliary long link layout used by the layout algorithm.
     * @return The auxiliary long link layout.
     */
    public final IlvLongLinkLayout getAuxiliaryLongLinkLayout() {
        // Delegates to the algorithm without a null check, so this relies on init having created
        // it.
        return this.shortLinkAlgorithm.getLongLinkLayout();
    }

    /**
     * Attaches an {@link ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface} to this layout.
     */
    @Override
    public void setLinkConnectionBoxInterface(IlvLinkConnectionBoxInterface linkConnectionBoxInterface) {
        super.setLinkConnectionBoxInterface(linkConnectionBoxInterface);
    }

    /**
     * Specifies the {@link ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface node box interface}
     * used to obtain the boxes of the nodes.
     * @param nodeBoxInterface The new node box interface.
     * @see ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface
     */
    public void setNodeBoxInterface(IlvNodeBoxInterface nodeBoxInterface) {
        // Compared by reference, so passing an equal but distinct interface object still counts as
        // a change.
        if (this.nodeBoxInterface != nodeBoxInterface) {
            this.nodeBoxInterface = nodeBoxInterface;
            onParameterChanged("NodeBoxInterface");
        }
    }

    /**
     * 
     * @return The currently used node box interface.
     */
    public IlvNodeBoxInterface getNodeBoxInterface() {
        // Returned as stored; this getter does not switch to a default when default parameters are
        // in use.
        return this.nodeBoxInterface;
    }

    /**
     * Specifies the {@link ilog.views.eclipse.graphlayout.runtime.IlvNodeSideFilter node side filter}
     * that restricts the node sides to which the links may be connected.
     * @param nodeSideFilter The new node side filter.
     * @see ilog.views.eclipse.graphlayout.runtime.IlvNodeSideFilter
     */
    public void setNodeSideFilter(IlvNodeSideFilter nodeSideFilter) {
        // Reference comparison: a distinct filter instance always triggers onParameterChanged, and
        // null clears the filter.
        if (nodeSideFilter != this.nodeSideFilter) {
            this.nodeSideFilter = nodeSideFilter;
            onParameterChanged("NodeSideFilter");
        }
    }

    /**
     * 
     * @return The currently used node side filter.
     */
    public IlvNodeSideFilter getNodeSideFilter() {
        // Unlike most getters, this one ignores isUseDefaultParameters and always returns the
        // stored filter.
        return this.nodeSideFilter;
    }

    /**
     * Verifies that all links connected to the attached graph model are appropriate
     * for the layout.
     *
     * @throws IlvInappropriateLinkException If a link is inappropriate to use with the layout.
     * @throws RuntimeException If there's no graph model attached to the graph.
     */
    @Override
    public void checkAppropriateLinks() throws IlvInappropriateLinkException {
        // The identity test matches only the shared Boolean.FALSE instance. A null property, or
        // any other value, lets the check run.
        Object check = getProperty("__CheckAppropriateLinksNeeded");

        // Returning here skips the graph model null check as well, so no exception is thrown even
        // without an attached model.
        if (check == Boolean.FALSE) {
            return;
        }

        IlvGraphModel graphModel = getGraphModel();

        if (graphModel == null) {
            throw new RuntimeException("no attached graph model or graph model is null");
        }

        // In inter-graph mode the links are not taken from graphModel.getLinks() here. The
        // combined flag is passed through so that the check follows the same grouping as routing.
        if (isInterGraphLinksMode()) {
            LayoutUtil.CheckAppropriateLinks(this, null, null,
                                             isCombinedInterGraphLinksMode(), true);
        } else {
            LayoutUtil.CheckAppropriateLinks(this, graphModel.getLinks());
        }
    }

    /**
     * Checks the appropriateness of a link for the layout.
     * @return <code>0</code> if the link is appropriate, otherwise a combination
     * of problem flags.
     */
    @Override
    public int checkAppropriateLink(Object link) {
        // Links the algorithm treats as fixed are always accepted, before any graph model check
        // runs. Such a link never contributes a problem flag, whatever its reshapeability or
        // connection points.
        if (shortLinkAlgorithm.isFixedLink(link)) {
            return 0;
        }

        int            problemCode = 0;
        IlvGraphModel  graphModel = getGraphModel();

        // Flags are ORed, so a link can report several problems at once. For example, an
        // inter-graph link that cannot be reshaped and whose origin cannot move returns 0x10 | 4 =
        // 0x14. A link that cannot be reshaped and is not inter-graph contributes 2 instead of
        // 0x10.
        if (graphModel.isLinkCheckEnabled() &&
            !graphModel.isReshapeableLink(link, false)) {
            if (graphModel.isInterGraphLink(link))
                problemCode |= 0x10;
            else
                problemCode |= 2;
        }
        // Both ends use the same flag 4, so a link failing at both ends still reports 4, not 8. An
        // end counts as fixed, and is not checked, when isOriginFixed or isDestinationFixed says
        // so.
        if (graphModel.isConnectionPointCheckEnabled()) {
            if (!isOriginFixed(link) &&
                !graphModel.hasMoveableConnectionPoint(link, true))
                problemCode |= 4;
            if (!isDestinationFixed(link) &&
                !graphModel.hasMoveableConnectionPoint(link, false))
                problemCode |= 4;
        }

        return problemCode;
    }

    /**
     * Specifies a global style to use with the links.
     * @param globalLinkStyle One of ORTHOGONAL_STYLE,
     * DIRECT_STYLE, MIXED_STYLE or NO_RESHAPE_STYLE.
     * @see #setLinkStyle
     */
    public final void setGlobalLinkStyle(int globalLinkStyle) {
        // MIXED_STYLE is accepted here but rejected by setLinkStyle, so it exists only as a global
        // value.
        if (globalLinkStyle != DIRECT_STYLE &&
            globalLinkStyle != ORTHOGONAL_STYLE &&
            globalLinkStyle != MIXED_STYLE &&
            globalLinkStyle != NO_RESHAPE_STYLE) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6639E",
                                                globalLinkStyle);
        }
        // Only a change into MIXED_STYLE resets the shape producer. Setting MIXED_STYLE again when
        // it is already stored, or switching to another style, leaves the producer as it is.
        if (globalLinkStyle != this.globalLinkStyle) {
            this.globalLinkStyle = globalLinkStyle;
            if (this.globalLinkStyle == MIXED_STYLE) {
                shortLinkAlgorithm.resetShapeProducer();
            }
            onParameterChanged("GlobalLinkStyle");
        }
    }

    /**
     * Returns the link style currently used with the links.
     * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout
     */
    public final int getGlobalLinkStyle() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_LINK_STYLE : 
                                          globalLinkStyle;
    }

    /**
     * Specifies a style with which the corresponding link
     * should be reshaped.
     * @param linkStyle One of ORTHOGONAL_STYLE, DIRECT_STYLE or 
     * NO_RESHAPE_STYLE.
     * @see #setGlobalLinkStyle
     */
    public final void setLinkStyle(Object link, int linkStyle) {
        if (linkStyle != DIRECT_STYLE &&
            linkStyle != ORTHOGONAL_STYLE &&
            linkStyle != NO_RESHAPE_STYLE) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6640E",
                                                linkStyle);
        }
        // The default is passed along with the value, so the utility knows the fallback that
        // getLinkStyle will report for links never set.
        LayoutParametersUtil.SetLinkEnumParameter(this, link, LINK_STYLE_KEY, linkStyle,
                                                  IlvShortLinkLayout.DEFAULT_LINK_STYLE);
    }

    /**
     * Returns the style with which the corresponding link
     * is reshaped.
     * @param link The link for which you wish to obtain the style.
     */
    public int getLinkStyle(Object link) {
        return LayoutParametersUtil.GetLinkEnumParameter(this, link, LINK_STYLE_KEY,
                                                         IlvShortLinkLayout.DEFAULT_LINK_STYLE);
    }

    /**
     * Specifies a global self-link style.
     * @param globalSelfLinkStyle One of TWO_BENDS_ORTHOGONAL_STYLE or
     * THREE_BENDS_ORTHOGONAL_STYLE.<br>
     * Default is {@link #TWO_BENDS_ORTHOGONAL_STYLE}.
     */
    public final void setGlobalSelfLinkStyle(int globalSelfLinkStyle) {
        // Only the two self-link styles, 5 and 6, are valid; ORTHOGONAL_STYLE (2) is rejected
        // here.
        if (globalSelfLinkStyle != TWO_BENDS_ORTHOGONAL_STYLE &&
            globalSelfLinkStyle != THREE_BENDS_ORTHOGONAL_STYLE) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6641E", globalSelfLinkStyle);
        }
        if (globalSelfLinkStyle != this.globalSelfLinkStyle) {
            this.globalSelfLinkStyle = globalSelfLinkStyle;
            onParameterChanged("GlobalSelfLinkStyle");
        }
    }

    /**
     * Returns the self-link style currently used.
     * @return The self-link style currently used.
     */
    public final int getGlobalSelfLinkStyle() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_SELF_LINK_STYLE : globalSelfLinkStyle;
    }

    /**
     * Sets the global origin connection point calculation mode.
     * @param globalOriginPointMode FREE_MODE, FIXED_MODE or MIXED_MODE.
     */
    public final void setGlobalOriginPointMode(int globalOriginPointMode) {
        // MIXED_MODE is allowed only globally; when set, the per-link origin mode decides for each
        // link.
        if (globalOriginPointMode != IlvShortLinkLayout.FREE_MODE &&
            globalOriginPointMode != IlvShortLinkLayout.FIXED_MODE &&
            globalOriginPointMode != IlvShortLinkLayout.MIXED_MODE)
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6637E",
                                                globalOriginPointMode);
        if (globalOriginPointMode != this.globalOriginPointMode) {
            this.globalOriginPointMode = globalOriginPointMode;
            onParameterChanged("GlobalOriginPointMode");
        }
    }

    /**
     * Returns the global origin connection point calculation mode
     * currently used.
     * @return One of {@link #FREE_MODE}, {@link #FIXED_MODE}, 
     * or {@link #MIXED_MODE}.
     */
    public final int getGlobalOriginPointMode() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_ORIGIN_POINT_MODE :
                                          globalOriginPointMode;
    }

    /**
     * Sets the global destination connection point calculation mode.
     * @param globalDestinationPointMode FREE_MODE, FIXED_MODE or MIXED_MODE.
     */
    public final void setGlobalDestinationPointMode(int globalDestinationPointMode) {
        // As with the origin, MIXED_MODE defers to the per-link destination mode.
        if (globalDestinationPointMode != IlvShortLinkLayout.FREE_MODE &&
            globalDestinationPointMode != IlvShortLinkLayout.FIXED_MODE &&
            globalDestinationPointMode != IlvShortLinkLayout.MIXED_MODE)
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6638E",
                                                globalDestinationPointMode);
        if (globalDestinationPointMode != this.globalDestinationPointMode) {
            this.globalDestinationPointMode = globalDestinationPointMode;
            onParameterChanged("GlobalDestinationPointMode");
        }
    }

    /**
     * Returns the global destination connection point calculation mode
     * currently used.
     * @return One of {@link #FREE_MODE}, {@link #FIXED_MODE}, 
     * or {@link #MIXED_MODE}.
     */
    public final int getGlobalDestinationPointMode() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_DESTINATION_POINT_MODE : 
                                          globalDestinationPointMode;
    }

    /**
     * Specifies the mode for origin connection points calculation
     * for an individual link.
     * @param mode One of FREE_MODE or FIXED_MODE.
     * @see #setGlobalOriginPointMode
     */
    public final void setOriginPointMode(Object link, int mode) {
        // MIXED_MODE is rejected for a single link. The error message code is shared with the
        // global origin setter.
        if (mode != IlvShortLinkLayout.FREE_MODE &&
            mode != IlvShortLinkLayout.FIXED_MODE)
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6637E",
                                                mode);

        LayoutParametersUtil.SetLinkEnumParameter(this, link, ORIGIN_POINT_MODE_KEY, mode,
                                                  IlvShortLinkLayout.DEFAULT_ORIGIN_POINT_MODE);
    }

    /**
     * Returns the mode for origin connection points calculation
     * used for the link.
     * @param link The link whose connection point calculation mode you want
     *        to obtain.
     * @return One of FREE_MODE or FIXED_MODE.
     */
    public int getOriginPointMode(Object link) {
        return LayoutParametersUtil.GetLinkEnumParameter(this, link, ORIGIN_POINT_MODE_KEY,
                                                         IlvShortLinkLayout.DEFAULT_ORIGIN_POINT_MODE);
    }

    /**
     * Specifies the mode for destination connection points calculation
     * for an individual link.
     * @param mode One of FREE_MODE or FIXED_MODE.
     * @see #setGlobalDestinationPointMode
     */
    public final void setDestinationPointMode(Object link, int mode) {
        // MIXED_MODE is rejected for a single link. The message code is shared with the global
        // destination setter.
        if (mode != IlvShortLinkLayout.FREE_MODE &&
            mode != IlvShortLinkLayout.FIXED_MODE)
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6638E",
                                                mode);
        LayoutParametersUtil.SetLinkEnumParameter(this, link, DESTINATION_POINT_MODE_KEY,
                                                  mode, IlvShortLinkLayout.DEFAULT_DESTINATION_POINT_MODE);
    }

    /**
     * Returns the mode for destination connection points calculation
     * used for the link.
     * @param link The link whose connection point calculation mode you want
     *        to obtain.
     * @return One of FREE_MODE or FIXED_MODE.
     */
    public int getDestinationPointMode(Object link) {
        return LayoutParametersUtil.GetLinkEnumParameter(this, link, DESTINATION_POINT_MODE_KEY,
                                                         IlvShortLinkLayout.DEFAULT_DESTINATION_POINT_MODE);
    }

    /**
     * The per-link mode is read only when the global mode is MIXED_MODE; under FREE_MODE or
     * FIXED_MODE it is ignored. Even under FREE_MODE, an origin the graph model reports as pinned
     * counts as fixed. The boolean true passed to the graph model selects the origin end.
     */
    private boolean isOriginFixed(Object link) {
        switch (getGlobalOriginPointMode()) {
            case FREE_MODE:
                return getGraphModel().hasPinnedConnectionPoint(link, true);
            case FIXED_MODE:
                return true;
            case MIXED_MODE:
                return getOriginPointMode(link) == FIXED_MODE ? true : 
                    getGraphModel().hasPinnedConnectionPoint(link, true);
        // The setters admit only FREE_MODE, FIXED_MODE and MIXED_MODE, so this branch is reached
        // only if the field holds some other value. Java still requires a return value after the
        // logging call.
        default:
            LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                                             "graphlayout.expert.message.6637E",
                                             getGlobalOriginPointMode());
            return false;
        }
    }

    /**
     * Mirrors isOriginFixed for the destination end; the boolean false passed to the graph model
     * selects the destination.
     */
    private boolean isDestinationFixed(Object link) {
        switch (getGlobalDestinationPointMode()) {
            case FREE_MODE:
                return getGraphModel().hasPinnedConnectionPoint(link, false);
            case FIXED_MODE:
                return true;
            case MIXED_MODE:
                return getDestinationPointMode(link) == FIXED_MODE ? true :
                    getGraphModel().hasPinnedConnectionPoint(link, false);
        // Reached only for a global mode outside the three accepted values; the return keeps every
        // path yielding a value.
        default:
            LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class,
                                             "graphlayout.expert.message.6638E", 
                                             getGlobalDestinationPointMode());
            return false;
        }
    }

    /**
     * Specifies a global connector style to use with the nodes.
     * @param globalConnectorStyle One of AUTOMATIC_PINS, 
     * FIXED_OFFSET_PINS, EVENLY_SPACED_PINS or MIXED_MODE.
     * @see #setConnectorStyle
     */
    public final void setGlobalConnectorStyle(int globalConnectorStyle) {
        // MIXED_MODE (99) is the mixed value here, not MIXED_STYLE. EVENLY_SPACED_PINS is 3, the
        // same number as FIXED_MODE, so the constants must not be swapped across families.
        if (globalConnectorStyle != IlvShortLinkLayout.AUTOMATIC_PINS &&
            globalConnectorStyle != IlvShortLinkLayout.FIXED_OFFSET_PINS &&
            globalConnectorStyle != IlvShortLinkLayout.EVENLY_SPACED_PINS &&
            globalConnectorStyle != IlvShortLinkLayout.MIXED_MODE) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6642E",
                                                globalConnectorStyle);
        }
        if (globalConnectorStyle != this.globalConnectorStyle) {
            this.globalConnectorStyle = globalConnectorStyle;
            onParameterChanged("GlobalConnectorStyle");
        }
    }

    /**
     * Returns the connector style currently used with the nodes.
     * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout
     * @return One of AUTOMATIC_PINS, FIXED_OFFSET_PINS, EVENLY_SPACED_PINS and 
     * MIXED_MODE
     */
    public final int getGlobalConnectorStyle() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_CONNECTOR_STYLE : globalConnectorStyle;
    }

    /**
     * Specifies a style with which the connection points of the
     * corresponding node should be reshaped.
     * @param style One of AUTOMATIC_PINS, 
     * FIXED_OFFSET_PINS or EVENLY_SPACED_PINS.
     * @see #setGlobalConnectorStyle
     */
    public final void setConnectorStyle(Object node, int style) {
        // MIXED_MODE is not valid for a single node, so only the three concrete pin styles pass.
        if (style != AUTOMATIC_PINS &&
            style != FIXED_OFFSET_PINS &&
            style != EVENLY_SPACED_PINS) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6642E",
                                                style);
        }
        // Stored per node under CONNECTOR_STYLE_KEY, with AUTOMATIC_PINS as the fallback for nodes
        // never set.
        LayoutParametersUtil.SetNodeEnumParameter(this, node, CONNECTOR_STYLE_KEY, style,
                                                  IlvShortLinkLayout.DEFAULT_CONNECTOR_STYLE);
    }

    /**
     * Returns the style with which the connection points of the
     * corresponding node are reshaped.
     * @param node The node you want to query about its connection point
     *        reshaping style.
     * @return One of
     * {@link #EVENLY_SPACED_PINS},
     * {@link #FIXED_OFFSET_PINS} or
     * {@link #AUTOMATIC_PINS}.
     */
    public final int getConnectorStyle(Object node) {
        // Nodes without a stored value report the AUTOMATIC_PINS default.
        return LayoutParametersUtil.GetNodeEnumParameter(this, node, CONNECTOR_STYLE_KEY,
                                                         IlvShortLinkLayout.DEFAULT_CONNECTOR_STYLE);
    }
    
    /**
     * Specifies the ratio to be applied to the box to decide the margin, on each side,
     * in which no connection point is permitted. The ratio is applied to the box size to
     * determine the margin. 
     * @param evenlySpacedPinsMarginRatio The new ratio, which must not be negative.
     */
    public final void setEvenlySpacedPinsMarginRatio(float evenlySpacedPinsMarginRatio) {
        // Zero is accepted, while any negative ratio is rejected before the field changes.
        if (evenlySpacedPinsMarginRatio < 0)
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6643E",
                                                evenlySpacedPinsMarginRatio);
        if (evenlySpacedPinsMarginRatio != this.evenlySpacedPinsMarginRatio) {
            this.evenlySpacedPinsMarginRatio = evenlySpacedPinsMarginRatio;
            onParameterChanged("EvenlySpacedPinsMarginRatio");
        }
    }

    /**
     * Returns the ratio to be applied to the box to decide the margin, on each side,
     * in which no connection point is permitted.
     * @see #setEvenlySpacedPinsMarginRatio
     */
    public final float getEvenlySpacedPinsMarginRatio() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_EVENLY_SPACED_PINS_MARGIN_RATIO : 
                                          evenlySpacedPinsMarginRatio;
    }

    /**
     * Specifies the mode of connection bundles to be processed by the layout.
     * @param linkBundlesMode NO_BUNDLE, FIRST_LAST_SEGMENT or IMPROVED_FIRST_LAST_SEGMENT.
     */
    public final void setLinkBundlesMode(int linkBundlesMode) {
        // Only the three bundle modes are accepted; they are 0, 1 and 2, as getBundleModeName
        // expects.
        if (linkBundlesMode != NO_BUNDLE &&
            linkBundlesMode != FIRST_LAST_SEGMENT &&
            linkBundlesMode != IMPROVED_FIRST_LAST_SEGMENT)
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6644E",
                                                linkBundlesMode);
        if (linkBundlesMode != this.linkBundlesMode) {
            this.linkBundlesMode = linkBundlesMode;
            onParameterChanged("LinkBundlesMode");
        }
    }

    /**
     * Returns the mode of connection bundles to be processed by the layout.
     */
    public final int getLinkBundlesMode() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_LINK_BUNDLES_MODE :
                                          linkBundlesMode;
    }

    /**
     * Specifies whether incremental mode is enabled or not.
     * <br>
     * Default is <code>false</code>.
     * @see #getGlobalIncrementalModifiedLinkReshapeMode
     * @see #getGlobalIncrementalUnmodifiedLinkReshapeMode
     */
    public final void setIncrementalMode(boolean incrementalMode) {
        if (incrementalMode != this.incrementalMode) {
            this.incrementalMode = incrementalMode;
            onParameterChanged("IncrementalMode");
        }
    }

    /**
     * Returns the current value of the incremental mode parameter.
     * @return The current value of the incremental mode parameter.
     * @see #setIncrementalMode
     */
    public final boolean isIncrementalMode() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_INCREMENTAL_MODE :
                                          incrementalMode;
    }

    /**
     * Specifies the global mode used in incremental mode to reshape the links
     * not modified since the last layout.
     * <br>Setting this parameter to value {@link #MIXED_MODE} indicates that you may
     * associate different modes with each link.
     * @param globalIncrementalUnmodifiedLinkReshapeMode One of
     * {@link #NO_RESHAPE_STYLE},
     * {@link #FIXED_SHAPE_TYPE_MODE},
     * {@link #FIXED_NODE_SIDES_MODE},
     * {@link #FIXED_CONNECTION_POINTS_MODE},
     * {@link #FIXED_MODE} or
     * {@link #MIXED_MODE}.
     * @see #setIncrementalMode
     * @see #setGlobalIncrementalModifiedLinkReshapeMode
     */
    public final void setGlobalIncrementalUnmodifiedLinkReshapeMode(int globalIncrementalUnmodifiedLinkReshapeMode) {
        // The accepted set mixes families: NO_RESHAPE_STYLE (0) from the link styles, FIXED_MODE
        // (3) from the point modes, and MIXED_MODE (99). These sit alongside the three reshape
        // modes 4, 5 and 6.
        if (globalIncrementalUnmodifiedLinkReshapeMode != NO_RESHAPE_STYLE &&
            globalIncrementalUnmodifiedLinkReshapeMode != FIXED_SHAPE_TYPE_MODE &&
            globalIncrementalUnmodifiedLinkReshapeMode != FIXED_NODE_SIDES_MODE &&
            globalIncrementalUnmodifiedLinkReshapeMode != FIXED_CONNECTION_POINTS_MODE &&
            globalIncrementalUnmodifiedLinkReshapeMode != FIXED_MODE &&
            globalIncrementalUnmodifiedLinkReshapeMode != MIXED_MODE) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6645E",
                                                globalIncrementalUnmodifiedLinkReshapeMode);
        }
        if (globalIncrementalUnmodifiedLinkReshapeMode != this.globalIncrementalUnmodifiedLinkReshapeMode) {
            this.globalIncrementalUnmodifiedLinkReshapeMode = globalIncrementalUnmodifiedLinkReshapeMode;
            onParameterChanged("GlobalIncrementalUnmodifiedLinkReshapeMode");
        }
    }

    /**
     * Returns the global mode used to reshape the links not modified since the
     * last layout.
     * @see #setGlobalIncrementalUnmodifiedLinkReshapeMode
     */
    public final int getGlobalIncrementalUnmodifiedLinkReshapeMode() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_INCREMENTAL_UNMODIFIED_RESHAPE_MODE
                                        : globalIncrementalUnmodifiedLinkReshapeMode;
    }

    /**
     * Sets the mode used to reshape the specified link when it has not been
     * modified since the last layout.
     * @param link The link you wish
     * to specify the incremental unmodified reshape mode for.
     * @param mode Possible values are
     * {@link #NO_RESHAPE_STYLE},
     * {@link #FIXED_SHAPE_TYPE_MODE},
     * {@link #FIXED_NODE_SIDES_MODE},
     * {@link #FIXED_CONNECTION_POINTS_MODE},
     * {@link #FIXED_MODE}.
     * @see #setGlobalIncrementalUnmodifiedLinkReshapeMode
     */
    public final void setIncrementalUnmodifiedLinkReshapeMode(Object link, int mode) {
        // The per-link variant accepts the same values as the global one except MIXED_MODE.
        if (mode != NO_RESHAPE_STYLE &&
            mode != FIXED_SHAPE_TYPE_MODE &&
            mode != FIXED_NODE_SIDES_MODE &&
            mode != FIXED_CONNECTION_POINTS_MODE &&
            mode != FIXED_MODE) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6646E",
                                                mode);
        }
        LayoutParametersUtil.SetLinkEnumParameter(this, link, INCREMENTAL_UNMODIFIED_RESHAPE_MODE_KEY, mode,
                                                  IlvShortLinkLayout.DEFAULT_INCREMENTAL_UNMODIFIED_RESHAPE_MODE);
    }

    /**
     * Returns the mode used to reshape the specified link when it has not been
     * modified since the last layout.
     * @param link The link for which you want the incremental unmodified reshape mode.
     * @see #setGlobalIncrementalUnmodifiedLinkReshapeMode
     */
    public final int getIncrementalUnmodifiedLinkReshapeMode(Object link) {
        return LayoutParametersUtil.GetLinkEnumParameter(this, link, INCREMENTAL_UNMODIFIED_RESHAPE_MODE_KEY,
                                                         IlvShortLinkLayout.DEFAULT_INCREMENTAL_UNMODIFIED_RESHAPE_MODE);
    }

    /**
     * Specifies the global mode used in incremental mode to reshape the links
     * created or updated since the last layout.
     * @param globalIncrementalModifiedLinkReshapeMode The mode used to reshape the links.
     * @see #setIncrementalMode
     * @see #setGlobalIncrementalUnmodifiedLinkReshapeMode
     */
    public final void setGlobalIncrementalModifiedLinkReshapeMode(int globalIncrementalModifiedLinkReshapeMode) {
        // Same accepted set as the unmodified-link setter, with its own message code.
        if (globalIncrementalModifiedLinkReshapeMode != NO_RESHAPE_STYLE &&
            globalIncrementalModifiedLinkReshapeMode != FIXED_SHAPE_TYPE_MODE &&
            globalIncrementalModifiedLinkReshapeMode != FIXED_NODE_SIDES_MODE &&
            globalIncrementalModifiedLinkReshapeMode != FIXED_CONNECTION_POINTS_MODE &&
            globalIncrementalModifiedLinkReshapeMode != FIXED_MODE &&
            globalIncrementalModifiedLinkReshapeMode != MIXED_MODE) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6647E",
                                                globalIncrementalModifiedLinkReshapeMode);
        }
        if (globalIncrementalModifiedLinkReshapeMode != this.globalIncrementalModifiedLinkReshapeMode) {
            this.globalIncrementalModifiedLinkReshapeMode = globalIncrementalModifiedLinkReshapeMode;
            onParameterChanged("GlobalIncrementalModifiedLinkReshapeMode");
        }
    }

    /**
     * Returns the global mode used to reshape the links created or updated since the
     * last layout.
     * @see #setGlobalIncrementalModifiedLinkReshapeMode
     */
    public final int getGlobalIncrementalModifiedLinkReshapeMode() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_INCREMENTAL_MODIFIED_RESHAPE_MODE
                                        : globalIncrementalModifiedLinkReshapeMode;
    }

    /**
     * Sets the mode used to reshape the specified link when it has been
     * created or updated since the last layout.
     * @param link The link for which you want to set the incremental modified reshape mode.
     * @param mode Possible values are
     * {@link #NO_RESHAPE_STYLE},
     * {@link #FIXED_SHAPE_TYPE_MODE},
     * {@link #FIXED_NODE_SIDES_MODE},
     * {@link #FIXED_CONNECTION_POINTS_MODE},
     * {@link #FIXED_MODE}.
     * @see #setGlobalIncrementalModifiedLinkReshapeMode
     * @see #setIncrementalUnmodifiedLinkReshapeMode
     */
    public final void setIncrementalModifiedLinkReshapeMode(Object link, int mode) {
        // Same values as setIncrementalUnmodifiedLinkReshapeMode, excluding MIXED_MODE.
        if (mode != NO_RESHAPE_STYLE &&
            mode != FIXED_SHAPE_TYPE_MODE &&
            mode != FIXED_NODE_SIDES_MODE &&
            mode != FIXED_CONNECTION_POINTS_MODE &&
            mode != FIXED_MODE)
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6648E",
                                                mode);
        LayoutParametersUtil.SetLinkEnumParameter(this, link, INCREMENTAL_MODIFIED_RESHAPE_MODE_KEY, mode,
                                                  IlvShortLinkLayout.DEFAULT_INCREMENTAL_MODIFIED_RESHAPE_MODE);
    }

    /**
     * Returns the mode for link reshaping for link created or updated since the
     * last layout.
     */
    public final int getIncrementalModifiedLinkReshapeMode(Object link) {
        return LayoutParametersUtil.GetLinkEnumParameter(this, link, INCREMENTAL_MODIFIED_RESHAPE_MODE_KEY,
                                                         IlvShortLinkLayout.DEFAULT_INCREMENTAL_MODIFIED_RESHAPE_MODE);
    }

    /**
     * Specifies if the layout must route inter-graph links.<br>
     * Default is <code>true</code>.
     * @see #setCombinedInterGraphLinksMode
     */
    public final void setInterGraphLinksMode(boolean interGraphLinksMode) {
        if (interGraphLinksMode != this.interGraphLinksMode) {
            this.interGraphLinksMode = interGraphLinksMode;
            onParameterChanged("InterGraphLinksMode");
        }
    }

    /**
     * Returns <code>true</code> or <code>false</code> depending on whether
     * the layout must route inter-graph links or not.
     */
    public final boolean isInterGraphLinksMode() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_INTER_GRAPH_LINKS_MODE :
                                          interGraphLinksMode;
    }

    /**
     * Specifies whether the inter-graph links are routed together with the
     * other links.
     * @param combinedInterGraphLinksMode The new value.<br>
     * Default is <code>true</code>.
     * @see #setInterGraphLinksMode
     */
    public final void setCombinedInterGraphLinksMode(boolean combinedInterGraphLinksMode) {
        if (combinedInterGraphLinksMode != this.combinedInterGraphLinksMode) {
            this.combinedInterGraphLinksMode = combinedInterGraphLinksMode;
            onParameterChanged("CombinedInterGraphLinksMode");
        }
    }

    /**
     * Returns <code>true</code> or <code>false</code> depending on whether
     * the inter-graph links are routed together with the other links.
     */
    public final boolean isCombinedInterGraphLinksMode() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_COMBINED_INTER_GRAPH_LINKS_MODE :
                                          combinedInterGraphLinksMode;
    }

    /**
     * Specifies whether the same shape is given to multiple links.
     * <p>Default is <code>false</code>.
     */
    public final void setSameShapeForMultipleLinks(boolean sameShapeForMultipleLinks) {
        if (sameShapeForMultipleLinks != this.sameShapeForMultipleLinks) {
            this.sameShapeForMultipleLinks = sameShapeForMultipleLinks;
            onParameterChanged("SameShapeForMultipleLinks");
        }
    }

    /**
     * Returns whether multiple links share the same shape or not.
     * @return The current value of parameter.
     * @see #setSameShapeForMultipleLinks
     */
    public final boolean isSameShapeForMultipleLinks() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_SAME_SHAPE_FOR_MULTIPLE_LINKS :
                                          sameShapeForMultipleLinks;
    }

    /**
     * Specifies the penalty incurred by every link that
     * has to cross a node.
     * <p> Default is <code>1</code>.
     * @see #setLinkOverlapNodesForbidden
     */
    public final void setLinkToNodeCrossingPenalty(final float linkToNodeCrossingPenalty) {
        // No range check is made, so a negative or zero penalty is stored as given. NaN never
        // equals itself, so setting NaN reports a change on every call.
        if (this.linkToNodeCrossingPenalty != linkToNodeCrossingPenalty) {
            this.linkToNodeCrossingPenalty = linkToNodeCrossingPenalty;
            onParameterChanged("LinkToNodeCrossingPenalty");
        }
    }

    /**
     * Returns the penalty incurred by every link that has to cross a node.
     * @return The penalty incurred by every link that
     * has to cross a node.
     */
    public final float getLinkToNodeCrossingPenalty() {
        return isUseDefaultParameters() ?  IlvShortLinkLayout.DEFAULT_LINK_TO_NODE_CROSSING_PENALTY : 
                                           linkToNodeCrossingPenalty;
    }

    /**
     * Specifies the penalty incurred by every link which
     * has to cross another link.
     * <p> Default is <code>1</code>.
     */
    public final void setLinkToLinkCrossingPenalty(final float linkToLinkCrossingPenalty) {
        if (this.linkToLinkCrossingPenalty != linkToLinkCrossingPenalty) {
            this.linkToLinkCrossingPenalty = linkToLinkCrossingPenalty;
            onParameterChanged("LinkToLinkCrossingPenalty");
        }
    }

    /**
     * Returns the penalty incurred by every link which
     * has to cross another link.
     * @return The link crossing penalty.
     * @see #setLinkToLinkCrossingPenalty
     */
    public final float getLinkToLinkCrossingPenalty() {
        return isUseDefaultParameters() ?  IlvShortLinkLayout.DEFAULT_LINK_TO_LINK_CROSSING_PENALTY :
                                           linkToLinkCrossingPenalty;
    }

    /**
     * Sets the minimal length of the first and last link segments.
     * <p>Default is <code>10</code>.
     */
    public final void setMinFinalSegmentLength(float minFinalSegmentLength) {
        // Any float is accepted, including zero or negative lengths.
        if (this.minFinalSegmentLength != minFinalSegmentLength) {
            this.minFinalSegmentLength = minFinalSegmentLength;
            onParameterChanged("MinFinalSegmentLength");
        }
    }

    /**
     * Gets the minimal length of the first and last link segments.
     * @return The minimal final segment length.
     * @see #setMinFinalSegmentLength
     */
    public final float getMinFinalSegmentLength() {
        return isUseDefaultParameters() ?  IlvShortLinkLayout.DEFAULT_MIN_FINAL_SEGMENT_LENGTH : 
                                           minFinalSegmentLength;
    }

    /**
     * Sets the minimal distance a link has to bypass a node.
     * <br> Default is <code>-1</code>.
     */
    public final void setBypassDistance(final float bypassDistance) {
        if (this.bypassDistance != bypassDistance) {
            this.bypassDistance = bypassDistance;
            onParameterChanged("BypassDistance");
        }
    }

    /**
     * Gets the minimal distance between a node and a link.
     * @return The minimal used distance between the node and a link.
     * @see #setBypassDistance
     */
    public final float getBypassDistance() {
        return isUseDefaultParameters() ?  IlvShortLinkLayout.DEFAULT_BYPASS_DISTANCE : 
                                           bypassDistance;
    }

    /**
     * Sets the offset between links that would otherwise share the same
     * coordinates.
     * <br> Default is <code>2</code>.
     * @see #setSameShapeForMultipleLinks
     */
    public final void setLinkOffset(float linkOffset) {
        // Any float is accepted; no validation precedes the comparison.
        if (this.linkOffset != linkOffset) {
            this.linkOffset = linkOffset;
            onParameterChanged("LinkOffset");
        }
    }

    /**
     * Gets the offset between links.
     * @return The link offset.
     * @see #setLinkOffset
     */
    public final float getLinkOffset() {
        return isUseDefaultParameters() ?  IlvShortLinkLayout.DEFAULT_LINK_OFFSET : linkOffset;
    }

    /**
     * Gets the allowed number of iterations to perform in the layout algorithm.
     * @return The current value of allowed number of iterations.
     */
    public final int getAllowedNumberOfIterations() {
        return isUseDefaultParameters() ? IlvShortLinkLayout.DEFAULT_ALLOWED_ITERATIONS :
               allowedNumberOfIterations;
    }

    /**
     * Sets the allowed numbers of iterations to use in the layout algorithm.
     * <p>
     * This may have an impact on the time the algorithm will take but also
     * on the quality of the generated links shapes.
     * <p>
     * Default is <code>3</code>.
     * @param allowedNumberOfIterations The updated value, which must not be negative.
     */
    public final void setAllowedNumberOfIterations(int allowedNumberOfIterations) {
        // Zero iterations is accepted; only negative counts throw.
        if (allowedNumberOfIterations < 0) {
            LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class,
                                                "graphlayout.expert.message.6649E",
                                                allowedNumberOfIterations);
        }

        if (this.allowedNumberOfIterations != allowedNumberOfIterations) {
            this.allowedNumberOfIterations = allowedNumberOfIterations;
            onParameterChanged("AllowedNumberOfIterations");
        }
    }

    // Enables auto layout when requested; never disables it.
    final void ensureAutoLayout(boolean autoLayout) {
        setAutoLayout(isAutoLayout() || autoLayout);
    }

    @Override
    public boolean stopImmediately() {
        // The algorithm is told to stop first, and the base class result is what the caller sees.
        shortLinkAlgorithm.stop();
        return super.stopImmediately();
    }

    /**
     * The capability flags below are constants; each reports support unconditionally.
     */
    @Override
    public final boolean supportsPreserveFixedLinks() {
        return true;
    }

    @Override
    public final boolean supportsAllowedTime() {
        return true;
    }

    @Override
    public final boolean supportsStopImmediately() {
        return true;
    }

    @Override
    public final boolean supportsAnimation() {
        return true;
    }

    @Override
    public final boolean supportsLinkConnectionBox() {
        return true;
    }

    @Override
    @Deprecated
    public final boolean supportsSaveParametersToNamedProperties() {
        return true;
    }

    /**
     * Returns whether spline routing is possible using this layout object.
     * @return <TT>true</TT> always
     */
    @Override
    @Deprecated
    public boolean supportsSplineRouting() {
        return true;
    }

    /**
     * Creates an IlvShortLinkLayoutGrapherProperty with the given flag indicating whether the
     * default values for the parameters are omitted.
     * @param id ID of the grapher property to be created.
     * @param omitDefaultsFlag flag indicating whether the default values
     * for the parameters are omitted.
     * @return the created IlvShortLinkLayoutGrapherProperty.
     */
    @Override
    @Deprecated
    protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String id,
                                                                        boolean omitDefaultsFlag) {
        // Returns the short-link-specific property so that this layout's parameters are the ones
        // saved.
        return new IlvShortLinkLayoutGrapherProperty(id, this, omitDefaultsFlag);
    }

    /**
     * Creates an IlvShortLinkLayoutNodeProperty for the given graphic with the given flag indicating whether the
     * default values for the parameters are omitted.
     * @param id ID of the node property to be created.
     * @param graphic The graphic to which the node property is to be
     * associated.
     * @param omitDefaultsFlag flag indicating whether the default values
     * for the parameters are omitted.
     * @return the created IlvShortLinkLayoutNodeProperty.
     */
    @Override
    @Deprecated
    protected IlvGraphLayoutNodeProperty createLayoutNodeProperty(String id,
                                                                  IlvGraphic graphic,
                                                                  boolean omitDefaultsFlag) {
        // Node properties are tied to the given graphic and to this layout.
        return new IlvShortLinkLayoutNodeProperty(id, this, graphic, omitDefaultsFlag);
    }

    /**
     * Creates an IlvShortLinkLayoutLinkProperty for the given link graphic
     * with the given flag indicating whether the default values for the
     * parameters are omitted.
     * @param id ID of the link property to be created.
     * @param graphic The graphic to which the link property is
     * to be associated.
     * @param omitDefaultsFlag flag indicating whether the default values
     * for the parameters are omitted.
     * @return The created IlvShortLinkLayoutLinkProperty.
     */
    @Override
    @Deprecated
    protected IlvGraphLayoutLinkProperty createLayoutLinkProperty(String id,
                                                                  IlvGraphic graphic,
                                                                  boolean omitDefaultsFlag) {
        // Link properties are tied to the given graphic and to this layout.
        return new IlvShortLinkLayoutLinkProperty(id, this, graphic, omitDefaultsFlag); 
    }

    /**
     * Converts a links bundles mode to its string name.
     * @param bundleMode links bundles mode
     * @return String name of the links bundles mode
     */
    static String getBundleModeName(int bundleMode) {
        // Maps only the three bundle constants; any other int throws. For example, 2 gives
        // "IMPROVED_FIRST_LAST_SEGMENT", which parseBundleMode turns back into 2.
        String retVal;
        switch (bundleMode) {
            case NO_BUNDLE:
                retVal = "NO_BUNDLE";
                break;

            case FIRST_LAST_SEGMENT:
                retVal = "FIRST_LAST_SEGMENT";
                break;

            case IMPROVED_FIRST_LAST_SEGMENT:
                retVal = "IMPROVED_FIRST_LAST_SEGMENT";
                break;

            // Throws directly instead of logging through LogResUtil as the public setters do.
            default:
                throw new IllegalArgumentException("Wrong links bundles mode " +
                        bundleMode);
        }

        return retVal;
    }

    /**
     * Parses the links bundles mode from its string name.
     * @param name String name of the links bundles mode
     * @return Links bundles mode constant
     */
    static int parseBundleMode(String name) {
        // Parsing is the inverse of getBundleModeName and is case-sensitive. For example,
        // "FIRST_LAST_SEGMENT" gives 1, while "first_last_segment" throws. A null name throws
        // NullPointerException from the equals call, not IllegalArgumentException.
        if (name.equals("NO_BUNDLE"))
            return NO_BUNDLE;
        else if (name.equals("FIRST_LAST_SEGMENT"))
            return FIRST_LAST_SEGMENT;
        else if (name.equals("IMPROVED_FIRST_LAST_SEGMENT"))
            return IMPROVED_FIRST_LAST_SEGMENT;
        else
            throw new IllegalArgumentException("Wrong links bundles mode " + name);
    }

    // Returns whether the allowed layout time has elapsed.
    final boolean isTimeElapsed() {
        return isLayoutTimeElapsed();
    }
}
