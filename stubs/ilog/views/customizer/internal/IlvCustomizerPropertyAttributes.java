// Stand-in for the framework's attributes of a property shown in a customizer: the property and
// the customizer model it is shown with.
package ilog.views.customizer.internal;

import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;

public class IlvCustomizerPropertyAttributes {
  private final IlvCustomizerModel customizerModel;
  private final IlvCustomizerPropertyDescriptor descriptor;

  public IlvCustomizerPropertyAttributes(IlvCustomizerModel customizerModel,
                                         IlvCustomizerPropertyDescriptor descriptor) {
    this.customizerModel = customizerModel;
    this.descriptor = descriptor;
  }

  public IlvCustomizerModel getCustomizerModel() {
    return customizerModel;
  }

  public IlvCustomizerPropertyDescriptor getCustomizerPropertyDescriptor() {
    return descriptor;
  }
}
