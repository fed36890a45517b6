// Stand-in for the graphics framework's named property: a value stored under a name on a graphic
// object, that can be copied and written to an IVL stream.
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;

public abstract class IlvNamedProperty implements IlvPersistentObject, Serializable {
  private String name;

  protected IlvNamedProperty(String name) {
    this.name = name;
  }

  protected IlvNamedProperty(IlvNamedProperty source) {
    this.name = source.name;
  }

  /** Reads the name written by {@link #write(IlvOutputStream)}. */
  protected IlvNamedProperty(IlvInputStream stream) throws IlvReadFileException {
    this.name = stream.readString("name");
  }

  public String getName() {
    return name;
  }

  public abstract IlvNamedProperty copy();

  public boolean isPersistent() {
    return true;
  }

  public void write(IlvOutputStream stream) throws IOException {
    stream.write("name", name);
  }

}
