// Stand-in for the framework's target model whose target is one Java bean: properties are read and
// written through the accessors of the bean's property descriptors.
package ilog.views.customizer.target;

import ilog.views.customizer.IlvCustomizerException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class IlvCustomizerTargetObjectModel implements IlvCustomizerTargetModel {
  private Object targetObject;

  public IlvCustomizerTargetObjectModel(Object targetObject) {
    this.targetObject = targetObject;
  }

  public void setTargetObject(Object targetObject) {
    this.targetObject = targetObject;
  }

  public Object getTargetObject() {
    return targetObject;
  }

  /** The suffix of the name of the default configuration file of the target class. */
  protected String getDefaultConfigFileSuffix() {
    return "CustomizerForm.xml";
  }

  /**
   * The descriptor of the property <code>name</code> of the bean class, or null if it has none.
   */
  public PropertyDescriptor getPropertyDescriptor(Class beanClass, String name)
      throws IlvCustomizerException {
    PropertyDescriptor[] pds;
    try {
      pds = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
    } catch (IntrospectionException e) {
      throw new IlvCustomizerException(e);
    }
    if (pds != null) {
      for (int i = 0; i < pds.length; i++) {
        if (pds[i].getName().equals(name)) {
          return pds[i];
        }
      }
    }
    return null;
  }

  public PropertyDescriptor getPropertyDescriptor(IlvCustomizerPropertyDescriptor descriptor)
      throws IlvCustomizerException {
    if (targetObject == null) {
      throw new IlvCustomizerException("no target object");
    }
    return getPropertyDescriptor(targetObject.getClass(), descriptor.getPropertyName());
  }

  private Method accessor(IlvCustomizerPropertyDescriptor descriptor, boolean read)
      throws IlvCustomizerException {
    PropertyDescriptor pd = getPropertyDescriptor(descriptor);
    if (pd == null) {
      throw new IlvCustomizerException("no property " + descriptor.getPropertyName());
    }
    Method m = read ? pd.getReadMethod() : pd.getWriteMethod();
    if (m == null) {
      throw new IlvCustomizerException((read ? "read" : "write") + " method for property "
                                       + descriptor.getPropertyName() + " is null");
    }
    return m;
  }

  /** Reads the property from the given object. */
  public Object getValue(Object object, IlvCustomizerPropertyDescriptor descriptor)
      throws IlvCustomizerException {
    Method getter = accessor(descriptor, true);
    try {
      return getter.invoke(object, new Object[0]);
    } catch (Exception e) {
      throw new IlvCustomizerException(e);
    }
  }

  /** Writes the property on the given object. */
  public void setValue(IlvCustomizerPropertyDescriptor descriptor, Object object, Object value)
      throws IlvCustomizerException {
    Method setter = accessor(descriptor, false);
    try {
      setter.invoke(object, new Object[] { value });
    } catch (Exception e) {
      throw new IlvCustomizerException(e);
    }
  }

  public Object getValue(IlvCustomizerPropertyDescriptor descriptor) throws IlvCustomizerException {
    return getValue(targetObject, descriptor);
  }

  public void setValue(IlvCustomizerPropertyDescriptor descriptor, Object value)
      throws IlvCustomizerException {
    setValue(descriptor, targetObject, value);
  }
}
