/*
 * Builds a flat, detached copy of a nested graph model and serves that copy through the
 * IlvGraphModel interface. collectData walks the given model and every nested subgraph reached
 * through the root model. It turns each node and link into a NodeData or LinkData record that
 * keeps the original object, its owning model, its parent record and its geometry, converted out
 * of view coordinates when the coordinates mode is not 2. The enumeration methods walk chains of
 * these records, and the copy exposes no subgraphs or intergraph links of its own. Property access
 * and link reshaping are forwarded to each record's owner model, while node moves and whole-graph
 * moves are rejected. collectData has to run before queries, since until then the chains are empty
 * and originalModel is null.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvSplineLinkFilter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Internal class to hold data for model getters.
 */
public final class SubgraphData extends IlvGraphModel {
    /**
     * The model passed to collectData; it receives graph-level properties and is the fallback for
     * objects that are not records.
     */
    private IlvGraphModel originalModel;

    /**
     * Root of originalModel's nesting, used to resolve each subgraph object to its own graph model
     * during the recursive walks.
     */
    private IlvGraphModel rootModel;

    /**
     * Sentinel record that parents the top-level nodes; it has no original or owner, so property
     * calls on it fail, and getNodes skips it.
     */
    private NodeData rootNode = new NodeData();

    /**
     * Tail of the node chain linked through previousNode; it starts at rootNode, so the chain
     * always ends with rootNode and then null.
     */
    private NodeData lastNode = rootNode;

    /**
     * Tail of the link chain linked through previousLink; null until the first link is added.
     */
    private LinkData lastLink;

    private int nodeCount = 0;

    private int linkCount = 0;

    /**
     * Stays 2 unless the collected model is an IlvGrapherAdapter; any other value sends boxes,
     * points, widths and offsets through the inverse of referenceTransformer.
     */
    private int coordinatesMode = 2;

    /**
     * Taken from originalModel while its view coordinates are enabled, and read only when
     * coordinatesMode is not 2.
     */
    private IlvTransformer referenceTransformer;

    /**
     * Read by isFixedLink: while true, every link that is not intergraph is reported fixed.
     */
    private boolean normalLinksFixed = true;

    public SubgraphData() {}

    public void setNormalLinksFixed(boolean flag) {
        normalLinksFixed = flag;
    }

    public IlvGraphModel getOriginalModel() {
        return originalModel;
    }

    /**
     * Has no effect; collected records stay in place.
     */
    public void clean() {}

    /**
     * Order matters here: view coordinates are enabled on the whole tree before any geometry is
     * read and restored afterward. Nodes are collected before links because links find their end
     * records in the table that addNodes fills.
     */
    public void collectData(IlvGraphModel ilvgraphmodel) {
        if(ilvgraphmodel instanceof IlvGrapherAdapter) {
            coordinatesMode = ((IlvGrapherAdapter) ilvgraphmodel).getCoordinatesMode();
        }
        originalModel = ilvgraphmodel;
        rootModel = LayoutUtil.getRootModel(ilvgraphmodel);

        // Maps each original node or subgraph object to its record, across all nesting levels, for
        // the length of this call only.
        Hashtable hashtable = new Hashtable(500);
        enableViewCoordinates(ilvgraphmodel);
        addNodes(ilvgraphmodel, rootNode, hashtable);
        addLinks(ilvgraphmodel, rootNode, hashtable);
        restoreViewCoordinates(ilvgraphmodel);
        hashtable = null;
    }

    /**
     * Records every node of the model under the given parent, then recurses into each subgraph
     * with that subgraph's own record as parent, so nested contents hang below the record of the
     * node that stands for the subgraph.
     */
    private void addNodes(IlvGraphModel ilvgraphmodel, NodeData nodedata, Hashtable hashtable) {
        for(Enumeration enumeration = ilvgraphmodel.getNodes(); enumeration.hasMoreElements();) {
            Object obj = enumeration.nextElement();
            NodeData nodedata1 = addNode(obj, nodedata);
            nodedata1.box = ilvgraphmodel.boundingBox(obj);
            nodedata1.ownerModel = ilvgraphmodel;
            convertNodeBox(nodedata1);
            hashtable.put(obj, nodedata1);
        }

        // Subgraphs are looked up only after all nodes of this level are recorded, because the
        // record of the subgraph object itself comes from the first loop.
        for(Enumeration enumeration1 = ilvgraphmodel.getSubgraphs(); enumeration1.hasMoreElements();) {
            Object obj1 = enumeration1.nextElement();
            NodeData nodedata2 = (NodeData) hashtable.get(obj1);
            addNodes(rootModel.getGraphModel(obj1), nodedata2, hashtable);
        }
    }

    /**
     * Mirrors addNodes: normal links, then intergraph links, then recursion into subgraphs, with
     * each link parented to the record of the graph whose model returned it.
     */
    private void addLinks(IlvGraphModel ilvgraphmodel, NodeData nodedata,
            Hashtable hashtable) {
        for(Enumeration e = ilvgraphmodel.getLinks(); e.hasMoreElements();) {
            Object obj = e.nextElement();
            NodeData from = (NodeData) hashtable.get(ilvgraphmodel.getFrom(obj));
            NodeData to = (NodeData) hashtable.get(ilvgraphmodel.getTo(obj));

            // A link with an end that is not in the table gets no record and is not counted.
            if(from != null && to != null) {
                LinkData linkData = addLink(obj, ilvgraphmodel.getLinkPoints(obj), ilvgraphmodel
                        .getLinkWidth(obj), false, nodedata, from, to);
                linkData.box = ilvgraphmodel.boundingBox(obj);
                convertLinkGeometry(linkData);
                linkData.ownerModel = ilvgraphmodel;
            }
        }

        for(Enumeration enumeration = ilvgraphmodel.getInterGraphLinks(); enumeration
                .hasMoreElements();) {
            Object obj = enumeration.nextElement();
            NodeData from = (NodeData) hashtable.get(ilvgraphmodel.getFrom(obj));
            NodeData to = (NodeData) hashtable.get(ilvgraphmodel.getTo(obj));

            if(from != null && to != null) {
                // Passing true marks the record as intergraph, which isFixedLink uses to leave it
                // free.
                LinkData linkData = addLink(obj, ilvgraphmodel.getLinkPoints(obj), ilvgraphmodel
                        .getLinkWidth(obj), true, nodedata, from, to);
                linkData.box = ilvgraphmodel.boundingBox(obj);
                convertLinkGeometry(linkData);
                linkData.ownerModel = ilvgraphmodel;
            }
        }

        for(Enumeration enumeration1 = ilvgraphmodel.getSubgraphs(); enumeration1.hasMoreElements();) {
            Object obj1 = enumeration1.nextElement();
            NodeData nodedata3 = (NodeData) hashtable.get(obj1);
            addLinks(rootModel.getGraphModel(obj1), nodedata3, hashtable);
        }
    }

    /**
     * Prepends the new record to the parent's child list, so getChildren yields children in
     * reverse insertion order, and appends it to the global chain. Example: adding A then B under
     * rootNode gives rootNode.firstChild = B, B.nextSibling = A, and the chain B, A, rootNode.
     */
    private NodeData addNode(Object obj, NodeData nodedata) {
        NodeData nodedata1 = new NodeData();
        nodedata1.previousNode = lastNode;
        nodedata1.original = obj;
        nodedata1.parent = nodedata;
        nodedata1.nextSibling = nodedata.firstChild;
        nodedata.firstChild = nodedata1;
        lastNode = nodedata1;
        nodeCount++;
        return nodedata1;
    }

    /**
     * Prepends the record to the out-list of from and the in-list of to and bumps both counts; for
     * a self-loop, where from equals to, the record lands in both lists of the same node.
     */
    private LinkData addLink(Object obj, IlvPoint[] points, float linkWidth, boolean interGraph,
            NodeData nodedata, NodeData from, NodeData to) {
        LinkData linkdata = new LinkData();
        linkdata.previousLink = lastLink;
        linkdata.original = obj;
        linkdata.points = points;
        linkdata.width = linkWidth;
        linkdata.interGraph = interGraph;
        linkdata.parent = nodedata;
        linkdata.fromNode = from;
        linkdata.toNode = to;
        linkdata.nextOutLink = from.firstOutLink;
        linkdata.nextInLink = to.firstInLink;
        from.firstOutLink = linkdata;
        from.outLinkCount++;
        to.firstInLink = linkdata;
        to.inLinkCount++;
        lastLink = linkdata;
        linkCount++;
        return linkdata;
    }

    /**
     * Recursively enables view coordinates on each IlvGrapherAdapter in the tree, passing
     * originalModel as reference; only the top model supplies referenceTransformer.
     */
    private void enableViewCoordinates(IlvGraphModel ilvgraphmodel) {
        if(ilvgraphmodel == null) {
            return;
        }
        if(ilvgraphmodel instanceof IlvGrapherAdapter) {
            IlvGrapherAdapter grapherAdapter = (IlvGrapherAdapter) ilvgraphmodel;
            grapherAdapter.saveAndEnableViewCoordinates((IlvGrapherAdapter) originalModel);

            if(ilvgraphmodel == originalModel) {
                referenceTransformer = grapherAdapter.getReferenceTransformer();
            }
        }

        // The loop body is empty: each step of the update clause recurses into the next subgraph's
        // model.
        for(Enumeration enumeration = ilvgraphmodel.getSubgraphs(); enumeration.hasMoreElements(); enableViewCoordinates(rootModel
                .getGraphModel(enumeration.nextElement()))) {
            ;
        }
    }

    /**
     * Undoes enableViewCoordinates over the same tree walk, so each adapter touched there is
     * restored.
     */
    private void restoreViewCoordinates(IlvGraphModel ilvgraphmodel) {
        if(ilvgraphmodel == null) {
            return;
        }
        if(ilvgraphmodel instanceof IlvGrapherAdapter) {
            ((IlvGrapherAdapter) ilvgraphmodel).restoreAndDisableViewCoordinates();
        }

        Enumeration enumeration = ilvgraphmodel.getSubgraphs();

        while(enumeration.hasMoreElements()) {
            restoreViewCoordinates(rootModel.getGraphModel(enumeration.nextElement()));
        }
    }

    private void convertNodeBox(NodeData nodedata) {
        convertCoordinateSystem(nodedata.box);
    }

    /**
     * Converts in place with the inverse reference transformer; in mode 2 the rectangle is left
     * unchanged.
     */
    public void convertCoordinateSystem(IlvRect ilvrect) {
        if(coordinatesMode != 2) {
            referenceTransformer.inverse(ilvrect);
        }
    }

    /**
     * Besides the box and points, the width is divided by the zoom factor: width 4 under zoom 2
     * becomes 2. A zero zoom factor is reported through LogResUtil instead of being used as a
     * divisor.
     */
    private void convertLinkGeometry(LinkData linkdata) {
        if(coordinatesMode != 2) {
            referenceTransformer.inverse(linkdata.box);

            for(int i = 0; i < linkdata.points.length; i++) {
                referenceTransformer.inverse(linkdata.points[i]);
            }

            double d = referenceTransformer.zoomFactor();

            if(d == 0.0D) {
                LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
                        "graphlayout.expert.message.6085E");
            }
            linkdata.width = (float) (linkdata.width / d);
        }
    }

    /**
     * Returns node box.
     */
    public IlvRect getNodeBox(IlvNodeBoxInterface ilvnodeboxinterface, Object obj) {
        // For a record, the box provider sees the original object in its owner model with view
        // coordinates briefly enabled, and the result is then converted like collected boxes; any
        // other object is passed with originalModel unchanged.
        Object obj1 = getOriginal(obj);

        if(obj1 != null) {
            IlvGraphModel ilvgraphmodel = getOriginalGraphModel(obj);
            if(ilvgraphmodel instanceof IlvGrapherAdapter) {
                ((IlvGrapherAdapter) ilvgraphmodel)
                        .saveAndEnableViewCoordinates((IlvGrapherAdapter) originalModel);
            }
            IlvRect ilvrect = ilvnodeboxinterface.getBox(ilvgraphmodel, obj1);
            if(ilvgraphmodel instanceof IlvGrapherAdapter) {
                ((IlvGrapherAdapter) ilvgraphmodel).restoreAndDisableViewCoordinates();
            }
            convertCoordinateSystem(ilvrect);
            return ilvrect;
        } else {
            return ilvnodeboxinterface.getBox(originalModel, obj);
        }
    }

    /**
     * Returns the tangential offset.
     */
    public float getTangentialOffset(IlvLinkConnectionBoxInterface ilvlinkconnectionboxinterface,
            Object obj, int i) {
        // When the mode is not 2, offsets for side values 4 and 8 are scaled along x and all other
        // values along y, through the inverse reference transformer; objects that are not records
        // go straight to originalModel.
        Object obj1 = getOriginal(obj);

        if(obj1 != null) {
            IlvGraphModel ilvgraphmodel = getOriginalGraphModel(obj);

            if(ilvgraphmodel instanceof IlvGrapherAdapter) {
                ((IlvGrapherAdapter) ilvgraphmodel)
                        .saveAndEnableViewCoordinates((IlvGrapherAdapter) originalModel);
            }
            float f = ilvlinkconnectionboxinterface.getTangentialOffset(ilvgraphmodel, obj1, i);

            if(ilvgraphmodel instanceof IlvGrapherAdapter) {
                ((IlvGrapherAdapter) ilvgraphmodel).restoreAndDisableViewCoordinates();
            }

            if(coordinatesMode != 2) {
                switch(i) {
                case 4:
                case 8:
                    return transformOffsetX(referenceTransformer, f);

                default:
                    return transformOffsetY(referenceTransformer, f);
                }
            } else {
                return f;
            }
        } else {
            return ilvlinkconnectionboxinterface.getTangentialOffset(originalModel, obj, i);
        }
    }

    /**
     * Applies the x diagonal entry of the inverse transform to f: f/x11 for a pure scale,
     * otherwise f·x22/det. Example: a scale with x11 = 2 turns f = 6 into 3. A determinant no
     * larger in magnitude than Double.MIN_VALUE yields 0.
     */
    private float transformOffsetX(IlvTransformer ilvtransformer, float f) {
        double d = ilvtransformer.getDeterminant();

        if(Math.abs(d) <= Double.MIN_VALUE) {
            return 0.0F;
        }
        if(ilvtransformer.isScale()) {
            return (float) (f / ilvtransformer.getx11());
        } else {
            return (float) (f * ilvtransformer.getx22() / d);
        }
    }

    /**
     * Same as transformOffsetX but along y: f/x22 for a pure scale, otherwise f·x11/det, and 0
     * when the determinant is negligible.
     */
    private float transformOffsetY(IlvTransformer ilvtransformer, float f) {
        double d = ilvtransformer.getDeterminant();

        if(Math.abs(d) <= Double.MIN_VALUE) {
            return 0.0F;
        }
        if(ilvtransformer.isScale()) {
            return (float) (f / ilvtransformer.getx22());
        } else {
            return (float) (f * ilvtransformer.getx11() / d);
        }
    }

    /**
     * Nesting queries on the graph itself are unsupported on the flat copy and always throw.
     */
    @Override
    public IlvGraphModel getParentModel() {
        throw new RuntimeException("Not needed");
    }

    @Override
    protected IlvGraphModel createGraphModel(Object obj) {
        throw new RuntimeException("Not needed");
    }

    @Override
    public IlvTransformer getTransformer(IlvGraphModel ilvgraphmodel) {
        throw new RuntimeException("Not needed");
    }

    @Override
    public Enumeration getNodes() {
        return new Enumeration()
            {
                // Walks the chain backward from lastNode, hopping over rootNode. With nodes A then
                // B collected it yields B, then A. With none collected, lastNode is rootNode, so
                // the initializer moves straight to null and the enumeration is empty.
                NodeData nextNode = lastNode;

                {
                    if(nextNode == rootNode) {
                        nextNode = nextNode.previousNode;
                    }
                }

                public boolean hasMoreElements() {
                    return nextNode != null;
                }

                public Object nextElement() {
                    NodeData returnNode = nextNode;
                    nextNode = nextNode.previousNode;
                    if(nextNode == rootNode) {
                        nextNode = nextNode.previousNode;
                    }
                    return returnNode;
                }
            };
    }

    @Override
    public int getNodesCount() {
        return nodeCount;
    }

    @Override
    public Enumeration getLinks() {
        return new Enumeration()
            {
                // Yields links newest first along previousLink; the enumeration is empty while
                // lastLink is null.
                LinkData nextLink = lastLink;

                public boolean hasMoreElements() {
                    return nextLink != null;
                }

                public Object nextElement() {
                    LinkData returnLink = nextLink;
                    nextLink = nextLink.previousLink;
                    return returnLink;
                }
            };
    }

    @Override
    public int getLinksCount() {
        return linkCount;
    }

    /**
     * A link is fixed when normalLinksFixed is set and it is not intergraph, or when a nested
     * model rather than originalModel owns it. Only links of originalModel can be free, and among
     * those only intergraph ones unless normalLinksFixed is false.
     */
    public boolean isFixedLink(Object obj) {
        LinkData ld = (LinkData) obj;
        if(normalLinksFixed && !ld.interGraph) {
            return true;
        }
        if(ld.ownerModel != originalModel) {
            return true;
        }
        return false;
    }

    @Override
    public Enumeration getSubgraphs() {
        // The copy is flat: nesting is kept through parent records, reachable by getParent and
        // getChildren, not through subgraphs.
        return LayoutUtil.GetVoidEnumeration();
    }

    @Override
    public int getSubgraphsCount() {
        return 0;
    }

    @Override
    public Enumeration getInterGraphLinks() {
        return LayoutUtil.GetVoidEnumeration();
    }

    @Override
    public int getInterGraphLinksCount() {
        return 0;
    }

    @Override
    public Enumeration getLinksFrom(Object obj) {
        final NodeData node = (NodeData) obj;
        return new Enumeration()
            {
                // Follows the out-list built by addLink, most recently added link first.
                LinkData nextLink = node.firstOutLink;

                public boolean hasMoreElements() {
                    return nextLink != null;
                }

                public Object nextElement() {
                    LinkData returnLink = nextLink;
                    nextLink = nextLink.nextOutLink;
                    return returnLink;
                }
            };
    }

    @Override
    public int getLinksFromCount(Object obj) {
        return ((NodeData) obj).outLinkCount;
    }

    @Override
    public Enumeration getLinksTo(Object obj) {
        final NodeData node = (NodeData) obj;
        return new Enumeration()
            {
                // Follows the in-list built by addLink, most recently added link first.
                LinkData nextLink = node.firstInLink;

                public boolean hasMoreElements() {
                    return nextLink != null;
                }

                public Object nextElement() {
                    LinkData returnLink = nextLink;
                    nextLink = nextLink.nextInLink;
                    return returnLink;
                }
            };
    }

    @Override
    public int getLinksToCount(Object obj) {
        return ((NodeData) obj).inLinkCount;
    }

    @Override
    public Object getFrom(Object obj) {
        return ((LinkData) obj).fromNode;
    }

    @Override
    public Object getTo(Object obj) {
        return ((LinkData) obj).toNode;
    }

    /**
     * True when the graph record is a strict ancestor of the node record; top-level nodes have
     * rootNode as parent, so every collected node counts as inside rootNode.
     */
    public boolean nodeInsideGraph(Object obj, Object obj1) {
        return isAncestor((NodeData) obj, (NodeData) obj1);
    }

    /**
     * Climbs parent links. Because rootNode's parent is null, passing null as the graph matches
     * once the climb reaches rootNode. A node is never its own ancestor.
     */
    private boolean isAncestor(NodeData nodedata, NodeData nodedata1) {
        if(nodedata == null) {
            return false;
        }
        if(nodedata.parent == nodedata1) {
            return true;
        } else {
            return isAncestor(nodedata.parent, nodedata1);
        }
    }

    public boolean fromEndsInside(Object obj, Object obj1) {
        // Applies the ancestor test to the link's source end; toEndsInside applies it to the
        // target end.
        return isAncestor(((LinkData) obj).fromNode, (NodeData) obj1);
    }

    public boolean toEndsInside(Object obj, Object obj1) {
        return isAncestor(((LinkData) obj).toNode, (NodeData) obj1);
    }

    @Override
    public boolean isNode(Object obj) {
        return obj instanceof NodeData;
    }

    @Override
    public boolean isLink(Object obj) {
        return obj instanceof LinkData;
    }

    @Override
    public boolean isInterGraphLink(Object obj) {
        return false;
    }

    @Override
    public boolean isSubgraph(Object obj) {
        // Reported as an error through LogResUtil; the return below runs only if that call
        // returns.
        LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6058E");
        return false;
    }

    @Override
    public void setProperty(Object obj, String s, Object obj1) {
        // Node and link properties live on the original objects in their owner models; rootNode,
        // which has no owner, is refused.
        NodeOrLinkData nodeorlinkdata = (NodeOrLinkData) obj;
        if(nodeorlinkdata.ownerModel == null) {
            LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
                    "graphlayout.expert.message.6075E");
        }
        nodeorlinkdata.ownerModel.setProperty(nodeorlinkdata.original, s, obj1);
    }

    @Override
    public Object getProperty(Object obj, String s) {
        NodeOrLinkData nodeorlinkdata = (NodeOrLinkData) obj;
        if(nodeorlinkdata.ownerModel == null) {
            LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
                    "graphlayout.expert.message.6075E");
        }
        return nodeorlinkdata.ownerModel.getProperty(nodeorlinkdata.original, s);
    }

    @Override
    public void setProperty(String s, Object obj) {
        // Graph-level properties go to originalModel.
        originalModel.setProperty(s, obj);
    }

    @Override
    public Object getProperty(String s) {
        return originalModel.getProperty(s);
    }

    @Override
    public void moveNode(Object obj, float f, float f1, boolean flag) {
        // Nodes are never moved through the copy; the request is reported as an error.
        LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6086E");
    }

    @Override
    public IlvRect boundingBox(Object obj) {
        // Returns the stored, already converted rectangle itself rather than a new one.
        return ((NodeOrLinkData) obj).box;
    }

    @Override
    public void move(float f, float f1, boolean flag) {
        throw new RuntimeException("Link routing should not move the entire graph");
    }

    @Override
    public int getLinkPointsCount(Object obj) {
        LinkData linkdata = (LinkData) obj;
        // A record with no points counts as zero.
        return linkdata.points != null ? linkdata.points.length : 0;
    }

    @Override
    public IlvPoint getLinkPointAt(Object obj, int i) {
        return ((LinkData) obj).points[i];
    }

    @Override
    public IlvPoint[] getLinkPoints(Object obj) {
        return ((LinkData) obj).points;
    }

    @Override
    public void reshapeLink(Object obj, IlvPoint ilvpoint, IlvPoint[] ailvpoint, int i, int j,
            IlvPoint ilvpoint1, boolean flag) throws IlvInappropriateLinkException {
        LinkData lddata = (LinkData) obj;
        // The owner model is reshaped first, so if it throws IlvInappropriateLinkException the
        // local points stay as they were.
        lddata.ownerModel.reshapeLink(lddata.original, ilvpoint, ailvpoint, i, j, ilvpoint1, flag);
        IlvPoint oldPoints[] = lddata.points;
        // The new array holds j + 2 points: the new end points, or the old ones when null, around
        // j intermediate points copied from index i of ailvpoint. Example: i = 1 and j = 2 copy
        // ailvpoint[1] and ailvpoint[2] into points[1] and points[2] of a four-point array.
        lddata.points = new IlvPoint[j + 2];
        if(ilvpoint != null) {
            lddata.points[0] = new IlvPoint(ilvpoint);
        } else {
            lddata.points[0] = oldPoints[0];
        }
        if(ilvpoint1 != null) {
            lddata.points[j + 1] = new IlvPoint(ilvpoint1);
        } else {
            lddata.points[j + 1] = oldPoints[oldPoints.length - 1];
        }
        for(int index = 0; index < j; index++) {
            lddata.points[index + 1] = new IlvPoint(ailvpoint[i + index]);
        }
    }

    @Override
    public boolean isReshapeableLink(Object obj, boolean flag) {
        LinkData lddata = (LinkData) obj;
        // Reshape capabilities come from the owner model for the original link.
        return lddata.ownerModel.isReshapeableLink(lddata.original, flag);
    }

    @Override
    public boolean hasMoveableConnectionPoint(Object obj, boolean flag) {
        LinkData lddata = (LinkData) obj;
        return lddata.ownerModel.hasMoveableConnectionPoint(lddata.original, flag);
    }

    @Override
    public boolean hasPinnedConnectionPoint(Object obj, boolean flag) {
        LinkData lddata = (LinkData) obj;
        return lddata.ownerModel.hasPinnedConnectionPoint(lddata.original, flag);
    }

    @Override
    public float getLinkWidth(Object obj) {
        return ((LinkData) obj).width;
    }

    public boolean isSpline(Object obj, IlvSplineLinkFilter ilvsplinelinkfilter) {
        // The filter judges the original link, not its record.
        return ilvsplinelinkfilter.isSpline(((LinkData) obj).original);
    }

    public Object getOriginal(Object obj) {
        // Null for anything that is not a record, which makes getNodeBox and getTangentialOffset
        // fall back to originalModel.
        if(obj instanceof NodeOrLinkData) {
            return ((NodeOrLinkData) obj).original;
        } else {
            return null;
        }
    }

    public IlvGraphModel getOriginalGraphModel(Object obj) {
        // Objects that are not records are attributed to originalModel.
        if(obj instanceof NodeOrLinkData) {
            return ((NodeOrLinkData) obj).ownerModel;
        } else {
            return originalModel;
        }
    }

    public Object getParent(Object obj) {
        if(obj instanceof NodeOrLinkData) {
            return ((NodeOrLinkData) obj).parent;
        } else {
            return null;
        }
    }

    public Enumeration getChildren(Object obj) {
        // Lists a record's direct children, newest first, as linked by addNode.
        final NodeData node = (NodeData) obj;
        return new Enumeration()
            {
                NodeData nextNode = node.firstChild;

                public boolean hasMoreElements() {
                    return nextNode != null;
                }

                public Object nextElement() {
                    NodeData returnNode = nextNode;
                    nextNode = nextNode.nextSibling;
                    return returnNode;
                }

            };
    }

    /**
     * Shared part of both records: the record of the containing graph, the source object, the
     * model that holds it and the converted bounding box.
     */
    private static class NodeOrLinkData {
        NodeData parent;

        Object original;

        IlvGraphModel ownerModel;

        IlvRect box;

    }

    /**
     * Node record: previousNode builds the global chain, firstChild and nextSibling form the
     * nesting tree, and firstOutLink and firstInLink head the link lists whose lengths the counts
     * track.
     */
    private static final class NodeData extends NodeOrLinkData {
        NodeData previousNode;

        NodeData firstChild;

        NodeData nextSibling;

        LinkData firstOutLink;

        LinkData firstInLink;

        int outLinkCount;

        int inLinkCount;

        private NodeData() {
            outLinkCount = 0;
            inLinkCount = 0;
        }

    }

    /**
     * Link record: previousLink builds the global chain, nextOutLink and nextInLink thread the end
     * nodes' lists, and width and points hold the converted geometry.
     */
    private static final class LinkData extends NodeOrLinkData {
        LinkData previousLink;

        LinkData nextOutLink;

        LinkData nextInLink;

        NodeData fromNode;

        NodeData toNode;

        IlvPoint[] points;

        float width;

        boolean interGraph;

        private LinkData() {}

    }

}
