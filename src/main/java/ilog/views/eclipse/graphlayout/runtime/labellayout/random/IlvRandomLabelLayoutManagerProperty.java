package ilog.views.eclipse.graphlayout.runtime.labellayout.random;

import ilog.views.IlvNamedProperty;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvDefaultLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutManagerProperty;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Manager class used to save the specific properties of the
 * {@link ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout} 
 * algorithm by name. 
 * Users should never call this class directly. 
 * The {@link ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout} 
 * algorithm itself knows how to use this class internally.
 * <p>
 * This class provides the basic I/O functionalities.
 */
public class IlvRandomLabelLayoutManagerProperty
    extends IlvLabelLayoutManagerProperty {

    /** The static serial version unique identifier. */
    static final long serialVersionUID = 218107068472552805L;

	private IlvRect layoutRegion;
	
	/**
	 * Constructor for IlvRandomLabelLayoutManagerProperty
	 * used to get a specific configuration.
	 * 
	 * @param configurationName the name of the configuration
	 * @param layout the layout algorithm
	 * @param fullContent a full content boolean
	 */
    public IlvRandomLabelLayoutManagerProperty(
    	String configurationName, 
    	IlvRandomLabelLayout layout, 
    	boolean fullContent
    ) {
        super(configurationName, layout, fullContent);
        // update the local variable contents
        try {
        	// getLayoutRegion returns a copy, so this property never shares the layout's
        	// rectangle. Any exception falls back to the shared default instance.
        	layoutRegion = layout.getLayoutRegion();
        }
        catch (Exception e) {
        	layoutRegion = IlvRandomLabelLayout.defaultLayoutRegion;
        }
    }

    /**
     * Copy constructor for IlvRandomLabelLayoutManagerProperty.
     * 
     * @param other The property to copy
     */
    public IlvRandomLabelLayoutManagerProperty(IlvRandomLabelLayoutManagerProperty other) 
    {
        super(other);
        // Shares the other property's rectangle reference.
        layoutRegion = other.layoutRegion;
    }

    /**
     * Constructor for IlvRandomLabelLayoutManagerProperty based on the
     * {@link ilog.views.io.IlvInputStream} object.
     * 
     * @param input an on-going IlvInputStream on which this instance is going
     *            to be read
     */
    public IlvRandomLabelLayoutManagerProperty(IlvInputStream input) 
    throws IOException, IlvReadFileException {
        super(input);
        // get the local variable contents
        try {
        	// Only a missing field falls back to the default. Other read errors propagate out of
        	// the constructor.
        	layoutRegion = input.readRect("layoutRegion");
        }
        catch (IlvFieldNotFoundException e) {
        	// this is a IlvFieldNotFoundException, meaning
        	// that the local variables were not found in the stream
	        // use the default layout value
        	layoutRegion = IlvRandomLabelLayout.defaultLayoutRegion;
        }
    }

    public IlvNamedProperty copy() 
    {
        return new IlvRandomLabelLayoutManagerProperty(this);
    }
    
    public boolean isPersistent() 
    {
        // test superclass persistence
        if (super.isPersistent()) {
            return true;
        }
        // test the persistence of the instance runtime variables
        if (layoutRegion != IlvRandomLabelLayout.defaultLayoutRegion) {
            return true;
        }
        return false;
    }

	public void write(IlvOutputStream output) 
	throws IOException 
	{
		super.write(output);
		// write the properties only if they have been set
		// and have a non-default value.
		if (layoutRegion != null 
	      && (layoutRegion != IlvRandomLabelLayout.defaultLayoutRegion || !omitDefaults())
		) {
			output.write("layoutRegion", layoutRegion);
		}
	}

	public void transfer(IlvLabelLayout labelLayout) 
	{
        if (labelLayout == null) {
            return;
        }
        
		super.transfer(labelLayout);
    	// Any layout that is not an IlvRandomLabelLayout throws ClassCastException here, after the
    	// superclass transfer has already run.
    	IlvRandomLabelLayout layout = (IlvRandomLabelLayout)labelLayout;
			
		// Failures such as a null region's IllegalArgumentException are swallowed, and the layout
		// keeps its previous region.
		try {
			layout.setLayoutRegion(layoutRegion);
		}
		catch (Exception e) {
			// cannot set the property
		}
	}

	public void dispose(IlvDefaultLabelingModel labelingModel) 
	{
		super.dispose(labelingModel);
	}
}
