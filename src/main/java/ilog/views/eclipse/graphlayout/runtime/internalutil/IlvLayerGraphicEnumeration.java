/*
 * Enumerates the graphics of a given list of manager layers in list order. It walks each layer's
 * own element enumeration and moves to the next layer once the current one is exhausted.
 * hasMoreElements does all of the advancing and nextElement relies on it, so the list position and
 * the current layer's enumeration are state shared between the two. Each layer reached is checked
 * against the attached manager, and a layer held by another manager raises a RuntimeException.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

import java.util.NoSuchElementException;
import java.util.Vector;

public final class IlvLayerGraphicEnumeration implements IlvGraphicEnumeration
{

    /**
     * The layer count is read from the manager once, here. A listed layer whose index is at or
     * above it later yields no elements. The vector is stored as given, so changes to it affect
     * the enumeration.
     */
    public IlvLayerGraphicEnumeration(IlvManager ilvmanager, Vector vector)
    {
        layerCount = 0;
        layerIndex = 0;
        layerCount = ilvmanager.getLayersCount();
        manager = ilvmanager;
        layers = vector;
    }

    public final boolean hasMoreElements()
    {
        Object obj = null;
        if(currentElements != null && currentElements.hasMoreElements())
            return true;
        if(layerIndex >= layers.size())
            return false;
        // The first layer is opened lazily on the first call: a null enumeration with index 0
        // means nothing has been read yet.
        if(currentElements == null && layerIndex == 0)
        {
            IlvManagerLayer ilvmanagerlayer = (IlvManagerLayer)layers.elementAt(layerIndex);
            if(ilvmanagerlayer.getManager() != manager)
                throw new RuntimeException((new StringBuilder()).append("the layer ").append(ilvmanagerlayer).append(" in the list of layers to be used is not managed by ").append("the attached manager: ").append(manager).append(" but by ").append(ilvmanagerlayer.getManager()).toString());
            currentElements = ilvmanagerlayer.getElements();
        }
        // Skips exhausted layers until a non-empty one or the last list entry is reached. A layer
        // whose getIndex is at or above layerCount sets currentElements to null, which also ends
        // the loop and makes the method return false.
        for(; currentElements != null && !currentElements.hasMoreElements() && layerIndex < layers.size() - 1; currentElements = ((IlvManagerLayer)obj).getIndex() >= layerCount ? null : ((IlvManagerLayer) (obj)).getElements())
        {
            layerIndex++;
            obj = (IlvManagerLayer)layers.elementAt(layerIndex);
            if(((IlvManagerLayer) (obj)).getManager() != manager)
                throw new RuntimeException((new StringBuilder()).append("the layer ").append(obj).append(" in the list of layers to be used is not managed by ").append("the attached manager: ").append(manager).append(" but by ").append(((IlvManagerLayer) (obj)).getManager()).toString());
        }

        if(currentElements != null && currentElements.hasMoreElements())
            return true;
        else
            return false;
    }

    public final IlvGraphic nextElement()
    {
        // Opens the first layer when no layer has been opened yet.
        if(currentElements == null)
            hasMoreElements();
        if(currentElements != null && currentElements.hasMoreElements())
            return currentElements.nextElement();
        else
            throw new NoSuchElementException("IlvLayerGraphicEnumeration");
    }

    private IlvManager manager;
    private int layerCount;
    private int layerIndex;
    private IlvGraphicEnumeration currentElements;
    private Vector layers;
}
