/*
 * Static helpers over the simple graph interfaces. Every count is found by walking an iterator to
 * its end, so each call takes time proportional to the number of elements counted. A node's
 * incident links are its outgoing links followed by its incoming ones, joined by CombinedIterator.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.Iterator;

public final class SimpleGraphUtil {

    public static Iterator getIncidentLinks(SimpleTraversableGraphModel graphModel,
                                            Object node) {
        return new CombinedIterator(graphModel.getLinksFrom(node),
                                    graphModel.getLinksTo(node));
    }

    public static Object getOppositeNode(SimpleGraphModel graphModel,
                                         Object n,
                                         Object link) {
        // Endpoints are compared by identity. For a self loop, and for a node that is neither
        // endpoint, the source is returned.
        Object source = graphModel.getSource(link);
        return  (source == n) ? graphModel.getTarget(link) : source;
    }

    public static int getNumberOfNodes(SimpleGraphModel graphModel) {
        Iterator nodes = graphModel.getNodes();
        return countElements(nodes);
    }

    public static int getNumberOfLinks(SimpleGraphModel graphModel) {
        Iterator links = graphModel.getLinks();
        return countElements(links);
    }

    public static int getNumberOfLinksFrom(SimpleTraversableGraphModel graphModel,
                                           Object n) {
        Iterator links = graphModel.getLinksFrom(n);
        return countElements(links);
    }

    public static int getNumberOfLinksTo(SimpleTraversableGraphModel graphModel,
                                         Object n) {
        Iterator links = graphModel.getLinksTo(n);
        return countElements(links);
    }


    public static boolean isUndirectedLeaf(SimpleTraversableGraphModel graphModel,
                                           Object n) {
        // One link or none counts as a leaf, so an isolated node is a leaf too. A self loop that
        // appears in both the outgoing and the incoming list counts twice.
        Iterator linkIt = SimpleGraphUtil.getIncidentLinks(graphModel, n);
        return countElements(linkIt)<=1;
    }


    private static int countElements(Iterator it) {
        int res = 0;
        while (it.hasNext()) {
            res++;
            it.next();
        }
        return res;
    }


    static class CombinedIterator implements Iterator {
        private Iterator first;
        private Iterator second;

        CombinedIterator(Iterator it1, Iterator it2) {
            first = it1;
            second = it2;
        }

        public boolean hasNext() {
            // The first iterator is drained fully before the second is read.
            return first.hasNext() || second.hasNext();
        }

        public Object next() {
            return (first.hasNext() ? first.next() : second.next());
        }

        /**
         * Removal is always refused through the logging helper.
         */
        public void remove() {
            LogResUtil.logAndThrowUnsupportedOpExc(IlvGraphLayout.class,
                                                   "graphlayout.expert.message.6058E"); //$NON-NLS-1$
        }
    }
}
