package ilog.views.eclipse.graphlayout.runtime.random;

import ilog.views.IlvGraphicVector;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Random;

/**
 * A random {@link ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout}
 * algorithm.
 * 
 * <P>
 * This algorithm is used to arrange the nodes of a given graph randomly over
 * the layout region.
 * <P>
 * The algorithm supports several optional parameters:
 * <UL>
 * <LI>It enables you to restrict the layout effects of the algorithm to the
 * nodes that are not fixed, by using the
 * {@link #isPreserveFixedNodes() isPreserveFixedNodes} property.
 * <LI>It lets you specify a region in which nodes are placed by the layout
 * algorithm.
 * <LI>It lets you specify how to calculate a random position for each node by
 * using a seed value for the random generator.
 * </UL>
 * 
 * <P>
 * The algorithm also supports the following optional behavior:
 * <UL>
 * <LI>You can take the current percentage completed into account by using
 * the
 * {@link ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout#getPercentageComplete()}
 * method.
 * <LI>The layout stops when the allowed time is elapsed or when it is stopped
 * immediately.
 * </UL>
 */
public class IlvRandomLayout extends IlvGraphLayout
{

// =======================================================================
// ========== Attributes ===========================================
// =======================================================================

  /**
   * Value for the {@link #setLinkStyle(int) linkStyle} parameter that indicates
   * that links are straight-line after the random placement of the graph nodes.
   * This is the default value.
   * 
   * 
   */
  public static final int STRAIGHT_LINE_STYLE = 1;

  /**
   * Value for the {@link #setLinkStyle(int) linkStyle} parameter that indicates
   * that links are not reshaped after the random placement of graph nodes.
   * 
   * 
   */
  public static final int NO_RESHAPE_STYLE = 0;

  /**
   * The default link style.
   * 
   * 
   */
  static final int defaultLinkStyle = STRAIGHT_LINE_STYLE;

  /**
   * The link style parameter.
   */
  private int linkStyle;

// =======================================================================
// ========== Constructors ===========================================
// =======================================================================

  /**
   * Creates a new random layout.
   * 
   * 
   */
  public IlvRandomLayout() { }

  /**
   * Without this the field would keep Java's default of 0, which equals NO_RESHAPE_STYLE, so a new
   * layout would not straighten links.
   */
  protected void init() {
    super.init();
    linkStyle = defaultLinkStyle;
  }

  /**
   * Copies the specified random layout.
   * 
   * @param original
   *          The original random layout.
   * 
   * 
   */
  public IlvRandomLayout(IlvRandomLayout original) {
    // Link style is not set here; copy() produces its result through this constructor.
    super(original);
  }

  /**
   * Returns a copy of this random layout.
   * 
   * @return A copy of this random layout.
   * @see #IlvRandomLayout(IlvRandomLayout)
   * 
   * 
   */
  public IlvGraphLayout copy() {
    return new IlvRandomLayout(this);
  }

  /**
   * Copies the layout parameters from the specified layout.
   * 
   * @param source
   *          The graph layout from which the parameters are copied.
   * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout#copyParameters(IlvGraphLayout)
   * 
   * 
   */
  public void copyParameters(IlvGraphLayout source) {
    super.copyParameters(source);
    if (source instanceof IlvRandomLayout) {
      // Goes through setLinkStyle, so the value is validated and a change notification fires. A
      // source of another layout class leaves the current link style unchanged.
      setLinkStyle(((IlvRandomLayout)source).getLinkStyle());
    }
  }

// =======================================================================
// ========== "Do" layout ===========================================
// =======================================================================

  /**
   * Calculates the layout of the specified graph.
   * This method arranges the node objects of the specified graph randomly over
   * the chosen layout area of the view.
   * @param layoutReshapeLinks
   *          Whether the layout inducing algorithm should actually change the
   *          link objects. This method sets the layout report code to the
   *          normal end code in case the layout process terminates normally,
   *          or to the approximative end code in case the allowed layout time
   *          is elapsed or the layout was stopped immediately.
   * @exception IlvGraphLayoutException
   *              if the layout can not be executed.
   * @see #checkAppropriateLinks()
   * 
   * 
   */
  protected void layout(boolean layoutReshapeLinks)
      throws IlvGraphLayoutException {
    // Runs before any node is moved, so a failure raised here leaves every node where it was.
    this.checkAppropriateLinks();
    IlvGraphModel model = this.getGraphModel();
    IlvGraphLayoutReport report = this.getLayoutReport();

    int allnc = model.getNodesCount();
    // Counts only nodes actually moved, starting at 1 so the first move already reports progress.
    int nc = 1;
    // normal end
    int reportCode = 5;
    // Set random intialization: use seed value or not
    // if the graph should be redrawed in the same way. Set the seed value for the random generator.
    // Note that when you use the same seed value, each run will produce the same result.

    // global area of layout
    Rectangle2D.Float area = this.getCalcLayoutRegion();
    float minX = area.x;
    float minY = area.y;
    // Far corner of the region. Nodes are placed by their top-left corner, so the usable span is
    // shrunk by the node size below.
    float maxX = area.x + area.width;
    float maxY = area.y + area.height;
    
    Random random;
    // The same seed gives the same sequence of floats. Node order and the X-then-Y draw order must
    // both stay the same to reproduce a layout.
    if (this.isUseSeedValueForRandomGenerator()) {
      random = new Random(this.getSeedValueForRandomGenerator());
    } else {
      random = new Random();
    }

    // for each node, randomly assign coordinates to it
    Enumeration nodes = model.getNodes();
    // Read once; changing the property during the run has no effect on this pass.
    boolean preserveLive = this.isPreserveFixedNodes();
    while (nodes.hasMoreElements()) {
      Object node = nodes.nextElement();
      if (node == null)
        LogResUtil.logAndThrowRuntimeExc(IlvRandomLayout.class,
                                         "graphlayout.expert.message.6091E"); //$NON-NLS-1$

      // Fixed nodes are skipped only when preservation is on. Skipped nodes draw no random numbers
      // and do not count toward progress.
      if (! preserveLive  ||
          ! this.isFixed(node)) {
        Rectangle2D.Float b = model.boundingBox(node);
        
        // Generate node coordinates. The value range of the coordinates is from 0.0000 to 1.0000.
        float rndX = random.nextFloat();
        // The generated coordinates might exceed acceptable
        // spatial boundaries of the layout region.
        // Must find maximal acceptable offset for the left edge of the bounding box:
        float maxOffsetX = Math.max(0f, maxX - b.width - minX);
        // Example: region x = 0, width 100, node width 30 gives maxOffsetX 70 and px in [0, 70),
        // so the node's right edge stays inside. A node wider than the region gets offset 0 and
        // sits at minX, overflowing to the right.
        float px = minX + (maxOffsetX * rndX);
        float rndY = random.nextFloat();
        // Must find maximal acceptable offset for the top edge:
        float maxOffsetY = Math.max(0f, maxY - b.height - minY);
        float py = minY + (maxOffsetY * rndY);
        // Links follow the node only if layoutReshapeLinks is true.
        model.moveNode(node, px, py, layoutReshapeLinks);

        // Example with 4 nodes: 25, 50, 75, 100. Integer division rounds down. If fixed nodes are
        // skipped, the value stays below 100 until the final call. An empty graph never enters the
        // loop, so allnc = 0 is never divided by.
        this.increasePercentageComplete(nc++ * 100 / allnc);
        this.callLayoutStepPerformedIfNeeded();
        
        // Checked only after a moved node, so a run of fixed nodes cannot trigger the stop. Nodes
        // after the break keep their positions.
        if (this.isLayoutTimeElapsed() ||
            this.isStoppedImmediately()) {
          // approximative end
          reportCode = 7;
          break;
        }
      }
    }
    
    // Runs even after an early stop, so links between nodes that were not moved are straightened
    // too.
    if (getLinkStyle() == STRAIGHT_LINE_STYLE) {
      // Set all links to straight line links if that it not already the case:
      ReshapeLinkUtil.deleteIntermediatePointsOnLinks(model,
                                                      this,
                                                      layoutReshapeLinks);
    }
    
    // Forces 100 regardless of how many nodes were moved or whether the loop ended early.
    this.increasePercentageComplete(100);
    this.layoutStepPerformed();
    // The code stays at the normal value unless the loop broke on time or stop.
    report.setCode(reportCode);
  }

// =======================================================================
// ========== Optional behavior ===========================================
// =======================================================================

  /**
   * Always returns <code>true</code>, adding the following details to the
   * abstract behavior:
   * <ul>
   * <li>Fixed nodes are not moved by the layout.</li>
   * </ul>
   * 
   * 
   */
  public final boolean supportsPreserveFixedNodes() { return true; }

  /**
   * Always returns <code>true</code>, adding the following details to the
   * abstract behavior:
   * <ul>
   * <li>The layout stays within the specified region.</li>
   * </ul>
   * 
   * 
   */
  public final boolean supportsLayoutRegion() { return true; }

  /**
   * Always returns <code>true</code>, adding the following details to the
   * abstract behavior:
   * <ul>
   * <li>The percentage value is calculated as follows: (number of current
   * processed objects * 100) / number of objects.</li>
   * </ul>
   * 
   * 
   */
  public final boolean supportsPercentageComplete() { return true; }

  /**
   * Returns <code>true</code>.
   * 
   * @return <code>true</code>
   * 
   * 
   */
  public final boolean supportsRandomGenerator() { return true; }

  /**
   * Returns <code>true</code>.
   * 
   * @return <code>true</code>.
   * 
   * 
   */
  public final boolean supportsAllowedTime() { return true; }

  /**
   * Returns <code>true</code>.
   * 
   * @return <code>true</code>.
   * 
   * 
   */
  public boolean supportsStopImmediately() {
    return true;
  }
  
  @Deprecated
  public boolean supportsSaveParametersToNamedProperties() {
    return true;
  }

// =======================================================================
// ========== Specific to random layout================================
// =======================================================================

  /**
   * Sets the requested straight-line link style. After a layout, node-linked
   * elements can either reflect the transformation of their nodes or be
   * transformed to straight lines. The default value is
   * {@link #STRAIGHT_LINE_STYLE STRAIGHT_LINE_STYLE}, which means that all
   * links are transformed to straight lines.
   * 
   * @param linkStyle
   *              The requested style
   * @see #getLinkStyle
   * @see #STRAIGHT_LINE_STYLE
   * @see #NO_RESHAPE_STYLE
   * 
   * 
   */
  public void setLinkStyle(int linkStyle) {
    // Only the two public constants are accepted; any other int is rejected before the field
    // changes.
    if (linkStyle != STRAIGHT_LINE_STYLE &&
        linkStyle != NO_RESHAPE_STYLE) {
      LogResUtil.logAndThrowIllegalArgExc(IlvRandomLayout.class,
                                          "graphlayout.expert.message.6092E", //$NON-NLS-1$
                                          linkStyle);
    }

    // Re-setting the current value fires no notification.
    if (linkStyle != this.linkStyle) {
      this.linkStyle = linkStyle;
      this.onParameterChanged("LinkStyle"); //$NON-NLS-1$
    }
  }

  /**
   * Returns the style used by the layout for computing the links.
   * The default is
   * {@link #STRAIGHT_LINE_STYLE STRAIGHT_LINE_STYLE}.
   * 
   * @return The current style
   * 
   * @see #setLinkStyle
   * @see #STRAIGHT_LINE_STYLE
   * @see #NO_RESHAPE_STYLE
   * 
   * 
   */
  public int getLinkStyle() {
    // While default parameters are in use, the stored value is ignored but kept. It comes back
    // when defaults are turned off.
    return isUseDefaultParameters() ? defaultLinkStyle : linkStyle;
  }

// =======================================================================
// ========== Tool methods ===========================================
// =======================================================================

  /**
   * {@inheritDoc}
   */
  public int checkAppropriateLink(Object link) {
    int linkStyle = getLinkStyle();
    // Links are never reshaped in this style, so every link is acceptable.
    if (linkStyle == NO_RESHAPE_STYLE) {
      // valid link
      return 0;
    }
    IlvGraphModel model = getGraphModel();
    // Links are only checked when the model enables it; otherwise every link passes.
    if (model.isLinkCheckEnabled()) {
      if (!model.isReshapeableLink(link, true)) {
        // link that cannot be reshaped
        return 1;
      }
    }
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public IlvGraphicVector getMovingNodes() {
    return LayoutUtil.getDefaultMovingNodes(this.getGraphModel());
  }

  /*
   * (non-Javadoc)
   * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout#createLayoutGrapherProperty(java.lang.String, boolean)
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(
      String layoutName, boolean directionProperty) {
    return new IlvRandomLayoutGrapherProperty(layoutName,
                                              this,
                                              directionProperty);
  }
}
