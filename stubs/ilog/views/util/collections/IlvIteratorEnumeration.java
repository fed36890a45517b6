// Stand-in for the framework's adapter that shows an Iterator as an Enumeration.
package ilog.views.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

public class IlvIteratorEnumeration implements Enumeration {
  private final Iterator iterator;

  public IlvIteratorEnumeration(Iterator iterator) {
    this.iterator = iterator;
  }

  public boolean hasMoreElements() {
    return iterator.hasNext();
  }

  public Object nextElement() {
    return iterator.next();
  }
}
