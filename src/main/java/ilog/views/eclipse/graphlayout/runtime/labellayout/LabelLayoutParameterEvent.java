package ilog.views.eclipse.graphlayout.runtime.labellayout;

import java.util.EventObject;

/**
 * Notifies the listeners whether all the parameters of an {@link IlvLabelLayout}
 * are up-to-date.
 */
public final class LabelLayoutParameterEvent
    extends EventObject
{
    private boolean parametersUpToDate;
    private Object label;
    private String parameterName;

    /**
     * Leaves label and parameterName null, so their getters return null.
     */
    public LabelLayoutParameterEvent(IlvLabelLayout dll,
            boolean parametersUpToDate)
    {
        super(dll);
        this.parametersUpToDate = parametersUpToDate;
    }

    public LabelLayoutParameterEvent(IlvLabelLayout dll,
            Object label,
            String parameterName,
            boolean parametersUpToDate)
    {
        super(dll);
        this.label = label;
        this.parameterName = parameterName;
        this.parametersUpToDate = parametersUpToDate;
    }

    /**
     * Gets the {@link IlvLabelLayout} source whose parameters are modified.
     */
    public IlvLabelLayout getLabelLayout()
    {
        // The cast holds because both constructors take an IlvLabelLayout as the source.
        return (IlvLabelLayout)getSource();
    }

    /**
     * Whether or not all the parameters of the source
     * {@link IlvLabelLayout} are up-to-date.
     */
    public boolean isParametersUpToDate()
    {
        return parametersUpToDate;
    }

    /**
     * Gets the name of the modified parameter, or null if none was given.
     */
    public String getParameterName()
    {
        return parameterName;
    }

    /**
     * Gets the label, or null if none was given.
     */
    public Object getLabel()
    {
        return label;
    }
}
