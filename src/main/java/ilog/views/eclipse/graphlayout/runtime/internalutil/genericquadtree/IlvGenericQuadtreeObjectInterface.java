/*
 * Declares a callback that supplies an object's bounding rectangle.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.genericquadtree;

import ilog.views.IlvRect;

public interface IlvGenericQuadtreeObjectInterface {
    
    /**
     * Returns the rectangle used as the object's extent.
     */
    IlvRect boundingBox(Object object);
}
