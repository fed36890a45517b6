// Stand-in for the framework's descriptor of a customizer property: a property name on a target
// model. "Miscellaneous value" marks that the value shown stands for several differing values.
package ilog.views.customizer.target;

import ilog.views.customizer.IlvCustomizerException;

import java.beans.PropertyDescriptor;

public class IlvCustomizerPropertyDescriptor {
  private final String propertyName;
  private final IlvCustomizerTargetModel targetModel;
  private boolean miscelaneousValue;

  public IlvCustomizerPropertyDescriptor(String propertyName, IlvCustomizerTargetModel targetModel) {
    this.propertyName = propertyName;
    this.targetModel = targetModel;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public IlvCustomizerTargetModel getCustomizerTargetModel() {
    return targetModel;
  }

  /** The bean property descriptor, as the target model describes this property. */
  public PropertyDescriptor getPropertyDescriptor() throws IlvCustomizerException {
    return targetModel == null ? null : targetModel.getPropertyDescriptor(this);
  }

  public void setMiscelaneousValue(boolean miscelaneous) {
    this.miscelaneousValue = miscelaneous;
  }
}
