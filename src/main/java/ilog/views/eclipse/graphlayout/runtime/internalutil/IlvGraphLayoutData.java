package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;

import java.io.Serializable;

/**
 * This class specifies which data are used to calculate a graph layout:
 * <ul>
 * <li> a topological data object, accessible via the
 * {@link #getTopologicalData() getTopologicalData} method. This
 * object is a reference to the {@link TopologicalData}
 * class, an internal class that contains all the topological data required to
 * compute a layout.
 * <li> a position data object, accessible via the
 * <code>getPositionData</code> method. This object is a reference to the
 * {@link PositionData}class, an internal class that contains all the
 * position data (and sizes) required to compute a layout.
 * </ul>
 * Refer to the definitions for the <code>TopologicalData</code> and
 * <code>PositionData</code> classes for more information about the possible
 * data.
 * 
 * <p>
 * In addition to this role, this object allows the mapping between an element
 * of the graph and its index in the {@link TopologicalData} object.
 * 
 * <p>
 * Before each layout algorithm is launched, this object is initialized by
 * building the topological data (the <code>TopologicalData</code> object).
 * Data are different from one layout to another since each one is associated
 * with a specific layout.
 * 
 * <p>
 * The position data (the <code>PositionData</code> object) is also initialized
 * just before the layout algorithm is launched. The position data obviously
 * change with the location of the nodes in the view.
 * 
 * <p>
 * The initialization of these data is performed as lazily as possible: existing
 * data are reused as long as the layout reports its structure and geometry as
 * up to date.
 * 
 */
public final class IlvGraphLayoutData
implements Serializable
{
  private IlvGraphLayout       layout;
  private PositionData         positionData;
  private TopologicalData      topologicalData;
  private FixedNodeInterface   fixedNodeInterface;

  /**
   * Property name used to store data about the index.
   */
  private final static String IDENTIFIER_PROPERTY = "__GraphLayoutNumber";
  
  /**
   * Constructor.
   * 
   * @param graphLayout
   *          the enclosing graph layout
   */
  public IlvGraphLayoutData(IlvGraphLayout graphLayout)
  {
    // With no fixed node interface, fixed nodes come from the layout's own fixed flag together
    // with isPreserveFixedNodes.
    this(graphLayout, null);
  }

  /**
   * Constructor.
   * 
   * @param graphLayout
   *          the enclosing graph layout
   * @param fixedNodeInterface
   *          the interface that is used to determine whether a node is fixed or
   *          not
   */
  public IlvGraphLayoutData(IlvGraphLayout graphLayout,
		  				  FixedNodeInterface fixedNodeInterface)
  {
    this.layout             = graphLayout;
    this.fixedNodeInterface = fixedNodeInterface;
  }

  /**
   * Returns the position data associated with this layout.
   * 
   * @return the position data associated with this layout
   */
  public final PositionData getPositionData()
  {
    return this.positionData;
  }

  /**
   * Returns the topological data associated with this layout.
   * 
   * @return the topological data associated with this layout
   */
  public final TopologicalData getTopologicalData()
  {
    return this.topologicalData;
  }

  /**
   * Initializes all the required data before launching the layout algorithm.
   * This method is called by the {@link IlvGraphLayout} before the layout
   * algorithm itself is launched.
   * 
   * @param withLinkModel
   *          specifies if the link model creation is required
   * @param withNeighbourhoodList
   *          specifies if neighbourhood objects are required
   * @param withAggregatedLinks
   *          specifies if aggregated links (using hypergraph) for the link 
   *          model are required
   * @param allManagers
   *         <code>false</code> for the node managers within the enclosing
   *         top-level {@link ilog.views.IlvGrapher} only, <code>true</code> for all node
   *         managers.
   * @exception IlvGraphLayoutException
   *           if problems occur
   */
  public void beforeLayout(boolean withLinkModel, 
                           boolean withNeighbourhoodList,
                           boolean withAggregatedLinks,
                           boolean allManagers)
    throws IlvGraphLayoutException
  {
    // Topology is rebuilt when the layout reports a structure change or was never built. The link
    // index and neighbour lists are built only in this branch. Asking for them has no effect while
    // the structure is up to date if the data was built without them.
    if (!layout.isStructureUpToDate() || topologicalData == null)
    {
      initializeTopologicalData(allManagers);

      if (withLinkModel)
      {
        this.topologicalData.buildLinkIndex(withAggregatedLinks);
      }
      if (withNeighbourhoodList)
      {
        this.topologicalData.initializeNeighbours();
      }
    }
    
    // Runs after the topological step. A structure change refreshes the positions as well, even
    // when the geometry is unchanged.
    if (!layout.isStructureUpToDate() || !layout.isGeometryUpToDate() ||
        positionData == null)
    {
      this.updatePositionData();
    }
  }

  /**
   * Initializes the topological data.
   * 
   * @param allManagers
   *         <code>false</code> for the node managers within the enclosing
   *         top-level {@link ilog.views.IlvGrapher} only, <code>true</code> for all node
   *         managers.
   * @exception IlvGraphLayoutException
   *           if problems occur
   */
  private void initializeTopologicalData(boolean allManagers)
    throws IlvGraphLayoutException 
  {
    // The existing object is reused rather than replaced, so a reference from getTopologicalData
    // stays the same across layouts.
    if (this.topologicalData == null)
    {
      this.topologicalData = new TopologicalData(this.layout, this, allManagers);
    }
    else
    {
      this.topologicalData.initialize(allManagers);
    }
  }

  /**
   * Initializes the position data.
   */
  private void updatePositionData()
  {
    // Same reuse rule as for the topological data.
    if (positionData == null)
    {
      positionData = new PositionData(layout, this);
    }
    else
    {
      positionData.refresh();
    }
  }

  // =============================
  // Unique identifier for a node
  // =============================

  /**
   * Sets the index associated with an element.
   * 
   * @param element 
   *          the element
   * @param intIdentifier 
   *          the index associated with an element
   */
  public final void setIntIdentifier(Object element, int intIdentifier)
  {
    // Every negative index is normalized to -1, which removes the property: setting -5 and reading
    // back gives -1.
    if (intIdentifier < 0)
    {
      intIdentifier = -1;
    }

    // A null value clears the property instead of storing -1.
    LayoutParametersUtil.SetNodeOrLinkProperty(layout, element, null, false, false,
                                    IDENTIFIER_PROPERTY,
                                    intIdentifier < 0 ? null : Integer.valueOf(intIdentifier));
  }

  /**
   * Returns the index associated with an element.
   * 
   * @param element
   *          the element
   * @return the index
   */
  public final int getIntIdentifier(Object element)
  {
	final Object number = LayoutParametersUtil.GetNodeOrLinkProperty(layout, element, IDENTIFIER_PROPERTY);
    // Returns -1 both when no index was set and when the property holds something other than a
    // Number.
    return (number instanceof Number) ? (((Number) number).intValue()) : -1;
  }

  /**
   * Returns whether a node is fixed or not, for the layout algorithm. A node
   * can be fixed for the layout algorithm if it is tagged as fixed, using the
   * {@link ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout#isPreserveFixedNodes() isPreserveFixedNodes}
   * property and fixed nodes in the graph, or if it is determined by the fixed
   * node interface as fixed.
   * 
   * @see IlvGraphLayout#isPreserveFixedNodes()
   * @param nodeIndex
   *          the index of the node
   * @return true if the node should be preserved during the layout algorithm,
   *         false otherwise
   */
  public boolean isFixed(int nodeIndex)
  {
    // Out-of-range indexes, and calls made before the first beforeLayout, return false instead of
    // throwing.
    if (  (nodeIndex >= 0)
        &&(this.topologicalData != null)
        &&(nodeIndex < this.topologicalData.getNumberOfNodes())
       )
    {
      Object node = this.topologicalData.getNode(nodeIndex);
      // When an interface is set, it alone decides; isPreserveFixedNodes is then ignored.
      if (this.fixedNodeInterface != null)
      {
        return this.fixedNodeInterface.isFixed(node);
      }

      return this.layout.isPreserveFixedNodes() &&
             this.layout.isFixed(node);
    }
    else
    {
      return false;
    }
  }

}
