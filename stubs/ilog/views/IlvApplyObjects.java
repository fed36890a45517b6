// Stand-in for the graphics framework's callback that changes a vector of graphic objects inside
// their manager.
package ilog.views;

public interface IlvApplyObjects {
  void apply(IlvGraphicVector objects, Object arg);
}
