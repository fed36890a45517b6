// Stand-in for the graphics framework's IVL output stream. It writes a small text form, one
// "field value" pair per line:
//   numbers and booleans as literals, strings quoted, null as null,
//   points as [x y], rectangles as [x y w h], arrays as [v ...],
//   persistent objects as ClassName { fields } and graphic objects as @index
//   (their index among the objects of the manager given to the stream).
// A persistent object written again to the same stream is written as &n, n being the place of its
// first writing among the objects written, so that it reads back as the same object.
// IlvInputStream reads it back field by field.
package ilog.views.io;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.ArrayList;

public class IlvOutputStream {
  private final Writer writer;
  private final IlvManager manager;
  private int depth;
  private final IdentityHashMap<IlvPersistentObject, Integer> written =
      new IdentityHashMap<IlvPersistentObject, Integer>();

  public IlvOutputStream(OutputStream stream) {
    this(stream, null);
  }

  /** Graphic objects are written as their index among the objects of manager. */
  public IlvOutputStream(OutputStream stream, IlvManager manager) {
    this.writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
    this.manager = manager;
  }

  public void flush() throws IOException {
    writer.flush();
  }

  private void field(String name, String value) throws IOException {
    for (int i = 0; i < depth; i++) {
      writer.write("  ");
    }
    writer.write(name);
    writer.write(' ');
    writer.write(value);
    writer.write('\n');
    if (depth == 0) {
      writer.flush();
    }
  }

  public void write(String field, int value) throws IOException {
    field(field, Integer.toString(value));
  }

  public void write(String field, long value) throws IOException {
    field(field, Long.toString(value));
  }

  public void write(String field, float value) throws IOException {
    field(field, Float.toString(value));
  }

  public void write(String field, double value) throws IOException {
    field(field, Double.toString(value));
  }

  public void write(String field, boolean value) throws IOException {
    field(field, Boolean.toString(value));
  }

  public void write(String field, String value) throws IOException {
    field(field, quote(value));
  }

  public void write(String field, int[] values) throws IOException {
    StringBuilder b = new StringBuilder("[");
    for (int v : values) {
      b.append(' ').append(v);
    }
    field(field, b.append(" ]").toString());
  }

  public void write(String field, String[] values) throws IOException {
    StringBuilder b = new StringBuilder("[");
    for (String v : values) {
      b.append(' ').append(quote(v));
    }
    field(field, b.append(" ]").toString());
  }

  public void write(String field, IlvPoint p) throws IOException {
    field(field, (p == null) ? "null" : point(p));
  }

  public void write(String field, IlvPoint[] points) throws IOException {
    StringBuilder b = new StringBuilder("[");
    for (IlvPoint p : points) {
      b.append(' ').append(point(p));
    }
    field(field, b.append(" ]").toString());
  }

  public void write(String field, IlvRect r) throws IOException {
    field(field, (r == null) ? "null" : "[ " + r.x + " " + r.y + " " + r.width + " " + r.height + " ]");
  }

  public void write(String field, IlvGraphic g) throws IOException {
    field(field, (g == null) ? "null" : "@" + indexOf(g));
  }

  public void write(String field, IlvPersistentObject object) throws IOException {
    if (object == null) {
      field(field, "null");
      return;
    }
    Integer n = written.get(object);
    if (n != null) {
      field(field, "&" + n);
      return;
    }
    written.put(object, written.size());
    field(field, object.getClass().getName() + " {");
    depth++;
    object.write(this);
    depth--;
    field("}", "");
  }

  public void write(String field, IlvPersistentObject[] objects) throws IOException {
    field(field, "[");
    depth++;
    for (IlvPersistentObject o : objects) {
      write("-", o);
    }
    depth--;
    field("]", "");
  }

  private int indexOf(IlvGraphic g) throws IOException {
    if (manager != null) {
      ArrayList<IlvGraphic> all = new ArrayList<IlvGraphic>();
      collect(manager, all);
      int i = all.indexOf(g);
      if (i >= 0) {
        return i;
      }
    }
    throw new IOException("graphic object not in the manager of the stream: " + g);
  }

  // every graphic object of manager and of its nested managers, depth first, in layer order
  static void collect(IlvManager manager, ArrayList<IlvGraphic> all) {
    IlvGraphicEnumeration e = manager.getObjects();
    while (e.hasMoreElements()) {
      IlvGraphic g = e.nextElement();
      all.add(g);
      if (g instanceof IlvManager) {
        collect((IlvManager) g, all);
      }
    }
  }

  private static String point(IlvPoint p) {
    return "[ " + p.x + " " + p.y + " ]";
  }

  private static String quote(String s) {
    if (s == null) {
      return "null";
    }
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') {
        b.append('\\').append(c);
      } else if (c == '\n') {
        b.append("\\n");
      } else {
        b.append(c);
      }
    }
    return b.append('"').toString();
  }
}
