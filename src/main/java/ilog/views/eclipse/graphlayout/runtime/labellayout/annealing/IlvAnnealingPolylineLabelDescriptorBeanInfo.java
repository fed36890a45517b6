/*
 * Describes IlvAnnealingPolylineLabelDescriptor to bean tools through a bean descriptor tied to a
 * resource bundle, fourteen property descriptors and four icon files. Each property descriptor
 * carries a short description and usually a default, and four of them also name a custom editor
 * class. getPropertyDescriptors fetches the superclass's bean info first, then passes its
 * descriptors together with the declared ones to mergePropertyDescriptors, so the declared list is
 * never returned by itself. getIcon tries this class's own images and falls back to the superclass
 * when the kind is unknown or a load returns null.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing;

import ilog.views.beans.editor.IlvDirectionEditor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.beans.editor.IlvPointArrayEditor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.beans.editor.IlvSideAssociationEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The bean descriptor and every property descriptor name this class's fully qualified name as
 * their resource bundle, so renaming or moving this class means editing all fifteen of those
 * strings.
 */
public class IlvAnnealingPolylineLabelDescriptorBeanInfo extends IlvBeanInfo {

    /**
     * The bean being described; the bean descriptor, each property descriptor, the superclass
     * lookup and the merge all work from this one class object.
     */
    private static final Class beanClass = IlvAnnealingPolylineLabelDescriptor.class;

    /**
     * A null result tells the Java Beans introspector that no additional BeanInfo objects apply.
     * Inherited properties come in instead through the explicit superclass lookup in
     * getPropertyDescriptors.
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Introspection calls this for the class-level description; the bundle named here is the same
     * one each property descriptor repeats.
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // The attribute array alternates keys and values, here a single resourceBundle pair; every
        // createPropertyDescriptor call below follows the same convention.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                        "resourceBundle",
                                        "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo" });
    }

    /**
     * Builds the descriptors from scratch on each call; nothing is cached, so every call repeats
     * the superclass lookup and the creation of all fourteen descriptors.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only element 0 of the superclass bean info array is used, so an empty array would raise
        // ArrayIndexOutOfBoundsException here before any descriptor is built.
        BeanInfo superBi = getSuperClassBeanInfo(beanClass)[0];
        // superDescr may be null when the superclass reports no properties; it is passed to the
        // merge unchanged either way.
        PropertyDescriptor[] superDescr =
            superBi.getPropertyDescriptors();
        int size = superDescr != null ? superDescr.length : 0;
        // In each descriptor, shortDescription gives the description text, propertyEditorClass
        // picks the editor, default gives a boxed value and resourceBundle names the lookup
        // bundle. The placement percentages default to 0 for the minimum, 50 for the preferred and
        // 100 for the maximum, so the preferred value starts halfway between the other two. The
        // four overlaps and both path distances default to 0. sideAssociation defaults to 0, which
        // IlvSideAssociationEditor maps to its Local tag and LOCAL constant.
        PropertyDescriptor[] descr = {
            createPropertyDescriptor(beanClass, "referencePoints",
                                     new Object[] {
                                         "shortDescription",
                                         "The reference points that define the polyline where the label must be placed.",
                                         "propertyEditorClass",
                                         IlvPointArrayEditor.class,
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass, "lineWidth",
                                     new Object[] {
                                         "shortDescription",
                                         "The line width of the polyline.",
                                         "default",
                                         new Float(-1),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass, "minPercentageFromStart",
                                     new Object[] {
                                         "shortDescription",
                                         "The minimum percentage where the label can be placed.",
                                         "default",
                                         new Float(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass, "maxPercentageFromStart",
                                     new Object[] {
                                         "shortDescription",
                                         "The maximum percentage where the label can be placed.",
                                         "default",
                                         new Float(100),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass, "preferredPercentageFromStart",
                                     new Object[] {
                                         "shortDescription",
                                         "The preferred percentage where the label can be placed.",
                                         "default",
                                         new Float(50),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass, "topOverlap",
                                     new Object[] {
                                         "shortDescription",
                                         "The amount the label can overlap at the top side.",
                                         "default",
                                         new Float(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"

                                     }),
            createPropertyDescriptor(beanClass, "bottomOverlap",
                                     new Object[] {
                                         "shortDescription",
                                         "The amount the label can overlap at the bottom side.",
                                         "default",
                                         new Float(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"

                                     }),
            createPropertyDescriptor(beanClass, "leftOverlap",
                                     new Object[] {
                                         "shortDescription",
                                         "The amount the label can overlap at the left side.",
                                         "default",
                                         new Float(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"

                                     }),
            createPropertyDescriptor(beanClass, "rightOverlap",
                                     new Object[] {
                                         "shortDescription",
                                         "The amount the label can overlap at the right side.",
                                         "default",
                                         new Float(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"

                                     }),
            createPropertyDescriptor(beanClass, "preferredSide",
                                     new Object[] {
                                         "shortDescription",
                                         "The preferred side where the label is placed.",
                                         "propertyEditorClass",
                                         IlvDirectionEditor.class,
                                         "default",
                                         new Integer(1),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass, "allowedSide",
                                     new Object[] {
                                         "shortDescription",
                                         "The allowed side where the label is placed.",
                                         "propertyEditorClass",
                                         IlvDirectionEditor.class,
                                         "default",
                                         new Integer(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass, "sideAssociation",
                                     new Object[] {
                                         "shortDescription",
                                         "The side association of the label.",
                                         "propertyEditorClass",
                                         IlvSideAssociationEditor.class,
                                         "default",
                                         new Integer(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"
                                     }),
            createPropertyDescriptor(beanClass, "preferredDistFromPath",
                                     new Object[] {
                                         "shortDescription",
                                         "The preferred distance from the location on the path.",
                                         "default",
                                         new Float(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"

                                     }),
            createPropertyDescriptor(beanClass, "maxDistFromPath",
                                     new Object[] {
                                         "shortDescription",
                                         "The maximum distance from the location on the path.",
                                         "default",
                                         new Float(0),
                                         "resourceBundle",
                                         "ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptorBeanInfo"

                                     })
        };
        // The merge receives the superclass descriptors first, the declared ones second and a
        // false flag; its result, not descr, is what callers of this bean info see.
        return mergePropertyDescriptors(beanClass, superDescr, descr, false);
    }

    /**
     * Maps each of the four standard BeanInfo icon kinds to a GIF file named after the descriptor
     * class, with a Color or Mono part and a 16 or 32 suffix. For example, ICON_MONO_16x16 loads
     * IlvAnnealingPolylineLabelDescriptorMono16.gif.
     */
    @Override
    public Image getIcon(int iconKind) {
        Image img = null;
        // An iconKind outside the four constants matches no case, so img stays null and the
        // superclass fallback below decides the result.
        switch (iconKind) {
        case ICON_COLOR_16x16 :
            img =
                loadImage("IlvAnnealingPolylineLabelDescriptorColor16.gif");
            break;
        case ICON_COLOR_32x32 :
            img =
                loadImage("IlvAnnealingPolylineLabelDescriptorColor32.gif");
            break;
        case ICON_MONO_16x16 :
            img = loadImage("IlvAnnealingPolylineLabelDescriptorMono16.gif");
            break;
        case ICON_MONO_32x32 :
            img = loadImage("IlvAnnealingPolylineLabelDescriptorMono32.gif");
            break;
        }
        // Reached both for an unmatched kind and for a load that returns null, so the superclass
        // answer replaces a null from this class.
        if (img == null) {
            img = super.getIcon(iconKind);
        }
        // The result is null only when this class found no image and the superclass also returned
        // null.
        return img;
    }
}
