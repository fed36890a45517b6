package ilog.views.eclipse.graphlayout.runtime;

/**
 * This interface describes a class that can retrieve a layout algorithm
 * appropriate for a given graph model. 
 */
public interface IlvLayoutProvider {

  /**
   * Returns a <code>IlvGraphLayout</code> object appropriate 
   * for a specified graph model.
   * @param model The model that you would like an appropriate graph layout as its entry
   * @return an <code>IlvGraphLayout</code> object that can apply to this graph model submitted
   */
  IlvGraphLayout getGraphLayout(IlvGraphModel model);
}
