package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.io.Serializable;

/**
 * This class is an implementation of a stable sort algorithm for objects
 * contained in arrays.
 * 
 */
public abstract class IlvArrayStableSort
implements Serializable
{
  /**
   * Natural merge sort: the array is split into runs that are already ordered, then neighbouring
   * runs are merged until one remains. Elements are compared only through compare.
   */
  public void sort(Object[] objects)
  {
    int number = objects.length;

    if (number == 1)
    {
      return;
    }
    if (number == 2)
    {
      // Swaps only when the second must come before the first, so equal elements keep their order.
      if (!compare(objects[0], objects[1]))
      {
        final Object temp = objects[0];
        objects[0] = objects[1];
        objects[1] = temp;
      }
      return;
    }

    Object[] auxArray = new Object[number];
    // Each scan step consumes at least two elements (except possibly the last) and writes two
    // borders, plus one final entry. For 3 elements that is at most 2 + 2 + 1 = 5 = number + 2.
    int[]    borders  = new int[number + 2];
    Object   o;
    int current = 0, last = 0, increase = 0, start, end;

    // initial scan for sequences of elements, that are already in increasing order

    while (current < number)  // loop for all interval of monotone increasing contigous elements
    {
      do 
      {
        o = objects[current++];
      } 
      while ((current < number) && compare(o, objects[current]));
     
      borders[last++] = current;

      start = current;
      // The strictly falling stretch that follows is kept as a descending run, and the merge reads
      // it from its end. Groups of equal elements inside it are reversed, so reading backwards
      // restores their input order.
      while ((current < number) && compare(objects[current], o)) // then skips monotone decreasing contigous elements
      {
        if (!compare(o, objects[current]))
        {
          end = current-1;          
          if (start < end)
          {
            while (start < end)
            {
              o = objects[start];
              objects[start++] = objects[end];
              objects[end--]   = o;
            }
          }
          start = current;
        }
        o = objects[current++];
      }
      
      end = current-1;            
      if (start < end)           
      {
        while (start < end)    // reverse interval
        {
            o = objects[start];
            objects[start++] = objects[end];
            objects[end--]   = o;            
        }        
      }      
      borders[last++] = current;   
    }

    borders[last] = number;

    do 
    {
      // Two passes per round leave the data back in objects. If the first pass finished, the
      // second just copies auxArray back as a single interval.
      boolean next_dir = mergePass(objects,  auxArray,  borders, number); // merge
      boolean prev_dir = mergePass(auxArray, objects,   borders, number); // merge again

      increase = (next_dir || prev_dir) ? 1 : 0; 
    } 
    while (increase == 0);
  }  

  /**
   * Merges the monotone contiguous intervals of an array into another array,
   * and inverts the intervals.
   * 
   * @param first
   *            the array to be merged
   * 
   * @param second
   *            the array that will be loaded with the merged elements
   * 
   * @param offsets
   *            the start offsets of the intervals in the array to be merged
   * 
   * @param total
   *            the total number of elements in the first array
   * 
   * @return <code>true</code> if all monotone intervals have been merged
   */
  private boolean mergePass(Object[] first, Object[] second, int[] offsets, int total)
  {
    int work, interval1, interval2;
    int first_in_interval1=0, new_offset=0;
    boolean next_dir_up = true;

    interval2 = 0;
    work = 0;
    new_offset = 0;
    while (work < total)  // loop across intervals 1 vs intervals 2 (merge intervals 1 and 2 into intervals 3, etc... )
    {
      first_in_interval1 = work;                                      // start of interval 1
      interval1 = offsets[interval2++];                               // end of interval 1
      work      = offsets[interval2++];                               // end of interval 2

      // The first interval is ascending and the second descending, so both are read from their
      // outer ends towards the boundary.
      merge(first, second, first_in_interval1, work - 1, interval1, next_dir_up); //merge interval 1 and interval 2
      // Alternating the output direction leaves ascending/descending pairs for the next pass.
      next_dir_up = !next_dir_up;                                         //toggle direction of next summary interval
      offsets[new_offset++] = work;                                       //save end of new interval (================) (This is interval 3 or 4, so offset must be written in new offsets array)
    }

    // Sentinel: in the next pass a lone last interval is paired with an empty one.
    offsets[new_offset] = total;   // end of last interval
    // True when the last merge started at 0, meaning one interval now covers the whole array.
    return  (first_in_interval1 == 0); 
  }

  /**
   * Merges two monotone intervals (fusion step of mergesort).
   * 
   * @param first
   *            the array to be merged
   * 
   * @param second
   *            the array that will be loaded with the merged elements
   * 
   * @param start
   *            the first index of the first interval in the first array
   * 
   * @param end
   *            the last index of the second interval in the first array
   * 
   * @param boundary
   *            the first index of the second interval in the first array
   * 
   * @param mergeUp
   *            <code>true</code> to fill the second array upwards from
   *            <code>start</code>, <code>false</code> to fill it downwards
   *            from <code>end</code>
   *            
   */
  private void merge(Object[] first, Object[] second, int start, int end, int boundary, boolean mergeUp)
  {
    int pos = (mergeUp ? start       : end);
    int dir = (mergeUp ? 1           : -1);
    int b1  = start;
    int b2  = end;

    while ((b1 < boundary) && (b2 >= boundary))
    {
      // Ties take from the first interval, which keeps the sort stable; compare must therefore
      // return true for equal elements.
      second[pos] = (compare(first[b1], first[b2]) ? first[b1++] : first[b2--]);
      pos += dir;
    }
    while (b1 < boundary)
    {
      second[pos] = first[b1++];
      pos += dir;
    }
    while (b2 >= boundary)
    {
      second[pos] = first[b2--];
      pos+=dir;
    }
  }
  
  /**
   * Compares two elements and returns <code>true</code> if the first element
   * may be placed before the second element.
   * 
   * @param a
   *         the first element to compare
   * 
   * @param b
   *         the second element to compare
   * 
   * @return <code>true</code> if the first may come before the second,
   *         <code>false</code> otherwise
   */
  protected abstract boolean compare(Object a, Object b);
}
