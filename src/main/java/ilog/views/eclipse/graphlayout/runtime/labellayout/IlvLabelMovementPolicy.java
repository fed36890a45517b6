package ilog.views.eclipse.graphlayout.runtime.labellayout;

/**
 * This interface describes the policy deciding whether labels may be moved.
 */
public interface IlvLabelMovementPolicy {
  /**
   * Tests whether the given label may be moved.
   * @param labelingModel  The labeling model that contains your label. 
   * @param nodeLabel      The label for which the policy is verified.
   * @return A boolean value indicating whether movement for this label is 
   * allowed.
   */
  public boolean allowMove(IlvLabelingModel labelingModel, Object nodeLabel);
}
