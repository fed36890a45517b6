package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import java.util.Enumeration;

/**
 * This interface describes the object which a layout uses to construct its label descriptors.
 */
public interface IlvAnnealingLabelDescriptorProvider {
    /**
     * Retrieves the label descriptor for a graph object.
     * @param labelLayout The layout object.
     * @param object The object whose label descriptor is to be created.
     * @return An IlvAnnealingLabelDescriptor object.
     */
    public IlvAnnealingLabelDescriptor getLabelDescriptor(IlvAnnealingLabelLayout labelLayout,
                                                          Object object);
    /**
     * Creates an enumeration of labels in the graph.
     * @param labelLayout The layout object.
     * @param object The graph model.
     * @return The enumeration.
     */
    public Enumeration getLabels(IlvAnnealingLabelLayout labelLayout, Object object);
};
