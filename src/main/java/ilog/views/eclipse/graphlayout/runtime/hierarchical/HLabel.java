/*
 * Holds a label's user object and annealing descriptor, with its bounds split into per-axis
 * position and size arrays, where axis 0 holds x and width and axis 1 holds y and height. The
 * attached graph member decides which of getNode and getLink returns it; the other returns null,
 * and both return null before setMember. Positions can be shifted, set or mirrored one axis at a
 * time, or translated on both axes at once.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;

/**
 * Internal representation of a label.
 */
final class HLabel
{
    // Graph member label attached to.
    private HGraphMember member;

    // Label descriptor.
    private IlvAnnealingLabelDescriptor descriptor;

    // Original user object.
    private Object userObject;

    // Position and size.
    private float[] position;
    private float[] size;

    HLabel(Object userObject,
           IlvRect bounds,
           IlvAnnealingLabelDescriptor descriptor)
    {
        this.userObject = userObject;
        this.descriptor = descriptor;
        position = new float[2];
        size     = new float[2];
        position[0] = bounds.x;
        position[1] = bounds.y;
        size[0] = bounds.width;
        size[1] = bounds.height;
    }

    Object getUserObject()
    {
        return userObject;
    }

    void setMember(HGraphMember member)
    {
        this.member = member;
    }

    HNode getNode()
    {
        return member instanceof HNode ? (HNode) member : null;
    }

    HLink getLink()
    {
        return member instanceof HLink ? (HLink) member : null;
    }

    void adjustPosition(int axis, float adjustment)
    {
        position[axis] += adjustment;
    }

    void setPosition(int axis, float position)
    {
        this.position[axis] = position;
    }

    float getPosition(int axis)
    {
        return position[axis];
    }

    float getCenter(int axis)
    {
        // A label at 10 with size 4 has its center at 12.
        return position[axis] + 0.5f * size[axis];
    }

    float getSize(int axis)
    {
        return size[axis];
    }

    /**
     * Mirroring about zero keeps the extent: a label at 10 with size 4 spans 10 to 14 and ends up
     * at -14, spanning -14 to -10.
     */
    void reversePosition(int axis)
    {
        // We want:
        //   position[axis]' -> -position[axis] - size[axis]
        position[axis] = -position[axis] - size[axis];
    }

    /**
     * Translate X and Y position of label.
     * @param dx X translation.
     * @param dy Y translation.
     */
    void translate(float dx, float dy)
    {
        position[0] += dx;
        position[1] += dy;
    }
}
