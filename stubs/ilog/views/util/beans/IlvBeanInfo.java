// Stand-in for the framework's BeanInfo base: builds bean, property and feature descriptors from
// lists of alternating keys and values, looks up the superclass bean info, clones and merges
// property descriptors. Icons come from SimpleBeanInfo.loadImage, relative to the bean info class.
package ilog.views.util.beans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class IlvBeanInfo extends SimpleBeanInfo {

  /**
   * Applies the key/value pairs to the descriptor: every pair is stored as a named attribute, and
   * the keys "displayName", "shortDescription", "expert", "hidden", "preferred",
   * "propertyEditorClass", "bound" and "constrained" also set the matching descriptor field.
   */
  private static void applyAttributes(FeatureDescriptor fd, Object[] attributes) {
    if (attributes == null) {
      return;
    }
    if (attributes.length % 2 != 0) {
      throw new IllegalArgumentException("attributes of " + fd.getName() + " are not key/value pairs");
    }
    for (int i = 0; i < attributes.length; i += 2) {
      String key = (String) attributes[i];
      Object value = attributes[i + 1];
      if ("displayName".equals(key)) {
        fd.setDisplayName((String) value);
      } else if ("shortDescription".equals(key)) {
        fd.setShortDescription((String) value);
      } else if ("expert".equals(key)) {
        fd.setExpert(((Boolean) value).booleanValue());
      } else if ("hidden".equals(key)) {
        fd.setHidden(((Boolean) value).booleanValue());
      } else if ("preferred".equals(key)) {
        fd.setPreferred(((Boolean) value).booleanValue());
      } else if (fd instanceof PropertyDescriptor) {
        PropertyDescriptor pd = (PropertyDescriptor) fd;
        if ("propertyEditorClass".equals(key)) {
          pd.setPropertyEditorClass((Class) value);
        } else if ("bound".equals(key)) {
          pd.setBound(((Boolean) value).booleanValue());
        } else if ("constrained".equals(key)) {
          pd.setConstrained(((Boolean) value).booleanValue());
        }
      }
      fd.setValue(key, value);
    }
  }

  /** Creates the bean descriptor of the class with the given attributes. */
  public static BeanDescriptor createBeanDescriptor(Class beanClass, Object[] attributes) {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    applyAttributes(bd, attributes);
    return bd;
  }

  private static Method findMethod(Class beanClass, String name, int argCount, Class argType) {
    Method[] methods = beanClass.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      if (m.getName().equals(name) && m.getParameterTypes().length == argCount
          && !java.lang.reflect.Modifier.isStatic(m.getModifiers())
          && (argType == null || m.getParameterTypes()[0] == argType)) {
        return m;
      }
    }
    return null;
  }

  /**
   * Creates the descriptor of the property <code>name</code> of the class, with the read method
   * is/get&lt;Name&gt;() and the write method set&lt;Name&gt;(value); either may be missing, not
   * both.
   * @throws RuntimeException if the class has neither accessor.
   */
  public static PropertyDescriptor createPropertyDescriptor(Class beanClass, String name,
                                                            Object[] attributes) {
    String cap = name.length() == 0 ? name
        : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    Method read = findMethod(beanClass, "get" + cap, 0, null);
    if (read == null || read.getReturnType() == Void.TYPE) {
      read = findMethod(beanClass, "is" + cap, 0, null);
      if (read != null && read.getReturnType() != Boolean.TYPE) {
        read = null;
      }
    }
    Method write = findMethod(beanClass, "set" + cap, 1, read != null ? read.getReturnType() : null);
    if (read == null && write == null) {
      throw new RuntimeException("No property " + name + " in " + beanClass.getName());
    }
    PropertyDescriptor pd;
    try {
      pd = new PropertyDescriptor(name, read, write);
    } catch (IntrospectionException e) {
      throw new RuntimeException("Cannot describe property " + name + " of " + beanClass.getName()
                                 + ": " + e.getMessage());
    }
    applyAttributes(pd, attributes);
    return pd;
  }

  /** Creates a plain feature descriptor named <code>name</code> with the given attributes. */
  public static FeatureDescriptor createFeatureDescriptor(String name, Object[] attributes) {
    FeatureDescriptor fd = new FeatureDescriptor();
    fd.setName(name);
    applyAttributes(fd, attributes);
    return fd;
  }

  /**
   * Returns, as a one-element array, the bean info of the superclass of the class.
   * @throws RuntimeException if the superclass cannot be introspected.
   */
  public static BeanInfo[] getSuperClassBeanInfo(Class beanClass) {
    try {
      return new BeanInfo[] { Introspector.getBeanInfo(beanClass.getSuperclass()) };
    } catch (IntrospectionException e) {
      throw new RuntimeException("Cannot introspect the superclass of " + beanClass.getName()
                                 + ": " + e.getMessage());
    }
  }

  /**
   * Returns a copy of the property descriptor, with the same accessors, editor, flags and
   * attributes, so that a change of the copy leaves the original alone.
   */
  public static PropertyDescriptor GetClone(PropertyDescriptor pd) {
    PropertyDescriptor copy;
    try {
      copy = new PropertyDescriptor(pd.getName(), pd.getReadMethod(), pd.getWriteMethod());
    } catch (IntrospectionException e) {
      throw new RuntimeException("Cannot copy property " + pd.getName() + ": " + e.getMessage());
    }
    copy.setDisplayName(pd.getDisplayName());
    copy.setShortDescription(pd.getShortDescription());
    copy.setExpert(pd.isExpert());
    copy.setHidden(pd.isHidden());
    copy.setPreferred(pd.isPreferred());
    copy.setBound(pd.isBound());
    copy.setConstrained(pd.isConstrained());
    copy.setPropertyEditorClass(pd.getPropertyEditorClass());
    for (Enumeration e = pd.attributeNames(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      copy.setValue(key, pd.getValue(key));
    }
    return copy;
  }

  /**
   * Merges two lists of property descriptors of the class (either may be null): the descriptors
   * of the first list come first, a descriptor of the second list replaces the one of the first
   * with the same name, the others of the second list follow. If <code>sort</code> is true the
   * result is sorted by name.
   */
  public static PropertyDescriptor[] mergePropertyDescriptors(Class beanClass,
                                                              PropertyDescriptor[] first,
                                                              PropertyDescriptor[] second,
                                                              boolean sort) {
    List result = new ArrayList();
    if (first != null) {
      result.addAll(Arrays.asList(first));
    }
    if (second != null) {
      for (int i = 0; i < second.length; i++) {
        int at = -1;
        for (int j = 0; j < result.size() && at < 0; j++) {
          if (((PropertyDescriptor) result.get(j)).getName().equals(second[i].getName())) {
            at = j;
          }
        }
        if (at >= 0) {
          result.set(at, second[i]);
        } else {
          result.add(second[i]);
        }
      }
    }
    PropertyDescriptor[] array = (PropertyDescriptor[]) result.toArray(new PropertyDescriptor[result.size()]);
    if (sort) {
      Arrays.sort(array, new Comparator() {
        public int compare(Object a, Object b) {
          return ((PropertyDescriptor) a).getName().compareTo(((PropertyDescriptor) b).getName());
        }
      });
    }
    return array;
  }
}
