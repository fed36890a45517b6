/*
 * Finds, through JavaBeans introspection, the per-node and per-link parameters that a layout class
 * lists on its bean descriptor, and reports their names, descriptors and defaults. Lookups by
 * class go through a static cache of BeanDescriptorHolder objects keyed by class name. A holder
 * walks up the class hierarchy to the first descriptor that lists such parameters and turns each
 * one into a NodeLinkPropertyDescriptor, whose accessors MyIntrospector resolves. Cached holders
 * are dropped when their class loader stops being used. getDefaultValue reads a layout property's
 * default by briefly switching the target layout to its default parameters.
 */
package ilog.views.eclipse.graphlayout.runtime.customizer;

import ilog.views.customizer.IlvCustomizerException;
import ilog.views.customizer.internal.IlvCustomizerModel;
import ilog.views.customizer.internal.IlvCustomizerPropertyAttributes;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import ilog.views.customizer.target.IlvCustomizerTargetModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.util.IlvClassLoaderUtil;
import ilog.views.util.event.ClassLoaderLifetimeEvent;
import ilog.views.util.event.ClassLoaderLifetimeListener;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Defines utility methods for retrieving properties and default values of Graph
 * Layout objects.
 */
public class IlvGraphLayoutCustomizerUtil {

    /**
     * Maps a bean class name to its holder; every get, put and removal is done while holding this
     * map's lock.
     */
    private static final Map beanDescriptorHolders = new HashMap();
    
    /**
     * Registered for each class loader in forClass; when a loader stops being used, it removes
     * every holder whose bean class came from that loader, so no cached holder outlives the use of
     * its loader.
     */
    private static ClassLoaderLifetimeListener lifetimeListener = new ClassLoaderLifetimeListener() {
        
        public void stopUse(ClassLoaderLifetimeEvent e) {
            synchronized (beanDescriptorHolders) {
                ClassLoader cl = e.getClassLoader();
                Iterator it = beanDescriptorHolders.values().iterator();
                while (it.hasNext()) {
                    BeanDescriptorHolder bd = (BeanDescriptorHolder) it.next();
                    if (bd != null && bd.beanClass.getClassLoader() == cl)
                        it.remove();
                }
            }
        }
    };
    
    private IlvGraphLayoutCustomizerUtil() {
    }

    /**
     * Returns the default value of the property defined by the specified
     * customizer property attributes.
     * 
     * @param pa
     *            the property attributes
     * @return The default value of the property.
     * @throws IlvCustomizerException
     */
    public static Object getDefaultValue(IlvCustomizerPropertyAttributes pa)
        throws IlvCustomizerException {

        // A null argument is rejected at once, and a model that is not a graph layout customizer
        // model fails with a RuntimeException rather than IlvCustomizerException.
        if (pa == null) {
            throw new IllegalArgumentException("attributes cannot be null");
        }
        IlvCustomizerModel cusModel = pa.getCustomizerModel();
        if (cusModel instanceof IlvGraphLayoutCustomizerModel) {
            return getDefaultValue(pa.getCustomizerPropertyDescriptor(), 
                                   (IlvGraphLayoutCustomizerModel) cusModel);
        }
        throw new RuntimeException("Unexpected customizer model: "
                                   + cusModel);
    }

    /**
     * Return the default value of the specified property attributes for the
     * specified customizer model.
     * 
     * @throws IlvCustomizerException
     */
    public static Object getDefaultValue(IlvCustomizerPropertyDescriptor pd,
                                         IlvGraphLayoutCustomizerModel model)
        throws IlvCustomizerException {

        Object value = null;
        IlvCustomizerTargetModel targetModel = pd.getCustomizerTargetModel();
        if (targetModel == null) {
            throw new RuntimeException("Customizer target model cannot be null.");
        }
        if (targetModel instanceof IlvGraphLayoutTargetObjectModel) {
            IlvGraphLayoutTargetObjectModel glTargetModel = (IlvGraphLayoutTargetObjectModel) targetModel;
            Object bean = glTargetModel.getTargetObject();
            if (bean instanceof IlvGraphLayout) {
                IlvGraphLayout graphLayout = (IlvGraphLayout) bean;
                // The current flag is saved, default parameters are switched on for the read, and
                // the flag is put back, so the value read is the default and the layout returns to
                // its former mode.
                boolean defaults = graphLayout.isUseDefaultParameters();
                graphLayout.setUseDefaultParameters(true);
                value = glTargetModel.getValue(pd, model);
                graphLayout.setUseDefaultParameters(defaults);
            } else if (bean instanceof IlvLabelLayout) {
                if (glTargetModel.isNodeLabelProperty(pd)
                    || glTargetModel.isLinkLabelProperty(pd)) {
                    // Node and link label properties report the default value
                    // stored on their property descriptor.
                    return pd.getPropertyDescriptor().getValue(BeanDescriptorHolder.DEFAULT_VALUE_KEY);
                } else {
                    // All other label-layout properties use the same save, switch, read and
                    // restore steps as graph layouts.
                    IlvLabelLayout labelLayout = (IlvLabelLayout) bean;
                    boolean defaults = labelLayout.isUseDefaultParameters();
                    labelLayout.setUseDefaultParameters(true);
                    value = glTargetModel.getValue(pd, model);
                    labelLayout.setUseDefaultParameters(defaults);
                }
            } else {
                // Only graph layouts and label layouts are handled; any other target object, or
                // any other kind of target model, ends in a RuntimeException.
                throw new RuntimeException("Unexpected target object: " + bean);
            }
        } else {
            throw new RuntimeException("Unexpected type of customizer target model: "
                    + targetModel.getClass().getName());
        }
        return value;
    }

    /**
     * Returns false both when the class cannot be introspected and when it lists no such node
     * parameter; the name is decapitalized before lookup, so "LinkStyle" and "linkStyle" find the
     * same entry.
     */
    public static boolean isNodeProperty(String property, Class beanClass) {
        BeanDescriptorHolder holder = getBeanDescriptorHolder(beanClass);
        if (holder == null) {
            return false;
        }
        return holder.getNodeProperty(property) != null;
    }

    /**
     * Same as isNodeProperty, but checks the link parameters.
     */
    public static boolean isLinkProperty(String property, Class beanClass) {
        BeanDescriptorHolder holder = getBeanDescriptorHolder(beanClass);
        if (holder == null) {
            return false;
        }
        return holder.getLinkProperty(property) != null;
    }

    /**
     * Returns the default stored from the bean info, which is null for an unknown property, for a
     * class that fails introspection, and for a parameter listed without a default.
     */
    public static Object getNodePropertyDefault(String property, Class beanClass) {
        BeanDescriptorHolder holder = getBeanDescriptorHolder(beanClass);
        if (holder == null) {
            return null;
        }
        // The cast holds because loadProperties stores only NodeLinkPropertyDescriptor instances.
        NodeLinkPropertyDescriptor pd = (NodeLinkPropertyDescriptor) holder.getNodeProperty(property);
        if (pd != null) {
            return pd.getDefaultValue();
        }
        return null;
    }

    /**
     * Same as getNodePropertyDefault, but for link parameters.
     */
    public static Object getLinkPropertyDefault(String property, Class beanClass) {

        BeanDescriptorHolder holder = getBeanDescriptorHolder(beanClass);
        if (holder == null) {
            return null;
        }
        NodeLinkPropertyDescriptor pd = (NodeLinkPropertyDescriptor) holder.getLinkProperty(property);
        if (pd != null) {
            return pd.getDefaultValue();
        }
        return null;
    }

    /**
     * Returns null when introspection fails, but an empty array for a class with no graph layout
     * parameters; the order follows HashMap iteration, so it is not defined.
     */
    public static String[] getNodePropertyNames(Class beanClass) {
        BeanDescriptorHolder holder = getBeanDescriptorHolder(beanClass);
        if (holder == null) {
            return null;
        }
        // The array is sized from the same map that the iterator walks, so every slot is filled.
        String[] props = new String[holder.nodePropertyCount()];
        Iterator it = holder.nodePropertyNames();
        int i = 0;
        while (it.hasNext()) {
            props[i++] = (String) it.next();
        }
        return props;
    }

    /**
     * Same as getNodePropertyNames, but for link parameters.
     */
    public static String[] getLinkPropertyNames(Class beanClass) {
        BeanDescriptorHolder holder = getBeanDescriptorHolder(beanClass);
        if (holder == null) {
            return null;
        }
        String[] props = new String[holder.linkPropertyCount()];
        Iterator it = holder.linkPropertyNames();
        int i = 0;
        while (it.hasNext()) {
            props[i++] = (String) it.next();
        }
        return props;
    }

    /**
     * Returns the NodeLinkPropertyDescriptor built for the node parameter, or null when there is
     * none or introspection fails.
     */
    public static PropertyDescriptor getNodePropertyDescriptor(String property,
                                                               Class beanClass) {
        BeanDescriptorHolder holder = getBeanDescriptorHolder(beanClass);
        if (holder == null) {
            return null;
        }
        return holder.getNodeProperty(property);
    }

    /**
     * Same as getNodePropertyDescriptor, but for link parameters.
     */
    public static PropertyDescriptor getLinkPropertyDescriptor(String property,
                                                               Class beanClass) {
        BeanDescriptorHolder holder = getBeanDescriptorHolder(beanClass);
        if (holder == null) {
            return null;
        }
        return holder.getLinkProperty(property);
    }

    /**
     * Any IntrospectionException, including one from a parameter whose accessors cannot be
     * resolved, becomes null. Nothing is cached in that case, so each later call introspects the
     * class again.
     */
    private static BeanDescriptorHolder getBeanDescriptorHolder(Class beanClass) {
        try {
            return BeanDescriptorHolder.forClass(beanClass);
        } catch (IntrospectionException exc) {
            return null;
        }
    }

    /**
     * Holds the node and link parameter descriptors of one bean class, keyed by the parameter name
     * exactly as the bean info gives it.
     */
    static class BeanDescriptorHolder {

        Class beanClass;

        /**
         * These keys are read from each parameter's FeatureDescriptor: the accessor name, the
         * editor class and the default value. DEFAULT_VALUE_KEY is also what getDefaultValue reads
         * for label properties.
         */
        private static final String FULL_NAME_KEY = "fullName";
        private static final String PROPERTY_EDITOR_CLASS_KEY = "propertyEditorClass";
        private static final String DEFAULT_VALUE_KEY = "default";

        private HashMap nodeProperties = new HashMap();
        private HashMap linkProperties = new HashMap();

        /**
         * The cache is checked and filled under separate locks, so two threads may each build a
         * holder for the same class; the later put replaces the earlier one.
         */
        static BeanDescriptorHolder forClass(Class beanClass)
            throws IntrospectionException {

            String key = beanClass.getName();
            BeanDescriptorHolder result;
            synchronized (beanDescriptorHolders) {
                result = (BeanDescriptorHolder) beanDescriptorHolders.get(key);
            }
            // A cache hit returns without introspecting again.
            if (result != null)
                return result;
            // Introspection runs outside the lock; if it throws, nothing has been cached yet.
            result = new BeanDescriptorHolder(beanClass);
            ClassLoader cl = beanClass.getClassLoader();
            synchronized (beanDescriptorHolders) {
                // The lifetime listener is registered under the same lock as the put, each time a
                // new holder is stored.
                IlvClassLoaderUtil.registerClassLoaderLifetimeListener(cl, lifetimeListener);
                beanDescriptorHolders.put(key, result);
            }
            return result;
        }

        BeanDescriptorHolder(Class beanClass) throws IntrospectionException {
            loadProperties(beanClass);
        }

        /**
         * Walks from clazz up through its superclasses and returns the first bean descriptor that
         * has a node or link parameter entry, or null after the top of the hierarchy. For example,
         * a subclass whose bean info adds neither entry falls through to its parent's descriptor.
         */
        private BeanDescriptor findGraphLayoutBeanDescriptor(Class clazz)
            throws IntrospectionException {

            if (clazz == null)
                return null;
            BeanInfo bi = Introspector.getBeanInfo(clazz);
            if (bi == null) {
                return findGraphLayoutBeanDescriptor(clazz.getSuperclass());
            } else {
                BeanDescriptor bd = bi.getBeanDescriptor();
                if (bd != null
                    && (bd.getValue("GraphLayoutNodeParameter") != null || bd.getValue("GraphLayoutLinkParameter") != null)) {
                    return bd;
                } else {
                    return findGraphLayoutBeanDescriptor(clazz.getSuperclass());
                }
            }
        }

        /**
         * Only the first matching descriptor found going up is used, so node and link parameters
         * both come from that one class, yet each accessor is resolved against beanClass itself.
         */
        void loadProperties(Class beanClass) throws IntrospectionException {

            // beanClass is set before the early return, so even a holder with no parameters can be
            // matched against its class loader by the lifetime listener.
            this.beanClass = beanClass;
            BeanDescriptor bd = findGraphLayoutBeanDescriptor(beanClass);
            if (bd == null)
                return;
            Object np = bd.getValue("GraphLayoutNodeParameter");
            FeatureDescriptor[] npa;
            // A value of any other type is ignored; a repeated name replaces the earlier entry.
            if ((np != null) && (np instanceof FeatureDescriptor[])) {
                npa = (FeatureDescriptor[]) np;

                for (int i = 0; i < npa.length; i++) {
                    String name = npa[i].getName();
                    String ownerMethodName = (String) npa[i].getValue(FULL_NAME_KEY);
                    // Throws IntrospectionException if the accessors cannot be found, which stops
                    // the whole holder from being built.
                    NodeLinkPropertyDescriptor pd = new NodeLinkPropertyDescriptor(name, ownerMethodName, beanClass);
                    Class editorClass = (Class) npa[i].getValue(PROPERTY_EDITOR_CLASS_KEY);
                    if (editorClass != null)
                        pd.setPropertyEditorClass(editorClass);
                    // A parameter without a default value stores null.
                    pd.setDefaultValue(npa[i].getValue(DEFAULT_VALUE_KEY));
                    nodeProperties.put(name, pd);
                }
            }
            // Link parameters go through the same steps as node parameters, but into
            // linkProperties.
            Object lp = bd.getValue("GraphLayoutLinkParameter");
            FeatureDescriptor[] lpa;
            if ((lp != null) && (lp instanceof FeatureDescriptor[])) {
                lpa = (FeatureDescriptor[]) lp;

                for (int i = 0; i < lpa.length; i++) {
                    String name = lpa[i].getName();
                    String ownerMethodName = (String) lpa[i].getValue(FULL_NAME_KEY);
                    NodeLinkPropertyDescriptor pd = new NodeLinkPropertyDescriptor(name, ownerMethodName, beanClass);
                    Class editorClass = (Class) lpa[i].getValue(PROPERTY_EDITOR_CLASS_KEY);
                    if (editorClass != null)
                        pd.setPropertyEditorClass(editorClass);
                    pd.setDefaultValue(lpa[i].getValue(DEFAULT_VALUE_KEY));
                    linkProperties.put(name, pd);
                }
            }
        }

        /**
         * Lowers only the first character, so "LinkStyle" becomes "linkStyle" and "URL" becomes
         * "uRL"; an empty name is returned unchanged, and a null name throws NullPointerException.
         */
        static String decapitalize(String decName) {
            if (decName.length() == 0)
                return decName;
            if (java.lang.Character.isLowerCase(decName.charAt(0)))
                return decName;
            char chars[] = decName.toCharArray();
            chars[0] = java.lang.Character.toLowerCase(chars[0]);
            return new String(chars);
        }

        /**
         * Matches only stored keys whose first letter is not uppercase, because the lookup name is
         * always decapitalized first.
         */
        PropertyDescriptor getNodeProperty(String nameProperty) {
            String name = decapitalize(nameProperty);
            return (PropertyDescriptor) nodeProperties.get(name);
        }

        PropertyDescriptor getLinkProperty(String nameProperty) {
            String name = decapitalize(nameProperty);
            return (PropertyDescriptor) linkProperties.get(name);
        }

        Iterator nodePropertyNames() {
            return nodeProperties.keySet().iterator();
        }

        Iterator linkPropertyNames() {
            return linkProperties.keySet().iterator();
        }

        int nodePropertyCount() {
            return nodeProperties.size();
        }

        int linkPropertyCount() {
            return linkProperties.size();
        }
    }

    /**
     * Resolves public instance methods by name and argument count, and optionally by exact
     * parameter types. It searches the class, then its superclasses, then the interfaces that the
     * class declares.
     */
    static class MyIntrospector {

        /**
         * A null name returns null; any other miss throws IntrospectionException, which the
         * descriptor constructor catches to try another accessor name.
         */
        static Method getMethod(Class cls, String methodName, int argCount,
                                Class[] args) throws IntrospectionException {

            if (methodName == null) {
                return null;
            }
            Method m = findMethod(cls, methodName, argCount, args);
            if (m != null) {
                return m;
            }
            throw new IntrospectionException("No method \"" + methodName
                                             + "\" with " + argCount + " arg(s)");
        }

        private static Method findMethod(Class cls, String methodName,
                                         int argCount, Class[] args) {

            // For overriden methods we need to find the most derived version.
            // So we start with the given class and walk up the superclass
            // chain.
            for (Class aCls = cls; aCls != null; aCls = aCls.getSuperclass()) {
                Method[] methods = getPublicDeclaredMethods(aCls);
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method == null) {
                        continue;
                    }
                    /** don't consider static methods */
                    if (Modifier.isStatic(method.getModifiers())) {
                        continue;
                    }
                    // skip methods with a different name or a different
                    // number of arguments
                    Class params[] = method.getParameterTypes();
                    if (!method.getName().equals(methodName)) {
                        continue;
                    }
                    if (params.length != argCount) {
                        continue;
                    }
                    // When args is given, each parameter type must be the identical class, not a
                    // subtype; for example, args {Object.class} rejects a method whose one
                    // parameter is declared as String.
                    if (args != null) {
                        boolean differentSignature = false;
                        if (argCount > 0) {
                            for (int j = 0; j < argCount; j++) {
                                if (params[j] != args[j])
                                    differentSignature = true;
                            }
                        }
                        if (differentSignature)
                            continue;
                    }
                    // The first match in the most derived class wins. Within a class the order of
                    // getDeclaredMethods is not defined, so with args null the choice among
                    // same-count overloads is arbitrary.
                    return method;
                }
            }

            // Now check any inherited interfaces.
            Class[] ifcs = cls.getInterfaces();
            // Only interfaces declared directly by cls are searched, each one recursively through
            // its own super-interfaces (the superclass of an interface is null, so the loop above
            // checks just that interface), and the type filter is dropped.
            for (int i = 0; i < ifcs.length; i++) {
                Method m = findMethod(ifcs[i], methodName, argCount, null);
                if (m != null) {
                    return m;
                }
            }
            return null;
        }

        /**
         * Reads the declared methods inside a privileged block, so the lookup runs with this
         * code's own permissions under a security manager. The method is static synchronized, so
         * calls are serialized on MyIntrospector.class.
         */
        private static synchronized Method[] getPublicDeclaredMethods(final Class cls) {
            Method[] methods = (Method[]) AccessController.doPrivileged(new PrivilegedAction() {

                public Object run() {
                    return cls.getDeclaredMethods();
                }
            });
            // Non-public methods are replaced by null entries.
            for (int i = 0; i < methods.length; i++) {
                if (!Modifier.isPublic(methods[i].getModifiers())) {
                    methods[i] = null;
                }
            }
            return methods;
        }
    }

    /**
     * Describes a per-node or per-link parameter whose getter takes the node or link as one
     * argument, and whose setter takes it plus the value. These argument counts do not fit the
     * plain PropertyDescriptor checks, so this class keeps its own type, accessors and default
     * value.
     */
    static class NodeLinkPropertyDescriptor extends PropertyDescriptor {

        private Class propertyType;
        private Object defaultValue = null;
        private Method readMethod = null;
        private Method writeMethod = null;

        /**
         * Creates a new NodeLinkPropertyDescriptor
         */
        NodeLinkPropertyDescriptor(String propertyName,
                                   String ownerMethodName,
                                   Class beanClass) throws IntrospectionException {
            
            // The descriptor starts with no accessors; they are resolved below and stored through
            // the overrides.
            super(propertyName, null, null);
            Class propertyType = null;
            Method ownerMethod = null;
            Method indexMethod = null;
            // The accessor name from the bean info is first tried as a one-argument getter, whose
            // return type gives the property type. If that fails, it is tried as a two-argument
            // setter, whose second parameter type gives the type; if that also fails, the setter
            // lookup's IntrospectionException propagates.
            if (ownerMethodName != null) {
                try {
                    ownerMethod = MyIntrospector.getMethod(beanClass,
                                                           ownerMethodName,
                                                           1,
                                                           null);
                    propertyType = ownerMethod.getReturnType();
                } catch (Exception ex) { // maybe an indexed method
                    indexMethod = MyIntrospector.getMethod(beanClass,
                                                           ownerMethodName,
                                                           2,
                                                           null);
                    Class parameterTypes[] = indexMethod.getParameterTypes();
                    propertyType = parameterTypes[1];
                }
            }
            // Iff no read method was provided, try to find the default one
            if (ownerMethod == null) {
                Class args[] = { Object.class };
                String capitalized = capitalize(propertyName);
                try {
                    ownerMethod = MyIntrospector.getMethod(beanClass,
                                                           "is" + capitalized,
                                                           1,
                                                           args);
                } catch (Exception ex) {
                    ownerMethod = MyIntrospector.getMethod(beanClass,
                                                           "get" + capitalized,
                                                           1,
                                                           args);
                }
                if (propertyType == null) {
                    propertyType = ownerMethod.getReturnType();
                }
            }
            // The setter set<Name> must take exactly (Object, propertyType); for example, an int
            // property linkStyle needs setLinkStyle(Object, int).
            if (indexMethod == null) {
                Class args[] = (propertyType == null)
                                                        ? null
                                                        : new Class[] { Object.class,
                                                                       propertyType };

                indexMethod = MyIntrospector.getMethod(beanClass,
                                                       "set"
                                                               + capitalize(propertyName),
                                                       2,
                                                       args);
                if (propertyType == null) {
                    Class parameterTypes[] = indexMethod.getParameterTypes();
                    propertyType = parameterTypes[1];
                }
            }
            // The overrides store the method in their own field before calling the superclass,
            // which rejects these argument counts; swallowing that exception keeps the stored
            // accessor.
            try {
                setReadMethod(ownerMethod);
            } catch (IntrospectionException ex) {
                // ignored, the read method is checked below
            }
            try {
                setWriteMethod(indexMethod);
            } catch (IntrospectionException ex) {
                // ignored, the write method is checked below
            }
            this.propertyType = propertyType;
            if (propertyType == null) {
                throw new IntrospectionException("Unknown type for property "
                                                 + propertyName
                                                 + " at "
                                                 + beanClass.getName());
            }
            if (getReadMethod() == null) {
                throw new IntrospectionException("Unknown read method for property "
                                                 + propertyName
                                                 + " at "
                                                 + beanClass.getName());
            }
            if (getWriteMethod() == null) {
                throw new IntrospectionException("Unknown write method for property "
                                                 + propertyName
                                                 + " at "
                                                 + beanClass.getName());
            }
        }

        /**
         * Returns the type resolved from the accessors, not the superclass's own value.
         */
        public Class getPropertyType() {
            return propertyType;
        }

        public void setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        /**
         * The default key is answered from the field, so a value given to setDefaultValue is what
         * getDefaultValue's label-property path reads; other keys use the usual attribute table.
         */
        public Object getValue(String key) {
            if (BeanDescriptorHolder.DEFAULT_VALUE_KEY.equals(key)) {
                return defaultValue;
            }
            return super.getValue(key);
        }

        public Method getReadMethod() {
            return readMethod;
        }

        /**
         * The field is assigned first, so getReadMethod returns the getter even when the
         * superclass call throws.
         */
        public void setReadMethod(Method getter) throws IntrospectionException {
            readMethod = getter;
            super.setReadMethod(getter);
        }

        public Method getWriteMethod() {
            return writeMethod;
        }

        public void setWriteMethod(Method setter) throws IntrospectionException {
            writeMethod = setter;
            super.setWriteMethod(setter);
        }

        /**
         * Raises only the first character, so "linkStyle" becomes "LinkStyle"; a name already
         * starting in uppercase, or an empty name, is returned unchanged.
         */
        static String capitalize(String decName) {
            if (decName.length() == 0)
                return decName;
            if (java.lang.Character.isUpperCase(decName.charAt(0)))
                return decName;
            char chars[] = decName.toCharArray();
            chars[0] = java.lang.Character.toUpperCase(chars[0]);
            return new String(chars);
        }

        /**
         * Two descriptors are equal when their accessors, type, editor class and bound and
         * constrained flags match; the name and the default value are not compared.
         */
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof NodeLinkPropertyDescriptor)) {
                return false;
            }
            PropertyDescriptor other = (PropertyDescriptor) obj;

            // Check the get/set methods
            Method otherGet = other.getReadMethod();
            Method otherSet = other.getWriteMethod();
            if (!sameMethod(getReadMethod(), otherGet)) {
                return false;
            }
            if (!sameMethod(getWriteMethod(), otherSet)) {
                return false;
            }
            // Check other attributes
            return (getPropertyType() == other.getPropertyType()
                    && getPropertyEditorClass() == other.getPropertyEditorClass()
                    && isBound() == other.isBound() && isConstrained() == other.isConstrained());
        }

        /**
         * Returns true when both methods are null or both are equal, and false when only one is
         * null.
         */
        static boolean sameMethod(Method m1, Method m2) {
            if ((m1 == null) != (m2 == null)) {
                return false;
            }
            if (m1 != null && m2 != null) {
                if (!m1.equals(m2)) {
                    return false;
                }
            }
            return true;
        }
    }
}
