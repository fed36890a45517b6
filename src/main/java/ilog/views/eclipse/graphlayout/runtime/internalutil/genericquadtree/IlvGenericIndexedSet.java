package ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;


/**
 * A quadtree-based indexed set.
 */
public final class IlvGenericIndexedSet implements Serializable {

    /**
     * Every geometric test and the cached bounding box rely on boundsProvider, which the full
     * constructor refuses to accept as null.
     */
    IlvRect getObjectBounds(Object obj) {
        return this.boundsProvider.boundingBox(obj);
    }


    public boolean contains(Object obj, IlvPoint pt) {
        return getObjectBounds(obj).inside(pt.x, pt.y);
    }


    public boolean intersects(Object obj, IlvRect rect) {
        return getObjectBounds(obj).intersects(rect);
    }


    public boolean inside(Object obj, IlvRect rect) {
        return rect.contains(getObjectBounds(obj));
    }


    // Default value for building the quadtree.
    static final int DEFAULT_CAPACITY = 20;

    private IlvGenericQuadtree quadtree = null;
    private boolean indexed = false;
    private int indexThreshold = DEFAULT_CAPACITY;
    private int nodeCapacity = DEFAULT_CAPACITY;
    /**
     * Holds every object in insertion order, whether or not the quadtree exists. The quadtree only
     * indexes this list.
     */
    final ArrayList objects = new ArrayList(1000);
    private final IlvRect cachedBBox = new IlvRect();
    /**
     * True means cachedBBox must be recomputed before use. It starts true because nothing has been
     * computed yet.
     */
    private boolean bboxDirty = true;

    // Mandatory reference to bounds computing mechanism.
    private IlvGenericQuadtreeObjectInterface boundsProvider = null;

    /**
     * Creates a default IlvGenericIndexedSet.
     */
    public IlvGenericIndexedSet() {
        this(DEFAULT_CAPACITY, DEFAULT_CAPACITY, null);
    }


    /**
     * Creates a new IlvGenericIndexedSet.
     * 
     * @param capacity
     *            The capacity of the internal quadtree nodes.
     * @param threshold
     *            The minimum cardinality at which the internal quadtree will be
     *            built.
     * @param boundsProvider
     *            Object specifying a function to compute the objects' bounding
     *            boxes.
     * @exception IllegalArgumentException
     *                If null is passed to boundsProvider.
     */
    public IlvGenericIndexedSet(int capacity, int threshold,
            IlvGenericQuadtreeObjectInterface boundsProvider) {
        this.nodeCapacity = capacity;
        this.indexThreshold = threshold;
        if (boundsProvider == null) {
            LogResUtil
                    .logAndThrowIllegalArgExc(IlvGenericIndexedSet.class,
                            "graphlayout.expert.message.6093E"); //$NON-NLS-1$
        }
        this.boundsProvider = boundsProvider;
    }


    /**
     * Adds an object to the set.
     * 
     * @param obj
     *            The object to add.
     */
    public void addObject(Object obj) {
        // Checked before adding, while the cache still describes the previous content.
        invalidateBBoxFor(obj);
        this.objects.add(obj);
        // This test comes before the threshold check so the object that triggers the build is not
        // inserted twice; buildQuadtree already copies the whole list.
        if (this.indexed) {
            this.quadtree.add(obj);
        }
        // The index is built only when the count equals the threshold exactly, for example on the
        // 20th add with the defaults. Below that, queries scan the list.
        if (this.objects.size() == this.indexThreshold) {
            buildQuadtree();
        }
    } // addObject


    /**
     * Removes one object from the set.
     * 
     * @param obj
     *            The object to remove.
     * @exception IllegalArgumentException
     *                If the set does not contain obj.
     */
    public void removeObject(Object obj) {
        invalidateBBoxFor(obj);
        boolean ok = true;
        // The index is removed from first. If that fails, the list is left untouched and
        // IllegalArgumentException follows.
        if (this.indexed) {
            ok = this.quadtree.remove(obj);
        }
        if (ok) {
            ok = this.objects.remove(obj);
        }
        if (!ok) {
            LogResUtil
                    .logAndThrowIllegalArgExc(IlvGenericIndexedSet.class,
                            "graphlayout.expert.message.6094E"); //$NON-NLS-1$
        }
    }


    /**
     * Indexes the set into the internal quadtree structure.
     */
    private void buildQuadtree() {
        this.quadtree = new IlvGenericQuadtree(this, null);
        for (Iterator itr = this.objects.iterator(); itr.hasNext();) {
            Object gmm = itr.next();
            this.quadtree.add(gmm);
        }
        this.indexed = true;
    }


    /**
     * Returns the capacity of the internal quadtree nodes.
     * 
     * @return The capacity of the internal quadtree nodes.
     */
    int getNodeCapacity() {
        return this.nodeCapacity;
    }


    /**
     * Returns the number of objects stored in the set.
     * 
     * @return The number of objects stored in the set.
     */
    public int getCardinal() {
        return this.objects.size();
    }


    /**
     * Removes all objects from the set.
     */
    public void deleteAll() {
        this.bboxDirty = true;
        if (this.indexed) {
            this.quadtree.clear();
        }
        // After clearing, the index is rebuilt only when the count reaches the threshold again.
        this.indexed = false;
        this.quadtree = null;
        this.objects.clear();
    }


    // Marks the cached bounding box as dirty unless obj lies strictly inside it.
    private void invalidateBBoxFor(Object obj) {
        // An object strictly inside the cached box can neither widen it when added nor define one
        // of its edges when removed, so the cache stays valid. An object touching or crossing an
        // edge may change the box. For example, with a cache of (0,0,100,100), an object at
        // (10,10,20,20) keeps it, while one at (0,10,20,20) marks it dirty.
        if (!this.bboxDirty) {
            Rectangle2D.Float r = getObjectBounds(obj);
            if (r.x > this.cachedBBox.x && r.y > this.cachedBBox.y
                    && r.x + r.width < this.cachedBBox.x + this.cachedBBox.width
                    && r.y + r.height < this.cachedBBox.y
                            + this.cachedBBox.height) {
                return;
            }
            this.bboxDirty = true;
        }
    } // invalidateBBoxFor


    public Object getObject(IlvPoint pt) {
        if (this.indexed) {
            return this.quadtree.findAt(pt);
        } else {
            if (this.objects.size() == 0) {
                return null;
            }
            // Scanning newest first means the last added object wins among overlapping ones.
            for (int i = this.objects.size() - 1; i >= 0; i--) {
                Object obj = this.objects.get(i);
                if (contains(obj, pt)) {
                    return obj;
                }
            }
            return null;
        }
    }


    /**
     * Adds an object to the quadtree.
     * 
     * @param obj
     *            The object to add.
     * @see #quadtreeRemove
     */
    public void quadtreeAdd(Object obj) {
        // Only the index and the bbox cache change here; the object list and getCardinal are
        // unaffected. Without an index, only the cache is touched.
        if (this.indexed) {
            this.quadtree.add(obj);
        }
        invalidateBBoxFor(obj);
    }


    /**
     * Removes an object from the quadtree.
     * 
     * @param obj
     *            The object to remove.
     * @see #quadtreeAdd
     */
    public void quadtreeRemove(Object obj) {
        if (this.indexed) {
            this.quadtree.remove(obj);
        }
        invalidateBBoxFor(obj);
    }


    /**
     * Iterates over all the objects and applies action to each of them.
     */
    public void map(IlvGenericApplyObject action, Object param) {
        for (Iterator itr = this.objects.iterator(); itr.hasNext();) {
            Object gmm = itr.next();
            action.apply(gmm, param);
        }
    }


    /**
     * Iterates over all the objects whose bbox lies inside bbox and applies
     * action to each of them.
     */
    public void mapInside(IlvRect bbox, IlvGenericApplyObject action,
            Object param) {
        if (this.indexed) {
            this.quadtree.applyInside(bbox, action, param);
        } else {
            for (Iterator itr = this.objects.iterator(); itr.hasNext();) {
                Object obj = itr.next();
                if (inside(obj, bbox)) {
                    action.apply(obj, param);
                }
            }
        }
    }


    /**
     * Iterates over all the objects whose bbox intersect bbox and applies
     * action to each of them.
     */
    public void mapIntersects(IlvRect bbox, IlvGenericApplyObject action,
            Object param) {
        if (this.indexed) {
            this.quadtree.applyIntersecting(bbox, action, param);
        } else {
            for (Iterator itr = this.objects.iterator(); itr.hasNext();) {
                Object obj = itr.next();
                if (intersects(obj, bbox)) {
                    action.apply(obj, param);
                }
            }
        }
    }


    /**
     * Computes the bounding box of the set. A cached value is kept to avoid
     * recomputing it when the set has not been modified.
     * 
     * @return The bounding box of all the set objects.
     */
    public IlvRect computeBBox() {
        if (this.bboxDirty) {
            // side effect to the cached value
            this.cachedBBox.reshape(0, 0, 0, 0);
            if (this.indexed) {
                this.quadtree.computeBounds(this.cachedBBox);
            } else {
                map(new GenericComputeBoundingBox(), this.cachedBBox);
            }
            this.bboxDirty = false;
        }
        // A copy is returned, so callers cannot alter the cache.
        return new IlvRect(this.cachedBBox.x, this.cachedBBox.y,
                this.cachedBBox.width, this.cachedBBox.height);
    } // computeBBox


    private class GenericComputeBoundingBox implements IlvGenericApplyObject {

        public void apply(Object obj, Object param) {
            IlvRect outBox = (IlvRect) param;
            IlvRect objBBox = IlvGenericIndexedSet.this.getObjectBounds(obj);
            // The first object copies its box; later objects are unioned in. For example,
            // (10,10,5,5) then (20,0,5,5) gives (10,0,15,15).
            if (outBox.isEmpty()) {
                outBox.reshape(objBBox.x, objBBox.y, objBBox.width,
                        objBBox.height);
            } else {
                outBox.add(objBBox);
            }
        }
    }
}
