// Stand-in for the graphics framework's error raised when an IVL stream cannot be read.
package ilog.views.io;

public class IlvReadFileException extends Exception {
  public IlvReadFileException(String message) {
    super(message);
  }
}
