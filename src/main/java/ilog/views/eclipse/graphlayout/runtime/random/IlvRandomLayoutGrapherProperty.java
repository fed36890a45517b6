/*
 * Stores the parameters of a random layout as a named property, adding the link style to the
 * parameters the base property handles. The style is captured from a layout, copied, read from or
 * written to an Ilv stream, and pushed back with transfer. Whether it equals the default link
 * style decides both whether the field is written and whether it alone makes the property
 * persistent.
 */
package ilog.views.eclipse.graphlayout.runtime.random;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Named property that keeps the parameters of an <code>IlvRandomLayout</code>
 * on the grapher: the parameters of every graph layout and the link style.
 */
public class IlvRandomLayoutGrapherProperty extends IlvGraphLayoutGrapherProperty {
  private int linkStyle;

  /**
   * Creates the property from the parameters of the layout.
   */
  public IlvRandomLayoutGrapherProperty(String name,
                                        IlvRandomLayout layout,
                                        boolean includeDefaults) {
    super(name, layout, includeDefaults);
    try {
      // If reading the style from the layout throws, the default style is stored instead.
      linkStyle = layout.getLinkStyle();
    } catch (Exception e) {
      linkStyle = IlvRandomLayout.defaultLinkStyle;
    }
  }

  /**
   * Copy constructor.
   */
  public IlvRandomLayoutGrapherProperty(IlvRandomLayoutGrapherProperty property) {
    super(property);
    linkStyle = property.linkStyle;
  }

  /**
   * Reads the property from an input stream.
   */
  public IlvRandomLayoutGrapherProperty(IlvInputStream input)
    throws IOException, IlvReadFileException {
    super(input);
    try {
      // The style is kept in the stream as text, converted through LinkStyles; a stream without
      // the field yields the default style.
      linkStyle = LinkStyles.valueOf(input.readString("linkStyle"));
    } catch (IlvFieldNotFoundException e) {
      linkStyle = IlvRandomLayout.defaultLinkStyle;
    }
  }

  @Override
  public IlvNamedProperty copy() {
    return new IlvRandomLayoutGrapherProperty(this);
  }

  @Override
  public boolean isPersistent() {
    if (super.isPersistent()) {
      return true;
    }
    // A non-default link style alone makes the property worth saving.
    return linkStyle != IlvRandomLayout.defaultLinkStyle;
  }

  @Override
  public void write(IlvOutputStream output) throws IOException {
    super.write(output);
    // The field is skipped only when it holds the default style and defaults are omitted.
    if (linkStyle != IlvRandomLayout.defaultLinkStyle || !omitDefaults()) {
      output.write("linkStyle", LinkStyles.toString(linkStyle));
    }
  }

  @Override
  public void transfer(IlvGraphLayout layout) {
    if (layout == null) {
      return;
    }
    super.transfer(layout);
    // Any exception from the cast or from setLinkStyle is ignored, including the one for a layout
    // that is not an IlvRandomLayout, so the base parameters stay transferred.
    try {
      ((IlvRandomLayout) layout).setLinkStyle(linkStyle);
    } catch (Exception e) {
    }
  }
}
