// Stand-in for the framework's resource helper: reads real resource bundles that sit in the
// package of a given class (bundle "<package of class>.<name>"), loaded by that class's loader.
package ilog.views.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class IlvResourceUtil {
  private IlvResourceUtil() {
  }

  /**
   * Returns the bundle <code>name</code> of the package of <code>cl</code> for the locale.
   * @throws MissingResourceException if no such bundle exists.
   */
  public static ResourceBundle getBundle(String name, Class cl, Locale locale) {
    String pkg = cl.getPackage() != null ? cl.getPackage().getName() : "";
    String baseName = pkg.length() == 0 ? name : pkg + "." + name;
    ClassLoader loader = cl.getClassLoader();
    if (loader == null) {
      loader = ClassLoader.getSystemClassLoader();
    }
    return ResourceBundle.getBundle(baseName, locale == null ? Locale.getDefault() : locale, loader);
  }

  /**
   * Returns the text stored under <code>key</code> in the bundle <code>name</code> of the
   * package of <code>cl</code>.
   * @throws MissingResourceException if the bundle or the key is missing.
   */
  public static String getString(String key, String name, Class cl, Locale locale) {
    return getBundle(name, cl, locale).getString(key);
  }

  /**
   * Whether the code runs in an applet sandbox: there a security manager refuses to read the
   * system properties.
   */
  public static boolean isInApplet() {
    try {
      System.getProperty("user.home");
      return false;
    } catch (SecurityException e) {
      return true;
    }
  }
}
