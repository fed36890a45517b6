/*
 * Base for graph elements that records the graphs containing it as parents, in insertion order and
 * without duplicates. The parent vector stays null until the first addParent, so getParents falls
 * back to an empty enumeration and hasParent walks that enumeration comparing by identity.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

class IlvAbstractGraphElement implements Serializable {
    private Vector parents;
    private boolean visited;
    
    IlvAbstractGraphElement(){
        super();
        visited=false;
    }

    public final Enumeration getParents(){
        if (parents==null){
            return LayoutUtil.GetVoidEnumeration();
        } // end of if (parents==null)
        return parents.elements();
    }

    /**
     * For an element that was never given a parent this returns false, because the empty
     * enumeration yields nothing.
     */
    public final boolean hasParent(IlvAbstractGraph object){
        Enumeration en=getParents();
        while (en.hasMoreElements()){
            if ((IlvAbstractGraph)en.nextElement()==object){
                return true;
            } // end of if ((IlvAbstractGraph)en.nextElement()==object)
        } // end of while (en.hasMoreElements())
        return false;
    }


    /**
     * The first parent needs no duplicate check; later ones are skipped when contains, an equals
     * test, already finds them.
     */
    final void addParent(IlvAbstractGraph elt){
        if (parents==null){
            parents=new Vector(5,5);
            parents.addElement(elt);
        }else{
            if (!parents.contains(elt)){
                parents.addElement(elt);
            } // end of if (!parents.contains(elt))
        } // end of else
    }

}
