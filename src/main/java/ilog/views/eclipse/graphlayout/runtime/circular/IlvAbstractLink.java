/*
 * Link between two nodes with an optional directed flag, able to answer which end lies opposite a
 * given node; clear drops both end references so the link no longer holds its nodes.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

class IlvAbstractLink extends IlvAbstractGraphElement{
    private IlvAbstractNode from;
    private IlvAbstractNode to;
    private boolean directed;

    public IlvAbstractLink(IlvAbstractNode from,IlvAbstractNode to){
	this(from,to,false);
    }

    public IlvAbstractLink(IlvAbstractNode from,IlvAbstractNode to,boolean directed){
	super();
	this.from=from;
	this.to=to;
	this.directed=directed;
    }
    
    final void clear(){
        this.from=null;
        this.to=null;
        this.directed=false;
    }

    public final IlvAbstractNode getFrom(){
	return from;
    }
    
    public final IlvAbstractNode getTo(){
	return to;
    }

    public final IlvAbstractNode getOpposite(IlvAbstractNode node){
        // The to end is tested first, so for a self-loop the same node comes back; a node at
        // neither end raises IllegalArgumentException.
        if (node==to){
            return from;
        } // end of if (node==to)
        if (node==from){
            return to;
        } // end of if (node==from)
        throw new IllegalArgumentException("node is not the origin object, nor the destination object");
    }


}
