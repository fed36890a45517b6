/*
 * Wraps caller-supplied objects ("originals") in internal Node and Link records that carry a dense
 * index, and keeps a map from each original back to its record. Nodes must be added before any
 * link that uses them, because addLink looks up both endpoints in that map and returns false for
 * unknown ones. The node and link lists are created on first insertion, and until then getNodes
 * and getLinks return a shared empty iterator. createNode, createLink and addLinkImpl are hooks a
 * subclass can override to attach extra per-node data or change how links are stored.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A default simple graph model implementation.
 */
public class DefaultSimpleGraphModel implements SimpleGraphModel {

    /**
     * Holds both node and link originals, so getInternal answers for either kind from one lookup.
     */
    HashMap internalMap = new HashMap();
    ArrayList nodes;
    ArrayList links;
    boolean ignoreSelfLoops = true;

    public static class Node {
        Object original;
        int index;
    }

    public static class Link extends Node {
        Node source, target;
    }

    /**
     * Factory hook called by addNode, so a subclass that returns its own Node type gets that type
     * for every node.
     */
    protected Node createNode() {
        return new Node();
    }

    protected Link createLink() {
        return new Link();
    }

    /**
     * Sets whether this graph model ignores self loops. 
     * @param ignoreSelfLoops whether self loops should be ignored 
     */
    public void setIgnoreSelfLoops(boolean ignoreSelfLoops) {
        this.ignoreSelfLoops = ignoreSelfLoops;
    }
    
    /**
     * Returns whether this graph model ignores self loops.
     * @return whether this graph model ignores self loops
     */
    public boolean isIgnoreSelfLoops() {
        return ignoreSelfLoops;
    }
    
    public Object getOriginal(Object internalNode) {
        return ((Node)internalNode).original;
    }

    public Object getInternal(Object original) {
        return internalMap.get(original);
    }

    /**
     * Node indices count positions in the node list and link indices count positions in the link
     * list, so a node and a link can share the same ID.
     */
    public int getID(Object internalElement) {
        return ((Node) internalElement).index;
    }

    public boolean addNode(Object original) {
        if (nodes == null) {
            nodes = new ArrayList();
        }
        Node n = createNode();
        n.original = original;
        // The index is the list size before insertion: the first node gets 0 and the third gets 2.
        // Adding the same original twice appends a second Node and remaps the original to it.
        n.index = nodes.size();
        nodes.add(n);
        internalMap.put(original, n);
        return true;
    }

    public boolean addLink(Object original, Object source, Object target) {
        Node s = (Node) getInternal(source);
        if(s == null) return false;
        Node t = (Node) getInternal(target);
        if(t == null) return false;
        // Endpoints are compared as internal records, and a link from a node to itself is rejected
        // only while self loops are ignored.
        if(isIgnoreSelfLoops() && s == t) return false;
        Link l = createLink();
        l.original = original;
        // The mapping is stored before addLinkImpl runs, which lets an override point the original
        // at a different link.
        internalMap.put(original, l);
        return addLinkImpl(l, s, t);
    }
    
    protected boolean addLinkImpl(Link l, Node s, Node t) {
        if (links == null) {
            links = new ArrayList();
        }
        l.index = links.size();
        l.source = s;
        l.target = t;
        links.add(l);
        return true;
    }

    static final ArrayList emptyList = new ArrayList();
    static final Iterator emptyIterator = emptyList.iterator();
    public Iterator getNodes() {
        List l = nodes;
        return (l == null) ? emptyIterator : l.iterator();
    }

    public Iterator getLinks() {
        List l = links;
        return (l == null) ? emptyIterator : l.iterator();
    }

    public Object getSource(Object internalLink) {
        return ((Link) internalLink).source;
    }

    public Object getTarget(Object internalLink) {
        return ((Link) internalLink).target;
    }
}
