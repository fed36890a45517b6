package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvLayoutInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvManagerAdapter;
import ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil.LabelingUtil;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvLine;
import ilog.views.graphic.IlvPolyline;
import ilog.views.graphic.IlvText;
import ilog.views.graphic.IlvZoomableLabel;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class implements a default label model for IlogViews.
 */
public class IlvDefaultLabelingModel extends IlvLabelingModel implements IlvLabelingModelWithRotation {

	// tolerance in degrees used when comparing label rotations.
	private static final double unit = 1.0;

	private IlvManagerAdapter managerAdapter = null;

	private LabelLayout currentLayout;
	private IlvManager manager;

	private final static String noManagerMessage = "No encapsulated manager. You cannot use the IlvDefaultLabelingModel after a call to the dispose method";

	/**
	 * These keys are computed once per instance. The same strings mark objects and are used in
	 * dispose to clear those marks.
	 */
	private final String labelPropertyKey = qualifyWithInstanceId("_IlvDefaultLabelingModelIsLabel");
	private final String obstaclePropertyKey = qualifyWithInstanceId("_IlvDefaultLabelingModelIsObstacle");
	private final String layoutStatePropertyKey = qualifyWithInstanceId("__LabelLayoutStateDescription");
	private final String layerPropertyKey = qualifyWithInstanceId("__IlvDefaultLabelingModelLayerToUse");
	/**
	 * Every object that has received a label or obstacle mark, so that dispose can clear the marks
	 * again.
	 */
	private Vector touchedObjects;

	// true when the first setLabel has been done.
	private boolean labelPropertyUsed = false;

	// true when the first setObstacle has been done.
	private boolean obstaclePropertyUsed = false;

	private static final Boolean TRUE_VALUE = Boolean.TRUE;
	private static final Boolean FALSE_VALUE = Boolean.FALSE;

	/**
	 * Creates a default label model.
	 * 
	 * @param manager
	 *            The encapsulated manager; cannot be null.
	 */
	public IlvDefaultLabelingModel(IlvManager manager) {
		this.currentLayout = new LabelLayout();

		if (manager == null)
			throw new IllegalArgumentException("the manager argument cannot be null");
		this.manager = manager;

		this.managerAdapter = new LabelingManagerAdapter(manager, layoutStatePropertyKey, layerPropertyKey);
	}

	@Override
	public synchronized void dispose() {
		// Clears the per-object marks, then releases the adapter and the layout wrapper. After
		// this, the methods that use managerAdapter or currentLayout no longer work.
		super.dispose();
		if (touchedObjects != null) {
			Enumeration prop_enum = touchedObjects.elements();
			while (prop_enum.hasMoreElements()) {
				Object o = prop_enum.nextElement();
				setProperty(o, labelPropertyKey, null);
				setProperty(o, obstaclePropertyKey, null);
			}
			touchedObjects = null;
		}
		if (managerAdapter != null) {
			managerAdapter.dispose();
			this.managerAdapter = null;
		}
		if (currentLayout != null) {
			currentLayout.setLayout(null);
			currentLayout = null;
		}
		labelPropertyUsed = false;
		obstaclePropertyUsed = false;

	}

	/**
	 * The layout is set on the shared wrapper only for the duration of the clean call. Other
	 * callers leave it set.
	 */
	@Override
	final void notifyLayoutAttached(IlvLabelLayout layout) {
		currentLayout.setLayout(layout);
		managerAdapter.clean(currentLayout);
		currentLayout.setLayout(null);
	}

	@Override
	public IlvLabelingModel createLabelingModel(Object object) {
		return new IlvDefaultLabelingModel((IlvManager) object);
	}

	/**
	 * Implements <code>getLabels</code> in IlvLabelingModel.
	 */
	@Override
	public Enumeration getLabels() {
		return new IlvLabelEnumeration(manager);
	}

	/**
	 * default: Return true when argument is an IlvLabel or an
	 * IlvZoomableLabel or an IlvText.
	 */
	protected boolean isDefaultLabelClass(Object object) {
		return (object instanceof IlvLabel) || (object instanceof IlvZoomableLabel) || (object instanceof IlvText);
	}

	/**
	 * Implements <code>isLabel</code> in IlvLabelingModel. Note: returns
	 * true when the <code>object</code> is a label.
	 * 
	 * @param object
	 *            an <code>IlvGraphic</code> added to the model.
	 */
	@Override
	public boolean isLabel(Object object) {
		// Objects outside the adapter's managed set are neither labels nor obstacles. A
		// non-IlvGraphic argument fails on this cast.
		if (!managerAdapter.isManaged((IlvGraphic) object))
			return false;
		return computeIsLabel(object);
	}

	/**
	 * Order of precedence: the explicit label mark decides outright; otherwise an obstacle mark of
	 * true rules the object out; otherwise the class default applies. An obstacle mark of false
	 * does not make an object a label. The flags let both lookups be skipped until a mark has been
	 * set.
	 */
	private boolean computeIsLabel(Object object) {
		if (labelPropertyUsed) {
			Boolean justSetProperty = (Boolean) getProperty(object, labelPropertyKey);
			if (justSetProperty != null) {
				return justSetProperty.booleanValue();
			}
		}
		if (obstaclePropertyUsed) {
			Boolean justSetNotObstacleProperty = (Boolean) getProperty(object, obstaclePropertyKey);
			if (justSetNotObstacleProperty != null && justSetNotObstacleProperty.booleanValue())
				return false;
		}
		return isDefaultLabelClass(object);
	}

	/**
	 * Forces an object to be a label.
	 * 
	 * @param object
	 *            an <code>IlvGraphic</code> added to the model.
	 * @param isALabel
	 *            if true the graphic object is considered as a label and as
	 *            such is not considered as an obstacle.
	 */
	public void setLabel(Object object, boolean isALabel) {

		// State is captured before the mark is written so that events fire only for real
		// transitions. One call can fire both a label event and an obstacle event.
		boolean oldIsLabel = isLabel(object);
		boolean oldIsObstacle = isObstacle(object);
		setProperty(object, labelPropertyKey, (isALabel ? TRUE_VALUE : FALSE_VALUE));
		trackTouched(object);
		// Must be set before isLabel is called again below, or the recomputation would ignore the
		// mark just written and no event would fire.
		labelPropertyUsed = true;
		if (oldIsLabel != isLabel(object)) {
			// The adjusting flag is taken from the manager at the time of the change.
			fireLabelChange(object, manager.isContentsAdjusting(), !oldIsLabel);
		}
		if (oldIsObstacle != isObstacle(object)) {
			fireObstacleChange(object, manager.isContentsAdjusting(), !oldIsObstacle);
		}
	}

	/**
	 * Implementation of interface method. Moves the label to the given
	 * position through the manager adapter.
	 */
	@Override
	public void moveLabel(Object object, float x, float y, boolean fireNecessity) {
		if (manager == null)
			throw new RuntimeException(noManagerMessage);
		this.managerAdapter.moveObject(object, x, y, fireNecessity);
	}

	/**
	 * Returns the overlap area of two labels, or 0 if they do not intersect.
	 * 
	 * @param graphic1
	 *            A label belonging to the model.
	 * @param bBox1
	 *            The graphic's bounding box.
	 * @param graphic2
	 *            A label belonging to the model.
	 * @param bBox2
	 *            The graphic's bounding box.
	 * @param margin
	 *            A margin m inflates the label's bounding boxes with m/2 in all
	 *            directions (if m is negative, the bounding boxes are deflated
	 *            with m/2 instead).
	 */
	@Override
	public double getLabelOverlap(Object graphic1, IlvRect bBox1, Object graphic2, IlvRect bBox2, float margin) {
		// Each box grows by margin/2 on every side, so the shared strip grows by the full margin
		// on each axis. For example, x-ranges [0,10] and [8,20] with margin 2 give 7..11, a width
		// of 4 instead of 2. Boxes that only touch with margin 0 give 0, because the test below is
		// strict.
		float fX1 = Math.max(bBox1.x, bBox2.x) - 0.5f * margin;
		float fX2 = Math.min(bBox1.x + bBox1.width, bBox2.x + bBox2.width) + 0.5f * margin;
		float fY1 = Math.max(bBox1.y, bBox2.y) - 0.5f * margin;
		float fY2 = Math.min(bBox1.y + bBox1.height, bBox2.y + bBox2.height) + 0.5f * margin;

		if (fX1 < fX2 && fY1 < fY2) {
			return (double) (fX2 - fX1) * (fY2 - fY1);
		}
		return 0.0;
	}

	/**
	 * Implements <code>getObstacles</code> in IlvLabelingModel.
	 */
	@Override
	public Enumeration getObstacles() {
		return new IlvObstacleEnumeration(manager);
	}

	/**
	 * default: IlvGraphic and not a label.
	 */
	protected boolean isDefaultObstacleClass(Object object) {
		return ((object instanceof IlvGraphic) && (isDefaultLabelClass(object) == false));
	}

	/**
	 * Implements <code>isObstacle</code> in IlvLabelingModel.
	 * 
	 * @param object
	 *            An <code>IlvGraphic</code> added to the model.
	 */
	@Override
	public boolean isObstacle(Object object) {
		if (!managerAdapter.isManaged((IlvGraphic) object)) {
			return false;
		}
		return computeIsObstacle(object);
	}

	/**
	 * Mirror of computeIsLabel: an explicit label mark of true always wins, so an object marked
	 * both label and obstacle counts only as a label in both checks. An explicit label mark of
	 * false does not make it an obstacle; the obstacle mark or the class default decides.
	 */
	private boolean computeIsObstacle(Object object) {
		if (labelPropertyUsed) {
			Boolean justSetNotObstacleProperty = (Boolean) getProperty(object, labelPropertyKey);
			if (justSetNotObstacleProperty != null && justSetNotObstacleProperty.booleanValue())
				return false;
		}

		if (obstaclePropertyUsed) {
			Boolean justSetProperty = (Boolean) getProperty(object, obstaclePropertyKey);
			if (justSetProperty != null)
				return justSetProperty.booleanValue();
		}
		return isDefaultObstacleClass(object);
	}

	/**
	 * Forces an object to be an obstacle.
	 * 
	 * @param isObstacle
	 *            if true the graphic object is considered as an obstacle and as
	 *            such is not considered as a label .
	 */
	public void setObstacle(Object object, boolean isObstacle) {

		boolean oldIsLabel = isLabel(object);
		boolean oldIsObstacle = isObstacle(object);
		setProperty(object, obstaclePropertyKey, (isObstacle ? TRUE_VALUE : FALSE_VALUE));
		trackTouched(object);
		obstaclePropertyUsed = true;
		if (oldIsLabel != isLabel(object)) {
			fireLabelChange(object, manager.isContentsAdjusting(), !oldIsLabel);
		}
		if (oldIsObstacle != isObstacle(object)) {
			fireObstacleChange(object, manager.isContentsAdjusting(), !oldIsObstacle);
		}
	}

	/**
	 * Returns the overlap area of the label and the obstacle, or 0 if they do
	 * not intersect.
	 * 
	 * @param labelGraphic
	 *            A label belonging to the model.
	 * @param labelBBox
	 *            The label's bounding box.
	 * @param obstacleGraphic
	 *            An obstacle belonging to the model.
	 * @param obstacleBBox
	 *            The obstacle's bounding box.
	 * @param margin
	 *            A margin m inflates the label's bounding box with m in all
	 *            directions (if m is negative, the bounding box is deflated
	 *            with m instead).
	 */
	@Override
	public double getObstacleOverlap(Object labelGraphic, IlvRect labelBBox, Object obstacleGraphic, IlvRect obstacleBBox, float margin) {

		// Only the label box is inflated, and by the full margin per side. For example, label
		// [0,10] against obstacle [12,20] with margin 3 gives 12..13, a width of 1.
		float fX1 = Math.max(labelBBox.x - margin, obstacleBBox.x);
		float fX2 = Math.min(labelBBox.x + labelBBox.width + margin, obstacleBBox.x + obstacleBBox.width);
		float fY1 = Math.max(labelBBox.y - margin, obstacleBBox.y);
		float fY2 = Math.min(labelBBox.y + labelBBox.height + margin, obstacleBBox.y + obstacleBBox.height);

		if (fX1 < fX2 && fY1 < fY2) {
			return (double) (fX2 - fX1) * (fY2 - fY1);
		}
		return 0.0;
	}

	/**
	 * Implements <code>isPolylineObstacle</code> in
	 * IlvLabelingModel. Note: returns true when the
	 * <code>object</code> is considered an obstacle and is an
	 * IlvLinkImage, IlvPolyline or an IlvLine.
	 * 
	 * @param object
	 *            An <code>IlvGraphic</code> added to the model.
	 */
	@Override
	public boolean isPolylineObstacle(Object object) {
		// Requires both obstacle status and one of the three line classes. A label of those
		// classes is therefore never a polyline obstacle.
		return isObstacle(object) && ((object instanceof IlvLinkImage) || (object instanceof IlvPolyline) || (object instanceof IlvLine));
	}

	/**
	 * Implements <code>getPolylineWidth</code> in IlvLabelingModel.
	 * Invokes <code>getLineWidth(IlvTransformer)</code> on the
	 * <code>object</code> if it is a link image, a polyline (IlvPolyline)
	 * or a line (IlvLine). In world mode uses the reference transformer and
	 * divides by the reference transformer's zoom factor.
	 */
	@Override
	public float getPolylineWidth(Object object) {
		IlvTransformer t;
		double zoom;
		// In mode 0 the width measured through the reference transformer is divided by its zoom.
		// For example, width 4 at zoom 2 gives 2. A null transformer counts as zoom 1, and zero is
		// rejected because it would be a divisor. Mode 2 keeps the transformed width undivided.
		switch (getCoordinatesMode()) {
		case 0:
			t = getReferenceTransformer();
			zoom = (t != null) ? t.zoomFactor() : 1.0;
			if (zoom == 0.0) {
				throw new RuntimeException("Zoom factor is not allowed to be zero. " + "Reference transformer: " + t);
			}
			break;
		case 1:
			t = null;
			zoom = 1.0;
			break;
		case 2:
			t = getReferenceTransformer();
			zoom = 1.0;
			break;
		default:
			throw new IllegalArgumentException("unsupported coordinates mode: " + getCoordinatesMode());
		}
		if (object instanceof IlvLinkImage)
			return (float) (((IlvLinkImage) object).getLineWidth(t) / zoom);
		if (object instanceof IlvLine)
			return (float) (((IlvLine) object).getLineWidth(t) / zoom);
		if (object instanceof IlvPolyline)
			return (float) (((IlvPolyline) object).getLineWidth(t) / zoom);
		// Any other object is treated as width 1.
		return 1.0f;
	}

	/**
	 * Implements <code>getPolylinePoints</code> in IlvLabelingModel.
	 * Invokes <code>getPointAt</code> on the <code>object</code>
	 * when it is an IlvPolyPointsInterface. Transforms points using
	 * <code>getReferenceTransformer</code> result.
	 */
	@Override
	public IlvPoint[] getPolylinePoints(Object object) {
		// Stays null when the object is not an IlvPolyPointsInterface.
		IlvPoint[] result = null;
		if (object instanceof IlvPolyPointsInterface) {
			IlvPolyPointsInterface pppLine = (IlvPolyPointsInterface) object;
			int iCount = pppLine.getPointsCardinal();

			result = new IlvPoint[iCount];
			IlvTransformer t;
			switch (getCoordinatesMode()) {
			case 0:
				t = getReferenceTransformer();
				// An identity transformer is dropped so that no inverse mapping is done. Otherwise
				// points are read through the transformer and mapped back with its inverse.
				if (t != null && t.isIdentity()) t = null;
				for (int i = 0; i < iCount; i++) {
					result[i] = pppLine.getPointAt(i, t);
					if (t != null)
						t.inverse(result[i]);
				}
				break;
			case 1:
				for (int i = 0; i < iCount; i++) {
					result[i] = pppLine.getPointAt(i, null);
				}
				break;
			case 2:
				t = getReferenceTransformer();
				for (int i = 0; i < iCount; i++) {
					result[i] = pppLine.getPointAt(i, t);
				}
				break;
			default:
				throw new IllegalArgumentException("unsupported coordinates mode: " + getCoordinatesMode());
			}
		}
		return result;
	}

	/**
	 * Returns the summed overlap of the polyline segments with the label's
	 * bounding box.
	 * 
	 * @param polylineObstacle
	 *            An obstacle belonging to the model.
	 * @param bBox
	 *            The label's bounding box.
	 * @param polyline
	 *            This array contains <i>n</i> IlvPoints. Each successive pair
	 *            of points is considered as being an polyline segment.
	 * @param margin
	 *            The margin used for the overlap of each segment.
	 * @param lineWidth
	 *            The obstacle's line width; inflates the label's bounding box
	 *            in all directions.
	 * @return The overlap, or 0 when there are fewer than two points.
	 */
	@Override
	public double getPolylineObstacleOverlap(Object polylineObstacle, IlvRect bBox, Object otherObstacle, IlvPoint[] polyline, float margin, float lineWidth) {
		IlvRect expandBBox;

		// Fewer than two points form no segment. Each consecutive pair of points is one segment,
		// and the overlaps are summed.
		if (polyline.length < 2)
			return 0.0;
		// inflate bbox
		expandBBox = new IlvRect(bBox);
		// The box grows by the full line width on every side. For example, x=5, width=10 with
		// lineWidth 2 becomes x=3, width=14.
		expandBBox.x -= lineWidth;
		expandBBox.y -= lineWidth;
		expandBBox.width += 2f * lineWidth;
		expandBBox.height += 2f * lineWidth;

		double overlap = 0;
		for (int i = 1; i < polyline.length; i++) {
			overlap += LabelingUtil.GetOverlapWithLine(expandBBox, polyline[i - 1], polyline[i], margin);
		}
		return overlap;
	}

	/**
	 * Returns the manager passed to the constructor.
	 */
	@Override
	public IlvManager getManager() {
		return manager;
	}

	/**
	 * Duplicates are skipped so that dispose clears each object once. The contains test is linear
	 * in the number of marked objects.
	 */
	private final void trackTouched(Object object) {
		if (touchedObjects == null)
			touchedObjects = new Vector(2, 2);
		if (touchedObjects.contains(object))
			return;
		touchedObjects.addElement(object);
	}

	@Override
	public IlvRect boundingBox(Object o) {
		return managerAdapter.boundingBox(o);
	}

	@Override
	public boolean isBoundingBoxDependent() {
		return true;
	}

	@Override
	public boolean isLayoutNeeded(IlvLabelLayout layout) {
		// If super already requires a layout, the adapter is not asked.
		if (super.isLayoutNeeded(layout))
			return true;
		currentLayout.setLayout(layout);
		return managerAdapter.isLayoutNeeded(currentLayout);
	}

	@Override
	public void beforeLayout(IlvLabelLayout layout, boolean forceDynamicAdjustments) {
		super.beforeLayout(layout, forceDynamicAdjustments);
		currentLayout.setLayout(layout);
		managerAdapter.beforeLayout(currentLayout, forceDynamicAdjustments);
	}

	@Override
	public void afterLayout(IlvLabelLayout layout, IlvLabelLayoutReport report, boolean forceDynamicAdjustments) {

		// Adapter first and super last, the reverse of beforeLayout, so the two calls nest.
		currentLayout.setLayout(layout);
		managerAdapter.afterLayout(currentLayout, forceDynamicAdjustments);
		super.afterLayout(layout, report, forceDynamicAdjustments);

	}

	/**
	 * Implementation of interface method. Sets the specified property for the
	 * graphic object.
	 */
	@Override
	public void setProperty(Object object, String key, Object value) {
		((IlvGraphic) object).setProperty(key, value);
	}

	/**
	 * Implementation of interface method. Returns the property of the graphic
	 * object that was set using {@link #setProperty(Object, String, Object)}.
	 */
	@Override
	public Object getProperty(Object object, String key) {
		return ((IlvGraphic) object).getProperty(key);
	}

	/**
	 * Implementation of interface method. Sets the specified property for the
	 * encapsulated manager.
	 */
	@Override
	public void setProperty(String key, Object value) {
		this.manager.setProperty(key, value);
	}

	/**
	 * Implementation of interface method. Returns the property for the
	 * encapsulated manager that was set using
	 * {@link #setProperty(String, Object)}.
	 */
	@Override
	public Object getProperty(String key) {
		return this.manager.getProperty(key);
	}

	public void setCoordinatesMode(int coordinatesMode) {
		managerAdapter.setCoordinatesModeInternal(coordinatesMode);
	}

	public int getCoordinatesMode() {
		return managerAdapter.getCoordinatesModeInternal();
	}

	public void setReferenceTransformer(IlvTransformer transformer) {
		managerAdapter.setReferenceTransformerInternal(transformer);
	}

	public IlvTransformer getReferenceTransformer() {
		return managerAdapter.getReferenceTransformerInternal();
	}

	public void setReferenceView(IlvManagerView view) {
		managerAdapter.setReferenceView(view);
	}

	public IlvManagerView getReferenceView() {
		return managerAdapter.getReferenceView();
	}

	/**
	 * Synchronized on the model, like dispose.
	 */
	public final synchronized void addLayer(IlvManagerLayer layer) {
		managerAdapter.addLayer(layer);
	}

	public final synchronized boolean removeLayer(IlvManagerLayer layer) {
		return managerAdapter.removeLayer(layer);
	}

	public final synchronized boolean removeAllLayers() {
		return managerAdapter.removeAllLayers();
	}

	public final Enumeration getLayers() {
		return managerAdapter.getLayers();
	}

	public final int getLayersCount() {
		return managerAdapter.getLayersCount();
	}

	public final boolean isLayerAdded(IlvManagerLayer managerLayer) {
		return managerAdapter.isLayerAdded(managerLayer);
	}

	public void setFullLayerNotification(boolean fullLayerNotification) {
		managerAdapter.setFullLayerNotification(fullLayerNotification);
	}

	public final boolean isFullLayerNotification() {
		return managerAdapter.isFullLayerNotification();
	}

	private final class IlvLabelEnumeration implements Enumeration {
		IlvLabelEnumeration(IlvManager manager) {
			super();
			graphicEnumeration = manager.getObjects();
			// A one-element lookahead is primed here so that hasMoreElements is correct before the
			// first nextElement. Null graphics and non-labels are skipped.
			advance();
		}

		public boolean hasMoreElements() {
			return nextGraphic != null;
		}

		public Object nextElement() {
			if (nextGraphic == null)
				throw new NoSuchElementException("IlvLabelEnumeration");
			IlvGraphic result = nextGraphic;
			advance();
			return result;
		}

		private void advance() {
			while (graphicEnumeration.hasMoreElements()) {
				nextGraphic = graphicEnumeration.nextElement();
				if (nextGraphic != null && isLabel(nextGraphic)) {
					return;
				}
			}
			nextGraphic = null;
		}

		private IlvGraphicEnumeration graphicEnumeration;
		private IlvGraphic nextGraphic = null;

	}

	private final class IlvObstacleEnumeration implements Enumeration {
		IlvObstacleEnumeration(IlvManager manager) {
			super();
			graphicEnumeration = manager.getObjects();
			// Same lookahead as the label enumeration, filtered by isObstacle.
			advance();
		}

		public boolean hasMoreElements() {
			return nextGraphic != null;
		}

		public Object nextElement() {
			if (nextGraphic == null)
				throw new NoSuchElementException("IlvObstacleEnumeration");
			IlvGraphic result = nextGraphic;
			advance();
			return result;
		}

		private void advance() {
			while (graphicEnumeration.hasMoreElements()) {
				nextGraphic = graphicEnumeration.nextElement();
				if (nextGraphic != null && isObstacle(nextGraphic)) {
					return;
				}
			}
			nextGraphic = null;
		}

		private IlvGraphicEnumeration graphicEnumeration;
		private IlvGraphic nextGraphic = null;
	}

	// Structure change (1) combined with label added (4) or label removed (8).
	private void fireLabelChange(Object object, boolean isAdjusting, boolean isLabel) {
		// Bit 1 marks a structure change. Bit 4 is added when the object became a label, bit 8
		// when it stopped being one.
		int eventType = 1 | (isLabel ? 4 : 8);
		this.fireLabelingModelEvent(object, eventType, isAdjusting);
	}

	// Structure change (1) combined with obstacle added (0x10) or obstacle removed (0x20).
	private void fireObstacleChange(Object object, boolean isAdjusting, boolean isObstacle) {
		int eventType = 1 | (isObstacle ? 0x10 : 0x20);
		this.fireLabelingModelEvent(object, eventType, isAdjusting);
	}

	private static class LabelLayout implements IlvLayoutInterface {
		void setLayout(IlvLabelLayout layout) {
			this.layout = layout;
		}

		public Object getLayout() {
			return layout;
		}

		public int getInstanceId() {
			return layout.getInstanceId();
		}

		public Object getModel() {
			return layout.getLabelingModel();
		}

		public void setCoordinatesMode(int coordinatesMode) {
			layout.setCoordinatesMode(coordinatesMode);
		}

		public int getCoordinatesMode() {
			return layout.getCoordinatesMode();
		}

		public void setOriginalCoordModeOfModel(int coordinatesMode) {
			layout.setOriginalCoordModeOfModel(coordinatesMode);
		}

		public int getOriginalCoordModeOfModel() {
			return layout.getOriginalCoordModeOfModel();
		}

		public boolean supportsSaveParametersToNamedProperties() {
			return layout.supportsSaveParametersToNamedProperties();
		}

		public IlvNamedProperty createLayoutManagerProperty(String layoutClassName, boolean saveAllParameters) {
			return layout.createLayoutManagerProperty(layoutClassName, saveAllParameters);
		}

		private IlvLabelLayout layout;
	}

	public String saveParametersToNamedProperties(IlvLabelLayout layout, boolean saveAllParameters) {
		return saveParametersToNamedProperties(layout, "", saveAllParameters);
	}

	public String saveParametersToNamedProperties(IlvLabelLayout layout, String propertyName, boolean saveAllParameters) {
		currentLayout.setLayout(layout);
		return this.managerAdapter.saveParametersToNamedProperties(currentLayout, propertyName, saveAllParameters);
	}

	public boolean loadParametersFromNamedProperties(IlvLabelLayout layout) {
		// True when a layout object came back from loading.
		return loadParameters(layout, null) != null;
	}

	public boolean loadParametersFromNamedProperties(IlvLabelLayout layout, String propertyName) {
		return loadParameters(layout, propertyName) != null;
	}

	public IlvLabelLayout loadParametersFromNamedProperties(String propertyName) {
		// With no layout given, the property name is the only thing to load by.
		if (propertyName == null)
			throw new IllegalArgumentException("propertyPrefix cannot be null");
		return loadParameters(null, propertyName);
	}

	private IlvLabelLayout loadParameters(IlvLabelLayout layout, String propertyName) {
		currentLayout.setLayout(layout);
		return (IlvLabelLayout) this.managerAdapter.loadParametersInternal(currentLayout, propertyName);
	}

	/**
	 * Removes all layout parameters from named properties in the encapsulated
	 * manager.
	 */
	public void removeParametersFromNamedProperties() {
		this.managerAdapter.removeParametersFromNamedProperties();
	}

	/**
	 * Removes layout parameters for the specified property name from named
	 * properties in the encapsulated manager.
	 * 
	 * @param propertyName
	 *            property name.
	 */
	public void removeParametersFromNamedProperties(String propertyName) {

		this.managerAdapter.removeParametersFromNamedProperties(propertyName);

	}

	/**
	 * Removes layout parameters for the specified layout class from named
	 * properties in the encapsulated manager.
	 * 
	 * @param layoutClass
	 *            layout class.
	 */
	public void removeParametersFromNamedProperties(Class layoutClass) {
		this.managerAdapter.removeParametersFromNamedProperties(layoutClass);

	}

	private class LabelingManagerAdapter extends IlvManagerAdapter {

		LabelingManagerAdapter(IlvManager manager, String layoutStatePropertyName, String managerLayerPropertyName) {
			super(manager, layoutStatePropertyName, managerLayerPropertyName);
		}

		@Override
		protected boolean isDefaultModelClass(Object model) {
			return model instanceof IlvDefaultLabelingModel;
		}

		@Override
		protected IlvTransformer getReferenceTransformer() {
			return IlvDefaultLabelingModel.this.getReferenceTransformer();
		}

		@Override
		protected int getCoordinatesMode() {
			return IlvDefaultLabelingModel.this.getCoordinatesMode();
		}

		@Override
		protected int getStructureChangedEventType() {
			return 1;
		}

		@Override
		protected int getGeometryChangedEventType() {
			return 2;
		}

		@Override
		protected int getEventTypeWhenAdding(Object object) {
			// Adding sets bit 4 for a label and 0x10 for an obstacle on top of bit 1. -1 is
			// returned when neither applies.
			int eventType = 1;
			boolean fired = false;
			if (IlvDefaultLabelingModel.this.isLabel(object)) {
				fired = true;
				eventType |= 4;
			}
			if (IlvDefaultLabelingModel.this.isObstacle(object)) {
				fired = true;
				eventType |= 0x10;
			}
			return fired ? eventType : -1;
		}

		@Override
		protected int getEventTypeWhenRemoving(Object object) {
			int eventType = 1;
			boolean fired = false;
			// Calls the compute methods directly, skipping the isManaged check that isLabel and
			// isObstacle apply.
			if (IlvDefaultLabelingModel.this.computeIsLabel(object)) {
				fired = true;
				eventType |= 8;
			}
			if (IlvDefaultLabelingModel.this.computeIsObstacle(object)) {
				fired = true;
				eventType |= 0x20;
			}
			return fired ? eventType : -1;
		}

		@Override
		protected int getEventTypeWhenChangingGeometry(Object object) {
			// Geometry changes set bit 2, with 0x40 for a label and 0x80 for an obstacle. -1 is
			// returned when neither applies.
			int eventType = 2;
			boolean fired = false;
			if (IlvDefaultLabelingModel.this.isLabel(object)) {
				fired = true;
				eventType |= 0x40;
			}
			if (IlvDefaultLabelingModel.this.isObstacle(object)) {
				fired = true;
				eventType |= 0x80;
			}
			return fired ? eventType : -1;
		}

		@Override
		protected void fireModelEvent(Object object, int eventType, boolean isAdjusting) {
			IlvDefaultLabelingModel.this.fireLabelingModelEvent(object, eventType, isAdjusting);
		}

		@Override
		protected void adjustmentEnd() {
			IlvDefaultLabelingModel.this.adjustmentEnd();
		}

		@Override
		protected Object allocateLayoutClass(String layoutClassName) {
			return LabelingUtil.AllocateLayoutClass(layoutClassName);
		}

		@Override
		protected void transferNamedPropertyToLayout(String propertyName, IlvManager manager, Object layoutObject) {
			IlvLabelLayout labelLayout = (IlvLabelLayout) layoutObject;
			// First: set layout manager properties.
			IlvLabelLayoutManagerProperty amp = (IlvLabelLayoutManagerProperty) ((IlvGraphic) manager).getNamedProperty(propertyName);
			if (amp != null) {
				amp.transfer(labelLayout);
			}

			// Then: go through all labeled objects to set
			// the labeled object properties.
			String labelPropertyName = propertyName + "X";
			Enumeration enumeration = IlvDefaultLabelingModel.this.getLabels();

			while (enumeration.hasMoreElements()) {
				IlvGraphic label = (IlvGraphic) enumeration.nextElement();
				IlvNamedProperty namedProperty = label.getNamedProperty(labelPropertyName);
				if (namedProperty != null && namedProperty instanceof IlvLabelLayoutLabelProperty) {
					((IlvLabelLayoutLabelProperty) namedProperty).transfer(labelLayout, label);
				}
			}
			removeNamedPropertyFromManager(propertyName);
		}

		@Override
		protected void attachIfNotAlreadyAttached(Object layoutObject) {
			IlvLabelLayout labelLayout = (IlvLabelLayout) layoutObject;
			// The layout is attached only when it is not already bound to this model.
			if (labelLayout.getLabelingModel() != IlvDefaultLabelingModel.this)
				labelLayout.attach(IlvDefaultLabelingModel.this);
		}

		@Override
		protected void createLayoutProperties(Object layoutObject, String propertyName, boolean saveAllParameters) {
			IlvLabelLayout labelLayout = (IlvLabelLayout) layoutObject;
			// The suffix "X" must match the one used when transferring and removing label
			// properties.
			String label_property_name = propertyName + "X";
			Enumeration enumeration = IlvDefaultLabelingModel.this.getLabels();
			while (enumeration.hasMoreElements()) {
				IlvGraphic label = (IlvGraphic) enumeration.nextElement();
				label.setNamedProperty(labelLayout.createLayoutLabelProperty(label_property_name, label, saveAllParameters));
			}
		}

		@Override
		protected boolean removeNamedPropertyFromManager(String propertyName) {
			boolean allConcerned = true;
			// Cleanup layout manager properties.
			IlvManager manager = getManager();
			IlvNamedProperty amp = ((IlvGraphic) manager).getNamedProperty(propertyName);
			if (amp != null) {
				if (amp instanceof IlvLabelLayoutManagerProperty) {
					((IlvLabelLayoutManagerProperty) amp).dispose(IlvDefaultLabelingModel.this);
					((IlvGraphic) manager).removeNamedProperty(propertyName);
				} else {
					// A property of a foreign type under this name is left in place, and the
					// result becomes false.
					allConcerned = false;
				}
			}

			// Cleanup object layout properties.
			IlvGraphicEnumeration enumeration = manager.getObjects();
			String label_property_name = propertyName + "X";

			while (enumeration.hasMoreElements()) {
				IlvGraphic label = enumeration.nextElement();
				IlvNamedProperty namedProperty = label.getNamedProperty(label_property_name);
				if (namedProperty != null) {
					if (namedProperty instanceof IlvLabelLayoutLabelProperty) {
						((IlvLabelLayoutLabelProperty) namedProperty).dispose(IlvDefaultLabelingModel.this);
						label.removeNamedProperty(label_property_name);
					} else {
						allConcerned = false;
					}
				}
			}
			return allConcerned;
		}

	}

	@Override
	public String toString() {
		return super.toString() + " [" + getManager() + "]";
	}

	public double getLabelOverlap(Object labelGraphic, IlvRect labelBBox, double labelRotation, Object otherLabelGraphic, IlvRect otherLabelBBox, double otherLabelRotation, float margin) {
		IlvRect b1 = axisAlignedRect(labelRotation, labelBBox);
		IlvRect b2 = axisAlignedRect(otherLabelRotation, otherLabelBBox);
		if (b1 != null && b2 != null)
			return getLabelOverlap(labelGraphic, b1, otherLabelGraphic, b2, margin);

		// Same rule as the axis-aligned case: each box is widened by margin/2 per side, so its
		// width and height grow by margin.
		float r = 0.5f * margin;

		return LabelingUtil.GetIntersectionArea(new IlvRect(labelBBox.x - r, labelBBox.y - r, labelBBox.width + margin, labelBBox.height + margin), labelRotation, new IlvRect(otherLabelBBox.x - r, otherLabelBBox.y - r, otherLabelBBox.width + margin, otherLabelBBox.height + margin), otherLabelRotation);
	}

	public double getObstacleOverlap(Object labelGraphic, IlvRect labelBBox, double labelRotation, Object obstacleGraphic, IlvRect obstacleBBox, float margin) {
		IlvRect b = axisAlignedRect(labelRotation, labelBBox);
		if (b != null)
			return getObstacleOverlap(labelGraphic, b, obstacleGraphic, obstacleBBox, margin);
		// The label grows by the full margin per side, as in the axis-aligned obstacle case. The
		// obstacle is taken as unrotated.
		return LabelingUtil.GetIntersectionArea(new IlvRect(labelBBox.x - margin, labelBBox.y - margin, labelBBox.width + 2 * margin, labelBBox.height + 2 * margin), labelRotation, obstacleBBox, 0);
	}

	public double getPolylineObstacleOverlap(Object labelGraphic, IlvRect labelBBox, double labelRotation, Object polylineObstacle, IlvPoint[] polyline, float margin, float lineWidth) {
		IlvRect b = axisAlignedRect(labelRotation, labelBBox);
		if (b != null)
			return getPolylineObstacleOverlap(labelGraphic, b, polylineObstacle, polyline, margin, lineWidth);
		// The points are copied so that the caller's array is not the one transformed.
		IlvPoint[] p2 = new IlvPoint[polyline.length];

		for (int i = 0; i < polyline.length; i++)
			p2[i] = new IlvPoint(polyline[i]);

		double wc = IlvUtil.degreesToRadians(-labelRotation);
		double c = Math.cos(wc);
		double s = Math.sin(wc);

		double cx = labelBBox.x + 0.5 * labelBBox.width;
		double cy = labelBBox.y + 0.5 * labelBBox.height;

		// Rotation around (cx, cy)
		IlvTransformer tr = new IlvTransformer(c, -s, s, c, cx * (1 - c) + s * cy, -cx * s + cy * (1 - c));

		for (int i = 0; i < p2.length; i++)
			tr.apply(p2[i]);

		return getPolylineObstacleOverlap(labelGraphic, labelBBox, polylineObstacle, p2, margin, lineWidth);
	}

	// Returns the axis-aligned rectangle for rotations near a multiple of 90
	// degrees, or null otherwise.
	private IlvRect axisAlignedRect(double rotation, IlvRect r) {
		while (rotation < 0)
			rotation += 360;
		while (rotation > 360)
			rotation -= 360;
		// The rotation is normalized to [0, 360] first. Within one degree of 0, 180 or 360 the box
		// is used unchanged.
		if (Math.abs(rotation) < unit || Math.abs(rotation - 360) < unit || Math.abs(rotation - 180) < unit)
			return r;

		// Near 90 or 270 the box is turned about its centre by swapping width and height. For
		// example, x=0, y=0, w=40, h=10 has centre (20, 5) and gives x=15, y=-15, w=10, h=40.
		if (Math.abs(rotation - 90) < unit || Math.abs(rotation - 270) < unit) {
			float cx = r.x + 0.5f * r.width;
			float cy = r.y + 0.5f * r.height;
			return new IlvRect(cx - 0.5f * r.height, cy - 0.5f * r.width, r.height, r.width);
		}

		// Null sends callers to the general rotated-rectangle intersection.
		return null;

	}

	public double getRotation(Object labelGraphic, IlvRect labelBBox) {
		return 0;
	}

	public void setRotation(Object labelGraphic, double rotation) {
	}


}
