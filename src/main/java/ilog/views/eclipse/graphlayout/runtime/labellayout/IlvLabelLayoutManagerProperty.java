/*
 * Takes a snapshot of a label layout's run settings so that it can be written to a stream, read
 * back, and applied to a layout again with transfer. The settings are busy time, default-parameter
 * flag, coordinates mode, input check, random seed and its use flag, and allowed time. The
 * snapshot is taken when the object is built, either from the layout's getters or from named
 * fields in an IlvInputStream, and copy duplicates it. When built with save false, isPersistent
 * and write skip each value equal to its default. The reading constructor puts that same default
 * back for any absent field, so an omitted value reads back unchanged.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.labellayout.internalutil.CoordinatesModes;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This class is used to persist some settings related to a {@link IlvLabelLayout}.
 */
public class IlvLabelLayoutManagerProperty
    extends IlvNamedProperty
{
    static final long serialVersionUID = -2801984245883928203L;

    /**
     * Transient and null after construction from a stream; in that case write includes the seed
     * and allowed-time fields without asking whether they are supported.
     */
    private transient IlvLabelLayout layout;
    /**
     * Holds the inverse of the constructor's save argument, and is false after reading from a
     * stream, so every field is kept.
     */
    private transient boolean omitDefaultValues;
    /**
     * Each setting below has one fixed default, used the same way by the constructors,
     * isPersistent and write: minBusyTime 50, useDefaultParameters false, coordinatesMode 0,
     * inputCheck true, seedValue 0, useSeedValue false, allowedTime 32000.
     */
    private long minBusyTime;
    private boolean useDefaultParameters;
    private int coordinatesMode;
    private boolean inputCheck;
    private long seedValue;
    private boolean useSeedValue;
    private long allowedTime;
    /** 
     * Creates a <code>IlvLabelLayoutManagerProperty</code> named 'name'.
     * @param name the name of property
     * @param layout the label layout to represent
     * @param save whether all properties should be saved. If false, only non-default properties are
     * saved on write.
     */
    public IlvLabelLayoutManagerProperty(String name, 
                                         IlvLabelLayout layout, 
                                         boolean save)
    {
        super(name);
        this.layout = layout;
        this.omitDefaultValues = !save;
        // Get values required for serialization
        try
        {
            this.minBusyTime = layout.getMinBusyTime();
        }
        catch (Exception e)
        {
            this.minBusyTime = 50;
        }
        try
        {
            this.useDefaultParameters = layout.isUseDefaultParameters();
        }
        catch (Exception e)
        {
            this.useDefaultParameters = false;
        }
        try
        {
            this.coordinatesMode = layout.getCoordinatesMode();
        }
        catch (Exception e)
        {
            this.coordinatesMode = 0;
        }
        try
        {
            this.inputCheck = layout.isInputCheckEnabled();
        }
        catch (Exception e)
        {
            this.inputCheck = true;
        }
        try
        {
        	this.seedValue = layout.getSeedValueForRandomGenerator();
        }
        catch (Exception e)
        {
        	this.seedValue = 0;
        }
        try
        {
        	this.useSeedValue = layout.isUseSeedValueForRandomGenerator();
        }
        catch (Exception e)
        {
        	this.useSeedValue = false;
        }
        try
        {
        	this.allowedTime = layout.getAllowedTime();
        }
        catch (Exception e)
        {
        	this.allowedTime = 32000;
        }
    }

    /**
     * Copies the snapshot values but shares the layout reference with the source property; copy
     * uses this constructor.
     */
    public IlvLabelLayoutManagerProperty(IlvLabelLayoutManagerProperty property)
    {
        super(property);
        this.layout = property.layout;
        this.omitDefaultValues = property.omitDefaultValues;
        this.minBusyTime = property.minBusyTime;
        this.useDefaultParameters = property.useDefaultParameters;
        this.coordinatesMode = property.coordinatesMode;
        this.inputCheck = property.inputCheck;
        this.seedValue = property.seedValue;
        this.useSeedValue = property.useSeedValue;
        this.allowedTime = property.allowedTime;
    }

    public IlvLabelLayoutManagerProperty(IlvInputStream readFile) throws IOException,
                                                                   IlvReadFileException
    {
        super(readFile);
        layout = null;
        omitDefaultValues = false;
        // Only IlvFieldNotFoundException is caught. A field left out by write (a default under
        // omitted defaults) gets that same default back, while any other read error propagates out
        // of the constructor.
        try
        {
            this.minBusyTime = readFile.readLong("minBusyTime");
        }
        catch(IlvFieldNotFoundException E)
        {
            this.minBusyTime = 50;
        }
        try
        {
            this.useDefaultParameters = readFile.readBoolean("useDefaultParameters");
        }
        catch(IlvFieldNotFoundException E)
        {
            this.useDefaultParameters = false;
        }
        try
        {
            // The mode is stored as text through CoordinatesModes.toString in write and converted
            // back here with valueOf.
            this.coordinatesMode = CoordinatesModes.valueOf(readFile.readString("coordinatesMode"));
        }
        catch(IlvFieldNotFoundException E)
        {
            this.coordinatesMode = 0;
        }
        try
        {
            this.inputCheck = readFile.readBoolean("inputCheck");
        }
        catch(IlvFieldNotFoundException E)
        {
            this.inputCheck = true;
        }
        try
        {
        	this.seedValue = readFile.readLong("seedValue");
        }
        catch(IlvFieldNotFoundException E)
        {
        	this.seedValue = 0;
        }
        try
        {
        	this.useSeedValue = readFile.readBoolean("useSeedValue");
        }
        catch(IlvFieldNotFoundException E)
        {
        	this.useSeedValue = false;
        }
        try
        {
        	this.allowedTime = readFile.readLong("allowedTime");
        }
        catch(IlvFieldNotFoundException E)
        {
        	this.allowedTime = 32000;
        }
    }
    protected IlvLabelLayout getLayout()
    {
        return layout;
    }
    protected boolean omitDefaults()
    {
        return omitDefaultValues;
    }
    public IlvNamedProperty copy()
    {
        return new IlvLabelLayoutManagerProperty(this);
    }
    public boolean isPersistent()
    {
        // With defaults kept the property is always saved; otherwise it is saved only if some
        // setting differs from its default. For example, with save false and every value at its
        // default this returns false. Unlike write, it does not consult supportsRandomGenerator or
        // supportsAllowedTime.
        if (!omitDefaults())
            return true;
        // Test whether the settings differ from the default values
        // Do not save default values
        if (minBusyTime != 50)
            return true;
        if (useDefaultParameters)
            return true;
        if (coordinatesMode != 0)
            return true;
        if (!inputCheck)
            return true;
        if (seedValue != 0)
        	return true;
        if (useSeedValue)
        	return true;
        if (allowedTime != 32000)
        	return true;
        return false;
    }

    public void write(IlvOutputStream file) throws IOException
    {
        super.write(file);
        // Each field is written when its value differs from the default, or when defaults are not
        // omitted.
        if (minBusyTime != 50 || !omitDefaults())
            file.write("minBusyTime", minBusyTime);
        if (useDefaultParameters || !omitDefaults())
            file.write("useDefaultParameters", useDefaultParameters);
        if (coordinatesMode != 0 || !omitDefaults())
            file.write("coordinatesMode", CoordinatesModes.toString(coordinatesMode));
        if (!inputCheck || !omitDefaults())
            file.write("inputCheck", inputCheck);
        // The seed fields also need getLayout() to be null or to support a random generator. For
        // example, seedValue 7 on a layout without random-generator support is not written.
        if ((seedValue != 0 || !omitDefaults()) && (getLayout() == null || getLayout().supportsRandomGenerator()))
            file.write("seedValue", seedValue);
        if ((useSeedValue || !omitDefaults()) && (getLayout() == null || getLayout().supportsRandomGenerator()))
            file.write("useSeedValue", useSeedValue);
        if ((allowedTime != 32000 || !omitDefaults()) && (getLayout() == null || getLayout().supportsAllowedTime()))
            file.write("allowedTime", allowedTime);
    }
    /**
     * Applies the snapshot to the given layout, one setter per try block, so a setter that throws
     * is skipped and the remaining settings still apply. A null layout is ignored.
     */
    public void transfer(IlvLabelLayout layout)
    {
        if (layout == null)
            return;

         // Restore the settings on the given layout
        try
        {
             layout.setMinBusyTime(minBusyTime);
        }
        catch(Exception e)
        {}
        try
        {
            layout.setUseDefaultParameters(useDefaultParameters);
        }
        catch(Exception e)
        {}
        try
        {
            layout.setCoordinatesMode(coordinatesMode);
        }
        catch(Exception e)
        {}
        try
        {
            layout.setInputCheckEnabled(inputCheck);
        }
        catch(Exception e)
        {}
        try
        {
        	// The seed and allowed-time setters are called only when the layout reports support
        	// for them, matching the checks in write.
        	if (layout.supportsRandomGenerator())
        		layout.setSeedValueForRandomGenerator(seedValue);
        }
        catch(Exception e)
        {}
        try
        {
        	if (layout.supportsRandomGenerator())
        		layout.setUseSeedValueForRandomGenerator(this.useSeedValue);
        }
        catch(Exception e)
        {}
        try
        {
            if (layout.supportsAllowedTime())
                layout.setAllowedTime(allowedTime);
        }
        catch(Exception e)
        {}
    }

    public void dispose(IlvDefaultLabelingModel model) {
    }
}
