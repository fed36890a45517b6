/*
 * Node base that keeps its incoming and outgoing links in two lazily created vectors. Each query
 * branches on which vectors exist: when both do they are merged through IlvDoubleVectorEnumerator,
 * one alone is enumerated directly, and when neither exists the result is an empty enumeration or
 * a count of zero. clearLinks returns the node to that empty state, so the next add starts a fresh
 * vector.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.Enumeration;
import java.util.Vector;

class IlvAbstractNode extends IlvAbstractGraphElement{
    private Vector incomingLinks;
    private Vector outgoingLinks;

    IlvAbstractNode(){
        super();
    }

    final void clearLinks(){
        incomingLinks=null;
        outgoingLinks=null;
    }

    final Enumeration getIncomingLinks(){
        if (incomingLinks!=null){
            return incomingLinks.elements();
        } // end of if (incomingLinks!=null)
        return LayoutUtil.GetVoidEnumeration();
    }

    final Enumeration getAllLinks(){
        if (incomingLinks!=null){
            if (outgoingLinks!=null){
                return new IlvDoubleVectorEnumerator(incomingLinks,outgoingLinks);
            }else{
                return incomingLinks.elements();
            } // end of else
        }else{
            if (outgoingLinks!=null){
                return outgoingLinks.elements();
            }else{
                return LayoutUtil.GetVoidEnumeration();
            } // end of else
        } // end of else
    }

    /**
     * Sums the sizes of whichever vectors exist, so 2 incoming and 3 outgoing links give 5; a link
     * added through both add methods is counted twice.
     */
    final int getLinkCount(){
        if (incomingLinks!=null){
            if (outgoingLinks!=null){
                return incomingLinks.size()+outgoingLinks.size();
            } else {
                return incomingLinks.size();
            } // end of else
        }else{
            if (outgoingLinks!=null){
                return outgoingLinks.size();
            }else{
                return 0;
            } // end of if (outgoingLinks!=null)
        } // end of else
    }

    /**
     * Unlike addParent, no duplicate check is made here, so adding the same link twice lists it
     * twice.
     */
    final void addIncomingLink(IlvAbstractLink link){
        if (incomingLinks==null){
            incomingLinks=new Vector(5,5);
        } // end of if (incomingLinks==null)
        incomingLinks.addElement(link);
    }

    final void addOutgoingLink(IlvAbstractLink link){
        if (outgoingLinks==null){
            outgoingLinks=new Vector(5,5);
        } // end of if (outgoingLinks==null)
        outgoingLinks.addElement(link);
    }
}
