// Stand-in for the framework's adapter that shows an Enumeration as an Iterator (read-only).
package ilog.views.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

public class IlvEnumerationIterator implements Iterator {
  private final Enumeration enumeration;

  public IlvEnumerationIterator(Enumeration enumeration) {
    this.enumeration = enumeration;
  }

  public boolean hasNext() {
    return enumeration.hasMoreElements();
  }

  public Object next() {
    return enumeration.nextElement();
  }

  public void remove() {
    throw new UnsupportedOperationException("remove");
  }
}
