// Stand-in for the graphics framework's interface of graphic objects made of a list of points.
package ilog.views;

public interface IlvPolyPointsInterface {
  int getPointsCardinal();

  /** Returns a new point: the point at index, through t when t is not null. */
  IlvPoint getPointAt(int index, IlvTransformer t);

  boolean allowsPointInsertion();

  boolean allowsPointRemoval();

  void insertPoint(int index, float x, float y, IlvTransformer t);

  void removePoint(int index, IlvTransformer t);

  void movePoint(int index, float x, float y, IlvTransformer t);
}
