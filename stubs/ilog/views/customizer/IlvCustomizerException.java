// Stand-in for the framework's exception of the bean customizers: a property cannot be read,
// written or described.
package ilog.views.customizer;

public class IlvCustomizerException extends Exception {
  public IlvCustomizerException(String message) {
    super(message);
  }

  public IlvCustomizerException(Exception cause) {
    super(cause);
  }
}
