package ilog.views.eclipse.graphlayout.runtime.labellayout.random;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutManagerProperty;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Random;

/**
 * 
 * Label layout algorithm: place labels randomly in the layout region.
 * 
 * <p>
 * See javadoc on {@link ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout}
 * for more explanation about how to use this algorithm and its properties.
 */
public class IlvRandomLabelLayout extends IlvLabelLayout 
{
	// default layout region of the algorithm
	static final IlvRect defaultLayoutRegion = new IlvRect(0,0,100,100);
	
	private IlvRect layoutRegion;
	
	/**
	 * Create a new Random Label Layout Algorithm with all default properties.  
	 */
	public IlvRandomLabelLayout() 
	{
		super();
	}

	/**
	 * Create a new Random Layout Algorithm by copying the properties of the 
	 * supplied layout algorithm.
	 * 
	 * @param labelLayout label layout algorithm to copy.
	 */
	public IlvRandomLabelLayout(IlvRandomLabelLayout labelLayout) 
	{
		super(labelLayout);
	}

	/**
	 * Starts layoutRegion on the shared static default instance; it stays that same instance until
	 * setLayoutRegion stores another.
	 */
	protected void init() 
	{
		super.init();

		// initialize the properties
		layoutRegion = defaultLayoutRegion;
	}

	public IlvLabelLayout copy() 
	{
		return new IlvRandomLabelLayout(this);
	}

	public void copyParameters(IlvLabelLayout labelLayout) 
	{
		super.copyParameters(labelLayout);
		if (labelLayout instanceof IlvRandomLabelLayout) {
			IlvRandomLabelLayout layout = (IlvRandomLabelLayout)labelLayout;
			// Goes through the getter, so a source in default-parameter mode passes on the default
			// region, and the value stored is always a fresh copy.
			setLayoutRegion(layout.getLayoutRegion());
		}
	}

	protected void layout(boolean callListener) 
	{
		IlvLabelingModel labelingModel = getLabelingModel();
		IlvLabelLayoutReport report = getLayoutReport();
		int labelCount = labelingModel.getLabelsCount();
		
		int progress = 1;
		
		// layout code that will be set at the end of this method
		// (5 when all labels were placed, 7 when stopped prematurely)
		int code = 5;
		
		// we need the maximum width/height of a label
		// to ensure that all labels are contained by the icon bounding box
		float maxWidth  = Float.MIN_VALUE;
		float maxHeight = Float.MIN_VALUE;
		// First pass: find the widest and tallest label so the random range can be shrunk by them.
		Enumeration it = labelingModel.getLabels();
		while (it.hasMoreElements()) {
			Object label = it.nextElement();
			Rectangle2D.Float box = labelingModel.boundingBox(label);
			if (box.width > maxWidth) {
				maxWidth = box.width;
			}
			if (box.height > maxHeight) {
				maxHeight = box.height;
			}
		}
		
		// we'll place the labels randomly in a region
		// in which all labels will be contained
		Rectangle2D.Float region = getLayoutRegion();
		float minX = region.x;
		float minY = region.y;
		// Shrinking by the largest label keeps every label's far edge inside the region. For
		// example, region 0..100 with a widest label of 20 gives x in [0, 80), since nextFloat()
		// is in [0, 1).
		float maxX = region.x + region.width  - maxWidth;
		float maxY = region.y + region.height - maxHeight;
		
		// With the seed flag set, the same seed and label order give the same placement on each
		// run.
		Random r 
		= isUseSeedValueForRandomGenerator()
		? new Random(getSeedValueForRandomGenerator())
		: new Random();
		// loop over all the labels and change their position
		it = labelingModel.getLabels();
		while (it.hasMoreElements()) {
			Object label = it.nextElement();
			// A null label aborts the layout with an exception; labels already moved in this pass
			// keep their new positions.
			if (label == null) {
				throw new RuntimeException(
					"null label from IlvLabelingModel.getLabels()");
			}
			float x = minX + (maxX - minX) * r.nextFloat();
			float y = minY + (maxY - minY) * r.nextFloat();
			labelingModel.moveLabel(label, x, y, callListener);
					
			// percentage complete
			int percentage = (progress++) * 100 / labelCount;
			increasePercentageComplete(percentage);

			callLayoutStepPerformedIfNeeded();
			// Checked after each label is moved; on a stop, the labels not yet visited keep their
			// old positions and the report gets code 7.
			if (isStoppedPrematurely()) {
				code = 7;
				break;
			}
		}

		// 100 percent is reported even when the loop was stopped early.
		increasePercentageComplete(100);
		layoutStepPerformed();

		report.setCode(code);
	}

	/**
	 * Method to set the region in which all labels will be contained.
	 *  
	 * @param region The region in which all labels will be contained.
	 */
	public void setLayoutRegion(IlvRect region)
	{
		// Rejected before the comparison below, which reads the fields of both rectangles.
		if (region == null) {
			throw new IllegalArgumentException("layout region cannot be null");
		}
		// Do the event notification if changed
		boolean changed = region.x != layoutRegion.x 
				     || region.y != layoutRegion.y
				     || region.width  != layoutRegion.width
				     || region.height != layoutRegion.height;
		// The given rectangle is stored by reference, not copied. Listeners are notified only if a
		// coordinate differs.
		layoutRegion = region;
		if (changed) {
			onParameterChanged("LayoutRegion");
		}
	}

	/**
	 * Method to get the current region in which all labels will be contained.
	 *  
	 * @return region in which all labels will be contained
	 */
	public IlvRect getLayoutRegion()
	{
		// Always returns a new rectangle, so changing the result does not change the layout. In
		// default-parameter mode the stored region is ignored.
		return isUseDefaultParameters()
		       ? new IlvRect(defaultLayoutRegion)
		       : new IlvRect(layoutRegion);
	}
	
    public final boolean supportsPercentageComplete() 
    {
    	return true;
    }
    
    public final boolean supportsRandomGenerator() 
    {
    	return true;
    }
    
    public final boolean supportsAllowedTime() 
    {
    	return true;
    }
    
    public boolean supportsStopImmediately() 
    {
    	return true;
    }
    
    /**
     * The parameters of this layout are saved through
     * {@link IlvRandomLabelLayoutManagerProperty}, see
     * {@link #createLayoutManagerProperty(String, boolean)}.
     */
    public boolean supportsSaveParametersToNamedProperties() 
    {
      return true;
    }
    
	/**
	 * Method to create a new property holding the parameters of this layout.
	 * 
	 * @param name the name of the property to create.
	 * @param useDefaultParameters a default parameters flag.
	 */
	protected IlvLabelLayoutManagerProperty createLayoutManagerProperty(
		String name, 
		boolean useDefaultParameters
	) {
		return new IlvRandomLabelLayoutManagerProperty(name, this, useDefaultParameters);
	}
}
