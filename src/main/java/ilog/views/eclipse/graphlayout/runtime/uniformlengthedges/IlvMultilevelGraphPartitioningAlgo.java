package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractGraph;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractGraphAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractLink;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractNode;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * An algorithm partitioning an abstract graph in different abstraction levels.
 * In order to do that, it creates a set of coarser graphs and keeps them in the
 * graphs list. For each graph, a new instance of
 * {@link ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvFMMAlgorithm.TopLevelAbstractGraphAdapter}
 * or {@link ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractGraphAdapter}
 * is added to the adapter list. The first graph of the list is the original
 * model as an IlvAbstractGraph object, which was created by this algorithm.
 */
final class IlvMultilevelGraphPartitioningAlgo {
    /**
     * Key of a temporary property on model nodes that maps each node to its abstract node while
     * links are being built. It is cleared at the end of populateAbstractGraph.
     */
    private static final String ABSTRACT_NODE_PROPERTY = "__abstractNode"; //$NON-NLS-1$

    public IlvMultilevelGraphPartitioningAlgo() {
        super();
    }

    /**
     * Runs the algorithm. The original graph model is converted into an
     * abstract graph, which is the first element of both lists. Coarser
     * graphs are then created repeatedly while the current graph has more
     * than 10 nodes. A coarser graph with fewer than 3 nodes or fewer than
     * 3 links is discarded and ends the process.
     *
     * @param gm graph data model.
     * @param absGraphs receives the {@link IlvAbstractGraph} of each level.
     * @param fmaLists receives the graph adapter of each level.
     */
    public void run(IlvGraphModel gm, ArrayList absGraphs, ArrayList fmaLists) {
        IlvAbstractGraph absGraph = new IlvAbstractGraph(gm);
        // feed the graph lists with the original graph.
        absGraphs.add(absGraph);
        // Only the top level gets an adapter that also holds the graph model; coarser levels get a
        // plain adapter. Entry i of both lists always describes the same level.
        fmaLists.add(new IlvFMMAlgorithm.TopLevelAbstractGraphAdapter(absGraph, gm));

        IlvGraphCoarseningAlgo coarseningAlgo = new IlvGraphCoarseningAlgo();
        // Must run before the loop, because the loop condition reads the node count of this graph.
        populateAbstractGraph(absGraph, gm);
        // A graph with 10 nodes or fewer is never coarsened, so both lists then hold the original
        // level only.
        while (absGraph.getNodesCount() > 10) {
            absGraph = coarseningAlgo.createCoarserGraph(absGraph, gm);
            // The rejected coarse graph goes into neither list, so the previously added level
            // stays the coarsest one.
            if (absGraph.getNodesCount() < 3 || absGraph.getLinksCount() < 3) {
                break;
            }
            absGraphs.add(absGraph);
            fmaLists.add(new IlvAbstractGraphAdapter(absGraph));
        }
    }

    /**
     * Populates an instance of {@link IlvAbstractGraph} with the content of an
     * instance of the {@link IlvGraphModel}. Once this method is called, the
     * resulting <code>IlvAbstractGraph</code> contains a node for each node of
     * the submitted <code>IlvGraphModel</code> and a link for each of its
     * links, except for self-loops and additional links between the same nodes.
     * @param absGraph A new abstract graph that has to be filled.
     * @param gm An initialized <code>IlvGraphModel</code>.
     */
    private void populateAbstractGraph(IlvAbstractGraph absGraph, IlvGraphModel gm) {
        for (Enumeration nodes = gm.getNodes(); nodes.hasMoreElements();) {
            Object node = nodes.nextElement();
            IlvSolarSystemNode newNode = new IlvSolarSystemNode(node, gm.boundingBox(node));
            // Lets the link loop find the abstract node of each end of a model link.
            gm.setProperty(node, ABSTRACT_NODE_PROPERTY, newNode);
            absGraph.addNode(newNode);
        }

        for (Enumeration links = gm.getLinks(); links.hasMoreElements();) {
            Object link = links.nextElement();
            Object from = gm.getFrom(link);
            Object to = gm.getTo(link);
            // Self-loops get no abstract link.
            if (from != to) {
                IlvAbstractNode fromAbstractNode = (IlvAbstractNode)gm.getProperty(from, ABSTRACT_NODE_PROPERTY);
                IlvAbstractNode toAbstractNode = (IlvAbstractNode)gm.getProperty(to, ABSTRACT_NODE_PROPERTY);
                if (fromAbstractNode == toAbstractNode) {
                    LogResUtil.logAndThrowRuntimeExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6761E"); //$NON-NLS-1$
                }
                // Only the first link found between two abstract nodes is kept, and it becomes
                // that link's user data and original object. Later parallel links are dropped.
                if (!absGraph.isLinkBetween(fromAbstractNode, toAbstractNode)) {
                    // create the abstract link and associate it with the
                    // original user object.
                    IlvAbstractLink abstractLink = new IlvAbstractLink(fromAbstractNode, toAbstractNode);
                    absGraph.addLink(abstractLink);
                    abstractLink.setUserData(link);
                    abstractLink.setOriginalObject(link);
                }
            }
        }

        // remove the temporary properties
        for (Enumeration nodes = gm.getNodes(); nodes.hasMoreElements();) {
            Object node = nodes.nextElement();
            // Clears the property so the model keeps no reference to the abstract nodes.
            gm.setProperty(node, ABSTRACT_NODE_PROPERTY, null);
        }
    }
}
