// Stand-in for the graphics framework's enumeration of graphic objects.
package ilog.views;

public interface IlvGraphicEnumeration {
  boolean hasMoreElements();

  IlvGraphic nextElement();
}
