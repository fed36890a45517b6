/*
 * Places graph nodes on concentric circles: nodes are grouped into clusters, each cluster gets its
 * own circle, and the clusters are set in rings around a root cluster placed at the center of the
 * layout region. layout() chooses one of three paths from the clustering mode. With cluster ids,
 * an IlvGraphOfClusters is built from the ids stored on the nodes, split into connected
 * components, and each component is laid out ring by ring from its root outward. BY_SUBGRAPHS
 * hands the work to ClusterLayoutAlgo, and AUTOMATIC derives clusters from the graph, lets a
 * nested layout (a tree layout by default) place the graph of clusters, then reduces crossings.
 * Cluster ids, indexes and star-center flags are stored as named node parameters. Changing cluster
 * ids or root ids calls setStructureFlag(false), which drops the cached clusters so that the next
 * clusterize() rebuilds them.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.galg.ClusteringGraph;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A layout that displays nodes of the graph on a series of concentric circles.
 * <p>
 * Nodes are grouped in clusters. The way the nodes are grouped into clusters is given
 * by the clustering mode. Each cluster is laid out on a circle, and the clusters are
 * arranged on concentric levels around a root cluster.
 * Disconnected graphs are laid out separately and then arranged together.
 * <p>
 * Here is a summary of all the IlvCircularLayout parameters:
 * <br>- {@link IlvCircularLayout#setAreaMinimizationEnabled(boolean) AreaMinimizationEnabled}
 * <br>- {@link IlvCircularLayout#setClusteringMode(int) ClusteringMode}
 * <br>- {@link IlvCircularLayout#setClusterByBiconnectivity(boolean) ClusterByBiconnectivity}
 * <br>- {@link IlvCircularLayout#setDisconnectedGraphOffset(float) DisconnectedGraphOffset}
 * <br>- {@link IlvCircularLayout#setHighDegreeStarClusterSize(int) HighDegreeStarClusterSize}
 * <br>- {@link IlvCircularLayout#setInterClusterCrossingReduction(boolean) InterClusterCrossingReduction}
 * <br>- {@link IlvCircularLayout#setInterClusterLinkCrossingPenalty(float) InterClusterLinkCrossingPenalty}
 * <br>- {@link IlvCircularLayout#setIntraClusterLinkCrossingPenalty(float) IntraClusterLinkCrossingPenalty}
 * <br>- {@link IlvCircularLayout#setLayoutOfClusterGraph(ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout) LayoutOfClusterGraph}
 * <br>- {@link IlvCircularLayout#setLevelOffset(float) LevelOffset}
 * <br>- {@link IlvCircularLayout#setLinkStyle(int) LinkStyle}
 * <br>- {@link IlvCircularLayout#setMaximumClusterSize(int) MaximumClusterSize}
 * <br>- {@link IlvCircularLayout#setMaxNumberOfPermutations(int) MaxNumberOfPermutations}
 * <br>- {@link IlvCircularLayout#setMaximumNumberOfIterationsToReachMaxClusterSize(int) MaximumNumberOfIterationsToReachMaxClusterSize}
 * <br>- {@link IlvCircularLayout#setMinimumClusterSize(int) MinimumClusterSize}
 * <br>- {@link IlvCircularLayout#setMixedClusterLinkCrossingPenalty(float) MixedClusterLinkCrossingPenalty}
 * <br>- {@link IlvCircularLayout#setOffset(float) Offset}
 *
 * @see IlvGraphLayout#performLayout
 */

public class IlvCircularLayout extends IlvGraphLayout {

	/** Use straight line style constant for
	 *  {@link
	 *         IlvCircularLayout#setLinkStyle(int)
	 *  setLinkStyle}
	 *  method.
	 */
	public static final int		STRAIGHT_LINE_STYLE = 1;
	/** Use no reshape style constant for
	 *  {@link
	 *         IlvCircularLayout#setLinkStyle(int)
	 *  setLinkStyle}
	 *  method.
	 */
	public static final int		NO_RESHAPE_STYLE	= 0;

	/**
	 * The index of a node in case it is not defined.
	 */
	public static final int		NO_INDEX			= -1;


	/**
	 * Clusters are given through node properties (cluster ids).
	 */
	public static final int		BY_CLUSTER_IDS		= 0;

	/**
	 * Clusters are laid out by the cluster layout algorithm.
	 */
	public static final int		BY_SUBGRAPHS		= 1;

	/**
	 * Clusters are automatically deduced from the graph structure.
	 */
	public static final int		AUTOMATIC			= 2;

	/**
	 * Equals 0.4π radians (72 degrees). Interval.computeLimits uses it to cap how far an
	 * interval's allowed limits may lie from the interval's center angle.
	 */
	static final double			MAX_CURVATURE_ANGLE	= Math.PI * 0.4;

	/**
	 * Graph of clusters built from node cluster ids by buildClusterGraphFromIds and
	 * addNodeToCluster. clusterize() sets it back to null once the components have been extracted
	 * into subClusterGraphs and clusterList, so it is only populated while clusters are being
	 * built.
	 */
	private transient IlvGraphOfClusters			clusterGraph;

	/**
	 * Graph of clusters produced by clusterizeAutomatically. It is read by layoutAutomatically and
	 * customizeLayoutOfClusterGraph, and layoutAutomatically sets it to null when it finishes.
	 */
	private transient CLGraphOfClusters			clusteringGraphOfClusters;

	/**
	 * One IlvGraphOfClusters per connected component, in the order splitIntoComponents returns
	 * them. layoutByClusterIds lays out each one around the same center and then arranges them
	 * together when there are several.
	 */
	private ArrayList			subClusterGraphs;

	/** The clusters of all the components. */
	private ArrayList			clusterList;

	/**
	 * Used as a set: each preferred root id maps to itself. A null table means no preference, and
	 * findRootCluster then uses the root the cluster graph already has. Hashtable enumeration
	 * order, not insertion order, decides which preferred id is tried first.
	 */
	private Hashtable			rootClusterIds;

	/**
	 * Names of the node parameters that hold a node's IlvClusterIdCollection and its star-center
	 * flag.
	 */
	private static final String CLUSTER_ID_PROPERTY_NAME	= "ClusterId";
	private static final String STAR_CENTER_PROPERTY_NAME	= "StarCenter";

	/**
	 * Center of the layout region, recomputed by updateCenter at the start of every layout; the
	 * root cluster is placed here and every ring angle is measured around this point.
	 */
	private float				centerX;
	private float				centerY;

	/**
	 * Default values. init() installs them in the fields, and every getter returns them in place
	 * of the field while isUseDefaultParameters() is true.
	 */
	static final float			DEFAULT_OFFSET							= 10;
	static final float			DEFAULT_LEVEL_OFFSET					= 0;
	static final float			DEFAULT_DISCONNECTED_GRAPH_OFFSET		= 10;
	static final boolean		DEFAULT_AREA_MINIMIZATION_ENABLED		= false;
	static final int			DEFAULT_LINK_STYLE						= STRAIGHT_LINE_STYLE;
	static final int			DEFAULT_CLUSTERING_MODE					= BY_CLUSTER_IDS;
	static final int			DEFAULT_MAX_NUMBER_OF_PERMUTATIONS		= 200;
	static final boolean		DEFAULT_INTER_CLUSTER_CROSSING_REDUCTION	= true;
	static final float			 DEFAULT_INTRA_CLUSTER_LINK_CROSSING_PENALTY = 1.0f;
	static final float			DEFAULT_INTER_CLUSTER_LINK_CROSSING_PENALTY = 1.0f;
	static final float			 DEFAULT_MIXED_CLUSTER_LINK_CROSSING_PENALTY = 1.0f;
	static final boolean		DEFAULT_CLUSTER_BY_BICONNECTIVITY			= true;
	/**
	 * The setters raise minimum and maximum cluster sizes below 2 to 2; the two values are not
	 * checked against each other.
	 */
	static final int			DEFAULT_MINIMUM_CLUSTER_SIZE				= 4;
	static final int			DEFAULT_MAXIMUM_CLUSTER_SIZE				= 50;

	static final int			DEFAULT_HIGH_DEGREE_STAR_CLUSTER_SIZE		= 5;
	static final int			DEFAULT_MAX_ITERATIONS_TO_REACH_MAX_CLUSTER_SIZE	= 10;

	// Parameters
	private float				offset;
	private float				levelOffset;
	private float				disconnectedGraphOffset;
	private boolean				areaMinimizationEnabled;
	private int					linkStyle;

	private int					clusteringMode;
	private int					maxNumberOfPermutations;

	/*
	 * Nested layout algorithm to layout the graph of clusters itself.
	 */
	private IlvGraphLayout		layoutOfClusterGraph;

	/* Parameters for crossing and permutation refinement */
	private boolean				interClusterCrossingReduction;
	private float				intraClusterLinkCrossingPenalty;
	private float				interClusterLinkCrossingPenalty;
	private float				mixedClusterLinkCrossingPenalty;

	/* Parameters for automatic clustering */
	private boolean				clusterByBiconnectivity;
	private int					minimumClusterSize;
	private int					maximumClusterSize;
	private int					highDegreeStarClusterSize;

	private int					maxIterationsToReachMaxClusterSize;

	/**
	 * clusterStructureUpToDate is true once clusters have been built and nothing has invalidated
	 * them. clusterizing is true only while clusterize() is running, so a nested clusterize() call
	 * made during the build returns true at once instead of starting a second build.
	 */
	private boolean				clusterStructureUpToDate	= false;
	private boolean				clusterizing		= false;

	/**
	 * Number of relaxation iterations used by the area minimization.
	 */
	static final int			AREA_MINIMIZATION_ITERATIONS	= 9;

	/**
	 * Stable sorter that orders cluster nodes by their index within the cluster. init() creates
	 * it, and getNodeSorter exposes it to the package.
	 */
	private IlvArrayStableSort	nodeSorter;

	/**
	 * Created anew by each BY_SUBGRAPHS layout and kept until detach() releases it, with
	 * cleanData() called first.
	 */
	private transient ClusterLayoutAlgo clusterLayoutAlgo;

	/**
	 * Shared by layout, which throws it as a checked IlvGraphLayoutException, and by
	 * checkClusterized, which throws it as a RuntimeException.
	 */
	private static final String NO_CLUSTER_FOUND_MESSAGE = "No cluster found. You must provide clustering information.";


	/** Default Constructor.
	 */
	public IlvCircularLayout() {
		super();
	}


	/** Creates a duplicate of this IlvCircularLayout
	 */
	public IlvCircularLayout(IlvCircularLayout layout) {
		super(layout);
	}

    /**
	 * Copies all the parameters of the given graphlayout into this
	 * graphlayout.
	 */
    @Override
	public void copyParameters(IlvGraphLayout layout) {
    	// Copies the base parameters, and then the circular ones only when the source is also an
    	// IlvCircularLayout. Each value goes through its setter, so onParameterChanged fires only
    	// for values that differ. Root cluster ids and per-node cluster ids are not among the
    	// copied values.
    	super.copyParameters( layout );

    	if( layout instanceof IlvCircularLayout ) {
    		final IlvCircularLayout source = (IlvCircularLayout)layout;
    		setOffset( source.getOffset());
    		setLevelOffset( source.getLevelOffset());
    		setDisconnectedGraphOffset( source.getDisconnectedGraphOffset());
    		setAreaMinimizationEnabled( source.isAreaMinimizationEnabled());
    		setLinkStyle( source.getLinkStyle());
    		setClusteringMode( source.getClusteringMode());
    		setMaxNumberOfPermutations( source.getMaxNumberOfPermutations());

    		setInterClusterCrossingReduction(source.isInterClusterCrossingReduction());
    		setIntraClusterLinkCrossingPenalty(source.getIntraClusterLinkCrossingPenalty());
    		setInterClusterLinkCrossingPenalty(source.getInterClusterLinkCrossingPenalty());
			setMixedClusterLinkCrossingPenalty(source.getMixedClusterLinkCrossingPenalty());

			setClusterByBiconnectivity(source.isClusterByBiconnectivity());
			setMinimumClusterSize(source.getMinimumClusterSize());
			setMaximumClusterSize(source.getMaximumClusterSize());
			setHighDegreeStarClusterSize(source.getHighDegreeStarClusterSize());
			setMaximumNumberOfIterationsToReachMaxClusterSize(source.getMaximumNumberOfIterationsToReachMaxClusterSize());

			// The nested layout of the cluster graph needs its own merge rules, because it is a
			// layout object rather than a plain value.
			copyLayoutOfClusterGraph(source);
    	}
    }

	/**
	 * Reads the source field directly rather than calling getLayoutOfClusterGraph, so a source
	 * with no nested layout does not get a default tree layout created as a side effect. Four
	 * cases follow: the same instance needs nothing; a source with none clears this one's; a
	 * nested layout of the same class is updated in place with copyParameters and keeps its
	 * identity; any other combination installs a fresh copy of the source's layout.
	 */
	private void copyLayoutOfClusterGraph(IlvCircularLayout source) {
    	final IlvGraphLayout src = source.layoutOfClusterGraph;
    	if( layoutOfClusterGraph == src ) {
    		// same layout, no need to copy
    	} else if( src == null ) {
    		setLayoutOfClusterGraph( null );
    	} else if( layoutOfClusterGraph != null &&
    	           layoutOfClusterGraph.getClass() == src.getClass() ) {
    		layoutOfClusterGraph.copyParameters( src );
    	} else {
    		setLayoutOfClusterGraph( src.copy());
    	}
    }

    /**
     * Initializes this object.
     */
    @Override
	protected void init() {
    	// Resets every parameter to its default. Leaving layoutOfClusterGraph null makes
    	// getLayoutOfClusterGraph build the default tree layout on first use.
    	super.init();
		offset							= DEFAULT_OFFSET;
        levelOffset                     = DEFAULT_LEVEL_OFFSET;
		disconnectedGraphOffset			= DEFAULT_DISCONNECTED_GRAPH_OFFSET;
		areaMinimizationEnabled			= DEFAULT_AREA_MINIMIZATION_ENABLED;
		linkStyle						= DEFAULT_LINK_STYLE;
		clusteringMode					= DEFAULT_CLUSTERING_MODE;
		maxNumberOfPermutations			= DEFAULT_MAX_NUMBER_OF_PERMUTATIONS;

		/* Parameters for crossing and permutation refinement */
		interClusterCrossingReduction	= DEFAULT_INTER_CLUSTER_CROSSING_REDUCTION;
		intraClusterLinkCrossingPenalty	= DEFAULT_INTRA_CLUSTER_LINK_CROSSING_PENALTY;
		interClusterLinkCrossingPenalty	= DEFAULT_INTER_CLUSTER_LINK_CROSSING_PENALTY;
		mixedClusterLinkCrossingPenalty = DEFAULT_MIXED_CLUSTER_LINK_CROSSING_PENALTY;

		/* Parameters for automatic clustering */
		clusterByBiconnectivity			= DEFAULT_CLUSTER_BY_BICONNECTIVITY;
		minimumClusterSize				= DEFAULT_MINIMUM_CLUSTER_SIZE;
		maximumClusterSize				= DEFAULT_MAXIMUM_CLUSTER_SIZE;
		highDegreeStarClusterSize		= DEFAULT_HIGH_DEGREE_STAR_CLUSTER_SIZE;
		maxIterationsToReachMaxClusterSize = DEFAULT_MAX_ITERATIONS_TO_REACH_MAX_CLUSTER_SIZE;

		layoutOfClusterGraph			= null;
		nodeSorter						= new SortNodesByIndex();
    }


	/** Returns a duplicate of this IlvCircularLayout
	 */
    @Override
    public IlvGraphLayout copy() {
        return new IlvCircularLayout(this);
    }

    /**
     * Before the base class detaches, drops the root cluster preferences, releases the
     * BY_SUBGRAPHS helper and marks the cluster structure stale, which also clears the cached
     * cluster lists.
     */
    @Override
	public synchronized void detach() {
    	clearRootClusterData();
    	setStructureFlag(false);

    	super.detach();
    }

    /**
     * After this, findRootCluster falls back to each cluster graph's own root until new root ids
     * are set.
     */
    private void clearRootClusterData() {
    	rootClusterIds = null;
    	releaseClusterLayoutAlgo();
    }

    /**
     * cleanData() is called before the reference is dropped so the helper can let go of its own
     * data.
     */
    private void releaseClusterLayoutAlgo() {
		if( clusterLayoutAlgo != null ) {
    		clusterLayoutAlgo.cleanData();
    	}
    	clusterLayoutAlgo = null;
	}

    /**
     * Midpoint of the region. For example, x=0, y=0, width=200, height=100 gives a center of (100,
     * 50).
     */
    private void updateCenter(IlvRect region) {
    	centerX = region.x + region.width * 0.5f;
    	centerY = region.y + region.height * 0.5f;
    }

    /**
     * Called only from setStructureFlag when the flag changes to false; it drops every cached view
     * of the clusters, and the next clusterize() rebuilds them.
     */
    private void clearClusterState() {
    	clusterList			= null;
    	clusterGraph		= null;
    	clusteringGraphOfClusters	= null;
    	subClusterGraphs	= null;
    }

    /**
     * Performs the layout.
     * @exception ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException
     *    if no cluster is found or if the layout cannot be performed.
     */
	@Override
	protected void layout(boolean recursive) throws IlvGraphLayoutException {
		// Order of work: check the links, compute the center, reshape the links if the style asks
		// for it, then place the nodes by clustering mode, and set the report code last.
		checkAppropriateLinks();

		IlvGraphModel graph = getGraphModel();
        IlvGraphLayoutReport report = getLayoutReport();
        IlvRect region = getCalcLayoutRegion();

        updateCenter(region);

		// With the straight style, intermediate points are removed and the links are clipped
		// before any node moves. With NO_RESHAPE_STYLE the links are left as they are.
		if (getLinkStyle() == STRAIGHT_LINE_STYLE  ) {
			ReshapeLinkUtil.deleteIntermediatePointsOnLinks(graph, this, false);

			clipAllLinks(true /*layoutDidChange*/, recursive);
		}

		// Unknown modes cannot normally get here, because setClusteringMode rejects them; the
		// default branch still throws to guard the switch.
		switch( getClusteringMode()) {
		case BY_CLUSTER_IDS	    : layoutByClusterIds( region, recursive ); break;
		case BY_SUBGRAPHS       : layoutByClusterLayoutAlgo(recursive); break;
		case AUTOMATIC			: layoutAutomatically(recursive); break;
		default: throw new RuntimeException("Unsupported clustering mode: " + getClusteringMode());
		}

		// The report code is set only when the chosen mode returns normally; an exception from any
		// branch skips it.
		report.setCode(5);
    }

	/**
	 * A new ClusterLayoutAlgo is created for each call and stored in the field, so detach() can
	 * release the latest one.
	 */
	private void layoutByClusterLayoutAlgo(boolean recursive)
			throws IlvGraphLayoutException {
		clusterLayoutAlgo = new ClusterLayoutAlgo( this );
		clusterLayoutAlgo.layout( recursive );
	}

    /**
     * Builds the automatic clusters, lets the nested layout place the graph of clusters, reduces
     * crossings with the three penalties, then optimizes the result and fixes its orientation. The
     * structure flag is set back to true only if every step succeeds.
     */
    private void layoutAutomatically(boolean recursive) throws IlvGraphLayoutException {
    	// Forcing the structure stale makes clusterize() rebuild the clusters from the current
    	// graph on every run instead of reusing an earlier result.
    	setStructureFlag( false );

		if( !clusterize()) {
			throw new IlvGraphLayoutException( NO_CLUSTER_FOUND_MESSAGE );
		}

   		// The offset is applied to the cluster graph before the nested layout places it.
   		clusteringGraphOfClusters.applyOffset( getOffset());

		final IlvGraphLayout layout = getLayoutOfClusterGraph();
		if( layout != null ) {
			// The nested layout works on the graph of clusters, not on the user graph. It is
			// customized while attached and detached right after it runs, so it does not stay
			// bound to this temporary graph.
			layout.attach( clusteringGraphOfClusters );
			customizeLayoutOfClusterGraph( layout );
			layout.performLayout( true, false );
			layout.detach();
		}

		final CLCluster[] clusters = clusteringGraphOfClusters.getClusters();

   		// Crossing reduction covers all automatic clusters. The first argument of run asks it to
   		// compute weights; the second tells it whether crossings between clusters are reduced too.
   		CLCrossingReduction permutationTraversal = new CLCrossingReduction( clusters );
   		permutationTraversal.setWeights(
   			getIntraClusterLinkCrossingPenalty(),
   			getInterClusterLinkCrossingPenalty(),
   			getMixedClusterLinkCrossingPenalty());

   		permutationTraversal.run( /*computeWeights*/ true, isInterClusterCrossingReduction() );

		clusteringGraphOfClusters.optimize();
		clusteringGraphOfClusters.setClockwise( recursive );

		// The automatic cluster graph is no longer needed once placed. Marking the structure
		// current stops the cluster queries from rebuilding it.
		clusteringGraphOfClusters = null;
		setStructureFlag( true );
    }

    /**
     * Rebuilds the clusters from ids and lays out each connected component around the region
     * center. When there are several components, it measures their bounding boxes and lets
     * IlvCircularLayoutOfSubTrees arrange them inside the region. Throws when no node carries a
     * cluster id.
     */
    private void layoutByClusterIds(IlvRect region, boolean recursive) throws IlvGraphLayoutException {
    	setStructureFlag(false);

		if( !clusterize()) {
			throw new IlvGraphLayoutException( NO_CLUSTER_FOUND_MESSAGE );
		}

		final int size = subClusterGraphs.size();
		for (int i = 0; i < size; i++) {
			IlvGraphOfClusters clusteringGraph = (IlvGraphOfClusters) subClusterGraphs.get(i);
			layoutClusterGraph( clusteringGraph, recursive);

			// Bounding boxes are needed only to arrange several components side by side; a single
			// component stays centered where layoutClusterGraph put it.
			if (size > 1)
				clusteringGraph.computeBoundingBox();

		}

		if (size > 1) {
			new IlvCircularLayoutOfSubTrees( subClusterGraphs, this, region ).layoutSubTrees(recursive);
		}
		setStructureFlag(true);
    }

    /**
     * @param clusterIdNodes an enumeration of graphics
     */
    private void addClusterInfoOfNodes(Enumeration clusterIdNodes) {
        while (clusterIdNodes.hasMoreElements()) {
            IlvGraphic object = (IlvGraphic) clusterIdNodes.nextElement();
            int count = getClusterIdsCount(object);
            if (count > 0)
                continue;
            IlvClusterInfoProperty clusterInfoProperty = (IlvClusterInfoProperty) object
                    .getNamedProperty("ClusterInfoPropertyName");
            addClusterInfo(object, clusterInfoProperty);
        }
    }

	/**
	 * Ignores a null node or property. Each id is added with its index when that index is 0 or
	 * more, and without one otherwise. For example, ids [A, B] with indexes [2, -1] add A at index
	 * 2 and B with no index, then set the star-center flag from the property.
	 */
	final void addClusterInfo(IlvGraphic object, IlvClusterInfoProperty clusterInfoProperty) {
		if (object == null) {
			return;
		}
		if (clusterInfoProperty == null) {
			return;
		}
		IlvClusterId[] clusterIds = clusterInfoProperty.getClusterIds();
		int[] indexes = clusterInfoProperty.getIndexes();
		for ( int j = 0; j < clusterIds.length; j++) {
			int index = indexes[j];
			if( index >= 0 ) {
				addClusterId( object, clusterIds[j], index );
			} else {
				addClusterId( object, clusterIds[j] );
			}
		}
		setStarCenter(object, clusterInfoProperty.isStarCenter());
	}

    /** Adds a graph cluster to the set of root clusters of the tree of
     *  clusters being built. An empty set of root cluster ids indicates
     *  that the root cluster is chosen by the layout.
     * @param clusterId The id of the root cluster to be added
     */
    public synchronized void setRootClusterId(IlvClusterId clusterId) {
        addRootClusterId(clusterId);
    }

    /**
     * The table is created lazily with capacity 100 and load factor 100, so it rehashes only after
     * 10000 entries. Adding an id that is already present returns at once, without invalidating
     * the structure or notifying listeners.
     */
    private void addRootClusterId(IlvClusterId clusterId) {
        if (clusterId == null)
            throw new IllegalArgumentException("clusterId cannot be null");
        if( rootClusterIds == null ) {
            rootClusterIds = new Hashtable(100, 100.0f);
        } else {
            if( rootClusterIds.containsKey(clusterId) ) {
                // Idempotent
                return;
            }
        }
        rootClusterIds.put(clusterId, clusterId);
        setStructureFlag(false);
        onParameterChanged("Clustering");
    }

    /** Removes a graph cluster from the set of root clusters.
     * @param clusterId The id of the root cluster to be removed
     * @see IlvCircularLayout#setRootClusterId(IlvClusterId)
     */
    public synchronized void removeRootClusterId(IlvClusterId clusterId) {
        // Once a set exists, the structure is invalidated and listeners are notified even if the
        // id was not in it.
        if (clusterId == null) throw new IllegalArgumentException("clusterId cannot be null");
        if (rootClusterIds != null) {
        	rootClusterIds.remove(clusterId);
            setStructureFlag(false);
            onParameterChanged("Clustering");
        }
    }

    /** Removes all root clusterIds.
     */    
    public synchronized void removeAllRootClusterIds() {
        // Listeners are notified only when there was a set to drop.
        if (rootClusterIds != null) {
        	rootClusterIds = null;
            setStructureFlag(false);
            onParameterChanged("Clustering");
        }
    }

    /** Sets the array of root clusterIds specifying the clusters to be
     *  considered as root clusters.
     * @param clusterIds The array of root clusterIds
     */    
    public synchronized void setRootClusterIds(IlvClusterId[] clusterIds) {
        // Clears the set, then adds each id in array order. A null array leaves no roots. A null
        // element throws from addRootClusterId, and the ids before it stay added.
        removeAllRootClusterIds();
        if( clusterIds != null ) {
            for (IlvClusterId clusterId : clusterIds) {
                addRootClusterId(clusterId);
            }
        }
    }

    /** Returns the array of root cluster ids.
     * @return The array of root cluster ids, or <code>null</code> if there is none
     */
	public IlvClusterId[] getRootClusterIds() {
		// Returns null both when no set exists and when it has become empty after removals. The
		// array follows hashtable enumeration order, not the order in which ids were added.
		if( rootClusterIds == null )
        	return null;

        final int size = rootClusterIds.size();
        if( size == 0 )
            return null;

        Enumeration enm = rootClusterIds.keys();
    	// This local array shadows the field of the same name for the rest of the method.
    	IlvClusterId[] rootClusterIds = new IlvClusterId[ size ];
        for( int i = 0; enm.hasMoreElements(); i++ )
        	rootClusterIds[i] = (IlvClusterId)enm.nextElement();
        return rootClusterIds;
	}

	/**
	 * With no preferences, returns the graph's own root. Otherwise the first preferred id found in
	 * this graph becomes its root, via setRoot. An id whose cluster lies in another component does
	 * not count, so each component can end up with a different preferred root or its default one.
	 */
	private IlvGrapherCluster findRootCluster(IlvGraphOfClusters g) {
        if( rootClusterIds == null ) {
			return g.getRoot();
        }

        IlvGrapherCluster rootCluster = null;
        Enumeration enm = rootClusterIds.keys();
        while( enm.hasMoreElements()) {
        	IlvClusterId rootClusterId = (IlvClusterId)enm.nextElement();
        	rootCluster = g.getCluster( rootClusterId );
        	if( rootCluster != null )
        		break;
        }
        if( rootCluster == null ) {
			return g.getRoot();
        }

        g.setRoot( rootCluster );
		return rootCluster;
	}

    /**
     * Lays out one connected component. Each cluster first computes its own circle so that its
     * half-diagonal is known. The root is then placed at the center and arranged, the ring of its
     * child clusters is sized and filled, and layoutClusterList repeats this outward, ring by
     * ring. A root with several nodes spaces each node's children around that node's angle; a root
     * with a single node spreads its children evenly around the full circle.
     */
    private final void layoutClusterGraph(IlvGraphOfClusters clusteringGraph, boolean recursive) throws IlvGraphLayoutException {
        Iterator i = clusteringGraph.getNodes();
        if (!i.hasNext()) return;

        // Applies the circular layout on each cluster
        float offset = getOffset();
        while (i.hasNext()) {
            IlvGrapherCluster cluster = (IlvGrapherCluster)i.next();
            // Every cluster must have its size before any ring radius is computed, because all the
            // spacing below reads half-diagonals and cluster diameters.
            cluster.computeLayout(offset, this);
        }

		IlvGrapherCluster root = findRootCluster( clusteringGraph );

        // Layout of the root cluster
        root.setPosition(centerX, centerY);
        layoutStepPerformed();
        root.arrange(true, this, centerX, centerY, 0, offset, recursive);

        ArrayList tempClusters = new ArrayList(10);
        ArrayList rootNodes = root.getNodeList();

        // md starts at the root's half-diagonal and only grows: each constraint below raises it,
        // and at the end it becomes the radius of the children's ring.
        float md               = root.getHalfDiagonal();
        // n counts root nodes that have children. rc1/a1 hold the first such node's arc spacing
        // and angle, rc2/a2 the last one's, and prevSpacing/prevAngle the previous one's.
        // Consecutive pairs, and the wrap-around pair of last and first, must each fit their arcs
        // in the angle between them.
        int		n		       = 0;
        float   rc1            = 0;
        double  a1             = 0;
        float   rc2            = 0;
        double  a2   	       = 0;
        float   prevSpacing    = 0;
        double  prevAngle      = 0;
        float   maxChildRadius = 0;
        float   minRadius      = 0;
        // Intervals are collected only when area minimization is on; otherwise level stays null
        // and is never read.
        Level level            = isAreaMinimizationEnabled() ? new Level(50) : null;

        //----------------------------------------------------------
        // layout children clusters
        // Optimization: case of single root
        if (rootNodes.size() > 1) {

            for (int k = 0; k < rootNodes.size(); k++) {
                IlvAbstractGraphicNode rootClusterNode = (IlvAbstractGraphicNode)rootNodes.get(k);

                // collect the child clusters of the current root cluster node
                ArrayList nodeChilds = rootClusterNode.getClusters();
                // Root nodes without child clusters add no constraint and are not counted in n.
                if (nodeChilds == null || nodeChilds.size() < 1)
                    continue;

                int		size	   = nodeChilds.size();

                for (int m = 0; m < size; m++) {
                    IlvGrapherCluster cluster = (IlvGrapherCluster)nodeChilds.get(m);
                    if (cluster == null) continue;

                    tempClusters.add(cluster);

                    float s = cluster.getHalfDiagonal();
                    // Each child raises md to at least root half-diagonal plus the child's
                    // diameter plus the offset, with an exception for connexion type 0 (see
                    // computeMinAngleStep). maxChildRadius tracks the largest child half-diagonal
                    // seen so far.
                    md = computeMinAngleStep(cluster, root, root.getHalfDiagonal(), md,  offset);
                    if (s > maxChildRadius)
                        	maxChildRadius = s;
                }

                // min radius between a node of a root cluster and the root.
                minRadius = md - maxChildRadius;

                // compute the angle of the current node
                double a = IlvGrapherCluster.computeAngle(rootClusterNode, getGraphModel(), centerX, centerY);

                float lc = 0;
                // Dynamic allocation of center with area minimization
                if (isAreaMinimizationEnabled() && tempClusters.size() > 0) {
                    Interval interval = new Interval();
                    level.addInterval(interval);
                    interval.setCluster(root);
                    interval.setNodes(clusteringGraph, nodeChilds);
                    interval.setCenter(a);

                   	lc = computeListSpacing(nodeChilds, minRadius, offset);
                }

                // Compute the spacing of the current node
                float rc = computeNodeSpacing(rootClusterNode, minRadius, offset);

                if (n == 0) {
                    rc1 = rc;
                    a1 = a;
                }

                rc2 = rc;
                a2 = a;

                if (n > 0) {
                    // The gap between two consecutive nodes must hold half of each node's children
                    // arc plus the offset, so the radius must be at least that length divided by
                    // their angular gap. For example, spacings 40 and 60, offset 10 and a gap of
                    // 0.5 rad require (50 + 10) / 0.5 = 120.
                    minRadius = (float)Math.max(minRadius, ((prevSpacing + rc) * 0.5f + offset)
                            / LayoutUtil.GetOrientedDeltaAlpha(LayoutUtil.CorrectAngle(a), LayoutUtil.CorrectAngle(prevAngle)));
                    md = Math.max(md, minRadius + maxChildRadius);
                }

                // Remember the spacing and the angle of the previous node
                prevSpacing = rc;
                prevAngle = a;

                n++;
            } // for(int k=...

            // Closes the circle: the last and first nodes with children must also fit their arcs
            // in the angle between them.
            if (n > 1)
                md = Math.max(md, (float)Math.max(minRadius, ((rc1 + rc2) * 0.5f + offset) / LayoutUtil.GetDeltaAlpha(a1, a2)) + maxChildRadius);

            // The level offset is added to every ring radius.
            float r =  md + getLevelOffset(); // radius of the children clusters

            if (isAreaMinimizationEnabled() && tempClusters.size() > 0) {
                // inflate is the ring radius minus the largest half-diagonal among the root's
                // unprocessed neighbor clusters, and it is the radius at which the intervals are
                // measured.
                float inflate = r - getMaxNeighborRadius(root, clusteringGraph);
                // Calculate circular intervals for protected clusters ;
                for (int k = 0; k < level.getSize(); k++) {
                    Interval interval = level.getInterval(k);
                    float lc = computeListSpacing(interval.getNodes2(), inflate,  offset);
                    interval.setRadius(inflate);
                    interval.updateAngleRange(lc, root.getHalfDiagonal(), r);
                    interval.setCount(interval.getNodes2().size());
                }

                // The intervals are relaxed against each other first, and the clusters are then
                // placed inside their final angle ranges.
                level.adjustIntervals(offset);
                layoutLevel(level, r, offset,  recursive);
            }
            else {
                // Without area minimization, each root node's children are packed in a run
                // centered on that node's angle.
                minRadius = r - maxChildRadius;

                int il = rootNodes.size();
                for (int k = 0; k < il; k++) {
                    IlvAbstractGraphicNode rootParentClusterNode = (IlvAbstractGraphicNode)rootNodes.get(k);

                    layoutNodeChildren( rootParentClusterNode, r, minRadius, offset, recursive);
                }
            }
            // The ring just placed becomes the parent list for the next ring outward.
            layoutClusterList(tempClusters, clusteringGraph, centerX, centerY, r, offset, recursive);
        } else {
            // optimization case of single root node
        	IlvAbstractGraphicNode graphicNode = (IlvAbstractGraphicNode)rootNodes.get( 0 );
            // The node's diagonal keeps the first ring clear of the node's own graphic.
            float diagonal = LayoutUtil.getDiagonal(graphicNode.getGraphicObject(), getGraphModel());
            ArrayList childClusters = graphicNode.getClusters();

            float[] maxDiameters = new float[1];
            if (childClusters == null || childClusters.size() < 1) {
                return;
            }
            // computes maxDiameters[0] and the ring radius:
            float sr = computeChildrenRadius(childClusters, root, maxDiameters, offset, diagonal) + getLevelOffset();
            layoutChildren(childClusters, root, maxDiameters[0], clusteringGraph, centerX, centerY, sr, offset, recursive);
        }
    }

    /**
     * A single child sits at offset + half the parent node's diameter + the child's diameter. For
     * several children, the perimeter is the sum of (2 × half-diagonal + offset), and the radius
     * is the larger of perimeter / 2π and offset + half node diameter + largest child diameter.
     * For example, three children with half-diagonal 20, offset 10, node diameter 30 and child
     * diameter 40 give perimeter 150 and max(23.9, 65) = 65. The father's half-diagonal is
     * overwritten with the perimeter, or with 0 for an empty list.
     */
    private final float computeChildrenRadius(ArrayList children, IlvGrapherCluster father, float[] maxDiametersOut, float offset, float fatherNodeDiameter) {
        if (children.size() == 1) {
            IlvGrapherCluster c = (IlvGrapherCluster)children.get(0);
            maxDiametersOut[0] = c.getHalfDiagonal();
            return offset + 0.5f * fatherNodeDiameter + c.getClusterDiameter();
        }
        float fatherPerimeter = 0;
        float mean = 0;
        float maxDiameterChild = 0;
        float maxDiametersOut0 = 0;

        for (int i = 0; i < children.size(); i++) {
            IlvGrapherCluster child = (IlvGrapherCluster)children.get(i);
            float radiusChild = child.getHalfDiagonal();
            float diameterChild = child.getClusterDiameter();
            fatherPerimeter += radiusChild * 2 + offset;
            if (diameterChild > maxDiameterChild)
                maxDiameterChild = diameterChild;
            if (radiusChild > maxDiametersOut0)
                maxDiametersOut0 = radiusChild;
        }
        float maxx = Math.max((float)(fatherPerimeter / (Math.PI * 2.0)), offset + 0.5f * fatherNodeDiameter + maxDiameterChild);

        if (children.size() > 1)
            father.setHalfDiagonal(fatherPerimeter);
        else
            father.setHalfDiagonal(0);

        maxDiametersOut[0] = maxDiametersOut0;
        return maxx;
    }

	/**
	 * No children: nothing to place. Two children go on opposite sides, at angles 0 and π. Any
	 * other count is placed one after another around the ring starting at angle 0. The children's
	 * own children are then laid out outward.
	 */
	private final void layoutChildren(ArrayList children, IlvGrapherCluster root, float maxDiameter,
                                      IlvGraphOfClusters clusteringGraph, float centerX, float centerY, float r, float offset, boolean recursive) throws IlvGraphLayoutException {

        double a = 0;
        switch (children.size()) {
        case 0:
            return;
        case 2: // Layout of two items
            IlvGrapherCluster cluster1 = (IlvGrapherCluster)children.get(0);
            IlvGrapherCluster cluster2 = (IlvGrapherCluster)children.get(1);

            a = 0;
            cluster1.setAngle(a);
            callLayoutStepPerformedIfNeeded();
            cluster1.arrangeAt(this, a, centerX, centerY, r, offset, recursive);

            a = Math.PI;
            cluster2.setAngle(a);
            callLayoutStepPerformedIfNeeded();
            cluster2.arrangeAt(this, a, centerX, centerY, r, offset, recursive);

            break;
        default: // Layout of the other counts of items
        {
            double da = 0;

            // R is the radius on which the angular extent of each child is measured.
            float R = r - maxDiameter; // Ring radius
            // The circumference 2πR, less a term built from the root half-diagonal and the offsets
            // between children, is the arc left over. Dividing it by the child count gives a
            // per-child gap, which is turned into the angular step deltaAlpha.
            float totalCurvature = (float)(6.283185307179586 * R
                    - (root.getHalfDiagonalAsDouble() - offset * (children.size() - 1)));
            float minOffset = totalCurvature / children.size();
            double deltaAlpha = LayoutUtil.getEqualSidesTriangleAngle(R, minOffset);

            int s = children.size();
            // Each child's angle advances by its own angular half-extent before placement and
            // again after it, plus deltaAlpha, so neighbors never share the same arc. The first
            // child sits at angle 0.
            for (int j = 0; j < s; j++) {
                IlvGrapherCluster clusterj = (IlvGrapherCluster)children.get(j);
                float c = clusterj.getHalfDiagonal();
                if (j != 0)
                    da += LayoutUtil.getEqualSidesTriangleAngle(R, c);
                clusterj.setAngle(da);
                callLayoutStepPerformedIfNeeded();
                clusterj.arrangeAt(this, da, centerX, centerY, r, offset, recursive);
                da += LayoutUtil.getEqualSidesTriangleAngle(R, c) + deltaAlpha;
            }
        }
        }
        // Layout of child's children
        if (children.size() > 0) {
            // Recurses outward through layoutClusterList so that the grandchildren get the next
            // ring.
            layoutClusterList(children, clusteringGraph, centerX, centerY, r, offset, recursive);
        }
    }

    /**
     * Places the ring that holds the children of every cluster in nodeList, at a radius beyond r,
     * and then recurses with those children as the new parent list. Recursion stops when no
     * cluster in the list has children. Sizing follows the root case: a radius large enough for
     * each cluster's children arc, including the wrap-around between the last and first parents.
     */
    private final void layoutClusterList(ArrayList nodeList, IlvGraphOfClusters grapher, float centerX, float centerY,
            float r, float offset, boolean recursive) throws IlvGraphLayoutException {

        if (nodeList == null || nodeList.size() < 1)
            return;
        ArrayList tempClusters = new ArrayList(nodeList.size());
        // md starts at the parent ring radius, so the new ring can never be closer to the center
        // than its parents.
        float md = r;
        int n = 0;
        float rc1 = 0;
        double a1 = 0;
        float rc2 = 0;
        double a2 = 0;
        float prevSpacing = 0;
        double prevAngle = 0;
        // Kept in a one-element array so that computeSubtreeRadius can raise it. It carries the
        // largest child half-diagonal across all parents of this level.
        float[] maxChildRadius = new float[1];
        maxChildRadius[0] = 0;
        float minRadius = 0;
        boolean areaMinimizationEnabled = isAreaMinimizationEnabled();
        Level level = areaMinimizationEnabled ? new Level(nodeList.size()) : null;
        int s = nodeList.size();
        for (int i = 0; i < s; i++) {
            IlvGrapherCluster grapherCluster = (IlvGrapherCluster)nodeList.get(i);
            ArrayList children = new ArrayList(15);
            // Collects this cluster's children into children and returns a candidate radius. A
            // return of 0 or less marks a cluster with no children; its magnitude is the radius
            // passed in.
            md = computeSubtreeRadius(grapherCluster, children, r, md, maxChildRadius, offset);

            int size = children.size();
            for (int k = 0; k < size; k++) {
                IlvGrapherCluster ci = (IlvGrapherCluster)children.get(k);
                tempClusters.add(ci);
            }

            // A leaf cluster adds no angular constraint. md gets its positive value back and
            // minRadius is refreshed, but the cluster is not counted in n.
            if (md <= 0 || size < 1) { // single disconnected graph or leaf node
                md = Math.abs(md);
                minRadius = md - maxChildRadius[0];
                continue;
            }

            minRadius = md - maxChildRadius[0];
           float lc = 0;
            double a = grapherCluster.getAngle();

            // With area minimization, the children form an interval centered on the parent's
            // angle. Otherwise spacing is estimated from the parent's unprocessed neighbor
            // clusters in the cluster graph.
            if (areaMinimizationEnabled && tempClusters.size() > 0) {
                Interval interval = new Interval();
                level.addInterval(interval);
                interval.setCluster(grapherCluster);
                interval.setNodes(grapher, children);
                interval.setCenter(a);
                lc = computeListSpacing(children, minRadius, offset);
            } else {
                lc = computeNeighborSpacing(grapherCluster, grapher, minRadius, offset);
            }

            if (n == 0) {
                rc1 = lc;
                a1 = a;
            }

            rc2 = lc;
            a2 = a;

            if (n > 0) {
                // Same pairwise rule as for the root: the gap between consecutive parents must
                // hold half of each children arc plus the offset.
                minRadius = (float)Math.max(minRadius, ((prevSpacing + lc) * 0.5f + offset)
                        / LayoutUtil.GetOrientedDeltaAlpha(LayoutUtil.CorrectAngle(a), LayoutUtil.CorrectAngle(prevAngle)));
               md = Math.max(md, minRadius + maxChildRadius[0]);
            }

            prevSpacing = lc;
            prevAngle = a;
            n++;
        }

        if (n > 1) {
        	md = Math.max(md, (float)Math.max(minRadius, ((rc1 + rc2) * 0.5f + offset) / LayoutUtil.GetDeltaAlpha(a1, a2))
                + maxChildRadius[0]);
        }

        // Radius of the new ring after the level offset.
        float levelRadius = md + getLevelOffset();

        if (areaMinimizationEnabled && tempClusters.size() > 0) {

            int levelSize = level.getSize();
            for (int k = 0; k < levelSize; k++) {
                Interval interval = level.getInterval(k);
                 // Each interval is measured at the ring radius minus the largest unprocessed
                 // neighbor half-diagonal of its own parent, and its limits are derived from the
                 // parent ring radius r and the new ring radius.
                 float inflate = levelRadius - getMaxNeighborRadius(interval.getCluster(), grapher);
                float lc = computeListSpacing(interval.getNodes2(), inflate,  offset);
                interval.setRadius(inflate);
                interval.updateAngleRange(lc, r, levelRadius);
                interval.setCount(interval.getNodes2().size());
            }

            // Adjust intervals to mimimize area
            level.adjustIntervals(offset);
            // Layout nodes
            layoutLevel(level, levelRadius, offset,  recursive);

        } else {
            // Without area minimization, each parent places its children in a run centered on the
            // parent's angle.
            for (int i = 0; i < s; i++) {
                IlvGrapherCluster grapherCluster = (IlvGrapherCluster)nodeList.get(i);
                layoutClusterChildren(grapherCluster, grapher, levelRadius, offset, recursive);
            }
        }

        // Recursion continues only while this level produced children.
        if (tempClusters.size() > 0) {
            layoutClusterList(tempClusters, grapher, centerX, centerY, levelRadius,
            		offset, recursive);
        }
    }

	/**
	 * Centers a node's child clusters on the node's angle. The start angle is the node angle minus
	 * half the total arc divided by minRadius, and each cluster's center is half its arc past the
	 * running angle, with an offset gap between clusters. For example, two clusters with
	 * half-diagonal 10, offset 10 and minRadius 100 need an arc of about 50.07, so the start is a
	 * − 0.25 and the centers fall at a − 0.15 and a + 0.15.
	 */
	private final void layoutNodeChildren(IlvAbstractGraphicNode parent, float r, float minRadius, float offset, boolean recursive) throws IlvGraphLayoutException {
    	double a = IlvGrapherCluster.computeAngle(parent, getGraphModel(), centerX, centerY);
    	ArrayList clusters = parent.getClusters();
        if (clusters == null || clusters.size() < 1) return;

        double offsetAngle = computeListSpacing(clusters, minRadius, offset)  / ( 2.0f * minRadius);
        a -= offsetAngle;
        float tofs = computeArcLength(offset, minRadius);
        int s = clusters.size();
        for (int i = 0; i < s; i++) {
            if (i > 0) a += (tofs / minRadius);
            IlvGrapherCluster grapherCluster = (IlvGrapherCluster)clusters.get(i);
            float cs = computeArcLength(grapherCluster.getHalfDiagonal(), minRadius);
            double dal = a + (cs / minRadius);
            callLayoutStepPerformedIfNeeded();
            grapherCluster.arrangeFrom(false, this, dal, centerX, centerY, r, offset, recursive);
            a = dal + (cs / minRadius);
        }
    }

	/**
	 * Places the clusters of each interval inside its adjusted range [start, end]. All intervals
	 * use the radius of the first interval. Whatever the adjustment added to the range, compared
	 * with the original range [startLimit, endLimit], is divided evenly among the clusters as
	 * extra spacing da, with half of it placed before the first cluster.
	 */
	private final void layoutLevel(Level level, float r, float offset, boolean recursive) throws IlvGraphLayoutException {
		if (level.getSize() < 1)
            return;

        float radius = level.getInterval(0).getRadius();

        for (int k = 0; k < level.getSize(); k++) {
            Interval interval = level.getInterval(k);
            double a1 = interval.getStart();
            double a2 = interval.getEnd();
            double ib = interval.getStartLimit();
            double ie = interval.getEndLimit();
            double da = 0;
            // With one cluster there is nothing to spread, so da stays 0 and the cluster sits half
            // its arc past start.
            if (interval.getCount() > 1)
                da = (LayoutUtil.GetOrientedDeltaAlpha(a2, a1) - LayoutUtil.GetOrientedDeltaAlpha(ie, ib)) / interval.getCount();

            double startAngle = interval.getStart();

            float tofs = computeArcLength(offset, radius);

            // Layout Nodes
            ArrayList nodes2 = interval.getNodes2();

            double dal = startAngle + 0.5 * da;
            int s = nodes2.size();
            for (int i = 0; i < s; i++) {

                if (i > 0) dal += (da + tofs / radius);

                IlvGrapherCluster grapherCluster = (IlvGrapherCluster)nodes2.get(i);

                float cs = computeArcLength(grapherCluster.getHalfDiagonal(), radius);

                double davc = dal + (cs / radius);
                callLayoutStepPerformedIfNeeded();
                grapherCluster.arrangeFrom(false, this, davc,  centerX, centerY, r,  offset, recursive);

                // The stored angle is read by the next layoutClusterList call as the direction in
                // which this cluster's own children are centered.
                grapherCluster.setAngle(davc);

                dal = davc + (cs / radius);
            }
        }
    }

	/**
	 * Centers all children of all nodes of a cluster on the cluster's angle. They are measured at
	 * the ring radius minus the largest unprocessed neighbor half-diagonal. count runs across the
	 * nodes, so an offset gap also separates children of different nodes, while the first child
	 * gets none.
	 */
	private final void layoutClusterChildren(IlvGrapherCluster father, IlvGraphOfClusters grapher, float r, float offset, boolean recursive) throws IlvGraphLayoutException {
        ArrayList nodes = father.getNodeList();
        if (nodes.size() < 1)
            return;

        // The angle from the center is used so the children continue outward along the same
        // direction as their parent.
        double a = computeAngle(father, centerX, centerY);

        float radius = r - getMaxNeighborRadius(father, grapher);
        // The run is centered using the arc of the cluster's unprocessed neighbor clusters, while
        // the loop places the children of the cluster's nodes.
        double offsetAngle = computeNeighborSpacing(father, grapher, radius,  offset) / (2.0f * radius);
        a -= offsetAngle;

        int count = 0;
        int is = nodes.size();
        for (int i = 0; i < is; i++) {
            IlvAbstractGraphicNode node = (IlvAbstractGraphicNode)nodes.get(i);
            ArrayList clusters = node.getClusters();
            if (clusters == null || clusters.size() < 1)
                continue;
            float tofs = computeArcLength(offset, radius);
            float ofs = tofs / radius;
            int s = clusters.size();
            for (int j = 0; j < s; j++) {
                if (count > 0)
                    a += ofs;
                IlvGrapherCluster grapherCluster = (IlvGrapherCluster)clusters.get(j);
                float ss = computeArcLength(grapherCluster.getHalfDiagonal(), radius);
                double dal = a + (ss / radius);
                callLayoutStepPerformedIfNeeded();
                grapherCluster.arrangeFrom(false, this, dal, centerX, centerY, r, offset, recursive);
                grapherCluster.setAngle(dal);
                a = dal + (ss / radius);
                count++;
            }
        }
    }

	/**
	 * Computes the radius of the ring holding the child clusters of a cluster.
	 * @param md          the current radius of the ring
	 * @param offset      the offset between two clusters
	 */
	private final float computeSubtreeRadius(IlvGrapherCluster times,
												ArrayList tempClusters,
												float r,
												float md,
												float[] maxChildRadius,
												float offset)
	{
        // Fills tempClusters with this cluster's children. With none, the cluster's half-diagonal
        // becomes 0 and −md is returned as the leaf marker. Otherwise sum is the width of the
        // children in a row (2 × half-diagonal each, plus offsets between them), and it also
        // becomes the cluster's half-diagonal. maxUs is the largest minimum radius from
        // computeMinAngleStep. Example: sum 100, r 100, maxUs 150 and largest child 20 give ring
        // 130 and θ = 120/260 ≈ 0.46; cos θ ≈ 0.895 exceeds 100/130 ≈ 0.77, so 150 is returned
        // unchanged.
        collectClusterNodes( times, tempClusters );

        ArrayList objects2 = tempClusters;
        if (objects2.size() < 1) {
        	times.setHalfDiagonal( 0 );
        	return -md;
        }

        float maxUs = md;
        float sum = 0;
        for (int i = 0; i < objects2.size(); i++) {
            IlvGrapherCluster grapherCluster = (IlvGrapherCluster)objects2.get(i);

            float actualRadius = grapherCluster.getHalfDiagonal();

            if (i > 0)
                sum += offset;
            sum += 2.0f * grapherCluster.getHalfDiagonal();
            maxUs = computeMinAngleStep(grapherCluster, times, r, maxUs, offset);

            if (actualRadius > maxChildRadius[0])
                maxChildRadius[0] = actualRadius;
           }

        times.setHalfDiagonal(sum);
        float ringRadius = maxUs - maxChildRadius[0];
        float step = ringRadius;

        float tofs = 1.2f * sum;
        // θ is half of 1.2 × sum divided by the ring radius. The ring needs correction when θ
        // exceeds π, or when ringRadius · cos θ is at most the parent radius r. The correction
        // first grows the ring in steps of its initial size until both tests fail, then shrinks it
        // in tenth-size steps until a test holds again; each loop stops after 1000 rounds. A
        // margin of maxUs/10 and the largest child half-diagonal is then added.
        if (ringRadius > 0.0001 && sum > 0
                && ((tofs / (2.0f * ringRadius)) > Math.PI || Math.cos((tofs / (2.0f * ringRadius))) <= (r / ringRadius))) {
            // Grows the ring until the children fit, then shrinks it back in smaller steps
            int v = 0;
            do {
                ringRadius += step;
                v++;
            } while (((tofs / (2.0f * ringRadius)) > Math.PI || Math.cos((tofs / (2.0f * ringRadius))) <= (r / ringRadius)) && v < 1000);

            int cs = 0;
            do {
                ringRadius -= step / 10.0f;
                cs++;
            } while ((tofs / (2.0f * ringRadius)) <= Math.PI && Math.cos((tofs / (2.0f * ringRadius))) > (r / ringRadius) && cs < 1000);
            return ringRadius + maxUs / 10.0f + maxChildRadius[0];
        }
        return maxUs;
    }

	/**
	 * Acts only when the flag changes. Going to false drops all cached cluster state once; going
	 * to true only records that the current state is valid.
	 */
	private final void setStructureFlag(boolean isuptodate) {
        if (clusterStructureUpToDate != isuptodate) {
            if (isuptodate == false) {
            	clearClusterState();
            }
            clusterStructureUpToDate = isuptodate;
        }
    }

	/**
	 * On top of the base behavior, marking the structure out of date also drops the clusters.
	 * Marking it up to date does not mark the clusters as current.
	 */
	@Override
	public void setStructureUpToDate(boolean isuptodate) {
    	super.setStructureUpToDate( isuptodate );
       if (isuptodate == false) {
        	setStructureFlag( false );
        }
    }

	/**
	 * y is taken as center minus cluster y, so angles run counterclockwise on a screen whose y
	 * grows downward. For example, a cluster straight above the center gives π/2.
	 */
	private final static double computeAngle(IlvGrapherCluster g, float cx, float cy) {
        return Math.atan2(cy - g.getY(), g.getX() - cx);
    }

	/**
	 * Returns max(maxd, r + cluster diameter + d). d is the offset, except for connexion type 0,
	 * where it is the negative of the root's ring width. For example, r 50, diameter 40, offset 10
	 * and maxd 80 give 100.
	 */
	private final static float computeMinAngleStep(IlvGrapherCluster cluster, IlvGrapherCluster root, float r, float maxd, float of) {
		final int type = cluster.getConnexion().getType();
		final float depOffset = (type == 0)? (-root.getRingWidth()) : of;
		return Math.max(maxd, r + cluster.getClusterDiameter() + depOffset );
	}

	/**
	 * Query methods call this so that they can build the clusters on demand and fail with an
	 * unchecked exception when no clusters can be found.
	 */
	private void checkClusterized() {
		if( !clusterize()) {
			throw new RuntimeException( NO_CLUSTER_FOUND_MESSAGE );
		}
	}

    /**
     * Builds the clusters of the graph.
     */
    protected boolean clusterize() {
		// Returns at once while a build is in progress or when the structure is current. An
		// exception during the build is printed and turned into a false result, so layout reports
		// "no cluster found" instead of the original error. The finally block clears the
		// reentrancy flag even on failure, and only a successful build marks the structure
		// current.
		if( clusterizing || isClusterStructureUpToDate()) {
			return true;
		}

		clusterizing = true;

   		int count = 0;
   		boolean clusterized = false;
		try {
            if( getClusteringMode() == AUTOMATIC ) {
            	clusterized = clusterizeAutomatically();
            } else {
            	// Both BY_CLUSTER_IDS and BY_SUBGRAPHS build their clusters from node cluster ids
            	// here.
            	clusterized = clusterizeBySubgraphs();
            }

			// The graph of clusters is dropped once built; the components and clusterList keep the
			// clusters themselves.
			clusterGraph = null;
        } catch( Exception ex ) {
        	ex.printStackTrace(); // Do not throw
        	clusterized = false;
        } finally {
			clusterizing = false;
        }

        if( clusterized ) {
        	setStructureFlag( true );
        }

    	return clusterized;
    }

    private boolean isClusterStructureUpToDate() {
		return clusterStructureUpToDate;
	}

	/**
	 * Tries the layout-level cluster ids first. If none exist and a grapher is attached, it
	 * imports the cluster info named properties of the nodes and tries again. On success it sets
	 * the root, splits the graph into components and rebuilds clusterList in component order.
	 * Positions in that list are the indexes used by getClusterRadius, getClusterCenter and
	 * getClusterNodes.
	 */
	private boolean clusterizeBySubgraphs() {
        boolean clusterized = buildClusterGraphFromIds();
        if( !clusterized && getGrapher() != null ) {
            addClusterInfoOfNodes( getGraphModel().getNodes());
            clusterized = buildClusterGraphFromIds();
        }

        if( clusterized ) {
			findRootCluster( clusterGraph );
			subClusterGraphs = clusterGraph.splitIntoComponents();

			if( clusterList == null ) {
				clusterList = new ArrayList( clusterGraph.getNodeList().size());
			} else {
				clusterList.clear();
			}

            int size = subClusterGraphs.size();
        	for (int i = 0; i < size; i++) {
	            IlvGraphOfClusters clusterGraph = (IlvGraphOfClusters) subClusterGraphs.get(i);
	            ArrayList clusters = clusterGraph.getNodeList();
	            int s = clusters.size();
	            for (int j = 0; j < s; j++) {
	                clusterList.add(clusters.get(j));
	            }
            }
        }
        return clusterized;
	}

	/**
	 * Starts from an empty graph, adds each node to every cluster named by its ids, and returns
	 * false when no cluster was created. Cluster links are created last, once all memberships are
	 * known, with this layout passed to createClusterLinks.
	 */
	private boolean buildClusterGraphFromIds() {
        clusterGraph = new IlvGraphOfClusters();

        // Create the nodes, add them to the clusters they belong to, and determine the index of
        // each node inside each cluster. The cluster links are created at the end.
        Enumeration nodes = getGraphModel().getNodes();
        while (nodes.hasMoreElements()) {
            Object node = nodes.nextElement();
            Enumeration en = getClusterIds(node);
            while (en.hasMoreElements()) {
                addNodeToCluster(node, (IlvClusterId)en.nextElement());
            }
        }
        if( !clusterGraph.getNodes().hasNext()) {
			return false;
        }

		clusterGraph.createClusterLinks( this );

        return true;
    }

	/**
	 * The anonymous subclasses let the automatic clustering read this layout's node parameters. A
	 * node's cluster id is its first stored id or null, its star-center flag is given as 1 or 0,
	 * and its index is the index in its first cluster or NO_INDEX. This method returns true
	 * whenever run() completes without throwing.
	 */
	private boolean clusterizeAutomatically() {
        ClusteringGraph clusteringGraph = new CLAutoClustering(null, getGraphModel()) {
            @Override
			protected IlvClusterId getClusterId(Object object) {
                Enumeration en = IlvCircularLayout.this.getClusterIds(object);
                if (en.hasMoreElements())
                    return (IlvClusterId) en.nextElement();
                return null;
            }

            @Override
			protected int getStarCenter(Object object) {
                if (IlvCircularLayout.this.isStarCenter(object))
                    return 1;
                return 0;
            }

            @Override
			protected int getIndex(Object object) {
                return IlvCircularLayout.this.getNodeClusterIndex(object);
            }
        }.run( this );

        clusteringGraphOfClusters = new CLGraphOfClusters(clusteringGraph, getGraphModel()) {
        	@Override
			protected int getIndex(Object object) {
                return IlvCircularLayout.this.getNodeClusterIndex(object);
            }
        };

        boolean clusterized = true;
        return clusterized;
	}

    /**
     * Specifies whether a node of the graph is a star center. It is used by the automatic
     * clustering (see {@link IlvCircularLayout#setClusteringMode IlvCircularLayout#setClusteringMode(int)}).
     * @param node The node of the graph
     * @param starCenter <code>true</code> if the node is a star center,
     * <code>false</code> otherwise
     */
    public final synchronized void setStarCenter(Object node, boolean starCenter) {
		// Stored as a node parameter with default false. It does not invalidate the cluster
		// structure by itself.
		LayoutParametersUtil.SetNodeParameter( this, node, STAR_CENTER_PROPERTY_NAME, starCenter, false );
    }

    /**
     * Indicates whether a node is a star center.
     */
    public boolean isStarCenter(Object node) {
        return LayoutParametersUtil.GetNodeParameter( this, node, STAR_CENTER_PROPERTY_NAME, false);
    }

    /**
     * Sets the cluster id of a node.
     */
    public final synchronized void setClusterId(Object node, IlvClusterId clusterId) {
		// Rejects a null id. A node without ids gets a new collection through SetNodeProperty,
		// which is also given the node description used in its checks. Otherwise the node is
		// checked, set() is called on its existing collection and listeners are notified for that
		// node. The cluster structure is invalidated in both cases.
		if( clusterId == null )
        	throw new IllegalArgumentException("id must not be null");
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
		if( clusterIds == null ) {
    		LayoutParametersUtil.SetNodeProperty( this, node,
    			"The input node", true,
    			CLUSTER_ID_PROPERTY_NAME, new IlvClusterIdCollection( clusterId ));
		} else { // Guard to avoid creating dummy info
			LayoutParametersUtil.CheckInputNode( this, node, "The input node" );
    		clusterIds.set( clusterId );
    		onParameterChanged(node, CLUSTER_ID_PROPERTY_NAME);
		}
    	setStructureFlag( false );
    }

    /**
     * Sets the cluster id of a node together with the index of the node inside the cluster.
     */
    public final synchronized void setClusterId(Object node, IlvClusterId clusterId, int index) {
		// Same as the version without an index, but a negative index is rejected; use that version
		// for a node with no index.
		if( clusterId == null )
        	throw new IllegalArgumentException("id must not be null");
		if( index < 0 )
        	throw new IllegalArgumentException("index must not be negative");
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
		if( clusterIds == null ) {
    		LayoutParametersUtil.SetNodeProperty( this, node,
    			"The input node", true,
    			CLUSTER_ID_PROPERTY_NAME, new IlvClusterIdCollection( clusterId, index ));
		} else { // Guard to avoid creating dummy info
			LayoutParametersUtil.CheckInputNode( this, node, "The input node" );
    		clusterIds.set( clusterId, index );
    		onParameterChanged(node, CLUSTER_ID_PROPERTY_NAME);
		}
    	setStructureFlag( false );
    }

    /**
     * Adds a cluster id to a node.
     */
    public final synchronized void addClusterId(Object node, IlvClusterId clusterId) {
		// Adds to the node's ids instead of calling set(), following the same create, or check and
		// notify, pattern.
		if( clusterId == null )
        	throw new IllegalArgumentException("id must not be null");
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
		if( clusterIds == null ) {
    		LayoutParametersUtil.SetNodeProperty( this, node,
    			"The input node", true,
    			CLUSTER_ID_PROPERTY_NAME, new IlvClusterIdCollection( clusterId ));
		} else {
			LayoutParametersUtil.CheckInputNode( this, node, "The input node" );
    		clusterIds.add( clusterId );
    		onParameterChanged(node, CLUSTER_ID_PROPERTY_NAME);
		}
    	setStructureFlag( false );
    }

    /**
     * Adds a cluster id to a node together with the index of the node inside the cluster.
     */
    public final synchronized void addClusterId(Object node, IlvClusterId clusterId, int index) {
		// Indexed form of addClusterId; the index must be 0 or more.
		if( clusterId == null )
        	throw new IllegalArgumentException("id must not be null");
		if( index < 0 )
        	throw new IllegalArgumentException("index must not be negative");
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
		if( clusterIds == null ) {
    		LayoutParametersUtil.SetNodeProperty( this, node,
    			"The input node", true,
    			CLUSTER_ID_PROPERTY_NAME, new IlvClusterIdCollection( clusterId, index ));
		} else { // Guard to avoid creating dummy info
			LayoutParametersUtil.CheckInputNode( this, node, "The input node" );
    		clusterIds.add( clusterId, index );
    		onParameterChanged(node, CLUSTER_ID_PROPERTY_NAME);
		}
    	setStructureFlag( false );
    }

    /**
     * Removes a cluster id from a node.
     */
    public final synchronized void removeClusterId(Object node, IlvClusterId clusterId) {
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
		// Listeners are notified and the structure is invalidated only when the node had a
		// collection and remove() reports a change.
		if( clusterIds != null && clusterIds.remove( clusterId )) { // Guard to avoid creating dummy info
    		onParameterChanged(node, CLUSTER_ID_PROPERTY_NAME);
			setStructureFlag( false );
		}
    }

    /**
     * Removes all the cluster ids possibly associated with a node.
     */
    public final synchronized void removeAllClusterIds(Object node) {
		// Clears the node's collection by storing null as its property value.
		LayoutParametersUtil.SetNodeProperty( this, node,
			"The input node", true,
			CLUSTER_ID_PROPERTY_NAME, null );
		setStructureFlag( false );
    }

    /**
     * Returns the ids of the clusters of the graph.
     * @return a <code>Vector</code> of {@link IlvClusterId IlvClusterId} objects. A <code>null</code> value is returned if there is no cluster.
     */
    public Vector getClusterIds() {
		// Builds the clusters if needed. The ids come back in clusterList order, so the position
		// of an id is the index to pass to the per-cluster getters. Returns null when there are no
		// clusters.
		checkClusterized();

		if( clusterList == null || clusterList.size() < 1 ) {
        	return null;
        }
        Vector clusterIds = new Vector(clusterList.size());
        int s = clusterList.size();
		for( int i = 0; i < s; i++ ) {
			IlvGrapherCluster cluster = (IlvGrapherCluster)clusterList.get( i );
			clusterIds.addElement( cluster.getId());
        }
        return clusterIds;
    }

    private int clusterCount() {
    	// Size of clusterList, and 0 before any clusters exist; used for the index range checks.
    	return ( clusterList == null ) ? 0 : clusterList.size();
    }

    /*
     * Gets the radius of a cluster given its index.
     */
	public float getClusterRadius( int clusterIndex ) {
		// Valid indexes run from 0 to clusterCount() − 1. With 3 clusters, index 3 throws
		// IllegalArgumentException.
		checkClusterized();

		if( clusterIndex < 0 ) {
        	throw new IllegalArgumentException("clusterIndex cannot be negative");
		}
        if( clusterIndex >= clusterCount() ) {
        	throw new IllegalArgumentException("clusterIndex (" + clusterIndex + " cannot be >= #clusters (" + clusterCount() + ")");
		}

        IlvGrapherCluster cluster = (IlvGrapherCluster)clusterList.get( clusterIndex );

        return cluster.getRadius();
	}

    /**
     * The center of the cluster given by index (index must be between 0 and {@link #getClusterIds
     * getClusterIds()}.size() -1).
     * @param clusterIndex index of the cluster in the list of ids returned by getClusterIds().
     */
	public IlvPoint getClusterCenter( int clusterIndex ) {
		// A new IlvPoint is created from the cluster's current x and y, with the same index checks
		// as getClusterRadius.
		checkClusterized();

		if( clusterIndex < 0 ) {
        	throw new IllegalArgumentException("clusterIndex cannot be negative");
		}
        if( clusterIndex >= clusterCount() ) {
        	throw new IllegalArgumentException("clusterIndex (" + clusterIndex + " cannot be >= #clusters (" + clusterCount() + ")");
		}

        IlvGrapherCluster cluster = (IlvGrapherCluster)clusterList.get( clusterIndex );

        return new IlvPoint( cluster.getX(), cluster.getY());
	}


    /**
     * Gets graphics of the cluster given by index (index must be between 0
     * and getClusterIds().size() -1)
     * @param clusterIndex index of the cluster in the list of ids returned
     *                     by getClusterIds()
     */
	@SuppressWarnings("rawtypes")
	public Vector getClusterNodes( int clusterIndex ) {
		// Same index checks, then returns the cluster's graphic objects.
		checkClusterized();

		if( clusterIndex < 0 ) {
        	throw new IllegalArgumentException("clusterIndex cannot be negative");
		}
        if( clusterIndex >= clusterCount() ) {
        	throw new IllegalArgumentException("clusterIndex (" + clusterIndex + " cannot be >= #clusters (" + clusterCount() + ")");
		}

        IlvGrapherCluster cluster = (IlvGrapherCluster)clusterList.get( clusterIndex );

		return cluster.getGraphicObjects();
    }

    /**
     * Returns the cluster ids that were added to a node.
     * @return an enumeration of {@link IlvClusterId IlvClusterId} instances.
     * An empty enumeration is returned if no cluster ids were added to the node.
     */
    @SuppressWarnings("rawtypes")
	public Enumeration getClusterIds(Object node) {
        // The node must belong to the attached graph. A node with no collection yields an empty
        // enumeration rather than null.
        if( node == null )
            throw new IllegalArgumentException("node must not be null");
        if( !getGraphModel().isNode( node ))
            throw new IllegalArgumentException("node is not (or no longer) in the attached graph");
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
    	return ( clusterIds == null ) ? LayoutUtil.GetVoidEnumeration() : clusterIds.getClusterIds();
    }

	/**
     * Returns the count of cluster ids that were added to a node.
     * @return The count of cluster ids that were added to a node
     */
    public int getClusterIdsCount(Object node) {
		// Returns 0 for a node that has no collection.
		if( node == null )
            throw new IllegalArgumentException("node must not be null");
        if( !getGraphModel().isNode( node ))
            throw new IllegalArgumentException("node is not (or no longer) in the attached graph");
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
    	return ( clusterIds == null ) ? 0 : clusterIds.size();
    }

    /*
	 * Returns the index of a node inside a cluster.
     */
    public int getIndex(Object node, IlvClusterId clusterId) {
		// Throws unless the node holds the given id. addNodeToCluster calls it only with ids read
		// from the node itself.
		if( node == null )
            throw new IllegalArgumentException("node must not be null");
        if( !getGraphModel().isNode( node ))
            throw new IllegalArgumentException("node is not (or no longer) in the attached graph");
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
		if( clusterIds == null || !clusterIds.contains( clusterId )) {
			throw new IllegalArgumentException("node is not contained in the cluster " + clusterId);
		}
		return clusterIds.getIndex( clusterId );
    }

    /**
     * Returns the index of a node inside its first cluster.
     * Returns NO_INDEX if the node is not contained in any.
     */
	private int getNodeClusterIndex(Object node) {
		// Only the first id in enumeration order is consulted, so a node in several clusters
		// reports its index in that cluster alone. NO_INDEX is returned when the node has no ids.
		if( node == null )
            throw new IllegalArgumentException("node must not be null");
        if( !getGraphModel().isNode( node ))
            throw new IllegalArgumentException("node is not (or no longer) in the attached graph");
		IlvClusterIdCollection clusterIds =
			(IlvClusterIdCollection)LayoutParametersUtil.GetNodeProperty( this, node, CLUSTER_ID_PROPERTY_NAME );
		if( clusterIds == null || clusterIds.size() == 0) {
			return NO_INDEX;
		}
		Enumeration enm = clusterIds.getClusterIds();
		return clusterIds.getIndex((IlvClusterId)enm.nextElement());
    }

    /**
     * Sets the clustering mode (default is {@link IlvCircularLayout#BY_CLUSTER_IDS
     * IlvCircularLayout.BY_CLUSTER_IDS}).
     * @param mode the clustering mode
     */
    public final void setClusteringMode(int mode) {
    	// Only the three mode constants are accepted. A change notifies listeners, but the cluster
    	// structure is not invalidated here.
    	if( mode != IlvCircularLayout.BY_CLUSTER_IDS &&
    		mode != IlvCircularLayout.BY_SUBGRAPHS &&
    		mode != IlvCircularLayout.AUTOMATIC ) {
				throw new IllegalArgumentException( "Unsupported clustering mode: " + mode );
		}
    	if( mode != clusteringMode ) {
    		clusteringMode = mode;
    		onParameterChanged("ClusteringMode");
    	}
    }

    /**
     * Returns the clustering mode. See {@link #setClusteringMode setClusteringMode}.
     */
    public final int getClusteringMode() {
    	// Like every parameter getter, it returns the default while default parameters are in use,
    	// whatever value was set.
    	return isUseDefaultParameters() ? DEFAULT_CLUSTERING_MODE : clusteringMode;
    }

    /**
     * Sets the maximum number of order permutations. Default is 200.
     * @param permutations	 new maximum permutations to try
     * @see #getMaxNumberOfPermutations()
     */
    public final void setMaxNumberOfPermutations(int permutations) {
		// Negative values are rejected, and 0 is accepted.
		if (permutations < 0) {
            throw new IllegalArgumentException("negative number of permutaions: "	+permutations);
		}
        if (permutations != maxNumberOfPermutations)
		{
            maxNumberOfPermutations = permutations;
            onParameterChanged("MaxNumberOfPermutations");
        }
    }

    /**
     * Returns the maximum number of order permutations.
     * @see #setMaxNumberOfPermutations(int)
     */
    public final int getMaxNumberOfPermutations() {
        return isUseDefaultParameters() ? DEFAULT_MAX_NUMBER_OF_PERMUTATIONS : maxNumberOfPermutations;
    }

    /*
     * crossing and permutation refinement
     */

	/*
	 * Specifies whether crossings between clusters are reduced.
	 * Default is <code>true</code>.
	 */
	public final void setInterClusterCrossingReduction(boolean interClusterCrossingReduction) {
    	// Read by layoutAutomatically and by customizeLayoutOfClusterGraph, which skips its extra
    	// tree-based reordering when this is false.
    	if( interClusterCrossingReduction != this.interClusterCrossingReduction ) {
    		this.interClusterCrossingReduction = interClusterCrossingReduction;
    		onParameterChanged("InterClusterCrossingReduction");
    	}
    }

	public final boolean isInterClusterCrossingReduction() {
		return isUseDefaultParameters() ? DEFAULT_INTER_CLUSTER_CROSSING_REDUCTION : interClusterCrossingReduction;
	}

    /**
     * Specifies the penalty for intra-cluster link crossings. Default value
     * is <code>1.0</code>.
     * @param penalty The penalty for intra-cluster link crossings
     * @see #setMixedClusterLinkCrossingPenalty setMixedClusterLinkCrossingPenalty(float)
     * @see #setInterClusterLinkCrossingPenalty setInterClusterLinkCrossingPenalty(float)
     */
    public final void setIntraClusterLinkCrossingPenalty(float penalty) {
    	// Any float is accepted, with no range check; the three penalties are passed together to
    	// CLCrossingReduction.setWeights.
    	if( penalty != intraClusterLinkCrossingPenalty ) {
    		intraClusterLinkCrossingPenalty = penalty;
    		onParameterChanged("IntraClusterLinkCrossingPenalty");
    	}
    }

    public final float getIntraClusterLinkCrossingPenalty() {
		return isUseDefaultParameters() ? DEFAULT_INTRA_CLUSTER_LINK_CROSSING_PENALTY : intraClusterLinkCrossingPenalty;
	}

    /*
     * Specifies the penalty for inter-cluster link crossings. Default value is 1.0.
     */
    public final void setInterClusterLinkCrossingPenalty(float penalty) {
    	if( penalty != interClusterLinkCrossingPenalty ) {
    		interClusterLinkCrossingPenalty = penalty;
    		onParameterChanged("InterClusterLinkCrossingPenalty");
    	}
    }

    public final float getInterClusterLinkCrossingPenalty() {
		return isUseDefaultParameters() ? DEFAULT_INTER_CLUSTER_LINK_CROSSING_PENALTY : interClusterLinkCrossingPenalty;
	}

    /*
     * Specifies the penalty for mixed cluster link crossings. Default value
     * is <code>1.0</code>.
     * @param penalty The penalty for mixed cluster link crossings
     * @see #setIntraClusterLinkCrossingPenalty setIntraClusterLinkCrossingPenalty(float)
     * @see #setInterClusterLinkCrossingPenalty setInterClusterLinkCrossingPenalty(float)
     */
    public final void setMixedClusterLinkCrossingPenalty(float penalty) {
    	if( penalty != mixedClusterLinkCrossingPenalty ) {
    		mixedClusterLinkCrossingPenalty = penalty;
    		onParameterChanged("MixedClusterLinkCrossingPenalty");
    	}
    }

    public final float getMixedClusterLinkCrossingPenalty() {
		return isUseDefaultParameters() ? DEFAULT_MIXED_CLUSTER_LINK_CROSSING_PENALTY : mixedClusterLinkCrossingPenalty;
	}

    /**
     * Specifies whether clusters are generated from biconnected components of the graph.
     * Default is <code>true</code>.
     */
    public final void setClusterByBiconnectivity(boolean enable) {
		if( enable != clusterByBiconnectivity ) {
    		clusterByBiconnectivity = enable;
    		onParameterChanged("ClusterByBiconnectivity");
    	}
    }

    public final boolean isClusterByBiconnectivity() {
    	return isUseDefaultParameters() ? DEFAULT_CLUSTER_BY_BICONNECTIVITY : clusterByBiconnectivity;
    }

	/**
	 * Set the minimum cluster size (default is 4). Values below 2 are set to 2.
	 *
	 * @see	#getMinimumClusterSize()
	 */
	public final void setMinimumClusterSize(int size) {
        // Example: 1 or 0 becomes 2, and 5 stays 5.
        if( size < 2 ) {
        	size = 2;
        }
       if (size != minimumClusterSize) {
        	minimumClusterSize = size;
            onParameterChanged("MinimumClusterSize");
        }
    }

	/*
	 * Returns the minimum cluster size.
	 *
	 * @see	 #setMinimumClusterSize(int)
	 */
	public final int getMinimumClusterSize() {
    	return isUseDefaultParameters() ? DEFAULT_MINIMUM_CLUSTER_SIZE : minimumClusterSize;
    }

	/*
	 * Sets the max cluster size (default is 50). Values below 2 are set to 2.
	 *
	 * @see	#getMaximumClusterSize()
	 */
	public final void setMaximumClusterSize(int size) {
        if( size < 2 ) {
        	size = 2;
        }
        if (size != maximumClusterSize) {
        	maximumClusterSize = size;
            onParameterChanged("MaximumClusterSize");
        }
    }

	/*
	 * Returns the maximum cluster size.
	 *
	 * @see	#setMaximumClusterSize(int)
	 */
	public final int getMaximumClusterSize() {
    	return isUseDefaultParameters() ? DEFAULT_MAXIMUM_CLUSTER_SIZE : maximumClusterSize;
    }

    /*
     * Sets the cluster size of high-degree stars. Default value is 5.
     */
    public final void setHighDegreeStarClusterSize(int clusterSize) {
    	// No range check is applied.
    	if( clusterSize != highDegreeStarClusterSize ) {
    		highDegreeStarClusterSize = clusterSize;
    		onParameterChanged("HighDegreeStarClusterSize");
    	}
    }

    public final int getHighDegreeStarClusterSize() {
		return isUseDefaultParameters() ? DEFAULT_HIGH_DEGREE_STAR_CLUSTER_SIZE : highDegreeStarClusterSize;
	}

    /*
     * The max number of clustering iterations if the parameter MaxClusterSize
     * is taken into account.
     * Default is 10.
     */
    public final void setMaximumNumberOfIterationsToReachMaxClusterSize(int value) {
    	// No range check is applied.
    	if( value != maxIterationsToReachMaxClusterSize ) {
    		maxIterationsToReachMaxClusterSize = value;
    		onParameterChanged("MaximumNumberOfIterationsToReachMaxClusterSize");
    	}
    }

    public final int getMaximumNumberOfIterationsToReachMaxClusterSize() {
		return isUseDefaultParameters()
			?	DEFAULT_MAX_ITERATIONS_TO_REACH_MAX_CLUSTER_SIZE
			: 	maxIterationsToReachMaxClusterSize;
	}

    /**
     * Sets the nested layout algorithm to layout the graph of clusters
     * itself. By default an
     * {@link ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout IlvTreeLayout}
     * is created.
     *
	 * @see #getLayoutOfClusterGraph()
	 * @see	 ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout
     */
    public void setLayoutOfClusterGraph(IlvGraphLayout layout) {
       // The old nested layout is unlinked from this parent and detached before the new one is
       // linked. setStructureUpToDate(false) drops the clusters. Passing null makes the getter
       // build a default tree layout the next time it is called.
       if (layout != layoutOfClusterGraph) {
			if( layoutOfClusterGraph != null ) {
				layoutOfClusterGraph.setParentLayout( null );
				layoutOfClusterGraph.detach();
			}
			if( layout != null ) {
				layout.setParentLayout( this );
			}
			layoutOfClusterGraph = layout;
        	setStructureUpToDate( false );
			onParameterChanged("LayoutOfClusterGraph");
        }
    }

    /**
     * Returns the algorithm used to place the graph of clusters. See
     * {@link #setLayoutOfClusterGraph(IlvGraphLayout) setLayoutOfClusterGraph}.
     *
	 * @see	  #setLayoutOfClusterGraph( IlvGraphLayout)
     */
    public IlvGraphLayout getLayoutOfClusterGraph() {
		// The default tree layout is built on first use, and its sibling, parent-child and branch
		// offsets are copied from the offset at that moment; a later setOffset does not update
		// them.
		if( layoutOfClusterGraph == null ) {
        	IlvTreeLayout treeLayout = new IlvTreeLayout();
            treeLayout.setParentLayout( this );

             treeLayout.setLayoutMode( 2 );
             treeLayout.setIncrementalMode( false );
             treeLayout.setRespectNodeSizes( true );

            float offset = getOffset();
            treeLayout.setSiblingOffset( offset );
            treeLayout.setParentChildOffset( offset );
            treeLayout.setBranchOffset( offset );

        	layoutOfClusterGraph = treeLayout;
        }
        return layoutOfClusterGraph;
    }

    /**
     * Customizes the tree layout algorithm used to layout the graph of clusters.
     */
	protected void customizeLayoutOfClusterGraph( IlvGraphLayout layoutOfClusteringGraph ) throws IlvGraphLayoutException {
        // Acts only on a tree layout with crossing reduction enabled, and needs
        // clusteringGraphOfClusters set, as layoutAutomatically guarantees. A categorizing run
        // without layout gives the tree structure, which initializes the cluster graph. Crossing
        // reduction then runs without computing weights, the weights are refreshed, and a
        // comparator sorts tree siblings by increasing average cluster weight.
        if( layoutOfClusteringGraph instanceof IlvTreeLayout ) {
            if( isInterClusterCrossingReduction()) {
        		IlvTreeLayout treeLayout = (IlvTreeLayout)layoutOfClusteringGraph;
				treeLayout.setGlobalLinkStyle( 0 );

                // Layout the clusters before the proper layout of the clusters at each level
	        	treeLayout.setCategorizingLinks( true );
				treeLayout.setCategorizingLinksWithoutLayout( true );
                treeLayout.performLayout( true/*recursive*/, false/*layoutDidChange*/ );
				clusteringGraphOfClusters.initFromTreeLayout( treeLayout );
                treeLayout.setCategorizingLinks( false );
                treeLayout.setCategorizingLinksWithoutLayout( false );

                CLCluster[] clusters = clusteringGraphOfClusters.getClusters();
                CLCrossingReduction permutationTraversal = new CLCrossingReduction(clusters);
                permutationTraversal.run( /*computeWeights*/ false, false);

                // Update the cluster weights after the rearrangements inside clusters
				for (int i = 0; i < clusters.length; i++) {
                		clusters[i].updateWeights();
				}

				// Set the order of the nodes in the tree layout based on the cluster weight (computed above)
				treeLayout.setNodeComparator( new Comparator() {
                    @Override
					public int compare(Object a, Object b) {
                        CLCluster s = clusteringGraphOfClusters.getCluster( a );
				    	CLCluster t = clusteringGraphOfClusters.getCluster( b );
						float w1 = s.getAverageWeight();
						float w2 = t.getAverageWeight();
						if( w1 < w2)
							return -1;
					         else if( w1 > w2)
			  				 return  1;
			  				else
			  					return 0;
		  			}
				});
    		}
        }
    }

    /**
     * Validates the node and creates the cluster graph and the cluster lazily, attaching each new
     * cluster to the graph model. The node is wrapped with its index when that index is 0 or more,
     * and without one otherwise, together with its star-center flag.
     */
    private final void addNodeToCluster( Object object, IlvClusterId clusterId ) {
        if( object == null )
			throw new IllegalArgumentException("node must not be null");
        if( !getGraphModel().isNode( object ))
			throw new IllegalArgumentException("node is not (or no longer) in the attached graph");

		if( clusterGraph == null ) {
			clusterGraph = new IlvGraphOfClusters();
		}

		IlvGrapherCluster cluster = clusterGraph.getCluster( clusterId );
		if( cluster == null ) {
			cluster = new IlvGrapherCluster( clusterId );
			cluster.attach( getGraphModel());

			clusterGraph.addNode( cluster );
        }

		int index = getIndex( object, clusterId );
		if( index >= 0 ) {
			cluster.addNode( new IlvAbstractGraphicNode( object, index ), isStarCenter( object ));
		} else {
			cluster.addNode( new IlvAbstractGraphicNode( object ), isStarCenter( object ));
		}
    	setStructureFlag( false );
    }

	/**
	 * Package-level callback through which the cluster graph's link creation records a link
	 * between two clusters.
	 */
	final void addClusterLink( IlvClustersConnexion connexion ) {
        clusterGraph.addLink( connexion );
    	setStructureFlag( false );
    }

	/**
	 * Builds the clusters first if needed, then looks the id up in clusterGraph.
	 */
	final IlvGrapherCluster getCluster( IlvClusterId clusterId ) {
		checkClusterized();
		return clusterGraph.getCluster( clusterId );
	}

	final IlvGraphOfClusters getClusterGraph() {
		return clusterGraph;
	}

	/**
	 * Capability flags that tell the base layout which of its generic features this layout honors.
	 */
	@Override
	public final boolean supportsPreserveFixedNodes() {
		return true;
	}

    @Override
	public boolean supportsLayoutOfConnectedComponents() {
    	return true;
    }

	@Override
	public final boolean supportsLayoutRegion() {
		return true;
	}

	@Override
	public final boolean supportsLinkConnectionBox() {
		return true;
	}


	@Override
	public final boolean supportsLinkClipping() {
		return true;
	}

	@Override
	@Deprecated
	public final boolean supportsSaveParametersToNamedProperties() {
		return true;
	}

	/**
	 * Enables or disables the minimization of the area used by the clusters.
	 * Default is <code>false</code>.
     */
	public synchronized void setAreaMinimizationEnabled(boolean enable) {
		// Read by layoutClusterGraph and layoutClusterList to choose between the interval path and
		// the plain centered runs of children.
		if( enable != areaMinimizationEnabled ) {
			areaMinimizationEnabled = enable;
			onParameterChanged("AreaMinimizationEnabled");
		}
	}

	/**
	 * Indicates whether the minimization of the area used by the clusters is enabled. See
     * {@link #setAreaMinimizationEnabled(boolean)}.
     */
	public boolean isAreaMinimizationEnabled() {
		return isUseDefaultParameters() ? DEFAULT_AREA_MINIMIZATION_ENABLED : areaMinimizationEnabled;
	}

	/**
	 * Sets the link style (see {@link #STRAIGHT_LINE_STYLE}). Default is {@link #STRAIGHT_LINE_STYLE}.
	 */
	public void setLinkStyle(int style) {
		// Only the two style constants are accepted.
		if( style != STRAIGHT_LINE_STYLE && style != NO_RESHAPE_STYLE ) {
        	throw new IllegalArgumentException ("unsupported style option: " + style);
		}
		if( style != linkStyle ) {
			linkStyle = style;
			onParameterChanged("LinkStyle");
		}
	}

	/**
	 * Returns the link style used.
	 */
	public int getLinkStyle() {
		return isUseDefaultParameters() ? DEFAULT_LINK_STYLE : linkStyle;
	}

    /**
     * Sets the offset between two consecutive clusters (default is 10).
     */
    public synchronized void setOffset(float offset) {
        // The offset is used by each cluster's own layout, the ring spacing, the arc gaps between
        // clusters and the cluster graph offset in automatic mode.
        if (offset != this.offset) {
            this.offset = offset;
    		onParameterChanged("Offset");
        }
    }

    /**
	 * Returns the offset between two consecutive clusters.
	 */
    public float getOffset() {
    	return isUseDefaultParameters() ? DEFAULT_OFFSET : offset;
    }

    /**
	 * Sets an additional distance between levels (default is 0).
	 *
	 * @see	#getLevelOffset()
	 */
	public synchronized void setLevelOffset(float offset) {
        // Added to the radius of every ring of children, at every level.
        if (offset != levelOffset) {
            levelOffset = offset;
            onParameterChanged("LevelOffset");
        }
    }

	/**
	 * Returns an additional distance between levels.
	 *
	 * @see	#setLevelOffset(float)
	 */
	public float getLevelOffset() {
    	return isUseDefaultParameters() ? DEFAULT_LEVEL_OFFSET : levelOffset;
    }

    /*
     * Sets the offset between two consecutive disconnected graphs (default is 10).
     */
    public synchronized void setDisconnectedGraphOffset(float distance) {
        // The value is stored and reported through its getter.
        if (distance != disconnectedGraphOffset) {
            disconnectedGraphOffset = distance;
            onParameterChanged("DisconnectedGraphOffset");
        }
    }

    /**
     * Returns the offset between two consecutive disconnected graphs.
     *
     * @see	 #setDisconnectedGraphOffset(float)
     */
    public float getDisconnectedGraphOffset() {
		return isUseDefaultParameters() ? DEFAULT_DISCONNECTED_GRAPH_OFFSET : disconnectedGraphOffset;
	}

	/**
	 * Collects the child clusters of the nodes of a cluster.
	 */
    @SuppressWarnings("unchecked")
	private static final void collectClusterNodes(IlvGrapherCluster grapherCluster, ArrayList tempClusters) {
        // Appends the child clusters of each node, in node order, to the caller's list; nodes
        // without children add nothing.
        ArrayList nodes = grapherCluster.getNodeList();
        if (nodes.size() < 1) {
        	return;
        }

		int s = nodes.size();
		for (int i = 0; i < s; i++) {
            IlvAbstractGraphicNode node = (IlvAbstractGraphicNode)nodes.get(i);
            ArrayList clusters = node.getClusters();
            if (clusters == null || clusters.size() < 1) {
                continue;
            }
            for (int j = 0; j < clusters.size(); j++)
                tempClusters.add(clusters.get(j));
        }
	}

	/**
	 * Follows the links from node in the cluster graph and keeps the opposite clusters whose
	 * isProcessed() is false.
	 */
	private static final ArrayList getNeighborClusters(IlvGrapherCluster node, IlvAbstractGraph grapher) {
		Enumeration en = grapher.getLinksFrom( node );
        ArrayList clusters = new ArrayList(10);
		while( en.hasMoreElements()) {
            IlvClustersConnexion graphLink = (IlvClustersConnexion)en.nextElement();
            IlvGrapherCluster cluster = (IlvGrapherCluster)grapher.getOpposite( graphLink, node );
            if( !cluster.isProcessed()) {
                clusters.add(cluster);
            }
        }
		return clusters;
	}

	/**
	 * Arc length needed at radius r by the node's unprocessed neighbor clusters.
	 */
	private static final float computeNeighborSpacing(IlvGrapherCluster node, IlvAbstractGraph grapher, float r, float of) {
        ArrayList neighbours = getNeighborClusters(node, grapher);
        return computeListSpacing(neighbours, r, of);
    }

	/**
	 * Arc length needed by the node's child clusters, or 0 when it has none.
	 */
	private static final float computeNodeSpacing(IlvAbstractGraphicNode node, float r, float of) {
    	ArrayList clusters = node.getClusters();
        return (clusters == null || clusters.size() < 1) ? 0 : computeListSpacing(clusters, r, of);
    }

	/**
	 * Each cluster takes the arc of a chord equal to its full diagonal at radius r, with an
	 * offset-sized arc between consecutive clusters. For example, r 100 and two clusters with
	 * half-diagonal 10 and offset 10 give about 20.03 + 10.00 + 20.03 = 50.07.
	 */
	private static final float computeListSpacing(ArrayList nodes, float r, float of) {
		if (nodes == null || nodes.size() < 1) {
			return 0;
		}

        float d = 0;
        // r is the radius of the child
        float tofs = computeArcLength(of, r);
		int s = nodes.size();
		for( int i = 0; i < s; i++ ) {
            IlvGrapherCluster grapherCluster = (IlvGrapherCluster)nodes.get(i);
            float cs = computeArcLength(2.0f * grapherCluster.getHalfDiagonal(), r);
            if (i > 0)
                d += tofs;
            d += cs;
        }
        return d;
    }

	/**
	 * Returns 0 when there is no unprocessed neighbor, so the radius is used as is.
	 */
	private static final float getMaxNeighborRadius(IlvGrapherCluster parent, IlvAbstractGraph grapher) {
		ArrayList clusters = getNeighborClusters(parent, grapher);
		if( clusters == null || clusters.size() < 1) {
            return 0; // Single Cluster
        }
        float max = 0;
		int s = clusters.size();
		for( int i = 0; i < s; i++ ) {
            IlvGrapherCluster cluster = (IlvGrapherCluster)clusters.get(i);
            float dist = cluster.getHalfDiagonal();
            if( dist > max ) {
                max = dist;
            }
        }
		return max;
	}

	/**
	 * A chord of length c on a circle of radius R spans an angle of 2·asin(c / 2R), so its arc is
	 * R times that angle. For example, a chord of 10 at R 100 gives about 10.004. A zero radius is
	 * rejected to avoid dividing by zero.
	 */
	static float computeArcLength(float offset, float radius) {
        if (radius == 0) {
            throw new IllegalArgumentException("radius cannot be zero (internal error)");
        }
        return  2.0f * radius * (float) Math.asin(offset / (2.0f * radius));
    }

	final IlvArrayStableSort getNodeSorter() {
    	return nodeSorter;
    }

    @Override
	public int checkAppropriateLink(Object link) {
    	final int style = getLinkStyle();
    	if( style == IlvCircularLayout.NO_RESHAPE_STYLE ) {
    		return 0;
    	}

    	int errorCode = 0;
		IlvGraphModel model = getGraphModel();
    	if( model.isLinkCheckEnabled()) {
    		if( !model.isReshapeableLink( link, true )) {
            	errorCode |= 1;
            }
    	}

    	if( getLinkClipInterface() != null ) {
			errorCode |= LayoutUtil.CheckAppropriateLinkConnection( link, model );
		}
    	return errorCode;
    }


	@Override
	public IlvGraphicVector getMovingNodes() {
		// The moving nodes are the model's default set.
		return LayoutUtil.getDefaultMovingNodes(getGraphModel() );
	}

	/**
     * @return A layout grapher property.
     */
    @Override
	protected IlvGraphLayoutGrapherProperty createLayoutGrapherProperty(String propertyName, boolean legacy) {
		// Parameters are saved through a circular-layout-specific grapher property.
		return new IlvCircularLayoutGrapherProperty(propertyName, this, legacy);
	}


    /**
     * @return A layout node property.
     */
    @Override
	protected IlvGraphLayoutNodeProperty createLayoutNodeProperty(String propertyId, IlvGraphic node, boolean legacy){
		// Node parameters are saved through a circular-layout-specific node property.
		return new IlvCircularLayoutNodeProperty(propertyId, this, node, legacy);
	}

	/**
	 * clusteringModeName and clusteringModeFromName map the mode constants to and from their
	 * names, so that a mode survives a round trip through a string; unknown values throw.
	 */
	static String clusteringModeName( int mode ) {
		switch( mode ) {
		case BY_CLUSTER_IDS: return "BY_CLUSTER_IDS";
		case BY_SUBGRAPHS: return "BY_SUBGRAPHS";
		case AUTOMATIC: return "AUTOMATIC";
		}
		throw new IllegalArgumentException( "Wrong clustering mode " + mode );
	}

	static int clusteringModeFromName( String name ) {
		if( name.equals( "BY_CLUSTER_IDS" )) {
			return BY_CLUSTER_IDS;
		}
		if( name.equals( "BY_SUBGRAPHS" )) {
			return BY_SUBGRAPHS;
		}
		if( name.equals( "AUTOMATIC" )) {
			return AUTOMATIC;
		}
		throw new IllegalArgumentException( "Wrong clustering mode " + name );
	}

	/**
	 * Circular intervals are supposed to be in the form [minLimit, maxLimit]
	 */
	private final class Interval {
		/**
		 * The parent cluster whose children this interval holds.
		 */
		private IlvGrapherCluster cluster;
	    private ArrayList nodes; // arc content in CW
	    /**
	     * Angle of the parent, around which the interval is first centered. start/end hold the
	     * range being adjusted, startLimit/endLimit the original range, and minLimit/maxLimit the
	     * furthest the range may move.
	     */
	    private double center;
	    private double start;
	    private double end;
	    private double startLimit;
	    private double endLimit;
	    private double minLimit;
	    private double maxLimit;
	    /**
	     * −1 marks an arc length not yet set, and computeLimits refuses to run while it holds.
	     */
	    private float curvLength = -1;
	    private double angularWidth;
	    private float radius;
	    private int count;
	    private float weight;
	    /**
	     * A fixed interval is left alone by adjustIntervals.
	     */
	    private boolean fixed = true;

	    void setCluster(IlvGrapherCluster cluster) {
	        this.cluster = cluster;
	    }

		IlvGrapherCluster getCluster() {
	        return cluster;
	    }

		void setCenter(double center) {
	        this.center = center;
	    }

		double getCenter() {
	        return center;
	    }

		/**
		 * The interval becomes movable as soon as one of its clusters has more than one link in
		 * the cluster graph; a null list leaves it fixed.
		 */
		void setNodes(IlvGraphOfClusters grapher, ArrayList nodes) {
	        this.nodes = nodes;
	        // Finds out whether the interval is fixed
            	fixed = true;
                if( this.nodes != null ) {
					int size = this.nodes.size();
					for (int i = 0; i < size; i++) {
						IlvGrapherCluster cluster = (IlvGrapherCluster) this.nodes.get(i);
						if (grapher.getLinksCount(cluster) > 1) {
							fixed = false;
							break;
						}
					}
                }
	    }

	    ArrayList getNodes2() {
	        return nodes;
	    }

		boolean isFixed() {
	        return fixed;
	    }

	    // Count of dynamic allocation within the interval

	    void setCount(int count) {
	        this.count = count;
	    }

	    int getCount() {
	        return count;
	    }

	    // Weight used by relax algo

	    void setWeight(float weight) {
	        this.weight = weight;
	    }

	    float getWeight() {
	        return weight;
	    }

	    /*
	     * Interval characteristics
	     */
	    private void updateAngleRange(float curvLength, float radIb, float radIe) {
	        // Updates curvature length
	        this.curvLength = curvLength;

	        // Computes limits
        	if( radius == 0 ) {
        		// setRadius must be called before updateAngleRange, as both callers do.
        		throw new RuntimeException( "radius cannot be 0" );
        	}
	        // Example: an arc of 50 at radius 100 spans 0.5 rad, so a center of 1.0 gives start
	        // 0.75 and end 1.25.
	        angularWidth = this.curvLength / radius;
	        computeLimits(radIb, radIe);

	        // Assigns initial intervals
	        start = LayoutUtil.CorrectAngle(center - angularWidth * 0.5);
	        end = LayoutUtil.CorrectAngle(center + angularWidth * 0.5);
	        // The original range is kept so layoutLevel can spread whatever width the adjustment
	        // adds.
	        startLimit = start;
	        endLimit = end;
	    }

	    float getCurvLength() {
	        return curvLength;
	    }

	    double getAngularWidth() {
	        return angularWidth;
	    }

	    void setRadius(float radius) {
	        this.radius = radius;
	    }

	    float getRadius() {
	        return radius;
	    }

	    // Denotes circular interval [start,end]

	    void setStart(double start) {
	        this.start = start;
	    }

	    double getStart() {
	        return start;
	    }

	    void setEnd(double end) {
	        this.end = end;
	    }

	    double getEnd() {
	        return end;
	    }

	    // Denotes circular interval [startLimit,endLimit[

	    double getStartLimit() {
	        return startLimit;
	    }

	    double getEndLimit() {
	        return endLimit;
	    }

	    /*
	     * Limits characteristics
	     */
	    // peIb is the parent interval radius
	    // peIe is the children interval radius
	    private void computeLimits(float peIb, float peIe) {
	        // alpha is 0.8 times the angle whose cosine is the parent radius over the child
	        // radius, capped at MAX_CURVATURE_ANGLE; the limits are the center ∓ alpha. Example:
	        // radii 50 and 100 give acos(0.5) ≈ 1.047, then 0.838, below the cap of about 1.257.
	        if (curvLength < 0)
	            throw new RuntimeException("computeMinMax not allowed before setting minCurvLength");

	        final double gnt = 0.80f;
	        // Limits the deviation from the center to MAX_CURVATURE_ANGLE
	        double alpha = LayoutUtil.CorrectAngle(Math.min(gnt * Math.abs(Math.acos(peIb / peIe)), MAX_CURVATURE_ANGLE));

	        minLimit = LayoutUtil.CorrectAngle(center - alpha);
	        maxLimit = LayoutUtil.CorrectAngle(center + alpha);
	    }

	    double getMinLimit() {
	        return minLimit;
	    }

	    double getMaxLimit() {
	        return maxLimit;
	    }
	}

	/**
	 * The Inner collection of Intervals
	 *
	 */
	private final class Level {
	    /**
	     * Intervals of one ring, kept in the order their parents were visited, which
	     * adjustIntervals treats as circular neighbor order.
	     */
	    private ArrayList  intervals = null;

	    Level(int size) {
	        intervals = new ArrayList(size);
	    }

	    void release() {
	        intervals = null;
	    }

	    void reset(int capacity) {
	        intervals.clear();
	        intervals.ensureCapacity(capacity);
	    }

	    /*
	     * Moves overlapping intervals towards the free zones left by the
	     * previous and next intervals.
	     */
	    void adjustIntervals(float offset) {
	        // A single movable interval with several clusters takes its whole [minLimit, maxLimit]
	        // range, oriented so that the span from start to end is at most π. With several
	        // intervals, each gets weight count − 1. Over the relaxation passes, every movable
	        // interval with a nonzero weight grows into the free gap before and after it, taking
	        // weight / (neighbor weight + weight) of each gap, then clamped to its limits.
	        int i = 0;
	        if (intervals.size() == 0) return;

	        // Single interval case
	        if (intervals.size() == 1) {
	            Interval interval = (Interval)intervals.get(0);
	            if (!interval.isFixed()) {
	                // Calculates angle sector for bypasses
	                if (interval.getCount() > 1) {
	                    double min = interval.getMinLimit();
	                    double max = interval.getMaxLimit();

	                    if (min <= max) {
	                        if ((max - min) <= Math.PI) {
	                            // Min at left
	                            interval.setStart(LayoutUtil.CorrectAngle(min));
	                            interval.setEnd(LayoutUtil.CorrectAngle(max));
	                        } else {
	                            // Max at left
	                            interval.setStart(LayoutUtil.CorrectAngle(max));
	                            interval.setEnd(LayoutUtil.CorrectAngle(min));
	                        }
	                    } else {
	                        if ((min - max) <= Math.PI) {
	                            // Max at left
	                            interval.setStart(LayoutUtil.CorrectAngle(max));
	                            interval.setEnd(LayoutUtil.CorrectAngle(min));
	                        } else {
	                            // Min at left
	                            interval.setStart(LayoutUtil.CorrectAngle(min));
	                            interval.setEnd(LayoutUtil.CorrectAngle(max));
	                        }
	                    }
	                }
	            }
	            return;
	        }

		    	int s = intervals.size();
		    for (i = 0; i < s; i++) {
	            Interval interval = (Interval)intervals.get(i);
	            interval.setWeight(interval.getCount() - 1);
	        }

	        // The pass count is fixed, with no test for convergence.
	        final int k1 = AREA_MINIMIZATION_ITERATIONS;
	        // Iteratively relax intervals
	        for (i = 0; i < k1; i++) {
		    	    int s2 = intervals.size();
			    for (int j = 0; j < s2; j++) {
	                Interval interval = (Interval)intervals.get(j);

	                float weight = interval.getWeight();
	                // An interval with a single cluster has weight 0 and never grows.
	                if (weight == 0 || interval.isFixed())
	                    continue;

	                Interval previous = null;
	                Interval next = null;

	                // Neighbors wrap around: the first interval's previous is the last, and the
	                // last interval's next is the first.
	                if (j == 0) {
	                    previous = (Interval)intervals.get(intervals.size() - 1);
	                    next = (Interval)intervals.get(j + 1);
	                } else if (j == intervals.size() - 1) {
	                    previous = (Interval)intervals.get(j - 1);
	                    next = (Interval)intervals.get(0);
	                } else {
	                    previous = (Interval)intervals.get(j - 1);
	                    next = (Interval)intervals.get(j + 1);
	                }

	                // Box overlapping
	                float previousWeight = previous.getWeight();
	                float nextWeight = next.getWeight();
	                if (weight == 0 && previousWeight == 0 && nextWeight == 0)
	                    continue;

	                double b1 = previous.getEnd();
	                double b2 = next.getStart();
	                double min = interval.getStart();
	                double max = interval.getEnd();
	                double minLimit = interval.getMinLimit();
	                double maxLimit = interval.getMaxLimit();

	                // Shift frame to min value
					double base = (b1 < b2) ? b1 : b2;
					base = (min < base) ? min : base;
					base = (max < base) ? max : base;

					double b1r = b1 - base;
					double b2r = b2 - base;
					double br1 = min - base;
					double br2 = max - base;

					double ds1 = LayoutUtil.GetOrientedDeltaAlpha1(br1, b1r);
					double ds2 = LayoutUtil.GetOrientedDeltaAlpha1(b2r, br2);

					// Angular distortion based on the weights
					double w1 = (previousWeight + weight) > 0.0001 ? ds1 * weight	/ (previousWeight + weight) : 0.0;
					double w2 = (nextWeight + weight) > 0.0001 ?	 ds2	* weight / (nextWeight + weight) : 0.0;

					double m1 = base + br1 - w1;
					double m2 = base + br2 + w2;

					m1 = LayoutUtil.CorrectAngle(m1);
					m2 = LayoutUtil.CorrectAngle(m2);

					// When minLimit ≤ maxLimit, the allowed range is a plain interval. Otherwise
					// it wraps through zero, and a value is out of range only when it lies between
					// maxLimit and minLimit.
					if (minLimit <= maxLimit) {
						if (m1 < minLimit || m1 > maxLimit) {
							m1 = minLimit;
						}

                        if (m2 < minLimit || m2 > maxLimit) {
						    m2 = maxLimit;
						    }
					    } else {
	                	if(m1 < minLimit && m1 > maxLimit)  m1 = minLimit;
	                	if(m2 < minLimit && m2 > maxLimit)  m2 = maxLimit;
	                }
	                interval.setStart(LayoutUtil.CorrectAngle(m1));
	                interval.setEnd(LayoutUtil.CorrectAngle(m2));
	            } // for ( ...
	        } // for (i = 0; i < k1; i++)
	    }

	    int getSize() {
	        return intervals.size();
	    }

	    void addInterval(Interval i) {
	        intervals.add(i);
	    }

	    Interval getInterval(int index) {
	        return (Interval)intervals.get(index);
	    }

	}

	/**
	 * Sorts the nodes inside a cluster by their index.
	 */
	private final class SortNodesByIndex extends IlvArrayStableSort {

		/**
		 * Returns true when o1 may stay before o2. Indexed nodes come in ascending order, and
		 * nodes without an index (negative) follow all indexed ones. Example: indexes 3, −1, 1
		 * sort to 1, 3, −1; ties return true, which keeps their order.
		 */
		@Override
		protected final boolean compare(Object o1, Object o2) {
   			int i1 = ((IlvAbstractGraphicNode)o1).getIndex();
   			int i2 = ((IlvAbstractGraphicNode)o2).getIndex();
			if( i1 < 0 ) { // nodes with unspecified index are moved furthest in the list
				return i2 < 0;
			}
			if( i2 < 0 ) { // nodes with unspecified index are moved furthest in the list
				return true;
			}
			return i1 <= i2;
		}
	}
}
