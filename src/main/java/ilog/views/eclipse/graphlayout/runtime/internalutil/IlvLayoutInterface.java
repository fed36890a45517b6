/*
 * Exposes a layout object with its model and instance id, the current and the model's original
 * coordinates mode, and whether its parameters can be saved as a named property.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvNamedProperty;

public interface IlvLayoutInterface {

    public Object getLayout();

    public int getInstanceId();

    public Object getModel();

    public void setCoordinatesMode(int mode);

    public int getCoordinatesMode();

    public void setOriginalCoordModeOfModel(int mode);

    public int getOriginalCoordModeOfModel();

    public boolean supportsSaveParametersToNamedProperties();

    public IlvNamedProperty createLayoutManagerProperty(String name, boolean writeParams);
}
