package ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Node class providing implementations for incoming and outgoing links and
 * geometric attributes.
 */
public class IlvAbstractNode extends IlvAbstractGraphElement {

    /**
     * Creates a node with no underlying object.
     * 
     * @param originalBounds
     *            The bounding box of the node.
     */
    public IlvAbstractNode(IlvRect originalBounds) {
        // A null rectangle is rejected by setBoundingBox. The given rectangle is stored itself,
        // not a copy of it.
        this.setBoundingBox(originalBounds);
    }


    /**
     * Creates a node with an underlying object.
     * 
     * @param targetObject
     *            The underlying object.
     * @param originalBounds
     *            The bounding box of the node.
     */
    public IlvAbstractNode(Object targetObject, IlvRect originalBounds) {
        this.targetObject = targetObject;
        this.setBoundingBox(originalBounds);
    }


    // Target Object
    private Object targetObject;


    /**
     * Returns the original object. If the target object is itself a node, its
     * original object is returned.
     * 
     * @return The original object.
     */
    public Object getOriginalObject() {
        // Nested nodes are unwrapped recursively. A node whose target is another node reports that
        // node's original object, continuing until a target is not a node.
        if (targetObject instanceof IlvAbstractNode) {
            return ((IlvAbstractNode) targetObject).getOriginalObject();
        }
        return targetObject;
    }


    /**
     * Returns the direct target object this element represents.
     * 
     * @return The target object.
     */
    public Object getTargetObject() {
        return this.targetObject;
    }


    // Links

    private Vector outLinks;
    /**
     * Both link lists are created on the first add and reset to null once emptied, so null means
     * "no links". Every reader must treat null as empty.
     */
    private Vector inLinks;
    /**
     * Returned while a list is null, so the enumerators never return null.
     */
    private final Enumeration emptyEnumeration = LayoutUtil.GetVoidEnumeration();


    @Override
    final void clearLinks() {
        this.outLinks = null;
        this.inLinks = null;
    }


    /**
     * Returns a list of incoming links.
     * 
     * @return The enumeration of incoming links.
     */
    final Enumeration enumerateInLinks() {
        if (this.inLinks != null) {
            return this.inLinks.elements();
        } else {
            return this.emptyEnumeration;
        }
    }


    /**
     * Returns the number of incoming links.
     * 
     * @return The number of links.
     */
    final int inLinkCount() {
        if (this.inLinks != null) {
            return this.inLinks.size();
        }
        return 0;
    }


    /**
     * Returns a list of outgoing links.
     * 
     * @return The enumeration of outgoing links.
     */
    final Enumeration enumerateOutLinks() {
        if (this.outLinks != null) {
            return this.outLinks.elements();
        } else {
            return this.emptyEnumeration;
        }
    }


    /**
     * Returns the number of outgoing links.
     * 
     * @return The number of links.
     */
    final int outLinkCount() {
        if (this.outLinks != null) {
            return this.outLinks.size();
        }
        return 0;
    }


    /**
     * Returns an enumeration of all links.
     * 
     * @return The enumeration of incoming and outgoing links.
     */
    final Enumeration enumerateAllLinks() {
        // Outgoing links come first, then incoming ones. A link held in both lists is returned
        // twice, and linkCount counts it twice.
        if (this.outLinks != null) {
            if (this.inLinks != null) {
                return new IlvDoubleVectorEnumerator1(this.outLinks,
                        this.inLinks);
            } else {
                return this.outLinks.elements();
            }
        } else {
            if (this.inLinks != null) {
                return this.inLinks.elements();
            } else {
                return this.emptyEnumeration;
            }
        }
    }


    /**
     * Returns the number of all links of this node.
     * 
     * @return The number of links.
     */
    final int linkCount() {
        if (this.outLinks != null) {
            if (this.inLinks != null) {
                return this.outLinks.size() + this.inLinks.size();
            } else {
                return this.outLinks.size();
            }
        } else {
            if (this.inLinks != null) {
                return this.inLinks.size();
            } else {
                return 0;
            }
        }
    }


    /**
     * The new Vector starts with room for 5 links and grows by 5 at a time.
     */
    final void addOutLink(IlvAbstractLink link) {
        if (this.outLinks == null) {
            this.outLinks = new Vector(5, 5);
        }
        this.outLinks.addElement(link);
    }


    /**
     * Nothing happens if the node has no outgoing links or the link is absent. Dropping the list
     * at size 0 keeps the null-means-empty rule.
     */
    final void removeOutLink(IlvAbstractLink link) {
        if (this.outLinks == null) {
            return;
        }
        this.outLinks.removeElement(link);
        if (this.outLinks.size() == 0) {
            this.outLinks = null;
        }
    }


    final void clearOutLinks() {
        this.outLinks = null;
    }


    final void addInLink(IlvAbstractLink link) {
        if (this.inLinks == null) {
            this.inLinks = new Vector(5, 5);
        }
        this.inLinks.addElement(link);
    }


    /**
     * Same rules as removeOutLink, applied to the incoming list.
     */
    final void removeInLink(IlvAbstractLink link) {
        if (this.inLinks == null) {
            return;
        }
        this.inLinks.removeElement(link);
        if (this.inLinks.size() == 0) {
            this.inLinks = null;
        }
    }


    final void clearInLinks() {
        this.inLinks = null;
    }


    // Geometric Attributes

    final void moveBy(float dX, float dY) {
        // The stored rectangle is moved in place, so the rectangle passed to setBoundingBox moves
        // too.
        this.bounds.translate(dX, dY);
    }


    /**
     * Returns the node's bounding box.
     * 
     * @return A clone of the node's bounding box.
     */
    public IlvRect boundingBox() {
        // A copy is returned, so editing the result never moves the node.
        return new IlvRect(this.bounds);
    }


    final void setBoundingBox(IlvRect bounds) {
        if (bounds == null) {
            LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
                    "graphlayout.expert.message.6074E"); //$NON-NLS-1$
        }
        this.bounds = bounds;
    }


    private IlvRect bounds;

    // internal class
    final class IlvDoubleVectorEnumerator1 implements Enumeration {

        /**
         * One position runs across both vectors. Below the first vector's size it reads from that
         * vector; beyond it, it reads the second vector at position minus that size. For example,
         * with sizes 3 and 2, position 4 reads element 1 of the second vector.
         */
        IlvDoubleVectorEnumerator1(Vector vect1, Vector vect2) {
            this.firstVector = vect1;
            this.secondVector = vect2;
            this.position = 0;
        }


        /**
         * A null vector counts as empty.
         */
        public boolean hasMoreElements() {
            if (this.firstVector == null && this.secondVector == null) {
                return false;
            }
            if (this.firstVector == null) {
                return this.position < this.secondVector.size();
            } else if (this.secondVector == null) {
                return this.position < this.firstVector.size();
            } else {
                return this.position < this.firstVector.size()
                        + this.secondVector.size();
            }
        }


        /**
         * Past the end of both vectors, or when both are empty or null, this throws
         * NoSuchElementException as the Enumeration contract requires.
         */
        public Object nextElement() {
            int size1 = 0;
            int size2 = 0;
            if (this.firstVector != null) {
                size1 = this.firstVector.size();
            }
            if (this.secondVector != null) {
                size2 = this.secondVector.size();
            }
            Object result = null;
            if (size1 > 0) {
                if (this.position < size1) {
                    synchronized (this.firstVector) {
                        result = this.firstVector.elementAt(this.position++);
                    }
                    return result;
                } else {
                    if (size2 > 0) {
                        if (this.position - size1 < size2) {
                            synchronized (this.secondVector) {
                                result = this.secondVector
                                        .elementAt(this.position++ - size1);
                            }
                            return result;
                        } else {
                            throw new NoSuchElementException(
                                    "IlvDoubleVectorEnumerator1"); //$NON-NLS-1$
                        }
                    } else {
                        throw new NoSuchElementException(
                                "IlvDoubleVectorEnumerator1"); //$NON-NLS-1$
                    }
                }
            } else {
                if (size2 > 0) {
                    if (this.position < size2) {
                        synchronized (this.secondVector) {
                            result = this.secondVector.elementAt(this.position++);
                        }
                        return result;
                    } else {
                        throw new NoSuchElementException(
                                "IlvDoubleVectorEnumerator1"); //$NON-NLS-1$
                    }
                } else {
                    throw new NoSuchElementException(
                            "IlvDoubleVectorEnumerator1"); //$NON-NLS-1$
                }
            }
        }


        Vector firstVector;
        Vector secondVector;
        int position;
    }

}
