/*
 * Keeps an annealing label descriptor together with the base label-layout property for one label.
 * It captures the descriptor from a layout, and can copy it, write it to a stream and read it
 * back. transfer later hands it back to a layout through setLabelDescriptor. A missing descriptor
 * is held as null rather than raising an error.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvDefaultLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayoutLabelProperty;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * An IlvLabelLayoutProperty for the simulated annealing label layout algorithm.
 */
public class IlvAnnealingLabelLayoutLabelProperty extends IlvLabelLayoutLabelProperty {

    /**
     * Fixed serialization id for this class.
     */
    static final long serialVersionUID = 3313006347547489875L;

    /**
     * Null when the layout lookup failed or the stream had no such field.
     */
    private IlvAnnealingLabelDescriptor labelDescriptor;

    public IlvAnnealingLabelLayoutLabelProperty(String dataSource,
                                                IlvAnnealingLabelLayout layout,
                                                IlvGraphic label,
                                                boolean copyOnlyNonDefaults) {
        super(dataSource, layout, label, copyOnlyNonDefaults);
        // An exception from the lookup leaves the descriptor null instead of failing the whole
        // construction.
        try {
            labelDescriptor = layout.getLabelDescriptor(label);
        } catch (Exception e) {
            labelDescriptor = null;
        }
    }

    public IlvAnnealingLabelLayoutLabelProperty(IlvAnnealingLabelLayoutLabelProperty prop) {
        super(prop);
        // Assigns the same reference, so the copy and prop share one descriptor object.
        this.labelDescriptor = prop.labelDescriptor;
    }

    public IlvAnnealingLabelLayoutLabelProperty(IlvInputStream input)
        throws IOException, IlvReadFileException
    {
        super(input);
        try {
            // The field is optional in the stream; when it is absent the descriptor stays null.
            labelDescriptor = (IlvAnnealingLabelDescriptor)input.readPersistentObject("labelDescriptor");
        } catch (IlvFieldNotFoundException notFound) {
            labelDescriptor = null;
        }
    }

    @Override
    public IlvNamedProperty copy() {
        return new IlvAnnealingLabelLayoutLabelProperty(this);
    }

    @Override
    public boolean isPersistent() {
        // Persistent when the base property is, or whenever a descriptor is held.
        if (super.isPersistent()) return true;
        if (labelDescriptor != null) return true;
        return false;
    }

    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        // Only descriptors that are IlvPersistentObject instances are written, under the field
        // name the stream constructor reads.
        if (labelDescriptor instanceof IlvPersistentObject) {
            if (labelDescriptor != null ||
                !omitDefaults()) {
                out.write("labelDescriptor", (IlvPersistentObject)labelDescriptor);
            }
        }
    }

    @Override
    public void transfer(IlvLabelLayout alg, IlvGraphic label) {
        // A null layout leaves everything untouched, including the base transfer.
        if ( alg == null )  return;
        super.transfer(alg, label);
        IlvAnnealingLabelLayout labelLayout = (IlvAnnealingLabelLayout)alg;
        try {
            // Failures here are swallowed, so the base transfer already done above still stands.
            labelLayout.setLabelDescriptor(label, labelDescriptor);
        } catch (Exception e) {}
    }

    @Override
    public void dispose(IlvDefaultLabelingModel gm){
        super.dispose(gm);
    }
}
