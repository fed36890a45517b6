/*
 * Lays out the contents of each subgraph of the layout's graph model as its own circular cluster.
 * A layout call builds one CLCluster per subgraph with a CLNode per member and CLLinks for both
 * inter-graph and internal links, then widens each cluster's radius by the layout's offset. It
 * then arranges each cluster's nodes, restores view coordinates and reports the result. The
 * clusters array lives only for one layout call and is dropped at its end or by cleanData.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;

final class ClusterLayoutAlgo {

    private CLCluster clusters[];
    private IlvCircularLayout layout;

    public ClusterLayoutAlgo(IlvCircularLayout circularLayout) {
        layout = circularLayout;
    }

    /**
     * When the model is a grapher adapter, view coordinates are enabled before any geometry is
     * read, and the finally block restores them even if a cluster step throws. The root model is
     * used for subgraph lookup only when it is itself a grapher adapter; otherwise the layout's
     * own model is used.
     */
    public void layout(boolean flag)
        throws IlvGraphLayoutException
    {
        IlvGraphModel graphModel = layout.getGraphModel();
        IlvGraphModel rootModel = graphModel.getRootModel();
        if(rootModel == null || !(rootModel instanceof IlvGrapherAdapter))
            rootModel = graphModel;
        IlvGrapherAdapter adapter = null;
        if(graphModel instanceof IlvGrapherAdapter)
        {
            adapter = (IlvGrapherAdapter)graphModel;
            adapter.saveAndEnableViewCoordinates((IlvGrapherAdapter)rootModel);
        }
        try
        {
            buildClusters(graphModel, rootModel);
            float offset = layout.getOffset();
            int maxNumberOfPermutations = layout.getMaxNumberOfPermutations();
            for(int i = 0; i < clusters.length; i++)
                clusters[i].updateRadius(offset);

            for(int i = 0; i < clusters.length; i++)
            {
                clusters[i].arrangeNodes(maxNumberOfPermutations, flag);
                // Progress is passed as i*100/length before each later step: with 4 clusters the
                // values are 0, 25, 50 and 75, then 100 after the loop. With no subgraphs every
                // loop is skipped, so this division never runs with length 0.
                layout.increasePercentageComplete((i * 100) / clusters.length);
                layout.layoutStepPerformed();
            }

            for(int i = 0; i < clusters.length; i++)
                clusters[i].restoreViewCoordinates();

            layout.increasePercentageComplete(100);
            layout.layoutStepPerformed();
            layout.getLayoutReport().setCode(5);
            clusters = null;
        }
        finally
        {
            if(adapter != null)
                adapter.restoreAndDisableViewCoordinates();
        }
    }

    /**
     * The array is sized by getSubgraphsCount and filled in getSubgraphs order, so the two must
     * agree or the array index overflows. All member nodes are created before any link, because
     * links look up their endpoints in nodesByElement; an element that appears in two subgraphs
     * keeps the last CLNode.
     */
    private void buildClusters(IlvGraphModel model, IlvGraphModel rootModel)
    {
        Hashtable nodesByElement = new Hashtable(500);
        clusters = new CLCluster[model.getSubgraphsCount()];
        Enumeration subgraphs = model.getSubgraphs();
        int i = 0;
        do
        {
            if(!subgraphs.hasMoreElements())
                break;
            Object subgraph = subgraphs.nextElement();
            IlvGraphModel subgraphModel = rootModel.getGraphModel(subgraph);
            Rectangle2D.Float bounds = model.boundingBox(subgraph);
            CLCluster cluster = new CLCluster(subgraphModel);
            cluster.setCenter(new IlvPoint(bounds.x + 0.5F * bounds.width, bounds.y + 0.5F * bounds.height));
            clusters[i] = cluster;
            Enumeration nodes = subgraphModel.getNodes();
            do
            {
                if(!nodes.hasMoreElements())
                    break;
                Object element = nodes.nextElement();
                CLNode node = new CLNode(element, subgraphModel);
                clusters[i].addNode(node);
                nodesByElement.put(element, node);
            } while(true);
            i++;
        } while(true);
        // Inter-graph links come first and produce links between clusters; a link with an endpoint
        // outside every subgraph is skipped.
        for(Enumeration interGraphLinks = model.getInterGraphLinks(); interGraphLinks.hasMoreElements();)
        {
            Object link = interGraphLinks.nextElement();
            Object fromElement = model.getFrom(link);
            Object toElement = model.getTo(link);
            CLNode fromNode = (CLNode)nodesByElement.get(fromElement);
            CLNode toNode = (CLNode)nodesByElement.get(toElement);
            if(fromNode == null || toNode == null)
                continue;
            new CLLink(fromNode, toNode);
        }

        // A second pass over the subgraphs adds each subgraph's own links between its members.
        for(Enumeration subgraphs1 = model.getSubgraphs(); subgraphs1.hasMoreElements();)
        {
            Object subgraph = subgraphs1.nextElement();
            IlvGraphModel subgraphModel = rootModel.getGraphModel(subgraph);
            Enumeration links = subgraphModel.getLinks();
            do
            {
                if(!links.hasMoreElements())
                    break;
                Object link = links.nextElement();
                Object fromElement = subgraphModel.getFrom(link);
                Object toElement = subgraphModel.getTo(link);
                CLNode fromNode = (CLNode)nodesByElement.get(fromElement);
                CLNode toNode = (CLNode)nodesByElement.get(toElement);
                if(fromNode == null || toNode == null)
                    continue;
                new CLLink(fromNode, toNode);
            } while(true);
        }

        Object current = null;
    }

    public void cleanData()
    {
        clusters = null;
    }
}
