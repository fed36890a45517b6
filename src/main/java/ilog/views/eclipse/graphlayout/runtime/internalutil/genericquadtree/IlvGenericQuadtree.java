/*
 * A region quadtree that indexes arbitrary objects by the rectangle the shared indexed set reports
 * for them, and answers point, containment and intersection queries over that index. A node stores
 * objects itself until its subtree count reaches the set's node capacity. At that point it splits
 * and pushes each object into the child quadrant that wholly holds its box. Objects whose box
 * straddles a centre line stay on the node. add first makes the root cover the new box, by
 * enlarging a leaf or by repeatedly doubling an indexed node, and then runs the recursive insert.
 * remove routes by the same quadrant rules, so an object's bounds must not change between add and
 * remove.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.io.Serializable;

/**
 * A node and its subtree are the same type; the root is simply the node the indexed set holds.
 */
final class IlvGenericQuadtree implements Serializable {

    // Children
    private IlvGenericQuadtree topLeft;
    private IlvGenericQuadtree topRight;
    private IlvGenericQuadtree bottomLeft;
    private IlvGenericQuadtree bottomRight;

    // Objects
    private Object[] objects;
    /**
     * Number of used slots in objects; the array is usually longer, and slots from objectCount up
     * are unused.
     */
    private int objectCount = 0;

    // Node state
    private boolean indexed = false;

    // Dynamic indexed set
    private IlvGenericIndexedSet indexedSet;

    // Node metrics
    private int subtreeCount = 0;

    // Node bounds
    private double x = 0;
    private double y = 0;
    private double width = 0;
    private double height = 0;

    // Object bbox
    private final IlvRect bbox = new IlvRect();
    /**
     * True means bbox holds the union of this node's own objects' boxes; false means computeBounds
     * must rebuild it. Every change to this node's objects resets it to false.
     */
    private boolean bboxDirty = false;

    /**
     * Bit flags combined by quadrantOf; LOW means the smaller coordinate side of the node's
     * centre, so Y_LOW maps to the top children.
     */
    private static final int X_HIGH = 0x0001;
    private static final int X_LOW = 0x0002;
    private static final int Y_LOW = 0x0004;
    private static final int Y_HIGH = 0x0008;

    private static final int QUAD_X_HIGH_Y_LOW = X_HIGH | Y_LOW;
    private static final int QUAD_X_LOW_Y_LOW = X_LOW | Y_LOW;
    /**
     * Equals X_HIGH | Y_HIGH (1 | 8); the next constant is X_LOW | Y_HIGH (2 | 8 = 10).
     */
    private static final int QUAD_X_HIGH_Y_HIGH = 9;
    private static final int QUAD_X_LOW_Y_HIGH = 10;
    // A special value used when an object spans multiple quadrants.
    private static final int SPANNING = 0xFFFF;
    
    /**
     * Nodes whose width or height is at most this size are never split; quadrantOf reports
     * SPANNING for them.
     */
    private static final double MIN_SIZE = 1.e-5;

    /**
     * Static, so it applies to every quadtree in the JVM at once; when false, add and remove first
     * run a findNode check.
     */
    private static boolean optimizeMode = true;
    
    private static final double DEFAULT_EXTENT = 10000.0;

    /**
     * The node is not indexed and holds no objects. With no bounds given, it covers (-10000,
     * -10000) to (10000, 10000).
     */
    IlvGenericQuadtree(IlvGenericIndexedSet indexedSet, IlvRect bounds) {

        this.indexedSet = indexedSet;

        if (bounds != null) {
            this.x = bounds.x;
            this.y = bounds.y;
            this.width = bounds.width;
            this.height = bounds.height;
        }
        else {
            // Default node bounds : arbitrary, big.
            this.x = -DEFAULT_EXTENT;
            this.y = -DEFAULT_EXTENT;
            this.width = 2*DEFAULT_EXTENT;
            this.height = 2*DEFAULT_EXTENT;
        }
    }

    IlvGenericQuadtree(IlvGenericIndexedSet indexedSet) {
        this(indexedSet, null);
    }

    public static boolean isOptimizeMode() { return optimizeMode; }
    public static void setOptimizeMode(boolean mode) { optimizeMode = mode; }

    /**
     * Precondition in optimize mode: the object is not already present, because insert never looks
     * for an earlier copy.
     */
    void add(Object object) {

        IlvRect bbox = this.indexedSet.getObjectBounds(object);

        // We use this method only when we know that the object is not
        // already in the quadtree. Duplicates are not supported.
        // The advantage brought by this hypothesis is that we can quit
        // searching for the destination node (to not find the object
        // already inserted) as soon as we hit a leaf quadtree node.
        if (!optimizeMode) {
            // Check that the object was not inserted yet.
            IlvGenericQuadtree node = findNode(object, bbox);
            if (node != null ) {
                Object[] args = new Object[] {object, bbox};
                LogResUtil.logAndThrowRuntimeExc(IlvGenericQuadtree.class, "graphlayout.expert.message.6095E", args);
            }
        }

        // Only the root is reached through add, so only the root's bounds change here; child
        // bounds stay fixed halves of their parent.
        if (!containsRect(bbox)) {
            if (!indexed) {
                // The node is not subdivided yet: its bounds can
                // simply be enlarged.
                expandBounds(bbox);
            }
            else {
                // The current node of the qtree is at capacity and
                // subdivided. For the object to fit the bounds,
                // the qtree must be enlarged to enclose this
                // new object.
                growToInclude(bbox);
            }
        }

        insert(object, bbox);
    }

    /**
     * The object's current bounds must route to the node it was stored in; if they have changed,
     * removeFrom follows the wrong quadrant.
     */
    boolean remove(Object object) {

        IlvRect bbox = this.indexedSet.getObjectBounds(object);

        if (!optimizeMode) {
            // Check that this object was inserted to begin with.
            IlvGenericQuadtree node = findNode(object, bbox);
            if (node != null)
                return removeFrom(object, bbox);
            else {
                Object[] args = new Object[] {object, bbox};
                LogResUtil.logAndThrowRuntimeExc(IlvGenericQuadtree.class, "graphlayout.expert.message.6096E", args);
                return false;
            }
        }

        return removeFrom(object, bbox);
    }

    /**
     * Marks the cached own-object box as stale so the next computeBounds rebuilds it.
     */
    void invalidateBbox() {
        this.bboxDirty = false;
    }

    // Put the actual bbox of this node and its subtree in retval.
    void computeBounds(IlvRect retval) {

        // No need to compute anything ...
        if (this.x > retval.x &&
            this.y > retval.y &&
            this.x + this.width < retval.x + retval.width &&
            this.y + this.height < retval.y + retval.height) return;

        // The cache covers only this node's own objects; children add their boxes through the
        // recursive calls below.
        if (!bboxDirty) {

            this.bbox.reshape(0, 0, 0, 0);

            for (int i = 0; i < this.objectCount; i++) {

                Object object = this.objects[i];

                IlvRect objectBbox = this.indexedSet.getObjectBounds(object);

                if (this.bbox.isEmpty()) this.bbox.reshape(objectBbox.x, objectBbox.y,
                                                           objectBbox.width, objectBbox.height);
                else this.bbox.add(objectBbox);
            }
            this.bboxDirty = true;
        }

        // An empty accumulator is replaced rather than unioned, so the starting (0,0,0,0) is not
        // pulled into the result.
        if (retval.isEmpty()) retval.reshape(this.bbox.x, this.bbox.y, this.bbox.width, this.bbox.height);
        else retval.add(this.bbox);

        if (this.topLeft != null) {
            this.topLeft.computeBounds(retval);
        }
        if (this.topRight != null) {
            this.topRight.computeBounds(retval);
        }
        if (this.bottomLeft != null) {
            this.bottomLeft.computeBounds(retval);
        }
        if (this.bottomRight != null) {
            this.bottomRight.computeBounds(retval);
        }
    }

    /**
     * Depth first: this node's objects first, then children in the order top-left, top-right,
     * bottom-left, bottom-right.
     */
    void applyToAll(IlvGenericApplyObject apply, Object argument) {

        for (int i = 0; i < this.objectCount; i++)
            apply.apply(this.objects[i], argument);

        if (this.topLeft != null) {
            this.topLeft.applyToAll(apply, argument);
        }
        if (this.topRight != null) {
            this.topRight.applyToAll(apply, argument);
        }
        if (this.bottomLeft != null) {
            this.bottomLeft.applyToAll(apply, argument);
        }
        if (this.bottomRight != null) {
            this.bottomRight.applyToAll(apply, argument);
        }
    }

    void applyInside(IlvRect rect, IlvGenericApplyObject apply, Object argument) {

        // Stored boxes lie inside their node's bounds, so no per-object test is needed here. add
        // enlarges the root first, and quadrantOf sends a box to a child only when it lies wholly
        // on one side of each centre line.
        if (nodeInside(rect)) {
            // The whole node lies in rect: apply to all objects of the subtree.
            applyToAll(apply, argument);
        }
        else if (overlaps(rect)) {
            for (int i = 0; i < this.objectCount; i++) {
                Object object = this.objects[i];
                if (inside(object, rect)) { apply.apply(object, argument); }
            }

            if (this.topLeft != null)
                this.topLeft.applyInside(rect, apply, argument);
            if (this.topRight != null)
                this.topRight.applyInside(rect, apply, argument);
            if (this.bottomLeft != null)
                this.bottomLeft.applyInside(rect, apply, argument);
            if (this.bottomRight != null)
                this.bottomRight.applyInside(rect, apply, argument);
        }
    }

    /**
     * Same pruning as applyInside, but objects here match when their box merely meets rect.
     */
    void applyIntersecting(IlvRect rect, IlvGenericApplyObject apply, Object argument) {

        if (nodeInside(rect)) {
            // The whole node lies in rect: apply to all objects of the subtree.
            applyToAll(apply, argument);
        }
        else if (overlaps(rect)) {
            for (int i = 0; i < this.objectCount; i++) {
                Object object = this.objects[i];
                if (intersects(object, rect)) { apply.apply(object, argument); }
            }

            if (this.topLeft != null)
                this.topLeft.applyIntersecting(rect, apply, argument);
            if (this.topRight != null)
                this.topRight.applyIntersecting(rect, apply, argument);
            if (this.bottomLeft != null)
                this.bottomLeft.applyIntersecting(rect, apply, argument);
            if (this.bottomRight != null)
                this.bottomRight.applyIntersecting(rect, apply, argument);
        }
    }

    public boolean contains(Object object, IlvPoint point) {
        IlvRect objectBox = this.indexedSet.getObjectBounds(object);
        return objectBox.inside(point.x, point.y);
    }

    // Include overlap
    public boolean intersects(Object object, IlvRect box) {
        IlvRect objectBox = this.indexedSet.getObjectBounds(object);
        return objectBox.intersects(box);
    }

    public boolean inside(Object object, IlvRect rect) {
        IlvRect objectBox = this.indexedSet.getObjectBounds(object);
        return rect.contains(objectBox);
    }

    // Gets the child quadrant corresponding to given quadrant constant.
    private IlvGenericQuadtree childFor(int quad) {
        IlvGenericQuadtree child = null;

        // SPANNING or any other value matches no case and yields null.
        switch (quad) {
        case QUAD_X_HIGH_Y_LOW: {
            child = this.topRight;
            break;
        }
        case QUAD_X_LOW_Y_LOW: {
            child = this.topLeft;
            break;
        }
        case QUAD_X_HIGH_Y_HIGH: {
            child = this.bottomRight;
            break;
        }
        case QUAD_X_LOW_Y_HIGH: {
            child = this.bottomLeft;
            break;
        }
        }

        return child;
    }

    // Search for an object that contains the input point.
    Object findAt(IlvPoint point) {

        // The test includes edges, so a point on the node border still descends.
        if (!containsPoint(point.x, point.y)) return null;

        // Only one child can hold the point, and its objects are tried before this node's own
        // spanning objects.
        if (this.indexed) {

            int quad = quadrantOf(point);
            IlvGenericQuadtree child = childFor(quad);
            if (child != null) {
                Object object = child.findAt(point);
                if (object != null) return object;
            }
        }

        if (this.objects == null || this.objectCount == 0) return null;
        
        // Iterate backwards so that the most recently inserted object wins
        for (int i = this.objectCount - 1; i >= 0; i--) {
            Object object = this.objects[i];
            if (contains(object, point)) return object;
        }
        return null;
    }

    /**
     * Drops all objects and children; the node's bounds are kept.
     */
    void clear() {
        this.objects = null;
        this.bboxDirty = false;
        this.objectCount = 0;
        this.bottomRight = null;
        this.bottomLeft = null;
        this.topRight = null;
        this.topLeft = null;
    }

    // Copy constructor
    private IlvGenericQuadtree(IlvGenericQuadtree other) {
        // Children
        this.topLeft = other.topLeft;
        // Shares the children and the objects array with the source rather than copying them;
        // subdivideToContain relies on this to push the current node's content one level down.
        this.topRight = other.topRight;
        this.bottomLeft = other.bottomLeft;
        this.bottomRight = other.bottomRight;

        // Objects
        this.objects = other.objects;

        // Node state
        this.indexed = other.indexed;

        // Dynamic indexed set
        this.indexedSet = other.indexedSet;

        // Node metrics
        this.subtreeCount = other.subtreeCount;

        this.objectCount = other.objectCount;

        // Node bounds
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;

        // Object bbox
        this.bboxDirty = false;
        // The cache flag is reset, so the copied box is rebuilt before it is used.
        this.bbox.reshape(other.bbox.x, other.bbox.y, other.bbox.width, other.bbox.height);
    }

    // Node insertion & removal internal implementation

    /**
     * Insert object into the quadtree node.
     */
    private void insert(Object object, IlvRect boundingBox) {

        // Counted before the decision below, so subtreeCount includes the object even when it ends
        // up in a child.
        this.subtreeCount++;

        // Example with capacity 4: the first three inserts stay here with counts 1 to 3, and the
        // fourth reaches 4 and triggers the split below.
        int nodeCapacity = this.indexedSet.getNodeCapacity();

        // The node still can accept objects, no children
        if (this.subtreeCount < nodeCapacity && !this.indexed) {

            // Insert the object in this node
            ensureCapacity(this.objectCount + 1);
            this.objects[this.objectCount++] = object;

            this.bboxDirty = false;

            return;
        }

        // A full leaf too small to split keeps growing its array instead.
        double minSize = Math.min(this.width, this.height);

        // Minimum size, leaf node
        if (!this.indexed && minSize <= MIN_SIZE) {

            // Insert the object in this node
            ensureCapacity(this.objectCount + 1);
            this.objects[this.objectCount++] = object;

            this.bboxDirty = false;

            return;
        }

        // The new object is appended to the existing ones, and all of them are redistributed
        // together by reinsertAll.
        if (this.subtreeCount >= nodeCapacity && !this.indexed) {
            // The maximum node capacity for objects has been reached.
            // Divide the node into 4 child
            this.indexed = true;

            // ensureCapacity then widens this one-slot array to at least the node capacity.
            if (this.objects == null) {
                this.objects = new Object[1];
                this.objectCount = 0;
            }
            ensureCapacity(this.objectCount + 1);
            this.objects[this.objectCount++] = object;

            this.bboxDirty = false;

            // Try to reinsert all the objects of this level node.
            // Special case is for this level objects that can't be dispatched
            // to a child node. These are will be kept in this node.
            Object[] nodeObjects = this.objects;
            int nodeObjectCount = this.objectCount;

            // Cleared before redistribution so that SPANNING objects are re-added from an empty
            // list and not duplicated.
            this.objects = null;
            this.objectCount = 0;

            reinsertAll(nodeObjects, nodeObjectCount);

            return;
        }

        // Reached only when the node is already indexed.
        int quad = quadrantOf(boundingBox);

        switch (quad) {
        case QUAD_X_HIGH_Y_LOW: {
            if (this.topRight == null) {
                this.topRight = new IlvGenericQuadtree(this.indexedSet);
                // Right and bottom children take the remainder of the extent rather than half of
                // it. With x=0 and width=10, the child starts at 5 and is 5 wide, so the halves
                // tile the parent exactly.
                this.topRight.x = this.x + this.width / 2;
                this.topRight.y = this.y;
                this.topRight.width = this.x + this.width - this.topRight.x;
                this.topRight.height = this.height / 2;
            }
            this.topRight.insert(object, boundingBox);
            break;
        }
        case QUAD_X_LOW_Y_LOW: {
            if (this.topLeft == null) {
                this.topLeft = new IlvGenericQuadtree(this.indexedSet);
                this.topLeft.x = this.x;
                this.topLeft.y = this.y;
                this.topLeft.width = this.width / 2;
                this.topLeft.height = this.height / 2;
            }
            this.topLeft.insert(object, boundingBox);
            break;
        }
        case QUAD_X_HIGH_Y_HIGH: {
            if (this.bottomRight == null) {
                this.bottomRight = new IlvGenericQuadtree(this.indexedSet);
                this.bottomRight.x = this.x + this.width / 2;
                this.bottomRight.y = this.y + this.height / 2;
                this.bottomRight.width = this.x + this.width - this.bottomRight.x;
                this.bottomRight.height = this.y + this.height - this.bottomRight.y;
            }
            this.bottomRight.insert(object, boundingBox);
            break;
        }
        case QUAD_X_LOW_Y_HIGH: {
            if (this.bottomLeft == null) {
                this.bottomLeft = new IlvGenericQuadtree(this.indexedSet);
                this.bottomLeft.x = this.x;
                this.bottomLeft.y = this.y + this.height / 2;
                this.bottomLeft.width = this.width / 2;
                this.bottomLeft.height = this.y + this.height - this.bottomLeft.y;
            }
            this.bottomLeft.insert(object, boundingBox);
            break;
        }
        // The box crosses a centre line, so no child can hold it wholly.
        case SPANNING: {
            // Special case is for this level objects that can't be dispatched
            // to a child node. These are will be kept in this node.
            ensureCapacity(this.objectCount + 1);
            this.objects[this.objectCount++] = object;

            this.bboxDirty = false;

            break;
        }
        }
    }

    private boolean removeFrom(Object object, IlvRect bbox) {
        // Decremented on every call along the path, whether or not the object is found further
        // down.
        this.subtreeCount--;

        boolean retval = false;
        if (this.indexed) {
            int quad = quadrantOf(bbox);

            switch (quad) {
            case QUAD_X_HIGH_Y_LOW: {
                if (this.topRight != null) {
                    retval = this.topRight.removeFrom(object, bbox);
                    // An emptied child is dropped, so a count of zero never stays attached to a
                    // live node.
                    if (this.topRight.subtreeCount == 0) {
                        topRight = null;
                    }
                }
                break;
            }
            case QUAD_X_LOW_Y_LOW: {
                if (this.topLeft != null) {
                    retval = this.topLeft.removeFrom(object, bbox);
                    if (this.topLeft.subtreeCount == 0) {
                        topLeft = null;
                    }
                }
                break;
            }
            case QUAD_X_HIGH_Y_HIGH: {
                if (this.bottomRight != null) {
                    retval = this.bottomRight.removeFrom(object, bbox);
                    if (this.bottomRight.subtreeCount == 0) {
                        bottomRight = null;
                    }
                }
                break;
            }
            case QUAD_X_LOW_Y_HIGH: {
                if (this.bottomLeft != null) {
                    retval = this.bottomLeft.removeFrom(object, bbox);
                    if (this.bottomLeft.subtreeCount == 0) {
                        bottomLeft = null;
                    }
                }
                break;
            }
            // If no child remains after this switch, the node returns to leaf state and keeps its
            // spanning objects as ordinary leaf objects.
            case SPANNING: {
                // Special case is for this level objects that can't be dispatched
                // to a child node. These are kept in this node.
                if (this.objects == null) retval = false;
                else retval = removeObject(object);
                break;
            }
            }
            // Leaf
            if (
                this.topLeft == null &&
                this.topRight == null &&
                this.bottomLeft == null &&
                this.bottomRight == null) this.indexed = false;
        } else {
            if (this.objects == null) retval = false;
            else retval = removeObject(object);
        }

        return retval;
    }

    /**
     * Example: node x=0, width=100, centre 50. A box at x=50 is X_HIGH, one at x=10 with width 40
     * ends at 50 and is X_LOW, and one at x=40 with width 20 crosses 50 and is SPANNING.
     */
    private int quadrantOf(IlvRect objBounds) {

        if (this.width <= MIN_SIZE || this.height <= MIN_SIZE) return SPANNING;

        double centerX = this.x + this.width / 2;

        int quad = 0;

        // Edges on the centre line count as inside a half, so a zero-width box exactly on the
        // centre goes to the high side.
        if (objBounds.x >= centerX) {
            quad |= X_HIGH;
        } else {
            if (objBounds.x + objBounds.width <= centerX) {
                quad |= X_LOW;
            } else {
                return SPANNING;
            }
        }

        double centerY = this.y + this.height / 2;

        if (objBounds.y >= centerY) {
            quad |= Y_HIGH;
        } else {
            if (objBounds.y + objBounds.height <= centerY) {
                quad |= Y_LOW;
            } else {
                return SPANNING;
            }
        }

        return quad;
    }

    // Gets the quadrant of this node that contains the given point.
    private int quadrantOf(IlvPoint pt) {

        // Unlike the rectangle version, a point always falls in one quadrant unless the node is
        // below the minimum size; on the centre it counts as high.
        if (this.width <= MIN_SIZE || this.height <= MIN_SIZE) return SPANNING;

        if (pt.x >= this.x + this.width / 2) { // QUAD_X_HIGH_Y_*
            if (pt.y >= this.y + this.height / 2) {
                return QUAD_X_HIGH_Y_HIGH;
            } else {
                return QUAD_X_HIGH_Y_LOW;
            }
        } else { // QUAD_X_LOW_Y_*
            if (pt.y >= this.y + this.height / 2) {
                return QUAD_X_LOW_Y_HIGH;
            } else {
                return QUAD_X_LOW_Y_LOW;
            }
        }
    }

    // Doubles the bounds of this node, towards the given point, until
    // the point is contained. The previous content of this node is moved
    // down into a child node. After completion, this node is indexed.
    private void subdivideToContain(float px, float py) {

        // The coordinates arrive as floats because callers pass IlvRect coordinates.
        if (containsPoint(px, py)) { return; }

        // The side is taken from the node's origin. If the point is left of or on x, the node
        // grows leftwards; otherwise it grows rightwards. The same holds for y.
        int quad =
            (this.x >= px ? X_LOW : X_HIGH )
            | (this.y >= py ? Y_LOW : Y_HIGH );

        // Store parent's objects
        Object[] pobjects = this.objects;
        int pobjectCount = this.objectCount;

        this.objects = null;
        this.bboxDirty = false;
        this.objectCount = 0;

        // Only the first copy receives the node's original objects; deeper levels of growth add
        // empty nodes between the root and that copy.
        boolean parentAssigned = true;

        switch (quad) {
        case QUAD_X_LOW_Y_LOW: {
            while (!containsPoint(px, py)) {
                // Copies the current node, with its children and indexed flag, so the copy becomes
                // the old region one level down.
                IlvGenericQuadtree parent = new IlvGenericQuadtree(this);

                if (parentAssigned) {
                    parentAssigned = false;

                    parent.objects = pobjects;
                    parent.objectCount = pobjectCount;
                }
                else {
                    parent.objects = null;
                    parent.objectCount = 0;
                }

                // Example: node (0,0,10,10) and point (-15,-3). The first pass makes it
                // (-10,-10,20,20) with the old region bottom-right, and the second makes it
                // (-30,-30,40,40), which contains the point.
                parent.x = this.x;
                parent.y = this.y;
                parent.width = this.width;
                parent.height = this.height;

                this.x = this.x - this.width;
                this.y = this.y - this.height;
                this.width *= 2;
                this.height *= 2;

                // The old region occupies the bottom-right quarter because the node grew up and
                // left by one full width and height.
                this.bottomRight = parent;

                this.topLeft = null;
                this.topRight = null;
                this.bottomLeft = null;
            }
            break;
        }
        case QUAD_X_HIGH_Y_LOW: {
            while (!containsPoint(px, py)) {

                IlvGenericQuadtree parent = new IlvGenericQuadtree(this);

                if (parentAssigned) {
                    parentAssigned = false;

                    parent.objects = pobjects;
                    parent.objectCount = pobjectCount;
                }
                else {
                    parent.objects = null;
                    parent.objectCount = 0;
                }

                parent.x = this.x;
                parent.y = this.y;
                parent.width = this.width;
                parent.height = this.height;

                // Growing right and up keeps x, moves y up by one height, and places the old
                // region bottom-left.
                this.y = this.y - this.height;
                this.width *= 2;
                this.height *= 2;

                this.bottomLeft = parent;

                this.topLeft = null;
                this.topRight = null;
                this.bottomRight = null;
            }
            break;
        }
        case QUAD_X_HIGH_Y_HIGH: {
            while (!containsPoint(px, py)) {

                IlvGenericQuadtree parent = new IlvGenericQuadtree(this);

                if (parentAssigned) {
                    parentAssigned = false;

                    parent.objects = pobjects;
                    parent.objectCount = pobjectCount;
                }
                else {
                    parent.objects = null;
                    parent.objectCount = 0;
                }

                parent.x = this.x;
                parent.y = this.y;
                parent.width = this.width;
                parent.height = this.height;

                // Growing right and down keeps the origin, so the old region sits top-left.
                this.width *= 2;
                this.height *= 2;

                this.topLeft = parent;

                this.topRight = null;
                this.bottomLeft = null;
                this.bottomRight = null;
            }
            break;
        }
        case QUAD_X_LOW_Y_HIGH: {
            while (!containsPoint(px, py)) {

                IlvGenericQuadtree parent = new IlvGenericQuadtree(this);

                if (parentAssigned) {
                    parentAssigned = false;

                    parent.objects = pobjects;
                    parent.objectCount = pobjectCount;
                }
                else {
                    parent.objects = null;
                    parent.objectCount = 0;
                }

                parent.x = this.x;
                parent.y = this.y;
                parent.width = this.width;
                parent.height = this.height;

                // Growing left and down moves x only, so the old region sits top-right.
                this.x = this.x - this.width;
                this.width *= 2;
                this.height *= 2;

                this.topRight = parent;

                this.topLeft = null;
                this.bottomLeft = null;
                this.bottomRight = null;
            }
            break;
        }
        }
        // Every path through the loop leaves the node with one child, so it is now indexed.
        this.indexed = true;

        // Clear parent's references.
        this.objects = null;
        this.bboxDirty = false;
        this.objectCount = 0;
    }

    private void growToInclude(IlvRect bbox) {
        // Growing toward the top-left corner first and then the bottom-right one leaves both
        // inside. Each growth keeps the earlier region as a descendant, so the box is fully
        // enclosed.
        subdivideToContain(bbox.x, bbox.y);
        subdivideToContain(bbox.x + bbox.width, bbox.y + bbox.height);
    }

    /**
     * Called only while splitting. This node's subtreeCount already counts these objects, so only
     * the children's counts rise here.
     */
    private void reinsertAll(Object[] objects, int objectCount) {

        for (int i = 0; i < objectCount; i++) {

            Object object = objects[i];

            IlvRect bbox = this.indexedSet.getObjectBounds(object);

            // Bounds are fetched again rather than reused, so each object is routed by the set's
            // current box.
            int quad = quadrantOf(bbox);

            switch (quad) {
            case QUAD_X_HIGH_Y_LOW: {
                if (this.topRight == null) {
                    this.topRight = new IlvGenericQuadtree(this.indexedSet);
                    this.topRight.x = this.x + this.width / 2;
                    this.topRight.y = this.y;
                    this.topRight.width = this.x + this.width - this.topRight.x;
                    this.topRight.height = this.height / 2;
                }
                this.topRight.insert(object, bbox);
                break;
            }
            case QUAD_X_LOW_Y_LOW: {
                if (this.topLeft == null) {
                    this.topLeft = new IlvGenericQuadtree(this.indexedSet);
                    this.topLeft.x = this.x;
                    this.topLeft.y = this.y;
                    this.topLeft.width = this.width / 2;
                    this.topLeft.height = this.height / 2;
                }
                this.topLeft.insert(object, bbox);
                break;
            }
            case QUAD_X_HIGH_Y_HIGH: {
                if (this.bottomRight == null) {
                    this.bottomRight = new IlvGenericQuadtree(this.indexedSet);
                    this.bottomRight.x = this.x + this.width / 2;
                    this.bottomRight.y = this.y + this.height / 2;
                    this.bottomRight.width = this.x + this.width - this.bottomRight.x;
                    this.bottomRight.height = this.y + this.height - this.bottomRight.y;
                }
                this.bottomRight.insert(object, bbox);
                break;
            }
            case QUAD_X_LOW_Y_HIGH: {
                if (this.bottomLeft == null) {
                    this.bottomLeft = new IlvGenericQuadtree(this.indexedSet);
                    this.bottomLeft.x = this.x;
                    this.bottomLeft.y = this.y + this.height / 2;
                    this.bottomLeft.width = this.width / 2;
                    this.bottomLeft.height = this.y + this.height - this.bottomLeft.y;
                }
                this.bottomLeft.insert(object, bbox);
                break;
            }
            case SPANNING: {
                // Special case is for this level objects that can't be dispatched
                // to a child node. These are will be kept in this node.
                ensureCapacity(this.objectCount + 1);
                this.objects[this.objectCount++] = object;

                this.bboxDirty = false;

                break;
            }
            }
        }
    }

    /**
     * Follows the same routing as insert and compares objects by identity; a null result means the
     * object is not stored where its current box leads.
     */
    IlvGenericQuadtree findNode(Object object, IlvRect bbox) {

        // Touching edges count as overlap, so a box on the node border is still searched.
        if (!overlaps(bbox))
            return null;

        // A leaf holds its objects directly, whatever quadrant their box would fall in.
        if (!this.indexed) {
            // Found the leaf node that contain the object
            if (containsObject(object))
                return this;
            else
                return null;
        }

        // An object whose quadrant child is missing is reported as absent without scanning this
        // node.
        int quad = quadrantOf(bbox);

        IlvGenericQuadtree retval = null;

        switch (quad) {

            case QUAD_X_HIGH_Y_LOW: {
            retval = this.topRight != null ? this.topRight.findNode(object, bbox) : null;
            break;
        }
        case QUAD_X_LOW_Y_LOW: {
            retval = this.topLeft != null ? this.topLeft.findNode(object, bbox) : null;
            break;
        }
        case QUAD_X_HIGH_Y_HIGH: {
            retval = this.bottomRight != null ? this.bottomRight.findNode(object, bbox) : null;
            break;
        }
        case QUAD_X_LOW_Y_HIGH: {
            retval = this.bottomLeft != null ? this.bottomLeft.findNode(object, bbox) : null;
            break;
        }
        case SPANNING: {
            // This is not a leaf, but the object was
            // not dispatched by size to a child node,
            // but instead is stored on this node.
            if (containsObject(object))
                retval = this;
            else
                retval = null; // It's really not here

            break;
        }
        }
        return retval;
    }

    // Ensures that the array holding the node's objects
    // is big enough.
    private void ensureCapacity(int newCapacity) {
        // A new array has at least the node capacity, so a leaf fills up without resizing before
        // it splits.
        if (this.objects == null) {
            this.objects = new Object[Math.max(this.indexedSet.getNodeCapacity(), newCapacity)];
        } else if (newCapacity > this.objects.length) {
            Object[] newObjects =
                this.objects;
            int newLength =
                newObjects.length * 2;

            if (newLength < newCapacity) {
                newLength = newCapacity;
            }

            this.objects =
                new Object[newLength];

            System.arraycopy(
                newObjects,
                0,
                this.objects,
                0,
                this.objectCount);
        }
    }

    /**
     * Removes the first slot holding this exact reference, keeping the order of the rest; returns
     * false when it is absent.
     */
    private boolean removeObject(Object object) {
        if (this.objects == null) return false;

        for (int i = 0; i < this.objectCount; i++) {
            Object obj = this.objects[i];
            if (object == obj) {
                // Example: count 5 and match at 1 gives len 3, so slots 2 to 4 shift down to 1 to
                // 3.
                int len = this.objectCount - i - 1;
                if (len > 0) {
                    System.arraycopy(this.objects, i + 1, this.objects, i, len);
                }
                this.objectCount--;
                // The freed last slot is cleared so the array does not keep the reference.
                this.objects[this.objectCount] = null;

                this.bboxDirty = false;

                return true;
            }
        }
        return false;
    }

    private boolean containsObject(Object object) {
        if (this.objects == null) return false;

        for (int i = 0; i < this.objectCount; i++) {
            Object obj = this.objects[i];
            if (object == obj) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the rectangle lies wholly inside the node, edges included; add uses it to decide
     * whether the root must grow.
     */
    private boolean containsRect(IlvRect rect) {

        return rect.x >= this.x &&
            rect.x + rect.width <= this.x + this.width &&
            rect.y >= this.y &&
            rect.y + rect.height <= this.y + this.height;
    }

    /**
     * The reverse test: true when the node lies wholly inside rect, letting queries skip
     * per-object checks.
     */
    private boolean nodeInside(IlvRect rect) {

        return this.x >= rect.x &&
            this.x + this.width <= rect.x + rect.width &&
            this.y >= rect.y &&
            this.y + this.height <= rect.y + rect.height;
    }

    /**
     * Includes all four edges.
     */
    private boolean containsPoint(float px, float py) {

        return px >= this.x &&
               px <= this.x + this.width &&
               py >= this.y &&
               py <= this.y + this.height;
    }

    /**
     * Inclusive on every side, so rectangles that only share an edge or corner still overlap.
     */
    private boolean overlaps(IlvRect rect) {

        return this.x <= rect.x + rect.width &&
            this.x + this.width >= rect.x &&
            this.y <= rect.y + rect.height &&
            this.y + this.height >= rect.y;
    }

    private void expandBounds(IlvRect rect) {
        
        // A box with zero width or zero height still widens the bounds, so it lies within them.
        double left = Math.min(this.x, rect.x);
        double right = Math.max(this.x + this.width, rect.x + rect.width);
        double bottom = Math.min(this.y, rect.y);
        double top = Math.max(this.y + this.height, rect.y + rect.height);

        // Example: node (0,0,10,10) and box (20,5,0,0) give (0,0,20,10).
        this.x = left;
        this.y = bottom;
        this.width = right - left;
        this.height = top - bottom;
    }
}
