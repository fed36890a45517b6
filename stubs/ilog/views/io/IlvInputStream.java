// Stand-in for the graphics framework's IVL input stream. It reads the text form written by
// IlvOutputStream and hands out the fields of the object being read, one by one, by name. A field
// that is not there throws IlvFieldNotFoundException. An object written more than once (&n) reads
// back as one object.
package ilog.views.io;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvInputStream {
  private static final Object NULL = new Object();

  // a persistent object read from the stream: its class and its fields, and the object once built
  private static final class Block {
    String className;
    final Map<String, Object> fields = new LinkedHashMap<String, Object>();
    IlvPersistentObject object;
  }

  // a later writing of the n-th object of the stream
  private static final class Ref {
    final int n;

    Ref(int n) {
      this.n = n;
    }
  }

  private final Block block;
  private final IlvManager manager;
  // the objects of the whole stream, in the order of their first writing
  private final List<Block> blocks;

  public IlvInputStream(InputStream stream) throws IOException {
    this(stream, null);
  }

  /** Graphic references (@index) are resolved among the objects of manager. */
  public IlvInputStream(InputStream stream, IlvManager manager) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = stream.read(buf)) > 0) {
      bytes.write(buf, 0, n);
    }
    Parser p = new Parser(tokenize(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
    this.block = p.fields(new Block(), false);
    this.manager = manager;
    this.blocks = p.blocks;
  }

  private IlvInputStream(Block block, IlvManager manager, List<Block> blocks) {
    this.block = block;
    this.manager = manager;
    this.blocks = blocks;
  }

  private Object get(String field) throws IlvFieldNotFoundException {
    Object v = block.fields.get(field);
    if (v == null) {
      throw new IlvFieldNotFoundException(field);
    }
    return v;
  }

  private static String literal(String field, Object v) throws IlvReadFileException {
    if (!(v instanceof String) || ((String) v).startsWith("\u0000")) {
      throw new IlvReadFileException("field " + field + " is not a number or boolean");
    }
    return (String) v;
  }

  public int readInt(String field) throws IlvReadFileException {
    try {
      return Integer.parseInt(literal(field, get(field)));
    } catch (NumberFormatException e) {
      throw new IlvReadFileException("field " + field + " is not an int");
    }
  }

  public long readLong(String field) throws IlvReadFileException {
    try {
      return Long.parseLong(literal(field, get(field)));
    } catch (NumberFormatException e) {
      throw new IlvReadFileException("field " + field + " is not a long");
    }
  }

  public float readFloat(String field) throws IlvReadFileException {
    try {
      return Float.parseFloat(literal(field, get(field)));
    } catch (NumberFormatException e) {
      throw new IlvReadFileException("field " + field + " is not a float");
    }
  }

  public boolean readBoolean(String field) throws IlvReadFileException {
    String s = literal(field, get(field));
    if (s.equals("true") || s.equals("false")) {
      return s.equals("true");
    }
    throw new IlvReadFileException("field " + field + " is not a boolean");
  }

  public String readString(String field) throws IlvReadFileException {
    return string(field, get(field));
  }

  private static String string(String field, Object v) throws IlvReadFileException {
    if (v == NULL) {
      return null;
    }
    if (v instanceof String && ((String) v).startsWith("\u0000")) {
      return ((String) v).substring(1);
    }
    throw new IlvReadFileException("field " + field + " is not a string");
  }

  private List<?> list(String field) throws IlvReadFileException {
    Object v = get(field);
    if (!(v instanceof List)) {
      throw new IlvReadFileException("field " + field + " is not an array");
    }
    return (List<?>) v;
  }

  public int[] readIntArray(String field) throws IlvReadFileException {
    List<?> l = list(field);
    int[] result = new int[l.size()];
    for (int i = 0; i < result.length; i++) {
      try {
        result[i] = Integer.parseInt(literal(field, l.get(i)));
      } catch (NumberFormatException e) {
        throw new IlvReadFileException("field " + field + " is not an int array");
      }
    }
    return result;
  }

  public String[] readStringArray(String field) throws IlvReadFileException {
    List<?> l = list(field);
    String[] result = new String[l.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = string(field, l.get(i));
    }
    return result;
  }

  private static float[] floats(String field, Object v, int count) throws IlvReadFileException {
    if (!(v instanceof List) || ((List<?>) v).size() != count) {
      throw new IlvReadFileException("field " + field + " does not hold " + count + " numbers");
    }
    float[] f = new float[count];
    for (int i = 0; i < count; i++) {
      try {
        f[i] = Float.parseFloat(literal(field, ((List<?>) v).get(i)));
      } catch (NumberFormatException e) {
        throw new IlvReadFileException("field " + field + " does not hold numbers");
      }
    }
    return f;
  }

  public IlvPoint readPoint(String field) throws IlvReadFileException {
    Object v = get(field);
    if (v == NULL) {
      return null;
    }
    float[] f = floats(field, v, 2);
    return new IlvPoint(f[0], f[1]);
  }

  public IlvPoint[] readPointArray(String field) throws IlvReadFileException {
    List<?> l = list(field);
    IlvPoint[] result = new IlvPoint[l.size()];
    for (int i = 0; i < result.length; i++) {
      float[] f = floats(field, l.get(i), 2);
      result[i] = new IlvPoint(f[0], f[1]);
    }
    return result;
  }

  public IlvRect readRect(String field) throws IlvReadFileException {
    Object v = get(field);
    if (v == NULL) {
      return null;
    }
    float[] f = floats(field, v, 4);
    return new IlvRect(f[0], f[1], f[2], f[3]);
  }

  /** Reads a reference to a graphic object of the manager given to the stream. */
  public IlvGraphic readObject(String field) throws IlvReadFileException {
    Object v = get(field);
    if (v == NULL) {
      return null;
    }
    if (!(v instanceof String) || !((String) v).startsWith("@")) {
      throw new IlvReadFileException("field " + field + " is not a graphic object");
    }
    int index = Integer.parseInt(((String) v).substring(1));
    ArrayList<IlvGraphic> all = new ArrayList<IlvGraphic>();
    if (manager != null) {
      IlvOutputStream.collect(manager, all);
    }
    if (index < 0 || index >= all.size()) {
      throw new IlvReadFileException("field " + field + ": no graphic object of index " + index);
    }
    return all.get(index);
  }

  public IlvPersistentObject readPersistentObject(String field) throws IlvReadFileException {
    return create(field, get(field));
  }

  public IlvPersistentObject[] readPersistentObjects(String field) throws IlvReadFileException {
    List<?> l = list(field);
    IlvPersistentObject[] result = new IlvPersistentObject[l.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = create(field, l.get(i));
    }
    return result;
  }

  // builds the object through its constructor taking an IlvInputStream
  private IlvPersistentObject create(String field, Object v) throws IlvReadFileException {
    if (v == NULL) {
      return null;
    }
    if (v instanceof Ref && ((Ref) v).n < blocks.size()) {
      v = blocks.get(((Ref) v).n);
    }
    if (!(v instanceof Block)) {
      throw new IlvReadFileException("field " + field + " is not a persistent object");
    }
    Block b = (Block) v;
    if (b.object != null) {
      return b.object;
    }
    try {
      Class<?> c = Class.forName(b.className);
      Constructor<?> ctor = c.getDeclaredConstructor(IlvInputStream.class);
      ctor.setAccessible(true);
      b.object = (IlvPersistentObject) ctor.newInstance(new IlvInputStream(b, manager, blocks));
      return b.object;
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof IlvReadFileException) {
        throw (IlvReadFileException) t;
      }
      IlvReadFileException r = new IlvReadFileException("cannot read " + b.className + ": " + t);
      r.initCause(t);
      throw r;
    } catch (ReflectiveOperationException | ClassCastException e) {
      IlvReadFileException r = new IlvReadFileException("cannot create " + b.className + ": " + e);
      r.initCause(e);
      throw r;
    }
  }

  // ---- text form ----

  private static List<String> tokenize(String s) throws IOException {
    List<String> tokens = new ArrayList<String>();
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '"') {
        StringBuilder b = new StringBuilder("\u0000");
        i++;
        while (i < s.length() && s.charAt(i) != '"') {
          char d = s.charAt(i++);
          if (d == '\\' && i < s.length()) {
            d = s.charAt(i++);
            if (d == 'n') {
              d = '\n';
            }
          }
          b.append(d);
        }
        if (i >= s.length()) {
          throw new IOException("unterminated string");
        }
        i++;
        tokens.add(b.toString());
      } else {
        int start = i;
        while (i < s.length() && !Character.isWhitespace(s.charAt(i))) {
          i++;
        }
        tokens.add(s.substring(start, i));
      }
    }
    return tokens;
  }

  private static final class Parser {
    private final List<String> tokens;
    private int pos;
    final List<Block> blocks = new ArrayList<Block>();

    Parser(List<String> tokens) {
      this.tokens = tokens;
    }

    private String next() throws IOException {
      if (pos >= tokens.size()) {
        throw new IOException("unexpected end of stream");
      }
      return tokens.get(pos++);
    }

    Block fields(Block b, boolean nested) throws IOException {
      while (pos < tokens.size()) {
        String name = next();
        if (name.equals("}")) {
          if (!nested) {
            throw new IOException("unexpected }");
          }
          return b;
        }
        b.fields.put(name, value());
      }
      if (nested) {
        throw new IOException("missing }");
      }
      return b;
    }

    private Object value() throws IOException {
      String t = next();
      if (t.equals("null")) {
        return NULL;
      }
      if (t.equals("[")) {
        List<Object> l = new ArrayList<Object>();
        while (true) {
          if (pos >= tokens.size()) {
            throw new IOException("missing ]");
          }
          String u = tokens.get(pos);
          if (u.equals("]")) {
            pos++;
            return l;
          }
          if (u.equals("-")) {
            pos++;
          }
          l.add(value());
        }
      }
      if (pos < tokens.size() && tokens.get(pos).equals("{") && !t.startsWith("\u0000")) {
        pos++;
        Block b = new Block();
        b.className = t;
        blocks.add(b);
        return fields(b, true);
      }
      if (t.startsWith("&")) {
        return new Ref(Integer.parseInt(t.substring(1)));
      }
      return t;
    }
  }
}
