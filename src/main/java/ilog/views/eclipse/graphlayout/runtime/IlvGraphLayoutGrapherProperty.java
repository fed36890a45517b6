/*
 * Captures the general, spline-routing and layout-region parameters of a graph layout into a named
 * property, writes them to an IlvOutputStream, reads them back, and pushes them into a layout
 * again. The usual path is: the layout constructor takes a snapshot, then isPersistent and write
 * decide which fields reach the stream, then the stream constructor rebuilds the fields, and
 * finally transfer applies them to a layout. Defaults are written out in four places: the layout
 * constructor's fallbacks, the stream constructor's fallbacks, isPersistent and write. These four
 * must stay in agreement. The parameters of a separate connected-components layout are not held
 * here. They are saved and loaded through the grapher adapter under the key built by
 * getLayoutKeyName.
 */
package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.internalutil.CoordinatesModes;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Named property storing the general, spline edge routing and layout
 * region parameters of a graph layout algorithm.
 */
public class IlvGraphLayoutGrapherProperty extends IlvNamedProperty {
  /**
   * Fixes the Java serialization identity of this class, so that serialized instances stay
   * readable while the field layout is unchanged.
   */
  static final long serialVersionUID = -4207633329509603509L;
   
  /**
   * Holds the layout the snapshot came from. It is null for a property read from a stream. In that
   * case write treats every feature as supported, and isPersistent treats the connected-components
   * default as false.
   */
  private transient IlvGraphLayout layout;
  /**
   * When true, write skips each value equal to its default and isPersistent may return false. It
   * is false for a property read from a stream, so writing such a property again writes every
   * field.
   */
  private transient boolean omitDefaultsFlag;

  // General
  private long minBusyTime;
  private boolean useDefaultParameters;
  private boolean inputCheckEnabled;
  private boolean preserveFixedNodes;
  private boolean preserveFixedLinks;
  private boolean animate;
  private boolean memorySavings;
  private long seedValueForRandomGenerator;
  private boolean useSeedValueForRandomGenerator;
  private long allowedTime;
  private boolean layoutOfConnectedComponentsEnabled;
  private IlvLinkConnectionBoxInterface linkConnectionBoxInterface;
  private IlvLinkClipInterface linkClipInterface;
  /**
   * Kept as an int but stored in the stream as a string through CoordinatesModes. The value 0 is
   * the default that isPersistent and write compare against.
   */
  private int coordinatesMode;
  private IlvAutoLayoutHandler autoLayoutHandler;
  private boolean autoLayout;

  // Spline edge routing
  private boolean splineRoutingEnabled;
  private float minSplineCurveSize;
  private float maxSplineCurveSize;
  private float balanceSplineCurveThreshold;
  private IlvSplineLinkFilter splineLinkFilter;

  // Layout region
  private IlvRect layoutRegion;
  /**
   * Defaults to true when absent from a stream. It is the only boolean here whose non-default
   * value is false.
   */
  private boolean fitToView;

  /**
   * Constructs a new property.
   * @param name the name associated with this property.
   * @param layout the layout algorithm.
   * @param includeDefaults A flag indicating whether defaults are
   *                        included when serializing the property.
   */
  public IlvGraphLayoutGrapherProperty(String name,
                                       IlvGraphLayout layout,
                                       boolean includeDefaults) {
    // Each getter sits in its own try block, so a layout that throws for one parameter still has
    // all the others captured. The failing field gets the same default that the stream constructor
    // and isPersistent use.
    super(name);
    this.layout = layout;
    this.omitDefaultsFlag = !includeDefaults;

    // General
    try {
      minBusyTime = layout.getMinBusyTime();
    } catch (Exception e) {
      // The fallback of 50 must match the value tested in isPersistent and write. Otherwise a
      // failed read would count as a non-default value and be persisted.
      minBusyTime = 50;
    }
    try {
      useDefaultParameters = layout.isUseDefaultParameters();
    } catch (Exception e) {
      useDefaultParameters = false;
    }
    try {
      inputCheckEnabled = layout.isInputCheckEnabled();
    } catch (Exception e) {
      inputCheckEnabled = true;
    }
    try {
      preserveFixedNodes = layout.isPreserveFixedNodes();
    } catch (Exception e) {
      preserveFixedNodes = false;
    }
    try {
      preserveFixedLinks = layout.isPreserveFixedLinks();
    } catch (Exception e) {
      preserveFixedLinks = false;
    }
    try {
      animate = layout.isAnimate();
    } catch (Exception e) {
      animate = false;
    }
    try {
      memorySavings = layout.isMemorySavings();
    } catch (Exception e) {
      memorySavings = false;
    }
    try {
      seedValueForRandomGenerator = layout.getSeedValueForRandomGenerator();
    } catch (Exception e) {
      seedValueForRandomGenerator = 0;
    }
    try {
      useSeedValueForRandomGenerator =
          layout.isUseSeedValueForRandomGenerator();
    } catch (Exception e) {
      useSeedValueForRandomGenerator = false;
    }
    try {
      allowedTime = layout.getAllowedTime();
    } catch (Exception e) {
      // The value 32000 is the allowed-time default shared with the stream constructor,
      // isPersistent and write.
      allowedTime = 32000;
    }
    try {
      layoutOfConnectedComponentsEnabled =
          layout.isLayoutOfConnectedComponentsEnabled();
    } catch (Exception e) {
      layoutOfConnectedComponentsEnabled = false;
    }
    try {
      linkConnectionBoxInterface = layout.getLinkConnectionBoxInterface();
    } catch (Exception e) {
      linkConnectionBoxInterface = IlvGraphLayout.defaultLinkConnectionBoxInterface;
    }
    try {
      linkClipInterface = layout.getLinkClipInterface();
    } catch (Exception e) {
      linkClipInterface = IlvGraphLayout.defaultLinkClipInterface;
    }
    try {
      coordinatesMode = layout.getCoordinatesMode();
    } catch (Exception e) {
      // Mode 0 is treated as the default by isPersistent and write, so a failed read never forces
      // this field into the stream.
      coordinatesMode = 0;
    }
    try {
      autoLayoutHandler = layout.getAutoLayoutHandler();
    } catch (Exception e) {
      autoLayoutHandler = IlvGraphLayout.defaultAutoLayoutHandler;
    }
    try {
      autoLayout = layout.isAutoLayout();
    } catch (Exception e) {
      autoLayout = false;
    }

    // Spline edge routing
    try {
      splineRoutingEnabled = layout.isSplineRoutingEnabled();
    } catch (Exception e) {
      splineRoutingEnabled = false;
    }
    try {
      minSplineCurveSize = layout.getMinSplineCurveSize();
    } catch (Exception e) {
      // The three spline sizes default to 5, 30 and 10. isPersistent and write compare against
      // exactly these float literals.
      minSplineCurveSize = 5.0f;
    }
    try {
      maxSplineCurveSize = layout.getMaxSplineCurveSize();
    } catch (Exception e) {
      maxSplineCurveSize = 30.0f;
    }
    try {
      balanceSplineCurveThreshold = layout.getBalanceSplineCurveThreshold();
    } catch (Exception e) {
      balanceSplineCurveThreshold = 10.0f;
    }
    try {
      splineLinkFilter = layout.getSplineLinkFilter();
    } catch (Exception e) {
      splineLinkFilter = IlvGraphLayout.defaultSplineLinkFilter;
    }

    // Layout region
    layoutRegion = layout.getSpecifiedLayoutRegionCopy();
    // The region and fit-to-view getters have no try block around them, so an exception from
    // either one leaves this constructor.
    fitToView = layout.isFitToView();

    // Dynamic cc layout parameters
    if (layout.supportsLayoutOfConnectedComponents() &&
        layout.layoutOfConnectedComponents != null) {
      // The sub-layout is saved only when the feature is supported and a connected-components
      // layout is actually set. Its parameters go into separate named properties on the adapter
      // under getLayoutKeyName, and transfer later loads them back from that key.
      IlvGraphLayout ccLayout = layout.getLayoutOfConnectedComponents();
      // The cast requires the graph model to be an IlvGrapherAdapter or null. Any other model type
      // raises ClassCastException here.
      IlvGrapherAdapter adapter = (IlvGrapherAdapter)layout.getGraphModel();
      // The save is skipped when there is no adapter, when the layout is its own
      // connected-components layout, or when that layout cannot save to named properties.
      if (adapter != null &&
          ccLayout != layout &&
          ccLayout.supportsSaveParametersToNamedProperties())
        adapter.saveParametersToNamedProperties(ccLayout,
                                                getLayoutKeyName(),
                                                includeDefaults);
    }
  }

  /**
   * Constructs a new property.
   * @param property the property to copy.
   */
  public IlvGraphLayoutGrapherProperty(IlvGraphLayoutGrapherProperty property) {
    // This is a field-by-field copy. The layout, the region rectangle and the interface objects
    // are shared with the source property, not duplicated.
    super(property);
    this.layout = property.layout;
    this.omitDefaultsFlag = property.omitDefaultsFlag;

    // General
    this.minBusyTime = property.minBusyTime;
    this.useDefaultParameters = property.useDefaultParameters;
    this.inputCheckEnabled = property.inputCheckEnabled;
    this.preserveFixedNodes = property.preserveFixedNodes;
    this.preserveFixedLinks = property.preserveFixedLinks;
    this.animate = property.animate;
    this.memorySavings = property.memorySavings;
    this.seedValueForRandomGenerator = property.seedValueForRandomGenerator;
    this.useSeedValueForRandomGenerator =
      property.useSeedValueForRandomGenerator;
    this.allowedTime = property.allowedTime;
    this.layoutOfConnectedComponentsEnabled =
      property.layoutOfConnectedComponentsEnabled;
    this.linkConnectionBoxInterface = property.linkConnectionBoxInterface;
    this.linkClipInterface = property.linkClipInterface;
    this.coordinatesMode = property.coordinatesMode;
    this.autoLayoutHandler = property.autoLayoutHandler;
    this.autoLayout = property.autoLayout;

    // Spline edge routing
    this.splineRoutingEnabled = property.splineRoutingEnabled;
    this.minSplineCurveSize = property.minSplineCurveSize;
    this.maxSplineCurveSize = property.maxSplineCurveSize;
    this.balanceSplineCurveThreshold = property.balanceSplineCurveThreshold;
    this.splineLinkFilter = property.splineLinkFilter;

    // Layout region
    this.layoutRegion = property.layoutRegion;
    this.fitToView = property.fitToView;
  }

  /**
   * Reads a property from the given input stream.
   */
  public IlvGraphLayoutGrapherProperty(IlvInputStream input)
    throws IOException, IlvReadFileException {
    // Each field is read by its key. IlvFieldNotFoundException falls back to the default, so a
    // stream written with defaults omitted reads back the same values. With layout null and
    // defaults included, writing this property again writes every field.
    super(input);
    layout = null;
    omitDefaultsFlag = false;

    // General
    try {
      minBusyTime = input.readLong("minBusyTime");
    } catch (IlvFieldNotFoundException e) {
      minBusyTime = 50;
    }
    try {
      useDefaultParameters = input.readBoolean("useDefaultParameters");
    } catch (IlvFieldNotFoundException e) {
      useDefaultParameters = false;
    }
    try {
      // The stream key "inputCheck" differs from the field name, as do "seedValue" and
      // "useSeedValue". Each key must match the one used in write.
      inputCheckEnabled = input.readBoolean("inputCheck");
    } catch (IlvFieldNotFoundException e) {
      inputCheckEnabled = true;
    }
    try {
      preserveFixedNodes = input.readBoolean("preserveFixedNodes");
    } catch (IlvFieldNotFoundException e) {
      preserveFixedNodes = false;
    }
    try {
      preserveFixedLinks = input.readBoolean("preserveFixedLinks");
    } catch (IlvFieldNotFoundException e) {
      preserveFixedLinks = false;
    }
    try {
      animate = input.readBoolean("animate");
    } catch (IlvFieldNotFoundException e) {
      animate = false;
    }
    try {
      memorySavings = input.readBoolean("memorySavings");
    } catch (IlvFieldNotFoundException e) {
      memorySavings = false;
    }
    try {
      seedValueForRandomGenerator = input.readLong("seedValue");
    } catch (IlvFieldNotFoundException e) {
      seedValueForRandomGenerator = 0;
    }
    try {
      useSeedValueForRandomGenerator = input.readBoolean("useSeedValue");
    } catch (IlvFieldNotFoundException e) {
      useSeedValueForRandomGenerator = false;
    }
    try {
      allowedTime = input.readLong("allowedTime");
    } catch (IlvFieldNotFoundException e) {
      allowedTime = 32000;
    }
    try {
      layoutOfConnectedComponentsEnabled =
        input.readBoolean("layoutOfConnectedComponentsEnabled");
    } catch (IlvFieldNotFoundException e) {
      layoutOfConnectedComponentsEnabled = false;
    }
    try {
      // The stored object must implement IlvLinkConnectionBoxInterface. Otherwise the cast throws
      // ClassCastException, which is not caught by the field-not-found handler.
      linkConnectionBoxInterface =
        (IlvLinkConnectionBoxInterface) input.readPersistentObject(
          "linkConnectionBoxInterface");
    } catch (IlvFieldNotFoundException e) {
      linkConnectionBoxInterface = IlvGraphLayout.defaultLinkConnectionBoxInterface;
    }
    try {
      linkClipInterface =
        (IlvLinkClipInterface) input.readPersistentObject(
          "linkClipInterface");
    } catch (IlvFieldNotFoundException e) {
      linkClipInterface = IlvGraphLayout.defaultLinkClipInterface;
    }
    try {
      // CoordinatesModes converts the string written by write back into the int mode.
      coordinatesMode =
        CoordinatesModes.valueOf(input.readString("coordinatesMode"));
    } catch (IlvFieldNotFoundException e) {
      coordinatesMode = 0;
    }
    try {
      autoLayoutHandler =
        (IlvAutoLayoutHandler) input.readPersistentObject(
          "autoLayoutHandler");
    } catch (IlvFieldNotFoundException e) {
      autoLayoutHandler = IlvGraphLayout.defaultAutoLayoutHandler;
    }
    try {
      autoLayout = input.readBoolean("autoLayout");
    } catch (IlvFieldNotFoundException e) {
      autoLayout = false;
    }

    // Spline edge routing
    try {
      splineRoutingEnabled = input.readBoolean("splineRoutingEnabled");
    } catch (IlvFieldNotFoundException e) {
      splineRoutingEnabled = false;
    }
    try {
      minSplineCurveSize = input.readFloat("minSplineCurveSize");
    } catch (IlvFieldNotFoundException e) {
      minSplineCurveSize = 5.0f;
    }
    try {
      maxSplineCurveSize = input.readFloat("maxSplineCurveSize");
    } catch (IlvFieldNotFoundException e) {
      maxSplineCurveSize = 30.0f;
    }
    try {
      balanceSplineCurveThreshold = input.readFloat("balanceSplineCurveThreshold");
    } catch (IlvFieldNotFoundException e) {
      balanceSplineCurveThreshold = 10.0f;
    }
    try {
      splineLinkFilter =
        (IlvSplineLinkFilter) input.readPersistentObject(
          "splineLinkFilter");
    } catch (IlvFieldNotFoundException e) {
      splineLinkFilter = IlvGraphLayout.defaultSplineLinkFilter;
    }

    // Layout region
    try {
      // A missing region falls back to the shared default instance. isPersistent and write test
      // for that instance by reference.
      layoutRegion = input.readRect("layoutRegion");
    } catch (IlvFieldNotFoundException e) {
      layoutRegion = IlvGraphLayout.defaultSpecLayoutRegion;
    }
    try {
      fitToView = input.readBoolean("fitToView");
    } catch (IlvFieldNotFoundException e) {
      fitToView = true;
    }
  }

  /**
   * Returns null for a property built from a stream. Subclasses use this to skip support checks.
   */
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
    // Delegates to the copy constructor, so the copy shares the layout, region and interface
    // objects with this property.
    return new IlvGraphLayoutGrapherProperty(this);
  }

  /**
   * Returns <code>false</code> if this property need not be written 
   * with its <code>IlvManager</code>.
   */
  @Override
  public boolean isPersistent() {
    // With defaults included, the property is always persistent. Otherwise the first field found
    // different from its default returns true. For example, if only allowedTime is 10000, every
    // earlier check passes and the allowedTime check returns true.
    if (!omitDefaults()) {
      return true;
    }
    if (minBusyTime != 50) {
      return true;
    }
    if (useDefaultParameters) {
      return true;
    }
    if (!inputCheckEnabled) {
      return true;
    }
    if (preserveFixedNodes) {
      return true;
    }
    if (preserveFixedLinks) {
      return true;
    }
    if (animate) {
      return true;
    }
    if (memorySavings) {
      return true;
    }
    if (seedValueForRandomGenerator != 0) {
      return true;
    }
    if (useSeedValueForRandomGenerator) {
      return true;
    }
    if (allowedTime != 32000) {
      return true;
    }
    // The default here comes from the layout itself. If the layout enables connected components by
    // default and the field is true, the two sides are equal and nothing is forced. With no
    // layout, the default counts as false.
    if (layoutOfConnectedComponentsEnabled !=
        (layout != null && layout.isLayoutOfConnectedComponentsEnabledByDefault())) {
      return true;
    }
    // The interfaces, the handler, the filter and the region are compared by identity. A distinct
    // object equal to the default still counts as non-default.
    if (linkConnectionBoxInterface !=
        IlvGraphLayout.defaultLinkConnectionBoxInterface) {
      return true;
    }
    if (linkClipInterface !=
        IlvGraphLayout.defaultLinkClipInterface) {
      return true;
    }
    if (coordinatesMode != 0) {
      return true;
    }
    if (autoLayoutHandler !=
        IlvGraphLayout.defaultAutoLayoutHandler) {
      return true;
    }
    if (autoLayout) {
      return true;
    }

    // Spline edge routing
    if (splineRoutingEnabled) {
      return true;
    }
    // Exact float equality is used, so 5.0000005f counts as a change.
    if (minSplineCurveSize != 5.0f) {
      return true;
    }
    if (maxSplineCurveSize != 30.0f) {
      return true;
    }
    if (balanceSplineCurveThreshold != 10.0f) {
      return true;
    }
    if (splineLinkFilter != IlvGraphLayout.defaultSplineLinkFilter) {
      return true;
    }

    // Layout region
    if (layoutRegion != IlvGraphLayout.defaultSpecLayoutRegion) {
      return true;
    }
    if (!fitToView) {
      return true;
    }
    return false;
  }

  /**
   * Each field is written under its key only when it differs from its default or defaults are
   * included, and, for most fields, only when the layout supports the feature. Fields left out are
   * restored to defaults by the stream constructor.
   */
  @Override
  public void write(IlvOutputStream output) throws IOException {
    // The base property data is written before the parameter fields, matching the order in which
    // the stream constructor calls super(input).
    super.write(output);
    // General
    if (minBusyTime != 50 || !omitDefaults()) {
      output.write("minBusyTime", minBusyTime);
    }
    if (useDefaultParameters || !omitDefaults()) {
      output.write("useDefaultParameters", useDefaultParameters);
    }
    if (!inputCheckEnabled || !omitDefaults()) {
      output.write("inputCheck", inputCheckEnabled);
    }
    // A field for an unsupported feature is never written, even with defaults included. Reading it
    // back then yields the default value.
    if ((preserveFixedNodes || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsPreserveFixedNodes())) {
      output.write("preserveFixedNodes", preserveFixedNodes);
    }
    if ((preserveFixedLinks || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsPreserveFixedLinks())) {
      output.write("preserveFixedLinks", preserveFixedLinks);
    }
    if ((animate || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsAnimation())) {
      output.write("animate", animate);
    }
    if ((memorySavings || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsMemorySavings())) {
      output.write("memorySavings", memorySavings);
    }
    if ((seedValueForRandomGenerator != 0 || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsRandomGenerator())) {
      output.write("seedValue", seedValueForRandomGenerator);
    }
    if ((useSeedValueForRandomGenerator || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsRandomGenerator())) {
      output.write("useSeedValue", useSeedValueForRandomGenerator);
    }
    if ((allowedTime != 32000 || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsAllowedTime())) {
      output.write("allowedTime", allowedTime);
    }
    if ((layoutOfConnectedComponentsEnabled || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsLayoutOfConnectedComponents())) {
      output.write("layoutOfConnectedComponentsEnabled",
                   layoutOfConnectedComponentsEnabled);
    }
    // Only interfaces that are IlvPersistentObject can be written, and instanceof is also false
    // for null. A non-persistent interface is dropped and reads back as the default.
    if (linkConnectionBoxInterface instanceof IlvPersistentObject &&
        linkConnectionBoxInterface != null &&
        (linkConnectionBoxInterface != IlvGraphLayout.defaultLinkConnectionBoxInterface ||
         !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsLinkConnectionBox())) {
      output.write("linkConnectionBoxInterface",
                   (IlvPersistentObject)linkConnectionBoxInterface);
    }
    if (linkClipInterface instanceof IlvPersistentObject &&
        linkClipInterface != null &&
        (linkClipInterface != IlvGraphLayout.defaultLinkClipInterface ||
         !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsLinkClipping())) {
      output.write("linkClipInterface",
                   (IlvPersistentObject)linkClipInterface);
    }
    if (coordinatesMode != 0 || !omitDefaults()) {
      // Written as text, and turned back into the int by CoordinatesModes.valueOf when read.
      output.write("coordinatesMode", CoordinatesModes.toString(coordinatesMode));
    }
    // This handler is written without a support check against the layout.
    if (autoLayoutHandler instanceof IlvPersistentObject &&
        autoLayoutHandler != null &&
        (autoLayoutHandler != IlvGraphLayout.defaultAutoLayoutHandler ||
         !omitDefaults())) {
      output.write("autoLayoutHandler",
                   (IlvPersistentObject)autoLayoutHandler);
    }
    if (autoLayout || !omitDefaults()) {
      output.write("autoLayout", autoLayout);
    }

    // Spline edge routing
    if ((splineRoutingEnabled || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsSplineRouting())) {
      output.write("splineRoutingEnabled", splineRoutingEnabled);
    }
    if ((minSplineCurveSize != 5.0f || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsSplineRouting())) {
      output.write("minSplineCurveSize", minSplineCurveSize);
    }
    if ((maxSplineCurveSize != 30.0f || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsSplineRouting())) {
      output.write("maxSplineCurveSize", maxSplineCurveSize);
    }
    if ((balanceSplineCurveThreshold != 10.0f || !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsSplineRouting())) {
      output.write("balanceSplineCurveThreshold", balanceSplineCurveThreshold);
    }
    // Same rule as the other interfaces: the filter must be persistent, non-default or included by
    // the flag, and spline routing must be supported.
    if (splineLinkFilter instanceof IlvPersistentObject &&
        splineLinkFilter != null &&
        (splineLinkFilter != IlvGraphLayout.defaultSplineLinkFilter ||
         !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsSplineRouting())) {
      output.write("splineLinkFilter",
                   (IlvPersistentObject)splineLinkFilter);
    }

    // Layout region
    if ((layoutRegion != IlvGraphLayout.defaultSpecLayoutRegion ||
         !omitDefaults()) &&
        (getLayout() == null ||
         getLayout().supportsLayoutRegion()) &&
        layoutRegion != null) {
      // A null region is never written, so reading back yields the shared default region.
      output.write("layoutRegion", layoutRegion);
    }
    // Written only when false, unless defaults are included, because true is its default.
    if ((!fitToView || ! omitDefaults()) &&
        (getLayout() == null || getLayout().supportsLayoutRegion())) {
      output.write("fitToView", fitToView);
    }

  }

  /**
   * Transfers the General, Spline edge routing and Layout region
   * parameters from this property to a given graph layout algorithm.
   * @param layout the layout algorithm.
   */
  public void transfer(final IlvGraphLayout layout) {
    // A null layout makes this a no-op. Each setter has its own try block with errors ignored, so
    // one failing setter does not stop the rest. The support checks mirror those in write.
    if (layout == null) return;
    // General
    try {
      layout.setMinBusyTime(minBusyTime);
    } catch (Exception e) {}
    try {
      layout.setUseDefaultParameters(useDefaultParameters);
    } catch (Exception e) {}
    try {
      layout.setInputCheckEnabled(inputCheckEnabled);
    } catch (Exception e) {}
    try {
      if (layout.supportsPreserveFixedNodes()) {
        layout.setPreserveFixedNodes(preserveFixedNodes);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsPreserveFixedLinks()) {
        layout.setPreserveFixedLinks(preserveFixedLinks);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsAnimation()) {
        layout.setAnimate(animate);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsMemorySavings()) {
        layout.setMemorySavings(memorySavings);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsRandomGenerator()) {
        layout.setSeedValueForRandomGenerator(seedValueForRandomGenerator);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsRandomGenerator()) {
        layout.setUseSeedValueForRandomGenerator(useSeedValueForRandomGenerator);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsAllowedTime()) {
        layout.setAllowedTime(allowedTime);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsLayoutOfConnectedComponents()) {
        layout.setLayoutOfConnectedComponentsEnabled(layoutOfConnectedComponentsEnabled);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsLinkConnectionBox()) {
        layout.setLinkConnectionBoxInterface(linkConnectionBoxInterface);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsLinkClipping()) {
        layout.setLinkClipInterface(linkClipInterface);
      }
    } catch (Exception e) {}
    try {
      // The coordinates mode is applied before the region block below. The handler and auto-layout
      // flag are applied without support checks, as in write.
      layout.setCoordinatesMode(coordinatesMode);
    } catch (Exception e) {}
    try {
      layout.setAutoLayoutHandler(autoLayoutHandler);
    } catch (Exception e) {}
    try {
      layout.setAutoLayout(autoLayout);
    } catch (Exception e) {}

    // Spline edge routing
    try {
      if (layout.supportsSplineRouting()) {
        layout.setSplineRoutingEnabled(splineRoutingEnabled);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsSplineRouting()) {
        layout.setMinSplineCurveSize(minSplineCurveSize);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsSplineRouting()) {
        layout.setMaxSplineCurveSize(maxSplineCurveSize);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsSplineRouting()) {
        layout.setBalanceSplineCurveThreshold(balanceSplineCurveThreshold);
      }
    } catch (Exception e) {}
    try {
      if (layout.supportsSplineRouting()) {
        layout.setSplineLinkFilter(splineLinkFilter);
      }
    } catch (Exception e) {}

    // Layout region
    if (layout.supportsLayoutRegion()) {
      // When fitToView is set and the model is a grapher adapter, the first view returned by the
      // grapher becomes the reference. Without such a view, the stored region, if any, is set
      // directly and the flag is passed on.
      IlvManagerView view = null;
      IlvGraphModel model = layout.getGraphModel();
      if (fitToView && model != null && model instanceof IlvGrapherAdapter) {
        IlvGrapherAdapter adapter = (IlvGrapherAdapter) model;
        IlvManager grapher = (IlvManager) adapter.getGrapher();
        Enumeration views = grapher.getViews();
        if (views != null && views.hasMoreElements()) {
          view = (IlvManagerView) views.nextElement();
        }
      }
      if (view == null) {
        if (layoutRegion != null) {
          layout.setLayoutRegion(layoutRegion);
        }
        layout.setFitToView(fitToView);
      } else {
        // With a view present, a null region means the view's own area is used. Otherwise the
        // stored region is mapped through the view's transformer before being set with that view.
        if (layoutRegion == null) {
          layout.setLayoutRegion(view);
        } else {
          // Because apply transforms the rectangle it is given, the region is copied first so that
          // this property's stored region keeps its original coordinates.
          IlvRect reg = new IlvRect(layoutRegion);
          view.getTransformer().apply(reg);
          layout.setLayoutRegion(view, reg);
        }
      }
    }

    // Dynamic cc layout parameters
    IlvGrapherAdapter adapter = (IlvGrapherAdapter)layout.getGraphModel();
    // Loads the sub-layout from the same key the constructor saved it under. The current
    // connected-components layout is replaced only when something was loaded. The cast above needs
    // an IlvGrapherAdapter or null model.
    if (layout.supportsLayoutOfConnectedComponents() &&
        adapter != null) {
      IlvGraphLayout ccLayout =
        adapter.loadParametersFromNamedProperties(getLayoutKeyName());
      if (ccLayout != null)
        layout.setLayoutOfConnectedComponents(ccLayout);
    }
  }

  /**
   * Holds no resources, so there is nothing to release for the adapter.
   */
  public void dispose(IlvGrapherAdapter adapter) {
    return;
  }

  /**
   * Returns the key under which the parameters of the connected
   * components layout are stored: "CCDLA" followed by the part of
   * this property's name after the last '$'.
   */
  private String getLayoutKeyName() {
    // For the name "GraphLayout$Main", the '$' is at index 11, so the suffix is "Main" and the key
    // is "CCDLAMain". With no '$', the index is -1 and the whole name follows the prefix.
    int index = getName().lastIndexOf('$');
    return new StringBuffer().append("CCDLA").append(getName().substring(index+1, getName().length())).toString();
  }

}
