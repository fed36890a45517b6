/*
 * Holds one graph element's layout state: a center, size and bounding-circle radius taken from the
 * model's bounding box, the cluster it belongs to, and lists of in-links and out-links that CLLink
 * fills. Positions change only here until moveTo sends them back to the graph model.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.util.Enumeration;
import java.util.Vector;

class CLNode {

    private transient Object element;
    private transient IlvGraphModel graphModel;
    private transient CLCluster cluster;
    private transient float centerX;
    private transient float centerY;
    private transient float width;
    private transient float height;
    private transient float radius;
    /**
     * Both lists stay null until a link is first added, so hasInLinks and hasOutLinks mean at
     * least one link was added.
     */
    private transient Vector inLinks;
    private transient Vector outLinks;

    CLNode(Object element, IlvGraphModel graphModel) {
        this.element = element;
        this.graphModel = graphModel;
        setBounds(graphModel.boundingBox(element));
    }

    void setCluster(CLCluster cluster) {
        this.cluster = cluster;
    }

    CLCluster getCluster() {
        return cluster;
    }

    /**
     * Does nothing in this class; CLLink calls it on the non-root end of a link that touches its
     * cluster's root.
     */
    void reset() {
    }

    /**
     * The radius is half the box diagonal, the smallest circle around the box: a 6 by 8 box gives
     * radius 5.
     */
    void setBounds(IlvRect rect) {
        centerX = rect.x + 0.5f * rect.width;
        centerY = rect.y + 0.5f * rect.height;
        width = rect.width;
        height = rect.height;
        radius = 0.5f * (float)Math.sqrt(rect.width * rect.width + rect.height * rect.height);
    }

    void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    float getCenterX() {
        return centerX;
    }

    float getCenterY() {
        return centerY;
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }

    float getRadius() {
        return radius;
    }

    /**
     * Self-loops are ignored; the list is created on the first link actually added.
     */
    void addInLink(CLLink link) {
        if (link.getFrom() == link.getTo())
            return;
        if (inLinks == null)
            inLinks = new Vector();
        inLinks.addElement(link);
    }

    /**
     * With no links, returns an empty enumeration whose nextElement gives null instead of
     * throwing.
     */
    Enumeration getInLinks() {
        if (inLinks == null)
            return new Enumeration() {

                public boolean hasMoreElements() {
                    return false;
                }

                public Object nextElement() {
                    return null;
                }

            };
        else
            return inLinks.elements();
    }

    /**
     * Throws NullPointerException when no in-link was ever added, and an index error past the last
     * one.
     */
    CLLink getInLink(int i) {
        return (CLLink) inLinks.elementAt(i);
    }

    boolean hasInLinks() {
        return inLinks != null;
    }

    int getInLinkCount() {
        return inLinks != null ? inLinks.size() : 0;
    }

    void addOutLink(CLLink link) {
        if (link.getFrom() == link.getTo())
            return;
        if (outLinks == null)
            outLinks = new Vector();
        outLinks.addElement(link);
    }

    Enumeration getOutLinks() {
        if (outLinks == null)
            return new Enumeration() {

                public boolean hasMoreElements() {
                    return false;
                }

                public Object nextElement() {
                    return null;
                }

            };
        else
            return outLinks.elements();
    }

    boolean hasOutLinks() {
        return outLinks != null;
    }

    /**
     * Turns the stored center back into the top-left corner that moveNode expects: center (50, 40)
     * with size 20 by 10 moves to (40, 35).
     */
    void moveTo(boolean flag) {
        float x = centerX - 0.5F * width;
        float y = centerY - 0.5F * height;
        graphModel.moveNode(element, x, y, flag);
    }
}
