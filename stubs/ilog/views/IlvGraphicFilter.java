// Stand-in for the graphics framework's filter on graphic objects.
package ilog.views;

public interface IlvGraphicFilter {
  boolean accept(IlvGraphic obj);
}
