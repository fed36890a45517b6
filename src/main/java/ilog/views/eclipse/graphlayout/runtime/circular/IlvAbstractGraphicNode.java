/*
 * Wraps a graph model object as a layout node that can be centred on a computed point, remembers
 * whether it has been placed, and collects the clusters it joins. moveTo reads the object's
 * bounding box from the model, turns the wanted centre into a top-left corner, hands that corner
 * to the model and then marks the node positioned. Parent and previous-node links are
 * package-visible fields that other layout classes read and write directly.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

final class IlvAbstractGraphicNode extends IlvAbstractNode{
    private int index;

    private boolean positioned;
    
    ArrayList clusters;

    IlvAbstractGraphicNode parentNode;
    
    IlvAbstractGraphicNode previousNode;

    private Object graphicObject;
	
    /**
     * An index of -1 is used when the caller gives none.
     */
    public IlvAbstractGraphicNode(Object graphObject){
	this(graphObject,-1);
    }

    public IlvAbstractGraphicNode(Object graphicObject,int index){
	super();
	this.positioned=false;
	this.index=-1;
	// A null object is refused before any field keeps it, so getGraphicObject never returns null
	// on a constructed node.
	if (graphicObject==null){
	    throw new IllegalArgumentException("graphic object null");
	}// end of if (graphicObject==null)
	this.graphicObject=graphicObject;
	this.index=index;
    }
    
    final void moveTo(float newX,float newY,IlvGraphModel model,boolean placedLater) throws IlvGraphLayoutException {
        Object graphicObject=getGraphicObject();
        Rectangle2D.Float bbox=model.boundingBox(graphicObject);

        // check to see if computed parameters are valid numbers
        float x=newX-bbox.width*0.5f;
        float y=newY-bbox.height*0.5f;
        // Coordinates that LayoutUtil rejects stop the layout before moveNode runs, and positioned
        // keeps its previous value.
        if (!LayoutUtil.IsValidNumber(x,y)){
            throw new IlvGraphLayoutException("invalid (probably too big) coordinates have been computed for the nodes");
        } // end of if (!LayoutUtil.IsValidNumber(x,y))

        model.moveNode(graphicObject,x,y,placedLater);
        positioned=true;
    }

    final void addCluster(IlvGrapherCluster cluster){
        // The list stays null until the first cluster arrives, so getClusters can return null, and
        // the same cluster added twice appears twice.
        if (clusters==null){
            clusters=new ArrayList(5);
        }
        clusters.add(cluster);
    }
    
    final ArrayList getClusters(){
	return clusters;
    }
    
    final void setParentNode(IlvGrapherCluster cluster,IlvAbstractGraphicNode parent,IlvClustersConnexion connexion){
        parentNode=parent;
    }

    final void setPositioned(boolean positioned){
	this.positioned=positioned;
    }
	
    final boolean isPositioned(){
	return positioned;
    }

    public int getIndex(){
	return index;
    }

    public Object getGraphicObject(){
	return graphicObject;
    }

}
