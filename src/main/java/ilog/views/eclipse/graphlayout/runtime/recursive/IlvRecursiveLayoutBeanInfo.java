/*
 * Describes the recursive layout as a JavaBean for builder tools. It supplies a bean descriptor
 * with palette and description attributes, the superclass property descriptors with getAllowedTime
 * made visible, and one icon per standard kind. getPropertyDescriptors takes the superclass
 * descriptors from getSuperClassBeanInfo. It clones and unhides any descriptor whose read or write
 * method name is listed, checks that every listed name matched exactly once, then merges the
 * result.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * The graph bean information for the <code>IlvRecursiveLayout</code> class.
 * 
 * 
 */
public class IlvRecursiveLayoutBeanInfo
    extends IlvBeanInfo
{
  /**
   * Class being described; every descriptor helper and the superclass lookup receive it.
   */
  private static final Class layoutClass = IlvRecursiveLayout.class;

  /* (non-Javadoc)
   * @see java.beans.BeanInfo#getBeanDescriptor()
   */
  public BeanDescriptor getBeanDescriptor() {
    return createBeanDescriptor(layoutClass,
        new Object[] {
        "TOOLBAR", "JViews Graph Layout",
        "FOLDER", "JViews Graph Layout",
        "shortDescription", "Recursive Layout Algorithm",
        "resourceBundle", "ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayoutBeanInfo"
    });
  }

  /* (non-Javadoc)
   * @see java.beans.BeanInfo#getAdditionalBeanInfo()
   */
  public BeanInfo[] getAdditionalBeanInfo() {
    // Null means no BeanInfo objects are added beyond this one.
    return null;
  }

  /* (non-Javadoc)
   * @see java.beans.BeanInfo#getPropertyDescriptors()
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    BeanInfo [] superBIs = getSuperClassBeanInfo(layoutClass);
    // Only the first superclass BeanInfo is used; a null array counts as zero descriptors and
    // skips the loop.
    PropertyDescriptor superPDs[] = superBIs[0].getPropertyDescriptors();
    int numSuperPDs = superPDs != null ? superPDs.length : 0;
    // Empty, so the merge carries only the adjusted superclass descriptors.
    PropertyDescriptor [] layoutPDs = {
    };
    // Method to hide: none
    String toHide[] = {  };
    // Stays 0 because toHide is empty, which satisfies the hide check after the loop.
    int numHide = 0;
    // Method to unhide: getAllowedTime
    String toUnhide[] = { "getAllowedTime" };
    // Must end at exactly 1. If no superclass descriptor has getAllowedTime as an accessor, the
    // count stays 0 and the check below throws.
    int numUnhide = 0;
    PropertyDescriptor newSuperPDs[] = new PropertyDescriptor[numSuperPDs];
    for (int i = 0; i < numSuperPDs; i++) {
      PropertyDescriptor pd = superPDs[i];
      Method readMethod = pd.getReadMethod();
      String readName = readMethod == null ? null : readMethod.getName();
      Method writeMethod = pd.getWriteMethod();
      String writeName = writeMethod == null ? null : writeMethod.getName();
      // Breaking out of the labeled block ends the scans for this read name, so it adds at most
      // one to a counter.
      müdiehidde:
        if (readName != null) {
          for (int j = 0; j < toHide.length; j++) {
            if (readName.equals(toHide[j])) {
              // Re-create this property descriptor before hiding it
              pd = GetClone(pd);
              pd.setHidden(true);
              numHide++;
              break müdiehidde;
            }
          }
          for (int j = 0; j < toUnhide.length; j++) {
            if (readName.equals(toUnhide[j])) {
              // Re-create this property descriptor before unhiding it
              pd = GetClone(pd);
              pd.setHidden(false);
              numUnhide++;
              break müdiehidde;
            }
          }
        }
      // The write method is checked separately on pd as left by the read-name pass.
      müdiehidde2:
        if (writeName != null) {
          for (int j = 0; j < toHide.length; j++) {
            if (writeName.equals(toHide[j])) {
              // Re-create this property descriptor before hiding it
              pd = GetClone(pd);
              pd.setHidden(true);
              numHide++;
              break müdiehidde2;
            }
          }
          for (int j = 0; j < toUnhide.length; j++) {
            if (writeName.equals(toUnhide[j])) {
              // Re-create this property descriptor before unhiding it
              pd = GetClone(pd);
              pd.setHidden(false);
              numUnhide++;
              break müdiehidde2;
            }
          }
        }
      // Unmatched descriptors are kept as the superclass objects, in their original order.
      newSuperPDs[i] = pd;
    }
    if (numHide != toHide.length) {
      throw new RuntimeException ("Bad hidden method(s)! Search for " + toHide.length + " hidden methods and found " + numHide);
    }
    // For example, a renamed getAllowedTime leaves numUnhide at 0 against a length of 1, and this
    // exception is raised.
    if (numUnhide != toUnhide.length) {
      throw new RuntimeException ("Bad unhidden method(s)! Search for " + toUnhide.length + " unhidden methods and found " + numUnhide);
    }
    return mergePropertyDescriptors(layoutClass, newSuperPDs, layoutPDs, false);
  }

  /* (non-Javadoc)
   * @see java.beans.BeanInfo#getIcon(int)
   */
  public Image getIcon(int iconKind) {
    Image img = null;
    // The four standard icon kinds each map to a GIF under beans/images; other kinds leave img
    // null.
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16 :
        img = loadImage("beans/images/IlvRecursiveLayoutColor16.gif");
        break;
      case BeanInfo.ICON_COLOR_32x32 :
        img = loadImage("beans/images/IlvRecursiveLayoutColor32.gif");
        break;
      case BeanInfo.ICON_MONO_16x16 :
        img = loadImage("beans/images/IlvRecursiveLayoutMono16.gif");
        break;
      case BeanInfo.ICON_MONO_32x32 :
        img = loadImage("beans/images/IlvRecursiveLayoutMono32.gif");
        break;
    }
    // Uses the superclass icon when no kind matched or when loadImage returned null.
    return (img == null ? super.getIcon(iconKind) : img);
  }
}
