// Part of the stand-ins for the graphics framework's text objects (IlvLabel, IlvZoomableLabel,
// IlvText): a string drawn in a font, whose bounding box is the box of the string measured with
// that font, placed with its top-left corner at a point.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

abstract class TextShape extends IlvGraphic {
  private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

  private String label;
  /**
   * This stub fixes the font at Dialog 12 and offers no setter, unlike the framework's text
   * objects, whose font can be changed.
   */
  private Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
  // box of the text in the coordinates of its bag
  private final IlvRect box = new IlvRect();

  /** The text is centred on center. */
  TextShape(IlvPoint center, String label) {
    this.label = label;
    measure();
    box.move(center.x - box.width / 2, center.y - box.height / 2);
  }

  private void measure() {
    Rectangle2D r = font.getStringBounds((label == null) ? "" : label, CONTEXT);
    box.resize((float) r.getWidth(), (float) r.getHeight());
  }

  public String getLabel() {
    return label;
  }

  /** Changes the text; the box keeps its top-left corner. */
  public void setLabel(String label) {
    this.label = label;
    measure();
  }

  @Override
  public IlvRect boundingBox(IlvTransformer t) {
    IlvRect r = new IlvRect(box);
    return (t == null) ? r : t.apply(r);
  }

  @Override
  public void applyTransform(IlvTransformer t) {
    t.apply(box);
  }
}
