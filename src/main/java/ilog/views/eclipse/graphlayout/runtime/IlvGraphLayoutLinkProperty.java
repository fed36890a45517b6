package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Named property storing the layout parameters of a link.
 */
public class IlvGraphLayoutLinkProperty extends IlvNamedProperty {
  static final long serialVersionUID = -4207633329509600835L;
   
  /**
   * Not persisted. After reading from a stream there is no layout, defaults are included and
   * writeToggle starts false.
   */
  private transient IlvGraphLayout layout;
  private transient boolean omitDefaultsFlag;
  private transient boolean writeToggle;

  // General
  private boolean fixed;

  /**
   * Constructs a new property.
   * @param name the name associated with this property.
   * @param layout the layout algorithm.
   * @param graphic the graphic for which you are setting the property.
   * @param includeDefaults A flag indicating whether defaults are
   *                        included when serializing the property.
   */
  public IlvGraphLayoutLinkProperty(String name,
                                    IlvGraphLayout layout,
                                    IlvGraphic graphic,
                                    boolean includeDefaults) {
    super(name);
    this.layout = layout;
    this.omitDefaultsFlag = !includeDefaults;
    this.writeToggle = false;

    // General
    try {
      // If isFixed throws, the link is treated as not fixed, the same default used when reading
      // and in isPersistent.
      fixed = layout.isFixed(graphic);
    } catch (Exception e) {
      fixed = false;
    }
  }

  /**
   * Constructs a new property.
   * @param property the property to copy.
   */
  public IlvGraphLayoutLinkProperty(IlvGraphLayoutLinkProperty property) {
    super(property);
    this.layout = property.layout;
    this.omitDefaultsFlag = property.omitDefaultsFlag;
    this.writeToggle = property.writeToggle;

    // General
    this.fixed = property.fixed;
  }

  /**
   * Reads a property from the given input stream.
   */
  public IlvGraphLayoutLinkProperty(IlvInputStream input)
    throws IOException, IlvReadFileException {
    super(input);
    layout = null;
    omitDefaultsFlag = false;
    writeToggle = false;

    // General
    try {
      fixed = input.readBoolean("fixed");
    } catch (IlvFieldNotFoundException e) {
      fixed = false;
    }
  }

  protected IlvGraphLayout getLayout() {
    return layout;
  }

  protected boolean omitDefaults() {
    return omitDefaultsFlag;
  }

  /**
   * Returns a copy of this property.
   */
  @Override
  public IlvNamedProperty copy() {
    return new IlvGraphLayoutLinkProperty(this);
  }

  /**
   * Returns <code>false</code> if this property need not be written 
   * with its <code>IlvManager</code> (link).
   */
  @Override
  public boolean isPersistent() {
    if (!omitDefaults()) {
      return true;
    }
    if (fixed) {
      return true;
    }
    return false;
  }

  /**
   * True only when object carries a different instance under this name whose writeToggle matches
   * this one's. Example: both start false; after this one is written once they differ, and this
   * returns false until the other is written too.
   */
  protected boolean isWritten(IlvGraphic object) {
    if (object == null) {
      return false;
    }
    IlvGraphLayoutLinkProperty property =
      (IlvGraphLayoutLinkProperty)object.getNamedProperty(getName());
    if (property == null) {
      return false;
    }
    if (property == this) {
      return false;
    }
    return (writeToggle == property.writeToggle);  
  }

  @Override
  public void write(IlvOutputStream output) throws IOException {
    super.write(output);
    // Flipped on every write so that isWritten can compare write parity between instances.
    writeToggle = !writeToggle;
    // General
    if ((fixed || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsPreserveFixedLinks())) {
      // Written only when no layout is known or the layout supports fixed links.
      output.write("fixed", fixed);
    }
  }

  /**
   * Transfers the link parameters from this property to a given
   * graph layout algorithm.
   * @param layout the layout algorithm.
   * @param graphic the graphic for which the property will be set.
   */
  public void transfer(IlvGraphLayout layout, IlvGraphic graphic) {
    if (layout == null) return;
    // General
    try {
      if (layout.supportsPreserveFixedLinks()) {
        // graphic is passed on unchecked, and any exception from the layout is ignored.
        layout.setFixed(graphic, fixed);
      }
    } catch (Exception e) {}
  }

  public void dispose(IlvGrapherAdapter adapter) {
    return;
  }

}
