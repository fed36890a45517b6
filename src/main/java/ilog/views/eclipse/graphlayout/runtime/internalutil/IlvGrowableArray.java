package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;

/**
 * This class simulates a growable array, that is, an array that grows itself
 * when its maximum capacity is exceeded.
 * 
 */
public final class IlvGrowableArray 
{
  /**
   * The array.
   */
  private Object[] elements;

  /**
   * The increment we use to grow the array.
   */
  private int growth;

  /**
   * Constructs a growable array.
   * 
   * @param initialCapacity
   *          the initial capacity of the array.
   * @param increment
   *          the increment to use to grow the array. If lower or equal to 0, we use
   *          a doubling increment: we double the current capacity each time
   */
  public IlvGrowableArray(int initialCapacity, int increment)
  {
    // A negative initial capacity throws NegativeArraySizeException here.
    elements = new Object[initialCapacity];
    growth = increment;
  }

  /**
   * Extends the capacity of the array
   * 
   * @param minimumCapacity
   *          the minimum capacity to set for the array
   */
  public void ensureCapacity(int minimumCapacity)
  {
    final int length = elements.length;
    if (minimumCapacity > length)
    {
      final Object[] tmp = elements;
      // With growth 0 and length 10, a request for 25 first tries 20, then takes 25. From length
      // 0, doubling gives 0, so the minimum is used.
      int newLength = (growth > 0) ? length + growth : length * 2;
      if (newLength < minimumCapacity)
      {
        newLength = minimumCapacity;
      }

      elements = new Object[newLength];
      System.arraycopy(tmp, 0, elements, 0, tmp.length);
    }
  }

  /**
   * Sets an element in the array.
   * 
   * @param element
   *          the element to set
   * @param index
   *          the index is expected to be ok
   */
  public void setElement(Object element, int index)
  {
    // Only the upper bound is checked, and the array never grows here, so callers must call
    // ensureCapacity first. A negative index fails with ArrayIndexOutOfBoundsException.
    if (index > (elements.length - 1))
    {
      Object[] args = { index, elements.length - 1 };
      LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6081E", args);
    }
    elements[index] = element;
  }

  /**
   * Returns the element at a given position.
   * 
   * @param index
   *          the position of the element
   * @return the element at the given index
   * @see #setElement(Object, int)
   */
  public Object getElement(int index)
  {
    if (index > (elements.length - 1))
    {
      Object[] args = { index, elements.length - 1 };
      LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6081E", args);
    }
    return elements[index];
  }

  /**
   * Returns the number of elements in the array.
   * 
   * @return the number of elements
   * @see #setElement(Object, int)
   */
  public int length()
  {
    // This is the capacity, not the number of elements that were set.
    return elements.length;
  }
}
