package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;

/**
 * Calculates the number of crossings of the segments
 * between two adjacent levels.
 */
final class CalcCrossings extends HLevelAlgorithm
{
   int crossings;
   ListCell head;
   OutSegmentSort outSegmentSort = new OutSegmentSort();
   InSegmentSort inSegmentSort = new InSegmentSort();
   boolean reversed;

   CalcCrossings()
   {
   }

   CalcCrossings(boolean reversed)
   {
      this.reversed = reversed;
   }
   
   @Override
   protected void init(HLevel upperLevel, HLevel lowerLevel)
   {
      super.init(upperLevel, lowerLevel);
      head = null;
   }

   @Override
   void clear()
   {
      super.clear();
      head = null;
   }

   @Override
   public void run()
   {
      // Both levels are synced in the same direction that the segments are then read in.
      getUpperLevel().syncLinks(reversed);
      getLowerLevel().syncLinks(reversed);

      // load the segments in an array
      int length = 0;
      
      HSegmentIterator it;
      if (reversed)
        it = getUpperLevel().upSegmentIterator(true);
      else
        it = getUpperLevel().leftSegmentIterator();
      while (it.hasNext()) {
         it.next();
         ++length;
      }
      // With no segments the list is not built and the count is zero.
      if (length == 0)
      {
         crossings = 0;
         return;
      }
      
      HSegment links[] = new HSegment[length];
      int i = 0;

      if (reversed)
        it = getUpperLevel().upSegmentIterator(true);
      else
        it = getUpperLevel().leftSegmentIterator();
      while (it.hasNext()) {
         links[i++] = it.next();
      }

      // sort the segments according to their source position
      outSegmentSort.sort(links);

      // build a linked list of the segments in source order
      buildSegmentList(links);
      
      // sort the segments according to their target position
      // to be able to process them consecutively
      inSegmentSort.sort(links);

      // count crossings
      countCrossings(links);
   }

   /**
    * Reuses this instance's state, so it must not be called concurrently on one instance.
    */
   public int getNumberOfCrossings(HLevel upperLevel,
                                   HLevel lowerLevel)
   {
      init(upperLevel, lowerLevel);
      run();
      return crossings;
   }

   // Private methods
   /**
    * Removes the segments from the list in the given order and
    * sums up the number of segments that precede each one.
    */
   private void countCrossings(HSegment[] segments)
   {
      // Example: in source order s1, s2, s3, with target order s3, s1, s2, removing s3 adds 2 and
      // then s1 and s2 add 0, for 2 crossings. Each removal scans from the head, so the cost is
      // quadratic in the worst case.
      crossings = 0;
      for (int i = 0; i<segments.length; ++i)
         crossings = crossings + removeSegment(segments[i]);
   }

   private void buildSegmentList(HSegment[] segments)
   {
      if (segments.length == 0)
      {
         head = null;
         return;
      }
      ListCell cell = head = new ListCell();
      cell.segment = segments[0];
      for (int i = 1; i<segments.length; ++i)
      {
         cell.next = new ListCell();
         cell = cell.next;
         cell.segment = segments[i];
      }
   }

   /**
    * This segment is assumed to be in the list.
    * It removes it from the list and returns
    * the number of segments that preceded it.
    */
   private int removeSegment(HSegment segment)
   {
      ListCell previous = null;
      ListCell current = head;
      int number = 0;
      // The segment must be in the list, or the scan runs off its end. countCrossings removes each
      // listed segment exactly once.
      while (current.segment != segment)
      {
         previous = current;
         current = current.next;
         ++number;
      }
      if (previous != null)
         previous.next = current.next;
      else
         head = current.next;
      return number;
   }

   // inner classes
   static final class OutSegmentSort extends IlvArrayStableSort
   {
   
      @Override
      protected boolean compare(Object object1, Object object2)
      {
         HSegment element1 = (HSegment)object1;
         HSegment element2 = (HSegment)object2;
         double sortKey1 = element1.getSourceSortKey();
         double sortKey2 = element2.getSourceSortKey();
         if (sortKey1 < sortKey2)
            return true;
         else if (sortKey1 > sortKey2)
            return false;
         // Ties on source are broken by target, so segments sharing a source keep the same order
         // in both sorts and count no crossings between them. Equal keys compare true, leaving the
         // stable order unchanged.
         return element1.getTargetSortKey() <= element2.getTargetSortKey();
      }
   }
   
   static final class InSegmentSort extends IlvArrayStableSort
   {
      @Override
      protected boolean compare(Object object1, Object object2)
      {
         HSegment element1 = (HSegment)object1;
         HSegment element2 = (HSegment)object2;
         double sortKey1 = element1.getTargetSortKey();
         double sortKey2 = element2.getTargetSortKey();
         if (sortKey1 < sortKey2)
            return true;
         else if (sortKey1 > sortKey2)
            return false;
         // Ties on target are broken by source for the same reason, so segments sharing a target
         // add nothing to the count.
         return element1.getSourceSortKey() <= element2.getSourceSortKey();
      }
   } 
   
   static final class ListCell
   {
      HSegment segment;
      ListCell next;
   }
}
