/*
 * Binary min-heap of objects ordered by a float key that subclasses supply through getValue.
 * Subclasses can override setIndex to track each object's current slot as entries move, since
 * every swap reports both new positions. init must be called before add, because the array is only
 * created there. After an object's key changes, calling update with its current slot restores heap
 * order.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

public abstract class IlvPriorityQueue
{

    public IlvPriorityQueue()
    {
    }

    /**
     * A capacity of zero or less becomes 1, so that grow, which doubles the length, always gains
     * room.
     */
    public final void init(int startCapacity)
    {
        heap = new Object[startCapacity <= 0 ? 1 : startCapacity];
        count = 0;
    }

    /**
     * Nulls only the used slots and keeps the array's capacity.
     */
    void clear()
    {
        if(heap != null)
        {
            for(int i = 0; i < count; i++)
                heap[i] = null;

            count = 0;
        }
    }

    private final void grow()
    {
        Object heap2[] = new Object[2 * heap.length];
        for(int i = 0; i < count; i++)
            heap2[i] = heap[i];

        heap = heap2;
    }

    public final int size()
    {
        return count;
    }

    public final boolean isEmpty()
    {
        return count == 0;
    }

    public abstract float getValue(Object obj);

    public void setIndex(Object obj1, int i)
    {
    }

    /**
     * On an initialized empty queue this returns null, because removed and cleared slots are
     * nulled.
     */
    public final Object getMin()
    {
        return heap[0];
    }

    public final Object popMin()
    {
        Object e = getMin();
        removeMin();
        return e;
    }

    public final void add(Object obj)
    {
        if(count == heap.length)
            grow();
        setIndex(obj, count);
        heap[count++] = obj;
        if(count > 1)
            siftUp(count - 1);
    }

    public final void removeMin()
    {
        if(isEmpty())
            return;
        // The last entry is moved to the root and its old slot cleared. With one entry the root is
        // itself cleared, so setIndex is skipped.
        heap[0] = heap[count - 1];
        heap[--count] = null;
        if(heap[0] != null)
            setIndex(heap[0], 0);
        if(count > 1)
            siftDown(0);
    }

    /**
     * Sifting down and then up moves the entry in whichever direction its new key needs; at most
     * one of the two moves it.
     */
    public final void update(int i)
    {
        siftDown(i);
        if(i != 0)
            siftUp(i);
    }

    private void siftUp(int i)
    {
        float val = getValue(heap[i]);
        int parent;
        // Climbs while the parent's key is strictly greater, so equal keys are not swapped.
        for(; i > 0 && !(getValue(heap[parent = (i - 1) / 2]) <= val); i = parent)
        {
            Object tmp = heap[parent];
            heap[parent] = heap[i];
            heap[i] = tmp;
            setIndex(heap[parent], parent);
            setIndex(heap[i], i);
        }

    }

    private void siftDown(int i)
    {
        float val = getValue(heap[i]);
        int child = 2 * i + 1;
        for(; child < count; child = 2 * i + 1)
        {
            float cval1 = getValue(heap[child]);
            if(child + 1 < count)
            {
                float cval2 = getValue(heap[child + 1]);
                // Picks the smaller child; on equal keys the left child is kept.
                if(cval1 > cval2)
                {
                    child++;
                    cval1 = cval2;
                }
            }
            if(val <= cval1)
                break;
            Object tmp = heap[child];
            heap[child] = heap[i];
            heap[i] = tmp;
            setIndex(heap[child], child);
            setIndex(heap[i], i);
            i = child;
        }

    }

    public Object getObjectAt(int n)
    {
        if(n >= 0 && n < size())
            return heap[n];
        else
            throw new RuntimeException((new StringBuilder()).append("Index ").append(n).append(" out of range 0 .. ").append(size()).toString());
    }

    private Object heap[];
    private int count;
}
