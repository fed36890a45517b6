package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import java.util.Iterator;

/**
 * Light weight graph model.
 * This interface is a simplfied version of the public graph model interface.
 * It only contains the getter methods.
 * <br><br><b>Note:</b> graph models of this interface may not contain duplicate links.
 */
public interface SimpleGraphModel {

    /** 
     * Gets all the nodes as an Iterator.
     * @return all the nodes as an Iterator
     */
    public Iterator getNodes();
    
    /** 
     * Gets all the links as an Iterator.
     * @return all the links as an Iterator
     */
    public Iterator getLinks();

   /**
    * Returns the object representing the side of the specified link.
    * @param link a link to query
    * @return the object representing the side of the specified link
    */
   public Object getSource(Object link);

   /**
    * Returns the object representing the end of the specified link.
    * @param link a link to query
    * @return the object representing the end of the specified link
    */
   public Object getTarget(Object link);
   
}
