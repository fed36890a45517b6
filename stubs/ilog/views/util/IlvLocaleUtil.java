// Stand-in for the framework's locale helper: the current locale is the JVM's default locale.
package ilog.views.util;

import java.util.Locale;

public final class IlvLocaleUtil {
  private IlvLocaleUtil() {
  }

  public static Locale getCurrentLocale() {
    return Locale.getDefault();
  }
}
