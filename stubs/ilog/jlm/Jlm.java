// Stand-in for the licence manager that the layouts notify when they are first created.
// It holds no licence, grants none, makes no key and never runs the callback it is handed.
package ilog.jlm;

public final class Jlm {
  private Jlm() {
  }

  public static void fireDoublePropertyChanged(String module, Class<?> product, Object releaseDate, Object callback) {
    // no licence is held: nothing is recorded and the callback is not run
  }

  public static void fireFloatPropertyChanged(String module, Class<?> product, Object releaseDate, Object callback) {
    // no licence is held: nothing is recorded and the callback is not run
  }
}
