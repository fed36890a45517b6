package ilog.views.eclipse.graphlayout.runtime.customizer;

import ilog.views.customizer.IlvCustomizerException;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import ilog.views.customizer.target.IlvCustomizerTargetObjectModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;

/**
 * This object model adds the ability to read and write multiple objects at
 * once, in conjunction with an {@link IlvGraphLayoutCustomizerModel}. The
 * modes determines which selected objects, e.g. nodes or links or nothing, the
 * object model reads or writes.
 * 
 * <br>
 * The modes declared are:
 * <ul>
 * <li>ALL_PARAMETERS</li>
 * <li>GLOBAL_PARAMETERS</li>
 * <li>NODE_PARAMETERS</li>
 * <li>LINK_PARAMETERS</li>
 * <li>NODE_LABEL_PARAMETERS</li>
 * <li>LINK_LABEL_PARAMETERS</li>
 * </ul>
 * 
 * <p>The default configuration is loaded from an xml customizer configuration
 * file. The name of the default file depends on the mode of the object model.
 * For an object model in <em>GLOBAL_PARAMETERS</em> mode the default
 * configuration file is named <em>CustomizerGlobalForm.xml</em>, prefixed with
 * the simple class name of the layout and looked up as a resource of the layout
 * class. You should use the static functions
 * <code>isDefaultConfigFileAvailable(IlvGraphLayout layout, int mode)</code> and
 * <code>isDefaultConfigFileAvailable(IlvLabelLayout layout, int mode)</code> to
 * check if a default configuration is available or not for a given combination
 * of layout and mode.</p>
 * 
 * <br>
 * If <code>setTarget</code> is called with the mode GLOBAL_PARAMETERS and
 * neither a node (node label) nor a link (link label) configuration is
 * available for the layout, the {@link #getMode() mode} of the object model is
 * set to ALL_PARAMETERS instead. Otherwise the given mode is kept.
 */
public class IlvGraphLayoutTargetObjectModel
    extends IlvCustomizerTargetObjectModel
{
  /**
   * All parameters mode. In this mode the attributes displayed in the
   * {@link IlvGraphLayoutCustomizer} are the union of the global, node and link
   * parameters.
   */
  public static final int ALL_PARAMETERS       = 0;

  /**
   * Global parameters mode. In this mode the attributes displayed in the
   * {@link IlvGraphLayoutCustomizer} are the global attributes of the layout.
   */
  public static final int GLOBAL_PARAMETERS    = 1;

  /**
   * Node parameters mode. In this mode the attributes displayed in the
   * {@link IlvGraphLayoutCustomizer} are the node parameters of the layout.
   */
  public static final int NODE_PARAMETERS      = 2;

  /**
   * Link parameters mode. In this mode the attributes displayed in the
   * {@link IlvGraphLayoutCustomizer} are the link parameters of the layout.
   */
  public static final int LINK_PARAMETERS      = 3;

  /**
   * Node label parameters mode. In this mode the attributes displayed in the
   * {@link IlvGraphLayoutCustomizer} are the node label parameters of the
   * label layout.
   */
  public static final int NODE_LABEL_PARAMETERS  = 4;

  /**
   * Link label parameters mode. In this mode the attributes displayed in the
   * {@link IlvGraphLayoutCustomizer} are the link label parameters of the
   * label layout.
   */
  public static final int LINK_LABEL_PARAMETERS = 5;

  /**
   * This matches the mode used by the one-argument constructors.
   */
  private int             mode                 = ALL_PARAMETERS;

  /**
   * Constructs a new <code>IlvGraphLayoutTargetObjectModel</code> in
   * ALL_PARAMETERS mode.
   *  @param target  The initial target for the new object model.
   * 
   */
  public IlvGraphLayoutTargetObjectModel(IlvGraphLayout target) {
    this(target, ALL_PARAMETERS);
  }

  /**
   * Constructs a new <code>IlvGraphLayoutTargetObjectModel</code> in
   * ALL_PARAMETERS mode.
   *  @param target  The initial target for the new object model.
   * 
   */
  public IlvGraphLayoutTargetObjectModel(IlvLabelLayout target) {
    this(target, ALL_PARAMETERS);
  }

  /**
   * Constructs a new <code>IlvGraphLayoutTargetObjectModel</code>.
   *  @param target  The initial target for the new object model.
   *  @param mode    Sets the mode of this target object model. The default mode
   *                 is ALL_PARAMETERS.
   * 
   */
  public IlvGraphLayoutTargetObjectModel(IlvGraphLayout target, int mode) {
    this((Object) target, mode);
  }

  /**
   * Constructs a new <code>IlvGraphLayoutTargetObjectModel</code>.
   *  @param target  The initial target for the new object model.
   *  @param mode    Sets the mode of this target object model. The default mode
   *                 is ALL_PARAMETERS.
   * 
   */
  public IlvGraphLayoutTargetObjectModel(IlvLabelLayout target, int mode) {
    this((Object) target, mode);
  }

  /**
   * Constructs a new <code>IlvGraphLayoutTargetObjectModel</code>.
   *  @param target  The initial target for the new object model.
   *  @param mode    Sets the mode of this target object model.
   * 
   */
  private IlvGraphLayoutTargetObjectModel(Object target, int mode) {
    // The target is set through setModeAndTarget, so the mode is validated and stored together
    // with it.
    super(null);
    setModeAndTarget(target, mode);
  }

  /**
   * Sets the target graph layout and the mode for this object model.
   *  @param target  The desired target for this object model.
   *  @param mode    The desired mode. It can be ALL_PARAMETERS,
   *                 GLOBAL_PARAMETERS, NODE_PARAMETERS or LINK_PARAMETERS.
   * 
   */
  public void setTarget(IlvGraphLayout target, int mode) {
    if (mode != ALL_PARAMETERS
        && mode != GLOBAL_PARAMETERS
        && mode != NODE_PARAMETERS
        && mode != LINK_PARAMETERS) {
      throw new IllegalArgumentException("unsupported mode: " + mode);
    }
    // When the layout has neither a node form nor a link form, the mode falls back to
    // ALL_PARAMETERS, so the union of parameters is shown instead of the global ones alone.
    if (target != null && mode == GLOBAL_PARAMETERS &&
        !isDefaultConfigFileAvailable(target, NODE_PARAMETERS) &&
        !isDefaultConfigFileAvailable(target, LINK_PARAMETERS)) {
      mode = ALL_PARAMETERS;
    }
    setModeAndTarget(target, mode);
  }

  /**
   * Sets the target label layout and the mode for this object model.
   *  @param target  The desired target for this object model.
   *  @param mode    The desired mode. It can be ALL_PARAMETERS,
   *                 GLOBAL_PARAMETERS, or for an annealing label layout
   *                 NODE_LABEL_PARAMETERS or LINK_LABEL_PARAMETERS.
   * 
   */
  public void setTarget(IlvLabelLayout target, int mode) {
    // The label modes are allowed only for an annealing label layout. NODE_PARAMETERS and
    // LINK_PARAMETERS are always rejected for a label layout.
    if (mode != ALL_PARAMETERS &&
        mode != GLOBAL_PARAMETERS &&
        (!(target instanceof IlvAnnealingLabelLayout) ||
        (mode != NODE_LABEL_PARAMETERS && mode != LINK_LABEL_PARAMETERS))) {
      throw new IllegalArgumentException("unsupported mode: " + mode);
    }
    // This is the same fallback as for graph layouts, using the node label and link label forms.
    if (target != null && mode == GLOBAL_PARAMETERS &&
        !isDefaultConfigFileAvailable(target, LINK_LABEL_PARAMETERS) &&
        !isDefaultConfigFileAvailable(target, NODE_LABEL_PARAMETERS)) {
      mode = ALL_PARAMETERS;
    }
    setModeAndTarget(target, mode);
  }

  private void setModeAndTarget(Object target, int mode) {
    // This accepts all six modes. The public setTarget methods narrow the set per layout kind
    // before calling here.
    if (mode != ALL_PARAMETERS
        && mode != GLOBAL_PARAMETERS
        && mode != NODE_PARAMETERS
        && mode != LINK_PARAMETERS
        && mode != NODE_LABEL_PARAMETERS
        && mode != LINK_LABEL_PARAMETERS) {
      throw new IllegalArgumentException("unsupported mode: " + mode);
    }
    // The mode is stored before setTargetObject because getDefaultConfigFileSuffix reads it.
    this.mode = mode;
    super.setTargetObject(target);
  }

  /**
   * Returns the mode of this object model.
   *  @return one of {ALL/GLOBAL/NODE/LINK/NODE_LABEL/LINK_LABEL}_PARAMETERS
   */
  public int getMode() {
    return mode;
  }

  public void setValue(IlvCustomizerPropertyDescriptor attributes,
                       Object value,
                       IlvGraphLayoutCustomizerModel model) throws
      IlvCustomizerException
  {
    if (attributes == null) {
      throw new IlvCustomizerException("attributes must not be null");
    }

    PropertyDescriptor pd = attributes.getPropertyDescriptor();
    // A property without a descriptor is silently ignored.
    if (pd == null) {
      return;
    }
    boolean isNodeAttr = false;
    boolean isLinkAttr = false;
    boolean isNodeLabelAttr = false;
    boolean isLinkLabelAttr = false;
    // The assignments inside the condition are short-circuited, so at most one flag becomes true,
    // checked in the order node, link, link label, node label. A property that is both a node and
    // a link property is treated only as a node property. The label checks depend only on the
    // mode, so in a label mode every property that is neither a node nor a link property goes down
    // the label path.
    if (!(isNodeAttr = isNodeProperty(attributes)) &&
        !(isLinkAttr = isLinkProperty(attributes)) &&
        !(isLinkLabelAttr = isLinkLabelProperty(attributes)) &&
        !(isNodeLabelAttr = isNodeLabelProperty(attributes))) {
      super.setValue(attributes, value);
    }
    else {
      Method setter = pd.getWriteMethod();
      Object objectToConfigure = getTargetObject();
      if (setter == null) {
        throw new IlvCustomizerException("write method for property " +
                                         attributes.getPropertyName() +
                                         " of object " + objectToConfigure +
                                         " is null");
      }
      Iterator it = null;
      if (isNodeAttr) {
        it = model.getSelectedNodes();
      }
      else if (isLinkAttr) {
        it = model.getSelectedLinks();
      }
      else if (isNodeLabelAttr) {
        it = model.getSelectedNodeLabels();
      }
      else if (isLinkLabelAttr) {
        it = model.getSelectedLinkLabels();
      }
      // At least one flag is set in this branch, so the iterator is never null here. An empty
      // selection writes nothing.
      while (it.hasNext()) {
        Object object = it.next();
        try {
          if (isLinkLabelAttr || isNodeLabelAttr) {
            // The cast relies on label attributes appearing only in the label modes, which
            // setTarget accepts only for an IlvAnnealingLabelLayout.
            IlvAnnealingLabelLayout annealingLabelLayout = (IlvAnnealingLabelLayout) objectToConfigure;
            IlvAnnealingLabelDescriptor labelDescriptor = annealingLabelLayout.
                getLabelDescriptor(object);
            // The descriptor is changed first and then stored back with setLabelDescriptor, so the
            // layout receives the updated descriptor for this label.
            setValue(attributes, labelDescriptor, value);
            annealingLabelLayout.setLabelDescriptor(object, labelDescriptor);
          }
          else {
            // Node and link setters take the selected element as their first argument and the new
            // value as their second. The same value is written to every selected element.
            setter.invoke(objectToConfigure, new Object[] {object, value});
          }
        } catch (Exception exp) {
          throw new IlvCustomizerException(exp);
        }
      }
    }

  }

  public Object getValue(final IlvCustomizerPropertyDescriptor attributes,
                         final IlvGraphLayoutCustomizerModel model) throws
      IlvCustomizerException
  {
    if (attributes == null) {
      throw new IlvCustomizerException("attributes must not be null");
    }
    final PropertyDescriptor pd = attributes.getPropertyDescriptor();
    // A property without a descriptor reads as null.
    if (pd == null) {
      return null;
    }

    boolean isNodeAttr = false;
    boolean isLinkAttr = false;
    boolean isNodeLabelAttr = false;
    boolean isLinkLabelAttr = false;
    if (!(isNodeAttr = isNodeProperty(attributes)) &&
        !(isLinkAttr = isLinkProperty(attributes)) &&
        !(isLinkLabelAttr = isLinkLabelProperty(attributes)) &&
        !(isNodeLabelAttr = isNodeLabelProperty(attributes))) {
      return super.getValue(attributes);
    }

    final Method getter = pd.getReadMethod();
    Object objectToConfigure = getTargetObject();
    if (getter == null) {
      throw new IlvCustomizerException("read method for property " +
                                       attributes.getPropertyName() +
                                       " of object " + objectToConfigure +
                                       " is null");
    }

    Iterator it = null;
    if (isNodeAttr) {
      it = model.getSelectedNodes();
    }
    else if (isLinkAttr) {
      it = model.getSelectedLinks();
    }
    else if (isNodeLabelAttr) {
      it = model.getSelectedNodeLabels();
    }
    else if (isLinkLabelAttr) {
      it = model.getSelectedLinkLabels();
    }
    Object theValue = null;
    boolean firstValueFound = false;
    Object o;
    boolean multiple = false;
    while (it.hasNext()) {
      final Object object = it.next();
      try {
       // For labels the value is read from the label's annealing descriptor, not from a getter on
       // the layout.
       o = (isLinkLabelAttr || isNodeLabelAttr) ?
                    getValue(((IlvAnnealingLabelLayout) objectToConfigure).
                             getLabelDescriptor(object), attributes) :
                            invokeMethod(objectToConfigure, object, getter);
        
        // The first value read becomes the result. Reading stops at the first value that differs
        // from it.
        if (!firstValueFound) {
          firstValueFound = true;
          theValue = o;
        }
        else {
          firstValueFound = true;
          if (!valuesEqual(o, theValue)) {
            multiple = true;
            break;
          }
        }
      }
      catch (Exception exp) {
        throw new IlvCustomizerException(exp);
      }
    }
    // The flag tells the customizer whether the selected elements disagree. The first element's
    // value is still returned in that case.
    attributes.setMiscelaneousValue(multiple);
    // With no selected elements, the default for the property is returned instead of null.
    if (firstValueFound) {
      return theValue;
    }
    else {
      String propertyName = attributes.getPropertyName();
      Class targetClass = getTargetObject().getClass();
      if (isNodeAttr) {
        return IlvGraphLayoutCustomizerUtil.getNodePropertyDefault(propertyName,
            targetClass);
      }
      if (isLinkAttr) {
        return IlvGraphLayoutCustomizerUtil.getLinkPropertyDefault(propertyName,
            targetClass);
      }
      if (isLinkLabelAttr || isNodeLabelAttr) {
        PropertyDescriptor descriptor = attributes.getPropertyDescriptor();
        if (descriptor != null) {
          return descriptor.getValue("default");
        }
        throw new RuntimeException("property descriptor null for property " +
                                   attributes.getPropertyName());
      }

    }
    return null;

  }

  private static Object invokeMethod(Object o, Object node, Method getter) throws
      Exception
  {
    return getter.invoke(o, new Object[] {node});
  }

  /**
   * Returns true if and only if both objects are equal or both are null or
   * neither are null objects and <code>o1.equals(o2)</code> is true.
   * 
   * @param o1 The first object to be compared with <code>o2</code>.
   * @param o2 The second object to be compared with <code>o1</code>.
   */
  private static boolean valuesEqual(Object o1, Object o2) {
    // Because && binds tighter than ||, this is o1 == o2 || (both non-null && o1.equals(o2)). Two
    // nulls are equal, and null is never equal to a non-null value.
    return o1 == o2
        || (o1 != null && o2 != null)
        && o1.equals(o2);
  }

  @Override
  public PropertyDescriptor getPropertyDescriptor(IlvCustomizerPropertyDescriptor descriptor) throws
      IlvCustomizerException
  {
    if (descriptor == null) {
      throw new IlvCustomizerException("attributes must not be null");
    }
    String propertyName = descriptor.getPropertyName();
    Class targetClass = getTargetObject().getClass();
    // Node and link descriptors take precedence over the label modes and the superclass lookup.
    // This needs a target, since getClass is called on it.
    PropertyDescriptor pd = IlvGraphLayoutCustomizerUtil.
        getNodePropertyDescriptor(propertyName,
                                  targetClass);
    if (pd != null) {
      return pd;
    }
    pd = IlvGraphLayoutCustomizerUtil.getLinkPropertyDescriptor(propertyName,
        targetClass);
    if (pd != null) {
      return pd;
    }

    // Node label properties are described by the point label descriptor class, and link label
    // properties by the polyline one.
    if (mode == NODE_LABEL_PARAMETERS) {
      return getPropertyDescriptor(IlvAnnealingPointLabelDescriptor.class,
                                   descriptor.getPropertyName());
    }
    if (mode == LINK_LABEL_PARAMETERS) {
      return getPropertyDescriptor(IlvAnnealingPolylineLabelDescriptor.class,
                                   descriptor.getPropertyName());
    }
    return super.getPropertyDescriptor(descriptor);
  }

  public boolean isNodeProperty(IlvCustomizerPropertyDescriptor attributes) {
    return IlvGraphLayoutCustomizerUtil.isNodeProperty(attributes.
        getPropertyName(),
        getTargetObject().getClass());
  }

  public boolean isLinkProperty(IlvCustomizerPropertyDescriptor attributes) {
    return IlvGraphLayoutCustomizerUtil.isLinkProperty(attributes.
        getPropertyName(),
        getTargetObject().getClass());
  }

  /**
   * The argument is not consulted. The result depends only on the current mode.
   */
  public boolean isNodeLabelProperty(IlvCustomizerPropertyDescriptor attributes) {
    return mode == NODE_LABEL_PARAMETERS;
  }

  /**
   * The argument is not consulted. The result depends only on the current mode.
   */
  public boolean isLinkLabelProperty(IlvCustomizerPropertyDescriptor attributes) {
    return mode == LINK_LABEL_PARAMETERS;
  }

  /**
   * Returns true if the default configuration file exists for the specified graph
   * layout and mode, false otherwise.
   *  @param  layout  the graph layout
   *  @param  mode which can be ALL_PARAMETERS, GLOBAL_PARAMETERS,
   *                 NODE_PARAMETERS or LINK_PARAMETERS.
   * 
   */
  public static boolean isDefaultConfigFileAvailable(IlvGraphLayout layout,
                                                     int mode) {
    if (mode != ALL_PARAMETERS
        && mode != GLOBAL_PARAMETERS
        && mode != NODE_PARAMETERS
        && mode != LINK_PARAMETERS) {
      throw new IllegalArgumentException("unsupported mode: " + mode);
    }
    return hasDefaultConfigFile(layout, mode);
  }

  /**
   * Returns true if the default configuration file exists for the specified label layout and mode, false
   * otherwise.
   *  @param  layout  the label layout
   *  @param  mode which can be ALL_PARAMETERS, GLOBAL_PARAMETERS,
   *                 NODE_LABEL_PARAMETERS or LINK_LABEL_PARAMETERS.
   * 
   */
  public static boolean isDefaultConfigFileAvailable(IlvLabelLayout layout,
                                                     int mode) {
    if (mode != ALL_PARAMETERS
        && mode != GLOBAL_PARAMETERS
        && mode != NODE_LABEL_PARAMETERS
        && mode != LINK_LABEL_PARAMETERS) {
      throw new IllegalArgumentException("unsupported mode: " + mode);
    }
    return hasDefaultConfigFile(layout, mode);
  }

  private static boolean hasDefaultConfigFile(Object layout, int mode) {
    if (layout == null) {
      throw new IllegalArgumentException("layout cannot be null");
    }
    // Any failure during the resource lookup is reported as no file available.
    try {
      return findDefaultConfigFile(layout.getClass(), mode) != null;
    } catch (Exception exception) {
    }
    return false;
  }

  private static URL findDefaultConfigFile(Class cls, int mode) {
    if (cls == null) {
      throw new IllegalArgumentException("class must not be null");
    }
    String clsName = cls.getName();
    String configFileName = getConfigFileName(mode);
    // For a layout class a.b.FooLayout in GLOBAL_PARAMETERS mode, this yields the name
    // FooLayoutCustomizerGlobalForm.xml. Class.getResource resolves that name relative to the
    // class's package.
    String layoutName = clsName.substring(clsName.lastIndexOf('.') + 1, clsName.length());
    return cls.getResource(layoutName + configFileName);
  }

  @Override
  protected String getDefaultConfigFileSuffix() {
    return getConfigFileName(mode);
  }

  /**
   * Every stored mode has passed validation, so the default branch is reached only for a mode
   * passed directly to the static lookups.
   */
  private static String getConfigFileName(int mode) {
    switch (mode) {
      case ALL_PARAMETERS:
        return "CustomizerForm.xml";
      case GLOBAL_PARAMETERS:
        return "CustomizerGlobalForm.xml";
      case NODE_PARAMETERS:
        return "CustomizerNodeForm.xml";
      case LINK_PARAMETERS:
        return "CustomizerLinkForm.xml";
      case NODE_LABEL_PARAMETERS:
        return "CustomizerNodeLabelForm.xml";
      case LINK_LABEL_PARAMETERS:
        return "CustomizerLinkLabelForm.xml";
      default:
        throw new RuntimeException("unexpected mode: " + mode);
    }
  }
}
