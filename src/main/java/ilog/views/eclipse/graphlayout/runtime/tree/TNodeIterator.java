/*
 * Minimal forward iteration over TNode values, with hasNext and next only.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

interface TNodeIterator {
  
  boolean hasNext();
  
  TNode next();

}
