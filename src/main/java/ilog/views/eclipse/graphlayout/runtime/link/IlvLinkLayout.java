package ilog.views.eclipse.graphlayout.runtime.link;

import ilog.views.IlvGraphic;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeSideFilter;
import ilog.views.eclipse.graphlayout.runtime.IlvSplineLinkFilter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;

/**
 * This graph layout dispatcher arranges the route of links of a graph model.
 * <p>
 * It is a wrapper around two classes that actually implement the layout
 * algorithms: a short link layout and a long link layout.
 * <p>
 * The layout mode is specified via the {@link #setLayoutMode setLayoutMode} method. The layout
 * algorithms support several parameters that you can set.
 * 
 * @see ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout
 * @see ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout
 */
public class IlvLinkLayout extends IlvGraphLayout {
	/**
	 * These are the per-link keys used with LayoutParametersUtil. Renaming one changes where
	 * existing per-link values are looked up, so values stored earlier would read as the default.
	 */
	private static final String LINK_STYLE_KEY = "LinkStyle";
	private static final String ORIGIN_POINT_MODE_KEY = "OriginPointMode";
	private static final String DESTINATION_POINT_MODE_KEY = "DestinationPointMode";

	/**
	 * Constant indicating that the orthogonal drawing algorithm is used. This
	 * is the default value for the global style and also for the value of the
	 * per-link style.
	 */
	public static final int ORTHOGONAL_STYLE = 0x2;

	/**
	 * Constant indicating that the direct drawing algorithm is used.
	 * <p>
	 * This style can be set globally or locally for each link.
	 */
	public static final int DIRECT_STYLE = 0x4;

	/**
	 * Constant indicating that the per-link style is used for this link. Each
	 * link is configured with an individual style.
	 * <p>
	 * This style can only be set globally, and not for an individual link.
	 */
	public static final int MIXED_STYLE = 0x63;

	/**
	 * Constant indicating that no reshaping is performed.
	 * <p>
	 * This style can be set globally or locally for each link.
	 */
	public static final int NO_RESHAPE_STYLE = 0x0;

	/**
	 * Layout mode in which the links are routed by the short link layout.
	 */
	public static final int SHORT_LINKS = 0;

	/**
	 * Layout mode in which the links are routed by the long link layout.
	 */
	public static final int LONG_LINKS = 1;

	/**
	 * Free point mode. This is the default origin and destination point mode.
	 */
	public static final int FREE_MODE = 0x0;

	/**
	 * Fixed point mode.
	 */
	public static final int FIXED_MODE = 0x3;

	/**
	 * Mixed point mode: each link has its own origin and destination point mode.
	 * <p>
	 * This mode can only be set globally, and not for an individual link.
	 */
	public static final int MIXED_MODE = 0x63;

	/**
	 * This is created in init and never reassigned in this class. This layout registers itself as
	 * its parent and forwards most parameters to it.
	 */
	private IlvShortLinkLayout shortLinkLayout;

	private IlvLongLinkLayout longLinkLayout;

	// Default values
	static final int DEFAULT_LAYOUT_MODE = SHORT_LINKS;
	/**
	 * These constants are both what the getters report under default parameters and what
	 * applyDefaultsToSublayouts pushes into the sublayouts. Changing one changes both.
	 */
	static final int DEFAULT_GLOBAL_LINK_STYLE = ORTHOGONAL_STYLE;
	static final int DEFAULT_GLOBAL_ORIGIN_POINT_MODE = FREE_MODE;
	static final int DEFAULT_GLOBAL_DESTINATION_POINT_MODE = FREE_MODE;
	static final boolean DEFAULT_INCREMENTAL_MODE = false;
	static final boolean DEFAULT_INTER_GRAPH_LINKS_MODE = true;
	static final boolean DEFAULT_COMBINED_INTER_GRAPH_LINKS_MODE = true;
	static final float DEFAULT_LINK_OFFSET = 2.0F;
	static final float DEFAULT_MIN_FINAL_SEGMENT_LENGTH = 10.0F;
	static final float DEFAULT_HORIZONTAL_GRID_BASE = 0.0F;
	static final float DEFAULT_VERTICAL_GRID_BASE = 0.0F;
	static final float DEFAULT_HORIZONTAL_GRID_OFFSET = 5.0F;
	static final float DEFAULT_VERTICAL_GRID_OFFSET = 5.0F;
	static final float DEFAULT_HORIZONTAL_MIN_OFFSET = 3.0F;
	static final float DEFAULT_VERTICAL_MIN_OFFSET = 3.0F;
	static final float DEFAULT_MIN_NODE_CORNER_OFFSET = 3.0F;
	static final IlvNodeBoxInterface DEFAULT_NODE_BOX_INTERFACE = null;
	static final IlvNodeSideFilter DEFAULT_NODE_SIDE_FILTER = null;

	/**
	 * These hold the values last set by the user. The getters ignore them while
	 * isUseDefaultParameters is true, but they are never overwritten by the defaults.
	 */
	private int layoutMode;
	private int globalLinkStyle;
	private int globalOriginPointMode;
	private int globalDestinationPointMode;
	private boolean incrementalMode;

	private boolean interGraphLinksMode;
	private boolean combinedInterGraphLinksMode;
	private float linkOffset;
	private float minFinalSegmentLength;
	private float horizontalGridBase;
	private float verticalGridBase;
	private float horizontalGridOffset;
	private float verticalGridOffset;
	private float horizontalMinOffset;
	private float verticalMinOffset;
	private float minNodeCornerOffset;
	private IlvNodeBoxInterface nodeBoxInterface;
	private IlvNodeSideFilter nodeSideFilter;

	/**
	 * Creates an instance of the link layout.
	 */
	public IlvLinkLayout() {
		super();
	}

	/**
	 * Creates an instance of the link layout by copying an existing layout.
	 * @param other the other layout.
	 */
	public IlvLinkLayout(IlvLinkLayout other) {
		super(other);
	}

	@Override
	protected void init() {
		super.init();

		// The values set here are what the getters return when default parameters are not in use.
		layoutMode = DEFAULT_LAYOUT_MODE;
		globalLinkStyle = DEFAULT_GLOBAL_LINK_STYLE;
		globalOriginPointMode = DEFAULT_GLOBAL_ORIGIN_POINT_MODE;
		globalDestinationPointMode = DEFAULT_GLOBAL_DESTINATION_POINT_MODE;
		incrementalMode = DEFAULT_INCREMENTAL_MODE;
		interGraphLinksMode = DEFAULT_INTER_GRAPH_LINKS_MODE;
		combinedInterGraphLinksMode = DEFAULT_COMBINED_INTER_GRAPH_LINKS_MODE;
		linkOffset = DEFAULT_LINK_OFFSET;
		minFinalSegmentLength = DEFAULT_MIN_FINAL_SEGMENT_LENGTH;
		horizontalGridBase = DEFAULT_HORIZONTAL_GRID_BASE;
		verticalGridBase = DEFAULT_VERTICAL_GRID_BASE;
		horizontalGridOffset = DEFAULT_HORIZONTAL_GRID_OFFSET;
		verticalGridOffset = DEFAULT_VERTICAL_GRID_OFFSET;
		horizontalMinOffset = DEFAULT_HORIZONTAL_MIN_OFFSET;
		verticalMinOffset = DEFAULT_VERTICAL_MIN_OFFSET;
		minNodeCornerOffset = DEFAULT_MIN_NODE_CORNER_OFFSET;
		nodeBoxInterface = DEFAULT_NODE_BOX_INTERFACE;
		nodeSideFilter = DEFAULT_NODE_SIDE_FILTER;

		// Create the underlying layouts.
		shortLinkLayout = new IlvShortLinkLayout();
		longLinkLayout = new IlvLongLinkLayout();

		// Parent registration and the push of defaults both dereference the sublayouts, so they
		// must follow the creation of both.
		setSublayoutParents();

		// This pushes the defaults into the new sublayouts, including incremental mode off and
		// auto layout off on the short link layout.
		applyDefaultsToSublayouts();
	}


	// Registers this layout as the parent of both underlying layouts.
	private void setSublayoutParents() {
		// This must run after both sublayouts exist; init calls it right after creating them.
		shortLinkLayout.setParentLayout(this);
		longLinkLayout.setParentLayout(this);
	}

	/**
	 * Duplicates the instance.
	 * @return the duplicated instance
	 */
	@Override
	public IlvGraphLayout copy() {
		return new IlvLinkLayout(this);
	}

	/**
	 * Copies the instance parameters from another instance.
	 * @param other the other instance
	 */
	@Override
	public void copyParameters(IlvGraphLayout other) {
		super.copyParameters(other);
		// For any other layout type only the base parameters are copied.
		if (other instanceof IlvLinkLayout) {
			IlvLinkLayout source = (IlvLinkLayout) other;
			// Values are read through the source's getters. When the source uses default
			// parameters, the defaults are copied rather than its stored fields. Each setter also
			// forwards the value to this instance's sublayouts.
			setLayoutMode(source.getLayoutMode());
			setGlobalLinkStyle(source.getGlobalLinkStyle());
			setGlobalOriginPointMode(source.getGlobalOriginPointMode());
			setGlobalDestinationPointMode(source.getGlobalDestinationPointMode());
			setIncrementalMode(source.isIncrementalMode());
			setLinkOffset(source.getLinkOffset());
			setMinFinalSegmentLength(source.getMinFinalSegmentLength());
			setHorizontalGridBase(source.getHorizontalGridBase());
			setVerticalGridBase(source.getVerticalGridBase());
			setHorizontalGridOffset(source.getHorizontalGridOffset());
			setVerticalGridOffset(source.getVerticalGridOffset());
			setHorizontalMinOffset(source.getHorizontalMinOffset());
			setVerticalMinOffset(source.getVerticalMinOffset());
			setMinNodeCornerOffset(source.getMinNodeCornerOffset());
			setInterGraphLinksMode(source.isInterGraphLinksMode());
			setCombinedInterGraphLinksMode(source.isCombinedInterGraphLinksMode());
			setNodeBoxInterface(source.getNodeBoxInterface());
			setNodeSideFilter(source.getNodeSideFilter());

			// The sublayout copies run after the forwarding setters above. Whatever the
			// sublayouts' own copyParameters carries over replaces what those setters just
			// forwarded, so values set directly on the source's sublayouts win.
			shortLinkLayout.copyParameters(source.getShortLinkLayout());
			longLinkLayout.copyParameters(source.getLongLinkLayout());
		}
	}

	// Applies the default parameters to both underlying layouts.
	private void applyDefaultsToSublayouts() {
		// No incremental mode
		shortLinkLayout.setIncrementalMode(false);
		longLinkLayout.setIncrementalMode(false);

		// Offset between segments of the same link
		shortLinkLayout.setLinkOffset(DEFAULT_LINK_OFFSET);

		// Minimum final segment length
		shortLinkLayout.setMinFinalSegmentLength(DEFAULT_MIN_FINAL_SEGMENT_LENGTH);

		// LongLinkLayout
		longLinkLayout.setMinStartSegmentLength(DEFAULT_MIN_FINAL_SEGMENT_LENGTH);
		// The long link layout has no single final-segment length. The one default feeds both its
		// start and end minimums, as setMinFinalSegmentLength does.
		longLinkLayout.setMinEndSegmentLength(DEFAULT_MIN_FINAL_SEGMENT_LENGTH);
		longLinkLayout.setHorizontalGridBase(DEFAULT_HORIZONTAL_GRID_BASE);
		longLinkLayout.setVerticalGridBase(DEFAULT_VERTICAL_GRID_BASE);
		longLinkLayout.setHorizontalGridOffset(DEFAULT_HORIZONTAL_GRID_OFFSET);
		longLinkLayout.setVerticalGridOffset(DEFAULT_VERTICAL_GRID_OFFSET);
		longLinkLayout.setHorizontalMinOffset(DEFAULT_HORIZONTAL_MIN_OFFSET);
		longLinkLayout.setVerticalMinOffset(DEFAULT_VERTICAL_MIN_OFFSET);
		longLinkLayout.setMinNodeCornerOffset(DEFAULT_MIN_NODE_CORNER_OFFSET);

		// Defaults are written to the sublayouts only, and this layout's own fields are left
		// alone. Its getters rely on isUseDefaultParameters to report the defaults.
		shortLinkLayout.setNodeBoxInterface(DEFAULT_NODE_BOX_INTERFACE);
		longLinkLayout.setNodeBoxInterface(DEFAULT_NODE_BOX_INTERFACE);

		shortLinkLayout.setNodeSideFilter(DEFAULT_NODE_SIDE_FILTER);
		longLinkLayout.setNodeSideFilter(DEFAULT_NODE_SIDE_FILTER);

		shortLinkLayout.setGlobalLinkStyle(DEFAULT_GLOBAL_LINK_STYLE);
		longLinkLayout.setGlobalLinkStyle(DEFAULT_GLOBAL_LINK_STYLE);

		shortLinkLayout.setGlobalOriginPointMode(DEFAULT_GLOBAL_ORIGIN_POINT_MODE);
		longLinkLayout.setGlobalOriginPointMode(DEFAULT_GLOBAL_ORIGIN_POINT_MODE);
		shortLinkLayout.setGlobalDestinationPointMode(DEFAULT_GLOBAL_DESTINATION_POINT_MODE);
		longLinkLayout.setGlobalDestinationPointMode(DEFAULT_GLOBAL_DESTINATION_POINT_MODE);

		shortLinkLayout.setInterGraphLinksMode(DEFAULT_INTER_GRAPH_LINKS_MODE);
		longLinkLayout.setInterGraphLinksMode(DEFAULT_INTER_GRAPH_LINKS_MODE);
		shortLinkLayout.setCombinedInterGraphLinksMode(DEFAULT_COMBINED_INTER_GRAPH_LINKS_MODE);
		longLinkLayout.setCombinedInterGraphLinksMode(DEFAULT_COMBINED_INTER_GRAPH_LINKS_MODE);

		// The short link layout is kept out of auto layout, matching setAutoLayout.
		shortLinkLayout.setAutoLayout(false);
	}

	@Override
	public synchronized void attach(IlvGraphModel model) {
		// The base layout is attached first. Then both sublayouts get the same model, whichever
		// mode is active, so switching mode needs no re-attach.
		super.attach(model);

		getShortLinkLayout().attach(model);
		getLongLinkLayout().attach(model);
	}

	@Override
	public synchronized void detach() {
		// Sublayouts are detached before the base layout, the reverse of attach. They are detached
		// only when this layout has a model, so detaching an unattached layout does not reach
		// them.
		if (getGraphModel() != null) {
			getShortLinkLayout().detach();
			getLongLinkLayout().detach();
		}

		super.detach();
	}

	@Override
	public void setGraphModel(IlvGraphModel graphModel) {
		super.setGraphModel(graphModel);

		// The same model, null included, goes to both sublayouts regardless of the layout mode.
		getShortLinkLayout().setGraphModel(graphModel);
		getLongLinkLayout().setGraphModel(graphModel);
	}

	@Override
	protected void layout(boolean self) throws IlvGraphLayoutException {
		// A global NO_RESHAPE_STYLE skips the run entirely. Neither sublayout is invoked, the
		// report code is not set, and the listeners stay as they are. While default parameters are
		// in use the getter returns ORTHOGONAL_STYLE, so the run always happens then.
		int linkStyle = getGlobalLinkStyle();
		if (linkStyle == IlvLinkLayout.NO_RESHAPE_STYLE) {
			return;
		}

		// Both sublayouts stop listening to their models for the whole run, so changes made while
		// routing do not reach them as model events. Both are removed even though only one runs.
		// Each sublayout must have a graph model here, or this throws a NullPointerException.
		getShortLinkLayout().getGraphModel().removeGraphModelListener(getShortLinkLayout());
		getLongLinkLayout().getGraphModel().removeGraphModelListener(getLongLinkLayout());

		try {
			IlvGraphLayout layout;
			// Any mode other than SHORT_LINKS goes to the long link layout. setLayoutMode admits
			// only these two values.
			if (getLayoutMode() == SHORT_LINKS) {
				layout = getShortLinkLayout();
			} else {
				layout = getLongLinkLayout();
			}

			// Only the report code is copied into this layout's report. Any other data stays on
			// the sublayout's own report.
			IlvGraphLayoutReport report = layout.performLayout(true, self);
			getLayoutReport().setCode(report.getCode());

		} finally {
			// This runs in a finally block, so the listeners are added back even when the
			// sublayout throws. Removal and re-adding must stay paired, or a sublayout would stay
			// deaf or be registered twice.
			getShortLinkLayout().getGraphModel().addGraphModelListener(getShortLinkLayout());
			getLongLinkLayout().getGraphModel().addGraphModelListener(getLongLinkLayout());
		}
	}

	/**
	 * Sets the layout mode.
	 * <p>
	 * The mode can be either:
	 * <ul>
	 * <li>{@code SHORT_LINKS} (default): the links are routed by the short link layout.</li>
	 * <li>{@code LONG_LINKS}: the links are routed by the long link layout.</li>
	 * </ul>
	 * @param mode the layout mode.
	 * @exception IllegalArgumentException if the mode is not valid.
	 * @see #getLayoutMode
	 */
	public final void setLayoutMode(int mode) {
		// Only SHORT_LINKS (0) and LONG_LINKS (1) are accepted. The mode is not forwarded;
		// layout() reads it at run time to pick the sublayout.
		if (mode == SHORT_LINKS || mode == LONG_LINKS) {
			if (mode != this.layoutMode) {
				this.layoutMode = mode;
				// Listeners are notified only on an actual change, and the same holds for every
				// setter below.
				onParameterChanged("LayoutMode");
			}
		} else {
			throw new IllegalArgumentException("Unsupported layout mode: " + mode); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the layout mode.
	 * @see #setLayoutMode
	 */
	public final int getLayoutMode() {
		// This pattern repeats in the getters below: with default parameters in use, the stored
		// field is bypassed, not reset.
		if (isUseDefaultParameters()) {
			return DEFAULT_LAYOUT_MODE;
		}
		return layoutMode;
	}

	/**
	 * Returns the internal short link layout.
	 * <p>
	 * Note that some of the parameters of this layout are controlled by the
	 * parent dispatcher layout, and thus you should only modify parameters of
	 * this internal layout that do not have a corresponding {@code get/set} pair
	 * in the parent dispatcher layout.
	 * @return the short link layout.
	 */
	public IlvShortLinkLayout getShortLinkLayout() {
		return shortLinkLayout;
	}

	/**
	 * Returns the internal long link layout.
	 * <p>
	 * Note that some of the parameters of this layout are controlled by the
	 * parent dispatcher layout, and thus you should only modify parameters of
	 * this internal layout that do not have a corresponding {@code get/set} pair
	 * in the parent dispatcher layout.
	 * @return the long link layout.
	 */
	public IlvLongLinkLayout getLongLinkLayout() {
		return longLinkLayout;
	}


	@Override
	public final void setAutoLayout(boolean autoLayout) {
		// The short link layout is forced out of auto layout whatever value is given. The long
		// link layout is not touched here.
		super.setAutoLayout(autoLayout);
		getShortLinkLayout().setAutoLayout(false);
	}

	final void setAutoLayoutIfNeeded(boolean autoLayout) {
		// This is an OR, so this call can switch auto layout on but never off.
		setAutoLayout(isAutoLayout() || autoLayout);
	}

	@Override
	public void setLayoutRunning(boolean running, boolean fromParent) {
		super.setLayoutRunning(running, fromParent);
		// Sublayouts are always told the change comes from their parent, even when this call
		// itself does not come from one.
		getShortLinkLayout().setLayoutRunning(running, true);
		getLongLinkLayout().setLayoutRunning(running, true);
	}

	/**
	 * Sets the incremental mode.
	 * <p>
	 * The mode is forwarded to both the short and the long link layouts.
	 * @param incrementalMode a boolean value
	 * @see #isIncrementalMode
	 */
	public final void setIncrementalMode(boolean incrementalMode) {
		if (incrementalMode != this.incrementalMode) {
			this.incrementalMode = incrementalMode;
			onParameterChanged("IncrementalMode");
		}

		// The value is forwarded even when unchanged. This resynchronizes sublayouts that
		// applyDefaultsToSublayouts reset to defaults, and the same applies to the other forwarding
		// setters.
		getShortLinkLayout().setIncrementalMode(incrementalMode);
		getLongLinkLayout().setIncrementalMode(incrementalMode);
	}

	/**
	 * Returns the incremental mode.
	 * @see #setIncrementalMode
	 */
	public final boolean isIncrementalMode() {
		if (isUseDefaultParameters()) {
			return DEFAULT_INCREMENTAL_MODE;
		}
		return incrementalMode;
	}


	/**
	 * Marks a node for incremental mode.
	 * <p>
	 * The node is marked in the long link layout. See
	 * {@link #setIncrementalMode setIncrementalMode}.
	 *
	 * @param node node to mark
	 * @see #setIncrementalMode
	 * @see #isIncrementalMode
	 */
	public final void markForIncremental(Object node) {
		// The mark goes to the long link layout only; the short link layout never receives it.
		getLongLinkLayout().markForIncremental(node);
	}

	/**
	 * Activates inter-graph mode in order to run the algorithm to also
	 * layout inter-graph edges located outside of the given graph.
	 * @param interGraphLinksMode Whether the inter-graph mode should be activated for the next
	 *            layout invocations.
	 * @see #isInterGraphLinksMode()
	 */
	public final void setInterGraphLinksMode(boolean interGraphLinksMode) {
		if (interGraphLinksMode != this.interGraphLinksMode) {
			this.interGraphLinksMode = interGraphLinksMode;
			onParameterChanged("InterGraphLinksMode");
		}

		getShortLinkLayout().setInterGraphLinksMode(interGraphLinksMode);
		getLongLinkLayout().setInterGraphLinksMode(interGraphLinksMode);
	}

	/**
	 * Returns whether the inter-graph mode is activated.
	 * See {@link #setInterGraphLinksMode(boolean)} for more details.
	 * @return true if the inter-graph mode is activated; true by default.
	 * @see #setInterGraphLinksMode(boolean)
	 */
	public final boolean isInterGraphLinksMode() {
		if (isUseDefaultParameters()) {
			return DEFAULT_INTER_GRAPH_LINKS_MODE;
		}
		return interGraphLinksMode;
	}

	/**
	 * Activates the combined inter-graph mode for the algorithm.
	 * <p>
	 * The combined inter-graph mode is similar to the <em>inter-graph</em>
	 * mode (see {@link #setInterGraphLinksMode(boolean)}).
	 * @param combinedInterGraphLinksMode whether the combined inter-graph
	 *            mode should be activated for this layout.
	 * @see #isCombinedInterGraphLinksMode()
	 */
	public final void setCombinedInterGraphLinksMode(boolean combinedInterGraphLinksMode) {
		if (combinedInterGraphLinksMode != this.combinedInterGraphLinksMode) {
			this.combinedInterGraphLinksMode = combinedInterGraphLinksMode;
			onParameterChanged("CombinedInterGraphLinksMode");
		}

		getShortLinkLayout().setCombinedInterGraphLinksMode(combinedInterGraphLinksMode);
		getLongLinkLayout().setCombinedInterGraphLinksMode(combinedInterGraphLinksMode);
	}

	/**
	 * Returns whether the combined inter-graph mode is activated.
	 * See {@link #setCombinedInterGraphLinksMode(boolean)} for more details.
	 * @return true if the combined inter-graph mode is activated;
	 *         true by default.
	 * @see #setCombinedInterGraphLinksMode(boolean)
	 */
	public final boolean isCombinedInterGraphLinksMode() {
		if (isUseDefaultParameters()) {
			return DEFAULT_COMBINED_INTER_GRAPH_LINKS_MODE;
		}
		return combinedInterGraphLinksMode;
	}

	/**
	 * Sets the global minimum gap to keep between segments of the same link.
	 * <p>
	 * This attribute is only used for the short links layout.
	 * @param offset the offset.
	 * @see #getLinkOffset
	 */
	public final void setLinkOffset(float offset) {
		if (this.linkOffset != offset) {
			this.linkOffset = offset;
			onParameterChanged("LinkOffset");
		}

		// The short link layout alone receives the offset; the long link layout has no link
		// offset.
		getShortLinkLayout().setLinkOffset(offset);
	}

	/**
	 * Returns the global minimum gap to keep between segments of the same link.
	 * <p>
	 * This attribute is only used for the short links layout.
	 * @see #setLinkOffset
	 */
	public final float getLinkOffset() {
		if (isUseDefaultParameters()) {
			return DEFAULT_LINK_OFFSET;
		}
		return linkOffset;
	}

	/**
	 * Sets the horizontal grid step.
	 * @param horizontalGridOffset the horizontal grid step.
	 * @see #getHorizontalGridOffset
	 */
	public final void setHorizontalGridOffset(float horizontalGridOffset) {
		if (horizontalGridOffset != this.horizontalGridOffset) {
			this.horizontalGridOffset = horizontalGridOffset;
			onParameterChanged("HorizontalGridOffset");
		}

		// The grid and minimum-offset setters feed only the long link layout. In short-links mode
		// they have no effect on routing.
		getLongLinkLayout().setHorizontalGridOffset(horizontalGridOffset);
	}

	/**
	 * Returns the horizontal grid step.
	 * <p>
	 * This attribute is only used for the long links layout.
	 * @see #setHorizontalGridOffset
	 */
	public final float getHorizontalGridOffset() {
		if (isUseDefaultParameters()) {
			return DEFAULT_HORIZONTAL_GRID_OFFSET;
		}
		return horizontalGridOffset;
	}

	/**
	 * Sets the vertical grid step.
	 * @param verticalGridOffset the vertical grid step.
	 * @see #getVerticalGridOffset
	 */
	public final void setVerticalGridOffset(float verticalGridOffset) {
		if (verticalGridOffset != this.verticalGridOffset) {
			this.verticalGridOffset = verticalGridOffset;
			onParameterChanged("VerticalGridOffset");
		}

		getLongLinkLayout().setVerticalGridOffset(verticalGridOffset);
	}

	/**
	 * Returns the vertical grid step.
	 * <p>
	 * This attribute is only used for the long links layout.
	 * @see #setVerticalGridOffset
	 */
	public final float getVerticalGridOffset() {
		if (isUseDefaultParameters()) {
			return DEFAULT_VERTICAL_GRID_OFFSET;
		}
		return verticalGridOffset;
	}

	/**
	 * Sets the horizontal grid base.
	 * @param horizontalGridBase the horizontal grid base.
	 * @see #getHorizontalGridBase
	 */
	public final void setHorizontalGridBase(float horizontalGridBase) {
		if (horizontalGridBase != this.horizontalGridBase) {
			this.horizontalGridBase = horizontalGridBase;
			onParameterChanged("HorizontalGridBase");
		}

		getLongLinkLayout().setHorizontalGridBase(horizontalGridBase);
	}

	/**
	 * Returns the horizontal grid base.
	 * <p>
	 * This attribute is only used for the long links layout.
	 * @see #setHorizontalGridBase
	 */
	public final float getHorizontalGridBase() {
		if (isUseDefaultParameters()) {
			return DEFAULT_HORIZONTAL_GRID_BASE;
		}
		return horizontalGridBase;
	}

	/**
	 * Sets the vertical grid base.
	 * <p>
	 * See {@link #setHorizontalGridBase(float) setHorizontalGridBase(float)} for more details.
	 * @param verticalGridBase the vertical grid base.
	 * @see #getVerticalGridBase
	 */
	public final void setVerticalGridBase(float verticalGridBase) {
		if (verticalGridBase != this.verticalGridBase) {
			this.verticalGridBase = verticalGridBase;
			onParameterChanged("VerticalGridBase");
		}

		getLongLinkLayout().setVerticalGridBase(verticalGridBase);
	}

	/**
	 * Returns the vertical grid base.
	 * <p>
	 * This attribute is used only by the long links layout algorithm.
	 * @see #setVerticalGridBase
	 */
	public final float getVerticalGridBase() {
		if (isUseDefaultParameters()) {
			return DEFAULT_VERTICAL_GRID_BASE;
		}
		return verticalGridBase;
	}

	/**
	 * Sets the horizontal minimum distance that the router keeps between nodes and routing
	 * channels.
	 * <p>
	 * This attribute is only used for the long links layout.
	 * @param horizontalMinOffset the horizontal minimum offset.
	 * @see #getHorizontalMinOffset
	 * @see #setHorizontalGridBase
	 * @see #setHorizontalGridOffset
	 */
	public final void setHorizontalMinOffset(float horizontalMinOffset) {
		if (horizontalMinOffset != this.horizontalMinOffset) {
			this.horizontalMinOffset = horizontalMinOffset;
			onParameterChanged("HorizontalMinOffset");
		}

		getLongLinkLayout().setHorizontalMinOffset(horizontalMinOffset);
	}

	/**
	 * Returns the horizontal minimum offset.
	 * <p>
	 * See {@link #setHorizontalMinOffset(float) setHorizontalMinOffset(float)} for more details.
	 * @see #setHorizontalMinOffset
	 */
	public final float getHorizontalMinOffset() {
		if (isUseDefaultParameters()) {
			return DEFAULT_HORIZONTAL_MIN_OFFSET;
		}
		return horizontalMinOffset;
	}

	/**
	 * Sets the vertical minimum offset, the vertical counterpart of
	 * {@code horizontalMinOffset}.
	 * <p>
	 * This attribute is used only by the long links layout algorithm.
	 * @param verticalMinOffset the vertical minimum offset.
	 * @see #getVerticalMinOffset()
	 * @see #setHorizontalMinOffset(float)
	 */
	public final void setVerticalMinOffset(float verticalMinOffset) {
		if (verticalMinOffset != this.verticalMinOffset) {
			this.verticalMinOffset = verticalMinOffset;
			onParameterChanged("VerticalMinOffset");
		}

		getLongLinkLayout().setVerticalMinOffset(verticalMinOffset);
	}

	/** Returns the vertical minimum offset. */
	public final float getVerticalMinOffset() {
		if (isUseDefaultParameters()) {
			return DEFAULT_VERTICAL_MIN_OFFSET;
		}
		return verticalMinOffset;
	}

	/**
	 * Sets the minimum offset to node corners.
	 * @param minNodeCornerOffset the minimum node corner offset.
	 * @see #getMinNodeCornerOffset
	 */
	public final void setMinNodeCornerOffset(float minNodeCornerOffset) {
		if (minNodeCornerOffset != this.minNodeCornerOffset) {
			this.minNodeCornerOffset = minNodeCornerOffset;
			onParameterChanged("MinNodeCornerOffset");
		}

		getLongLinkLayout().setMinNodeCornerOffset(minNodeCornerOffset);
	}

	/**
	 * Returns the min node corner offset.
	 * <p>
	 * This attribute is only used for the long links layout.
	 * @see #setMinNodeCornerOffset
	 */
	public final float getMinNodeCornerOffset() {
		if (isUseDefaultParameters()) {
			return DEFAULT_MIN_NODE_CORNER_OFFSET;
		}
		return minNodeCornerOffset;
	}


	/**
	 * Sets the global minimum length of the final segment.
	 * <p>
	 * For the long links layout, this value is used as both the minimum start
	 * and the minimum end segment length.
	 * @param length the minimum length of the final segment.
	 * 
	 * @see #getMinFinalSegmentLength
	 */
	public final void setMinFinalSegmentLength(float length) {
		if (this.minFinalSegmentLength != length) {
			this.minFinalSegmentLength = length;
			onParameterChanged("MinFinalSegmentLength");
		}

		// One value drives three settings. For example, 10 gives the short link layout a final
		// segment of 10 and the long link layout a start and an end segment of 10 each.
		getShortLinkLayout().setMinFinalSegmentLength(length);
		getLongLinkLayout().setMinStartSegmentLength(length);
		getLongLinkLayout().setMinEndSegmentLength(length);
	}

	/**
	 * Returns the minimum length of the final segment.
	 * @see #setMinFinalSegmentLength
	 */
	public final float getMinFinalSegmentLength() {
		if (isUseDefaultParameters()) {
			return DEFAULT_MIN_FINAL_SEGMENT_LENGTH;
		}
		return minFinalSegmentLength;
	}


	/**
	 * Sets the global link style.
	 * <p>
	 * {@code ORTHOGONAL_STYLE} (default): The new path is an orthogonal one.
	 * {@code DIRECT_STYLE}: The link is stretched between its extreme points.
	 * {@code NO_RESHAPE_STYLE}: No reshaping is performed.
	 * {@code MIXED_STYLE}: The style can be different depending on the link.
	 * <p>
	 * The style of an individual link is set using {@link #setLinkStyle(Object, int) setLinkStyle}.
	 * @param style the style.
	 * @exception IllegalArgumentException if the style is not valid.
	 * @see #getGlobalLinkStyle
	 */
	public final void setGlobalLinkStyle(int style) {
		// Validation comes first. An unsupported value throws before the field or either sublayout
		// is touched. MIXED_STYLE is accepted here but not per link.
		if (style == DIRECT_STYLE || style == ORTHOGONAL_STYLE || style == MIXED_STYLE
				|| style == NO_RESHAPE_STYLE) {
			if (style != globalLinkStyle) {
				globalLinkStyle = style;
				onParameterChanged("GlobalLinkStyle");
			}
		} else {
			throw new IllegalArgumentException("Unsupported link style: " + style); //$NON-NLS-1$
		}

		getShortLinkLayout().setGlobalLinkStyle(style);
		getLongLinkLayout().setGlobalLinkStyle(style);
	}

	/**
	 * Returns the global link style.
	 * @see #setGlobalLinkStyle
	 */
	public final int getGlobalLinkStyle() {
		if (isUseDefaultParameters()) {
			return DEFAULT_GLOBAL_LINK_STYLE;
		}
		return globalLinkStyle;
	}

	/**
	 * Sets the style of one specific link.
	 * <p>
	 * Use this method to overwrite the default drawing style of a link.
	 * @param link The link to style
	 * @param style The link style
	 * @see #getLinkStyle
	 */
	public final void setLinkStyle(Object link, int style) {
		// MIXED_STYLE is rejected for a single link. The style is stored under LINK_STYLE_KEY with
		// ORTHOGONAL_STYLE passed as the default value, then mirrored into both sublayouts.
		if (style == ORTHOGONAL_STYLE || style == DIRECT_STYLE || style == NO_RESHAPE_STYLE) {
			LayoutParametersUtil.SetLinkParameter(this, link, LINK_STYLE_KEY, style,
					IlvLinkLayout.DEFAULT_GLOBAL_LINK_STYLE);
		} else {
			throw new IllegalArgumentException("Unsupported link style: " + style); //$NON-NLS-1$
		}

		getShortLinkLayout().setLinkStyle(link, style);
		getLongLinkLayout().setLinkStyle(link, style);
	}

	/**
	 * Returns the style of a link.
	 * <p>
	 * Use this method to get the current drawing style of a link.
	 * @param link The link to check
	 * @return  The current style
	 * @see #setLinkStyle
	 */
	public int getLinkStyle(Object link) {
		// A link with no stored style reads as ORTHOGONAL_STYLE.
		return LayoutParametersUtil.GetLinkParameter(this, link, LINK_STYLE_KEY,
				IlvLinkLayout.DEFAULT_GLOBAL_LINK_STYLE);
	}


	@Override
	public void setSplineRoutingEnabled(boolean enabled) {
		super.setSplineRoutingEnabled(enabled);

		getShortLinkLayout().setSplineRoutingEnabled(enabled);
		getLongLinkLayout().setSplineRoutingEnabled(enabled);
	}

	@Override
	public void setMinSplineCurveSize(float minSplineCurveSize) {
		super.setMinSplineCurveSize(minSplineCurveSize);

		getShortLinkLayout().setMinSplineCurveSize(minSplineCurveSize);
		getLongLinkLayout().setMinSplineCurveSize(minSplineCurveSize);
	}

	@Override
	public void setMaxSplineCurveSize(float maxSplineCurveSize) {
		super.setMaxSplineCurveSize(maxSplineCurveSize);

		getShortLinkLayout().setMaxSplineCurveSize(maxSplineCurveSize);
		getLongLinkLayout().setMaxSplineCurveSize(maxSplineCurveSize);
	}

	@Override
	@Deprecated
	public void setBalanceSplineCurveThreshold(float balanceSplineCurveThreshold) {
		super.setBalanceSplineCurveThreshold(balanceSplineCurveThreshold);

		getShortLinkLayout().setBalanceSplineCurveThreshold(balanceSplineCurveThreshold);
		getLongLinkLayout().setBalanceSplineCurveThreshold(balanceSplineCurveThreshold);
	}

	@Override
	@Deprecated
	public void setSplineLinkFilter(IlvSplineLinkFilter splineLinkFilter) {
		super.setSplineLinkFilter(splineLinkFilter);

		getShortLinkLayout().setSplineLinkFilter(splineLinkFilter);
		getLongLinkLayout().setSplineLinkFilter(splineLinkFilter);
	}


	/**
	 * Sets the fixed state for one specific node.
	 * <p>
	 * The state is forwarded to both the short and the long link layouts.
	 * @param node The node to fix (or unfix)
	 * @param fixed whether the node is fixed
	 * @see #isFixed
	 */
	@Override
	public synchronized void setFixed(Object node, boolean fixed) {
		super.setFixed(node, fixed);

		getShortLinkLayout().setFixed(node, fixed);
		getLongLinkLayout().setFixed(node, fixed);
	}

	/**
	 * Sets the global origin point mode.
	 * <p>
	 * Note that this is a global value. To set the mode of an individual link, consider using the
	 * {@link #setOriginPointMode(Object, int) setOriginPointMode} method.
	 * @param mode May be: {@code FREE_MODE}, {@code FIXED_MODE} or
	 *            {@code MIXED_MODE}
	 * @see #setOriginPointMode
	 */
	public final void setGlobalOriginPointMode(int mode) {
		// MIXED_MODE is accepted globally only. An invalid mode throws before anything is stored
		// or forwarded.
		if (mode == FREE_MODE || mode == FIXED_MODE || mode == MIXED_MODE) {
			if (mode != globalOriginPointMode) {
				globalOriginPointMode = mode;
				onParameterChanged("GlobalOriginPointMode");
			}
		} else {
			throw new IllegalArgumentException("Unsupported mode: " + mode);
		}

		getShortLinkLayout().setGlobalOriginPointMode(mode);
		getLongLinkLayout().setGlobalOriginPointMode(mode);
	}

	/**
	 * Returns the global origin point mode.
	 * @see #setGlobalOriginPointMode
	 */
	public final int getGlobalOriginPointMode() {
		if (isUseDefaultParameters()) {
			return DEFAULT_GLOBAL_ORIGIN_POINT_MODE;
		}
		return globalOriginPointMode;
	}

	/**
	 * Sets the global destination point mode.
	 * <p>
	 * This is a global value. To set the mode of an individual link, consider using the
	 * {@link #setDestinationPointMode(Object, int) setDestinationPointMode} method.
	 * @param mode May be: {@code FREE_MODE}, {@code FIXED_MODE} or
	 *            {@code MIXED_MODE}
	 * @see #setDestinationPointMode
	 */
	public final void setGlobalDestinationPointMode(int mode) {
		if (mode == FREE_MODE || mode == FIXED_MODE || mode == MIXED_MODE) {
			if (mode != globalDestinationPointMode) {
				globalDestinationPointMode = mode;
				onParameterChanged(
						"GlobalDestinationPointMode");
			}
		} else {
			throw new IllegalArgumentException("Unsupported mode: " + mode);
		}

		getShortLinkLayout().setGlobalDestinationPointMode(mode);
		getLongLinkLayout().setGlobalDestinationPointMode(mode);
	}

	/**
	 * Returns the global destination point mode.
	 * @see #setGlobalDestinationPointMode
	 */
	public final int getGlobalDestinationPointMode() {
		if (isUseDefaultParameters()) {
			return DEFAULT_GLOBAL_DESTINATION_POINT_MODE;
		}
		return globalDestinationPointMode;
	}

	/**
	 * Sets the origin point mode of a link.
	 * @param link The link to modify.
	 * @param mode The point mode, either {@code FREE_MODE} or {@code FIXED_MODE}
	 * @see #getOriginPointMode
	 */
	public final void setOriginPointMode(Object link, int mode) {
		// A single link takes only FREE_MODE or FIXED_MODE. MIXED_MODE throws here.
		if (mode != FREE_MODE && mode != FIXED_MODE) {
			throw new IllegalArgumentException("Unsupported mode: " + mode);
		}

		// The default passed is 0, which equals FREE_MODE and DEFAULT_GLOBAL_ORIGIN_POINT_MODE.
		LayoutParametersUtil.SetLinkParameter(this,
				link, ORIGIN_POINT_MODE_KEY, mode, 0);

		getShortLinkLayout().setOriginPointMode(link, mode);
		getLongLinkLayout().setOriginPointMode(link, mode);
	}

	/**
	 * Returns the origin point mode of a link.
	 * @param link The link to query
	 * @see #setOriginPointMode
	 */
	public int getOriginPointMode(Object link) {
		// A link with no stored mode reads as 0, that is FREE_MODE.
		return LayoutParametersUtil.GetLinkParameter(this, link, ORIGIN_POINT_MODE_KEY, 0);
	}

	/**
	 * Sets the destination point mode of a link.
	 * @param link The link to modify.
	 * @param mode The point mode, either {@code FREE_MODE} or {@code FIXED_MODE}
	 * @see #getDestinationPointMode
	 */
	public final void setDestinationPointMode(Object link, int mode) {
		if (mode != FREE_MODE && mode != FIXED_MODE) {
			throw new IllegalArgumentException("Unsupported mode: " + mode);
		}

		// The default 0 equals FREE_MODE, as for the origin point mode.
		LayoutParametersUtil.SetLinkParameter(this,
				link, DESTINATION_POINT_MODE_KEY, mode, 0);

		getShortLinkLayout().setDestinationPointMode(link, mode);
		getLongLinkLayout().setDestinationPointMode(link, mode);
	}

	/**
	 * Returns the destination point mode of a link.
	 * @param link The link to query
	 * @see #setDestinationPointMode
	 */
	public int getDestinationPointMode(Object link) {
		return LayoutParametersUtil.GetLinkParameter(this, link,
				DESTINATION_POINT_MODE_KEY, 0);
	}


	// IlvNodeBoxInterface API ---------------------------------------------

	/**
	 * Sets the node box interface of this layout.
	 * <p>
	 * A node box interface is used to inform the layout of the real geometry of the node.
	 * @param nodeBoxInterface A node box interface
	 * @see #getNodeBoxInterface
	 */
	public final void setNodeBoxInterface(IlvNodeBoxInterface nodeBoxInterface) {
		// This compares references, so a distinct but equivalent instance counts as a change and
		// fires onParameterChanged.
		if (nodeBoxInterface != this.nodeBoxInterface) {
			this.nodeBoxInterface = nodeBoxInterface;
			onParameterChanged("NodeBoxInterface");
		}

		getShortLinkLayout().setNodeBoxInterface(nodeBoxInterface);
		getLongLinkLayout().setNodeBoxInterface(nodeBoxInterface);
	}

	/**
	 * Returns the node box interface of this layout.
	 * @see #setNodeBoxInterface
	 */
	public final IlvNodeBoxInterface getNodeBoxInterface() {
		return nodeBoxInterface;
	}

	// IlvLinkConnectionBoxInterface API ---------------------------------------------

	@Override
	public void setLinkConnectionBoxInterface(IlvLinkConnectionBoxInterface linkConnectionBoxInterface) {
		super.setLinkConnectionBoxInterface(linkConnectionBoxInterface);
		getShortLinkLayout().setLinkConnectionBoxInterface(linkConnectionBoxInterface);
		getLongLinkLayout().setLinkConnectionBoxInterface(linkConnectionBoxInterface);
	}

	// IlvNodeSideFilter API ---------------------------------------------

	/**
	 * Set the node side filter of this layout.
	 * @param nodeSideFilter A node side filter
	 * @see #getNodeSideFilter
	 */
	public final void setNodeSideFilter(IlvNodeSideFilter nodeSideFilter) {
		// This is also a reference comparison, as for the node box interface.
		if (nodeSideFilter != this.nodeSideFilter) {
			this.nodeSideFilter = nodeSideFilter;
			onParameterChanged(
					"NodeSideFilter");
		}

		getShortLinkLayout().setNodeSideFilter(nodeSideFilter);
		getLongLinkLayout().setNodeSideFilter(nodeSideFilter);
	}

	/**
	 * Return the node side filter of this layout.
	 * @see #setNodeSideFilter
	 */
	public final IlvNodeSideFilter getNodeSideFilter() {
		return nodeSideFilter;
	}


	@Override
	@Deprecated
	public void setCoordinatesMode(int coordinatesMode) {
		super.setCoordinatesMode(coordinatesMode);

		getShortLinkLayout().setCoordinatesMode(coordinatesMode);
		getLongLinkLayout().setCoordinatesMode(coordinatesMode);
	}


	@Override
	public synchronized void setUseDefaultParameters(boolean useDefaultParameters) {
		// Defaults are pushed into the sublayouts only when this becomes true. Passing false
		// leaves the sublayouts as they are. They get this layout's stored values back only when
		// the matching setters are called again.
		super.setUseDefaultParameters(useDefaultParameters);

		if (useDefaultParameters) {
			applyDefaultsToSublayouts();
		}
	}

	@Override
	public synchronized void setMinBusyTime(long minBusyTime) {
		super.setMinBusyTime(minBusyTime);

		getShortLinkLayout().setMinBusyTime(minBusyTime);
		getLongLinkLayout().setMinBusyTime(minBusyTime);
	}

	@Override
	public synchronized void setAllowedTime(long allowedTime) {
		super.setAllowedTime(allowedTime);

		getShortLinkLayout().setAllowedTime(allowedTime);
		getLongLinkLayout().setAllowedTime(allowedTime);
	}

	@Override
	public void setInputCheckEnabled(boolean inputCheckEnabled) {
		super.setInputCheckEnabled(inputCheckEnabled);

		getShortLinkLayout().setInputCheckEnabled(inputCheckEnabled);
		getLongLinkLayout().setInputCheckEnabled(inputCheckEnabled);
	}

	@Override
	public synchronized void setPreserveFixedLinks(boolean preserveFixedLinks) {
		super.setPreserveFixedLinks(preserveFixedLinks);

		getShortLinkLayout().setPreserveFixedLinks(preserveFixedLinks);
		getLongLinkLayout().setPreserveFixedLinks(preserveFixedLinks);
	}

	@Override
	public synchronized void setAnimate(boolean animate) {
		super.setAnimate(animate);

		getShortLinkLayout().setAnimate(animate);
		getLongLinkLayout().setAnimate(animate);
	}

	@Override
	public boolean stopImmediately() {
		// The result is true only if this layout and every running sublayout stop. A sublayout
		// that is not running is not asked and does not affect the result.
		boolean success = super.stopImmediately();

		if (getShortLinkLayout().isLayoutRunning()) {
			success &= getShortLinkLayout().stopImmediately();
		}

		if (getLongLinkLayout().isLayoutRunning()) {
			success &= getLongLinkLayout().stopImmediately();
		}

		return success;
	}

	@Override
	public void checkAppropriateLinks() throws IlvInappropriateLinkException {
		// The property is compared by identity with Boolean.FALSE. When it is absent (null) or
		// holds any other value, the check for the current mode runs.
		if (getProperty("__CheckAppropriateLinksNeeded") == Boolean.FALSE) {
			return;
		}
		// Only the sublayout of the current mode checks its links. Links the inactive sublayout
		// would reject pass here.
		if (getLayoutMode() == SHORT_LINKS) {
			getShortLinkLayout().checkAppropriateLinks();
		} else {
			getLongLinkLayout().checkAppropriateLinks();
		}
	}

	@Override
	public boolean setAutoCheckAppropriateLinksEnabled(boolean enabled) {
		// Both sublayouts are updated before the base layout. The returned value is the base
		// layout's result only.
		getShortLinkLayout().setAutoCheckAppropriateLinksEnabled(enabled);
		getLongLinkLayout().setAutoCheckAppropriateLinksEnabled(enabled);
		return super.setAutoCheckAppropriateLinksEnabled(enabled);
	}

	@Override
	public int checkAppropriateLink(Object link) {
		// The answer depends on the current layout mode, so changing the mode can change the
		// result for the same link.
		if (getLayoutMode() == SHORT_LINKS) {
			return getShortLinkLayout().checkAppropriateLink(link);
		}
		return getLongLinkLayout().checkAppropriateLink(link);
	}

	// Parameters up-to-date status
	// ----------------------------------------------------

	@Override
	public void setParametersUpToDate(boolean parametersUpToDate) {
		// True is pushed only to the active sublayout. False is not propagated, so it clears this
		// layout's flag alone.
		if (parametersUpToDate) {
			if (getLayoutMode() == SHORT_LINKS) {
				getShortLinkLayout().setParametersUpToDate(true);
			} else {
				getLongLinkLayout().setParametersUpToDate(true);
			}
		}
		super.setParametersUpToDate(parametersUpToDate);
	}

	@Override
	public boolean isParametersUpToDate() {
		// This reports up to date only when both the active sublayout and this layout are. The
		// inactive sublayout's state is ignored.
		if (getLayoutMode() == SHORT_LINKS) {
			if (!getShortLinkLayout().isParametersUpToDate()) {
				return false;
			}
		} else {
			if (!getLongLinkLayout().isParametersUpToDate()) {
				return false;
			}
		}
		return super.isParametersUpToDate();
	}

	// Structure up-to-date status
	// ----------------------------------------------------

	@Override
	public void setStructureUpToDate(boolean structureUpToDate) {
		// As for parameters, true reaches only the active sublayout, and false stays on this
		// layout.
		if (structureUpToDate) {
			if (getLayoutMode() == SHORT_LINKS) {
				getShortLinkLayout().setStructureUpToDate(true);
			} else {
				getLongLinkLayout().setStructureUpToDate(true);
			}
		}
		super.setStructureUpToDate(structureUpToDate);
	}

	@Override
	public boolean isStructureUpToDate() {
		// The active sublayout and this layout must both be up to date.
		if (getLayoutMode() == SHORT_LINKS) {
			if (!getShortLinkLayout().isStructureUpToDate()) {
				return false;
			}
		} else {
			if (!getLongLinkLayout().isStructureUpToDate()) {
				return false;
			}
		}
		return super.isStructureUpToDate();
	}

	// Geometry up-to-date status
	// ----------------------------------------------------

	@Override
	public void setGeometryUpToDate(boolean geometryUpToDate) {
		// As for parameters, true reaches only the active sublayout, and false stays on this
		// layout.
		if (geometryUpToDate) {
			if (getLayoutMode() == SHORT_LINKS) {
				getShortLinkLayout().setGeometryUpToDate(true);
			} else {
				getLongLinkLayout().setGeometryUpToDate(true);
			}
		}
		super.setGeometryUpToDate(geometryUpToDate);
	}

	@Override
	public boolean isGeometryUpToDate() {
		// The active sublayout and this layout must both be up to date.
		if (getLayoutMode() == SHORT_LINKS) {
			if (!getShortLinkLayout().isGeometryUpToDate()) {
				return false;
			}
		} else {
			if (!getLongLinkLayout().isGeometryUpToDate()) {
				return false;
			}
		}
		return super.isGeometryUpToDate();
	}

	@Override
	public final boolean supportsPreserveFixedLinks() {
		return true;
	}

	@Override
	public final boolean supportsAnimation() {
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
	public final boolean supportsLinkConnectionBox() {
		return true;
	}

	@Deprecated
	@Override
	public final boolean supportsSaveParametersToNamedProperties() {
		return true;
	}

	@Override
	@Deprecated
	public boolean supportsSplineRouting() {
		return true;
	}


	@Override @Deprecated
	protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String tag,
			boolean options) {
		return new IlvLinkLayoutGrapherProperty(tag, this, options);
	}

	@Override @Deprecated
	protected IlvGraphLayoutLinkProperty createLayoutLinkProperty(String tag, IlvGraphic link,
			boolean options) {
		return new IlvLinkLayoutLinkProperty(tag, this, link, options);
	}

	static String layoutModeToString(int layoutMode) {
		// This is the inverse of layoutModeFromString, and the two names must stay identical in
		// both. Any other int throws.
		switch (layoutMode) {
			case SHORT_LINKS:
				return "SHORT_LINKS";
			case LONG_LINKS:
				return "LONG_LINKS";
			default:
				throw new IllegalArgumentException("Wrong layout mode "+layoutMode);
		}
	}

	static int layoutModeFromString(String layoutModeName) {
		// The match is exact and case-sensitive. A null name throws NullPointerException rather
		// than IllegalArgumentException.
		if (layoutModeName.equals("SHORT_LINKS")) {
			return SHORT_LINKS;
		}
		if (layoutModeName.equals("LONG_LINKS")) {
			return LONG_LINKS;
		}

		throw new IllegalArgumentException("Wrong layout mode " + layoutModeName);
	}
}
