/*
 * Holds integer ids that index into a TMLcycles structure and can pick the id whose cycle is
 * shortest.
 */
package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;

/**
 * A list of cycle Ids. The Ids are used to interrogate the cycle_list structure.
 */
final class ListOfCyclesIds extends ListOfIntegers 
{
  ListOfCyclesIds (int maxLength)
  {
    super  (maxLength);
  }

  final int getIdAt (int i) 
  { 
    return  super.get (i); 
  }

  final int getFirstId () 
  { 
    return  super.getFirst (); 
  }

  /**
   * Scans every stored id and keeps the one with the smallest cycle length, keeping the first on
   * ties. For lengths 5, 3 and 3 it returns the second id. An empty list returns -1.
   */
  final int findCheapestCycleId (TMLcycles cycle_list) 
  {
    int   min;
    int   min_id;
    int   i;

    min = Integer.MAX_VALUE;
    min_id = -1;
    
    for (i=0; i<length (); i++)
      {
	int cycle_length = cycle_list.getCycleLength (getIdAt (i));
	if (cycle_length < min)
	  {
	    min = cycle_length;
	    min_id = getIdAt (i);
	  }
      }
		
    return  min_id;
  }
}
