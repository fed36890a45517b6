// Stand-in for the framework's customizer model: the state a customizer shares between the
// properties it shows. Subclasses add what their properties need (such as a selection).
package ilog.views.customizer.internal;

public class IlvCustomizerModel {
  public IlvCustomizerModel() {
  }
}
