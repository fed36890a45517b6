// Stand-in for the graphics framework's error raised when a field asked for is not in the object
// being read from an IVL stream.
package ilog.views.io;

public class IlvFieldNotFoundException extends IlvReadFileException {
  public IlvFieldNotFoundException(String field) {
    super("field not found: " + field);
  }

}
