/*
 * Extends the circular-layout node with transient per-node working state for the layout's graph
 * algorithms: a search index and low link, a visited mark, two boolean flags, counters and levels.
 * Two neighbour slots let nodes be joined into chains in which each node has at most two
 * neighbours. Two lazily created lists hold the nodes reached by intra links and by inter links,
 * and the static connect and disconnect methods always update both ends. The iterators filter the
 * enumeration from getInLinks by link endpoint.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A node object class for IlvCircularLayout, used internally.
 */
final class CLANode
    extends CLNode
{

    private transient int dfsIndex;
    /**
     * The low link starts at -1, while the search index starts at 0.
     */
    private transient int lowLink = -1;

    private transient boolean visited = false;

    private transient int number;
    private transient int weight;
    private transient int counter;
    private transient int remaining;

    private transient CLANode neighbor1;
    private transient CLANode neighbor2;

    private transient Vector intraLinks;
    private transient Vector interLinks;

    private transient int level;
    private transient boolean marked;
    private transient Vector pending;

    /**
     * Bit set of FLAG_TRUE and FLAG_FALSE. Both bits can be set at the same time, and no method
     * here clears them.
     */
    private transient int flags;

    static final int FLAG_TRUE  = 1;
    static final int FLAG_FALSE = 2;

    /**
     * Constructs a new node object.
     * 
     * @param obj the referenced original node.
     * @param model The graph model.
     */
    CLANode(Object obj, IlvGraphModel model) {
        super(obj, model);
    }

    
    void setDfsIndex(int index) {
        dfsIndex = index;
    }
    
    
    int getDfsIndex() {
        return dfsIndex;
    }
    
    
    void setLowLink(int link) {
        lowLink = link;
    }
    
    
    int getLowLink() {
        return lowLink;
    }
    

    /**
     * ORs in the flag without clearing the other one, so markFlag(true) followed by
     * markFlag(false) leaves flags at 3, and both hasTrueFlag and hasFalseFlag then return true.
     */
    void markFlag(boolean b) {
        final int f = b ? FLAG_TRUE : FLAG_FALSE;
        flags |= f;
    }

    boolean hasTrueFlag() {
        return (flags & FLAG_TRUE) != 0;
    }

    boolean hasFalseFlag() {
        return (flags & FLAG_FALSE) != 0;
    }

    @Override
    void reset() {
        visited = true;
    }
    
    
    boolean isVisited() {
        return visited;    
    }


    /**
     * Yields the links from getInLinks whose source is this node; targetLinks below yields those
     * whose target is this node.
     */
    Iterator sourceLinks() {
        return new IntraLinkFilterIterator() {
                protected boolean accept(CLLink link) {
                    return link.getFrom() == CLANode.this;
                }
            };
    }

    Iterator targetLinks() {
        return new IntraLinkFilterIterator() {
                protected boolean accept(CLLink link) {
                    return link.getTo() == CLANode.this;
                }
            };
    }

    void setNumber(int number) {
        this.number = number;
    }

    int getNumber() {
        return number;
    }
    
    
    void setCounter(int counter) {
        this.counter = counter;
    }
    
    
    void incrementCounter() {
        counter++;
    }
    
    
    int getCounter() {
        return counter;
    }
    
    
    /**
     * The weight methods all act on the remaining field: after setWeight(3) and two calls to
     * decrementWeight, getWeight returns 1.
     */
    void setWeight(int w) {
        remaining = w;
    }


    void decrementWeight() {
        remaining--;
    }
    
    
    int getWeight() {
        return remaining;
    }

    /**
     * Fills the first free neighbour slot of the source, then of the target, and returns false if
     * either node already has two neighbours. The source's slot is written before the target is
     * checked, so it stays set even when the target is full and false is returned.
     */
    static boolean link(CLANode source,
                        CLANode target)
    {
        if (source.neighbor1 == null) {
            source.neighbor1 = target;
        } else if (source.neighbor2 == null) {
            source.neighbor2 = target;
        } else {
            return false;
        }
        if (target.neighbor1 == null) {
            target.neighbor1 = source;
        } else if (target.neighbor2 == null) {
            target.neighbor2 = source;
        } else {
            return false;
        }
        return true;
    }

    /**
     * This count relies on link filling neighbor1 before neighbor2.
     */
    int countNeighbors() {
        if (neighbor1 == null) {
            return 0;
        } else if (neighbor2 == null) {
            return 1;
        } else {
            return 2;
        }
    }

    void clearNeighbors() {
        neighbor1 = null;
        neighbor2 = null;
        intraLinks = null;
        interLinks = null;
    }

    /**
     * For a chain A-B-C, B.otherNeighbor(A) returns C. For a node that is not a neighbour, it
     * returns neighbor1.
     */
    CLANode otherNeighbor(CLANode n) {
        return neighbor1 == n ? neighbor2 : neighbor1;
    }

    private void addIntraLink(CLANode n) {
        if (intraLinks == null) {
            intraLinks = new Vector();
        }
        intraLinks.addElement(n);
    }

    /**
     * Records the link at both ends; calling this twice for the same pair stores each node twice.
     */
    static void connectIntra(CLANode n1,
                             CLANode n2)
    {
        n1.addIntraLink(n2);
        n2.addIntraLink(n1);
    }

    int intraLinkCount() {
        if (intraLinks == null) {
            return 0;
        } else {
            return intraLinks.size();
        }
    }

    /**
     * Requires 0 <= index < intraLinkCount(); with no intra links the list is still null. The same
     * rule applies to getInterLink.
     */
    CLANode getIntraLink(int index) {
        return (CLANode)intraLinks.elementAt(index);
    }

    private void addInterLink(CLANode n) {
        if (interLinks == null) {
            interLinks = new Vector();
        }
        interLinks.addElement(n);
    }

    static void connectInter(CLANode n1,
                             CLANode n2)
    {
        n1.addInterLink(n2);
        n2.addInterLink(n1);
    }

    int interLinkCount() {
        if (interLinks == null) {
            return 0;
        } else {
            return interLinks.size();
        }
    }

    CLANode getInterLink(int index) {
        return (CLANode)interLinks.elementAt(index);
    }

    int totalLinkCount() {
        return intraLinkCount() + interLinkCount();
    }

    /**
     * Removes the pair from both kinds of list at both ends. Vector.removeElement drops only the
     * first match, so one entry of a duplicated connection remains.
     */
    static void disconnect(CLANode n1,
                           CLANode n2)
    {
        if (n1.intraLinks != null) {
            n1.intraLinks.removeElement(n2);
        }
        if (n1.interLinks != null) {
            n1.interLinks.removeElement(n2);
        }
        if (n2.intraLinks != null) {
            n2.intraLinks.removeElement(n1);
        }
        if (n2.interLinks != null) {
            n2.interLinks.removeElement(n1);
        }
    }

    int getLevel() {
        return level;
    }

    void setLevel(int level) {
        this.level = level;
    }

    boolean isMarked() {
        return marked;
    }

    void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Walks the enumeration from getInLinks one link ahead, so hasNext only checks whether a next
     * accepted link was found.
     */
    class IntraLinkFilterIterator
        implements Iterator
    {

        Enumeration links = getInLinks();
        /**
         * This initializer runs after links is set and during construction, so it already calls an
         * overriding accept. An override must not rely on fields that its own class initializes
         * later.
         */
        CLLink nextLink = advanceToNext();

        protected boolean accept(CLLink link) {
            return true;
        }

        private CLLink advanceToNext() {
            CLLink nxt = null;
            while (nxt == null && links.hasMoreElements()) {
                CLLink link = (CLLink)links.nextElement();
                if (accept(link)) {
                    nxt = link;
                }
            }
            return nxt;
        }

        public boolean hasNext() {
            return nextLink != null;
        }

        public Object next() {
            CLLink nxt = nextLink;
            nextLink = advanceToNext();
            return nxt;
        }

        public void remove() {
            throw new UnsupportedOperationException("remove not supported");
        }
    }
}
