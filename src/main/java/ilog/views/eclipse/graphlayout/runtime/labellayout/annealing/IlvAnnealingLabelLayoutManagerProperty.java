/*
 * Carries the tuning settings of an annealing label layout so they can be captured from a layout,
 * written to and read from an Ilv stream, copied, and applied back to a layout. The settings are
 * two offsets, iteration limits, the quadtree and auto-update flags, and three strategy objects.
 * Each path (layout constructor, stream constructor, write, transfer) lets the base class handle
 * its own properties first and then treats every setting independently. Every setting has one
 * fixed default, repeated in four places: the layout-getter fallback, the missing-field fallback,
 * isPersistent, and the omit test in write. Those four must stay in agreement, or a field omitted
 * on write reads back as a different value.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvAutoLayoutHandler;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvDefaultLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutManagerProperty;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelMovementPolicy;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * IlvAnnealingLabelLayoutManagerProperty allows the serialization and
 * deserialization of the properties of an IlvAnnealingLabelLayout.
 *
 */
public class IlvAnnealingLabelLayoutManagerProperty
    extends IlvLabelLayoutManagerProperty
{

    /**
     * Java serialization compares this value, so changing it makes previously serialized instances
     * of this class unreadable.
     */
    static final long serialVersionUID = 3313006347547481853L;

    /**
     * Each field mirrors one layout setting. The defaults are 0 for both offsets, 500 allowed
     * iterations, 20 fail iterations, quadtree on, auto-update off, a 0.5 minimum improvement over
     * 5 iterations, and the three DEFAULT_ constants of IlvAnnealingLabelLayout for the strategy
     * objects.
     */
    private float                     labelOffset;
    private float                     obstacleOffset;
    private int                       allowedNumberOfIterations;
    private int                       maxNumberOfFailIterations;
    private boolean                   useQuadtree;
    private boolean                   autoUpdate;
    private float                     minImprovementPercentageToContinue;
    private int                       numberIterationsForMinImprovement;
    private IlvAutoLayoutHandler      autoLayoutHandler;
    private IlvObstacleOffsetInterface obstacleOffsetInterface;
    private IlvLabelMovementPolicy    labelMovementPolicy;

    /**
     * Creates a new <code>IlvAnnealingLabelLayoutManagerProperty</code> from a
     * property name and an IlvAnnealingLabelLayout.
     * 
     * @param propertyName The name of the property.
     * @param layout The layout associated with the created property.
     * @param omitDefaultValues Whether the property omit the default values.
     */
    public IlvAnnealingLabelLayoutManagerProperty(String propertyName,
                                                  IlvAnnealingLabelLayout layout,
                                                  boolean omitDefaultValues)
    {
        // The base class captures its own properties before the annealing-specific settings below
        // are read one getter at a time.
        super(propertyName, layout, omitDefaultValues);
        // Each getter sits in its own try block, so a getter that throws only resets that one
        // field to its default and the remaining settings are still captured.
        try
        {
            this.labelOffset = layout.getLabelOffset();
        }
        catch (Exception e)
        {
            this.labelOffset = 0.0f;
        }
        try
        {
            this.obstacleOffset = layout.getObstacleOffset();
        }
        catch (Exception e)
        {
            this.obstacleOffset = 0.0f;
        }
        try
        {
            this.allowedNumberOfIterations = layout
                                                   .getAllowedNumberOfIterations();
        }
        catch (Exception e)
        {
            this.allowedNumberOfIterations = 500;
        }
        try
        {
            this.maxNumberOfFailIterations = layout
                                                   .getMaxNumberOfFailIterations();
        }
        catch (Exception e)
        {
            this.maxNumberOfFailIterations = 20;
        }
        try
        {
            this.useQuadtree = layout.isUseQuadtree();
        }
        catch (Exception e)
        {
            this.useQuadtree = true;
        }
        try
        {
            this.autoUpdate = layout.isAutoUpdate();
        }
        catch (Exception e)
        {
            this.autoUpdate = false;
        }
        try
        {
            this.minImprovementPercentageToContinue = layout
                                                            .getMinImprovementPercentageToContinue();
        }
        catch (Exception e)
        {
            this.minImprovementPercentageToContinue = 0.5f;
        }
        try
        {
            this.numberIterationsForMinImprovement = layout
                                                          .getNumberIterationsForMinImprovement();
        }
        catch (Exception e)
        {
            this.numberIterationsForMinImprovement = 5;
        }
        try
        {
            // The three strategy objects are kept by reference, not copied, so later changes made
            // to those objects are visible through this property.
            this.autoLayoutHandler = layout.getAutoLayoutHandler();
        }
        catch (Exception e)
        {
            this.autoLayoutHandler = IlvAnnealingLabelLayout.DEFAULT_AUTO_LAYOUT_HANDLER;
        }
        try
        {
            this.obstacleOffsetInterface = layout
                                                 .getObstacleOffsetInterface();
        }
        catch (Exception e)
        {
            this.obstacleOffsetInterface = IlvAnnealingLabelLayout.DEFAULT_OBSTACLE_OFFSET_INTERFACE;
        }
        try
        {
            this.labelMovementPolicy = layout.getLabelMovementPolicy();
        }
        catch (Exception e)
        {
            this.labelMovementPolicy = IlvAnnealingLabelLayout.DEFAULT_LABEL_MOVEMENT_POLICY;
        }
    }

    /**
     * Creates a new <code>IlvAnnealingLabelLayoutManagerProperty</code> from an
     * <code>IlvAnnealingLabelLayoutManagerProperty</code>.
     * 
     * @param manager The label layout manager property to copy.
     */
    public IlvAnnealingLabelLayoutManagerProperty(IlvAnnealingLabelLayoutManagerProperty manager)
    {
        // Plain field copy: the handler, offset interface and movement policy are shared with the
        // source rather than duplicated, so copy() yields a property holding the same strategy
        // instances.
        super(manager);
        this.labelOffset = manager.labelOffset;
        this.obstacleOffset = manager.obstacleOffset;
        this.allowedNumberOfIterations = manager.allowedNumberOfIterations;
        this.maxNumberOfFailIterations = manager.maxNumberOfFailIterations;
        this.useQuadtree = manager.useQuadtree;
        this.autoUpdate = manager.autoUpdate;
        this.minImprovementPercentageToContinue = manager.minImprovementPercentageToContinue;
        this.numberIterationsForMinImprovement = manager.numberIterationsForMinImprovement;
        this.autoLayoutHandler = manager.autoLayoutHandler;
        this.obstacleOffsetInterface = manager.obstacleOffsetInterface;
        this.labelMovementPolicy = manager.labelMovementPolicy;
    }

    /**
     * Creates a new <code>IlvAnnealingLabelLayoutManagerProperty</code> from an
     * instance of <code>IlvInputStream</code>.
     * 
     * @param input The instance from which the object is made.
     * @throws IOException if reading the stream fails.
     * @throws IlvReadFileException if setting the object from the stream fails.
     */
    public IlvAnnealingLabelLayoutManagerProperty(IlvInputStream input)
        throws IOException, IlvReadFileException
    {
        // The base class reads its own fields first, mirroring write, which also calls super.write
        // before writing these fields.
        super(input);
        // Only IlvFieldNotFoundException is caught, so a missing field falls back to its default
        // while any other exception from the stream propagates to the caller. Each field name read
        // here must match the name used in write exactly, or the value is silently replaced by the
        // default.
        try
        {
            this.labelOffset = input.readFloat("labelOffset");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.labelOffset = 0.0f;
        }
        try
        {
            this.obstacleOffset = input.readFloat("obstacleOffset");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.obstacleOffset = 0.0f;
        }
        try
        {
            this.allowedNumberOfIterations = input
                                                   .readInt("allowedNumberOfIterations");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.allowedNumberOfIterations = 500;
        }
        try
        {
            this.maxNumberOfFailIterations = input
                                                   .readInt("maxNumberOfFailIterations");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.maxNumberOfFailIterations = 20;
        }
        try
        {
            this.useQuadtree = input.readBoolean("useQuadtree");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.useQuadtree = true;
        }
        try
        {
            this.autoUpdate = input.readBoolean("autoUpdate");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.autoUpdate = false;
        }
        try
        {
            this.minImprovementPercentageToContinue = input
                                                            .readFloat("minImprovementPercentageToContinue");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.minImprovementPercentageToContinue = 0.5f;
        }
        try
        {
            this.numberIterationsForMinImprovement = input
                                                          .readInt("numberIterationsForMinImprovement");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.numberIterationsForMinImprovement = 5;
        }
        try
        {
            // The stored object is cast to the expected interface, so a field holding an object of
            // another type fails with ClassCastException instead of falling back to the default.
            this.autoLayoutHandler = (IlvAutoLayoutHandler) input
                                                                 .readPersistentObject("autoLayoutHandler");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.autoLayoutHandler = IlvAnnealingLabelLayout.DEFAULT_AUTO_LAYOUT_HANDLER;
        }
        try
        {
            this.obstacleOffsetInterface = (IlvObstacleOffsetInterface) input
                                                                                .readPersistentObject("obstacleOffsetInterface");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.obstacleOffsetInterface = IlvAnnealingLabelLayout.DEFAULT_OBSTACLE_OFFSET_INTERFACE;
        }
        try
        {
            this.labelMovementPolicy = (IlvLabelMovementPolicy) input
                                                                       .readPersistentObject("labelMovementPolicy");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.labelMovementPolicy = IlvAnnealingLabelLayout.DEFAULT_LABEL_MOVEMENT_POLICY;
        }
    }

    @Override
    public IlvNamedProperty copy()
    {
        // Goes through the copy constructor, so the clone shares the strategy objects with this
        // property.
        return new IlvAnnealingLabelLayoutManagerProperty(this);
    }

    @Override
    public boolean isPersistent()
    {
        // Returns true as soon as the base class, or any single setting, differs from its default,
        // and returns false only when every setting equals the defaults. For example, a property
        // whose only change is maxNumberOfFailIterations = 30 returns true at the fourth field
        // check.
        if (super.isPersistent())
        {
            return true;
        }
        if (this.labelOffset != 0.0f)
        {
            return true;
        }
        if (this.obstacleOffset != 0.0f)
        {
            return true;
        }
        if (this.allowedNumberOfIterations != 500)
        {
            return true;
        }
        if (this.maxNumberOfFailIterations != 20)
        {
            return true;
        }
        if (!this.useQuadtree)
        {
            return true;
        }
        if (this.autoUpdate)
        {
            return true;
        }
        // Floats are compared exactly, so a value like 0.5000001f counts as non-default and makes
        // the property persistent.
        if (this.minImprovementPercentageToContinue != 0.5f)
        {
            return true;
        }
        if (this.numberIterationsForMinImprovement != 5)
        {
            return true;
        }
        // Strategy objects are compared by identity, so a distinct instance configured exactly
        // like the default constant still counts as non-default.
        if (this.autoLayoutHandler != IlvAnnealingLabelLayout.DEFAULT_AUTO_LAYOUT_HANDLER)
        {
            return true;
        }
        if (this.obstacleOffsetInterface != IlvAnnealingLabelLayout.DEFAULT_OBSTACLE_OFFSET_INTERFACE)
        {
            return true;
        }
        if (this.labelMovementPolicy != IlvAnnealingLabelLayout.DEFAULT_LABEL_MOVEMENT_POLICY)
        {
            return true;
        }

        return false;
    }

    @Override
    public void write(IlvOutputStream output) throws IOException
    {
        // Each setting is written when it differs from its default or when defaults are not
        // omitted, and the stream constructor restores any omitted field to that same default.
        // Example: with omitDefaults() true, allowedNumberOfIterations = 500 is skipped and reads
        // back as 500, while 800 is written and reads back as 800.
        super.write(output);
        if ((this.labelOffset != 0.0f) || !omitDefaults())
        {
            output.write("labelOffset", this.labelOffset);
        }
        if ((this.obstacleOffset != 0.0f) || !omitDefaults())
        {
            output.write("obstacleOffset", this.obstacleOffset);
        }
        if ((this.allowedNumberOfIterations != 500)
            || !omitDefaults())
        {
            output.write("allowedNumberOfIterations",
                         this.allowedNumberOfIterations);
        }
        if ((this.maxNumberOfFailIterations != 20)
            || !omitDefaults())
        {
            output.write("maxNumberOfFailIterations",
                         this.maxNumberOfFailIterations);
        }
        if (!this.useQuadtree
            || !omitDefaults())
        {
            output.write("useQuadtree", this.useQuadtree);
        }
        if (this.autoUpdate
            || !omitDefaults())
        {
            output.write("autoUpdate", this.autoUpdate);
        }
        if ((this.minImprovementPercentageToContinue != 0.5f)
            || !omitDefaults())
        {
            output.write("minImprovementPercentageToContinue",
                         this.minImprovementPercentageToContinue);
        }
        if ((this.numberIterationsForMinImprovement != 5)
            || !omitDefaults())
        {
            output.write("numberIterationsForMinImprovement",
                         this.numberIterationsForMinImprovement);
        }
        // A strategy object is written only if it implements IlvPersistentObject. One that does
        // not is never written, even when it is not the default, so reading the stream back yields
        // the DEFAULT_ constant in its place.
        if (this.autoLayoutHandler instanceof IlvPersistentObject
            && this.autoLayoutHandler != null && (this.autoLayoutHandler != IlvAnnealingLabelLayout.DEFAULT_AUTO_LAYOUT_HANDLER
             || !omitDefaults()))
        {
            output.write("autoLayoutHandler",
                         (IlvPersistentObject) this.autoLayoutHandler);
        }
        if (this.obstacleOffsetInterface instanceof IlvPersistentObject
            && this.obstacleOffsetInterface != null && (this.obstacleOffsetInterface != IlvAnnealingLabelLayout.DEFAULT_OBSTACLE_OFFSET_INTERFACE
             || !omitDefaults()))
        {
            output.write("obstacleOffsetInterface",
                         (IlvPersistentObject) this.obstacleOffsetInterface);
        }
        if (this.labelMovementPolicy instanceof IlvPersistentObject
            && this.labelMovementPolicy != null && (this.labelMovementPolicy != IlvAnnealingLabelLayout.DEFAULT_LABEL_MOVEMENT_POLICY
             || !omitDefaults()))
        {
            output.write("labelMovementPolicy",
                         (IlvPersistentObject) this.labelMovementPolicy);
        }
    }

    @Override
    public void transfer(IlvLabelLayout layout)
    {
        // A null layout is ignored before the base class is touched, so nothing is transferred at
        // all.
        if (layout == null)
        {
            return;
        }
        super.transfer(layout);
        // The cast throws ClassCastException when the layout is not an IlvAnnealingLabelLayout.
        // The base-class transfer has already run by that point.
        IlvAnnealingLabelLayout annealingLayout = (IlvAnnealingLabelLayout) layout;
        // Each setter has its own try block, so a value the layout rejects is skipped silently and
        // the remaining settings are still applied in the order listed.
        try
        {
            annealingLayout.setLabelOffset(this.labelOffset);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout.setObstacleOffset(this.obstacleOffset);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout
                           .setAllowedNumberOfIterations(this.allowedNumberOfIterations);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout
                           .setMaxNumberOfFailIterations(this.maxNumberOfFailIterations);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout.setUseQuadtree(this.useQuadtree);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout.setAutoUpdate(this.autoUpdate);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout
                           .setMinImprovementPercentageToContinue(this.minImprovementPercentageToContinue);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout
                           .setNumberIterationsForMinImprovement(this.numberIterationsForMinImprovement);
        }
        catch (Exception ignore)
        {
        }
        // The layout receives the very strategy instances this property holds, so the property and
        // the layout share them afterward.
        try
        {
            annealingLayout.setAutoLayoutHandler(this.autoLayoutHandler);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout
                           .setObstacleOffsetInterface(this.obstacleOffsetInterface);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            annealingLayout.setLabelMovementPolicy(this.labelMovementPolicy);
        }
        catch (Exception ignore)
        {
        }

    }

    @Override
    public void dispose(IlvDefaultLabelingModel labelingModel)
    {
        // Holds nothing of its own to release, so disposal is left entirely to the base class.
        super.dispose(labelingModel);
    }
}
