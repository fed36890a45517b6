package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.IlvPoint;

/**
 * <code>IlvFixedPoint</code> represent a fixed location for a connection point 
 * on a node during a layout.
 * 
 */
public final class IlvFixedPoint extends IlvPoint 
{
	/**
	 * Constructs a fixed point with the default location of a point.
	 */
	public IlvFixedPoint()
  {
    super();
  }
  
  /**
   * Constructs a fixed point with x and y channels.
   * 
   * @param x The X location
   * @param y The Y location
   */
  public IlvFixedPoint(float x, float y)
  {
    super(x, y);
  }
  
  /**
   * Constructs a fixed point from another one, by copy.
   * 
   * @param fp Fixed Point to copy.
   */
  public IlvFixedPoint(IlvPoint fp)
  {
    // Accepts any IlvPoint, so a plain point can become a fixed point with the same coordinates.
    super(fp);
  }
}
