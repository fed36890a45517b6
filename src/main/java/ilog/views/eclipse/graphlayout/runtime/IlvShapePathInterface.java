package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvTransformer;

import java.awt.geom.PathIterator;

/**
 * Implemented by objects that can return a shape path for the contour of a shape.
 * 
 *
 **/
public interface IlvShapePathInterface {

    /**
     * Returns a <code>PathIterator</code> containing the contour of this object.
     * @param t An optional transformation to coordinates in the view or in the
     * physical destination, or <code>null</code> for <span lang="en-us">the</span>
     * coordinates in the manager.
     * @return A <code>PathIterator</code> built from <span lang="en-us">this object</span>
     * drawing methods.
     **/
  PathIterator getShapePath(IlvTransformer t);
}
