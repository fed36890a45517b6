/*
 * Extends the default model so that each node keeps lists of its outgoing and incoming links,
 * which getLinksFrom and getLinksTo expose. While merging is on, a link whose source and target
 * already have a link in the same direction does not become a new internal link; its original is
 * mapped to the existing one instead. A→B and B→A stay separate links.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultSimpleTraversableGraphModel extends DefaultSimpleGraphModel
    implements SimpleTraversableGraphModel {

    public static class Node extends DefaultSimpleGraphModel.Node {
        ArrayList linksFrom;
        ArrayList linksTo;
    }

    private boolean mergeMultiLinks = true;
    
    /**
     * Sets whether this graph merges multi links. 
     * @param mergeMultiLinks whether multi links are merged 
     */
    public void setMergeMultiLinks(boolean mergeMultiLinks) {
        this.mergeMultiLinks = mergeMultiLinks;
    }
    
    /**
     * Returns whether this graph merges multi links.
     * @return whether this graph merges multi links 
     */
    public boolean isMergeMultiLinks() {
        return mergeMultiLinks;
    }
    
    
    protected void mergeLinks(Link newLink, Link previousLink) {
        // Associate both original links with the same unique internal link.
        internalMap.put(newLink.original, previousLink);
    }

    /**
     * addLinkImpl casts both endpoints to this Node type, so nodes must come from this factory.
     */
    @Override
    protected Node createNode() {
        return new Node();
    }
    
    @Override
    protected boolean addLinkImpl(Link l, DefaultSimpleGraphModel.Node s, DefaultSimpleGraphModel.Node t) {
        Node sn = (Node) s;
        Node tn = (Node) t;
        if(isMergeMultiLinks()) {
            Link previousLink = null;
            ArrayList additionalLinks = sn.linksFrom;
            // Scans whichever list is shorter: if the source has 10 outgoing links and the target
            // has 2 incoming ones, only those 2 are checked. A null list means that side has no
            // links yet.
            if(additionalLinks == null ||
               (tn.linksTo != null && tn.linksTo.size() < additionalLinks.size())) {
                additionalLinks = tn.linksTo;
            }
            if(additionalLinks != null) {
                for(int i = 0, nb = additionalLinks.size(); i < nb; ++i) {
                    Link existing = (Link)additionalLinks.get(i);
                    if(existing.source == sn && existing.target == tn) {
                        previousLink = existing;
                        break;
                    }
                }
            }
            // A merged link gets no index and is added to no list, yet the call still reports
            // success.
            if(previousLink != null) {
                mergeLinks(l, previousLink);
                return true;
            }
        }
        // Only a newly added link is recorded in the endpoint lists. With self loops allowed, a
        // loop goes into both lists of the same node.
        boolean added = super.addLinkImpl(l, s, t);
        if(sn.linksFrom == null)
            sn.linksFrom = new ArrayList();
        if(tn.linksTo == null)
            tn.linksTo = new ArrayList();
        sn.linksFrom.add(l);
        tn.linksTo.add(l);
        return added;
    }
    
    public Iterator getLinksFrom(Object internalNode) {
        List l = ((Node) internalNode).linksFrom;
        return (l == null) ? emptyIterator : l.iterator();
    }

    public Iterator getLinksTo(Object internalNode) {
        List l = ((Node) internalNode).linksTo;
        return (l == null) ? emptyIterator : l.iterator();
    }

}
