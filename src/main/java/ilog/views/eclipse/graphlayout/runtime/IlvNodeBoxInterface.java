package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvRect;

/**
 * Implemented by objects that can compute the logical bounding rectangle of
 * objects, including interactive handles around them.
 * 
 *
 **/
public interface IlvNodeBoxInterface {

    /**
     * Returns the logical bounding box of the specified object.
   *
     * @param model The graph model
     * @param node The node to compute the logical bounding box for.
     * @return The logical bounding box.
     **/
  IlvRect getBox(IlvGraphModel model, Object node);
}
