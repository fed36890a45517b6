// Stand-in for the graphics framework's small utility class (angle conversions).
package ilog.views;

public final class IlvUtil {
  private IlvUtil() {
  }

  public static double degreesToRadians(double degrees) {
    return degrees * Math.PI / 180.0;
  }

}
