// Stand-in for the framework's target model of a customizer: what the customized properties are
// read from and written to.
package ilog.views.customizer.target;

import ilog.views.customizer.IlvCustomizerException;

import java.beans.PropertyDescriptor;

public interface IlvCustomizerTargetModel {
  /** The bean property descriptor of the customizer property, or null if there is none. */
  PropertyDescriptor getPropertyDescriptor(IlvCustomizerPropertyDescriptor descriptor)
      throws IlvCustomizerException;

  Object getValue(IlvCustomizerPropertyDescriptor descriptor) throws IlvCustomizerException;

  void setValue(IlvCustomizerPropertyDescriptor descriptor, Object value)
      throws IlvCustomizerException;
}
