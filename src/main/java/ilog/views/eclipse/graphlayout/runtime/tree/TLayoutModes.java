/*
 * Names the tree layout modes as int constants and converts between each constant and its exact
 * constant name. toString and valueOf are inverses over the nine constants, so a mode written out
 * by toString reads back to the same value. Any other int or string makes either method throw
 * IllegalArgumentException.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

final class TLayoutModes {
  public static final int FREE = 0;
  public static final int LEVEL = 1;
  public static final int RADIAL = 2;
  public static final int ALTERNATING_RADIAL = 3;
  public static final int TIP_LEAVES_OVER = 4;
  public static final int TIP_ROOTS_OVER = 5;
  public static final int TIP_ROOTS_AND_LEAVES_OVER = 6;
  public static final int BALLOON = 7;
  public static final int TIP_OVER = 10;

  /**
   * Example: toString(2) returns "RADIAL", while an unlisted value such as 8 falls to the default
   * case and throws.
   */
  public static String toString(int mode) {
    switch (mode) {
      case LEVEL :
        return "LEVEL";      
      case RADIAL :
        return "RADIAL";      
      case ALTERNATING_RADIAL :
        return "ALTERNATING_RADIAL";      
      case TIP_LEAVES_OVER :
        return "TIP_LEAVES_OVER";      
      case TIP_ROOTS_OVER :
        return "TIP_ROOTS_OVER";      
      case TIP_ROOTS_AND_LEAVES_OVER :
        return "TIP_ROOTS_AND_LEAVES_OVER";      
      case FREE :
        return "FREE";      
      case BALLOON :
        return "BALLOON";      
      case TIP_OVER :
        return "TIP_OVER";
      default :
        throw new IllegalArgumentException("Wrong layout mode " + mode);
    }
  }
  
  /**
   * Matching uses String.equals, so it is case-sensitive: "RADIAL" gives 2 while "radial" throws,
   * and a null argument throws NullPointerException at the first comparison.
   */
  public static int valueOf(String s) {
    if (s.equals("TIP_OVER")) {
      return TIP_OVER;
    } else if (s.equals("TIP_LEAVES_OVER")) {
      return TIP_LEAVES_OVER;
    } else if (s.equals("TIP_ROOTS_OVER")) {
      return TIP_ROOTS_OVER;
    } else if (s.equals("TIP_ROOTS_AND_LEAVES_OVER")) {
      return TIP_ROOTS_AND_LEAVES_OVER;
    }else if (s.equals("FREE")) {
      return FREE;
    }else if (s.equals("LEVEL")) {
      return LEVEL;
    }else if (s.equals("RADIAL")) {
      return RADIAL;
    }else if (s.equals("ALTERNATING_RADIAL")) {
      return ALTERNATING_RADIAL;
    }else if (s.equals("BALLOON")) {
      return BALLOON;
    } else {
      throw new IllegalArgumentException("Wrong layout mode " + s);
    }
  }
}
