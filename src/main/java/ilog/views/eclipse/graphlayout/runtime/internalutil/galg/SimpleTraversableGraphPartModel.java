/*
 * Presents the part of another traversable graph model induced by a fixed set of nodes: a link
 * belongs to the part only when both its source and target are in the set. Every query delegates
 * to the underlying model and filters the results through FilteredIterator, so the full underlying
 * lists are still walked. Link membership is computed once per link and cached, which depends on
 * the node set not changing after construction. In strict mode, asking for the endpoints of a link
 * or the links of a node outside the part throws instead of answering.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SimpleTraversableGraphPartModel implements SimpleTraversableGraphModel {
	
    private SimpleTraversableGraphModel graph;
    /**
     * Filled with a copy of the given nodes, so later changes to the caller's collection do not
     * alter the part.
     */
    private HashSet nodes = new HashSet();
    /**
     * Maps each link already tested to one of the two shared Booleans; entries are never removed.
     */
    private HashMap linkCache = new HashMap();
    private boolean strict = false; // throw exception when using methods with nodes/links that do no belong to the partition

    private static Boolean trueValue = Boolean.TRUE;
    private static Boolean falseValue = Boolean.FALSE;
    
	public SimpleTraversableGraphPartModel(SimpleTraversableGraphModel graph,
	                                       Collection nodes,
	                                       boolean strict) {
		this.graph = graph;
		for(Iterator i = nodes.iterator(); i.hasNext(); ) {
			this.nodes.add(i.next());
		}
		this.strict = strict;
	}
	
	protected boolean isNode(Object n) {
		return nodes.contains(n);
	}
	
	protected boolean isLink(Object l) {
		Object o = linkCache.get(l);
		// An identity comparison is enough because only the two shared constants are ever stored.
		if(o != null) {
			return o == trueValue;
		}
		// With the nodes {A, B}, the link A→B belongs to the part and A→C does not.
		boolean b =  isNode(graph.getSource(l))
					 && isNode(graph.getTarget(l));
		linkCache.put(l, b ? trueValue : falseValue);
		return b;
	}
	
    public Iterator getNodes() {
    	return new FilteredIterator(graph.getNodes()) {
    		protected boolean isValid(Object n) {
    			return isNode(n);
    		}
    	};
    }

    public Iterator getLinks() {
    	return new FilteredIterator(graph.getLinks()) {
    		protected boolean isValid(Object l) {
    			return isLink(l);
    		}
    	};
    }

    public Object getSource(Object link) {
    	if(strict && !isLink(link))
    		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
    				                         "graphlayout.expert.message.6062E"); //$NON-NLS-1$
        return graph.getSource(link);
    }

    public Object getTarget(Object link) {
    	if(strict && !isLink(link))
    		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
    				                         "graphlayout.expert.message.6062E"); //$NON-NLS-1$
        return graph.getTarget(link);
    }

    /**
     * Without strict mode, a node outside the part yields no links, because each of its links has
     * an end outside the part.
     */
    public Iterator getLinksFrom(Object node) {
    	if(strict && !isNode(node))
    		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
    				                         "graphlayout.expert.message.6063E"); //$NON-NLS-1$
    	return new FilteredIterator(graph.getLinksFrom(node)) {
    		protected boolean isValid(Object l) {
    			return SimpleTraversableGraphPartModel.this.isLink(l);
    		}
    	};
    }
    
    public Iterator getLinksTo(Object node) {
    	if(strict && !isNode(node))
    		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
    				                         "graphlayout.expert.message.6063E"); //$NON-NLS-1$
    	return new FilteredIterator(graph.getLinksTo(node)) {
    		protected boolean isValid(Object l) {
    			return isLink(l);
    		}
    	};
    }
    
    
    protected SimpleTraversableGraphModel getOriginalModel() {
    	return graph;
    }
    
    
    static class FilteredIterator implements Iterator {
    	private Iterator delegate;
    	/**
    	 * Holds the next accepted element, with null marking the end, so a null from the delegate
    	 * also ends the iteration.
    	 */
    	private Object nextElement = null;
    	
    	FilteredIterator(Iterator delegate) {
    		this.delegate = delegate;
    		this.nextElement = null;
    		// Looks ahead immediately, so hasNext can answer without touching the delegate.
    		advance();
    	}

		public boolean hasNext() {
			return nextElement != null;
		}

		public Object next() {
			if(nextElement == null)
				LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
                                                 "graphlayout.expert.message.6061E"); //$NON-NLS-1$
			Object n = nextElement;
			// Advancing before returning keeps exactly one accepted element buffered.
			advance();
			return n;
		}

		public void remove() {
			LogResUtil.logAndThrowUnsupportedOpExc(IlvGraphLayout.class,
                    "graphlayout.expert.message.6058E"); //$NON-NLS-1$
		}
		
		private void advance() {
			while(delegate.hasNext()) {
				nextElement = delegate.next();
				if(isValid(nextElement)) return;
			}
			nextElement = null;
		}
		
		/**
		 * Accepts everything; the anonymous subclasses in this model override it.
		 */
		protected boolean isValid(Object n) {
			return true;
		}
    }		

}
