// Stand-in for the graphics framework's callback that changes one graphic object inside its manager.
package ilog.views;

public interface IlvApplyObject {
  void apply(IlvGraphic obj, Object arg);
}
