// Stand-in for the framework's shared empty enumeration.
package ilog.views.util.internal;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class IlvEmptyEnumeration implements Enumeration {
  public static final IlvEmptyEnumeration instance = new IlvEmptyEnumeration();

  private IlvEmptyEnumeration() {
  }

  public boolean hasMoreElements() {
    return false;
  }

  public Object nextElement() {
    throw new NoSuchElementException();
  }
}
