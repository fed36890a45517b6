package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import java.util.Iterator;

/**
  * Simplified traversable graph model.
  * It only contains the getter methods.
  * <br><br><b>Note:</b> graph models of this interface may not contain duplicate links.
  */
public interface SimpleTraversableGraphModel extends SimpleGraphModel {
   /** 
    * Gets the links which come from a specific node as an iterator.
    * @param node a node to query
    * @return The links which come from a specific node as an iterator
    */
   public Iterator getLinksFrom(Object node);
   
   /** 
    * Gets the incoming links of a specific node as an iterator.
    * @param node a node to query
    * @return the incoming links of a specific node as an iterator
    */
   public Iterator getLinksTo(Object node);
}
