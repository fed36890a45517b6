package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.io.Serializable;

/**
 * This class regroups various static methods, which present several utilities. 
 * This class is for internal use only.
 */
public final class GenericLayoutUtil
implements Serializable
{
  private static final String packageName = GenericLayoutUtil.class.getPackage().getName();
  /**
   * Drops the last package segment, giving the parent of this class's package:
   * "ilog.views.eclipse.graphlayout.runtime".
   */
  public static final String LAYOUT_BASE_PACKAGE_NAME = packageName.substring(0, packageName.lastIndexOf("."));
  public static final String LABEL_LAYOUT_BASE_PACKAGE_NAME = LAYOUT_BASE_PACKAGE_NAME + ".labellayout";

  /**
   * Gets the bounding box of an graphic considering a transformer.
   * 
   * @param g
   *            the graphic
   * @param t
   *            the transformer, null if the the graphic is not transformed
   * @return the bounding box
   */
  public static IlvRect BoundingBox(IlvGraphic g, IlvTransformer t)
  {
    // A null or identity transformer skips the round trip and returns the untransformed box
    // directly.
    if (!(t == null) && !t.isIdentity() )
    {
      // The box is taken in transformed space and then mapped back through the inverse. It bounds
      // the transformed shape but is expressed in untransformed coordinates.
      IlvRect result = g.boundingBox(t);
      t.inverse(result);
      return result;      
    } 
    else
    {
      return g.boundingBox(null);
    }
  } 

  /**
   * Returns the name of a layout extracted from its class name. If the class
   * belongs to the <code>LAYOUT_BASE_PACKAGE_NAME</code> package, the package
   * prefix is removed. Otherwise, the full name is returned. This method is
   * useful to get a name for the user interface.
   * 
   * @return the name of a layout from its class name
   */
  public static String LayoutName(Class cls)
  {
    String name = cls.getName();
    int n = -1;
    // The trailing "." stops a package that merely starts with the same text from matching.
    // Subpackages also match, and all their package segments are dropped.
    if (name.startsWith(LAYOUT_BASE_PACKAGE_NAME + "."))
      n = name.lastIndexOf('.');
    if (n >= 0)
    {
      return name.substring(n + 1, name.length());
    } 
    else 
    {
      return name;
    }
  }

  /**
   * Decapitalize a string. The first char of the string is converted to lower
   * case unless the string is null, empty or already starts with a lower case
   * character.
   * 
   * @param name
   *            the name to decapitalize
   * @return the name after decapitalization
   */
  public static String Decapitalize(String name)
  {
    final int length = name != null ? name.length() : 0;
    if (length == 0)
    {
      return name;
    } 
    else 
    {
      char ch  = name.charAt(0);
      if (Character.isLowerCase(ch))
      {
        return name;
      } 
      else 
      {
        // Only the first character changes, e.g. "URL" becomes "uRL".
        String result = name.substring(0, 1).toLowerCase();
        if (length > 1)
        {
          result += name.substring(1, length);
        }
        return result;
      }
    }
  } // Decapitalize()



}
