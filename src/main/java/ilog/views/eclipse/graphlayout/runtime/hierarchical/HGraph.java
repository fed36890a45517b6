package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkClipInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseChildGraphIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseIGEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseGraphMemberList;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNode;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseNodeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning.HRPNode;
import ilog.views.eclipse.graphlayout.runtime.internalutil.BaseSubgraphData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvFixedPoint;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.NestedData;
import ilog.views.eclipse.graphlayout.runtime.internalutil.PercCompleteController;
import ilog.views.eclipse.graphlayout.runtime.internalutil.QuickSort;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeLinkUtil;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvSubgraphCorrectionInterface;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class represents the graph that corresponds to one level of a clustered
 * graph. In case of nested subgraphs, a single node can represent another
 * graph (subgraph) in upper levels of the hierarchy.
 */
final class HGraph extends HTCBaseGraph implements HGraphMember {

    /**
     * Layout used for this graph
     */
    private IlvHierarchicalLayout layout;

    /**
     * Layout parameters for whole hierarchy
     */
    private IlvHierarchicalLayout rootLayout;

    /**
     * The original graph model used as input for layout
     */
    private IlvGraphModel graphModel;

    /**
     * List of links in graph
     */
    private HGraphMemberList linkList;

    /**
     * List of intergraph links in graph
     */
    private HGraphMemberList intergraphLinkList;

    /**
     * List to buffer links
     */
    private ArrayList linkBuffer;

    /**
     * List of deferred links in graph
     */
    private HGraphMemberList deferredLinkList;

    /**
     * Numeric that identifies the graph
     */
    private int numID;

    /**
     * Map that links user objects to HNode objects
     */
    private HashMap nodeMap;

    /**
     * Map that links user objects to HLink objects
     */
    private HashMap linkMap;

    /**
     * Utility for calculating positions of labels
     */
    private LabelingUtil labelingUtil;

    /**
     * List of levels in graph
     */
    private HGraphMemberList levelList;

    /**
     * Array of levels
     */
    private HLevel[] levels;

    /**
     * Flag indicating if a bypass of an hierarchical level is needed
     */
    private boolean bypassNeeded = false;

    /**
     * Flag indicating if a reverse bypass is needed
     */
    private boolean reverseBypassNeeded = false;

    /**
     * Flag indicating if a cross bypass is needed
     */
    private boolean crossBypassNeeded = false;

    /**
     * Most recently added swim lane (head of the chain of lanes)
     */
    private HSwimLane swimLane;

    /**
     * Number of swim lanes in graph
     */
    private int swimLaneCount;

    /**
     * Keep track of links that have been added temporarily for intergraph
     * links
     */
    private Vector helperLinks = null;

    /**
     * Representatives of nodes in rel-pos graph
     */
    private HRPNode[] relPosNodes;

    /**
     * Center of graph
     */
    private float[] center;

    /**
     * Utility to assign connection points for links
     */
    private CalcConnectors connectors;

    /**
     * Pending shift of the graph
     */
    private float[] offsets;

    /**
     * Set if changes took place that need regeneration of level arrays
     */
    private boolean dirty = false;

    /**
     * Margin mode
     */
    private int marginMode;

    /**
     * Secondary mode
     */
    private int secondaryMode;

    /**
     * Horizontal and vertical level spacing
     */
    private float[] levelSpacing;

    /**
     * Horizontal and vertical separation of nodes
     */
    private float[] nodeSpacing;

    /**
     * Horizontal and vertical separation of edges
     */
    private float[] linkSpacing;

    /**
     * Horizontal and vertical offset for ports
     */
    private float[] portOffsets;

    /**
     * Segment style used in layout
     */
    private int segmentStyle;

    /**
     * Link style used in layout
     */
    private int linkStyle;

    /**
     * Flag indicating whether first phase works with link points already
     * present
     */
    private boolean useLinkPoints;

    /**
     * Flag indicating whether first phase maintains nodes in current position
     */
    private boolean preservePositions;

    /**
     * Flag indicating whether ports are fixed
     */
    private boolean fixedPorts;

    /**
     * Flag indicates reversed hierarchy
     */
    private boolean reversed;

    /**
     * Flag indicating that a movement constraint was applied
     */
    private boolean incrementalMovement;

    /**
     * Flag indicating whether graph has spline links
     */
    private boolean hasSplineLinks;

    /**
     * Flag indicating whether all links of the current graph are orthogonal
     */
    private boolean allOrthogonal;

    /**
     * Flag indicating whether graph has special links (fixed link end points)
     */
    private boolean hasSpecialLinks;

    /**
     * Maximal link priority of graph
     */
    private float maxLinkPriority;

    /**
     * Object to store attributes of graph
     */
    private Flags flags;

    /**
     * Interface to find link end points
     */
    private IlvLinkClipInterface linkClip;

    /**
     * Interface to find link end boxes
     */
    private IlvLinkConnectionBoxInterface linkConnectionBox;

    /**
     * Feedback to progress of layout
     */
    private PercCompleteController percentController;

    /**
     * Table of timing percentages for load, layout, and apply phases
     */
    private HPercentages percentages;

    // ---- constructor ----

    /**
     * Constructor for root graph
     */
    HGraph() {
    }

    /**
     * Constructor for a graph represented by a node in its parent graph
     * 
     * @param representation
     *            Node in parent graph that represents this graph
     */
    HGraph(HNode representation) {
        super(representation);
    }

    /**
     * Initialize parameters to default values
     * 
     * @param layout
     *            Layout object with parameters to read
     */
    void setup(IlvHierarchicalLayout layout, HPercentages percentages) {
        Flags flags = new Flags();
        initialize(layout, percentages, flags);
    }

    /**
     * Initialize parameters to default values
     * 
     * @param layout
     *            Layout used for this level
     */
    void initialize(IlvHierarchicalLayout layout,
                    HPercentages percentages,
                    HGraph.Flags flags)
    {
        // rootLayout starts as this graph's layout; mapSubgraphs overwrites it for child graphs
        // after this call.
        this.percentages = percentages;
        this.layout = layout;
        this.rootLayout = layout;
        this.graphModel = null;

        linkList = new HGraphMemberList();
        intergraphLinkList = new HGraphMemberList();
        levelList = new HGraphMemberList();
        levels = null;
        swimLane = null;
        deferredLinkList = null;
        connectors = null;

        this.flags = flags;
        marginMode = 0;
        secondaryMode = 0;
        // Default spacings are 30 between levels, 15 between nodes and 5 between links on both
        // axes.
        levelSpacing = new float[2];
        levelSpacing[0] = 30f;
        levelSpacing[1] = 30f;
        nodeSpacing = new float[2];
        nodeSpacing[0] = 15f;
        nodeSpacing[1] = 15f;
        linkSpacing = new float[2];
        linkSpacing[0] = 5f;
        linkSpacing[1] = 5f;
        portOffsets = new float[2];
        portOffsets[0] = 0f;
        portOffsets[1] = 0f;
        center = new float[2];
        center[0] = 0f;
        center[1] = 0f;
        offsets = new float[2];
        offsets[0] = 0f;
        offsets[1] = 0f;
        segmentStyle = 0;
        linkStyle = 0;
        useLinkPoints = false;
        preservePositions = false;
        fixedPorts = false;
        reversed = false;
        incrementalMovement = false;
        hasSplineLinks = false;
        allOrthogonal = true;
        hasSpecialLinks = false;
        bypassNeeded = false;
        maxLinkPriority = 1f;
        relPosNodes = null;
        linkClip = null;
        linkConnectionBox = null;
        swimLaneCount = 0;

        percentController = new PercCompleteController();

        // New maps are created on every call, which is why mapSubgraphs assigns the shared maps
        // only afterwards.
        nodeMap = new HashMap();
        linkMap = new HashMap();
        layout.configureGraph(this);
    }

    /**
     * Reset member variables (starting point for multiple runs of the layout)
     * 
     */
    void resetState() {
        // nodeMap, linkMap, flags and the bypass flags are kept; only lists, levels, lanes and
        // connectors are reset.
        graphModel = null;
        linkList = new HGraphMemberList();
        intergraphLinkList = new HGraphMemberList();
        levelList = new HGraphMemberList();
        levels = null;
        swimLane = null;
        deferredLinkList = null;
        if (connectors != null) {
            connectors.clearGraph();
            connectors = null;
        }
    }

    /**
     * Create a graph member list
     */
    @Override
    protected HTBaseGraphMemberList createGraphMemberList() {
        return new HGraphMemberList();
    }

    /**
     * Returns the representation node in the parent graph
     */
    public HNode getRepresentationNode() {
        return (HNode)getHTCNodeRepresentation();
    }

    // ---- add entities ----

    /**
     * Add a new node to graph
     * 
     * @return Newly added node
     */
    HNode addNewNode() {
        HNode n = new HNode();
        addNode(n);
        return n;
    }

    /**
     * Create a node that was built from a link
     * 
     * @param l
     *            Link that is represented by node
     * @param firstPhase
     *            Flag telling whether the node is added to the graph
     * 
     * @return New node
     */
    HNode addLinkNode(HLink l, boolean firstPhase) {
        HNode nd = new HNode(l);
        if (firstPhase) {
            addNode(nd);
        }
        // The lane comes from the link's target, even when the node is not added to the graph.
        nd.setSwimLane(l.getTargetNode().getSwimLane());
        return nd;
    }

    /**
     * Add a node to the graph
     * 
     * @param n
     *            The node to be added
     */
    @Override
    public void addNode(HTBaseNode n) {
        HNode node = (HNode)n;
        super.addNode(node);
        node.initPortCache();
    }

    /**
     * Remove a node from graph
     * 
     * @param n
     */
    @Override
    public void removeNode(HTBaseNode n) {
        HNode node = (HNode)n;
        // The node is detached before the base class removes it.
        node.detachFromGraph();
        super.removeNode(node);
    }

    /**
     * Add a link to the graph.
     * 
     * @param from
     *            Source node of HLink
     * @param to
     *            Target node of HLink
     * @param linkObj
     *            The user object HLink was derived from
     */
    HLink addLink(HNode from, HNode to, Object linkObj) {
        HLink link = new HLink(from, to);
        link.setUserObject(linkObj);
        registerLink(link);
        return link;
    }

    /**
     * Register a link with the graph and all adjacency lists belonging to the
     * source and target nodes
     * 
     * @param link
     *            The link to register
     */
    void registerLink(HLink link) {
        linkList.add(this, link);
        link.addPathToGraph();
    }

    /**
     * Unregister a link from the adjacency lists of source and target nodes
     * 
     * @param link
     *            The link to unregister
     */
    void unregisterLink(HLink link) {
        // Reverse of registerLink: the path is removed before the link leaves the list.
        link.removePathFromGraph();
        linkList.remove(link);
    }

    /**
     * Register an intergraph link with the graph and all adjacency lists
     * belonging to the source and target nodes
     * 
     * @param link
     *            The link to register
     */
    void registerIntergraphLink(HLink link) {
        intergraphLinkList.add(this, link);
        // Intergraph links add a single edge, where registerLink adds the whole path.
        link.addEdgeToGraph();
    }

    /**
     * Stores the link in the link buffer
     * 
     * @param link
     *            Link to store
     */
    void addBufferedLink(HLink link) {
        if (linkBuffer == null) {
            linkBuffer = new ArrayList();
        }
        // Duplicates are not checked.
        linkBuffer.add(link);
    }

    /**
     * Adds a segment to the graph
     * 
     * @param seg
     *            Segment to add
     */
    void addSegment(HSegment seg) {
        addEdge(seg);
    }

    /**
     * Remove a segment from the graph
     * 
     * @param seg
     *            Segment to remove
     */
    void removeSegment(HSegment seg) {
        removeEdge(seg);
    }

    /**
     * Renumbers the members of the node list
     */
    void clearNodes() {
        ((HGraphMemberList)getNodeList()).renumberMembers();
    }

    /**
     * Renumbers the members of the link list
     */
    void clearLinks() {
        linkList.renumberMembers();
    }

    /**
     * Renumbers the members of the edge and intergraph edge lists
     */
    void clearIntergraphLinks() {
        ((HGraphMemberList)getEdgeList()).renumberMembers();
        ((HGraphMemberList)getIntergraphEdgeList()).renumberMembers();
    }

    /**
     * Renumbers the members of the level list
     */
    void clearLevels() {
        levelList.renumberMembers();
    }

    // ---- layout phases ----

    /**
     * Responsible for adding nodes and links to this data structure
     * 
     * @param gmObj
     *            The graph model to be laid out
     */
    void loadGraphModel(IlvGraphModel gmObj) {
        // State from an earlier run is cleared first. Connectors must exist before nodes and links
        // are loaded.
        resetState();

        graphModel = gmObj;

        IlvHierarchicalLayout layout = getLayout();
        linkClip = layout.getLinkClipInterface();
        linkConnectionBox = layout.getLinkConnectionBoxInterface();

        int nodeCount = gmObj.getNodesCount();
        int linkCount = gmObj.getLinksCount();

        percentController.startStep(percentages.stepPercentages[0], nodeCount + linkCount,
                                    false);

        connectors = new CalcConnectors(this);

        loadNodes();
        loadLinks();

        layout.getConstraintManager().attach(this);

        // Swim lanes need nodeMap to be filled, and the mirroring afterwards also reflects the
        // lanes.
        addSwimLaneConstraints();
        alignNodesInitially();

        notifyStepPerformed();
    }

    /**
     * Add nodes to data structure
     */
    private void loadNodes() {
        IlvHierarchicalLayout layout = getLayout();
        Enumeration enumNodes = graphModel.getNodes();
        boolean preserveFixedNodes = layout.isPreserveFixedNodes();
        int incrementalMovement = layout.getGlobalIncrementalNodeMovementMode();
        boolean constrainedMovement = false;
        while (enumNodes.hasMoreElements()) {
            Object nodeObj = enumNodes.nextElement();
            percentController.addPoints(1);
            // With preserve-fixed on, a fixed node gets no HNode. findNode then returns null for
            // it, so loadLinks drops its links and applyGeometry leaves it alone.
            if (preserveFixedNodes && layout.isFixed(nodeObj)) {
                continue;
            }
            int levelIndex = layout.getSpecNodeLevelIndex(nodeObj);
            int positionIndex = layout.getSpecNodePositionIndex(nodeObj);
            int[] portIndices = layout.getPortCounts(nodeObj);

            HNode node = addNewNode();
            node.setUserObject(nodeObj);
            nodeMap.put(nodeObj, node);
            node.setRank(levelIndex);
            node.setCrossIndex(positionIndex);
            node.setPortIndices(portIndices);
            setNodeGeometry(nodeObj, node);
            if (isUseLinkPoints()) {
                int mode = incrementalMovement;
                // Movement mode 99 defers to the per-node setting. A node not laid out yet is only
                // marked dirty and its movement mode is ignored.
                if (mode == 99) {
                    mode = layout.getIncrementalNodeMovementMode(nodeObj);
                }
                if (layout.isNotLaidOutYet(nodeObj)) {
                    node.markDirty();
                } else {
                    switch (mode) {
                    // Mode 1 fixes axis 0, mode 2 fixes axis 1 and mode 3 fixes both. The move
                    // counts as constrained when the fixed axis equals getOppositeMarginMode, or
                    // always for mode 3. For example, margin mode 2 gives opposite axis 1, so only
                    // modes 2 and 3 constrain.
                    case 1:
                        node.markFixed(0);
                        this.incrementalMovement = true;
                        if (getOppositeMarginMode() == 0) {
                            constrainedMovement = true;
                        }
                        break;
                    case 2:
                        node.markFixed(1);
                        this.incrementalMovement = true;
                        if (getOppositeMarginMode() == 1) {
                            constrainedMovement = true;
                        }
                        break;
                    case 3:
                        node.markFixed(0);
                        node.markFixed(1);
                        constrainedMovement = true;
                        this.incrementalMovement = true;
                        break;
                    default:
                        break;
                    }
                }
            }
            notifyStepPerformed();
        }
        // Any constrained node disables preserved positions for the whole graph.
        if (constrainedMovement) {
            setPreservePositions(false);
        }
        if (isUseLinkPoints()) {
            // The center is saved before alignNodesInitially mirrors the nodes;
            // finalizeCoordinates uses it to move the result back around the same center.
            computeCenter(center);
        }
    }

    /**
     * Updates occupied space for the given node
     * 
     * @param node
     *            User object of the node
     * @param hNode
     *            Node to update
     */
    private final void setNodeGeometry(Object node, HNode hNode) {
        IlvRect bounds = graphModel.boundingBox(node);
        IlvRect innerBox;
        if (linkConnectionBox != null) {
            // Without a connection box interface, the bounding box also serves as inner box.
            innerBox = linkConnectionBox.getBox(graphModel, node);
        } else {
            innerBox = bounds;
        }
        hNode.setBounds(innerBox, bounds, innerBox);
        hNode.setExtent(layout.getIncrementalNodeBoxForExpand(node));
    }

    /**
     * Adds links to data structure
     */
    private void loadLinks() {
        Enumeration enumLinks = graphModel.getLinks();
        boolean preserveFixedLinks = layout.isPreserveFixedLinks();
        maxLinkPriority = 1f;
        hasSplineLinks = false;
        allOrthogonal = true;
        hasSpecialLinks = false;
        while (enumLinks.hasMoreElements()) {
            Object edgeObj = enumLinks.nextElement();
            percentController.addPoints(1);
            if (preserveFixedLinks && layout.isFixed(edgeObj)) {
                continue;
            }
            HNode from = findNode(graphModel.getFrom(edgeObj));
            HNode to = findNode(graphModel.getTo(edgeObj));
            // Links with an endpoint that has no HNode (fixed or outside the current filter) are
            // not added.
            if (from != null && to != null) {
                HLink link = addLink(from, to, edgeObj);
                configureLink(link, edgeObj);
            }
            notifyStepPerformed();
        }
        // Connector style is chosen only after all links are configured, because it depends on
        // flags collected over every link.
        applyConnectorStyle(false);
    }

    /**
     * Configure link to reflect global and local settings
     * 
     * @param l
     *            Link to configure
     * @param userObject
     *            User object of link
     */
    private void configureLink(HLink l, Object userObject) {
        linkMap.put(userObject, l);
        if (layout.isLinkWidthUsed()) {
            l.setSpacing(graphModel.getLinkWidth(userObject));
        } else {
            l.setSpacing(0f);
        }
        int currentStyle = getLinkStyle();
        int getLocally = -1;
        // Link style 98 defers to the per-link style. A per-link value outside 0 to 3 and 99
        // leaves the default 102. Any other global style is used as it is, because getLocally
        // stays -1.
        if (currentStyle == 98) {
            getLocally = layout.getLinkStyle(userObject);
            currentStyle = 102;
        }
        switch (getLocally) {
        case 0:
            currentStyle = 102;
            break;
        case 1:
            currentStyle = 101;
            break;
        case 2:
            currentStyle = 100;
            break;
        case 3:
            currentStyle = 99;
            break;
        case 99:
            currentStyle = 99;
            break;
        default:
            break;
        }
        l.setKind(currentStyle);
        if (isUseLinkPoints()) {
            // store existing points
            l.setPathPoints(graphModel.getLinkPoints(userObject));
        }
        if (layout.isNotLaidOutYet(userObject)) {
            l.clearPathPoints();
        }
        // The priority becomes the start segment offset. maxLinkPriority starts at 1, so
        // priorities below 1 never lower it.
        float priority = layout.getLinkPriority(userObject);
        l.setStartSegmentOffset(priority);
        if (priority > maxLinkPriority) {
            maxLinkPriority = priority;
        }
        if (layout.isOriginPointFixed(userObject)) {
            l.setStartFixed(true);
        }
        if (layout.isDestinationPointFixed(userObject)) {
            l.setEndFixed(true);
        }
        l.setStartSide(layout.getFromPortIndex(userObject));
        l.setEndSide(layout.getToPortIndex(userObject));
        l.setStartIndex(l.toSide(layout.getFromPortSide(userObject)));
        l.setEndIndex(l.toSide(layout.getToPortSide(userObject)));

        // Links with a fixed end get their end points computed now and mark the graph as having
        // special links.
        if (l.isStartFixed() || l.isEndFixed()) {
            l.computeEndpoints(userObject);
            hasSpecialLinks = true;
        }
        boolean portAtFrom = l.hasStartIndex();
        boolean portAtTo = l.hasEndIndex();
        boolean sideAtFrom = l.hasStartSide();
        boolean sideAtTo = l.hasEndSide();
        // A start or end index sets leftPortLinks and a start or end side sets rightPortLinks. An
        // end with an index but no side sets mixedPorts. These flags are only ever set to true
        // here, and they are shared across the hierarchy.
        if (portAtFrom || portAtTo) {
            flags.leftPortLinks = true;
        }
        if (sideAtFrom || sideAtTo) {
            flags.rightPortLinks = true;
        }
        if (portAtFrom && !sideAtFrom) {
            flags.mixedPorts = true;
        }
        if (portAtTo && !sideAtTo) {
            flags.mixedPorts = true;
        }
        if (currentStyle == 100) {
            hasSplineLinks = true;
        }
        // allOrthogonal stays true only if every link has kind 101; an empty graph keeps it true.
        if (currentStyle != 101) {
            allOrthogonal = false;
        }
    }

    /**
     * Applies design effects based on the links used in the graph
     * 
     * @param refresh
     *            Flag whether the child graphs are processed too
     */
    private void applyConnectorStyle(boolean refresh) {
        if (refresh) {
            // With refresh, children are processed before this graph.
            HGraphIterator enumGraphs = graphIterator();
            while (enumGraphs.hasNext()) {
                HGraph hg = enumGraphs.next();
                hg.applyConnectorStyle(refresh);
            }
        }
        // Any connector style but AUTOMATIC_PINS on the layout leaves the segment style untouched.
        if (layout.getConnectorStyle() != IlvHierarchicalLayout.AUTOMATIC_PINS) {
            // explicit style overrides default
            return;
        }
        if (allOrthogonal) {
            setSegmentStyle(99);
        }
        // Checked after allOrthogonal, so spline links or mixed ports win and give 101. With
        // neither condition, the segment style keeps its previous value.
        if (hasSplineLinks || flags.mixedPorts) {
            setSegmentStyle(101);
        }
    }

    /**
     * Responsible for updating the original input graph model
     * 
     * @param applyPositions
     *            Flag passed to the graph model when moving nodes and
     *            reshaping links
     * 
     * @throws IlvInappropriateLinkException
     *             if a link has an inappropriate style for the operation
     */
    void applyGeometry(boolean applyPositions)
        throws IlvInappropriateLinkException
    {
        boolean applyLayout = layout.canContinue();
        if (graphModel != null) {
            int levelShift = 0;
            int nodeCount = graphModel.getNodesCount();
            int linkCount = graphModel.getLinksCount();
            percentController
                .startStep(percentages.stepPercentages[22], 3 * getLevelCount()
                                                + nodeCount, false);
            if (applyLayout) {
                HLevelIterator enumLevels = levelIterator();
                while (enumLevels.hasNext()) {
                    HLevel level = enumLevels.next();
                    level.renumberNodes(0, true);
                    percentController.addPoints(3);
                    notifyStepPerformed();
                }
            }
            // With a bypass level, every reported level index is decreased by one.
            if (isBypassNeeded()) {
                levelShift = -1;
            }

            Enumeration enumNodes = graphModel.getNodes();
            while (enumNodes.hasMoreElements()) {
                Object nodeObj = enumNodes.nextElement();
                HNode node = findNode(nodeObj);
                percentController.addPoints(1);
                if (node == null) {
                    // unregistered node
                    continue;
                }
                Rectangle2D.Float box = graphModel.boundingBox(nodeObj);
                float nodeX;
                // A negative width or height moves the reported position by its magnitude. For
                // example, x 100 and width -20 give 120.
                if (box.width >= 0) {
                    nodeX = node.getX();
                } else {
                    nodeX = node.getX() - box.width;
                }
                float nodeY;
                if (box.height >= 0) {
                    nodeY = node.getY();
                } else {
                    nodeY = node.getY() - box.height;
                }
                // The inner margin is added so the model receives the position of the outer box.
                nodeX += node.getInnerMargin(0);
                nodeY += node.getInnerMargin(1);

                if (applyLayout) {
                    layout.setCalcNodeLevelIndex(nodeObj, node.getLevelIndex() + levelShift);
                    layout.setCalcNodePositionIndex(nodeObj, node.getPositionInLevel());
                    graphModel.moveNode(nodeObj, nodeX, nodeY, applyPositions);
                }
                notifyStepPerformed();
            }
            // Swim lanes are applied even when layout.canContinue() is false; node moves and link
            // routing are not.
            updateSwimLaneBounds();
            Enumeration enumLanes = swimLaneEnumeration();
            while (enumLanes.hasMoreElements()) {
                HSwimLane lane = (HSwimLane)enumLanes.nextElement();
                lane.applyRect();
            }
            layout.notifyProgress();
            boolean routeLinks = !layout.isSplineRoutingEnabled();
            percentController
                .startStep(percentages.stepPercentages[23], linkCount, routeLinks);

            Enumeration enumLinks = graphModel.getLinks();
            IlvPoint firstPoint = null;
            IlvPoint lastPoint = null;
            IlvRect nodeRect = null;
            // The temporary clipping objects are allocated once for all links and only when
            // clipping is used, because computeLinkEnds is only called in that case.
            if (linkClip != null) {
                firstPoint = new IlvPoint();
                lastPoint = new IlvPoint();
                nodeRect = new IlvRect();
            }
            if (applyLayout) {
                while (enumLinks.hasMoreElements()) {
                    Object link = enumLinks.nextElement();
                    percentController.addPoints(1);
                    routeLink(link, firstPoint, lastPoint, nodeRect,
                              applyPositions);
                    notifyStepPerformed();
                }
            }
        }
    }

    /**
     * Update the points of a link
     * 
     * @param link
     *            User object of link to update
     * @param firstPoint
     *            Point at first node for clipping
     * @param lastPoint
     *            Point at last node for clipping
     * @param nodeRect
     *            Node bounds used for clipping (allocated externally for
     *            efficiency)
     * @throws IlvInappropriateLinkException
     *             if a link has an inappropriate style for the operation
     */
    private void routeLink(Object link,
                           IlvPoint firstPoint,
                           IlvPoint lastPoint,
                           IlvRect nodeRect,
                           boolean applyPositions)
        throws IlvInappropriateLinkException
    {
        HLink hLink = findLink(link);
        if (hLink == null) {
            return;
        }
        IlvPoint from = hLink.getStartOffsetPoint();
        IlvPoint to = hLink.getEndOffsetPoint();
        // Kind 102 links are never reshaped. Kind 101 links are reshaped without interior points.
        // Every other kind keeps its interior path, clipped at both nodes.
        switch (hLink.getKind()) {
        case 101: {
            if (linkClip != null) {
                computeLinkEnds(link, hLink.getSourceNode(),
                                hLink.getTargetNode(), from, null, 0, to,
                                firstPoint, lastPoint, nodeRect);
            }
            // Fixed ends are wrapped only after clipping, so reshapeLink can recognise them by
            // type.
            if (hLink.isStartFixed() && from != null) {
                from = new IlvFixedPoint(from);
            }
            if (hLink.isEndFixed() && to != null) {
                to = new IlvFixedPoint(to);
            }
            reshapeLink(link, from, to, null, hLink.getKind(), applyPositions);
        }
            break;
        case 102:
            break;
        default: {
            IlvPoint[] rawPath = hLink.getPoints();
            if (linkClip != null) {
                computeLinkEnds(link, hLink.getSourceNode(),
                                hLink.getTargetNode(), from, rawPath,
                                rawPath.length, to, firstPoint, lastPoint,
                                nodeRect);
            }
            if (hLink.isStartFixed() && from != null) {
                from = new IlvFixedPoint(from);
            }
            if (hLink.isEndFixed() && to != null) {
                to = new IlvFixedPoint(to);
            }
            reshapeLink(link, from, to, rawPath, hLink.getKind(), applyPositions);
        }
            break;
        }
    }

    /**
     * Reshape link after intermediate points have been calculated
     * 
     * @param linkObj
     *            Link to reshape
     * @param fromPoint
     *            Start point of link
     * @param toPoint
     *            End point of link
     * @param rawPath
     *            Intermediate points of link
     * @param style
     *            Style of link
     * @param applyPositions
     *            Flag passed on to the reshaping of the link
     * @throws IlvInappropriateLinkException
     *             if a link has an inappropriate style for the operation
     */
    private void reshapeLink(Object linkObj,
                             IlvPoint fromPoint,
                             IlvPoint toPoint,
                             IlvPoint[] rawPath,
                             int style,
                             boolean applyPositions)
        throws IlvInappropriateLinkException
    {
        if (style == 100 && rawPath != null && rawPath.length > 0) {
            IlvPoint[] pathPoints = null;
            if (fromPoint instanceof IlvFixedPoint) {
                // measure orthogonal alignment only
                pathPoints = graphModel.getLinkPoints(linkObj);
                // A fixed start end of a style 100 link snaps the first interior point to the
                // link's current first point on the axis with the smaller difference. For example,
                // current (10, 50) and interior (12, 80) give |dx| = 2 < |dy| = 30, so the
                // interior x becomes 10 and the first segment runs parallel to the y axis.
                IlvPoint firstPoint = pathPoints[0];
                if (Math.abs(firstPoint.x - rawPath[0].x) < Math
                    .abs(firstPoint.y - rawPath[0].y))
                {
                    rawPath[0].x = firstPoint.x;
                } else {
                    rawPath[0].y = firstPoint.y;
                }

                // The computed start is replaced by the model's existing start point, so the fixed
                // end does not move.
                fromPoint = new IlvFixedPoint(firstPoint);
            }
            if (toPoint instanceof IlvFixedPoint) {
                if (pathPoints == null) {
                    pathPoints = graphModel.getLinkPoints(linkObj);
                }
                // Same snapping at the target end, using the model's last point and the last
                // interior point. The model's points are read at most once for both ends.
                IlvPoint lastPoint = pathPoints[pathPoints.length - 1];
                int lastIndex = rawPath.length - 1;
                if (Math.abs(lastPoint.x - rawPath[lastIndex].x) < Math
                    .abs(lastPoint.y - rawPath[lastIndex].y))
                {
                    rawPath[lastIndex].x = lastPoint.x;
                } else {
                    rawPath[lastIndex].y = lastPoint.y;
                }

                toPoint = new IlvFixedPoint(lastPoint);
            }
        }
        // Maps the link kind to the shape passed to ReshapeLinkUtil: 98, 102, 99 and unknown kinds
        // give 3, 100 gives 2 and 101 gives 1.
        int shape = 3;
        switch (style) {
        case 98:
        case 102:
            shape = 3;
            break;
        case 99:
            shape = 3;
            break;
        case 100:
            shape = 2;
            break;
        case 101:
            shape = 1;
            break;
        default:
            break;
        }
        ReshapeLinkUtil.reshapeLink(graphModel,
                                    layout,
                                    linkObj,
                                    shape,
                                    fromPoint, rawPath,
                                    0,
                                    (rawPath == null) ? 0 : rawPath.length,
                                    toPoint,
                                    applyPositions);
    }

    /**
     * Updates clip point of link at source and target nodes
     * 
     * @param linkObj
     *            User object of link to update
     * @param source
     *            Source node of link
     * @param target
     *            Target node of link
     * @param fromPoint
     *            Start end point, modified on return
     * @param rawPath
     *            Intermediate points of link
     * @param rawLength
     *            Number of intermediate points
     * @param toPoint
     *            End end point, modified on return
     * @param tmpFrom
     *            Temporary point object used for calculation
     * @param tmpTo
     *            Temporary point object used for calculation
     * @param nodeBounds
     *            Temporary rect object used for calculation
     */
    private void computeLinkEnds(Object linkObj,
                                 HNode source,
                                 HNode target,
                                 IlvPoint fromPoint,
                                 IlvPoint[] rawPath,
                                 int rawLength,
                                 IlvPoint toPoint,
                                 IlvPoint tmpFrom,
                                 IlvPoint tmpTo,
                                 IlvRect nodeBounds)
    {
        // Port nodes clip against their owner's box, not their own.
        if (source.hasPortNodes()) {
            source = source.findPortOwner();
        }
        if (target.hasPortNodes()) {
            target = target.findPortOwner();
        }
        nodeBounds.x = source.getInnerPosition(0);
        nodeBounds.y = source.getInnerPosition(1);
        nodeBounds.width = source.getInnerSize(0);
        nodeBounds.height = source.getInnerSize(1);
        // tmpTo and tmpFrom are reused for both ends. Here tmpTo is the end being clipped and
        // tmpFrom is the point it is clipped towards: the first interior point, or the opposite
        // end when the path has no interior points.
        tmpTo.x = fromPoint.x;
        tmpTo.y = fromPoint.y;
        if (rawLength > 0) {
            tmpFrom.x = rawPath[0].x;
            tmpFrom.y = rawPath[0].y;
        } else {
            tmpFrom.x = toPoint.x;
            tmpFrom.y = toPoint.y;
        }
        Point2D.Float frompoint = clipConnectionPoint(nodeBounds, linkObj,
                                                      tmpTo, tmpFrom, true);
        float fromX = frompoint.x;
        float fromY = frompoint.y;

        nodeBounds.x = target.getInnerPosition(0);
        nodeBounds.y = target.getInnerPosition(1);
        nodeBounds.width = target.getInnerSize(0);
        nodeBounds.height = target.getInnerSize(1);
        tmpTo.x = toPoint.x;
        tmpTo.y = toPoint.y;
        if (rawLength > 0) {
            tmpFrom.x = rawPath[rawLength - 1].x;
            tmpFrom.y = rawPath[rawLength - 1].y;
        } else {
            tmpFrom.x = fromPoint.x;
            tmpFrom.y = fromPoint.y;
        }

        Point2D.Float topoint = clipConnectionPoint(nodeBounds, linkObj, tmpTo,
                                                    tmpFrom, false);
        float toX = topoint.x;
        float toY = topoint.y;

        // The clipped ends are written back only here, after both ends are clipped. With no
        // interior points, the target end is clipped towards fromPoint, so fromPoint must still
        // hold the unclipped start at that moment. Moving these writes earlier would clip the
        // target against an already-clipped start.
        fromPoint.x = fromX;
        fromPoint.y = fromY;
        toPoint.x = toX;
        toPoint.y = toY;
    }

    /**
     * Compute the clipping of the connection point for a node shape
     * 
     * @param nodeBounds
     *            The bounds of the node
     * @param linkObj
     *            The link object
     * @param fromPoint
     *            The point towards which the clipping is done.
     * @param tmpPoint
     *            A temporary point set to the current position of the object of
     *            the other side of the link.
     * @param fromSource
     *            True if expects the source of the connection.
     * @return the computed point resulting of the clipping
     */
    private IlvPoint clipConnectionPoint(IlvRect nodeBounds,
                                         Object linkObj,
                                         IlvPoint fromPoint,
                                         IlvPoint tmpPoint,
                                         boolean fromSource)
    {
        IlvGraphModel model = graphModel;
        Object nodeObj = fromSource ? model.getFrom(linkObj) : model
            .getTo(linkObj);
        // A subgraph model gets to adjust the clipping itself; otherwise linkClip is used
        // directly, so linkClip must be set.
        if (model instanceof BaseSubgraphData) {
            return ((BaseSubgraphData)model).getClippedConnectionPoint(linkClip,
                                                                       nodeObj,
                                                                       nodeBounds,
                                                                       linkObj,
                                                                       fromPoint,
                                                                       tmpPoint,
                                                                       fromSource);
        }
        return linkClip.getConnectionPoint(model, nodeObj, nodeBounds, linkObj,
                                           fromPoint, tmpPoint, fromSource);
    }

    /**
     * Updates label bounds for nodes and links
     * 
     * @param applyPositions
     *            Flag passed on to the label movement
     */
    private void applyLabels(boolean applyPositions) {
        LabelingUtil util = getLabelingUtil();
        if (util == null) {
            return;
        }

        HNodeIterator itNodes = nodeIterator();
        while (itNodes.hasNext()) {
            HNode node = (HNode)itNodes.next();
            util.moveLabels(node.getLabelIterator(), applyPositions);
        }

        HLinkIterator itLinks = linkIterator();
        while (itLinks.hasNext()) {
            HLink link = (HLink)itLinks.next();
            util.moveLabels(link.getLabelIterator(), applyPositions);
        }

        itLinks = intergraphLinkIterator();
        while (itLinks.hasNext()) {
            HLink link = (HLink)itLinks.next();
            util.moveLabels(link.getLabelIterator(), applyPositions);
        }
    }

    /**
     * Returns the labeling utility
     */
    private LabelingUtil getLabelingUtil() {
        // Graphs without their own utility take the owner's and keep it cached. At the root the
        // result stays null unless loadSubgraphData created one.
        if (labelingUtil == null && getOwnerGraph() != null) {
            labelingUtil = getOwnerGraph().getLabelingUtil();
        }
        return labelingUtil;
    }

    /**
     * Finds a node with the given object as the user object
     * 
     * @param gmObj
     *            User object of {@link IlvGraphModel}
     * 
     * @return HNode with user object gmObj
     */
    HNode findNode(Object gmObj) {
        return (HNode)nodeMap.get(gmObj);
    }

    /**
     * Finds a link with the given object as the user object
     * 
     * @param gmObj
     *            User object of {@link IlvGraphModel}
     * 
     * @return HLink with user object gmObj
     */
    HLink findLink(Object gmObj) {
        return (HLink)linkMap.get(gmObj);
    }

    /**
     * Returns the original input model
     */
    IlvGraphModel getGraphModel() {
        return graphModel;
    }

    /**
     * Returns the unique representant for the given child node on this level
     * 
     * @param child
     *            Possibly hidden node on lower level of hierarchy
     * 
     * @return Representant on this level containing the child node
     */
    HNode getVisibleNode(HNode child) {
        HNode visibleNode = child;
        // Walks up representation nodes until one is owned by this graph. The result is null if
        // the chain reaches the root without meeting this graph.
        while (visibleNode != null && visibleNode.getOwnerGraph() != this) {
            HGraph subgr = visibleNode.getOwnerGraph();
            visibleNode = subgr.getRepresentationNode();
        }
        return visibleNode;
    }

    /**
     * Informs registered listeners of graph layout layout steps
     */
    void notifyStepPerformed() {
        if (layout != null) {
            layout.callLayoutStepPerformedIfNeeded();
        }
    }

    /**
     * Loads a nested structure
     * 
     * @param nestedGraphModel
     *            Input graph model
     */
    void loadSubgraphData(BaseSubgraphData nestedGraphModel) {
        Object rootObj = nestedGraphModel.getHierarchyRoot();

        HashMap modelLayoutMap = new HashMap();

        // Every graph must be loaded before intergraph links are mapped, because
        // mapIntergraphLinks looks up endpoints with findNode.
        mapSubgraphs(nestedGraphModel, rootObj, modelLayoutMap);

        mapIntergraphLinks(nestedGraphModel, modelLayoutMap);

        // Connector styles are recomputed for the whole hierarchy after intergraph links are
        // configured, since configureLink may set spline, orthogonal or mixed-port flags that
        // loadLinks did not see.
        applyConnectorStyle(true);

        if (getLayout().isLabelLayoutEnabledDuringRecLayoutMode()) {
            labelingUtil = new LabelingUtil(rootLayout);
            labelingUtil.distributeLabels(this);
        }
    }

    /**
     * Iterates through subgraphs and recursively maps subgraph objects to
     * HGraph objects
     * 
     * @param nestedGraphModel
     *            The input graph model
     * @param rootSubgraph
     *            The user object of the root of the (sub-)hierarchy to
     *            traverse
     * @param modelLayoutMap
     *            map between subgraph objects and HGraph instances
     */
    void mapSubgraphs(BaseSubgraphData nestedGraphModel,
                      Object rootSubgraph,
                      HashMap modelLayoutMap) {
        modelLayoutMap.put(rootSubgraph, this);

        // The filter restricts the nested model to this subgraph, so loadGraphModel only sees the
        // nodes and links of this level. Subgraphs show up as nodes of their parent, which is why
        // findNode(subgraphObj) finds their representation node below.
        nestedGraphModel.setFilter(rootSubgraph);
        loadGraphModel(nestedGraphModel);
        Enumeration enumSubgraphs = nestedGraphModel.getSubgraphs(rootSubgraph);
        while (enumSubgraphs.hasMoreElements()) {
            Object subgraphObj = enumSubgraphs.nextElement();
            IlvGraphModel subModel = nestedGraphModel
                .getOriginalSubgraphModel(subgraphObj);
            IlvHierarchicalLayout parent = rootLayout.getSubgraphLayout(subModel, true);
            parent.setGraphModel(nestedGraphModel);
            HNode childRep = findNode(subgraphObj);
            // Passing true lets the representation node create the child graph if it has none;
            // routeSubgraphs passes false and skips subgraphs without a graph.
            HGraph child = (HGraph)childRep.getHTCGraphRepresentation(true);
            // The shared Flags object is passed down, so port flags set while loading any subgraph
            // also affect hasLeftPortLinks and applyConnectorStyle of every other graph in the
            // hierarchy.
            child.initialize(parent, percentages, flags);
            // All graphs of a nested hierarchy share the root's nodeMap and linkMap, so findNode
            // and findLink on any graph see every node and link loaded so far. These assignments
            // must follow initialize, which replaces both maps with new empty ones.
            child.nodeMap = this.nodeMap;
            child.linkMap = this.linkMap;
            child.rootLayout = rootLayout;
            rootLayout.configureGraph(child);
            child.mapSubgraphs(nestedGraphModel, subgraphObj, modelLayoutMap);
        }
    }

    /**
     * Applies pending offsets, optimizes link segments and routes the nested
     * structure
     * 
     * @param phaseComplete
     *            Flag passed on to the geometry application
     * 
     * @throws IlvInappropriateLinkException
     *             if a link has an inappropriate style for the operation
     */
    void optimizeLinkSegments(boolean phaseComplete)
        throws IlvInappropriateLinkException
    {
        BaseSubgraphData nestedGraphModel = (BaseSubgraphData)getGraphModel();
        Object rootObj = nestedGraphModel.getHierarchyRoot();
        // Pending offsets of the whole hierarchy are applied before segment optimization reads
        // coordinates. The cast requires the graph model to be a BaseSubgraphData.
        applyOffsets();
        LinkSegmentOptim optimizer = new LinkSegmentOptim(this);
        IlvHierarchicalLayout layout = getLayout();
        optimizer.setPhases(layout.isOrthogonalStairCaseEliminationEnabled(),
                            layout.isNonorthogonalBendEliminationEnabled());
        optimizer.run();
        routeSubgraphs(nestedGraphModel, rootObj, phaseComplete);
    }

    /**
     * Applies the geometry bottom up to the nested structure
     * 
     * @param nestedGraphModel
     *            Input graph model
     * @param rootSubgraph
     *            User object of root node of current structure
     * @param phaseComplete
     *            Flag passed on to the geometry application
     * @throws IlvInappropriateLinkException
     *             if a link has an inappropriate style for the operation
     */
    void routeSubgraphs(BaseSubgraphData nestedGraphModel,
                        Object rootSubgraph,
                        boolean phaseComplete)
        throws IlvInappropriateLinkException
    {
        HashMap modelLayoutMap = new HashMap();
        Enumeration enumSubgraphs = nestedGraphModel
            .getSubgraphs(rootSubgraph);
        while (enumSubgraphs.hasMoreElements()) {
            Object subgraphObj = enumSubgraphs.nextElement();
            HNode childRep = findNode(subgraphObj);
            HGraph child = (HGraph)childRep.getHTCGraphRepresentation(false);
            if (child == null) {
                // Subgraphs that never got a graph are skipped. The others are routed first
                // (bottom up), and their layout is remembered with its original submodel so it can
                // be restored afterwards.
                continue;
            }
            IlvGraphModel subModel = nestedGraphModel
                .getOriginalSubgraphModel(subgraphObj);
            modelLayoutMap.put(child.getLayout(), subModel);
            child
                .routeSubgraphs(nestedGraphModel, subgraphObj, phaseComplete);
        }
        IlvSubgraphCorrectionInterface correction = rootLayout
            .getSubgraphCorrectionInterface();
        IlvRect oldPosition = null;
        if (correction != null) {
            // The old bounds are read only for non-root subgraphs, and before applyGeometry moves
            // anything, so the correction receives the position the subgraph had before this pass.
            if (rootSubgraph != nestedGraphModel.getHierarchyRoot()) {
                IlvGraphModel subModel = nestedGraphModel
                    .getOriginalSubgraphModel(rootSubgraph);
                oldPosition = subModel.boundingBox(nestedGraphModel
                    .getOriginal(rootSubgraph));
            }
        }
        // The filter is set again here because the recursive calls above left it on the last
        // child.
        nestedGraphModel.setFilter(rootSubgraph);
        applyGeometry(phaseComplete);
        routeIntergraphLinks(phaseComplete);
        applyLabels(phaseComplete);
        if (correction != null) {
            if (oldPosition != null) {
                Object original = nestedGraphModel.getOriginal(rootSubgraph);
                IlvGraphModel subModel = nestedGraphModel
                    .getOriginalSubgraphModel(rootSubgraph);
                IlvGraphLayout subLayout = rootLayout.getSubgraphLayout(subModel, true);
                // The sub-layout is switched to the original submodel only for the correction;
                // finally restores the nested model even if correct throws.
                try {
                    subLayout.setGraphModel(subModel);
                    correction.correct(original, subLayout, oldPosition,
                                       phaseComplete);
                } finally {
                    subLayout.setGraphModel(nestedGraphModel);
                }
            }
        }
        // Each child layout gets its original submodel back and is marked up to date in structure,
        // parameters and geometry.
        for (Iterator it = modelLayoutMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry element = (Map.Entry)it.next();
            IlvGraphLayout childLayout = (IlvGraphLayout)element.getKey();
            IlvGraphModel gmObj = (IlvGraphModel)element.getValue();
            childLayout.setGraphModel(gmObj);
            childLayout.setStructureUpToDate(true);
            childLayout.setParametersUpToDate(true);
            childLayout.setGeometryUpToDate(true);
        }
    }

    /**
     * Routes the intergraph links of this graph
     * 
     * @param phaseComplete
     *            Flag passed on to the reshaping of the links
     * @throws IlvInappropriateLinkException
     *             if a link has an inappropriate style for the operation
     */
    public void routeIntergraphLinks(boolean phaseComplete)
        throws IlvInappropriateLinkException
    {
        HLinkIterator itEdges = intergraphLinkIterator();
        IlvPoint firstPoint = null;
        IlvPoint lastPoint = null;
        IlvRect nodeRect = null;
        if (linkClip != null) {
            firstPoint = new IlvPoint();
            lastPoint = new IlvPoint();
            nodeRect = new IlvRect();
        }
        // Points are counted here without a startStep of their own.
        if (layout.canContinue()) {
            while (itEdges.hasNext()) {
                HLink edge = itEdges.next();
                Object link = edge.getUserObject();
                percentController.addPoints(1);
                routeLink(link, firstPoint, lastPoint, nodeRect, phaseComplete);
                notifyStepPerformed();
            }
        }
    }

    /**
     * Assigns levels, reduces crossings and finishes the layout
     */
    void reduceCrossings() {
        IlvHierarchicalLayout layout = getLayout();

        // Each of these three phases recurses over all child graphs before crossing reduction
        // runs.
        assignLevels();

        buildRelPosNets();

        distributeSegments();

        new RecCrossingReductionAlgorithm(this).run();
        // Swap fine-tuning runs only when layout.canContinue() also holds.
        if (layout.canContinue()
            && layout.isLinkCrossingFineTuningEnabled())
        {
            CrossingReductionSwapAlgorithm swapTuning = new CrossingReductionSwapAlgorithm();
            HGraphAlgorithm crossingReduction = new HLevelAlgApplicator(this, swapTuning, false,
                                                                        true, true);
            crossingReduction.run();
            crossingReduction.clearGraph();
        }

        finishLayout();
    }

    /**
     * Runs layout phases as needed for complete graph rooted at this graph
     */
    void finishLayout() {
        HGraphIterator itGraphs = graphIterator();
        // prepare children first
        while (itGraphs.hasNext()) {
            HGraph hg = itGraphs.next();
            hg.finishLayout();
        }
        runLayoutPhases();
    }

    /**
     * Runs layout phases on this graph
     */
    void runLayoutPhases() {
        IlvHierarchicalLayout layout = getLayout();

        if (hasLeftPortLinks()) {
            HGraphAlgorithm expansion = new EastWestExpansionAlgorithm(this);
            expansion.run();
            expansion.clearGraph();
        }

        // Helper links from addIntergraphLink take part in leveling, crossing reduction and the
        // port expansion above. They are removed before margins and node placement run.
        removeHelperLinks();

        applyFinalMargins();

        // The child bounds are taken after applyFinalMargins has mirrored the representation
        // nodes. On axes that are not fixed, the center from before the update is kept.
        syncRepresentativeNodes();

        EastWestLinkRemovalAlgorithm shrinkLevels = new EastWestLinkRemovalAlgorithm();
        HGraphAlgorithm levelShrinkAlg = new HLevelAlgApplicator(this,
                                                                 shrinkLevels,
                                                                 false);
        levelShrinkAlg.run();
        levelShrinkAlg.clearGraph();

        // Renumbers the nodes before placement; addRelPosNode and getRelPosNode index arrays by
        // node number.
        clearNodes();

        SwimLanePlacementAlgorithm balancer = new SwimLanePlacementAlgorithm(
                                                                             this);

        NodePlacementAlgorithm nodePlacement = new NodePlacementAlgorithm(this,
                                                                          balancer,
                                                                          true);
        nodePlacement.run();

        // reorder segments in nodes
        SortAdjacenciesAlgorithm sortAlg = new SortAdjacenciesAlgorithm(this);
        sortAlg.run();

        CalcConnectors connectors = getConnectors();
        connectors.run();

        if (layout.isLinkStraighteningEnabled()) {
            if (hasSwimLanes()) {
                // swapNodeArrays runs before and after straightening, so straightening works on
                // the swapped arrays and the second call swaps them again.
                fitLevelsToLanes();
            }

            HGraphAlgorithm straightenAlgorithm = new StraightenChainAlgorithm(
                                                                               this,
                                                                               true);
            straightenAlgorithm.run();
            straightenAlgorithm.clearGraph();

            if (hasSwimLanes()) {
                fitLevelsToLanes();
            }
        }

        if (firstLevel() != null) {
            // The level boundaries are adjusted before sorting adjacencies by coordinate, and
            // again before spline routing, which follows coordinate changes.
            firstLevel().adjustLeftBoundary();
        }
        if (lastLevel() != null) {
            lastLevel().adjustRightBoundary();
        }
        SortAdjByCoordAlgorithm coordSort = new SortAdjByCoordAlgorithm(this);
        coordSort.run();

        if (hasSplineLinks()) {
            if (firstLevel() != null) {
                firstLevel().adjustLeftBoundary();
            }
            if (lastLevel() != null) {
                lastLevel().adjustRightBoundary();
            }
            ForkPointAlgorithm layoutAlg = new ForkPointAlgorithm(this);
            layoutAlg.run();
            // restoreDummyNodes runs after fork point computation and again after orthogonal
            // routing, before the levels are aligned.
            layoutAlg.restoreDummyNodes();
            OrthRoutingAlgorithm polyLayout = new OrthRoutingAlgorithm(this);
            polyLayout.run();
            layoutAlg.restoreDummyNodes();
            layoutAlg.alignAllLevels();
        }

        if (layout.isPolylineLinkOverlapReductionEnabled()) {
            HLevelAlgorithm relayout = new PolyLinkRepositionAlgorithm();
            HGraphAlgorithm polyLayoutAlg = new HLevelAlgApplicator(this,
                                                                    relayout,
                                                                    false);
            polyLayoutAlg.run();
            polyLayoutAlg.clearGraph();
            relayout.clear();
        }
        // East-west ports are fixed before east-west links are routed by the next algorithm.
        connectors.fixEastWestPorts();

        HGraphAlgorithm ewLayout = new EastWestLinkRoutingAlgorithm(this);
        ewLayout.run();
        ewLayout.clearGraph();

        HGraphAlgorithm optimizer = new OptimizeLinksAlgorithm(this);
        optimizer.run();
        optimizer.clearGraph();

        LabelingUtil utility = getLabelingUtil();
        if (utility != null) {
            utility.layoutLabels(this);
        }

        layout.getConstraintManager().detach(this);

        // Any pending offset is dropped without being applied, so it cannot shift this graph again
        // in a later applyOffsets.
        resetOffsets();

        // Final coordinates come last, after labels and constraints have seen the layout
        // coordinates.
        finalizeCoordinates();
    }

    /**
     * Layout phase to group the nodes into levels
     */
    void assignLevels() {
        IlvHierarchicalLayout layout = getLayout();
        ConstraintManager constraintManager = layout.getConstraintManager();
        CalcLevelingAlgorithm leveling = new CalcLevelingAlgorithm(this,
                                                                   constraintManager);
        leveling.setLevelingStrategy(layout.getLevelingStrategy());
        leveling.setHandleIntergraphLinks(true);
        leveling.run();
        if (leveling.needFirstBypassLevel()) {
            requireBypass();
        }

        Object na = null;
        for (HLinkIterator hitr = intergraphLinkIterator(); hitr.hasNext();) {
            HLink intergraphEdge = hitr.next();
            HNode fromNode = intergraphEdge.getSourceNode();
            HNode visibleSource = getVisibleNode(fromNode);
            HNode toNode = intergraphEdge.getTargetNode();
            HNode visibleTarget = getVisibleNode(toNode);
            // Intergraph links are classified by the levels of the endpoints' visible
            // representatives in this graph: depth 1 when the source level is lower, 2 when
            // higher, 3 when equal. On each side, every graph between the endpoint's owner and
            // this graph (this graph excluded) gets a bypass request and buffers the link.
            if (visibleSource.getLevelIndex() < visibleTarget.getLevelIndex()) {
                intergraphEdge.setDepth(1);
                // Both endpoints must lie in this graph or one of its descendants, because the
                // walk only stops on reaching this graph. Source-side graphs of a depth 1 link
                // need a cross bypass and target-side graphs a reverse bypass; depth 2 swaps the
                // two and depth 3 asks for cross bypasses on both sides.
                for (HGraph hgraph = fromNode.getOwnerGraph(); hgraph != this; hgraph = hgraph
                    .getRepresentationNode().getOwnerGraph())
                {
                    hgraph.requireCrossBypass();
                    hgraph.addBufferedLink(intergraphEdge);
                }
                for (HGraph hgraph = toNode.getOwnerGraph(); hgraph != this; hgraph = hgraph
                    .getRepresentationNode().getOwnerGraph())
                {
                    hgraph.requireReverseBypass();
                    hgraph.addBufferedLink(intergraphEdge);
                }
            } else if (visibleSource.getLevelIndex() > visibleTarget
                    .getLevelIndex())
            {
                intergraphEdge.setDepth(2);
                for (HGraph hgraph = fromNode.getOwnerGraph(); hgraph != this; hgraph = hgraph
                    .getRepresentationNode().getOwnerGraph())
                {
                    hgraph.requireReverseBypass();
                    hgraph.addBufferedLink(intergraphEdge);
                }
                for (HGraph hgraph = toNode.getOwnerGraph(); hgraph != this; hgraph = hgraph
                    .getRepresentationNode().getOwnerGraph())
                {
                    hgraph.requireCrossBypass();
                    hgraph.addBufferedLink(intergraphEdge);
                }
            } else {
                intergraphEdge.setDepth(3);
                for (HGraph hgraph = fromNode.getOwnerGraph(); hgraph != this; hgraph = hgraph
                    .getRepresentationNode().getOwnerGraph())
                {
                    hgraph.requireCrossBypass();
                    hgraph.addBufferedLink(intergraphEdge);
                }
                for (HGraph hgraph = toNode.getOwnerGraph(); hgraph != this; hgraph = hgraph
                    .getRepresentationNode().getOwnerGraph())
                {
                    hgraph.requireCrossBypass();
                    hgraph.addBufferedLink(intergraphEdge);
                }
            }
        }

        // Levels are built for this graph before the children run assignLevels, so the bypass
        // flags set above are already in place on each child when it builds its own levels.
        BuildLevelsAlgorithm levelConstruction = new BuildLevelsAlgorithm(this);
        levelConstruction.run();
        HGraphIterator itGraphs = graphIterator();
        while (itGraphs.hasNext()) {
            HGraph hg = itGraphs.next();
            hg.assignLevels();
        }
    }

    /**
     * Layout phase to create relative position graphs
     */
    private void buildRelPosNets() {
        ConstraintManager constraintManager = getLayout().getConstraintManager();
        BuildRelPosNetsAlgorithm buildrpg = new BuildRelPosNetsAlgorithm(this,
                                                                         constraintManager);
        buildrpg.run();
        HGraphIterator itGraphs = graphIterator();
        while (itGraphs.hasNext()) {
            HGraph hg = itGraphs.next();
            hg.buildRelPosNets();
        }
    }

    /**
     * Layout phase to assign inter-graph segments to the representation nodes
     * of all graphs
     */
    private void distributeSegments() {
        HSegmentIterator hitr = interSegmentIterator();
        Object na = null;
        while (hitr.hasNext()) {
            HSegment segment = hitr.next();
            HNode startNode = segment.getSourceNode();
            HNode endNode = segment.getTargetNode();
            for (HGraph hgraph = startNode.getOwnerGraph(); hgraph != this; hgraph = hgraph
                .getRepresentationNode().getOwnerGraph())
            {
                HNode node = hgraph.getRepresentationNode();
                node.addOutSegment(segment);
            }
            for (HGraph hgraph = endNode.getOwnerGraph(); hgraph != this; hgraph = hgraph
                .getRepresentationNode().getOwnerGraph())
            {
                HNode node = hgraph.getRepresentationNode();
                node.addInSegment(segment);
            }
        }
        HGraphIterator itGraphs = graphIterator();
        while (itGraphs.hasNext()) {
            HGraph hg = itGraphs.next();
            hg.distributeSegments();
        }
    }

    /**
     * Updates the bounds of the representation nodes of the child graphs,
     * keeping their centers on the axes that are not fixed
     */
    void syncRepresentativeNodes() {
        HGraphIterator graphIterator = graphIterator();
        while (graphIterator.hasNext()) {
            HGraph childGraph = graphIterator.next();
            HNode representativeNode = childGraph.getRepresentationNode();
            float x = representativeNode.getCenter(0);
            float y = representativeNode.getCenter(1);

            // The saved center is restored only on axes where the node is not fixed. On a fixed
            // axis, the position from the new bounds stands.
            childGraph.updateNodeBounds(representativeNode);

            // Only override the center if not fixed on the respective axis
            if (!representativeNode.isFixed(0)) {
                representativeNode.setCenter(0, x);
            }
            if (!representativeNode.isFixed(1)) {
                representativeNode.setCenter(1, y);
            }
        }
    }

    /**
     * Set X and Y position for a single {@link HNode}
     * 
     * @param nd
     *            The node for which the position and size is computed/updated
     */
    void updateNodeBounds(HNode nd) {
        Object rootObj = nd.getUserObject();
        // The true variant, which leaves out some outer link nodes, becomes the third bounds
        // argument; the full bounds give the first two.
        IlvRect rect = subgraphBounds(rootObj, true);
        IlvRect boundaries = subgraphBounds(rootObj, false);
        nd.setBounds(boundaries, boundaries, rect);
    }

    private IlvRect subgraphBounds(Object rootObj,
                                   boolean ignoreOuterNodesWithSingleLink) {
        float left, right, top, bottom;

        BaseSubgraphData nestedGModel = (BaseSubgraphData)getGraphModel();
        IlvRect rect = computeBounds(ignoreOuterNodesWithSingleLink);
        // mirror directions if needed
        switch (getMarginMode()) {
        case 0:
            left = nestedGModel.getSubgraphMargin(rootObj, 1);
            right = nestedGModel.getSubgraphMargin(rootObj, 2);
            top = nestedGModel.getSubgraphMargin(rootObj, 8);
            bottom = nestedGModel.getSubgraphMargin(rootObj, 4);
            break;

        case 1:
            left = nestedGModel.getSubgraphMargin(rootObj, 1);
            right = nestedGModel.getSubgraphMargin(rootObj, 2);
            top = nestedGModel.getSubgraphMargin(rootObj, 4);
            bottom = nestedGModel.getSubgraphMargin(rootObj, 8);
            break;

        case 2:
            left = nestedGModel.getSubgraphMargin(rootObj, 2);
            right = nestedGModel.getSubgraphMargin(rootObj, 1);
            top = nestedGModel.getSubgraphMargin(rootObj, 4);
            bottom = nestedGModel.getSubgraphMargin(rootObj, 8);
            break;

        default:
            left = nestedGModel.getSubgraphMargin(rootObj, 2);
            right = nestedGModel.getSubgraphMargin(rootObj, 1);
            top = nestedGModel.getSubgraphMargin(rootObj, 8);
            bottom = nestedGModel.getSubgraphMargin(rootObj, 4);
            break;
        }
        rect.x -= left;
        rect.y -= top;
        rect.width += left + right;
        rect.height += top + bottom;
        return rect;
    }

    /**
     * Provides the configured margin at the origin of the graph based on the
     * margin mode
     */
    float getLeadingMargin() {
        BaseSubgraphData nestedGModel = (BaseSubgraphData)getGraphModel();
        Object rootObj = getRepresentationNode().getUserObject();
        switch (getMarginMode()) {
        // Only valid for child graphs, since it reads the representation node. Leading and
        // trailing read opposite margins for each mode, and modes outside 0 to 3 give 0.
        case 0:
            return nestedGModel.getSubgraphMargin(rootObj, 1);
        case 1:
            return nestedGModel.getSubgraphMargin(rootObj, 4);
        case 2:
            return nestedGModel.getSubgraphMargin(rootObj, 2);
        case 3:
            return nestedGModel.getSubgraphMargin(rootObj, 8);
        default:
            return 0f;
        }
    }

    /**
     * Provides the configured margin at the end of the graph based on the
     * margin mode
     */
    float getTrailingMargin() {
        BaseSubgraphData nestedGModel = (BaseSubgraphData)getGraphModel();
        Object rootObj = getRepresentationNode().getUserObject();
        switch (getMarginMode()) {
        case 0:
            return nestedGModel.getSubgraphMargin(rootObj, 2);
        case 1:
            return nestedGModel.getSubgraphMargin(rootObj, 8);
        case 2:
            return nestedGModel.getSubgraphMargin(rootObj, 1);
        case 3:
            return nestedGModel.getSubgraphMargin(rootObj, 4);
        default:
            return 0f;
        }
    }

    /**
     * Computes bounding box of all nodes, link paths and labels
     * 
     * @return bounding box
     */
    private IlvRect computeBounds(boolean ignoreOuterNodesWithSingleLink) {
        IlvRect rect = null;
        HNodeIterator itNodes = nodeIterator();
        while (itNodes.hasNext()) {
            HNode node = (HNode)itNodes.next();
            // Without the ignore flag, nodes with port nodes and all link nodes are skipped, so
            // only regular nodes count. With it, a link node is skipped only if its position is
            // invalid or it has exactly one matching in- and out-segment pair.
            if ((node.hasPortNodes() && !ignoreOuterNodesWithSingleLink)
                || (node.hasLink() && (!ignoreOuterNodesWithSingleLink
                                       || node.isPositionInvalid()
                                       || (node.countOutSegments(false, true,
                                                           false, false) == 1
                                           && node.countInSegments(true,
                                                           false, false, false) == 1) || (node
                    .countInSegments(false, true, false, false) == 1
                                                                              && node
                        .countOutSegments(true, false, false, false) == 1))))
            {
                continue;
            }
            float x = node.getInnerPosition(0);
            float y = node.getInnerPosition(1);
            float w = node.getInnerSize(0);
            float h = node.getInnerSize(1);
            if (rect == null) {
                rect = new IlvRect(x, y, w, h);
            } else {
                rect.add(x, y);
                rect.add((x + w), (y + h));
            }
            HLabelIterator lit = node.getLabelIterator();
            while (lit.hasNext()) {
                HLabel label = (HLabel)lit.next();
                float lx = label.getPosition(0);
                float ly = label.getPosition(1);
                float lw = label.getSize(0);
                float lh = label.getSize(1);
                rect.add(lx, ly);
                rect.add((lx + lw), (ly + lh));
            }
        }
        HLinkIterator itEdges = linkIterator();
        while (itEdges.hasNext()) {
            HLink edge = (HLink)itEdges.next();
            float linkWidth = edge.getLinkWidth();
            HNodeIterator cursor = edge.getNodeIterator();
            while (cursor.hasNext()) {
                HNode node = (HNode)cursor.next();
                if (node.isPositionInvalid()) {
                    continue;
                }
                float x = node.getInnerPosition(0);
                float y = node.getInnerPosition(1);
                float w = node.getInnerSize(0);
                float h = node.getInnerSize(1);
                // Link paths widen the box by half the link width on each side. For example, width
                // 4 grows each side by 2.
                x -= 0.5f * linkWidth;
                y -= 0.5f * linkWidth;
                w += linkWidth;
                h += linkWidth;

                if (rect == null) {
                    rect = new IlvRect(x, y, w, h);
                } else {
                    rect.add(x, y);
                    rect.add((x + w), (y + h));
                }
            }
            HLabelIterator lit = edge.getLabelIterator();
            while (lit.hasNext()) {
                HLabel label = (HLabel)lit.next();
                float lx = label.getPosition(0);
                float ly = label.getPosition(1);
                float lw = label.getSize(0);
                float lh = label.getSize(1);
                rect.add(lx, ly);
                rect.add((lx + lw), (ly + lh));
            }
        }

        itEdges = intergraphLinkIterator();
        while (itEdges.hasNext()) {
            HLink edge = (HLink)itEdges.next();
            float linkWidth = edge.getLinkWidth();
            HNodeIterator cursor = edge.getNodeIterator();
            while (cursor.hasNext()) {
                HNode node = (HNode)cursor.next();
                if (node.isPositionInvalid()) {
                    continue;
                }
                // Intergraph link nodes may belong to child graphs, so their positions are shifted
                // into this graph's frame first.
                float x = accumulateOffset(node, node.getInnerPosition(0), 0);
                float y = accumulateOffset(node, node.getInnerPosition(1), 1);
                float w = node.getInnerSize(0);
                float h = node.getInnerSize(1);
                x -= 0.5f * linkWidth;
                y -= 0.5f * linkWidth;
                w += linkWidth;
                h += linkWidth;

                if (rect == null) {
                    rect = new IlvRect(x, y, w, h);
                } else {
                    rect.add(x, y);
                    rect.add((x + w), (y + h));
                }
            }
            HLabelIterator lit = edge.getLabelIterator();
            while (lit.hasNext()) {
                HLabel label = (HLabel)lit.next();
                float lx = label.getPosition(0);
                float ly = label.getPosition(1);
                float lw = label.getSize(0);
                float lh = label.getSize(1);
                rect.add(lx, ly);
                rect.add((lx + lw), (ly + lh));
            }
        }
        return rect;
    }

    /**
     * Checks whether graph was changed since last calculation (and therefore
     * level arrays need to be updated)
     */
    boolean isDirty() {
        return dirty;
    }

    /**
     * Mark graph as up to date
     */
    void clearDirty() {
        dirty = false;
        // The root graph has no representation node. For a child graph, the sides of the level
        // holding its representation are invalidated.
        if(getRepresentationNode() != null) {
            HLevel level = getRepresentationNode().getLevel();
            if (level != null) {
                level.invalidateSides();
            }
        }
    }

    /**
     * Mark graph as changed
     */
    void markDirty() {
        // Only the first change since the last clearDirty resynchronises the level links.
        if (isDirty()) {
            return;
        }
        for (HLevelIterator itLevel = levelIterator(); itLevel.hasNext();) {
            HLevel level = itLevel.next();
            level.syncLinks(true);
        }
        dirty = true;
    }

    // ---- deferred position assignments ----

    /**
     * Applies deferred positioning changes affecting current and lower levels
     * in hierarchy
     */
    void applyOffsets() {
        // Pre-order: this graph shifts its own nodes, then each child applies its own offsets.
        applyShift();
        HGraphIterator enumChildren = graphIterator();
        while (enumChildren.hasNext()) {
            HGraph graph = enumChildren.next();
            graph.applyOffsets();
        }
    }

    /**
     * Applies shift to all nodes
     */
    private void applyShift() {
        // Exactly zero on both axes means no shift and no pass over the nodes.
        if (offsets[0] == 0f && offsets[1] == 0f) {
            // no shift required
            return;
        }
        translate(offsets[0], offsets[1]);
        resetOffsets();
    }

    /**
     * Collects shift amount for subgraph on upper level
     */
    void addOffset(int axis, float offset) {
        offsets[axis] += offset;
    }

    /**
     * Reverses direction of shift
     */
    void negateOffset(int axis) {
        offsets[axis] = -offsets[axis];
    }

    /**
     * Resets shift values
     */
    private void resetOffsets() {
        offsets[0] = 0f;
        offsets[1] = 0f;
    }

    /**
     * Transforms local coordinate of given node to coordinate in coordinate
     * system of this graph by recursively adding all needed shift values of
     * parent elements on upper levels of hierarchy
     * 
     * @param node
     *            Node in child graph
     * @param value
     *            Local coordinate
     * @param axis
     *            Axis to transform
     * @return Coordinate in this graph's coordinate system
     */
    float accumulateOffset(HNode node, float value, int axis) {
        HGraph graph = node.getOwnerGraph();
        // Adds the pending offset of every graph from the node's owner up to, but not including,
        // this graph. For example, a grandchild with offset 10 under a child with offset 5 adds
        // 15. The node must lie below this graph.
        while (node != null && graph != this) {
            value += graph.offsets[axis];
            node = graph.getRepresentationNode();
            graph = node.getOwnerGraph();
        }
        return value;
    }

    /**
     * Transforms coordinate in coordinate system of this graph to coordinate in
     * local coordinate system of child graph by recursively subtracting all
     * needed shift values of parent elements on upper levels of hierarchy
     * 
     * @param node
     *            Node in child graph
     * @param value
     *            Coordinate in this graph
     * @param axis
     *            Axis to transform
     * @return Coordinate in local coordinate system of child graph
     */
    float subtractOffset(HNode node, float value, int axis) {
        HGraph graph = node.getOwnerGraph();
        // Exact inverse of accumulateOffset: the same offsets are subtracted.
        while (node != null && graph != this) {
            value -= graph.offsets[axis];
            node = graph.getRepresentationNode();
            graph = node.getOwnerGraph();
        }
        return value;
    }

    /**
     * Finds intergraph edges from original edge set
     */
    void connectIntergraphLinks() {
        // Progress counts one unit per intergraph link and one per subgraph.
        percentController.startStep(percentages.stepPercentages[1],
                                    graphModel.getInterGraphLinksCount()
                                        + graphModel.getSubgraphsCount(), false);
        Hashtable table = new Hashtable(500);
        IlvGraphModel topModel = LayoutUtil.getRootModel(graphModel);
        Enumeration enumSubgraphs = graphModel.getSubgraphs();
        while (enumSubgraphs.hasMoreElements()) {
            Object subgraph = enumSubgraphs.nextElement();
            HNode node = findNode(subgraph);
            if (node != null) {
                // Every node in the subgraph, at any depth, maps to the subgraph's representation
                // node here. If a node appears under several subgraphs, the last one enumerated
                // wins.
                collectSubgraphNodes(topModel,
                                     topModel.getGraphModel(subgraph), node,
                                     table);
            }
            percentController.addPoints(1);
            notifyStepPerformed();
        }
        Enumeration enumEdges = graphModel.getInterGraphLinks();
        while (enumEdges.hasMoreElements()) {
            Object link = enumEdges.nextElement();
            Object fromObj = graphModel.getFrom(link);
            Object toObj = graphModel.getTo(link);
            HNode from = findNode(fromObj);
            // A direct node match takes precedence over the subgraph representative from the
            // table.
            if (from == null) {
                from = (HNode)table.get(fromObj);
            }
            HNode to = findNode(toObj);
            if (to == null) {
                to = (HNode)table.get(toObj);
            }
            addIntergraphLink(link, from, to);
            percentController.addPoints(1);
            notifyStepPerformed();
        }
    }

    /**
     * Enumerates direct and indirect subgraphs of given node adding them to
     * hash map
     * 
     * @param gmRoot
     *            Root graph model
     * @param gmCurrent
     *            Current graph model
     * @param node
     *            Node to associate with graphs
     * @param table
     *            Hash map
     */
    private void collectSubgraphNodes(IlvGraphModel gmRoot,
                                      IlvGraphModel gmCurrent, HNode node,
                                      Hashtable table) {
        Enumeration itNodes = gmCurrent.getNodes();
        while (itNodes.hasMoreElements()) {
            table.put(itNodes.nextElement(), node);
        }
        Enumeration itSubgraphs = gmCurrent.getSubgraphs();
        while (itSubgraphs.hasMoreElements()) {
            Object gm = itSubgraphs.nextElement();
            collectSubgraphNodes(gmRoot, gmRoot.getGraphModel(gm), node, table);
        }
    }

    /**
     * Creates a new intergraph link from given edge
     * 
     * @param edgeObj
     *            IlvGraphModel edge
     * @param from
     *            Start node of HLink
     * @param to
     *            End node of HLink
     */
    void addIntergraphLink(Object edgeObj, HNode from, HNode to) {
        // A null endpoint, or both endpoints collapsing onto the same representative, adds
        // nothing.
        if (from == null || to == null || from == to) {
            return;
        }
        // Only the source's out-segments are checked, so a link already running from the target to
        // the source does not count as a duplicate. For a duplicate, the existing link's start
        // segment offset becomes its start segment length plus 0.01, and no link is created.
        HSegmentIterator itSegments = from.getOutSegments();
        while (itSegments.hasNext()) {
            HSegment segment = itSegments.next();
            HLink otherLink = segment.getLink();
            if (otherLink.getTargetNode() == to) {
                otherLink.setStartSegmentOffset(otherLink
                    .getStartSegmentLength()
                                                + 0.01f);
                return;
            }
        }
        HLink link = addLink(from, to, edgeObj);
        // New helper links start with offset 0.01. They are tracked in helperLinks so that
        // removeHelperLinks takes them out again in runLayoutPhases.
        link.setStartSegmentOffset(0.01f);
        if (helperLinks == null) {
            helperLinks = new Vector();
        }
        helperLinks.addElement(link);
    }

    /**
     * Removes links added in previous call of
     * {@link #addIntergraphLink(Object, HNode, HNode)}
     */
    void removeHelperLinks() {
        if (helperLinks == null) {
            return;
        }
        // Each helper link is unregistered, and the list is dropped, so a second call does
        // nothing.
        for (Enumeration itLinks = helperLinks.elements(); itLinks
            .hasMoreElements();)
        {
            HLink link = (HLink)itLinks.nextElement();
            unregisterLink(link);
        }
        helperLinks = null;
    }

    /**
     * Collects intergraph edges from original edge set
     * 
     * @param nestedGraphModel
     *            Original input graph model
     * @param graphMap
     *            Hash table with subgraph objects as keys and HGraph objects
     *            as values
     */
    private void mapIntergraphLinks(BaseSubgraphData nestedGraphModel,
                                    HashMap graphMap) {
        // The filter is cleared so that links of every level are enumerated. loadGraphModel left
        // it set to the last subgraph loaded.
        nestedGraphModel.setFilter(null);
        Enumeration enumEdges = nestedGraphModel.getLinks();
        while (enumEdges.hasMoreElements()) {
            Object edgeObj = enumEdges.nextElement();
            if (nestedGraphModel.wasIntergraphLink(edgeObj)) {
                Object fromObj = nestedGraphModel.getFrom(edgeObj);
                Object toObj = nestedGraphModel.getTo(edgeObj);
                // An intergraph link belongs to the graph of the lowest common ancestor of its
                // endpoints. The preserve-fixed check uses that graph's layout, not this one's.
                Object lca = nestedGraphModel.getLowestCommonAncestor(fromObj,
                                                                      toObj);
                HGraph hg = (HGraph)graphMap.get(lca);
                if (hg.getLayout().isPreserveFixedLinks()
                    && hg.getLayout().isFixed(edgeObj))
                {
                    continue;
                }
                HNode from = hg.findNode(fromObj);
                HNode to = hg.findNode(toObj);
                if (from != null && to != null) {
                    HLink link = new HLink(from, to);
                    link.setUserObject(edgeObj);
                    hg.registerIntergraphLink(link);
                    hg.configureLink(link, edgeObj);
                }
                notifyStepPerformed();
            }
        }
        if (layout.isIntergraphConnectivityMode()
            && nestedGraphModel.getInterGraphLinksCount() > 0)
        {
            NestedData orig = NestedData.Get(nestedGraphModel
                .getOriginalGraphModel());
            Enumeration interLinks = graphModel.getInterGraphLinks();
            while (interLinks.hasMoreElements()) {
                Object edgeObj = interLinks.nextElement();
                Object src = graphModel.getFrom(edgeObj);
                Object trt = graphModel.getTo(edgeObj);
                if (nestedGraphModel.getOriginal(src) == null) {
                    // An endpoint missing from the nested model is replaced by the first ancestor
                    // in the original model that has a replacement. The loop requires that such an
                    // ancestor exists.
                    while (nestedGraphModel.getReplacement(src) == null) {
                        src = orig.getParent(src);
                    }
                    src = nestedGraphModel.getReplacement(src);
                }
                if (nestedGraphModel.getOriginal(trt) == null) {
                    while (nestedGraphModel.getReplacement(trt) == null) {
                        trt = orig.getParent(trt);
                    }
                    trt = nestedGraphModel.getReplacement(trt);
                }
                Object lcaGraph = nestedGraphModel.getLowestCommonAncestor(src,
                                                                           trt);
                HGraph hgraph = (HGraph)graphMap.get(lcaGraph);
                // Each endpoint is lifted to its ancestor directly inside the common graph, and a
                // helper link joins those two nodes in that graph.
                Object srcLca = nestedGraphModel.getAncestorContainedIn(src,
                                                                        lcaGraph);
                Object trtLca = nestedGraphModel.getAncestorContainedIn(trt,
                                                                        lcaGraph);
                addIntergraphLink(edgeObj, hgraph.findNode(srcLca), hgraph
                    .findNode(trtLca));
                notifyStepPerformed();
            }
        }
    }

    // ---- status queries ----

    /**
     * Returns the layout parameters used for this graph
     * 
     * @return Parameter object
     */
    IlvHierarchicalLayout getLayout() {
        return layout;
    }

    /**
     * Returns the number of links
     * 
     * @return Link count
     */
    int getLinkCount() {
        return linkList.getSize();
    }

    /**
     * Returns the number of segments
     * 
     * @return Segment count
     */
    int getEdgeCount() {
        return getNumberOfEdges();
    }

    /**
     * Returns the number of intergraph segments
     * 
     * @return Intergraph segment count
     */
    int getIntergraphEdgeCount() {
        return getNumberOfIntergraphEdges();
    }

    /**
     * Returns the number of levels
     * 
     * @return Level count
     */
    int getLevelCount() {
        return levelList.getSize();
    }

    // ---- iterators ----

    /**
     * Returns an iterator for nodes
     * 
     * @return Node iterator
     */
    HNodeIterator nodeIterator() {
        return new NodeIterator(this);
    }

    /**
     * Returns an iterator for links
     * 
     * @return Link iterator
     */
    HLinkIterator linkIterator() {
        return new HLinkIterator() {
            // The start is captured when the iterator is created; call next only after hasNext
            // returned true.
            HLink current = (HLink)linkList.getFirst();

            public boolean hasNext() {
                return current != null;
            }

            public HLink next() {
                HLink result = current;
                current = (HLink)current.getNextGraphMember();
                return result;
            }
        };
    }

    /**
     * Returns an iterator for intergraph links
     * 
     * @return Link iterator
     */
    HLinkIterator intergraphLinkIterator() {
        return new HLinkIterator() {
            HLink current = (HLink)intergraphLinkList.getFirst();

            public boolean hasNext() {
                return current != null;
            }

            public HLink next() {
                HLink result = current;
                current = (HLink)current.getNextGraphMember();
                return result;
            }
        };
    }

    /**
     * Returns an iterator for buffered links
     * 
     * @return Link iterator
     */
    HLinkIterator bufferedLinkIterator() {
        return new HLinkIterator() {
            // A missing buffer behaves as an empty iteration.
            Iterator current = linkBuffer == null ? null : linkBuffer
                .iterator();

            public boolean hasNext() {
                return current != null && current.hasNext();
            }

            public HLink next() {
                return (HLink)current.next();
            }
        };
    }

    /**
     * Returns an iterator for segments
     * 
     * @return Segment iterator
     */
    HSegmentIterator segmentIterator() {
        return new SegIter(this);
    }

    /**
     * Returns an iterator over segments representing an inter-graph link
     * 
     * @return Segment iterator
     */
    HSegmentIterator interSegmentIterator() {
        return new ISegIter(this);
    }

    /**
     * Returns an iterator for all segments, both intra-graph and inter-graph
     * 
     * @return Segment iterator
     */
    HSegmentIterator combinedSegmentIterator() {
        return new HSegmentCombineIterator(segmentIterator(),
                                           interSegmentIterator());
    }

    /**
     * Returns an iterator for levels
     * 
     * @return Level iterator
     */
    HLevelIterator levelIterator() {
        return new HLevelIterator() {
            HLevel current = (HLevel)levelList.getFirst();

            // init lets iteration start at any level; prev walks towards the first level.
            public void init(HLevel start) {
                current = start;
            }

            public boolean hasNext() {
                return current != null;
            }

            public boolean hasPrev() {
                return current != null;
            }

            public HLevel next() {
                HLevel result = current;
                current = (HLevel)current.getNextGraphMember();
                return result;
            }

            public HLevel prev() {
                HLevel result = current;
                current = (HLevel)current.getPrevGraphMember();
                return result;
            }
        };
    }

    /**
     * Returns a level iterator starting at last level
     * 
     * @return Level iterator
     */
    HLevelIterator levelIteratorFromLast() {
        HLevelIterator enum1 = levelIterator();
        enum1.init(lastLevel());
        return enum1;
    }

    /**
     * Returns an iterator for subgraphs
     * 
     * @return Subgraph iterator
     */
    HGraphIterator graphIterator() {
        return new GraphIterator(this);
    }

    // ---- special state queries ----

    /**
     * Returns the last node
     */
    HNode lastNode() {
        return (HNode)getNodeList().getLast();
    }

    /**
     * Returns the last segment
     */
    HSegment lastSegment() {
        return (HSegment)getEdgeList().getLast();
    }

    /**
     * Returns the level with the given index
     */
    HLevel getLevel(int index) {
        return levels[index];
    }

    /**
     * Returns the first level
     */
    HLevel firstLevel() {
        return (HLevel)levelList.getFirst();
    }

    /**
     * Returns the last level
     */
    HLevel lastLevel() {
        return (HLevel)levelList.getLast();
    }

    /**
     * Returns the nodes sorted by their start along the given axis
     * 
     * @param axis
     *            Axis of primary coordinate
     */
    HNode[] getNodesSorted(int axis) {
        int count = getNumberOfNodes();
        HNode[] array = new HNode[count];
        HNodeIterator itNodes = nodeIterator();
        int current = 0;
        while (itNodes.hasNext()) {
            array[current] = itNodes.next();
            // The sort key is the node's start on the axis: center minus half the extent. For
            // example, center 50 and extent 20 give 40.
            array[current].setOffset(array[current].getCenter(axis)
                                     - 0.5f * array[current].getExtent());
            current++;
        }
        new HNodeSort().sort(array);
        return array;
    }

    /**
     * Unregisters the link and moves it to the deferred list
     * 
     * @param link
     *            The link to move
     */
    void moveToDeferred(HLink link) {
        unregisterLink(link);
        // The segment is recreated after unregistering, before the link joins the deferred list.
        link.recreateSegment();
        if (deferredLinkList == null) {
            deferredLinkList = new HGraphMemberList();
        }
        deferredLinkList.add(this, link);
    }

    /**
     * Returns the number of deferred links
     */
    int getDeferredLinkCount() {
        if (deferredLinkList == null) {
            return 0;
        }
        return deferredLinkList.getSize();
    }

    /**
     * Returns an enumeration of deferred links
     */
    HLinkIterator deferredLinkIterator() {
        return new HLinkIterator() {
            HLink current = deferredLinkList == null ? null
                                                    : (HLink)deferredLinkList
                                                        .getFirst();

            public boolean hasNext() {
                return (current != null);
            }

            public HLink next() {
                HLink result = current;
                current = (HLink)current.getNextGraphMember();
                return result;
            }
        };
    }

    /**
     * Creates a new level data structure
     * 
     * @param levelCount
     *            The index of the last level to create
     */
    void createLevels(int levelCount) {
        // levelCount is the last index, so createLevels(3) builds 4 levels, 0 to 3. The levels are
        // appended to levelList, which is not cleared here.
        levels = new HLevel[levelCount + 1];
        for (int i = 0; i <= levelCount; i++) {
            levels[i] = new HLevel();
            levelList.add(this, levels[i]);
        }
    }

    /**
     * Removes last level
     */
    void removeLastLevel() {
        // The array keeps its length; only the slot of the last listed level is cleared.
        levels[levelList.getSize() - 1] = null;
        levelList.removeLast();
    }

    /**
     * Test level array for availability of port or side requests
     */
    boolean anyLevelHas(int flag) {
        HLevelIterator itLevels = levelIterator();
        while (itLevels.hasNext()) {
            HLevel level = itLevels.next();
            // Each level is refreshed before its flag is read. The scan stops at the first match,
            // so later levels are not refreshed.
            level.refresh();
            if (level.getSideFlag(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the bounding box of all nodes, or null if there are none
     */
    IlvRect computeNodeBounds() {
        HNodeIterator enum1 = nodeIterator();
        IlvRect rect = new IlvRect();
        IlvRect sum = null;
        boolean active = false;
        while (enum1.hasNext()) {
            HNode node = (HNode)enum1.next();
            rect.x = node.getX();
            rect.y = node.getY();
            rect.width = node.getWidth();
            rect.height = node.getHeight();
            if (active) {
                sum.add(rect);
            } else {
                // The first rectangle becomes the sum, and a new scratch rectangle is allocated so
                // later nodes do not overwrite it. With no nodes the result is null.
                sum = rect;
                rect = new IlvRect();
                active = true;
            }
        }
        return sum;
    }

    /**
     * Computes the geometric center of regular nodes (no port nodes or link
     * nodes)
     * 
     * @param coord
     *            Computed center of graph
     */
    void computeCenter(float[] coord) {
        int count = 0;
        double[] total = new double[2];
        total[0] = 0;
        total[1] = 0;
        HNodeIterator itNodes = nodeIterator();
        while (itNodes.hasNext()) {
            HNode node = (HNode)itNodes.next();
            // Link nodes, port nodes and nodes with invalid positions do not count. With no
            // remaining nodes the center is (0, 0).
            if (node.hasLink() || node.isPositionInvalid()
                || node.hasPortNodes())
            {
                continue;
            }
            total[0] += node.getCenter(0);
            total[1] += node.getCenter(1);
            count++;
        }
        if (count > 0) {
            coord[0] = (float)(total[0] / count);
            coord[1] = (float)(total[1] / count);
        } else {
            coord[0] = 0f;
            coord[1] = 0f;
        }
    }

    /**
     * Translate all nodes, labels and swim lanes by (dx, dy)
     */
    void translate(float dx, float dy) {
        HNodeIterator hitr = nodeIterator();
        while (hitr.hasNext()) {
            HNode nd = (HNode)hitr.next();
            nd.moveBy(dx, dy, true);
            LabelingUtil.translateLabels(nd.getLabelIterator(), dx, dy);
        }

        // Node labels always move; link labels move only when a labeling utility exists.
        if (getLabelingUtil() != null) {
            HLinkIterator itLinks = linkIterator();
            while (itLinks.hasNext()) {
                HLink link = (HLink)itLinks.next();
                LabelingUtil.translateLabels(link.getLabelIterator(), dx, dy);
            }

            itLinks = intergraphLinkIterator();
            while (itLinks.hasNext()) {
                HLink link = (HLink)itLinks.next();
                LabelingUtil.translateLabels(link.getLabelIterator(), dx, dy);
            }
        }

        Enumeration enum1 = swimLaneEnumeration();
        while (enum1.hasMoreElements()) {
            HSwimLane lane = (HSwimLane)enum1.nextElement();
            lane.addToLowerCoords(dx, dy);
        }
    }

    // ---- special geometric computations ----

    /**
     * Mirrors the graph along the axes required by the margin mode
     */
    private void alignNodesInitially() {
        // Margin mode 0 mirrors axis 1, mode 2 mirrors axis 0, mode 3 mirrors both and mode 1
        // mirrors neither. Each mirrored axis adds two progress units.
        switch (getMarginMode()) {
        case 0:
            alignToAxis(1);
            break;

        case 2:
            alignToAxis(0);
            break;

        case 3:
            alignToAxis(0);
            alignToAxis(1);
            break;
         default:
             break;
        }
    }

    /**
     * Mirrors the representation nodes of child graphs along the axes required
     * by the margin mode
     */
    private void applyFinalMargins() {
        switch (getMarginMode()) {
        case 0:
            applyNodeMargins(1);
            break;

        case 2:
            applyNodeMargins(0);
            break;

        case 3:
            applyNodeMargins(0);
            applyNodeMargins(1);
            break;
         default:
             break;
        }
    }

    /**
     * Mirrors the representation nodes of child graphs along the given axis
     * 
     * @param axis
     *            Axis to mirror
     */
    private void applyNodeMargins(int axis) {

        HGraphIterator enumGraphs = graphIterator();
        while (enumGraphs.hasNext()) {
            HNode node = enumGraphs.next().getRepresentationNode();
            node.mirror(axis, false);
        }
    }

    /**
     * Mirrors nodes, link labels and swim lanes along the given axis
     * 
     * @param axis
     *            Axis to mirror
     */
    void alignToAxis(int axis) {
        HNodeIterator itNodes = nodeIterator();
        while (itNodes.hasNext()) {
            HNode node = (HNode)itNodes.next();
            node.mirror(axis, true);
        }
        if (getLabelingUtil() != null) {
            HLinkIterator itLinks = linkIterator();
            while (itLinks.hasNext()) {
                HLink link = (HLink)itLinks.next();
                LabelingUtil.setLabelSide(link.getLabelIterator(), axis);
            }
            itLinks = intergraphLinkIterator();
            while (itLinks.hasNext()) {
                HLink link = (HLink)itLinks.next();
                LabelingUtil.setLabelSide(link.getLabelIterator(), axis);
            }
        }
        percentController.addPoints(1);
        notifyStepPerformed();
        Enumeration itSwimLanes = swimLaneEnumeration();
        while (itSwimLanes.hasMoreElements()) {
            HSwimLane lane = (HSwimLane)itSwimLanes.nextElement();
            lane.reflectCoord(axis);
        }
        percentController.addPoints(1);
        notifyStepPerformed();
    }

    /**
     * Assigns final coordinates
     */
    void finalizeCoordinates() {
        percentController.startStep(percentages.stepPercentages[21], 3, false);
        // This is the same mirroring that loadGraphModel applied after loading, so the coordinates
        // computed in the mirrored frame are mirrored again before the final translation. The
        // center saved by loadNodes was taken before the first mirroring, so it is compared with a
        // center taken after this one.
        alignNodesInitially();
        // When any node had a movement constraint, no final translation is applied, so fixed
        // coordinates keep their values.
        if (!isIncrementalMovement()) {
            Point2D.Float location = layout.getExplicitPosition();
            // Check whether movement should be absolute
            if (location != null) {
                IlvRect box = computeNodeBounds();
                // Moves the bounding box of all nodes so that its top left corner lands on the
                // requested location.
                if (box != null) {
                    translate(location.x - box.x, location.y - box.y);
                }
            } else {
                if (isUseLinkPoints()) {
                    // restore the initial center of the nodes
                    float[] now = new float[2];
                    computeCenter(now);
                    // Restores the center of the regular nodes that was saved while loading. For
                    // example, saved (100, 50) and current (80, 70) translate everything by (20,
                    // -20).
                    translate(center[0] - now[0], center[1] - now[1]);
                } else {
                    // move the nodes to the origin
                    IlvRect box = computeNodeBounds();
                    if (box != null) {
                        translate(-box.x, -box.y);
                    }
                }
            }
        }
        percentController.addPoints(1);
        notifyStepPerformed();
    }

    // ---- accessors to relative positioning graph ----

    /**
     * Associates the representant graph node with node in the data structure
     * 
     * @param node
     *            Layout node used for computation and coordinate assignment
     * @param relposgraph
     *            Graph used for this level
     */
    void addRelPosNode(HNode node, HRPGraph relposgraph) {
        if (relPosNodes == null) {
            // The array is sized by the node count at the first call and indexed by node number,
            // so node numbers must stay below that count.
            relPosNodes = new HRPNode[getNumberOfNodes()];
        }
        HRPNode nd = new HRPNode(1);
        relposgraph.addNode(nd);
        relPosNodes[node.getNumID()] = nd;
    }

    /**
     * Returns the rel-pos-node representing the input node
     * 
     * @param node
     *            Node in input graph
     */
    HRPNode getRelPosNode(HNode node) {
        // Null before any rel-pos node was added or after clearRelPosNodes.
        if (relPosNodes == null) {
            return null;
        }
        return relPosNodes[node.getNumID()];
    }

    /**
     * Removes references between layout and positioning graph
     */
    void clearRelPosNodes() {
        HLevelIterator enum1 = levelIterator();
        while (enum1.hasNext()) {
            HLevel level = enum1.next();
            level.resetLinks();
        }
        relPosNodes = null;
    }

    // ---- swim lanes ----

    /**
     * Returns true if there are swim lanes registered with the graph
     */
    boolean hasSwimLanes() {
        return swimLane != null;
    }

    /**
     * Returns the number of swim lanes used
     */
    int getSwimLaneCount() {
        return swimLaneCount;
    }

    /**
     * Search through graph constraints and add swim lane definitions
     */
    void addSwimLaneConstraints() {
        Enumeration enum1 = getLayout().getConstraintManager().getConstraints();
        while (enum1.hasMoreElements()) {
            IlvHierarchicalConstraint constraint = (IlvHierarchicalConstraint)enum1
                .nextElement();
            if (!constraint.isActive()) {
                continue;
            }
            if (constraint instanceof IlvSwimLaneConstraint) {
                addSwimLane((IlvSwimLaneConstraint)constraint);
            }
        }
    }

    /**
     * Adds a new strip for the given set of nodes
     *
     * @param constraint
     *            Swim lane constraint object
     */
    void addSwimLane(IlvSwimLaneConstraint constraint) {
        // Empty groups create no lane. A node already in a lane keeps it, so the first constraint
        // listing a node wins.
        if (constraint.getGroup().size() == 0) {
            return;
        }
        swimLane = new HSwimLane(swimLane, constraint);
        swimLaneCount++;
        Enumeration enum1 = constraint.getGroup().elements();
        int assigned = 0;
        while (enum1.hasMoreElements()) {
            Object node = enum1.nextElement();
            HNode nd = findNode(node);
            if (nd != null && nd.getSwimLane() == null) {
                nd.setSwimLane(swimLane);
                assigned++;
            }
        }
        if (assigned == 0) {
            // A lane that received no node is dropped from the chain and from swimLaneCount.
            swimLane = swimLane.getParent();
            swimLaneCount--;
        }
    }

    /**
     * Adds a new swim lane without constraint
     *
     * @return New lane
     */
    HSwimLane pushSwimLane() {
        swimLane = new HSwimLane(swimLane, null);
        swimLaneCount++;
        return swimLane;
    }

    /**
     * Returns an enumeration over swim lanes
     */
    Enumeration swimLaneEnumeration() {
        return new Enumeration() {
            // Lanes are enumerated newest first, following the parent chain.
            HSwimLane current = swimLane;

            public boolean hasMoreElements() {
                return current != null;
            }

            public Object nextElement() {
                HSwimLane result = current;
                current = current.getParent();
                return result;
            }
        };
    }

    /**
     * Sort swim lanes according to their order, not order in which they have
     * been added to the graph
     *
     * @return Sorted array
     */
    HSwimLane[] sortedSwimLanes() {
        final int count = getSwimLaneCount();
        final HSwimLane[] sorted = new HSwimLane[count];
        int current = 0;
        Enumeration enum1 = swimLaneEnumeration();
        while (enum1.hasMoreElements()) {
            sorted[current++] = (HSwimLane)enum1.nextElement();
        }
        new QuickSort() {
            @Override
            protected int compare(int i, int k) {
                // Sorted by lane index ascending, not by the order in which lanes were added. The
                // count must equal the number of lanes in the chain.
                return sorted[i].getLaneIndex() - sorted[k].getLaneIndex();
            }

            @Override
            protected void swap(int i, int k) {
                HSwimLane node = sorted[i];
                sorted[i] = sorted[k];
                sorted[k] = node;
            }
        }.sort(0, count - 1);
        return sorted;
    }

    /**
     * Swaps the node arrays of all levels
     */
    void fitLevelsToLanes() {
        HLevelIterator itLevels = levelIterator();
        while (itLevels.hasNext()) {
            HLevel level = itLevels.next();
            level.swapNodeArrays();
        }
    }

    /**
     * Sets the extent of all swim lanes along the margin axis to the range
     * covered by the nodes assigned to levels and swim lanes
     */
    void updateSwimLaneBounds() {
        if (!hasSwimLanes()) {
            return;
        }
        int marginAxis = getMarginAxis();
        float threshold = -Float.MAX_VALUE;
        float extent = Float.MAX_VALUE;

        HNodeIterator enumNodes = nodeIterator();
        while (enumNodes.hasNext()) {
            HNode node = (HNode)enumNodes.next();
            if (node.isPositionInvalid() || node.getLevel() == null
                || node.getSwimLane() == null)
            {
                continue;
            }
            // All lanes get the same range on the margin axis, covering only nodes that have a
            // level and a lane. For example, nodes at 10 (size 20) and 50 (size 30) give lower 10
            // and size 70.
            float possible = node.getCoordinate(marginAxis);
            if (possible < extent) {
                extent = possible;
            }
            possible += node.getSize(marginAxis);
            if (possible > threshold) {
                threshold = possible;
            }
        }
        Enumeration enumLanes = swimLaneEnumeration();
        while (enumLanes.hasMoreElements()) {
            HSwimLane lane = (HSwimLane)enumLanes.nextElement();
            lane.setLowerCoord(marginAxis, extent);
            lane.setSizeCoord(marginAxis, threshold - extent);
        }
    }

    // ---- layout parameters ----

    /**
     * Sets the margin mode
     */
    void setMarginMode(int mode) {
        marginMode = mode;
    }

    /**
     * Get margin mode
     */
    int getMarginMode() {
        return marginMode;
    }

    /**
     * Returns the axis opposite to the margin axis
     */
    int getOppositeMarginMode() {
        // Margin modes 0 and 2 give axis 1; modes 1 and 3 give axis 0.
        return (marginMode + 1) % 2;
    }

    /**
     * Returns the margin axis
     */
    int getMarginAxis() {
        return marginMode % 2;
    }

    /**
     * Returns the secondary mode
     */
    int getSecondaryMode() {
        return secondaryMode;
    }

    /**
     * Sets the secondary mode
     */
    void setSecondaryMode(int mode) {
        secondaryMode = mode;
    }

    /**
     * Sets the segment style
     * 
     * @param style
     *            New style
     */
    void setSegmentStyle(int style) {
        segmentStyle = style;
    }

    /**
     * Returns the current segment style
     * 
     * @return Current segment style
     */
    int getSegmentStyle() {
        return segmentStyle;
    }

    /**
     * Returns the connector utility class to assign connection points
     */
    CalcConnectors getConnectors() {
        return connectors;
    }

    /**
     * Sets the link style
     * 
     * @param style
     *            New link style
     */
    void setLinkStyle(int style) {
        linkStyle = style;
    }

    /**
     * Returns the current link style
     * 
     * @return Current link style
     */
    int getLinkStyle() {
        return linkStyle;
    }

    /**
     * Sets the mode of the path points
     * 
     * @param useIt
     *            Determines how path points are handled
     */
    void setUseLinkPoints(boolean useIt) {
        useLinkPoints = useIt;
    }

    /**
     * Returns the mode of the path points
     * 
     * @return Mode of path points
     */
    boolean isUseLinkPoints() {
        return useLinkPoints;
    }

    /**
     * Sets the mode of handling valid coordinates
     * 
     * @param keepPositions
     *            Determines how nodes are positioned
     */
    void setPreservePositions(boolean keepPositions) {
        preservePositions = keepPositions;
    }

    /**
     * Returns the mode of handling valid coordinates
     * 
     * @return Whether positions are preserved
     */
    boolean isPreservePositions() {
        return preservePositions;
    }

    /**
     * Sets the mode of allowing for port relocation
     * 
     * @param keepRelative
     *            Whether ports are fixed
     */
    void setFixedPorts(boolean keepRelative) {
        fixedPorts = keepRelative;
    }

    /**
     * Returns the mode of port relocation
     * 
     * @return Mode of port relocation
     */
    boolean isFixedPorts() {
        return fixedPorts;
    }

    /**
     * Sets the reversal mode
     * 
     * @param isReverse
     *            Whether the graph has reversed layout direction
     */
    void setReversed(boolean isReverse) {
        reversed = isReverse;
    }

    /**
     * Returns the reversal mode
     * 
     * @return Whether the graph has reversed layout direction
     */
    boolean isReversed() {
        return reversed;
    }

    /**
     * Returns whether this graph is incrementally moved
     * 
     * @return True if at least one node is fixed in any direction
     */
    boolean isIncrementalMovement() {
        return incrementalMovement;
    }

    /**
     * Returns true if graph has spline links
     */
    boolean hasSplineLinks() {
        return hasSplineLinks;
    }

    /**
     * Indicates whether some links have a port index at an end
     * 
     * @return True if some links have a port index
     */
    boolean hasLeftPortLinks() {
        return flags.leftPortLinks;
    }

    /**
     * Indicates whether some links have a port side at an end
     * 
     * @return True if some links have a port side
     */
    boolean hasRightPortLinks() {
        return flags.rightPortLinks;
    }

    /**
     * Indicates whether any of the links have port settings
     * 
     * @return True if some links have port indices or sides
     */
    boolean hasPortLinks() {
        return hasRightPortLinks() || hasLeftPortLinks();
    }

    /**
     * Indicates whether graph has links with fixed endpoints
     * 
     * @return True if some links have fixed endpoints
     */
    boolean hasSpecialLinks() {
        return hasSpecialLinks;
    }

    // ---- user adjustable geometric parameters ----

    /**
     * Sets horizontal or vertical level spacing
     * 
     * @param axis
     *            Axis of parameter
     * @param extent
     *            New spacing
     */
    void setLevelSpacing(int axis, float extent) {
        // Non-positive spacing is clamped to 1e-8. The axis is taken modulo 2, so axis 2 maps to
        // 0.
        if (extent <= 0) {
            extent = 1e-8f;
        }
        levelSpacing[axis % 2] = extent;
    }

    /**
     * Returns horizontal or vertical level spacing
     * 
     * @param axis
     *            Axis of parameter
     * @return Spacing
     */
    float getLevelSpacing(int axis) {
        return levelSpacing[axis % 2];
    }

    /**
     * Sets horizontal or vertical space associated with each node
     * 
     * @param axis
     *            Axis of parameter
     * @param space
     *            New node space
     */
    void setNodeSpacing(int axis, float space) {
        if (space <= 0) {
            space = 1e-8f;
        }
        nodeSpacing[axis % 2] = space;
    }

    /**
     * Returns horizontal or vertical space associated with each node
     * 
     * @param axis
     *            Axis of parameter
     * @return Node space
     */
    float getNodeSpacing(int axis) {
        return nodeSpacing[axis % 2];
    }

    /**
     * Sets horizontal or vertical link spacing
     * 
     * @param axis
     *            Axis of parameter
     * @param distance
     *            Link spacing
     */
    void setLinkSpacing(int axis, float distance) {
        if (distance <= 0) {
            distance = 1e-8f;
        }
        linkSpacing[axis % 2] = distance;
    }

    /**
     * Returns horizontal or vertical link spacing
     * 
     * @param axis
     *            Axis of parameter
     * @return Link spacing
     */
    float getLinkSpacing(int axis) {
        return linkSpacing[axis % 2];
    }

    /**
     * Sets horizontal or vertical port offset
     * 
     * @param axis
     *            Axis of parameter
     * @param offset
     *            New offset value
     */
    void setPortOffset(int axis, float offset) {
        // Unlike the spacings, port offsets are neither clamped nor taken modulo 2.
        portOffsets[axis] = offset;
    }

    /**
     * Returns horizontal or vertical port offset
     * 
     * @param axis
     *            Axis of parameter
     * @return Port offset
     */
    float getPortOffset(int axis) {
        return portOffsets[axis];
    }

    /**
     * Calculates separation value between nodes on same level
     * 
     * @param axis
     *            Axis of parameter
     * @return Separation value
     */
    float computeSeparation(int axis, HNode node1, HNode node2) {
        // Two link nodes keep the given order; otherwise the node with the smaller position in the
        // level comes first. The first node's outer length and the second's outer margin are then
        // subtracted.
        if (node1.hasLink() && node2.hasLink()) {
            // keep order for two link nodes
        } else {
            // node with smaller position comes first
            if (node1.getPositionInLevel() > node2.getPositionInLevel()) {
                HNode swap = node1;
                node1 = node2;
                node2 = swap;
            }
        }
        float spacing = computeNodeSpacing(axis, node1, node2);
        spacing = spacing - node1.getOuterLength(axis)
                  - node2.getOuterMargin(axis);
        return spacing;
    }

    /**
     * Calculates separation value between two consecutive nodes in level
     * arrangement
     * 
     * @param axis
     *            Axis of parameter
     * @param node1
     *            Input node
     * @param node2
     *            Output node
     * @return Spacing between nodes
     */
    float computeNodeSpacing(int axis, HNode node1, HNode node2) {
        float spacing;
        // A node in a swim lane next to a node without one needs no spacing.
        if ((node1.getSwimLane() == null) != (node2.getSwimLane() == null)) {
            // nodes in swim lane not aligned with unassigned nodes
            spacing = 0f;
        } else if (node1.hasLink()) {
            if (node2.hasLink()) {
                // For example, link spacing 5, port offset 0 and link widths 2 and 4 give 5 + 0 +
                // 3 = 8.
                spacing = getLinkSpacing(axis) + getPortOffset(axis) + 0.5f
                          * (node1.getLink().getSpacing()
                             + node2.getLink().getSpacing());
            } else if (node2.hasPortNodes()) {
                spacing = 0.5f * node1.getLink().getSpacing()
                          + getPortOffset(axis);
            } else {
                spacing = getNodeSpacing(axis) + getPortOffset(axis) + 0.5f
                          * node1.getLink().getSpacing();
            }
        } else if (node1.hasPortNodes()) {
            if (node2.hasLink()) {
                spacing = 0.5f * node2.getLink().getSpacing()
                          + getPortOffset(axis);
            } else if (node2.hasPortNodes()) {
                spacing = getPortOffset(axis);
            } else {
                if (node1 == node2.getOutNode() || node1 == node2.getInNode())
                {
                    spacing = getNodeSpacing(axis) - getLinkSpacing(axis);
                } else {
                    spacing = getNodeSpacing(axis) - getLinkSpacing(axis)
                              + getPortOffset(axis);
                }
            }
        } else {
            if (node2.hasLink()) {
                spacing = getNodeSpacing(axis) + getPortOffset(axis) + 0.5f
                          * node2.getLink().getSpacing();
            } else if (node2.hasPortNodes()) {
                if (node2 == node1.getOutNode() || node2 == node1.getInNode()) {
                    spacing = getNodeSpacing(axis) - getLinkSpacing(axis);
                } else {
                    spacing = getNodeSpacing(axis) - getLinkSpacing(axis)
                              + getPortOffset(axis);
                }
            } else {
                spacing = getLevelSpacing(axis) + getPortOffset(axis);
            }
        }
        // Negative results are clamped. For example, node spacing 15 minus link spacing 20 gives
        // 0.
        if (spacing < 0) {
            spacing = 0f;
        }
        return spacing;
    }

    /**
     * Computes needed separation between two segments
     * 
     * @param axis
     *            Axis of parameter
     * @param output
     *            Output segment
     * @param input
     *            Input segment
     * @return Spacing between segments
     */
    float computeSegmentSpacing(int axis, HSegment output, HSegment input) {
        return getLinkSpacing(axis) + getPortOffset(axis) + 0.5f
               * (output.getLink().getSpacing() + input.getLink().getSpacing());
    }

    /**
     * Computes separation between segment and node
     * 
     * @param axis
     *            Axis of parameter
     * @param segment
     *            Output segment
     * @param node
     *            Input node
     * @return Spacing between node and segment
     */
    float computeSegmentNodeSpacing(int axis,
                                    HSegment segment,
                                    HNode node)
    {
        float spacing = getNodeSpacing(axis) + getPortOffset(axis) + 0.5f
                        * segment.getLink().getSpacing();
        // Only nodes without a child graph subtract a margin: the outer margin when the segment
        // starts before the node's middle, the outer length otherwise.
        if(node.getRepresentationGraph() == null) {
            float borderTarget = node.getCoordinate(axis) + 0.5f * node.getSize(axis);
            if(segment.getSourceCoordinate(axis) < borderTarget) {
             spacing -= node.getOuterMargin(axis);
            } else {
             spacing -= node.getOuterLength(axis);
            }
        }
        return spacing;
    }

    // ---- technical layout parameters ----

    /**
     * Checks if a bypass of an hierarchical levels is needed
     * 
     * @return True if bypass is needed
     */
    boolean isBypassNeeded() {
        return bypassNeeded;
    }

    /**
     * Marks that bypass of an hierarchical levels is needed
     */
    void requireBypass() {
        bypassNeeded = true;
    }

    /**
     * Checks if a reverse bypass is needed
     * 
     * @return True if reverse bypass is needed
     */
    boolean isReverseBypassNeeded() {
        return reverseBypassNeeded;
    }

    /**
     * Marks that a reverse bypass is needed, which also requires a bypass
     */
    void requireReverseBypass() {
        reverseBypassNeeded = true;
        bypassNeeded = true;
    }

    /**
     * Checks if a cross bypass is needed
     * 
     * @return True if cross bypass is needed
     */
    boolean isCrossBypassNeeded() {
        return crossBypassNeeded;
    }

    /**
     * Marks that a cross bypass is needed
     */
    void requireCrossBypass() {
        crossBypassNeeded = true;
    }

    /**
     * Returns the maximum link priority of this graph
     */
    float getMaxLinkPriority() {
        return maxLinkPriority;
    }

    /**
     * Returns true if some link has a priority higher than the default
     */
    boolean isWeighted() {
        return maxLinkPriority > 1f;
    }

    /**
     * Makes each segment run from the lower level index to the higher one,
     * reversing the segments that run the other way
     */
    void checkOrientations() {
        HSegmentIterator it = combinedSegmentIterator();
        while (it.hasNext()) {
            HSegment segment = it.next();
            if (segment.getLevelSpan() < 0) {
                segment.reverse();
            }
        }
    }

    /**
     * Sets the pending shift of the graph on the given axis
     */
    void setOffset(int axis, float offset) {
        offsets[axis] = offset;
    }

    /**
     * Refreshes the levels of this graph
     */
    void refreshLevels() {
        HLevelIterator it = levelIterator();
        while (it.hasNext()) {
            it.next().refresh();
        }
    }

    /**
     * Returns percent of complete percentage controller
     */
    PercCompleteController getProgress() {
        return percentController;
    }

    /**
     * Returns layout parameter table used for determining progress of command
     * phases
     */
    HPercentages getPercentages() {
        return percentages;
    }

    // ---- misc ----

    public HGraph getOwnerGraph() {
        return (HGraph)getOwner();
    }

    /**
     * Provides the id of the graph
     * 
     * @return The id of the graph
     */
    public int getNumID() {
        return numID;
    }

    /**
     * Sets the id of the graph
     * 
     * @param val
     *            The id of the graph
     */
    public void setNumID(int val) {
        numID = val;
    }

    /**
     * Returns the ID of a graph based on the graph structure
     * 
     * @return System-wide valid ID
     */
    public String getNestedID() {
        if (getOwnerGraph() == null) {
            // Nested ids chain the numbers from the root down, for example "0.2.5".
            return "" + getNumID();
        } else {
            String prevID = getOwnerGraph().getNestedID();
            return prevID + "." + getNumID();
        }
    }

    // ---- iterator classes ----

    static class NodeIterator extends HTBaseNodeIterator implements
                                                        HNodeIterator {

        NodeIterator(HGraph target) {
            super(target, false);
        }

        public void init(HNode start) {
            super.init(start);
        }

        public HNode next() {
            return (HNode)nextObject();
        }
    }

    static class SegIter extends HTBaseEdgeIterator implements
                                                   HSegmentIterator {
        SegIter(HGraph target) {
            super(target, false);
        }

        public HSegment next() {
            return (HSegment)nextObject();
        }
    }

    static class ISegIter extends HTCBaseIGEdgeIterator implements
                                                       HSegmentIterator {
        ISegIter(HGraph target) {
            super(target, false);
        }

        public HSegment next() {
            return (HSegment)nextObject();
        }
    }

    static class GraphIterator extends HTCBaseChildGraphIterator implements
                                                                HGraphIterator {

        GraphIterator(HGraph target) {
            super(target, false);
        }

        public void init(HGraph target) {
            super.init(target);
        }

        public HGraph next() {
            return (HGraph)nextObject();
        }
    }

    /**
     * One instance is shared by a root graph and all its child graphs through initialize.
     */
    class Flags {

        boolean mixedPorts = false;

        boolean leftPortLinks = false;

        boolean rightPortLinks = false;
    }
}
