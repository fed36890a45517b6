// Stand-in for the graphics framework's interface of objects written to IVL streams. A class that
// implements it also has a constructor taking an IlvInputStream, which reads the object back.
package ilog.views.io;

import java.io.IOException;

public interface IlvPersistentObject {
  void write(IlvOutputStream stream) throws IOException;
}
